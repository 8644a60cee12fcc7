/*
 * Holds one image tag as serializable data: its text, a POI description, which side its dot and
 * dashed line sit on, and the dot's position as fractions of the image rectangle.
 */
package ctrip.business.pic.edit.tags;

import ctrip.foundation.ProguardKeep;

import java.io.Serializable;

@ProguardKeep
public class CTAddTagModel implements Serializable {

    /**
     * title
     */
    private String iTag;
    /**
     * 是否展示虚线和点在右侧
     */
    private boolean isRight;
    /**
     * 描述信息，如请语输入地点POI等
     */
    private String poi;
    /**
     * 圈点位置的X轴百分比
     */
    private float pointPercentX = -1f;
    /**
     * 圈点位置的Y轴百分比
     */
    private float pointPercentY = -1f;

    public String getITag() {
        return iTag;
    }

    public String getPoi() {
        return poi;
    }

    /**
     * Starts at -1 until set. After a drag that ends inside the image rectangle,
     * CTImageEditLableMoveHelper stores the dot centre's X here as a fraction of that rectangle's
     * width.
     */
    public float getPointPercentX() {
        return pointPercentX;
    }

    public float getPointPercentY() {
        return pointPercentY;
    }

    public boolean isRight() {
        return isRight;
    }

    public void setITag(String iTag) {
        this.iTag = iTag;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public void setPointPercentX(float pointPercentX) {
        this.pointPercentX = pointPercentX;
    }

    public void setPointPercentY(float pointPercentY) {
        this.pointPercentY = pointPercentY;
    }

    public void setRight(boolean right) {
        isRight = right;
    }
}
