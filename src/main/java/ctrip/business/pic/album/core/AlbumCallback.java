/*
 * Each method is one way the album can end. Picture and video each have their own selected and
 * cancel methods, videoSelectedRecord is an outcome apart from picking a stored video, and the
 * filter method gets the original shot and its filtered copy as two separate infos.
 */
package ctrip.business.pic.album.core;

import ctrip.business.pic.album.model.ImagePickerImageInfo;
import ctrip.business.pic.album.model.VideoInfo;

import java.util.ArrayList;

/**
 * What the album hands back to the page that opened it: the pictures or the video chosen, a
 * camera shot with its filtered copy, or that the user left.
 */
public interface AlbumCallback {
    void imageSelected(ArrayList<ImagePickerImageInfo> list);

    void imageFilterSelected(ImagePickerImageInfo originImage, ImagePickerImageInfo filterImage);

    void imageSelectedCancel();

    void videoSelected(VideoInfo videoInfo);

    void videoSelectedCancel();

    void videoSelectedRecord();
}
