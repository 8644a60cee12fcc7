/*
 * Hosts a frameless dialog whose settings come from a serialized DialogModel builder stored in the
 * fragment arguments under TAG. onCreate builds the model and copies its flags into fields,
 * onViewCreated applies them to the created Dialog, and onCancel, onStop and onDetach fire the
 * DialogHandleEvent callbacks that callers assign straight to the public fields. Showing commits
 * the add transaction allowing state loss by default, and dismiss also allows state loss.
 * Subclasses supply the view and reuse mSpaceClickListener to close on taps outside their content.
 */
package com.ctrip.implus.kit.view.widget.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.FragmentExChangeManager;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;

import java.util.HashMap;
import java.util.Map;

/*
 * 基础提示框，支持确定、取消、空白、返回按键的点击回调
 * */
public class BaseDialogFragment extends DialogFragment {

    /**
     * Argument key under which callers must put the DialogModelBuilder; without it onCreate keeps
     * the field defaults.
     */
    public static final String TAG = "BaseDialogFragment";

    protected String mDialogTag;
    protected CharSequence mTitleTxt = "";
    protected CharSequence mPositiveBtnTxt = "";
    protected CharSequence mNegativeBtnTxt = "";
    protected CharSequence mSingleBtnTxt = "";
    protected CharSequence mContentTxt = "";
    /**
     * Drives both setCancelable in onCreate and setCanceledOnTouchOutside in onViewCreated, so the
     * back key and outside taps behave alike.
     */
    public boolean bIsBackable;
    /**
     * Only gates mSpaceClickListener; the back key is governed by bIsBackable alone.
     */
    public boolean bIsSpaceable;
    public boolean mHasTitle;
    public boolean isStatusBarTransparent;//状态栏是否透明
    public int gravity = Gravity.CENTER;
    /**
     * Plain fields that are not written into the arguments, so they hold only what was assigned to
     * this instance.
     */
    public DialogHandleEvent positiveClickCallBack;
    public DialogHandleEvent negativeClickCallBack;
    public DialogHandleEvent singleClickCallBack;
    public DialogHandleEvent onCancelCallBack;
    public DialogHandleEvent onStopCallBack;
    public DialogHandleEvent dismissCallBack;
    public View.OnClickListener compatibilityListener;
    public View.OnClickListener compatibilityPositiveListener;
    public View.OnClickListener compatibilityNegativeListener;

    public static BaseDialogFragment getInstance(Bundle bundle) {
        BaseDialogFragment baseDialogFragment = new BaseDialogFragment();
        baseDialogFragment.setArguments(bundle);
        return baseDialogFragment;
    }

    /*
     * 简化移除dialog操作
     * */
    @Override
    public void dismiss() {
        // Routing every dismiss through dismissAllowingStateLoss keeps a dismiss after
        // onSaveInstanceState from throwing.
        super.dismissAllowingStateLoss();
    }

    /*
     * 统一处理移除DialogFragment
     * 如果需要更改移除过程，只要重写 dismissSelf 方法即可
     * */
    public void dismissSelf() {
        // mSpaceClickListener calls this, so overriding it changes how space taps close the dialog
        // in subclasses too.
        FragmentExChangeManager.removeFragment(getFragmentManager(), this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the Dialog is created, which is why it sits in onCreate ahead of the
        // argument checks.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);

        Bundle bundle = getArguments();
        // On this early return setCancelable is never called, so the fragment keeps the
        // DialogFragment default of being cancelable.
        if (bundle == null || bundle.getSerializable(TAG) == null) {
            return;
        }

        // Anything other than a DialogModelBuilder stored under TAG fails here with a
        // ClassCastException.
        DialogModel dialogModel = ((DialogModel.DialogModelBuilder) bundle.getSerializable(TAG))
                .creat();
        if (dialogModel == null) {
            return;
        }

        this.mDialogTag = dialogModel.getTag();
        this.bIsBackable = dialogModel.isBackable();
        this.bIsSpaceable = dialogModel.isSpaceable();
        this.mHasTitle = dialogModel.isHasTitle();
        this.mContentTxt = dialogModel.getDialogContext();
        this.isStatusBarTransparent = dialogModel.isStatuBarTransparent();

        if (!TextUtils.isEmpty(mContentTxt.toString())) {

            Map<String, CharSequence> map = new HashMap<>();
            map.put("content", mContentTxt);
        }

        // Controls whether back or a cancel request closes the dialog and triggers onCancel.
        setCancelable(bIsBackable);

    }

    @Override
    public void onDetach() {
        // Runs when the fragment leaves its activity, so it fires after removal by any path,
        // including the activity being destroyed.
        if (dismissCallBack != null) {
            dismissCallBack.callBack();
        }
        super.onDetach();
    }

    @Override
    public void onStop() {
        // Fires each time the host stops, so it can run several times while the dialog stays
        // attached.
        super.onStop();
        if (onStopCallBack != null) {
            onStopCallBack.callBack();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only cancellation (back key or outside tap) reaches here; a plain dismiss does not.
        super.onCancel(dialog);
        if (onCancelCallBack != null) {
            onCancelCallBack.callBack();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Uses the Dialog already created for this fragment to make the status bar translucent.
        if (isStatusBarTransparent) {
            CtripStatusBarUtil.setTranslucentStatusForDialog(this.getDialog());
        }
        if (bIsBackable) {
            getDialog().setCanceledOnTouchOutside(true);   // 设置点击屏幕dialog以外的关闭dialog
        } else {
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

    /**
     * 显示dialog
     *
     * @param transaction
     * @param tag
     * @return
     */
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // The two-argument show defaults to allowing state loss, matching dismiss.
        return show(transaction, tag, true);
    }

    /**
     * 显示dialog
     *
     * @param transaction
     * @param tag
     * @param allowStateLoss 是否允许状态丢失
     * @return
     */
    public int show(FragmentTransaction transaction, String tag, boolean allowStateLoss) {
        // Adding without a container id makes the fragment show as a dialog; the return value is
        // the commit identifier.
        transaction.add(this, tag);
        return allowStateLoss ? transaction.commitAllowingStateLoss() : transaction.commit();
    }

    /*
     * 空白页点击监听
     */
    protected View.OnClickListener mSpaceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (bIsSpaceable) {
                dismissSelf();
            }
        }
    };

}
