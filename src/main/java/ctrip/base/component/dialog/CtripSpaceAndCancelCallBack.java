package ctrip.base.component.dialog;

/**
 * Implemented by the target fragment or activity of a dialog to hear of outside clicks and cancels.
 */
public interface CtripSpaceAndCancelCallBack {

    void onSpaceClick(String tag);

    void onCanceled(String tag);
}
