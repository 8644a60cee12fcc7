/*
 * Turns a throwable's first stack frames into text, one frame per line.
 */
package ctrip.android.basebusiness.task;

/**
 * Stack text for task logs.
 */
public class TaskUtil {

    /**
     * The throwable's first maxLines stack frames, one per line.
     */
    public static String getStackTrace(Throwable throwable, int maxLines) {
        if (throwable == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] frames = throwable.getStackTrace();
        // A maxLines of zero or less gives an empty string; a trace with fewer frames than
        // maxLines is printed in full.
        for (int i = 0; i < frames.length && i < maxLines; i++) {
            sb.append(frames[i]).append('\n');
        }
        return sb.toString();
    }
}
