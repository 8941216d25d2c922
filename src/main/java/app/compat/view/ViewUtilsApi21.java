package app.compat.view;

/**
 * ViewUtils' choice for API 21 and up; the calls of ViewUtilsApi19 serve it.
 */
class ViewUtilsApi21 extends ViewUtilsApi19 {
}
