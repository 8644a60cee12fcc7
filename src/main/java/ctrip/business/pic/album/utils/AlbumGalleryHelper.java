package ctrip.business.pic.album.utils;

import android.text.TextUtils;

import java.io.File;

/** File helpers of the album. */
public class AlbumGalleryHelper {

    /** The file's name without its folders, "" for none. */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        return new File(path).getName();
    }
}
