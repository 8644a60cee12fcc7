/*
 * Shows a list in a NumberPicker by turning each item into a displayed string and using the item's
 * index as the picker value. Selection reads and writes go through that index.
 */
package com.ctrip.implus.kit.view.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel to pick one item of a list: each row shows the item's wheel text (or its text), and it
 * turns round past the ends only when cyclic.
 */
public class WheelView extends NumberPicker {

    private List<?> data = new ArrayList<>();

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<?> list) {
        data = list == null ? new ArrayList<>() : list;
        // Always at least one slot, so an empty or null list shows a single blank row with min and
        // max both 0.
        String[] texts = new String[Math.max(1, data.size())];
        for (int i = 0; i < data.size(); i++) {
            Object item = data.get(i);
            texts[i] = item instanceof IWheelEntity ? ((IWheelEntity) item).getWheelText() : String.valueOf(item);
        }
        if (data.isEmpty()) texts[0] = "";
        // Clears the old strings before the range changes, so the picker never pairs the new range
        // with an older, shorter array.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(texts.length - 1);
        setDisplayedValues(texts);
    }

    public void setCyclic(boolean cyclic) {
        setWrapSelectorWheel(cyclic);
    }

    public void setSelectedItemPosition(int position) {
        if (position >= 0 && position < data.size()) setValue(position);
    }

    public Object getSelectedItemData() {
        // Returns null for an empty list, where value 0 has no item.
        return getValue() < data.size() ? data.get(getValue()) : null;
    }
}
