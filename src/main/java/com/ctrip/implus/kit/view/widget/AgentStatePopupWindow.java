/*
 * Shows a popup with four rows, one for each agent state, and reports the tapped state to an
 * OnAgentStateSelectedListener. The constructor inflates the layout, makes this window the click
 * handler for each row, sizes the window and dims the host window. A tap dismisses the popup
 * before the state is reported. The dismiss listener restores full opacity and calls
 * onViewDismiss, so the listener hears the dismissal before the selection. The context is cast to
 * Activity for the dimming, so it must be one.
 */
package com.ctrip.implus.kit.view.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.listener.OnAgentStateSelectedListener;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.lib.sdkenum.AgentState;

public class AgentStatePopupWindow extends PopupWindow implements View.OnClickListener {

    private RelativeLayout rlIdle;
    private RelativeLayout rlBusy;
    private RelativeLayout rlLeave;
    private RelativeLayout rlOffWork;
    private Context context;
    private OnAgentStateSelectedListener listener;

    public AgentStatePopupWindow(Context context, OnAgentStateSelectedListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        initalize();
    }

    /**
     * 初始化一些popuwindow的设置
     */
    private void initWindow() {
        // Fixed 90x140 dp size; DensityUtils converts dp to pixels for this context's screen
        // density.
        this.setWidth(DensityUtils.dp2px(this.context, 90));
        this.setHeight(DensityUtils.dp2px(this.context, 140));
        // Focusable plus outside-touchable lets a tap outside the popup or the back key dismiss
        // it, which runs the same restore path as a row tap.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        // A fully transparent background drawable still counts as a background, which the
        // outside-touch dismissal needs; the layout's own background shows through.
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // The host window is dimmed as soon as the popup is built, not when it is shown; only the
        // dismiss listener restores it.
        backgroundAlpha((Activity) this.context, 0.8f);
        //添加弹出窗口消失的监听方法
        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // 实现窗值不可用的恢复原样
                backgroundAlpha((Activity) context, 1f);
                if (listener != null)
                    listener.onViewDismiss();
            }
        });
    }

    /**
     * 初始化设置
     */
    private void initalize() {
        // The layout is inflated with no parent, so the window size comes from the
        // setWidth/setHeight calls in initWindow, not from the layout's root params.
        View layout = LayoutInflater.from(context).inflate(R.layout.implus_popup_agent_state, null);
        rlIdle = FindViewUtils.findView(layout, R.id.rl_idle);
        rlIdle.setOnClickListener(this);
        rlBusy = FindViewUtils.findView(layout, R.id.rl_busy);
        rlBusy.setOnClickListener(this);
        rlLeave = FindViewUtils.findView(layout, R.id.rl_leave);
        rlLeave.setOnClickListener(this);
        rlOffWork = FindViewUtils.findView(layout, R.id.rl_off_work);
        rlOffWork.setOnClickListener(this);
        // Views are looked up and wired before setContentView, and initWindow runs last because
        // its dismiss listener relies on the context and listener fields set in the constructor.
        this.setContentView(layout);
        initWindow();
    }

    private void preformClick(AgentState state) {
        // Dismissing first restores the host window's alpha and fires onViewDismiss before
        // onAgentStateSelected.
        dismiss();
        if (listener != null) {
            listener.onAgentStateSelected(state);
        }
    }


    /**
     * 展示屏幕不可用(半透明)
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {
        // Changes the attributes of the whole activity window; an alpha of 1 restores it.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }


    @Override
    public void onClick(View v) {
        // Maps the clicked row's id to its state; a view with any other id is ignored.
        int id = v.getId();
        if (id == R.id.rl_idle) {
            preformClick(AgentState.IDLE);
        } else if (id == R.id.rl_busy) {
            preformClick(AgentState.BUSY);
        } else if (id == R.id.rl_leave) {
            preformClick(AgentState.LEAVE);
        } else if (id == R.id.rl_off_work) {
            preformClick(AgentState.OFF_WORK);
        }
    }

    /**
     * Places the popup at the screen's left edge, just below the anchor, and ignores coord[0]. For
     * example, with coord[1] = 200 and an anchor height of 48, the popup's top is at y = 248. A
     * null anchor or coord shows nothing.
     */
    public void show(View anchor, int[] coord) {
        if (anchor == null || coord == null) {
            return;
        }
        showAtLocation(anchor, Gravity.START | Gravity.TOP, 0, coord[1] + anchor.getHeight());
    }

    public void showAtRight(View anchor, int[] coord, int xOffset) {
        if (anchor == null || coord == null) {
            return;
        }
        // With END gravity, xOffset is measured from the right edge, and the same below-the-anchor
        // y is used as in show.
        showAtLocation(anchor, Gravity.END | Gravity.TOP, xOffset, coord[1] + anchor.getHeight());
    }
}
