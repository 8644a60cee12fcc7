/*
 * Wraps a Baidu map SDK view (a MapView or a TextureMapView) in a FrameLayout that also holds a
 * nav bar, a toolbar and a sliding bottom card panel, and exposes map, marker, route, shape and
 * camera operations to callers. Markers are tracked in mMapMarkerSet and found again from SDK
 * click and drag events through a key stored in each SDK marker's extra-info bundle. Clustered
 * markers pass through ClusterManagerWrapper, which keeps one ClusterManager per cluster type and
 * feeds rendered items back through onClusterMarkerAdded. Some wiring waits for the SDK's load
 * event: marker click and drag listeners, a scale-control position requested early and a pending
 * custom style are applied in onMapLoaded, and a 15 s timer reports a metric if the load never
 * arrives. Biz type and custom-style settings live in static fields, so every instance shares them
 * and onDestroy clears them.
 */
package ctrip.android.map.baidu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Size;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.animation.Animation;
import com.baidu.mapapi.animation.Transformation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.CircleDottedStrokeType;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.CustomMapStyleCallBack;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapBaseIndoorMapInfo;
import com.baidu.mapapi.map.MapCustomStyleOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mapapi.utils.SpatialRelationUtil;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.utils.ResoucesUtils;
import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.map.CMapMarker;
import ctrip.android.map.CMapMarkerCallback;
import ctrip.android.map.CMapProps;
import ctrip.android.map.CMapRouterCallback;
import ctrip.android.map.CtripMapLatLng;
import ctrip.android.map.CtripMapLatLngBounds;
import ctrip.android.map.CtripMapMarkerModel;
import ctrip.android.map.CtripMapNavBarView;
import ctrip.android.map.CtripMapRouterModel;
import ctrip.android.map.CtripMapToolBarView;
import ctrip.android.map.HotelSmallIconMarkerHolder;
import ctrip.android.map.IMapView;
import ctrip.android.map.IMapViewV2;
import ctrip.android.map.IToolbarBtnController;
import ctrip.android.map.MapRectResultListener;
import ctrip.android.map.OnIndoorMapFloorSwitchListener;
import ctrip.android.map.OnIndoorMapInfoObtainedListener;
import ctrip.android.map.OnMapActionListener;
import ctrip.android.map.OnMapCoordinateConvertedToPointListener;
import ctrip.android.map.OnMapPoiClickedListener;
import ctrip.android.map.OnMapPointConvertedToCoordinateListener;
import ctrip.android.map.OnMapPropertiesGetListener;
import ctrip.android.map.OnMarkersHandleListener;
import ctrip.android.map.OnPolygonContainsPointResult;
import ctrip.android.map.R;
import ctrip.android.map.RouterSearchCallback;
import ctrip.android.map.baidu.clusterutil.clustering.Cluster;
import ctrip.android.map.baidu.clusterutil.clustering.ClusterManager;
import ctrip.android.map.baidu.clusterutil.clustering.OnClusterMarkerAddedListener;
import ctrip.android.map.google.CGoogleMapView;
import ctrip.android.map.model.CMapProperty;
import ctrip.android.map.model.Line;
import ctrip.android.map.model.MapRect;
import ctrip.android.map.model.OnPointInScreenResultListener;
import ctrip.android.map.slidingPanel.SlidingUpPanelLayout;
import ctrip.android.map.util.CTMapSlidingPanelConfig;
import ctrip.android.map.util.MapUtil;
import ctrip.android.pkg.PackageInstallManager;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.AppInfoUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;
import ctrip.geo.convert.GeoType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as the SDK map's one listener for load, status, click, long-click, marker click and drag
 * events, and as the cluster managers' marker-added listener, then forwards each event to whatever
 * outer listener a caller stored; the public listener setters only store the outer listener and
 * leave the SDK registration pointing at this view.
 */
public class CBaiduMapView extends FrameLayout implements IMapView<CBaiduRouter>, IMapViewV2<CBaiduRouter>,
        BaiduMap.OnMapLoadedCallback, SlidingUpPanelLayout.PanelSlideListener, BaiduMap.OnMarkerClickListener,
        BaiduMap.OnMarkerDragListener, BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMapClickListener
        , BaiduMap.OnMapLongClickListener, OnClusterMarkerAddedListener<TripClusterItem> {
    private static final String TAG = "CBaiduMapView";

    /**
     * Groups cluster items by their cluster type number and keeps one ClusterManager per type,
     * creating each lazily on first use; every manager it creates or registers reports rendered
     * markers back to the owning view through onClusterMarkerAdded.
     */
    public static class ClusterManagerWrapper {

        private Context mContext;

        /**
         * Keyed by ClusterType.getType(); holds at most one manager per key, because registration
         * stores with that same key and a repeated key replaces the earlier entry.
         */
        private SparseArray<ClusterManager<TripClusterItem>> clusterManagerArray = new SparseArray<>();

        private BaiduMap mBaiduMap;

        private CBaiduMapView mapView;

        /**
         * The SDK map is read once here, so the wrapper has to be built after the view's map
         * exists, which initViews ensures for any constructed view.
         */
        public ClusterManagerWrapper(Context mContext, CBaiduMapView mapView) {
            this.mContext = mContext;
            this.mapView = mapView;
            mBaiduMap = mapView.getBaiduMap();
        }

        /**
         * Items with no cluster type are dropped silently; otherwise the manager for the type is
         * found or created and registered before the item is handed to it.
         */
        public void addItem(TripClusterItem item) {
            if (item != null && item.getClusterType() != null) {
                int type = item.getClusterType().getType();
                ClusterManager<TripClusterItem> clusterManager = clusterManagerArray.get(type);
                if (clusterManager == null) {
                    clusterManager =
                            new ClusterManager<TripClusterItem>(mContext, mBaiduMap, item.getClusterType());
                    registerClusterManager(clusterManager);
                }
                clusterManager.addItem(item);
            }
        }

        /**
         * Removes by the manager's type key, so whichever manager is currently stored for that
         * type is dropped, even if it is a different instance from the one passed in.
         */
        public void unregisterClusterManager(@NonNull ClusterManager<TripClusterItem> clusterManager) {
            clusterManagerArray.remove(clusterManager.getClusterType().getType());
        }

        /**
         * Sets the owning view as marker-added listener before storing, so markers the manager
         * renders later reach onClusterMarkerAdded.
         */
        public void registerClusterManager(@NonNull ClusterManager<TripClusterItem> clusterManager) {
            clusterManager.setOnClusterMarkerAddedLister(mapView);
            clusterManagerArray.append(clusterManager.getClusterType().getType(), clusterManager);
        }

        /**
         * Groups the batch by type first so each manager receives a single addItems call; a type
         * number that createClusterType cannot turn back into a ClusterType gets no manager, and
         * its items are skipped.
         */
        public void addItems(List<TripClusterItem> markerWrappers) {
            SparseArray<List<TripClusterItem>> sparseArray = sortClusterItems(markerWrappers);
            if (sparseArray != null && sparseArray.size() > 0) {
                for (int i = 0; i < sparseArray.size(); i++) {
                    int type = sparseArray.keyAt(i);
                    ClusterManager<TripClusterItem> clusterManager = clusterManagerArray.get(type);
                    if (clusterManager == null) {
                        CtripMapMarkerModel.ClusterType clusterType =
                                CtripMapMarkerModel.ClusterType.createClusterType(type);
                        if (clusterType != null) {
                            clusterManager = new ClusterManager<TripClusterItem>(mContext, mBaiduMap, clusterType);
                            registerClusterManager(clusterManager);
                        }
                    }
                    if (clusterManager != null) {
                        clusterManager.addItems(sparseArray.valueAt(i));
                    }
                }
            }
        }

        /**
         * Returns null for a null or empty list and skips items whose cluster type is null. For
         * items typed A, B, A the result maps A to a two-item list and B to a one-item list, each
         * in input order.
         */
        private SparseArray<List<TripClusterItem>> sortClusterItems(List<TripClusterItem> markerWrappers) {
            SparseArray<List<TripClusterItem>> sparseArray = new SparseArray<>();
            if (markerWrappers != null && !markerWrappers.isEmpty()) {
                for (TripClusterItem markerWrapper : markerWrappers) {
                    if (markerWrapper.getClusterType() == null) {
                        continue;
                    }
                    List<TripClusterItem> items = sparseArray.get(markerWrapper.getClusterType().getType());
                    if (items == null) {
                        items = new ArrayList<>();
                    }
                    items.add(markerWrapper);
                    // Storing the list again under an existing key puts back the same list object,
                    // so appending for a type already present changes nothing but its contents.
                    sparseArray.append(markerWrapper.getClusterType().getType(), items);
                }
            } else {
                return null;
            }
            return sparseArray;
        }

        /**
         * Returns the first registered manager, in ascending type order, that claims the marker as
         * one of its cluster markers, or null; onMarkerClick treats a non-null result as a tap on
         * a cluster.
         */
        private ClusterManager<TripClusterItem> isClusterMarker(Marker marker) {
            for (int i = 0; i < clusterManagerArray.size(); i++) {
                ClusterManager<TripClusterItem> clusterManager = clusterManagerArray.valueAt(i);
                if (clusterManager.isClusterMarker(marker)) {
                    return clusterManager;
                }
            }
            return null;
        }

        /**
         * Expects a non-null item; an item whose type is null or has no manager leaves everything
         * unchanged.
         */
        public void removeItem(TripClusterItem markerWrapper) {
            if (markerWrapper.getClusterType() != null) {
                ClusterManager<TripClusterItem> clusterManager =
                        clusterManagerArray.get(markerWrapper.getClusterType().getType());
                if (clusterManager != null) {
                    clusterManager.removeItem(markerWrapper);
                }
            }
        }

        /**
         * Re-runs clustering in every registered manager, in ascending type order.
         */
        public void cluster() {
            if (clusterManagerArray.size() > 0) {
                for (int i = 0; i < clusterManagerArray.size(); i++) {
                    clusterManagerArray.valueAt(i).cluster();
                }
            }
        }
    }

    /**
     * Bundle key under which each tracked marker's key is stored on its SDK marker;
     * getBaiduMapMarkerFromMarker reads it back to map SDK events to wrappers.
     */
    public static final String EXTAR_MARKER_KEY = "extar_marker_key";
    /**
     * Bundle key carrying a batch-drawn polyline's identifier on its overlay, read back afterwards
     * to fill lineMap.
     */
    private static final String LINE_IDENTIFY = "line_identify";
    /**
     * Only one of mBaiduMapView and mTextureMapView is ever created, chosen by useTextureMapView;
     * every view-level call branches on that flag.
     */
    private MapView mBaiduMapView;
    private TextureMapView mTextureMapView;
    private BaiduMap mBaiduMap;

    private FrameLayout mMapCardContentView;
    private SlidingUpPanelLayout mSlidingPanelView;
    private RelativeLayout mPanelContainer;
    private LinearLayout mMapHeightChangeView;
    private View mMapCardHeadView;
    private FrameLayout mMapContentView;
    private CtripMapNavBarView mMapNavBarView;
    private CtripMapToolBarView mMapToolBarView;
    private TextView mMapCardHeadText;
    private View mMapCardArrowView;
    private IToolbarBtnController mToolbarBtnController;
    /**
     * mAnchorPoint is the fraction computed by setAnchoredHeight, mAnchoredHeight keeps the dip
     * value passed there, and mExpandedHeight the height accepted by setExpandedHeight; zero in
     * either height means it has not been set.
     */
    private float mAnchorPoint;
    private float mAnchoredHeight;
    private float mCollapsedHeight;
    private float mExpandedHeight;
    private final static String CUSTOM_ROOT_ASSETS = "customStyle/baidu";
    private final static String CUSTOM_ROOT_LOCAL = "customStyle";
    /**
     * Last positive content height handed to setPanelHeight, in px; reapplied when head visibility
     * changes and used as the base of the collapsed content height.
     */
    private int mLastPanelHeight;
    private Context mContext;
    private BaiduMap.OnMapClickListener mMapClickListener;
    private BaiduMap.OnMapLongClickListener mMapLongClickListener;
    private CMapMarkerCallback mapMarkerCallback;
    private BaiduMap.OnMapStatusChangeListener mMapStatusChangeListener;
    private boolean mMapLoaded;
    /**
     * MSG_HANDLE_MARKERS and MSG_TIMEOUT share the value 1 but go to different handlers (each
     * RemoveMarkersHandler versus mHandler), so they never meet.
     */
    private static final int MSG_HANDLE_MARKERS = 1;
    private BaiduMap.OnMapLoadedCallback mMapLoadedCallback;
    /**
     * Milliseconds from initMapView to the no-show metric, unless onMapLoaded removes the message
     * first.
     */
    private static final long LOAD_TIMEOUT = 15000L;
    private static final int MSG_TIMEOUT = 1;
    /**
     * Copy-on-write, so the panel callbacks can iterate while listeners are added or removed;
     * access is also synchronized on the list object.
     */
    private List<SlidingUpPanelLayout.PanelSlideListener> mPanelSlideListeners = new CopyOnWriteArrayList<>();
    /**
     * Static, so every instance shares one biz type: the last constructor with a bizType
     * attribute, registerBizType or initBaiduMapView(CMapProps) call wins, and onDestroy of any
     * instance clears it.
     */
    public static String mBizType;
    /**
     * Set once the custom style has been applied; together with hasMapStyleIDChanged it decides
     * whether setMapCustomStyleEnable does anything.
     */
    private boolean hasCustomStyleHandled;
    /**
     * Last map status at which clustering ran; it is compared by zoom only, so pure pans skip
     * re-clustering.
     */
    private MapStatus mPreviousCameraPosition;
    /**
     * Every marker this view tracks; contains and remove depend on CBaiduMarker equality, while
     * clicks, drags and finds scan it linearly by key.
     */
    public Set<CBaiduMarker> mMapMarkerSet = new HashSet<>();
    /**
     * Routes by identifier; addRouter supplies a random UUID when none is given.
     */
    private ConcurrentHashMap<String, CBaiduRouter> mRouterMap = new ConcurrentHashMap<>();
    /**
     * At most one icon marker is held as selected; selecting another one first deselects this one.
     */
    private CBaiduMarker mCurSelectedIconMarker;
    private boolean enableScaleControl = false;
    /**
     * When false, dispatchTouchEvent still passes events to the children but reports them as not
     * handled.
     */
    private boolean mMapTouchable = true;
    private OnMapActionListener onMapActionListener;
    private boolean isCustomMapEnable;
    private boolean addAnnotationWithAnimation;
    /**
     * True until the first marker batch, whose first marker decides the one-time show metric;
     * initMapView sets it back to true.
     */
    private boolean isFirstAddMarker = true;
    private MapBaseIndoorMapInfo currentMapBaseIndoorMapInfo;
    private boolean mNeedTargetIndoorMapRegion;
    private OnIndoorMapInfoObtainedListener mIndoorMapInfoObtainedListener;
    /**
     * These style settings are static and so shared by every instance; onDestroy and
     * enableMapCustomStyleForCRN(false) clear the file name, channel and id.
     */
    private static String customStyleFileName;
    private static String customStyleChannelName;
    private static String customStyleId;
    /**
     * Set by setMapCustomStyleId; lets setMapCustomStyleEnable run again after a style was already
     * handled.
     */
    private static boolean hasMapStyleIDChanged;
    /**
     * True between choosing a new indoor target and accepting the first differing building info
     * reported for it; volatile because it is read inside the SDK's indoor-map callback.
     */
    private volatile boolean isIndoorMapTargetChanging;
    private boolean isIndoorMapEnable;
    /**
     * Last coordinate passed to targetToIndoorMapRegion; the indoor logic moves the camera back
     * here at zoom 21.
     */
    private CtripMapLatLng currentTarget;
    /**
     * Scale-control position requested before the map loaded; onMapLoaded uses it instead of the
     * default placement.
     */
    private Point scaleConfigPoint;
    private String mProductName;
    /**
     * Each entry holds the first two points of one registered segment; startPolylineAnimation
     * draws one moving marker per entry.
     */
    private List<CtripMapLatLng[]> animationPolylinePoints;
    /**
     * Maps each moving marker to its transformation so a restart or stop can remove the previous
     * markers.
     */
    private Map<Marker, Transformation> polylineAnimationMarkerMap;

    /**
     * Has to be fixed before initViews runs, because initMapView reads it to pick the view type;
     * only the boolean constructor sets it.
     */
    private boolean useTextureMapView = false;

    private ClusterManagerWrapper mClusterManagerWrapper;
    /**
     * Cluster items by marker key, filled as managers render items, so updateClusterItemMarker can
     * find an item again when its selection changes.
     */
    private Map<String, TripClusterItem> clusterItemMap = new ConcurrentHashMap<>();
    /**
     * Creates the wrapper lazily, wraps each marker in a TripClusterItem and hands the whole batch
     * over; a null or empty list does nothing. Markers reach mMapMarkerSet through
     * onClusterMarkerAdded, not here.
     */
    public void addClusterItems(List<CMapMarker> markerWrappers) {
        if (markerWrappers != null && !markerWrappers.isEmpty()) {
            if (mClusterManagerWrapper == null) {
                mClusterManagerWrapper = new ClusterManagerWrapper(mContext, this);

            }
            List<TripClusterItem> items = new ArrayList<>();
            for (CMapMarker wrapper : markerWrappers) {
                 TripClusterItem clusterItem = new TripClusterItem(wrapper);
                 items.add(clusterItem);
            }

            mClusterManagerWrapper.addItems(items);
        }
    }

    /**
     * Called by a manager for an item it draws as a single marker: the wrapper joins mMapMarkerSet
     * (or has its selection updated if already there) and the item is indexed by marker key for
     * updateClusterItemMarker.
     */
    @Override
    public void onClusterMarkerAdded(TripClusterItem item) {
        if (item != null && item.getMarkerWrapper() != null) {
            addMarker((CBaiduMarker) item.getMarkerWrapper());
            clusterItemMap.put(item.getMarkerWrapper().getMarkerKey(), item);
        }
    }

    public enum PanelType{
         NORMAL,
         SIMPLE
     }

    public static class PanelConfig {
        public PanelType panelType;
        public float panelExpandedHeight;
        public float panelCollapsedHeight;
    }

    /**
     * Receives taps on SDK markers with no tracked wrapper, for example the moving polyline
     * markers, which carry no key bundle; cluster markers are handled before this is consulted.
     */
    public interface OnCustomMakerClickListener {
        void customMakerClick(Marker curSelectedAnnotation);
    }

    /**
     * Re-posts itself every 100 ms until its finish counter equals the expected
     * marker count, then runs the task once.
     */
    static class RemoveMarkersHandler extends Handler {
        /**
         * Target count of finished animations, the shared counter the animation listeners
         * increment, and the removal to run once the two match.
         */
        private int markersCount;
        private Runnable task;
        private AtomicInteger finishCount;

        RemoveMarkersHandler(@NonNull Looper looper, int count,
                             Runnable runnable, AtomicInteger counter) {
            super(looper);
            markersCount = count;
            task = runnable;
            finishCount = counter;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_HANDLE_MARKERS) {
                if (finishCount.get() == markersCount) {
                    task.run();
                } else {
                    sendEmptyMessageDelayed(MSG_HANDLE_MARKERS, 100L);
                }
            }
        }
    }

    /**
     * Pixel sizes are computed once at class load from dip values: the card head adds 44 dp and
     * the toolbar area 248 dp to the panel height.
     */
    private static final int DEFAULT_HEAD_VIEW_HEIGHT =
            ResoucesUtils.getPixelFromDip(44F);
    private static final int
            DEFAULT_TOOLBAR_MAX_HEIGHT =
            ResoucesUtils.getPixelFromDip(248F);
    /**
     * Anchor fraction used when the config gives none or one outside 0 to 1; an anchor of 1
     * removes the anchor stop from the panel.
     */
    private static final float DEFAULT_ANCHOR_POINT = 0.5F;
    private static final float NO_ANCHOR_POINT = 1.0F;
    private OnCustomMakerClickListener onCustomMakerClickListener;
    private OnMapPoiClickedListener onMapPoiClickedListener;
    /**
     * Shape overlays by caller identifier, each map created on its first draw; polygons drawn
     * without an id are stored under a random UUID.
     */
    private ConcurrentHashMap<String, Overlay> polygonsMap;
    private ConcurrentHashMap<String, Overlay> circleOver;
    /**
     * Mirrors which arrow drawable is showing so updateArrowStatus only touches the view when the
     * state flips.
     */
    private volatile boolean isArrowDown = false;
    private final String MAP_TYPE = "BaiduMap";
    // 地图加载超时未完成时上报埋点
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Fires once, 15 s after initMapView, unless onMapLoaded removed it; the metric
            // carries a biz type read from another map view class's static getter, the provider
            // name and the app type.
            if (msg.what == MSG_TIMEOUT) {
                HashMap<String, Object> status = new HashMap<>();
                status.put("bizType", CGoogleMapView.getBizType());
                status.put("mapprovider", MAP_TYPE);
                status.put("app", AppInfoUtil.isAppTypeIBU ? "trip" : "ctrip");
                UBTLogUtil.logMetric("o_map_noshow", 1, status);
            }
        }
    };

    /**
     * Each constructor stores the context before initViews, since the cluster wrapper later builds
     * with mContext.
     */
    public CBaiduMapView(@NonNull Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    /**
     * Sets useTextureMapView before initViews so a TextureMapView is created instead of a MapView.
     */
    public CBaiduMapView(@NonNull Context context, boolean IsTextureMapView) {
        super(context);
        mContext = context;
        useTextureMapView = IsTextureMapView;
        initViews();
    }

    /**
     * Reads only the bizType attribute from the layout; since mBizType is static, inflating this
     * view overrides the biz type seen by every other instance.
     */
    public CBaiduMapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        TypedArray a =
                mContext.obtainStyledAttributes(attrs, R.styleable.CMapViewStyle);
        if (a != null) {
            for (int i = 0; i < a.getIndexCount(); i++) {
                int index = a.getIndex(i);
                if (index == R.styleable.CMapViewStyle_bizType) {
                    mBizType = a.getString(index);
                }
            }
            a.recycle();
            LogUtil.d(TAG, "mBizType=" + mBizType);
        }
        initViews();
    }

    /**
     * Unlike the two-argument constructor, this one does not read the bizType attribute.
     */
    public CBaiduMapView(@NonNull Context context, @Nullable AttributeSet attrs
            , @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initViews();
    }

    /**
     * Subclasses may return a view to fill the card; null yields an empty placeholder view.
     */
    protected View getPanelContentView() {
        return null;
    }

    /**
     * Writes the shared static biz type; views already built keep the value copied into their
     * toolbar and nav bar.
     */
    public static void registerBizType(String bizType) {
        mBizType = bizType;
    }

    private static void unRegisterBizType() {
        mBizType = null;
    }

    public String getBizType() {
        return mBizType;
    }

    /**
     * Starts the card collapsed with its anchor and expanded height set, then registers this view
     * as slide listener; removing first keeps a repeated call from registering it twice.
     */
    private void initSlidingPanelView() {
        if (mSlidingPanelView == null) {
            return;
        }
        View lazyPanelContentView = getPanelContentView();
        if (lazyPanelContentView == null) {
            lazyPanelContentView = new View(getContext());
        }
        setPanelContentView(lazyPanelContentView);
        setupAnchorPoint();
        setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        setPanelHeight(0);
        setExpandedHeight();
        mSlidingPanelView.removePanelSlideListener(this);
        mSlidingPanelView.addPanelSlideListener(this);
        Map<String, Object> status = new HashMap<>();
        status.put("biztype", mBizType);
        UBTLogUtil.logMetric("o_map_component_card", 1, status);
    }


    /**
     * Picks the anchor fraction: 1 when the config ignores anchors, the config value when strictly
     * between 0 and 1, otherwise 0.5. A config anchor of 0 or of 1.2 therefore gives 0.5.
     */
    private void setupAnchorPoint() {
        CTMapSlidingPanelConfig.HeightConfig heightConfig =
                CTMapSlidingPanelConfig.getBaiduMapHeightConfig();
        if (heightConfig != null) {
            if (heightConfig.ignoreAnchored()) { // 是否忽略锚点
                setPanelAnchorPoint(NO_ANCHOR_POINT);
            } else {
                if (heightConfig.getAnchoredPoint() > 0 && heightConfig.getAnchoredPoint() < 1) {
                    setPanelAnchorPoint(heightConfig.getAnchoredPoint());
                } else {
                    setPanelAnchorPoint(DEFAULT_ANCHOR_POINT);
                }
            }
        } else {
            setPanelAnchorPoint(DEFAULT_ANCHOR_POINT);
        }

    }

    /**
     * 获取当前缩放等级
     *
     * @return
     */
    public int getMapLevel() {
        if (useTextureMapView) {
            if (mTextureMapView != null) {
                return mTextureMapView.getMapLevel();
            }
            // Returns -1 when the chosen map view has not been created.
            return -1;
        } else {
            if (mBaiduMapView != null) {
                return mBaiduMapView.getMapLevel();
            }
            return -1;
        }
    }

    /**
     * Runs before any map view is created; an exception is only printed, so construction carries
     * on.
     */
    private void initBaiduSdk() {
        try {
            SDKInitializer.initialize(FoundationContextHolder.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: the SDK is initialised before inflation, the views are looked up before the
     * map, nav bar and panel use them, and the biz type is copied into the toolbar as it stands at
     * this moment.
     */
    private void initViews() {
        initBaiduSdk();
        final View mapContentView = View.inflate(getContext(), R.layout.cmap_content_view, CBaiduMapView.this);
        mSlidingPanelView = (SlidingUpPanelLayout) mapContentView.findViewById(R.id.mapSlidingPanel);

        mPanelContainer = (RelativeLayout) mapContentView.findViewById(R.id.panel_container);
        mMapHeightChangeView = (LinearLayout) mapContentView.findViewById(R.id.mapHeightChangeView);
        mMapContentView = (FrameLayout) mapContentView.findViewById(R.id.mapContentView);
        mMapToolBarView = mapContentView.findViewById(R.id.mapToolBarView);

        mMapCardHeadView = mapContentView.findViewById(R.id.mapDragContentView);
        mMapCardHeadText = mapContentView.findViewById(R.id.mapCardHeadText);
        mMapCardArrowView = mapContentView.findViewById(R.id.mapCardArrowView);
        mMapCardContentView = mapContentView.findViewById(R.id.mapCustomContent);


        // The map view goes into mMapContentView before the nav bar, so the nav bar, added later
        // to the same FrameLayout, is drawn on top of it.
        initMapView();
        initNavBarView();
        initSlidingPanelView();
        mMapToolBarView.mBizType = mBizType;
        setToolbarBtnController(mMapToolBarView);
    }

    /**
     * Creates the chosen SDK view to fill mMapContentView, hides the SDK's own scale and zoom
     * controls, and registers this view for load, status, click and long-click events; marker
     * click and drag listeners are only attached in onMapLoaded.
     */
    private void initMapView() {
        if (mMapContentView != null && getContext() != null) {
            // A fresh map is not loaded yet and its first marker batch has not been counted.
            mMapLoaded = false;
            isFirstAddMarker = true;
            if (useTextureMapView) {
                mTextureMapView = new TextureMapView(getContext());
                mMapContentView.addView(mTextureMapView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                mTextureMapView.onCreate(getContext(), null);
                mTextureMapView.showScaleControl(false);
                mTextureMapView.showZoomControls(false);
                mTextureMapView.setLogoPosition(LogoPosition.logoPostionleftBottom);
                mBaiduMap = mTextureMapView.getMap();
            } else {
                mBaiduMapView = new MapView(getContext());
                mMapContentView.addView(mBaiduMapView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                mBaiduMapView.onCreate(getContext(), null);
                mBaiduMapView.showScaleControl(false);
                mBaiduMapView.showZoomControls(false);
                mBaiduMapView.setLogoPosition(LogoPosition.logoPostionleftBottom);
                mBaiduMap = mBaiduMapView.getMap();
            }

            // Compass and overlook gestures start disabled; setCompassEnable and enableOverLook
            // turn them on.
            mBaiduMap.setCompassEnable(false);
            mBaiduMap.getUiSettings().setCompassEnabled(false);
            mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
            mBaiduMap.getUiSettings().setEnlargeCenterWithDoubleClickEnable(true);
            mBaiduMap.setOnMapLoadedCallback(this);
            mBaiduMap.setOnMapStatusChangeListener(this);
            mBaiduMap.setOnMapClickListener(this);
            mBaiduMap.setOnMapLongClickListener(this);
        }

        // Restarts the load timeout so only the latest map creation is timed.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_TIMEOUT);
            mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, LOAD_TIMEOUT);
        }
    }

    /**
     * Adds the nav bar over the map at full width and wrapped height; skipped when the content
     * container was not found.
     */
    private void initNavBarView() {
        if (mMapContentView == null || getContext() == null) {
            return;
        }
        mMapNavBarView = new CtripMapNavBarView(getContext());
        mMapContentView.addView(mMapNavBarView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mMapNavBarView.mBizType = mBizType;
    }

    /**
     * Centers on the point at zoom 12 without animation and counts one component use; a null
     * center does nothing.
     */
    public void initBaiduMapView(CtripMapLatLng mapCenter) {
        if (mapCenter == null) {
            return;
        }
        MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                .target(mapCenter.convertBD02LatLng()).zoom(12.0F).build());
        mBaiduMap.setMapStatus(update);
        Map<String, Object> status = new HashMap<>();
        status.put("biztype", mBizType);
        UBTLogUtil.logMetric("o_map_component_times", 1, status);
    }

    /**
     * Also overwrites the shared static biz type with the props' value before logging the use.
     */
    public void initBaiduMapView(CMapProps props) {
        if (props != null && props.getMapLatLng() != null) {
            mBizType = props.getBizType();
            MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                    .target(props.getMapLatLng().convertBD02LatLng())
                    .zoom((float) props.getInitalZoomLevel()).build());
            mBaiduMap.setMapStatus(update);
            Map<String, Object> status = new HashMap<>();
            status.put("biztype", mBizType);
            UBTLogUtil.logMetric("o_map_component_times", 1, status);
        }
    }

    /**
     * 返回指定屏幕点围成区域的中心位置
     *
     * @param fence
     * @return 中心点坐标（计算中心并非面积中心，而是最小外接矩的中心）
     */
    @Override
    public CtripMapLatLng getCenterFromRegion(List<Point> fence) {
        // Each screen point is projected through the current camera, so the same fence yields a
        // different center after the map moves; the result is tagged BD09.
        if (mBaiduMap == null || fence == null || fence.size() <= 0) {
            return null;
        }
        LatLngBounds.Builder latlngBuilder = new LatLngBounds.Builder();
        for (Point p : fence) {
            latlngBuilder.include(mBaiduMap.getProjection().fromScreenLocation(p));
        }
        LatLngBounds latlngBounds = latlngBuilder.build();
        return new CtripMapLatLng(GeoType.BD09, latlngBounds.getCenter().latitude,
                latlngBounds.getCenter().longitude);
    }

    /**
     * true shows the down arrow, false the up arrow.
     */
    private void updateArrowStatus(boolean isAnchorPoint) {
        if (mMapCardArrowView != null && isArrowDown != isAnchorPoint) {
            if (isAnchorPoint) {
                isArrowDown = true;
                mMapCardArrowView.setBackgroundResource(R.drawable.cmap_arrow_down);
            } else {
                isArrowDown = false;
                mMapCardArrowView.setBackgroundResource(R.drawable.cmap_arrow_up);
            }
        }
    }

    /**
     * 获取地图矩形可视范围宽度与高度
     *
     * @return MapRect对象，为null则获取失败
     */
    public MapRect getVisibleRect() {
        MapRect rect = null;
        if (mBaiduMap != null) {
            MapStatus mapStatus = mBaiduMap.getMapStatus();
            if (mapStatus != null) {
                LatLngBounds bounds = mapStatus.bound;
                if (bounds != null) {
                    LatLng southwest = bounds.southwest;
                    LatLng northeast = bounds.northeast;
                    if (southwest != null && northeast != null) {
                        // The corner at southwest latitude and northeast longitude splits the
                        // bounds: its distance to southwest is the width along the south edge, and
                        // its distance to northeast is the height along the east edge.
                        LatLng mapWidthLatLng = new LatLng(southwest.latitude, northeast.longitude);
                        rect = new MapRect(DistanceUtil.getDistance(southwest, mapWidthLatLng),
                                DistanceUtil.getDistance(northeast, mapWidthLatLng));
                    }
                }
            }
        }
        return rect;
    }

    /**
     * Passes null to the listener when the visible size could not be read.
     */
    @Override
    public void getMapRect(MapRectResultListener listener) {
        if (listener != null) {
            listener.onMapRectResult(getVisibleRect());
        }
    }

    /**
     * 获取地图可视范围最大最小经纬度
     *
     * @return LatLngBounds对象，为null说明获取失败
     */
    @Override
    public LatLngBounds getMapVisibleBounds() {
        // Returns the SDK bounds of the current status, or null when the status, the bounds or
        // either corner is missing.
        LatLngBounds bounds = null;
        if (mBaiduMap != null) {
            MapStatus mapStatus = mBaiduMap.getMapStatus();
            if (mapStatus != null) {
                bounds = mapStatus.bound;
                if (bounds != null) {
                    LatLng southwest = bounds.southwest;
                    LatLng northeast = bounds.northeast;
                    if (southwest == null || northeast == null) {
                        bounds = null;
                    }
                }
            }
        }
        return bounds;
    }

    /**
     * 地图导航到指定区域范围
     *
     * @param bounds 指定地图导航的范围
     */
    public void animateToRegion(LatLngBounds bounds) {
        // A duration of 1 ms makes the move look immediate.
        animateToRegion(bounds, 1);
    }

    /**
     * 地图导航到指定区域范围
     *
     * @param bounds 指定地图导航的范围
     * @param duration 地图缩放动画的时间，小于0时使用默认动画时长
     */
    public void animateToRegion(LatLngBounds bounds, int duration) {
        if (mBaiduMap != null && bounds != null) {
            final MapStatusUpdate update = MapStatusUpdateFactory.newLatLngBounds(bounds);
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A negative duration lets the SDK pick its default animation length; the
                    // update itself was built on the calling thread.
                    if (duration < 0) {
                        mBaiduMap.animateMapStatus(update);
                    } else {
                        mBaiduMap.animateMapStatus(update, duration);
                    }
                }
            });
        }
    }

    /**
     * 地图导航到指定中心点
     *
     * @param coordinate 指定地图视图中心点
     */
    public void animateToCoordinate(LatLng coordinate) {
        animateToCoordinate(coordinate, 1);
    }

    /**
     * 地图导航到指定中心点
     *
     * @param coordinate 指定地图视图中心点
     * @param duration 地图移动动画的时间，小于0时使用默认时长
     */
    public void animateToCoordinate(LatLng coordinate, int duration) {
        // Wraps the point in a one-point bounds and reuses the region move. A negative duration
        // goes to the one-argument region call, so it animates over 1 ms rather than the SDK
        // default.
        if (mBaiduMap != null && coordinate != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(coordinate);
            LatLngBounds bounds = builder.build();
            if (duration < 0) {
                animateToRegion(bounds);
            } else {
                animateToRegion(bounds, duration);
            }
        }
    }

    /**
     * Converts the coordinate to BD09 first; null does nothing.
     */
    @Override
    public void animateToCoordinate(CtripMapLatLng coordinate) {
        if (coordinate != null) {
            animateToCoordinate(coordinate.convertBD02LatLng());
        }
    }

    @Override public void setMapTouchable(boolean mapTouchable) {
        this.mMapTouchable = mapTouchable;
    }

    /**
     * Every touch is logged and, when a listener is set, reported as down or up before normal
     * dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        LogUtil.e("point:\nx:" + event.getX() + "\n" + event.getY());
        if (onMapActionListener != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                onMapActionListener.onActionDown();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                onMapActionListener.onActionUp();
            }
        }
        // Children always receive the event; mMapTouchable only masks the returned result.
        return super.dispatchTouchEvent(event) && mMapTouchable;
    }

    @Override
    public void setCompassEnable(boolean isCompassSupport) {
        setMapCompass(mBaiduMap, isCompassSupport);
    }

    /**
     * Rotation gestures; setCompassEnable(true) switches them off again.
     */
    @Override
    public void enableRotate(boolean enable) {
        if (mBaiduMap != null) {
            mBaiduMap.getUiSettings().setRotateGesturesEnabled(enable);
        }
    }

    public void enableOverLook(boolean enable){
        if (mBaiduMap != null) {
            mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(enable);
        }
    }

    public void setEnlargeCenterWithDoubleClickEnable(boolean blEnable){
        if(mBaiduMap!=null&&mBaiduMap.getUiSettings()!=null){
            mBaiduMap.getUiSettings().setEnlargeCenterWithDoubleClickEnable(blEnable);
        }
    }

    /**
     * Only pan gestures change; zoom and the other gestures keep their settings.
     */
    public void setScrollEnabled(boolean enable) {
        if(mBaiduMap!=null&&mBaiduMap.getUiSettings()!=null){
            mBaiduMap.getUiSettings().setScrollGesturesEnabled(enable);
        }
    }

    /**
     * Turning the compass on replaces its icon, disables rotate and overlook gestures and pins it
     * near the top right; turning it off hides it and disables overlook.
     */
    private static void setMapCompass(BaiduMap baiduMap, boolean isCompassSupport) {
        if (baiduMap == null) {
            return;
        }
        if (isCompassSupport) {
            UiSettings uiSettings = baiduMap.getUiSettings();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inScaled false keeps the drawable at its raw pixel size, which the position below is
            // computed from.
            options.inScaled = false;
            Bitmap compassBitmap =
                    BitmapFactory.decodeResource(FoundationContextHolder.context.getResources(),
                            R.drawable.cmap_compass, options);
            baiduMap.setCompassIcon(compassBitmap);
            uiSettings.setCompassEnabled(true);
            uiSettings.setRotateGesturesEnabled(false);
            baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
            Point point = new Point();
            // Screen width minus icon width, two icon heights down: on a 1080 px wide screen with
            // a 60 px icon the compass sits at (1020, 120).
            point.set(DeviceUtil.getScreenWidth() - compassBitmap.getWidth(), compassBitmap.getHeight() * 2);
            baiduMap.setCompassPosition(point);
        } else {
            baiduMap.setCompassEnable(false);
            baiduMap.getUiSettings().setCompassEnabled(false);
            baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        }
    }

    public static String getCustomStyleFileName() {
        return customStyleFileName;
    }

    public static void setCustomStyleFileName(String styleFileName) {
        customStyleFileName = styleFileName;
    }

    public static void setCustomStyleChannelName(String channelName) {
        customStyleChannelName = channelName;
    }

    /**
     * Flags a change only when an id was already set and the new value is not the same String
     * object as the old one.
     */
    public static void setMapCustomStyleId(String customStyleId) {
        hasMapStyleIDChanged = !StringUtil.emptyOrNull(CBaiduMapView.customStyleId)
                && CBaiduMapView.customStyleId != customStyleId;
        CBaiduMapView.customStyleId = customStyleId;
    }

    /**
     * Runs at most once per view unless the shared id-changed flag is set. A non-empty style id
     * takes priority; otherwise style-file mode is switched on for whichever map view exists.
     */
    private void setMapCustomStyleEnable() {
        if (!hasCustomStyleHandled || hasMapStyleIDChanged) {
            //customStyleId不为空时优先使用该ID
            if (!StringUtil.emptyOrNull(customStyleId)) {
                setMapCustomStyleEnableV2();
            } else {
                if (useTextureMapView) {
                    if (mTextureMapView != null) {
                        mTextureMapView.setMapCustomStyleEnable(true);
                    }
                } else {
                    if (mBaiduMapView != null) {
                        mBaiduMapView.setMapCustomStyleEnable(true);
                    }
                }
            }
            hasCustomStyleHandled = true;
        }
    }

    /**
     * Applies the style id through the SDK's custom style options; both view branches log the
     * callbacks, and the TextureMapView branch also reports a load metric marked success or fail.
     */
    private void setMapCustomStyleEnableV2() {
        if (!StringUtil.emptyOrNull(customStyleId)) {
            MapCustomStyleOptions options = new MapCustomStyleOptions();
            options.customStyleId(customStyleId);
            if (useTextureMapView) {
                if (mTextureMapView != null){
                    mTextureMapView.setMapCustomStyle(options, new CustomMapStyleCallBack() {
                        @Override
                        public boolean onCustomMapStyleLoadSuccess(boolean b, String s) {
                            LogUtil.e("onCustomMapStyleLoadSuccess");
                            HashMap<String, Object> status = new HashMap<String, Object>() {
                                {
                                    put("result", "success");
                                    put("bizType", mBizType);
                                    put("mapType", MAP_TYPE);
                                }
                            };
                            UBTLogUtil.logMetric("o_map_customlayer_load", 1, status);
                            return false;
                        }

                        @Override
                        public boolean onCustomMapStyleLoadFailed(int i, String s, String s1) {
                            LogUtil.e("onCustomMapStyleLoadFailed:" + s);
                            LogUtil.e("onCustomMapStyleLoadSuccess");
                            HashMap<String, Object> status = new HashMap<String, Object>() {
                                {
                                    put("result", "fail");
                                    put("bizType", mBizType);
                                    put("mapType", MAP_TYPE);
                                }
                            };
                            UBTLogUtil.logMetric("o_map_customlayer_load", 1, status);
                            return false;
                        }

                        @Override
                        public boolean onPreLoadLastCustomMapStyle(String s) {
                            LogUtil.e("onPreLoadLastCustomMapStyle");
                            return false;
                        }
                    });
                }
            } else {
                if (mBaiduMapView != null){
                    mBaiduMapView.setMapCustomStyle(options, new CustomMapStyleCallBack() {
                        @Override
                        public boolean onCustomMapStyleLoadSuccess(boolean b, String s) {
                            LogUtil.e("onCustomMapStyleLoadSuccess");
                            return false;
                        }

                        @Override
                        public boolean onCustomMapStyleLoadFailed(int i, String s, String s1) {
                            LogUtil.e("onCustomMapStyleLoadFailed:" + s);
                            return false;
                        }

                        @Override
                        public boolean onPreLoadLastCustomMapStyle(String s) {
                            LogUtil.e("onPreLoadLastCustomMapStyle");
                            return false;
                        }
                    });
                }
            }
        }
    }

    /**
     * Removing a listener that is not registered does nothing.
     */
    @Override public void removeCardSlidingListener(SlidingUpPanelLayout.PanelSlideListener listener) {
        synchronized (mPanelSlideListeners) {
            if (mPanelSlideListeners != null) {
                mPanelSlideListeners.remove(listener);
            }
        }
    }

    @Override public void addCardSlidingListener(SlidingUpPanelLayout.PanelSlideListener listener) {
        synchronized (mPanelSlideListeners) {
            if (mPanelSlideListeners != null) {
                mPanelSlideListeners.add(listener);
            }
        }
    }

    /**
     * Offsets outside 0 to 1 are dropped before the arrow update and before any listener sees
     * them; exactly 1 flips the arrow down, anything lower flips it up.
     */
    @Override public void onPanelSlide(View panel, float slideOffset) {
        if (slideOffset < 0 || slideOffset > 1) {
            return;
        }
        //sliding up的状态是，当slideOffset为1时展开状态

        if (slideOffset == 1) {
            updateArrowStatus(true);
        } else {
            updateArrowStatus(false);
        }
        synchronized (mPanelSlideListeners) {
            for (SlidingUpPanelLayout.PanelSlideListener listener : mPanelSlideListeners) {
                if (listener != null) {
                    listener.onPanelSlide(panel, slideOffset);
                }
            }
        }
    }

    /**
     * Listeners are notified after the possible forced collapse was requested, still with the
     * original previous and new states.
     */
    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
                                    SlidingUpPanelLayout.PanelState newState) {
        LogUtil.d("onPanelStateChanged", "previousState=" + previousState + "  newState=" + newState);
        if (SlidingUpPanelLayout.PanelState.EXPANDED == previousState && CTMapSlidingPanelConfig.getBaiduMapHeightConfig() != null && CTMapSlidingPanelConfig.getBaiduMapHeightConfig().ignoreAnchored()) {
            // 忽略锚点时，离开展开状态后直接收起面板
            setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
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
     * Builds bitmaps and options on a background thread, then adds all overlays in one SDK call on
     * the UI thread. The batch is all or nothing: if any marker yields no bitmap or options, or
     * the SDK returns a different count, only onFail runs and no wrapper is bound. An empty list,
     * a missing map or a null listener returns with no callback at all.
     */
    public void addMarkers(final List<CMapMarker> markers, final OnMarkersHandleListener markersAddListener) {
        if (markers == null || markers.isEmpty() || getBaiduMap() == null || markersAddListener == null) {
            return;
        }

        // Only the first marker of the first batch decides the show metric: its coordinate tags
        // the event mainland or overseas, and a missing biz type shows a toast in the test
        // environment instead.
        CtripMapMarkerModel markerModel = markers.get(0).getParamsModel();
        if (isFirstAddMarker() && markerModel != null) {
            if (markerModel.mCoordinate != null) {
                if (StringUtil.isEmpty(getBizType())) {
                    if (Env.isTestEnv()) {
                        Toast.makeText(getContext(), "bizType is empty", Toast.LENGTH_SHORT).show();
                    }
                } else {

                    Map<String, Object> status = new HashMap<>();
                    status.put("bizType", getBizType());
                    status.put("type", CTLocationUtil.isMainlandLocation(
                            new CTCoordinate2D(markerModel.mCoordinate.getLongitude(),
                                    markerModel.mCoordinate.getLatitude())) ? "mainland"
                            : "overseas");
                    status.put("mapprovider", MAP_TYPE);
                    status.put("app", markerModel.isAppTypeIBU ? "trip" : "ctrip");
                    UBTLogUtil.logMetric("o_map_show", 1, status);
                }
            }
        }
        // Cleared even when no metric was sent, so later batches never report it.
        setFirstAddMarker(false);
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() { // 在子线程中创建bitMapView
                final List<OverlayOptions> markerOptionsList = new ArrayList<>(markers.size());
                for (CMapMarker marker : markers) {
                    BitmapDescriptor bitmapDescriptor = marker.createBitmapView();
                    if (bitmapDescriptor != null) {
                        MarkerOptions markerOption =
                                marker.createMarkerOptions(getBaiduMap(), bitmapDescriptor);
                        if (markerOption != null) {
                            markerOptionsList.add(markerOption);
                        }
                    }
                }
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        // The count check keeps overlays and wrappers aligned by index: a skipped
                        // marker would shift every later overlay onto the wrong wrapper.
                        if (markerOptionsList.size() != markers.size()) {
                            LogUtil.e(TAG, "marker options create is incomplete");
                            markersAddListener.onFail("marker options create is incomplete");
                        } else {
                            List<Overlay> overlays =
                                    mBaiduMap.addOverlays(markerOptionsList);
                            if (overlays == null || overlays.size() != markers.size()) {
                                LogUtil.e(TAG, "markers add is incomplete");
                                markersAddListener.onFail("markers add is incomplete");
                            } else {
                                // For each overlay: optionally animate it in, mark the wrapper
                                // showing, bind the SDK marker, store the key in its extra-info
                                // bundle for event lookup, track the wrapper, then set its z
                                // order.
                                for (int i = 0; i < overlays.size(); i++) {
                                    Marker marker = (Marker) overlays.get(i);
                                    CBaiduMarker wrapper = (CBaiduMarker) markers.get(i);
                                    if (isAddAnnotationWithAnimation()) {
                                        MapUtil.showWithAnimation(marker);
                                    }
                                    wrapper.mIsShowing = true;
                                    wrapper.setMarker(marker);
                                    Bundle bundle = new Bundle();
                                    bundle.putString(EXTAR_MARKER_KEY, wrapper.getMarkerKey());
                                    wrapper.getMarker().setExtraInfo(bundle);
                                    addMarker(wrapper);
                                    //设置显示层级
                                    if (wrapper.getParamsModel() != null) {
                                        // displayLevel -1 means unset, so the layer level decides
                                        // the z index; any other value wins.
                                        if (wrapper.getParamsModel().displayLevel != -1) {
                                            marker.setZIndex(wrapper.getParamsModel().displayLevel);
                                        } else {
                                            marker.setZIndex(wrapper.getParamsModel().mLayerLevel.getLevel());
                                        }
                                    }
                                }
                                markersAddListener.onComplete(markers);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 批量添加地图标记，并显示需要立即展示的气泡
     *
     * @param markers 地图标记列表
     * @param onMarkersHandleListener 添加结果回调
     */
    public void addMarkersWithBubbles(List<CMapMarker> markers,
            OnMarkersHandleListener onMarkersHandleListener) {
        // Same flow as addMarkers, plus one InfoWindow per marker that wants its bubble shown at
        // once; those bubbles appear in a single call after onComplete.
        if (markers == null || markers.isEmpty() || getBaiduMap() == null || onMarkersHandleListener == null) {
            return;
        }
        CtripMapMarkerModel markerModel = markers.get(0).getParamsModel();
        if (isFirstAddMarker() && markerModel != null) {
            if (markerModel.mCoordinate != null) {
                if (StringUtil.isEmpty(getBizType())) {
                    if (Env.isTestEnv()) {
                        Toast.makeText(getContext(), "bizType is empty", Toast.LENGTH_SHORT).show();
                    }
                } else {

                    Map<String, Object> status = new HashMap<>();
                    status.put("bizType", getBizType());
                    status.put("type", CTLocationUtil.isMainlandLocation(
                            new CTCoordinate2D(markerModel.mCoordinate.getLongitude(),
                                    markerModel.mCoordinate.getLatitude())) ? "mainland"
                            : "overseas");
                    status.put("mapprovider", MAP_TYPE);
                    status.put("app", markerModel.isAppTypeIBU ? "trip" : "ctrip");
                    UBTLogUtil.logMetric("o_map_show", 1, status);
                }
            }
        }
        setFirstAddMarker(false);
        final List<OverlayOptions> list = new ArrayList<>(markers.size());
        final List<InfoWindow> bubbleList = new ArrayList<>();
        // Fills both lists in marker order; a marker with no bitmap contributes neither options
        // nor a bubble, which the later count check turns into onFail.
        Runnable collectionOptionTask = () -> {
            // 在子线程中创建bitMapView
            for (CMapMarker wrapper : markers) {
                BitmapDescriptor bitmapDescriptor = wrapper.createBitmapView();
                if (bitmapDescriptor != null) {
                    MarkerOptions markerOption =
                            wrapper.createMarkerOptions(getBaiduMap(), bitmapDescriptor);
                    if (markerOption != null) {
                        list.add(markerOption);
                    }
                    // mIsBubbleShowing is set here, before the marker is added, even if the
                    // InfoWindow then comes back null.
                    if (wrapper.needShowBubbleImmediately) {
                        CMapMarker bubbleMarker = wrapper.getBubble();
                        if (bubbleMarker != null) {
                            wrapper.mIsBubbleShowing = true;
                            InfoWindow bubbleWindow = bubbleMarker.createInfoWindow();
                            if (bubbleWindow != null) {
                                bubbleList.add(bubbleWindow);
                            }
                        }
                    }
                }
            }
        };
        // Runs on the UI thread after collection; bubbleList can be shorter than the marker list,
        // because only markers with an immediate bubble contribute.
        Runnable addOverlaysTask = () -> {
            if (list.size() != markers.size()) {
                LogUtil.e(TAG, "marker options create is incomplete");
                onMarkersHandleListener.onFail("marker options create is incomplete");
            } else {
                List<Overlay> markerList = mBaiduMap.addOverlays(list);
                if (markerList == null || markerList.size() != markers.size()) {
                    LogUtil.e(TAG, "markers add is incomplete");
                    onMarkersHandleListener.onFail("markers add is incomplete");
                } else {
                    for (int i = 0; i < markerList.size(); i++) {
                        Marker marker = (Marker) markerList.get(i);
                        CBaiduMarker wrapper = (CBaiduMarker) markers.get(i);
                        if (isAddAnnotationWithAnimation()) {
                            MapUtil.showWithAnimation(marker);
                        }
                        wrapper.mIsShowing = true;
                        wrapper.setMarker(marker);
                        Bundle bundle = new Bundle();
                        bundle.putString(EXTAR_MARKER_KEY, wrapper.getMarkerKey());
                        wrapper.getMarker().setExtraInfo(bundle);
                        addMarker(wrapper);
                        //设置显示层级
                        if (wrapper.getParamsModel() != null) {
                            if (wrapper.getParamsModel().displayLevel != -1) {
                                marker.setZIndex(wrapper.getParamsModel().displayLevel);
                            } else {
                                marker.setZIndex(wrapper.getParamsModel().mLayerLevel.getLevel());
                            }
                        }
                    }
                    onMarkersHandleListener.onComplete(markers);
                    if (!bubbleList.isEmpty()) {
                        mBaiduMap.showInfoWindows(bubbleList);
                    }
                }
            }
        };
        // Collection finishes on the background thread before the add task is posted, so both
        // lists are complete when it reads them.
        ThreadUtils.runOnBackgroundThread(() -> {
            collectionOptionTask.run();
            ThreadUtils.post(addOverlaysTask);
        });
    }

    /**
     * Synchronous variant on the calling thread: builds options and bubbles, adds overlays, binds
     * wrappers and shows bubbles, without the add animation. Returns the same list on success, and
     * null for empty input, a missing map or any count mismatch.
     */
    public List<CMapMarker> addMarkersWithBubblesSync(List<CMapMarker> markers) {
        if (markers == null || markers.isEmpty() || getBaiduMap() == null) {
            return null;
        }
        CtripMapMarkerModel markerModel = markers.get(0).getParamsModel();
        if (isFirstAddMarker() && markerModel != null) {
            if (markerModel.mCoordinate != null) {
                if (StringUtil.isEmpty(getBizType())) {
                    if (Env.isTestEnv()) {
                        Toast.makeText(getContext(), "bizType is empty", Toast.LENGTH_SHORT).show();
                    }
                } else {

                    Map<String, Object> status = new HashMap<>();
                    status.put("bizType", getBizType());
                    status.put("type", CTLocationUtil.isMainlandLocation(
                            new CTCoordinate2D(markerModel.mCoordinate.getLongitude(),
                                    markerModel.mCoordinate.getLatitude())) ? "mainland"
                            : "overseas");
                    status.put("mapprovider", MAP_TYPE);
                    status.put("app", markerModel.isAppTypeIBU ? "trip" : "ctrip");
                    UBTLogUtil.logMetric("o_map_show", 1, status);
                }
            }
        }
        setFirstAddMarker(false);
        final List<OverlayOptions> list = new ArrayList<>(markers.size());
        final List<InfoWindow> bubbleList = new ArrayList<>();

        // 创建标记配置及需要立即展示的气泡
        for (CMapMarker wrapper : markers) {
            BitmapDescriptor bitmapDescriptor = wrapper.createBitmapView();
            if (bitmapDescriptor != null) {
                MarkerOptions markerOption =
                        wrapper.createMarkerOptions(getBaiduMap(), bitmapDescriptor);
                if (markerOption != null) {
                    list.add(markerOption);
                }
                if (wrapper.needShowBubbleImmediately) {
                    CMapMarker bubbleMarker = wrapper.getBubble();
                    if (wrapper.getBubble() != null) {
                        wrapper.mIsBubbleShowing = true;
                        InfoWindow bubbleWindow = bubbleMarker.createInfoWindow();
                        if (bubbleWindow != null) {
                            bubbleList.add(bubbleWindow);
                        }
                    }
                }
            }
        }

        // A mismatch returns null with no wrapper bound.
        if (list.size() != markers.size()) {
            LogUtil.e(TAG, "marker options create is incomplete");
            return null;
        } else {
            List<Overlay> markerList = mBaiduMap.addOverlays(list);
            if (markerList == null || markerList.size() != markers.size()) {
                LogUtil.e(TAG, "markers add is incomplete");
                return null;
            } else {
                for (int i = 0; i < markerList.size(); i++) {
                    Marker marker = (Marker) markerList.get(i);
                    CBaiduMarker wrapper = (CBaiduMarker) markers.get(i);
                    wrapper.mIsShowing = true;
                    wrapper.setMarker(marker);
                    Bundle bundle = new Bundle();
                    bundle.putString(EXTAR_MARKER_KEY, wrapper.getMarkerKey());
                    wrapper.getMarker().setExtraInfo(bundle);
                    addMarker(wrapper);
                    //设置显示层级
                    if (wrapper.getParamsModel() != null) {
                        if (wrapper.getParamsModel().displayLevel != -1) {
                            marker.setZIndex(wrapper.getParamsModel().displayLevel);
                        } else {
                            marker.setZIndex(wrapper.getParamsModel().mLayerLevel.getLevel());
                        }
                    }
                }
                if (!bubbleList.isEmpty()) {
                    mBaiduMap.showInfoWindows(bubbleList);
                }
            }

        }
        return markers;
    }



    /**
     * A wrapper already in the set goes through updateMarker; a new one is added, and if it is a
     * selected icon marker it deselects the current one and becomes current.
     */
    void addMarker(CBaiduMarker mapMarker) {
        if (mapMarker != null) {
            if (mMapMarkerSet.contains(mapMarker)) {
                this.updateMarker(mapMarker);
            } else {
                mMapMarkerSet.add(mapMarker);
                if (mapMarker.isIconMarker() && mapMarker.isSelected()) { //新标记为选中状态时取消之前选中的标记
                    if (mCurSelectedIconMarker != null) {
                        mCurSelectedIconMarker.updateSelectedStatus(false);
                    }
                    mCurSelectedIconMarker = mapMarker;
                }
            }
        }
    }

    /**
     * 批量删除地图标记
     *
     * @param markers 地图标记列表
     */
    public synchronized void removeMarkers(final List<CMapMarker> markers,
            final OnMarkersHandleListener onMarkersHandleListener) {
        // An empty list returns with no callback. With the add/remove animation on, each marker
        // fades out and a main-looper handler checks every 100 ms until all animations have
        // finished, then removes the batch; otherwise removal starts at once.
        if (markers == null || markers.isEmpty()) {
            return;
        }
        // Each removal counts its own finished animations, so overlapping removals do not
        // interfere with each other.
        final AtomicInteger finishCount = new AtomicInteger(0);
        if (isAddAnnotationWithAnimation()) {
            for (CMapMarker marker : markers) {
                MapUtil.disappearWithAnimation(marker.getMapMarker(), new MapUtil.SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        finishCount.incrementAndGet();
                    }
                });
            }

            // Each call gets its own handler and counter, and the first check runs 100 ms after
            // scheduling.
            RemoveMarkersHandler handler = new RemoveMarkersHandler(FoundationContextHolder.getContext().getMainLooper(),
                    markers.size(), new Runnable() {
                @Override
                public void run() {
                  removeMarkersInner(markers, onMarkersHandleListener);
                }
            }, finishCount);
            handler.sendEmptyMessageDelayed(MSG_HANDLE_MARKERS, 100);
        } else {
            removeMarkersInner(markers, onMarkersHandleListener);
        }
    }

    /**
     * Expects every element to be a CBaiduMarker, since each one is cast before removeInner.
     */
    private void removeMarkersInner(final List<CMapMarker> markers,
            final OnMarkersHandleListener onMarkersHandleListener) {
        if (markers == null || markers.isEmpty()) {
            return;
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Markers are removed from the map and from the set on the UI thread. The
                // completion callback is delivered on the UI thread with a null list.
                for (CMapMarker marker : markers) {
                    ((CBaiduMarker) marker).removeInner();
                }

                if (mMapMarkerSet != null) {
                    mMapMarkerSet.removeAll(markers);
                }
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (onMarkersHandleListener != null) {
                            onMarkersHandleListener.onComplete(null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Only drops the wrapper from the set, leaving the SDK marker alone; returning right after the
     * first match also ends the loop before the set's iterator meets the change.
     */
    void removeMarker(String key) {
        if (!TextUtils.isEmpty(key) && mMapMarkerSet.size() > 0) {
            for (CBaiduMarker baiduMarker : mMapMarkerSet) {
                if (baiduMarker != null && key.equals(baiduMarker.getMarkerKey())) {
                    mMapMarkerSet.remove(baiduMarker);
                    return;
                }
            }
        }
    }

    /**
     * Other CMapMarker types are ignored; the wrapper's own remove runs before it leaves the set.
     */
    @Override
    public void removeMarker(CMapMarker marker) {
        if (marker instanceof CBaiduMarker) {
            ((CBaiduMarker) marker).remove();
            if (mMapMarkerSet != null) {
                mMapMarkerSet.remove(marker);
            }
        }
    }

    /**
     * Clears the selection only when this exact instance is the current one.
     */
    void removeSelectedMarker(CBaiduMarker marker) {
        if (marker == mCurSelectedIconMarker) {
            mCurSelectedIconMarker = null;
        }
    }

    /**
     * Keeps the single-selection rule: a now-selected icon marker takes over from the previous
     * one, which is deselected through the cluster path when it is a cluster item, while a current
     * marker that is no longer selected receives onMarkerUnclick and the selection is cleared.
     * Non-icon markers are only added to the set.
     */
    void updateMarker(CBaiduMarker mapMarker) {
        if (mapMarker != null) {
            mMapMarkerSet.add(mapMarker);
            if (mapMarker.isIconMarker()) {
                if (mapMarker.isSelected()) {
                    if (mCurSelectedIconMarker != null && mCurSelectedIconMarker != mapMarker) {
                        //取消之前选中标记的选中状态
                        if (mCurSelectedIconMarker.isClusterItem()) {
                            updateClusterItemMarker(mCurSelectedIconMarker, false);
                        } else {
                            mCurSelectedIconMarker.updateSelectedStatus(false);
                        }
                    }
                    mCurSelectedIconMarker = mapMarker;
                } else {
                    if (mCurSelectedIconMarker == mapMarker) {
                        mCurSelectedIconMarker.onMarkerUnclick(mCurSelectedIconMarker);
                        mCurSelectedIconMarker = null;
                    }
                }
            }
        }
    }

    /**
     * Re-renders a cluster item with a new selection flag: the item leaves its manager, the flag
     * changes, the shadow bubble is redrawn, the item is added back, its wrapper re-tracked and
     * its bubble reshown, and then every manager re-clusters. Does nothing without a cluster
     * wrapper or an indexed item.
     */
    private void updateClusterItemMarker(CMapMarker mapMarker, boolean isSelected) {
        if (mClusterManagerWrapper == null) {
            return;
        }
        if (mapMarker != null) {
            TripClusterItem tripClusterItem = clusterItemMap.get(mapMarker.getMarkerKey());
            if (tripClusterItem != null) {
                mClusterManagerWrapper.removeItem(tripClusterItem);
                CMapMarker markerWrapper = tripClusterItem.getMarkerWrapper();
                if (markerWrapper.mParamsModel != null && markerWrapper.getMapMarker() != null) {
                    markerWrapper.mParamsModel.isSelected = isSelected;
                    if (markerWrapper.mCMapMarkerShadow != null && markerWrapper.mIsBubbleShowing) {
                        markerWrapper.mCMapMarkerShadow.getMapMarker().remove();
                        ((CBaiduMarker)markerWrapper).showBubbleForCRNMap(markerWrapper.mCMapMarkerShadow);
                    }
                    mClusterManagerWrapper.addItem(tripClusterItem);
                    // When this runs while deselecting the previous marker, the caller has not yet
                    // reassigned mCurSelectedIconMarker; if that marker now reports unselected it
                    // receives onMarkerUnclick and the field is cleared, and afterwards the caller
                    // stores the new marker.
                    updateMarker((CBaiduMarker) markerWrapper);
                    if (markerWrapper.getBubble() != null && markerWrapper.mIsBubbleShowing) {
                        getBaiduMap().hideInfoWindow(markerWrapper.getBubble().mInfoWindow);
                        markerWrapper.showBubble();
                    }
                    mClusterManagerWrapper.cluster();
                }

            }
        }
    }

    public BaiduMap getBaiduMap() {
        return mBaiduMap;
    }

    public MapView getBaiduMapView() {
        return mBaiduMapView;
    }

    @Override @Nullable public CtripMapToolBarView getMapToolBarView() {
        return mMapToolBarView;
    }

    /**
     * 返回包含所有坐标的最小外接矩形的中心
     * @param latLngs
     * @return
     */
    public LatLng getBaiduBoundsCenter(List<LatLng> latLngs) {
        // Points are used as given, so they must already be BD09; null or empty input gives null.
        if (latLngs == null || latLngs.size() == 0) {
            return null;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : latLngs) {
            builder.include(point);
        }
        return builder.build().getCenter();
    }

    /**
     * 返回包含所有坐标的最小外接矩形的中心
     * @param latLngs
     * @return
     */
    @Override
    public CtripMapLatLng getBoundsCenter(List<CtripMapLatLng> latLngs) {
        if (latLngs == null || latLngs.size() == 0) {
            return null;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (CtripMapLatLng point : latLngs) {
            // Each input is converted to BD09 before inclusion, and the center comes back tagged
            // BD09.
            builder.include(point.convertBD02LatLng());
        }
        LatLng center = builder.build().getCenter();
        return new CtripMapLatLng(GeoType.BD09, center.latitude, center.longitude);
    }

    /**
     * 将地理坐标转换到屏幕坐标
     *
     * 地图可视范围内使用
     *
     * @param latLng
     * @return
     */
    public Point convertCoordinate(CtripMapLatLng latLng) {
        // Returns null before the map exists.
        if (mBaiduMap != null) {
            return mBaiduMap.getProjection().toScreenLocation(latLng.convertBD02LatLng());
        }
        return null;
    }

    /**
     * 将地理坐标转换到屏幕坐标
     *
     * 地图可视范围内使用
     *
     * @param latLng
     * @return
     */
    public List<Point> convertCoordinates(List<CtripMapLatLng> latLng) {
        // Returns null for a missing map or null or empty input; otherwise one screen point per
        // coordinate, in input order.
        if (mBaiduMap != null && latLng != null && !latLng.isEmpty()) {
            List<Point> points = new ArrayList<>();
            for (CtripMapLatLng latlng : latLng) {
                Point point = mBaiduMap.getProjection().toScreenLocation(latlng.convertBD02LatLng());
                points.add(point);
            }
            return points;
        }
        return null;
    }

    /**
     * The listener is called only when the map, its projection and the projected point all exist;
     * otherwise nothing is reported.
     */
    @Override
    public void convertLatLngToPoint(CtripMapLatLng latLng,
            OnMapCoordinateConvertedToPointListener listener) {
        if (latLng != null && listener != null) {
            if (mBaiduMap != null && mBaiduMap.getProjection() != null) {
                final Point point = mBaiduMap.getProjection().toScreenLocation(latLng.convertBD02LatLng());
                if (point != null) {
                    ctrip.android.map.model.Point newPoint = new ctrip.android.map.model.Point(point.x, point.y);
                    listener.onResult(newPoint);
                }
            }
        }
    }

    @Override
    public void convertPointToLatLng(ctrip.android.map.model.Point point,
            OnMapPointConvertedToCoordinateListener listener) {
        if (point != null && listener != null) {
            if (mBaiduMap != null && mBaiduMap.getProjection() != null) {
                // Each float coordinate is rounded to the nearest whole number and parsed back as
                // an Integer, so 12.6 becomes 13 and -2.5 becomes -2.
                final LatLng latLng = mBaiduMap.getProjection().fromScreenLocation(
                        new android.graphics.Point(Integer.valueOf("" + Math.round(point.x)),
                                Integer.valueOf("" + Math.round(point.y))));
                if (latLng != null) {
                    CtripMapLatLng newPoint = new CtripMapLatLng(GeoType.BD09, latLng.latitude, latLng.longitude);
                    listener.onResult(newPoint);
                }
            }
        }
    }

    /**
     *
     * 将屏幕点集合转换为坐标
     *
     * @param points
     * @param listener
     */
    public void convertPointsToLatLngs(List<ctrip.android.map.model.Point> points,
            OnMapPointConvertedToCoordinateListener listener) {
        // Points that fail to project are dropped, so the list handed to the listener can be
        // shorter than the input; it is called once, and not at all without a map or projection.
        if (points != null && !points.isEmpty() && listener != null) {
            List<CtripMapLatLng> latLngs = new ArrayList<>();
            if (mBaiduMap != null && mBaiduMap.getProjection() != null) {
                for (ctrip.android.map.model.Point point : points) {
                    LatLng latLng = mBaiduMap.getProjection()
                            .fromScreenLocation(new android.graphics.Point(Integer.valueOf("" + Math.round(point.x)),
                                    Integer.valueOf("" + Math.round(point.y))));
                    if (latLng != null) {
                        CtripMapLatLng newPoint = new CtripMapLatLng(GeoType.BD09, latLng.latitude, latLng.longitude);
                        latLngs.add(newPoint);
                    }
                }
                listener.onResult(latLngs);
            }
        }
    }

    /**
     * Toggles every gesture together, overriding single settings such as rotate or scroll.
     */
    public void forbiddenGestures(boolean isForbid) {
        if (mBaiduMap != null) {
            mBaiduMap.getUiSettings().setAllGesturesEnabled(!isForbid);
        }
    }

    @Override public void calculatePathInfo(CtripMapRouterModel routerModel, RouterSearchCallback callback) {

    }

    /**
     * Runs once the SDK reports the map ready: cancels the timeout, marks the map loaded, places
     * the scale control (at the stored point if one was requested early), applies a pending custom
     * style, notifies the load callback, and only then attaches the marker click and drag
     * listeners.
     */
    @Override
    public void onMapLoaded() {
        // Cancels the pending no-show report; a load later than 15 s has already reported it.
        mHandler.removeMessages(MSG_TIMEOUT);
        mMapLoaded = true;
        if (scaleConfigPoint != null) {
            setupScaleControl(scaleConfigPoint);
        } else {
            setupScaleControl();
        }
        if (isCustomMapEnable) {
            setMapCustomStyleEnable();
        }
        if (mMapLoadedCallback != null) {
            mMapLoadedCallback.onMapLoaded();
        }
        if (mBaiduMap != null) {
            mBaiduMap.setOnMarkerClickListener(this);
            mBaiduMap.setOnMarkerDragListener(this);
        }
    }

    public boolean hasMapLoaded() {
        return mMapLoaded;
    }

    /**
     * A callback set after loading fires at once, so late registrants do not miss the event.
     */
    public void setMapLoadedCallbackListener(BaiduMap.OnMapLoadedCallback callback) {
        this.mMapLoadedCallback = callback;
        if (mMapLoaded && this.mMapLoadedCallback != null) {
            this.mMapLoadedCallback.onMapLoaded();
        }
    }

    /**
     * Replaces any earlier outer click listener; POI taps are forwarded to it as well.
     */
    public void setOnMapClickListener(BaiduMap.OnMapClickListener onMapClickListener) {
        mMapClickListener = onMapClickListener;
    }

    public void setOnMapActionListener(OnMapActionListener actionListener) {
        this.onMapActionListener = actionListener;
    }

    @Override
    public void onMapPoiClick(MapPoi mapPoi) {
        if (mMapClickListener != null) {
            mMapClickListener.onMapPoiClick(mapPoi);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (mMapClickListener != null) {
            mMapClickListener.onMapClick(latLng);
        }
    }

    public void setMapLongClickListener(BaiduMap.OnMapLongClickListener onMapLongClickListener) {
        mMapLongClickListener = onMapLongClickListener;
    }

    public void setMapMarkerCallback(CMapMarkerCallback callback) {
        this.mapMarkerCallback = callback;
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        if (mMapLongClickListener != null) {
            mMapLongClickListener.onMapLongClick(latLng);
        }
    }

    @Override public CtripMapNavBarView getMapNavBarView() {
        return mMapNavBarView;
    }

    /**
     * Only the first listener is kept; later calls are ignored while one is stored.
     */
    public void setOnMapStatusChangeListener(BaiduMap.OnMapStatusChangeListener statusChangeListener) {
        if (mMapStatusChangeListener == null) {
            mMapStatusChangeListener = statusChangeListener;
        }
    }

    /**
     * Clustering is checked at gesture start even when no outer listener is set.
     */
    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
        if (mMapStatusChangeListener != null && mapStatus != null) {
            mMapStatusChangeListener.onMapStatusChangeStart(mapStatus);
            LogUtil.e("onMapStatusChangeStart", "zoom:" + mapStatus.zoom);
        }
        clusterIfZoomChanged();
    }

    /**
     * Re-clusters the markers when the zoom differs from the last status seen, at a gesture's
     * start and at its end.
     */
    private void clusterIfZoomChanged() {
        // The first call always clusters, because no previous status has been stored yet.
        MapStatus currentCameraMapStatus = mBaiduMap.getMapStatus();
        //如果之前和当前地图状态的缩放级别完全没变化，
        // 说明只是移动，走的仅仅是move手势，则不需要重新计算
        if (mPreviousCameraPosition != null && mPreviousCameraPosition.zoom == currentCameraMapStatus.zoom) {
            return;
        }
        mPreviousCameraPosition = currentCameraMapStatus;
        if (mClusterManagerWrapper != null) {
            mClusterManagerWrapper.cluster();
        }
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
        if (mMapStatusChangeListener != null && mapStatus != null) {
            mMapStatusChangeListener.onMapStatusChange(mapStatus);
            LogUtil.e("onMapStatusChange", "zoom:" + mapStatus.zoom);
            if (isIndoorMapEnable) {
                // With indoor maps on and a target requested, zooming out to 19 or below animates
                // back to the target at zoom 21.
                if (mapStatus.zoom <= 19 && mNeedTargetIndoorMapRegion) {
                    setMapCenterWithZoomLevel(currentTarget, 21, true);
                }
            }

        }
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        if (mMapStatusChangeListener != null && mapStatus != null) {
            mMapStatusChangeListener.onMapStatusChangeFinish(mapStatus);
            LogUtil.e("onMapStatusChangeFinish", "zoom:" + mapStatus.zoom);
        }
        clusterIfZoomChanged();
    }

    /**
     * A tap on a cluster marker fits all its items with 32 dp left and right padding and, 350 ms
     * later, recenters on their bounding-box center shifted by 0.00001 degrees on both axes, then
     * returns before any wrapper lookup. Other taps resolve the wrapper through the key bundle.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        CBaiduMarker curSelectedMarker;
        if (mClusterManagerWrapper != null) {
           ClusterManager<TripClusterItem> tripClusterItemClusterManager =
                   mClusterManagerWrapper.isClusterMarker(marker);
              if (tripClusterItemClusterManager != null) {
                  Cluster<TripClusterItem> cluster = tripClusterItemClusterManager.getCluster(marker);
                  if (cluster != null) {
                      Collection<TripClusterItem> items = cluster.getItems();
                      if (items != null && !items.isEmpty()) {
                          List<LatLng> latLngs = new ArrayList<>();
                          for (TripClusterItem item : items) {
                              if (item.getPosition() != null) {
                                  latLngs.add(item.getPosition());
                              }
                          }
                          zoomToSpanWithPaddingForBaidu(latLngs, 32, 0, 32, 0, true);
                          ThreadUtils.postDelayed(new Runnable() {
                              @Override
                              public void run() {
                                  LatLng center = getBaiduBoundsCenter(latLngs);
                                  setMapCenter(new CtripMapLatLng(GeoType.BD09,
                                          center.latitude + 0.00001, center.longitude + 0.00001));
                              }
                          }, 350);
                      }
                  }

                  return false;
              }
        }
         curSelectedMarker = this.getBaiduMapMarkerFromMarker(marker);
        if (curSelectedMarker != null) {
            if (curSelectedMarker.enableMarkerClick()) {
                // Selection only changes when the marker wants a selected look and is not already
                // current; cluster items re-render through updateClusterItemMarker, others switch
                // their own state.
                if (curSelectedMarker.updateViewWhileSelected()
                        && curSelectedMarker != mCurSelectedIconMarker) {
                    if (curSelectedMarker.isClusterItem()) {
                        updateClusterItemMarker(curSelectedMarker, true);
                    } else {
                        curSelectedMarker.updateSelectedStatus(true);
                    }
                }
                // The click callback and the trace log run for every enabled click, including a
                // tap on the marker that is already selected.
                curSelectedMarker.onMarkerClick(curSelectedMarker);
                Map<String, Object> status = new HashMap<>();
                status.put("biztype", mBizType);
                UBTLogUtil.logTrace("o_map_component_dot_click", status);
            }
        } else if (onCustomMakerClickListener != null) {
            // Untracked SDK markers go to the custom listener when one is set.
            onCustomMakerClickListener.customMakerClick(marker);
        }
        // Always false, whichever path was taken.
        return false;
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // Drag events are forwarded only for tracked markers found by key; the same holds for drag
        // start and drag.
        CBaiduMarker marker1 = this.getBaiduMapMarkerFromMarker(marker);
        if (marker1 != null) {
            marker1.onMarkerDragEnd(marker1);
        }
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        CBaiduMarker marker1 = this.getBaiduMapMarkerFromMarker(marker);
        if (marker1 != null) {
            marker1.onMarkerDragStart(marker1);
        }
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        CBaiduMarker marker1 = this.getBaiduMapMarkerFromMarker(marker);
        if (marker1 != null) {
            marker1.onMarkerDrag(marker1);
        }
    }

    /**
     * The animation also needs API 26 or later; on older devices the flag has no effect.
     */
    public boolean isAddAnnotationWithAnimation() {
        return addAnnotationWithAnimation && Build.VERSION.SDK_INT >= 26;
    }

    /**
     * 开启或者关闭增加、删除标记的动画，默认关闭
     *
     * @param addAnnotationWithAnimation
     */
    public void setAddAnnotationWithAnimation(boolean addAnnotationWithAnimation) {
        this.addAnnotationWithAnimation = addAnnotationWithAnimation;
    }

    public boolean isFirstAddMarker() {
        return isFirstAddMarker;
    }

    public void setFirstAddMarker(boolean firstAddMarker) {
        isFirstAddMarker = firstAddMarker;
    }

    /**
     *  检查是否启动了自定义模式
     * @return
     */
    @Override
    public boolean isMapCustomStyleEnable() {
        return isCustomMapEnable;
    }

    /**
     * 清除所有非持久化的地图标记
     */
    @Override
    public void clearMarker() {
        // Non-persisted markers leave the map, but the whole set is emptied, persisted ones
        // included, so those stay drawn yet are no longer found by clicks, drags or key searches
        // until added again. An exception is caught and printed, and then the set is not cleared.
        if (mMapMarkerSet != null && !mMapMarkerSet.isEmpty()) {
            try {
                for (CBaiduMarker baiduMarker : mMapMarkerSet) {
                    if (baiduMarker != null && !baiduMarker.persisted) {
                        baiduMarker.remove();
                    }
                }
                mCurSelectedIconMarker = null;
                mMapMarkerSet.clear();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return;
    }

    @Override
    public List<CMapMarker> getAllAnnotations() {
        // Returns a new list, so callers can change it without touching the tracked set; its order
        // follows the hash set and is not fixed.
        List<CMapMarker> markers = new ArrayList<>();
        if (mMapMarkerSet.size() > 0) {
            for (CBaiduMarker baiduMarker : mMapMarkerSet) {
                if (baiduMarker != null) {
                    markers.add(baiduMarker);
                }
            }
        }
        return markers;
    }

    @Override
    public void hideAllBubbles() {
        // Asks each tracked wrapper to hide its own bubble.
        for (CBaiduMarker baiduMarker : mMapMarkerSet) {
            baiduMarker.hideBubble();
        }
    }

    /**
     * 将地图中心移动到目标位置
     *
     * @param toPosition 目标位置
     * @param selfDispatchDraw 未使用
     */
    @Override
    public void moveToPosition(CtripMapLatLng toPosition, boolean selfDispatchDraw) {
        // A null position does nothing; otherwise the 1 ms region move is used.
        if (toPosition == null) {
            return;
        }
        this.animateToCoordinate(toPosition.convertBD02LatLng());
    }

    public void moveMarker(CMapMarker marker, List<LatLng> latLngList, List<Integer> angleList, int duration,
            MarkerAnimationExecuteListener listener) {
        // Needs non-empty position and angle lists and a CBaiduMarker; anything else returns
        // without starting or reporting an animation.
        if (marker != null && latLngList != null && latLngList.size() != 0 && angleList != null
                && angleList.size() != 0 && marker instanceof CBaiduMarker) {
            new CBaiduMarkerAnimationManager.Builder().setMapView(this).setMarker((CBaiduMarker) marker)
                    .setAnimationListener(listener).setLatLngList(latLngList).setAngleList(angleList)
                    .setDuration(duration).build().startAnimation();
        }
    }

    /**
     * 根据识别符移除地图路线
     *
     * @param identify 识别符
     */
    @Override
    public void removeRouterByIdentify(String identify) {
        // An empty identifier does nothing; otherwise the entry is removed even when it held no
        // router.
        if (!StringUtil.emptyOrNull(identify)) {
            CBaiduRouter routerWrapper = mRouterMap.get(identify);
            if (routerWrapper != null) {
                routerWrapper.destory();
            }
            mRouterMap.remove(identify);
        }
    }

    /**
     * 根据识别符移除地图线条
     *
     * @param identify 识别符
     */
    public void removeLineByIdentify(String identify) {
        // Removes the overlay and its lineMap key; an empty identifier does nothing.
        if (!StringUtil.emptyOrNull(identify)) {
            Overlay overlay = lineMap.get(identify);
            if (overlay != null) {
                overlay.remove();
            }
            lineMap.remove(identify);
        }
    }

    /**
     * 通过识别符查找地图标记
     *
     * @param identify 识别符
     * @return
     */
    @Override
    public CMapMarker findMarkerByIdentify(String identify) {
        if (StringUtil.isEmpty(identify)) {
            return null;
        }
        if (mMapMarkerSet.size() > 0) {
            for (CBaiduMarker baiduMarker : mMapMarkerSet) {
                // First match on identifyForCRN wins; with duplicates, which one is found depends
                // on hash-set order.
                if (identify.equals(baiduMarker.identifyForCRN)) {
                    return baiduMarker;
                }
            }
        }
        return null;
    }

    /**
     * 通过Key找到地图标记
     *
     * @param markerKey 标记点id
     * @return
     */
    @Override
    public CMapMarker findMarkerByKey(String markerKey) {
        // Linear scan by marker key; null when the key is empty or no tracked marker has it.
        if (StringUtil.isEmpty(markerKey)) {
            return null;
        }
        if (mMapMarkerSet.size() > 0) {
            for (CBaiduMarker baiduMarker : mMapMarkerSet) {
                if (markerKey.equals(baiduMarker.getMarkerKey())) {
                    return baiduMarker;
                }
            }
        }
        return null;
    }

    /**
     * 增加地图标记路线绘制点
     *
     * @param pointsList 路线点列表，取前两个点
     */
    public void registerPolylineAnimationPoints(List<CtripMapLatLng> pointsList) {
        // Lists shorter than two points are ignored; longer ones keep only their first two points
        // as one segment.
        if (pointsList != null && pointsList.size() >= 2) {
            if (animationPolylinePoints == null) {
                animationPolylinePoints = new ArrayList<>();
            }
            animationPolylinePoints.add(new CtripMapLatLng[]{pointsList.get(0), pointsList.get(1)});
        }
    }

    /**
     * 启动地图标记路线动画
     */
    public void startPolylineAnimation(boolean reverse) {
        // Rebuilds all moving markers: the previous ones are removed, then each registered segment
        // gets a marker at its start that slides to its end, with reverse swapping start and end.
        // Needs a map, since the projection is read for every segment.
        if (animationPolylinePoints == null || animationPolylinePoints.isEmpty()) {
            return;
        }
        if (polylineAnimationMarkerMap == null) {
            polylineAnimationMarkerMap = new HashMap<>();
        }
        for (Marker oldMarker : polylineAnimationMarkerMap.keySet()) {
            if (oldMarker != null) {
                oldMarker.remove();
            }
        }
        polylineAnimationMarkerMap.clear();
        for (CtripMapLatLng[] points : animationPolylinePoints) {
            CtripMapLatLng startPoint = reverse ? points[1] : points[0];
            CtripMapLatLng endPoint = reverse ? points[0] : points[1];
            Point start = mBaiduMap.getProjection().toScreenLocation(startPoint.convertBD02LatLng());
            Point end = mBaiduMap.getProjection().toScreenLocation(endPoint.convertBD02LatLng());
            CtripMapMarkerModel currentStateAnimationModel = new CtripMapMarkerModel();
            currentStateAnimationModel.mCoordinate = startPoint;
            currentStateAnimationModel.offsetDirection = CtripMapMarkerModel.MarkerOffsetDirection.CENTER;
            currentStateAnimationModel.mType = CtripMapMarkerModel.MarkerType.ICON;
            currentStateAnimationModel.mIconType = CtripMapMarkerModel.MarkerIconType.CUSTOM;
            currentStateAnimationModel.mIconName = "next_stop_cursor.png";
            currentStateAnimationModel.mLayerLevel = CtripMapMarkerModel.LayerLevel.LOW;
            currentStateAnimationModel.forceBottom = true;
            // Screen deltas from end to start set the icon angle: if both deltas share a sign the
            // angle is atan2(|dy|, |dx|) in degrees, otherwise 360 minus that. Start (100,100),
            // end (0,0) gives 45; start (0,100), end (100,0) gives 315; dy 0 gives 360, and dx 0
            // gives 270.
            int xDistance = start.x - end.x;
            int yDistance = start.y - end.y;
            double yDistanceAbs = Math.abs(yDistance);
            double angle = xDistance * yDistance > 0
                    ? (360 * (Math.atan2(yDistanceAbs, Math.abs(xDistance))) / (2 * Math.PI))
                    : 360 - (360 * (Math.atan2(yDistanceAbs, Math.abs(xDistance))) / (2 * Math.PI));
            currentStateAnimationModel.angle = (float) angle;

            CBaiduMarker currentStateAnimationWrapper =
                    new CBaiduMarker.MarkerBuilder().setBindedMapView(this)
                            .setMapMarkerModel(currentStateAnimationModel).build();
            BitmapDescriptor bitmapDescriptor = currentStateAnimationWrapper.createBitmapView();
            MarkerOptions option = new MarkerOptions();
            option.icon(bitmapDescriptor)
                    .position(currentStateAnimationModel.mCoordinate.convertBD02LatLng());
            // Anchors the icon at its center so it rides on the line.
            option.anchor(0.5f, 0.5f);
            Marker marker = (Marker) mBaiduMap.addOverlay(option);
            // Each run lasts 2000 ms and restarts, repeated 1000 times, so one start keeps the
            // markers moving for roughly 2000 seconds.
            Transformation transformation = new Transformation(startPoint.convertBD02LatLng(), endPoint.convertBD02LatLng());
            transformation.setDuration(2000);
            transformation.setRepeatMode(Animation.RepeatMode.RESTART);
            transformation.setRepeatCount(1000);
            polylineAnimationMarkerMap.put(marker, transformation);
        }
        // Starts the animation of every marker in the map.
        for (Map.Entry<Marker, Transformation> entry : polylineAnimationMarkerMap.entrySet()) {
            Marker marker = entry.getKey();
            Transformation transformation = entry.getValue();
            if (marker != null) {
                marker.setAnimation(transformation);
                marker.startAnimation();
            }
        }
    }

    /**
     * 清除地图标记路线动画
     */
    public void stopPolylineAnimation() {
        // Removes the moving markers and forgets every registered segment, so a later start needs
        // fresh registration.
        if (polylineAnimationMarkerMap != null && !polylineAnimationMarkerMap.isEmpty()) {
            for (Map.Entry<Marker, Transformation> entry : polylineAnimationMarkerMap.entrySet()) {
                Marker marker = entry.getKey();
                marker.remove();
            }
            polylineAnimationMarkerMap.clear();
        }
        if (animationPolylinePoints != null) {
            animationPolylinePoints.clear();
        }
    }

    @Override
    public void disableInfoWindow() {
    }

    /**
     * 根据配置设置展开状态下的CardView的高度
     */
    @Override
    public void setExpandedHeight() {
        // Takes the expanded card height from the config, or from the container's current size,
        // and rejects it when it is below the collapsed content height or below a set anchored
        // height. An accepted height resizes the container to the 248 dp toolbar area plus the
        // card: if one dp is two pixels, 496 px plus 600 px gives 1096 px.
        float cardHeight;
        if (CTMapSlidingPanelConfig.getBaiduMapHeightConfig() != null) {
            cardHeight = CTMapSlidingPanelConfig.getBaiduMapHeightConfig().getExpandedHeight();
        } else {
            cardHeight = getDefaultPanelContentHeight();
        }
        if (cardHeight < getInitialPanelContentHeight()) {
            return;
        }
        // A zero anchored height means none was set, so only the first check applies.
        if (mAnchoredHeight != 0 && cardHeight < mAnchoredHeight) {
            return;
        }
        mExpandedHeight = cardHeight;
        ViewGroup.LayoutParams layoutParams = mPanelContainer.getLayoutParams();
        layoutParams.height = (int) (DEFAULT_TOOLBAR_MAX_HEIGHT + cardHeight);
        mPanelContainer.setLayoutParams(layoutParams);
        mPanelContainer.requestLayout();
    }

    /**
     * 设置默认锚点状态下的CardView的高度
     *
     * @param height 锚点状态下的CardView的高度，单位为dip。
     */
    public void setAnchoredHeight(float height) {
        // Rejects anchored heights below the collapsed content height, compared in px.
        if (ResoucesUtils.getPixelFromDip(height) < getInitialPanelContentHeight()) {
            return;
        }
        // mExpandedHeight is stored in pixels when it comes from setExpandedHeight's config, so the
        // dip height is converted before comparing. Zero means no expanded height has been set yet.
        if (mExpandedHeight != 0 && mExpandedHeight < ResoucesUtils.getPixelFromDip(height)) {
            return;
        }
        mAnchoredHeight = height;
        int expandedHeight;
        int collapsedHeight;
        // Without an accepted expanded height, the container's current content height is the top
        // of the range.
        if (mExpandedHeight == 0) {
            expandedHeight = getDefaultPanelContentHeight();
            collapsedHeight = getInitialPanelContentHeight();
        } else {
            expandedHeight = (int) mExpandedHeight;
            collapsedHeight = getInitialPanelContentHeight();
        }
        // The anchor is the share of the scrollable range the anchored height reaches. If one dp
        // is two pixels, with a 100 px panel height and the 88 px head visible the collapsed
        // height is 188 px; an 800 px expanded height leaves a 612 px range, so 200 dp (400 px)
        // gives (400 - 188) / 612, about 0.35.
        int availableScrollHeight = expandedHeight - collapsedHeight;
        mAnchorPoint =
                (float) (ResoucesUtils.getPixelFromDip(height) - getInitialPanelContentHeight()) / availableScrollHeight;
        setPanelAnchorPoint(mAnchorPoint);

    }

    /**
     * 设置默认收起状态下的CardView的高度
     *
     * @param height 收起状态下的CardView的高度
     */
    public void setCollapsedHeight(int height) {
        mCollapsedHeight = height;
    }

    /**
     * Returns 0 when no sliding panel exists.
     */
    @Override
    public float getAnchorPoint() {
        if (mSlidingPanelView != null) {
            return mSlidingPanelView.getAnchorPoint();
        }
        return 0.0F;
    }

    /**
     * 设置地图中心点坐标
     *
     * @param latLng 地图中心点
     */
    @Override
    public void setMapCenter(CtripMapLatLng latLng) {
        // Delegates to moveToPosition, so a null coordinate does nothing.
        moveToPosition(latLng, true);
    }

    /**
     * 导航到指定的center点及缩放级别
     */
    @Override
    public void setMapCenterWithZoomLevel(CtripMapLatLng latLng, double zoomLevel, boolean isAnimated) {
        // Expects a non-null coordinate, which is converted before the map checks. A zoom outside
        // the SDK's range keeps the current zoom: with a 4 to 21 range, a request for 25 only
        // recenters. Other status fields, such as rotation and overlook, are copied from the
        // current status.
        final LatLng center = latLng.convertBD02LatLng();
        if (mBaiduMap == null || center == null || mBaiduMap.getMapStatus() == null) {
            return;
        }

        float minZoomLevel = mBaiduMap.getMinZoomLevel();
        float maxZoomLevel = mBaiduMap.getMaxZoomLevel();
        if (zoomLevel < minZoomLevel || zoomLevel > maxZoomLevel) {
            zoomLevel = mBaiduMap.getMapStatus().zoom;
        }

        MapStatus newMapStatus =
                new MapStatus.Builder(mBaiduMap.getMapStatus()).zoom((float) zoomLevel)
                        .target(center)
                        .build();
        if (isAnimated) {
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(newMapStatus));
        } else {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(newMapStatus));
        }
    }

    /**
     * 移动地图至指定中心点及缩放级别
     *
     * @param center 中心点坐标
     * @param zoomLevel 缩放级别
     * @param edgeMap padding
     * @param isAnimated 是否有动画
     */
    public void fitToCoordinates(LatLng center, float zoomLevel,
            final HashMap<String, Integer> edgeMap, boolean isAnimated) {
        // Zoom is kept within range as in setMapCenterWithZoomLevel. Missing padding keys count as
        // 0, and the values go to setViewPadding as given, without dip conversion, from a
        // UI-thread task.
        if (mBaiduMap == null || center == null || mBaiduMap.getMapStatus() == null) {
            return;
        }

        float minZoomLevel = mBaiduMap.getMinZoomLevel();
        float maxZoomLevel = mBaiduMap.getMaxZoomLevel();
        if (zoomLevel < minZoomLevel || zoomLevel > maxZoomLevel) {
            zoomLevel = mBaiduMap.getMapStatus().zoom;
        }

        MapStatus newMapStatus =
                new MapStatus.Builder(mBaiduMap.getMapStatus()).zoom(
                        zoomLevel).target(center).build();
        if (edgeMap != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBaiduMap.setViewPadding(
                            edgeMap.get("left") != null ? edgeMap.get("left") : 0,
                            edgeMap.get("top") != null ? edgeMap.get("top") : 0,
                            edgeMap.get("right") != null ? edgeMap.get("right") : 0,
                            edgeMap.get("bottom") != null ? edgeMap.get("bottom") : 0);
                }
            });
        }
        if (isAnimated) {
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(newMapStatus));
        } else {
            // Without animation the status is only applied when the built status carries bounds.
            if (newMapStatus.bound != null) {
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(newMapStatus));
            }
        }
    }

    /**
     * 设置提示面板标题
     *
     * @param panelTitle 标题
     */
    @Override
    public void setPanelHeadText(String panelTitle) {
        // A null title is ignored; an empty one clears the text.
        if (panelTitle != null && mMapCardHeadText != null) {
            mMapCardHeadText.setText(panelTitle);
        }
    }

    /**
     * 设置头部视图的显示或隐藏
     *
     * @param visibility 显示隐藏
     */
    @Override
    public void setPanelHeadVisibility(boolean visibility) {
        // The head's 44 dp is part of the panel height, so the height is recomputed from the last
        // content height; before any positive content height was set, that call does nothing.
        if (mMapCardHeadView != null) {
            mMapCardHeadView.setVisibility(visibility ? VISIBLE : GONE);
            //重置PanelHeight
            setPanelHeight(mLastPanelHeight);
        }

    }

    /**
     * 设置导航条视图的显示或隐藏
     *
     * @param visibility 显示隐藏
     */
    @Override
    public void setNavBarVisibility(boolean visibility) {
        if (mMapNavBarView != null) {
            mMapNavBarView.setVisibility(visibility ? VISIBLE : GONE);
        }
    }


    /**
     * 设置工具栏视图的显示或隐藏
     *
     * @param visibility 显示隐藏
     */
    @Override
    public void setToolBarVisibility(boolean visibility) {
        if (mMapToolBarView != null) {
            mMapToolBarView.setVisibility(visibility ? VISIBLE : GONE);
            //重置PanelHeight
            setPanelHeight(mLastPanelHeight);
        }
    }

    /**
     * 设置地图是否开启自定义模式(换肤)
     *
     * @param enable
     */
    @Override
    public void enableMapCustomStyle(boolean enable) {
        // Before the map has loaded only the flag is stored, and onMapLoaded applies the style.
        this.isCustomMapEnable = enable;
        if (mMapLoaded && enable) {
            setMapCustomStyleEnable();
        }
    }

    /**
     * Enabling with no style id but a style file name first locates or copies that file and sets
     * it as the style path, then applies the style if the map has loaded; disabling clears the
     * shared static style name, channel and id for every instance.
     */
    public void enableMapCustomStyleForCRN(boolean enable) {
        if (enable) {
            if (StringUtil.emptyOrNull(customStyleId) && !StringUtil.emptyOrNull(customStyleFileName)) {
                //兼容使用旧版给customStyleFileName赋值的独立包地图CRN主题
                setCustomMapStyleFileV2(getContext(), customStyleChannelName, customStyleFileName);
            }
            if (mMapLoaded) {
                setMapCustomStyleEnable();
            }
        } else {
            customStyleFileName = null;
            customStyleChannelName = null;
            customStyleId = null;
        }
        isCustomMapEnable = enable;
    }

    /**
     * 设置提示面板显示
     *
     * @param panelState 显示状态
     */
    @Override
    public void setPanelState(SlidingUpPanelLayout.PanelState panelState) {
        // Null states are ignored.
        if (mSlidingPanelView != null && panelState != null) {
            mSlidingPanelView.setPanelState(panelState);
        }
    }

    @Override
    public SlidingUpPanelLayout getSlidingUpPanelLayout() {
        return mSlidingPanelView;
    }

    /**
     * 设置提示面板锚点
     *
     * @param anchorPoint；取值范围：0至1，若设置为1，则锚点移除。默认值0.5f
     */
    @Override
    public void setPanelAnchorPoint(float anchorPoint) {
        if (mSlidingPanelView != null
                && (anchorPoint >= 0 && anchorPoint <= 1)) {
            mSlidingPanelView.setAnchorPoint(anchorPoint);
        }
    }

    /**
     * 设置提示面板高度
     *
     * @param height 收起状态下的CardView内容高度，单位为px
     */
    @Override
    public void setPanelHeight(int height) {
        // Only positive heights are accepted and remembered. The panel height is the toolbar area,
        // plus the head when visible, plus the content: if one dp is two pixels, 496 + 88 + 200
        // gives 784 px.
        if (mSlidingPanelView != null && height > 0) {
            mLastPanelHeight = height;
            int headViewHeight =
                    mMapCardHeadView != null && mMapCardHeadView.getVisibility() == VISIBLE
                            ? DEFAULT_HEAD_VIEW_HEIGHT : 0;
            mSlidingPanelView.setPanelHeight(DEFAULT_TOOLBAR_MAX_HEIGHT + headViewHeight + height);
        }
    }

    /**
     * 将指定视图添加到提示面板容器
     *
     * @param panelView 视图
     */
    @Override
    public void setPanelContentView(@NonNull View panelView) {
        // Replaces any previous card content with this view, filling the card.
        if (mMapCardContentView != null) {
            mMapCardContentView.removeAllViews();
            mMapCardContentView.addView(panelView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
    /**
     * @param scrollableView 添加指定的可滑动视图
     */
    @Override
    public void setPanelScrollableView(@NonNull View scrollableView) {
        if (mSlidingPanelView != null) {
            mSlidingPanelView.setScrollableView(scrollableView);
        }
    }

    /**
     * For a fixed container height, subtracts the 248 dp toolbar area: 1096 px gives 600 px if one
     * dp is two pixels. A height of exactly 1 or MATCH_PARENT (-1) is returned unchanged.
     */
    private int getDefaultPanelContentHeight() {
        ViewGroup.LayoutParams containerLayoutParams = mPanelContainer.getLayoutParams();
        if (containerLayoutParams.height != 1
                && containerLayoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            return containerLayoutParams.height - DEFAULT_TOOLBAR_MAX_HEIGHT;
        }
        return containerLayoutParams.height;
    }

    /**
     * Last content height plus the 44 dp head when it is visible.
     */
    private int getInitialPanelContentHeight() {
        int heightAdd = mMapCardHeadView != null && mMapCardHeadView.getVisibility() == VISIBLE
                ? DEFAULT_HEAD_VIEW_HEIGHT : 0;
        return mLastPanelHeight + heightAdd;
    }

    private int getPanelHeight() {
        int headViewHeight =
                mMapCardHeadView != null && mMapCardHeadView.getVisibility() == VISIBLE
                        ? DEFAULT_HEAD_VIEW_HEIGHT : 0;
        return DEFAULT_TOOLBAR_MAX_HEIGHT + headViewHeight + mLastPanelHeight;
    }

    /**
     * Makes the map view visible again before resuming it.
     */
    @Override public void onResume() {
        if (useTextureMapView) {
            if (mTextureMapView != null) {
                mTextureMapView.setVisibility(View.VISIBLE);
                mTextureMapView.onResume();
            }
        } else {
            if (mBaiduMapView != null) {
                mBaiduMapView.setVisibility(View.VISIBLE);
                mBaiduMapView.onResume();
            }

        }
    }

    @Override public void onPause() {
        if (useTextureMapView) {
            if (mTextureMapView != null) {
                mTextureMapView.onPause();
            }
        } else {
            if (mBaiduMapView != null) {
                mBaiduMapView.onPause();
            }

        }
    }

    /**
     * Besides destroying the map view, tears down the shared small-icon holder and clears the
     * static biz type and style settings, which also affects every other live instance.
     */
    @Override public void onDestroy() {
        if (mMapToolBarView != null) {
            mMapToolBarView.destoryView();
        }
        if (useTextureMapView) {
            if (mTextureMapView != null) {
                mTextureMapView.onDestroy();
            }
        } else {
            if (mBaiduMapView != null) {
                mBaiduMapView.onDestroy();
            }

        }
        HotelSmallIconMarkerHolder.destroy();
        unRegisterBizType();
        customStyleFileName = null;
        customStyleChannelName = null;
        customStyleId = null;
    }

    /**
     * 根据point点，画一条弧线
     *
     * @param from 起点
     * @param to 终点
     * @param lineWidth path线宽度
     * @param lineColor path颜色（六位）
     * @param isDotted 是否虚线
     * @param clearExisting 是否 清空已有的path
     */
    @Override
    public void drawArcLine(CtripMapLatLng from, CtripMapLatLng to, int lineWidth, int lineColor,
            boolean isDotted, boolean clearExisting) {
        // Builds the arc in screen space: from and to are projected, points along the curve are
        // sampled and projected back, and the line from, samples, to is drawn. The camera then
        // fits all points with the 1 ms region move.
        if (from == null || to == null) {
            return;
        }
        List<CtripMapLatLng> arcPoints = new ArrayList<>();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        arcPoints.add(from);
        builder.include(from.convertBD02LatLng());
        if (mBaiduMap != null && mBaiduMap.getProjection() != null) {
            Point fromPoint = mBaiduMap.getProjection().toScreenLocation(from.convertBD02LatLng());
            Point toPoint = mBaiduMap.getProjection().toScreenLocation(to.convertBD02LatLng());
            // Steps of 0.001 from 0 to below 1 sample roughly 1000 positions; samples that fail to
            // project back are skipped.
            for (double i = 0; i < 1; i += 0.001) {
                ctrip.android.map.model.Point latLngOnCurve =
                        MapUtil.getLatLngOnCurve(ctrip.android.map.model.Point.createFromPoint(fromPoint),
                                ctrip.android.map.model.Point.createFromPoint(toPoint), i);
                LatLng point = mBaiduMap.getProjection().fromScreenLocation(
                        new Point((int) latLngOnCurve.x, (int) latLngOnCurve.y));
                if (point != null) {
                    arcPoints.add(
                            new CtripMapLatLng(GeoType.BD09, point.latitude, point.longitude));
                    builder.include(point);
                }
            }
        }
        arcPoints.add(to);
        builder.include(to.convertBD02LatLng());
        // Without a map or projection only the straight two-point line is drawn.
        drawPolyline(arcPoints, lineWidth, lineColor, isDotted, clearExisting);
        animateToRegion(builder.build());
    }

    /**
     * 绘制虚线电子圆围栏
     *
     * @param circleId 围栏唯一标识
     * @param center 圆心的经纬度对象
     * @param radius 圆的半径（单位米）
     * @param fillColor 填充的颜色（六位的色值）
     * @param strokeWidth 画笔宽度
     * @param strokeColor 线条颜色（六位）
     */
    @Override
    public void drawCircle(String circleId, CtripMapLatLng center, int radius, int fillColor,
            int strokeWidth, int strokeColor, Map param) {
        // Needs a map, a center and a non-empty id; reusing an id replaces the stored reference
        // under that id.
        if (mBaiduMap == null) {
            return;
        }
        if (center == null) {
            return;
        }
        if (TextUtils.isEmpty(circleId)) {
            return;
        }
        CircleDottedStrokeType type = null;
        boolean isDotted = false;
        // lineDashType 1 selects square dots, 2 a plain dotted stroke, and any other value or a
        // missing key a solid stroke; the value has to be an Integer for the cast.
        if (param != null && param.containsKey("lineDashType")) {
            int value = (int) param.get("lineDashType");
            if (value == 1) {
                // 方格虚线
                type = CircleDottedStrokeType.DOTTED_LINE_SQUARE;
            } else if (value == 2) {
                // 普通虚线
                isDotted = true;
            }
        }
        LatLng centerLt = center.convertBD02LatLng();
        CircleOptions options = new CircleOptions().center(centerLt)
                .radius(radius)
                .fillColor(fillColor)
                .stroke(new Stroke(strokeWidth, strokeColor));
        if (type != null) {
            options.dottedStrokeType(type);
        } else {
            options.dottedStroke(isDotted);
        }
        final Overlay overlay = mBaiduMap.addOverlay(options);
        if (circleOver == null) {
            circleOver = new ConcurrentHashMap<>();
        }
        circleOver.put(circleId, overlay);
    }

    /**
     * 提供一个多边形电子围栏功能
     *
     * @param points 围栏的点集
     * @param lineColor path颜色
     * @param lineWidth path线宽度
     * @param fillColor 填充颜色
     * @param isContinuous 为true时先清空之前存在的围栏
     * */
    @Override
    public void drawPolygon(List<CtripMapLatLng> points, int lineColor, int lineWidth,
            int fillColor, boolean isContinuous) {
        drawPolygonWithId(null, points, lineColor, lineWidth, fillColor, isContinuous);
    }

    /**
     * isContinuous removes every stored polygon first. A null identity gets a random UUID, so that
     * polygon can only be removed through clearPolygons, not clearPolygonById. Without a map
     * nothing is drawn or stored.
     */
    @Override
    public void drawPolygonWithId(String identity, List<CtripMapLatLng> points, int lineColor,
            int lineWidth, int fillColor, boolean isContinuous) {
        if (points == null || points.size() < 1) {
            return;
        }
        if (isContinuous) {
            clearPolygons();
        }

        List<LatLng> latLngs = new ArrayList<>();
        for (CtripMapLatLng p : points) {
            latLngs.add(p.convertBD02LatLng());
        }
        PolygonOptions options = new PolygonOptions().points(latLngs)
                .fillColor(fillColor)
                .stroke(new Stroke(lineWidth, lineColor));
        if (mBaiduMap != null) {
            final Overlay overlay = mBaiduMap.addOverlay(options);
            if (polygonsMap == null) {
                polygonsMap = new ConcurrentHashMap<>();
            }
            if (identity == null) {
                identity = UUID.randomUUID().toString();
            }
            polygonsMap.put(identity, overlay);
        }
    }

    @Override
    public void isPolygonContainsPoint(List<CtripMapLatLng> points, CtripMapLatLng point,
            OnPolygonContainsPointResult result) {
        // A null list or point, or fewer than three vertices, reports onFail; otherwise the SDK's
        // containment test runs on BD09 copies.
        if (points == null || point == null || points.size() < 3) {
            result.onFail("illegal arguments");
            return;
        }
        List<LatLng> latLngs = new ArrayList<>();
        for (CtripMapLatLng p : points) {
            latLngs.add(p.convertBD02LatLng());
        }
        if (SpatialRelationUtil.isPolygonContainsPoint(latLngs,
                point.convertBD02LatLng())) {
            result.onResult(true);
        } else {
            result.onResult(false);
        }
    }

    /**
     * Boolean form: invalid input returns false instead of reporting a failure.
     */
    public boolean isPolygonContainsPoint(List<CtripMapLatLng> points, CtripMapLatLng point) {
        if (points == null || point == null || points.size() < 3) {
            return false;
        }
        List<LatLng> latLngs = new ArrayList<>();
        for (CtripMapLatLng p : points) {
            latLngs.add(p.convertBD02LatLng());
        }
        return SpatialRelationUtil.isPolygonContainsPoint(latLngs,
                point.convertBD02LatLng());

    }

    /**
     * Screen vertices are projected through the current camera; vertices that fail to project are
     * dropped, so the inner check still fails if fewer than three remain. Without a map no
     * callback is made.
     */
    @Override
    public void isPolygonContainsPointV2(List<Point> points, CtripMapLatLng point,
            OnPolygonContainsPointResult result) {
        if (points == null || points.size() < 3 || point == null) {
            result.onFail("illegal arguments");
            return;
        }
        if (mBaiduMap == null){
            return;
        }
        LatLng latLng;
        List<CtripMapLatLng> convertPoints = new ArrayList<CtripMapLatLng>();
        for (Point p : points) {
            latLng = mBaiduMap.getProjection().fromScreenLocation(p);
            if (latLng != null) {
                convertPoints.add(new CtripMapLatLng(GeoType.BD09,
                        latLng.latitude, latLng.longitude));
            }
        }

        isPolygonContainsPoint(convertPoints, point, result);
    }

    /**
     * Boolean form; a missing map also returns false.
     */
    public boolean isPolygonContainsPointV2(List<Point> points, CtripMapLatLng point) {
        if (points == null || points.size() < 3 || point == null) {
            return false;
        }
        if (mBaiduMap == null){
            return false;
        }
        List<CtripMapLatLng> convertPoints = new ArrayList<CtripMapLatLng>();
        LatLng latLng;
        for (Point p : points) {
            latLng = mBaiduMap.getProjection().fromScreenLocation(p);
            if (latLng != null) {
                convertPoints.add(new CtripMapLatLng(GeoType.BD09,
                        latLng.latitude, latLng.longitude));
            }
        }

        return isPolygonContainsPoint(convertPoints, point);
    }

    /**
     * 开启/关闭地图view 比例尺
     *
     * @param enable 是否开启地图view比例尺
     */
    @Override
    public void enableMapScaleControl(boolean enable) {
        // The flag, which gates scale-control placement, only changes when the chosen view exists.
        if (useTextureMapView) {
            if (mTextureMapView != null) {
                mTextureMapView.showScaleControl(enable);
                enableScaleControl = enable;
            }
        } else {
            if (mBaiduMapView != null) {
                mBaiduMapView.showScaleControl(enable);
                enableScaleControl = enable;
            }
        }
    }

    /**
     * 获取地图视图比例尺大小
     */
    public Size getScaleControlViewSize() {
        // Returns null when the chosen view does not exist.
        if (useTextureMapView) {
            if (mTextureMapView != null) {
                return new Size(mTextureMapView.getScaleControlViewWidth(),
                        mTextureMapView.getScaleControlViewHeight());
            }
        } else {
            if (mBaiduMapView != null) {
                return new Size(mBaiduMapView.getScaleControlViewWidth(),
                        mBaiduMapView.getScaleControlViewHeight());
            }
        }
        return null;
    }

    /**
     * Default position 64 dp from the left and 120 dp down; a visible back button moves it to that
     * button's left edge 40 dp below it, otherwise a visible nav bar puts it 120 dp left of the
     * bar at the bar's bottom. Does nothing unless the scale control is on.
     */
    private void setupScaleControl() {
        if (enableScaleControl) {
            Point point =
                    new Point(DeviceUtil.getPixelFromDip(64), DeviceUtil.getPixelFromDip(120));
            if (mMapNavBarView != null) {
                if (mMapNavBarView.isBackViewVisible()) {
                    point.set(mMapNavBarView.getBackView().getLeft(),
                            mMapNavBarView.getBackView().getBottom() + DeviceUtil.getPixelFromDip(40));
                } else if(mMapNavBarView.isNavBarVisible()) {
                    point.set(mMapNavBarView.getNavBar().getLeft() - DeviceUtil.getPixelFromDip(120),
                            mMapNavBarView.getNavBar().getBottom());
                }
            }

            if (useTextureMapView) {
                mTextureMapView.setScaleControlPosition(point);
            } else {
                mBaiduMapView.setScaleControlPosition(point);
            }
        }
    }

    /**
     * Before loading, the point is only stored, whatever the scale setting; after loading it is
     * applied only while the scale control is on, and the stored point is then cleared.
     */
    public void setupScaleControl(Point position) {
        if (hasMapLoaded()){
            if (enableScaleControl){
                if (useTextureMapView){
                    if (mTextureMapView != null && position != null){
                        mTextureMapView.setScaleControlPosition(position);
                    }
                } else {
                    if (mBaiduMapView != null && position != null){
                        mBaiduMapView.setScaleControlPosition(position);
                    }
                }
                scaleConfigPoint = null;
            }
        } else {
            scaleConfigPoint = position;
        }
    }

    /**
     * This overload forwards the reason code but, unlike the one-argument start, does not
     * re-cluster.
     */
    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
        if (mMapStatusChangeListener != null && mapStatus != null) {
            mMapStatusChangeListener.onMapStatusChangeStart(mapStatus, i);
        }
    }

    /**
     * Returns null for markers without an extra-info bundle or key, such as ones not added through
     * this view's batch methods; otherwise scans the set for that key.
     */
    private CBaiduMarker getBaiduMapMarkerFromMarker(Marker marker) {
        if (marker == null) {
            return null;
        }
        Bundle extraInfo = marker.getExtraInfo();
        if (extraInfo == null) {
            return null;
        }
        String key = extraInfo.getString(EXTAR_MARKER_KEY);
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        for (CBaiduMarker baiduMarker : mMapMarkerSet) {
            if (key.equals(baiduMarker.getMarkerKey())) {
                return baiduMarker;
            }
        }
        return null;
    }

    @Override
    public void drawPolyline(List<CtripMapLatLng> points, int lineWidth, int lineColor,
            boolean isDotted, boolean clearExisting) {
        drawPolylineWithIdentify(null, points, lineWidth, lineColor, isDotted,
                clearExisting);
    }

    @Override
    public void drawPolylineWithIdentify(String identify, List<CtripMapLatLng> points, int lineWidth,
                                         int lineColor, boolean isDotted, boolean clearExisting) {
        drawPolylineWithIdentifyAndDisplayPriority(identify, 0,
                points, lineWidth, lineColor, isDotted, clearExisting);
    }

    /**
     * clearExisting removes all routes and lines first. A new router bound to this view then draws
     * the BD09-converted points with the given identifier and priority; an empty list does
     * nothing.
     */
    @Override
    public void drawPolylineWithIdentifyAndDisplayPriority(String identify, int displayPriority, List<CtripMapLatLng> points, int lineWidth, int lineColor, boolean isDotted, boolean clearExisting) {
        if (points == null || points.isEmpty()) {
            return;
        }
        if (clearExisting) {
            clearRouter();
        }
        CBaiduRouter routerWrapper = new CBaiduRouter.RouterBuilder().setBindedView(this)
                .build();
        List<LatLng> latLngs = new ArrayList<>();
        for (CtripMapLatLng cp : points) {
            latLngs.add(cp.convertBD02LatLng());
        }
        routerWrapper.drawPolylineWithIdentifyAndDisplayPriority(identify, displayPriority,
                latLngs, lineWidth, lineColor, isDotted);
    }
    /**
     * An empty or null identifier is replaced with a random UUID, and the router takes on the
     * current biz type.
     */
    void addRouter(CBaiduRouter routerWrapper) {
        addRouter(UUID.randomUUID().toString(), routerWrapper);
    }

    void addRouter(String identify, CBaiduRouter routerWrapper) {
        if (routerWrapper != null) {
            routerWrapper.mBizType = mBizType;
            mRouterMap.put(StringUtil.emptyOrNull(identify)
                    ? UUID.randomUUID().toString() : identify, routerWrapper);
        }
    }

    /**
     * 移除路线
     */
    @Override
    public void clearRouter() {
        // Destroys every router and, only when some existed, also destroys markers flagged
        // clearWithLine; batch-drawn lines are cleared in every case.
        if (mRouterMap != null && !mRouterMap.isEmpty()) {
            for (Map.Entry<String, CBaiduRouter> entry : mRouterMap.entrySet()) {
                if (entry.getValue() != null) {
                    entry.getValue().destory();
                }
            }
            mRouterMap.clear();
            if (mMapMarkerSet != null && mMapMarkerSet.size() > 0) {
                for (CBaiduMarker marker : mMapMarkerSet) {
                    if (marker.clearWithLine) {
                        marker.destory();
                    }
                }
            }
        }
        clearLines();
    }

    @Override
    public void clearAllPolyLineForProxyView(){
        clearRouter();
    }

    /**
     * Removes every stored polygon, including ones drawn without an id.
     */
    @Override
    public void clearPolygons() {
        if (polygonsMap != null && polygonsMap.size() > 0) {
            for (Map.Entry<String, Overlay> entry : polygonsMap.entrySet()) {
                entry.getValue().remove();
            }
            polygonsMap.clear();
        }
    }

    /**
     * Toolbar button calls go to the controller, which initViews sets to the toolbar view; with no
     * controller they do nothing.
     */
    public void enableReviewBtn(View.OnClickListener btnClickListener) {
        if(mToolbarBtnController!=null){
            mToolbarBtnController.enableReviewBtn(btnClickListener);
        }
    }

    public void enableChangeBtn(View.OnClickListener listener) {
        if(mToolbarBtnController!=null){
            mToolbarBtnController.enableChangeBtn(listener);
        }
    }

    public void disableChangeBtn() {
        if(mToolbarBtnController!=null){
            mToolbarBtnController.disableChangeBtn();
        }
    }

    public void disableReviewBtn() {
        if(mToolbarBtnController!=null){
            mToolbarBtnController.disableReviewBtn();
        }
    }

    public void setToolbarBtnController(IToolbarBtnController toolbarBtnController) {
        mToolbarBtnController = toolbarBtnController;
    }

    public void setOnCustomMakerListener(
            OnCustomMakerClickListener onCustomMakerClickListener) {
        this.onCustomMakerClickListener = onCustomMakerClickListener;
    }

    /**
     * Fits all given points with the 1 ms region move; a null list does nothing.
     */
    @Override public void animateToRegion(List<CtripMapLatLng> tmpLatLngList) {
        if (tmpLatLngList == null) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (CtripMapLatLng latLng : tmpLatLngList) {
            builder.include(latLng.convertBD02LatLng());
        }
        animateToRegion(builder.build());
    }

    @Override
    public void animateToRegionWithPadding(List<CtripMapLatLng> tmpLatLngList,
            Map<String, Integer> padding) {
        if (tmpLatLngList == null) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (CtripMapLatLng latLng : tmpLatLngList) {
            builder.include(latLng.convertBD02LatLng());
        }
        // Padding values are in dp, and the move takes 200 ms.
        animateToRegionWithPadding(builder.build(), padding, 200);
    }

    /**
     * When either corner is null the bounds are built from no points.
     */
    @Override
    public void zoomToSpan(CtripMapLatLng southwest, CtripMapLatLng northeast) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (southwest != null && northeast != null) {
            builder.include(southwest.convertBD02LatLng())
                    .include(northeast.convertBD02LatLng());
        }
        animateToRegion(builder.build());
    }
    @Override
    public void zoomToSpanWithPadding(final CtripMapLatLng southwest,
            final CtripMapLatLng northeast, Map<String, Integer> padding, final boolean isAnimated) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (southwest != null && northeast != null) {
            builder.include(southwest.convertBD02LatLng())
                    .include(northeast.convertBD02LatLng());
        }
        // A missing padding map or a missing key gives 0 dp on that side.
        final MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(
                builder.build(), ResoucesUtils.getPixelFromDip(getPaddingValue(padding, "left"))
                , ResoucesUtils.getPixelFromDip(getPaddingValue(padding, "top")),
                ResoucesUtils.getPixelFromDip(getPaddingValue(padding, "right")),
                ResoucesUtils.getPixelFromDip(getPaddingValue(padding, "bottom")));
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 300 ms when animated, otherwise 1 ms so the jump looks instant.
                mBaiduMap.animateMapStatus(mapStatusUpdate, isAnimated ? 300 : 1);
            }
        });
    }

    /**
     * Padding is in dp and converted per side; a null or empty list builds the bounds from no
     * points.
     */
    @Override
    public void zoomToSpanWithPadding(List<CtripMapLatLng> latLngList, Map<String, Integer> padding,
            final boolean isAnimated) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (latLngList != null && latLngList.size() > 0) {
            for (CtripMapLatLng latLng : latLngList) {
                builder.include(latLng.convertBD02LatLng());
            }
        }
        final MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(
                builder.build(), ResoucesUtils.getPixelFromDip(getPaddingValue(padding, "left"))
                , ResoucesUtils.getPixelFromDip(getPaddingValue(padding, "top")),
                ResoucesUtils.getPixelFromDip(getPaddingValue(padding, "right")),
                ResoucesUtils.getPixelFromDip(getPaddingValue(padding, "bottom")));
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBaiduMap.animateMapStatus(mapStatusUpdate, isAnimated ? 300 : 1);
            }
        });
    }

    /**
     * Returns the mapped dp value, or 0.
     */
    private static int getPaddingValue(Map<String, Integer> padding, String key) {
        Integer value = padding != null ? padding.get(key) : null;
        return value != null ? value : 0;
    }

    /**
     * No padding; same 300 ms or 1 ms timing.
     */
    public void zoomToSpan(List<LatLng> latLngList, boolean isAnimated) {

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (latLngList != null && latLngList.size() > 0) {
            for (LatLng latLng : latLngList) {
                builder.include(latLng);
            }
        }
        final MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(builder.build());
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBaiduMap.animateMapStatus(mapStatusUpdate, isAnimated ? 300 : 1);
            }
        });
    }

    /**
     * Padding is in dp in the order left, top, right, bottom; the cluster tap passes 32, 0, 32, 0.
     */
    public void zoomToSpanWithPaddingForBaidu(final List<LatLng> latLngList,
            final int left, final int top, final int right, final int bottom, final boolean isAnimated) { //左上右下
        LatLngBounds.Builder builder =  new LatLngBounds.Builder();
        if (latLngList != null && latLngList.size() > 0) {
            for (LatLng latLng : latLngList) {
                builder.include(latLng);
            }
        }
        final MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(
                builder.build(), ResoucesUtils.getPixelFromDip(left),
                ResoucesUtils.getPixelFromDip(top), ResoucesUtils.getPixelFromDip(right), ResoucesUtils.getPixelFromDip(bottom));
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBaiduMap.animateMapStatus(mapStatusUpdate, isAnimated ? 300 : 1);
            }
        });
    }

    public void animateToRegionWithPadding(LatLngBounds bounds, Map<String, Integer> padding, int duration) {
        // A null padding map makes the whole call do nothing, unlike the list variants' zero
        // defaults; missing keys count as 0 dp, and a negative duration uses the SDK default.
        if (mBaiduMap != null && bounds != null && padding != null) {
            final MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(
                    bounds,
                    ResoucesUtils.getPixelFromDip(padding.get("left")
                            != null ? padding.get("left")
                            : 0), ResoucesUtils.getPixelFromDip(padding.get("top") != null
                            ? padding.get("top") : 0),
                    ResoucesUtils.getPixelFromDip(padding.get("right") != null
                            ? padding.get("right") : 0),
                    ResoucesUtils.getPixelFromDip(padding.get("bottom") != null
                            ? padding.get("bottom") : 0));
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (duration < 0) {
                        mBaiduMap.animateMapStatus(mapStatusUpdate);
                    } else {
                        mBaiduMap.animateMapStatus(mapStatusUpdate, duration);
                    }
                }
            });
        }
    }
    @Override
    public CMapMarker addMarker(CtripMapMarkerModel markerModel) {
        return null;
    }

    /**
     * Draws many lines in one SDK call. needCluster clears existing routes and lines first; lines
     * with fewer than two points are skipped, widths grow by 5, and each overlay carries its
     * identifier in a bundle.
     */
    public void drawPolylinesWithIdentifyAndDisplayPriority(List<Line> linePoints,
            boolean needCluster) {
        if (linePoints == null || linePoints.isEmpty()) {
            return;
        }
        if (needCluster) {
            clearRouter();
        }
        List<OverlayOptions> optionsList = new ArrayList<>();
        for (Line line : linePoints) {
            List<CtripMapLatLng> tmpPoints = line.getPoints();
            List<LatLng> latLngs = new ArrayList<>();
            for (CtripMapLatLng cp : tmpPoints) {
                latLngs.add(cp.convertBD02LatLng());
            }
            if (!latLngs.isEmpty() && latLngs.size() >= 2) {
                Bundle bundle = new Bundle();
                bundle.putString(LINE_IDENTIFY, line.getIdentify());
                OverlayOptions options = new PolylineOptions().points(latLngs)
                        .width(line.getWidth() + 5)
                        .color(line.getLineColor())
                        .dottedLine(line.isDash())
                        .zIndex(line.getPriority())
                        .extraInfo(bundle);
                optionsList.add(options);
            }
        }
        if (!optionsList.isEmpty()) {
            // Every overlay in lineOverlays is then registered in lineMap under its bundle
            // identifier, or a random UUID when it has none.
            lineOverlays.addAll(mBaiduMap.addOverlays(optionsList));
            for (Overlay overlay : lineOverlays){
                Bundle bundle = overlay.getExtraInfo();
                String identify = null;
                if (bundle != null) {
                    identify =  bundle.getString(LINE_IDENTIFY);
                }
                addLine(identify, overlay);
            }
        }
    }

    /**
     * With a null channel the product package is searched first and the channel falls back to
     * MapStyles.
     */
    public void setCustomMapStyleFileV2(Context context, String styleFileName) {
        setCustomMapStyleFileV2(context, null, styleFileName);
    }

    /**
     * Builds a router from the model without drawing it; a null model gives null.
     */
    @Override public CBaiduRouter buildRouter(CtripMapRouterModel routerModel,
                                                                Bundle extraInfo,
                                                                CMapRouterCallback<CBaiduRouter> callback) {
        if (routerModel == null) {
            return null;
        }
        return new CBaiduRouter.RouterBuilder().setRouterModel(routerModel)
                .setBindedView(this)
                .setExtraInfo(extraInfo)
                .setMapRouterCallback(callback)
                .build();
    }

    /**
     * Builds and draws a router at once; a null model does nothing.
     */
    @Override
    public void searchRoute(CtripMapRouterModel routerModel,
                            CMapRouterCallback<CBaiduRouter> mapRouterCallback) {
        if (routerModel == null) {
            return;
        }
        CBaiduRouter routerWrapper = new CBaiduRouter.RouterBuilder().setRouterModel(
                        routerModel)
                .setBindedView(this)
                .setMapRouterCallback(mapRouterCallback)
                .build();
        routerWrapper.draw();
    }

    @Override
    public void searchRoute(CtripMapRouterModel routeModel) {
        if (routeModel == null) {
            return;
        }
        CBaiduRouter routerWrapper = new CBaiduRouter.RouterBuilder().setRouterModel(routeModel)
                .setBindedView(this)
                .build();
        routerWrapper.draw();
    }

    /**
     * Returns null for a null point or a missing map or projection.
     */
    public CtripMapLatLng convertPointToLatLng(Point point) {
        if (point == null) {
            return null;
        }
        if (mBaiduMap != null && mBaiduMap.getProjection() != null) {
            LatLng latLng = mBaiduMap.getProjection().fromScreenLocation(point);
            return new CtripMapLatLng(GeoType.BD09, latLng.latitude, latLng.longitude);
        }
        return null;
    }

    /**
     * Out-of-range levels are ignored rather than clamped, and the rest of the status is kept.
     */
    @Override
    public void setZoomLevel(double level) {
        if (level < mBaiduMap.getMinZoomLevel() || level > mBaiduMap.getMaxZoomLevel() || mBaiduMap.getMapStatus() == null) {
            return;
        }
        MapStatus newMapStatus =
                new MapStatus.Builder(mBaiduMap.getMapStatus()).zoom(
                        (float) level).build();
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(newMapStatus));
    }

    public void setZoomLevel(float level) {
        if (mBaiduMap != null) {
            // Clamps to 3 through 20: 22.5 becomes 20 and 1 becomes 3.
            float zoom = Math.min(Math.max(3.0F, level), 20.0F);
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(zoom));
        }
    }

    /**
     * Argument order is maximum first, then minimum, as in the SDK call.
     */
    @Override
    public void setMaxAndMinZoomLevel(float maxZoom, float minZoom) {
        if (mBaiduMap != null) {
            mBaiduMap.setMaxAndMinZoomLevel(maxZoom, minZoom);
        }
    }

    /**
     * A null listener does nothing; otherwise the answer is delivered synchronously.
     */
    @Override
    public void isPointInScreen(CtripMapLatLng latLng, OnPointInScreenResultListener listener) {
        if (listener == null) {
            return;
        }
        if (isPointInScreen(latLng)) {
            listener.onResult(true);
        } else {
            listener.onResult(false);
        }
    }

    /**
     * 获取point点是否在地图显示范围内
     *
     * @param latLng
     * @return true表示在显示范围内，反之亦然
     */
    public boolean isPointInScreen(@NonNull CtripMapLatLng latLng) {
        // false when the map, status or bounds is missing.
        boolean result = false;
        if (mBaiduMap != null) {
            MapStatus mapStatus = mBaiduMap.getMapStatus();
            if (mapStatus != null) {
                LatLngBounds bounds = mapStatus.bound;
                if (bounds != null) {
                    result = bounds.contains(latLng.convertBD02LatLng());
                }
            }
        }
        return result;
    }

    private void addLine(Overlay overlay) {
        addLine(null, overlay);
    }

    /**
     * An empty identifier gets a random UUID; a repeated one overwrites the earlier entry.
     */
    private void addLine(String identify, Overlay overlay) {
        if (overlay != null) {
            identify = StringUtil.emptyOrNull(identify) ? UUID.randomUUID().toString() : identify;
            lineMap.put(identify, overlay);
        }
    }

    /**
     * Removes the circle from the map and its id from circleOver; unknown ids do nothing.
     */
    @Override
    public void clearCircle(String identify) {
        if (!TextUtils.isEmpty(identify)) {
            if (circleOver != null) {
                if (circleOver.containsKey(identify)) {
                    final Overlay overlay = circleOver.get(identify);
                    if (overlay != null) {
                        overlay.remove();
                    }
                    circleOver.remove(identify);
                }
            }

        }
    }

    @Override
    public void clearPolygonById(String identify) {
        if (!StringUtil.emptyOrNull(identify) && polygonsMap != null && polygonsMap.containsKey(identify)) {
            Overlay overlay = polygonsMap.get(identify);
            if (overlay != null) {
                overlay.remove();
            }
            polygonsMap.remove(identify);
        }
    }

    /**
     * lineMap indexes batch-drawn overlays by identifier and lineOverlays holds them in draw
     * order; in the shown code every lineMap entry comes from lineOverlays.
     */
    private Map<String, Overlay> lineMap = new ConcurrentHashMap<>();
    private List<Overlay> lineOverlays = new ArrayList<>();
    /**
     * Removes every overlay in lineOverlays from the map, then empties both collections.
     */
    public void clearLines() {
        if (!lineOverlays.isEmpty()) {
            for (Overlay overlay : lineOverlays) {
                overlay.remove();
            }
        }
        lineOverlays.clear();
        lineMap.clear();
    }

    /**
     * 切换地图至指定楼层
     *
     * @param targetFloor 目标楼层（如：“F4”）
     * @param listener 切换结果回调
     */
    public void switchIndoorMapFloor(String targetFloor, OnIndoorMapFloorSwitchListener listener) {
        // Needs a map, a floor name, a listener, indoor mode on and a building already reported.
        // Each SDK outcome maps to a fixed error string, and a null result counts as
        // unknown_error.
        if (mBaiduMap == null || StringUtil.isEmpty(targetFloor) || listener == null || currentMapBaseIndoorMapInfo == null || !isIndoorMapEnable) {
            return;
        }
        //targetFloor 楼层名 buildingID 楼栋ID
        MapBaseIndoorMapInfo.SwitchFloorError result = mBaiduMap.switchBaseIndoorMapFloor(targetFloor, currentMapBaseIndoorMapInfo.getID());
        if (result != null) {
            switch (result) {
                case SWITCH_OK:
                    listener.onSuccess();
                    break;
                case SWITCH_ERROR:
                    listener.onError("switch_error");
                    break;
                case FLOOR_OVERLFLOW:
                    listener.onError("floor_overflow");
                    break;
                case FLOOR_INFO_ERROR:
                    listener.onError("floor_info_error");
                    break;
                case FOCUSED_ID_ERROR:
                    listener.onError("focused_id_error");
                    break;
                default:
                    listener.onError("unknown_error");
                    break;
            }
        } else {
            listener.onError("unknown_error");
        }
    }

    /**
     * Reports center, zoom, bounds and the distance from center to the east edge; the listener
     * gets nothing when the status has no target or no complete bounds.
     */
    @Override
    public void getMapProperties(OnMapPropertiesGetListener listener) {
        if (listener == null) {
            return;
        }
        if (mBaiduMap != null) {
            MapStatus mapStatus = mBaiduMap.getMapStatus();
            if (mapStatus != null) {
                CtripMapLatLng center = null;
                if (mapStatus.target != null) {
                    center =
                            new CtripMapLatLng(GeoType.BD09, mapStatus.target.latitude, mapStatus.target.longitude);
                }
                CtripMapLatLngBounds bounds = null;
                CtripMapLatLng edgePoint = null;
                if (mapStatus.bound != null) {
                    LatLng southwest = mapStatus.bound.southwest;
                    LatLng northeast = mapStatus.bound.northeast;
                    if (southwest != null && northeast != null) {
                        CtripMapLatLng northeastPoint =
                                new CtripMapLatLng(GeoType.BD09, northeast.latitude, northeast.longitude);
                        CtripMapLatLng southwestPoint =
                                new CtripMapLatLng(GeoType.BD09, southwest.latitude, southwest.longitude);
                        bounds = new CtripMapLatLngBounds(northeastPoint, southwestPoint);
                        if (center != null) {
                            edgePoint =
                                    new CtripMapLatLng(GeoType.BD09, center.getLatitude(), northeast.longitude);
                        }
                    }
                }
                double zoom = mapStatus.zoom;
                // Center and edge point share a latitude, so the distance runs along that parallel
                // and is about half the visible width.
                if (center != null && edgePoint != null) {
                    // 中心点到可视范围东侧边缘的距离
                    double distance = DistanceUtil.getDistance(edgePoint.convertBD02LatLng(), center.convertBD02LatLng());
                    listener.onMapPropertiesGet(new CMapProperty(center, zoom, bounds, distance));
                }
            }
        }
    }

    /**
     * 自定义新的地图样式
     *
     * @param context
     * @param channelName 渠道名，缺省为MapStyles
     * @param styleFileName
     */
    public void setCustomMapStyleFileV2(Context context, String channelName, String styleFileName) {
        // Looks for the style file in order: the product package (only when no channel is given),
        // then files copied from the channel package into the app's customStyle folder, then the
        // built-in asset. An existing file is set as the view's style path; IO errors are printed
        // and leave the style path unchanged.
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(styleFileName)) {
            return;
        }
        File mapStyleFile = null;
        if (TextUtils.isEmpty(channelName)) { // 未指定渠道时先从产品包中查找
            mapStyleFile = getMapStyleFileWithProductName(styleFileName, mProductName);
        }
        // Only null becomes MapStyles; an empty string stays empty.
        if (channelName == null) {
            channelName = "MapStyles";
        }
        InputStream in = null;
        FileOutputStream out = null;
        try {
            if (mapStyleFile == null || !mapStyleFile.exists()) {
                // 列出assets中内置的样式文件
                String[] files = context.getAssets().list(CUSTOM_ROOT_ASSETS);
                File customDir = new File(context.getFilesDir().getAbsolutePath() + File.separator + CUSTOM_ROOT_LOCAL);
                // 本地文件夹不存在则创建
                if (!customDir.exists()) {
                    customDir.mkdirs();
                }
                // 定义需要本地的地图样式文件
                mapStyleFile = new File(customDir, styleFileName);
                PackageInstallManager.installPackageForProduct(channelName);
                // 增量包目录
                String mapStylePath = PackageUtil.getWebappWorkDirByModule(channelName).getAbsolutePath() + File.separator + channelName;
                File mapStyleDir = new File(mapStylePath);
                // Every .json file, and any name ending in sty, is copied from the package
                // directory over local copies, so a package update replaces older files.
                if (mapStyleDir.exists() && mapStyleDir.isDirectory() && mapStyleDir.listFiles() != null && mapStyleDir.listFiles().length > 0) {
                    // 文件过滤器，只需要 *.json 和 *sty
                    File[] styleFiles = mapStyleDir.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            return (name.endsWith(".json") || name.endsWith("sty"));
                        }
                    });
                    if (styleFiles != null && styleFiles.length > 0) {
                        for (File file : styleFiles) {
                            File saveFile = new File(customDir, file.getName());
                            if (saveFile.exists()) {
                                saveFile.delete();
                            }
                            FileUtil.copyFile(file, saveFile);
                        }
                    }
                }

                // The asset copy only happens when the asset exists and no local copy was produced
                // above, so package files win over built-in ones.
                if (files != null && Arrays.asList(files).contains(styleFileName) && !mapStyleFile.exists()) {
                    // 内置地图样式
                    in = context.getAssets().open(CUSTOM_ROOT_ASSETS + "/" + styleFileName);
                    byte buffer[] = new byte[1024];
                    // Copies in 1 KB chunks; when the file already exists nothing is written.
                    if (mapStyleFile.createNewFile()) {
                        int len = 0;
                        out = new FileOutputStream(mapStyleFile);
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    }
                }
            }

            // 设置地图样式文件路径
            if (mapStyleFile != null && mapStyleFile.exists()) {
                // Only the existing view receives the path.
                if (useTextureMapView) {
                    if (mTextureMapView != null) {
                        mTextureMapView.setMapCustomStylePath(mapStyleFile.getAbsolutePath());
                    }
                } else {
                    if (mBaiduMapView != null) {
                        mBaiduMapView.setMapCustomStylePath(mapStyleFile.getAbsolutePath());
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null){
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Installs the product package, then returns workdir/product/styleFileName if it exists; null
     * for an empty product name or any exception.
     */
    private static File getMapStyleFileWithProductName(String styleFileName, String productName) {
        if (TextUtils.isEmpty(productName)) {
            return null;
        }
        PackageInstallManager.installPackageForProduct(productName);
        try {
            String mapStylePath = PackageUtil.getWebappWorkDirByModule(productName).getAbsolutePath() + File.separator + productName + File.separator + styleFileName;
            File file = new File(mapStylePath);
            if (file.exists()) {
                return file;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getProductName() {
        return mProductName;
    }

    public void setProductName(String productName) {
        this.mProductName = productName;
    }

    /**
     * 只是针对室内地图有效，将地图移动到目标坐标并开启室内图，获取室内图信息后回调
     *
     * @param coordinate 目标坐标
     * @param needTargetRegion 地图离开目标区域时是否自动移回
     * @param listener 室内图信息回调
     */
    public void targetToIndoorMapRegion(CtripMapLatLng coordinate, boolean needTargetRegion,
                                        OnIndoorMapInfoObtainedListener listener) {
        // Moves the camera to the target at zoom 21 with animation and turns indoor maps on once;
        // the indoor callback below then reports the building and, when needTargetRegion is true,
        // pulls the camera back when the map drifts to another building or out of indoor mode.
        if (coordinate == null || mBaiduMap == null || listener == null) {
            return;
        }
        mIndoorMapInfoObtainedListener = listener;
        // A new target, compared with equals, marks the next differing building info as the one to
        // accept.
        if (!coordinate.equals(currentTarget)) {
            currentTarget = coordinate;
            isIndoorMapTargetChanging = true;
        }
        mNeedTargetIndoorMapRegion = needTargetRegion;
        if (!isIndoorMapEnable) {
            mBaiduMap.setIndoorEnable(true);
            isIndoorMapEnable = true;
        }
        setMapCenterWithZoomLevel(coordinate, 21, true);
        // Installed again on every call, replacing the previous SDK indoor listener.
        mBaiduMap.setOnBaseIndoorMapListener(new BaiduMap.OnBaseIndoorMapListener() {
            @Override
            public void onBaseIndoorMapMode(boolean isIndoor, MapBaseIndoorMapInfo info) {
                // The first indoor info is stored and reported; a different building is accepted
                // only while a target change is pending, otherwise the camera returns to the
                // target if required; the same building does nothing. Indoor mode without info
                // reports onError.
                if (isIndoor) {
                    if (info != null) {
                        if (currentMapBaseIndoorMapInfo == null) {
                            currentMapBaseIndoorMapInfo = info;
                            isIndoorMapTargetChanging = false;
                            if (mIndoorMapInfoObtainedListener != null) {
                                mIndoorMapInfoObtainedListener.onResult(
                                        currentMapBaseIndoorMapInfo);
                            }
                        } else if (!currentMapBaseIndoorMapInfo.getID().equals(info.getID())) {
                            //获取到的室内图ID和当前ID不一致
                            if (isIndoorMapTargetChanging) {
                                currentMapBaseIndoorMapInfo = info;
                                isIndoorMapTargetChanging = false;
                                if (mIndoorMapInfoObtainedListener != null) {
                                    mIndoorMapInfoObtainedListener.onResult(
                                            currentMapBaseIndoorMapInfo);
                                }
                            } else {
                                if (mNeedTargetIndoorMapRegion) {
                                    setMapCenterWithZoomLevel(currentTarget, 21, true);
                                }
                            }
                        }
                    } else {
                        if (mIndoorMapInfoObtainedListener != null) {
                            mIndoorMapInfoObtainedListener.onError();
                        }
                    }
                } else {
                    // Leaving indoor mode pulls the camera back only when no target change is
                    // pending.
                    if (mNeedTargetIndoorMapRegion) {
                        if (!isIndoorMapTargetChanging) {
                            setMapCenterWithZoomLevel(currentTarget, 21, true);
                        }
                    }
                }
            }
        });
    }
}
