/*
 * Combines an hour and a minute number picker into a time selector, with the committed values held
 * in nCurrentHour and nCurrentMinute. Each picker's change listener asks the
 * OnCtripTimeChangedListener whether the new hour–minute pair is acceptable. It then commits the
 * new value or falls back to the old one, and writes the result back to the picker. Programmatic
 * setters update the fields, redraw the picker and call the listener but ignore its answer, while
 * the ...WithoutOnTimeChanged variants skip the listener. The hour and minute survive state save
 * and restore through SavedState.
 */
package ctrip.android.basebusiness.ui.picker;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import ctrip.android.basebusinessui.R;

import java.util.Calendar;

public class CtripSimpleTimePicker extends FrameLayout
{
  private boolean bIs24HourView = true;

  private final CtripSimpleNumberPicker mHourPicker;

  private final CtripSimpleNumberPicker mMinutePicker;

  private OnCtripTimeChangedListener mOnTimeChangedListener;

  private int nCurrentHour = 0;

  private int nCurrentMinute = 0;

  /**
   * Accepts every change. The constructor installs it as the default, so the veto check passes
   * until a caller supplies its own listener.
   */
  private static final OnCtripTimeChangedListener NO_OP_CHANGE_LISTENER = new OnCtripTimeChangedListener()
  {
    public boolean onTimeChanged(CtripSimpleTimePicker view, int hourOfDay, int minuteOfHour)
    {
      return true;
    }
  };

  public CtripSimpleTimePicker(Context context)
  {
    this(context, null);
  }

  public CtripSimpleTimePicker(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CtripSimpleTimePicker(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");

    inflater.inflate(R.layout.common_simple_time_picker, this, true);

    this.mHourPicker = ((CtripSimpleNumberPicker)findViewById(R.id.hour));
    // A veto returns the picker to oldVal. Because setCurrent does not notify, writing the value
    // back here does not re-enter this listener.
    this.mHourPicker.setOnChangeListener(new CtripSimpleNumberPicker.OnChangedListener()
    {
      public void onChanged(CtripSimpleNumberPicker picker, int oldVal, int newVal)
      {
        if (onTimeChanged(newVal, nCurrentMinute)) {
          nCurrentHour = newVal;
        }
        else {
          nCurrentHour = oldVal;
        }
        mHourPicker.setCurrent(nCurrentHour);
      }
    });
    this.mMinutePicker = ((CtripSimpleNumberPicker)findViewById(R.id.minute));
    this.mMinutePicker.setFormatter(CtripSimpleNumberPicker.TWO_DIGIT_FORMATTER);
    this.mMinutePicker.setRange(0, 59);
    this.mMinutePicker.setSpeed(100L);

    // Uses the same accept-or-revert pattern as the hour picker, checked against the committed
    // hour.
    this.mMinutePicker.setOnChangeListener(new CtripSimpleNumberPicker.OnChangedListener()
    {
      public void onChanged(CtripSimpleNumberPicker picker, int oldVal, int newVal)
      {
        if (CtripSimpleTimePicker.this.onTimeChanged(CtripSimpleTimePicker.this.nCurrentHour, newVal)) {
          CtripSimpleTimePicker.this.nCurrentMinute = newVal;
        }
        else {
          CtripSimpleTimePicker.this.nCurrentMinute = oldVal;
        }
        CtripSimpleTimePicker.this.mMinutePicker.setCurrent(nCurrentMinute);
      }
    });

    configurePickerRanges();

    // The listener is set before the initial time, so the setters' callbacks reach the no-op
    // default. The setters skip equal values, so at hour or minute 0 nothing is redrawn; that
    // still works because setRange already left both pickers at 0.
    Calendar calendar = Calendar.getInstance();
    setOnTimeChangedListener(NO_OP_CHANGE_LISTENER);

    setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
    setCurrentMinute(calendar.get(Calendar.MINUTE));

    if (!(isEnabled()))
      setEnabled(false);
  }

  private void configurePickerRanges()
  {
    if (this.bIs24HourView) {
      this.mHourPicker.setRange(0, 23);

      this.mHourPicker.setFormatter(CtripSimpleNumberPicker.TWO_DIGIT_FORMATTER);
    }
  }

  private boolean onTimeChanged(int hourOfDay, int minuteOfHour)
  {
    if (this.mOnTimeChangedListener != null) {
      return this.mOnTimeChangedListener.onTimeChanged(this, hourOfDay, minuteOfHour);
    }
    return true;
  }

  private void updateHourDisplay()
  {
    // When 24-hour view is off, maps the stored 24-hour value to a 12-hour display: 13 becomes 1,
    // 0 becomes 12, and 1–12 stay as they are.
    int display_hour = this.nCurrentHour;
    if (!(this.bIs24HourView)) {
      if (display_hour > 12)
        display_hour -= 12;
      else if (display_hour == 0)
        display_hour = 12;
    }
    this.mHourPicker.setCurrent(display_hour);
    // The listener receives the displayed hour, and its result is ignored, so this path never
    // reverts a value.
    onTimeChanged(display_hour, this.nCurrentMinute);
  }

  private void updateMinuteDisplay()
  {
    this.mMinutePicker.setCurrent(this.nCurrentMinute);
    onTimeChanged(this.nCurrentHour, this.nCurrentMinute);
  }

  public int getBaseline()
  {
    return this.mHourPicker.getBaseline();
  }

  public Integer getCurrentHour()
  {
    return Integer.valueOf(this.nCurrentHour);
  }

  public Integer getCurrentMinute()
  {
    return Integer.valueOf(this.nCurrentMinute);
  }

  public boolean is24HourView()
  {
    return this.bIs24HourView;
  }

  /**
   * Restoring goes through the public setters, so the time listener is called for each value that
   * differs from the current one.
   */
  protected void onRestoreInstanceState(Parcelable state) {
    SavedState ss = (SavedState)state;
    super.onRestoreInstanceState(ss.getSuperState());

    setCurrentHour(ss.getHour());
    setCurrentMinute(ss.getMinute());
  }

  protected Parcelable onSaveInstanceState()
  {
    Parcelable superState = super.onSaveInstanceState();
    // The hour is stored in its 24-hour form, not as displayed.
    return new SavedState(superState, this.nCurrentHour, this.nCurrentMinute);
  }

  public void setCurrentHour(int currentHour)
  {
    if (this.nCurrentHour != currentHour) {
      this.nCurrentHour = currentHour;

      updateHourDisplay();
    }
  }

  public void setCurrentMinute(int currentMinute)
  {
    if (this.nCurrentMinute != currentMinute) {
      this.nCurrentMinute = currentMinute;

      updateMinuteDisplay();
    }
  }

  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    this.mMinutePicker.setEnabled(enabled);
    this.mHourPicker.setEnabled(enabled);
  }

  /**
   * Replaces the listener installed in the constructor. After that, changes on this picker no
   * longer update nCurrentHour or consult the time listener.
   */
  public void setHourPickerChangeListener(CtripSimpleNumberPicker.OnChangedListener listener)
  {
    if (listener != null)
      this.mHourPicker.setOnChangeListener(listener);
  }

  /**
   * Passes straight to the hour picker, which moves to start without notifying, so nCurrentHour is
   * not updated to match.
   */
  public void setHourRange(int start, int end)
  {
    this.mHourPicker.setRange(start, end);
  }

  public void setHourRange(int start, int end, int selection)
  {
    this.mHourPicker.setRange(start, end, selection);
  }

  public void setIs24HourView(boolean flag)
  {
    // Returns without change when flag is false or already matches the current mode; only a switch
    // into 24-hour view reaches the range and display update.
    if ((!(flag)) || (this.bIs24HourView == flag))
      return;

    this.bIs24HourView = flag;

    configurePickerRanges();
    updateHourDisplay();
  }

  /**
   * Replaces the constructor's minute listener, so nCurrentMinute stops following this picker.
   */
  public void setMinutePickerChangeListener(CtripSimpleNumberPicker.OnChangedListener listener)
  {
    if (listener != null)
      this.mMinutePicker.setOnChangeListener(listener);
  }

  public void setMinuteRange(int start, int end)
  {
    this.mMinutePicker.setRange(start, end);
  }

  /**
   * Returns the selection as the minute picker resolved it, with out-of-range input wrapped to the
   * opposite end; nCurrentMinute is left unchanged.
   */
  public int setMinuteRange(int start, int end, int selection)
  {
    return this.mMinutePicker.setRange(start, end, selection);
  }
  public void setOnTimeChangedListener(OnCtripTimeChangedListener callback) {
    this.mOnTimeChangedListener = callback;
  }

  /**
   * Uses the same 12-hour conversion as updateHourDisplay, but does not call the time listener.
   */
  public void updateHourDisplayWithoutOnTimeChanged(int currentHour)
  {
    this.nCurrentHour = currentHour;
    int display_hour = this.nCurrentHour;
    if (!(this.bIs24HourView)) {
      if (display_hour > 12)
        display_hour -= 12;
      else if (display_hour == 0) {
        display_hour = 12;
      }
    }
    this.mHourPicker.setCurrent(display_hour);
  }

  /**
   * Commits and redraws the minute without consulting or informing the time listener.
   */
  public void updateMinuteDisplayWithoutOnTimeChanged(int currentMinute)
  {
    this.nCurrentMinute = currentMinute;
    this.mMinutePicker.setCurrent(this.nCurrentMinute);
  }

  public static abstract interface OnCtripTimeChangedListener
  {
    public abstract boolean onTimeChanged(CtripSimpleTimePicker view, int hourOfDay, int minuteOfHour);
  }

  /**
   * Carries the committed hour and minute across state saves. writeToParcel writes the hour and
   * then the minute, and the Parcel constructor must read them in that same order.
   */
  private static class SavedState extends View.BaseSavedState
  {
    private final int nHour;
    private final int nMinute;
    /**
     * Parcelable requires this creator so the framework can rebuild the state from a parcel.
     */
    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
      public CtripSimpleTimePicker.SavedState createFromParcel(Parcel in) {
        return new CtripSimpleTimePicker.SavedState(in);
      }

      public CtripSimpleTimePicker.SavedState[] newArray(int size)
      {
        return new CtripSimpleTimePicker.SavedState[size];
      }
    };

    private SavedState(Parcelable superState, int h, int m) {
      super(superState);
      this.nHour = h;
      this.nMinute = m;
    }

    private SavedState(Parcel in) {
      super(in);
      this.nHour = in.readInt();
      this.nMinute = in.readInt();
    }

    public int getHour() {
      return this.nHour;
    }
    public int getMinute() {
      return this.nMinute;
    }
    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeInt(this.nHour);
      dest.writeInt(this.nMinute);
    }
  }
}
