/*
 * Maps an image address to a fixed cache file path, so the same address always gives the same file
 * name.
 */
package ctrip.common.util;

import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.MD5;

/**
 * 本地图片缓存路径
 */
public class PathUtil {

    /**
     * 图片地址对应的本地缓存文件：FileUtil.FOLDER下的image目录，文件名为地址的MD5
     */
    public static String getLocalImagePath(String url) {
        return FileUtil.FOLDER + "image/" + MD5.hex(url);
    }
}
