/*
 * Keeps a process-wide cache of views inflated ahead of time on a background task, keyed by layout
 * resource id, with at most one view per id. getAndPrepareLayout removes the cached view for the
 * caller and at once schedules a fresh inflation, so the next request for that id can hit the
 * cache again.
 */
package ctrip.android.basebusiness.preloadlayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import ctrip.foundation.util.threadUtils.TaskController;

import java.util.HashMap;

public final class LayoutPreloader {

    private static final HashMap<Integer, View> layouts = new HashMap<>();

    /**
     * Returns at once when no ids are given; otherwise it inflates on a background thread using
     * the application context. An inflation error is printed, and that id is simply left out of
     * the cache.
     */
    public static void asyncPreloadLayouts(final Context context, final int... layoutsID) {
        if (layoutsID == null || layoutsID.length == 0) {
            return;
        }
        TaskController.get().executeRunnableOnThread(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());

                for (int i : layoutsID) {
                    if (layouts.containsKey(i)) {
                        continue;
                    }

                    View view = null;
                    try {
                        // Inflated with a null root, so the view has no parent layout params until
                        // it is added somewhere.
                        view = inflater.inflate(i, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (view != null) {
                        synchronized (layouts) {
                            // Checked again under the lock because another preload of the same id
                            // may have finished during inflation; the first view stored wins.
                            if (!layouts.containsKey(i)) {
                                layouts.put(i, view);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns null when nothing is cached yet for the id, as on the first call, so callers must be
     * ready to inflate it themselves; every call, hit or miss, queues a new preload of the same
     * id.
     */
    public static View getAndPrepareLayout(Context context, int layoutID) {
        View view;

        synchronized (layouts) {
            view = layouts.remove(layoutID);
        }

        asyncPreloadLayouts(context, layoutID);

        return view;
    }
}
