/*
 * Keeps just the token it is given and carries no overlay of its own below API 18.
 */
package app.compat.view;

import android.os.IBinder;

/**
 * The window overlay below API 18, keyed by the window token (null while detached).
 */
class WindowViewOverlayFallback implements WindowViewOverlay {

    final IBinder windowToken;

    WindowViewOverlayFallback(IBinder windowToken) {
        this.windowToken = windowToken;
    }
}
