/*
 * Wraps the Baidu route-planning search to compute driving and walking routes between two points,
 * and optionally draws them on a bound CBaiduMapView. The public entry points (draw, calculate,
 * calculateBoth, drawAndCaculateBoth and drawWithPadding) reset the shared counters and flags and
 * then call searchRouter. Results arrive through the OnGetRoutePlanResultListener callbacks, which
 * write durations and distances back into the shared CtripMapRouterModel. Those callbacks draw an
 * overlay only when the request is not calculation-only, and then report to CMapRouterCallback. In
 * both-modes, success is reported only once two results have been counted. A separate polyline
 * path draws caller-supplied points without any search.
 */
package ctrip.android.map.baidu;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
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

import ctrip.android.map.BaseRouter;
import ctrip.android.map.CMapRouterCallback;
import ctrip.android.map.CtripMapLatLng;
import ctrip.android.map.CtripMapRouterModel;
import ctrip.android.map.ICtripRouter;
import ctrip.business.map.CtripBaiduDrivingRouteOverlay;
import ctrip.business.map.CtripBaiduOverlayManager;
import ctrip.business.map.CtripBaiduWalkingRouteOverlay;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class CBaiduRouter extends BaseRouter implements OnGetRoutePlanResultListener, BaiduMap.OnPolylineClickListener, ICtripRouter {
    private CBaiduMapView mCMapView;
    private CMapRouterCallback<CBaiduRouter> mMapRouterCallback;
    private CtripMapRouterModel mParamsModel;
    private CtripBaiduOverlayManager mMapRouterOverlay;
    /**
     * Random per instance, so each router object has its own key for the lifetime of the object.
     */
    private String mRouterKey = UUID.randomUUID().toString();
    private Bundle mExtraInfo;//扩展信息
    /**
     * Only incremented while mBothCaculate is set; buildSuccessCallback compares it against 2.
     */
    private int mCountCallback;//计算和绘制成功回调 次数统计,用于 计算并绘制
    /**
     * When true, searchRouter issues both a walking and a driving search, whatever mRouterType
     * says.
     */
    private boolean mBothCaculate;//是否同时计算驾车和步行
    /**
     * When true, result handlers only fill the model's duration and distance fields and never
     * touch the map.
     */
    private boolean mCalculateMark;//是否仅计算

    /**
     * 业务类型
     */
    public String mBizType;

    /**
     * 不使用默认地图时段padding
     */
    private boolean mWithPadding;
    /**
     * The -1 values are only placeholders; they are used only after drawWithPadding has replaced
     * them and set mWithPadding.
     */
    private int paddingLeft = -1;
    private int paddingTop = -1;
    private int paddingRight = -1;
    private int paddingBottom = -1;

    public CBaiduRouter(CBaiduMapView bindedView, CtripMapRouterModel paramsModel,
                        CMapRouterCallback<CBaiduRouter> mapRouterCallback, Bundle extraInfo) {
        mCMapView = bindedView;
        mParamsModel = paramsModel;
        mMapRouterCallback = mapRouterCallback;
        mExtraInfo = extraInfo;

        //ubt
        HashMap<String, Object> hashMap = new HashMap<>();
        // mBizType has not been assigned yet inside the constructor, so the logged value falls
        // back to the bound view's biz type whenever StringUtil.isEmpty treats it as empty.
        hashMap.put("biztype", StringUtil.isEmpty(mBizType) && mCMapView != null ? mCMapView.getBizType() : mBizType);
        UBTLogUtil.logTrace("o_map_component_path", hashMap);
    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
        // Any error code, a missing list, an empty list or a null first line counts as failure;
        // only the first route line is ever used.
        if (drivingRouteResult == null || drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR || drivingRouteResult.getRouteLines() == null || drivingRouteResult.getRouteLines().isEmpty() || (drivingRouteResult.getRouteLines().get(0) == null)) {
            buildFailedCallback();
        } else {
            // Counted before drawing, so in both-mode the walking and driving results together
            // bring the count to 2.
            if (mBothCaculate)
                mCountCallback++;//同时计算完一次，回调次数+1

            int animateDuration = 0;
            DrivingRouteLine driveLine = drivingRouteResult.getRouteLines().get(0);
            if (mParamsModel != null) {
                animateDuration = mParamsModel.mAnimateDuration;
                // A null router type is treated as driving, matching searchRouter; for any other
                // type the driving figures go into the extra fields instead.
                if (mParamsModel.mRouterType == null || mParamsModel.mRouterType == CtripMapRouterModel.RouterType.DRIVING) {
                    mParamsModel.mDuration = driveLine.getDuration();
                    mParamsModel.mDistance = driveLine.getDistance();
                } else {
                    mParamsModel.mExtraDuration = driveLine.getDuration();
                    mParamsModel.mExtraDistance = driveLine.getDistance();
                }
            }

            // The route is drawn only when the requested type is driving (or null), so in
            // drawAndCaculateBoth with WALKING the driving result only fills mExtraDuration and
            // mExtraDistance.
            if (!mCalculateMark && mCMapView != null && mCMapView.getBaiduMap() != null && (mParamsModel.mRouterType == null || mParamsModel.mRouterType == CtripMapRouterModel.RouterType.DRIVING)) {
                if (mMapRouterOverlay != null) {
                    // Removes this router's previous overlay, so repeated draws replace the line
                    // rather than stacking copies.
                    mMapRouterOverlay.removeFromMap();
                }
                //cleanalloverlay
                if (mParamsModel.clearPreRoute) {
                    // Clears routers registered on the view, which is wider than removing only
                    // this router's own overlay.
                    mCMapView.clearRouter();
                }
                CtripBaiduDrivingRouteOverlay static_routeOverlay = new CtripBaiduDrivingRouteOverlay(mCMapView.getBaiduMap());
                static_routeOverlay.setData(driveLine);
                static_routeOverlay.setShowDirection(mParamsModel.isShowDirection);
                static_routeOverlay.setDestinationForward(mParamsModel.isDestinationForward);
                static_routeOverlay.setSupportTraffic(mParamsModel.supportTraffic);
                // A color or width of 0 means "unset", so the hard-coded default color and width
                // 12 are applied instead.
                static_routeOverlay.setRouteLineColor(mParamsModel.color == 0 ? 0xFF00A8FF : mParamsModel.color);
                static_routeOverlay.setRouteLineWidth(mParamsModel.width == 0 ? 12 : mParamsModel.width);
                static_routeOverlay.setFromCRN(mParamsModel.isFromCRN);

                static_routeOverlay.addToMap();
                if (mParamsModel != null && mParamsModel.needSpan) {
                    // Padding set through drawWithPadding takes priority over the animated zoom,
                    // and only when needSpan is set.
                    if (mWithPadding) {
                        static_routeOverlay.zoomToSpanWithPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                    } else {
                        static_routeOverlay.zoomToSpan(animateDuration);
                    }
                }
                static_routeOverlay.setPolineClick(this);
                mMapRouterOverlay = static_routeOverlay;
                // Registers the router with the view only after the overlay is on the map.
                mCMapView.addRouter(this);
            }
            buildSuccessCallback();
        }
    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
        // Same failure rules as the driving handler.
        if (walkingRouteResult == null || walkingRouteResult.error != SearchResult.ERRORNO.NO_ERROR || walkingRouteResult.getRouteLines() == null || walkingRouteResult.getRouteLines().isEmpty() || (walkingRouteResult.getRouteLines().get(0) == null)) {
            buildFailedCallback();
        } else {
            if (mBothCaculate)
                mCountCallback++;//同时计算完一次，回调次数+1

            int animateDuration = 0;
            WalkingRouteLine walkLine = walkingRouteResult.getRouteLines().get(0);
            if (mParamsModel != null) {
                animateDuration = mParamsModel.mAnimateDuration;
                // Unlike driving, a null type is not treated as walking, so with a null type these
                // figures land in the extra fields.
                if (mParamsModel.mRouterType == CtripMapRouterModel.RouterType.WALKING) {
                    mParamsModel.mDuration = walkLine.getDuration();
                    mParamsModel.mDistance = walkLine.getDistance();
                } else {
                    mParamsModel.mExtraDuration = walkLine.getDuration();
                    mParamsModel.mExtraDistance = walkLine.getDistance();
                }
            }

            // Drawn only when the type is explicitly WALKING; a null type never draws a walking
            // route.
            if (!mCalculateMark && mCMapView != null && mCMapView.getBaiduMap() != null && mParamsModel.mRouterType == CtripMapRouterModel.RouterType.WALKING) {
                if (mMapRouterOverlay != null) {
                    mMapRouterOverlay.removeFromMap();
                }
                if (mParamsModel.clearPreRoute) {
                    mCMapView.clearRouter();
                }
                CtripBaiduWalkingRouteOverlay static_routeOverlay = new CtripBaiduWalkingRouteOverlay(mCMapView.getBaiduMap());
                static_routeOverlay.setData(walkLine);
                static_routeOverlay.setShowDirection(mParamsModel.isShowDirection);
                static_routeOverlay.setDestinationForward(mParamsModel.isDestinationForward);
                static_routeOverlay.setSupportTraffic(mParamsModel.supportTraffic);
                // Walking uses its own default color when color is 0.
                static_routeOverlay.setRouteLineColor(mParamsModel.color == 0 ? 0xFF69D200 : mParamsModel.color);
                static_routeOverlay.setRouteLineWidth(mParamsModel.width == 0 ? 12 : mParamsModel.width);
                static_routeOverlay.setFromCRN(mParamsModel.isFromCRN);

                static_routeOverlay.addToMap();
                if (mParamsModel != null && mParamsModel.needSpan) {
                    if (mWithPadding) {
                        static_routeOverlay.zoomToSpanWithPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                    } else {
                        static_routeOverlay.zoomToSpan(animateDuration);
                    }
                }
                static_routeOverlay.setPolineClick(this);
                mMapRouterOverlay = static_routeOverlay;
                mCMapView.addRouter(this);
            }
            buildSuccessCallback();
        }
    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
    }


    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }

    private void searchRouter() {
        // A new search instance is created on every call, and both requests share this router as
        // their listener.
        RoutePlanSearch mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);

        // Walking is requested first, but results arrive through the listener callbacks, so the
        // order of the two results is not fixed by this order of calls.
        if (mBothCaculate || CtripMapRouterModel.RouterType.WALKING == mParamsModel.mRouterType) {    //步行计算
            // Start and end points are converted with convertBD02LatLng before they are passed to
            // the search.
            WalkingRoutePlanOption option = new WalkingRoutePlanOption().from(PlanNode.withLocation(mParamsModel.mStartLatLng.convertBD02LatLng())).to(PlanNode.withLocation(mParamsModel.mEndLatLng.convertBD02LatLng()));
            mSearch.walkingSearch(option);
        }
        // Example: with mRouterType null and mBothCaculate false, only the driving search runs;
        // with WALKING and mBothCaculate true, both searches run.
        if (mBothCaculate || (mParamsModel.mRouterType == null || CtripMapRouterModel.RouterType.DRIVING == mParamsModel.mRouterType)) {    //驾车计算
            //设置起终点
            DrivingRoutePlanOption option = new DrivingRoutePlanOption().policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_TIME_FIRST).from(PlanNode.withLocation(mParamsModel.mStartLatLng.convertBD02LatLng())).to(PlanNode.withLocation(mParamsModel.mEndLatLng.convertBD02LatLng()));
            //设置途径点
            if (mParamsModel.mPassByPoints != null && !mParamsModel.mPassByPoints.isEmpty()) {
                List<PlanNode> nodes = new ArrayList<PlanNode>();
                for (CtripMapLatLng item : mParamsModel.mPassByPoints) {
                    nodes.add(PlanNode.withLocation(item.convertBD02LatLng()));
                }
                // Pass-by points are only applied to driving; the walking option never receives
                // them.
                option.passBy(nodes);
            }
            //设置路况情况
            if (mParamsModel.isShowDirection) {
                // Traffic data is requested when isShowDirection is set, not when supportTraffic
                // is set.
                option.trafficPolicy(DrivingRoutePlanOption.DrivingTrafficPolicy.ROUTE_PATH_AND_TRAFFIC);
            }
            mSearch.drivingSearch(option);
        }
    }

    @Override
    public void draw() {
        // Drawing needs a bound view, while calculate and calculateBoth only need the model and
        // both coordinates.
        if (mCMapView != null && mParamsModel != null && mParamsModel.mStartLatLng != null && mParamsModel.mEndLatLng != null) {
            // The count and flags are reset before each new search so that results from an earlier
            // request do not carry over.
            mCountCallback = 0;
            mCalculateMark = false;
            mBothCaculate = false;
            searchRouter();
        } else {
            buildFailedCallback();
        }
    }

    /**
     * Runs only the search matching mRouterType and fills the model without drawing.
     */
    public void calculate() {

        if (mParamsModel != null && mParamsModel.mStartLatLng != null && mParamsModel.mEndLatLng != null) {
            mCountCallback = 0;
            mCalculateMark = true;
            mBothCaculate = false;
            searchRouter();
        } else {
            buildFailedCallback();
        }

    }

    /**
     * Runs both searches without drawing; the primary figures come from the type matching
     * mRouterType and the other search fills the extra fields.
     */
    public void calculateBoth() {
        if (mParamsModel != null && mParamsModel.mStartLatLng != null && mParamsModel.mEndLatLng != null) {
            mCountCallback = 0;
            mCalculateMark = true;
            mBothCaculate = true;
            searchRouter();
        } else {
            buildFailedCallback();
        }
    }

    /**
     * 同时出 驾车 和 步行 的线路
     */
    public void drawAndCaculateBoth() {
        // Both searches run, but only the route matching mRouterType is drawn.
        if (mCMapView != null && mParamsModel != null && mParamsModel.mStartLatLng != null && mParamsModel.mEndLatLng != null) {
            mCountCallback = 0;
            mCalculateMark = false;
            mBothCaculate = true;
            searchRouter();
        } else {
            buildFailedCallback();
        }
    }

    /**
     * Fires on each failure separately, so in both-mode one failed search reports false at once,
     * even if the other search succeeds later.
     */
    private void buildFailedCallback() {
        if (mMapRouterCallback != null) {
            mMapRouterCallback.onMapRouterCallback(false, this);
        }
    }

    private void buildSuccessCallback() {
        if (mMapRouterCallback != null) {
            if (mBothCaculate) {
                // Example: in calculateBoth, the first result leaves the count at 1 and nothing is
                // reported; the second brings it to 2 and reports true once. If one search fails,
                // the count stops at 1 and success is never reported.
                if (mCountCallback >= 2) {
                    mMapRouterCallback.onMapRouterCallback(true, this);
                }
            } else {
                mMapRouterCallback.onMapRouterCallback(true, this);
            }
        }

    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        if (mMapRouterCallback != null) {
            // Any polyline click handled here is forwarded with this router, not with the clicked
            // polyline.
            mMapRouterCallback.onMapRouterClickCallback(this);
        }
        return false;
    }

    /**
     * Maps each search error code to a readable message; null and any code not listed fall through
     * to the unknown-error text.
     */
    private String getFailedReason(SearchResult.ERRORNO errorcode) {
        if (errorcode == null) {
            return "未知错误";
        }
        switch (errorcode) {
            case NO_ERROR:
                return "检索结果正常返回";
            case RESULT_NOT_FOUND:
                return "没有找到检索结果";
            case AMBIGUOUS_KEYWORD:
                return "检索词有岐义";
            case AMBIGUOUS_ROURE_ADDR:
                return "检索地址有岐义";
            case NOT_SUPPORT_BUS:
                return "该城市不支持公交搜索";
            case NOT_SUPPORT_BUS_2CITY:
                return "不支持跨城市公交";
            case ST_EN_TOO_NEAR:
                return "起终点太近";
            case KEY_ERROR:
                return "key有误";
            case PERMISSION_UNFINISHED:
                return "授权未完成";
            case NETWORK_TIME_OUT:
                return "网络超时";
            case NETWORK_ERROR:
                return "网络错误";
            case POIINDOOR_BID_ERROR:
                return "poi室内检索bid错误";
            case POIINDOOR_FLOOR_ERROR:
                return "poi室内检索floor错误";
            case POIINDOOR_SERVER_ERROR:
                return "poi室内检索服务错误";
            case INDOOR_ROUTE_NO_IN_BUILDING:
                return "室内路线规划起点、终点不在支持室内路径规划的位置";
            case INDOOR_ROUTE_NO_IN_SAME_BUILDING:
                return "室内路线规划起终点不在同一个室内";
            case MASS_TRANSIT_SERVER_ERROR:
                return "跨城公共交通服务器内部错误";
            case MASS_TRANSIT_OPTION_ERROR:
                return "跨城公共交通错误码：参数无效";
            case MASS_TRANSIT_NO_POI_ERROR:
                return "跨城公共交通没有匹配的POI";
            case SEARCH_SERVER_INTERNAL_ERROR:
                return "服务器内部错误";
            case SEARCH_OPTION_ERROR:
                return "参数错误";
            case REQUEST_ERROR:
                return "请求错误";
        }
        return "未知错误";
    }


    public CtripMapRouterModel getRouterModel() {
        return mParamsModel;
    }

    public String getRouterKey() {
        return mRouterKey;
    }

    public CtripMapRouterModel.RouterType getRouterType() {
        return mParamsModel != null ? mParamsModel.mRouterType : null;
    }

    /**
     * Delegates to remove; neither method clears mMapRouterOverlay or unregisters this router from
     * the view.
     */
    public void destory() {
        remove();
    }

    public void remove() {
        if (mMapRouterOverlay != null) {
            mMapRouterOverlay.removeFromMap();
        }
    }

    public Bundle getExtraInfo() {
        return mExtraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        mExtraInfo = extraInfo;
    }

    /**
     * Collects the constructor arguments; any setter not called passes null to the constructor.
     */
    public static class RouterBuilder {
        private CBaiduMapView mBindedView;
        private CtripMapRouterModel mParamsModel;
        private CMapRouterCallback<CBaiduRouter> mMapRouterCallback;
        private Bundle mExtraInfo;

        public RouterBuilder setBindedView(CBaiduMapView bindedView) {
            mBindedView = bindedView;
            return this;
        }

        public RouterBuilder setRouterModel(CtripMapRouterModel paramsModel) {
            mParamsModel = paramsModel;
            return this;
        }

        public RouterBuilder setMapRouterCallback(CMapRouterCallback<CBaiduRouter> mapRouterCallback) {
            mMapRouterCallback = mapRouterCallback;
            return this;
        }

        public RouterBuilder setExtraInfo(Bundle bundle) {
            mExtraInfo = bundle;
            return this;
        }

        public CBaiduRouter build() {
            return new CBaiduRouter(mBindedView, mParamsModel, mMapRouterCallback, mExtraInfo);
        }

    }

    /**
     * 绘制线路
     */
    public void drawPolyLine(List<LatLng> list, int color, int width, boolean dotLine) {
        // Uses a null identifier and, through the next method, a display priority of 0.
        drawPolylineWithIdentify(null, list, color, width, dotLine);
    }

    /* 绘制线路
     */
    public void drawPolylineWithIdentify(String identify, List<LatLng> list, int color, int width, boolean dotLine) {
        drawPolylineWithIdentifyAndDisplayPriority(identify, 0, list, color, width, dotLine);
    }

    /**
     * 绘制线路
     *
     * @param identify        线路自定义标识
     * @param displayPriority 显示优先级 默认为0
     * @param list            经纬度数组
     * @param color           线路颜色
     * @param width           线路宽度
     * @param dotLine         是否是虚线
     */
    public void drawPolylineWithIdentifyAndDisplayPriority(String identify, int displayPriority, List<LatLng> list, int color, int width, boolean dotLine) {

        // Fails without drawing when there is no map or no points; the route model is not
        // consulted anywhere on this path.
        if (mCMapView == null || mCMapView.getBaiduMap() == null || list == null || list.size() == 0) {
            buildFailedCallback();
            return;
        }
        // mBothCaculate is not reset here, so after a both-mode request the success callback below
        // is withheld, because the count stays at 0.
        mCountCallback = 0;

        if (mMapRouterOverlay != null) {
            mMapRouterOverlay.removeFromMap();
        }
        // The walking overlay is reused to draw raw points, and the line is dashed when dotLine is
        // true; no zoom to span is applied.
        CtripBaiduWalkingRouteOverlay polylineOverlay = new CtripBaiduWalkingRouteOverlay(mCMapView.getBaiduMap());
        polylineOverlay.setPoints(list);
        polylineOverlay.setRouteLineColor(color);
        polylineOverlay.setRouteLineWidth(width);
        polylineOverlay.setDash(dotLine);
        polylineOverlay.setDisplayPriority(displayPriority);
        polylineOverlay.addToMap();
        // Replaces the tracked overlay, so a later draw or remove acts on this polyline.
        mMapRouterOverlay = polylineOverlay;

        //添加至container
        mCMapView.addRouter(identify, this);

        buildSuccessCallback();
    }

    @Override
    public void drawWithPadding(boolean directionFlag, int left, int top, int right, int bottom) {
        // The padding values persist on the router, so later plain draw() calls also use them
        // while mWithPadding stays true.
        mWithPadding = directionFlag;
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        draw();
    }

    public CtripMapRouterModel getMapRouterModel() {
        return this.mParamsModel;
    }

    @Override
    public List<LatLng> getLinePoints() {
        // Returns null until something has been drawn; after remove() it still returns the points
        // of the removed overlay.
        if (mMapRouterOverlay != null) {
            return mMapRouterOverlay.getOverlayStepsLatLng();
        }
        return null;
    }
}
