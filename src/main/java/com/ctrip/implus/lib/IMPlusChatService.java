package com.ctrip.implus.lib;

import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.callback.SendMessageCallBack;
import com.ctrip.implus.lib.listener.OnMessageReceiptListener;
import com.ctrip.implus.lib.listener.OnReceiveMessageListener;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.InputPrediction;
import com.ctrip.implus.lib.model.ScoreStatusInfo;
import com.ctrip.implus.lib.model.SessionStatusInfo;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.network.model.CardMessageInfo;
import com.ctrip.implus.lib.network.model.ChatDetailItemInfo;
import com.ctrip.implus.lib.network.model.ShortcutInfo;
import com.ctrip.implus.lib.network.model.TranslateInfo;
import com.ctrip.implus.lib.sdkenum.ConversationType;

import java.util.List;

/**
 * Chat and conversation operations. Some methods take a Conversation object and others take a
 * conversation id string, so check each signature before passing ids. Results come back through
 * ResultCallBack or SendMessageCallBack.
 */
public interface IMPlusChatService {
    /**
     * 获取快捷入口
     */
     void getShortcuts(Conversation conversation, ResultCallBack<List<ShortcutInfo>> callBack);
    /**
     * 根据会话和Agent类型，获取消息标签 ， Tag
     * @param callBack
     */
     void getQuickTags(Conversation conversation, ResultCallBack<List<String>> callBack);

    /**
     * 获取会话的实时状态
     */
     void getSessionStatus(String sessionId, String fromAgent, ResultCallBack<SessionStatusInfo> callBack);

    /**
     * 创建会话
     */
     void createConversation(String suid,ConversationType conversationType,ResultCallBack<?> callBack);

    /**
     * 发送消息
     */
     void sendMessage(Message message, SendMessageCallBack sendMsgCallBack);
    /**
     * 重发消息
     */
     void resendMessage(String oldConversationId, Conversation conversation, Message newMessage,
                                Message oldMessage, SendMessageCallBack callback);
    /**
     * 消息是否已经发送成功
     */
     void isMessageSent(Message message,ResultCallBack<Boolean> callBack);

    /**
     * 删除消息
     * @param message
     */
     void deleteMessage(Message message);
    /**
     * Get history messages from conversation
     *
     * @param conversationId the conversation id to fetch history messages
     * @param count          the message count to fetch
     * @param beforeTime     The historical timestamp, from which the SDK will get historical
     *                       messages
     * @param callBack       the callback to get result
     */
     void getHistoryMessages(String conversationId, int count, long beforeTime,
                                     ResultCallBack<List<Message>> callBack);
    /**
     * Clears the messages of the designated conversation.
     *
     * @param conversationId
     */
     void clearConversation(String conversationId);

    /**
     * 清空所有聊天记录和会话列表
     */
     void clearChatHistory(String conversationId);

    /**
     * 检查会话是否存在
     */
     void checkConversationExists(String suid,ResultCallBack<Boolean> callBack);

    /**
     * 关闭会话
     * @param conversationId
     */
     void closeConversation(Conversation conversationId);
    /**
     * 查询会话是否置顶
     * @param conversation
     * @param callBack
     */
     void isConversationPinned(Conversation conversation, ResultCallBack<Boolean> callBack);
    /**
     * 设置会话置顶
     */

     void setConversationTop(Conversation conversation, Boolean isSetTop);
    /**
     * 查看会话是否已经免打扰
     * @param conversation
     * @param callBack
     */
     void isConversationMuted(Conversation conversation, ResultCallBack<Boolean> callBack);


    /**
     * 消息是否被读取
     *
     */
     void hasUnreadMessages(Conversation conversation, ResultCallBack<Boolean> callBack);

    /**
     * 标记会话已读
     */
     void markConversationRead(Conversation conversation);
    /**
     * 重发消息
     */
     void retryMessage(Message message);
    /**
     * 翻译消息
     */
     void translateMessage(Conversation conversation, Message message, String conversationId,
                                   ResultCallBack<TranslateInfo> callBack);

    /**
     * 撤销消息
     */
     void revokeMessage(Message message, ResultCallBack<Message> callBack);


    /**
     * 从服务器获取用户打分状态
     */
    void getScoreStatus(String conversationId, ResultCallBack<ScoreStatusInfo> callBack);

    /**
     * 打分
     */
    void submitEvaluation(String conversationId, String command, ResultCallBack<?> callBack);

    /**
     * 搜索消息
     */
    void searchMessages(List<String> handle,Conversation filter,String keyword,ResultCallBack<List<Message>> callBack);

    /**
     * 添加消息监听 会话级
     * @param conversation
     * @param listener
     */
    void addMessageListener(String conversation,OnReceiveMessageListener listener);

    /**
     * 移除消息监听 会话级
     * @param conversation
     * @param listener
     */
    void removeMessageListener(String conversation,OnReceiveMessageListener listener);

    /**
     * 添加消息回执监听
     */
    void addReceiptListener(String conversation,OnMessageReceiptListener listener);

    /**
     * 获取卡片消息的内容
     */
    void getCardMessage(String uuid,String conversationId,ResultCallBack<CardMessageInfo> callBack);
    /**
     * 获取输入预测
     * @param conversation 会话信息
     * @param params 扩展参数
     * @param callBack 接口回调
     */
     void getInputPredictions(String words, Conversation conversation, ChatDetailItemInfo params,
                                      ResultCallBack<List<InputPrediction>> callBack);

     /**
      * Batch delete by ids, with a Boolean result in the callback. The single-item version below
      * takes a Conversation object and has no callback, so callers get no result from it.
      */
     void deleteConversations(List<String> conversationIds, ResultCallBack<Boolean> callback);
     /**
      * Takes a Conversation object and returns nothing.
      */
     void deleteConversation(Conversation conversation);
}
