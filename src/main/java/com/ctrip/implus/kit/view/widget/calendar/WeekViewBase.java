/*
 * Draws one horizontal strip of a calendar as a custom View: either a month title row (type 0)
 * with a top divider and centred month text, or a row of up to seven day cells (type 1) whose day
 * content subclasses draw by overriding drawDays. The constructor converts dp to pixels, sets up
 * the shared paints and computes the row height. onMeasure and onSizeChanged then derive the cell
 * width as one seventh of the view width. Subclasses pass drawSingleDay a status that
 * getPaintDateColor maps to a text colour. animateDate flashes one day's cell, and
 * getDateFromOffset and getSelectDayPopView map a horizontal offset to a cell.
 */
package com.ctrip.implus.kit.view.widget.calendar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 周日历视图基础版本
 **/
public class WeekViewBase extends View {
    /**
     * 价格文字默认颜色
     **/
    public static final int PRICE_DEFAULT = 0xFFFF3513;

    /**
     * 标签文字的默认颜色
     **/
    public static final int LABEL_DEFAULT = 0xFF999999;
    /**
     * 不可用日期的颜色
     **/
    public final int NO_ENABLE_DAY = 0xFFCCCCCC;
    /**
     * 显示工作日
     **/
    public final int WORK_DAY = 0xFF333333;
    /**
     * 日期显示为休息日
     **/
    public final int REST_DAY = 0xFF52BCE8;
    /**
     * Sizes in dp; setUpPaints multiplies each by size (pixels per dp), so 15 at a density of 3
     * gives a 45 px month text.
     */
    private final int TEXT_SIZE_10 = 10;
    private final int TEXT_SIZE_12 = 12;
    private final int TEXT_SIZE_14 = 14;
    private final int TEXT_SIZE_15 = 15;
    private final int TEXT_SIZE_17 = 17;
    private final int TEXT_SIZE_18 = 18;

    protected CalendarTheme mCalendarTheme;
    private Matrix normalMatrix;

    /**
     * Set only in onSizeChanged, so mWidth is 0 until the first layout and everything positioned
     * from it collapses to x = 0 before then.
     */
    protected int mWidth;
    protected int mHeight;
    /**
     * 单行日期的高度
     */
    protected int itemHeight;
    /**
     * Integer division by 7, so a 1080 px row gives 154 px cells and leaves 2 px unused on the
     * right.
     */
    protected int itemWidth;

    /**
     * Index in this list is the column (0 to 6), which drawAnimateBg, getDateFromOffset and
     * subclass drawing all rely on; entries may be null and subclasses skip them.
     */
    protected ArrayList<CalendarSelectViewHelper.CalendarModel> mDayNumbers = new ArrayList<>();

    /**
     * 日期文字的画笔
     **/
    protected Paint mDayNumPaint = new Paint();
    /**
     * “今天”文字的画笔
     **/
    protected Paint mDayTextPaint = new Paint();
    /**
     * 月的画笔
     **/
    private Paint mMonthDrawPaint = new Paint();
    /**
     * 线的画笔
     **/
    private Paint mLinePaint = new Paint();
    /**
     * 价格画笔
     **/
    protected Paint mPricePaint = new Paint();
    /**
     * 标签画笔
     **/
    protected Paint mLabelPaint = new Paint();
    /**
     * 矩形画笔
     **/
    protected Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mIntervalBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected RectF mDayBgRectF = new RectF();

    private final int SELECTED_BACKGROUND_COLOR = (Color.parseColor("#2C7AFF"));

    /**
     * RGB only, with no alpha byte; the animation update ORs an alpha value into the top byte.
     */
    private int animateBgColor = 0x199FDE;
    private int cellBgColor = Color.WHITE;
    /**
     * True only between the flash animation's start and its end or cancel; onDraw checks it before
     * painting the flashing cell.
     */
    private boolean drawAnimateBg = false;
    /**
     * 是否显示四行
     **/
    protected boolean mIsShowFourLines;

    /**
     * Subclasses decide how this is used; WeekViewForSingle then treats a day as disabled unless
     * its isEnable flag is set.
     */
    protected boolean mIsDefaultDisable;
    protected CalendarModel mCalendarModel;
    /**
     * 1dp 对应的像素值
     **/
    protected float size;
    /**
     * 线的宽度
     **/
    protected float lineSize;
    protected int labelMargin;
    /**
     * Corner radius of the rounded selected-day background drawn by subclasses.
     */
    protected final float mDp2;
    /**
     * 0 draws the month title row and 1 draws a day row; onDraw draws nothing for any other value.
     */
    private int type;
    private String month;
    protected CalendarViewBase calendarViewBase;
    private Calendar animateCalendar;

    private int workRestWidth;
    private int workRestHeight;

    protected WeekViewBase(Context context, CalendarTheme theme, boolean isShowFourLines, boolean isDefaultDisable, CalendarModel calendarModel) {
        super(context);
        mCalendarTheme = theme;
        mIsShowFourLines = isShowFourLines;
        mIsDefaultDisable = isDefaultDisable;
        mCalendarModel = calendarModel;

        mDp2 = CalendarUtils.getPixelFromDip(2);

        // Without resources, size, the paints and mHeight keep their defaults, so the row has zero
        // height.
        if (null != getResources()) {
            size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getContext().getResources().getDisplayMetrics());
            // The cast applies to size before the multiply, so a density of 2.75 yields 2 * 5 = 10
            // px.
            labelMargin = (int) size * 5;
            lineSize = 1;
            setUpPaints();
            if (mIsShowFourLines) {
                // The four-line row adds room for two lines of price text: with a 10 dp price text
                // at density 3, that is 30 * 2 = 60 px on top of the line height, minus 5 dp.
                // onMeasure and onSizeChanged repeat the same formulas.
                mHeight = CalendarUtils.getLineHeight() + (int) Math.ceil(mPricePaint.getTextSize()) * 2 - CalendarUtils.getPixelFromDip(5);
            } else {
                mHeight = CalendarUtils.getLineHeight() + CalendarUtils.getPixelFromDip(4);
            }
                workRestWidth = CalendarUtils.getPixelFromDip(11);
                workRestHeight = CalendarUtils.getPixelFromDip(11);
        }
    }

    /***
     * 视图类型：0 为月份标题，1 为日期行
     * */
    protected int getType() {
        return type;
    }

    /***
     * 设置视图类型
     * */
    protected void setType(int type) {
        this.type = type;
    }

    protected ArrayList<CalendarSelectViewHelper.CalendarModel> getmDayNumbers() {
        return mDayNumbers;
    }

    protected void setmDayNumbers(ArrayList<CalendarSelectViewHelper.CalendarModel> mDayNumbers) {
        this.mDayNumbers = mDayNumbers;
    }

    protected void init(int week, ArrayList<CalendarSelectViewHelper.CalendarModel> dayNumbers, int type, String month) {
        this.mDayNumbers = dayNumbers;
        this.type = type;
        this.month = month;
    }

    /**
     * Alpha runs 0 to 255 over 350 ms; three reverse repeats give four passes (up, down, up,
     * down), so about 1.4 s in all. A null date is ignored.
     */
    public void animateDate(Calendar calendar) {
        if (calendar == null)
            return;
        animateCalendar = calendar;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 255);
        valueAnimator.setDuration(350);
        valueAnimator.setRepeatCount(3);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Lets onDraw start painting the flashing cell under the day text.
                drawAnimateBg = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Resets to plain white so a later flash starts from a clean state.
                cellBgColor = Color.WHITE;
                drawAnimateBg = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cellBgColor = Color.WHITE;
                drawAnimateBg = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // For example, a value of 128 gives 0x80199FDE; invalidate then redraws with that
                // colour each frame.
                int value = (int) animation.getAnimatedValue();
                // 动画值作为透明度，叠加到背景色上
                cellBgColor = value << 24 | animateBgColor;
                invalidate();
            }
        });
        valueAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        switch (type) {
            case 0:
                // The light grey fill and divider mark the month title row; the month text goes
                // over them.
                canvas.drawARGB(255, 247, 247, 247);
                drawXLines(canvas);
                drawMonth(canvas);
                break;

            case 1:
                // The white fill comes first, then the flash, then the days, so day text stays on
                // top of the flashing background.
                canvas.drawARGB(255, 255, 255, 255);
                if (drawAnimateBg) {
                    drawAnimateBg(animateCalendar, canvas);
                }
                drawDays(canvas);
                break;
        }
    }

    /**
     * Finds the column whose Calendar equals the animated date, so all time fields must match, not
     * just the day. It then fills that whole cell from the top to mHeight with the current flash
     * colour.
     */
    private void drawAnimateBg(Calendar date, Canvas canvas) {
        if (date == null) return;
        int position = -1;
        for (CalendarSelectViewHelper.CalendarModel calendarModel : mDayNumbers) {
            if (calendarModel.getCalendar().equals(date)) {
                position = mDayNumbers.indexOf(calendarModel);
            }
        }
        // Dates not in this row produce no flash.
        if (position < 0) return;
        Rect rect = new Rect();
        Paint paint = new Paint();
        paint.setColor(cellBgColor);
        rect.left = itemWidth * position;
        rect.right = itemWidth * position + itemWidth;
        rect.bottom = mHeight;
        rect.top = 0;
        canvas.drawRect(rect, paint);
    }

    /**
     * Empty hook; day rows get their content only from a subclass override.
     */
    protected void drawDays(Canvas canvas) {

    }

    private void drawMonth(Canvas canvas) {
        float textSize = mMonthDrawPaint.getTextSize();
        // Subtracting half of (descent + ascent) centres the glyphs vertically: with mHeight 100,
        // ascent -40 and descent 10, the baseline lands at 50 + 15 = 65.
        int textY = (int) ((mHeight / 2) - (mMonthDrawPaint.descent() + mMonthDrawPaint.ascent()) / 2.0f);
        // 7/14 is the horizontal middle; with centre-aligned text the month label is centred in
        // the row.
        int dayX = (mWidth * (7) / 14);
        canvas.drawText(month, dayX, textY, mMonthDrawPaint);
    }

    /**
     * 画顶部的横线
     **/
    private void drawXLines(Canvas canvas) {
        // Divider at y = 0, the top edge of the title row.
        canvas.drawLine(0, 0, mWidth, 0, mLinePaint);
    }

    /**
     * Info icon type 1 means an icon is shown; drawSingleDay then skips drawing the "today" label.
     */
    protected boolean isShowIcon(CalendarSelectViewHelper.CalendarModel calendar) {
        return 1 == calendar.getInfoIconType();
    }

    /**
     * 设置文字画笔
     **/
    private void setUpPaints() {
        // Relies on size and lineSize already being set, which is why the constructor assigns them
        // first. Every text paint is centre-aligned, so the x passed to drawText is a cell's
        // centre.
        mMonthDrawPaint.setAntiAlias(true);
        mMonthDrawPaint.setTextSize(size * TEXT_SIZE_15);
        mMonthDrawPaint.setStyle(Paint.Style.FILL);
        mMonthDrawPaint.setColor(getResources().getColor(R.color.implus_month_tv_color));
        mMonthDrawPaint.setTextAlign(Paint.Align.CENTER);

        mDayNumPaint.setAntiAlias(true);
        mDayNumPaint.setTextSize(size * TEXT_SIZE_17);
        mDayNumPaint.setStyle(Paint.Style.FILL);
        mDayNumPaint.setTextAlign(Paint.Align.CENTER);

        mDayTextPaint.setAntiAlias(true);
        mDayTextPaint.setTextSize(size * TEXT_SIZE_14);
        mDayTextPaint.setStyle(Paint.Style.FILL);
        mDayTextPaint.setTextAlign(Paint.Align.CENTER);

        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(lineSize);
        mLinePaint.setColor(getResources().getColor(R.color.implus_calendar_divider));
        mLinePaint.setAntiAlias(true);

        mBgPaint.setColor(SELECTED_BACKGROUND_COLOR);

        mPricePaint.setTextSize(size * TEXT_SIZE_10);
        mPricePaint.setAntiAlias(true);
        mPricePaint.setStyle(Paint.Style.FILL);
        mPricePaint.setTextAlign(Paint.Align.CENTER);

        mPaint.setTextSize(size * TEXT_SIZE_10);
        mPaint.setTextAlign(Paint.Align.CENTER);

        mLabelPaint.setTextSize(size * TEXT_SIZE_10);
        mLabelPaint.setAntiAlias(true);
        mLabelPaint.setStyle(Paint.Style.FILL);
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // On the first pass the measured width is still 0, so it takes the spec width and mHeight.
        // Later passes keep the previously measured width, ignoring the new spec, and only
        // recompute the cell size and row height.
        if (getMeasuredWidth() == 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, mHeight);
        } else {
            // Widths at or above twice the screen width leave the cell size unchanged.
            if (getMeasuredWidth() < DensityUtils.getScreenWidth() * 2) {
                itemWidth = getMeasuredWidth() / 7;
                if (mIsShowFourLines) {
                    itemHeight = CalendarUtils.getLineHeight() + (int) Math.ceil(mPricePaint.getTextSize()) * 2 - CalendarUtils.getPixelFromDip(5);
                } else {
                    itemHeight = CalendarUtils.getLineHeight() + CalendarUtils.getPixelFromDip(4);
                }
                if (itemHeight != 0) {
                    setMeasuredDimension(getMeasuredWidth(), itemHeight);
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Same width guard as onMeasure; mWidth, cell size and mHeight are recomputed only for
        // widths below twice the screen width.
        if (w < DensityUtils.getScreenWidth() * 2) {
            mWidth = w;
            itemWidth = w / 7;
            if (mIsShowFourLines) {
                itemHeight = CalendarUtils.getLineHeight() + (int) Math.ceil(mPricePaint.getTextSize()) * 2 - CalendarUtils.getPixelFromDip(5);
                mHeight = CalendarUtils.getLineHeight() + (int) Math.ceil(mPricePaint.getTextSize()) * 2 - CalendarUtils.getPixelFromDip(5);
            } else {
                itemHeight = CalendarUtils.getLineHeight() + CalendarUtils.getPixelFromDip(4);
                mHeight = CalendarUtils.getLineHeight() + CalendarUtils.getPixelFromDip(4);
            }
            if (mHeight != oldh) {
                // Re-lays out at the current left/top with the recomputed height so the view takes
                // the new height immediately.
                layout(getLeft(), getTop(), getLeft() + mWidth, getTop() + mHeight);
                invalidate();
            }
        }
    }

    /**
     * Disabled days use the theme's disable colour and chosen days the theme's choose colour. A
     * normal day uses the primary colour when its date type is 2, or when it sits in a weekend
     * column and its type is not 1; otherwise it uses WORK_DAY. For example, column 6 with type 0
     * is primary, but column 6 with type 1 is WORK_DAY. Any other status throws.
     */
    protected int getPaintDateColor(CalendarSelectViewHelper.CalendarModel calendarModel, int pos, int status) {
        int color;
        if (status == STATUS_DISABLE) {
            color = mCalendarTheme.getDisableTextColor();
        } else if (STATUS_NORMAL == status) {
            if (calendarModel.getDateType() == 2 || (isWeekend(pos) && calendarModel.getDateType() != 1)) {
                color = mCalendarTheme.getPrimaryColor();
            } else {
                color = WORK_DAY;
            }
        } else if (STATUS_CHOOSE == status) {
            color = mCalendarTheme.getChooseTextColor();
        } else {
            throw new IllegalStateException("status not support");
        }
        return color;
    }

    /**
     * Uses the column only, so the first and last cells of every row count as weekend whatever
     * dates they hold.
     */
    protected boolean isWeekend(int pos) {
        return pos == 0 || pos == 6;
    }

    protected static final int STATUS_NORMAL = 0;
    protected static final int STATUS_CHOOSE = 1;
    protected static final int STATUS_DISABLE = 2;

    /**
     * When the day is today and the model enables showing today, it draws the localised "today"
     * string at y with mDayTextPaint, and leaves it out if an info icon is shown. Every other day
     * draws its day-of-month number at textY with mDayNumPaint.
     */
    protected void drawSingleDay(final CalendarSelectViewHelper.CalendarModel calendar, int pos, Canvas canvas, int x, int y, int textY, int status) {
        int color = getPaintDateColor(calendar, pos, status);
        boolean showIcon = isShowIcon(calendar);
        Rect rect = new Rect();
        if (calendar.isToday() && mCalendarModel != null && mCalendarModel.getShowToday()) {
            String text = SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_today);
            mDayTextPaint.setColor(color);
            int textHeight = y;
            if (!showIcon) {
                canvas.drawText(text, x, textHeight, mDayTextPaint);
            }
            mDayTextPaint.getTextBounds(text, 0, text.length(), rect);
        } else {
            mDayNumPaint.setColor(color);
            String text = String.valueOf(calendar.getCalendar().get(Calendar.DAY_OF_MONTH));
            canvas.drawText(text, x, textY, mDayNumPaint);
            mDayNumPaint.getTextBounds(text, 0, text.length(), rect);
        }
    }

    /**
     * 传入横向偏移获取对应的日期
     **/
    protected CalendarSelectViewHelper.CalendarModel getDateFromOffset(float offsetX) {
        // Truncates toward zero, so offset 400 with 154 px cells gives column 2, and a small
        // negative offset such as -50 also gives column 0. Out-of-range columns return null.
        int position = (int) (offsetX / itemWidth);
        if (null != mDayNumbers && (position >= 0 && position < mDayNumbers.size())) {
            return mDayNumbers.get(position);
        }
        return null;
    }

    protected View getSelectDayPopView(float offsetX) {

        // Needs itemWidth and mHeight above 0, otherwise Bitmap.createBitmap throws. RGB_565 has
        // no alpha, so the snapshot is opaque.
        Bitmap bitmap = Bitmap.createBitmap(itemWidth, mHeight, Bitmap.Config.RGB_565);
        Canvas cacheCanvas = new Canvas(bitmap);
        // Shifts the canvas left by the cell's start so only that cell lands in the bitmap: offset
        // 400 with 154 px cells translates by -308.
        cacheCanvas.translate(-(int) (offsetX / itemWidth) * itemWidth, 0);
        draw(cacheCanvas);

        ImageView popView = new ImageView(getContext());
        popView.setImageBitmap(bitmap);

        return popView;
    }

    /**
     * Stays 0 until onMeasure or onSizeChanged has run.
     */
    public int getItemHeight() {
        return itemHeight;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public void setCalendarViewBase(CalendarViewBase calendarViewBase) {
        this.calendarViewBase = calendarViewBase;
    }

    public CalendarViewBase getCalendarViewBase() {
        return calendarViewBase;
    }
}
