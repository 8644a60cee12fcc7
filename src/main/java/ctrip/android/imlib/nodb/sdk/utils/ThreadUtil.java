/*
 * Routes Runnables to lazily created executors, one per kind of work, plus a handler bound to the
 * main looper for posts to the UI thread. Login, TCP and message sending each get a single worker
 * thread, so tasks of that kind run one at a time in submission order. threadWork and getCovWork
 * each use their own pool of five threads, with no ordering between tasks. Every executor getter
 * builds its executor under the one shared lock, so concurrent first calls create it only once.
 */
package ctrip.android.imlib.nodb.sdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;

public class ThreadUtil {
    /**
     * Created on first use by getMainHandler and reused by every UI post.
     */
    private static Handler mainHandler;
    private static Thread thread;
    private static LinkedBlockingQueue<Runnable> queue;
    /**
     * Guards lazy creation of all five executors; because the lock is shared, creating one briefly
     * blocks creation of the others.
     */
    private static Object lock = new Object();
    private static Executor msgExecutor;
    private static Executor loginExecutor;
    private static Executor tcpExecutor;
    private static Executor covExecutor;
    private static Executor threadExecutor;

    private static final String LOGIN_THREAD_NAME = "imlib_login_thread";
    private static final String TCP_THREAD_NAME = "imlib_tcp_thread";

    static {
        queue = new LinkedBlockingQueue<>();
    }

    /**
     * Five fixed threads; tasks beyond five wait in the pool's unbounded queue.
     */
    private static Executor getCovExecutor() {
        synchronized (lock) {
            if (covExecutor == null) {
                covExecutor =
                        Executors.newFixedThreadPool(5);
            }
        }
        return covExecutor;
    }

    public static void getCovWork(Runnable runnable) {
        getCovExecutor().execute(runnable);
    }

    /**
     * A single named thread, so login tasks run strictly one after another and appear as
     * imlib_login_thread in thread dumps.
     */
    private static Executor getLoginExecutor() {
        synchronized (lock) {
            if (loginExecutor == null) {
                loginExecutor =
                        Executors.newSingleThreadExecutor(new ThreadFactory() {
                            @Override
                            public Thread newThread(Runnable runnable) {
                                return new Thread(runnable, LOGIN_THREAD_NAME);
                            }
                        });
            }
        }
        return loginExecutor;
    }

    /**
     * Whatever thread calls it, work posted through this handler runs on the main thread.
     */
    public static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private static Executor getMsgExecutor() {
        synchronized (lock) {
            if (msgExecutor == null) {
                // one thread, so that messages leave in the order they were sent
                msgExecutor =
                        Executors.newSingleThreadExecutor();
            }
        }
        return msgExecutor;
    }

    /**
     * The thread name given here is the one tcpWork compares against to detect that it is already
     * on the TCP thread.
     */
    private static Executor getTCPExecutor() {
        synchronized (lock) {
            if (tcpExecutor == null) {
                tcpExecutor =
                        Executors.newSingleThreadExecutor(new ThreadFactory() {
                            @Override
                            public Thread newThread(Runnable runnable) {
                                return new Thread(runnable, TCP_THREAD_NAME);
                            }
                        });
            }
        }
        return tcpExecutor;
    }

    private static Executor getThreadExecutor() {
        synchronized (lock) {
            if (threadExecutor == null) {
                threadExecutor =
                        Executors.newFixedThreadPool(5);
            }
        }
        return threadExecutor;
    }

    /**
     * A delay of 0 still posts, so r runs on a later main-loop turn even when called from the main
     * thread.
     */
    private static void internalRunOnUiThread(Runnable r, long millis) {
        getMainHandler();
        mainHandler.postDelayed(r, millis);
    }

    public static void loginWork(Runnable runnable) {
        getLoginExecutor().execute(runnable);
    }

    public static void runOnUiThread(Runnable r) {
        internalRunOnUiThread(r, 0);
    }

    public static void runOnUiThread(Runnable r, long millis) {
        internalRunOnUiThread(r, millis);
    }

    /**
     * Puts r ahead of every message already queued on the main looper.
     */
    public static void runOnUiThreadAtFront(Runnable r) {
        getMainHandler();
        mainHandler.postAtFrontOfQueue(r);
    }

    public static void sendMsgWork(Runnable runnable) {
        getMsgExecutor().execute(runnable);
    }

    private static Thread startWorkThread() {
        if (thread == null) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            queue.take().run();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            thread.start();
        }
        return thread;
    }

    /**
     * Matching by thread name lets work already on imlib_tcp_thread run a nested task inline
     * instead of queuing it behind itself. For example, a TCP task that calls tcpWork(r) runs r
     * before returning, keeping it in order with its caller.
     */
    public static void tcpWork(Runnable runnable) {
        if (TextUtils.equals(Thread.currentThread().getName(), TCP_THREAD_NAME)) {
            runnable.run();
            return;
        }
        getTCPExecutor().execute(runnable);
    }

    /**
     * Shares a five-thread pool, so tasks may run concurrently and finish in any order.
     */
    public static void threadWork(Runnable runnable) {
        getThreadExecutor().execute(runnable);
    }
}
