/*
 * Lets an agent view the weekly working hours, time zone, extra work dates and off dates, and edit
 * them when the setting manager allows it. onActivityCreated wires the views and listeners
 * according to that flag, then fetches the schedule from the agent service; the callback stores
 * the schedule in workingScheduleInfo, and updateView rebuilds the weekly rows from it. Weekly
 * hours are edited in workTimeModelList and folded back into the schedule by
 * WorkTimeConverter.parseWorkTimeModel, while time zone and calendar dates are written straight
 * into workingScheduleInfo. Tapping the complete text rejects dates that are both work and off,
 * then sends the schedule, posts an update event and closes the page. Service callbacks hop to the
 * UI thread before touching views.
 */
package com.ctrip.implus.kit.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.TimeSelectAdapter;
import com.ctrip.implus.kit.adapter.WorkTimeInWeekAdapter;
import com.ctrip.implus.kit.events.WorkScheduleUpdateEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.model.WorkTimeConverter;
import com.ctrip.implus.kit.model.WorkTimeModel;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.widget.calendar.CalendarManager;
import com.ctrip.implus.kit.view.widget.calendar.CalendarModel;
import com.ctrip.implus.kit.view.widget.calendar.CalendarViewForSingle;
import com.ctrip.implus.kit.view.widget.dialog.DialogCallBackContainer;
import com.ctrip.implus.kit.view.widget.dialog.DialogHandleEvent;
import com.ctrip.implus.kit.view.widget.dialog.DialogManager;
import com.ctrip.implus.kit.view.widget.dialog.DialogModel;
import com.ctrip.implus.kit.view.widget.dialog.DialogType;
import com.ctrip.implus.kit.view.widget.dialog.TimeZoneSelectDialog;
import com.ctrip.implus.kit.view.widget.dialog.WorkTimeSelectDialog;
import com.ctrip.implus.lib.IMPlusAgentService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.network.model.TimeZoneListInfo;
import com.ctrip.implus.lib.network.model.WorkingScheduleInfo;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.ContextHolder;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * 营业时间
 *
 */
public class WorkTimeSettingFragment extends BaseFragment implements View.OnClickListener, WorkTimeInWeekAdapter.ItemClickListener {
    /**
     * Request codes handed to the calendar screen by openCalendar and matched in onActivityResult,
     * so the returned dates replace either the work days or the off days.
     */
    private static final int WORK_DAY_REQUEST_CODE = 1;
    private static final int OFF_DAY_REQUEST_CODE = 2;

    /**
     * Editable weekly rows shown by the adapter. The section-time dialogs change only this list,
     * so it must be merged into workingScheduleInfo before saving. The add row is hidden once it
     * holds seven entries.
     */
    private List<WorkTimeModel> workTimeModelList;
    private WorkTimeInWeekAdapter workTimeAdapter;
    /**
     * Schedule being edited. It stays null until the fetch callback runs, which then sets the copy
     * of the returned value, or an empty object on failure or a null payload.
     */
    private WorkingScheduleInfo workingScheduleInfo;
    //启用 or 禁用
    private boolean isSupportEditWorkTime;

    private TextView tvComplete;
    private LinearLayout addWorkTimeView;
    private TextView tvTimeZone;
    /**
     * Add-date rows show while the matching date list is empty. Once dates exist, the show
     * containers replace them, and both open the same calendar.
     */
    private LinearLayout addWorkDateView;
    private LinearLayout addOffDateView;

    private RelativeLayout workDateShowContainer;
    private RelativeLayout offDateShowContainer;
    private TextView showWorkDateView;
    private TextView offDateShowView;

    /**
     * No arguments are passed in; all data comes from the service fetch in onActivityCreated.
     */
    public static WorkTimeSettingFragment newInstance() {
        Bundle args = new Bundle();
        WorkTimeSettingFragment fragment = new WorkTimeSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.implus_fragment_work_time_setting, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup runs here because views are found through getView(), which only returns the layout
        // after onCreateView has inflated it.
        workTimeModelList = new ArrayList<>();
        // The flag is read once. It picks the toolbar title, shows or hides the complete menu and
        // icons, and decides whether edit click listeners are attached at all, so a read-only page
        // gets no edit handlers.
        isSupportEditWorkTime = IMPlusSettingManager.getInstance().isWorkTimeUpdatable();
        if (isSupportEditWorkTime) {
            initToolbar(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_work_time_setting), true);
            menuView.setVisibility(View.VISIBLE);
        } else {
            initToolbar(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_working_time), true);
            menuView.setVisibility(View.GONE);
        }

        // The right-hand text is inflated into menuView even when the menu is hidden, so the
        // tv_menu_right lookup below still finds a view.
        LayoutInflater.from(ContextHolder.getContext()).inflate(R.layout.implus_menu_right_text, menuView);
        initLoadingLayout(R.id.ll_loading);
        tvComplete = (TextView) $(getView(), R.id.tv_menu_right);
        tvComplete.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_complete));
        tvComplete.setOnClickListener(this);

        addWorkTimeView = (LinearLayout) $(getView(), R.id.ll_add_work_time);
        tvTimeZone = (TextView) $(getView(), R.id.tv_timezone);

        addWorkDateView = (LinearLayout) $(getView(), R.id.ll_add_work_date);
        addOffDateView = (LinearLayout) $(getView(), R.id.ll_add_holiday);

        workDateShowContainer = (RelativeLayout) $(getView(), R.id.rv_work_date_show);
        showWorkDateView = (TextView) $(getView(), R.id.tv_show_work_date);
        // Both date display rows start hidden; showWorkDate and showOffDate set their visibility
        // once the schedule arrives.
        workDateShowContainer.setVisibility(View.GONE);

        offDateShowContainer = (RelativeLayout) $(getView(), R.id.rv_off_date_show);
        offDateShowView = (TextView) $(getView(), R.id.tv_show_off_date);
        offDateShowContainer.setVisibility(View.GONE);


        workTimeAdapter = new WorkTimeInWeekAdapter(getContext());
        if (isSupportEditWorkTime) {
            addWorkTimeView.setOnClickListener(this);
            $(getView(), R.id.ll_timezone_select).setOnClickListener(this);
            addWorkDateView.setOnClickListener(this);
            addOffDateView.setOnClickListener(this);
            workDateShowContainer.setOnClickListener(this);
            offDateShowContainer.setOnClickListener(this);
            workTimeAdapter.setItemClickListener(this);
            // Lets the adapter offer its edit controls, which report back through
            // onSectionTimeAClick, onSectionTimeBClick and onDeleteItemClick.
            workTimeAdapter.setIsSupportEdit(true);

            $(getView(), R.id.iv_add_work_tip_icon).setVisibility(View.VISIBLE);
            $(getView(), R.id.iv_off_work_tip_icon).setVisibility(View.VISIBLE);
            $(getView(), R.id.iv_add_timezone_icon).setVisibility(View.VISIBLE);
        } else {
            // In read-only mode only the add-time row is hidden here; the add-date rows are hidden
            // later by showWorkDate and showOffDate, which re-check the flag.
            addWorkTimeView.setVisibility(View.GONE);
            $(getView(), R.id.iv_add_work_tip_icon).setVisibility(View.GONE);
            $(getView(), R.id.iv_off_work_tip_icon).setVisibility(View.GONE);
            $(getView(), R.id.iv_add_timezone_icon).setVisibility(View.GONE);
        }

        initRecyclerView();

        // The fetch comes last, after the adapter is attached, so updateView can push rows into a
        // live list.
        getWorkingSchedule();
    }

    /**
     * 获取排班信息
     */
    private void getWorkingSchedule() {
        // The loading layout stays up until the callback. Results are posted to the UI thread
        // because the callback thread is not guaranteed to be the main one.
        showLoadingLayoutLoading();
        IMPlusClient.getService(IMPlusAgentService.class)
                .getWorkingSchedule(IMPlusAccountManager.getInstance().getUid(), new ResultCallBack<WorkingScheduleInfo>() {
                    @Override
                    public void onResult(final StatusCode code, final WorkingScheduleInfo workingScheduleInfo, String message) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingLayout();
                                if (code == StatusCode.SUCCESS) {
                                    if (workingScheduleInfo != null) {
                                        WorkTimeSettingFragment.this.workingScheduleInfo = WorkingScheduleInfo.copy(workingScheduleInfo);
                                    } else {
                                        WorkTimeSettingFragment.this.workingScheduleInfo = new WorkingScheduleInfo();
                                    }
                                    updateView();
                                } else {
                                    // On failure an empty schedule is set, so later edits and
                                    // saving have an object to work on. updateView is not called,
                                    // so the screen keeps its initial empty state.
                                    WorkTimeSettingFragment.this.workingScheduleInfo = new WorkingScheduleInfo();
                                    ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_get_work_time_failed));
                                }
                            }
                        });

                    }
                });
    }

    private void initRecyclerView() {
        RecyclerView rvWorkTime = (RecyclerView) $(getView(), R.id.rv_week_work_time);
        rvWorkTime.setLayoutManager(new LinearLayoutManager(getContext()));
        rvWorkTime.setAdapter(workTimeAdapter);
    }

    /**
     * 更新排班信息
     */
    private void updateWorkingSchedule() {
        // The schedule is null only when complete is tapped before the fetch callback has run.
        if (workingScheduleInfo == null) {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_update_failed));
            return;
        }

        // The date conflict check comes first; when it finds clashes it shows a dialog and nothing
        // is sent.
        if (processConflictDate(workingScheduleInfo.getWorkdays(), workingScheduleInfo.getOffdays())) {
            return;
        }

        // Folds the weekly rows into the schedule right before sending, because section time edits
        // touched only workTimeModelList.
        WorkTimeConverter.parseWorkTimeModel(workTimeModelList, workingScheduleInfo);
        // A schedule with no time zone is sent with GMT+8.
        if (TextUtils.isEmpty(workingScheduleInfo.getTimeZone())) {
            workingScheduleInfo.setTimeZone("GMT+8");
        }
        IMPlusClient.getService(IMPlusAgentService.class).setWorkingSchedule(workingScheduleInfo, new ResultCallBack() {
            @Override
            public void onResult(final StatusCode code, Object o, String message) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success the update event is posted before the page dismisses itself,
                        // so listeners can reload the saved schedule.
                        if (code == StatusCode.SUCCESS) {
                            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_update_success));
                            EventBusManager.postEvent(new WorkScheduleUpdateEvent());
                            dismissSelf();
                        } else {
                            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_update_failed));
                        }
                    }
                });

            }
        });
    }

    /**
     * 检查多日选择是否有冲突
     *
     * @param workDates    工作日
     * @param holidayDates 放假日
     * @return 是否有冲突
     */
    private boolean processConflictDate(List<String> workDates, List<String> holidayDates) {
        // Collects every work date also present in the off-date list. For example, work dates [A,
        // B] and off dates [B, C] give [B], whose toString "[B]" is formatted into the message. A
        // date repeated in workDates is listed again. A null list on either side counts as no
        // conflict.
        if (workDates == null || holidayDates == null) {
            return false;
        }
        List<String> conflictDates = new ArrayList<>();
        for (String date : workDates) {
            if (holidayDates.contains(date)) {
                conflictDates.add(date);
            }
        }
        if (conflictDates.size() > 0) {
            showSingleDialog(String.format(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_work_date_holiday_conflict), conflictDates), null);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rebuilds the rows from the schedule and sorts them by WorkTimeModel's natural order. In edit
     * mode the add row hides at seven rows. The time zone text changes only when a display name
     * exists, so the layout's text stays otherwise.
     */
    private void updateView() {
        workTimeModelList.clear();
        List<WorkTimeModel> models = WorkTimeConverter.getWorkTimeModels(workingScheduleInfo);
        workTimeModelList.addAll(models);
        Collections.sort(workTimeModelList);
        workTimeAdapter.updateWorkTime(workTimeModelList);
        if (isSupportEditWorkTime) {
            if (workTimeModelList.size() >= 7) {
                addWorkTimeView.setVisibility(View.GONE);
            } else {
                addWorkTimeView.setVisibility(View.VISIBLE);
            }
        }
        if (!TextUtils.isEmpty(workingScheduleInfo.getTimeZoneDisplayName())) {
            tvTimeZone.setText(workingScheduleInfo.getTimeZoneDisplayName());
        }

        showWorkDate(workingScheduleInfo.getWorkdays());
        showOffDate(workingScheduleInfo.getOffdays());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The calendar opens with the current list preselected, so its result replaces the whole
        // list instead of merging into it. Cancelled results leave the schedule unchanged.
        switch (requestCode) {
            case WORK_DAY_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> result = (ArrayList<String>) CalendarManager.obtainPathResult(data);
                    workingScheduleInfo.setWorkdays(result);
                    showWorkDate(workingScheduleInfo.getWorkdays());
                }
                break;
            case OFF_DAY_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> result = (ArrayList<String>) CalendarManager.obtainPathResult(data);
                    workingScheduleInfo.setOffdays(result);
                    showOffDate(workingScheduleInfo.getOffdays());
                }
                break;
        }

    }

    /**
     * 展示放假日期
     *
     * @param offDays 休息日/放假日
     */
    private void showOffDate(List<String> offDays) {
        // A non-empty list shows the formatted dates and hides the add row; an empty or null list
        // does the reverse.
        if (offDays != null && offDays.size() > 0) {
            addOffDateView.setVisibility(View.GONE);
            offDateShowContainer.setVisibility(View.VISIBLE);
            offDateShowView.setText(WorkTimeConverter.formatDates(offDays));
        } else {
            addOffDateView.setVisibility(View.VISIBLE);
            offDateShowContainer.setVisibility(View.GONE);
        }
        // The read-only check runs last, so it overrides the branch above and the add row never
        // shows without edit rights.
        if (!isSupportEditWorkTime) {
            addOffDateView.setVisibility(View.GONE);
        }

    }

    /**
     * 展示工作日期
     *
     * @param workDays 工作日
     */
    private void showWorkDate(List<String> workDays) {
        if (workDays != null && workDays.size() > 0) {
            addWorkDateView.setVisibility(View.GONE);
            workDateShowContainer.setVisibility(View.VISIBLE);
            showWorkDateView.setText(WorkTimeConverter.formatDates(workDays));
        } else {
            addWorkDateView.setVisibility(View.VISIBLE);
            workDateShowContainer.setVisibility(View.GONE);
        }
        // As in showOffDate, read-only mode hides the add row whatever the list holds.
        if (!isSupportEditWorkTime) {
            addWorkDateView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The add row and the display row of each date list open the calendar with the same
        // request code, so adding and changing dates share one path.
        int id = v.getId();
        if (id == R.id.tv_menu_right) {
            updateWorkingSchedule();
        } else if (id == R.id.ll_timezone_select) {
            getTimeZoneList();
        } else if (id == R.id.ll_add_work_time) {
            insertWorkTime();
        } else if (id == R.id.ll_add_work_date) {
            openCalendar(WORK_DAY_REQUEST_CODE);
        } else if (id == R.id.ll_add_holiday) {
            openCalendar(OFF_DAY_REQUEST_CODE);
        } else if (id == R.id.rv_work_date_show) {
            openCalendar(WORK_DAY_REQUEST_CODE);
        } else if (id == R.id.rv_off_date_show) {
            openCalendar(OFF_DAY_REQUEST_CODE);
        }
    }

    /**
     * 获取时区列表
     */
    private void getTimeZoneList() {
        // A progress dialog covers the request. A successful call with an empty list is treated
        // like a failure and shows the failure toast.
        showProgressDialog(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_loading));
        IMPlusClient.getService(IMPlusAgentService.class).getTimeZoneList(new ResultCallBack<List<TimeZoneListInfo>>() {
            @Override
            public void onResult(final StatusCode code, final List<TimeZoneListInfo> timeZoneListInfoList, String s) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (code == StatusCode.SUCCESS && CollectionUtils.isNotEmpty(timeZoneListInfoList)) {
                            showSelectTimeZoneDialog(timeZoneListInfoList);
                        } else {
                            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_get_timezone_failed));
                        }
                    }
                });


            }
        });
    }

    /**
     * 展示多日历
     *
     * @param requestCode 请求码
     */
    private void openCalendar(int requestCode) {
        // Selectable range is 16 months before and after now, 32 months in all, which matches
        // setnTotalMonth(32).
        Calendar mMinDate = Calendar.getInstance();
        mMinDate.add(Calendar.MONTH, -16);
        Calendar mMaxDate = Calendar.getInstance();
        mMaxDate.add(Calendar.MONTH, 16);
        if (workingScheduleInfo.getTimeZone() != null) {
            Calendar.getInstance(TimeZone.getTimeZone(workingScheduleInfo.getTimeZone()));
        }
        // The current dates of the chosen list are preselected, so the calendar returns the full
        // edited set.
        List<String> selectDates = new ArrayList<>();
        if (requestCode == WORK_DAY_REQUEST_CODE) {
            if (workingScheduleInfo.getWorkdays() != null && workingScheduleInfo.getWorkdays().size() > 0) {
                selectDates.addAll(workingScheduleInfo.getWorkdays());
            }
        } else if (requestCode == OFF_DAY_REQUEST_CODE) {
            if (workingScheduleInfo.getOffdays() != null && workingScheduleInfo.getOffdays().size() > 0) {
                selectDates.addAll(workingScheduleInfo.getOffdays());
            }
        }
        // Multi-select lets several dates come back in one result, read later in onActivityResult
        // under the same request code.
        CalendarManager.goCalendar(this, new CalendarModel.CalendarSelectExchangeModelBuilder()
                .setTitleBarColor(1)
                .setmMinDate(mMinDate)
                .setmMaxDate(mMaxDate)
                .setnTotalMonth(32)
                .setSelectedDate(selectDates)
                .setCalendarFragment(CalendarViewForSingle.class)
                .setIsOpenViewCalendar(true)
                .setIsFourLines(false)
                .setIsMultiSelect(true)
                .setShowToday(true)
                .create(), requestCode
        );
    }

    /**
     * 展示选择时区的弹窗
     *
     * @param timeZoneListInfoList 时区列表信息
     */
    private void showSelectTimeZoneDialog(final List<TimeZoneListInfo> timeZoneListInfoList) {
        // Display names are built in the same order as the info list, so indexOf of the chosen
        // name maps back to its entry. Picking the third name gives index 2, and
        // timeZoneListInfoList.get(2).getDefaultOffset() becomes the time zone. With duplicate
        // names, indexOf returns the first match.
        TimeZoneSelectDialog timeZoneSelectDialog = new TimeZoneSelectDialog(getContext());
        final List<String> displayNames = new ArrayList<>();
        for (TimeZoneListInfo timeZoneItem : timeZoneListInfoList) {
            displayNames.add(timeZoneItem.getTimeZoneDisplayName());
        }
        timeZoneSelectDialog.updateDataSource(displayNames);
        timeZoneSelectDialog.setAdapterSelectMode(TimeSelectAdapter.SelectMode.SINGLE);
        timeZoneSelectDialog.setSelectChangedListener(new TimeSelectAdapter.OnTimeSelectChangedListener() {
            @Override
            public void onChanged(List<String> list) {
                // Single-select mode, so only the first selected item is used; an empty selection
                // changes nothing.
                if (list != null && list.size() > 0) {
                    tvTimeZone.setText(list.get(0));
                    int index = displayNames.indexOf(list.get(0));
                    workingScheduleInfo.setTimeZoneDisplayName(list.get(0));
                    workingScheduleInfo.setTimeZone(timeZoneListInfoList.get(index).getDefaultOffset());
                }
            }
        });
        timeZoneSelectDialog.show();
    }

    /**
     * 添加排班信息
     */
    private void insertWorkTime() {
        // Reuses the list dialog in multi-select mode to offer the weekdays from getWeeksToAdd for
        // the current schedule.
        TimeZoneSelectDialog timeZoneSelectDialog = new TimeZoneSelectDialog(getContext());
        List<String> selectDisplayNames = WorkTimeConverter.getWeeksToAdd(workingScheduleInfo);
        timeZoneSelectDialog.updateDataSource(selectDisplayNames);
        timeZoneSelectDialog.setAdapterSelectMode(TimeSelectAdapter.SelectMode.MULTI);
        timeZoneSelectDialog.setSelectChangedListener(new TimeSelectAdapter.OnTimeSelectChangedListener() {
            @Override
            public void onChanged(List<String> list) {
                // Each chosen weekday gets default sections of 09:00 to 12:00 and 13:00 to 18:00.
                // The list is then re-sorted, shown and merged into the schedule at once.
                if (list != null && list.size() > 0) {
                    for (String item : list) {
                        WorkTimeModel workTimeModel = new WorkTimeModel();
                        workTimeModel.setWeek(item);
                        workTimeModel.setWorkTimeA("09:00");
                        workTimeModel.setOffWorkTimeA("12:00");
                        workTimeModel.setWorkTimeB("13:00");
                        workTimeModel.setOffWorkTimeB("18:00");
                        workTimeModelList.add(workTimeModel);
                    }
                    Collections.sort(workTimeModelList);
                    workTimeAdapter.updateWorkTime(workTimeModelList);
                    WorkTimeConverter.parseWorkTimeModel(workTimeModelList, workingScheduleInfo);
                }
                // Hides the add row once all seven weekdays have rows.
                if (isSupportEditWorkTime) {
                    if (workTimeModelList.size() >= 7 && addWorkTimeView.getVisibility() != View.GONE) {
                        addWorkTimeView.setVisibility(View.GONE);
                    }
                }
            }
        });
        timeZoneSelectDialog.show();
    }

    @Override
    public void onSectionTimeAClick(final WorkTimeModel workTimeModel) {
        // The morning-section dialog gets the second section's start time through
        // setSectionStartTime, plus this section's current start and end as its initial choices.
        WorkTimeSelectDialog workTimeSelectDialog = new WorkTimeSelectDialog(getContext());
        workTimeSelectDialog.setSectionStartTime(workTimeModel.getWorkTimeB());
        workTimeSelectDialog.setWorkTimeSelect(workTimeModel.getWorkTimeA());
        workTimeSelectDialog.setOffWorkTimeSelect(workTimeModel.getOffWorkTimeA());
        workTimeSelectDialog.setTimeSelectListener(new WorkTimeSelectDialog.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(String workTime, String offWorkTime) {
                // The row is found by indexOf, which relies on WorkTimeModel equality. Only the
                // list changes here; the schedule is updated when saving.
                int index = workTimeModelList.indexOf(workTimeModel);
                workTimeModelList.get(index).setWorkTimeA(workTime);
                workTimeModelList.get(index).setOffWorkTimeA(offWorkTime);
                workTimeAdapter.updateWorkTime(workTimeModelList);
            }
        });
        workTimeSelectDialog.show();
    }

    @Override
    public void onSectionTimeBClick(final WorkTimeModel workTimeModel) {
        // Mirrors onSectionTimeAClick for the afternoon section, passing the first section's end
        // time to setSectionEndTime.
        WorkTimeSelectDialog workTimeSelectDialog = new WorkTimeSelectDialog(getContext());
        workTimeSelectDialog.setSectionEndTime(workTimeModel.getOffWorkTimeA());
        workTimeSelectDialog.setWorkTimeSelect(workTimeModel.getWorkTimeB());
        workTimeSelectDialog.setOffWorkTimeSelect(workTimeModel.getOffWorkTimeB());
        workTimeSelectDialog.setTimeSelectListener(new WorkTimeSelectDialog.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(String workTime, String offWorkTime) {
                int index = workTimeModelList.indexOf(workTimeModel);
                workTimeModelList.get(index).setWorkTimeB(workTime);
                workTimeModelList.get(index).setOffWorkTimeB(offWorkTime);
                workTimeAdapter.updateWorkTime(workTimeModelList);
            }
        });
        workTimeSelectDialog.show();
    }

    @Override
    public void onDeleteItemClick(WorkTimeModel workTimeModel) {
        // Removing a row brings the add row back whenever fewer than seven remain.
        workTimeModelList.remove(workTimeModel);
        workTimeAdapter.updateWorkTime(workTimeModelList);
        if (isSupportEditWorkTime) {
            if (workTimeModelList.size() < 7 && addWorkTimeView.getVisibility() != View.VISIBLE) {
                addWorkTimeView.setVisibility(View.VISIBLE);
            }
        }
        // The removed weekday is also cleared in the schedule, matched by its position in
        // WEEK_NAME, where 0 maps to Mon through 6 to Sun. For example, a row whose week equals
        // WEEK_NAME.get(2) clears Wed.
        if (WorkTimeModel.WEEK_NAME.get(0).equals(workTimeModel.getWeek())) {
            workingScheduleInfo.setMon(null);
        } else if (WorkTimeModel.WEEK_NAME.get(1).equals(workTimeModel.getWeek())) {
            workingScheduleInfo.setTue(null);
        } else if (WorkTimeModel.WEEK_NAME.get(2).equals(workTimeModel.getWeek())) {
            workingScheduleInfo.setWed(null);
        } else if (WorkTimeModel.WEEK_NAME.get(3).equals(workTimeModel.getWeek())) {
            workingScheduleInfo.setThu(null);
        } else if (WorkTimeModel.WEEK_NAME.get(4).equals(workTimeModel.getWeek())) {
            workingScheduleInfo.setFri(null);
        } else if (WorkTimeModel.WEEK_NAME.get(5).equals(workTimeModel.getWeek())) {
            workingScheduleInfo.setSat(null);
        } else if (WorkTimeModel.WEEK_NAME.get(6).equals(workTimeModel.getWeek())) {
            workingScheduleInfo.setSun(null);
        }
    }

    /**
     * Shows a one-button dialog with no title, using the activity's support fragment manager. The
     * callback may be null, as it is for the conflict message.
     */
    private void showSingleDialog(String dialogText, DialogHandleEvent singleClickCallBack) {
        DialogModel.DialogModelBuilder builder = new DialogModel.DialogModelBuilder(DialogType.SINGLE, "aaa");
        builder.setSingleText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_know));
        builder.setDialogContext(dialogText);
        builder.setBackable(true).setSpaceable(true).setHasTitle(false);
        DialogModel dialogModel = builder.creat();
        DialogCallBackContainer dialogCallBackContainer = new DialogCallBackContainer();
        dialogCallBackContainer.singleClickCallBack = singleClickCallBack;
        DialogManager.showDialogFragment(getActivity().getSupportFragmentManager(), dialogModel, dialogCallBackContainer, this, null);
    }
}
