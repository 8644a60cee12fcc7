/*
 * Small predicates for the album: platform level, file suffix, GIF type, file existence and UI
 * language, plus a filter-feature flag taken from ComponentApiProvideUtil.
 */
package ctrip.business.pic.album.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import ctrip.base.commoncomponent.util.ComponentApiProvideUtil;
import ctrip.business.pic.album.model.ImageInfo;
import ctrip.foundation.FoundationContextHolder;

import java.io.File;
import java.util.Locale;

public class AIbumInfoUtil {

    /**
     * 判断是否Android Q之前老版本
     */
    public static boolean beforeAndroidQ() {
        return Build.VERSION.SDK_INT < 29;
    }

    /**
     * 获取文件后缀
     */
    public static String getFileSuffix(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        try {
            // A dot at index 0 or no dot yields "", so ".nomedia" has no suffix; a dot in a
            // directory name also counts, e.g. "a.b/c" gives "b/c".
            if (path.lastIndexOf(".") > 0) {
                return path.substring(path.lastIndexOf(".") + 1);
            }
        } catch (Exception ignore) {
        }
        return "";
    }

    public static boolean isGif(ImageInfo image) {
        // Matches any imageType containing gif in any letter case, e.g. "image/GIF".
        return image != null && image.imageType != null && image.imageType.toLowerCase().contains("gif");
    }

    /**
     * Only checks that a file exists at the path; its format is not inspected.
     */
    public static boolean isSupportImg(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isZh() {
        Context context = FoundationContextHolder.context;
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getLanguage().endsWith("zh");
    }


    public static boolean hasSTFilterFeature() {
        return ComponentApiProvideUtil.hasSTFilterFeature();
    }
}
