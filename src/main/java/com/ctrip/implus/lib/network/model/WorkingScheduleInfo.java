/*
 * Holds an agent's weekly schedule as the server sends it: a time zone with its display name, one
 * list of time ranges per weekday, and lists of extra work days and days off. The getters hand out
 * the stored lists themselves, so edits made to a list a getter returned show up in this object.
 * The static copy gives an object whose lists are separate.
 */
package com.ctrip.implus.lib.network.model;

import java.util.List;

/**
 * The agent's working schedule: the hours of each weekday ("09:00-18:00" ranges), the extra work days and days off, in a time zone.
 */
public class WorkingScheduleInfo {

    private String venAgentUid;
    private String timeZone;
    private String timeZoneDisplayName;
    private List<String> mon;
    private List<String> tue;
    private List<String> wed;
    private List<String> thu;
    private List<String> fri;
    private List<String> sat;
    private List<String> sun;
    private List<String> workdays;
    private List<String> offdays;

    public String getVenAgentUid() {
        return venAgentUid;
    }

    public void setVenAgentUid(String venAgentUid) {
        this.venAgentUid = venAgentUid;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getTimeZoneDisplayName() {
        return timeZoneDisplayName;
    }

    public void setTimeZoneDisplayName(String timeZoneDisplayName) {
        this.timeZoneDisplayName = timeZoneDisplayName;
    }

    public List<String> getMon() {
        return mon;
    }

    public void setMon(List<String> mon) {
        this.mon = mon;
    }

    public List<String> getTue() {
        return tue;
    }

    public void setTue(List<String> tue) {
        this.tue = tue;
    }

    public List<String> getWed() {
        return wed;
    }

    public void setWed(List<String> wed) {
        this.wed = wed;
    }

    public List<String> getThu() {
        return thu;
    }

    public void setThu(List<String> thu) {
        this.thu = thu;
    }

    public List<String> getFri() {
        return fri;
    }

    public void setFri(List<String> fri) {
        this.fri = fri;
    }

    public List<String> getSat() {
        return sat;
    }

    public void setSat(List<String> sat) {
        this.sat = sat;
    }

    public List<String> getSun() {
        return sun;
    }

    public void setSun(List<String> sun) {
        this.sun = sun;
    }

    public List<String> getWorkdays() {
        return workdays;
    }

    public void setWorkdays(List<String> workdays) {
        this.workdays = workdays;
    }

    public List<String> getOffdays() {
        return offdays;
    }

    public void setOffdays(List<String> offdays) {
        this.offdays = offdays;
    }

    /** A copy whose day lists are copies too, so editing it leaves the original alone. */
    public static WorkingScheduleInfo copy(WorkingScheduleInfo info) {
        // A null schedule copies to null rather than to an empty schedule.
        if (info == null) return null;
        WorkingScheduleInfo c = new WorkingScheduleInfo();
        // The three strings are shared rather than duplicated; Strings cannot change, so sharing
        // them still leaves an edit on one side unseen by the other.
        c.venAgentUid = info.venAgentUid;
        c.timeZone = info.timeZone;
        c.timeZoneDisplayName = info.timeZoneDisplayName;
        c.mon = copy(info.mon);
        c.tue = copy(info.tue);
        c.wed = copy(info.wed);
        c.thu = copy(info.thu);
        c.fri = copy(info.fri);
        c.sat = copy(info.sat);
        c.sun = copy(info.sun);
        c.workdays = copy(info.workdays);
        c.offdays = copy(info.offdays);
        return c;
    }

    private static List<String> copy(List<String> list) {
        // A null day list stays null. Otherwise the result is a new ArrayList of the same strings:
        // ["09:00-12:00","13:00-18:00"] becomes an equal but separate list, so adding to it leaves
        // the source list unchanged.
        return list == null ? null : new java.util.ArrayList<>(list);
    }
}
