/*
 * Bridges JavaScript calls from an H5 page to native features: contact picking, device info, A/B
 * test results, mobile config, CRN preloading, date and wheel pickers, and UBT logging. Each
 * @JavascriptInterface method parses its message into an H5URLCommand, reads the arguments
 * dictionary, and answers through callBackToH5 under the command's callback tag name. Most
 * handlers post their work to mHandler, so dialogs and callbacks run on that handler's thread
 * rather than the JavaScript bridge thread. The two init overloads register this object as the
 * business event listener of a fragment or web view. callbackAddressToHybrid answers under the tag
 * name that chooseContactFromAddressbook stored, so that call must come first.
 */
package ctrip.android.view.h5.plugin;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import ctrip.android.basebusiness.permission.CTPermissionHelper;
import ctrip.android.basebusiness.ui.wheel.CombWheelPickerView;
import ctrip.android.basebusiness.ui.wheel.OnWheelPickerCallback;
import ctrip.android.basebusiness.ui.wheeldatepicker.CtripWheelDatePickDialog;
import ctrip.android.basebusiness.utils.ContactsUtil;
import ctrip.android.basecupui.dialog.IBaseDialogInterface;
import ctrip.android.reactnative.CRNURL;
import ctrip.android.reactnative.manager.CRNInstanceManager;
import ctrip.android.service.abtest.CtripABTestingManager;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.android.view.h5.HybridConfig;
import ctrip.android.view.h5.R;
import ctrip.android.view.h5.interfaces.H5BusinessEventListener;
import ctrip.android.view.h5.util.ContactPermissionUtil;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.android.view.h5.view.H5WebView;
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

public class H5BusinessPluginBase extends H5Plugin implements H5BusinessEventListener
{
    /**
     * Callback tag name of the most recent chooseContactFromAddressbook call; null until the first
     * call. A later call overwrites it, so callbackAddressToHybrid only answers the latest
     * request.
     */
    private String chooseContactFromAddressbookCallbackName = null;
    /**
     * Wall-clock millis of the last accepted showPickerView call. Starting at 0 means the first
     * call always passes the 500 ms check, because the current time minus 0 is far above 500.
     */
    private long mPickerLastTime = 0;

    public H5BusinessPluginBase()
    {
        super();
    }

    public H5BusinessPluginBase(H5Fragment h5Fragment)
    {
        super(h5Fragment);
    }

    public H5BusinessPluginBase(H5WebView webview)
    {
        super(webview);
    }

    /**
     * Turns every value into a string with optString, using "" as the fallback. For example,
     * {"a":1,"b":true} becomes {"a":"1","b":"true"}. A null input returns null rather than an
     * empty map, so trackUBTJSLog passes null on when "tags" is absent.
     */
    private static HashMap<String, String> JSONObjectToHashMap(JSONObject tagsJsonObject)
    {
        if (tagsJsonObject == null)
            return null;

        HashMap<String, String> map = new HashMap<>();
        for (@SuppressWarnings("unchecked") Iterator<String> iter = tagsJsonObject.keys(); iter.hasNext(); )
        {
            String key = iter.next();
            String value = tagsJsonObject.optString(key, "");
            map.put(key, value);
        }

        return map;
    }

    /**
     * Reports the result of an H5BusinessJob to the page, and does nothing when there is no tag
     * name. A non-empty errorMsg takes precedence and is sent with a "(-204)" prefix. Otherwise a
     * non-success code is turned into its description, and success sends a null error. For
     * example, resultCode Faild with an empty errorMsg yields the "(-203)" text.
     */
    private void callbackBusinessResultToH5(String sequenceId, String callbackTagName, H5BusinessJob.eBusinessResultCode resultCode, JSONObject jsonResult, String errorMsg)
    {
        if (StringUtil.emptyOrNull(callbackTagName))
            return;

        // A missing result is replaced so that sequenceId is always sent back, which lets the page
        // match the reply to its request.
        if (jsonResult == null)
            jsonResult = new JSONObject();
        try
        {
            jsonResult.put("sequenceId", sequenceId);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        if (!StringUtil.emptyOrNull(errorMsg))
        {
            this.callbackToH5InMainThread(callbackTagName, "(-204)" + errorMsg, jsonResult);
        } else
        {
            if (resultCode != H5BusinessJob.eBusinessResultCode.BusinessResultCode_Sucess)
            {
                String errorDesc = getBusinessResultCodeDesc(resultCode);
                this.callbackToH5InMainThread(callbackTagName, errorDesc, jsonResult);
            } else
            {
                this.callbackToH5InMainThread(callbackTagName, null, jsonResult);
            }
        }
    }

    /**
     * Posts the callback to mHandler, so it runs on the handler's thread whatever thread the
     * business job reports from.
     */
    private void callbackToH5InMainThread(final String tryCallbackTagName,
            final String errorCode, final JSONObject obj)
    {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callBackToH5(tryCallbackTagName, errorCode, obj);
            }
        });
    }

    /**
     * Maps only two codes to text: BusinessCode_Not_Exist gives "(-202)…" and Faild gives
     * "(-203)…". A null code, or any other non-success code, yields "".
     */
    private String getBusinessResultCodeDesc(H5BusinessJob.eBusinessResultCode resultCode)
    {
        if (resultCode == null)
        {
            return "";
        }

        String desc = "";
        if (resultCode == H5BusinessJob.eBusinessResultCode.BusinessResultCode_BusinessCode_Not_Exist)
        {
            desc = "(-202) businessCode不支持";
        } else if (resultCode == H5BusinessJob.eBusinessResultCode.BusinessResultCode_Faild)
        {
            desc = "(-203) 业务处理失败";
        }

        return desc;
    }

    /**
     * Keeps the raw JSON values, such as numbers or nested objects, unlike hashMapFromJSONObject.
     * It never returns null: a null input gives an empty map. If a get throws, the loop stops and
     * the entries read so far are kept.
     */
    @NonNull
    private HashMap<String, Object> getMapFromJson(JSONObject userInfoObj)
    {
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (userInfoObj != null) {
            Iterator<String> iterator = userInfoObj.keys();
            if (iterator != null) {
                try {
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        Object value = userInfoObj.get(key);
                        map.put(key, value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return map;
    }

    /**
     * Stores each value through toString(), so {"n":2} becomes {"n":"2"}. A null input returns
     * null, unlike getMapFromJson, and sendUBTMetrics and sendUBTTrace then pass that null to the
     * logger.
     */
    private HashMap<String, Object> hashMapFromJSONObject(JSONObject jsonObj) {
        if (jsonObj == null) {
            return null;
        }

        HashMap<String, Object> map = new HashMap<String, Object>();
        if (jsonObj != null) {
            Iterator<String> iterator = jsonObj.keys();
            if (iterator != null) {
                try {
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        Object value = jsonObj.get(key);
                        map.put(key, value.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return map;
    }

    /**
     * Builds {"name": username, "phoneList": [{"电话": tel}]} from the contact behind the uri. If a
     * JSONException occurs, it is logged and the partly built object is still returned.
     */
    public static JSONObject wrapContactJson(Context context, Uri uri)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            Map<String, String> userContentMap = ContactsUtil
                    .getConstactNameAndNum(context, uri);

            // putOpt leaves "name" out when the username is null. Likewise, org.json's put with a
            // null phone leaves the tel object empty rather than storing null.
            jsonObject.putOpt("name", userContentMap.get("username"));
            String phoneNumber = userContentMap.get("tel");

            JSONArray jsonArray = new JSONArray();
            JSONObject telJsonObj = new JSONObject();
            telJsonObj.put("电话", phoneNumber);
            jsonArray.put(telJsonObj);
            jsonObject.put("phoneList", jsonArray);

        } catch (JSONException e)
        {
            e.printStackTrace();
            LogUtil.d("H5BusinessPlugin", "callbackAddressToHybrid()--->JSON Exception");
        }
        LogUtil.d("H5BusinessPlugin", "callbackAddressToHybrid()--->JSON :" + jsonObject.toString());
        return jsonObject;
    }

    @Override
    public void readContact()
    {
    }

    @Override
    public void callbackAddressToHybrid(Uri uri)
    {
        // A null uri answers the stored tag with null data. Otherwise the contact is read with
        // h5Activity as the Context.
        if (uri == null)
        {
            this.callBackToH5(chooseContactFromAddressbookCallbackName, null);
            return;
        } else
        {
            JSONObject jsonObj = wrapContactJson(h5Activity, uri);
            this.callBackToH5(chooseContactFromAddressbookCallbackName, jsonObj);
        }
    }

    @Override
    public void emptyInvoiceTitleCallback()
    {
    }

    @JavascriptInterface
    public void checkAppPackageInfo(final String message)
    {
        // Answers with null data right away and does not read any arguments from the message.
        writeLog(message);
        H5URLCommand command = new H5URLCommand(message);
        this.callBackToH5(command.getCallbackTagName(), null);
    }

    @JavascriptInterface
    public void chooseContactFromAddressbook(final String message)
    {
        writeLog(message);
        final H5URLCommand cmd = new H5URLCommand(message);
        // Stored before the permission dialog, because the contact result comes back later through
        // callbackAddressToHybrid and not through this method.
        chooseContactFromAddressbookCallbackName = cmd.getCallbackTagName();

        // With no activity no dialog is shown and the page receives no callback at all.
        if (h5Activity != null)
        {
            // Granting calls readContact(), which is empty in this class. Denying answers "No
            // Permissions" straight away, and it uses the local cmd rather than the shared field.
            ContactPermissionUtil.showPermissionDialog(h5Activity, new IBaseDialogInterface.IbuttonOnClickListener() {
                        @Override
                        public void onClick() {
                            readContact();
                        }
                    },
                    new IBaseDialogInterface.IbuttonOnClickListener() {
                        @Override
                        public void onClick() {
                            callBackToH5(cmd.getCallbackTagName(), "No Permissions", null);
                        }
                    });
        }
    }

    @Override
    public void clear()
    {
        super.clear();
    }

    @Override
    public void readSMS(H5URLCommand command)
    {
    }

    /**
     * Looks up a job by businessType (default 0) and runs it with businessCode and jsonParam. The
     * reply comes through callbackBusinessResultToH5, which echoes the sequenceId. If the
     * arguments are null, no callback is sent.
     */
    @JavascriptInterface
    public void doBusinessJob(String message)
    {
        writeLog(message);
        final H5URLCommand command = new H5URLCommand(message);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObj = command.getArgumentsDict();
                if (jsonObj != null)
                {
                    int businessType = jsonObj.optInt("businessType", 0);
                    final String businessCode = jsonObj.optString("businessCode", "");
                    final String sequenceId = jsonObj.optString("sequenceId", "");
                    JSONObject jsonParam = jsonObj.optJSONObject("jsonParam");
                    H5BusinessJob businessJob = null;
                    // The job is only looked up when jsonParam is present, so a request without
                    // jsonParam gets the -201 reply even when its businessType exists.
                    if (jsonParam != null) {
                        businessJob = HybridConfig.getHybridBusinessConfig().getBusinessJob(businessType);
                    }
                    if (businessJob != null) {
                        try {
                            // h5Fragment is preferred, and mfragment is used when it is null. An
                            // exception thrown by the job is swallowed, and nothing is sent back
                            // in that case.
                            businessJob.doBusinessJob(businessCode, h5Fragment != null ? h5Fragment : mfragment, jsonParam, new H5BusinessJob.BusinessResultListener() {
                                @Override
                                public void businessResult(H5BusinessJob.eBusinessResultCode resultCode, JSONObject resultInfo, String errorMsg) {
                                    callbackBusinessResultToH5(sequenceId, command.getCallbackTagName(), resultCode, resultInfo, errorMsg);
                                }
                            });
                        } catch (Exception ignored) {
                        }
                    } else {
                        callBackToH5(command.getCallbackTagName(), "(-201) businessType不支持", null);
                    }
                }
            }
        });
    }

    /**
     * Fetches the A/B result for expCode, with optional statisticsMeta passed as extra data. It
     * answers with a JSON object of capitalised model fields, or with null when the arguments or
     * the model are missing.
     */
    @JavascriptInterface
    public void getABTestingInfo(String message)
    {
        writeLog(message);
        final H5URLCommand command = new H5URLCommand(message);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObj = command.getArgumentsDict();
                JSONObject json = null;
                if (jsonObj != null) {
                    String expCode = jsonObj.optString("expCode", "");
                    JSONObject statisticsMeta = jsonObj.optJSONObject("statisticsMeta");
                    HashMap<String, Object> extData = null;
                    if (statisticsMeta != null) {
                        extData = new HashMap<String, Object>();
                        Iterator<String> iterator = statisticsMeta.keys();
                        while (iterator.hasNext()) {
                            // Keys are trimmed before get(). A key such as " k" therefore no
                            // longer matches, its get throws, and only that entry is skipped after
                            // the trace is printed.
                            String key = iterator.next().trim();
                            try {
                                Object value = statisticsMeta.get(key);
                                extData.put(key, value);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // extData stays null when statisticsMeta is absent, and is an empty map when
                    // it is present but has no keys.
                    CtripABTestingManager.CtripABTestResultModel model = CtripABTestingManager.getInstance().getABTestResultModelByExpCode(expCode, extData);
                    if (model != null) {
                        json = new JSONObject();
                        try {
                            json.put("ExpCode", model.expCode);
                            json.put("BeginTime", model.beginTime);
                            json.put("EndTime", model.endTime);
                            json.put("ExpVersion", model.expVersion);
                            json.put("ExpDefaultVersion", model.expDefaultVersion);
                            json.put("State", model.state);
                            json.put("Attrs", model.attrs);
                            json.put("ExpResult", model.expResult);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                callBackToH5(command.getCallbackTagName(), json);
            }
        });
    }

    @JavascriptInterface
    public void getDeviceInfo(final String message)
    {
        writeLog(message);
        // The command is also kept in the shared urlCommand field. The callbacks below use the
        // local copy, so a later call that replaces the field does not redirect this reply.
        final H5URLCommand command = urlCommand = new H5URLCommand(message);
        // The permission is requested against the current activity from HybridConfig, not
        // h5Activity.
        CTPermissionHelper.requestPermissions(HybridConfig.getHybridBusinessConfig().getCurrentActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, true, new CTPermissionHelper.CTPermissionCallback() {
            @Override
            public void onPermissionCallback(String[] permissions, CTPermissionHelper.PermissionResult[] results) {
                // Only the first permission and its result are checked. Anything but
                // PERMISSION_GRANTED for READ_PHONE_STATE answers "No Permissions".
                if (permissions != null && permissions.length > 0 && results != null && results.length > 0 && Manifest.permission.READ_PHONE_STATE.equals(permissions[0]) && results[0].grantResult == PackageManager.PERMISSION_GRANTED) {
                    getDeviceInfoByFragment(command);
                } else {
                    callBackToH5(command.getCallbackTagName(), "No Permissions", null);
                }
            }

            @Override
            public void onPermissionsError(final String errorMessage, String[] permissions, CTPermissionHelper.PermissionResult[] results) {
                // The error path only logs, and the page receives no callback here.
                LogUtil.e(TAG, "onPermissionsError----" + errorMessage);
            }
        });
    }

    @Override
    public void getDeviceInfoByFragment(H5URLCommand command)
    {
        // Sends the data from H5BusinessJob.getDeviceInfo() with no error code.
        this.callBackToH5(command.getCallbackTagName(), H5BusinessJob.getDeviceInfo());
    }

    /**
     * Returns the config content for "category" as {"content": …}. Unlike most handlers here, it
     * does not call writeLog.
     */
    @JavascriptInterface
    public void getMobileConfig(final String message)
    {
        final H5URLCommand command = new H5URLCommand(message);
        // Arguments are read on the calling thread. If they are null, the posted task treats the
        // category as missing.
        final JSONObject arguments = command.getArgumentsDict();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // category stays null when the arguments are null or lack the key, because
                // getString throws and the error is caught. Either case, or an empty string, gets
                // the -404 reply.
                String category = null;
                try {
                    if (arguments != null) {
                        category = arguments.getString("category");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (StringUtil.emptyOrNull(category)) {
                    callBackToH5(command.getCallbackTagName(), "(-404)category参数为空", null);
                } else {
                    CtripMobileConfigManager.CtripMobileConfigModel model = CtripMobileConfigManager.getMobileConfigModelByCategory(category);
                    HashMap<String, Object> map = new HashMap<>();
                    // A missing model is still a success reply, just with content set to null.
                    if (model != null) {
                        map.put("content", model.configContent);
                        callBackToH5(command.getCallbackTagName(), map);
                    } else {
                        map.put("content", null);
                        callBackToH5(command.getCallbackTagName(), map);
                    }
                }
            }
        });
    }

    @Override
    public void init(H5Fragment h5Fragment)
    {
        // Registers this plugin with the fragment, so that it receives the H5BusinessEventListener
        // calls that this class implements.
        h5Fragment.setBusinessEventListener(this);
    }

    @JavascriptInterface
    public void preloadCRNInstanceForBusiness(final String message) {
        // No callback is sent from this handler in any case, whether it succeeds, fails or
        // receives a non-CRN URL.
        H5URLCommand command = new H5URLCommand(message);
        final JSONObject arguments = command.getArgumentsDict();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String crnUrlString = arguments.getString("crnUrl");
                    // optBoolean defaults to false when "isShared" is missing.
                    boolean isShared = arguments.optBoolean("isShared");

                    boolean isCRNURL = CRNURL.isCRNURL(crnUrlString);
                    // URLs that CRNURL does not recognise are dropped without any reply.
                    if (isCRNURL) {
                        CRNURL crnurl = new CRNURL(crnUrlString);
                        CRNInstanceManager.preloadReactInstanceBusiness(crnurl, isShared);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void readVerificationCodeFromSMS(final String message)
    {
        writeLog(message);
        // Overwrites the shared urlCommand field, and then answers through it at once with
        // verificationCode set to "".
        urlCommand = new H5URLCommand(message);
        JSONObject result = new JSONObject();
        String code = "";
        try {
            result.put("verificationCode", code);
        } catch (Exception ignored) {
        }
        this.callBackToH5(urlCommand.getCallbackTagName(), result);
    }

    /**
     * Shows a wheel date dialog and sends the chosen day as a millisecond timestamp. Each argument
     * is parsed separately, and a failure keeps its default: year 0, date -1 or an empty title.
     */
    @JavascriptInterface
    public void selectDate(final String message)
    {
        final H5URLCommand command = new H5URLCommand(message);
        final JSONObject arguments = command.getArgumentsDict();
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                int minYear = 0;
                try {
                    minYear = Integer.parseInt(arguments.getString("minDisplayYear"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int maxYear = 0;
                try {
                    maxYear = Integer.parseInt(arguments.getString("maxDisplayYear"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                long defaultDate = -1;
                try {
                    defaultDate = arguments.getLong("date");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String title = "";
                try {
                    title = arguments.getString("title");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Calendar minCalendar = Calendar.getInstance();
                minCalendar.set(Calendar.YEAR, minYear);

                Calendar maxCalendar = Calendar.getInstance();
                // The maximum year is applied only when it is positive and above the minimum.
                // Otherwise the maximum stays at the current date. For example, min 1900 and max
                // 2030 give that range, while min 1990 and max 1980 leave the maximum at today.
                if ((maxYear > minYear) && (maxYear > 0)) {
                    maxCalendar.set(Calendar.YEAR, maxYear);
                }
                Calendar selectDateCalendar = Calendar.getInstance();
                // -1 is the "no date given" marker, and in that case the wheel starts at the
                // current time.
                if (defaultDate != -1)
                    selectDateCalendar.setTimeInMillis(defaultDate);

                CtripWheelDatePickDialog pickDialog = new CtripWheelDatePickDialog(h5Activity,
                        selectDateCalendar,
                        minCalendar, maxCalendar, new CtripWheelDatePickDialog.OnDateChangedListener() {
                    @Override
                    public void birthDateChanged(int year, int month, int monthDay) {
                        Calendar calendar = Calendar.getInstance();
                        // The listener gives a 1-based month and Calendar wants 0-based, so month
                        // 3 becomes MARCH. The hour, minute and second stay at the current time,
                        // because only the year, month and day are set.
                        calendar.set(year, month - 1, monthDay);
                        // The timestamp is sent as a double, so the page receives a number, for
                        // example 1.7e12, and not a string.
                        double timeStamp = 1d * calendar.getTimeInMillis();
                        callBackToH5(command.getCallbackTagName(), timeStamp);
                    }
                });
                pickDialog.setTitle(title);
                pickDialog.show();
            }
        });
    }

    @JavascriptInterface
    public void sendUBTEvent(final String message)
    {
        writeLog(message);
        final H5URLCommand command = new H5URLCommand(message);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = command.getArgumentsDict();
                if (jsonObject != null) {
                    String code = jsonObject.optString("code", "");
                    JSONObject userInfoObj = jsonObject.optJSONObject("userInfo");
                    // The userInfo values keep their JSON types through getMapFromJson. A missing
                    // userInfo logs the event with an empty map, and the page is then acknowledged
                    // with null data.
                    UBTLogUtil.logAction(code, getMapFromJson(userInfoObj));
                    callBackToH5(command.getCallbackTagName(), null);
                }
            }
        });
    }

    @JavascriptInterface
    public void sendUBTLog(final String message)
    {
        writeLog(message);
        final H5URLCommand command = new H5URLCommand(message);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = command.getArgumentsDict();
                if (jsonObject != null) {
                    JSONObject tagsObj = jsonObject.optJSONObject("tags");
                    hashMapFromJSONObject(tagsObj);
                    // Acknowledges with null data whenever arguments are present. Null arguments
                    // get no callback.
                    callBackToH5(command.getCallbackTagName(), null);
                }
            }
        });
    }

    @JavascriptInterface
    public void sendUBTMetrics(final String message)
    {
        writeLog(message);
        final H5URLCommand command = new H5URLCommand(message);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = command.getArgumentsDict();
                if(jsonObject != null) {
                    JSONObject tagsObj = jsonObject.optJSONObject("tags");
                    String metricsName = jsonObject.optString("metricsName", "");
                    // A missing numValue is logged as 0, a missing name as "", and missing tags as
                    // a null map.
                    double numValue = jsonObject.optDouble("numValue", 0);
                    HashMap map = hashMapFromJSONObject(tagsObj);
                    UBTLogUtil.logMetric(metricsName, numValue, map);
                    callBackToH5(command.getCallbackTagName(), null);
                }
            }
        });
    }

    @JavascriptInterface
    public void sendUBTTrace(final String message) {
        writeLog(message);
        final H5URLCommand command = new H5URLCommand(message);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = command.getArgumentsDict();
                if(jsonObject != null) {
                    JSONObject tagsObj = jsonObject.optJSONObject("tags");
                    // As in sendUBTMetrics, a missing traceName becomes "" and missing tags become
                    // null. The page is acknowledged only when the arguments are present.
                    String traceName = jsonObject.optString("traceName", "");
                    HashMap map = hashMapFromJSONObject(tagsObj);
                    UBTLogUtil.logTrace(traceName, map);
                    callBackToH5(command.getCallbackTagName(), null);
                }
            }
        });
    }

    @JavascriptInterface
    public void showPickerView(final String message) {
        // Ignore repeated calls within 500 ms
        if (System.currentTimeMillis() - mPickerLastTime < 500) {
            return;
        }
        // The timestamp is updated before the arguments are parsed, so even a call with null
        // arguments blocks the next 500 ms. For example, calls at 1000 and 1300 keep only the
        // first, while a call at 1600 passes because 1600 − 1000 = 600.
        mPickerLastTime = System.currentTimeMillis();
        writeLog(message);
        final H5URLCommand command = new H5URLCommand(message);

        JSONObject jsonObj = command.getArgumentsDict();
        // Null arguments return without any callback, and the posted task never runs.
        if (jsonObj != null) {
            final JSONObject rawDataDic = jsonObj.optJSONObject("rawDataDic");
            final JSONObject sortDataDic = jsonObj.optJSONObject("sortDataDic");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A missing rawDataDic answers null at once instead of opening an empty
                    // picker.
                    if (rawDataDic == null) {
                        callBackToH5(command.getCallbackTagName(), null);
                        return;
                    }
                    try {
                        final Dialog dlg = new Dialog(h5Activity, R.style.WheelPickerDialogStyle);

                        CombWheelPickerView view = (CombWheelPickerView) View.inflate(h5Activity, R.layout.common_wheel_picker_layout, null);
                        view.setMinimumWidth(2000);
                        view.setWheelDataJSON(rawDataDic, sortDataDic);
                        // Success sends the selected key/value map and cancel sends null. Both
                        // close the dialog, so each shown picker answers once through these paths.
                        view.setOnWheelPickerCallback(new OnWheelPickerCallback() {
                            @Override
                            public void onWheelPickerSuccess(Map<String, String> data) {
                                callBackToH5(command.getCallbackTagName(), data);
                                dlg.dismiss();
                            }

                            @Override
                            public void onWheelPickerCancel() {
                                callBackToH5(command.getCallbackTagName(), null);
                                dlg.dismiss();
                            }
                        });
                        view.updatePickerView();
                        WindowManager.LayoutParams wlp = dlg.getWindow().getAttributes();
                        wlp.x = 0;
                        wlp.y = -1000;
                        // With BOTTOM gravity the dialog is anchored to the bottom edge of the
                        // window. The attributes are applied through onWindowAttributesChanged
                        // before the content is set.
                        wlp.gravity = Gravity.BOTTOM;
                        dlg.onWindowAttributesChanged(wlp);
                        dlg.setCanceledOnTouchOutside(true);
                        dlg.setCancelable(true);
                        dlg.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        dlg.show();
                    } catch (Throwable e) {
                        // Any failure while building or showing the picker still answers the page
                        // with null data, so the page is not left waiting.
                        callBackToH5(command.getCallbackTagName(), null);
                        LogUtil.e("H5BusinessPlugin hybrid WheelViewPicker exception broke: " + e.getMessage());
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void trackUBTJSLog(String jsonMessage)
    {
        // Runs synchronously on the calling thread, unlike the other UBT handlers, and sends
        // nothing when the arguments are null.
        this.writeLog(jsonMessage);
        H5URLCommand cmd = new H5URLCommand(jsonMessage);
        JSONObject msgObj = cmd.getArgumentsDict();
        if (msgObj != null)
        {
            String code = msgObj.optString("code", "");

            Map<String, String> map = UBTLogPrivateUtil.trackJSLog(code, JSONObjectToHashMap(msgObj.optJSONObject("tags")));
            // Only the "domain_lookup" code sends the map returned by trackJSLog back to the page.
            // Every other code is logged without any callback.
            if ("domain_lookup".equals(code))
            {
                this.callBackToH5(cmd.getCallbackTagName(), map);
            }
        }
    }

    @Override
    public void init(H5WebView h5Webview)
    {
        // Registers this plugin with the web view, in the same way as the H5Fragment overload
        // does.
        h5Webview.setBusinessEventListener(this);
    }
}
