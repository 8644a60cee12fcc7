// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): camera changes for the stand-in BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {

    public static MapStatusUpdate newMapStatus(final MapStatus status) {
        return new MapStatusUpdate((map, current) -> new MapStatus.Builder(status)
                .target(status.target != null ? status.target : current.target)
                .zoom(Float.isNaN(status.zoom) ? current.zoom : status.zoom).build());
    }

    public static MapStatusUpdate newLatLng(final LatLng target) {
        return new MapStatusUpdate((map, current) -> new MapStatus.Builder(current).target(target).build());
    }

    public static MapStatusUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new MapStatusUpdate((map, current) -> new MapStatus.Builder(current).target(target).zoom(zoom).build());
    }

    public static MapStatusUpdate zoomTo(final float zoom) {
        return new MapStatusUpdate((map, current) -> new MapStatus.Builder(current).zoom(zoom).build());
    }

    public static MapStatusUpdate zoomBy(final float amount) {
        return new MapStatusUpdate((map, current) -> new MapStatus.Builder(current).zoom(current.zoom + amount).build());
    }

    public static MapStatusUpdate zoomIn() {
        return zoomBy(1);
    }

    public static MapStatusUpdate zoomOut() {
        return zoomBy(-1);
    }

    /** Moves the camera by the given screen pixels. */
    public static MapStatusUpdate scrollBy(final int xPixel, final int yPixel) {
        return new MapStatusUpdate((map, current) -> {
            android.graphics.Point center = map.getProjection().toScreenLocation(current.target);
            LatLng target = map.getProjection().fromScreenLocation(
                    new android.graphics.Point(center.x + xPixel, center.y + yPixel));
            return new MapStatus.Builder(current).target(target).build();
        });
    }

    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
        return newLatLngBounds(bounds, 0, 0, 0, 0);
    }

    /** Fits the bounds into the view, leaving the given padding (pixels) free on each side. */
    public static MapStatusUpdate newLatLngBounds(final LatLngBounds bounds, final int left, final int top,
                                                  final int right, final int bottom) {
        return new MapStatusUpdate((map, current) -> map.fit(current, bounds, left, top, right, bottom));
    }

    public static MapStatusUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height) {
        return new MapStatusUpdate((map, current) -> {
            int padX = Math.max(0, (map.getViewWidth() - width) / 2);
            int padY = Math.max(0, (map.getViewHeight() - height) / 2);
            return map.fit(current, bounds, padX, padY, padX, padY);
        });
    }
}
