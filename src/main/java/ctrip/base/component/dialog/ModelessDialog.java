/*
 * Non-focusable popup that shows a fixed layout centred over the activity's content and hides it
 * again, with both actions delayed by 300 ms while input stays with the activity underneath.
 */
package ctrip.base.component.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import ctrip.android.basebusinessui.R;
import ctrip.foundation.util.threadUtils.ThreadUtils;

/**
 * 无模式对话框
 */

public class ModelessDialog {

    /**
     * Created once in the constructor and reused for every show and dismiss.
     */
    private PopupWindow popupWindow;
    private Activity activity;
    public ModelessDialog(Activity activity) {
        this.activity = activity;
        initPopupWindow();
    }

    private void initPopupWindow() {
        popupWindow = new PopupWindow(activity);
        // Not focusable, so key events such as back keep going to the activity while the popup is
        // up.
        popupWindow.setFocusable(false);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_modeless, null);
        // Gives the popup a non-null background and wrap-content size; its content is
        // dialog_modeless inflated without a parent.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(false);
        popupWindow.setContentView(contentView);
    }

    /**
     * 延迟300ms在主线程关闭对话框
     */
    public void dismiss() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        }, 300L);
    }

    public Activity getActivity(){
        return activity;
    }

    public void show() {
        // The content view is the anchor, because showAtLocation needs an attached view to get the
        // window token.
        final View content = activity.findViewById(android.R.id.content);
        content.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips showing if the activity was destroyed during the 300 ms wait, since the
                // popup cannot attach to a destroyed window.
                if (!activity.isDestroyed()){
                    popupWindow.showAtLocation(content, Gravity.CENTER, 0, 0);
                }
            }
        }, 300L);
    }
}
