/*
 * Removes a file or a whole folder tree.
 */
package ctrip.base.ui.videoeditor.videocompress;

import java.io.File;

public class VideoCompressUtil {

    /** Deletes a file, or a folder with all it holds. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            // Children go first because File.delete fails on a non-empty folder. The result
            // reports only the top entry's deletion, and a missing file gives false.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }
}
