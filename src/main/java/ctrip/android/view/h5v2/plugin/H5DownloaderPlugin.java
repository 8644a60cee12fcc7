/*
 * Handles JavaScript bridge calls that download a file into a per-page sandbox directory and list
 * what a directory holds. Each entry point parses its command on mHandler, builds the target
 * directory with getDownloadDirPath, and refuses any path with a ".." segment. Downloads go
 * through the shared FileDownloader, keyed by URL. H5FileTypePolicy turns the URL into the saved
 * file's path, both when the file is saved and when a finished download is reused. Every outcome,
 * success or error, goes back to the page through the command's callback tag.
 */
package ctrip.android.view.h5v2.plugin;

import android.os.Build;
import android.webkit.JavascriptInterface;

import ctrip.android.view.h5.plugin.H5FileTypePolicy;
import ctrip.android.pkg.PackageFilePath;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.view.h5v2.util.DepercatedApiTraceUtil;
import ctrip.business.filedownloader.DefaultDownloadConfig;
import ctrip.business.filedownloader.DownloadCallback;
import ctrip.business.filedownloader.DownloadException;
import ctrip.business.filedownloader.FileDownloader;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5DownloaderPlugin extends H5Plugin {
    public String TAG = "Downloader_a";

    /**
     * Bridge entry point that downloads url into dirSavePath under the page's sandbox, or reports
     * an earlier finished download without fetching it again.
     */
    @JavascriptInterface
    public void downloadData(final String command) {
        DepercatedApiTraceUtil.devTrace("H5DownloaderPlugin","downloadData");
        writeLog(command);
        // WebView calls JavascriptInterface methods on a background bridge thread, so the work is
        // posted to mHandler and the rest runs on that handler's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                H5URLCommand cmd = new H5URLCommand(command);
                JSONObject argumentDic = cmd.getArgumentsDict();
                if (argumentDic != null) {
                    final String url = argumentDic.optString("url", "");
                    String pageUrl = argumentDic.optString("pageUrl", "");
                    String dirSavePath = argumentDic.optString("dirSavePath", "");
                    if (StringUtil.emptyOrNull(url, dirSavePath)) {
                        downloadCallbackToH5(cmd.getCallbackTagName(), "url/dirSavePath is null", null, null);
                    } else if (hasParentSegment(dirSavePath)) {
                        downloadCallbackToH5(cmd.getCallbackTagName(), "dirSavePath is invalid", null, null);
                    } else {
                        String dirPath = getDownloadDirPath(pageUrl, dirSavePath);
                        // The same policy instance is given to the downloader and used below to
                        // work out the expected file path, so both sides agree on where the file
                        // for url lives.
                        H5FileTypePolicy fileTypePolicy = new H5FileTypePolicy(dirPath);
                        // A download starts unless the downloader reports url as done and the file
                        // the policy derives for url is still on disk. A finished download whose
                        // file was deleted is therefore fetched again.
                        if (!FileDownloader.getInstance().isDone(url) || !new File(fileTypePolicy.generateFilePath(url)).exists()) {
                            // url is also the key, which is why isDone(url) above can find this
                            // task. Resume is off, so a failed download is not continued from a
                            // partial file.
                            DefaultDownloadConfig.Builder builder = new DefaultDownloadConfig.Builder()
                                    .setResumeEnable(false)
                                    .setUrl(url)
                                    .setKey(url)
                                    .setFileTypePolicy(fileTypePolicy)
                                    .setCallback(new DownloadCallback() {
                                        @Override
                                        public void onProgress(long offset, long max) {

                                        }

                                        @Override
                                        public void onError(DownloadException exception) {
                                            // A null exception still gives the page a non-empty
                                            // message, so downloadCallbackToH5 takes its error
                                            // branch.
                                            String errorMsg = exception != null ? "download error. " + exception.getMessage() : "download error. ";
                                            downloadCallbackToH5(cmd.getCallbackTagName(), errorMsg, null, null);
                                        }

                                        @Override
                                        public void onSuccess(String filePath) {
                                            downloadCallbackToH5(cmd.getCallbackTagName(), null, filePath, url);

                                        }
                                    });
                            FileDownloader.getInstance().enqueue(builder.build());
                        } else {//已经下载过，直接返回结果
                            downloadCallbackToH5(cmd.getCallbackTagName(), null, fileTypePolicy.generateFilePath(url), url);
                        }
                    }

                }
            }
        });
    }

    /**
     * An empty or null errorMsg means success and sends a JSON object. Otherwise only the message
     * goes back. key is returned to the page as downloadUrl.
     */
    private void downloadCallbackToH5(String callbackName, String errorMsg, String filePath, String key) {
        if (StringUtil.emptyOrNull(errorMsg)) {
            JSONObject retJson = null;
            try {
                retJson = new JSONObject();
                retJson.put("absolutePath", filePath);
                retJson.put("downloadUrl", key);
                String relativePath = "";
                if (!StringUtil.isEmpty(filePath)) {
                    String str_wb_cache = "app_wb_cache";
                    // relativePath starts at the first "app_wb_cache" in the path. For example,
                    // "/x/app_wb_cache/s/a.png" gives "app_wb_cache/s/a.png". It stays "" when the
                    // marker is absent or filePath is empty.
                    int cache_index = filePath.indexOf(str_wb_cache);
                    if (cache_index >= 0) {
                        relativePath = filePath.substring(cache_index);
                    }
                }
                retJson.put("relativePath", relativePath);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callBackToH5(callbackName, retJson);
        } else {
            callBackToH5(callbackName, errorMsg, null);
        }
    }

    /**
     * Returns the text after the last dot. A dot at index 0 does not count, so "a.tar.gz" gives
     * "gz" while ".hidden" and "noext" give "".
     */
    private String getFileExtension(String fileName) {
        if (!StringUtil.emptyOrNull(fileName)) {
            int index = fileName.lastIndexOf(".");
            if (index > 0) {
                return fileName.substring(index + 1);
            }
        }
        return "";
    }

    /**
     * Bridge entry point that lists the direct children of dirPath under the page's sandbox. A
     * missing directory or a ".." segment yields the error reply.
     */
    @JavascriptInterface
    public void getDownloadedFileList(final String command) {
        DepercatedApiTraceUtil.devTrace("H5DownloaderPlugin","getDownloadedFileList");
        writeLog(command);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                H5URLCommand urlCommand = new H5URLCommand(command);
                JSONObject argumentDic = urlCommand.getArgumentsDict();
                if (argumentDic != null) {
                    String pageUrl = argumentDic.optString("pageUrl", "");
                    String dirPath = argumentDic.optString("dirPath", "");
                    String filePath = getDownloadDirPath(pageUrl, dirPath);
                    // A null array means the directory is missing or the path was refused. Both
                    // cases take the same error reply.
                    JSONArray jsonArray = hasParentSegment(dirPath) ? null : listFiles(filePath);
                    if (jsonArray != null) {
                        callBackToH5(urlCommand.getCallbackTagName(), jsonArray);
                    } else {
                        callBackToH5(urlCommand.getCallbackTagName(), "get dirpath not exist", null);
                    }
                }
            }
        });
    }

    /**
     * True only when some segment between slashes or backslashes is exactly "..". Names such as
     * "a..b" or "..x" pass. Null or empty input returns false.
     */
    private static boolean hasParentSegment(String path) {
        if (StringUtil.emptyOrNull(path)) {
            return false;
        }
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins the wb cache root, the sandbox name derived from pageUrl, and dirSavePath. For
     * example, dirSavePath "img" becomes root + sandbox + "/img". An empty dirSavePath yields the
     * sandbox directory itself.
     */
    private String getDownloadDirPath(String pageUrl, String dirSavePath) {
        String sandboxURL = PackageFilePath.getSandboxNameByPageURL(pageUrl);
        String dirPath = PackageUtil.get_wb_cache_AbsolutePath() + sandboxURL;
        if (!StringUtil.emptyOrNull(dirSavePath)) {
            String separatorChar = File.separator;
            // Adds the separator when it is missing, so "img" and "/img" both end up as a single
            // path segment.
            if (!dirSavePath.startsWith(separatorChar)) {
                dirSavePath = separatorChar + dirSavePath;
            }
            dirPath += dirSavePath;
        }
        return dirPath;
    }

    /**
     * Returns an empty array for an empty dir string or an empty directory, and null when dir is
     * not an existing directory. If an exception occurs partway through, the entries gathered so
     * far are returned.
     */
    private JSONArray listFiles(String dir) {
        JSONArray result = new JSONArray();
        try {
            if (StringUtil.emptyOrNull(dir)) {
                return result;
            }
            File root = new File(dir);
            if (!(root.exists() && root.isDirectory())) {
                return null;
            }

            // listFiles can return null, for example on an I/O error, so this is treated like an
            // empty directory.
            File[] files = root.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; ++i) {
                    JSONObject fileJson = makeFileInfo(files[i]);
                    if (fileJson != null) {
                        result.put(fileJson);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Directories report the recursive total size of their files. Plain files report their length
     * and extension. If attribute reading throws, the object keeps whatever fields were already
     * put.
     */
    private JSONObject makeFileInfo(File file) {
        if (file == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("name", file.getName());
            jsonObject.put("absolutePath", file.getAbsolutePath());
            if (file.isDirectory()) {
                jsonObject.put("isDirectory", true);
                jsonObject.put("size", folderSize(file));
            } else {
                jsonObject.put("isDirectory", false);
                jsonObject.put("extension", getFileExtension(file.getName()));
                jsonObject.put("size", file.length());
            }

            // java.nio.file is available from API 26. Older devices have no creation time, so both
            // dates fall back to lastModified.
            if (Build.VERSION.SDK_INT >= 26) {
                BasicFileAttributes att = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
                jsonObject.put("createDate", att.creationTime().toMillis());
                jsonObject.put("modifyDate", att.lastModifiedTime().toMillis());
            } else {
                jsonObject.put("createDate", file.lastModified());
                jsonObject.put("modifyDate", file.lastModified());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Sums file lengths by recursing into subdirectories. If listFiles returns null, the loop
     * throws. The exception is caught, and the sum collected so far is returned for that level.
     */
    private long folderSize(File directory) {
        long length = 0;
        try {
            for (File file : directory.listFiles()) {
                if (file.isFile())
                    length += file.length();
                else
                    length += folderSize(file);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return length;
    }
}
