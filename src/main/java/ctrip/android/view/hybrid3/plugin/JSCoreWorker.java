/*
 * Runs tasks from any caller one at a time, in submission order, on a single executor thread made
 * when the lazily built singleton is created. A Runnable is fire-and-forget, while a Callable
 * blocks its caller until it finishes. terminate and terminateNow end the executor, and the field
 * is never reassigned, so the worker stays shut down.
 */
package ctrip.android.view.hybrid3.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import ctrip.foundation.util.LogUtil;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

/**
 * common work thread,execute run or task, system proxy thread.
 *
 */
public class JSCoreWorker {
    private static final String tag = "CtripHybrid3-JSCoreWorker";
    private ExecutorService singleThreadExecutor;

    private JSCoreWorker() {
        singleThreadExecutor = Executors.newSingleThreadExecutor();
    }

    public static JSCoreWorker getInstance() {
        return JSCoreWorkerHolder.INSTANCE;
    }

    /**
     * only work void method
     *
     * @param runnable void method
     */
    public void work(Runnable runnable) {
        // A null task is ignored.
        if (null != runnable) {
            singleThreadExecutor.submit(runnable);
        }

    }

    /**
     * execu work with return string result.
     *
     * @param callableFun
     */
    public void work(Callable<String> callableFun) {
        // The result is only logged and the caller gets nothing back. Do not call this from a task
        // already running on this worker: the single thread would wait on a task queued behind
        // itself.
        String result;
        if (null != callableFun) {
            Future<String> future;
            try {
                future = singleThreadExecutor.submit(callableFun);
                // blocks until the task finishes
                result = future.get();
                LogUtil.d(tag, "work submit callableFun result is:" + result);
            } catch (RejectedExecutionException e) {
                LogUtil.e(tag, "RejectedExecutionException." + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    public void terminate() {
        if (singleThreadExecutor != null) {
            // Queued tasks still run, but new submissions are rejected afterwards.
            singleThreadExecutor.shutdown();
        }
    }

    public void terminateNow() {
        if (singleThreadExecutor != null) {
            // stop executing task and cancel waiting task.
            // return terminate task(not run task.)
            List<Runnable> skipRunableList = singleThreadExecutor.shutdownNow();
            // Tasks queued but not yet started are discarded, and only their count is logged.
            LogUtil.e(tag, "skipRunableList size:" + skipRunableList.size());
        }
    }

    public void testJSon(String t) {
        JSONArray array = (JSONArray) JSON.parse(t);

    }

    private static class JSCoreWorkerHolder {
        private static JSCoreWorker INSTANCE = new JSCoreWorker();
    }
}
