/*
 * Opens the system camera with an image-capture intent started from the fragment. The request code
 * is the config's start request code, or 0 when that is null, so the result comes back to this
 * fragment's onActivityResult.
 */
package ctrip.business.pic.album;

import android.content.Intent;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import ctrip.business.pic.album.core.AlbumFilterConfig;

/**
 * 启动拍照：相册在有滤镜相机能力时经此打开相机，结果以 config 的 startRequestCode 回到 fragment。
 * 本工程不含滤镜相机页面（SenseTime 引擎），此处打开系统相机。
 */
public class CameraStartManager {

    public static void start(boolean fromCRN, Fragment fragment, AlbumFilterConfig config, Object extra) {
        // Without a fragment or config, nothing opens and no result will arrive.
        if (fragment == null || config == null) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Integer requestCode = config.getStartRequestCode();
        fragment.startActivityForResult(intent, requestCode == null ? 0 : requestCode);
    }
}
