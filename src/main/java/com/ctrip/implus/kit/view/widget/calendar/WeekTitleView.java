/*
 * Draws a single row of seven weekday labels across the view's full width, starting with the
 * character for Sunday. The constructor converts 1 dp to pixels once and prepares the paints. Each
 * onDraw re-reads the current width and height, so the labels follow layout changes. The first and
 * last columns use the primary color of the theme passed to setTheme, or a fixed default when none
 * is set, and the other five use a fixed work-day color; setTheme itself does not redraw.
 */
package com.ctrip.implus.kit.view.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class WeekTitleView extends View {
  private final int TEXT_SIZE_12 = 12;
  private Paint mWeekDrawPaint = new Paint();
  private Paint linePaint = new Paint();
  protected float lineSize = 1.0f;
  private final int WORK_DAY = 0xFF333333;
  private final int REST_DAY = 0xFF0086F6;

  private CalendarTheme mTheme;
  protected int mWidth, mHeight;
  private String[] weeks = {"日", "一", "二", "三", "四", "五", "六"};
  protected int mScreenWidth = 1080;
  private float size;

  private WeekTitleView(Context context) {
    this(context, null);
  }

  public WeekTitleView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public WeekTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // This is the number of pixels per dp on this display. The text size is 12 times this value,
    // so the labels keep the same physical size across screen densities.
    size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getContext().getResources().getDisplayMetrics());
    setUpPaints();
  }

  private void setUpPaints() {
    mWeekDrawPaint.setFakeBoldText(false);
    mWeekDrawPaint.setAntiAlias(true);
    mWeekDrawPaint.setTextSize(TEXT_SIZE_12 * size);
    mWeekDrawPaint.setStyle(Paint.Style.FILL);
    mWeekDrawPaint.setTextAlign(Paint.Align.CENTER);

    linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    linePaint.setStyle(Paint.Style.STROKE);
    linePaint.setStrokeWidth(lineSize);
    linePaint.setColor(Color.parseColor("#111111"));
    linePaint.setAntiAlias(true);
  }

  @Override protected void onDraw(Canvas canvas) {
    drawWeek(canvas);
  }

  private void drawWeek(Canvas canvas) {
    mWidth = getWidth();
    mHeight = getHeight();
    float textHeight = mWeekDrawPaint.getTextSize();
    // Adding the text size to the view height and halving puts the baseline half a text height
    // below the middle, which roughly centres the glyphs. For a 100 px tall view with 36 px text,
    // the baseline is at 68.
    float textBaseLine = (textHeight + mHeight) / 2;
    for (int i = 0; i < 7; i++) {
      // This is the centre of column i when the width is split into seven equal columns. The
      // arithmetic is done in int, so at 1080 px the first centre is 1080 / 14 = 77, not 77.14.
      float textCenterX = (i * 2 + 1) * mWidth / 14;
      int color = 0;
      // Indices 0 and 6 are the first and last entries of weeks, which are the two weekend days.
      if (i == 0 || i == 6) {
        if (mTheme != null) {
          color = mTheme.getPrimaryColor();
        } else {
          color = REST_DAY;//默认主题
        }
      } else {
        color = WORK_DAY;
      }
      mWeekDrawPaint.setColor(color);
      canvas.drawText(weeks[i], textCenterX, (int) textBaseLine, mWeekDrawPaint);
    }
  }

  private void drawXLines(Canvas canvas) {
    canvas.drawLine(0, mHeight - lineSize, mWidth, mHeight - lineSize, linePaint);
  }

  public void setTheme(CalendarTheme theme) {
    this.mTheme = theme;
  }
}
