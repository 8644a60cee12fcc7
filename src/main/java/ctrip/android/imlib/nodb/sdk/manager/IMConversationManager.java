/*
 * Serves as the SDK-wide singleton that answers conversation and message queries from the local
 * chat database stores, syncs missing messages from the server before reading when a stored
 * message is flagged for sync, and sends HTTP requests for read receipts, thread info, deletion,
 * muting and sender-filtered history. Results go back through IMResultCallBack, on whichever
 * thread the store, sync manager or HTTP client reports on. Local changes become
 * IMConversationEvent objects posted on the default EventBus. This same instance subscribes to
 * them in onEvent and fans them out to listeners held in a static map keyed by caller-chosen
 * strings. doOnStart must run before events arrive, because it registers the subscriber and
 * creates the map; reset undoes both.
 */
package ctrip.android.imlib.nodb.sdk.manager;

import android.text.TextUtils;

import ctrip.android.imlib.nodb.sdk.IMSDK;
import ctrip.android.imlib.nodb.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.nodb.sdk.communication.http.IMHttpClientManager;
import ctrip.android.imlib.nodb.sdk.config.IMUrlConfig;
import ctrip.android.imlib.nodb.sdk.constant.ConversationType;
import ctrip.android.imlib.nodb.sdk.constant.MessageDirection;
import ctrip.android.imlib.nodb.sdk.constant.MessagePlayStatus;
import ctrip.android.imlib.nodb.sdk.constant.MessageReceivedStatus;
import ctrip.android.imlib.nodb.sdk.constant.MessageSendStatus;
import ctrip.android.imlib.nodb.sdk.constant.MessageStatus;
import ctrip.android.imlib.nodb.sdk.constant.MessageType;
import ctrip.android.imlib.nodb.sdk.conversation.IMConversationService;
import ctrip.android.imlib.nodb.sdk.conversation.IMConversationSyncManager;
import ctrip.android.imlib.nodb.sdk.db.entity.Message;
import ctrip.android.imlib.nodb.sdk.db.store.CTChatConversationDbStore;
import ctrip.android.imlib.nodb.sdk.db.store.CTChatMessageDbStore;
import ctrip.android.imlib.nodb.sdk.db.store.CTChatThreadDbStore;
import ctrip.android.imlib.nodb.sdk.db.util.IMLogger;
import ctrip.android.imlib.nodb.sdk.event.IMConversationEvent;
import ctrip.android.imlib.nodb.sdk.listener.IMConversationManagerListener;
import ctrip.android.imlib.nodb.sdk.model.IMConversation;
import ctrip.android.imlib.nodb.sdk.model.IMMessage;
import ctrip.android.imlib.nodb.sdk.model.IMThreadInfo;
import ctrip.android.imlib.nodb.sdk.msg.MessageBuilderException;
import ctrip.android.imlib.nodb.sdk.search.IMMsgIndexRecord;
import ctrip.android.imlib.nodb.sdk.ubt.CTChatLogWriteUtil;
import ctrip.android.imlib.nodb.sdk.utils.ChatDateUtil;
import ctrip.android.imlib.nodb.sdk.utils.IMLibUtil;
import ctrip.android.imlib.nodb.sdk.utils.LogUtils;
import ctrip.android.imlib.nodb.sdk.utils.StringUtil;
import ctrip.android.imlib.nodb.sdk.utils.ThreadUtil;
import ctrip.android.imlib.nodb.sdk.utils.XmppUtil;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description of ConversationManager
 * 会话管理
 *
 */
public class IMConversationManager extends IMManager implements IMConversationService {

    private IMLogger logger = IMLogger.getLogger(IMConversationManager.class);

    /**
     * 会话改变接口集合
     */
    private static Map<String, IMConversationManagerListener> imConversationManagerListenerMap;

    /**
     * Eagerly built singleton returned by instance(). Because the listener map is static, every
     * caller shares one set of listeners, whichever reference they hold.
     */
    private static IMConversationManager inst = new IMConversationManager();

    public static IMConversationManager instance() {
        return inst;
    }

    /**
     * Called when the manager starts. The isRegistered check keeps repeated starts from
     * registering twice, since EventBus rejects a second registration of the same subscriber
     * object.
     */
    @Override
    public void doOnStart() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // This replaces the map rather than reusing it. Any listener added earlier, including
        // through the map that addConversationListener creates lazily, is dropped, so listeners
        // must be registered after start.
        imConversationManagerListenerMap = new HashMap<>();
    }

    /**
     * Undoes doOnStart. The map is cleared but kept, so addConversationListener still works
     * afterwards. A later doOnStart swaps in a new map, though, and drops whatever was registered
     * between reset and that start.
     */
    @Override
    public void reset() {

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (null != imConversationManagerListenerMap) {
            imConversationManagerListenerMap.clear();
        }
    }

    /**
     * 注册会话改变监听
     *
     * @param listener 变化接口
     * @param key      说明此listener来自于哪个地方，方便我们进行统一区分
     */
    @Override
    public void addConversationListener(IMConversationManagerListener listener,
                                        String key) {
        // A null listener is ignored silently, so nothing is stored and no error is reported.
        if (null == listener) {
            return;
        }
        // A null or empty key is stored as "default_key". onEvent notifies that key for change,
        // sync and remove events of every conversation. Because of this rewrite the map never
        // receives a null key.
        if (TextUtils.isEmpty(key)) {
            key = "default_key";
        }
        if (null == imConversationManagerListenerMap) {
            imConversationManagerListenerMap = new HashMap<>();
        }
        // The map holds one listener per key, so adding under an existing key replaces the earlier
        // listener. A listener stored under a partner id hears only that conversation's change and
        // remove events, not sync events.
        imConversationManagerListenerMap.put(key, listener);
    }

    @Override
    public void removeConversationListener(IMConversationManagerListener listener,
                                           String key) {
        // Nothing to remove when the map was never created or is empty; the call returns quietly.
        if (null == imConversationManagerListenerMap || imConversationManagerListenerMap.size() == 0) {
            return;
        }
        if (TextUtils.isEmpty(key)) {
            key = "default_key";
        }
        if (imConversationManagerListenerMap.containsKey(key)) {
            if (null == listener) {
                return;
            }
            // Removal happens only when the stored listener equals the one passed in. Example:
            // screen A registers under "default_key", then screen B registers under the same key
            // and replaces A. When A later unregisters, B is found stored, the equals check fails,
            // and B stays registered.
            if (listener.equals(imConversationManagerListenerMap.get(key))) {
                imConversationManagerListenerMap.remove(key);
            }
        }
    }

    /**
     * 获取同步状态
     *
     * @return int值
     */
    @Override
    public int getSyncStatus() {
        // Delegates to the sync manager singleton, so the value reflects its state and not
        // anything held here.
        return IMConversationSyncManager.instance().getSyncStatus();
    }


    /**
     * 拉取本地最新的会话列表
     *
     * @param limit            分页大小
     * @param shouldSyncServer 是否需要和服务端做同步
     * @param resultCallBack   回调的callback，error：EXCEPTION ,FAILED
     */
    @Override
    public void fetchConversationList(int limit,
                                      boolean shouldSyncServer,
                                      IMResultCallBack<List<IMConversation>> resultCallBack) {
        // Reads the local list first, starts a server sync, and then delivers the local list as
        // SUCCESS. The sync is started before the local result is handed back, and the same
        // resultCallBack object is also passed to the sync manager. The three boolean flags are
        // passed as true, true, true.
        List<IMConversation> imConversationList = CTChatConversationDbStore.instance()
                .getLatestConversationsWithLimit(null, limit,
                        true, true, true);
        if (shouldSyncServer) {
            IMConversationSyncManager.instance().syncAllConversationsInfoAndMessages(
                    2, resultCallBack);
        }

        if (null != resultCallBack) {
            resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, imConversationList, null);
        }
    }

    /**
     * Same flow as fetchConversationList, but it reads through the V2 store query, which takes one
     * flag instead of three.
     */
    @Override
    public void fetchConversationListSearch(int limit,
                                            boolean shouldSyncServer,
                                            IMResultCallBack<List<IMConversation>> resultCallBack) {
        List<IMConversation> imConversationList = CTChatConversationDbStore.instance()
                .getLatestConversationsWithLimitV2(null, limit, true);
        if (shouldSyncServer) {
            IMConversationSyncManager.instance().syncAllConversationsInfoAndMessages(
                    2, resultCallBack);
        }

        if (null != resultCallBack) {
            resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, imConversationList, null);
        }
    }

    /**
     * 拉取第一页的会话列表
     *
     * @param cacheLimit       缓存数据分页大小
     * @param shouldSyncServer 是否需要和服务端做同步
     * @param queryFlag        查询本地会话时传入的标志
     * @param resultCallBack   网络结果回调
     */
    @Override
    public void fetchConversationFirstList(int cacheLimit,
                                           boolean shouldSyncServer,
                                           boolean queryFlag,
                                           IMResultCallBack<List<IMConversation>> resultCallBack) {
        // Differs from fetchConversationList only in the store flags: the caller's queryFlag goes
        // first and false second, where fetchConversationList passes true, true, true. cacheLimit
        // caps the local page.
        List<IMConversation> imConversationList = CTChatConversationDbStore.instance()
                .getLatestConversationsWithLimit(null, cacheLimit,
                        queryFlag, false, true);
        if (shouldSyncServer) {
            IMConversationSyncManager.instance().syncAllConversationsInfoAndMessages(
                    2, resultCallBack);
        }

        if (null != resultCallBack) {
            resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, imConversationList, null);
        }
    }

    /**
     * 根据会话Id拉取会话信息
     *
     * @param partnerId        会话Id
     * @param shouldSyncServer 是否需要拉取服务器的数据
     * @param resultCallBack   网络结果回调，error：EXCEPTION ,FAILED
     */
    @Override
    public void fetchConversationInfo(String partnerId,
                                      boolean shouldSyncServer,
                                      IMResultCallBack<IMConversation> resultCallBack) {
        // Guard shared by most methods here. Without an initialised SDK and a logged-in user the
        // callback gets EXCEPTION with a MessageBuilderException, and no store or network work
        // happens.
        if (!IMSDK.isInited() || !IMLoginManager.instance().isLogined()) {
            if (null != resultCallBack) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, new MessageBuilderException("user info is null,please login"));
            }
            return;
        }

        if (TextUtils.isEmpty(partnerId)) {
            // 出错，直接返回失败
            if (null != resultCallBack) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, new MessageBuilderException("partnerId is null"));
            }
            return;
        }
        // The local conversation is read with hasMessage true, which also loads its last message.
        IMConversation conversation = converstaionInfo(partnerId, true);
        if (shouldSyncServer) {
            // When syncing, the callback can fire twice. The local copy is delivered right after
            // this call returns. The server result arrives later: after a successful update the
            // conversation is read again with hasMessage false, and after a failure the callback
            // gets FAILED with the sync's exception.
            IMConversationSyncManager.updateConversationInfo(conversation, new IMResultCallBack() {
                @Override
                public void onResult(ErrorCode errorCode, Object object, Exception exception) {
                    if (errorCode == IMResultCallBack.ErrorCode.SUCCESS) {
                        IMConversation conversation = CTChatConversationDbStore.instance().conversationInfo(partnerId, false);
                        if (null != resultCallBack) {
                            resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, conversation, exception);
                        }
                    } else {
                        // 出现异常
                        if (null != resultCallBack) {
                            resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, exception);
                        }
                    }
                }
            });

        }
        // Runs whether or not a sync was started. A conversation missing from the store is still
        // reported as SUCCESS, with null data.
        if (null != resultCallBack) {
            resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, conversation, null);
        }
    }

    /**
     * 会话拉取第一页的消息(往前取)
     *
     * @param partnerId      会话Id
     * @param message        以这条消息为锚点，往前拿数据
     * @param limit          分页大小
     * @param resultCallBack 结果回调，error：EXCEPTION ,FAILED
     */
    @Override
    public void fetchHistoryMessagesInConversation(String partnerId,
                                                   IMMessage message,
                                                   final int limit,
                                                   final IMResultCallBack<List<IMMessage>> resultCallBack) {
        if (!IMSDK.isInited() || !IMLoginManager.instance().isLogined()) {
            if (null != resultCallBack) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, new MessageBuilderException("user info is null,please login"));
            }
            return;
        }

        if (TextUtils.isEmpty(partnerId)) {
            // 出错，直接返回失败
            if (null != resultCallBack) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, new MessageBuilderException("partnerId is null"));
            }
            return;
        }
        if (null == message) {

            // A null anchor means "first page", so this delegates to
            // fetchLatestMessagesInConversation. That method needs a local conversation and syncs
            // before reading.
            fetchLatestMessagesInConversation(partnerId, limit, resultCallBack);

        } else {
            // The anchor's timestamp bounds every local read below; only messages older than it
            // are returned.
            final long timeStamp = IMLibUtil.messageTimeStamp(message);
            // Loads the one raw entity just before the anchor. If that entity is flagged needSync,
            // the gap between it and the anchor has not been fetched yet.
            List<Message> cmPaoMesssageList = CTChatMessageDbStore.instance()
                    .messageEntitiesBeforeTimestampForConversationAndLimit(partnerId,
                            1, timeStamp);
            Message cmPaoMesssage = null;
            if (null != cmPaoMesssageList && cmPaoMesssageList.size() > 0) {
                cmPaoMesssage = cmPaoMesssageList.get(0);
            }

            // Gap flagged: the messages between the older entity and the anchor are synced first,
            // then the page is read. Example: older entity id "1005", anchor id "1010" gives a
            // sync of 1005 to 1010, followed by a local read of up to limit messages before the
            // anchor's timestamp.
            if (null != cmPaoMesssage && cmPaoMesssage.getNeedSync() == 1) {
                // 先拉取消息，再消息查询
                long start = -1;
                long end = -1;
                // Ids are parsed as longs. If the first id isn't numeric, both bounds stay -1. If
                // only the anchor's id fails, start keeps its parsed value and end stays -1.
                try {
                    start = Long.parseLong(cmPaoMesssage.getMessageID());
                    end = Long.parseLong(message.getMessageId());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // After a successful sync the page is read from the local store, so newly stored
                // rows are included. On failure the caller gets FAILED with a null exception; the
                // sync's exception is not passed on.
                IMConversationSyncManager.syncLatestMessagesForOneConversation(partnerId, start, end,
                        new IMResultCallBack<List<IMMessage>>() {

                            @Override
                            public void onResult(ErrorCode resultCode,
                                                 List<IMMessage> data, Exception exception) {
                                if (resultCode == IMResultCallBack.ErrorCode.SUCCESS) {
                                    List<IMMessage> resultData = getHistoryMessagesInConversation(partnerId, timeStamp, limit);
                                    if (null != resultCallBack) {
                                        resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, resultData, null);
                                    }
                                } else {
                                    // 出现异常
                                    if (null != resultCallBack) {
                                        resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, null);
                                    }
                                }

                            }
                        }, false);

            } else {
                // 此条消息已同步完成，直接根据此消息进行查询即可
                Message curCmPao = null;
                String messageId = message.getMessageId();
                String localId = message.getLocalId();
                // "-1" is the value this class uses for "no id". A message with a server id is
                // looked up by that id, otherwise by its local id. If both are "-1", curCmPao
                // stays null and the code goes straight to the local read.
                if (!"-1".equalsIgnoreCase(messageId)) {
                    curCmPao = CTChatMessageDbStore.instance().messageEntiyForId(messageId);
                } else if (!"-1".equalsIgnoreCase(localId)) {
                    curCmPao = CTChatMessageDbStore.instance().messageEntiyForLocalId(localId);
                }
                // The anchor's own row is flagged needSync, so everything up to the anchor's id is
                // synced, starting from 0, before the page is read.
                if (null != curCmPao && curCmPao.getNeedSync() == 1) {
                    // 先拉取消息，再消息查询
                    IMConversationSyncManager.syncLatestMessagesForOneConversation(partnerId, 0,
                            Long.parseLong(message.getMessageId()), new IMResultCallBack<List<IMMessage>>() {

                                @Override
                                public void onResult(ErrorCode resultCode, List<IMMessage> data, Exception exception) {
                                    if (resultCode == IMResultCallBack.ErrorCode.SUCCESS) {
                                        List<IMMessage> resultData = getHistoryMessagesInConversation(partnerId, timeStamp, limit);
                                        if (null != resultCallBack) {
                                            resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, resultData, null);
                                        }
                                    } else {
                                        // 出现异常
                                        if (null != resultCallBack) {
                                            resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, null);
                                        }
                                    }

                                }
                            }, false);
                } else {
                    // No sync needed, so this is a plain local read. An empty or null page is
                    // reported as FAILED rather than SUCCESS with an empty list, which means
                    // reaching the start of history looks like a failure to the caller.
                    List<IMMessage> resultData = getHistoryMessagesInConversation(partnerId, timeStamp, limit);
                    if (null != resultData && resultData.size() > 0) {
                        if (null != resultCallBack) {
                            resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, resultData, null);
                        }

                    } else {
                        // 失败
                        if (null != resultCallBack) {
                            resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, null);
                        }
                    }
                }

            }
        }

    }

    /**
     * 本地拉去历史消息列表
     *
     * @param partnerId      会话Id
     * @param timeStamp      以这条消息为锚点，往前拿数据
     * @param limit          分页大小
     */
    private List<IMMessage> getHistoryMessagesInConversation(String partnerId, long timeStamp, final int limit) {
        // Plain local read of at most limit messages older than timeStamp, with no sync. Both sync
        // callbacks above and the no-sync path use it, so all three return pages in the same form.
        return CTChatMessageDbStore.instance()
                .messagesBeforeTimestampForConversationAndLimit(partnerId,
                        limit, timeStamp);
    }

    /**
     * 会话拉取第一页的消息
     *
     * @param partnerId      会话Id
     * @param limit          分页大小
     * @param resultCallBack 结果回调，error：EXCEPTION ,FAILED
     */
    @Override
    public void fetchLatestMessagesInConversation(String partnerId,
                                                  final int limit,
                                                  final IMResultCallBack<List<IMMessage>> resultCallBack) {
        if (!IMSDK.isInited() || !IMLoginManager.instance().isLogined()) {
            if (null != resultCallBack) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, new MessageBuilderException("user info is null,please login"));
            }
            return;
        }

        if (TextUtils.isEmpty(partnerId)) {
            // 出错，直接返回失败
            if (null != resultCallBack) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, new MessageBuilderException("partnerId is null"));
            }
            return;
        }

        // Requires the conversation to exist locally. An unknown partner id is reported as FAILED
        // without any server sync.
        final IMConversation conversation = CTChatConversationDbStore.instance().conversationForId(partnerId);
        if (null != conversation) {
            // 先拉取消息，再根据消息会话查询
            String msgIdSyncAt = conversation.getMsgIdSyncAt();
            // An empty sync marker becomes "0". The marker is passed as the first bound, with 0 as
            // the second. Example: msgIdSyncAt "2048" leads to
            // syncLatestMessagesForOneConversation(partner, 2048, 0, ...).
            if (TextUtils.isEmpty(msgIdSyncAt)) {
                msgIdSyncAt = "0";
            }
            long end = Long.valueOf(msgIdSyncAt).longValue();
            IMConversationSyncManager.syncLatestMessagesForOneConversation(conversation.getPartnerId(), end,
                    0, new IMResultCallBack<List<IMMessage>>() {

                        @Override
                        public void onResult(ErrorCode resultCode, List<IMMessage> data, Exception exception) {
                            if (resultCode == IMResultCallBack.ErrorCode.SUCCESS) {
                                // On success the newest limit messages are read from the local
                                // store. The data list the sync returned is not used.
                                List<IMMessage> resultData = CTChatMessageDbStore.instance().latestMessagesForConversationAndLimit(partnerId, limit);
                                if (null != resultCallBack) {
                                    resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, resultData, null);
                                }
                            } else {
                                // 出现异常
                                if (null != resultCallBack) {
                                    resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, null);
                                }
                            }

                        }
                    }, true);
        } else {
            // 失败
            if (null != resultCallBack) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, null);
            }
        }
    }


    /**
     * 会话拉取线程信息
     *
     * @param partnerId      会话Id
     * @param resultCallBack 结果回调，error：EXCEPTION
     */
    @Override
    public void latestMessageThreadInfoInConversation(String partnerId, final IMResultCallBack<IMThreadInfo> resultCallBack) {
        // An empty partner id gives EXCEPTION with a null exception, unlike the guards that attach
        // a MessageBuilderException. This method has no login check.
        if (TextUtils.isEmpty(partnerId)) {
            // 出错，直接返回失败
            if (null != resultCallBack) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, null);
            }
            return;
        }
        IMMessage message = CTChatMessageDbStore.instance().latestMessageForConversation(partnerId);
        // The thread id comes from the newest local message. If there is no message, or it has no
        // thread id, the result is FAILED and no network request is made.
        if (null != message && !TextUtils.isEmpty(message.getThreadId())) {
            fetchThreadInfo(message.getThreadId(), resultCallBack);
        } else {
            if (null != resultCallBack) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, null);
            }
        }
    }

    /**
     * 拉取线程信息
     *
     * @param threadId       线程Id
     * @param resultCallBack 结果回调，error：EXCEPTION
     */
    @Override
    public void fetchThreadInfo(String threadId, IMResultCallBack<IMThreadInfo> resultCallBack) {
        if (TextUtils.isEmpty(threadId)) {
            // 出错，直接返回失败
            if (null != resultCallBack) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, null);
            }
            return;
        }
        // Cache first: the local thread table is tried before the network. A network result is
        // written back by requestMessageThreadInfo, so the next call for the same thread id can be
        // answered locally.
        IMThreadInfo imThreadInfo = CTChatThreadDbStore.instance().threadForId(threadId);
        if (null != imThreadInfo) {
            if (null != resultCallBack) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, imThreadInfo, null);
            }
        } else {
            // 需要从网络中拉取
            requestMessageThreadInfo(threadId, resultCallBack);
        }
    }

    /**
     * 会话获取最新消息
     *
     * @param partnerId      会话Id
     * @param limit          分页大小
     * @param resultCallBack 结果回调，error：EXCEPTION ,FAILED
     */
    @Override
    public void latestMessagesInConversation(String partnerId,
                                             final int limit,
                                             final IMResultCallBack<List<IMMessage>> resultCallBack) {
        if (!IMSDK.isInited() || !IMLoginManager.instance().isLogined()) {
            if (null != resultCallBack) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, new MessageBuilderException("user info is null,please login"));
            }
            return;
        }

        if (TextUtils.isEmpty(partnerId)) {
            // 出错，直接返回失败
            if (null != resultCallBack) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, new MessageBuilderException("partnerId is null"));
            }
            return;
        }
        IMMessage imChatMessage = CTChatMessageDbStore.instance().latestMessageForConversation(partnerId);
        // A sync runs only when the conversation has no local message at all, with both bounds 0.
        // Once any message is stored locally, this method answers from the store alone.
        if (null == imChatMessage) {
            // 先拉取消息，再根据消息会话查询
            IMConversationSyncManager.syncLatestMessagesForOneConversation(partnerId, 0,
                    0, new IMResultCallBack<List<IMMessage>>() {

                        @Override
                        public void onResult(ErrorCode resultCode, List<IMMessage> data, Exception exception) {
                            if (resultCode == IMResultCallBack.ErrorCode.SUCCESS) {
                                List<IMMessage> resultData = CTChatMessageDbStore.instance().latestMessagesForConversationAndLimit(partnerId, limit);
                                if (null != resultCallBack) {
                                    resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, resultData, null);
                                }
                            } else {
                                // 出现异常
                                if (null != resultCallBack) {
                                    resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, null);
                                }
                            }

                        }
                    }, true);
        } else {
            // These error-level logs bracket the local query and record how many rows it returned.
            LogUtil.e("imkit originMessages db query in ");
            List<IMMessage> chatMessageList = CTChatMessageDbStore.instance().latestMessagesForConversationAndLimit(partnerId, limit);
            LogUtil.e("imkit originMessages db query out & size = " + (null != chatMessageList ? chatMessageList.size() : 0));
            // 直接查询返回
            if (null != resultCallBack) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, chatMessageList, null);
            }


        }
    }

    /**
     * 删除远程会话
     *
     * @param partnerId         会话Id
     * @param isDelAllMsgForCTE 是否删除本地所有消息
     * @param resultCallBack    结果回调，error：EXCEPTION ,FAILED
     */
    @Override
    public void deleteRemoteConversation(final String partnerId,
                                         final boolean isDelAllMsgForCTE,
                                         final IMResultCallBack resultCallBack) {
        if (!IMSDK.isInited() || !IMLoginManager.instance().isLogined()) {
            if (null != resultCallBack) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, new MessageBuilderException("user info is null,please login"));
            }
            return;
        }

        if (TextUtils.isEmpty(partnerId)) {
            // 出错，直接返回失败
            if (null != resultCallBack) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, new MessageBuilderException("partnerId is null"));
            }
            return;
        }

        // The server is asked first. Local data changes only after SUCCESS, so a failed request
        // leaves the conversation and its messages untouched and posts no remove event.
        sendRemoveConversationRequest(partnerId, new IMResultCallBack<JSONObject>() {
            @Override
            public void onResult(ErrorCode resultCode,
                                 JSONObject data, Exception exception) {
                if (resultCode == IMResultCallBack.ErrorCode.SUCCESS) {
                    // 删除本地的会话
                    CTChatConversationDbStore.instance().deleteConversationForId(partnerId);
                    if (isDelAllMsgForCTE) {
                        // 根据业务需要，此时是否需要删除本地此会话对应的所有消息
                        CTChatMessageDbStore.instance().deleteAllMessagesForConversation(partnerId);

                    }
                    // 下发逻辑
                    instance().triggerConversationRemoveEvent(partnerId, IMResultCallBack.ErrorCode.SUCCESS);
                    if (null != resultCallBack) {
                        resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, null, null);
                    }
                } else {
                    // 出现异常
                    if (null != resultCallBack) {
                        resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, null);
                    }
                }

            }
        });
    }

    /**
     * 删除本地会话
     *
     * @param partnerId         会话Id
     * @param isDelAllMsgForCTE 是否删除本地对应的所有消息
     */
    @Override
    public boolean deleteLocalConversation(String partnerId, boolean isDelAllMsgForCTE) {
        // No login check and no server request. Messages are deleted when the flag is set even if
        // the conversation delete reports failure. The remove event is posted in both cases,
        // carrying FAILED when the store delete failed.
        boolean isSuccess = CTChatConversationDbStore.instance().deleteConversationForId(partnerId);
        if (isDelAllMsgForCTE) {
            // 根据业务需要，此时是否需要删除本地此会话对应的所有消息
            CTChatMessageDbStore.instance().deleteAllMessagesForConversation(partnerId);
        }
        instance().triggerConversationRemoveEvent(partnerId,
                isSuccess ? IMResultCallBack.ErrorCode.SUCCESS : IMResultCallBack.ErrorCode.FAILED);
        return isSuccess;
    }

    /**
     * 删除消息
     *
     * @param message 消息实体
     */
    @Override
    public boolean deleteMessage(IMMessage message) {
        if (null == message) {
            LogUtils.w("deleteMessage chatmessage is null");
            return false;
        }
        if (!IMSDK.isInited() || !IMLoginManager.instance().isLogined()) {
            LogUtils.w("not init or not login");
            return false;
        }
        String messageId = message.getMessageId();
        String localId = message.getLocalId();
        ConversationType conversationType = message.getConversationType();
        // chatType stays "groupchat" for every conversation type except CHAT, which becomes
        // "chat". The value is sent only with the server delete request.
        String chatType = "groupchat";
        if (conversationType != ConversationType.GROUP_CHAT && message.getConversationType() == ConversationType.CHAT) {
            chatType = "chat";
        }
        // 先从本地删除消息
        boolean isSuccess;
        // A message with no server id, or with id "-1", is deleted locally by its local id and
        // nothing is sent to the server. Otherwise it is deleted locally by message id and a
        // server delete request is sent whose result is ignored. The return value reflects only
        // the local delete.
        if (TextUtils.isEmpty(messageId) || "-1".equalsIgnoreCase(messageId)) {
            isSuccess = CTChatMessageDbStore.instance().deleteMessageWithLocalId(localId);
        } else {
            isSuccess = CTChatMessageDbStore.instance().deleteMessageWithMessageId(message, messageId);
            deleteMessage(messageId, chatType);
        }

        // The conversation is read again and posted as a one-item change event, so listeners keyed
        // by this partner id refresh. If the conversation no longer exists locally, no event is
        // posted.
        IMConversation imConversation = CTChatConversationDbStore.instance().conversationForId(message.getPartnerJId());
        if (null != imConversation) {
            List<IMConversation> conversationList = new ArrayList<>();
            conversationList.add(imConversation);
            triggerConversationChangeEvent(conversationList);
        }

        return isSuccess;
    }

    /**
     * 获取会话列表
     *
     * @param includeBlocked 是否包含阻塞
     * @return List
     */
    @Override
    public List<IMConversation> allConversations(boolean includeBlocked) {
        return CTChatConversationDbStore.instance().allConversations(includeBlocked);
    }

    /**
     * 获取此时间之前的消息列表
     *
     * @param partnerId 会话Id
     * @param message   IMChatMessage
     * @param limit     分页大小
     * @return List
     */
    @Override
    public List<IMMessage> messagesInConversation(String partnerId,
                                                  IMMessage message,
                                                  int limit) {
        // Synchronous local read with no server sync. Returns null, not an empty list, when not
        // logged in or when the anchor's timestamp is negative. A null anchor returns the newest
        // page.
        if (!IMSDK.isInited() || !IMLoginManager.instance().isLogined()) {
            return null;
        }
        if (null == message) {
            return CTChatMessageDbStore.instance().latestMessagesForConversationAndLimit(partnerId, limit);
        } else {
            long timeStamp = IMLibUtil.messageTimeStamp(message);
            if (timeStamp < 0) {
                return null;
            }
            return CTChatMessageDbStore.instance()
                    .messagesBeforeTimestampForConversationAndLimit(partnerId,
                            limit, timeStamp);
        }
    }

    /**
     * 获取此时间之前的消息列表
     *
     * @param partnerId 会话Id
     * @param message   IMChatMessage
     * @param limit     分页大小
     * @return List
     */
    @Override
    public List<IMMessage> messagesFirstInConversation(String partnerId, IMMessage message, int limit) {
        // Same body as messagesInConversation, so identical arguments give identical results.
        if (!IMSDK.isInited() || !IMLoginManager.instance().isLogined()) {
            return null;
        }
        if (null == message) {
            return CTChatMessageDbStore.instance().latestMessagesForConversationAndLimit(partnerId, limit);
        } else {
            long timeStamp = IMLibUtil.messageTimeStamp(message);
            if (timeStamp < 0) {
                return null;
            }
            return CTChatMessageDbStore.instance()
                    .messagesBeforeTimestampForConversationAndLimit(partnerId,
                            limit, timeStamp);
        }
    }

    /**
     * 获取所有的会话数量
     *
     * @return 会话数量
     */
    @Override
    public int allConversationCount() {
        // Reads the conversation count straight from the store, with no login check.
        return CTChatConversationDbStore.instance().queryConversationCountByOwnerId();
    }

    /**
     * 获取所有未读消息数量
     *
     * @param includeBlocked 是否包含阻塞
     * @return number
     */
    @Override
    public int allUnreadMessageCount(boolean includeBlocked) {
        if (!IMSDK.isInited() || !IMLoginManager.instance().isLogined()) {
            return 0;
        }

        // With includeBlocked, every conversation is counted. Otherwise the count uses the same
        // store call as allUnreadMessageCountWithoutBlock, with a null type and -1 as the ignore
        // value. Not logged in gives 0.
        if (includeBlocked) {
            // 全部包含在内
            return CTChatMessageDbStore.instance().unReadCountForAllConversation();
        } else {
            // 只需要得到不屏蔽的消息
            return CTChatMessageDbStore.instance().unReadCountForUnBlockConversation(null, -1);
        }
    }

    /**
     * 获取那些屏蔽会话外的所有未读消息数量
     *
     * @return number
     */
    @Override
    public int allUnreadMessageCountWithoutBlock(String type, int ignoreType) {
        if (!IMSDK.isInited() || !IMLoginManager.instance().isLogined()) {
            return 0;
        }
        // Not logged in gives 0. Otherwise the caller's type and ignoreType are passed to the
        // store unchanged.
        return CTChatMessageDbStore.instance().unReadCountForUnBlockConversation(type, ignoreType);

    }

    /**
     * 获取会话中的未读消息数量
     *
     * @param partnerId 会话Id
     * @return int
     */
    @Override
    public int unReadMessageCountInConversation(String partnerId) {
        // Unread count for a single conversation, read from the store with no login check.
        return CTChatMessageDbStore.instance().unReadCountMessageForConversation(partnerId);
    }

    /**
     * 发送已读消息请求
     *
     * @param partnerId      会话Id
     * @param resultCallBack 结果回调
     */
    @Override
    public void sendReadReceiptRequest(String partnerId, IMResultCallBack resultCallBack) {

        final IMConversation conversation = CTChatConversationDbStore.instance().conversationForId(partnerId);
        // The conversation must exist locally and have a partner id; otherwise the callback gets
        // FAILED and no request is sent.
        if (null == conversation || TextUtils.isEmpty(conversation.getPartnerId())) {
            if (null != resultCallBack) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, null);
            }
            return;
        }
        IMMessage message = CTChatMessageDbStore.instance().latestMessageForConversation(partnerId);
        String msgId = "";
        if (null != message) {
            msgId = message.getMessageId();
        }
        // The receipt names the newest local message's server id. If there is none, the method
        // returns without sending a request and without calling back.
        if (TextUtils.isEmpty(msgId)) {
            return;
        }

        String url = IMUrlConfig.getAdviceOfReadUrl();
        HashMap<String, Object> map = new HashMap<>();
        map.put("partnerJid", partnerId);
        map.put("msgId", msgId);
        map.put("type", conversation.getType());
        // The server's answer is reduced to SUCCESS or FAILED, and the response body and exception
        // are dropped. Local unread flags are not touched here;
        // markLocalMessagesReadInConversation updates them.
        IMHttpClientManager.instance().asyncPostRequest(url, map, new IMResultCallBack<JSONObject>() {
            @Override
            public void onResult(ErrorCode resultCode, JSONObject data, Exception exception) {
                if (resultCode == IMResultCallBack.ErrorCode.SUCCESS) {
                    if (null != resultCallBack) {
                        resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, null, null);
                    }

                } else {
                    if (null != resultCallBack) {
                        resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, null);
                    }

                }
            }
        }, 15000);
    }

    /**
     * 保存消息到本地
     * 在消息工作线程中执行，保存失败时通过回调返回。
     *
     * @param message        IMChatMessage
     * @param resultCallBack 结果回调
     * @param isNotify       是否触发会话改变回调
     */
    @Override
    public void saveMessageToLocal(final IMMessage message,
                                   final IMResultCallBack resultCallBack,
                                   final boolean isNotify) {
        // The start time is taken on the caller's thread before the work is queued, so the failure
        // timing logged below includes time spent waiting in the queue. The method returns before
        // the insert runs.
        final long beginTime = System.currentTimeMillis();
        ThreadUtil.sendMsgWork(new Runnable() {
            @Override
            public void run() {
                CTChatMessageDbStore.instance().insertMessage(message, false);
                // The insert's outcome is checked by reading the row back by local id, so the
                // message must carry a local id for success to be detected.
                IMMessage chatMessage =
                        CTChatMessageDbStore.instance().messageForLocalId(message.getLocalId());
                if (null != chatMessage) {
                    IMConversation conversation
                            = CTChatConversationDbStore.instance()
                            .conversationForId(message.getPartnerJId());
                    // Only an existing conversation has its last-message time updated, set to the
                    // message's sent time as a string. No conversation is created here.
                    if (null != conversation) {
                        // 更新会话的时间戳
                        CTChatConversationDbStore.instance()
                                .updateLastMsgAtForConversationId(message.getPartnerJId(),
                                        "" + message.getSentTime());
                    }
                    // The change event is posted from the worker thread. Because onEvent uses a
                    // plain @Subscribe, EventBus delivers on the posting thread, so listeners run
                    // on this worker thread. A null conversation read leads to no event being
                    // posted.
                    if (isNotify) {
                        IMConversation imConversation = CTChatConversationDbStore.instance().conversationInfo(message.getPartnerJId(), true);
                        List<IMConversation> conversationList = new ArrayList<>();
                        conversationList.add(imConversation);
                        IMConversationManager.instance().triggerConversationChangeEvent(conversationList);

                    }
                    // On success the callback is not called; only failure is reported to
                    // resultCallBack.
                    logger.d("saveMessageToLocal success");

                } else {
                    CTChatLogWriteUtil.logSDKApiPerformance("saveMessageToLocal", beginTime, 0);

                    // The caller's own message object is marked ERROR before the callback, so
                    // anyone holding that object sees the failed state too.
                    message.setSendStatus(MessageSendStatus.ERROR);
                    if (null != resultCallBack) {
                        resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, message, null);
                    }

                    logger.d("saveMessageToLocal failed");

                }
            }
        });


    }

    /**
     * 将将消息表中所有未读消息更新为已读
     *
     * @param partnerId 会话Id
     * @param notify    是否触发会话改变回调
     */
    @Override
    public void markLocalMessagesReadInConversation(String partnerId,
                                                    IMResultCallBack callBack,
                                                    boolean notify) {
        if (!IMSDK.isInited() || !IMLoginManager.instance().isLogined()) {
            if (null != callBack) {
                callBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, new MessageBuilderException("user info is null,please login"));
            }
            return;
        }
        if (TextUtils.isEmpty(partnerId)) {
            // 出错，直接返回失败
            if (null != callBack) {
                callBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, new MessageBuilderException("partnerId is null"));
            }
            return;
        }
        IMConversation imConversation = CTChatConversationDbStore.instance().conversationForId(partnerId);
        if (null != imConversation && !TextUtils.isEmpty(imConversation.getPartnerId())) {
            // Every unread message in the conversation is marked read locally, and the server is
            // not told. The change event is posted only when the store reports a change and notify
            // is true, and success does not reach callBack.
            boolean isNeedNotifyUnReadCount = CTChatMessageDbStore.instance().updateAllMessageReadedForConversation(partnerId);
            if (isNeedNotifyUnReadCount && notify) {
                IMConversation conversation = CTChatConversationDbStore.instance().conversationInfo(partnerId, true);
                List<IMConversation> conversationList = new ArrayList<>();
                conversationList.add(conversation);
                triggerConversationChangeEvent(conversationList);

            }
        } else {
            // A conversation missing from the store, or one without a partner id, is reported as
            // FAILED.
            if (null != callBack) {
                callBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, null);
            }
        }
    }

    /**
     * 根据会话Id获取会话信息
     *
     * @param partnerId  会话Id
     * @param hasMessage 是否需要获取最后一条消息
     * @return 会话信息
     */
    @Override
    public IMConversation converstaionInfo(String partnerId,
                                           boolean hasMessage) {
        return CTChatConversationDbStore.instance().conversationInfo(partnerId, hasMessage);
    }

    /**
     * 是否有未读的@自己消息
     *
     * @param partnerId 会话Id
     * @return true
     */
    @Override
    public boolean hasUnReadAtMeMessageInConversation(String partnerId) {
        return CTChatMessageDbStore.instance().containUnreadAtMessageToMeForConversation(partnerId);
    }

    /**
     * 判断此会话中是否有消息(需要请求网络)
     *
     * @param partnerId 会话Id
     */
    @Override
    public void hasMessagesInConversation(String partnerId, final IMResultCallBack<Boolean> resultCallBack) {

        // With a null anchor and limit 1, this runs through fetchLatestMessagesInConversation.
        // That needs a local conversation and syncs from the server first. Every outcome is
        // reported as SUCCESS: an error or empty result gives false, and one or more messages
        // gives true. Example: an unknown partner fails inside and comes back as SUCCESS with
        // false.
        fetchHistoryMessagesInConversation(partnerId, null, 1, new IMResultCallBack<List<IMMessage>>() {

            @Override
            public void onResult(ErrorCode resultCode, List<IMMessage> data, Exception exception) {
                if (null != data && data.size() > 0) {
                    if (null != resultCallBack) {
                        resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, true, null);
                    }

                } else {
                    if (null != resultCallBack) {
                        resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, false, null);
                    }

                }
            }
        });

    }

    /**
     * 插入一条会话
     *
     * @param conversation IMConversation
     */
    @Override
    public void insertConversation(IMConversation conversation) {
        CTChatConversationDbStore.instance().insertConversation(conversation);
    }

    /**
     * 全局搜索所有的历史消息
     *
     * @param keyword keyword
     * @param limit   分页大小
     * @return List
     */
    @Override
    public List<IMMsgIndexRecord> searchAllMessages(String keyword, int limit) {
        // An empty keyword returns null. The search covers every partner, passing "" as the
        // partner and CHAT as the type. The limit argument is not forwarded; -1 is passed instead.
        if (TextUtils.isEmpty(keyword)) {
            return null;
        }
        return CTChatMessageDbStore.instance().searchMessages(keyword, "", ConversationType.CHAT, -1);
    }

    /**
     * 根据字符串进行搜索
     * 返回的是要查询的会话
     *
     * @param keyword          keyword
     * @param partnerId        会话Id
     * @param conversationType 会话类型
     * @param limit            分页大小
     * @return List
     */
    @Override
    public List<IMMsgIndexRecord> searchMessages(final String keyword, final String partnerId,
                                                 final ConversationType conversationType, final int limit) {
        // Both keyword and partner id are required, and null is returned otherwise. The limit
        // argument is not forwarded; -1 is passed instead.
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(partnerId)) {
            return null;
        }
        return CTChatMessageDbStore.instance().searchMessages(keyword, partnerId, conversationType, -1);
    }

    /**
     * 全局搜索最新的结果
     *
     * @param keyword        keyword
     * @param limit          分页
     * @param resultCallBack 结果回调
     */
    @Override
    public void searchAllMessagesAsync(final String keyword, final int limit, final IMResultCallBack<List<IMMsgIndexRecord>> resultCallBack) {
        // An empty keyword is answered at once, on the caller's thread, with FINISHED and null.
        // Results use FINISHED, not SUCCESS.
        if (TextUtils.isEmpty(keyword)) {
            if (null != resultCallBack) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.FINISHED, null, null);
            }
            return;
        }

        Runnable searchRunnable = new Runnable() {
            @Override
            public void run() {
                List<IMMsgIndexRecord> msgIndexRecords = CTChatMessageDbStore.instance().
                        searchMessages(keyword, "", ConversationType.CHAT, -1);
                if (null != resultCallBack) {
                    resultCallBack.onResult(IMResultCallBack.ErrorCode.FINISHED, msgIndexRecords, null);
                }
            }
        };
        // Each call starts its own thread and calls back on it, so overlapping searches can finish
        // in any order.
        Thread searchThread = new Thread(searchRunnable);
        searchThread.start();
    }

    /**
     * 最新的结果
     *
     * @param keyword          keyword
     * @param partnerId        会话Id
     * @param conversationType 会话类型
     * @param limit            分页大小
     * @param resultCallBack   结果回调
     */
    @Override
    public void searchMessagesAsync(final String keyword,
                                    final String partnerId,
                                    final ConversationType conversationType,
                                    final int limit,
                                    final IMResultCallBack<List<IMMsgIndexRecord>> resultCallBack) {
        // Same pattern as searchAllMessagesAsync, but the search is restricted to one partner. An
        // empty keyword or partner id is answered at once with FINISHED and null.
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(partnerId)) {
            if (null != resultCallBack) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.FINISHED, null, null);
            }
            return;
        }

        Runnable searchRunnable = new Runnable() {
            @Override
            public void run() {
                List<IMMsgIndexRecord> msgIndexRecords = CTChatMessageDbStore.instance().
                        searchMessages(keyword, partnerId, conversationType, -1);
                if (null != resultCallBack) {
                    resultCallBack.onResult(IMResultCallBack.ErrorCode.FINISHED, msgIndexRecords, null);
                }
            }
        };
        Thread searchThread = new Thread(searchRunnable);
        searchThread.start();
    }

    /**
     * 根据已发人拉取消息
     *
     * @param fromPartnerId  已发人ID
     * @param conversation   IMConversation
     * @param message        IMChatMessage
     * @param limit          分页大小
     * @param resultCallBack 结果回调
     */
    @Override
    public void searchMessagesByUid(String fromPartnerId,
                                    final IMConversation conversation,
                                    IMMessage message,
                                    final int limit,
                                    final IMResultCallBack<List<IMMessage>> resultCallBack) {
        // Exceptions thrown while building or sending the request are reported as EXCEPTION. A
        // null conversation fails at getPartnerId below and ends up here.
        try {
            Map<String, Object> parameterMap = new HashMap<>();
            parameterMap.put("pageSize", limit);
            parameterMap.put("direction", "prev");
            // beginMsgTime is the anchor's received time for incoming messages and its sent time
            // for outgoing ones. It stays 0 when there is no anchor or the direction is neither of
            // these.
            long currMsgTimeStamp = 0;

            if (null != message) {
                if (message.getMessageDirection() == MessageDirection.RECEIVE) {
                    currMsgTimeStamp = message.getReceivedTime();
                } else if (message.getMessageDirection() == MessageDirection.SEND) {
                    currMsgTimeStamp = message.getSentTime();
                }
            }

            parameterMap.put("beginMsgTime", currMsgTimeStamp);
            parameterMap.put("partnerJid", conversation.getPartnerId());
            parameterMap.put("fromUid", fromPartnerId);

            String url = IMUrlConfig.getGroupMessagesByGidSentUid();
            IMHttpClientManager.instance().asyncPostRequest(
                    url, parameterMap, new IMResultCallBack<JSONObject>() {

                        @Override
                        public void onResult(ErrorCode resultCode, JSONObject data, Exception exception) {
                            if (resultCode == IMResultCallBack.ErrorCode.SUCCESS && data != null) {

                                List<IMMessage> chatMessageList = new ArrayList<IMMessage>();
                                JSONArray allMessageJsonArray = data.optJSONArray("messages");
                                String currentAccount = IMLoginManager.instance().currentAccount();
                                // If the conversation's owner isn't the account now logged in, an
                                // empty list is returned as SUCCESS and nothing is stored.
                                if (conversation == null ||
                                        !conversation.getOwnerId().equalsIgnoreCase(currentAccount)) {
                                    // 查询出错
                                    if (null != resultCallBack) {
                                        resultCallBack.onResult(ErrorCode.SUCCESS, chatMessageList, null);
                                    }

                                    return;
                                }
                                if (allMessageJsonArray != null && allMessageJsonArray.length() != 0) {
                                    int len = allMessageJsonArray.length();
                                    JSONObject chatMessageJson;
                                    for (int index = 0; index < len; index++) {
                                        chatMessageJson = allMessageJsonArray.optJSONObject(index);
                                        if (null != chatMessageJson) {
                                            String msgId = chatMessageJson.optString("msgId", "");
                                            // The type defaults to the numeric msgtype, or the
                                            // UNKNOW value, as a string. If the body parses as
                                            // JSON with a "btype" string, that value replaces it;
                                            // a parse failure keeps the default.
                                            String msgType = "" + chatMessageJson.optInt("msgtype", MessageType.UNKNOW.getValue());
                                            String msgBody = chatMessageJson.optString("messageBody", "");
                                            try {
                                                msgType = new JSONObject(msgBody).getString("btype");
                                            } catch (Exception e) {

                                            }
                                            // An entity already stored has needSync cleared to 0.
                                            // That entity is written back only in the branch
                                            // below, which runs when messageForId finds no
                                            // IMMessage for the id.
                                            Message cmPaoMessage = CTChatMessageDbStore.instance().messageEntiyForId(msgId);
                                            if (cmPaoMessage == null) {
                                                cmPaoMessage = new Message();
                                            } else {
                                                cmPaoMessage.setNeedSync(0);
                                            }

                                            IMMessage chatMessage = CTChatMessageDbStore.instance().messageForId(msgId);
                                            if (null == chatMessage) {
                                                String fromJidStr = chatMessageJson.optString("fromJid", "");
                                                String toJidStr = chatMessageJson.optString("toJid", "");
                                                // Both jids are reduced to bare names. For group
                                                // chats the sender is instead taken from
                                                // parseGroupChatSender.
                                                String fromJid = XmppUtil.parseBareName(fromJidStr);
                                                String toJid = XmppUtil.parseBareName(toJidStr);
                                                if ("groupchat".equals(conversation.getType())) {
                                                    fromJid = XmppUtil.parseGroupChatSender(fromJidStr);
                                                }
                                                cmPaoMessage.setMsgFrom(fromJid);
                                                cmPaoMessage.setMsgTo(toJid);
                                                cmPaoMessage.setConversationID(conversation.getPartnerId());
                                                String bizType = chatMessageJson.optString("bizType", "");
                                                // A missing or non-numeric bizType is stored as 0.
                                                cmPaoMessage.setBizType(StringUtil.toInt(bizType, 0));
                                                MessageDirection direction = MessageDirection.RECEIVE;
                                                boolean isReaded = chatMessageJson.optBoolean("isread", false);
                                                // Direction is SEND when the sender matches the
                                                // owner, ignoring case, and RECEIVE otherwise.
                                                boolean isFromOwner = conversation.getOwnerId().equalsIgnoreCase(fromJid);
                                                if (isFromOwner) {
                                                    direction = MessageDirection.SEND;
                                                }
                                                cmPaoMessage.setIoType(direction.getValue());
                                                // Own messages get READ and SENT. Others' messages
                                                // the server marks read get READ and PLAY. Others'
                                                // unread messages get UNREAD and UNPLAY. Example:
                                                // isread true from another sender gives READ with
                                                // PLAY.
                                                if (isFromOwner || isReaded) {
                                                    cmPaoMessage.setIsRead(MessageReceivedStatus.READ.getValue());
                                                    cmPaoMessage.setStatus(isFromOwner
                                                            ? MessageSendStatus.SENT.getValue() : MessagePlayStatus.PLAY.getValue());
                                                } else {
                                                    cmPaoMessage.setIsRead(MessageReceivedStatus.UNREAD.getValue());
                                                    cmPaoMessage.setStatus(MessagePlayStatus.UNPLAY.getValue());
                                                }
                                                // "-1" is the local id for messages that came only
                                                // from the server, the same value deleteMessage and
                                                // fetchHistoryMessagesInConversation check for.
                                                cmPaoMessage.setLocalID("-1");
                                                cmPaoMessage.setMessageID(msgId);
                                                cmPaoMessage.setMsgBody(msgBody);
                                                cmPaoMessage.setMsgType(msgType);
                                                cmPaoMessage.setThreadID(chatMessageJson.optString("threadId", ""));
                                                // A missing createTime falls back to the current
                                                // time in milliseconds, as a string.
                                                String msgTime = chatMessageJson.optString("createTime",
                                                        "" + ChatDateUtil.getCurrentCalendar().getTimeInMillis());
                                                cmPaoMessage.setTimestamp(Long.parseLong(msgTime));
                                                cmPaoMessage.setDelFlag(0);
                                                // 1.保存本地
                                                CTChatMessageDbStore.instance().insertMessageWithEntity(cmPaoMessage);
                                                String message = chatMessageJson.optString("messageBody", "");
                                                LogUtils.d("message: " + message);
                                                // 2. 将更新数据拿出来，返回给回调方法
                                                IMMessage message1 = CTChatMessageDbStore.instance().messageForId(msgId);
                                                if (message1 != null) {
                                                    chatMessageList.add(message1);
                                                } else {
                                                    LogUtils.d("message = " + chatMessageJson.toString());
                                                }

                                            } else {
                                                // A message already known locally is returned as
                                                // stored and not rebuilt from the response.
                                                chatMessageList.add(chatMessage);
                                            }

                                        }


                                    }
                                }
                                // The list follows the order of the server's array, minus any
                                // entries that were skipped.
                                if (null != resultCallBack) {
                                    resultCallBack.onResult(ErrorCode.SUCCESS, chatMessageList, null);
                                }

                            } else {
                                if (null != resultCallBack) {
                                    // Unlike most methods here, the failure forwards the HTTP
                                    // client's exception to the caller.
                                    resultCallBack.onResult(ErrorCode.FAILED, null, exception);
                                }

                            }

                        }
                    }, 15000);
        } catch (final Exception e) {

            if (null != resultCallBack) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, e);
            }
        }
    }

    /**
     * Receives the events posted by the trigger methods below, on the posting thread. The list is
     * copied into a CopyOnWriteArrayList, so listeners get their own snapshot rather than the
     * poster's list; they get null when the event carried no list.
     */
    @Subscribe
    public void onEvent(final IMConversationEvent event) {
        List<IMConversation> imConversationList = event.getConversationList();
        CopyOnWriteArrayList<IMConversation> conversationList = null;
        if (null != imConversationList) {
            conversationList = new CopyOnWriteArrayList<IMConversation>(imConversationList);
        }
        String partnerId = event.getConversationId();
        switch (event.getEvent()) {
            case EVENT_CONVERSATION_CHANGE:
                // Dispatch order is the partner-keyed listener, then "default_key", then
                // "chat_list_key". Multi-conversation events have no id set, and the map holds no
                // null key, so they reach only the two general keys.
                if (imConversationManagerListenerMap.containsKey(partnerId)) {
                    imConversationManagerListenerMap.get(partnerId).onConversationChanged(conversationList);
                }
                if (imConversationManagerListenerMap.containsKey("default_key")) {
                    imConversationManagerListenerMap.get("default_key")
                            .onConversationChanged(conversationList);
                }
                if (imConversationManagerListenerMap.containsKey("chat_list_key")) {
                    logger.d("onConversationChanged listner CHAT_LIST_LISTENER_KEY");
                    imConversationManagerListenerMap.get("chat_list_key")
                            .onConversationChanged(conversationList);
                }

                break;
            case EVENT_CONVERSATION_SYNC:
                IMResultCallBack.ErrorCode errorCode = event.getErrorCode();
                // Sync events go only to the two general keys. The boolean passed to listeners is
                // rebuilt from the error code set by triggerConversationSyncEvent.
                boolean isSuccess = errorCode == IMResultCallBack.ErrorCode.SUCCESS ? true : false;
                if (imConversationManagerListenerMap.containsKey("default_key")) {
                    imConversationManagerListenerMap.get("default_key")
                            .onConversationSyncStatusChange(event.getSyncStatus(), isSuccess);
                }
                if (imConversationManagerListenerMap.containsKey("chat_list_key")) {
                    logger.d("onConversationSyncStatusChange listner CHAT_LIST_LISTENER_KEY");
                    imConversationManagerListenerMap.get("chat_list_key")
                            .onConversationSyncStatusChange(event.getSyncStatus(), isSuccess);
                }

                break;
            case EVENT_CONVERSATION_REMOVE:
                IMResultCallBack.ErrorCode removeErrorCode = event.getErrorCode();
                // Remove events reach the partner-keyed listener and both general keys, each with
                // the same error code.
                if (imConversationManagerListenerMap.containsKey(partnerId)) {
                    imConversationManagerListenerMap.get(partnerId)
                            .onConversationRemove(partnerId, removeErrorCode);
                }
                if (imConversationManagerListenerMap.containsKey("default_key")) {
                    imConversationManagerListenerMap.get("default_key")
                            .onConversationRemove(partnerId, removeErrorCode);
                }
                if (imConversationManagerListenerMap.containsKey("chat_list_key")) {
                    logger.d("onConversationRemove listner CHAT_LIST_LISTENER_KEY");
                    imConversationManagerListenerMap.get("chat_list_key")
                            .onConversationRemove(partnerId, removeErrorCode);
                }

                break;
            default:
                break;
        }
    }

    /**
     * post会话改变事件
     *
     * @param conversationList 会话list
     */
    public void triggerConversationChangeEvent(List<IMConversation> conversationList) {
        // A null or empty list posts nothing.
        if (null == conversationList || conversationList.size() == 0) {
            return;
        }
        IMConversationEvent event = new IMConversationEvent(IMConversationEvent.Event.EVENT_CONVERSATION_CHANGE);
        event.setConversationList(conversationList);
        // A one-item list gets the conversation id, so the partner-keyed listener also fires; a
        // single null item cancels the post. Lists of two or more get no id and are not checked
        // for null items.
        if (conversationList.size() == 1) {
            IMConversation conversation = conversationList.get(0);
            if (null == conversation) {
                event = null;
            } else {
                event.setConversationId(conversation.getPartnerId());
            }
        }
        if (null != event) {
            EventBus.getDefault().post(event);
            logger.d("post triggerConversationChangeEvent!!!");
        }
    }

    /**
     * Maps the boolean to SUCCESS or FAILED for the event; onEvent turns it back into a boolean.
     */
    public void triggerConversationSyncEvent(int syncStatus, boolean isSuccess) {
        IMConversationEvent event = new IMConversationEvent(IMConversationEvent.Event.EVENT_CONVERSATION_SYNC);
        event.setSyncStatus(syncStatus);
        event.setErrorCode(isSuccess ? IMResultCallBack.ErrorCode.SUCCESS : IMResultCallBack.ErrorCode.FAILED);
        EventBus.getDefault().post(event);
        logger.d("post triggerConversationSyncEvent!!! && status = " + syncStatus);

    }

    public void triggerConversationRemoveEvent(String partnerId, IMResultCallBack.ErrorCode errorCode) {
        // An empty partner id posts nothing, so deletes with no id notify no one.
        if (TextUtils.isEmpty(partnerId)) {
            return;
        }
        IMConversationEvent event = new IMConversationEvent(IMConversationEvent.Event.EVENT_CONVERSATION_REMOVE);
        event.setConversationId(partnerId);
        event.setErrorCode(errorCode);
        EventBus.getDefault().post(event);
        logger.d("post triggerConversationRemoveEvent!!!");

    }

    @Override
    public boolean updateMessageLocalExtStatusInConversation(String partnerId, IMMessage message, MessagePlayStatus messagePlayStatus) {
        // UNPLAY and any status other than PLAY map to NORMAL, which includes PLAYING. PLAY maps
        // to PLAYED.
        MessageStatus status = MessageStatus.NORMAL;
        if (messagePlayStatus == MessagePlayStatus.UNPLAY) {
            status = MessageStatus.NORMAL;
        } else if (messagePlayStatus == MessagePlayStatus.PLAY) {
            status = MessageStatus.PLAYED;
        } else if (messagePlayStatus == MessagePlayStatus.PLAYING) {

        }
        // The row is found by the message's server id within the partner's conversation, and the
        // store's boolean is returned.
        return CTChatMessageDbStore.instance().updateMesssageExtendStatusForConversationAndMsgId(partnerId, message.getMessageId(), status.getValue());
    }


    /**
     * 根据线程Id拉取线程信息(请求网络)
     *
     * @param threadId       线程ID
     * @param resultCallBack 结果回调
     */
    private static void requestMessageThreadInfo(final String threadId, final IMResultCallBack<IMThreadInfo> resultCallBack) {
        // Network half of fetchThreadInfo. A response without "thread" is FAILED, and so is a
        // non-success or null response, which wraps the exception's message, or "", in a
        // MessageBuilderException.
        String url = IMUrlConfig.getThreadInfoUrl();
        HashMap<String, Object> map = new HashMap<>();
        map.put("threadId", threadId);
        IMHttpClientManager.instance().asyncPostRequest(url, map, new IMResultCallBack<JSONObject>() {
            @Override
            public void onResult(ErrorCode resultCode, JSONObject data, Exception exception) {
                if (resultCode == IMResultCallBack.ErrorCode.SUCCESS && null != data) {
                    if (data.has("thread")) {
                        JSONObject result = data.optJSONObject("thread");
                        IMThreadInfo imThreadInfo = new IMThreadInfo();
                        imThreadInfo.setThreadId(threadId);
                        imThreadInfo.setSubject(result.optString("subject", ""));
                        imThreadInfo.setNativeLink(result.optString("nativeLink", ""));
                        imThreadInfo.setH5Link(result.optString("h5Link", ""));
                        // The key is read as "hybirdLink", exactly as spelled here.
                        imThreadInfo.setHybridLink(result.optString("hybirdLink", ""));
                        imThreadInfo.setExtend(result.optString("extPropertys", ""));
                        // The callback runs before the thread is stored locally, so a
                        // fetchThreadInfo call made from inside the callback goes to the network
                        // again.
                        if (null != resultCallBack) {
                            resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, imThreadInfo, null);
                        }
                        // 插入本地,方便直接取
                        CTChatThreadDbStore.instance().insertThread(imThreadInfo);
                    } else {
                        if (null != resultCallBack) {
                            resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, null);
                        }
                    }

                } else {
                    if (null != resultCallBack) {
                        resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, null,
                                new MessageBuilderException(null != exception ? exception.getMessage() : ""));
                    }
                }


            }
        }, 15000);

    }

    /**
     * Returns whatever the HTTP client returns for the request; deleteRemoteConversation ignores
     * it. The timeout value is 10000, where the other requests here use 15000.
     */
    public String sendRemoveConversationRequest(String jid, IMResultCallBack<JSONObject> resultCallBack) {
        String url = IMUrlConfig.getRemoveConversationUrl();
        Map<String, Object> map = new HashMap<>();
        map.put("partnerJid", jid);
        return IMHttpClientManager.instance().asyncPostRequest(url, map, resultCallBack, 10000);
    }

    @Override
    public void muteConversation(String partnerId, String type, boolean isBlock, IMResultCallBack callBack) {
        // The caller's callback goes straight to the HTTP client, so it gets the raw JSON result.
        // No local block state is changed here.
        String url = IMUrlConfig.getMuteConversationStatusUrl();
        Map<String, Object> map = new HashMap<>();
        map.put("partnerId", partnerId);
        map.put("chatType", type);
        map.put("isBlock", isBlock);
        IMHttpClientManager.instance().asyncPostRequest(url, map, callBack, 15000);
    }


    /**
     * 根据会话类型拉取会话信息
     *
     * @param type           会话类型
     * @param limit          分页大小
     * @param sync           是否同步
     * @param resultCallBack 网络结果回调
     */
    @Override
    public void fetchConversationList(String type,
                                      int limit,
                                      boolean sync,
                                      IMResultCallBack<List<IMConversation>> resultCallBack) {
        // Type-filtered form of fetchConversationList, with the same order: local read, then the
        // sync start with the same callback, then the local list delivered as SUCCESS.
        List<IMConversation> imConversationList = CTChatConversationDbStore.instance()
                .getLatestConversationsWithLimit(type, limit,
                        true, true, true);
        if (sync) {
            IMConversationSyncManager.instance().syncAllConversationsInfoAndMessages(
                    2, resultCallBack);
        }

        if (null != resultCallBack) {
            resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, imConversationList, null);
        }
    }

    //根据消息id删除服务器端消息
    private static void deleteMessage(String messageId, String type) {
        // Server-side delete sent by deleteMessage. The empty callback discards the result, so a
        // failed request does not affect the value deleteMessage returns.
        String url = IMUrlConfig.getDeleteMessageUrl();
        Map<String, Object> map = new HashMap<>();
        map.put("msgId", messageId);
        map.put("type", type);
        IMHttpClientManager.instance().asyncPostRequest(url, map, new IMResultCallBack<JSONObject>() {
            @Override
            public void onResult(ErrorCode errorCode, JSONObject result, Exception e) {

            }
        }, 15000);
    }
}
