/*
 * Declares one boolean hook, enableAutoUIWatch, that implementing classes answer.
 */
package com.ctrip.apm.uiwatch;

public interface CTUIWatchCustomInterface {

    boolean enableAutoUIWatch();
}
