/*
 * One static helper builds a CommonDialog, wires only its positive button, and shows it.
 */
package ctrip.android.view.h5v2.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import ctrip.android.view.h5v2.view.CommonDialog;

/**
 * Dialogs of the H5 page.
 */
public class H5DialogUtil {

    /**
     * Asks whether to save the long-pressed image of a page; yes hands it to the system downloader.
     */
    public static void showSaveImageDialog(final String url, FragmentManager fragmentManager, final Activity activity) {
        CommonDialog dialog = new CommonDialog();
        dialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A null content disposition and MIME type make the file name come from the
                    // URL alone.
                    String guessFileName = URLUtil.guessFileName(url, null, null);
                    // DownloadManager.Request accepts only http and https URIs and throws on any
                    // other scheme; that lands in the catch below and shows the same toast.
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, guessFileName);
                    // A null system service is treated like an unsupported device: the same toast
                    // appears and nothing is enqueued.
                    DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                    if (dm != null) {
                        dm.enqueue(request);
                    } else {
                        Toast.makeText(activity, "抱歉，您的手机暂不支持此操作", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "抱歉，您的手机暂不支持此操作", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Every call uses the fixed tag "show", so several such dialogs share one tag in the
        // fragment manager.
        dialog.show(fragmentManager, "show");
    }
}
