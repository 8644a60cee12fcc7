/*
 * Stores the cookie-style header values for a service channel in one lazily created instance.
 * Pairs the server returns are merged into a concurrent map and persisted as a JSON array in
 * key-value storage. Business cookies set by callers live only in memory and are scoped to exact
 * service codes or code prefixes. The private constructor reads the v6 header switch and reloads
 * the stored map before any caller can reach the instance. Request headers combine filtered stored
 * cookies, page fields read by reflection, the sub-environment and matching business cookies, and
 * response extensions flow back through updateServerCookies.
 */
package ctrip.business.comm;

import android.text.TextUtils;

import ctrip.business.model.header.Extention;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.foundation.util.UBTLogUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CookieManager {
    /**
     * Keys that are never taken from a response and never replayed from the stored map; page
     * fields and subEnv among them are instead added fresh for each request.
     */
    private static final List<String> ubtPageKeys = Arrays.asList("pageId", "vid", "sid", "pvid", "x-service-call", "market_awake_data",
            "subEnv","common_gen_spider_random","common_gen_spider_key","common_gen_spider_result","common_gen_spider_md5");
    // 需要过滤,app传服务端的key
    private static final List<String> cookieAppKeys = Arrays.asList("flt_app", "htl_app");
    // 需要过滤,服务端传app的key
    private static final List<String> cookieServerKeys = Arrays.asList("flt_srv", "htl_srv");
    /**
     * A response key containing the server marker has that part swapped for the app marker before
     * storing, e.g. "x_srv_session_id" is stored as "x_app_session_id".
     */
    private static final String serverSessionKey = "_srv_session_";
    private static final String appSessionKey = "_app_session_";
    // v6 cookie
    private volatile boolean isEnable = true;
    /**
     * The pair passed together to the key-value store to read and write the serialized server
     * cookies.
     */
    private static final String kBusinessCookieKey = "comm_businessCookieKey";
    private static final String kBusinessCookieJsonKey = "comm_businessCookieJsonKey";
    private static volatile CookieManager cookieManager;
    /**
     * Static, so the value set through any caller is shared by the whole process, not tied to the
     * instance.
     */
    private static String clientSourceIP = null;
    // 初始化之后的Cookie都存放到这里
    private Map<String, String> serverCookies = new ConcurrentHashMap<>();
    // 设置了服务响应/更新了该Key才会出现,透传作用
    private Map<String, CTSOTPCookie> buCookies = new ConcurrentHashMap<>();

    /**
     * Double-checked locking on a volatile field, so only one instance is built and other threads
     * see it fully constructed.
     */
    public static CookieManager getInstance() {
        if (cookieManager == null) {
            synchronized (CookieManager.class) {
                if (cookieManager == null) {
                    cookieManager = new CookieManager();
                }
            }
        }
        return cookieManager;
    }

    private CookieManager() {
        initTcpHeadEnable();
        load();
    }


    @Deprecated
    public void setCookie(String value, String cookieName) {
    }

    /**
     * Scans the whole list and keeps the last match, so a repeated key yields its later value;
     * returns an empty string for a null list or no match.
     */
    public String getGateRegion(ArrayList<Extention> extentions) {
        String gateRegion = "";
        if (extentions != null) {
            for (Extention extention : extentions) {
                if ("x-gate-region".equals(extention.Key)) {
                    gateRegion = extention.Value;
                }
            }
        }
        return gateRegion;
    }

    /**
     * A caller-set cookie scoped either by exact service codes or by code prefixes; each setter
     * fills only one of the two lists, and lookups go by the map key, which equals key.
     */
    private static class CTSOTPCookie {
        private String value;
        private String key;
        private List<String> serviceCodeList;
        private List<String> domainList;
    }

    // sub env设置到TCP请求头里
    private String getSubEnv() {
        return CommConfig.getInstance().getSotpTestConfig().getSubEnv();
    }

    /**
     * Reads the current page map from a tracking agent by reflection, so this class needs no
     * compile-time link to it; if the class is absent or a call fails, the trace is printed and
     * whatever was gathered so far is returned. Only non-empty page, vid, pvid and sid values are
     * added, with page sent as pageId.
     */
    private List<Extention> getUBTPage() {
        List<Extention> result = new ArrayList<>();
        try {
            // 通过反射读取UBT当前页面信息
            Class<?> clazz = Class.forName("com.ctrip.ubt.mobile.UBTMobileAgent");
            Method method = clazz.getMethod("getInstance");
            // getInstance is static, so the receiver passed to invoke is ignored.
            Object obj = method.invoke(clazz);
            method = clazz.getMethod("getCurrentPage");
            @SuppressWarnings("unchecked")
            Map<String, String> pageInfo = (Map<String, String>) method.invoke(obj);
            if (pageInfo != null) {
                // add page id
                String page = pageInfo.get("page");
                if (page != null && page.length() > 0) {
                    Extention ext = new Extention();
                    ext.Key = "pageId";
                    ext.Value = page;
                    result.add(ext);
                }

                // add vid
                String title = pageInfo.get("vid");
                if (title != null && title.length() > 0) {
                    Extention ext = new Extention();
                    ext.Key = "vid";
                    ext.Value = title;
                    result.add(ext);
                }
                // add pvid
                String pvid = pageInfo.get("pvid");
                if (pvid != null && pvid.length() > 0) {
                    Extention ext = new Extention();
                    ext.Key = "pvid";
                    ext.Value = pvid;
                    result.add(ext);
                }

                // add sid
                String pid = pageInfo.get("sid");
                if (pid != null && pid.length() > 0) {
                    Extention ext = new Extention();
                    ext.Key = "sid";
                    ext.Value = pid;
                    result.add(ext);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Called once from the constructor; setTcpHeadEnable can override this value later, and the
     * field is volatile so other threads see the change.
     */
    private void initTcpHeadEnable() {
        isEnable = CommConfig.getInstance().getSOTPSwitchProvider().isTcpHeadV6Enable();
    }

    public void setTcpHeadEnable(boolean tcpHeadEnable) {
        isEnable = tcpHeadEnable;
    }

    public boolean getTcpHeadEnable() {
        return isEnable;
    }

    /**
     * app接口请求的业务头需要过滤或者异常的cookies，返回true
     */
    private boolean isAppFilter(String value) {
        // Matches by prefix, so "flt_app_x" is filtered as well as "flt_app"; a null key is never
        // filtered.
        if (null != value) {
            for (String str : cookieAppKeys) {
                if (value.startsWith(str)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isServerFilter(String value) {
        // Prefix check for server-to-app keys: such keys may be stored from a response but are
        // never sent back in request headers.
        if (null != value) {
            for (String str : cookieServerKeys) {
                if (value.startsWith(str)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds the map from stored objects with key and value fields, skipping pairs where either
     * is empty; a malformed entry ends the loop, keeping only the pairs read before it.
     */
    private void load() {
        try {
            String cookiesJson = loadCookie();
            if (cookiesJson != null && cookiesJson.length() > 0) {
                JSONArray jsonArray = new JSONArray(cookiesJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String key = jsonObject.getString("key");
                    String value = jsonObject.getString("value");
                    if (key.length() > 0 && value.length() > 0) {
                        serverCookies.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Writes the whole map, not just the changed pairs, over the stored string; synchronized so
     * two saves never run at once.
     */
    private synchronized void save() {
        try {
            JSONArray jsonArray = new JSONArray();
            for (Map.Entry<String, String> entry : serverCookies.entrySet()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", entry.getKey());
                jsonObject.put("value", entry.getValue());
                jsonArray.put(jsonObject);
            }
            String jsonString = jsonArray.toString();
            saveCookie(jsonString);
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * A null code turns off the business-line filter and includes every business cookie.
     */
    public List<Extention> getAllCookies() {
        return getCookieToExtentionsForService(null);
    }

    /**
     * A null or empty code returns every business cookie. Otherwise a cookie matches when its code
     * list contains the code exactly, or else when the code starts with one of its domains, e.g.
     * domain "1300" matches code "13001234".
     */
    public List<Extention> getBUCookiesForService(String serviceCode){
        List<Extention> extentions = new ArrayList<>();

        for (Map.Entry<String, CTSOTPCookie> entry: buCookies.entrySet()) {
            CTSOTPCookie sotpCookie = entry.getValue();
            if (sotpCookie == null) {
                continue;
            }
            if (TextUtils.isEmpty(serviceCode)) {
                Extention ext = new Extention();
                ext.Key = entry.getKey();
                ext.Value = sotpCookie.value;
                extentions.add(ext);
            } else {
                if (sotpCookie.serviceCodeList != null && sotpCookie.serviceCodeList.contains(serviceCode)) {
                    Extention ext = new Extention();
                    ext.Key = entry.getKey();
                    ext.Value = sotpCookie.value;
                    extentions.add(ext);
                }else if (sotpCookie.domainList != null) {
                    for (String domain : sotpCookie.domainList) {
                        if (serviceCode.startsWith(domain)) {
                            Extention ext = new Extention();
                            ext.Key = entry.getKey();
                            ext.Value = sotpCookie.value;
                            extentions.add(ext);
                            // Stops after the first matching domain so one cookie is not added
                            // once per matching prefix.
                            break;
                        }
                    }
                }
            }
        }
        return extentions;
    }

    /**
     * Builds a flat JSON object; putOpt skips a null key or value, and a repeated key keeps its
     * last value.
     */
    public String getExtentionStr(List<Extention> extentionList) {
        if (extentionList == null || extentionList.isEmpty()) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        for (Extention e : extentionList) {
            try {
                jsonObject.putOpt(e.Key, e.Value);
            } catch (Exception ex) {

            }
        }
        return jsonObject.toString();
    }

    public String getExtentionStr(String businessCode){
        List<Extention> extentionList = getBUCookiesForService(businessCode);
        return getExtentionStr( extentionList);
    }

    public String getClientSourceIP() {
        return clientSourceIP;
    }

    public void setClientSourceIP(String clientSourceIP) {
        CookieManager.clientSourceIP = clientSourceIP;
    }

    /**
     * With a null code every stored key that passes the two filters is sent; with a code only keys
     * starting with "htl" for hotel codes or "flt" for flight codes pass, so a stored "htl_x" goes
     * out for a hotel code while generic keys are dropped. Page fields and subEnv follow, and
     * business cookies are appended last.
     */
    public ArrayList<Extention> getCookieToExtentionsForService(String serviceCode) {
        ArrayList<Extention> cookieExtentions = new ArrayList<>();
        for(Map.Entry<String, String> entry : serverCookies.entrySet())
        {
            if(!ubtPageKeys.contains(entry.getKey())) {
                if (!isServerFilter(entry.getKey())) {
                    if (serviceCode == null ||
                            (entry.getKey() != null && CommConfig.isHotelBusinessCode(serviceCode) && entry.getKey().startsWith("htl")) ||
                            (entry.getKey() != null && entry.getKey().startsWith("flt") && CommConfig.isFlightBusinessCode(serviceCode))) {
                        Extention extention = new Extention();
                        extention.Key = entry.getKey();
                        extention.Value = entry.getValue();
                        cookieExtentions.add(extention);
                    }
                }
            }
        }

        // 两个头要上传的特殊字段
        List<Extention> ctripPageInfo = getUBTPage();
        if (ctripPageInfo != null) {
            cookieExtentions.addAll(ctripPageInfo);
        }
        // add subEnv
        String subEnv = getSubEnv();
        if (subEnv != null && subEnv.length() > 0) {
            Extention ext = new Extention();
            ext.Key = "subEnv";
            ext.Value = subEnv;
            cookieExtentions.add(ext);
        }
        
        List<Extention> buCookieToExtention = getBUCookiesForService(serviceCode);
        if (buCookieToExtention != null) {
            // Entries equal to a business cookie are dropped first, so each of them appears once,
            // at the end of the list.
            cookieExtentions.removeAll(buCookieToExtention);
            cookieExtentions.addAll(buCookieToExtention);
        }

        return new ArrayList<>(cookieExtentions);
    }
    /**
     * Appends to the caller's list in place; nothing is added when the provider or its data is
     * null.
     */
    public void trackMarketData(ArrayList<Extention> sotpExtentions) {
        String marketTrackData = CommConfig.getInstance().getSotpParamsProvider() == null ? null :
                CommConfig.getInstance().getSotpParamsProvider().getMarketTrackData();
        if (marketTrackData != null) {
            Extention ext = new Extention();
            ext.Key = "market_awake_data";
            ext.Value = marketTrackData;
            sotpExtentions.add(ext);
        }
    }
    /**
     * Serializes only the server map; business cookies are not included.
     */
    public String getJsonExtentions() {
        return new JSONObject(serverCookies).toString();
    }

    /**
     * Same last-match scan as getGateRegion, for the gateway timing key.
     */
    public String getGatewayTime(ArrayList<Extention> extentions) {
        String gatewayTime = "";
        if (extentions != null) {
            for (Extention extention : extentions) {
                if ("x-service-call".equals(extention.Key)) {
                    gatewayTime = extention.Value;
                }
            }
        }
        return gatewayTime;
    }

    /**
     * A business cookie with the same key takes priority over the stored server value; an empty
     * key returns null.
     */
    public String getCookieValue(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        CTSOTPCookie c = buCookies.get(key);
        String value = null;
        if (c != null) {
            value = c.value;
        }else{
            value = serverCookies.get(key);
        }
        return value;
    }

    /**
     * Entries with a null key or value, per-request keys and app-to-server keys are skipped. The
     * map is persisted and the changed pairs are logged only when at least one pair was new or
     * different.
     */
    public void updateServerCookies(ArrayList<Extention> extentions){
        if(extentions != null){
            boolean isChange = false;
            Map m  =new HashMap();
            for (Extention e : extentions) {
                if (e.Key == null || e.Value == null) {
                    continue;
                }
                if(!ubtPageKeys.contains(e.Key)) {
                    if(!isAppFilter(e.Key)) {

                        // Renames the key on the caller's own object, so the caller's list also
                        // sees the rewritten key.
                        if (e.Key != null && e.Key.contains(serverSessionKey)) {
                            e.Key = e.Key.replace(serverSessionKey, appSessionKey);
                        }
                        String value = serverCookies.get(e.Key);
                        // Only new or changed values mark a change, so an identical response
                        // causes no storage write and no trace log.
                        if (value == null || !value.equals(e.Value)) {
                            isChange = true;
                            serverCookies.put(e.Key, e.Value);
                            m.put(e.Key, e.Value);
                        }
                    }
                }
            }
            if (isChange) {
                save();
                if (!m.isEmpty()) {
                    UBTLogUtil.logDevTrace("o_sotpcookie_update_from_server", m);
                }
            }
        }
    }

    /**
     * Returns an empty string when nothing is stored, which load treats as no cookies.
     */
    public String loadCookie() {
        return CTKVStorage.getInstance().getString(kBusinessCookieKey, kBusinessCookieJsonKey, "");
    }

    public void saveCookie(String cookieStr) {
        CTKVStorage.getInstance().setString(kBusinessCookieKey, kBusinessCookieJsonKey, cookieStr);
    }

    /**
     * Removes from both maps in memory only; the stored JSON keeps the key until save runs again
     * after a server update, so a reload before then brings it back.
     */
    public void removeCookie(String key){
        if(key != null){
            buCookies.remove(key);
            serverCookies.remove(key);
        }
    }

    /**
     * Replaces any earlier business cookie with the same key, including one scoped by service
     * codes; the list is held by reference.
     */
    public void setCookieForDomainList(String key, String val, List<String> domainList) {
        if(key == null || val == null || domainList == null)
            return;
        CTSOTPCookie CTSOTPCookie = new CTSOTPCookie();
        CTSOTPCookie.value = val;
        CTSOTPCookie.key = key;
        CTSOTPCookie.domainList = domainList;
        buCookies.put(key, CTSOTPCookie);
    }

    /**
     * Same replacement rule as setCookieForDomainList, but matching is by exact service code
     * instead of prefix.
     */
    public void setCookieForServiceCodeList(String key, String val, List<String> serviceCodeList) {
        if(key == null || val == null || serviceCodeList == null)
            return;
        CTSOTPCookie CTSOTPCookie = new CTSOTPCookie();
        CTSOTPCookie.value = val;
        CTSOTPCookie.key = key;
        CTSOTPCookie.serviceCodeList = serviceCodeList;
        buCookies.put(key, CTSOTPCookie);
    }
}
