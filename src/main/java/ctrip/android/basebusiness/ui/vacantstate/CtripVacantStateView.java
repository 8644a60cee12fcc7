/*
 * Shows an empty-state placeholder in one of two layouts: a vertical one (image, text and retry
 * button under a spacer sized from the screen height) or a horizontal one. The layout, icon and
 * trace label follow the current state type. The constructor reads XML attributes, inflates the
 * child views, applies the type and then the text, button text and background, and setters later
 * re-render the same views. An optional trailing part of the text can be made tappable, and retry
 * taps and becoming visible are both reported through trace events tagged with the current type.
 */
package ctrip.android.basebusiness.ui.vacantstate;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ctrip.android.basebusiness.ui.button.CtripButton;
import ctrip.android.basebusinessui.R;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 缺省页  VacantStateViewType: 缺省类型 ： horziontal 水平 、 无结果、 无网络、 错误、
 */
public class CtripVacantStateView extends LinearLayout {

    /**
     * Log tag used only for the debug line written when the view becomes visible.
     */
    private static final String tag = "CtripVacantStateView";

    private ImageView vertical_imgView;
    private TextView vertical_textView;

    /**
     * Defaults to NO_RESULT, so a view built in code without attributes starts in the vertical
     * no-result layout.
     */
    private VacantStateViewType currentVacantStateViewType = VacantStateViewType.NO_RESULT; //当前状态

    private String showText = ""; // 文本信息

    private String buttonText = ""; // 按钮文本信息

    private CtripButton vertical_retryButton;

    private FrameLayout vacantRootFrame;
    //垂直型
    private View vertical_rootView;
    private View rootView;
    private View horizontal_rootView;

    private ImageView horizontal_imgView;
    private TextView horizontal_textView;
    private CtripButton horizontal_retryButton;

    /**
     * Read from the rootbackground attribute and passed through formatColor, so only white
     * survives as given.
     */
    private int background = Color.WHITE;   //整体的背景色

    /**
     * Substring of showText that is drawn as a link; empty means no link.
     */
    private String clickText = ""; //点击出现颜色变化的文字信息

    /**
     * Read at tap time by the span built in formatClickText, so replacing it through setClickText
     * takes effect without rebuilding the text.
     */
    private OnVacantStateViewClickListener textClickListener; //补充文本点击事件监听
    private OnVacantStateViewClickListener retryBtClickListener; //按钮事件监听

    /**
     * Spacer above the vertical content; its height is fixed in setupChildView and its visibility
     * changed by relocateViewStatus.
     */
    private View holderView;

    /**
     * Set by setupCtripVacantStateView and sent with the trace event each time this view becomes
     * visible.
     */
    private String logType = "";

    /**
     * Shared by both retry buttons; the trace type is worked out from which button was tapped and
     * the current state type.
     */
    private View.OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            String type = "";
            // The vertical button reports a type only for the three vertical states; any other
            // state leaves the type as an empty string.
            if (R.id.vacant_vertical_retry_button == v.getId()) {
                if (currentVacantStateViewType == VacantStateViewType.NO_NETWORK) {
                    type = "nonetwork";
                } else if (currentVacantStateViewType == VacantStateViewType.ERROR) {
                    type = "error";
                } else if (currentVacantStateViewType == VacantStateViewType.NO_RESULT) {
                    type = "noresult";
                }
            } else if (R.id.vacant_horizontal_retry_button == v.getId()) {
                // Every horizontal state other than NO_RESULT_HORIZONTAL is reported as
                // "error_horizontal".
                type = currentVacantStateViewType == VacantStateViewType.NO_RESULT_HORIZONTAL ? "noresult_horizontal"
                        : "error_horizontal";
            }

            // The caller's retry listener runs before the trace event is written, and the event is
            // written even when no listener is set.
            if (retryBtClickListener != null) {
                retryBtClickListener.onClick();
            }
            Map<String, String> buriedMap = new HashMap<>();
            buriedMap.put("type", type);
            UBTLogUtil.logTrace("c_platform_empty_state_retry", buriedMap);
        }
    };

    public CtripVacantStateView(Context context) {
        this(context, null);
    }

    /**
     * Order matters: attributes must be read before the type is applied, and the type must be
     * applied before setRetryButtonText, which picks the vertical or horizontal button from the
     * current type.
     */
    public CtripVacantStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without attributes (the one-argument constructor) the defaults stay: empty texts, white
        // background, NO_RESULT.
        initFromAttributes(context, attrs);
        setupChildView();
        // Also sets logType, so the first visibility trace carries the configured type.
        setupCtripVacantStateView(currentVacantStateViewType);
        // showText may be null here when the attribute is missing; setText turns null into an
        // empty string.
        setText(showText);
        setRetryButtonText(buttonText);
        setVacantStateViewBackground(background);
    }

    private void initFromAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CtripVacantStateView);
            showText = a.getString(R.styleable.CtripVacantStateView_showtext);
            buttonText = a.getString(R.styleable.CtripVacantStateView_buttontext);
            // A missing vacantViewType attribute falls back to 0 and is then mapped by
            // VacantStateViewType.fromOrdinal.
            int viewType = a.getInt(R.styleable.CtripVacantStateView_vacantViewType, 0);
            background = a.getColor(R.styleable.CtripVacantStateView_rootbackground, Color.WHITE);
            currentVacantStateViewType = VacantStateViewType.fromOrdinal(viewType);
            // The TypedArray is recycled only after every attribute has been read.
            a.recycle();
        }
    }

    /**
     * 设置子控件
     */
    private void setupChildView() {
        // Inflated with attachToRoot true, so the layout becomes this view's child and the
        // returned view is this view itself.
        View layoutView = LayoutInflater.from(getContext()).inflate(R.layout.common_ctrip_vacant_state_view,
                this, true);
        rootView = layoutView.findViewById(R.id.vacant_root_layout);
        vacantRootFrame = (FrameLayout) layoutView.findViewById(R.id.vacant_frame_root_view);
        vertical_rootView = layoutView.findViewById(R.id.vacant_vertical_root_view);
        horizontal_rootView = layoutView.findViewById(R.id.vacant_horizontal_root_view);

        vertical_imgView = (ImageView) layoutView.findViewById(R.id.vacant_vertical_imageView);
        vertical_textView = (TextView) layoutView.findViewById(R.id.vacant_vertical_textView);
        vertical_retryButton = (CtripButton) layoutView.findViewById(R.id.vacant_vertical_retry_button);
        vertical_retryButton.setOnClickListener(clickListener);

        horizontal_imgView = (ImageView) layoutView.findViewById(R.id.vacant_horizontal_imageView);
        horizontal_textView = (TextView) layoutView.findViewById(R.id.vacant_horizontal_textView);
        horizontal_retryButton = (CtripButton) layoutView.findViewById(R.id.vacant_horizontal_retry_button);
        horizontal_retryButton.setOnClickListener(clickListener);

        holderView = layoutView.findViewById(R.id.vacant_vertical_holderview);
        LinearLayout.LayoutParams vheader = (LayoutParams) holderView.getLayoutParams();
        // The spacer takes a quarter of the screen height; for example a 2000 px screen gives a
        // 500 px spacer. The cast requires its parent in the layout to be a LinearLayout.
        vheader.height = (int) (DeviceUtil.getScreenHeight() * 0.25);
        holderView.setLayoutParams(vheader);
    }

    public String getClickText() {
        return this.clickText;
    }

    public String getShowText() {
        return this.showText;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only a change of this view's own visibility to VISIBLE logs; visibility changes of
        // ancestors are ignored.
        if (this == changedView && visibility == VISIBLE) {
            Map<String, String> buriedMap = new HashMap<>();
            buriedMap.put("type", logType);
            UBTLogUtil.logTrace("o_platform_empty_state_call", buriedMap);
            LogUtil.d(tag, "is visible");
        }
    }

    /**
     * Applies the given value to the spacer only when it is VISIBLE, GONE or INVISIBLE, and in
     * every case centres the vertical content inside its FrameLayout parent. Any exception, such
     * as a cast failure on the layout params, is printed and swallowed.
     */
    public void relocateViewStatus(int visibilityStatus) {
        try {
            if (holderView != null) {
                if (visibilityStatus == VISIBLE) {
                    holderView.setVisibility(View.VISIBLE);
                } else if (visibilityStatus == View.GONE) {
                    holderView.setVisibility(View.GONE);
                } else if (visibilityStatus == View.INVISIBLE) {
                    holderView.setVisibility(View.INVISIBLE);
                }
            }

            if (vertical_rootView != null) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) vertical_rootView.getLayoutParams();
                layoutParams.gravity = Gravity.CENTER;
                vertical_rootView.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setClickText(String cl) {
        // Sets the link text with no tap listener.
        setClickText(cl, null);
    }

    /**
     * 设置 重试监听
     *
     * @param listener
     */
    public void setRetryButtonClickListener(OnVacantStateViewClickListener listener) {
        // A null listener is ignored, so once set the retry listener cannot be cleared through
        // this method.
        if (listener != null) {
            this.retryBtClickListener = listener;
        }
    }

    public void setRetryButtonText(String buttonText) {
        // Null and empty both become "", which is then treated as "no button".
        if (TextUtils.isEmpty(buttonText)) {
            buttonText = "";
        }
        this.buttonText = buttonText;
        // An empty text hides both buttons, whatever the layout.
        if (TextUtils.isEmpty(this.buttonText)) {
            horizontal_retryButton.setVisibility(View.GONE);
            vertical_retryButton.setVisibility(View.GONE);
        } else {
            // Only the button of the active layout is shown and filled; the other keeps its old
            // visibility. The choice is made from the type at call time, so changing the type
            // afterwards does not move the button.
            if (currentVacantStateViewType == VacantStateViewType.NO_RESULT_HORIZONTAL ||
                    currentVacantStateViewType == VacantStateViewType.ERROR_HORIZONTAL) {
                horizontal_retryButton.setVisibility(View.VISIBLE);
                horizontal_retryButton.setText(this.buttonText);
            } else {
                vertical_retryButton.setVisibility(View.VISIBLE);
                vertical_retryButton.setText(this.buttonText);
            }
        }
    }


    /**
     * 设置 文案信息
     *
     * @param text
     */
    public void setText(CharSequence text) {

        // Stores the plain text first, because formatClickText reads showText and clickText from
        // the fields.
        showText = text == null ? "" : text.toString();
        SpannableStringBuilder tmpSpan = formatClickText();


        // No matching link text means plain text without spans.
        if (tmpSpan == null) {
            tmpSpan = new SpannableStringBuilder(showText);
        }
        // The same SpannableStringBuilder instance is given to both layouts' text views.
        this.horizontal_textView.setText(tmpSpan);
        // LinkMovementMethod is what lets a ClickableSpan receive taps; without it the link would
        // only be coloured.
        this.horizontal_textView.setMovementMethod(LinkMovementMethod.getInstance());

        this.vertical_textView.setText(tmpSpan);
        this.vertical_textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 设置 viewType
     *
     * @param type
     */
    public void setupCtripVacantStateView(VacantStateViewType type) {
        // Each case switches the visible layout, sets the icon of that layout and sets the label
        // used by the visibility trace. The button text is not re-routed here.
        currentVacantStateViewType = type;
        switch (currentVacantStateViewType) {
            case NO_RESULT:
                showRootViewByType(true);
                vertical_imgView.setImageResource(R.drawable.common_vacant_state_noresult);
                logType = "noresult";
                break;
            case NO_NETWORK:
                showRootViewByType(true);
                vertical_imgView.setImageResource(R.drawable.common_vacant_state_nonetwork);
                logType = "nonetwork";
                break;
            case ERROR:
                showRootViewByType(true);
                vertical_imgView.setImageResource(R.drawable.common_vacant_state_error);
                logType = "error";
                break;
            case NO_RESULT_HORIZONTAL:
                showRootViewByType(false);
                horizontal_imgView.setImageResource(R.drawable.common_vacant_state_noresult);
                // Horizontal states centre the text in its LinearLayout parent; the vertical
                // states leave its params untouched.
                LinearLayout.LayoutParams param = (LayoutParams) horizontal_textView.getLayoutParams();
                param.gravity = Gravity.CENTER;
                horizontal_textView.setLayoutParams(param);
                logType = "noresult_horizontal";
                break;
            case ERROR_HORIZONTAL:
                showRootViewByType(false);
                horizontal_imgView.setImageResource(R.drawable.common_vacant_state_error);
                LinearLayout.LayoutParams paramSThre = (LayoutParams) horizontal_textView.getLayoutParams();
                paramSThre.gravity = Gravity.CENTER;
                horizontal_textView.setLayoutParams(paramSThre);
                logType = "error_horizontal";
                break;
            default:
                break;
        }
    }

    /**
     * 背景颜色
     *
     * @param backgroundColor
     */
    public void setVacantStateViewBackground(int backgroundColor) {
        // Does nothing if the layout has not been inflated yet.
        if (rootView != null) {
            rootView.setBackgroundColor(formatColor(backgroundColor));
        }
    }

    private int formatColor(int color) {
        // Color.WHITE is -1 as an int, so white stays white and every other colour is replaced by
        // the fixed colour #F8F8F8.
        if (color == -1) {
            return Color.WHITE;
        } else {
            return Color.parseColor("#F8F8F8");
        }
    }

    public void setClickText(String cl, OnVacantStateViewClickListener listener) {
        // Null is stored as "", which disables the link.
        this.clickText = cl == null ? "" : cl;
        this.textClickListener = listener;

        // Re-renders only when the new link text occurs in showText; otherwise the displayed text
        // is left as it was.
        if (!TextUtils.isEmpty(showText)
                && !TextUtils.isEmpty(clickText)
                && showText.indexOf(clickText) != -1) {
            setText(showText);
        }

    }

    private SpannableStringBuilder formatClickText() {
        // Returns null when either text is empty or the link text does not occur, and setText then
        // shows plain text.
        if (TextUtils.isEmpty(showText) || TextUtils.isEmpty(clickText)
                || showText.indexOf(clickText) == -1) {
            return null;
        }
        SpannableStringBuilder tmp = new SpannableStringBuilder(showText);
        // The span runs from the first occurrence of clickText to the end of showText, not just
        // over clickText: for "No data, tap to retry" with clickText "tap" it covers "tap to
        // retry".
        tmp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The listener is optional; a tap with none set only triggers the span's colour
                // handling.
                if (textClickListener != null) {
                    textClickListener.onClick();
                }

            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Overrides the link colour with #0086F6 and removes the default underline.
                ds.setColor(Color.parseColor("#0086F6"));
                ds.setUnderlineText(false);
            }

        }, showText.indexOf(clickText), showText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return tmp;
    }

    /**
     * Callback with no arguments used both for the retry buttons and for the tappable text.
     */
    public interface OnVacantStateViewClickListener {
        public void onClick();
    }

    public void showRootViewByType(boolean isVerical) {
        // Vertical mode shows the frame and the vertical content and hides the horizontal content.
        if (isVerical) {
            vacantRootFrame.setVisibility(VISIBLE);
            vertical_rootView.setVisibility(VISIBLE);
            horizontal_rootView.setVisibility(GONE);
        } else {
            // Horizontal mode hides the frame as well as the vertical content, so only the
            // horizontal content stays visible.
            vacantRootFrame.setVisibility(GONE);
            vertical_rootView.setVisibility(GONE);
            horizontal_rootView.setVisibility(VISIBLE);
        }
    }
}
