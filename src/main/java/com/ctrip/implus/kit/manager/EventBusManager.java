/*
 * Holds one process-wide EventBus and wraps registration and posting with null guards. Any wrapper
 * builds the bus lazily if initEventBus has not run yet, and then it has no subscriber indexes.
 * Later initEventBus calls are ignored, so indexes must be passed before first use.
 * postEventOnUiThread hops to the UI thread before posting.
 */
package com.ctrip.implus.kit.manager;

import android.common.lib.logcat.L;

import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

public class EventBusManager {

    private static EventBus eventBus;


    public static void initEventBus(List<SubscriberInfoIndex> subscribeIndexList) {
        if (eventBus == null) {
            // With inheritance off, subscribers receive only events of the exact posted class.
            EventBusBuilder eventBuilder = EventBus.builder().eventInheritance(false);
            //添加订阅者索引
            if (subscribeIndexList != null) {
                for (SubscriberInfoIndex index : subscribeIndexList) {
                    if (index != null) {
                        eventBuilder.addIndex(index);
                    }
                }
            }
            // With throwSubscriberException off, EventBus logs subscriber exceptions instead of
            // rethrowing them to the poster.
            eventBus = eventBuilder.throwSubscriberException(false).build();
        }
    }

    private static EventBus getEventBus() {
        if (eventBus == null) {
            initEventBus(null);
        }
        return eventBus;
    }

    /**
     * 订阅
     */
    public static void registerSubscriber(Object subscriber) {
        try {
            // The isRegistered check avoids EventBus's error on double registration. Other
            // registration failures are logged and swallowed.
            if (subscriber != null && !getEventBus().isRegistered(subscriber)) {
                getEventBus().register(subscriber);
            }
        } catch (Exception e) {
            L.e("EventBus register error: " + e);
            L.exception(e);
        }
    }

    /**
     * 反订阅
     */
    public static void unregisterSubscriber(Object subscriber) {
        if (subscriber == null) return;
        if (getEventBus().isRegistered(subscriber)) {
            getEventBus().unregister(subscriber);
        }
    }

    /**
     * 发布事件
     */
    public static void postEvent(Object event) {
        if (event == null) return;
        getEventBus().post(event);
    }


    /**
     * UI线程发布事件
     */
    public static void postEventOnUiThread(Object event) {
        if (event == null) return;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                postEvent(event);
            }
        });
    }

}
