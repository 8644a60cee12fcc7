package com.ctrip.ubt.mobile.util;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks on the parallel executor.
 */
public class TaskUtils {

    @SafeVarargs
    public static <P, G, R> void executeAsyncTask(AsyncTask<P, G, R> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
