/*
 * A LinearLayout variant of the panel container: every public method forwards to a
 * KPSwitchContainer that wraps this view, and onMeasure substitutes the specs that container
 * computes. This class has no setWindow of its own, so the handler is created when the view
 * attaches inside an Activity, or through getKPSwitchContainer().setWindow. Before that, the show
 * and hide calls are ignored and the queries return false.
 */
package ctrip.base.ui.emoticonkeyboard.kpswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import ctrip.base.ui.emoticonkeyboard.kpswitch.core.KPSwitchContainer;

/**
 * Panel panelContainer base on linear layout.
 */
public class KPSwitchLinearLayout extends LinearLayout {

    private final KPSwitchContainer mKPSwitchContainer;


    public KPSwitchLinearLayout(Context context) {
        this(context, null);
    }

    public KPSwitchLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KPSwitchLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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
        // The handler may swap in a zero EXACTLY spec on both sides to collapse the panel, so
        // LinearLayout is measured with the handler's specs, not the parent's.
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
