/*
 * Moves work onto the main thread through a lazily created Handler, and off it through three
 * static pools: a cached pool for background work, a four-thread pool for I/O, and a single-thread
 * scheduler for delayed tasks. Installing a TaskHandleProxy redirects background work; every
 * runOnBackgroundThread call checks for it at dispatch time. Delayed background tasks wait on the
 * scheduler thread and are then dispatched like immediate ones, so they honour the proxy as well.
 */
package ctrip.foundation.util.threadUtils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 线程工具：主线程Handler、后台线程池、IO线程池、定时线程
 */
public class ThreadUtils {

    /**
     * 后台任务的代理，设置后runOnBackgroundThread交给它执行
     */
    public interface TaskHandleProxy {
        void proxy(Runnable runnable);
    }

    /**
     * volatile makes double-checked locking work: a thread that sees a non-null Handler outside
     * the lock also sees it fully built.
     */
    private static volatile Handler mainHandler;
    /**
     * The pools are created at class load and their threads are reused across calls.
     */
    private static final ExecutorService backgroundExecutor = Executors.newCachedThreadPool();
    /**
     * Fixed at four threads, so at most four I/O tasks run at once and the rest wait in the queue.
     */
    private static final ExecutorService ioExecutor = Executors.newFixedThreadPool(4);
    /**
     * One thread runs every delayed task in time order, so a long runOnTimerThread task holds up
     * all other scheduled ones.
     */
    private static final ScheduledExecutorService timerExecutor = Executors.newSingleThreadScheduledExecutor();
    private static TaskHandleProxy taskProxy;

    public static Handler getMainHandler() {
        if (mainHandler == null) {
            synchronized (ThreadUtils.class) {
                if (mainHandler == null) {
                    // The Handler is bound to the main Looper, so posts from any calling thread
                    // run on the main thread.
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 已在主线程时直接执行
     */
    public static void runOnUiThread(Runnable runnable) {
        // Runs synchronously when already on the main thread, so the runnable has finished before
        // this returns; from any other thread it is queued.
        if (isMainThread()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    public static void runOnUiThread(Runnable runnable, long delayMillis) {
        // Always posts, even from the main thread, because a delayed task cannot run inline.
        getMainHandler().postDelayed(runnable, delayMillis);
    }

    public static void post(Runnable runnable) {
        getMainHandler().post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        getMainHandler().postDelayed(runnable, delayMillis);
    }

    public static void removeCallback(Runnable runnable) {
        getMainHandler().removeCallbacks(runnable);
    }

    public static void setTaskProxy(TaskHandleProxy proxy) {
        // Passing null removes the proxy and sends background work back to the cached pool.
        taskProxy = proxy;
    }

    public static void runOnBackgroundThread(Runnable runnable) {
        // Read once into a local, so the null check and the call see the same proxy even if
        // setTaskProxy runs at the same time.
        TaskHandleProxy proxy = taskProxy;
        if (proxy != null) {
            proxy.proxy(runnable);
        } else {
            backgroundExecutor.execute(runnable);
        }
    }

    /**
     * 延时后在后台线程执行
     */
    public static void runOnBackgroundThread(final Runnable runnable, long delayMillis) {
        timerExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                // The delay elapses on the timer thread, then the task goes through the normal
                // dispatch. The proxy in place when the delay ends, not when the task was
                // scheduled, decides where it runs.
                runOnBackgroundThread(runnable);
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }

    public static void runOnIOThread(Runnable runnable) {
        ioExecutor.execute(runnable);
    }

    public static void runOnTimerThread(Runnable runnable, long delayMillis) {
        // Runs directly on the single timer thread rather than being handed on, unlike the delayed
        // background variant.
        timerExecutor.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }

    public static String getStackTraceString(StackTraceElement[] stackTrace) {
        StringBuilder builder = new StringBuilder();
        if (stackTrace != null) {
            for (StackTraceElement element : stackTrace) {
                // Formats each frame the way printStackTrace does: a tab, then "at ", one frame
                // per line.
                builder.append("\tat ").append(element).append("\n");
            }
        }
        return builder.toString();
    }
}
