/*
 * Forwards connectivity broadcasts without reading the intent, so every delivery reaches the
 * listener. A broadcast that arrives while no listener is set is dropped.
 */
package ctrip.base.ui.videoplayer.player.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each connectivity broadcast on to its listener.
 */
public class CTVideoPlayerNetWorkChangeReceiver extends BroadcastReceiver {

    public interface OnNetWorkChangListener {
        void onChange();
    }

    private OnNetWorkChangListener netWorkChangListener;

    /**
     * Replaces any earlier listener; passing null stops the forwarding.
     */
    public void setNetWorkChangListener(OnNetWorkChangListener listener) {
        this.netWorkChangListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (netWorkChangListener != null) {
            netWorkChangListener.onChange();
        }
    }
}
