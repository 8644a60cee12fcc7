/*
 * Draws text with an outline by keeping a second plain TextView whose paint uses stroke style, and
 * drawing it beneath this view's own text. The stroke color and width come from the MapStrokeText
 * styleable attributes. The outline only appears after enableStroke(true, ...); until then every
 * override simply passes through to the superclass. While stroke is on, layout, measure,
 * background, padding, bold and text-size changes are copied to the outline view so both line up,
 * and onMeasure copies this view's text into it. Changes made while stroke is off are not copied
 * later.
 */
package ctrip.android.map;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import ctrip.foundation.util.DeviceUtil;

/**
 * 有描边效果的TextView
 */
public class CMapStrokeTextView extends AppCompatTextView {

    private int strokeColor = 0xFFFFFFFF;
    /**
     * One dip converted to pixels. It is used as the stroke width unless the XML attribute
     * supplies a different dimension.
     */
    private float strokeWidth = DeviceUtil.getPixelFromDip(1);
    /**
     * Not added as a child here; this view measures, lays out and draws it itself. The
     * single-argument constructor leaves it null, so that instance never draws an outline.
     */
    private TextView outlineTextView = null;


    public CMapStrokeTextView(Context context) {
        super(context);
    }

    public CMapStrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlineTextView = new TextView(context, attrs);
        init(attrs);
    }

    public CMapStrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        outlineTextView = new TextView(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * False by default, so the outline stays hidden until enableStroke is called with true.
     */
    private boolean strokeEnabled;

    /**
     * Reads the attributes before configuring the paint, so XML values override the field
     * defaults. Gravity and text size are copied once here; after that, size changes reach the
     * outline only through the setTextSize overrides while stroke is on.
     */
    private void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MapStrokeText);
        if (a != null) {
            strokeColor = a.getColor(R.styleable.MapStrokeText_map_stroke_color, strokeColor);
            strokeWidth = a.getDimension(R.styleable.MapStrokeText_map_stroke_width, strokeWidth);
            a.recycle();
        }
        TextPaint textPaint = outlineTextView.getPaint();
        textPaint.setStrokeWidth(strokeWidth);
        // STROKE style makes the outline paint draw only glyph edges, strokeWidth pixels wide,
        // instead of filled glyphs.
        textPaint.setStyle(Paint.Style.STROKE);
        outlineTextView.setGravity(getGravity());
        // Uses COMPLEX_UNIT_PX because getTextSize already returns pixels; the default unit would
        // scale the size a second time.
        outlineTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
    }

    /**
     * When enable is false, the color argument is ignored and the stored color is left unchanged.
     */
    public void enableStroke(boolean enable, int strokeColor) {
        strokeEnabled = enable;
        if (enable) {
            this.strokeColor = strokeColor;
            if (outlineTextView != null) {
                outlineTextView.setTextColor(strokeColor);
            }
        }
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        // Gives the outline the same bounds so its text is drawn at the same origin as this view's
        // text.
        if (strokeEnabled && outlineTextView != null) {
            outlineTextView.layout(l, t, r, b);
        }
        super.layout(l, t, r, b);
    }

    /**
     * Order matters: drawing the outline first lets super.onDraw fill the glyph interiors over it,
     * so only the outer edge of the stroke remains visible.
     */
    protected void onDraw(Canvas canvas) {
        if (strokeEnabled && outlineTextView != null) {
            outlineTextView.draw(canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (strokeEnabled && outlineTextView != null) {
            outlineTextView.layout(left, top, right, bottom);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures first; the outline is then synced and measured with the same specs so
        // both views end up the same size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (strokeEnabled && outlineTextView != null) {
            CharSequence s1 = outlineTextView.getText();
            CharSequence s2 = getText();
            // Copies the text only when it differs. For example, after setText("B") replaces "A",
            // the next measure pass sets the outline to "B" and schedules a redraw.
            if (s1 == null || !s1.equals(s2)) {
                outlineTextView.setText(s2);
                postInvalidate();
            }
            outlineTextView.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setBackground(Drawable background) {
        if (strokeEnabled && outlineTextView != null) {
            outlineTextView.setBackground(background);
        }
        super.setBackground(background);
    }

    @Override
    public void setBackgroundResource(int resid) {
        if (strokeEnabled && outlineTextView != null) {
            outlineTextView.setBackgroundResource(resid);
        }
        super.setBackgroundResource(resid);

    }

    /**
     * Fake bold thickens the glyphs through the paint; applying it to both paints keeps the
     * outline around the thicker fill.
     */
    public void setBold(boolean bold) {
        if (strokeEnabled && outlineTextView != null) {
            outlineTextView.getPaint().setFakeBoldText(bold);
        }
        getPaint().setFakeBoldText(bold);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (strokeEnabled && outlineTextView != null) {
            outlineTextView.setLayoutParams(params);
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        if (strokeEnabled && outlineTextView != null) {
            outlineTextView.setPadding(left, top, right, bottom);
        }
        super.setPadding(left, top, right, bottom);
    }

    @Override
    public void setTextSize(float size) {
        if (strokeEnabled && outlineTextView != null) {
            // The one-argument form uses the TextView default unit on both views, so their sizes
            // stay equal.
            outlineTextView.setTextSize(size);
        }
        super.setTextSize(size);
    }

    @Override
    public void setTextSize(int unit, float size) {
        if (strokeEnabled && outlineTextView != null) {
            outlineTextView.setTextSize(unit, size);
        }
        super.setTextSize(unit, size);
    }

}
