/*
 * A download-type policy for emoticon package config files. Before a download starts, it clears
 * every queued call it is given for the same version. Each URL is stored in the app's internal
 * files directory under the MD5 of the URL.
 */
package ctrip.base.ui.emoticonkeyboard.emoticon;

import android.app.Application;

import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardUtils;
import ctrip.business.filedownloader.CallSnapshot;
import ctrip.business.filedownloader.FileDownloader;
import ctrip.business.filedownloader.FileTypePolicy;
import ctrip.business.filedownloader.utils.Utils;

import java.io.File;
import java.util.List;

public class EmoticonPackageConfigPolicy extends FileTypePolicy {
    @Override
    public String getType() {
        return "EmoticonPackageConfigPolicy";
    }

    @Override
    public void dealPreDownload(List<CallSnapshot> sameVersionURLs, FileDownloader fileDownloader) {
        //清除列表中已有的下载任务
        for (CallSnapshot callSnapshot : sameVersionURLs) {
            fileDownloader.clearCall(callSnapshot.getKey());
        }
    }

    public String generateFilePath(String url) {
        Application context = EmoticonKeyboardUtils.getApp();
        // Hashing gives a filesystem-safe name, and the same URL always maps to the same file.
        File file = new File(context.getFilesDir(), Utils.md5(url));
        return file.getAbsolutePath();
    }
}
