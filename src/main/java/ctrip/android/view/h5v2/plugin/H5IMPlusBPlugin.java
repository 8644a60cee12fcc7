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

    private void login(JSONObject jSONObject, final H5URLCommand h5URLCommand) {
        String optString = jSONObject.optString("accountType");
        LoginInfo loginInfo = new LoginInfo(jSONObject.optString("uid"), this.ticketName, jSONObject.optString("auth"), optString != null && "B".equals(optString.toUpperCase()) ? AccountType.B : AccountType.C, jSONObject.optJSONObject("extension"));
        final JSONObject jSONObject2 = new JSONObject();
        IMPlusVendor.getInstance().connect(this.mContext, loginInfo, (statusCode, obj, str) -> onLoginResult(jSONObject2, h5URLCommand, statusCode, obj, str));
    }

    private void notifyUnreadCount(long count) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("count", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CtripEventCenter.getInstance().sendMessage("unReadCount", jSONObject);
        logDevTrace("unread count callback", String.valueOf(count));
    }

    private void onLoginResult(JSONObject jSONObject, H5URLCommand h5URLCommand, ResultCallBack.StatusCode statusCode, Object obj, String str) {
        if (statusCode == ResultCallBack.StatusCode.SUCCESS) {
            IMPlusConManager.getInstance().addUnreadMsgCountListener(this.unReadCountListener);
            IMPlusConManager.getInstance().notifyUnreadCountChanged();
            try {
                jSONObject.put("code", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                jSONObject.put("code", -1);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        callBackToH5(h5URLCommand.getCallbackTagName(), jSONObject);
    }

    private void startB2CChat(JSONObject jSONObject, final H5URLCommand h5URLCommand) {
        JSONObject optJSONObject = jSONObject.optJSONObject("extParams");
        final HashMap hashMap = new HashMap();
        try {
            Iterator<String> keys = optJSONObject.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                hashMap.put(next, optJSONObject.getString(next));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Context context = ContextHolder.getContext();
        if (context == null || TextUtils.isEmpty(jSONObject.optString("vendorRefId")) || TextUtils.isEmpty(jSONObject.optString("serviceType"))) {
            JSONObject jSONObject2 = new JSONObject();
            try {
                jSONObject2.put("code", -1);
                jSONObject2.put("reason", "illegal parameter");
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            callBackToH5(h5URLCommand.getCallbackTagName(), jSONObject2);
            return;
        }
        try {
            IMPlusClient.getService(IMPlusConversationService.class).createGroupConversation(jSONObject.optString("serviceType"), jSONObject.optString("customerUid"), jSONObject.optString("vendorRefId"), jSONObject.optString("threadId"), jSONObject.optString("groupId"), jSONObject.optString("sessionId"), jSONObject.optString("helloScript"), jSONObject.optString("role"), jSONObject.optString("orderNo"), hashMap.size() > 0 ? new JSONObject(hashMap).toString() : "", new ResultCallBack<Conversation>() {
                @Override
                public void onResult(ResultCallBack.StatusCode statusCode, Conversation conversation, String str) {
                    JSONObject jSONObject3 = new JSONObject();
                    if (statusCode == ResultCallBack.StatusCode.SUCCESS && conversation != null) {
                        VendorChatActivity.startChat(context, conversation);
                        try {
                            jSONObject3.put("code", 0);
                        } catch (JSONException e3) {
                            e3.printStackTrace();
                        }
                    } else {
                        try {
                            jSONObject3.put("code", -1);
                        } catch (JSONException e4) {
                            e4.printStackTrace();
                        }
                    }
                    H5IMPlusBPlugin.this.callBackToH5(h5URLCommand.getCallbackTagName(), jSONObject3);
                }
            });
        } catch (Exception unused) {
            JSONObject jSONObject3 = new JSONObject();
            try {
                jSONObject3.put("code", -1);
                jSONObject3.put("reason", "exception occurred during startGroupChatB2C");
            } catch (JSONException e3) {
                e3.printStackTrace();
            }
            callBackToH5(h5URLCommand.getCallbackTagName(), jSONObject3);
        }
    }

    private void startB2OChat(JSONObject jSONObject, H5URLCommand h5URLCommand) {
        JSONObject optJSONObject = jSONObject.optJSONObject("extParams");
        Map<String, Object> hashMap = new HashMap<>();
        try {
            Iterator<String> keys = optJSONObject.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                hashMap.put(next, optJSONObject.getString(next));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Context context = ContextHolder.getContext();
        if (context == null || TextUtils.isEmpty(jSONObject.optString("vendorRefId")) || TextUtils.isEmpty(jSONObject.optString("serviceType"))) {
            JSONObject jSONObject2 = new JSONObject();
            try {
                jSONObject2.put("code", -1);
                jSONObject2.put("reason", "illegal parameter");
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            callBackToH5(h5URLCommand.getCallbackTagName(), jSONObject2);
            return;
        }
        JSONObject jSONObject3 = new JSONObject();
        try {
            IMPlusVendor.getInstance().startB2OChat(context, jSONObject.optString("vendorRefId"), jSONObject.optString("serviceType"), jSONObject.optString("threadId"), jSONObject.optString("orderNo"), jSONObject.optString("groupTitle"), jSONObject.optString("pageCode"), hashMap);
            try {
                jSONObject3.put("code", 0);
            } catch (JSONException e3) {
                e3.printStackTrace();
            }
        } catch (Exception unused) {
            try {
                jSONObject3.put("code", -1);
                jSONObject3.put("reason", "exception occurred during startGroupChatB2O");
            } catch (JSONException e4) {
                e4.printStackTrace();
            }
        }
        callBackToH5(h5URLCommand.getCallbackTagName(), jSONObject3);
    }

    @JavascriptInterface
    public void connect(String str) {
        logDevTrace("connect", str);
        final H5URLCommand h5URLCommand = new H5URLCommand(str);
        final JSONObject argumentsDict = h5URLCommand.getArgumentsDict();
        if (argumentsDict == null) {
            return;
        }
        this.mHandler.post(() -> login(argumentsDict, h5URLCommand));
    }

    @JavascriptInterface
    public void countWithUnReadMessage(String str) {
        logDevTrace("countWithUnReadMessage", str);
        H5URLCommand h5URLCommand = new H5URLCommand(str);
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("value", IMPlusConManager.getInstance().getTotalUnreadCount());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callBackToH5(h5URLCommand.getCallbackTagName(), jSONObject);
    }

    @JavascriptInterface
    public void destroy(String str) {
        logDevTrace("destroy", str);
        H5URLCommand h5URLCommand = new H5URLCommand(str);
        JSONObject jSONObject = new JSONObject();
        try {
            IMPlusConManager.getInstance().removeUnreadMsgCountListener(this.unReadCountListener);
            IMPlusVendor.getInstance().logout();
            try {
                jSONObject.put("code", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception unused) {
            try {
                jSONObject.put("code", -1);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        callBackToH5(h5URLCommand.getCallbackTagName(), jSONObject);
    }

    @JavascriptInterface
    public void disConnect(String str) {
        logDevTrace("disConnect", str);
        H5URLCommand h5URLCommand = new H5URLCommand(str);
        JSONObject jSONObject = new JSONObject();
        try {
            IMPlusConManager.getInstance().removeUnreadMsgCountListener(this.unReadCountListener);
            IMPlusVendor.getInstance().disconnect();
            try {
                jSONObject.put("code", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception unused) {
            try {
                jSONObject.put("code", -1);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        callBackToH5(h5URLCommand.getCallbackTagName(), jSONObject);
    }

    @JavascriptInterface
    public void gotoGroupListPage(String str) {
        logDevTrace("gotoGroupListPage", str);
        final H5URLCommand h5URLCommand = new H5URLCommand(str);
        final JSONObject argumentsDict = h5URLCommand.getArgumentsDict();
        if (argumentsDict == null) {
            return;
        }
        this.mHandler.post(() -> gotoGroupList(argumentsDict, h5URLCommand));
    }

    @JavascriptInterface
    public void initSDK(String str) {
        logDevTrace("initSDK", str);
        final H5URLCommand h5URLCommand = new H5URLCommand(str);
        final JSONObject argumentsDict = h5URLCommand.getArgumentsDict();
        String logMessage = "initSDK: param=" + str;
        if (argumentsDict == null) {
            return;
        }
        this.mHandler.post(() -> configSdk(argumentsDict, h5URLCommand));
    }

    public void logDevTrace(String str, String str2) {
        HashMap hashMap = new HashMap();
        hashMap.put("func", str);
        hashMap.put("param", str2);
        UBTLogUtil.logDevTrace("b_implus_plugin_h5", hashMap);
    }

    @JavascriptInterface
    public void startB2C(String str) {
        logDevTrace("startB2C", str);
        final H5URLCommand h5URLCommand = new H5URLCommand(str);
        final JSONObject argumentsDict = h5URLCommand.getArgumentsDict();
        if (argumentsDict == null) {
            return;
        }
        this.mHandler.post(() -> startB2CChat(argumentsDict, h5URLCommand));
    }

    @JavascriptInterface
    public void startB2O(String str) {
        logDevTrace("startB2O", str);
        final H5URLCommand h5URLCommand = new H5URLCommand(str);
        final JSONObject argumentsDict = h5URLCommand.getArgumentsDict();
        if (argumentsDict == null) {
            return;
        }
        this.mHandler.post(() -> startB2OChat(argumentsDict, h5URLCommand));
    }

    private void gotoGroupList(JSONObject jSONObject, H5URLCommand h5URLCommand) {
        boolean optBoolean;
        JSONObject jSONObject2 = new JSONObject();
        try {
            // A back button is shown unless the page explicitly disables it
            if (jSONObject.has("hasBackButton")) {
                optBoolean = jSONObject.optBoolean("hasBackButton");
            } else {
                optBoolean = true;
            }
            if (optBoolean) {
                IMPlusVendor.getInstance().openConversationListWithBack(ContextHolder.getContext());
            } else {
                IMPlusVendor.getInstance().openConversationList(ContextHolder.getContext());
            }
            try {
                jSONObject2.put("code", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception unused) {
            try {
                jSONObject2.put("code", -1);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        callBackToH5(h5URLCommand.getCallbackTagName(), jSONObject2);
    }

    private void configSdk(JSONObject jSONObject, H5URLCommand h5URLCommand) {
        String optString = jSONObject.optString("appId");
        String optString2 = jSONObject.optString("clientId");
        String optString3 = jSONObject.optString("appVersion");
        String optString4 = jSONObject.optString("environment");
        String optString5 = jSONObject.optString("channel");
        String optString6 = jSONObject.optString("ubtModeType");
        this.ticketName = jSONObject.optString("ticketName");
        boolean optBoolean = jSONObject.optBoolean("isDebug");
        boolean optBoolean2 = jSONObject.optBoolean("enableMsgNotify");
        boolean optBoolean3 = jSONObject.optBoolean("isNeedI18N");
        IMPlusEnv fromDesc = IMPlusEnv.fromDesc(optString4);
        UBTModeType uBTModeType = StringUtils.isEqualsIgnoreCase("NOUSEUBT", optString6) ? UBTModeType.NOUSEUBT : StringUtils.isEqualsIgnoreCase("USEUBT_APP", optString6) ? UBTModeType.USEUBT_APP : UBTModeType.USEUBT_SDK;
        ConfigInfo configInfo = new ConfigInfo(optString, optString2, optString3, fromDesc, optBoolean, optBoolean2, optString5, uBTModeType, optBoolean3);
        JSONObject jSONObject2 = new JSONObject();
        try {
            IMPlusVendor.getInstance().init(this.mContext, configInfo);
            try {
                jSONObject2.put("code", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception unused) {
            try {
                jSONObject2.put("code", -1);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        callBackToH5(h5URLCommand.getCallbackTagName(), jSONObject2);
    }
}
