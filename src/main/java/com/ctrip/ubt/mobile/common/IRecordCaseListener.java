/*
 * Implemented by a recorder to receive native clicks with their target path, and hybrid event
 * maps.
 */
package com.ctrip.ubt.mobile.common;

import android.view.View;

import java.util.Map;

/**
 * Receives the steps of a test case being recorded: native clicks and hybrid events.
 */
public interface IRecordCaseListener {
    void startNativeRecord(View view, String targetPath);

    void startHybridRecord(Map data);
}
