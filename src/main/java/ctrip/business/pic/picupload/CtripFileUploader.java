/*
 * Uploads lists of image, audio and video files to a media service. Each public upload method maps
 * its caller options into InternalUploadOption records and passes the list to
 * internalUploadFileList, which starts every index at once when concurrent, or only index 0
 * otherwise. For each item the code fetches a token (with one retry) and reads the file into
 * memory; images are first checked for their MIME type, and JPEG or PNG files are shrunk into a
 * temp folder. The file is then posted, and a 206 reply leads to an offset query and a resumed
 * post. Per-item outcomes reach InternalUploadListener, which collects them in
 * mInternalResultList, starts the next index in sequential mode and calls complete once every item
 * has reported; cancelAll silences callbacks until the next batch resets mCancelled.
 */
package ctrip.business.pic.picupload;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.http.CtripHTTPCallbackV2;
import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.http.CtripHttpFailure;
import ctrip.android.http.CtripHttpResponse;
import ctrip.android.http.ProgressRequestListener;
import ctrip.android.http.SOAIOExceptionV2;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.base.commoncomponent.util.CCFileStorageManagerUtil;
import ctrip.base.commoncomponent.util.ComponentApiProvideUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;
import ctrip.foundation.util.threadUtils.UiHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * One instance tracks one batch at a time: mCallBack, mInternalResultList and mCancelled are reset
 * or overwritten by each upload*FileList call, so a new batch should start only after the previous
 * one has completed or been cancelled.
 */
public class CtripFileUploader {
    /**
     * ==========================CtripFileUploader 设计===============================
     * 在这个里面增加了一个重要的类用于传递异步的对象 {@link InternalUploadOption}
     * 这个对象包含了一次上传周期需要的所有元素：文件地址，图片状态，尝试次数，是否压缩等
     * ==========================CtripFileUploader 设计===============================
     */
    private final String TAG = "CtripFileUploader";
    /**
     * Compressed copies of images are written under this folder, and cleanUp deletes the folder as
     * a whole.
     */
    private static String TEMP_FOLDER = CCFileStorageManagerUtil.getTempMediaPath() + "pickertemp_upload";
    /**
     * Read once when the class loads and sent as the clientid parameter of every token request.
     */
    private static String clientId = ClientID.getClientID();

    /**
     * The constructor replaces this with 30000 unless the network reports 2G, so the two-minute
     * value only survives on 2G; token requests, offset queries and non-video posts use it.
     */
    private int DEFAULT_TIMEOUT = 2 * 60 * 1000;
    /**
     * Limit on the entries in a conf's retryFlags. Resuming continues while the count after adding
     * stays below 3, so at most two resumed posts follow the first one.
     */
    private final int DEFAULT_RETRY_TIMES = 3;
    /**
     * A failed token fetch is retried while tokenRetryTimes is below 1, which gives at most two
     * token requests per item.
     */
    private final int DEFAULT_TOKEN_RETRY_TIMES = 1;

    //上传图片任务tag
    private ArrayList<String> mUploadTags = new ArrayList<>();
    //上传后的结果数据
    private ArrayList<UploadResultInfo> mInternalResultList = new ArrayList<>();
    //上传回调接口
    private UploadFileListCallBack mCallBack;
    //是否取消状态
    private boolean mCancelled = false;
    //是否正在上传中
    private boolean isUploading = false;
    /**
     * Both handles come from the same getInstance call. Posts and offset queries go through
     * mUploadClient and token requests through mTokenClient; only the tags of posts are recorded
     * for cancelAll.
     */
    private static CtripHTTPClientV2 mUploadClient = CtripHTTPClientV2.getInstance();
    private static CtripHTTPClientV2 mTokenClient = CtripHTTPClientV2.getInstance();

    /**
     * Static value loaded once per process by the constructor. "B" switches the production base
     * address in getUrl, and every metric carries the value as hostAB.
     */
    private static String mUploadHostABTest = "";

    /**
     * Caller-facing image request. Its constructor picks a compression target from the current
     * network type, and uploadImageFileList may still override that target.
     */
    public static class ImageUploadOption {
        public String filePath;//待上传图片地址
        public boolean isPublic;//图片是否公开
        public boolean needExif;//图片是否保留 EXIF
        public boolean needRotate;//是否旋转图片
        public boolean isNeedOriginalImage;//是否上传原图（不压缩）
        /**
         * Byte budget passed to compression. On WIFI the constructor raises it to 700 * 1024 =
         * 716800 bytes; otherwise it is 204800.
         */
        public int maxSize = 200 * 1024;
        public String channel;//上传业务 key
        public String source;//图片来源
        public String ext;//图片扩展字符串
        /**
         * Appended verbatim after an '&' by getUrlSuffix; for example "a=1" turns the URL into
         * "...&ticket=...&a=1".
         */
        public String urlSuffix;//上传 url 的扩展字段
        public ImageUploadOption(){
            if("WIFI".equals(NetworkStateUtil.getNetworkTypeInfo())){
                maxSize = 700 * 1024;
            }else{
                maxSize = 200 * 1024;
            }
            // Rotation is on by default, so a caller must clear needRotate after construction to
            // turn it off.
            needRotate = true;
        }
    }

    /**
     * 用于定制音频上传
     */
    public static class FileUploadOption {
        /**
         * For audio the caller's mediaType is used as given; it is never read from the file
         * content, unlike for images.
         */
        public String filePath;
        public boolean isPublic;
        public MediaType mediaType;
        public String channel;
    }

    /**
     * Video request. Unlike audio it carries source and ext, which reach every log map through
     * getLogBaseMap.
     */
    public static class VideoUploadOption {
        public String filePath;
        public boolean isPublic;
        public MediaType mediaType;
        public String channel;
        public String source;
        public String ext;
    }


    /**
     * Lowercase hex digits, indexed by a nibble value from 0 to 15.
     */
    static char hex[] = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};

    /**
     * Turns each byte into two lowercase hex characters, high nibble first. The & 0xf after >>> 4
     * drops the sign-extended bits, so byte -1 becomes "ff" and 0x0A becomes "0a"; a 16-byte MD5
     * digest gives 32 characters.
     */
    public static String byte2str(byte[] bs) {
        int len = bs.length;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < len; i++) {
            int i1 = (bs[i] >>> 4) & 0xf;
            sb.append(hex[i1]);
            int i2 = bs[i] & 0xf;
            sb.append(hex[i2]);
        }
        return sb.toString();
    }

    /**
     * Returns the text after the last '/', or the whole string when there is no slash, because
     * lastIndexOf gives -1 and substring(0) keeps everything. "/sdcard/a/b.jpg" yields "b.jpg",
     * and a path ending in '/' yields "".
     */
    public static String getFileName(String filePath) {
        if (StringUtil.emptyOrNull(filePath)) {
            return null;
        }
        int index = filePath.lastIndexOf("/");
        String fileName = filePath.substring(index + 1);
        return fileName;
    }

    /**
     * Batch-wide settings shared by every item. The ubtMap entries are copied into each metric
     * map, and the public upload methods create a default instance when null is passed.
     */
    public static class ExtraConfig {
        //tag 信息
        public HashMap<String, String> ubtMap;
        //是否是并发的上传，默认情况如果是一个 list 那么都是接着传的
        //为 true 时同时上传
        public boolean isConcurrent;
    }


    /**
     * 上传文件的类型
     * 外面会传入音频 audio / 图片 image / 视频 video 三种类型
     * 需要按照不同字段进行上传等处理
     */
    private enum FileType {
        /**
         * The file type selects the service path in getUrl, decides whether MIME sniffing and
         * compression apply, and decides which headers and which video timeout are used.
         */
        IMAGE, AUDIO, VIDEO
    }

    /**
     * Per-item state carried through the whole cycle and addressed by its position in the batch
     * list. internalUploadImageFile fills in r_path, actualSize and startTime, and for images also
     * mediaType.
     */
    private static class InternalUploadOption {
        String filePath;//上传文件地址
        boolean isPublic;//图片是否公开
        boolean needExif;//图片是否保留 EXIF
        boolean needRotate;//是否旋转图片
        boolean isNeedOriginalImage;//是否上传原图（不压缩）
        String channel;//公共参数，业务 BU
        /**
         * Kept on the option, so token retries are counted per item across the recursive
         * uploadImageFile calls.
         */
        int tokenRetryTimes = 0;//token 重试次数
        /**
         * Defaults to 200 * 1024, and on 2G this default stays in effect whatever the caller asked
         * for.
         */
        int maxSize = 200 * 1024;//压缩大小

        /**
         * For images this is overwritten with the MIME type read from the file header, which may
         * be null.
         */
        MediaType mediaType; //文件类型

        //每个 option 单独开启上传计时，用于上传结束后，统计上传时间
        long startTime;

        /**
         * Copied into InternalUploadConf and appended to the upload URL by getUrlSuffix.
         */
        String urlSuffix;//上传URL尾缀

        //压缩后的文件地址
        String r_path;

        //需要上传的文件大小
        double actualSize;

        //文件类型
        FileType fileType;

        /**
         * source and ext only feed the source and ext log fields through getLogBaseMap.
         */
        String source;

        String ext;
    }

    /**
     * Request state for one item's upload and all of its resumes. uploadImage reuses the same
     * instance and updates offset and byteCount from each getoffset reply, so a resumed post sends
     * content from offset to offset + byteCount.
     */
    private static class InternalUploadConf {
        //需要上传的内容
        byte[] content;
        //上传的数据长度
        long byteCount = 0;
        //上传偏移量
        int offset = 0;
        //是否公开
        String isPublic;
        //上传对象的类型
        MediaType mediaType;
        //业务 key
        String channel;
        //上传的 token 信息
        String token;
        /**
         * Raw query fragment; getUrlSuffix prefixes it with '&' when it is non-empty.
         */
        String urlSuffix;
        //续传的重试记录
        ArrayList<String> retryFlags = new ArrayList<>();
    }

    /**
     * 内部使用的上传结果回调
     */
    private interface InternalUploadCallBack {
        /**
         * Reported once per item when the token, read, post, resume or reply-reading step gives
         * up; index is the item's position in options.
         */
        void internalUploadFailed(Response response, Exception exception, ArrayList<InternalUploadOption> options,
                                  ExtraConfig extraConfig, int index);

        /**
         * Forwarded from the HTTP progress listener of each post, resumed posts included.
         */
        void internalUploadProgress(ArrayList<InternalUploadOption> options, long bytesWritten, long contentLength, int index);

        /**
         * Reported when a post returns 200; resultInfo holds whatever could be read from the JSON
         * reply.
         */
        void internalUploadSucceed(ArrayList<InternalUploadOption> options, ExtraConfig extraConfig,
                                   UploadResultInfo resultInfo, int index);
    }

    /**
     * 内部使用的网络请求 callback
     */
    private interface InternalCallBack {

        /**
         * 请求成功
         */
        void succeed(String responseString, int code);

        /**
         * 请求失败的回调
         */
        void failed(Response response, Exception exception);
    }

    /**
     * A new listener is created on each call. It has no fields of its own and works only on the
     * uploader's fields.
     */
    private InternalUploadCallBack getInternalUploadCallBack() {
        return new InternalUploadListener();
    }

    /**
     * The timeout stays at two minutes only on 2G and is 30000 ms otherwise. The A/B host value is
     * loaded here, before any upload builds a URL.
     */
    public CtripFileUploader() {
        if (!"2G".equals(NetworkStateUtil.getNetworkTypeInfo())) {
            DEFAULT_TIMEOUT = 30000; //上传超时时间
        }
        getUploadHostABResult(FoundationContextHolder.getContext());
    }

    private void getUploadHostABResult(Context context) {
        // The static value is loaded only once per process; later instances reuse it and do not
        // see later changes to the preference.
        if (!StringUtil.emptyOrNull(mUploadHostABTest)) {
            return;
        }
        // A missing key yields "A", so only a stored "B" switches hosts.
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("HomeABResult", Context.MODE_PRIVATE);
        mUploadHostABTest = sharedPreferences.getString("uploadHostABTest", "A");
    }

    /**
     * 内部用于控制状态并且回调外部接口的方法
     */
    class InternalUploadListener implements InternalUploadCallBack {

        /**
         * Builds the public result on the UI handler, logs the per-item metric, then either
         * finishes the batch once every item has reported or, in sequential mode, starts index +
         * 1. Results are appended rather than stored by index, so in concurrent mode the list
         * follows completion order.
         */
        @Override
        public void internalUploadSucceed(final ArrayList<InternalUploadOption> options, final ExtraConfig extraConfig,
                                          final UploadResultInfo resultInfo, final int index) {
            // After cancelAll, late success reports are dropped and never reach the result list.
            if (mCallBack == null || mCancelled) {
                return;
            }
            // Posted through UiHandler, like the failure path, so result collection and chaining
            // run there rather than on the network callback thread.
            UiHandler.post(new Runnable() {
                public void run() {
                    UploadResultInfo info = new UploadResultInfo();
                    info.localFilePath = options.get(index).filePath;
                    info.remoteFilePath = resultInfo.remoteFilePath;
                    info.remoteFileName = resultInfo.remoteFileName;

                    //视频
                    info.bitrate = resultInfo.bitrate;
                    info.codec = resultInfo.codec;
                    info.width = resultInfo.width;
                    info.height = resultInfo.height;
                    info.duration = resultInfo.duration;
                    info.fps = resultInfo.fps;

                    //log 信息
                    info.resultJSONObject = resultInfo.resultJSONObject;

                    info.uploadResult = true;
                    mCallBack.process(info);

                    //发送 tag 数据
                    HashMap<String, String> map = new HashMap<>();
                    // Seconds since this item's post began; for example 2500 ms gives 2.5. The
                    // per-item metric is skipped when this value is not positive.
                    double duration = (System.currentTimeMillis() - options.get(index).startTime) / 1000.0;
                    InternalUploadOption option = options.get(index);
                    if (duration > 0 && option != null) {
                        // Caller tags go in first, so the fixed keys below overwrite any caller
                        // entry with the same name.
                        if (extraConfig.ubtMap != null) {
                            for (Map.Entry<String, String> entry : extraConfig.ubtMap.entrySet()) {
                                map.put(entry.getKey(), entry.getValue());
                            }
                        }
                        map.put("duration", String.valueOf(duration));
                        map.put("BU", option.channel);
                        // actualSize is the number of kilobytes actually read and sent, that is
                        // after compression.
                        map.put("size", String.valueOf(option.actualSize));
                        map.put("img", option.filePath);
                        // r_path is the compressed copy, or the original path when compression was
                        // skipped or produced nothing.
                        map.put("r_path", option.r_path);
                        map.put("isNeedOriginalImage", "" + option.isNeedOriginalImage);
                        map.put("hostAB", mUploadHostABTest);

                        map.put("mediaType", String.valueOf(option.fileType));
                        map.put("relmediaType", option.mediaType != null ? option.mediaType.toString() : "");
                        map.put("resultJson", info.resultJSONObject != null ? info.resultJSONObject.toString() : "0");
                        map.putAll(getLogBaseMap(option));
                        UBTLogUtil.logMetric("o_single_img_upload_ok", 0.0, map);
                    }
                    // The batch ends when the number of reports equals the number of options; for
                    // example three items finish on the third report, whether each report is a
                    // success or a failure.
                    mInternalResultList.add(info);
                    if (mInternalResultList.size() == options.size()) {
                        mCallBack.complete(mInternalResultList);
                        // The total time is measured from item 0's startTime, which is set when
                        // item 0's post begins.
                        addCompleteLog(mInternalResultList, option, (System.currentTimeMillis() - options.get(0).startTime) / 1000.0, extraConfig);
                        // Marks the instance as idle and empties the internal result list.
                        setUploadingStatus(false);
                    } else {
                        // In sequential mode the next item is started only from here; concurrent
                        // mode started every index up front in internalUploadFileList.
                        if (!extraConfig.isConcurrent && !mCancelled) {
                            uploadImageFile(false, options, extraConfig, getInternalUploadCallBack(), index + 1);
                        }
                    }
                }
            });
        }

        /**
         * Mirrors the success path with uploadResult false and adds a text reason to both the
         * metric and info.erroReason. A failed item still counts toward completion, and in
         * sequential mode the next item still starts.
         */
        @Override
        public void internalUploadFailed(final Response response, final Exception exception, final ArrayList<InternalUploadOption> options,
                                         final ExtraConfig extraConfig, final int index) {
            if (mCallBack == null || mCancelled) {
                return;
            }
            UiHandler.post(new Runnable() {
                public void run() {
                    UploadResultInfo info = new UploadResultInfo();
                    info.localFilePath = options.get(index).filePath;
                    info.remoteFilePath = "";
                    info.remoteFileName = "";
                    info.uploadResult = false;
                    mCallBack.process(info);

                    HashMap<String, String> map = new HashMap<>();
                    InternalUploadOption option = options.get(index);
                    if (option != null) {
                        map.put("BU", option.channel);
                        map.put("size", String.valueOf(option.actualSize));
                        map.put("img", option.filePath);
                        map.put("r_path", option.r_path);
                        map.put("isNeedOriginalImage", "" + option.isNeedOriginalImage);
                        // The reason reads like "FailReason : 500 e_Message ... e_Cause ...
                        // e_Class ...". The code is added only when a response exists, and the
                        // exception parts only when an exception exists.
                        StringBuilder reason = new StringBuilder();
                        reason.append("FailReason : ");
                        if (response != null) {
                            reason.append(response.code());
                        }
                        if (exception != null) {
                            reason.append(" e_Message " + exception.getMessage());
                            reason.append(" e_Cause ").append(exception.getCause());
                            reason.append(" e_Class " + exception.getClass());
                            // SOAIOExceptionV2 can carry the server response; its text is logged
                            // under e_response.
                            if (exception instanceof SOAIOExceptionV2) {
                                if (((SOAIOExceptionV2) exception).response != null) {
                                    map.put("e_response", ((SOAIOExceptionV2) exception).response.toString());
                                }
                            }
                            map.put("e_StackTrace", ThreadUtils.getStackTraceString(exception.getStackTrace()));
                        }
                        if (extraConfig.ubtMap != null) {
                            for (Map.Entry<String, String> entry : extraConfig.ubtMap.entrySet()) {
                                map.put(entry.getKey(), entry.getValue());
                            }
                        }
                        // When actualSize is below 1 KB, including 0 when the file was never read,
                        // both the original and the compressed file lengths are logged as "orig &&
                        // compressed".
                        if (option.actualSize < 1) {
                            try {
                                File orignalfile = new File(option.filePath);
                                File readfile = new File(option.r_path);
                                map.put("file_length", orignalfile.length() + " && " + readfile.length());
                            } catch (Throwable exception1) {
                                map.put("file_length", exception1.getMessage());
                            }
                        }
                        map.put("fail_reason", reason.toString());
                        map.put("hostAB", mUploadHostABTest);
                        map.put("mediaType", String.valueOf(option.fileType));
                        map.put("relmediaType", option.mediaType != null ? option.mediaType.toString() : "");
                        map.putAll(getLogBaseMap(option));
                        UBTLogUtil.logMetric("o_single_img_upload_fail", 0.0, map);
                        // erroReason is filled only when the option is non-null.
                        info.erroReason = reason.toString();
                    }
                    mInternalResultList.add(info);
                    if (mInternalResultList.size() == options.size()) {
                        mCallBack.complete(mInternalResultList);
                        addCompleteLog(mInternalResultList, option, (System.currentTimeMillis() - options.get(0).startTime) / 1000.0, extraConfig);
                        setUploadingStatus(false);
                    } else {
                        if (!extraConfig.isConcurrent && !mCancelled) {
                            uploadImageFile(false, options, extraConfig, getInternalUploadCallBack(), index + 1);
                        }
                    }
                }
            });
        }


        /**
         * Only progress-capable callbacks get these reports. The info is a placeholder with
         * uploadResult false and empty remote fields.
         */
        @Override
        public void internalUploadProgress(final ArrayList<InternalUploadOption> options, final long bytesWritten, final long contentLength, final int index) {
            if (mCallBack instanceof UploadFileListProgressCallBack) {
                final UploadFileListProgressCallBack callBack = (UploadFileListProgressCallBack) mCallBack;
                // The cancel flag is checked only before posting, so a cancel that lands between
                // this check and the runnable still delivers one report.
                if (mCancelled) {
                    return;
                }
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UploadResultInfo info = new UploadResultInfo();
                        info.localFilePath = options.get(index).filePath;
                        info.remoteFilePath = "";
                        info.remoteFileName = "";
                        info.uploadResult = false;
                        callBack.uploadFileProgress(info, bytesWritten, contentLength);
                    }
                });
            }
        }
    }

    /**
     * Sends one batch metric: o_img_upload_ok only when every result has uploadResult true, and
     * o_img_upload_fail otherwise. The option passed in supplies BU and the base log fields for
     * the whole batch.
     */
    private void addCompleteLog(ArrayList<UploadResultInfo> results, final InternalUploadOption option, double duration, ExtraConfig extraConfig) {
        if (results == null || results.size() == 0 || option == null) {
            return;
        }
        //发送 tag 数据
        HashMap<String, String> map = new HashMap<>();
        if (extraConfig.ubtMap != null) {
            for (Map.Entry<String, String> entry : extraConfig.ubtMap.entrySet()) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        map.put("BU", option.channel);
        map.put("img_count", String.valueOf(results.size()));
        map.put("duration", String.valueOf(duration));
        map.put("mediaType", String.valueOf(option.fileType));

        boolean success = true;

        // The loop stops at the first failed result; for example results [true, false, true] end
        // with success false after index 1.
        for (int i = 0; i < results.size() && success; i++) {
            if (!success || !results.get(i).uploadResult) {
                success = false;
            }
        }

        String callToken = success ? "o_img_upload_ok" : "o_img_upload_fail";
        map.put("hostAB", mUploadHostABTest);
        map.putAll(getLogBaseMap(option));
        UBTLogUtil.logMetric(callToken, 0.0, map);
    }

    /**
     * Maps channel to biztype and adds source and ext. A null option yields an empty map, and null
     * fields are stored as null values.
     */
    public Map<String, String> getLogBaseMap(InternalUploadOption option) {
        Map<String, String> logBaseMap = new HashMap<>();
        if (option != null) {
            logBaseMap.put("biztype", option.channel);
            logBaseMap.put("source", option.source);
            logBaseMap.put("ext", option.ext);
        }
        return logBaseMap;
    }

    /**
     * With inJustDecodeBounds only the image header is parsed and no pixels are allocated.
     * outMimeType such as "image/jpeg" becomes a MediaType; a file that cannot be decoded yields
     * null, which skips compression and leaves the post without a media type.
     */
    private MediaType getMediaType(String filePath) {
        if (StringUtil.emptyOrNull(filePath)) {
            return null;
        }
        try {
            BitmapFactory.Options myOptions = new BitmapFactory.Options();
            myOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, myOptions);
            String fileType = myOptions.outMimeType;
            if (fileType == null) {
                return null;
            }
            MediaType mediaType = MediaType.parse(fileType);
            return mediaType;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 1. 网络上传文件的返回结果
     */
    public static class UploadResultInfo {
        /**
         * The caller's path, never the compressed copy.
         */
        public String localFilePath;
        public String remoteFilePath;
        public String remoteFileName;
        public boolean uploadResult;
        /**
         * Set only on failures, and holds the FailReason text.
         */
        public String erroReason;

        //视频信息
        public double fps;
        public double duration;
        public int height;
        public int width;
        public int bitrate;
        public String codec;

        /**
         * transient keeps the raw JSON reply out of Java serialization.
         */
        public transient JSONObject resultJSONObject;
    }

    //整体上传结果回调
    public interface UploadFileListCallBack {
        /**
         * Called once per item through the UI handler, before that item's info is added to the
         * batch results.
         */
        void process(UploadResultInfo info);

        /**
         * Called with null for an empty request; otherwise called with the collected results once
         * every item has reported.
         */
        void complete(ArrayList<UploadResultInfo> list);
    }


    //用于进度条显示的回调
    public interface UploadFileListProgressCallBack extends UploadFileListCallBack {
        /**
         * Progress reports carry placeholder info, and the byte counts are those of the post
         * currently being sent.
         */
        void uploadFileProgress(UploadResultInfo info, long bytesWritten, long contentLength);
    }

    /**
     * 音频上传
     */
    public void uploadAudioFileList(ArrayList<FileUploadOption> optionList, ExtraConfig extraConfig, UploadFileListCallBack callBack) {
        // mCallBack is replaced even for an empty list, which is answered at once with
        // complete(null).
        mCallBack = callBack;
        if (optionList == null || optionList.size() == 0) {
            if (mCallBack != null) {
                mCallBack.complete(null);
            }
            return;
        }

        ArrayList<InternalUploadOption> internalUploadOptions = new ArrayList<>();
        // Null entries are skipped, so the internal list can be shorter than the caller's and
        // every index refers to the internal list.
        for (FileUploadOption uploadOption : optionList) {
            InternalUploadOption option = null;
            if (uploadOption != null) {
                option = new InternalUploadOption();
                option.filePath = uploadOption.filePath;
                option.channel = uploadOption.channel;
                option.isPublic = uploadOption.isPublic;
                option.mediaType = uploadOption.mediaType;
                option.fileType = FileType.AUDIO;
                internalUploadOptions.add(option);
            }
        }
        // A default ExtraConfig means sequential upload with no caller tags.
        if (extraConfig == null) {
            extraConfig = new ExtraConfig();
        }
        internalUploadFileList(internalUploadOptions, extraConfig);
    }

    /**
     * 批量图片上传
     */
    public void uploadImageFileList(List<ImageUploadOption> optionList, ExtraConfig extraConfig, UploadFileListCallBack callBack) {
        mCallBack = callBack;
        if (optionList == null || optionList.size() == 0) {
            if (mCallBack != null) {
                mCallBack.complete(null);
            }
            return;
        }
        ArrayList<InternalUploadOption> options = new ArrayList<>();
        for (ImageUploadOption imageUploadOption : optionList) {
            InternalUploadOption option = null;
            if (imageUploadOption != null) {
                option = new InternalUploadOption();
                option.filePath = imageUploadOption.filePath;
                option.needRotate = imageUploadOption.needRotate;
                option.channel = imageUploadOption.channel;
                option.isPublic = imageUploadOption.isPublic;
                // On 2G the caller's maxSize is ignored and the 200 * 1024 default stays.
                // Elsewhere a non-positive value also falls back to 200 * 1024.
                if (!"2G".equals(NetworkStateUtil.getNetworkTypeInfo())) {
                    if (imageUploadOption.maxSize > 0) {
                        option.maxSize = imageUploadOption.maxSize;
                    } else {
                        option.maxSize = 200 * 1024; //压缩大小
                    }
                }
                option.needExif = imageUploadOption.needExif;
                option.isNeedOriginalImage = imageUploadOption.isNeedOriginalImage;
                option.fileType = FileType.IMAGE;
                option.source = imageUploadOption.source;
                option.ext = imageUploadOption.ext;
                option.urlSuffix = imageUploadOption.urlSuffix;
                options.add(option);
            }
        }
        if (extraConfig == null) {
            extraConfig = new ExtraConfig();
        }
        internalUploadFileList(options, extraConfig);
    }

    /**
     * Maps options the same way as audio and also copies source and ext. The caller's media type
     * is sent as a Content-Type header in uploadImage.
     */
    public void uploadVideoFileList(ArrayList<VideoUploadOption> optionList, ExtraConfig extraConfig, UploadFileListCallBack callBack) {
        mCallBack = callBack;
        if (optionList == null || optionList.size() == 0) {
            if (mCallBack != null) {
                mCallBack.complete(null);
            }
            return;
        }

        ArrayList<InternalUploadOption> internalUploadOptions = new ArrayList<>();
        for (VideoUploadOption uploadOption : optionList) {
            InternalUploadOption option = null;
            if (uploadOption != null) {
                option = new InternalUploadOption();
                option.filePath = uploadOption.filePath;
                option.channel = uploadOption.channel;
                option.isPublic = uploadOption.isPublic;
                option.mediaType = uploadOption.mediaType;
                option.fileType = FileType.VIDEO;
                internalUploadOptions.add(option);
                option.source = uploadOption.source;
                option.ext = uploadOption.ext;
            }
        }
        if (extraConfig == null) {
            extraConfig = new ExtraConfig();
        }
        internalUploadFileList(internalUploadOptions, extraConfig);
    }

    /**
     * Marks the batch as running, clears the results and the cancel flag, starts the first item or
     * all items, then logs the batch-start metric taken from item 0.
     */
    private void internalUploadFileList(final ArrayList<InternalUploadOption> options, final ExtraConfig extraConfig) {
        // Must run before any item starts, because it empties the mInternalResultList that the
        // listeners count against.
        setUploadingStatus(true);

        // Cleared before the first token request; otherwise an earlier cancelAll would make every
        // callback of this batch return early.
        resetCancelledFlag();
        if (extraConfig.isConcurrent) {
            for (int i = 0; i < options.size(); i++) {
                uploadImageFile(false, options, extraConfig, getInternalUploadCallBack(), i);
            }
        } else {
            uploadImageFile(false, options, extraConfig, getInternalUploadCallBack(), 0);
        }
        HashMap<String, String> map = new HashMap<>();
        if (extraConfig.ubtMap != null) {
            for (Map.Entry<String, String> entry : extraConfig.ubtMap.entrySet()) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        // Reads options.get(0), so the batch needs at least one non-null option.
        map.put("BU", options.get(0).channel);
        map.put("img_count", String.valueOf(options.size()));
        map.put("hostAB", mUploadHostABTest);
        map.put("mediaType", String.valueOf(options.get(0).fileType));
        map.putAll(getLogBaseMap(options.get(0)));
        UBTLogUtil.logMetric("o_img_upload", 0.0, map);
    }

    /**
     * 上传的起点
     */
    private void internalUploadImageFile(final ArrayList<InternalUploadOption> options, final ExtraConfig extraConfig,
                                         String token, final InternalUploadCallBack internalUploadCallBack, final int index) {

        // Runs once a token has arrived. It decides which file to send, reads that file fully into
        // memory and hands off to uploadImage.
        final InternalUploadOption internalUploadOption = options.get(index);
        final String isPublic = internalUploadOption.isPublic ? "1" : "0";
        final String filePath = internalUploadOption.filePath;
        MediaType mediaType = internalUploadOption.mediaType;
        String r_path = filePath;

        /**
         * 图片需要根据文件内容重新识别类型
         */
        if(internalUploadOption.fileType == FileType.IMAGE) {
            // Images ignore any preset media type and use the one read from the file header, which
            // is null when the header cannot be decoded.
            mediaType = getMediaType(filePath);
            internalUploadOption.mediaType = mediaType;
        }

        /**
         * 压缩
         */
        if (!internalUploadOption.isNeedOriginalImage && internalUploadOption.mediaType != null &&
                "image".equals(internalUploadOption.mediaType.type()) && ("jpeg".equals(internalUploadOption.mediaType.subtype()) || "png".equals(internalUploadOption.mediaType.subtype()))) {
            //存文件命名优化
            String name = getFileName(filePath);
            //Because of the original file, still need thumbnail
            String thumbnailPath = TEMP_FOLDER + "/thumbnail_" + name;
            // The compression target is TEMP_FOLDER/thumbnail_<name>; for example .../a.jpg
            // becomes .../pickertemp_upload/thumbnail_a.jpg.
            String tempPath = null;
            try {
                // An exception or an empty result leaves r_path on the original file, so a failed
                // compression does not fail the upload.
                tempPath = ImagePickerUtil.compressImageByScaleSize(internalUploadOption.filePath, thumbnailPath, internalUploadOption.maxSize,
                        internalUploadOption.needExif, internalUploadOption.needRotate);
            } catch (Exception ex) {
                ex.printStackTrace();
                ImagePickerUtil.logImageHandleErro(ex, filePath, thumbnailPath, "internalUploadImageFile");
            }
            if (!TextUtils.isEmpty(tempPath)) {
                r_path = tempPath;
            }
        }
        // Recorded on the option so that the metrics and failure logs can report which file was
        // sent.
        internalUploadOption.r_path = r_path;

        InternalUploadConf uploadImageConf = new InternalUploadConf();

        FileInputStream inputstream = null;
        try {
            inputstream = new FileInputStream(r_path);
            // available() sizes the buffer, which is then filled with a single read; for example
            // 307200 bytes gives an actualSize of 300.0 KB.
            int size = inputstream.available(); //将输入中可读的长度赋值给size
            byte[] buffer = new byte[size];
            inputstream.read(buffer);
            internalUploadOption.actualSize = (size / 1024.0);
            uploadImageConf.content = buffer;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "internalUploadImageFile Exception");
            // A read failure is reported at once with no response and skips the post; actualSize
            // keeps its earlier value, which is 0 on a first attempt.
            internalUploadCallBack.internalUploadFailed(null, e, options, extraConfig, index);
            return;
        } finally {
            if (inputstream != null) {
                try {
                    inputstream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        uploadImageConf.channel = internalUploadOption.channel;
        uploadImageConf.isPublic = isPublic;
        uploadImageConf.mediaType = mediaType;
        uploadImageConf.token = token;
        // The first post sends the whole content from offset 0; 206 resumes later narrow this
        // window.
        uploadImageConf.byteCount = uploadImageConf.content != null ? uploadImageConf.content.length : 0;
        uploadImageConf.offset = 0;
        uploadImageConf.urlSuffix = internalUploadOption.urlSuffix;

        // Timing starts at the post, so compression and token time are not part of the item's
        // duration.
        internalUploadOption.startTime = System.currentTimeMillis();
        uploadImage(options, extraConfig, uploadImageConf, internalUploadCallBack, index);
    }

    /**
     * 上传文件内容，返回 206 时获取偏移量后续传
     */
    private void uploadImage(final ArrayList<InternalUploadOption> options, final ExtraConfig extraConfig,
                             final InternalUploadConf imageUploadConf, final InternalUploadCallBack callBack, final int idx) {
        // Posts content from offset for byteCount bytes. A 200 reply is parsed into a result, a
        // 206 reply leads to a getoffset query and a recursive call with the new window, and
        // anything thrown is reported as a failure.
        final InternalUploadOption option = options.get(idx);

        LogUtil.d(TAG, "start upload");

        // 上传文件
        String ticket = ComponentApiProvideUtil.getLoginSessionForKeyProvide();
        // The URL has the form base + "upload?channel=c&token=t&public=1&ticket=s", plus "&" +
        // urlSuffix when that is set; the logged copy masks the ticket as ***.
        String url = getUrl(option.fileType) + "upload?channel=" + imageUploadConf.channel + "&token="
                + imageUploadConf.token + "&public=" + imageUploadConf.isPublic + "&ticket="
                + ticket + getUrlSuffix(imageUploadConf);

        HashMap<String, String> headers = null;
        // Non-image uploads send a Crc header holding the MD5 of the content, or of its first and
        // last 5 MB when the content is larger than 10 MB.
        if (option.fileType != FileType.IMAGE) {
            headers = new HashMap<>();
            headers.put("Crc", getMd5(imageUploadConf.content));
        }

        if (option.fileType == FileType.VIDEO) {
            if (null == headers) {
                headers = new HashMap<>();
            }
            if (null != imageUploadConf.mediaType) {
                headers.put("Content-Type", imageUploadConf.mediaType.toString());
            }
        }
        // Video gets 120000 ms, or 300000 ms when more than 10 MB remain to be sent. For example a
        // 12 MB first post gets five minutes, while a 2 MB resume of it gets two.
        int timeout = DEFAULT_TIMEOUT;
        if (option.fileType == FileType.VIDEO) {
            timeout = 2 * 60 * 1000;
            if (imageUploadConf.byteCount > 10 * 1024 * 1024) {
                timeout = 5 * 60 * 1000;
            }
        }

        Map<String, String> param = new HashMap<>();
        // 登录凭证不写入日志
        param.put("url", url.replace("&ticket=" + ticket, "&ticket=***"));
        param.put("token", imageUploadConf.token);
        param.put("size", String.valueOf(option.actualSize));
        param.put("img", option.filePath);
        param.put("r_path", option.r_path);
        param.putAll(getLogBaseMap(option));
        UBTLogUtil.logDevTrace("o_bbz_img_upload_url", param);

        // The list is held on the upload conf, which resumed posts reuse, so the count carries
        // across the whole resume chain.
        final ArrayList<String> retryFlags = imageUploadConf.retryFlags;
        // The returned tag is stored so that cancelAll can cancel this post, and each resumed post
        // adds its own tag.
        String tag = mUploadClient.asyncPostWithMediaContent(url, imageUploadConf.mediaType, imageUploadConf.content, imageUploadConf.offset, (int) imageUploadConf.byteCount, headers, new CtripHTTPCallbackV2() {
            @Override
            public void onFailure(CtripHttpFailure failure) {
                // A transport failure is reported straight away; the post itself is not retried.
                if (callBack != null && !mCancelled) {
                    callBack.internalUploadFailed(null, failure.getException(), options, extraConfig, idx);
                }
                LogUtil.d(TAG, "upload Failed : " + idx);
            }

            @Override
            public void onResponse(CtripHttpResponse httpResponse) throws IOException {
                if (mCancelled) {
                    return;
                }
                try {
                    ResponseBody body = httpResponse.getResponse().body();
                    if (body != null) {
                        // The body is read as text before the status is checked, so it is consumed
                        // even on 206, where it is not used.
                        String ret = body.string();
                        if (httpResponse.getResponse().code() == 206) {
                            // The offset query uses the same token, which ties the resume to the
                            // earlier partial upload.
                            getUploadOffset(option.fileType, imageUploadConf.token, new InternalCallBack() {
                                @Override
                                public void succeed(String result, int code) {
                                    // Every offset reply counts, so with a limit of 3 the first
                                    // and second 206 replies resume and the third reports "Retry
                                    // times over!".
                                    retryFlags.add(result);
                                    if (retryFlags.size() < DEFAULT_RETRY_TIMES) {
                                        // A non-numeric offset throws here, inside
                                        // getUploadOffset's try, which turns it into an item
                                        // failure. Example: for 1000 bytes of content and offset
                                        // "400", byteCount becomes 600 and sending starts at byte
                                        // 400.
                                        int offset = Integer.parseInt(result);
                                        imageUploadConf.byteCount = imageUploadConf.content.length - offset;
                                        imageUploadConf.offset = offset;
                                        uploadImage(options, extraConfig, imageUploadConf, callBack, idx);
                                        LogUtil.d(TAG, "Retry : " + idx);
                                    } else {
                                        if (callBack != null) {
                                            callBack.internalUploadFailed(null, new Exception("Retry times over!"), options, extraConfig, idx);
                                        }
                                        LogUtil.d(TAG, "Retry times over : " + idx);
                                    }
                                }

                                @Override
                                public void failed(Response response, Exception exception) {
                                    if (callBack != null) {
                                        callBack.internalUploadFailed(response, exception, options, extraConfig, idx);
                                    }
                                    LogUtil.d(TAG, "getOffset failed : " + idx);
                                    if (exception != null) {
                                        exception.printStackTrace();
                                    }
                                }
                            });
                            LogUtil.d(TAG, "upload Success with 206 : " + idx);
                        } else if (httpResponse.getResponse().code() == 200) {
                            if (callBack != null) {
                                UploadResultInfo info = new UploadResultInfo();
                                // A reply that is not JSON is only printed, and the item is still
                                // reported as succeeded with null remote fields.
                                try {
                                    JSONObject object = new JSONObject(ret);

                                    String remoteFilePath = object.optString("url");
                                    String remoteFileName = object.optString("file_name");
                                    info.remoteFilePath = remoteFilePath;
                                    info.remoteFileName = remoteFileName;

                                    // Video metadata is read only when the reply has a "video"
                                    // object; absent numeric keys read as NaN or 0 through
                                    // optDouble and optInt.
                                    JSONObject videoInfo = object.optJSONObject("video");
                                    info.resultJSONObject = object;
                                    if (videoInfo != null) {
                                        info.fps = videoInfo.optDouble("fps");
                                        info.duration = videoInfo.optDouble("duration");
                                        info.height = videoInfo.optInt("height");
                                        info.width = videoInfo.optInt("width");
                                        info.bitrate = videoInfo.optInt("bitrate");
                                        info.codec = videoInfo.optString("codec");
                                    }

                                    LogUtil.d(TAG, "remoteFilePath: " + info.remoteFilePath);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                callBack.internalUploadSucceed(options, extraConfig, info, idx);
                            }
                            LogUtil.d(TAG, "upload Success with 200 : " + idx);
                        }
                    }

                } catch (Exception e) {
                    // Errors from reading the body or from the branches above are reported as a
                    // failure with the HTTP response attached.
                    if (callBack != null) {
                        callBack.internalUploadFailed(httpResponse.getResponse(), e, options, extraConfig, idx);
                    }
                    LogUtil.d(TAG, "upload Success ===> Exception : " + idx);
                    e.printStackTrace();
                }
            }
        }, new ProgressRequestListener() {
            @Override
            public void onRequestProgress(long bytesWritten, long contentLength, boolean done) {
                // Passes on the raw byte counts; the listener decides whether any callback wants
                // them.
                callBack.internalUploadProgress(options, bytesWritten, contentLength, idx);
            }
        }, timeout);
        mUploadTags.add(tag);
    }

    /**
     * Picks the service base from the file type and the network environment. FAT and UAT use fixed
     * hosts, while production uses the A/B-selected base plus a per-type path; a null type yields
     * "".
     */
    private static String getUrl(FileType type) {
        Env.eNetworkEnvType envType = Env.getNetworkEnvType();
        String api = "https://media.example";
        if ("B".equals(mUploadHostABTest)) {
            api = "https://media-b.example";
        }

        if (type == FileType.IMAGE) {
            switch (envType) {
                case FAT:
                    return "http://image.fat.example/image/v1/api/";
                case UAT:
                    return "http://image.uat.example/image/v1/api/";
                default:
                    return api + "/image/v1/api/";
            }
        } else if (type == FileType.AUDIO) {
            switch (envType) {
                case FAT:
                    return "http://voice.fat.example/voice/v1/api/";
                case UAT:
                    return "http://voice.uat.example/voice/v1/api/";
                default:
                    return api + "/voice/v1/api/";
            }
        } else if (type == FileType.VIDEO) {
            switch (envType) {
                case FAT:
                    return "http://video.fat.example/video/v1/api/";
                case UAT:
                    return "http://video.uat.example/video/v1/api/";
                default:
                    return api + "/video/v1/api/";
            }
        }
        return "";
    }

    /**
     * 获取 token 信息
     */
    private void getToken(FileType type, final InternalCallBack callBack) {
        // The ts value makes each request URL distinct, and the whole response string becomes the
        // token.
        String url = getUrl(type) + "gettoken?clientid=" + clientId + "&ts=" + System.currentTimeMillis();
        mTokenClient.asyncGetWithTimeout(url, null, new CtripHTTPCallbackV2() {
            @Override
            public void onFailure(CtripHttpFailure failure) {
                if (callBack != null && !mCancelled) {
                    callBack.failed(null, failure.getException());
                }
                LogUtil.d(TAG, "getToken failed !");
            }

            @Override
            public void onResponse(CtripHttpResponse response) throws IOException {
                if (mCancelled) {
                    return;
                }
                try {
                    String result = response.getResponseString();
                    // The HTTP code is passed along, but the only caller treats any response as a
                    // token.
                    if (callBack != null) {
                        callBack.succeed(result, response.getResponse().code());
                    }
                    LogUtil.d(TAG, "getToken Success !");
                } catch (Exception e) {
                    if (callBack != null) {
                        callBack.failed(response.getResponse(), e);
                    }
                    e.printStackTrace();
                    LogUtil.d(TAG, "getToken Success ===> Exception !");
                }
            }
        }, DEFAULT_TIMEOUT);
    }

    /**
     * A null conf or an empty suffix yields ""; otherwise the result is "&" + urlSuffix.
     */
    private String getUrlSuffix(InternalUploadConf uploadImageConf) {
        if (uploadImageConf == null || TextUtils.isEmpty(uploadImageConf.urlSuffix)) {
            return "";
        }
        return "&" + uploadImageConf.urlSuffix;
    }

    /**
     * 获取TOKEN之后上传图片
     */
    private void uploadImageFile(final boolean isRetry, final ArrayList<InternalUploadOption> options, final ExtraConfig extraConfig,
                                 final InternalUploadCallBack callBack, final int idx) {

        // Per-item entry point: logs the start metric on first attempts only, then fetches a token
        // and continues in internalUploadImageFile. A failed token fetch retries once through a
        // recursive call with isRetry set.
        Map<String, String> map = new HashMap<>();
        InternalUploadOption option = options.get(idx);
        if (option != null && !isRetry) {
            if (extraConfig.ubtMap != null) {
                for (Map.Entry<String, String> entry : extraConfig.ubtMap.entrySet()) {
                    map.put(entry.getKey(), entry.getValue());
                }
            }
            map.put("BU", option.channel);
            // On a first attempt actualSize is still 0 here, because it is set only after the file
            // has been read.
            map.put("size", String.valueOf(option.actualSize));
            map.put("img", option.filePath);
            map.put("hostAB", mUploadHostABTest);
            map.put("mediaType", String.valueOf(option.fileType));
            map.putAll(getLogBaseMap(option));
            UBTLogUtil.logMetric("o_single_img_upload", 0.0, map);
        }

        InternalUploadOption internalImageUploadOption = options.get(idx);
        getToken(internalImageUploadOption.fileType, new InternalCallBack() {
            public void succeed(final String token, int code) {
                // A cancel during the token request stops the item here, without any report.
                if (!mCancelled) {
                    internalUploadImageFile(options, extraConfig, new String(token), callBack, idx);
                    LogUtil.d(TAG, "getToken success");
                }
            }

            public void failed(Response rep, Exception e) {
                InternalUploadOption imageUploadOption = option;
                // The counter is checked and raised on the option, so an item's second token
                // failure falls through to the failure report.
                if (imageUploadOption.tokenRetryTimes < DEFAULT_TOKEN_RETRY_TIMES) {
                    imageUploadOption.tokenRetryTimes++;
                    uploadImageFile(true, options, extraConfig, callBack, idx);
                    LogUtil.d(TAG, "getToken retry:" + option.tokenRetryTimes);
                    return;
                }
                if (e != null) {
                    e.printStackTrace();
                }
                LogUtil.d(TAG, "getToken failed");
                if (callBack != null && !mCancelled) {
                    callBack.internalUploadFailed(rep, e, options, extraConfig, idx);
                }
            }
        });
    }

    /**
     * Cancels every recorded post, then sets mCancelled so that pending token, offset and upload
     * callbacks return without reporting. A cancelled batch never gets complete.
     */
    public void cancelAll() {
        LogUtil.d(TAG, "Cancel All");
        UBTLogUtil.logMetric("o_upload_cancel", 0.0, null);

        for (String item : mUploadTags) {
            mUploadClient.cancelRequest(item);
        }
        mUploadTags.clear();
        mCancelled = true;
        // Also empties the result list, so the next batch starts counting from zero.
        setUploadingStatus(false);
    }

    public void cleanUp() {
        //清除缓存图片
        File tempFolder = new File(TEMP_FOLDER);
        // Removes every compressed copy at once, by deleting the whole temp folder if it exists.
        if (tempFolder.exists()) {
            FileUtil.deleteFolderAndFile(tempFolder);
        }
    }

    /**
     * Both the start and the end of a batch empty the result list; the else branch only recreates
     * the list when it is null.
     */
    private void setUploadingStatus(boolean isUploading) {
        this.isUploading = isUploading;
        if (mInternalResultList != null) {
            mInternalResultList.clear();
        } else {
            mInternalResultList = new ArrayList<>();
        }
    }

    private void resetCancelledFlag() {
        mCancelled = false;
    }

    /**
     * 对文件内容进行摘要处理，生成Crc。该字段用于非图片文件的上传
     */
    private String getMd5(byte[] content) {
        //超过 10M 时只取首尾各 5M
        if (content.length > 10 * 1024 * 1024) {
            // For content over 10485760 bytes only a 10 MB buffer is hashed, made of the first 5
            // MB and the last 5 MB; for example a 12 MB file hashes bytes 0 to 5 MB and 7 MB to 12
            // MB.
            byte[] real = new byte[10 * 1024 * 1024];
            System.arraycopy(content, 0, real, 0, 5 * 1024 * 1024);
            System.arraycopy(content, content.length - 5 * 1024 * 1024, real, 5 * 1024 * 1024, 5 * 1024 * 1024);
            content = real;
        }
        try {
            // Every Java platform is required to provide MD5, so the empty-string fallback below
            // is not expected to be reached.
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            String crc = byte2str(messageDigest.digest(content));
            return crc;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取续传的偏移量
     */
    private void getUploadOffset(FileType type, String token, final InternalCallBack callBack) {
        // Called after a 206 reply; the caller parses the reply text as the byte offset the server
        // already holds.
        String url = getUrl(type) + "getoffset?token=" + token + "&ts=" + System.currentTimeMillis();
        mUploadClient.asyncGetWithTimeout(url, null, new CtripHTTPCallbackV2() {
            @Override
            public void onFailure(CtripHttpFailure failure) {
                if (callBack != null && !mCancelled) {
                    callBack.failed(null, failure.getException());
                }
                LogUtil.d(TAG, "getOffset failed !");
            }

            @Override
            public void onResponse(CtripHttpResponse httpResponse) throws IOException {
                if (mCancelled) {
                    return;
                }
                try {
                    String ret = httpResponse.getResponseString();
                    if (callBack != null) {
                        // succeed runs inside this try, so an exception thrown in the caller's
                        // handler, such as a failed offset parse, ends in failed.
                        callBack.succeed(ret, httpResponse.getResponse().code());
                    }
                    LogUtil.d(TAG, "getOffset Success !");
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.failed(httpResponse.getResponse(), e);
                    }
                    LogUtil.d(TAG, "getOffset Success ===> Exception !");
                }
            }
        }, DEFAULT_TIMEOUT);
    }
}
