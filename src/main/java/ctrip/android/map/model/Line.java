/*
 * Describes a polyline to draw: its points plus an optional id, dash flag, width, color and
 * priority, all held as plain fields. Unset ints stay 0, the dash flag stays false, and only
 * getIdentify supplies a fallback value.
 */
package ctrip.android.map.model;

import ctrip.android.map.CtripMapLatLng;
import ctrip.foundation.util.StringUtil;

import java.util.List;
import java.util.UUID;

public class Line {

    /**
     * 线id，为空时取随机 UUID
     */
    private String identify;

    /**
     * 必要参数
     */
    private List<CtripMapLatLng> points;

    /**
     * 是否虚线,默认false
     */
    private boolean isDash;

    /**
     * 线宽 非必要字段
     */
    private int width;

    /**
     * 线颜色 非必要字段
     */
    private int lineColor;

    /**
     * 线优先级，非必要字段
     */
    private int priority;


    /**
     * Returned as stored and may be null; nothing here checks or copies the list.
     */
    public List<CtripMapLatLng> getPoints() {
        return points;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public void setDash(boolean isDash) {
        this.isDash = isDash;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setPoints(List<CtripMapLatLng> points) {
        this.points = points;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public boolean isDash() {
        return isDash;
    }

    /**
     * With a null or empty identify, each call makes a new random UUID without storing it, so two
     * calls return different ids; setting an id gives a stable one.
     */
    public String getIdentify() {
        if (StringUtil.emptyOrNull(identify)) {
            return UUID.randomUUID().toString();
        }
        return identify;
    }

    public int getLineColor() {
        return lineColor;
    }

    public int getPriority() {
        return priority;
    }

    public int getWidth() {
        return width;
    }

}
