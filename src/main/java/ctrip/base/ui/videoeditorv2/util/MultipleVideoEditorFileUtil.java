/*
 * Manages the temp folders used by the video editor and writes cover bitmaps into the cover folder
 * as PNG files. The folder paths are fixed when the class is first loaded, from the shared temp
 * media path.
 */
package ctrip.base.ui.videoeditorv2.util;

import android.graphics.Bitmap;

import ctrip.base.commoncomponent.util.CCFileStorageManagerUtil;

import java.io.File;
import java.io.FileOutputStream;

public class MultipleVideoEditorFileUtil {
    public static final String MUL_VIDEO_EDITOR_FILE_PREFIX = "ctrip_";

    /**
     * Cut and cover subfolders both live under this base, which ends with a separator so file
     * names can be appended directly.
     */
    private static final String MUL_VIDEO_EDITOR_BASE_FOLDER = CCFileStorageManagerUtil.getTempMediaPath() + "videoeditor" + File.separator;

    public static final String MUL_VIDEO_EDITOR_CUT_FOLDER = MUL_VIDEO_EDITOR_BASE_FOLDER + "cut" + File.separator;

    public static final String MUL_VIDEO_EDITOR_COVER_IMAGE_FOLDER = MUL_VIDEO_EDITOR_BASE_FOLDER + "cover" + File.separator;

    /**
     * 保存封面图到视频编辑的资源目录
     */
    public static String saveCoverBitmapToDisk(Bitmap image) {
        // A null bitmap returns null without touching the disk.
        if (image == null) {
            return null;
        }
        FileOutputStream out = null;
        File file = null;
        try {
            File parent = new File(MUL_VIDEO_EDITOR_COVER_IMAGE_FOLDER);
            // Creates the cover folder on first use, because it may not exist yet.
            if (!parent.exists()) {
                parent.mkdirs();
            }
            // Names files by the current millisecond with the shared prefix, and uses PNG at
            // quality 100.
            String fileName = MUL_VIDEO_EDITOR_FILE_PREFIX + System.currentTimeMillis() + ".png";
            file = new File(parent.getAbsolutePath() + File.separator + fileName);
            out = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether or not compress threw; close failures are only logged.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return file != null ? file.getAbsolutePath() : null;
    }

}
