/*
 * Answers bus calls addressed to its host by matching the business name case-insensitively. A
 * synchronous data job returns the home activity class, reads or writes a returnImmediately flag
 * held on this instance, or launches MainActivity. Async data jobs run the same code and pass its
 * result to the listener. URL jobs are not handled here.
 */
package android.bookingcar.ctrip.driver.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import ctrip.android.bus.BusObject;

/**
 * The "home" bus host: names the home page class, opens it for home URLs and for pages that go back
 * home, and keeps whether such a page is to return at once instead.
 */
public class HomeBusObject extends BusObject {
    private boolean returnImmediately;

    public HomeBusObject(String host) {
        super(host);
    }

    @Override
    public Object doDataJob(Context context, String bizName, Object... params) {
        if ("home/GET_HOME_CLASSNAME".equalsIgnoreCase(bizName)) {
            return MainActivity.class;
        }
        if ("home/get_returnImmediately".equalsIgnoreCase(bizName)) {
            return returnImmediately;
        }
        if ("home/set_returnImmediately".equalsIgnoreCase(bizName)) {
            // Only a real Boolean TRUE as the first parameter sets the flag. No parameters, a
            // null, or the string "true" all clear it.
            returnImmediately = params.length > 0 && Boolean.TRUE.equals(params[0]);
            return null;
        }
        if (("home/handleURL".equalsIgnoreCase(bizName) || "home/gotoHomepage".equalsIgnoreCase(bizName)) && context != null) {
            Intent home = new Intent(context, MainActivity.class);
            // Starting an activity from a context that is not an activity needs the new-task flag,
            // or the platform refuses the start.
            if (!(context instanceof Activity)) {
                home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(home);
            return true;
        }
        // Unknown names return null, which a caller cannot tell apart from the null a set call
        // returns.
        return null;
    }

    @Override
    public Object doURLJob(Context context, String url) {
        return null;
    }

    @Override
    public void doAsyncDataJob(Context context, String bizName, AsyncCallResultListener listener, Object... params) {
        listener.asyncCallResult(bizName, doDataJob(context, bizName, params));
    }

    @Override
    public void doAsyncURLJob(Context context, String url, AsyncCallResultListener listener) {
        // Answers with the URL alone and no result, in line with doURLJob returning null.
        listener.asyncCallResult(url);
    }
}
