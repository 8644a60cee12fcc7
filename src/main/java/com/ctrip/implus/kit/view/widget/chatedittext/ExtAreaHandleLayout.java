/*
 * A LinearLayout that watches global layouts to tell when the soft keyboard opens, and swaps an
 * extra panel into that same space. checkKeyboard runs on every layout pass while the view is
 * attached: it detects the keyboard, records its height and hides the panel. showExtArea closes
 * the keyboard and opens the panel at the recorded height, and showKeyboard does the reverse.
 * mExtAreaState tracks which of the three states is showing. Subclasses register the panel with
 * setExtAreaLayoutView and hear changes through the two protected hooks.
 */
package com.ctrip.implus.kit.view.widget.chatedittext;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ctrip.implus.kit.utils.DensityUtils;

/**
 * The input bar's frame: it keeps an extra area (emoji, more panel, quick replies) under the
 * input, as high as the soft keyboard was, and switches between keyboard and area without the
 * screen jumping. State 10: neither is open; 11: the keyboard; 12: the area.
 */
public class ExtAreaHandleLayout extends LinearLayout {

    protected static final int STATE_NONE = 10;
    protected static final int STATE_KEYBOARD = 11;
    protected static final int STATE_EXT_AREA = 12;

    protected final Context mContext;
    protected int mExtAreaState = STATE_NONE;
    private View extAreaView;
    private EditText focusView;
    private int keyboardHeight;
    private boolean keyboardShown;
    /**
     * Held in a field so that the very same listener instance can be removed on detach.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::checkKeyboard;

    public ExtAreaHandleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Until the keyboard has been seen once, the panel opens at 260 dp.
        keyboardHeight = DensityUtils.dp2px(context, 260);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before detaching so the observer stops calling into a view that is no longer
        // attached.
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }

    /** Sees the keyboard open when the window's visible frame shrinks by more than a fifth. */
    private void checkKeyboard() {
        View root = getRootView();
        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        // The part of the window hidden below the visible frame. For example, a 2000 px root with
        // a frame bottom of 1200 hides 800 px. That is above the 400 px threshold, so the keyboard
        // counts as shown.
        int hidden = root.getHeight() - frame.bottom;
        boolean shown = hidden > root.getHeight() / 5;
        if (shown) {
            // Acts once per opening: keyboardShown holds the previous pass's result, so later
            // layouts while the keyboard stays up do nothing. A keyboard state already set by
            // showKeyboard is not reported again.
            if (mExtAreaState != STATE_KEYBOARD && !keyboardShown) {
                // The measured height becomes the panel height for the next showExtArea.
                keyboardHeight = hidden;
                mExtAreaState = STATE_KEYBOARD;
                onSoftKeyboardPop(hidden);
            }
        } else if (mExtAreaState == STATE_KEYBOARD) {
            mExtAreaState = STATE_NONE;
        }
        keyboardShown = shown;
    }

    protected void setExtAreaLayoutView(View view) {
        this.extAreaView = view;
    }

    /** Told when the soft keyboard comes up, with its height. */
    protected void onSoftKeyboardPop(int softKeyboardHeight) {
        // Collapses the panel when the keyboard appears, so the two never stack. An override that
        // skips this call leaves the panel open under the keyboard.
        setExtAreaHeight(0);
    }

    /** Told when the extra area's height changes. */
    protected void extAreaHeightChanged(int newExtHeight) {
    }

    private void setExtAreaHeight(int height) {
        if (extAreaView == null) return;
        ViewGroup.LayoutParams params = extAreaView.getLayoutParams();
        if (params != null) {
            params.height = height;
            extAreaView.setLayoutParams(params);
        }
        // A height of 0 also hides the panel so it takes no space, and any positive height shows
        // it. Layout params are changed only when the view already has them.
        extAreaView.setVisibility(height > 0 ? VISIBLE : GONE);
        extAreaHeightChanged(height);
    }

    /** Opens the extra area in the keyboard's place. */
    protected void showExtArea() {
        if (focusView != null) closeSoftKeyboard(focusView);
        // The state is set before resizing, so when checkKeyboard sees the keyboard close it
        // leaves this state alone.
        mExtAreaState = STATE_EXT_AREA;
        setExtAreaHeight(keyboardHeight);
    }

    protected void hideExtArea() {
        hideExtArea(0);
    }

    /** Closes the extra area after the delay (ms). */
    protected void hideExtArea(int delayMillis) {
        mExtAreaState = STATE_NONE;
        if (delayMillis <= 0) {
            setExtAreaHeight(0);
        } else {
            postDelayed(() -> {
                // If showExtArea ran during the delay, the panel stays open. This is why the state
                // is cleared before posting.
                if (mExtAreaState != STATE_EXT_AREA) setExtAreaHeight(0);
            }, delayMillis);
        }
    }

    /** Brings up the keyboard for the input last closed (or the first input found). */
    protected void showKeyboard() {
        // The search goes depth-first through this layout's children and takes the first EditText
        // it meets.
        EditText input = focusView != null ? focusView : findInput(this);
        if (input == null) return;
        setExtAreaHeight(0);
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        // Set after asking for the keyboard, so checkKeyboard does not treat the keyboard's
        // arrival as new.
        mExtAreaState = STATE_KEYBOARD;
    }

    protected void closeSoftKeyboard(EditText input) {
        if (input == null) return;
        // Remembered so that showKeyboard later reopens the keyboard on this same input.
        focusView = input;
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        // An open panel state is kept, because showExtArea also closes the keyboard through this
        // method.
        if (mExtAreaState == STATE_KEYBOARD) mExtAreaState = STATE_NONE;
    }

    private static EditText findInput(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findInput(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
