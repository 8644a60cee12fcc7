/*
 * Thin static wrapper over the default EventBus instance. register and unregister check the
 * registration first, so null or repeated calls do nothing.
 */
package ctrip.android.basebusiness.eventbus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * The app-wide event bus: subscribers mark their handlers with @Subscribe and receive the objects
 * posted while they are registered.
 */
public class CtripEventBus {

    public static void register(Object subscriber) {
        // EventBus throws when a subscriber is registered twice, hence the isRegistered check.
        if (subscriber != null && !EventBus.getDefault().isRegistered(subscriber)) {
            try {
                EventBus.getDefault().register(subscriber);
            } catch (EventBusException e) {
                // a subscriber without @Subscribe handlers (e.g. CRNGuideGaodePlugin) receives nothing
            }
        }
    }

    public static void unregister(Object subscriber) {
        if (subscriber != null && EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static void post(Object event) {
        // Delivered to every currently registered subscriber whose handler accepts the event's
        // type.
        EventBus.getDefault().post(event);
    }
}
