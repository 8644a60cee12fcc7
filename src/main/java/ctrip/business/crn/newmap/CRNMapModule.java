/*
 * Exposes map operations to JavaScript as a React Native module whose promise-based methods act on
 * a map view picked by its React tag. Each method parses the JS options, often into one of the
 * small nested parameter classes via ReactNativeJson, then queues a UIBlock that resolves the
 * CRNMapView and calls into it or into the Baidu search SDK. Adding and removing annotations is
 * not done here but forwarded to whichever IAnnotationsHandler sits on top of a static stack, so a
 * handler has to be registered before those calls arrive. Distance and route queries convert both
 * ends to BD09 first, and route and indoor results come back labelled bd09. Missing views and
 * illegal parameters reject the promise, while location, district and indoor failures and a failed
 * route drawing resolve with a flag, an error field or an empty array instead.
 */
package ctrip.business.crn.newmap;

import android.app.Activity;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Size;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.baidu.mapapi.map.MapBaseIndoorMapInfo;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.district.DistrictResult;
import com.baidu.mapapi.search.district.DistrictSearch;
import com.baidu.mapapi.search.district.DistrictSearchOption;
import com.baidu.mapapi.search.district.OnGetDistricSearchResultListener;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteLine;
import com.baidu.mapapi.search.route.MassTransitRoutePlanOption;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTGeoAddress;
import ctrip.android.location.CTLocation;
import ctrip.android.location.CTLocationListener;
import ctrip.android.location.CTLocationManager;
import ctrip.android.map.BaseRouter;
import ctrip.android.map.CMapMarker;
import ctrip.android.map.CMapRouterCallback;
import ctrip.android.map.CtripMapLatLng;
import ctrip.android.map.CtripMapLatLngBounds;
import ctrip.android.map.CtripMapRouterModel;
import ctrip.android.map.MapRectResultListener;
import ctrip.android.map.OnIndoorMapFloorSwitchListener;
import ctrip.android.map.OnIndoorMapInfoObtainedListener;
import ctrip.android.map.OnMapPropertiesGetListener;
import ctrip.android.map.OnMarkersHandleListener;
import ctrip.android.map.baidu.CBaiduRouter;
import ctrip.android.map.baidu.MarkerAnimationExecuteListener;
import ctrip.android.map.model.CMapProperty;
import ctrip.android.map.model.MapRect;
import ctrip.business.crn.newmap.model.Annotation;
import ctrip.business.crn.newmap.model.Coordinate;
import ctrip.business.location.IIndoorLocationHelper;
import ctrip.business.location.IndoorLocationEngine;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.util.StringUtil;
import ctrip.geo.convert.GeoType;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.json.JSONObject;

/**
 * Instances keep no state of their own; everything shared lives in the static fields, so module
 * instances created for different React contexts share one handler stack and one pair of
 * navigation flags.
 */
public class CRNMapModule extends ReactContextBaseJavaModule {

    /**
     * Method-name tags passed as the third argument of handleAnnotations so a single handler can
     * tell which bridge call it serves: ADD_ANNOTATIONS for
     * addMapAnnotationsForProxyViewWithCallback, the AUTO_SCALE and WITH_PADDING tags for the two
     * callback variants named after them, WITH_USER_LOCATION for
     * addMapAnnotationsAndUserLocationForProxyViewV2WithPadding, and the REMOVE tag for
     * removeAnnotationsWithCallback.
     */
    public static final String ADD_ANNOTATIONS = "addMapAnnotationsForProxyView";
    public static final String ADD_ANNOTATIONS_AUTO_SCALE = "addMapAnnotationsForProxyViewAutoScale";
    public static final String ADD_ANNOTATIONS_WITH_PADDING = "addMapAnnotationsForProxyViewWithPadding";
    public static final String ADD_ANNOTATIONS_WITH_USER_LOCATION = "addMapAnnotationsAndUserLocationForProxyView";
    public static final String REMOVE_ANNOTATIONS_WITH_CALLBACK = "removeAnnotationsWithCallback";
    /**
     * Null until the first registerAnnotationsHandler call creates it; only the top element is
     * ever consulted, so the most recently registered handler serves every forwarded annotation
     * call until it is unregistered.
     */
    private static Stack<IAnnotationsHandler> annotationsHandlerStack;
    /**
     * Copied into isShowDirection and supportTraffic of each route model that
     * drawRouteForProxyViewV3 and drawRouteWithWayPointsForProxyView build; the values are read
     * when the UI block runs, both default to false, and because they are static a change affects
     * later route requests from every module instance.
     */
    private static boolean useDirectionModeForNav = false;
    private static boolean useDirectionModeWithTrafficForNav = false;

    /**
     * The context handed to the base class is the one getReactApplicationContext returns later,
     * when each method looks up UIManagerModule to queue its UI block.
     */
    public CRNMapModule(@NonNull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Closes the argument while swallowing only IOException; a null argument returns at once, and
     * unchecked exceptions thrown by close still reach the caller.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // Do nothing.
        }
    }

    /**
     * Pushes onto the stack, creating it on first use; registering the same handler twice leaves
     * two entries, and each of them needs its own unregister call before the handler below becomes
     * active again.
     */
    public static void registerAnnotationsHandler(IAnnotationsHandler handler) {
        if (annotationsHandlerStack == null) {
            annotationsHandlerStack = new Stack<>();
        }
        annotationsHandlerStack.push(handler);
    }

    public static void setUseDirectionModeForNav(boolean enable) {
        CRNMapModule.useDirectionModeForNav = enable;
    }

    public static void setUseDirectionModeWithTrafficForNav(boolean enable) {
        CRNMapModule.useDirectionModeWithTrafficForNav = enable;
    }

    /**
     * Pops only when the given handler is the current top, compared by identity; a handler buried
     * under a later registration stays where it is, and the EmptyStackException that peek throws
     * on an emptied stack is swallowed so the call then does nothing.
     */
    public static void unregisterAnnotationsHandler(IAnnotationsHandler handler) {
        try {
            if (handler == annotationsHandlerStack.peek()) {
                annotationsHandlerStack.pop();
            }
        } catch (EmptyStackException e) {

        }
    }

    /**
     * JavaScript reaches these methods through NativeModules under this name, so changing it
     * breaks every JS caller.
     */
    @Override
    @NonNull
    public String getName() {
        return "MapModule";
    }

    /**
     * Adds nothing to the base cleanup; the static handler stack and the navigation flags outlive
     * the destroyed React instance.
     */
    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
    }

    /**
     * Does the actual marker work for the add and remove calls; it receives the raw JS options
     * unparsed plus a method-name tag, and the pending promise settles only when it calls onFail
     * or onComplete on the listener.
     */
    public interface IAnnotationsHandler {
        void handleAnnotations(CRNMapView mapView, ReadableMap options, String methodName, OnMarkersHandleListener listener);
    }

    /**
     * Padding per side for the user-location call; its four fields are copied into the
     * string-keyed map that zoomToSpanWithPadding expects.
     */
    private static class EdgeMap {
        public int top;
        public int bottom;
        public int left;
        public int right;
    }


    /**
     * One step of a marker movement path: the position, the heading angle handed to moveMarker
     * with it, and the coordinate system named by type.
     */
    private static class Place {
        public double lat;
        public double lng;
        public int angle;
        public String type; //gcj02  wgs84  bd09

        /**
         * Compares case-insensitively, so "BD09" and "bd09" both give BD09; null, empty or any
         * other text falls through to UNKNOWN instead of failing.
         */
        public GeoType getType() {
            if ("gcj02".equalsIgnoreCase(this.type)) {
                return GeoType.GCJ02;
            } else if ("wgs84".equalsIgnoreCase(this.type)) {
                return GeoType.WGS84;
            } else if ("bd09".equalsIgnoreCase(this.type)) {
                return GeoType.BD09;
            } else {
                return GeoType.UNKNOWN;
            }
        }
    }


    /**
     * Parsed copy of the user-location call's options; the handler still receives the raw
     * ReadableMap, and this copy is used only for the validation up front and the span computed
     * once the user's position is known.
     */
    protected static class AddMapAnnotationsAndUserLocationParam {
        public boolean animate;
        public EdgeMap edgePadding;
        public List<Annotation> annotationList;
    }

    /**
     * edgePadding is handed to zoomToSpanWithPadding as it stands, which is why
     * regionToFitMapAnnotations requires all four keys top, bottom, left and right before doing
     * anything.
     */
    private static class RegionToFitMapAnnotationsParams {
        public Map<String, Integer> edgePadding;
        public List<Annotation> annotationList;
    }

    private static class IsAnnotationInScreenParam {
        public Annotation annotation;
    }

    /**
     * Two points for calcMeterBetweenCoordinate; each LatLngParams carries its own coordinate
     * type, so the two ends may come from different systems.
     */
    private static class MapCalculateTwoCoordinatesParams {
        public LatLngParams coordinate;
        public LatLngParams andCoordinate;
    }

    /**
     * transportType picks the search in the distance and ETA methods: 0 driving, 1 walking, 2 mass
     * transit, and any other value rejects.
     */
    private static class MapRouteParams {
        public LatLngParams startCoordinate;
        public LatLngParams destinationCoordinate;
        public int transportType;
    }

    /**
     * An empty or null coordinateType is treated as GCJ02 by the distance, ETA and route-distance
     * methods before the point is converted to BD09.
     */
    private static class LatLngParams {
        public double lat;
        public double lon;
        public String coordinateType;
    }

    /**
     * Target type for convertToPOJO in convertCoordinateForProxyView; the coordinate keeps its own
     * type, and conversion to screen space is left to the map view.
     */
    private static class ConvertCoordinateParam {
        public Coordinate coordinate;
    }

    /**
     * Target type for the batch conversion; an absent or empty list is rejected before the UI
     * queue is touched.
     */
    private static class ConvertCoordinatesParam {
        public List<Coordinate> coordinateList;
    }

    private static class GetMiddleCoordinateParams {
        public Annotation startCoordinate;
        public Annotation destinationCoordinate;
    }

    /**
     * Shared by both route-drawing methods; transportType 0 means driving and every other value
     * walking, routeColor and routeWidth pass straight into the route model, and waypoints is read
     * only by drawRouteWithWayPointsForProxyView.
     */
    private static class DrawRouteForProxyViewV3Params {
        public Annotation startCoordinate;
        public Annotation destinationCoordinate;
        public int transportType;
        public boolean clearPrevRoute;
        public boolean changeScale;
        public int routeColor;
        public int routeWidth;
        public List<Annotation> waypoints;
    }

    /**
     * The movement data sits one level down in params; moveAnnotationStartForProxyView rejects
     * when that object or its places list is missing or empty.
     */
    private static class MoveAnnotationParam {
        public MoveAnnotationParams params;
    }

    /**
     * places and animationTime are passed to moveMarker without any scaling or validation of the
     * time.
     */
    private static class MoveAnnotationParams {
        public List<Place> places;
        public int animationTime;
    }

    /**
     * lockarea is passed through as the lock flag of targetToIndoorMapRegion.
     */
    private static class ShowIndoorMapParams {
        public Annotation annotation;
        public boolean lockarea;
    }


    /**
     * Returns the Activity the bridge currently holds, which can be null when no Activity of the
     * app is in the foreground.
     */
    public Activity getActivity() {
        return getCurrentActivity();
    }




    /**
     * Forwards the annotations to the top handler and, once it completes, turns on the
     * user-location layer, requests a location fix and zooms so that both the annotations and the
     * user fit inside edgePadding. The promise resolves with includeUserLocation true after the
     * zoom and with false when the handler or the location request fails, so only bad input or a
     * missing view rejects.
     */
    @ReactMethod
    public void addMapAnnotationsAndUserLocationForProxyViewV2WithPadding(final int tag, final ReadableMap options, final Promise promise) {

        if (options != null) {
            final AddMapAnnotationsAndUserLocationParam addMapAnnotationsAndUserLocationParam = ReactNativeJson.convertToPOJO(options, AddMapAnnotationsAndUserLocationParam.class);
            // Rejects before queuing anything when parsing fails, the annotation list is missing
            // or empty, or edgePadding is absent, because the later span needs at least one
            // annotation and four paddings.
            if (addMapAnnotationsAndUserLocationParam == null
                    || addMapAnnotationsAndUserLocationParam.annotationList == null
                    || addMapAnnotationsAndUserLocationParam.annotationList.size() == 0
                    || addMapAnnotationsAndUserLocationParam.edgePadding == null) {
                promise.reject("parameters is illegal");
                return;
            }
            // The UIManagerModule is looked up on every call rather than cached, so the block
            // always goes to the module of the current context.
            ReactContext context = getReactApplicationContext();
            UIManagerModule uiManagerModule = context.getNativeModule(UIManagerModule.class);
            // UIBlocks run on the UI thread after the view operations already queued, so a map
            // view created in the same JS batch can be resolved by its tag inside the block.
            uiManagerModule.addUIBlock(new UIBlock() {
                @Override
                public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                    // resolveView returns the native view registered for the React tag, and the
                    // cast assumes that tag belongs to a CRNMapView.
                    final CRNMapView mapView = (CRNMapView) nativeViewHierarchyManager.resolveView(tag);
                    if (mapView == null) {
                        promise.reject("MapView not found");
                        return;
                    }

                    // A null getMapView means the underlying map widget is not available; every
                    // method that resolves a view refuses to go on in that case.
                    if (mapView.getMapView() == null) {
                        promise.reject("MapView.map is not valid");
                        return;
                    }

                    // Only the most recently registered handler is asked, and the user-location
                    // tag tells it which variant of the add call this is.
                    IAnnotationsHandler handler = annotationsHandlerStack.peek();
                    if (handler != null) {
                        // One result map is shared by the failure and success callbacks below;
                        // each path writes includeUserLocation once and resolves with it.
                        final WritableMap map = new WritableNativeMap();
                        handler.handleAnnotations(mapView, options, ADD_ANNOTATIONS_WITH_USER_LOCATION, new OnMarkersHandleListener() {
                            @Override
                            public void onFail(String message) {
                                // Handler failure text is shown as a toast only in development
                                // packages; other builds just report includeUserLocation false.
                                if (ctrip.android.basebusiness.env.Package.isDEVPackage()) {
                                    Toast.makeText(mapView.getContext(), message, Toast.LENGTH_SHORT).show();
                                }
                                map.putBoolean("includeUserLocation", false);
                                promise.resolve(map);
                            }

                            @Override
                            public void onComplete(List<CMapMarker> markers) {
                                // The span list is rebuilt from the parsed options rather than
                                // from the markers the handler returns; an annotation whose
                                // latitude or longitude equals -1 counts as unset and is left out,
                                // so {lat:-1, lng:116.4} is skipped while {lat:39.9, lng:116.4} is
                                // kept with its own coordinate type.
                                final List<CtripMapLatLng> latLngs = new ArrayList<>();
                                for(Annotation annotation: addMapAnnotationsAndUserLocationParam.annotationList) {
                                    CtripMapLatLng latLng =new  CtripMapLatLng();
                                    if ((annotation.getCoordinate().getLatitude() != -1 && annotation.getCoordinate().getLongitude() != -1)) {
                                        latLng.setLatLng(annotation.getCoordinate().getLatitude(), annotation.getCoordinate().getLongitude());
                                        latLng.setCoordinateType(annotation.getCoordinate().getGeoType());
                                        latLngs.add(latLng);
                                    }
                                }
                                // The user-location layer is switched on before the fix is
                                // requested and stays on whether or not the fix later succeeds.
                                mapView.showUserLocation();
                                // From here the location callbacks decide the outcome: a failure
                                // resolves false, a coordinate resolves true after zooming, and
                                // the geo-address and city callbacks do nothing in this flow.
                                CTLocationManager.getInstance().startLocating(new CTLocationListener() {
                                    @Override
                                    public void onLocationFail(CTLocation.CTLocationFailType failType) {
                                        final String message;
                                        // Turns the failure type into a numbered message, from
                                        // -201 for CTLocationFailTypeNotEnabled to -205 for
                                        // CTLocationFailTypeCtripCity, with a generic message for
                                        // any other type; the text is used only by the development
                                        // toast.
                                        switch (failType) {
                                            case CTLocationFailTypeNotEnabled:
                                                message = "(-201)定位未开启";
                                                break;
                                            case CTLocationFailTypeCoordinate:
                                                message = "(-202)获取经纬度失败";
                                                break;
                                            case CTLocationFailTypeTimeout:
                                                message = "(-203)定位超时";
                                                break;
                                            case CTLocationFailTypeGeoAddress:
                                                message = "(-204)逆地址解析失败";
                                                break;
                                            case CTLocationFailTypeCtripCity:
                                                message = "(-205)获取Ctrip城市信息失败";
                                                break;
                                            default:
                                                message = "定位失败";
                                                break;
                                        }
                                        // As with the handler failure, release builds show nothing
                                        // and JS learns of the failure only through
                                        // includeUserLocation false.
                                        if (ctrip.android.basebusiness.env.Package.isDEVPackage()) {
                                            Toast.makeText(mapView.getContext(), message, Toast.LENGTH_SHORT).show();
                                        }
                                        map.putBoolean("includeUserLocation", false);
                                        promise.resolve(map);
                                    }

                                    @Override
                                    public void onCoordinateSuccess(CTCoordinate2D coordinate) {
                                        // The user's position joins the annotation list so the
                                        // span covers both; its coordinate type is taken from the
                                        // fix's own type name, letting the map view convert it
                                        // alongside annotations given in other systems.
                                        if (coordinate != null) {
                                            CtripMapLatLng currentLatLng = new CtripMapLatLng();
                                            currentLatLng.setLatLng(coordinate.latitude, coordinate.longitude);
                                            currentLatLng.setCoordinateType(CtripMapLatLng.getMapTypeFromString(coordinate.coordinateType.getName()));

                                            latLngs.add(currentLatLng);
                                            // zoomToSpanWithPadding takes string-keyed paddings,
                                            // so the EdgeMap fields are copied under top, bottom,
                                            // right and left.
                                            Map<String, Integer> paddingMap = new HashMap<>();
                                            paddingMap.put("top", addMapAnnotationsAndUserLocationParam.edgePadding.top);
                                            paddingMap.put("bottom", addMapAnnotationsAndUserLocationParam.edgePadding.bottom);
                                            paddingMap.put("right", addMapAnnotationsAndUserLocationParam.edgePadding.right);
                                            paddingMap.put("left", addMapAnnotationsAndUserLocationParam.edgePadding.left);
                                            // The animate flag from the options decides whether
                                            // the camera change is animated.
                                            mapView.zoomToSpanWithPadding(latLngs, paddingMap, addMapAnnotationsAndUserLocationParam.animate);

                                            // includeUserLocation true tells JS that the span just
                                            // applied contains the user's position as well as the
                                            // annotations.
                                            map.putBoolean("includeUserLocation", true);
                                            promise.resolve(map);
                                        }
                                    }

                                    @Override
                                    public void onGeoAddressSuccess(CTGeoAddress geoAddress) {

                                    }

                                    @Override
                                    public void onLocationCtripCity(CTCtripCity ctripCity) {

                                    }
                                });
                            }
                        });
                    }

                }
            });
        }
        return;

    }

    /**
     * Delegates entirely to the top handler with the auto-scale tag; result is true on success or
     * the handler's failure message on failure, so JS has to check whether result is true or a
     * string rather than only whether it is truthy, since a message is truthy too.
     */
    @ReactMethod
    public void addMapAnnotationsForProxyViewAutoScaleWithCallback(final int tag, final ReadableMap options, final Promise promise) {
        if (options != null) {
            ReactContext context = getReactApplicationContext();
            UIManagerModule uiManagerModule = context.getNativeModule(UIManagerModule.class);
            uiManagerModule.addUIBlock(new UIBlock() {
                @Override
                public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                    final CRNMapView mapView = (CRNMapView) nativeViewHierarchyManager.resolveView(tag);
                    if (mapView == null) {
                        // Rejects with a Throwable here, whereas several other methods reject with
                        // a plain message string; either way JS receives a rejected promise.
                        promise.reject(new Throwable("MapView not found"));
                        return;
                    }

                    if (mapView.getMapView() == null) {
                        promise.reject(new Throwable("MapView.map is not valid"));
                        return;
                    }

                    // The handler decides what auto-scaling means; this method only picks the tag
                    // and turns the listener outcome into the result map.
                    IAnnotationsHandler handler = annotationsHandlerStack.peek();
                    if (handler != null) {
                        final WritableMap map = new WritableNativeMap();
                        handler.handleAnnotations(mapView, options, ADD_ANNOTATIONS_AUTO_SCALE, new OnMarkersHandleListener() {
                            @Override
                            public void onFail(String message) {
                                // Handler failures resolve rather than reject, carrying the
                                // message under result.
                                map.putString("result", message);
                                promise.resolve(map);
                            }

                            @Override
                            public void onComplete(List<CMapMarker> markers) {
                                map.putBoolean("result", true);
                                promise.resolve(map);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Same flow as the auto-scale variant, tagged ADD_ANNOTATIONS, with result set to true or to
     * the handler's failure message.
     */
    @ReactMethod
    public void addMapAnnotationsForProxyViewWithCallback(final int tag, final ReadableMap options, final Promise promise) {
        if (options != null) {
            ReactContext context = getReactApplicationContext();
            UIManagerModule uiManagerModule = context.getNativeModule(UIManagerModule.class);
            uiManagerModule.addUIBlock(new UIBlock() {
                @Override
                public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                    final CRNMapView mapView = (CRNMapView) nativeViewHierarchyManager.resolveView(tag);
                    if (mapView == null) {
                        promise.reject(new Throwable("MapView not found"));
                        return;
                    }

                    if (mapView.getMapView() == null) {
                        promise.reject(new Throwable("MapView.map is not valid"));
                        return;
                    }

                    IAnnotationsHandler handler = annotationsHandlerStack.peek();
                    if (handler != null) {
                        final WritableMap map = new WritableNativeMap();
                        handler.handleAnnotations(mapView, options, ADD_ANNOTATIONS, new OnMarkersHandleListener() {
                            @Override
                            public void onFail(String message) {
                                map.putString("result", message);
                                promise.resolve(map);
                            }

                            @Override
                            public void onComplete(List<CMapMarker> markers) {
                                map.putBoolean("result", true);
                                promise.resolve(map);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Same flow again, tagged ADD_ANNOTATIONS_WITH_PADDING; reading the padding out of the raw
     * options is left entirely to the handler.
     */
    @ReactMethod
    public void addMapAnnotationsForProxyViewWithPaddingWithCallback(final int tag, final ReadableMap options, final Promise promise) {
        if (options != null) {
            ReactContext context = getReactApplicationContext();
            UIManagerModule uiManagerModule = context.getNativeModule(UIManagerModule.class);
            uiManagerModule.addUIBlock(new UIBlock() {
                @Override
                public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                    final CRNMapView mapView = (CRNMapView) nativeViewHierarchyManager.resolveView(tag);
                    if (mapView == null) {
                        promise.reject(new Throwable("MapView not found"));
                        return;
                    }

                    if (mapView.getMapView() == null) {
                        promise.reject(new Throwable("MapView.map is not valid"));
                        return;
                    }

                    IAnnotationsHandler handler = annotationsHandlerStack.peek();
                    if (handler != null) {
                        final WritableMap map = new WritableNativeMap();
                        handler.handleAnnotations(mapView, options, ADD_ANNOTATIONS_WITH_PADDING, new OnMarkersHandleListener() {
                            @Override
                            public void onFail(String message) {
                                map.putString("result", message);
                                promise.resolve(map);
                            }

                            @Override
                            public void onComplete(List<CMapMarker> markers) {
                                map.putBoolean("result", true);
                                promise.resolve(map);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Computes the straight-line distance between two points with the SDK's DistanceUtil after
     * converting both to BD09; the map view is only checked for existence and takes no part in the
     * calculation.
     */
    @ReactMethod
    public void calcMeterBetweenCoordinate(final int tag, final ReadableMap map, final Promise promise) {
        if (map != null) {
            // Both null parse results and missing points reject before any conversion, so the
            // converter below always has two points to work on.
            MapCalculateTwoCoordinatesParams params = ReactNativeJson.convertToPOJO(map, MapCalculateTwoCoordinatesParams.class);
            if (params == null) {
                promise.reject("parameters is illegal");
                return;
            }

            // Both points are read out of the parsed object here because the UI block only needs
            // the converted LatLng values.
            final LatLngParams coordinate = params.coordinate;
            final LatLngParams andCoordinate = params.andCoordinate;
            if (coordinate == null || andCoordinate == null) {
                promise.reject("parameters is illegal");
                return;
            }

            CtripMapLatLng ctripMapLatLng = new CtripMapLatLng();
            // An empty or missing coordinateType falls back to the GCJ02 name, and the point is
            // then converted in place to BD09, so both points handed to DistanceUtil share one
            // system.
            ctripMapLatLng.setCoordinateType(CtripMapLatLng.getMapTypeFromString(!TextUtils.isEmpty(coordinate.coordinateType) ?  coordinate.coordinateType: GeoType.GCJ02.getName()));
            ctripMapLatLng.setLatLng(coordinate.lat, coordinate.lon);
            ctripMapLatLng.convetTypeLatLng(GeoType.BD09);
            // Latitude and longitude are copied out into a new LatLng before the same wrapper is
            // reused for the second point, which overwrites its type and values.
            final LatLng mainCoordinate = new LatLng(ctripMapLatLng.getLatitude(), ctripMapLatLng.getLongitude());

            // The second point goes through the same default-then-convert steps on the reused
            // wrapper.
            ctripMapLatLng.setCoordinateType(CtripMapLatLng.getMapTypeFromString(!TextUtils.isEmpty(andCoordinate.coordinateType) ?  andCoordinate.coordinateType: GeoType.GCJ02.getName()));
            ctripMapLatLng.setLatLng(andCoordinate.lat, andCoordinate.lon);
            ctripMapLatLng.convetTypeLatLng(GeoType.BD09);
            final LatLng secondCoordinate = new LatLng(ctripMapLatLng.getLatitude(), ctripMapLatLng.getLongitude());
            // The conversion work is done on the calling thread; only the view check and the
            // distance call run in the UI block.
            ReactContext context = getReactApplicationContext();
            UIManagerModule uiManagerModule = context.getNativeModule(UIManagerModule.class);
            uiManagerModule.addUIBlock(new UIBlock() {
                @Override
                public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                    final CRNMapView mapView = (CRNMapView) nativeViewHierarchyManager.resolveView(tag);
                    if (mapView == null) {
                        promise.reject("MapView not found");
                        return;
                    }

                    if (mapView.getMapView() == null) {
                        promise.reject("MapView.map is not valid");
                        return;
                    }

                    final WritableNativeMap resultMap = new WritableNativeMap();
                    // distance is sent as a double; for example two GCJ02 points at 39.90 and
                    // 39.91 latitude on the same 116.40 longitude come out at roughly 1100 metres,
                    // since both shift nearly equally in the conversion.
                    resultMap.putDouble("distance", DistanceUtil.getDistance(mainCoordinate, secondCoordinate));
                    promise.resolve(resultMap);
                    return;
                }
            });

        }
        return;
    }

    /**
     * Runs one SDK route search between two BD09-converted points and resolves {isSuccess:true,
     * distance} from the first returned route line; a search with an error, no lines or a null
     * first line rejects.
     */
    @ReactMethod
    public void calculateRouteDistanceForProxyView(final int tag, final ReadableMap map, final Promise promise) {
        if (map != null) {
            // Parsing, the null checks and the BD09 conversion happen before queuing, in the same
            // way as calcMeterBetweenCoordinate, with GCJ02 as the default type.
            final MapRouteParams mapRouteParams = ReactNativeJson.convertToPOJO(map, MapRouteParams.class);
            if (mapRouteParams == null) {
                promise.reject("parameters is illegal");
                return;
            }
            final LatLngParams startCoordinate = mapRouteParams.startCoordinate;
            final LatLngParams destinationCoordinate = mapRouteParams.destinationCoordinate;
            if (startCoordinate == null || destinationCoordinate == null) {
                promise.reject("parameters is illegal");
                return;
            }

            CtripMapLatLng ctripMapLatLng = new CtripMapLatLng();
            ctripMapLatLng.setCoordinateType(CtripMapLatLng.getMapTypeFromString(!TextUtils.isEmpty(startCoordinate.coordinateType) ?  startCoordinate.coordinateType: GeoType.GCJ02.getName()));
            ctripMapLatLng.setLatLng(startCoordinate.lat, startCoordinate.lon);
            ctripMapLatLng.convetTypeLatLng(GeoType.BD09);
            final LatLng mainCoordinate = new LatLng(ctripMapLatLng.getLatitude(), ctripMapLatLng.getLongitude());

            ctripMapLatLng.setCoordinateType(CtripMapLatLng.getMapTypeFromString(!TextUtils.isEmpty(destinationCoordinate.coordinateType) ?  destinationCoordinate.coordinateType: GeoType.GCJ02.getName()));
            ctripMapLatLng.setLatLng(destinationCoordinate.lat, destinationCoordinate.lon);
            ctripMapLatLng.convetTypeLatLng(GeoType.BD09);
            final LatLng secondCoordinate = new LatLng(ctripMapLatLng.getLatitude(), ctripMapLatLng.getLongitude());

            ReactContext context = getReactApplicationContext();
            UIManagerModule uiManagerModule = context.getNativeModule(UIManagerModule.class);
            uiManagerModule.addUIBlock(new UIBlock() {
                @Override
                public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                    final CRNMapView mapView = (CRNMapView) nativeViewHierarchyManager.resolveView(tag);
                    if (mapView == null) {
                        promise.reject("MapView not found");
                        return;
                    }

                    if (mapView.getMapView() == null) {
                        promise.reject("MapView.map is not valid");
                        return;
                    }
                    // A fresh search instance is created for each call and destroyed by the result
                    // callback that receives the answer, so no instance is shared between
                    // requests.
                    final RoutePlanSearch routePlanSearch = RoutePlanSearch.newInstance();
                    // The listener handles the three kinds of result this method can request;
                    // transit, indoor and biking callbacks are left empty because no such search
                    // is issued here.
                    OnGetRoutePlanResultListener routePlanResultListener = new OnGetRoutePlanResultListener() {
                        @Override
                        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
                            // Destroy failures are only printed, so they cannot keep the promise
                            // from settling.
                            try {
                                routePlanSearch.destroy();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                            // The result must be error-free and carry a non-empty line list with a
                            // non-null first entry; otherwise the promise rejects.
                            if (walkingRouteResult == null || walkingRouteResult.error != SearchResult.ERRORNO.NO_ERROR || walkingRouteResult.getRouteLines() == null || walkingRouteResult.getRouteLines().isEmpty() || walkingRouteResult.getRouteLines().get(0) == null) {
                                promise.reject("CRNMapView search walking line failed.");
                                return;
                            }
                            // Only the first line is used, taken as returned without comparing it
                            // to the other candidates.
                            final WalkingRouteLine line = walkingRouteResult.getRouteLines().get(0);
                            final WritableNativeMap resultMap = new WritableNativeMap();
                            resultMap.putBoolean("isSuccess", true);
                            // The distance is the route line's own integer value, so it follows
                            // the road network rather than the straight line used by
                            // calcMeterBetweenCoordinate.
                            resultMap.putInt("distance", line.getDistance());
                            promise.resolve(resultMap);
                            return;
                        }

                        // Never reached by this method, since it only starts driving, walking or
                        // mass-transit searches.
                        @Override
                        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
                        }

                        // Mass-transit results go through the same destroy, validate and
                        // first-line steps as walking.
                        @Override
                        public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {
                            try {
                                routePlanSearch.destroy();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                            if (massTransitRouteResult == null || massTransitRouteResult.error != SearchResult.ERRORNO.NO_ERROR || massTransitRouteResult.getRouteLines() == null || massTransitRouteResult.getRouteLines().isEmpty() || massTransitRouteResult.getRouteLines().get(0) == null) {
                                promise.reject("CRNMapView search walking line failed.");
                                return;
                            }
                            final MassTransitRouteLine line = massTransitRouteResult.getRouteLines().get(0);
                            final WritableNativeMap resultMap = new WritableNativeMap();
                            resultMap.putBoolean("isSuccess", true);
                            resultMap.putInt("distance", line.getDistance());
                            promise.resolve(resultMap);
                            return;
                        }

                        @Override
                        public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
                            try {
                                routePlanSearch.destroy();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            if (drivingRouteResult == null || drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR || drivingRouteResult.getRouteLines() == null || drivingRouteResult.getRouteLines().isEmpty() || drivingRouteResult.getRouteLines().get(0) == null) {
                                promise.reject("CRNMapView search walking line failed.");
                                return;
                            }
                            final DrivingRouteLine line = drivingRouteResult.getRouteLines().get(0);
                            final WritableNativeMap resultMap = new WritableNativeMap();
                            resultMap.putBoolean("isSuccess", true);
                            resultMap.putInt("distance", line.getDistance());
                            promise.resolve(resultMap);
                        }

                        @Override
                        public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {
                        }

                        @Override
                        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
                        }
                    };
                    // The listener is attached before any search starts so that the result
                    // callback has a target.
                    routePlanSearch.setOnGetRoutePlanResultListener(routePlanResultListener);
                    // 0 drives, 1 walks and 2 uses mass transit; each option is built from the
                    // same two converted points.
                    if (mapRouteParams.transportType == 0) {
                        DrivingRoutePlanOption drivingRoutePlanOption = new DrivingRoutePlanOption()
                                .from(PlanNode.withLocation(mainCoordinate))
                                .to(PlanNode.withLocation(secondCoordinate));
                        routePlanSearch.drivingSearch(drivingRoutePlanOption);
                    } else if (mapRouteParams.transportType == 1) {
                        WalkingRoutePlanOption walkingRoutePlanOption = new WalkingRoutePlanOption()
                                .from(PlanNode.withLocation(mainCoordinate))
                                .to(PlanNode.withLocation(secondCoordinate));
                        routePlanSearch.walkingSearch(walkingRoutePlanOption);
                    } else if (mapRouteParams.transportType == 2) {
                        MassTransitRoutePlanOption massTransitRoutePlanOption = new MassTransitRoutePlanOption()
                                .from(PlanNode.withLocation(mainCoordinate))
                                .to(PlanNode.withLocation(secondCoordinate));
                        routePlanSearch.masstransitSearch(massTransitRoutePlanOption);
                    } else {
                        // Unsupported types reject with the offending value in the message, so
                        // transportType 3 produces a message ending in transportType:3.
                        promise.reject("CRNMapView search line failed. not support transportType:" + mapRouteParams.transportType);
                    }
                }
            });
        }
    }

    /**
     * Same search flow as calculateRouteDistanceForProxyView, including the GCJ02 default and BD09
     * conversion, but resolves the first route line's duration as etaTime instead of its distance.
     */
    @ReactMethod
    public void calculateRouteETAForProxyView(final int tag, final ReadableMap map, final Promise promise) {
        if (map != null) {
            final MapRouteParams mapRouteParams = ReactNativeJson.convertToPOJO(map, MapRouteParams.class);
            if (mapRouteParams == null) {
                promise.reject("parameters is illegal");
                return;
            }
            final LatLngParams startCoordinate = mapRouteParams.startCoordinate;
            final LatLngParams destinationCoordinate = mapRouteParams.destinationCoordinate;
            if (startCoordinate == null || destinationCoordinate == null) {
                promise.reject("parameters is illegal");
                return;
            }

            CtripMapLatLng ctripMapLatLng = new CtripMapLatLng();
            ctripMapLatLng.setCoordinateType(CtripMapLatLng.getMapTypeFromString(!TextUtils.isEmpty(startCoordinate.coordinateType) ?  startCoordinate.coordinateType: GeoType.GCJ02.getName()));
            ctripMapLatLng.setLatLng(startCoordinate.lat, startCoordinate.lon);
            ctripMapLatLng.convetTypeLatLng(GeoType.BD09);
            final LatLng mainCoordinate = new LatLng(ctripMapLatLng.getLatitude(), ctripMapLatLng.getLongitude());

            ctripMapLatLng.setCoordinateType(CtripMapLatLng.getMapTypeFromString(!TextUtils.isEmpty(destinationCoordinate.coordinateType) ?  destinationCoordinate.coordinateType: GeoType.GCJ02.getName()));
            ctripMapLatLng.setLatLng(destinationCoordinate.lat, destinationCoordinate.lon);
            ctripMapLatLng.convetTypeLatLng(GeoType.BD09);
            final LatLng secondCoordinate = new LatLng(ctripMapLatLng.getLatitude(), ctripMapLatLng.getLongitude());

            ReactContext context = getReactApplicationContext();
            UIManagerModule uiManagerModule = context.getNativeModule(UIManagerModule.class);
            uiManagerModule.addUIBlock(new UIBlock() {
                @Override
                public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                    final CRNMapView mapView = (CRNMapView) nativeViewHierarchyManager.resolveView(tag);
                    if (mapView == null) {
                        promise.reject("MapView not found");
                        return;
                    }

                    if (mapView.getMapView() == null) {
                        promise.reject("MapView.map is not valid");
                        return;
                    }

                    // A new search instance per call, destroyed again in whichever result callback
                    // answers.
                    final RoutePlanSearch routePlanSearch = RoutePlanSearch.newInstance();
                    OnGetRoutePlanResultListener routePlanResultListener = new OnGetRoutePlanResultListener() {
                        @Override
                        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
                            try {
                                routePlanSearch.destroy();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                            if (walkingRouteResult == null || walkingRouteResult.error != SearchResult.ERRORNO.NO_ERROR || walkingRouteResult.getRouteLines() == null || walkingRouteResult.getRouteLines().isEmpty() || walkingRouteResult.getRouteLines().get(0) == null) {
                                promise.reject("CRNMapView search walking line failed.");
                                return;
                            }
                            final WalkingRouteLine line = walkingRouteResult.getRouteLines().get(0);
                            final WritableMap resultMap = new WritableNativeMap();
                            resultMap.putBoolean("isSuccess", true);
                            // etaTime is the first line's integer duration, sent without any unit
                            // conversion.
                            resultMap.putInt("etaTime", line.getDuration());
                            promise.resolve(resultMap);
                        }

                        @Override
                        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
                        }

                        @Override
                        public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {
                            try {
                                routePlanSearch.destroy();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                            if (massTransitRouteResult == null || massTransitRouteResult.error != SearchResult.ERRORNO.NO_ERROR || massTransitRouteResult.getRouteLines() == null || massTransitRouteResult.getRouteLines().isEmpty() || massTransitRouteResult.getRouteLines().get(0) == null) {
                                promise.reject("CRNMapView search walking line failed.");
                                return;
                            }
                            final MassTransitRouteLine line = massTransitRouteResult.getRouteLines().get(0);
                            final WritableMap resultMap = new WritableNativeMap();
                            resultMap.putBoolean("isSuccess", true);
                            resultMap.putInt("etaTime", line.getDuration());
                            promise.resolve(resultMap);
                        }

                        @Override
                        public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
                            try {
                                routePlanSearch.destroy();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            if (drivingRouteResult == null || drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR || drivingRouteResult.getRouteLines() == null || drivingRouteResult.getRouteLines().isEmpty() || drivingRouteResult.getRouteLines().get(0) == null) {
                                promise.reject("CRNMapView search walking line failed.");
                                return;
                            }
                            final DrivingRouteLine line = drivingRouteResult.getRouteLines().get(0);
                            final WritableMap resultMap = new WritableNativeMap();
                            resultMap.putBoolean("isSuccess", true);
                            resultMap.putInt("etaTime", line.getDuration());
                            promise.resolve(resultMap);
                            return;
                        }

                        @Override
                        public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {
                        }

                        @Override
                        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
                        }
                    };
                    routePlanSearch.setOnGetRoutePlanResultListener(routePlanResultListener);
                    // The same transportType mapping as the distance method: 0 driving, 1 walking,
                    // 2 mass transit, anything else rejects.
                    if (mapRouteParams.transportType == 0) {
                        DrivingRoutePlanOption drivingRoutePlanOption = new DrivingRoutePlanOption()
                                .from(PlanNode.withLocation(mainCoordinate))
                                .to(PlanNode.withLocation(secondCoordinate));
                        routePlanSearch.drivingSearch(drivingRoutePlanOption);
                    } else if (mapRouteParams.transportType == 1) {
                        WalkingRoutePlanOption walkingRoutePlanOption = new WalkingRoutePlanOption()
                                .from(PlanNode.withLocation(mainCoordinate))
                                .to(PlanNode.withLocation(secondCoordinate));
                        routePlanSearch.walkingSearch(walkingRoutePlanOption);
                    } else if (mapRouteParams.transportType == 2) {
                        MassTransitRoutePlanOption massTransitRoutePlanOption = new MassTransitRoutePlanOption()
                                .from(PlanNode.withLocation(mainCoordinate))
                                .to(PlanNode.withLocation(secondCoordinate));
                        routePlanSearch.masstransitSearch(massTransitRoutePlanOption);
                    } else {
                        promise.reject("CRNMapView search line failed. not support transportType:" + mapRouteParams.transportType);
                    }
                }
            });

        }
        return;
    }

    /**
     * Converts one geographic coordinate into a screen point on this map view and resolves {x, y}.
     */
    @ReactMethod
    public void convertCoordinateForProxyView(final int tag, final ReadableMap map, final Promise promise) {
        if (map != null) {
            final ConvertCoordinateParam params = ReactNativeJson.convertToPOJO(map, ConvertCoordinateParam.class);
            if (params == null) {
                promise.reject("parameters is illegal");
                return;
            }
            // The wrapper keeps the coordinate's own type; converting between systems and into
            // screen space is left to convertCoordinate.
            final CtripMapLatLng ctripMapLatLng = new CtripMapLatLng();
            ctripMapLatLng.setLatitude(params.coordinate.getLatitude());
            ctripMapLatLng.setLongitude(params.coordinate.getLongitude());
            ctripMapLatLng.setCoordinateType(params.coordinate.getGeoType());
            ReactContext context = getReactApplicationContext();
            UIManagerModule uiManagerModule = context.getNativeModule(UIManagerModule.class);
            uiManagerModule.addUIBlock(new UIBlock() {
                @Override
                public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                    final CRNMapView mapView = (CRNMapView) nativeViewHierarchyManager.resolveView(tag);
                    if (mapView == null) {
                        promise.reject("MapView not found");
                        return;
                    }

                    if (mapView.getMapView() == null) {
                        promise.reject("MapView.map is not valid");
                        return;
                    }

                    // x and y come back as integer pixel positions and are widened to doubles for
                    // JS.
                    Point point = mapView.convertCoordinate(ctripMapLatLng);
                    if (point != null) {
                        final WritableMap resultMap = new WritableNativeMap();
                        resultMap.putDouble("x", (double) point.x);
                        resultMap.putDouble("y", (double) point.y);
                        promise.resolve(resultMap);
                    }

                }
            });
        }
        return;
    }

    /**
     * Batch version of convertCoordinateForProxyView; it resolves an array of {x, y} in the order
     * convertCoordinates returns the points.
     */
    @ReactMethod
    public void convertCoordinatesForProxyView(final int tag, final ReadableMap map, final Promise promise) {
        if (map != null) {
            final ConvertCoordinatesParam params = ReactNativeJson.convertToPOJO(map, ConvertCoordinatesParam.class);
            // An absent or empty list rejects before the UI queue is touched, so the map view is
            // never asked to convert nothing.
            if (params == null || params.coordinateList == null || params.coordinateList.isEmpty()) {
                promise.reject(new Throwable("parameters is illegal"));
                return;
            }
            // Each coordinate keeps its own type, so one request may mix systems.
            final List<CtripMapLatLng> latLngs = new ArrayList<CtripMapLatLng>();
            for (Coordinate coordinate : params.coordinateList) {
                CtripMapLatLng ctripMapLatLng = new CtripMapLatLng();
                ctripMapLatLng.setLatitude(coordinate.getLatitude());
                ctripMapLatLng.setLongitude(coordinate.getLongitude());
                ctripMapLatLng.setCoordinateType(coordinate.getGeoType());
                latLngs.add(ctripMapLatLng);
            }

            ReactContext context = getReactApplicationContext();
            UIManagerModule uiManagerModule = context.getNativeModule(UIManagerModule.class);
            uiManagerModule.addUIBlock(new UIBlock() {
                @Override
                public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                    final CRNMapView mapView = (CRNMapView) nativeViewHierarchyManager.resolveView(tag);
                    if (mapView == null) {
                        promise.reject("MapView not found");
                        return;
                    }

                    if (mapView.getMapView() == null) {
                        promise.reject("MapView.map is not valid");
                        return;
                    }

                    // Points are produced by the map view in one call rather than one conversion
                    // per coordinate.
                    List<Point> points = mapView.convertCoordinates(latLngs);
                    if (points != null && !points.isEmpty()) {
                        WritableArray resultPoints = Arguments.createArray();
                        for (Point point : points) {
                            WritableMap resultPoint = Arguments.createMap();
                            resultPoint.putDouble("x", point.x);
                            resultPoint.putDouble("y", point.y);
                            resultPoints.pushMap(resultPoint);
                        }
                        promise.resolve(resultPoints);
                    }
                }
            });
        }
        return;
    }

    /**
     * Reads the zoom level through the asynchronous getMapProperty callback and resolves {level},
     * the same shape getCurrentZoomLevelForProxyView returns.
     */
    @ReactMethod

    public void currentZoomLevelForProxyView(final int tag, final ReadableMap map, final Promise promise) {
        ReactContext context = getReactApplicationContext();
        UIManagerModule uiManagerModule = context.getNativeModule(UIManagerModule.class);
        uiManagerModule.addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                final CRNMapView mapView = (CRNMapView) nativeViewHierarchyManager.resolveView(tag);
                if (mapView == null) {
                    promise.reject("MapView not found");
                    return;
                }

                if (mapView.getMapView() == null) {
                    promise.reject("MapView.map is not valid");
                    return;
                }

                // The promise settles inside the callback, not when this method returns.
                mapView.getMapProperty(new OnMapPropertiesGetListener() {
                    @Override
                    public void onMapPropertiesGet(CMapProperty property) {
                        if (property != null) {
                            double level = property.getZoomLevel();
                            WritableMap map = new WritableNativeMap();
                            map.putDouble("level", level);
                            promise.resolve(map);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs the SDK district search for a city and district name and resolves on every outcome it
     * handles: success true with code, name, optional centre and boundary paths, or success false
     * with errorMsg.
     */
    @ReactMethod
    public void districtSearchCity(final int tag, final ReadableMap options, final Promise promise) {
        // One result map is built up by whichever branch runs and resolved once at the end of the
        // callback.
        final WritableMap result = Arguments.createMap();
        if (options != null) {
            // The city and district names go straight into the search option, with no map view
            // involved.
            String cityName = options.getString("city");
            String districtName = options.getString("district");
            final DistrictSearch searchInstance = DistrictSearch.newInstance();
            // The listener is attached before searchDistrict runs; the callback resolves first and
            // only then releases the search instance, so each call uses and frees its own
            // instance.
            searchInstance.setOnDistrictSearchListener(new OnGetDistricSearchResultListener() {
                @Override
                public void onGetDistrictResult(DistrictResult districtResult) {
                    // A null result or any SDK error code gives success false with a fixed
                    // errorMsg.
                    if (districtResult == null || districtResult.error != SearchResult.ERRORNO.NO_ERROR) {
                        result.putString("errorMsg", "onGetDistrictResult error");
                        result.putBoolean("success", false);
                    } else {
                        WritableMap entireMap = Arguments.createMap();
                        // cityCode is sent as a double.
                        entireMap.putDouble("code", districtResult.cityCode);
                        entireMap.putString("name", districtResult.cityName);
                        // The centre is added only when the result carries one, so JS must treat
                        // center as optional.
                        if(districtResult.centerPt != null){
                            WritableMap centerMap = Arguments.createMap();
                            centerMap.putDouble("longitude", districtResult.centerPt.longitude);
                            centerMap.putDouble("latitude", districtResult.centerPt.latitude);
                            entireMap.putMap("center",  centerMap);
                        }

                        // Each polyline becomes an array of {lon, lat} points inside paths, so a
                        // district drawn as two rings gives paths of length 2; with no polylines
                        // the whole entry, code and centre included, is dropped and success is
                        // false.
                        List<List<LatLng>> lines = districtResult.getPolylines();
                        if (lines == null || lines.size() <= 0) {
                            result.putString("errorMsg", "lines is null");
                            result.putBoolean("success", false);
                        } else {
                            WritableArray linesArray = Arguments.createArray();
                            for (List<LatLng> items : lines) {
                                WritableArray array = Arguments.createArray();
                                for (LatLng item : items) {
                                    WritableMap map = Arguments.createMap();
                                    map.putDouble("lon", item.longitude);
                                    map.putDouble("lat", item.latitude);
                                    array.pushMap(map);
                                }
                                linesArray.pushArray(array);
                            }
                            entireMap.putArray("paths", linesArray);
                            result.putMap("result", entireMap);
                            result.putBoolean("success", true);
                        }
                    }
                    // Resolution happens on every path through the callback before the instance is
                    // released.
                    promise.resolve(result);
                    // 释放检索对象
                    searchInstance.destroy();
                }
            });
            // The search is started only after the listener is in place, so the answer always has
            // a handler.
            searchInstance.searchDistrict(new DistrictSearchOption()
                    .cityName(cityName)
                    .districtName(districtName));
        } else {
            // Null options resolve with success false rather than rejecting, matching the other
            // failure paths of this method.
            result.putString("errorMsg", "options is null");
            result.putBoolean("success", false);
            promise.resolve(result);
        }
    }

    /**
     * Asks the map view to search for and draw a route between two annotations and resolves with
     * the route's points; a failed search resolves an empty array rather than rejecting.
     */
    @ReactMethod
    public void drawRouteForProxyViewV3(final int tag, final ReadableMap map, final Promise promise) {
        if (map != null) {
            final DrawRouteForProxyViewV3Params drawRouteForProxyViewV3Params = ReactNativeJson.convertToPOJO(map, DrawRouteForProxyViewV3Params.class);
            if (drawRouteForProxyViewV3Params == null) {
                promise.reject("parameters is illegal");
                return;
            }
            // Both ends are required before queuing; their coordinates are read only inside the UI
            // block.
            if (drawRouteForProxyViewV3Params.startCoordinate == null || drawRouteForProxyViewV3Params.destinationCoordinate == null) {
                promise.reject("parameters is illegal");
                return;
            }

            ReactContext context = getReactApplicationContext();
            UIManagerModule uiManagerModule = context.getNativeModule(UIManagerModule.class);
            uiManagerModule.addUIBlock(new UIBlock() {
                @Override
                public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                    final CRNMapView mapView = (CRNMapView) nativeViewHierarchyManager.resolveView(tag);
                    if (mapView == null) {
                        promise.reject("MapView not found");
                        return;
                    }

                    if (mapView.getMapView() == null) {
                        promise.reject("MapView is invalid");
                        return;
                    }

                    // Start and end keep their own coordinate types; any conversion is left to
                    // searchRoute.
                    CtripMapLatLng startLatLng = new CtripMapLatLng();
                    CtripMapLatLng destLatLng = new CtripMapLatLng();
                    double startLatitude = drawRouteForProxyViewV3Params.startCoordinate.getCoordinate().getLatitude();
                    double startLongitude = drawRouteForProxyViewV3Params.startCoordinate.getCoordinate().getLongitude();
                    double destLatitude = drawRouteForProxyViewV3Params.destinationCoordinate.getCoordinate().getLatitude();
                    double destLongitude = drawRouteForProxyViewV3Params.destinationCoordinate.getCoordinate().getLongitude();
                    startLatLng.setLatLng(startLatitude, startLongitude);
                    startLatLng.setCoordinateType(drawRouteForProxyViewV3Params.startCoordinate.getCoordinate().getGeoType());
                    destLatLng.setLatLng(destLatitude, destLongitude);
                    destLatLng.setCoordinateType(drawRouteForProxyViewV3Params.destinationCoordinate.getCoordinate().getGeoType());

                    // The model carries every drawing choice, so searchRoute needs nothing else
                    // from the options.
                    CtripMapRouterModel model = new CtripMapRouterModel();
                    // Only two modes exist here: 0 is driving and every other value, 1 and 2
                    // included, is walking.
                    model.mRouterType = drawRouteForProxyViewV3Params.transportType == 0 ? CtripMapRouterModel.RouterType.DRIVING : CtripMapRouterModel.RouterType.WALKING;
                    model.mStartLatLng = startLatLng;
                    model.mEndLatLng = destLatLng;
                    model.color = drawRouteForProxyViewV3Params.routeColor;
                    model.width = drawRouteForProxyViewV3Params.routeWidth;
                    model.clearPreRoute = drawRouteForProxyViewV3Params.clearPrevRoute;
                    model.needSpan = drawRouteForProxyViewV3Params.changeScale;
                    // isFromCRN marks the request as coming through this bridge, and the two
                    // navigation flags are read from the static settings at this moment.
                    model.isFromCRN = true;
                    model.isShowDirection = useDirectionModeForNav;
                    model.supportTraffic = useDirectionModeWithTrafficForNav;
                    // The promise settles in onMapRouterCallback; taps on the drawn route go to
                    // the click callback instead.
                    mapView.searchRoute(model, new CMapRouterCallback<BaseRouter>() {
                        @Override
                        public void onMapRouterCallback(boolean success, BaseRouter router) {
                            if (success) {
                                if (router != null) {
                                    // Every point repeats the route's total eta and distance, so a
                                    // three-point route with duration 600 and distance 2000 gives
                                    // three maps that each carry eta 600 and distance 2000.
                                    List<LatLng> list = router.getLinePoints();
                                    if (list != null && list.size() > 0) {
                                        WritableArray array = Arguments.createArray();
                                        double eta = 0;
                                        double distance = 0;
                                        // Both values stay 0 unless the router is a CBaiduRouter
                                        // whose model is present.
                                        if (router instanceof CBaiduRouter) {
                                            CBaiduRouter baiduRouter = (CBaiduRouter) router;
                                            eta = baiduRouter.getMapRouterModel() != null ? baiduRouter.getMapRouterModel().mDuration : 0;
                                            distance = baiduRouter.getMapRouterModel() != null ? baiduRouter.getMapRouterModel().mDistance : 0;
                                        }
                                        for (LatLng latLng : list) {
                                            WritableMap map = Arguments.createMap();
                                            map.putDouble("lat", latLng.latitude);
                                            map.putDouble("lng", latLng.longitude);
                                            // Points are labelled bd09 regardless of the
                                            // coordinate types of the inputs.
                                            map.putString("type", "bd09");
                                            map.putDouble("eta", eta);
                                            map.putDouble("distance", distance);
                                            array.pushMap(map);
                                        }
                                        // The array is resolved only when the router exists and
                                        // has at least one point.
                                        promise.resolve(array);
                                    }
                                }
                            } else {
                                // A failed search still resolves, with an empty array, so JS
                                // recognises failure by length 0.
                                final WritableArray array = Arguments.createArray();
                                promise.resolve(array);
                            }
                        }

                        // Taps on the drawn route are ignored by this bridge method.
                        @Override
                        public void onMapRouterClickCallback(BaseRouter router) {

                        }
                    });
                }
            });
        }
        return;
    }

    /**
     * 在地图上绘制途经路线
     */
    @ReactMethod

    public void drawRouteWithWayPointsForProxyView(final int tag, final ReadableMap map, final Promise promise) {
        // Follows the same steps and result format as drawRouteForProxyViewV3, with the waypoints
        // added to the route model.
        if (map != null) {
            final DrawRouteForProxyViewV3Params drawRouteForProxyViewV3Params = ReactNativeJson.convertToPOJO(map, DrawRouteForProxyViewV3Params.class);
            if (drawRouteForProxyViewV3Params == null) {
                promise.reject("parameters is illegal");
                return;
            }
            if (drawRouteForProxyViewV3Params.startCoordinate == null || drawRouteForProxyViewV3Params.destinationCoordinate == null) {
                promise.reject("parameters is illegal");
                return;
            }

            ReactContext context = getReactApplicationContext();
            UIManagerModule uiManagerModule = context.getNativeModule(UIManagerModule.class);
            uiManagerModule.addUIBlock(new UIBlock() {
                @Override
                public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                    final CRNMapView mapView = (CRNMapView) nativeViewHierarchyManager.resolveView(tag);
                    if (mapView == null) {
                        promise.reject("MapView not found");
                        return;
                    }

                    if (mapView.getMapView() == null) {
                        promise.reject("MapView is invalid");
                        return;
                    }

                    CtripMapLatLng startLatLng = new CtripMapLatLng();
                    CtripMapLatLng destLatLng = new CtripMapLatLng();
                    double startLatitude = drawRouteForProxyViewV3Params.startCoordinate.getCoordinate().getLatitude();
                    double startLongitude = drawRouteForProxyViewV3Params.startCoordinate.getCoordinate().getLongitude();
                    double destLatitude = drawRouteForProxyViewV3Params.destinationCoordinate.getCoordinate().getLatitude();
                    double destLongitude = drawRouteForProxyViewV3Params.destinationCoordinate.getCoordinate().getLongitude();
                    startLatLng.setLatLng(startLatitude, startLongitude);
                    startLatLng.setCoordinateType(drawRouteForProxyViewV3Params.startCoordinate.getCoordinate().getGeoType());
                    destLatLng.setLatLng(destLatitude, destLongitude);
                    destLatLng.setCoordinateType(drawRouteForProxyViewV3Params.destinationCoordinate.getCoordinate().getGeoType());

                    // Waypoints keep their input order and their own coordinate types; a missing
                    // or empty list leaves mPassByPoints as an empty list rather than null.
                    List<CtripMapLatLng> passByPoints = new ArrayList<>();
                    if (drawRouteForProxyViewV3Params.waypoints != null && drawRouteForProxyViewV3Params.waypoints.size() > 0) {
                        for (Annotation waypointsItem : drawRouteForProxyViewV3Params.waypoints) {
                            CtripMapLatLng ctripMapLatLng = new CtripMapLatLng();
                            ctripMapLatLng.setLatLng(waypointsItem.getCoordinate().getLatitude(), waypointsItem.getCoordinate().getLongitude());
                            ctripMapLatLng.setCoordinateType(waypointsItem.getCoordinate().getGeoType());
                            passByPoints.add(ctripMapLatLng);
                        }
                    }

                    CtripMapRouterModel model = new CtripMapRouterModel();
                    model.mRouterType = drawRouteForProxyViewV3Params.transportType == 0 ? CtripMapRouterModel.RouterType.DRIVING : CtripMapRouterModel.RouterType.WALKING;
                    model.mStartLatLng = startLatLng;
                    model.mEndLatLng = destLatLng;
                    model.color = drawRouteForProxyViewV3Params.routeColor;
                    model.width = drawRouteForProxyViewV3Params.routeWidth;
                    model.clearPreRoute = drawRouteForProxyViewV3Params.clearPrevRoute;
                    model.needSpan = drawRouteForProxyViewV3Params.changeScale;
                    model.isFromCRN = true;
                    model.isShowDirection = useDirectionModeForNav;
                    model.supportTraffic = useDirectionModeWithTrafficForNav;
                    // Apart from the pass-by points, this model is filled exactly as in
                    // drawRouteForProxyViewV3, including the 0-driving, otherwise-walking rule.
                    model.mPassByPoints = passByPoints;
                    // Failure resolves an empty array, and each returned point repeats the total
                    // eta and distance as in the single-route method.
                    mapView.searchRoute(model, new CMapRouterCallback<BaseRouter>() {
                        @Override
                        public void onMapRouterCallback(boolean success, BaseRouter router) {
                            if (success) {
                                if (router != null) {
                                    List<LatLng> list = router.getLinePoints();
                                    if (list != null && list.size() > 0) {
                                        WritableArray array = Arguments.createArray();
                                        double eta = 0;
                                        double distance = 0;
                                        if (router instanceof CBaiduRouter) {
                                            CBaiduRouter baiduRouter = (CBaiduRouter) router;
                                            eta = baiduRouter.getMapRouterModel() != null ? baiduRouter.getMapRouterModel().mDuration : 0;
                                            distance = baiduRouter.getMapRouterModel() != null ? baiduRouter.getMapRouterModel().mDistance : 0;
                                        }
                                        for (LatLng latLng : list) {
                                            WritableMap map = Arguments.createMap();
                                            map.putDouble("lat", latLng.latitude);
                                            map.putDouble("lng", latLng.longitude);
                                            map.putString("type", "bd09");
                                            map.putDouble("eta", eta);
                                            map.putDouble("distance", distance);
                                            array.pushMap(map);
                                        }
                                        promise.resolve(array);
                                    }
                                }
                            } else {
                                final WritableArray array = Arguments.createArray();
                                promise.resolve(array);
                            }
                        }

                        @Override
                        public void onMapRouterClickCallback(BaseRouter router) {

                        }
                    });
                }
            });
        }
        return;
    }

    /**
     * For a valid view it resolves {annotations: [...]}, with an empty array when no records
     * exist; each record is a stored JSON object converted to a JS map.
     */
    @ReactMethod
    public void existAnnotationsForProxyView(final int tag, final ReadableMap map, final Promise promise) {
        ReactContext context = getReactApplicationContext();
        UIManagerModule uiManagerModule = context.getNativeModule(UIManagerModule.class);
        uiManagerModule.addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                final CRNMapView mapView = (CRNMapView) nativeViewHierarchyManager.resolveView(tag);
                if (mapView == null) {
                    promise.reject("MapView not found");
                    return;
                }

                if (mapView.getMapView() == null) {
                    promise.reject("MapView.map is not valid");
                    return;
                }
                // The records are keyed by string, but only the values reach JS, in the map's own
                // iteration order.
                Map<String, JSONObject> annotationsMap = mapView.getAnnotationRecords();
                if (annotationsMap != null && annotationsMap.size() > 0) {
                    final WritableMap resultMap = new WritableNativeMap();
                    final WritableArray array = Arguments.createArray();
                    Set<Map.Entry<String, JSONObject>> sets = annotationsMap.entrySet();
                    for (Map.Entry<String, JSONObject> entry : sets) {
                        array.pushMap(ReactNativeJson.convertJsonToMap(entry.getValue()));
                    }
                    resultMap.putArray("annotations", array);
                    promise.resolve(resultMap);
                } else {
                    // An absent or empty record map still resolves, so JS never needs to tell a
                    // rejection apart from having no annotations.
                    final WritableMap resultMap = new WritableNativeMap();
                    resultMap.putArray("annotations", Arguments.createArray());
                    promise.resolve(resultMap);
                }
            }
        });

    }

    /**
     * Resolves {annotationsInScreen: [...]} from the annotations the view reports as currently on
     * screen, in the map's iteration order.
     */
    @ReactMethod
    public void getAnnotationListInScreen(final int tag, final ReadableMap map, final Promise promise) {
        ReactContext context = getReactApplicationContext();
        UIManagerModule uiManagerModule = context.getNativeModule(UIManagerModule.class);
        uiManagerModule.addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                final CRNMapView mapView = (CRNMapView) nativeViewHierarchyManager.resolveView(tag);
                if (mapView == null) {
                    promise.reject("MapView not found");
                    return;
                }

                if (mapView.getMapView() == null) {
                    promise.reject("MapView.map is not valid");
                    return;
                }
                // The set of on-screen annotations is worked out by the map view; this method only
                // converts the stored JSON values.
                Map<String, JSONObject> annotationsMap = mapView.getAnnotationsInScreen();
                if (annotationsMap != null) {
                    final WritableMap resultMap = new WritableNativeMap();
                    final WritableArray array = Arguments.createArray();
                    Set<Map.Entry<String, JSONObject>> sets = annotationsMap.entrySet();
                    for (Map.Entry<String, JSONObject> entry : sets) {
                        array.pushMap(ReactNativeJson.convertJsonToMap(entry.getValue()));
                    }
                    resultMap.putArray("annotationsInScreen", array);
                    promise.resolve(resultMap);
                }
            }
        });
    }

    /**
     * Resolves {lat, lon} of the map centre read from the property callback, or an empty map when
     * the property carries no centre; the coordinate type is not reported.
     */
    @ReactMethod
    public void getCenterCoordinateForProxyView(final int tag, final ReadableMap map, final Promise promise) {
        ReactContext context = getReactApplicationContext();
        UIManagerModule uiManagerModule = context.getNativeModule(UIManagerModule.class);
        uiManagerModule.addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                final CRNMapView mapView = (CRNMapView) nativeViewHierarchyManager.resolveView(tag);
                if (mapView == null) {
                    promise.reject("MapView not found");
                    return;
                }

                if (mapView.getMapView() == null) {
                    promise.reject("MapView.map is not valid");
                    return;
                }
                mapView.getMapProperty(new OnMapPropertiesGetListener() {
                    @Override
                    public void onMapPropertiesGet(CMapProperty property) {
                        if (property != null) {
                            // The centre is reported as the property gives it, with no conversion
                            // to another system.
                            CtripMapLatLng ctripMapLatLng = property.getCenterLatLng();
                            WritableMap resultMap = new WritableNativeMap();
                            if (ctripMapLatLng != null) {
                                resultMap.putDouble("lat", ctripMapLatLng.getLatitude());
                                resultMap.putDouble("lon", ctripMapLatLng.getLongitude());
                            }

                            promise.resolve(resultMap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns the same result as getCenterCoordinateForProxyView through the same property lookup.
     */
    @ReactMethod
    public void getCurrentCenterProxyView(final int tag, final ReadableMap map, final Promise promise) {
        ReactContext context = getReactApplicationContext();
        UIManagerModule uiManagerModule = context.getNativeModule(UIManagerModule.class);
        uiManagerModule.addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                final CRNMapView mapView = (CRNMapView) nativeViewHierarchyManager.resolveView(tag);
                if (mapView == null) {
                    promise.reject("MapView not found");
                    return;
                }

                if (mapView.getMapView() == null) {
                    promise.reject("MapView.map is not valid");
                    return;
                }
                mapView.getMapProperty(new OnMapPropertiesGetListener() {
                    @Override
                    public void onMapPropertiesGet(CMapProperty property) {
                        if (property != null) {
                            CtripMapLatLng ctripMapLatLng = property.getCenterLatLng();
                            WritableMap resultMap = new WritableNativeMap();
                            if (ctripMapLatLng != null) {
                                resultMap.putDouble("lat", ctripMapLatLng.getLatitude());
                                resultMap.putDouble("lon", ctripMapLatLng.getLongitude());
                            }

                            promise.resolve(resultMap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Same shape as currentZoomLevelForProxyView: {level} as a double from the map property.
     */
    @ReactMethod
    public void getCurrentZoomLevelForProxyView(final int tag, final ReadableMap map, final Promise promise) {
        ReactContext context = getReactApplicationContext();
        UIManagerModule uiManagerModule = context.getNativeModule(UIManagerModule.class);
        uiManagerModule.addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                final CRNMapView mapView = (CRNMapView) nativeViewHierarchyManager.resolveView(tag);
                if (mapView == null) {
                    promise.reject("MapView not found");
                    return;
                }

                if (mapView.getMapView() == null) {
                    promise.reject("MapView.map is not valid");
                    return;
                }
                mapView.getMapProperty(new OnMapPropertiesGetListener() {
                    @Override
                    public void onMapPropertiesGet(CMapProperty property) {
                        if (property != null) {
                            double zoomlevel = property.getZoomLevel();
                            final WritableMap resultMap = new WritableNativeMap();
                            resultMap.putDouble("level", zoomlevel);
                            promise.resolve(resultMap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks the map view for the midpoint of two annotations and resolves {coordinate:{lat, lng,
     * type}}.
     */
    @ReactMethod
    public void getMiddleCoordinateOfAnnotation(final int tag, final ReadableMap map, final Promise promise) {
        if (map != null) {
            final GetMiddleCoordinateParams getMiddleCoordinateParams = ReactNativeJson.convertToPOJO(map, GetMiddleCoordinateParams.class);
            if (getMiddleCoordinateParams == null) {
                promise.reject(new Throwable("parameters is illegal"));
                return;
            }
            // Both annotations are required before queuing, because the midpoint is undefined
            // without two ends.
            if (getMiddleCoordinateParams.startCoordinate == null || getMiddleCoordinateParams.destinationCoordinate == null) {
                promise.reject(new Throwable("parameters is illegal"));
                return;
            }
            ReactContext context = getReactApplicationContext();
            UIManagerModule uiManagerModule = context.getNativeModule(UIManagerModule.class);
            uiManagerModule.addUIBlock(new UIBlock() {
                @Override
                public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                    final CRNMapView mapView = (CRNMapView) nativeViewHierarchyManager.resolveView(tag);
                    if (mapView == null) {
                        promise.reject(new Throwable("MapView not found"));
                        return;
                    }

                    if (mapView.getMapView() == null) {
                        promise.reject(new Throwable("MapView is invalid"));
                        return;
                    }

                    CtripMapLatLng startLatLng = new CtripMapLatLng();
                    CtripMapLatLng destLatLng = new CtripMapLatLng();
                    double startLatitude = getMiddleCoordinateParams.startCoordinate.getCoordinate().getLatitude();
                    double startLongitude = getMiddleCoordinateParams.startCoordinate.getCoordinate().getLongitude();
                    double destLatitude = getMiddleCoordinateParams.destinationCoordinate.getCoordinate().getLatitude();
                    double destLongitude = getMiddleCoordinateParams.destinationCoordinate.getCoordinate().getLongitude();
                    startLatLng.setLatLng(startLatitude, startLongitude);
                    startLatLng.setCoordinateType(getMiddleCoordinateParams.startCoordinate.getCoordinate().getGeoType());
                    destLatLng.setLatLng(destLatitude, destLongitude);
                    destLatLng.setCoordinateType(getMiddleCoordinateParams.destinationCoordinate.getCoordinate().getGeoType());
                    // The midpoint and its coordinate type come from the map view, which receives
                    // both ends in their original systems.
                    CtripMapLatLng mapLatLng = mapView.getMidLatlng(startLatLng, destLatLng);
                    if (mapLatLng != null) {
                        WritableMap resultMap = Arguments.createMap();
                        WritableMap annotationMap = Arguments.createMap();
                        annotationMap.putDouble("lat", mapLatLng.getLatitude());
                        annotationMap.putDouble("lng", mapLatLng.getLongitude());
                        // The type is the enum name lowercased, so GeoType.BD09 is sent as bd09
                        // and GCJ02 as gcj02, the same spellings Place.getType accepts.
                        annotationMap.putString("type", mapLatLng.getCoordinateType().name().toLowerCase());
                        resultMap.putMap("coordinate", annotationMap);
                        promise.resolve(resultMap);
                    }

                }
            });
        }
        return;
    }

    /**
     * Describes the visible region as a centre plus half-extents; it rejects only when no map
     * property arrives and resolves an empty map when the centre or the bounds are missing.
     */
    @ReactMethod
    public void getRegion(final int tag, final ReadableMap map, final Promise promise) {
        ReactContext context = getReactApplicationContext();
        UIManagerModule uiManagerModule = context.getNativeModule(UIManagerModule.class);
        uiManagerModule.addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                final CRNMapView mapView = (CRNMapView) nativeViewHierarchyManager.resolveView(tag);
                if (mapView == null) {
                    promise.reject(new Throwable("MapView not found"));
                    return;
                }

                if (mapView.getMapView() == null) {
                    promise.reject(new Throwable("MapView.map is not valid"));
                    return;
                }

                mapView.getMapProperty(new OnMapPropertiesGetListener() {
                    @Override
                    public void onMapPropertiesGet(CMapProperty cMapProperty) {
                        // The property arrives asynchronously, so both resolve and reject happen
                        // inside this callback.
                        if (cMapProperty != null) {
                            WritableMap mapValue = Arguments.createMap();
                            CtripMapLatLng ctripMapLatLng = cMapProperty.getCenterLatLng();
                            CtripMapLatLngBounds ctripMapLatLngBounds = cMapProperty.getVisibleBound();
                            if (ctripMapLatLng != null && ctripMapLatLngBounds != null) {
                                // Deltas run from the centre to the north-east corner, which is
                                // half the visible span: centre 31.20/121.40 with north-east
                                // 31.25/121.46 gives latDelta 0.05 and lonDelta 0.06.
                                double curLatDelta = Math.abs(ctripMapLatLngBounds.northeast.getLatitude() - ctripMapLatLng.getLatitude());
                                double curLonDelta = Math.abs(ctripMapLatLngBounds.northeast.getLongitude() - ctripMapLatLng.getLongitude());
                                final WritableMap regionMap = new WritableNativeMap();
                                regionMap.putDouble("latitude", ctripMapLatLng.getLatitude());
                                regionMap.putDouble("longitude", ctripMapLatLng.getLongitude());
                                regionMap.putDouble("latDelta", curLatDelta);
                                regionMap.putDouble("lonDelta", curLonDelta);
                                // The type uses the enum's toString, unlike the lowercased name
                                // used by getMiddleCoordinateOfAnnotation.
                                regionMap.putString("type", ctripMapLatLng.getCoordinateType().toString());
                                mapValue.putMap("region", regionMap);
                            }
                            promise.resolve(mapValue);
                        } else {
                            // A missing property is the only case in this method that rejects
                            // after the view checks.
                            promise.reject(new Throwable("Result missing"));
                        }
                    }
                });
            }
        });
    }

    /**
     * Resolves {width, height} of the scale control, or an empty map when the view reports no
     * size.
     */
    @ReactMethod
    public void getScaleBarSizeForProxyView(final int tag, final ReadableMap map, final Promise promise) {
        ReactContext context = getReactApplicationContext();
        UIManagerModule uiManagerModule = context.getNativeModule(UIManagerModule.class);
        uiManagerModule.addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {

                final CRNMapView mapView = (CRNMapView) nativeViewHierarchyManager.resolveView(tag);
                if (mapView == null) {
                    promise.reject("MapView not found");
                    return;
                }

                if (mapView.getMapView() == null) {
                    promise.reject("MapView.map is not valid");
                    return;
                }

                // The result map is created first so that a missing size still resolves, with no
                // keys.
                WritableMap map = Arguments.createMap();
                Size size = mapView.getScaleControlViewSize();
                if (size != null) {
                    map.putDouble("width", (double) size.getWidth());
                    map.putDouble("height", (double) size.getHeight());
                }
                promise.resolve(map);
            }
        });

    }

    /**
     * Resolves {height} of the visible map area from the asynchronous getMapRect callback.
     */
    @ReactMethod
    public void getVisibleMapHeightForProxyView(final int tag, final ReadableMap map, final Promise promise) {
        ReactContext context = getReactApplicationContext();
        UIManagerModule uiManagerModule = context.getNativeModule(UIManagerModule.class);
        uiManagerModule.addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {

                final CRNMapView mapView = (CRNMapView) nativeViewHierarchyManager.resolveView(tag);
                if (mapView == null) {
                    promise.reject("MapView not found");
                    return;
                }

                if (mapView.getMapView() == null) {
                    promise.reject("MapView.map is not valid");
                    return;
                }
                // The promise settles inside the rect callback, only when a rect is delivered.
                mapView.getMapRect(new MapRectResultListener() {
                    @Override
                    public void onMapRectResult(MapRect mapRect) {
                        if (mapRect != null) {
                            final WritableMap map = new WritableNativeMap();
                            map.putDouble("height", mapRect.height);
                            promise.resolve(map);
                        }
                    }
                });
            }
        });

    }

    /**
     * Width counterpart of getVisibleMapHeightForProxyView, built on the same getMapRect callback.
     */
    @ReactMethod
    public void getVisibleMapWidthForProxyView(final int tag, final ReadableMap map, final Promise promise) {
        ReactContext context = getReactApplicationContext();
        UIManagerModule uiManagerModule = context.getNativeModule(UIManagerModule.class);
        uiManagerModule.addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {

                final CRNMapView mapView = (CRNMapView) nativeViewHierarchyManager.resolveView(tag);
                if (mapView == null) {
                    promise.reject("MapView not found");
                    return;
                }

                if (mapView.getMapView() == null) {
                    promise.reject("MapView.map is not valid");
                    return;
                }
                mapView.getMapRect(new MapRectResultListener() {
                    @Override
                    public void onMapRectResult(MapRect mapRect) {
                        if (mapRect != null) {
                            final WritableMap map = new WritableNativeMap();
                            map.putDouble("width", mapRect.width);
                            promise.resolve(map);
                        }
                    }
                });
            }
        });
    }

    /**
     * Starts the shared indoor-location engine and reports its answer; both callbacks resolve
     * rather than reject and stop the engine right after settling the promise.
     */
    @ReactMethod
    public void indoorLocate(final int tag, final ReadableMap map, final Promise promise) {
        ReactContext context = getReactApplicationContext();
        UIManagerModule uiManagerModule = context.getNativeModule(UIManagerModule.class);
        uiManagerModule.addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                final CRNMapView mapView = (CRNMapView) nativeViewHierarchyManager.resolveView(tag);
                if (mapView == null) {
                    promise.reject("MapView not found");
                    return;
                }

                if (mapView.getMapView() == null) {
                    promise.reject("MapView.map is not valid");
                    return;
                }
                // One result map serves both callbacks, carrying either the location fields or an
                // error.
                final WritableMap resultMap = new WritableNativeMap();
                // The engine is a singleton, so this launch and the stop calls below act on the
                // same instance other callers use.
                IndoorLocationEngine.getInstance().launch(new IIndoorLocationHelper.IndoorLocationListener() {
                    @Override
                    public void onIndoorLocationReceived(IIndoorLocationHelper.IndoorLocationResult result) {
                        // Coordinate, building ID, building name and floor must all be present; if
                        // any one is missing the call resolves {error:"result is empty"} rather
                        // than a partial result.
                        if (result == null || result.getCoordinate() == null || result.getBuildingID() == null || result.getBuildingName() == null || result.getFloor() == null) {
                            resultMap.putString("error", "result is empty");
                            promise.resolve(resultMap);
                        } else {
                            WritableMap map = Arguments.createMap();
                            map.putDouble("lat", result.getCoordinate().getLatitude());
                            map.putDouble("lng", result.getCoordinate().getLongitude());
                            // Indoor coordinates are labelled bd09.
                            map.putString("type", "bd09");
                            resultMap.putMap("coordinate", map);
                            resultMap.putString("buildingId", result.getBuildingID());
                            resultMap.putString("buildingName", result.getBuildingName());
                            resultMap.putString("floor", result.getFloor());
                            promise.resolve(resultMap);
                        }
                        // Stopping after the first result means later fixes from this launch are
                        // not passed on to the promise.
                        IndoorLocationEngine.getInstance().stop();
                    }

                    @Override
                    public void onIndoorLocationFailed(IIndoorLocationHelper.IndoorLocationFailedType type) {
                        // Failures resolve with the failure type's message, or Unknown when no
                        // type is given.
                        resultMap.putString("error", type != null ? type.getMsg() : "Unknown");
                        promise.resolve(resultMap);
                        IndoorLocationEngine.getInstance().stop();
                    }
                });
            }
        });
    }

    /**
     * Resolves {isInScreen} for one annotation's coordinate; a failed parse or a missing
     * annotation rejects with illegal param.
     */
    @ReactMethod
    public void isAnnotationInScreen(final int tag, final ReadableMap map, final Promise promise) {
        if (map != null) {
            final IsAnnotationInScreenParam params = ReactNativeJson.convertToPOJO(map, IsAnnotationInScreenParam.class);
            if (params == null) {
                promise.reject(new Throwable("illegal param"));
                return;
            }
            if (params.annotation == null) {
                promise.reject(new Throwable("illegal param"));
                return;
            }
            // The coordinate is built with its own type before queuing; the on-screen test itself
            // is done by the map view.
            final CtripMapLatLng latLng = new CtripMapLatLng(params.annotation.getCoordinate().getGeoType(), params.annotation.getCoordinate().getLatitude(), params.annotation.getCoordinate().getLongitude());
            ReactContext context = getReactApplicationContext();
            UIManagerModule uiManagerModule = context.getNativeModule(UIManagerModule.class);
            uiManagerModule.addUIBlock(new UIBlock() {
                @Override
                public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                    final CRNMapView mapView = (CRNMapView) nativeViewHierarchyManager.resolveView(tag);
                    if (mapView == null) {
                        promise.reject(new Throwable("MapView not found"));
                        return;
                    }

                    if (mapView.getMapView() == null) {
                        promise.reject(new Throwable("MapView.map is not valid"));
                        return;
                    }

                    WritableMap resultMap = new WritableNativeMap();
                    resultMap.putBoolean("isInScreen", mapView.isPointInScreen(latLng));
                    promise.resolve(resultMap);
                }
            });

        }
    }

    /**
     * Resolves {exist} telling whether the view currently holds a movable marker, the one
     * moveAnnotationStartForProxyView animates.
     */
    @ReactMethod
    public void isMoveableAnnotationExist(final int tag, final ReadableMap map, final Promise promise) {
        ReactContext context = getReactApplicationContext();
        UIManagerModule uiManagerModule = context.getNativeModule(UIManagerModule.class);
        uiManagerModule.addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {

                final CRNMapView mapView = (CRNMapView) nativeViewHierarchyManager.resolveView(tag);
                if (mapView == null) {
                    promise.reject("MapView not found");
                    return;
                }

                if (mapView.getMapView() == null) {
                    promise.reject("MapView.map is not valid");
                    return;
                }

                final WritableMap map = new WritableNativeMap();
                // The check is by null only; no property of the marker is inspected.
                map.putBoolean("exist", mapView.getMovableMarker()!=null);
                promise.resolve(map);
            }
        });
    }

    /**
     * Animates the view's movable marker through the given places and resolves an empty map when
     * the animation finishes, so the promise settles only at the end of the move.
     */
    @ReactMethod
    public void moveAnnotationStartForProxyView(final int tag, final ReadableMap map, final Promise promise) {
        if (map != null) {
            final MoveAnnotationParam moveAnnotationParam = ReactNativeJson.convertToPOJO(map, MoveAnnotationParam.class);
            // An absent wrapper, params object or places list, or an empty list, rejects before
            // the UI queue is touched.
            if (moveAnnotationParam == null || moveAnnotationParam.params == null || moveAnnotationParam.params.places == null || moveAnnotationParam.params.places.size() == 0) {
                promise.reject("parameters is illegal");
                return;
            }
            ReactContext context = getReactApplicationContext();
            UIManagerModule uiManagerModule = context.getNativeModule(UIManagerModule.class);
            uiManagerModule.addUIBlock(new UIBlock() {
                @Override
                public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                    final CRNMapView mapView = (CRNMapView) nativeViewHierarchyManager.resolveView(tag);
                    if (mapView == null) {
                        promise.reject("MapView not found");
                        return;
                    }

                    if (mapView.getMapView() == null) {
                        promise.reject("MapView.map is not valid");
                        return;
                    }

                    // points and angles are parallel lists: the i-th angle belongs to the i-th
                    // place, so places {lat:30, lng:120, angle:90} then {lat:30.01, lng:120,
                    // angle:0} give two points with angles 90 and then 0.
                    final List<CtripMapLatLng> points = new ArrayList<>();
                    final List<Integer> angles = new ArrayList<>();
                    for (Place item : moveAnnotationParam.params.places) {
                        CtripMapLatLng ctripMapLatLng = new CtripMapLatLng();
                        ctripMapLatLng.setLatLng(item.lat, item.lng);
                        ctripMapLatLng.setCoordinateType(item.getType());
                        points.add(ctripMapLatLng);
                        angles.add(item.angle);
                    }
                    // The marker is fetched with getMovableMarker when the block runs, and the
                    // animation time is passed through unchanged.
                    mapView.moveMarker(mapView.getMovableMarker(), points, angles, moveAnnotationParam.params.animationTime, new MarkerAnimationExecuteListener() {
                        @Override
                        public void onAnimationStart() {
                        }

                        @Override
                        public void onAnimationFinish() {
                            // Nothing is reported at animation start; JS learns only of
                            // completion.
                            promise.resolve(Arguments.createMap());
                        }
                    });

                }
            });
        }
    }

    /**
     * Zooms the view to the bounding box of the annotations with the given edge padding and
     * resolves the box's centre, its half-extents and the zoom level read afterwards, all in BD09.
     */
    @ReactMethod
    public void regionToFitMapAnnotations(final int tag, final ReadableMap map, final Promise promise) {
        if (map != null) {
            final RegionToFitMapAnnotationsParams regionToFitMapAnnotationsParams = ReactNativeJson.convertToPOJO(map, RegionToFitMapAnnotationsParams.class);
            if (regionToFitMapAnnotationsParams == null) {
                promise.reject("parameters is illegal");
                return;
            }
            if (regionToFitMapAnnotationsParams.annotationList == null || regionToFitMapAnnotationsParams.annotationList.size() == 0) {
                promise.reject("parameters is illegal");
                return;
            }

            // All four padding keys must exist because the map is passed to zoomToSpanWithPadding
            // as it stands.
            if (regionToFitMapAnnotationsParams.edgePadding == null ||
                    !regionToFitMapAnnotationsParams.edgePadding.containsKey("top") ||
                    !regionToFitMapAnnotationsParams.edgePadding.containsKey("bottom") ||
                    !regionToFitMapAnnotationsParams.edgePadding.containsKey("left") ||
                    !regionToFitMapAnnotationsParams.edgePadding.containsKey("right")) {

                promise.reject("parameters is illegal");
                return;
            }

            // Each annotation is converted to BD09 before joining the bounds, so mixed input
            // systems still give one consistent box.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Annotation annotation : regionToFitMapAnnotationsParams.annotationList) {
                CtripMapLatLng coordinate = new CtripMapLatLng();
                coordinate.setLatitude(annotation.getCoordinate().getLatitude());
                coordinate.setLongitude(annotation.getCoordinate().getLongitude());
                coordinate.setCoordinateType(annotation.getCoordinate().getGeoType());
                LatLng latLng = coordinate.convertBD02LatLng();
                builder.include(latLng);
            }
            // The builder yields the smallest box containing every included point; with a single
            // annotation both corners are that point.
            LatLngBounds bounds = builder.build();
            // The corners are rewrapped as BD09 for zoomToSpanWithPadding and for the centre
            // computed below.
            final CtripMapLatLng swLatLng = new CtripMapLatLng();
            swLatLng.setLatLng(bounds.southwest.latitude, bounds.southwest.longitude);
            swLatLng.setCoordinateType(GeoType.BD09);

            final CtripMapLatLng neLatLng = new CtripMapLatLng();
            neLatLng.setLatLng(bounds.northeast.latitude, bounds.northeast.longitude);
            neLatLng.setCoordinateType(GeoType.BD09);
            ReactContext context = getReactApplicationContext();
            UIManagerModule uiManagerModule = context.getNativeModule(UIManagerModule.class);
            uiManagerModule.addUIBlock(new UIBlock() {
                @Override
                public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                    final CRNMapView mapView = (CRNMapView) nativeViewHierarchyManager.resolveView(tag);
                    if (mapView == null) {
                        promise.reject("MapView not found");
                        return;
                    }

                    if (mapView.getMapView() == null) {
                        promise.reject("MapView is invalid");
                        return;
                    }

                    // Animation is always requested here, whatever JS sends.
                    mapView.zoomToSpanWithPadding(swLatLng, neLatLng, regionToFitMapAnnotationsParams.edgePadding, true);
                    // Only the zoom level comes from the property; the centre and deltas are
                    // computed from the bounds, not from the camera.
                    mapView.getMapProperty(new OnMapPropertiesGetListener() {
                        @Override
                        public void onMapPropertiesGet(CMapProperty cMapProperty) {
                            CtripMapLatLng centerLatlng = new CtripMapLatLng();
                            // The centre is the box's midpoint and the deltas half its size:
                            // south-west 30.0/120.0 and north-east 30.2/120.4 give centre
                            // 30.1/120.2, latDelta 0.1 and lngDelta 0.2.
                            centerLatlng.setLatitude((swLatLng.getLatitude() + neLatLng.getLatitude()) / 2);
                            centerLatlng.setLongitude((swLatLng.getLongitude() + neLatLng.getLongitude()) / 2);
                            double latDelta = Math.abs(swLatLng.getLatitude() - centerLatlng.getLatitude());
                            double lngDelta = Math.abs(swLatLng.getLongitude() - centerLatlng.getLongitude());
                            centerLatlng.setCoordinateType(GeoType.BD09);
                            WritableMap map = Arguments.createMap();
                            map.putDouble("lat", centerLatlng.getLatitude());
                            map.putDouble("lng", centerLatlng.getLongitude());
                            map.putDouble("latDelta", latDelta);
                            map.putDouble("lngDelta", lngDelta);
                            map.putDouble("zoomlevel", cMapProperty.getZoomLevel());
                            // The type string comes from getStringFromMapType for BD09, a
                            // different formatter from those used by getRegion and
                            // getMiddleCoordinateOfAnnotation.
                            map.putString("type", CtripMapLatLng.getStringFromMapType(centerLatlng.getCoordinateType()));
                            promise.resolve(map);
                        }
                    });
                }
            });
        }
        return;
    }

    /**
     * Delegates removal to the top handler with the REMOVE_ANNOTATIONS_WITH_CALLBACK tag; result
     * is true on success or the handler's failure message.
     */
    @ReactMethod
    public void removeAnnotationsWithCallback(final int tag, final ReadableMap options, final Promise promise) {
        if (options != null) {
            ReactContext context = getReactApplicationContext();
            UIManagerModule uiManagerModule = context.getNativeModule(UIManagerModule.class);
            uiManagerModule.addUIBlock(new UIBlock() {
                @Override
                public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                    final CRNMapView mapView = (CRNMapView) nativeViewHierarchyManager.resolveView(tag);
                    if (mapView == null) {
                        promise.reject(new Throwable("MapView not found"));
                        return;
                    }

                    if (mapView.getMapView() == null) {
                        promise.reject(new Throwable("MapView.map is not valid"));
                        return;
                    }

                    IAnnotationsHandler handler = annotationsHandlerStack.peek();
                    if (handler != null) {
                        final WritableMap map = new WritableNativeMap();
                        handler.handleAnnotations(mapView, options, REMOVE_ANNOTATIONS_WITH_CALLBACK, new OnMarkersHandleListener() {
                            @Override
                            public void onFail(String message) {
                                map.putString("result", message);
                                promise.resolve(map);
                            }

                            @Override
                            public void onComplete(List<CMapMarker> markers) {
                                map.putBoolean("result", true);
                                promise.resolve(map);
                            }
                        });
                    }
                }
            });
        }
    }


    /**
     * Moves the map to the indoor region at the annotation and resolves {success, indoorinfo} from
     * the building information the view returns; a null info or an error resolves success false.
     */
    @ReactMethod
    public void showIndoorMapWithAnnotation(final int tag, final ReadableMap map, final Promise promise) {
        if (map != null) {
            final ShowIndoorMapParams params = ReactNativeJson.convertToPOJO(map, ShowIndoorMapParams.class);
            if (params == null) {
                promise.reject(new Throwable("parameters is illegal"));
                return;
            }
            final Annotation annotation = params.annotation;
            final boolean lockArea = params.lockarea;
            // The coordinate itself is required as well as the annotation, since the wrapper below
            // is built from it before queuing.
            if (annotation == null || annotation.getCoordinate() == null) {
                promise.reject(new Throwable("parameters is illegal"));
                return;
            }
            // The coordinate keeps its own type; targetToIndoorMapRegion does any conversion it
            // needs.
            final CtripMapLatLng ctripMapLatLng = new CtripMapLatLng(annotation.getCoordinate().getGeoType(), annotation.getCoordinate().getLatitude(), annotation.getCoordinate().getLongitude());
            ReactContext context = getReactApplicationContext();
            UIManagerModule uiManagerModule = context.getNativeModule(UIManagerModule.class);
            uiManagerModule.addUIBlock(new UIBlock() {
                @Override
                public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                    final CRNMapView mapView = (CRNMapView) nativeViewHierarchyManager.resolveView(tag);
                    if (mapView == null) {
                        promise.reject(new Throwable("MapView not found"));
                        return;
                    }

                    if (mapView.getMapView() == null) {
                        promise.reject(new Throwable("MapView.map is not valid"));
                        return;
                    }

                    // The lock flag from lockarea passes straight through, and the promise settles
                    // in one of the two listener callbacks.
                    mapView.targetToIndoorMapRegion(ctripMapLatLng, lockArea, new OnIndoorMapInfoObtainedListener() {
                        @Override
                        public void onResult(MapBaseIndoorMapInfo info) {
                            WritableMap resultMap = new WritableNativeMap();
                            // A null info is reported as an unsuccessful result rather than as an
                            // error.
                            if (info == null) {
                                resultMap.putBoolean("success", false);
                                promise.resolve(resultMap);
                                return;
                            }
                            resultMap.putBoolean("success", true);
                            WritableMap indoorInfoMap = Arguments.createMap();
                            // A null ID or current floor becomes an empty string and a missing
                            // floor list an empty array, so JS always receives all three keys on
                            // success.
                            indoorInfoMap.putString("strID", info.getID() != null ? info.getID() : "");
                            indoorInfoMap.putString("strFloor", info.getCurFloor() != null ? info.getCurFloor() : "");
                            WritableArray allStrFloors = Arguments.createArray();
                            List<String> floors = info.getFloors();
                            if (floors != null && !floors.isEmpty()) {
                                for (String str : floors) {
                                    allStrFloors.pushString(str);
                                }
                            }
                            indoorInfoMap.putArray("allStrFloors", allStrFloors);
                            resultMap.putMap("indoorinfo", indoorInfoMap);
                            promise.resolve(resultMap);
                        }

                        @Override
                        public void onError() {
                            WritableMap resultMap = new WritableNativeMap();
                            resultMap.putBoolean("success", false);
                            promise.resolve(resultMap);
                        }
                    });

                }
            });
        }
    }

    /**
     * Switches the displayed indoor floor by its name; success is sent as 1 or 0 rather than as a
     * boolean.
     */
    @ReactMethod
    public void switchBaseIndoorMapFloor(final int tag, final ReadableMap map, final Promise promise) {
        if (map != null) {
            // hasKey is checked before getString, so both a missing key and an empty floor name
            // reject before the UI queue is touched.
            if (!map.hasKey("strFloor") || StringUtil.isEmpty(map.getString("strFloor"))) {
                promise.reject(new Throwable("parameters is illegal"));
                return;
            }
            final String floorStr = map.getString("strFloor");
            ReactContext context = getReactApplicationContext();
            UIManagerModule uiManagerModule = context.getNativeModule(UIManagerModule.class);
            uiManagerModule.addUIBlock(new UIBlock() {
                @Override
                public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                    final CRNMapView mapView = (CRNMapView) nativeViewHierarchyManager.resolveView(tag);
                    if (mapView == null) {
                        promise.reject(new Throwable("MapView not found"));
                        return;
                    }

                    if (mapView.getMapView() == null) {
                        promise.reject(new Throwable("MapView.map is not valid"));
                        return;
                    }

                    final WritableMap nativeMap = new WritableNativeMap();
                    // The floor string is passed to the map view exactly as JS sent it.
                    mapView.switchIndoorMapFloor(floorStr, new OnIndoorMapFloorSwitchListener() {
                        @Override
                        public void onSuccess() {
                            // The result map is shared by both callbacks, each of which writes
                            // success and resolves it.
                            nativeMap.putInt("success", 1);
                            promise.resolve(nativeMap);
                        }

                        @Override
                        public void onError(String error) {
                            nativeMap.putInt("success", 0);
                            // A null or empty error becomes an empty failReason, so the key is
                            // always present on failure.
                            nativeMap.putString("failReason", StringUtil.isEmpty(error) ? "" : error);
                            promise.resolve(nativeMap);
                        }
                    });

                }
            });
        }
    }
}
