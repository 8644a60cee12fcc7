/*
 * Two stateless helpers: a file name taken from a path without touching the disk, and a lookup of
 * the media store's thumbnail by image id.
 */
package ctrip.business.pic.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

/** File and thumbnail helpers of the picker's albums. */
public class GalleryHelper {

    /** The file's name without its folders, "" for none. */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // File.getName only splits the string, so "/a/b.jpg" gives "b.jpg" whether or not the file
        // exists.
        return new File(path).getName();
    }

    /** The media store's small thumbnail of the picture with this id, or null. */
    public static Bitmap getThumbImage(Context context, int imageId) {
        if (context == null) {
            return null;
        }
        return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), imageId,
                MediaStore.Images.Thumbnails.MINI_KIND, null);
    }
}
