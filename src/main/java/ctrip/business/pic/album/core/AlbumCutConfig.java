/*
 * Holds crop settings entirely in static fields, so every instance shares one set of values and
 * the static getters see whatever the last setter on any instance wrote. The setters are instance
 * methods that return this for chaining. The getters fill defaults on first read: 1:1 scale,
 * FROM_OTHER, the localized finish text and an empty path. Because the fields are static, they are
 * not part of the serialized form, and values persist until overwritten.
 */
package ctrip.business.pic.album.core;

import android.text.TextUtils;

import ctrip.base.commoncomponent.language.ComponentLanguageData;
import ctrip.base.commoncomponent.language.ComponentLanguageManager;

import java.io.Serializable;

@SuppressWarnings("unchecked")
public class AlbumCutConfig implements Serializable {

  /**
   * Resolved once, when the class is initialised.
   */
  public static String DEFAULT_FINISH_TEXT = ComponentLanguageManager.getLanguageText(ComponentLanguageData.getCompleteData());

  /**
   * Has no default: getAspectRatio returns null until setAspectRatio is called.
   */
  private static Double aspectRatio;

  private static String imagePath = "";

  private static String finishText = DEFAULT_FINISH_TEXT;

  public enum SCALE_TYPE {
    RATIO_1_1,
    RATIO_4_3
  }

  private static SCALE_TYPE scale = null;

  public static SCALE_TYPE getScaleType() {
    if (scale == null) {
      scale = SCALE_TYPE.RATIO_1_1;
    }
    return scale;
  }

  public AlbumCutConfig setScaleType(SCALE_TYPE type) {
    scale = type;
    return this;
  }

  public enum FROM_TYPE {
    FROM_OTHER,
    FROM_PHOTO,
    FROM_CAMERA
  }

  private static FROM_TYPE from = null;

  public static FROM_TYPE getFromType() {
    if (from == null) {
      from = FROM_TYPE.FROM_OTHER;
    }
    return from;
  }

  public AlbumCutConfig setFromType(FROM_TYPE type) {
    from = type;
    return this;
  }

  public static String getFinishText() {
    // TextUtils.isEmpty treats null and "" alike; either one is replaced by the default and
    // stored.
    if (TextUtils.isEmpty(finishText)) {
      finishText = DEFAULT_FINISH_TEXT;
    }
    return finishText;
  }

  /**
   * 完成按键的文字定制
   */
  public AlbumCutConfig setFinishText(String text) {
    finishText = text;
    return this;
  }

  public static Double getAspectRatio() {
    return aspectRatio;
  }

  public AlbumCutConfig setAspectRatio(Double ratio) {
    aspectRatio = ratio;
    return this;
  }

  public static String getImagePath() {
    if (imagePath == null) {
      imagePath = "";
    }
    return imagePath;
  }

  public AlbumCutConfig setImagePath(String path) {
    imagePath = path;
    return this;
  }
}
