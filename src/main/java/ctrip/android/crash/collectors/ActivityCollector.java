/*
 * Builds a plain-text block of "key:value" lines from the foundation's activity tracking and the
 * provider's page id.
 */
package ctrip.android.crash.collectors;

import android.app.Activity;

import ctrip.android.crash.CrashContextProvider;
import ctrip.foundation.FoundationContextHolder;

/**
 * Describes the activities at crash time: how many are alive, which is on top and the current page.
 */
public class ActivityCollector {

    public static String collectActivity(CrashContextProvider provider) {
        StringBuilder sb = new StringBuilder();
        sb.append("activityCount:").append(FoundationContextHolder.getActivityCount()).append('\n');
        Activity current = FoundationContextHolder.getCurrentActivity();
        // With no current activity the value stays empty; otherwise the line looks like
        // "currentActivity:com.example.MainActivity".
        sb.append("currentActivity:").append(current == null ? "" : current.getClass().getName()).append('\n');
        // Without a provider the pageId line is left out.
        if (provider != null) {
            sb.append("pageId:").append(provider.getPageID()).append('\n');
        }
        return sb.toString();
    }
}
