/*
 * Wraps the HiAI vision SDK to upscale gallery bitmaps on a background thread. A mobile config
 * entry decides whether the feature is on and sets the minimum image size, and a barcode
 * detector's prepare result is used as the device-support probe. init must run first: it resets
 * the cached support flag, stores the application context that startSR hands to the SDK, and
 * starts the engine connection that ConnectManager tracks. The shared static support flag lets
 * startSR fail fast once a probe has recorded the device as unsupported. Outcomes are logged
 * through UBTLogUtil.
 */
package ctrip.base.ui.gallery.hiai;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.huawei.hiai.vision.barcode.BarcodeDetector;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.image.sr.ImageSuperResolution;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.image.ImageResult;
import com.huawei.hiai.vision.visionkit.image.sr.SuperResolutionConfiguration;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

public class VersionBaseUtils {
    private static final String TAG = "VersionBaseUtils";
    /**
     * Null until init runs, so startSR called before init passes a null context to
     * ImageSuperResolution.
     */
    private static Context mContext;
    /**
     * Tri-state: -1 not yet probed, 0 supported, 1 unsupported; written by isBarCodeSupported and
     * reset to -1 by init.
     */
    private static int isBarCodeSupported = -1;

    public static Context getApplicationContext() {
        return FoundationContextHolder.getApplication();
    }

    /**
     * 获取 图片超分的MCD配置
     */
    public static HWSRMCDConfigModel getHWSRMCDConfigModel() {

        HWSRMCDConfigModel configModel = null;
        try {
            // The config is fetched and parsed again on every call, so each size or switch check
            // reflects the current "HWSRConfig" content.
            String strConfig = CtripMobileConfigManager.getMobileConfigModelByCategory("HWSRConfig").configContent;
            configModel = JSON.parseObject(strConfig, HWSRMCDConfigModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any parse exception or null result falls back to a switched-off model with 300x300
        // minimums, so callers never receive null.
        if (configModel == null) {
            configModel = new HWSRMCDConfigModel();
            configModel.isOpen = false;
            configModel.minWidth = 300;
            configModel.minHeight = 300;
        }
        return configModel;
    }

    public static void init() {
        isBarCodeSupported = -1;
        mContext = getApplicationContext();
        try {
            // ConnectManager's callback receives the engine connection state that startSR checks
            // and waits on later.
            VisionBase.init(mContext, ConnectManager.getInstance().getmConnectionCallback());
            HashMap map = new HashMap();
            UBTLogUtil.logAction("o_huawei_hiai_call", map);
        } catch (Exception e) {
            HashMap map = new HashMap();
            map.put("reason", e + "");
            UBTLogUtil.logAction("o_huawei_hiai_call_error", map);
        }
    }

    /**
     * 判断是否支持识别二维码
     */
    public static boolean isBarCodeSupported() {
        try {
            BarcodeDetector detector = new BarcodeDetector(getApplicationContext());
            int result = detector.prepare();
            // 0表示设备支持该功能，其他见表格：VisionKit公共返回码
            isBarCodeSupported = (result == 0) ? 0 : 1;
            HashMap map = new HashMap();
            map.put("isSupported", isBarCodeSupported == 0 ? "1" : "0");
            map.put("device_model", DeviceUtil.getDeviceModel());
            UBTLogUtil.logAction("o_huawei_hiai_support", map);
        } catch (Exception e) {
            HashMap map = new HashMap();
            map.put("reason", e + "");
            map.put("device_model", DeviceUtil.getDeviceModel());
            UBTLogUtil.logAction("o_huawei_hiai_support_error", map);
            e.printStackTrace();
            // A probe exception also counts as unsupported, so later startSR calls fail
            // immediately with "0" until init resets the flag.
            isBarCodeSupported = 1;
        }
        return isBarCodeSupported == 0;
    }

    /**
     * 该图片是否能超分（MCD配置决定+ 图片宽高限制）
     */
    public static boolean isImageSizeSupport(int w, int h) {
        boolean canDoSupport = false;
        HWSRMCDConfigModel model = getHWSRMCDConfigModel();
        if (!model.isOpen) {
            return false;
        }
        // 短边作为宽，长边作为高
        int realWidth = w < h ? w : h;
        // Orientation is normalised, e.g. 800x500 and 500x800 both become short side 500, long
        // side 800.
        int realHeight = w > h ? w : h;

        //MCD config
        int minW = model.minWidth;
        int minH = model.minHeight;
        // The config minimums are swapped when needed so the smaller one is compared with the
        // short side.
        if (minW > minH) {
            int temp = minW;
            minW = minH;
            minH = temp;
        }
        // With 300/300 config, 500x800 passes (500>=300, 800>300, 500<=600, 800<=800); 500x1000
        // fails on 1000>800. The long side must be strictly greater than its minimum, while the
        // short side may equal its minimum.
        canDoSupport = realWidth >= minW && realHeight > minH && realWidth <= 600 && realHeight <= 800;
        return canDoSupport;
    }

    /**
     * 根据MCD配置开关 决定是否支持
     */
    public static boolean isMCDConfigSupportSR() {
        return getHWSRMCDConfigModel().isOpen;
    }


    /**
     * 图片超分实现
     * failed code  : -1:表示 连接失败，0:表示 不支持，1:超分结果为null，2:表示超分失败，3:表示图片为null，4:超分环境配置初始化失败，5:异常
     */
    public static void startSR(final Bitmap bitmap, final ImageResultListener listener) {

        // Only a recorded 1 short-circuits; -1 or 0 go on to the thread, which probes again.
        if (isBarCodeSupported == 1) {//不支持
            listener.failed("0");
            return;
        }
        // Every listener callback, success or failure, is delivered on this new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                long startime = System.currentTimeMillis();
                try {
                    if (VersionBaseUtils.isBarCodeSupported()) {
                        UBTLogUtil.logTrace("o_huawei_hiai_start_sr", new HashMap());
                        //判断是否连接到引擎
                        if (!ConnectManager.getInstance().isConnected()) {
                            // After waiting, connection is checked again; still not connected
                            // reports "-1".
                            ConnectManager.getInstance().waitConnect();
                        }
                        if (!ConnectManager.getInstance().isConnected()) {
                            listener.failed("-1");
                            return;
                        }
                        Frame frame = new Frame();
                        frame.setBitmap(bitmap);

                        SuperResolutionConfiguration configuration = new SuperResolutionConfiguration(3.0F, 30);
                        ImageSuperResolution imageSuperResolution = new ImageSuperResolution(mContext);
                        imageSuperResolution.setSuperResolutionConfiguration(configuration);
                        int ret = imageSuperResolution.prepare();
                        if (ret != 0) {
                            listener.failed("4");
                            return;
                        }

                        ImageResult imageResult = imageSuperResolution.doSuperResolution(frame, null);
                        if (imageResult == null) {
                            listener.failed("1");
                            return;
                        }
                        // A non-zero SDK result code reports "2"; a zero code with no bitmap
                        // reports "3".
                        if (imageResult.getResultCode() != 0) {
                            String imageMsg = "运行超分失败!, return : " + imageResult.getResultCode();
                            listener.failed("2");
                        } else {
                            if (imageResult.getBitmap() == null) {
                                listener.failed("3");
                            } else {
                                listener.success(imageResult);

                                // Elapsed time is taken after listener.success returns, so it
                                // includes the listener's own work.
                                long diff = System.currentTimeMillis() - startime;
                                HashMap map = new HashMap();
                                map.put("hiai_success_time", diff);
                                UBTLogUtil.logTrace("o_huawei_hiai_time", map);
                            }
                        }
                    } else {
                        listener.failed("0");
                    }
                } catch (Exception e) {
                    // Covers exceptions from the SDK calls and from the listener callbacks inside
                    // the try, so a listener that throws in success also receives failed("5").
                    listener.failed("5");
                }
            }
        }).start();
    }

    /**
     * fastjson fills these public fields by name from the config JSON.
     */
    public static class HWSRMCDConfigModel {
        public boolean isOpen;
        public int minWidth;
        public int minHeight;
    }
}
