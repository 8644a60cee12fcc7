/*
 * Produces signature values for given content by passing a server-supplied, Base64-encoded script
 * to native code, and keeps that script current. init fetches the first script through getScript,
 * which posts device fields and registered names to the server. A successful reply is staged in
 * newspModel and flagged with isNew, and Gen copies it into firstspModel before its next use. Gen
 * and refreshKeyOrNot refetch once the expire interval (seconds) has passed, and a single-thread
 * scheduler also refetches every expire seconds. Failed requests retry after three seconds.
 */
package ctrip.android.sign.spider;

import android.text.TextUtils;
import android.util.Base64;

import com.ctrip.ubt.mobile.UBTMobileAgent;

import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.httpv2.badnetwork.BadNetworkConfig;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CtripCatManager {
    private static final String TAG = "CtripCatManager";
    /**
     * Stays false if the native library fails to load; init, Gen and refreshKeyOrNot then do
     * nothing.
     */
    private static boolean isLoaded = false;

    static {
        // Throwable is caught so an UnsatisfiedLinkError does not fail class initialization; the
        // singleton is still created below.
        try {
            System.loadLibrary("cnativesp");
            isLoaded = true;
        } catch (Throwable e) {
            isLoaded = false;
        }
        // The constructor calls no native method, so creating the instance works even when loading
        // failed.
        ctripCatManager = new CtripCatManager();
    }

    public native String gk();

    public native void test();

    public native void i();

    public native String[] v(byte[] script, String mKey);

    /**
     * One set of device fields plus the encoded script and its key; firstspModel is the set in use
     * and newspModel the staged one.
     */
    private class SpModel {
        public String brand;
        public String bid;
        public String cid;
        public String vid;
        public String aid;
        public String sdk_level;
        public String key;
        public String script;
    }

    public static class ScriptRequest {
        public String buildId;
        public Map<String, String> fieldMap;
        public Map<String, Integer> operationMap;

        public String getPath() {
            return "18088/json/getEncryptScript";
        }
    }

    public static class ScriptResponse {
        public boolean success;
        public String scriptBase64;
        public String scriptKey;
        public int expire;
    }

    private SpModel firstspModel;
    private Map<String, String> fieldMap = new HashMap<>();
    private Map<String, Integer> oprationMap = new HashMap<>();
    /**
     * Names registered through addString, paired by index with fStringval to build the request
     * field map.
     */
    private List<String> fStrings = new ArrayList<String>();
    /**
     * Fixed at construction in the order cid, bid, vid, aid, sdk, brand, so the first registered
     * name gets the client ID; later model changes do not alter it.
     */
    private List<String> fStringval;
    private SpModel newspModel;
    private boolean isInit = false;
    /**
     * Set on the HTTP callback thread and read in Gen; volatile makes that handoff visible across
     * threads.
     */
    private volatile boolean isNew = false;
    private volatile boolean isruning = false;
    boolean isSchedule = false;
    /**
     * lastGetKeyTime (epoch ms) and expireTime (seconds) start at 0, so before the first
     * successful reply every staleness check passes and a fetch is attempted.
     */
    long lastGetKeyTime = 0;
    long expireTime = 0;
    /**
     * Declared without an initializer, so the assignment made in the static block above is not
     * overwritten.
     */
    private static CtripCatManager ctripCatManager;
    private static final String DEFAULT_VAL = "abcd123abc";
    private String requestKey;
    private ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);

    private class ScheduleTask implements Runnable {

        public void run() {
            getScript();
        }

    }

    public static CtripCatManager getInstance() {
        return ctripCatManager;
    }

    private CtripCatManager() {
        firstspModel = new SpModel();
        // Fills the device fields now so the getters return values before any script arrives; key
        // and script stay null.
        configSPModel(firstspModel);
        fStringval = Arrays.asList(new String[]{gcid(),
                gbid(),
                gvid(),
                gaid(),
                gsdk(),
                gbrand()});
    }

    /**
     * Runs once, and only if the library loaded, with i() called before the first fetch;
     * synchronized so concurrent callers cannot both pass the isInit check.
     */
    synchronized void init() {
        if (!isInit && isLoaded) {
            i();
            getScript();
            isInit = true;
        }
    }

    private void configSPModel(SpModel spModel) {
        if (spModel == null) {
            spModel = new SpModel();
        }
        // Brand, Android ID and SDK level fall back to DEFAULT_VAL when null or empty; vid, cid
        // and bid are stored as returned.
        spModel.brand = getDefaultValOr(DeviceUtil.getDeviceBrand());
        spModel.aid = getDefaultValOr(DeviceUtil.getAndroidID());
        spModel.sdk_level = getDefaultValOr(DeviceUtil.getSDKVersionInt() + "");
        spModel.vid = UBTMobileAgent.getInstance().getVid();
        spModel.cid = ClientID.getClientID();
        spModel.bid = ctrip.android.basebusiness.env.Package.getPackageBuildID();
    }

    private String getDefaultValOr(String groove) {
        if (groove == null || groove.length() == 0) {
            return DEFAULT_VAL;
        }
        return groove;
    }

    /**
     * Copies the staged fields into firstspModel in place rather than replacing the reference.
     */
    private void changeModel() {
        if (newspModel != null) {
            firstspModel.aid = newspModel.aid;
            firstspModel.bid = newspModel.bid;
            firstspModel.brand = newspModel.brand;
            firstspModel.sdk_level = newspModel.sdk_level;
            firstspModel.vid = newspModel.vid;
            firstspModel.cid = newspModel.cid;
            firstspModel.key = newspModel.key;
            firstspModel.script = newspModel.script;
        }
    }

    /**
     * Caches the gk() result; an empty result is not cached, so gk() is called again on the next
     * request.
     */
    private String getRequestKey() {
        if (TextUtils.isEmpty(requestKey)) {
            requestKey = gk();
        }
        return requestKey;
    }

    private void getScript() {
        // While a request is pending this returns early; both callbacks clear isruning.
        if (isruning) {
            return;
        }
        isruning = true;
        ScriptRequest scriptRequest = new ScriptRequest();
        scriptRequest.buildId = getRequestKey();
        scriptRequest.fieldMap = getfieldMap();
        scriptRequest.operationMap = getOprationMap();
        LogUtil.e(TAG, "fieldMap:" + scriptRequest.fieldMap.size() + "---operationMap:"
                + scriptRequest.operationMap.size());
        CTHTTPRequest request = CTHTTPRequest.buildHTTPRequest(scriptRequest.getPath(), scriptRequest, ScriptResponse.class);
        request.setBadNetworkConfig(new BadNetworkConfig(false));
        CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<ScriptResponse>() {
            public void onResponse(CTHTTPResponse<ScriptResponse> response) {
                ScriptResponse scriptResponse = response.responseBean;
                // A reply with success false only clears isruning; no retry is scheduled in that
                // case.
                if (scriptResponse.success) {
                    newspModel = new SpModel();
                    configSPModel(newspModel);
                    newspModel.script = scriptResponse.scriptBase64;
                    newspModel.key = scriptResponse.scriptKey;
                    LogUtil.e(TAG, "script and key received");
                    // 切换新的
                    isNew = true;
                    lastGetKeyTime = System.currentTimeMillis();
                    expireTime = scriptResponse.expire;
                    // The periodic task starts once, using the first reply's expire as both
                    // initial delay and period, e.g. expire 600 refetches every 600 s; later
                    // replies update expireTime but not that period.
                    if (!isSchedule) {
                        isSchedule = true;
                        scheduledThreadPoolExecutor.scheduleAtFixedRate(new ScheduleTask(),
                                scriptResponse.expire, scriptResponse.expire, TimeUnit.SECONDS);
                    }
                }
                isruning = false;
            }

            public void onError(CTHTTPError error) {
                isruning = false;
                // Retries 3000 ms later on a background thread; isruning is cleared first so that
                // retry is not skipped.
                ThreadUtils.runOnBackgroundThread(new Runnable() {
                    public void run() {
                        getScript();
                    }
                }, 3 * 1000);
                LogUtil.e(TAG, "getScript error", error.exception);
            }
        });
    }

    Map<String, String> Gen(String content, Map<String, String> appLogMap) {
        if (!isLoaded) {
            return null;
        }
        // The staged script is swapped in here, on the caller's thread, rather than in the network
        // callback.
        if (isNew) {
            changeModel();
            isNew = false;
        }
        // expireTime is in seconds: with expire 300 and the last reply at time T, any call after T
        // + 300000 ms triggers a refetch, while this call still uses the current script.
        if (System.currentTimeMillis() - lastGetKeyTime > expireTime * 1000) {
            getScript();
        }
        String scriptValStr = firstspModel.script;
        if (TextUtils.isEmpty(scriptValStr)) {
            UBTLogUtil.logDevTrace("dev_gen_script_empty", appLogMap);
            return null;
        }
        // The stored script is decoded from Base64 to bytes for v; only a two-element result with
        // both entries non-empty is returned, as ran, result and the current key, otherwise null.
        String[] ret = v(Base64.decode(scriptValStr, Base64.NO_WRAP), content);
        if (ret != null && ret.length == 2) {
            String ran = ret[0];
            String result = ret[1];
            if (!TextUtils.isEmpty(ran) && !TextUtils.isEmpty(result)) {
                Map<String, String> values = new HashMap<>();
                values.put("ran", ran);
                values.put("result", result);
                values.put("key", firstspModel.key);
                LogUtil.e(TAG, "ran:" + ran + "---result:" + result);
                return values;
            }
        }
        return null;
    }

    void refreshKeyOrNot() {
        if (!isLoaded) {
            return;
        }
        // Rebuilds the scheduler after a shutdown, but only once an expire value is known;
        // otherwise only the staleness check below runs.
        if (scheduledThreadPoolExecutor.isShutdown()
                || scheduledThreadPoolExecutor.isTerminated()) {
            if (expireTime > 0) {
                isSchedule = true;
                scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
                scheduledThreadPoolExecutor.scheduleAtFixedRate(new ScheduleTask(),
                        expireTime, expireTime, TimeUnit.SECONDS);
            }
        }
        if (System.currentTimeMillis() - lastGetKeyTime > expireTime * 1000) {
            getScript();
        }
    }

    /**
     * Filled only while empty, so names added after it is filled are not sent; fStrings may hold
     * at most six names because fStringval has six values.
     */
    private Map<String, String> getfieldMap() {
        if (fieldMap.size() == 0) {
            for (int index = 0; index < fStrings.size(); index++) {
                fieldMap.put(fStrings.get(index), fStringval.get(index));
            }
        }
        return fieldMap;
    }

    private Map<String, Integer> getOprationMap() {
        return oprationMap;
    }

    public void addString(String string) {
        fStrings.add(string);
    }

    /**
     * The same map object is sent on each request, so later entries reach the next fetch; a
     * repeated name replaces the earlier value.
     */
    public void putMap(String str, int value) {
        oprationMap.put(str, value);
    }

    public String gcid() {
        return firstspModel.cid;
    }

    public String gvid() {
        return firstspModel.vid;
    }

    public String gbid() {
        return firstspModel.bid;
    }

    public String gsdk() {
        return firstspModel.sdk_level;
    }

    public String gaid() {
        return firstspModel.aid;
    }

    public String gbrand() {
        return firstspModel.brand;
    }

    public String getKey() {
        return firstspModel.key;
    }

}
