/*
 * Draws a KeyboardView with extra painting over the standard keys. After the base drawing, a view
 * whose delete key was found by initDeleteKey repaints only that key, with its own background
 * drawable and a centred icon. A view without one fills keys coded -99 with a flat disabled colour
 * and draws every other label itself, sized by key code. The done-key text colour and the
 * disabled-key colour come from styled attributes, with fixed defaults when these are absent.
 */
package ctrip.android.basebusiness.ui.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import ctrip.android.basebusinessui.R;
import ctrip.foundation.FoundationContextHolder;

import java.util.List;

/**
 * 自定义键盘
 */
public class CtripKeyboardView extends KeyboardView {
    private int mDisableKeyBackground;
    private int mKeyDownTextColor;
    /**
     * Set only by initDeleteKey; whether it is null decides which onDraw path runs.
     */
    private Keyboard.Key mDeleteKey;
    /**
     * Loaded on the first delete-key redraw and reused after that, as is mDrawablePadding.
     */
    private Drawable mBackgroundDrawable;
    private Rect mDrawablePadding;
    private Context mContext;

    public CtripKeyboardView(Context context) {
        this(context, null);
        mContext = context;
    }

    public CtripKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
    }

    public CtripKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CtripKeyboardView);
        mKeyDownTextColor = array.getColor(R.styleable.CtripKeyboardView_keyDownTextColor, 0xFF0000FF);
        mDisableKeyBackground = array.getColor(R.styleable.CtripKeyboardView_disableKeyBackground, 0xFF888888);
        array.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDeleteKey == null) {
            keyboardV2Draw(canvas);
        } else {
            redrawDeleteKey(canvas);
        }
    }

    /**
     * 重绘不可用键及按键文字
     *
     * @param canvas
     */
    private void keyboardV2Draw(Canvas canvas) {
        List<Keyboard.Key> keys = getKeyboard().getKeys();
        for (Keyboard.Key key : keys) {

            // Only the first code of each key is checked: -99 gets the disabled fill, and every
            // other key gets its label.
            if (key.codes[0] == -99) {

                drawDisbaleKeyBackground(key, canvas);

            } else {

                drawKeyText(canvas, key);
            }

        }
    }

    /**
     * 字体
     *
     * @param canvas
     * @param key
     */
    private void drawKeyText(Canvas canvas, Keyboard.Key key) {
        // Keys with no label are left as the base class drew them.
        if (key.label == null || key.label.length() < 1) {
            return;
        }
        //数字的尺寸跟符号有所不同
        Rect bounds = new Rect();
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        // The code chooses the text style. 46 uses 30sp black; the done key uses 16sp bold, white
        // while pressed and mKeyDownTextColor otherwise; all others use 24sp black.
        if (key.codes[0] == 46) {
            paint.setTextSize(getpxFromsp(30));
            paint.setColor(Color.BLACK);
        } else if (key.codes[0] == Keyboard.KEYCODE_DONE) {
            paint.setTextSize(getpxFromsp(16));
            paint.setFakeBoldText(true);
            if (key.pressed) {
                paint.setColor(Color.WHITE);
            } else {
                paint.setColor(mKeyDownTextColor);
            }
        } else {
            paint.setColor(Color.BLACK);
            paint.setTextSize(getpxFromsp(24));
        }
        paint.setAntiAlias(true);
        //按文字高度垂直居中
        paint.getTextBounds(key.label.toString(), 0, key.label.toString().length(), bounds);
        // With centre alignment, x is the key's centre. y is the baseline, half the text height
        // below the key centre. For a key at y 100 with height 80 and text 20 high, the baseline
        // is 150.
        canvas.drawText(key.label.toString(), key.x + key.width / 2, key.y + key.height / 2 + bounds.height() / 2, paint);
    }

    private int getpxFromsp(float f) {
        // Converts with the application context's display metrics and truncates. For example, 24sp
        // at a scaled density of 3 gives 72 px, and a result of 16.5 becomes 16.
        DisplayMetrics metrics = FoundationContextHolder.context.getResources().getDisplayMetrics();
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, f,
                metrics);
        return (int) sp;
    }

    /**
     * 查找删除键
     */
    public void initDeleteKey() {
        List<Keyboard.Key> keyList = getKeyboard().getKeys();
        for (Keyboard.Key key : keyList) {
            // Takes the first key coded -5. If the layout has none, mDeleteKey stays null and
            // onDraw uses the label path.
            if (key.codes[0] == -5) {
                mDeleteKey = key;
                break;
            }
        }
    }

    private void redrawDeleteKey(Canvas canvas) {
        if (mDeleteKey == null)
            return;

        if (mBackgroundDrawable == null)
            mBackgroundDrawable = getResources().getDrawable(R.drawable.common_delete_keyboard_key);

        int[] curState = mDeleteKey.getCurrentDrawableState();
        mBackgroundDrawable.setState(curState);
        Rect rect = mBackgroundDrawable.getBounds();
        // Bounds are reset only when the key size differs from the drawable's current bounds,
        // which start at the origin.
        if (mDeleteKey.width != rect.right
                || mDeleteKey.height != rect.bottom) {
            mBackgroundDrawable.setBounds(0, 0, mDeleteKey.width,
                    mDeleteKey.height);
        }
        // Moves the canvas to the key's top-left corner, view padding included. After drawing,
        // both translations are undone in reverse order so later drawing is unaffected.
        canvas.translate(mDeleteKey.x + getPaddingLeft(), mDeleteKey.y + getPaddingTop());
        mBackgroundDrawable.draw(canvas);
        if (mDrawablePadding == null) {
            mDrawablePadding = new Rect(0, 0, 0, 0);
            mBackgroundDrawable.getPadding(mDrawablePadding);
        }

        // Centres the icon inside the drawable's padding. For width 100, padding 10 on each side
        // and a 40-wide icon: (100 - 20 - 40) / 2 + 10 = 30.
        int translateX = (mDeleteKey.width - mDrawablePadding.left
                - mDrawablePadding.right - mDeleteKey.icon
                .getIntrinsicWidth()) / 2
                + mDrawablePadding.left;
        int translateY = (mDeleteKey.height - mDrawablePadding.top
                - mDrawablePadding.bottom - mDeleteKey.icon
                .getIntrinsicHeight()) / 2
                + mDrawablePadding.top;
        canvas.translate(translateX, translateY);
        Drawable dr = mDeleteKey.icon;
        dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
        dr.draw(canvas);
        canvas.translate(-translateX, -translateY);
        canvas.translate(-mDeleteKey.x - getPaddingLeft(), -mDeleteKey.y
                - getPaddingTop());
    }

    /**
     * 键
     *
     * @param canvas
     * @param key
     * @param drawableId
     * @param frameWidth
     */
    private void drawKeyBackground(Keyboard.Key key, Canvas canvas, int drawableId, int frameWidth) {
        if (key.height == 0) {
            return;
        }
        Drawable dr = null;
        int[] curState = key.getCurrentDrawableState();
        dr = getResources().getDrawable(drawableId);

        dr.setState(curState);
        dr.setBounds(key.x, key.y, key.x + key.width + frameWidth, key.y + key.height + frameWidth);
        dr.draw(canvas);
    }

    private void drawDisbaleKeyBackground(Keyboard.Key key, Canvas canvas) {
        if (key.height == 0) {
            return;
        }
        Drawable dr = new ColorDrawable(mDisableKeyBackground);
        // The fill extends by key.gap to the right and below, so it also covers the gap after the
        // key.
        dr.setBounds(key.x, key.y, key.x + key.width + key.gap, key.y + key.height + key.gap);

        int[] curState = key.getCurrentDrawableState();
        dr.setState(curState);
        dr.draw(canvas);
    }
}
