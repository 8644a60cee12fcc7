/*
 * Shows one integer in a text view between increment and decrement buttons, and keeps it within a
 * start–end range. Taps step the value by one through changeCurrent, which clamps it, records the
 * previous value, notifies the listener and redraws. A long press sets a direction flag and posts
 * a runnable that repeats the step every mSpeed milliseconds until cancelIncrement or
 * cancelDecrement clears the flag. setCurrent and setRange write the value directly without
 * notifying. updateView renders through a displayed-values array when one is set, and otherwise
 * through the optional formatter.
 */
package ctrip.android.basebusiness.ui.picker;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.basebusinessui.R;

public class CtripSimpleNumberPicker extends LinearLayout
  implements View.OnClickListener, View.OnLongClickListener, IWheelPicker
{
  /**
   * Pads to at least two digits, so 7 gives "07" and 123 gives "123". Every call shares the
   * builder, the argument array and the formatter, so the builder is emptied before each format
   * and the returned string is a snapshot of it.
   */
  public static final Formatter TWO_DIGIT_FORMATTER = new Formatter()
  {
    final StringBuilder mBuilder = new StringBuilder();
    final Object[] mArgs = new Object[1];
    final java.util.Formatter mFmt = new java.util.Formatter(this.mBuilder); 

	@Override
    public String toString(int value)
    {
      this.mArgs[0] = Integer.valueOf(value);
      this.mBuilder.delete(0, this.mBuilder.length());
      this.mFmt.format("%02d", this.mArgs);
      return this.mFmt.toString();
    }
  };
  
  protected int mCurrent;
  private boolean mDecrement;
  private String[] mDisplayedValues;
  protected int mEnd;
  private Formatter mFormatter;
  private boolean mIncrement;
  private OnChangedListener mListener;
  protected int mPrevious;
  protected final TextView mText;
  protected int mStart;
  private final Runnable mRunnable = new Runnable()
  {
    public void run()
    {
      // Increment takes priority if both flags are set. Each pass reposts itself, so the repeat
      // stops only once the active flag is cleared.
      if (CtripSimpleNumberPicker.this.mIncrement) {
        CtripSimpleNumberPicker.this.changeCurrent(CtripSimpleNumberPicker.this.mCurrent + 1);
        CtripSimpleNumberPicker.this.mHandler.postDelayed(this, CtripSimpleNumberPicker.this.mSpeed);
      } else if (CtripSimpleNumberPicker.this.mDecrement) {
        CtripSimpleNumberPicker.this.changeCurrent(CtripSimpleNumberPicker.this.mCurrent - 1);
        CtripSimpleNumberPicker.this.mHandler.postDelayed(this, CtripSimpleNumberPicker.this.mSpeed);
      }
    }
  };
  /**
   * Delay in milliseconds between repeated steps while a button is held.
   */
  private long mSpeed = 300L;

  private final Handler mHandler;

  private CtripNumberPickerButton mIncrementButton;

  private CtripNumberPickerButton mDecrementButton;

  private String mAddinfo = "";

  public CtripSimpleNumberPicker(Context context)
  {
    this(context, null);
  }

  public CtripSimpleNumberPicker(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CtripSimpleNumberPicker(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs);
    setOrientation(VERTICAL);
    LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
    inflater.inflate(R.layout.common_simple_number_picker, this, true);
    this.mHandler = new Handler();

    this.mIncrementButton = ((CtripNumberPickerButton)findViewById(R.id.increment));
    this.mIncrementButton.setOnClickListener(this);
    this.mIncrementButton.setOnLongClickListener(this);
    this.mIncrementButton.setNumberPicker(this);

    this.mDecrementButton = ((CtripNumberPickerButton)findViewById(R.id.decrement));
    this.mDecrementButton.setOnClickListener(this);
    this.mDecrementButton.setOnLongClickListener(this);
    this.mDecrementButton.setNumberPicker(this);

    this.mText = ((TextView)findViewById(R.id.timepicker_input));

    // Inflated children start enabled, so this pushes a disabled state set from XML down to the
    // buttons and the text.
    if (!(isEnabled()))
      setEnabled(false);
  }

  private String formatNumber(int value)
  {
    return (this.mFormatter != null) ? this.mFormatter.toString(value) : String.valueOf(value);
  }

  public void cancelDecrement()
  {
    this.mDecrement = false;
  }

  public void cancelIncrement()
  {
    this.mIncrement = false;
  }

  /**
   * Clamps rather than wraps. With range 0..59 and current 59, a +1 step gives 60, which is
   * clamped to 59; that equals mCurrent, so nothing is notified or redrawn.
   */
  protected void changeCurrent(int current)
  {
    // Clamp to [mStart, mEnd]
    if (current > this.mEnd)
      current = this.mEnd;
    else if (current < this.mStart) {
      current = this.mStart;
    }

    if (this.mCurrent != current) {
      // mPrevious is saved before the overwrite so the listener receives both the old and the new
      // value.
      this.mPrevious = this.mCurrent;
      this.mCurrent = current;
      notifyChange();
      updateView();
    }
  }

  public int getCurrent() {
    return this.mCurrent;
  }

  protected void notifyChange() {
    if (this.mListener != null)
      this.mListener.onChanged(this, this.mPrevious, this.mCurrent);
  }

  public void onClick(View v)
  {
    int id = v.getId();
    if (id == R.id.increment) {
      changeCurrent(this.mCurrent + 1);
    } else if (id == R.id.decrement) {
      changeCurrent(this.mCurrent - 1);
    }
    else if ((id == R.id.timepicker_input)
      && (!(this.mText.hasFocus()))) {
      this.mText.requestFocus();
    }
  }

  /**
   * Focus is cleared from the text before auto-repeat starts. Returning true consumes the long
   * press, so no click is also delivered.
   */
  public boolean onLongClick(View view)
  {
    this.mText.clearFocus();
    if (R.id.increment == view.getId()) {
      this.mIncrement = true;
      this.mHandler.post(this.mRunnable);
    } else if (R.id.decrement == view.getId()) {
      this.mDecrement = true;
      this.mHandler.post(this.mRunnable);
    }
    return true;
  }

  public void setAddinfo(String addinfo)
  {
    this.mAddinfo = addinfo;
  }

  /**
   * Sets the value without a range check or a listener call, so it can be called from inside a
   * change listener without recursing.
   */
  public void setCurrent(int current)
  {
    this.mCurrent = current;
    updateView();
  }

  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    this.mIncrementButton.setEnabled(enabled);
    this.mDecrementButton.setEnabled(enabled);
    this.mText.setEnabled(enabled);
  }

  public void setFormatter(Formatter formatter)
  {
    this.mFormatter = formatter;
  }

  public void setOnChangeListener(OnChangedListener listener)
  {
    this.mListener = listener;
  }

  /**
   * Out-of-range selections wrap to the opposite end rather than clamp: setRange(0, 23, 25)
   * selects 0 and setRange(5, 10, 2) selects 10. Returns the chosen value and does not notify.
   */
  public int setRange(int start, int end, int current)
  {
    this.mStart = start;
    this.mEnd = end;
    if (current > end)
      this.mCurrent = start;
    else if (current < start)
      this.mCurrent = end;
    else {
      this.mCurrent = current;
    }
    updateView();
    return this.mCurrent;
  }

  /**
   * The array stays in use until this overload is called again; the two-argument setRange leaves
   * it in place.
   */
  public void setRange(int start, int end, String[] displayedValues)
  {
    this.mDisplayedValues = displayedValues;
    this.mStart = start;
    this.mEnd = end;
    this.mCurrent = start;
    updateView();
  }

  public void setRange(int start, int end)
  {
    this.mStart = start;
    this.mEnd = end;
    this.mCurrent = start;
    updateView();
  }

  public void setSpeed(long speed)
  {
    this.mSpeed = speed;
  }

  protected void updateView()
  {
    // With displayed values, the entry is looked up by the value itself (at mStart 0 the offset
    // equals the value), and values at or below mStart show entry mStart. The array therefore
    // needs at least mEnd + 1 entries.
    if (this.mDisplayedValues == null)
      this.mText.setText(formatNumber(this.mCurrent));
    else if (this.mCurrent - this.mStart <= 0)
      this.mText.setText(this.mDisplayedValues[this.mStart]);
    else if (this.mStart == 0)
      this.mText.setText(this.mDisplayedValues[(this.mCurrent - this.mStart)]);
    else
      this.mText.setText(this.mDisplayedValues[this.mCurrent]);
  }

  /**
   * Turns a value into its display text when no displayed-values array is set.
   */
  public static abstract interface Formatter
  {
    public abstract String toString(int value);
  }

  /**
   * Receives the previous and new values after a step made by a button tap or by the repeat loop.
   */
  public static abstract interface OnChangedListener
  {
    public abstract void onChanged(CtripSimpleNumberPicker picker, int oldVal, int newVal);
  }
}
