/*
 * Fetches per-business-unit server IP lists from a remote endpoint, keeps them in a static
 * in-memory map and in key-value storage, and passes them to registered callbacks.
 * setServerIpDataProvider must be called before any fetch, because building the request throws
 * without location data. A successful response is handled on a background thread: it rebuilds the
 * map, blocks or unblocks all HTTP and SOTP traffic, persists the list, and schedules the next
 * fetch after the configured interval. On error, it counts failures, may switch between the two V4
 * endpoints, and retries after a delay that grows with the failure count.
 * serverIPArrayWithCategory reads the map and refills it from storage when it is empty.
 */
package ctrip.android.network.serverip;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.httpv2.badnetwork.BadNetworkConfig;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.business.comm.CookieManager;
import ctrip.business.ipstrategyv2.TimeZoneIPManager;
import ctrip.business.sotp.SOTPExecutor;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.foundation.util.AppInfoUtil;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

@ProguardKeep
public class ServerIPConfigManager {

    /**
     * Keys inside the ServerIPConfigSPDomain storage domain: the first holds the item list as a
     * JSON array string, the second holds the oversea flag stored as a long.
     */
    private final String kServerIPConfigCacheKey = "kServerIPConfigCacheKey";
    private final String kServerIPConfigOverseaKey = "kServerIPConfigOverseaKey";
    /**
     * Set just before a request is sent and cleared at the start of both callbacks, so a second
     * fetch started while one is in flight returns at once.
     */
    private static boolean isSended = false;
    private static final String ServerIPConfigSPDomain = "BaseNetworkServerIPStorageSP";
    /**
     * Maps buName to its IP list. It is created only in getInstance, so getInstance must run
     * before anything reads or fills it; initCacheMaps fills it.
     */
    private static ConcurrentHashMap<String, List<SeverIPDetailModel>> cachedServerIPMap;
    private static ServerIPConfigManager serverIPConfigManager;
    /**
     * Every callback in this list is invoked, in the order it was added, after each non-null
     * response.
     */
    private List<ServerIPConfigCallBack> serverIPConfigCallBacks = Collections.synchronizedList(new ArrayList<ServerIPConfigCallBack>());
    private static boolean isForbidLocalIp;
    /**
     * overseaFlag from the last response, or the value restored from storage by
     * restoreServerIPConfigData.
     */
    private static int isOversea = 0;
    /**
     * In seconds: isValidTimeInterval treats 300 seconds since the last response as long enough.
     */
    private static final long intervalTime = 5 * 60L;
    private static ServerIpDataProvider serverIpDataProvider;

    /**
     * requestFailCount is capped at 3 and multiplies requestFailRetryIntervalTime. The two
     * per-endpoint counts decide when to switch endpoints. All three are reset after a successful
     * response.
     */
    private int requestFailCount = 0;
    private int aliYunRequestFailCount = 0;
    private int ctripRequestFailCount = 0;
    /**
     * In milliseconds, so retry delays are 5000, 10000 and 15000 ms after one, two and three or
     * more failures.
     */
    private int requestFailRetryIntervalTime = 5 * 1000;

    /**
     * Selects the absolute URL in getPath when V4 is enabled. onError flips it, and later fetches
     * reuse the choice.
     */
    private boolean requestFailUsingV4AliYun = false;

    /**
     * Receives the oversea flag, the whole cached map, the default IPs (emptied when blocking
     * starts) and the forbid flag, on the background thread that handles the response.
     */
    public interface ServerIPConfigCallBack {
        void onSeveripConfigSuccess(int isOversea,
                                    Map<String, List<SeverIPDetailModel>> buNameIpsMap,
                                    List<ServerIPDefaultModel> defaultIps,
                                    boolean isForbidBlock);
    }

    @ProguardKeep
    public static class SeverIPDetailModel {
        public String ip;
        public double score;
        public String ipType;
        public String ipName;
    }

    @ProguardKeep
    public static class SeverIPItemModel {
        public String buName;
        public String buCNName;
        public List<SeverIPDetailModel> valideIPList;
    }

    @ProguardKeep
    public static class ServerIPDefaultModel {
        public String ip;
        public boolean oversea;
    }

    /**
     * Inner class used as the request body. Its fields are taken from the provider's location data
     * when it is constructed.
     */
    @ProguardKeep
    public class GetServerIPConfigRequest {
        public String appID;
        public double latitude;
        public double longitude;
        public String cityName;
        public String provinceName;
        public String countryName;
        public boolean isOversea;
        public boolean usingV4 = false;
        public boolean usingV4AliYun = false;

        public GetServerIPConfigRequest() {
            initRequestParams();
        }

        /**
         * Throws RuntimeException if no provider is set or the provider returns null.
         * fetchSeverIPConfigFromServer builds the request before setting isSended, so the
         * exception leaves isSended false.
         */
        private void initRequestParams() {
            appID = AppInfoConfig.getAppId();
            if (serverIpDataProvider == null || serverIpDataProvider.getServerIpLocationData() == null) {
                throw new RuntimeException("ServerIP not init! or locationData is null!");
            }

            ServerIPConfigManager.ServerIpLocationDataModel locationData = serverIpDataProvider.getServerIpLocationData();
            latitude = locationData.latitude;
            longitude = locationData.longitude;
            cityName = locationData.cityName;
            provinceName = locationData.provinceName;
            countryName = locationData.countryName;
            isOversea = locationData.isOversea;
            usingV4 = false;
            usingV4AliYun = false;
        }

        /**
         * usingV4 with usingV4AliYun gives the absolute URL; usingV4 alone gives the relative V4
         * path; otherwise the V3 path is used, whatever usingV4AliYun holds.
         */
        public String getPath() {
            if (usingV4)
                return usingV4AliYun ? "https://devwireless.ctrip.com/api/json/getServerIP" : "/23196/json/getServerIP";
            else
                return "/18088/getServerIPV3.json";
        }
    }

    /**
     * clientRegionCode and clientIdcCodeList only decide the IDC list handed to TimeZoneIPManager.
     * clientIp is passed to CookieManager.
     */
    @ProguardKeep
    public static class GetServerIPConfigResponse {
        public List<SeverIPItemModel> buIPInfoList;
        public int overseaFlag;
        public List<ServerIPDefaultModel> defaultIpList;
        public boolean isForbidLocalIp;
        public String clientIp;

        public String clientRegionCode;
        public List<String> clientIdcCodeList;
    }

    public interface ServerIpDataProvider {
        public ServerIpLocationDataModel getServerIpLocationData();
    }

    @ProguardKeep
    public static class ServerIpLocationDataModel {
        public double latitude;
        public double longitude;
        public String cityName;
        public String provinceName;
        public String countryName;
        public boolean isOversea;
    }

    /**
     * Lazily creates the singleton and the shared cache map together under a class lock, checking
     * null before and inside the lock.
     */
    public static ServerIPConfigManager getInstance() {

        if (serverIPConfigManager == null) {
            synchronized (ServerIPConfigManager.class) {
                if (serverIPConfigManager == null) {
                    serverIPConfigManager = new ServerIPConfigManager();
                    cachedServerIPMap = new ConcurrentHashMap<String, List<SeverIPDetailModel>>();
                }

            }
        }
        return serverIPConfigManager;
    }

    /**
     * Returns at once when a request is in flight or the app is not running in its main process.
     */
    public void fetchSeverIPConfigFromServer() {
        if (isSended || !AppInfoUtil.isMainProcess(FoundationContextHolder.getContext())) {
            return;
        }
        final GetServerIPConfigRequest request = new GetServerIPConfigRequest();
        isSended = true;
        // V4 comes from remote config and defaults to true. The endpoint choice carries over from
        // earlier failures.
        if (getUsingV4Config()) {
            request.usingV4 = true;
            request.usingV4AliYun = requestFailUsingV4AliYun;
        } else {
            request.usingV4 = false;
            request.usingV4AliYun = false;
        }

        // Sent with the SOTP proxy disabled, a BadNetworkConfig(true), and a 45 000 ms timeout.
        final CTHTTPRequest cthttpRequest = CTHTTPRequest.buildHTTPRequest(request.getPath(), request, GetServerIPConfigResponse.class)
                .disableSOTPProxy(true);
        cthttpRequest.setBadNetworkConfig(new BadNetworkConfig(true));

        CTHTTPClient.getInstance().sendRequest(cthttpRequest.timeout(mTimeOut), new CTHTTPCallback<GetServerIPConfigResponse>() {

            @Override
            public void onResponse(final CTHTTPResponse<GetServerIPConfigResponse> response) {
                // Cleared before switching threads, so a fetch scheduled during processing is not
                // refused.
                isSended = false;
                ThreadUtils.runOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null response only reschedules the next fetch at the normal interval;
                        // it changes no state.
                        if (response != null) {
                            lastReqTimeStamp = DateUtil.getCurrentTime();
                            isOversea = response.responseBean.overseaFlag;
                            isForbidLocalIp = response.responseBean.isForbidLocalIp;

                            // Passes true to clear the map, so the server list replaces the cached
                            // entries instead of merging with them.
                            initCacheMaps(response.responseBean.buIPInfoList, isForbidLocalIp);
                            // Blocking starts only when local IPs are forbidden and there is no
                            // non-empty "common" list. Every request is then blocked except the
                            // getServerIP URL, so later fetches can still lift the block.
                            // Callbacks receive an empty default list.
                            if (isForbidLocalIp && (cachedServerIPMap == null || cachedServerIPMap.isEmpty() ||
                                    cachedServerIPMap.get("common") == null
                                    || cachedServerIPMap.get("common").isEmpty())) {
                                CtripHTTPClientV2.getInstance().setBlockAllRequest(true);
                                CtripHTTPClientV2.getInstance().addRequestUrlToBlockWhiteList("https://devwireless.ctrip.com/api/json/getServerIP");
                                SOTPExecutor.getInstance().setBlockAllRequest(true);

                                response.responseBean.defaultIpList = new ArrayList<>();
                            } else {
                                // Any other outcome lifts a block set by an earlier response.
                                CtripHTTPClientV2.getInstance().setBlockAllRequest(false);
                                SOTPExecutor.getInstance().setBlockAllRequest(false);
                            }

                            for (ServerIPConfigCallBack callBack : serverIPConfigCallBacks) {
                                callBack.onSeveripConfigSuccess(response.responseBean.overseaFlag,
                                        cachedServerIPMap, response.responseBean.defaultIpList, isForbidLocalIp);
                            }

                            // Any region code other than "CN", including null, replaces the IDC
                            // list.
                            if (!StringUtil.equals(response.responseBean.clientRegionCode, "CN")) {
                                TimeZoneIPManager.INSTANCE().setCurrentIDCList(response.responseBean.clientIdcCodeList);
                            }

                            // The JSON form is stored so restoreServerIPConfigData can rebuild the
                            // map in a later session.
                            String tempJsonArray = JSON.toJSONString(response.responseBean.buIPInfoList);
                            storeServerIPConfigData(tempJsonArray, isOversea);
                            CookieManager.getInstance().setClientSourceIP(response.responseBean.clientIp);

                            // The trace is logged before the counters reset, so requestFailCount
                            // records the failures that came before this success.
                            int requestLoopIntervalTime = getConfigRequestLoopIntervalTime();
                            Map<String, String> trace = new HashMap<>();
                            trace.put("data", tempJsonArray);
                            trace.put("requestFailCount", requestFailCount + "");
                            trace.put("currentRequestLoopIntervalTime", requestLoopIntervalTime + "");
                            trace.put("isForbidLocalIp", isForbidLocalIp ? "1" : "0");
                            trace.put("requestUseAliYun", requestFailUsingV4AliYun ? "1" : "0");
                            trace.put("requestUrl", cthttpRequest.getUrl());
                            UBTLogPrivateUtil.logMonitor("o_serveripconfig_success", 0, trace);

                            requestFailCount = 0;
                            ctripRequestFailCount = 0;
                            aliYunRequestFailCount = 0;
                            // With the default config this is 5 × 60 × 1000 = 300 000 ms until the
                            // next fetch.
                            scheduleServerIPConfigRequestLoop(requestLoopIntervalTime);
                        } else {
                            scheduleServerIPConfigRequestLoop(getConfigRequestLoopIntervalTime());
                        }
                    }
                });
            }

            @Override
            public void onError(CTHTTPError error) {
                isSended = false;
                requestFailCount++;
                if (requestFailUsingV4AliYun) {
                    aliYunRequestFailCount++;
                } else {
                    ctripRequestFailCount++;
                }

                // The cap keeps the retry delay at no more than 15 000 ms.
                if (requestFailCount >= 3) {
                    requestFailCount = 3;
                }

                // switch between the two endpoints after two failures on the current one
                if (ctripRequestFailCount >= 2) {
                    // Example: two failures on the default endpoint set this flag and zero that
                    // count, so the next fetch uses the absolute URL. Two failures there switch
                    // back.
                    requestFailUsingV4AliYun = true;
                    ctripRequestFailCount = 0;
                } else if (aliYunRequestFailCount >= 2) {
                    requestFailUsingV4AliYun = false;
                    aliYunRequestFailCount = 0;
                }

                // Example: after a third failure, requestFailCount is 3, so the delay is 5000 × 3
                // = 15 000 ms.
                int requestLoopIntervalTime = requestFailRetryIntervalTime * requestFailCount;
                scheduleServerIPConfigRequestLoop(requestLoopIntervalTime);

            }
        });
    }

    /**
     * Returns null when neither memory nor storage holds data. It returns an empty list when the
     * tag is absent. Otherwise it returns a new list holding the same model objects.
     */
    public ArrayList<SeverIPDetailModel> serverIPArrayWithCategory(String tag) {
        ArrayList<SeverIPDetailModel> resultArray = null;
        ConcurrentHashMap<String, List<SeverIPDetailModel>> cachedAll = restoreServerIPConfigData();
        if (cachedAll != null && cachedAll.size() > 0) {
            resultArray = new ArrayList<SeverIPDetailModel>();
            List<SeverIPDetailModel> tempResult = cachedAll.get(tag);
            if (tempResult != null && tempResult.size() > 0) {
                resultArray.addAll(tempResult);
            }
        }
        return resultArray;
    }

    /**
     * 45 seconds, applied to every config request.
     */
    private static final int mTimeOut = 45 * 1000;

    public void addServerIPConfigCallback(ServerIPConfigCallBack callback) {
        serverIPConfigCallBacks.add(callback);
    }

    public void removeServerIPConfigCallback(ServerIPConfigCallBack callback) {
        serverIPConfigCallBacks.remove(callback);
    }

    /**
     * Overwrites both the item JSON and the oversea flag in one step.
     */
    private void storeServerIPConfigData(String jsonArray, int overseaFlag) {
        CTKVStorage.getInstance().remove(ServerIPConfigSPDomain, kServerIPConfigCacheKey);
        CTKVStorage.getInstance().setString(ServerIPConfigSPDomain, kServerIPConfigCacheKey, jsonArray);
        CTKVStorage.getInstance().setLong(ServerIPConfigSPDomain, kServerIPConfigOverseaKey,(long) overseaFlag);
    }

    /**
     * True when no response has been recorded yet, or when the time difference divided by 1000
     * reaches intervalTime. The absolute value makes the order of the two timestamps irrelevant.
     */
    private boolean isValidTimeInterval() {
        if (StringUtil.emptyOrNull(lastReqTimeStamp)) {
            return true;
        } else {
            long timeInterval = Math.abs(DateUtil.compareDateStringByLevel(DateUtil.getCurrentTime(), lastReqTimeStamp, 5) / 1000);
            if (timeInterval >= intervalTime) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the in-memory map whenever it is non-empty. Otherwise it loads from storage without
     * clearing. isOversea is reloaded from storage even when no item JSON is stored and null is
     * returned.
     */
    private ConcurrentHashMap<String, List<SeverIPDetailModel>> restoreServerIPConfigData(){
        if (cachedServerIPMap != null && cachedServerIPMap.size() > 0) {
            return cachedServerIPMap;
        }

        String jsonArray = CTKVStorage.getInstance().getString(ServerIPConfigSPDomain, kServerIPConfigCacheKey,"");
        isOversea = (int) CTKVStorage.getInstance().getLong(ServerIPConfigSPDomain, kServerIPConfigOverseaKey, 0);
        List<SeverIPItemModel> itemModelArray;
        if(TextUtils.isEmpty(jsonArray)){
            return null;
        }
        itemModelArray = (ArrayList<SeverIPItemModel>) JSON.parseArray(jsonArray, SeverIPItemModel.class);
        initCacheMaps(itemModelArray, false);
        return cachedServerIPMap;
    }

    /**
     * Items with an empty buName are skipped. A repeated buName keeps the later list. A null list
     * with clearCache true leaves the map empty.
     */
    private void initCacheMaps(List<SeverIPItemModel> itemModelArray, boolean clearCache) {

        if (clearCache) {
            cachedServerIPMap.clear();
        }

        if (itemModelArray == null) {
            return;
        }

        for (int i = 0; i < itemModelArray.size(); i++) {
            SeverIPItemModel tempModel = itemModelArray.get(i);
            String key = tempModel.buName;
            if (!TextUtils.isEmpty(key)) {
                cachedServerIPMap.put(key, tempModel.valideIPList);
            }
        }
    }

    public static void setServerIpDataProvider(ServerIpDataProvider locationDataProvider) {
        serverIpDataProvider = locationDataProvider;
    }

    /**
     * Updated on every non-null response and read only by isValidTimeInterval.
     */
    private static String lastReqTimeStamp = "";
    /**
     * Reads minutes from "serverIPRequestIntervalTime" and returns milliseconds. For example, 10
     * gives 600 000. A missing config or an exception falls back to 5 minutes.
     */
    private int getConfigRequestLoopIntervalTime() {
        int requestLoopIntervalTime = 5;
        try {
            CtripMobileConfigManager.CtripMobileConfigModel config = CtripMobileConfigManager.getMobileConfigModelByCategory("CommunicationConfig");
            if (config != null) {
                JSONObject configJSON = config.configJSON();
                if (configJSON != null) {
                    requestLoopIntervalTime = configJSON.optInt("serverIPRequestIntervalTime", 5);
                }
            }
        } catch (Exception e) {
            LogUtil.e("ServerIPConfigManager", "getConfigRequestLoopIntervalTime exception.", e);
        }
        return requestLoopIntervalTime * 60 * 1000;
    }

    /**
     * Reads "serverIPV4Enable". It defaults to true when the config, its JSON or the key is
     * missing, or when an exception is thrown.
     */
    private boolean getUsingV4Config() {
        boolean isUsingV4 = true;
        try {
            CtripMobileConfigManager.CtripMobileConfigModel config = CtripMobileConfigManager.getMobileConfigModelByCategory("CommunicationConfig");
            if (config != null) {
                JSONObject configJSON = config.configJSON();
                if (configJSON != null) {
                    isUsingV4 = configJSON.optBoolean("serverIPV4Enable", true);
                }
            }
        } catch (Exception e) {
            LogUtil.e("ServerIPConfigManager", "getUsingV4Config exception.", e);
        }
        return isUsingV4;
    }

    /**
     * Removing the pending runnable first keeps at most one fetch queued on the main handler. A
     * new schedule replaces the earlier one.
     */
    private void scheduleServerIPConfigRequestLoop(int loopTime) {
        try {
            ThreadUtils.getMainHandler().removeCallbacks(delayTaskRunnable);
            ThreadUtils.getMainHandler().postDelayed(delayTaskRunnable, loopTime);
        } catch (Exception e) {
            LogUtil.e("ServerIPConfigManager", "error when scheduleServerIPConfigRequestLoop", e);
        }
    }

    /**
     * Each scheduled run goes through the same isSended and main-process checks as a direct call.
     */
    private Runnable delayTaskRunnable = new Runnable() {
        @Override
        public void run() {
            fetchSeverIPConfigFromServer();
        }
    };

    private static final String ALIYUNREQURL = "https://devwireless.ctrip.com/api/json/getServerIP";

}
