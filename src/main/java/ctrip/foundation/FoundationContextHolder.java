/*
 * Keeps process-wide static state about the app's activities: the context and Application, the
 * activity treated as current, a started-activity counter that decides foreground versus
 * background, and the page ID of the last paused page. setApplication must be called to register
 * the lifecycle callbacks; without it no counters, page-flow events or listener calls happen. Each
 * callback forwards its event to CTUserPageFlow. Page entry, leave, foreground and background
 * transitions also go to the single OnPageEventListener. Page IDs come from registered
 * ActivityPageIDProviders, falling back to the activity's canonical class name.
 */
package ctrip.foundation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import ctrip.foundation.pageflow.CTUserPageFlow;
import ctrip.foundation.util.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class FoundationContextHolder {

    public interface OnPageEventListener {
        void onEnterPage(Activity activity);
        void onLeavePage(Activity activity);
        void onAppEnterForeground(Activity activity);
        void onAppEnterBackground(Activity activity);
    }

    public interface OnAppEnterBackgroundListener {
        void onAppEnterBackground();
    }

    /**
     * 根据Activity返回当前页面PageID。
     */
    public interface ActivityPageIDProvider {
        String getPageIDForActivity(Activity activity);
    }

    public static Context context;

    private static Application mainApplication;

    private static Activity currentActivity;

    /**
     * Single slot: setOnPageEventListener replaces any earlier listener, and null turns these
     * callbacks off.
     */
    static OnPageEventListener onPageEventListener;
    /**
     * Holds -1 until setLastTouchTime is first called; atomic so any thread can read and write it.
     */
    private static AtomicLong lastTouchTime = new AtomicLong(-1);
    private static String lastActivityPageId;
    /**
     * Started minus stopped activities; above zero means foreground. Suppose A starts (0 to 1,
     * foreground event), then B starts (1 to 2), then A stops (2 to 1). No background event fires,
     * because Android starts the incoming activity before stopping the outgoing one.
     */
    private static int activityCount = 0;
    /**
     * Wall-clock time when the count last fell to zero; reset to -1 whenever an activity starts.
     */
    private static long activityOnBackgroundTime = -1;
    /**
     * Generated once when this class is initialised, so it differs on each process start.
     */
    public static final String APPLICATION_LAUNCH_ID = UUID.randomUUID().toString();

    public static void correctCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        /**
         * Called when the activity is first created.
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            currentActivity = activity;
            CTUserPageFlow.INSTANCE().pageFlowEvent(activity, CTUserPageFlow.PageFlowEvent.onCreated);
            if (null != onPageEventListener) {
                onPageEventListener.onEnterPage(activity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            CTUserPageFlow.INSTANCE().pageFlowEvent(activity, CTUserPageFlow.PageFlowEvent.onDestroyed);
            if (null != onPageEventListener) {
                onPageEventListener.onLeavePage(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Recorded on pause so it names the page being left; cleared again when the app goes
            // to background.
            lastActivityPageId = getPageIDForActivity(activity);
            CTUserPageFlow.INSTANCE().pageFlowEvent(activity, CTUserPageFlow.PageFlowEvent.onPaused);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
            CTUserPageFlow.INSTANCE().pageFlowEvent(activity, CTUserPageFlow.PageFlowEvent.onResumed);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Foreground fires only on the transition from no started activities, before the
            // counter is raised.
            if (activityCount <= 0) {
                if (null != onPageEventListener) {
                    onPageEventListener.onAppEnterForeground(activity);
                }
            }
            activityCount++;
            activityOnBackgroundTime = -1;
            CTUserPageFlow.INSTANCE().pageFlowGotoBackground(activity, false);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityCount--;
            // Background work runs only when no started activity remains. The timestamp is set
            // before the listeners run, so they can already read it through
            // getAppOnBackgroundTime.
            if (activityCount <= 0) {
                activityOnBackgroundTime = System.currentTimeMillis();
                CTUserPageFlow.INSTANCE().pageFlowGotoBackground(activity, true);
                lastActivityPageId = null;
                if (null != onPageEventListener) {
                    onPageEventListener.onAppEnterBackground(activity);
                }
                if (null != onAppEnterBackgroundListener) {
                    onAppEnterBackgroundListener.onAppEnterBackground();
                }
            }
        }
    };


    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        FoundationContextHolder.context = context;
    }

    public static void setOnPageEventListener(OnPageEventListener onPageEventListener) {
        FoundationContextHolder.onPageEventListener = onPageEventListener;
    }

    static OnAppEnterBackgroundListener onAppEnterBackgroundListener;

    public static void registerOnAppEnterBackgroundListener(OnAppEnterBackgroundListener listener) {
        onAppEnterBackgroundListener = listener;
    }

    public static void setApplication(Application application) {
        // Callbacks are registered only on the first call. Later calls just swap the stored
        // Application, while the callbacks stay attached to the first one.
        if (mainApplication == null) {
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        mainApplication = application;
    }

    public static Application getApplication() {
        return mainApplication;
    }

    public static boolean isAppOnForeground() {
        return activityCount > 0;
    }

    public static int getActivityCount() {
        return activityCount;
    }

    public static long getAppOnBackgroundTime() {
        return activityOnBackgroundTime;
    }
    public static long getLastTouchTime() {
        return lastTouchTime.get();
    }

    public static void setLastTouchTime(long time) {
        lastTouchTime.set(time);
    }

    public static String getLastActivityPageId() {
        return lastActivityPageId;
    }

    /**
     * Prefers the activity from getTopActivity when its local class name differs from the tracked
     * one, and stores it. If either is null, the tracked activity is returned unchanged.
     */
    public static Activity getCurrentActivity() {
        Activity topActivity = getTopActivity();
        if (topActivity != null && currentActivity != null) {
            if (!TextUtils.isEmpty(topActivity.getLocalClassName()) && !topActivity.getLocalClassName().equals(currentActivity.getLocalClassName())) {
                currentActivity = topActivity;
            }
        }
        return currentActivity;
    }


    /**
     * Reads the framework's private activity records by reflection and returns the first one, in
     * the map's iteration order, whose paused flag is false. Any failure, such as a field missing
     * on a given Android version, is logged and yields null, as does finding no unpaused record.
     */
    public static Activity getTopActivity() {
        try {
            Class activityThread = Class.forName("android.app.ActivityThread");
            Method currentActivityThread =  activityThread.getMethod("currentActivityThread");
            Object ActivityThread = currentActivityThread.invoke((Object)null);
            Field activitiesField = activityThread.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (Map) activitiesField.get(ActivityThread);
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(activityRecord);
                    return activity;
                }
            }
        } catch (Throwable e) {
            LogUtil.e(FoundationContextHolder.class.getSimpleName(), "getCurrentActivity exception.", e);
        }
        return null;
    }

    /**
     * A HashSet, so the order in which providers are asked is unspecified and adding the same
     * provider twice keeps one entry.
     */
    private static Set<ActivityPageIDProvider> activityPageIDProviders = new HashSet<>();

    public static void setActivityPageIDProviders(ActivityPageIDProvider provider) {
        activityPageIDProviders.add(provider);
    }
    public static void removeActivityPageIDProviders(ActivityPageIDProvider provider) {
        activityPageIDProviders.remove(provider);
    }



    /**
     * The first provider returning a non-empty ID wins. With none, the canonical class name is
     * used, which is null for anonymous or local activity classes.
     */
    public static String getPageIDForActivity(Activity activity) {
        for (ActivityPageIDProvider activityPageIDProvider : activityPageIDProviders) {
            String pageID = activityPageIDProvider.getPageIDForActivity(activity);
            if (!TextUtils.isEmpty(pageID)) {
                return pageID;
            }
        }
        return activity.getClass().getCanonicalName();
    }
}
