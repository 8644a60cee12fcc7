/*
 * Singleton facade that hands runnables to ThreadUtils.runOnBackgroundThread, so any installed
 * task proxy applies here too.
 */
package ctrip.foundation.util.threadUtils;

/**
 * 后台任务执行入口
 */
public class TaskController {

    private static final TaskController instance = new TaskController();

    public static TaskController get() {
        return instance;
    }

    public void executeRunnableOnThread(Runnable runnable) {
        ThreadUtils.runOnBackgroundThread(runnable);
    }
}
