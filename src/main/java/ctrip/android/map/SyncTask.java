/*
 * Holds only the link: running next() is left to each subclass's run(), and a null next ends the
 * chain.
 */
package ctrip.android.map;

/**
 * One step of a chain of steps that finish asynchronously: a step runs, and when its own work is
 * done it starts next().
 */
public abstract class SyncTask implements Runnable {
    private SyncTask next;

    public SyncTask next() {
        return next;
    }

    public void setNext(SyncTask next) {
        this.next = next;
    }
}
