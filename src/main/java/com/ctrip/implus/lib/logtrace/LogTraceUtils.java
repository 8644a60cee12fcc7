/*
 * Builds flat string maps of tracing fields for chat, connection, login, translation, request,
 * video-upload and group-setting events, and hands each map to a tracing sink under a fixed or
 * caller-supplied key. Most public methods start from an empty HashMap and call putCommonFields to
 * add channel, SDK version and appVersion from the settings manager. They may then add
 * conversation, login, request or user-info fields through the shared put helpers, add their own
 * keys, and call LogTraceManager.trace or logDevTrace. A few methods skip LogTraceManager and send
 * maps straight to UBTLogUtil.logDevTrace, and logCustomEvent goes to startPageView instead. The
 * class holds no mutable state. Because the helpers write into the caller's map, a later put
 * replaces an earlier one with the same key.
 */
package com.ctrip.implus.lib.logtrace;

import android.common.lib.logcat.L;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.LoginInfo;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.VideoMessage;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.sdkenum.AgentState;
import com.ctrip.implus.lib.sdkenum.ConnectionStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.MessageUtils;
import com.ctrip.implus.lib.utils.OSUtils;
import com.ctrip.implus.lib.utils.StringUtils;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import ctrip.android.imlib.nodb.sdk.manager.IMLoginManager;
import ctrip.android.imlib.nodb.sdk.model.IMMessage;
import ctrip.android.imlib.nodb.sdk.model.IMMessageContent;
import ctrip.android.imlib.nodb.sdk.model.IMTextMessage;
import ctrip.android.imlib.nodb.sdk.support.CtripFileUploader;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * IMPlus埋点工具类，
 * 埋点统一在此类中定义
 */
public class LogTraceUtils {
    /**
     * Keys for developer traces. The auto-resend, wrong-click and SOA-success keys go through
     * LogTraceManager.logDevTrace, while the broadcast, filtered and status-update keys are sent
     * straight to UBTLogUtil.logDevTrace.
     */
    private static final String UBT_NEW_MSG_BROADCAST = "b_implus_new_msg_broadcast";
    private static final String UBT_AUTO_RESEND_MSG = "b_implus_auto_resend_msg";
    private static final String UBT_MSG_WRONG_CLICK = "b_implus_msg_wrong_click";
    private static final String UBT_MSG_IS_FILTERED = "b_implus_filtered_message";
    private static final String UBT_MSG_STATUS_UPDATE = "b_implus_msg_status_update";
    private static final String UBT_SOA_REQUEST = "b_implus_soa_request_success";


    /**
     * Serialises a parameter map into one JSON string so it fits in a single String-valued trace
     * field. A null map gives an empty string. If copying throws partway, the exception is logged
     * and the entries copied so far are still serialised.
     */
    private static String toJsonString(Map<String, Object> map) {
        if (null == map) {
            return "";
        }

        // The fastjson JSONObject takes Object values, so nested maps or lists in params are
        // serialised by toJSONString rather than by their toString.
        JSONObject json = new JSONObject();
        try {
            Set<String> keys = map.keySet();
            for (String key : keys) {
                json.put(key, map.get(key));
            }
        } catch (Exception e) {
            L.exception(e);
        }

        return json.toJSONString();
    }

    /**
     * Records only the common fields under its event key; the other parameterless logEvent methods
     * follow the same pattern with their own keys.
     */
    public static void logEvent103726() {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        LogTraceManager.getInstance().trace("103726", map);
    }

    /**
     * 【埋点事件】Teleport
     */
    public static void logUrlExecutor(String url, String title, String executor) {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        // HashMap accepts null values, so a null url, title or executor is passed on as a null
        // entry rather than dropped.
        map.put("url", url);
        map.put("title", title);
        map.put("executor", executor);

        LogTraceManager.getInstance().trace("104501", map);
    }

    /**
     * tab切换
     */
    public static void logTabSwitch(String tab) {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        // The tab argument is stored as given; a null tab becomes a null value in the map.
        map.put("tab", tab);
        LogTraceManager.getInstance().trace("103727", map);
    }

    /**
     * soa请求记录
     */
    public static void logSoaRequest(
            String method,
            Map<String, Object> params,
            String system
    ) {
        // params is flattened with toJsonString so the trace map keeps only String values; the
        // system argument is stored under the description key.
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        map.put("method", method);
        map.put("params", toJsonString(params));
        map.put("description", system);
        LogTraceManager.getInstance().trace("104159", map);
    }

    /**
     * soa请求失败记录
     */
    public static void logSoaRequestFailure(
            String method,
            Map<String, Object> params,
            String description
    ) {
        // Same field layout as logSoaRequest; only the event key differs.
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        map.put("method", method);
        map.put("params", toJsonString(params));
        map.put("description", description);
        LogTraceManager.getInstance().trace("104160", map);
    }

    /**
     * 点击显示翻译或者原文选项
     */
    public static void logTranslateMessage(String messageId, boolean translate) {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        map.put("messageId", messageId);
        // The flag is written as the literal text true or false because the map holds Strings.
        map.put("isFromTranslate", translate ? "true" : "false");
        LogTraceManager.getInstance().trace("131355", map);
    }

    public static void logEvent103737() {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        LogTraceManager.getInstance().trace("103737", map);
    }

    /**
     * 消息发送结果
     */
    public static void logSendResult(ResultCallBack.StatusCode statusCode) {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        // Any status other than SUCCESS, including null, is recorded as FAILED.
        String result = statusCode == ResultCallBack.StatusCode.SUCCESS ? "SUCCESS" : "FAILED";
        map.put("result", result);

        LogTraceManager.getInstance().trace("103966", map);
    }

    /**
     * 撤回消息结果
     */
    public static void logRecallResult(ResultCallBack.StatusCode statusCode) {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        // Same SUCCESS/FAILED mapping as logSendResult, sent under the recall key.
        String result = statusCode == ResultCallBack.StatusCode.SUCCESS ? "SUCCESS" : "FAILED";
        map.put("result", result);

        LogTraceManager.getInstance().trace("103967", map);
    }

    /**
     * IMPlus连接状态变化
     */
    public static void logConnectionStatus(ConnectionStatus status) {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        // A null status is recorded as none, so the status key is always present.
        if (null != status) {
            map.put("status", status.getMessage());
        } else {
            map.put("status", "none");
        }
        LogTraceManager.getInstance().trace("103970", map);
    }

    /**
     * 收到消息
     */
    public static void logMessagesReceived(
            Message resultMessage,
            List<Message> operationResult,
            boolean fromTcp
    ) {
        HashMap<String, String> exts = new HashMap<>();
        putCommonFields(exts);
        // Without a resultMessage none of messageId, content or isFromTcp is written, so the
        // fromTcp flag is not recorded in that case.
        if (null != resultMessage) {
            exts.put("messageId", resultMessage.getMessageId());
            exts.put(
                    "content",
                    MessageUtils.generateMsgConTitle(resultMessage)
            );
            exts.put("isFromTcp", fromTcp ? "true" : "false");
        }

        // A null or empty list adds no messages key. Otherwise each element becomes an object with
        // messageId and content, and the whole list is stored as one JSON array string, e.g. two
        // messages give [{...},{...}]. Each element must be non-null because its getters are
        // called directly.
        if (null != operationResult && operationResult.size() > 0) {
            JSONArray array = new JSONArray();
            for (int i = 0, size = operationResult.size(); i < size; i++) {
                JSONObject temp = new JSONObject();
                temp.put("messageId", operationResult.get(i).getMessageId());
                temp.put(
                        "content",
                        MessageUtils.generateMsgConTitle(operationResult.get(i))
                );
                array.add(temp);
            }
            exts.put("messages", array.toJSONString());
        }
        LogTraceManager.getInstance().trace("103969", exts);
    }

    /**
     * soa请求成功记录
     */
    public static void logSoaRequestSuccess(
            String method,
            Map<String, Object> params,
            String response
    ) {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        map.put("method", method);
        map.put("params", toJsonString(params));
        map.put("response", response);

        // Success records carry the raw response and go to the developer-trace channel under
        // UBT_SOA_REQUEST instead of through trace.
        LogTraceManager.getInstance().logDevTrace(UBT_SOA_REQUEST, map);
    }

    /**
     * 消息自动重发
     */
    public static void logAutoResend(Message resultMessage) {
        HashMap<String, String> exts = new HashMap<>();
        putCommonFields(exts);
        if (null != resultMessage) {
            // Records localId rather than messageId; a null message leaves only the common fields.
            exts.put("localId", resultMessage.getLocalId());
            exts.put(
                    "content",
                    MessageUtils.generateMsgConTitle(resultMessage)
            );
        }
        LogTraceManager.getInstance().logDevTrace(UBT_AUTO_RESEND_MSG, exts);
    }

    /**
     * 本地消息
     */
    public static void logLocalMessage(Message resultMessage) {
        HashMap<String, String> exts = new HashMap<>();
        putCommonFields(exts);
        if (null != resultMessage) {
            exts.put("localId", resultMessage.getLocalId());
            exts.put(
                    "content",
                    MessageUtils.generateMsgConTitle(resultMessage)
            );
        }

        // Same fields as logAutoResend but sent through trace under its own event key.
        LogTraceManager.getInstance().trace("103968", exts);
    }

    /**
     * 消息及原因
     */
    public static void logMessageReason(
            Message resultMessage,
            String reason
    ) {
        HashMap<String, String> exts = new HashMap<>();
        putCommonFields(exts);
        if (null != resultMessage) {
            exts.put("localId", resultMessage.getLocalId());
            exts.put(
                    "content",
                    MessageUtils.generateMsgConTitle(resultMessage)
            );

            // gid is the message's partner id. reason is added only when non-empty, so a blank
            // reason leaves the key out entirely.
            exts.put("gid", resultMessage.getPartnerId());
        }
        if (!TextUtils.isEmpty(reason)) {
            exts.put("reason", reason);
        }

        LogTraceManager.getInstance().trace("129311", exts);
    }

    public static void logConversationPage(Conversation conversation, String comefrom) {
        HashMap<String, String> map = new HashMap<>();
        // page is written before the common and conversation fields; those use other keys, so it
        // is not overwritten.
        map.put("page", comefrom);
        putCommonFields(map);
        putConversationFields(map, conversation);

        LogTraceManager.getInstance().trace("103731", map);
    }


    public static void logConversationPageView(Conversation conversation, String page) {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        putConversationFields(map, conversation);
        // Here page is added after the conversation fields, with the same result since no helper
        // writes a page key.
        map.put("page", page);

        LogTraceManager.getInstance().trace("103730", map);
    }

    public static void logConversationClose(Conversation conversation) {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        putConversationFields(map, conversation);

        LogTraceManager.getInstance().trace("103735", map);
    }

    public static void logEvent103740() {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);

        LogTraceManager.getInstance().trace("103740", map);
    }

    public static void logEvent103775() {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);

        LogTraceManager.getInstance().trace("103775", map);
    }

    public static void logEvent103741() {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);

        LogTraceManager.getInstance().trace("103741", map);
    }

    public static void logEvent103742() {
        // Unlike the neighbouring events, this one and logEvent103743 send an empty raw map with
        // no common fields.
        HashMap map = new HashMap();

        LogTraceManager.getInstance().trace("103742", map);
    }

    public static void logEvent103743() {
        HashMap map = new HashMap();
        LogTraceManager.getInstance().trace("103743", map);
    }

    public static void logEvent103738() {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);

        LogTraceManager.getInstance().trace("103738", map);
    }

    public static void logEvent103739() {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);

        LogTraceManager.getInstance().trace("103739", map);
    }

    public static void logEvent103744() {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);

        LogTraceManager.getInstance().trace("103744", map);
    }

    public static void logEvent103745() {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);

        LogTraceManager.getInstance().trace("103745", map);
    }

    /**
     * The four conversation events below record common plus conversation fields, each under its
     * own key. A null conversation only leaves the conversation fields out.
     */
    public static void logEvent103746(Conversation conversation) {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        putConversationFields(map, conversation);

        LogTraceManager.getInstance().trace("103746", map);
    }

    public static void logEvent103747(Conversation conversation) {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        putConversationFields(map, conversation);

        LogTraceManager.getInstance().trace("103747", map);
    }

    public static void logEvent103748(Conversation conversation) {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        putConversationFields(map, conversation);

        LogTraceManager.getInstance().trace("103748", map);
    }

    public static void logEvent103749(Conversation conversation) {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        putConversationFields(map, conversation);

        LogTraceManager.getInstance().trace("103749", map);
    }

    public static void logEvent103776() {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);

        LogTraceManager.getInstance().trace("103776", map);
    }

    public static void logActionEvent(String action) {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        // The action text is the only event-specific field.
        map.put("action", action);

        LogTraceManager.getInstance().trace("103781", map);
    }

    public static void logEvent103777(String pagePath, Map<String, String> ext) {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        // ext is merged after the common fields, so keys such as channel in ext replace the
        // defaults. path is then set only when non-empty and, if set, overrides any path supplied
        // in ext.
        if (null != ext) {
            map.putAll(ext);
        }
        if (!TextUtils.isEmpty(pagePath))
            map.put("path", pagePath);

        LogTraceManager.getInstance().trace("103777", map);
    }

    /**
     * 翻译结果
     */
    public static void logTranslateResult(
            Message message,
            String translateResult,
            String source
    ) {
        // A null message records nothing. locale comes from the device through OSUtils, not from
        // the message.
        if (null == message) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        map.put("sessionid", message.getPartnerId());
        map.put("messageId", message.getMessageId());
        map.put("translateResult", translateResult);
        map.put("source", source);
        map.put("locale", OSUtils.getCurrentLocale());

        LogTraceManager.getInstance().trace("104158", map);
    }

    /**
     * 翻译结果
     */
    public static void logTranslateResultAlt(
            Message message,
            String translateResult,
            String source
    ) {
        // Identical fields to logTranslateResult; only the event key differs.
        if (null == message) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        map.put("sessionid", message.getPartnerId());
        map.put("messageId", message.getMessageId());
        map.put("translateResult", translateResult);
        map.put("source", source);
        map.put("locale", OSUtils.getCurrentLocale());

        LogTraceManager.getInstance().trace("104157", map);
    }

    /**
     * 自定义消息的actionCode
     */
    public static void logActionCode(
            Conversation sessionid,
            Message message
    ) {
        // Preconditions: sessionid must be non-null and the message content must be a
        // CustomMessage. Otherwise a NullPointerException or ClassCastException is thrown before
        // anything is traced.
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        map.put("biztype", sessionid.getBizType());
        map.put("userid", IMPlusAccountManager.getInstance().getUid());
        map.put("actioncode", ((CustomMessage) message.getContent()).getActionCode());
        map.put("messageid", message.getMessageId());
        map.put("sessionid", sessionid.getSessionId());

        LogTraceManager.getInstance().trace("186079", map);
    }

    /**
     * 发送结果，成功时才记录source
     */
    public static void logSendStatus(
            String sessionid,
            String messageId,
            String source,
            String locale,
            boolean isSuccessful
    ) {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        map.put("sessionid", sessionid);
        map.put("messageId", messageId);
        // source is recorded only on success, while locale and the outcome are always written,
        // e.g. a failed send yields issuccessful=false and no source key.
        if (isSuccessful) {
            map.put("source", source);
        }
        map.put("issuccessful", isSuccessful ? "true" : "false");
        map.put("locale", locale);

        LogTraceManager.getInstance().trace("113340", map);
    }

    public static void logEvent103780() {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);

        LogTraceManager.getInstance().trace("103780", map);
    }

    public static void logEvent103778() {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);

        LogTraceManager.getInstance().trace("103778", map);
    }

    public static void logEvent103779() {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);

        LogTraceManager.getInstance().trace("103779", map);
    }

    /**
     * 快捷回复，后台线程记录
     */
    public static void logQuickReplyAsync(String uid) {
        // Building the map and tracing both run on a background thread, so the call returns at
        // once and the agent uid is read when the task runs. The argument is stored under biztype
        // and the agent uid under vendoragent.
        ThreadUtils.runOnBackgroundThread(() -> {
            HashMap<String, String> map = new HashMap<>();
            putCommonFields(map);
            map.put("biztype", uid);
            map.put("vendoragent", IMPlusAccountManager.getInstance().getUid());

            LogTraceManager.getInstance().trace("106196", map);
        });
    }

    /**
     * 快捷回复，后台线程记录
     */
    public static void logShortcutReplyAsync(
            String bizType,
            String content,
            String shortcutOrder
    ) {
        // Same background pattern as logQuickReplyAsync, adding content and the shortcut order.
        // The lambda captures the parameters, which Java requires to be effectively final.
        ThreadUtils.runOnBackgroundThread(() -> {
            HashMap<String, String> map = new HashMap<>();
            putCommonFields(map);
            map.put("biztype", bizType);
            map.put("vendoragent", IMPlusAccountManager.getInstance().getUid());
            map.put("content", content);
            map.put("shortcutorder", shortcutOrder);
            LogTraceManager.getInstance().trace("183803", map);
        });
    }

    /**
     * 快捷回复，后台线程记录
     */
    public static void logQuickReplyContentAsync(String bizType, String content) {
        // Content-only variant of the background quick-reply trace, under its own key.
        ThreadUtils.runOnBackgroundThread(() -> {
            HashMap<String, String> map = new HashMap<>();
            putCommonFields(map);
            map.put("biztype", bizType);
            map.put("vendoragent", IMPlusAccountManager.getInstance().getUid());
            map.put("content", content);
            LogTraceManager.getInstance().trace("184534", map);
        });
    }

    /**
     * 会话及会话类型
     */
    public static void logConversationType(
            String curSessionId,
            String messageType
    ) {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        // The session id and type are stored under the conversation and conversationType keys.
        map.put("conversation", curSessionId);
        map.put("conversationType", messageType);


        LogTraceManager.getInstance().trace("104183", map);
    }

    public static void logEvent104182() {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);

        LogTraceManager.getInstance().trace("104182", map);
    }

    /**
     * 自定义事件，eventCode为空时不记录
     */
    public static void logCustomEvent(String eventCode, Map<String, Object> extendFields) {
        // A null or empty eventCode is ignored. Otherwise the call goes to startPageView rather
        // than trace, with extendFields passed unchanged and no common fields added.
        if (TextUtils.isEmpty(eventCode)) {
            return;
        }
        LogTraceManager.getInstance().startPageView(eventCode, extendFields);
    }

    public static void logUserMessage(Message message) {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        // Without a message, only the common fields are sent.
        if (null != message) {
            map.put("bizType", message.getBizType());
            map.put("user", IMPlusAccountManager.getInstance().getUid());
        }
        LogTraceManager.getInstance().trace("188510", map);
    }

    /**
     * 联想快捷回复点击
     */
    public static void logQuickReplyAssociate(
            String appId,
            String userId,
            String content
    ) {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        // appId is stored as biztype and userId as vendorid; the agent uid comes from the account
        // manager. logQuickReplyClick records the same fields under a different key.
        map.put("biztype", appId);
        map.put("vendorid", userId);
        map.put("agentuid", IMPlusAccountManager.getInstance().getUid());
        map.put("content", content);

        LogTraceManager.getInstance().trace("b_implus_btn_associate_quickreply", map);
    }

    /**
     * 快捷回复点击
     */
    public static void logQuickReplyClick(
            String appId,
            String userId,
            String content
    ) {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        map.put("biztype", appId);
        map.put("vendorid", userId);
        map.put("agentuid", IMPlusAccountManager.getInstance().getUid());
        map.put("content", content);

        LogTraceManager.getInstance().trace("b_implus_btn_click_quickreply", map);
    }

    /**
     * 坐席状态变化
     */
    public static void logAgentStateChange(
            AgentState state,
            AgentState newState
    ) {
        // Traced only when both states are known; a transition with either side null is dropped
        // without any record.
        if (null != state && null != newState) {
            HashMap<String, String> map = new HashMap<>();
            putCommonFields(map);
            map.put("state", state.getValue());
            map.put("newState", newState.getValue());

            LogTraceManager.getInstance().trace("103724", map);
        }
    }

    /**
     * 坐席状态
     */
    public static void logAgentState(AgentState state) {
        // A null state records nothing.
        if (null == state) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        map.put("state", state.getValue());

        LogTraceManager.getInstance().trace("103723", map);
    }

    /**
     * 快捷问题
     */
    public static void logQuestionAsk(
            String biztype,
            String inputContent,
            String question,
            int order
    ) {
        // Built without putCommonFields, so this event carries no channel or version fields. The
        // agent account comes from the login manager and is stored under the verdoragent key.
        HashMap<String, String> map = new HashMap<>();
        map.put("biztype", biztype);
        map.put("inputcontent", inputContent);
        map.put("verdoragent", IMLoginManager.instance().currentAccount());

        map.put("question", question);
        // order is zero-based on input and recorded one-based, e.g. order 0 is logged as
        // questionorder 1.
        map.put("questionorder", String.valueOf(order + 1));

        LogTraceManager.getInstance().trace("174026", map);
    }

    /**
     * 连接im服务器
     */
    public static void logConnect() {
        HashMap<String, String> map = new HashMap<>();
        // Connect and disconnect carry only the common fields under named keys.
        putCommonFields(map);
        LogTraceManager.getInstance().trace("o_implus_connect", map);
    }

    /**
     * 断开im服务器
     */
    public static void logDisconnect() {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        LogTraceManager.getInstance().trace("o_implus_disconnect", map);
    }

    /**
     * 登录
     */
    public static void logLoginStart(LoginInfo loginInfo) {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        // Login start and end share the fields from putLoginFields and differ only in event key.
        putLoginFields(map, loginInfo);

        LogTraceManager.getInstance().trace("103773", map);
    }

    /**
     * 登录
     */
    public static void logLoginEnd(LoginInfo loginInfo) {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        putLoginFields(map, loginInfo);

        LogTraceManager.getInstance().trace("103774", map);
    }

    public static void logConversationOwnerPage(
            Conversation sessionid,
            boolean isOwner,
            String type
    ) {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        putConversationFields(map, sessionid);
        // isOwner and page are added after the conversation fields; logConversationOwnerView
        // records the same layout under a different key.
        map.put("isOwner", isOwner ? "true" : "false");
        map.put("page", type);

        LogTraceManager.getInstance().trace("103736", map);
    }

    public static void logConversationOwnerView(
            Conversation sessionid,
            boolean isOwner,
            String type
    ) {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        putConversationFields(map, sessionid);
        map.put("isOwner", isOwner ? "true" : "false");
        map.put("page", type);

        LogTraceManager.getInstance().trace("103734", map);
    }

    public static void logConversationEvent(Conversation sessionid) {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        putConversationFields(map, sessionid);

        LogTraceManager.getInstance().trace("103728", map);
    }

    public static void logConversationDetail(Conversation sessionid) {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        putConversationFields(map, sessionid);

        LogTraceManager.getInstance().trace("103729", map);
    }

    /**
     * 星标
     */
    public static void logConversationStarPage(
            Conversation sessionid,
            String type
    ) {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        putConversationFields(map, sessionid);
        // star is added only for a non-null conversation, because putConversationFields accepts
        // null but getStar would throw.
        if (null != sessionid)
            map.put("star", String.valueOf(sessionid.getStar()));
        map.put("page", type);

        LogTraceManager.getInstance().trace("103733", map);
    }

    /**
     * 托底map
     */
    public static void putCommonFields(HashMap<String, String> map) {
        // A null map is ignored. Values are read from the settings manager on every call, so a
        // change there shows up in the next trace; appVersion is filled from getAgentName.
        if (null == map) {
            return;
        }
        map.put("channel", IMPlusSettingManager.getInstance().getServiceCode());
        map.put("SDKVersion", IMPlusSettingManager.getInstance().getVersion());
        map.put("appVersion", IMPlusSettingManager.getInstance().getAgentName());
    }

    /**
     * 托底会话信息map
     */
    public static void putConversationFields(HashMap<String, String> map, Conversation conversation) {
        if (null == map) {
            return;
        }
        // An unset type is recorded as NORMAL's value, otherwise as the type's string form. GROUP
        // conversations also get workSheetId, sessionId and threadId, e.g. a group conversation
        // adds three keys that a normal one does not.
        if (null != conversation) {
            map.put("type", (null == conversation.getType()) ?
                    String.valueOf(ConversationType.NORMAL.getValue()) : String.valueOf(conversation.getType()));
            map.put("partnerId", conversation.getPartnerId());
            map.put("bizType", conversation.getBizType());
            if (conversation.getType() == ConversationType.GROUP) {
                map.put("workSheetId", String.valueOf(conversation.getId()));
                map.put("sessionId", conversation.getSessionId());
                map.put("threadId", conversation.getThreadId());
            }
        }
    }

    /**
     * 托底loginInfo
     */
    public static void putLoginFields(HashMap<String, String> map, LoginInfo loginInfo) {
        if (null == map) {
            return;
        }
        // Login info counts as present only when uid and token are both non-empty, and only then
        // are uid and accountType added. In that case accountType must be non-null, since name()
        // is called on it.
        if (null == loginInfo || TextUtils.isEmpty(loginInfo.getUid()) || TextUtils.isEmpty(loginInfo.getToken())) {
            map.put("hasLoginInfo", "false");
        } else {
            map.put("hasLoginInfo", "true");
            map.put("uid", loginInfo.getUid());
            map.put("accountType", loginInfo.getAccountType().name());
        }
    }

    /**
     * 托底request，请求参数中不记录head
     */
    public static void putRequestFields(
            HashMap<String, String> map,
            HttpRequest<?> request,
            ResultCallBack.StatusCode code,
            JSONObject response
    ) {
        // A null map or request adds nothing. Otherwise params are written as a brace-wrapped
        // key:value list that skips the head entry, e.g. {head:..., a:1, b:2} becomes {a:1, b:2};
        // entry order follows the map's iteration order.
        if (null == map || null == request) {
            return;
        }
        Map<String, Object> params = request.getParams();
        if (CollectionUtils.isNotEmpty(params)) {
            Set<Map.Entry<String, Object>> entries = params.entrySet();
            if (null != entries && entries.size() > 0) {
                StringBuilder builder = new StringBuilder();
                builder.append("{");
                for (Map.Entry<String, Object> entry : entries) {
                    if (null != entry && !StringUtils.isEquals("head", entry.getKey())) {
                        // A length above one means an entry was already appended after the opening
                        // brace, so the separator goes only between entries; a map holding only
                        // head yields {}.
                        if (builder.length() > 1) {
                            builder.append(", ");
                        }
                        builder.append(entry.getKey());
                        builder.append(":");
                        builder.append(entry.getValue());
                    }
                }
                builder.append("}");
                map.put("request", builder.toString());
            }
        }
        // method and code are written even when params are empty. code is FAILED for anything but
        // SUCCESS, and response is included only when present.
        map.put("method", request.getApiName());
        map.put("code", code == ResultCallBack.StatusCode.SUCCESS ? "SUCCESS" : "FAILED");
        if (null != response) {
            map.put("response", response.toJSONString());
        }

    }

    /**
     * 托底当前用户信息
     */
    private static void putUserInfoFields(HashMap<String, String> map) {
        if (null == map) {
            return;
        }
        // User info is packed into one string of the form {UID:...;accountType:...} instead of
        // separate keys.
        map.put("userInfo", "{UID:" + IMPlusAccountManager.getInstance().getUid()
                + ";accountType:" + IMPlusAccountManager.getInstance().getAccountType() + "}");
    }

    /**
     * 请求结果，以请求自带的code记录
     */
    public static void logRequestResult(
            HttpRequest<?> request,
            ResultCallBack.StatusCode code,
            JSONObject response
    ) {
        // A null request traces nothing. Fields are layered as common, user info, then request,
        // and the trace key comes from the request itself.
        if (null == request) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        putUserInfoFields(map);
        putRequestFields(map, request, code, response);

        LogTraceManager.getInstance().trace(request.getTraceKey(), map);
    }

    /**
     * 请求结果，以请求自带的key记录开发日志
     */
    public static void logRequestResultDevTrace(
            HttpRequest<?> request,
            ResultCallBack.StatusCode code,
            JSONObject response
    ) {
        // Same fields as logRequestResult, but sent to the developer-trace channel under the
        // request's key.
        if (null == request) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        putUserInfoFields(map);
        putRequestFields(map, request, code, response);

        LogTraceManager.getInstance().logDevTrace(request.getTraceKey(), map);
    }

    /**
     * 新消息广播
     */
    public static void logNewMessageBroadcast(Intent intent) {
        // Uses an Object-valued map sent straight to UBTLogUtil, with no common fields. Each
        // missing piece is recorded as the text null under its own key, e.g. no intent gives
        // intent=null and nothing else.
        Map<String, Object> msgMap = new HashMap<>();

        if (null == intent) {
            msgMap.put("intent", "null");
        } else {
            msgMap.put("action", intent.getAction());

            IMMessage message = intent.getParcelableExtra("message");
            if (null != message) {
                IMMessageContent content = message.getContent();
                // msg type holds the content object itself. The plain text is added only when the
                // content is an IMTextMessage.
                msgMap.put("msg type", content);

                msgMap.put("partnerId", message.getPartnerJId());
                msgMap.put("messageId", message.getMessageId());
                msgMap.put("senderJid", message.getSenderJId());
                msgMap.put("receive status", message.getReceivedStatus());
                msgMap.put("receive time", message.getReceivedTime());
                if (content instanceof IMTextMessage) {
                    IMTextMessage imContent = (IMTextMessage) content;
                    msgMap.put("message", imContent.getText());
                }

            } else {
                msgMap.put("intent extra", "null");
            }

        }
        UBTLogUtil.logDevTrace(UBT_NEW_MSG_BROADCAST, msgMap);
    }

    /**
     * 消息错误点击
     */
    public static void logWrongClick(Message message) {
        HashMap<String, String> exts = new HashMap<>();
        putCommonFields(exts);
        // A null message leaves only the common fields; the record goes to the developer-trace
        // channel.
        if (null != message) {
            exts.put("localId", message.getLocalId());
            exts.put(
                    "content",
                    MessageUtils.generateMsgConTitle(message)
            );
        }

        LogTraceManager.getInstance().logDevTrace(UBT_MSG_WRONG_CLICK, exts);
    }

    /**
     * 被过滤的消息
     */
    public static void logFilteredMessage(Message message) {
        HashMap<String, String> exts = new HashMap<>();
        putCommonFields(exts);
        // Preconditions: message and its content must be non-null, as their methods are called
        // without checks. content uses toString rather than generateMsgConTitle.
        exts.put("bizType", message.getBizType());
        exts.put("content", message.getContent().toString());
        exts.put("msgId", message.getMessageId());
        exts.put("gid", message.getPartnerId());

        UBTLogUtil.logDevTrace(UBT_MSG_IS_FILTERED, exts);
    }

    /**
     * 被过滤的消息
     */
    public static void logFilteredIMMessage(IMMessage message) {
        HashMap<String, String> exts = new HashMap<>();
        putCommonFields(exts);
        // Same preconditions as logFilteredMessage. This variant adds isFromTCP and senderJid and
        // uses the partner JID as gid.
        exts.put("bizType", message.getBizType());
        exts.put("content", message.getContent().toString());
        exts.put("isFromTCP", String.valueOf(message.getFromTCP()));
        exts.put("msgId", message.getMessageId());
        exts.put("gid", message.getPartnerJId());
        exts.put("senderJid", message.getSenderJId());

        UBTLogUtil.logDevTrace(UBT_MSG_IS_FILTERED, exts);
    }

    public static void logMessageStatusUpdate(Message message) {
        HashMap<String, String> exts = new HashMap<>();
        putCommonFields(exts);

        // Preconditions: message, its content and its send status must all be non-null, since
        // toString is called on each.
        exts.put("bizType", message.getBizType());
        exts.put("content", message.getContent().toString());
        exts.put("localId", message.getLocalId());
        exts.put("msgId", message.getMessageId());
        exts.put("gid", message.getPartnerId());
        exts.put("updatedSendStatus", message.getSendStatus().toString());

        UBTLogUtil.logDevTrace(UBT_MSG_STATUS_UPDATE, exts);
    }

    /**
     * 视频大小，长度，上传时间，上传结果上报
     */
    public static void logVideoUpload(
            Message message,
            CtripFileUploader.UploadResultInfo uploadResult
    ) {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);

        // With a null message only the common fields are traced.
        if (null != message) {
            String source = null;
            // The content must be a VideoMessage. The from entry is read from the ext JSON and
            // removed, and the stripped ext is written back, so this call changes the message
            // passed in. If ext does not parse or lacks from, the exception is printed, source
            // stays null and ext is left unchanged.
            VideoMessage videoMessage = (VideoMessage) message.getContent();
            try {
                org.json.JSONObject ext = new org.json.JSONObject(videoMessage.getExt());
                source = ext.getString("from");
                ext.remove("from");
                videoMessage.setExt(ext.toString());
                message.setContent(videoMessage);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            map.put("bizType", message.getBizType());
            map.put("agent", IMPlusAccountManager.getInstance().getUid());

            map.put("video_source", source);
            // Size is divided by 1024 with integer truncation, e.g. 5000 becomes 4KB. Duration and
            // upload time get an s suffix. uploadResult must be non-null on this path.
            map.put("video_size", videoMessage.getSize() / 1024L + "KB");
            map.put("video_length", videoMessage.getDuration() + "s");

            map.put("uploading_time", uploadResult.uploadTime + "s");
            map.put("uploading_result", uploadResult.uploadSuccess ? "success" : "false");
        }

        LogTraceManager.getInstance().trace("188505", map);
    }

    public static void logSessionMessage(
            String sessionid,
            String messageId
    ) {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        // Both ids are stored exactly as passed, including null.
        map.put("sessionid", sessionid);
        map.put("messageId", messageId);

        LogTraceManager.getInstance().trace("113339", map);
    }

    /**
     * 会话结束
     */
    public static void logChatFinished(Conversation sessionId) {
        // A null conversation records nothing. status is stored as its object in a map sent
        // straight to UBTLogUtil, without common fields.
        if (null == sessionId) {
            return;
        }
        Map<String, Object> exts = new HashMap<>();
        exts.put("partnerId", sessionId.getPartnerId());
        exts.put("status", sessionId.getStatus());

        UBTLogUtil.logDevTrace("b_implus_on_chat_finished", exts);
    }

    /**
     * 消息发送状态更新
     */
    public static void logStatusUpdate(Message message) {
        logMessageTrace("o_implus_message_status_update", message);
    }

    /**
     * 发送消息
     */
    public static void logMessageSend(Message message) {
        logMessageTrace("o_implus_message_send", message);
    }

    /**
     * Shared by the status-update and send events. The send status goes through String.valueOf, so
     * a null status is recorded as the text null.
     */
    private static void logMessageTrace(String key, Message message) {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        if (null != message) {
            map.put("localId", message.getLocalId());
            map.put("gid", message.getPartnerId());
            map.put("status", String.valueOf(message.getSendStatus()));
        }
        LogTraceManager.getInstance().trace(key, map);
    }

    /**
     * 群设置页点击
     */
    public static void logGroupMembersClick(Conversation conversation) {
        // Member-list clicks record neither ownership nor page.
        logGroupSettingClick("c_implus_group_members", conversation, null, null);
    }

    public static void logTransferOwnerClick(Conversation conversation, boolean isOwner, String page) {
        logGroupSettingClick("c_implus_transfer_owner", conversation, isOwner, page);
    }

    public static void logDeleteMemberClick(Conversation conversation, boolean isOwner, String page) {
        logGroupSettingClick("c_implus_delete_member", conversation, isOwner, page);
    }

    public static void logExitGroupClick(Conversation conversation, String page) {
        logGroupSettingClick("c_implus_exit_group", conversation, null, page);
    }

    public static void logInviteMemberClick(Conversation conversation, String page) {
        logGroupSettingClick("c_implus_invite_member", conversation, null, page);
    }

    /**
     * isOwner is boxed so that null means the key is omitted; page is likewise omitted when empty.
     * Each click key is passed through to trace unchanged.
     */
    private static void logGroupSettingClick(String key, Conversation conversation, Boolean isOwner, String page) {
        HashMap<String, String> map = new HashMap<>();
        putCommonFields(map);
        putConversationFields(map, conversation);
        if (null != isOwner) {
            map.put("isOwner", String.valueOf(isOwner));
        }
        if (!TextUtils.isEmpty(page)) {
            map.put("page", page);
        }
        LogTraceManager.getInstance().trace(key, map);
    }
}
