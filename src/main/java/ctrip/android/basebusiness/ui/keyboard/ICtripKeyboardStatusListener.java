/*
 * Two callbacks without arguments, so listeners learn only that the keyboard opened or closed.
 */
package ctrip.android.basebusiness.ui.keyboard;

/**
 * Told when the app's own keyboard opens and closes.
 */
public interface ICtripKeyboardStatusListener {
    void onShow();

    void onDismiss();
}
