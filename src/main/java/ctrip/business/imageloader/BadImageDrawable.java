/*
 * Draws a warning overlay over an image: a red stroke along the drawable's bounds and three red
 * text lines giving the view size, the image size and the ratio passed in. All the text is fixed
 * when the drawable is built, and draw only lays it out inside the current bounds. Alpha and color
 * filter are applied to both paints.
 */
package ctrip.business.imageloader;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Overlay marking an image far larger than the view showing it: a red frame with the view size,
 * the image size and their pixel ratio.
 */
public class BadImageDrawable extends Drawable {

  private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final String[] lines;

  public BadImageDrawable(int viewWidth, int viewHeight, int imageWidth, int imageHeight, float ratio) {
    framePaint.setStyle(Paint.Style.STROKE);
    framePaint.setStrokeWidth(4);
    framePaint.setColor(Color.RED);
    textPaint.setColor(Color.RED);
    textPaint.setTextSize(24);
    lines = new String[]{"view " + viewWidth + "x" + viewHeight, "image " + imageWidth + "x" + imageHeight,
        "ratio " + String.format("%.1f", ratio)};
  }

  @Override
  public void draw(Canvas canvas) {
    Rect bounds = getBounds();
    canvas.drawRect(bounds, framePaint);
    // The first baseline sits one text height plus 4 below the top, and each later line is one
    // more such step down: with top 0 and size 24 the lines sit at 28, 56 and 84, 8 pixels in from
    // the left.
    float y = bounds.top + textPaint.getTextSize() + 4;
    for (String line : lines) {
      canvas.drawText(line, bounds.left + 8, y, textPaint);
      y += textPaint.getTextSize() + 4;
    }
  }

  @Override
  public void setAlpha(int alpha) {
    framePaint.setAlpha(alpha);
    textPaint.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    framePaint.setColorFilter(colorFilter);
    textPaint.setColorFilter(colorFilter);
  }

  @Override
  public int getOpacity() {
    // Only the frame and the text are painted, so whatever lies beneath shows through.
    return PixelFormat.TRANSLUCENT;
  }
}
