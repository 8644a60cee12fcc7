package android.bookingcar.ctrip.driver.foundation.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.listener.OnUnreadMsgCountListener;
import com.ctrip.implus.lib.logtrace.UBTModeType;
import com.ctrip.implus.lib.manager.IMPlusConManager;
import com.ctrip.implus.lib.model.ConfigInfo;
import com.ctrip.implus.lib.model.LoginInfo;
import com.ctrip.implus.lib.sdkenum.AccountType;
import com.ctrip.implus.lib.sdkenum.IMPlusEnv;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.StringUtils;
import com.ctrip.implus.vendor.IMPlusVendor;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.view.h5.plugin.H5Plugin;
import ctrip.android.view.h5.plugin.H5URLCommand;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class H5IMPlusBPlugin extends H5Plugin {

    public static final String TAG = "IMPlusB_a";


    @JavascriptInterface
    public void initSDK(final String command) {

        logDevTrace("initSDK", command);
        final H5URLCommand h5czUrlCommand = new H5URLCommand(command);
        JSONObject jsonObject = h5czUrlCommand.getArgumentsDict();
        if (jsonObject != null) {
            mHandler.post(() -> {
                doInitSDK(jsonObject, h5czUrlCommand);
            });
        }
    }

    @JavascriptInterface
    public void destroy(final String command) {

        logDevTrace("destroy", command);
        final H5URLCommand h5czUrlCommand = new H5URLCommand(command);
        JSONObject jsonObject = new JSONObject();

        try {
            IMPlusConManager.getInstance().removeUnreadMsgCountListener(unReadCountListener);
            IMPlusVendor.getInstance().logout();
            try {
                jsonObject.put("code", CALLBACK_SUCCESS);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            try {
                jsonObject.put("code", CALLBACK_FAILURE);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        callBackToH5(h5czUrlCommand.getCallbackTagName(), jsonObject);
    }

    @JavascriptInterface
    public void connect(final String command) {

        logDevTrace("connect", command);
        final H5URLCommand h5czUrlCommand = new H5URLCommand(command);
        JSONObject jsonObject = h5czUrlCommand.getArgumentsDict();
        if (jsonObject != null) {
            mHandler.post(() -> {
                doConnect(jsonObject, h5czUrlCommand);
            });

        }
    }

    @JavascriptInterface
    public void countWithUnReadMessage(final String command) {

        logDevTrace("countWithUnReadMessage", command);
        final H5URLCommand h5czUrlCommand = new H5URLCommand(command);

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("value", IMPlusConManager.getInstance().getTotalUnreadCount());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callBackToH5(h5czUrlCommand.getCallbackTagName(), jsonObject);
    }

    @JavascriptInterface
    public void disConnect(final String command) {

        logDevTrace("disConnect", command);
        final H5URLCommand h5czUrlCommand = new H5URLCommand(command);
        JSONObject jsonObject = new JSONObject();

        try {
            IMPlusConManager.getInstance().removeUnreadMsgCountListener(unReadCountListener);
            IMPlusVendor.getInstance().disconnect();
            try {
                jsonObject.put("code", CALLBACK_SUCCESS);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            try {
                jsonObject.put("code", CALLBACK_FAILURE);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        callBackToH5(h5czUrlCommand.getCallbackTagName(), jsonObject);
    }

    @JavascriptInterface
    public void gotoGroupListPage(final String command) {

        logDevTrace("gotoGroupListPage", command);
        final H5URLCommand h5czUrlCommand = new H5URLCommand(command);
        JSONObject jsonObject = h5czUrlCommand.getArgumentsDict();
        if (jsonObject != null) {
            mHandler.post(() -> {
                doGotoGroupListPage(jsonObject, h5czUrlCommand);
            });
        }
    }

    @JavascriptInterface
    public void startB2O(final String command) {

        logDevTrace("startB2O", command);
        final H5URLCommand h5czUrlCommand = new H5URLCommand(command);
        JSONObject jsonObject = h5czUrlCommand.getArgumentsDict();
        if (jsonObject != null) {
            mHandler.post(() -> {
                doStartB2O(jsonObject, h5czUrlCommand);
            });
        }
    }


    ////************* Helper Methods
    public static final int CALLBACK_FAILURE = -1;
    public static final int CALLBACK_SUCCESS = 0;

    private void doConnect(JSONObject jsonObject, final H5URLCommand h5czUrlCommand) {

        String accountType = jsonObject.optString("accountType");

        LoginInfo loginInfo = new LoginInfo(jsonObject.optString("uid"),
                ticketName,
                jsonObject.optString("auth"),
                accountType != null && "B".equals(accountType.toUpperCase()) ? AccountType.B : AccountType.C,
                jsonObject.optJSONObject("extension"));

        final JSONObject resultJson = new JSONObject();
        IMPlusVendor.getInstance().connect(mContext, loginInfo, (statusCode, data, errorMsg) -> {
            handleConnectResult(resultJson, h5czUrlCommand, statusCode, data, errorMsg);
        });

    }

    private void doGotoGroupListPage(JSONObject jsonObject, final H5URLCommand h5czUrlCommand) {
        JSONObject jsonResult = new JSONObject();

        boolean hasBackButton = true;
        try {
            if (jsonObject.has("hasBackButton")) {
                hasBackButton = jsonObject.optBoolean("hasBackButton");
            }

            if (!hasBackButton) {
                IMPlusVendor.getInstance().openConversationList(ContextHolder.getContext());
            } else {
                IMPlusVendor.getInstance().openConversationListWithBack(ContextHolder.getContext());
            }

            try {
                jsonResult.put("code", CALLBACK_SUCCESS);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            try {
                jsonResult.put("code", CALLBACK_FAILURE);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        callBackToH5(h5czUrlCommand.getCallbackTagName(), jsonResult);
    }

    private String ticketName = "";

    private void doInitSDK(JSONObject jsonObject, final H5URLCommand h5czUrlCommand) {

        String appId = jsonObject.optString("appId");
        String clientId = jsonObject.optString("clientId");
        String appVersion = jsonObject.optString("appVersion");
        String environment = jsonObject.optString("environment");
        String channel = jsonObject.optString("channel");
        String ubtModeType = jsonObject.optString("ubtModeType");
        ticketName = jsonObject.optString("ticketName");
        boolean isDebug = jsonObject.optBoolean("isDebug");
        boolean enableMsgNotify = jsonObject.optBoolean("enableMsgNotify");
        boolean isNeedI18N = jsonObject.optBoolean("isNeedI18N");

        IMPlusEnv env = IMPlusEnv.fromDesc(environment);
        UBTModeType ubtType = StringUtils.isEqualsIgnoreCase("NOUSEUBT", ubtModeType) ?
                UBTModeType.NOUSEUBT : StringUtils.isEqualsIgnoreCase("USEUBT_APP", ubtModeType) ?
                UBTModeType.USEUBT_APP : UBTModeType.USEUBT_SDK;
        ConfigInfo configInfo = new ConfigInfo(appId, clientId, appVersion, env, isDebug, enableMsgNotify, channel, ubtType, isNeedI18N);
        JSONObject jsonResult = new JSONObject();
        try {
            IMPlusVendor.getInstance().init(mContext, configInfo);
            try {
                jsonResult.put("code", CALLBACK_SUCCESS);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            try {
                jsonResult.put("code", CALLBACK_FAILURE);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        callBackToH5(h5czUrlCommand.getCallbackTagName(), jsonResult);
    }

    private void doStartB2O(JSONObject jsonObject, final H5URLCommand h5czUrlCommand) {
        JSONObject jsonExtParams = jsonObject.optJSONObject("extParams");
        Map<String, Object> extParams = new HashMap<>();
        try {
            Iterator iterator = jsonExtParams.keys();
            while (iterator.hasNext()) {
                String next = (String) iterator.next();
                extParams.put(next, jsonExtParams.getString(next));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Context context = ContextHolder.getContext();

        if (context != null && !TextUtils.isEmpty(jsonObject.optString("vendorRefId"))
                && !TextUtils.isEmpty(jsonObject.optString("serviceType"))) {

            JSONObject jsonResult = new JSONObject();

            try {
                IMPlusVendor.getInstance().startB2OChat(context, jsonObject.optString("vendorRefId"),
                        jsonObject.optString("serviceType"),
                        jsonObject.optString("threadId"),
                        jsonObject.optString("orderNo"),
                        jsonObject.optString("groupTitle"),
                        jsonObject.optString("pageCode"),
                        extParams
                );

                try {
                    jsonResult.put("code", CALLBACK_SUCCESS);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                try {
                    jsonResult.put("code", CALLBACK_FAILURE);
                    jsonResult.put("reason", "exception occurred during startGroupChatB2O");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            callBackToH5(h5czUrlCommand.getCallbackTagName(), jsonResult);
        } else {
            JSONObject jsonResult = new JSONObject();
            try {
                jsonResult.put("code", CALLBACK_FAILURE);
                jsonResult.put("reason", "illegal parameter");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callBackToH5(h5czUrlCommand.getCallbackTagName(), jsonResult);
        }

    }

    private void notifyUnreadCount(long totalUnreadCount) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("count", totalUnreadCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CtripEventCenter.getInstance().sendMessage("unReadCount", jsonObject);
        logDevTrace("unread count callback", String.valueOf(totalUnreadCount));

    }

    private final OnUnreadMsgCountListener unReadCountListener = unreadMsgCount -> {
        notifyUnreadCount(unreadMsgCount);
    };

    private void handleConnectResult(JSONObject jsonResult, final H5URLCommand h5czUrlCommand, ResultCallBack.StatusCode statusCode, Object data, String errorMsg) {
        if (statusCode == ResultCallBack.StatusCode.SUCCESS) { // success

            IMPlusConManager.getInstance().addUnreadMsgCountListener(unReadCountListener);
            IMPlusConManager.getInstance().notifyUnreadCountChanged();

            try {
                jsonResult.put("code", CALLBACK_SUCCESS);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else { // failed
            try {
                jsonResult.put("code", CALLBACK_FAILURE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        callBackToH5(h5czUrlCommand.getCallbackTagName(), jsonResult);

    }


    public void logDevTrace(final String traceName, final String value) {
        Map<String, String> data = new HashMap<>();
        data.put("func", traceName);
        data.put("param", value);
        UBTLogUtil.logDevTrace("b_implus_plugin_h5", data);
    }

}
