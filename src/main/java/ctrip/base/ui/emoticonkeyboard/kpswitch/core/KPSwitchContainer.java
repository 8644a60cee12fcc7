/*
 * Front end that the layout widgets delegate to. It owns the listener list and uses the window's
 * flags to pick which handler shows and hides the keyboard and panel. The handler is built lazily,
 * either on the first attach of the container view inside an Activity or by an explicit setWindow.
 * Every public call except processOnMeasure returns early while the handler is still null. The
 * handlers read mContainer and the listener list directly, and report keyboard visibility and
 * height changes to every registered listener.
 */
package ctrip.base.ui.emoticonkeyboard.kpswitch.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class KPSwitchContainer {
    private BaseKPSwitchHandler mKPSwitchHandler;
    final ViewGroup mContainer;
    /**
     * Both handlers read this list when they notify. Duplicates are allowed, so a listener added
     * twice is called twice.
     */
    List<OnSoftInputChangedListener> mOnSoftInputChangedListener = new ArrayList<>();

    public KPSwitchContainer(ViewGroup container) {
        mContainer = container;
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // An existing handler hears about the attach before init runs, and init returns at
                // once when a handler exists. So a handler is only created on the first attach,
                // and later attaches just re-register its layout listener.
                if (mKPSwitchHandler != null) {
                    mKPSwitchHandler.onContainerAttached();
                }
                init();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (mKPSwitchHandler != null) {
                    mKPSwitchHandler.onContainerDetached();
                }
            }
        });

    }

    /**
     * 监听输入法状态更改
     */
    public void addSoftInputChangedListener(OnSoftInputChangedListener monitor) {
        mOnSoftInputChangedListener.add(monitor);
    }

    /**
     * 和 {@code EditText} 关联, 方便弹出键盘
     */
    public void bindEditText(EditText editText) {
        // Both a click and a gain of focus open the keyboard. The handlers return early when the
        // keyboard already counts as shown, so a tap that also focuses the field does not open it
        // twice.
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard(v);
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showKeyboard(v);
                }
            }
        });
    }


    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        if (mKPSwitchHandler == null) {
            return;
        }
        mKPSwitchHandler.hideKeyboard();
    }

    /**
     * 隐藏面板
     */
    public void hidePanel() {
        if (mKPSwitchHandler == null) {
            return;
        }
        mKPSwitchHandler.hidePanel();
    }

    /**
     * 隐藏面板和键盘
     */
    public void hidePanelAndKeyboard() {
        if (mKPSwitchHandler == null) {
            return;
        }
        mKPSwitchHandler.hidePanelAndKeyboard();
    }

    /**
     * 初始化
     */
    public void init() {
        if (mKPSwitchHandler != null) {
            return;
        }

        Context context = mContainer.getContext();
        Activity activity = null;
        // A wrapped context such as ContextWrapper is unwrapped until an Activity is found.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        // Outside an Activity, for example in a view built from an application context, no handler
        // is created and the container does nothing until setWindow is called.
        if (activity == null) {
            return;
        }
        setWindow(activity.getWindow());
    }

    /**
     * 是否显示键盘
     */
    public boolean isShowKeyboard() {
        if (mKPSwitchHandler == null) {
            return false;
        }
        return mKPSwitchHandler.isShowKeyboard();
    }

    /**
     * 是否显示面板
     */
    public boolean isShowPanel() {
        if (mKPSwitchHandler == null) {
            return false;
        }
        return mKPSwitchHandler.isShowPanel();
    }

    /**
     * 处理onMeasure
     */
    public int[] processOnMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        return mKPSwitchHandler.processOnMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 解除输入法状态更改监听
     */
    public void removeSoftInputChangedListener(OnSoftInputChangedListener monitor) {
        mOnSoftInputChangedListener.remove(monitor);
    }

    /**
     * 设置window主要用于获取输入法弹出的高度
     */
    public void setWindow(@NonNull Window window) {
        if (window == null) {
            return;
        }
        // A normal window, or a translucent-status window that fits system windows, gets
        // KPSwitchHandler, which collapses the panel by measuring it to zero. A full-screen
        // window, or translucent status without fitsSystemWindows, gets KPSwitchFSHandler, which
        // changes the panel's visibility and layout height.
        if (!ViewUtils.isFullScreen(window)
                && (!ViewUtils.isTranslucentStatus(window) || ViewUtils.isFitsSystemWindows(window))) {
            // Each call builds a fresh handler, replacing any earlier one together with its panel
            // state.
            mKPSwitchHandler = new KPSwitchHandler(this, window);
        } else {
            mKPSwitchHandler = new KPSwitchFSHandler(this, window);
        }
    }

    /**
     * 显示键盘
     */
    public void showKeyboard(Activity activity) {
        if (mKPSwitchHandler == null) {
            return;
        }
        mKPSwitchHandler.showKeyboard(activity);
    }

    /**
     * 显示面板
     */
    public void showPanel() {
        if (mKPSwitchHandler == null) {
            return;
        }
        mKPSwitchHandler.showPanel();
    }

    /**
     * 显示键盘
     */
    public void showKeyboard(View focusView) {

        if (mKPSwitchHandler == null) {
            return;
        }

        mKPSwitchHandler.showKeyboard(focusView);
    }

    /**
     * 输入法状态监听接口
     */
    public interface OnSoftInputChangedListener {

        /**
         * Input method change callback
         */
        void onKeyboardHeightChange(int keyboardHeight);

        /**
         * Soft keyboard display status change callback
         */
        void onSoftInputShowChanged(boolean softInputShown);
    }

}
