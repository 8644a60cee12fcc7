/*
 * Adds a minute step and a listener typed to this class on top of CtripSimpleTimePicker. Every
 * minute that is set goes through setCurrentMinute, which rounds it down to a multiple of the
 * step.
 */
package ctrip.android.basebusiness.ui.picker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Hour and minute wheels of the time picker dialog: a CtripSimpleTimePicker whose minutes move in
 * steps (for example 0, 15, 30, 45).
 */
public class CtripTimePicker extends CtripSimpleTimePicker {

    public interface OnCtripTimeChangedListener {
        void onTimeChanged(CtripTimePicker view, int hourOfDay, int minute);
    }

    private int minuteStep = 1;

    public CtripTimePicker(Context context) {
        super(context);
    }

    public CtripTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTimeChangedListener(final OnCtripTimeChangedListener listener) {
        // The wrapper hands this picker, not the base view, to the listener and always returns
        // true to the base picker; a null listener is passed on as null.
        super.setOnTimeChangedListener(listener == null ? null : new CtripSimpleTimePicker.OnCtripTimeChangedListener() {
            @Override
            public boolean onTimeChanged(CtripSimpleTimePicker view, int hourOfDay, int minute) {
                listener.onTimeChanged(CtripTimePicker.this, hourOfDay, minute);
                return true;
            }
        });
    }

    /**
     * Minutes then only take multiples of step; the current minute is rounded down to one.
     */
    public void setMinuteStep(int step) {
        // A step of 0 or less becomes 1. Example: step 15 with minute 37 gives 37 / 15 = 2, and 2
        // times 15 = 30.
        minuteStep = Math.max(1, step);
        setCurrentMinute(getCurrentMinute());
    }

    @Override
    public void setCurrentMinute(int currentMinute) {
        // the super constructor may call this before minuteStep is set
        int step = Math.max(1, minuteStep);
        super.setCurrentMinute(currentMinute / step * step);
    }
}
