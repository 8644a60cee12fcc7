// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): Web-Mercator conversion between
// coordinates and screen pixels for the stand-in BaiduMap's camera and view size (256-pixel tiles;
// rotation and tilt are not drawn).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double worldX) {
        return worldX * 360.0 - 180.0;
    }

    static double latitude(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }

    static double scale(float zoom) {
        return 256.0 * Math.pow(2, zoom);
    }

    public Point toScreenLocation(LatLng latLng) {
        if (latLng == null) {
            return null;
        }
        MapStatus status = map.camera();
        double scale = scale(status.zoom);
        Point center = map.centerPoint(status);
        double x = center.x + (worldX(latLng.longitude) - worldX(status.target.longitude)) * scale;
        double y = center.y + (worldY(latLng.latitude) - worldY(status.target.latitude)) * scale;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        if (point == null) {
            return null;
        }
        MapStatus status = map.camera();
        double scale = scale(status.zoom);
        Point center = map.centerPoint(status);
        double wx = worldX(status.target.longitude) + (point.x - center.x) / scale;
        double wy = worldY(status.target.latitude) + (point.y - center.y) / scale;
        return new LatLng(latitude(wy), longitude(wx));
    }
}
