/*
 * Runs work on an executor and delivers its result to a Looper thread, in the manner of AsyncTask.
 * doWork marks the task RUNNING, calls preExcute on the calling thread and hands a FutureTask to
 * the executor. The worker calls onExcute at background priority, logs slow runs and failures,
 * notifies the finished listener and posts the result as a message. The handler for the chosen
 * looper then calls finish, which picks endExcute or onCancelled and marks the task FINISHED. A
 * task can run only once.
 */
package ctrip.android.basebusiness.task;

import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseTask<Params, Result> {

    private static final String LOG_TAG = "CtripTask";

    /**
     * The only message code InternalHandler reacts to.
     */
    private static final int MESSAGE_POST_RESULT = 0x1;

    /**
     * Created on first use by getMainHandler and shared by every task bound to the main looper.
     */
    private static InternalHandler sHandler;

    /**
     * Volatile because doWork writes it on the caller's thread and finish writes it on the
     * handler's thread; it moves PENDING, RUNNING, FINISHED.
     */
    private volatile Status mStatus = Status.PENDING;

    /**
     * Set by cancel and also when onExcute throws, so a failed run is delivered through
     * onCancelled instead of endExcute.
     */
    private final AtomicBoolean mCancelled = new AtomicBoolean();
    /**
     * Set as soon as the worker starts, so done() can tell whether call() will post the result
     * itself; the result is posted once, either by call() or by done().
     */
    private final AtomicBoolean mTaskInvoked = new AtomicBoolean();


    private final WorkerRunnable<Params, Result> mWorker;
    private final FutureTask<Result> mFuture;

    private final Handler mHandler;

    private String name;

    /**
     * Invoked on the worker thread just before the result is posted; TaskManager uses it to count
     * down its barrier latch.
     */
    private TaskFinishedListener finishedListener;

    ///////////////////////////abstract method///////////////////////////
    public abstract void preExcute();

    /**
     * Runs on the executor thread; its return value reaches endExcute, and throwing makes the task
     * count as cancelled with a null result.
     */
    public abstract Result onExcute(Params... params);

    public abstract void endExcute(Result result);

    public abstract void onCancelled();


    /**
     * Carries the task with its result in Message.obj, so the shared static handler can call
     * finish on the right instance; the single result sits at index 0.
     */
    private static class ITaskResult<Data> {
        final BaseTask mTask;
        final Data[] mData;

        ITaskResult(BaseTask task, Data... data) {
            mTask = task;
            mData = data;
        }
    }

    private static abstract class WorkerRunnable<Params, Result> implements Callable<Result> {
        /**
         * Filled by doWork before the future is handed to the executor.
         */
        Params[] mParams;
    }

    public BaseTask() {
        this(null);
    }


    /**
     * A null looper or the main looper shares the static main-thread handler; any other looper
     * gets its own InternalHandler.
     */
    public BaseTask(Looper param) {
        mHandler = param == null || param == Looper.getMainLooper() ?
                getMainHandler() : new InternalHandler(param);

        mWorker = new WorkerRunnable<Params, Result>() {
            @Override
            public Result call() throws Exception {
                mTaskInvoked.set(true);
                Result result = null;
                try {
                    // Times onExcute plus the binder flush; a run of 1250 ms exceeds 800 and is
                    // logged as 1.25 seconds.
                    long startTime = System.currentTimeMillis();
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    //noinspection unchecked
                    result = onExcute(mParams);
                    Binder.flushPendingCommands();
                    long time = System.currentTimeMillis() - startTime;
                    if (time > 800) {
                        Map<String, Object> p = new HashMap<>();
                        p.put("time", (time / 1000.0));
                        UBTLogUtil.logDevTrace("o_task_pool_excute_time", p);
                    }
                } catch (Throwable e) {
                    // Any Throwable marks the task cancelled, leaves result null and logs the
                    // error with a stack cut to depth 6.
                    mCancelled.set(true);
                    Map<String, Object> p = new HashMap<>();
                    p.put("error", e.toString());
                    p.put("stack", TaskUtil.getStackTrace(e, 6));
                    UBTLogUtil.logDevTrace("o_task_pool_error", p);
                    e.printStackTrace();
                } finally {
                    // Runs for success and failure alike, on the worker thread and before the
                    // message is sent, so a latch waiter can resume before endExcute runs.
                    if (finishedListener != null) {
                        finishedListener.onCompleted();
                    }
                    postResult(result);
                }
                return result;
            }
        };


        // done() runs once the future completes normally, fails, or is cancelled.
        mFuture = new FutureTask<Result>(mWorker) {
            @Override
            protected void done() {

                try {
                    postResultIfNotInvoked(get());
                } catch (InterruptedException e) {
                } catch (ExecutionException e) {
                    throw new RuntimeException("An error occurred while executing doInBackground()",
                            e.getCause());
                } catch (CancellationException e) {
                    // Cancelled before call() started means the worker never posts, so null is
                    // posted here to still reach onCancelled and set FINISHED.
                    postResultIfNotInvoked(null);
                }

            }
        };
    }

    private void postResultIfNotInvoked(Result result) {
        final boolean wasTaskInvoked = mTaskInvoked.get();
        if (!wasTaskInvoked) {
            postResult(result);
        }
    }

    /**
     * Wraps the result with this task and sends it to the handler, whose looper thread then calls
     * finish.
     */
    private Result postResult(Result result) {
        @SuppressWarnings("unchecked")
        Message message = getHandler().obtainMessage(MESSAGE_POST_RESULT,
                new ITaskResult<Result>(this, result));
        message.sendToTarget();
        return result;
    }

    private Handler getHandler() {
        return mHandler;
    }

    /**
     * Runs on the handler's looper thread; the cancel flag is read here, so a cancel arriving
     * after onExcute returned but before this message is handled still yields onCancelled.
     */
    private void finish(Result result) {
        if (isCancelled()) {
            onCancelled();
        } else {
            endExcute(result);
        }

        mStatus = Status.FINISHED;
    }


    /**
     * The flag is set first so finish reports cancellation even when the future has already
     * completed and FutureTask.cancel returns false.
     */
    public final boolean cancel(boolean param) {
        mCancelled.set(true);
        return mFuture.cancel(param);
    }

    /**
     * Rejects RUNNING and FINISHED; preExcute runs synchronously on the caller's thread before the
     * work is queued.
     */
    public final BaseTask<Params, Result> doWork(Executor executor, Params... params) {
        if (mStatus != Status.PENDING) {
            switch (mStatus) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
            }
        }

        mStatus = Status.RUNNING;
        preExcute();

        // Params are stored before execute, so the worker thread sees them.
        mWorker.mParams = params;
        executor.execute(mFuture);
        return this;
    }

    public String getName() {
        return name;
    }

    public final Status getStatus() {
        return mStatus;
    }

    protected TaskFinishedListener getTaskFinishedListener() {
        return finishedListener;
    }

    public boolean isCancelled() {
        return mCancelled.get();
    }

    protected void setTaskFinishedListener(TaskFinishedListener finishedListener) {
        this.finishedListener = finishedListener;
    }

    /**
     * The shared main-looper handler and the handlers for other loopers are all this class.
     */
    private static class InternalHandler extends Handler {
        public InternalHandler(Looper looper) {
            super(looper);
        }

        @SuppressWarnings({"unchecked", "RawUseOfParameterizedType"})
        @Override
        public void handleMessage(Message msg) {
            ITaskResult<?> result = (ITaskResult<?>) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    // There is only one result
                    result.mTask.finish(result.mData[0]);
                    break;
            }
        }
    }

    public interface TaskFinishedListener {
        public void onCompleted();

        public void onCancelled();
    }

    public enum Status {
        PENDING,
        RUNNING,
        FINISHED,
    }

    /**
     * Locks on AsyncTask.class so concurrent first calls create only one shared handler.
     */
    private static Handler getMainHandler() {
        synchronized (AsyncTask.class) {
            if (sHandler == null) {
                sHandler = new InternalHandler(Looper.getMainLooper());
            }
            return sHandler;
        }
    }

}
