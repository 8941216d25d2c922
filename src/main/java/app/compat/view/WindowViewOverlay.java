package app.compat.view;

/**
 * The overlay of a view's window, as ViewUtils.getWindowOverlay hands it out.
 */
interface WindowViewOverlay {
}
