/*
 * Receives the recorded video; CTVideoRecordActivity calls it only with a non-null path.
 */
package ctrip.base.ui.videoeditor.interfaces;

import ctrip.base.ui.videoeditor.model.VideoRecordOrEditInfo;

public interface VideoRecordCallBack {

    void onVideoRecordComplete(VideoRecordOrEditInfo info);
}
