/*
 * Each helper passes its arguments straight to the matching View method, so the behaviour is
 * exactly the platform's, and ViewUtilsApi19 through ViewUtilsApi29 inherit these helpers
 * unchanged.
 */
package app.compat.view;

import android.graphics.Matrix;
import android.view.View;

/**
 * The helpers behind ViewUtils, through View's own public calls; the per-level subclasses keep
 * them as they are.
 */
class ViewUtilsImpl {

    /**
     * Transition alpha 1 is full opacity, which undoes any fade a transition applied.
     */
    void resetAlpha(View view) {
        view.setTransitionAlpha(1f);
    }

    float getTransitionAlpha(View view) {
        return view.getTransitionAlpha();
    }

    /**
     * No public call suppresses a layout, so there is nothing to cancel.
     */
    void cancelLayoutSuppression(View view) {
    }

    void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        view.setLeftTopRightBottom(left, top, right, bottom);
    }

    void setTransitionAlpha(View view, float alpha) {
        view.setTransitionAlpha(alpha);
    }

    /**
     * The offset is relative, so two calls with 5 move both edges 10 pixels in all.
     */
    void setLeftOffset(View view, int offset) {
        view.offsetLeftAndRight(offset);
    }

    void setAnimationMatrix(View view, Matrix matrix) {
        view.setAnimationMatrix(matrix);
    }

    void transformMatrixToLocal(View view, Matrix matrix) {
        view.transformMatrixToLocal(matrix);
    }
}
