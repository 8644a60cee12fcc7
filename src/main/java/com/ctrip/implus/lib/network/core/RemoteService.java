/*
 * Turns a request's service code, API name, parameters and tag into an HTTP POST with a JSON body
 * and returns the reply to a ResultCallback. postRequest chains buildUrl, which picks an
 * environment-specific gateway address, with buildRequestBody, which adds a head object of client
 * settings and a locale to the parameters, and adds a Cookie header for accounts of type B. The
 * reply text is parsed with fastjson before being handed on, while the head is built with
 * org.json. One lazily created instance is shared by every caller.
 */
package com.ctrip.implus.lib.network.core;

import android.common.lib.logcat.L;
import android.common.lib.network.okhttp.OkHttpUtils;
import android.common.lib.network.okhttp.builder.OkHttpRequestBuilder;
import android.common.lib.network.okhttp.callback.StringCallback;
import android.net.Uri;
import android.text.TextUtils;

import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.sdkenum.AccountType;
import com.ctrip.implus.lib.sdkenum.IMPlusEnv;
import com.ctrip.implus.lib.utils.IMPlusEnvUtils;
import com.ctrip.implus.lib.utils.OSUtils;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteService {

    private static RemoteService instance;

    private RemoteService() {
    }

    /**
     * Creates the instance on first call, checking again under the class lock before constructing
     * it.
     */
    public static RemoteService getInstance() {
        if (instance == null) {
            synchronized (RemoteService.class) {
                if (instance == null) {
                    instance = new RemoteService();
                }
            }
        }
        return instance;
    }

    private void addCookieHeader(OkHttpRequestBuilder builder) {
        Map<String, String> cookieMap = new HashMap<>();
        // With no account name the token goes under the cookie name bticket; otherwise the account
        // name itself is the cookie name, so name acc and token t give acc=t.
        if (TextUtils.isEmpty(IMPlusAccountManager.getInstance().getAccountName())) {
            cookieMap.put("bticket", IMPlusAccountManager.getInstance().getAccountToken());
        } else {
            cookieMap.put(IMPlusAccountManager.getInstance().getAccountName(),
                    IMPlusAccountManager.getInstance().getAccountToken());
        }
        String cookies = buildCookieString(cookieMap);
        builder.addHeader("Cookie", cookies);
    }

    /**
     * org.json drops a key whose value is null on put; an exception from put ends the loop,
     * keeping only the keys copied before it.
     */
    public static JSONObject mapToJson(Map<String, Object> params) {
        JSONObject obj = new JSONObject();
        try {
            if (params != null) {
                Set<String> keys = params.keySet();
                for (String key : keys) {
                    obj.put(key, params.get(key));
                }
            }
        } catch (Exception e) {
            L.exception(e);
        }
        return obj;
    }

    /**
     * Joins entries as key=value with "; " between them, in the map's iteration order: a=1 and b=2
     * give a=1; b=2. A null map gives an empty string.
     */
    public String buildCookieString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append(key).append("=").append(params.get(key));
            }
        }
        return sb.toString();
    }

    /**
     * Unlike buildHeaderWithExtension, this head also carries sauth, sdkver and platform, and its
     * extension list always holds exactly the appid and amp-product-type pairs.
     */
    public JSONObject buildBaseHeader() {

        JSONObject header = new JSONObject();
        try {
            header.put("syscode", IMPlusSettingManager.getInstance().getChannelId());
            header.put("lang", IMPlusSettingManager.getInstance().getLocaleCode());
            header.put("cid", IMPlusSettingManager.getInstance().getAgentNick());
            header.put("ctok", "");
            header.put("cver", IMPlusSettingManager.getInstance().getAgentName());
            header.put("sid", "");
            header.put("appid", IMPlusSettingManager.getInstance().getServiceCode());
            header.put("sauth", "");
            JSONArray jsonArray = new JSONArray();
            JSONObject appIdObj = new JSONObject();
            appIdObj.put("name", "appid");
            appIdObj.put("value", IMPlusSettingManager.getInstance().getServiceCode());
            jsonArray.put(appIdObj);
            JSONObject productTypeObj = new JSONObject();
            productTypeObj.put("name", "amp-product-type");
            productTypeObj.put("value", "IM");
            jsonArray.put(productTypeObj);
            header.put("extension", jsonArray);
            header.put("sdkver", IMPlusSettingManager.getInstance().getVersion());
            header.put("platform", "Android");
        } catch (Exception e) {
            L.exception(e);
        }
        return header;
    }

    /**
     * Extension entries are built from every key of the given object as name/value pairs with
     * string values; a null object gives the fixed amp-product-type and amp-account-source pairs
     * instead. This head has no sauth, sdkver or platform fields.
     */
    public JSONObject buildHeaderWithExtension(JSONObject jsonObject) {
        JSONObject header = new JSONObject();
        try {
            header.put("syscode", IMPlusSettingManager.getInstance().getChannelId());
            header.put("lang", IMPlusSettingManager.getInstance().getLocaleCode());
            header.put("cid", IMPlusSettingManager.getInstance().getAgentNick());
            header.put("ctok", "");
            header.put("cver", IMPlusSettingManager.getInstance().getAgentName());
            header.put("sid", "");
            header.put("appid", IMPlusSettingManager.getInstance().getServiceCode());
            JSONArray jsonArray = new JSONArray();
            if (jsonObject == null) {
                JSONObject productTypeObj = new JSONObject();
                productTypeObj.put("name", "amp-product-type");
                productTypeObj.put("value", "IM");
                jsonArray.put(productTypeObj);
                JSONObject sourceObj = new JSONObject();
                sourceObj.put("name", "amp-account-source");
                sourceObj.put("value", "cbk");
                jsonArray.put(sourceObj);
            } else {
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject newObj = new JSONObject();
                    newObj.put("name", key);
                    newObj.put("value", jsonObject.optString(key));
                    jsonArray.put(newObj);
                }
            }
            header.put("extension", jsonArray);
        } catch (Exception e) {
            L.exception(e);
        }
        return header;
    }

    /**
     * Adds to the caller's map, not a copy, so head and a default locale remain in the request's
     * params after the call.
     */
    private String buildRequestBody(Map<String, Object> params, boolean shouldUnescape) {
        if (params == null) {
            params = new HashMap<>();
        }
        // The base head is set first and replaced only when an account name exists, so a blank
        // name keeps the base head and ignores the extra info.
        params.put("head", buildBaseHeader());
        JSONObject extraInfo = IMPlusAccountManager.getInstance().getExtraInfo();
        if (!TextUtils.isEmpty(IMPlusAccountManager.getInstance().getAccountName())) {
            params.put("head", buildHeaderWithExtension(extraInfo));
        }
        // A locale already supplied by the request wins over the device locale.
        if (!params.containsKey("locale")) {
            params.put("locale", OSUtils.getCurrentLocale());
        }
        JSONObject paramsObj = mapToJson(params);
        // The JSON text goes through StringUtils.unescapeJava only when shouldUnescape is true.
        return shouldUnescape ? StringUtils.unescapeJava(paramsObj.toString()) : paramsObj.toString();
    }

    public void cancelRequest(String tag) {
        OkHttpUtils.getInstance().cancelTag(tag);
    }

    /**
     * Example: service code 0 and API getList in the default environment give the https template
     * with 16037 and getList filled in; an empty API name returns null.
     */
    public String buildUrl(int serviceCode, String url) {
        if (serviceCode == 0) {
            serviceCode = 16037;
        }
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Any value starting with http, https included, is treated as a full URL and returned with
        // no environment or subEnv handling.
        if (url.startsWith("http") || url.startsWith("https")) {
            return url;
        }
        switch (IMPlusEnvUtils.getEnvType()) {
            case FAT:
                url = String.format(Locale.US,
                        "http://gateway.fws.internal.example/restapi/soa2/%d/json/%s",
                        serviceCode, url);
                break;
            case UAT:
                url = String.format(Locale.US,
                        "http://gateway.uat.internal.example/restapi/soa2/%d/json/%s",
                        serviceCode, url);
                break;
            default:
                url = String.format(Locale.US, "https://m.travel.example/restapi/soa2/%d/json/%s", serviceCode, url);
                break;
        }
        // Only the FAT environment with a non-empty agent group gets the subEnv query parameter.
        if (IMPlusEnvUtils.getEnvType() == IMPlusEnv.FAT &&
                !TextUtils.isEmpty(IMPlusSettingManager.getInstance().getAgentGroup())) {
            Uri uri = Uri.parse(url);
            Uri.Builder builder = uri.buildUpon();
            builder.appendQueryParameter("subEnv", IMPlusSettingManager.getInstance().getAgentGroup());
            url = builder.toString();
        }
        L.d("http url is : " + url);
        return url;
    }

    public void postRequest(int serviceCode, String api, String tag, Map<String, Object> params,
                            boolean shouldUnescape, final ResultCallback callback) {
        try {
            // Exceptions thrown while building the URL, body or call are caught below and reported
            // through callback.onError.
            OkHttpRequestBuilder builder = OkHttpUtils.postString()
                    .url(buildUrl(serviceCode, api))
                    .content(buildRequestBody(params, shouldUnescape))
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .tag(tag);
            // The Cookie header is added only for type B accounts.
            if (IMPlusAccountManager.getInstance().getAccountType() == AccountType.B) {
                addCookieHeader(builder);
            }
            builder.build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    if (callback != null) {
                        callback.onError(e);
                    }
                }

                @Override
                public void onResponse(String response, int id) {
                    if (callback != null) {
                        // A body that fastjson cannot parse is logged and passed to onSuccess as
                        // null, which handleResponse reports as FAILED.
                        com.alibaba.fastjson.JSONObject jsonObject = null;
                        try {
                            jsonObject = com.alibaba.fastjson.JSON.parseObject(response);
                        } catch (Exception e) {
                            L.exception(e);
                        }
                        callback.onSuccess(jsonObject);
                    }
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
    }
}
