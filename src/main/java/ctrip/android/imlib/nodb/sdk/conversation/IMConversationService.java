package ctrip.android.imlib.nodb.sdk.conversation;

import ctrip.android.imlib.nodb.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.nodb.sdk.constant.ConversationType;
import ctrip.android.imlib.nodb.sdk.constant.MessagePlayStatus;
import ctrip.android.imlib.nodb.sdk.listener.IMConversationManagerListener;
import ctrip.android.imlib.nodb.sdk.model.IMConversation;
import ctrip.android.imlib.nodb.sdk.model.IMMessage;
import ctrip.android.imlib.nodb.sdk.model.IMThreadInfo;
import ctrip.android.imlib.nodb.sdk.search.IMMsgIndexRecord;

import java.util.List;

/**
 * 会话服务协议
 */

public interface IMConversationService {

    /**
     * 将IMMessage存放进本地数据库，并通过callback返回结果。
     * @param msg 携程消息
     * @param callBack 回调
     * @param insertReadReceipt 是否插入阅读回执
     */
    void saveMessageToLocal(IMMessage msg,IMResultCallBack callBack, boolean insertReadReceipt);

    /**
     * 将会话中的本地消息标记为已读
     * @param conversationId 会话id
     * @param callBack 回调
     * @param isSend 是否立即发送阅读回执
     */
    void markLocalMessagesReadInConversation(String conversationId, IMResultCallBack callBack, boolean isSend);

    /***
     * 发送阅读回执
     * @param uid 用户id
     * @param callBack 回调
     */
    void sendReadReceiptRequest(String uid, IMResultCallBack callBack);

    /**
     * 更新消息本地播放状态
     * @param conversationId 会话id
     * @param message IM消息
     * @param playStatus 播放状态
     * @return 更新结果
     */
    boolean updateMessageLocalExtStatusInConversation(String conversationId, IMMessage message, MessagePlayStatus playStatus);

    /**
     * 会话中是否有未读的@我消息
     * @param conversationId 会话id
     * @return 标志位
     */
    boolean hasUnReadAtMeMessageInConversation(String conversationId);

    /**
     * 以此消息之前为基准从本地获取count条消息
     * @param conversationId conversationId
     * @param beforeMsg beforeMsg
     * 传null以拉取会话最近的消息
     * @param count count
     * @return 返回本地数据库中保存的消息列表IMMessage
     */
    List<IMMessage> messagesInConversation(String conversationId ,IMMessage beforeMsg ,int count);

    /**
     * 以startmsg为基准从本地获取count条消息
     * @param conversationId conversationId
     * @param startmsg startmsg
     * @param count count
     * @return 返回本地数据库中保存的消息列表IMMessage
     */
    List<IMMessage> messagesFirstInConversation(String conversationId ,IMMessage startmsg ,int count);

    /**
     * 在本地所有会话中搜索消息
     * @param keyword keyword
     * @param count 记录条数
     * @return 返回搜索出的所有记录集合，每条记录中包含搜索的关键词
     */
    List<IMMsgIndexRecord> searchAllMessages(String keyword, int count);

    /**
     * 异步在本地所有会话中搜索消息
     * @param keyword keyword
     * @param count 记录条数
     * @param callback 回调，返回搜索出的记录集合
     */
    void searchAllMessagesAsync(String keyword, int count, IMResultCallBack<List<IMMsgIndexRecord>> callback);

    /**
     * 在指定会话中搜索消息
     * @param conversationId 会话id
     * @param keyword keyword
     * @param conversationType 会话类型
     * @param count 记录条数
     * @return 搜索出的记录集合
     */
    List<IMMsgIndexRecord> searchMessages(String conversationId, String keyword, ConversationType conversationType, int count);

    /**
     * 异步在指定会话中搜索消息
     * @param conversationId 会话id
     * @param keyword keyword
     * @param conversationType 会话类型
     * @param count 记录条数
     * @param callback 回调，返回搜索出的记录集合
     */
    void searchMessagesAsync(String conversationId, String keyword, ConversationType conversationType, int count,
                             IMResultCallBack<List<IMMsgIndexRecord>> callback);

    /**
     * 以startmsg之前为基准分页获取会话的历史消息
     * @param uid uid
     * @param conversation 会话
     * @param startmsg 时间基准
     * @param count 消息条数
     * @param callback 回调接口
     */
    void searchMessagesByUid(String uid,IMConversation conversation, IMMessage startmsg, int count, IMResultCallBack<List<IMMessage>> callback);

    /**
     * 以beforeMsg之前为基准获取会话的历史消息
     * @param conversationId 会话id
     * @param beforeMsg 时间基准
     * @param count 消息条数
     * @param callback 回调接口
     */
    void fetchHistoryMessagesInConversation(String conversationId, IMMessage beforeMsg, int count, IMResultCallBack<List<IMMessage>> callback);

    /**
     * 获取会话最新的count条消息
     * @param uid uid
     * @param count 消息条数
     * @param callback 回调接口
     */
    void latestMessagesInConversation(String uid, int count, IMResultCallBack<List<IMMessage>> callback);

    /**
     * 拉取会话最新的count条消息
     * @param conversationId 会话id
     * @param count 消息条数
     * @param callback 回调接口
     */
    void fetchLatestMessagesInConversation(String conversationId, int count, IMResultCallBack<List<IMMessage>> callback);

    /**
     * 查询会话中是否有消息
     * @param conversationId 会话id
     * @param callback 回调
     */
    void hasMessagesInConversation(String conversationId, IMResultCallBack<Boolean> callback);

    /**
     * 获取会话中最新消息的话题信息
     * @param conversationId 会话id
     * @param callback 回调
     */
    void latestMessageThreadInfoInConversation(String conversationId, IMResultCallBack<IMThreadInfo> callback);

    /**
     * 获取话题信息
     * @param threadId 话题id
     * @param callback 回调
     */
    void fetchThreadInfo(String threadId, IMResultCallBack<IMThreadInfo> callback);

    /***
     * 删除本地指定ID消息
     * @param msg 本地指定ID消息
     * @return 删除成功标志
     */
    boolean deleteMessage(IMMessage msg);

    /**
     * 返回某一会话的未读数
     * @param uid uid
     * @return 未读数
     */
    int unReadMessageCountInConversation(String uid);

    /**
     * 返回所有会话未读数
     * @param isBlock 是否免打扰
     * @return 未读数
     */
    int allUnreadMessageCount(boolean isBlock);

    /**
     * 返回所有会话未读数，不包含免打扰
     * @param type type
     * @param userId userId
     * @return 返回所有会话未读数，不包含免打扰
     */
    int allUnreadMessageCountWithoutBlock(String userId, int type);

    /**
     * 根据条件获取会话列表
     * @param conversationId conversationId
     * @param filterSize filterSize
     * @param conditionKey conditionKey
     * @param callback 回调，返回会话
     */
    void fetchConversationList(String conversationId, int filterSize,boolean conditionKey,IMResultCallBack<List<IMConversation>> callback);

    /***
     * 根据条件获取会话列表
     *
     * @param filterSize
     * @param conditionKey
     * @param callback
     */
    void fetchConversationList(int filterSize,boolean conditionKey,IMResultCallBack<List<IMConversation>> callback);

    /**
     * 从数据库拿相应条件的会话
     * @param filterSize filterSize
     * @param conditionKey 是否有静音
     * @param isForceRefresh 是否强刷
     * @param callback 回调
     */
    void fetchConversationFirstList(int filterSize, boolean conditionKey, boolean isForceRefresh, IMResultCallBack<List<IMConversation>> callback);

    /**
     * 会话总数
     * @return 会话数
     */
    int allConversationCount();

    /**
     * 获取所有会话
     * @param isBlock 是否免打扰
     * @return 会话列表
     */
    List<IMConversation> allConversations(boolean isBlock);

    /**
     * 查询Conversation
     * @param conversationId ID
     * @param isCreateIfNeed 是否需要网络构建
     * @return 查询结果
     */
    IMConversation converstaionInfo(String conversationId, boolean isCreateIfNeed);

    /**
     * 异步查询
     * @param inputModel 会话id
     * @param isCreateIfNeed 是否需要网络构建
     * @param callBack callBack
     */
    void fetchConversationInfo(String inputModel, boolean isCreateIfNeed, IMResultCallBack<IMConversation> callBack);

    /**
     * 根据id或者指定name 删除某一会话
     * @param uid uid
     * @param isDeleteMessage 是否删除本地消息
     * @return 是否删除成功
     */
    boolean deleteLocalConversation(String uid, boolean isDeleteMessage);

    /**
     * 删除服务器会话
     * @param uid name
     * @param isDeleteLocalConversationAndReceipts 是否删除本地会话和回执
     * @param callback 回调
     */
    void deleteRemoteConversation(String uid,boolean isDeleteLocalConversationAndReceipts, IMResultCallBack callback);

    /***
     * 插入会话
     * @param conversation 会话
     */
    void insertConversation(IMConversation conversation);

    /**
     * 设置免打扰标识位
     * @param conversationId 会话id
     * @param fromUid fromUid
     * @param isSendRemote 是否同步到服务器
     * @param callBack 回调
     */
    void muteConversation(String conversationId, String fromUid, boolean isSendRemote, IMResultCallBack callBack);

    /**
     * 获取用于搜索的会话列表
     * @param attr attr
     * @param count count
     * @param sendResultCallBack sendResultCallBack
     */
    void fetchConversationListSearch(int count, boolean attr, final IMResultCallBack<List<IMConversation>> sendResultCallBack);

    /**
     * 获取同步状态
     * @return IMGlobalDefs.IMSyncStatus
     */
    int getSyncStatus();

    /**
     * 添加通知监听
     * @param listener listener
     * @param key 会话ID，""表示添加进全局监听
     */
    void addConversationListener(IMConversationManagerListener listener,String key);

    /**
     * 移除通知监听
     * @param listener listener
     * @param key 会话ID，""表示全局监听
     */
    void removeConversationListener(IMConversationManagerListener listener,String key);
}
