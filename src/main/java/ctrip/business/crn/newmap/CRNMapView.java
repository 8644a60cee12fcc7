/*
 * Wraps one engine view, which stays null until initMap builds it. Every prop, command and hand-on
 * first checks for it, so any of them called earlier does nothing. Baidu-only features go through
 * baidu(), which is null unless the engine view is a CBaiduMapView. Added annotations are recorded
 * by identify in two insertion-ordered maps, one of JSON records and one of engine markers. A show
 * filter, applied after each add, removes markers from the map and adds them back. Map events
 * reach JS only through pushEvent and the trigger the view manager sets.
 */
package ctrip.business.crn.newmap;

import android.content.Context;
import android.graphics.Point;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ctrip.android.map.BaseRouter;
import ctrip.android.map.CMapMarker;
import ctrip.android.map.CMapMarkerBean;
import ctrip.android.map.CMapProps;
import ctrip.android.map.CMapRouterCallback;
import ctrip.android.map.CtripMapLatLng;
import ctrip.android.map.CtripMapRouterModel;
import ctrip.android.map.CtripMapMarkerModel;
import ctrip.android.map.CtripUnitedMapView;
import ctrip.android.map.model.MapType;
import ctrip.android.map.MapRectResultListener;
import ctrip.android.map.OnIndoorMapFloorSwitchListener;
import ctrip.android.map.OnIndoorMapInfoObtainedListener;
import ctrip.android.map.OnMapPropertiesGetListener;
import ctrip.android.map.OnMapTouchListener;
import ctrip.android.map.OnMarkersHandleListener;
import ctrip.android.map.baidu.CBaiduMapView;
import ctrip.android.map.baidu.MarkerAnimationExecuteListener;
import ctrip.business.crn.newmap.model.Annotation;
import ctrip.business.crn.newmap.model.SimpleCoordinateV2;
import ctrip.business.crn.newmap.util.ModelConvertUtil;
import ctrip.crn.utils.ReactNativeJson;

import org.json.JSONObject;

/**
 * The React-Native map view (component "CRNMapViewV3"): a frame holding one CtripUnitedMapView,
 * built by initMap, to which the view managers' props and commands and CRNMapModule's methods are
 * handed on. It is also the annotations handler CRNMapModule asks to add annotations.
 */
public class CRNMapView extends FrameLayout implements CRNMapModule.IAnnotationsHandler {

    /**
     * Receives this view as the target, so the manager can route the event to the right JS
     * component.
     */
    public interface PushEventTrigger {
        void onTrigger(View target, String actionName, WritableMap eventInfo);
    }

    /** Parameters of the annotation commands and module methods; unknown keys are ignored. */
    public static class AnnotationsParam {
        /**
         * Used by all the add paths; the doJob add commands wrap a lone annotation into this list.
         */
        public List<Annotation> annotationList;
        /**
         * The annotation for ADD_MOVABLE_ANNOTATION, or the single annotation of an add command
         * that has no list.
         */
        public Annotation annotation;
        /**
         * Handed unchanged to zoomToSpanWithPadding; it may be null.
         */
        public Map<String, Integer> edgePadding;
        public boolean animate;
    }

    /**
     * Static and shared by every instance; it is applied only in initMap, so registering after a
     * map is built leaves that map unchanged.
     */
    private static String sBizType;
    private static String sGoogleKey;

    /**
     * Null until initMap; most calls check this first.
     */
    private CtripUnitedMapView mMapView;
    private PushEventTrigger mPushEventTrigger;
    /**
     * Insertion order is kept, so records come back in the order they were added. Only annotations
     * that have an identify are recorded.
     */
    private final Map<String, JSONObject> mAnnotationRecords = new LinkedHashMap<>();
    /**
     * An entry stays here while its marker is hidden by the filter, and it is replaced by the new
     * marker object when shown again.
     */
    private final Map<String, CMapMarker> mMarkers = new LinkedHashMap<>();
    /**
     * Kept apart from mMarkers, so the show filter and the annotation records never include it.
     */
    private CMapMarker mMovableMarker;
    /**
     * Null means every marker is shown.
     */
    private Set<String> mShownAnnotationIds;
    /**
     * Ids whose markers the filter has removed from the map; they are kept so each marker is
     * removed once and added back once.
     */
    private final Set<String> mHiddenAnnotationIds = new HashSet<>();
    private boolean mResetSelectedAnnotationOnMapTouch;
    /**
     * Applied to each marker bean at add time and also pushed to the Baidu view.
     */
    private boolean mAddAnnotationWithAnimation;
    private boolean mDisableAddAnnotationWhileSelect;
    /**
     * Both limits are always sent together, so setting one resends the other's stored value; the
     * defaults are 21 and 3.
     */
    private float mMaxZoomLevel = 21f;
    private float mMinZoomLevel = 3f;

    public CRNMapView(Context context) {
        super(context);
    }

    /**
     * Also passed on to CBaiduMapView at once, not only at initMap.
     */
    public static void registerBizType(String bizType) {
        sBizType = bizType;
        CBaiduMapView.registerBizType(bizType);
    }

    public static void registerKey(String key) {
        sGoogleKey = key;
    }

    /** Builds the engine view from the props, with the registered biz type and Google key. */
    public void initMap(CMapProps props) {
        if (sBizType != null) {
            props.setBizType(sBizType);
        }
        if (sGoogleKey != null) {
            ArrayList<String> keys = new ArrayList<>();
            keys.add(sGoogleKey);
            props.setGoogleKeys(keys);
        }
        // The CRN map is Baidu's (its manager reports OnCRNBaiduMapLoaded): with no type, props
        // without a point (0,0) would count as overseas and give the Google map.
        mMapView = new CtripUnitedMapView(getContext(), MapType.BAIDU, props);
        // Clears the frame first, so after a second initMap only the new engine view remains.
        removeAllViews();
        addView(mMapView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Each touch sends onMapTouched. The map is empty when the engine gives no point and
        // otherwise holds latitude and longitude.
        mMapView.setOnMapClickListener(new OnMapTouchListener() {
            @Override
            public void onMapTouch(CtripMapLatLng latLng) {
                WritableMap info = Arguments.createMap();
                if (latLng != null) {
                    info.putDouble("latitude", latLng.getLatitude());
                    info.putDouble("longitude", latLng.getLongitude());
                }
                pushEvent("onMapTouched", info);
            }
        });
    }

    public CtripUnitedMapView getMapView() {
        return mMapView;
    }

    /**
     * Null before initMap or when the engine view is not Baidu's; Baidu-only props and commands
     * then do nothing.
     */
    private CBaiduMapView baidu() {
        return mMapView != null && mMapView.getMapView() instanceof CBaiduMapView ? (CBaiduMapView) mMapView.getMapView() : null;
    }

    /** What a prop or command does to an engine view. */
    private interface ViewAction<T> {
        void run(T view);
    }

    /** Hands the prop or command on to the engine view once initMap has built it. */
    private static <T> void ifBuilt(T view, ViewAction<T> action) {
        if (view != null) {
            action.run(view);
        }
    }

    public void setPushEventTrigger(PushEventTrigger trigger) {
        mPushEventTrigger = trigger;
    }

    /**
     * An event is dropped while no trigger is set.
     */
    void pushEvent(String actionName, WritableMap info) {
        if (mPushEventTrigger != null) {
            mPushEventTrigger.onTrigger(this, actionName, info);
        }
    }

    /**
     * Destroys the engine view and forgets the markers, records and movable marker; mMapView
     * itself stays set.
     */
    public void doDestroy() {
        ifBuilt(mMapView, map -> map.onDestroy());
        mMarkers.clear();
        mAnnotationRecords.clear();
        mMovableMarker = null;
    }

    // ---- annotations ----

    @Override
    public void handleAnnotations(CRNMapView mapView, ReadableMap options, String methodName, final OnMarkersHandleListener listener) {
        // The target may be another CRNMapView, whose private fields can be reached because it is
        // the same class.
        final CRNMapView target = mapView != null ? mapView : this;
        AnnotationsParam param = options == null ? null : ReactNativeJson.convertToPOJO(options, AnnotationsParam.class);
        // Unlike doJob, a single annotation is not wrapped here; a missing list fails with the
        // same message as a view that is not built.
        if (target.mMapView == null || param == null || param.annotationList == null) {
            if (listener != null) {
                listener.onFail("annotationList is empty");
            }
            return;
        }
        // Points are gathered before adding, so fitting covers every annotation that has a
        // coordinate, including ones without an identify.
        final List<CtripMapLatLng> latLngs = new ArrayList<>();
        for (Annotation annotation : param.annotationList) {
            if (annotation != null && annotation.getCoordinate() != null) {
                latLngs.add(toLatLng(annotation));
            }
        }
        // Only the auto-scale and with-padding methods fit the camera; other method names just
        // add.
        final boolean fit = CRNMapModule.ADD_ANNOTATIONS_AUTO_SCALE.equals(methodName) || CRNMapModule.ADD_ANNOTATIONS_WITH_PADDING.equals(methodName);
        final Map<String, Integer> padding = param.edgePadding;
        final boolean animate = param.animate;
        target.addAnnotations(param.annotationList, new OnMarkersHandleListener() {
            @Override
            public void onComplete(List<CMapMarker> markers) {
                // Fitting happens after the markers exist and is skipped when no annotation had a
                // coordinate.
                if (fit && !latLngs.isEmpty()) {
                    target.mMapView.zoomToSpanWithPadding(latLngs, padding, animate);
                }
                if (listener != null) {
                    listener.onComplete(markers);
                }
            }

            @Override
            public void onFail(String message) {
                if (listener != null) {
                    listener.onFail(message);
                }
            }
        });
    }

    /**
     * The coordinate must be non-null; every caller checks this first.
     */
    private static CtripMapLatLng toLatLng(Annotation annotation) {
        CtripMapLatLng latLng = new CtripMapLatLng();
        latLng.setLatLng(annotation.getCoordinate().getLatitude(), annotation.getCoordinate().getLongitude());
        latLng.setCoordinateType(annotation.getCoordinate().getGeoType());
        return latLng;
    }

    /** The annotation's marker at its point (the model conversion leaves the point out). */
    private static CtripMapMarkerModel markerModel(Annotation annotation) {
        CtripMapMarkerModel model = ModelConvertUtil.getMarkerModelFromAnnotation(annotation);
        model.mCoordinate = toLatLng(annotation);
        return model;
    }

    /**
     * The coordinate type string is mapped by getMapTypeFromString.
     */
    private static CtripMapLatLng toLatLng(SimpleCoordinateV2 coordinate) {
        CtripMapLatLng latLng = new CtripMapLatLng();
        latLng.setLatLng(coordinate.latitude, coordinate.longitude);
        latLng.setCoordinateType(CtripMapLatLng.getMapTypeFromString(coordinate.coordinateType));
        return latLng;
    }

    /** Adds the annotations as markers and records each under its identify. */
    void addAnnotations(final List<Annotation> annotations, final OnMarkersHandleListener listener) {
        List<CMapMarkerBean> beans = new ArrayList<>();
        final List<Annotation> added = new ArrayList<>();
        for (Annotation annotation : annotations) {
            if (annotation == null || annotation.getCoordinate() == null) {
                continue;
            }
            beans.add(new CMapMarkerBean(markerModel(annotation), null)
                    .setAddWithAnimation(mAddAnnotationWithAnimation));
            added.add(annotation);
        }
        mMapView.addMarkersWithBubbles(beans, false, new OnMarkersHandleListener() {
            @Override
            public void onComplete(List<CMapMarker> markers) {
                for (int i = 0; i < added.size(); i++) {
                    String id = added.get(i).getIdentify();
                    // An annotation without an identify is put on the map but not recorded.
                    if (id == null) {
                        continue;
                    }
                    // A repeated identify replaces the earlier record and marker entry.
                    mAnnotationRecords.put(id, toJson(added.get(i)));
                    // If the engine returns fewer markers than requested, the record is still kept
                    // but no marker is mapped.
                    if (markers != null && i < markers.size()) {
                        mMarkers.put(id, markers.get(i));
                    }
                }
                // Runs after recording, so new markers obey the show filter that is already set.
                applyShownAnnotations();
                if (listener != null) {
                    listener.onComplete(markers);
                }
            }

            @Override
            public void onFail(String message) {
                if (listener != null) {
                    listener.onFail(message);
                }
            }
        });
    }

    /**
     * Serializes with fastjson and re-parses into org.json; any failure gives an empty object, so
     * the record still exists.
     */
    private static JSONObject toJson(Annotation annotation) {
        try {
            return new JSONObject(com.alibaba.fastjson.JSON.toJSONString(annotation));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * Returns the live map, not a copy, so callers see later changes.
     */
    public Map<String, JSONObject> getAnnotationRecords() {
        return mAnnotationRecords;
    }

    /** The recorded annotations whose coordinate lies in the visible part of the map. */
    public Map<String, JSONObject> getAnnotationsInScreen() {
        Map<String, JSONObject> result = new LinkedHashMap<>();
        if (mMapView == null) {
            return result;
        }
        for (Map.Entry<String, CMapMarker> entry : mMarkers.entrySet()) {
            CMapMarker marker = entry.getValue();
            if (marker != null && marker.getParamsModel() != null
                    && mMapView.isPointInScreen(marker.getParamsModel().mCoordinate)) {
                result.put(entry.getKey(), mAnnotationRecords.get(entry.getKey()));
            }
        }
        return result;
    }

    public CMapMarker getMovableMarker() {
        return mMovableMarker;
    }

    /** Moves the marker along the points, turning it to the matching angles (Baidu only). */
    public void moveMarker(CMapMarker marker, List<CtripMapLatLng> points, List<Integer> angles, int duration, MarkerAnimationExecuteListener listener) {
        CBaiduMapView baidu = baidu();
        if (baidu == null || points == null) {
            return;
        }
        List<LatLng> latLngs = new ArrayList<>();
        for (CtripMapLatLng point : points) {
            latLngs.add(point.convertBD02LatLng());
        }
        baidu.moveMarker(marker, latLngs, angles, duration, listener);
    }

    /** Shows only the annotations whose ids are listed; null shows all. */
    public void showAnnotationList(ReadableArray ids) {
        // The filter is kept and also applies to annotations added later; ids with no marker are
        // ignored.
        if (ids == null) {
            mShownAnnotationIds = null;
        } else {
            mShownAnnotationIds = new HashSet<>();
            for (int i = 0; i < ids.size(); i++) {
                mShownAnnotationIds.add(ids.getString(i));
            }
        }
        applyShownAnnotations();
    }

    /**
     * For example, with filter {a} and markers a and b, b is removed and put in the hidden set. A
     * later null filter finds b hidden and adds it again from its params model, storing the new
     * marker object.
     */
    private void applyShownAnnotations() {
        if (mMapView == null) {
            return;
        }
        for (Map.Entry<String, CMapMarker> entry : mMarkers.entrySet()) {
            CMapMarker marker = entry.getValue();
            if (marker == null) {
                continue;
            }
            boolean shown = mShownAnnotationIds == null || mShownAnnotationIds.contains(entry.getKey());
            if (!shown && !mHiddenAnnotationIds.contains(entry.getKey())) {
                mMapView.removeMarker(marker);
                mHiddenAnnotationIds.add(entry.getKey());
            } else if (shown && mHiddenAnnotationIds.remove(entry.getKey())) {
                // setValue is not a structural change, so it is allowed while iterating the
                // LinkedHashMap's entries.
                entry.setValue(mMapView.addMarker(marker.getParamsModel(), null));
            }
        }
    }

    // ---- props ----

    public void setResetSelectedAnnotationOnMapTouch(boolean reset) {
        mResetSelectedAnnotationOnMapTouch = reset;
    }

    /**
     * Stored for later marker beans and also pushed to an existing Baidu view.
     */
    public void setAddAnnotationWithAnimation(boolean animation) {
        mAddAnnotationWithAnimation = animation;
        ifBuilt(baidu(), baiduView -> baiduView.setAddAnnotationWithAnimation(animation));
    }

    public void setDisableAddAnnotationWhileSelect(boolean disable) {
        mDisableAddAnnotationWhileSelect = disable;
    }

    /**
     * Not stored, so it only takes effect when set after initMap.
     */
    public void setInitialCoordinate(SimpleCoordinateV2 coordinate) {
        if (mMapView != null && coordinate != null) {
            mMapView.setMapCenter(toLatLng(coordinate));
        }
    }

    public void setMaxZoomLevel(float level) {
        mMaxZoomLevel = level;
        ifBuilt(mMapView, map -> map.setMaxAndMinZoomLevel(mMaxZoomLevel, mMinZoomLevel));
    }

    public void setMinZoomLevel(float level) {
        mMinZoomLevel = level;
        ifBuilt(mMapView, map -> map.setMaxAndMinZoomLevel(mMaxZoomLevel, mMinZoomLevel));
    }

    public void setZoomLevel(int level) {
        ifBuilt(mMapView, map -> map.setZoomLevel(level));
    }

    public void setMapTouchable(boolean touchable) {
        ifBuilt(mMapView, map -> map.setMapTouchable(touchable));
    }

    public void forbiddenGestures(boolean forbid) {
        ifBuilt(baidu(), baiduView -> baiduView.forbiddenGestures(forbid));
    }

    public void enableRotate(boolean enable) {
        ifBuilt(mMapView, map -> map.enableRotate(enable));
    }

    public void enableOverlook(boolean enable) {
        ifBuilt(baidu(), baiduView -> baiduView.enableOverLook(enable));
    }

    public void setScrollEnabled(boolean enabled) {
        ifBuilt(baidu(), baiduView -> baiduView.setScrollEnabled(enabled));
    }

    public void setChangeCenterWithDoubleTouchPointEnabled(boolean enabled) {
        ifBuilt(baidu(), baiduView -> baiduView.setEnlargeCenterWithDoubleClickEnable(enabled));
    }

    public void setCustomMapStyleID(String styleId) {
        ifBuilt(mMapView, map -> map.setCustomMapStyleId(styleId));
    }

    public void setProductName(String productName) {
        ifBuilt(baidu(), baiduView -> baiduView.setProductName(productName));
    }

    public void setScaleBarPoint(Point point) {
        ifBuilt(mMapView, map -> map.setupScaleControlPoint(point));
    }

    public void setShowNav(boolean show) {
        ifBuilt(mMapView, map -> map.setNavBarVisibility(show));
    }

    /** Shows the navigation button; a tap is sent to JS as onNavigationButtonClicked. */
    public void showNavigation() {
        setShowNav(true);
        if (mMapView != null && mMapView.getMapNavBarView() != null) {
            mMapView.getMapNavBarView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pushEvent("onNavigationButtonClicked", Arguments.createMap());
                }
            });
        }
    }

    /**
     * Passes false, while the REFRESH_USER_LOCATION command passes true.
     */
    public void showUserLocation() {
        ifBuilt(mMapView, map -> map.showCurrentLocation(false));
    }

    public void showUserLocationDirection(boolean show) {
        ifBuilt(mMapView, map -> map.showUserLocationDirection(show));
    }

    private boolean mUseDirectionModeForNav;
    private boolean mUseDirectionModeWithTrafficForNav;

    public void setUseDirectionModeForNav(boolean use) {
        mUseDirectionModeForNav = use;
    }

    public void setUseDirectionModeWithTrafficForNav(boolean use) {
        mUseDirectionModeWithTrafficForNav = use;
    }

    /** 1 is the standard map, 2 the satellite map. */
    public void switchMap(int mapType) {
        // Any value other than BaiduMap.MAP_TYPE_SATELLITE gives the normal map; for example, 3
        // gives the normal map.
        if (baidu() != null && baidu().getBaiduMap() != null) {
            baidu().getBaiduMap().setMapType(mapType == BaiduMap.MAP_TYPE_SATELLITE ? BaiduMap.MAP_TYPE_SATELLITE : BaiduMap.MAP_TYPE_NORMAL);
        }
    }

    // ---- hand-ons to the engine view ----

    public void getMapProperty(OnMapPropertiesGetListener listener) {
        ifBuilt(mMapView, map -> map.getMapProperties(listener));
    }

    public void getMapRect(MapRectResultListener listener) {
        ifBuilt(mMapView, map -> map.getMapRect(listener));
    }

    public void searchRoute(CtripMapRouterModel model, CMapRouterCallback<BaseRouter> callback) {
        ifBuilt(mMapView, map -> map.searchRoute(model, callback));
    }

    public void zoomToSpanWithPadding(List<CtripMapLatLng> latLngs, Map<String, Integer> padding, boolean animate) {
        ifBuilt(mMapView, map -> map.zoomToSpanWithPadding(latLngs, padding, animate));
    }

    public void zoomToSpanWithPadding(CtripMapLatLng first, CtripMapLatLng second, Map<String, Integer> padding, boolean animate) {
        ifBuilt(mMapView, map -> map.zoomToSpanWithPadding(first, second, padding, animate));
    }

    /**
     * False before initMap.
     */
    public boolean isPointInScreen(CtripMapLatLng latLng) {
        return mMapView != null && mMapView.isPointInScreen(latLng);
    }

    public CtripMapLatLng getMidLatlng(CtripMapLatLng first, CtripMapLatLng second) {
        return mMapView == null ? null : mMapView.getMidLatlng(first, second);
    }

    public Size getScaleControlViewSize() {
        return mMapView == null ? null : mMapView.getScaleControlViewSize();
    }

    /**
     * Null unless the engine is Baidu's, as with convertCoordinates.
     */
    public Point convertCoordinate(CtripMapLatLng latLng) {
        return baidu() == null ? null : baidu().convertCoordinate(latLng);
    }

    public List<Point> convertCoordinates(List<CtripMapLatLng> latLngs) {
        return baidu() == null ? null : baidu().convertCoordinates(latLngs);
    }

    public void targetToIndoorMapRegion(CtripMapLatLng latLng, boolean isCenter, OnIndoorMapInfoObtainedListener listener) {
        ifBuilt(mMapView, map -> map.targetToIndoorMapRegion(latLng, isCenter, listener));
    }

    public void switchIndoorMapFloor(String floor, OnIndoorMapFloorSwitchListener listener) {
        ifBuilt(mMapView, map -> map.switchIndoorMapFloor(floor, listener));
    }

    // ---- commands ----

    /** Runs a view-manager command; the first argument, when a map, carries its parameters. */
    public void doJob(int commandId, ReadableArray args) {
        // Commands sent before initMap are ignored.
        if (mMapView == null) {
            return;
        }
        // Options exist only when the first argument is a map; commands that take a number or
        // string read args directly.
        ReadableMap options = args != null && args.size() > 0 && args.getType(0) == com.facebook.react.bridge.ReadableType.Map ? args.getMap(0) : null;
        switch (commandId) {
            case CRNMapViewManager.ADD_ANNOTATION:
            case CRNMapViewManager.ADD_ANNOTATIONS:
            case CRNMapViewManager.ADD_ANNOTATIONS_V2:
            case CRNMapViewManager.ADD_ANNOTATIONS_AUTO_SCALE:
            case CRNMapViewManager.ADD_ANNOTATIONS_WITH_PADDING: {
                AnnotationsParam param = options == null ? null : ReactNativeJson.convertToPOJO(options, AnnotationsParam.class);
                // A lone annotation is wrapped into a list. Here the five add commands behave the
                // same, with no zoom-to-fit, unlike handleAnnotations.
                if (param != null && param.annotationList == null && param.annotation != null) {
                    param.annotationList = new ArrayList<>();
                    param.annotationList.add(param.annotation);
                }
                if (param != null && param.annotationList != null) {
                    addAnnotations(param.annotationList, null);
                }
                break;
            }
            case CRNMapViewManager.ADD_MOVABLE_ANNOTATION: {
                AnnotationsParam param = options == null ? null : ReactNativeJson.convertToPOJO(options, AnnotationsParam.class);
                if (param != null && param.annotation != null && param.annotation.getCoordinate() != null) {
                    // The previous movable marker is removed first, so at most one is on the map.
                    if (mMovableMarker != null) {
                        mMapView.removeMarker(mMovableMarker);
                    }
                    mMovableMarker = mMapView.addMarker(markerModel(param.annotation), null);
                }
                break;
            }
            case CRNMapViewManager.REMOVE_MOVABLE_ANNOTATION:
                if (mMovableMarker != null) {
                    mMapView.removeMarker(mMovableMarker);
                    mMovableMarker = null;
                }
                break;
            // Clears the engine's markers and all bookkeeping, including hidden ids. The show
            // filter is kept, so it still applies to later adds.
            case CRNMapViewManager.REMOVE_ALL_ANNOTATIONS:
                mMapView.clearMarker();
                mMarkers.clear();
                mHiddenAnnotationIds.clear();
                mAnnotationRecords.clear();
                mMovableMarker = null;
                break;
            case CRNMapViewManager.CLEAR_ROUTER_FOR_PROXY_VIEW:
                mMapView.clearRouter();
                break;
            case CRNMapViewManager.CLEAR_POLYLINE_FOR_PROXY_VIEW:
                mMapView.clearAllPolyLineForProxyView();
                break;
            case CRNMapViewManager.CLEAR_POLYGON_WITH_ID:
                // Ignored without a string id key.
                if (options != null && options.hasKey("id")) {
                    mMapView.clearPolygonById(options.getString("id"));
                }
                break;
            case CRNMapViewManager.REFRESH_USER_LOCATION:
                mMapView.showCurrentLocation(true);
                break;
            case CRNMapViewManager.SHOW_USER_LOCATION_FOR_PROXY_VIEW:
                showUserLocation();
                break;
            case CRNMapViewManager.ENABLE_CUSTOM_MAP_STYLE:
                mMapView.enableMapCustomStyle(true);
                break;
            case CRNMapViewManager.DISABLE_CUSTOM_MAP_STYLE:
                mMapView.enableMapCustomStyle(false);
                break;
            case CRNMapViewManager.RESUME_MAP:
                mMapView.onResume();
                break;
            case CRNMapViewManager.SWITCH_MAP:
                // Needs a numeric first argument; anything else is ignored.
                if (args != null && args.size() > 0 && args.getType(0) == com.facebook.react.bridge.ReadableType.Number) {
                    switchMap(args.getInt(0));
                }
                break;
            case CRNMapViewManager.SET_CUSTOM_MAP_STYLE_ID:
                // Needs a string first argument.
                if (args != null && args.size() > 0 && args.getType(0) == com.facebook.react.bridge.ReadableType.String) {
                    setCustomMapStyleID(args.getString(0));
                }
                break;
            // Unknown command ids are ignored.
            default:
                break;
        }
    }
}
