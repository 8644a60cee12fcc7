/*
 * Shows a bottom pop-up menu with camera, album and cancel buttons, and reports which one was
 * tapped to an OnMenuListener as position 0, 1 or 2. The constructor inflates the menu view once
 * and wires the buttons, and each showPopupWindow call wraps that same view in a fresh PopupWindow
 * held in the popupWindow field. While the menu is up, the activity window is dimmed to half
 * alpha, and it is restored to full alpha when the window is dismissed. A click does not close the
 * menu; callers close it through dismissPopupWindow, or the user taps above the button block.
 */
package ctrip.business.pic.picupload;

import android.app.Activity;
import android.bookingcar.zuchebao.R;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The window on screen is the popupWindow field, not this instance, so dismissal and state checks
 * must go through that field.
 */
public class ImagePickerMenuWindow extends PopupWindow implements View.OnClickListener {
    public interface OnMenuListener {
        void selected(View v, int position);
    }

    private Activity mActivity;
    private View mMenuView;
    private TextView takePhotoBtn;
    private TextView pickPictureBtn;
    private TextView cancelBtn;
    private OnMenuListener menuListener;

    /**
     * Recreated on every showPopupWindow call and set back to null by dismissPopupWindow.
     */
    private PopupWindow popupWindow;

    public ImagePickerMenuWindow(Activity context) {
        super(context);
        this.mActivity = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mMenuView = inflater.inflate(R.layout.common_image_list_menu, null);
        takePhotoBtn = (TextView) mMenuView.findViewById(R.id.btn_pop_camera);
        pickPictureBtn = (TextView) mMenuView.findViewById(R.id.btn_pop_album);
        cancelBtn = (TextView) mMenuView.findViewById(R.id.btn_pop_cancel);

        takePhotoBtn.setOnClickListener(this);
        pickPictureBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(float bgAlpha, Activity mActivity) {
        // The alpha applies to the whole activity window: 0.5f dims everything behind the menu and
        // 1f restores it.
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        mActivity.getWindow().setAttributes(lp);
    }

    public void dismissPopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            // Cleared so that a later dismissPopupWindow call does nothing until the menu is shown
            // again.
            popupWindow = null;
        }
    }

    /**
     * Camera maps to 0, album to 1 and cancel to 2. Nothing happens when no listener is set or the
     * id matches none of the three.
     */
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_pop_camera) {
            if (menuListener != null) {
                menuListener.selected(v, 0);
            }

        } else if (i == R.id.btn_pop_album) {
            if (menuListener != null) {
                menuListener.selected(v, 1);
            }

        } else if (i == R.id.btn_pop_cancel) {
            if (menuListener != null) {
                menuListener.selected(v, 2);
            }

        }
    }



    public void setOnMenuListener(OnMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public void showPopupWindow() {
        // The old window is dismissed before dimming. Its dismiss listener resets alpha to 1, and
        // the next step then sets it back to 0.5.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        backgroundAlpha(0.5f, mActivity);
        popupWindow = new PopupWindow(mMenuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A fully transparent background drawable lets the outside-touchable setting dismiss the
        // window on taps outside it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popupWindow.update();
        popupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Restores full brightness however the window closes: outside tap, back key, or
        // dismissPopupWindow.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f, mActivity);
            }
        });

        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both the button layout's top and event.getY() are in mMenuView coordinates, so a
                // release above that top means the user tapped the empty area over the buttons.
                // Returning true consumes every touch on the background view.
                int height = mMenuView.findViewById(R.id.btn_pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismissPopupWindow();
                    }
                }
                return true;
            }
        });

    }

}
