/*
 * Pulls the signed-in account's conversation list and recent messages from the server and merges
 * them into the local conversation, message, user, group and group-member stores. A full run
 * starts in syncAllConversationsInfoAndMessages on a worker thread: it checks the database, passes
 * the isCanSync gate, calls startSync, then pages through the latest conversations from a stored
 * cursor and hands off to pullMessagesByActivityConversation, which fetches messages for active
 * conversations in batches of ten. Message JSON is turned into Message entities, merged with
 * stored rows, written, and announced through change and receive events. The static counters,
 * status flag and retry maps are shared by all these steps, and stopSync ends a run once until the
 * next startSync. Single-conversation paging and a one-off conversation info refresh reuse the
 * same parsing helpers.
 */
package ctrip.android.imlib.nodb.sdk.conversation;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ctrip.android.imlib.nodb.sdk.IMSDK;
import ctrip.android.imlib.nodb.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.nodb.sdk.communication.http.IMHttpClientManager;
import ctrip.android.imlib.nodb.sdk.config.IMSDKConfig;
import ctrip.android.imlib.nodb.sdk.config.IMUrlConfig;
import ctrip.android.imlib.nodb.sdk.constant.ConversationType;
import ctrip.android.imlib.nodb.sdk.constant.MessageDirection;
import ctrip.android.imlib.nodb.sdk.constant.MessagePlayStatus;
import ctrip.android.imlib.nodb.sdk.constant.MessageReceivedStatus;
import ctrip.android.imlib.nodb.sdk.constant.MessageSendStatus;
import ctrip.android.imlib.nodb.sdk.constant.MessageStatus;
import ctrip.android.imlib.nodb.sdk.constant.MessageType;
import ctrip.android.imlib.nodb.sdk.db.entity.ContactInfo;
import ctrip.android.imlib.nodb.sdk.db.entity.Conversation;
import ctrip.android.imlib.nodb.sdk.db.entity.GroupInfo;
import ctrip.android.imlib.nodb.sdk.db.entity.Message;
import ctrip.android.imlib.nodb.sdk.db.entity.SyncFlag;
import ctrip.android.imlib.nodb.sdk.db.store.CTChatConversationDbStore;
import ctrip.android.imlib.nodb.sdk.db.store.CTChatDbStore;
import ctrip.android.imlib.nodb.sdk.db.store.CTChatGroupInfoDbStore;
import ctrip.android.imlib.nodb.sdk.db.store.CTChatGroupMemberDbStore;
import ctrip.android.imlib.nodb.sdk.db.store.CTChatMessageDbStore;
import ctrip.android.imlib.nodb.sdk.db.store.CTChatSyncFlagStore;
import ctrip.android.imlib.nodb.sdk.db.store.CTChatUserInfoDbStore;
import ctrip.android.imlib.nodb.sdk.db.util.IMLogger;
import ctrip.android.imlib.nodb.sdk.manager.IMChatManager;
import ctrip.android.imlib.nodb.sdk.manager.IMConversationManager;
import ctrip.android.imlib.nodb.sdk.manager.IMLoginManager;
import ctrip.android.imlib.nodb.sdk.manager.IMManager;
import ctrip.android.imlib.nodb.sdk.model.IMAudioMessage;
import ctrip.android.imlib.nodb.sdk.model.IMConversation;
import ctrip.android.imlib.nodb.sdk.model.IMGroupMember;
import ctrip.android.imlib.nodb.sdk.model.IMMessage;
import ctrip.android.imlib.nodb.sdk.model.IMMessageContent;
import ctrip.android.imlib.nodb.sdk.model.IMUserInfo;
import ctrip.android.imlib.nodb.sdk.socket.IMConnectionService;
import ctrip.android.imlib.nodb.sdk.support.CtripFileDownload;
import ctrip.android.imlib.nodb.sdk.ubt.CTChatLogWriteUtil;
import ctrip.android.imlib.nodb.sdk.ubt.CtripActionLogUtil;
import ctrip.android.imlib.nodb.sdk.utils.BaseContextUtil;
import ctrip.android.imlib.nodb.sdk.utils.ChatDateUtil;
import ctrip.android.imlib.nodb.sdk.utils.IMLibUtil;
import ctrip.android.imlib.nodb.sdk.utils.StringUtil;
import ctrip.android.imlib.nodb.sdk.utils.ThreadUtil;
import ctrip.android.imlib.nodb.sdk.utils.XmppUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Used as a singleton through instance(). Most sync state is static, while ownerId and
 * needSyncTimes live on that shared instance and are reset by doOnStart and reset.
 */
public class IMConversationSyncManager extends IMManager {
    /**
     * Account the current run works for. It is refreshed from the login manager before requests
     * and compared again after the conversation response arrives to detect an account switch
     * mid-request.
     */
    private String ownerId;
    private static IMLogger logger = IMLogger.getLogger(IMConversationSyncManager.class);
    /**
     * Name of the sync flag holding the conversation-list cursor, the server's lastMessageTime. It
     * is read when a run starts and rewritten after each page of conversations is stored.
     */
    private static final String SYNC_COLUMN_NAME = "LAST_CONVERSATIONS_SYNC_TIME";
    /**
     * Minimum gap in milliseconds between two starts while an earlier start is still counted in
     * syncTasks.
     */
    private static final long MIN_SYNC_TIME = 30000;
    /**
     * Marks run ids whose conversation-list request failed. The value is only a marker; stopSync
     * removes the run's entry and clearSyncTasks empties the map.
     */
    public static HashMap<String, Object> sessionRetryMap = new HashMap<>();
    /**
     * Retry state per message batch, keyed by the batch's list hash. A first failure stores 0, the
     * retry call then sets 1, and a call that finds 1 stops the run, so each batch gets at most
     * one retry.
     */
    private static HashMap<String, Object> messageRetryMap = new HashMap<>();
    private static IMConversationSyncManager sharedInstance = new IMConversationSyncManager();
    /**
     * stopSync returns early while this is 1, so only the first stop after a start broadcasts,
     * fires events and logs the metric.
     */
    private static int syncStatus; //0:sync 1:finish
    /**
     * Count of message batches that still have to succeed. pullMessagesByActivityConversation sets
     * it, each successful bulk response lowers it by one, and reaching zero or below calls
     * stopSync.
     */
    private int needSyncTimes = 0;
    /**
     * Conversations per bulk message request; for example 25 active conversations become 3
     * requests.
     */
    private static final int BULK_NUM = 10;
    /**
     * Page size sent for every conversation in a message request.
     */
    private static final long COMMON_PAGE_SIZE = 100;

    /**
     * Resets the counter, status and session retry markers so the next isCanSync check passes at
     * once. messageRetryMap and lastSyncTimeStamp are left as they are.
     */
    private static void clearSyncTasks() {
        syncTasks = 0;
        sessionRetryMap.clear();
        syncStatus = 0;
    }

    /**
     * Reports whether the chat database can be used for a sync. It returns false when there is no
     * open helper or readable database, or when opening or upgrading throws; the caller then stops
     * the run.
     */
    private static boolean getIMExpSyncConversations(Context ctx) {
        boolean flag = true;
        SQLiteOpenHelper opener = CTChatDbStore.instance().getOpenHelper();
        if (opener == null) {
            return false;
        }
        try {
            SQLiteDatabase db = opener.getReadableDatabase();
            if (db == null) {
                return false;
            }

            int currentDbVersion = db.getVersion();
            int lastestDbVersion = 6;

            // Any mismatch, older or newer, triggers upgradeDatabase before the sync continues.
            if (currentDbVersion != lastestDbVersion) {
                CTChatDbStore.instance().upgradeDatabase();
            }
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    /**
     * Requests one page of conversations changed since lastMessageTime and stores them. When the
     * response says more pages remain it calls itself with the returned cursor; otherwise it moves
     * on to pullMessagesByActivityConversation. The failure, empty and exception paths also move
     * on to message pulling, and only the account-switch path calls stopSync instead. cb is handed
     * to each page and answers once, on the last one.
     */
    private void getLatestConversationsWithLastMessageTime(final String lastMessageTime, final int syncType, final String uuid,
                                                           final IMResultCallBack cb) {
        // Refreshes ownerId so the check after the response compares against the account that
        // issued this request.
        String ownID = IMLoginManager.instance().currentAccount();
        if (TextUtils.isEmpty(ownerId) || !ownerId.equalsIgnoreCase(ownID))
            ownerId = ownID;

        String urlString = IMUrlConfig.getLatestConversationsUrl();
        HashMap<String, Object> params = new HashMap<>();
        // The cursor text is turned into a number by getLastSyncTimestampServer: empty or
        // non-numeric text becomes 0, while "-1" is sent as -1.
        params.put("lastMessageTime", getLastSyncTimestampServer(lastMessageTime));
        IMHttpClientManager.instance().asyncPostRequest(urlString, params, new IMResultCallBack<JSONObject>() {
            @Override
            public void onResult(ErrorCode errorCode, JSONObject responseObject, Exception exception) {
                // On a failed request the caller gets FAILED, messages are still pulled for the
                // conversations already stored, and the run id is marked in sessionRetryMap; no
                // second conversation request is issued here.
                if (errorCode != ErrorCode.SUCCESS || responseObject == null) {
                    if (cb != null) {
                        cb.onResult(ErrorCode.FAILED, null, null);
                    }
                    pullMessagesByActivityConversation(uuid, syncType);

                    if (!sessionRetryMap.containsKey(uuid)) {
                        sessionRetryMap.put(uuid, 1);
                    }
                } else {
                    try {
                        long lastMessageTime = responseObject.getLong("lastMessageTime");
                        boolean hasRest = responseObject.getBoolean("haveRest");
                        JSONArray conversations = responseObject.getJSONArray("conversations");
                        // A non-empty list also asks the connection service to connect before
                        // anything is stored.
                        if (conversations != null && conversations.length() > 0) {
                            IMConnectionService service = IMSDK.getService(IMConnectionService.class);
                            service.connect(false, null);
                        }
                        // If the login changed while the request was in flight, the response is
                        // dropped, the caller gets FAILED and the run is stopped.
                        String ownID = IMLoginManager.instance().currentAccount();
                        if (!ownerId.equalsIgnoreCase(ownID)) {
                            if (cb != null) {
                                cb.onResult(ErrorCode.FAILED, null, null);
                            }

                            stopSync(uuid, syncType);
                            return;
                        }

                        // No changes and no further pages: skip storage and go straight to pulling
                        // messages, then report success.
                        if ((conversations == null || (conversations != null && conversations.length() == 0)) && !hasRest) {
                            pullMessagesByActivityConversation(uuid, syncType);
                            if (cb != null) {
                                cb.onResult(ErrorCode.SUCCESS, null, null);
                            }
                            return;
                        }

                        int length = conversations.length();
                        List<IMConversation> changedConversations = new ArrayList<>();
                        for (int i = 0; i < length; i++) {
                            JSONObject conversationDic = conversations.getJSONObject(i);
                            if (conversationDic != null) {
                                // Entries whose bizType is filtered by noNeedInsertCov get no
                                // conversation row and no user or group update.
                                int bizType = conversationDic.optInt("bizType", 0);
                                String sBizType = String.valueOf(bizType);
                                if (IMLibUtil.noNeedInsertCov(sBizType)) {
                                    continue;
                                }

                                String conversationID = conversationDic.optString("partnerJid", "");
                                String type = conversationDic.optString("type", "");
                                String avatar = conversationDic.optString("avatar", "");
                                String title = conversationDic.optString("name", "");
                                boolean isBlock = conversationDic.optBoolean("isBlock", false);
                                long createAt = conversationDic.optLong("createAt", 0);
                                long lastActiveAt = conversationDic.optLong("lastTimestamp", 0);
                                long lastServerMsgId = conversationDic.optLong("lastMsgId", 0);
                                String lastActiveTime = String.valueOf(lastActiveAt);

                                String lastMessage = conversationDic.optString("lastMessage", "");
                                int lastMessageFormat = conversationDic.optInt("msgType", 0);

                                // Reusing the stored conversation keeps its local fields, such as
                                // msgIdSyncAt used for message sync; only a new one needs owner
                                // and partner ids. The server values below overwrite the rest.
                                IMConversation conversation = CTChatConversationDbStore.instance().conversationForId(conversationID);
                                if (conversation == null) {
                                    conversation = new IMConversation();
                                    conversation.setOwnerId(ownerId);
                                    conversation.setPartnerId(conversationID);
                                }
                                conversation.setType(type);
                                conversation.setAvatarUrl(avatar);
                                conversation.setTitle(title);
                                conversation.setIsBlock(isBlock);
                                conversation.setCreateTime("" + createAt);
                                conversation.setBizType(bizType);
                                conversation.setLastActivityTime(lastActiveTime);

                                logger.e("conversationdid: " + conversationID + ", lastservermsgid: " + lastServerMsgId);
                                // lastMsgId is stored as text and becomes "0" when absent;
                                // parseMessages later fills it from the synced messages only while
                                // it is empty or "0".
                                conversation.setLastServerMsgId(lastServerMsgId + "");
                                // Each conversation is written as soon as it is parsed, so rows
                                // written before an exception later in the loop stay stored.
                                CTChatConversationDbStore.instance().insertConversation(conversation, false);
                                changedConversations.add(conversation);

                                // The conversation type picks the side table: groupchat updates
                                // the group row and chat updates the user row, both keyed by
                                // partner jid and given the same name and avatar. Other type
                                // values only update the conversation.
                                if ("groupchat".equalsIgnoreCase(type)) {
                                    GroupInfo groupInfo = CTChatGroupInfoDbStore.instance().getGroupInfoByGroupId(conversationID);
                                    if (groupInfo == null) {
                                        groupInfo = new GroupInfo();
                                        groupInfo.setConversationID(conversationID);
                                        // The group type is set only when the group row is new; an
                                        // existing row keeps its own.
                                        groupInfo.setGroupType("1000");
                                    }

                                    groupInfo.setGroupName(title);
                                    groupInfo.setGroupAvatar(avatar);
                                    CTChatGroupInfoDbStore.instance().insertGroupInfoWithEntity(groupInfo);
                                } else if ("chat".equalsIgnoreCase(type)) {
                                    IMUserInfo userInfo = CTChatUserInfoDbStore.instance().userForID(conversationID);
                                    if (userInfo != null) {
                                        userInfo.setPortraitUrl(avatar);
                                        userInfo.setNick(title);
                                    } else {
                                        userInfo = new IMUserInfo();
                                        userInfo.setUserID(conversationID);
                                        userInfo.setPortraitUrl(avatar);
                                        userInfo.setNick(title);
                                    }

                                    CTChatUserInfoDbStore.instance().insertUserInfo(userInfo);
                                }
                            }
                        }

                        IMLoginManager.judgeAndCacheIMUser();
                        // One change event covers every conversation stored from this page.
                        IMConversationManager.instance().triggerConversationChangeEvent(changedConversations);

                        // The cursor is saved before the next page is requested, so a run that
                        // breaks off resumes after the last page that was stored.
                        CTChatSyncFlagStore.instance().insertSyncFlag(SYNC_COLUMN_NAME, lastMessageTime + "");

                        // More pages: recurse with the new cursor and the same cb, which is not
                        // called yet.
                        if (hasRest) {
                            getLatestConversationsWithLastMessageTime(lastMessageTime + "", syncType, uuid, cb);
                        } else {
                            if (cb != null) {
                                cb.onResult(ErrorCode.SUCCESS, null, null);
                            }
                            pullMessagesByActivityConversation(uuid, syncType);
                        }
                    } catch (Exception ex) {
                        pullMessagesByActivityConversation(uuid, syncType);
                        if (cb != null)
                            cb.onResult(ErrorCode.EXCEPTION, null, null);
                    }
                }
            }
        }, 30000);
    }

    /**
     * Uses the store's active conversations as the set to pull messages for; a null result is
     * logged as a count of 0.
     */
    private List<Conversation> getNeedSyncMsgConversations() {
        logger.d("getNeedSyncMsgConversations");
        List<Conversation> conversations = CTChatConversationDbStore.instance().allActiveConversations();
        logger.d("getNeedSyncMsgConversations end & count = %d", conversations != null ? conversations.size() : 0);
        return conversations;
    }

    /**
     * The instance is created eagerly when the class loads.
     */
    public static IMConversationSyncManager instance() {
        return sharedInstance;
    }

    /**
     * Allows a start when no task is counted. Otherwise it needs 30000 ms since the last
     * startSync: with lastSyncTime 100000 and now 120000 the gap is 20000, so the sync is refused.
     */
    private static boolean isCanSync(int cursor) {
        if (syncTasks <= 0) {
            return true;
        }
        Calendar calendar = ChatDateUtil.getCurrentCalendar();
        long nowTime = calendar.getTimeInMillis();
        if ((nowTime - lastSyncTime) < MIN_SYNC_TIME) {
            return false;
        }
        return true;
    }

    /**
     * Decides whether a server message should be left out of local storage. Only some notice types
     * are examined, and any parse error answers false, which means the message is inserted.
     */
    private static boolean isMessageNoNeedToInsert(String ownerId, JSONObject jsonObject) {
        try {
            String message = jsonObject.getString("messageBody");
            // A missing msgtype yields -1, which matches no case and leads to insertion.
            int messageType = jsonObject.optInt("msgtype", -1);
            switch (messageType) {
                case 1001:
                case 1002:
                case 1003:
                case 1006:
                case 1007: {
                    String fromJidString = jsonObject.optString("fromJid", "");
                    String sender = XmppUtil.parseGroupChatSender(fromJidString);
                    String toJidString = jsonObject.optString("toJid", "");
                    String toJid = XmppUtil.parseBareName(toJidString);
                    // Notices of these types are examined only when addressed to ownerId; notices
                    // to anyone else are inserted.
                    if (!TextUtils.isEmpty(toJid) && toJid.equalsIgnoreCase(ownerId)) {
                        JSONObject messageObject = new JSONObject(message);
                        String messageText = messageObject.optString("tip");
                        // Types 1001 to 1003 are dropped when their body has no tip text.
                        boolean noNeedInsert = (messageType == 1001 || messageType == 1002 || messageType == 1003)
                                && TextUtils.isEmpty(messageText);

                        // Type 1007 is dropped when isPresent is false (a missing flag counts as
                        // true), and also when it is addressed to the logged-in account with
                        // action NBZ03, whatever isPresent says.
                        if (messageType == 1007) {
                            boolean isPresent = messageObject.optBoolean("isPresent", true);
                            if (!isPresent)
                                noNeedInsert = true;

                            String ownID = IMLoginManager.instance().currentAccount();
                            if (ownID.equalsIgnoreCase(XmppUtil.parseBareName(toJidString))) {
                                String action = messageObject.optString("action");
                                if (TextUtils.equals("NBZ03", action)) {
                                    return true;
                                }
                            }
                        }

                        return noNeedInsert;
                    }
                    return false;
                }
                // These types are dropped whatever their recipient.
                case 1004:
                case 1005: {
                    return true;
                }
                case 1021:
                case 1022: {
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True while startSync has counted a task that stopSync or clearSyncTasks has not yet zeroed.
     */
    private static boolean isSyncing() {
        if (syncTasks > 0) {
            return true;
        }
        return false;
    }

    /**
     * Records the start time for this sync type, for the duration metric in stopSync, and stores
     * it in lastSyncTime for the isCanSync gate. It then counts the task, marks the status as
     * syncing and fires the sync-started event. It shares the class lock with stopSync.
     */
    private static synchronized void startSync(String uuid, int syncType) {
        System.out.println("im chat list sync start");
        Calendar calendar = ChatDateUtil.getCurrentCalendar();
        long nowTimestamp = calendar.getTimeInMillis();
        lastSyncTimeStamp.put(syncType, nowTimestamp);
        syncTasks += 1;
        lastSyncTime = nowTimestamp;
        syncStatus = 0;
        IMConversationManager.instance().triggerConversationSyncEvent(0, false);
    }

    /**
     * Ends a run once. After the early return it zeroes the counter, clears this type's start time
     * and the run's retry marker, and in the finally block broadcasts the finish, marks status 1,
     * fires the sync-finished event and logs the duration even if the cleanup threw.
     */
    private static synchronized void stopSync(String uuid, int syncType) {
        if (syncStatus == 1) {
            return;
        }

        long syncTime = 0;
        if (lastSyncTimeStamp.containsKey(syncType)) {
            syncTime = lastSyncTimeStamp.get(syncType);
        }

        Calendar calendar = ChatDateUtil.getCurrentCalendar();
        long nowTimestamp = calendar.getTimeInMillis();
        // Elapsed time for the metric: a start at 10000 ms and a stop at 13500 ms log 3.5 seconds.
        // With no recorded start, syncTime is 0 and the value is the current epoch time.
        long statTime = nowTimestamp - syncTime;

        // Set to zero rather than decremented, so one stop ends every start counted so far.
        syncTasks = 0;
        try {
            lastSyncTimeStamp.put(syncType, 0l);
            sessionRetryMap.remove(uuid);
        } catch (Exception e) {
            logger.e("error when stopSync", e);
        } finally {
            sendSyncFinishBroadCast();
            syncStatus = 1;
            IMConversationManager.instance().triggerConversationSyncEvent(1, false);
            System.out.println("im chat list sync stop");
            HashMap<String, String> tags = new HashMap<String, String>();
            CtripActionLogUtil.logMetrics("o_im_stop_sync", ((double) statTime) / 1000, tags);
        }
    }

    /**
     * Sends one bulk request for a batch of conversations and stores the returned messages. uuid
     * is the batch key used for retries and syncUUID is the run id passed to stopSync. Failures
     * retry the same batch once through messageRetryMap, and each success lowers the needSyncTimes
     * countdown.
     */
    private void syncLatestMessagesForConversationList(List<Conversation> conversations, String uuid,
                                                       final String syncUUID, final int syncType) {
        try {
            // First call: no entry, so go on. After a failure the entry is 0; the retry call sees
            // 0, sets 1 and sends again; if that fails too, the next call sees 1 and stops the
            // run.
            if (messageRetryMap.containsKey(uuid)) {
                int retryNum = (int) messageRetryMap.get(uuid);
                logger.d("Retry retryNum:" + retryNum);
                if (retryNum == 1) {
                    stopSync(syncUUID, syncType);
                    return;
                }
                messageRetryMap.put(uuid, 1);
            }

            // The async callback keeps this same list, so a retry sends exactly the same
            // conversations.
            final List<Conversation> bulkList = conversations;
            final String fUUID = uuid;

            IMChatManager.instance().triggerMessageSyncEvent(0, false);
            long messageTimestamp = System.currentTimeMillis();
            HashMap<String, Object> params = new HashMap<>();
            com.alibaba.fastjson.JSONArray latestMsgCriteria = new com.alibaba.fastjson.JSONArray();
            for (Conversation conversation : bulkList) {
                if (conversation == null) {
                    continue;
                }

                String msgIdSync = conversation.getMsgIdSyncAt();
                // The start id is the conversation's msgIdSyncAt, written by parseMessages after
                // earlier syncs; empty text gives 0 and a negative value such as -1 is raised to
                // 0.
                long startMsgId = TextUtils.isEmpty(msgIdSync) ? 0 : StringUtil
                        .toLong(msgIdSync);
                if (startMsgId < 0) {
                    startMsgId = 0;
                }
                com.alibaba.fastjson.JSONObject conversationItem = new com.alibaba.fastjson.JSONObject();
                conversationItem.put("pageSize", COMMON_PAGE_SIZE);

                String chatType = "chat";
                // A chat type of 2 is sent as groupchat; any other value is sent as chat.
                if (conversation.getChatType() == 2) {
                    chatType = "groupchat";
                }
                conversationItem.put("chatType", chatType);
                conversationItem.put("endMsgId", 0);
                conversationItem.put("partnerJid", conversation.getConversationID());
                conversationItem.put("startMsgId", startMsgId);
                latestMsgCriteria.add(conversationItem);
            }

            // When every entry was null no request is sent and this batch does not lower the
            // countdown.
            if (latestMsgCriteria.size() == 0) {
                return;
            }

            params.put("latestMsgCriteria", latestMsgCriteria);

            String urlString = IMUrlConfig.getConversationLatestMessagesUrlINBulk();
            IMHttpClientManager.instance().asyncPostRequest(urlString, params,
                    new IMResultCallBack<JSONObject>() {

                        @Override
                        public void onResult(IMResultCallBack.ErrorCode errorCode,
                                             JSONObject responseObject, Exception ex) {
                            // Failure: set the retry marker if absent, resend the batch at once,
                            // then fire the message-sync-finished event with false.
                            if (errorCode != ErrorCode.SUCCESS || responseObject == null) {
                                if (!messageRetryMap.containsKey(fUUID)) {
                                    logger.d("Retry containsKey:" + messageRetryMap.containsKey(fUUID));
                                    messageRetryMap.put(fUUID, 0);
                                }
                                syncLatestMessagesForConversationList(bulkList, fUUID, syncUUID,
                                        syncType);
                                IMChatManager.instance().triggerMessageSyncEvent(1, false);
                            } else {
                                try {
                                    // An empty result ends the batch as a success but returns
                                    // before the countdown, so this batch does not lower
                                    // needSyncTimes.
                                    JSONArray convMsgs = responseObject.optJSONArray("convMsgs");
                                    if (convMsgs == null || convMsgs.length() == 0) {
                                        IMChatManager.instance().triggerMessageSyncEvent(1, true);
                                        return;
                                    }
                                    JSONArray adviceMsgs = responseObject.optJSONArray("adviceMsgs");
                                    // Receipt and local-id data from the response are looked up
                                    // later by the partner jid of each message.
                                    HashMap<String, ArrayList> adviceMsgsMapping = parseReceiptsMessages(adviceMsgs);

                                    JSONArray localIds = responseObject.optJSONArray("localIds");
                                    HashMap<String, ArrayList> localIdsMapping = parseLocalIdMappingWithMsgId(localIds);

                                    int length = convMsgs.length();
                                    List<IMConversation> changedConversations = new ArrayList<>();

                                    for (int i = 0; i < length; i++) {
                                        JSONObject messageDic = convMsgs.getJSONObject(i);
                                        String conversationID = messageDic.optString("partnerJid", "");
                                        IMConversation conversation = CTChatConversationDbStore.instance().conversationForId(conversationID);
                                        JSONArray messages = messageDic.optJSONArray("messages");
                                        if (messages != null && messages.length() != 0) {
                                            // Passing false and -1 lets parseMessages always move
                                            // the conversation's sync point to the first kept
                                            // message; only conversations that returned messages
                                            // count as changed.
                                            parseMessages(messages, adviceMsgsMapping,
                                                    localIdsMapping, conversation, false, true, -1);
                                            changedConversations.add(conversation);

                                            JSONArray userInfos = messageDic.optJSONArray("userInfos");
                                            parseUserInfos(userInfos, conversation);
                                        }
                                    }

                                    IMConversationManager.instance()
                                            .triggerConversationChangeEvent(changedConversations);
                                    IMChatManager.instance().triggerMessageSyncEvent(1, true);
                                    // The batch that brings the countdown to zero stops the run.
                                    needSyncTimes -= 1;
                                    if (needSyncTimes <= 0) {
                                        stopSync(syncUUID, syncType);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    CTChatLogWriteUtil.logExceptionMessage(ex, "pullAsyncMessagesByConversation");
                                    if (!messageRetryMap.containsKey(fUUID)) {
                                        logger.d("Retry containsKey:" + messageRetryMap.containsKey(fUUID));
                                        messageRetryMap.put(fUUID, 0);
                                    }
                                    syncLatestMessagesForConversationList(bulkList, fUUID, syncUUID,
                                            syncType);
                                    IMChatManager.instance().triggerMessageSyncEvent(1, false);
                                }
                            }
                        }
                    }, 30000);
        } catch (Exception ex) {
        }
    }

    /**
     * On a worker thread, splits the active conversations into batches of BULK_NUM and issues one
     * bulk request per batch. The countdown is set before any request, and stopSync runs in the
     * finally block, or at once when there is nothing to pull.
     */
    private void pullMessagesByActivityConversation(final String uuid, final int syncType) {
        String ownID = IMLoginManager.instance().currentAccount();
        if (TextUtils.isEmpty(ownerId) || !ownerId.equalsIgnoreCase(ownID))
            ownerId = ownID;

        ThreadUtil.threadWork(new Runnable() {

            @Override
            public void run() {
                long start = System.currentTimeMillis();
                List<Conversation> conversations = getNeedSyncMsgConversations();

                if (conversations != null && conversations.size() > 0) {
                    logger.d("enter pullMessagesFromServerByActivityConversation activity="
                            + conversations.size());

                    try {
                        // split the conversations into batches of BULK_NUM
                        int conversationsSize = conversations.size();
                        // Batch count: 7 conversations give 1, 20 give 2, and 25 give 3 since the
                        // remainder of 5 adds a batch.
                        int account = conversationsSize % BULK_NUM;
                        int needSync;
                        if (conversationsSize <= BULK_NUM) {
                            needSync = 1;
                        } else if (account > 0) {
                            needSync = conversationsSize / BULK_NUM + 1;
                        } else {
                            needSync = conversationsSize / BULK_NUM;
                        }
                        needSyncTimes = needSync;
                        if (needSync == 1) {
                            syncLatestMessagesForConversationList(conversations,
                                    conversations.toString().hashCode() + "", uuid, syncType);
                        } else {
                            for (int i = 0; i < needSync; i++) {
                                // For 25 conversations the ranges are 0 to 10, 10 to 20, and 20 to
                                // 25; the last end is cut back to start plus the remainder.
                                int start_int = BULK_NUM * i;
                                int end_int = start_int + BULK_NUM;
                                if (end_int > conversationsSize) {
                                    end_int = start_int + account;
                                }

                                // subList returns views onto conversations, which the async
                                // callbacks hold for retries.
                                List<Conversation> subConversations = conversations.subList(
                                        start_int, end_int);
                                if (subConversations != null) {
                                    syncLatestMessagesForConversationList(subConversations,
                                            subConversations.toString().hashCode() + "", uuid,
                                            syncType);
                                }
                            }
                        }
                    } catch (Exception e) {
                        logger.d("Message_Check", "pullMessage & Exception");
                        logger.e("pullMessagesFromServer error; message = " + e.getMessage());
                        CTChatLogWriteUtil.logExceptionMessage(e, "pullMessagesFromServer");
                    } finally {
                        CTChatLogWriteUtil.logSynchronizetime(start, "message");
                        stopSync(uuid, syncType);
                    }
                } else {
                    stopSync(uuid, syncType);
                }
            }
        });
    }

    /**
     * Runs a full sync on the conversation worker: database check, isCanSync gate, startSync,
     * cursor lookup, then the conversation paging that leads to message pulling. Sync types 4 to 7
     * also send the notification-sync broadcast right away on the calling thread, before the
     * worker finishes and whatever it does.
     */
    private void syncAllConversationsInfoAndMessages(final int syncType, final String uuid,
                                                     final IMResultCallBack cb) {
        ThreadUtil.getCovWork(new Runnable() {

            @Override
            public void run() {
                try {
                    boolean downLoadSuccess = getIMExpSyncConversations(ctx);
                    // An unusable database stops the run, which still broadcasts the finish and
                    // fires the finished event.
                    if (!downLoadSuccess) {
                        stopSync(uuid, syncType);
                        return;
                    }

                    // When the gate refuses, the task ends without calling cb.
                    if (IMConversationSyncManager.isCanSync(syncType)) {
                        startSync(uuid, syncType);
                        SyncFlag conversationSyncFlag = CTChatSyncFlagStore.instance()
                                .syncFlagForName(SYNC_COLUMN_NAME);

                        // Without a stored cursor the main app starts from "0" and other apps from
                        // "-1"; both are sent as numbers by getLastSyncTimestampServer.
                        String defaultValue = "-1";
                        if (IMSDKConfig.isMainApp()) {
                            defaultValue = "0";
                        } else {
                            defaultValue = "-1";
                        }

                        String lastMessageTime = conversationSyncFlag != null ? conversationSyncFlag
                                .getSyncFlagValue() : defaultValue;
                        getLatestConversationsWithLastMessageTime(lastMessageTime, syncType, uuid, cb);
                    }
                } catch (Exception e) {
                }
            }
        });

        if (syncType == 4 || syncType == 5 || syncType == 6 || syncType == 7) {
            sendNotifySync();
        }
    }

    /**
     * Time in epoch milliseconds of the latest startSync, read by isCanSync.
     */
    private static long lastSyncTime = 0;
    /**
     * Number of starts since the last stopSync or clearSyncTasks.
     */
    private static int syncTasks = 0;
    /**
     * Start time per sync type for the stop metric; stopSync puts 0 back for the type it stops.
     */
    private static Map<Integer, Long> lastSyncTimeStamp = new HashMap<>();

    /**
     * Each call gets a fresh random run id, which keys the session retry marker and is passed
     * through to stopSync.
     */
    public void syncAllConversationsInfoAndMessages(final int syncType, final IMResultCallBack cb) {
        syncAllConversationsInfoAndMessages(syncType, UUID.randomUUID().toString(), cb);
    }

    /**
     * Turns stored cursor text into a number: "12345" gives 12345, "-1" gives -1, and empty, null
     * or non-numeric text gives 0.
     */
    private static long getLastSyncTimestampServer(String lastSyncTime) {
        if (!TextUtils.isEmpty(lastSyncTime)){
            try {
                return Long.parseLong(lastSyncTime);
            } catch (Exception e) {
                return 0L;
            }
        }
        return 0L;
    }

    /**
     * Fetches partner info and settings for one conversation and updates the stored conversation,
     * and for one-to-one chats the user row as well. A null conversation is answered with
     * EXCEPTION at once; request failure gives FAILED and parse errors give EXCEPTION with the
     * cause.
     */
    public static void updateConversationInfo(final IMConversation conversation,
                                              final IMResultCallBack callBack) {
        if (conversation == null) {
            if (callBack != null) {
                callBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, conversation, null);
            }
            return;
        }
        String urlString = IMUrlConfig.getGroupSettingInfoURL();

        HashMap<String, Object> params = new HashMap<>();
        params.put("partnerId", conversation.getPartnerId());
        params.put("chatType", StringUtil.toLowerCase(conversation.getType()));
        // Size 0 is sent with every request.
        params.put("size", 0);

        IMHttpClientManager.instance().asyncPostRequest(urlString, params, new IMResultCallBack<JSONObject>() {
            @Override
            public void onResult(ErrorCode errorCode, JSONObject responseObject, Exception exception) {
                if (errorCode != ErrorCode.SUCCESS || responseObject == null) {
                    if (callBack != null) {
                        callBack.onResult(ErrorCode.FAILED, null, exception);
                    }
                } else {
                    try {
                        JSONObject groupInfo = responseObject.optJSONObject("groupInfo");
                        JSONObject partnerSettingObject = responseObject
                                .optJSONObject("partnerSetting");
                        JSONObject partnerInfoObject = responseObject.optJSONObject("partnerInfo");

                        // A response without partnerInfo throws here and is answered with
                        // EXCEPTION.
                        String title = partnerInfoObject.optString("name", "");
                        String avatar = partnerInfoObject.optString("avatar", "");

                        // Without a stored conversation, a new one is built from the argument's
                        // lowercased type, partner id and bizType.
                        IMConversation newConversation = CTChatConversationDbStore.instance().conversationInfo(conversation.getPartnerId(), false);
                        if (newConversation == null) {
                            newConversation = new IMConversation();
                            newConversation.setType(StringUtil.toLowerCase(conversation.getType()));
                            newConversation.setPartnerId(conversation.getPartnerId());
                            newConversation.setBizType(conversation.getBizType());
                        }

                        newConversation.setAvatarUrl(avatar);
                        newConversation.setTitle(title);

                        Calendar calendar = ChatDateUtil.getCurrentCalendar();
                        long updateTimestamp = calendar.getTimeInMillis();
                        // The update time is the current epoch milliseconds as text.
                        newConversation.setUpdateAt(updateTimestamp + "");
                        // Only one-to-one conversations also refresh the user record with the new
                        // name and avatar.
                        if (conversation.getType().equalsIgnoreCase("chat")) {
                            IMUserInfo userInfo = CTChatUserInfoDbStore.instance()
                                    .userForID(conversation.getPartnerId());
                            if (userInfo == null) {
                                userInfo = new IMUserInfo();
                                userInfo.setUserID(conversation.getPartnerId());
                            }
                            userInfo.setNick(title);
                            userInfo.setPortraitUrl(avatar);

                            ContactInfo contactInfo = userInfo.getContactInfo();
                            if (contactInfo == null) {
                                contactInfo = new ContactInfo();
                                contactInfo.setContactId(conversation.getPartnerId());
                            }

                            contactInfo.setNickName(title);
                            contactInfo.setAvatar(avatar);
                            String memo = partnerInfoObject.optString("memoName", "");
                            contactInfo.setMemoName(memo);
                            String gender = partnerInfoObject.optString("gender", "");
                            contactInfo.setGender(gender);
                            CTChatUserInfoDbStore.instance().insertUserInfo(userInfo);
                        }

                        // The block flag changes only when the response has partnerSetting;
                        // otherwise the stored value is kept.
                        if (partnerSettingObject != null) {
                            boolean isBlock = partnerSettingObject.optBoolean("isBlock", false);
                            newConversation.setIsBlock(isBlock);
                        }

                        CTChatConversationDbStore.instance().insertConversation(newConversation, false);
                        if (callBack != null) {
                            callBack.onResult(ErrorCode.SUCCESS, newConversation, null);
                        }
                    } catch (Exception e) {
                        if (callBack != null) {
                            callBack.onResult(ErrorCode.EXCEPTION, null, e);
                        }
                    }
                }
            }
        }, 15000);
    }

    /**
     * Fetches messages for one stored conversation between startMsgId and endMsgId and passes the
     * parsed list to callBack. When the page seems to hold only the boundary message it requests
     * again, ending at the last id returned. A conversation not found throws into the catch and
     * reports FAILED; one with an empty partner id sends nothing and never calls back.
     */
    public static void syncLatestMessagesForOneConversation(final String cid, final long startMsgId, final long endMsgId,
                                                            final IMResultCallBack<List<IMMessage>> callBack, final boolean shouldRefreshWhenFinished) {
        try {
            final IMConversation conversation = CTChatConversationDbStore.instance()
                    .conversationInfo(cid, false);
            if (!TextUtils.isEmpty(conversation.getPartnerId())) {
                IMChatManager.instance().triggerMessageSyncEvent(0, false);
                HashMap<String, Object> params = new HashMap<>();
                com.alibaba.fastjson.JSONArray latestMsgCriteria = new com.alibaba.fastjson.JSONArray();
                com.alibaba.fastjson.JSONObject conversationItem = new com.alibaba.fastjson.JSONObject();

                conversationItem.put("pageSize", COMMON_PAGE_SIZE);
                // The stored type text is sent as is, unlike the bulk path, which maps a number to
                // a type.
                conversationItem.put("chatType", conversation.getType());
                conversationItem.put("endMsgId", endMsgId);
                conversationItem.put("partnerJid", conversation.getPartnerId());
                conversationItem.put("startMsgId", startMsgId);
                latestMsgCriteria.add(conversationItem);

                params.put("latestMsgCriteria", latestMsgCriteria);

                String urlString = IMUrlConfig.getConversationLatestMessagesUrlINBulk();
                IMHttpClientManager.instance().asyncPostRequest(urlString, params, new IMResultCallBack<JSONObject>() {
                    @Override
                    public void onResult(ErrorCode errorCode, JSONObject responseObject, Exception exception) {
                        if (errorCode != ErrorCode.SUCCESS || responseObject == null) {
                            IMChatManager.instance().triggerMessageSyncEvent(1, false);
                            if (callBack != null) {
                                callBack.onResult(ErrorCode.FAILED, null, null);
                            }
                        } else {
                            // An empty result, a missing first entry or an entry without messages
                            // all report SUCCESS with a null list.
                            JSONArray convMsgs = responseObject.optJSONArray("convMsgs");
                            if (convMsgs == null || convMsgs.length() == 0) {
                                IMChatManager.instance().triggerMessageSyncEvent(1, true);
                                if (callBack != null) {
                                    callBack.onResult(ErrorCode.SUCCESS, null, null);
                                }

                                return;
                            } else {
                                long maxSavedMsgId = -1;
                                int length = convMsgs.length();
                                List<IMConversation> changedConversations = new ArrayList<>();
                                // Only the first entry is read because the request named a single
                                // conversation.
                                JSONObject messageDic = convMsgs.optJSONObject(0);

                                if (messageDic == null) {
                                    IMChatManager.instance().triggerMessageSyncEvent(1, true);
                                    if (callBack != null) {
                                        callBack.onResult(ErrorCode.SUCCESS, null, null);
                                    }
                                    return;
                                }

                                JSONArray messages = messageDic.optJSONArray("messages");
                                if (messages == null || messages.length() <= 0) {
                                    IMChatManager.instance().triggerMessageSyncEvent(1, true);
                                    if (callBack != null) {
                                        callBack.onResult(ErrorCode.SUCCESS, null, null);
                                    }

                                    return;
                                }

                                // The last message's msgId becomes maxSavedMsgId; a non-numeric id
                                // leaves -1, which turns off the follow-up request.
                                JSONObject tmp = messages.optJSONObject(messages
                                        .length() - 1);
                                if (tmp != null) {
                                    String tmpMsgId = tmp.optString("msgId", "-1");
                                    try {
                                        long tmpIntId = Long.valueOf(tmpMsgId);
                                        maxSavedMsgId = tmpIntId;
                                    } catch (NumberFormatException e) {
                                        maxSavedMsgId = -1;
                                        e.printStackTrace();
                                    }
                                }

                                JSONArray adviceMsgs = responseObject.optJSONArray("adviceMsgs");
                                HashMap<String, ArrayList> adviceMsgsMapping = parseReceiptsMessages(adviceMsgs);
                                JSONArray localIds = responseObject.optJSONArray("localIds");
                                HashMap<String, ArrayList> localIdsMapping = parseLocalIdMappingWithMsgId(localIds);
                                // The update flag is true and endMsgId is passed, so parseMessages
                                // moves the conversation's sync point only when endMsgId is 0.
                                List<IMMessage> items = parseMessages(messages, adviceMsgsMapping, localIdsMapping,
                                        conversation, true, shouldRefreshWhenFinished, endMsgId);
                                IMChatManager.instance().triggerMessageSyncEvent(1, true);
                                if (callBack != null) {
                                    callBack.onResult(ErrorCode.SUCCESS, items, null);
                                }
                                // Follow-up: with endMsgId 500, a last returned msgId of 420 and
                                // one parsed item whose id is 500, the same range is requested
                                // again ending at 420. More than one parsed item, or an item with
                                // another id, ends the paging.
                                if (maxSavedMsgId != -1 && maxSavedMsgId != endMsgId
                                        && (items == null || items.size() <= 1)) {
                                    IMMessage lastSavedMessage = null;
                                    if (items != null && items.size() > 0) {
                                        lastSavedMessage = items
                                                .get(0);
                                    }
                                    if (lastSavedMessage == null
                                            || TextUtils.equals(lastSavedMessage
                                            .getMessageId(), endMsgId + "")) {
                                        // The same callBack receives each page, so a caller can
                                        // get several SUCCESS results, each with its own sync
                                        // events.
                                        syncLatestMessagesForOneConversation(cid, startMsgId,
                                                maxSavedMsgId, callBack, shouldRefreshWhenFinished);
                                    }
                                }

                                // User infos are stored after the callback has run, on every page.
                                JSONArray userInfos = messageDic.optJSONArray("userInfos");
                                parseUserInfos(userInfos, conversation);
                            }
                        }
                    }
                }, 30000);
            }
        } catch (Exception ex) {
            if (callBack != null)
                callBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, null);
        }
    }

    /**
     * Works in two passes. The first builds entities, drops filtered ones and ones marked deleted,
     * and remembers stored rows. The second merges stored state, applies receipt and local-id
     * data, writes each message, and uses the first kept message to update the conversation. All
     * kept messages are returned and announced in one receive event.
     */
    private static List<IMMessage> parseMessages(JSONArray messages, HashMap<String, ArrayList> adviceMsgsMapping, HashMap<String, ArrayList> localIdsMapping,
                                                 IMConversation conversation, boolean neeUpdateConversation,
                                                 boolean shouldNotifObserverOnUI,
                                                 long curNewSyncMsgId) {
        List<IMMessage> chatMessages = new ArrayList<>();
        List<Message> outerDbMessages = new ArrayList<>();
        HashMap<String, Message> dbMessages = new HashMap<>();
        String lastMessageID = "0";

        for (int i = 0; i < messages.length(); i++) {
            JSONObject messageDic = messages.optJSONObject(i);
            if (messageDic != null) {
                // lastMessageID holds the first message's msgId, used in logs and as the fallback
                // lastServerMsgId.
                if (lastMessageID.equalsIgnoreCase("0")) {
                    lastMessageID = messageDic.optString("msgId", "");
                }

                String messageID = messageDic.optString("msgId", "");
                // The stored row, if any, goes to the entity builder, which keeps the stored body
                // instead of the server's.
                Message oldMessage = CTChatMessageDbStore.instance().messageEntiyForId(messageID);
                Message message = messageEntityWithHttpResponse(messageDic, conversation, oldMessage);
                if (message != null && !TextUtils.isEmpty(message.getMessageID())) {
                    // Messages deleted locally, delFlag 1, are skipped so a sync does not bring
                    // them back.
                    if (oldMessage != null) {
                        if (oldMessage.getDelFlag() == 1)
                            continue;
                        else
                            dbMessages.put(message.getMessageID(), oldMessage);
                    }
                    // Only entities with a message id are kept, in server order; filtered and
                    // revoke entries come back null or without an id.
                    outerDbMessages.add(message);
                }
            }
        }

        logger.e("conversationdid: " + conversation.getPartnerId() + ", latestMessageId: " + lastMessageID);
        int length = outerDbMessages.size();
        for (int i = 0; i < length; i++) {
            Message message = outerDbMessages.get(i);
            if (message == null) {
                continue;
            }

            // Each message starts as not needing sync and not deleted before stored state is
            // merged.
            message.setNeedSync(0);
            message.setDelFlag(0);
            boolean insert = false;
            Message oldMessage = dbMessages.get(message.getMessageID());
            // A message already stored keeps its stored delete flag and status, and takes its read
            // state from the stored row.
            if (oldMessage != null) {
                insert = true;
                message.setDelFlag(oldMessage.getDelFlag());
                message.setStatus(oldMessage.getStatus());
                if (oldMessage.getIsRead() != MessageReceivedStatus.UNREAD.getValue()
                        || oldMessage.getIsRead() != MessageReceivedStatus.READ.getValue()) {
                    message.setIsRead(oldMessage.getIsRead());
                }
                if (curNewSyncMsgId > 0 && neeUpdateConversation) {
                    message.setNeedSync(0);
                }
            } else {
                // Among messages not yet stored, only one in the last position is flagged for
                // sync; with three new messages only the third gets needSync 1.
                if (i == length - 1) {
                    message.setNeedSync(1);
                }
            }

            // Receipts are applied only when the conversation type equals "chat" exactly; local
            // ids are applied for every type.
            if ("chat".equals(conversation.getType())) {
                checkMessageHasReceiptsFlag(message, adviceMsgsMapping);
            }
            checkMessageHasLocalID(message, localIdsMapping);

            IMMessage msg = CTChatMessageDbStore.instance().chatMessageFromEntity(
                    message, conversation);
            if (msg != null) {
                // inDb 1 marks a message that existed before this sync.
                if (insert) {
                    msg.setInDb(1);
                } else {
                    msg.setInDb(0);
                }
                ConversationType conversationType = StringUtil.equalsIgnoreCase(conversation.getType(), "groupchat") ? ConversationType.GROUP_CHAT
                        : ConversationType.CHAT;
                msg.setConversationType(conversationType);
                chatMessages.add(msg);
                // Outgoing messages not revoked by the sender are stored as sent, overriding any
                // status carried over from the stored row.
                if (message.getIoType() == MessageDirection.SEND.getValue() && message.getStatus() != MessageStatus.MINEREVOKE.getValue()) {
                    message.setStatus(MessageStatus.SENT.getValue());
                    msg.setSendStatus(MessageSendStatus.SENT);
                }

                CTChatMessageDbStore.instance().insertMessageWithEntity(message);
                IMMessageContent messageContent = msg.getContent();
                // Audio messages get their file preloaded as soon as they are stored.
                if (messageContent != null && messageContent instanceof IMAudioMessage) {
                    CtripFileDownload.preLoadAudioFile(msg, true, (IMAudioMessage) messageContent);
                }

                // The first kept message drives the conversation summary: its id becomes
                // msgIdSyncAt under the rule below, and its timestamp and model become the
                // conversation's last message.
                if (i == 0) {
                    // The bulk path, which passes false, always moves msgIdSyncAt; the
                    // single-conversation path moves it only when endMsgId is 0.
                    if (curNewSyncMsgId == 0 || !neeUpdateConversation) {
                        logger.e("conversationdid: " + conversation.getPartnerId() + ", set msgidsyncat: " + lastMessageID);
                        conversation.setMsgIdSyncAt(message.getMessageID());
                        String lastServerMsgId = conversation.getLastServerMsgId();
                        // lastServerMsgId is filled from the first server message only while it is
                        // empty or "0".
                        if (TextUtils.isEmpty(lastServerMsgId)
                                || lastServerMsgId.equalsIgnoreCase("0")) {
                            logger.e("conversationdid: " + conversation.getPartnerId() + ", set lastservermsgid: " + lastMessageID);
                            conversation.setLastServerMsgId(lastMessageID);
                        }
                    }

                    long timestamp = IMLibUtil.messageTimeStamp(msg);
                    conversation.setMsgSyncAt(timestamp + "");
                    conversation.setChatMessage(msg);
                    // The conversation is written and announced once per call, since this block
                    // runs only for the first kept message.
                    CTChatConversationDbStore.instance().insertConversation(conversation);

                    ArrayList<IMConversation> list = new ArrayList<>();
                    list.add(conversation);

                    IMConversationManager.instance().triggerConversationChangeEvent(list);

                }
            }
        }

        // The receive event fires even when no message was kept, with an empty list.
        IMChatManager.instance().triggerMessageReceiveEvent(conversation.getPartnerId(), chatMessages);
        return chatMessages;
    }

    /**
     * Stores sender profiles from a message response: group members for group chats and user rows
     * for one-to-one chats. A null or empty array does nothing, and an exception skips the
     * remaining entries.
     */
    private static void parseUserInfos(JSONArray userInfos, IMConversation conversation) {
        if (userInfos == null) {
            return;
        }
        if (userInfos.length() == 0) {
            return;
        }
        try {
            int length = userInfos.length();

            for (int i = 0; i < length; i++) {
                JSONObject userInfo = userInfos.getJSONObject(i);
                String userId = userInfo.optString("jid", "");
                String nickName = userInfo.optString("nickName", "");
                String avatar = userInfo.optString("avatar", "");
                String memoName = userInfo.optString("memoName", "");
                String memoNote = userInfo.optString("memoNote", "");
                String ctripName = userInfo.optString("ctripName", "");
                String gender = userInfo.optString("gender", "");
                // Types are compared case-sensitively; other values store nothing.
                if ("groupchat".equals(conversation.getType())) {
                    IMGroupMember groupMember = CTChatGroupMemberDbStore.instance().getGrogupMember(conversation.getPartnerId(), userId);
                    ContactInfo contactInfo = null;
                    // A new member gets a new contact, and an existing member without contact info
                    // also gets one.
                    if (groupMember == null) {
                        groupMember = new IMGroupMember();
                        contactInfo = new ContactInfo();
                        contactInfo.setContactId(userId);
                    } else {
                        contactInfo = groupMember.getContactInfo();
                    }
                    if (contactInfo == null) {
                        contactInfo = new ContactInfo();
                        contactInfo.setContactId(userId);
                    }
                    groupMember.setGroupId(conversation.getPartnerId());
                    groupMember.setUserId(userId);
                    groupMember.setNick(nickName);
                    groupMember.setPortraitUrl(avatar);
                    // The member's user name and the contact's nickname both take the same
                    // response field.
                    groupMember.setUserName(ctripName);
                    contactInfo.setMemoName(memoName);
                    contactInfo.setMemoNote(memoNote);
                    contactInfo.setAvatar(avatar);
                    contactInfo.setNickName(ctripName);
                    contactInfo.setGender(gender);
                    groupMember.setContactInfo(contactInfo);

                    CTChatGroupMemberDbStore.instance().insertGroupMember(groupMember);
                } else if ("chat".equals(conversation.getType())) {
                    IMUserInfo chatUser = CTChatUserInfoDbStore.instance().userForID(userId);
                    ContactInfo contactInfo = null;
                    if (chatUser == null) {
                        chatUser = new IMUserInfo();
                        contactInfo = new ContactInfo();
                        contactInfo.setContactId(userId);
                    } else {
                        contactInfo = chatUser.getContactInfo();
                    }
                    if (contactInfo == null) {
                        contactInfo = new ContactInfo();
                        contactInfo.setContactId(userId);
                    }
                    chatUser.setUserID(userId);
                    chatUser.setNick(nickName);
                    chatUser.setPortraitUrl(avatar);

                    contactInfo.setMemoName(memoName);
                    // In one-to-one chats an empty memo note leaves the stored note, while the
                    // group branch overwrites it even when empty.
                    if (!TextUtils.isEmpty(memoNote)) {
                        contactInfo.setMemoNote(memoNote);
                    }
                    contactInfo.setAvatar(avatar);
                    // The contact nickname is set twice and keeps the second value.
                    contactInfo.setNickName(nickName);
                    contactInfo.setNickName(ctripName);
                    contactInfo.setGender(gender);
                    chatUser.setContactInfo(contactInfo);
                    CTChatUserInfoDbStore.instance().insertUserInfo(chatUser);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the Message entity to store, or returns null when the message is filtered out or is a
     * revoke notice. System notices are filled by parseSystemMessage; everything else is parsed
     * here, with the direction and read state worked out from the owner id and server flags.
     */
    private static Message messageEntityWithHttpResponse(JSONObject message,
                                                         IMConversation conversation, Message oldMessage) {
        boolean needToinsert = !isMessageNoNeedToInsert(conversation.getOwnerId(), message);
        if (!needToinsert) {
            return null;
        }

        Message dbMessage = null;
        String messageID = message.optString("msgId", "");
        String msgType = "" + message.optInt("msgtype", MessageType.UNKNOW.getValue());

        String msgBody = null;
        // A stored message keeps its stored body and ignores the one in the response.
        if (oldMessage != null) {
            msgBody = oldMessage.getMsgBody();
        } else {
            msgBody = message.optString("messageBody", "");
        }

        try {
            JSONObject messageObject = new JSONObject(msgBody);
            // A btype in the body overrides msgtype; a body that is not JSON throws, is caught,
            // and parsing goes on with msgtype.
            msgType = messageObject.optString("btype", msgType);
            // A body whose btype is 1009 is handled as a revoke notice for the stored message: the
            // operator decides SELF_REVOKE for the logged-in account, SYSTEM_REVOKE for "system",
            // and OTHER_REVOKE otherwise. The updated stored message is written back.
            if (msgType.equalsIgnoreCase("1009")) {
                if (!TextUtils.isEmpty(msgBody)) {
                    IMMessage oldMsg = CTChatMessageDbStore.instance().chatMessageFromEntity(
                            oldMessage, conversation);
                    JSONObject revokeMsgObject = new JSONObject(msgBody);
                    String from = revokeMsgObject.optString("operator");

                    if (oldMsg != null) {
                        if (from.equalsIgnoreCase(IMLoginManager.instance()
                                .currentAccount())) {
                            oldMsg.setSendStatus(MessageSendStatus.SELF_REVOKE);
                        } else if (from.equalsIgnoreCase("system")) {
                            oldMsg.setReceivedStatus(MessageReceivedStatus.SYSTEM_REVOKE);
                        } else {
                            oldMsg.setReceivedStatus(MessageReceivedStatus.OTHER_REVOKE);
                        }
                        CTChatMessageDbStore.instance().insertMessage(oldMsg);
                    }
                }
                // dbMessage is still null, so the notice itself is not stored.
                return dbMessage;
            }
        } catch (Exception e) {

        }

        dbMessage = new Message();
        // When parseSystemMessage reports the message handled it is returned as is, even if left
        // unfilled; parseMessages then drops it for having no message id.
        boolean isParseSuccess = parseSystemMessage(conversation, dbMessage, message);
        if (isParseSuccess) {
            return dbMessage;
        }

        String fromJidString = message.optString("fromJid", "");
        String from = XmppUtil.parseBareName(fromJidString);
        String toJidString = message.optString("toJid", "");
        String to = XmppUtil.parseBareName(toJidString);
        String fromID = from;
        String toID = to;
        String conversationID = conversation.getPartnerId();
        // In group chats the sender comes from the group JID via parseGroupChatSender, while in
        // other chats it is the bare name of fromJid.
        if ("groupchat".equals(conversation.getType())) {
            fromID = XmppUtil.parseGroupChatSender(fromJidString);
        }
        dbMessage.setMsgFrom(fromID);
        dbMessage.setMsgTo(toID);
        dbMessage.setConversationID(conversationID);

        String bizType = message.optString("bizType", "");
        // A missing or non-numeric bizType throws NumberFormatException, which this method does
        // not catch.
        dbMessage.setBizType(Integer.parseInt(bizType));

        String ownID = conversation.getOwnerId();
        // The direction compares owner and sender case-insensitively: owner "a" and sender "A"
        // give SEND.
        boolean flag = ownID.equalsIgnoreCase(fromID);
        int ioType = (flag) ? MessageDirection.SEND.getValue() : MessageDirection.RECEIVE
                .getValue();
        dbMessage.setIoType(ioType);
        boolean isHavedRead = message.optBoolean("isread", false);
        int revokeStatus = message.optInt("status");
        // Server status 2 means revoked by the owner or the partner and 3 means revoked by the
        // system; both keep the server's read flag. Otherwise messages from the owner or already
        // read are stored as read, and the rest as unread and unplayed.
        if (revokeStatus == 2) {
            int readStatus = isHavedRead ? MessageReceivedStatus.READ.getValue()
                    : MessageReceivedStatus.UNREAD.getValue();
            dbMessage.setIsRead(readStatus);
            int messageStatus = flag ? MessageStatus.MINEREVOKE.getValue()
                    : MessageStatus.OTHERREVOKE.getValue();
            dbMessage.setStatus(messageStatus);
        } else if (revokeStatus == 3) {
            int readStatus = isHavedRead ? MessageReceivedStatus.READ.getValue()
                    : MessageReceivedStatus.UNREAD.getValue();
            dbMessage.setIsRead(readStatus);
            int messageStatus = MessageStatus.SYSTEMREVOKE.getValue();
            dbMessage.setStatus(messageStatus);
        } else if (flag || isHavedRead) {
            dbMessage.setIsRead(MessageReceivedStatus.READ.getValue());
            int messageStatus = flag ? MessageSendStatus.SENT.getValue()
                    : MessageStatus.PLAYED.getValue();
            dbMessage.setStatus(messageStatus);
        } else {
            dbMessage.setIsRead(MessageReceivedStatus.UNREAD.getValue());
            dbMessage.setStatus(MessagePlayStatus.UNPLAY.getValue());
        }
        // The local id stays "-1" unless checkMessageHasLocalID finds a matching tid.
        dbMessage.setLocalID("-1");
        dbMessage.setMessageID(messageID);
        dbMessage.setMsgBody(msgBody);
        dbMessage.setMsgType(msgType);

        String threadID = message.optString("threadId", "");
        dbMessage.setThreadID(threadID);

        Calendar calendar = ChatDateUtil.getCurrentCalendar();
        long nowTimestamp = calendar.getTimeInMillis();
        // Without createTime the current time is used; non-numeric text throws
        // NumberFormatException out of this method.
        long timestamp = Long.parseLong(message.optString("createTime", nowTimestamp + ""));
        dbMessage.setTimestamp(timestamp);
        dbMessage.setDelFlag(0);

        return dbMessage;
    }

    /**
     * Fills message from a notice addressed to the logged-in account or sent by "system" and
     * returns true; true is also returned for types handled without filling. False sends the
     * message to the ordinary parse path, and any exception here, such as a missing body, also
     * yields false.
     */
    private static boolean parseSystemMessage(IMConversation conversation, Message message,
                                              JSONObject messageDic) {
        try {

            String body = messageDic.getString("messageBody");
            String fromJidString = messageDic.optString("fromJid", "");
            String conversationID = XmppUtil.parseBareName(fromJidString);

            int messageType = messageDic.optInt("msgtype", MessageType.UNKNOW
                    .getValue());
            switch (messageType) {
                case 1001:
                case 1002:
                case 1003:
                case 1006:
                case 1007: {
                    fromJidString = messageDic.optString("fromJid", "");
                    String sender = XmppUtil.parseGroupChatSender(fromJidString);
                    String toJidString = messageDic.optString("toJid", "");
                    String toJid = XmppUtil.parseBareName(toJidString);

                    String ownID = IMLoginManager.instance().currentAccount();
                    // Only notices for the logged-in account or from the "system" sender are
                    // filled here.
                    if ((!TextUtils.isEmpty(toJid) && toJid.equalsIgnoreCase(ownID))
                            || sender.equals("system")) {
                        JSONObject messageObject = new JSONObject(body);
                        String messageText = messageObject.optString("tip");

                        boolean isNewMessageType = (messageType == 1001
                                || messageType == 1002 || messageType == 1003);
                        // tip messages without text are treated as handled without filling the entity
                        if (isNewMessageType && TextUtils.isEmpty(messageText)) {
                            return true;
                        }

                        // For type 1007 the stored body is the content object when it exists and
                        // has isPresent true, or the whole body when the top level has isPresent
                        // true; otherwise it stays the tip text.
                        if (messageType == 1007) {
                            if (messageObject.has("content")) {
                                JSONObject content = messageObject
                                        .getJSONObject("content");
                                if (content.optBoolean("isPresent", false)) {
                                    messageText = content.toString();
                                }
                            } else if (messageObject.optBoolean("isPresent", false)) {
                                messageText = messageObject.toString();
                            }
                        }
                        body = messageText;

                        // Notices sent by the logged-in account are outgoing and sent; others are
                        // incoming and played. All of them are marked read.
                        boolean flag = ownID.equalsIgnoreCase(sender);
                        message.setConversationID(conversationID);
                        String bizType = messageDic.optString("bizType", "");
                        message.setBizType(Integer.parseInt(bizType));
                        int ioType = (flag) ? MessageDirection.SEND.getValue() : MessageDirection.RECEIVE
                                .getValue();
                        message.setIoType(ioType);
                        message.setIsRead(MessageReceivedStatus.READ.getValue());
                        int msgIoType = flag ? MessageSendStatus.SENT.getValue()
                                : MessagePlayStatus.PLAY.getValue();

                        message.setStatus(msgIoType);
                        message.setLocalID("-1");
                        // Setting the message id lets parseMessages keep this entity.
                        message.setMessageID(messageDic.optString("msgId", ""));
                        message.setMsgBody(body);
                        message.setMsgFrom(sender);
                        message.setMsgTo(toJid);

                        // The stored type is the raw msgtype, not a btype from the body.
                        message.setMsgType(messageDic.optInt("msgtype", MessageType.UNKNOW.getValue()) + "");
                        String threadID = messageDic.optString("threadId", "");
                        message.setThreadID(threadID);

                        Calendar calendar = ChatDateUtil.getCurrentCalendar();
                        long nowTimestamp = calendar.getTimeInMillis();
                        long timestamp = Long.parseLong(messageDic.optString("createTime", nowTimestamp + ""));
                        message.setTimestamp(timestamp);
                        message.setDelFlag(0);
                        return true;
                    }
                    return false;
                }
                // These types are reported handled without filling the entity, so they end up
                // dropped.
                case 1004:
                case 1005:
                case 1021:
                case 1022:
                    return true;
                default:
                    return false;
            }
        } catch (Exception exception) {
        }
        return false;
    }

    /**
     * Scans the partner's local-id entries for one whose tid equals the message id and copies its
     * localid; the first match wins. Without a match the local id keeps its value.
     */
    private static void checkMessageHasLocalID(Message message, HashMap<String, ArrayList> localIdsMapping) {
        if (localIdsMapping != null && localIdsMapping.containsKey(message.getConversationID())) {
            ArrayList localIds = localIdsMapping.get(message.getConversationID());
            for (int i = 0; i < localIds.size(); i++) {
                JSONObject tmp = (JSONObject) localIds.get(i);
                if (tmp != null) {
                    String tid = tmp.optString("tid");
                    if (message.getMessageID().equals(tid)) {
                        String localId = tmp.optString("localid");
                        message.setLocalID(localId);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Marks a one-to-one message as having a receipt when an entry with its msgId exists: status 2
     * and the entry's createTime, which is 0 when absent.
     */
    private static void checkMessageHasReceiptsFlag(Message message, HashMap<String, ArrayList> adviceMsgsMapping) {
        if (adviceMsgsMapping != null && adviceMsgsMapping.containsKey(message.getConversationID())) {
            ArrayList localIds = adviceMsgsMapping.get(message.getConversationID());
            for (int i = 0; i < localIds.size(); i++) {
                JSONObject tmp = (JSONObject) localIds.get(i);
                if (tmp != null) {
                    String tid = tmp.optString("msgId");
                    if (message.getMessageID().equals(tid)) {
                        message.setReceiptStatus(2);
                        message.setReceiptTime(tmp.optLong("createTime"));
                        return;
                    }
                }
            }
        }
    }

    /**
     * Groups the idInfos entries by partnerJid. One list collects entries from every partner and
     * each partner key points to that same list, so a lookup returns all entries and the tid scan
     * in checkMessageHasLocalID picks the right one. Null or empty input gives an empty map.
     */
    private static HashMap<String, ArrayList> parseLocalIdMappingWithMsgId(JSONArray localIds) {
        HashMap<String, ArrayList> mapping = new HashMap<>();
        ArrayList folders = new ArrayList();

        if (localIds == null) {
            return mapping;
        }

        if (localIds.length() <= 0) {
            return mapping;
        }

        for (int i = 0; i < localIds.length(); i++) {
            JSONObject conversation = localIds.optJSONObject(i);
            if (conversation == null) {
                continue;
            }

            String partnerJid = conversation.optString("partnerJid");
            if (TextUtils.isEmpty(partnerJid)) {
                continue;
            }

            JSONArray idInfos = conversation.optJSONArray("idInfos");
            if (idInfos != null && idInfos.length() > 0) {
                for (int j = 0; j < idInfos.length(); j++) {
                    JSONObject tmp = idInfos.optJSONObject(j);
                    if (tmp != null) {
                        folders.add(tmp);
                    }
                }
            }

            mapping.put(partnerJid, folders);
        }

        return mapping;
    }

    /**
     * Same grouping as the local-id mapping, but from each entry's messages array, with one shared
     * list behind every partner key; matching by msgId happens in checkMessageHasReceiptsFlag.
     */
    private static HashMap<String, ArrayList> parseReceiptsMessages(JSONArray adviceMsgs) {
        HashMap<String, ArrayList> mapping = new HashMap<>();
        ArrayList folders = new ArrayList();

        if (adviceMsgs == null) {
            return mapping;
        }
        if (adviceMsgs.length() <= 0) {
            return mapping;
        }

        for (int i = 0; i < adviceMsgs.length(); i++) {
            JSONObject conversation = adviceMsgs.optJSONObject(i);
            if (conversation == null) {
                continue;
            }

            String partnerJid = conversation.optString("partnerJid");
            if (TextUtils.isEmpty(partnerJid)) {
                continue;
            }

            JSONArray idInfos = conversation.optJSONArray("messages");
            if (idInfos != null && idInfos.length() > 0) {
                for (int j = 0; j < idInfos.length(); j++) {
                    JSONObject tmp = idInfos.optJSONObject(j);
                    if (tmp != null) {
                        folders.add(tmp);
                    }
                }
            }

            mapping.put(partnerJid, folders);
        }

        return mapping;
    }

    /**
     * A global broadcast through the SDK context, sent for sync types 4 to 7.
     */
    private static void sendNotifySync() {
        Intent intent = new Intent();
        intent.setAction("CHAT_NOTIFICATION_SYNC");
        IMSDK.getContext().sendBroadcast(intent);
    }

    /**
     * A local broadcast on the application context, sent by stopSync at the end of every run.
     */
    private static void sendSyncFinishBroadCast() {
        Intent intent = new Intent("com.ctrip.chat.sync.finish");
        LocalBroadcastManager.getInstance(BaseContextUtil.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Clears the sync counter, status and session retry markers, and binds the run to the account
     * now logged in.
     */
    @Override
    public void doOnStart() {
        clearSyncTasks();
        ownerId = IMLoginManager.instance().currentAccount();
        needSyncTimes = 0;
    }

    /**
     * Reports 0 while a run is active and 1 after stopSync; before any run it is the static
     * default 0.
     */
    public int getSyncStatus() {
        return syncStatus;
    }

    /**
     * Clears the owner and countdown but leaves the static counters; the empty ownerId makes the
     * next request read the current account again.
     */
    @Override
    public void reset() {
        ownerId = "";
        needSyncTimes = 0;
    }
}
