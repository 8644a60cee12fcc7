/*
 * Serializable, so it can travel in intents or bundles. AlbumTask fills id, displayName, path,
 * coverPath and mCount, while images, videos and selectNumber start empty or zero. The "all"
 * album's id of 0 is also the int default, so an AlbumInfo left unset looks like "all".
 */
package ctrip.business.pic.album.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An album (a bucket of the media store): its id (0 for "all"), name, folder and cover, how many
 * pictures or videos it holds and how many of them are chosen.
 */
public class AlbumInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public String displayName = "";
    /** The album's folder. */
    public String path;
    /** The newest item's file, shown as the album's cover. */
    public String coverPath;
    public int mCount;
    public int selectNumber;
    public List<ImageInfo> images = new ArrayList<>();
    public List<VideoInfo> videos = new ArrayList<>();
}
