/*
 * Draws a themed Android button whose fixed height, corner radius, padding and colors come from
 * XML attributes or setters, and which can show a spinning progress drawable in place of its
 * label. The constructor runs init (color tables and defaults), then initFromAttributes, setHeight
 * and initText, in that order, because each step reads fields the previous one wrote. The
 * background, text color and height are rebuilt from the shared fields bgColor, borderColor,
 * mCornerRadius and currentSize when colors or the enabled state change. loading() and restore()
 * toggle a flag that onDraw and onMeasure check, so the spinner replaces the text until restore or
 * detachment.
 */
package ctrip.android.basecupui.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import ctrip.android.basecupui.R;
import ctrip.foundation.util.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

public class CtripUIButton extends Button {
    private int blue;
    private int orange_end;
    private int orange_start;
    private int gray;
    private int none;
    private int white;

    private CircularAnimatedDrawable circularAnimatedDrawable;

    private boolean loading;
    // 动画颜色
    private int loadingColor;
    // 背景颜色
    private int bgColor;
    // 边框颜色
    private int borderColor;
    // 默认控件高度
    private int buttonSize;
    // 文字大小
    private int buttonTextSize;
    // 颜色类型控制,目前类型有无色，蓝色，灰色，橙色，白色
    private Map<String, Integer> bgColorMap = new HashMap<>();
    /**
     * Keys are the string form of the integer bg/border color attribute values: bgColorMap holds
     * keys 0 to 2 and borderColorMap 0 to 4, and both are filled only by init.
     */
    private Map<String, Integer> borderColorMap = new HashMap<>();

    // 缓存高度值
    private int mHeight = 0;
    // 设置背景颜色
    private String BGCOLOR_TRANSPARENT = "0";
    private String BGCOLOR_BLUE = "1";
    private String BGCOLOR_ORANGE = "2";
    // 设置边框颜色
    private String BORDERCOLOR_NONE = "0";
    private String BORDERCOLOR_BLUE = "1";
    private String BORDERCOLOR_GRAY = "2";
    private String BORDERCOLOR_ORANGE = "3";
    private String BORDERCOLOR_WHITE = "4";

    /**
     * These sizes are in dp and are converted to pixels at use; parseButtonSize overwrites
     * mCornerRadius with 4 or 6.
     */
    private int mCornerRadius = 4;
    private int mStrokeWidth = 1;
    private int smallSizeDp = 30;
    private int middleSizeDp = 36;
    private int largeSizeDp = 44;

    private int textSmall = 13;
    private int textMiddle = 15;
    private int textLarge = 17;

    private int padding_lg = 20;
    private int padding_mid = 16;

    private int LOADING_SIZE_LG = 24;
    private int LOADING_SIZE_SM = 20;

    private int LOADING_CIRCLE_RADIUS_LG = 2;
    private int LOADING_CIRCLE_RADIUS_SM = 2;
    private boolean supportRippleDrawable = false;

    private Context context;

    /**
     * Size class set by parseButtonSize: 0 small, 1 large, 2 middle. Only 0 picks the small
     * spinner, and only 1 picks the larger icon size and padding.
     */
    private int currentSize = 2;

    public CtripUIButton(Context context) {
        this(context, null);
    }

    public CtripUIButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * init must run before initFromAttributes because the attribute values are looked up in the
     * maps init fills, and setHeight must follow the size parsing that sets buttonSize.
     */
    public CtripUIButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context);
        initFromAttributes(context, attrs);
        setHeight();
        initText();
    }

    /**
     * @param canvas 绘制圆形进度条
     */
    private void drawCircleProgress(Canvas canvas) {
        // A running spinner is reused and drawn centered; translating by half its size from the
        // clip center, e.g. clip 300x132 px with a 72 px drawable, moves the origin to (114, 30).
        if (circularAnimatedDrawable != null && circularAnimatedDrawable.isRunning()) {
            canvas.save();
            canvas.translate(canvas.getClipBounds().centerX() - circularAnimatedDrawable.getBounds().width() / 2.0f,
                    canvas.getClipBounds().centerY() - circularAnimatedDrawable.getBounds().height() / 2.0f);
            circularAnimatedDrawable.setProgress(-1);
            circularAnimatedDrawable.draw(canvas);
            canvas.restore();
        } else {
            // The first draw after loading() only builds and starts the spinner, sized 20 dp for
            // the small class and 24 dp otherwise, so nothing is painted that frame; the callback
            // set to this view is how the Drawable requests later redraws.
            int radius = DeviceUtil
                    .getPixelFromDip(currentSize == 0 ? LOADING_CIRCLE_RADIUS_SM : LOADING_CIRCLE_RADIUS_LG);
            int drawableSize = DeviceUtil.getPixelFromDip(currentSize == 0 ? LOADING_SIZE_SM : LOADING_SIZE_LG);
            circularAnimatedDrawable = new CircularAnimatedDrawable(this, radius, loadingColor);
            circularAnimatedDrawable.setBounds(0, 0, drawableSize, drawableSize);
            circularAnimatedDrawable.setCallback(this);
            circularAnimatedDrawable.start();
        }
    }

    /**
     * 是否有背景
     */
    private boolean hasBG() {
        // Any color other than the transparent one counts as a background, including colors passed
        // to setBGColor that are not in the map.
        return bgColor != bgColorMap.get(BGCOLOR_TRANSPARENT);
    }

    /**
     * 初始化
     */
    private void init(Context context) {

        none = ContextCompat.getColor(context, R.color.transparent);
        blue = ContextCompat.getColor(context, R.color.main_blue);
        gray = ContextCompat.getColor(context, R.color.color_999999);
        orange_start = ContextCompat.getColor(context, R.color.color_orange_start);
        orange_end = ContextCompat.getColor(context, R.color.color_orange_end);
        white = ContextCompat.getColor(context,R.color.white);

        bgColorMap.put(BGCOLOR_TRANSPARENT, none);
        bgColorMap.put(BGCOLOR_BLUE, blue);
        bgColorMap.put(BGCOLOR_ORANGE, orange_end);
        borderColorMap.put(BORDERCOLOR_NONE, none);
        borderColorMap.put(BORDERCOLOR_BLUE, blue);
        borderColorMap.put(BORDERCOLOR_GRAY, gray);
        borderColorMap.put(BORDERCOLOR_ORANGE, orange_end);
        borderColorMap.put(BORDERCOLOR_WHITE, white);
        // These defaults match the attribute defaults used in initFromAttributes: blue fill, no
        // border, middle size, white spinner.
        bgColor = blue;
        borderColor = none;
        buttonSize = middleSizeDp;
        loadingColor = Color.WHITE;
    }

    /**
     * 初始化属性
     */
    private void initFromAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CtripUIButton);
            if (a != null) {
                // Each integer attribute is turned into a string key for the map lookup, so a bg
                // value of 2 selects orange_end.
                bgColor = bgColorMap
                        .get(String.valueOf(a.getInt(R.styleable.CtripUIButton_ctripUIButtonBgColor, 1)));
                borderColor = borderColorMap
                        .get(String.valueOf(a.getInt(R.styleable.CtripUIButton_ctripUIButtonBorderColor, 0)));
                // Attribute default 2 falls into the else branch of parseButtonSize, which is the
                // middle size.
                parseButtonSize(a.getInt(R.styleable.CtripUIButton_ctripUIButtonSize, 2));
                loadingColor = a.getColor(R.styleable.CtripUIButton_ctripUIButtonLoadingColor, Color.WHITE);
            }
            a.recycle();
        }
    }

    /**
     * 是否可触摸，会影响背景色
     */
    private void initSetBackground() {
        if (isEnabled()) {
            setBG();
        } else {
            // The disabled look recolors the existing background to a fixed gray with the current
            // corner radius, so the background must already be a GradientDrawable when this runs.
            int bgColor = ContextCompat.getColor(context, R.color.gray_eeeeee);
            GradientDrawable gradientDrawable = (GradientDrawable) getBackground();
            gradientDrawable.setCornerRadius(DeviceUtil.getPixelFromDip(mCornerRadius));
            gradientDrawable.setColor(bgColor);
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            setBackground(gradientDrawable);
        }
    }

    /**
     * 是否可触摸，会影响文字色
     */
    private void initText() {
        if (isEnabled()) {
            // With a filled background the text is white; on a transparent one it takes the border
            // color, so outlined buttons show matching text and border.
            setTextColor(hasBG() ? Color.WHITE : borderColor);
        } else {
            setTextColor(ContextCompat.getColor(context, R.color.color_999999));
        }
        // The background is set after the text color because both depend on isEnabled, and the
        // enabled branch rebuilds it from bgColor and borderColor.
        initSetBackground();
    }

    /**
     * 解析按钮大小
     *
     * @param type
     */
    private void parseButtonSize(int type) {
        // 0 gives 30 dp height with 13 sp text, 1 gives 44 dp with 17 sp and radius 6, and any
        // other value gives 36 dp with 15 sp.
        if (type == 0) {
            buttonSize = smallSizeDp;
            buttonTextSize = textSmall;
            mCornerRadius = 4;
            currentSize = 0;
        } else if (1 == type) {
            buttonSize = largeSizeDp;
            buttonTextSize = textLarge;
            mCornerRadius = 6;
            currentSize = 1;
        } else {
            buttonSize = middleSizeDp;
            buttonTextSize = textMiddle;
            mCornerRadius = 4;
            currentSize = 2;
        }
    }

    /**
     * 设置背景
     */
    private void setBG() {
        GradientDrawable gradientDrawable;
        // An existing background is reused and assumed to be a GradientDrawable; a new one is made
        // only when none is set.
        if (getBackground() == null) {
            gradientDrawable = new GradientDrawable();
        } else {
            gradientDrawable = (GradientDrawable) getBackground();
        }
        gradientDrawable.setCornerRadius(DeviceUtil.getPixelFromDip(mCornerRadius));
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // Three cases: a transparent fill gets a stroke in borderColor, orange_end gets a gradient
        // fill, and any other color gets a plain solid fill with no stroke set here.
        if (bgColor == borderColorMap.get(BGCOLOR_TRANSPARENT)) {
            gradientDrawable.setColor(bgColor);
            gradientDrawable.setStroke(DeviceUtil.getPixelFromDip(mStrokeWidth), borderColor);
        } else if (bgColor == borderColorMap.get(BORDERCOLOR_ORANGE)) {
            //渐变背景色
            gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);//渐变类型。类型值有线性（LINEAR）、辐射（RADIAL）和扫描（SWEEP，就是圆）
            // The gradient runs from orange_start at the bottom-left to orange_end at the
            // top-right.
            gradientDrawable.setOrientation(GradientDrawable.Orientation.BL_TR);//设置起点。
            gradientDrawable.setColors(new int[]{orange_start, orange_end});//设置渐变的颜色值。
        } else {
            gradientDrawable.setColor(bgColor);
        }
        setBackgroundSupport(gradientDrawable);
    }

    /**
     * 水波纹效果
     */
    private void setBackgroundSupport(GradientDrawable gradientDrawable) {
        //版本兼容
        if (Build.VERSION.SDK_INT >= 21 && supportRippleDrawable) {
            // The ripple is used only on API 21+ with supportRippleDrawable true; the opaque white
            // ColorDrawable is the mask, so the ripple covers the whole bounds over the gradient
            // content.
            int rippleColor = ContextCompat.getColor(context, R.color.black_alp_20);
            ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(context, R.color.white));
            RippleDrawable rippleDrawable = new RippleDrawable(ColorStateList.valueOf(rippleColor), gradientDrawable,
                    colorDrawable);
            setBackground(rippleDrawable);
        } else {
            setBackground(gradientDrawable);
        }
    }

    /**
     * 设置高度
     */
    private void setHeight() {
        // The cached pixel height is what onMeasure forces as an exact height, so it must be
        // recomputed whenever buttonSize changes.
        mHeight = DeviceUtil.getPixelFromDip(buttonSize);
    }

    /**
     * 按钮设置为loading状态
     */
    public void loading() {
        // The guard avoids an extra redraw on repeated calls; invalidate leads to onDraw, which
        // switches to the spinner.
        if (!loading) {
            loading = true;
            invalidate();
        }
        // Clicks are disabled on every call, so a loading button can't be pressed again.
        this.setClickable(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching clears the loading state and stops the spinner, so a reattached button shows
        // its text and accepts clicks again.
        this.setClickable(true);
        this.loading = false;
        if (circularAnimatedDrawable != null) {
            circularAnimatedDrawable.stop();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skipping super.onDraw hides the text while loading; the background is still painted
        // because View.draw draws it before onDraw.
        if (loading && canvas != null) {
            drawCircleProgress(canvas);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always forced to mHeight, whatever the parent allows, so layout height
        // attributes have no effect.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
        // While loading, the icon and padding setup below is skipped and the last padding is kept.
        if (loading) {
            return;
        }
        // The icon is sized as a square whose side equals the horizontal padding: 20 dp for the
        // large class, 16 dp otherwise.
        int padding = DeviceUtil.getPixelFromDip(currentSize == 1 ? padding_lg : padding_mid);
        // Index 0 is the left and 2 the right compound drawable; if both exist only the left one
        // is kept as the icon.
        Drawable leftDrawable = getCompoundDrawables()[0];
        Drawable rightDrawable = getCompoundDrawables()[2];
        if (leftDrawable != null) {
            leftDrawable.setBounds(0, 0, padding, padding);
            setCompoundDrawables(leftDrawable, null, null, null);
        } else if (rightDrawable != null) {
            rightDrawable.setBounds(0, 0, padding, padding);
            setCompoundDrawables(null, null, rightDrawable, null);
        }
        // Wrap-content width just uses the fixed side padding; other widths compute equal side
        // padding that centers the icon and text.
        if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
        } else {
            // Example with one left icon: spec 300 px, drawable padding 8, icon 40, text 100 gives
            // space 152, so each side gets 76 px.
            int specSize = MeasureSpec.getSize(widthMeasureSpec);
            float textWidth = getPaint().measureText(getText().toString());
            if (leftDrawable != null && rightDrawable != null) {
                float space = specSize - leftDrawable.getIntrinsicWidth() - getCompoundDrawablePadding() * 2 - rightDrawable.getIntrinsicWidth() - textWidth;
                int padding_nw = (int) (space / 2);
                setPadding(padding_nw, getPaddingTop(), padding_nw, getPaddingBottom());
            }
            if (leftDrawable != null && rightDrawable == null) {
                float space = specSize - getCompoundDrawablePadding() - leftDrawable.getIntrinsicWidth() - textWidth;
                int padding_nw = (int) (space / 2);
                setPadding(padding_nw, getPaddingTop(), padding_nw, getPaddingBottom());
            }
            if (leftDrawable == null && rightDrawable != null) {
                // Halving each term gives the same value as the left-only case: 150 - 4 - 20 - 50
                // = 76 px for the same numbers with a right icon.
                float space = specSize / 2.0f - getCompoundDrawablePadding() / 2.0f - rightDrawable.getIntrinsicWidth() / 2.0f - textWidth / 2;
                int padding_nw = (int) space;
                setPadding(padding_nw, getPaddingTop(), padding_nw, getPaddingBottom());
            }
            if (leftDrawable == null && rightDrawable == null) {
                setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
            }
        }
    }

    /**
     * 恢复初始状态
     */
    public void restore() {
        // Restore undoes loading() and stops the spinner; invalidate brings the text back through
        // super.onDraw.
        this.setClickable(true);
        this.loading = false;
        if (circularAnimatedDrawable != null) {
            circularAnimatedDrawable.stop();
        }
        invalidate();
    }

    /**
     * 设置背景色
     */
    public void setBGColor(int color) {
        // The new color is applied through setBG, so the transparent color gets a stroke and
        // orange_end a gradient; the text color is not changed here.
        this.bgColor = color;
        setHeight();
        setBG();
    }

    /**
     * 设置边框色
     */
    public void setBorderColor(int color) {
        this.borderColor = color;
        setHeight();
        setBG();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Calling super before initText matters because initText reads isEnabled to pick the text
        // color and background.
        setHeight();
        super.setEnabled(enabled);
        initText();
    }
}
