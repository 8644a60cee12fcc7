/*
 * A TextView that counts down in whole seconds and then becomes clickable again with a hint text.
 * start() loads the remaining time and sends a message to a Handler. Each message shows the
 * remaining seconds, takes one interval off and posts the next message one interval later. When
 * the remaining time is no longer positive, it shows the hint instead. Detaching from the window
 * drops any pending tick.
 */
package com.ctrip.implus.kit.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Description : 一个显示倒计时的TextView
 */
public class CountDownTextView extends AppCompatTextView {

    private final int MSG_WHAT_START = 10010;

    private String mHintText = "";

    @ColorInt
    private int usableColorId = Color.parseColor("#2C7AFF");
    @ColorInt
    private int unusableColorId = Color.parseColor("#999999");

    //默认1分钟
    private long mCountDownMillis = 60 * 1000L;

    //每次减去间隔
    private long mIntervalMillis = 1 * 1000L;

    //还剩下的倒计时时长
    private long mLastMillis;

    private Handler mHandler;

    public CountDownTextView(Context context) {
        super(context);
    }

    public CountDownTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    {
        // The no-argument Handler binds to the creating thread's Looper, so the view must be built
        // on a thread that has one, normally the UI thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_WHAT_START) {
                    //如果还没有减到0,继续减，否则可用
                    if (mLastMillis > 0) {
                        setUsable(false);
                        mLastMillis -= mIntervalMillis;
                        mHandler.sendEmptyMessageDelayed(MSG_WHAT_START, mIntervalMillis);
                    } else {
                        setUsable(true);
                    }
                }
            }
        };
    }

    private void setUsable(boolean isUsable) {
        if (isUsable) {
            // The hint and colour are applied only when the view is not already clickable, so a
            // view that is already clickable keeps its current text.
            if (!isClickable()) {
                setClickable(true);
                setTextColor(usableColorId);
                setText(mHintText);
            }
        } else {
            if (isClickable()) {
                setClickable(false);
                setTextColor(usableColorId);
            }
            // Integer division truncates: 1500 ms remaining shows "1s".
            setText((mLastMillis / 1000) + "s");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 手动释放内存,防止 Handler的内存泄漏  也可以直接把 Handler 写成静态的  这样就不需要手动了
        mHandler.removeMessages(MSG_WHAT_START);
    }

    /**
     * 重置
     */
    public void reset() {
        // Sets the remaining time to zero and sends an immediate tick, so the hint comes back at
        // once. A delayed tick still queued will also see zero.
        mLastMillis = 0;
        mHandler.sendEmptyMessage(MSG_WHAT_START);
    }

    /**
     * 设置是否可以发起点击事件，文字颜色会有所改变
     *
     * @param can
     */
    public void setCanSendCode(boolean can) {
        // 可以点击的颜色为蓝色
        if (can) {
            setClickable(true);
            setTextColor(usableColorId);
        } else {
            setClickable(false);
            setTextColor(unusableColorId);
        }
    }

    /**
     * 设置重新发送文字的颜色
     *
     * @param usableColorId
     * @param unusableColorId
     */
    public void setCountDownColor(@ColorInt int usableColorId, @ColorInt int unusableColorId) {
        this.usableColorId = usableColorId;
        this.unusableColorId = unusableColorId;
    }

    /**
     * 设置倒计时总时间
     *
     * @param countDownMillis
     */
    public void setCountDownMillis(long countDownMillis) {
        this.mCountDownMillis = countDownMillis;
    }

    /**
     * 设置重新发送文字
     *
     * @param str
     */
    public void setReSendHintText(String str) {
        this.mHintText = str;
    }

    /**
     * 开始倒计时
     */
    public void start() {
        // Removes queued ticks so that restarting does not run two countdown chains at the same
        // time.
        mHandler.removeMessages(MSG_WHAT_START);
        mLastMillis = mCountDownMillis;
        mHandler.sendEmptyMessage(MSG_WHAT_START);
    }


}
