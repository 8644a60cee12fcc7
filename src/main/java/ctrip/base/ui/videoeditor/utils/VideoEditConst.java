/*
 * Holds folder paths and file name prefixes for recorded, composed, cut and cover-image video
 * files. The private folders sit in a "videos" directory under the temp media path from
 * CCFileStorageManagerUtil. The public record folder is under the shared DCIM directory. Every
 * path ends with a separator so a file name can be appended directly.
 */
package ctrip.base.ui.videoeditor.utils;

import android.os.Environment;

import ctrip.base.commoncomponent.util.CCFileStorageManagerUtil;

import java.io.File;

public class VideoEditConst {

    private static final String VIDEO_FOLDER;

    public static final String VIDEO_RECORD_FOLDER_PUBLIC; //视频录制路径
    public static final String VIDEO_RECORD_FOLDER_PRIVATE;
    public static final String VIDEO_COMP_FOLDER; // 视频合成路径
    public static final String VIDEO_CUT_FOLDER; // 视频编辑路径
    public static final String VIDEO_COVER_IMAGE_FOLDER; // 视频封面图存放路径

    static {
        // Has to be set first because the private folder paths below are built from it; all values
        // are fixed once when the class loads.
        VIDEO_FOLDER = CCFileStorageManagerUtil.getTempMediaPath() + "videos" + File.separator;
        VIDEO_RECORD_FOLDER_PUBLIC = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                + File.separator + "Ctrip" + File.separator;
        VIDEO_RECORD_FOLDER_PRIVATE = VIDEO_FOLDER + "record" + File.separator;
        VIDEO_COMP_FOLDER = VIDEO_FOLDER + "comp" + File.separator;
        VIDEO_CUT_FOLDER = VIDEO_FOLDER + "cut" + File.separator;
        VIDEO_COVER_IMAGE_FOLDER = VIDEO_FOLDER + "cover_image" + File.separator;
    }

    public static final String VIDEO_RECORD_PREFIX = "ctrip_";
    public static final String VIDEO_COMP_PREFIX = "ctrip_";
    public static final String VIDEO_COVER_IMAGE_PREFIX = "ctrip_";

}
