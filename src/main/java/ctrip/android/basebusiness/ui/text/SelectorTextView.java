/*
 * Builds a text view's background and text color from XML attributes at inflation time. The
 * three-argument constructor calls init, which reads the SelectorTextView styleable once.
 * setTextColor turns that styleable into a ColorStateList. init then builds gradient drawables for
 * the normal, pressed, selected and disabled states, all sharing one orientation, and adds strokes
 * and corner radii to each. It packs them into a StateListDrawable that becomes the background.
 * When attributes are given, the normal drawable is always built; the other three are built only
 * when their start color is set.
 */
package ctrip.android.basebusiness.ui.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import ctrip.android.basebusinessui.R;

public class SelectorTextView extends AppCompatTextView {
    /**
     * Marks an attribute as absent when passed as the default to getColor or getDimension; it
     * equals Integer.MIN_VALUE, and the float default used for dimensions casts back to exactly
     * this int.
     */
    private static final int ATTRIBUTES_NOT_SET = 0x80000000;

    /**
     * Codes read from selector_orientation and turned into gradient directions by getOrientation.
     */
    private static final int ORIENTATION_LEFT_RIGHT = 0;
    private static final int ORIENTATION_TOP_BOTTOM = 1;
    private static final int ORIENTATION_RIGHT_LEFT = 2;
    private static final int ORIENTATION_BOTTOM_TOP = 3;
    private static final int ORIENTATION_TR_BL = 4;
    private static final int ORIENTATION_BR_TL = 5;
    private static final int ORIENTATION_BL_TR = 6;
    private static final int ORIENTATION_TL_BR = 7;

    /**
     * Code 0 and any value outside 1 to 7 fall to the default branch and give LEFT_RIGHT, so the
     * result is never null.
     */
    @NonNull
    private GradientDrawable.Orientation getOrientation(int index) {
        switch (index) {
            case ORIENTATION_TOP_BOTTOM:
                return GradientDrawable.Orientation.TOP_BOTTOM;
            case ORIENTATION_RIGHT_LEFT:
                return GradientDrawable.Orientation.RIGHT_LEFT;
            case ORIENTATION_BOTTOM_TOP:
                return GradientDrawable.Orientation.BOTTOM_TOP;
            case ORIENTATION_TR_BL:
                return GradientDrawable.Orientation.TR_BL;
            case ORIENTATION_BR_TL:
                return GradientDrawable.Orientation.BR_TL;
            case ORIENTATION_BL_TR:
                return GradientDrawable.Orientation.BL_TR;
            case ORIENTATION_TL_BR:
                return GradientDrawable.Orientation.TL_BR;
            case ORIENTATION_LEFT_RIGHT:
            default:
                return GradientDrawable.Orientation.LEFT_RIGHT;
        }
    }
    /**
     * Reads every styling attribute and sets the background; it must run after the superclass
     * constructor.
     */
    private void init(AttributeSet attrs) {
        // Without attributes no styling is applied, so the view keeps its inherited background and
        // text color.
        if (attrs == null)
            return;

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SelectorTextView);
        // Text colors are read from the same TypedArray, so this must happen before it is recycled
        // further down.
        setTextColor(ta);
        // The normal start color defaults to 0, which is fully transparent. The end color defaults
        // to the start, so setting only a start of red gives colors {red, red}, a flat fill.
        int defaultColor = ta.getColor(R.styleable.SelectorTextView_selector_gradient_color_normal_start, 0);
        // One orientation is shared by the gradients of all four states.
        final GradientDrawable.Orientation orientation = getOrientation(ta.getInt(R.styleable.SelectorTextView_selector_orientation, 0));
        final int[] colors = new int[] {
                defaultColor,
                ta.getColor(R.styleable.SelectorTextView_selector_gradient_color_normal_end, defaultColor),
        };
        final GradientDrawable drawNormal = new GradientDrawable(orientation, colors);
        // The attribute value is passed straight to setShape, so its values must match
        // GradientDrawable shape constants.
        drawNormal.setShape(ta.getInt(R.styleable.SelectorTextView_selector_shape, GradientDrawable.RECTANGLE));

        // Unlike the normal state, there is no transparent fallback here: without a pressed start
        // color no pressed drawable exists, and a pressed view shows the normal one.
        int defaultColor2 = ta.getColor(R.styleable.SelectorTextView_selector_gradient_color_pressed_start, ATTRIBUTES_NOT_SET);
        final GradientDrawable drawPressed;
        if (defaultColor2 != ATTRIBUTES_NOT_SET) {
            final int[] colors2 = new int[] {
                    defaultColor2,
                    ta.getColor(R.styleable.SelectorTextView_selector_gradient_color_pressed_end, defaultColor2),
            };
            drawPressed = new GradientDrawable(orientation, colors2);
            drawPressed.setShape(ta.getInt(R.styleable.SelectorTextView_selector_shape_pressed, GradientDrawable.RECTANGLE));
        } else {
            drawPressed = null;
        }

        int defaultColor3 = ta.getColor(R.styleable.SelectorTextView_selector_gradient_color_selected_start, ATTRIBUTES_NOT_SET);
        final GradientDrawable drawSelected;
        if (defaultColor3 != ATTRIBUTES_NOT_SET) {
            final int[] colors3 = new int[] {
                    defaultColor3,
                    ta.getColor(R.styleable.SelectorTextView_selector_gradient_color_selected_end, defaultColor3),
            };
            drawSelected = new GradientDrawable(orientation, colors3);
            drawSelected.setShape(ta.getInt(R.styleable.SelectorTextView_selector_shape_selected, GradientDrawable.RECTANGLE));
        } else {
            drawSelected = null;
        }

        int defaultColor4 = ta.getColor(R.styleable.SelectorTextView_selector_gradient_color_disable_start, ATTRIBUTES_NOT_SET);
        final GradientDrawable drawDisable;
        if (defaultColor4 != ATTRIBUTES_NOT_SET) {
            final int[] colors4 = new int[] {
                    defaultColor4,
                    ta.getColor(R.styleable.SelectorTextView_selector_gradient_color_disable_end, defaultColor4),
            };
            drawDisable = new GradientDrawable(orientation, colors4);
            drawDisable.setShape(ta.getInt(R.styleable.SelectorTextView_selector_shape_disable, GradientDrawable.RECTANGLE));
        } else {
            drawDisable = null;
        }

        // Stroke width defaults to 0 and is truncated to whole pixels; a stroke is drawn only when
        // a color is given.
        final int strokeWidth = (int) ta.getDimension(R.styleable.SelectorTextView_selector_stroke_width, 0f);
        final int strokeColor = ta.getColor(R.styleable.SelectorTextView_selector_stroke_color, ATTRIBUTES_NOT_SET);
        if (strokeColor != ATTRIBUTES_NOT_SET) {
            drawNormal.setStroke(strokeWidth, strokeColor);
        }

        if (drawPressed != null) {
            // Pressed stroke width and color inherit the normal ones when absent, so a normal
            // stroke color alone outlines every state. If neither color is set, strokeColor2
            // remains the sentinel and no stroke is added.
            final int strokeWidth2 = (int) ta.getDimension(R.styleable.SelectorTextView_selector_stroke_width_pressed, strokeWidth);
            final int strokeColor2 = ta.getColor(R.styleable.SelectorTextView_selector_stroke_color_pressed, strokeColor);
            if (strokeColor2 != ATTRIBUTES_NOT_SET) {
                drawPressed.setStroke(strokeWidth2, strokeColor2);
            }
        }

        if (drawSelected != null) {
            // Same inheritance as the pressed stroke, applied to the selected drawable.
            final int strokeWidth3 = (int) ta.getDimension(R.styleable.SelectorTextView_selector_stroke_width_selected, strokeWidth);
            final int strokeColor3 = ta.getColor(R.styleable.SelectorTextView_selector_stroke_color_selected, strokeColor);
            if (strokeColor3 != ATTRIBUTES_NOT_SET) {
                drawSelected.setStroke(strokeWidth3, strokeColor3);
            }
        }

        if (drawDisable != null) {
            // Same inheritance as the pressed stroke, applied to the disabled drawable.
            final int strokeWidth4 = (int) ta.getDimension(R.styleable.SelectorTextView_selector_stroke_width_disable, strokeWidth);
            final int strokeColor4 = ta.getColor(R.styleable.SelectorTextView_selector_stroke_color_disable, strokeColor);
            if (strokeColor4 != ATTRIBUTES_NOT_SET) {
                drawDisable.setStroke(strokeWidth4, strokeColor4);
            }
        }

        // A single radius takes precedence over the per-corner attributes whenever it is present.
        final int cornersRadius = (int) ta.getDimension(R.styleable.SelectorTextView_selector_corners_radius, ATTRIBUTES_NOT_SET);
        if (cornersRadius != ATTRIBUTES_NOT_SET) {
            drawNormal.setCornerRadius(cornersRadius);
            if (drawPressed != null)
                drawPressed.setCornerRadius(cornersRadius);
            if (drawSelected != null)
                drawSelected.setCornerRadius(cornersRadius);
            if (drawDisable != null)
                drawDisable.setCornerRadius(cornersRadius);

        } else {
            // setCornerRadii takes x,y pairs clockwise from top-left, so each corner's value fills
            // both slots. For example, left_top of 8px sets indices 0 and 1. Missing corners stay
            // square, and the same array is shared by every drawable.
            final float[] cornersRadii = new float[8];
            cornersRadii[0] = cornersRadii[1] = (int) ta.getDimension(R.styleable.SelectorTextView_selector_corners_radius_left_top, 0f);
            cornersRadii[2] = cornersRadii[3] = (int) ta.getDimension(R.styleable.SelectorTextView_selector_corners_radius_right_top, 0f);
            cornersRadii[4] = cornersRadii[5] = (int) ta.getDimension(R.styleable.SelectorTextView_selector_corners_radius_right_bottom, 0f);
            cornersRadii[6] = cornersRadii[7] = (int) ta.getDimension(R.styleable.SelectorTextView_selector_corners_radius_left_bottom, 0f);
            drawNormal.setCornerRadii(cornersRadii);

            if (drawPressed != null)
                drawPressed.setCornerRadii(cornersRadii);
            if (drawSelected != null)
                drawSelected.setCornerRadii(cornersRadii);
            if (drawDisable != null)
                drawDisable.setCornerRadii(cornersRadii);
        }

        // Every attribute read must come before this call.
        ta.recycle();

        // StateListDrawable uses the first entry whose states match, so insertion order sets
        // priority: disabled, then pressed or hovered, then selected, then normal.
        StateListDrawable bg = new StateListDrawable();
        if (drawDisable != null)
            bg.addState(new int[] { -android.R.attr.state_enabled }, drawDisable);
        if (drawPressed != null) {
            bg.addState(new int[] { android.R.attr.state_pressed }, drawPressed);
            bg.addState(new int[] { android.R.attr.state_hovered }, drawPressed);
        }
        // Without a selected color, a selected view reuses the pressed drawable if one exists.
        if (drawSelected != null)
            bg.addState(new int[] { android.R.attr.state_selected }, drawSelected);
        else if (drawPressed != null) {
            bg.addState(new int[] { android.R.attr.state_selected }, drawPressed);
        }
        // An empty state set matches any state, so it has to be added last or it would hide the
        // entries after it.
        bg.addState(new int[0], drawNormal);
        // setBackground exists from API 16; older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            setBackground(bg);
        else
            setBackgroundDrawable(bg);
    }

    /**
     * Does nothing unless a normal text color is set, and each other state defaults to that normal
     * color.
     */
    private void setTextColor(TypedArray a) {
        final int normalTextColor = a.getColor(R.styleable.SelectorTextView_selector_text_color_normal, ATTRIBUTES_NOT_SET);
        if (normalTextColor == ATTRIBUTES_NOT_SET) {
            return;
        }

        // 设置文字颜色
        final int disableTextColor = a.getColor(R.styleable.SelectorTextView_selector_text_color_disable, normalTextColor);
        final int pressedTextColor = a.getColor(R.styleable.SelectorTextView_selector_text_color_pressed, normalTextColor);
        final int selectedTextColor = a.getColor(R.styleable.SelectorTextView_selector_text_color_selected, normalTextColor);

        // Parallel to states below, entry by entry, in the same priority order as the background;
        // hovered has no text color of its own.
        int[] colors = new int[] { disableTextColor, pressedTextColor, selectedTextColor, normalTextColor};

        // The empty array must stay last because it matches every state.
        int[][] states = new int[][] { { -android.R.attr.state_enabled }, { android.R.attr.state_pressed}, { android.R.attr.state_selected}, new int[0] };
        setTextColor(new ColorStateList(states, colors));
    }

    /**
     * Passes null attributes, so init returns at once and no selector styling is applied.
     */
    private SelectorTextView(Context context) {
        this(context, null);
    }

    public SelectorTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }
}
