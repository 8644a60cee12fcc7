/*
 * No-argument callback; BaseDialogFragment calls these on cancel, stop and detach.
 */
package com.ctrip.implus.kit.view.widget.dialog;

/*
 * 处理事件接口
 * */
public interface DialogHandleEvent {
    void callBack();
}
