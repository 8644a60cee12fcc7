/*
 * The single hook through which the nav plugin's left button becomes a close button.
 */
package ctrip.android.view.h5.interfaces;

/**
 * The nav plugin of a page.
 */
public interface H5NavEventListener {
    void setLeftBtnToClose();
}
