/*
 * Wraps a single android.hardware.Camera for a capture screen. openCamera releases any earlier
 * camera, opens the one with the given id and applies default focus, flash-off and a preview size
 * picked from the aspect-ratio table built by getUserAbleSize. After that, callers drive preview
 * on a SurfaceTexture, tap-to-focus, flash changes and picture capture, and releaseCamera ends the
 * session. Several public methods dereference mCamera without a check, so they assume a successful
 * openCamera. Whether the device has a flash is read once and cached in a static field shared by
 * every instance.
 */
package ctrip.business.pic.album.filter;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static android.content.pm.PackageManager.FEATURE_CAMERA_FLASH;
import static android.hardware.Camera.Parameters.FLASH_MODE_AUTO;
import static android.hardware.Camera.Parameters.FLASH_MODE_OFF;
import static android.hardware.Camera.Parameters.FLASH_MODE_ON;
import static android.hardware.Camera.Parameters.FLASH_MODE_TORCH;
import static android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;

public class CameraProxy {

    private static final String TAG = "CameraProxy";

    private SurfaceTexture mSurfaceTexture;
    private Camera mCamera;
    private int mCameraId;
    private boolean isDebug = true;
    private int mCameraDirection;
    /**
     * Set to true only at the end of a successful openCamera; onFocus requires it together with a
     * non-null mCamera.
     */
    private boolean isCameraOpen = false;
    /**
     * Reflects only the outcome of the latest openCamera call; it is cleared again when a later
     * open succeeds.
     */
    private boolean mCameraOpenFailed = false;
    private Context mContext;
    /**
     * Holds one of the PREVIEW_* keys passed to openCamera; setDefaultParameters looks it up in
     * the size map and falls back to PREVIEW_FULL when the key is unknown or has no entry.
     */
    private String mCurrentPreview = null;
    /**
     * Records the mode last requested through setFlashMode even when the device supports no
     * matching value, so it can differ from the hardware state.
     */
    private FlashMode mFlashMode = FlashMode.OFF;
    /**
     * One reused object, refilled by Camera.getCameraInfo on each openCamera; before the first
     * open it holds the class defaults.
     */
    private Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();

    public CameraProxy(Context context) {
        this.mContext = context;
    }

    /**
     * No null check: calling this before openCamera, or after releaseCamera, throws a
     * NullPointerException.
     */
    public void addPreviewCallbackBuffer(byte[] callbackBuffer) {
        mCamera.addCallbackBuffer(callbackBuffer);
    }

    public boolean cameraOpenFailed() {
        return mCameraOpenFailed;
    }

    /**
     * Returns the first entry of desiredValues, in argument order, that supportedValues contains,
     * or null when nothing matches or supportedValues is null; e.g. supported [off, torch] with
     * desired (torch, on) gives torch.
     */
    private String findSettableValue(Collection<String> supportedValues, String... desiredValues) {
        String result = null;
        if (supportedValues != null) {
            for (String desiredValue : desiredValues) {
                if (supportedValues.contains(desiredValue)) {
                    result = desiredValue;
                    break;
                }
            }
        }
        return result;
    }

    //获取一下预览尺寸
    private Size getCloselyPreSize(int surfaceWidth, int surfaceHeight, List<Size> preSizeList) {
        /**
         * 摄像头尺寸是横向的，所以用请求的高作为宽、宽作为高来比较。
         * 先找完全一致的尺寸，找不到时取宽高比最接近的尺寸。
         **/

        int ReqTmpWidth;
        int ReqTmpHeight;
        // Swaps the request into landscape to match camera sizes: a 1080x1920 portrait surface is
        // compared as 1920x1080.
        ReqTmpWidth = surfaceHeight;
        ReqTmpHeight = surfaceWidth;
        // An exact size match wins outright, before any ratio comparison.
        for(Size size : preSizeList){
            if ((size.width == ReqTmpWidth) && (size.height == ReqTmpHeight)) {
                return size;
            }
        }
        // Example: a request of (9, 16) becomes 16/9 ≈ 1.778, so 1920x1080 (delta 0) beats 640x480
        // (1.333). The strict less-than keeps the earliest size on ties, and an empty list returns
        // null.
        float reqRatio = ((float) ReqTmpWidth) / ReqTmpHeight;
        float curRatio, deltaRatio;
        float deltaRatioMin = Float.MAX_VALUE;
        Size retSize = null;
        for (Size size : preSizeList) {
            curRatio = ((float) size.width) / size.height;
            deltaRatio = Math.abs(reqRatio - curRatio);
            if (deltaRatio < deltaRatioMin) {
                deltaRatioMin = deltaRatio;
                retSize = size;
            }
        }
        return retSize;
    }

    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }
    /**
     * 根据屏幕分辨率选取全屏预览尺寸。
     * @param list
     * @return
     */
    private Size getFullCameraSize(List<Size> list) {
        // Screen width and height go in as the surface dimensions, so they are swapped to
        // landscape before the ratio match.
        int screenWidth = getScreenWidth(FoundationContextHolder.context);
        int screenHeight = getScreenHeight(FoundationContextHolder.context);
        return getCloselyPreSize(screenWidth, screenHeight, list);
    }

    /**
     * 获取一个适合的摄像头尺寸
     * @param previewList
     * @return
     */
    private Size getPropPreviewSize(List<Camera.Size> previewList) {
        int ReqTmpWidth;
        int ReqTmpHeight;
        ReqTmpWidth = getScreenWidth(FoundationContextHolder.context);
        ReqTmpHeight = getScreenHeight(FoundationContextHolder.context);

        String msg = "";
        //先查找preview中是否存在与surfaceview相同宽高的尺寸
        Collections.sort(previewList, new CameraSizeComparator());
        int i = 0;
        msg = "PreviewSize : minWidth = " + ReqTmpWidth;
        for (Size size : previewList) {
            msg = "PreviewSize : width = " + size.width + "height = " + size.height;
            // Picks the narrowest landscape size whose height equals the screen width and whose
            // width covers the screen height; for a 1080x2340 screen it needs height 1080 and
            // width at least 2340.
            if ((size.height == ReqTmpWidth) && size.width >= ReqTmpHeight) {
                msg = "PreviewSize : w = " + size.width + "h = " + size.height;
                break;
            }
            i++;
        }
        // When the loop runs off the end without a match, the last element is taken, which after
        // the sort is the widest size.
        if (i == previewList.size()) {
            i = previewList.size() - 1; //如果没找到，就选最大的size
        }
        return previewList.get(i);
    }

    /**
     * Compares width only, so sizes of equal width stay in their original relative order under the
     * stable Collections.sort.
     */
    private class CameraSizeComparator implements Comparator<Camera.Size> {
        public int compare(Size lhs, Size rhs) {
            if (lhs.width == rhs.width) {
                return 0;
            } else if (lhs.width > rhs.width) {
                return 1;
            } else {
                return -1;
            }
        }

    }

    public Camera getCamera() {
        return mCamera;
    }

    public int getCameraId() {
        return mCameraId;
    }

    /**
     * Back cameras return degrees unchanged. For a front camera, bit 1 is flipped when the sensor
     * is at 270 and degrees is odd, or at 90 and degrees is even: with orientation 90, degrees 0
     * gives 2, while degrees 1 stays 1.
     */
    public int getDisplayOrientation(int degrees) {
        int result = degrees;
        if(isFrontCamera()) {
            int info = mCameraInfo.orientation;
            if ((info == 270 && (degrees & 0x01) == 0x01) || (info == 90 && (degrees & 0x01) == 0x00)) {
                result ^= 2;
            }
        }
        return result;
    }

    public FlashMode getFlashMode() {
        return mFlashMode;
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public int getOrientation() {
        return mCameraInfo == null ? 0 : mCameraInfo.orientation;
    }

    public Camera.Parameters getParameters() {
        return mCamera.getParameters();
    }

    /**
     * 获取预览尺寸
     *
     * @return
     */
    public Size getPreviewSize() {
        if (mCamera != null) {
            return mCamera.getParameters().getPreviewSize();
        }
        return null;
    }

    /**
     * Keeps the "WxH" strings of largeList, in their order, that exactly match a supported preview
     * size; e.g. "1280x720" survives only if 1280x720 is listed. Items without 'x' are skipped,
     * non-numeric parts throw NumberFormatException, and the result is empty while no camera is
     * open.
     */
    public ArrayList<String> getSupportedPreviewSize(String[] largeList) {
        ArrayList<String> resultList = new ArrayList<>();
        if (mCamera != null) {
            List<Size> previewList = mCamera.getParameters().getSupportedPreviewSizes();
            for (String item : largeList) {
                int index = item.indexOf('x');
                if (index != -1) {
                    int w = Integer.parseInt(item.substring(0, index));
                    int h = Integer.parseInt(item.substring(index + 1));
                    Iterator<Size> it = previewList.iterator();
                    while (it.hasNext()) {
                        Size size = it.next();
                        if ((size.width == w) && (size.height == h)) {
                            resultList.add(item);
                        }
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * 按预览比例（9:16、3:4、全屏）收集可用的预览尺寸。
     * @return
     */
    public Map<String, Size> getUserAbleSize() {
        // Builds the size table keyed by the PREVIEW_* constants; the first two entries are added
        // only when a size is found.
        Map<String, Size> map = new HashMap<>();
        if (mCamera != null) {
            List<Size> previewList = mCamera.getParameters().getSupportedPreviewSizes();
            // (9, 16) is swapped inside getCloselyPreSize, so this matches the 16:9 landscape
            // ratio; the call with (3, 4) below matches 4:3.
            Size previewSize = getCloselyPreSize(9, 16, previewList);
            if(previewSize != null && previewSize.height > 0){
                map.put(PREVIEW_9_16, previewSize);
            }
            previewSize = getCloselyPreSize(3, 4, previewList);
            if(previewSize != null && previewSize.height > 0){
                map.put(PREVIEW_3_4, previewSize);
            }
            previewSize = getFullCameraSize(previewList);
            // Stored even when null, which setDefaultParameters then reports with error code -1.
            map.put(PREVIEW_FULL, previewSize);
        }
        return map;
    }

    public boolean isCameraOpen() {
        return isCameraOpen;
    }

    public boolean isFlipHorizontal() {
        return mCameraInfo == null ? false : (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public boolean isFrontCamera() {
        // Compares the camera id itself with the front-facing constant, unlike isFlipHorizontal,
        // which reads the facing recorded in mCameraInfo.
        return mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * 前置摄像头的画面需要镜像
     *
     * @return
     */
    public boolean needMirror() {
        boolean result = false;
        if (isFrontCamera()) {
            result = true;
        }
        return result;
    }

    /**
     * Point is in the camera's focus-area coordinate space of -1000 to 1000 on each axis. Errors
     * from the camera are printed, not thrown.
     */
    public void onFocus(Point point, Camera.AutoFocusCallback autoFocusCallback) {
        LogUtil.d(TAG, "onFocus = ");
        if (isCameraOpen && mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters == null) {
                return;
            }
            // Devices without focus-area support get a plain autoFocus over their default area.
            if (parameters.getMaxNumFocusAreas() <= 0) {
                try {
                    mCamera.autoFocus(autoFocusCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            List<Camera.Area> areas = new ArrayList<>();
            // Builds a 600x600 square centred on the point, then clamps edges to the range; e.g.
            // (900, -800) yields left 600, top -1000, right 1000, bottom -500.
            int left = point.x - 300;
            int top = point.y - 300;
            int right = point.x + 300;
            int bottom = point.y + 300;

            left = left < -1000 ? -1000 : left;
            top = top < -1000 ? -1000 : top;
            right = right > 1000 ? 1000 : right;
            bottom = bottom > 1000 ? 1000 : bottom;
            areas.add(new Camera.Area(new Rect(left, top, right, bottom), 100));

            parameters.setFocusAreas(areas);
            // The same area drives metering, so exposure follows the focus spot.
            parameters.setMeteringAreas(areas);

            try {
                mCamera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // autoFocus is attempted even if setParameters failed, so the callback can still fire
            // with the old areas.
            try {
                mCamera.autoFocus(autoFocusCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 打开摄像头
     *
     * @return
     */
    public boolean openCamera(int id, String sizeType, SwitchCameraCallback callback) {
        // Stored before opening because setDefaultParameters reads it to choose the preview size.
        mCurrentPreview = sizeType;
        try {
            // Releasing first lets the call switch cameras; Camera.open fails while another
            // instance holds the device.
            releaseCamera();
            mCamera = Camera.open(id);
            Camera.Parameters parameters = mCamera.getParameters();
            mCameraId = id;
            // Fills mCameraInfo for the orientation and mirroring getters.
            Camera.getCameraInfo(id, mCameraInfo);
            setDefaultParameters(callback);
            isCameraOpen = true;
            mCameraOpenFailed = false;
            return true;
        } catch (Exception e) {
            // Any failure, including an exception thrown inside setDefaultParameters, lands here;
            // the half-opened camera is released so the device is not left locked.
            mCameraOpenFailed = true;
            if (mCamera != null) {
                mCamera.release();
            }
            mCamera = null;
            String msg = "openCamera fail msg=" + e.getMessage();
        }
        return false;

    }

    /**
     * Sets the default focus mode, flash mode and preview size.
     *
     */
    private void setDefaultParameters(SwitchCameraCallback callback) {
        Parameters parameters = mCamera.getParameters();

        // Continuous-picture focus is used only when the device lists it; otherwise the camera's
        // default focus mode stays.
        if (parameters.getSupportedFocusModes().contains(FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        List<String> flashModes = parameters.getSupportedFlashModes();
        if (callback != null) {
            // Reports flash availability before any parameters are applied: it needs both a
            // non-null list of supported flash modes and the system camera-flash feature.
            callback.callback(flashModes != null && hasCameraFlash());
        }
        if (flashModes != null && flashModes.contains(FLASH_MODE_OFF)) {
            parameters.setFlashMode(FLASH_MODE_OFF);
        }
        Map<String, Size> map = getUserAbleSize();
        if (map != null) {
            Size size = map.get(mCurrentPreview);
            if(size == null){
                size = map.get(PREVIEW_FULL);
            }
            if (size != null) {
                // Only sizes taken from getSupportedPreviewSizes reach here, so setParameters
                // accepts them.
                parameters.setPreviewSize(size.width, size.height);
            } else {
                HashMap<String, Object> eventMap = new HashMap<String, Object>();
                eventMap.put("erro", -1);
                UBTLogUtil.logDevTrace("e_supported_p_sizes_empty", eventMap);
            }
        } else {
            HashMap<String, Object> eventMap = new HashMap<String, Object>();
            eventMap.put("erro", -2);
            UBTLogUtil.logDevTrace("e_supported_p_sizes_empty", eventMap);
        }
        // A RuntimeException here propagates to openCamera, which marks the open as failed.
        mCamera.setParameters(parameters);
    }

    public void releaseCamera() {
        if (mCamera != null) {
            try {
                // Turning the flash off is best effort; its errors are swallowed so the camera is
                // still released.
                setFlashMode(FlashMode.OFF);
            } catch (Exception e) {

            }
            // Clearing the preview callback before stopPreview and release keeps further frames
            // from reaching it.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void setFlashMode(FlashMode mode) {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            String flashMode = "";
            mFlashMode = mode;
            if (mode == FlashMode.ON) {
                // ON prefers torch, which keeps the light lit during preview, and falls back to
                // on, which fires only at capture.
                flashMode = findSettableValue(parameters.getSupportedFlashModes(), FLASH_MODE_TORCH, FLASH_MODE_ON);
            } else if (mode == FlashMode.OFF) {
                flashMode = findSettableValue(parameters.getSupportedFlashModes(), FLASH_MODE_OFF);
            } else if (mode == FlashMode.AUTO) {
                flashMode = findSettableValue(parameters.getSupportedFlashModes(), FLASH_MODE_AUTO);
            }

            // When no desired value is supported, the flash setting is left as it was, but the
            // parameters are still written back.
            if (flashMode != null) {
                parameters.setFlashMode(flashMode);
            }

            mCamera.setParameters(parameters);
        }
    }

    public void setOneShotPreviewCallback(Camera.PreviewCallback previewCallback) {
        mCamera.setOneShotPreviewCallback(previewCallback);
    }

    /**
     * The size must be one the camera supports; otherwise setParameters throws a RuntimeException.
     */
    public void setPreviewSize(int width, int height) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = getParameters();
        parameters.setPreviewSize(width, height);
        if (mCamera == null) {
            return;
        }
        mCamera.setParameters(parameters);
    }

    public void setRotation(int rotation) {
        if (mCamera != null) {
            Camera.Parameters parameters = getParameters();
            // Sets the rotation recorded for captured pictures; the preview orientation is not
            // affected.
            parameters.setRotation(rotation);
            mCamera.setParameters(parameters);
        }
    }

    /**
     * Invoked once from setDefaultParameters during openCamera with the flash-availability result.
     */
    public interface SwitchCameraCallback {
        void callback(boolean hasFlash);
    }

    /**
     * An IOException from setPreviewTexture is printed, and preview is then not started.
     */
    public void startPreview(SurfaceTexture surfaceTexture, Camera.PreviewCallback cb) {
        try {
            if (mCamera == null) {
                return;
            }
            mCamera.setPreviewTexture(surfaceTexture);
            if (cb != null && mCamera != null) {
                mCamera.setPreviewCallback(cb);
            }
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    public void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    /**
     * Does nothing without an open camera; the platform requires preview to be running when this
     * is called.
     */
    public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,  Camera.PictureCallback jpeg) {

        if (mCamera != null) {
            mCamera.takePicture(shutter,raw, jpeg);

        }

    }

    public void startPreview() {
        if (mCamera != null) {
            mCamera.startPreview();
        }
    }

    /**
     * 最合适的拍照尺寸：支持4608x3456时取它，否则取宽度最大的尺寸。
     *
     * @return
     */
    private Point getSuitablePictureSize() {
        // Returns 4608x3456 when it is supported; otherwise the widest size, keeping the first
        // seen among sizes of equal width. Returns null without a camera.
        Point point = new Point(4608, 3456);
        if (mCamera != null) {
            Point maxSize = new Point(0, 0);
            List<Size> sizeList = mCamera.getParameters().getSupportedPictureSizes();
            Iterator<Camera.Size> it = sizeList.iterator();
            boolean hit = false;
            while (it.hasNext()) {
                Size supportedSize = it.next();
                if(supportedSize.width == point.x && supportedSize.height == point.y){
                    hit = true;
                    break;
                }
                //记录宽度最大的尺寸
                if(maxSize.x < supportedSize.width){
                    maxSize.x = supportedSize.width;
                    maxSize.y = supportedSize.height;
                }
            }
            if(hit){
                return point;
            }else{
                return maxSize;
            }
        }
        return null;
    }

    private Point getSuitablePreviewSize() {
        // Returns 1920x1080 if it is supported; otherwise returns 640x480 as given. Returns null
        // without a camera.
        Point point = new Point(1920, 1080);
        if (mCamera != null) {
            List<Size> sizeList = mCamera.getParameters().getSupportedPreviewSizes();
            Iterator<Camera.Size> it = sizeList.iterator();
            while (it.hasNext()) {
                Size supportedSize = it.next();
                if (supportedSize.width == point.x && supportedSize.height == point.y) {
                    return point;
                }
            }
            return new Point(640, 480);
        }
        return null;
    }

    /**
     * Null means the check has not run yet; once set, the value is shared by all instances for the
     * life of the process.
     */
    private static Boolean hasCameraFlashCache;

    /**
     * 判断是否具有闪光灯
     *
     * @return
     * @see android.content.pm.PackageManager#FEATURE_CAMERA_FLASH
     */
    public static boolean hasCameraFlash() {
        // If the system query throws, false is cached and the query is never retried.
        if (hasCameraFlashCache == null) {
            boolean hasFlash = false;
            try {
                hasFlash = FoundationContextHolder.getContext().getPackageManager().hasSystemFeature(FEATURE_CAMERA_FLASH);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            hasCameraFlashCache = hasFlash;
        }
        return hasCameraFlashCache;
    }

    /**
     * ON maps to torch or on, whichever the device supports first, in setFlashMode.
     */
    public enum FlashMode {
        ON, OFF, AUTO
    }

    /**
     * These values are the keys of the getUserAbleSize map and the sizeType argument of
     * openCamera.
     */
    public static final String PREVIEW_9_16 = "PREVIEW_9_16";
    public static final String PREVIEW_3_4 = "PREVIEW_3_4";

    public static final String PREVIEW_FULL = "PREVIEW_FULL";
}
