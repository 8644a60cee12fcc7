/*
 * Singleton entry point that turns location requests into client objects and decides, per request,
 * whether to answer from a mock coordinate, the cached coordinate or a live request. Every public
 * startLocating overload ends in the nine-argument version. That version returns a tag string at
 * once and posts the real work to the UI thread, where it runs only if a PreLocationHandler is set
 * and calls proceed. From there a V1 or V2 path builds a CTBDLocationClient, records it in the tag
 * map and hands it to a limitStartLocating variant, which applies the biz-type allow lists and a
 * rate limit based on lastLocationTimeStamp. Clients with a live request in flight sit in
 * mLocatingClientQueue so that throttled requests can share their result.
 */
package ctrip.android.location;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import androidx.core.content.PermissionChecker;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class CTLocationManager {

    /**
     * Timeout the shorter startLocating overloads pass down when the caller gives none.
     */
    public static final int DEFAULT_TIMEOUT = 15000;

    /**
     * Keys under which the config provider is asked for the normal and enhanced allow lists; a
     * non-null answer replaces the built-in set entirely.
     */
    private static final String bizTypeListConfigKey = "biztypeList";

    private static final String enhanceBizTypeListConfigKey = "enhanceBiztypeList";

    /**
     * Defaults for the shorter overloads: no city model, and cache use allowed, which an Unsetted
     * type resolves to Default.
     */
    private static final boolean DEFAULT_NEED_CITY_MODEL = false;

    private static final boolean DEFAULT_USING_CACHE = true;

    /**
     * Volatile so that the double-checked read in getInstance sees a fully constructed object.
     */
    private static volatile CTLocationManager mLocationManager;

    /**
     * When true, both normal start paths report AuthorizationNotStart and return null instead of a
     * client. It is volatile so a change from another thread is seen.
     */
    private static volatile boolean needBlock = false;

    /**
     * Only stored and read through enableAidLocation and aidLocationEnable; no other code in this
     * class consults it.
     */
    private static boolean enableAidLocation = false;

    /**
     * Maps each normal-path client to the tag string returned to its caller.
     * cancelLocating(String) looks clients up by this tag, and each client's status listener
     * removes its entry when it finishes. A concurrent map lets entries be removed while the map
     * is being iterated.
     */
    private final Map<CTBaseLocationClient, String> locationClientList = new ConcurrentHashMap<>();

    /**
     * Always an application-wide context, so the singleton never holds on to a short-lived one.
     */
    private Context mContext;

    // 顺序定位时正在进行的定位客户端
    private final LinkedList<CTBDLocationClient> mLocatingClientList;

    /**
     * Clients with a live Manual or Force request in progress, also used as the lock for every
     * access to itself. A throttled Force request attaches its listener to the oldest entry
     * instead of starting a new request.
     */
    private final LinkedList<CTBDLocationClient> mLocatingClientQueue;

    /**
     * Wall-clock milliseconds of the last live Manual or Force start, which Force compares against
     * to rate-limit. Answers served from the cache leave it unchanged.
     */
    private long lastLocationTimeStamp = 0;

    /**
     * Set only through setForceBDFail and read through the package-level forceBDFail(); nothing in
     * this class acts on it.
     */
    private static boolean forceBDFail = false;

    /**
     * Overwritten on every V1 start and read right away, so it only reflects the latest request.
     */
    private boolean mNeedSequenceLocating;

    /**
     * Gate for every start: the posted UI task does nothing unless this is set, and locating
     * continues only when beforeLocation calls proceed on the chain it receives.
     */
    public PreLocationHandler preLocationHandler;

    /**
     * Stores the application context even when an Activity or other context is passed, and creates
     * both client lists once for the singleton's lifetime.
     */
    private CTLocationManager(Context context) {
        if (context instanceof Application) {
            mContext = context;
        } else {
            mContext = context.getApplicationContext();
        }
        mLocatingClientList = new LinkedList<>();
        mLocatingClientQueue = new LinkedList<>();
    }

    public static boolean aidLocationEnable() {
        return enableAidLocation;
    }

    /**
     * Adds the caller's listener to a client that is already locating, so the caller receives that
     * client's result. A null client or listener makes this a no-op, and
     * detachExtraListenerFromClient undoes it.
     */
    private void attachExtraListenerToClient(CTBDLocationClient client, CTLocationListener extraCTLocationListener) {
        if (client != null && extraCTLocationListener != null) {
            client.registerExtraLocationListener(extraCTLocationListener);
        }
    }

    /**
     * Returns the SDK's cached coordinate, or null when there is none; limitStartLocating treats
     * null as the signal to turn Default into Force.
     */
    private CTCoordinate2D checkCacheLocationData() {
        return CTLocationUtil.getSDKCachedCoordinate();
    }

    private void detachExtraListenerFromClient(CTBDLocationClient client, CTLocationListener extraCTLocationListener) {
        if (client != null && extraCTLocationListener != null) {
            client.unRegisterExtraLocationListener(extraCTLocationListener);
        }
    }

    public static void enableAidLocation(boolean enable) {
        enableAidLocation = enable;
    }

    static boolean forceBDFail() {
        return forceBDFail;
    }

    /**
     * Built-in enhanced allow list, used by isAllowToLocate only when there is no config provider
     * or it returns null. A new set is built on every call.
     */
    private HashSet<String> getDefaultEnhanceTypeSet() {
        HashSet<String> typeSet = new HashSet<>();
        typeSet.add("FLT-enhance-0f87bb6f");
        typeSet.add("TOUR-enhance-e60903f7");
        typeSet.add("myctrip-enhance-d3aa97c8");
        typeSet.add("ship-SEARCH-enhance-4371e3bf");
        typeSet.add("pointbus-SEARCH-enhance-bdab6659");
        typeSet.add("TOUR-SHOPLIST-enhance-0ccc8a89");
        typeSet.add("Base_Business-d91c2a4c-f051-4e46-9819-d2d12972c423");
        typeSet.add("HOTEL-enhance-myplace-fbebd020");
        typeSet.add("HOTEL-enhance-tabswitch-30057035");
        typeSet.add("homepage-enhance-a856b249");
        typeSet.add("Base_Launch_enhance_8d3e5f8b");
        typeSet.add("baoche-Plathome-ehance-7d860d23");
        typeSet.add("Base_Business_CITYCHOOSE-559e9554");
        typeSet.add("NEFS-enhance-ce40e7ae");

        return typeSet;
    }

    /**
     * Built-in normal allow list, with the same fallback role and per-call construction as the
     * enhanced set.
     */
    private HashSet<String> getDefaultTypeSet() {
        HashSet<String> typeSet = new HashSet<>();
        typeSet.add("FLT-CTYCHOOSE-0f87bb6f");
        typeSet.add("im-SENDLOC-947c7d6d");
        typeSet.add("zhuanche-DEPARTPLACE-ea5234ff");
        typeSet.add("Base_Business-d91c2a4c-f051-4e46-9819-d2d12972c423");
        typeSet.add("pointbus-DEPART-bdab6659");
        typeSet.add("TOUR-CTYCHOOSE-e60903f7");
        typeSet.add("TOUR-SHOPLIST-f0af02e2");
        typeSet.add("bus-DEPART-8350732d");
        typeSet.add("bus-8350732d-a810-4dcc-8c3a-bd8177b251dd");
        typeSet.add("NEFS-ce40e7ae-b7e0-4ae0-8d0b-ca336bf164da");
        typeSet.add("FLT-City-915cc3c0");
        typeSet.add("FLT-Airport-56329aa8");
        typeSet.add("HOTEL-homepage-d95b5789");
        typeSet.add("HOTEL-citychoose-d95b5789");
        typeSet.add("zuche-MapShop-0aa0f057");
        typeSet.add("baoche-PICKUPPLACE-7ce5a1ed");
        typeSet.add("tour-MAILADDRESS-9692e549");
        typeSet.add("baoche-Plathome-7d860d23");
        return typeSet;
    }

    /**
     * Double-checked locking on the android LocationManager class object. ctx matters only on the
     * first call; later calls return the existing instance and ignore it.
     */
    public static CTLocationManager getInstance(Context ctx) {
        if (mLocationManager == null) {
            synchronized (LocationManager.class) {
                if (mLocationManager == null) {
                    mLocationManager = new CTLocationManager(ctx);
                }
            }
        }
        return mLocationManager;
    }

    /**
     * Reads the system's last known GPS-provider location and tags it with provider "sys_mock".
     * Any Throwable, such as a missing permission or a null service, yields null instead of
     * propagating.
     */
    private CTCoordinate2D getSysMockCoordinate() {
        CTCoordinate2D coordinate = null;
        try {
            LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            Location lastKnownLocation = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (lastKnownLocation != null) {
                coordinate = new CTCoordinate2D(lastKnownLocation.getLongitude(), lastKnownLocation.getLatitude());
                coordinate.provider = "sys_mock";
            }
        } catch (Throwable e) {
        }
        return coordinate;
    }

    /**
     * Called by a throttled Force request while mLocatingClientQueue is already locked; the lock
     * is re-entrant. It attaches the new listener to the oldest queued client so the caller shares
     * that in-flight result. The caller checks size > 0 first, because get(0) on an empty list
     * would throw.
     */
    private void handleLocatingClientQueue(final CTLocationListener extraCTLocationListener) {
        CTBDLocationClient client = null;
        synchronized (mLocatingClientQueue) {
            client = mLocatingClientQueue.get(0);
        }
        if (client == null) {
            return;
        }
        attachExtraListenerToClient(client, extraCTLocationListener);
    }

    /**
     * Empty or null bizType is refused. Otherwise the provider's set for the matching key wins
     * over the defaults. For example, "FLT-City-915cc3c0" is allowed by the normal defaults, but a
     * provider returning a set without it refuses it.
     */
    private boolean isAllowToLocate(String bizType, boolean isEnhance) {
        if (TextUtils.isEmpty(bizType)) {
            return false;
        }
        HashSet<String> typeSet = isEnhance ? getDefaultEnhanceTypeSet() : getDefaultTypeSet();
        if (CTLocationConfig.getLocationConfigProvider() != null) {
            HashSet<String> configSet = CTLocationConfig.getLocationConfigProvider().getBizTypeList(isEnhance ? enhanceBizTypeListConfigKey : bizTypeListConfigKey);
            if (configSet != null) {
                typeSet = configSet;
            }
        }
        // An empty set allows nothing, so a provider returning an empty list blocks every bizType
        // for that kind.
        return typeSet != null && !typeSet.isEmpty() && typeSet.contains(bizType) ? true : false;
    }

    /**
     * True only when the sys-mock switch is on and the system has a last known GPS location;
     * startSysMockLocating reads that location again itself.
     */
    private boolean isSysMockLocationUsable() {
        if (!CTLocationUtil.getSysMockEnable()) {
            return false;
        }
        CTCoordinate2D coordinate = getSysMockCoordinate();
        if (coordinate != null) {
            return true;
        }
        return false;
    }

    /**
     * Selects the V2 path when a config provider exists and its disableForceDefaultLocation
     * returns true; without a provider, V1 is used.
     */
    private boolean isUsingLocationV2() {
        return CTLocationConfig.getLocationConfigProvider() != null ? CTLocationConfig.getLocationConfigProvider().disableForceDefaultLocation() : false;
    }

    /**
     * V1 dispatcher run after permission handling. Default serves the cache, or escalates to Force
     * when the cache is empty. Manual starts live if either allow list has the bizType. Force
     * starts live unless it falls inside the rate-limit window.
     */
    private void limitStartLocating(final CTBDLocationClient client, final String bizType, final int timeout, final boolean forceCheckAvailable, final boolean needCtripCity, final CTLocationListener extraCTLocationListener, final CTLocationType locationType) {

        if (client == null) {
            return;
        }
        // Unsetted resolves from forceCheckAvailable: true gives Default and false gives Force.
        // Explicit types pass through unchanged.
        CTLocationType finalLocationType = parseLocationType(locationType, forceCheckAvailable);
        CTCoordinate2D coordinate2D;
        if (finalLocationType == CTLocationType.Default) {
            coordinate2D = checkCacheLocationData();
            if (coordinate2D != null) {
                client.startLocatingUseCache(bizType, timeout, needCtripCity, extraCTLocationListener, finalLocationType);
            } else {
                // Recurses with an explicit Force, which parseLocationType leaves alone, so the
                // cache is not checked again and the rate limit applies.
                limitStartLocating(client, bizType, timeout, forceCheckAvailable, needCtripCity, extraCTLocationListener, CTLocationType.Force);
            }
        } else if (finalLocationType == CTLocationType.Manual) {
            // Manual needs bizType in either the normal or the enhanced list. Otherwise the client
            // reports the not-allowed failure and no request starts.
            if (!isAllowToLocate(bizType, false) && !isAllowToLocate(bizType, true)) {
                client.fireLocationFailTypeManualTypeNotAllow();
            } else {
                // The client is queued before it starts, so throttled Force requests that arrive
                // meanwhile can share its result.
                synchronized (mLocatingClientQueue) {
                    mLocatingClientQueue.add(client);
                }
                // On success or failure alike, the client's location manager is stopped and the
                // client leaves the queue under the queue lock.
                client.registerLocationReceivedListener(new CTBaseLocationClient.OnLocationResultListener() {

                    @Override
                    public void onLocationFailed() {
                        synchronized (mLocatingClientQueue) {
                            client.stopLocationManager();
                            mLocatingClientQueue.remove(client);
                        }
                    }

                    @Override
                    public void onLocationReceived() {
                        synchronized (mLocatingClientQueue) {
                            client.stopLocationManager();
                            mLocatingClientQueue.remove(client);
                        }
                    }
                });
                // Manual ignores the rate limit but still moves the timestamp, so a Force request
                // made shortly after it is throttled.
                setLastLocationTimeStamp(System.currentTimeMillis());
                client.startLocating(bizType, timeout, false, needCtripCity, extraCTLocationListener, finalLocationType);
            }
        } else if (finalLocationType == CTLocationType.Force) {
            //距上次发起定位未超过限频间隔时，复用进行中的定位或缓存结果
            long limitTimeInterval = getDefaultLocationRateDuration();
            // A provider's duration replaces the 12-second default outright.
            if (CTLocationConfig.getLocationConfigProvider() != null) {
                limitTimeInterval = CTLocationConfig.getLocationConfigProvider().getLocationRateDuration();
            }
            // With the 12 000 ms default: a previous start at t=10 000 and a request at t=20 000
            // give a gap of 10 000 ≤ 12 000, so the request is throttled. At t=23 000 the gap is
            // 13 000 and a new live request starts. The timestamp is read through the singleton,
            // which is this instance.
            if (System.currentTimeMillis() - CTLocationManager.getInstance().getLastLocationTimeStamp() > limitTimeInterval) {
                synchronized (mLocatingClientQueue) {
                    mLocatingClientQueue.add(client);
                }
                // The timestamp moves before startLocating, so a second Force call made during
                // startup is already throttled.
                setLastLocationTimeStamp(System.currentTimeMillis());
                client.startLocating(bizType, timeout, false, needCtripCity, extraCTLocationListener, finalLocationType);
                client.registerLocationReceivedListener(new CTBaseLocationClient.OnLocationResultListener() {

                    @Override
                    public void onLocationFailed() {
                        synchronized (mLocatingClientQueue) {
                            client.stopLocationManager();
                            mLocatingClientQueue.remove(client);
                        }
                    }

                    @Override
                    public void onLocationReceived() {
                        synchronized (mLocatingClientQueue) {
                            client.stopLocationManager();
                            mLocatingClientQueue.remove(client);
                        }
                    }
                });
            } else {
                // The lock is held across the size check and the read of the head, so the queue
                // cannot empty between them. With a live request queued the caller shares it;
                // otherwise it is answered from the cache.
                synchronized (mLocatingClientQueue) {
                    if (mLocatingClientQueue.size() > 0) {
                        handleLocatingClientQueue(extraCTLocationListener);
                    } else {
                        client.startLocatingUseCache(bizType, timeout, needCtripCity, extraCTLocationListener, finalLocationType);
                    }
                }
            }
        }
    }

    /**
     * V2 dispatcher. Default always takes the cache route without first checking that a cached
     * value exists. Manual needs only the normal allow list. Force needs the enhanced list, and is
     * downgraded to a cache answer when bizType is not on it.
     */
    private void limitStartLocatingV2(final CTBDLocationClient client, final String bizType, final int timeout, final boolean forceCheckAvailable, final boolean needCtripCity, final CTLocationListener extraCTLocationListener, final CTLocationType locationType) {

        if (client == null) {
            return;
        }
        CTLocationType finalLocationType = parseLocationType(locationType, forceCheckAvailable);
        if (finalLocationType == CTLocationType.Default) {
            client.startLocatingUseCache(bizType, timeout, needCtripCity, extraCTLocationListener, finalLocationType);

        } else if (finalLocationType == CTLocationType.Manual) {

            // Unlike V1, a bizType on the enhanced list alone does not allow Manual here.
            if (isAllowToLocate(bizType, false)) {
                synchronized (mLocatingClientQueue) {
                    mLocatingClientQueue.add(client);
                }
                client.registerLocationReceivedListener(new CTBaseLocationClient.OnLocationResultListener() {

                    @Override
                    public void onLocationFailed() {
                        synchronized (mLocatingClientQueue) {
                            client.stopLocationManager();
                            mLocatingClientQueue.remove(client);
                        }
                    }

                    @Override
                    public void onLocationReceived() {
                        synchronized (mLocatingClientQueue) {
                            client.stopLocationManager();
                            mLocatingClientQueue.remove(client);
                        }
                    }
                });
                setLastLocationTimeStamp(System.currentTimeMillis());
                client.startLocating(bizType, timeout, false, needCtripCity, extraCTLocationListener, finalLocationType);
            } else {
                client.fireLocationFailTypeManualTypeNotAllow();
            }
        } else if (finalLocationType == CTLocationType.Force) {
            // Only enhanced-listed biz types get live Force requests and the rate limit; all
            // others fall to the cache branch at the end.
            if (isAllowToLocate(bizType, true)) {
                //距上次发起定位未超过限频间隔时，复用进行中的定位或缓存结果
                long limitTimeInterval = getDefaultLocationRateDuration();
                if (CTLocationConfig.getLocationConfigProvider() != null) {
                    limitTimeInterval = CTLocationConfig.getLocationConfigProvider().getLocationRateDuration();
                }
                if (System.currentTimeMillis() - CTLocationManager.getInstance().getLastLocationTimeStamp() > limitTimeInterval) {
                    synchronized (mLocatingClientQueue) {
                        mLocatingClientQueue.add(client);
                    }
                    setLastLocationTimeStamp(System.currentTimeMillis());
                    client.startLocating(bizType, timeout, false, needCtripCity, extraCTLocationListener, finalLocationType);
                    client.registerLocationReceivedListener(new CTBaseLocationClient.OnLocationResultListener() {

                        @Override
                        public void onLocationFailed() {
                            synchronized (mLocatingClientQueue) {
                                client.stopLocationManager();
                                mLocatingClientQueue.remove(client);
                            }
                        }

                        @Override
                        public void onLocationReceived() {
                            synchronized (mLocatingClientQueue) {
                                client.stopLocationManager();
                                mLocatingClientQueue.remove(client);
                            }
                        }
                    });
                } else {
                    synchronized (mLocatingClientQueue) {
                        if (mLocatingClientQueue.size() > 0) {
                            handleLocatingClientQueue(extraCTLocationListener);
                        } else {
                            client.startLocatingUseCache(bizType, timeout, needCtripCity, extraCTLocationListener, finalLocationType);
                        }
                    }
                }
            } else {
                // A non-enhanced Force request never starts a live request and never moves the
                // timestamp.
                client.startLocatingUseCache(bizType, timeout, needCtripCity, extraCTLocationListener, finalLocationType);
            }
        }
    }

    public static void setForceBDFail(boolean flag) {
        CTLocationManager.forceBDFail = flag;
    }

    /**
     * 用于命令定位接口不可用用户。
     */
    public static void setNeedBlock(boolean need) {
        needBlock = need;
    }

    /**
     * V1 normal path. It builds a client, logs the request, registers the client under its tag,
     * optionally chains it behind the oldest sequential client, then runs permission handling
     * before limitStartLocating. The client is returned at once, before any result arrives.
     */
    private Object starNormalBDLocating(final String bizType, final int timeout, final String locateTag, final boolean forceCheckAvailable, final boolean needCtripCity, final boolean isNeedSequenceLocating, final CTLocationListener locationListener, final ILocationPermissionHandler permissionHandler, final CTLocationType locationType) {
        if (needBlock) {
            if (locationListener != null) {
                locationListener.onLocationFail(CTLocation.CTLocationFailType.CTLocationFailTypeAuthorizationNotStart);
            }
            return null;
        }
        final CTBDLocationClient client = new CTBDLocationClient(mContext);
        // The current time in milliseconds becomes the sequence id that ties the monitor and trace
        // records to this client.
        client.setSequenceId(System.currentTimeMillis());
        if (bizType != null) {
            client.setBizType(bizType);
        }
        Map<String, Object> monitorMap = new HashMap<>();
        monitorMap.put("sequenceId", client.getSequenceId());
        // disableCache is 1 when the caller forbids cache use (forceCheckAvailable false) and 0
        // otherwise.
        monitorMap.put("disableCache", !forceCheckAvailable ? 1 : 0);
        monitorMap.put("isV2", 0);
        LocationLogUtil.logMonitor("o_location_request", 1, monitorMap);
        Map<String, Object> traceMap = new HashMap<>();
        traceMap.put("maptype", "baidu");
        traceMap.put("isV2", 0);
        try {
            // clientid comes from parsing the header JSON. A parse failure is only logged and
            // drops clientid and sequenceId from the trace, while maptype and isV2 were already
            // added.
            traceMap.put("clientid", new JSONObject(CTLocationUtil.getHeadJsonString()).opt("cid"));
            traceMap.put("sequenceId", client.getSequenceId());
        } catch (Exception e) {
            LocationLogUtil.d(e.toString());
        }
        LocationLogUtil.logTrace("c_map_location", traceMap);
        // Registered before locating starts, so cancelLocating with the returned tag can find this
        // client while it runs.
        locationClientList.put(client, locateTag);
        // When the client reports finished, its location manager is stopped and its tag entry
        // removed.
        client.setOnLocationStatusChangeListener(new CTBaseLocationClient.OnLocationStatusChangeListener() {

            @Override
            public void onLocationFinished(CTBaseLocationClient client) {
                if (client != null) {
                    client.stopLocationManager();
                    locationClientList.remove(client);
                }
            }

            @Override
            public void onLocationStarted(CTBaseLocationClient client) {

            }
        });
        // In sequence mode a new client first hooks onto the oldest running sequential client,
        // then joins the list itself.
        mNeedSequenceLocating = isNeedSequenceLocating;
        if (!mNeedSequenceLocating) {
            // do nothing
        } else {
            if (mLocatingClientList.size() > 0) {
                CTBDLocationClient cl = null;
                synchronized (mLocatingClientList) {
                    cl = mLocatingClientList.get(0);
                }
                if (cl != null) {
                    final CTBDLocationClient headClient = cl;
                    attachExtraListenerToClient(headClient, locationListener);
                    // Two flags shared by the head's and the new client's listeners. Whichever
                    // client reports first sets its flag, so the other listener skips its own
                    // cleanup step.
                    final Map<String, Object> handleResultMap = new ConcurrentHashMap<>();
                    handleResultMap.put("headClientHandleResult", false);
                    handleResultMap.put("nextClientHandleResult", false);

                    headClient.registerLocationReceivedListener(new CTBaseLocationClient.OnLocationResultListener() {

                        @Override
                        public void onLocationFailed() {
                            synchronized (mLocatingClientList) {
                                headClient.stopLocationManager();
                                mLocatingClientList.remove(headClient);
                            }
                        }

                        @Override
                        public void onLocationReceived() {
                            LocationLogUtil.d("===headClient onLocationReceived===" + headClient.hashCode());
                            LocationLogUtil.d("===current client stopLocating===" + client.hashCode());
                            // Head answered first while the new client has not: the new client is
                            // stopped, because the caller's listener already receives the head's
                            // result as an extra listener.
                            if (handleResultMap.get("nextClientHandleResult") != null && (boolean) handleResultMap.get("nextClientHandleResult") == false) {
                                //stop next client when  current client receive
                                //location message
                                client.stopLocating();
                                handleResultMap.put("headClientHandleResult", true);
                            }

                            synchronized (mLocatingClientList) {
                                headClient.stopLocationManager();
                                mLocatingClientList.remove(headClient);
                            }
                        }
                    });

                    client.registerLocationReceivedListener(new CTBaseLocationClient.OnLocationResultListener() {

                        @Override
                        public void onLocationReceived() {
                            // New client answered first while the head has not: the caller's
                            // listener is removed from the head so the caller is not notified a
                            // second time.
                            if (handleResultMap.get("headClientHandleResult") != null && (boolean) handleResultMap.get("headClientHandleResult") == false) {
                                detachExtraListenerFromClient(headClient, locationListener);
                                handleResultMap.put("nextClientHandleResult", true);
                            }
                            synchronized (mLocatingClientList) {
                                client.stopLocationManager();
                                mLocatingClientList.remove(client);
                            }
                        }

                        @Override
                        public void onLocationFailed() {
                            // When the new client fails, the caller's listener is detached from
                            // the head as well, so it gets the new client's failure instead of a
                            // later head result.
                            detachExtraListenerFromClient(headClient, locationListener);
                            synchronized (mLocatingClientList) {
                                client.stopLocationManager();
                                mLocatingClientList.remove(client);
                            }
                        }
                    });
                }
            }
            // Every sequential client is appended, whether or not a head existed, so it can become
            // the head for later requests.
            mLocatingClientList.add(client);
        }
        // With a handler, locating starts only after a grant, and a denial reports NotEnabled.
        // Without one it starts at once. In both cases the client is returned immediately.
        if (permissionHandler != null) {
            permissionHandler.handlePermission(mContext, new ILocationPermissionHandler.OnLocationPermissionHandleResultListener() {

                @Override
                public void onPermissionGranted() {
                    limitStartLocating(client, bizType, timeout, forceCheckAvailable, needCtripCity, locationListener, locationType);
                }

                @Override
                public void onPermissionDenied() {
                    if (locationListener != null) {
                        locationListener.onLocationFail(CTLocation.CTLocationFailType.CTLocationFailTypeNotEnabled);
                    }
                }
            });

        } else {
            limitStartLocating(client, bizType, timeout, forceCheckAvailable, needCtripCity, locationListener, locationType);
        }
        return client;

    }

    /**
     * V2 normal path. It matches V1 except that it logs isV2=1, never uses sequence mode even when
     * isNeedSequenceLocating is set, and dispatches to limitStartLocatingV2.
     */
    private Object starNormalBDLocatingV2(final String bizType, final int timeout, final String locateTag, final boolean forceCheckAvailable, final boolean needCtripCity, final boolean isNeedSequenceLocating, final CTLocationListener locationListener, final ILocationPermissionHandler permissionHandler, final CTLocationType locationType) {

        if (needBlock) {
            if (locationListener != null) {
                locationListener.onLocationFail(CTLocation.CTLocationFailType.CTLocationFailTypeAuthorizationNotStart);
            }
            return null;
        }

        final CTBDLocationClient client = new CTBDLocationClient(mContext);
        client.setSequenceId(System.currentTimeMillis());
        if (bizType != null) {
            client.setBizType(bizType);
        }
        Map<String, Object> monitorMap = new HashMap<>();
        monitorMap.put("sequenceId", client.getSequenceId());
        monitorMap.put("disableCache", !forceCheckAvailable ? 1 : 0);
        monitorMap.put("isV2", 1);
        LocationLogUtil.logMonitor("o_location_request", 1, monitorMap);
        Map<String, Object> traceMap = new HashMap<>();
        traceMap.put("maptype", "baidu");
        try {
            traceMap.put("clientid", new JSONObject(CTLocationUtil.getHeadJsonString()).opt("cid"));
            traceMap.put("sequenceId", client.getSequenceId());
            // isV2 is inside the try here, so a JSON parse failure also drops it from the trace.
            traceMap.put("isV2", 1);
        } catch (Exception e) {
            LocationLogUtil.d(e.toString());
        }
        LocationLogUtil.logTrace("c_map_location", traceMap);
        locationClientList.put(client, locateTag);
        client.setOnLocationStatusChangeListener(new CTBaseLocationClient.OnLocationStatusChangeListener() {

            @Override
            public void onLocationFinished(CTBaseLocationClient client) {
                if (client != null) {
                    client.stopLocationManager();
                    locationClientList.remove(client);
                }
            }

            @Override
            public void onLocationStarted(CTBaseLocationClient client) {

            }
        });

        if (permissionHandler != null) {
            permissionHandler.handlePermission(mContext, new ILocationPermissionHandler.OnLocationPermissionHandleResultListener() {

                @Override
                public void onPermissionGranted() {
                    limitStartLocatingV2(client, bizType, timeout, forceCheckAvailable, needCtripCity, locationListener, locationType);
                }

                @Override
                public void onPermissionDenied() {
                    if (locationListener != null) {
                        locationListener.onLocationFail(CTLocation.CTLocationFailType.CTLocationFailTypeNotEnabled);
                    }
                }
            });

        } else {
            limitStartLocatingV2(client, bizType, timeout, forceCheckAvailable, needCtripCity, locationListener, locationType);
        }
        return client;

    }

    /**
     * Serves the configured mock coordinate without any permission, allow-list or rate-limit
     * checks. The client is not added to the tag map, so a tag-based cancel does not reach it.
     */
    private Object startInternalMockLocating(int paramTimeout, boolean paramCheckGuestUser, boolean paramNeedCity, CTLocationListener locationListener) {
        LocationLogUtil.d("CTLocationManager startInternalMockLocating timeout:" + paramTimeout);
        CTCoordinate2D coordinate = CTLocationUtil.getMockCoordinate();
        CTBaseLocationClient client = new CTMockLocationClient(mContext, coordinate);
        client.startLocating("startInternalMockLocating", paramTimeout, paramCheckGuestUser, paramNeedCity, locationListener, CTLocationType.Unsetted);
        return client;
    }

    /**
     * V2 counterpart of the nine-argument startLocating: the same tag and UI-thread flow, but it
     * ends in starNormalBDLocatingV2.
     */
    private Object startLocatingV2(final String bizType, final int timeout, final boolean forceCheckAvailable, final CTLocationListener locationListener, final boolean shouldIncludeCityInfo, final boolean isNeedSequenceLocating, final ILocationPermissionHandler mPermissionHandler, final String locationFailPermissionDescription, final CTLocationType locationType) {

        final String locateTag = "LT:" + System.nanoTime();

        ThreadUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (preLocationHandler != null) {
                    // The isEnhance argument here is whether bizType is on the normal list, while
                    // V1 always passes true.
                    preLocationHandler.beforeLocation(new PreLocationHandlerChain() {

                        @Override
                        public void proceed() {
                            CTLocationUtil.getAndSetPlaceIdMaxCount(mContext);
                            if (isSysMockLocationUsable()) {
                                startSysMockLocating(timeout, forceCheckAvailable, shouldIncludeCityInfo, locationListener);
                            } else if (CTLocationUtil.getMockCoordinate() != null) {
                                startInternalMockLocating(timeout, forceCheckAvailable, shouldIncludeCityInfo, locationListener);
                            } else {
                                // Only fine-location permission is checked. A denial reports
                                // AuthorizationNotStart on this path, whereas V1 reports
                                // NotEnabled.
                                int permissionCheckStatus = PermissionChecker.checkSelfPermission(FoundationContextHolder.getContext(), "android.permission.ACCESS_FINE_LOCATION");
                                if (permissionCheckStatus == PermissionChecker.PERMISSION_DENIED) {
                                    if (locationListener != null) {
                                        locationListener.onLocationFail(CTLocation.CTLocationFailType.CTLocationFailTypeAuthorizationNotStart);
                                    }
                                    return;
                                }

                                if (!CTLocationUtil.isLocationServiceAvailable()) {
                                    if (locationListener != null) {
                                        locationListener.onLocationFail(CTLocation.CTLocationFailType.CTLocationFailTypeNotEnabled);
                                    }
                                    return;
                                }
                                starNormalBDLocatingV2(bizType, timeout, locateTag, forceCheckAvailable, shouldIncludeCityInfo, isNeedSequenceLocating, locationListener, mPermissionHandler, locationType);

                            }
                        }
                    }, locationFailPermissionDescription, locationType, isAllowToLocate(bizType, false));
                }
            }
        });
        // The tag is returned before the posted task runs; it is matched by cancelLocating only
        // after the normal path registers its client.
        return locateTag;
    }

    /**
     * Serves the system's last known GPS location through a mock client, bypassing the same checks
     * as the internal mock and likewise absent from the tag map.
     */
    private Object startSysMockLocating(int paramTimeout, boolean paramCheckGuestUser, boolean paramNeedCity, CTLocationListener locationListener) {
        LocationLogUtil.d("CTLocationManager startSysMockLocating timeout:" + paramTimeout + " canUseCache:" + paramCheckGuestUser);
        CTCoordinate2D coordinate = getSysMockCoordinate();
        CTBaseLocationClient client = new CTMockLocationClient(mContext, coordinate);
        client.startLocating("startSysMockLocating", paramTimeout, paramCheckGuestUser, paramNeedCity, locationListener, CTLocationType.Unsetted);
        return client;
    }

    /**
     * Stops only the client's location manager and leaves its tag entry in place.
     */
    private void stopLocating(CTBaseLocationClient client) {
        if (client != null) {
            client.stopLocationManager();
        }
    }

    /**
     * Accepts either form a start method returns: a client object is stopped directly, and a tag
     * string stops and unregisters every client registered under it. Other types and null are
     * ignored.
     */
    public void cancelLocating(Object locationRequest) {
        LocationLogUtil.d("CTLocationManager cancelLocating locationRequest:" + locationRequest);
        if (locationRequest == null) {
            return;
        }
        if (locationRequest instanceof CTBaseLocationClient) {
            CTBaseLocationClient client = (CTBaseLocationClient) locationRequest;
            client.stopLocating();
        } else if (locationRequest instanceof String) {
            // Tags are compared ignoring case. The concurrent map's iterator tolerates the removal
            // made inside the loop.
            Iterator<Map.Entry<CTBaseLocationClient, String>> iterator = locationClientList.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<CTBaseLocationClient, String> entry = iterator.next();
                if (StringUtil.equalsIgnoreCase(entry.getValue(), (String) locationRequest)) {
                    entry.getKey().stopLocationManager();
                    locationClientList.remove(entry.getKey());
                    entry.getKey().stopLocating();
                }
            }
        }
    }

    /**
     * When a cached coordinate exists, it marks it fromCache and fires the client's result
     * listener. With no cache, nothing is reported.
     */
    public void getCacheLocation(CTBaseLocationClient client, boolean forceCheckAvailable) {
        if (client == null) {
            return;
        }
        CTCoordinate2D coordinate2D = CTLocationUtil.getSDKCachedCoordinate();
        if (coordinate2D != null) {
            coordinate2D.fromCache = true;
            if (client.mLocationResultListener != null) {
                client.mLocationResultListener.onLocationReceived();
            }
        }
    }

    public Context getContext() {
        return mContext;
    }

    public long getLastLocationTimeStamp() {
        return lastLocationTimeStamp;
    }

    /**
     * String form of the type: "1" is Default, "2" is Force and "3" is Manual. Empty or "0" gives
     * Force when the flag is true and Default when it is false, the opposite mapping from the
     * private CTLocationType overload. Any other string, such as "4", stays Unsetted.
     */
    public CTLocationType parseLocationType(String locationType, boolean defaultLocateTypeFlag) {
        CTLocationType finalLocationType = CTLocationType.Unsetted;
        if (!TextUtils.isEmpty(locationType) && !"0".equals(locationType)) {
            if ("1".equals(locationType)) {
                finalLocationType = CTLocationType.Default;
            } else if ("2".equals(locationType)) {
                finalLocationType = CTLocationType.Force;
            } else if ("3".equals(locationType)) {
                finalLocationType = CTLocationType.Manual;
            }
        } else {
            finalLocationType = defaultLocateTypeFlag ? CTLocationType.Force : CTLocationType.Default;
        }
        return finalLocationType;
    }

    public void setLastLocationTimeStamp(long lastLocationTimeStamp) {
        this.lastLocationTimeStamp = lastLocationTimeStamp;
    }

    public void setPreLocationHandler(PreLocationHandler preLocationHandler) {
        this.preLocationHandler = preLocationHandler;
    }

    @Deprecated
    public Object startLocating() {
        return startLocating(CTLocationManager.DEFAULT_TIMEOUT, false, null, true);
    }

    /**
     * Synchronized on the map object. It stops each registered client's location manager but
     * leaves the entries in the map.
     */
    public void stopAllLocating() {
        synchronized (locationClientList) {
            if (locationClientList != null && !locationClientList.isEmpty()) {
                Iterator<CTBaseLocationClient> iterator = locationClientList.keySet().iterator();
                while (iterator.hasNext()) {
                    CTBaseLocationClient client = iterator.next();
                    stopLocating(client);
                }
            }
        }
    }

    /**
     * No listener, cache allowed (Unsetted resolves to Default), and city info requested.
     */
    public Object startLocating(String bizType) {
        return startLocating(bizType, DEFAULT_TIMEOUT, false, null, true);
    }

    /**
     * @param locationListener   定位回调
     */
    @Deprecated
    public Object startLocating(CTLocationListener locationListener) {
        return startLocating(DEFAULT_TIMEOUT, locationListener);
    }

    public Object startLocating(String bizType, CTLocationListener locationListener) {
        return startLocating(bizType, DEFAULT_TIMEOUT, locationListener);
    }

    /**
     * @param timeout     定位等待超时时间
     * @param locationListener   定位回调
     */
    @Deprecated
    public Object startLocating(int timeout, CTLocationListener locationListener) {
        // Cache allowed and no city model; the other shorter overloads also funnel here with these
        // defaults.
        return startLocating(timeout, true, locationListener, DEFAULT_NEED_CITY_MODEL);
    }
    public Object startLocating(String bizType, int timeout, CTLocationListener locationListener) {
        return startLocating(bizType, timeout, true, locationListener, DEFAULT_NEED_CITY_MODEL);
    }

    /**
     * Uses the process-wide context from FoundationContextHolder, which matters only if the
     * singleton does not exist yet.
     */
    public static CTLocationManager getInstance() {
        return getInstance(FoundationContextHolder.getContext());
    }

    /**
     * @param timeout     定位等待超时时间
     * @param locationListener   定位回调
     * @param shouldIncludeCityInfo 是否包含城市信息（包括：国际以及中文城市名，城市id）
     */
    @Deprecated
    public Object startLocating(int timeout, CTLocationListener locationListener, boolean shouldIncludeCityInfo) {
        return startLocating(timeout, true, locationListener, shouldIncludeCityInfo);
    }

    public Object startLocating(String bizType, int timeout, CTLocationListener locationListener, boolean shouldIncludeCityInfo) {
        return startLocating(bizType, timeout, true, locationListener, shouldIncludeCityInfo);
    }

    /**
     * @param timeout     定位等待超时时间
     * @param forceCheckAvailable 是否可使用缓存
     * @param locationListener   定位回调
     * @param shouldIncludeCityInfo 是否包含城市信息（包括：国际以及中文城市名，城市id）
     */
    @Deprecated
    public Object startLocating(int timeout, boolean forceCheckAvailable, CTLocationListener locationListener, boolean shouldIncludeCityInfo) {
        return startLocating(timeout, forceCheckAvailable, locationListener, shouldIncludeCityInfo, false, null);
    }

    public Object startLocating(String bizType, int timeout, boolean forceCheckAvailable, CTLocationListener locationListener, boolean shouldIncludeCityInfo) {
        return startLocating(bizType, timeout, forceCheckAvailable, locationListener, shouldIncludeCityInfo, false, null);
    }

    /**
     * Unsetted becomes Default when cache use is allowed and Force when it is not. Explicit types
     * are returned unchanged.
     */
    private CTLocationType parseLocationType(CTLocationType locationType, boolean defaultLocateTypeFlag) {
        if (locationType == CTLocationType.Unsetted) {
            locationType = defaultLocateTypeFlag ? CTLocationType.Default : CTLocationType.Force;
        }
        return locationType;
    }

    @Deprecated
    public Object startLocating(int timeout, boolean forceCheckAvailable, CTLocationListener locationListener, boolean shouldIncludeCityInfo, boolean isNeedSequenceLocating) {
        return startLocating(timeout, forceCheckAvailable, locationListener, shouldIncludeCityInfo, isNeedSequenceLocating, null);
    }

    public Object startLocating(String bizType, int timeout, boolean forceCheckAvailable, CTLocationListener locationListener, boolean shouldIncludeCityInfo, boolean isNeedSequenceLocating) {
        return startLocating(bizType, timeout, forceCheckAvailable, locationListener, shouldIncludeCityInfo, isNeedSequenceLocating, null);
    }

    @Deprecated
    public Object startLocating(int timeout, boolean forceCheckAvailable, CTLocationListener locationListener, boolean shouldIncludeCityInfo, boolean isNeedSequenceLocating, ILocationPermissionHandler permissionHandler) {
        // A null bizType fails isAllowToLocate, so Manual is refused, and on V2 Force is served
        // from the cache.
        return startLocating(null, timeout, forceCheckAvailable, locationListener, shouldIncludeCityInfo, isNeedSequenceLocating, permissionHandler);
    }

    public Object startLocating(String bizType, int timeout, boolean forceCheckAvailable, CTLocationListener locationListener, boolean shouldIncludeCityInfo, boolean isNeedSequenceLocating, ILocationPermissionHandler permissionHandler) {
        return startLocating(bizType, timeout, forceCheckAvailable, locationListener, shouldIncludeCityInfo, isNeedSequenceLocating, permissionHandler, "");
    }

    /**
     * 启动定位功能
     *
     * @param listener
     * @param locationType
     */
    public Object startLocating(String bizType, CTLocationListener listener, CTLocationType locationType) {
        // Cache use is allowed, no city info, no sequence mode, no permission handler.
        return startLocating(bizType, DEFAULT_TIMEOUT, true, listener, false, false, null, "", locationType);
    }

    /**
     * 启动定位功能
     *
     * @param listener
     * @param locationType CTLocationType.Force - 实时定位 , CTLocationType.Default - 实时+缓存定位
     */
    public Object startLocating(String bizType, boolean forceCheckAvailable, CTLocationListener listener, boolean needCtripCity, CTLocationType locationType) {
        // The caller chooses cache use and city info, with the default timeout, no sequence mode
        // and no permission handler.
        return startLocating(bizType, DEFAULT_TIMEOUT, forceCheckAvailable, listener, needCtripCity, false, null, "", locationType);
    }

    public Object startLocating(String bizType, int timeout, boolean forceCheckAvailable, CTLocationListener locationListener, boolean shouldIncludeCityInfo,
                                boolean isNeedSequenceLocating, ILocationPermissionHandler permissionHandler, String locationFailPermissionDescription) {
        // Unsetted lets limitStartLocating derive the type from forceCheckAvailable.
        return startLocating(bizType, timeout, forceCheckAvailable, locationListener, shouldIncludeCityInfo, isNeedSequenceLocating, permissionHandler, locationFailPermissionDescription, CTLocationType.Unsetted);
    }

    /**
     * Main entry. It goes to V2 when the config says so; otherwise it returns a tag now and does
     * the work asynchronously on the UI thread.
     */
    public Object startLocating(final String bizType, final int timeout, final boolean forceCheckAvailable, final CTLocationListener locationListener, final boolean shouldIncludeCityInfo,
                                final boolean isNeedSequenceLocating, final ILocationPermissionHandler mPermissionHandler, final String locationFailPermissionDescription, final CTLocationType locationType) {

        if (isUsingLocationV2()) {
            return startLocatingV2(bizType, timeout, forceCheckAvailable, locationListener, shouldIncludeCityInfo, isNeedSequenceLocating, mPermissionHandler, locationFailPermissionDescription, locationType);
        }

        // System.nanoTime makes the tag distinct per call; it is the key cancelLocating(String)
        // matches.
        final String locateTag = "LT:" + System.nanoTime();

        // Because the work is posted, results and early failures such as missing permission always
        // reach the listener after this method has returned.
        ThreadUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // With no PreLocationHandler set, the request is dropped and the listener never
                // hears anything.
                if (preLocationHandler != null) {
                    preLocationHandler.beforeLocation(new PreLocationHandlerChain() {

                        @Override
                        public void proceed() {
                            LocationLogUtil.d("CTLocationManager startLocating timeout");
                            CTLocationUtil.getAndSetPlaceIdMaxCount(mContext);
                            // Priority order: the system mock location, then the internal mock
                            // coordinate, and only then permission and service checks followed by
                            // the real locating path.
                            if (isSysMockLocationUsable()) {
                                startSysMockLocating(timeout, forceCheckAvailable, shouldIncludeCityInfo, locationListener);
                            } else if (CTLocationUtil.getMockCoordinate() != null) {
                                startInternalMockLocating(timeout, forceCheckAvailable, shouldIncludeCityInfo, locationListener);
                            } else {
                                int permissionCheckStatus = PermissionChecker.checkSelfPermission(FoundationContextHolder.getContext(), "android.permission.ACCESS_FINE_LOCATION");
                                if (permissionCheckStatus == PermissionChecker.PERMISSION_DENIED) {
                                    if (locationListener != null) {
                                        locationListener.onLocationFail(CTLocation.CTLocationFailType.CTLocationFailTypeNotEnabled);
                                    }
                                    return;
                                }

                                // Location services switched off end the request with NotEnabled
                                // before any client is created.
                                if (!CTLocationUtil.isLocationServiceAvailable()) {
                                    if (locationListener != null) {
                                        locationListener.onLocationFail(CTLocation.CTLocationFailType.CTLocationFailTypeNotEnabled);
                                    }
                                    return;
                                }
                                starNormalBDLocating(bizType, timeout, locateTag, forceCheckAvailable, shouldIncludeCityInfo, isNeedSequenceLocating, locationListener, mPermissionHandler, locationType);

                            }
                        }
                    }, locationFailPermissionDescription, locationType, true);
                }
            }
        });
        return locateTag;
    }

    /**
     * Hook run before every request. Locating continues only if the implementation calls proceed.
     * It receives the permission description, the requested type and an isEnhance flag.
     */
    public interface PreLocationHandler {
        void beforeLocation(PreLocationHandlerChain paramPreLocationHandlerChain, String label, CTLocationType locationType, boolean isEnhance);
    }

    public interface PreLocationHandlerChain {
        void proceed();
    }

    /**
     * Default rate-limit window of 12 000 ms, used when no config provider supplies one.
     */
    private long getDefaultLocationRateDuration() {
        return 12 * 1000l;
    }

}
