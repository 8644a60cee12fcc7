/*
 * Holds camera and filter options that ride along inside AlbumConfig. The chained options return
 * this, while the request code, system camera, preview config and mask URL use plain void setters.
 * Lists are stored and returned as the same references, so edits made through either side are
 * shared. AlbumConfig.setFilterConfig nulls this object's preview config when attaching it.
 */
package ctrip.business.pic.album.core;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 相机滤镜配置
 */
public class AlbumFilterConfig implements Serializable {

  /**
   * Boxed, so it stays null until setStartRequestCode is called.
   */
  private Integer startRequestCode;
  private boolean isSystemCamera;
  private boolean showFilter = false;
  private String biztype = "";
  /**
   * Has no fallback, unlike AlbumConfig.getMaskImageUrl, so this returns null until set.
   */
  private String cameraMaskImageUrl;
  private String source;
  private String ext;
  /**
   * Start as empty lists, but setRatioState and setFilters may replace them with null.
   */
  private ArrayList<RATIO_STATE> states = new ArrayList<>();
  private ArrayList<String> needFilters = new ArrayList<>();
  private ImageTakePreConfig imageTakePreConfig;
  private boolean isOriginImage = false;

  /**
   * 是否返回原图
   **/
  public boolean isReturnOriginImage() {
    return isOriginImage;
  }

  public AlbumFilterConfig setReturnOrigin() {
    isOriginImage = true;
    return this;
  }

  /**
   * set 业务类型
   **/
  public AlbumFilterConfig setBizType(String type) {
    biztype = type;
    return this;
  }

  public String getBizType() {
    // A null biz type is normalised to an empty string and written back.
    if (biztype == null) {
      biztype = "";
    }
    return biztype;
  }

  /**
   * 是否显示滤镜选项
   **/
  public AlbumFilterConfig showFilter() {
    showFilter = true;
    return this;
  }

  public AlbumFilterConfig setFilters(ArrayList<String> filters) {
    needFilters = filters;
    return this;
  }

  public ArrayList<String> getFilters() {
    return needFilters;
  }

  public boolean isShowFilter() {
    return showFilter;
  }

  public AlbumFilterConfig setExt(String p_ext) {
    ext = p_ext;
    return this;
  }

  public String getExt() {
    return ext;
  }

  public AlbumFilterConfig setSource(String p_source) {
    source = p_source;
    return this;
  }

  public String getSource() {
    return source;
  }

  public AlbumFilterConfig setRatioState(ArrayList<RATIO_STATE> p_states) {
    states = p_states;
    return this;
  }

  public ArrayList<RATIO_STATE> getRatioStates() {
    return states;
  }

  public Integer getStartRequestCode() {
    return startRequestCode;
  }

  public void setStartRequestCode(Integer startRequestCode) {
    this.startRequestCode = startRequestCode;
  }

  public void setSystemCamera(boolean systemCamera) {
    isSystemCamera = systemCamera;
  }

  /**
   * 是否使用系统相机
   */
  public boolean isSystemCamera() {
    return isSystemCamera;
  }

  /*获取立即预览的配置文件*/
  public ImageTakePreConfig getImageTakePreConfig() {
    return imageTakePreConfig;
  }

  public void setImageTakePreConfig(ImageTakePreConfig imageTakePreConfig) {
    this.imageTakePreConfig = imageTakePreConfig;
  }

  public String getCameraMaskImageUrl() {
    return cameraMaskImageUrl;
  }

  public void setCameraMaskImageUrl(String cameraMaskImageUrl) {
    this.cameraMaskImageUrl = cameraMaskImageUrl;
  }

  /**
   * Aspect choices offered by the camera, as the constant comments show.
   */
  public enum RATIO_STATE {
    RATIO_3_4,//3:4
    RATIO_16_9 //16:9
  }
}
