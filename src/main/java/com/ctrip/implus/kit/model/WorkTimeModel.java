/*
 * Represents one editable working-time row: a day name plus up to two ranges, A and B, each made
 * of a start (workTime) and an end (offWorkTime) string. WEEK_NAME holds the localized day names
 * in Monday-to-Sunday order. They are looked up once, when the class initializes, so
 * ContextHolder's context must be set by then. Rows are matched to days and sorted by the position
 * of their name in that list.
 */
package com.ctrip.implus.kit.model;

import androidx.annotation.NonNull;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.lib.utils.ContextHolder;

import java.util.Arrays;
import java.util.List;

public class WorkTimeModel implements Comparable<WorkTimeModel> {
    /**
     * Both day order and day identity depend on this list: position 0 is Monday, and a week value
     * equal to none of the entries has index -1.
     */
    public static List<String> WEEK_NAME = Arrays.asList(
            SharkI18NManager.getInstance().getStringById(ContextHolder.getContext(),R.string.key_implus_week_monday),
            SharkI18NManager.getInstance().getStringById(ContextHolder.getContext(),R.string.key_implus_week_tuesday),
            SharkI18NManager.getInstance().getStringById(ContextHolder.getContext(),R.string.key_implus_week_wednesday),
            SharkI18NManager.getInstance().getStringById(ContextHolder.getContext(),R.string.key_implus_week_thursday),
            SharkI18NManager.getInstance().getStringById(ContextHolder.getContext(),R.string.key_implus_week_friday),
            SharkI18NManager.getInstance().getStringById(ContextHolder.getContext(),R.string.key_implus_week_saturday),
            SharkI18NManager.getInstance().getStringById(ContextHolder.getContext(),R.string.key_implus_week_sunday));

    private String week;
    private String workTimeA;
    private String offWorkTimeA;
    private String workTimeB;
    private String offWorkTimeB;

    public String getOffWorkTimeA() {
        return offWorkTimeA;
    }

    public String getOffWorkTimeB() {
        return offWorkTimeB;
    }

    public String getWeek() {
        return week;
    }

    public String getWorkTimeA() {
        return workTimeA;
    }

    public String getWorkTimeB() {
        return workTimeB;
    }

    public void setOffWorkTimeA(String offWorkTimeA) {
        this.offWorkTimeA = offWorkTimeA;
    }

    public void setOffWorkTimeB(String offWorkTimeB) {
        this.offWorkTimeB = offWorkTimeB;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public void setWorkTimeA(String workTimeA) {
        this.workTimeA = workTimeA;
    }

    public void setWorkTimeB(String workTimeB) {
        this.workTimeB = workTimeB;
    }

    @Override
    public int compareTo(@NonNull WorkTimeModel workTimeModel) {
        // orderA is the other row's index and orderB is this row's index.
        int orderA = WEEK_NAME.indexOf(workTimeModel.getWeek());
        int orderB = WEEK_NAME.indexOf(this.week);

        // Sorts by day index, ascending. For this row Monday (0) against Wednesday (2), compare(0,
        // 2) is -1, so Monday comes first. A name that is not in WEEK_NAME (-1) sorts before
        // Monday.
        return Integer.compare(0, orderA - orderB);
    }

}
