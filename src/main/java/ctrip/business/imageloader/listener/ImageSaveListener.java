/*
 * Reports the start, the success, or the failure with a reason text of saving an image.
 */
package ctrip.business.imageloader.listener;

/**
 * Callbacks of CtripImageLoader.saveOriginImage.
 */
public interface ImageSaveListener {

  void onSaveStarted();

  void onSaveSuccess();

  void onSaveFailed(String reason);
}
