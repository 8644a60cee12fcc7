/*
 * An image view whose height follows the aspect ratio of the picture size passed to
 * setPicWidthHeight, which stores that size and requests a new layout.
 */
package ctrip.business.pic.album.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class MaskResizableImageView extends AppCompatImageView {
    private int picWidth;
    private int picHeight;

    public MaskResizableImageView(Context context) {
        super(context);
    }

    public MaskResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Normal measuring applies until both sizes are positive. After that, the width comes from
        // the spec and height = picHeight * width / picWidth, so a width of 1080 for a 400x300
        // picture gives a height of 810.
        if (picWidth <= 0 || picHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) ((float) (picHeight * width) / picWidth);
        setMeasuredDimension(width, height);
    }

    public void setPicWidthHeight(int picWidth, int picHeight) {
        this.picWidth = picWidth;
        this.picHeight = picHeight;
        requestLayout();
    }
}
