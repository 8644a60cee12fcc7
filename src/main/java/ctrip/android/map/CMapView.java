/*
 * Hosts one map implementation inside a FrameLayout and forwards map calls to it. initMap stores
 * the props, saved state and load callback, then builds a CGoogleMapView unless the start point is
 * domestic while the oversea Google-to-Baidu switch is on, or Google map service is unavailable.
 * initGoogleMap fills the props from CTMapConfig, registers this view as the Google view's load,
 * zoom, center and route listener, and makes that view the single child. Camera, drawing and
 * marker calls go to mMapView, some after converting coordinates through GeoUtils for mMapType,
 * and inner-view events are relayed to the callbacks set on this class.
 */
package ctrip.android.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.map.google.CGoogleMapProps;
import ctrip.android.map.google.CGoogleMapView;
import ctrip.android.map.google.CGoogleMarker;
import ctrip.android.map.google.OnGMapAttributesCallback;
import ctrip.android.map.google.OnGMapCenterChangeListener;
import ctrip.android.map.google.OnGMapLoadedCallback;
import ctrip.android.map.google.OnGMapZoomChangeListener;
import ctrip.android.map.model.CMapProperty;
import ctrip.android.map.model.MapType;
import ctrip.android.map.util.GeoUtils;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CMapView extends FrameLayout implements IMapView<BaseRouter>,
        OnGMapLoadedCallback,
        CMapMarkerCallback,
        OnGMapZoomChangeListener,
        OnGMapCenterChangeListener, CGoogleMapView.OnRouteLineCallback {
    private Context mContext;
    private static final String TAG = "CMapView";
    /**
     * Target coordinate type for the GeoUtils conversions below; initGoogleMap sets it to GOOGLE
     * again when it builds the view.
     */
    private MapType mMapType = MapType.GOOGLE;
    /**
     * Stays null until initGoogleMap runs, so the methods that call it without a null check need a
     * successful initMap first.
     */
    private IMapView mMapView;
    private Bundle mSavedInstanceState;
    /**
     * The caller's props object; initGoogleMap rewrites its coordinate, language, country and keys
     * in place, and the refresh button reads its coordinate later.
     */
    private CMapProps mMapProps;
    private OnMapLoadedCallBack mOnMapLoadedCallBack;
    private CMapMarkerCallback mOnCMapMarkerCallback;
    private OnMapZoomChange mOnMapZoomChange;
    private OnMapCenterChange mOnMapCenterChange;
    public static final String NAVIGATION_MODE_WALKING = "walking";
    public static final String NAVIGATION_MODE_TRANSIT = "transit";
    public static final String NAVIGATION_MODE_DRIVING = "driving";
    private OnMapTypeChange mOnMapTypeChange;
    private OnNavigationClickListener mNavigationClickListener;
    /**
     * Built over the Google view in initGoogleMap and handed to the toolbar's location button by
     * showActionItems.
     */
    private CMapLocation mapLocation;

    /**
     * Set this before initMap to hear the type chosen there, since initGoogleMap fires the
     * callback once, right after attaching the view.
     */
    public void setOnMapTypeChange(OnMapTypeChange onMapTypeChange) {
        this.mOnMapTypeChange = onMapTypeChange;
    }

    public static void registerGoogleKey(String googleKey) {
        CGoogleMapView.registerGoogleKey(googleKey);
    }

    public static void registerBizType(String bizType) {
        CGoogleMapView.registerBizType(bizType);
    }

    @Override
    public void onRouteLineCallback(String eventName) {

    }

    public void setOnMapZoomChange(OnMapZoomChange mOnMapZoomChange) {
        this.mOnMapZoomChange = mOnMapZoomChange;
    }

    public void setOnMapCenterChange(OnMapCenterChange mOnMapCenterChange) {
        this.mOnMapCenterChange = mOnMapCenterChange;
    }

    public void setOnCMapMarkerCallback(CMapMarkerCallback onCMapMarkerCallback) {
        this.mOnCMapMarkerCallback = onCMapMarkerCallback;
    }

    public CMapView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public CMapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Only keeps the context; the view stays empty until initMap builds a map.
     */
    private void initView(Context context) {
        mContext = context;
    }

    /**
     * When initMap returns early, no view is created, mMapView stays null and the load callback is
     * never called.
     */
    public void initMap(CMapProps props, Bundle savedInstanceState, OnMapLoadedCallBack callBack) {
        mMapProps = props;
        mSavedInstanceState = savedInstanceState;
        this.mOnMapLoadedCallBack = callBack;
        //如果是国内，则返回
        if (props != null && props.getMapLatLng() != null) {
            // The coordinate is built with longitude as the first argument and latitude as the
            // second.
            if (CTLocationUtil.isDemosticLocation(new CTCoordinate2D(props.getMapLatLng().getLongitude(), props.getMapLatLng().getLatitude()))) {
                //只有当国外google走百度的时候  才需要走这里
                if (CTMapConfig.isOverseaDefaultGoogle2Baidu()) {
                    return;
                }

            }
        }
        //判断google service服务是否是可用
        if (!CGoogleMapView.isGoogleMapServiceEnable()) {
            return;
        }
        initGoogleMap();
    }



    private void initGoogleMap() {
        // Needed because initMap accepts null props and still reaches this call.
        if (mMapProps == null) {
            return;
        }

        LogUtil.d(TAG, "start initGoogleMap");
        CtripMapLatLng mapLatLng = mMapProps.getMapLatLng();
        MapType mapType = MapType.GOOGLE;
        // The start point is converted to the Google coordinate type and written back into the
        // caller's props, so later reads of mMapProps.getMapLatLng() get the converted value.
        CtripMapLatLng newMapLatLng = GeoUtils.convertGeoType(mapLatLng, mapType);
        mMapProps.setMapLatLng(newMapLatLng);
        // CTMapConfig returns null when no provider is set, so each config value overwrites the
        // prop only when present and the caller's own value stays otherwise.
        String localeCode = CTMapConfig.getLocaleCode();
        if (localeCode != null) {
            mMapProps.setLanguageReg(localeCode);
        }
        String countryCode = CTMapConfig.getCountryCode();
        if (countryCode != null) {
            mMapProps.setCountryCode(countryCode);
        }
        ArrayList<String> googleKeys = CTMapConfig.getGoogleKeys();
        if (googleKeys != null) {
            mMapProps.setGoogleKeys(googleKeys);
        }

        // Everything the Google view needs is copied from the now-updated mMapProps into its own
        // props type.
        CGoogleMapProps props = new CGoogleMapProps();
        props.setInitalLat(mMapProps.getMapLatLng().getLatitude());
        props.setInitalLng(mMapProps.getMapLatLng().getLongitude());
        props.setInitalZoomLevel(mMapProps.getInitalZoomLevel());
        props.setClearMode(mMapProps.isClearMode());
        props.setMaxZoomLevel(mMapProps.getMaxZoomLevel());
        props.setMinZoomLevel(mMapProps.getMinZoomLevel());
        props.setBizType(mMapProps.getBizType());
        props.setLanguageReg(mMapProps.getLanguageReg());
        props.setCountryCode(mMapProps.getCountryCode());
        props.setGoogleKeys(mMapProps.getGoogleKeys());
        CGoogleMapView googleMapView = new CGoogleMapView(mContext, props);
        googleMapView.setNavBarVisibility(false);
        googleMapView.setToolBarVisibility(false);
        // These registrations route the Google view's events into this class's relay methods,
        // which pass them on to the caller's listeners.
        googleMapView.setGMapLoadCallback(this);
        googleMapView.setZoomChangeListener(this);
        googleMapView.setCenterChangeListener(this);
        googleMapView.setOnRouteLineCallback(this);
        //禁用google poi弹窗交互
        googleMapView.disableGooglePOIInfoWindow();
        googleMapView.checkGoogleMapEnableByPing();
        mMapView = googleMapView;
        mMapType = mapType;
        mapLocation = new CMapLocation(googleMapView);
        // Clearing first means a second initMap replaces the previous map view instead of stacking
        // a new one on top.
        removeAllViews();
        addView(googleMapView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mOnMapTypeChange != null) {
            mOnMapTypeChange.onMapTypeChange(mMapType);
        }
    }

    /**
     * Returns null before initMap has built a view.
     */
    public IMapView getMapView() {
        return mMapView;
    }


    public static void unregisterGoogleKey() {
        CGoogleMapView.unRegisterGoogleKey();
    }

    public static void unregisterBizType() {
        CGoogleMapView.unRegisterBizType();
    }

    @Override
    public CMapMarker addMarker(CtripMapMarkerModel markerModel) {
        return addMarkerWithBubble(markerModel, null);
    }

    /**
     * Returns null when markerModel is null or no Google view exists. The marker's coordinate is
     * converted in place through GeoUtils, and the bubble is given that same coordinate so both
     * sit on one point. The bubble is attached to the marker and is not added separately, and both
     * register this class as marker callback so their events reach onMarkerClick and the drag
     * relays.
     */
    public CMapMarker addMarkerWithBubble(CtripMapMarkerModel markerModel, CtripMapMarkerModel bubbleMaker) {
        if (markerModel == null) {
            return null;
        }

        CGoogleMarker marker = null;
        GeoUtils.convertGeoTypeForModel(mMapView, markerModel);
        if (bubbleMaker != null) {
            bubbleMaker.mCoordinate = markerModel.mCoordinate;
        }
        if (mMapView != null && mMapView instanceof CGoogleMapView) {
            marker = new CGoogleMarker.MarkerBuilder().setBindedMapView((CGoogleMapView) mMapView).setMapMarkerModel(markerModel).setMarkerCallback(this).build();
            if (bubbleMaker != null) {
                bubbleMaker.mCoordinate = markerModel.mCoordinate;
                CGoogleMarker bubble = new CGoogleMarker.MarkerBuilder().setBindedMapView((CGoogleMapView) mMapView).setMapMarkerModel(bubbleMaker).setMarkerCallback(this).build();
                marker.setBubble(bubble);
            }
            marker.add();
        }
        return marker;
    }


    @Override
    public void calculatePathInfo(CtripMapRouterModel model, RouterSearchCallback callback) {
        // The route model's coordinates are converted to mMapType in place before the inner view
        // computes the path.
        GeoUtils.convertGeoTypeForRouteModel(model, mMapType);
        mMapView.calculatePathInfo(model, callback);
    }

    @Override
    public void clearAllPolyLineForProxyView() {
        mMapView.clearAllPolyLineForProxyView();
    }

    @Override
    public void clearCircle(String key) {
        mMapView.clearCircle(key);
    }

    @Override
    public void clearMarker() {
        mMapView.clearMarker();
    }

    @Override
    public void clearRouter() {
        mMapView.clearRouter();
    }

    @Override
    public void convertLatLngToPoint(CtripMapLatLng ctripMapLatLng, OnMapCoordinateConvertedToPointListener convertedToPointListener) {
        // Before initMap the listener is never called.
        if (mMapView != null) {
            mMapView.convertLatLngToPoint(ctripMapLatLng, convertedToPointListener);
        }
    }

    @Override
    public void drawArcLine(CtripMapLatLng fromMapLatlng, CtripMapLatLng toMapLatlng, int color, int width, boolean showEndArrow, boolean isDash) {
        mMapView.drawArcLine(fromMapLatlng, toMapLatlng, color, width, showEndArrow, isDash);
    }

    @Override
    public void drawCircle(String key, CtripMapLatLng centerPoint, int fillColor, int radius, int strokeColor, int strokeWidth, Map<String, ? extends Object> attributes) {
        mMapView.drawCircle(key, centerPoint, fillColor, radius, strokeColor, strokeWidth, attributes);
    }

    @Override
    public void drawPolyline(List<CtripMapLatLng> coordinates, int color, int width, boolean isDash, boolean showEndArrow) {
        mMapView.drawPolyline(coordinates, color, width, isDash, showEndArrow);
    }

    @Override
    public void drawPolylineWithIdentify(String identify, List<CtripMapLatLng> coordinates, int color, int width, boolean isDash, boolean showEndArrow) {

    }

    @Override
    public void drawPolylineWithIdentifyAndDisplayPriority(String identify, int displayPriority, List<CtripMapLatLng> coordinates, int color, int width, boolean isDash, boolean showEndArrow) {

    }

    @Override
    public void drawPolygon(List<CtripMapLatLng> coordinates, int strokeColor, int strokeWidth, int fillColor, boolean isClose) {

    }

    @Override
    public void enableMapCustomStyle(boolean isShow) {
        if (mMapView != null) {
            mMapView.enableMapCustomStyle(isShow);
        }

    }

    @Override
    public void gMapCenterChange(CtripMapLatLng mapLatLng) {
        if (mOnMapCenterChange != null) {
            mOnMapCenterChange.onMapCenterChange(mapLatLng);
        }
    }

    @Override
    public void gMapZoomChange(double zoomLevel) {
        if (mOnMapZoomChange != null) {
            mOnMapZoomChange.onMapZoomChange(zoomLevel);
        }
    }

    @Override
    public List<CMapMarker> getAllAnnotations() {
        // Returns null before initMap rather than an empty list.
        if (mMapView != null) {
            return mMapView.getAllAnnotations();
        }
        return null;
    }

    public void getMapProperty(final OnCMapPropertyCallback mapPropertyCallback) {
        // Does nothing, and never calls mapPropertyCallback, unless a Google view exists.
        if (mMapView instanceof CGoogleMapView) {
            ((CGoogleMapView) mMapView).getMapPropterties(new OnGMapAttributesCallback() {
                @Override
                public void onMapProperties(JSONObject jsonObject) {
                    // A CMapProperty is handed back even when jsonObject is null, in that case
                    // with nothing set.
                    CMapProperty cMapProperty = new CMapProperty();
                    if (jsonObject != null) {
                        try {
                            // getJSONObject throws when the key is missing or not an object, and
                            // the catch keeps the fields already set: a missing visibleRect leaves
                            // center and zoom filled but no visible bound. optDouble gives NaN for
                            // a missing number.
                            JSONObject mapCenter = jsonObject.getJSONObject("mapCenter");
                            CtripMapLatLng latlng = new CtripMapLatLng();
                            latlng.setLatLng(mapCenter.optDouble("lat"), mapCenter.optDouble("lng"));
                            cMapProperty.setCenterLatLng(latlng);
                            cMapProperty.setZoomLevel(jsonObject.optDouble("zoomLevel"));
                            JSONObject visibleBound = jsonObject.getJSONObject("visibleRect");
                            CtripMapLatLngBounds bounds = new CtripMapLatLngBounds();
                            CtripMapLatLng southwest = new CtripMapLatLng();
                            southwest.setLatLng(visibleBound.optDouble("swLat"), visibleBound.optDouble("swLng"));
                            bounds.southwest = southwest;
                            CtripMapLatLng northeast = new CtripMapLatLng();
                            northeast.setLatLng(visibleBound.optDouble("neLat"), visibleBound.optDouble("neLng"));
                            bounds.northeast = northeast;
                            cMapProperty.setVisibleBound(bounds);
                        } catch (Exception e) {
                        }
                    }
                    if (mapPropertyCallback != null) {
                        mapPropertyCallback.onCMapPropertyCallback(cMapProperty);
                    }
                }
            });
        }
    }

    @Override
    public void hideAllBubbles() {
        mMapView.hideAllBubbles();
    }

    @Override
    public void moveToPosition(CtripMapLatLng ctripMapLatLng, boolean animate) {
        // The point is converted to mMapType before the camera moves.
        CtripMapLatLng newCoordInfo = GeoUtils.convertGeoType(ctripMapLatLng, mMapType);
        mMapView.moveToPosition(newCoordInfo, animate);
    }

    @Override
    public void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    @Override
    public void onMapLoadFailed() {
        if (mOnMapLoadedCallBack != null) {
            if (!(mMapView instanceof CGoogleMapView)) {
                mOnMapLoadedCallBack.onMapLoaded(false);
            }
        }
    }

    @Override
    public void onMapLoaded() {
        // Success is reported first, then POI info windows are disabled again in addition to the
        // call made while building the view.
        if (mOnMapLoadedCallBack != null) {
            mOnMapLoadedCallBack.onMapLoaded(true);
        }
        if (mMapView instanceof CGoogleMapView) {
            ((CGoogleMapView) mMapView).disableGooglePOIInfoWindow();
        }
    }

    @Override
    public void onMarkerClick(CMapMarker marker) {
        if (mOnCMapMarkerCallback != null) {
            mOnCMapMarkerCallback.onMarkerClick(marker);
        }
    }

    @Override
    public void onMarkerDrag(CMapMarker marker) {
        if (mOnCMapMarkerCallback != null) {
            mOnCMapMarkerCallback.onMarkerDrag(marker);
        }
    }

    @Override
    public void onMarkerDragEnd(CMapMarker marker) {
        if (mOnCMapMarkerCallback != null) {
            mOnCMapMarkerCallback.onMarkerDragEnd(marker);
        }
    }

    @Override
    public void onMarkerDragStart(CMapMarker marker) {
        if (mOnCMapMarkerCallback != null) {
            mOnCMapMarkerCallback.onMarkerDragStart(marker);
        }
    }


    @Override
    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void removeMarker(CMapMarker marker) {
        if (marker == null) {
            return;
        }
        mMapView.removeMarker(marker);
    }

    @Override
    public void removeRouterByIdentify(String identify) {

    }

    @Override
    public void searchRoute(CtripMapRouterModel model) {
        // Converts the route model to mMapType; the overload with a callback below passes the
        // model on unconverted.
        GeoUtils.convertGeoTypeForRouteModel(model, mMapType);
        mMapView.searchRoute(model);
    }

    @Override
    public void searchRoute(CtripMapRouterModel model, CMapRouterCallback<BaseRouter> callback) {
        mMapView.searchRoute(model, callback);
    }

    @Override
    public void setMapCenter(CtripMapLatLng ctripMapLatLng) {
        // Converted to mMapType first; setMapCenterWithZoomLevel below passes its point
        // unconverted.
        CtripMapLatLng newCoordInfo = GeoUtils.convertGeoType(ctripMapLatLng, mMapType);
        mMapView.setMapCenter(newCoordInfo);
    }

    @Override
    public void setMapCenterWithZoomLevel(CtripMapLatLng ctripMapLatLng, double zoomLevel, boolean animate) {
        mMapView.setMapCenterWithZoomLevel(ctripMapLatLng, zoomLevel, animate);
    }

    @Override
    public void setMapTouchable(boolean isCanTouch) {
        mMapView.setMapTouchable(isCanTouch);
    }

    @Override
    public void setZoomLevel(double zoomLevel) {
        mMapView.setZoomLevel(zoomLevel);
    }

    @Override
    public void zoomToSpan(CtripMapLatLng min, CtripMapLatLng max) {
        // Both corners of the span are converted to mMapType before zooming.
        CtripMapLatLng newMinCoordInfo = GeoUtils.convertGeoType(min, mMapType);
        CtripMapLatLng newMaxCoordInfo = GeoUtils.convertGeoType(max, mMapType);
        mMapView.zoomToSpan(newMinCoordInfo, newMaxCoordInfo);
    }

    @Override
    public void zoomToSpanWithPadding(CtripMapLatLng min, CtripMapLatLng max, Map<String, Integer> paddingMap, boolean animate) {
        mMapView.zoomToSpanWithPadding(min, max, paddingMap, animate);
    }

    @Override
    public void zoomToSpanWithPadding(List<CtripMapLatLng> list, Map<String, Integer> paddingMap, boolean animate) {
        mMapView.zoomToSpanWithPadding(list, paddingMap, animate);
    }

    /**
     * Re-applies the marker's own mParamsModel, so callers change that model and then call this;
     * it acts only on a Google marker in a Google view, and unlike addMarkerWithBubble it converts
     * no coordinates.
     */
    public void updateMarker(CMapMarker marker) {
        if (marker == null) {
            return;
        }
        if (mMapView instanceof CGoogleMapView) {
            if (marker instanceof CGoogleMarker) {
                CGoogleMarker googleMarker = (CGoogleMarker) marker;
                googleMarker.update(marker.mParamsModel);
            }
        }
    }

    public interface OnMapZoomChange {
        void onMapZoomChange(double zoomLevel);
    }

    public interface OnMapCenterChange {
        void onMapCenterChange(CtripMapLatLng ctripMapLatLng);
    }

    /**
     * Shows the close control and sets its listener; before initMap nothing happens.
     */
    public void setCloseMapClickListener(OnCloseMapClickListener closeMapClickListener) {
        if (mMapView != null) {
            if (mMapView instanceof CGoogleMapView) {
                ((CGoogleMapView) mMapView).showCloseMap();
                ((CGoogleMapView) mMapView).setCloseMapClickListener(closeMapClickListener);
            }
        }
    }

    /**
     * The inner listener reads mNavigationClickListener at click time, so
     * setNavigationClickListener works whether it is called before or after this.
     */
    public void showNavigation() {
        if (mMapView instanceof CGoogleMapView) {
            ((CGoogleMapView) mMapView).showNavigationBar();
            ((CGoogleMapView) mMapView).setOnNavigationListener(new OnNavigationClickListener() {
                @Override
                public void onNavigate() {
                    if (mNavigationClickListener != null) {
                        mNavigationClickListener.onNavigate();
                    }
                }
            });
        }
    }

    public void setNavigationClickListener(OnNavigationClickListener navigationClickListener) {
        this.mNavigationClickListener = navigationClickListener;
    }

    /**
     * The toolbar was hidden in initGoogleMap and is shown here; only the "refresh" and "location"
     * entries are acted on, and actions must be non-null once a toolbar exists.
     */
    public void showActionItems(List<String> actions) {
        CtripMapToolBarView toolBarView = null;
        if (mMapView instanceof CGoogleMapView) {
            toolBarView = ((CGoogleMapView) mMapView).getMapToolBarView();

        }
        if (toolBarView != null) {
            toolBarView.setVisibility(View.VISIBLE);
            if (actions.contains("refresh")) {
                toolBarView.setRefreshVisibility(true);
                toolBarView.setRefreshButton(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mMapProps != null) {
                            // The stored coordinate was already converted to the Google type in
                            // initGoogleMap, so it goes to mMapView without another conversion.
                            mMapView.moveToPosition(mMapProps.getMapLatLng(), true);
                        }
                    }
                });
            }
            if (actions.contains("location")) {
                toolBarView.setLocationVisibility(true);
                toolBarView.setLocationButton(mapLocation);
            }
        }
    }

    /**
     * Receives true from onMapLoaded and false from onMapLoadFailed.
     */
    public interface OnMapLoadedCallBack {
        void onMapLoaded(boolean isSuccess);
    }

    public interface OnCMapPropertyCallback {
        void onCMapPropertyCallback(CMapProperty mapProperty);
    }

    public interface OnMapTypeChange {
        void onMapTypeChange(MapType mapType);
    }

    public interface OnNavigationClickListener {
        void onNavigate();
    }

    public interface OnCloseMapClickListener {
        void onCloseMap();
    }
}
