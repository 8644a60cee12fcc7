/*
 * Hosts the description text plus a pack-up button, and setParam chooses between two display
 * modes. In expandable mode the inner GalleryContentExpandableTextView clips to two lines. Its
 * expand callback shows the pack-up button and forwards onClickExpand, and the button collapses
 * the text again. In the other mode the text is limited to six scrollable lines, and the scroll
 * position drives onShadowShowingChange so the host can show or hide a bottom shadow. expandText
 * passes the full height minus the button height to the text view.
 */
package ctrip.base.ui.gallery.view.expandtext;

import android.app.Activity;
import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ctrip.android.commoncomponent.R;
import ctrip.base.ui.gallery.util.CustomScrollingMovementMethod;
import ctrip.base.ui.videoplayer.player.CTVideoPlayerModel;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerUtil;
import ctrip.foundation.util.LogUtil;

public class GalleryExpandableView extends FrameLayout implements View.OnClickListener, GalleryContentExpandableTextView.OnTextExpandListener {

    /**
     * onShadowShowingChange(true) means more text lies below the visible area.
     */
    public interface OnExpandViewListener {

        void onShadowShowingChange(boolean isShow);

        void onClickExpand();
    }

    private GalleryContentExpandableTextView expandableTextView;
    private TextView packUpTv;
    private OnExpandViewListener onExpandViewListener;

    public GalleryExpandableView(@NonNull Context context) {
        super(context);
        init();
    }

    public GalleryExpandableView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GalleryExpandableView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Clickable so that touches on the container are consumed by it. Inflation needs an Activity,
     * and the pack-up button starts hidden until the text expands.
     */
    private void init() {
        setClickable(true);
        Activity context = CTVideoPlayerUtil.scanForActivity(this.getContext());
        if (context == null) return;

        View contentVideoLayout = LayoutInflater.from(context).inflate(R.layout.common_content_expandable_view_layout, this, true);
        packUpTv = contentVideoLayout.findViewById(R.id.content_pack_up_tv);
        expandableTextView = contentVideoLayout.findViewById(R.id.content_tv);
        packUpTv.setOnClickListener(this);
        packUpTv.setVisibility(GONE);
        expandableTextView.setOnTextExpandListener(this);
    }

    /**
     * Clicks are forwarded to the inner text view, so listeners fire for taps on the text rather
     * than on the container.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        expandableTextView.setOnClickListener(l);
    }

    /**
     * @Description: 标准未展开收起状态
     * @param: [text：文本内容, maxLines：最多展示行数]
     * @return: void
     */
    private void nomalStyle(String text, int maxLines) {

        // Clears limits left by earlier text before applying the given line cap.
        expandableTextView.resetText();
        expandableTextView.setText(text);
        expandableTextView.setMaxLines(maxLines);
        // The line count is only valid after layout, so the check is posted; text that overflows
        // starts with the shadow shown.
        post(new Runnable() {
            @Override
            public void run() {
                if (expandableTextView.getLineCount() > maxLines) {
                    //  可滚动 底部有阴影
                    shadowShowingChange(true);
                }
            }
        });
        CustomScrollingMovementMethod movementMethod = new CustomScrollingMovementMethod();
        movementMethod.setOnTouchListener(new CustomScrollingMovementMethod.TouchListener() {
            @Override
            public void onTouch(TextView widget, MotionEvent event) {
                int lineCount = widget.getLineCount();
                if (lineCount <= maxLines) {
                    return;
                }
                // The full text height is measured on the first touch and cached until setParam
                // resets it.
                if (expandableTextViewHeight <= 0) {
                    expandableTextViewHeight = getTextViewHeight(expandableTextView);
                }
                // Equality means the scroll has reached the end; for example, text 300 px tall in
                // a 180 px view with scrollY 120. Then the shadow is hidden; otherwise it is
                // shown.
                if (expandableTextViewHeight == widget.getMeasuredHeight() + widget.getScrollY()) {
                    shadowShowingChange(false);
                } else {
                    shadowShowingChange(true);
                }
            }
        });

        expandableTextView.setMovementMethod(movementMethod);
        // Keeps the parent from intercepting while a finger is on the text, so vertical scrolling
        // stays inside it; returning false leaves the event to the movement method.
        expandableTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
    }

    private void shadowShowingChange(boolean isShow) {
        if (onExpandViewListener != null) {
            onExpandViewListener.onShadowShowingChange(isShow);
        }
    }

    /**
     * Cached full text height for the six-line mode; 0 means it has not been measured yet.
     */
    private int expandableTextViewHeight;

    /**
     * Empty text hides the whole view. Expandable mode needs a positive maxWidth because it
     * measures the text at that width; otherwise the six-line mode is used, and the shadow is
     * cleared first.
     */
    public void setParam(CTVideoPlayerModel.DescribeStyleEnum videoStyle, String text, int maxWidth) {
        if (TextUtils.isEmpty(text)) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }
        LogUtil.d("text" + text + " contentWidth = " + maxWidth);
        expandableTextViewHeight = 0;
        if (videoStyle == CTVideoPlayerModel.DescribeStyleEnum.EXPANDABLE && maxWidth > 0) {
            expandableTextView.setParam(text, 2, maxWidth);
        } else {
            shadowShowingChange(false);
            nomalStyle(text, 6);
        }
    }

    public void setOnExpandViewListener(OnExpandViewListener onExpandViewListener) {
        this.onExpandViewListener = onExpandViewListener;
    }

    @Override
    public void onClick(View v) {
        // The pack-up button collapses the text, which calls back expandChanged(false) and hides
        // the button again.
        if (v == packUpTv) {
            expandableTextView.showCloseExpandText();
        }
    }

    @Override
    public void expandChanged(boolean isExpand) {
        // Expansion shows the pack-up button and tells the host through onClickExpand; collapse
        // only hides the button.
        if (isExpand) {
            packUpTv.setVisibility(VISIBLE);
            if (onExpandViewListener != null) {
                onExpandViewListener.onClickExpand();
            }
        } else {
            packUpTv.setVisibility(GONE);
        }
    }

    /**
     * @Description: 将一个可扩展富文本的描述文字完全展示
     * @param: [height 自身所有约束总体高度]
     * @return: void
     */
    public void expandText(int height) {
        // Example: a height of 600 with a 40 px pack-up height leaves 560 px for the text.
        int packHeight = getResources().getDimensionPixelOffset(R.dimen.common_describe_pack_up_height);
        int textHeight = height - packHeight;
        expandableTextView.expandText(textHeight);
    }


    /**
     * Total laid-out text height: the top of the line after the last line plus top and bottom
     * compound padding; 0 when there is no layout yet or reading it throws.
     */
    private int getTextViewHeight(TextView textView) {
        int height = 0;
        try {
            Layout layout = textView.getLayout();
            if (layout != null) {
                int desired = layout.getLineTop(textView.getLineCount());
                int padding = textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();
                height = desired + padding;
            }
        } catch (Exception e) {
            return 0;
        }
        return height;
    }

}
