/*
 * Mutable pixel point with double fields, so it can hold fractional positions that the int fields
 * of android.graphics.Point cannot.
 */
package ctrip.android.map.model;

/** A point on the screen (pixels), with fractional coordinates. */
public class Point {
    public double x;
    public double y;

    public Point() {
    }

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Null in, null out; otherwise the int coordinates are copied into doubles.
     */
    public static Point createFromPoint(android.graphics.Point point) {
        return point == null ? null : new Point(point.x, point.y);
    }

    @Override
    public String toString() {
        return "Point{x=" + x + ", y=" + y + "}";
    }
}
