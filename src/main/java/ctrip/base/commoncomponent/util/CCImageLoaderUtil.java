/*
 * Turns image locations into URLs an image loader can take, adding a file scheme to local paths.
 */
package ctrip.base.commoncomponent.util;

import ctrip.foundation.util.StringUtil;

import java.io.File;

public class CCImageLoaderUtil {

    private static boolean fileExists(String path) {
        if (StringUtil.emptyOrNull(path))
            return false;
        File localPhoto = new File(path);
        return localPhoto.exists() ? true : false;
    }

    public static String getDestImgUrl(String imgUrl) {
        if (StringUtil.emptyOrNull(imgUrl) || imgUrl.length() < 5)
            return "";

        if (!imgUrl.substring(0, 4).equalsIgnoreCase("http") && !imgUrl.substring(0, 4).equalsIgnoreCase("file") && fileExists(imgUrl)) {
            imgUrl = "file:///" + imgUrl;
        }

        return imgUrl;
    }

    public static String getLocalImgUrl(String localPath) {
        if (!localPath.startsWith("file")) {
            localPath = "file://" + localPath;
        }
        return localPath;
    }
}
