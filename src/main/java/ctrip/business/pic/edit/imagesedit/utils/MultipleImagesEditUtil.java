/*
 * Small helpers of the multi-image editor that rest on the app's shared services: the filter
 * feature switch, copying pictures into app storage, and opening a URL page.
 */
package ctrip.business.pic.edit.imagesedit.utils;

import android.content.Context;
import android.text.TextUtils;

import ctrip.base.commoncomponent.util.ComponentApiProvideUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.FileUtil;

import java.io.File;

public class MultipleImagesEditUtil {

    /**
     * Filters run only where the app has the SenseTime filter feature.
     */
    public static boolean isFilterSDKUserAble() {
        return ComponentApiProvideUtil.hasSTFilterFeature();
    }

    /**
     * A picture outside the app's own files is copied into them, so the caller gets a file that
     * stays; a path already inside (or a failed copy) is handed back as it is.
     */
    public static String copyToInternalSDCardIfNotInternal(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        File filesDir = FoundationContextHolder.getContext().getFilesDir();
        // This is a prefix test on the absolute path, so a file in any subfolder of the app's
        // files folder is left where it is.
        if (path.startsWith(filesDir.getAbsolutePath())) {
            return path;
        }
        File dir = new File(filesDir, "image_edit");
        dir.mkdirs();
        // System.nanoTime in the name keeps copies of two files with the same name from
        // overwriting each other.
        File target = new File(dir, "edit_" + System.nanoTime() + "_" + new File(path).getName());
        // On a failed copy the caller gets the outside path back and cannot tell that no copy was
        // made.
        return FileUtil.copyFile(path, target.getAbsolutePath()) ? target.getAbsolutePath() : path;
    }

    /**
     * Opens the page where the user picks the place of a tag.
     */
    public static void gotoSelectPoi(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        ComponentApiProvideUtil.openUrl(context, url, null);
    }
}
