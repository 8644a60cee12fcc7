/*
 * Callback with one path for a result image and one for a failure code string.
 */
package ctrip.base.ui.gallery.hiai;

import com.huawei.hiai.vision.visionkit.image.ImageResult;

/**
 * Told how a super-resolution run of VersionBaseUtils.startSR ended: the result, or the failure
 * code that startSR documents.
 */
public interface ImageResultListener {

    void success(ImageResult result);

    void failed(String code);
}
