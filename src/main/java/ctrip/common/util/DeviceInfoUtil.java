/*
 * Exposes two helpers of the driver-side parent class under the names this code calls: device info
 * as JSON, and conversion from dip to pixels.
 */
package ctrip.common.util;

import android.util.DisplayMetrics;

import org.json.JSONObject;

/**
 * 设备信息，与驱动端的DeviceInfoUtil相同，从它继承
 */
public class DeviceInfoUtil extends android.bookingcar.ctrip.driver.foundation.util.DeviceInfoUtil {

    /**
     * 给H5的设备信息
     */
    public static JSONObject getDeviceInfo() {
        return getDeviceInfoJson();
    }

    public static int getPixelFromDip(DisplayMetrics metrics, float dip) {
        return dipToPixel(metrics, dip);
    }
}
