/*
 * An image view for an image message's picture that adds nothing to AppCompatImageView. Both
 * constructors only pass their arguments on, and whoever holds the view sets its size.
 */
package com.ctrip.implus.kit.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The picture of an image message; the holder sizes it to the picture's shape.
 */
public class OverlayImageView extends AppCompatImageView {

    public OverlayImageView(Context context) {
        super(context);
    }

    public OverlayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
