package android.bookingcar.ctrip.driver.base;

import android.content.Context;
import android.content.Intent;

import ctrip.android.bus.BusObject;

/**
 * The "home" bus host: names the home page class and opens it for home URLs.
 */
public class HomeBusObject extends BusObject {

    public HomeBusObject(String host) {
        super(host);
    }

    @Override
    public Object doDataJob(Context context, String bizName, Object... params) {
        if ("home/GET_HOME_CLASSNAME".equalsIgnoreCase(bizName)) {
            return MainActivity.class;
        }
        if ("home/handleURL".equalsIgnoreCase(bizName) && context != null) {
            context.startActivity(new Intent(context, MainActivity.class));
            return true;
        }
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
        listener.asyncCallResult(url);
    }
}
