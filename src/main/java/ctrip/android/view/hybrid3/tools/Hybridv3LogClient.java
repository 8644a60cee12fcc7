/*
 * Keeps one WebSocket link from the app to a debug log server and reports its state to the rest of
 * the app through local broadcasts. A single instance holds the socket, the isAvaiable and
 * isConnecting flags and a retry counter. restart() or a failure calls reConnectWsClientIfNeed,
 * which reads the server address from shared preferences, builds a request with a derived origin
 * header and opens the socket. Incoming text frames are JSON arrays whose first element names a
 * function: "channelload" opens a channel, and anything else goes to JSCorePlugin, whose non-empty
 * result is sent back. Sends run on a background thread, and a failure is reported as a "fail"
 * broadcast.
 */
package ctrip.android.view.hybrid3.tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.view.hybrid3.Hybridv3Manager;
import ctrip.android.view.hybrid3.plugin.JSCorePlugin;
import ctrip.android.view.hybrid3.util.Hybridv3LogUtils;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class Hybridv3LogClient {
    // 广播的action
    private static final String WS_SOCKET_STATUS_BROADCAST = "ctrip.android.view.Hybridv3_WSSOCKET_STATUS";

    // 用于播广时扩展参数
    public static final String WS_SOCKET_STATUS_CLOSE = "close";//关闭
    public static final String WS_SOCKET_STATUS_FAILED = "fail";//失败
    public static final String WS_SOCKET_STATUS_SUCCESS = "success";//成功
    // 常量
    private static final String kWSLogServerDidConnected = "kWSLogServerDidConnected";
    private static final String kWSLogServerDidClosed = "kWSLogServerDidClosed";

    private static final String tag = "Hybridv3LogClient";
    public static final MediaType TEXT = MediaType.parse("application/vnd.okhttp.websocket+text; charset=utf-8");
    public static final MediaType BINARY = MediaType.parse("application/vnd.okhttp.websocket+binary");
    /**
     * Created on the first call to instance() and kept for the process, so every static helper
     * that reads connection state sees the same flags.
     */
    private static Hybridv3LogClient g_client = null;

    public static Hybridv3LogClient instance() {
        if (g_client == null) {
            g_client = new Hybridv3LogClient();
        }
        return g_client;
    }

    /**
     * isAvaiable is set true only in onOpen, and is cleared when a reconnect starts or the socket
     * closes.
     */
    public static boolean isLogServerAvaiable() {
        return instance().isAvaiable;
    }

    public static void log(String log) {
        Hybridv3LogUtils.log(tag, log);
    }

    public static void logError(String log, Exception e) {
        Hybridv3LogUtils.log(tag, log, e);
    }

    /**
     * isConnecting is cleared first so that the guard in reConnectWsClientIfNeed does not skip
     * this attempt, even if an earlier attempt never reported back.
     */
    public void restart() {
        isConnecting = false;
        reConnectWsClientIfNeed();
    }

    //------------------- memck property -----------------------
    private final int RECONNECT_MAX_TIMES_WHEN_FAILED = 3;
    /**
     * Counts consecutive automatic retries after failures; onOpen resets it to 0, and so does
     * reaching the limit.
     */
    private int reConnectTimesWhenFailed = 0;
    /**
     * Drained from the head by sendCacheLogsIfNeed once the socket opens.
     */
    private ArrayList<String> cachedMsg = new ArrayList<>();

    //------------------- member property-----------------------
    private WebSocket wsClient;
    /**
     * Rebuilt on every connection attempt by getWSBuilder.
     */
    private String mUrl = "";
    private boolean isAvaiable = false; // 标记Log Server 是否可用
    //标记log server是否正在连接，防止在未连接成功时反复进行连接操做
    private boolean isConnecting = false;

    //---------------- methods-------------------------------
    private Hybridv3LogClient() {
        wsClient = null;
    }

    // 当log server可用时，把缓存Message 发送给log server
    private void sendCacheLogsIfNeed() {
        if (cachedMsg == null || cachedMsg.size() == 0) {
            return;
        }
        synchronized (this) {
            while (cachedMsg.size() > 0) {
                // Each message is sent, then removed from the head, so queued messages go out in
                // the order they were added.
                send(cachedMsg.get(0));
                cachedMsg.remove(0);
            }
        }
    }

    //通知调用端log client 链接状态 action
    private void notifyLogClientStatus(String status) {
        notifyLogClientStatus(status, "notify status");
    }

    /**
     * Receivers filter on the action string and read the "status" and "msg" extras;
     * LocalBroadcastManager delivers only inside this app's process.
     */
    private void notifyLogClientStatus(String status, String msg) {
        log("notifyLogClientStatus:" + msg);
        Intent intent = new Intent();
        intent.setAction(WS_SOCKET_STATUS_BROADCAST);
        intent.putExtra("status", status);
        intent.putExtra("msg", msg);
        LocalBroadcastManager.getInstance(FoundationContextHolder.getContext()).sendBroadcast(intent);
    }

    private Request.Builder getWSBuilder() {
        String url = getHybrid3DebugServer();
        mUrl = "ws://203.0.113.10:5389";
        if (!StringUtil.emptyOrNull(url)) {
            mUrl = url;
        }
        Request.Builder builder = new Request.Builder().tag(1001).url(mUrl);
        HashMap headers = new HashMap();
        headers.put("user-agent", "Ctrip-Hybridv3-Client");
        if (!headers.containsKey("origin")) {
            builder.addHeader("origin", setDefaultOrigin(mUrl));
        }
        for (Object header : headers.keySet()) {
            builder.addHeader(((String) header), ((String) headers.get(header)));
        }
        return builder;
    }

    /**
     * Marks the server unavailable, refuses to overlap with a pending attempt, closes any old
     * socket, then opens a new one on a fresh OkHttpClient. The long read timeout keeps a quiet
     * connection from failing while no frames arrive.
     */
    private void reConnectWsClientIfNeed() {
        isAvaiable = false;
        if (isConnecting) {
            return;
        }
        //标示log server开始链接了，用于防止在未连接成功前反复进行链接操做
        isConnecting = true;
        this.resetWsClientIfNeed();
        Request.Builder builder = getWSBuilder();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)//设置连接超时时间
                .writeTimeout(15, TimeUnit.SECONDS)//设置写的超时时间
                .readTimeout(15, TimeUnit.MINUTES)//设置读取超时时间
                .build();
        try {
            client.newWebSocket(builder.build(), new WebSocketListener() {

                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    reConnectTimesWhenFailed = 0;
                    // wsClient must be assigned before the cache is drained, because send writes
                    // through wsClient.
                    wsClient = webSocket;
                    isAvaiable = true;
                    sendCacheLogsIfNeed();
                    isConnecting = false;
                    notifyLogClientStatus(WS_SOCKET_STATUS_SUCCESS);
                    log("已连接至log Server");
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    log("onMessage received Message:" + text);
                    if (StringUtil.emptyOrNull(text)) {
                        return;
                    }

                    try {
                        // For example, ["channelload",{"channel":"c","url":"u"}] calls
                        // gotoChannelByPath("c","u","u"). For ["fn",...] the whole text goes to
                        // JSCorePlugin and the reply is {"fnName":"fn","args":result}. Malformed
                        // JSON, or a second element that is not an object, throws and is only
                        // logged.
                        JSONArray array = JSON.parseArray(text);
                        String fnName = array.get(0).toString();
                        JSONObject obj = new JSONObject();
                        obj.put("fnName", fnName);

                        if ("channelload".equals(fnName)) {
                            JSONObject config = (JSONObject) array.get(1);
                            if (config != null) {
                                String url = config.getString("url");
                                Hybridv3Manager.getInstance().gotoChannelByPath(config.getString("channel"), url, url);
                            }
                        } else {
                            String result = JSCorePlugin.getInstance().call(text);
                            if (!StringUtil.emptyOrNull(result)) {
                                obj.put("args", result);
                                send(obj.toJSONString());
                            }
                        }

                    } catch (Exception ex) {
                        log("websocke onMessage error....");
                        ex.printStackTrace();
                    }
                }

                // Binary frames and closing notices are ignored; cleanup waits for onClosed.
                @Override
                public void onMessage(WebSocket webSocket, ByteString bytes) {

                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {

                }

                @Override
                public void onClosed(WebSocket webSocket, int code, String reason) {
                    log("websocket onClosed, code:" + code + ";reason:" + reason);
                    // A normal close does not reconnect; only restart() starts a new connection.
                    isAvaiable = false;
                    isConnecting = false;
                    resetWsClientIfNeed();
                    notifyLogClientStatus(WS_SOCKET_STATUS_CLOSE);
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    log("websocket onFailure.");
                    // Cleared before the retry below so the guard in reConnectWsClientIfNeed lets
                    // the retry through.
                    isConnecting = false;
                    t.printStackTrace();
                    resetWsClientIfNeed();
                    // The counter goes up after the retry is queued, so failures at counts 0, 1
                    // and 2 each retry, and the failure at count 3 stops and resets. That gives
                    // one first attempt plus three retries.
                    if (reConnectTimesWhenFailed < RECONNECT_MAX_TIMES_WHEN_FAILED) {
                        reConnectWsClientIfNeed();
                        reConnectTimesWhenFailed++;
                    } else {
                        // cannot reconnect. stop it.
                        reConnectTimesWhenFailed = 0;
                    }
                    // Sent on every failure, including those followed by a retry, and carries the
                    // throwable's message.
                    notifyLogClientStatus(WS_SOCKET_STATUS_FAILED, t.getMessage());
                }
            });
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        // Each client serves one socket, so its dispatcher executor is shut down once the socket
        // call is queued. Under ExecutorService shutdown, work already submitted still runs.
        client.dispatcher().executorService().shutdown();
    }

    private void resetWsClientIfNeed() {
        if (wsClient != null) {
            try {
                // Code 1000 is the WebSocket normal-closure code.
                wsClient.close(1000, "auto_close");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            wsClient = null;
        }
    }

    public void send(final String message) {
        log("websocke send message is:" + message);
        // wsClient is read when the task runs, not when it is queued. If it is null then, the
        // exception is caught and a "fail" broadcast is sent instead.
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try {
                    wsClient.send(message);
                } catch (Throwable ex) {
                    notifyLogClientStatus(WS_SOCKET_STATUS_FAILED);
                }
            }
        });
    }

    private void sendBinary(final String base64String) {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // Copied into a local so that a reset on another thread cannot null it between the
                // check and the send.
                WebSocket socket = wsClient;
                if (socket == null) {
                    throw new RuntimeException("Cannot send a binary message. wsclient is null ");
                }
                try {
                    socket.send(ByteString.decodeBase64(base64String));
                } catch (Throwable ex) {
                    notifyLogClientStatus(WS_SOCKET_STATUS_FAILED);
                }
            }
        });
    }

    //---------------------------log tools --------------------------------------
    private static String logTime() {
        Date date = new Date();
        // Month-day and time with milliseconds, in the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
        String str = format.format(date);
        return str;
    }

    private static String deviceName() {
        // Brand and model joined by an underscore.
        return Build.BRAND + "_" + DeviceUtil.getDeviceModel();
    }

    private static String deviceID() {
        return DeviceUtil.getAndroidID();
    }

    // 链接的时候，如果未指定origin属性，那么就把地址的协议替换掉，算为origin的默认值。
    // 比如，如果地址为：ws://a.cn。那么origin的默认值为http://a.cn。此处解析到host部分即可。
    // 如果地址为：wss://a.cn, 那么origin的默认值为https://a.cn
    private static String setDefaultOrigin(String origin) {
        try {
            String scheme = "";
            URI uri = new URI(origin);
            if (uri.getScheme().equals("wss")) {
                scheme += "https";
            } else if (uri.getScheme().equals("ws")) {
                scheme += "http";
            }
            if (uri.getPort() != -1) {
                return String.format("%s://%s:%s", scheme, uri.getHost(), uri.getPort());
            } else {
                return String.format("%s://%s/", scheme, uri.getHost());
            }
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Unable to set " + origin + " as default origin header.");
        }
    }

    public static boolean getHybrid3DebugStatus() {
        // All four settings share the private preferences file "hybird3_sp"; the debug switch
        // defaults to false.
        SharedPreferences sp = FoundationContextHolder.getContext().getSharedPreferences("hybird3_sp", Context.MODE_PRIVATE);
        return sp.getBoolean("debug", false);
    }

    public static void setHybrid3DebugStatus(boolean isOpen) {
        SharedPreferences sp = FoundationContextHolder.getContext().getSharedPreferences("hybird3_sp", Context.MODE_PRIVATE);
        // commit writes synchronously; its boolean result is ignored.
        sp.edit().putBoolean("debug", isOpen).commit();
    }

    public static String getHybrid3DebugServer() {
        SharedPreferences sp = FoundationContextHolder.getContext().getSharedPreferences("hybird3_sp", Context.MODE_PRIVATE);
        // The empty default makes getWSBuilder fall back to its built-in address.
        return sp.getString("server", "");
    }

    public static void setHybrid3DebugServer(String ip) {
        // Null or empty input is ignored, so this method cannot clear a stored server.
        if (!StringUtil.emptyOrNull(ip)) {
            SharedPreferences sp = FoundationContextHolder.getContext().getSharedPreferences("hybird3_sp", Context.MODE_PRIVATE);
            sp.edit().putString("server", ip).commit();
        }
    }
}
