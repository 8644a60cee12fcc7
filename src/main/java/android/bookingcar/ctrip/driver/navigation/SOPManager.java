/*
 * Drives the arrival steps of a car order during in-app AMap navigation. startNavi stores the
 * order's NaviInfoModel and opens the route page; through its callback it gets a slide bar from
 * createSopView and keeps the latest location. Releasing the slider reverse-geocodes that
 * location, fills a ChangeStatusRequest and passes it to changeStatus, which posts it and updates
 * the bar's label. The shared wayPointArrived flag picks the step: the first success with a way
 * point marks it reached. The next success reports final arrival, then five seconds later closes
 * the current page and opens the order page.
 */
package android.bookingcar.ctrip.driver.navigation;

import android.app.Activity;
import android.bookingcar.ctrip.driver.R;
import android.bookingcar.ctrip.driver.navigation.model.ChangeStatusManager;
import android.bookingcar.ctrip.driver.navigation.model.NaviInfoModel;
import android.bookingcar.ctrip.driver.navigation.view.SlideRightView;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.AmapPageType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.bus.Bus;
import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.sp.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class SOPManager {


    //标志是否到达接送点 false:未到达  true ：到达
    private boolean wayPointArrived = false;

    /**
     * Set while a status request is in flight and cleared by both callbacks, so a second slide
     * during that time sends nothing.
     */
    private boolean requestInProgress = false;

    /**
     * Set by startNavi and read by the bottom bar, the slider handler and changeStatus, so
     * startNavi has to run before any of them.
     */
    private NaviInfoModel naviInfo;

    /**
     * Last position reported by the navigation page's onLocationChange. Until the first report
     * arrives, releasing the slider sends no request.
     */
    private AMapNaviLocation currentLocation;

    /**
     * Label of the most recently created bottom bar. changeStatus writes the pending text and the
     * results into it.
     */
    private TextView statusText;

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, and the user still has to press
     * call.
     */
    public void dialPhone(Activity activity, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        activity.startActivity(intent);
    }

    /**
     * Posts the request to the URL in naviInfo and turns the outcome into label text. On success
     * it advances the arrival step held in wayPointArrived; on failure it restores the label and
     * shows a toast.
     */
    public void changeStatus(ChangeStatusManager.ChangeStatusRequest request) {
        // Captured before the label changes, so it can be restored when the request fails or the
        // server rejects it.
        String orginText = statusText.getText().toString();
        statusText.setText("请求中...");
        if (requestInProgress) {
            return;
        }
        requestInProgress = true;
        // The response body is parsed as ChangeStatusResponse, and both callbacks below work on
        // that type.
        CTHTTPRequest httpRequest =
                CTHTTPRequest.buildHTTPRequest(naviInfo.getReqUrl(), request,
                        ChangeStatusManager.ChangeStatusResponse.class);
        CTHTTPClient.getInstance().sendRequest(httpRequest, new CTHTTPCallback<ChangeStatusManager.ChangeStatusResponse>() {
            @Override
            public void onError(CTHTTPError cthttpError) {
                requestInProgress = false;
                if (orginText != null) {
                    statusText.setText(orginText);
                }

            }

            @Override
            public void onResponse(CTHTTPResponse<ChangeStatusManager.ChangeStatusResponse> cthttpResponse) {
                requestInProgress = false;
                // Only a response whose restStatus.rcode equals "000000" counts as success.
                // Anything else restores the label and shows the server's rmsg, or a generic
                // network error toast when rmsg is absent.
                if (cthttpResponse != null && cthttpResponse.responseBean != null && cthttpResponse.responseBean.restStatus != null
                        && cthttpResponse.responseBean.restStatus.rcode.equals("000000")) {

                    // The first success while a way point exists marks the way point reached and
                    // names the next stop by pickupType. Values 1 and 3 show the pickup-point
                    // text, and any other value shows the return-point text; for example,
                    // pickupType 2 shows 到达还车点.
                    if (!wayPointArrived && naviInfo.getWayAddress() != null) {
                        wayPointArrived = true;
                        if (naviInfo != null) {
                            if (naviInfo.getPickupType() == 1) {
                                statusText.setText("到达取车点");
                            } else if (naviInfo.getPickupType() == 3) {
                                statusText.setText("到达取车点");
                            } else {
                                statusText.setText("到达还车点");
                            }
                        }
                    } else {
                        // Final arrival. After 5000 ms the current activity is finished and the
                        // CRN container is opened with the order's page URL.
                        statusText.setText("已到达");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (FoundationContextHolder.getCurrentActivity() != null) {
                                    FoundationContextHolder.getCurrentActivity().finish();
                                    Bus.callData(FoundationContextHolder.getCurrentActivity(), "reactnative/START_CRN_CONTAINER", naviInfo.getPageUrl());
                                }
                            }
                        }, 5000);
                    }
                } else {
                    if (orginText != null) {
                        statusText.setText(orginText);
                    }
                    if (cthttpResponse.responseBean != null && cthttpResponse.responseBean.restStatus != null
                            && cthttpResponse.responseBean.restStatus.rmsg != null) {
                        CommonUtil.showToast(cthttpResponse.responseBean.restStatus.rmsg);
                    } else {
                        CommonUtil.showToast("网络错误");
                    }
                }
            }
        });
    }

    /**
     * Starts an asynchronous AMap reverse geocode around the point, with a radius of 100 in AMap
     * coordinates. The answer arrives in the listener's onRegeocodeSearched, not as a return
     * value.
     */
    public void reverseGeocode(LatLonPoint latLonPoint, GeocodeSearch.OnGeocodeSearchListener onGeocodeSearchListener) {
        GeocodeSearch geocoderSearch;
        try {
            geocoderSearch = new GeocodeSearch(FoundationContextHolder.getCurrentActivity());
            geocoderSearch.setOnGeocodeSearchListener(onGeocodeSearchListener);
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint,
                    100, GeocodeSearch.AMAP);//地址查询条件
            geocoderSearch.getFromLocationAsyn(query);// 设置异步解析接口
        } catch (AMapException e) {
        }
    }

    /**
     * Builds the slide-to-confirm bar shown at the bottom of the navigation page. It inflates
     * view_for_sop, fills the deadline and contact from naviInfo, wires the slider to send a
     * status request, and wraps everything in a full-width horizontal LinearLayout. Returns null
     * when activity is null.
     */
    public View createSopView(Activity activity, String text, String pageStatus) {

        if (activity == null) {
            return null;
        }

        //创建LinearLayout
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        View viewFor = activity.getLayoutInflater().inflate(R.layout.view_for_sop, null);

        //      请在..之前到达
        TextView tvArriveDate = viewFor.findViewById(R.id.tv_arrive_date);
        TextView tvUser = viewFor.findViewById(R.id.tv_user);
        LinearLayout llDesPhone = viewFor.findViewById(R.id.ll_des);
        ProgressBar pbBtn = viewFor.findViewById(R.id.pb_btn);

        if (naviInfo != null) {
            // With a scheduleTime of "18:00", the line reads 请在18:00前到达.
            tvArriveDate.setText("请在" + naviInfo.getScheduleTime() + "前到达");
            tvUser.setText(naviInfo.getContactName());
            llDesPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }


        if (viewFor == null) return null;

        final SlideRightView slideView = viewFor.findViewById(R.id.slideRightView);

        // Only the "ready" and "arrive" statuses get the arrive background, and
        // getCustomNaviBottomView always passes "ready".
        if (!TextUtils.isEmpty(pageStatus) && (pageStatus.equals("ready") || pageStatus.equals("arrive"))) {
            slideView.setBackground(activity.getDrawable(R.drawable.cast_order_buttom_arrive_bg));
        }

        slideView.setOnReleasedListener(new SlideRightView.OnReleasedListener() {
            @Override
            public void onReleased() {
                // The slider springs back at once, and further feedback comes through statusText.
                slideView.resetToBack();

                final ChangeStatusManager.ChangeStatusRequest request = new ChangeStatusManager.ChangeStatusRequest();
                String clientID = ClientID.getClientID();
                request.clientId = clientID;
                if (naviInfo != null) {
                    request.pickupType = naviInfo.getPickupType();
                    // Picks the step being confirmed: processType 2 while a way point exists and
                    // has not been reached, otherwise 3.
                    if (!wayPointArrived && naviInfo.getWayAddress() != null) {
                        //到达接送点
                        request.processType = 2;
                    } else {
                        //到达目的地（还车点）
                        request.processType = 3;
                    }
                    request.orderEncryptId = naviInfo.getOrderEncryptId();
                    request.tripType = 1;
                    if (currentLocation != null && currentLocation.getCoord() != null) {
                        // The position is written longitude first. For example, longitude 121.47
                        // and latitude 31.23 give "121.47,31.23", while LatLonPoint below takes
                        // latitude first.
                        request.currentPosition = currentLocation.getCoord().getLongitude() + "," + currentLocation.getCoord().getLatitude();

                        // The request is sent from inside the geocode callback, so it goes out
                        // only after the address lookup answers. A null result still sends it,
                        // just without currentAddress.
                        reverseGeocode(new LatLonPoint(currentLocation.getCoord().getLatitude(), currentLocation.getCoord().getLongitude()), new GeocodeSearch.OnGeocodeSearchListener() {
                            @Override
                            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                                if (result != null && result.getRegeocodeAddress() != null) {
                                    RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                                    String formatAddress = regeocodeAddress.getFormatAddress();
                                    request.currentAddress = formatAddress;
                                }
                                String uid = SharedPreferenceUtil.getString("uid", "");
                                // A nonzero userId from naviInfo wins. Otherwise the stored "uid"
                                // preference is parsed, and an empty or non-numeric value leaves
                                // userId unchanged.
                                if (naviInfo.getUserId() != 0) {
                                    request.userId = naviInfo.getUserId();
                                } else {
                                    try {
                                        request.userId = Long.parseLong(uid);
                                    } catch (Exception e) {

                                    }
                                }
                                changeStatus(request);
                            }

                            @Override
                            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                            }
                        });
                    }
                }
            }
        });
        // Each new bar replaces statusText, so changeStatus always writes into the most recently
        // built bar.
        statusText = viewFor.findViewById(R.id.slideRightViewText);
        statusText.setText(text);

        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.addView(viewFor, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return linearLayout;
    }

    /**
     * Stores naviInfo for the other methods and turns its start, way and end addresses into POIs.
     * It then opens AMap's route page in driving mode, whose callback supplies the bottom bar and
     * records location updates. Nothing happens when either argument is null.
     */
    public void startNavi(Activity activity, NaviInfoModel naviInfo) {

        if (naviInfo == null || activity == null) {
            return;
        }

        try {
            this.naviInfo = naviInfo;

            Poi startPoi = null;
            if (naviInfo.getStartAddress() != null) {
                startPoi = new Poi(naviInfo.getStartAddress().getName(), new LatLng(naviInfo.getStartAddress().getLatitude(), naviInfo.getStartAddress().getLongitude()), "");
            }

            //途径点
            final List<Poi> viaList = new ArrayList<>();
            // At most one via point is passed: the way address, when present.
            if (naviInfo.getWayAddress() != null) {
                viaList.add(new Poi(naviInfo.getWayAddress().getName(), new LatLng(naviInfo.getWayAddress().getLatitude(), naviInfo.getWayAddress().getLongitude()), ""));

            }

            Poi endPoi = null;
            if (naviInfo.getEndAddress() != null) {
                endPoi = new Poi(naviInfo.getEndAddress().getName(), new LatLng(naviInfo.getEndAddress().getLatitude(), naviInfo.getEndAddress().getLongitude()), "");
            }

            /**
             * 传入参数构建AmapNaviParams对象
             * AmapNaviType:设置导航模式
             * AmapPageType:页面展示类型，传入AmapPageType.NAVI
             * 起点，终点参数可以为null
             */
            AmapNaviParams params = new AmapNaviParams(startPoi, viaList, endPoi, AmapNaviType.DRIVER, AmapPageType.NAVI);

            //设置在退出导航界面时，不销毁导航实例
            params.setNeedDestroyDriveManagerInstanceWhenNaviExit(false);

            /**
             * 启动导航页面
             */
            AmapNaviPage.getInstance().showRouteActivity(activity, params, new INaviInfoCallback() {

                @Override
                public View getCustomNaviView() {
                    return null;
                }

                @Override
                public View getCustomMiddleView() {
                    return null;
                }

                @Override
                public void onInitNaviFailure() {
                }

                @Override
                public void onNaviDirectionChanged(int i) {

                }

                @Override
                public void onDayAndNightModeChanged(int i) {
                }

                @Override
                public void onBroadcastModeChanged(int i) {
                }

                @Override
                public void onExitPage(final int type) {
                    // Leaving the navigation page resets the step, so reopening it starts again at
                    // the way point if one exists.
                    wayPointArrived = false;
                }

                @Override
                public void onStrategyChanged(int i) {

                }

                @Override
                public View getCustomNaviBottomView() {
                    // Chooses the bar's first label: the way-point text while that point is
                    // pending. Otherwise pickupType 1 or 3 gives the pickup-point text and any
                    // other value gives the return-point text, matching the labels that
                    // changeStatus sets.
                    if (!wayPointArrived && SOPManager.this.naviInfo.getWayAddress() != null) {
                        return createSopView(activity, "到达接送点", "ready");
                    } else {
                        if (SOPManager.this.naviInfo.getPickupType() == 1) {
                            return createSopView(activity, "到达取车点", "ready");
                        } else if (SOPManager.this.naviInfo.getPickupType() == 3) {
                            return createSopView(activity, "到达取车点", "ready");
                        } else {
                            return createSopView(activity, "到达还车点", "ready");
                        }

                    }

                }

                @Override
                public void onArriveDestination(boolean naviMode) {
                }

                @Override
                public void onArrivedWayPoint(int wayID) {

                }

                @Override
                public void onMapTypeChanged(int mapTypeIndex) {
                }

                @Override
                public void onCalculateRouteSuccess(int[] routeIds) {
                }

                @Override
                public void onCalculateRouteFailure(int errorInfo) {
                }

                @Override
                public void onReCalculateRoute(int i) {
                }

                @Override
                public void onStartNavi(int i) {
                }

                @Override
                public void onGetNavigationText(String s) {
                }

                @Override
                public void onStopSpeaking() {
                }

                @Override
                public void onScaleAutoChanged(boolean enabled) {
                }

                /**
                 * 定位信息回调
                 */
                @Override
                public void onLocationChange(AMapNaviLocation location) {
                    // Only stored here; the slider handler reads it when the driver confirms
                    // arrival.
                    currentLocation = location;
                }
            });
        } catch (Exception e) {
        }
    }

}
