/*
 * Holds one process-wide int in a volatile field, so a state set on one thread is seen by reads on
 * any other. The default value 0 matches none of the constants.
 */
package ctrip.android.view.h5.util;

/**
 * Where the H5 memory monitor stands: the device needs it, it runs, or it has stopped. Before
 * {@code H5MemoryMonitor.initH5Monitor} marks the device, the state is none of them.
 */
public class H5MemMonitorState {
    public static final int NEED = 1;
    public static final int RUNNING = 2;
    public static final int STOPED = 3;

    private static volatile int state;

    public static int getState() {
        return state;
    }

    public static void setState(int newState) {
        state = newState;
    }
}
