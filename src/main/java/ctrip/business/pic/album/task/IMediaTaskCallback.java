package ctrip.business.pic.album.task;

import androidx.annotation.Nullable;

import ctrip.business.pic.album.core.MediaImageInfo;

import java.util.ArrayList;

/** One page of picture details and how many there are, on the main thread. */
public interface IMediaTaskCallback {
    void postMedia(@Nullable ArrayList<MediaImageInfo> medias, int count);
}
