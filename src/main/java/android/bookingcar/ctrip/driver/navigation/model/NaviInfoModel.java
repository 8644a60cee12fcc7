/*
 * Mutable, serializable bean carrying one trip's navigation data: contact, schedule, order id,
 * URLs, a pickup type and status, plus start, end and waypoint coordinates. Plain getters and
 * setters store and return field references directly, so a LonLatAddress read from it is shared,
 * not copied. Places appear two ways: as LonLatAddress objects with numeric coordinates for start,
 * end and waypoint, and as separate address and coordinate strings for the pickup point and the
 * store.
 */
package android.bookingcar.ctrip.driver.navigation.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping a field changes it and stops older serialized instances from being read back.
 */
public class NaviInfoModel implements Serializable {
    private int bufferTime; // 等待时间
    private String contactName; // 联系人姓名
    private String contactPhone; // 联系人手机号
    /**
     * A LonLatAddress; nested in this class and itself Serializable.
     */
    private LonLatAddress endAddress; // 终点
    private int monitorStatus; // 监控状态
    private String orderEncryptId; // 订单encryptId
    private String pageUrl; // 打开页面的url
    private String pickUpCarAddress; // 乘车点详细地址
    /**
     * Coordinates kept as one unparsed string, unlike the LonLatAddress fields; nothing in this
     * class checks its format.
     */
    private String pickUpCarPoint; // 乘车点经纬度
    private int pickupType; // 接机类型
    private String reqUrl;
    private String scheduleTime; // 计划用车时间
    private LonLatAddress startAddress; // 起点
    private String storeAddress; // 门店地址
    private String storePoint; // 门店经纬度
    /**
     * Primitive long, so an unset id reads as 0 rather than null.
     */
    private long userId; // 用户id
    private LonLatAddress wayAddress; // 途径点

    public int getBufferTime() {
        return bufferTime;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    /**
     * May return null; no field is initialized, so every address starts null until its setter
     * runs.
     */
    public LonLatAddress getEndAddress() {
        return endAddress;
    }

    public int getMonitorStatus() {
        return monitorStatus;
    }

    public String getOrderEncryptId() {
        return orderEncryptId;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getPickUpCarAddress() {
        return pickUpCarAddress;
    }

    public String getPickUpCarPoint() {
        return pickUpCarPoint;
    }

    public int getPickupType() {
        return pickupType;
    }

    public String getReqUrl() {
        return reqUrl;
    }

    public String getScheduleTime() {
        return scheduleTime;
    }

    public LonLatAddress getStartAddress() {
        return startAddress;
    }

    public String getStoreAddress() {
        return storeAddress;
    }

    public String getStorePoint() {
        return storePoint;
    }

    public long getUserId() {
        return userId;
    }

    public LonLatAddress getWayAddress() {
        return wayAddress;
    }

    public void setBufferTime(int bufferTime) {
        this.bufferTime = bufferTime;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    /**
     * Stores the caller's instance; later edits to that object show through getEndAddress.
     */
    public void setEndAddress(LonLatAddress endAddress) {
        this.endAddress = endAddress;
    }

    public void setMonitorStatus(int monitorStatus) {
        this.monitorStatus = monitorStatus;
    }

    public void setOrderEncryptId(String orderEncryptId) {
        this.orderEncryptId = orderEncryptId;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void setPickUpCarAddress(String pickUpCarAddress) {
        this.pickUpCarAddress = pickUpCarAddress;
    }

    public void setPickUpCarPoint(String pickUpCarPoint) {
        this.pickUpCarPoint = pickUpCarPoint;
    }

    public void setPickupType(int pickupType) {
        this.pickupType = pickupType;
    }

    public void setReqUrl(String reqUrl) {
        this.reqUrl = reqUrl;
    }

    public void setScheduleTime(String scheduleTime) {
        this.scheduleTime = scheduleTime;
    }

    public void setStartAddress(LonLatAddress startAddress) {
        this.startAddress = startAddress;
    }

    public void setStoreAddress(String storeAddress) {
        this.storeAddress = storeAddress;
    }

    public void setStorePoint(String storePoint) {
        this.storePoint = storePoint;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setWayAddress(LonLatAddress wayAddress) {
        this.wayAddress = wayAddress;
    }

    /**
     * This class implements Serializable, so a NaviInfoModel with non-null address fields can be
     * serialized.
     */
    public static class LonLatAddress implements Serializable {
        /**
         * Latitude and longitude default to 0.0, so an unset point cannot be told apart from a
         * real one at 0, 0.
         */
        private double latitude;
        private double longitude;
        /**
         * Text label for the point, null until setName is called.
         */
        private String name;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getName() {
            return name;
        }

        /**
         * No range check; any double, including values outside plus or minus 90, is stored as
         * given.
         */
        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
