/*
 * Static helpers that turn IM client events (unread counts, conversation calls, auth and
 * connection steps, timings, errors) into analytics records for CtripActionLogUtil. Map payloads
 * go to logCode as events, and JSON payloads go as strings to logTrace. Durations are the current
 * wall-clock time minus a begin time the caller captured earlier with the same clock. logUserInfo
 * builds the shared user/device block that several traces embed under "userInfo". Most methods
 * catch and discard every exception so that logging cannot disturb the caller, but
 * logDeleteConversation, logGetConversation, logGetConversationsBrief and logNotify have no guard
 * of their own.
 */
package ctrip.android.imlib.nodb.sdk.ubt;

import android.os.Build;

import ctrip.android.imlib.nodb.sdk.config.IMSDKConfig;
import ctrip.android.imlib.nodb.sdk.manager.IMLoginManager;
import ctrip.android.imlib.nodb.sdk.utils.BaseContextUtil;
import ctrip.android.imlib.nodb.sdk.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CTChatLogWriteUtil {

    public static final int API_TYPE_NATIVE = 2;

    public static final int API_TYPE_REMOTE = 1;

    /**
     * Wall-clock milliseconds; callers should take their begin times from the same clock so that
     * end minus begin gives a duration.
     */
    public static long getCurTime() {
        return System.currentTimeMillis();
    }

    /**
     * A null model becomes "" because JSONObject.put with a null value removes the key, which
     * would drop "model" from logUserInfo.
     */
    public static String getDeviceModel() {
        return (Build.MODEL == null ? "" : Build.MODEL);
    }

    public static int getSDKVersionInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Reports the current account with the count and a success flag as an event; an exception from
     * the login manager or the logger is swallowed and nothing is sent.
     */
    public static void logApiAllUnreadMessageCount(int count, boolean status) {

        try {
            Map<String, Object> eventDatas = new HashMap<String, Object>();
            eventDatas.put("UID", IMLoginManager.instance().currentAccount());
            eventDatas.put("Amount", count);
            eventDatas.put("Status", status);
            CtripActionLogUtil.logCode(
                    " im_api_getunreadamount",
                    eventDatas);
        } catch (Exception e) {
        }

    }

    /**
     * Same payload as the overall unread count, reported under a separate event code for the count
     * over unblocked conversations.
     */
    public static void logApiAllUnreadMessageCountForUnblockConv(int count, boolean status) {

        try {
            Map<String, Object> eventDatas = new HashMap<String, Object>();
            eventDatas.put("UID", IMLoginManager.instance().currentAccount());
            eventDatas.put("Amount", count);
            eventDatas.put("Status", status);
            CtripActionLogUtil.logCode(
                    " im_api_getunreadamountforunblockconv",
                    eventDatas);
        } catch (Exception e) {
        }

    }

    /**
     * totalTime is measured at the moment of logging, e.g. beginTime 1000 and now 1250 give 250;
     * state is passed through untouched.
     */
    public static void logApiPerformance(String interfaceName, long beginTime, int state) {

        try {
            long endTime = getCurTime();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userInfo", logUserInfo());
            jsonObject.put("interfaceName", interfaceName);
            jsonObject.put("beginTime", beginTime);
            jsonObject.put("totalTime", endTime - beginTime);
            jsonObject.put("state", state);

            CtripActionLogUtil.logTrace("im_native_apiperformance", jsonObject.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Reports only the elapsed cost and the outcome, with no userInfo block.
     */
    public static void logChatAfterLogin(long time, boolean state) {
        try {
            long timeConsume = System.currentTimeMillis() - time;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cost", timeConsume);
            jsonObject.put("success", state);
            CtripActionLogUtil.logTrace("o_chat_after_login", jsonObject.toString());
        } catch (Exception e) {
        }
    }


    /**
     * The exact, case-sensitive match on "groupchat" picks the group event, and any other value,
     * null included, picks the private one; with no try block, a failure in the login manager
     * reaches the caller.
     */
    public static void logDeleteConversation(String stype, boolean status) {

        Map<String, Object> eventDatas = new HashMap<String, Object>();
        eventDatas.put("uid", IMLoginManager.instance().currentAccount());
        eventDatas.put("Status", status);

        if ("groupchat".equals(stype)) {
            CtripActionLogUtil.logCode(
                    "im_api_deletegroupchat", eventDatas);
        } else {
            CtripActionLogUtil.logCode(
                    "im_api_deleteprivatechat", eventDatas);
        }

    }

    /**
     * A null error throws inside the try and nothing is logged; a null message just leaves
     * "errorInfo" out, since put removes keys set to null.
     */
    public static void logExceptionMessage(Exception error, String optType) {
        try {
            long happenTime = getCurTime();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userInfo", logUserInfo());
            jsonObject.put("optType", optType);
            jsonObject.put("errorInfo", error.getMessage());
            jsonObject.put("happenTime", happenTime);
            CtripActionLogUtil.logTrace("im_native_abnormalinfo", jsonObject.toString());
        } catch (Exception e) {

        }
    }

    /**
     * Not wrapped in try/catch, so exceptions from the login manager or the logger propagate to
     * the caller.
     */
    public static void logGetConversation(int count, boolean status, String memo) {
        Map<String, Object> eventDatas = new HashMap<String, Object>();
        eventDatas.put("uid", IMLoginManager.instance().currentAccount());
        eventDatas.put("Status", status);
        eventDatas.put("Memo", memo);
        eventDatas.put("Amount", count);
        CtripActionLogUtil.logCode(
                "im_api_getconversation", eventDatas);
    }

    /**
     * status only selects the success or fail event code; result is sent as Memo in both cases.
     */
    public static void logGetConversationsBrief(boolean status, String result) {
        Map<String, Object> eventDatas = new HashMap<String, Object>();
        eventDatas.put("uid", IMLoginManager.instance().currentAccount());
        eventDatas.put("Status", status);
        eventDatas.put("Memo", result);
        if (status) {
            CtripActionLogUtil.logCode(
                    "o_im_httpservice_GetConversationsBrief_success", eventDatas);
        } else {
            CtripActionLogUtil.logCode(
                    "o_im_httpservice_GetConversationsBrief_fail", eventDatas);
        }
    }

    /**
     * Maps 0, 1 and 2 to state labels; any other value is still traced, with an empty status
     * string.
     */
    public static void logIMAuthStatus(int status) {
        String authStatus = "";
        if (status == 0)
            authStatus = "isConnected";
        else if (status == 1)
            authStatus = "isAuthenticating";
        else if (status == 2)
            authStatus = "isAuthenticated";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", authStatus);
            CtripActionLogUtil.logTrace("o_im_auth_status", jsonObject.toString());
        } catch (Exception e) {
        }
    }

    /**
     * The payload is a fixed {"data":""}, so only the trace name carries information.
     */
    public static void logIMAuthSuccess() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data", "");
            CtripActionLogUtil.logTrace("o_im_auth_success", jsonObject.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Passes a boxed Long timestamp as the extension directly instead of a JSON string; logTrace
     * catches its own exceptions.
     */
    public static void logNotify() {
        CtripActionLogUtil.logTrace("o_im_notify", System.currentTimeMillis());
    }

    /**
     * Sends both raw timestamps instead of their difference, so the load time must be derived
     * downstream as loadedTime minus pageInTime.
     */
    public static void logPagePerformance(String pageTag, long pageInTime) {
        try {
            long loadedTime = getCurTime();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userInfo", logUserInfo());
            jsonObject.put("pageTag", pageTag);
            jsonObject.put("pageInTime", pageInTime);
            jsonObject.put("loadedTime", loadedTime);
            CtripActionLogUtil.logTrace(" im_native_pageperformance", jsonObject.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Builds the same payload as logApiPerformance but sends it under a different trace name.
     */
    public static void logSDKApiPerformance(String interfaceName, long beginTime, int state) {

        try {
            long endTime = getCurTime();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userInfo", logUserInfo());
            jsonObject.put("interfaceName", interfaceName);
            jsonObject.put("beginTime", beginTime);
            jsonObject.put("totalTime", endTime - beginTime);
            jsonObject.put("state", state);

            CtripActionLogUtil.logTrace("100308", jsonObject.toString());
        } catch (Exception e) {
        }
    }

    /**
     * isStream chooses which connection step label is traced; the labels are kept exactly as
     * written.
     */
    public static void logStreamConnection(boolean isStream) {
        String step = "";

        if (isStream) {
            step = "mayBeInitConnnect";
        } else {
            step = "asyncXmppLoginWithUser";
        }

        try {

            JSONObject json = new JSONObject();
            json.put("step", step);
            CtripActionLogUtil.logTrace("o_im_stream_connecting", json.toString());

        } catch (Exception e) {
        }
    }

    /**
     * Same duration arithmetic as the API timing traces, tagged with the sync type.
     */
    public static void logSynchronizetime(long beginTime, String syncType) {
        try {
            long endTime = System.currentTimeMillis();
            long totalTime = endTime - beginTime;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userInfo", logUserInfo());
            jsonObject.put("syncType", syncType);
            jsonObject.put("beginTime", beginTime);
            jsonObject.put("totalTime", totalTime);
            CtripActionLogUtil.logTrace("im_native_synchronizetime", jsonObject.toString());
        } catch (Exception e) {
        }
    }

    /**
     * pushType is always "1" here; a null timeInfo leaves "receiveTime" out of the JSON.
     */
    public static void logTCPReceiveMessage(String type, String msgId, Long timeInfo) {
        try {
            String pushType = "1";

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("msgType", type);
            jsonObject.put("msgId", msgId);
            jsonObject.put("pushType", pushType);
            jsonObject.put("receiveTime", timeInfo);
            CtripActionLogUtil.logTrace("im_native_tcpreceivemassege", jsonObject.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Records only the moment of disconnect, with the user/device block.
     */
    public static void logTcpDisconnect() {
        try {
            long disconnetTime = System.currentTimeMillis();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userInfo", logUserInfo());
            jsonObject.put("disconectTime", disconnetTime);
            CtripActionLogUtil.logTrace("im_native_disconnect", jsonObject.toString());
        } catch (Exception e) {
        }
    }

    /**
     * retryTime holds the retry count, and totalTime is the time since the caller's begin, e.g.
     * beginTime 5000 at now 8000 gives 3000.
     */
    public static void logTcpReconnect(int reTimes, long beginTime) {
        try {
            long logTime = System.currentTimeMillis();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userInfo", logUserInfo());
            jsonObject.put("reconnectTime", logTime);
            jsonObject.put("retryTime", reTimes);
            jsonObject.put("totalTime", logTime - beginTime);
            CtripActionLogUtil.logTrace("im_native_reconnect", jsonObject.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Fields are added in order, so if one put throws, the object returned holds only the fields
     * already set.
     */
    public static JSONObject logUserInfo() {
        JSONObject userInfo = null;
        try {
            userInfo = new JSONObject();
            userInfo.put("uid", IMLoginManager.instance().currentAccount());
            // The network class is looked up through the application context on every call.
            userInfo.put("network", NetworkUtil.getNetworkClassByType(BaseContextUtil.getApplicationContext()));
            userInfo.put("system", "Android");
            userInfo.put("systemVersion", getSDKVersionInt());
            userInfo.put("appVersion", IMSDKConfig.currentHttpVersion());
            userInfo.put("model", getDeviceModel());
        } catch (Exception e) {

        }
        return userInfo;
    }
}
