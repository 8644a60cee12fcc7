/*
 * Extends EditText so that a tap or a showCtripKeyboard call can open an in-app keyboard dialog in
 * place of the system keyboard. setCtripKeyboard picks a layout resource from the keyboard type,
 * stores the root view, and turns the system keyboard off or back on. Touch, focus loss and the
 * back key then open or dismiss the single dialog this view keeps. The dialog's height is measured
 * once, after it is first shown, and is read back through getKeyboardHeight. Focus changes always
 * reach this view first and are then passed on to any listener the caller set.
 */
package ctrip.android.basebusiness.ui.keyboard;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import ctrip.android.basebusinessui.R;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.lang.reflect.Method;
import java.util.List;

public class CtripKeyboardEditText extends EditText implements
        android.view.View.OnFocusChangeListener {
    // 是否使用自定义键盘
    private boolean mUseCtripKeyBoard = false;

    /**
     * Returns 0 while the custom keyboard is off. It also returns 0 until the dialog root view has
     * had its first layout, because only initKeyboardHeight's layout listener fills
     * mKeyboardHeight.
     */
    public int getKeyboardHeight() {
        if (mUseCtripKeyBoard)
            return mKeyboardHeight;
        else
            return 0;
    }

    /**
     * Set from the dialog root view's measured height on its first global layout. Once positive,
     * initKeyboardHeight returns early, so the height is kept for all later dialogs.
     */
    private int mKeyboardHeight = 0;

    private View mRootView;

    /*--------------------设置获取焦点监听------------------*/
    private OnFocusChangeListener mFocusChangeListener;

    /*--------------------键盘view---------------------*/
    private Dialog mDialog;

    /**
     * Gives the keyboard type as its enum ordinal, which is the same index the int overload of
     * setCtripKeyboard accepts.
     */
    public int getViewType() {
        return ctripKeyboardType.ordinal();
    }

    private CtripKeyboardType ctripKeyboardType = CtripKeyboardType.SOFT_KEYBOARD_IDENTITY;

    // 标记键盘状态，同步。
    private ICtripKeyboardStatusListener mICtripKeyboardStatusListener;

    // 键盘的输入结束监听、键盘显示的文字列表
    private OnInputFinishListener mFinishListener;

    /**
     * Key labels passed to the dialog for the NUMBER_ABC layout. Stays null unless
     * setCtripNumAbcKeyboardTextList has accepted a list.
     */
    private List<String> ctripKeyboardTextList = null;

    // 资源ID
    private int mKeyboardRes;

    /**
     * Optional wrapper placed in front of each input connection the base class creates.
     */
    private android.view.inputmethod.InputConnectionWrapper mInputConWrapper = null;
    private InputMethodManager mInputMethodManager;

    public CtripKeyboardEditText(Context context) {
        this(context, null);
    }

    public CtripKeyboardEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CtripKeyboardEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInputMethodManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Goes through the overridden setOnFocusChangeListener, which recognises this view and
        // leaves the caller's listener slot empty.
        setOnFocusChangeListener(this); // 焦点变化监听
    }


    /**
     * 显示自定义键盘
     */
    public void showCtripKeyboard() {
        if (mUseCtripKeyBoard) {
            initKeyboardDialog();
        }
    }

    /**
     * 隐藏自定义键盘
     */
    public void hideCtripKeyboard() {
        if (mUseCtripKeyBoard && mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Builds the dialog on first use and reuses it afterwards, so the type, resource, root view
     * and labels are captured at creation. Later setCtripKeyboard calls change the fields but not
     * a dialog that already exists.
     */
    private void initKeyboardDialog() {
        if (mDialog == null) {
            mDialog = initDialog();
        }

        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        // Runs after show() so that the dialog's view tree exists for findViewById.
        initKeyboardHeight();
    }

    /**
     * 设置键盘
     *
     * @param useCtripKeyBoard
     */
    public void setCtripKeyboard(boolean useCtripKeyBoard, View rootView) {
        setCtripKeyboard(useCtripKeyBoard, CtripKeyboardType.SOFT_KEYBOARD_IDENTITY, rootView);
    }

    /**
     * 设置键盘
     *
     * @param useCtripKeyBoard
     */
    public void setCtripKeyboard(boolean useCtripKeyBoard) {
        setCtripKeyboard(useCtripKeyBoard, CtripKeyboardType.SOFT_KEYBOARD_IDENTITY, null);
    }

    /**
     * 设置键盘
     *
     * @param useCtripKeyBoard
     */
    public void setCtripKeyboard(boolean useCtripKeyBoard, int ctripKeyboardTypeIndex,
                                 View rootView) {
        // Out-of-range indexes, such as -1 or values().length, fall back to index 0, the first
        // CtripKeyboardType constant.
        if (ctripKeyboardTypeIndex >= CtripKeyboardType.values().length || ctripKeyboardTypeIndex < 0) {
            ctripKeyboardTypeIndex = 0;
        }
        setCtripKeyboard(useCtripKeyBoard, CtripKeyboardType.values()[ctripKeyboardTypeIndex], rootView);
    }

    /**
     * 设置键盘
     *
     * @param useCtripKeyBoard
     */
    public void setCtripKeyboard(boolean useCtripKeyBoard, CtripKeyboardType ctripKeyboardType,
                                 View rootView) {
        this.ctripKeyboardType = ctripKeyboardType;
        // Disabling hides the dialog before clearing the flag, because hideCtripKeyboard does
        // nothing once mUseCtripKeyBoard is false. It then drops the layout and root view and
        // re-enables the system keyboard.
        if (!useCtripKeyBoard) {
            hideCtripKeyboard();
            this.mUseCtripKeyBoard = useCtripKeyBoard;
            this.mKeyboardRes = 0;
            this.mRootView = null;
            enableSystemKeyboard(true);
            return;
        } else {
            UBTLogUtil.logDevTrace("dev_idcard_keyboard", null);
        }

        this.mUseCtripKeyBoard = useCtripKeyBoard;
        enableSystemKeyboard(false);

        // Maps each type to its key layout XML. Any other type uses the same symbols layout as
        // SOFT_KEYBOARD_IDENTITY.
        switch (ctripKeyboardType) {
            case SOFT_KEYBOARD_IDENTITY:
                mKeyboardRes = R.xml.common_symbols;
                break;
            case NUMBER:
                mKeyboardRes = R.xml.common_keyboard_num;
                break;
            case NUMBER_DOT:
                mKeyboardRes = R.xml.common_keyboard_num_dot;
                break;
            case NUMBER_X:
                mKeyboardRes = R.xml.common_keyboard_num_x;
                break;
            case NUMBER_ABC:
                mKeyboardRes = R.xml.common_keyboard_num_abc;
                break;
            default:
                mKeyboardRes = R.xml.common_symbols;
        }
        this.mRootView = rootView;
    }

    public void setCtripKeyboardStatusListener(
            ICtripKeyboardStatusListener listener) {
        this.mICtripKeyboardStatusListener = listener;
    }

    // 如果是NUMBER_ABC则使用这个方法设置要显示的文字
    public void setCtripNumAbcKeyboardTextList(List<String> list) {
        // The list is kept only if the type is already NUMBER_ABC, so call this after
        // setCtripKeyboard. A null or empty list leaves any earlier list in place.
        if (CtripKeyboardType.NUMBER_ABC == ctripKeyboardType && list != null && list.size() > 0) {
            ctripKeyboardTextList = list;
        }
    }

    private void initKeyboardHeight() {
        // Does nothing if there is no dialog yet or the height is already known. When initDialog
        // runs from initKeyboardDialog, mDialog is not yet assigned, so the registration that
        // takes effect is the one after show().
        if (mDialog == null || mKeyboardHeight > 0)
            return;

        final View rootView = mDialog.findViewById(R.id.common_keyboard_rootview);
        if (rootView == null)
            return;
        // 观察者
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself after its first callback, so the height
                        // comes from the first layout pass only.
                        mKeyboardHeight = rootView.getMeasuredHeight();
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

    }

    /**
     * Passes this view, the root view, the layout resource, the type and the label list to the
     * dialog. Back or a touch outside cancels it.
     */
    public Dialog initDialog() {
        final Dialog dialog = new CtripKeyboardDialog(getContext(),
                R.style.CtripKeyboardDialog,
                R.layout.common_keyboardview_layout, this, mRootView,
                mKeyboardRes, ctripKeyboardType, ctripKeyboardTextList);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        initKeyboardHeight();
        return dialog;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the custom keyboard is showing, the back key closes it and is consumed. The
        // key-down dismisses it, so the matching key-up finds it closed and reaches the base
        // class.
        if (mUseCtripKeyBoard && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 屏蔽系统键盘
     *
     * @param enable
     */
    public void enableSystemKeyboard(boolean enable) {
        // api < 11 没有 setShowSoftInputOnFocus 方法 会crash
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            return;
        try {
            // Walks two levels up from the runtime class to the class that declares
            // setShowSoftInputOnFocus. For a direct instance that is EditText, then TextView. It
            // then calls the method reflectively, and any failure is swallowed, leaving the
            // previous setting.
            Class<EditText> cls = (Class<EditText>) getClass().getSuperclass().getSuperclass();
            Method setSoftInputShownOnFocus;
            setSoftInputShownOnFocus = cls.getDeclaredMethod("setShowSoftInputOnFocus", boolean.class);
            setSoftInputShownOnFocus.setAccessible(true);
            setSoftInputShownOnFocus.invoke(this, enable);
        } catch (Exception ignore) {
            // ignore;
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Each new connection becomes the target of the same wrapper, which is returned in its
        // place. If retargeting throws, the error is logged and the base connection is returned.
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        if (mInputConWrapper != null) {
            try {
                mInputConWrapper.setTarget(connection);
                connection = mInputConWrapper;
            } catch (Exception e) {
                LogUtil.e(e.getStackTrace() + e.getMessage());
            }
        }
        return connection;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus closes the dialog only while the custom keyboard is enabled. The caller's
        // listener is notified in every case.
        if (mUseCtripKeyBoard && !hasFocus) {
            // EditText失去焦点时，隐藏键盘
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
        // 调用打开者设置的焦点监听
        if (mFocusChangeListener != null) {
            mFocusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    /**
     * Public hooks that forward show, dismiss and finish events to the registered listeners, but
     * only while the custom keyboard is enabled.
     */
    public void onShowNotify() {
        if (mICtripKeyboardStatusListener != null && mUseCtripKeyBoard) {
            mICtripKeyboardStatusListener.onShow();
        }
    }

    public void onDismissNotify() {
        if (mICtripKeyboardStatusListener != null && mUseCtripKeyBoard) {
            mICtripKeyboardStatusListener.onDismiss();
        }
    }

    public void onInputFinish() {
        if (mFinishListener != null && mUseCtripKeyBoard) {
            mFinishListener.onInputFinish();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mUseCtripKeyBoard)
            return super.onTouchEvent(event);
        // Every touch pulls focus here while the custom keyboard is on.
        requestFocus();

        if (event.getAction() == MotionEvent.ACTION_UP) { //点击的时候
            // The system keyboard is hidden both before and after the base handling of the tap,
            // since that handling can request it. Only then is the dialog opened, and the base
            // result is still returned.
            mInputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
            boolean flag = super.onTouchEvent(event);
            mInputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
            initKeyboardDialog();
            return flag;
        } else
            return super.onTouchEvent(event);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        // Keeps this view as the real focus listener and stores any other listener for
        // onFocusChange to call. Passing null clears the stored listener; passing this leaves it
        // unchanged.
        if (l != this) {
            mFocusChangeListener = l;
        }
        super.setOnFocusChangeListener(this);
    }

    public void setInputConnectionWrapper(
            InputConnectionWrapper inputConnectionWrapper) {
        mInputConWrapper = inputConnectionWrapper;
    }

    public void setOnInputFinishListener(OnInputFinishListener listener) {
        this.mFinishListener = listener;
    }

    /*
     * 完成输入监听器
     */
    public interface OnInputFinishListener {
        void onInputFinish();
    }
}
