/*
 * Draws the spanned text with its own text size and moves it so its vertical center matches the
 * center of the line it sits in. The span keeps the surrounding line height and only sets the
 * width to the measured text.
 */
package ctrip.base.ui.gallery;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

class VerticalCenterSpan extends ReplacementSpan {
  /**
   * Size applied to a copy of the incoming paint in both measuring and drawing, so the width
   * reserved matches what is drawn.
   */
  private float textSize;

  public VerticalCenterSpan(float textSize) {
    this.textSize = textSize;
  }

  private TextPaint createTextPaint(Paint paint) {
    TextPaint textPaint = new TextPaint(paint);
    textPaint.setTextSize(textSize);
    return textPaint;
  }

  @Override
  public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
    CharSequence charFirst = text.subSequence(start, end);
    TextPaint textPaint = createTextPaint(paint);

    Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
    // Integer math: the text center is y plus half of ascent plus descent, and the line center is
    // the midpoint of top and bottom. For example, ascent -20, descent 5, y 30, top 0, bottom 40
    // gives 45/2 = 22 minus 20, so dis is 2 and the baseline moves to 28.
    float dis = (metrics.descent + y + y + metrics.ascent) / 2 - (top + bottom) / 2;

    canvas.drawText(charFirst.toString(), x, y - dis, textPaint);
  }

  @Override
  public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
    CharSequence charFirst = text.subSequence(start, end);
    TextPaint textPaint = createTextPaint(paint);
    // Font metrics are left untouched here, so the line height still comes from the original
    // paint.
    return (int) textPaint.measureText(charFirst.toString());
  }
}
