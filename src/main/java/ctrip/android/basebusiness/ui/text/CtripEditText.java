/*
 * Builds a horizontal row in code: a CtripKeyboardEditText that takes all spare width, then a
 * clear button. A text watcher on the field shows the button only while three things hold: the
 * field is enabled, it has text, and showClearButton allows it. Pressing the button empties the
 * field, which hides the button again through that same watcher. The remaining methods forward to
 * the inner field.
 */
package ctrip.android.basebusiness.ui.text;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ctrip.android.basebusiness.ui.keyboard.CtripKeyboardEditText;
import ctrip.android.basebusiness.ui.keyboard.CtripKeyboardType;
import ctrip.android.basebusinessui.R;

/**
 * An input field with a clear button (id 257) that shows while the field has text; the
 * field can use the app's own number keyboards.
 */
public class CtripEditText extends LinearLayout {

    /**
     * A fixed id for the clear button, because the button is created in code and so has no id from
     * a layout.
     */
    private static final int CLEAR_BUTTON_ID = 257;

    private final CtripKeyboardEditText mEditText;
    private final ImageView mClearButton;
    private boolean clearButtonEnabled = true;

    public CtripEditText(Context context) {
        this(context, null);
    }

    public CtripEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mEditText = new CtripKeyboardEditText(context);
        // 0 removes the field's own background, so only the row's background shows behind it.
        mEditText.setBackgroundResource(0);
        // Width 0 with weight 1 gives the field all the width the clear button does not use.
        addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mClearButton = new ImageView(context);
        mClearButton.setId(CLEAR_BUTTON_ID);
        mClearButton.setImageResource(R.drawable.common_icon_arrowx);
        mClearButton.setContentDescription("clear");
        mClearButton.setVisibility(GONE);
        mClearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.setText("");
            }
        });
        addView(mClearButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();
            }
        });
    }

    /**
     * Runs only after a text change or a call to showClearButton, so its three conditions are read
     * only at those moments.
     */
    private void updateClearButton() {
        mClearButton.setVisibility(clearButtonEnabled && mEditText.isEnabled() && mEditText.length() > 0 ? VISIBLE : GONE);
    }

    public CtripKeyboardEditText getmEditText() {
        return mEditText;
    }

    public void setEditorHint(String hint) {
        mEditText.setHint(hint);
    }

    public void setEditorHintColor(int color) {
        mEditText.setHintTextColor(color);
    }

    public void setInputType(int inputType) {
        mEditText.setInputType(inputType);
    }

    public void setEditTextStyle(int resId) {
        if (resId != 0) {
            mEditText.setTextAppearance(getContext(), resId);
        }
    }

    public void setEditorFilters(InputFilter[] filters) {
        mEditText.setFilters(filters);
    }

    /**
     * Replaces every filter on the field with a single length limit, dropping any filters set
     * through setEditorFilters.
     */
    public void setInputMaxLength(int maxLength) {
        setEditorFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setEditorText(String text) {
        mEditText.setText(text);
    }

    public String getEditorText() {
        return mEditText.getText().toString();
    }

    /**
     * Adds to the watchers rather than replacing them, so the internal watcher that drives the
     * clear button stays in place.
     */
    public void setEditorWatchListener(TextWatcher watcher) {
        mEditText.addTextChangedListener(watcher);
    }

    public void removeEditorWatchListener(TextWatcher watcher) {
        mEditText.removeTextChangedListener(watcher);
    }

    /**
     * Indexes past the end are cut to the text length: index 10 on a 4-character text selects
     * position 4.
     */
    public void setSelection(int index) {
        mEditText.setSelection(Math.min(index, mEditText.length()));
    }

    public void setCleanImg(int resId) {
        mClearButton.setImageResource(resId);
    }

    /**
     * Replaces the button's layout params with the given pixel size, and with them any weight or
     * margins set before.
     */
    public void setCleanImg(int resId, int width, int height) {
        setCleanImg(resId);
        mClearButton.setLayoutParams(new LayoutParams(width, height));
    }

    public void showClearButton(boolean show) {
        clearButtonEnabled = show;
        updateClearButton();
    }

    /**
     * These setCtripKeyboard overloads and the show and hide methods pass their arguments
     * unchanged to the inner CtripKeyboardEditText.
     */
    public void setCtripKeyboard(boolean useCtripKeyBoard) {
        mEditText.setCtripKeyboard(useCtripKeyBoard);
    }

    public void setCtripKeyboard(boolean useCtripKeyBoard, View rootView) {
        mEditText.setCtripKeyboard(useCtripKeyBoard, rootView);
    }

    public void setCtripKeyboard(boolean useCtripKeyBoard, CtripKeyboardType type, View rootView) {
        mEditText.setCtripKeyboard(useCtripKeyBoard, type, rootView);
    }

    public void setCtripKeyboard(boolean useCtripKeyBoard, int typeIndex, View rootView) {
        mEditText.setCtripKeyboard(useCtripKeyBoard, typeIndex, rootView);
    }

    public void showCtripKeyboard() {
        mEditText.showCtripKeyboard();
    }

    public void hideCtripKeyboard() {
        mEditText.hideCtripKeyboard();
    }
}
