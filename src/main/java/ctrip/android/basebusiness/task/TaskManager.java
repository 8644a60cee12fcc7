/*
 * Starts BaseTask instances on the pool executor from TaskExcutor, logging when many tasks are
 * active and logging, not rethrowing, start failures. TaskBarrierExecutor gathers SimpleTasks,
 * starts them together and waits on a CountDownLatch that each task's finished listener counts
 * down, either blocking the caller or waiting inside another pool task before running a callback.
 * init reads the remote TaskPoolConfig to route ThreadUtils work through runTask and to set the
 * killProcess flag.
 */
package ctrip.android.basebusiness.task;

import com.ctrip.ubt.mobile.UBTMobileAgent;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class TaskManager {


    /**
     * One shared barrier executor for the whole process.
     */
    private static TaskBarrierExecutor _taskBarrierExecutor = new TaskBarrierExecutor();

    public static TaskBarrierExecutor getTaskBarrierExecutor() {
        return _taskBarrierExecutor;
    }

    public static class TaskBarrierExecutor {
        /**
         * The list is cleared once its tasks are started, so a later runBarrierTask call starts only
         * the tasks added since.
         */
        private ArrayList<SimpleTask> taskList = new ArrayList<>();

        /**
         * Null tasks are ignored; returns this so puts can be chained.
         */
        public TaskBarrierExecutor put(SimpleTask task) {
            if (task != null) {
                taskList.add(task);
            }
            return this;
        }

        public void runBarrierTask() {
            runBarrierTask(null);
        }

        public void runBarrierTask(Runnable endOnUiTask) {
            runBarrierTask(endOnUiTask, 0, null);
        }

        /**
         * With no callback the calling thread blocks until every queued task finishes, or until
         * the timeout when unit is set (time is ignored when unit is null); with a callback the
         * wait moves to a pool task and the callback runs from its endExcute.
         */
        public void runBarrierTask(final Runnable endOnUiTask, final long time, final TimeUnit unit) {
            // Sized before startInternal clears the list; three queued tasks need three
            // countdowns, and an empty list opens at once.
            final CountDownLatch latch = new CountDownLatch(taskList.size());
            startInternal(latch);
            if (endOnUiTask == null) {
                try {
                    if (unit == null) {
                        latch.await();
                    } else {
                        latch.await(time, unit);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                // This waiting task is not in the list, so it never counts down the latch it waits
                // on.
                new SimpleTask(0) {
                    @Override
                    public void onExcute() {
                        try {
                            if (unit == null) {
                                latch.await();
                            } else {
                                latch.await(time, unit);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void endExcute(Object o) {
                        if (endOnUiTask != null) {
                            endOnUiTask.run();
                        }
                    }
                }.doWork(TaskExcutor.getPoolExecutor());
            }

        }

        /**
         * Replaces any listener already on each task so its finish counts down the latch once.
         */
        private void startInternal(final CountDownLatch latch) {

            for (SimpleTask task : taskList) {
                task.setTaskFinishedListener(new BaseTask.TaskFinishedListener() {
                    @Override
                    public void onCompleted() {
                        latch.countDown();
                    }

                    @Override
                    public void onCancelled() {
                        latch.countDown();
                    }
                });

                runTask(task);
            }
            // Cleared only after every queued task has been started.
            taskList.clear();
        }

    }


    /**
     * Defaults to false and is set only from the config in init.
     */
    private static boolean killProcess;

    /**
     * Takes effect only once the config arrives; a missing model or JSON leaves both settings
     * untouched, and EnableTaskPool wraps each proxied Runnable in a RunnableSimpleTask run
     * through runTask.
     */
    public static void init() {
        CtripMobileConfigManager.getMobileConfigModelByCategoryWhenReady("TaskPoolConfig", new CtripMobileConfigManager.AsyncCtripMobileConfigCallBack() {
            @Override
            public void getCtripMobileConfigModel(CtripMobileConfigManager.CtripMobileConfigModel ctripMobileConfigModel) {
                if (ctripMobileConfigModel != null) {
                    JSONObject jsonObject = ctripMobileConfigModel.configJSON();
                    if (jsonObject != null) {
                        boolean enble = jsonObject.optBoolean("EnableTaskPool", false);
                        if (enble) {
                            ThreadUtils.setTaskProxy(new ThreadUtils.TaskHandleProxy() {
                                @Override
                                public void proxy(Runnable runnable) {
                                    runTask(new RunnableSimpleTask(runnable));
                                }
                            });
                        }
                        killProcess = jsonObject.optBoolean("KillProcess", false);
                    }
                }
            }
        });
    }

    public static boolean killProcess() {
        return killProcess;
    }


    /**
     * Logs only above 10 active tasks, e.g. 11, with the current page and a five-frame stack of
     * the caller.
     */
    private static void logActivite() {
        int count = TaskExcutor.getActiviteCount();
        if (count > 10) {
            Map<String, Object> p = new HashMap<>();
            p.put("count", count);
            Map pageInfo = UBTMobileAgent.getInstance().getCurrentPage();
            if (pageInfo != null) {
                p.put("page", pageInfo.get("page"));
            }
            p.put("stack", TaskUtil.getStackTrace(new Throwable(), 5));
            UBTLogUtil.logDevTrace("o_task_pool_count", p);
        }
    }

    /**
     * A null task throws before the try block and is not caught; exceptions from doWork, such as
     * IllegalStateException for a task already run, are logged as o_task_running_ex and swallowed.
     */
    public static void runTask(BaseTask simpleTask) {
        Objects.requireNonNull(simpleTask, "task is null");
        LogUtil.d("TaskManager", "runTask");
        try {
            logActivite();
            simpleTask.doWork(TaskExcutor.getPoolExecutor());

        } catch (Exception e) {
            Map<String, Object> p = new HashMap<>();
            p.put("message", e.toString());
            UBTLogUtil.logDevTrace("o_task_running_ex", p);
        }
    }


}
