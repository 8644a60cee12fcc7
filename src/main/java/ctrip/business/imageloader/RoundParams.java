/*
 * Carries corner rounding and border settings: the constructor gives all four corners one radius,
 * setCornersRadii then overrides each corner, and ignoreFade marks that the fade animation should
 * be skipped.
 */
package ctrip.business.imageloader;

import ctrip.foundation.ProguardKeep;

@ProguardKeep
public class RoundParams {
    public float radius;
    public int borderColor;
    public float borderWidth;


    public boolean ignoreFade = false;
    public float topLeft;
    public float topRight;
    public float bottomRight;
    public float bottomLeft;


    /**
     * 统一的圆角和边线设置。
     *
     * @param radius
     * @param borderWidth
     * @param borderColor
     */
    public RoundParams(float radius, float borderWidth, int borderColor) {
        this.radius = radius;
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
        topLeft = radius;
        topRight = radius;
        bottomRight = radius;
        bottomLeft = radius;
    }

    /**
     * Replaces only the four corner values; radius keeps the constructor's value. For example, new
     * RoundParams(8, 1, c) followed by setCornersRadii(8, 8, 0, 0) leaves radius at 8.
     */
    public void setCornersRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.bottomLeft = bottomLeft;
    }

    /**
     * 设置忽略fade动画，当显示round的时候，图片如果在加载或缓存过程中Fresco会执行fade动画显示出来，出现直角边框闪烁的现象，
     * 需要忽略fade动画的按这个配置。
     *
     * @param val
     */
    public RoundParams setIgnoreFade(boolean val) {
        this.ignoreFade = val;
        return this;
    }
}
