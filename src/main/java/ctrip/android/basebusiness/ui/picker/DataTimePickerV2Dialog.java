/*
 * Shows a DateTimePickerV2 in a dialog pinned to the bottom of the screen at full width, with a
 * title, a confirm button and a cancel button that is either text or an icon. The constructors
 * store the picker type, start calendar, bounds and listener, and log a trace event. onCreate then
 * inflates the layout, fixes the bounds and start date in limitedTimeEffective, and pushes
 * everything into the picker in refreshView. Title, button texts and year-text flags are read only
 * there, so their setters must run before the dialog is first shown. Confirm passes the picker's
 * selected calendar and string to OnDateSelectedListener.
 */
package ctrip.android.basebusiness.ui.picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.basebusinessui.R;
import ctrip.foundation.util.UBTLogUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class DataTimePickerV2Dialog extends Dialog implements View.OnClickListener {

	private static final String tag = DataTimePickerV2Dialog.class.getSimpleName();
	private Context mContext;
	private TextView tvTitle, btn_cancel_text, btn_sure;// 标题
	private IconFontView btn_cancel_icon;
	/**
	 * The confirm text has a non-empty default; an empty cancel text makes refreshView show the
	 * icon button instead of the text button.
	 */
	private CharSequence positiveText = "确定", // 右按钮
			title = "", // 标题
			negativeText = "";// 左按钮
	private static final String TIMEZONE_CN = "Asia/Shanghai";
	private Calendar mCalendar;// 日历
	private DateTimePickerV2.Type mType = DateTimePickerV2.Type.DATE;
	private boolean data_time_showYearText = false;
	private boolean data_showMaxYearText = false;
	private Calendar mMinDate = null;
	/**
	 * The upper bound defaults to the construction moment in Shanghai time; the first constructor
	 * replaces it with maxDate, which may be null.
	 */
	private Calendar mMaxDate = Calendar.getInstance(TimeZone.getTimeZone(TIMEZONE_CN));
	private OnDateSelectedListener mOndateSelectedListener = null;
	private DateTimePickerV2 dateTimePickerV2;

	/**
	 * 日期选择器
	 * 
	 * @param context
	 * @param type
	 * @param calendar
	 * @param minDate
	 * @param maxDate
	 * @param onDateTimeSelectedListener
	 */
	public DataTimePickerV2Dialog(Context context, DateTimePickerV2.Type type, Calendar calendar, Calendar minDate, Calendar maxDate,
			OnDateSelectedListener onDateTimeSelectedListener) {
		super(context, R.style.WheelDatePickerDialogV2);
		this.mMaxDate = maxDate;
		this.mMinDate = minDate;
		this.mType = type;

		// A null calendar starts at the current time in Shanghai; a calendar passed in is kept by
		// reference, so limitedTimeEffective can move the caller's own Calendar object.
		this.mCalendar = calendar == null ? getCNCalendarInstance() : calendar;
		this.mOndateSelectedListener = onDateTimeSelectedListener;
		logDialogShow(mType.name(), mCalendar.getTimeInMillis());
	}

	/**
	 * 日期选择器
	 * 
	 * @param context
	 * @param type
	 * @param calendar
	 *            默认的选择时间
	 * @param onDateSelectedListener
	 *            选择事件后的监听
	 */
	public DataTimePickerV2Dialog(Context context, DateTimePickerV2.Type type, Calendar calendar,
			OnDateSelectedListener onDateSelectedListener) {
		super(context, R.style.WheelDatePickerDialogV2);
		// No maxDate is passed here, so the upper bound stays at the construction moment.
		mMinDate = makeDefaultMinDate();
		this.mType = type;
		this.mCalendar = calendar == null ? getCNCalendarInstance() : calendar;
		this.mOndateSelectedListener = onDateSelectedListener;
		logDialogShow(mType.name(), mCalendar.getTimeInMillis());
	}

	/**
	 * 初始化
	 */
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.btn_datetimepickerv2_title);// 标题
		btn_sure = (TextView) findViewById(R.id.btn_datetimepickerv2_sure);// 右按钮
		btn_cancel_text = (TextView) findViewById(R.id.btn_datetimepickerv2_cancel_text);// 左文字按钮
		btn_cancel_icon = (IconFontView) findViewById(R.id.btn_datetimepickerv2_cancel_icon);// 左图标按钮
		// 事件处理
		btn_cancel_text.setOnClickListener(this);
		btn_cancel_icon.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		dateTimePickerV2 = (DateTimePickerV2) findViewById(R.id.datepickerv2);
	}

	/**
	 * A null min falls back to 1900-01-01 and a null max to the current time; if min is after max,
	 * both fall back. The start date is then pulled into the range, except that a start past the
	 * max is kept when isMaxYearCalendar accepts it.
	 */
	private void limitedTimeEffective() {
		if (mMinDate == null)
			mMinDate = makeDefaultMinDate();
		if (null == mMaxDate)
			mMaxDate = getCNCalendarInstance();
		if (mMinDate.after(mMaxDate)) {
			mMinDate = makeDefaultMinDate();
			mMaxDate = getCNCalendarInstance();
		}
		if (mCalendar.after(mMaxDate) && !DateTimePickerV2.isMaxYearCalendar(mCalendar))
			mCalendar.setTimeInMillis(mMaxDate.getTimeInMillis());
		if (mMinDate.after(mCalendar))
			mCalendar.setTimeInMillis(mMinDate.getTimeInMillis());
	}

	/**
	 * Calendar.set keeps the current time of day; month 0 is January.
	 */
	private Calendar makeDefaultMinDate() {
		Calendar temp = getCNCalendarInstance();
		temp.set(1900, 0, 1);
		return temp;
	}

	// 更新界面
	private void refreshView() {
		// The bounds are fixed first because they and the start date are then handed to the
		// picker.
		limitedTimeEffective();
		if (tvTitle != null)
			tvTitle.setText(title);// 标题
		// A null positive text leaves the confirm button as the layout defines it.
		if (positiveText != null && null != btn_sure) {
			btn_sure.setVisibility(View.VISIBLE);
			btn_sure.setText(positiveText);
		}
		// Null or empty cancel text shows the icon button; any other text shows the text button.
		if (TextUtils.isEmpty(negativeText)) {
			btn_cancel_text.setVisibility(View.GONE);
			btn_cancel_icon.setVisibility(View.VISIBLE);
		} else {
			btn_cancel_text.setVisibility(View.VISIBLE);
			btn_cancel_text.setText(negativeText);
			btn_cancel_icon.setVisibility(View.GONE);
		}
		if (dateTimePickerV2 != null) {
			dateTimePickerV2.setMaxDate(mMaxDate.getTimeInMillis());
			dateTimePickerV2.setMinDate(mMinDate.getTimeInMillis());
			dateTimePickerV2.setCurrentDate(mCalendar.getTimeInMillis());
			dateTimePickerV2.setType(mType);
			dateTimePickerV2.setDisplayChineseUnit(true);
			dateTimePickerV2.setData_time_showYearText(data_time_showYearText);
			// 若当前显示日期为最大可添加日期，则调用DateTimePickerV2的特殊方法，并传递特殊标识
			if (DateTimePickerV2.isMaxYearCalendar(mCalendar)) {
				data_showMaxYearText = true;
			}
			dateTimePickerV2.setData_showMaxYearText(data_showMaxYearText);
			dateTimePickerV2.show();
		}
	}

	public Calendar getCNCalendarInstance() {
		return Calendar.getInstance(TimeZone.getTimeZone(TIMEZONE_CN));
	}

	/**
	 * 埋点
	 * 
	 * @param type
	 * @param selectedData
	 */
	public void logDialogShow(String type, long selectedData) {
		// Trace payload holds the picker type name and the start time in epoch milliseconds, as
		// strings.
		Map<String, String> logInfo = new HashMap<String, String>();
		logInfo.put("type", type);
		logInfo.put("selectedData", String.valueOf(selectedData));
		UBTLogUtil.logTrace("c_wheel_datepickv2", logInfo);
	}

	/**
	 * 回调
	 */
	public interface OnDateSelectedListener {
		/**
		 * 选择日期
		 * 
		 * @param mSelectDateCalendar
		 * @param mSelectDateStr
		 */
		public void dateSelected(Calendar mSelectDateCalendar, String mSelectDateStr);
	}

	// 监听事件
	@Override
	public void onClick(View v) {
		// Cancel dismisses without calling the listener.
		if (v == btn_cancel_text || v == btn_cancel_icon) {
			dismiss();
		} else if (v == btn_sure) {
			// Reads the selection from the picker, reports it when a listener is set, and
			// dismisses in either case.
			String selectData = dateTimePickerV2.getSelectedData();// 获取选择日期
			Calendar tempCal = dateTimePickerV2.getSelectDateCalendar();
			if (mOndateSelectedListener != null) {
				mOndateSelectedListener.dateSelected(tempCal, selectData);
			}
			dismiss();
		}
	}

	// 初始化
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; the layout's own title view replaces the window title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 不要使用标题
		setContentView(R.layout.common_date_time_pickerv2_dialog);
		initView();
		refreshView();
	}

	/**
	 * 设置取消按钮显示的文字
	 * 
	 */
	public void setNegativeText(CharSequence negativeText) {
		this.negativeText = negativeText;
	}

	/**
	 * 点击title位置右侧文字，设置右侧文字位置信息
	 * 
	 */
	public void setPositiveText(CharSequence positiveText) {
		this.positiveText = positiveText;
	}

	/**
	 * 设置标题（初始化中tvTitle可为空，所以引用setTitle）
	 * 
	 */
	public void setTitle(CharSequence title) {
		// Overrides Dialog.setTitle to only store the text, which refreshView later puts into the
		// layout's title view.
		this.title = title;
	}

	public void show() {
		super.show();
		// Once shown, the window is anchored to the bottom edge, spans the full width with no
		// decor padding, and wraps its content height.
		final Window window = getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
		window.getDecorView().setPadding(0, 0, 0, 0);
		final WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wlp);
	}

	/**
	 * show：dataTimePicker 年份视图
	 */
	public void setData_showMaxYearText(boolean data_showMaxYearText) {
		// refreshView forces this to true when the start date is a max-year calendar.
		this.data_showMaxYearText = data_showMaxYearText;
	}

	/**
	 * show：datetimePicker 全阶段的年份自定义视图开关，默认关闭。 在跳出框中的年份阶段显示相关特定字符串
	 * 
	 * @param displayDatetimeYearText
	 */
	public void setDisplayDatetimeYearText(boolean displayDatetimeYearText) {
		this.data_time_showYearText = displayDatetimeYearText;
	}

}
