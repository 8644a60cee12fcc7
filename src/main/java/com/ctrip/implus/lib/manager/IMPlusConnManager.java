/*
 * Offers connect, reconnect and disconnect on the channel returned by getCtripChannel, and relays
 * connection status changes to registered listeners. initialize discards any listeners and makes
 * this manager that channel's status listener, and onChanged passes each status to every listener.
 * release clears the listeners and detaches this manager from the channel. The listener list is
 * static and created on the first add.
 */
package com.ctrip.implus.lib.manager;

import android.common.lib.logcat.L;

import com.ctrip.implus.lib.IMPlusConnectionService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.listener.OnConnectionStatusChangedListener;
import com.ctrip.implus.lib.manager.imchannel.IIMChannel;
import com.ctrip.implus.lib.sdkenum.ConnectionStatus;

import java.util.ArrayList;
import java.util.List;

public class IMPlusConnManager implements IMPlusConnectionService, OnConnectionStatusChangedListener, IMPlusManager {

    private static IMPlusConnManager instance = new IMPlusConnManager();
    /**
     * Null until the first add, and set back to null by initialize.
     */
    private static List<OnConnectionStatusChangedListener> listeners;

    public static IMPlusConnManager getInstance() {
        return instance;
    }

    /**
     * Logs in through the channel's login2 and passes the result on unchanged; a null callback is
     * allowed.
     */
    @Override
    public void connect(final ResultCallBack callback) {
        IIMChannel channel = IMPlusChannelManager.getInstance().getCtripChannel();
        channel.login2(new ResultCallBack() {
            @Override
            public void onResult(StatusCode statusCode, Object data, String errorMsg) {
                if (callback != null) {
                    callback.onResult(statusCode, data, errorMsg);
                }
            }
        });
    }

    /**
     * Passes force to the channel's compensateConnect and forwards its result unchanged.
     */
    @Override
    public void reconnect(boolean force, final ResultCallBack callback) {
        IIMChannel channel = IMPlusChannelManager.getInstance().getCtripChannel();
        channel.compensateConnect(force, new ResultCallBack() {
            @Override
            public void onResult(StatusCode statusCode, Object data, String errorMsg) {
                if (callback != null) {
                    callback.onResult(statusCode, data, errorMsg);
                }
            }
        });
    }

    /**
     * No-op for null, for an unknown listener, or before any listener was added.
     */
    @Override
    public void removeConnectionListener(OnConnectionStatusChangedListener listener) {
        if (listener != null && listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    @Override
    public void disconnect() {
        L.d("enter disconnect method; will logout im server");
        IIMChannel channel = IMPlusChannelManager.getInstance().getCtripChannel();
        channel.disconnect();
    }

    /**
     * Null listeners and duplicates are ignored, so each listener is notified at most once per
     * change.
     */
    @Override
    public void addConnectionListener(OnConnectionStatusChangedListener listener) {
        if (listener == null) {
            return;
        }
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Listeners added before this call are discarded, so add them afterwards.
     */
    @Override
    public void initialize() {
        listeners = null;
        IIMChannel channel = IMPlusChannelManager.getInstance().getCtripChannel();
        channel.setConnectionStatusListener(this);
    }

    @Override
    public void onChanged(ConnectionStatus status) {
        // A copy of the listeners is iterated, so a listener may add or remove listeners during the
        // callback.
        if (listeners != null && listeners.size() > 0) {
            for (OnConnectionStatusChangedListener listener : new ArrayList<>(listeners)) {
                listener.onChanged(status);
            }
        }
    }

    /**
     * Empties the list but keeps it, then removes this manager as the channel's status listener,
     * so no later status reaches the listeners.
     */
    @Override
    public void release() {
        if (listeners != null) {
            listeners.clear();
        }

        IIMChannel channel = IMPlusChannelManager.getInstance().getCtripChannel();
        channel.setConnectionStatusListener(null);
    }

}
