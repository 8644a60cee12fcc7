/*
 * Plain mutable record; the delay is eventReceiveTime minus eventStartTime, for example 1250 -
 * 1000 = 250 ms.
 */
package ctrip.android.basebusiness.block;

/**
 * One touch that reached the activity late: where it was handled and when it was sent and received
 * (uptime milliseconds).
 */
public class TouchBlockInfo {
    public String hostClassName;
    public long eventStartTime;
    public long eventReceiveTime;
}
