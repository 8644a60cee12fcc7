package ctrip.android.map;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.baidu.mapapi.model.LatLngBounds;

import ctrip.android.map.model.OnPointInScreenResultListener;
import ctrip.android.map.model.Point;
import ctrip.android.map.slidingPanel.SlidingUpPanelLayout;

import java.util.List;
import java.util.Map;

/**
 * Contract for a map view with a sliding card panel. T is the router type passed back through
 * CMapRouterCallback by searchRoute and buildRouter, so one view works with a single router
 * family.
 */
public interface IMapViewV2<T extends BaseRouter> {
    /**
     * 获取地图导航栏View
     *
     * @return
     *
     */
    CtripMapNavBarView getMapNavBarView();

    /**
     * 获取地图工具栏View
     *
     * @return
     *
     */
    CtripMapToolBarView getMapToolBarView();

    /**
     * 是否使用自定义样式
     *
     * @param enable
     *
     */
    void enableMapCustomStyle(boolean enable);

    /**
     * Turns the map scale control on or off. This is separate from zoom limits, which are set
     * through setMaxAndMinZoomLevel.
     */
    void enableMapScaleControl(boolean enable);

    /**
     * 地图是否旋转
     *
     * @param enable
     *
     */
    void enableRotate(boolean enable);

    /**
     * 地图是否开启指南针
     *
     * @param enable
     *
     */
    void setCompassEnable(boolean enable);

    /**
     * 移除指定标记
     *
     * @param marker 通过{@link #findMarkerByKey(String)}获取
     *
     */
    void removeMarker(CMapMarker marker);

    /**
     * 设置地图中心点
     *
     * @param coord 根据type坐标
     *
     */
    void setMapCenter(CtripMapLatLng coord);

    /**
     * Changes the map center and the zoom level
     *
     * @param scalelevel Zoom level to change to
     *
     * @param animate Whether there is an animation
     *
     */
    void setMapCenterWithZoomLevel(CtripMapLatLng coord, double scalelevel, boolean animate);

    /**
     * Changes the current zoom level
     *
     * @param scalelevel Zoom level to change to
     *
     */
    void setZoomLevel(double scalelevel);

    /**
     * Set the maximum and minimum zoom level
     *
     * @param maxzoomlevel Maximum zoom level
     *
     * @param minzoomlevel Minimum zoom level
     *
     */
    void setMaxAndMinZoomLevel(float maxzoomlevel, float minzoomlevel);

    /* Map Controller */

    /**
     * 清除所有marker标记
     */
    void clearMarker();

    /**
     * 禁用InfoWindow
     */
    void disableInfoWindow();

    /**
     * 获取地图可视区域
     *
     * @return
     *
     */
    LatLngBounds getMapVisibleBounds();

    /**
     * Registers a listener for slide events of the card panel returned by getSlidingUpPanelLayout.
     * Pair each call with removeCardSlidingListener using the same instance.
     */
    void addCardSlidingListener(SlidingUpPanelLayout.PanelSlideListener listener);

    /**
     * Removes a listener added by addCardSlidingListener. It must be the same instance, or it
     * stays registered.
     */
    void removeCardSlidingListener(SlidingUpPanelLayout.PanelSlideListener listener);

    /**
     * Animates to the specified coordinates
     *
     * @param coord Coordinates to
     *
     */
    void animateToCoordinate(CtripMapLatLng coord);

    /**
     * Scaling the specified area
     *
     * @param southwestlatlng
     *
     * @param northeastlatlng
     *
     */
    void zoomToSpan(CtripMapLatLng southwestlatlng, CtripMapLatLng northeastlatlng);

    /**
     * Zoom to the specified area(There will be spacing around the region.)
     *
     * @param southwestlatlng
     *
     * @param northeastlatlng
     *
     * @param insect Spacing around the region
     *
     * @param isanimate
     *
     */
    void zoomToSpanWithPadding(CtripMapLatLng southwestlatlng, CtripMapLatLng northeastlatlng,
                               Map<String, Integer> insect, boolean isanimate);

    /**
     * Make the specified area visible
     *
     * @param listcoord
     *
     */
    void animateToRegion(List<CtripMapLatLng> listcoord);

    /**
     * Renders a colored polylines on the map. <br/>
     *
     * @param newListCoord
     *
     * @param width 折线宽
     *
     * @param color 折线颜色（包含透明）
     *
     * @param ishidedashline
     *
     * @param isapplydrivenpage 是否会影响drivenview的布局
     *
     */
    void drawPolyline(List<CtripMapLatLng> newListCoord, int width, int color, boolean ishidedashline,
                      boolean isapplydrivenpage);

    /**
     * @param listcoord
     *
     * @param insect
     *
     * @param isanimate
     *
     */
    void zoomToSpanWithPadding(List<CtripMapLatLng> listcoord, Map<String, Integer> insect, boolean isanimate);

    /**
     * Make the specified area visible
     *
     * @param listcoord
     *
     * @param insets marginLeft, margin top, marginRight, marginBottom
     *
     */
    void animateToRegionWithPadding(List<CtripMapLatLng> listcoord, Map<String, Integer> insets);

    /**
     * Find markerviewbean by id
     *
     * @param Id
     *
     * @return
     *
     */
    CMapMarker findMarkerByIdentify(String Id);

    /**
     * Find annotation by key
     *
     * @param Id
     *
     * @return
     *
     */
    CMapMarker findMarkerByKey(String Id);

    /**
     * Returns every marker currently on the map. These are the same CMapMarker objects that
     * findMarkerByKey and findMarkerByIdentify look up.
     */
    List<CMapMarker> getAllAnnotations();

    /**
     * Walking path line
     *
     * @param fromcoord
     *
     * @param tocoord
     *
     * @param width
     *
     * @param color
     *
     * @param isdotted Dotted or solid line
     *
     * @param isapplydrivenpage Does it affect the layout of the driven page?
     *
     */
    void drawArcLine(CtripMapLatLng fromcoord, CtripMapLatLng tocoord, int width, int color, boolean isdotted,
                     boolean isapplydrivenpage);

    /**
     * @param corssArrayList
     *
     * @param style
     *
     * @param color
     *
     * @param width
     *
     * @param isapplydrivenpage
     *
     */
    void drawPolygon(List<CtripMapLatLng> corssArrayList, int style, int color, int width,
                     boolean isapplydrivenpage);

    /**
     * @param corssArrayList
     *
     * @param isapplydrivenpage
     *
     */
    void drawPolygonWithId(String pid, List<CtripMapLatLng> corssArrayList, int style, int color, int width,
                           boolean isapplydrivenpage);

    /**
     * @param corssArrayList
     *
     * @param coord
     *
     * @param callback
     *
     */
    void isPolygonContainsPoint(List<CtripMapLatLng> corssArrayList, CtripMapLatLng coord,
                                OnPolygonContainsPointResult callback);

    /**
     * 路径规划
     */
    void searchRoute(CtripMapRouterModel routerModel);

    /**
     * 路径规划
     *
     * @param routerModel
     *
     * @param callback
     *
     */
    void searchRoute(CtripMapRouterModel routerModel, final CMapRouterCallback<T> callback);

    /**
     * 构建路径规划类实例
     *
     * @return
     *
     */
    BaseRouter buildRouter(CtripMapRouterModel routerModel, Bundle bundle, CMapRouterCallback<T> callback);

    /**
     * Calculate the route info
     *
     * @param model
     *
     * @param callback
     *
     */
    void calculatePathInfo(CtripMapRouterModel model, RouterSearchCallback callback);

    /**
     * @param coord
     *
     * @param callback
     *
     */
    void isPointInScreen(CtripMapLatLng coord, OnPointInScreenResultListener callback);

    /**
     * 清除折线
     */
    void clearRouter();

    /**
     * Shows or hides the view returned by getMapNavBarView.
     */
    void setNavBarVisibility(boolean bshow);

    /**
     * Shows or hides the view returned by getMapToolBarView.
     */
    void setToolBarVisibility(boolean bshow);

    /**
     * 获取可视区域左上栏的坐标，宽度和高度
     *
     * @param callback
     */
    void getMapRect(MapRectResultListener callback);

    /**
     * Converts a coordinate to a screen point. The result comes through the callback instead of a
     * return value, like convertPointToLatLng.
     */
    void convertLatLngToPoint(CtripMapLatLng coord, OnMapCoordinateConvertedToPointListener callback);

    /**
     * Convert a screen point to a coordinate
     *
     * @param coord
     *
     * @param callback
     *
     */
    void convertPointToLatLng(Point coord, OnMapPointConvertedToCoordinateListener callback);

    /**
     * Get map attribute information
     *
     * @param callback
     *
     */
    void getMapProperties(OnMapPropertiesGetListener callback);

    /**
     * Get the anchor point of the card control
     *
     * @return
     *
     */
    float getAnchorPoint();

    /**
     * Clear the specified polygon
     *
     * @param key
     *
     */
    void clearPolygonById(String key);

    /**
     * Removes every polygon, including those drawn with drawPolygonWithId. Use clearPolygonById to
     * remove a single one.
     */
    void clearPolygons();

    /**
     * Clears all polylines. The name says it targets the proxy view, so it is separate from
     * clearRouter.
     */
    void clearAllPolyLineForProxyView();

    /**
     * Set the state of the card control
     *
     * @param state
     *
     */
    void setPanelState(SlidingUpPanelLayout.PanelState state);

    /**
     * Whether to display the drag bar at the top of the card control
     *
     * @param bshow
     *
     */
    void setPanelHeadVisibility(boolean bshow);

    /**
     * Set the top text of the card control
     *
     * @param text
     *
     */
    void setPanelHeadText(String text);

    /*斗式浮窗*/

    /**
     * Set the content view of the card control
     *
     * @param view
     *
     */
    void setPanelContentView(@NonNull View view);

    /**
     * Set the card control rolling view, for example: interest point detail, need to set list to support the drag
     *
     * @param view
     *
     */
    void setPanelScrollableView(@NonNull View view);

    /**
     * Set the height of the drag bar
     *
     * @param height
     *
     */
    void setPanelHeight(int height);

    /**
     * Whether the custom map style is enabled
     *
     * @return
     *
     */
    boolean isMapCustomStyleEnable();

    /**
     * Get card control
     *
     * @return
     *
     */
    SlidingUpPanelLayout getSlidingUpPanelLayout();

    /**
     * Hide pop-up window
     */
    void hideAllBubbles();

    /**
     * Set the anchor point of the card control
     *
     * @param anchor
     *
     */
    void setPanelAnchorPoint(float anchor);

    /**
     * Lifecycle hooks. Forward them from the hosting screen so the underlying map view follows its
     * lifecycle.
     */
    void onDestroy();

    void onPause();

    void onResume();

    /**
     * When false, the map stops taking touch input.
     */
    void setMapTouchable(boolean touchable);

    /**
     * Sets the card panel to its expanded height. There is no argument, so the height comes from
     * the implementation.
     */
    void setExpandedHeight();

    /**
     * Returns the center of the bounds that enclose all the given points.
     */
    CtripMapLatLng getBoundsCenter(List<CtripMapLatLng> points);

    /**
     * Takes android.graphics.Point values, not CtripMapLatLng, so the caller must supply them in
     * whatever units the implementation expects.
     */
    CtripMapLatLng getCenterFromRegion(List<android.graphics.Point> coordinates);

    /**
     * Moves the map to latLng. The flag name suggests an effect on coordinates, but its meaning is
     * up to the implementation.
     */
    void moveToPosition(CtripMapLatLng latLng, boolean forward90EffectCoord);

    /**
     * Variant of isPolygonContainsPoint that takes the polygon as android.graphics.Point values
     * instead of CtripMapLatLng.
     */
    void isPolygonContainsPointV2(List<android.graphics.Point> polygon, CtripMapLatLng mLatLng,
                                  OnPolygonContainsPointResult callback);
}
