/*
 * Listens for the system volume-change broadcast and forwards changes of the music or system
 * stream to a single listener on the UI thread. Callers pair registerSystemVolumeListener with
 * unRegisterSystemVolumeListener on the same context.
 */
package ctrip.base.ui.videoplayer.player.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import ctrip.foundation.util.threadUtils.ThreadUtils;

public class CTVideoPlayerSystemVolumeListenerHelper {
	private String VOLUME_CHANGE_ACTION = "android.media.VOLUME_CHANGED_ACTION";
	private String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";
	private MyVolumeReceiver mVolumeReceiver;
	private OnSystemVolumeChangeListener mVolumeChangeListener;

	public void registerSystemVolumeListener(Context context, OnSystemVolumeChangeListener volumeChangeListener) {
		if (context == null) {
			return;
		}
		mVolumeChangeListener = volumeChangeListener;
		// Registers the receiver once; a repeat call only swaps the listener.
		if (mVolumeReceiver == null) {
			mVolumeReceiver = new MyVolumeReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(VOLUME_CHANGE_ACTION);
			context.registerReceiver(mVolumeReceiver, filter);
		}
	}

	public void unRegisterSystemVolumeListener(Context context) {
		if (mVolumeReceiver != null && context != null) {
			context.unregisterReceiver(mVolumeReceiver);
		}
		// Both fields are cleared even if no context is given, so the helper stops forwarding
		// events. A receiver left registered is then no longer unregistered by this helper.
		mVolumeReceiver = null;
		mVolumeChangeListener = null;
	}

	private class MyVolumeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the stream extra yields -1, which fails the stream check below.
			int streamType = intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1);
			if (intent.getAction().equals(VOLUME_CHANGE_ACTION)
					&& (streamType == AudioManager.STREAM_MUSIC || streamType == AudioManager.STREAM_SYSTEM)) {
				ThreadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The listener is read at run time, so a change queued before
						// unregistering is dropped.
						if (mVolumeChangeListener != null) {
							mVolumeChangeListener.onSystemVolumeChanged();
						}
					}
				});
			}
		}
	}

	public interface OnSystemVolumeChangeListener {
		void onSystemVolumeChanged();
	}
}
