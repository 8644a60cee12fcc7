/*
 * Drives route planning and drawing on a WebView-backed map: it turns a route model into
 * JavaScript calls on the bound view, and turns the script's replies into success or failure
 * callbacks. calculate and draw both build their payload with getMapRouterParams, which tags it
 * with the router's random key; remove later sends that same key so the script can find the line.
 * calculate first registers a reply handler on the view and then runs the script. The handler
 * writes distance and duration back into the route model before reporting. RouterBuilder collects
 * the four constructor arguments, and a missing view, model or endpoint makes calculate and draw
 * report failure at once.
 */
package ctrip.android.map.google;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.model.LatLng;

import ctrip.android.map.BaseRouter;
import ctrip.android.map.CMapRouterCallback;
import ctrip.android.map.CtripMapRouterModel;
import ctrip.android.map.ICtripRouter;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 基于 WebView 在 Google 地图实现的 Router
 */
public class CGoogleRouter extends BaseRouter implements ICtripRouter {

    private CGoogleMapView mBindedView;
    /**
     * Generated once per instance and never reassigned; the same value goes out as the payload id
     * when drawing and as the argument when removing.
     */
    private String mRouterKey = UUID.randomUUID().toString();
    /**
     * Same object that getMapRouterModel returns, so distance and duration written by calculate's
     * reply handler are visible to callers through it.
     */
    private CtripMapRouterModel mParamsModel;
    /**
     * May be null; every callback path checks it first, so a router without a callback simply runs
     * without reporting.
     */
    private CMapRouterCallback<CGoogleRouter> mMapRouterCallback;
    private Bundle mExtraInfo;

    public CGoogleRouter(CGoogleMapView bindedView, CtripMapRouterModel routerParams,
                      CMapRouterCallback<CGoogleRouter> mapRouterCallback, Bundle extraInfo) {
        this.mBindedView = bindedView;
        this.mParamsModel = routerParams;
        this.mMapRouterCallback = mapRouterCallback;
        this.mExtraInfo = extraInfo;
    }

    private void buildFailedCallback() {
        if (mMapRouterCallback != null)
            mMapRouterCallback.onMapRouterCallback(false, this);
    }

    private void buildSuccessCallback() {
        if (mMapRouterCallback != null)
            mMapRouterCallback.onMapRouterCallback(true, this);
    }

    /**
     * Builds the script payload from the model. The start point is converted in place with
     * convertWGS84LatLng before it is read, so the model's start object is changed by this call.
     * Type comes from the router type's mName, and color and width pass through as the model's
     * ints. calculate and draw check the view, the model and both points before calling this.
     */
    private MapRouterParams getMapRouterParams() {
        MapRouterParams paramsModel = new MapRouterParams();
        CGoogleMapView.MapLatLngParams latLngParams_start = new CGoogleMapView.MapLatLngParams();
        this.mParamsModel.mStartLatLng.convertWGS84LatLng();
        latLngParams_start.lat = this.mParamsModel.mStartLatLng.getLatitude();
        latLngParams_start.lng = this.mParamsModel.mStartLatLng.getLongitude();
        paramsModel.start = latLngParams_start;
        CGoogleMapView.MapLatLngParams latLngParams_end = new CGoogleMapView.MapLatLngParams();
        latLngParams_end.lat = this.mParamsModel.mEndLatLng.getLatitude();
        latLngParams_end.lng = this.mParamsModel.mEndLatLng.getLongitude();
        paramsModel.end = latLngParams_end;
        paramsModel.type = this.mParamsModel.mRouterType.mName;
        paramsModel.id = this.mRouterKey;
        paramsModel.routeColor = this.mParamsModel.color;
        paramsModel.routeWidth = this.mParamsModel.width;

        return paramsModel;
    }


    /**
     * 路径规划
     */
    public void calculate() {
        // With any of these null, the failure callback fires synchronously and no script runs.
        if (mBindedView == null || mParamsModel == null || mParamsModel.mStartLatLng == null || mParamsModel.mEndLatLng == null) {
            buildFailedCallback();
            return;
        }

        // The handler is set on the view before the script runs, so a reply to this call finds it
        // already in place.
        mBindedView.setOnRouteLineCallback(new CGoogleMapView.OnRouteLineCallback() {
            @Override
            public void onRouteLineCallback(final String json) {
                // The reply must carry status, distance and duration. If any key is missing or the
                // text is not valid JSON, the failure callback fires.
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    boolean state = jsonObject.getBoolean("status");
                    // Distance and duration are stored before status is checked, so a reply with
                    // status false still updates them in the model.
                    mParamsModel.mDistance = jsonObject.getDouble("distance");
                    mParamsModel.mDuration = jsonObject.getDouble("duration");

                    CGoogleRouter.this.onMapRouterCallback(state);
                } catch (Exception e) {
                    buildFailedCallback();
                }

            }
        });
        MapRouterParams paramsModel = getMapRouterParams();

        // fastjson writes the public fields of MapRouterParams as one object argument with keys
        // type, id, routeColor, routeWidth, start and end.
        String js = "calculateRouteLine(" + JSON.toJSONString(paramsModel) + ");";
        mBindedView.executeJS(js);
    }


    /**
     * 路径绘制
     */
    @Override
    public void draw() {
        // draw registers no reply handler of its own, so this guard is the only place it reports
        // through the callback.
        if (mBindedView == null || mParamsModel == null || mParamsModel.mStartLatLng == null || mParamsModel.mEndLatLng == null) {
            buildFailedCallback();
            return;
        }

        MapRouterParams paramsModel = getMapRouterParams();

        String js = "drawRouteLine(" + JSON.toJSONString(paramsModel) + ");";
        mBindedView.executeJS(js);
    }

    /**
     * Draws a free polyline that is not tied to the router key; with no bound view, the failure
     * callback fires instead. Example: 0xFFFF0000 gives hex text "ffff0000", and its last six
     * digits give "#ff0000".
     */
    public void drawPolyline(List<SimpleCoordinate> coords, int color, int lineWidth, boolean isDashLine) {
        if (mBindedView != null) {
            MapPolylineParams params = new MapPolylineParams();
            params.coords = coords;
            // 8 位十六进制颜色去掉 alpha 部分
            params.strokeColor = "#" + (Integer.toHexString(color).length() == 8 ? Integer.toHexString(color).substring(2) : Integer.toHexString(color));
            params.lineWidth = lineWidth;
            params.isDashLine = isDashLine;
            String js = "drawPolyLine(" + JSON.toJSONString(params) + ");";
            mBindedView.executeJS(js);
        } else
            buildFailedCallback();
    }

    @Override
    public void drawWithPadding(boolean isAutoZoomOut, int leftPadding, int topPadding, int rightPadding, int bottomPadding) {
        //先忽略间距,直接绘制
        draw();
    }

    public Bundle getExtraInfo() {
        return mExtraInfo;
    }

    public CtripMapRouterModel getMapRouterModel() {
        return mParamsModel;
    }

    public String getRouterKey() {
        return mRouterKey;
    }

    /**
     * Maps the script's status to the matching helper; both helpers skip silently when no callback
     * was supplied.
     */
    void onMapRouterCallback(final boolean isSuccess) {
        if (isSuccess)
            buildSuccessCallback();
        else
            buildFailedCallback();
    }

    void onMapRouterClickCallback() {
        if (mMapRouterCallback != null)
            mMapRouterCallback.onMapRouterClickCallback(this);
    }

    /**
     * 移除路径
     */
    public void remove() {
        // The key is wrapped in single quotes inside the script; UUID text holds only hex digits
        // and dashes, so it needs no escaping.
        if (mBindedView != null && !TextUtils.isEmpty(mRouterKey)) {
            String js = "removeRouteLine('" + mRouterKey + "');";
            mBindedView.executeJS(js);
        }
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.mExtraInfo = extraInfo;
    }

    /**
     * Removes the drawn line first, while the view is still bound. After the reference is dropped,
     * calculate, draw and drawPolyline only report failure, and remove does nothing.
     */
    public void destory() {
        remove();
        mBindedView = null;
        mBindedView = null;
    }

    @Override
    public List<LatLng> getLinePoints() {
        return null;
    }

    /**
     * Every field starts null and build passes them on unchecked; a missing view or model shows up
     * later as a failure callback from calculate or draw.
     */
    public static class RouterBuilder {

        private CGoogleMapView mBindedView;
        private CtripMapRouterModel mParamsModel;
        private CMapRouterCallback<CGoogleRouter> mMapRouterCallback;
        private Bundle mExtraInfo;

        public CGoogleRouter build() {
            return new CGoogleRouter(mBindedView, mParamsModel, mMapRouterCallback, mExtraInfo);
        }

        public RouterBuilder setBindedView(CGoogleMapView view) {
            this.mBindedView = view;
            return this;
        }

        public RouterBuilder setExtraInfo(Bundle extraInfo) {
            this.mExtraInfo = extraInfo;
            return this;
        }

        public RouterBuilder setMapRouterCallback(CMapRouterCallback<CGoogleRouter> callback) {
            this.mMapRouterCallback = callback;
            return this;
        }

        public RouterBuilder setRouterModel(CtripMapRouterModel paramsModel) {
            this.mParamsModel = paramsModel;
            return this;
        }
    }

    /**
     * Payload for calculateRouteLine and drawRouteLine; fastjson uses the public field names as
     * the JSON keys the script reads.
     */
    public static class MapRouterParams implements Serializable {

        public String type;
        public String id;
        public int routeColor;
        public int routeWidth;
        public CGoogleMapView.MapLatLngParams start;
        public CGoogleMapView.MapLatLngParams end;
    }

    /*
    * "coords":[{"lat":22.87386878735048,"lng":108.38671607046967},{"lat":22.87405321611824,"lng":108.38610837625718},{"lat":22.874024332356612,"lng":108.38565316293546},{"lat":22.873991851593558,"lng":108.38503004075447},{"lat":22.873934804096552,"lng":108.38441635214772},{"lat":22.87384048632239,"lng":108.3838132206108},
    *  "strokeColor":"#ff0000","lineWidth":20,"isDashLine":true
    *
    * */
    public static class MapPolylineParams {

        public List<SimpleCoordinate> coords;
        /**
         * "#rrggbb" text built by drawPolyline from an int color.
         */
        public String strokeColor;
        public int lineWidth;
        public boolean isDashLine;
    }

    /**
     * One polyline vertex, serialized with lat and lng keys as in the sample above
     * MapPolylineParams.
     */
    public static class SimpleCoordinate {

        public double lat;
        public double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public SimpleCoordinate(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }

        public SimpleCoordinate() {
        }
    }
}
