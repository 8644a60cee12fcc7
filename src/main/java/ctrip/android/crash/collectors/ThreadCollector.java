/*
 * Formats every live thread's stack from a single Thread.getAllStackTraces snapshot, which
 * includes the calling thread; the order of the threads is not fixed.
 */
package ctrip.android.crash.collectors;

import java.util.Map;

/**
 * Dumps the stacks of the live threads for a crash file.
 */
public class ThreadCollector {

    public static String collect() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            // The header reads like "main" tid=1 RUNNABLE, followed by one indented "at" line per
            // frame and then a blank line.
            sb.append("\"").append(thread.getName()).append("\" tid=").append(thread.getId())
                    .append(' ').append(thread.getState()).append('\n');
            sb.append(getStackTraceString(entry.getValue())).append('\n');
        }
        return sb.toString();
    }

    public static String getStackTraceString(StackTraceElement[] elements) {
        StringBuilder sb = new StringBuilder();
        // Null frames give an empty string.
        if (elements != null) {
            for (StackTraceElement element : elements) {
                sb.append("    at ").append(element).append('\n');
            }
        }
        return sb.toString();
    }
}
