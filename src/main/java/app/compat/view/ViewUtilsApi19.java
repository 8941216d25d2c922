package app.compat.view;

/**
 * ViewUtils' choice for API 19 and up; the calls of ViewUtilsImpl serve it.
 */
class ViewUtilsApi19 extends ViewUtilsImpl {
}
