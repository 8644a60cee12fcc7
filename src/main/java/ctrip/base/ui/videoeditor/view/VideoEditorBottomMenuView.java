/*
 * A bottom bar that inflates a layout with a cancel button and a confirm button and forwards their
 * clicks to one registered listener. Every constructor calls initView, so the buttons are wired
 * whether the view is built in code or from XML. Each click first passes the
 * VideoEditCheckDoubleClick check, and does nothing when no listener is set.
 */
package ctrip.base.ui.videoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ctrip.android.commoncomponent.R;
import ctrip.base.ui.videoeditor.utils.VideoEditCheckDoubleClick;

public class VideoEditorBottomMenuView extends FrameLayout implements View.OnClickListener {

    private OnBottomMenuBtnClickListener mOnBottomMenuBtnClickListener;

    private View mCancleBtn;
    private View mConfirmBtn;


    public VideoEditorBottomMenuView(@NonNull Context context) {
        super(context);
        initView();
    }

    public VideoEditorBottomMenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoEditorBottomMenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Attaching to this FrameLayout lets findViewById below find the buttons; if the layout
        // lacked either id, setOnClickListener would throw NullPointerException.
        LayoutInflater.from(getContext()).inflate(R.layout.common_videoeditor_bottom_menu_view, this, true);
        mCancleBtn = findViewById(R.id.videoeditor_boottom_cancle_btn);
        mConfirmBtn = findViewById(R.id.videoeditor_bottom_confirm_btn);
        mCancleBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mCancleBtn) {
            // A click is dropped whenever isFastDoubleClick returns true, before the listener is
            // even checked.
            if (VideoEditCheckDoubleClick.isFastDoubleClick()) {
                return;
            }

            if (mOnBottomMenuBtnClickListener != null) {
                mOnBottomMenuBtnClickListener.onBottomCancleBtnClick();
            }
        } else if (v == mConfirmBtn) {
            if (VideoEditCheckDoubleClick.isFastDoubleClick()) {
                return;
            }

            if (mOnBottomMenuBtnClickListener != null) {
                mOnBottomMenuBtnClickListener.onBottomConfirmBtnClick();
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null makes both buttons do nothing.
     */
    public void setBottomMenuClickListener(OnBottomMenuBtnClickListener onBottomMenuBtnClickListener) {
        mOnBottomMenuBtnClickListener = onBottomMenuBtnClickListener;
    }

    /**
     * Callbacks run on the thread that delivers the click, and only after the double-click check
     * has passed.
     */
    public interface OnBottomMenuBtnClickListener {

        void onBottomCancleBtnClick();

        void onBottomConfirmBtnClick();
    }
}
