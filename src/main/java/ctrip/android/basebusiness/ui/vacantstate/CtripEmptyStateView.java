/*
 * Shows a placeholder for empty-result, error or no-network screens, built from one inflated
 * layout that holds a vertical and a horizontal variant of an image, main title, sub title and
 * retry button. Values come from XML attributes at construction or from public setters. Most
 * setters store the value in a field and write it to both variants, while the state type decides
 * which variant is visible and where the retry button appears. Methods ending in ForRN only store
 * fields, and the refresh methods then push those fields to the views. Becoming visible, button
 * taps and link taps are logged through UBTLogUtil with the business type and current state type.
 */
package ctrip.android.basebusiness.ui.vacantstate;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ctrip.android.basebusiness.ui.button.CtripButton;
import ctrip.android.basebusinessui.R;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

public class CtripEmptyStateView extends LinearLayout {

    private static final String tag = "CtripEmptyStateView";

    /**
     * Fixed main titles for the error and no-network types; setMainText refuses to replace them
     * for those types.
     */
    private static final String ERROR_MAIN_TITLE = "加载未成功";
    private static final String NONETWORK_MAIN_TITLE = "网络不给力";

    private View rootView;
    private View vertical_rootView;
    private View horizontal_rootView;

    private ImageView vertical_imgView;
    private TextView vertical_main_textView;
    private TextView vertical_sub_textView;
    private CtripButton vertical_retryButton;
    private View vertical_holderView;

    private ImageView horizontal_imgView;
    private TextView horizontal_main_textView;
    private TextView horizontal_sub_textView;
    private CtripButton horizontal_retryButton;

    /**
     * Stays null until set by the emptyStateViewType attribute or setupCtripEmptyStateView; while
     * null, setRetryButtonText does nothing.
     */
    private EmptyStateViewType currentEmptyStateViewType = null;
    private String mainText = "";
    /**
     * -1 means no colour was chosen, so the setters leave the layout's own text colour in place;
     * with attributes present it holds the attribute or resource colour instead.
     */
    private int mainTextColor = -1;
    private String subText = "";
    /**
     * TypedArray.getString returns null for an absent attribute, so these text fields can hold
     * null until they pass through formatString.
     */
    private String subText_highlight = "";
    private String subText_link = "";
    private int subTextColor = -1;
    private String buttonText = "";
    /**
     * Shared by both retry buttons through clickListener; it is replaced only when non-empty
     * button text is set.
     */
    private OnEmptyStateViewClickListener retryBtClickListener;
    private OnEmptyStateViewClickListener linkClickListener;
    private String biztype = "";

    private boolean isDarkMode = false;

    /**
     * Passing null attributes keeps every field default: no type, so layout and button setup are
     * skipped and the empty main and sub texts hide their views.
     */
    public CtripEmptyStateView(Context context) {
        this(context, null);
    }

    /**
     * Attributes are read first because setupChildView checks isDarkMode, and the views must be
     * inflated before the setters below touch them.
     */
    public CtripEmptyStateView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initFromAttributes(context, attrs);

        setupChildView();
        setupCtripEmptyStateView(currentEmptyStateViewType, biztype);
        setMainText(mainText);
        setSubText(subText, subText_highlight, subText_link, null);
        setRetryButtonText(buttonText, null);

        // 布局完成后截断副标题文本
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                CtripEmptyStateView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                resizeSpannableStrings(vertical_sub_textView);
                resizeSpannableStrings(horizontal_sub_textView);
            }
        });
    }

    /**
     * Normalizes null to "", so fields that pass through here never hold null.
     */
    private String formatString(String text){
        if(TextUtils.isEmpty(text)){
            return "";
        }

        return text;
    }

    /**
     * Builds the styled sub title from the current subText fields; it returns null only when
     * subText is empty. Colours depend on isDarkMode, so setDarkMode rebuilds this text.
     */
    private SpannableStringBuilder formatSubText() {
        int link_clickable_textcolor = Color.parseColor(isDarkMode ? "#4CAAF8" : "#0086F6");
        int highlight_textcolor = Color.parseColor(isDarkMode ? "#FFA04D" : "#FF7700");

        SpannableStringBuilder spb = null;
        // 如果有副标题文本
        if (!TextUtils.isEmpty(subText)) {
            spb = new SpannableStringBuilder(subText);
            // 设置强调文本和连接文本
            int linkIndex = subText.indexOf(subText_link);
            if (!TextUtils.isEmpty(subText_link) && linkIndex != -1) {
                spb.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // The link keeps its own colour and drops the underline regardless of the
                        // TextView colour set later.
                        super.updateDrawState(ds);
                        ds.setColor(link_clickable_textcolor);
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(@NonNull View widget) {
                        // With no link listener set, a tap does nothing and nothing is logged.
                        if (linkClickListener != null) {
                            linkClickListener.onClick();
                            logToUBT("c_platform_empty_state_text_click");
                        }
                    }
                }, linkIndex, linkIndex+subText_link.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Highlight also covers only the first match. If it overlaps the link, both spans
            // apply to the shared characters.
            int highlightIndex = subText.indexOf(subText_highlight);
            if (!TextUtils.isEmpty(subText_highlight) && highlightIndex != -1) {
                spb.setSpan(new ForegroundColorSpan(highlight_textcolor), highlightIndex, highlightIndex+subText_highlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spb;
    }

    private void initFromAttributes(Context context, AttributeSet attrs) {
        if(attrs == null){
            return;
        }

        // Each value falls back to a default: null for strings, the resource colours for text,
        // false for dark mode and ordinal 0 for the type.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CtripEmptyStateView);
        mainText = typedArray.getString(R.styleable.CtripEmptyStateView_maintext);
        subText = typedArray.getString(R.styleable.CtripEmptyStateView_subtext);
        mainTextColor = typedArray.getColor(R.styleable.CtripEmptyStateView_maintext_color, getResources().getColor(R.color.empty_state_view_text_color));
        subText_highlight = typedArray.getString(R.styleable.CtripEmptyStateView_subtext_highlight);
        subText_link = typedArray.getString(R.styleable.CtripEmptyStateView_subtext_link);
        subTextColor = typedArray.getColor(R.styleable.CtripEmptyStateView_subtext_color, getResources().getColor(R.color.empty_state_view_sub_text_color));
        buttonText = typedArray.getString(R.styleable.CtripEmptyStateView_buttontext);
        biztype = typedArray.getString(R.styleable.CtripEmptyStateView_biztype);
        isDarkMode = typedArray.getBoolean(R.styleable.CtripEmptyStateView_darkMode, false);
        currentEmptyStateViewType = EmptyStateViewType.fromOrdinal(typedArray.getInt(R.styleable.CtripEmptyStateView_emptyStateViewType, 0));

        // TypedArray must be recycled once all values are read; no reads may follow this line.
        typedArray.recycle();
    }

    /**
     * Re-renders the stored sub title so new colours or dark-mode span colours take effect; the
     * link listener is left unchanged.
     */
    private void innerRefreshSubText() {
        innerSetSubText(this.subText, this.subText_highlight, this.subText_link);
    }

    private void innerSetSubText(String subText, String subText_highlight, String subText_link) {
        this.subText = formatString(subText);
        // 为副标题添加文本样式
        // 1. 强调文本highlight
        // 2. 链接文本linkable
        if(TextUtils.isEmpty(this.subText)){
            vertical_sub_textView.setVisibility(View.GONE);
            horizontal_sub_textView.setVisibility(View.GONE);
        }
        else{
            this.subText_highlight = formatString(subText_highlight);
            this.subText_link = formatString(subText_link);

            SpannableStringBuilder spb = formatSubText();
            // Falls back to a plain builder if no styled text was built.
            if ( spb == null) {
                spb = new SpannableStringBuilder(this.subText);
            }

            vertical_sub_textView.setText(spb);
            // LinkMovementMethod is what delivers taps to the ClickableSpan; without it the link
            // would not respond.
            vertical_sub_textView.setMovementMethod(LinkMovementMethod.getInstance());
            // Base colour for the unstyled characters; span colours still win inside their ranges.
            if (subTextColor != -1) {
                vertical_sub_textView.setTextColor(subTextColor);
                horizontal_sub_textView.setTextColor(subTextColor);
            }
            vertical_sub_textView.setVisibility(View.VISIBLE);

            horizontal_sub_textView.setText(spb);
            horizontal_sub_textView.setMovementMethod(LinkMovementMethod.getInstance());
            horizontal_sub_textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * These five types use the vertical variant; every other value, including null, counts as
     * horizontal.
     */
    private boolean isVerticalLayout(EmptyStateViewType type) {
        if (type == EmptyStateViewType.NO_NETWORK || type == EmptyStateViewType.NO_RESULT || type == EmptyStateViewType.ERROR
                || type == EmptyStateViewType.NO_ORDER || type == EmptyStateViewType.NO_NEWS) {
            return true;
        }
        return false;
    }

    /**
     * Values for type1 and type2 are derived by EmptyStateViewType from the current type; biztype
     * may be null if the attribute was absent.
     */
    private void logToUBT(String UBTLogType) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("biztype", biztype);
        map.put("type1", EmptyStateViewType.getUBTLogLayoutType(currentEmptyStateViewType));
        map.put("type2", EmptyStateViewType.getUBTLogType(currentEmptyStateViewType));
        UBTLogUtil.logTrace(UBTLogType, map);
    }

    /**
     * Limits the text to about two lines of usable width, ending with an ellipsis. Exceptions are
     * printed and swallowed, so a failure leaves the text as it was.
     */
    private void resizeSpannableStrings(TextView tv) {
        if (tv == null) {
            return;
        }

        try {
            int paddingLeft = tv.getPaddingLeft();
            int paddingRight = tv.getPaddingRight();

            // Width of two CJK characters measured with a default Paint, not the view's own paint,
            // then kept free as a margin.
            int cnLength = (int) new Paint().measureText("中文");
            // Example: width 600, paddings 20 and 20, cnLength 24 gives 536, so the text is cut to
            // 1072 pixels of the view's paint.
            int resizePadding = tv.getWidth() - paddingLeft - paddingRight - cnLength;

            // 文本最多占约两行可用宽度，超出部分在末尾省略
            tv.setText(TextUtils.ellipsize(tv.getText(), tv.getPaint(), resizePadding * 2, TextUtils.TruncateAt.END));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAgingAccessibleState() {
        //关怀模式，如果是老人模式，要将字体等放大
        if (!FoundationLibConfig.getBaseInfoProvider().getAgingAccessibleMode()) {
            return;
        }

        vertical_main_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25.5f);
        vertical_sub_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19.5f);
        vertical_retryButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19.5f);
        // Layout params exist here because the layout was inflated into this parent; 45 dp is
        // converted to pixels for the current screen.
        ViewGroup.LayoutParams vertical_layoutParams = vertical_retryButton.getLayoutParams();
        vertical_layoutParams.height = DeviceUtil.getPixelFromDip(45);
        vertical_retryButton.setLayoutParams(vertical_layoutParams);

        horizontal_main_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25.5f);
        horizontal_sub_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19.5f);
        horizontal_retryButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19.5f);
        ViewGroup.LayoutParams horizontal_layoutParams = horizontal_retryButton.getLayoutParams();
        horizontal_layoutParams.height = DeviceUtil.getPixelFromDip(45);
        horizontal_retryButton.setLayoutParams(horizontal_layoutParams);
    }

    /**
     * Inflating with attachToRoot true returns this view itself, so the lookups search the whole
     * inflated tree; the local rootView shadows the field.
     */
    private void setupChildView() {
        View rootView = LayoutInflater.from(getContext())
                .inflate(R.layout.common_ctrip_empty_state_view, this, true);

        this.rootView = rootView.findViewById(R.id.empty_state_root_layout);
        this.vertical_rootView = rootView.findViewById(R.id.empty_state_vertical_root_view);
        this.horizontal_rootView = rootView.findViewById(R.id.empty_state_horizontal_root_view);

        this.vertical_imgView = rootView.findViewById(R.id.empty_state_vertical_imageView);
        this.vertical_main_textView = rootView.findViewById(R.id.empty_state_vertical_main_textView);
        this.vertical_sub_textView = rootView.findViewById(R.id.empty_state_vertical_sub_textView);
        this.vertical_retryButton = rootView.findViewById(R.id.empty_state_vertical_retry_button);
        // clickListener is already assigned here because field initializers run before the
        // constructor body, even though the field is declared further down.
        this.vertical_retryButton.setOnClickListener(clickListener);
        this.vertical_holderView = rootView.findViewById(R.id.empty_state_vertical_holder_view);

        this.horizontal_imgView = rootView.findViewById(R.id.empty_state_horizontal_imageView);
        this.horizontal_main_textView = rootView.findViewById(R.id.empty_state_horizontal_main_textView);
        this.horizontal_sub_textView = rootView.findViewById(R.id.empty_state_horizontal_sub_textView);
        this.horizontal_retryButton = rootView.findViewById(R.id.empty_state_horizontal_retry_button);
        this.horizontal_retryButton.setOnClickListener(clickListener);

        // Minimum width is 70% of the screen height, for example 1680 pixels on a 2400-pixel-tall
        // screen.
        this.rootView.setMinimumWidth((int)(DeviceUtil.getScreenHeight()*0.7));

        setAgingAccessibleState();

        // Dark mode runs after the aging-mode sizes so it changes only colours; at this point only
        // the darkMode attribute can have set it.
        if (isDarkMode) {
            setDarkMode();
        }
    }

    /**
     * Exactly one of the two variants is visible at a time.
     */
    private void showRootViewByType(boolean isVerticalRootView) {
        if(isVerticalRootView) {
            vertical_rootView.setVisibility(View.VISIBLE);
            horizontal_rootView.setVisibility(View.GONE);
        } else {
            vertical_rootView.setVisibility(View.GONE);
            horizontal_rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Logs only when this view itself becomes VISIBLE, not when an ancestor changes, and logs
        // again on every such change.
        if (this == changedView) {
            if (visibility == VISIBLE) {
                logToUBT("o_platform_empty_state_call");
                LogUtil.d(tag, "is visible");
            }
        }
    }

    /**
     * Forwards taps from either retry button; a tap with no listener is neither forwarded nor
     * logged.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (retryBtClickListener != null) {
                retryBtClickListener.onClick();
                logToUBT("c_platform_empty_state_button_click");
            }
        }
    };

    // 刷新CtripEmptyStateView到指定状态
    public void refreshEmptyStateViewTypeForRN() {
        // The type is applied first so setMainText and setRetryButtonText see it when deciding
        // what to show; stored ForRN values are formatted here.
        setupCtripEmptyStateView(currentEmptyStateViewType, biztype);
        setMainText(mainText);
        setRetryButtonText(buttonText, retryBtClickListener);
    }

    // 刷新副标题文案
    public void refreshSubTextForRN(OnEmptyStateViewClickListener linkClickListener) {
        // Applies the stored sub title fields with a new link listener, replacing any earlier one
        // even with null.
        setSubText(subText, subText_highlight, subText_link, linkClickListener);
    }

    public void setBiztype(String biztype) {
        this.biztype = biztype;
    }

    /**
     * One-way switch: no method turns dark mode off. Image alpha 153 of 255 is 60% opacity, and
     * the sub title is re-rendered so the dark link and highlight colours and the new subTextColor
     * apply.
     */
    public void setDarkMode() {
        isDarkMode = true;
        subTextColor = Color.parseColor("#CCFFFFFF");
        vertical_imgView.setImageAlpha(153);
        vertical_main_textView.setTextColor(Color.WHITE);
        vertical_retryButton.setTextColor(Color.parseColor("#1E1E1E"));
        vertical_retryButton.setBackgroundResource(R.drawable.common_btn_empty_state_shape_dark_mode);
        horizontal_imgView.setImageAlpha(153);
        horizontal_main_textView.setTextColor(Color.WHITE);
        horizontal_retryButton.setTextColor(Color.parseColor("#1E1E1E"));
        horizontal_retryButton.setBackgroundResource(R.drawable.common_btn_empty_state_shape_dark_mode);
        innerRefreshSubText();
    }

    /**
     *  修改主标题，没有则不传
     * @param mainText 主标题
     */
    public void setMainText(String mainText) {
        // For these four types the main title stays fixed and this.mainText is not updated.
        if(currentEmptyStateViewType == EmptyStateViewType.NO_NETWORK ||
                currentEmptyStateViewType == EmptyStateViewType.ERROR ||
                currentEmptyStateViewType == EmptyStateViewType.NO_NETWORK_HORIZONTAL ||
                currentEmptyStateViewType == EmptyStateViewType.ERROR_HORIZONTAL){
            return;
        }

        this.mainText = formatString(mainText);
        // An empty title hides both variants' main text views.
        if(TextUtils.isEmpty(this.mainText)){
            vertical_main_textView.setVisibility(View.GONE);
            horizontal_main_textView.setVisibility(View.GONE);
        }else{
            this.vertical_main_textView.setText(this.mainText);
            if(this.mainTextColor != -1) {
                this.vertical_main_textView.setTextColor(this.mainTextColor);
                this.horizontal_main_textView.setTextColor(this.mainTextColor);
            }
            this.vertical_main_textView.setVisibility(View.VISIBLE);
            this.horizontal_main_textView.setText(this.mainText);
            this.horizontal_main_textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets colour directly without storing it, so a later setMainText with mainTextColor other
     * than -1 replaces it.
     */
    public void setMainTextColor(int color) {
        if(this.vertical_main_textView != null) {
            this.vertical_main_textView.setTextColor(color);
        }

        if(this.horizontal_main_textView != null) {
            this.horizontal_main_textView.setTextColor(color);
        }
    }

    /**
     * 修改重试按钮文案和点击事件
     * @param buttonText 重试按钮文案
     * @param retryBtClickListener 重试按钮点击事件
     */
    public void setRetryButtonText(String buttonText, OnEmptyStateViewClickListener retryBtClickListener) {
        // With no type set, neither the text nor the listener is stored.
        if(currentEmptyStateViewType == null){
            return;
        }

        this.buttonText = formatString(buttonText);
        // Hiding keeps the previous listener; only the button matching the current variant is
        // shown, and the other button's visibility is untouched.
        if(TextUtils.isEmpty(this.buttonText)){
            horizontal_retryButton.setVisibility(View.GONE);
            vertical_retryButton.setVisibility(View.GONE);
        }else{
            this.retryBtClickListener = retryBtClickListener;
            if(isVerticalLayout(currentEmptyStateViewType)){
                this.vertical_retryButton.setVisibility(View.VISIBLE);
                this.vertical_retryButton.setText(this.buttonText);
            }
            else{
                this.horizontal_retryButton.setVisibility(View.VISIBLE);
                this.horizontal_retryButton.setText(this.buttonText);
            }
        }
    }

    // RN端通过这个方法来设置重试按钮文案和点击事件
    public void setRetryButtonTextForRN(String buttonText, OnEmptyStateViewClickListener retryBtClickListener) {
        this.buttonText = buttonText;
        this.retryBtClickListener = retryBtClickListener;
    }

    /**
     *  设置副标题及文本样式
     * @param subText 副标题
     * @param subText_highlight 高亮的文案
     * @param subText_link 链接文案
     * @param linkClickListener 链接点击事件
     */
    public void setSubText(String subText, String subText_highlight, String subText_link, OnEmptyStateViewClickListener linkClickListener) {
        // The listener is replaced on every call, so passing null disables taps on a previously
        // set link.
        this.linkClickListener = linkClickListener;
        innerSetSubText(subText, subText_highlight, subText_link);
    }

    /**
     * 修改副标题文本颜色
     * @param color 文本颜色
     */
    public void setSubTextColor(int color) {
        if(this.vertical_sub_textView != null) {
            this.vertical_sub_textView.setTextColor(color);
        }
        if(this.horizontal_sub_textView != null) {
            this.horizontal_sub_textView.setTextColor(color);
        }
    }

    // 设置副标题文案
    public void setSubTextForRN(String subText) {
        this.subText = subText;
    }

    // 设置副标题强调文案
    public void setSubTextHighlightForRN(String subText_highlight) {
        this.subText_highlight = subText_highlight;
    }

    // 设置副标题link文案
    public void setSubTextLinkForRN(String subText_link) {
        this.subText_link = subText_link;
    }

    /**
     *  设置CtripEmptyStateView子view属性
     * @param type 状态类型
     * @param bizType 业务类型
     */
    public void setupCtripEmptyStateView(EmptyStateViewType type, String bizType) {
        // A null type changes nothing. An empty bizType records the type but leaves the image,
        // titles, visible variant and business type unchanged.
        if(type == null){
            return;
        }

        currentEmptyStateViewType = type;
        if(TextUtils.isEmpty(bizType)){
            return;
        }
        setBiztype(bizType);

        // Each case shows one variant and sets its image; only the error and no-network types also
        // set and show the fixed main title.
        switch (type) {
            case NO_RESULT: {
                showRootViewByType(true);

                vertical_imgView.setImageResource(R.drawable.common_vacant_state_noresult);
                break;
            }
            case NO_NETWORK: {
                showRootViewByType(true);

                vertical_imgView.setImageResource(R.drawable.common_vacant_state_nonetwork);
                vertical_main_textView.setText(NONETWORK_MAIN_TITLE);
                vertical_main_textView.setVisibility(VISIBLE);
                break;
            }
            case ERROR: {
                showRootViewByType(true);

                vertical_imgView.setImageResource(R.drawable.common_vacant_state_error);
                vertical_main_textView.setText(ERROR_MAIN_TITLE);
                vertical_main_textView.setVisibility(VISIBLE);
                break;
            }
            case NO_ORDER: {
                showRootViewByType(true);

                vertical_imgView.setImageResource(R.drawable.common_vacant_state_noorder);
                break;
            }
            case NO_NEWS: {
                showRootViewByType(true);

                vertical_imgView.setImageResource(R.drawable.common_vacant_state_nonews);
                break;
            }
            case NO_RESULT_HORIZONTAL: {
                showRootViewByType(false);

                horizontal_imgView.setImageResource(R.drawable.common_vacant_state_noresult);
                break;
            }
            case ERROR_HORIZONTAL: {
                showRootViewByType(false);

                horizontal_imgView.setImageResource(R.drawable.common_vacant_state_error);
                horizontal_main_textView.setText(ERROR_MAIN_TITLE);
                horizontal_main_textView.setVisibility(VISIBLE);
                break;
            }
            case NO_NETWORK_HORIZONTAL: {
                showRootViewByType(false);

                horizontal_imgView.setImageResource(R.drawable.common_vacant_state_nonetwork);
                horizontal_main_textView.setText(NONETWORK_MAIN_TITLE);
                horizontal_main_textView.setVisibility(VISIBLE);
                break;
            }
        }
    }

    /**
     * Toggles the vertical variant's holder view; it has no effect on the horizontal variant.
     */
    public void showVerticalHolderView(boolean isShown) {
        if (vertical_holderView != null) {
            vertical_holderView.setVisibility(isShown ? VISIBLE : GONE);
        }
    }

    /**
     * Single no-argument callback used for both retry button taps and sub-title link taps.
     */
    public interface OnEmptyStateViewClickListener {
        void onClick();
    }
}
