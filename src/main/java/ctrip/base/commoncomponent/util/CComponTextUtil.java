/*
 * Static helpers only: the two-argument form does the work, and the one-argument form passes a
 * stroke width of 1.0.
 */
package ctrip.base.commoncomponent.util;

import android.graphics.Paint;
import android.widget.TextView;

/**
 * Draws a TextView's text bolder by stroking its glyphs, so any font gets a medium or bold look;
 * a larger stroke width gives a bolder text.
 */
public class CComponTextUtil {

    private static final float DEFAULT_STROKE_WIDTH = 1.0f;

    public static void setTextBold(TextView textView) {
        setTextBold(textView, DEFAULT_STROKE_WIDTH);
    }

    public static void setTextBold(TextView textView, float strokeWidth) {
        if (textView == null) {
            return;
        }
        // The TextView's own Paint is changed, so the bold look persists for later text in that
        // view; invalidate forces the redraw.
        Paint paint = textView.getPaint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(strokeWidth);
        textView.invalidate();
    }
}
