/*
 * A Serializable bean of one video, with private fields behind plain getters and setters.
 * creationDate and modificationDate are also public. Nothing is checked or derived, so each value
 * is exactly what was last stored.
 */
package ctrip.business.pic.album.model;

import java.io.Serializable;

/**
 * A video of the device's media store, as the album lists it and hands it back; the cover is the
 * first frame, taken when the caller asks for one.
 */
public class VideoInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps earlier serialized copies readable after compatible field
     * changes, so removing fields or changing their types needs care.
     */
    private static final long serialVersionUID = 1L;

    /**
     * videoPath and videoName are independent: setting the path does not fill the name.
     */
    private String videoPath;
    private String videoName;
    private String album;
    /**
     * width and height stay 0 until set, so code that divides by them must check for zero first.
     */
    private int width;
    private int height;
    private String thumbPath;
    private String mimeType;
    /**
     * No unit is fixed for duration here; it holds whatever the caller stored.
     */
    private long duration;
    /**
     * The three time fields are strings, kept apart from the long creationDate and
     * modificationDate, and nothing here converts between the two forms.
     */
    private String createTime;
    private String modifiedTime;
    private String dateTakenTime;
    public long creationDate;
    public long modificationDate;
    /**
     * Null until setVideoCoverPath is called, so readers must handle a video that has no cover.
     */
    private String videoCoverPath;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public String getDateTakenTime() {
        return dateTakenTime;
    }

    public void setDateTakenTime(String dateTakenTime) {
        this.dateTakenTime = dateTakenTime;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }

    public long getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(long modificationDate) {
        this.modificationDate = modificationDate;
    }

    public String getVideoCoverPath() {
        return videoCoverPath;
    }

    public void setVideoCoverPath(String videoCoverPath) {
        this.videoCoverPath = videoCoverPath;
    }
}
