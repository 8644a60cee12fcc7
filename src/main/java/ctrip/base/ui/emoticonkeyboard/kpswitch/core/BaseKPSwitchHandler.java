/*
 * Shared state and sizing for the two panel handlers. It records the last keyboard height and
 * turns a height measure spec into an EXACTLY spec bounded by limits derived from the screen. The
 * container calls the abstract show, hide and measure methods, and the subclasses feed keyboard
 * height changes in through onKeyboardHeightChanged.
 */
package ctrip.base.ui.emoticonkeyboard.kpswitch.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardUtils;

abstract class BaseKPSwitchHandler {

    protected final ViewGroup containerLayout;

    static int maxPanelHeight;
    static int minPanelHeight;
    protected KPSwitchContainer container;
    protected int keyboardHeight;
    static int overlayMarginPx;

    static {
        // These limits are computed once, when the class loads. The maximum is half the screen
        // height, so a keyboard taller than that still yields a panel no taller than half the
        // screen.
        overlayMarginPx = EmoticonKeyboardUtils.dp2px(EmoticonKeyboardUtils.getApp(), 60);
        minPanelHeight = EmoticonKeyboardUtils.getAdapterPx(456);
        maxPanelHeight = EmoticonKeyboardUtils.getScreenHeight() / 2;
    }

    public BaseKPSwitchHandler(KPSwitchContainer container) {
        this.container = container;
        containerLayout = container.mContainer;
        keyboardHeight = KPSwitchConfig.getKeyboardHeight();
    }

    /**
     * Writes the bounded value back into keyboardHeight as well as returning it, so later reads
     * see the clamped height.
     */
    private int clampKeyboardHeight() {
        if (keyboardHeight > maxPanelHeight) {
            keyboardHeight = maxPanelHeight;
        } else if (keyboardHeight < minPanelHeight) {
            keyboardHeight = minPanelHeight;
        }
        return keyboardHeight;
    }

    abstract void hideKeyboard();

    abstract void hidePanel();

    abstract void hidePanelAndKeyboard();

    abstract boolean isShowKeyboard();

    abstract boolean isShowPanel();

    abstract void setSoftInputShown(boolean shown);

    protected void onContainerAttached() {
    }

    protected void onContainerDetached() {
    }

    abstract int[] processOnMeasure(int widthMeasureSpec, int heightMeasureSpec);

    /**
     * Example with a clamped keyboard height of 600: AT_MOST 800 becomes EXACTLY 600, AT_MOST 500
     * becomes EXACTLY 500, UNSPECIFIED becomes EXACTLY 600, and EXACTLY 700 stays at 700.
     */
    protected int resolveHeightMeasureSpec(final int heightMeasureSpec) {
        int mode = View.MeasureSpec.getMode(heightMeasureSpec);
        int givenHeight;
        if (mode == View.MeasureSpec.UNSPECIFIED) {
            givenHeight = clampKeyboardHeight();
        } else if (mode == View.MeasureSpec.AT_MOST) {
            givenHeight = Math.min(View.MeasureSpec.getSize(heightMeasureSpec), clampKeyboardHeight());
        } else {
            givenHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        }
        return View.MeasureSpec.makeMeasureSpec(givenHeight, View.MeasureSpec.EXACTLY);
    }

    void onKeyboardHeightChanged(final int height) {
        keyboardHeight = height;
    }

    /**
     * 设置window主要用于获取输入法弹出的高度
     */
    abstract void setWindow(Window window);

    abstract void showKeyboard(Activity activity);

    abstract void showKeyboard(View focusView);

    abstract void showPanel();
}
