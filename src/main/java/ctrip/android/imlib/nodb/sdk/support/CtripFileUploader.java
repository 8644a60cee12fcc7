/*
 * Uploads images, audio, video and generic files to HTTP upload services chosen by environment,
 * handling tokens, resumable offsets and result fan-out. Each public entry point stores the
 * caller's callback in mCallBack and fills an UploadOption. Images, audio and common files always
 * fetch a fresh token, while video reuses a token cached per localId and asks the server for a
 * resume offset. Once a token is in hand, uploadFileImpl checks the file's MD5 against the cached
 * one, posts the content and loops through continueUpload while the server answers 206; a 200 for
 * video triggers a cover-extraction request. Every outcome ends in mInternalUploadCallBack, which
 * reports to mCallBack, then to listeners registered per local path, and logs metrics; the static
 * clients, A/B flag and client id are shared across the process.
 */
package ctrip.android.imlib.nodb.sdk.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import ctrip.android.http.CtripHTTPCallbackV2;
import ctrip.android.http.CtripHttpFailure;
import ctrip.android.http.CtripHttpResponse;
import ctrip.android.imlib.nodb.sdk.IMSDK;
import ctrip.android.imlib.nodb.sdk.communication.http.ClientIDManager;
import ctrip.android.imlib.nodb.sdk.communication.http.IMUploadClient;
import ctrip.android.imlib.nodb.sdk.db.util.IMLogger;
import ctrip.android.imlib.nodb.sdk.login.IMLoginInfo;
import ctrip.android.imlib.nodb.sdk.manager.IMLoginManager;
import ctrip.android.imlib.nodb.sdk.ubt.CtripActionLogUtil;
import ctrip.android.imlib.nodb.sdk.utils.BaseContextUtil;
import ctrip.android.imlib.nodb.sdk.utils.LogUtils;
import ctrip.android.imlib.nodb.sdk.utils.NetworkUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 文件上传类
 */
public class CtripFileUploader {
    private final String TAG = "CtripFileUploader";
    private static IMLogger logger = IMLogger.getLogger(CtripFileUploader.class);
    /**
     * Selects which service base URL getUrl(FileType) returns; IMAGE uploads may also be
     * compressed first, and VIDEO adds a cover-extraction request after a successful upload.
     */
    public enum FileType {
        IMAGE, AUDIO, VIDEO, COMMON
    }
    /**
     * Longest edge in pixels; getBestHeightWidth returns a downscale factor only for images larger
     * than this.
     */
    private static int BEST_LENGTH = 1280;

    /**
     * Byte size (200 KB) at or below which compressImageByScaleSize returns the original path
     * without re-encoding.
     */
    private static int BEST_SIZE = 200 * 1024;

    /**
     * Resolved once at class load from the external storage path; compressed thumbnails are
     * written under TEMP_FOLDER.
     */
    private static final String FOLDER = Environment.getExternalStorageDirectory().getPath() + "/Ctrip/";
    private static final String TEMP_FOLDER = FOLDER + "im";

    /**
     * Timeout in ms for upload posts and cover requests; uploadCommonFileList multiplies this
     * field by three, and the new value stays on the instance for later requests.
     */
    private int DEFAULT_TIMEOUT = 120 * 1000;
    /**
     * Timeout in ms for gettoken requests only.
     */
    private int DEFAULT_TOKEN_TIMEOUT = 60 * 1000;
    private final int DEFAULT_RETRY_TIMES = 3;
    /**
     * Read once at class initialisation and sent with every gettoken request.
     */
    private static String clientId = ClientIDManager.getClientId();

    /**
     * Carries upload POSTs and getoffset GETs; only the POSTs started in uploadFileImpl record a
     * tag, so only they can be cancelled by cancelAll.
     */
    private static IMUploadClient uploadClient = IMUploadClient.getNew();
    /**
     * Token and cover-extraction requests use their own clients, which cancelAll does not touch.
     */
    private static IMUploadClient tokenClient = IMUploadClient.getNew();
    private static IMUploadClient procClient = IMUploadClient.getNew();
    /**
     * Static A/B flag shared by all instances; once it holds a non-empty value
     * getUploadHostABResult never reads it again, so the first successful read decides the host
     * for the whole process.
     */
    private static String mUploadHostABTest = "";
    /**
     * Lowercase hex digits indexed by a 4-bit value in byte2str.
     */
    static char[] hex = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    /**
     * Tags returned by uploadClient for each upload POST; cancelAll cancels and clears them.
     */
    private ArrayList<String> mUploadTags = new ArrayList<>();
    private String url = "";

    /**
     * Turns each byte into two lowercase hex characters, high nibble first; the & 0x0f removes the
     * sign bits that byte-to-int promotion adds to >>>, so byte -1 (0xFF) becomes "ff" and a
     * 16-byte MD5 digest becomes 32 characters.
     */
    public static String byte2str(byte[] buffer) {
        int length = buffer.length;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            byte b = buffer[i];
            sb.append(hex[(b >>> 4) & 0x0f]);
            sb.append(hex[b & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Loads the A/B host choice before any URL is built; with a null application context the flag
     * stays empty and the URL getters fall back to the default production host.
     */
    public CtripFileUploader() {
        getUploadHostABResult(BaseContextUtil.getApplicationContext());
    }

    /**
     * Called after a 206 partial upload: asks the server for the offset it holds and posts again,
     * so a multi-part upload cycles through uploadFileImpl until a status other than 206 arrives.
     * Unlike getOffsetForUpload, a non-numeric offset body ends the upload with a failure instead
     * of requesting a new token.
     */
    private void continueUpload(UploadOption option, InternalUploadCallBack callBack) {
        getUploadOffset(option.fileType, option.token, new InternalCallBack() {
            @Override
            public void succeed(String content, int code) {
                try {
                    // The parsed offset is kept on the same option object that is handed to the
                    // next post.
                    option.offset = Integer.parseInt(content);
                    uploadFileImpl(option, callBack);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.internalUploadFailed(null, new Exception("NumberFormatException when parse content"), option);
                    }
                }
            }

            @Override
            public void failed(Response response, Exception e) {
                if (callBack != null) {
                    callBack.internalUploadFailed(response, e, option);
                }
                LogUtils.d(TAG, "getOffset failed : ");
            }
        });
    }

    /**
     * Returns the divisor that brings an image near BEST_LENGTH. Both sides at most 1280 give 1.0.
     * If a side exceeds 1280 and the aspect ratio is at most 2:1, the longer side is divided:
     * 4000x3000 gives 3.125. If both sides exceed 1280 and the ratio is above 2:1, the shorter
     * side is divided: 4000x1500 gives 1.171875. A thin image such as 4000x1000 matches neither
     * branch and gets 1.0.
     */
    public static double getBestHeightWidth(int outHeight, int outWidth) {
        double n = 1.0D;
        if (outHeight <= BEST_LENGTH && outWidth <= BEST_LENGTH) {
            return n;
        }
        if ((outHeight > BEST_LENGTH || outWidth > BEST_LENGTH) && ((float) outHeight / outWidth <= 2 && (float) outWidth / outHeight <= 2)) {
            n = 1.0D * (outHeight > outWidth ? outHeight : outWidth) / (double) BEST_LENGTH;
            return n;
        }
        if (outHeight > BEST_LENGTH && outWidth > BEST_LENGTH && ((float) outHeight / outWidth > 2 || (float) outWidth / outHeight > 2)) {
            n = 1.0D * (outHeight > outWidth ? outWidth : outHeight) / (double) BEST_LENGTH;
            return n;
        }
        return n;
    }

    /**
     * Returns the text after the last '/', or the whole path when there is no slash (lastIndexOf
     * gives -1, so substring starts at 0); null or empty input gives null.
     */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        int lastSlash = path.lastIndexOf("/");
        String fileName = path.substring(lastSlash + 1);
        return fileName;
    }

    /**
     * Base URL for COMMON files: fixed test hosts for FAT and UAT, otherwise the production host;
     * getUrl callers append the endpoint name such as "gettoken", "getoffset" or "upload".
     */
    public static String getFileUploadUrl() {
        switch (IMSDK.getSDKOptions().envType) {
            case FAT:
                return "http://uploadfile.fws.qa.example" + "/file/v1/api/";
            case UAT:
                return "http://uploadfile.uat.qa.example" + "/file/v1/api/";
            default:
                String url = "https://file.alt-upload.example";//正式环境
                url += "/file/v1/api/";
                logger.d("getFileUploadUrl is : " + url);
                return url;
        }
    }

    /**
     * Hashes the file with MD5 and returns lowercase hex; uploadFileImpl compares this against the
     * value cached for the upload's localId to detect a file that changed between resumed
     * attempts.
     */
    public static String getMD5Three(String filename) {
        String string = "";
        try {
            File file = new File(filename);
            FileInputStream in = new FileInputStream(file);
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len = 0;
            long fileSize = file.length();
            long maxLen = 10 * 1024 * 1024;
            if (fileSize > maxLen) {//如果文件大于10M，只取开始5M和结束5M做md5
                int max = 5 * 1024 * 1024;
                int l = 0;
                while (l < max) {
                    len = in.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    messageDigest.update(buffer, 0, len);
                    l += len;
                }
                // For a 30 MB file the first loop hashes about 5 MB, this skip moves past the
                // middle 20 MB, and the last loop hashes the final 5 MB, so bytes in the middle
                // never affect the result.
                in.skip(fileSize - maxLen);
                while ((len = in.read(buffer)) != -1) {
                    messageDigest.update(buffer, 0, len);
                }
            } else {
                while ((len = in.read(buffer)) != -1) {
                    messageDigest.update(buffer, 0, len);
                }
            }

            in.close();
            byte[] bytes = messageDigest.digest();
            string = byte2str(bytes);
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * Applies the same sampling as getMD5Three to an in-memory array: above 10 MB the first and
     * last 5 MB are copied into one 10 MB buffer before hashing; a missing algorithm gives an
     * empty result.
     */
    private String getMd5(byte[] bytes) {
        if (bytes.length > 10 * 1024 * 1024) {
            // 大于10M时只取开始5M和结束5M
            byte[] sampled = new byte[10 * 1024 * 1024];
            System.arraycopy(bytes, 0, sampled, 0, 5 * 1024 * 1024);
            System.arraycopy(bytes, bytes.length - 5 * 1024 * 1024, sampled, 5 * 1024 * 1024, 5 * 1024 * 1024);
            bytes = sampled;
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] bs = messageDigest.digest(bytes);
            return byte2str(bs);
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * Decodes only the image header (inJustDecodeBounds) to read the decoder's MIME type, for
     * example "image/jpeg". For non-images outMimeType is null, so an empty string is parsed and
     * OkHttp returns null, which makes internalUploadFile skip compression.
     */
    private MediaType getMediaType(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        String contentType = options.outMimeType;
        contentType = contentType == null ? "" : contentType;
        return MediaType.parse(contentType);
    }

    /**
     * 图片上传路径
     *
     * @return 上传地址
     */
    public static String getNewImageUploadUrl() {
        // In production the A/B flag picks the host: "B" selects the alternate host and any other
        // value the default; FAT and UAT return fixed test hosts and ignore the flag.
        String url;
        if ("B".equals(mUploadHostABTest))
            url = "https://media.alt-upload.example";
        else
            url = "https://media.upload.example";
        switch (IMSDK.getSDKOptions().envType) {
            case FAT:
                return "http://uploadimg.fws.qa.example" + "/image/v1/api/";
            case UAT:
                return "http://uploadimg.uat.qa.example" + "/image/v1/api/";
            default:
                logger.d("getNewImageUploadUrl is : " + "/image/v1/api/");
                return url + "/image/v1/api/";
        }
    }

    /**
     * Used when uploadVideo found a cached token: asks how much the server already holds. An
     * offset of at least 1 resumes from there; 0, an unparsable body or a failed request all fall
     * back to a new token and a fresh start. For example a body of "524288" resumes, while "0"
     * restarts.
     */
    private void getOffsetForUpload(UploadOption option, InternalUploadCallBack callBack) {
        getUploadOffset(option.fileType, option.token, new InternalCallBack() {
            @Override
            public void succeed(String content, int code) {
                int offset = 0;
                try {
                    offset = Integer.parseInt(content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (offset < 1) {
                    getTokenForUpload(option, callBack);
                } else {
                    option.offset = offset;
                    uploadFileImpl(option, callBack);
                }
                LogUtils.d("audio getOffsetForUpload succeed:" + content);
            }

            @Override
            public void failed(Response response, Exception e) {
                LogUtils.e("audio getOffsetForUpload failed");
                getTokenForUpload(option, callBack);
            }
        });
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees; mirrored orientations, a missing tag
     * (default 0) or an unreadable file all give 0.
     */
    public static int getOrientationInDegree(String fileName) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(fileName);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
            }
        } catch (IOException e) {
        }
        return degree;
    }

    /**
     * Runs after a video upload returns 200: posts an extraction request naming the uploaded file,
     * and on 200 reports success with the remote URL, file name and the cover read from the reply.
     * A malformed body still counts as success with an empty cover; any other status or exception
     * is a failure.
     */
    private void getProcCover(final UploadOption option, InternalUploadCallBack callBack, String url, String fileName) {
        String getProcUrl = getUrl(option.fileType) + "proc?video=" + fileName;
        String body = "{\n" +
                "\"extract\": {\n" +
                "\"interval\": 500\n" +
                "}\n" +
                "}";

        procClient.asyncPostWithMediaJson(getProcUrl, body, new CtripHTTPCallbackV2() {

            @Override
            public void onFailure(CtripHttpFailure ctripHttpFailure) {
                if (callBack != null) {
                    callBack.internalUploadFailed(null, ctripHttpFailure.getException(), option);
                }
                LogUtils.d(TAG, "upload Failed");
            }

            @Override
            public void onResponse(CtripHttpResponse ctripHttpResponse) {
                try {
                    String result = ctripHttpResponse.getResponseString();
                    String cover = "";
                    if (ctripHttpResponse.getResponse().code() == 200) {
                        //成功
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String image = jsonObject.optString("image");
                            // The "image" field holds a JSON string that has to be parsed a second
                            // time; the cover URL is read from its "conver" key.
                            JSONObject imageObject = new JSONObject(image);
                            cover = imageObject.optString("conver");
                        } catch (Exception e) {
                            LogUtils.e("200 getOffset failed : ");
                        }
                        if (callBack != null) {
                            callBack.internalUploadSucceed(option, url, cover, fileName);
                        }
                        LogUtils.d(TAG, "upload Success with 200");
                    } else if (callBack != null) {
                        callBack.internalUploadFailed(ctripHttpResponse.getResponse(), null, option);
                    }
                } catch (Exception e) {
                    if (callBack != null) {
                        callBack.internalUploadFailed(ctripHttpResponse.getResponse(), e, option);
                    }
                }
            }
        }, DEFAULT_TIMEOUT);
    }

    /**
     * Any HTTP response counts as success here: the raw body becomes the token and the status code
     * is passed along, which the shown callers ignore. The ts value makes each request URL unique.
     * Only network failures or an exception reading the body reach failed.
     */
    private void getToken(FileType fileType, final InternalCallBack callBack) {
        LogUtils.d(TAG, "getToken begin !");
        long timeMillis = System.currentTimeMillis();
        String getTokenUrl = getUrl(fileType) + "gettoken?clientid=" + clientId + "&ts=" + timeMillis;
        tokenClient.asyncGet(getTokenUrl, null, new CtripHTTPCallbackV2() {

            @Override
            public void onFailure(CtripHttpFailure ctripHttpFailure) {
                if (callBack != null) {
                    callBack.failed(null, ctripHttpFailure.getException());
                }
                LogUtils.d(TAG, "getToken failed !");
            }

            @Override
            public void onResponse(CtripHttpResponse ctripHttpResponse) {
                try {
                    String result = ctripHttpResponse.getResponseString();
                    if (callBack != null) {
                        callBack.succeed(result, ctripHttpResponse.getResponse().code());
                    }
                    LogUtils.d(TAG, "getToken Success !");
                } catch (Exception e) {
                    if (callBack != null) {
                        callBack.failed(ctripHttpResponse.getResponse(), e);
                    }
                    LogUtils.d(TAG, "getToken Success ===> Exception !");
                }
            }
        }, DEFAULT_TOKEN_TIMEOUT);
    }

    /**
     * Token path for image, audio and common uploads: the new token is stored on the option and
     * internalUploadFile reads the file before posting. The token is not cached, so these uploads
     * start from zero on every call.
     */
    private void getTokenAndUploadFile(@NonNull final UploadOption option, final InternalUploadCallBack callBack) {
        getToken(option.fileType, new InternalCallBack() {

            @Override
            public void succeed(String content, int code) {
                option.token = content;
                internalUploadFile(option, callBack);
                LogUtils.d("getToken succeed:" + content);
            }

            @Override
            public void failed(Response response, Exception e) {
                LogUtils.e("getToken failed");
                if (callBack != null) {
                    callBack.internalUploadFailed(response, e, option);
                }
            }

        });
    }

    /**
     * Token path for video: the token is cached under localId when one is set, so a later
     * uploadVideo can resume through getOffsetForUpload, then posting starts directly in
     * uploadFileImpl. Failures are reported with a message prefixed "get token failed".
     */
    private void getTokenForUpload(final UploadOption option, final InternalUploadCallBack callBack) {
        getToken(option.fileType, new InternalCallBack() {

            @Override
            public void succeed(String content, int code) {
                String localId = option.localId;
                if (!TextUtils.isEmpty(localId)) {
                    IMFileUploadingCache.getInstance().saveToken(localId, content);
                }
                option.token = content;
                LogUtils.d("getToken succeed:" + content);
                uploadFileImpl(option, callBack);
            }

            @Override
            public void failed(Response response, Exception e) {
                LogUtils.e("getToken failed");
                if (callBack != null) {
                    callBack.internalUploadFailed(response, new Exception("get token failed: " + e.getMessage()), option);
                }
            }

        });
    }

    /**
     * Reads the stored A/B value once, defaulting to "A" when the key is absent; if an empty
     * string was stored, the flag stays empty and the next instance reads it again.
     */
    private void getUploadHostABResult(Context context) {
        if (TextUtils.isEmpty(mUploadHostABTest)) {
            //还没有ABTest结果
            if (context != null) {
                SharedPreferences sp = context.getApplicationContext().getSharedPreferences("HomeABResult", Context.MODE_PRIVATE);
                mUploadHostABTest = sp.getString("uploadHostABTest", "A");//默认走A值
            }
        }
    }

    /**
     * GET getoffset for the token; as in getToken, any HTTP response goes to succeed with its raw
     * body, so callers must parse and validate it. No tag is recorded, so cancelAll does not stop
     * this request.
     */
    private void getUploadOffset(FileType fileType, String token, final InternalCallBack callBack) {
        String getOffsetUrl = getUrl(fileType) + "getoffset?token=" + token + "&ts=" + System.currentTimeMillis();

        uploadClient.asyncGet(getOffsetUrl, null, new CtripHTTPCallbackV2() {

            @Override
            public void onFailure(CtripHttpFailure ctripHttpFailure) {
                if (callBack != null) {
                    callBack.failed(null, ctripHttpFailure.getException());
                }
                LogUtils.d(TAG, "getOffset failed !");
            }

            @Override
            public void onResponse(CtripHttpResponse ctripHttpResponse) {
                try {
                    String result = ctripHttpResponse.getResponseString();
                    if (callBack != null) {
                        callBack.succeed(result, ctripHttpResponse.getResponse().code());
                    }
                    LogUtils.d(TAG, "getOffset Success !");
                } catch (Exception e) {
                    if (callBack != null) {
                        callBack.failed(ctripHttpResponse.getResponse(), e);
                    }
                    LogUtils.d(TAG, "getOffset Success ===> Exception !");
                }
            }
        });

    }

    /**
     * Picks the base URL by file type through the four getters; a null type leaves the result
     * empty.
     */
    private static String getUrl(FileType fileType) {
        String url = "";
        if (fileType == FileType.IMAGE) {
            url = getNewImageUploadUrl();
        } else if (fileType == FileType.AUDIO) {
            url = getVoiceUploadUrl();
        } else if (fileType == FileType.COMMON) {
            url = getFileUploadUrl();
        } else if (fileType == FileType.VIDEO) {
            url = getVideoUploadUrl();
        }
        logger.d("getUrl is : " + url);
        return url;
    }

    /**
     * 视频上传路径
     *
     * @return 上传地址
     */
    public static String getVideoUploadUrl() {
        // Same A/B and environment rules as the image URL, with the video API path.
        String url;
        if ("B".equals(mUploadHostABTest))
            url = "https://media.alt-upload.example";
        else
            url = "https://media.upload.example";
        switch (IMSDK.getSDKOptions().envType) {
            case FAT:
                return "http://video.upload.fws.qa.example" + "/video/v1/api/";
            case UAT:
                return "http://video.upload.uat.qa.example" + "/video/v1/api/";
            default:
                url += "/video/v1/api/";
                logger.d("getVideoUploadUrl is : " + url);
                return url;
        }
    }


    /**
     * Base URL for AUDIO uploads, following the same A/B and environment rules as the image and
     * video URLs.
     */
    public static String getVoiceUploadUrl() {
        String url;
        if ("B".equals(mUploadHostABTest))
            url = "https://media.alt-upload.example";
        else
            url = "https://media.upload.example";
        switch (IMSDK.getSDKOptions().envType) {
            case FAT:
                return "http://voice.upload.fws.qa.example" + "/voice/v1/api/";
            case UAT:
                return "http://voice.upload.uat.qa.example" + "/voice/v1/api/";
            default:
                logger.d("getVoiceUploadUrl is : " + "/voice/v1/api/");
                return url + "/voice/v1/api/";
        }
    }

    /**
     * Runs after getTokenAndUploadFile: JPEG or PNG images are first shrunk into TEMP_FOLDER as
     * "thumbnail_<name>" and that copy is read, while other files are read as they are. The whole
     * file is loaded into option.content before uploadFileImpl posts it.
     */
    private void internalUploadFile(UploadOption option, InternalUploadCallBack callBack) {
        String filePath = option.filePath;
        if (option.fileType == FileType.IMAGE) {
            if (option.mediaType != null && ("image".equals(option.mediaType.type())) && ("jpeg".equals(option.mediaType.subtype()) || "png".equals(option.mediaType.subtype()))) {
                String fileName = getFileName(filePath);
                String thumbnailFileLink = TEMP_FOLDER + "/thumbnail_" + fileName;
                // compressImageByScaleSize returns null when the copy cannot be written; opening a
                // stream on null then throws and is handled by the catch below.
                filePath = compressImageByScaleSize(option.filePath, thumbnailFileLink, option.needExif);
            }
        }
        // try-with-resources closes the stream on both the success and the failure path.
        try (FileInputStream fis = new FileInputStream(filePath)) {
            // The array is sized from available() and filled with one read call.
            byte[] b = new byte[fis.available()];
            fis.read(b);
            option.content = b;
        } catch (Exception e) {
            if (mCallBack != null) {
                callBack.internalUploadFailed(null, e, option);
            }
            LogUtils.d(TAG, "internalUploadImageFile Exception");
            return;
        }
        // uploadFileImpl hashes option.filePath, which still names the original file, not the
        // compressed copy read above.
        uploadFileImpl(option, callBack);
    }

    /**
     * Builds one metrics event for a batch, taking channel and type from the first entry, so the
     * list must not be empty.
     */
    private void logMediaFilesUpload(ArrayList<InternalUploadOption> internalUploadOptions) {
        HashMap<String, String> logMap = new HashMap<>();
        logMap.put("BU", internalUploadOptions.get(0).channel);
        logMap.put("img_count", String.valueOf(internalUploadOptions.size()));
        logMap.put("hostAB", mUploadHostABTest);
        logMap.put("mediaType", String.valueOf(internalUploadOptions.get(0).fileType));
        CtripActionLogUtil.logMetrics("o_img_upload", 0.0, logMap);
    }

    /**
     * Metrics event for one file, carrying its measured size and local path.
     */
    private void logSingleMediaFileUpload(InternalUploadOption option) {
        HashMap<String, String> logMap = new HashMap<>();
        logMap.put("BU", option.channel);
        logMap.put("size", String.valueOf(option.actualSize));
        logMap.put("img", option.filePath);
        logMap.put("hostAB", mUploadHostABTest);
        logMap.put("mediaType", String.valueOf(option.fileType));
        CtripActionLogUtil.logMetrics("o_single_img_upload", 0.0, logMap);
    }

    /**
     * Single sink for every internal outcome. It does nothing while mCallBack is null, as after
     * cancelAll, and then listeners registered through addUploadListener are not notified either.
     * Each result goes to mCallBack.process, then to the per-path listeners, then to metrics, and
     * finally to mCallBack.complete.
     */
    private final InternalUploadCallBack mInternalUploadCallBack = new InternalUploadCallBack() {
        @Override
        public void internalUploadFailed(Response response, Exception e, UploadOption option) {
            if (mCallBack != null) {
                UploadResultInfo result = new UploadResultInfo();
                result.localFilePath = option.filePath;
                result.remoteFilePath = "";
                result.remoteFileName = "";
                result.uploadSuccess = false;
                // Seconds since option.startTime; for example 2500 ms elapsed gives 2.5.
                result.uploadTime = (System.currentTimeMillis() - option.startTime) / 1000.0;
                mCallBack.process(result);

                // The outer-class qualifier is required: inside this anonymous class the simple
                // name notifyAll first finds Object.notifyAll(), which takes no arguments, so the
                // two-argument call would not compile unqualified.
                CtripFileUploader.this.notifyAll(result.localFilePath, result);
                HashMap<String, String> metricsValueMap = new HashMap<>();
                if (option != null) {
                    metricsValueMap.put("BU", option.channel);
                    metricsValueMap.put("img", option.filePath);
                    // The reason joins the status code, the message and the cause, for example
                    // "FailReason : 500" for an HTTP error without an exception.
                    StringBuilder reason = new StringBuilder();
                    reason.append("FailReason : ");
                    if(response!=null){
                        reason.append(response.code());
                    }
                    if(e!=null) {
                        reason.append(e.getMessage());
                        reason.append(" & ");
                        reason.append(e.getCause());
                    }
                    metricsValueMap.put("fail_reason", reason.toString());
                    metricsValueMap.put("hostAB", mUploadHostABTest);
                    metricsValueMap.put("mediaType", String.valueOf(option.fileType));
                    CtripActionLogUtil.logMetrics("o_single_img_upload_fail", 0.0, metricsValueMap);
                }
                mCallBack.complete(result);
            }
        }

        @Override
        public void internalUploadSucceed(UploadOption option, String url, String cover, String fileName) {
            if (mCallBack != null) {
                UploadResultInfo result = new UploadResultInfo();
                result.localFilePath = option.filePath;
                result.remoteFilePath = url;
                result.remoteFileName = fileName;
                result.uploadSuccess = true;
                result.coverUrl = cover;
                result.uploadTime = (System.currentTimeMillis() - option.startTime) / 1000.0;
                mCallBack.process(result);

                CtripFileUploader.this.notifyAll(result.localFilePath, result);
                HashMap<String, String> metricsValueMap = new HashMap<>();
                double imgUploadDuration = result.uploadTime;
                // Success metrics are logged only when the measured duration is positive.
                if (imgUploadDuration > 0 && option != null) {
                    metricsValueMap.put("duration", String.valueOf(imgUploadDuration));
                    metricsValueMap.put("BU", option.channel);
                    metricsValueMap.put("img", option.filePath);
                    metricsValueMap.put("hostAB", mUploadHostABTest);
                    metricsValueMap.put("mediaType", String.valueOf(option.fileType));
                    CtripActionLogUtil.logMetrics("o_single_img_upload_ok", 0.0, metricsValueMap);
                }
                mCallBack.complete(result);
                // Aggregate metric after completion; in the shown code only successes reach
                // addCompleteLog.
                addCompleteLog(result, option.channel, option.fileType, result.uploadTime);
            }
        }
    };

    /**
     * Builds "o_img_upload_ok" or "o_img_upload_fail" from the result flag whatever the media
     * type, tagging type, duration and A/B group.
     */
    private void addCompleteLog(UploadResultInfo resultInfo, String channel, FileType fileType, double imgUploadDuration) {
        if (resultInfo == null) {
            return;
        }
        HashMap<String, String> metricsValueMap = new HashMap<>();
        metricsValueMap.put("BU", channel);
        metricsValueMap.put("duration", String.valueOf(imgUploadDuration));
        metricsValueMap.put("mediaType", String.valueOf(fileType));
        String actionName = "o_img_upload";
        actionName += resultInfo.uploadSuccess ? "_ok" : "_fail";
        metricsValueMap.put("hostAB", mUploadHostABTest);
        CtripActionLogUtil.logMetrics(actionName, 0.0, metricsValueMap);
    }

    /**
     * Listeners per local file path, created lazily by addUploadListener; a non-empty list is
     * removed after its first notification.
     */
    private Map<String, List<UploadFileListCallBack>> mCallBackMap;

    /**
     * Calls process(result) on every non-null listener registered for this path, then drops the
     * entry, so a later upload of the same path needs new registrations. Listeners never receive
     * complete from here.
     */
    private void notifyAll(String filePath, UploadResultInfo result) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        if (mCallBackMap != null && mCallBackMap.containsKey(filePath)) {
            List<UploadFileListCallBack> uploadFileListCallBacks = mCallBackMap.get(filePath);
            if (uploadFileListCallBacks != null && uploadFileListCallBacks.size() > 0) {
                Iterator<UploadFileListCallBack> iterator = uploadFileListCallBacks.iterator();
                while (iterator.hasNext()) {
                    UploadFileListCallBack uploadFileListCallBack = iterator.next();
                    if (uploadFileListCallBack != null && result != null) {
                        uploadFileListCallBack.process(result);
                    }
                }
                mCallBackMap.remove(filePath);
            }
        }
    }

    /**
     * Rotates the bitmap by the file's EXIF degrees. createBitmap can return the same object, so
     * the source is recycled only when a new bitmap was made; callers must use the returned
     * reference.
     */
    public static Bitmap redressRotate(Bitmap bmp, String path) {
        if (bmp == null) {
            return null;
        }
        int degree = getOrientationInDegree(path);
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.preRotate(degree);
            Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            if (bmp != resizeBmp) {
                if (!bmp.isRecycled()) {
                    bmp.recycle();
                }
                bmp = resizeBmp;
            }
        }
        return bmp;
    }

    /**
     * Overwrites the orientation tag of the file itself with ORIENTATION_UNDEFINED; errors are
     * only printed.
     */
    public static void resetExifOrientation(String path) {
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_UNDEFINED));
            exifInterface.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posting step shared by all paths. If a CRC is cached for localId and differs from the file's
     * current MD5, the upload fails as changed content; otherwise the new MD5 is cached. A 206
     * loops through continueUpload, a 200 finishes (video adds getProcCover), and any other status
     * fails.
     */
    private void uploadFileImpl(final UploadOption option, final InternalUploadCallBack callBack) {
        String cacheCrc = IMFileUploadingCache.getInstance().getCrc(option.localId);
        String crc2 = getMD5Three(option.filePath);
        if (!TextUtils.isEmpty(cacheCrc) && !TextUtils.equals(crc2, cacheCrc)) {
            if (callBack != null) {
                callBack.internalUploadFailed(null, new Exception("upload file content has been changed"), option);
            }
            return;
        }
        option.crc = crc2;
        IMFileUploadingCache.getInstance().saveCrc(option.localId, crc2);
        IMLoginInfo loginInfo = IMLoginManager.instance().currentLoginInfo();
        // The query carries channel, token, public flag as 1 or 0 and the optional proc rotation;
        // the login ticket is added only to postUrl so the logged baseUrl never contains it.
        String baseUrl = getUrl(option.fileType) + "upload?channel=" + option.channel
                + "&token=" + option.token
                + "&public=" + (option.isPublic ? "1" : "0")
                + (option.rotation != null ? ("&proc=" + option.rotation) : "");
        String postUrl = baseUrl
                + (loginInfo != null ? ("&ticket=" + loginInfo.getToken()) : "");
        // 日志中不输出登录票据
        LogUtils.d("uploadFileImpl url:" + baseUrl);
        // The returned tag is recorded below so cancelAll can cancel this request.
        String tag = uploadClient.asyncPostWithMediaContent(postUrl, option, new CtripHTTPCallbackV2() {

            @Override
            public void onResponse(CtripHttpResponse ctripHttpResponse) {
                try {
                    String result = ctripHttpResponse.getResponseString();
                    if (ctripHttpResponse.getResponse().code() == 206) {
                        //部分上传，获取偏移量后继续上传
                        LogUtils.d(TAG, "upload Success with 206");
                        continueUpload(option, callBack);
                    } else if (ctripHttpResponse.getResponse().code() == 200) {
                        // When callBack is null a 200 body is not parsed and nothing is reported.
                        if(callBack!=null) {
                            JSONObject jsonObject = new JSONObject(result);
                            String url = jsonObject.optString("url");
                            String fileName = jsonObject.optString("file_name");
                            if (option.fileType == FileType.VIDEO) {
                                getProcCover(option, callBack, url, fileName);
                            } else {
                                //成功
                                callBack.internalUploadSucceed(option, url, "", fileName);
                            }
                        }
                        LogUtils.d(TAG, "upload Success with 200");
                    } else {
                        //其它
                        callBack.internalUploadFailed(ctripHttpResponse.getResponse(), null, option);
                    }
                } catch (Exception e) {
                    if (callBack != null) {
                        callBack.internalUploadFailed(ctripHttpResponse.getResponse(), e, option);
                    }
                    LogUtils.d(TAG, "upload Success ===> Exception: " + e);
                }
            }

            @Override
            public void onFailure(CtripHttpFailure ctripHttpFailure) {
                if (callBack != null) {
                    callBack.internalUploadFailed(null, ctripHttpFailure.getException(), option);
                }
                LogUtils.d(TAG, "upload Failed");
            }
        }, DEFAULT_TIMEOUT);
        mUploadTags.add(tag);

    }

    /**
     * Registers an extra listener for one local path; listeners on the same path accumulate in
     * order. A null or empty path completes the callback at once with null.
     */
    public void addUploadListener(String filePath, UploadFileListCallBack callback) {
        if (TextUtils.isEmpty(filePath)) {
            if (callback != null)
                callback.complete(null);
            return;
        }
        if (mCallBackMap == null) {
            mCallBackMap = new HashMap<>();
        }
        List<UploadFileListCallBack> uploadFileListCallBacks = new ArrayList<>();
        if (mCallBackMap.containsKey(filePath)) {
            uploadFileListCallBacks = mCallBackMap.get(filePath);
            if (uploadFileListCallBacks == null) {
                uploadFileListCallBacks = new ArrayList<>();
            }
        }
        uploadFileListCallBacks.add(callback);
        mCallBackMap.put(filePath, uploadFileListCallBacks);
    }

    // cancel all pending upload requests
    public void cancelAll() {
        // Cancels only the tagged upload POSTs; token, offset and cover requests keep running, but
        // with mCallBack cleared their results are dropped until updateCallBack sets a new one.
        LogUtils.d(TAG, "Cancel All");
        CtripActionLogUtil.logMetrics("o_upload_cancel", 0.0, null);
        try {
            Iterator<String> iterator = mUploadTags.iterator();
            while (iterator.hasNext()) {
                String tag = iterator.next();
                uploadClient.cancelRequest(tag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mUploadTags.clear();
        mCallBack = null;
    }

    /**
     * Main callback for the current upload; every upload entry point overwrites it, so several
     * uploads on one instance all report to the most recently set callback.
     */
    private UploadFileListCallBack mCallBack;

    /**
     * Stores a value read only by the private no-argument getUrl(), which is separate from the
     * static getUrl(FileType) used to build requests.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    private String getUrl() {
        return url;
    }

    /**
     * Replaces the main callback, for example after cancelAll; null is rejected with false and
     * keeps the current one.
     */
    public boolean updateCallBack(UploadFileListCallBack callback) {
        if (callback == null) {
            return false;
        }
        mCallBack = callback;
        return true;
    }

    /**
     * AUDIO upload with a fresh token; the file is read whole and posted without compression.
     */
    public void uploadAudioFileList(@NonNull FileUploadOption fileOption, UploadFileListCallBack callback) {
        mCallBack = callback;
        final UploadOption option = new UploadOption();
        option.fileType = FileType.AUDIO;
        option.filePath = fileOption.filePath;
        option.channel = fileOption.channel;
        option.isPublic = fileOption.isPublic;
        option.mediaType = fileOption.mediaType;
        getTokenAndUploadFile(option, mInternalUploadCallBack);
    }

    /**
     * COMMON upload with a fresh token, read whole and posted like audio but with a longer
     * timeout.
     */
    public void uploadCommonFileList(@NonNull FileUploadOption fileOption, UploadFileListCallBack callback) {
        mCallBack = callback;
        final UploadOption option = new UploadOption();
        option.fileType = FileType.COMMON;
        option.filePath = fileOption.filePath;
        option.channel = fileOption.channel;
        option.isPublic = fileOption.isPublic;
        option.mediaType = fileOption.mediaType;
        // The tripled value stays on the instance and also applies to later uploads and cover
        // requests.
        DEFAULT_TIMEOUT = DEFAULT_TIMEOUT * 3;
        getTokenAndUploadFile(option, mInternalUploadCallBack);
    }

    /**
     * 上传一张图片
     *
     * @param imageUploadOption 图片的路径和channel
     * @param callback          上传的回调
     */
    public void uploadImageFile(@NonNull ImageUploadOption imageUploadOption, UploadFileListCallBack callback) {
        mCallBack = callback;
        final UploadOption option = new UploadOption();
        option.fileType = FileType.IMAGE;
        String filePath = imageUploadOption.filePath;
        option.filePath = filePath;
        option.channel = imageUploadOption.channel;
        option.isPublic = imageUploadOption.isPublic;
        option.needExif = imageUploadOption.needExif;
        option.rotation = imageUploadOption.rotation;
        // The MIME type comes from the image header and decides in internalUploadFile whether the
        // image is compressed first.
        MediaType mediaType = getMediaType(filePath);
        option.mediaType = mediaType;
        getTokenAndUploadFile(option, mInternalUploadCallBack);
    }

    /**
     * Resumable video upload keyed by option.localId: a cached token leads to an offset query,
     * none leads to a new token that is then cached. The caller fills the option, including
     * fileType, which selects the service URL.
     */
    public void uploadVideo(@NonNull UploadOption option, UploadFileListCallBack callback) {
        mCallBack = callback;
        final String cacheToken = IMFileUploadingCache.getInstance().getToken(option.localId);
        if (TextUtils.isEmpty(cacheToken)) {
            getTokenForUpload(option, mInternalUploadCallBack);
        } else {
            option.token = cacheToken;
            getOffsetForUpload(option, mInternalUploadCallBack);
        }
    }

    /**
     * Mutable state passed through every step; token, crc and offset are written along the way,
     * and localId keys the token and CRC cache.
     */
    public static class UploadOption {
        public String channel;
        public MediaType mediaType;
        public FileType fileType;
        public byte[] content;
        public String filePath;
        public boolean isPublic;
        public String token;
        public String localId;
        public String crc;
        public boolean needExif;
        public String rotation;
        /**
         * Offset reported by getoffset, set before the next post.
         */
        public int offset;
        /**
         * Epoch millis used to compute uploadTime; the shown entry points do not set it.
         */
        public long startTime;
    }

    public static class ExtraConfig {
        public boolean isConcurrent;
    }

    public static class VideoUploadOption {
        public MediaType mediaType;
        public FileType fileType;
        public String filePath;
        public String token;
        public boolean isPublic;
        public String id;
        public String channel;
    }

    /**
     * Internal outcome interface; the fourth argument of internalUploadSucceed receives the remote
     * file name.
     */
    private interface InternalUploadCallBack {
        void internalUploadSucceed(UploadOption option, String url, String cover, String vid);

        void internalUploadFailed(Response response, Exception e, UploadOption option);
    }

    /**
     * Receives the raw body and status of token and offset requests.
     */
    private interface InternalCallBack {
        void succeed(String content, int code);

        void failed(Response response, Exception e);
    }

    /**
     * Result handed to callbacks; on failure the remote fields are empty strings, and coverUrl is
     * filled only after video cover extraction.
     */
    public static class UploadResultInfo {
        public String localFilePath;
        public String remoteFilePath;
        public String coverUrl;
        public String remoteFileName;
        public boolean uploadSuccess;
        public double uploadTime;
    }

    /**
     * The main callback gets process and then complete for each outcome; per-path listeners get
     * only process, and complete can receive null from addUploadListener.
     */
    public interface UploadFileListCallBack {
        void process(@NonNull UploadResultInfo result);

        void complete(UploadResultInfo result);
    }

    public static class FileUploadOption {
        public MediaType mediaType;
        public String filePath;
        public boolean isPublic;
        public String channel;
    }

    private static class InternalUploadOption {
        int maxSize = 200 * 1024;//200k
        MediaType mediaType;
        String channel;
        String filePath;
        boolean isPublic;
        FileType fileType;
        boolean needExif;
        boolean isImage;
        long startTime;
        double actualSize;
    }

    private static class InternalUploadConf {
        String channel;
        MediaType mediaType;
        String isPublic;
        String token;
        byte[] content;
        long byteCount;
        int offset;
    }

    public static class ImageUploadOption {
        public String filePath;
        public boolean isPublic;
        public int maxSize;
        public boolean needExif;
        public String channel;
        public String rotation;

        public ImageUploadOption() {
            // Only the exact value -101 selects the larger limit; every other network class keeps
            // 200 KB.
            if (NetworkUtil.getNetworkClassByType(BaseContextUtil.getApplicationContext()) == -101) {
                maxSize = 700 * 1024;//覆盖默认值700k
            } else {
                maxSize = 200 * 1024;//覆盖默认值200k
            }
        }
    }

    /**
     * Shrinks a large image into desFileName as JPEG at quality 80 and returns that path. Files of
     * BEST_SIZE or less come back unchanged, with orientation cleared in place unless needExif.
     * Empty arguments or a failed decode return the original path, and a failed write returns
     * null.
     */
    public static String compressImageByScaleSize(String originalImagePath, String desFileName, boolean needExif) {
        if (TextUtils.isEmpty(originalImagePath) || TextUtils.isEmpty(desFileName)) {
            return originalImagePath;
        }
        try {
            File file = new File(originalImagePath);
            // An unreadable file is ignored here and falls through to decoding.
            if (file.exists() && new FileInputStream(file).available() <= BEST_SIZE) {
                if (!needExif) {
                    resetExifOrientation(originalImagePath);
                }
                return originalImagePath;
            }
        } catch (Exception e) {
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(originalImagePath, opts);
        // The factor is truncated to an int for inSampleSize: 3.125 becomes 3 and 1.17 becomes 1.
        // The decoder subsamples coarsely; the exact size comes from the matrix scale below.
        opts.inSampleSize = (int) getBestHeightWidth(opts.outWidth, opts.outHeight);
        opts.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(originalImagePath, opts);
        if (bitmap == null) {
            return originalImagePath;
        }
        // Second pass scales the decoded bitmap to the target: a decoded 2000x1500 gives a factor
        // of 1.5625 and n = 0.64, producing 1280x960.
        float n = 1.0F / (float) getBestHeightWidth(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(n, n);
        Bitmap scaleImage = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        LogUtils.d("compress", "scaleImage Width = " + scaleImage.getWidth() + ", scaleImage Height = " + scaleImage.getHeight());
        // Rotation is applied after scaling, so the EXIF orientation ends up in the pixels of the
        // copy.
        scaleImage = redressRotate(scaleImage, originalImagePath);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        scaleImage.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
        LogUtils.d("compress", "scaleImage size = " + outputStream.size() / 1024 + "M");
        File desFile = new File(desFileName);
        File parentFile = new File(desFile.getParent());
        // Creates TEMP_FOLDER and any missing parents; existing folders are left as they are.
        parentFile.mkdirs();
        BufferedOutputStream fos = null;
        try {
            fos = new BufferedOutputStream(new FileOutputStream(desFile));
            fos.write(outputStream.toByteArray());
            fos.flush();
        } catch (IOException e) {
            // Returning null here still runs the finally block, which closes the stream and
            // recycles the bitmap.
            return null;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
            }
            if (!scaleImage.isRecycled()) {
                scaleImage.recycle();
            }
        }
        // When needExif is set, GPS position, date and orientation tags are copied from the
        // original into the new file; any error is ignored and the copy is still returned.
        if (needExif) {
            try {
                ExifInterface from = new ExifInterface(originalImagePath);
                ExifInterface to = new ExifInterface(desFileName);
                to.setAttribute(ExifInterface.TAG_GPS_LATITUDE, from.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
                to.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, from.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
                to.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, from.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
                to.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, from.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
                to.setAttribute(ExifInterface.TAG_DATETIME, from.getAttribute(ExifInterface.TAG_DATETIME));
                to.setAttribute(ExifInterface.TAG_ORIENTATION, from.getAttribute(ExifInterface.TAG_ORIENTATION));
                to.saveAttributes();
            } catch (Exception e) {
            }
        }
        return desFileName;
    }
}
