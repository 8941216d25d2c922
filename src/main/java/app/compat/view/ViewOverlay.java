package app.compat.view;

/**
 * The overlay of a view, as ViewUtils.getOverlay hands it out.
 */
interface ViewOverlay {
}
