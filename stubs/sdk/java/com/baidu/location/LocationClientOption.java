// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location): the settings a
// LocationClient reads.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy,
        Battery_Saving,
        Device_Sensors
    }

    /**
     * These settings sit in package-private fields with no getters, whereas Baidu's
     * LocationClientOption offers public getters such as getCoorType and getScanSpan.
     */
    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    int scanSpan;
    boolean openGps;
    boolean isNeedAddress;
    boolean isNeedLocationPoiList;
    boolean isNeedLocationDescribe;
    boolean ignoreKillProcess = true;
    boolean ignoreCacheException;
    boolean onceLocation;
    boolean locationNotify;
    int autoNotifyMaxInterval;
    int autoNotifyLocSensitivity;
    int autoNotifyMinTimeInterval;

    public void setLocationMode(LocationMode mode) { this.locationMode = mode; }
    public void setCoorType(String coorType) { this.coorType = coorType; }
    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
    public void setOpenGps(boolean openGps) { this.openGps = openGps; }
    public void setIsNeedAddress(boolean need) { this.isNeedAddress = need; }
    public void setIsNeedLocationPoiList(boolean need) { this.isNeedLocationPoiList = need; }
    public void setIsNeedLocationDescribe(boolean need) { this.isNeedLocationDescribe = need; }
    public void setIgnoreKillProcess(boolean ignore) { this.ignoreKillProcess = ignore; }
    public void SetIgnoreCacheException(boolean ignore) { this.ignoreCacheException = ignore; }
    public void setOnceLocation(boolean once) { this.onceLocation = once; }
    public void setLocationNotify(boolean notify) { this.locationNotify = notify; }
    public void setOpenAutoNotifyMode(int maxInterval, int minDistance, int sensitivity) {
        this.autoNotifyMaxInterval = maxInterval;
        this.autoNotifyLocSensitivity = sensitivity;
        this.autoNotifyMinTimeInterval = minDistance;
    }
}
