/*
 * Declares the operations a map view offers its callers: lifecycle, markers and bubbles, circles,
 * polygons and polylines, camera moves and zoom, route search, and screen-coordinate conversion.
 * T, bound to BaseRouter, is the route type the implementation returns through its search
 * callback.
 */
package ctrip.android.map;

import java.util.List;
import java.util.Map;

/**
 * T appears only in the callback overload of searchRoute.
 */
public interface IMapView<T extends BaseRouter> {
    void onResume();
    void onDestroy();

    void enableMapCustomStyle(boolean isDayMode);

    CMapMarker addMarker(CtripMapMarkerModel markerModel);

    void removeMarker(CMapMarker marker);

    void clearMarker();

    List<CMapMarker> getAllAnnotations();

    void hideAllBubbles();


    /*
     * 画线接口
     * */
    void drawCircle(String identify, CtripMapLatLng center, int radius, int strokeWidth, int strokeColor, int fillColor, Map<String, ? extends Object> map);

    void clearCircle(String identify);

    void drawPolygon(List<CtripMapLatLng> polygon,int outLineColorInt,int inLineColorInt,int fillColor,boolean hasBorder);

    void clearRouter();

    void clearAllPolyLineForProxyView();

    void removeRouterByIdentify(String identify);

    void drawPolyline(List<CtripMapLatLng> points, int lineColor, int lineWidth, boolean isDotted, boolean isZoomToSpan);

    /**
     * Same as drawPolyline, with an added identify string that removeRouterByIdentify also takes.
     */
    void drawPolylineWithIdentify(String identify, List<CtripMapLatLng> points, int lineColor, int lineWidth, boolean isDotted, boolean isZoomToSpan);

    void drawPolylineWithIdentifyAndDisplayPriority(String identify, int displayPriority, List<CtripMapLatLng> points, int lineColor, int lineWidth, boolean isDotted, boolean isZoomToSpan);

    void drawArcLine(CtripMapLatLng start, CtripMapLatLng end, int lineColor, int lineWidth, boolean isDotted, boolean isZoomToSpan);

    /*
     * 动画事件
     * */
    void setMapTouchable(boolean touchable);

    void setMapCenter(CtripMapLatLng center);

    void moveToPosition(CtripMapLatLng posi,boolean needAni);

    void setMapCenterWithZoomLevel(CtripMapLatLng posi,double Zoom,boolean change);

    void zoomToSpan(CtripMapLatLng ct1,CtripMapLatLng ct2);

    void zoomToSpanWithPadding(CtripMapLatLng ct1,CtripMapLatLng ct2,Map<String,Integer> paddingMap,boolean isMap);

    /**
     * Takes a list of points where the other overload takes two corners; paddingMap maps string
     * keys to Integer values.
     */
    void zoomToSpanWithPadding(List<CtripMapLatLng> ctList,Map<String,Integer> paddingMap,boolean change);

    void setZoomLevel(double leavel);

    /**
     * 路由查询
     * */

    void searchRoute(CtripMapRouterModel routerModel);

    /**
     * The callback is typed with the interface's T, so it receives the implementation's own router
     * type.
     */
    void searchRoute(CtripMapRouterModel routerModel, CMapRouterCallback<T> callback);

    void calculatePathInfo(CtripMapRouterModel routerModel, RouterSearchCallback CallBack);

    void onPause();

    /**
     * The result comes back through the listener rather than as a return value.
     */
    void convertLatLngToPoint(CtripMapLatLng latLng, OnMapCoordinateConvertedToPointListener listener);
}
