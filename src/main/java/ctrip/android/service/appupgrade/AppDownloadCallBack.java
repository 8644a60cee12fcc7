/*
 * Receives the progress, finished file path, failure and logging events of one app package
 * download.
 */
package ctrip.android.service.appupgrade;

import java.util.Map;

public interface AppDownloadCallBack {
    void onDownloadFinish(String filePath);

    void onDownloadingSize(int downloadSize, int size);

    void onLogUbt(String url, Map<String, String> data);

    void onDownloadFail();
}
