/*
 * Shows a two-button confirmation dialog whose texts come from a DialogModel builder passed in the
 * arguments bundle. getInstance attaches the bundle. onCreate unpacks the builder stored under the
 * key "BaseDialogFragment" and copies the tags, title, button texts, content and gravity into
 * fields. onCreateView then inflates the layout, fills in the title and content, and wires both
 * buttons. Each button runs the matching base-class callback, then the compatibility listener, and
 * dismisses the dialog even when one of them throws.
 */
package com.ctrip.implus.kit.view.widget.dialog;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.FindViewUtils;

import java.io.Serializable;

/**
 * 信息处理提示框
 */
public class HandleInfoDialogFragment extends BaseDialogFragment {


    private TextView mDlgTitle;

    /**
     * 信息
     **/
    private TextView mDlgContent;
    /*左右按钮*/
    private TextView mRightBtn;
    private TextView mBtnLeft;
    /*执行按钮接口*/
    private View.OnClickListener mExcuitePositiveListener;
    private View.OnClickListener mExcuiteNegativeListener;
    private DialogType mOldDialogTag;
    private String mOldTag;

    /**
     * The bundle must hold a DialogModel.DialogModelBuilder under the key "BaseDialogFragment",
     * because onCreate casts it without checking its type.
     */
    public static HandleInfoDialogFragment getInstance(Bundle bundle) {
        HandleInfoDialogFragment mFragment = new HandleInfoDialogFragment();
        mFragment.setArguments(bundle);
        return mFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the fields keep whatever values the base class gave them.
        if (getArguments() != null) {
            Serializable s = getArguments().getSerializable("BaseDialogFragment");
            // The builder's creat() produces the model; a null model leaves every field unchanged.
            DialogModel model = ((DialogModel.DialogModelBuilder) s).creat();
            if (model != null) {
                mDialogTag = model.getTag();
                mOldTag = model.getOldTag();
                mOldDialogTag = model.getOldDialogType();
                mTitleTxt = model.getDialogTitle();
                mPositiveBtnTxt = model.getPostiveText();
                mNegativeBtnTxt = model.getNegativeText();
                mContentTxt = model.getDialogContext();
                gravity = model.getGravity();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.implus_dialog_excute_layout, container, false);
        // Clicks on the root view outside the buttons go to mSpaceClickListener from the base
        // class.
        mView.setOnClickListener(mSpaceClickListener);
        mDlgTitle = FindViewUtils.findView(mView, R.id.titel_text);
        mDlgContent = FindViewUtils.findView(mView, R.id.content_text);
        /*设置内容*/
        if (!TextUtils.isEmpty(mContentTxt.toString())) {
            mDlgContent.setText(mContentTxt);
            // A gravity of -1 leaves the layout's own gravity on the content text.
            if (gravity != -1)
                mDlgContent.setGravity(gravity);
        }
        /*获取按钮 ，低于ICS的版本是反向的*/
        mBtnLeft = FindViewUtils.findView(mView, R.id.lef_btn);
        mRightBtn = FindViewUtils.findView(mView, R.id.right_btn);

        /*设置Title*/
        if (!TextUtils.isEmpty(mTitleTxt.toString()) && mHasTitle) {
            mDlgTitle.setVisibility(View.VISIBLE);
            mDlgTitle.setText(mTitleTxt);
        }
        /*确定按钮事件*/
        mExcuitePositiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Errors from the callback or listener are only printed, so dismissSelf below
                // still runs and the dialog closes.
                try {
                    if (positiveClickCallBack != null) positiveClickCallBack.callBack();
                    if (compatibilityPositiveListener != null)
                        compatibilityPositiveListener.onClick(v);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissSelf();
            }
        };
        /*取消按钮事件*/
        mExcuiteNegativeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (negativeClickCallBack != null) negativeClickCallBack.callBack();
                    if (compatibilityNegativeListener != null)
                        compatibilityNegativeListener.onClick(v);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissSelf();
            }
        };
        /*设置左右按钮*/
        if (Build.VERSION.SDK_INT >= 14) {
            if (!TextUtils.isEmpty(mPositiveBtnTxt.toString()))
                mRightBtn.setText(mPositiveBtnTxt);
            else
                mRightBtn.setText(R.string.key_implus_ok);
            mRightBtn.setOnClickListener(mExcuitePositiveListener);
            mRightBtn.setBackgroundResource(R.drawable.implus_selector_positive);


            if (!TextUtils.isEmpty(mNegativeBtnTxt.toString()))
                mBtnLeft.setText(mNegativeBtnTxt);
            else
                mBtnLeft.setText(R.string.key_implus_cancel);
            mBtnLeft.setOnClickListener(mExcuiteNegativeListener);
            mBtnLeft.setBackgroundResource(R.drawable.implus_selector_negative);
        } else {
            // Mirrored placement: the left button gets the positive text, listener and background,
            // and the right button gets the negative ones.
            if (!TextUtils.isEmpty(mPositiveBtnTxt.toString()))
                mBtnLeft.setText(mPositiveBtnTxt);
            else
                mBtnLeft.setText(R.string.key_implus_ok);
            mBtnLeft.setOnClickListener(mExcuitePositiveListener);
            mBtnLeft.setBackgroundResource(R.drawable.implus_selector_positive);


            if (!TextUtils.isEmpty(mNegativeBtnTxt.toString()))
                mRightBtn.setText(mNegativeBtnTxt);
            else {
                mRightBtn.setText(R.string.key_implus_cancel);
            }
            mRightBtn.setOnClickListener(mExcuiteNegativeListener);
            mRightBtn.setBackgroundResource(R.drawable.implus_selector_negative);
        }
        return mView;
    }
}
