/*
 * Immutable pair of a device type and an API version; the public final fields and the getters
 * return the same values, fixed in the constructor.
 */
package com.huawei.ohos.localability.base;

/**
 * Device type and HarmonyOS API version read from the system properties.
 */
public class DeviceInfo {
    public final String deviceType;
    public final int apiVersion;

    public DeviceInfo(String deviceType, int apiVersion) {
        this.deviceType = deviceType;
        this.apiVersion = apiVersion;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public int getApiVersion() {
        return apiVersion;
    }
}
