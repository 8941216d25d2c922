package app.compat.view;

/**
 * ViewUtils' choice for API 23 and up; the calls of ViewUtilsApi22 serve it.
 */
class ViewUtilsApi23 extends ViewUtilsApi22 {
}
