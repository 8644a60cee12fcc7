/*
 * Carries only the finish text for the instant preview. It stays null until set, with no default
 * applied.
 */
package ctrip.business.pic.album.core;

import java.io.Serializable;

public class ImageTakePreConfig implements Serializable {
  /**
   * 立即预览的配置文件
   */
  private String finishText;

  public String getFinishText() {
    return finishText;
  }

  public void setFinishText(String finishText) {
    this.finishText = finishText;
  }
}
