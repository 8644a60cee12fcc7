/*
 * Keeps one XMPP TCP connection for the IM SDK. It logs in, sends IMMessage objects as JSON-bodied
 * stanzas, and turns incoming message and IQ stanzas into IMChatManager events. Each send is
 * tracked twice under the same id: the IMMessage in sendingMessageMap and the raw stanza in
 * xmppMessageQuene. A delayed Handler message times the send out unless a send_result ack arrives
 * first. Screen-on and network broadcasts, foregrounding, ping failure and connection events lead
 * to checkConnection or reconnect, unless disconnect has set isNormalDisconnect. doOnStart creates
 * and registers the broadcast receiver, and reset detaches every listener before closing the
 * connection.
 */
package ctrip.android.imlib.nodb.sdk.communication.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import ctrip.android.imlib.nodb.sdk.IMSDK;
import ctrip.android.imlib.nodb.sdk.callback.LifecycleManager;
import ctrip.android.imlib.nodb.sdk.config.IMSDKConfig;
import ctrip.android.imlib.nodb.sdk.config.IMXmppConfig;
import ctrip.android.imlib.nodb.sdk.constant.ConversationType;
import ctrip.android.imlib.nodb.sdk.constant.EnvType;
import ctrip.android.imlib.nodb.sdk.constant.MessageDirection;
import ctrip.android.imlib.nodb.sdk.constant.MessagePlayStatus;
import ctrip.android.imlib.nodb.sdk.constant.MessageReceivedStatus;
import ctrip.android.imlib.nodb.sdk.constant.MessageSendStatus;
import ctrip.android.imlib.nodb.sdk.conversation.IMConversationSyncManager;
import ctrip.android.imlib.nodb.sdk.db.store.CTChatMessageDbStore;
import ctrip.android.imlib.nodb.sdk.db.util.IMLogger;
import ctrip.android.imlib.nodb.sdk.event.IMConnectionEvent;
import ctrip.android.imlib.nodb.sdk.login.IMLoginService;
import ctrip.android.imlib.nodb.sdk.manager.IMChatManager;
import ctrip.android.imlib.nodb.sdk.manager.IMConnectManager;
import ctrip.android.imlib.nodb.sdk.manager.IMConversationManager;
import ctrip.android.imlib.nodb.sdk.manager.IMLoginManager;
import ctrip.android.imlib.nodb.sdk.manager.IMManager;
import ctrip.android.imlib.nodb.sdk.model.IMConversation;
import ctrip.android.imlib.nodb.sdk.model.IMMessage;
import ctrip.android.imlib.nodb.sdk.model.IMMessageContent;
import ctrip.android.imlib.nodb.sdk.model.IMRevokeMessageNotification;
import ctrip.android.imlib.nodb.sdk.ubt.CTChatLogWriteUtil;
import ctrip.android.imlib.nodb.sdk.ubt.CtripActionLogUtil;
import ctrip.android.imlib.nodb.sdk.utils.ChatDateUtil;
import ctrip.android.imlib.nodb.sdk.utils.MessageUtil;
import ctrip.android.imlib.nodb.sdk.utils.ThreadUtil;
import ctrip.android.imlib.nodb.sdk.utils.XmppUtil;
import ctrip.android.jivesoftware.smack.ConnectionConfiguration;
import ctrip.android.jivesoftware.smack.ConnectionListener;
import ctrip.android.jivesoftware.smack.SmackException;
import ctrip.android.jivesoftware.smack.StanzaListener;
import ctrip.android.jivesoftware.smack.XMPPConnection;
import ctrip.android.jivesoftware.smack.XMPPException;
import ctrip.android.jivesoftware.smack.filter.FlexibleStanzaTypeFilter;
import ctrip.android.jivesoftware.smack.packet.EmptyResultIQ;
import ctrip.android.jivesoftware.smack.packet.IQ;
import ctrip.android.jivesoftware.smack.packet.Presence;
import ctrip.android.jivesoftware.smack.packet.Stanza;
import ctrip.android.jivesoftware.smack.packet.UnparsedIQ;
import ctrip.android.jivesoftware.smack.packet.id.StanzaIdUtil;
import ctrip.android.jivesoftware.smack.tcp.XMPPTCPConnection;
import ctrip.android.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import ctrip.android.jivesoftware.smackx.debugger.android.Logger;
import ctrip.android.jivesoftware.smackx.ping.PingFailedListener;
import ctrip.android.jivesoftware.smackx.ping.PingManager;
import ctrip.android.jxmpp.jid.impl.JidCreate;
import ctrip.android.jxmpp.jid.parts.Resourcepart;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 实时消息管理类，包含注册消息监听器（具体消息通知）、连接、断开连接、
 * 网络变化处理、手机屏幕解锁触发连接检查以及发送消息、向好友发送输入中状态消息
 */
public class IMXMPPManager extends IMManager {

    /**
     * CONNECT_ERROR_CODE and SEND_ACK_ERROR_CODE are passed to logSendRecvMessageAckError, which
     * writes them as the code tag of the dev_imtcp_error trace.
     */
    private static final int SHUTDOWN_CODE = 1000;
    private static final int CONNECT_ERROR_CODE = 1001;
    private static final int ONCLOSE_ERROR_CODE = 1002;
    private static final int SEND_ACK_ERROR_CODE = 1004;
    /**
     * Once sendFailCount reaches this many timed-out stanzas, getSendMsgTimeout switches from
     * SEND_MSG_TIMEOUT_MS to SEND_MSG_TIMEOUT_SHORT_MS.
     */
    private static final int FAIL_TIME_SWITCH = 3;

    /**
     * This is the Handler what code for the per-send timeout. It only lives in
     * xmppMonitorhandler's message space, so sharing the value 1001 with CONNECT_ERROR_CODE causes
     * no clash.
     */
    private static final int SEND_MSG_TIMEOUT = 1001;
    /**
     * The normal send timeout of 10 000 ms also serves as the default ping reply timeout in
     * registerPingListener.
     */
    private static final int SEND_MSG_TIMEOUT_MS = 10 * 1000;
    private static final int SEND_MSG_TIMEOUT_SHORT_MS = 5 * 1000;

    // XMPP连接对象
    private XMPPTCPConnection mXMPPConnection;
    /**
     * Built once by initXMPPConnection and reused while non-null. The user name and password given
     * to a later init are therefore ignored until closeXMPPConnection clears this field.
     */
    private XMPPTCPConnectionConfiguration mXMPPConnectionConfig = null;
    // ping连通对象
    private PingManager mPingManager = null;
    // ping失败监听
    private PingFailedListener mPingFailedListener = null;
    // xmpp消息监听
    private StanzaListener mStanzaListener = null;
    // xmpp IQ消息监听
    private StanzaListener mIQStanzaListener = null;
    // xmpp 连接通知监听
    private ConnectionListener mConnectionListener = null;
    // 同步广播接收者
    private IMSyncReceiver mSyncReceiver = null;
    // 断线重连管理类
    private IMReconnectManager mReconnectManager = null;
    // 生命周期切换广播
    private LifecycleManager.Listener mLifecycleListener = null;

    // 用于记录发送中的消息 key: localId, value: Message
    private static ConcurrentHashMap<String, IMMessage> sendingMessageMap = new ConcurrentHashMap<String, IMMessage>();
    // 用于记录发给服务器但是没有收到响应的消息 key: stanzaId, value: Message
    private ConcurrentHashMap<String, ctrip.android.jivesoftware.smack.packet.Message> xmppMessageQuene = new ConcurrentHashMap<>();

    /**
     * Counts stanzas marked as timed out by sendFail since the last send_result ack, which sets it
     * back to 0.
     */
    private int sendFailCount = 0;

    private IMLogger logger = IMLogger.getLogger(IMXMPPManager.class);
    // 静态实例
    private static IMXMPPManager instance = new IMXMPPManager();
    /**
     * For these bizType values, onReceiveNotifyMessage drops a notify message after it has already
     * been acked, so no IMMessage event is raised for them.
     */
    private static final List<String> msgNoNeedToInsert = Arrays.asList("1101", "1321", "1322", "1323", "1324", "116", "1336", "1337", "1344");

    /**
     * Static flag, set by disconnect and cleared by xmppLogin. While it is true, screen-on,
     * network-change and foreground events do not check or restore the connection.
     */
    private static boolean isNormalDisconnect = false;

    /**
     * Returns the single instance created eagerly at class load, so every caller shares its
     * connection, maps and counters.
     */
    public static IMXMPPManager instance() {
        return instance;
    }

    /**
     * Runs on the main looper, while acks arrive on Smack listener threads. sendFail and
     * tryReSendMessage both take this object's monitor, so the timeout path and the resend path
     * never interleave.
     */
    private Handler xmppMonitorhandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A firing SEND_MSG_TIMEOUT means at least one stanza waited its full timeout without
            // an ack. All queued stanzas are then failed together, including ones whose own timer
            // had not expired yet, and a reconnect is requested.
            if (msg.what == SEND_MSG_TIMEOUT) {
                sendFail();
                if (mReconnectManager != null)
                    mReconnectManager.reconnect();
            }
        }
    };

    /**
     * Fails every stanza still queued at once. All pending timeout messages are removed first,
     * because the queue is cleared below and their timers would otherwise still fire, each asking
     * the handler for another reconnect. The current port's weight is then lowered through
     * downPortWeight.
     */
    private synchronized void sendFail() {
        xmppMonitorhandler.removeMessages(SEND_MSG_TIMEOUT);
        if (mXMPPConnection != null) {
            mXMPPConnection.downPortWeight();
        }
        if (xmppMessageQuene.size() > 0) {
            for (Map.Entry<String, ctrip.android.jivesoftware.smack.packet.Message> entry : xmppMessageQuene.entrySet()) {
                ctrip.android.jivesoftware.smack.packet.Message msg = entry.getValue();
                Logger.getLogger().wirteLog("发送消息失败:" + msg.toString(), null);
                // This lookup works because sendMessage uses the IMMessage local id as the stanza
                // id. The entry stays in sendingMessageMap, so a late send_result ack for the same
                // id can still move the message from TIMEOUT to SENT or ERROR.
                IMMessage message = sendingMessageMap.get(msg.getStanzaId());
                if (message != null) {
                    message.setTcpSendTimeTime(msg.messageSendTime);
                    message.setSendStatus(MessageSendStatus.TIMEOUT);
                    IMChatManager.instance().triggerSendMessageAckEvent(message);
                }
                // Counted per stanza, so three stanzas timing out together already reach
                // FAIL_TIME_SWITCH. Example: 3 queued stanzas fail, the count becomes 3, and the
                // next sends wait only 5 000 ms.
                sendFailCount++;
                Map<String, String> tags = new HashMap<String, String>();
                tags.put("type", "sendfail");
                tags.put("msgId", msg.getStanzaId());
                tags.put("isRetry", "0");
                tags.put("msgType", msg.getType() != null ? msg.getType().toString() : "");
                tags.put("body", msg.toString() + msg.getBody());
                if (mXMPPConnection != null) {
                    tags.put("port", mXMPPConnection.getPort() + "");
                }
                // The monitored value is the wait in seconds since the stanza was first queued.
                // Example: queued at 1 000 ms and failed at 11 000 ms logs 10.0.
                CtripActionLogUtil.logMonitor("o_imtcp_status", (System.currentTimeMillis() - msg.messageSendTime) / 1000.0, tags);
            }
            // Clearing here means a later reconnectionSuccessful has nothing to resend for these
            // stanzas.
            xmppMessageQuene.clear();
        }
    }

    /*
     * 初始化XMPP连接
     */
    private void initXMPPConnection(String userJidString, String password) {
        // Builds the connection object without connecting it. Every exception is caught, so the
        // o_im_tcp_init trace is written with either init success or init fail plus the error
        // text.
        Map<String, String> tags = new HashMap<String, String>();
        try {
            logger.d("IMXMPPManager Construct");
            // xmppResource also stores the resource in the static CLIENT_RESOURCE, which
            // sendMessage, sendTypingMessageToUserId and auth later append to JIDs.
            String xmppResource = xmppResource();
            // The Smack logger writes its files into the IMLog folder under the app's files
            // directory.
            Logger.getLogger().setFilePath(ctx.getFilesDir().getAbsolutePath() + "/IMLog");
            // Security mode is disabled, and the Smack debugger is on in every environment except
            // PRD.
            if (mXMPPConnectionConfig == null) {
                XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder()
                        .setUsernameAndPassword(userJidString, password)
                        .setXmppDomain(IMXmppConfig.getXmppDomain())
                        .setHost(IMXmppConfig.getXmppHost())
                        .setResource(xmppResource)
                        .setPort(IMXmppConfig.getXmppPort())
                        .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                        .setDebuggerEnabled(IMSDK.getSDKOptions().envType != EnvType.PRD);

                mXMPPConnectionConfig = builder.build();
            }
            // A new connection object is made on every call, even when the configuration is the
            // cached one. Stream management and resumption are off, so unacked sends are recovered
            // only through xmppMessageQuene, tryReSendMessage and sendFail.
            mXMPPConnection = new XMPPTCPConnection(mXMPPConnectionConfig);
            mXMPPConnection.setUseStreamManagement(false);
            mXMPPConnection.setUseStreamManagementResumption(false);
            // IMReconnectManager is bound to this connection with automatic reconnection turned
            // on; reset later turns it off and drops the reference.
            mReconnectManager = IMReconnectManager
                    .getInstanceFor(mXMPPConnection);
            mReconnectManager.enableAutomaticReconnection();

            Logger.getLogger().wirteLog("----XMPP Init:isDeug-"+IMSDK.getSDKOptions().enableLog+"Host-"+IMXmppConfig.getXmppHost(),null);

            tags.put("init", "success");
            logger.e("imlib initXMPPConnection ok");
        } catch (Exception e) {
            tags.put("init", "fail");
            tags.put("error", e.getMessage());
            logger.e("imlib initXMPPConnection error", e);
        }
        CtripActionLogUtil.logTrace("o_im_tcp_init", tags);
    }

    /*
     * 检查连接，ping失败时重连
     */
    public void checkConnection() {
        // Runs a blocking ping. The screen-on and foreground paths hand this method to
        // ThreadUtil.threadWork, so it stays off the broadcast and main threads.
        logger.e("checkConnection");
        String op = "";
        try {
            // With no connection or no ping manager, as before xmppLogin or after reset, nothing
            // is attempted and the trace records an empty step.
            if (mXMPPConnection != null && mPingManager != null) {
                    logger.e("checkConnection & start ping ");
                    // pingMyServer(true) notifies the registered PingFailedListener when the ping
                    // fails, and that listener calls reconnect. A NotConnectedException or an
                    // interrupt skips the listener and goes straight to reconnect below.
                    mPingManager.pingMyServer(true);
                    op = "start ping";
                } else {
                    op = "";
                }
        } catch (SmackException.NotConnectedException | InterruptedException e) {
            if (mReconnectManager != null) {
                logger.e("checkConnection & start reconnect ");
                mReconnectManager.reconnect();
                op = "start reconnect";
            } else {
                op = "reconnect instance is null";
            }
        }
        Map<String, String> linkInfo = new HashMap<>();
        linkInfo.put("status", "checkConnection");
        linkInfo.put("step", op);
        CtripActionLogUtil.logTrace("o_imtcp_process", linkInfo);
    }

    /*
     * 连接
     */
    private boolean connect() {
        // Returns true at once when the socket is already connected. Any failure is only printed
        // and logged, giving false, and no reconnect is requested. Unlike xmppLogin, this method
        // never logs in.
        logger.d("enter connect method; connected = " + mXMPPConnection.isConnected());
        if (mXMPPConnection.isConnected()) {
            return true;
        }
        try {
            mXMPPConnection.connect();
            return true;
        } catch (XMPPException e) {
            e.printStackTrace();
            logger.d("Error while connecting");
        } catch (Exception e) {
            e.printStackTrace();
            logger.d("Error while connecting to server");
        }
        return false;
    }

    /*
     * 发送消息到XMPP服务器
     */
    private void sendXmppMessage(ctrip.android.jivesoftware.smack.packet.Message message) {
        try {
            // The stanza is queued and its timer armed before sending. A failed or skipped send
            // therefore still ends in an ack, a resend after reconnection, or sendFail when the
            // timer fires. With a null connection nothing is sent, but the timer still runs.
            putSendingXMPPMessageInQuene(message);
            if (mXMPPConnection != null) {
                mXMPPConnection.sendStanza(message);
            }
            Map<String, String> logInfo = new HashMap<>();
            logInfo.put("msgId", message.getLocalId());
            logInfo.put("type", message.getType() != null ? message.getType().toString() : "");
            logInfo.put("body", message.toString() + message.getBody());
            CtripActionLogUtil.logMetrics("o_imtcp_send_message", 0.0, logInfo);
        } catch (SmackException.NotConnectedException | InterruptedException e) {
            // When the connection is down, the stanza stays queued and a reconnect is requested.
            // reconnectionSuccessful later calls tryReSendMessage for it.
            Logger.getLogger().wirteLog("发送消息链路未建立链接:" + message.toString(), e);
            if (mReconnectManager != null) {
                mReconnectManager.reconnect();
            }
        }
    }


    /*
     * 向对方发送消息状态信息
     */
    private void sendInputStateMessage(ctrip.android.jivesoftware.smack.packet.Message msg) {
        // Typing stanzas skip xmppMessageQuene and the timer. A lost one is never retried, timed
        // out or counted in sendFailCount; a send error is only written to the log file.
        try {
            if (mXMPPConnection != null) {
                mXMPPConnection.sendStanza(msg);
            }
        } catch (SmackException.NotConnectedException | InterruptedException e) {
            Logger.getLogger().wirteLog("发送消息链路未建立链接:" + msg.toString(), e);
        }
    }

    /**
     * Produces a bracketed list of the exception text plus at most four stack frames. The check
     * runs before each add: once the list holds the text and four frames, size-1 is 4 and the loop
     * stops. Example: a 10-frame trace gives [e, at f0, at f1, at f2, at f3]. A null exception
     * gives an empty string.
     */
    private String getExceptionDetailInfor(Throwable exception) {
        if (exception == null) {
            return "";
        }
        List<String> details = new ArrayList<>();
        details.add(exception.toString());
        StackTraceElement[] stackTraceElements = exception.getStackTrace();
        for (StackTraceElement element : stackTraceElements) {
            if (details.size() - 1 >= 4) { // 打4行，会截取前面4行
                break;
            }
            details.add("at " + element.toString());
        }
        return details.toString();
    }

    /**
     * Writes a dev_imtcp_error trace with the given code and the shortened exception text.
     * xmppLogin uses it for connection failures and sendMessageReceiveAckToServer for failed acks.
     */
    private void logSendRecvMessageAckError(int errorCode, Throwable throwable) {
        Map<String, Object> logInfo = new HashMap<>();
        logInfo.put("code", errorCode);
        logInfo.put("error", getExceptionDetailInfor(throwable));
        CtripActionLogUtil.logDevTrace("dev_imtcp_error", logInfo);
    }


    /**
     * Acknowledges a notice IQ with an EmptyResultIQ built from the received one. It copies the
     * chat type, message type, category ids, message code, version and local id, and stamps
     * createTime with the current epoch milliseconds. A send failure is only logged, and the
     * caller still processes the IQ.
     */
    private void sendIQReceiveAckToServer(IQ stanza) {
        if (stanza != null) {
            try {
                IQ iq = new EmptyResultIQ(stanza);
                iq.setRealChatType(stanza.getRealChatType());
                iq.setMsgType(stanza.getMsgType());
                iq.setCategoryId(stanza.getCategoryId());
                iq.setCategorySubId(stanza.getCategorySubId());
                iq.setCreateTime(String.valueOf(System.currentTimeMillis()));
                iq.setMessageCode(stanza.getMessageCode());
                iq.setVersion(stanza.getVersion());
                iq.setLocalId(stanza.getLocalId());

                mXMPPConnection.sendStanza(iq);
            } catch (SmackException.NotConnectedException | InterruptedException e) {
                Logger.getLogger().wirteLog("重试发送消息ACK异常:" + stanza, e);
            }
        }
    }

    /*
     * 向服务器发送收到消息的Ack
     */
    private void sendMessageReceiveAckToServer(ctrip.android.jivesoftware.smack.packet.Message stanza) {
        // Sends a notify_ack to the server's service domain that reuses the received stanza id, so
        // the ack names exactly the delivered message. A null stanza is ignored. A failed send is
        // logged and reported with SEND_ACK_ERROR_CODE, and the message is still handled
        // afterwards.
        if (stanza != null) {
            try {
                /* 发送Ack返回给服务器 */
                ctrip.android.jivesoftware.smack.packet.Message message = new  ctrip.android.jivesoftware.smack.packet.Message();
                message.setType(ctrip.android.jivesoftware.smack.packet.Message.Type.notify_ack);
                message.setTo(mXMPPConnection.getXMPPServiceDomain());
                // Only the stanza id links this ack to the received message; no body or other
                // fields are copied.
                message.setStanzaId(stanza.getStanzaId());
                // send xmpp message to server
                mXMPPConnection.sendStanza(message);
            } catch (SmackException.NotConnectedException | InterruptedException e) {
                Logger.getLogger().wirteLog("重试发送消息ACK异常:" + stanza.toString(), e);
                logSendRecvMessageAckError(SEND_ACK_ERROR_CODE, e);
            }
        }
    }


    /**
     * Handles the two actions added in registerSyncReceiver; any other action does nothing.
     */
    private class IMSyncReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // On screen-on, the connection check runs on a worker thread only when the user has
            // not disconnected and a connection exists. The conversation sync with argument 5 runs
            // on every screen-on, even after a normal disconnect or before login.
            if (action.equals(Intent.ACTION_SCREEN_ON)) { // 屏幕解锁广播
                logger.d("sync 屏幕解锁广播...");
                if (!isNormalDisconnect && mXMPPConnection != null) {
                    logger.e("IMXMPPManager", "--onScreenOn--");
                    ThreadUtil.threadWork(new Runnable() {
                        @Override
                        public void run() {
                            checkConnection();
                        }
                    });
                }

                // 触发同步动作
                IMConversationSyncManager.instance().syncAllConversationsInfoAndMessages(5, null);
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) { // 网络切换广播
                logger.d("sync 网络状态已经改变");
                // The active network is read again here because the broadcast only signals a
                // change. A missing ConnectivityManager ends handling without any sync.
                ConnectivityManager connectivityManager = (ConnectivityManager) IMXMPPManager.this.ctx
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager == null) {
                    return;
                }

                NetworkInfo activeNetInfo = connectivityManager
                        .getActiveNetworkInfo();
                // Only an available active network triggers work. If the user has not disconnected
                // and a connection object exists, a reconnect is requested; a conversation sync
                // with argument 4 follows in either case. With no available network, only a log
                // line is written.
                if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                    // 获得网络类型
                    String connType = activeNetInfo.getTypeName();
                    //网络可用时重连
                    if (!isNormalDisconnect && mXMPPConnection != null) {
                        logger.e("IMXMPPManager", "OnNetWorkChange:" + connType);
                        if (mReconnectManager != null) {
                            mReconnectManager.reconnect();
                        }
                    }

                    logger.d("sync 当前网络名称：" + connType);
                    // 触发会话详情及消息同步
                    IMConversationSyncManager.instance().syncAllConversationsInfoAndMessages(4, null);
                } else {
                    logger.d("sync 没有可用网络");
                }
            }
        }
    }

    /**
     * 解析收到的iq消息
     */
    @SuppressWarnings("rawtypes")
    private void onReceiveIQMessage(@NonNull IQ iq) {
        // Unlike notify messages, IQs get no duplicate check against the message store: every IQ
        // addressed to the current account is raised as a receive event.
        String currentAccount = IMSDK.getService(IMLoginService.class)
                .currentAccount();

        // The sender comes from parseGroupChatSender on the full from JID. The recipient is
        // compared by bare name with the current account, ignoring case, and IQs for anyone else
        // are dropped.
        String senderJId = XmppUtil.parseGroupChatSender(iq.getFrom().toString()); //发送方
        String partnerJId = XmppUtil.parseBareName(iq.getTo().toString());  //接受方
        if (!partnerJId.equalsIgnoreCase(currentAccount)) {
            return;
        }
        IMMessage message = IQ2IMMessage(senderJId, partnerJId, iq);
        IMChatManager.instance().triggerMessageReceiveEvent(message);
    }


    /**
     * 解析收到的通知消息
     */
    private void onReceiveNotifyMessage(final ctrip.android.jivesoftware.smack.packet.Message message) {


        // The caller has already sent the notify_ack before any of these filters run. Null,
        // error-typed, bizType-less, filtered-bizType and foreign-recipient messages are therefore
        // acked but never raised as events.
        if (message == null) {
            return;
        }

        // Taken before any processing, so the o_imtcp_notify latency runs from the server
        // createTime to arrival in this method.
        long startTime = System.currentTimeMillis();

        String curMsgType = message.getMsgType();
        //错误类型的消息不处理
        if (message.getType() == ctrip.android.jivesoftware.smack.packet.Message.Type.error) {
            return;
        }

        String bizType = message.getBizType();
        if (TextUtils.isEmpty(bizType)) {
            return;
        }

        //按biztype过滤特定消息
        if (msgNoNeedToInsert.contains(bizType)) {
            return;
        }


        String currentAccount = IMSDK.getService(IMLoginService.class)
                .currentAccount();


        String partnerJId = null;
        String senderJId = null;
        // partnerJId is the bare recipient name; it must equal the current account, ignoring case,
        // or the message is dropped below.
        partnerJId = XmppUtil.parseBareName(message.getTo().toString());


        // For group chat the sender comes from parseGroupChatSender on the from JID. For other
        // types that result is kept only when it equals the current account; otherwise the bare
        // from name is used. When the kept sender equals the current account,
        // toChatMessageFromMessage marks the message as sent by this account.
        if (message.getType() == ctrip.android.jivesoftware.smack.packet.Message.Type.groupchat) {
            senderJId = XmppUtil.parseGroupChatSender(message.getFrom().toString());

        } else {

            //判断 sender 是否等于当前登录自己的账户
            senderJId = XmppUtil.parseGroupChatSender(message.getFrom().toString());
            if (TextUtils.isEmpty(senderJId) || !senderJId.equalsIgnoreCase(currentAccount)) {
                senderJId = XmppUtil.parseBareName(message.getFrom().toString());
            }



        }

        if (!partnerJId.equalsIgnoreCase(currentAccount)) {
            return;
        }

        IMMessage chatMessage;

        try {
            // Type 1009 with a body carries a messageId in JSON. The referenced message is looked
            // up in the store up to three times, with a 100 ms sleep after each miss, so this
            // listener thread can block about 300 ms when the message never appears.
            if (curMsgType.equalsIgnoreCase("1009") && !TextUtils.isEmpty(message.getBody())) {
                JSONObject cont = new JSONObject(message.getBody());
                String msgId = cont.optString("messageId");
                IMMessage message_exist = null;
                int time = 3;
                while (time > 0) {
                    message_exist = CTChatMessageDbStore.instance().messageForId(msgId);
                    if (message_exist != null) {
                        break;
                    } else {
                        try {
                            Thread.sleep(100L);
                        } catch (Exception e) {

                        }
                    }
                    time--;
                }

                // If the original message is found and isMessageHasRemoved returns false, a revoke
                // event and a change event for its conversation are raised. If it is already
                // removed, or never found after three tries, nothing is raised.
                if (message_exist != null) {
                    IMRevokeMessageNotification revokeMessageNotification = new IMRevokeMessageNotification(message, message_exist);
                    boolean isExist = CTChatMessageDbStore.instance().isMessageHasRemoved(msgId);
                    if (!isExist) {
                        IMChatManager.instance().triggerMessageRevoke(revokeMessageNotification);
                        ArrayList<IMConversation> conversationList = new ArrayList<IMConversation>();
                        conversationList.add(revokeMessageNotification.conversation);
                        IMConversationManager.instance().triggerConversationChangeEvent(conversationList);
                    }

                }

            } else {
                // toChatMessageFromMessage returns null for a stanza id already in the store. A
                // duplicate is then neither raised again nor counted in the latency log.
                chatMessage = toChatMessageFromMessage(senderJId, partnerJId, message);
                if (chatMessage == null) {
                    return;
                }
                IMChatManager.instance().triggerMessageReceiveEvent(chatMessage);
            }


            Map<String, String> tags = new HashMap<>();
            tags.put("msgId", message.getStanzaId());
            tags.put("type", message.getType() != null ? message.getType().toString() : "");
            tags.put("body", message.toString() + message.getBody());
            String createTime = message.getCreateTime();
            // Latency defaults to 500 ms when createTime is missing or the difference is not
            // positive. Example: createTime 1 000 and start 1 800 give 0.8 s; start 900 gives 0.5
            // s. A non-numeric createTime throws here, after the event was raised, and only skips
            // this log.
            long duration = TextUtils.isEmpty(createTime) ? 500L : startTime - Long.parseLong(createTime);
            CtripActionLogUtil.logMonitor("o_imtcp_notify", (duration > 0 ? duration : 500L) / 1000.0, tags);
        } catch (Exception e) {
            logger.d("receiveException : " + (e != null ? e.getMessage() : ""));
        }


    }

    /**
     * 解析收到的输入状态消息
     */
    private void onReceiveTypingMessage(ctrip.android.jivesoftware.smack.packet.Message message) {
        // Typing messages are not checked for the current account as recipient. The typing event
        // reports senderJId, the bare from name. senderUserId is chosen as in
        // onReceiveNotifyMessage and only feeds the IMMessage built for the event.
        if (message == null) {
            return;
        }

        IMMessage chatMessage;

        try {
        String currentAccount = IMSDK.getService(IMLoginService.class)
                .currentAccount();

        String senderJId = XmppUtil.parseBareName(message.getFrom().toString());
        String partnerJId = XmppUtil.parseBareName(message.getTo().toString());
        String senderUserId;

        if (message.getType() == ctrip.android.jivesoftware.smack.packet.Message.Type.groupchat) {
            senderUserId = XmppUtil.parseGroupChatSender(message.getFrom().toString());
        } else {
            //判断 sender 是否等于当前登录自己的账户
            String userId = XmppUtil.parseGroupChatSender(message.getFrom().toString());
            if (!TextUtils.isEmpty(userId) && userId.equalsIgnoreCase(currentAccount)) {
                senderUserId = userId;
            } else {
                senderUserId = XmppUtil.parseBareName(message.getFrom().toString());
            }
        }

        // 解析sdk
        chatMessage = toChatMessageFromMessage(senderUserId, partnerJId, message);
        // chatMessage is null when the stanza id is already stored, and the typing event is still
        // raised with it. A body that is not JSON throws and skips the event. A missing status
        // reads as 0 through optInt.
        JSONObject object = new JSONObject(message.getBody());
        int status = object.optInt("status");
        IMChatManager.instance().triggerTypingMessageReceiveEvent(status, senderJId, chatMessage);
        Map<String, String> tags = new HashMap<>();
        tags.put("body", message.getBody());
        CtripActionLogUtil.logMetrics("o_imtcp_typing_message", 0.0, tags);
        } catch (Exception e) {
            logger.d("receiveException : " + (e != null ? e.getMessage() : ""));
        }
    }

    /**
     * 解析发送消息后的Ack
     */
    private void onReceiveSendAckStanza(ctrip.android.jivesoftware.smack.packet.Message ackMessage) {
        if (ackMessage != null) {
            try {
                //删除消息队列中信息，发送消息失败计数器置空
                ctrip.android.jivesoftware.smack.packet.Message message = xmppMessageQuene.remove(ackMessage.getStanzaId());
                xmppMonitorhandler.removeMessages(SEND_MSG_TIMEOUT, message);
                sendFailCount = 0;
                //移除发送中的消息队列，触发发送结果
                String stanzaId = ackMessage.getStanzaId();
                if (TextUtils.isEmpty(stanzaId))
                    return;
                // Null means the id was never sent through sendMessage or was already resolved by
                // an earlier ack; in both cases no event is raised.
                IMMessage imMessage = checkSendingMessageFromQueue(stanzaId);
                if (imMessage == null)
                    return;
                String body = ackMessage.getBody();
                JSONObject bodyJson = new JSONObject(body);
                String chatType = bodyJson.optString("chattype", "");
                int error = bodyJson.optInt("error", -1);
                String reason = bodyJson.optString("reason");
                // With no chattype in the body, the result is ERROR. Otherwise error 0 or 3 gives
                // SENT with tid as the server message id, and any other value gives ERROR,
                // including a missing one read as -1. Example: chattype chat, error 0, tid T1
                // gives SENT with id T1.
                if (TextUtils.isEmpty(chatType)) {
                    //error
                    imMessage.setSendStatus(MessageSendStatus.ERROR);
                } else {
                    //正常消息
                    String tid = bodyJson.optString("tid", "");
                    // A create_time of 0 or none keeps the times set on the outgoing message. A
                    // non-numeric value throws, and the catch below swallows it, so no ack event
                    // is raised although the message has already left both maps.
                    long create_time = Long.parseLong(bodyJson.optString("create_time", "0"));
                    if (create_time != 0) {
                        imMessage.setSentTime(create_time);
                        imMessage.setReceivedTime(create_time);
                    }
                    if (error == 0 || error == 3) {
                        imMessage.setMessageId(tid);
                        imMessage.setSendStatus(MessageSendStatus.SENT);
                    } else {
                        //error
                        imMessage.setSendStatus(MessageSendStatus.ERROR);
                    }
                }
                imMessage.setSendResultCode(error);
                imMessage.setSendResultReason(reason);
                IMChatManager.instance().triggerSendMessageAckEvent(imMessage);
                // The ack stanza takes the send time recorded in sendMessage, so
                // logSendMessageSuccess measures both ends with ChatDateUtil's Beijing timestamp.
                ackMessage.messageSendTime = imMessage.getTcpSendTimeTime();
                logSendMessageSuccess(ackMessage, bodyJson);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 从发送中的消息队列取出并移除对应消息
     */
    private IMMessage checkSendingMessageFromQueue(String stanzaId) {
        // Taking the entry out of sendingMessageMap means each ack resolves a message once; a
        // second ack for the same id finds nothing.
        if (IMXMPPManager.sendingMessageMap.containsKey(stanzaId)) {
            IMMessage imMessage = IMXMPPManager.sendingMessageMap.get(stanzaId);
            IMXMPPManager.sendingMessageMap.remove(stanzaId);
            return imMessage;
        }
        return null;
    }

    /**
     * 注册xmpp消息监听器
     */
    private void registerMessageListener() {
        // 消息Filter
        FlexibleStanzaTypeFilter<ctrip.android.jivesoftware.smack.packet.Message> msgFilter = new FlexibleStanzaTypeFilter<ctrip.android.jivesoftware.smack.packet.Message>() {
            // Both filters accept every stanza of their type, so the filters only split messages
            // from IQs; all further routing happens inside the listeners.
            @Override
            protected boolean acceptSpecific(ctrip.android.jivesoftware.smack.packet.Message message) {
                return true;
            }
        };

        // IQ消息Filter
        FlexibleStanzaTypeFilter<IQ> iqFilter = new FlexibleStanzaTypeFilter<IQ>() {
            @Override
            protected boolean acceptSpecific(IQ iq) {
                return true;
            }
        };


        // 消息Filter 消息监听
        if (mStanzaListener == null) {
            // Created once and kept across calls. The same object is removed and re-added below,
            // so running this method again never registers it twice.
            mStanzaListener = new StanzaListener() {
                @Override
                public void processPacket(Stanza stanza)
                        throws SmackException.NotConnectedException,
                        InterruptedException {
                    logger.e("imlib mStanzaListener receive");
                    if (stanza != null) {
                        ctrip.android.jivesoftware.smack.packet.Message message = (ctrip.android.jivesoftware.smack.packet.Message) stanza;
                        logger.e("imlib mStanzaListener receive xml body : %s", message.toXML().toString());
                        // send_result answers one of our own sends and is never acked back.
                        // input_state and every other type are acked to the server first, then
                        // handled as typing or as a notify message. The cast relies on msgFilter
                        // passing only Message stanzas.
                        if (message.getType() == ctrip.android.jivesoftware.smack.packet.Message.Type.send_result) {
                            onReceiveSendAckStanza(message);
                        } else if (message.getType() == ctrip.android.jivesoftware.smack.packet.Message.Type.input_state) {
                            sendMessageReceiveAckToServer(message);
                            onReceiveTypingMessage(message);
                        } else {
                            sendMessageReceiveAckToServer(message);
                            onReceiveNotifyMessage(message);
                        }

                    }
                }
            };
        }

        // IQ消息Filter 消息监听
        if (mIQStanzaListener == null) {
            mIQStanzaListener = new StanzaListener() {
                @Override
                public void processPacket(Stanza stanza)
                        throws SmackException.NotConnectedException, InterruptedException {
                    if (stanza != null) {
                        IQ iq = (IQ) stanza;
                        // Only set-type IQs whose real chat type is notice, ignoring case, are
                        // acked and turned into messages. This listener ignores all other IQs
                        // without a reply.
                        if (iq.getType() == IQ.Type.set && "notice".equalsIgnoreCase(iq.getRealChatType())) {
                            sendIQReceiveAckToServer(iq);
                            onReceiveIQMessage((IQ) stanza);
                        }
                    }
                }
            };
        }


        // Removing before adding keeps exactly one registration of each listener. With no
        // connection, the listeners are created but not attached.
        if (mXMPPConnection != null) {
            // 移除旧的Listener
            mXMPPConnection.removeAsyncStanzaListener(mStanzaListener);
            mXMPPConnection.removeAsyncStanzaListener(mIQStanzaListener);

            mXMPPConnection.addAsyncStanzaListener(mStanzaListener, msgFilter);
            mXMPPConnection.addAsyncStanzaListener(mIQStanzaListener, iqFilter);
        }
    }

    /**
     * 注册xmpp连接状态监听
     */
    private void registerConnectionListener() {

        // One listener instance is added to both the connection and IMReconnectManager, so events
        // reported through either reach the same callbacks. Each callback raises a code through
        // notifyConnectionStatus and writes an o_imtcp_process trace.
        if (mConnectionListener == null) {
            // 连接状态监听
            mConnectionListener = new ConnectionListener() {
                @Override
                public void connected(XMPPConnection connection) {
                        // Code 7 raises CONNECT_MSG_SERVER_SUCCESS as soon as the socket connects,
                        // before authentication has happened.
                        notifyConnectionStatus(7);
                        logger.e("xmpp status connected");
                        Map<String, String> tags = new HashMap<String, String>();
                        tags.put("status", "connected");
                        logXmppConnectionProcess(tags);
                }

                @Override
                public void authenticated(XMPPConnection connection, boolean resumed) {
                        logger.e("xmpp status authenticated");
                        // Authentication is passed on to IMReconnectManager but raises no
                        // connection event of its own.
                        if (mReconnectManager != null) {
                            mReconnectManager.authenticated(connection, resumed);
                        }
                        Map<String, String> tags = new HashMap<String, String>();
                        tags.put("status", "authenticated");
                        logXmppConnectionProcess(tags);

                }

                @Override
                public void connectionClosed() {
                        logger.e("xmpp status connectionClosed");
                        notifyConnectionStatus(1);
                        if (mReconnectManager != null) {
                            mReconnectManager.connectionClosed();
                        }
                        Map<String, String> tags = new HashMap<String, String>();
                        tags.put("status", "connectionClosed");
                        logXmppConnectionProcess(tags);
                }

                @Override
                public void connectionClosedOnError(Exception e) {
                        logger.e("xmpp status connectionClosedOnError");
                        // Code 2 raises MSG_SERVER_ERR, and IMReconnectManager is then told about
                        // the failure together with the current connection and its cause.
                        notifyConnectionStatus(2);
                        if (mReconnectManager != null) {
                            mReconnectManager.connectionClosedOnError(mXMPPConnection, e);
                        }

                        Map<String, String> tags = new HashMap<String, String>();
                        tags.put("status", "connectionClosedOnError");
                        tags.put("error", e.getMessage());
                        logXmppConnectionProcess(tags);

                }

                @Override
                public void reconnectingIn(int seconds) {
                        logger.e("xmpp status reconnectingIn");
                        notifyConnectionStatus(3);
                        Map<String, String> tags = new HashMap<String, String>();
                        tags.put("status", "reconnectingIn");
                        tags.put("seconds", seconds + "");
                        logXmppConnectionProcess(tags);

                }

                @Override
                public void reconnectionSuccessful() {
                        logger.e("xmpp status reconnectionSuccessful");
                        notifyConnectionStatus(4);
                        // After a successful reconnect, every stanza still waiting in
                        // xmppMessageQuene is sent again.
                        tryReSendMessage();
                        Map<String, String> tags = new HashMap<String, String>();
                        tags.put("status", "reconnectionSuccessful");
                        logXmppConnectionProcess(tags);
                }

                @Override
                public void reconnectionFailed(Exception e) {
                        logger.e("xmpp status reconnectionFailed");
                        notifyConnectionStatus(5);
                        Map<String, String> tags = new HashMap<String, String>();
                        tags.put("status", "reconnectionFailed");
                        tags.put("error", e.getMessage());
                        logXmppConnectionProcess(tags);
                }
            };
        }

        // 移除旧的Listener
        if (mXMPPConnection != null) {
            mXMPPConnection.removeConnectionListener(mConnectionListener);
        }

        // 添加新的Listener
        if (mXMPPConnection != null) {
            mXMPPConnection.addConnectionListener(mConnectionListener);
        }

        if (mReconnectManager != null) {
            mReconnectManager.addConnectionListener(mConnectionListener);
        }
    }

    /**
     * Adds the current host and port to the given tags, when a connection exists, and writes them
     * as an o_imtcp_process trace. The caller's map is modified in place.
     */
    private void logXmppConnectionProcess(Map<String, String> tags) {
        if (mXMPPConnection != null) {
            tags.put("host", mXMPPConnection.getHost());
            tags.put("port", mXMPPConnection.getPort() + "");
        }
        CtripActionLogUtil.logTrace("o_imtcp_process", tags);
    }

    /**
     * 注册xmpp定时连接检测
     */
    private void registerPingListener() {
        // Must run after initXMPPConnection, because the PingManager is taken for mXMPPConnection.
        // It pings every 45 seconds with a 10 000 ms reply timeout, and a failed ping requests a
        // reconnect. setDefaultPingTimeout is static, so the timeout applies to every PingManager.
        if (mPingFailedListener == null) {
            mPingFailedListener = new PingFailedListener() {
                @Override
                public void pingFailed() {
                    logger.e("xmpp status pingFailed");
                    if (mReconnectManager != null) {
                        mReconnectManager.reconnect();
                    }

                    Map<String, String> tags = new HashMap<String, String>();
                    tags.put("status", "pingFailed");
                    CtripActionLogUtil.logTrace("o_imtcp_process", tags);
                }

            };
        }

        if (mPingManager == null) mPingManager = PingManager.getInstanceFor(mXMPPConnection);
        PingManager.setDefaultPingTimeout(SEND_MSG_TIMEOUT_MS);
        mPingManager.setPingInterval(45);
        mPingManager.registerPingFailedListener(mPingFailedListener);
    }

    /**
     * 注销xmpp消息监听器
     */
    private void unregisterMessageListener() {
        // Detaches both stanza listeners and drops them, so registerMessageListener builds fresh
        // ones next time.
        if (mXMPPConnection != null) {
            if (mStanzaListener != null) {
                mXMPPConnection.removeAsyncStanzaListener(mStanzaListener);
            }
            if (mIQStanzaListener != null) {
                mXMPPConnection.removeAsyncStanzaListener(mIQStanzaListener);
            }
        }
        mStanzaListener = null;
        mIQStanzaListener = null;
    }

    /**
     * 注销xmpp连通监听
     */
    private void unRegisterConnectionListener() {
        // Detaches the listener from the connection only, then clears the field so the next
        // registration creates a new one.
        if (mXMPPConnection != null && mConnectionListener != null) {
            mXMPPConnection.removeConnectionListener(mConnectionListener);
        }
        mConnectionListener = null;
    }

    /**
     * 注销定时Ping
     */
    private void unRegisterPingListener() {
        // The PingManager reference is dropped, so the next registerPingListener takes one for the
        // new connection.
        if (mPingManager != null) {
            mPingManager.unregisterPingFailedListener(mPingFailedListener);
            mPingFailedListener = null;
        }
        mPingManager = null;
    }

    /**
     * Does nothing when no listener is registered. Otherwise it removes the listener and clears
     * it, so registerLifeCycleListener creates a new one.
     */
    private void unRegisterLifeCycleListener() {
        if (mLifecycleListener != null) {
            LifecycleManager.getInstance().removeListener(mLifecycleListener);
            mLifecycleListener = null;
        }
    }

    /**
     * Only coming to the foreground does anything. It checks the connection on a worker thread,
     * unless the user disconnected or no connection exists.
     */
    private void registerLifeCycleListener() {
        if (mLifecycleListener == null) {
            mLifecycleListener = new LifecycleManager.Listener() {
                @Override
                public void onBecameForeground() {
                    if (!isNormalDisconnect && mXMPPConnection != null) {
                        logger.e("IMXMPPManager", "--onBecameForeground--");
                        ThreadUtil.threadWork(new Runnable() {
                            @Override
                            public void run() {
                                checkConnection();
                            }
                        });
                    }
                }

                @Override
                public void onBecameBackground() {

                }
            };

        }
        LifecycleManager.getInstance().addListener(mLifecycleListener);
    }


    /**
     * 注册同步信息的广播
     */
    public void registerSyncReceiver(Context context) {
        // Registers mSyncReceiver for screen-on and connectivity changes. doOnStart creates the
        // receiver just before calling this, so the field is expected to be set.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        logger.d("sync 注册屏幕解锁、加锁广播接收者...");
        logger.d("sync 注册网络连接切换...");

        context.registerReceiver(mSyncReceiver, filter);
    }


    /**
     * 注销接收信息同步的广播
     */
    public void unRegisterSyncReceiver(Context context) {
        logger.d("sync 注销屏幕解锁、加锁广播接收者...");

        logger.d("sync 网络连接切换注销...");


        // The null check keeps a second call, made after the field was cleared, from unregistering
        // again.
        if (mSyncReceiver != null) {
            context.unregisterReceiver(mSyncReceiver);
        }

        mSyncReceiver = null;
    }


    /**
     * 根据状态码触发对应的连接事件
     */
    private void notifyConnectionStatus(int type) {
        // Internal codes map to IMConnectionEvent values: 1 disconnect, 2 server error, 3
        // reconnecting, 4 reconnect success, 5 reconnect failed, 6 connect failed, 7 connect
        // success. Any other code raises nothing.
        switch (type) {
            case 6:
                IMConnectManager.instance().triggerConnectionEvent(
                        IMConnectionEvent.Event.CONNECT_MSG_SERVER_FAILED);
                break;
            case 7:
                IMConnectManager.instance().triggerConnectionEvent(
                        IMConnectionEvent.Event.CONNECT_MSG_SERVER_SUCCESS);
                break;
            case 1:
                IMConnectManager.instance().triggerConnectionEvent(
                        IMConnectionEvent.Event.MSG_SERVER_DISCONNECT);
                break;
            case 2:
                IMConnectManager.instance().triggerConnectionEvent(
                        IMConnectionEvent.Event.MSG_SERVER_ERR);
                break;
            case 3:
                IMConnectManager.instance().triggerConnectionEvent(
                        IMConnectionEvent.Event.RECONNECTING_MSG_SERVER);
                break;
            case 5:
                IMConnectManager.instance().triggerConnectionEvent(
                        IMConnectionEvent.Event.RECONNECTING_MSG_SERVER_FAILED);
                break;
            case 4:
                IMConnectManager.instance().triggerConnectionEvent(
                        IMConnectionEvent.Event.RECONNECTING_MSG_SERVER_SUCCESS);
                break;
        }
    }

    /**
     * 登录XMPP
     */
    public boolean xmppLogin(String userJidString, String password) {
        // The normal-disconnect flag is cleared first, so background triggers may reconnect again.
        // Setup of the connection and its message, connection, ping and lifecycle listeners runs
        // only when no connection object exists. Later calls reuse all of it, including the cached
        // credentials.
        isNormalDisconnect = false;
        if (mXMPPConnection == null) {
            initXMPPConnection(userJidString, password);
            registerMessageListener();
            registerConnectionListener();
            registerPingListener();
            registerLifeCycleListener();
        }

        logger.d("enter loginSync method; isconnected = " + mXMPPConnection.isConnected() + "; authenticated = " + mXMPPConnection.isAuthenticated());
        logger.d("enter loginSync method; username = " + userJidString + "; password = ******");

        try {
            // Connect and login are each skipped when already done, so a repeated call on a live
            // session returns true at once. An AlreadyConnectedException also counts as success.
            if (!mXMPPConnection.isConnected()) {
                mXMPPConnection.connect();
            }
            if (!mXMPPConnection.isAuthenticated()) {
                mXMPPConnection.login();
            }
            return true;
        } catch (SmackException.AlreadyConnectedException e) {
            return true;
        } catch (SmackException | IOException | XMPPException | InterruptedException e) {
            Logger.getLogger().wirteLog("===建立链接异常====", e);
            logSendRecvMessageAckError(CONNECT_ERROR_CODE, e);
            return false;
        } catch (Exception e) {
            // Any other exception gets one silent retry of connect and login. The result is false
            // either way, and the first exception is reported with CONNECT_ERROR_CODE.
            Logger.getLogger().wirteLog("===建立链接异常====", e);
            try {
                if (!mXMPPConnection.isConnected()) {
                    mXMPPConnection.connect();
                }
                if (!mXMPPConnection.isAuthenticated()) {
                    mXMPPConnection.login();
                }
            } catch (SmackException | IOException | XMPPException | InterruptedException interruptedException) {
            }
            logSendRecvMessageAckError(CONNECT_ERROR_CODE, e);
            return false;
        }
    }


    /**
     * 登录验证
     */
    private boolean auth(String userJidString, String password) {
        // Already authenticated: an available presence is sent and true returned. Connected but
        // not authenticated: it logs in with the given credentials and the static CLIENT_RESOURCE.
        // Not connected: it returns false. Every exception also yields false.
        logger.d("enter auth method; isAuthenticated() = " + mXMPPConnection.isAuthenticated() + "; isConnected = " + mXMPPConnection.isConnected());
        try {
            if (mXMPPConnection.isAuthenticated()) {
                mXMPPConnection.sendStanza(new Presence(Presence.Type.available));
                return true;
            } else if (mXMPPConnection.isConnected()) {
                mXMPPConnection.login(userJidString, password, Resourcepart.from(XMPPTCPConnectionConfiguration.CLIENT_RESOURCE));

            } else {
                return false;
            }
            return true;
        } catch (XMPPException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * 获取xmpp client 字符串 ,业务线
     */
    private static String xmppResource() {
        // Builds platform-appId-appVersion_xmppVersion, for example P-A-V_X. As a side effect it
        // stores the value in the static CLIENT_RESOURCE, so the JIDs built by sendMessage and
        // sendTypingMessageToUserId depend on initXMPPConnection having run.
        String xmppResource = IMSDKConfig.getChatAppPlatform() + "-"
                + IMSDKConfig.getChatAppID() + "-"
                + IMSDKConfig.getChatAppVersion();
        String xmppVersion = IMSDKConfig.currentXmppVersion();
        XMPPTCPConnectionConfiguration.CLIENT_RESOURCE = xmppResource + "_" + xmppVersion;
        return XMPPTCPConnectionConfiguration.CLIENT_RESOURCE;
    }

    /**
     * Creates a fresh receiver and registers it with ctx; reset unregisters it again.
     */
    @Override
    public void doOnStart() {
        // 初始化广播接受者
        mSyncReceiver = new IMSyncReceiver();
        // 注册广播
        registerSyncReceiver(ctx);
    }


    /**
     * Receivers and listeners are detached first, so no callback can start a reconnect during
     * teardown. Automatic reconnection is then disabled, and only after that is the connection
     * closed on the TCP worker thread.
     */
    @Override
    public void reset() {
        // 清除广播
        unRegisterSyncReceiver(ctx);
        unRegisterLifeCycleListener();
        unregisterMessageListener();
        unRegisterPingListener();
        unRegisterConnectionListener();

        if (mReconnectManager != null) {
            mReconnectManager.disableAutomaticReconnection();
            mReconnectManager.removeConnectionListener(mConnectionListener);
            mReconnectManager = null;
        }

        closeXMPPConnection();
    }

    /**
     * isNormalDisconnect is set before disconnecting, so screen-on, network and foreground
     * handlers stop reconnecting. Listeners and the connection object stay in place, so xmppLogin
     * can connect again later. Always returns true.
     */
    public boolean disconnect() {
        logger.e("disconnect");
        isNormalDisconnect = true;
        if (mXMPPConnection != null && mXMPPConnection.isConnected()) {
            mXMPPConnection.disconnect();
        }
        return true;
    }

    public void sendMessage(IMMessage message) throws RemoteException {
        // JID building or any other failure before sending is rethrown as RemoteException with the
        // same message text.
        logger.d("sendMessage in... & localId = " + message.getLocalId());
        try {
            // 创建消息
            ctrip.android.jivesoftware.smack.packet.Message xmppMessage = new  ctrip.android.jivesoftware.smack.packet.Message();

            // 设置消息内容
            xmppMessage.setFrom(JidCreate.from(XmppUtil.buildJid(message.getSenderJId()) + "/" + XMPPTCPConnectionConfiguration.CLIENT_RESOURCE));

            // Group chats go to the group id and other chats to the partner JID, and both get the
            // static CLIENT_RESOURCE appended.
            if (message.getConversationType() == ConversationType.GROUP_CHAT) {
                xmppMessage.setTo(JidCreate.from(XmppUtil.getGroupId(message.getPartnerJId()) + "/" + XMPPTCPConnectionConfiguration.CLIENT_RESOURCE));
            } else {
                xmppMessage.setTo(JidCreate.from(XmppUtil.buildJid(message.getPartnerJId()) + "/" + XMPPTCPConnectionConfiguration.CLIENT_RESOURCE));
            }

            // Using the local id as stanza id links the server's send_result, and sendFail's
            // lookup, back to this IMMessage in sendingMessageMap.
            xmppMessage.setStanzaId(message.getLocalId());
            xmppMessage.setBody(assemblyXMPPBody(message));
            xmppMessage.setType(ctrip.android.jivesoftware.smack.packet.Message.Type.send);
            //消息发送之前记录时间
            message.setTcpSendTimeTime(ChatDateUtil.getBeijingTimeStamp());

            // The message is registered before sending, so even an ack that arrives immediately
            // finds it.
            IMXMPPManager.sendingMessageMap.put(message.getLocalId(), message);
            // 发送消息
            sendXmppMessage(xmppMessage);
        } catch (Exception e) {
            logger.e("sendMessage error; message = " + e.getMessage());
            CTChatLogWriteUtil.logExceptionMessage(e, "sendMessageMethod");
            throw new RemoteException(e.getMessage()); // 抛出异常
        }
    }

    /*
     * 组装消息体
     */
    private String assemblyXMPPBody(IMMessage imMessage) {
        // Builds the JSON body: chattype, biztype, localid, msg and msgtype from MessageUtil,
        // autoextend 0, and threadid, which is an empty string when absent. An empty local id gets
        // a fresh stanza id, in the body only. A JSONException is logged, and the partly filled
        // object is still returned.
        JSONObject result = new JSONObject();
        try {
            String chatType = imMessage.getConversationType() == ConversationType.GROUP_CHAT ? "groupchat" : "chat";
            String localId = imMessage.getLocalId();
            String stanzaId = TextUtils.isEmpty(localId) ? StanzaIdUtil.newStanzaId() : localId;
            result.put("chattype", chatType);
            result.put("biztype", imMessage.getBizType());
            result.put("localid", stanzaId);
            result.put("msg", MessageUtil.getXmppMessageBody(imMessage, true));
            result.put("msgtype", MessageUtil.getXmppMessageType(imMessage));
            result.put("autoextend", 0);
            String threadId = imMessage.getThreadId();
            result.put("threadid", TextUtils.isEmpty(threadId) ? "" : threadId);
        } catch (JSONException e) {
            logger.e("encodeImageText error; message = " + e.getMessage());
            CTChatLogWriteUtil.logExceptionMessage(e, "encodeImageText");
        }
        return result.toString();
    }


    /**
     * 关闭tcp连接
     */
    private void closeXMPPConnection() {
        // The disconnect and the clearing of mXMPPConnection run later on the TCP worker thread,
        // but the config is cleared at once. Until the task runs, isInited and isConnected still
        // see the old connection; the next initXMPPConnection builds a new config.
        ThreadUtil.tcpWork(new Runnable() {
            @Override
            public void run() {
                if (mXMPPConnection != null) {
                    mXMPPConnection.disconnect();
                    mXMPPConnection = null;
                }
            }
        });
        mXMPPConnectionConfig = null;
    }

    /*
     * 判断xmpp长连接是否已经连接
     */
    public boolean isConnected() {
        // Needs both a live socket and completed authentication; a connection that is up but not
        // logged in counts as false.
        logger.d("isConnected");
        return mXMPPConnection != null && mXMPPConnection.isConnected() && mXMPPConnection.isAuthenticated();
    }

    /**
     * Returns true as soon as a connection object exists, even if it never connected.
     */
    public boolean isInited() {
        logger.d("isInited");
        return mXMPPConnection != null;
    }

    @SuppressWarnings("unchecked")
    private IMMessage toChatMessageFromMessage(String senderUserId, String partnerUserId, ctrip.android.jivesoftware.smack.packet.Message stanza) {
        // Returns null when the stanza id is already in the message store. This is the only
        // duplicate check for notify and typing messages.
        String messageId = stanza.getStanzaId();

        if (CTChatMessageDbStore.instance().messageForId(messageId) != null) {
            return null;
        }
        IMMessage chatMessage = new IMMessage();
        // The partner is always the bare from JID, not the partnerUserId argument; partnerUserId
        // only decides the message direction.
        String partnerJId = XmppUtil.parseBareName(stanza.getFrom().toString());

        chatMessage.setMessageId(messageId);
        String localId = stanza.getLocalId();
        // A missing local id becomes -1, and a missing createTime becomes 0 for both the sent and
        // received times. A non-numeric createTime throws to the caller.
        chatMessage.setLocalId(TextUtils.isEmpty(localId) ? "-1" : localId);
        String createTime = stanza.getCreateTime();
        if (createTime == null || TextUtils.isEmpty(createTime))
            createTime = "0";
        long messageTime = Long.parseLong(createTime);
        chatMessage.setSentTime(messageTime);
        chatMessage.setReceivedTime(messageTime);

        // The stanza type sets the conversation type: groupchat and sys_muc give GROUP_CHAT, chat
        // and sys_mam give CHAT, and everything else gives NORMAL. The sender is set the same way
        // in every branch.
        if (stanza.getType() == ctrip.android.jivesoftware.smack.packet.Message.Type.groupchat || stanza.getType() == ctrip.android.jivesoftware.smack.packet.Message.Type.sys_muc) {
            chatMessage.setSenderJId(senderUserId);
            chatMessage.setConversationType(ConversationType.GROUP_CHAT);
        } else if (stanza.getType() == ctrip.android.jivesoftware.smack.packet.Message.Type.chat || stanza.getType() == ctrip.android.jivesoftware.smack.packet.Message.Type.sys_mam) {
            chatMessage.setSenderJId(senderUserId);
            chatMessage.setConversationType(ConversationType.CHAT);
        } else if (stanza.getType() == ctrip.android.jivesoftware.smack.packet.Message.Type.input_state) {
            chatMessage.setSenderJId(senderUserId);
            chatMessage.setConversationType(ConversationType.NORMAL);
        } else {
            chatMessage.setSenderJId(senderUserId);
            chatMessage.setConversationType(ConversationType.NORMAL);
        }

        chatMessage.setPartnerJId(partnerJId);

        chatMessage.setSendStatus(MessageSendStatus.SENT);
        chatMessage.setExtend("");

        // The callers have already matched partnerUserId to the current account, so a matching
        // sender means this account sent the message: SEND, READ and PLAY. Otherwise the message
        // gets RECEIVE, UNREAD and UNPLAY.
        if (senderUserId.equalsIgnoreCase(partnerUserId)) {
            chatMessage.setMessageDirection(MessageDirection.SEND);
            chatMessage.setReceivedStatus(MessageReceivedStatus.READ);
            chatMessage.setPlayStatus(MessagePlayStatus.PLAY);
        } else {
            chatMessage.setMessageDirection(MessageDirection.RECEIVE);
            chatMessage.setReceivedStatus(MessageReceivedStatus.UNREAD);
            chatMessage.setPlayStatus(MessagePlayStatus.UNPLAY);
        }

        String threadId = stanza.getThreadId();
        chatMessage.setThreadId(threadId);
        String bizType = stanza.getBizType();
        chatMessage.setBizType(bizType);
        String curMsgType = stanza.getMsgType();

        // msgType overrides run after the stanza-type choice. Types 1001 to 1003 force GROUP_CHAT
        // and READ and copy the stanza tip into the content's default extend. Types 1004 to 1006
        // and 1022 force GROUP_CHAT and READ, and 1021 forces CHAT.
        IMMessageContent messageContent = MessageUtil.getIMMessageContent(stanza.getBody(), curMsgType);
        // 群通知
        if ("1001".equalsIgnoreCase(curMsgType) || "1002".equalsIgnoreCase(curMsgType) || "1003".equalsIgnoreCase(curMsgType)) {
            messageContent.setDefaultExtend(stanza.getTip());
            chatMessage.setReceivedStatus(MessageReceivedStatus.READ);
            chatMessage.setConversationType(ConversationType.GROUP_CHAT);
        }
        // 子群通知
        if ("1004".equalsIgnoreCase(curMsgType) || "1005".equalsIgnoreCase(curMsgType) || "1006".equalsIgnoreCase(curMsgType) || "1022".equalsIgnoreCase(curMsgType)) {
            chatMessage.setReceivedStatus(MessageReceivedStatus.READ);
            chatMessage.setConversationType(ConversationType.GROUP_CHAT);

        }
        //全员通知为单聊
        if ("1021".equalsIgnoreCase(curMsgType)) {
            chatMessage.setConversationType(ConversationType.CHAT);
        }

        chatMessage.setContent(messageContent);

        //1023类型消息以ts作为接收时间
        if ("1023".equalsIgnoreCase(curMsgType)) {
            // For type 1023 the received time is replaced by ts, or by 0 when ts is absent, while
            // the sent time keeps createTime.
            String s = stanza.getTs();
            long ts = Long.parseLong(s == null || TextUtils.isEmpty(s) ? "0" : s);
            chatMessage.setReceivedTime(ts);
        }

        return chatMessage;
    }


    @SuppressWarnings("unchecked")
    private IMMessage IQ2IMMessage(String senderUserId, String partnerUserId, IQ stanza) {
        String messageId = stanza.getStanzaId();
        // 解析sdk消息
        IMMessage chatMessage = new IMMessage();
        String partnerJId = XmppUtil.parseBareName(stanza.getFrom().toString());
        chatMessage.setMessageId(messageId);
        String localId = stanza.getLocalId();
        chatMessage.setLocalId(TextUtils.isEmpty(localId) ? "-1" : localId);
        String createTime = stanza.getCreateTime();
        if (createTime == null || TextUtils.isEmpty(createTime))
            createTime = "0";
        long messageTime = Long.parseLong(createTime);
        chatMessage.setSentTime(messageTime);
        chatMessage.setReceivedTime(messageTime);


        chatMessage.setSenderJId(senderUserId);
        chatMessage.setConversationType(ConversationType.IQ);
        // The partner is the category id, joined with the sub id by a colon when one exists.
        // Example: category A and sub B give A:B, and no sub id leaves A.
        String chatId = stanza.getCategoryId();
        String subId = stanza.getCategorySubId();

        if (!TextUtils.isEmpty(subId)) {
            chatId = chatId + ":" + subId;
        }
        chatMessage.setPartnerJId(chatId);

        chatMessage.setSendStatus(MessageSendStatus.SENT);
        chatMessage.setExtend("");

        if (senderUserId.equalsIgnoreCase(partnerUserId)) {
            chatMessage.setMessageDirection(MessageDirection.SEND);
            chatMessage.setReceivedStatus(MessageReceivedStatus.READ);
            chatMessage.setPlayStatus(MessagePlayStatus.PLAY);
        } else {
            chatMessage.setMessageDirection(MessageDirection.RECEIVE);
            chatMessage.setReceivedStatus(MessageReceivedStatus.UNREAD);
            chatMessage.setPlayStatus(MessagePlayStatus.UNPLAY);
        }

        String curMsgType = stanza.getMsgType();
        // Content is filled only for UnparsedIQ, from its raw content; any other IQ class yields a
        // message with no content set.
        if (stanza instanceof UnparsedIQ) {
            String string = (String) ((UnparsedIQ) stanza).getContent();
            IMMessageContent messageContent = MessageUtil.getIMMessageContent(string, curMsgType);
            chatMessage.setContent(messageContent);
        }

        return chatMessage;
    }

    /**
     * 向指定用户发送正在输入的消息
     */
    public void sendTypingMessageToUserId(String jid, int status) throws RemoteException {
        logger.d("sendTypingMessageToUserId in... & targetId = " + jid + ", inputStatus = " + status);
        try {
            // The sender is IMLoginManager's current account, and the target JID is lowercased
            // with the default locale. Each stanza gets a fresh id and a JSON status body, and
            // goes out through sendInputStateMessage, so it is never queued, timed out or resent.
            String currentAccount = IMLoginManager.instance().currentAccount();
            ctrip.android.jivesoftware.smack.packet.Message msg = new  ctrip.android.jivesoftware.smack.packet.Message();
            msg.setFrom(JidCreate.from(XmppUtil.buildJid(currentAccount) + "/" + XMPPTCPConnectionConfiguration.CLIENT_RESOURCE));
            msg.setTo(JidCreate.from(XmppUtil.buildJid(jid.toLowerCase(Locale.getDefault())) + "/" + XMPPTCPConnectionConfiguration.CLIENT_RESOURCE));
            msg.setStanzaId(StanzaIdUtil.newStanzaId());
            JSONObject object = new JSONObject();
            object.put("status", status);
            msg.setBody(object.toString());
            msg.setType(ctrip.android.jivesoftware.smack.packet.Message.Type.input_state);
            sendInputStateMessage(msg);
            Map<String, String> tags = new HashMap<String, String>();
            tags.put("jid", jid);
            tags.put("status", status + "");
            CtripActionLogUtil.logMonitor("o_imtcp_send_inputstate", 0.0, tags);
        } catch (Exception e) {
            logger.e("sendTypingMessageToUserId error; message = " + e.getMessage());
            CTChatLogWriteUtil.logExceptionMessage(e, "sendTypingMessageToUserId");
            throw new RemoteException(e.getMessage()); // 抛出异常
        }
    }

    /**
     * Resends every stanza still queued, holding the same monitor as sendFail. It arms no new
     * timers and ignores send errors. Entries stay queued until an ack removes them or sendFail
     * clears the queue.
     */
    private void tryReSendMessage() {
        synchronized (this) {
            if (xmppMessageQuene.size() > 0 && mXMPPConnection != null) {
                for (Map.Entry<String, ctrip.android.jivesoftware.smack.packet.Message> entry : xmppMessageQuene.entrySet()) {
                    ctrip.android.jivesoftware.smack.packet.Message msg = entry.getValue();
                    Logger.getLogger().wirteLog("重试发送消息:" + msg.toString(), null);
                    try {
                        mXMPPConnection.sendStanza(msg);
                    } catch (SmackException.NotConnectedException | InterruptedException e) {
                    }
                }
            }
        }
    }

    /**
     * messageSendTime is only set while it is 0, so a stanza queued again keeps its first send
     * time. The timer message carries the stanza as obj, which lets an ack cancel just that
     * stanza's timer. A stanza whose id is already queued replaces the older entry.
     */
    private void putSendingXMPPMessageInQuene(ctrip.android.jivesoftware.smack.packet.Message message) {
        if (message.messageSendTime == 0) {
            message.messageSendTime = System.currentTimeMillis();
        }
        this.xmppMessageQuene.put(message.getStanzaId(), message);
        Message xmppMonitorMsg = Message.obtain();
        xmppMonitorMsg.what = SEND_MSG_TIMEOUT;
        xmppMonitorMsg.obj = message;
        xmppMonitorhandler.sendMessageDelayed(xmppMonitorMsg, getSendMsgTimeout());
        Logger.getLogger().wirteLog("开始调用发送消息", null);
    }

    /**
     * Example: a sendFailCount of 2 gives 10 000 ms, and 3 or more gives 5 000 ms until an ack
     * resets the count.
     */
    private int getSendMsgTimeout() {
        if (sendFailCount >= FAIL_TIME_SWITCH) {
            return SEND_MSG_TIMEOUT_SHORT_MS;
        }
        return SEND_MSG_TIMEOUT_MS;
    }


    /**
     * Always logs o_imtcp_send_success with the seconds since the send. A non-zero error code also
     * logs o_imtcp_send_exception, so error 3 appears there although the message counts as SENT.
     * Example: sent at 1 000 and acked at 1 250 logs 0.25. A missing reason is logged as unknown
     * exception.
     */
    private void logSendMessageSuccess(ctrip.android.jivesoftware.smack.packet.Message message, JSONObject logBody) {
        try {
            String msgId = message.getStanzaId();
            Map<String, String> tags = new HashMap<String, String>();
            tags.put("localId", msgId);
            tags.put("sendType", "tcp");
            tags.put("isRetry", "0");
            tags.put("type", message.getType() != null ? message.getType().toString() : "");
            tags.put("body", message.toString() + message.getBody());
            long duration = ChatDateUtil.getBeijingTimeStamp() - message.messageSendTime;
            if (mXMPPConnection != null) {
                tags.put("port", mXMPPConnection.getPort() + "");
                tags.put("host", mXMPPConnection.getHost());
            }
            tags.put("msgId", logBody.optString("tid", ""));
            tags.put("chatType", logBody.optString("chattype", ""));
            int errorCode = logBody.optInt("error", -1);
            String reason = logBody.optString("reason", "unknown exception");
            tags.put("err_code", String.format("%d", errorCode));
            tags.put("err_msg", reason);

            if (errorCode != 0) {
                CtripActionLogUtil.logMetrics("o_imtcp_send_exception", duration / 1000.0, tags);
            }
            CtripActionLogUtil.logMonitor("o_imtcp_send_success", duration / 1000.0, tags);
        } catch (Exception ignore) {
        }

    }

    //收到消息打印日志
    private void writeLogIM(IMMessage imMessage, int pushType) {
        // Logs the delay in seconds from the message's received time to now as o_im_notify, plus a
        // JSON trace of the receipt. receiveType is chat only for CHAT; every other conversation
        // type is reported as groupchat. Exceptions are ignored.
        try {
            String msgId = imMessage.getMessageId();
            String messageType = "" + MessageUtil.stringVaueOfMsgType(imMessage);
            String receiveType = imMessage.getConversationType() == ConversationType.CHAT ? "chat" : "groupchat";
            String pushTypeStr = "" + pushType;
            Map<String, String> tags = new HashMap<>();
            tags.put("msgId", msgId);
            tags.put("msgType", messageType);
            tags.put("receiveType", receiveType);
            tags.put("msgState", pushTypeStr);
            long duration = System.currentTimeMillis() - imMessage.getReceivedTime();
            CtripActionLogUtil.logMonitor("o_im_notify", duration / 1000.0, tags);
            JSONObject logMap = new JSONObject();
            logMap.put("userinfo", CTChatLogWriteUtil.logUserInfo());
            logMap.put("msgId", msgId);
            logMap.put("msgType", MessageUtil.stringVaueOfMsgType(imMessage));
            logMap.put("receiveTime", CTChatLogWriteUtil.getCurTime());
            logMap.put("pushType", pushType);
            CtripActionLogUtil.logTrace("im_native_tcpreceivemassege", logMap.toString());
        } catch (Exception e) {
        }

    }
}
