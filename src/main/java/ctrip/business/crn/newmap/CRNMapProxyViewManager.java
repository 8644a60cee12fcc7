/*
 * Exposes CRNMapView instances to React Native as the native component "CRNMapProxyView". Props go
 * to setters on the view. JavaScript command names are turned into integer ids by getCommandsMap,
 * and receiveCommand passes those ids with their arguments to the view's doJob. Events go the
 * other way: the view calls onTrigger, which emits them to JavaScript keyed by the view's id.
 * createViewInstance builds and initialises each view and pushes it on a stack. onDropViewInstance
 * pops the stack, destroys the view and unregisters it from CRNMapModule. mContext and
 * mCurrentMapView are shared by every view this manager creates.
 */
package ctrip.business.crn.newmap;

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
import ctrip.business.crn.newmap.model.SimpleCoordinateV2;
import ctrip.crn.utils.ReactNativeJson;

import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Implementing PushEventTrigger lets each created CRNMapView call back into onTrigger, because
 * initMap installs this manager as the view's trigger.
 */
public class CRNMapProxyViewManager extends SimpleViewManager<CRNMapView> implements CRNMapView.PushEventTrigger {

    /**
     * Returned by getName; React Native resolves the JavaScript component to this manager by this
     * exact string, so renaming it breaks the JS side.
     */
    private static final String CRN_CLASS_NAME = "CRNMapProxyView";

    /**
     * Overwritten by every createViewInstance call, so initMap and onTrigger always use the
     * context of the most recently created view; it is null until the first view exists.
     */
    private ThemedReactContext mContext;
    /**
     * Set when a view is created, on every receiveCommand, and to the new stack top (or null) when
     * the dropped view was on top.
     */
    private CRNMapView mCurrentMapView;
    /**
     * Created lazily on the first createViewInstance; holds views in creation order, with the
     * newest on top.
     */
    private Stack<CRNMapView> mMapViewStack;

    @ReactProp(name = "mapReferenceCoordinate")
    public void setMapReferenceCoordinate(CRNMapView view, ReadableMap referenceCoordinateMap) {
        // A null map (prop removed) is ignored, and so is a conversion that yields null, so the
        // previous initial coordinate stays in effect.
        if (referenceCoordinateMap != null) {
            SimpleCoordinateV2 coordinate = ReactNativeJson.convertToPOJO(referenceCoordinateMap, SimpleCoordinateV2.class);
            if (view != null && coordinate != null) {
                view.setInitialCoordinate(coordinate);
            }
        }
    }

    /**
     * The float is forwarded as given; this method does no range check and does not compare it
     * with minZoomLevel.
     */
    @ReactProp(name = "maxZoomLevel")
    public void setMaxZoomLevel(CRNMapView view, float maxZoomLevel) {
        if (view != null) {
            view.setMaxZoomLevel(maxZoomLevel);
        }
    }

    @ReactProp(name = "minZoomLevel")
    public void setMinZoomLevel(CRNMapView view, float minZoomLevel) {
        if (view != null) {
            view.setMinZoomLevel(minZoomLevel);
        }
    }

    @ReactProp(name = "overlookEnabled")
    public void overlookEnabled(CRNMapView view, boolean enabled) {
        if (view != null) {
            view.enableOverlook(enabled);
        }
    }

    @ReactProp(name = "rotateEnabled")
    public void rotateEnabled(CRNMapView view, boolean enabled) {
        if (view != null) {
            view.enableRotate(enabled);
        }
    }

    @ReactProp(name = "mapTouchable")
    public void mapTouchable(CRNMapView view, boolean mapTouchable) {
        if (view != null) {
            view.setMapTouchable(mapTouchable);
        }
    }

    /**
     * Unlike most setters here, view is not null-checked; a cleared prop arrives as a null array
     * and is passed straight to showAnnotationList.
     */
    @ReactProp(name = "shownAnnotationList")
    public void setShownAnnotationList(CRNMapView view, ReadableArray array) {
        view.showAnnotationList(array);
    }

    /**
     * An int prop with no default set in the annotation arrives as 0 when it is removed from
     * JavaScript, so a cleared prop sets zoom level 0.
     */
    @ReactProp(name = "shownZoom")
    public void setShownZoom(CRNMapView view, int shownZoom) {
        view.setZoomLevel(shownZoom);
    }

    @ReactProp(name = "addAnnotationWithAnimation")
    public void setAddAnnotationWithAnimation(CRNMapView view, boolean addAnnotationWithAnimation) {
        if (view != null) {
            view.setAddAnnotationWithAnimation(addAnnotationWithAnimation);
        }
    }

    @ReactProp(name = "resetSelectedAnnotationOnMapTouch")
    public void resetSelectedAnnotationOnMapTouch(CRNMapView view,
                                                  boolean resetSelectedAnnotationOnMapTouch) {
        view.setResetSelectedAnnotationOnMapTouch(resetSelectedAnnotationOnMapTouch);
    }

    /**
     * The flag is always stored, but only true triggers showNavigation; false just records the
     * flag and makes no call to hide anything here.
     */
    @ReactProp(name = "showNavigationButton")
    public void setShowNavigationButton(CRNMapView view, boolean isShown) {
        view.setShowNav(isShown);
        if (isShown) {
            view.showNavigation();
        }
    }

    /**
     * The value is also written to CRNMapModule through a static setter, so the most recent value
     * from any map view becomes the module-wide setting.
     */
    @ReactProp(name = "useDirectionModeForNav")
    public void useDirectionModeForNav(CRNMapView view, boolean useDirectionModeForBaiDuNav) {
        view.setUseDirectionModeForNav(useDirectionModeForBaiDuNav);
        CRNMapModule.setUseDirectionModeForNav(useDirectionModeForBaiDuNav);
    }

    @ReactProp(name = "useDirectionModeWithTrafficForNav")
    public void useDirectionModeWithTrafficForNav(
            CRNMapView view, boolean useDirectionModeWithTrafficForNav) {
        // As with useDirectionModeForNav, the last view to set this prop decides the value
        // CRNMapModule holds.
        view.setUseDirectionModeWithTrafficForNav(useDirectionModeWithTrafficForNav);
        CRNMapModule.setUseDirectionModeWithTrafficForNav(useDirectionModeWithTrafficForNav);
    }

    @ReactProp(name = "forbiddenGestures")
    public void forbiddenGestures(CRNMapView view, boolean forbidden) {
        if (view != null) {
            view.forbiddenGestures(forbidden);
        }
    }

    @ReactProp(name = "showUserLocationDirection")
    public void showUserLocationDirection(CRNMapView view, boolean showUserLocationDirection) {
        if (view != null) {
            view.showUserLocationDirection(showUserLocationDirection);
        }
    }

    /**
     * The same mapType int also reaches the view through the SWITCH_MAP command path, via doJob.
     */
    @ReactProp(name = "showMapType")
    public void showMapType(CRNMapView view, int mapType) {
        if (view != null) {
            view.switchMap(mapType);
        }
    }

    /**
     * Each event name is also its own registrationName in the exported constants, so JavaScript
     * receives it on a prop of the same name. The package-private ones can be used by other
     * classes in this package; the two private ones are visible only here.
     */
    static final String EVENT_MARK_CLICK = "onAnnotationSelected";
    static final String EVENT_MARK_UNCLICK = "onAnnotationDeselected";
    static final String EVENT_BUBBLE_CLICK = "onCalloutViewClicked";
    private static final String EVENT_NAVIGATION_CLICK = "onNavigationButtonClicked";
    static final String EVENT_ON_REGION_CHANGE = "onRegionChange";
    static final String EVENT_ON_REGION_CHANGED = "onRegionChanged";
    static final String EVENT_ON_MAP_READY = "onMapReady";
    static final String EVENT_ON_MAP_TOUCH = "onMapTouched";
    static final String EVENT_ON_MAP_POI_CLICKED = "onMapPOIClicked";
    static final String EVENT_ON_MAP_LONG_CLICK = "onMapLongClicked";
    private static final String EVENT_ACTION_BUTTON_CLICK = "onActionButtonClicked";
    static final String EVENT_ON_ACTION_UP = "onActionUp";
    static final String EVENT_ON_ACTION_DOWN = "onActionDown";

    /**
     * 初始化 map view 并为其添加事件触发监听器
     */
    private void initMap(CRNMapView mapView) {
        // A null view is skipped entirely: no props, no CRNMapModule registration and no activity
        // callback.
        if (mapView == null) {
            return;
        }
        // A fresh CMapProps with initial zoom 10 is passed to each view; any
        // mapReferenceCoordinate or shownZoom prop is applied later through the setters.
        CMapProps cMapProps = new CMapProps();
        cMapProps.setInitalZoomLevel(10);
        mapView.initMap(cMapProps);

        // 注册annotation的代理
        CRNMapModule.registerAnnotationsHandler(mapView);

        // 注册自定义事件触发器
        mapView.setPushEventTrigger(this);

        // Runs once for every created map, so an activity hosting two maps gets
        // onCRNBaiduMapLoaded twice.
        if (mContext != null && mContext.getCurrentActivity() instanceof OnCRNBaiduMapLoaded) {
            ((OnCRNBaiduMapLoaded) mContext.getCurrentActivity()).onCRNBaiduMapLoaded();
        }
    }

    @Override
    @Nullable
    public Map getExportedCustomDirectEventTypeConstants() {
        // MapBuilder.of accepts at most seven key/value pairs, so the thirteen events are split
        // into seven here and six in the putAll below. This works because MapBuilder.of returns a
        // mutable HashMap.
        Map<String, Map<String, String>> eventMap =
                MapBuilder.of(
                        EVENT_MARK_CLICK,
                        MapBuilder.of("registrationName", EVENT_MARK_CLICK),
                        EVENT_MARK_UNCLICK,
                        MapBuilder.of("registrationName", EVENT_MARK_UNCLICK),
                        EVENT_BUBBLE_CLICK,
                        MapBuilder.of("registrationName", EVENT_BUBBLE_CLICK),
                        EVENT_NAVIGATION_CLICK,
                        MapBuilder.of("registrationName", EVENT_NAVIGATION_CLICK),
                        EVENT_ON_MAP_READY,
                        MapBuilder.of("registrationName", EVENT_ON_MAP_READY),
                        EVENT_ON_REGION_CHANGE,
                        MapBuilder.of("registrationName", EVENT_ON_REGION_CHANGE),
                        EVENT_ON_REGION_CHANGED,
                        MapBuilder.of("registrationName", EVENT_ON_REGION_CHANGED));

        eventMap.putAll(
                MapBuilder.of(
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
                        EVENT_ON_ACTION_DOWN,
                        MapBuilder.of("registrationName", EVENT_ON_ACTION_DOWN)));
        // A handler on the JavaScript side fires only for event names present in this map;
        // emitting any other name through onTrigger reaches no prop.
        return eventMap;
    }

    // =========================================================================
    // 分割线，本分割线前为 ReactNative 地图的基本内容
    // =========================================================================

    static final int DRAW_ROUTE_FOR_PROXY_VIEW = 1;
    /**
     * Each id is one case passed to CRNMapView.doJob. The values are not in declaration order (for
     * example 40 to 48 are interleaved, and 54 and 55 follow 49 and 50), so a new id must be
     * checked against every existing value to stay unique.
     */
    static final int SHOW_CALLOUT_VIEW = 2;
    static final int REMOVE_CALLOUT_VIEW = 3;
    static final int ADD_ANNOTATION = 4;
    static final int ADD_ANNOTATIONS = 5;
    static final int ADD_ANNOTATIONS_V2 = 6;
    static final int ADD_ANNOTATIONS_AUTO_SCALE = 7;
    static final int ADD_ANNOTATIONS_WITH_PADDING = 8;
    static final int SELECT_ANNOTATION = 9;
    static final int REMOVE_ALL_ANNOTATIONS = 10;
    static final int NAVIGATE = 11;
    static final int CLEAR_ROUTER_FOR_PROXY_VIEW = 12;
    static final int DRAW_ROUTE_FOR_PROXY_VIEW_V2 = 13;
    static final int DRAW_POLYLINE_FOR_PROXY_VIEW = 14;
    static final int DRAW_POLYLINE_FOR_PROXY_VIEW_WITH_ID = 43;
    static final int DRAW_POLYLINE_FOR_PROXY_VIEW_WITH_ID_AND_PRIORITY = 46;
    static final int DRAW_POLYLINE_FOR_PROXY_VIEW_WITH_ANIMATION = 40;
    static final int DRAW_POLYLINE_FOR_PROXY_VIEW_WITH_ANIMATION_WITH_ID = 44;
    static final int DRAW_POLYLINE_FOR_PROXY_VIEW_WITH_ANIMATION_WITH_ID_WITH_PRIORITY = 47;
    static final int SORT_POLYLINE_BY_DISPLAY_PRIORITY = 48;
    static final int START_POLYLINE_ANIMATION = 41;
    static final int STOP_POLYLINE_ANIMATION = 42;
    static final int SET_CENTER_COORDINATE = 15;
    static final int SET_CENTER_COORDINATE_V2 = 16;
    static final int CLEAR_POLYLINE_FOR_PROXY_VIEW = 17;
    static final int CLEAR_POLYLINE_FOR_PROXY_VIEW_WITH_ID = 45;
    static final int REFRESH_USER_LOCATION = 18;
    static final int SHOW_USER_LOCATION_FOR_PROXY_VIEW = 19;
    static final int SET_CUSTOM_REGION = 20;
    static final int ENABLE_CUSTOM_MAP_STYLE = 21;
    static final int DISABLE_CUSTOM_MAP_STYLE = 22;
    static final int ADD_MOVABLE_ANNOTATION = 23;
    static final int REMOVE_MOVABLE_ANNOTATION = 24;
    static final int ADD_CARD_ANNOTATIONS = 25;
    static final int SET_CENTER_ANNOTATION = 26;
    static final int SHOW_BUBBLES = 27;
    static final int REMOVE_ANNOTATION = 28;
    static final int UNSELECT_ANNOTATION = 29;
    static final int ZOOM_ALL_ANNOTATIONS_TO_FIT_MAP = 30;
    static final int DRAW_ARCLINE = 31;
    static final int DRAW_ARCLINE_V2 = 32;
    static final int SWITCH_MAP = 33;
    static final int SELECT_ANNOTATION_WITHOUT_CALLBACK = 34;
    static final int ZOOM_ALL_ANNOTATIONS_TO_FIT_MAP_WITH_LOCATION = 35;
    static final int REMOVE_ANNOTATIONS = 36;
    static final int DRAW_POLYGON = 37;
    static final int RESUME_MAP = 38;
    static final int SET_CUSTOM_STYLE = 39;
    static final int DRAW_CIRCLE_FOR_PROXY_VIEW = 54;
    static final int CLEAR_CIRCLE_FOR_PROXY_VIEW = 55;

    static final int DRAW_POLYGON_WITH_ID = 49;
    static final int CLEAR_POLYGON_WITH_ID = 50;

    @Override
    @Nullable
    public Map<String, Integer> getCommandsMap() {
        // A new map is built on every call. Several JavaScript names can map to one id, and names
        // need not match constant names; for example "drawArcline" maps to DRAW_ARCLINE_V2, which
        // is 32.
        Map<String, Integer> commandsMap = new HashMap<>();
        commandsMap.put("drawRouteForProxyView", DRAW_ROUTE_FOR_PROXY_VIEW);
        commandsMap.put("showCalloutViewWithModelForProxyView", SHOW_CALLOUT_VIEW);
        commandsMap.put("removeCalloutViewForProxyView", REMOVE_CALLOUT_VIEW);
        commandsMap.put("addMapAnnotationForProxyView", ADD_ANNOTATION);
        commandsMap.put("addMapAnnotationsForProxyView", ADD_ANNOTATIONS);
        commandsMap.put("addMapAnnotationsForProxyViewV2", ADD_ANNOTATIONS);
        commandsMap.put("addMapAnnotationsForProxyViewAutoScale", ADD_ANNOTATIONS_AUTO_SCALE);
        commandsMap.put("addMapAnnotationsForProxyViewV2WithPadding", ADD_ANNOTATIONS_WITH_PADDING);
        commandsMap.put("selectAnnotationForProxyView", SELECT_ANNOTATION);
        commandsMap.put("selectAnnotationWithoutCallbackForProxyView",
                SELECT_ANNOTATION_WITHOUT_CALLBACK);
        commandsMap.put("removeAllMapAnnotationsForProxyView", REMOVE_ALL_ANNOTATIONS);
        commandsMap.put("removeMapAnnotationsForProxyView", REMOVE_ANNOTATIONS);
        commandsMap.put("navigateForProxyView", NAVIGATE);
        commandsMap.put("clearRouteOverlayForProxyView", CLEAR_ROUTER_FOR_PROXY_VIEW);
        commandsMap.put("drawRouteForProxyViewV2", DRAW_ROUTE_FOR_PROXY_VIEW_V2);
        commandsMap.put("drawPolylineForProxyView", DRAW_POLYLINE_FOR_PROXY_VIEW);
        commandsMap.put("drawPolylineWithLineIdForProxyView", DRAW_POLYLINE_FOR_PROXY_VIEW_WITH_ID);
        commandsMap.put("drawPolylineWithLineIdAndDisplayPriorityForProxyView",
                DRAW_POLYLINE_FOR_PROXY_VIEW_WITH_ID_AND_PRIORITY);
        commandsMap.put(
                "drawPolylineWithAnimationForProxyView",
                DRAW_POLYLINE_FOR_PROXY_VIEW_WITH_ANIMATION);
        commandsMap.put("drawPolylineWithAnimationAndLineIdForProxyView",
                DRAW_POLYLINE_FOR_PROXY_VIEW_WITH_ANIMATION_WITH_ID);
        commandsMap.put("drawPolylineWithAnimationAndLineIdDisplayPriorityForProxyView",
                DRAW_POLYLINE_FOR_PROXY_VIEW_WITH_ANIMATION_WITH_ID_WITH_PRIORITY);
        commandsMap.put("sortPolylineByDisplayPriority", SORT_POLYLINE_BY_DISPLAY_PRIORITY);
        commandsMap.put("startPolylineAnimation", START_POLYLINE_ANIMATION);
        commandsMap.put("stopPolylineAnimation", STOP_POLYLINE_ANIMATION);
        commandsMap.put("setCenterCoordinateForProxyView", SET_CENTER_COORDINATE);
        commandsMap.put("setCenterCoordinateForProxyViewV2", SET_CENTER_COORDINATE_V2);
        commandsMap.put("clearAllPolyLineForProxyView", CLEAR_POLYLINE_FOR_PROXY_VIEW);
        commandsMap.put("clearPolyLineWithLineIdForProxyView", CLEAR_POLYLINE_FOR_PROXY_VIEW_WITH_ID);
        commandsMap.put("refreshCurrentUserLocationActionForProxyView", REFRESH_USER_LOCATION);
        commandsMap.put("showsUserLocationForProxyView", SHOW_USER_LOCATION_FOR_PROXY_VIEW);
        commandsMap.put("setCustomeMapRegionForProxyView", SET_CUSTOM_REGION);
        commandsMap.put("enableCustomMapStyleForProxyView", ENABLE_CUSTOM_MAP_STYLE);
        commandsMap.put("disableCustomMapStyleForProxyView", DISABLE_CUSTOM_MAP_STYLE);
        commandsMap.put("addMoveableAnnotationForProxyView", ADD_MOVABLE_ANNOTATION);
        commandsMap.put("deleteMoveableAnnotation", REMOVE_MOVABLE_ANNOTATION);
        commandsMap.put("showCardsAnnotationsForProxyView", SHOW_BUBBLES);
        commandsMap.put("setCenterCoordinateAnnotationForProxyView", SET_CENTER_ANNOTATION);
        commandsMap.put("removeMapAnnotationForProxyView", REMOVE_ANNOTATION);
        commandsMap.put("unSelectAnnotationForProxyView", UNSELECT_ANNOTATION);
        commandsMap.put("zoomToFitMapAnnotationForProxyView", ZOOM_ALL_ANNOTATIONS_TO_FIT_MAP);
        commandsMap.put(
                "zoomToFitMapAnnotationWithUserLoacationForProxyView",
                ZOOM_ALL_ANNOTATIONS_TO_FIT_MAP_WITH_LOCATION);
        commandsMap.put("drawArclineForProxyView", DRAW_ARCLINE);
        commandsMap.put("drawArcline", DRAW_ARCLINE_V2);
        commandsMap.put("drawPolygonForProxyView", DRAW_POLYGON);
        commandsMap.put("drawPolygonWithIdForProxyView", DRAW_POLYGON_WITH_ID);
        commandsMap.put("clearPolygonWithIdForProxyView", CLEAR_POLYGON_WITH_ID);
        commandsMap.put("resumeMap", RESUME_MAP);
        commandsMap.put("switchMap", SWITCH_MAP);
        // The style plugins also expose a method named registerMapStyleForProxyView, but this
        // entry sends id 39 to the view through doJob, not to those plugins.
        commandsMap.put("registerMapStyleForProxyView", SET_CUSTOM_STYLE);
        commandsMap.put("drawCircleForProxyView", DRAW_CIRCLE_FOR_PROXY_VIEW);
        commandsMap.put("clearCircleForProxyView", CLEAR_CIRCLE_FOR_PROXY_VIEW);
        return commandsMap;
    }

    /**
     * 响应 ReactNative 端 dispatchViewManagerCommand 发送的消息
     */
    @Override
    public void receiveCommand(@NonNull CRNMapView mapView,
                               int commandId,
                               @Nullable ReadableArray args) {
        // A call with null args returns before mCurrentMapView is updated, so that view is not
        // marked current and doJob never sees the command.
        if (args == null) {
            return;
        }

        // Every non-null command marks its target view as current, even in a layout with several
        // maps.
        mCurrentMapView = mapView;
        mapView.doJob(commandId, args);
    }

    @Override
    @NonNull
    public String getName() {
        return CRN_CLASS_NAME;
    }

    /**
     * 用户可以在 Activity 运行过程中创建和销毁 View 实例
     * 因此需要在 create View Instance 时为 map view 添加必要的初始化工作
     */
    @Override
    @NonNull
    protected CRNMapView createViewInstance(@NonNull ThemedReactContext context) {
        // The context is replaced on every creation; events from older views are then emitted
        // through the newest view's context.
        mContext = context;
        mCurrentMapView = new CRNMapView(mContext);
        // 一个 Activity 中可能有多个地图，所以这里使用堆栈保存 mapView
        if (null == mMapViewStack) {
            mMapViewStack = new Stack<>();
        }
        // The new view goes on top, so the stack top is always the most recently created view that
        // is still in the stack.
        mMapViewStack.push(mCurrentMapView);

        // 注册事件监听器
        initMap(mCurrentMapView);
        return mCurrentMapView;
    }

    @Override
    public void onDropViewInstance(@NonNull CRNMapView view) {
        // Calls the superclass first, then updates the stack, then destroys the view and
        // unregisters it from CRNMapModule.
        super.onDropViewInstance(view);

        // When the dropped view was on top, the previous view becomes current. For example, with
        // stack [A, B], dropping B leaves [A] and sets mCurrentMapView to A; dropping A after that
        // empties the stack and sets it to null.
        try {
            // view 和 stack 不同，说明不是正在释放的 view，后续不更新 view
            if (mMapViewStack != null && !mMapViewStack.empty()
                    && view == mMapViewStack.pop()) {
                // 弹出堆栈最上面的 map view
                mCurrentMapView =
                        mMapViewStack.empty() ? null : mMapViewStack.peek();
            }
        } catch (EmptyStackException ignore) {
        }

        // 不判断是否为当前 view，直接销毁
        view.doDestroy();

        // 取消该 view 的 annotation 代理
        CRNMapModule.unregisterAnnotationsHandler(view);
    }

    /**
     * 地图控件通过 {@link #mContext} 调用 EventEmitter 来触发事件
     */
    @Override
    public void onTrigger(View mapView, String eventName, WritableMap data) {
        // The view's id is its React tag, which routes the event to the matching JavaScript
        // component. Nothing is sent before any view has been created or when the view is null.
        if (mContext != null && mapView != null) {
            mContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                    mapView.getId(),
                    eventName,
                    data);
        }
    }
}
