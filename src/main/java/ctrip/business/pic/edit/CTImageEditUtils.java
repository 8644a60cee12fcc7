/*
 * File helpers for the image editor. They name the saved copy of an edited picture and round a
 * sample size down to a power of two. They also write a bitmap as full-quality JPEG, either to a
 * given path or to an image_edit folder under the app's files directory, created on demand.
 */
package ctrip.business.pic.edit;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;

/**
 * 图片编辑的文件与采样工具
 */
public class CTImageEditUtils {

    private static final String EDIT_DIR = "image_edit";

    /**
     * 原图旁边的编辑结果文件名：/dir/name.jpg -> /dir/name_edit_时间戳.jpg
     */
    public static String getEditImageFileName(String orgImagePath) {
        File org = new File(orgImagePath);
        String name = org.getName();
        int dot = name.lastIndexOf('.');
        // A name with no dot, or only a leading one such as .hidden, is kept whole as the base.
        String base = dot > 0 ? name.substring(0, dot) : name;
        // Falls back to the internal folder when the original has no parent folder or it is not
        // writable.
        File dir = org.getParentFile() != null && org.getParentFile().canWrite() ? org.getParentFile() : getInternalDir();
        // Always ends in .jpg, whatever the original's extension was.
        return new File(dir, base + "_edit_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /**
     * 取不大于 rawSampleSize 的最大 2 的幂，至少为 1
     */
    public static int inSampleSize(int rawSampleSize) {
        int size = 1;
        // Doubles while the next power still fits. For 7 that goes 1, 2, 4 and stops, since 8
        // exceeds 7. Zero or negative input gives 1.
        while (size * 2 <= rawSampleSize) {
            size *= 2;
        }
        return size;
    }

    public static boolean saveBitmapToSDCard(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            // The result of mkdirs is not checked. If the folder is still missing, the stream
            // fails and the method returns false.
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The return value is compress's own success flag, at JPEG quality 100.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            LogUtil.e("error", e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * 保存到应用内部目录，返回路径，失败返回 null
     */
    public static String saveBitmapToInternalSDCard(Bitmap bitmap) {
        // The nanosecond stamp makes two saves in one run unlikely to share a name.
        String path = new File(getInternalDir(), "edit_" + System.nanoTime() + ".jpg").getAbsolutePath();
        return saveBitmapToSDCard(bitmap, path) ? path : null;
    }

    private static File getInternalDir() {
        File dir = new File(FoundationContextHolder.getContext().getFilesDir(), EDIT_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
