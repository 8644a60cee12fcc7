/*
 * Bridges the app's chat layer to IMSDK. init configures the SDK's environment, logging and
 * account type, and login2 logs in with the current account; on success, onConnected registers
 * this object as the SDK's chat and connection listener. Incoming messages, read receipts and
 * revoke notifications are converted to app Message objects, written through MessageRecord and
 * ConversationRecord, and passed to the listeners set through the setters. The connectionStatus
 * field is shared state: init, login2, onConnected, onChanged and disconnect write it, and
 * getConnectionStatus reads it. disconnect undoes the EventBus registration and the listener
 * registration made during login.
 */
package com.ctrip.implus.lib.manager.imchannel;

import android.app.ActivityManager;
import android.common.lib.logcat.L;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.callback.SendMessageCallBack;
import com.ctrip.implus.lib.database.record.ConversationRecord;
import com.ctrip.implus.lib.database.record.MessageRecord;
import com.ctrip.implus.lib.listener.OnConnectionStatusChangedListener;
import com.ctrip.implus.lib.listener.OnConversationChangedListener;
import com.ctrip.implus.lib.listener.OnReceiveMessageListener;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.message.AudioMessage;
import com.ctrip.implus.lib.model.message.ImageMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.VideoMessage;
import com.ctrip.implus.lib.sdkenum.AccountType;
import com.ctrip.implus.lib.sdkenum.ConnectionStatus;
import com.ctrip.implus.lib.sdkenum.IMPlusEnv;
import com.ctrip.implus.lib.sdkenum.MessageReadStatus;
import com.ctrip.implus.lib.sdkenum.MessageSendStatus;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.CtripIMConvertUtils;
import com.ctrip.implus.lib.utils.IMPlusEnvUtils;
import com.ctrip.implus.lib.utils.MessageUtils;
import com.ctrip.implus.lib.utils.StringUtils;
import ctrip.foundation.util.threadUtils.ThreadUtils;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import ctrip.android.http.CtripHTTPCallbackV2;
import ctrip.android.http.HttpConfig;
import ctrip.android.http.IBaseUrlFactory;
import ctrip.android.http.IHttpHeaderFactory;
import ctrip.android.http.IHttpRequestInterceptor;
import ctrip.android.http.ILoggerFactory;
import ctrip.android.imlib.nodb.sdk.IMSDK;
import ctrip.android.imlib.nodb.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.nodb.sdk.callback.IMUploadAndSendMessageCallBack;
import ctrip.android.imlib.nodb.sdk.communication.http.IMHttpClientManager;
import ctrip.android.imlib.nodb.sdk.config.IMSDKConfig;
import ctrip.android.imlib.nodb.sdk.config.IMSDKOptions;
import ctrip.android.imlib.nodb.sdk.constant.EnvType;
import ctrip.android.imlib.nodb.sdk.conversation.IMConversationService;
import ctrip.android.imlib.nodb.sdk.event.IMMessageEvent;
import ctrip.android.imlib.nodb.sdk.listener.IMChatManagerListener;
import ctrip.android.imlib.nodb.sdk.listener.IMConnectionStatusListener;
import ctrip.android.imlib.nodb.sdk.login.IMLoginInfo;
import ctrip.android.imlib.nodb.sdk.login.IMLoginService;
import ctrip.android.imlib.nodb.sdk.model.IMAudioMessage;
import ctrip.android.imlib.nodb.sdk.model.IMFileMessage;
import ctrip.android.imlib.nodb.sdk.model.IMImageMessage;
import ctrip.android.imlib.nodb.sdk.model.IMMessage;
import ctrip.android.imlib.nodb.sdk.model.IMRevokeMessageNotification;
import ctrip.android.imlib.nodb.sdk.msg.IMChatService;
import ctrip.android.imlib.nodb.sdk.msg.IMSendMessageManager;
import ctrip.android.imlib.nodb.sdk.socket.IMConnectionService;
import ctrip.android.imlib.nodb.sdk.support.CtripFileUploader;
import ctrip.android.imlib.nodb.sdk.utils.BaseContextUtil;
import ctrip.foundation.FoundationContextHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * IM Channel
 */

public class CtripIMChannelImpl implements IIMChannel, IMChatManagerListener, IMConnectionStatusListener {

    /**
     * Set only through setReceiveListener, which ignores null, so a listener once set cannot be
     * cleared here; used by onReceiveMessage and by the revoke notification.
     */
    private OnReceiveMessageListener        receiveListener;

    /**
     * Receives every status that onChanged converts from the SDK.
     */
    private OnConnectionStatusChangedListener   connectionStatusListener;

    /**
     * Notified by deleteMessage2 and by revoke notifications with the affected conversation.
     */
    private OnConversationChangedListener       conversationListener;

    /**
     * Holds DISCONNECTED after init, disconnect or a failed login, CONNECTING while a login is
     * pending, CONNECTED from onConnected, or whatever onChanged converts; login2 reads it to
     * decide whether to skip logging in.
     */
    ConnectionStatus connectionStatus;

    /**
     * Passes HttpConfig four factories plus IMSDK.isTest(); the base URL is built from a scheme
     * chosen by isSSL and a host chosen by the test flag, both followed by the same restapi path.
     */
    private void initHttpConfig() {
        HttpConfig.init(new IBaseUrlFactory() {
            @Override
            public String getBaseUrl(String service, boolean isSSL) {
                StringBuilder baseUrl = new StringBuilder();
                // For example, isSSL false outside test mode yields the http scheme followed by
                // the production host and path.
                baseUrl.append(isSSL ? "https://" : "http://");
                if (IMSDK.isTest()) {
                    baseUrl.append("gateway.uat.example/restapi/soa2/");
                } else {
                    baseUrl.append("api.example/restapi/soa2/");
                }
                return baseUrl.toString();
            }
        }, new IHttpHeaderFactory() {
            // Created lazily on the first getHeaders call, and the same map is returned
            // afterwards, so entries a caller puts into it are seen by later calls.
            Map<String, String> headers;

            @Override
            public JSONObject getRequestHead(Map<String, Object> arg) {
                return IMHttpClientManager.instance().getFastJsonHead(arg);
            }

            @Override
            public Map<String, String> getHeaders() {
                if (headers == null) {
                    headers = new HashMap<>();
                }
                return headers;
            }

            @Override
            public String getUserAgent() {
                // The user agent joins a fixed prefix, the chat app id and the current HTTP
                // version with hyphens.
                return "okhttp3-android-" + IMSDKConfig.getChatAppID() + "-" + IMSDKConfig.currentHttpVersion();
            }
        }, new ILoggerFactory() {
            @Override
            public boolean isAppForeground() {
                return isAppInForeground();
            }

            @Override
            public void trackMonitor(String monitorName, Number value, HashMap<String, String> event) {
                UBTMobileAgent.getInstance().trackMonitor(monitorName, value, event);
            }

            @Override
            public boolean isTestEnv() {
                return IMSDK.isTest();
            }
        }, new IHttpRequestInterceptor() {
            @Override
            public boolean isEnabled() {
                // The interceptor reports itself enabled, but interceptRequest returns null,
                // shouldIntercept returns false and the two token and trace callbacks have empty
                // bodies.
                return true;
            }

            @Override
            public String interceptRequest(String colorCode, String url, JSONObject json, String token, String traceToken, long proxySwitch, String traceCode, CtripHTTPCallbackV2 getTokenCallback) {
                return null;
            }

            @Override
            public boolean shouldIntercept(String processName, String value) {
                return false;
            }

            @Override
            public void onTokenUpdated(String token) {

            }

            @Override
            public void onTraceCode(String traceCode) {

            }
        }, IMSDK.isTest());
    }

    /**
     * Looks for a running process whose name equals the application package name and whose
     * importance is IMPORTANCE_FOREGROUND; both context holders it reads are set in init.
     */
    private boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager) FoundationContextHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which is treated as not in the foreground.
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(BaseContextUtil.getApplicationContext().getPackageName())
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 连接成功后执行
     */
    final void onConnected(ResultCallBack callback)
    {
        // The status is set before the callback runs, so a caller that queries getConnectionStatus
        // from inside the callback sees CONNECTED; the SDK listeners are added afterwards and
        // removed again in disconnect.
        this.connectionStatus = ConnectionStatus.CONNECTED;

        if (callback != null) {
            callback.onResult(ResultCallBack.StatusCode.SUCCESS, null, null);
        }

        IMSDK.getService(IMChatService.class).addChatListener(this, null);
        IMSDK.getService(IMConnectionService.class).addConnectionListener(this);
    }

    /**
     * 注册
     */
    private void registerEventBus() {
        //注册订阅者
        if (!EventBus.getDefault().isRegistered(this)) {
            // The isRegistered guard keeps repeated login2 calls from registering this subscriber
            // twice, which EventBus rejects with an exception.
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 解注册
     */
    private void unregisterEventBus() {
        // The guard lets disconnect run even when login2 never registered this object.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 登录
     *
     * @param callback
     */
    @Override
    public void login2(final ResultCallBack callback) {

        // 注册eventbus
        registerEventBus();
        // Both the cached status and the SDK's own login state must agree before the login is
        // skipped; the success trace is logged only when a callback is present.
        if (this.connectionStatus == ConnectionStatus.CONNECTED && IMSDK.getService(IMLoginService.class).isLogined()) {
            if (callback != null) {
                callback.onResult(ResultCallBack.StatusCode.SUCCESS, null, null);
                LogTraceUtils.logSendResult(ResultCallBack.StatusCode.SUCCESS);
            }
            return;
        }
        // Stays CONNECTING until the SDK login result arrives.
        connectionStatus = ConnectionStatus.CONNECTING;

        // The account token is passed as both the second and the third constructor argument.
        IMLoginInfo loginInfo = new IMLoginInfo(IMPlusAccountManager.getInstance().getUid(), IMPlusAccountManager.getInstance().getAccountToken(), IMPlusAccountManager.getInstance().getAccountToken());

        IMSDK.getService(IMLoginService.class).login(loginInfo, new IMResultCallBack() {
            @Override
            public void onResult(ErrorCode errCode, Object data, Exception e) {

                // The status and listeners are updated even with a null callback; only the
                // callback itself is skipped.
                if (errCode == ErrorCode.SUCCESS) {
                    onConnected(callback);

                    LogTraceUtils.logSendResult(ResultCallBack.StatusCode.SUCCESS);

                } else if(errCode == ErrorCode.FAILED && IMSDK.getService(IMLoginService.class).isLogined()){
                    // A FAILED result while the SDK still reports a login is treated as success:
                    // onConnected runs on a background thread after the 2000 delay passed to
                    // ThreadUtils, and the status stays CONNECTING until then.
                    ThreadUtils.runOnBackgroundThread(new Runnable() {
                        @Override
                        public void run() {
                            onConnected(callback);

                            LogTraceUtils.logSendResult(ResultCallBack.StatusCode.SUCCESS);
                        }
                    }, 2000);
                }else {
                    // Reached for every other error code, including FAILED when the SDK is not
                    // logged in; the callback gets the exception message, or an empty string when
                    // there is no exception.
                    connectionStatus = ConnectionStatus.DISCONNECTED;

                    if (callback != null) {
                        callback.onResult(ResultCallBack.StatusCode.FAILED, null, e != null ? e.getMessage() : "");
                    }

                    LogTraceUtils.logSendResult(ResultCallBack.StatusCode.FAILED);
                }
            }
        });
    }

    @Override
    public void deleteMessage2(Message message, ResultCallBack callback) {

        // The conversation is looked up and the listener notified before the SDK deletes the
        // message.
        Conversation conversation = ConversationRecord.getInstance().findConversation(message.getPartnerId());

        if(conversationListener != null)
        {
            conversationListener.onChanged(conversation);
        }

        IMMessage deleteMessage = CtripIMConvertUtils.message2Messsage(message);

        // A file message whose upload is still running, keyed by its local id, has its uploader
        // cancelled so that the upload does not continue for a deleted message.
        if( deleteMessage!= null
                && deleteMessage.getContent() != null
                && deleteMessage.getContent() instanceof IMFileMessage
                && IMSendMessageManager.isUploading(deleteMessage.getLocalId())) {

            CtripFileUploader ftpUploader = IMSendMessageManager.getCurrentInstance(deleteMessage.getLocalId());
            if (ftpUploader != null)
            {
                ftpUploader.cancelAll();
            }
        }

        IMSDK.getService(IMConversationService.class).deleteMessage(deleteMessage);

        // SUCCESS is reported as soon as the SDK delete call returns; no result from the delete is
        // awaited.
        if (callback != null) {
            callback.onResult(ResultCallBack.StatusCode.SUCCESS, null, null);
        }
    }

    /**
     * 重连
     */
    @Override
    public void compensateConnect(boolean skipIfConnected, final ResultCallBack callback) {

        // Connects when skipIfConnected is false or the SDK is not connected; with skipIfConnected
        // true and a live connection nothing happens and the callback is never invoked.
        if (!skipIfConnected || !(IMSDK.getService(IMConnectionService.class).isConnected())) {
            IMSDK.getService(IMConnectionService.class).connect(true, new IMResultCallBack() {
                @Override
                public void onResult(ErrorCode errorCode, Object data, Exception exception) {

                    L.d("connectCompensate result = " + errorCode);

                    if (callback == null) {
                        return;
                    }

                    if (errorCode == ErrorCode.SUCCESS) {
                        callback.onResult(ResultCallBack.StatusCode.SUCCESS, null, null);
                    } else {
                        // Every non-SUCCESS code collapses to FAILED with no error text.
                        callback.onResult(ResultCallBack.StatusCode.FAILED, null, null);
                    }
                }
            });
        }
    }

    /**
     * 发送消息
     *
     * @param msg
     * @param callback
     */
    @Override
    public void sendMessage2(final Message msg, final SendMessageCallBack callback) {

        // Exceptions thrown while converting or submitting the message are only printed, and in
        // that case the callback is not called.
        try {
            if (msg == null) {
                if (callback == null) {
                    return;
                }

                // A null message produces an ERROR result that carries the null message itself.
                callback.onSendResult(msg, MessageSendStatus.ERROR, "message is null");
            } else {
                // The converted message's local id is what the send callbacks use to update the
                // stored record.
                final IMMessage imMessage = CtripIMConvertUtils.message2Messsage(msg);

                LogTraceUtils.logLocalMessage(msg);

                IMSDK.getService(IMChatService.class).sendMessage(imMessage, new IMUploadAndSendMessageCallBack() {

                    @Override
                    public void onUploaded(CtripFileUploader.UploadResultInfo uploadResultInfo) {
                        // After a video upload, the remote URL and cover are copied into the app
                        // message's content, which is cast to VideoMessage, and saved against the
                        // local id.
                        String remoteUrl = uploadResultInfo.remoteFilePath;
                        String remoteCoverUrl = uploadResultInfo.coverUrl;

                        VideoMessage videoMessage = (VideoMessage) msg.getContent();
                        videoMessage.setUrl(remoteUrl);
                        videoMessage.setCover(remoteCoverUrl);

                        msg.setContent(videoMessage);
                        MessageRecord.getSharedInstance().updateVideoUrlAndCover(imMessage.getLocalId(), remoteUrl, remoteCoverUrl);

                        LogTraceUtils.logVideoUpload(msg, uploadResultInfo);
                    }

                    @Override
                    public void onSent(IMMessage message,
                                       ctrip.android.imlib.nodb.sdk.constant.MessageSendStatus status,
                                       String errorMsg) {

                        L.d("sendMessage status = " + status);

                        // A null SDK message is reported as ERROR against the caller's original
                        // message, and no record is updated.
                        if (message == null) {
                            if (callback != null) {
                                callback.onSendResult(msg, MessageSendStatus.ERROR, errorMsg);
                            }

                            LogTraceUtils.logMessageReason(msg, "send message is null");
                            return;
                        }

                        // 更新MessageRecord Database
                        MessageRecord messageRecord = MessageRecord.getSharedInstance();
                        // The converted status is stored against the local id and is also the
                        // status later passed to the callback.
                        MessageSendStatus eStatus = CtripIMConvertUtils.sendStatus2SendStatus(status);

                        messageRecord.updateSendStatus(eStatus,
                                message.getLocalId(),
                                null);

                        // The server message id is copied only when it is non-empty and not "-1",
                        // so an unassigned id never overwrites the record.
                        if (!TextUtils.isEmpty(message.getMessageId()) && !StringUtils.isEquals("-1", message.getMessageId())) {
                            messageRecord.updateMessageId(message.getMessageId(), message.getLocalId());
                            msg.setMessageId(message.getMessageId());
                        }

                        // Only on SENT are the send time, the message's own time and the
                        // conversation's last-message time updated.
                        if (status == ctrip.android.imlib.nodb.sdk.constant.MessageSendStatus.SENT) {

                            // 更新MessageRecord Database
                            messageRecord.updateSendTime(message.getSentTime(), message.getLocalId());
                            msg.setSendTime(message.getSentTime());

                            // 最后发送消息时间
                            ConversationRecord.getInstance().updateLastMsgTime(message.getSentTime(), msg.getPartnerId());

                            // 更新AudioMessage
                            if (message.getContent() instanceof IMAudioMessage) {
                                // Audio: the stored record is re-read by local id, given the
                                // remote URL, and written back by message id, which the step above
                                // has already set when it was valid.
                                Message sendedMessage = messageRecord.getMessage(message.getLocalId(), null);
                                AudioMessage audioMessage = (AudioMessage) sendedMessage.getContent();
                                audioMessage.setUrl(((IMAudioMessage) message.getContent()).getUrl());
                                messageRecord.updateAudioContent(sendedMessage.getMessageId(), audioMessage);
                            } else if (message.getContent() instanceof IMImageMessage) { // 更新ImageMessage
                                // Image: only the in-memory message receives the remote image URL;
                                // no record write happens here.
                                IMImageMessage currentMsg = (IMImageMessage) message.getContent();
                                ImageMessage imageMessage = (ImageMessage) msg.getContent();
                                imageMessage.setImageUrl(currentMsg.getImageUrl());
                                msg.setContent(imageMessage);
                            }
                        } else if (status == ctrip.android.imlib.nodb.sdk.constant.MessageSendStatus.ERROR) {
                            LogTraceUtils.logMessageReason(msg, errorMsg);
                        }

                        // The callback runs after all record updates, so a listener that re-reads
                        // the database sees the new status, id and time.
                        if (callback != null) {
                            callback.onSendResult(msg, eStatus, errorMsg);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注销
     */
    @Override
    public void disconnect() {

        // 反注册eventbus
        unregisterEventBus();

        // Order: EventBus is unregistered, the SDK listeners are removed, the SDK logs out with no
        // callback, and only then is the cached status set to DISCONNECTED.
        IMSDK.getService(IMChatService.class).removeChatListener(this, null);
        IMSDK.getService(IMConnectionService.class).removeConnectionListener(this);

        IMSDK.getService(IMLoginService.class).logout(null);

        this.connectionStatus = ConnectionStatus.DISCONNECTED;

        LogTraceUtils.logRecallResult(ResultCallBack.StatusCode.SUCCESS);
    }

    @Override
    public void getConnectionStatus(ResultCallBack<ConnectionStatus> callback) {
        if (callback != null) {
            // Reports the cached field rather than querying the SDK, and always with SUCCESS.
            callback.onResult(ResultCallBack.StatusCode.SUCCESS, this.connectionStatus, null);
        }
    }

    @Override
    public void setConversationListener(OnConversationChangedListener listener) {
        // A null listener is ignored and the previous one is kept, as in the other two setters.
        if (listener == null) {
            return;
        }

        this.conversationListener = listener;
    }

    @Override
    public void onSessionChanged(String newSessionId) {

    }

    @Override
    public void setReceiveListener(OnReceiveMessageListener listener) {
        if (listener == null) {
            return;
        }

        this.receiveListener = listener;
    }

    @Override
    public void setConnectionStatusListener(OnConnectionStatusChangedListener listener) {

        if (listener == null) {
            return;
        }

        this.connectionStatusListener = listener;
    }

    @Override
    public void init(Context context) {

        // Both holders are filled before IMSDK.init; isAppInForeground later reads each of them.
        BaseContextUtil.setAppContext(context);
        FoundationContextHolder.setContext(context);

        IMSDKOptions options = new IMSDKOptions();
        // the chat hosts as they are set now, which the SDK's init copies back
        options.ENV_HOST_FAT_FOR_OPENIM = IMSDKConfig.getEnvHostFatForOpenim();
        options.ENV_HOST_UAT_FOR_OPENIM = IMSDKConfig.getEnvHostUatForOpenim();
        options.ENV_HOST_PRD_FOR_OPENIM = IMSDKConfig.getEnvHostPrdForOpenim();
        // SDK logging mirrors the app's debug flag.
        if(IMPlusEnvUtils.isDebugEnable()) {
            options.enableLog = true;
        } else {
            options.enableLog = false;
        }

        // FAT and UAT map to the same SDK environments; any other value, including an unrecognised
        // one, maps to PRD.
        if (IMPlusEnvUtils.getEnvType() == IMPlusEnv.FAT) {
            options.envType = EnvType.FAT;
        } else if (IMPlusEnvUtils.getEnvType() == IMPlusEnv.UAT) {
            options.envType = EnvType.UAT;
        } else {
            options.envType = EnvType.PRD;
        }

        // Account type B maps to 1; C and any other type map to 0.
        if (IMPlusAccountManager.getInstance().getAccountType() == AccountType.B) {
            options.accountType = 1;
        } else if (IMPlusAccountManager.getInstance().getAccountType() == AccountType.C) {
            options.accountType = 0;
        } else {
            options.accountType = 0;
        }

        IMSDK.init(ContextHolder.getContext(), null, IMPlusSettingManager.getInstance().getServiceCode(), options);
        // Resetting to DISCONNECTED ensures that the next login2 does not skip the actual login.
        this.connectionStatus = ConnectionStatus.DISCONNECTED;
    }

    @Override
    public void onChanged(int connectionStatus) {

        // The integer status from the SDK is converted once, cached, forwarded to the listener and
        // logged.
        this.connectionStatus = CtripIMConvertUtils.convertConnectionStatus(connectionStatus);

        if (this.connectionStatusListener != null) {
            this.connectionStatusListener.onChanged(this.connectionStatus);
        }

        LogTraceUtils.logConnectionStatus(this.connectionStatus);
    }

    @Subscribe
    public void onEvent(IMMessageEvent event) {

        L.d("receive imlib Message Event");
        // Only MESSAGE_MULTIEND_READ is handled; its list is copied into a CopyOnWriteArrayList
        // and fed into the normal receive path, which takes the batch branch when there is more
        // than one message.
        switch (event.getEvent()) {
            case MESSAGE_MULTIEND_READ:
                L.d("receive imlib Message Event : MESSAGE_MULTIEND_READ");
                List<IMMessage> msgList = event.getMsgList();
                if (CollectionUtils.isEmpty(msgList)) {
                    return;
                }

                onReceiveMessage(new CopyOnWriteArrayList<IMMessage>(msgList));

                break;
            default:
                break;
        }
    }

    @Override
    public void onMessageSyncStatusChange(int status, boolean hasMsg) {
        L.d("onReceiveMessageReceipt ");
    }

    @Override
    public void onReceiveMessage(List<IMMessage> messages) {

        L.d("IMChannel ctrip onReceiveMessage ");

        // A null or empty list is dropped without notifying anyone.
        if (CollectionUtils.isEmpty(messages)) {
            return;
        }

        // 针对单个消息的处理
        if (messages.size() == 1) {
            // A single message is converted, logged with whether getFromTCP() equals 1, filtered
            // through MessageUtils, and delivered through onReceiveMessage only if it passes.
            IMMessage imMessage = messages.get(0);
            if (imMessage == null) {
                return;
            }

            Message newMsg = CtripIMConvertUtils.message2Messsage(imMessage);

            LogTraceUtils.logMessagesReceived(newMsg, null, imMessage.getFromTCP() == 1);

            if (MessageUtils.notHandleMsgFromIMLib(newMsg)) {
                LogTraceUtils.logFilteredIMMessage(imMessage);
                return;
            }

            if (receiveListener != null) {
                receiveListener.onReceiveMessage(newMsg);
            }
        } else {

            // Batch path: null inputs and messages that convert to null or are filtered are
            // skipped, and the rest go to onReceiveMessages; for example, three messages with one
            // filtered deliver a list of two, and a list can be empty if all are skipped.
            List<Message> list = new ArrayList<>();
            for (IMMessage imMessage : messages) {
                if (imMessage == null) {
                    continue;
                }

                Message newMsg = CtripIMConvertUtils.message2Messsage(imMessage);

                if (newMsg == null || MessageUtils.notHandleMsgFromIMLib(newMsg)) {

                    LogTraceUtils.logFilteredIMMessage(imMessage);
                    continue;
                }
                list.add(newMsg);
            }

            LogTraceUtils.logMessagesReceived(null, list, false);

            if (receiveListener != null) {
                receiveListener.onReceiveMessages(list);
            }
        }
    }

    /**
     * 收到消息接收回执
     *
     * @param messageId
     * @param readerId
     * @param readTime
     */
    @Override
    public void onReceiveMessageReceipt(final String messageId, final String readerId, final long readTime) {
        L.d("onReceiveMessageReceipt ");

        // The message id is marked read on a background thread, so this callback returns without
        // waiting for the database write.
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                MessageRecord.getSharedInstance().markReceiptRead(messageId);
            }
        });
    }

    @Override
    public void onReceiveTypingMessage(int type, String sender, String content) {
        L.d("onReceiveMessageReceipt ");
    }

    @Override
    public void onRecvRevokeMessageNotification(IMRevokeMessageNotification rmn) {
        L.d("onRecvRevokeMessageNotification ");

        // The stored message is found by its remote message id, with an empty local id; unknown
        // messages are ignored.
        Message message = MessageRecord.getSharedInstance().getMessage("", rmn.message.getMessageId());

        if (message == null) {
            return;
        }

        // A sender equal to the current uid, ignoring case, sets SELF_REVOKE as the send status;
        // the sender "system" sets SYSTEM_REVOKE as the read status; any other sender sets
        // OTHER_REVOKE as the read status.
        String preFixId = rmn.fromUserId;
        if (preFixId.equalsIgnoreCase(IMPlusAccountManager.getInstance().getUid())) {
            message.setSendStatus(MessageSendStatus.SELF_REVOKE);
        } else if (preFixId.equalsIgnoreCase("system")) {
            message.setReadStatus(MessageReadStatus.SYSTEM_REVOKE);
        } else {
            message.setReadStatus(MessageReadStatus.OTHER_REVOKE);
        }

        // The receive listener sees the revoked message before the record is updated.
        if (receiveListener != null) {
            receiveListener.onReceiveMessage(message);

        }

        MessageRecord.getSharedInstance().updateMessageStatus(message);
        // For a self system revoke, the send status is additionally overwritten with ERROR, both
        // in memory and in the record keyed by message id.
        if (MessageUtils.isSelfSystemRevokeMessage(message)) {
            message.setSendStatus(MessageSendStatus.ERROR);
            MessageRecord.getSharedInstance().updateSendStatus(MessageSendStatus.ERROR, null, message.getMessageId());
        }

        Conversation conversation = ConversationRecord.getInstance().findConversation(message.getPartnerId());

        // The conversation listener is called only when both the conversation and the listener
        // exist.
        if (conversation != null && conversationListener != null) {
            conversationListener.onChanged(conversation);
        }
    }

    /**
     * 发送撤回消息
     */
    @Override
    public void revokeMessage(final Message msg, final ResultCallBack callback) {

        final IMMessage imMessage = CtripIMConvertUtils.message2Messsage(msg);
        IMSDK.getService(IMChatService.class).revokeMessage(imMessage, new IMResultCallBack<IMMessage>() {
            @Override
            public void onResult(ErrorCode errCode, IMMessage data, Exception e) {

                // With a null callback, the revoke result is ignored and msg is not updated.
                if (callback == null) {
                    return;
                }

                if (errCode == ErrorCode.SUCCESS) {
                    // On success, the caller's message takes its send status from the message the
                    // SDK returns, and that same message object is handed back.
                    msg.setSendStatus(CtripIMConvertUtils.sendStatus2SendStatus(data.getSendStatus()));

                    callback.onResult(ResultCallBack.StatusCode.SUCCESS, msg, "");
                } else {
                    callback.onResult(ResultCallBack.StatusCode.FAILED, msg, e != null ? e.getMessage() : "");
                }
            }
        });
    }

}
