/*
 * Only builds a path: it neither creates the folder nor checks that the cached file exists.
 */
package ctrip.business.pic.edit.resources;

import ctrip.foundation.FoundationContextHolder;

import java.io.File;

/**
 * Where the editor's resources (sticker fonts and images) lie on the device: files of one type
 * are kept under image_edit_resources/&lt;type&gt;, named by the hash of their URL.
 */
public class ResourcesUtil {

    /**
     * A URL that already is a local file gives that file; otherwise the cached copy's path.
     */
    public static String getFilePath(String type, String url) {
        if (url == null) {
            return null;
        }
        if (new File(url).isFile()) {
            return url;
        }
        File dir = new File(FoundationContextHolder.getContext().getFilesDir(), "image_edit_resources/" + type);
        // The type is both the subfolder and the extension: type "ttf" and a URL whose hashCode is
        // 255 give image_edit_resources/ttf/ff.ttf.
        return new File(dir, Integer.toHexString(url.hashCode()) + "." + type).getAbsolutePath();
    }
}
