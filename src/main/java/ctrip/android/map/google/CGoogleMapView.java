/*
 * Shows a Google map inside two WebViews that both load the bundled googlemap/index.html page,
 * with hostType 1 and hostType 2, and wraps them in a sliding card panel, a toolbar and a nav bar.
 * Native calls become JavaScript strings through executeJS, which queues them in jsCommands until
 * onMapLoaded sets mMapLoaded. After that each queued script goes to the chosen WebView, or to
 * both before one is chosen. The page answers through the @JavascriptInterface methods of the
 * "GoogleMapUtils" object; these post to the main thread and hand results to listener fields that
 * each later request replaces. The first page to report googleMapIsGoodV2 becomes mGoogleWebView,
 * while a 500 ms timer reports failure after 16 checks with no answer.
 */
package ctrip.android.map.google;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.utils.ResoucesUtils;
import ctrip.android.bus.Bus;
import ctrip.android.map.CMapMarker;
import ctrip.android.map.CMapRouterCallback;
import ctrip.android.map.CMapView;
import ctrip.android.map.CTMapConfig;
import ctrip.android.map.CtripMapLatLng;
import ctrip.android.map.CtripMapMarkerModel;
import ctrip.android.map.CtripMapNavBarView;
import ctrip.android.map.CtripMapRouterModel;
import ctrip.android.map.CtripMapToolBarView;
import ctrip.android.map.IMapView;
import ctrip.android.map.IMapViewV2;
import ctrip.android.map.IToolbarBtnController;
import ctrip.android.map.MapRectResultListener;
import ctrip.android.map.OnMapCoordinateConvertedToPointListener;
import ctrip.android.map.OnMapCoordinatesConvertedToPointsListener;
import ctrip.android.map.OnMapPointConvertedToCoordinateListener;
import ctrip.android.map.OnMapPointsConvertedToCoordinatesListener;
import ctrip.android.map.OnMapPropertiesGetListener;
import ctrip.android.map.OnPolygonContainsPointResult;
import ctrip.android.map.R;
import ctrip.android.map.RouterSearchCallback;
import ctrip.android.map.model.CMapProperty;
import ctrip.android.map.model.MapRect;
import ctrip.android.map.model.MapType;
import ctrip.android.map.model.OnPointInScreenResultListener;
import ctrip.android.map.model.PathInfo;
import ctrip.android.map.model.Point;
import ctrip.android.map.slidingPanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import ctrip.android.map.util.CTMapSlidingPanelConfig;
import ctrip.android.map.util.GeoUtils;
import ctrip.android.map.util.MapUtil;
import ctrip.android.map.util.PingUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.sp.SharedPreferenceUtil;
import ctrip.foundation.util.AppInfoUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;
import ctrip.geo.convert.GeoType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * onMapLoaded serves both as the BaiduMap.OnMapLoadedCallback method and as a JavaScript callback,
 * and the PanelSlideListener methods forward every slide and state change to mPanelSlideListeners
 * after updating the card arrow.
 */
public class CGoogleMapView extends FrameLayout implements BaiduMap.OnMapLoadedCallback, SlidingUpPanelLayout.PanelSlideListener, IMapView<CGoogleRouter>, IMapViewV2<CGoogleRouter> {

    private Context mContext;
    private RelativeLayout mPanelContainer;
    private FrameLayout mMapContentView;
    /**
     * Null until googleMapIsGoodV2 picks one of the two pages; onPause, onResume and executeJS
     * treat null as "not chosen yet".
     */
    private WebView mGoogleWebView;  //加载成功后选定的WebView
    /**
     * Loads the page with hostType=1 (prepareUrl(false)); chosen when the page reports
     * HOST_TYPE_DEFAULT.
     */
    private WebView mGoogleWebView1;
    /**
     * Loads the page with hostType=2 (prepareUrl(true)); chosen when the page reports
     * HOST_TYPE_BACKUP.
     */
    private WebView mGoogleWebView2;
    /**
     * Remembers which arrow drawable is showing, so updateArrowStatus only resets the background
     * when the direction really changes.
     */
    private volatile boolean isArrowDown = false;
    /**
     * Guarded by synchronized blocks on the set itself in the add, update, remove and clear paths;
     * markers report back into it through addMarker, updateMarker and removeMarkerFromMarkerSet.
     */
    public Set<CGoogleMarker> mMapMarkerSet;
    private Set<CGoogleRouter> mRouterSet;
    /**
     * Callbacks waiting for the next getMapProperties reply; onMapProperties calls every entry
     * with the same parsed object and then empties the set.
     */
    private HashSet<OnGMapAttributesCallback> mAttrCallbackSet;
    /**
     * Becomes true once googleMapIsGoodV2 has picked a WebView; after that onMapLoadFailed returns
     * at once, so a late timeout or ping result cannot report failure for a working map.
     */
    private volatile boolean isMapViewSet = false;
    private CtripMapToolBarView mMapToolBarView;
    private View mMapCardHeadView;
    private SlidingUpPanelLayout mSlidingPanelView;
    private FrameLayout mMapCardContentView;
    private View mPanelContentView;
    private View mMapCardArrowView;
    private CtripMapNavBarView mMapNavBarView;
    private TextView mMapCardHeadText;
    private TextView navigationBar;
    private ImageView closeMapIv;
    /**
     * Set by the first onMapLoaded from either page; executeJS only flushes the queue once this is
     * true.
     */
    private boolean mMapLoaded;
    /**
     * Latch that makes onMapLoadFailed report at most once and lets setGMapLoadCallback replay the
     * failure to a listener set later.
     */
    private boolean mMapLoadedFailed;
    /**
     * Reset to true in initViews and otherwise only read and written through setFirstAddMarker and
     * isFirstAddMarker.
     */
    private boolean isFirstAddMarker = true;
    private Timer mTimer;
    /**
     * Tick counter for the check timer; stopTimer puts it back to 0 so a later timer counts from
     * the start again.
     */
    private int mCount;
    /**
     * 弹出框的headView高度
     */
    private static final int DEFAULT_HEAD_VIEW_HEIGHT = ResoucesUtils.getPixelFromDip(44);
    /**
     * 工具栏的最大高度
     */
    private static final int DEFAULT_TOOLBAR_MAX_HEIGHT = ResoucesUtils.getPixelFromDip(248);
    /**
     * At most one icon marker is tracked as selected; whenever another takes its place the
     * previous one gets updateSelectedStatus(false).
     */
    private volatile CGoogleMarker mCurSelectedIconMarker;
    private float mAnchorPoint;
    /**
     * Last content height accepted by setExpandedHeight, stored without the toolbar allowance.
     */
    private float mExpandedHeight;
    /**
     * Last positive content height given to setPanelHeight; reapplied when the toolbar or head
     * view changes visibility so the added allowances are recomputed.
     */
    private int mLastPanelHeight;
    private OnGMapClickListener mOnMapClickListener;
    /**
     * SharedPreferences key under which prepareUrl caches the key list as one comma-joined string.
     */
    private static final String GOOGLE_KEYS = "google_keys";
    /**
     * 默认的锚点
     */
    private static final float DEFAULT_ANCHOR_POINT = 0.5f;
    private static final float NO_ANCHOR_POINT = 1f;

    /**
     * 是否触摸事件可用,默认可用
     */
    private boolean mMapTouchable = true;

    private static final String TAG = "CGoogleMapView";

    /**
     * Props and biz type are stored before initViews because prepareUrl, called from the WebView
     * setup, reads mInitProps. mBizType is static, so this also overwrites the value seen by every
     * other instance.
     */
    public CGoogleMapView(@NonNull Context context, CGoogleMapProps initProps) {
        super(context);
        this.mContext = context;
        this.mInitProps = initProps;
        mBizType = initProps.getBizType();
        initViews();
    }

    /**
     * Leaves mInitProps null; initViews replaces it with a default CGoogleMapProps before the URLs
     * are built.
     */
    public CGoogleMapView(@NonNull Context context) {
        super(context);
        this.mContext = context;
        initViews();
    }

    public CGoogleMapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initViews();
    }

    public CGoogleMapView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initViews();
    }


    /**
     * Returns false for all instances once checkGoogleMapEnableByPing has found both hosts
     * unreachable, because mGoogleMapEnable is static; otherwise the answer comes from the map
     * config.
     */
    public static boolean isGoogleMapServiceEnable() {
        if (!mGoogleMapEnable) {
            return false;
        }
        return CTMapConfig.isGoogleMapServiceEnable();
    }

    /**
     * Scripts waiting to be sent; a copy-on-write list lets the timer thread, JavaScript callbacks
     * and the main thread add entries while a posted flush iterates a snapshot.
     */
    private CopyOnWriteArrayList<String> jsCommands = new CopyOnWriteArrayList<>();

    /**
     * Starts at once and fires every 500 ms on the Timer thread. Ticks 1 to 16 go through
     * executeJS, which only queues them while mMapLoaded is false, so a slow page can collect up
     * to 16 queued checkGoogleMapEnable() calls that flush together. Tick 17, about 8 s in, stops
     * the timer and reports failure; googleMapIsGoodV2 stops it earlier on success.
     */
    private void checkGoogleMapEnableByTimer() {
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mCount++;
                LogUtil.d(TAG, "checkGoogleMapEnableByTimer:" + mCount);
                //每500毫秒检测一次，超过16次（约8秒）仍未成功则通知加载失败
                if (mCount <= 16) {
                    executeJS("checkGoogleMapEnable();");
                } else {
                    stopTimer();
                    //加载超时了，通知业务方
                    onMapLoadFailed();
                }
            }
        }, 0, 500);
    }

    /**
     * Pings both hosts three times each on a background thread. Only when both fail does it stop
     * the timer, clear the static enable flag for every instance and report failure; one success
     * sets the flag back to true.
     */
    public void checkGoogleMapEnableByPing() {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                StringBuffer errorStringBuffer = new StringBuffer();
                boolean pingGoogle1 = PingUtil.ping("ditu.google.cn", 3, errorStringBuffer);
                boolean pingGoogle2 = PingUtil.ping("map.google.com", 3, errorStringBuffer);
                LogUtil.d(TAG, "pingGoogle1=" + pingGoogle1);
                LogUtil.d(TAG, "pingGoogle2=" + pingGoogle2);
                if ((!pingGoogle1) && (!pingGoogle2)) {
                    stopTimer();
                    mGoogleMapEnable = false;
                    onMapLoadFailed();
                } else {
                    mGoogleMapEnable = true;
                }
            }
        });
    }

    /**
     * Order matters here: the collections and default props must exist before initWebView1 and
     * initWebView2 call prepareUrl and start loading, and the timer starts last, once both
     * WebViews exist, since executeJS drops every script while either of them is null.
     */
    private void initViews() {
        isFirstAddMarker = true;
        mStartTime = System.currentTimeMillis();
        mAttrCallbackSet = new HashSet<>();
        mMapMarkerSet = new HashSet<>();
        mRouterSet = new HashSet<>();
        mMapLoaded = false;
        if (mInitProps == null) {
            mInitProps = new CGoogleMapProps();
        }
        // Inflates into this view. mMapCardHeadView and mPanelContentView both look up
        // R.id.mapDragContentView, so they are the same view and a visibility change through one
        // is seen by the other.
        View view = View.inflate(getContext(), R.layout.cmap_content_view, this);
        mSlidingPanelView = view.findViewById(R.id.mapSlidingPanel);
        mPanelContainer = view.findViewById(R.id.panel_container);
        mMapContentView = view.findViewById(R.id.mapContentView);
        mMapToolBarView = view.findViewById(R.id.mapToolBarView);
        mMapCardHeadView = view.findViewById(R.id.mapDragContentView);
        mMapCardHeadText = view.findViewById(R.id.mapCardHeadText);
        mMapCardArrowView = view.findViewById(R.id.mapCardArrowView);
        mMapCardContentView = view.findViewById(R.id.mapCustomContent);
        mPanelContentView = view.findViewById(R.id.mapDragContentView);
        // Both buttons live inside mMapContentView and stay hidden until showNavigationBar or
        // showCloseMap makes them visible.
        navigationBar = mMapContentView.findViewById(R.id.map_navigation_bar);
        closeMapIv = mMapContentView.findViewById(R.id.map_close);

        mSlidingPanelView.setOnDragViewClick(new SlidingUpPanelLayout.OnDragViewClick() {
            @Override
            public void onDragViewClick(View dragView) {
                LogUtil.d(TAG, "onDragViewClick======");
                if (null != mOnPanelDragViewClick) {
                    mOnPanelDragViewClick.onPanelDragViewClick(dragView);
                }
            }
        });

        //设置工具栏按钮控制器
        setToolbarBtnController(mMapToolBarView);

        navigationBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNavigationClickListener != null) {
                    mNavigationClickListener.onNavigate();
                }
            }
        });
        // Uses the multi-language text for "navigation" when the config has one, else the literal
        // "navigation".
        navigationBar.setText(CTMapConfig.getMultiLanguageDesByKey("navigation") != null ? CTMapConfig.getMultiLanguageDesByKey("navigation") : "navigation");

        closeMapIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCloseMapClickListener != null) {
                    mCloseMapClickListener.onCloseMap();
                }
            }
        });
        // Each WebView is inserted at index 0 of mMapContentView, under the children inflated
        // there, and the second insertion pushes WebView1 up to index 1, so WebView1 draws above
        // WebView2 until one is hidden.
        initWebView1();
        initWebView2();
        initNavBarView();
        initSlidingPanelView();

        // The toolbar and nav bar copy the static biz type as it is at this moment.
        mMapToolBarView.mBizType = mBizType;
        checkGoogleMapEnableByTimer();
        Map<String, Object> tags = new HashMap<>();
        tags.put("biztype", mBizType);
        UBTLogUtil.logMetric("o_map_component_times", 1, tags);
    }

    /**
     * No marker is built from a model in this class; the method returns null, so callers receive
     * no marker object.
     */
    @Override
    public CMapMarker addMarker(CtripMapMarkerModel markerModel) {
        return null;
    }

    /**
     * A marker already in the set is treated as an update. A new icon marker that arrives selected
     * takes over the selection and the previous one is deselected, keeping at most one selected
     * icon marker.
     */
    void addMarker(CGoogleMarker googleMarker) {
        if (googleMarker != null) {
            synchronized (mMapMarkerSet) {
                if (mMapMarkerSet.contains(googleMarker)) {
                    updateMarker(googleMarker);
                } else {
                    mMapMarkerSet.add(googleMarker);
                    if (googleMarker.isIconMarker() && googleMarker.isSelected()) {
                        if (null != mCurSelectedIconMarker) {
                            mCurSelectedIconMarker.updateSelectedStatus(false);
                        }
                        mCurSelectedIconMarker = googleMarker;
                    }
                }
            }
        }
    }

    /**
     * Only CGoogleMarker instances are handled; any other marker type is ignored.
     */
    @Override
    public void removeMarker(CMapMarker marker) {
        if (marker != null && marker instanceof CGoogleMarker) {
            ((CGoogleMarker) marker).remove();
        }
    }

    /**
     * The router is drawn first and then kept in mRouterSet, which is what lets clearRouter
     * destroy it later.
     */
    @Override
    public void searchRoute(CtripMapRouterModel routerModel) {
        if (routerModel == null) {
            return;
        }
        if (routerModel.clearPreRoute) {
            clearRouter();
        }
        CGoogleRouter googleRouter = new CGoogleRouter
                .RouterBuilder()
                .setRouterModel(routerModel)
                .setBindedView(this)
                .build();
        googleRouter.draw();
        addRouter(googleRouter);
    }

    /**
     * Unlike the one-argument form, this builds and draws the router without adding it to
     * mRouterSet here.
     */
    @Override
    public void searchRoute(CtripMapRouterModel routerModel, CMapRouterCallback<CGoogleRouter> routerCallback) {
        if (routerModel == null) {
            return;
        }
        if (routerModel.clearPreRoute) {
            clearRouter();
        }
        new CGoogleRouter
                .RouterBuilder()
                .setRouterModel(routerModel)
                .setBindedView(this)
                .setMapRouterCallback(routerCallback)
                .build()
                .draw();
    }

    /**
     * Returns the router built but not drawn and not added to mRouterSet; the caller decides when
     * to draw it. A null model returns null, and clearPreRoute still clears earlier routes first.
     */
    @Override
    public CGoogleRouter buildRouter(CtripMapRouterModel routerModel, Bundle extraInfo, CMapRouterCallback<CGoogleRouter> routerCallback) {
        if (routerModel == null) {
            return null;
        }
        if (routerModel.clearPreRoute) {
            clearRouter();
        }
        return new CGoogleRouter
                .RouterBuilder()
                .setRouterModel(routerModel)
                .setBindedView(this)
                .setExtraInfo(extraInfo)
                .setMapRouterCallback(routerCallback)
                .build();
    }


    void addRouter(CGoogleRouter googleRouter) {
        if (googleRouter != null) {
            mRouterSet.add(googleRouter);
        }
    }

    void removeRouter(CGoogleRouter googleRouter) {
        if (googleRouter != null && mRouterSet.contains(googleRouter)) {
            mRouterSet.remove(googleRouter);
        }
    }

    /**
     * Clears the selection only when the given marker is the one currently selected; any other
     * marker leaves it unchanged.
     */
    void removeSelectedMarker(CGoogleMarker googleMarker) {
        if (googleMarker == mCurSelectedIconMarker) {
            mCurSelectedIconMarker = null;
        }
    }

    @Override
    public void removeRouterByIdentify(String identify) {

    }

    /**
     * 清除所有路线
     */
    @Override
    public void clearRouter() {
        if (mRouterSet == null || mRouterSet.isEmpty()) {
            return;
        }

        for (CGoogleRouter googleRouter : mRouterSet) {
            if (googleRouter != null) {
                googleRouter.destory();
            }
        }
        mRouterSet.clear();
    }

    /**
     * 清除所有线
     */
    @Override
    public void clearAllPolyLineForProxyView() {
        executeJS("removeAllPolyLine();");

        //清除markerSet中随线一起清除的覆盖物
        if (mMapMarkerSet != null && mMapMarkerSet.size() > 0) {
            for (CGoogleMarker googleMarker : mMapMarkerSet) {
                if (googleMarker.clearWithLine) {
                    googleMarker.destory();
                }
            }
        }
    }

    /**
     * Puts the marker back into the set if it is missing. The selection hand-off only deselects
     * the old marker when it is a different object, so updating the selected marker itself does
     * not flicker its state.
     */
    void updateMarker(CGoogleMarker googleMarker) {
        if (googleMarker != null) {
            synchronized (mMapMarkerSet) {
                if (!mMapMarkerSet.contains(googleMarker)) {
                    mMapMarkerSet.add(googleMarker);
                }
                if (googleMarker.isIconMarker() && googleMarker.isSelected()) {
                    if (mCurSelectedIconMarker != null && mCurSelectedIconMarker != googleMarker) {
                        mCurSelectedIconMarker.updateSelectedStatus(false);
                    }
                    mCurSelectedIconMarker = googleMarker;
                }
            }
        }
    }

    /**
     * Drops only the first marker whose key matches exactly and does not destroy it; the size
     * check runs before the lock is taken.
     */
    void removeMarker(String markerKey) {
        if (!TextUtils.isEmpty(markerKey) && mMapMarkerSet.size() > 0) {
            synchronized (mMapMarkerSet) {
                Iterator<CGoogleMarker> markerIterator = mMapMarkerSet.iterator();
                while (markerIterator.hasNext()) {
                    CGoogleMarker googleMarker = markerIterator.next();
                    if (googleMarker != null && markerKey.equals(googleMarker.getMarkerKey())) {
                        markerIterator.remove();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Matches keys ignoring case, unlike removeMarker(String) and findMarkerByKey, which compare
     * exactly; onMarkerClick uses this lookup for the id sent by the page.
     */
    private CGoogleMarker getGoogleMarker(String markerKey) {
        if (!TextUtils.isEmpty(markerKey)) {
            synchronized (mMapMarkerSet) {
                for (CGoogleMarker googleMarker : mMapMarkerSet) {
                    if (googleMarker != null && markerKey.equalsIgnoreCase(googleMarker.getMarkerKey())) {
                        return googleMarker;
                    }
                }
            }
        }
        return null;
    }

    void removeMarkerFromMarkerSet(CGoogleMarker googleMarker) {
        if (mMapMarkerSet != null) {
            synchronized (mMapMarkerSet) {
                mMapMarkerSet.remove(googleMarker);
            }
        }
    }

    /**
     * 清除所有Marker
     */
    @Override
    public void clearMarker() {
        if (mMapMarkerSet != null) {
            synchronized (mMapMarkerSet) {
                for (CGoogleMarker googleMarker : mMapMarkerSet) {
                    if (googleMarker != null && googleMarker.persisted == false) {
                        googleMarker.destory();
                    }
                }
                mMapMarkerSet.clear();
            }
        }
    }

    /**
     * 获取屏幕范围内的marker数量
     *
     * @param minLat 左下角纬度
     * @param minLng 左下角经度
     * @param maxLat 右上角纬度
     * @param maxLng 右上角经度
     * @return
     */
    public int getMarkerCountOnScreen(double minLat, double minLng, double maxLat, double maxLng) {
        int count = 0;
        synchronized (mMapMarkerSet) {
            for (CGoogleMarker googleMarker : mMapMarkerSet) {
                if (googleMarker != null && (googleMarker.getParamsModel() == null || googleMarker.getParamsModel().countFlag == true)) {
                    CtripMapLatLng markerPosition = googleMarker.getPosition();
                    if (markerPosition != null) {
                        LogUtil.d(TAG, " getLatitude=" + markerPosition.getLatitude() + "getLongitude" + markerPosition.getLongitude());
                        if (markerPosition.getLatitude() > minLat && markerPosition.getLatitude() < maxLat && markerPosition.getLongitude() > minLng && markerPosition.getLongitude() < maxLng) {
                            count++;
                        }
                    } else {
                        count = 0;
                        break;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Compares identifyForCRN exactly and walks the set without taking its lock.
     */
    @Override
    public CMapMarker findMarkerByIdentify(String markerIdentify) {
        if (StringUtil.isEmpty(markerIdentify)) {
            return null;
        }
        if (mMapMarkerSet.size() > 0) {

            Iterator it = mMapMarkerSet.iterator();
            CMapMarker cMapMarker;
            while (it.hasNext()) {
                cMapMarker = (CGoogleMarker) it.next();
                if (markerIdentify.equals(cMapMarker.identifyForCRN)) {
                    return cMapMarker;
                }
            }
        }
        return null;
    }

    /**
     * Exact key match, without the set's lock; getGoogleMarker is the case-insensitive variant.
     */
    @Override
    public CMapMarker findMarkerByKey(String markerKey) {
        if (StringUtil.isEmpty(markerKey)) {
            return null;
        }
        if (mMapMarkerSet.size() > 0) {

            Iterator it = mMapMarkerSet.iterator();
            CMapMarker cMapMarker;
            while (it.hasNext()) {
                cMapMarker = (CGoogleMarker) it.next();
                if (markerKey.equals(cMapMarker.getMarkerKey())) {
                    return cMapMarker;
                }
            }
        }
        return null;
    }

    /**
     * Returns a new list, so callers can change it without touching mMapMarkerSet.
     */
    @Override
    public List<CMapMarker> getAllAnnotations() {
        List<CMapMarker> list = new ArrayList<>();
        if (mMapMarkerSet.size() > 0) {
            list.addAll(mMapMarkerSet);
        }
        return list;
    }

    @Override
    public void clearPolygons() {

    }

    @Override
    public void clearCircle(String circleIdentify) {

    }

    @Override
    public void clearPolygonById(String identifyRegion) {

    }

    /**
     * 隐藏所有气泡
     */
    @Override
    public void hideAllBubbles() {
        Iterator it = mMapMarkerSet.iterator();
        while (it.hasNext()) {
            ((CGoogleMarker) it.next()).hideBubble();
        }
    }

    /**
     * Each point is converted to WGS84 in place, so the caller's objects change. Null entries are
     * skipped and the rest go to the page as a JSON array of lat/lng objects.
     */
    @Override
    public void animateToRegion(List<CtripMapLatLng> latLngs) {
        if (latLngs == null || latLngs.isEmpty()) {
            return;
        }

        List<MapLatLngParams> list = new ArrayList<>();
        for (int i = 0; i < latLngs.size(); i++) {
            CtripMapLatLng latLng = latLngs.get(i);
            if (latLng != null) {
                latLng.convertWGS84LatLng();
                MapLatLngParams latLngParams = new MapLatLngParams();
                latLngParams.lat = latLng.getLatitude();
                latLngParams.lng = latLng.getLongitude();
                list.add(latLngParams);
            }
        }
        executeJS("animateMapToRegion(" + JSON.toJSONString(list) + ");");
    }

    @Override
    public void animateToRegionWithPadding(List<CtripMapLatLng> points, Map<String, Integer> padding) {
        // Same path as zoomToSpanWithPadding with animate set to true.
        zoomToSpanWithPadding(points, padding, true);
    }

    /**
     * Builds the bounding box in BD09 with the Baidu bounds builder. For a single point at lat
     * 31.2, lng 121.4 it also includes 31.3/121.5 and 31.1/121.3, so there is a box about 0.2
     * degrees wide to fit. The south-west and north-east corners are then tagged BD09 and passed
     * on for conversion to WGS84.
     */
    @Override
    public void zoomToSpanWithPadding(List<CtripMapLatLng> points, Map<String, Integer> padding, boolean animate) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (CtripMapLatLng point : points) {
            builder.include(point.convertBD02LatLng());
            //当points只有一个点时，虚拟创建一个区域
            if (points.size() == 1) {
                builder.include(new LatLng(point.getLatitude() + 0.1d, point.getLongitude() + 0.1d));
                builder.include(new LatLng(point.getLatitude() - 0.1d, point.getLongitude() - 0.1d));
            }
        }
        LatLngBounds bounds = builder.build();
        CtripMapLatLng leftBottomLatLng = new CtripMapLatLng();
        leftBottomLatLng.setLatLng(bounds.southwest.latitude, bounds.southwest.longitude);
        leftBottomLatLng.setCoordinateType(GeoType.BD09);
        CtripMapLatLng rightTopLatLng = new CtripMapLatLng();
        rightTopLatLng.setLatLng(bounds.northeast.latitude, bounds.northeast.longitude);
        rightTopLatLng.setCoordinateType(GeoType.BD09);
        zoomToSpanWithPadding(leftBottomLatLng, rightTopLatLng, padding, animate);
    }

    /**
     * The padding map becomes a JSON object; both corners are converted to WGS84 in place before
     * zoomToSpan2 gets the south lat/lng, north lat/lng and padding.
     */
    @Override
    public void zoomToSpanWithPadding(CtripMapLatLng southLatLng, CtripMapLatLng northLatLng, Map<String, Integer> padding, boolean animate) {
        JSONObject jsonObjectPadding = new JSONObject(padding);
        southLatLng.convertWGS84LatLng();
        northLatLng.convertWGS84LatLng();
        executeJS("zoomToSpan2(" + southLatLng.getLatitude() + "," + southLatLng.getLongitude() + ","
                + northLatLng.getLatitude() + "," + northLatLng.getLongitude() + ","
                + jsonObjectPadding.toString() + ");");
    }

    /**
     * Centres first and then sets the zoom, each as its own script; moveToPosition animates
     * whatever isAnimate says.
     */
    @Override
    public void setMapCenterWithZoomLevel(CtripMapLatLng position, double zoom, boolean isAnimate) {
        moveToPosition(position, isAnimate);
        setZoomLevel(zoom);
    }

    @Override
    public void moveToPosition(CtripMapLatLng newPoint, boolean isAnimate) {
        // isAnimate is not used; the page is always asked to animate to the point.
        animateToCoordinate(newPoint);
    }

    /**
     * Nothing is sent unless both corners are non-null; both are converted to WGS84 in place
     * first.
     */
    @Override
    public void zoomToSpan(CtripMapLatLng leftBottomLatLng, CtripMapLatLng rightTopLatLng) {
        if (leftBottomLatLng != null && rightTopLatLng != null) {
            leftBottomLatLng.convertWGS84LatLng();
            rightTopLatLng.convertWGS84LatLng();
            executeJS("zoomToSpan(" + leftBottomLatLng.getLatitude() + "," + leftBottomLatLng.getLongitude() + ","
                    + rightTopLatLng.getLatitude() + "," + rightTopLatLng.getLongitude() + ");");
        }
    }

    @Override
    @Deprecated
    public void setZoomLevel(double level) {
        // Negative levels are dropped; 0 and above go to the page as they are.
        if (level < 0) {
            return;
        }
        executeJS("setZoomLevel(" + level + ");");
    }

    @Override
    public void setCompassEnable(boolean enable) {

    }

    @Override
    public void enableMapCustomStyle(boolean enable) {

    }

    @Override
    public boolean isMapCustomStyleEnable() {
        return false;
    }

    @Override
    public void enableRotate(boolean enable) {

    }

    @Override
    public void enableMapScaleControl(boolean enable) {

    }

    @Override
    public void setMaxAndMinZoomLevel(float maxZoomLevel, float minZoomLevel) {
        setMaxZoomLevel(maxZoomLevel);
        setMinZoomLevel(minZoomLevel);
    }

    /**
     * 设置地图最大缩放级别
     *
     * @param maxZoomLevel
     */
    public void setMaxZoomLevel(float maxZoomLevel) {
        // -1 means "leave the page's limit as it is"; any other value, including 0, is sent.
        if (maxZoomLevel != -1) {
            executeJS("setMapMaxLevel(" + maxZoomLevel + ");");
        }
    }

    /**
     * 设置地图最小缩放界别
     *
     * @param minZoomLevel
     */
    public void setMinZoomLevel(float minZoomLevel) {
        // Same -1 rule as setMaxZoomLevel.
        if (minZoomLevel != -1) {
            executeJS("setMapMinLevel(" + minZoomLevel + ");");
        }
    }

    @Override
    public void setPanelScrollableView(@NonNull View scrollableView) {
        if (mSlidingPanelView != null) {
            mSlidingPanelView.setScrollableView(scrollableView);
        }
    }

    public void setCloseMapClickListener(CMapView.OnCloseMapClickListener closeMapClickListener) {
        this.mCloseMapClickListener = closeMapClickListener;
    }

    public void setOnNavigationListener(CMapView.OnNavigationClickListener navigationClickListener) {
        this.mNavigationClickListener = navigationClickListener;
    }

    public void setOnPanelDragViewClick(OnPanelDragViewClick onDragViewClick) {
        this.mOnPanelDragViewClick = onDragViewClick;
    }

    @Override
    public void disableInfoWindow() {
        disableGooglePOIInfoWindow();
    }

    public void enableChangeBtn(View.OnClickListener changeBtnClickListener) {
        if (mToolbarBtnController != null) {
            mToolbarBtnController.enableChangeBtn(changeBtnClickListener);
        }
    }

    public void disableChangeBtn() {
        if (mToolbarBtnController != null) {
            mToolbarBtnController.disableChangeBtn();
        }
    }

    public void enableReviewBtn(View.OnClickListener reviewBtnClickListener) {
        if (mToolbarBtnController != null) {
            mToolbarBtnController.enableReviewBtn(reviewBtnClickListener);
        }
    }

    public void disableReviewBtn() {
        if (mToolbarBtnController != null) {
            mToolbarBtnController.disableReviewBtn();
        }
    }

    @Override
    public SlidingUpPanelLayout getSlidingUpPanelLayout() {
        return mSlidingPanelView;
    }

    /**
     * The point is converted to WGS84 so it matches the page's visibleRect, and the answer comes
     * later on the main thread through getMapPropterties. If the reply is null or its visibleRect
     * cannot be read, the listener is not called at all.
     */
    @Override
    public void isPointInScreen(final CtripMapLatLng latLng, final OnPointInScreenResultListener resultListener) {
        if (latLng == null || resultListener == null) {
            return;
        }
        latLng.convertWGS84LatLng();
        getMapPropterties(new OnGMapAttributesCallback() {
            @Override
            public void onMapProperties(JSONObject jsonObject) {
                CMapProperty cMapProperty = new CMapProperty();
                if (jsonObject != null) {
                    try {
                        JSONObject visibleRectObject = jsonObject.getJSONObject("visibleRect");
                        CtripMapLatLng swLatLng = new CtripMapLatLng();
                        swLatLng.setLatLng(visibleRectObject.optDouble("swLat"), visibleRectObject.optDouble("swLng"));
                        CtripMapLatLng neLatLng = new CtripMapLatLng();
                        neLatLng.setLatLng(visibleRectObject.optDouble("neLat"), visibleRectObject.optDouble("neLng"));
                        if ((latLng.getLatitude() >= swLatLng.getLatitude()) && (latLng.getLatitude() <= neLatLng.getLatitude())
                                && (latLng.getLongitude() <= neLatLng.getLongitude())) {
                            // The point must lie between the south and north edges and west of the
                            // east edge. The west-edge test applies unless the west edge longitude
                            // is greater than the east edge longitude. In that case, for example
                            // sw=170 and ne=-170, lng <= ne alone decides.
                            if (swLatLng.getLongitude() > neLatLng.getLongitude() || latLng.getLongitude() >= swLatLng.getLongitude()) {
                                resultListener.onResult(true);
                                return;
                            }
                        }
                        resultListener.onResult(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }

    @Override
    public CtripMapToolBarView getMapToolBarView() {
        return mMapToolBarView;
    }

    @Override
    public void setToolBarVisibility(boolean visibility) {
        if (mMapToolBarView != null) {
            mMapToolBarView.setVisibility(visibility ? View.VISIBLE : View.GONE);
            // Reapplies the last panel height; setPanelHeight ignores 0, so nothing changes until
            // a positive height has been set.
            setPanelHeight(mLastPanelHeight);
        }
    }

    public void setToolbarBtnController(IToolbarBtnController toolbarBtnController) {
        this.mToolbarBtnController = toolbarBtnController;
    }

    @Override
    public void setNavBarVisibility(boolean visibility) {
        if (mMapNavBarView != null) {
            mMapNavBarView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 初始化NavBar
     */
    private void initNavBarView() {
        if (mMapContentView != null && getContext() != null) {
            mMapNavBarView = new CtripMapNavBarView(getContext());
            mMapContentView.addView(mMapNavBarView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            mMapNavBarView.mBizType = mBizType;
        }
    }

    @Override
    public CtripMapNavBarView getMapNavBarView() {
        return mMapNavBarView;
    }

    /**
     * 初始化滑动下啦框
     */
    private void initSlidingPanelView() {
        if (mSlidingPanelView != null) {
            View panelView = getPanelContentView();
            if (panelView == null) {
                panelView = new View(getContext());
            }
            setPanelContentView(panelView);
            setupAnchorPoint();
            setPanelState(PanelState.COLLAPSED);
            setPanelHeight(0);
            setExpandedHeight();
            mSlidingPanelView.removePanelSlideListener(this);
            mSlidingPanelView.addPanelSlideListener(this);
            Map<String, Object> tags = new HashMap<>();
            tags.put("bizType", mBizType);
            tags.put("mapType", MAP_TYPE);
            UBTLogUtil.logMetric("o_map_component_card", 1, tags);
        }
    }

    /**
     * Hook for subclasses; returning null makes initSlidingPanelView use an empty placeholder.
     */
    protected View getPanelContentView() {
        return null;
    }

    /**
     * The panel height is the toolbar allowance plus the head allowance (only while the head is
     * visible) plus the content height. With the head visible and panelHeight 300 px it is 248 dp
     * + 44 dp in pixels, plus 300. Zero or negative heights are ignored and do not update
     * mLastPanelHeight.
     */
    @Override
    public void setPanelHeight(int panelHeight) {
        if (mSlidingPanelView != null) {
            if (panelHeight > 0) {
                int realPanelHeight = 0;
                if (mMapCardHeadView != null && mMapCardHeadView.getVisibility() == View.VISIBLE) {
                    realPanelHeight = DEFAULT_HEAD_VIEW_HEIGHT;
                }
                mLastPanelHeight = panelHeight;
                mSlidingPanelView.setPanelHeight(DEFAULT_TOOLBAR_MAX_HEIGHT + realPanelHeight + panelHeight);
            }
        }
    }

    @Override
    public void setPanelState(PanelState panelState) {
        if (mSlidingPanelView != null && panelState != null) {
            mSlidingPanelView.setPanelState(panelState);
        }
    }

    /**
     * Values outside 0 to 1 are ignored.
     */
    @Override
    public void setPanelAnchorPoint(float anchorPoint) {
        if (mSlidingPanelView != null) {
            if (anchorPoint >= 0 && anchorPoint <= 1) {
                mSlidingPanelView.setAnchorPoint(anchorPoint);
            }
        }
    }

    /**
     * 取当前的anchor点
     *
     * @return
     */
    @Override
    public float getAnchorPoint() {
        // Returns 0 when there is no panel.
        if (mSlidingPanelView != null) {
            return mSlidingPanelView.getAnchorPoint();
        }
        return 0f;
    }

    /**
     * 设置滑动的最大高度
     */
    @Override
    public void setExpandedHeight() {
        float expandedHeight;
        if (CTMapSlidingPanelConfig.getGoogleMapHeightConfig() != null) {
            expandedHeight = CTMapSlidingPanelConfig.getGoogleMapHeightConfig().getExpandedHeight();
        } else {
            expandedHeight = getDefaultPanelContentHeight();
        }
        if (expandedHeight < getInitialPanelContentHeight()) {
            return;
        }
        mExpandedHeight = expandedHeight;
        ViewGroup.LayoutParams params = mPanelContainer.getLayoutParams();
        params.height = (int) (DEFAULT_TOOLBAR_MAX_HEIGHT + expandedHeight);
        mPanelContainer.setLayoutParams(params);
        mPanelContainer.requestLayout();
    }

    /**
     * 1 and MATCH_PARENT are returned as they are because they are markers rather than pixel
     * heights; any other height has the toolbar allowance removed.
     */
    private int getDefaultPanelContentHeight() {
        int height = mPanelContainer.getLayoutParams().height;
        if (height == 1 || height == ViewGroup.LayoutParams.MATCH_PARENT) {
            return height;
        }
        return height - DEFAULT_TOOLBAR_MAX_HEIGHT;
    }

    /**
     * Head allowance counts only while the head view is visible; with the head hidden and no panel
     * height set this is 0.
     */
    private int getInitialPanelContentHeight() {
        int mapHeadViewHeight = 0;
        if (mMapCardHeadView != null && mMapCardHeadView.getVisibility() == View.VISIBLE) {
            mapHeadViewHeight = DEFAULT_HEAD_VIEW_HEIGHT;
        }
        return (mapHeadViewHeight + mLastPanelHeight);
    }

    /**
     * 设置View
     *
     * @param contentView
     */
    @Override
    public void setPanelContentView(@NonNull View contentView) {
        if (mMapCardContentView != null) {
            mMapCardContentView.removeAllViews();
            mMapCardContentView.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * 设置头部区域的标题
     *
     * @param headText
     */
    @Override
    public void setPanelHeadText(String headText) {
        if (headText != null && mMapCardHeadText != null) {
            mMapCardHeadText.setText(headText);
        }
    }

    /**
     * 设置头部区域是否显示
     *
     * @param headVisibility
     */
    @Override
    public void setPanelHeadVisibility(boolean headVisibility) {
        if (mMapCardHeadView != null) {
            mMapCardHeadView.setVisibility(headVisibility ? View.VISIBLE : View.GONE);
            setPanelHeight(mLastPanelHeight);
        }
    }

    /**
     * Targets the same view as mMapCardHeadView, but unlike setPanelHeadVisibility it does not
     * recompute the panel height.
     */
    public void setPanelContentViewVisibility(boolean contentViewVisibility) {
        if (mPanelContentView != null) {
            mPanelContentView.setVisibility(contentViewVisibility ? VISIBLE : GONE);
        }
    }

    /**
     * 返回地图上面一段抽象出来的可显示范围
     *
     * @param rectResultListener
     */
    @Override
    public void getMapRect(final MapRectResultListener rectResultListener) {
        getMapPropterties(new OnGMapAttributesCallback() {
            @Override
            public void onMapProperties(JSONObject jsonObject) {
                CMapProperty cMapProperty = new CMapProperty();
                if (jsonObject != null) {
                    try {
                        JSONObject visibleRectObject = jsonObject.getJSONObject("visibleRect");
                        CtripMapLatLng swLatLng = new CtripMapLatLng();
                        swLatLng.setLatLng(visibleRectObject.optDouble("swLat"), visibleRectObject.optDouble("swLng"));
                        CtripMapLatLng neLatLng = new CtripMapLatLng();
                        neLatLng.setLatLng(visibleRectObject.optDouble("neLat"), visibleRectObject.optDouble("neLng"));
                        LatLng nwLatLngT = new LatLng(swLatLng.convertBD02LatLng().latitude, neLatLng.convertBD02LatLng().longitude);

                        double ab = DistanceUtil.getDistance(swLatLng.convertBD02LatLng(), nwLatLngT);
                        double ac = DistanceUtil.getDistance(neLatLng.convertBD02LatLng(), nwLatLngT);
                        MapRect mapRect = new MapRect(ab, ac);
                        rectResultListener.onMapRectResult(mapRect);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    @Override
    public void drawPolylineWithIdentify(String routerIdentify, List<CtripMapLatLng> latLngs, int colorLine, int width, boolean isDash, boolean isShowLoading) {

    }

    @Override
    public void drawPolylineWithIdentifyAndDisplayPriority(String routerIdentify, int ascendZIndex, List<CtripMapLatLng> latLngs, int lineColor, int widthDP, boolean clearPre, boolean isShowLoading) {

    }

    @Override
    public CtripMapLatLng getCenterFromRegion(List<android.graphics.Point> latLngs) {
        return null;
    }

    /**
     * The coordinate is converted to WGS84 in place and sent as a lat/lng JSON object.
     */
    @Override
    public void animateToCoordinate(CtripMapLatLng coordinate) {
        if (coordinate != null) {
            coordinate.convertWGS84LatLng();
            MapLatLngParams latLngParams = new MapLatLngParams();
            latLngParams.lat = coordinate.getLatitude();
            latLngParams.lng = coordinate.getLongitude();
            executeJS("animateMapToLatLng(" + JSON.toJSONString(latLngParams) + ");");
        }
    }

    /**
     * The callback is kept in one field, so a second call replaces the first. The result comes
     * back through onRouteLineCallback, which only runs when an OnRouteLineCallback has been set.
     */
    @Override
    public void calculatePathInfo(CtripMapRouterModel routerModel, RouterSearchCallback callback) {
        mRouterSearchCallback = callback;
        CGoogleRouter googleRouter = new CGoogleRouter
                .RouterBuilder()
                .setRouterModel(routerModel)
                .setBindedView(this)
                .build();
        googleRouter.calculate();
    }

    @Override
    public void drawPolygon(List<CtripMapLatLng> coordinates, int strokeColor, int fillColor, int strokeWidth, boolean isDrawBoundary) {

    }

    @Override
    public void drawPolygonWithId(String regionIdentify, List<CtripMapLatLng> coordinates, int strokeColor, int fillColor, int strokeWidth, boolean isDrawBoundary) {

    }

    @Override
    public CtripMapLatLng getBoundsCenter(List<CtripMapLatLng> coordinates) {
        return null;
    }

    @Override
    public void drawCircle(String identify, CtripMapLatLng coordinate, int radius, int strokeColor, int fillColor, int strokeWidth, Map extrasMap) {

    }

    @Override
    public void getMapProperties(OnMapPropertiesGetListener propertiesGetListener) {

    }

    @Override
    public LatLngBounds getMapVisibleBounds() {
        return null;
    }

    @Override
    public void isPolygonContainsPoint(List<CtripMapLatLng> region, CtripMapLatLng latLng, OnPolygonContainsPointResult polygonContainsPointResult) {

    }

    @Override
    public void isPolygonContainsPointV2(List<android.graphics.Point> region, CtripMapLatLng latLng, OnPolygonContainsPointResult polygonContainsPointResult) {

    }

    @Override
    public void convertLatLngToPoint(CtripMapLatLng latLng, OnMapCoordinateConvertedToPointListener coordinateConvertedToPointListener) {
        if (latLng == null) {
            return;
        }
        // One listener field serves all requests; a new call before the page answers sends the
        // earlier result to the new listener.
        mCoordinateConvertedToPointListener = coordinateConvertedToPointListener;
        // The coordinate is converted to WGS84 in place before being sent, like the other methods
        // that send positions.
        latLng.convertWGS84LatLng();
        executeJS("convertLatLngToPoint(" + latLng.getLatitude() + "," + latLng.getLongitude() + ");");
    }

    @Override
    public void convertPointToLatLng(Point point, OnMapPointConvertedToCoordinateListener coordinateConvertedToPointListener) {
        if (point == null) {
            return;
        }
        mPointConvertedToCoordinateListener = coordinateConvertedToPointListener;
        // Screen x and y are sent as they are, with no unit conversion.
        executeJS("convertPointToLatLng(" + point.x + "," + point.y + ");");
    }

    public static class MapSizeParams implements Serializable {
        public int width;
        public int height;
    }

    @Override
    public void setMapCenter(CtripMapLatLng newPoint) {
        if (newPoint != null) {
            newPoint.convertWGS84LatLng();
            executeJS("setMapCenter(" + newPoint.getLatitude() + "," + newPoint.getLongitude() + ");");
        }
    }

    /**
     * Same as setMapCenter but calls the page's setMapCenterZoom.
     */
    public void setMapCenterZoom(CtripMapLatLng newPoint) {
        if (newPoint != null) {
            newPoint.convertWGS84LatLng();
            executeJS("setMapCenterZoom(" + newPoint.getLatitude() + "," + newPoint.getLongitude() + ");");
        }
    }

    /**
     * Serialized by fastjson into objects with "lat" and "lng", the field names the page scripts
     * read.
     */
    public static class MapLatLngParams implements Serializable {
        public double lat;
        public double lng;
    }

    public static class PolygonParams {
        List<CtripMapLatLng> polygon;
    }

    /**
     * Each call sends its own request, but the next reply answers every pending callback; because
     * the store is a HashSet, adding the same callback twice before a reply gives it only one
     * call.
     */
    public void getMapPropterties(OnGMapAttributesCallback attrCallback) {
        mAttrCallbackSet.add(attrCallback);
        executeJS("getMapProperties();");
    }

    /**
     * Safe to call more than once: after the first call mTimer is null and the rest is skipped.
     */
    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mCount = 0;
            LogUtil.d(TAG, "stopTimer");
        }
    }

    @Override
    public void onDestroy() {
        // Cleanup runs whenever either WebView exists. Markers, routers and both WebViews
        // are released under one catch, so an exception part-way skips the rest.
        if (mGoogleWebView1 != null || mGoogleWebView2 != null) {
            try {
                LogUtil.d(TAG, "onDestroy stopTimer");
                stopTimer();
                clearRouter();
                clearMarker();
                if (mGoogleWebView1 != null) {
                    removeView(mGoogleWebView1);
                    mGoogleWebView1.destroy();
                }
                if (mGoogleWebView2 != null) {
                    removeView(mGoogleWebView2);
                    mGoogleWebView2.destroy();
                }
                if (mTimer != null) {
                    LogUtil.d(TAG, "onDestroy usercancel");
                    Map<String, Object> tags = new HashMap<>();
                    tags.put("bizType", mBizType);
                    tags.put("mapType", MAP_TYPE);
                    tags.put("failType", "usercancel");
                    UBTLogUtil.logDevTrace("o_map_view_load_failed", tags);

                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onPause() {
        // Before googleMapIsGoodV2 has chosen a page neither WebView is paused.
        if (mGoogleWebView != null) {
            mGoogleWebView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (mGoogleWebView != null) {
            mGoogleWebView.onResume();
        }
    }

    /**
     * A listener set after the outcome is known is called at once; a successful load wins over the
     * failure flag.
     */
    public void setGMapLoadCallback(OnGMapLoadedCallback loadCallback) {
        mGMapLoadCallback = loadCallback;
        if (mGMapLoadCallback != null) {
            if (mMapLoaded) {
                mGMapLoadCallback.onMapLoaded();
            } else if (mMapLoadedFailed) {
                mGMapLoadCallback.onMapLoadFailed();
            }
        }
    }

    /**
     * 添加折叠列表滑动的监听事件
     *
     * @param listener
     */
    @Override
    public void addCardSlidingListener(SlidingUpPanelLayout.PanelSlideListener listener) {
        // Listeners are called from onPanelSlide and onPanelStateChanged in the order they were
        // added.
        synchronized (mPanelSlideListeners) {
            if (mPanelSlideListeners != null) {
                mPanelSlideListeners.add(listener);
            }
        }
    }

    @Override
    public void removeCardSlidingListener(SlidingUpPanelLayout.PanelSlideListener listener) {
        synchronized (mPanelSlideListeners) {
            if (mPanelSlideListeners != null) {
                mPanelSlideListeners.remove(listener);
            }
        }

    }

    /**
     * 面板滑动回调，更新箭头状态并分发给监听者
     * @param offset
     */
    @Override
    public void onPanelSlide(View panel, float offset) {
        // Offsets outside 0 to 1 are dropped without reaching the listeners. Offset 1 means fully
        // expanded and shows the down arrow; any other offset shows the up arrow.
        if (offset < 0 || offset > 1) {
            return;
        }
        if (offset == 1f) {
            updateArrowStatus(true);
        } else {
            updateArrowStatus(false);
        }
        synchronized (mPanelSlideListeners) {
            for (SlidingUpPanelLayout.PanelSlideListener listener : mPanelSlideListeners) {
                if (listener != null) {
                    listener.onPanelSlide(panel, offset);
                }
            }
        }
    }

    private void updateArrowStatus(boolean isDown) {
        if (mMapCardArrowView != null && isArrowDown != isDown) {
            if (isDown) {
                isArrowDown = true;
                mMapCardArrowView.setBackgroundResource(R.drawable.cmap_arrow_down);
            } else {
                isArrowDown = false;
                mMapCardArrowView.setBackgroundResource(R.drawable.cmap_arrow_up);
            }
        }
    }

    public interface OnPanelDragViewClick {
        void onPanelDragViewClick(View dragView);
    }

    @Override
    public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
        LogUtil.d("onPanelStateChanged", "previousState=" + previousState + "  newState=" + newState);
        // When the config ignores the anchored state, leaving EXPANDED is forced straight to
        // COLLAPSED; setupAnchorPoint has already put the anchor at 1f for that case. Listeners
        // still receive the state change as reported.
        if (SlidingUpPanelLayout.PanelState.EXPANDED == previousState && CTMapSlidingPanelConfig.getGoogleMapHeightConfig() != null
                && CTMapSlidingPanelConfig.getGoogleMapHeightConfig().ignoreAnchored()) {
            setPanelState(PanelState.COLLAPSED);
        }
        synchronized (mPanelSlideListeners) {
            for (SlidingUpPanelLayout.PanelSlideListener listener : mPanelSlideListeners) {
                if (listener != null) {
                    listener.onPanelStateChanged(panel, previousState, newState);
                }
            }
        }
    }

    /**
     * 地图加载完成的回调（已过时）
     *
     * @param mapLoadedCallBack
     */
    @Deprecated
    public void setMapLoadedCallbackListener(BaiduMap.OnMapLoadedCallback mapLoadedCallBack) {
        mMapLoadedCallback = mapLoadedCallBack;
        // Replays only a successful load; this older callback is never told about failure.
        if (mMapLoaded && mMapLoadedCallback != null) {
            mMapLoadedCallback.onMapLoaded();
        }
    }

    /**
     * marker点击事件回调
     *
     * @param callBack
     */
    public void setGMarkerClickCallback(OnGMarkerClickCallback callBack) {
        mOnGMarkerClickCallback = callBack;
    }

    /**
     * 转换坐标为屏幕坐标
     *
     * @param latLng
     */
    public void convertLatLngsToPoints(List<CtripMapLatLng> latLng, OnMapCoordinatesConvertedToPointsListener coordinatesConvertedToPoints) {
        // Each point is converted to WGS84 in place and null entries are skipped, so the reply can
        // be shorter than the input. The listener field is shared with every later call of this
        // method, including drawArcLine.
        if (latLng == null || latLng.isEmpty()) {
            return;
        }
        mCoordinatesConvertedToPointsListener = coordinatesConvertedToPoints;
        List<MapLatLngParams> list = new ArrayList<>();
        for (int i = 0; i < latLng.size(); i++) {
            CtripMapLatLng latLngPoint = latLng.get(i);
            if (latLngPoint != null) {
                latLngPoint.convertWGS84LatLng();
                MapLatLngParams latLngParams = new MapLatLngParams();
                latLngParams.lat = latLngPoint.getLatitude();
                latLngParams.lng = latLngPoint.getLongitude();
                list.add(latLngParams);
            }
        }
        executeJS("convertLatLngsToPoints(" + JSON.toJSONString(list) + ");");
    }

    /**
     * 转换屏幕坐标为地理坐标
     *
     * @param screenPoints
     */
    public void convertPointsToLatLngs(List<Point> screenPoints, OnMapPointsConvertedToCoordinatesListener coordinatesConvertedListener) {
        // Points are serialized as they are; the reply arrives through
        // onScreenPointsConvertedToCoordinates.
        if (screenPoints == null || screenPoints.size() == 0) {
            return;
        }
        mPointsConvertedToCoordinatesListener = coordinatesConvertedListener;
        executeJS("convertPointsToLatLngs(" + JSON.toJSONString(screenPoints) + ");");
    }

    private List<SlidingUpPanelLayout.PanelSlideListener> mPanelSlideListeners = new CopyOnWriteArrayList<>();
    /**
     * Static, so one failed ping check disables the service check for every instance until a later
     * ping succeeds.
     */
    private static boolean mGoogleMapEnable = true;
    /**
     * These are the hostType values prepareUrl puts in the two page URLs and that
     * googleMapIsGoodV2 receives back.
     */
    private static final String HOST_TYPE_DEFAULT = "1";
    private static final String HOST_TYPE_BACKUP = "2";
    private final String MAP_TYPE = "GoogleMap";
    private long mStartTime;
    private OnMapCoordinateConvertedToPointListener mCoordinateConvertedToPointListener;
    private OnMapPointConvertedToCoordinateListener mPointConvertedToCoordinateListener;
    private OnMapCoordinatesConvertedToPointsListener mCoordinatesConvertedToPointsListener;
    private OnMapPointsConvertedToCoordinatesListener mPointsConvertedToCoordinatesListener;
    private OnGPageLoadListener mGPageLoadListener;
    private OnGMarkerClickCallback mOnGMarkerClickCallback;
    private OnRouteLineCallback mOnRouteLineCallback;
    private OnPanelDragViewClick mOnPanelDragViewClick;
    private OnGMapCenterChangeListener mCenterChangeListener;
    private OnGMapZoomChangeListener mZoomChangeListener;
    private OnGMapLoadedCallback mGMapLoadCallback;
    @Deprecated
    private BaiduMap.OnMapLoadedCallback mMapLoadedCallback;
    private IToolbarBtnController mToolbarBtnController;
    private CMapView.OnNavigationClickListener mNavigationClickListener;
    private CMapView.OnCloseMapClickListener mCloseMapClickListener;
    private RouterSearchCallback mRouterSearchCallback;

    /**
     * Static and shared: registerBizType, unRegisterBizType and the props constructor all
     * overwrite it for every instance, and metrics read whatever was set last.
     */
    private static String mBizType;
    private CGoogleMapProps mInitProps;

    public static void registerBizType(String bizType) {
        mBizType = bizType;
    }

    public static void unRegisterBizType() {
        mBizType = null;
    }

    /**
     * 外部注册的Google Key，存在时优先使用
     */
    private static String googleKey;

    public static void registerGoogleKey(String key) {
        googleKey = key;
    }

    public static void unRegisterGoogleKey() {
        googleKey = null;
    }

    /**
     * Js回调
     *
     * @param params
     */
    @JavascriptInterface
    public void onMapProperties(final String params) {
        if (!TextUtils.isEmpty(params)) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(params);
                        Iterator<OnGMapAttributesCallback> iterator = mAttrCallbackSet.iterator();
                        while (iterator.hasNext()) {
                            OnGMapAttributesCallback next = iterator.next();
                            next.onMapProperties(jsonObject);
                        }
                        mAttrCallbackSet.clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    @JavascriptInterface
    public void onMapLoaded() {
        if (mMapLoaded) {
            return;
        }
        mMapLoaded = true;
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (mMapLoadedCallback != null) {
                    LogUtil.d(TAG, "onMapLoaded--");
                    mMapLoadedCallback.onMapLoaded();
                }
                if (mGMapLoadCallback != null) {
                    LogUtil.d(TAG, "onMapLoaded--");
                    mGMapLoadCallback.onMapLoaded();
                }
            }
        });
    }

    @JavascriptInterface
    public void onMapLoadFailed() {
        if (mMapLoadedFailed || isMapViewSet) { //防止后面有多个失败事件回调
            return;
        }
        Map<String, Object> tags = new HashMap<>();
        tags.put("bizType", getBizType());
        tags.put("mapprovider", "GoogleMap");
        tags.put("app", AppInfoUtil.isAppTypeIBU ? "trip" : "ctrip");
        UBTLogUtil.logMetric("o_map_noshow", 1, tags);

        mMapLoadedFailed = true;
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "onMapLoadFailed--0");
                if (mGMapLoadCallback != null) {
                    LogUtil.d(TAG, "onMapLoadFailed--1");
                    mGMapLoadCallback.onMapLoadFailed();
                }
            }
        });

    }

    @JavascriptInterface
    public void onScreenPointConvertedToCoordinate(String params) {
        if (StringUtil.isEmpty(params)) {
            return;
        }
        final CGoogleRouter.SimpleCoordinate point = JSON.parseObject(params, CGoogleRouter.SimpleCoordinate.class);
        if (point != null && mPointConvertedToCoordinateListener != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPointConvertedToCoordinateListener.onResult(new CtripMapLatLng(GeoType.WGS84, point.lat, point.lng));
                }
            });
        }
        LogUtil.e(TAG, "onScreenPointConvertedToCoordinate:" + params);
    }

    @JavascriptInterface
    public void onCoordinateConvertedToScreenPoint(String params) {
        if (StringUtil.isEmpty(params)) {
            return;
        }
        final Point point = JSON.parseObject(params, Point.class);
        if (point != null && mCoordinateConvertedToPointListener != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCoordinateConvertedToPointListener.onResult(point);
                }
            });
        }
        LogUtil.e(TAG, "onCoordinateConvertedToScreenPoint:" + params);
    }

    /**
     * 地理坐标转换为屏幕坐标
     *
     * @param params
     */
    @JavascriptInterface
    public void onCoordinatesConvertedToScreenPoints(String params) {
        if (StringUtil.isEmpty(params)) {
            return;
        }
        final List<Point> list = JSON.parseArray(params, Point.class);
        if (list != null && list.size() > 0 && mCoordinatesConvertedToPointsListener != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCoordinatesConvertedToPointsListener.onResult(list);
                }
            });
        }
        LogUtil.e(TAG, "onCoordinatesConvertedToScreenPoints:" + params);
    }

    @JavascriptInterface
    public void onScreenPointsConvertedToCoordinates(String params) {
        if (StringUtil.isEmpty(params)) {
            return;
        }
        final List<CGoogleRouter.SimpleCoordinate> list = JSON.parseArray(params, CGoogleRouter.SimpleCoordinate.class);
        final List<CtripMapLatLng> mutableList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (CGoogleRouter.SimpleCoordinate simpleCoordinate : list) {
                mutableList.add(new CtripMapLatLng(GeoType.WGS84, simpleCoordinate.lat, simpleCoordinate.lng));
            }
            if (mPointsConvertedToCoordinatesListener != null) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPointsConvertedToCoordinatesListener.onResult(mutableList);
                    }
                });
            }
        }
        LogUtil.e(TAG, "onScreenPointsConvertedToCoordinates:" + params);
    }

    /**
     * 地图点击回调
     */
    @JavascriptInterface
    public void onMapClicked(final String params) {
        if (!TextUtils.isEmpty(params)) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("onMapClicked " + params);
                    if (mOnMapClickListener != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            double latitude = 0;
                            double longitude = 0;
                            if (jsonObject.has("lat")) {
                                latitude = jsonObject.getDouble("lat");
                            }
                            if (jsonObject.has("lng")) {
                                longitude = jsonObject.getDouble("lng");
                            }
                            CtripMapLatLng latLng = new CtripMapLatLng();
                            latLng.setLatLng(latitude, longitude);
                            latLng.setCoordinateType(GeoType.WGS84);
                            mOnMapClickListener.onGMapClick(latLng);
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }
    }

    /**
     * Looks the marker up by the page's markerId ignoring case. Selection changes only for icon
     * markers that update their view when selected, and clicking the marker already selected
     * leaves it selected. The marker's own handler runs before the view-wide callback. The click
     * metric is logged on the JavaScript thread for every non-empty params, even when no marker
     * matches.
     */
    @JavascriptInterface
    public void onMarkerClick(final String params) {
        if (!TextUtils.isEmpty(params)) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    String markerId = "";
                    try {
                        JSONObject jsonObject = new JSONObject(params);
                        if (jsonObject.has("markerId")) {
                            markerId = jsonObject.getString("markerId");
                        }
                    } catch (Exception e) {
                    }

                    if (!TextUtils.isEmpty(markerId)) {
                        CGoogleMarker googleMarker = getGoogleMarker(markerId);
                        if (googleMarker != null) {
                            //修改marker的选中状态
                            if (googleMarker.isIconMarker() && googleMarker.updateViewWhileSelected() == true) {
                                if (googleMarker != mCurSelectedIconMarker) {
                                    googleMarker.updateSelectedStatus(true);
                                    if (mCurSelectedIconMarker != null && googleMarker != mCurSelectedIconMarker) {
                                        mCurSelectedIconMarker.updateSelectedStatus(false);
                                    }
                                    mCurSelectedIconMarker = googleMarker;
                                }
                            }
                            googleMarker.onMarkerClick(googleMarker);

                            if (mOnGMarkerClickCallback != null) {
                                mOnGMarkerClickCallback.onMarkerClick(googleMarker);
                            }
                        }
                    }
                }
            });

            Map<String, Object> tags = new HashMap<>();
            tags.put("bizType", mBizType);
            tags.put("mapType", MAP_TYPE);
            UBTLogUtil.logTrace("o_map_component_dot_click", tags);
        }
    }


    public interface OnRouteLineCallback {
        void onRouteLineCallback(String callbackInfo);
    }

    public void setOnRouteLineCallback(OnRouteLineCallback callback) {
        mOnRouteLineCallback = callback;
    }


    /**
     * 定制Google地图手势事件拦截
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = super.dispatchTouchEvent(ev);
        return result && mMapTouchable;
    }

    @Override
    public void setMapTouchable(boolean touchable) {
        mMapTouchable = touchable;
    }

    /**
     * 更新锚点
     */
    private void setupAnchorPoint() {
        CTMapSlidingPanelConfig.HeightConfig heightConfig = CTMapSlidingPanelConfig.getGoogleMapHeightConfig();
        if (heightConfig != null) {
            if (heightConfig.ignoreAnchored()) {
                setPanelAnchorPoint(1f);
            } else {
                if (heightConfig.getAnchoredPoint() > 0 && heightConfig.getAnchoredPoint() < 1f) {
                    setPanelAnchorPoint(heightConfig.getAnchoredPoint());
                } else {
                    setPanelAnchorPoint(DEFAULT_ANCHOR_POINT);
                }
            }
        } else {
            //赋予默认值
            setPanelAnchorPoint(DEFAULT_ANCHOR_POINT);
        }
    }

    @JavascriptInterface
    public void onRouteLineCallback(final String params) {
        if (mOnRouteLineCallback == null) {
            return;
        }
        LogUtil.e(TAG, "onRouteLineCallback = " + params);
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                mOnRouteLineCallback.onRouteLineCallback(params);
                if (mRouterSearchCallback != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(params);
                        PathInfo pathInfo = new PathInfo((float) jsonObject.getDouble("distance"), (float) jsonObject.getDouble("duration"));
                        boolean success = jsonObject.getBoolean("status");
                        mRouterSearchCallback.onRouteSearchSuccess(success, pathInfo);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }


    @JavascriptInterface
    public void onMapZoomChanged(final String params) {
        if (!TextUtils.isEmpty(params)) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    //回调地图缩放级别变化事件
                    if (mZoomChangeListener != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            double zoom = 0;
                            if (jsonObject.has("zoom")) {
                                zoom = jsonObject.getDouble("zoom");
                            }
                            mZoomChangeListener.gMapZoomChange(zoom);
                        } catch (Exception e) {
                        }
                    }
                }
            });

        }
    }

    @JavascriptInterface
    public void googleMapIsGoodV2(final String hostType) {
        stopTimer();

        if (mGoogleWebView1 == null || mGoogleWebView2 == null) {
            return;
        }

        if (null == mMapContentView) {
            return;
        }

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (mapLoadedLock) {
                    if (isMapViewSet) {
                        return;
                    }
                    switch (hostType) {
                        case HOST_TYPE_DEFAULT:
                            mGoogleWebView2.setVisibility(View.INVISIBLE);
                            mGoogleWebView = mGoogleWebView1;
                            break;
                        case HOST_TYPE_BACKUP:
                            mGoogleWebView1.setVisibility(View.INVISIBLE);
                            mGoogleWebView = mGoogleWebView2;
                            break;
                        default:
                            onMapLoadFailed();
                            return;
                    }
                    isMapViewSet = true;
                    LogUtil.d(TAG, "googleMapIsGoodV2--");
                }
            }
        });
    }

    @JavascriptInterface
    public void onMapCenterChanged(final String params) {
        if (!TextUtils.isEmpty(params)) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    //回调地图中心位置变化事件
                    if (mCenterChangeListener != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            double latitude = 0;
                            double longitude = 0;
                            if (jsonObject.has("lat")) {
                                latitude = jsonObject.getDouble("lat");
                            }
                            if (jsonObject.has("lng")) {
                                longitude = jsonObject.getDouble("lng");
                            }
                            CtripMapLatLng latLng = new CtripMapLatLng();
                            latLng.setLatLng(latitude, longitude);
                            latLng.setCoordinateType(GeoType.WGS84);
                            mCenterChangeListener.gMapCenterChange(latLng);
                        } catch (Exception e) {
                        }
                    }
                }
            });

        }
    }

    public void setOnMapClickListener(OnGMapClickListener onGMapClickListener) {
        this.mOnMapClickListener = onGMapClickListener;
    }

    public void setCenterChangeListener(OnGMapCenterChangeListener centerChangeListener) {
        this.mCenterChangeListener = centerChangeListener;
    }

    public void setGPageLoadListener(OnGPageLoadListener onGPageLoadListener) {
        mGPageLoadListener = onGPageLoadListener;
    }

    public void setZoomChangeListener(OnGMapZoomChangeListener zoomChangeListener) {
        this.mZoomChangeListener = zoomChangeListener;
    }

    /**
     * Two asynchronous hops: the ends go to screen points, the curve is sampled at d = 0, 0.0005,
     * … below 1 (about 2000 points), and those go back to coordinates. The line is start, samples,
     * end, and the map then fits the whole list. The first conversion turns fromLatLng and
     * endLatLng to WGS84 in place, and those same objects become the line's ends.
     */
    @Override
    public void drawArcLine(CtripMapLatLng fromLatLng, CtripMapLatLng endLatLng, int lineColor,
                            int width, boolean isDash, boolean clearPre) {
        if (fromLatLng == null || endLatLng == null) {
            return;
        }
        final List<CtripMapLatLng> originList = new ArrayList<>();
        originList.add(fromLatLng);
        convertLatLngsToPoints(Arrays.asList(fromLatLng, endLatLng), new OnMapCoordinatesConvertedToPointsListener() {
            @Override
            public void onResult(List<Point> coordinates) {
                if (coordinates != null && coordinates.size() > 1) {
                    List<Point> points = new ArrayList<>();
                    double d = 0;
                    while (d < 1) {
                        Point latLng = MapUtil.getLatLngOnCurve(coordinates.get(0), coordinates.get(1), d);
                        points.add(latLng);
                        d += 0.0005;
                    }
                    convertPointsToLatLngs(points, new OnMapPointsConvertedToCoordinatesListener() {
                        @Override
                        public void onResult(List<CtripMapLatLng> coordinates) {
                            if (coordinates != null) {
                                originList.addAll(coordinates);
                                originList.add(endLatLng);
                                drawPolyline(originList, lineColor, width, isDash, clearPre);
                                animateToRegion(originList);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Same as the other drawArcLine but with a 0.001 step, about 1000 samples; the listener is
     * called after drawing instead of fitting the map, and not at all if either conversion gives
     * nothing.
     */
    public void drawArcLine(CtripMapLatLng fromLatLng, CtripMapLatLng endLatLng, int lineColor, int width, boolean isDash, boolean clearPre, OnDrawArclineResultListener listener) {
        if (fromLatLng == null || endLatLng == null) {
            return;
        }
        final List<CtripMapLatLng> originList = new ArrayList<>();
        originList.add(fromLatLng);
        convertLatLngsToPoints(Arrays.asList(fromLatLng, endLatLng), new OnMapCoordinatesConvertedToPointsListener() {
            @Override
            public void onResult(List<Point> coordinates) {
                if (coordinates != null && coordinates.size() > 1) {
                    List<Point> points = new ArrayList<>();
                    double d = 0;
                    while (d < 1) {
                        Point latLng = MapUtil.getLatLngOnCurve(coordinates.get(0), coordinates.get(1), d);
                        points.add(latLng);
                        d += 0.001;
                    }
                    convertPointsToLatLngs(points, new OnMapPointsConvertedToCoordinatesListener() {
                        @Override
                        public void onResult(List<CtripMapLatLng> coordinates) {
                            if (coordinates != null) {
                                originList.addAll(coordinates);
                                originList.add(endLatLng);
                                drawPolyline(originList, lineColor, width, isDash, clearPre);
                                if (listener != null) {
                                    listener.onFinish();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * After the arc is drawn, a marker model placed at the middle of the two ends gets
     * displayLevel 100; its identify is only set when addMarker returns a marker. The caller's
     * listener runs whether or not a marker was added.
     */
    public void drawArcLineWithMiddleMarker(CtripMapLatLng fromLatLng, CtripMapLatLng endLatLng, CtripMapMarkerModel markerModel, int lineColor, int width, boolean showMiddleMarker, boolean isDash, boolean clearPre, OnDrawArclineResultListener listener) {

        drawArcLine(fromLatLng, endLatLng, lineColor, width, isDash, clearPre, new OnDrawArclineResultListener() {
            @Override
            public void onFinish() {
                if (showMiddleMarker && markerModel != null) {
                    List<CtripMapLatLng> latLngList = new ArrayList<>();
                    CtripMapLatLng middleLatLng = null;
                    //目前只有2个的情况
                    latLngList.add(fromLatLng);
                    latLngList.add(endLatLng);
                    middleLatLng = MapUtil.getMedianPointFromLatLngList(latLngList);
                    if (middleLatLng != null) {
                        markerModel.mCoordinate = middleLatLng;
                        markerModel.displayLevel = 100;
                        //将转换好的markermodel设置回去
                        CMapMarker middleMarker = addMarker(markerModel);
                        if (middleMarker != null) {
                            middleMarker.identifyForCRN = "arc_line_marker";
                        }
                    }
                }
                if (listener != null) {
                    listener.onFinish();
                }
            }
        });
    }

    /**
     * With clearPre set, all lines, and markers flagged clearWithLine, are removed first. Each
     * point is converted to Google coordinates. A throwaway router sends the line, and it is not
     * kept in mRouterSet, so clearRouter does not reach these lines.
     */
    @Override
    public void drawPolyline(List<CtripMapLatLng> latLngs, int color, int widthDp, boolean isDash, boolean clearPre) {
        if (latLngs == null || latLngs.size() == 0) {
            return;
        }
        if (clearPre) {
            clearAllPolyLineForProxyView();
        }
        List<CGoogleRouter.SimpleCoordinate> list = new ArrayList<>();
        for (CtripMapLatLng latLng : latLngs) {
            //经纬度转换为google坐标系下
            CtripMapLatLng newLatLng = GeoUtils.convertGeoType(latLng, MapType.GOOGLE);
            list.add(new CGoogleRouter.SimpleCoordinate(newLatLng.getLatitude(), newLatLng.getLongitude()));
        }
        new CGoogleRouter
                .RouterBuilder()
                .setBindedView(this)
                .build()
                .drawPolyline(list, color, widthDp, isDash);
    }


    public void showCloseMap() {
        closeMapIv.setVisibility(View.VISIBLE);
    }

    public void showNavigationBar() {
        navigationBar.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the WebView choice in googleMapIsGoodV2 to one runnable at a time, so isMapViewSet is
     * checked and set as one step.
     */
    private final Object mapLoadedLock = new Object();

    /**
     * Both WebViews are set up the same way; only this one adds a WebView data-directory suffix,
     * named after the process, when running outside the main process on Android P or later.
     */
    private void initWebView1() {
        mGoogleWebView1 = new WebView(getContext());
        mMapContentView.addView(mGoogleWebView1, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //根据环境，打开debug调试模式
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // Remote WebView debugging is turned on only in the test environment.
            WebView.setWebContentsDebuggingEnabled(Env.isTestEnv());
        }
        mGoogleWebView1.setVerticalScrollBarEnabled(false);
        mGoogleWebView1.setHorizontalScrollBarEnabled(false);
        mGoogleWebView1.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !AppInfoUtil.isMainProcess(FoundationContextHolder.getContext())) {
            WebView.setDataDirectorySuffix(DeviceUtil.getCurrentProcessName(getContext()));
        }
        WebSettings webSettings = mGoogleWebView1.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setAllowContentAccess(true);
        }
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAppCacheEnabled(false);
        mGoogleWebView1.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                LogUtil.d(TAG, "onConsoleMessage=" + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        });
        // Load errors and SSL errors are only logged as dev traces here; they do not call
        // onMapLoadFailed, so a page that fails to load is reported by the timer after about 8 s.
        mGoogleWebView1.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(final WebView view, String url) {
                LogUtil.d(TAG, "onPageFinished=" + url);
                if (mGPageLoadListener != null) {
                    mGPageLoadListener.onPageFinished(view, url);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtil.d(TAG, "onPageStarted=" + url);
                if (mGPageLoadListener != null) {
                    mGPageLoadListener.onPageStarted(view, url, favicon);
                }
                super.onPageStarted(view, url, favicon);
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtil.d(TAG, "onReceivedError description=" + description);
                Map<String, Object> tags = new HashMap<>();
                tags.put("bizType", mBizType);
                tags.put("mapType", MAP_TYPE);
                tags.put("failType", "webviewerror");
                tags.put("errorMsg", "onReceivedError:" + description);
                UBTLogUtil.logDevTrace("o_map_view_load_failed", tags);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                LogUtil.d(TAG, "onReceivedSslError=" + view.getUrl());
                Map<String, Object> tags = new HashMap<>();
                tags.put("bizType", mBizType);
                tags.put("mapType", MAP_TYPE);
                tags.put("failType", "webviewerror");
                tags.put("errorMsg", "onReceivedSslError:" + error.toString());
                UBTLogUtil.logDevTrace("o_map_view_load_failed", tags);
                if (mGPageLoadListener != null) {
                    mGPageLoadListener.onReceivedSslError(view, handler, error);
                }
                super.onReceivedSslError(view, handler, error);
            }

            // http and https links are opened in an external app with ACTION_VIEW, and returning
            // true keeps the WebView on the map page.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if ((!StringUtil.isEmpty(url) && url.startsWith("http://"))
                        || url.startsWith("https://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url));
                    getContext().startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            // The page-load listener is told, but its result is ignored and the default handling
            // decides.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                LogUtil.d(TAG, "shouldOverrideUrlLoading=" + view.getUrl());
                if (mGPageLoadListener != null) {
                    mGPageLoadListener.shouldOverrideUrlLoading(view, request);
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                LogUtil.d(TAG, "WebResourceError=" + error.getDescription() + ";errorCode=" + error.getErrorCode());
                LogUtil.d(TAG, "WebResourceRequest=" + request.getUrl());
                Map<String, Object> tags = new HashMap<>();
                tags.put("bizType", mBizType);
                tags.put("mapType", MAP_TYPE);
                tags.put("failType", "webviewerror");
                tags.put("errorReason", "onReceivedError:" + error.getDescription());
                UBTLogUtil.logDevTrace("o_map_view_load_failed", tags);
                super.onReceivedError(view, request, error);
            }

        });
        // The page calls the @JavascriptInterface methods on this view under the name
        // "GoogleMapUtils"; both WebViews share this one object and its state.
        mGoogleWebView1.addJavascriptInterface(this, "GoogleMapUtils");
        // false selects hostType=1; the key in the URL is why only the host type is logged.
        String loadUrl = prepareUrl(false);
        //地址中带有地图key，不输出到日志
        LogUtil.d(TAG, "loadURL hostType=" + HOST_TYPE_DEFAULT);
        mGoogleWebView1.loadUrl(loadUrl);
    }

    /**
     * Same setup as initWebView1 without the data-directory suffix; loads the hostType=2 page.
     */
    private void initWebView2() {
        mGoogleWebView2 = new WebView(getContext());
        mMapContentView.addView(mGoogleWebView2, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(Env.isTestEnv());
        }
        mGoogleWebView2.setVerticalScrollBarEnabled(false);
        mGoogleWebView2.setHorizontalScrollBarEnabled(false);
        mGoogleWebView2.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        WebSettings webSettings = mGoogleWebView2.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setAllowContentAccess(true);
        }
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAppCacheEnabled(false);
        mGoogleWebView2.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                LogUtil.d(TAG, "onConsoleMessage=" + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        });
        mGoogleWebView2.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(final WebView view, String url) {
                LogUtil.d(TAG, "onPageFinished=" + url);
                if (mGPageLoadListener != null) {
                    mGPageLoadListener.onPageFinished(view, url);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtil.d(TAG, "onPageStarted=" + url);
                if (mGPageLoadListener != null) {
                    mGPageLoadListener.onPageStarted(view, url, favicon);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtil.d(TAG, "onReceivedError description=" + description);
                Map<String, Object> tags = new HashMap<>();
                tags.put("bizType", mBizType);
                tags.put("mapType", MAP_TYPE);
                tags.put("failType", "webviewerror");
                tags.put("errorMsg", "onReceivedError:" + description);
                UBTLogUtil.logDevTrace("o_map_view_load_failed", tags);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                LogUtil.d(TAG, "onReceivedSslError=" + view.getUrl());
                Map<String, Object> tags = new HashMap<>();
                tags.put("bizType", mBizType);
                tags.put("mapType", MAP_TYPE);
                tags.put("failType", "webviewerror");
                tags.put("errorMsg", "onReceivedSslError:" + error.toString());
                UBTLogUtil.logDevTrace("o_map_view_load_failed", tags);
                if (mGPageLoadListener != null) {
                    mGPageLoadListener.onReceivedSslError(view, handler, error);
                }
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if ((!StringUtil.isEmpty(url) && url.startsWith("http://"))
                        || url.startsWith("https://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url));
                    getContext().startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                LogUtil.d(TAG, "shouldOverrideUrlLoading=" + view.getUrl());
                if (mGPageLoadListener != null) {
                    mGPageLoadListener.shouldOverrideUrlLoading(view, request);
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                LogUtil.d(TAG, "WebResourceError=" + error.getDescription() + ";errorCode=" + error.getErrorCode());
                LogUtil.d(TAG, "WebResourceRequest=" + request.getUrl());
                Map<String, Object> tags = new HashMap<>();
                tags.put("bizType", mBizType);
                tags.put("mapType", MAP_TYPE);
                tags.put("failType", "webviewerror");
                tags.put("errorReason", "onReceivedError:" + error.getDescription());
                UBTLogUtil.logDevTrace("o_map_view_load_failed", tags);
                super.onReceivedError(view, request, error);
            }

        });
        mGoogleWebView2.addJavascriptInterface(this, "GoogleMapUtils");
        // true selects hostType=2.
        String loadUrl = prepareUrl(true);
        //地址中带有地图key，不输出到日志
        LogUtil.d(TAG, "loadURL hostType=" + HOST_TYPE_BACKUP);
        mGoogleWebView2.loadUrl(loadUrl);
    }

    // ---------------------------------------------------- otherMethod---------------------------------------------------

    /**
     * 原生调用JS
     *
     * @param script
     */
    public void executeJS(final String script) {
        if (TextUtils.isEmpty(script) || mGoogleWebView1 == null || mGoogleWebView2 == null) {
            return;
        }
        //脚本先入队列，地图加载完成后统一执行
        jsCommands.add(script);
        if (!isMapLoaded()) {
            return;
        }
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                // Until one WebView is chosen, each queued command goes to both, so that either
                // can take over; after that it goes to the chosen one only.
                for (String command : jsCommands) {
                    if (mGoogleWebView != null) {
                        mGoogleWebView.loadUrl("javascript:" + command);
                        continue;
                    }
                    if (mGoogleWebView1 != null) {
                        mGoogleWebView1.loadUrl("javascript:" + command);
                    }
                    if (mGoogleWebView2 != null) {
                        mGoogleWebView2.loadUrl("javascript:" + command);
                    }
                }
                jsCommands.clear();
            }
        });
    }

    /**
     * The key order is: registered key, a non-empty list from the "common/getGoogleMapKey" bus
     * data, the props list, then the cached list. A non-empty server or props list is cached for
     * later. One key is picked at random: with 3 keys, Math.random()*3 falls in [0, 3) and the
     * cast gives index 0, 1 or 2. Query values are appended without URL encoding.
     */
    private String prepareUrl(boolean isCommandUrl) {
        StringBuilder url = new StringBuilder("file:///android_asset/googlemap/index.html?");
        String googleMapKey = "";
        //key的获取优先级:1.外部注册的key 2.服务端配置的key 3.CGoogleMapProps中的key 4.本地缓存的key
        if (!StringUtil.isEmpty(googleKey)) {
            googleMapKey = googleKey;
        } else {
            //服务器的配置中获取
            List<String> keysFromServer = null;
            Object obj = Bus.callData(null, "common/getGoogleMapKey", new Object[0]);
            if (obj != null && obj instanceof ArrayList) {
                try {
                    keysFromServer = (ArrayList<String>) obj;
                    LogUtil.d(TAG, "get key from server mobileConfig");
                } catch (Exception e) {
                    LogUtil.d(TAG, "(ArrayList<String>) obj error");
                }
            }

            //若服务器不存在,则使用CGoogleMapProps中的key
            if (keysFromServer == null || keysFromServer.size() == 0) {
                keysFromServer = mInitProps.getGoogleKeys();
                LogUtil.d(TAG, "get key from CGoogleMapProps");
            }
            if (keysFromServer == null || keysFromServer.size() == 0) { //若key为空则尝试去使用存在本地的key
                keysFromServer = getGoogleKeysFromLocal();
                LogUtil.d(TAG, "get key from local");
            } else {//若key存在,则写入到本地
                writeGoogleKeysToLocal(keysFromServer);
            }
            if (keysFromServer != null && keysFromServer.size() > 0) {
                //从存在的key中随机获取,然后设置到map中
                int keysCount = keysFromServer.size();
                int random = (int) (Math.random() * keysCount);
                googleMapKey = keysFromServer.get(random);
            }
        }

        LogUtil.d(TAG, "googleMapKey isEmpty=" + StringUtil.isEmpty(googleMapKey));

        url.append("mapKey=").append(googleMapKey)
                .append("&ibuLanguage=").append(mInitProps.getLanguageReg())
                .append("&countryCode=").append(mInitProps.getCountryCode())
                .append("&initLat=").append(mInitProps.getInitalLat())
                .append("&initLng=").append(mInitProps.getInitalLng())
                .append("&initLevel=").append(mInitProps.getInitalZoomLevel())
                .append("&minLevel=").append(mInitProps.getMinZoomLevel())
                .append("&maxLevel=").append(mInitProps.getMaxZoomLevel());
        // clearmode is only added when it is true; an absent parameter stands for false.
        if (mInitProps.isClearMode()) {
            url.append("&clearmode=").append(mInitProps.isClearMode());
        }
        url.append("&hostType=");
        url.append(isCommandUrl ? "2" : "1");

        return url.toString();
    }

    /**
     * Joins the keys with a trailing comma, so ["k1","k2"] is stored as "k1,k2,"; an empty or null
     * list leaves the cache unchanged.
     */
    private void writeGoogleKeysToLocal(List<String> keys) {
        if (keys == null || (keys != null && keys.size() <= 0)) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            builder.append(key).append(",");
        }
        SharedPreferenceUtil.putString(GOOGLE_KEYS, builder.toString());
    }

    /**
     * Needs at least one comma, which writeGoogleKeysToLocal always leaves. "k1,k2," splits to
     * [k1, k2] because String.split drops trailing empty strings. The returned list is a
     * fixed-size view of the array.
     */
    private List<String> getGoogleKeysFromLocal() {
        String keysString = SharedPreferenceUtil.getString(GOOGLE_KEYS, "");
        if (StringUtil.isEmpty(keysString)) {
            return null;
        }
        if (keysString.contains(",")) {
            String[] keysMap = keysString.split(",");
            if (keysMap.length > 0) {
                return Arrays.asList(keysMap);
            }
        }
        return null;
    }

    public static String getBizType() {
        return mBizType;
    }

    public void disableGooglePOIInfoWindow() {
        // Goes through the same queue as every other script, so it has no effect on the page
        // before the map has loaded.
        executeJS("disableGooglePOIInfoWindow();");
    }

    public void setFirstAddMarker(boolean isFirst) {
        this.isFirstAddMarker = isFirst;
    }

    public boolean isFirstAddMarker() {
        return this.isFirstAddMarker;
    }

    /**
     * True after the first onMapLoaded from either page, even before googleMapIsGoodV2 has chosen
     * one.
     */
    public boolean isMapLoaded() {
        return this.mMapLoaded;
    }
}
