/*
 * A RelativeLayout variant of the panel container that forwards every public call to a
 * KPSwitchContainer wrapping this view and lets that container rewrite the measure specs. The
 * container sets up its handler on attach, by finding the Activity behind the view's context, or
 * later through getKPSwitchContainer().setWindow. Calls made before either of these are no-ops.
 */
package ctrip.base.ui.emoticonkeyboard.kpswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ctrip.base.ui.emoticonkeyboard.kpswitch.core.KPSwitchContainer;

/**
 * Panel container base on relative layout.
 */
public class KPSwitchRelativeLayout extends RelativeLayout {

    private final KPSwitchContainer mKPSwitchContainer;


    public KPSwitchRelativeLayout(@NonNull Context context) {
        this(context, null);
    }

    public KPSwitchRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KPSwitchRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Created in the constructor so that its attach listener is registered before the view can
        // be attached.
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
        // Replaces the parent's specs with the handler's: either the incoming width with a height
        // bounded by the stored keyboard height, or zero by zero when the non-full-screen handler
        // keeps the panel collapsed.
        int[] size = mKPSwitchContainer.processOnMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(size[0], size[1]);
    }

    public void showKeyboard(View focusView) {
        mKPSwitchContainer.showKeyboard(focusView);
    }

    public void showPanel() {
        mKPSwitchContainer.showPanel();
    }
}
