/*
 * Keeps A/B experiment results for the app and answers lookups by experiment code.
 * sendGetABTestModels posts a request carrying the stored update time and the list of codes that
 * were looked up but not found. parseResponse then stores each result in abTestMap and in the
 * "BaseABTesingStorageSP" domain, notifies the registered callbacks and broadcasts
 * ABTEST_REQ_FINISH, and a new request is scheduled five minutes after every reply or error. A
 * lookup tries the optional filter, then the kept overrides in localAbTestMap, then the stored
 * overrides and abTestMap, and finally storage, logging the first hit for each code. getInstance
 * must run before the other members, because it creates the shared static collections.
 */
package ctrip.android.service.abtest;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.httpv2.badnetwork.BadNetworkConfig;
import ctrip.android.service.ServiceLog;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.foundation.util.AppInfoUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.TaskController;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton. Nearly all state is static, so the one instance mostly routes calls to shared maps
 * and sets.
 */
public class CtripABTestingManager {

    /**
     * Holds the server results keyed by expCode, plus bookkeeping keys that start with "__".
     */
    private static final String ABTestingSPDomain = "BaseABTesingStorageSP";
    /**
     * Holds manually kept override results keyed by expCode. It is written only by
     * addKeepAbTestItem and addKeepAbTestItems.
     */
    private static final String ABTestingLocalSPDomain = "BaseABTestingLocalStorageSP";
    /**
     * Holds a JSON array of codes that were looked up without a result. The "__" prefix keeps
     * getCachedABTestExpArray from parsing it as a result.
     */
    private static final String STORAGEKEY_SUB = "__abCachedSub__";
    /**
     * Holds the server's lastUpdateTime, which the next GetABTestRequest sends back.
     */
    private static final String STORAGEKEY_TIME = "__abCachedUpdateTime__";
    private static final String TAG = "CtripABTestingManager";
    private static volatile CtripABTestingManager abTestingManager = null;
    /**
     * Codes with no result found. The whole set is rewritten to storage on each add, so the set
     * grows for the life of the process.
     */
    private static Set supplementSet = null;
    /**
     * Codes whose o_abtest_expresult trace was already sent in this process, so that trace goes
     * out once per code.
     */
    private static Set ubtCached = null;
    private static ABTestFilter abTestFilter = null;
    /**
     * Stays -1 until the first response is handled, then holds wall-clock milliseconds. It drives
     * both throttling and whether new callbacks fire at once.
     */
    private static long lastReqTimeStamp = -1;
    /**
     * 300000 ms is five minutes. It serves as both the minimum gap between requests and the delay
     * before the next request.
     */
    private static final long intervalTime = 300000; // 5min

    /**
     * Callbacks are not cleared after they fire, so each later response calls them again until
     * removeABTestResultCallback. The copy-on-write list lets parseResponse iterate while other
     * threads add or remove.
     */
    private List<OnABResultCallback> onABResultCallbacks = new CopyOnWriteArrayList<OnABResultCallback>();

    /**
     * Override results. In lookups and in getAbtestResultListMixLocal they win over abTestMap
     * entries with the same code. The map is created lazily by getLocalAbTestMap.
     */
    private static ConcurrentHashMap<String, CtripABTestResultModel> localAbTestMap;

    /**
     * In-memory cache of server results, filled by responses, storage reads and
     * setAbtestResultList.
     */
    private static ConcurrentHashMap<String, CtripABTestResultModel> abTestMap;

    public static final String ABTEST_REQ_FINISH = "ABTEST_REQ_FINISH";

    /**
     * Serializes the entire set as a JSON array on each call. Any failure is only logged.
     */
    private void addIntoSupplement(String key) {
        try {
            supplementSet.add(key);
            String value = JSON.toJSONString(supplementSet.toArray());
            CTKVStorage.getInstance().setString(ABTestingSPDomain, STORAGEKEY_SUB, value);
        } catch (Exception e) {
            LogUtil.e("error when addIntoSupplement");
        }
    }

    /**
     * If a response was already handled, the callback runs right away on the caller's thread and
     * is not stored. Otherwise it waits in the list for parseResponse.
     */
    public void addABTestResultCallback(OnABResultCallback onABResultCallback) {
        if(onABResultCallback == null)
            return;
        if(lastReqTimeStamp != -1) {//已经获取过ABTest数值了
            onABResultCallback.onResult();
        } else {
            onABResultCallbacks.add(onABResultCallback);
        }
    }

    /**
     * Writes the override to memory and to the local domain under its expCode. An empty code is
     * ignored.
     */
    public void addKeepAbTestItem(CtripABTestResultModel model) {
        if (StringUtil.isEmpty(model.expCode))
            return;
        if (getLocalAbTestMap() != null) {
            getLocalAbTestMap().put(model.expCode, model);
        }
        CTKVStorage.getInstance().setString(ABTestingLocalSPDomain, model.expCode, JSON.toJSONString(model));
    }

    /**
     * Same as addKeepAbTestItem for each element, with the memory and storage writes done per
     * item.
     */
    public void addKeepAbTestItems(List<CtripABTestResultModel> lst) {
        if (lst == null || lst.isEmpty()) return;
        for (CtripABTestResultModel item : lst) {
            if (getLocalAbTestMap() != null) {
                getLocalAbTestMap().put(item.expCode, item);
            }
            CTKVStorage.getInstance().setString(ABTestingLocalSPDomain, item.expCode, JSON.toJSONString(item));
        }
    }

    /**
     * A mutable box, so the lookup Runnable can set the model that the enclosing method later
     * reads or hands to the callback.
     */
    static class GetABTestHolder {
        CtripABTestResultModel model;
    }

    public interface AsyncABResultCallback {
        void onResult(@Nullable CtripABTestResultModel model);
    }

    /**
     * With a null callback, this runs the whole lookup on the caller's thread and returns the
     * model. With a callback, it returns null and reports the model later from a background
     * thread. An invalid client ID reports null to the callback too. An empty code returns null
     * without ever calling the callback.
     */
    private CtripABTestResultModel getABTestResultModelByExpCodeInner(final String expCode, final Map<String, Object> paramMap, final AsyncABResultCallback callback) {
        final long startTime = SystemClock.elapsedRealtime();
        if (!isValidClientID()) {
            if (callback != null)
                callback.onResult(null);
            return null;
        }

        if (StringUtil.emptyOrNull(expCode)) {
            return null;
        }

        //filter
        CtripABTestResultModel resultModel = null;
        // A filter hit is returned as-is, skipping the override map, storage, supplement tracking
        // and trace logging.
        if (abTestFilter != null) {
            resultModel = abTestFilter.extABTestfilter(expCode, paramMap);
            if (resultModel != null) {
                if (callback != null)
                    callback.onResult(resultModel);
                return resultModel;
            }
        }

        // An override in memory wins outright. abTestMap and the stored server value are only
        // consulted when no override is cached.
        if (localAbTestMap != null && localAbTestMap.containsKey(expCode)) {
            resultModel = localAbTestMap.get(expCode);
        } else {
            // locally stored overrides are only read in debug or non-release builds
            if(LogUtil.xlgEnabled() || !ctrip.android.basebusiness.env.Package.isMCDReleasePackage()){
                resultModel = getABTestingResultFromLocalSP(expCode);
            }
            if(resultModel == null){
                resultModel = abTestMap.get(expCode);
            }
        }

        // From here on, a null model means a storage read is still needed. On the callback path
        // that read runs off the caller's thread.
        final GetABTestHolder holder = new GetABTestHolder();
        holder.model = resultModel;
        final Runnable searchABResult = new Runnable() {
            @Override
            public void run() {
                // getABTestingResultFromSP also refreshes both memory maps, so the next lookup for
                // this code is served from memory.
                if (holder.model == null){
                    //SharePreference data
                    holder.model = getABTestingResultFromSP(expCode);
                }

                // A miss is recorded so the next GetABTestRequest lists this code in
                // supplementList.
                if (holder.model == null) {
                    addIntoSupplement(expCode);
                } else {
                    //log
                    Map<String, Object> thisMap = new HashMap<String, Object>();
                    if (paramMap != null) {
                        for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
                            thisMap.put(entry.getKey(), entry.getValue());
                        }
                    }
                    thisMap.put("ExpCode", holder.model.expCode);
                    thisMap.put("ExpResult", holder.model.expResult);
                    thisMap.put("AppId", AppInfoConfig.getAppId());
                    thisMap.put("SystemCode", AppInfoConfig.getSystemCode());
                    thisMap.put("ClientVersion", AppInfoConfig.getAppInnerVersionCode());
                    thisMap.put("SourceID", AppInfoConfig.getSourceId());
                    thisMap.put("UserID", AppInfoConfig.getUserId());
                    thisMap.put("ClientCode", AppInfoConfig.getClientId());
                    // The result trace goes out once per code per process. The dev trace below is
                    // sent on every hit.
                    if (!TextUtils.isEmpty(holder.model.expCode) && !ubtCached.contains(holder.model.expCode)) {
                        ubtCached.add(holder.model.expCode);
                        UBTLogUtil.logTrace("o_abtest_expresult", thisMap);
                    }
                    UBTLogUtil.logDevTrace("o_abtest_success", thisMap);
                }
                    ServiceLog.e("timeClock_ab", "ab get from sp cost:" + (SystemClock.elapsedRealtime() - startTime));
            }
        };
        // The synchronous path returns straight after the lookup, so the timing log below covers
        // only the asynchronous path.
        if(callback == null){
            searchABResult.run();
            return holder.model;
        } else {
            ThreadUtils.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    searchABResult.run();
                    ServiceLog.e("timeClock_ab", "ab get key async cost:" + (SystemClock.elapsedRealtime() - startTime));
                    // Runs on the background thread. It receives null when every source missed.
                    callback.onResult(holder.model);
                }
            });
        }
        ServiceLog.e("timeClock_ab", "ab get key cost:" + (SystemClock.elapsedRealtime() - startTime));
        return null;
    }

    /**
     * Reads both domains. A parsed server value is cached in abTestMap. If a local override string
     * exists, its parse replaces the result and is cached in localAbTestMap. Example: with both
     * stored, the override is returned. If the override string fails to parse, the result is null,
     * even though the server value was already cached.
     */
    private CtripABTestResultModel getABTestingResultFromSP(String expCode) {
        if (expCode == null) {
            return null;
        }

        String jsonStorageStr = CTKVStorage.getInstance().getString(ABTestingLocalSPDomain, expCode, "");
        String localStorageStr = CTKVStorage.getInstance().getString(ABTestingSPDomain, expCode, "");
        CtripABTestResultModel abTestModel = null;

        if (!TextUtils.isEmpty(localStorageStr)) {
            abTestModel = parseModelFromJson(localStorageStr);
            if (abTestModel != null) {
                abTestMap.put(expCode, abTestModel);
            }
        }

        if (!TextUtils.isEmpty(jsonStorageStr)) {
            abTestModel = parseModelFromJson(jsonStorageStr);
            //add to cached
            if (getLocalAbTestMap() != null && abTestModel != null) {
                getLocalAbTestMap().put(expCode, abTestModel);
            }
        }

        return abTestModel;
    }

    public CtripABTestResultModel getABTestResultModelByExpCode(final String expCode, final Map<String, Object> paramMap) {
        return getABTestResultModelByExpCodeInner(expCode, paramMap, null);
    }

    /**
     * Does nothing when the callback or the code is null, so the callback is not called in that
     * case.
     */
    public void getABTestResultModelByExpCode(final String expCode, final Map<String, Object> paramMap, final AsyncABResultCallback callback){
        if(callback == null || expCode == null){
            return;
        }

        getABTestResultModelByExpCodeInner(expCode, paramMap, callback);
        return;
    }

    /**
     * Reads only the override domain and caches a parsed hit in localAbTestMap. An empty or
     * unparsable value gives null.
     */
    public CtripABTestResultModel getABTestingResultFromLocalSP(String expCode) {
        String jsonStorageStr = CTKVStorage.getInstance().getString(ABTestingLocalSPDomain, expCode, "");
        CtripABTestResultModel abTestModel = null;

        if (!TextUtils.isEmpty(jsonStorageStr)) {
            abTestModel = parseModelFromJson(jsonStorageStr);
            //add to cached
            if (getLocalAbTestMap() != null && abTestModel != null) {
                getLocalAbTestMap().put(expCode, abTestModel);
            }
        }

        return abTestModel;
    }

    public ArrayList<CtripABTestResultModel> getAbtestResultList() {
        return getCachedABTestExpArray();
    }

    /**
     * Walks the stored server results and swaps in the override for any code that has one.
     * Overrides without a matching stored server result are not included.
     */
    public ArrayList<CtripABTestResultModel> getAbtestResultListMixLocal() {
        ArrayList<CtripABTestResultModel> myabTestSet = getCachedABTestExpArray();
        ArrayList<CtripABTestResultModel> resultAbTestSet = new ArrayList<CtripABTestResultModel>();
        ConcurrentHashMap<String, CtripABTestResultModel> localAbMap = getLocalAbTestMap();
        for (CtripABTestResultModel model : myabTestSet) {
            if (model == null) continue;
            if (localAbMap.containsKey(model.expCode)) {
                resultAbTestSet.add(localAbMap.get(model.expCode));
            } else {
                resultAbTestSet.add(model);
            }
        }
        return resultAbTestSet;
    }

    /**
     * Creates the map on first use. Callers can therefore treat the result as non-null.
     */
    public static ConcurrentHashMap<String, CtripABTestResultModel> getLocalAbTestMap() {
        if (localAbTestMap == null) {
            localAbTestMap = new ConcurrentHashMap<String, CtripABTestResultModel>();
        }
        return localAbTestMap;
    }

    /**
     * Reads every entry from MMKV when the domain exists there, otherwise from SharedPreferences.
     * Bookkeeping keys starting with "__" are skipped. Each remaining key is re-read as a string,
     * parsed and refreshed into abTestMap. Unparsable entries are dropped from the returned list.
     */
    public synchronized ArrayList<CtripABTestResultModel> getCachedABTestExpArray() {
        Map<String, ?> savedValues;

        if(CTKVStorage.getInstance().isMMKVContainsDomain(ABTestingSPDomain)){
            savedValues = CTKVStorage.getInstance().getAllStringValueFromMMKV(ABTestingSPDomain);
        }else{
            savedValues = CTKVStorage.getInstance().getSharedPreferencesAllKV(ABTestingSPDomain);
        }
        ArrayList<CtripABTestResultModel> myabTestSet = new ArrayList<CtripABTestResultModel>();
        if (savedValues == null || savedValues.isEmpty()) {
            return myabTestSet;
        }
        for (Map.Entry<String, ?> entry : savedValues.entrySet()) {
            if (entry.getKey() != null && !entry.getKey().startsWith("__")) {
                String jsonStr = CTKVStorage.getInstance().getString(ABTestingSPDomain, entry.getKey(), "");
                if (!TextUtils.isEmpty(jsonStr)) {
                    CtripABTestResultModel example = parseModelFromJson(jsonStr);
                    if (example != null) {
                        abTestMap.put(entry.getKey(), example);
                        myabTestSet.add(example);
                    }
                }
            }
        }
        return myabTestSet;
    }

    /**
     * Double-checked init on a volatile field. The static sets and abTestMap are created only here,
     * so other members touching them before the first getInstance would hit null.
     */
    public static CtripABTestingManager getInstance() {
        if (abTestingManager == null) {
            synchronized (CtripABTestingManager.class) {
                if (abTestingManager == null) {
                    supplementSet = Collections.synchronizedSet(new HashSet());
                    ubtCached = Collections.synchronizedSet(new HashSet());
                    abTestMap = new ConcurrentHashMap<>();
                    abTestingManager = new CtripABTestingManager();
                }
            }
        }
        return abTestingManager;
    }

    /**
     * The filter is static and is checked before every lookup. Passing null turns filtering off.
     */
    public void init(ABTestFilter filter) {
        abTestFilter = filter;
    }

    /**
     * Lookups and requests are skipped when the client ID is empty or equals the fixed all-zero
     * string.
     */
    private boolean isValidClientID() {
        String clientID = AppInfoConfig.getClientId();
        return !StringUtil.emptyOrNull(clientID) && !clientID.equals("00000000000000000000");
    }
    /**
     * Always true before the first response. Example: with the last response at 1,000,000 ms and
     * now at 1,200,000 ms, the gap of 200,000 is under 300,000, so the result is false. Math.abs
     * also lets a clock set back by five minutes or more pass.
     */
    private static boolean isValidTimeInterval() {
        if (lastReqTimeStamp == -1)
            return true;
        return Math.abs(System.currentTimeMillis() - lastReqTimeStamp) >= intervalTime;
    }

    /**
     * Parse errors are logged and give null, so callers treat bad JSON as a missing result.
     */
    private CtripABTestResultModel parseModelFromJson(String json) {
        try {
            return JSON.parseObject(json, CtripABTestResultModel.class);
        } catch (Exception e) {
            ServiceLog.e("timeClock_ab",e.getMessage());
        }
        return null;
    }

    /**
     * Updates memory only and writes nothing to storage. Entries with an empty code are skipped.
     */
    public void setAbtestResultList(List<CtripABTestResultModel> mModels) {
        if (mModels != null && mModels.size() > 0) {
            for (int i = 0; i < mModels.size(); i++) {
                CtripABTestResultModel example = mModels.get(i);
                if (!TextUtils.isEmpty(example.expCode)) {
                    abTestMap.put(example.expCode, example);
                }
            }
        }
    }

    /**
     * Do not obfuscate this class. Class name and field name are used in serialization.
     */
    @ProguardKeep
    public static class GetABTestRequest {

        public String expCodes = null;
        public String clientID = null;
        public String appId = null;
        public String lastUpdateTime = null;
        public JSONArray supplementList = null;

        /**
         * Built fresh for every request, so it carries the latest stored update time and
         * supplement list. expCodes is always sent empty. clientID stays null if the lookup
         * throws.
         */
        public GetABTestRequest() {
            expCodes = "";
            appId = AppInfoConfig.getAppId();
            //取sp.xml
            lastUpdateTime = CTKVStorage.getInstance().getString(ABTestingSPDomain, STORAGEKEY_TIME, "");
            String listStr = CTKVStorage.getInstance().getString(ABTestingSPDomain, STORAGEKEY_SUB, "");
            if (!TextUtils.isEmpty(listStr))
                supplementList = JSON.parseArray(listStr);
            try {
                clientID = ClientID.getClientID();
            } catch (Exception e) {
                LogUtil.e("error when get clientId", e);
            }
            LogUtil.e("current clientId:" + clientID);
        }

        public String getPath() {
            return "16647/getABTestData.json";
        }
    }

    /**
     * Do not obfuscate this class. Class name and field name are used in serialization.
     */
    @ProguardKeep
    public static class GetABTestResponse {

        /**
         * result holds a JSON array of CtripABTestResultModel, which parseResponse reads after
         * rewriting True and False.
         */
        public String result;
        public String lastUpdateTime;
    }

    /**
     * Do not obfuscate this class. Class name and field name are used in serialization.
     */
    @ProguardKeep
    public static class CtripABTestResultModel {

        public String expCode;
        public String beginTime;
        public String endTime;
        public String end;
        public String expVersion;
        public String expDefaultVersion;
        public boolean state;
        public JSONObject attrs;
        public String expResult = "";

        /**
         * These defaults stay in place for fields missing from the JSON, so absent strings read as
         * empty rather than null.
         */
        public CtripABTestResultModel() {
            expCode = "";
            beginTime = "";
            endTime = "";
            end = "";
            expVersion = "";
            expDefaultVersion = "";
            state = false;
            attrs = null;
        }
    }

    /**
     * A local broadcast, seen only by receivers in this process. It is sent after both success and
     * error.
     */
    private void sendABTestFinishMsg() {
        final Intent intent = new Intent(ABTEST_REQ_FINISH);
        LocalBroadcastManager.getInstance(FoundationContextHolder.getContext()).sendBroadcast(intent);
    }

    /**
     * Runs only in the main process, with a valid client ID, and either before any response or at
     * least five minutes after the last one. Each reply or error schedules another call five
     * minutes later. After an error lastReqTimeStamp is unchanged, so the retry passes the
     * interval check again.
     */
    public void sendGetABTestModels() {
        long startTime = SystemClock.elapsedRealtime();
        if (!isValidClientID() || !isValidTimeInterval())
            return;

        // only request from the main process
        boolean isMainProcess = AppInfoUtil.isMainProcess(FoundationContextHolder.getContext());
        if(!isMainProcess){
            return;
        }

        GetABTestRequest req = new GetABTestRequest();
        CTHTTPRequest request = CTHTTPRequest.buildHTTPRequest(req.getPath(), req, GetABTestResponse.class);
        BadNetworkConfig badNetworkConfig = new BadNetworkConfig(false);
        request.setBadNetworkConfig(badNetworkConfig);

        // The request has a 45-second timeout. An error still broadcasts the finish message, so
        // listeners are not left waiting.
        CTHTTPClient.getInstance().sendRequest(request.timeout(45 * 1000), new CTHTTPCallback<GetABTestResponse>() {
            @Override
            public void onError(CTHTTPError error) {
                //App FinishMessage
                sendABTestFinishMsg();
                //5min 重试
                ThreadUtils.runOnTimerThread(new Runnable() {
                    @Override
                    public void run() {
                        sendGetABTestModels();
                    }
                }, intervalTime);
            }

            @Override
            public void onResponse(CTHTTPResponse<GetABTestResponse> response) {

                // The response is handled on a worker thread. The timestamp is set before parsing,
                // so even a failed parse starts the five-minute throttle and makes new callbacks
                // fire at once.
                TaskController.get().executeRunnableOnThread(new Runnable() {
                    @Override
                    public void run() {
                        lastReqTimeStamp = System.currentTimeMillis();
                        parseResponse(response.responseBean);

                        //App FinishMessage
                        sendABTestFinishMsg();
                        //5min 重试
                        ThreadUtils.runOnTimerThread(new Runnable() {
                            @Override
                            public void run() {
                                sendGetABTestModels();
                            }
                        }, intervalTime);
                    }
                });
            }
        });
        ServiceLog.e("timeClock_ab","ab send abtest:"+(SystemClock.elapsedRealtime()-startTime));
    }

    private void parseResponse(GetABTestResponse response) {
        String real;
        try {
            // Every "True" and "False" substring is lowercased, including any inside string
            // values, before the JSON array is parsed.
            real = StringUtil.replaceStr(StringUtil.replaceStr(response.result, "True", "true"), "False", "false");
            List<CtripABTestResultModel> mModels = JSON.parseArray(real, CtripABTestResultModel.class);
            if (mModels != null && mModels.size() > 0) {
                for (int i = 0; i < mModels.size(); i++) {
                    CtripABTestResultModel example = mModels.get(i);
                    if (!TextUtils.isEmpty(example.expCode)) {
                        abTestMap.put(example.expCode, example);
                        // Persisted under the experiment code, which getCachedABTestExpArray and
                        // getABTestingResultFromSP later read back.
                        CTKVStorage.getInstance().setString(ABTestingSPDomain, example.expCode, JSON.toJSONString(example));
                    }
                }
                // The update time is stored only when at least one model arrived. An empty reply
                // keeps the previous value.
                CTKVStorage.getInstance().setString(ABTestingSPDomain, STORAGEKEY_TIME, response.lastUpdateTime);
            }
            // Callbacks fire even for an empty list. An exception in one is logged and does not
            // stop the rest.
            for (OnABResultCallback onABResultCallback : onABResultCallbacks) {
                try{
                    onABResultCallback.onResult();
                } catch (Exception e){
                    ServiceLog.e("abtest", e.getMessage());
                }
            }

            Map<String, String> logMap = new HashMap<String, String>();
            // increaseCnt counts the models in this reply. totalCnt is the size of the whole
            // in-memory cache after merging.
            long currentCnt = mModels != null ? mModels.size() : 0;
            long totalCnt = abTestMap != null ? abTestMap.size() : 0;
            logMap.put("increaseCnt", "" + currentCnt);
            logMap.put("totalCnt", "" + totalCnt);
            UBTLogUtil.logDevTrace("o_abtest_req_success", logMap);
        } catch (Exception e) {
            e.printStackTrace();
            ServiceLog.e(TAG, "ABTest onFinish error:" + e);
        }
    }

    /**
     * Unlike the lookup trace, this is sent on every call with IsManual set to "1". An empty code
     * sends nothing.
     */
    public void logCustomerABTestInfo(String expCode, String expResult, Map<String, String> otherArgs) {
        if(TextUtils.isEmpty(expCode))
            return;

        Map<String, String> thisMap = new HashMap<String, String>();
        if (otherArgs != null && !otherArgs.isEmpty()) {
            thisMap.putAll(otherArgs);
        }
        thisMap.put("ExpCode", expCode);
        thisMap.put("ExpResult", expResult);
        thisMap.put("AppId", AppInfoConfig.getAppId());
        thisMap.put("SystemCode", AppInfoConfig.getSystemCode());
        thisMap.put("ClientVersion", AppInfoConfig.getAppInnerVersionCode());
        thisMap.put("SourceID", AppInfoConfig.getSourceId());
        thisMap.put("UserID", AppInfoConfig.getUserId());
        thisMap.put("ClientCode", AppInfoConfig.getClientId());
        thisMap.put("IsManual","1");
        UBTLogUtil.logTrace("o_abtest_expresult", thisMap);
    }


    public void removeABTestResultCallback(OnABResultCallback onABResultCallback){
        onABResultCallbacks.remove(onABResultCallback);
    }

    public interface OnABResultCallback {
        public void onResult();
    }

    /**
     * Removes the override from both memory and the local domain, but only when the memory map
     * already holds that code. An override present only in storage is left there.
     */
    public void removeKeepAbTestItem(CtripABTestResultModel model) {
        if (StringUtil.isEmpty(model.expCode))
            return;
        if (getLocalAbTestMap() != null && getLocalAbTestMap().containsKey(model.expCode)) {
            getLocalAbTestMap().remove(model.expCode);
            CTKVStorage.getInstance().remove(ABTestingLocalSPDomain, model.expCode);
        }
    }
}
