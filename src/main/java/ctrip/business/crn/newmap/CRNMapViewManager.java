/*
 * Puts a native map view into React Native as the component CRNMapViewV3. It creates and sets up
 * each map view and turns each JS prop into a call on that view. It also exposes JS command names
 * as integer ids, which receiveCommand hands to the view's doJob. Views report events back through
 * onTrigger, which emits them to JS by the view's tag. Created views are pushed on a stack whose
 * top becomes current when the current one is dropped, and receiveCommand also makes the commanded
 * view current. The last ThemedReactContext given to createViewInstance is shared by all views for
 * emitting events and reaching the activity.
 */
package ctrip.business.crn.newmap;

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
import ctrip.business.crn.newmap.model.SimpleCoordinateV2;
import ctrip.crn.utils.ReactNativeJson;

import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Acts as the PushEventTrigger for every view it creates, so all map views report their events
 * through this one onTrigger.
 */
public class CRNMapViewManager extends SimpleViewManager<CRNMapView> implements CRNMapView.PushEventTrigger {

    /**
     * Returned by getName; the JS side refers to the component by this name, so changing it breaks
     * existing JS callers.
     */
    private static final String CRN_CLASS_NAME = "CRNMapViewV3";

    /**
     * Overwritten on every createViewInstance and null before the first one; onTrigger and initMap
     * check for null before using it.
     */
    private ThemedReactContext mContext;
    /**
     * Set on view creation, on each command, and to the new stack top (or null) when the top view
     * is dropped.
     */
    private CRNMapView mCurrentMapView;
    /**
     * Created lazily on the first createViewInstance; holds views in creation order with the
     * newest on top.
     */
    private Stack<CRNMapView> mMapViewStack;

    /**
     * Gives a new view its start-up parameters and registers it with CRNMapModule, undone by
     * unregisterAnnotationsHandler in onDropViewInstance. It also sets this manager as the view's
     * event trigger and finally tells a listening activity that a map has loaded.
     */
    private void initMap(CRNMapView mapView) {
        if (mapView == null) {
            return;
        }
        CMapProps mapParam = new CMapProps();
        // Every view starts at zoom level 10; the shownZoom prop can change it afterwards.
        mapParam.setInitalZoomLevel(10d);
        mapView.initMap(mapParam);
        CRNMapModule.registerAnnotationsHandler(mapView);
        // Without this, events raised by the view would never reach onTrigger and so never reach
        // JS.
        mapView.setPushEventTrigger(this);
        // instanceof is false for a null activity, so a missing current activity just skips the
        // notification.
        if (this.mContext != null && this.mContext.getCurrentActivity() instanceof OnCRNBaiduMapLoaded) {
            ((OnCRNBaiduMapLoaded) this.mContext.getCurrentActivity()).onCRNBaiduMapLoaded();
        }
    }

    // 禁用地图手势
    @ReactProp(name = "forbiddenGestures")
    public void forbiddenGestures(CRNMapView mapView, boolean enable) {
        if (mapView != null) {
            mapView.forbiddenGestures(enable);
        }
    }

    // arclineV1
    static final int DRAW_ARCLINE = 31;
    // arclineV2
    static final int DRAW_ARCLINE_V2 = 32;
    // 绘制线路图
    static final int DRAW_ROUTE_FOR_PROXY_VIEW = 1;
    // 显示callout视图
    static final int SHOW_CALLOUT_VIEW = 2;
    // 移除callout视图
    static final int REMOVE_CALLOUT_VIEW = 3;
    // 添加标注
    static final int ADD_ANNOTATION = 4;
    // 添加多个标注
    static final int ADD_ANNOTATIONS = 5;

    /**
     * Every id must differ from all the others, because getCommandsMap maps JS names onto them and
     * receiveCommand passes the id unchanged to CRNMapView.doJob, which picks the operation by it.
     */
    static final int ADD_ANNOTATIONS_V2 = 6;

    static final int ADD_ANNOTATIONS_AUTO_SCALE = 7;

    static final int ADD_ANNOTATIONS_WITH_PADDING = 8;
    // 选择标注
    static final int SELECT_ANNOTATION = 9;
    // 删除所有标注
    static final int REMOVE_ALL_ANNOTATIONS = 10;
    // 导航
    static final int NAVIGATE = 11;
    //  清除线路
    static final int CLEAR_ROUTER_FOR_PROXY_VIEW = 12;

    static final int DRAW_ROUTE_FOR_PROXY_VIEW_V2 = 13;
    // 绘制polyline
    static final int DRAW_POLYLINE_FOR_PROXY_VIEW = 14;
    // 将地图中心移至指定的坐标位置
    static final int SET_CENTER_COORDINATE = 15;

    static final int SET_CENTER_COORDINATE_V2 = 16;
    // 清除绘制的所有线
    static final int CLEAR_POLYLINE_FOR_PROXY_VIEW = 17;
    // 刷新当前用户定位
    static final int REFRESH_USER_LOCATION = 18;
    // 是否显示用户位置
    static final int SHOW_USER_LOCATION_FOR_PROXY_VIEW = 19;
    // 根据给定的经纬度范围设置地图区域
    static final int SET_CUSTOM_REGION = 20;
    // 使用自定义地图样式
    static final int ENABLE_CUSTOM_MAP_STYLE = 21;
    // 关闭自定义地图样式
    static final int DISABLE_CUSTOM_MAP_STYLE = 22;
    // 添加可移动的标注
    static final int ADD_MOVABLE_ANNOTATION = 23;
    // 删除可移动的标注
    static final int REMOVE_MOVABLE_ANNOTATION = 24;
    // 设置中心标注
    static final int SET_CENTER_ANNOTATION = 26;
    // 显示cards
    static final int SHOW_BUBBLES = 27;
    // 删除标注
    static final int REMOVE_ANNOTATION = 28;
    // 取消选择标注
    static final int UNSELECT_ANNOTATION = 29;
    // 缩放显示当前所有标注
    static final int ZOOM_ALL_ANNOTATIONS_TO_FIT_MAP = 30;
    // 缩放显示所有标注及用户位置
    static final int ZOOM_ALL_ANNOTATIONS_TO_FIT_MAP_WITH_LOCATION = 35;
    // 切换地图类型
    static final int SWITCH_MAP = 33;
    // 选择标注，不触发回调
    static final int SELECT_ANNOTATION_WITHOUT_CALLBACK = 34;

    static final int REMOVE_ANNOTATIONS = 36;

    static final int DRAW_POLYGON = 37;
    // 恢复地图
    static final int RESUME_MAP = 38;
    // 注册自定义样式
    static final int SET_CUSTOM_STYLE = 39;

    static final int DRAW_POLYLINE_FOR_PROXY_VIEW_WITH_ANIMATION = 40;

    static final int START_POLYLINE_ANIMATION = 41;

    static final int STOP_POLYLINE_ANIMATION = 42;

    static final int DRAW_POLYLINE_FOR_PROXY_VIEW_WITH_ID = 43;

    static final int DRAW_POLYLINE_FOR_PROXY_VIEW_WITH_ANIMATION_WITH_ID = 44;

    static final int CLEAR_POLYLINE_FOR_PROXY_VIEW_WITH_ID = 45;

    static final int DRAW_POLYLINE_FOR_PROXY_VIEW_WITH_ID_AND_PRIORITY = 46;

    static final int DRAW_POLYLINE_FOR_PROXY_VIEW_WITH_ANIMATION_WITH_ID_WITH_PRIORITY = 47;

    static final int SORT_POLYLINE_BY_DISPLAY_PRIORITY = 48;

    static final int DRAW_POLYGON_WITH_ID = 49;

    static final int CLEAR_POLYGON_WITH_ID = 50;

    static final int SET_CUSTOM_MAP_STYLE_ID = 51;

    static final int SET_SCALE_BAR_POINT = 52;

    static final int DRAW_POLYLINES_FOR_PROXY_VIEW_WITH_ID_AND_PRIORITY = 53;

    static final int DRAW_CIRCLE_FOR_PROXY_VIEW = 54;

    static final int CLEAR_CIRCLE_FOR_PROXY_VIEW = 55;

    /**
     * These values equal the keys registered in getExportedCustomDirectEventTypeConstants; an
     * event emitted under a name missing from that map is not delivered to a JS prop.
     */
    static final String EVENT_MARK_CLICK = "onAnnotationSelected";
    static final String EVENT_MARK_UNCLICK = "onAnnotationDeselected";
    static final String EVENT_BUBBLE_CLICK = "onCalloutViewClicked";

    private static final String EVENT_NAVIGATION_CLICK = "onNavigationButtonClicked";

    private static final String EVENT_ACTION_BUTTON_CLICK = "onActionButtonClicked";
    // 地图准备完毕
    static final String EVENT_ON_MAP_READY = "onMapReady";

    static final String EVENT_ON_REGION_CHANGE = "onRegionChange";

    static final String EVENT_ON_REGION_CHANGED = "onRegionChanged";

    static final String EVENT_ON_MAP_TOUCH = "onMapTouched";

    static final String EVENT_ON_MAP_POI_CLICKED = "onMapPOIClicked";

    static final String EVENT_ON_MAP_LONG_CLICK = "onMapLongClicked";

    static final String EVENT_ON_ACTION_UP = "onActionUp";

    static final String EVENT_ON_ACTION_DOWN = "onActionDown";

    @ReactProp(name = "mapTouchable")
    public void mapTouchable(CRNMapView mapView, boolean touchable) {
        if (mapView != null) {
            mapView.setMapTouchable(touchable);
        }
    }

    /**
     * Runs once per map element mounted from JS. With two maps mounted, A then B, the stack is [A,
     * B], B is current, and mContext is B's context. Pushing happens before initMap, so the view
     * is already tracked when the activity is notified.
     */
    @NonNull
    @Override
    protected CRNMapView createViewInstance(@NonNull ThemedReactContext context) {
        this.mContext = context;
        mCurrentMapView = new CRNMapView(mContext);
        if (mMapViewStack == null) {
            mMapViewStack = new Stack<>();
        }
        mMapViewStack.push(mCurrentMapView);
        initMap(mCurrentMapView);
        return mCurrentMapView;
    }

    @ReactProp(name = "resetSelectedAnnotationOnMapTouch")
    public void resetSelectedAnnotationOnMapTouch(CRNMapView mapView, boolean touch) {
        mapView.setResetSelectedAnnotationOnMapTouch(touch);
    }

    /**
     * Every drop pops the top entry. Only when that entry is the dropped view does current move to
     * the new top, or to null if the stack is now empty. For example, stack [A, B] and dropping B
     * leaves [A] with A current. The view is then destroyed and removed from CRNMapModule.
     */
    @Override
    public void onDropViewInstance(@NonNull CRNMapView view) {
        super.onDropViewInstance(view);
        try {
            // The empty() check keeps pop from running on an empty stack; the catch covers any
            // EmptyStackException from pop or peek.
            if (mMapViewStack != null && !mMapViewStack.empty() && view == mMapViewStack.pop()) {
                mCurrentMapView = mMapViewStack.empty() ? null : mMapViewStack.peek();
            }
        } catch (EmptyStackException ignored) {
        }
        view.doDestroy();

        // Pairs with registerAnnotationsHandler in initMap, so CRNMapModule stops addressing a
        // destroyed view.
        CRNMapModule.unregisterAnnotationsHandler(view);
    }

    /**
     * A new map is built on every call. Several names may share one id:
     * addMapAnnotationsForProxyView and addMapAnnotationsForProxyViewV2 both send 5
     * (ADD_ANNOTATIONS) to doJob. Renaming a key breaks JS callers that use the old name.
     */
    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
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
        map.put("switchMap", SWITCH_MAP);
        map.put("registerMapStyleForProxyView", SET_CUSTOM_STYLE);
        map.put("setCustomMapStyleID", SET_CUSTOM_MAP_STYLE_ID);
        map.put("setScaleBarPoint", SET_SCALE_BAR_POINT);
        map.put("drawCircleForProxyView", DRAW_CIRCLE_FOR_PROXY_VIEW);
        map.put("clearCircleForProxyView", CLEAR_CIRCLE_FOR_PROXY_VIEW);
        return map;
    }

    /**
     * Each event is registered as a direct event whose registrationName equals its name. An
     * onTrigger call with actionName "onMapReady" therefore reaches the element's onMapReady prop.
     */
    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // 页面级别事件
        Map map = MapBuilder.of("onAnnotationSelected",
                MapBuilder.of("registrationName", "onAnnotationSelected"),
                "onAnnotationDeselected",
                MapBuilder.of("registrationName", "onAnnotationDeselected"),
                "onCalloutViewClicked",
                MapBuilder.of("registrationName", "onCalloutViewClicked"),
                "onNavigationButtonClicked",
                MapBuilder.of("registrationName", "onNavigationButtonClicked"),
                "onMapReady",
                MapBuilder.of("registrationName", "onMapReady"),
                "onRegionChange",
                MapBuilder.of("registrationName", "onRegionChange"),
                "onRegionChanged",
                MapBuilder.of("registrationName", "onRegionChanged")
        );
        // 地图级别事件
        map.putAll(MapBuilder.of(
                "onMapTouched",
                MapBuilder.of("registrationName", "onMapTouched"),
                "onMapPOIClicked",
                MapBuilder.of("registrationName", "onMapPOIClicked"),
                "onMapLongClicked",
                MapBuilder.of("registrationName", "onMapLongClicked"),
                "onActionButtonClicked",
                MapBuilder.of("registrationName", "onActionButtonClicked"),
                "onActionUp",
                MapBuilder.of("registrationName", "onActionUp"),
                "onActionDown",
                MapBuilder.of("registrationName", "onActionDown")
        ));
        // MapBuilder.of takes at most seven key/value pairs, which is why the map-level events are
        // added in a second call merged with putAll.
        return map;
    }

    /**
     * A command with null args is dropped before anything changes, so it neither runs nor makes
     * root current. Otherwise root becomes current and the raw id goes to doJob, which picks the
     * work by matching it against the constants above.
     */
    @Override
    public void receiveCommand(@NonNull CRNMapView root, int commandId, @Nullable ReadableArray args) {
        if (args == null) {
            return;
        }
        mCurrentMapView = root;
        root.doJob(commandId, args);
    }

    @NonNull
    @Override
    public String getName() {
        return CRN_CLASS_NAME;
    }

    /**
     * Events are addressed by the view's React tag from getId(). If no context has been set yet,
     * or the target is null, the event is silently dropped.
     */
    @Override
    public void onTrigger(View target, String actionName, WritableMap eventInfo) {
        if (this.mContext != null && target != null) {
            this.mContext.getJSModule(RCTEventEmitter.class).receiveEvent(target.getId(), actionName, eventInfo);
        }
    }

    @ReactProp(name = "overlookEnabled")
    public void overlookEnabled(CRNMapView mapView, boolean enable) {
        if (mapView != null) {
            mapView.enableOverlook(enable);
        }
    }

    @ReactProp(name = "rotateEnabled")
    public void rotateEnabled(CRNMapView mapView, boolean enable) {
        if (mapView != null) {
            mapView.enableRotate(enable);
        }
    }

    @ReactProp(name = "addAnnotationWithAnimation")
    public void setAddAnnotationWithAnimation(CRNMapView mapView, boolean animation) {
        if (mapView != null) {
            mapView.setAddAnnotationWithAnimation(animation);
        }
    }

    @ReactProp(name = "changeCenterWithDoubleTouchPointEnabled")
    public void setChangeCenterWithDoubleTouchPointEnabled(CRNMapView mapView, boolean enabled) {
        if (mapView != null) {
            mapView.setChangeCenterWithDoubleTouchPointEnabled(enabled);
        }
    }


    @ReactProp(name = "customMapStyleID")
    public void setCustomMapStyleID(CRNMapView mapView, String styleId) {
        if (mapView != null) {
            mapView.setCustomMapStyleID(styleId);
        }
    }


    @ReactProp(name = "disableAddAnnotationWhileSelect")
    public void setDisableAddAnnotationWhileSelect(CRNMapView mapView, boolean disable) {
        if (mapView != null) {
            mapView.setDisableAddAnnotationWhileSelect(disable);
        }
    }

    /**
     * The map is converted to a SimpleCoordinateV2 through ReactNativeJson. A null value or a
     * failed conversion leaves the view's initial coordinate unchanged.
     */
    @ReactProp(name = "mapReferenceCoordinate")
    public void setMapReferenceCoordinate(CRNMapView mapView, ReadableMap value) {
        if (value != null) {
            SimpleCoordinateV2 simpleCoordinateV2 = ReactNativeJson.convertToPOJO(value, SimpleCoordinateV2.class);
            if (mapView != null && simpleCoordinateV2 != null) {
                mapView.setInitialCoordinate(simpleCoordinateV2);
            }
        }
    }

    @ReactProp(name = "maxZoomLevel")
    public void setMaxZoomLevel(CRNMapView mapView, float level) {
        if (mapView != null) {
            mapView.setMaxZoomLevel(level);
        }
    }

    @ReactProp(name = "minZoomLevel")
    public void setMinZoomLevel(CRNMapView mapView, float level) {
        if (mapView != null) {
            mapView.setMinZoomLevel(level);
        }
    }

    @ReactProp(name = "productName")
    public void setProductName(CRNMapView mapView, String productName) {
        if (mapView != null) {
            mapView.setProductName(productName);
        }
    }

    /**
     * A point of (0, 0) is treated as unset and ignored, so the scale bar cannot be placed at the
     * origin through this prop; any other x/y pair is passed as a Point.
     */
    @ReactProp(name = "scaleBarPoint")
    public void setScaleBarPoint(CRNMapView mapView, ReadableMap value) {
        if (mapView != null && value != null) {
            int x = value.getInt("x");
            int y = value.getInt("y");
            if (x == 0 && y == 0) {
                return;
            }
            Point point = new Point(x, y);
            mapView.setScaleBarPoint(point);
        }
    }

    @ReactProp(name = "scrollEnabled")
    public void setScrollEnabled(CRNMapView mapView, boolean enabled) {
        if (mapView != null) {
            mapView.setScrollEnabled(enabled);
        }
    }

    /**
     * The flag is always stored, but showNavigation is called only for true; passing false stores
     * the flag without calling anything else.
     */
    @ReactProp(name = "showNavigationButton")
    public void setShowNavigationButton(CRNMapView mapView, boolean isShow) {
        mapView.setShowNav(isShow);
        if (isShow) {
            mapView.showNavigation();
        }
    }

    @ReactProp(name = "shownAnnotationList")
    public void setShownAnnotationList(CRNMapView mapView, ReadableArray annotationIds) {
        mapView.showAnnotationList(annotationIds);
    }

    /**
     * The integer prop is passed straight to setZoomLevel, replacing the zoom set at start-up in
     * initMap.
     */
    @ReactProp(name = "shownZoom")
    public void setShownZoom(CRNMapView mapView, int shownZoom) {
        mapView.setZoomLevel(shownZoom);
    }

    @ReactProp(name = "showMapType")
    public void showMapType(CRNMapView map, int mapType) {
        if (map != null) {
            map.switchMap(mapType);
        }
    }

    @ReactProp(name = "showUserLocationDirection")
    public void showUserLocationDirection(CRNMapView map, boolean show) {
        if (map != null) {
            map.showUserLocationDirection(show);
        }
    }

    /**
     * The value is also set on CRNMapModule, which is called on the class rather than on a view.
     * With several maps mounted, the map that last received this prop decides the module's
     * setting.
     */
    @ReactProp(name = "useDirectionModeForNav")
    public void useDirectionModeForNav(CRNMapView mapView, boolean useDirection) {
        mapView.setUseDirectionModeForNav(useDirection);
        CRNMapModule.setUseDirectionModeForNav(useDirection);
    }

    /**
     * Like useDirectionModeForNav, this writes both to the view and to the class-level setting on
     * CRNMapModule.
     */
    @ReactProp(name = "useDirectionModeWithTrafficForNav")
    public void useDirectionModeWithTrafficForNav(CRNMapView mapView, boolean useDirection) {
        mapView.setUseDirectionModeWithTrafficForNav(useDirection);
        CRNMapModule.setUseDirectionModeWithTrafficForNav(useDirection);
    }

}
