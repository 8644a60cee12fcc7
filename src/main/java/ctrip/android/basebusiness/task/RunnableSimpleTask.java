/*
 * Adapts a Runnable to SimpleTask so it can run on the pool; with a null runnable the task does
 * nothing.
 */
package ctrip.android.basebusiness.task;

/**
 * Runs a Runnable as a pool task.
 */
public class RunnableSimpleTask extends SimpleTask {

    private final Runnable runnable;

    public RunnableSimpleTask(Runnable runnable) {
        super(0);
        this.runnable = runnable;
    }

    @Override
    public void onExcute() {
        if (runnable != null) {
            runnable.run();
        }
    }
}
