/*
 * Wraps install work as a Runnable ordered by an int priority, so an executor's priority queue can
 * choose which install runs next.
 */
package ctrip.android.pkg;

/**
 * An install queued on the single-thread installProcessor. Its PriorityBlockingQueue runs the
 * lowest priority value (QueuePriority ordinal, VeryHigh first) first.
 */
public abstract class InstallOperation implements Runnable, Comparable<InstallOperation> {
    private final int priority;

    public InstallOperation(int priority) {
        this.priority = priority;
    }

    public abstract void install();

    @Override
    public void run() {
        install();
    }

    @Override
    public int compareTo(InstallOperation other) {
        // Ascending order: priority 0 sorts before 3. Equal priorities compare as 0, and a
        // priority queue gives no order among ties.
        return Integer.compare(priority, other.priority);
    }
}
