/*
 * A two-part horizontal info row: a weighted label view on the left and a content-sized value view
 * on the right. The constructor builds both child views, then reads XML attributes into them
 * through the same public setters callers use. Those setters handle icons, mandatory markers,
 * arrows, hints, styles, layout weights and multi-line values. A second group turns a Calendar
 * into styled date text spread over the two views. Date text uses two text-appearance styles
 * (highlight and common) that can be set from attributes or through setDateStyle.
 */
package ctrip.android.basebusiness.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import ctrip.android.basebusiness.ui.text.CtripTextView;
import ctrip.android.basebusinessui.R;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * INFO 显示条，内部主要由两个TextView组成
 * 
 * 左边一个TextView， 右边一个TextView
 * 
 */
public class CtripInfoBar extends LinearLayout {

    /**
     * Arrow direction codes; initFromAttributes reads nArrowDirection from the arrow_direction
     * attribute as an int, so these values must match that attribute's values.
     */
    protected static final int ARROW_DIRECTION_RIGHT = 0;

    protected static final int ARROW_DIRECTION_BOTTOM = 1;

    protected static final int ARROW_DIRECTION_UP = 2;

    /**
     * Year, month and day with the year zero-padded to four digits, used as the full detail line
     * when DateUtil supplies a relative label.
     */
    private static final String DATE_FORMAT_SINGLE_1 = "%04d年 %d月%d日";
    private static final String DATE_FORMAT_SINGLE_2 = "%d月%d日";
    private static final String DATE_FORMAT_SINGLE_3 = "%04d年";
    /**
     * Month and day, a newline, then the year; getShortDateString highlights only the part up to
     * and including the first 日.
     */
    private static final String DATE_FORMAT_DOUBLE = "%d月%d日\n%04d年";
    private static final String DATE_SEPARATE = " ";

    protected static final int TITLE_GRAVITY_CENTER = 0;
    protected static final int TITLE_GRAVITY_TOP = 1;
    protected static final int TITLE_GRAVITY_BOTTOM = 2;

    /**
     * Layouts accepted by setDateText(int, Calendar); any other value falls back to the
     * single-line layout.
     */
    public static final int DATE_TYPE_LINE_SINGLE = 1;
    public static final int DATE_TYPE_LINE_DOUBLE = 2;
    public static final int DATE_TYPE_LINE_SINGLE_WITH_FIVE = 3;

    /**
     * Appearance defaults, replaced by the date appearance attributes or by setDateStyle; every
     * date method applies them to whole views or as spans.
     */
    private int dateCommonStyle = R.style.CtripInfoBarDateTextStyle;
    private int dateHighLightStyle = R.style.CtripInfoBarDateHightLightTextStyle;

    protected CtripTextView mLabelText;

    protected int nDrawablePadding;
    /**
     * Kept along with nIconWidth and nIconHeight so a later non-mandatory setLabelText can restore
     * the icon after a mandatory marker replaced it.
     */
    private Drawable mIconDrawable;

    private int nIconHeight = 0;
    private int nIconWidth = 0;

    protected CtripTextView mValueText;

    private boolean mClickable = true;
    private boolean mFoucable = true;

    protected int nArrowDirection;

    // 最后的默认值
    protected int nLabelDefaultStyle = R.style.CtripInfoBarLabelNormalStyle;
    /**
     * Field initializers run in order, so the value style defaults to the same resource as the
     * label style.
     */
    protected int nValueDefaultStyle = this.nLabelDefaultStyle;
    protected int nHintColorDefault = R.color.common_edit_text_defalut_hint_color;

    protected int mLabelTexWidth;
    protected int mTitleGravity;

    /**
     * Optional arrow drawables from attributes; setHasArrow falls back to built-in drawables for
     * whichever of these is null.
     */
    protected Drawable mArrowDrawableDown;
    protected Drawable mArrowDrawableRight;
    protected Drawable mArrowDrawableUp;


    public CtripInfoBar(Context context) {
        this(context, null);
    }

    public CtripInfoBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * defStyle goes only to obtainStyledAttributes as the default style attribute, not to the
     * superclass. The child views must exist before initFromAttributes, because its setters write
     * into them. Clickable and focusable are applied last, so the attribute values read there take
     * effect.
     */
    public CtripInfoBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        // 默认横向布局
        setOrientation(LinearLayout.HORIZONTAL);
        createChildViews();
        initFromAttributes(context, attrs, defStyle);

        setEnabled(true);
        setClickable(mClickable);
        setFocusable(mFoucable);
    }

    /**
     * The label gets zero width with weight 1, so it takes all space the value view leaves after
     * wrapping its content. The vertical layout gravity is chosen from mTitleGravity.
     */
    protected void createChildViews() {
        setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams highlightLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);

        mLabelText = new CtripTextView(getContext());
        mLabelText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        if (mTitleGravity == TITLE_GRAVITY_TOP)
            highlightLp.gravity = Gravity.TOP;
        else if (mTitleGravity == TITLE_GRAVITY_BOTTOM)
            highlightLp.gravity = Gravity.BOTTOM;
        else
            highlightLp.gravity = Gravity.CENTER_VERTICAL;

        addView(mLabelText, highlightLp);

        LinearLayout.LayoutParams desLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mValueText = new CtripTextView(getContext());
        mValueText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // Adds 3.4 pixels of extra space between lines with a multiplier of 1, for multi-line
        // values such as those from setValueText(String[]).
        mValueText.setLineSpacing(3.4F, 1);
        addView(mValueText, desLp);
    }

    /**
     * Returns the live child view; changes made through it bypass the null and edit-mode checks in
     * this class's setters.
     */
    public CtripTextView getmLabelText() {
        return mLabelText;
    }

    public CtripTextView getmValueText() {
        return mValueText;
    }

    /**
     * Attributes missing from XML fall back to the CtripInfoBar style resource and then to the
     * inline defaults. setIconDrawable runs before setLabelText, so a non-mandatory title
     * re-applies the same icon. The arrow drawables and direction are read before setHasArrow so
     * the chosen arrow appears.
     */
    public void initFromAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CtripInfoBar,
                defStyle, R.style.CtripInfoBar);
        if (null == a)
            return;

        nDrawablePadding = a.getDimensionPixelSize(
                R.styleable.CtripInfoBar_infobar_drawable_padding, 0);

        mIconDrawable = a.getDrawable(
                R.styleable.CtripInfoBar_infobar_drawable);
        nIconWidth = a.getDimensionPixelSize(
                R.styleable.CtripInfoBar_infobar_icon_width, 0);
        nIconHeight = a.getDimensionPixelSize(
                R.styleable.CtripInfoBar_infobar_icon_height, 0);
        mClickable = a.getBoolean(R.styleable.CtripInfoBar_infobar_clickable, true);
        mFoucable = a.getBoolean(R.styleable.CtripInfoBar_infobar_focusable, true);
        mLabelTexWidth = a.getDimensionPixelSize(R.styleable.CtripInfoBar_infobar_value_text_label_width, 0);
        mArrowDrawableDown = a.getDrawable(R.styleable.CtripInfoBar_arrowDrawableDown);
        mArrowDrawableRight = a.getDrawable(R.styleable.CtripInfoBar_arrowDrawableRight);
        mArrowDrawableUp = a.getDrawable(R.styleable.CtripInfoBar_arrowDrawableUp);

        setIconDrawable(mIconDrawable, nIconWidth, nIconHeight);

        // The mandatory flag defaults to false; when it is true, the required marker replaces any
        // icon set just above.
        setLabelText(a.getString(R.styleable.CtripInfoBar_infobar_title_text), a.getBoolean(R.styleable.CtripInfoBar_isMandatory, false));
        setLabelStyle(a.getResourceId(R.styleable.CtripInfoBar_infobar_title_text_appearance,
                nLabelDefaultStyle));

        setValueText(a.getString(R.styleable.CtripInfoBar_infobar_value_text));
        setValueStyle(a.getResourceId(R.styleable.CtripInfoBar_infobar_value_text_appearance,
                nValueDefaultStyle));

        setValueHintText(a.getString(R.styleable.CtripInfoBar_infobar_value_hint));

        // The hint color is a color resource id, not a color value; setValueHintColor resolves it
        // through resources.
        setValueHintColor(a.getResourceId(
                R.styleable.CtripInfoBar_infobar_value_hint_color, nHintColorDefault));

        nArrowDirection = a.getInt(R.styleable.CtripInfoBar_arrow_direction, ARROW_DIRECTION_RIGHT);

        mTitleGravity = a.getInt(R.styleable.CtripInfoBar_infobar_title_gravity, TITLE_GRAVITY_CENTER);

        setHasArrow(a.getBoolean(R.styleable.CtripInfoBar_hasArrow, true));
        dateCommonStyle = a.getResourceId(R.styleable.CtripInfoBar_infobar_date_common_appearance, dateCommonStyle);
        dateHighLightStyle = a.getResourceId(R.styleable.CtripInfoBar_infobar_date_highlight_appearance, dateHighLightStyle);
        // The TypedArray must be recycled after use, so no attribute reads may follow this line.
        a.recycle();
    }

    /**
     * Redraws only when the direction changes, and then always shows the arrow, even if
     * setHasArrow(false) was called earlier.
     */
    public void setArrowType(int type) {
        if (nArrowDirection != type) {
            nArrowDirection = type;
            setHasArrow(true);
        }
    }

    /**
     * A negative argument leaves that style unchanged, so one style can be updated alone. This
     * only affects date text set afterwards.
     */
    public void setDateStyle(int dateCommonStyle, int dateHighLightStyle) {
        if (dateCommonStyle >= 0) this.dateCommonStyle = dateCommonStyle;
        if (dateHighLightStyle >= 0) this.dateHighLightStyle = dateHighLightStyle;
    }

    public void setDateText(Calendar calendar) {
        setDateText(DATE_TYPE_LINE_SINGLE, calendar);
    }

    /**
     * The double-line layout puts its whole two-line string into the label and clears the value.
     * The other two layouts split the date between both views.
     */
    public void setDateText(int dateType, Calendar calendar) {
        switch (dateType){
            case DATE_TYPE_LINE_DOUBLE:
                mLabelText.setText(getShortDateString(calendar));
                mValueText.setText("");
                break;
            case DATE_TYPE_LINE_SINGLE_WITH_FIVE:
                setLongDateWithFive(calendar);
                break;
            case DATE_TYPE_LINE_SINGLE:
            default:
                setLongDate(calendar);
        }
    }

    /**
     * Both views first get their whole-view appearances. If DateUtil gives a non-empty label for
     * the date, the label shows it and the value shows the full year-month-day line. Otherwise the
     * label shows month and day, and the value shows the year, a space, then a holiday name or,
     * when there is none, the week string.
     */
    private void setLongDate(Calendar calendar) {
        mLabelText.setTextAppearance(getContext(), dateHighLightStyle);
        mValueText.setTextAppearance(getContext(), dateCommonStyle);
        SpannableStringBuilder spandate = new SpannableStringBuilder();
        String dateDetail = DateUtil.getCalendarStrBySimpleDateFormat(
                calendar, 6);
        String dateShow = DateUtil.getDateStrCompareToDay(dateDetail);
        if (TextUtils.isEmpty(dateShow)) {
            String dateHighLight = String.format(DATE_FORMAT_SINGLE_2,
                    calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            mLabelText.setText(dateHighLight);
            String dateCommon = String.format(DATE_FORMAT_SINGLE_3, calendar.get(Calendar.YEAR));
            spandate.append(dateCommon).append(DATE_SEPARATE);
            String holiday = DateUtil.getHolidayString(dateDetail);
            if (TextUtils.isEmpty(holiday)) {
                spandate.append(DateUtil.getShowWeekByCalendar2(calendar));
            } else {
                int begin = spandate.length();
                // The holiday text gets its own span in the common style, laid over the view's
                // common appearance.
                spandate.append(holiday);
                spandate.setSpan(new TextAppearanceSpan(getContext(), dateCommonStyle), begin, spandate.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mValueText.setText(spandate);
        } else {
            mLabelText.setText(dateShow);
            String dateDetailText = String.format(DATE_FORMAT_SINGLE_1, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            mValueText.setText(dateDetailText);
        }
    }

    /**
     * Follows the same steps as setLongDate, but gets its relative label from
     * getFiveDateStrCompareToDay instead of getDateStrCompareToDay.
     */
    private void setLongDateWithFive(Calendar calendar) {
        mLabelText.setTextAppearance(getContext(), dateHighLightStyle);
        mValueText.setTextAppearance(getContext(), dateCommonStyle);
        SpannableStringBuilder spandate = new SpannableStringBuilder();
        String dateDetail = DateUtil.getCalendarStrBySimpleDateFormat(
                calendar, 6);
        String dateShow = DateUtil.getFiveDateStrCompareToDay(dateDetail);
        if (TextUtils.isEmpty(dateShow)) {
            String dateHighLight = String.format(DATE_FORMAT_SINGLE_2,
                    calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            mLabelText.setText(dateHighLight);
            String dateCommon = String.format(DATE_FORMAT_SINGLE_3, calendar.get(Calendar.YEAR));
            spandate.append(dateCommon).append(DATE_SEPARATE);
            String holiday = DateUtil.getHolidayString(dateDetail);
            if (TextUtils.isEmpty(holiday)) {
                spandate.append(DateUtil.getShowWeekByCalendar2(calendar));
            } else {
                int begin = spandate.length();
                spandate.append(holiday);
                spandate.setSpan(new TextAppearanceSpan(getContext(), dateCommonStyle), begin, spandate.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mValueText.setText(spandate);
        } else {
            mLabelText.setText(dateShow);
            String dateDetailText = String.format(DATE_FORMAT_SINGLE_1, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            mValueText.setText(dateDetailText);
        }
    }


    /**
     * Builds one two-line string with the highlight style over the first segment and the common
     * style over the rest. With a relative label, the first line is that label, and the second is
     * the full year-month-day line. Otherwise DATE_FORMAT_DOUBLE is followed by a space and a
     * holiday name or week string.
     */
    private SpannableString getShortDateString(Calendar calendar) {
        StringBuffer sbDate = new StringBuffer();
        boolean isHoliday = false;
        int nFirstHighLightEnd = 0;
        int nSecondCommonStartIndex = 0;
        String dateDetail = DateUtil.getCalendarStrBySimpleDateFormat(
                calendar, 6);
        String dateShow = DateUtil.getDateStrCompareToDay(dateDetail);

        if (!TextUtils.isEmpty(dateShow)) {
            sbDate.append(dateShow);
            sbDate.append("\n");
            // The highlight covers only the relative label; the newline and the full date after it
            // stay in the common style.
            nFirstHighLightEnd = dateShow.length();
            sbDate.append(String.format(
                    DATE_FORMAT_SINGLE_1,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH)));
        } else {
            String dateHighLight = String.format(DATE_FORMAT_DOUBLE,
                    calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.YEAR));
            // For one-digit month and day, the text before the newline is four characters and its
            // 日 sits at index 3. The highlight therefore ends at 4, before the newline and the
            // year.
            nFirstHighLightEnd = dateHighLight.indexOf("日") + 1;
            sbDate.append(dateHighLight);
            sbDate.append(DATE_SEPARATE);
            String holiday = DateUtil.getHolidayString(dateDetail);
            if (!TextUtils.isEmpty(holiday)) {
                isHoliday = true;
                // Records where the holiday begins so it can get a span separate from the year
                // text before it.
                nSecondCommonStartIndex = sbDate.length();
                sbDate.append(holiday);
            } else {
                sbDate.append(DateUtil.getShowWeekByCalendar2(calendar));
            }
        }
        SpannableString spandate = new SpannableString(sbDate.toString());
        spandate.setSpan(new TextAppearanceSpan(getContext(), dateHighLightStyle), 0,nFirstHighLightEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // For the non-holiday case, one common span runs from the highlight end to the end of the
        // string.
        if (!isHoliday) {
            spandate.setSpan(new TextAppearanceSpan(getContext(), dateCommonStyle), nFirstHighLightEnd, sbDate.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spandate.setSpan(new TextAppearanceSpan(getContext(), dateCommonStyle), nFirstHighLightEnd, nSecondCommonStartIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spandate.setSpan(new TextAppearanceSpan(getContext(), dateCommonStyle), nSecondCommonStartIndex, sbDate.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spandate;
    }

    public void setDateTextForFreetrip(Calendar calendar) {
        mLabelText.setText(getShortDateStringForFreetrip(calendar));
        mValueText.setText("");
    }

    /**
     * The text after the year is picked by priority: holiday name first, then DateUtil's relative
     * label, then the week string. The result is always month and day, a newline, the year, a
     * space and that text. The highlight style covers only the month-day part.
     */
    private SpannableString getShortDateStringForFreetrip(Calendar calendar) {
        String date = String.format(DATE_FORMAT_SINGLE_2,
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        String year = String.format(DATE_FORMAT_SINGLE_3, calendar.get(Calendar.YEAR));
        String dateDetail = DateUtil.getCalendarStrBySimpleDateFormat(
                calendar, 6);
        String dateShow = DateUtil.getDateStrCompareToDay(dateDetail);

        String holiday = DateUtil.getHolidayString(dateDetail);
        if (!StringUtil.emptyOrNull(holiday))
            dateShow = holiday;
        else if (StringUtil.emptyOrNull(dateShow))
            dateShow = DateUtil.getShowWeekByCalendar2(calendar);

        SpannableString spandate = new SpannableString(date + "\n" + year + " " + dateShow);
        spandate.setSpan(new TextAppearanceSpan(getContext(), dateHighLightStyle), 0, date.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spandate.setSpan(new TextAppearanceSpan(getContext(), dateCommonStyle), date.length(), spandate.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spandate;
    }

    /**
     * Does nothing before the value view exists or in the layout editor. When shown, the arrow is
     * placed on the value view at 10 dp square with 2 dp padding. An unknown direction leaves the
     * drawable null when it is passed on. Passing false removes all compound drawables from the
     * value view, not just the arrow.
     */
    public void setHasArrow(boolean hasArrow) {
        if (mValueText == null)
            return;
        if (isInEditMode()) {
            return;
        }
        Drawable drawable = null;
        if (hasArrow) {
            switch (nArrowDirection) {
                case ARROW_DIRECTION_UP:
                    drawable = mArrowDrawableUp;
                    if (null == drawable)
                        drawable = getResources().getDrawable(R.drawable.common_icon_arrows);

                    break;
                case ARROW_DIRECTION_BOTTOM:
                    drawable = mArrowDrawableDown;
                    if (null == drawable)
                        drawable = getResources().getDrawable(R.drawable.common_icon_arrowx);
                    break;

                case ARROW_DIRECTION_RIGHT:
                    drawable = mArrowDrawableRight;
                    if (null == drawable)
                        drawable = getResources().getDrawable(R.drawable.common_icon_arrow);
                    break;
                default:
                    break;
            }
            // 2: 箭头显示在右侧
            mValueText.setCompoundDrawable(
                    drawable,
                    2,
                    DeviceUtil.getPixelFromDip(10f),
                    DeviceUtil.getPixelFromDip(10f));
            mValueText.setCompoundDrawablePadding(DeviceUtil.getPixelFromDip(getResources().getDisplayMetrics(), 2));

        } else {
            mValueText.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Only positive resource ids are loaded; zero or a negative id leaves the current icon in
     * place.
     */
    public void setIconDrawable(int drawableResId) {
        if (drawableResId > 0)
            setIconDrawable(getResources().getDrawable(drawableResId));
    }

    /**
     * Passes zero for both icon dimensions, replacing any width and height stored earlier.
     */
    public void setIconDrawable(Drawable drawable) {
        setIconDrawable(drawable, 0, 0);
    }

    /**
     * Stores the icon and its size in fields so setLabelText can re-apply them later. Padding is
     * applied before the drawable, using the value read from attributes.
     */
    public void setIconDrawable(Drawable drawable, int nWidth, int nHeight) {
        mIconDrawable = drawable;
        nIconWidth = nWidth;
        nIconHeight = nHeight;
        mLabelText.setCompoundDrawablePadding(nDrawablePadding);
        // 0: 图标显示在左侧
        mLabelText.setCompoundDrawable(drawable, 0, nIconWidth, nIconHeight);
    }

    /**
     * A zero resource id is ignored, as is any call inside the layout editor.
     */
    public void setLabelStyle(int styleResource) {
    	if (styleResource == 0)
    		return;
    	if (isInEditMode()) {
            return;
        }
    	mLabelText.setTextAppearance(getContext(), styleResource);
    }

    public void setLabelText(CharSequence title) {
        setLabelText(title, false);
    }

    /**
     * A null title leaves both the text and the label's drawable unchanged. The mandatory marker
     * does not clear mIconDrawable, so a later non-mandatory call brings the stored icon back.
     * Without a stored icon, the label's drawable is cleared.
     */
    public void setLabelText(CharSequence title, boolean isMandatory) {
        if (title != null) {
            if (isMandatory) {
                mLabelText.setCompoundDrawable(getResources().getDrawable(R.drawable.common_icon_required), 0, 0, 0);
            } else {
                Drawable iconDrawable = mIconDrawable;
                if (null != iconDrawable) {
                    setIconDrawable(mIconDrawable, nIconWidth, nIconHeight);
                }else {
                    mLabelText.setCompoundDrawable(null, 0, 0, 0);
                }

            }
            mLabelText.setText(title);
        }
    }

    /**
     * Gives the label a fixed pixel width and lets the value fill the rest through weight 1. This
     * replaces the weighted split made in createChildViews.
     */
    public void setLabelWidth(int labelLayoutwidth) {
        LinearLayout.LayoutParams lpLabel = new LayoutParams(labelLayoutwidth, LayoutParams.WRAP_CONTENT);
        mLabelText.setLayoutParams(lpLabel);

        LinearLayout.LayoutParams descLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        mValueText.setLayoutParams(descLp);
    }

    /**
     * Splits the row between the two views by weight alone; for example, weights 1 and 2 give the
     * value twice the label's width.
     */
    public void setLayoutParams(float labelparamweight, float valueparamweight) {
        LinearLayout.LayoutParams highlightLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, labelparamweight);
        mLabelText.setLayoutParams(highlightLp);

        LinearLayout.LayoutParams desLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, valueparamweight);
        mValueText.setLayoutParams(desLp);
    }


    /**
     * Ellipsis at the end is set even when single-line mode is turned off.
     */
    public void setTitleSingleLine(boolean isSingle) {
    	mLabelText.setSingleLine(isSingle);
    	mLabelText.setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setValueGravity(int gravity) {
        mValueText.setGravity(gravity);
    }

    /**
     * Skipped in the layout editor. A resource id that does not resolve to a color makes getColor
     * throw.
     */
    public void setValueHintColor(int resId) {
        if (mValueText != null) {
            if (isInEditMode()) {
                return;
            }
            mValueText.setHintTextColor(getContext().getResources().getColor(resId));
        }
    }

    public void setValueHintText(String title) {
        // 设置提示字符
        if (mValueText != null) {
            mValueText.setHint(title);
        }
    }

    /**
     * 设置左边距
     */
    public void setValueLeftMargin(float leftMargin) {
        // Replaces any earlier layout params on the value view, so widths or weights from
        // setLabelWidth or setWeight are lost. The margin is converted from dp to pixels.
        LinearLayout.LayoutParams desLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        desLp.leftMargin = DeviceUtil.getPixelFromDip(leftMargin);
        mValueText.setLayoutParams(desLp);
    }

    public void setValueSingleLine(boolean isSingle) {
    	mValueText.setSingleLine(isSingle);
    	mValueText.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * 
     * 设置信息的字体风格
     * 
     */
    public void setValueStyle(int styleResource) {
    	if (styleResource == 0 || mValueText == null)
    		return;
    	if (isInEditMode()) {
            return;
        }
    	mValueText.setTextAppearance(getContext(), styleResource);
    }

    // 设置INFO内容
    public void setValueText(String description) {
        if (mValueText != null) {
            mValueText.setText(description);
        }
    }

    // 设置INFO内容
    public void setValueText(CharSequence description) {
        if (mValueText != null) {
            mValueText.setText(description);
        }
    }

    // 设置INFO内容 一条一行
    public void setValueText(String[] descriptions) {
        // Joins the entries with newlines between them and none at the end, so entries "a", "b"
        // and "c" give three lines. A null entry is appended by StringBuilder as the text "null".
        // A null or empty array clears the value.
        if (descriptions != null && descriptions.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0, k = descriptions.length; i < k; i++) {
                sb.append(descriptions[i]);
                if (i < k - 1) {
                    sb.append('\n');
                }
            }
            setValueText(sb.toString());
        } else {
            setValueText("");
        }
    }

    // 设置信息，之间换行分开
    public void setValueText(ArrayList<String> values) {
        // Copies the list into an array and uses the array overload, so it has the same joining
        // rules. A null or empty list clears the value.
        if (values != null && values.size() > 0) {
            setValueText(values.toArray(new String[values.size()]));
        } else {
            setValueText("");
        }
    }

    /**
     * The padding is given in dp and converted to pixels; it sets the gap between the value text
     * and its arrow.
     */
    public void setValueTextPadding(float padding) {
        mValueText.setCompoundDrawablePadding(DeviceUtil.getPixelFromDip(getResources()
                .getDisplayMetrics(), padding));
    }

    public void setValueTextSize(float size) {
        // 设置描述字体的大小
        if (mValueText != null) {
            mValueText.setTextSize(size);
        }
    }

    /**
     * Replaces both views' layout params with zero-width weighted ones; any fixed label width or
     * value margin set earlier is lost.
     */
    public void setWeight(float weight1, float weight2) {

        LinearLayout.LayoutParams highlightLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight1);

        mLabelText.setLayoutParams(highlightLp);

        LinearLayout.LayoutParams desLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight2);
        mValueText.setLayoutParams(desLp);
    }

}
