/*
 * Lifecycle hooks, initialize and release, that each manager implements.
 */
package com.ctrip.implus.lib.manager;

public interface IMPlusManager {
    void initialize();

    void release();
}
