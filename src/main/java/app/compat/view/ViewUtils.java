/*
 * Routes view operations to one version-specific implementation, picked once when the class loads.
 * These are transition alpha, frame bounds, left offset, animation matrix, matrix-to-local
 * transforms, alpha reset and cancelling layout suppression. Each static method forwards to the
 * shared IMPL, so behaviour stays fixed for the life of the process. Overlays are instead built on
 * every call, as either an API 18 wrapper or a fallback. TRANSITION_ALPHA wraps transition alpha
 * as a Property, so animators reach the same implementation.
 */
package app.compat.view;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.util.Property;
import android.view.View;

import androidx.core.view.ViewCompat;

class ViewUtils {

    /**
     * Assigned once in the static block below and read by every delegating method, so it is never
     * null after class loading.
     */
    private static final ViewUtilsImpl IMPL;
    static final Property<View, Float> TRANSITION_ALPHA;

    static {
        // Checks run from the highest API level down, so the first match picks the newest
        // implementation. A device on API 25, for example, gets ViewUtilsApi23, and anything below
        // 19 falls back to the base ViewUtilsImpl.
        if (Build.VERSION.SDK_INT >= 29) {
            IMPL = new ViewUtilsApi29();
        } else if (Build.VERSION.SDK_INT >= 23) {
            IMPL = new ViewUtilsApi23();
        } else if (Build.VERSION.SDK_INT >= 22) {
            IMPL = new ViewUtilsApi22();
        } else if (Build.VERSION.SDK_INT >= 21) {
            IMPL = new ViewUtilsApi21();
        } else if (Build.VERSION.SDK_INT >= 19) {
            IMPL = new ViewUtilsApi19();
        } else {
            IMPL = new ViewUtilsImpl();
        }

        // Its get and set go through getTransitionAlpha and setTransitionAlpha, so animating this
        // property uses the same version-specific IMPL as direct calls.
        TRANSITION_ALPHA = new Property<View, Float>(Float.class, "translationAlpha") {
            @Override
            public Float get(View object) {
                return getTransitionAlpha(object);
            }

            @Override
            public void set(View object, Float value) {
                setTransitionAlpha(object, value);
            }
        };

        new Property<View, Rect>(Rect.class, "clipBounds") {

            @Override
            public Rect get(View view) {
                return ViewCompat.getClipBounds(view);
            }

            @Override
            public void set(View view, Rect clipBounds) {
                ViewCompat.setClipBounds(view, clipBounds);
            }
        };
    }

    /**
     * Builds a new overlay object on each call. From API 18 it wraps the view itself; below that
     * it uses ViewOverlayFallback.from.
     */
    static ViewOverlay getOverlay(View view) {
        if (Build.VERSION.SDK_INT >= 18) {
            return new ViewOverlayApi18(view);
        } else {
            return ViewOverlayFallback.from(view);
        }
    }

    static void resetAlpha(View view) {
        IMPL.resetAlpha(view);
    }

    static float getTransitionAlpha(View view) {
        return IMPL.getTransitionAlpha(view);
    }

    /**
     * Below API 18 the fallback gets only the window token, which is null while the view is not
     * attached to a window.
     */
    static WindowViewOverlay getWindowOverlay(View view) {
        if (Build.VERSION.SDK_INT >= 18) {
            return new WindowViewOverlayApi18(view);
        } else {
            return new WindowViewOverlayFallback(view.getWindowToken());
        }
    }

    static void cancelLayoutSuppression(View view) {
        IMPL.cancelLayoutSuppression(view);
    }

    static void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        IMPL.setLeftTopRightBottom(view, left, top, right, bottom);
    }

    static void setTransitionAlpha(View view, float alpha) {
        IMPL.setTransitionAlpha(view, alpha);
    }

    static void setLeftOffset(View view, int offset) {
        IMPL.setLeftOffset(view, offset);
    }

    static void setAnimationMatrix(View view, Matrix matrix) {
        IMPL.setAnimationMatrix(view, matrix);
    }

    static void transformMatrixToLocal(View view, Matrix matrix) {
        IMPL.transformMatrixToLocal(view, matrix);
    }

}
