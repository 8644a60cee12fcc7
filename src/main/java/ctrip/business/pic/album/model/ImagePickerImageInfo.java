/*
 * A Serializable record of one picked picture: its path fields follow the copies made through
 * compression, editing and upload, next to a camera shot's filter settings and timestamps. Every
 * field is public and starts null, false or zero.
 */
package ctrip.business.pic.album.model;

import java.io.Serializable;

/**
 * A picture the album hands back: the file chosen, the copy compressed for sending and its
 * thumbnail, the filter a camera shot was taken with, the edit made to it, and where it was
 * uploaded.
 */
public class ImagePickerImageInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The file as chosen (or as the camera wrote it). */
    public String originImagePath;
    /** The copy compressed to the configured size: what is sent. */
    public String imagePath;
    public String thumbnailPath;
    /** Before an edit: the chosen file and its compressed copy. */
    public String beforeEditImagePath;
    public String beforeEditImageCompressedPath;
    public boolean selectOriginImage;
    public boolean isFromCamera;
    public String filterName;
    public String filterCategory;
    public String filterModelName;
    public String filterStrength;
    /** Metadata of the shot, in milliseconds. */
    public long creationDate;
    public long modificationDate;
    /** After an upload: the local file, the remote url and the name the server gave it. */
    public String nativePath;
    public String servicePath;
    public String uploadedFileName;
}
