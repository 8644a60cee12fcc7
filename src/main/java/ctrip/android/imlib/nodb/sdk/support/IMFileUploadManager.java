/*
 * Spreads upload progress to listeners across the whole process. Listeners are held only through
 * weak references, so one that is no longer reachable elsewhere drops out without being removed.
 * notifyChanged ignores invalid progress, posts each live listener's callback to the UI thread and
 * prunes cleared references as it goes. Every access to the list is synchronized on the list
 * itself.
 */
package ctrip.android.imlib.nodb.sdk.support;

import android.text.TextUtils;

import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class IMFileUploadManager {

    public static final IMFileUploadManager sInstance = new IMFileUploadManager();
    private final ArrayList<WeakReference<OnUploadProgressChangedListener>> listenerList = new ArrayList<>();

    private IMFileUploadManager() {

    }

    public static IMFileUploadManager getInstance() {
        return sInstance;
    }

    public void addProgressListener(final OnUploadProgressChangedListener listener) {
        synchronized (listenerList) {
            if (listener != null) {
                // Duplicates are not checked, so a listener added twice is called twice for each
                // notification.
                listenerList.add(new WeakReference(listener));
            }
        }
    }

    /**
     * Drops an empty id, a total below 1, or an upload larger than the total. For example, 100 of
     * 100 passes, but 101 of 100 is ignored.
     */
    public void notifyChanged(final String id, final long total, final long upload) {
        if (TextUtils.isEmpty(id)) {
            return;
        } else if (total < 1) {
            return;
        } else if (upload > total) {
            return;
        }

        synchronized (listenerList) {
            Iterator<WeakReference<OnUploadProgressChangedListener>> it = listenerList.iterator();
            while (it.hasNext()) {
                final OnUploadProgressChangedListener nextListener = it.next().get();
                if (nextListener == null) {
                    it.remove();
                    continue;
                }
                // onProgress runs later on the UI thread, after the lock is released, using values
                // captured at notification time.
                ThreadUtils.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        nextListener.onProgress(id, total, upload);
                    }
                });
            }
        }
    }

    public void removeListener(final OnUploadProgressChangedListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listenerList) {
            Iterator<WeakReference<OnUploadProgressChangedListener>> it = listenerList.iterator();
            while (it.hasNext()) {
                OnUploadProgressChangedListener nextListener = it.next().get();
                // Removes every entry for this listener, together with any cleared references
                // found along the way.
                if (nextListener == null || nextListener == listener) {
                    it.remove();
                    continue;
                }
            }
        }
    }

    public interface OnUploadProgressChangedListener {
        void onProgress(String id, long total, long upload);
    }
}
