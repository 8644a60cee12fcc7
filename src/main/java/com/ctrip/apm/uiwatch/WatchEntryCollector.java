package com.ctrip.apm.uiwatch;

import android.util.SparseArray;

/**
 * collect watch info while during a page life time.
 */
public class WatchEntryCollector extends SparseArray<WatchEntry> {
    /**
     * Never returns null: a missing key creates and stores a fresh entry, so reads also insert.
     */
    @Override
    public WatchEntry get(int key) {
        WatchEntry watchEntry = super.get(key);
        if (watchEntry == null){
            watchEntry = new WatchEntry();
            put(key, watchEntry);
        }
        return watchEntry;
    }
}
