/*
 * A single no-argument callback that the nav plugin implements.
 */
package ctrip.android.view.h5v2.plugin.interfaces.event;

/**
 * The nav plugin of a page.
 */
public interface H5NavEventListener {
    void setLeftBtnToClose();
}
