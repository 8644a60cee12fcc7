/*
 * Receives the edited video's file and cover once editing ends.
 */
package ctrip.base.ui.videoeditor.interfaces;

import ctrip.base.ui.videoeditor.model.VideoRecordOrEditInfo;

public interface VideoEditCallBack {

    void onVideoEditComplete(VideoRecordOrEditInfo info);
}
