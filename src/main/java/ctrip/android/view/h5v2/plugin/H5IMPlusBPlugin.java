package ctrip.android.view.h5v2.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusConversationService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.listener.OnUnreadMsgCountListener;
import com.ctrip.implus.lib.logtrace.UBTModeType;
import com.ctrip.implus.lib.manager.IMPlusConManager;
import com.ctrip.implus.lib.model.ConfigInfo;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.LoginInfo;
import com.ctrip.implus.lib.sdkenum.AccountType;
import com.ctrip.implus.lib.sdkenum.IMPlusEnv;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.StringUtils;
import com.ctrip.implus.vendor.IMPlusVendor;
import com.ctrip.implus.vendor.view.activity.VendorChatActivity;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class H5IMPlusBPlugin extends H5Plugin {
    public static final int CALLBACK_FAILURE = -1;
    public static final int CALLBACK_SUCCESS = 0;
    public static final String TAG = "IMPlusB_a";
    private final OnUnreadMsgCountListener unReadCountListener = count -> notifyUnreadCount(count);
    private String ticketName = "";

    private void login(JSONObject args, final H5URLCommand h5URLCommand) {
        String accountType = args.optString("accountType");
        LoginInfo loginInfo = new LoginInfo(args.optString("uid"), this.ticketName, args.optString("auth"), accountType != null && "B".equals(accountType.toUpperCase()) ? AccountType.B : AccountType.C, args.optJSONObject("extension"));
        final JSONObject result = new JSONObject();
        IMPlusVendor.getInstance().connect(this.mContext, loginInfo, (statusCode, data, message) -> onLoginResult(result, h5URLCommand, statusCode, data, message));
    }

    private void notifyUnreadCount(long count) {
        JSONObject message = new JSONObject();
        try {
            message.put("count", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CtripEventCenter.getInstance().sendMessage("unReadCount", message);
        logDevTrace("unread count callback", String.valueOf(count));
    }

    private void onLoginResult(JSONObject result, H5URLCommand h5URLCommand, ResultCallBack.StatusCode statusCode, Object data, String message) {
        if (statusCode == ResultCallBack.StatusCode.SUCCESS) {
            IMPlusConManager.getInstance().addUnreadMsgCountListener(this.unReadCountListener);
            IMPlusConManager.getInstance().notifyUnreadCountChanged();
            try {
                result.put("code", CALLBACK_SUCCESS);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                result.put("code", CALLBACK_FAILURE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        callBackToH5(h5URLCommand.getCallbackTagName(), result);
    }

    private void startB2CChat(JSONObject args, final H5URLCommand h5URLCommand) {
        JSONObject extParams = args.optJSONObject("extParams");
        final HashMap extParamMap = new HashMap();
        try {
            Iterator<String> keys = extParams.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                extParamMap.put(key, extParams.getString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Context context = ContextHolder.getContext();
        if (context == null || TextUtils.isEmpty(args.optString("vendorRefId")) || TextUtils.isEmpty(args.optString("serviceType"))) {
            JSONObject result = new JSONObject();
            try {
                result.put("code", CALLBACK_FAILURE);
                result.put("reason", "illegal parameter");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callBackToH5(h5URLCommand.getCallbackTagName(), result);
            return;
        }
        try {
            IMPlusClient.getService(IMPlusConversationService.class).createGroupConversation(args.optString("serviceType"), args.optString("customerUid"), args.optString("vendorRefId"), args.optString("threadId"), args.optString("groupId"), args.optString("sessionId"), args.optString("helloScript"), args.optString("role"), args.optString("orderNo"), extParamMap.size() > 0 ? new JSONObject(extParamMap).toString() : "", new ResultCallBack<Conversation>() {
                @Override
                public void onResult(ResultCallBack.StatusCode statusCode, Conversation conversation, String message) {
                    JSONObject result = new JSONObject();
                    if (statusCode == ResultCallBack.StatusCode.SUCCESS && conversation != null) {
                        VendorChatActivity.startChat(context, conversation);
                        try {
                            result.put("code", CALLBACK_SUCCESS);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            result.put("code", CALLBACK_FAILURE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    H5IMPlusBPlugin.this.callBackToH5(h5URLCommand.getCallbackTagName(), result);
                }
            });
        } catch (Exception ignored) {
            JSONObject result = new JSONObject();
            try {
                result.put("code", CALLBACK_FAILURE);
                result.put("reason", "exception occurred during startGroupChatB2C");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callBackToH5(h5URLCommand.getCallbackTagName(), result);
        }
    }

    private void startB2OChat(JSONObject args, H5URLCommand h5URLCommand) {
        JSONObject extParams = args.optJSONObject("extParams");
        Map<String, Object> extParamMap = new HashMap<>();
        try {
            Iterator<String> keys = extParams.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                extParamMap.put(key, extParams.getString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Context context = ContextHolder.getContext();
        if (context == null || TextUtils.isEmpty(args.optString("vendorRefId")) || TextUtils.isEmpty(args.optString("serviceType"))) {
            JSONObject result = new JSONObject();
            try {
                result.put("code", CALLBACK_FAILURE);
                result.put("reason", "illegal parameter");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callBackToH5(h5URLCommand.getCallbackTagName(), result);
            return;
        }
        JSONObject result = new JSONObject();
        try {
            IMPlusVendor.getInstance().startB2OChat(context, args.optString("vendorRefId"), args.optString("serviceType"), args.optString("threadId"), args.optString("orderNo"), args.optString("groupTitle"), args.optString("pageCode"), extParamMap);
            try {
                result.put("code", CALLBACK_SUCCESS);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception ignored) {
            try {
                result.put("code", CALLBACK_FAILURE);
                result.put("reason", "exception occurred during startGroupChatB2O");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        callBackToH5(h5URLCommand.getCallbackTagName(), result);
    }

    @JavascriptInterface
    public void connect(String command) {
        logDevTrace("connect", command);
        final H5URLCommand h5URLCommand = new H5URLCommand(command);
        final JSONObject argumentsDict = h5URLCommand.getArgumentsDict();
        if (argumentsDict == null) {
            return;
        }
        this.mHandler.post(() -> login(argumentsDict, h5URLCommand));
    }

    @JavascriptInterface
    public void countWithUnReadMessage(String command) {
        logDevTrace("countWithUnReadMessage", command);
        H5URLCommand h5URLCommand = new H5URLCommand(command);
        JSONObject result = new JSONObject();
        try {
            result.put("value", IMPlusConManager.getInstance().getTotalUnreadCount());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callBackToH5(h5URLCommand.getCallbackTagName(), result);
    }

    @JavascriptInterface
    public void destroy(String command) {
        logDevTrace("destroy", command);
        H5URLCommand h5URLCommand = new H5URLCommand(command);
        JSONObject result = new JSONObject();
        try {
            IMPlusConManager.getInstance().removeUnreadMsgCountListener(this.unReadCountListener);
            IMPlusVendor.getInstance().logout();
            try {
                result.put("code", CALLBACK_SUCCESS);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception ignored) {
            try {
                result.put("code", CALLBACK_FAILURE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        callBackToH5(h5URLCommand.getCallbackTagName(), result);
    }

    @JavascriptInterface
    public void disConnect(String command) {
        logDevTrace("disConnect", command);
        H5URLCommand h5URLCommand = new H5URLCommand(command);
        JSONObject result = new JSONObject();
        try {
            IMPlusConManager.getInstance().removeUnreadMsgCountListener(this.unReadCountListener);
            IMPlusVendor.getInstance().disconnect();
            try {
                result.put("code", CALLBACK_SUCCESS);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception ignored) {
            try {
                result.put("code", CALLBACK_FAILURE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        callBackToH5(h5URLCommand.getCallbackTagName(), result);
    }

    @JavascriptInterface
    public void gotoGroupListPage(String command) {
        logDevTrace("gotoGroupListPage", command);
        final H5URLCommand h5URLCommand = new H5URLCommand(command);
        final JSONObject argumentsDict = h5URLCommand.getArgumentsDict();
        if (argumentsDict == null) {
            return;
        }
        this.mHandler.post(() -> gotoGroupList(argumentsDict, h5URLCommand));
    }

    @JavascriptInterface
    public void initSDK(String command) {
        logDevTrace("initSDK", command);
        final H5URLCommand h5URLCommand = new H5URLCommand(command);
        final JSONObject argumentsDict = h5URLCommand.getArgumentsDict();
        if (argumentsDict == null) {
            return;
        }
        this.mHandler.post(() -> configSdk(argumentsDict, h5URLCommand));
    }

    public void logDevTrace(String function, String param) {
        HashMap hashMap = new HashMap();
        hashMap.put("func", function);
        hashMap.put("param", param);
        UBTLogUtil.logDevTrace("b_implus_plugin_h5", hashMap);
    }

    @JavascriptInterface
    public void startB2C(String command) {
        logDevTrace("startB2C", command);
        final H5URLCommand h5URLCommand = new H5URLCommand(command);
        final JSONObject argumentsDict = h5URLCommand.getArgumentsDict();
        if (argumentsDict == null) {
            return;
        }
        this.mHandler.post(() -> startB2CChat(argumentsDict, h5URLCommand));
    }

    @JavascriptInterface
    public void startB2O(String command) {
        logDevTrace("startB2O", command);
        final H5URLCommand h5URLCommand = new H5URLCommand(command);
        final JSONObject argumentsDict = h5URLCommand.getArgumentsDict();
        if (argumentsDict == null) {
            return;
        }
        this.mHandler.post(() -> startB2OChat(argumentsDict, h5URLCommand));
    }

    private void gotoGroupList(JSONObject args, H5URLCommand h5URLCommand) {
        boolean hasBackButton;
        JSONObject result = new JSONObject();
        try {
            // A back button is shown unless the page explicitly disables it
            if (args.has("hasBackButton")) {
                hasBackButton = args.optBoolean("hasBackButton");
            } else {
                hasBackButton = true;
            }
            if (hasBackButton) {
                IMPlusVendor.getInstance().openConversationListWithBack(ContextHolder.getContext());
            } else {
                IMPlusVendor.getInstance().openConversationList(ContextHolder.getContext());
            }
            try {
                result.put("code", CALLBACK_SUCCESS);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception ignored) {
            try {
                result.put("code", CALLBACK_FAILURE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        callBackToH5(h5URLCommand.getCallbackTagName(), result);
    }

    private void configSdk(JSONObject args, H5URLCommand h5URLCommand) {
        String appId = args.optString("appId");
        String clientId = args.optString("clientId");
        String appVersion = args.optString("appVersion");
        String environment = args.optString("environment");
        String channel = args.optString("channel");
        String ubtMode = args.optString("ubtModeType");
        this.ticketName = args.optString("ticketName");
        boolean isDebug = args.optBoolean("isDebug");
        boolean enableMsgNotify = args.optBoolean("enableMsgNotify");
        boolean isNeedI18N = args.optBoolean("isNeedI18N");
        IMPlusEnv env = IMPlusEnv.fromDesc(environment);
        UBTModeType modeType = StringUtils.isEqualsIgnoreCase("NOUSEUBT", ubtMode) ? UBTModeType.NOUSEUBT : StringUtils.isEqualsIgnoreCase("USEUBT_APP", ubtMode) ? UBTModeType.USEUBT_APP : UBTModeType.USEUBT_SDK;
        ConfigInfo configInfo = new ConfigInfo(appId, clientId, appVersion, env, isDebug, enableMsgNotify, channel, modeType, isNeedI18N);
        JSONObject result = new JSONObject();
        try {
            IMPlusVendor.getInstance().init(this.mContext, configInfo);
            try {
                result.put("code", CALLBACK_SUCCESS);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception ignored) {
            try {
                result.put("code", CALLBACK_FAILURE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        callBackToH5(h5URLCommand.getCallbackTagName(), result);
    }
}
