/*
 * Exposes album and video picking to a web page. Three JavaScript entry points hand the raw
 * argument string and a media mode to selectAlbum, which copies the parsed dictionary into an
 * AlbumConfig and its sub-configs and starts AlbumCore on the hosting activity. Picked images come
 * back through the AlbumSelectedCallback either as upload records (force-upload mode) or as path
 * and base64 lists built by getPicInfoList or getEditPicInfoList. Picked videos go through
 * callbackVideoSelected. Results reach the page through callBackToH5 under the command's callback
 * tag name, posted to the main thread except when the image list is null.
 */
package ctrip.business.plugin.h5;

import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;

import ctrip.android.view.h5.plugin.H5Plugin;
import ctrip.android.view.h5.plugin.H5URLCommand;
import ctrip.base.ui.videoeditor.model.VideoRecordOrEditInfo;
import ctrip.business.pic.album.AlbumCore;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.core.AlbumCutConfig;
import ctrip.business.pic.album.core.AlbumFilterConfig;
import ctrip.business.pic.album.core.AlbumSelectedCallback;
import ctrip.business.pic.album.core.ImageTakePreConfig;
import ctrip.business.pic.album.model.ImagePickerImageInfo;
import ctrip.business.pic.album.model.VideoInfo;
import ctrip.business.pic.album.utils.AIbumImageUtils;
import ctrip.business.plugin.InvokFromPlatform;
import ctrip.business.plugin.crn.CRNAlbumPlugin;
import ctrip.business.plugin.model.SelectAlbumParams;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * h5选图 插件
 */
public class H5AlbumPlugin extends H5Plugin {
    public H5AlbumPlugin() {
    }

    /**
     * Serves both video paths, since CRNAlbumPlugin builds the JSON from either a VideoInfo or a
     * VideoRecordOrEditInfo. Delivery is posted to mHandler so callBackToH5 runs on the handler's
     * thread. If building the JSON throws, the error is printed and the page gets no callback.
     */
    final void callbackVideoSelected(Object callbackGtype, final String callbackTagName) {
        try {
            final JSONObject jsonObject = CRNAlbumPlugin.getCallbackVideosJsonObject(callbackGtype);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBackToH5(callbackTagName, jsonObject);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode 0 maps to the image-only view in selectAlbum.
     */
    @JavascriptInterface
    public void selectImage(String arguments) {
        selectAlbum(arguments, 0);
    }

    /**
     * Mode 1 maps to the mixed image and video view.
     */
    @JavascriptInterface
    public void selectImageAndVideo(String arguments) {
        selectAlbum(arguments, 1);
    }

    /**
     * Mode 2 maps to the video-only view.
     */
    @JavascriptInterface
    public void selectVideo(String arguments) {
        selectAlbum(arguments, 2);
    }

    public String TAG = "Photo_a";

    /*
     * 选图、视频插件
     * @param arguments 通讯参数，下面抽离了部分参数
     */
    public void selectAlbum(String arguments, int mediaType) {
        //记录H5调用参数
        CRNAlbumPlugin.logAlbumInitParam(arguments, InvokFromPlatform.HYBRID);

        //解析参数
        H5URLCommand urlCommand = new H5URLCommand(arguments, "fast");

        // With no usable argument dictionary the method returns before opening the album, and the
        // page receives no callback at all.
        com.alibaba.fastjson.JSONObject object = urlCommand.getArgumentsDict2();
        if (object == null) {
            return;
        }

        //初始化相关参数
        //设置最多选择图片数
        int maxCount = object.getIntValue("maxSelectableCount");
        // The key is read as "buChanel", so the page must send that exact spelling.
        String buChannel = object.getString("buChanel");
        String source = object.getString("source");
        String ext = object.getString("ext");
        String cameraMaskImageUrl = object.getString("cameraMaskImageUrl");
        String finishText = object.getString("finishText");
        //isCanEdit是否允许编辑，为1时允许
        int canEdit = object.getIntValue("isCanEdit");
        //默认返回base64值
        boolean isNeedBase64 = true;
        // Base64 output defaults to on and is turned off only by an explicit key. For example,
        // arguments without needBase64 produce photoList entries, while needBase64:false leaves
        // photoList out of the result.
        if (object.containsKey("needBase64")) {
            isNeedBase64 = object.getBooleanValue("needBase64");
        }
        //是否允许图片编辑
        boolean isCanEditImage = object.getBooleanValue("isCanEditImage");
        // A value of 1 switches on upload in the config and also selects the upload-record result
        // format in imageSelected.
        int isForceUpload = object.getIntValue("isForceUpload");
        //图片的预览与选中两者特性区分，默认 0是选中，1是预览
        int imagePreViewModel = object.getIntValue("imagePreViewModel");
        //相册主题色：0蓝，1绿
        int themeColorType = object.getIntValue("themeColorType");

        //获取相机图片过滤配置
        com.alibaba.fastjson.JSONObject filterConfig = object.getJSONObject("imageFilterConfig");
        //获取相机图片拍摄界面配置
        com.alibaba.fastjson.JSONObject imageTakePreConfigs = object.getJSONObject("imageTakePreConfigs");
        //获取视频拍摄配置参数
        JSON videoRecordConfigPrams = object.getJSONObject("videoRecordConfigs");
        //获取视频裁剪配置
        JSON videoEditConfig = object.getJSONObject("videoEditConfigs");
        // These defaults are read only inside the later filterConfig != null block, so they matter
        // only when imageFilterConfig is present.
        String biztype = "";
        int showFilter = 0;
        int isOriginalImage = 0;
        ArrayList<AlbumFilterConfig.RATIO_STATE> ratios = null;
        if (filterConfig != null) {
            biztype = filterConfig.getString("biztype");
            showFilter = filterConfig.getIntValue("showFilter");
            isOriginalImage = filterConfig.getIntValue("isOriginImage");
            //解析图片比例列表
            try {
                // The ratios value is read as a string and parsed as an Integer array. Any failure
                // in parsing or converting leaves ratios null, and the filter config then keeps
                // its own ratio setting.
                ratios = CRNAlbumPlugin.transToRatioList(JSON.parseArray(filterConfig.getString("ratios"), Integer.class));
            } catch (Exception e) {
                ratios = null;
            }
        }

        //图片裁剪
        com.alibaba.fastjson.JSONObject imageCutConfig = object.getJSONObject("imageCutConfigs");
        // These values are used only when imageCutConfigs is present.
        String imageFinishText = "";
        int imageRatioState = 0;
        if (imageCutConfig != null) {
            imageFinishText = imageCutConfig.getString("finishText");
            imageRatioState = imageCutConfig.getIntValue("scale");
        }

        AlbumConfig albumConfig = new AlbumConfig();
        albumConfig.setMaxCount(maxCount);
        albumConfig.setBUChannel(buChannel);
        albumConfig.setSource(source);
        albumConfig.setExt(ext);
        albumConfig.setMaskImageUrl(cameraMaskImageUrl);
        albumConfig.setFinishText(finishText);
        // Any mode other than 1 or 2, including an unexpected value, falls back to the image-only
        // view.
        if (1 == mediaType) {
            albumConfig.showViewMode(AlbumConfig.ViewMode.MULTI);
        } else if (2 == mediaType) {
            albumConfig.showViewMode(AlbumConfig.ViewMode.VIDEO);
        } else {
            albumConfig.showViewMode(AlbumConfig.ViewMode.IMG);
        }

        // Only the exact value 1 enables editing. A value of 2 or an absent key leaves it off.
        if (1 == canEdit) {
            albumConfig.canEdit();
        }
        if (isCanEditImage) {
            albumConfig.canEditImage();
        }
        // Scale 1 selects 4:3, and any other scale keeps the cut config's default. aspectRatio is
        // applied only when the key holds a value that reads as a Double.
        if (imageCutConfig != null) {
            AlbumCutConfig albumCutConfig = new AlbumCutConfig();
            albumCutConfig.setFinishText(imageFinishText);
            if (1 == imageRatioState) {
                albumCutConfig.setScaleType(AlbumCutConfig.SCALE_TYPE.RATIO_4_3);
            }
            if (imageCutConfig.getDouble("aspectRatio") != null) {
                albumCutConfig.setAspectRatio(imageCutConfig.getDouble("aspectRatio"));
            }
            albumConfig.setCutConfig(albumCutConfig);
        }

        if (1 == isForceUpload) {
            albumConfig.forceUpload();
        }

        // Preview model 1 enables click-to-select; the default 0 keeps plain selection.
        if (imagePreViewModel == 1) {
            albumConfig.canClickSelect();
        }

        // Only 1 gives the green theme. An absent key reads as 0, so it gives blue.
        if (1 == themeColorType) {
            albumConfig.setAlbumTheme(AlbumConfig.AlbumTheme.GREEN);
        } else {
            albumConfig.setAlbumTheme(AlbumConfig.AlbumTheme.BLUE);
        }

        // This mask URL comes from inside imageFilterConfig and is set on the filter config. It is
        // separate from the top-level cameraMaskImageUrl already set on albumConfig.
        if (filterConfig != null) {
            //设置滤镜配置
            AlbumFilterConfig filterLocalConfig = new AlbumFilterConfig();
            filterLocalConfig.setBizType(biztype);
            if (1 == showFilter) {
                filterLocalConfig.showFilter();
            }
            //选图返回原图
            if (1 == isOriginalImage) {
                filterLocalConfig.setReturnOrigin();
            }
            //选图 图片的比例
            if (ratios != null && ratios.size() > 0) {
                filterLocalConfig.setRatioState(ratios);
            }
            filterLocalConfig.setCameraMaskImageUrl(filterConfig.getString("cameraMaskImageUrl"));
            albumConfig.setFilterConfig(filterLocalConfig);
        }

        //设置拍照页配置
        if (imageTakePreConfigs != null) {
            ImageTakePreConfig imageTakePreConfig = new ImageTakePreConfig();
            imageTakePreConfig.setFinishText(imageTakePreConfigs.getString("finishText"));
            albumConfig.setImageTakePreConfig(imageTakePreConfig);
        }

        //参数配置项
        if (object.containsKey("isHideTakePhoto")) {
            boolean isHideTakePhoto = object.getBooleanValue("isHideTakePhoto");
            albumConfig.hideTakePhoto(isHideTakePhoto);
        }

        if (object.containsKey("isHideTakeVideo")) {
            boolean isHideTakeVideo = object.getBooleanValue("isHideTakeVideo");
            albumConfig.hideTakeVideo(isHideTakeVideo);
        }

        if (object.containsKey("isShowGif")) {
            boolean isShowGif = object.getBooleanValue("isShowGif");
            albumConfig.setIsShowGif(isShowGif);
        }

        // The three limits share one try block. If reading one value throws, the limits set before
        // it stay applied and the ones after it are skipped.
        try {
            if (object.containsKey("lessTimeLimit")) {
                int lessTimeLimit = object.getIntValue("lessTimeLimit");
                albumConfig.setSelectVideoLessTime(lessTimeLimit);
            }

            if (object.containsKey("longTimeLimit")) {
                int longTimeLimit = object.getIntValue("longTimeLimit");
                albumConfig.setSelectVideoLongTime(longTimeLimit);
            }

            if (object.containsKey("videoLimitSize")) {
                double videoLimitSize = object.getDouble("videoLimitSize");
                albumConfig.setVideoLimitSize(videoLimitSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (videoEditConfig != null) {
            SelectAlbumParams.VideoEditConfigParams videoEditConfigParams = null;
            try {
                // If conversion fails, the params stay null and null is still passed to
                // getVideoEditConfig.
                videoEditConfigParams = JSON.parseObject(videoEditConfig.toJSONString(), SelectAlbumParams.VideoEditConfigParams.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            albumConfig.setVideoEditConfig(CRNAlbumPlugin.getVideoEditConfig(videoEditConfigParams));
        }

        //视频拍摄配置
        if (videoRecordConfigPrams != null) {
            SelectAlbumParams.VideoRecordConfigParams videoRecordConfigs = null;
            try {
                // Same pattern as the edit config: a parse failure passes null to
                // getVideoRecordConfig.
                videoRecordConfigs = JSON.parseObject(videoRecordConfigPrams.toJSONString(), SelectAlbumParams.VideoRecordConfigParams.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            albumConfig.setVideoRecordConfig(CRNAlbumPlugin.getVideoRecordConfig(videoRecordConfigs));
        }
        // If the key is absent, it reads as false, so no cover image is requested.
        albumConfig.setNeedVideoCoverImage(object.getBooleanValue("isNeedVideoCoverImage"));
        //设置返回图片的最大文件大小
        if (object.containsKey("maxReturnImageFileSize")) {
            long maxReturnImageFileSize = object.getLongValue("maxReturnImageFileSize");
            albumConfig.setMaxReturnImageFileSize(maxReturnImageFileSize);
        }
        // These final copies exist so the anonymous callback below can capture the configured
        // values.
        final AlbumConfig albumConfig2 = albumConfig;

        final boolean isNeedBase64ToH5 = isNeedBase64;
        //启动相册
        AlbumCore.create(albumConfig2).start(h5Activity, new AlbumSelectedCallback() {
            @Override
            public void imageSelected(final ArrayList<ImagePickerImageInfo> imagePickerImageInfos) {
                try {
                    // In force-upload mode, each pick becomes an ImageResult with the uploaded
                    // path from servicePath and the local nativePath. getImageLocation is called
                    // twice, and index 0 is used as longitude and index 1 as latitude.
                    // uploadedFileName is filled only when originImagePath is non-empty and that
                    // file exists on disk.
                    if (1 == isForceUpload) {
                        List<ImageResult> imageItems = new ArrayList<>();
                        for (ImagePickerImageInfo imagePickerImageInfo : imagePickerImageInfos) {
                            ImageResult imageInfo = new ImageResult();
                            imageInfo.success = true;
                            imageInfo.remoteUrl = imagePickerImageInfo.servicePath;
                            imageInfo.localPath = imagePickerImageInfo.nativePath;
                            imageInfo.longitude = AIbumImageUtils.getImageLocation(imageInfo.localPath)[0];
                            imageInfo.latitude = AIbumImageUtils.getImageLocation(imageInfo.localPath)[1];

                            if (!StringUtil.isEmpty(imagePickerImageInfo.originImagePath) && new File(imagePickerImageInfo.originImagePath).exists()) {
                                imageInfo.uploadedFileName = imagePickerImageInfo.uploadedFileName;
                            }
                            imageItems.add(imageInfo);
                        }
                        final JSONObject jsonObject = new JSONObject();
                        // The records are serialized with JsonUtils and re-parsed into an org.json
                        // array under the "images" key.
                        jsonObject.putOpt("images", new JSONArray(JsonUtils.toJson(imageItems)));
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBackToH5(urlCommand.getCallbackTagName(), jsonObject);
                            }
                        });
                    } else {
                        // File reads and base64 encoding run on a background thread, and the reply
                        // is switched back to the UI thread afterwards. A null list sends an empty
                        // JSON object directly from the callback's own thread.
                        if (imagePickerImageInfos != null) {
                            ThreadUtils.runOnBackgroundThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        final JSONObject jsonObject = new JSONObject();
                                        // Image editing selects the edited layout, which carries
                                        // before-edit paths and edited-image fields. Otherwise the
                                        // plain path list is used.
                                        if (isCanEditImage) {
                                            jsonObject.putOpt("images", getEditPicInfoList(isNeedBase64ToH5, imagePickerImageInfos));
                                        } else {
                                            jsonObject.putOpt("images", getPicInfoList(isNeedBase64ToH5, imagePickerImageInfos));
                                        }
                                        ThreadUtils.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                callBackToH5(urlCommand.getCallbackTagName(), jsonObject);
                                            }
                                        });
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            callBackToH5(urlCommand.getCallbackTagName(), new JSONObject());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Cancelling sends nothing, so the page's callback is never invoked for a cancelled
            // pick.
            @Override
            public void imageSelectedCancel() {

            }

            @Override
            public void imageFilterSelected(ImagePickerImageInfo imagePickerImageInfo, ImagePickerImageInfo imagePickerImageInfo2) {

            }

            @Override
            public void videoRecordOrEditSelected(VideoRecordOrEditInfo videoRecordOrEditInfo) {
                // Recorded or edited videos are answered through the same JSON path as picked
                // videos.
                callbackVideoSelected(videoRecordOrEditInfo, urlCommand.getCallbackTagName());
            }

            @Override
            public void videoSelected(VideoInfo videoInfo) {
                callbackVideoSelected(videoInfo, urlCommand.getCallbackTagName());
            }

            @Override
            public void videoSelectedCancel() {

            }

            @Override
            public void videoSelectedRecord() {

            }
        });
    }

    /**
     * Builds four parallel arrays with one entry per pick, so index i in each refers to the same
     * image. For an unedited pick, where beforeEditImagePath equals originImagePath,
     * editedImagePathList and editedBase64List get "". For an edited pick, they get
     * originImagePath and, when base64 is wanted, the base64 of imagePath. The two base64 arrays
     * are included in the result only when isNeedBase64 is true.
     */
    public static JSONObject getEditPicInfoList(boolean isNeedBase64, ArrayList<ImagePickerImageInfo> imagePickerImageInfos) {
        JSONArray photoList = new JSONArray();
        JSONArray imagePathList = new JSONArray();
        JSONArray editedBase64List = new JSONArray();
        JSONArray editedImagePath = new JSONArray();

        List<Object> imagesInfoList = new ArrayList<>();

        for (int i = 0; i < imagePickerImageInfos.size(); i++) {
            ImagePickerImageInfo imagePickerImageInfo = imagePickerImageInfos.get(i);

            //编辑前图片路径
            imagePathList.put(imagePickerImageInfo.beforeEditImagePath);
            //原图路径；与编辑前路径相同时为空字符串
            String editSandboxImageId = imagePickerImageInfo.originImagePath;
            //编辑后图片base64串；未编辑或不需要base64时为空字符串
            String afterEditSandboxImageId = "";

            // Equal paths are how this method detects that no edit was made.
            if (imagePickerImageInfo.beforeEditImagePath.equals(imagePickerImageInfo.originImagePath)) {
                editSandboxImageId = "";
                afterEditSandboxImageId = "";
            } else {
                if (isNeedBase64) {
                    afterEditSandboxImageId = imageToBase64(imagePickerImageInfo.imagePath);
                }
            }
            editedImagePath.put(editSandboxImageId);

            //编辑前压缩图片的base64串；不需要base64时为空字符串
            String afterEditBase64Image = "";
            if (isNeedBase64) {
                // photoList always carries the compressed pre-edit image, not the edited one.
                afterEditBase64Image = imageToBase64(imagePickerImageInfo.beforeEditImageCompressedPath);
            }
            // imageToBase64 returns null for an unreadable file. Turning that into "" keeps a slot
            // for every pick, so the arrays stay aligned.
            if (StringUtil.emptyOrNull(afterEditBase64Image)) {
                afterEditBase64Image = "";
            }

            photoList.put(afterEditBase64Image);
            // The same null-to-empty rule keeps editedBase64List aligned with the other arrays.
            editedBase64List.put(StringUtil.emptyOrNull(afterEditSandboxImageId) ? "" : afterEditSandboxImageId);

            //构建图片信息
            imagesInfoList.add(CRNAlbumPlugin.buildCallbackImageInfoItem(imagePickerImageInfo));
        }
        JSONObject result = new JSONObject();
        try {
            if (isNeedBase64) {
                result.put("photoList", photoList);
            }
            result.put("imagePathList", imagePathList);
            if (isNeedBase64) {
                result.put("editedBase64List", editedBase64List);
            }
            result.put("editedImagePathList", editedImagePath);
            JSONArray array = new JSONArray(JsonUtils.toJson(imagesInfoList));
            result.put("imagesInfo", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Unlike the edited layout, photoList here gets only non-empty base64 strings. If one of three
     * files cannot be read, photoList has two entries while imagePathList has three, so their
     * indices no longer match from that point on.
     */
    public static JSONObject getPicInfoList(boolean isNeedBase64, ArrayList<ImagePickerImageInfo> imagePickerImageInfos) {
        JSONArray photoList = new JSONArray();
        JSONArray imagePathList = new JSONArray();

        //创建缓存图片目录
        String CACH_PATH = FoundationContextHolder.context.getCacheDir().getAbsolutePath()
                + "/h5ImageCache";
        File f = new File(CACH_PATH);
        // The cache directory is deleted and recreated only when it already exists. It is not
        // created when absent.
        if (f.exists()) {
            f.delete();
            f.mkdirs();
        }

        List<Object> imagesInfoList = new ArrayList<>();
        for (int i = 0; i < imagePickerImageInfos.size(); i++) {
            ImagePickerImageInfo imagePickerImageInfo = imagePickerImageInfos.get(i);

            // Here the current imagePath is reported, which is the post-edit path when an edit was
            // made.
            imagePathList.put(imagePickerImageInfo.imagePath);

            String selectBase64Image = "";
            if (isNeedBase64) {
                selectBase64Image = imageToBase64(imagePickerImageInfo.imagePath);
            }
            if (!StringUtil.emptyOrNull(selectBase64Image)) {
                photoList.put(selectBase64Image);
            }

            //构建图片信息
            imagesInfoList.add(CRNAlbumPlugin.buildCallbackImageInfoItem(imagePickerImageInfo));
        }

        JSONObject result = new JSONObject();
        try {
            if (isNeedBase64) {
                result.put("photoList", photoList);
            }
            result.put("imagePathList", imagePathList);
            JSONArray array = new JSONArray(JsonUtils.toJson(imagesInfoList));
            result.put("imagesInfo", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * NO_WRAP gives a single-line string with no line breaks inside the JSON value. The result is
     * null when the file cannot be read or encoding throws, and callers must turn null into "" or
     * skip it.
     */
    private static String imageToBase64(String imagePath) {
        byte[] bytes = FileUtil.readBinaryFromFile(imagePath);
        String base64 = null;
        try {
            if (bytes != null) {
                base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base64;
    }

    /**
     * Only the force-upload branch uses this type. Its public fields are what JsonUtils.toJson
     * serializes into the "images" array.
     */
    @ProguardKeep
    public static class ImageResult {
        /**
         * The shown code only ever sets this to true.
         */
        public boolean success;

        public String localPath;//本地路径

        public String remoteUrl;//远程地址

        /**
         * This stays null unless the pick's original image file exists.
         */
        public String uploadedFileName;

        /**
         * Filled from index 0 of getImageLocation, and latitude below from index 1.
         */
        public double longitude;

        public double latitude;
    }

}
