/*
 * Lets the user pick a location on a Baidu map and sends it to the chat screen. On creation it
 * checks the network and takes the map center from a cached coordinate. If there is none, it
 * requests the fine-location permission and gets a fresh fix before building the map and two POI
 * lists. Map drags and typed search text schedule delayed refreshes through a main-thread handler,
 * which query nearby places via LocationServiceManager. Sending builds a JSON location from the
 * converted map center and the selected POI, broadcasts it within the app package, returns it as
 * the activity result and finishes; getLocationParams parses that result for the caller.
 */
package com.ctrip.implus.kit.location;

import android.Manifest;
import android.app.Activity;
import android.common.lib.logcat.L;
import android.common.lib.permission.PermissionResult;
import android.common.lib.permission.PermissionUtils;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.map.MapFragment;
import com.baidu.mapapi.model.LatLng;
import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.LocationServiceManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.InputMethodUtils;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.widget.RecyclerViewDecoration;
import com.ctrip.implus.kit.view.widget.dialog.DialogCallBackContainer;
import com.ctrip.implus.kit.view.widget.dialog.DialogHandleEvent;
import com.ctrip.implus.kit.view.widget.dialog.DialogManager;
import com.ctrip.implus.kit.view.widget.dialog.DialogModel;
import com.ctrip.implus.kit.view.widget.dialog.DialogType;
import com.ctrip.implus.kit.view.widget.dialog.MultiContentDialog;
import com.ctrip.implus.kit.view.widget.loadinglayout.LoadingLayout;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.utils.ContextHolder;
import ctrip.android.imlib.nodb.sdk.utils.NetworkUtil;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTLocation;
import ctrip.android.location.CTLocationListener;
import ctrip.android.location.CTLocationManager;
import ctrip.android.location.CTLocationUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationChooseActivity extends CtripBaiduMapBaseActivity implements View.OnClickListener, View.OnTouchListener, TextWatcher {

    /**
     * Message codes handled by mainHandler; the two values must differ, because each refresh path
     * cancels only its own pending message with removeMessages.
     */
    private final int DELAY_REFRESH_SEARCH_LIST = 0;
    private final int DELAY_REFRESH_POI_LIST = 1;
    // 让软键盘收起来的延迟,之后再刷新
    private final int DEFAULT_DELAY = 100;

    // 用户需要滑动的距离，否则刷新没有意义, 单位 米
    private final int MIN_REFRESH_DISTENCE = 5;

    // 是否需要在动地图的时候，更新附近位置列表
    public boolean needRefresh = true;
    /**
     * Every map setup, center read and re-center step in this class acts only when this is
     * MapType.Baidu; it starts as Baidu and internalInit only ever sets Baidu.
     */
    private MapType currentMap = MapType.Baidu;
    // 地图是否加载完成
    private boolean mapLoaded = false;

    /**
     * Reference point for the map: set from the cached coordinate, from a fresh location fix, or
     * from the converted map target after a drag of at least MIN_REFRESH_DISTENCE. internalInit
     * dereferences it, so it must be non-null before that call.
     */
    private CtripLatLng currentCenter;
    /**
     * First city name from the cached or freshly located city record, passed to keyword searches;
     * it stays null when no city record has arrived.
     */
    private String currentCity;

    private View send;
    private View back;
    private View titleView;
    private View cancel;
    private View searchLayout;
    private View searchTip;
    private EditText searchInput;
    private LoadingLayout loadingLayout;

    private TextView poiResult;
    private TextView searchResult;

    private RecyclerView poiList;
    private POIListAdapter poiListAdapter;

    private RecyclerView searchList;
    private POIListAdapter searchListAdapter;

    /**
     * The single permission requested before locating; both permission callbacks act only when the
     * returned list contains it.
     */
    private final static String LOCATION_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;

    // 发送位置的来源类型
    private String sendPositionType = "defaultposition";

    /**
     * Intent extra key shared by the result written in processSendClick and the parser in
     * getLocationParams, so the two must agree.
     */
    private static final String EXTRA_LOCATION_RESULT = "location_result";
    /**
     * Paging state is static, so one copy is shared by all instances; setServiceTag is the only
     * writer shown here.
     */
    public static String GOOGLE_TOKEN = "";
    public static int BAIDU_PAGE_NO = 0;
    public static String KEY_WORD = "";
    public static boolean HAS_NEXT_PAGE = true;

    private String searchRequestTag;
    private String poiRequestTag;

    /**
     * 开始定位之前先要进行权限检查
     */
    private void checkPermission() {
        // A denial shows a toast and closes the screen, because nothing can be shown without a
        // center. A grant starts locating, which in turn builds the map.
        PermissionUtils.obtainRequest(this)
                .permission(LOCATION_PERMISSION)
                .onDenied(new PermissionResult<List<String>>() {
                    @Override
                    public void onResult(List<String> permissions) {
                        if (permissions != null && permissions.contains(LOCATION_PERMISSION)) {
                            ToastUtils.showShortToast(ContextHolder.getContext(), SharkI18NManager.getInstance().getStringById(LocationChooseActivity.this, R.string.key_implus_permission_died));
                            LocationChooseActivity.this.finish();
                        }
                    }
                })
                .onGranted(new PermissionResult<List<String>>() {
                    @Override
                    public void onResult(List<String> permissions) {
                        if (permissions != null && permissions.contains(LOCATION_PERMISSION)) {
                            LocationChooseActivity.this.startLocating();
                        }
                    }
                })
                .request();
    }

    /**
     * Runs in a fixed order: title bar and loading view first, then the network check, then the
     * center. If no center can be found yet, the map setup waits for a location fix.
     */
    @Override
    public void initObjects() {
        PageCode = "IM_SelectLocation";
        setContentView(R.layout.implus_activity_location_choose);

        back = findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(SharkI18NManager.getInstance().getStringById(this, R.string.key_implus_location));

        LinearLayout menuContent = (LinearLayout) FindViewUtils.findView(this, R.id.ll_menu_content);
        menuContent.setVisibility(View.VISIBLE);
        LayoutInflater.from(ContextHolder.getContext()).inflate(R.layout.implus_menu_right_text, menuContent);
        send = findViewById(R.id.tv_menu_right);
        ((TextView) send).setText(SharkI18NManager.getInstance().getStringById(this, R.string.key_implus_send));
        send.setOnClickListener(this);

        // 加载过渡布局
        loadingLayout = (LoadingLayout) FindViewUtils.findView(this, R.id.ll_location_loading);

        // 没有网络时提示网络不好，然后退出
        if (!NetworkUtil.isNetAvailable(this)) {
            showSingleDialog(
                    SharkI18NManager.getInstance().getStringById(this, R.string.key_implus_net_bad_try),
                    new DialogHandleEvent() {
                        @Override
                        public void callBack() {
                            LocationChooseActivity.this.finish();
                        }
                    },
                    null
            );
            // Leaving here skips internalInit, so the map and list views are never set up; the
            // dialog's callback closes the screen.
            return;
        }

        // A cached coordinate is preferred; CoordinateUtil.currentLocation is only the fallback
        // and may also be null.
        CTCoordinate2D cachedCoordinate = CTLocationUtil.getCachedCoordinate();
        if (cachedCoordinate != null) {
            currentCenter = LocationSuccessReceiver.getFormatCtripLatlng(cachedCoordinate.latitude, cachedCoordinate.longitude);
        } else {
            currentCenter = CoordinateUtil.currentLocation;
        }
        CTCtripCity ctCtripCity = CTLocationUtil.getCachedCtripCity();
        // Each step of the chain is checked because the cached city record, its list, or the
        // list's first entry may each be missing; currentCity then stays unchanged.
        if ((ctCtripCity != null) && (ctCtripCity.CityEntities != null) && (ctCtripCity.CityEntities.size() > 0) && ctCtripCity.CityEntities.get(0) != null) {
            currentCity = ctCtripCity.CityEntities.get(0).CityName;
        }

        // With no center at all, map setup is deferred until startLocating reports a coordinate.
        if (currentCenter == null) {
            checkPermission();
        } else {
            internalInit();
        }
    }

    /**
     * Builds the map settings and wires the two lists. It is called either straight from
     * initObjects or from the location-success callback, and requires currentCenter to be
     * non-null.
     */
    private void internalInit() {

        // 判断发消息上下文
        Map<String, String> contextMap = new HashMap<>();
        // A COMMON-typed center marks the context domestic and forces the Baidu map; any other
        // type is marked abroad and keeps the current map type.
        if (currentCenter.mCTLatLngType == CtripLatLng.CTLatLngType.COMMON) {
            contextMap.put("location", "domestic");
            currentMap = MapType.Baidu;
        } else {
            contextMap.put("location", "abroad");
        }

        // 初始化百度地图参数
        if (currentMap == MapType.Baidu) {
            // mMapProperties carries the map settings: POI labels and all gestures on, compass,
            // scale and zoom buttons off, zoom 16, target at currentCenter. Zoom 16 matches the
            // zoom in the static thumbnail URL built when sending.
            mMapProperties = new CtripBaiduMapParamModel();
            mMapProperties.mNeedCompass = false;
            mMapProperties.mNeedMapPoi = true;
            mMapProperties.mNeedOverlookGestures = true;
            mMapProperties.mNeedRotateGestures = true;
            mMapProperties.mNeedScrollGestures = true;
            mMapProperties.mNeedZoomGestures = true;
            // 暂时不现实百度地图自带的比例尺
            mMapProperties.mShowScale = false;
            mMapProperties.mShowZoomControls = false;
            mMapProperties.mZoom = 16f;
            if (currentCenter != null) {
                mMapProperties.mTargetLatitude = currentCenter.latitude;
                mMapProperties.mTargetLongitude = currentCenter.longitude;
            }
        }

        // 设置 poi 列表相关参数
        setServiceTag("", 0, "", true);

        if (currentMap == MapType.Baidu) {
            ViewStub mapBdViewStub = (ViewStub) findViewById(R.id.map_stub_baidu);
            if (mapBdViewStub != null) {
                // The stub is inflated only while it is still in the layout; once inflated it is
                // no longer found by its id, so a second call does nothing.
                mapBdViewStub.inflate();
            }

            // The MapFragment lives inside the inflated stub, so the inflate above must run before
            // this lookup.
            mMapView = ((MapFragment) getFragmentManager().findFragmentById(R.id.map_baidu)).getMapView();
            findViewById(R.id.map_baidu_address).setVisibility(View.VISIBLE);
        }

        // 以下是布局中的 views
        poiListAdapter = new POIListAdapter(this);
        poiList = findViewById(R.id.location_pois);
        poiList.setLayoutManager(new LinearLayoutManager(this));
        RecyclerViewDecoration decoration = new RecyclerViewDecoration();
        decoration.setSize(1);
        decoration.setColor(0xFFDDDDDD);
        poiList.addItemDecoration(decoration);
        poiList.setAdapter(poiListAdapter);
        // Tapping a nearby place marks it selected and moves the map there. needRefresh is set
        // false so the map movement this causes does not trigger a refresh that would replace the
        // list just chosen from; onMapStatusChangeFinish turns it back on.
        poiListAdapter.setPoiClickListener(new POIListAdapter.POIClickListener() {
            @Override
            public void onClick(POIInfo poiInfo, boolean isSearchList) {
                if (poiInfo == null) {
                    return;
                }
                poiListAdapter.updateSelection(poiInfo);
                needRefresh = false;
                if (currentMap == MapType.Baidu) {
                    setMapCenter(new CtripLatLng(poiInfo.latitude, poiInfo.longitude, poiInfo.from));
                }
                // Records where the sent point came from; a map drag later overwrites it with
                // slideposition.
                sendPositionType = isSearchList ? "searchposition" : "selectposition";
            }
        });

        searchListAdapter = new POIListAdapter(this);
        searchList = findViewById(R.id.location_search_result);
        searchList.setLayoutManager(new LinearLayoutManager(this));
        RecyclerViewDecoration searchDecoration = new RecyclerViewDecoration();
        searchDecoration.setSize(1);
        searchDecoration.setColor(0xFFDDDDDD);
        searchList.addItemDecoration(searchDecoration);
        searchList.setAdapter(searchListAdapter);
        // Choosing a search result reloads the nearby list around that result, passing its title
        // so the matching entry is selected, then closes the search UI.
        searchListAdapter.setPoiClickListener(new POIListAdapter.POIClickListener() {
            @Override
            public void onClick(POIInfo poiInfo, boolean isSearchList) {
                if (poiInfo == null) {
                    return;
                }
                // 选择了搜索列表中的一个位置，刷新一下 poi 列表
                refreshPoiList(new CtripLatLng(poiInfo.latitude, poiInfo.longitude, poiInfo.from), poiInfo.title, poiInfo.subTitle);
                processCancelClick();
            }
        });


        titleView = findViewById(R.id.location_title);
        cancel = findViewById(R.id.location_search_cancel);
        searchLayout = findViewById(R.id.location_search);
        searchTip = findViewById(R.id.location_search_hint);
        searchInput = findViewById(R.id.location_search_input);
        searchInput.setHint(SharkI18NManager.getInstance().getStringById(this, R.string.key_implus_search_location));

        poiResult = findViewById(R.id.poi_no_result);
        searchResult = findViewById(R.id.search_no_result);

        cancel.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        searchList.setOnTouchListener(this);
        searchInput.addTextChangedListener(this);
    }

    /**
     * Created on the activity's thread, so queued refreshes run on the main thread. Each sender
     * first removes its pending message and then posts a new one after DEFAULT_DELAY, so a burst
     * of events yields one refresh.
     */
    private final Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DELAY_REFRESH_POI_LIST:
                    refreshPoiList(null, "", "");
                    break;
                case DELAY_REFRESH_SEARCH_LIST:
                    refreshSearchList();
                    break;
                default:
                    break;
            }
            // The base Handler's handleMessage is still called after the switch, for all message
            // codes.
            super.handleMessage(msg);
        }
    };

    /**
     * Back, send, opening search, and cancelling search are the only actions; any other view id is
     * ignored.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.tv_menu_right) {
            // The send button passes true, meaning a selected POI is required; the confirm dialog
            // path re-enters with false.
            processSendClick(true);
        } else if (id == R.id.location_search) {
            processSearchClick();
        } else if (id == R.id.location_search_cancel) {
            processCancelClick();
        } else if (id == R.id.location_search_result) {
            processCancelClick();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the search input is showing, the back key only closes search and consumes the
        // event; otherwise normal back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (searchInput != null && searchInput.getVisibility() == View.VISIBLE) {
                processCancelClick();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each view is null-checked because these views exist only after internalInit, and that may
     * not have run if the network check failed or locating is still pending.
     */
    private void processSearchClick() {
        if (searchInput != null) {
            searchInput.setVisibility(View.VISIBLE);
            searchInput.requestFocus();
            InputMethodUtils.showSoftKeyboard(searchInput);
        }

        if (searchTip != null) {
            searchTip.setVisibility(View.GONE);
        }

        if (searchLayout != null) {
            searchLayout.setBackgroundColor(0xFFF6F6F6);
        }

        if (searchList != null) {
            searchList.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Clearing the text fires afterTextChanged with empty input. That cancels any pending search
     * refresh and empties the search list before the list is hidden here.
     */
    private void processCancelClick() {
        if (searchInput != null) {
            searchInput.setText(null);
            searchInput.setVisibility(View.GONE);
            InputMethodUtils.hideSoftKeyboard(searchInput);
        }

        if (searchTip != null) {
            searchTip.setVisibility(View.VISIBLE);
        }

        if (cancel != null) {
            cancel.setVisibility(View.GONE);
        }

        if (searchLayout != null) {
            searchLayout.setBackgroundColor(0xFFF6F6F6);
        }


        if (searchList != null) {
            searchList.setVisibility(View.GONE);
        }

    }

    /**
     * Builds the location JSON and sends it, either immediately or after a thumbnail URL is
     * fetched. The result holds lng, lat, poiname, address, country and thumburl under the key
     * "location" inside info. With hasSelectedOne true and nothing selected, it asks for
     * confirmation; on proceed it re-runs with false, which uses the bracketed location label as
     * both poiname and address.
     */
    private void processSendClick(final boolean hasSelectedOne) {
        try {
            Map<String, String > paramMap = new HashMap<>();

            final JSONObject info = new JSONObject();
            final JSONObject location = new JSONObject();

            // 获取百度地图中心点对应的位置
            final CtripLatLng mapCenter = getMapRealCenter();
            // A null center means the map is not Baidu or the conversion failed; the user gets a
            // toast and the screen stays open.
            if (mapCenter == null) {
                L.d("nativeLocation", "processSendClick mapCenter is null");
                ToastUtils.showShortToast(this, SharkI18NManager.getInstance().getStringById(this, R.string.key_implus_invalid_location_info));
                return ;
            }

            location.put("lng", mapCenter.longitude);
            location.put("lat", mapCenter.latitude);

            if (hasSelectedOne) {
                if (poiListAdapter == null || poiListAdapter.currentSelected == null) {
                    L.d("nativeLocation", "processSendClick currentSelected is null");
                    showDoubleDialog(
                            SharkI18NManager.getInstance().getStringById(this, R.string.key_implus_selected_no_location_continue),
                            new MultiContentDialog.MultiDialogCallback() {
                                @Override
                                public void onProceed() {
                                    processSendClick(false);
                                }

                                @Override
                                public void onCanceled() {

                                }
                            }
                    );
                    return;
                } else {
                    location.put("poiname", poiListAdapter.currentSelected.title);
                    location.put("address", poiListAdapter.currentSelected.subTitle);
                }
            } else {
                String stringSendLocation = "[" + SharkI18NManager.getInstance().getStringById(this,R.string.key_implus_location) + "]";
                location.put("poiname", stringSendLocation);
                location.put("address", stringSendLocation);
            }

            // A GPS-typed center is one that getMapRealCenter judged to be outside the domestic,
            // non-Taiwan area.
            if (mapCenter.mCTLatLngType == CtripLatLng.CTLatLngType.GPS) {
                location.put("country", SharkI18NManager.getInstance().getStringById(this,R.string.key_implus_foreign));
            } else {
                location.put("country", SharkI18NManager.getInstance().getStringById(this,R.string.key_implus_china));
            }

            // Used only by the non-GPS branch below: a COMMON center is labelled gcj02ll and any
            // other type bd09ll.
            String coordType = mapCenter.mCTLatLngType == CtripLatLng.CTLatLngType.COMMON ? "gcj02ll" : "bd09ll";

            // In the abroad path the thumbnail URL comes back asynchronously. The loading view is
            // shown until the callback, and the broadcast, the result and the finish happen only
            // inside it.
            if (mapCenter.mCTLatLngType == CtripLatLng.CTLatLngType.GPS) {
                paramMap.put("location", "abroad");
                refreshDialog(true);
                LocationServiceManager.getInstance().getStaticMapUrl(
                        mapCenter.latitude,
                        mapCenter.longitude,
                        new ResultCallBack<String>() {
                            @Override
                            public void onResult(StatusCode errorCode, String baiDuMapThumbnailUrl, String errorMsg) {
                                refreshDialog(false);
                                // A JSON failure here is only printed; the broadcast and result
                                // still go out, possibly without thumburl or the location key.
                                try {
                                    location.put("thumburl", baiDuMapThumbnailUrl);
                                    info.put("location", location);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // 将拼接好的位置信息发送出去
                                Intent intent = new Intent();
                                intent.setAction("CHAT_ACTION_LOCATION_INFO");
                                // Setting the package limits delivery of the broadcast to
                                // receivers inside this app.
                                intent.setPackage(ContextHolder.getContext().getPackageName());
                                intent.putExtra("location_info", info.toString());
                                ContextHolder.getContext().sendBroadcast(intent);
                                // 将实际结果回给聊天界面
                                Intent intentResult = new Intent();
                                // The activity result holds the inner location object, not the
                                // info wrapper; getLocationParams parses exactly this string.
                                intentResult.putExtra(EXTRA_LOCATION_RESULT, location.toString());
                                LocationChooseActivity.this.setResult(Activity.RESULT_OK, intentResult);
                                LocationChooseActivity.this.finish();
                            }
                        }
                );
            } else {
                paramMap.put("location", "domestic");
                // Builds a 400x240 static image centered on the chosen point, with a marker at the
                // same point and zoom 16, so the thumbnail matches the map view.
                String bdStaticImageUrl =
                        "https://api.map.baidu.com/staticimage/v2?" +
                                "ak=" + "YOUR_BAIDU_MAP_AK" +
                                "&width=400&height=240" +
                                "&coordtype=" + coordType +
                                "&center=" + mapCenter.longitude + "," + mapCenter.latitude +
                                "&markers=" + mapCenter.longitude + "," + mapCenter.latitude +
                                "&zoom=16" +
                                "&markerStyles=-1,http://pic.static.example/platform/h5/service/map_address3.png";

                location.put("thumburl", bdStaticImageUrl);
                info.put("location", location);
                // 将拼接好的位置信息发送出去
                Intent intent = new Intent();
                intent.setAction("CHAT_ACTION_LOCATION_INFO");
                intent.setPackage(ContextHolder.getContext().getPackageName());
                intent.putExtra("location_info", info.toString());
                ContextHolder.getContext().sendBroadcast(intent);
                // 将实际结果回给聊天界面
                Intent intentResult = new Intent();
                intentResult.putExtra(EXTRA_LOCATION_RESULT, location.toString());
                LocationChooseActivity.this.setResult(Activity.RESULT_OK, intentResult);
                LocationChooseActivity.this.finish();
            }
            paramMap.put("type", sendPositionType);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the Baidu map target and converts it with convertBaiduToAmap. If the converted point
     * lies in the domestic area and not in Taiwan, the converted point is returned. Otherwise the
     * raw target is returned, tagged GPS. It returns null when the map is not Baidu or the
     * conversion gives null.
     */
    private CtripLatLng getMapRealCenter() {
        LatLng mapCenter = null;
        CtripLatLng mapCenterResult = null;
        if (currentMap == MapType.Baidu) {
            mapCenter = mBaiduMap.getMapStatus().target;
            // 强制转为中国世界坐标系，国际的不转(转出来是中国的世界坐标系，不是百度)
            mapCenterResult = CtripBaiduMapUtil.convertBaiduToAmap(mapCenter);
        }
        if (mapCenter != null && mapCenterResult != null) {
            // CTCoordinate2D takes longitude first here, while CtripLatLng takes latitude first;
            // swapping them would misjudge the region.
            CTCoordinate2D coordinate = new CTCoordinate2D(mapCenterResult.longitude, mapCenterResult.latitude);
            // 当经纬度是国内的，并且不在台湾时执行这里
            if (CTLocationUtil.isDemosticLocation(coordinate) && !CTLocationUtil.isTaiwanLocation(coordinate)) {
                L.d("nativeLocation", "domestic ： " + mapCenterResult.longitude + "," + mapCenterResult.latitude);
                return mapCenterResult;
            } else {
                L.d("nativeLocation", "foreign ： " + mapCenter.longitude + "," + mapCenter.latitude);
                return new CtripLatLng(mapCenter.latitude, mapCenter.longitude, CtripLatLng.CTLatLngType.GPS);
            }
        }
        return null;
    }

    /**
     * Runs once the map is ready: applies properties, adds the locate marker, centers on
     * currentCenter and loads nearby places. mapLoaded is set last, so map-status events before
     * this point are ignored.
     */
    @Override
    public void onMapLoaded() {
        L.d("nativeLocation", "onMapLoaded : map loaded, will refresh poi list");
        super.onMapLoaded();
        setAllProperties();
        addDefaultLocateMarker(currentCenter, null);
        // 刷新 poi 列表
        setMapCenter(currentCenter, false);
        refreshPoiList(null, "", "");
        mapLoaded = true;
    }

    /**
     * Refreshes nearby places after a drag, but only when the center moved far enough. needRefresh
     * acts as a one-shot skip: a skipped event restores it to true. For example, if the new center
     * is 3 from currentCenter in getDistance units, 3 < 5, so nothing changes. At 8, currentCenter
     * moves, a refresh is queued after 100 ms, and the send type becomes slideposition.
     */
    @Override
    public void onMapStatusChangeFinish() {
        if (!mapLoaded) {
            return;
        }
        super.onMapStatusChangeFinish();
        // Cancels any queued refresh first, so only the latest settled position triggers a reload.
        mainHandler.removeMessages(DELAY_REFRESH_POI_LIST);
        // 如果不需要刷新，设回需要刷新，然后直接返回
        if (!needRefresh) {
            L.d("nativeLocation", "onMapStatusChangeFinish : there's no need to refresh");
            needRefresh = true;
            return;
        }
        CtripLatLng mapRealCenter = CtripBaiduMapUtil.convertBaiduToAmap(mBaiduMap.getMapStatus().target);
        // If either point is null the distance cannot be measured, so a refresh is always queued;
        // currentCenter may then become null.
        if ((currentCenter == null) || (mapRealCenter == null) || (CtripBaiduMapUtil.getDistance(mapRealCenter, currentCenter) >= MIN_REFRESH_DISTENCE)) {
            currentCenter = mapRealCenter;
            mainHandler.sendEmptyMessageDelayed(DELAY_REFRESH_POI_LIST, DEFAULT_DELAY);
            sendPositionType = "slideposition";
        }
    }

    /**
     * For the search result list: while there is query text, touches pass through so the list can
     * scroll and take taps. With empty text the list acts as a dimmed overlay, and any touch
     * closes search and consumes the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.location_search_result) {
            if (searchInput != null && searchInput.getText() != null && searchInput.getText().length() > 0) {
                return false;
            } else {
                processCancelClick();
                return true;
            }
        }
        return false;
    }

    /**
     * Required by TextWatcher; only afterTextChanged does any work.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Debounces typing: each change cancels the queued search and queues a new one 100 ms later.
     * Three letters typed less than 100 ms apart therefore send a single request for all three
     * letters. Empty text clears the results at once.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        mainHandler.removeMessages(DELAY_REFRESH_SEARCH_LIST);
        if (editable != null && editable.length() > 0) {
            searchList.setBackgroundColor(Color.WHITE);
            mainHandler.sendEmptyMessageDelayed(DELAY_REFRESH_SEARCH_LIST, DEFAULT_DELAY);
        } else {
            clearSearchList();
        }
    }

    /**
     * Searches around the current map center with the typed keyword and currentCity. It first
     * empties the list and shows the loading tip, then fills the list from the callback, posted to
     * the list's UI thread.
     */
    private void refreshSearchList() {
        CtripLatLng mapRealCenter = getMapRealCenter();
        if (mapRealCenter == null) {
            return;
        }
        searchListAdapter.setData(null, -1, true, false);
        setRefreshTip(null, null, searchResult);
        LocationServiceManager.getInstance().requestNearbyPoi(
                mapRealCenter, searchInput.getText().toString(),
                currentCity,
                "", "",
                new ResultCallBack<List<POIInfo>>() {
                    @Override
                    public void onResult(final StatusCode poiResultCode, final List<POIInfo> newMoudles, String errorMsg) {
                        // If the input was cleared while the request was in flight, the late
                        // result is dropped, so an emptied search stays empty.
                        if (searchInput.getText().length() == 0) {
                            L.d("nativeLocation", "refreshSearchList result with input no text");
                            return;
                        }
                        searchList.post(new Runnable() {
                            @Override
                            public void run() {
                                searchListAdapter.setData(newMoudles, -1, true, false);
                                setRefreshTip(newMoudles, poiResultCode, searchResult);
                            }
                        });
                    }
                }
        );
    }

    /**
     * Reloads nearby places for a given center, or for the map center when none is given. A
     * title-based selection is attempted only when both a center and a non-empty title are passed.
     * A search-result tap supplies both, so the flag is true; the handler passes null and empty
     * strings, so it is false.
     */
    public void refreshPoiList(CtripLatLng center, String title, String subTitle) {
        // 如果返回想选中某个项，根据 title 是否为空的来判断
        final boolean selectPOIByTitle = center != null && !TextUtils.isEmpty(title);
        L.d("nativeLocation", "enter refreshPoiList");
        if (!selectPOIByTitle) {
            // 如果没有 title，那么 title. subTitle, center 都是空的
            title = null;
            subTitle = null;
            center = null;
        }

        // Covers both a null argument and the reset above; the list is left unchanged when no map
        // center can be read.
        if (center == null) {
            center = getMapRealCenter();
        }

        if (center == null) {
            L.d("nativeLocation", "refreshPoiList: center is null so return");
            return;
        }

        // Clearing the list and passing a null status to setRefreshTip shows the loading text
        // until the request answers.
        poiListAdapter.setData(null, -1, true, false);
        setRefreshTip(null, null, poiResult);
        LocationServiceManager.getInstance().requestNearbyPoi(
                center,
                "", "",
                title,
                subTitle,
                new ResultCallBack<List<POIInfo>>() {
                    @Override
                    public void onResult(final StatusCode poiResultCode, final List<POIInfo> newMoudles, String errorMsg) {
                        poiList.post(new Runnable() {
                            @Override
                            public void run() {
                                // Results are set with index 0, and selectPOIByTitle tells the
                                // adapter whether to pick the entry matching the requested title.
                                poiListAdapter.setData(newMoudles, 0, true, selectPOIByTitle);
                                setRefreshTip(newMoudles, poiResultCode, poiResult);
                            }
                        });
                    }
                }
        );
    }

    /**
     * Shows the loading view and asks for one location. On success the center is set and
     * internalInit runs before setUpMapView, so the map view and properties exist by the time the
     * map is set up.
     */
    private void startLocating() {
        refreshDialog(true);
        CTLocationManager.getInstance(ContextHolder.getContext()).startLocating(new CTLocationListener() {
            @Override
            public void onCoordinateSuccess(CTCoordinate2D coordinate) {
                refreshDialog(false);
                super.onCoordinateSuccess(coordinate);
                currentCenter = LocationSuccessReceiver.getFormatCtripLatlng(coordinate.latitude, coordinate.longitude);
                internalInit();
                setUpMapView();
            }

            @Override
            public void onLocationCtripCity(CTCtripCity ctCtripCity) {
                super.onLocationCtripCity(ctCtripCity);
                if ((ctCtripCity != null) && (ctCtripCity.CityEntities != null) && (ctCtripCity.CityEntities.size() > 0) && ctCtripCity.CityEntities.get(0) != null) {
                    currentCity = ctCtripCity.CityEntities.get(0).CityName;
                }
            }

            @Override
            public void onLocationFail(CTLocation.CTLocationFailType failType) {
                super.onLocationFail(failType);
                refreshDialog(false);
                L.e("onLocationFail, failedType=" + failType);
                // Coordinate failure and location-disabled always show a dialog that closes the
                // screen. A timeout does so only when there is no center yet. Any other failure
                // just hides the loading view and leaves the screen as it is.
                if (failType == CTLocation.CTLocationFailType.CTLocationFailTypeCoordinate ||
                        failType == CTLocation.CTLocationFailType.CTLocationFailTypeNotEnabled ||
                        (failType == CTLocation.CTLocationFailType.CTLocationFailTypeTimeout) && currentCenter == null) {
                    showSingleDialog(
                            SharkI18NManager.getInstance().getStringById(LocationChooseActivity.this, R.string.key_implus_need_location_to_set),
                            new DialogHandleEvent() {
                                @Override
                                public void callBack() {
                                    finish();
                                }
                            },
                            SharkI18NManager.getInstance().getStringById(LocationChooseActivity.this, R.string.key_implus_location_cant_not)
                    );
                }
            }
        });

    }

    /**
     * loadingLayout is assigned in initObjects before the network check, so it exists whenever
     * locating or sending calls this.
     */
    public void refreshDialog(boolean shouldShow) {
        if (shouldShow) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.showLoading();
        } else {
            loadingLayout.hideLoading();
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The darker translucent background lets the map show through while the query is empty;
     * afterTextChanged switches it to white once text is typed.
     */
    private void clearSearchList() {
        searchListAdapter.clearData();
        searchResult.setVisibility(View.GONE);
        searchList.setBackgroundColor(0x50000000);
    }

    /**
     * Shows one of three states in the given text view. A null status means loading. An empty or
     * null list means either none found (on SUCCESS) or a failure message, chosen by whether the
     * network is available. A non-empty list hides the tip.
     */
    private void setRefreshTip(List<POIInfo> poiInfos, ResultCallBack.StatusCode poiResultCode, TextView resultView) {
        if (poiResultCode == null) {
            resultView.setText(SharkI18NManager.getInstance().getStringById(this, R.string.key_implus_loading));
            resultView.setVisibility(View.VISIBLE);
            return;
        }

        // 还是先检查下空列表
        if (poiInfos == null || poiInfos.size() == 0) {
            String notAvailableNetwork = NetworkUtil.isNetAvailable(this) ?
                    SharkI18NManager.getInstance().getStringById(this, R.string.key_implus_load_failed) :
                    SharkI18NManager.getInstance().getStringById(this, R.string.key_implus_network_not_available);

            resultView.setText((poiResultCode == ResultCallBack.StatusCode.SUCCESS) ?
                    SharkI18NManager.getInstance().getStringById(
                            this,
                            R.string.key_implus_search_none) :
                    notAvailableNetwork);
            resultView.setVisibility(View.VISIBLE);
        } else {
            resultView.setVisibility(View.GONE);
        }
    }

    /**
     * When hasNextPage is false, the page and token are reset regardless of the values passed. For
     * example, ("cafe", 3, "t", false) stores keyword "cafe", page 0 and an empty token.
     */
    public static void setServiceTag(String targetKeyWord, int targetPageNo, String refreshToken, boolean hasNextPage) {
        KEY_WORD = targetKeyWord;
        HAS_NEXT_PAGE = hasNextPage;
        if (hasNextPage) {
            BAIDU_PAGE_NO = targetPageNo;
            GOOGLE_TOKEN = refreshToken;
        } else {
            BAIDU_PAGE_NO = 0;
            GOOGLE_TOKEN = "";
        }
    }

    /**
     * Shows a two-choice confirm dialog; the callback decides what proceeding and cancelling do.
     */
    private void showDoubleDialog(String hint, MultiContentDialog.MultiDialogCallback mMultiDialogCallback) {
        MultiContentDialog.showNetConfirmDialog(this,
                hint,
                mMultiDialogCallback);
    }

    /**
     * Shows a one-button dialog with the localized acknowledge label. The title row appears only
     * for a non-empty title; the no-network dialog passes null, so it has none. The given callback
     * runs on the button press.
     */
    private void showSingleDialog(String message, final DialogHandleEvent singleCallBack, String title) {
        DialogModel.DialogModelBuilder mDialogModelBuilder = new DialogModel.DialogModelBuilder(DialogType.SINGLE, "aaa");
        mDialogModelBuilder.setSingleText(SharkI18NManager.getInstance().getStringById(this, R.string.key_implus_know));
        mDialogModelBuilder.setDialogContext(message);
        mDialogModelBuilder.setBackable(true).setSpaceable(true);
        String dialogTitle = title;
        if (!TextUtils.isEmpty(dialogTitle)) {
            mDialogModelBuilder.setHasTitle(true);
            mDialogModelBuilder.setDialogTitle(dialogTitle);
        } else {
            mDialogModelBuilder.setHasTitle(false);
        }

        DialogModel mDialogModel = mDialogModelBuilder.creat();
        DialogCallBackContainer mCallBack = new DialogCallBackContainer();
        mCallBack.singleClickCallBack = singleCallBack;
        DialogManager.showDialogFragment(getSupportFragmentManager(), mDialogModel, mCallBack, null, null);
    }

    /**
     * Returns null for a null intent; otherwise it parses the location JSON that processSendClick
     * stored under EXTRA_LOCATION_RESULT.
     */
    public static LocationParams getLocationParams(Intent intent) {
        if (intent == null) {
            return null;
        }
        return LocationParams.parseFormJsonStr(intent.getStringExtra(EXTRA_LOCATION_RESULT));
    }

    /**
     * Left empty because all views are set up in initObjects and internalInit.
     */
    @Override
    public void initView() {

    }

    /**
     * Only defers to the base class; no refresh is triggered on resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
