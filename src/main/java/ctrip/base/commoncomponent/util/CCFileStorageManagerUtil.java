/*
 * Builds component storage paths: the file and media paths each get a "component" subfolder ending
 * in a separator, while the video cache path is returned as the cache utility gives it.
 */
package ctrip.base.commoncomponent.util;

import ctrip.foundation.filestorage.inner.CTCacheStorageUtil;
import ctrip.foundation.filestorage.inner.CTFileStorageUtil;

import java.io.File;

public class CCFileStorageManagerUtil {
    public static String getFilesPath() {
        return CTFileStorageUtil.INSTANCE.getPath() + File.separator + "component" + File.separator;
    }

    public static String getTempMediaPath() {
        return CTFileStorageUtil.INSTANCE.getMediaPath() + File.separator + "component" + File.separator;
    }

    public static String getVideoCacheDirPath() {
        return CTCacheStorageUtil.getInstance().getVideoCachePath();
    }
}
