/*
 * Exposes an album picker to React Native under the plugin name "Photo". Each of the three bridge
 * methods converts the JavaScript parameter map into SelectAlbumParams, translates that into a
 * native AlbumConfig with transToNativeAlbumConfig, and starts AlbumCore with it. When the user
 * picks images or a video, the selection becomes a JSONObject through getCallbackImagesJsonObject
 * or getCallbackVideosJsonObject. That object is sent back as a success result through
 * CRNPluginManager.gotoCallback. The helpers are public static and keep no state, and the nested
 * Callback* classes are the shapes serialized into those results.
 */
package ctrip.business.plugin.crn;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;
import ctrip.base.ui.videoeditor.config.VideoEditConfig;
import ctrip.base.ui.videoeditor.config.VideoRecordConfig;
import ctrip.base.ui.videoeditor.model.VideoRecordOrEditInfo;
import ctrip.business.pic.album.AlbumCore;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.core.AlbumCutConfig;
import ctrip.business.pic.album.core.AlbumFilterConfig;
import ctrip.business.pic.album.core.AlbumSelectedCallback;
import ctrip.business.pic.album.core.ImageTakePreConfig;
import ctrip.business.pic.album.model.ImagePickerImageInfo;
import ctrip.business.pic.album.model.VideoInfo;
import ctrip.business.plugin.InvokFromPlatform;
import ctrip.business.plugin.model.SelectAlbumParams;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.UBTLogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ProguardKeep
public class CRNAlbumPlugin implements CRNPlugin {
    @Override
    public String getPluginName() {
        return "Photo";
    }

    /**
     * The three entry points differ only in the view mode they pass on: IMG for images, VIDEO for
     * videos, MULTI for both.
     */
    @CRNPluginMethod("selectImage")
    public void selectImage(Activity activity, String funName, final ReadableMap param, final Callback callback) {
        selectAlbums(activity, funName, param, callback, AlbumConfig.ViewMode.IMG);
    }

    @CRNPluginMethod("selectVideo")
    public void selectVideo(Activity activity, String funName, final ReadableMap param, final Callback callback) {
        selectAlbums(activity, funName, param, callback, AlbumConfig.ViewMode.VIDEO);
    }

    @CRNPluginMethod("selectImageAndVideo")
    public void selectImageAndVideo(Activity activity, String funName, final ReadableMap param, final Callback callback) {
        selectAlbums(activity, funName, param, callback, AlbumConfig.ViewMode.MULTI);
    }

    /**
     * Runs one picker session. The JavaScript callback is invoked only from imageSelected,
     * videoRecordOrEditSelected and videoSelected. A null param, a null activity, a null converted
     * config or a cancel leaves it uncalled.
     */
    private void selectAlbums(Activity activity,
                              String funName,
                              final ReadableMap param,
                              final Callback callback,
                              AlbumConfig.ViewMode ViewMode) {
        // Logging comes before the null check, so even a null param is recorded, with a null
        // params value.
        logAlbumInitParam(param, InvokFromPlatform.CRN);
        if (param == null) {
            return;
        }
        SelectAlbumParams albumParams = ReactNativeJson.convertToPOJO(param, SelectAlbumParams.class);
        // The config is null only when the converted SelectAlbumParams is null; in that case the
        // picker is not started.
        AlbumConfig config = transToNativeAlbumConfig(albumParams, ViewMode);

        if (activity != null && config != null) {
            AlbumCore core = AlbumCore.create(config);
            core.start(activity, new AlbumSelectedCallback() {
                @SuppressWarnings("ConstantConditions")
                @Override
                public void imageSelected(ArrayList<ImagePickerImageInfo> paths) {
                    // Paths and per-image metadata go back together as one success result; a null
                    // list yields an empty map.
                    CRNPluginManager.gotoCallback(
                            callback,
                            CRNPluginManager.buildSuccessMap(funName),
                            ReactNativeJson.convertJsonToMap(getCallbackImagesJsonObject(paths))
                    );
                }

                // Filter selection, both cancel events and the record event below send nothing
                // back to JavaScript.
                @Override
                public void imageFilterSelected(final ImagePickerImageInfo originFile, final ImagePickerImageInfo filterFile) {

                }

                @Override
                public void videoRecordOrEditSelected(VideoRecordOrEditInfo videoRecordOrEditInfo) {
                    callbackVideoSelected(videoRecordOrEditInfo, callback, funName);
                }


                // Both video outcomes share one payload builder, which tells the two result types
                // apart with instanceof.
                @Override
                public void videoSelected(VideoInfo videoInfo) {
                    callbackVideoSelected(videoInfo, callback, funName);
                }

                @Override
                public void imageSelectedCancel() {

                }

                @Override
                public void videoSelectedCancel() {

                }

                @Override
                public void videoSelectedRecord() {

                }

            });
        }
    }

    /**
     * Takes Object because it receives either a VideoRecordOrEditInfo or a VideoInfo. Any
     * exception while building or sending the payload is printed and swallowed, and the JavaScript
     * callback then gets no answer.
     */
    private static void callbackVideoSelected(Object videoInfo, Callback callback, String funName) {
        try {
            JSONObject jsonObject = getCallbackVideosJsonObject(videoInfo);
            CRNPluginManager.gotoCallback(
                    callback,
                    CRNPluginManager.buildSuccessMap(funName),
                    ReactNativeJson.convertJsonToMap(jsonObject));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds {"images":{"imagePathList":[...]},"imagesInfo":[...]}. The path list and the info
     * list stay index-aligned, so two picks give two paths and two info entries in the same order.
     * A null list returns an empty object; an empty list gives both keys with empty arrays.
     */
    public static JSONObject getCallbackImagesJsonObject(ArrayList<ImagePickerImageInfo> paths) {
        JSONObject jsonObject = new JSONObject();
        if (paths == null) {
            return jsonObject;
        }
        JSONArray pathsArray = new JSONArray();
        List<CallbackImageInfo> imagesInfo = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            ImagePickerImageInfo image = paths.get(i);
            pathsArray.put(image.imagePath);
            imagesInfo.add(buildCallbackImageInfoItem(image));
        }
        JSONObject imagesObj = new JSONObject();
        try {
            imagesObj.put("imagePathList", pathsArray);
            jsonObject.put("images", imagesObj);
            // imagesInfo is turned into JSON text by JsonUtils and reparsed, so it nests as a real
            // array rather than a string. If a put fails, the exception is printed and the keys
            // already added are returned.
            jsonObject.put("imagesInfo", new JSONArray(JsonUtils.toJson(imagesInfo)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Copies the path and dates from the picker result and reads the file size from disk at call
     * time. File.length gives 0 for a missing file, and a null path throws inside the try, which
     * leaves fileSize at 0.
     */
    public static CallbackImageInfo buildCallbackImageInfoItem(ImagePickerImageInfo info) {
        CallbackImageInfo callbackImageInfoItem = new CallbackImageInfo();
        callbackImageInfoItem.imagePath = info.imagePath;
        CallbackImageMetadata imageMetadata = new CallbackImageMetadata();
        imageMetadata.creationDate = info.creationDate;
        imageMetadata.modificationDate = info.modificationDate;
        try {
            imageMetadata.fileSize = new File(callbackImageInfoItem.imagePath).length();
        } catch (Exception e) {
        }
        callbackImageInfoItem.imageMetadata = imageMetadata;
        return callbackImageInfoItem;
    }

    /**
     * Accepts a ReadableMap, String or JSONObject; any other type, or null, is logged with a null
     * params entry. The platform key is left out when fromPlatform is null.
     */
    public static void logAlbumInitParam(Object param, InvokFromPlatform fromPlatform) {
        Map<String, String> logMap = new HashMap<>();
        String paramsString = null;
        if (param instanceof ReadableMap) {
            try {
                paramsString = ((ReadableMap) param).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (param instanceof String) {
            paramsString = (String) param;
        } else if (param instanceof JSONObject) {
            paramsString = ((JSONObject) param).toString();
        }
        logMap.put("params", paramsString);
        if (fromPlatform != null) {
            logMap.put("platform", fromPlatform.getName());
        }
        UBTLogUtil.logDevTrace("o_bbz_album_init_param", logMap);
    }

    /**
     * Fires each time a video record or edit config is built from parameters.
     */
    private static void logVideoRecordOrEditParam() {
        UBTLogUtil.logDevTrace("o_bbz_album_video_record_edit", null);
    }

    @SuppressWarnings("ConstantConditions")
    public static AlbumConfig transToNativeAlbumConfig(SelectAlbumParams param, AlbumConfig.ViewMode ViewMode) {
        if (param == null) {
            return null;
        }
        int maxSelectableCount = param.maxSelectableCount;
        int isCanEdit = param.isCanEdit;
        int isForceUpload = param.isForceUpload;
        int imagePreViewModel = param.imagePreViewModel;
        int themeColor = param.themeColorType;
        String bUChanel = param.buChanel;
        String source = param.source;
        String ext = param.ext;
        String maskImageUrl = param.cameraMaskImageUrl;
        String imgFinishText = param.finishText;

        // filter config
        SelectAlbumParams.AlbumFilterParams imageFilterConfig = param.imageFilterConfig;
        // These defaults cover absent sub-objects, but they are only read inside the matching
        // non-null blocks below.
        String bizType = imageFilterConfig == null ? "" : imageFilterConfig.biztype;
        int show = imageFilterConfig == null ? 0 : imageFilterConfig.showFilter;
        int isOriginImage = imageFilterConfig == null ? 0 : imageFilterConfig.isOriginImage;

        //编辑配置
        SelectAlbumParams.AlbumCutParams cutParams = param.imageCutConfigs;
        String cutFinishText = cutParams == null ? "" : cutParams.finishText;
        int scale = cutParams == null ? 0 : cutParams.scale;
        ArrayList<AlbumFilterConfig.RATIO_STATE> ratioStates = null;
        // Ratios are read only when a filter config exists, since they live inside it.
        if (imageFilterConfig != null && imageFilterConfig.ratios != null) {
            ratioStates = transToRatioList(imageFilterConfig.ratios);
        }

        AlbumConfig config = new AlbumConfig();
        config.setMaxCount(maxSelectableCount);
        config.setBUChannel(bUChanel);
        config.setSource(source);
        config.setExt(ext);
        config.setMaskImageUrl(maskImageUrl);
        config.setFinishText(imgFinishText);
        config.showViewMode(ViewMode);

        if (1 == isCanEdit) {
            config.canEdit();
        }

        if (1 == isForceUpload) {
            config.forceUpload();
        }

        if (1 == imagePreViewModel) {
            // 列表图片可选
            config.canClickSelect();
        }

        // themeColorType 1 selects GREEN; any other value, for example 0 or 2, falls back to BLUE.
        if (1 == themeColor) {
            config.setAlbumTheme(AlbumConfig.AlbumTheme.GREEN);
        } else {
            config.setAlbumTheme(AlbumConfig.AlbumTheme.BLUE);
        }

        // The filter config is built only when imageFilterConfig was sent; otherwise the album
        // config gets none.
        if (param.imageFilterConfig != null) {
            AlbumFilterConfig filterConfig = new AlbumFilterConfig();
            filterConfig.setBizType(bizType);
            if (1 == show) {
                filterConfig.showFilter();
            }

            if (1 == isOriginImage) {
                // 返回原始图片
                filterConfig.setReturnOrigin();
            }

            // 修改比例
            if (ratioStates != null && ratioStates.size() > 0) {
                // An empty ratio list leaves the filter's ratio setting untouched, for example one
                // whose codes were all unknown.
                filterConfig.setRatioState(ratioStates);
            }

            // This mask URL comes from the filter sub-object and is separate from the top-level
            // cameraMaskImageUrl set on the album config.
            filterConfig.setCameraMaskImageUrl(param.imageFilterConfig.cameraMaskImageUrl);

            config.setFilterConfig(filterConfig);
        }

        //可以编辑图片
        if (param.isCanEditImage) {
            config.canEditImage();
        }

        if (param.imageCutConfigs != null) {
            AlbumCutConfig cutConfig = new AlbumCutConfig();
            cutConfig.setFinishText(cutFinishText);

            // Only scale 1 sets 4:3; any other value leaves the cut config's scale type at its
            // default.
            if (1 == scale) {
                cutConfig.setScaleType(AlbumCutConfig.SCALE_TYPE.RATIO_4_3);
            }
            if (param.imageCutConfigs.aspectRatio != null) {
                cutConfig.setAspectRatio(param.imageCutConfigs.aspectRatio);
            }

            config.setCutConfig(cutConfig);
        }

        // Only the finish text is carried over from imageTakePreConfigs.
        if (param.imageTakePreConfigs != null) {
            final ImageTakePreConfig imageTakePreConfig = new ImageTakePreConfig();
            imageTakePreConfig.setFinishText(param.imageTakePreConfigs.finishText);
            config.setImageTakePreConfig(imageTakePreConfig);
        }

        if (param.isHideTakePhoto != null) {
            config.hideTakePhoto(param.isHideTakePhoto);
        }

        if (param.isHideTakeVideo != null) {
            config.hideTakeVideo(param.isHideTakeVideo);
        }

        if (param.isShowGif != null) {
            config.setIsShowGif(param.isShowGif);
        }

        // Both video configs are set unconditionally, with null passed when their parameters are
        // absent.
        VideoRecordConfig videoRecordConfig = getVideoRecordConfig(param.videoRecordConfigs);
        config.setVideoRecordConfig(videoRecordConfig);

        VideoEditConfig videoEditConfig = getVideoEditConfig(param.videoEditConfigs);
        config.setVideoEditConfig(videoEditConfig);

        // The duration limits, the size limit and the cover and image-size options are forwarded
        // only when sent, like the take-photo, take-video and GIF switches above.
        if (param.lessTimeLimit != null) {
            config.setSelectVideoLessTime(param.lessTimeLimit);
        }

        if (param.longTimeLimit != null) {
            config.setSelectVideoLongTime(param.longTimeLimit);
        }

        if (param.videoLimitSize != null) {
            config.setVideoLimitSize(param.videoLimitSize);
        }

        if (param.isNeedVideoCoverImage != null) {
            config.setNeedVideoCoverImage(param.isNeedVideoCoverImage);
        }

        if (param.maxReturnImageFileSize != null) {
            config.setMaxReturnImageFileSize(param.maxReturnImageFileSize);
        }

        return config;
    }

    /**
     * Returns null for absent parameters. editType 1 maps to EDIT and 2 to COVER; any other value
     * leaves the edit type unset. videoQualityType 1 selects COMPRESS, and anything else keeps
     * ORIGINAL.
     */
    public static VideoEditConfig getVideoEditConfig(SelectAlbumParams.VideoEditConfigParams videoEditConfigParams) {
        if (videoEditConfigParams == null) {
            return null;
        }
        VideoEditConfig videoEditConfig = new VideoEditConfig();
        videoEditConfig.setEdit(videoEditConfigParams.isEdit);
        if (videoEditConfigParams.editType == 1) {
            videoEditConfig.setEditType(VideoEditConfig.EditType.EDIT);
        } else if (videoEditConfigParams.editType == 2) {
            videoEditConfig.setEditType(VideoEditConfig.EditType.COVER);
        }
        videoEditConfig.setEditTimeMaxLenth(videoEditConfigParams.editTimeMaxLenth);
        videoEditConfig.setEditTimeMinLenth(videoEditConfigParams.editTimeMinLenth);
        videoEditConfig.setCoverSelectImage(videoEditConfigParams.isCoverSelectImage);
        videoEditConfig.setVideoQualityType(videoEditConfigParams.videoQualityType == 1 ? VideoEditConfig.VideoQualityType.COMPRESS : VideoEditConfig.VideoQualityType.ORIGINAL);
        logVideoRecordOrEditParam();
        return videoEditConfig;
    }

    /**
     * Returns null for absent parameters. The boxed min and max lengths are copied only when
     * present, while the countdown and save flags are always copied.
     */
    public static VideoRecordConfig getVideoRecordConfig(SelectAlbumParams.VideoRecordConfigParams videoRecordConfigParams) {
        if (videoRecordConfigParams == null) {
            return null;
        }
        VideoRecordConfig videoRecordConfig = new VideoRecordConfig();
        if (videoRecordConfigParams.videoTimeMaxLenth != null) {
            videoRecordConfig.setVideoTimeMaxLenth((videoRecordConfigParams.videoTimeMaxLenth));
        }
        if (videoRecordConfigParams.videoTimeMinLenth != null) {
            videoRecordConfig.setVideoTimeMinLenth((videoRecordConfigParams.videoTimeMinLenth));
        }
        videoRecordConfig.setCountDown(videoRecordConfigParams.isCountDown);
        videoRecordConfig.setSaveVideo(videoRecordConfigParams.isSaveVideo);
        logVideoRecordOrEditParam();
        return videoRecordConfig;
    }

    @SuppressWarnings("ConstantConditions")
    public static ArrayList<AlbumFilterConfig.RATIO_STATE> transToRatioList(List<Integer> ratios) {
        if (ratios == null) {
            return null;
        }
        ArrayList<AlbumFilterConfig.RATIO_STATE> ratiosList = new ArrayList<>();
        for (Integer ratio : ratios) {
            if (ratio != null && 1 == ratio.intValue()) {
                ratiosList.add(AlbumFilterConfig.RATIO_STATE.RATIO_16_9);
            } else if (ratio != null && 2 == ratio.intValue()) {
                ratiosList.add(AlbumFilterConfig.RATIO_STATE.RATIO_3_4);
            }
        }

        return ratiosList;
    }

    /**
     * Wraps a single video result in a list; a null argument gives an empty list and so an empty
     * JSON object.
     */
    public static JSONObject getCallbackVideosJsonObject(Object obj) {
        List<Object> list = new ArrayList<>();
        if (obj != null) {
            list.add(obj);
        }

        return getCallbackVideosJsonObject(list);
    }

    /**
     * Builds {"videoPath": ..., "videosInfo": [...]}. The top-level videoPath is the path of the
     * last entry processed, which for the one-item lists passed in this class is that video's own
     * path.
     */
    private static JSONObject getCallbackVideosJsonObject(List<Object> videoInfos) {
        JSONObject jsonObject = new JSONObject();
        if (videoInfos == null || videoInfos.size() == 0) {
            return jsonObject;
        }
        List<CallbackVideoInfo> video_infos = new ArrayList<>();
        String videoPath = null;
        for (Object obj : videoInfos) {
            // A recorded or edited video carries no dates here, so both dates default to the
            // current time in milliseconds; only a VideoInfo supplies its own.
            double creationDate = System.currentTimeMillis();
            double modificationDate = creationDate;
            String videoCoverPath = null;
            if (obj instanceof VideoRecordOrEditInfo) {  //录制或编辑后的视频
                VideoRecordOrEditInfo videoRecordOrEditInfo = (VideoRecordOrEditInfo) obj;
                videoPath = videoRecordOrEditInfo.getVideoPath();
                videoCoverPath = videoRecordOrEditInfo.getVideoCoverPath();
            } else if (obj instanceof VideoInfo) {  // 选择单个视频
                VideoInfo videoInfo = (VideoInfo) obj;
                videoPath = videoInfo.getVideoPath();
                videoCoverPath = videoInfo.getVideoCoverPath();
                creationDate = videoInfo.creationDate;
                modificationDate = videoInfo.modificationDate;
            } else {
                videoPath = null;
            }
            CallbackVideoInfo callbackVideoInfo = new CallbackVideoInfo();
            callbackVideoInfo.videoPath = videoPath;
            callbackVideoInfo.videoCoverPath = videoCoverPath;
            CallbackVideoMetadata videoMetadata = new CallbackVideoMetadata();
            videoMetadata.creationDate = creationDate;
            videoMetadata.modificationDate = modificationDate;
            try {
                // A null path throws inside the try and leaves fileSize at 0; a missing file also
                // gives 0.
                videoMetadata.fileSize = new File(callbackVideoInfo.videoPath).length();
            } catch (Exception e) {
            }
            callbackVideoInfo.videoMetadata = videoMetadata;
            video_infos.add(callbackVideoInfo);
        }
        try {
            jsonObject.put("videoPath", videoPath);
            // videosInfo is reparsed from JsonUtils text so it nests as an array. A failure here
            // is printed and the partly filled object is returned.
            jsonObject.put("videosInfo", new JSONArray(JsonUtils.toJson(video_infos)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @ProguardKeep
    public static class CallbackImageInfo {
        public String imagePath;
        public CallbackImageMetadata imageMetadata;
    }

    @ProguardKeep
    public static class CallbackImageMetadata {
        public double creationDate;
        public double modificationDate;
        public double fileSize;
    }

    @ProguardKeep
    public static class CallbackVideoInfo {
        public String videoPath;
        public String videoCoverPath;
        public CallbackVideoMetadata videoMetadata;
    }

    @ProguardKeep
    public static class CallbackVideoMetadata {
        public double creationDate;
        public double modificationDate;
        public double fileSize;
    }
}
