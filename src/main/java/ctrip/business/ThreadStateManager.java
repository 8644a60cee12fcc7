/*
 * Keeps a state for each named unit of work in one static concurrent map, so any caller can ask
 * whether a name has been cancelled, and set or remove its state.
 */
package ctrip.business;

import ctrip.foundation.util.StringUtil;

import java.util.concurrent.ConcurrentHashMap;

public class ThreadStateManager {

    // A thread with no stored state counts as cancelled; cancelling removes the entry.
    private static ConcurrentHashMap<String, ThreadStateEnum> threadState = new ConcurrentHashMap<>();

    private static ThreadStateEnum getThreadState(String threadUniqueName) {
        // Null or empty names never have an entry, so isThreadStateCancel reports them as
        // cancelled.
        if (StringUtil.emptyOrNull(threadUniqueName)) {
            return null;
        }
        return threadState.get(threadUniqueName);
    }

    public static boolean isThreadStateCancel(String threadUniqueName) {
        ThreadStateEnum threadStateEnum = getThreadState(threadUniqueName);
        // Any stored state counts as not cancelled; the cancel comparison only matters if cancel
        // were ever put in the map directly.
        return threadStateEnum == null || threadStateEnum == ThreadStateEnum.cancel;
    }

    public static void removeThreadState(String threadUniqueName) {
        if (!StringUtil.emptyOrNull(threadUniqueName)) {
            threadState.remove(threadUniqueName);
        }
    }

    public static void setThreadState(String threadUniqueName, ThreadStateEnum threadStateEnum) {
        // A null or empty name, or a null state, is ignored and leaves any existing entry
        // unchanged.
        if (!StringUtil.emptyOrNull(threadUniqueName) && threadStateEnum != null) {
            if (threadStateEnum == ThreadStateEnum.cancel) {
                removeThreadState(threadUniqueName);
            } else {
                threadState.put(threadUniqueName, threadStateEnum);
            }
        }
    }
}
