/*
 * Wraps the Baidu map SDK in an abstract map activity whose helpers take CtripLatLng points,
 * convert them to Baidu coordinates, and then draw markers, circles, shapes and info windows or
 * move the camera. Points coming back through callbacks and getters are converted the other way.
 * onCreate calls the subclass's initObjects and initView, which must assign mMapView. setUpMapView
 * then takes the BaiduMap and UiSettings from that view, creates one RoutePlanSearch and registers
 * listeners that forward SDK events to overridable hooks. All route requests share that one search
 * object, whose result listener is switched on each call.
 */
package com.ctrip.implus.kit.location;

import ctrip.business.map.CtripBaiduDrivingRouteOverlay;
import ctrip.business.map.CtripBaiduOverlayManager;
import ctrip.business.map.CtripBaiduWalkingRouteOverlay;
import android.common.lib.logcat.L;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.baidu.mapapi.map.Arc;
import com.baidu.mapapi.map.ArcOptions;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.Dot;
import com.baidu.mapapi.map.DotOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapFragment;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.ctrip.implus.kit.R;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import com.ctrip.implus.lib.utils.CompatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses implement initObjects and initView and override only the no-op hooks they need.
 * Helpers that check mBaiduMap return early, or return null or 0, until setUpMapView has found a
 * map view.
 */
public abstract class CtripBaiduMapBaseActivity extends FragmentActivity {

    public static final String NET_NOT_CONNECTED_DIALOG = "net_connected_dialog";
    /**
     * Passed to CtripBaiduMapUtil.logMarkerAdd each time an overlay is added, so subclasses can
     * assign their own page code before drawing.
     */
    protected String PageCode = "IM_Baidu_Map";
    /**
     * Read only by setAllProperties, which creates a default CtripBaiduMapParamModel when this is
     * still null.
     */
    protected CtripBaiduMapParamModel mMapProperties;
    /**
     * These evaluate to 4099 and 4103 and are shared with subclasses as menu ids.
     */
    protected static final int MENU_LOGIN = 4097 + 2;
    protected static final int MENU_ORDER = 4097 + 6;
    /**
     * Stays null until setUpMapView runs with a non-null mMapView; most helpers test it before
     * use.
     */
    protected BaiduMap mBaiduMap;
    private UiSettings mUiSettings;
    protected MapView mMapView;
    protected View mZoomInBtn;
    protected View mZoomOutBtn;
    protected InfoWindow mInfoWindow;
    /**
     * Each add method removes the previous marker held here before storing the new one, so at most
     * one marker of each kind is tracked.
     */
    protected Marker mMyLocMarker;
    protected Marker mCenterMarker;
    protected Circle mCenterCircle;
    /**
     * One search object serves both walking and driving requests and both result listeners. It is
     * created in setUpMapView and destroyed in onDestroy.
     */
    private RoutePlanSearch mDrivingSearch = null;
    /**
     * Filled from the "showMenu" intent extra in onCreate, defaulting to false.
     */
    protected boolean mShowMenu;
    protected MapFragment mMapFragment;
    /**
     * Holds the visible area in Baidu coordinates, captured when the map loads and after each
     * status change finishes. getCurrentBounds converts it on demand.
     */
    private LatLngBounds mCurrentBounds;

    /**
     * Handles clicks for both zoom buttons. Nothing happens unless the map and both buttons exist,
     * so refreshZoomBtn is never reached with a null button.
     */
    protected View.OnClickListener mZoomChangeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mBaiduMap != null && mZoomInBtn != null && mZoomOutBtn != null) {
                // Compares by identity, so this listener must be set on the exact views stored in
                // mZoomInBtn and mZoomOutBtn.
                if (mZoomInBtn == v) {
                    zoomIn();
                    // Runs right after the zoom animation starts, so the enabled state is based on
                    // the zoom level reported by getMapStatus at that moment.
                    refreshZoomBtn();
                } else if (mZoomOutBtn == v) {
                    zoomOut();
                    refreshZoomBtn();
                }
            }
        }
    };
    /**
     * Forwards each SDK status event to the matching hook with no arguments, or with only the int
     * that the SDK passes as the second argument.
     */
    protected BaiduMap.OnMapStatusChangeListener mMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {

        @Override
        public void onMapStatusChangeStart(MapStatus arg0, int arg1) {
            CtripBaiduMapBaseActivity.this.onMapStatusChangeStart(arg1);
        }

        @Override
        public void onMapStatusChangeStart(MapStatus arg0) {
            CtripBaiduMapBaseActivity.this.onMapStatusChangeStart();
        }

        @Override
        public void onMapStatusChangeFinish(MapStatus arg0) {
            // Caches the final bound so getCurrentBounds can answer without asking the map again.
            mCurrentBounds = arg0.bound;
            CtripBaiduMapBaseActivity.this.onMapStatusChangeFinish();
        }

        @Override
        public void onMapStatusChange(MapStatus arg0) {
            CtripBaiduMapBaseActivity.this.onMapStatusChange();
        }
    };
    /**
     * Seeds mCurrentBounds once the map finishes loading, so getCurrentBounds works before the
     * user has moved the map.
     */
    BaiduMap.OnMapLoadedCallback mMapLoadedListener = new BaiduMap.OnMapLoadedCallback() {
        @Override
        public void onMapLoaded() {

            if (mBaiduMap == null) {
                return;
            }
            try {
                if (mBaiduMap.getMapStatus() != null) {
                    mCurrentBounds = mBaiduMap.getMapStatus().bound;
                }
                CtripBaiduMapBaseActivity.this.onMapLoaded();
            } catch (Exception e) {
                L.e("exception : " + e.getMessage());
                L.exception(e);
                getWindow().getDecorView().setEnabled(false);
                getWindow().getDecorView().setOnTouchListener(null);
            }
        }
    };

    /**
     * The click, double-click and long-click listeners ignore null points and convert Baidu points
     * with convertBaiduToAmap before calling the hooks, so subclasses always receive converted
     * coordinates.
     */
    BaiduMap.OnMapClickListener mMapClickListener = new BaiduMap.OnMapClickListener() {

        @Override
        public void onMapClick(LatLng arg0) {
            if (arg0 == null) {
                return;
            }
            CtripBaiduMapBaseActivity.this.onMapClick(CtripBaiduMapUtil.convertBaiduToAmap(arg0));
        }

        // POI clicks are received but not forwarded.
        @Override
        public void onMapPoiClick(MapPoi arg0) {
        }
    };

    BaiduMap.OnMapDoubleClickListener mMapDoubleClickListener = new BaiduMap.OnMapDoubleClickListener() {

        @Override
        public void onMapDoubleClick(LatLng arg0) {
            if (arg0 == null) {
                return;
            }
            CtripBaiduMapBaseActivity.this.onMapDoubleClick(CtripBaiduMapUtil.convertBaiduToAmap(arg0));
        }
    };

    BaiduMap.OnMapLongClickListener mMapLongClickListener = new BaiduMap.OnMapLongClickListener() {

        @Override
        public void onMapLongClick(LatLng arg0) {
            if (arg0 == null) {
                return;
            }
            CtripBaiduMapBaseActivity.this.onMapLongClick(CtripBaiduMapUtil.convertBaiduToAmap(arg0));
        }
    };

    BaiduMap.OnMyLocationClickListener mMapLocationListener = new BaiduMap.OnMyLocationClickListener() {

        @Override
        public boolean onMyLocationClick() {
            CtripBaiduMapBaseActivity.this.onMyLocationClick();
            // Returning true tells the SDK that the click was handled.
            return true;
        }
    };

    /**
     * Wraps the SDK marker in a CtripMarker for the hook and returns true. After the first
     * successful route result, the route overlay replaces this listener, and marker clicks stop
     * reaching onMarkerClick.
     */
    BaiduMap.OnMarkerClickListener mMapMarkerClickListener = new BaiduMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(final Marker marker) {

            final CtripMarker ctripMarker = new CtripMarker(marker);
            CtripBaiduMapBaseActivity.this.onMarkerClick(ctripMarker);
            return true;
        }
    };

    /**
     * Registers every SDK listener of this class on the current map. The search listener is set to
     * the drawing listener by default, and mDrivingSearch must already exist, which setUpMapView
     * ensures.
     */
    private boolean setMapListeners() {
        if (mBaiduMap == null) {
            return false;
        }
        mBaiduMap.setOnMapLoadedCallback(mMapLoadedListener);
        mBaiduMap.setOnMapClickListener(mMapClickListener);
        mBaiduMap.setOnMapDoubleClickListener(mMapDoubleClickListener);
        mBaiduMap.setOnMapLongClickListener(mMapLongClickListener);
        mBaiduMap.setOnMarkerClickListener(mMapMarkerClickListener);
        mBaiduMap.setOnMyLocationClickListener(mMapLocationListener);
        mBaiduMap.setOnMapStatusChangeListener(mMapStatusChangeListener);
        mDrivingSearch.setOnGetRoutePlanResultListener(mGetRoutePlanListener);
        return true;
    }

    /**
     * Must run after initView has assigned mMapView. If it has not, nothing is set up and every
     * guarded helper stays inert.
     */
    public void setUpMapView() {
        if (mMapView != null) {
            mBaiduMap = mMapView.getMap();
            mUiSettings = mBaiduMap.getUiSettings();
            mDrivingSearch = RoutePlanSearch.newInstance();
            setMapListeners();
        }
    }

    /**
     * Called from onCreate before initView, so the objects it creates are available while the
     * views are built.
     */
    public abstract void initObjects();

    /**
     * Must assign mMapView for setUpMapView, which runs right after it, to find a map. It may also
     * assign the zoom buttons.
     */
    public abstract void initView();

    /**
     * 移动地图
     */
    public void setMapCenter(CtripLatLng latlng) {
        // Moves the center with animation and keeps the current zoom level.
        if (mBaiduMap == null || latlng == null || mBaiduMap.getMapStatus() == null) {
            return;
        }
        LatLng BDlatlng = CtripBaiduMapUtil.convertCtripLatLngToBaidu(latlng);
        mBaiduMap.animateMapStatus(
                MapStatusUpdateFactory
                        .newLatLngZoom(BDlatlng, mBaiduMap.getMapStatus().zoom));
    }

    /**
     * 准星中心点圆
     */
    public void addCenterCircle(int radius) {
        // Uses fixed default fill and stroke colors and a stroke width of 2.
        addCenterCircle(radius, 0x1467B1FF, 0xFF0088FF, 2);

    }

    /**
     * 准星中心点圆
     */
    public void addCenterCircle(int radius, int fillColor, int strokeColor,
                                int strokeWidth) {
        // Replaces any earlier center circle. The new one is centered on the current map target,
        // not on a given point, and getMapStatus is used here without a null check.
        if (mBaiduMap != null) {
            if (mCenterCircle != null) {
                mCenterCircle.remove();
            }
            CircleOptions mCircleOptions = new CircleOptions()
                    .center(mBaiduMap.getMapStatus().target).radius(radius)
                    .fillColor(fillColor)
                    .stroke(new Stroke(strokeWidth, strokeColor));

            mCenterCircle = (Circle) mBaiduMap.addOverlay(mCircleOptions);
            CtripBaiduMapUtil.logMarkerAdd(this.PageCode);
        }
    }

    /**
     * 准星中心点
     */
    public void addCenterMarker(CtripLatLng latlng) {
        addCenterMarker(latlng, null);
    }

    /**
     * 准星中心点
     */
    public void addCenterMarker(CtripLatLng latlng, String title) {
        // The title is set only when non-empty, so a null or "" title gives a marker without one.
        // The icon is centered on the point by the 0.5, 0.5 anchor.
        if (mBaiduMap != null && latlng != null) {
            if (mCenterMarker != null) {
                mCenterMarker.remove();
            }

            LatLng BDlatlng = CtripBaiduMapUtil
                    .convertCtripLatLngToBaidu(latlng);
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(BDlatlng)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.mipmap.implus_map_icon_round))
                    .anchor(0.5f, 0.5f);
            if (!TextUtils.isEmpty(title)) {
                markerOptions.title(title);
            }
            mCenterMarker = (Marker) mBaiduMap.addOverlay(markerOptions);
            CtripBaiduMapUtil.logMarkerAdd(this.PageCode);
        }
    }

    /**
     * 我的位置点
     */
    public void addMyLocMarker(CtripLatLng latlng) {
        addMyLocMarker(latlng, null);
    }

    /**
     * 我的位置点
     */
    public void addMyLocMarker(CtripLatLng latlng, String title) {
        // Uses the same round icon and centered anchor as addCenterMarker, but is tracked
        // separately in mMyLocMarker, so the two can coexist.
        if (mBaiduMap != null && latlng != null) {
            if (mMyLocMarker != null) {
                mMyLocMarker.remove();
            }

            LatLng BDlatlng = CtripBaiduMapUtil
                    .convertCtripLatLngToBaidu(latlng);
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(BDlatlng)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.mipmap.implus_map_icon_round))
                    .anchor(0.5f, 0.5f);
            if (!TextUtils.isEmpty(title)) {
                markerOptions.title(title);
            }
            mMyLocMarker = (Marker) mBaiduMap.addOverlay(markerOptions);
            CtripBaiduMapUtil.logMarkerAdd(this.PageCode);
        }
    }

    /**
     * 自动缩放
     */
    public void autoZoomToSpan(LatLngBounds bounds) {
        autoZoomToSpan(bounds, false);
    }

    /**
     * @param isZoomAfterMaplodadEnd 为true时直接使用百度原生坐标，不做转换
     */
    public void autoZoomToSpan(LatLngBounds bounds, boolean isZoomAfterMaplodadEnd) {
        // Without the flag, the bounds are taken as Ctrip coordinates and only the two corners are
        // converted. With the flag, the corners are used exactly as given.
        if (mBaiduMap != null) {

            // The corners are copied into CtripLatLng because that is the type
            // convertCtripLatLngToBaidu accepts.
            CtripLatLng orignNorthest = new CtripLatLng(bounds.northeast.latitude,
                    bounds.northeast.longitude);
            CtripLatLng orignSouthwest = new CtripLatLng(bounds.southwest.latitude,
                    bounds.southwest.longitude);

            // 为true时坐标已是百度原生坐标
            LatLng northestInput;
            LatLng southwestInput;
            if (!isZoomAfterMaplodadEnd) {
                northestInput = CtripBaiduMapUtil.convertCtripLatLngToBaidu(orignNorthest);
                southwestInput = CtripBaiduMapUtil.convertCtripLatLngToBaidu(orignSouthwest);
            } else {
                northestInput = new LatLng(orignNorthest.latitude, orignNorthest.longitude);
                southwestInput = new LatLng(orignSouthwest.latitude, orignSouthwest.longitude);
            }

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(northestInput).include(southwestInput);

            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                    .newLatLngBounds(builder.build());
            // The update is applied only when the factory returned one.
            if (mapStatusUpdate != null) {
                mBaiduMap.animateMapStatus(mapStatusUpdate);
            }
        }
    }

    /**
     * 自动缩放
     */
    public void autoZoomToSpan(CtripLatLng... target) {
        // Builds the bounding box of all points. For (31.2, 121.4) and (31.3, 121.5), the
        // southwest corner is (31.2, 121.4) and the northeast corner is (31.3, 121.5). An empty
        // array leaves the starting extremes as they are, and a null element throws a
        // NullPointerException.
        double maxLat = -Double.MAX_VALUE;
        double maxLng = -Double.MAX_VALUE;
        double minLat = Double.MAX_VALUE;
        double minLng = Double.MAX_VALUE;
        for (int i = 0; i < target.length; i++) {
            double lat = target[i].latitude;
            double lng = target[i].longitude;
            if (lat > maxLat) {
                maxLat = lat;
            }
            if (lat < minLat) {
                minLat = lat;
            }
            if (lng > maxLng) {
                maxLng = lng;
            }
            if (lng < minLng) {
                minLng = lng;
            }
        }

        if (mBaiduMap != null) {
            LatLng sw = new LatLng(minLat, minLng);
            LatLng ne = new LatLng(maxLat, maxLng);

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(ne).include(sw);

            // The box is still in Ctrip coordinates here. The bounds overload converts its two
            // corners, not each input point.
            autoZoomToSpan(builder.build());
        }
    }

    /**
     * 自动缩放
     */
    public void autoZoomToSpan(boolean isZoomAfterMaplodadEnd, CtripLatLng... target) {
        // Same box computation as the varargs overload, but the flag is passed through to decide
        // whether the corners are converted.
        double maxLat = -Double.MAX_VALUE;
        double maxLng = -Double.MAX_VALUE;
        double minLat = Double.MAX_VALUE;
        double minLng = Double.MAX_VALUE;
        for (int i = 0; i < target.length; i++) {
            double lat = target[i].latitude;
            double lng = target[i].longitude;
            if (lat > maxLat) {
                maxLat = lat;
            }
            if (lat < minLat) {
                minLat = lat;
            }
            if (lng > maxLng) {
                maxLng = lng;
            }
            if (lng < minLng) {
                minLng = lng;
            }
        }

        if (mBaiduMap != null) {
            LatLng sw = new LatLng(minLat, minLng);
            LatLng ne = new LatLng(maxLat, maxLng);

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(ne).include(sw);

            autoZoomToSpan(builder.build(), isZoomAfterMaplodadEnd);
        }
    }

    /**
     * 自动缩放
     */
    public void autoZoomToSpan(CtripLatLng t1, CtripLatLng t2) {
        // Packs the two points into an array for the varargs overload, so both must be non-null.
        CtripLatLng[] param = new CtripLatLng[2];
        param[0] = t1;
        param[1] = t2;

        autoZoomToSpan(param);
    }

    /**
     * 根据半径自动缩放
     */
    public void autoZoomByRadium(float radiumKM) {
        // Builds a box around the current target, which is already in Baidu coordinates and so is
        // not converted. For a radius of 2, the box spans 0.0128 on each side in latitude and
        // 0.01568 on each side in longitude. A radius of 0 or less does nothing.
        if (mBaiduMap == null || radiumKM <= 0) {
            return;
        }
        LatLng latlng = mBaiduMap.getMapStatus().target;
        if (latlng == null) {
            return;
        }
        LatLng northwestPoint = new LatLng(latlng.latitude - 0.0064
                * radiumKM, latlng.longitude - 0.00784 * radiumKM);
        LatLng southeastPoint = new LatLng(latlng.latitude + 0.0064
                * radiumKM, latlng.longitude + 0.00784 * radiumKM);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(northwestPoint).include(southeastPoint);
        mBaiduMap.animateMapStatus(
                MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }

    /**
     * 以指定点为中心根据半径自动缩放
     */
    public void autoZoomByRadium(CtripLatLng latlng, float radiumKM) {
        if (mBaiduMap == null || latlng == null || radiumKM <= 0) {
            return;
        }
        // Same box as the other overload, but around a given point that is first converted to
        // Baidu coordinates.
        LatLng BDlatlng = CtripBaiduMapUtil.convertCtripLatLngToBaidu(latlng);
        LatLng northwestPoint = new LatLng(BDlatlng.latitude - 0.0064
                * radiumKM, BDlatlng.longitude - 0.00784 * radiumKM);
        LatLng southeastPoint = new LatLng(BDlatlng.latitude + 0.0064
                * radiumKM, BDlatlng.longitude + 0.00784 * radiumKM);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(northwestPoint).include(southeastPoint);
        try {
            mBaiduMap.animateMapStatus(
                    MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        } catch (Exception e) {
            getWindow().getDecorView().setEnabled(false);
            getWindow().getDecorView().setOnTouchListener(null);
        }
    }

    /**
     * 显示infoWindow
     *
     * @param view     InfoWindow信息框 根据地图scale在地图范围内居中
     * @param latlng   InfoWindow所在的位置
     * @param yOffset  内容距底部的偏移量(px)
     * @param listener 点击InfoWindow的监听器
     */

    public void addInfoWindow(View view, CtripLatLng latlng, int yOffset,
                              InfoWindow.OnInfoWindowClickListener listener) {
        // Nothing is shown when the point or the map is missing.
        if (latlng == null || mBaiduMap == null) {
            return;
        }
        LatLng BDlatlng = CtripBaiduMapUtil.convertCtripLatLngToBaidu(latlng);
        // Without a listener, the view itself is shown. With a listener, the view is rendered into
        // a bitmap descriptor, because the clickable InfoWindow constructor takes a descriptor, so
        // later changes to the view do not show.
        if (listener == null) {
            mInfoWindow = new InfoWindow(view, BDlatlng, yOffset);
        } else {
            BitmapDescriptor mBitmapDescriptor = BitmapDescriptorFactory
                    .fromView(view);
            mInfoWindow = new InfoWindow(mBitmapDescriptor, BDlatlng, yOffset, listener);
        }
        // mInfoWindow keeps the shown window so isInfoWindowShown can report it.
        mBaiduMap.showInfoWindow(mInfoWindow);
    }

    /**
     * 判断InfoWindow是否显示
     */
    public boolean isInfoWindowShown() {
        // Reports only whether a reference is held. The reference is cleared by hideInfoWindow and
        // clearAllOverlaysAndInfoWindow, not by the map itself.
        if (mInfoWindow != null) {
            return true;
        }
        return false;
    }

    /**
     * 隐藏InfoWindow
     */
    public void hideInfoWindow() {
        // The reference is cleared only when a map exists, so without a map a stored window still
        // reads as shown.
        if (mBaiduMap != null) {
            mBaiduMap.hideInfoWindow();
            mInfoWindow = null;
        }
    }

    /**
     * 获取当前地图的中心坐标
     */
    public CtripLatLng getMapCenter() {
        // Returns the converted current target, or null while there is no map or no status.
        if (mBaiduMap != null && mBaiduMap.getMapStatus() != null) {
            CtripLatLng mCtripLatlng = CtripBaiduMapUtil
                    .convertBaiduToAmap(mBaiduMap.getMapStatus().target);
            return mCtripLatlng;
        }
        return null;
    }

    /**
     * 可清除所有的marker 覆盖物 circle 折线 弧
     */
    public void clearAllOverlaysAndInfoWindow() {
        // Removes every overlay from the map, but resets only mInfoWindow. The marker and circle
        // fields and the route overlays keep their references to the removed objects.
        if (mBaiduMap != null) {
            mBaiduMap.clear();
            mInfoWindow = null;
        }
    }

    /**
     * Empty hooks for subclasses. The listeners above call them with points already converted by
     * convertBaiduToAmap.
     */
    public void onMyLocationClick() {
    }

    public void onMapLoaded() {
    }

    public void onMapClick(CtripLatLng ctripLatLng) {
    }

    public void onMapDoubleClick(CtripLatLng ctripLatLng) {
    }

    public void onMapLongClick(CtripLatLng ctripLatLng) {
    }

    /**
     * The int is the second argument from the SDK's onMapStatusChangeStart, forwarded unchanged.
     */
    public void onMapStatusChangeStart(int arg1) {
    }

    public void onMapStatusChangeStart() {
    }

    public void onMapStatusChangeFinish() {
    }

    public void onMapStatusChange() {
    }

    public void onMarkerClick(CtripMarker marker) {
    }

    /**
     * 获取当前地图的缩放级别
     */
    public float getMapZoomLevel() {
        // Returns 0 with no map, and that 0 feeds the comparisons in refreshZoomBtn.
        if (mBaiduMap != null) {
            return mBaiduMap.getMapStatus().zoom;
        }
        return 0;
    }

    /**
     * 获取当前地图的中心坐标
     *
     * @param keepBaiduCoord 为true时返回百度原生坐标，否则转换后返回
     */
    public CtripLatLng getMapCenter(boolean keepBaiduCoord) {
        // With keepBaiduCoord, the target is wrapped without conversion and the constructor's
        // third argument is true. Otherwise it matches getMapCenter().
        if (mBaiduMap != null && mBaiduMap.getMapStatus() != null) {
            LatLng target = mBaiduMap.getMapStatus().target;
            if (keepBaiduCoord) {
                return new CtripLatLng(target.latitude, target.longitude, true);
            }
            return CtripBaiduMapUtil
                    .convertBaiduToAmap(target);
        }
        return null;
    }


    /**
     * @return 地图中心点到屏幕上边缘中点的距离
     */
    public float getMapScreenRadius() {
        // Measures from the center to the screen point at half the display width and y = 0. On a
        // display 1080 px wide, that is Point(540, 0). Both points are converted before
        // getDistance is called.
        if (mBaiduMap != null) {
            CtripLatLng center = CtripBaiduMapUtil
                    .convertBaiduToAmap(mBaiduMap.getMapStatus().target);

            DisplayMetrics dm = getResources().getDisplayMetrics();
            int w = dm.widthPixels;

            CtripLatLng right;
            try {
                // Any failure in projection, conversion or distance is printed, and 0 is returned,
                // the same value as when there is no map.
                right = CtripBaiduMapUtil
                        .convertBaiduToAmap(mBaiduMap.getProjection().fromScreenLocation(new Point(w / 2, 0)));
                return (float) CtripBaiduMapUtil.getDistance(center, right);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 移动地图至指定位置并且设置地图的层级
     */

    public void setNoAnimMapCenter(CtripLatLng latlng, float zoom) {

        // Jumps to the point and zoom level at once. setMapCenter(latlng, zoom) makes the same
        // move with animation.
        if (mBaiduMap == null || latlng == null) {
            return;
        }
        LatLng BDlatlng = CtripBaiduMapUtil.convertCtripLatLngToBaidu(latlng);
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(BDlatlng, zoom);
        if (mapStatusUpdate != null) {
            mBaiduMap.setMapStatus(mapStatusUpdate);
        }
    }

    /**
     * 移动地图至指定位置并且设置地图的层级
     */

    public void setMapCenter(CtripLatLng latlng, float zoom) {

        // The animated counterpart of setNoAnimMapCenter, with the same conversion and null
        // handling.
        if (mBaiduMap == null || latlng == null) {
            return;
        }
        LatLng BDlatlng = CtripBaiduMapUtil.convertCtripLatLngToBaidu(latlng);
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(BDlatlng, zoom);
        if (mapStatusUpdate != null) {
            mBaiduMap.animateMapStatus(mapStatusUpdate);
        }
    }

    /**
     * Changes only the center. The zoom stays as it is, and isAnim chooses between animating and
     * jumping.
     */
    public void setMapCenter(CtripLatLng latlng, boolean isAnim) {
        if (mBaiduMap == null || latlng == null) {
            return;
        }
        LatLng BDlatlng = CtripBaiduMapUtil.convertCtripLatLngToBaidu(latlng);

        if (isAnim) {
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                    .newLatLng(BDlatlng));
        } else {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(BDlatlng));
        }

    }

    /**
     * 设置地图的层级
     */
    public void setMapZoom(float zoom) {
        // Defaults to an immediate, non-animated zoom change.
        setMapZoom(zoom, false);
    }

    /**
     * 设置地图的层级
     */
    public void setMapZoom(float zoom, boolean isAnim) {
        if (mBaiduMap == null) {
            return;
        }
        if (isAnim) {
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                    .zoomTo(zoom));
        } else {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory
                    .zoomTo(zoom));
        }
    }

    /**
     * Zooms to a box around the center and draws a circle there. The box is built from the
     * unconverted centerPt values, while the circle uses the converted BDlatlng.
     */
    public void setCenterAndAddCircle(CtripLatLng centerPt, int radius) {
        if (mBaiduMap == null || centerPt == null) {
            return;
        }
        LatLng BDlatlng = CtripBaiduMapUtil.convertCtripLatLngToBaidu(centerPt);

        // The offsets come from CtripBaiduMapUtil using the center and the radius, and they are
        // subtracted and added to get opposite corners.
        double latDisKM = CtripBaiduMapUtil.calcLatitudeAtLongituide(centerPt.longitude, radius);
        double lonDisKM = CtripBaiduMapUtil.calcLongitudeAtLatitude(centerPt.latitude, radius);

        double newLat = centerPt.latitude - latDisKM;
        // Each corner is clamped to the valid ranges. For example, a latitude of 89.9 plus an
        // offset of 0.5 becomes 90 rather than 90.4.
        if (newLat < -90) {
            newLat = -90;
        }
        double newLon = centerPt.longitude - lonDisKM;
        if (newLon < -180) {
            newLon = -180;
        }
        LatLng lleftPt = new LatLng(newLat, newLon);
        newLat = centerPt.latitude + latDisKM;
        if (newLat > 90) {
            newLat = 90;
        }
        newLon = centerPt.longitude + lonDisKM;
        if (newLon > 180) {
            newLon = 180;
        }
        LatLng rrightPt = new LatLng(newLat, newLon);

        LatLngBounds mBounds = new LatLngBounds.Builder().include(rrightPt).include(lleftPt).build();
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(mBounds));


        CircleOptions mCircleOptions = new CircleOptions()
                .center(BDlatlng).radius(radius)
                .fillColor(0x4D67B1FF)
                .stroke(new Stroke(5, 0xFF789FD3));

        // Unlike addCenterCircle, no earlier mCenterCircle is removed first. The field now refers
        // to the new circle only.
        mCenterCircle = (Circle) mBaiduMap.addOverlay(mCircleOptions);

    }

    /**
     * 添加正常点
     */
    public CtripMarker addNormalMarker(CtripLatLng latlng, int res, Bundle bundle) {
        // The 0.5, 1 anchor puts the bottom center of the icon on the point, as for a pin.
        return addNormalMarkerByAnchor(latlng, res, 0.5f, 1f, bundle);
    }

    /**
     * 添加正常点
     */
    public CtripMarker addNormalMarkerByAnchor(CtripLatLng latlng, int res, float anchorX, float anchorY, Bundle bundle) {
        // Returns null when there is no point or no map. Otherwise it returns the new marker
        // wrapped in a CtripMarker.
        if (latlng == null || mBaiduMap == null) {
            return null;
        }
        LatLng BDlatlng = CtripBaiduMapUtil.convertCtripLatLngToBaidu(latlng);
        BitmapDescriptor mBitmapDescriptor = BitmapDescriptorFactory
                .fromResource(res);
        MarkerOptions markerOptions = new MarkerOptions().position(BDlatlng)
                .icon(mBitmapDescriptor).anchor(anchorX, anchorY);
        // The bundle is attached as the marker's extra info only when given, so clicked markers
        // can carry caller data.
        if (bundle != null) {
            markerOptions.extraInfo(bundle);
        }
        Marker marker = (Marker) mBaiduMap.addOverlay(markerOptions);
        CtripBaiduMapUtil.logMarkerAdd(this.PageCode);
        return new CtripMarker(marker);
    }

    /**
     * 添加以View为图标的点
     */
    public CtripMarker addSpecialMarker(CtripLatLng latlng, View view, Bundle bundle) {
        // Same pin anchor as addNormalMarker, but the icon is drawn from a view.
        return addSpecialMarkerByAnchor(latlng, view, 0.5f, 1f, bundle);
    }

    /**
     * 添加以View为图标的点
     */
    public CtripMarker addSpecialMarkerByAnchor(CtripLatLng latlng, View view, float anchorX, float anchorY, Bundle bundle) {
        if (latlng == null || mBaiduMap == null) {
            return null;
        }
        LatLng BDlatlng = CtripBaiduMapUtil.convertCtripLatLngToBaidu(latlng);
        // The view is turned into a bitmap descriptor here, so later changes to the view do not
        // alter the marker.
        BitmapDescriptor mBitmapDescriptor = BitmapDescriptorFactory
                .fromView(view);
        MarkerOptions markerOptions = new MarkerOptions().position(BDlatlng)
                .icon(mBitmapDescriptor).anchor(anchorX, anchorY);
        if (bundle != null) {
            markerOptions.extraInfo(bundle);
        }
        Marker marker = (Marker) mBaiduMap.addOverlay(markerOptions);
        CtripBaiduMapUtil.logMarkerAdd(this.PageCode);
        return new CtripMarker(marker);
    }

    /**
     * 添加以Bitmap为图标的点
     */
    public CtripMarker addSpecialMarkerByAnchor(CtripLatLng latlng, Bitmap bitmap, float anchorX, float anchorY, Bundle bundle) {
        // Bitmap counterpart of the view overload, with the same null handling, extra info and
        // logging.
        if (latlng == null || mBaiduMap == null) {
            return null;
        }
        LatLng BDlatlng = CtripBaiduMapUtil.convertCtripLatLngToBaidu(latlng);
        BitmapDescriptor mBitmapDescriptor = BitmapDescriptorFactory
                .fromBitmap(bitmap);
        MarkerOptions markerOptions = new MarkerOptions().position(BDlatlng)
                .icon(mBitmapDescriptor).anchor(anchorX, anchorY);
        if (bundle != null) {
            markerOptions.extraInfo(bundle);
        }
        Marker marker = (Marker) mBaiduMap.addOverlay(markerOptions);
        CtripBaiduMapUtil.logMarkerAdd(this.PageCode);
        return new CtripMarker(marker);
    }

    /**
     * 添加默认定位点
     */
    public CtripMarker addDefaultLocateMarker(CtripLatLng latlng, Bundle bundle) {
        // The default locate icon is centered on the point through the 0.5, 0.5 anchor.
        return addNormalMarkerByAnchor(latlng, R.mipmap.implus_map_default_locate, 0.5f, 0.5f, bundle);
    }

    /**
     * Uses the POI locate icon with the pin anchor from addNormalMarker.
     */
    public CtripMarker addDefaultHotelLocateMarker(CtripLatLng latlng, Bundle bundle) {
        return addNormalMarker(latlng, R.mipmap.implus_map_poi_locate, bundle);
    }

    /**
     * 添加走路路线
     */
    public void addWalkingRoute(CtripLatLng start, CtripLatLng end) {
        // The result arrives later in mGetRoutePlanListener, which draws the route and calls
        // onGetWalkingRouteResult. start and end are not null-checked.
        PlanNode stNode = PlanNode.withLocation(CtripBaiduMapUtil
                .convertCtripLatLngToBaidu(start));
        PlanNode enNode = PlanNode.withLocation(CtripBaiduMapUtil
                .convertCtripLatLngToBaidu(end));
        // The shared search holds one result listener at a time, so each request first restores
        // the drawing listener, which calculateDrivingDT and calculateWalkingDT may have swapped
        // out.
        mDrivingSearch.setOnGetRoutePlanResultListener(mGetRoutePlanListener);
        mDrivingSearch
                .walkingSearch((new WalkingRoutePlanOption()).from(stNode).to(
                        enNode));
    }

    /**
     * 添加驾车路线
     */
    public void addDrivingRoute(CtripLatLng start, CtripLatLng end) {
        // Driving counterpart of addWalkingRoute, with the SDK's default policies.
        PlanNode stNode = PlanNode.withLocation(CtripBaiduMapUtil
                .convertCtripLatLngToBaidu(start));
        PlanNode enNode = PlanNode.withLocation(CtripBaiduMapUtil
                .convertCtripLatLngToBaidu(end));
        mDrivingSearch.setOnGetRoutePlanResultListener(mGetRoutePlanListener);
        mDrivingSearch
                .drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(
                        enNode));
    }

    /**
     * 添加驾车路线
     */
    public void addDrivingRoute(CtripLatLng start, CtripLatLng end,
                                DrivingRoutePlanOption.DrivingPolicy pro,
                                DrivingRoutePlanOption.DrivingTrafficPolicy traffic) {
        // Same as the other driving overload, but the caller's route policy and traffic policy are
        // passed into the plan option.
        PlanNode stNode = PlanNode.withLocation(CtripBaiduMapUtil
                .convertCtripLatLngToBaidu(start));
        PlanNode enNode = PlanNode.withLocation(CtripBaiduMapUtil
                .convertCtripLatLngToBaidu(end));
        mDrivingSearch.setOnGetRoutePlanResultListener(mGetRoutePlanListener);
        mDrivingSearch
                .drivingSearch((new DrivingRoutePlanOption()).from(stNode)
                        .to(enNode).policy(pro).trafficPolicy(traffic));
    }

    /**
     * Switches to mDTCalculateListener, so the result is only reported through
     * onGetDrivingDTResult and nothing is drawn.
     */
    public void calculateDrivingDT(CtripLatLng start, CtripLatLng end) {
        PlanNode stNode = PlanNode.withLocation(CtripBaiduMapUtil
                .convertCtripLatLngToBaidu(start));
        PlanNode enNode = PlanNode.withLocation(CtripBaiduMapUtil
                .convertCtripLatLngToBaidu(end));
        mDrivingSearch.setOnGetRoutePlanResultListener(mDTCalculateListener);
        mDrivingSearch
                .drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(
                        enNode));
    }

    /**
     * Walking counterpart of calculateDrivingDT. The result goes to onGetWalkingDTResult.
     */
    public void calculateWalkingDT(CtripLatLng start, CtripLatLng end) {
        PlanNode stNode = PlanNode.withLocation(CtripBaiduMapUtil
                .convertCtripLatLngToBaidu(start));
        PlanNode enNode = PlanNode.withLocation(CtripBaiduMapUtil
                .convertCtripLatLngToBaidu(end));
        mDrivingSearch.setOnGetRoutePlanResultListener(mDTCalculateListener);
        mDrivingSearch
                .walkingSearch((new WalkingRoutePlanOption()).from(stNode).to(
                        enNode));
    }

    /**
     * Created on the first successful result of their kind and reused afterwards, with setData
     * replacing the line they show.
     */
    private CtripBaiduDrivingRouteOverlay mDrivingOverlay;
    private CtripBaiduWalkingRouteOverlay mWalkingOverlay;

    /**
     * Draws the first route line of a successful walking or driving search and then reports it.
     * Transit, mass transit, indoor and biking results are ignored.
     */
    OnGetRoutePlanResultListener mGetRoutePlanListener = new OnGetRoutePlanResultListener() {

        @Override
        public void onGetTransitRouteResult(TransitRouteResult arg0) {

        }

        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult result) {
            // isModad stays false, and distance and duration stay 0, unless the search succeeded.
            boolean isModad = false;
            int distance = 0, duration = 0;
            if (result != null
                    && result.error == SearchResult.ERRORNO.NO_ERROR) {

                if (mWalkingOverlay == null) {
                    mWalkingOverlay = new CtripBaiduWalkingRouteOverlay(
                            mBaiduMap);
                    // From here on, the overlay handles marker clicks, and mMapMarkerClickListener
                    // no longer receives them.
                    mBaiduMap.setOnMarkerClickListener(mWalkingOverlay);
                }
                // Only the first route line is used. The overlay is then filled, added to the map
                // and zoomed so the whole route fits.
                WalkingRouteLine walkLine = result.getRouteLines().get(0);
                isModad = true;
                distance = walkLine.getDistance();
                duration = walkLine.getDuration();

                mWalkingOverlay.setData(walkLine);
                mWalkingOverlay.addToMap();
                mWalkingOverlay.zoomToSpan();
            }

            // The hook is called on success and on failure alike, with false, 0 and 0 when the
            // search failed.
            CtripBaiduMapBaseActivity.this.onGetWalkingRouteResult(isModad, distance, duration);
        }

        @Override
        public void onGetMassTransitRouteResult(MassTransitRouteResult arg0) {

        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult result) {
            boolean isModad = false;
            int distance = 0, duration = 0;

            if (result != null
                    && result.error == SearchResult.ERRORNO.NO_ERROR) {

                if (mDrivingOverlay == null) {
                    mDrivingOverlay = new CtripBaiduDrivingRouteOverlay(
                            mBaiduMap);
                    mBaiduMap.setOnMarkerClickListener(mDrivingOverlay);
                }
                // Driving counterpart of the walking branch: the first line is drawn with the same
                // fill, add and zoom steps.
                DrivingRouteLine dLine = result.getRouteLines().get(0);
                isModad = true;
                distance = dLine.getDistance();
                duration = dLine.getDuration();
                mDrivingOverlay.setData(dLine);
                mDrivingOverlay.addToMap();
                mDrivingOverlay.zoomToSpan();
            }
            // Reports false, 0 and 0 when the result is missing or has an error.
            CtripBaiduMapBaseActivity.this.onGetDrivingRouteResult(isModad, distance, duration);

        }

        @Override
        public void onGetIndoorRouteResult(IndoorRouteResult result) {
        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult arg0) {
        }
    };

    /**
     * Reports only distance and duration from the first route line and draws nothing. Unhandled
     * route types are ignored here as well.
     */
    OnGetRoutePlanResultListener mDTCalculateListener = new OnGetRoutePlanResultListener() {
        @Override
        public void onGetTransitRouteResult(TransitRouteResult arg0) {

        }

        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult result) {
            boolean isModad = false;
            int distance = 0, duration = 0;
            if (result != null
                    && result.error == SearchResult.ERRORNO.NO_ERROR) {
                WalkingRouteLine walkLine = result.getRouteLines().get(0);
                // A null first line is reported as a failure right away.
                if (walkLine == null) {
                    onGetWalkingDTResult(false, 0, 0);
                    return;
                }
                isModad = true;
                distance = walkLine.getDistance();
                duration = walkLine.getDuration();
            }
            onGetWalkingDTResult(isModad, distance, duration);
        }

        @Override
        public void onGetMassTransitRouteResult(MassTransitRouteResult arg0) {

        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult result) {
            boolean isModad = false;
            int distance = 0, duration = 0;

            if (result != null
                    && result.error == SearchResult.ERRORNO.NO_ERROR) {
                DrivingRouteLine dLine = result.getRouteLines().get(0);
                // A null first line is reported as a failure right away, as in the walking case.
                if (dLine == null) {
                    onGetDrivingDTResult(false, 0, 0);
                    return;
                }
                isModad = true;
                distance = dLine.getDistance();
                duration = dLine.getDuration();
            }
            onGetDrivingDTResult(isModad, distance, duration);

        }

        @Override
        public void onGetIndoorRouteResult(IndoorRouteResult result) {
        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult arg0) {
        }
    };

    /**
     * 清除所有的路线图层
     */
    public void clearRouteOverlay() {
        // Removes the route overlays from the map but keeps them, so the next successful result
        // reuses them.
        if (mDrivingOverlay != null) {
            mDrivingOverlay.removeFromMap();
        }
        if (mWalkingOverlay != null) {
            mWalkingOverlay.removeFromMap();
        }

    }

    /**
     * 获取给定坐标集合的经纬度范围
     */
    public LatLngBounds getLatLngBounds(List<CtripLatLng> latlngList) {
        // Copies the points into Baidu LatLng objects without conversion, so the list must already
        // be in the coordinates the caller wants. Null entries are skipped.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (latlngList != null && latlngList.size() > 0) {
            for (int i = 0; i < latlngList.size(); i++) {
                CtripLatLng temp = latlngList.get(i);
                if (temp != null) {
                    LatLng bdLatLng = new LatLng(temp.latitude, temp.longitude);
                    builder.include(bdLatLng);
                }
            }
        }
        return builder.build();
    }

    /**
     * 获取当前地图显示范围 原始经纬度
     */
    public LatLngBounds getCurrentBounds() {
        // Converts both corners of the cached bound. The variable names are swapped relative to
        // the fields they read, but the builder only collects points, so the resulting box is the
        // same. Returns null until the map has loaded or moved.
        if (mCurrentBounds != null) {
            CtripLatLng tempNorthest = CtripBaiduMapUtil
                    .convertBaiduToAmap(mCurrentBounds.southwest);
            CtripLatLng tempSouthwest = CtripBaiduMapUtil
                    .convertBaiduToAmap(mCurrentBounds.northeast);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            LatLng orignNorthest = new LatLng(tempNorthest.latitude,
                    tempNorthest.longitude);
            LatLng orignSouthwest = new LatLng(tempSouthwest.latitude,
                    tempSouthwest.longitude);
            builder.include(orignNorthest).include(orignSouthwest);
            return builder.build();

        }
        return null;
    }

    /**
     * 获取给定经纬度 在当前地图显示多少个
     */
    public int countMarkerOnMap(List<CtripLatLng> allMarkers) {
        // Returns 0 when there is no map or the list is null or empty.
        int counts = 0;
        if (mBaiduMap == null || allMarkers == null || allMarkers.size() == 0) {
            return counts;
        }
        try {

            Projection projection = mBaiduMap.getProjection();
            // Projects the view's top-right and bottom-left corners to map points to form the
            // visible box.
            LatLng topRight = projection.fromScreenLocation(new Point(mMapView.getRight(), mMapView.getTop()));
            LatLng bottomLeft = projection.fromScreenLocation(new Point(mMapView.getLeft(), mMapView.getBottom()));
            LatLngBounds mapBounds = new LatLngBounds.Builder().include(topRight).include(bottomLeft).build();
            for (CtripLatLng pt : allMarkers) {
                LatLng bdPt = CtripBaiduMapUtil.convertCtripLatLngToBaidu(pt);
                // Each point is converted to Baidu coordinates before the containment test.
                if (mapBounds.contains(bdPt)) {
                    counts += 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return counts;
    }

    /**
     * 添加多边形
     *
     * @param latlngs     多边形的顶点经纬度集合
     * @param fillColor   填充颜色
     * @param strokeColor 多边形的边框颜色
     * @param strokeWidth 多边形的边框宽度
     */
    public com.baidu.mapapi.map.Polygon addPolygonOverlay(ArrayList<CtripLatLng> latlngs, int fillColor,
                                                          int strokeColor, int strokeWidth, Bundle mBundle) {
        // Returns null without a map or without vertices. Every vertex is converted, and the new
        // polygon is returned so the caller can remove or change it later.
        if (latlngs == null || latlngs.size() <= 0 || mBaiduMap == null) {
            return null;
        }
        ArrayList<LatLng> temps = new ArrayList<LatLng>();
        for (CtripLatLng latlng : latlngs) {
            temps.add(CtripBaiduMapUtil.convertCtripLatLngToBaidu(latlng));
        }

        PolygonOptions polygonOption = new PolygonOptions()
                .points(temps)
                .fillColor(fillColor)
                .stroke(new Stroke(strokeWidth, strokeColor));
        if (mBundle != null) {
            polygonOption.extraInfo(mBundle);
        }
        com.baidu.mapapi.map.Polygon mPolygon = (com.baidu.mapapi.map.Polygon) mBaiduMap.addOverlay(polygonOption);
        CtripBaiduMapUtil.logMarkerAdd(this.PageCode);

        return mPolygon;
    }

    /**
     * 添加圆点
     *
     * @param latlng    圆点位置
     * @param fillColor 圆点颜色
     * @param radius    圆点半径
     */
    public void addDotOverlay(CtripLatLng latlng, int fillColor, int radius, Bundle mBundle) {

        // Converts the center and adds a dot whose radius and color come from the caller. The
        // overlay is not kept or returned.
        if (latlng == null || mBaiduMap == null) {
            return;
        }

        LatLng BDlatlng = CtripBaiduMapUtil.convertCtripLatLngToBaidu(latlng);
        DotOptions polygonOption = new DotOptions()
                .color(fillColor)
                .center(BDlatlng)
                .radius(radius);
        if (mBundle != null) {
            polygonOption.extraInfo(mBundle);
        }
        Dot mDot = (Dot) mBaiduMap.addOverlay(polygonOption);

        CtripBaiduMapUtil.logMarkerAdd(this.PageCode);
    }

    /**
     * 添加带文字的Marker
     *
     * @param latlng    位置的经纬度
     * @param text      文本
     * @param textSize  文本大小
     * @param textColor 文本颜色
     * @param bgColor   文本背景颜色
     */
    public void addTextOverlay(CtripLatLng latlng, String text, int textSize, int textColor, int bgColor, Bundle mBundle) {
        // Adds a text overlay at the converted point. The text, size and colors are passed to the
        // SDK unchanged.
        if (latlng == null || mBaiduMap == null) {
            return;
        }

        LatLng temp = CtripBaiduMapUtil.convertCtripLatLngToBaidu(latlng);
        TextOptions textOption = new TextOptions()
                .position(temp)
                .text(text)
                .fontSize(textSize)
                .fontColor(textColor)
                .bgColor(bgColor);
        if (mBundle != null) {
            textOption.extraInfo(mBundle);
        }
        Text mtext = (Text) mBaiduMap.addOverlay(textOption);

        CtripBaiduMapUtil.logMarkerAdd(this.PageCode);
    }

    /**
     * 添加折线
     *
     * @param latlngs   折线顶点经纬度集合
     * @param color     折线颜色
     * @param isDottted 是否虚线
     * @param width     折线宽度
     */
    public void addPolyLineOverlay(ArrayList<CtripLatLng> latlngs, int color, boolean isDottted, int width, Bundle mBundle) {
        // Needs at least one point, and every vertex is converted. isDottted switches the line to
        // dotted.
        if (latlngs == null || latlngs.size() <= 0 || mBaiduMap == null) {
            return;
        }

        ArrayList<LatLng> temps = new ArrayList<LatLng>();
        for (CtripLatLng latlng : latlngs) {
            temps.add(CtripBaiduMapUtil.convertCtripLatLngToBaidu(latlng));
        }

        PolylineOptions mPolyLineOption = new PolylineOptions()
                .points(temps)
                .color(color)
                .dottedLine(isDottted)
                .width(width);
        if (mBundle != null) {
            mPolyLineOption.extraInfo(mBundle);
        }
        Polyline mPolyLine = (Polyline) mBaiduMap.addOverlay(mPolyLineOption);

        CtripBaiduMapUtil.logMarkerAdd(this.PageCode);
    }

    /**
     * 添加弧线
     *
     * @param startPt 弧线起点经纬度
     * @param midPt   弧线中间点经纬度
     * @param endPt   弧线终点经纬度
     * @param color   弧线颜色
     * @param width   弧线宽度
     */
    public void addArcOverlay(CtripLatLng startPt, CtripLatLng midPt, CtripLatLng endPt, int color, int width, Bundle mBundle) {
        // All three points must be non-null. Here the add is logged before the arc is placed,
        // unlike the other add methods.
        if (startPt == null || midPt == null || endPt == null || mBaiduMap == null) {
            return;
        }

        LatLng startBDPt = CtripBaiduMapUtil.convertCtripLatLngToBaidu(startPt);
        LatLng midBDPt = CtripBaiduMapUtil.convertCtripLatLngToBaidu(midPt);
        LatLng endBDPt = CtripBaiduMapUtil.convertCtripLatLngToBaidu(endPt);

        ArcOptions mArcOption = new ArcOptions().points(startBDPt, midBDPt, endBDPt).color(color).width(width);
        if (mBundle != null) {
            mArcOption.extraInfo(mBundle);
        }
        CtripBaiduMapUtil.logMarkerAdd(this.PageCode);
        Arc mArc = (Arc) mBaiduMap.addOverlay(mArcOption);
    }


    /**
     * 应用地图属性配置
     */
    protected void setAllProperties() {

        // Applies each setting from the model, or from a new default model when none is set. It
        // must run after setUpMapView, or the map and UI calls are skipped.
        if (mMapProperties == null) {
            mMapProperties = new CtripBaiduMapParamModel();

        }
        setZoomGestureEnable(mMapProperties.mNeedZoomGestures);
        setScrollGesturesEnable(mMapProperties.mNeedScrollGestures);
        setCompassEnable(mMapProperties.mNeedCompass);
        setOverlookGesturesEnable(mMapProperties.mNeedOverlookGestures);
        setRotateGesturesEnable(mMapProperties.mNeedRotateGestures);
        setMapPoiEnable(mMapProperties.mNeedMapPoi);
        showScaleControl(mMapProperties.mShowScale);
        showZoomControls(mMapProperties.mShowZoomControls);
        setBuildingsEnable(mMapProperties.mNeedBuildings);
        // The zoom is applied without animation.
        setMapZoom(mMapProperties.mZoom);
    }

    /**
     * 是否启用缩放手势
     */
    protected void setZoomGestureEnable(boolean enable) {
        // Each gesture and compass setter does nothing until setUpMapView has stored mUiSettings.
        if (mUiSettings == null) {
            return;
        }
        mUiSettings.setZoomGesturesEnabled(enable);
    }

    /**
     * 是否启用拖动手势
     */
    protected void setScrollGesturesEnable(boolean enable) {
        if (mUiSettings == null) {
            return;
        }
        mUiSettings.setScrollGesturesEnabled(enable);
    }

    /**
     * 是否启用指南针图层
     */
    protected void setCompassEnable(boolean enable) {
        if (mUiSettings == null) {
            return;
        }
        mUiSettings.setCompassEnabled(enable);
    }

    /**
     * 是否启用俯视手势
     */
    protected void setOverlookGesturesEnable(boolean enable) {
        if (mUiSettings == null) {
            return;
        }
        mUiSettings.setOverlookingGesturesEnabled(enable);
    }

    /**
     * 是否启用旋转手势
     */
    protected void setRotateGesturesEnable(boolean enable) {
        if (mUiSettings == null) {
            return;
        }
        mUiSettings.setRotateGesturesEnabled(enable);
    }

    /**
     * 设置是否显示地图中固有的POI信息
     */
    protected void setMapPoiEnable(boolean enable) {
        // The POI and building setters depend on mBaiduMap, and the scale and zoom control setters
        // on mMapView, each skipping when that object is missing.
        if (mBaiduMap == null) {
            return;
        }
        mBaiduMap.showMapPoi(enable);
    }

    /**
     * 是否显示比例尺控件
     */
    protected void showScaleControl(boolean isShow) {
        if (mMapView == null) {
            return;
        }
        mMapView.showScaleControl(isShow);
    }

    /**
     * 显示默认的缩放控件（+/-号）
     */
    protected void showZoomControls(boolean isShow) {
        if (mMapView == null) {
            return;
        }
        mMapView.showZoomControls(isShow);
    }

    protected void setBuildingsEnable(boolean enable) {
        if (mBaiduMap == null) {
            return;
        }
        mBaiduMap.setBuildingsEnabled(enable);
    }

    /**
     * 设置地图最大最小缩放等级
     */
    protected void setMaxAndMinZoomLevel(float max, float min) {
        // No null check here, so it may only be called after setUpMapView has produced mBaiduMap.
        mBaiduMap.setMaxAndMinZoomLevel(max, min);
    }

    /**
     * 设置俯视角
     */
    protected void setOverlookAngle(float angle, boolean isAnim) {
        // Builds a status that changes only the overlook angle. When animated, the change takes
        // 500 ms. Like setMaxAndMinZoomLevel, it expects mBaiduMap to exist.
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(new MapStatus.Builder().overlook(angle).build());

        if (isAnim) {
            mBaiduMap.animateMapStatus(mMapStatusUpdate, 500);
        } else {
            mBaiduMap.setMapStatus(mMapStatusUpdate);
        }
    }

    /**
     * 地图放大一级
     */
    public void zoomIn() {
        // zoomIn and zoomOut each animate one level and do nothing without a map.
        if (mBaiduMap != null) {
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
        }
    }

    /**
     * 地图缩小一级
     */
    public void zoomOut() {
        if (mBaiduMap != null) {
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
        }
    }

    /**
     * 获取地图最大缩放等级
     */
    public float getMapMaxZoomLevel() {
        if (mBaiduMap != null) {
            return mBaiduMap.getMaxZoomLevel();
        }
        return 0;
    }

    /**
     * 获取地图最小缩放等级
     */
    public float getMapMinZoomLevel() {
        if (mBaiduMap != null) {
            return mBaiduMap.getMinZoomLevel();
        }
        return 0;
    }

    /**
     * 更新放大，缩小按钮的状态
     */
    protected void refreshZoomBtn() {
        // For example, at level 19 with a maximum of 19, zoom-in is disabled. Without a map all
        // three levels read 0, so both buttons are disabled. Both buttons must be non-null.
        mZoomInBtn.setEnabled(getMapZoomLevel() < getMapMaxZoomLevel());
        mZoomOutBtn.setEnabled(getMapZoomLevel() > getMapMinZoomLevel());
    }

    /**
     * 隐藏百度地图Ｌogo
     */
    protected void hideMapLogo(boolean isHide) {
        // Looks at the map view's child at index 1 and hides it only if it is an ImageView.
        // INVISIBLE keeps the space it took in the layout.
        View bdLogo = this.mMapView.getChildAt(1);
        if (bdLogo instanceof ImageView) {
            bdLogo.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Order matters: the window feature is requested before super.onCreate, the SDK is initialized
     * before initView builds the map view, and setUpMapView runs last so it finds mMapView.
     */
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // On compatible versions, the status bar is set to white with light mode on, so its icons
        // stay visible.
        if (CompatUtils.isLollipopCompatible()) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.implus_white));
            CtripStatusBarUtil.setStatusBarLightMode(this, true);
        }
        // Uses the application context so the SDK does not keep a reference to this activity.
        CtripBaiduMapUtil.initBaiduSDK(getApplicationContext());
        Intent intent = getIntent();
        if (intent != null) {
            mShowMenu = intent.getBooleanExtra("showMenu", false);
        }


        // initObjects runs first so that initView can use what it sets up.
        initObjects();
        initView();
        setUpMapView();
    }

    protected void onDestroy() {
        // Releases the shared route search before the activity is torn down. No route results are
        // delivered afterwards.
        if (this.mDrivingSearch != null) {
            this.mDrivingSearch.destroy();
        }
        super.onDestroy();

    }

    /**
     * 计算两点之间真实驾车距离与耗时
     *
     * @param isSuc    是否计算成功
     * @param distance 距离
     * @param duration 耗时
     */
    public void onGetDrivingDTResult(boolean isSuc, int distance, int duration) {

    }

    /**
     * 计算两点之间真实步行距离与耗时
     *
     * @param isSuc    是否计算成功
     * @param distance 距离
     * @param duration 耗时
     */
    public void onGetWalkingDTResult(boolean isSuc, int distance, int duration) {

    }

    /**
     * Called by mGetRoutePlanListener after a driving search, with the distance and duration of
     * the drawn route or with false, 0 and 0.
     */
    public void onGetDrivingRouteResult(boolean isSuc, int distance, int duration) {

    }

    /**
     * Called by mGetRoutePlanListener after a walking search, with the same success flag and zero
     * values on failure.
     */
    public void onGetWalkingRouteResult(boolean isSuc, int distance, int duration) {

    }
}
