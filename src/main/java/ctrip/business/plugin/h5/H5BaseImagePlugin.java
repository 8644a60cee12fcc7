/*
 * Bridges H5 page calls to native image and video work. Each JavascriptInterface method parses its
 * JSON argument string with H5URLCommand, hands the work to BaseImagePluginTask, CtripFileUploader
 * or UploadVideoPluginTask, and replies with callBackToH5 under the command's callback tag. For
 * image uploads, Params turns the page's JSON into uploader options, and translateImageResult maps
 * each UploadResultInfo to an ImageResult before it is serialized. Per-file progress goes out
 * twice: as a CtripEventCenter message under UPLOAD_FILE_PROCESS_MSG_TAG and as a page callback
 * tagged "upload_image". Asynchronous replies are posted through mHandler, while imageToBase64
 * answers directly.
 */
package ctrip.business.plugin.h5;

import android.util.Base64;
import android.webkit.JavascriptInterface;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.view.h5.plugin.H5Plugin;
import ctrip.android.view.h5.plugin.H5URLCommand;
import ctrip.business.pic.picupload.CtripFileUploader;
import ctrip.business.plugin.InvokFromPlatform;
import ctrip.business.plugin.task.BaseImagePluginTask;
import ctrip.business.plugin.task.UploadVideoPluginTask;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5BaseImagePlugin extends H5Plugin {
    /**
     * Event-center message name that sendImageUploadProcessMessage uses for every per-file upload
     * result.
     */
    public static final String UPLOAD_FILE_PROCESS_MSG_TAG = "upload_file_process_msg_tag";
    public String TAG = "Image_a";

    /**
     * Reads the whole file into memory and returns its bytes as a single Base64 line, since
     * NO_WRAP adds no line breaks; 3 bytes become 4 characters. Returns null when the read yields
     * no bytes or encoding throws.
     */
    public static String imageToBase64Str(String picPath) {
        String encoded = null;
        byte[] b = FileUtil.readBinaryFromFile(picPath);
        if (b != null) {
            try {
                encoded = Base64.encodeToString(b, Base64.NO_WRAP);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return encoded;
    }

    /**
     * Broadcasts one file's result as {"image": {...}}, and a null result sends nothing. If the
     * JSON conversion throws, the message is still sent, carrying an empty object.
     */
    public static void sendImageUploadProcessMessage(CtripFileUploader.UploadResultInfo uploadResultInfo) {
        if (uploadResultInfo == null)
            return;
        ImageResult image = translateImageResult(uploadResultInfo);
        JSONObject params = new JSONObject();
        try {
            params.putOpt("image", new JSONObject(JsonUtils.toJson(image)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CtripEventCenter.getInstance().sendMessage(UPLOAD_FILE_PROCESS_MSG_TAG, params);
    }

    /**
     * Shape of the uploadImages arguments, filled by JsonUtils.parse from the page's JSON, so the
     * field names must match the page's keys.
     */
    @ProguardKeep
    public static class Params {
        public ImageOptions options;
        public List<ImageItem> images;

        /**
         * Only isConcurrent is carried over. Without an options object the uploader gets a freshly
         * built ExtraConfig with its defaults.
         */
        public CtripFileUploader.ExtraConfig parseExtraConfig() {
            CtripFileUploader.ExtraConfig extraConfig = new CtripFileUploader.ExtraConfig();
            if (options != null) {
                extraConfig.isConcurrent = options.isConcurrent;
            }
            return extraConfig;
        }

        /**
         * Builds one upload option per image, in the page's order. A null images list gives an
         * empty list, not null, so the uploader always receives a list.
         */
        public List<CtripFileUploader.ImageUploadOption> parseOptions() {
            List<CtripFileUploader.ImageUploadOption> options = new ArrayList<>();
            if (images != null) {
                for (ImageItem image : images) {
                    CtripFileUploader.ImageUploadOption option = new CtripFileUploader.ImageUploadOption();
                    option.channel = image.channelName;
                    option.filePath = image.imagePath;
                    option.isPublic = image.isPublic;
                    option.urlSuffix = image.urlSuffix;


                    // An item without params keeps the option's default size, EXIF and
                    // original-image settings.
                    ItemParams params = image.params;
                    if (params != null) {
                        // The long is narrowed to int, so a value in int range such as 1048576
                        // passes unchanged, while a larger one wraps.
                        option.maxSize = (int) params.maxSize;
                        option.needExif = params.reserveExif;
                        option.isNeedOriginalImage = params.isNeedOriginalImage;
                    }
                    options.add(option);
                }
            }
            return options;
        }
    }

    @ProguardKeep
    public static class ItemParams {
        public long maxSize;
        public boolean reserveExif;
        public boolean isNeedOriginalImage;
    }

    @ProguardKeep
    public static class ImageOptions {
        public boolean isConcurrent;
        public boolean stopAfterSingleFailed;
    }

    @ProguardKeep
    public static class ImageItem {
        public String channelName;
        public String imagePath;
        public boolean isPublic;
        public ItemParams params;
        public String urlSuffix;
    }

    /**
     * Per-file result sent to the page. translateImageResult fills only success, remoteUrl,
     * localPath and uploadedFileName, so longitude and latitude stay 0.0 and imageBase64 stays
     * null.
     */
    @ProguardKeep
    public static class ImageResult {
        public boolean success;
        public String remoteUrl;
        public String localPath;
        public String uploadedFileName;
        public double longitude;
        public double latitude;
        public String imageBase64;
    }

    /**
     * A null input still returns an ImageResult, with success false and null strings, so callers
     * always have something to serialize.
     */
    public static ImageResult translateImageResult(CtripFileUploader.UploadResultInfo uploadResultInfo) {
        ImageResult imageResult = new ImageResult();
        if (uploadResultInfo == null)
            return imageResult;
        imageResult.success = uploadResultInfo.uploadResult;
        imageResult.remoteUrl = uploadResultInfo.remoteFilePath;
        imageResult.localPath = uploadResultInfo.localFilePath;
        imageResult.uploadedFileName = uploadResultInfo.remoteFileName;
        return imageResult;
    }

    @JavascriptInterface
    public void imageToBase64(String args) {
        final H5URLCommand command = new H5URLCommand(args);
        JSONObject argumentsDict = command.getArgumentsDict();
        JSONObject imageToBase64JSONObject = null;
        try {
            // A missing filePath key makes getString throw. The catch below then leaves the result
            // null, and the page is answered with that null.
            String filePath = argumentsDict != null ? argumentsDict.getString("filePath") : null;
            imageToBase64JSONObject = BaseImagePluginTask.getImageToBase64JSONObject(filePath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike the upload handlers, this reply is sent from the calling thread, not posted
        // through mHandler.
        callBackToH5(command.getCallbackTagName(), imageToBase64JSONObject);
    }

    @JavascriptInterface
    public void uploadImages(String args) {
        final H5URLCommand cmd = new H5URLCommand(args);
        JSONObject argumentsDict = cmd.getArgumentsDict();
        // With no arguments nothing is uploaded and the page gets no reply.
        if (argumentsDict != null) {
            Params params = JsonUtils.parse(argumentsDict.toString(), Params.class);
            CtripFileUploader fileUploader = new CtripFileUploader();
            // complete gets the list of results and answers under the command's own callback tag,
            // while process gets one result at a time.
            fileUploader.uploadImageFileList(params.parseOptions(), params.parseExtraConfig(), new CtripFileUploader.UploadFileListCallBack() {
                @Override
                public void complete(ArrayList<CtripFileUploader.UploadResultInfo> uploadResultInfos) {
                    List<ImageResult> imageResults = new ArrayList<>();
                    // A null list still produces {"images": []}, so the page always gets an array.
                    if (uploadResultInfos != null) {
                        for (CtripFileUploader.UploadResultInfo uploadResultInfo : uploadResultInfos) {
                            imageResults.add(translateImageResult(uploadResultInfo));
                        }
                    }
                    JSONObject result = new JSONObject();
                    try {
                        result.putOpt("images", new JSONArray(JsonUtils.toJson(imageResults)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Posting through mHandler makes callBackToH5 run on that handler's thread,
                    // whichever thread the uploader calls complete from.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBackToH5(cmd.getCallbackTagName(), result);
                        }
                    });
                }

                @Override
                public void process(CtripFileUploader.UploadResultInfo uploadResultInfo) {
                    // The event message is skipped for a null result, but the page callback below
                    // still goes out with a default ImageResult whose success is false.
                    sendImageUploadProcessMessage(uploadResultInfo);
                    ImageResult result = translateImageResult(uploadResultInfo);
                    JSONObject params = new JSONObject();
                    try {
                        params.putOpt("image", new JSONObject(JsonUtils.toJson(result)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Progress uses the fixed tag "upload_image", not the command's
                            // callback tag, so per-file updates never arrive under the tag
                            // reserved for the final list.
                            callBackToH5("upload_image", params);
                        }
                    });

                }
            });
        }
    }

    @JavascriptInterface
    public void uploadVideos(String args) {
        final H5URLCommand cmd = new H5URLCommand(args);
        JSONObject argumentsDict = cmd.getArgumentsDict();
        // Without arguments the call returns at once and never calls back.
        if (argumentsDict == null) {
            return;
        }
        final UploadVideoPluginTask.VideoUploadParams params = JsonUtils.parse(argumentsDict.toString(), UploadVideoPluginTask.VideoUploadParams.class);
        // Sends the parsed parameters marked as HYBRID. The task's result JSON reaches the page
        // unchanged, posted through mHandler under the command's callback tag.
        UploadVideoPluginTask.uploadVideoWork(params, InvokFromPlatform.HYBRID, new UploadVideoPluginTask.UploadVideoCallback() {
            @Override
            public void onUploadVideoResult(final JSONObject uploadVideoResult) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBackToH5(cmd.getCallbackTagName(), uploadVideoResult);
                    }
                });
            }
        });
    }
}
