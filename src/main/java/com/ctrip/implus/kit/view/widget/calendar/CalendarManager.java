/*
 * Static helpers around CalendarSelectActivity. goCalendar starts it from a fragment with the
 * model in its extras. obtainPathResult reads the selected dates back from the result intent that
 * onActivityResult receives for the same request code.
 */
package com.ctrip.implus.kit.view.widget.calendar;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the calendar screen for a result and reads the dates it hands back.
 */
public class CalendarManager {

    public static void goCalendar(Fragment fragment, CalendarModel model, int requestCode) {
        // Returns silently when the fragment is missing or unattached to a context, or when there
        // is no model.
        if (fragment == null || fragment.getContext() == null || model == null) {
            return;
        }
        Intent intent = new Intent(fragment.getContext(), CalendarSelectActivity.class);
        intent.putExtra(CalendarSelectActivity.KEY_CALENDAR_MODEL, model);
        // The open-view flag is also sent on its own, beside the serialized model.
        intent.putExtra(CalendarSelectActivity.KEY_CALENDAR_OPEN_TYPE, model.isOpenViewCalendar());
        fragment.startActivityForResult(intent, requestCode);
    }

    /** The picked dates as "yyyy-MM-dd", empty when the result carries none. */
    public static List<String> obtainPathResult(Intent data) {
        ArrayList<String> dates = data == null ? null : data.getStringArrayListExtra(CalendarSelectActivity.KEY_SELECTED_DATE);
        // Never returns null, so callers can iterate over the result straight away.
        return dates == null ? new ArrayList<>() : dates;
    }
}
