/*
 * Extends AlbumCallback with empty bodies for built-in camera, multi-image edit and video record
 * or edit results, so subclasses override only the results they need.
 */
package ctrip.business.pic.album.core;

import ctrip.base.ui.videoeditor.model.VideoRecordOrEditInfo;
import ctrip.business.pic.edit.imagesedit.model.CTMultipleImagesEditResult;

public abstract class AlbumSelectedCallback implements AlbumCallback {

  /**
   * app内置相机返回结果
   */
  public void imageSelectedCustomerCamera() {

  }

  // 图片 多编辑 回调
  public void imagesMultiEditCallback(CTMultipleImagesEditResult result) {

  }
  public void videoRecordOrEditSelected(VideoRecordOrEditInfo videoInfo) {
  }

}
