/*
 * Exposes a native map view to React Native under the name returned by getName. Each new
 * CRNMapView is pushed on a stack, set up with zoom level 10, registered with CRNMapModule and
 * given this manager as its event trigger. Dropping a view pops the stack, destroys the view and
 * unregisters it. JS props reach the views through the @ReactProp setters. JS commands are looked
 * up by name in getCommandsMap, and receiveCommand passes their integer ids to CRNMapView.doJob.
 * Events raised by a map view come back through onTrigger and go to JS under the names registered
 * in getExportedCustomDirectEventTypeConstants.
 */
package android.bookingcar.ctrip.driver.foundation.crn;

import android.graphics.Point;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import ctrip.android.map.CMapProps;
import ctrip.android.reactnative.OnCRNBaiduMapLoaded;
import ctrip.business.crn.newmap.CRNMapModule;
import ctrip.business.crn.newmap.CRNMapView;
import ctrip.business.crn.newmap.model.SimpleCoordinateV2;
import ctrip.crn.utils.ReactNativeJson;

import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class CRNMapViewManager extends SimpleViewManager<CRNMapView> implements CRNMapView.PushEventTrigger{

    /**
     * React Native uses this as the component name; getName returns it.
     */
    private static final String CRN_CLASS_NAME = "CRNMapViewV3";

    /**
     * Context from the most recent createViewInstance call, shared by all views of this manager.
     * initMap reads it for the activity callback, and onTrigger emits nothing while it is null.
     */
    private ThemedReactContext mContext;
    /**
     * Event names a map view passes to onTrigger. Each is also registered under the same
     * registration name in getExportedCustomDirectEventTypeConstants.
     */
    static final String EVENT_ON_MAP_TOUCH = "onMapTouched";
    static final String EVENT_ON_MAP_POI_CLICKED = "onMapPOIClicked";
    static final String EVENT_ON_MAP_LONG_CLICK = "onMapLongClicked";
    static final String EVENT_ON_ACTION_DOWN = "onActionDown";
    static final String EVENT_ON_ACTION_UP = "onActionUp";
    
    /**
     * 命令监听
     */
    static final int DRAW_ROUTE_FOR_PROXY_VIEW          = 1;
    static final int SHOW_CALLOUT_VIEW                  = 2;
    static final int REMOVE_CALLOUT_VIEW                = 3;
    static final int ADD_ANNOTATION                     = 4;
    static final int ADD_ANNOTATIONS                    = 5;
    static final int ADD_ANNOTATIONS_V2                 = 6;
    static final int ADD_ANNOTATIONS_AUTO_SCALE         = 7;
    static final int ADD_ANNOTATIONS_WITH_PADDING       = 8;
    static final int SELECT_ANNOTATION                  = 9;
    static final int REMOVE_ALL_ANNOTATIONS             = 10;

    /**
     * Command ids are looked up by JS name in getCommandsMap and reach CRNMapView.doJob unchanged,
     * so each value has to match the id doJob handles for that action.
     */
    static final int NAVIGATE                           = 11;
    static final int CLEAR_ROUTER_FOR_PROXY_VIEW        = 12;
    static final int DRAW_ROUTE_FOR_PROXY_VIEW_V2       = 13;
    static final int DRAW_POLYLINE_FOR_PROXY_VIEW       = 14;
    static final int SET_CENTER_COORDINATE              = 15;
    static final int SET_CENTER_COORDINATE_V2           = 16;
    static final int CLEAR_POLYLINE_FOR_PROXY_VIEW      = 17;
    static final int REFRESH_USER_LOCATION              = 18;
    static final int SHOW_USER_LOCATION_FOR_PROXY_VIEW  = 19;

    //自定义地图
    static final int SET_CUSTOM_REGION                  = 20;
    static final int ENABLE_CUSTOM_MAP_STYLE            = 21;
    static final int DISABLE_CUSTOM_MAP_STYLE           = 22;
    static final int ADD_MOVABLE_ANNOTATION             = 23;
    static final int REMOVE_MOVABLE_ANNOTATION          = 24;

    //Annotation操作
    static final int SET_CENTER_ANNOTATION              = 26;
    static final int SHOW_BUBBLES                       = 27;
    static final int REMOVE_ANNOTATION                  = 28;
    static final int UNSELECT_ANNOTATION                = 29;
    static final int ZOOM_ALL_ANNOTATIONS_TO_FIT_MAP    = 30;
    static final int DRAW_ARCLINE                       = 31;
    static final int DRAW_ARCLINE_V2                    = 32;
    static final int SWITCH_MAP                         = 33;
    static final int SELECT_ANNOTATION_WITHOUT_CALLBACK = 34;
    static final int ZOOM_ALL_ANNOTATIONS_TO_FIT_MAP_WITH_LOCATION = 35;
    static final int REMOVE_ANNOTATIONS                 = 36;
    static final int DRAW_POLYGON                       = 37;
    static final int RESUME_MAP                         = 38;
    static final int SET_CUSTOM_STYLE                   = 39;
    static final int DRAW_POLYLINE_FOR_PROXY_VIEW_WITH_ANIMATION = 40;
    static final int START_POLYLINE_ANIMATION           = 41;
    static final int STOP_POLYLINE_ANIMATION            = 42;


    static final int DRAW_POLYLINE_FOR_PROXY_VIEW_WITH_ID = 43;
    static final int DRAW_POLYLINE_FOR_PROXY_VIEW_WITH_ANIMATION_WITH_ID = 44;
    static final int CLEAR_POLYLINE_FOR_PROXY_VIEW_WITH_ID = 45;
    static final int DRAW_POLYLINE_FOR_PROXY_VIEW_WITH_ID_AND_PRIORITY = 46;
    static final int DRAW_POLYLINE_FOR_PROXY_VIEW_WITH_ANIMATION_WITH_ID_WITH_PRIORITY = 47;
    static final int SORT_POLYLINE_BY_DISPLAY_PRIORITY = 48;

    static final int DRAW_POLYGON_WITH_ID = 49;
    static final int CLEAR_POLYGON_WITH_ID = 50;
    static final int SET_CUSTOM_MAP_STYLE_ID = 51; //地图样式
    static final int SET_SCALE_BAR_POINT = 52; //设置比例尺显示点

    static final int DRAW_POLYLINES_FOR_PROXY_VIEW_WITH_ID_AND_PRIORITY = 53; // 批量

    static final int DRAW_CIRCLE_FOR_PROXY_VIEW = 54;
    static final int CLEAR_CIRCLE_FOR_PROXY_VIEW = 55;

    /**
     * Map views in creation order. The top is the most recently created view that has not yet been
     * dropped.
     */
    private Stack<CRNMapView> mMapViewStack;
    /**
     * The view most recently created or most recently sent a command. When the top view is dropped
     * it becomes the new top of the stack, or null if the stack is empty.
     */
    private CRNMapView mCurrentMapView;
    private void initMap(CRNMapView mapView){
        if(mapView == null){
            return;
        }
        // Each view gets fresh props, so every map starts at zoom level 10 until a prop such as
        // shownZoom changes it.
        CMapProps cMapProps = new CMapProps();
        cMapProps.setInitalZoomLevel(10);
        mapView.initMap(cMapProps);
        // onDropViewInstance undoes this registration.
        CRNMapModule.registerAnnotationsHandler(mapView);
        // Routes events raised by this view to onTrigger.
        mapView.setPushEventTrigger(this);
        // The current activity is told that the map has loaded only if it implements
        // OnCRNBaiduMapLoaded; otherwise nothing is called.
        if (mContext != null && mContext.getCurrentActivity() instanceof OnCRNBaiduMapLoaded) {
            ((OnCRNBaiduMapLoaded) mContext.getCurrentActivity()).onCRNBaiduMapLoaded();
        }
    }
    @NonNull
    @Override
    protected CRNMapView createViewInstance(@NonNull ThemedReactContext reactContext) {
        // The context has to be stored before initMap runs, because initMap reads it to reach the
        // current activity.
        mContext = reactContext;
        mCurrentMapView = new CRNMapView(mContext);
        // The stack is created on the first view and then reused for later views.
        if(mMapViewStack == null){
            mMapViewStack = new Stack<>();
        }
        mMapViewStack.push(mCurrentMapView);
        initMap(mCurrentMapView);
        return mCurrentMapView;
    }

    @ReactProp(name = "productName")
    public void setProductName(CRNMapView mapView, String productName) {
    }

    @ReactProp(name = "scrollEnabled")
    public void setScrollEnabled(CRNMapView mapView, boolean scrollEnabled) {
        if(mapView == null){
            return;
        }
        mapView.setScrollEnabled(scrollEnabled);
    }
    @ReactProp(name = "changeCenterWithDoubleTouchPointEnabled")
    public void setChangeCenterWithDoubleTouchPointEnabled(CRNMapView mapView, boolean changeCenterWithDoubleTouchPointEnabled){
        if(mapView == null){
            return;
        }
        mapView.setChangeCenterWithDoubleTouchPointEnabled(changeCenterWithDoubleTouchPointEnabled);
    }

    @ReactProp(name = "forbiddenGestures")
    public void forbiddenGestures(CRNMapView mapView, boolean forbiddenGestures) {
        if(mapView == null){
            return;
        }
        mapView.forbiddenGestures(forbiddenGestures);
    }


    @Override
    public void onDropViewInstance(@NonNull CRNMapView mapView) {
        super.onDropViewInstance(mapView);
        //删除后pop新的mapview赋值给mCurrentMapView
        try {
            // The pop runs inside the condition, so the top entry is removed whenever the stack is
            // not empty. The current view moves to the new top, or to null if none is left, only
            // when the removed entry was the dropped view.
            if(null != mMapViewStack && !mMapViewStack.empty() && mapView == mMapViewStack.pop()){
                mCurrentMapView = !mMapViewStack.empty()?mMapViewStack.peek() : null;
            }
        } catch (EmptyStackException e){
        }
        // Destroy and unregister run for every dropped view, whether or not it was on top of the
        // stack.
        mapView.doDestroy();
        CRNMapModule.unregisterAnnotationsHandler(mapView);
    }


    @ReactProp(name = "customMapStyleID")
    public void setCustomMapStyleID(CRNMapView mapView, @Nullable String customMapStyleID) {
        if(mapView == null){
            return;
        }
        mapView.setCustomMapStyleID(customMapStyleID);
    }
    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // A new map is built on each call. For example, "resumeMap" maps to 38, which
        // receiveCommand later passes to doJob for the view the command targets.
        Map<String, Integer> map = new HashMap<>();
        map.put("drawRouteForProxyView", DRAW_ROUTE_FOR_PROXY_VIEW);
        map.put("showCalloutViewWithModelForProxyView", SHOW_CALLOUT_VIEW);
        map.put("removeCalloutViewForProxyView", REMOVE_CALLOUT_VIEW);
        map.put("addMapAnnotationForProxyView", ADD_ANNOTATION);
        map.put("addMapAnnotationsForProxyView", ADD_ANNOTATIONS);
        map.put("addMapAnnotationsForProxyViewV2", ADD_ANNOTATIONS);
        map.put("addMapAnnotationsForProxyViewAutoScale", ADD_ANNOTATIONS_AUTO_SCALE);
        map.put("addMapAnnotationsForProxyViewV2WithPadding", ADD_ANNOTATIONS_WITH_PADDING);
        map.put("selectAnnotationForProxyView", SELECT_ANNOTATION);
        map.put("selectAnnotationWithoutCallbackForProxyView", SELECT_ANNOTATION_WITHOUT_CALLBACK);
        map.put("removeAllMapAnnotationsForProxyView", REMOVE_ALL_ANNOTATIONS);
        map.put("removeMapAnnotationsForProxyView", REMOVE_ANNOTATIONS);
        map.put("navigateForProxyView", NAVIGATE);
        map.put("clearRouteOverlayForProxyView", CLEAR_ROUTER_FOR_PROXY_VIEW);
        map.put("drawRouteForProxyViewV2", DRAW_ROUTE_FOR_PROXY_VIEW_V2);
        map.put("drawPolylineForProxyView", DRAW_POLYLINE_FOR_PROXY_VIEW);
        map.put("drawPolylineWithLineIdForProxyView", DRAW_POLYLINE_FOR_PROXY_VIEW_WITH_ID);
        map.put("drawPolylineWithLineIdAndDisplayPriorityForProxyView", DRAW_POLYLINE_FOR_PROXY_VIEW_WITH_ID_AND_PRIORITY);
        map.put("drawPolylinesWithLineIdAndDisplayPriorityForProxyView", DRAW_POLYLINES_FOR_PROXY_VIEW_WITH_ID_AND_PRIORITY);
        map.put("drawPolylineWithAnimationForProxyView", DRAW_POLYLINE_FOR_PROXY_VIEW_WITH_ANIMATION);
        map.put("drawPolylineWithAnimationAndLineIdForProxyView", DRAW_POLYLINE_FOR_PROXY_VIEW_WITH_ANIMATION_WITH_ID);
        map.put("drawPolylineWithAnimationAndLineIdDisplayPriorityForProxyView", DRAW_POLYLINE_FOR_PROXY_VIEW_WITH_ANIMATION_WITH_ID_WITH_PRIORITY);
        map.put("sortPolylineByDisplayPriority", SORT_POLYLINE_BY_DISPLAY_PRIORITY);
        map.put("startPolylineAnimation", START_POLYLINE_ANIMATION);
        map.put("stopPolylineAnimation", STOP_POLYLINE_ANIMATION);
        map.put("setCenterCoordinateForProxyView", SET_CENTER_COORDINATE);
        map.put("setCenterCoordinateForProxyViewV2", SET_CENTER_COORDINATE_V2);
        map.put("clearAllPolyLineForProxyView", CLEAR_POLYLINE_FOR_PROXY_VIEW);
        map.put("clearPolyLineWithLineIdForProxyView", CLEAR_POLYLINE_FOR_PROXY_VIEW_WITH_ID);

        map.put("refreshCurrentUserLocationActionForProxyView", REFRESH_USER_LOCATION);
        map.put("showsUserLocationForProxyView", SHOW_USER_LOCATION_FOR_PROXY_VIEW);
        map.put("setCustomeMapRegionForProxyView", SET_CUSTOM_REGION);
        map.put("enableCustomMapStyleForProxyView", ENABLE_CUSTOM_MAP_STYLE);
        map.put("disableCustomMapStyleForProxyView", DISABLE_CUSTOM_MAP_STYLE);
        map.put("addMoveableAnnotationForProxyView", ADD_MOVABLE_ANNOTATION);
        map.put("deleteMoveableAnnotation", REMOVE_MOVABLE_ANNOTATION);

        map.put("showCardsAnnotationsForProxyView", SHOW_BUBBLES);
        map.put("setCenterCoordinateAnnotationForProxyView", SET_CENTER_ANNOTATION);
        map.put("removeMapAnnotationForProxyView", REMOVE_ANNOTATION);
        map.put("unSelectAnnotationForProxyView", UNSELECT_ANNOTATION);
        map.put("zoomToFitMapAnnotationForProxyView", ZOOM_ALL_ANNOTATIONS_TO_FIT_MAP);
        map.put("zoomToFitMapAnnotationWithUserLoacationForProxyView", ZOOM_ALL_ANNOTATIONS_TO_FIT_MAP_WITH_LOCATION);
        map.put("drawArclineForProxyView", DRAW_ARCLINE);
        map.put("drawArcline", DRAW_ARCLINE_V2);
        map.put("drawPolygonForProxyView", DRAW_POLYGON);
        map.put("drawPolygonWithIdForProxyView", DRAW_POLYGON_WITH_ID);
        map.put("clearPolygonWithIdForProxyView", CLEAR_POLYGON_WITH_ID);
        map.put("resumeMap", RESUME_MAP);
        map.put("switchMap",SWITCH_MAP);
        map.put("registerMapStyleForProxyView", SET_CUSTOM_STYLE);
        map.put("setCustomMapStyleID", SET_CUSTOM_MAP_STYLE_ID);
        map.put("setScaleBarPoint", SET_SCALE_BAR_POINT);
        map.put("drawCircleForProxyView", DRAW_CIRCLE_FOR_PROXY_VIEW);
        map.put("clearCircleForProxyView", CLEAR_CIRCLE_FOR_PROXY_VIEW);

        return map;
    }

    /**
     * 以下定义的事件，都需要RN代码添加相应方法，事件才能收到
     */
    static final String EVENT_MARK_CLICK = "onAnnotationSelected";
    static final String EVENT_MARK_UNCLICK = "onAnnotationDeselected";
    static final String EVENT_BUBBLE_CLICK = "onCalloutViewClicked";
    private static final String EVENT_ACTION_BUTTON_CLICK = "onActionButtonClicked";
    private static final String EVENT_NAVIGATION_CLICK = "onNavigationButtonClicked";
    static final String EVENT_ON_MAP_READY = "onMapReady";
    static final String EVENT_ON_REGION_CHANGE = "onRegionChange";
    static final String EVENT_ON_REGION_CHANGED = "onRegionChanged";
    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Each event is registered with its own name as registrationName, so a JS prop with the
        // same name, such as onMapReady, receives it.
        Map export = MapBuilder.of(
                EVENT_MARK_CLICK,
                MapBuilder.of("registrationName", EVENT_MARK_CLICK),
                EVENT_MARK_UNCLICK,
                MapBuilder.of("registrationName", EVENT_MARK_UNCLICK),
                EVENT_BUBBLE_CLICK, MapBuilder.of(
                        "registrationName", EVENT_BUBBLE_CLICK),
                EVENT_NAVIGATION_CLICK,
                MapBuilder.of("registrationName", EVENT_NAVIGATION_CLICK),
                EVENT_ON_MAP_READY,
                MapBuilder.of("registrationName", EVENT_ON_MAP_READY),
                EVENT_ON_REGION_CHANGE,
                MapBuilder.of("registrationName", EVENT_ON_REGION_CHANGE),
                EVENT_ON_REGION_CHANGED,
                MapBuilder.of("registrationName", EVENT_ON_REGION_CHANGED));
        // The other six events are built in a second MapBuilder.of map and merged in with putAll;
        // the first call already holds seven pairs.
        export.putAll(MapBuilder.of(
            EVENT_ON_MAP_TOUCH,
            MapBuilder.of("registrationName", EVENT_ON_MAP_TOUCH),
            EVENT_ON_MAP_POI_CLICKED,
            MapBuilder.of("registrationName", EVENT_ON_MAP_POI_CLICKED),
            EVENT_ON_MAP_LONG_CLICK,
            MapBuilder.of("registrationName", EVENT_ON_MAP_LONG_CLICK),
            EVENT_ACTION_BUTTON_CLICK,
            MapBuilder.of("registrationName", EVENT_ACTION_BUTTON_CLICK),
            EVENT_ON_ACTION_UP,
            MapBuilder.of("registrationName", EVENT_ON_ACTION_UP),
            EVENT_ON_ACTION_DOWN, MapBuilder.of(
                "registrationName", EVENT_ON_ACTION_DOWN)));
        return export;
    }

    @Override
    public void receiveCommand(@NonNull CRNMapView mapView, int commandId, @Nullable ReadableArray array) {
        // A command without an argument array is ignored, and the current view stays as it was.
        if(array == null){
            return;
        }
        // The view receiving a command becomes the current view before the command runs.
        mCurrentMapView = mapView;
        mapView.doJob(commandId,array);
    }

    @ReactProp(name = "showNavigationButton")
    public void setShowNavigationButton(CRNMapView mapView, boolean isShow) {
        // Passing false only records the flag; the navigation button is added only when the value
        // is true.
        mapView.setShowNav(isShow);
        if(isShow){
            mapView.showNavigation();//添加navigation 按钮
        }
    }

    @ReactProp(name = "shownAnnotationList")
    public void setShownAnnotationList(CRNMapView mapView, ReadableArray array){
        mapView.showAnnotationList(array);
    }

    @ReactProp(name = "shownZoom")
    public void setShownZoom(CRNMapView mapView, int zoom){
        mapView.setZoomLevel(zoom);
    }

    @ReactProp(name = "mapReferenceCoordinate")
    public void setMapReferenceCoordinate(CRNMapView mapView, ReadableMap readableMap){
        if(null != readableMap) {
            // The JS map is converted to a SimpleCoordinateV2. A null map or a null conversion
            // result leaves the initial coordinate unchanged.
            SimpleCoordinateV2 coordinate = ReactNativeJson.convertToPOJO(readableMap,
                SimpleCoordinateV2.class);
            if (mapView != null && coordinate != null) {
                mapView.setInitialCoordinate(coordinate);
            }
        }
    }

    @ReactProp(name = "addAnnotationWithAnimation")
    public void setAddAnnotationWithAnimation(CRNMapView mapView, boolean enable) {
        if(mapView != null){
            mapView.setAddAnnotationWithAnimation(enable);
        }
    }

    @ReactProp(name = "minZoomLevel")
    public void setMinZoomLevel(CRNMapView mapView,float minZoomLevel){
        if(null != mapView){
            mapView.setMinZoomLevel(minZoomLevel);
        }
    }

    @ReactProp(name="maxZoomLevel")
    public void setMaxZoomLevel(CRNMapView mapView,float maxZoomLevel){
        if(null != mapView){
            mapView.setMaxZoomLevel(maxZoomLevel);
        }
    }

    @ReactProp(name="disableAddAnnotationWhileSelect")
    public void setDisableAddAnnotationWhileSelect(CRNMapView mapView,boolean disable){
        if(null != mapView){
            mapView.setDisableAddAnnotationWhileSelect(disable);
        }
    }

    @ReactProp(name = "rotateEnabled")
    public void rotateEnabled(CRNMapView mapView, boolean rotateEnabled) {
        if(mapView == null){
            return;
        }
        mapView.enableRotate(rotateEnabled);
    }

    @ReactProp(name = "overlookEnabled")
    public void overlookEnabled(CRNMapView mapView, boolean overlookEnabled) {
        if(mapView == null){
            return;
        }
        mapView.enableOverlook(overlookEnabled);
    }

    @ReactProp(name = "showMapType")
    public void showMapType(CRNMapView mapView, int mapTypeEnum) {
        if(mapView == null){
            return;
        }
        mapView.switchMap(mapTypeEnum);
    }

    @ReactProp(name = "mapTouchable")
    public void mapTouchable(CRNMapView mapView, boolean mapTouchable) {
        if(mapView == null){
            return;
        }
        mapView.setMapTouchable(mapTouchable);
    }

    @ReactProp(name = "resetSelectedAnnotationOnMapTouch")
    public void resetSelectedAnnotationOnMapTouch(CRNMapView mapView, boolean reset) {
        mapView.setResetSelectedAnnotationOnMapTouch(reset);
    }

    @ReactProp(name = "showUserLocationDirection")
    public void showUserLocationDirection(CRNMapView mapView, boolean showUserLocationDirection) {
        if(mapView == null){
            return;
        }
        mapView.showUserLocationDirection(showUserLocationDirection);
    }
    
    @ReactProp(name = "scaleBarPoint")
    public void setScaleBarPoint(CRNMapView mapView, ReadableMap readableMap) {
        if(mapView == null){
            return;
        }
        if (readableMap != null) {
            int x = readableMap.getInt("x");
            int y = readableMap.getInt("y");
            // The point (0, 0) counts as "no point given" and leaves the scale bar where it is, so
            // the origin itself cannot be set through this prop.
            if (x == 0 && y == 0) {
              return;
            }
            mapView.setScaleBarPoint(new Point(x,y));
        }
    }

    @ReactProp(name = "useDirectionModeForNav")
    public void useDirectionModeForNav(CRNMapView mapView, boolean enable) {
    	// The flag goes to this view and also to CRNMapModule.
    	mapView.setUseDirectionModeForNav(enable);
    	CRNMapModule.setUseDirectionModeForNav(enable);
    }

    @ReactProp(name = "useDirectionModeWithTrafficForNav")
    public void useDirectionModeWithTrafficForNav(CRNMapView mapView, boolean enable) {
    	mapView.setUseDirectionModeWithTrafficForNav(enable);
    	CRNMapModule.setUseDirectionModeWithTrafficForNav(enable);
    }

    @Override
    public void onTrigger(View view, String eventName, WritableMap nativeEvent) {
        // Events raised before any view exists, or for a null view, are dropped. Other events go
        // to JS for the React tag of the view that raised them.
        if (mContext != null && view != null) {
            mContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                view.getId(), eventName, nativeEvent);
        }
    }

    @NonNull
    @Override
    public String getName() {
        // This must equal the component name that JS passes to requireNativeComponent.
        return CRN_CLASS_NAME;
    }
}
