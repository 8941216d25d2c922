/*
 * Holds only the view, since there is no platform overlay below API 18; instances come from the
 * static factory because the constructor is private.
 */
package app.compat.view;

import android.view.View;

/**
 * The overlay below API 18, kept for the view it belongs to.
 */
class ViewOverlayFallback implements ViewOverlay {

    final View view;

    private ViewOverlayFallback(View view) {
        this.view = view;
    }

    static ViewOverlayFallback from(View view) {
        return new ViewOverlayFallback(view);
    }
}
