/*
 * Wraps the overlay that the platform keeps on the given view, read once at construction.
 */
package app.compat.view;

import android.view.View;

/**
 * The view's own overlay, from API 18 on.
 */
class ViewOverlayApi18 implements ViewOverlay {

    final android.view.ViewOverlay overlay;

    ViewOverlayApi18(View view) {
        overlay = view.getOverlay();
    }
}
