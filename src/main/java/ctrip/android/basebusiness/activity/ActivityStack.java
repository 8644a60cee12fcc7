/*
 * Keeps a static, ordered record of live activities as ActivityProxy entries, oldest first, and
 * uses it to close runs of pages, find a page's neighbours, and jump to the home root. Entries
 * come and go through addActivity and removeActivity, and the back-navigation methods drop each
 * page from the record before finishing it through its proxy. The methods that read or change the
 * record are synchronized on the class; overrideWindowAnim and the two plain setters are not.
 */
package ctrip.android.basebusiness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import ctrip.android.basebusiness.R;
import ctrip.android.bus.Bus;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONObject;

public class ActivityStack {
    /**
     * goBack treats this ID, compared ignoring case, as a request to start the home root class
     * rather than to go back to a stacked page.
     */
    public static final String HOME_ROOT_ACTIVITY_ID = "_ctrip_home_root";
    public static final String EXTRA_ACTIVITY_ID = "extra_ActivityID";
    public static final String EXTRA_BACK_ACTIVITY_ID = "extra_BackActivityID";
    /**
     * 返回到指定页面
     */
    public static final String EXTRA_BACK_TO_ACTIVITY_ID = "extra_BackToActvityID";
    /**
     * Index 0 holds the oldest activity and the last index holds the most recently added one.
     */
    private static Vector<ActivityProxy> mActivityStack = new Vector<ActivityProxy>();
    private static Class mHomeRootClass;
    private static boolean closeDefaultWindowAnim = false;
    /**
     * Cached home class name; while the bus lookup returns something other than a Class, it stays
     * null and the lookup is tried again on the next call.
     */
    private static String sHomeClzName = null;

    public static void setHomeRootClass(Class clz) {
        mHomeRootClass = clz;
    }

    @UiThread
    public static synchronized ArrayList<String> getActivityStackList() {
        ArrayList<String> list = new ArrayList<>();
        for (ActivityProxy act : mActivityStack) {
            list.add(act.getActivityID());
        }
        return list;
    }

    @UiThread
    public static synchronized ActivityProxy goBack(Context context, String ActivityID) {
        return goBack(context, ActivityID, false);
    }

    @UiThread
    public static synchronized ActivityProxy goBack(Context context, String ActivityID, boolean isBackContainSelf) {
        if (context == null) {
            return null;
        }
        if (TextUtils.isEmpty(ActivityID)) {
            if (context instanceof Activity) {
                ((Activity) context).finish();
            } else {
                ActivityProxy activity = mActivityStack.remove(mActivityStack.size() - 1);
                activity.finishActivity(false);
            }
        } else if (HOME_ROOT_ACTIVITY_ID.equalsIgnoreCase(ActivityID)) {
            if (mHomeRootClass != null) {
                Intent i = new Intent(context, mHomeRootClass).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
            }
        } else {
            boolean start = false;
            // Pages to close are collected first and removed after the walk, so the Vector changes
            // during iteration only through the iterator.
            ArrayList<ActivityProxy> closen = new ArrayList<>();
            Iterator<ActivityProxy> iterator = mActivityStack.iterator();
            while (iterator.hasNext()) {
                ActivityProxy activity = iterator.next();
                if (start) {
                    if (activity == null) {
                        iterator.remove();
                    } else {
                        closen.add(activity);
                    }
                    continue;
                }
                if (ActivityID.equalsIgnoreCase(activity.getActivityID())) {
                    if (isBackContainSelf) {
                        closen.add(activity);
                    }
                    start = true;
                    continue;
                }
            }
            for (ActivityProxy activity : closen) {
                removeActivity(activity);
                activity.finishActivity(false);
            }
        }

        if (mActivityStack == null || mActivityStack.isEmpty()) {
            return null;
        } else {
            return mActivityStack.get(mActivityStack.size() - 1);
        }
    }

    public static synchronized void setActivityID(ActivityProxy activity, String ActivityID) {
        if (activity == null) {
            return;
        }
        activity.setActivityID(ActivityID);
    }

    public static synchronized void removeActivity(ActivityProxy activity) {
        if (activity == null) {
            return;
        }
        if (mActivityStack.contains(activity)) {
            mActivityStack.remove(activity);
        }
    }

    /**
     * Removing first means each proxy is held at most once, and adding a proxy that is already
     * present moves it to the top.
     */
    public static synchronized void addActivity(ActivityProxy activity) {
        if (activity == null) {
            return;
        }
        mActivityStack.remove(activity);
        mActivityStack.add(activity);
    }

    @UiThread
    public static synchronized ActivityProxy getActivityProxyBySource(@NonNull final ActivityProxy source, final int direction) {
        ActivityProxy lastActivity = null;
        ActivityProxy nextActivity = null;
        boolean isCurrent = false;
        for (ActivityProxy activity : mActivityStack) {
            if (isCurrent) {
                nextActivity = activity;
                break;
            }
            if (source == activity) {
                if (direction == -1) {
                    return lastActivity;
                }
                if (direction == 1) {
                    isCurrent = true;
                }
            }
            lastActivity = activity;
        }
        return nextActivity;
    }

    @UiThread
    public static synchronized boolean goBacckToAssignLevelActivity(int count, boolean isNeedAnim) {
        boolean result = false;
        int size = mActivityStack.size();
        if (count > 0 && count < size) {
            for (int i = 1; i <= count; i++) {
                ActivityProxy activity = mActivityStack.elementAt(size - i);
                if (activity != null) {
                    removeActivity(activity);
                    activity.finishActivity(!isNeedAnim);
                }
            }
            result = true;
        }
        return result;
    }

    @UiThread
    public static void overrideWindowAnim(Intent intent, Context context) {
        if (closeDefaultWindowAnim) {
            return;
        }
        try {
            if (intent != null && intent.getComponent() != null) {
                String clzName = intent.getComponent().getClassName();

                if (sHomeClzName == null) {
                    // The home class comes from the bus call home/GET_HOME_CLASSNAME, and its name
                    // is cached only when a Class is returned.
                    Object object = Bus.callData(null, "home/GET_HOME_CLASSNAME");
                    if (object instanceof Class) {
                        sHomeClzName = ((Class) object).getName();
                    }
                }

                if (StringUtil.equals(clzName, sHomeClzName)) {
                    return;
                }
            }
        } catch (Exception e) {
            // ignore
        }

        if (context != null && context instanceof Activity) {
            // Low-end devices get the plain in-animation and all other devices get the faster
            // variant; both use the same exit animation.
            if (DeviceUtil.getDeviceTypeLevel() == DeviceUtil.DeviceTypeLevel.LOW_END) {
                ((Activity) context).overridePendingTransition(R.anim.common_anim_window_in_global,
                        R.anim.common_anim_window_close_out_global);
            } else {
                ((Activity) context).overridePendingTransition(R.anim.common_anim_window_in_global_faster,
                        R.anim.common_anim_window_close_out_global);
            }
        }
    }

    public static void setCloseDefaultWindowAnim(boolean closeDefaultWindowAnim) {
        ActivityStack.closeDefaultWindowAnim = closeDefaultWindowAnim;
    }

    /**
     * The entry type held by the stack; goBack matches getActivityID ignoring case and calls
     * finishActivity on each page it closes.
     */
    public interface ActivityProxy {

        String getActivityID();

        void setActivityID(String activityID);

        void finishActivity(boolean isNeedAnim);

        void onPopBack(String activityID, JSONObject data);

        String getActivityPageUrl();
    }
}
