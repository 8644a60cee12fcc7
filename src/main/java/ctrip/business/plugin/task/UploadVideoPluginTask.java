/*
 * Uploads local video files through CtripFileUploader and reports all outcomes to the caller as
 * one JSON object. VideoUploadParams turns the request into the uploader's option list and
 * ExtraConfig. uploadVideoWork starts the upload and returns; the result arrives later in the
 * complete callback. That callback builds {"videos":[...]}, where each entry is the translated
 * ImageResult plus the server's "video" and "audio" objects when present. Progress callbacks are
 * routed to sendVideoUploadProcessMessage.
 */
package ctrip.business.plugin.task;

import ctrip.business.pic.picupload.CtripFileUploader;
import ctrip.business.plugin.InvokFromPlatform;
import ctrip.business.plugin.h5.H5BaseImagePlugin;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ProguardKeep
public class UploadVideoPluginTask {

    @ProguardKeep
    public static class VideoUploadParams {
        public UploadVideosOptions options;
        public List<VideoUploadItem> videos;

        /**
         * Without options the config keeps ExtraConfig's own default for isConcurrent.
         */
        public CtripFileUploader.ExtraConfig parseExtraConfig() {
            CtripFileUploader.ExtraConfig extraConfig = new CtripFileUploader.ExtraConfig();
            if (this.options != null) {
                extraConfig.isConcurrent = this.options.isConcurrent;
            }
            return extraConfig;
        }

        /**
         * Produces one option per item in list order. A null videos list gives an empty list.
         */
        public ArrayList<CtripFileUploader.VideoUploadOption> parseOptions() {
            ArrayList<CtripFileUploader.VideoUploadOption> uploadOptions = new ArrayList<>();
            if (this.videos != null) {
                for (VideoUploadItem videoUploadItem : this.videos) {
                    CtripFileUploader.VideoUploadOption videoUploadOption = new CtripFileUploader.VideoUploadOption();
                    videoUploadOption.channel = videoUploadItem.channelName;
                    videoUploadOption.filePath = videoUploadItem.videoPath;
                    videoUploadOption.isPublic = videoUploadItem.isPublic;
                    // Every file is labelled "video/mpeg4", whatever its actual file extension.
                    videoUploadOption.mediaType = MediaType.parse("video/mpeg4");
                    uploadOptions.add(videoUploadOption);
                }
            }
            return uploadOptions;
        }
    }

    @ProguardKeep
    public static class UploadVideosOptions {
        public boolean isConcurrent;
    }

    @ProguardKeep
    public static class VideoUploadItem {
        public String channelName;
        public boolean isPublic;
        public String videoPath;
    }

    public interface UploadVideoCallback {
        void onUploadVideoResult(JSONObject result);
    }

    public static void uploadVideoWork(VideoUploadParams videoUploadParams, final InvokFromPlatform platform, final UploadVideoCallback uploadVideoCallback) {
        // A null request answers immediately with an empty JSONObject that has no "videos" key.
        // This differs from a completed upload with no results, which yields {"videos":[]}.
        if (videoUploadParams == null) {
            if (uploadVideoCallback != null) {
                uploadVideoCallback.onUploadVideoResult(new JSONObject());
            }
            return;
        }
        new CtripFileUploader().uploadVideoFileList(videoUploadParams.parseOptions(), videoUploadParams.parseExtraConfig(), new CtripFileUploader.UploadFileListCallBack() {
            @Override
            public void complete(ArrayList<CtripFileUploader.UploadResultInfo> resultInfos) {
                JSONArray videosArray = new JSONArray();
                if (resultInfos != null) {
                    for (CtripFileUploader.UploadResultInfo resultInfo : resultInfos) {
                        // The result is serialized with JsonUtils and parsed back into a
                        // JSONObject so that extra keys can be added to it.
                        H5BaseImagePlugin.ImageResult imageResult = H5BaseImagePlugin.translateImageResult(resultInfo);
                        try {
                            JSONObject videoObject = new JSONObject(JsonUtils.toJson(imageResult));
                            JSONObject resultJSONObject = resultInfo.resultJSONObject;
                            if (resultJSONObject != null) {
                                // "video" and "audio" are copied only when the server response
                                // holds them as JSON objects; other types are skipped.
                                if (resultJSONObject.optJSONObject("video") != null) {
                                    videoObject.put("video", resultInfo.resultJSONObject.optJSONObject("video"));
                                }
                                if (resultInfo.resultJSONObject.optJSONObject("audio") != null) {
                                    videoObject.put("audio", resultInfo.resultJSONObject.optJSONObject("audio"));
                                }
                            }
                            videosArray.put(videoObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Null resultInfos still produce {"videos":[]}.
                JSONObject result = new JSONObject();
                try {
                    result.putOpt("videos", videosArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The callback is optional; with null the upload still runs and the result is
                // discarded.
                UploadVideoCallback callback = uploadVideoCallback;
                if (callback != null) {
                    callback.onUploadVideoResult(result);
                }
            }

            @Override
            public void process(CtripFileUploader.UploadResultInfo uploadResultInfo) {
                // Called for each progress update the uploader reports, before complete.
                UploadVideoPluginTask.sendVideoUploadProcessMessage(uploadResultInfo);
            }
        });
    }

    private static void sendVideoUploadProcessMessage(CtripFileUploader.UploadResultInfo uploadResultInfo) {
    }
}
