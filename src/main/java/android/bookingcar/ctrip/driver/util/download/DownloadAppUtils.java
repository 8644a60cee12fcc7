/*
 * Hands an APK download to the system DownloadManager and returns the id it assigns, which
 * identifies the download in later DownloadManager queries.
 */
package android.bookingcar.ctrip.driver.util.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * Downloads a new version of the app with the system's download manager, into the app's download
 * folder, and shows its progress as a notification.
 */
public class DownloadAppUtils {

    public static long downloadApk(Context context, String url, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        // Marks the file as an Android package.
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file goes to the app's external files directory under Downloads, so it needs no
        // storage permission and is removed when the app is uninstalled.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once, and the download itself runs in the system service.
        return manager.enqueue(request);
    }
}
