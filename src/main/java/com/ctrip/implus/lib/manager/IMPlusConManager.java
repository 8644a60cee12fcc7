/*
 * Manages IM conversations for the signed-in account by combining the local ConversationRecord,
 * MessageRecord and ContactRecord stores with HTTP requests that create, restart, star, transfer,
 * finish, search and fetch conversations. Create and restart calls send a request, fill in local
 * fields on the returned Conversation, merge it with any stored copy, and write it back before
 * answering the caller. The sync handlers for the group list, latest group messages, single chats
 * and system notices each store the returned conversations and latest messages. They then pass the
 * changes to listeners kept in a keyed map and a list of unread-count listeners, and several of
 * them fetch the next page when the response reports more data. All of this state lives in one
 * eagerly created singleton, and initialize hands that instance to the channel as its conversation
 * listener.
 */
package com.ctrip.implus.lib.manager;

import android.common.lib.logcat.L;
import android.text.TextUtils;

import com.ctrip.implus.lib.IMPlusConversationService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.database.record.ContactRecord;
import com.ctrip.implus.lib.database.record.ConversationRecord;
import com.ctrip.implus.lib.database.record.MessageRecord;
import com.ctrip.implus.lib.database.record.SyncFlagRecord;
import com.ctrip.implus.lib.listener.OnConversationChangedListener;
import com.ctrip.implus.lib.listener.OnUnreadMsgCountListener;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GetConsInfoByGidsResp;
import com.ctrip.implus.lib.model.GetConsInfoByGidsRespDetail;
import com.ctrip.implus.lib.model.LanguageInfo;
import com.ctrip.implus.lib.model.SearchInfo;
import com.ctrip.implus.lib.model.StartChatC2ORequestParam;
import com.ctrip.implus.lib.model.StartChatExtInfo;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.ChatDetailItemInfo;
import com.ctrip.implus.lib.network.model.GetConListResp;
import com.ctrip.implus.lib.network.model.StartChatResponse;
import com.ctrip.implus.lib.network.request.CreateChatB2BReverseRequest;
import com.ctrip.implus.lib.network.request.CreateChatB2BRequest;
import com.ctrip.implus.lib.network.request.CreateChatB2ORequest;
import com.ctrip.implus.lib.network.request.FinishConversationRequest;
import com.ctrip.implus.lib.network.request.GetChatDetailInfoRequest;
import com.ctrip.implus.lib.network.request.GetConsInfoByGidsRequest;
import com.ctrip.implus.lib.network.request.GetConversationListRequest;
import com.ctrip.implus.lib.network.request.GetLatestConversationByGidRequest;
import com.ctrip.implus.lib.network.request.GetLatestConversationRequest;
import com.ctrip.implus.lib.network.request.GetLatestSingleChatRequest;
import com.ctrip.implus.lib.network.request.GetSystemNoticeRequest;
import com.ctrip.implus.lib.network.request.SearchConversationRequest;
import com.ctrip.implus.lib.network.request.SendReadReceiptRequest;
import com.ctrip.implus.lib.network.request.SetConversationStar;
import com.ctrip.implus.lib.network.request.StartChat4BRequest;
import com.ctrip.implus.lib.network.request.StartChatB2CRequest;
import com.ctrip.implus.lib.network.request.StartChatB2MCRequest;
import com.ctrip.implus.lib.network.request.StartChatC2ORequest;
import com.ctrip.implus.lib.network.request.TransferOwnerRequest;
import com.ctrip.implus.lib.network.request.VerifyOrderIdRequest;
import com.ctrip.implus.lib.sdkenum.AgentState;
import com.ctrip.implus.lib.sdkenum.ConversationChannel;
import com.ctrip.implus.lib.sdkenum.ConversationDirection;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.MessageUtils;
import com.ctrip.implus.lib.utils.StringUtils;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that serves as the conversation service and also as an OnConversationChangedListener,
 * so changes from the channel and from its own sync handlers go through the same two onChanged
 * methods.
 */
public class IMPlusConManager implements
        IMPlusConversationService,
        OnConversationChangedListener,
        IMPlusManager {

    /**
     * Key used when a listener is registered with an empty key. The listener under it gets every
     * change: the whole list from the list onChanged and each single conversation from the single
     * onChanged.
     */
    private static final String DEFAULT_KEY = "default_key";

    /**
     * Maps a lower-cased key (a partner id or DEFAULT_KEY) to one listener, so a second
     * registration under the same key replaces the first. Null until addConversationListener first
     * runs, and emptied by release.
     */
    private Map<String, OnConversationChangedListener> conversationListeners;

    /**
     * Null until the first addUnreadMsgCountListener call. initialize sets it back to null, which
     * drops any listener added before it. Add, remove, release and notify all use it under the
     * instance lock.
     */
    private List<OnUnreadMsgCountListener> unreadCountListeners;

    /**
     * Built when the class loads, so getInstance returns the same object on every call and needs
     * no lazy creation.
     */
    private static final IMPlusConManager instance = new IMPlusConManager();

    /**
     * Adds a "languageInfo" JSON object holding five LanguageInfo fields to the request params. A
     * null languageInfo leaves the params unchanged. If a put fails, the stack trace is printed
     * and the object is still added with the fields that were set before the failure.
     */
    private void putLanguageInfo(Map<String,Object> map, LanguageInfo languageInfo) {
        if (null != languageInfo) {
            JSONObject language = new JSONObject();
            try {
                language.put("lang", languageInfo.getLang());
                language.put("terminalChannel", languageInfo.getTerminalChannel());
                language.put("terminalChannelUid", languageInfo.getTerminalChannelUid());
                language.put("timeZone", languageInfo.getTimeZone());
                language.put("customerSource", languageInfo.getCustomerSource());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            map.put("languageInfo",language);
        }
    }

    /**
     * Parses the conversation's ext text as JSON, sets one string key, and writes the serialised
     * JSON back into ext. If the ext does not parse, the stack trace is printed and ext keeps its
     * old value.
     */
    private void putExtValue(Conversation conversation,String key,String value) {
        try {
            JSONObject parentLevelJson = new JSONObject(conversation.getExt());
            parentLevelJson.put(key,value);
            conversation.setExt(parentLevelJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static IMPlusConManager getInstance() {
        return instance;
    }

    /**
     * Sends a CreateChatB2BReverseRequest, and handleReverseChatResult turns the reply into the
     * caller's result. setLanguage calls it for B2B conversations whose current service role is 2.
     */
    private void createReverseB2BChat(final String partnerId,
                                      String bizType,
                                      String threadId,
                                      String sessionId,
                                      String role,
                                      String orderId,
                                      String groupId,
                                      String ext,
                                      final ResultCallBack<Conversation> callBack) {
        HttpRequest request = new CreateChatB2BReverseRequest();

        Map<String, Object> params4B2BChat = new HashMap<>();
        params4B2BChat.put("serviceType", bizType);
        params4B2BChat.put("vendorRefId", partnerId);
        params4B2BChat.put("threadId", threadId);
        // The arguments reach the server under different names. sessionId is sent as preSessionId
        // and partnerId as vendorRefId.
        params4B2BChat.put("preSessionId", sessionId);
        // orderId is sent as customerUid. setLanguage passes the conversation's extraStr2 here,
        // and handleReverseChatResult writes it back into extraStr2, so the value goes out and
        // comes back unchanged.
        params4B2BChat.put("customerUid", orderId);
        params4B2BChat.put("groupId", groupId);

        if (!TextUtils.isEmpty(role)) {
            params4B2BChat.put("role", role);
        }

        params4B2BChat.put("source", "app");
        if (!TextUtils.isEmpty(ext)) {
            try {
                JSONObject extJson = new JSONObject(ext);
                // currentConversationRole is set locally by createConversation and
                // createGroupConversation, so it is removed before the ext goes out as extParams.
                // If the ext does not parse, the exception is logged and no extParams are sent.
                extJson.remove("currentConversationRole");
                params4B2BChat.put("extParams",extJson);
            } catch (Exception e) {
                L.exception(e);
            }
        }

        request.setParams(params4B2BChat);
        request.setCallBack((ResultCallBack<Conversation>) (statusCode, response, msg) -> handleReverseChatResult(
                bizType, threadId, orderId, partnerId,
                callBack, statusCode, response, msg));
        request.sendAsync();
    }

    /**
     * Returns the "B2MC" string from a JSON text. It returns an empty string when the key is
     * absent or the text does not parse.
     */
    private String parseB2mcValue(String content) {
        String ans = "";
        try {
            JSONObject json = new JSONObject(content);
            ans = json.optString("B2MC", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ans;
    }

    @Override
    public void queryConversations(long lastActiveTimeStamp,
                                   int limitCount,
                                   ConversationStatus status,
                                   ResultCallBack<List<Conversation>> callBack) {
        // Reads the store on the caller's thread and reports SUCCESS with whatever list the store
        // returns, empty or not. This differs from queryConversationsByType, which moves to a
        // background thread.
        L.d("enter getShareConversations method");
        List<Conversation> conversations = ConversationRecord.getInstance()
                .listConversationsByStatus(
                        lastActiveTimeStamp,
                        limitCount,
                        status);
        if (callBack != null) {
            callBack.onResult(ResultCallBack.StatusCode.SUCCESS, conversations, null);
        }
    }


    /**
     * Collects deduplicated group conversations into targetConversations by reading one store page
     * and merging it in. It then recurses from the last row's lastActiveTime while the page was
     * full. Example with limitCount 20: a full page of 20 that carries 3 duplicates leaves 17
     * rows, so another page is read. Paging stops when the store returns an empty page or a page
     * shorter than limitCount, or when the target reaches limitCount.
     */
    private void collectConversations(long lastActiveTimeStamp,
                                           int limitCount,
                                           ConversationType conType,
                                           ConversationStatus status,
                                           List<Conversation> targetConversations) {
        List<Conversation> shareConversations = ConversationRecord.getInstance().listConversations(
                lastActiveTimeStamp,
                limitCount,
                conType,
                status);
        // An empty or null page ends the recursion. This is also the normal end once the store has
        // no rows left after the given time.
        if (shareConversations == null || shareConversations.size() == 0) {
            return;
        }
        // A short page means the store has nothing more, so it is merged without reading another
        // page. Only a full page can lead to the recursive read below.
        if (shareConversations.size() < limitCount) {
            mergeConversations(shareConversations, targetConversations);
        } else {
            mergeConversations(shareConversations, targetConversations);
            // The next page starts from the lastActiveTime of the last row in the page. This relies on
            // the store returning rows ordered by that time. Duplicates found across pages are
            // collapsed by mergeConversations, so the target list can stay below limitCount and
            // keep the paging going.
            if (targetConversations.size() < limitCount) {
                collectConversations(
                        shareConversations.get(shareConversations.size() - 1).getLastActiveTime(),
                        limitCount,
                        conType,
                        status,
                        targetConversations);
            }
        }
    }

    /**
     * Merges source into target and uses Conversation.equals to spot the same conversation. An
     * unseen conversation is appended. For a duplicate, the status pair decides which copy stays,
     * and combinations not listed (for example an OPEN target with a FINISH source, or any ROBOT
     * status) keep the target copy. Example: a target that is OPEN with lastActiveTime 100 and a
     * source that is OPEN with 150 makes the source replace it in place, so the position in the
     * list stays the same.
     */
    private void mergeConversations(List<Conversation> source, List<Conversation> target) {
        if (source == null) {
            return;
        }
        if (target == null) {
            target = new ArrayList<>();
        }
        for (Conversation s: source) {
            // Null rows in the source are skipped and never added to the target.
            if (s == null) {
                continue;
            }
            if (target.contains(s)) {
                int index = target.indexOf(s);
                Conversation t = target.get(index);
                if (t.getStatus() == ConversationStatus.OPEN && s.getStatus() == ConversationStatus.OPEN) {
                    // 如果双方都是进行中，则选择lastActiveTime靠后的一方
                    if (t.getLastActiveTime() < s.getLastActiveTime()) {
                        target.set(index, s);
                    }
                } else if (t.getStatus() == ConversationStatus.FINISH && s.getStatus() == ConversationStatus.OPEN) {
                    // 如果旧对话是已结束，新对话是进行中，则选择进行中的一方
                    target.set(index, s);
                } else if (t.getStatus() == ConversationStatus.FINISH && s.getStatus() == ConversationStatus.FINISH) {
                    // 如果双方都是已结束，则选择lastMsgTime靠后的一方
                    if (t.getLastMsgTime() < s.getLastMsgTime()) {
                        target.set(index, s);
                    }
                }
            } else {
                target.add(s);
            }
        }
    }

    @Override
    public void queryConversationsByType(long lastActiveTimeStamp,
                                         int limitCount,
                                         ConversationType conType,
                                         ConversationStatus status,
                                         ResultCallBack<List<Conversation>> callBack) {
        L.d("enter getConversations method");
        // fetchConversations runs on a background thread, so the callback arrives off the caller's
        // thread. Group conversations may need several store reads there.
        ThreadUtils.runOnBackgroundThread(() ->
                fetchConversations(conType, lastActiveTimeStamp, limitCount, status, callBack));
    }

    /**
     * Completes startGroupConversation. On success it stamps the returned conversation with the
     * biz type, thread, channel, GROUP type, OPEN status, the account uid and refId. It then asks
     * the server for that group through queryConversation, which inserts or updates the stored
     * row. Any other outcome reports FAILED with null data.
     */
    private void handleCreateChatResult(String bizType, String threadId, String partnerId,
                                         ResultCallBack<Conversation> reBack,
                                         ResultCallBack.StatusCode statusCode,
                                         Conversation response,
                                         String msg) {
        if (statusCode == ResultCallBack.StatusCode.SUCCESS && response != null) {
            response.setBizType(bizType);
            response.setThreadId(threadId);
            response.setChannel(ConversationChannel.CTRIP_IM);
            response.setType(ConversationType.GROUP);
            response.setStatus(ConversationStatus.OPEN);
            response.setCustomerUid(IMPlusAccountManager.getInstance().getUid());
            response.setRefId(partnerId);
            // queryConversation acts only for GROUP, which is passed here. If that lookup
            // succeeds, the stored copy is returned with extraStr1 taken from the create reply. If
            // it fails, the stamped create reply itself is returned, still with SUCCESS.
            queryConversation(ConversationType.GROUP, response.getPartnerId(), (code, conversation, msg1) -> {
                if (code == ResultCallBack.StatusCode.SUCCESS && conversation != null) {
                    conversation.setExtraStr1(response.getExtraStr1());
                    if (reBack != null) {
                        reBack.onResult(
                                ResultCallBack.StatusCode.SUCCESS,
                                conversation,
                                null);
                    }
                } else {
                    if (reBack != null) {
                        reBack.onResult(
                                ResultCallBack.StatusCode.SUCCESS,
                                response,
                                null);
                    }
                }
            });
        } else if (reBack != null) {
            reBack.onResult(ResultCallBack.StatusCode.FAILED, null, null);
        }
    }

    /**
     * Same flow as handleCreateChatResult for the reverse B2B request. It also stores orderId in
     * extraStr2 on the reply before the server lookup.
     */
    private void handleReverseChatResult(String bizType, String threadId, String orderId, String partnerId,
                                           ResultCallBack<Conversation> callBack,
                                           ResultCallBack.StatusCode statusCode, Conversation response, String msg) {
        if (statusCode == ResultCallBack.StatusCode.SUCCESS && response != null) {
            response.setBizType(bizType);
            response.setThreadId(threadId);
            response.setChannel(ConversationChannel.CTRIP_IM);
            response.setType(ConversationType.GROUP);
            response.setStatus(ConversationStatus.OPEN);
            response.setCustomerUid(IMPlusAccountManager.getInstance().getUid());
            response.setExtraStr2(orderId);
            response.setRefId(partnerId);
            queryConversation(ConversationType.GROUP, response.getPartnerId(), (code, conversation, msg1) -> {
                if (code == ResultCallBack.StatusCode.SUCCESS && conversation != null) {
                    conversation.setExtraStr1(response.getExtraStr1());
                    if (callBack != null) {
                        callBack.onResult(
                                ResultCallBack.StatusCode.SUCCESS,
                                conversation,
                                null);
                    }
                } else {
                    if (callBack != null) {
                        callBack.onResult(
                                ResultCallBack.StatusCode.SUCCESS,
                                response,
                                null);
                    }
                }
            });
        } else if (callBack != null) {
            callBack.onResult(ResultCallBack.StatusCode.FAILED, null, null);
        }
    }


    /**
     * Completes addMembers. The local conversation is marked FINISH only on success when no agent
     * uids were given. It is then reloaded and sent to the single-conversation listeners, and
     * onChanged skips the reload if it comes back null. The caller gets the status code and
     * message with null data in every case.
     */
    private void handleFinishResult(List<String> agentUids, Conversation conversation,
                                     ResultCallBack<?> callback,
                                     ResultCallBack.StatusCode code, Object response, String msg) {
        if (code == ResultCallBack.StatusCode.SUCCESS && (agentUids == null || agentUids.size() == 0)) {
            // The finish time is the current device time, not a time from the server reply.
            ConversationRecord.getInstance().updateStatus(ConversationStatus.FINISH, conversation.getPartnerId()
                    , System.currentTimeMillis());
            conversation = ConversationRecord.getInstance().findConversation(conversation.getPartnerId());
            IMPlusConManager.this.onChanged(conversation);
        }
        if (callback != null) {
            callback.onResult(code, null, msg);
        }
    }

    private void fetchConversations(ConversationType conType,
                                           long lastActiveTimeStamp,
                                           int limitCount,
                                           ConversationStatus status,
                                           ResultCallBack<List<Conversation>> callBack) {

        List<Conversation> shareConversations;
        // Group conversations go through collectConversations so duplicates across pages are
        // merged. Other types take a single store page as it is.
        if (conType == ConversationType.GROUP) {
            shareConversations = new ArrayList<>();
            collectConversations(lastActiveTimeStamp,
                    limitCount,
                    conType,
                    status,
                    shareConversations);
        } else {

            shareConversations = ConversationRecord.getInstance().listConversations(
                    lastActiveTimeStamp,
                    limitCount,
                    conType,
                    status);
        }

        // The callback gets SUCCESS even when the list is empty or the store returned null for
        // non-group types.
        if (callBack != null) {
            callBack.onResult(ResultCallBack.StatusCode.SUCCESS, shareConversations, null);
        }

    }

    /**
     * Handles the reply to requestConversationsInfo. There is no caller callback, so a failed or
     * empty reply is ignored. For each detail it stores the unread count, stores a new latest
     * message, and collects the reloaded conversation. The collected list then goes to the
     * conversation and unread-count listeners.
     */
    private void handleConsInfoResult(
            ResultCallBack.StatusCode statusCode,
            GetConsInfoByGidsResp response,
            String msg) {
        if (statusCode == ResultCallBack.StatusCode.SUCCESS
                && response != null) {
            List<GetConsInfoByGidsRespDetail> details = response.getDetails();
            if (CollectionUtils.isEmpty(details)) {
                return;
            }
            List<Conversation> changedConversations = new ArrayList<>();

            for (GetConsInfoByGidsRespDetail detail: details) {
                if (detail == null) {
                    continue;
                }
                // The unread count is written for every detail, even when its message is skipped
                // below.
                ConversationRecord.getInstance().updateUnreadCount(detail.getGid(), detail.getUnreadCount());

                Message message = detail.getMessage();
                // A message is stored only if it exists, passes MessageUtils.notHandleMsg, and is
                // not already in MessageRecord by id. Only then is the conversation's last message
                // time moved to that message's time.
                if (message != null
                        && !MessageUtils.notHandleMsg(message)
                        && !MessageRecord.getSharedInstance()
                        .hasMessage(
                                "",
                                message.getMessageId())) {
                    MessageRecord.getSharedInstance().insertMessage(message);
                    ConversationRecord.getInstance().updateLastMsgTime(
                            MessageUtils.getMsgTime(message),
                            detail.getGid());
                }
                // The reloaded conversation is added even when nothing in it changed. If the gid
                // is not stored, a null goes into the list, and both onChanged paths skip null
                // entries.
                Conversation conversation = ConversationRecord.getInstance()
                        .findConversation(detail.getGid());
                changedConversations.add(conversation);
            }
            if (CollectionUtils.isNotEmpty(changedConversations)) {
                IMPlusConManager.this.onChanged(changedConversations);
                IMPlusConManager.this.notifyUnreadCountChanged();
            }
        }
    }

    /**
     * Handles one page of the group conversation list. Each conversation with a partner id is
     * compared with its stored copy, written to the store, and added to the change list when it is
     * new or its star, status or agent changed. After the loop it notifies listeners, asks for
     * unread and latest-message details for the page, updates the agent state, saves the sync
     * time, answers the caller, and fetches the next page when the reply says more remain.
     */
    private void handleConListResult(final ResultCallBack<GetConListResp> reBack,
                                      ResultCallBack.StatusCode statusCode,
                                      GetConListResp responseData,
                                      String msg) {
        if (statusCode == ResultCallBack.StatusCode.SUCCESS && responseData != null) {
            if (CollectionUtils.isNotEmpty(responseData.getConversations())) {
                List<String> needUpdateGids = new ArrayList<>();
                List<Conversation> changedConversations = new ArrayList<>();
                for (Conversation conversation : responseData.getConversations()) {
                    // Entries with no partner id are skipped completely. They are not stored, not
                    // notified and not sent to requestConversationsInfo.
                    if (conversation == null
                            || TextUtils.isEmpty(conversation.getPartnerId())) {
                        continue;
                    }
                    needUpdateGids.add(conversation.getPartnerId());
                    boolean isIdChange = false;
                    boolean isStatusChange = false;
                    boolean isAgentChange = false;
                    // The stored copy is read before insertConversation overwrites it. Each
                    // comparison needs the old star, status and agent id.
                    boolean isExists = ConversationRecord.getInstance().hasConversation(conversation.getPartnerId());
                    if (isExists) {
                        Conversation curConversation =
                                ConversationRecord.getInstance().findConversation(conversation.getPartnerId());
                        // isIdChange holds the star comparison. Agent ids are compared ignoring
                        // case, so "A1" and "a1" count as unchanged.
                        isIdChange = curConversation.getStar() != conversation.getStar();
                        isStatusChange = curConversation.getStatus() != conversation.getStatus();
                        isAgentChange = !StringUtils.isEqualsIgnoreCase(curConversation.getCtripAgentId(),
                                conversation.getCtripAgentId());
                    }
                    L.d("request starChange=" + isIdChange + ";statusChange=" + isStatusChange
                            + ";isExists=" + isExists + ";isCtripChanged=" + isAgentChange);

                    ConversationRecord.getInstance().insertConversation(conversation);
                    // For a finished conversation the server's last message is stored if it is new
                    // and handled. When there is no last message and no stored messages either,
                    // the conversation is closed or only marked read, depending on whether the
                    // settings enable its biz type.
                    if (conversation.getStatus() == ConversationStatus.FINISH) {
                        Message latest = conversation.getLastMsg();
                        if (latest != null) {
                            if (!MessageUtils.notHandleMsg(latest)
                                    && !MessageRecord.getSharedInstance()
                                    .hasMessage(
                                            "",
                                            latest.getMessageId())) {
                                MessageRecord.getSharedInstance().insertMessage(latest);
                            }
                        } else {
                            boolean hasMsgs = MessageRecord.getSharedInstance().hasMessages(conversation.getPartnerId());
                            if (!hasMsgs) {
                                if (IMPlusSettingManager.getInstance().isAlwaysEnabledFor(conversation.getBizType())) {
                                    IMPlusChatManager.getInstance().closeConversation(conversation);
                                } else {
                                    IMPlusChatManager.getInstance().markConversationRead(conversation);
                                }
                            }
                        }
                    }

                    // A conversation that already existed and kept the same star, status and agent
                    // is not reported to listeners. It is still stored and still included in the
                    // detail request below.
                    boolean needUpdateUI = !isExists
                            || isIdChange
                            || isStatusChange
                            || isAgentChange;

                    L.d("needUpdateUI=" + needUpdateUI);
                    if (needUpdateUI) {
                        Conversation one = ConversationRecord.getInstance()
                                .findConversation(conversation.getPartnerId());
                        // The reloaded copy gets the server's status set on it when the status
                        // changed, so listeners see the status from this reply.
                        if (isStatusChange) {
                            one.setStatus(conversation.getStatus());
                        }
                        changedConversations.add(one);
                    }

                }
                if (CollectionUtils.isNotEmpty(changedConversations)) {
                    IMPlusConManager.this.onChanged(changedConversations);
                    IMPlusConManager.this.notifyUnreadCountChanged();
                }

                // Every valid gid in the page is requested, not just the changed ones.
                // handleConsInfoResult then updates unread counts and latest messages and notifies
                // listeners a second time.
                requestConversationsInfo(needUpdateGids);
            }
            //更新客服状态
            AgentState state = AgentState.fromType(responseData.getCurrentStatus());
            // The agent state is updated from currentStatus even when the page holds no
            // conversations.
            IMPlusAgentManager.getInstance().updateState(state, true);
            // A zero lastUpdateTime leaves the stored group sync time unchanged. A non-zero value
            // becomes the startTime of the next fetchConversationList call.
            if (responseData.getLastUpdateTime() != 0) {
                SyncFlagRecord.getInstance().saveGroupConsSyncTime(
                        IMPlusAccountManager.getInstance().getUid(),
                        responseData.getLastUpdateTime());
            }

            // The caller is answered once for every page, so a list that spans three pages
            // triggers the callback three times.
            if (reBack != null) {
                reBack.onResult(
                        ResultCallBack.StatusCode.SUCCESS,
                        responseData,
                        msg);
            }
            // The next page is fetched with the sync time saved just above. Paging ends when a
            // reply has haveRest false or a call fails.
            if (responseData.isHaveRest()) {
                IMPlusConManager.this.fetchConversationList(reBack);
            }

        } else {
            if (reBack != null) {
                reBack.onResult(
                        statusCode,
                        null, msg
                );
            }
        }
    }

    /**
     * Handles the compensating group sync, which has no caller callback. A latest message is
     * stored only when its conversation already exists locally, the message id is new, and the
     * message is handled. Conversations that are not stored locally are not added here. It then
     * saves the compensation sync time when the reply carries a positive one, and fetches again
     * while the reply reports more.
     */
    private void handleLatestGroupResult(String uid,
            ResultCallBack.StatusCode statusCode, GetConListResp responseData, String msg) {
        if (statusCode == ResultCallBack.StatusCode.SUCCESS
                && responseData != null) {
            List<Conversation> conversations = responseData.getConversations();
            if (CollectionUtils.isEmpty(conversations)) {
                return;
            }
            List<Conversation> valuableConversations = new ArrayList<>();
            for (Conversation one: conversations) {
                if (one == null
                        || TextUtils.isEmpty(one.getPartnerId())) {
                    continue;
                }
                if (one.getLastMsg() != null) {
                    Message latestMsg = one.getLastMsg();
                    boolean hasMsg = MessageRecord.getSharedInstance().hasMessage(
                            "",
                            latestMsg.getMessageId());
                    boolean hasCon = ConversationRecord.getInstance()
                            .hasConversation(one.getPartnerId());
                    // Both checks are needed. A message already stored is not reinserted, and a
                    // conversation that is not stored is not created by this path.
                    if (!hasMsg && hasCon) {
                        if (!MessageUtils.notHandleMsg(latestMsg)) {
                            MessageRecord.getSharedInstance().insertMessage(latestMsg);
                            ConversationRecord.getInstance().updateLastMsgTime(
                                    MessageUtils.getMsgTime(latestMsg),
                                    one.getPartnerId());
                            Conversation conversation = ConversationRecord.getInstance()
                                    .findConversation(one.getPartnerId());
                            valuableConversations.add(conversation);
                        }
                    }
                }
            }
            if (CollectionUtils.isNotEmpty(valuableConversations)) {
                IMPlusConManager.this.onChanged(valuableConversations);
                IMPlusConManager.this.notifyUnreadCountChanged();
            }

            long lastUpdateTime = responseData.getLastUpdateTime();
            if (lastUpdateTime > 0) {
                SyncFlagRecord.getInstance().saveGroupConsCompenSyncTime(uid, lastUpdateTime);
            }
            if (responseData.isHaveRest()) {
                IMPlusConManager.this.fetchLatestGroupChat();
            }
        }
    }

    /**
     * Handles the system notice list. Each non-null conversation is stored along with a contact
     * built from it, and its latest message is stored when new and handled. Every stored
     * conversation is reported as changed. Unlike the other list handlers, it saves no sync time
     * and fetches no further pages.
     */
    private void handleSystemNoticeResult(
            final ResultCallBack<GetConListResp> reBack,
            ResultCallBack.StatusCode statusCode,
            GetConListResp responseData,
            String msg) {
        if (statusCode == ResultCallBack.StatusCode.SUCCESS && responseData != null) {
            List<Conversation> shareConversations = responseData.getConversations();
            if (CollectionUtils.isNotEmpty(shareConversations)) {
                List<Conversation> changedConversations = new ArrayList<>();
                for (Conversation conversation: shareConversations) {
                    if (conversation == null) {
                        continue;
                    }
                    Message latestMsg = conversation.getLastMsg();
                    if (latestMsg != null
                            && !MessageUtils.notHandleMsg(latestMsg)
                            && !MessageRecord.getSharedInstance()
                            .hasMessage(
                                    "",
                                    latestMsg.getMessageId())) {
                        MessageRecord.getSharedInstance().insertMessage(latestMsg);
                    }
                    ConversationRecord.getInstance().insertConversation(conversation);
                    ContactRecord.getInstance().insertContactFromConversation(conversation);
                    Conversation one = ConversationRecord.getInstance()
                            .findConversation(conversation.getPartnerId());
                    changedConversations.add(one);
                }
                if (CollectionUtils.isNotEmpty(changedConversations)) {
                    IMPlusConManager.this.onChanged(changedConversations);
                    IMPlusConManager.this.notifyUnreadCountChanged();
                }
            }

            if (reBack != null) {
                reBack.onResult(statusCode, responseData, msg);
            }
        } else {
            if (reBack != null) {
                reBack.onResult(statusCode, null, msg);
            }
        }
    }

    /**
     * Handles a page of single chats. Each conversation's new latest message, its contact and the
     * conversation itself are stored, and all of them are reported to listeners. It saves the
     * single sync time when one is given, answers the caller, and fetches the next page while more
     * remain.
     */
    private void handleLatestSingleChatResult(
            final ResultCallBack<GetConListResp> reBack,
            ResultCallBack.StatusCode statusCode,
            GetConListResp responseData,
            String msg) {
        if (statusCode == ResultCallBack.StatusCode.SUCCESS
                && responseData != null) {
            if (CollectionUtils.isNotEmpty(responseData.getConversations())) {
                List<Conversation> changedConversations = new ArrayList<>();
                for (Conversation conversation: responseData.getConversations()) {
                    if (conversation == null) {
                        continue;
                    }
                    Message message = conversation.getLastMsg();
                    if (message != null
                            && !MessageUtils.notHandleMsg(message)
                            && !MessageRecord.getSharedInstance()
                            .hasMessage(
                                    "",
                                    message.getMessageId())) {
                        MessageRecord.getSharedInstance().insertMessage(message);
                    }
                    ContactRecord.getInstance().insertContactFromConversation(conversation);
                    ConversationRecord.getInstance().insertConversation(conversation);
                    Conversation one = ConversationRecord.getInstance()
                            .findConversation(conversation.getPartnerId());
                    changedConversations.add(one);
                }
                if (CollectionUtils.isNotEmpty(changedConversations)) {
                    IMPlusConManager.this.onChanged(changedConversations);
                    IMPlusConManager.this.notifyUnreadCountChanged();
                }
            }

            // The saved time becomes the lastMessageTime of the next fetchLatestSingleChat call,
            // so it must be written before the paging call below.
            if (responseData.getLastUpdateTime() != 0) {
                SyncFlagRecord.getInstance().saveSingleConsSyncTime(
                        IMPlusAccountManager.getInstance().getUid(),
                        responseData.getLastUpdateTime());
            }

            if (reBack != null) {
                reBack.onResult(statusCode, responseData, msg);
            }
            if (responseData.isHaveRest()) {
                IMPlusConManager.this.fetchLatestSingleChat(reBack);
            }
        } else {
            if (reBack != null) {
                reBack.onResult(statusCode, null, msg);
            }
        }
    }

    /**
     * Completes setConversationStatus. On success the action value goes both to the stored star
     * and to the passed object, then to the listeners. The caller gets the status code and message
     * with null data.
     */
    private void handleStarResult(int action, Conversation conversation,
            ResultCallBack<?> callBack,
            ResultCallBack.StatusCode code, Object response, String msg) {
        if (code == ResultCallBack.StatusCode.SUCCESS) {
            ConversationRecord.getInstance().updateStar(action, conversation.getPartnerId());
            conversation.setStar(action);
            IMPlusConManager.this.onChanged(conversation);
        }
        if (callBack != null) {
            callBack.onResult(code, null, msg);
        }
    }

    /**
     * Synchronous store read on the caller's thread, filtered by the given type.
     */
    @Override
    public long getUnreadCount(ConversationType conType) {
        long count = ConversationRecord.getInstance().getUnreadCount(conType);
        L.d("enter getUnReadMsgCountWithConType method, type = + "
                + conType + " unreadCount = " + count);
        return count;
    }

    @Override
    public void getChatDetail(Conversation conversation,String pageCode,ResultCallBack<ChatDetailItemInfo> callback) {

        // A null conversation fails at once on the caller's thread. Other results arrive on the UI
        // thread.
        if (conversation == null) {
            if (callback != null) {
                callback.onResult(ResultCallBack.StatusCode.FAILED, null, null);
            }
            return;
        }
        HttpRequest request = new GetChatDetailInfoRequest();
        Map<String, Object> param = new HashMap<>();
        param.put("sessionId", conversation.getSessionId());
        param.put("groupId", conversation.getPartnerId());
        param.put("customerId", conversation.getCustomerUid());

        // bizType and pageCode go out together as a nested "bu" JSON object, not as top-level
        // params.
        JSONObject bu = new JSONObject();
        try {
            bu.put("bizType", conversation.getBizType());
            bu.put("pageCode", pageCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.put("bu", bu);

        request.setParams(param);
        // The result is posted to the UI thread and the server message is dropped, so callers get
        // only the status code and data.
        request.setCallBack((ResultCallBack<ChatDetailItemInfo>) (statusCode, chatDetailItemInfo, msg) -> ThreadUtils.runOnUiThread(() -> { if (callback != null) {
            callback.onResult(statusCode, chatDetailItemInfo, null);
        }}));
        request.sendAsync();
    }

    @Override
    public void deleteConversation(String orderId, String uid, String bizType,ResultCallBack<?> callback) {
        // Sends a VerifyOrderIdRequest with orderId, uid as customerUid, and bizType as
        // vendorRefId. No local record is touched. The Boolean reply is dropped, so the caller
        // sees only the status code.
        HttpRequest request = new VerifyOrderIdRequest();
        Map<String, Object> params4Verify = new HashMap<>();
        params4Verify.put("orderId", orderId);
        params4Verify.put("customerUid", uid);
        params4Verify.put("vendorRefId", bizType);
        request.setParams(params4Verify);
        request.setCallBack((ResultCallBack<Boolean>) (statusCode, response, msg) -> {
            if (callback != null) {
                callback.onResult(statusCode, null, null);
            }
        });
        request.sendAsync();
    }

    @Override
    public void createConversation(String partnerId, String bizType, String threadId, String sessionId,
                                   String groupName, String pageCode, String ext, ResultCallBack<Conversation> reBack) {
        // Builds a CreateChatB2ORequest and adds optional params only when they are non-empty.
        // sessionId goes out as orderNo. On success the reply is merged with any stored copy and
        // inserted before the caller is answered.
        HttpRequest request = new CreateChatB2ORequest();
        Map<String, Object> params4B2OChat = new HashMap<>();
        params4B2OChat.put("source", "app");
        if (!TextUtils.isEmpty(partnerId)) {
            params4B2OChat.put("vendorRefId", partnerId);
        }

        if (!TextUtils.isEmpty(groupName)) {
            params4B2OChat.put("groupTitle", groupName);
        }

        if (!TextUtils.isEmpty(bizType)) {
            params4B2OChat.put("serviceType", bizType);
        }

        if (!TextUtils.isEmpty(pageCode)) {
            params4B2OChat.put("pageCode", pageCode);
        }


        if (!TextUtils.isEmpty(threadId)) {
            params4B2OChat.put("threadId", threadId);
        }

        if (!TextUtils.isEmpty(sessionId)) {
            params4B2OChat.put("orderNo", sessionId);
        }

        if (!TextUtils.isEmpty(ext)) {
            try {
                JSONObject extJson = new JSONObject(ext);
                extJson.remove("currentConversationRole");
                params4B2OChat.put("extParams",extJson);
            } catch (Exception e) {
                L.exception(e);
            }
        }

        request.setParams(params4B2OChat);
        request.setCallBack((ResultCallBack<Conversation>) (statusCode, response, msg) -> {
            if (statusCode == ResultCallBack.StatusCode.SUCCESS && response != null) {
                response.setBizType(bizType);
                response.setThreadId(threadId);
                response.setChannel(ConversationChannel.CTRIP_IM);
                response.setType(ConversationType.GROUP);

                // A reply whose extraStr1 is the string "1" is stored with ROBOT status. Any other
                // value gives OPEN.
                if (StringUtils.isEquals("1",response.getExtraStr1())) {
                    response.setStatus(ConversationStatus.ROBOT);
                } else {
                    response.setStatus(ConversationStatus.OPEN);
                }
                response.setCustomerUid(IMPlusAccountManager.getInstance().getUid());
                response.setRefId(partnerId);

                Conversation local = ConversationRecord.getInstance()
                        .findConversation(response.getPartnerId());
                // A stored agent id is kept because the reply might not carry one. An empty stored
                // id leaves the reply's value alone.
                if (local != null && !TextUtils.isEmpty(local.getCtripAgentId())) {
                    response.setCtripAgentId(local.getCtripAgentId());
                }
                try {
                    if (local != null && !TextUtils.isEmpty(local.getExt())) {
                        if (TextUtils.isEmpty(response.getExt())) {
                            response.setExt(local.getExt());

                        } else {
                            // localExt is built from the server reply and dbExt from the stored
                            // row. Reply keys win, and stored keys only fill gaps, copied as
                            // strings by optString. Example: reply {"a":"x"} and stored
                            // {"a":"y","b":2} give {"a":"x","b":"2"}.
                            JSONObject localExt = new JSONObject(response.getExt());
                            JSONObject dbExt = new JSONObject(local.getExt());
                            Iterator<String> iterator = dbExt.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                if (!localExt.has(key)) {
                                    localExt.put(key,dbExt.optString(key));
                                }
                            }
                            response.setExt(localExt.toString());

                        }
                    }
                    // currentConversationRole is then forced to 1 whether or not an ext already
                    // existed. If any ext text fails to parse, the exception is printed and the
                    // rest of this ext handling is skipped.
                    if (TextUtils.isEmpty(response.getExt())) {
                        JSONObject ext1 = new JSONObject();
                        ext1.put("currentConversationRole", 1);
                        response.setExt(ext1.toString());
                    } else {
                        JSONObject ext1 = new JSONObject(response.getExt());
                        ext1.put("currentConversationRole", 1);
                        response.setExt(ext1.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A stored title and avatar take precedence over the groupName passed in.
                // groupName is used only for a conversation not yet stored.
                if (local != null) {
                    response.setTitle(local.getTitle());
                    response.setAvatarUrl(local.getAvatarUrl());
                } else {
                    response.setTitle(groupName);
                }
                ConversationRecord.getInstance().insertConversation(response);
                if (reBack != null) {
                    reBack.onResult(
                            ResultCallBack.StatusCode.SUCCESS,
                            response,
                            null);
                }
            } else if (reBack != null) {
                reBack.onResult(ResultCallBack.StatusCode.FAILED, null, null);
            }
        });
        request.sendAsync();
    }

    @Override
    public void getConversation(String gid, ResultCallBack<Conversation> callback) {
        L.d("enter getConversation method");
        Runnable action = () -> {
            // Runs on a background thread and reports SUCCESS even when no conversation is stored
            // for the gid, in which case the data is null.
            Conversation conversation = ConversationRecord.getInstance().findConversation(gid);
            if (callback != null) {
                callback.onResult(ResultCallBack.StatusCode.SUCCESS, conversation, null);
            }
        };
        ThreadUtils.runOnBackgroundThread(action);
    }

    @Override
    public long getTotalUnreadCount() {
        // Passes a null type to the same store query that getUnreadCount uses with a type.
        // notifyUnreadCountChanged sends this total to its listeners.
        long count = ConversationRecord.getInstance().getUnreadCount(null);
        L.d("enter getUnReadMsgCount method, unreadCount = " + count);
        return count;
    }

    /**
     * Restarts a group conversation with language info attached, using the request that matches
     * its direction. A null or non-group conversation fails at once. A direction outside B2O, C2B,
     * B2C and B2B makes no request and never calls the callback.
     */
    @Override
    public void setLanguage(Conversation conversation, LanguageInfo languageInfo, ResultCallBack<Conversation> callback) {
        if (conversation == null || conversation.getType() != ConversationType.GROUP) {
            if (callback != null) {
                callback.onResult(ResultCallBack.StatusCode.FAILED, null, null);
            }
            return;
        }
        if (conversation.getDirection() == ConversationDirection.B2O) {
                HttpRequest request = new CreateChatB2ORequest();
                Map<String, Object> params4B2OChat = new HashMap<>();
                params4B2OChat.put("serviceType", conversation.getBizType());
                if (!TextUtils.isEmpty(conversation.getThreadId())) {
                    params4B2OChat.put("threadId", conversation.getThreadId());
                }
                params4B2OChat.put("vendorRefId", conversation.getRefId());
                if (!TextUtils.isEmpty(conversation.getVendorRole())) {
                    params4B2OChat.put("role", conversation.getVendorRole());
                }
                putLanguageInfo(params4B2OChat, languageInfo);
                request.setParams(params4B2OChat);
                // The reply is stamped and stored only inside the callback-not-null branch. With
                // no callback the store is left as is. A non-null reply is stored whatever the
                // status code, and that status is passed through unchanged.
                request.setCallBack((ResultCallBack<Conversation>) (statusCode, response, msg) -> {
                    if (callback != null) {
                        if (response != null) {
                            response.setBizType(conversation.getBizType());
                            response.setThreadId(conversation.getThreadId());
                            response.setChannel(ConversationChannel.CTRIP_IM);
                            response.setType(ConversationType.GROUP);
                            response.setStatus(ConversationStatus.OPEN);
                            response.setCustomerUid(IMPlusAccountManager.getInstance().getUid());
                            response.setRefId(conversation.getRefId());
                            response.setExt(conversation.getExt());
                            ConversationRecord.getInstance()
                                    .insertConversation(response);
                        }
                        callback.onResult(
                                statusCode,
                                response,
                                null);
                    }
                });
                request.sendAsync();
        } else if (conversation.getDirection() == ConversationDirection.C2B
                || conversation.getDirection() == ConversationDirection.B2C) {


                HttpRequest request = new StartChatB2CRequest();
                Map<String, Object> params4C2B = new HashMap<>();
                params4C2B.put("serviceType", conversation.getBizType());
                params4C2B.put("customerUid", conversation.getCustomerUid());
                if (!TextUtils.isEmpty(conversation.getThreadId())) {
                    params4C2B.put("threadId", conversation.getThreadId());
                }
                params4C2B.put("vendorRefId", conversation.getRefId());
                params4C2B.put("groupId", conversation.getPartnerId());
                if (!TextUtils.isEmpty(conversation.getVendorRole())) {
                    params4C2B.put("role", conversation.getVendorRole());
                }
                // trigger is sent as 1 and the existing group id goes along, unlike
                // createGroupConversation. On success the reply is merged into the caller's own
                // Conversation object, which is set to OPEN and stored.
                params4C2B.put("trigger", 1);
                putLanguageInfo(params4C2B, languageInfo);
                request.setParams(params4C2B);
                request.setCallBack((ResultCallBack<StartChatResponse>) (statusCode, response, msg) -> {
                    if (statusCode == ResultCallBack.StatusCode.SUCCESS && response != null) {
                        response.appendToConversation(conversation);

                        conversation.setStatus(ConversationStatus.OPEN);
                        ConversationRecord.getInstance()
                                .insertConversation(conversation);
                        if (callback != null) {
                            callback.onResult(
                                    ResultCallBack.StatusCode.SUCCESS,
                                    conversation,
                                    null);
                        }
                    } else if (callback != null) {
                        callback.onResult(ResultCallBack.StatusCode.FAILED, null, null);
                    }
                });
                request.sendAsync();
        } else if (conversation.getDirection() == ConversationDirection.B2B) {
            // For B2B the current service role picks the path. Role 1 calls startGroupConversation
            // with empty uid and orderId, so groupTitle and pageCode are left out. Role 2 calls
            // createReverseB2BChat with extraStr2 as the order id. Any other role fails.
            int role = conversation.getCurrentServiceRole();
            if (role == 1) {
                startGroupConversation(
                        conversation.getRefId(),
                        conversation.getBizType(),
                        conversation.getThreadId(),
                        conversation.getVendorRole(),
                        "",
                        "",
                        conversation.getExt(),
                        callback);
            } else if (role == 2) {
                createReverseB2BChat(
                        conversation.getRefId(),
                        conversation.getBizType(),
                        conversation.getThreadId(),
                        conversation.getSessionId(),
                        conversation.getVendorRole(),
                        conversation.getExtraStr2(),
                        conversation.getPartnerId(),
                        conversation.getExt(),
                        callback);
            } else {
                if (callback != null) {
                    callback.onResult(ResultCallBack.StatusCode.FAILED, null, null);
                }
            }
        }
    }

    @Override
    public void createGroupConversation(String bizType, String partnerId, String refId, String threadId,
                                        String uid, String orderId, String messageText, String role, String pageCode,
                                        String ext, ResultCallBack<Conversation> callback) {
        // The arguments go out under different names. partnerId is sent as customerUid, uid as
        // groupId, orderId as sessionId, messageText as helloScript, and pageCode as orderNo. Each
        // optional value is sent only when non-empty.
        HttpRequest request = new StartChatB2CRequest();
        Map<String, Object> params4C2B = new HashMap<>();
        params4C2B.put("serviceType", bizType);
        params4C2B.put("customerUid", partnerId);
        if (!TextUtils.isEmpty(threadId)) {
            params4C2B.put("threadId", threadId);
        }
        params4C2B.put("vendorRefId", refId);
        if (!TextUtils.isEmpty(uid)) {
            params4C2B.put("groupId", uid);
        }
        if (!TextUtils.isEmpty(orderId)) {
            params4C2B.put("sessionId", orderId);
        }
        if (!TextUtils.isEmpty(messageText)) {
            params4C2B.put("helloScript", messageText);
        }
        if (!TextUtils.isEmpty(role)) {
            params4C2B.put("role", role);
        }
        if (!TextUtils.isEmpty(pageCode)) {
            params4C2B.put("orderNo", pageCode);
        }

        if (!TextUtils.isEmpty(ext)) {
            try {
                JSONObject extJson = new JSONObject(ext);
                extJson.remove("currentConversationRole");
                params4C2B.put("extParams",extJson);
            } catch (Exception e) {
                L.exception(e);
            }
        }


        request.setParams(params4C2B);
        request.setCallBack((ResultCallBack<StartChatResponse>) (statusCode, response, msg) -> {
            if (statusCode == ResultCallBack.StatusCode.SUCCESS && response != null) {
                // A fresh B2C group conversation is built from the request arguments. The reply
                // then fills in the server-side fields, including the partner id used for the
                // local lookup below.
                Conversation conversation = new Conversation();
                conversation.setDirection(ConversationDirection.B2C);
                conversation.setType(ConversationType.GROUP);
                conversation.setChannel(ConversationChannel.CTRIP_IM);
                conversation.setBizType(bizType);
                conversation.setCustomerUid(partnerId);
                conversation.setRefId(refId);
                conversation.setThreadId(threadId);
                conversation.setStatus(ConversationStatus.OPEN);
                response.appendToConversation(conversation);
                //merge data from sqlite
                Conversation local = ConversationRecord.getInstance()
                        .findConversation(conversation.getPartnerId());
                // A stored ext replaces the new one completely, with no key merge as in
                // createConversation. Only a conversation without a stored ext gets
                // currentConversationRole 2.
                if (local != null && !TextUtils.isEmpty(local.getExt())) {
                    conversation.setExt(local.getExt());
                } else {
                    JSONObject ext1 = new JSONObject();
                    try {
                        ext1.put("currentConversationRole", 2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    conversation.setExt(ext1.toString());
                }
                // A conversation not stored yet gets an empty title rather than a name from the
                // arguments.
                if (local != null) {
                    conversation.setTitle(local.getTitle());
                    conversation.setAvatarUrl(local.getAvatarUrl());
                } else {
                    conversation.setTitle("");
                }
                ConversationRecord.getInstance().insertConversation(conversation);
                if (callback != null) {
                    callback.onResult(
                            ResultCallBack.StatusCode.SUCCESS,
                            conversation,
                            null);
                }
            } else if (callback != null) {
                callback.onResult(ResultCallBack.StatusCode.FAILED, null, null);
            }
        });
        request.sendAsync();
    }

    @Override
    public void markAsRead(Conversation conversation, ResultCallBack<?> callback) {
        if (conversation == null) {
            if (callback != null) {
                callback.onResult(ResultCallBack.StatusCode.FAILED, null, null);
            }
            return;
        }
        // The read receipt points at the newest stored message for the partner. With no stored
        // message there is nothing to acknowledge, so the call fails without a request.
        Message msg = MessageRecord.getSharedInstance().getLatestMessage(conversation.getPartnerId());
        if (msg == null) {
            if (callback != null) {
                callback.onResult(ResultCallBack.StatusCode.FAILED, null, null);
            }
            return;
        }
        HttpRequest request = new SendReadReceiptRequest();
        Map<String, Object> params = new HashMap<>();
        params.put("partnerJid", conversation.getPartnerId());
        params.put("msgId", msg.getMessageId());
        // Group conversations are sent as "groupchat" and all other types as "chat". Local unread
        // counts are not changed here.
        if (conversation.getType() == ConversationType.GROUP) {
            params.put("type", "groupchat");
        } else {
            params.put("type", "chat");
        }
        request.setParams(params);
        request.setCallBack((statusCode, response, msg1) -> {
            if (callback != null) {
                callback.onResult(statusCode, null, null);
            }
        });
        request.sendAsync();
    }

    @Override
    public void initialize() {
        // Registers this instance with the channel. It then clears the unread listener list, so
        // listeners must be added after initialize.
        IMPlusChannelManager.getInstance().getCtripChannel().setConversationListener(this);
        this.unreadCountListeners = null;
    }

    @Override
    public synchronized void addUnreadMsgCountListener(OnUnreadMsgCountListener listener) {
        if (listener == null) {
            return;
        }
        // The list is created on first use. contains keeps the same listener from being added
        // twice.
        if (this.unreadCountListeners == null) {
            this.unreadCountListeners = new ArrayList<>();
        }
        if (!this.unreadCountListeners.contains(listener)) {
            this.unreadCountListeners.add(listener);
        }
    }

    /**
     * 建立与客服的B2B联系
     */
    @Override
    public void startGroupConversation(String refId, String bizType, String threadId,
                                       String role, String uid, String orderId,
                                       String ext, ResultCallBack<Conversation> callback) {
        // Sends a CreateChatB2BRequest. uid is sent as groupTitle and orderId as pageCode, only
        // when non-empty, while threadId is always put even when null. handleCreateChatResult
        // receives refId as its partnerId.
        HttpRequest request = new CreateChatB2BRequest();

        Map<String, Object> params4C2B = new HashMap<>();

        params4C2B.put("source", "app");
        if (!TextUtils.isEmpty(uid)) {
            params4C2B.put("groupTitle", uid);
        }

        if (!TextUtils.isEmpty(orderId)) {
            params4C2B.put("pageCode", orderId);
        }

        params4C2B.put("serviceType", bizType);
        params4C2B.put("vendorRefId", refId);

        params4C2B.put("threadId", threadId);

        if (!TextUtils.isEmpty(role)) {
            params4C2B.put("role", role);
        }

        if (!TextUtils.isEmpty(ext)) {
            try {
                JSONObject extJson = new JSONObject(ext);
                extJson.remove("currentConversationRole");
                params4C2B.put("extParams",extJson);
            } catch (Exception e) {
                L.exception(e);
            }
        }

        request.setParams(params4C2B);
        request.setCallBack((ResultCallBack<Conversation>) (statusCode, response, msg) -> handleCreateChatResult(
                bizType,
                threadId,
                refId,
                callback,
                statusCode,
                response,
                msg));
        request.sendAsync();
    }

    /**
     * 移除会话更新监听
     * @param listenerKey
     * @param listener
     */
    @Override
    public void removeConversationListener(String listenerKey, OnConversationChangedListener listener) {
        // It returns early when no listener has been registered yet, because the map is only
        // created by the registering method.
        L.d("enter removeOnConversationChangedListener method; listenerKey = " + listenerKey);
        if (conversationListeners == null) {
            return;
        }

        // Keys are normalised exactly as in addConversationListener. A null listener removes
        // whatever is under the key, while a non-null one is removed only if it is the same
        // instance. Example: removing with key "ABC" and a different listener object leaves the
        // "abc" entry in place.
        String key2Listener = TextUtils.isEmpty(listenerKey) ? DEFAULT_KEY : listenerKey;
        key2Listener = key2Listener.toLowerCase();
        if (conversationListeners.containsKey(key2Listener)) {
            if (listener == null
                    || conversationListeners.get(key2Listener) == listener) {
                conversationListeners.remove(key2Listener);
            }
        }
    }

    /**
     * 标记会话卡片为星标或取消星标
     */
    @Override
    public void setConversationStatus(Conversation conversation, int action, ResultCallBack<?> callback) {
        // Only group conversations can be starred. The action value is sent as is and, on success,
        // stored by handleStarResult as the new star value.
        if (conversation == null || conversation.getType() != ConversationType.GROUP) {
            if (callback != null) {
                callback.onResult(ResultCallBack.StatusCode.FAILED, null, null);
            }
            return;
        }

        HttpRequest request = new SetConversationStar();

        Map<String, Object> params = new HashMap<>();
        params.put("sessionId", conversation.getSessionId());
        params.put("groupId", conversation.getPartnerId());
        params.put("worksheetId", conversation.getConversationId());
        params.put("action", action);

        request.setParams(params);
        request.setCallBack((statusCode, response, msg) -> {
            handleStarResult(action, conversation, callback, statusCode, response, msg);
        });
        request.sendAsync();
    }

    @Override
    public void searchConversations(int searchType, String searchText, int page, int pageSize,
                                    long startTime, long endTime,
                                    ResultCallBack<SearchInfo> callback) {
        //searchType==4时需要startTime和endTime，条件不符合则直接失败
        if ((searchType == 4) && (endTime == 0 || startTime == 0)) {
            if (callback != null) {
                callback.onResult(ResultCallBack.StatusCode.FAILED, null, null);
            }
            return;
        }

        // Values go out exactly as given, including zero times for search types other than 4. The
        // server message is dropped from the callback.
        HttpRequest request = new SearchConversationRequest();

        Map<String, Object> params = new HashMap<>();
        params.put("searchType", searchType);
        params.put("searchValue", searchText);
        params.put("pageNo", page);
        params.put("pageSize", pageSize);
        params.put("startTime", startTime);
        params.put("endTime", endTime);

        request.setParams(params);
        request.setCallBack((ResultCallBack<SearchInfo>) (statusCode, response, msg) -> {
            if (callback != null) {
                callback.onResult(statusCode, response, null);
            }
        });
        request.sendAsync();
    }

    @Override
    public void addConversationListener(String listenerKey, OnConversationChangedListener listener) {
        L.d("enter addOnConversationChangedListener method; listenerKey = "
                + listenerKey + ", listener = " + listener);
        if (listener == null) {
            return;
        }
        if (conversationListeners == null) {
            // The map is created lazily here. It is the only place in the class that creates the
            // map, so the removal method above does nothing until this has run at least once.
            conversationListeners = new HashMap<>();
        }
        // An empty key falls back to DEFAULT_KEY, and every key is lower-cased. "Order-1" and
        // "order-1" therefore share one slot, and the later registration wins.
        String key2Listener = TextUtils.isEmpty(listenerKey) ? DEFAULT_KEY : listenerKey;
        key2Listener = key2Listener.toLowerCase();
        conversationListeners.put(key2Listener, listener);
    }

    @Override
    public void onChanged(List<Conversation> conversations) {
        if (CollectionUtils.isEmpty(conversations)
                || CollectionUtils.isEmpty(conversationListeners)) {
            return;
        }
        for (Conversation one: conversations) {
            if (one == null) {
                continue;
            }
            // Per-conversation listeners are looked up by the lower-cased partner id, matching how
            // stored keys are normalised.
            String key = one.getPartnerId() == null ? null : one.getPartnerId().toLowerCase();
            if (conversationListeners.containsKey(key)
                    && conversationListeners.get(key) != null) {
                conversationListeners.get(key).onChanged(one);
            }
        }
        // The default listener gets the whole list in one call, null entries included, after the
        // per-partner listeners have each received their own single conversation.
        if (conversationListeners.containsKey(DEFAULT_KEY)
                && conversationListeners.get(DEFAULT_KEY) != null) {
            conversationListeners.get(DEFAULT_KEY).onChanged(conversations);
        }
    }

    @Override
    public void clearAll() {
        // Stops only the sync manager. Registered listeners stay until release.
        IMPlusConSyncManager.getInstance().stop();
    }

    @Override
    public synchronized void removeUnreadMsgCountListener(OnUnreadMsgCountListener listener) {
        if (listener != null
                && this.unreadCountListeners != null) {
            this.unreadCountListeners.remove(listener);
        }
    }

    @Override
    public void clearUnread(ConversationType type) {
        // Only triggers a server sync for the given type: the group list, the single chats, the
        // extras, or everything for any other type including null. Unread counts change only when
        // that sync's results are stored.
        if (type == ConversationType.GROUP) {
            IMPlusConSyncManager.getInstance().syncConversationList(true);
        } else if (type == ConversationType.SINGLE) {
            IMPlusConSyncManager.getInstance().syncConversationRest();
        } else if (type == ConversationType.SYSTEM_NOTIFY) {
            IMPlusConSyncManager.getInstance().syncConversationExtra();
        } else {
            IMPlusConSyncManager.getInstance().syncAll();
        }
    }

    @Override
    public synchronized void release() {
        // Removes listeners but leaves the maps in place. Sync is stopped separately by clearAll.
        if (this.conversationListeners != null
                && this.conversationListeners.size() > 0) {
            this.conversationListeners.clear();
        }
        if (this.unreadCountListeners != null
                && this.unreadCountListeners.size() > 0) {
            this.unreadCountListeners.clear();
        }
    }

    @Override
    public void addMembers(Conversation conversation,
            String sessionId,
            List<String> agentUids, ResultCallBack<?> callback) {
        // Sends a FinishConversationRequest built from the conversation. An empty sessionId
        // argument falls back to the conversation's own session id.
        HttpRequest request = new FinishConversationRequest();
        Map<String, Object> params1 = new HashMap<>();
        params1.put("conversationKey", conversation.getConversationKey());
        params1.put("conversationType", conversation.getDirection().getValue());
        if (!TextUtils.isEmpty(conversation.getConversationId())) {
            params1.put("workSheetId", conversation.getConversationId());
        }
        if (!TextUtils.isEmpty(sessionId)) {
            params1.put("sessionId", sessionId);
        } else {
            params1.put("sessionId", conversation.getSessionId());
        }
        // Empty uids are filtered out of the array, but handleFinishResult checks the original
        // list. So a list holding only empty strings sends an empty array and still skips the
        // local FINISH update.
        if (agentUids != null
                && agentUids.size() > 0) {
            JSONArray array = new JSONArray();
            for (String uid: agentUids) {
                if (!TextUtils.isEmpty(uid)) {
                    array.put(uid);
                }
            }
            params1.put("venAgentUids", array);
        }
        request.setParams(params1);
        request.setCallBack((statusCode, response, msg) ->
                handleFinishResult(agentUids, conversation, callback, statusCode, response, msg));
        request.sendAsync();
    }

    @Override
    public void queryConversation(ConversationType type,
                                         String gid,
                                         ResultCallBack<Conversation> callback) {
        L.d("enter getConversation method");
        // Only GROUP is handled. Any other type sends no request and never calls the callback.
        if (type == ConversationType.GROUP) {
            HttpRequest request = new GetLatestConversationByGidRequest();
            Map<String, Object> params = new HashMap<>();
            params.put("gid", gid);
            request.setParams(params);
            request.setCallBack((ResultCallBack<Conversation>) (statusCode, response, msg) -> {
                if (statusCode == ResultCallBack.StatusCode.SUCCESS && response != null) {
                    Conversation localConversation = ConversationRecord.getInstance()
                            .findConversation(response.getPartnerId());
                    // A conversation not stored yet is inserted as the server sent it. An existing
                    // one takes the server's star, status, ext, direction and title, and is then
                    // written back through updateSession.
                    if (localConversation == null) {
                        localConversation = response;
                        ConversationRecord.getInstance().insertConversation(localConversation);
                    } else {
                        localConversation.setStar(response.getStar());
                        localConversation.setStatus(response.getStatus());
                        if (TextUtils.isEmpty(response.getRelationOrderId())) {
                            response.appendRelationOrderId(localConversation.getRelationOrderId());
                        }

                        localConversation.setExt(response.getExt());

                        localConversation.setDirection(response.getDirection());
                        localConversation.setTitle(response.getTitle());

                        // updateSession receives only ext, direction, partner id and title. The
                        // star and status copied above are set on the returned object.
                        ConversationRecord.getInstance().updateSession(
                                localConversation.getExt(),
                                localConversation.getDirection(),
                                localConversation.getPartnerId(),
                                localConversation.getTitle());
                    }
                    if (callback != null) {
                        callback.onResult(
                                ResultCallBack.StatusCode.SUCCESS,
                                localConversation,
                                null);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(
                                ResultCallBack.StatusCode.FAILED,
                                null,
                                null);
                    }
                }
            });
            request.sendAsync();
        }
    }

    @Override
    public void queryConversationList(ConversationType type, ResultCallBack<GetConListResp> callback) {
        // Dispatches to the matching fetch. Any other type, including null, sends nothing and
        // never calls the callback.
        if (type == ConversationType.GROUP) {
            fetchConversationList(callback);
        } else if (type == ConversationType.SINGLE) {
            fetchLatestSingleChat(callback);
        } else if (type == ConversationType.SYSTEM_NOTIFY) {
            fetchSystemNotice(callback);
        }
    }

    @Override
    public void startC2OChat(StartChatC2ORequestParam param, ResultCallBack<?> callback) {
        if (param == null) {
            if (callback != null) {
                callback.onResult(ResultCallBack.StatusCode.FAILED, null, null);
            }
            return;
        }
        // Each param field is forwarded as is. The result is posted to the UI thread with null
        // data and no message.
        HttpRequest request = new StartChatC2ORequest();
        Map<String, Object> params1 = new HashMap<>();
        params1.put("customerUid", param.getCustomerUid());
        params1.put("serviceType", param.getServiceType());
        params1.put("groupId", param.getGroupId());
        params1.put("threadId", param.getThreadId());
        params1.put("sessionId", param.getSessionId());
        params1.put("initiator", param.getInitiator());
        request.setParams(params1);
        request.setCallBack((statusCode, response, msg) -> {
            ThreadUtils.runOnUiThread(() -> {
                if (callback != null) {
                    callback.onResult(statusCode, null, null);
                }
            });
        });
        request.sendAsync();
    }

    /**
     * The total is computed once and then sent to every registered listener. The method is
     * synchronized with add, remove and release, and walks a copy, so a listener may add or remove
     * listeners from its callback.
     */
    public synchronized void notifyUnreadCountChanged() {
        if (unreadCountListeners != null && unreadCountListeners.size() > 0) {
            // The total is read from the store only when at least one listener is registered.
            long unReadCount = this.getTotalUnreadCount();
            L.d("will notify unread msg count changed = " + unReadCount);
            for (OnUnreadMsgCountListener listener : new ArrayList<>(unreadCountListeners)) {
                if (listener != null) {
                    listener.onUnreadMsgCount(unReadCount);
                }
            }
        }
    }

    @Override
    public void sendToConversation(Conversation con,
                                           String targetUid, ResultCallBack<?> callback) {
        if (con == null || con.getType() != ConversationType.GROUP) {
            if (callback != null) {
                callback.onResult(ResultCallBack.StatusCode.FAILED, null, null);
            }
            return;
        }
        // Asks the server to hand the group to the target agent uid. No local record is changed,
        // and the server message is passed through to the caller.
        HttpRequest request = new TransferOwnerRequest();
        Map<String, Object> params = new HashMap<>();
        params.put("sessionId", con.getSessionId());
        params.put("groupId", con.getPartnerId());
        params.put("targetVenAgentUid", targetUid);
        request.setParams(params);
        request.setCallBack((statusCode, response, msg) -> {
            if (callback != null) {
                callback.onResult(statusCode, null, msg);
            }
        });
        request.sendAsync();
    }

    @Override
    public void syncConversations() {
        // Starts the sync manager, which drives the fetch methods of this class.
        IMPlusConSyncManager.getInstance().start();
    }

    public void fetchConversationList(final ResultCallBack<GetConListResp> reBack) {
        HttpRequest request = new GetConversationListRequest();
        // Requests pages of 50 starting at the group sync time saved by handleConListResult. That
        // handler calls this method again while the server reports more, so each call reads the
        // time left by the previous page.
        request.addParam("paging", true);
        long time = SyncFlagRecord.getInstance().getGroupConsSyncTime(
                IMPlusAccountManager.getInstance().getUid());
        request.addParam("startTime", time);
        request.addParam("pageSize", 50);

        request.setCallBack((ResultCallBack<GetConListResp>) (statusCode, response, msg) -> {
            handleConListResult(reBack, statusCode, response, msg);
        });
        request.sendAsync();
    }

    @Override
    public void getStartChatExtInfo(String vendorRefId, String serviceType, ResultCallBack<StartChatExtInfo> callback) {

        // vendorRefId is sent as gid and serviceType as bizType. The reply goes to the caller
        // unchanged, without the server message.
        HttpRequest request = new StartChat4BRequest();
        Map<String, Object> params = new HashMap<>();
        params.put("gid", vendorRefId);
        params.put("bizType", serviceType);
        request.setParams(params);
        request.setCallBack((ResultCallBack<StartChatExtInfo>) (statusCode, response, msg) -> {
            if (callback != null) {
                callback.onResult(statusCode, response, null);
            }
        });
        request.sendAsync();
    }

    public void fetchLatestGroupChat() {

        // Asks for group conversations after the saved compensation time. On first use no time is
        // stored yet, so the current time is saved and sent instead. handleLatestGroupResult moves
        // the time forward and calls this again while more remain.
        HttpRequest request = new GetLatestConversationRequest();
        String uid = IMPlusAccountManager.getInstance().getUid();
        long time = SyncFlagRecord.getInstance().getGroupConsCompenSyncTime(uid);
        if (time <= 0) {
            time = System.currentTimeMillis();
            SyncFlagRecord.getInstance().saveGroupConsCompenSyncTime(uid, time);
        }
        request.addParam("lastMessageTime", time);
        request.addParam("type", "groupchat");
        request.setCallBack((ResultCallBack<GetConListResp>) (statusCode, response, msg) -> {
            handleLatestGroupResult(uid, statusCode, response, msg);
        });
        request.sendAsync();
    }

    @Override
    public void inviteMembers(String bizType,
                              Conversation conversation,
                              String orderId,
                              List<String> uidList,
                              ResultCallBack<String> callback) {
        // The conversation, order id and biz type are all required. A failure here carries a text
        // message, unlike most failures in this class.
        if (conversation == null
                || TextUtils.isEmpty(orderId)
                || TextUtils.isEmpty(bizType)) {
            if (callback != null) {
                callback.onResult(
                        ResultCallBack.StatusCode.FAILED,
                        null,
                        "conversion or orderID is null");
            }
            return;
        }
        HttpRequest request = new StartChatB2MCRequest();
        Map<String, Object> paramsC2M = new HashMap<>();
        paramsC2M.put("serviceType", bizType);
        paramsC2M.put("customerUid", conversation.getCustomerUid());
        paramsC2M.put("vendorRefId", conversation.getRefId());
        paramsC2M.put("role", conversation.getVendorRole());
        paramsC2M.put("threadId", conversation.getThreadId());
        paramsC2M.put("orderNo", orderId);

        // The conversation's own customer uid is left out, ignoring case. An empty uidList omits
        // vendorAgentUids, while a list that filters down to nothing sends an empty array.
        if (CollectionUtils.isNotEmpty(uidList)) {
            JSONArray array = new JSONArray();
            for (String one: uidList) {
                if (!StringUtils.isEqualsIgnoreCase(one, conversation.getCustomerUid())) {
                    array.put(one);
                }
            }
            paramsC2M.put("vendorAgentUids", array);
        }
        request.setParams(paramsC2M);
        request.setCallBack((ResultCallBack<String>) (statusCode, response, msg) -> {
            if (callback != null) {
                callback.onResult(statusCode, response, null);
            }
        });
        request.sendAsync();
    }

    public void fetchSystemNotice(final ResultCallBack<GetConListResp> reBack) {
        // Sends no params and does no paging. handleSystemNoticeResult stores the results and
        // answers the caller once.
        HttpRequest request = new GetSystemNoticeRequest();
        request.setCallBack((ResultCallBack<GetConListResp>) (statusCode,
                             responseData,
                             msg) -> handleSystemNoticeResult(reBack, statusCode, responseData, msg));
        request.sendAsync();
    }

    public void fetchLatestSingleChat(final ResultCallBack<GetConListResp> reBack) {
        // Pages from the saved single sync time. handleLatestSingleChatResult saves the next time
        // and calls this again while the reply reports more.
        HttpRequest request = new GetLatestSingleChatRequest();
        request.addParam("paging", true);
        String uid = IMPlusAccountManager.getInstance().getUid();
        request.addParam("lastMessageTime",
                SyncFlagRecord.getInstance().getSingleConsSyncTime(uid));
        request.setCallBack((ResultCallBack<GetConListResp>) (statusCode, response, msg) -> {
            handleLatestSingleChatResult(reBack, statusCode, response, msg);
        });
        request.sendAsync();
    }

    @Override
    public void onChanged(Conversation conversation) {
        // Sends one conversation to the listener under its lower-cased partner id and then to the
        // default listener. If no listener map exists or the conversation is null, nothing is
        // sent.
        if (conversationListeners != null
                && conversationListeners.size() > 0
                && conversation != null) {
            String key = conversation.getPartnerId() == null ? null : conversation.getPartnerId().toLowerCase();
            if (conversationListeners.containsKey(key)
                    && conversationListeners.get(key) != null) {
                conversationListeners.get(key).onChanged(conversation);
            }

            if (conversationListeners.containsKey(DEFAULT_KEY)
                    && conversationListeners.get(DEFAULT_KEY) != null) {
                conversationListeners.get(DEFAULT_KEY).onChanged(conversation);
            }
        }
    }

    /**
     * Requests unread counts and latest messages for the given gids, skipping empty ones. The
     * reply goes to handleConsInfoResult, which updates the store and notifies listeners, with no
     * caller callback.
     */
    private void requestConversationsInfo(List<String> gids) {
        if (CollectionUtils.isEmpty(gids)) {
            return;
        }
        JSONArray array = new JSONArray();
        for (String gid : gids) {
            if (TextUtils.isEmpty(gid)) {
                continue;
            }
            array.put(gid);
        }

        HttpRequest request = new GetConsInfoByGidsRequest();
        request.addParam("gidList", array);
        request.setCallBack((ResultCallBack<GetConsInfoByGidsResp>) (statusCode, responseData, msg) -> handleConsInfoResult(
                statusCode,
                responseData,
                msg));
        request.sendAsync();
    }

}
