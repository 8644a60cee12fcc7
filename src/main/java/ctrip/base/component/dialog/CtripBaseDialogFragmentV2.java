/*
 * Base dialog fragment that turns a serialized dialog-model builder from its arguments into flags
 * and text, and sends dialog events outward. Cancel and blank-space clicks go first to the target
 * fragment, and otherwise to the activity, when either implements CtripSpaceAndCancelCallBack.
 * Optional CtripDialogHandleEvent hooks fire on cancel, stop and detach. Dismissing also removes
 * the fragment's tag from a CtripBaseActivity host's dialog tag collection, and showing commits
 * the add transaction, by default allowing state loss. Subclasses inflate the view and read
 * further model fields after this onCreate has run.
 */
package ctrip.base.component.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import ctrip.android.basebusiness.BaseUIConfig;
import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.basebusinessui.R;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;

public class CtripBaseDialogFragmentV2 extends DialogFragment {
    /**
     * Key under which the arguments bundle carries the CtripDialogExchangeModelBuilder; subclasses
     * use it too when they read the model again.
     */
    public static final String TAG = "CtripHDBaseDialogFragment";
    public static final String BLOCKCLICK = "BlockClick";
    public CtripDialogHandleEvent negativeClickCallBack;
    public CtripDialogHandleEvent positiveClickCallBack;
    public CtripDialogHandleEvent singleClickCallBack;
    public CtripDialogHandleEvent onCancelCallBack;// 对话框cancel回调
    public CtripDialogHandleEvent dismissCallBack;
    public CtripDialogHandleEvent onStopCallBack;
    public View.OnClickListener compatibilityPositiveListener;
    public View.OnClickListener compatibilityNegativeListener;
    public View.OnClickListener compatibilityListener;
    public CtripSingleDialogFragmentCallBack containerSingleCallBack; // singledlalog 在容器中时的回调

    protected String mDialogTag;    //对话框的标识(String)
    public boolean mHasTitle;    //是否有标题
    public boolean bIsBackable;    //是否可用返回键关闭
    public boolean bIsSpaceable;    //点击空隙处是否可关闭
    public boolean isStatusBarTransparent;//对话框本身状态栏是否需要透明

    protected CharSequence mTitleTxt = "";//标题文字
    protected CharSequence mPositiveBtnTxt = "";//积极按钮文字
    protected CharSequence mNegativeBtnTxt = "";//消极按钮文字
    protected CharSequence mSingleBtnTxt = "";//单个按钮文字
    protected CharSequence mContentTxt = "";//提示信息文字
    protected CharSequence msubContentTxt = "";//次要提示信息文字
    /**
     * Content-text gravity for subclasses; CtripHandleInfoDialogFragmentV2 overwrites it from the
     * model and does not apply it when it is -1.
     */
    public int gravity = Gravity.CENTER;

    /**
     * 获取当前类实例
     *
     * @return CtripBaseDialogFragmentV2
     */
    public static CtripBaseDialogFragmentV2 getInstance(Bundle bundle) {
        // The bundle should hold a builder under TAG; without one, onCreate leaves every field at
        // its default.
        CtripBaseDialogFragmentV2 frag = new CtripBaseDialogFragmentV2();
        frag.setArguments(bundle);
        return frag;
    }

    public CtripBaseDialogFragmentV2() {
        super();
    }

    @Override
    public void dismiss() {
        // Drops this fragment's tag from the host's tag collection before dismissing, so that
        // collection stops listing this dialog.
        if (getActivity() instanceof CtripBaseActivity) {
            ((CtripBaseActivity) getActivity()).getDialogFragmentTags().remove(getTag());
        }
        // Allows state loss, so dismissing after the host has saved its state does not throw
        // IllegalStateException the way a plain dismiss would.
        super.dismissAllowingStateLoss();
    }

    public void dismissSelf() {
        if (getActivity() instanceof CtripBaseActivity) {
            ((CtripBaseActivity) getActivity()).getDialogFragmentTags().remove(getTag());
        }
        // Removal goes through CtripFragmentExchangeController instead of the DialogFragment
        // dismiss path, after the same tag cleanup as dismiss.
        CtripFragmentExchangeController.removeFragment(getFragmentManager(),this);
    }

    /**
     * 对话框cancel事件监听，回调给目标Fragment或Activity
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        FragmentActivity activity = getActivity();
        // The target fragment wins over the activity, so only one of them gets onCanceled;
        // onCancelCallBack then runs in every case, even when neither implements the interface.
        if (getTargetFragment() != null && getTargetFragment() instanceof CtripSpaceAndCancelCallBack) {
            ((CtripSpaceAndCancelCallBack) getTargetFragment()).onCanceled(mDialogTag);
        } else if (activity != null && activity instanceof CtripSpaceAndCancelCallBack) {
            ((CtripSpaceAndCancelCallBack) activity).onCanceled(mDialogTag);
        }

        if (onCancelCallBack != null) {
            onCancelCallBack.callBack();
        }
    }

    /*
        点击空白处：可关闭时关闭对话框，并回调目标Fragment，否则回调Activity
     */
    protected View.OnClickListener mSpaceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When bIsSpaceable is false the click is swallowed and nothing happens.
            if (bIsSpaceable) {
                // Target and activity are captured before dismissSelf, so the callback below still
                // has its receivers once removal of this fragment has begun.
                Fragment targetFragment = getTargetFragment();
                FragmentActivity activity = getActivity();
                dismissSelf();

                if (targetFragment != null && targetFragment instanceof CtripSpaceAndCancelCallBack) {
                    ((CtripSpaceAndCancelCallBack) targetFragment).onSpaceClick(mDialogTag);
                } else if (activity != null && activity instanceof CtripSpaceAndCancelCallBack) {
                    ((CtripSpaceAndCancelCallBack) activity).onSpaceClick(mDialogTag);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frameless style must be set here in onCreate, before the dialog itself is built.
        setStyle(STYLE_NO_FRAME, R.style.ThemeHolo);
        if (null != this.getArguments()) {
            Bundle bundle = getArguments();
            // With no builder under TAG this returns early and setCancelable is never called, so
            // the DialogFragment default stays in force.
            if (null == bundle.getSerializable(TAG)) {
                return;
            }
            // creat() builds a fresh model from the serialized builder on each call; subclasses
            // call it again for their own fields.
            CtripDialogExchangeModel model = ((CtripDialogExchangeModel.CtripDialogExchangeModelBuilder) bundle.getSerializable(TAG)).creat();
            if (model != null) {
                mDialogTag = model.getTag();
                bIsBackable = model.isBackable();
                bIsSpaceable = model.isSpaceable();
                mHasTitle = model.isHasTitle();
                mContentTxt = model.getDialogContext();
                isStatusBarTransparent = model.isStatuBarTransparent();
                // Only non-empty content is traced as o_alertview, with the text stored under the
                // key content.
                if (!StringUtil.emptyOrNull(mContentTxt.toString())) {
                    HashMap<String, Object> value = new HashMap<String, Object>();
                    value.put("content", mContentTxt);
                    BaseUIConfig.getBaseUILogConfig().logTrace("o_alertview", value);
                }
                // Makes back-key cancellation follow bIsBackable; blank-space clicks are governed
                // separately by bIsSpaceable in mSpaceClickListener.
                this.setCancelable(bIsBackable);
            }
        }
    }

    /**
     * Empty override, so nothing runs once the view exists; subclasses do all their wiring in
     * onCreateView.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onDetach() {
        // Fires whenever the fragment leaves its host, whichever path removed it, and before
        // super.onDetach runs.
        if (dismissCallBack != null) {
            dismissCallBack.callBack();
        }
        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs after super each time the fragment stops, so it can fire more than once for one
        // dialog.
        if (onStopCallBack != null) {
            onStopCallBack.callBack();
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // The framework's two-argument show is routed to the variant that allows state loss.
        return show(transaction, tag, true);
    }

    public int show(FragmentTransaction transaction, String tag, boolean allowStateLoss) {
        transaction.add(this, tag);
        // Returns the commit identifier; with allowStateLoss false, commit throws if the host has
        // already saved its state.
        return allowStateLoss ? transaction.commitAllowingStateLoss() : transaction.commit();
    }
}
