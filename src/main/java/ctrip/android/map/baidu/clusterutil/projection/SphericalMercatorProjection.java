/*
 * Projects latitude and longitude onto a square world mWorldWidth wide and back with spherical
 * Mercator. Longitude -180 maps to x 0, the equator maps to y mWorldWidth/2, and y grows
 * southward.
 */
package ctrip.android.map.baidu.clusterutil.projection;

import com.baidu.mapapi.model.LatLng;

public class SphericalMercatorProjection {
    final double mWorldWidth;

    public SphericalMercatorProjection(double worldWidth) {
        this.mWorldWidth = worldWidth;
    }

    // Inverse spherical Mercator: world point back to latitude/longitude
    public LatLng toLatLng(Point point) {
        double x = point.x;
        return new LatLng(90.0 - Math.toDegrees(Math.atan(Math.exp(-(0.5 - (point.y / this.mWorldWidth)) * 2.0 * Math.PI)) * 2.0), (360.0 * ((x / this.mWorldWidth) - 0.5)));
    }

    public Point toPoint(LatLng lngLat) {
        double x = (lngLat.longitude / 360.0f) + 0.5f;
        double sin = Math.sin(Math.toRadians(lngLat.latitude));
        // Dividing by -2π puts northern latitudes below 0.5; at ±90° sin is ±1 and the log becomes
        // infinite.
        double y = ((0.5f * Math.log((1.0f + sin) / (1.0f - sin))) / -6.283185307179586d) + 0.5f;
        return new Point(x * this.mWorldWidth, y * this.mWorldWidth);
    }
}
