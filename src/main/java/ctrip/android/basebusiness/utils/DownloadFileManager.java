/*
 * Downloads a URL over HTTP or HTTPS into a file whose name comes from getSavePath, and reports
 * each outcome through a DownloadFileCallback, a dev trace event and a log line. One shared
 * instance is reached through getInstance. Its synchronized list records URLs while downloadFile
 * runs, and isDownloading queries that list. downloadFile makes the request synchronously on the
 * calling thread, streams the body to disk, removes any prior or partial file and then reports
 * success or failure. downloadFileIsExist and getSavePath let callers locate a file from the same
 * url, directory and name without downloading.
 */
package ctrip.android.basebusiness.utils;

import ctrip.android.http.CtripHTTPClientV2;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载管理类，统一管理APP下载（统一记录UBT，统一数据监控）
 */
public class DownloadFileManager {
    
    private static final String TAG = "DownloadFileManager";
    
    /**
     * The holder class is loaded only on the first getInstance call, so the instance is created
     * lazily, and the JVM class-initialization lock makes that creation happen once across
     * threads.
     */
    private static class DownloadFileManagerHolder {
        private final static DownloadFileManager INSTANCE = new DownloadFileManager();
    }
    
    public static DownloadFileManager getInstance() {
        return DownloadFileManagerHolder.INSTANCE;
    }
    
    /**
     * Sends one dev trace whose event name depends on success. All five values go into the map as
     * given, so callers pass an empty failReason on success and an empty target when no path was
     * computed.
     */
    private void ubtLog(String url, String dirPath, String fileName, String target, boolean success, String failReason) {
        Map<String, String> ubtData = new HashMap<String, String>();
        ubtData.put("url", url);
        ubtData.put("saveDir", dirPath);
        ubtData.put("fileName", fileName);
        ubtData.put("savePath", target);
        ubtData.put("errorInfo", failReason);
        if (success) {
            UBTLogUtil.logDevTrace("o_download_file_mng_success", ubtData);
        } else {
            UBTLogUtil.logDevTrace("o_download_file_mng_fail", ubtData);
        }
    }
    
    // 正在下载的文件列表
    private List<String> downloadingFileList = Collections.synchronizedList(new ArrayList<String>());
    /**
     * 同步下载文件。建议在子线程中调用，防止堵塞时间太长
     *
     * @param url
     * @param dirPath
     * @param fileName
     * @param callback 下载回调
     * @param headerBeans 添加到HTTP REQUEST的Header
     * @return
     */
    public boolean downloadFile(String url, String dirPath, String fileName, final DownloadFileCallback callback, HeaderBean... headerBeans) {
        // result stays false unless the whole body is written, so every exit from the HTTP block
        // other than a full read ends in the failure branch below. failReason stays empty when the
        // failure comes from a non-200 status or a non-HTTP scheme.
        boolean result = false;
        String failReason = "";
        String target= dirPath;
        
        try {
            if (StringUtil.emptyOrNull(url) || StringUtil.emptyOrNull(dirPath)) {
                failReason = "url or savePath is null. " + "url:" + url + ";savePath:" + dirPath;
                if (callback != null) {
                    callback.downloadFail(url, failReason);
                }
                ubtLog(url, dirPath, fileName, "", false, failReason);
                LogUtil.d(TAG, failReason);
                return false;
            }
            
            // The path depends only on the three arguments, so downloadFileIsExist called with the
            // same values finds this file afterwards.
            target = getSavePath(url, dirPath, fileName);
            String downloadUrl = url.toLowerCase();
            File downloadFile = new File(target);
            
            // An existing file is removed before the request, so a failed download leaves no file
            // at that path rather than the old copy. The parent directory is created only when no
            // regular file was there.
            if (downloadFile.isFile() && downloadFile.exists()) {// 文件已存在
                downloadFile.delete();
            } else if (!downloadFile.getParentFile().exists()) {
                downloadFile.getParentFile().mkdirs();
            }
            
            // The URL stays in the list until the removal after the outer try, which runs on every
            // path except the empty-argument return above.
            downloadingFileList.add(url);
            if (callback != null) {
                callback.beginDownload(target);
            }
            
            // 仅支持HTTP/HTTPS下载
            if (downloadUrl.startsWith("http://") || downloadUrl.startsWith("https://")) {
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                download: {
                    try {
                        Request.Builder builder = new Request.Builder().url(url);
                        if (headerBeans != null && headerBeans.length > 0) {
                            for (HeaderBean headerBean : headerBeans) {
                                builder.addHeader(headerBean.key, headerBean.value);
                            }
                        }
                        Response response = CtripHTTPClientV2.getInstance().getOkHttpClient().newCall(builder.build()).execute();
                        
                        // Any status other than 200, including other 2xx codes, skips the body and
                        // goes to the finally block with result still false.
                        if (response.code() != 200) {
                            break download;
                        }
                        
                        // 文件大小
                        long filelenght = response.body().contentLength();
                        inputStream = response.body().byteStream();
                        inputStream = new BufferedInputStream(inputStream);
                        outputStream = new FileOutputStream(downloadFile);
                        byte data[] = new byte[1024];
                        // 获取到文件的大小
                        int len;
                        int total = 0;
                        while ((len = inputStream.read(data)) != -1) {
                            total += len;
                            outputStream.write(data, 0, len);
                        }
                        
                        // With a known length the byte count must match exactly: Content-Length
                        // 5000 with 4096 bytes read gives false, and the file is deleted below.
                        // With length -1, any read that reaches end of stream counts as success.
                        if (filelenght > 0) {
                            result = total == filelenght;
                        } else {
                            result = true;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        failReason = e.getMessage();
                    } finally {
                        // Each close has its own try, so a failure closing the output stream still
                        // lets the input stream close. A close failure overwrites failReason but
                        // does not change result.
                        try {
                            if (outputStream != null) {
                                outputStream.close();
                            }
                        } catch (Exception e2) {
                            failReason = e2.getMessage();
                        }
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        } catch (Exception e2) {
                            failReason = e2.getMessage();
                        }
                        // Removes the partial output left by an IOException or by a length
                        // mismatch.
                        if (!result && downloadFile.exists()) {// 删除下载失败的文件
                            downloadFile.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            failReason = e.getMessage();
        }
        
        // remove(Object) drops one occurrence. If two calls download the same URL at once, each
        // removes its own entry, and isDownloading stays true until both finish.
        if (downloadingFileList.contains(url)) {
            downloadingFileList.remove(url);
        }
        // The trace is logged before the callback runs. On failure the callback receives the
        // computed target path together with the last recorded failReason.
        if (result) {
            ubtLog(url, dirPath, fileName, target, true, "");
            if (callback != null) {
                callback.downloadSucceed(target);
            }
        } else {
            ubtLog(url, dirPath, fileName, target, false, failReason);
            if (callback != null) {
                callback.downloadFail(target, failReason);
            }
            LogUtil.e(TAG, "downloadFile fail. " + "url:" + url + ";savePath:" + dirPath + ";fileName:" + fileName);
        }
        return result;
    }

    /**
     * 根据文件名判断文件是否存在
     */
    public boolean downloadFileIsExist(String url, String dirPath, String fileName) {
        // Uses the same emptiness guard as downloadFile, so an empty url or dirPath returns false
        // instead of reaching getSavePath.
        boolean result = false;
        if (!StringUtil.emptyOrNull(url) && !StringUtil.emptyOrNull(dirPath)) {
            String target = getSavePath(url, dirPath, fileName);
            File downloadFile = new File(target);
            if (downloadFile.isFile() && downloadFile.exists()) {// 文件已存在
                result = true;
            }
        }
        return result;
    }
    
    /**
     * 根据url，生成完整的保存路径
     */
    public String getSavePath(String url, String dirPath, String fileName) {
        //目标名称1,由url生成的hashCode构成
        String target = String.valueOf(url.hashCode());
        //fileName和target列表
        if(!StringUtil.emptyOrNull(fileName)){
            //name.png  --> name_1018323123.png
            if(fileName.indexOf(".") > 0){
                // lastIndexOf keeps only the final extension: "a.b.png" gives name "a.b" and
                // target "a.b_H.png", where H is url.hashCode(). The indexOf > 0 test sends a
                // leading-dot name like ".cfg" to the else branch, which gives ".cfg_H".
                String name = fileName.substring(0, fileName.lastIndexOf("."));
                target = name + "_" + target + fileName.substring(name.length());
            }else{
                //name --> name_1018323123
                target = fileName+"_"+target;
            }
        }
        //判断dirPath下是否有"File.separator",没有就加上
        String fileSeparator = File.separator;
        // Example: dirPath "/data/img" and fileName "logo.png" give "/data/img/logo_H.png", and
        // with no fileName the result is "/data/img/H". url and dirPath must both be non-null,
        // because hashCode and endsWith are called on them.
        if(!dirPath.endsWith(fileSeparator)){
            target = dirPath + fileSeparator +target;
        }else{
            target = dirPath  +target;
        }
        return target;
    }
    
    /**
     * 判断文件是否正在下载
     * @return
     */
    public boolean isDownloading(String fileName){
        // Compares against the strings that downloadFile adds, which are its url arguments, so the
        // argument must equal that url string exactly.
        return downloadingFileList.contains(fileName);
    }
    
    /**
     * 回调接口
     */
    public interface DownloadFileCallback {
        /**
         * downloadFile calls beginDownload once the path is set up and then one of downloadFail or
         * downloadSucceed. With an empty url or dirPath, only downloadFail is called.
         */
        void beginDownload(String target);
        
        void downloadFail(String target, String errorInfo);
        
        void downloadSucceed(String target);
    }
    
    
    /**
     * 添加header
     */
    public static class HeaderBean {
        /**
         * Each pair is passed to Request.Builder.addHeader, which appends, so repeating a key
         * sends several values.
         */
        public String key = "";
        public String value = "";
        public HeaderBean(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
