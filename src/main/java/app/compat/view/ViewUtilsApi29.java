package app.compat.view;

/**
 * ViewUtils' choice for API 29 and up; the calls of ViewUtilsApi23 serve it.
 */
class ViewUtilsApi29 extends ViewUtilsApi23 {
}
