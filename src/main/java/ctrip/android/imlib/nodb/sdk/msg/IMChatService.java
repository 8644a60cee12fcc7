package ctrip.android.imlib.nodb.sdk.msg;

import ctrip.android.imlib.nodb.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.nodb.sdk.callback.IMSendMessageCallBack;
import ctrip.android.imlib.nodb.sdk.listener.IMChatManagerListener;
import ctrip.android.imlib.nodb.sdk.model.IMConversation;
import ctrip.android.imlib.nodb.sdk.model.IMMessage;
import ctrip.android.imlib.nodb.sdk.model.IMThreadInfo;

/**
 * @Description: 消息的收发接口
 * 依赖于{@link IMMessage} {@link IMConversation} {@link IMThreadInfo} 和相应的消息监听类
 */

public interface IMChatService {

    /**
     * 发送消息
     *
     * @param message  转化好的前端消息类
     * @param callBack 消息发送结果回调接口
     */
    void sendMessage(IMMessage message, IMSendMessageCallBack callBack);

    /**
     * 转发消息
     *
     * @param message      需要转发的消息
     * @param conversation 待转发的消息的目标会话
     * @param callBack     回调
     */
    void forwardMessage(IMMessage message, IMConversation conversation, IMSendMessageCallBack callBack);

    /**
     * 发送消息
     *
     * @param message  转化好的前端消息类
     * @param compress 是否压缩
     * @param callBack 消息发送结果回调接口
     */
    void sendMessage(IMMessage message, boolean compress, IMSendMessageCallBack callBack);

    /**
     * 撤回消息
     *
     * @param message  需要撤回的消息
     * @param callBack 撤回结果回调类
     */
    void revokeMessage(IMMessage message, IMResultCallBack<IMMessage> callBack);

    /**
     * 建立群聊话题
     *
     * @param threadInfo 话题相关信息封装
     * @param callBack   建立结果回调类
     */
    void createThread(IMThreadInfo threadInfo, IMResultCallBack<IMThreadInfo> callBack);

    /**
     * 添加消息监听
     *
     * @param listener   消息监听类
     * @param partnerJId 会话id
     */
    void addChatListener(IMChatManagerListener listener, String partnerJId);

    /**
     * 移除消息监听
     *
     * @param listener   消息监听类
     * @param partnerJId 会话id
     */
    void removeChatListener(IMChatManagerListener listener, String partnerJId);

    /**
     * 发送输入状态
     * @param status 输入状态
     * @param partnerJId 会话id
     */
    void sendTypingStatus(int status, String partnerJId);
}
