/*
 * Hosts the album picker screen. It reads an AlbumConfig, a request id and a launch timestamp from
 * the starting intent, then shows an image or video picker fragment in the frame_select container.
 * It sends the user's choice to the AlbumCallback that AlbumCore keeps under that request id. A
 * pick may first go through a camera filter, a multi-image edit, a video record or a video edit
 * screen before the result is delivered. The video paths and the multi-edit path finish the
 * activity themselves. Each delivery or cancel is also traced with the biztype, source and ext
 * from the config.
 */
package ctrip.business.pic.album.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.ctrip.apm.uiwatch.UIWatchIgnore;

import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.commoncomponent.R;
import ctrip.base.commoncomponent.language.ComponentLanguageData;
import ctrip.base.commoncomponent.language.ComponentLanguageManager;
import ctrip.base.commoncomponent.util.CCFileStorageManagerUtil;
import ctrip.base.ui.videoeditor.CTVideoEditStartManager;
import ctrip.base.ui.videoeditor.config.VideoEditConfig;
import ctrip.base.ui.videoeditor.config.VideoRecordConfig;
import ctrip.base.ui.videoeditor.interfaces.VideoEditCallBack;
import ctrip.base.ui.videoeditor.interfaces.VideoRecordCallBack;
import ctrip.base.ui.videoeditor.model.VideoRecordOrEditInfo;
import ctrip.base.ui.videoeditor.utils.VideoEditUtil;
import ctrip.business.pic.album.AlbumCore;
import ctrip.business.pic.album.core.AlbumCallback;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.core.AlbumSelectedCallback;
import ctrip.business.pic.album.model.ImageInfo;
import ctrip.business.pic.album.model.ImagePickerImageInfo;
import ctrip.business.pic.album.model.TakePhotoResultInfo;
import ctrip.business.pic.album.model.VideoInfo;
import ctrip.business.pic.album.ui.base.AlbumBaseActivity;
import ctrip.business.pic.album.utils.AIbumImageUtils;
import ctrip.business.pic.album.utils.AIbumInfoUtil;
import ctrip.business.pic.album.utils.AlbumGalleryHelper;
import ctrip.business.pic.album.utils.AlbumThemeUtils;
import ctrip.business.pic.edit.imagesedit.CTMultipleImagesEditManager;
import ctrip.business.pic.edit.imagesedit.model.CTImageFilterModel;
import ctrip.business.pic.edit.imagesedit.model.CTImageMetadata;
import ctrip.business.pic.edit.imagesedit.model.CTMultipleImagesEditConfig;
import ctrip.business.pic.edit.imagesedit.model.CTMultipleImagesEditImageModel;
import ctrip.business.pic.edit.imagesedit.model.CTMultipleImagesEditResult;
import ctrip.business.pic.picupload.ImagePickerUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Picker screen whose results reach the caller only through the callback registered in AlbumCore
 * under intentId. The fragments call back into its public and package-private methods.
 */
@UIWatchIgnore
public class PicSelectActivity extends AlbumBaseActivity {

    private static final String TAG = "PicSelectActivity";

    /**
     * Title bar holding the back button and the image/video tabs. It is only visible in MULTI view
     * mode.
     */
    private RelativeLayout pic_select_title_layout;
    private RadioButton pic_select_image;
    private RelativeLayout pic_select_title_back;
    private RadioGroup pic_select_title_rg;
    private RadioButton pic_select_video;

    private SelectImageFragment imageFragment;
    private SelectVideoFragment videoFragment;
    /**
     * Records which fragment is on screen, so the back button knows whether to send an image
     * cancel or a video cancel. It starts as true and becomes false when the screen opens in VIDEO
     * mode or the video tab is chosen.
     */
    private boolean isImageFragment = true;
    /**
     * Key used to look up the caller's AlbumCallback in AlbumCore. It is released again in
     * onDestroy.
     */
    private String intentId;

    /**
     * Fixed when the class is loaded. Thumbnails and scaled copies are written under this folder
     * as "/thumbnail_" or "/scaled_" plus the source file name, so a.jpg becomes
     * pickertemp/thumbnail_a.jpg. Two sources with the same file name therefore share a target
     * path.
     */
    public static final String PICSELECT_TEMPFOLDER_PATH = CCFileStorageManagerUtil.getTempMediaPath() + "pickertemp";
    private AlbumConfig mAlbumConfig;
    /**
     * Launch timestamp in milliseconds taken from the intent. It stays 0 when the extra is absent,
     * and then logCallTime records nothing.
     */
    private long callTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_pic_select_layout);
        // The config and id must be read before initViews, because the view mode decides which
        // fragment and which title bar state to show.
        intentId = getIntent().getStringExtra("intent_id_key");
        mAlbumConfig = (AlbumConfig) getIntent().getSerializableExtra("AlbumConfig");
        callTime = getIntent().getLongExtra("CallTimeMillis", 0);
        initViews();
        initEvents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the caller's callback. Any delivery attempted after this finds no callback
        // and is skipped by the null checks.
        AlbumCore.removeAlbumCallbackByIntentId(intentId);
    }

    private void initViews() {
        pic_select_title_layout = (RelativeLayout) findViewById(R.id.pic_select_title_layout);

        // VIDEO mode opens the video fragment directly. Every other mode, including MULTI, starts
        // on the image fragment, and isImageFragment keeps its initial true.
        if (getAlbumConfig().getViewMode() == AlbumConfig.ViewMode.VIDEO) {
            isImageFragment = false;
            videoFragment = new SelectVideoFragment();
            CtripFragmentExchangeController.initFragment(getSupportFragmentManager(), videoFragment, "VIDEO_PICKER_FRAGMENT", R.id.frame_select);
        } else {
            imageFragment = new SelectImageFragment();
            CtripFragmentExchangeController.initFragment(getSupportFragmentManager(), imageFragment, "IMAGE_PICKER_FRAGMENT", R.id.frame_select);
        }

        pic_select_title_back = (RelativeLayout) findViewById(R.id.pic_select_title_back);
        pic_select_title_rg = (RadioGroup) findViewById(R.id.pic_select_title_rg);
        pic_select_image = (RadioButton) findViewById(R.id.pic_select_image);
        pic_select_video = (RadioButton) findViewById(R.id.pic_select_video);

        // Only MULTI mode shows the tabs that let the user switch between images and videos.
        if (getAlbumConfig().getViewMode() == AlbumConfig.ViewMode.MULTI) {
            pic_select_title_layout.setVisibility(View.VISIBLE);
        } else {
            pic_select_title_layout.setVisibility(View.GONE);
        }
        pic_select_image.setText(ComponentLanguageManager.getLanguageText(ComponentLanguageData.getPicTitleData()));
        pic_select_video.setText(ComponentLanguageManager.getLanguageText(ComponentLanguageData.getVideoTitleData()));
        // The boolean picks the tab variant for the image tab (false) and the video tab (true).
        AlbumThemeUtils.setTabTheme(this, pic_select_image, false, getAlbumConfig());
        AlbumThemeUtils.setTabTheme(this, pic_select_video, true, getAlbumConfig());
    }

    private void initEvents() {
        pic_select_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel is sent to the callback before finish, and it matches the fragment
                // currently shown.
                Map<String, Object> map = getLogBaseMap();
                if (isImageFragment) {
                    map.put("mode", "picture");
                    imageSelectedCancel();
                } else {
                    map.put("mode", "video");
                    videoSelectedCancel();
                }
                UBTLogUtil.logAction("c_album_back", map);
                finish();
            }
        });
        pic_select_title_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                LogUtil.e(TAG, "checkedId==" + checkedId);
                // Every tab change builds a fresh fragment and replaces the current one, so the
                // previous tab's selection state is not carried over.
                if (checkedId == R.id.pic_select_image) {
                    isImageFragment = true;
                    imageFragment = new SelectImageFragment();
                    CtripFragmentExchangeController.replaceFragment(getSupportFragmentManager(), imageFragment, "IMAGE_PICKER_FRAGMENT", R.id.frame_select);
                } else if (checkedId == R.id.pic_select_video) {
                    isImageFragment = false;
                    videoFragment = new SelectVideoFragment();
                    CtripFragmentExchangeController.replaceFragment(getSupportFragmentManager(), videoFragment, "VIDEO_PICKER_FRAGMENT", R.id.frame_select);
                }
            }
        });
    }

    /**
     * Public so the fragments can report how long loading took. The mode tag comes from the
     * config's view mode.
     */
    public void logCall(double loadingTime) {
        Map<String, Object> map = getLogBaseMap();
        map.put("mode", getMode());
        map.put("loadingtime", loadingTime);
        UBTLogUtil.logTrace("o_img_call", map);
    }

    /**
     * Traces one delivered item, using the file suffix of its path as the media type. Video items
     * pass an empty filter name.
     */
    private void itemCallBackLog(boolean isImage, String path, String filterName) {
        Map<String, Object> map = getLogBaseMap();
        map.put("mediaType", AIbumInfoUtil.getFileSuffix(path));
        map.put("mode", getMode());
        map.put("filtername", filterName);
        UBTLogUtil.logTrace("o_img_callback", map);
    }

    /**
     * Maps the view mode to a log tag. It returns null for a mode other than MULTI, IMG or VIDEO,
     * and that null then goes into the log map.
     */
    private String getMode() {
        if (getAlbumConfig().getViewMode() == AlbumConfig.ViewMode.MULTI) {
            return "all";
        } else if (getAlbumConfig().getViewMode() == AlbumConfig.ViewMode.IMG) {
            return "picture";
        } else if (getAlbumConfig().getViewMode() == AlbumConfig.ViewMode.VIDEO) {
            return "video";
        }
        return null;
    }

    /**
     * A fresh map is built on every call, so callers can add their own keys without affecting one
     * another.
     */
    public Map<String, Object> getLogBaseMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("biztype", getAlbumConfig().getBuChannel());
        map.put("source", getAlbumConfig().getSource());
        map.put("ext", getAlbumConfig().getExt());
        return map;
    }

    @Override
    public Map<String, Object> getPageCodeData() {
        return getLogBaseMap();
    }

    @Override
    public String getPageCode() {
        if (getAlbumConfig().getViewMode() == AlbumConfig.ViewMode.MULTI) {
            return "widget_all_select";
        } else if (getAlbumConfig().getViewMode() == AlbumConfig.ViewMode.IMG) {
            return "widget_img_select";
        } else if (getAlbumConfig().getViewMode() == AlbumConfig.ViewMode.VIDEO) {
            return "widget_video_select";
        }
        return null;
    }

    /**
     * Lazily falls back to a default AlbumConfig when the intent carried none, so callers never
     * get null. Later calls then share that same instance.
     */
    public AlbumConfig getAlbumConfig() {
        if (mAlbumConfig == null)
            mAlbumConfig = new AlbumConfig();
        return mAlbumConfig;
    }

    /**
     * Items are logged and delivered only while a callback is registered. Otherwise the selection
     * is silently dropped, and this method does not finish the activity.
     */
    public void imageSelected(ArrayList<ImagePickerImageInfo> list) {
        AlbumCallback albumCallback = getAlbumCallback();
        if (albumCallback != null) {
            imageListCallBackLog(list);
            albumCallback.imageSelected(list);
        }
    }

    /**
     * The first argument is the unfiltered image and the second the filtered one, matching the
     * order used by onImageFilterSelected.
     */
    public void imageFilterSelected(ImagePickerImageInfo filterOri, ImagePickerImageInfo filterDest) {
        AlbumCallback albumCallback = getAlbumCallback();
        if (albumCallback != null) {
            albumCallback.imageFilterSelected(filterOri, filterDest);
        }
    }

    public void imageSelectedCancel() {
        AlbumCallback albumCallback = getAlbumCallback();
        if (albumCallback != null) {
            albumCallback.imageSelectedCancel();
        }
    }

    /** The page takes the photo with its own camera: the tap is handed back to it. */
    public void imageSelectCustomeCamera() {
        AlbumCallback albumCallback = getAlbumCallback();
        // Only callers that implement AlbumSelectedCallback can take over the camera. For any
        // other callback, or none, the tap does nothing.
        if (albumCallback instanceof AlbumSelectedCallback) {
            ((AlbumSelectedCallback) albumCallback).imageSelectedCustomerCamera();
        }
    }

    public void videoSelectedCancel() {
        AlbumCallback albumCallback = getAlbumCallback();
        if (albumCallback != null) {
            albumCallback.videoSelectedCancel();
        }
    }

    /**
     * Null lists and null entries are skipped. Every other item is traced as an image with its own
     * path and filter name.
     */
    private void imageListCallBackLog(ArrayList<ImagePickerImageInfo> list) {
        if (list != null) {
            for (ImagePickerImageInfo imagePickerImageInfo : list) {
                if (imagePickerImageInfo != null) {
                    itemCallBackLog(true, imagePickerImageInfo.imagePath, imagePickerImageInfo.filterName);
                }
            }
        }
    }

    /**
     * An edit config takes priority: the video goes to the editor, and the result returns through
     * videoRecordOrEditSelectedCallback. Without one, a cover frame is extracted first if the
     * config asks for it, and then the VideoInfo is delivered.
     */
    public void videoSelected(final VideoInfo video) {
        VideoEditConfig videoEditConfig = getAlbumConfig().getVideoEditConfig();
        if (videoEditConfig != null) {
            toEditVideoPager(videoEditConfig, video.getVideoPath(), false);
        } else {
            if (getAlbumConfig().isNeedVideoCoverImage()) {
                try {
                    // A failure to show the progress view is swallowed so the cover extraction
                    // still runs.
                    showProcessView(false, "", false, false, false, "", null);
                } catch (Exception ex) {
                }
                // Extraction is asynchronous. The video is delivered and the activity finished
                // only in the completion callback, after the cover path has been set on it.
                VideoEditUtil.asynFetchVideoFirstFrameFilePath(video.getVideoPath(), new VideoEditUtil.OnFetchVideoFirstFrameFileCallback() {
                    @Override
                    public void onComplected(String VideoCoverPath) {
                        video.setVideoCoverPath(VideoCoverPath);
                        callbackSelectVideoInfo(video);
                    }
                });
            } else {
                callbackSelectVideoInfo(video);
            }
        }
    }

    /**
     * Without a record config, the caller handles recording itself: it is notified through
     * videoSelectedRecord and the picker closes. With a record config, the built-in recorder is
     * started and its result is handled in onVideoRecordComplete.
     */
    public void videoSelectedRecord() {
        VideoRecordConfig videoRecordConfig = getAlbumConfig().getVideoRecordConfig();
        VideoEditConfig videoEditConfig = getAlbumConfig().getVideoEditConfig();
        if (videoRecordConfig != null) {
            // Empty biztype and source are filled from the album config, so the recorder is tagged
            // like the picker. Values the caller already set are kept.
            if (TextUtils.isEmpty(videoRecordConfig.getBiztype())) {
                videoRecordConfig.setBiztype(getAlbumConfig().getBuChannel());
            }
            if (TextUtils.isEmpty(videoRecordConfig.getSource())) {
                videoRecordConfig.setSource(getAlbumConfig().getSource());
            }
            CTVideoEditStartManager.startVideoRecord(this, videoRecordConfig, new VideoRecordCallBack() {
                @Override
                public void onVideoRecordComplete(VideoRecordOrEditInfo info) {
                    PicSelectActivity.this.onVideoRecordComplete(info);
                }
            });
        } else {
            AlbumCallback albumCallback = getAlbumCallback();
            if (albumCallback != null) {
                albumCallback.videoSelectedRecord();
            }
            finish();
        }
    }

    /**
     * Follows the same branching as videoSelected, but a recorded clip is delivered as
     * VideoRecordOrEditInfo rather than as VideoInfo.
     */
    private void onVideoRecordComplete(final VideoRecordOrEditInfo info) {
        final VideoEditConfig videoEditConfig = getAlbumConfig().getVideoEditConfig();
        if (videoEditConfig != null) {
            toEditVideoPager(videoEditConfig, info.getVideoPath(), true);
        } else {
            if (getAlbumConfig().isNeedVideoCoverImage()) {
                try {
                    showProcessView(false, "", false, false, false, "", null);
                } catch (Exception ex) {
                }
                VideoEditUtil.asynFetchVideoFirstFrameFilePath(info.getVideoPath(), new VideoEditUtil.OnFetchVideoFirstFrameFileCallback() {
                    @Override
                    public void onComplected(String VideoCoverPath) {
                        info.setVideoCoverPath(VideoCoverPath);
                        videoRecordOrEditSelectedCallback(info);
                    }
                });
            } else {
                videoRecordOrEditSelectedCallback(info);
            }
        }
    }

    /**
     * Only AlbumSelectedCallback implementations receive recorded or edited videos. The activity
     * finishes in every case, even when there is no such callback or the info is null.
     */
    private void videoRecordOrEditSelectedCallback(VideoRecordOrEditInfo info) {
        AlbumCallback albumCallback = getAlbumCallback();
        if (albumCallback != null && albumCallback instanceof AlbumSelectedCallback) {
            ((AlbumSelectedCallback) albumCallback).videoRecordOrEditSelected(info);
        }
        if (info != null) {
            itemCallBackLog(false, info.getVideoPath(), "");
        }
        finish();
    }

    /**
     * Fills any empty biztype, source or ext from the album config and points the editor at the
     * given video. The edit config object from AlbumConfig is modified in place.
     */
    private void toEditVideoPager(final VideoEditConfig videoEditConfig, final String videoPath, final boolean isVideoRecord) {
        if (TextUtils.isEmpty(videoEditConfig.getBiztype())) {
            videoEditConfig.setBiztype(getAlbumConfig().getBuChannel());
        }
        if (TextUtils.isEmpty(videoEditConfig.getSource())) {
            videoEditConfig.setSource(getAlbumConfig().getSource());
        }
        if (TextUtils.isEmpty(videoEditConfig.getExt())) {
            videoEditConfig.setExt(getAlbumConfig().getExt());
        }

        videoEditConfig.setVideoPath(videoPath);
        CTVideoEditStartManager.startVideoEdit(this, videoEditConfig, new VideoEditCallBack() {
            @Override
            public void onVideoEditComplete(VideoRecordOrEditInfo info) {
                videoRecordOrEditSelectedCallback(info);
            }
        });
    }

    /**
     * Unlike image delivery, this closes the picker even when no callback is registered.
     */
    private void callbackSelectVideoInfo(VideoInfo video) {
        AlbumCallback albumCallback = getAlbumCallback();
        if (albumCallback != null) {
            albumCallback.videoSelected(video);
            itemCallBackLog(false, video.getVideoPath(), "");
        }
        finish();
    }

    /**
     * Looks the callback up on every call instead of caching it, so it returns null once AlbumCore
     * no longer holds an entry for intentId.
     */
    private AlbumCallback getAlbumCallback() {
        return AlbumCore.getAlbumCallbackByIntentId(intentId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume logs the launch time, so returning from the editor or recorder
        // does not log it again.
        if (!hasOnResume) {
            hasOnResume = true;
            logCallTime();
        }
    }

    private boolean hasOnResume;

    private void logCallTime() {
        //已入页
        if (callTime > 0) {
            Map<String, Object> logMap = getLogBaseMap();
            // Elapsed time since the launch, in seconds. For example, resuming 1500 ms after
            // callTime logs 1.5.
            UBTLogUtil.logMetric("o_bbz_imageselected_call_time", (System.currentTimeMillis() - callTime) / 1000.0, logMap);
        }
    }

    /**
     * Builds two results from one filtered camera shot: one for the filtered image at
     * cameraImagePath and one for the unfiltered image at originImagePath. Each gets a thumbnail
     * and a copy compressed to the configured size limit, and both are marked as camera images.
     * The filter name, category, model and strength are set only on the filtered result.
     */
    void onImageFilterSelected(TakePhotoResultInfo takePhotoResultInfo, String originImagePath, String cameraImagePath, String filterName, int strength, String filterCategory, String filterModelName) {
        ImagePickerImageInfo filterImagePickerImageInfo = new ImagePickerImageInfo();
        ImagePickerImageInfo oriImagePickerImageInfo = new ImagePickerImageInfo();

        String pickerTempPath = PICSELECT_TEMPFOLDER_PATH;
        try {
            filterImagePickerImageInfo.originImagePath = cameraImagePath;
            String imagePathName = AlbumGalleryHelper.getFileName(cameraImagePath);
            String targetImagePath = pickerTempPath + "/thumbnail_" + imagePathName;
            String targetBigImagePath = pickerTempPath + "/scaled_" + imagePathName;
            // The value 100 is passed on to the thumbnail helper. If compression fails, the helper
            // named here returns the original image path instead.
            filterImagePickerImageInfo.thumbnailPath = ImagePickerUtil.createThumbnail(
                    filterImagePickerImageInfo.originImagePath, targetImagePath, 100);
            filterImagePickerImageInfo.imagePath = AIbumImageUtils
                    .compressImageIfFailReturnOriginImage(filterImagePickerImageInfo.originImagePath,
                            targetBigImagePath, getAlbumConfig().getMaxReturnImageFileSize());
            filterImagePickerImageInfo.filterName = filterName;
            filterImagePickerImageInfo.filterCategory = filterCategory;
            filterImagePickerImageInfo.filterModelName = filterModelName;
            // The strength is stored as text. For example, 80 becomes "80".
            filterImagePickerImageInfo.filterStrength = String.valueOf(strength);
            filterImagePickerImageInfo.isFromCamera = true;
            // The capture dates are copied only when the camera supplied result info. Otherwise
            // they keep the defaults of ImagePickerImageInfo.
            if (takePhotoResultInfo != null) {
                filterImagePickerImageInfo.creationDate = takePhotoResultInfo.getCreationDate();//元数据，创建时间
                filterImagePickerImageInfo.modificationDate = takePhotoResultInfo.getModificationDate();
            }

            oriImagePickerImageInfo.originImagePath = originImagePath;
            imagePathName = AlbumGalleryHelper.getFileName(originImagePath);
            targetImagePath = pickerTempPath + "/thumbnail_" + imagePathName;
            targetBigImagePath = pickerTempPath + "/scaled_" + imagePathName;
            oriImagePickerImageInfo.thumbnailPath = ImagePickerUtil.createThumbnail(
                    oriImagePickerImageInfo.originImagePath, targetImagePath, 100);
            oriImagePickerImageInfo.imagePath = AIbumImageUtils
                    .compressImageIfFailReturnOriginImage(oriImagePickerImageInfo.originImagePath,
                            targetBigImagePath, getAlbumConfig().getMaxReturnImageFileSize());
            oriImagePickerImageInfo.isFromCamera = true;

            if (takePhotoResultInfo != null) {
                oriImagePickerImageInfo.creationDate = takePhotoResultInfo.getCreationDate();//元数据，创建时间
                oriImagePickerImageInfo.modificationDate = takePhotoResultInfo.getModificationDate();//元数据，修改时间
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
        imageFilterSelected(oriImagePickerImageInfo, filterImagePickerImageInfo);

        // Logged even when no callback is registered, because imageFilterSelected does not report
        // whether it delivered anything.
        itemCallBackLog(true, cameraImagePath, filterName);
    }

    /**
     * Wraps a picked or captured path as a camera result, with the original and camera paths both
     * set to it and both dates set to now. When multi-image editing is configured, the image goes
     * to the editor instead, and the single-item list below is not built.
     */
    void onImagePickerSelected(String imagePath) {
        TakePhotoResultInfo resultInfo = new TakePhotoResultInfo();
        long currentTime = System.currentTimeMillis();
        resultInfo.setCreationDate(currentTime);
        resultInfo.setModificationDate(currentTime);
        resultInfo.setOriginalImagePath(imagePath);
        resultInfo.setCameraImagePath(imagePath);
        if (filterCameraForImagesEdit(resultInfo)) {
            return;
        }
        ArrayList<ImagePickerImageInfo> list = new ArrayList<ImagePickerImageInfo>();
        ImagePickerImageInfo imagePickerImageInfo = new ImagePickerImageInfo();
        imagePickerImageInfo.originImagePath = imagePath;

        String imagePathName = AlbumGalleryHelper.getFileName(imagePath);
        String pickerTempPath = PICSELECT_TEMPFOLDER_PATH;
        String targetImagePath = pickerTempPath + "/thumbnail_" + imagePathName;
        String targetBigImagePath = pickerTempPath + "/scaled_" + imagePathName;
        // A failure leaves the thumbnail and/or compressed path unset, but the item is still added
        // and delivered with its original path.
        try {
            imagePickerImageInfo.thumbnailPath = ImagePickerUtil.createThumbnail(
                    imagePickerImageInfo.originImagePath, targetImagePath, 100);
            imagePickerImageInfo.imagePath = AIbumImageUtils
                    .compressImageIfFailReturnOriginImage(imagePickerImageInfo.originImagePath,
                            targetBigImagePath, getAlbumConfig().getMaxReturnImageFileSize());
        } catch (Throwable th) {
            th.printStackTrace();
        }
        list.add(imagePickerImageInfo);
        imageSelected(list);
    }

    /**
     * Returns true whenever a multi-image edit config exists, which tells the caller the editor
     * owns the result. With a null resultInfo it still returns true, even though no editor is
     * opened.
     */
    boolean filterCameraForImagesEdit(TakePhotoResultInfo resultInfo) {
        if (getAlbumConfig().getMultipleImagesEditConfig() == null) {
            return false;
        }
        if (resultInfo != null) {
            ArrayList<CTMultipleImagesEditImageModel> editImageModels = new ArrayList<>();
            CTMultipleImagesEditImageModel editImageModel = new CTMultipleImagesEditImageModel();
            editImageModel.setImagePath(resultInfo.getOriginalImagePath());
            editImageModel.setEditPath(resultInfo.getCameraImagePath());
            CTImageMetadata imageMetadata = new CTImageMetadata();
            imageMetadata.creationDate = resultInfo.getCreationDate();
            imageMetadata.modificationDate = resultInfo.getModificationDate();
            editImageModel.setImageMetadata(imageMetadata);
            // A filter is attached only when a filter name is present.
            if (!TextUtils.isEmpty(resultInfo.getFilterName())) {
                CTImageFilterModel imageFilterModel = new CTImageFilterModel();
                imageFilterModel.setFilterName(resultInfo.getFilterName());
                // Percent strength becomes a fraction: 80 gives 0.8. A strength of 0 or below
                // leaves the model's default strength unchanged.
                if (resultInfo.getFilterStrength() > 0)
                    imageFilterModel.setStrength((float) resultInfo.getFilterStrength() / 100);
                editImageModel.setFilter(imageFilterModel);
            }
            editImageModels.add(editImageModel);
            openMultipleImagesEditPage(editImageModels);
        }

        return true;
    }

    /**
     * Writes the images into the shared edit config from AlbumConfig and opens the editor. Nothing
     * happens if the config is missing or the list is null or empty. The editor's result comes
     * back through onImagesMultiEditCallback.
     */
    void openMultipleImagesEditPage(ArrayList<CTMultipleImagesEditImageModel> editImageModels) {
        CTMultipleImagesEditConfig editConfig = getAlbumConfig().getMultipleImagesEditConfig();
        if (editConfig != null && editImageModels != null && editImageModels.size() > 0) {
            editConfig.setImages(editImageModels);
            CTMultipleImagesEditManager.setupImagesMultiEdit(this, editConfig, new CTMultipleImagesEditManager.CTMultipleImagesEditCallback() {
                @Override
                public void onResultCallback(CTMultipleImagesEditResult result) {
                    super.onResultCallback(result);
                    onImagesMultiEditCallback(result);
                }
            });
        }
    }


    /**
     * The edit result reaches only AlbumSelectedCallback implementations. The picker closes either
     * way.
     */
    void onImagesMultiEditCallback(CTMultipleImagesEditResult result) {
        AlbumCallback albumCallback = getAlbumCallback();
        if (albumCallback != null && albumCallback instanceof AlbumSelectedCallback) {
            ((AlbumSelectedCallback) albumCallback).imagesMultiEditCallback(result);
        }
        finish();
    }

    /**
     * Converts gallery items into edit models carrying their creation and modification times. A
     * non-empty editPath is preferred over allPath, so an item already edited reopens with its
     * edited file. The ArrayList overload then opens the editor.
     */
    void openMultipleImagesEditPage(List<ImageInfo> imageInfos) {
        if (getAlbumConfig().getMultipleImagesEditConfig() == null) {
            return;
        }
        if (imageInfos != null && imageInfos.size() > 0) {
            ArrayList<CTMultipleImagesEditImageModel> editImageModels = new ArrayList<>();
            for (ImageInfo imageInfo : imageInfos) {
                CTMultipleImagesEditImageModel editImageModel = new CTMultipleImagesEditImageModel();
                CTImageMetadata imageMetadata = new CTImageMetadata();
                imageMetadata.creationDate = imageInfo.createTime;
                imageMetadata.modificationDate = imageInfo.modifiedTime;
                editImageModel.setImageMetadata(imageMetadata);
                String imagePath = StringUtil.emptyOrNull(imageInfo.editPath) ? imageInfo.allPath : imageInfo.editPath;
                editImageModel.setImagePath(imagePath);
                editImageModels.add(editImageModel);
            }
            openMultipleImagesEditPage(editImageModels);
        }
    }
}
