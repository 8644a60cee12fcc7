/*
 * Two hooks: startCheck when checking begins, and callback with the finished entry.
 */
package com.ctrip.apm.uiwatch;

/**
 * Told when a page's render check starts and when its result is ready.
 */
public interface WatchCallback {
    void callback(WatchEntry entry);

    void startCheck();
}
