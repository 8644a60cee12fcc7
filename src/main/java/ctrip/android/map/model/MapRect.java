/*
 * Mutable pair: width and height are public fields set by the constructor.
 */
package ctrip.android.map.model;

/** Size of the visible map area on the ground, in metres. */
public class MapRect {
    public double width;
    public double height;

    public MapRect(double width, double height) {
        this.width = width;
        this.height = height;
    }
}
