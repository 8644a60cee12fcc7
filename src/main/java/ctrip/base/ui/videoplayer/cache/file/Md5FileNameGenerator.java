/*
 * Maps a video url to its cache file name. The name is the MD5 of the url text followed by the
 * fixed suffix "vi", so the same url always gives the same name, and the name has no extension.
 */
package ctrip.base.ui.videoplayer.cache.file;

import ctrip.base.ui.videoplayer.cache.ProxyCacheUtils;

/**
 * 缓存文件名为 [url 的 md5 + 固定码 vi]，不带文件后缀名
 */
public class Md5FileNameGenerator implements FileNameGenerator {

    private static final int MAX_EXTENSION_LENGTH = 4;

    /**
     * 从 url 中得到文件的后缀名，目前未使用
     */
    private String getExtension(String url) {
        String extension;
        int dotIndex = url.lastIndexOf('.');
        int slashIndex = url.lastIndexOf('/');
        // A dot counts only if it comes after the last slash and leaves at most 4 characters
        // behind it. For example, "a/v.mp4" has length 7 and its dot at index 3; since 3+2+4=9 >
        // 7, the extension is "mp4".
        if (dotIndex != -1 && dotIndex > slashIndex && dotIndex + 2 + MAX_EXTENSION_LENGTH > url.length()) {
            extension = url.substring(dotIndex + 1, url.length());
        } else {
            extension = "";
        }
        return extension;
    }

    /**
     * 返回视频url对应的MD5 + vi 串，不包含url中的后缀名
     */
    @Override
    public String generate(String url) {
        return ProxyCacheUtils.computeMD5(url) + "vi";
    }
}
