package app.compat.view;

/**
 * ViewUtils' choice for API 22 and up; the calls of ViewUtilsApi21 serve it.
 */
class ViewUtilsApi22 extends ViewUtilsApi21 {
}
