/*
 * Bottom bar with a close button and a confirm button. It inflates its layout into itself and
 * routes both clicks through one onClick, which passes them to an optional
 * OnBottomMenuClickListener.
 */
package ctrip.base.ui.videoeditorv2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ctrip.android.commoncomponent.R;

public class CTMultipleVideoEditorBottomConfirmView extends FrameLayout implements View.OnClickListener {

    private View mCloseBtn;
    private View mConfirmBtn;

    private OnBottomMenuClickListener mListener;

    public CTMultipleVideoEditorBottomConfirmView(@NonNull Context context) {
        super(context);
        initView();
    }

    public CTMultipleVideoEditorBottomConfirmView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CTMultipleVideoEditorBottomConfirmView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Every constructor calls this, so the button fields are set before any click can arrive.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.common_multiple_video_editor_bottom_confirm_view, this, true);
        mCloseBtn = findViewById(R.id.video_content_editor_bottom_close_btn);
        mConfirmBtn = findViewById(R.id.video_content_editor_bottom_confirm_btn);
        mCloseBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == mCloseBtn) {
            if (mListener != null) {
                mListener.onBottomCloseBtnClick();
            }
        } else if (view == mConfirmBtn) {
            if (mListener != null) {
                mListener.onBottomConfirmBtnClick();
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null turns off both callbacks.
     */
    public void setBottomMenuClickListener(OnBottomMenuClickListener listener) {
        mListener = listener;
    }

    public interface OnBottomMenuClickListener {
        void onBottomCloseBtnClick();

        void onBottomConfirmBtnClick();
    }
}
