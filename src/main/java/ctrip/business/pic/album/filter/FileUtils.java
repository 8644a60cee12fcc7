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
        // The "hh" pattern is a 12-hour clock with no AM/PM marker, and names have seconds
        // precision. Two shots in the same second, or twelve hours apart, get the same file name.
        CharSequence res = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA));
        imageFileNames.append(IMAGE_PATH).append(res).append(".jpg");
        File file = new File(imageFileNames.toString());
        return file;
    }
}
