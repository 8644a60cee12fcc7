/*
 * Two boolean switches, read from the host object and not from any shared setting.
 */
package com.ctrip.apm.uiwatch;

/**
 * A fragment host that chooses whether its fragments are watched, and whether a new one replaces
 * a watch in progress.
 */
public interface CTUIWatchFragmentConfig {
    boolean enableFragmentWatch();

    boolean coverWatchingFragment();
}
