/*
 * A single boolean that the activity answers for itself.
 */
package com.ctrip.apm.uiwatch;

/**
 * An activity that can ask for its render not to be watched (for example while pre-rendering).
 */
public interface CTUIWatchSkipInterface {
    boolean needToSkipUIWatch();
}
