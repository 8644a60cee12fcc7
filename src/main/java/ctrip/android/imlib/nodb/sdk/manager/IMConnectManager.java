/*
 * Manages the client's link to the IM service: it binds an Android service, takes the XMPP manager
 * from it, logs in again when the TCP link is down, and relays connection events from EventBus to
 * registered status listeners. doOnStart must run first, since it binds the service, registers
 * with EventBus and creates the listener list; reset undoes all three. connect runs its work on
 * the TCP worker thread only when called from the main thread, disconnect always does, and the
 * XMPP manager is cached in a static field that doConnect and disconnect refresh from the bound
 * service.
 */
package ctrip.android.imlib.nodb.sdk.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import ctrip.android.imlib.nodb.sdk.IMService;
import ctrip.android.imlib.nodb.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.nodb.sdk.communication.xmpp.IMXMPPManager;
import ctrip.android.imlib.nodb.sdk.conversation.IMConversationSyncManager;
import ctrip.android.imlib.nodb.sdk.db.util.IMLogger;
import ctrip.android.imlib.nodb.sdk.event.IMConnectionEvent;
import ctrip.android.imlib.nodb.sdk.listener.IMConnectionStatusListener;
import ctrip.android.imlib.nodb.sdk.login.IMLoginInfo;
import ctrip.android.imlib.nodb.sdk.socket.IMConnectionService;
import ctrip.android.imlib.nodb.sdk.ubt.CTChatLogWriteUtil;
import ctrip.android.imlib.nodb.sdk.ubt.CtripActionLogUtil;
import ctrip.android.imlib.nodb.sdk.utils.LogUtils;
import ctrip.android.imlib.nodb.sdk.utils.StringUtil;
import ctrip.android.imlib.nodb.sdk.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class IMConnectManager extends IMManager implements IMConnectionService {
    private IMLogger logger = IMLogger.getLogger(IMConnectManager.class);
    /**
     * True after the system reports the service disconnected; together with a null imService it
     * makes checkXmppManager rebind.
     */
    private boolean isDisConnected = false;
    private IMService imService;
    private static IMConnectManager inst = new IMConnectManager();
    /**
     * Static cache of the service's XMPP manager; it stays null until doConnect or disconnect
     * reads it from the bound service, and the state queries below read only this cache.
     */
    private static IMXMPPManager imxmppManager = null;
    private static final int WAITCOUNT = 10;

    /**
     * Null until doOnStart creates it, so listeners added earlier are dropped; the same listener
     * may be added more than once.
     */
    private static List<IMConnectionStatusListener> imConnectionStatusListeners;

    private ServiceConnection imServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder service) {
            logger.i("im#onService(imService)Connected");
            // Cleared on every connect so checkXmppManager stops rebinding.
            isDisConnected = false;

            // Takes the service instance from each new binder, replacing any earlier one.
            if (service != null) {
                // The cast expects the binder returned by IMService in this process; any other
                // binder type throws ClassCastException.
                IMService.IMServiceBinder serviceBinder = (IMService.IMServiceBinder) service;
                imService = serviceBinder.getService();
                if (imService == null) {
                    logger.e("im#get imService failed");
                    return;
                } else {
                    logger.d("im#get imService ok");
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            logger.i("onService(imService)Disconnected");
            // imService is kept as it was, so the next checkXmppManager relies on this flag to
            // rebind.
            isDisConnected = true;
        }
    };


    /**
     * Returns whether the first bind request was accepted; on refusal it sends one more bind
     * request but still returns false. The service object arrives later through
     * onServiceConnected, not from this call.
     */
    private boolean bindIMService() {
        logger.d("im#bindService");
        Intent intent = new Intent();
        intent.setClass(ctx, IMService.class);
        boolean isBindOK = ctx.bindService(intent, this.imServiceConnection, Context.BIND_AUTO_CREATE);
        if (!isBindOK) {
            logger.e("im#bindService(imService) failed");
            ctx.bindService(intent, this.imServiceConnection, Context.BIND_AUTO_CREATE);
            return false;
        } else {
            logger.i("im#bindService(imService) ok");
            return true;
        }
    }

    //服务未绑定或已断开时重新绑定
    private void checkXmppManager() {
        if (isDisConnected || imService == null) {
            // Binding completes asynchronously, so imService can still be null when doConnect
            // reads it next; the resulting exception reaches doConnect's catch block.
            bindIMService();
        }
    }

    /**
     * Synchronized so concurrent connects run one at a time. Outcomes: a disconnected XMPP manager
     * triggers a login and reports SUCCESS or FAILED by its result; a connected or null manager
     * reports SUCCESS; any exception, including a null imService or missing login info, reports
     * EXCEPTION and is logged as a dev trace.
     */
    private synchronized void doConnect(final boolean forcePullMessage, final IMResultCallBack back) {
        checkXmppManager();

        try {
            imxmppManager = imService.getImxmppManager();

            //tcp连接断开，重新登录
            if (imxmppManager != null && !imxmppManager.isConnected()) {
                IMLoginInfo imLoginInfo = IMLoginManager.instance().currentLoginInfo();
                if (imLoginInfo == null) {
                    throw new NullPointerException("IMLoginInfo is Null");
                }
                // The login uses the lowercased account together with the stored token.
                String account = StringUtil.toLowerCase(imLoginInfo.getAccount());
                boolean loginResult = imxmppManager.xmppLogin(account, imLoginInfo.getToken());
                if (back != null) {
                    back.onResult(loginResult ? IMResultCallBack.ErrorCode.SUCCESS : IMResultCallBack.ErrorCode.FAILED, null, null);
                }
                // When forcePullMessage is true, connect already starts this sync itself, so it is
                // skipped here to avoid running it twice.
                if (!forcePullMessage) {
                    IMConversationSyncManager.instance().syncAllConversationsInfoAndMessages(4, null);
                }
            } else {
                if (back != null) {
                    back.onResult(IMResultCallBack.ErrorCode.SUCCESS, null, null);
                }
                // A null manager also reaches this branch and is reported as SUCCESS without any
                // connection check.
                if (IMConnectManager.imxmppManager != null) {
                    IMConnectManager.imxmppManager.checkConnection(); //检查连接
                }
            }
        } catch (Exception e) {
            if (back != null) {
                back.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, e);
            }
            HashMap<String, String> properties = new HashMap();
            properties.put("error", e.getMessage());
            CtripActionLogUtil.logDevTrace("dev_im_doConnect", properties);
        }

    }

    public static IMConnectManager instance() {
        return inst;
    }

    private boolean isInMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private void unbindIMService() {
        try {
            ctx.unbindService(imServiceConnection);
        } catch (IllegalArgumentException e) {
            logger.w("im#got exception becuase of unmatched bind/unbind, we sould place to onStop next version.e:%s", e.getMessage());
        }
        logger.i("unbindservice ok");
    }

    @Override
    public void addConnectionListener(IMConnectionStatusListener imConnectionStatusListener) {
        if (imConnectionStatusListener == null) {
            return;
        }
        if (imConnectionStatusListeners != null) {
            imConnectionStatusListeners.add(imConnectionStatusListener);
        }
    }

    @Override
    public void connect(final boolean forcePullMessage, final IMResultCallBack resultCallBack) {
        // Work leaves the current thread only when called from the main thread; any other caller
        // blocks in doConnect, which is synchronized and may perform a login.
        if (isInMainThread()) {
            ThreadUtil.tcpWork(new Runnable() {
                @Override
                public void run() {
                    doConnect(forcePullMessage, resultCallBack);
                }
            });
        } else {
            doConnect(forcePullMessage, resultCallBack);
        }

        //强制拉取会话消息
        if (forcePullMessage) {
            // This sync starts right away rather than after the connect attempt, since doConnect
            // may still be queued on the worker thread.
            IMConversationSyncManager.instance().syncAllConversationsInfoAndMessages(4, null);
        }

        //连接埋点
        Map params = new HashMap();
        params.put("forcePullMessage", forcePullMessage ? "true" : "false");
        CtripActionLogUtil.logTrace("o_imtcp_connect", params);
    }

    @Override
    public void disconnect() {
        // Captured before queuing, so the logged duration includes the time spent waiting for the
        // worker thread.
        final long beginTime = System.currentTimeMillis();
        ThreadUtil.tcpWork(new Runnable() {
            @Override
            public void run() {
                try {
                    // Refreshes the static cache even when nothing ends up disconnected; a null
                    // imService throws here and is only logged.
                    IMConnectManager.imxmppManager = imService.getImxmppManager();
                    if (IMConnectManager.imxmppManager != null &&
                        IMConnectManager.imxmppManager.isConnected()) {
                        IMConnectManager.imxmppManager.disconnect();
                        IMConnectManager.imxmppManager.reset();
                        // Performance is logged only when a live connection was actually closed.
                        CTChatLogWriteUtil.logSDKApiPerformance("disconnect", beginTime, 1);
                    }
                } catch (Exception e) {
                    CTChatLogWriteUtil.logExceptionMessage(e, "disconnect");
                    LogUtils.e("disconnect error; message = " + e.getMessage());
                }
            }
        });
    }

    @Override
    public void doOnStart() {
        // Binding is asynchronous, so imService is not yet available when doOnStart returns.
        bindIMService();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A fresh list replaces any earlier one, so calling doOnStart again drops the listeners
        // already registered.
        imConnectionStatusListeners = new ArrayList<>();
    }

    public IMService getIMService() {
        return this.imService;
    }

    /**
     * With needCheckConn the service is rebound if needed, but the returned value is the cached
     * manager, which this method does not refresh; it is null until doConnect or disconnect has
     * run.
     */
    public IMXMPPManager getXmppManager(boolean needCheckConn) {
        //检查服务绑定
        if (needCheckConn) {
            checkXmppManager();
        }
        return imxmppManager;
    }

    @Override
    public boolean isConnected() {
        //已初始化且已连接
        return imxmppManager != null &&
                imxmppManager.isInited() &&
                imxmppManager.isConnected();
    }

    @Override
    public boolean isConnectionInited() {
        return imxmppManager != null && imxmppManager.isInited();
    }

    /**
     * Unlike isConnected, this ignores the TCP state and reports whether the service is bound and
     * the cached manager is initialized.
     */
    public boolean isServiceConnected() {
        return imxmppManager != null && !isDisConnected && imxmppManager.isInited();
    }

    /**
     * Same as connect(false, ...) with the result passed straight to callBack; a null callBack is
     * tolerated.
     */
    public void mayBeInitConnnect(final IMResultCallBack callBack) {
        //去连接
        connect(false, new IMResultCallBack() {
            @Override
            public void onResult(ErrorCode code, Object result, Exception exception) {
                IMResultCallBack.ErrorCode errorCode = ErrorCode.SUCCESS;
                if (callBack != null) {
                    callBack.onResult(code, result, exception);
                }
            }
        });
    }

    @Subscribe
    public void onEvent(IMConnectionEvent event) {
        // 0 未知，1 连接中，2 已连接，3 已断开
        int status = -1;
        switch (event.getEvent()) {
            case CONNECT_MSG_SERVER_SUCCESS:
                status = 2;
                //正常连上XMPP 刷新所有会话的消息
                IMConversationSyncManager.instance().syncAllConversationsInfoAndMessages(5, null);
                break;
            case CONNECT_MSG_SERVER_FAILED:
            case RECONNECTING_MSG_SERVER_FAILED:
            case MSG_SERVER_DISCONNECT:
            case MSG_SERVER_ERR:
                status = 3;
                break;
            case CONNECTING_MSG_SERVER:
            case RECONNECTING_MSG_SERVER:
                status = 1;
                break;
            case RECONNECTING_MSG_SERVER_SUCCESS:
                status = 2;
                break;
            default:
                status = 0;
                break;
        }

        if (imConnectionStatusListeners != null) {
            // Listeners must not add or remove listeners inside onChanged, since changing the
            // ArrayList during this iteration can throw ConcurrentModificationException.
            for (Iterator<IMConnectionStatusListener> it = imConnectionStatusListeners.iterator(); it.hasNext();) {
                IMConnectionStatusListener imConnectionStatusListener = it.next();
                imConnectionStatusListener.onChanged(status);
            }
        }
    }

    @Override
    public void removeConnectionListener(IMConnectionStatusListener imConnectionStatusListener) {
        if (imConnectionStatusListener == null) {
            return;
        }
        if (imConnectionStatusListeners != null) {
            // Removes a single occurrence, so a listener added twice stays registered once.
            imConnectionStatusListeners.remove(imConnectionStatusListener);
        }
    }

    @Override
    public void reset() {
        // An unmatched unbind, such as reset before doOnStart, throws IllegalArgumentException,
        // which unbindIMService catches and logs.
        unbindIMService();
        imService = null;
        imxmppManager = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (imConnectionStatusListeners != null) {
            // The list is cleared rather than nulled, so listeners added after reset are still
            // kept.
            imConnectionStatusListeners.clear();
        }
    }


    /**
     * Delivered to onEvent only while this manager is registered, that is after doOnStart and
     * before reset.
     */
    public void triggerConnectionEvent(IMConnectionEvent.Event eventId) {
        IMConnectionEvent imConnectionEvent = new IMConnectionEvent(eventId);
        EventBus.getDefault().post(imConnectionEvent);
    }


}
