/*
 * Immutable pair of doubles; ClusterManager compares x and y separately against half the span.
 */
package ctrip.android.map.baidu.clusterutil.projection;

/** A point of the square world that SphericalMercatorProjection maps coordinates onto. */
public class Point {
    public final double x;
    public final double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
