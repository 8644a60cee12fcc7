/*
 * Describes each foreground service's notification. cname becomes the channel id, cid becomes the
 * notification id given to startForeground, and desc becomes the notification text.
 */
package android.bookingcar.ctrip.driver.location;

public enum ServerEnum {
    //定位服务
    LOCATION("location_service", 1, "定位服务正在运行...");


    private String cname;
    private int cid;
    private String desc;

    ServerEnum(String cname, int cid, String desc) {
        this.cname = cname;
        this.cid = cid;
        this.desc = desc;
    }


    public int getCid() {
        return cid;
    }

    public String getCname() {
        return cname;
    }

    public String getDesc() {
        return desc;
    }
}
