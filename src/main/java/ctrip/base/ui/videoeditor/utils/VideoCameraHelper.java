/*
 * Wraps the legacy android.hardware.Camera API to count cameras, open one by id, and scan camera
 * info for a back-facing or front-facing id. A failed open returns null rather than throwing, so
 * callers must check the result before using it.
 */
package ctrip.base.ui.videoeditor.utils;

import android.hardware.Camera;

public class VideoCameraHelper {
    private static final String TAG = "CameraHelper";
    /**
     * 摄像头数量
     */
    public static int getAvailableCamerasCount() {
        return Camera.getNumberOfCameras();
    }

    /**
     * Any exception from Camera.open is swallowed, so an id that cannot be opened yields null
     * instead of an error.
     */
    public static Camera getCameraInstance(int id) {
        Camera c = null;
        try {
            c = Camera.open(id);
        } catch (Exception e) {
            // 打开失败
        }
        return c;
    }

    /**
     * Every camera is checked and a later match overwrites an earlier one, so with several back
     * cameras the highest index wins; -1 means none was found.
     */
    public static int getDefaultCameraID() {
        int cameraCount = getAvailableCamerasCount();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int defaultID = -1;
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                defaultID = i;
            }
        }
        return defaultID;
    }

    /**
     * Same scan as getDefaultCameraID but for the front facing: the last matching index wins, and
     * -1 means no front camera.
     */
    public static int getFrontCameraID() {
        int cameraCount = getAvailableCamerasCount();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int frontID = -1;
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontID = i;
            }
        }
        return frontID;
    }
}
