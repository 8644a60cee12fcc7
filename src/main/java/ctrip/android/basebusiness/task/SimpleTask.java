/*
 * Narrows BaseTask to a task with no parameters: the typed onExcute ignores its arguments, calls
 * the plain onExcute and returns null. preExcute, endExcute and onCancelled do nothing unless a
 * subclass overrides them.
 */
package ctrip.android.basebusiness.task;

/**
 * A task without parameters or result: onExcute runs on the pool, endExcute on the main thread.
 */
public abstract class SimpleTask extends BaseTask<Object, Object> {

    /**
     * @param priority kept for callers; the pool runs tasks in the order they are given
     */
    public SimpleTask(int priority) {
    }

    public abstract void onExcute();

    @Override
    public Object onExcute(Object... params) {
        onExcute();
        return null;
    }

    @Override
    public void preExcute() {
    }

    @Override
    public void endExcute(Object o) {
    }

    @Override
    public void onCancelled() {
    }
}
