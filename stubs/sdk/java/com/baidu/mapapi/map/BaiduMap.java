// Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map). No renderer and no touch: the
// map keeps its camera (MapStatus) and its overlays; camera changes apply at once (animated ones
// too) and are reported to the status listener; the visible bounds and the projection follow from
// the camera and the size of the MapView. Info windows, layers and the other listeners change nothing.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    /** The reason given to onMapStatusChangeStart for a change made by the app. */
    public static final int REASON_DEVELOPER_ANIMATION = 3;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        void onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMapDoubleClickListener {
        void onMapDoubleClick(LatLng latLng);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);

        void onMarkerDragStart(Marker marker);
    }

    public interface OnPolylineClickListener {
        boolean onPolylineClick(Polyline polyline);
    }

    public interface OnMyLocationClickListener {
        boolean onMyLocationClick();
    }

    public interface OnBaseIndoorMapListener {
        void onBaseIndoorMapMode(boolean isIndoor, MapBaseIndoorMapInfo info);
    }

    private final MapView mapView;
    private final Projection projection = new Projection(this);
    private final UiSettings uiSettings = new UiSettings();
    private final List<Overlay> overlays = new ArrayList<>();
    private MapStatus status = new MapStatus.Builder().target(new LatLng(39.915, 116.404)).zoom(12).build();
    private float maxZoom = 21;
    private float minZoom = 4;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private boolean loaded;

    OnMapLoadedCallback loadedCallback;
    OnMapStatusChangeListener statusChangeListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    // ---- camera ----

    /** The camera without its bounds, for the projection. */
    MapStatus camera() {
        return status;
    }

    public MapStatus getMapStatus() {
        return new MapStatus(status.target, status.zoom, status.rotate, status.overlook, status.targetScreen, visibleBounds());
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        MapStatus next = update.change.apply(this, getMapStatus());
        if (next == null) {
            return;
        }
        float zoom = Float.isNaN(next.zoom) ? status.zoom : Math.max(minZoom, Math.min(maxZoom, next.zoom));
        LatLng target = next.target != null ? next.target : status.target;
        status = new MapStatus(target, zoom, next.rotate, next.overlook, next.targetScreen, null);
        // All four calls happen synchronously, before setMapStatus returns, and each gets the
        // final status. The SDK reports start, progress and finish as the camera actually moves.
        if (statusChangeListener != null) {
            MapStatus reported = getMapStatus();
            statusChangeListener.onMapStatusChangeStart(reported);
            statusChangeListener.onMapStatusChangeStart(reported, REASON_DEVELOPER_ANIMATION);
            statusChangeListener.onMapStatusChange(reported);
            statusChangeListener.onMapStatusChangeFinish(reported);
        }
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        setMapStatus(update);
    }

    public float getMaxZoomLevel() {
        return maxZoom;
    }

    public float getMinZoomLevel() {
        return minZoom;
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        if (max >= min) {
            maxZoom = max;
            minZoom = min;
        }
    }

    public Projection getProjection() {
        return projection;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setViewPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    int getViewWidth() {
        int width = mapView != null ? mapView.getWidth() : 0;
        return width > 0 ? width : (mapView != null ? mapView.getResources().getDisplayMetrics().widthPixels : 1080);
    }

    int getViewHeight() {
        int height = mapView != null ? mapView.getHeight() : 0;
        return height > 0 ? height : (mapView != null ? mapView.getResources().getDisplayMetrics().heightPixels : 1920);
    }

    /** Screen point of the camera target: the set targetScreen, else the middle of the padded view. */
    Point centerPoint(MapStatus status) {
        if (status.targetScreen != null) {
            return status.targetScreen;
        }
        return new Point((paddingLeft + getViewWidth() - paddingRight) / 2, (paddingTop + getViewHeight() - paddingBottom) / 2);
    }

    private LatLngBounds visibleBounds() {
        LatLng northeast = projection.fromScreenLocation(new Point(getViewWidth(), 0));
        LatLng southwest = projection.fromScreenLocation(new Point(0, getViewHeight()));
        return new LatLngBounds.Builder().include(northeast).include(southwest).build();
    }

    /** The camera that shows the bounds in the view with the given padding free. */
    MapStatus fit(MapStatus current, LatLngBounds bounds, int left, int top, int right, int bottom) {
        if (bounds == null) {
            return current;
        }
        double dx = Math.abs(Projection.worldX(bounds.northeast.longitude) - Projection.worldX(bounds.southwest.longitude));
        double dy = Math.abs(Projection.worldY(bounds.southwest.latitude) - Projection.worldY(bounds.northeast.latitude));
        double width = Math.max(1, getViewWidth() - left - right);
        double height = Math.max(1, getViewHeight() - top - bottom);
        double zoomX = dx > 0 ? Math.log(width / (dx * 256)) / Math.log(2) : maxZoom;
        double zoomY = dy > 0 ? Math.log(height / (dy * 256)) / Math.log(2) : maxZoom;
        float zoom = (float) Math.max(minZoom, Math.min(maxZoom, Math.min(zoomX, zoomY)));
        double scale = Projection.scale(zoom);
        double centerX = (Projection.worldX(bounds.northeast.longitude) + Projection.worldX(bounds.southwest.longitude)) / 2;
        double centerY = (Projection.worldY(bounds.northeast.latitude) + Projection.worldY(bounds.southwest.latitude)) / 2;
        // shift so that the middle of the padded area shows the middle of the bounds
        MapStatus plain = new MapStatus(current.target, zoom, current.rotate, current.overlook, current.targetScreen, null);
        Point viewCenter = centerPoint(plain);
        double shiftX = (left + getViewWidth() - right) / 2.0 - viewCenter.x;
        double shiftY = (top + getViewHeight() - bottom) / 2.0 - viewCenter.y;
        LatLng target = new LatLng(Projection.latitude(centerY - shiftY / scale), Projection.longitude(centerX - shiftX / scale));
        return new MapStatus.Builder(current).target(target).zoom(zoom).build();
    }

    // ---- overlays ----

    public Overlay addOverlay(OverlayOptions options) {
        if (options == null) {
            return null;
        }
        Overlay overlay = options.getOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    public List<Overlay> addOverlays(List<OverlayOptions> options) {
        List<Overlay> added = new ArrayList<>();
        if (options != null) {
            for (OverlayOptions option : options) {
                added.add(addOverlay(option));
            }
        }
        return added;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
    }

    /** Every overlay on the map, in the order added. */
    public List<Overlay> getOverlays() {
        return new ArrayList<>(overlays);
    }

    public void clear() {
        overlays.clear();
    }

    public void showInfoWindow(InfoWindow infoWindow) {
    }

    public void showInfoWindow(InfoWindow infoWindow, boolean hideOthers) {
    }

    public void showInfoWindows(List<InfoWindow> windows) {
    }

    public void hideInfoWindow() {
    }

    public void hideInfoWindow(InfoWindow infoWindow) {
    }

    // ---- layers and switches ----

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
    }

    public void showMapPoi(boolean show) {
    }

    public void setBuildingsEnabled(boolean enabled) {
    }

    public void setIndoorEnable(boolean enabled) {
    }

    public void setCompassEnable(boolean enabled) {
    }

    public void setCompassIcon(Bitmap icon) {
    }

    public void setCompassPosition(Point position) {
    }

    public void setMapType(int type) {
    }

    /** No indoor maps here: every switch fails as when no indoor map is focused. */
    public MapBaseIndoorMapInfo.SwitchFloorError switchBaseIndoorMapFloor(String floor, String buildingId) {
        return MapBaseIndoorMapInfo.SwitchFloorError.FOCUSED_ID_ERROR;
    }

    // ---- listeners ----

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (loaded && callback != null) {
            callback.onMapLoaded();
        }
    }

    void onLoaded() {
        if (!loaded) {
            loaded = true;
            if (loadedCallback != null) {
                loadedCallback.onMapLoaded();
            }
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
    }

    public void setOnMapDoubleClickListener(OnMapDoubleClickListener listener) {
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
    }

    public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
    }

    public void setOnBaseIndoorMapListener(OnBaseIndoorMapListener listener) {
    }
}
