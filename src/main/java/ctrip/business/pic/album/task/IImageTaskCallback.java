package ctrip.business.pic.album.task;

import androidx.annotation.Nullable;

import ctrip.business.pic.album.model.ImageInfo;

import java.util.ArrayList;

/** One page of an album's pictures and how many the album holds, on the main thread. */
public interface IImageTaskCallback {
    /** Whether the picture at this path is left out of the page. */
    boolean needFilter(String path);

    void postMedia(@Nullable ArrayList<ImageInfo> medias, int count);
}
