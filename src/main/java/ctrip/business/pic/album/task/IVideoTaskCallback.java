package ctrip.business.pic.album.task;

import androidx.annotation.Nullable;

import ctrip.business.pic.album.model.VideoInfo;

import java.util.LinkedList;

/** One page of an album's videos and how many the album holds, on the main thread. */
public interface IVideoTaskCallback {
    void postVideoList(@Nullable LinkedList<VideoInfo> videos, int count);
}
