/*
 * Callback given the time used and a file path when audio recording finishes.
 */
package com.ctrip.implus.kit.listener;

public interface IMPlusAudioRecordCallBack {
    void onFinished(float useTime, String path);
}
