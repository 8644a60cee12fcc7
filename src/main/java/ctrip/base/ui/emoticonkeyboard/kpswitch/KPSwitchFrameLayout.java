/*
 * A FrameLayout that serves as the panel container in a keyboard/panel switch: each public method
 * delegates to a KPSwitchContainer built around this view. That container creates its handler from
 * the hosting Activity's window when the view is attached, or when setWindow is called. Until then
 * the show and hide calls do nothing and the queries return false. Measuring is handed to the
 * container so the handler can shrink the panel to zero or size it from the keyboard height.
 */
package ctrip.base.ui.emoticonkeyboard.kpswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ctrip.base.ui.emoticonkeyboard.kpswitch.core.KPSwitchContainer;

/**
 * Panel panelContainer base on frame layout.
 */
public class KPSwitchFrameLayout extends FrameLayout {

    private final KPSwitchContainer mKPSwitchContainer;


    public KPSwitchFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public KPSwitchFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KPSwitchFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mKPSwitchContainer = new KPSwitchContainer(this);
    }

    public void bindEditText(EditText editText) {
        mKPSwitchContainer.bindEditText(editText);
    }

    public KPSwitchContainer getKPSwitchContainer() {
        return mKPSwitchContainer;
    }

    public void hideKeyboard() {
        mKPSwitchContainer.hideKeyboard();
    }

    public void hidePanel() {
        mKPSwitchContainer.hidePanel();
    }

    public void hidePanelAndKeyboard() {
        mKPSwitchContainer.hidePanelAndKeyboard();
    }

    public boolean isShowKeyboard() {
        return mKPSwitchContainer.isShowKeyboard();
    }

    public boolean isShowPanel() {
        return mKPSwitchContainer.isShowPanel();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The container returns replacement specs, for example zero by zero while the panel is
        // collapsed, or an EXACTLY height bounded by the keyboard height; only these reach
        // FrameLayout.
        int[] size = mKPSwitchContainer.processOnMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(size[0], size[1]);
    }

    /**
     * 设置window主要用于获取输入法弹出的高度
     */
    public void setWindow(@NonNull Window window) {
        mKPSwitchContainer.setWindow(window);
    }

    public void showKeyboard(View focusView) {
        mKPSwitchContainer.showKeyboard(focusView);
    }

    public void showPanel() {
        mKPSwitchContainer.showPanel();
    }
}
