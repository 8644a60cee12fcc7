/*
 * Keeps named configuration entries, each a category plus JSON text, caching them in memory maps
 * and in key-value storage domains and answering lookups from them. A lookup checks the QR-scan
 * debug entries first, then the in-memory map, then stored local overrides, then stored fetched
 * entries. sendGetMobileConfigs fetches the full list from a remote endpoint. On a resultCode of 1
 * it replaces the cache, notifies waiters and reschedules itself. On an error it retries once
 * without the SOTP proxy. All state is static and shared across threads: the maps, the in-flight
 * flag, the last response time, and the per-category waiter lists.
 */
package ctrip.android.service.mobileconfig;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;

import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.httpv2.badnetwork.BadNetworkConfig;
import ctrip.android.service.ServiceLog;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.foundation.util.AppInfoUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CtripMobileConfigManager {
   private static final String BaseMobileConfigStorageSPLocalDomain = "BaseMobileConfigStorageSPLocal";
   private static final String BaseMobileConfigStorageSPDomain = "BaseMobileConfigStorageSP";
   private static final String BaseMobileConfigStorageSPDomain_MCDDebug = "BaseMobileConfigStorageSPMCDDebug";
   /**
    * Five minutes in milliseconds, 300000. It is both the minimum gap between fetches and the
    * delay before each scheduled refetch.
    */
   private static final long intervalTime = 5*60 * 1000;
   /**
    * Created lazily by initialConfigMap and null until the first write, so readers null-check it.
    * It holds fetched entries, entries cached by reads, and local overrides.
    */
   private static Map<String, CtripMobileConfigModel> configMap;
   private static Map<String, CtripMobileConfigModel> mcdDebugTestConfigMap;//数据来源于开发过程中（QA测试时）的调试工具（扫码）
   /**
    * Waiters keyed by category. getMobileConfigModelByCategoryWhenReady creates the lists,
    * covertAndCacheConfigs drains them, and each list is guarded by its own monitor.
    */
   private static Map<String, List<AsyncCtripMobileConfigCallBackWrapper>> asyncCtripMobileConfigCallBacks =
           Collections.synchronizedMap(new HashMap<String, List<AsyncCtripMobileConfigCallBackWrapper>>());
   /**
    * A value of -1 means no response has arrived yet, which makes isNeedSendService return true.
    */
   private static long lastReqTimeStamp = -1;
   /**
    * Set to true just before a request is sent and set back to false in both onError and
    * onResponse. While it is true, new calls only queue their callback.
    */
   private static boolean sendingStatus = false;
   /**
    * Categories already reported by logGetConfigData, so each category is traced at most once per
    * process.
    */
   private static Set ubtCached = Collections.synchronizedSet(new HashSet());

   /**
    * Non-empty content is parsed into the debug map, and empty content removes the category from
    * it. The storage write runs in both branches, so clearing is persisted as well.
    */
   public static void addQRCodeScanMobileConfigModel(String category, String content) {
       if (TextUtils.isEmpty(category)) {
           return;
       }
       initialMCDDebugConfigMap();
       if (!TextUtils.isEmpty(content)) {
           CtripMobileConfigModel model = parseModelFromJson(category, content);
           if (model != null) {
               mcdDebugTestConfigMap.put(category, model);
           }
       } else {
           if (mcdDebugTestConfigMap.containsKey(category)) {
               mcdDebugTestConfigMap.remove(category);
           }
       }
       CTKVStorage.getInstance().setString(BaseMobileConfigStorageSPDomain_MCDDebug, category, content);
   }

    public static interface AsyncCtripMobileConfigCallBack {
        void getCtripMobileConfigModel(@Nullable CtripMobileConfigModel model);
    }

    public static interface CtripMobileConfigCallBack {
        void mobileConfigCallback(boolean isSuccess);
    }

    /**
     * The copy-on-write list lets the notify loops iterate over a snapshot while other threads add
     * callbacks through innerSendGetMobileConfigs.
     */
    private static List<CtripMobileConfigCallBack> mobileConfigCallBacks = new CopyOnWriteArrayList<>();

    @ProguardKeep
    public static class CtripMobileConfigModel {
        public String configCategory = "";
        public String configContent = "";
        public JSONObject jsonObjContent = null;

        /**
         * 优先返回已解析的JSON对象，避免每次读取都重新构建
         */
        public JSONObject configJSON() {
            // The cached object is returned only when jsonObjContent is set. Otherwise the content
            // is parsed on every call, and invalid JSON prints the stack trace and yields null.
            if (jsonObjContent != null) {
                return jsonObjContent;
            }
            JSONObject object = null;
            try {
                object = new JSONObject(configContent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }

        /**
         * A parse failure is logged and stores null, overwriting any earlier parsed object.
         */
        public void parseToJsonObject() {
            JSONObject object = null;
            try {
                object = new JSONObject(configContent);
            } catch (JSONException e) {
                LogUtil.e("CtripMobileConfigManager", "parseToJsonObject exception", e);
            }
            jsonObjContent = object;
        }

    }

    /**
     * Returns false while a request is in flight and true before any response. After that it
     * returns true once five minutes have passed. Example: last response at 1,000,000 and now
     * 1,200,000 gives 200,000, which is below 300,000, so false. Math.abs also lets a clock moved
     * back by five minutes or more count as elapsed.
     */
    private static boolean isNeedSendService() {
        if (sendingStatus) {
            return false;
        }
        if (lastReqTimeStamp == -1) {
            return true;
        }
        return Math.abs(System.currentTimeMillis() - lastReqTimeStamp) >= intervalTime;
    }

    /**
     * Always returns a model. For invalid JSON the model keeps the raw content, and jsonObjContent
     * is null.
     */
    private static CtripMobileConfigModel parseModelFromJson(String category, String content) {
        CtripMobileConfigModel configModel = new CtripMobileConfigModel();
        configModel.configCategory = category;
        configModel.configContent = content;
        configModel.parseToJsonObject();
        return configModel;
    }

    /**
     * A null or empty list leaves the existing cache untouched. Otherwise the memory map and the
     * fetched-storage domain are both wiped before the new entries are written. After this,
     * configMap holds the fetched model even for categories with a stored local override, and the
     * category lookup reads configMap first.
     */
    private static void covertAndCacheConfigs(List<CtripMobileConfigModel> configModels) {
        if (configModels == null || configModels.size() == 0) {
            return;
        }
        initialConfigMap().clear();
        CTKVStorage.getInstance().removeAllKeysByDomain(BaseMobileConfigStorageSPDomain);
        for (CtripMobileConfigModel configModel : configModels) {
            if (configModel == null) {
                continue;
            }
            CTKVStorage.getInstance().setString(BaseMobileConfigStorageSPDomain, configModel.configCategory, configModel.configContent);
            //init configMap
            configMap.put(configModel.configCategory, configModel);
            //callback
            List<AsyncCtripMobileConfigCallBackWrapper> callBackList = asyncCtripMobileConfigCallBacks.get(configModel.configCategory);
            // Removals are collected and applied after the loop, because removing inside the
            // for-each would throw ConcurrentModificationException.
            List<AsyncCtripMobileConfigCallBackWrapper> callBackListRemove = new ArrayList<>();
            if (callBackList == null) {
                continue;
            }
            synchronized (callBackList) {
                for (AsyncCtripMobileConfigCallBackWrapper listener : callBackList) {
                    if (listener == null) {
                        continue;
                    }
                    listener.getCtripMobileConfigModel(configModel);
                    if (!listener.retainCallback) {
                        callBackListRemove.add(listener);
                    }

                }
                callBackList.removeAll(callBackListRemove);
            }
        }
    }

    /**
     * Takes the key set from MMKV when it holds the domain and from SharedPreferences otherwise.
     * Each value is then re-read through getString rather than taken from the map. Parsed entries
     * are also put into configMap. Local and debug domains are not consulted, and empty values are
     * skipped.
     */
    public static List<CtripMobileConfigModel> getMobileConfigList() {
        long fromCacheTime = SystemClock.elapsedRealtime();
        Map<String, String> allKV = new HashMap<>();
        if (CTKVStorage.getInstance().isMMKVContainsDomain(BaseMobileConfigStorageSPDomain)) {
            allKV = CTKVStorage.getInstance().getAllStringValueFromMMKV(BaseMobileConfigStorageSPDomain);
        } else {
            allKV = CTKVStorage.getInstance().getSharedPreferencesAllKV(BaseMobileConfigStorageSPDomain);
        }
        List<CtripMobileConfigModel> configModels = new ArrayList<>();
        if (allKV == null || allKV.isEmpty()) {
            return configModels;
        }
        for (Map.Entry<String, String> entry : allKV.entrySet()) {
            String content = CTKVStorage.getInstance().getString(BaseMobileConfigStorageSPDomain, entry.getKey(), "");
            if (!TextUtils.isEmpty(content)) {
                CtripMobileConfigModel configModel = parseModelFromJson(entry.getKey(), content);
                if (configModel != null) {
                    configModels.add(configModel);
                    initialConfigMap().put(configModel.configCategory, configModel);
                }
            }
        }
        ServiceLog.e("timeClock_mobileconfig", "mobileconfig parse json cost:" + (SystemClock.elapsedRealtime() - fromCacheTime));
        return configModels;
    }

    /**
     * Starts from the stored fetched list and swaps in any stored local override for the same
     * category, also writing it into configMap. Categories that exist only as local overrides are
     * not included.
     */
    public static List<CtripMobileConfigModel> getMobileConfigListMixLocal() {
        List<CtripMobileConfigModel> models = CtripMobileConfigManager.getMobileConfigList();
        List<CtripMobileConfigModel> mixLocalModels = new ArrayList<>();
        for (CtripMobileConfigModel model : models) {
            String content = CTKVStorage.getInstance().getString(BaseMobileConfigStorageSPLocalDomain, model.configCategory, "");
            if (!TextUtils.isEmpty(content)) {
                model = parseModelFromJson(model.configCategory, content);
                initialConfigMap().put(model.configCategory, model);
            }
            mixLocalModels.add(model);
        }
        return mixLocalModels;
    }

    /**
     * The config argument is dereferenced, so it must be non-null.
     */
    public static void setLocalMobileConfig(String key, CtripMobileConfigModel config) {
        initialConfigMap().put(key, config);
        // The override is stored as the model's content, which becomes the model's configContent
        // when read back.
        CTKVStorage.getInstance().setString(BaseMobileConfigStorageSPLocalDomain, key, config.configContent);
    }

    /**
     * Dropping the memory entry as well makes the next lookup fall back to the fetched-storage
     * domain and cache that value again.
     */
    public static void recoverLocalMobileConfig(String key) {
        initialConfigMap().remove(key);
        CTKVStorage.getInstance().remove(BaseMobileConfigStorageSPLocalDomain, key);
    }

    /**
     * Reports lookup cost once per category. The category is added to ubtCached before the trace
     * is sent, so a failing trace call is not retried. Exceptions are swallowed so that logging
     * cannot break a lookup.
     */
    private static void logGetConfigData(String category, String costTime, boolean findInMemory) {
        try {
            if (TextUtils.isEmpty(category) || (ubtCached != null && ubtCached.contains(category))) {
                return;
            }
            ubtCached.add(category);
            Map<String, String> map = new HashMap<>();
            map.put("category", category);
            map.put("costTime", costTime);
            map.put("fromMemory", findInMemory ? "1" : "0");
            UBTLogUtil.logDevTrace("app_get_mobile_mcd_config", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A debug entry returns at once without a trace. On a memory miss the local-override domain is
     * read before the fetched domain, and any content found is parsed and cached. Example: for
     * category "a" with only a stored override, the first call parses it and logs findInMemory 0.
     * Later calls hit configMap and report 1.
     */
    public static CtripMobileConfigModel getMobileConfigModelByCategory(String category) {
        long t1 = SystemClock.elapsedRealtime();
        if (StringUtil.isEmpty(category)) {
            return null;
        }
        CtripMobileConfigModel configModel = getQRCodeScanMobileConfigModel(category);
        if (configModel != null) {
            return configModel;
        }
        boolean findInMemory = false;
        if (configMap != null) {
            configModel = configMap.get(category);
        }
        if (configModel == null) {
            String content = CTKVStorage.getInstance().getString(BaseMobileConfigStorageSPLocalDomain, category, "");
            if (TextUtils.isEmpty(content)) {
                content = CTKVStorage.getInstance().getString(BaseMobileConfigStorageSPDomain, category, "");
            }
            ServiceLog.e("timeClock_mobileconfig", "get mobileconfig from sp cost:" + (SystemClock.elapsedRealtime() - t1));
            if (!TextUtils.isEmpty(content)) {
                configModel = parseModelFromJson(category, content);
                if (configModel != null) {
                    initialConfigMap().put(category, configModel);
                }
            }
        } else {
            findInMemory = true;
        }
        String costTime = String.valueOf(SystemClock.elapsedRealtime() - t1);
        logGetConfigData(category, costTime, findInMemory);
        ServiceLog.e("timeClock_mobileconfig", "get mobileconfig all cost:" + costTime);
        return configModel;
    }

    /**
     * Delegates with singleRetainWhileConfigSync false, so the callback is dropped after its first
     * delivery from a fetch.
     */
    public static void getMobileConfigModelByCategoryWhenReady(final String category, AsyncCtripMobileConfigCallBack ctripMobileConfigCallBack) {
        getMobileConfigModelByCategoryWhenReady(category, ctripMobileConfigCallBack, false);
    }

    /**
     * @param category                   请求的业务线ID
     * @param ctripMobileConfigCallBack  回调
     * @param singleRetainWhileConfigSync 是否保留回调，以便配置下发后继续通知
     */
    public static void getMobileConfigModelByCategoryWhenReady(final String category, AsyncCtripMobileConfigCallBack ctripMobileConfigCallBack, boolean singleRetainWhileConfigSync) {
        // A null callback is ignored. The category list is created first, so a later fetch can
        // find any waiter added to it.
        if (ctripMobileConfigCallBack == null) {
            return;
        }
        long t1 = SystemClock.elapsedRealtime();
        final AsyncCtripMobileConfigCallBackWrapper wrapperCallBack = new AsyncCtripMobileConfigCallBackWrapper(ctripMobileConfigCallBack, singleRetainWhileConfigSync);
        // The map is synchronized and the lookup-or-create runs under its lock; each per-category
        // list is guarded by its own monitor.
        List<AsyncCtripMobileConfigCallBackWrapper> callBackListTmp;
        synchronized (asyncCtripMobileConfigCallBacks) {
            callBackListTmp = asyncCtripMobileConfigCallBacks.get(category);
            if (callBackListTmp == null) {
                callBackListTmp = new ArrayList<>();
                asyncCtripMobileConfigCallBacks.put(category, callBackListTmp);
            }
        }
        // On a memory hit the callback runs synchronously on the caller's thread. A retained
        // wrapper is queued first, so it also receives later fetched values.
        if (configMap != null && configMap.containsKey(category)) {
            // 有缓存的数据，直接给一份缓存的；需要保留时在列表里放一个回调以获取最新版的数据
            synchronized (callBackListTmp) {
                if (singleRetainWhileConfigSync) {
                    callBackListTmp.add(wrapperCallBack);
                }
            }
            ctripMobileConfigCallBack.getCtripMobileConfigModel(configMap.get(category));
        } else {
            final List<AsyncCtripMobileConfigCallBackWrapper> finalCallBackListTmp = callBackListTmp;
            // On a miss the full lookup, including storage reads, runs on a background thread. The
            // callback is then invoked from that thread under the list monitor.
            ThreadUtils.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    final CtripMobileConfigModel model = getMobileConfigModelByCategory(category);
                    synchronized (finalCallBackListTmp) {
                        // When nothing is found, the wrapper is queued whatever the retain flag
                        // is, so the waiter is called back by the next successful fetch carrying
                        // this category.
                        if (model == null) {
                            finalCallBackListTmp.add(wrapperCallBack);
                        } else {
                            if (singleRetainWhileConfigSync) {
                                finalCallBackListTmp.add(wrapperCallBack);
                            }
                            ServiceLog.e("timeClock_mobileconfig", "mobileconfig get mobileconfig when ready final ost:" + model.configContent + "===" + (SystemClock.elapsedRealtime() - t1));
                            ctripMobileConfigCallBack.getCtripMobileConfigModel(model);
                        }
                    }
                }
            });
        }
        ServiceLog.e("timeClock_mobileconfig", "mobileconfig get mobileconfig when ready cost:" + (SystemClock.elapsedRealtime() - t1));
    }

    /**
     * Values are copied under the map lock, and then each list is edited under its own monitor.
     * Matching is by identity on the wrapped callback, so every registration of it in any category
     * is removed.
     */
    public static void removeAsyncCtripMobileConfigCallBack(AsyncCtripMobileConfigCallBack ctripMobileConfigCallBack) {
        Iterator iterator;
        synchronized (asyncCtripMobileConfigCallBacks) {
            iterator = new ArrayList<>(asyncCtripMobileConfigCallBacks.values()).iterator();
        }
        while (iterator.hasNext()) {
            List<AsyncCtripMobileConfigCallBackWrapper> callbackList = (List<AsyncCtripMobileConfigCallBackWrapper>) iterator.next();
            if (callbackList == null) {
                continue;
            }
            synchronized (callbackList) {
                // 列表中保存的是包装对象，需按被包装的回调匹配
                Iterator<AsyncCtripMobileConfigCallBackWrapper> wrapperIterator = callbackList.iterator();
                while (wrapperIterator.hasNext()) {
                    AsyncCtripMobileConfigCallBackWrapper wrapper = wrapperIterator.next();
                    if (wrapper != null && wrapper.callBack == ctripMobileConfigCallBack) {
                        wrapperIterator.remove();
                    }
                }
            }
        }
    }

    public static void sendGetMobileConfigs(CtripMobileConfigCallBack mobileConfigCallBack) {
        sendGetMobileConfigs(false, mobileConfigCallBack);
    }

    /**
     * Public entry points always make the first attempt through the SOTP proxy, which is left
     * enabled.
     */
    public static void sendGetMobileConfigs(boolean isIncludeCorp, CtripMobileConfigCallBack mobileConfigCallBack) {
        innerSendGetMobileConfigs(isIncludeCorp, mobileConfigCallBack, true);
    }

    /**
     * The callback is registered before the checks, so a caller arriving during an in-flight
     * request is notified when that request completes.
     */
    private static void innerSendGetMobileConfigs(final boolean isIncludeCorp, final CtripMobileConfigCallBack mobileConfigCallBack, final boolean isNeedSotp) {
        if (mobileConfigCallBack != null) {
            mobileConfigCallBacks.add(mobileConfigCallBack);
        }
        if (sendingStatus) {
            return;
        }

        // When throttled or outside the main process, the caller is told true at once even though
        // no fetch ran. Its callback is then removed from the shared list.
        if (!isNeedSendService()
                || !AppInfoUtil.isMainProcess(FoundationContextHolder.getContext())) {
            if (mobileConfigCallBack != null) {
                mobileConfigCallBack.mobileConfigCallback(true);
                if (mobileConfigCallBacks.contains(mobileConfigCallBack)) {
                    mobileConfigCallBacks.remove(mobileConfigCallBack);
                }
            }
            return;
        }

        sendingStatus = true;
        final GetMobileConfigRequest request = new GetMobileConfigRequest();
        request.setIncludingPublic(isIncludeCorp);
        CTHTTPRequest<GetMobileConfigRespone> httpRequest =
                CTHTTPRequest.buildHTTPRequest(request.getPath(), request, GetMobileConfigRespone.class);
        // The request uses a 45-second timeout and a BadNetworkConfig built with false.
        httpRequest.timeout(45 * 1000);
        BadNetworkConfig badNetworkConfig = new BadNetworkConfig(false);
        httpRequest.setBadNetworkConfig(badNetworkConfig);
        // Only the retry after a failed first attempt bypasses the SOTP proxy.
        if (!isNeedSotp) {
            httpRequest.disableSOTPProxy(true);
        }
        CTHTTPClient.getInstance().sendRequest(httpRequest, new CTHTTPCallback<GetMobileConfigRespone>() {
            @Override
            public void onError(CTHTTPError ctHttpError) {
                // A first-attempt failure retries once without the proxy, passing a null callback
                // so that registered callbacks wait for the retry's outcome. A second failure
                // reports false to all of them, clears the list and schedules a fresh fetch after
                // five minutes.
                sendingStatus = false;
                if (isNeedSotp) {
                    innerSendGetMobileConfigs(isIncludeCorp, null, false);
                } else {
                    // Notifying and clearing run under the class lock, which is also taken on the
                    // response path.
                    synchronized (CtripMobileConfigManager.class) {
                        for (CtripMobileConfigCallBack callBack : mobileConfigCallBacks) {
                            if (callBack != null) {
                                callBack.mobileConfigCallback(false);
                            }
                        }
                        mobileConfigCallBacks.clear();
                    }
                    ThreadUtils.runOnTimerThread(new Runnable() {
                        @Override
                        public void run() {
                            sendGetMobileConfigs(null);
                        }
                    }, intervalTime);
                }

            }

            @Override
            public void onResponse(final CTHTTPResponse<GetMobileConfigRespone> response) {
                // The timestamp is set for any response, before resultCode is checked, so even a
                // response with another resultCode throttles requests for five minutes.
                lastReqTimeStamp = System.currentTimeMillis();
                sendingStatus = false;
                ThreadUtils.runOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only resultCode 1 replaces the cache and reports true. For any other
                        // code the registered callbacks stay queued until a later request
                        // completes.
                        if (response.responseBean.resultCode == 1) {
                            covertAndCacheConfigs(response.responseBean.configList);
                            synchronized (CtripMobileConfigManager.class) {
                                for (CtripMobileConfigCallBack callBack : mobileConfigCallBacks) {
                                    if (callBack != null) {
                                        callBack.mobileConfigCallback(true);
                                    }
                                }
                                mobileConfigCallBacks.clear();
                            }
                        }
                    }
                });
                // Every response schedules another fetch one interval later, which keeps the
                // configuration refreshing periodically. The scheduled call passes no callback.
                ThreadUtils.runOnTimerThread(new Runnable() {
                    @Override
                    public void run() {
                        sendGetMobileConfigs(null);
                    }
                }, intervalTime);
            }
        });
        long t2 = System.currentTimeMillis();
        ServiceLog.e("timeClock_mobileconfig", "mobileconfig fetch cost:" + (t2 - lastReqTimeStamp));
    }

    /**
     * Checks the debug memory map, then the debug storage domain, and caches any entry parsed from
     * storage for later calls.
     */
    public static CtripMobileConfigModel getQRCodeScanMobileConfigModel(String category) {
        if (TextUtils.isEmpty(category)) {
            return null;
        }
        CtripMobileConfigModel model = null;
        if (mcdDebugTestConfigMap != null && !mcdDebugTestConfigMap.isEmpty()) {
            model = mcdDebugTestConfigMap.get(category);
        }
        if (model == null) {
            String content = CTKVStorage.getInstance().getString(BaseMobileConfigStorageSPDomain_MCDDebug, category, "");
            if (!TextUtils.isEmpty(content)) {
                model = parseModelFromJson(category, content);
                if (model != null) {
                    initialMCDDebugConfigMap().put(category, model);
                }
            }
        }
        return model;
    }

    /**
     * Returns the same ConcurrentHashMap from its first creation onward.
     */
    private static Map<String, CtripMobileConfigModel> initialConfigMap() {
        if (configMap == null) {
            configMap = new ConcurrentHashMap<>();
        }
        return configMap;
    }

    private static Map<String, CtripMobileConfigModel> initialMCDDebugConfigMap() {
        if (mcdDebugTestConfigMap == null) {
            mcdDebugTestConfigMap = new ConcurrentHashMap<>();
        }
        return mcdDebugTestConfigMap;
    }

    /**
     * Request body sent by sendGetMobileConfigs. The constructor replaces the default appId with
     * the configured application id.
     */
    @ProguardKeep
    public static class GetMobileConfigRequest {
        boolean includingPublic;
        String appId = "99999999";
        int platform = 2;

        public GetMobileConfigRequest() {
            this.appId = AppInfoConfig.getAppId();
            this.platform = 2;
        }


        public void setIncludingPublic(boolean includingPublic) {
            this.includingPublic = includingPublic;
        }

        /**
         * Relative path passed to CTHTTPRequest.buildHTTPRequest together with this object as the
         * body.
         */
        public String getPath() {
            return "18088/GetAppConfig.json";
        }
    }

    @ProguardKeep
    public static class GetMobileConfigRespone {
        public List<CtripMobileConfigModel> configList;
        public int resultCode;
    }

    /**
     * Wraps a caller's callback so that covertAndCacheConfigs knows whether to keep it after
     * delivery. removeAsyncCtripMobileConfigCallBack matches on the wrapped callBack by identity.
     */
    private static class AsyncCtripMobileConfigCallBackWrapper implements AsyncCtripMobileConfigCallBack {

        private AsyncCtripMobileConfigCallBack callBack;
        private boolean retainCallback = false;

        public AsyncCtripMobileConfigCallBackWrapper(AsyncCtripMobileConfigCallBack asyncCtripMobileConfigCallBack,boolean singleRetain) {
            callBack = asyncCtripMobileConfigCallBack;
            this.retainCallback = singleRetain;
        }

        @Override
        public void getCtripMobileConfigModel(@Nullable CtripMobileConfigModel model) {
            if (callBack != null) {
                callBack.getCtripMobileConfigModel(model);
            }
        }
    }
}
