/*
 * Exposes `DateTimePicker` to React Native under the name "DatePickerAndroid". Each prop is
 * forwarded to a picker setter. After the first prop batch, a listener that dispatches
 * `OnDateChangeEvent` is attached and `show()` is called. The setters only rebuild views once
 * shown, so all props from that first batch are stored first and applied together by `show()`.
 */
package android.bookingcar.ctrip.driver.foundation.crn;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.annotations.ReactProp;

import ctrip.android.reactnative.events.OnDateChangeEvent;
import ctrip.android.reactnative.utils.RNUtils;
import ctrip.foundation.util.StringUtil;

import java.util.Map;

public class DateTimePickerManager extends SimpleViewManager<DateTimePicker> {
    @Override
    public String getName() {
        return "DatePickerAndroid";
    }

    /**
     * 用于导出对应的事件
     *
     * @return
     */
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Registers "onDateChange" as a direct event, delivered to the JS prop of the same name.
        Map<String, Map<String, String>> events = MapBuilder.of("onDateChange", MapBuilder.of("registrationName", "onDateChange"));
        return events;
    }

    /**
     * 默认日期（选择时间）
     *
     * @param picker
     * @param date
     */
    @ReactProp(name = "date")
    public void setDate(DateTimePicker picker, String date) {
        // The date arrives as a string and is converted to milliseconds by `RNUtils.parseLong`.
        picker.setCurrentDate(RNUtils.parseLong(date));
    }

    /**
     * 日期星期是否显示年份字样
     *
     * @param picker
     * @param show
     */
    @ReactProp(name = "displayDatetimeYearText")
    public void setDisplayDatetimeYearText(DateTimePicker picker, boolean show) {
        picker.setData_time_showYearText(show);
    }

    @ReactProp(name = "displayPast")
    public void setDisplayPast(DateTimePicker picker, boolean displayPast) {
        picker.enableDisplayPast(displayPast);
    }

    /**
     * 设置日期选择器最大日期
     *
     * @param picker
     * @param maximumDate
     */
    @ReactProp(name = "maximumDate")
    public void setMaximumDate(DateTimePicker picker, String maximumDate) {
        picker.setMaxDate(RNUtils.parseLong(maximumDate));
    }

    /**
     * 设置日期选择器最小日期
     *
     * @param picker
     * @param minimumDate
     */
    @ReactProp(name = "minimumDate")
    public void setMinimumDate(DateTimePicker picker, String minimumDate) {
        picker.setMinDate(RNUtils.parseLong(minimumDate));
    }

    @ReactProp(name = "mode")
    public void setMode(DateTimePicker picker, String mode) {
        // "date" maps to DATE and "time" maps to TIME; any other value gives DATE_TIME.
        if (StringUtil.equals("date", mode)) {
            picker.setType(DateTimePicker.Type.DATE);
        } else if (StringUtil.equals("time", mode)) {
            picker.setType(DateTimePicker.Type.TIME);
        } else {
            picker.setType(DateTimePicker.Type.DATE_TIME);
        }
    }

    @Override
    protected DateTimePicker createViewInstance(ThemedReactContext reactContext) {
        DateTimePicker picker = new DateTimePicker(reactContext);
        return picker;
    }

    @Override
    protected void onAfterUpdateTransaction(final DateTimePicker picker) {
        super.onAfterUpdateTransaction(picker);
        // Runs only until the first `show()`, so the listener is attached and the views are
        // inflated once.
        if (!picker.isHasShowed()) {
            picker.setOnDateChangeListener(new DateTimePicker.OnDateChangeListener() {
                @Override
                public void onDateChange(long date) {
                    // The cast holds because `createViewInstance` builds the picker with a
                    // `ThemedReactContext`.
                    ThemedReactContext reactContext = (ThemedReactContext) picker.getContext();
                    reactContext.getCatalystInstance().getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(
                            new OnDateChangeEvent(picker.getId(), date)
                    );
                }
            });
            picker.show();
        }
    }

    /**
     * 分钟选择时间间隔，默认10分钟
     *
     * @param picker
     * @param minuteInterval
     */
    @ReactProp(name = "minuteInterval")
    public void setMinimumDate(DateTimePicker picker, int minuteInterval) {
        // The "minuteInterval" prop goes to the minute step; a value of zero or below becomes 10
        // when used.
        picker.setMinuteInterval(minuteInterval);
    }
}
