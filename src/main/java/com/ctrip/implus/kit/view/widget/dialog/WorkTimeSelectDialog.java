/*
 * A bottom dialog with two non-cyclic wheels for picking a work start time and an off-work time.
 * Both wheels hold HH:mm strings built by getList from DateUtil.getDateByInterval with 30,
 * followed by "24:00". Callers may preset the wheels by string and give the end of the previous
 * section and the start of the next one as bounds. On confirm, returnData parses all four times
 * and shows a toast without closing if any rule fails. Only a valid range reaches
 * OnTimeSelectListener, and only then is the dialog dismissed.
 */
package com.ctrip.implus.kit.view.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.DateUtil;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.widget.wheelview.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 坐席工作时间选择Dialog
 */
public class WorkTimeSelectDialog extends BaseBottomDialog implements View.OnClickListener {
    private OnTimeSelectListener timeSelectListener;

    /**
     * Used only to turn a time string into a wheel index. The wheels get their own lists from
     * separate getList calls, so indexes line up only while getList returns the same order each
     * time.
     */
    private List<String> timeList;
    private WheelView wheelViewWork;
    private WheelView wheelViewOffWork;
    /**
     * Start of the following section, set by setSectionStartTime. While it is null, the off-work
     * time has no upper bound.
     */
    private String startTime;
    /**
     * End of the preceding section, set by setSectionEndTime. While it is null, the work time has
     * no lower bound.
     */
    private String endTime;
    private Context context;

    public WorkTimeSelectDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        timeList = getList();
    }

    private List<String> getList() {
        List<String> list = new ArrayList<>();
        List<Date> dates = DateUtil.getDateByInterval(new Date(), 30);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        for (Date item : dates) {
            list.add(sdf.format(item));
        }
        // The default lenient SimpleDateFormat parses "24:00" as midnight of the following day. It
        // therefore compares after every other entry and can serve as an off-work time after the
        // last slot.
        list.add("24:00");

        return list;
    }

    private void initWheelView(View view) {
        wheelViewWork = (WheelView) FindViewUtils.findView(view, R.id.wheel_view_work);
        wheelViewWork.setData(getList());
        // Non-cyclic, so the wheel does not wrap from "24:00" back to the first entry.
        wheelViewWork.setCyclic(false);

        wheelViewOffWork = (WheelView) FindViewUtils.findView(view, R.id.wheel_view_off_work);
        wheelViewOffWork.setData(getList());
        wheelViewOffWork.setCyclic(false);
    }

    private void returnData() {
        // Without a listener, confirm does nothing at all, not even closing the dialog.
        if (timeSelectListener != null) {

            try {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

                String workTime = (String) wheelViewWork.getSelectedItemData();
                Date workTmp = sdf.parse(workTime);

                String offWorkTime = (String) wheelViewOffWork.getSelectedItemData();
                Date offWorkTmp = sdf.parse(offWorkTime);

                Date endDate = null;
                if (!TextUtils.isEmpty(endTime)) {
                    endDate = sdf.parse(endTime);
                }

                Date startDate = null;
                if (!TextUtils.isEmpty(startTime)) {
                    startDate = sdf.parse(startTime);
                }

                // The work time must be strictly earlier than the off-work time. For example,
                // 09:00 to 09:00 is rejected.
                if (workTmp.compareTo(offWorkTmp) >= 0) {
                    ToastUtils.showShortToast(context, SharkI18NManager.getInstance().getStringById(getContext(),R.string.key_implus_after_work_time_later_work_time));
                } else if (endDate != null && endDate.compareTo(workTmp) > 0) {
                    ToastUtils.showShortToast(context,SharkI18NManager.getInstance().getStringById(getContext(),R.string.key_implus_not_include_previous_paragraph));
                } else if (startDate != null && startDate.compareTo(offWorkTmp) < 0) {
                    ToastUtils.showShortToast(context,SharkI18NManager.getInstance().getStringById(getContext(),R.string.key_implus_not_include_next_paragraph));
                } else {
                    timeSelectListener.onTimeSelect(workTime, offWorkTime);
                    dismiss();
                }

            } catch (ParseException e) {
                // A parse failure is only logged. The dialog stays open and the listener is not
                // called.
                e.printStackTrace();
            }
        }
    }

    @Override
    View getDialogView(Context context) {
        View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.implus_dialog_worktime_select, null);
        FindViewUtils.findView(view, R.id.tv_cancel).setOnClickListener(this);

        // The header title is hidden, leaving only the cancel and confirm buttons above the
        // wheels.
        FindViewUtils.findView(view, R.id.tv_title).setVisibility(View.GONE);
        FindViewUtils.findView(view, R.id.tv_confirm).setOnClickListener(this);
        initWheelView(view);
        return view;
    }

    public void setWorkTimeSelect(String timeSelect) {
        int index = timeList.indexOf(timeSelect);
        // A time not in the list, including null, falls back to the first entry.
        if (index < 0) index = 0;
        // wheelViewWork is assigned in getDialogView, so the preset setters must run after it.
        wheelViewWork.setSelectedItemPosition(index);
    }

    public void setOffWorkTimeSelect(String timeSelect) {
        int index = timeList.indexOf(timeSelect);
        if (index < 0) index = 0;
        wheelViewOffWork.setSelectedItemPosition(index);
    }

    public void setTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_confirm) {
            returnData();

        } else if (i == R.id.tv_cancel) {
            dismiss();

        }
    }

    public void setSectionEndTime(String endTime) {
        // Empty input is ignored, so a bound once set cannot be cleared through this setter.
        if (TextUtils.isEmpty(endTime)) return;
        this.endTime = endTime;
    }

    public void setSectionStartTime(String startTime) {
        if (TextUtils.isEmpty(startTime)) return;
        this.startTime = startTime;
    }

    public interface OnTimeSelectListener {
        /**
         * startTime is the work wheel's pick and endTime the off-work wheel's pick, both in HH:mm
         * as shown on the wheels.
         */
        void onTimeSelect(String startTime, String endTime);
    }
}
