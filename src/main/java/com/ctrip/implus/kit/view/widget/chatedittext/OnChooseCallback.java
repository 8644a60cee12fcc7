/*
 * A two-outcome callback the input bar waits on after opening a choice, such as picking a member
 * to mention.
 */
package com.ctrip.implus.kit.view.widget.chatedittext;

/**
 * Tells the input bar whether a choice it opened (a member to mention) was made.
 */
public interface OnChooseCallback {

    void onChooseSuccess();

    void onChooseCancel();
}
