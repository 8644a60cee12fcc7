/*
 * Sets the drawable's bounds, then passes it as the only compound drawable, so each call clears
 * the other three sides.
 */
package ctrip.android.basebusiness.ui.text;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that places one drawable by side number at a given size.
 */
public class CtripTextView extends TextView {

    public CtripTextView(Context context) {
        super(context);
    }

    public CtripTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param direction 0 left, 1 top, 2 right, 3 bottom
     * @param width     pixels; 0 or less uses the drawable's own size (both must be given)
     */
    public void setCompoundDrawable(Drawable drawable, int direction, int width, int height) {
        // A null drawable skips the bounds step and clears all four sides.
        if (drawable != null) {
            if (width > 0 && height > 0) {
                drawable.setBounds(0, 0, width, height);
            } else {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
        }
        // A direction outside 0 to 3 matches no side and clears all four.
        setCompoundDrawables(direction == 0 ? drawable : null, direction == 1 ? drawable : null,
                direction == 2 ? drawable : null, direction == 3 ? drawable : null);
    }
}
