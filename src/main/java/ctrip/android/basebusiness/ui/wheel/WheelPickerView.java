/*
 * Adapts a WheelAdapter onto BaseWheelPickerView. setAdapter reads every item once, turns it into
 * display text and pushes the list through refreshByNewDisplayedValues, while the current-item
 * calls map straight to the base class's value index. Selection is reported through a base
 * value-change listener that forwards the new index to an OnItemSelectedListener.
 */
package ctrip.android.basebusiness.ui.wheel;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

public class WheelPickerView extends BaseWheelPickerView {
    private OnItemSelectedListener mOnItemSelectedListener;
    private WheelAdapter mWheelAdapter;

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPickerView wheelPickerView, int index);
    }

    public WheelPickerView(Context context) {
        super(context);
    }

    public WheelPickerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public WheelPickerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    // Uses getPickerViewText() when the item provides it, otherwise toString()
    private String getContentText(Object obj) {
        // Reflection looks for a public getPickerViewText, such as WheelRowModel's. If the method
        // is absent or returns null, the exception is caught and the toString() result is used.
        String fallback = obj.toString();
        try {
            return obj.getClass().getMethod("getPickerViewText").invoke(obj).toString();
        } catch (Exception ignored) {
            return fallback;
        }
    }

    public WheelAdapter getAdapter() {
        return this.mWheelAdapter;
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void setAdapter(WheelAdapter wheelAdapter) {
        this.mWheelAdapter = wheelAdapter;
        // A null adapter is stored but the displayed values stay as they were; a count of zero or
        // less shows an empty list.
        if (wheelAdapter != null) {
            int itemsCount = wheelAdapter.getItemsCount();
            ArrayList<WheelPickerItem> arrayList = new ArrayList<>();
            if (itemsCount > 0) {
                for (int i2 = 0; i2 < itemsCount; i2++) {
                    Object item = this.mWheelAdapter.getItem(i2);
                    WheelPickerItem wheelPickerItem = new WheelPickerItem();
                    // Label and value hold the same text, so selection callbacks report only the
                    // index, which matches the adapter position.
                    wheelPickerItem.value = wheelPickerItem.label = getContentText(item);
                    arrayList.add(wheelPickerItem);
                }
            }
            refreshByNewDisplayedValues(arrayList);
        }
    }

    public void setCurrentItem(int index) {
        setValue(index);
    }

    /**
     * Each call replaces the base listener. The wrapper reads mOnItemSelectedListener when a
     * change fires, so passing null silences callbacks while the wrapper stays installed.
     */
    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.mOnItemSelectedListener = onItemSelectedListener;
        setOnValueChangedListener(new BaseWheelPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(BaseWheelPickerView baseWheelPickerView, int oldValue, int newValue) {
                if (WheelPickerView.this.mOnItemSelectedListener != null) {
                    WheelPickerView.this.mOnItemSelectedListener.onItemSelected(WheelPickerView.this, newValue);
                }
            }
        });
    }

    /**
     * Forwards selection the same way as setOnItemSelectedListener, but when withFeedback is true
     * it requests haptic feedback before each callback; whichever of the two setters runs last
     * wins.
     */
    public void setOnItemSelectedListenerWithHapticFeedback(OnItemSelectedListener onItemSelectedListener, final boolean withFeedback) {
        this.mOnItemSelectedListener = onItemSelectedListener;
        setOnValueChangedListener(new BaseWheelPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(BaseWheelPickerView baseWheelPickerView, int oldValue, int newValue) {
                if (withFeedback) {
                    WheelPickerView.this.performHapticFeedback(6, 1);
                }
                if (WheelPickerView.this.mOnItemSelectedListener != null) {
                    WheelPickerView.this.mOnItemSelectedListener.onItemSelected(WheelPickerView.this, newValue);
                }
            }
        });
    }
}
