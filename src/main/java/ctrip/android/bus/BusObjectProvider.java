/*
 * Application-side contract behind BusManager: find a bus object by key, either directly or
 * through a callback, and register one.
 */
package ctrip.android.bus;

import android.content.Context;

/**
 * 由应用提供：按host查找、创建和登记BusObject
 */
public interface BusObjectProvider {

    void asyncFindBusObject(Context context, String busObjectKey, BusManager.AsyncBusObjectCallback callback);

    /**
     * BusManager passes its asyncFindBus flag in here.
     */
    void asyncFindBusObject(Context context, String busObjectKey, boolean useFragment, BusManager.AsyncBusObjectCallback callback);

    BusObject findBusObject(String busObjectKey);

    boolean register(BusObject busObject);
}
