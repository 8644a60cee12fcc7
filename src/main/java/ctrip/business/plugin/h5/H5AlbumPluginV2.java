/*
 * Bridges a WebView page to the native album picker. The three JavaScript entry points only choose
 * a view mode and pass the raw argument string to selectAlbum. selectAlbum turns the JSON
 * arguments into an AlbumConfig, starts AlbumCore and answers the page through callBackToH5 under
 * the command's callback tag. Selected videos go through CRNAlbumPlugin's JSON conversion in
 * callbackVideoSelected. Selected images are reported in one of two ways: as ImageResult records
 * with upload URLs and locations when force upload is on, or otherwise as path and optional base64
 * lists built on a background thread by getEditPicInfoList or getPicInfoList.
 */
package ctrip.business.plugin.h5;

import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;

import ctrip.android.view.h5v2.plugin.H5Plugin;
import ctrip.android.view.h5v2.plugin.H5URLCommand;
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

public class H5AlbumPluginV2 extends H5Plugin {

    public String TAG = "Photo_a";

    /**
     * Converts a picked or recorded video into the callback JSON and posts the callBackToH5 call
     * through mHandler. If the conversion throws, the exception is only printed and the page
     * receives no callback at all.
     */
    final void callbackVideoSelected(final Object ret, final String callbackTag) {
        try {
            JSONObject resultJson;
            resultJson = CRNAlbumPlugin.getCallbackVideosJsonObject(ret);
            final JSONObject resultJson2 = resultJson;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBackToH5(callbackTag, resultJson2);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开相册，只选择图片
     */
    @JavascriptInterface
    public void selectImage(String callbackData) {
        // View mode 0 falls into the final else branch of selectAlbum and selects ViewMode.IMG;
        // any value other than 1 or 2 would do the same.
        selectAlbum(callbackData, 0);
    }
    @JavascriptInterface
    public void selectImageAndVideo(String callbackData) {
        // View mode 1 maps to ViewMode.MULTI, so both images and videos can be picked.
        selectAlbum(callbackData, 1);
    }

    @JavascriptInterface
    public void selectVideo(String callBackData) {
        // View mode 2 maps to ViewMode.VIDEO.
        selectAlbum(callBackData, 2);
    }

    /**
     * Reads the page arguments, builds the album configuration step by step, and registers a
     * callback that answers the page later. When the argument dictionary is null nothing is
     * started and no callback is ever sent.
     */
    public void selectAlbum(String callbackData, int viewMode) {
        CRNAlbumPlugin.logAlbumInitParam(callbackData, InvokFromPlatform.HYBRID);
        // The command also supplies the callback tag that every later result is posted under.
        final H5URLCommand command = new H5URLCommand(callbackData, "fast");
        com.alibaba.fastjson.JSONObject json = command.getArgumentsDict2();
        if (null != json) {
            // fastjson's getIntValue returns 0 for an absent key, so every int flag read this way
            // is off by default, and a missing count gives a max count of 0.
            final int maxSelectableCount = json.getIntValue("maxSelectableCount");
            String cannelBU = json.getString("buChanel");
            String source = json.getString("source");
            String ext = json.getString("ext");
            String maskImageUrl = json.getString("cameraMaskImageUrl");
            String finishText = json.getString("finishText");
            int canEdit = json.getIntValue("isCanEdit");
            // getBooleanValue would give false for an absent key, so containsKey is checked first
            // to make base64 output default to true; only an explicit false turns it off.
            final boolean needBase64 = json.containsKey("needBase64") ? json.getBooleanValue("needBase64") : true;
            // Later decides whether the non-upload result is built by getEditPicInfoList or
            // getPicInfoList.
            final boolean canEditImage = json.getBooleanValue("isCanEditImage");
            // Only the value 1 switches the image callback to the ImageResult path below.
            final int isForceUpload = json.getIntValue("isForceUpload");
            //1 时可点击选择图片
            int imagePreViewModel = json.getIntValue("imagePreViewModel");
            int themeColorType = json.getIntValue("themeColorType");
            com.alibaba.fastjson.JSONObject imageFilterConfigs = json.getJSONObject("imageFilterConfig");
            com.alibaba.fastjson.JSONObject imageTakePreConfigs = json.getJSONObject("imageTakePreConfigs");
            com.alibaba.fastjson.JSONObject videoRecordJson = json.getJSONObject("videoRecordConfigs");
            com.alibaba.fastjson.JSONObject videoEditJson = json.getJSONObject("videoEditConfigs");
            // These defaults matter only when the matching sub-object is present, because the
            // filter and cut configs are built only in that case.
            String biztype = "";
            int isFilterable = 0;
            int isOriginImage = 0;
            ArrayList<AlbumFilterConfig.RATIO_STATE> ratios = null;
            String cutFinishText = "";
            int scaleIsRation43 = 0;
            if (null != imageFilterConfigs) {
                biztype = imageFilterConfigs.getString("biztype");
                isFilterable = imageFilterConfigs.getIntValue("showFilter");
                isOriginImage = imageFilterConfigs.getIntValue("isOriginImage");
                // "ratios" is read as a string and parsed as a list of Integers. Any exception in
                // parsing or conversion leaves ratios null, so no ratio state is set on the filter
                // config.
                try {
                    ratios = CRNAlbumPlugin.transToRatioList(JSON.parseArray(imageFilterConfigs.getString("ratios"), Integer.class));
                } catch (Exception e) {
                    ratios = null;
                }
            }
            com.alibaba.fastjson.JSONObject imageCutJson = json.getJSONObject("imageCutConfigs");
            if (null != imageCutJson) {
                cutFinishText = imageCutJson.getString("finishText");
                // A scale value of 1 later selects the 4:3 cut ratio; any other value leaves the
                // cut scale type unset.
                scaleIsRation43 = imageCutJson.getIntValue("scale");
            }


            AlbumConfig albumConfig = new AlbumConfig();
            albumConfig.setMaxCount(maxSelectableCount);
            albumConfig.setBUChannel(cannelBU);
            albumConfig.setSource(source);
            albumConfig.setExt(ext);
            albumConfig.setMaskImageUrl(maskImageUrl);
            albumConfig.setFinishText(finishText);
            // Maps the entry point's view mode: 1 is MULTI, 2 is VIDEO, and everything else is
            // IMG.
            if (1 == (viewMode)) {
                albumConfig.showViewMode(AlbumConfig.ViewMode.MULTI);
            } else if (2 == viewMode) {
                albumConfig.showViewMode(AlbumConfig.ViewMode.VIDEO);
            } else {
                albumConfig.showViewMode(AlbumConfig.ViewMode.IMG);
            }
            if (1 == canEdit) {
                albumConfig.canEdit();
            }

            if (canEditImage) {
                albumConfig.canEditImage();
            }
            if (null != imageCutJson) {
                AlbumCutConfig cutConfig = new AlbumCutConfig();
                cutConfig.setFinishText(cutFinishText);
                if (1 == scaleIsRation43) {
                    cutConfig.setScaleType(AlbumCutConfig.SCALE_TYPE.RATIO_4_3);//裁剪的宽高比例为4:3
                }
                // getDouble returns a boxed Double that is null when the key is absent, so an
                // aspect ratio is applied only when the page sent one.
                if (imageCutJson.getDouble("aspectRatio") != null) {
                    cutConfig.setAspectRatio(imageCutJson.getDouble("aspectRatio"));
                }
                albumConfig.setCutConfig(cutConfig);
            }

            if (1 == isForceUpload) {
                albumConfig.forceUpload();//带Url返回
            }

            if (1 == imagePreViewModel) {
                albumConfig.canClickSelect();
            }
            // Only the value 1 gives the green theme; any other value, including an absent key,
            // gives blue.
            if (1 == themeColorType) {
                albumConfig.setAlbumTheme(AlbumConfig.AlbumTheme.GREEN);//相册主题色
            } else {
                albumConfig.setAlbumTheme(AlbumConfig.AlbumTheme.BLUE);//相册主题色
            }

            if (null != imageFilterConfigs){
                AlbumFilterConfig filterConfig = new AlbumFilterConfig();
                filterConfig.setBizType(biztype);
                if (1 == isFilterable){
                    filterConfig.showFilter();
                }
                if (1 == isOriginImage){
                    filterConfig.setReturnOrigin();
                }
                if (null != ratios && ratios.size() > 0){
                    filterConfig.setRatioState(ratios);
                }

                filterConfig.setCameraMaskImageUrl(imageFilterConfigs.getString("cameraMaskImageUrl"));
                albumConfig.setFilterConfig(filterConfig);
            }

            if (null != imageTakePreConfigs){
                ImageTakePreConfig takePreConfig = new ImageTakePreConfig();
                takePreConfig.setFinishText(imageTakePreConfigs.getString("finishText"));
                albumConfig.setImageTakePreConfig(takePreConfig);
            }
            //是否隐藏拍照按钮
            if (json.containsKey("isHideTakePhoto")) {
                albumConfig.hideTakePhoto(json.getBooleanValue("isHideTakePhoto"));
            }
            //是否隐藏拍摄按钮
            if (json.containsKey("isHideTakeVideo")) {
                albumConfig.hideTakeVideo(json.getBooleanValue("isHideTakeVideo"));
            }
            //是否显示动图
            if (json.containsKey("isShowGif")) {
                albumConfig.setIsShowGif(json.getBooleanValue("isShowGif"));
            }
            // The three limits share one try block. If one value cannot be converted, for example
            // a non-numeric lessTimeLimit, the exception skips the settings that follow it in the
            // block.
            try {
                //设置最短可以允许选取的视频时长
                if (json.containsKey("lessTimeLimit")) {
                    albumConfig.setSelectVideoLessTime(json.getIntValue("lessTimeLimit"));
                }
                //设置最长可以允许选取的视频时长
                if (json.containsKey("longTimeLimit")) {
                    albumConfig.setSelectVideoLongTime(json.getIntValue("longTimeLimit"));
                }
                //设置选取视频的大小上限
                if (json.containsKey("videoLimitSize")) {
                    albumConfig.setVideoLimitSize(json.getDouble("videoLimitSize"));
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            if (videoEditJson != null) {

                // If parsing throws, the params stay null and null is still passed to
                // getVideoEditConfig, so the edit config is set either way.
                SelectAlbumParams.VideoEditConfigParams videoEditConfigParams = null;
                try {
                    videoEditConfigParams = JSON.parseObject(videoEditJson.toJSONString(), SelectAlbumParams.VideoEditConfigParams.class);
                } catch (Exception e){
                    e.printStackTrace();
                }
                albumConfig.setVideoEditConfig(CRNAlbumPlugin.getVideoEditConfig(videoEditConfigParams));
            }
            if (videoRecordJson != null){
                SelectAlbumParams.VideoRecordConfigParams videoRecordConfigParams = null;
                try {
                    videoRecordConfigParams = JSON.parseObject(videoRecordJson.toJSONString(), SelectAlbumParams.VideoRecordConfigParams.class);
                } catch (Exception e){
                    e.printStackTrace();
                }
                albumConfig.setVideoRecordConfig(CRNAlbumPlugin.getVideoRecordConfig(videoRecordConfigParams));
            }
            // An absent key reads as false, so video cover images are off unless requested.
            albumConfig.setNeedVideoCoverImage(json.getBooleanValue("isNeedVideoCoverImage"));
            //设置h5返回图片file的最大size
            if (json.containsKey("maxReturnImageFileSize")) {
                albumConfig.setMaxReturnImageFileSize(json.getLongValue("maxReturnImageFileSize"));
            }

            // Opens the picker on the hosting H5 activity. Only the image and video selection
            // callbacks answer the page; cancel, filter and record callbacks send nothing back.
            AlbumCore.create(albumConfig).start(h5Activity, new AlbumSelectedCallback() {
                @Override
                public void imageSelectedCancel() {

                }

                @Override
                public void imageFilterSelected(ImagePickerImageInfo originImageInfo, ImagePickerImageInfo filterImageInfo) {
                }

                @Override
                public void imageSelected(final ArrayList<ImagePickerImageInfo> imageList) {
                    // The force-upload branch builds its result on the thread that delivers this
                    // callback and posts the callBackToH5 call through mHandler.
                    try {
                        if (1 == isForceUpload){
                            List<ImageResult> imageResultsList = new ArrayList<>();
                            for (ImagePickerImageInfo imageInfo : imageList) {
                                ImageResult imageResult = new ImageResult();
                                imageResult.success = true;
                                imageResult.remoteUrl = imageInfo.servicePath;
                                imageResult.localPath = imageInfo.nativePath;
                                // The returned array is read with index 0 as longitude and index 1
                                // as latitude.
                                double[] location = AIbumImageUtils.getImageLocation(imageResult.localPath);
                                imageResult.longitude = location[0];
                                imageResult.latitude = location[1];
                                // The uploaded file name is attached only when the original image
                                // path is non-empty and the file still exists on disk; otherwise
                                // the field keeps its default.
                                if(!StringUtil.isEmpty(imageInfo.originImagePath) && new File(imageInfo.originImagePath).exists()) {
                                    imageResult.uploadedFileName = imageInfo.uploadedFileName;
                                }
                                imageResultsList.add(imageResult);
                            }
                            final JSONObject object = new JSONObject();
                            // The list is serialized to a JSON string with JsonUtils and parsed
                            // again into an org.json array so it can go into the result object.
                            object.putOpt("images", new JSONArray(JsonUtils.toJson(imageResultsList)));
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBackToH5(command.getCallbackTagName(), object);
                                }
                            });
                        } else {
                            if (imageList != null) {
                                // Reading files and base64 encoding can be slow, so they run on a
                                // background thread; only the final callBackToH5 call is moved
                                // back to the UI thread.
                                ThreadUtils.runOnBackgroundThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            final JSONObject object = new JSONObject();
                                            if (canEditImage) {
                                                object.putOpt("images", getEditPicInfoList(needBase64, imageList));
                                            } else {
                                                object.putOpt("images", getPicInfoList(needBase64, imageList));
                                            }
                                            ThreadUtils.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    callBackToH5(command.getCallbackTagName(), object);
                                                }
                                            });
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            } else {
                                // A null image list is answered at once with an empty JSON object.
                                callBackToH5(command.getCallbackTagName(), new JSONObject());
                            }

                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                }

                @Override
                public void videoSelected(VideoInfo videosInfo) {
                    callbackVideoSelected(videosInfo, command.getCallbackTagName());
                }

                @Override
                public void videoRecordOrEditSelected(VideoRecordOrEditInfo videoRecordOrEditInfo) {
                    callbackVideoSelected(videoRecordOrEditInfo, command.getCallbackTagName());
                }

                @Override
                public void videoSelectedRecord() {

                }

                @Override
                public void videoSelectedCancel() {

                }
            });
        }
    }

    /**
     * Builds parallel arrays that share one index per selected image. imagePathList holds the
     * pre-edit path. editedImagePathList holds originImagePath, or "" when the image was not
     * edited. The two base64 arrays encode the compressed pre-edit image and the edited image.
     * Example with needBase64 false, image A unedited and image B edited to B2: imagePathList is
     * [A, B], editedImagePathList is ["", B2], and neither base64 key is written.
     */
    public static JSONObject getEditPicInfoList(boolean needBase64, ArrayList<ImagePickerImageInfo> imageList) {
        JSONArray photoList = new JSONArray();
        JSONArray originalImageSrcList = new JSONArray();
        JSONArray editImageBase64List = new JSONArray();
        JSONArray editImagePaths = new JSONArray();
        List<Object> imagesInfoList = new ArrayList<>();
        for (int i = 0; i < imageList.size(); i++) {
            //返回图片base64编码（可选）与本地图片地址
            ImagePickerImageInfo imageDataItem = imageList.get(i);
            originalImageSrcList.put(imageDataItem.beforeEditImagePath);
            String oringnalImagePath = imageDataItem.originImagePath;
            String editImagePath = "";
            String photo = "";
            // Equal paths mean the image was not edited. The edited path is then cleared, and no
            // edited base64 is produced.
            if (imageDataItem.beforeEditImagePath.equals(oringnalImagePath)) {
                oringnalImagePath = "";
            } else {
                if (needBase64) {
                    editImagePath = imageToBase64(imageDataItem.imagePath);
                }
            }
            editImagePaths.put(oringnalImagePath);
            if (needBase64) {
                photo = imageToBase64(imageDataItem.beforeEditImageCompressedPath);
            }
            // imageToBase64 returns null when the file cannot be read. Replacing null with ""
            // keeps one entry per image, so the indexes in all arrays stay aligned.
            if (StringUtil.emptyOrNull(photo)) {
                photo = "";//以防imageToBase64返回空
            }
            photoList.put(photo);
            if (StringUtil.emptyOrNull(editImagePath)) {
                editImagePath = "";//以防imageToBase64返回空
            }
            editImageBase64List.put(editImagePath);
            imagesInfoList.add(CRNAlbumPlugin.buildCallbackImageInfoItem(imageDataItem));
        }
        JSONObject object = new JSONObject();
        try {
            // The base64 arrays are added only when requested; the path arrays and imagesInfo are
            // always present.
            if (needBase64) {
                object.put("photoList", photoList);
            }
            object.put("imagePathList", originalImageSrcList);
            if (needBase64){
                object.put("editedBase64List", editImageBase64List);
            }
            object.put("editedImagePathList", editImagePaths);
            // Per-image details come from CRNAlbumPlugin.buildCallbackImageInfoItem, in the same
            // order as the path arrays.
            object.put("imagesInfo", new JSONArray(JsonUtils.toJson(imagesInfoList)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Result builder for images without edit support. photoList receives only non-empty encodings,
     * so it can be shorter than imagePathList: with three images where the second cannot be read,
     * imagePathList has 3 entries and photoList has 2.
     */
    public static JSONObject getPicInfoList(boolean needBase64, ArrayList<ImagePickerImageInfo> imageList) {
        JSONArray photoList = new JSONArray();
        JSONArray imagePathList = new JSONArray();

        // The h5ImageCache folder under the app cache directory is deleted and recreated only when
        // it already exists; when it is absent, this method does not create it.
        String downloadImagePath = FoundationContextHolder.context.getCacheDir().getAbsolutePath() + "/h5ImageCache";
        File downloadImageDirFile = new File(downloadImagePath);
        if (downloadImageDirFile.exists()) {
            downloadImageDirFile.delete();
            downloadImageDirFile.mkdirs();
        }

        List<Object> imagesInfoList = new ArrayList<>();
        for (int i = 0; i < imageList.size(); i++) {
            //返回图片base64编码（可选）与本地图片地址
            ImagePickerImageInfo imageSelectInfo = imageList.get(i);
            imagePathList.put(imageSelectInfo.imagePath);
            String photo = "";
            if (needBase64) {
                photo = imageToBase64(imageSelectInfo.imagePath);
            }

            // An empty or null encoding is dropped here rather than stored as "", unlike in
            // getEditPicInfoList.
            if (!StringUtil.emptyOrNull(photo)) {
                photoList.put(photo);
            }
            imagesInfoList.add(CRNAlbumPlugin.buildCallbackImageInfoItem(imageSelectInfo));
        }
        JSONObject object = new JSONObject();
        try {
            if (needBase64) {
                object.put("photoList", photoList);
            }
            object.put("imagePathList", imagePathList);
            object.put("imagesInfo", new JSONArray(JsonUtils.toJson(imagesInfoList)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
    /**
     * Reads the whole file into memory and returns it as base64 with NO_WRAP, so the string has no
     * line breaks. It returns null when the read yields no data or the encoding throws, and
     * callers handle that null.
     */
    private static String imageToBase64(String path) {
        byte[] data = FileUtil.readBinaryFromFile(path);
        String result = null;
        if (data != null) {
            try {
                result = Base64.encodeToString(data, Base64.NO_WRAP);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * One entry of the "images" array sent in force-upload mode. The shown code always sets
     * success to true, takes the coordinates from the local file's location, and sets
     * uploadedFileName only when the original file exists.
     */
    public static class ImageResult {
        public boolean success;
        public String remoteUrl;
        public String localPath;
        public double longitude;
        public double latitude;
        public String uploadedFileName;
    }
}
