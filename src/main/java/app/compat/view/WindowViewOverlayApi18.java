/*
 * Takes the overlay of the topmost view in the given view's hierarchy, so drawings cover the whole
 * window.
 */
package app.compat.view;

import android.view.View;

/**
 * The overlay of the window's root view, from API 18 on.
 */
class WindowViewOverlayApi18 implements WindowViewOverlay {

    final android.view.ViewOverlay overlay;

    WindowViewOverlayApi18(View view) {
        overlay = view.getRootView().getOverlay();
    }
}
