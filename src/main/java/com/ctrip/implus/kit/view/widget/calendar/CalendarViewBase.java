/*
 * Shows a vertically scrolling month calendar as a Fragment whose ListView holds, for each month,
 * one title row followed by one row per week. onCreateView reads a CalendarModel from the
 * arguments, fills allDates through the CalendarSelectViewHelper singleton, then builds the
 * WeeksAdapter, the floating month title and the subclass view in that order. WeeksAdapter turns
 * flat list positions into a month and a week slice through its index array of month start
 * positions. Taps on week rows update the adapter's selection list, which the rows draw and the
 * complete button passes to OnCalendarSingleSelectListener. Scroll callbacks keep the floating
 * title, and the visible first and last day, in step with the list.
 */
package com.ctrip.implus.kit.view.widget.calendar;

import android.common.lib.logcat.L;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.MonthDisplayHelper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ctrip.implus.kit.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Subclasses customise it through the empty or minimal hooks initView, onScrollCalendar, setValue,
 * onVisiableDateChange, onDateSelected and finishAnimation, which the base class calls at fixed
 * points.
 */
public class CalendarViewBase extends Fragment
{
    /**
     * Width of a week row; month day lists are cut into slices of this size, and entry 7 is read
     * as the start of a month's second week.
     */
    protected static final int DAYS_PER_WEEK = 7;
    /**
     * MONTHTITLE and DAYSNUMBER match the 0 and 1 that getTypeFromPosition returns for title rows
     * and week rows.
     */
    protected static final int MONTHTITLE = 0;
    protected static final int DAYSNUMBER = 1;
    protected static final int WEEKTITLE = 2;
    /**
     * When true, onDestroyView resets the model held by the CalendarSelectViewHelper singleton, so
     * the next calendar starts from fresh shared state.
     */
    protected boolean isResetDataAtDestroy = true;
    protected WeeksAdapter weeksAdapter;
    protected CalendarTheme mCalendarTheme;
    protected int mTitleBarColor;
    /**
     * Set on every touch that reaches WeeksAdapter.onTouch and cleared in onDestroyView.
     */
    protected View currenTouchView;

    protected LinearLayout mContent;

    protected Calendar mMinDate = null;
    protected Calendar mMaxDate = null;
    protected OnCalendarSingleSelectListener calendarSingleSelectListener = null;
    protected boolean mIsShowFourLines = false;
    /**
     * Passed to the adapter: true makes a tap toggle a day in the selection, false makes it
     * replace the whole selection.
     */
    protected boolean mIsMultiSelect = true;
    protected boolean mIsDefaultDisable;
    protected boolean bIsLeft = true;
    /**
     * Caps how many month lists the adapter uses; loadData overwrites it with the model's total
     * when a model is present.
     */
    protected int nTotalMonth = 12;
    /**
     * When true, onCreateView skips loadData, so the adapter is built from whatever allDates
     * already holds (empty by default, giving no rows).
     */
    protected boolean bIsJumpFirst = false;
    public boolean mShowVacationIcon = true;
    public boolean mShowHolidayBar = false;
    public boolean mIsShowToday = true;

    CalendarModel mCalendarModel;

    /**
     * One list of day models per month, in list order; the adapter slices it once at construction,
     * so later changes to this field do not reach an existing adapter.
     */
    protected ArrayList<ArrayList<CalendarSelectViewHelper.CalendarModel>> allDates = new ArrayList<>();
    /**
     * A value of -1 or 0 makes scrollToDay use the ListView's default smooth-scroll duration.
     */
    private int scrollDuration = -1;
    private View mCalendarViewTitle;
    private ListView mListView;
    private TextView mMonthTitle;
    /**
     * Starts at 34dip but is replaced from a dimension resource in onCreateView; it is the
     * floating title's height for the push-up effect and the scroll offset.
     */
    private int monthTitleHeight = CalendarUtils.getPixelFromDip(34);
    private boolean isOpenViewCalendar = false;
    private boolean isFirstLoad = true;
    /**
     * True only while refreshCalendarData runs its init steps after the first load, which lets
     * scrollToDayInternal tell a reload from the first build.
     */
    private boolean isFromRefresh = false;// 更新数据还是首次加载
    private boolean isUnScrollToDayAfterReload;

    /**
     * -1 never equals a real position, so the next changeTitleWhenScroll call always rewrites the
     * title.
     */
    private int mLastFirstVisibleItem = -1;
    private int scrollToDayPosition = -1;

    /**
     * The last range passed to onVisiableDateChange; kept so the hook fires only when the visible
     * first or last day changes.
     */
    private Calendar lastVisiableStartCalendar = null;
    private Calendar lastVisiableEndCalendar = null;
    /**
     * Preselected days as "yyyy-MM-dd" strings from the model; parsed into the adapter's selection
     * only when the adapter is constructed.
     */
    private List<String> dateStrList;
    private View selectDayView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the real title height before anything measures or positions the title.
        monthTitleHeight = getResources().getDimensionPixelOffset(R.dimen.implus_calendar_month_title_hight);
        // Must run before the layout is used, because the theme applied to WeekTitleView and the
        // flags passed to the adapter come from it.
        prepareData();
        mContent = (LinearLayout)inflater.inflate(R.layout.implus_common_calendar_layout,null);
        mCalendarViewTitle = mContent.findViewById(R.id.view_calendar_title);
        // The title bar shows only if setOpenViewCalendar(true) was called before the view was
        // created, and then mTitleBarColor is forced to 1 over the model's value.
        if(isOpenViewCalendar){
            mCalendarViewTitle.setVisibility(View.VISIBLE);
            mTitleBarColor = 1;
        }else {
            mCalendarViewTitle.setVisibility(View.GONE);
        }
        mCalendarViewTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        mContent.findViewById(R.id.iv_close_calendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Hands the adapter's own selection list to the listener, not a copy, so later taps keep
        // changing what the listener received.
        mContent.findViewById(R.id.tv_complete_calendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (calendarSingleSelectListener != null) {
                    calendarSingleSelectListener.onCalendarSingleSelected(weeksAdapter.selectedCalendar);
                }
            }
        });

        mListView = (ListView)mContent.findViewById(R.id.calendar_list);
        mMonthTitle = (TextView)mContent.findViewById(R.id.calendar_month_title);
        WeekTitleView weekTitleView = (WeekTitleView) mContent.findViewById(R.id.calendar_week_title_view);
        weekTitleView.setTheme(mCalendarTheme);

        // With the jump-first flag set from the arguments, data loading is left to other code.
        if(!bIsJumpFirst){
            loadData();
        }
        // On this first pass mCalendarModel is whatever prepareData found; if it is null,
        // refreshCalendarData returns and no adapter or title is set up.
        refreshCalendarData(mCalendarModel);
        // Cleared after the first build so later refreshCalendarData calls re-read the model and
        // reposition the title instead of repeating first-time title setup.
        isFirstLoad = false;

        return mContent;
    }

    protected void finishActivity(){
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Returns null when the fragment is not attached; a null theme throws NullPointerException
     * with the given message instead of building a row.
     */
    protected WeekViewBase getCtripWeekView(){
        WeekViewBase weekViewBase = null;
        if (getActivity() != null) {
            Objects.requireNonNull(mCalendarTheme, "calendar theme can not be null");
            weekViewBase = new WeekViewBase(getActivity(), mCalendarTheme, mIsShowFourLines, mIsDefaultDisable, mCalendarModel);
        }
        return weekViewBase;
    }

    protected void initWeekApapter(){
        if(mListView == null){
            return;
        }
        // The adapter is created once per fragment instance and is not cleared in onDestroyView,
        // so a recreated view reuses it together with its selection and month layout.
        if(weeksAdapter == null) {
            weeksAdapter = new WeeksAdapter(getActivity(),allDates,nTotalMonth,mIsShowFourLines,mIsMultiSelect);
            weeksAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    mListView.requestLayout();
                }
            });
        }
        if (mListView.getAdapter() == null) {
            // A zero-height footer is added before setAdapter; having a footer makes ListView wrap
            // the adapter in a HeaderViewListAdapter, which the scroll methods cast getAdapter()
            // to.
            if (mListView.getFooterViewsCount() < 1) {
                View footView = new View(getActivity());
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
                footView.setLayoutParams(layoutParams);
                footView.setBackgroundColor(Color.WHITE);
                mListView.addFooterView(footView);
            }

            mListView.setAdapter(weeksAdapter);
        }else {
            weeksAdapter.notifyDataSetChanged();
        }
    }

    protected void loadData(){
        // Does nothing once allDates has content, so repeated calls never rebuild the month data.
        if(getActivity() == null || allDates.size() != 0){
            return;
        }
        int lag = 0;
        Bundle bundle = getArguments();
        Calendar minDate = null;
        Calendar mCurrentDate = null;
        // This local shadows the field: without a model it stays 0 and is passed to the helper,
        // while the field keeps its value.
        int nTotalMonth = 0;
        if(bundle != null){
            CalendarModel model = (CalendarModel)getArguments().getSerializable("key_CtripCalendarModel");
            if(model != null){
                minDate = model.getmMinDate();
                model.getmMaxDate();
                mCurrentDate = model.getCurrentDate();
                this.nTotalMonth = nTotalMonth = model.getnTotalMonth();
            }
        }
        CalendarSelectViewHelper calendarSelectViewHelper = CalendarSelectViewHelper.getInstance();
        if(mCurrentDate == null){
            mCurrentDate = DateUtils.getCurrentCalendar();
        }
        // lag is minus the number of months from minDate to the current date; with current month
        // March (2) of year Y+1 and minDate in January (0) of year Y, it is -(12 + 2) = -14.
        if (minDate != null) {
            lag =
                    - ((((mCurrentDate.get(Calendar.YEAR) - minDate.get(Calendar.YEAR)) * 12) + (mCurrentDate.get(Calendar.MONTH) - minDate.get(Calendar.MONTH))));
        }
        // initData has to run before getAllDates so the shared helper holds this start point and
        // month count when the lists are built.
        calendarSelectViewHelper.initData(mCurrentDate, lag, nTotalMonth);
        allDates = calendarSelectViewHelper.getAllDates(minDate);
    }

    protected void initView(){

    }

    @Override
    public void onDestroyView()
    {
        // The shared helper outlives this view, so its model is reset here unless a subclass
        // turned the flag off.
        if(isResetDataAtDestroy){
            CalendarSelectViewHelper.getInstance().resetCalendarModel();
        }
        // References to the destroyed view tree are dropped so the fragment instance does not keep
        // detached views alive.
        currenTouchView = null;
        mCalendarViewTitle = null;

        mContent = null;
        mListView = null;
        mMonthTitle = null;
        selectDayView = null;
        super.onDestroyView();
    }

    protected void prepareData(){
        prepareData(mCalendarModel);
    }

    /**
     * Falls back to the arguments only when no model is given; the jump-first flag is read from
     * the arguments only on that path.
     */
    private void prepareData(CalendarModel model){
        if(model == null && getArguments() != null){
            bIsJumpFirst = getArguments().getBoolean("key_calendar_jumpfirst");
            model = (CalendarModel)getArguments().getSerializable("key_CtripCalendarModel");
        }
        if(model != null){
            // Every display flag, the theme and the preselected dates are copied from the model,
            // overriding any values set earlier.
            mShowVacationIcon = model.getShowVacationIcon();
            mShowHolidayBar = model.getShowHolidayBar();
            mIsShowToday = model.getShowToday();
            mCalendarTheme = model.getCalendarTheme();
            mTitleBarColor = model.getTitleBarColor();
            mIsShowFourLines = model.getIsShowFourLines();
            mIsMultiSelect = model.getIsMultiSelect();
            mIsDefaultDisable = model.getIsDefaultDisable();
            isUnScrollToDayAfterReload = model.isUnScrollToDayAfterReload();
            dateStrList = model.getSelectedDate();
            mCalendarModel = model;
        }
    }

    private void initMonthTitle(){
        // First load: the title gets its height from monthTitleHeight and the text of the first
        // month, since position 0 is always the first month's title row.
        if(isFirstLoad){
            FrameLayout.LayoutParams headLayoutParams = (FrameLayout.LayoutParams) mMonthTitle.getLayoutParams();
            CalendarUtils.getLineHeight();
            CalendarUtils.getPixelFromDip(4);
            headLayoutParams.height = monthTitleHeight;
            mMonthTitle.requestLayout();
            String currentMonth = weeksAdapter.getCurrentPositionMonth(0);
            if(!TextUtils.isEmpty(currentMonth)){
                mMonthTitle.setText(currentMonth);
            }
        }else {
            // On a refresh the title is recomputed from the current scroll position, forced by
            // resetting the last seen item to -1.
            mLastFirstVisibleItem = -1;
            if(mListView != null){
                changeTitleWhenScroll(mListView, mListView.getFirstVisiblePosition());
            }
        }

        // Installed on every call; a ListView keeps one scroll listener, so this replaces the
        // previous one.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                onScrollCalendar();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                changeTitleWhenScroll(view, firstVisibleItem);
                getStartAndEndVisiableDay();
            }
        });
    }

    protected void onScrollCalendar(){}

    /**
     * Finds the first and last in-month day across the visible week rows and reports them to
     * onVisiableDateChange when they change; failures are logged, not thrown.
     */
    private void getStartAndEndVisiableDay(){

        try {
            int firstVisiblePosition = mListView.getFirstVisiblePosition();
            Integer startPosition = null;
            Integer endPosition = null;
            // Visible positions include title rows and the footer; only WeekViewBase children
            // count as week rows.
            for (int i = firstVisiblePosition; i <= mListView.getLastVisiblePosition(); i++) {

                // getChildAt takes a child index, so the adapter position is shifted by the first
                // visible position.
                View child = mListView.getChildAt(i - mListView.getFirstVisiblePosition());
                if (child instanceof WeekViewBase) {
                    if (startPosition == null) {
                        startPosition = i;
                    }
                    endPosition = i;
                }
            }
            Calendar startCalendar = null;
            Calendar endCalendar = null;
            if (startPosition != null && endPosition != null) {
                ArrayList<CalendarSelectViewHelper.CalendarModel> tempStartList = new ArrayList<>();
                weeksAdapter.getArrayListFromPosition(startPosition, tempStartList);
                ArrayList<CalendarSelectViewHelper.CalendarModel> tempEndList = new ArrayList<>();
                weeksAdapter.getArrayListFromPosition(endPosition, tempEndList);

                // The start is the first entry of the top week row that belongs to its month,
                // skipping days padded in from the previous month.
                for (int i = 0; i < tempStartList.size(); i++) {
                    CalendarSelectViewHelper.CalendarModel temp = tempStartList.get(i);
                    if (temp.isWithinCurrentMonth()) {
                        startCalendar = temp.getCalendar();
                        break;
                    }
                }

                // No break here, so the end is the last in-month entry of the bottom week row.
                for (int i = 0; i < tempEndList.size(); i++) {
                    CalendarSelectViewHelper.CalendarModel temp = tempEndList.get(i);
                    if (temp.isWithinCurrentMonth()) {
                        endCalendar = temp.getCalendar();
                    }
                }
            }
            // Each pair is checked with CalendarUtils.calendarsIsSameDay against the last reported
            // pair.
            boolean isChanged = !CalendarUtils.calendarsIsSameDay(startCalendar, lastVisiableStartCalendar) || !CalendarUtils.calendarsIsSameDay(endCalendar, lastVisiableEndCalendar);
            // When both ends are null, for example when only title rows are visible, nothing is
            // reported and the stored range is kept.
            if (isChanged && !(startCalendar == null && endCalendar == null)) {
                lastVisiableStartCalendar = startCalendar;
                lastVisiableEndCalendar = endCalendar;
                onVisiableDateChange(startCalendar, endCalendar);
            }

        } catch (Exception e) {
            e.printStackTrace();
            L.e(e.getMessage());
        }

    }

    /**
     * Default reaction to a tap: redraw the visible week rows so they show the new selection.
     */
    protected void onDateSelected(List<Calendar> dates){
        refreshListView();
    }

    /**
     * Ignored while detached or with a null model. On a refresh it stores the model and re-reads
     * its settings before rebuilding; isFromRefresh is true only during the init steps.
     */
    public void refreshCalendarData(CalendarModel model)
    {
        if (getActivity() == null || model == null)
        {
            return;
        }
        if (!isFirstLoad)
        {
            isFromRefresh = true;
            mCalendarModel = model;
            prepareData();
        }
        // Order matters: initMonthTitle reads weeksAdapter and mListView, and initView is a
        // subclass hook that can rely on both.
        initWeekApapter();
        initMonthTitle();
        initView();
        isFromRefresh = false;
    }


    /**
     * Lays every month out as one title row plus one row per seven day models, and keeps the
     * selected days for all rows. Position lookups go through index, which holds the list position
     * of each month's title row.
     */
    protected class WeeksAdapter extends BaseAdapter implements View.OnTouchListener {
        private List<ArrayList<CalendarSelectViewHelper.CalendarModel>> calendarModelLists = new ArrayList<>();
        /**
         * Ascending start positions, one per month; e.g. months of 35 and 42 day models give index
         * [0, 6] and 13 rows in all.
         */
        private int[] index;
        private int mTotalWeekCount;
        private GestureDetector mGestureDetector;
        private boolean mIsShowfourLines;
        /**
         * The first week view built, kept so scrollToDayInternal can read a row height.
         */
        private WeekViewBase mTmpView;
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        /**
         * Selected days, shared by reference with every week row and with the complete button's
         * listener.
         */
        private List<Calendar> selectedCalendar;
        private boolean isMultiSelect;

        /**
         * parseDateStrList runs last because it appends to selectedCalendar, which must exist
         * first.
         */
        public WeeksAdapter(Context context, ArrayList<ArrayList<CalendarSelectViewHelper.CalendarModel>> allDates, int nTotalMonth, boolean isShowfourLines, boolean isMultiSelect){
            mGestureDetector = new GestureDetector(context, new CalendarGestureListener());
            setContentData(allDates, nTotalMonth);
            this.mIsShowfourLines = isShowfourLines;
            selectedCalendar = new ArrayList<>();
            this.isMultiSelect = isMultiSelect;
            parseDateStrList();
        }

        /**
         * Each "yyyy-MM-dd" string becomes a Calendar in the default time zone; strings that fail
         * to parse are printed and skipped.
         */
        private void parseDateStrList() {
            if (dateStrList != null) {
                for (String dateStr : dateStrList) {
                    try {
                        Date parse = dateFormat.parse(dateStr);
                        Calendar instance = Calendar.getInstance();
                        instance.setTime(parse);
                        selectedCalendar.add(instance);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        /**
         * Keeps every month when there are fewer than nTotalMonth, otherwise a subList view of the
         * first nTotalMonth, then records each month's start position and the total row count.
         */
        private void setContentData(ArrayList<ArrayList<CalendarSelectViewHelper.CalendarModel>> calendarModels, int nTotalMonth) {
            if (calendarModels == null || calendarModels.size() < nTotalMonth) {
                calendarModelLists = calendarModels;
            } else {
                calendarModelLists = calendarModels.subList(0, nTotalMonth);
            }
            mTotalWeekCount = 0;
            int offset;
            index = new int[calendarModelLists.size()];
            for (int i = 0; i < calendarModelLists.size(); i++) {
                // Rows per month are the model count divided by 7 plus one title row; 35 models
                // give 5 week rows + 1 = 6.
                offset = calendarModelLists.get(i).size() / DAYS_PER_WEEK + 1;
                index[i] = mTotalWeekCount;
                mTotalWeekCount += offset;
            }
        }

        public List<ArrayList<CalendarSelectViewHelper.CalendarModel>> getCalendarModelLists() {
            return calendarModelLists;
        }

        public int[] getIndex() {
            return index;
        }

        public void setIndex(int[] index) {
            this.index = index;
        }

        public WeekViewBase getTmpView() {
            return mTmpView;
        }

        @Override
        public int getCount() {
            return mTotalWeekCount;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Two types, so ListView recycles title rows and week rows apart and a convertView handed
         * to a week row is a week view, which the cast below relies on.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getTypeFromPosition(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ArrayList<CalendarSelectViewHelper.CalendarModel> tempList = new ArrayList<>();
            // Also tells the row kind: 0 is a month title row, 1 is a week row, with its seven day
            // models in tempList.
            int index = getArrayListFromPosition(position, tempList);
            String title = getCurrentPositionMonth(position);

            if(index == 0){
                MonthTitleHolder monthTitleHolder = null;
                // Title rows keep their TextView in a holder tag, so a recycled title row is only
                // re-labelled.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.implus_calendar_month_title_layout, null);
                    monthTitleHolder = new MonthTitleHolder();
                    monthTitleHolder.monthTitleTv = (TextView) convertView.findViewById(R.id.calendar_month_title);
                    convertView.setTag(monthTitleHolder);
                } else {
                    monthTitleHolder = (MonthTitleHolder) convertView.getTag();
                }
                monthTitleHolder.monthTitleTv.setText(title);
                return convertView;
            }

            WeekViewBase ctripWeekView = (WeekViewBase)convertView;
            if(ctripWeekView == null){
                // Can be null when the fragment is detached; the steps below skip a null row.
                ctripWeekView = getCtripWeekView();
                convertView = ctripWeekView;
                if (convertView != null) {
                    ctripWeekView.setCalendarViewBase(CalendarViewBase.this);
                }
            }
            // Subclass hook that runs on every bind, before the row is filled.
            setValue(ctripWeekView);
            if(ctripWeekView != null){
                // The row gets the adapter's own selection list so it can mark chosen days when it
                // draws.
                WeekViewForSingle view = (WeekViewForSingle) convertView;
                view.setSelectedDate(selectedCalendar);
                // The row gets its list position, its seven day models, its row kind and its month
                // title (empty for week rows).
                ctripWeekView.init(position, tempList, index, title);
                ctripWeekView.setOnTouchListener(this);
                ctripWeekView.setClickable(true);
            }

            if(mTmpView == null){
                mTmpView = ctripWeekView;
            }
            return ctripWeekView;
        }

        /**
         * Maps a position to a month and a week slice. With index [0, 6]: position 3 gives month
         * 0, week row 3, appends entries 14–20 and returns 1; position 7 appends month 1's entries
         * 0–6; positions 0 and 6 are title rows and return 0 with nothing appended.
         */
        private int getArrayListFromPosition(int position, ArrayList<CalendarSelectViewHelper.CalendarModel> results) {
            int high = 0;
            for (int i = 0; i < index.length; i++) {
                // The first start greater than the position means the month before it; a position
                // at or past the last start falls into the else branch and belongs to the last
                // month.
                if (position < index[i]) {
                    if (i - 1 >= 0) {
                        high = i - 1;
                        position -= index[high];
                    }
                    break;
                } else if (position < index[index.length - 1]) {
                    continue;
                } else {
                    if (index.length - 1 >= 0) {
                        high = index.length - 1;
                        position -= index[high];
                        break;
                    }
                }
            }
            // With no months the position is treated as a title row.
            if (index.length == 0) {
                position = 0;
            }

            if (position >= 1) {
                ArrayList<CalendarSelectViewHelper.CalendarModel> temp = new ArrayList<>();
                for (int i = 0; i < DAYS_PER_WEEK; i++) {
                    temp.add(calendarModelLists.get(high).get((position - 1) * DAYS_PER_WEEK + i));
                }
                results.addAll(temp);
                return 1;
            } else if (position == 0) {
                return 0;
            }
            return 1;
        }

        /**
         * Same month lookup as getArrayListFromPosition, but returns text only for a title row of
         * a month with more than seven models, and "" for week rows.
         */
        private String getCurrentPositionMonth(int position) {
            int high = 0;
            for (int i = 0; i < index.length; i++) {
                if (position < index[i]) {
                    if (i - 1 >= 0) {
                        high = i - 1;
                        position -= index[high];
                    }
                    break;
                } else if (position < index[index.length - 1]) {
                    continue;
                } else {
                    if (index.length - 1 >= 0) {
                        high = index.length - 1;
                        position -= index[high];
                        break;
                    }
                }
            }
            if (index.length == 0) {
                position = 0;
            }
            // Year and month come from entry 7, the start of the month's second week, not from the
            // first week, whose leading entries can belong to the previous month; Calendar.MONTH
            // is zero-based, so March shows as "-3" after the year.
            if (position == 0  && calendarModelLists.get(high).size() > DAYS_PER_WEEK) {
                return calendarModelLists.get(high).get(DAYS_PER_WEEK).getCalendar().get(Calendar.YEAR) + "-" + (calendarModelLists.get(high).get(DAYS_PER_WEEK).getCalendar().get(Calendar.MONTH) + 1);
            }
            return "";
        }

        /**
         * Returns the title-row position of the month holding the position: with index [0, 6],
         * position 8 gives 6 and position 3 gives 0.
         */
        private int getCurrentMonthPosition(int position) {
            for (int i = index.length - 1; i >= 0; i--) {
                if (position >= index[i]) {
                    return index[i];
                }
            }
            return 0;
        }

        /**
         * Scans month starts from the second-to-last down and returns the start after the first
         * one lower than the position: with index [0, 6, 13], position 8 gives 13 and position 3
         * gives 6; position 0, or a single month, gives 0.
         */
        private int getNextMonthPosition(int position) {
            if (index.length == 1) {
                return 0;
            }
            for (int i = index.length - 2; i >= 0; i--) {
                if (position > index[i]) {
                    return index[i + 1];
                }
            }
            return 0;
        }

        /**
         * Returns 0 for a month's title row and 1 for a week row; with index [0, 6], positions 0
         * and 6 give 0 and 7 gives 1.
         */
        private int getTypeFromPosition(int position) {
            int high = 0;
            for (int i = 0; i < index.length; i++) {
                if (position < index[i]) {
                    if (i - 1 >= 0) {
                        high = i - 1;
                        position -= index[high];
                    }
                    break;
                } else if (position < index[index.length - 1]) {
                    continue;
                } else {
                    if (index.length - 1 >= 0) {
                        high = index.length - 1;
                        position -= index[high];
                        break;
                    }
                }
            }
            if (index.length == 0) {
                position = 0;
            }
            if (position == 0) {
                return 0;
            }
            return 1;
        }

        public View getSelectDayView() {
            return selectDayView;
        }

        /**
         * Every touch on a week row comes here, but only events the gesture detector reports as
         * handled (a single tap up) can change the selection; all others return false.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            currenTouchView = v;
            boolean result = mGestureDetector.onTouchEvent(event);
            if (mListView == null || !mListView.isEnabled() || !result) {
                return false;
            }

            WeekViewBase weekViewBase = ((WeekViewBase) v);
            float x = event.getX();
            // Only rows whose getType() is 1 take part in selection; others still consume the tap.
            if (weekViewBase.getType() == 1) {
                CalendarSelectViewHelper.CalendarModel bean = weekViewBase.getDateFromOffset(x);
                selectDayView = weekViewBase.getSelectDayPopView(x);
                int itemWidth = weekViewBase.getItemWidth();
                // Snaps the touch to the left edge of its day column: with a width of 100 and x =
                // 257, column 2 begins at x = 200.
                int lineIndex = (int) (x / itemWidth);
                x = lineIndex * itemWidth;
                // The popup view is tagged with the column's left x and the row's on-screen y, for
                // code that places it.
                int[] position = new int[2];
                weekViewBase.getLocationOnScreen(position);
                position[0] = (int) x;
                selectDayView.setTag(position);
                // Taps on padded days outside the row's month are ignored.
                if (bean != null && bean.isWithinCurrentMonth()) {
                    if (isMultiSelect) {
                        // contains and remove use Calendar.equals, which compares the instant and
                        // calendar settings, so only a Calendar equal in all of these counts as
                        // already selected.
                        if (selectedCalendar.contains(bean.getCalendar())) {
                            selectedCalendar.remove(bean.getCalendar());
                        } else {
                            selectedCalendar.add(bean.getCalendar());
                        }
                    } else {
                        // Single-select mode keeps at most one day in the list.
                        selectedCalendar.clear();
                        selectedCalendar.add(bean.getCalendar());
                    }
                    onDateTapped(selectedCalendar);
                }
            }
            return true;
        }

        private void onDateTapped(List<Calendar> selectedCalendar) {
            CalendarViewBase.this.onDateSelected(selectedCalendar);
        }

        class MonthTitleHolder {
            TextView monthTitleTv;
        }

        /**
         * Treats only a single tap up as handled, so the adapter's onTouch ignores scrolls and
         * flings and the list can still scroll.
         */
        class CalendarGestureListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                   float velocityY) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                    float distanceY) {
                return false;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        }

    }
    /**
     * Sets the floating title to the month of the first visible row and pushes it up while the
     * next month's title row comes in.
     */
    private void changeTitleWhenScroll(AbsListView view, int firstVisibleItem) {
        int nextMonthPostion = weeksAdapter.getNextMonthPosition(firstVisibleItem);
        // The text is only rewritten when the first visible row changes; that also resets any
        // push-up offset.
        if (mLastFirstVisibleItem != firstVisibleItem) {
            // 更新当前月份标题
            int current = weeksAdapter.getCurrentMonthPosition(firstVisibleItem);
            String currentMonthTitle = weeksAdapter.getCurrentPositionMonth(current);
            mMonthTitle.setTranslationY(0);
            if (!TextUtils.isEmpty(currentMonthTitle)) {
                mMonthTitle.setText(currentMonthTitle);
            }
        }

        // 下个月的标题紧随首个可见项时，将当前标题随之向上推
        if (nextMonthPostion == firstVisibleItem + 1) {
            View firstView = view.getChildAt(0);
            if (firstView != null) {
                int itemHeight = firstView.getBottom();
                // With a title 90 px tall and the first row's bottom at 60 px, the title moves up
                // by 30 px; once the bottom is at least 90 px, it sits at 0.
                if (itemHeight < monthTitleHeight) {
                    mMonthTitle.setTranslationY(itemHeight - monthTitleHeight);
                } else {
                    mMonthTitle.setTranslationY(0);
                }
            }
        }

        // Remembered so the title is not re-set on every scroll callback while the same row stays
        // first.
        mLastFirstVisibleItem = firstVisibleItem;
    }

    /**
     * Re-binds the visible rows from the existing month data; it does not change the month layout.
     */
    public void requestAdapterDataChange(){
        if(weeksAdapter != null) {
            weeksAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Empty hook called for each week row on every bind, before the row is filled.
     */
    protected void setValue(WeekViewBase ctripWeekView){
    }

    /**
     * Called by the complete button with the adapter's live selection list.
     */
    public interface OnCalendarSingleSelectListener{
        void onCalendarSingleSelected(List<Calendar> calendars);
    }

    public void setCalendarSingleSelectListener(OnCalendarSingleSelectListener listerner){
        this.calendarSingleSelectListener = listerner;
    }

    /**
     * Empty hook, given the first and last in-month visible days each time that range changes.
     */
    public void onVisiableDateChange(Calendar startCalendar, Calendar endCalendar) {
    }

    protected void finishAnimation() {

    }

    /**
     * Jumps without animation to the title row of the target's month; exceptions, such as a
     * failing cast of the adapter, are printed and ignored.
     */
    protected void scrollTo(Calendar targetDay) {
        if (targetDay == null){
            return;
        }
        try{
            if (mListView != null &&  mListView.getAdapter() != null){

                HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) mListView.getAdapter();
                WeeksAdapter adapter = (WeeksAdapter) headerAdapter.getWrappedAdapter();

                List<ArrayList<CalendarSelectViewHelper.CalendarModel>> calendarModels = adapter.getCalendarModelLists();
                // Needs at least 9 entries in the first month so that entry 7, used as that
                // month's month, exists.
                if (calendarModels.size() > 0 && calendarModels.get(0).size() > DAYS_PER_WEEK + 1){

                    // Months are counted as year × 12 + month, so December of year Y and February
                    // of year Y+1 are 2 apart, giving listIndex 2 and position index[2].
                    int targetIndex = targetDay.get(Calendar.YEAR) * 12 + targetDay.get(Calendar.MONTH);
                    int startIndex = calendarModels.get(0).get(DAYS_PER_WEEK).getCalendar().get(Calendar.YEAR) * 12
                            + calendarModels.get(0).get(DAYS_PER_WEEK).getCalendar().get(Calendar.MONTH);
                    int listIndex = targetIndex - startIndex;
                    int[] indexs = adapter.getIndex();
                    int position;
                    // A target before the first month or after the last falls back to position 0,
                    // the first title row.
                    if (listIndex < 0 || listIndex >= indexs.length){
                        position = 0;
                    }else {
                        position = indexs[listIndex];
                    }

                    Calendar today = DateUtils.getCurrentCalendar();
                    // If the target is next month and today is the last day of this month, it
                    // lands one row earlier, on this month's last week row.
                    if (targetIndex - (today.get(Calendar.YEAR) * 12 + today.get(Calendar.MONTH)) == 1) {
                        if (today.get(Calendar.DAY_OF_MONTH) >= today.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                            position = position - 1;
                        }
                    }
                    if (position >= 0){
                        mListView.setSelection(position);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setOpenViewCalendar(boolean openViewCalendar) {
        isOpenViewCalendar = openViewCalendar;
    }

    public void setScrollDuration(int duration){
        this.scrollDuration = duration;
    }

    /**
     * Smooth-scrolls to the target's month start plus MonthDisplayHelper's row for the day,
     * counted in Sunday-first weeks with 0 for the first week.
     */
    protected void scrollToDay(Calendar targetDay){
        if(targetDay == null){
            return;
        }
        if(mListView != null && mListView.getAdapter() != null){
            HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter)mListView.getAdapter();
            WeeksAdapter adapter = (WeeksAdapter)headerAdapter.getWrappedAdapter();

            List<ArrayList<CalendarSelectViewHelper.CalendarModel>> calendarModels = adapter.getCalendarModelLists();
            if(calendarModels.size() > 0 && calendarModels.get(0).size() > DAYS_PER_WEEK + 1){
                int targetIndex = targetDay.get(Calendar.YEAR) * 12 + targetDay.get(Calendar.MONTH);
                int startIndex = calendarModels.get(0).get(DAYS_PER_WEEK).getCalendar().get(Calendar.YEAR) * 12
                        + calendarModels.get(0).get(DAYS_PER_WEEK).getCalendar().get(Calendar.MONTH);
                int listIndex = targetIndex - startIndex;
                int[] indexs = adapter.getIndex();
                int position;
                if(listIndex < 0 || listIndex >= indexs.length){
                    position = 0;
                }else{
                    position = indexs[listIndex];
                }
                int day = targetDay.get(Calendar.DAY_OF_MONTH);
                MonthDisplayHelper displayHelper = new MonthDisplayHelper(targetDay.get(Calendar.YEAR), targetDay.get(Calendar.MONTH));
                position = position + displayHelper.getRowOf(day);
                if(position >= 0){
                    final int finalPosition = position;
                    // Posted to the list's queue so it runs after pending layout, and quits if the
                    // view was destroyed meanwhile.
                    mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            if(mListView == null){
                                return;
                            }
                            scrollToDayPosition = finalPosition;
                            int type = weeksAdapter.getTypeFromPosition(finalPosition);
                            // Week rows end up CalendarUtils.getPixelFromDip(26) minus the line
                            // height from the top; title rows end up at the top.
                            int offset = type != MONTHTITLE? CalendarUtils.getPixelFromDip(26) - CalendarUtils.getLineHeight() : 0;
                            if(scrollDuration > 0){
                                mListView.smoothScrollToPositionFromTop(finalPosition, offset, scrollDuration);
                            }else{
                                mListView.smoothScrollToPositionFromTop(finalPosition, offset);
                            }
                        }
                    });

                }
            }
        }
    }

    /**
     * 滚动到指定日期所在的行；刷新数据时需检查 isFromRefresh
     */
    void scrollToDayInternal(Calendar targetDay) {
        // 刷新数据且设置为刷新后不滚动时直接返回
        if (isFromRefresh && isUnScrollToDayAfterReload) {
            // With isUnScrollToDayAfterReload set in the model, a reload keeps the current scroll
            // position.
            return;
        }
        if (targetDay == null) {
            return;
        }

        if (mListView != null && mListView.getAdapter() != null) {
            HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) mListView.getAdapter();
            final WeeksAdapter adapter = (WeeksAdapter) headerAdapter.getWrappedAdapter();

            List<ArrayList<CalendarSelectViewHelper.CalendarModel>> calendarModels = adapter.getCalendarModelLists();
            if (calendarModels.size() > 0 && calendarModels.get(0).size() > DAYS_PER_WEEK + 1) {
                int targetIndex = targetDay.get(Calendar.YEAR) * 12 + targetDay.get(Calendar.MONTH);
                int startIndex = calendarModels.get(0).get(DAYS_PER_WEEK).getCalendar().get(Calendar.YEAR) * 12
                        + calendarModels.get(0).get(DAYS_PER_WEEK).getCalendar().get(Calendar.MONTH);
                int listIndex = targetIndex - startIndex;
                int[] indexs = adapter.getIndex();
                int position;
                if (listIndex < 0 || listIndex >= indexs.length) {
                    position = 0;
                } else {
                    position = indexs[listIndex];
                }
                int day = targetDay.get(Calendar.DAY_OF_MONTH);
                // The position is found as in scrollToDay: month start plus the day's row from
                // MonthDisplayHelper.
                MonthDisplayHelper displayHelper = new MonthDisplayHelper(targetDay.get(Calendar.YEAR), targetDay.get(Calendar.MONTH));
                position = position + displayHelper.getRowOf(day);
                if (position >= 0) {
                    final int finalPosition = position;
                    // Delayed by 100 ms and done with setSelectionFromTop, so there is no
                    // animation; it is skipped if the view or adapter is gone by then.
                    mListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mListView != null && weeksAdapter != null) {
                                int type = weeksAdapter.getTypeFromPosition(finalPosition);
                                if (type == MONTHTITLE) {
                                    mListView.setSelectionFromTop(finalPosition, 0);
                                } else {
                                    if (adapter.getTmpView() != null) {
                                        // A week row is placed with its top at monthTitleHeight
                                        // minus the row height (90 − 120 = −30 px); with no week
                                        // view built yet nothing is done.
                                        mListView.setSelectionFromTop(finalPosition, monthTitleHeight - adapter.getTmpView().getItemHeight());
                                    }
                                }
                            }
                        }
                    }, 100L);
                }
            }
        }
    }

    /**
     * Invalidates the visible week rows only, so they redraw from the shared selection list; title
     * rows and adapter data are left as they are.
     */
    public void refreshListView() {
        if(mListView == null){
            return;
        }
        for(int i = 0; i < mListView.getChildCount(); i++) {
            View child = mListView.getChildAt(i);
            if(child instanceof WeekViewBase){
                child.invalidate();
            }
        }

    }

    /**
     * 通过反射结束列表的惯性滚动
     */
    private void stopScroll() {
        Field field = null;
        Method method = null;
        try {
            // Looks up AbsListView's private fling runnable field and its endFling method by
            // reflection; if either lookup fails, the error is printed and nothing happens.
            field = AbsListView.class.getDeclaredField("mFlingRunnable");
            field.setAccessible(true);
            Class clazz = field.getType();
            Method declaredMethod = clazz.getDeclaredMethod("endFling");
            declaredMethod.setAccessible(true);
            method = declaredMethod;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (method == null) {
            return;
        }
        try {
            // Calls endFling on this list's current fling runnable; any exception from the call is
            // printed and ignored.
            method.invoke(field.get(mListView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
