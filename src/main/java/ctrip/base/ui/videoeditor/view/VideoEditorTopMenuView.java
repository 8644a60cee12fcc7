/*
 * A top bar that inflates a layout with a back button and a complete button and reports their
 * clicks to one listener. All three constructors run initView, so XML and code creation wire the
 * buttons the same way. Each click is filtered by VideoEditCheckDoubleClick, and nothing is
 * reported while the listener is null.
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

public class VideoEditorTopMenuView extends FrameLayout implements View.OnClickListener {

    private OnTopMenuBtnClickListener mOnTopMenuBtnClickListener;

    private View mBackBtn;
    private View mCompleteBtn;


    public VideoEditorTopMenuView(@NonNull Context context) {
        super(context);
        initView();
    }

    public VideoEditorTopMenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoEditorTopMenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The layout must hold both ids, since the found views are used without a null check.
        LayoutInflater.from(getContext()).inflate(R.layout.common_videoeditor_top_menu_view, this, true);
        mBackBtn = findViewById(R.id.videoeditor_back_btn);
        mCompleteBtn = findViewById(R.id.videoeditor_complete_btn);
        mBackBtn.setOnClickListener(this);
        mCompleteBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mBackBtn) {
            // When isFastDoubleClick returns true the tap is ignored, so the back callback is
            // skipped.
            if (VideoEditCheckDoubleClick.isFastDoubleClick()) {
                return;
            }

            if (mOnTopMenuBtnClickListener != null) {
                mOnTopMenuBtnClickListener.onTopBackBtnClick();
            }
        } else if (v == mCompleteBtn) {
            if (VideoEditCheckDoubleClick.isFastDoubleClick()) {
                return;
            }

            if (mOnTopMenuBtnClickListener != null) {
                mOnTopMenuBtnClickListener.onTopCompleteBtnClick();
            }
        }
    }

    /**
     * Only one listener is kept; a new call overwrites the old one, and null silences both
     * buttons.
     */
    public void setTopMenuClickListener(OnTopMenuBtnClickListener onTopMenuBtnClickListener) {
        mOnTopMenuBtnClickListener = onTopMenuBtnClickListener;
    }

    public interface OnTopMenuBtnClickListener {

        void onTopBackBtnClick();

        void onTopCompleteBtnClick();
    }
}
