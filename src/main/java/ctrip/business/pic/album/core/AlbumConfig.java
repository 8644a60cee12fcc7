/*
 * Holds the options a caller chains together to open the album picker, along with the images the
 * user has ticked so far. Every setter returns this, so calls can be chained. Several getters fill
 * in a default on first read and write it back into the field. The checkedImages list is shared
 * state: getSelectorNumber, hasContains and transCheckedImageInfo find entries with ImageInfo's
 * equals through indexOf, while removeImage matches on id. Nested filter, cut, video and
 * multi-edit configs are kept as the references passed in.
 */
package ctrip.business.pic.album.core;

import ctrip.base.commoncomponent.language.ComponentLanguageData;
import ctrip.base.commoncomponent.language.ComponentLanguageManager;
import ctrip.base.ui.videoeditor.config.VideoEditConfig;
import ctrip.base.ui.videoeditor.config.VideoRecordConfig;
import ctrip.business.pic.album.model.ImageInfo;
import ctrip.business.pic.album.utils.AlbumThemeUtils;
import ctrip.business.pic.edit.imagesedit.model.CTMultipleImagesEditConfig;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 相册配置表
 */
@SuppressWarnings({"SameReturnValue", "unchecked"})
public class AlbumConfig implements Serializable {

  // Serves as the starting max count and as the fallback in getMaxCount when the stored count is
  // not positive.
  public static final int DEFAULT_SELECTED_COUNT = 9;
  private boolean isCanEdit = false;
  private boolean canEditImage = false;

  private boolean isHideTakePhoto;
  private boolean isHideTakeVideo;
  private boolean isShowCameraIcon = false;
  private boolean isShowWhite = false;
  private boolean isShowGif;
  // setMaxCount ignores values below 1, so this keeps its previous value in that case.
  private int mMaxCount = DEFAULT_SELECTED_COUNT;
  // Stored as given; getMaxReturnImageFileSize reports it only inside a 10 MiB to 15 MiB window
  // and reports 0 otherwise.
  private long maxReturnImageFileSize = 0;
  private boolean isPublicNet = false;
  private boolean isNeedPicInfo = false;
  private boolean isClickSelect = false;
  private boolean isNeedVideoCoverImage;
  private int lessTimeLimit;
  private int longTimeLimit;
  private double videoLimitSize;
  // Each instance resolves this through the language manager when it is constructed. finishText
  // starts from it and falls back to it whenever the text is cleared.
  public String DEFAULT_FINISH_TEXT = ComponentLanguageManager.getLanguageText(ComponentLanguageData.getCompleteData());
  // Order is significant: an entry's 0-based position plus one is the number shown by
  // getSelectorNumber.
  public ArrayList<ImageInfo> checkedImages = new ArrayList<>();
  private String buChannel = "";
  private String source = "";
  private String ext = "";
  private String cameraMaskImageUrl = "";
  private String finishText = DEFAULT_FINISH_TEXT;
  private boolean isForceUpload = false;
  private AlbumFilterConfig filterConfig;
  private AlbumCutConfig cutConfig;
  private VideoRecordConfig videoRecordConfig;
  private VideoEditConfig videoEditConfig;
  private boolean showOriginImageAction = false;
  private ImageTakePreConfig imageTakePreConfig;
  /**
   * 使用自定义相机拍摄后，是否返回
   **/
  private boolean imageSelectUsingCustomerCamera;

  /*主题*/
  public enum AlbumTheme {
    BLUE, //蓝色
    GREEN //绿色
  }

  /*展示模式*/
  public enum ViewMode {
    IMG,
    VIDEO,
    MULTI
  }

  // Both stay null until read; getViewMode then stores IMG and getAlbumTheme stores BLUE.
  private ViewMode mViewMode = null;
  private AlbumTheme albumTheme = null;

  /**
   * 图片多编辑配置
   */
  private CTMultipleImagesEditConfig multipleImagesEditConfig;

  /**
   * 设置是否可以 恢复原图
   */
  public AlbumConfig showOriginImageAction(boolean b) {
    showOriginImageAction = b;
    return this;
  }

  public boolean isShowOriginImageAction() {
    return showOriginImageAction;
  }

  /**
   * 相册文字设定
   */
  public AlbumConfig setFinishText(String text) {
    finishText = text;
    return this;
  }

  /**
   * @deprecated used public AlbumConfig setFinishText();
   */
  @Deprecated  //废弃
  public AlbumConfig setNextText(String nextText) {
    // Writes the same field as setFinishText, so whichever of the two is called last wins.
    finishText = nextText;
    return this;
  }

  /**
   * @return 返回的文字，不允许为空字符串
   */
  public String getFinishText() {
    // A null or empty text is replaced with the default and written back, so later reads skip the
    // fallback.
    if (finishText == null || "".equals(finishText)) {
      finishText = DEFAULT_FINISH_TEXT;
    }
    return finishText;
  }

  /**
   * @return 返回的文字，不允许为空字符串
   */
  public String getNextText() {
    return getFinishText();
  }

  /**
   * 业务类型
   */
  public AlbumConfig setBUChannel(String bu) {
    buChannel = bu;
    return this;
  }

  public AlbumConfig setExt(String p_ext) {
    ext = p_ext;
    return this;
  }

  public String getMaskImageUrl() {
    // A null mask URL, for example from setMaskImageUrl(null), is normalised to an empty string
    // and stored.
    if (cameraMaskImageUrl == null) {
      cameraMaskImageUrl = "";
    }
    return cameraMaskImageUrl;
  }

  public AlbumConfig setMaskImageUrl(String mask) {
    cameraMaskImageUrl = mask;
    return this;
  }

  public String getExt() {
    return ext;
  }

  public String getBuChannel() {
    // Same null-to-empty normalisation as the mask URL. ext and source get no such guard and can
    // return null.
    if (buChannel == null) {
      buChannel = "";
    }
    return buChannel;
  }

  public ViewMode getViewMode() {
    if (mViewMode == null) {
      mViewMode = ViewMode.IMG;
    }
    return mViewMode;
  }

  public AlbumConfig setAlbumTheme(AlbumTheme theme) {
    this.albumTheme = theme;
    return this;
  }

  public AlbumConfig showViewMode(ViewMode mode) {
    mViewMode = mode;
    return this;
  }

  public AlbumConfig hideTakePhoto(boolean isHide) {
    this.isHideTakePhoto = isHide;
    return this;
  }

  public AlbumConfig hideTakeVideo(boolean isHide) {
    this.isHideTakeVideo = isHide;
    return this;
  }

  /* 图片是否可编辑 */
  public boolean isCanEdit() {
    return isCanEdit;
  }

  /* 图片是否可编辑 */
  public boolean isCanEditImage() {
    return canEditImage;
  }

  public boolean isHideTakePhoto() {
    return isHideTakePhoto;
  }

  public boolean isHideTakeVideo() {
    return isHideTakeVideo;
  }


  /**
   * 图片可编辑
   */
  @Deprecated //废弃
  public AlbumConfig canEdit() {
    this.isCanEdit = true;
    return this;
  }

  public AlbumConfig canEditImage() {
    this.canEditImage = true;
    return this;
  }

  /**
   * 是否显示白色按钮
   **/
  public boolean isShowWhite() {
    return isShowWhite;
  }

  public AlbumConfig showWhite() {
    this.isShowWhite = true;
    return this;
  }

  /**
   * 是否显示拍摄按钮
   **/
  public boolean isShowCameraIcon() {
    return isShowCameraIcon;
  }

  public AlbumConfig showCameraIcon() {
    this.isShowCameraIcon = true;
    return this;
  }

  /**
   * 设置 是否显示 Gif 真实图标 ，默认为 false
   **/
  public AlbumConfig setIsShowGif(boolean b) {
    this.isShowGif = b;
    return this;
  }

  public boolean isShowGif() {
    return isShowGif;
  }

  public AlbumConfig setPublicNet() {
    isPublicNet = true;
    return this;
  }

  public boolean isPublic() {
    return isPublicNet;
  }

  public AlbumConfig needPicInfo() {
    isNeedPicInfo = true;
    return this;
  }

  public boolean isNeedPicInfo() {
    return isNeedPicInfo;
  }

  public AlbumConfig setMaxCount(int count) {
    // Counts of zero or below are dropped without error. For example, setMaxCount(0) on a fresh
    // config leaves the maximum at 9.
    if (count < 1) {
      return this;
    }
    mMaxCount = count;
    return this;
  }

  public AlbumConfig setMaxReturnImageFileSize(long p_size) {
    maxReturnImageFileSize = p_size;
    return this;
  }

  /**
   * 裁剪配置
   */
  public AlbumCutConfig getCutConfig() {
    return cutConfig;
  }

  public AlbumConfig setCutConfig(AlbumCutConfig albumCutConfig) {
    this.cutConfig = albumCutConfig;
    return this;
  }

  public ImageTakePreConfig getImageTakePreConfig() {
    return imageTakePreConfig;
  }

  public AlbumConfig setImageTakePreConfig(ImageTakePreConfig imageTakePreConfig) {
    this.imageTakePreConfig = imageTakePreConfig;
    return this;
  }

  public AlbumFilterConfig getFilterConfig() {
    return filterConfig;
  }

  public AlbumConfig setFilterConfig(AlbumFilterConfig filterConfig) {
    /*滤镜配置不携带预览配置*/
    if (filterConfig != null) {
      filterConfig.setImageTakePreConfig(null);
    }
    this.filterConfig = filterConfig;
    return this;
  }

  public AlbumConfig setVideoRecordConfig(VideoRecordConfig videoRecordConfig) {
    this.videoRecordConfig = videoRecordConfig;
    return this;
  }

  public VideoRecordConfig getVideoRecordConfig() {
    return videoRecordConfig;
  }

  public AlbumConfig setVideoEditConfig(VideoEditConfig videoEditConfig) {
    this.videoEditConfig = videoEditConfig;
    return this;
  }

  public VideoEditConfig getVideoEditConfig() {
    return videoEditConfig;
  }

  public AlbumConfig setNeedVideoCoverImage(boolean isNeedVideoCoverImage) {
    this.isNeedVideoCoverImage = isNeedVideoCoverImage;
    return this;
  }

  public boolean isNeedVideoCoverImage() {
    return isNeedVideoCoverImage;
  }

  public AlbumConfig setSelectVideoLessTime(int lessTime) {
    lessTimeLimit = lessTime;
    return this;
  }

  public AlbumConfig setSelectVideoLongTime(int longTime) {
    longTimeLimit = longTime;
    return this;
  }

  public int getSelectVideoLessTime() {
    return lessTimeLimit;
  }

  public int getSelectVideoLongTime() {
    return longTimeLimit;
  }

  public AlbumConfig setVideoLimitSize(double p_size) {
    videoLimitSize = p_size;
    return this;
  }

  public double getVideoLimitSize() {
    return videoLimitSize;
  }

  public long getMaxReturnImageFileSize() {
    // 10 * 1024 * 1024 is 10485760 bytes and 15 * 1024 * 1024 is 15728640 bytes. A stored 12582912
    // (12 MiB) is returned as is, while 5 MiB or the default 0 yields 0.
    if (maxReturnImageFileSize >= 10 * 1024 * 1024 && maxReturnImageFileSize <= 15 * 1024 * 1024)
      return maxReturnImageFileSize;
    else
      return 0;
  }

  public int isForceUpload() {
    // Reports the flag as an int, 1 when forceUpload was called and 0 otherwise.
    return isForceUpload ? 1 : 0;
  }

  /**
   * 强制上传
   */
  public AlbumConfig forceUpload() {
    this.isForceUpload = true;
    return this;
  }

  public int getMaxCount() {
    // Falls back to DEFAULT_SELECTED_COUNT only when the stored count is not positive.
    if (mMaxCount > 0) {
      return mMaxCount;
    }
    return DEFAULT_SELECTED_COUNT;
  }

  public AlbumTheme getAlbumTheme() {
    if (albumTheme == null) {
      albumTheme = AlbumTheme.BLUE;
    }
    return albumTheme;
  }

  // Returns the shared constant whatever theme getAlbumTheme would report.
  public int getThemecolor() {
    return AlbumThemeUtils.DEFAULT_THEME_COLOR;
  }

  public String getSelectorNumber(ImageInfo info) {
    // indexOf gives -1 for an image that is not selected, so that case yields "0". The first
    // ticked image yields "1".
    int index = checkedImages.indexOf(info);
    index++;
    return String.valueOf(index);
  }

  public boolean hasContains(ImageInfo info) {
    return checkedImages.indexOf(info) >= 0;
  }

  public boolean isClickSelect() {
    // With a maximum of 1 this always reports false, whatever canClickSelect set.
    return getMaxCount() == 1 ? false : isClickSelect;
  }

  public AlbumConfig canClickSelect() {
    this.isClickSelect = true;
    return this;
  }

  public void removeImage(ImageInfo imageInfo) {
    // Compares the id fields with ==. A null imageInfo throws as soon as the list holds an entry.
    for (int i = 0; i < checkedImages.size(); i++) {
      if (imageInfo.id == checkedImages.get(i).id) {
        checkedImages.remove(checkedImages.get(i));
      }
    }
  }

  public void transCheckedImageInfo(ImageInfo imageInfo) {
    // Copies editPath from the selected entry equal to the given info, so a fresh ImageInfo for
    // the same picture picks up edits already made. Nothing changes when the image isn't selected.
    int index = checkedImages.indexOf(imageInfo);
    if (index >= 0) {
      imageInfo.editPath = checkedImages.get(index).editPath;
    }
  }

  public String getSource() {
    return source;
  }

  public AlbumConfig setSource(String source) {
    this.source = source;
    return this;
  }

  public boolean getImageSelectUsingCustomerCamera() {
    return imageSelectUsingCustomerCamera;
  }

  public AlbumConfig setImageSelectUsingCustomerCamera(boolean imageSelectUsingCustomerCamera) {
    this.imageSelectUsingCustomerCamera = imageSelectUsingCustomerCamera;
    return this;
  }

  public CTMultipleImagesEditConfig getMultipleImagesEditConfig() {
    return multipleImagesEditConfig;
  }

  public String getMaxTip() {
    // Builds the limit message from getMaxCount, so a default config puts 9 into the text.
    return "最多可上传" + getMaxCount() + "张照片";
  }

  /**
   * 图片多编辑配置
   */
  public AlbumConfig setMultipleImagesEditConfig(CTMultipleImagesEditConfig multipleImagesEditConfig) {
    this.multipleImagesEditConfig = multipleImagesEditConfig;
    return this;
  }
}
