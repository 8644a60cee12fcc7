package ctrip.business.pic.album.task;

import androidx.annotation.Nullable;

import ctrip.business.pic.album.model.AlbumInfo;

import java.util.LinkedList;

/** The albums (buckets) found, on the main thread. */
public interface IAlbumTaskCallback {
    void postAlbumList(@Nullable LinkedList<AlbumInfo> albums);
}
