package ctrip.business.pic.album.filter;

import android.os.Environment;
import android.text.format.DateFormat;

import ctrip.foundation.util.LogUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class FileUtils {

    public static File getOutputMediaFile() {
        // Photos go under DCIM/Trip/ on public external storage.
        final String IMAGE_PATH
                = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Trip/";
        File imageDir = new File(IMAGE_PATH);
        if (!imageDir.exists()) {
            imageDir.mkdir();
        }
        // Uses mkdirs as a second attempt, which also creates missing parent directories. Returns
        // null only when the directory still does not exist.
        if (!imageDir.exists() && !imageDir.mkdirs()) {
            LogUtil.e("FileUtil", "failed to create directory");
            return null;
        }

        StringBuilder imageFileNames = new StringBuilder();
        // The "HH" pattern is a 24-hour clock, and names have seconds precision. When a file
        // with the same name already exists, a numeric suffix is appended.
        CharSequence res = DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA));
        imageFileNames.append(IMAGE_PATH).append(res).append(".jpg");
        File file = new File(imageFileNames.toString());
        int suffix = 1;
        while (file.exists()) {
            file = new File(IMAGE_PATH + res + "_" + suffix++ + ".jpg");
        }
        return file;
    }
}
