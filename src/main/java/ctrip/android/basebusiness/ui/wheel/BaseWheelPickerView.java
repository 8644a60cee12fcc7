/*
 * Adapts the platform NumberPicker to rows of WheelPickerItem labels. The min is always 0 and the
 * max is the last row index, so the value is the row index. refreshByNewDisplayedValues swaps the
 * rows in place, and the listener wrapper hands listeners this view instead of the base type.
 */
package ctrip.android.basebusiness.ui.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

/**
 * A scrolling wheel of text rows, on the platform's NumberPicker; its value is the index of the
 * selected row.
 */
public class BaseWheelPickerView extends NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(BaseWheelPickerView picker, int oldValue, int newValue);
    }

    public BaseWheelPickerView(Context context) {
        super(context);
        init();
    }

    public BaseWheelPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseWheelPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Blocks focus on the picker's inner text field, so rows are chosen by scrolling rather
        // than typed.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Shows the given rows, keeping the selected index where it still exists.
     */
    public void refreshByNewDisplayedValues(List<WheelPickerItem> items) {
        int count = items == null ? 0 : items.size();
        // At least one slot is made: an empty or null list shows one blank row.
        String[] labels = new String[Math.max(count, 1)];
        labels[0] = "";
        for (int i = 0; i < count; i++) {
            labels[i] = items.get(i).label;
        }
        int old = getValue();
        // Clearing the labels first means the new min and max are never paired with the old label
        // array, whose length may not match the new range.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(labels.length - 1);
        setDisplayedValues(labels);
        // The old index is capped to the new last row: index 4 with three new rows becomes 2.
        setValue(Math.min(old, labels.length - 1));
    }

    /**
     * Keeps the rows (and so the selection lines around the chosen row) this far from the left
     * edge, in pixels.
     */
    public void setDividerMarginLeft(int margin) {
        setPadding(margin, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public void setDividerMarginRight(int margin) {
        setPadding(getPaddingLeft(), getPaddingTop(), margin, getPaddingBottom());
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        super.setOnValueChangedListener(listener == null ? null : new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(BaseWheelPickerView.this, oldVal, newVal);
            }
        });
    }
}
