/*
 * Mutable rounding settings: one radius, a border width and color, and four per-corner radii that
 * the constructor seeds from the radius and setCornersRadii can override.
 */
package android.common.lib.imageloader.fresco;

public class RoundParams {

    public float radius;
    public float borderWidth;
    public int borderColor;
    public float topLeft;
    public float topRight;
    public float bottomRight;
    public float bottomLeft;

    /**
     * Example: new RoundParams(8f, 2f, color) gives all four corners 8.
     */
    public RoundParams(float radius, float borderWidth, int borderColor) {
        this.radius = radius;
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;

        this.topLeft = radius;
        this.topRight = radius;
        this.bottomRight = radius;
        this.bottomLeft = radius;
    }

    /**
     * Changes only the corner fields; radius keeps its constructor value, so setCornersRadii(8, 8,
     * 0, 0) rounds just the top edge while radius stays 8.
     */
    public void setCornersRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.bottomLeft = bottomLeft;
    }
}
