/*
 * Before CropImage starts, copies the album settings from the launching intent into CropImage's
 * extras: the cut aspect ratio, and the picker type, channel and public flag when upload is
 * forced.
 */
package ctrip.business.pic.cropper;

import android.content.Intent;
import android.os.Bundle;

import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.core.AlbumCutConfig;
import ctrip.business.pic.picupload.cropimage.CropImage;

/**
 * 相册的裁剪页：把相册配置（"AlbumConfig" 的裁剪比例、强制上传）换成 CropImage 的参数，
 * 由 CropImage 裁剪并返回 "image-path"（强制上传时另有 image_native_path / image_remote_path）。
 */
public class CropImageViewActivity extends CropImage {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        AlbumConfig albumConfig = (AlbumConfig) intent.getSerializableExtra("AlbumConfig");
        if (albumConfig != null) {
            Double ratio = albumConfig.getCutConfig() != null ? AlbumCutConfig.getAspectRatio() : null;
            if (ratio != null && ratio > 0) {
                // The ratio becomes a whole-number pair over 1000, so 0.75 gives aspectX 750 and
                // aspectY 1000. A missing or non-positive ratio leaves the intent's aspect extras
                // as they were.
                intent.putExtra("aspectX", (int) Math.round(ratio * 1000));
                intent.putExtra("aspectY", 1000);
            }
            if (albumConfig.isForceUpload() == 1) {
                intent.putExtra("PARAM_PICKER_TYPE", 1);
                intent.putExtra("PARAM_PICKER_CHANNEL", albumConfig.getBuChannel());
                intent.putExtra("PARAM_PICKER_PUBLIC", albumConfig.isPublic());
            }
        }
        // This runs last, so CropImage's onCreate sees the extras added to the same intent.
        super.onCreate(savedInstanceState);
    }
}
