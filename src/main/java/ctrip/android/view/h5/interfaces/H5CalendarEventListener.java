/*
 * Exposes the calendar plugin's pending command, a way to resume adding an event, and a hook for
 * when the activity is destroyed.
 */
package ctrip.android.view.h5.interfaces;

import ctrip.android.view.h5.plugin.H5URLCommand;

/**
 * The calendar plugin of a page: resumes adding an event once the calendar permission is granted.
 */
public interface H5CalendarEventListener {
    H5URLCommand getUrlCommand();

    void addCalendarAfterPermission(H5URLCommand urlCommand);

    void onActivityDestroyed();
}
