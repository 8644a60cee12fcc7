/*
 * Two-button confirm dialog built on CtripBaseDialogFragmentV2. After the base onCreate has read
 * the flags, it builds the model again for the title, button and content texts, the gravity and an
 * accessibility switch. onCreateView inflates the layout, fills and shows the texts, and wires a
 * positive and a negative listener to the two buttons, swapping their sides by SDK level. Each
 * listener logs, runs its optional callback, removes the dialog through dismissSelf, and then
 * tells the target fragment, or failing that the activity, through
 * CtripHandleDialogFragmentEventBase, passing mDialogTag. Clicks on the root view go to the base
 * class's blank-space handler.
 */
package ctrip.base.component.dialog;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ctrip.android.basebusiness.BaseUIConfig;
import ctrip.android.basebusinessui.R;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

public class CtripHandleInfoDialogFragmentV2 extends CtripBaseDialogFragmentV2 {

    // 对话框的标识(old Tag)
    private String mOldTag;
    private CtripDialogType mOldDialogTag;        //对话框的标识
    private TextView mDlgTitle;//对话框标题
    private TextView mDlgContent;//对话框内容
    private TextView subContentTextView;//对话框次级内容

    private TextView mBtnLeft;//左边按钮
    private TextView mRightBtn;//右边按钮

    /**
     * Created in onCreateView and attached to whichever button the SDK branch picks.
     */
    private View.OnClickListener mExcuitePositiveListener;
    private View.OnClickListener mExcuiteNegativeListener;
    /**
     * Boxed flag copied from the model; when true, each button's content description mirrors its
     * final text.
     */
    private Boolean isAccessibility = false;


    /**
     * 获取当前类实例
     *
     * @return CtripHandleInfoDialogFragmentV2
     */
    public static CtripHandleInfoDialogFragmentV2 getInstance(Bundle bundle) {
        // The bundle must hold a CtripDialogExchangeModelBuilder under TAG, because onCreate here
        // reads it whenever arguments exist.
        CtripHandleInfoDialogFragmentV2 frag = new CtripHandleInfoDialogFragmentV2();
        frag.setArguments(bundle);
        return frag;
    }

    public CtripHandleInfoDialogFragmentV2() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first: it applies the style and the backable, spaceable, title
        // and status-bar flags, and logs the content; mHasTitle is set only there.
        super.onCreate(savedInstanceState);
        if (null != this.getArguments()) {
            Bundle bundle = getArguments();
            // A second model is created from the same builder to read the fields the base class
            // leaves alone.
            CtripDialogExchangeModel model = ((CtripDialogExchangeModel.CtripDialogExchangeModelBuilder) bundle.getSerializable(TAG)).creat();
            if (model != null) {
                mDialogTag = model.getTag();
                mOldTag = model.getOldTag();
                mOldDialogTag = model.getOldCtripDialogType();
                mTitleTxt = model.getDialogTitle();
                mPositiveBtnTxt = model.getPostiveText();
                mNegativeBtnTxt = model.getNegativeText();
                mContentTxt = model.getDialogContext();
                msubContentTxt = model.getDialogSubContext();
                // Replaces the base default of CENTER; a value of -1 later leaves the layout's own
                // gravity untouched.
                gravity = model.getGravity();
                isAccessibility = model.getAccessibility();
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.common_dialog_excute_layout, container, false);
        // Root clicks go to mSpaceClickListener, which closes the dialog only when bIsSpaceable is
        // set.
        v.setOnClickListener(mSpaceClickListener);

        mDlgTitle = (TextView) v.findViewById(R.id.titel_text);
        mDlgContent = (TextView) v.findViewById(R.id.content_text);
        subContentTextView = (TextView) v.findViewById(R.id.subContent_text);
        // Sub-content starts hidden and is made visible below only when its text is non-empty, so
        // an empty sub-content takes no room.
        subContentTextView.setVisibility(View.GONE);
        if (!StringUtil.emptyOrNull(mContentTxt.toString())) {
            mDlgContent.setText(mContentTxt);
            // Example: Gravity.LEFT from the model left-aligns the content, while -1 keeps
            // whatever the layout sets.
            if (gravity != -1) {
                mDlgContent.setGravity(gravity);
            }
            // 如果Content中包含“确认退出”的字段，就把字体颜色改为Base :22sp 颜色#666666
            if(getActivity()!=null &&  BaseUIConfig.getBaseUIBusinessConfig().getConstantCode().get("SOURCEID_INT") == BaseUIConfig.getBaseUIBusinessConfig().getConstantCode().get("SID_JINLI") && mContentTxt.toString().contains("确认退出") ){
                // The style needs the attached activity as its context, which the condition checks
                // first.
                mDlgContent.setTextAppearance(getActivity(),R.style.text_22_666666_sdw);
            }
        }

        if (msubContentTxt != null && StringUtil.isNotEmpty(msubContentTxt.toString())) {
            subContentTextView.setText(msubContentTxt);
            subContentTextView.setVisibility(View.VISIBLE);
        }

        mBtnLeft = (TextView) v.findViewById(R.id.lef_btn);
        mRightBtn = (TextView) v.findViewById(R.id.right_btn);

        // The title shows only when its text is non-empty and the base's mHasTitle flag is set;
        // otherwise the layout's own visibility for it stays.
        if (!StringUtil.emptyOrNull(mTitleTxt.toString()) && mHasTitle) {
            mDlgTitle.setVisibility(View.VISIBLE);
            mDlgTitle.setText(mTitleTxt);
        }
        mExcuitePositiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs c_confirm through BaseUIConfig, whereas the negative path logs through
                // UBTLogUtil.
                BaseUIConfig.getBaseUILogConfig().logTrace("c_confirm", null);
                Fragment targetFragment = null;
                FragmentActivity activity = null;
                // The callback and the lookups share one try: if positiveClickCallBack throws, the
                // stack trace is printed, targetFragment and activity stay null, the dialog still
                // closes, and no interface receiver is told.
                try {
                    if (positiveClickCallBack != null) {
                        positiveClickCallBack.callBack();
                    }
                    targetFragment = getTargetFragment();
                    activity = getActivity();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Receivers were captured before dismissSelf, so notification still reaches them
                // while the fragment is being removed.
                dismissSelf();
                // The target fragment takes precedence; the activity is told only when the target
                // fragment is null or does not implement CtripHandleDialogFragmentEventBase.
                if (targetFragment != null && targetFragment instanceof CtripHandleDialogFragmentEventBase) {
                    ((CtripHandleDialogFragmentEventBase) targetFragment).onPositiveBtnClick(mDialogTag);
                } else if (activity != null && activity instanceof CtripHandleDialogFragmentEventBase) {
                    ((CtripHandleDialogFragmentEventBase) activity).onPositiveBtnClick(mDialogTag);
                }
            }
        };

        mExcuiteNegativeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the same order as the positive listener: callback, capture, dismiss,
                // then notify through onNegtiveBtnClick.
                UBTLogUtil.logAction("c_exit_cancel",null);
                Fragment targetFragment = null;
                FragmentActivity activity = null;
                try {
                    if (negativeClickCallBack != null) {
                        negativeClickCallBack.callBack();
                    }
                    targetFragment = getTargetFragment();
                    activity = getActivity();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                dismissSelf();
                if (targetFragment != null && targetFragment instanceof CtripHandleDialogFragmentEventBase) {
                    ((CtripHandleDialogFragmentEventBase) targetFragment).onNegtiveBtnClick(mDialogTag);
                } else if (activity != null && activity instanceof CtripHandleDialogFragmentEventBase) {
                    ((CtripHandleDialogFragmentEventBase) activity).onNegtiveBtnClick(mDialogTag);
                }
            }
        };

        // SDK 14及以上积极按钮在右边、消极按钮在左边，否则左右互换
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Example: on API 21 with an empty positive text, the right button shows R.string.ok
            // and still runs the positive listener.
            if (!StringUtil.emptyOrNull(mPositiveBtnTxt.toString())) {
                mRightBtn.setText(mPositiveBtnTxt);
            } else {
                mRightBtn.setText(R.string.ok);
            }
            mRightBtn.setOnClickListener(mExcuitePositiveListener);
            // Both buttons get the same selector background in either branch.
            mRightBtn.setBackgroundResource(R.drawable.common_btn_dialog_selector);
            if (!StringUtil.emptyOrNull(mNegativeBtnTxt.toString())) {
                mBtnLeft.setText(mNegativeBtnTxt);
            } else {
                mBtnLeft.setText(R.string.cancel);
            }
            mBtnLeft.setOnClickListener(mExcuiteNegativeListener);
            mBtnLeft.setBackgroundResource(R.drawable.common_btn_dialog_selector);
        } else {
            // Below API 14 the positive action goes on the left and the negative on the right.
            if (!StringUtil.emptyOrNull(mPositiveBtnTxt.toString())) {
                mBtnLeft.setText(mPositiveBtnTxt);
            } else {
                mBtnLeft.setText(R.string.ok);
            }
            mBtnLeft.setOnClickListener(mExcuitePositiveListener);
            mBtnLeft.setBackgroundResource(R.drawable.common_btn_dialog_selector);
            if (!StringUtil.emptyOrNull(mNegativeBtnTxt.toString())) {
                mRightBtn.setText(mNegativeBtnTxt);
            } else {
                mRightBtn.setText(R.string.cancel);
            }
            mRightBtn.setOnClickListener(mExcuiteNegativeListener);
            mRightBtn.setBackgroundResource(R.drawable.common_btn_dialog_selector);
        }
        // Runs after the texts are set, so the descriptions include the ok or cancel defaults as
        // well.
        if (isAccessibility){
            mBtnLeft.setContentDescription(mBtnLeft.getText());
            mRightBtn.setContentDescription(mRightBtn.getText());
        }
        return v;
    }
}
