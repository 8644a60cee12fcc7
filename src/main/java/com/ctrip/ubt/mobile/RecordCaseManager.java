/*
 * Single process-wide holder of the recording listener; null means no recorder is attached.
 */
package com.ctrip.ubt.mobile;

import com.ctrip.ubt.mobile.common.IRecordCaseListener;

/**
 * Holds the listener of test case recording, when a recorder is attached.
 */
public class RecordCaseManager {
    private static final RecordCaseManager INSTANCE = new RecordCaseManager();
    /**
     * volatile so that a listener set on one thread is seen by callers on another without locking.
     */
    private volatile IRecordCaseListener recordCaseListener;

    public static RecordCaseManager getInstance() {
        return INSTANCE;
    }

    public IRecordCaseListener getRecordCaseListener() {
        return recordCaseListener;
    }

    public void setRecordCaseListener(IRecordCaseListener recordCaseListener) {
        this.recordCaseListener = recordCaseListener;
    }
}
