/*
 * Exposes JavaScript-callable bridge methods that let an H5 page inside the web view reach native
 * features: invoice-title and contact pickers, UBT logging, mobile config, AB tests, device info,
 * business-module jobs, wheel and date pickers, and HMOS ability launch. Almost every method
 * parses its single string argument into an H5URLCommand, often defers the work onto mHandler, and
 * answers the page through callBackToH5 with the command's callback tag. Two flows are
 * asynchronous and keep their callback tag in a field until the native result comes back: invoice
 * title (chooseInvoiceTitle to mChooseInvoiceTitleCallback) and contact pick
 * (chooseContactFromAddressbook to readContact to callbackAddressToHybrid). Logging methods share
 * appendProductName and the blockUBTLogByProductName gate, and showPickerView keeps a timestamp to
 * drop rapid repeat calls.
 */
package ctrip.android.view.h5v2.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bookingcar.ctrip.driver.foundation.hmos.HMOSManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import com.ctrip.implus.kit.R;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import ctrip.android.basebusiness.ui.wheel.CombWheelPickerView;
import ctrip.android.basebusiness.ui.wheel.OnWheelPickerCallback;
import ctrip.android.basebusiness.ui.wheeldatepicker.CtripWheelDatePickDialog;
import ctrip.android.basebusiness.utils.ContactsUtil;
import ctrip.android.basecupui.dialog.IBaseDialogInterface;
import ctrip.android.bus.Bus;
import ctrip.android.bus.BusObject;
import ctrip.android.pkg.PackageFilePath;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.reactnative.CRNURL;
import ctrip.android.reactnative.manager.CRNInstanceManager;
import ctrip.android.service.abtest.CtripABTestingManager;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.android.view.h5.plugin.H5BusinessJob;
import ctrip.android.view.h5.util.ContactPermissionUtil;
import ctrip.android.view.h5v2.HybridConfigV2;
import ctrip.android.view.h5v2.plugin.interfaces.event.H5BusinessEventListener;
import ctrip.android.view.h5v2.view.H5WebView;
import ctrip.common.util.DeviceInfoUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements H5BusinessEventListener so that the web view, once init has registered this object,
 * can call readContact, getDeviceInfoByFragment and callbackAddressToHybrid directly.
 */
public class H5BusinessPlugin extends H5Plugin implements H5BusinessEventListener {
    public String TAG = "Business_a";

    /**
     * Tag of the pending invoice-title request, written inside chooseInvoiceTitle's posted
     * runnable and read then cleared by mChooseInvoiceTitleCallback; a second request before the
     * first result arrives overwrites it, so only the latest tag is answered.
     */
    private String selectInvoiceTitleCallbackName = null;
    /**
     * Tag of the pending contact pick, written synchronously by chooseContactFromAddressbook and
     * read by callbackAddressToHybrid; unlike the invoice tag it is not cleared after use.
     */
    private String chooseContactFromAddressbookCallbackName = null;
    /**
     * Receives the result of the "myctrip/choose_invoice_title" bus call and copies fixed fields
     * from the fastjson object in params[0] into an org.json object; the "title" field is renamed
     * to "selectedInvoiceTitle".
     */
    private BusObject.AsyncCallResultListener mChooseInvoiceTitleCallback = new BusObject.AsyncCallResultListener() {
        @Override
        public void asyncCallResult(String tag, Object... params) {
            JSONObject jsonResult = new JSONObject();
            try {
                com.alibaba.fastjson.JSONObject paramJsonObject = (com.alibaba.fastjson.JSONObject) params[0];
                // A null first parameter leaves jsonResult empty, so the page still gets a
                // callback, with an empty object; org.json put with a null value removes the key,
                // so fields missing from the source are simply absent.
                if (paramJsonObject != null) {
                    jsonResult.put("selectedInvoiceTitle", paramJsonObject.getString("title"));
                    jsonResult.put("taxpayerNumber", paramJsonObject.getString("taxpayerNumber"));
                    jsonResult.put("inforID", paramJsonObject.getString("inforID"));
                    jsonResult.put("titleType", paramJsonObject.getString("titleType"));
                    jsonResult.put("socialCreditCode", paramJsonObject.getString("socialCreditCode"));
                    jsonResult.put("companyAddress", paramJsonObject.getString("companyAddress"));
                    jsonResult.put("companyTelephone", paramJsonObject.getString("companyTelephone"));
                    jsonResult.put("bankName", paramJsonObject.getString("bankName"));
                    jsonResult.put("bankAccount", paramJsonObject.getString("bankAccount"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Answering first and clearing afterwards means a repeated listener invocation sends
            // to a null tag instead of answering the same page request twice.
            callBackToH5(selectInvoiceTitleCallbackName, jsonResult);
            selectInvoiceTitleCallbackName = null;

        }
    };

    @Override
    public void init(H5WebView webview) {
        // Registration is what makes the overridden listener hooks reachable; without init the web
        // view never calls readContact or callbackAddressToHybrid on this plugin.
        webview.setBusinessEventListener(this);
    }

    @Override
    public void clear() {
        super.clear();
    }

    /**
     * Copies every key into a map keeping the raw JSON values (numbers, nested JSONObject,
     * JSONArray) rather than strings; null input yields an empty map, never null, and a
     * JSONException mid-loop stops copying but keeps the entries already added.
     */
    @NonNull
    private HashMap<String, Object> getMapFromJson(JSONObject jsonObject) {
        HashMap<String, Object> userInfos = new HashMap<>();
        if (jsonObject != null) {
            Iterator<String> iterator = jsonObject.keys();
            if (iterator != null) {
                try {
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        Object value = jsonObject.get(key);
                        userInfos.put(key, value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        return userInfos;
    }

    @Override
    public void readContact() {
        // Opens the system picker over phone-number rows; the launch goes through h5Fragment so
        // the result returns to the fragment, and with no fragment the request is silently
        // dropped.
        Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        if (h5Fragment != null) {
            h5Fragment.startActivityForResult(i, 65281);
        }
    }


    @JavascriptInterface
    @SuppressLint ({"NewApi"})
    public void chooseInvoiceTitle(String compressArguments) {
        writeLog(compressArguments);
        final H5URLCommand h5UrlCommand = new H5URLCommand(compressArguments);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The tag must be stored before the bus call because the listener has no other way
                // to find which page callback to answer.
                selectInvoiceTitleCallbackName = h5UrlCommand.getCallbackTagName();
                String invoiceTitle = h5UrlCommand.getArgumentsDict().optString("selectedInvoiceTitle", "");
                if (h5Fragment != null && h5Activity != null) {
                    Bus.asyncCallData(h5Activity, "myctrip/choose_invoice_title", mChooseInvoiceTitleCallback, invoiceTitle);
                }
            }
        });

    }

    @JavascriptInterface
    public void logGoogleRemarking(String compressArguments) {
        // Runs on the calling thread and never calls back to the page; it only emits a remarketing
        // trace.
        writeLog(compressArguments);
        H5URLCommand h5UrlCommand = new H5URLCommand(compressArguments);
        JSONObject argumentsDict = h5UrlCommand.getArgumentsDict();
        if (argumentsDict != null) {
            JSONObject userInfo = argumentsDict.optJSONObject("userInfo");    //googleRemarketing价值参数
            String screenName = argumentsDict.optString("screenName", "");    //googleRemarketing页面标识
            // The screen name is reduced to a package-relative path before logging, and an empty
            // result after that skips logging in both branches.
            screenName = PackageFilePath.getRelativeFilePath(screenName);
            // With a "userInfo" object the trace is "o_remarking_hybrid" keyed by page_id with the
            // user fields; without it, "o_remarking" keyed by url with no extra fields.
            if (userInfo != null) {
                if (!StringUtil.emptyOrNull(screenName)) {
                    H5BusinessPlugin.logHybridMarketing(screenName, getMapFromJson(userInfo));
                }
            } else {
                if (!StringUtil.emptyOrNull(screenName)) {
                    logPage4Hybrid(screenName, null);
                }
            }

        }


    }

    @JavascriptInterface
    public void sendUBTEvent(String compressArguments) {
        writeLog(compressArguments);
        final H5URLCommand h5UrlCommand = new H5URLCommand(compressArguments);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject argumentsDict = h5UrlCommand.getArgumentsDict();
                if (argumentsDict != null) {
                    String code = argumentsDict.optString("code", "");
                    JSONObject userInfo = argumentsDict.optJSONObject("userInfo");
                    Map<String, Object> userInfos = appendProductName(getMapFromJson(userInfo));
                    // When the config blocks this page's product name, the runnable returns before
                    // both the log and the callback, so a blocked page gets no reply at all.
                    if (HybridConfigV2.getHybridBusinessConfig().blockUBTLogByProductName(userInfos)) {
                        return;
                    }
                    UBTLogUtil.logAction(code, userInfos);
                    callBackToH5(h5UrlCommand.getCallbackTagName(), null);
                }
            }
        });

    }

    @JavascriptInterface
    public void sendUBTLog(String compressArguments) {
        writeLog(compressArguments);
        final H5URLCommand h5UrlCommand = new H5URLCommand(compressArguments);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject argumentsDict = h5UrlCommand.getArgumentsDict();
                if (argumentsDict != null) {
                    JSONObject tags = argumentsDict.optJSONObject("tags");
                    hashMapFromJSONObject(tags);
                    callBackToH5(h5UrlCommand.getCallbackTagName(), null);
                }
            }
        });

    }

    @JavascriptInterface
    public void sendUBTMetrics(String compressArguments) {
        writeLog(compressArguments);
        final H5URLCommand h5UrlCommand = new H5URLCommand(compressArguments);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject argumentsDict = h5UrlCommand.getArgumentsDict();
                if (argumentsDict != null) {
                    JSONObject tags = argumentsDict.optJSONObject("tags");
                    String name = argumentsDict.optString("metricsName", "");
                    double num = argumentsDict.optDouble("numValue", 0);
                    Map<String, String> hashstr = hashMapFromJSONObject(tags);
                    Map<String, Object> userInfos = appendProductName(hashstr);
                    if (HybridConfigV2.getHybridBusinessConfig().blockUBTLogByProductName(userInfos)) {
                        return;
                    }
                    UBTLogUtil.logMetric(name, num, userInfos);
                    callBackToH5(h5UrlCommand.getCallbackTagName(), null);
                }
            }
        });

    }

    @JavascriptInterface
    public void sendUBTTrace(String compressArguments) {
        writeLog(compressArguments);
        final H5URLCommand h5UrlCommand = new H5URLCommand(compressArguments);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject argumentsDict = h5UrlCommand.getArgumentsDict();
                if (argumentsDict != null) {
                    JSONObject tags = argumentsDict.optJSONObject("tags");
                    String traceName = argumentsDict.optString("traceName", "");
                    Map<String, String> hashstr = hashMapFromJSONObject(tags);
                    Map<String, Object> userInfos = appendProductName(hashstr);
                    if (HybridConfigV2.getHybridBusinessConfig().blockUBTLogByProductName(userInfos)) {
                        return;
                    }
                    UBTLogUtil.logTrace(traceName, userInfos);
                    callBackToH5(h5UrlCommand.getCallbackTagName(), null);
                }
            }
        });
    }

    @NonNull
    private Map<String, Object> appendProductName(Map<String, ?> stringMap) {
        Map<String, Object> resultMap = new HashMap<>();
        if (stringMap != null) {
            resultMap.putAll(stringMap);
        }
        if (h5Fragment != null && h5Fragment.getLoadURL() != null) {
            String key = "__product_name";
            resultMap.put(key, PackageUtil.getHybridModuleNameByURL(h5Fragment.getLoadURL()));
        }
        return resultMap;
    }

    /**
     * Converts every value with optString, so nested objects and numbers become their string form;
     * a null JSON object yields null, which appendProductName accepts.
     */
    private static HashMap<String, String> JSONObjectToHashMap(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> iterators = jsonObject.keys();
        while (iterators.hasNext()) {
            String key = iterators.next();
            String value = jsonObject.optString(key, "");
            map.put(key, value);
        }
        return map;
    }

    /**
     * Stringifies each value with toString, so JSONObject.NULL becomes "null"; null input returns
     * null, and a JSONException stops the loop keeping earlier entries.
     */
    private HashMap<String, String> hashMapFromJSONObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        HashMap<String, String> hashMap = new HashMap<>();
        if (jsonObject != null) {
            Iterator<String> iterator = jsonObject.keys();
            if (iterator != null) {
                try {
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        Object value = jsonObject.get(key);
                        hashMap.put(key, (value).toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return hashMap;
    }

    @JavascriptInterface
    public void preloadCRNInstanceForBusiness(String compressArguments) {
        H5URLCommand command = new H5URLCommand(compressArguments);
        final JSONObject arguments = command.getArgumentsDict();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String crnUrl = arguments.getString("crnUrl");
                    boolean isShared = arguments.optBoolean("isShared", false);
                    if (CRNURL.isCRNURL(crnUrl)) {
                        CRNURL targetCrnUrl = new CRNURL(crnUrl);
                        CRNInstanceManager.preloadReactInstanceBusiness(targetCrnUrl, isShared);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void getMobileConfig(String compressArguments) {
        final H5URLCommand command = new H5URLCommand(compressArguments);

        final JSONObject arguments = command.getArgumentsDict();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String category = null;
                try {
                    category = arguments.getString("category");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A missing "category" key throws JSONException, leaving category null, so both
                // missing and empty values produce the -404 error callback.
                if (StringUtil.emptyOrNull(category)) {
                    callBackToH5(command.getCallbackTagName(), "(-404)category参数为空", null);
                } else {
                    CtripMobileConfigManager.CtripMobileConfigModel mobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory(category);
                    Map map = new HashMap();
                    if (mobileConfigModel != null) {
                        map.put("content", mobileConfigModel.configContent);
                        callBackToH5(command.getCallbackTagName(), map);
                    } else {
                        map.put("content", null);
                        callBackToH5(command.getCallbackTagName(), map);
                    }
                }
            }
        });

    }

    @JavascriptInterface
    public void getABTestingInfo(String compressArguments) {
        writeLog(compressArguments);
        final H5URLCommand h5UrlCommand = new H5URLCommand(compressArguments);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject paramJsonObject = null;
                JSONObject argumentsDict = h5UrlCommand.getArgumentsDict();
                if (argumentsDict != null) {
                    String expCode = argumentsDict.optString("expCode", "");
                    HashMap<String, Object> hashMap = null;
                    JSONObject jsonObject = argumentsDict.optJSONObject("statisticsMeta");
                    if (jsonObject != null) {
                        hashMap = new HashMap<>();
                        final Iterator iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            final String key = ((String) iterator.next()).trim();
                            try {
                                hashMap.put(key, jsonObject.get(key));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    CtripABTestingManager.CtripABTestResultModel model = CtripABTestingManager.getInstance().getABTestResultModelByExpCode(expCode, hashMap);
                    if (model != null) {
                        paramJsonObject = new JSONObject();
                        try {
                            paramJsonObject.put("ExpCode", model.expCode);
                            paramJsonObject.put("BeginTime", model.beginTime);
                            paramJsonObject.put("EndTime", model.endTime);
                            paramJsonObject.put("ExpVersion", model.expVersion);
                            paramJsonObject.put("ExpDefaultVersion", model.expDefaultVersion);
                            paramJsonObject.put("State", model.state);
                            paramJsonObject.put("Attrs", model.attrs);
                            paramJsonObject.put("ExpResult", model.expResult);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                callBackToH5(h5UrlCommand.getCallbackTagName(), paramJsonObject);
            }
        });
    }

    @Override
    public void getDeviceInfoByFragment(H5URLCommand urlCommand) {
        JSONObject deviceInfoJsonObject = DeviceInfoUtil.getDeviceInfo();
        callBackToH5(urlCommand.getCallbackTagName(), deviceInfoJsonObject);
    }

    @JavascriptInterface
    public void getDeviceInfo(String compressArguments) {
        writeLog(compressArguments);
        // The command is also stored in the inherited urlCommand field before being answered.
        getDeviceInfoByFragment(urlCommand = new H5URLCommand(compressArguments));
    }

    @JavascriptInterface
    public void checkAppPackageInfo(String compressArguments) {
        writeLog(compressArguments);
        H5URLCommand h5UrlCommand = new H5URLCommand(compressArguments);
        callBackToH5(h5UrlCommand.getCallbackTagName(), null);
    }

    @JavascriptInterface
    public void startHMOSAbility(String compressArguments) {
        H5URLCommand h5UrlCommand = new H5URLCommand(compressArguments);
        JSONObject paramJsonObject = h5UrlCommand.getArgumentsDict();
        JSONObject resultJsonObject = new JSONObject();

        try {
            String bundleName = paramJsonObject.getString("bundleName");
            String bundlePkg = paramJsonObject.getString("bundlePkg");
            String params = paramJsonObject.getString("params");
            boolean needSOABody = paramJsonObject.optBoolean("needSOABody", true);

            Intent intent = HMOSManager.createComponentIntent(bundlePkg, bundleName);

            // "needSOABody" defaults to true, so unless the page opts out the launched ability
            // receives client id, source id, system code, auth and app version as extras next to
            // "params".
            if (needSOABody) {
                intent.putExtra("cid", ClientID.getClientID());
                intent.putExtra("lang", "01");
                intent.putExtra("sid", AppInfoConfig.getSourceId());
                intent.putExtra("syscode", AppInfoConfig.getSystemCode());
                intent.putExtra("auth", AppInfoConfig.getUserAuth());
                intent.putExtra("cver", AppInfoConfig.getAppInnerVersionCode());
            }

            intent.putExtra("params", params);

            // Prefers the foreground activity and falls back to the application context; starting
            // an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, which is
            // why the flag is set only in that case.
            Context currentActivity = FoundationContextHolder.getCurrentActivity();
            if (currentActivity == null) {
                currentActivity = FoundationContextHolder.getContext();
            }
            if (!(currentActivity instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            HMOSManager.startAbility(currentActivity, intent);
            resultJsonObject.putOpt("success", true);
        } catch (JSONException e) {
            try {
                resultJsonObject.putOpt("success", false);
                resultJsonObject.putOpt("errorMsg", "error when parse params:" + e.toString());
            } catch (Exception cause) {
            }
        } catch (Exception ex) {
            try {
                resultJsonObject.putOpt("success", false);
                resultJsonObject.putOpt("errorMsg", "error when startHOSAbility:" + ex.toString());
            } catch (Exception cause) {
            }
        }

        callBackToH5(h5UrlCommand.getCallbackTagName(), resultJsonObject);
    }

    @JavascriptInterface
    public void isHMOS(String compressArguments) {
        H5URLCommand h5UrlCommand = new H5URLCommand(compressArguments);
        JSONObject jo = new JSONObject();
        try {
            jo.put("isHMOS", HMOSManager.isHarmonyOs());
        } catch (JSONException e) {
        }
        callBackToH5(h5UrlCommand.getCallbackTagName(), jo);
    }

    /**
     * Empty URLs are ignored; otherwise the remarketing parameters are extended with "page_id" and
     * traced as "o_remarking_hybrid".
     */
    public static void logHybridMarketing(String hybridUrl, Map<String, Object> params) {
        if (StringUtil.emptyOrNull(hybridUrl)) {
            return;
        }
        Map<String, Object> newParams = UBTLogPrivateUtil.appendRemarketingParams(params);
        newParams.put("page_id", hybridUrl);
        UBTMobileAgent.getInstance().trace("o_remarking_hybrid", newParams);
    }

    /**
     * Same as logHybridMarketing but stores the URL under "url" and uses the "o_remarking" trace.
     */
    public static void logPage4Hybrid(String hybridUrl, Map<String, Object> params) {
        if (StringUtil.emptyOrNull(hybridUrl)) {
            return;
        }
        Map<String, Object> newParams = UBTLogPrivateUtil.appendRemarketingParams(params);
        newParams.put("url", hybridUrl);
        UBTMobileAgent.getInstance().trace("o_remarking", newParams);
    }

    @JavascriptInterface
    public void doBusinessJob(String compressArguments) {
        writeLog(compressArguments);
        final H5URLCommand h5UrlCommand = new H5URLCommand(compressArguments);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject argumentsDict = h5UrlCommand.getArgumentsDict();
                if (argumentsDict == null) {
                    return;
                }
                int businessType = argumentsDict.optInt("businessType", 0);
                String businessCode = argumentsDict.optString("businessCode", "");
                final String sequenceId = argumentsDict.optString("sequenceId", "");
                final JSONObject paramJsonObject = argumentsDict.optJSONObject("jsonParam");

                H5BusinessJob businessJob = null;

                // Without a "jsonParam" object no job is selected at all, so the request ends in
                // the failure trace below with no callback to the page.
                if (paramJsonObject != null) {
                    switch (businessType) {
                        case 1: {
                            break;
                        }
                        case 2: {
                            businessJob = (H5BusinessJob) Bus.callData(null, "hotel/hybridBusinessJob");
                            break;
                        }
                        case 3: {
                            businessJob = (H5BusinessJob) Bus.callData(null, "flight/hybridBusinessJob");
                            break;
                        }
                        case 4: {
                            businessJob = (H5BusinessJob) Bus.callData(null, "payment/hybridBusinessJob");
                            break;
                        }
                        case 5: {
                            businessJob = (H5BusinessJob) Bus.callData(null, "train/hybridBusinessJob");
                            break;
                        }
                        case 6: {
                            businessJob = (H5BusinessJob) Bus.callData(null, "destination/hybridBusinessJob");
                            break;
                        }

                        case 7: {
                            businessJob = (H5BusinessJob) Bus.callData(null, "schedule/hybridBusinessJob");
                            break;
                        }

                        case 8: {
                            businessJob = (H5BusinessJob) Bus.callData(null, "chat/hybridBusinessJob");
                            break;
                        }

                        case 9: {
                            businessJob = (H5BusinessJob) Bus.callData(null, "tour/hybridBusinessJob");
                            break;
                        }

                        case 10: {
                            businessJob = (H5BusinessJob) Bus.callData(null, "call/hybridBusinessJob");
                            break;
                        }
                        // An unknown businessType is answered with the -201 error, and because
                        // businessJob stays null the request is also recorded by the failure
                        // trace.
                        default:
                            callBackToH5(h5UrlCommand.getCallbackTagName(), "(-201) businessType不支持", null);
                            break;
                    }
                }

                // Exceptions thrown by the job are swallowed, and the page is answered only if the
                // job itself reported through the listener before failing.
                if (businessJob != null) {
                    try {
                        businessJob.doBusinessJob(businessCode, h5Fragment, paramJsonObject, new H5BusinessJob.BusinessResultListener() {
                            @Override
                            public void businessResult(H5BusinessJob.eBusinessResultCode businessResultCode, JSONObject paramJsonObject, String errorMessage) {
                                callbackBusinessResultToH5(sequenceId, h5UrlCommand.getCallbackTagName(), businessResultCode, paramJsonObject, errorMessage);
                            }
                        });
                    } catch (Exception e) {
                    }
                } else {
                    // The failure trace records the whole argument object as a string under
                    // "arguments" so unsupported or missing jobs can be diagnosed.
                    String dataString = null;
                    if (argumentsDict != null) {
                        dataString = argumentsDict.toString();
                    }
                    Map<String, String> map = new HashMap<>();
                    if (dataString != null) {
                        map.put("arguments", dataString);
                    }
                    UBTLogUtil.logDevTrace("o_doBusinessJob_fail", map);
                }


            }
        });
    }

    /**
     * Builds the reply for a job result. An empty tag means nothing is sent. The sequence id is
     * written into the payload, created if null. An error message wins over the result code, e.g.
     * message "x" gives "(-204)x"; otherwise a non-success code maps through
     * getBusinessResultCodeDesc, e.g. BusinessResultCode_Faild gives the -203 text; success sends
     * no error.
     */
    private void callbackBusinessResultToH5(final String sequenceId, final String tagName, H5BusinessJob.eBusinessResultCode resultCode, JSONObject paramJsonObject, final String errorMessage) {
        if (StringUtil.emptyOrNull(tagName)) {
            return;
        }

        if (paramJsonObject == null) {
            paramJsonObject = new JSONObject();
        }
        try {
            paramJsonObject.put("sequenceId", sequenceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!StringUtil.emptyOrNull(errorMessage)) {
            callbackToH5InMainThread(tagName, "(-204)" + errorMessage, paramJsonObject);

        } else if (resultCode != H5BusinessJob.eBusinessResultCode.BusinessResultCode_Sucess) {
            callbackToH5InMainThread(tagName, getBusinessResultCodeDesc(resultCode), paramJsonObject);

        } else {
            callbackToH5InMainThread(tagName, null, paramJsonObject);
        }
    }

    private void callbackToH5InMainThread(final String tagName, final String errorMessage, final JSONObject jsonObject) {
        // Job results can arrive from the business module at any time, so the reply is re-posted
        // onto mHandler like the other deferred replies.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callBackToH5(tagName, errorMessage, jsonObject);
            }
        });
    }

    /**
     * Only the not-exist and failed codes have texts; a null code or any other non-success code
     * yields "", which is then passed on as the error string.
     */
    private String getBusinessResultCodeDesc(H5BusinessJob.eBusinessResultCode resultCode) {
        if (resultCode == null) {
            return "";
        }

        String desc = "";
        if (resultCode == H5BusinessJob.eBusinessResultCode.BusinessResultCode_BusinessCode_Not_Exist) {
            desc = "(-202) businessCode不支持";
        } else if (resultCode == H5BusinessJob.eBusinessResultCode.BusinessResultCode_Faild) {
            desc = "(-203) 业务处理失败";
        }

        return desc;

    }

    /**
     * Reads name and number for the picked contact and builds {"name": ..., "phoneList": [{fixed
     * label: number}]}, a single-entry phone list. JSON errors are logged, and the partly filled
     * object is still returned.
     */
    public static JSONObject wrapContactJson(Context context, Uri contactData) {

        JSONObject contactJson = new JSONObject();

        Map<String, String> contactMap = ContactsUtil.getConstactNameAndNum(context, contactData);

        try {
            String conactName = contactMap.get("username");
            String phoneNumber = contactMap.get("tel");

            // putOpt skips a null name, so a contact without a name produces no "name" key rather
            // than a null value.
            contactJson.putOpt("name", conactName);
            JSONArray phoneList = new JSONArray();
            JSONObject phoneData = new JSONObject();
            phoneData.put("电话", phoneNumber);
            phoneList.put(phoneData);

            contactJson.put("phoneList", phoneList);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.d("H5BusinessPlugin", "callbackAddressToHybrid()--->JSON Exception");
        }

        LogUtil.d("H5BusinessPlugin", "callbackAddressToHybrid()--->JSON :" + contactJson.toString());

        return contactJson;
    }

    @Override
    public void callbackAddressToHybrid(Uri contactData) {

        if (contactData == null) {
            callBackToH5(chooseContactFromAddressbookCallbackName, null);
        } else {
            callBackToH5(chooseContactFromAddressbookCallbackName, wrapContactJson(h5Activity, contactData));
        }
    }

    @JavascriptInterface
    public void chooseContactFromAddressbook(String compressArguments) {
        writeLog(compressArguments);
        final H5URLCommand cmd = new H5URLCommand(compressArguments);
        chooseContactFromAddressbookCallbackName = cmd.getCallbackTagName();
        if (h5Activity != null) {
            ContactPermissionUtil.showPermissionDialog(h5Activity, new IBaseDialogInterface.IbuttonOnClickListener() {
                @Override
                public void onClick() {
                    readContact();
                }
            }, new IBaseDialogInterface.IbuttonOnClickListener() {
                @Override
                public void onClick() {
                    callBackToH5(cmd.getCallbackTagName(), "No Permissions", null);
                }
            });
        }
    }

    /**
     * Time in milliseconds of the last accepted showPickerView call, used to drop calls arriving
     * within 500 ms of it.
     */
    private long mPickerLastTime = 0;

    @JavascriptInterface
    public void showPickerView(String compressArguments) {

        // Example: calls at t, t+300 and t+600 ms show a picker for the first, drop the second and
        // accept the third. The stamp is taken before the arguments are checked, so even a call
        // without arguments starts a new window.
        long curTime = System.currentTimeMillis();
        if (curTime - mPickerLastTime < 500) {
            return;
        }
        mPickerLastTime = System.currentTimeMillis();

        writeLog(compressArguments);
        final H5URLCommand h5UrlCommand = new H5URLCommand(compressArguments);

        final JSONObject argumentsDict = h5UrlCommand.getArgumentsDict();
        if (argumentsDict != null) {
            // "rawDataDic" is required and checked inside the runnable, where a missing one is
            // answered with a null payload; "sortDataDic" is optional and passed to the view
            // as-is.
            final JSONObject rawDataDic = argumentsDict.optJSONObject("rawDataDic");
            final JSONObject sortDataDic = argumentsDict.optJSONObject("sortDataDic");

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (rawDataDic == null) {
                        callBackToH5(h5UrlCommand.getCallbackTagName(), null);
                        return;
                    }

                    try {

                        // The dialog and the inflated picker are created inside the posted
                        // runnable, so all view work happens on mHandler's thread rather than the
                        // bridge thread.
                        final Dialog dlg = new Dialog(h5Activity, R.style.WheelPickerDialogStyle);
                        CombWheelPickerView view = (CombWheelPickerView) View.inflate(h5Activity, ctrip.android.map.R.layout.common_wheel_picker_layout, null);

                        view.setMinimumWidth(2000);
                        view.setWheelDataJSON(rawDataDic, sortDataDic);
                        // Both cancel and selection answer the page before dismissing; a selection
                        // sends the picker's value map as the payload.
                        view.setOnWheelPickerCallback(new OnWheelPickerCallback() {
                            @Override
                            public void onWheelPickerCancel() {
                                callBackToH5(h5UrlCommand.getCallbackTagName(), null);
                                dlg.dismiss();
                            }

                            @Override
                            public void onWheelPickerSuccess(Map<String, String> selectValuesMap) {
                                callBackToH5(h5UrlCommand.getCallbackTagName(), selectValuesMap);
                                dlg.dismiss();
                            }
                        });

                        // The picker is refreshed only after its data and callback are set, so the
                        // first drawn state reflects the page's data.
                        view.updatePickerView();
                        // The window is anchored to the bottom and its changed attributes are
                        // applied through onWindowAttributesChanged before the content is set.
                        Window dlgWindow = dlg.getWindow();
                        WindowManager.LayoutParams layoutParams = dlgWindow.getAttributes();
                        layoutParams.x = 0;
                        layoutParams.y = -1000;

                        layoutParams.gravity = Gravity.BOTTOM;

                        dlg.onWindowAttributesChanged(layoutParams);
                        dlg.setCanceledOnTouchOutside(true);
                        dlg.setCancelable(true);

                        // The content spans the full width with wrap-content height, so the
                        // dialog's height follows the picker.
                        ViewGroup.LayoutParams dlgPramas = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        dlg.setContentView(view, dlgPramas);

                        dlg.show();

                    } catch (Throwable e) {
                        callBackToH5(h5UrlCommand.getCallbackTagName(), null);
                        LogUtil.e("H5BusinessPlugin hybrid WheelViewPicker exception broke: " + e.getMessage());
                    }


                }
            });


        }
    }

    @JavascriptInterface
    public void selectDate(String compressArguments) {
        final H5URLCommand h5UrlCommand = new H5URLCommand(compressArguments);
        final JSONObject argumentsDict = h5UrlCommand.getArgumentsDict();

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int minYear = 0;
                try {
                    minYear = Integer.parseInt(argumentsDict.getString("minDisplayYear"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int maxYear = 0;
                try {
                    maxYear = Integer.parseInt(argumentsDict.getString("maxDisplayYear"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                long date = -1;
                try {
                    date = argumentsDict.getLong("date");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String titleName = "";
                try {
                    titleName = argumentsDict.getString("title");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Calendar minDate = Calendar.getInstance();
                minDate.set(Calendar.YEAR, minYear);

                Calendar maxDate = Calendar.getInstance();

                // The upper bound is moved only for a positive max year later than the min year;
                // otherwise maxDate stays at the current moment, e.g. equal min and max years
                // leave the upper bound at now.
                if (maxYear > minYear && maxYear > 0) {
                    maxDate.set(Calendar.YEAR, maxYear);
                }

                Calendar selectDate = Calendar.getInstance();
                // -1 is the "no date given" marker, in which case the picker opens on the current
                // time.
                if (date != -1) {
                    selectDate.setTimeInMillis(date);
                }

                CtripWheelDatePickDialog pickerDialog = new CtripWheelDatePickDialog(h5Activity, selectDate,
                        minDate, maxDate, new CtripWheelDatePickDialog.OnDateChangedListener() {
                    @Override
                    public void birthDateChanged(int year, int monthOfYear, int dayOfMonth) {
                        // The picker reports a 1-based month while Calendar months are 0-based, so
                        // month 3 becomes index 2. set leaves the current time of day in place,
                        // and the milliseconds are sent as a double.
                        Calendar pickDate = Calendar.getInstance();
                        pickDate.set(year, monthOfYear - 1, dayOfMonth);
                        callBackToH5(h5UrlCommand.getCallbackTagName(), pickDate.getTimeInMillis() * 1.0);
                    }
                });
                pickerDialog.setTitle(titleName);
                pickerDialog.show();
            }
        });

    }

    @JavascriptInterface
    public void showVoiceSearch(String compressArguments) {
        writeLog(compressArguments);
        final H5URLCommand h5UrlCommand = new H5URLCommand(compressArguments);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObj = h5UrlCommand.getArgumentsDict();
                int businessType = jsonObj.optInt("businessType", 0);
                if (h5Activity != null) {
                    Bus.callData(h5Activity, "voice/showVoiceFromInquire", businessType);
                }

                callBackToH5(h5UrlCommand.getCallbackTagName(), null);

            }
        });

    }


    @JavascriptInterface
    public void trackUBTJSLog(String compressArguments) {
        writeLog(compressArguments);
        final H5URLCommand h5UrlCommand = new H5URLCommand(compressArguments);

        JSONObject argumentsDict = h5UrlCommand.getArgumentsDict();
        if (argumentsDict != null) {
            final String code = argumentsDict.optString("code", "");
            JSONObject tags = argumentsDict.optJSONObject("tags");
            Map<String, String> tagStringMap = JSONObjectToHashMap(tags);
            Map<String, Object> tagMaps = appendProductName(tagStringMap);
            if (HybridConfigV2.getHybridBusinessConfig().blockUBTLogByProductName(tagMaps)) {
                return;
            }
            Map<String, String> resultMap = UBTLogPrivateUtil.trackJSLog(code, tagMaps);
            if ("domain_lookup".equals(code)) {
                callBackToH5(h5UrlCommand.getCallbackTagName(), resultMap);
            }

        }
    }
}
