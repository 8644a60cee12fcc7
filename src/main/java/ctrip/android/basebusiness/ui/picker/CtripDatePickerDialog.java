/*
 * Shows an alert dialog that wraps a CtripDatePicker so the user can pick a year, a month and
 * optionally a day, and reports the choice to an OnCtripDateSetListener when the set button is
 * pressed. The dialog keeps the initial date and a minimum and maximum date in fields. The
 * setDateRange methods and onDateChanged turn those bounds into month and day ranges on the
 * picker. Each change also refreshes the title. Months are zero-based everywhere except in the
 * title and in the yyyyMMdd strings that setDateRange parses.
 */
package ctrip.android.basebusiness.ui.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import ctrip.android.basebusinessui.R;

import java.util.Calendar;

public class CtripDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener, CtripDatePicker.OnCtripDateChangedListener {

	public interface OnCtripDateSetListener {
		void onDateSet(CtripDatePicker view, int year, int monthOfYear, int dayOfMonth);
	}

	/**
	 * Bounds of the selectable range, with zero-based months; they default to 1970-01-01 through
	 * 2100-12-31 until a setDateRange method replaces them.
	 */
	protected int nInitialStartYear;
	protected int nInitialStartMonth;
	protected int nInitialStartDay;
	protected int nInitialEndYear;
	protected int nInitialEndMonth;
	protected int nInitialEndDay;
	/**
	 * The date that the range setters and re-inits fall back to; updateDate and setDateRange can
	 * change it after construction.
	 */
	private int nInitialYear;
	private int nInitialMonth;
	private int nInitialDay;
	protected CtripDatePicker mDatePicker;
	private final OnCtripDateSetListener mCallBack;
	private final Calendar mCalendar;
	private boolean bIsShowDay = true;

	private static final String YEAR = "year";
	private static final String MONTH = "month";
	private static final String DAY = "day";
	private static final String SHOW_DAY = "showDay";
	private static final String TITLE_FORMAT_SHOW_DAY = "%d年%d月%d日";
	private static final String TITLE_FORMAT_NO_DAY = "%d年%d月";

	public CtripDatePickerDialog(Context context, OnCtripDateSetListener callBack, int year, int monthOfYear) {
		// Passes day 0 and showDay false, so the picker hides its day column and the title leaves
		// the day out.
		this(context, R.style.CtripDialog, callBack, year, monthOfYear, 0, false);
	}

	public CtripDatePickerDialog(Context context, OnCtripDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth) {
		this(context, R.style.CtripDialog, callBack, year, monthOfYear, dayOfMonth, true);
	}

	public CtripDatePickerDialog(Context context, int theme, OnCtripDateSetListener listener, int year, int monthOfYear, int dayOfMonth, boolean bIsShowDay) {
		super(context, theme);
		this.bIsShowDay = bIsShowDay;
		mCallBack = listener;
		nInitialYear = year;
		nInitialMonth = monthOfYear;
		nInitialDay = dayOfMonth;

		mCalendar = Calendar.getInstance();

		updateTitle(nInitialYear, nInitialMonth, nInitialDay);

		// On ICE_CREAM_SANDWICH and later the confirm listener sits on BUTTON_NEGATIVE and cancel
		// on BUTTON_POSITIVE; on older versions it is the other way round. The cancel button has a
		// null listener, so it closes the dialog without calling back.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.system_set_title), this);
			setButton(DialogInterface.BUTTON_POSITIVE, context.getText(R.string.cancel), (DialogInterface.OnClickListener) null);
		} else {
			setButton(DialogInterface.BUTTON_POSITIVE, context.getText(R.string.system_set_title), this);
			setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.cancel), (DialogInterface.OnClickListener) null);
		}
		setIcon(R.drawable.common_ic_dialog_time);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.common_ctrip_date_picker_dialog, null);
		setView(view);

		// These defaults are stored only here; the picker gets no year, month or day limits until
		// setDateRange, setDateRangeValue or a range setter is called.
		nInitialStartYear = 1970;
		nInitialStartMonth = 0;
		nInitialStartDay = 1;
		nInitialEndYear = 2100;
		nInitialEndMonth = 11;
		nInitialEndDay = 31;

		mDatePicker = (CtripDatePicker)view.findViewById(R.id.datePicker);
		mDatePicker.init(nInitialYear, nInitialMonth, nInitialDay, this, bIsShowDay);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Reads the values back from the picker instead of the fields, so the result is whatever
		// the user last scrolled to.
		if (mCallBack != null) {
			mDatePicker.clearFocus();
			mCallBack.onDateSet(mDatePicker, mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
		}
	}

	@Override
	public boolean onDateChanged(CtripDatePicker view, int year, int monthOfYear, int dayOfMonth) {
		int nMinMonth = 0;
		int nMaxMonth = 11;
		int nMinDay = 1;
		int nMaxDay;
		Calendar calendar = Calendar.getInstance();

		// Start and end fall in the same year, so both month bounds apply. The day bounds depend
		// on whether the month is the start month, the end month or one in between.
		if (nInitialStartYear == nInitialEndYear) {
			nMinMonth = nInitialStartMonth;
			nMaxMonth = nInitialEndMonth;
			if (nInitialStartMonth == nInitialEndMonth) {
				nMinDay = nInitialStartDay;
				nMaxDay = nInitialEndDay;
			} else if (monthOfYear == nInitialStartMonth) {
				nMinDay = nInitialStartDay;
				// getActualMaximum gives the month's length, for example 29 for year 2016, month
				// 1.
				calendar.set(year, monthOfYear, nMinDay);
				nMaxDay = calendar.getActualMaximum(Calendar.DATE);
			} else if (monthOfYear == nInitialEndMonth) {
				nMaxDay = nInitialEndDay;
			} else {
				calendar.set(year, monthOfYear, 1);
				nMaxDay = calendar.getActualMaximum(Calendar.DATE);
			}
		} else if (year == nInitialStartYear) {
			nMinMonth = nInitialStartMonth;
			// In the start year the month wraps inside the allowed range. For example, with a
			// start month of 2, scrolling to 1 gives 11, and scrolling past 11 gives 2.
			if (monthOfYear > 11) {
				monthOfYear = nMinMonth;
			} else if (monthOfYear < nMinMonth) {
				monthOfYear = 11;
			}

			if (monthOfYear == nMinMonth) {
				nMinDay = nInitialStartDay;
			}
			calendar.set(year, monthOfYear, nMinDay);
			nMaxDay = calendar.getActualMaximum(Calendar.DATE);
		} else if (year == nInitialEndYear) {
			nMaxMonth = nInitialEndMonth;

			// Months before the end month keep their full length; the end month is cut at the end
			// day.
			if (monthOfYear < nMaxMonth) {
				calendar.set(year, monthOfYear, 1);
				nMaxDay = calendar.getActualMaximum(Calendar.DATE);
			} else {
				nMaxDay = nInitialEndDay;
			}
		} else {
			calendar.set(year, monthOfYear, 1);
			nMaxDay = calendar.getActualMaximum(Calendar.DATE);
		}

		nMinMonth = mDatePicker.setMonthRange(nMinMonth, nMaxMonth, monthOfYear);
		nMinDay = mDatePicker.setDayRange(nMinDay, nMaxDay, dayOfMonth);

		updateTitle(year, nMinMonth, nMinDay);
		mDatePicker.setCurrentMonth(nMinMonth);
		mDatePicker.setCurrentDay(nMinDay);

		return false;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// bIsShowDay is restored before init so the day column and the title format match the
		// saved dialog.
		int year = savedInstanceState.getInt(YEAR);
		int month = savedInstanceState.getInt(MONTH);
		int day = savedInstanceState.getInt(DAY);
		bIsShowDay = savedInstanceState.getBoolean(SHOW_DAY);
		mDatePicker.init(year, month, day, this, bIsShowDay);
		updateTitle(year, month, day);
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();
		state.putInt(YEAR, mDatePicker.getYear());
		state.putInt(MONTH, mDatePicker.getMonth());
		state.putInt(DAY, mDatePicker.getDayOfMonth());
		state.putBoolean(SHOW_DAY, bIsShowDay);

		return state;
	}

	// Dates are given as yyyyMMdd strings
	public void setDateRange(String minDate, String maxDate) {
		if (!TextUtils.isEmpty(minDate)) {
			nInitialStartYear = Integer.valueOf(minDate.substring(0, 4));
			nInitialStartMonth = Integer.valueOf(minDate.substring(4, 6)).intValue() - 1;
			nInitialStartDay = Integer.valueOf(minDate.substring(6));
		}
		if (!TextUtils.isEmpty(maxDate)) {
			nInitialEndYear = Integer.valueOf(maxDate.substring(0, 4));
			nInitialEndMonth = Integer.valueOf(maxDate.substring(4, 6)).intValue() - 1;
			nInitialEndDay = Integer.valueOf(maxDate.substring(6));
		}

		// Fixes the year range first, then narrows months and days for the initial date according
		// to the bounds.
		mDatePicker.setYearRange(nInitialStartYear, nInitialEndYear, nInitialYear);

		int nMinMonth = 0;
		int nMaxMonth = 11;
		int nMinDay = 1;
		int nMaxDay;
		int currentDay = nInitialDay;

		if (nInitialStartYear == nInitialEndYear) {
			mDatePicker.setMonthRange(nInitialStartMonth, nInitialEndMonth, nInitialMonth);
			if (nInitialStartMonth == nInitialEndMonth) {
				// The current day is raised to the start day if it lies below it; it is never
				// lowered to the end day.
				currentDay = currentDay < nInitialStartDay ? nInitialStartDay : currentDay;
				mDatePicker.setDayRange(nInitialStartDay, nInitialEndDay, currentDay);
			} else {
				if (nInitialMonth == nInitialStartMonth) {
					nMinDay = nInitialStartDay;
					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.YEAR, nInitialStartYear);
					calendar.set(Calendar.YEAR, nInitialStartYear);
					// DAY_OF_MONTH is set to 1 before MONTH, so a current day such as 31 cannot
					// roll the calendar into the next month and change the measured length.
					calendar.set(Calendar.DAY_OF_MONTH, 1);
					calendar.set(Calendar.MONTH, nInitialStartMonth);
					nMaxDay = calendar.getActualMaximum(Calendar.DATE);
					currentDay = currentDay < nInitialStartDay ? nInitialStartDay : currentDay;
					mDatePicker.setDayRange(nMinDay, nMaxDay, currentDay);
				} else if (nInitialMonth == nInitialEndMonth) {
					nMaxDay = nInitialEndDay;
					mDatePicker.setDayRange(nMinDay, nMaxDay, currentDay);
				}
			}
		} else {
			// Months and days are limited only when the initial year is at or beyond a bound; in a
			// year strictly between the bounds, the month and day ranges stay as they are.
			if (nInitialYear <= nInitialStartYear) {
				mDatePicker.setMonthRange(nInitialStartMonth, nMaxMonth, nInitialMonth);
			} else if (nInitialYear >= nInitialEndYear) {
				mDatePicker.setMonthRange(nMinMonth, nInitialEndMonth, nInitialMonth);
			}

			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, nInitialYear);
			calendar.set(Calendar.YEAR, nInitialYear);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.MONTH, nInitialMonth);
			nMaxDay = calendar.getActualMaximum(Calendar.DATE);

			if (nInitialYear <= nInitialStartYear) {
				mDatePicker.setDayRange(nInitialMonth == nInitialStartMonth ? nInitialStartDay : nMinDay, nMaxDay, nInitialDay);
			} else if (nInitialYear >= nInitialEndYear) {
				mDatePicker.setDayRange(nMinDay, nInitialMonth == nInitialEndMonth ? nInitialEndDay : nMaxDay, nInitialDay);
			}
		}

		// If the day was clamped, the new day is stored and the title shown in the constructor is
		// refreshed.
		if (currentDay != nInitialDay) {
			nInitialDay = currentDay;
			updateTitle(nInitialYear, nInitialMonth, nInitialDay);
		}
	}

	/**
	 * Parses the same yyyyMMdd bounds as setDateRange but applies only the year range. Month and
	 * day limits then come from onDateChanged as the user scrolls.
	 */
	public void setDateRangeValue(String minDate, String maxDate) {
		if (!TextUtils.isEmpty(minDate)) {
			nInitialStartYear = Integer.valueOf(minDate.substring(0, 4));
			nInitialStartMonth = Integer.valueOf(minDate.substring(4, 6)).intValue() - 1;
			nInitialStartDay = Integer.valueOf(minDate.substring(6));
		}
		if (!TextUtils.isEmpty(maxDate)) {
			nInitialEndYear = Integer.valueOf(maxDate.substring(0, 4));
			nInitialEndMonth = Integer.valueOf(maxDate.substring(4, 6)).intValue() - 1;
			nInitialEndDay = Integer.valueOf(maxDate.substring(6));
		}

		mDatePicker.setYearRange(nInitialStartYear, nInitialEndYear, nInitialYear);
	}

	public void setDayRange(int nMinDay, int nMaxDay) {
		// Ignored when the day column is hidden. Unlike the other range setters, it does not
		// re-init the picker.
		if (bIsShowDay) {
			mDatePicker.setDayRange(nMinDay, nMaxDay);
		}
	}

	public void setMonthRange(int nMinMonth, int nMaxMonth) {
		mDatePicker.setMonthRange(nMinMonth, nMaxMonth);
		// Re-init with the stored initial date so the picker reapplies its selection within the
		// new month range.
		mDatePicker.init(nInitialYear, nInitialMonth, nInitialDay, this, bIsShowDay);
	}

	public void setYearRange(int nMinYear, int nMaxYear) {
		mDatePicker.setYearRange(nMinYear, nMaxYear);
		mDatePicker.init(nInitialYear, nInitialMonth, nInitialDay, this, bIsShowDay);
	}

	/**
	 * The days array is passed to the picker together with the range and applied only when days
	 * are shown.
	 */
	public void setDayRange(int nMinDay, int nMaxDay, String[] days) {
		if (bIsShowDay) {
			mDatePicker.setDayRange(nMinDay, nMaxDay, days);
			mDatePicker.init(nInitialYear, nInitialMonth, nInitialDay, this, bIsShowDay);
		}
	}

	@Override
	public void show() {
		super.show();
	}

	/**
	 * Stores the date as the new initial date, so later range setters and re-inits start from it
	 * instead of the constructor's date.
	 */
	public void updateDate(int year, int monthOfYear, int dayOfMonth) {
		nInitialYear = year;
		nInitialMonth = monthOfYear;
		nInitialDay = dayOfMonth;
		mDatePicker.updateDate(year, monthOfYear, dayOfMonth);
	}

	protected void updateTitle(int year, int month, int day) {
		mCalendar.set(Calendar.YEAR, year);
		mCalendar.set(Calendar.MONTH, month);
		mCalendar.set(Calendar.DAY_OF_MONTH, day);
		if (bIsShowDay) {
			// Calendar months are zero-based, so the title shows month + 1. For example, (2016, 1,
			// 29) shows 2016, 2 and 29.
			setTitle(String.format(TITLE_FORMAT_SHOW_DAY, year, month + 1, day));
		} else {
			setTitle(String.format(TITLE_FORMAT_NO_DAY, year, month + 1));
		}
	}

}
