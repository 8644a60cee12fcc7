/*
 * Receives incoming IM messages and sends outgoing ones, keeping the local message, conversation
 * and group stores in step and passing events on to registered listeners. Incoming traffic enters
 * through triggerMessageReceiveEvent and triggerMessageRevoke. It is split into receipts, business
 * messages and system messages, written to the stores, and then posted as IMMessageEvent objects
 * on the default EventBus. The manager subscribes to its own events in onEvent and forwards each
 * one to the listener for its conversation and to the listeners under two fixed keys. Outgoing
 * sends store the message, make sure a conversation row exists, and hand off to
 * IMSendMessageManager by content type, holding the caller's callback by local id until the TCP
 * ack event arrives. doOnStart registers the subscriber and creates the listener map, so it has to
 * run before events can be dispatched.
 */
package ctrip.android.imlib.nodb.sdk.manager;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.imlib.nodb.sdk.IMSDK;
import ctrip.android.imlib.nodb.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.nodb.sdk.callback.IMSendMessageCallBack;
import ctrip.android.imlib.nodb.sdk.callback.IMUploadAndSendMessageCallBack;
import ctrip.android.imlib.nodb.sdk.communication.http.IMHttpClientManager;
import ctrip.android.imlib.nodb.sdk.config.IMSDKConfig;
import ctrip.android.imlib.nodb.sdk.config.IMUrlConfig;
import ctrip.android.imlib.nodb.sdk.constant.ConversationType;
import ctrip.android.imlib.nodb.sdk.constant.MessageReceivedStatus;
import ctrip.android.imlib.nodb.sdk.constant.MessageSendStatus;
import ctrip.android.imlib.nodb.sdk.constant.MessageType;
import ctrip.android.imlib.nodb.sdk.db.entity.GroupInfo;
import ctrip.android.imlib.nodb.sdk.db.entity.Message;
import ctrip.android.imlib.nodb.sdk.db.store.CTChatConversationDbStore;
import ctrip.android.imlib.nodb.sdk.db.store.CTChatGroupInfoDbStore;
import ctrip.android.imlib.nodb.sdk.db.store.CTChatGroupMemberDbStore;
import ctrip.android.imlib.nodb.sdk.db.store.CTChatMessageDbStore;
import ctrip.android.imlib.nodb.sdk.db.store.CTChatThreadDbStore;
import ctrip.android.imlib.nodb.sdk.db.store.CTChatUserInfoDbStore;
import ctrip.android.imlib.nodb.sdk.db.util.IMLogger;
import ctrip.android.imlib.nodb.sdk.event.IMMessageEvent;
import ctrip.android.imlib.nodb.sdk.group.IMGroupService;
import ctrip.android.imlib.nodb.sdk.listener.IMChatManagerListener;
import ctrip.android.imlib.nodb.sdk.model.IMAudioMessage;
import ctrip.android.imlib.nodb.sdk.model.IMCardMessage;
import ctrip.android.imlib.nodb.sdk.model.IMConversation;
import ctrip.android.imlib.nodb.sdk.model.IMCustomSysMessage;
import ctrip.android.imlib.nodb.sdk.model.IMFileMessage;
import ctrip.android.imlib.nodb.sdk.model.IMGroupInfo;
import ctrip.android.imlib.nodb.sdk.model.IMGroupMember;
import ctrip.android.imlib.nodb.sdk.model.IMImageMessage;
import ctrip.android.imlib.nodb.sdk.model.IMMessage;
import ctrip.android.imlib.nodb.sdk.model.IMMessageContent;
import ctrip.android.imlib.nodb.sdk.model.IMRevokeMessageNotification;
import ctrip.android.imlib.nodb.sdk.model.IMSystemMessage;
import ctrip.android.imlib.nodb.sdk.model.IMThreadInfo;
import ctrip.android.imlib.nodb.sdk.model.IMUserInfo;
import ctrip.android.imlib.nodb.sdk.model.IMVideoMessage;
import ctrip.android.imlib.nodb.sdk.msg.IMChatService;
import ctrip.android.imlib.nodb.sdk.msg.IMSendMessageManager;
import ctrip.android.imlib.nodb.sdk.msg.MessageBuilderException;
import ctrip.android.imlib.nodb.sdk.ubt.CTChatLogWriteUtil;
import ctrip.android.imlib.nodb.sdk.ubt.CtripActionLogUtil;
import ctrip.android.imlib.nodb.sdk.user.IMUserService;
import ctrip.android.imlib.nodb.sdk.utils.BaseContextUtil;
import ctrip.android.imlib.nodb.sdk.utils.ChatDateUtil;
import ctrip.android.imlib.nodb.sdk.utils.LogUtils;
import ctrip.android.imlib.nodb.sdk.utils.MessageUtil;
import ctrip.android.imlib.nodb.sdk.utils.StringUtil;
import ctrip.android.imlib.nodb.sdk.utils.ThreadUtil;
import ctrip.android.jivesoftware.smack.packet.id.StanzaIdUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;

/**消息收发管理器
 */
public class IMChatManager extends IMManager implements IMChatService {

    /**
     * Eagerly created single instance returned by instance(); static helpers such as
     * doReceiveSingleChatSysMessage reach instance state through it.
     */
    private static IMChatManager inst = new IMChatManager();

    private IMLogger logger = IMLogger.getLogger(IMChatManager.class);

    /**
     * Holds one listener per key, where the key is a conversation id or one of the fixed keys
     * "default_key" and "chat_list_key". Adding under an existing key replaces the earlier
     * listener. doOnStart replaces the whole map, so listeners added before start are lost.
     */
    private static Map<String, IMChatManagerListener> imChatManagerListenerMap;

    /**
     * 发送消息监听
     */
    private static Map<String, IMSendMessageCallBack> sendMessageCallBackMap = new HashMap<>();
    /**
     * Holds at most one receipt whose target message was not yet in the local store. A newer
     * unmatched receipt overwrites it, and checkAndInsertCachedReceiptMsg replays it later.
     */
    private IMMessage cachedReceiptMsg;

    /**
     * Returns the eager singleton; no lazy creation or locking is involved.
     */
    public static IMChatManager instance() {
        return inst;
    }

    /**
     * Registers the listener under the conversation id, or under "default_key" when the id is
     * empty. Any earlier listener for that key is replaced. A null listener is ignored. The map is
     * created on first use if doOnStart has not run yet.
     */
    @Override
    public void addChatListener(IMChatManagerListener listener,String conversationId){
        if(listener == null){
            return;
        }
        // An empty or null id maps to the shared "default_key" slot, which onEvent notifies for
        // every event regardless of conversation.
        if(TextUtils.isEmpty(conversationId)){
            conversationId = "default_key";
        }
        if(imChatManagerListenerMap == null){
            imChatManagerListenerMap = new HashMap<>();
        }

        imChatManagerListenerMap.put(conversationId, listener);
    }

    /**
     * Removes the entry only when the listener stored under the key equals the one passed in. This
     * keeps a caller from evicting a listener that another caller registered later under the same
     * key.
     */
    @Override
    public void removeChatListener(IMChatManagerListener listener,String conversationId){
        if(listener == null){
            return;
        }

        if(TextUtils.isEmpty(conversationId)){
            conversationId = "default_key";
        }
        // The equals check keeps a stale removal from dropping a newer listener. For example, if A
        // and then B are added for "c1", removing A leaves B in place.
        if(imChatManagerListenerMap != null && imChatManagerListenerMap.containsKey(conversationId) &&
                listener.equals(imChatManagerListenerMap.get(conversationId))){
            imChatManagerListenerMap.remove(conversationId);
        }
    }

    /**
     * Replays the cached receipt once, then clears the field whether or not the target message was
     * found on that attempt.
     */
    public void checkAndInsertCachedReceiptMsg(){
        if(cachedReceiptMsg != null){
            doReceiveSingleChatSysMessage(cachedReceiptMsg);
            cachedReceiptMsg = null;
        }
    }

    /**
     * Applies a single-chat read receipt. The system message's JSON body carries a "content"
     * object whose "tid" names the acknowledged message. That message is marked with receipt
     * status 2 and the receipt time, saved again, and then a lightweight message carrying id, time
     * and lower-cased partner is posted as a receipt event. Parse or cast failures are caught and
     * only printed.
     */
    private static void doReceiveSingleChatSysMessage(IMMessage message){
        if(message == null){
            return;
        }

        try {
            String content = ((IMSystemMessage) message.getContent()).getContent();
            org.json.JSONObject jsonObject = new org.json.JSONObject(content);
            org.json.JSONObject innerContent = jsonObject.optJSONObject("content");
            // An absent "content" object makes innerContent null; the resulting
            // NullPointerException falls into the catch below and nothing is stored.
            String messageId = innerContent.optString("tid");

            // Timestamps with exactly 10 digits are treated as seconds and scaled to milliseconds.
            // For example, 1234567890 becomes 1234567890000, while a 13-digit value passes through
            // unchanged.
            long  receiptTime = message.getReceivedTime();
            if(String.valueOf(receiptTime).length() == 10){
                receiptTime = receiptTime * 1000;
            }
            Message entity = CTChatMessageDbStore.instance().messageEntiyForId(messageId);
            // The receipt can arrive before the message it acknowledges has been stored. In that
            // case it is parked in cachedReceiptMsg and no event is posted.
            if(entity == null){
                //设置缓存
                IMChatManager.instance().cachedReceiptMsg = message;
                return;
            }
            entity.setReceiptStatus(2);
            entity.setReceiptTime(receiptTime);
            CTChatMessageDbStore.instance().insertMessageWithEntity(entity);

            // The partner id is lower-cased so the conversation id on the posted event matches
            // keys stored in lower case. Null or empty ids are left as they are.
            String partnerId = message.getPartnerJId();
            if (!TextUtils.isEmpty(partnerId))
                partnerId = StringUtil.toLowerCase(partnerId);

            // Only id, receipt time and partner are carried. onEvent's MESSAGE_RECEIPT case reads
            // exactly these three values and passes them on to listeners.
            IMMessage tMessage = new IMMessage();
            tMessage.setMessageId(messageId);
            tMessage.setReceivedTime(receiptTime);
            tMessage.setPartnerJId(partnerId);

            IMChatManager.instance().triggerMessageReceiptEvent(tMessage);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Handles every non-receipt system message. Custom system messages are marked read and stored
     * only when present and not action "NBZ03". Built-in group and read types each update the
     * matching store before the message is stored or the conversation is refreshed.
     */
    private void doReceiveSysMessage(IMMessage message){
        IMMessageContent content = message.getContent();
        if(content instanceof IMCustomSysMessage){
            message.setReceivedStatus(MessageReceivedStatus.READ);
            IMCustomSysMessage cusSysMsg = (IMCustomSysMessage) content;
            boolean needInsertLocal = false;

            // Custom system messages always reach doReceiveCTChatMessage, so a notification and a
            // conversation update happen even when the message itself is not stored.
            if(cusSysMsg.isPresent() && !TextUtils.equals("NBZ03",cusSysMsg.getAction())){
                needInsertLocal = true;
            }
            doReceiveCTChatMessage(message, needInsertLocal);
        } else {
            IMSystemMessage systemMessage = (IMSystemMessage)message.getContent();
            String conversationID;
            String senderJId;
            // These four types fall through with no store write, no event and no notification.
            if(systemMessage.getType() == MessageType.MUC_USER_CONFIG
                    || systemMessage.getType() == MessageType.MUC_QUIT){
                // 群通知不处理
            } else if(systemMessage.getType() == MessageType.OFFSITE_LOGIN){ //异地登录
            }else if(systemMessage.getType() == MessageType.CUSTOM){
            } else if(systemMessage.getType() == MessageType.MUC_CONFIG){
                // A group-config change triggers a server refresh of group info. Only on success
                // is the conversation reloaded and broadcast, so listeners see the updated title
                // or avatar.
                conversationID = message.getPartnerJId();
                IMSDK.getService(IMGroupService.class).fetchGroupInfo(
                        conversationID,
                        new IMResultCallBack<IMGroupInfo>() {
                            @Override
                            public void onResult(ErrorCode errorCode,
                                                 IMGroupInfo groupInfo,
                                                 Exception e) {
                                if(errorCode == ErrorCode.SUCCESS){
                                    IMConversation conv = CTChatConversationDbStore.instance().conversationInfo(conversationID, false);
                                    List<IMConversation> conversationList = new ArrayList<IMConversation>();
                                    conversationList.add(conv);
                                    IMConversationManager.instance().triggerConversationChangeEvent(conversationList);
                                }
                            }
                        }
                );
            } else if(systemMessage.getType() == MessageType.MUC_INVITE){
                // The invite content is a JSON array of entries. The loop keeps the values of the
                // entry whose "user" matches the sender, ignoring case. If none matches, the last
                // entry's values are used. For example, with three entries where the second user
                // equals the sender, the loop stops at index 1.
                senderJId = message.getSenderJId();
                try {
                    JSONArray array = new JSONArray(systemMessage.getContent());
                    String gname = null;
                    // Defaults used when the array is empty or a field is absent: group type
                    // "1000", empty business type, and null name and user.
                    String gtype = "1000";
                    String user = null;
                    String butype = "";
                    for(int i = 0; i < array.length(); i++)
                    {
                        org.json.JSONObject dataObj = array.getJSONObject(i);

                        gname = dataObj.optString("gname", null);
                        gtype = dataObj.optString("gtype", "1000");
                        butype = dataObj.optString("butype", "");
                        user = dataObj.optString("user", null);

                        if (!TextUtils.isEmpty(senderJId)
                                && !TextUtils.isEmpty(user)
                                && senderJId.equalsIgnoreCase(user)) {
                            break;
                        }
                    }

                    // An existing group row is reused so fields not set here are kept. Otherwise a
                    // fresh row is created keyed by the partner id.
                    GroupInfo groupInfo = CTChatGroupInfoDbStore.instance().getGroupInfoByGroupId(message.getPartnerJId());
                    if (groupInfo == null) {
                        groupInfo = new GroupInfo();
                    }

                    groupInfo.setConversationID(message.getPartnerJId());
                    groupInfo.setGroupType(gtype);
                    groupInfo.setGroupName(gname);
                    // The business type is stored wrapped in a JSON object, giving the extend
                    // field the shape {"butype": value}.
                    org.json.JSONObject exObj = new org.json.JSONObject();
                    exObj.put("butype", butype);
                    groupInfo.setExtend(exObj.toString());
                    CTChatGroupInfoDbStore.instance().insertGroupInfoWithEntity(groupInfo);

                    // The message body is replaced by the default extend text before storing. The
                    // message is stored and announced only when that text is non-empty.
                    String extend = systemMessage.getDefaultExtend();
                    systemMessage.setContent(systemMessage.getDefaultExtend());

                    doReceiveCTChatMessage(message, !TextUtils.isEmpty(extend));
                    // 刷新群设置信息
                    IMSDK.getService(IMGroupService.class).fetchGroupSettingInfos(message.getPartnerJId(), 0, null);
                } catch (Exception e) {
                    CTChatLogWriteUtil.logExceptionMessage(e, "Invite");
                    LogUtils.e("Invite error; message = " + e.getMessage());
                }
                // The invite branch returns early. Any exception from JSON parsing or the store is
                // logged and the invite message is dropped.
                return;
            } else if(systemMessage.getType() == MessageType.MUC_DIMISS){
                // Group members are deleted locally before the dismiss message is stored, so
                // listeners reacting to it already see an empty member list.
                CTChatGroupMemberDbStore.instance().deleteInfoForGroupId(message.getPartnerJId());

                String extend = systemMessage.getDefaultExtend();
                systemMessage.setContent(systemMessage.getDefaultExtend());

                doReceiveCTChatMessage(message, !TextUtils.isEmpty(extend));
            } else if(systemMessage.getType() == MessageType.MUC_KICK) {
                // For a kick, the content holds the removed member's uid. That member's row, if
                // stored, is re-saved with kick state 2.
                String uid = systemMessage.getContent();
                String conversionId = message.getPartnerJId();
                IMGroupMember member = CTChatGroupMemberDbStore.instance().getGrogupMember(conversionId, uid);
                if (member != null) {
                    member.setKickState(2);
                    CTChatGroupMemberDbStore.instance().insertGroupMember(member);
                }

                // Dismiss and kick follow the same pattern as invite: the default extend text
                // replaces the content, and the message is stored only if that text is non-empty.
                String extend = systemMessage.getDefaultExtend();
                systemMessage.setContent(systemMessage.getDefaultExtend());
                doReceiveCTChatMessage(message, !TextUtils.isEmpty(extend));
            } else if (systemMessage.getType() == MessageType.MAM_READ || systemMessage.getType() == MessageType.MUC_READ){
                // A read sync from another endpoint first notifies listeners, then sets read flag
                // 1 in the store for the message's conversation, then broadcasts the reloaded
                // conversation.
                triggerMultiEndReadEvent(message);
                CTChatMessageDbStore.instance().markReadFlag(message.getPartnerJId(), message.getMessageId(), 1);
                IMConversation conv = CTChatConversationDbStore.instance().conversationInfo(message.getPartnerJId(), false);
                List<IMConversation> conversationList = new ArrayList<IMConversation>();
                conversationList.add(conv);
                IMConversationManager.instance().triggerConversationChangeEvent(conversationList);
            }
        }
    }

    /**
     * Rejects a null thread with an EXCEPTION result through the callback, if one is given;
     * otherwise it delegates to createMessageThread.
     */
    @Override
    public void createThread(IMThreadInfo threadInfo,
                             IMResultCallBack<IMThreadInfo> resultCallBack){
        if(threadInfo == null){
            if(resultCallBack != null){
                resultCallBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION,null,
                        new MessageBuilderException("user info is null,please login"));
            }
            return;
        }
        createMessageThread(threadInfo,resultCallBack);
    }

    /**
     * Posts the thread to the create-thread URL with a 15000 ms timeout. The request body is
     * {"thread": {...}}, built with fastjson, and the extend string is parsed into a nested JSON
     * object. The callback is invoked only when the request reports SUCCESS with a non-null body.
     */
    private void createMessageThread(final IMThreadInfo threadInfo,
                                     final IMResultCallBack<IMThreadInfo> resultCallBack) {
        logger.d("createMessageThread in...");

        String url = IMUrlConfig.getCreateThreadUrl();
        HashMap<String,Object> param = new HashMap<>();
        JSONObject jsonTemp =  new JSONObject();
        jsonTemp.put("threadId",threadInfo.getThreadId());
        jsonTemp.put("subject",threadInfo.getSubject());
        jsonTemp.put("nativeLink",threadInfo.getNativeLink());
        jsonTemp.put("h5Link",threadInfo.getH5Link());
        // The key is sent as "hybirdLink", spelled this way, so the server field name must match
        // this spelling.
        jsonTemp.put("hybirdLink",threadInfo.getHybridLink());
        // The extend string must be valid JSON, or fastjson throws here before any request is
        // sent.
        jsonTemp.put("extPropertys", JSON.parseObject(threadInfo.getExtend()));

        param.put("thread",jsonTemp);

        IMHttpClientManager.instance().asyncPostRequest(
                url,
                param,
                new IMResultCallBack<org.json.JSONObject>() {

                    @Override
                    public void onResult(ErrorCode errLevel, org.json.JSONObject serverTime, Exception e) {
                        if(errLevel == ErrorCode.SUCCESS && serverTime != null){
                            // Three outcomes: a non-empty threadId gives SUCCESS with the updated
                            // thread; a present but empty threadId gives FAILED with null; an
                            // absent key gives FAILED with the original thread.
                            if (serverTime.has("threadId")) {
                                String threadId = serverTime.optString("threadId");
                                if (!TextUtils.isEmpty(threadId)) {
                                    threadInfo.setThreadId(threadId);
                                    if (resultCallBack != null) {
                                        // The callback fires before the thread is saved, so code
                                        // in the callback that reads the thread store may not find
                                        // it yet.
                                        resultCallBack.onResult(ErrorCode.SUCCESS, threadInfo, null);
                                    }

                                    CTChatThreadDbStore.instance().insertThread(threadInfo);
                                } else {
                                    if (resultCallBack != null) {
                                        resultCallBack.onResult(ErrorCode.FAILED, null, null);
                                    }
                                }
                            } else {
                                if (resultCallBack != null) {
                                    resultCallBack.onResult(ErrorCode.FAILED, threadInfo, null);
                                }
                            }
                        }
                    }
                },
                15000
        );
    }

    /**
     * 消息是否需要存入本地数据库
     */
    private static boolean isMessageNeedInsert(IMMessage entity) {
        // Custom system messages are stored only when isPresent is true. Every other message,
        // including one with null content, is stored.
        if (entity.getContent() != null && entity.getContent() instanceof IMCustomSysMessage) {
            return ((IMCustomSysMessage) entity.getContent()).isPresent();
        } else {
            return true;
        }
    }

    /**
     *  发送输入状态
     *  @param inputStatus
     *  @param targetID
     */
    @Override
    public void sendTypingStatus(int inputStatus,String targetID){
        // Empty target ids are ignored; otherwise the status value is passed unchanged to the send
        // manager.
        logger.d("sendTypingStatus in... & targetId = " +targetID + ", inputStatus = " + inputStatus);

        if(TextUtils.isEmpty(targetID)){
            return;
        }

        IMSendMessageManager.instance().sendTypingMessageToUserId(targetID, inputStatus);
    }


    /**
     * 触发新消息接收事件
     */
    public void triggerMessageReceiveEvent(final IMMessage message){
        // Entry point for one incoming message from the TCP pipe. It is routed three ways:
        // MAM_RECEIPT system messages to receipt handling, business messages to storage and
        // notification, and all other system or custom system messages to doReceiveSysMessage.
        logger.d("TCP sendMessageAck" + message.getMessageId());

        IMMessageContent msgContent = message.getContent();
        // Receipts are checked first because they are IMSystemMessage too and would otherwise
        // reach doReceiveSysMessage.
        if (msgContent instanceof IMSystemMessage
                && ((IMSystemMessage) message.getContent()).getType() == MessageType.MAM_RECEIPT) {
            // 单聊回执消息
            doReceiveSingleChatSysMessage(message);
            return;
        } else if (!(msgContent instanceof IMSystemMessage)
                && !(msgContent instanceof IMCustomSysMessage)) {
            // 业务消息
            if(message.getConversationType() == ConversationType.CHAT){
                // For a single-chat business message, a typing event with status 1 is posted
                // before the message itself, using the partner id as conversation id.
                triggerTypingMessageReceiveEvent(1, message.getPartnerJId(), message);
            }

            // Business messages are always stored, and their receive event is posted before the
            // trace log below.
            doReceiveCTChatMessage(message, true);

            Map<String, String> customParams = new HashMap();
            customParams.put("msgId", message.getMessageId());
            customParams.put("stepInfo", "triggerMessageReceiveEvent");

            CtripActionLogUtil.logDevTrace("dev_imtcp_receiveNotifyMessage", customParams);

            return;
        }else {
            // 系统消息
            doReceiveSysMessage(message);
        }
    }

    /**
     * Posts an INPUT_STATUS_RECEIVE event. The optional message is wrapped in a fixed-size list,
     * and onEvent reads the sender from that message. With a null message the sender reaches
     * listeners as an empty string.
     */
    public void triggerTypingMessageReceiveEvent(int inputStatus,String conversationId,IMMessage message){

        IMMessageEvent event = new IMMessageEvent(IMMessageEvent.Event.INPUT_STATUS_RECEIVE);
        if(message != null) {
            event.setMsgList(Arrays.asList(message));
        }

        event.setConversationId(conversationId);
        event.setInputStatus(inputStatus);
        EventBus.getDefault().post(event);
        logger.d("post triggerTypingMessageReceiveEvent!!!");
    }


    /**
     * Converts the boolean into SUCCESS or FAILED for the event; onEvent converts it back before
     * calling listeners.
     */
    public void triggerMessageSyncEvent(int syncStatus,boolean isSuccess){
        IMMessageEvent event = new IMMessageEvent(IMMessageEvent.Event.MESSAGE_SYNC);
        event.setSyncStatus(syncStatus);
        event.setErrorCode(isSuccess?IMResultCallBack.ErrorCode.SUCCESS:IMResultCallBack.ErrorCode.FAILED);
        EventBus.getDefault().post(event);
        logger.d("post triggerMessageSyncEvent!!!");
    }

    /**
     * Revokes are handled only when the revoked message has a non-empty id. Event bus listeners
     * are notified first, then the local broadcast is sent, then the system notification is
     * updated.
     */
    public void triggerMessageRevoke(IMRevokeMessageNotification revokeNotification) {
        logger.d("TCP Revoke message" + revokeNotification.message.getMessageId());
        if (!TextUtils.isEmpty(revokeNotification.message.getMessageId())) {
            postRevokeEvent(revokeNotification);
            postRevokeLocalBroadcast();
            postCancelRevokeNotification(revokeNotification);
        }
    }

    /**
     * Re-issues the notification for the conversation using the partner id's hashCode as the
     * notification id. This is the same id doReceiveCTChatMessage uses, so it refers to the same
     * per-conversation notification. When no conversation is known, the block flag defaults to
     * false.
     */
    private void postCancelRevokeNotification(IMRevokeMessageNotification revokeNotification) {
        // Both the notification update and the local broadcast are skipped unless IMSDKConfig
        // reports the main app.
        if (!IMSDKConfig.isMainApp()) {
            return;
        }

        IMMessage message = revokeNotification.message;
        IMConversation conversation = revokeNotification.conversation;
        MessageCenter.notifyMessage(BaseContextUtil.getApplicationContext(), message.getPartnerJId().hashCode(), true ,
                conversation != null ? conversation.getIsBlock() : false, message);
    }

    private void postRevokeEvent(IMRevokeMessageNotification revokeNotification) {
        // The revoke notification object travels inside the event, and onEvent hands it unchanged
        // to listeners.
        IMMessageEvent revokeEvent = new IMMessageEvent(IMMessageEvent.Event.MESSAGE_REVOKE, revokeNotification);
        revokeEvent.setConversationId(revokeNotification.message.getPartnerJId());
        EventBus.getDefault().post(revokeEvent);
    }

    private void postRevokeLocalBroadcast() {
        if (!IMSDKConfig.isMainApp()) {
            return;
        }

        // The broadcast carries no extras; receivers learn only that some message was revoked.
        Intent intent = new Intent("com.ctrip.im.message.revoke");
        LocalBroadcastManager.getInstance(BaseContextUtil.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * 触发消息回执事件
     */
    public void triggerMessageReceiptEvent(IMMessage message){
        if(message == null){
            return;
        }
        IMMessageEvent event = new IMMessageEvent(IMMessageEvent.Event.MESSAGE_RECEIPT,message);
        event.setConversationId(message.getPartnerJId());
        EventBus.getDefault().post(event);
        logger.d("post triggerMessageReceiptEvent!!!");
    }

    // MULTIEND_READ
    private void triggerMultiEndReadEvent(IMMessage message){
        if(message == null){
            return;
        }
        IMMessageEvent event = new IMMessageEvent(IMMessageEvent.Event.MESSAGE_MULTIEND_READ, message);
        event.setConversationId(message.getPartnerJId());
        EventBus.getDefault().post(event);
        logger.d("post triggerMultiEndReadEvent!!!");
    }

    /**
     * 触发消息发送服务端（TCP）应答事件
     */
    public void triggerSendMessageAckEvent(IMMessage message){
        if(message == null){
            return;
        }
        IMMessageEvent event = new IMMessageEvent(IMMessageEvent.Event.ACK_SEND_MESSAGE_OK,message);
        event.setConversationId(message.getPartnerJId());
        EventBus.getDefault().post(event);
        logger.d("post triggerSendMessageAckEvent!!!");
    }

    /**
     * Null or empty lists are dropped so listeners never receive an empty batch.
     */
    public void triggerMessageReceiveEvent(String conversationId,List<IMMessage> messages){
        if(messages == null || messages.size() == 0){
            return;
        }
        IMMessageEvent event = new IMMessageEvent(IMMessageEvent.Event.MESSAGE_RECEIVE);
        event.setMsgList(messages);
        event.setConversationId(conversationId);
        EventBus.getDefault().post(event);
        logger.d("post triggerMessageReceiveEvent!!!");
    }

    /**
     * Shared tail for stored incoming messages. Optionally stores and announces the message,
     * always posts a notification, and then updates the existing conversation or creates one. The
     * conversation is looked up before notifying so the notification can respect its block flag.
     */
    private void doReceiveCTChatMessage(IMMessage entity,boolean needInsertLocal){

        if(needInsertLocal){
            CTChatMessageDbStore.instance().insertMessage(entity);
            // The flag is set on the same object that is placed in the event list, so receive
            // listeners see it as set.
            entity.setFromTCP(1);

            List<IMMessage> messageList = new ArrayList<>();
            messageList.add(entity);
            triggerMessageReceiveEvent(entity.getPartnerJId(),messageList);
        }

        // The lookup runs after the insert. A conversation missing before this message still
        // counts as new and goes through insertConversationInfoByMessage.
        IMConversation existConversation = CTChatConversationDbStore.instance().conversationForId(entity.getPartnerJId());

        if(entity != null) {
            String msgFrom = entity.getPartnerJId();
            MessageCenter.notifyMessage(BaseContextUtil.getApplicationContext(), msgFrom.hashCode(), true,
                    existConversation != null ? existConversation.getIsBlock() : false, entity);
        }
        // 会话已存在则更新，否则新建
        if(existConversation != null){
            updateConversationInfo(entity, existConversation);
        } else {
            insertConversationInfoByMessage(entity);
        }
    }

    /**
     * For group chats, non-empty group name and avatar from the group store are copied onto the
     * passed conversation. It then reloads the conversation from the store, with flag true, and
     * broadcasts that reloaded copy.
     */
    private void updateConversationInfo(IMMessage entity,IMConversation existConversation){
        // 如果是群，更新群的会话信息
        if (entity.getConversationType() == ConversationType.GROUP_CHAT) {
            GroupInfo groupInfo = CTChatGroupInfoDbStore.instance().getGroupInfoByGroupId(entity.getPartnerJId());
            if (groupInfo != null) {
                String groupName = groupInfo.getGroupName();
                String groupIcon = groupInfo.getGroupAvatar();

                if (!TextUtils.isEmpty(groupName)) {
                    existConversation.setTitle(groupInfo.getGroupName());
                }
                if (!TextUtils.isEmpty(groupIcon)) {
                    existConversation.setAvatarUrl(groupInfo.getGroupAvatar());
                }
            }
        }

        IMConversation conv = CTChatConversationDbStore.instance().conversationInfo(entity.getPartnerJId(), true);
        List<IMConversation> conversationList = new ArrayList<IMConversation>();
        conversationList.add(conv);
        IMConversationManager.instance().triggerConversationChangeEvent(conversationList);
    }

    /**
     * Builds and stores a conversation for the first message from a partner. Group chats default
     * bizType to 1000; chat and other types default it to 0. Title and avatar come from the group
     * or user store when a row exists. Chat and group conversations then fetch fresh info and
     * broadcast.
     */
    private void insertConversationInfoByMessage(IMMessage entity){
        int bizType;
        String convType;
        String title;
        String avatarUrl;
        IMConversation tempConversatonInfo = new IMConversation();

        tempConversatonInfo.setOwnerId(entity.getSenderJId());
        tempConversatonInfo.setPartnerId(entity.getPartnerJId());

        if (entity.getConversationType() == ConversationType.GROUP_CHAT) {
            bizType = StringUtil.toInt(entity.getBizType(), 1000);
            convType = "groupchat";
            tempConversatonInfo.setIsBlock(false);
            GroupInfo groupInfo = CTChatGroupInfoDbStore.instance().getGroupInfoByGroupId(entity.getPartnerJId());
            if (groupInfo != null) {
                title = groupInfo.getGroupName();
                // A stored group with an empty name gets a title derived from the partner id by
                // StringUtil.encryptUID. With no stored group row the title stays unset.
                tempConversatonInfo.setTitle(TextUtils.isEmpty(title) ? StringUtil.encryptUID(entity.getPartnerJId()) : title);
                avatarUrl = groupInfo.getGroupAvatar();
                if (!TextUtils.isEmpty(avatarUrl)) {
                    tempConversatonInfo.setAvatarUrl(avatarUrl);
                }
            }
        } else if (entity.getConversationType() == ConversationType.CHAT) {
            IMUserInfo userInfo = CTChatUserInfoDbStore.instance().userForID(entity.getPartnerJId());
            if (userInfo != null) {
                title = userInfo.getNick();
                tempConversatonInfo.setTitle(TextUtils.isEmpty(title) ? StringUtil.encryptUID(entity.getPartnerJId()) : title);
                avatarUrl = userInfo.getPortraitUrl();
                if (!TextUtils.isEmpty(avatarUrl)) {
                    tempConversatonInfo.setAvatarUrl(avatarUrl);
                }
            }
            tempConversatonInfo.setIsBlock(false);
            bizType = StringUtil.toInt(entity.getBizType(), 0);
            convType = "chat";
        } else {
            tempConversatonInfo.setIsBlock(false);
            bizType = StringUtil.toInt(entity.getBizType(), 0);
            convType = "normal";
        }

        tempConversatonInfo.setType(convType);
        tempConversatonInfo.setBizType(bizType);
        // The creation time is always "0" for conversations created from incoming messages. The
        // last activity time is the message's received time written as a decimal string.
        tempConversatonInfo.setCreateTime("0");
        String ts = "" + entity.getReceivedTime();
        tempConversatonInfo.setLastActivityTime(ts);
        CTChatConversationDbStore.instance().insertConversation(tempConversatonInfo);

        final String conversationID = entity.getPartnerJId();
        // "normal" conversations are stored but get no info fetch and no change event.
        if (convType.equalsIgnoreCase("chat")) {
            // 拉取用户信息接口
            IMSDK.getService(IMUserService.class).fetchUserInfos(conversationID,
                    new IMResultCallBack<IMUserInfo>() {
                        @Override
                        public void onResult(
                                ErrorCode errorCode,
                                IMUserInfo userInfo,
                                Exception e) {

                            // On success the conversation is reloaded so it includes the freshly
                            // fetched nick and avatar. On failure the locally built object is
                            // broadcast as it is.
                            if(errorCode == ErrorCode.SUCCESS){
                                IMConversation conv = CTChatConversationDbStore.instance().conversationInfo(conversationID, false);
                                List<IMConversation> conversationList = new ArrayList<>();
                                conversationList.add(conv);
                                IMConversationManager.instance().triggerConversationChangeEvent(conversationList);
                            }else if(tempConversatonInfo != null) {
                                List<IMConversation> conversationList = new ArrayList<>();
                                conversationList.add(tempConversatonInfo);
                                IMConversationManager.instance().triggerConversationChangeEvent(conversationList);
                            }
                        }
                    });
        } else if (convType.equalsIgnoreCase("groupchat")) {
            // 拉取群信息接口
            IMSDK.getService(IMGroupService.class).fetchGroupInfo(conversationID,
                    new IMResultCallBack<IMGroupInfo>() {
                        @Override
                        public void onResult(ErrorCode errCode, IMGroupInfo groupInfo, Exception e) {
                            // Same pattern as the user-info fetch: broadcast the reloaded
                            // conversation on success, or the locally built one otherwise.
                            if(errCode == ErrorCode.SUCCESS){
                                IMConversation conv = CTChatConversationDbStore.instance().conversationInfo(conversationID, false);
                                List<IMConversation> conversationList = new ArrayList<>();
                                conversationList.add(conv);
                                IMConversationManager.instance().triggerConversationChangeEvent(conversationList);
                            }else if(tempConversatonInfo != null) {
                                List<IMConversation> conversationList = new ArrayList<>();
                                conversationList.add(tempConversatonInfo);
                                IMConversationManager.instance().triggerConversationChangeEvent(conversationList);
                            }
                        }
                    });
        }
    }


    /**
     * Registers with EventBus at most once so repeated starts do not double-deliver. A fresh
     * listener map is then installed, which drops any listeners added earlier.
     */
    @Override
    public void doOnStart() {
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        imChatManagerListenerMap = new HashMap<>();
    }

    /**
     * Unregisters from EventBus and empties the listener map. The map object stays non-null, so
     * later addChatListener calls reuse it.
     */
    @Override
    public void reset() {
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if(imChatManagerListenerMap != null){
            imChatManagerListenerMap.clear();
        }
    }

    /**
     * Convenience overload that passes false for needDeleteLocalInexistent.
     */
    @Override
    public void sendMessage(IMMessage msg, IMSendMessageCallBack callBack) {
        sendMessage(msg, false, callBack);
    }

    /**
     * Validates, fills defaults, registers the callback by local id, and then sends on the
     * message-send worker thread. A callback is required: a null callback returns silently, and a
     * null message with a callback reports ERROR with a null message.
     */
    @Override
    public void sendMessage(final IMMessage msg, final boolean needDeleteLocalInexistent, final IMSendMessageCallBack callBack) {
        logger.d("sendMessage in...");

        if(callBack == null || msg == null){
            if(callBack != null){
                callBack.onSent(msg, MessageSendStatus.ERROR, "illegal message : message can't be null.");
            }

            return;
        }

        // Before SDK init the message is marked ERROR and reported at once; nothing is stored or
        // queued.
        if(!IMSDK.isInited()) {
            logger.e("not init");

            msg.setSendStatus(MessageSendStatus.ERROR);
            if (callBack != null) {
                callBack.onSent(msg, MessageSendStatus.ERROR, "im sdk not init or not login");
            }
            logger.e("sendMessage & not init or not login");
            return;
        }

        //设置下消息的上行id
        if(TextUtils.isEmpty(msg.getLocalId()) || "-1".equals(msg.getLocalId())){
            msg.setLocalId(StanzaIdUtil.newStanzaId());
        }
        if(TextUtils.isEmpty(msg.getSenderJId())){
            msg.setSenderJId(IMLoginManager.instance().currentAccount());
        }

        long time = ChatDateUtil.getCurrentCalendar().getTimeInMillis();
        // If either timestamp is zero, both are reset to the current time. For example, sent 500
        // and received 0 both become now.
        if(msg.getSentTime() == 0 || msg.getReceivedTime() == 0){
            msg.setReceivedTime(time);
            msg.setSentTime(time);
        }
        // The callback is stored before the async work starts so an early ack can find it. An
        // existing entry with the same local id is replaced.
        sendMessageCallBackMap.put(msg.getLocalId(), callBack);

        ThreadUtil.sendMsgWork(new Runnable() {
            @Override
            public void run() {
                // 不需要插入数据库的消息直接走发送
                if (!isMessageNeedInsert(msg)) {
                    logger.d("sendMessage & not needInsert");
                    IMSendMessageManager.instance().sendMessageWithTcpPipe(msg, callBack);
                    if(callBack != null) {
                        callBack.onSent(msg, MessageSendStatus.SENDING, "sending...");
                    }
                    return;
                }

                insertAndSendMessage(msg, needDeleteLocalInexistent, callBack);
            }
        });
    }

    /**
     * Rejects a null message, a null conversation or an empty partner id with ERROR. Otherwise the
     * message takes the thread id of the target conversation's latest stored message, if any, and
     * goes through the normal sendMessage path.
     */
    @Override
    public void forwardMessage(IMMessage message,
                               IMConversation targetConversation,
                               IMSendMessageCallBack sendMessageCallBack) {
        logger.d("forwardMessage in...");
        if(message == null || targetConversation == null || TextUtils.isEmpty(targetConversation.getPartnerId())) {
            if(sendMessageCallBack != null){
                sendMessageCallBack.onSent(message, MessageSendStatus.ERROR, "消息或会话不能为空!!!!");
            }

            return;
        }

        if(targetConversation != null) {
            IMMessage latestMessage = CTChatMessageDbStore.instance().latestMessageForConversation(targetConversation.getPartnerId(), targetConversation.getType());
            if(latestMessage != null) {
                String branchId = latestMessage.getThreadId();

                if(message != null) {
                    message.setThreadId(branchId);
                }
            }
        }

        sendMessage(message, sendMessageCallBack);
    }

    /**
     * Runs on the send worker. It stores the message, creates a conversation row if the partner
     * has none, dispatches by content type, and then updates the conversation's last message time
     * and broadcasts it. If the store write fails, it reports ERROR and nothing is sent.
     */
    private void insertAndSendMessage(IMMessage message, final boolean needDeleteLocalInexistent, final IMSendMessageCallBack sendMessageCallBack) {
        logger.d("insertAndSendMessage in");
        String type;
        if(message.getConversationType() == ConversationType.GROUP_CHAT){
            type = "groupchat";
        }else if(message.getConversationType() == ConversationType.CHAT){
            type = "chat";
        }else{
            type = "normal";
        }
        logger.d("sendMessage & try to insert local message in");
        // needDeleteLocalInexistent is passed through to the store unchanged; a false result takes
        // the ERROR branch below.
        boolean saveSuccess = CTChatMessageDbStore.instance().insertMessage(message, needDeleteLocalInexistent);
        logger.d("sendMessage & try to insert local message out & success = " + saveSuccess);

        if (saveSuccess) {
            logger.d("sendMessage & messageTemp not null");
            //判断会话是否存在
            if (CTChatConversationDbStore.instance().conversationForId(message.getPartnerJId()) == null) {
                logger.d("sendMessage & ctConversationInfo null in");
                IMConversation dbCell = new IMConversation();
                dbCell.setPartnerId(message.getPartnerJId());
                dbCell.setOwnerId(message.getSenderJId());
                dbCell.setType(type);
                dbCell.setBizType(StringUtil.toInt(message.getBizType(), 0));
                // A new conversation uses the message's sent time as both creation and last
                // activity time.
                dbCell.setLastActivityTime("" + message.getSentTime());
                dbCell.setCreateTime("" + message.getSentTime());
                //单聊会话补充用户信息
                if ("chat".equalsIgnoreCase(type)) {
                    dbCell.setIsBlock(false);
                    IMUserInfo userInfo = CTChatUserInfoDbStore.instance().userForID(message.getPartnerJId());
                    if (userInfo != null) {
                        String title = userInfo.getNick();
                        dbCell.setTitle(TextUtils.isEmpty(title) ? StringUtil.encryptUID(message.getPartnerJId()) : title);
                        String avatarUrl = userInfo.getPortraitUrl();
                        if (!TextUtils.isEmpty(avatarUrl)) {
                            dbCell.setAvatarUrl(avatarUrl);
                        }
                    } else {
                        // Without a stored user, title and avatar are set to empty strings rather
                        // than left unset.
                        dbCell.setAvatarUrl("");
                        dbCell.setTitle("");
                    }
                }
                CTChatConversationDbStore.instance().insertConversation(dbCell);

                if(type.equalsIgnoreCase("chat")){
                    // The info fetches pass a null callback, so the new conversation is broadcast
                    // right away with whatever title it has.
                    IMSDK.getService(IMUserService.class).fetchUserInfos(message.getPartnerJId(), null);
                }else if(type.equalsIgnoreCase("groupchat")){
                    IMSDK.getService(IMGroupService.class).fetchGroupInfo(message.getPartnerJId(), null);
                }
                logger.d("sendMessage & ctConversationInfo null out");
            }

            logger.d("sendMessage & do sendMessage in");

            IMMessageContent msgContent = message.getContent();

            // Content type chooses the send path. Card, image, audio, file and video have
            // dedicated senders, and everything else goes over the TCP pipe.
            if (msgContent instanceof IMCardMessage) {
                IMSendMessageManager.instance().sendCardMessage(message, sendMessageCallBack);
            } else if (msgContent instanceof IMImageMessage){
                IMSendMessageManager.instance().sendImageMessage(message, sendMessageCallBack);
            } else if (msgContent instanceof IMAudioMessage) {
                IMSendMessageManager.instance().sendAudioMessage(message, sendMessageCallBack);
            } else if (msgContent instanceof IMFileMessage) {
                IMSendMessageManager.instance().sendFileMessage(message, sendMessageCallBack);
            } else if (msgContent instanceof IMVideoMessage){
                // The video path casts the callback, so video sends require an
                // IMUploadAndSendMessageCallBack or a ClassCastException is thrown here.
                IMSendMessageManager.instance().sendVideoMessage(message, (IMUploadAndSendMessageCallBack) sendMessageCallBack);
            } else {
                IMSendMessageManager.instance().sendMessageWithTcpPipe(message, sendMessageCallBack);
            }
            logger.d("sendMessage & do sendMessage out");

            // The last message time is updated after dispatch, and the reloaded conversation is
            // broadcast with it.
            CTChatConversationDbStore.instance().updateLastMsgAtForConversationId(message.getPartnerJId(), "" + message.getSentTime());

            IMConversation conv = CTChatConversationDbStore.instance().conversationForId(message.getPartnerJId());
            List<IMConversation> conversationList = new ArrayList<>();
            conversationList.add(conv);
            IMConversationManager.instance().triggerConversationChangeEvent(conversationList);
        } else {
            message.setSendStatus(MessageSendStatus.ERROR);
            // The callback is called directly, and its entry in sendMessageCallBackMap stays in
            // place.
            sendMessageCallBack.onSent(message, MessageSendStatus.ERROR, "insert local db failed");
        }
    }

    /**
     * Single subscriber for this manager's events. The message list is copied into a
     * CopyOnWriteArrayList so listeners get their own snapshot. Each case notifies the
     * conversation's listener, then the "default_key" listener, then the "chat_list_key" listener,
     * each only if registered.
     */
    @Subscribe
    public void onEvent(IMMessageEvent event) {

        List<IMMessage> msgList = event.getMsgList();
        IMMessage message;
        CopyOnWriteArrayList<IMMessage> tempList = null;
        if(msgList != null){
            tempList = new CopyOnWriteArrayList<IMMessage>(msgList);
        }
        String conversationId = event.getConversationId();

        switch (event.getEvent()){
            case MESSAGE_RECEIVE:
                LogUtils.e("imkit_lib onReceiveMessage Event");
                if(imChatManagerListenerMap.containsKey(conversationId)){
                    imChatManagerListenerMap.get(conversationId).onReceiveMessage(tempList);
                }
                if(imChatManagerListenerMap.containsKey("default_key")){
                    imChatManagerListenerMap.get("default_key").onReceiveMessage(tempList);
                }
                if(imChatManagerListenerMap.containsKey("chat_list_key")){
                    logger.d("onReceiveMessage listner CHAT_LIST_LISTENER_KEY");
                    imChatManagerListenerMap.get("chat_list_key").onReceiveMessage(tempList);
                }
                break;

            // Shared messages are delivered through the same onReceiveMessage callback as received
            // ones.
            case MESSAGE_SHARE:
                if(imChatManagerListenerMap.containsKey(conversationId)){
                    imChatManagerListenerMap.get(conversationId).onReceiveMessage(tempList);
                }
                if(imChatManagerListenerMap.containsKey("default_key")){
                    imChatManagerListenerMap.get("default_key").onReceiveMessage(tempList);
                }
                if(imChatManagerListenerMap.containsKey("chat_list_key")){
                    logger.d("onReceiveMessage listner CHAT_LIST_LISTENER_KEY");
                    imChatManagerListenerMap.get("chat_list_key").onReceiveMessage(tempList);
                }
                break;

            // Completes a send. The message is stored with its final status if it is a stored
            // type. A TIMEOUT removes the callback and retries over HTTP. Any other status is
            // reported to the callback, which is then removed.
            case ACK_SEND_MESSAGE_OK:
                message = null;
                if(msgList != null && msgList.size()>0){
                    message = msgList.get(0);
                }
                if(message != null) {
                    String localId = message.getLocalId();

                    // Storing before the callback means listeners that reload from the store see
                    // the acked status.
                    if (isMessageNeedInsert(message)) {
                        CTChatMessageDbStore.instance().insertMessage(message);
                    }

                    // A timed-out TCP send is retried once over the HTTP pipe with the held
                    // callback. If that call throws, the callback gets the current status with a
                    // null description.
                    if (message.getSendStatus() == MessageSendStatus.TIMEOUT) {
                        if (sendMessageCallBackMap != null &&
                                sendMessageCallBackMap.containsKey(localId)) {
                            IMSendMessageCallBack callBack = sendMessageCallBackMap.get(localId);
                            sendMessageCallBackMap.remove(localId);
                            try {
                                IMSendMessageManager.instance().sendMessageWithHttpPipe(message, true, callBack);
                            } catch (Exception e) {
                                if(callBack != null){
                                    callBack.onSent(message, message.getSendStatus(), null);
                                }
                            }
                        }
                    } else {
                        // ERROR acks log a monitor record with the ids, biz type and message type
                        // before the callback is called.
                        if (message.getSendStatus() == MessageSendStatus.ERROR) {
                            Map<String, String> customParams = new HashMap<>();
                            customParams.put("msgId", message.getLocalId());
                            customParams.put("bizType", message.getBizType());
                            customParams.put("sendType", "tcp");
                            customParams.put("msgFrom", message.getSenderJId());
                            customParams.put("msgTo", message.getPartnerJId());
                            customParams.put("type", MessageUtil.getXmppMessageType(message));
                            CtripActionLogUtil.logMonitor("o_imtcp_send_fail", 0.0, customParams);
                        }
                        // Entries are removed only in this case, after the callback returns. A
                        // message that never receives an ack keeps its entry.
                        if (sendMessageCallBackMap != null &&
                                sendMessageCallBackMap.containsKey(localId)) {
                            IMSendMessageCallBack callBack = sendMessageCallBackMap.get(localId);
                            callBack.onSent(message, message.getSendStatus(), null);
                            sendMessageCallBackMap.remove(localId);
                        }
                    }
                }
               break;

            case INPUT_STATUS_RECEIVE:
                //键入状态消息
                String senderJId = "";
                if(msgList != null && msgList.size()>0) {
                    if(msgList.get(0) != null) {
                        senderJId = msgList.get(0).getSenderJId();
                    }
                }
                if(imChatManagerListenerMap.containsKey(conversationId)){
                    imChatManagerListenerMap.get(conversationId).onReceiveTypingMessage(event.getInputStatus(),conversationId, senderJId);
                }
                if(imChatManagerListenerMap.containsKey("default_key")){
                    imChatManagerListenerMap.get("default_key").onReceiveTypingMessage(event.getInputStatus(),conversationId, senderJId);
                }
                if(imChatManagerListenerMap.containsKey("chat_list_key")){
                    imChatManagerListenerMap.get("chat_list_key").onReceiveTypingMessage(event.getInputStatus(),conversationId, senderJId);
                }
                break;

            case MESSAGE_SYNC:
                // The error code is converted back to the boolean that triggerMessageSyncEvent
                // started from.
                IMResultCallBack.ErrorCode errorCode = event.getErrorCode();
                boolean isSuccess = errorCode == IMResultCallBack.ErrorCode.SUCCESS;

                if(imChatManagerListenerMap.containsKey(conversationId)){
                    imChatManagerListenerMap.get(conversationId).onMessageSyncStatusChange(event.getSyncStatus(),isSuccess);
                }
                if(imChatManagerListenerMap.containsKey("default_key")){
                    imChatManagerListenerMap.get("default_key").onMessageSyncStatusChange(event.getSyncStatus(),isSuccess);
                }
                if(imChatManagerListenerMap.containsKey("chat_list_key")){
                    imChatManagerListenerMap.get("chat_list_key").onMessageSyncStatusChange(event.getSyncStatus(),isSuccess);
                }
                break;

            case MESSAGE_RECEIPT:
                message = null;
                // Only the first message is used. Its received time holds the receipt time in
                // milliseconds set by doReceiveSingleChatSysMessage.
                if(msgList != null && msgList.size()>0){
                    message = msgList.get(0);
                }
                if(message != null){
                    if(imChatManagerListenerMap.containsKey(conversationId)){
                        imChatManagerListenerMap.get(conversationId).onReceiveMessageReceipt(message.getPartnerJId(),message.getMessageId(),message.getReceivedTime());
                    }

                    if(imChatManagerListenerMap.containsKey("default_key")){
                        imChatManagerListenerMap.get("default_key").onReceiveMessageReceipt(message.getPartnerJId(),message.getMessageId(),message.getReceivedTime());

                    }

                    if(imChatManagerListenerMap.containsKey("chat_list_key")){
                        logger.d("onReceiveMessageReceipt listner CHAT_LIST_LISTENER_KEY");
                        imChatManagerListenerMap.get("chat_list_key").onReceiveMessageReceipt(message.getPartnerJId(),message.getMessageId(),message.getReceivedTime());
                    }
                }
                break;

            case MESSAGE_REVOKE:
                // The revoke notification object is forwarded unchanged to each registered
                // listener.
                if(imChatManagerListenerMap.containsKey(conversationId)){
                    imChatManagerListenerMap.get(conversationId).onRecvRevokeMessageNotification(event.getRevokeMessageNotification());
                }
                if(imChatManagerListenerMap.containsKey("default_key")){
                    imChatManagerListenerMap.get("default_key").onRecvRevokeMessageNotification(event.getRevokeMessageNotification());
                }
                if(imChatManagerListenerMap.containsKey("chat_list_key")){
                    logger.d("onReceiveMessage listner CHAT_LIST_LISTENER_KEY");
                    imChatManagerListenerMap.get("chat_list_key").onRecvRevokeMessageNotification(event.getRevokeMessageNotification());
                }
                break;

            default:
                break;
        }
    }

    /**
     * Delegates to the send manager and relays its result unchanged. The wrapper lets callers pass
     * a null callback without it being invoked.
     */
    @Override
    public void revokeMessage(IMMessage msg, final IMResultCallBack<IMMessage> resultCallBack) {
        IMSendMessageManager.instance().revokeMessage(msg, new IMResultCallBack<IMMessage>() {
            @Override
            public void onResult(ErrorCode errCode, IMMessage msg, Exception e) {
                if (resultCallBack != null) {
                    resultCallBack.onResult(errCode, msg, e);
                }
            }
        });
    }
}
