/*
 * Top bar of the multi-video editor, with a back button, a next button and an adjustable spacer
 * view above them. Both clicks go through onClick, which drops fast repeat taps before calling the
 * optional VideoContentEditorTopMenuListener. Setters change the next label, the spacer height,
 * the next button background and the bar's visibility.
 */
package ctrip.base.ui.videoeditorv2.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ctrip.android.commoncomponent.R;
import ctrip.base.ui.videoeditorv2.util.ThemeColorManager;
import ctrip.common.util.CheckDoubleClick;

public class CTMultipleVideoEditorTopMenuView extends FrameLayout implements View.OnClickListener {

    private TextView nextBtn;
    private View backBtn;
    private View offsetView;
    private VideoContentEditorTopMenuListener listener;

    public CTMultipleVideoEditorTopMenuView(@NonNull Context context) {
        super(context);
        initView();
    }

    public CTMultipleVideoEditorTopMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.common_multiple_video_editor_top_menu, this, true);
        nextBtn = (TextView) mView.findViewById(R.id.video_content_editor_next_btn);
        backBtn = mView.findViewById(R.id.video_content_editor_back_btn);
        offsetView = mView.findViewById(R.id.video_content_editor_top_menu_offset);
        backBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each button checks the shared double-click guard first, so a rapid second tap never
        // reaches the listener.
        if (view == backBtn) {
            if (CheckDoubleClick.isFastDoubleClick()) {
                return;
            }
            if (listener != null) {
                listener.onBackBtnClick();
            }
        } else if (view == nextBtn) {
            if (CheckDoubleClick.isFastDoubleClick()) {
                return;
            }
            if (listener != null) {
                listener.onNextBtnClick();
            }
        }
    }

    /**
     * A null or empty text falls back to the built-in default label.
     */
    public void setNextTv(String text) {
        if (TextUtils.isEmpty(text)) {
            text = "下一步";
        }
        nextBtn.setText(text);
    }

    /**
     * Resizes the spacer through its existing layout params, so the layout must already have given
     * it params.
     */
    public void setOffsetHeight(int height) {
        ViewGroup.LayoutParams layoutParams = offsetView.getLayoutParams();
        layoutParams.height = height;
        offsetView.setLayoutParams(layoutParams);
    }

    /**
     * Only the next button's background follows the theme; the argument must not be null.
     */
    public void setThemeColorManager(ThemeColorManager themeColorManager) {
        nextBtn.setBackground(themeColorManager.getButtonBgDrawable());
    }

    public void setTopMenuViewVisibility(boolean isVisibility) {
        // Uses INVISIBLE rather than GONE, so the bar keeps its space in the layout when hidden.
        setVisibility(isVisibility ? View.VISIBLE : View.INVISIBLE);
    }

    public void setVideoContentEditorTopMenuListener(VideoContentEditorTopMenuListener listener) {
        this.listener = listener;
    }

    public interface VideoContentEditorTopMenuListener {
        void onBackBtnClick();

        void onNextBtnClick();
    }
}
