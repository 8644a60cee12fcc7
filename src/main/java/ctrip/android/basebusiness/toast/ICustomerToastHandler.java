/*
 * Contract for an outside toast display; the token returned by showToastWithToken names that toast
 * for a later hideToast call.
 */
package ctrip.android.basebusiness.toast;

/**
 * Replaces the app's own toasts when set with CommonUtil.setCustomerToastHandler.
 */
public interface ICustomerToastHandler {

    void showToast(String message);

    /**
     * Returns a token that hideToast takes.
     */
    String showToastWithToken(String message);

    boolean hideToast(String token);
}
