/*
 * Counts started activities through the application's lifecycle callbacks and notifies listeners
 * when the count moves between none and some. init must run with the Application to register the
 * callbacks. getInstance alone gives the same object but never registers it, so listeners hear
 * nothing until init runs. Listeners sit in a copy-on-write list, so a listener may add or remove
 * listeners while being notified.
 */
package ctrip.android.imlib.nodb.sdk.callback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners when the app comes to the foreground (its first activity starts) and goes to the
 * background (its last started activity stops), from the application's activity callbacks.
 */
public class LifecycleManager implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static LifecycleManager instance;
    /**
     * Keeps a second init call from registering the callbacks twice.
     */
    private static boolean registered;

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Example: A starts (0 to 1, foreground), B starts (2), A stops (1), B stops (0, background).
     */
    private int startedActivities;

    public static synchronized LifecycleManager init(Application application) {
        if (instance == null) {
            instance = new LifecycleManager();
        }
        if (!registered) {
            application.registerActivityLifecycleCallbacks(instance);
            registered = true;
        }
        return instance;
    }

    public static synchronized LifecycleManager getInstance() {
        if (instance == null) {
            instance = new LifecycleManager();
        }
        return instance;
    }

    public void addListener(Listener listener) {
        // Null and duplicate listeners are ignored, so each listener is called once per change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities++ == 0) {
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The check for greater than zero keeps a stop without a matching start from taking the
        // count below zero.
        if (startedActivities > 0 && --startedActivities == 0) {
            for (Listener listener : listeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
