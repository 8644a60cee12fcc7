/*
 * Ships log entries as JSON text over a WebSocket to a debug log server and reports connection
 * status as local broadcasts. Static entry points check LogUtil.xlgEnabled, get the lazily created
 * singleton and call logWithLevel, which filters by level prefix, builds a JSON record and then
 * either sends it or caches it and starts a connection. The connection listener owns the socket
 * lifecycle: on open it stores the socket, marks the client available and flushes the cache; on
 * close or failure it drops the socket, and a failure retries a bounded number of times. Callers
 * and listener callbacks share the fields isAvaiable, isConnecting, wsClient and cachedMsg.
 */
package ctrip.android.reactnative.tools;

import android.content.Intent;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.reactnative.CRNConfig;
import ctrip.android.reactnative.SettingRemoteLogFragment;
import ctrip.android.reactnative.utils.RNUtils;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONArray;

public class CRNLogClient {

    private final static String kWSLogServerDidConnected = "kWSLogServerDidConnected";
    private final static String kWSLogServerDidClosed = "kWSLogServerDidClosed";

    private final static String WS_SOCKET_STATUS_BROADCAST = "ctrip.android.view.Ctrip_WSSOCKET_STATUS";

    private final static String WS_SOCKET_STATUS_CLOSE = "close";
    private final static String WS_SOCKET_STATUS_FAILED = "fail";
    private final static String WS_SOCKET_STATUS_SUCCESS = "success";

    public static final MediaType TEXT = MediaType.parse("application/vnd.okhttp.websocket+text; charset=utf-8");
    public static final MediaType BINARY = MediaType.parse("application/vnd.okhttp.websocket+binary");
    /**
     * Number of failure-driven retries allowed before the counter resets. With 3, a run of
     * failures triggers three reconnect attempts, and the fourth failure stops retrying.
     */
    private final int RECONNECT_MAX_TIMES_WHEN_FAILED = 3;
    /**
     * Counts consecutive failure-driven reconnects. A successful open clears it, and so does
     * reaching the limit.
     */
    private int reConnectTimesWhenFailed = 0;
    /**
     * Holds JSON log lines produced while no connection is available, in arrival order, until
     * onOpen flushes them.
     */
    private ArrayList<String> cachedMsg = new ArrayList<>();

    private static CRNLogClient g_client = null;
    private String mUrl = "";
    /**
     * True only between a successful open and the next reconnect, close or failure. logWithLevel
     * uses it to choose between sending and caching.
     */
    private boolean isAvaiable = false;
    /**
     * Prevents overlapping connection attempts. It is set when an attempt starts and cleared by
     * open, close, failure or restart.
     */
    private boolean isConnecting = false;
    private WebSocket wsClient = null;

    private static String buildID() {
        return ctrip.android.basebusiness.env.Package.getPackageBuildID();
    }

    public static String deviceID() {
        return DeviceUtil.getAndroidID();
    }

    public static String deviceName() {
        return Build.BRAND + "_" + DeviceUtil.getDeviceModel();
    }

    private Request.Builder getWSBuilder() {
        // Reads the server URL from the debug preferences on every connection attempt, falls back
        // to a built-in default, and records the result in mUrl.
        mUrl = CRNDebugTool.getCRNSP().getString("ws-debug-server", "ws://10.3.220.138:5389");

        Request.Builder builder = new Request.Builder();
        builder.tag(1001).url(mUrl);
        Map<String, String> headers = new HashMap<>();
        headers.put("user-agent", "Android-" + "Log-Client");
        if (!headers.containsKey("origin")) {
            builder.addHeader("origin", setDefaultOrigin(mUrl));
        }
        Set<String> keys = headers.keySet();
        for (String key : keys) {
            builder.addHeader(key, headers.get(key));
        }
        return builder;
    }

    /**
     * Creates the single client on the first call and returns the same one afterwards.
     */
    public static CRNLogClient instance() {
        if (g_client == null) {
            g_client = new CRNLogClient();
        }
        return g_client;
    }

    /**
     * Reports false whenever the xlg log switch is off, whatever the connection state.
     */
    public static boolean isLogServerAvaiable() {
        if (!LogUtil.xlgEnabled()) {
            return false;
        }
        instance();
        return g_client.isAvaiable;
    }

    /**
     * Levels beginning with RN, such as the RNConsole levels used by log, logError and logWarning,
     * are gated by the CRN log switch rather than the remote log setting.
     */
    private boolean isRNLog(String level) {
        boolean isRnLog = false;
        if (!StringUtil.isEmpty(level) && level.startsWith("RN")) {
            isRnLog = true;
        }
        return isRnLog;
    }

    private CRNLogClient() {

    }

    public static void log(Object msg) {
        if (!LogUtil.xlgEnabled()) {
            return;
        }
        instance();
        g_client.logWithLevel("RNConsole-Info", msg, false);
    }

    public static void logError(Object msg) {
        if (!LogUtil.xlgEnabled()) {
            return;
        }
        instance();
        g_client.logWithLevel("RNConsole-Error", msg, false);
    }

    public static void logWarning(Object msg) {
        if (!LogUtil.xlgEnabled()) {
            return;
        }
        instance();
        g_client.logWithLevel("RNConsole-Warning", msg, false);
    }

    private void notifyLogClientStatus(String code) {
        notifyLogClientStatus(code, "");
    }

    /**
     * Starts a new connection attempt. Availability is cleared first, so logWithLevel calls cache
     * instead of sending, and a call made while an attempt is running returns at once. Any
     * previous socket is closed before the new client is built.
     */
    private void reConnectWsClientIfNeed() {
        isAvaiable = false;
        if (isConnecting) {
            return;
        }
        isConnecting = true;
        resetWsClientIfNeed();
        Request.Builder builder = getWSBuilder();
        // A fresh client is built for each attempt, with 10-second connect and write timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(0, TimeUnit.MINUTES)   // 无超时
                .build();

        try {
            client.newWebSocket(builder.build(), new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    // The socket is stored and marked available before the cache is flushed, so
                    // the queued sends find a live socket. The retry counter is cleared ahead of
                    // the next run of failures.
                    resetWsClientIfNeed();
                    reConnectTimesWhenFailed = 0;
                    wsClient = webSocket;
                    isAvaiable = true;
                    sendCacheLogsIfNeed();
                    isConnecting = false;
                    notifyLogClientStatus(WS_SOCKET_STATUS_SUCCESS);
                    // This status line goes through the normal logging path, so it is sent over
                    // the new socket when the CRN log switch is on.
                    CRNLogClient.log("已连接至log Server");
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    LogUtil.f("CRNLogClient received Message:", text);
                }

                @Override
                public void onMessage(WebSocket webSocket, ByteString bytes) {
                    LogUtil.f("CRNLogClient received Message:", bytes.hex());
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                }

                @Override
                public void onClosed(WebSocket webSocket, int code, final String reason) {
                    // A close clears the state but does not reconnect; the next logged message
                    // triggers a new attempt.
                    isAvaiable = false;
                    isConnecting = false;
                    resetWsClientIfNeed();
                    notifyLogClientStatus(WS_SOCKET_STATUS_CLOSE);
                }

                @Override
                public void onFailure(WebSocket webSocket, final Throwable t, Response response) {
                    // isConnecting must be cleared before retrying, or the retry call would return
                    // at once. With the limit of 3, failures at counter values 0, 1 and 2 each
                    // reconnect and then increment the counter; the failure at 3 resets it to 0
                    // without reconnecting.
                    isConnecting = false;
                    t.printStackTrace();
                    resetWsClientIfNeed();
                    if (reConnectTimesWhenFailed < RECONNECT_MAX_TIMES_WHEN_FAILED) {
                        reConnectWsClientIfNeed();
                        reConnectTimesWhenFailed++;
                    } else {
                        reConnectTimesWhenFailed = 0;
                    }
                    notifyLogClientStatus(WS_SOCKET_STATUS_FAILED, t.getMessage());
                }
            });
        } catch (Throwable exception) {
            exception.printStackTrace();
        }
        // Shutting down the dispatcher's executor lets already submitted work run but accepts no
        // new tasks on this client.
        client.dispatcher().executorService().shutdown();
    }

    /**
     * Closes the current socket with normal closure code 1000 and forgets it, or does nothing when
     * no socket is held. Errors from close are printed and ignored.
     */
    private void resetWsClientIfNeed() {
        if (wsClient != null) {
            try {
                wsClient.close(1000, "auto_close");
            } catch (Exception e) {
                e.printStackTrace();
            }
            wsClient = null;
        }
    }

    /**
     * Sends on a background thread. Any throwable from the send, including one raised because
     * wsClient is null by then, becomes a failed-status broadcast and is not propagated.
     */
    private void send(final String message) {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try {
                    wsClient.send(message);
                } catch (Throwable t) {
                    notifyLogClientStatus(WS_SOCKET_STATUS_FAILED);
                }
            }
        });
    }

    /**
     * Decodes the Base64 text into bytes and sends them as a binary frame on a background thread.
     * The socket is read once into a local, so a concurrent reset cannot swap it mid-call.
     */
    private void sendBinary(final String base64String) {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                WebSocket socket = wsClient;
                if (socket == null) {
                    throw new RuntimeException("Cannot send a binary message. wsclient is null ");
                }
                try {
                    socket.send(ByteString.decodeBase64(base64String));
                } catch (Throwable t) {
                    notifyLogClientStatus(WS_SOCKET_STATUS_FAILED);
                }
            }
        });
    }

    /**
     * Drains the cache front to back, handing each entry to send. The emptiness check runs outside
     * the lock; the removal loop runs inside it, on the same monitor logWithLevel uses.
     */
    private void sendCacheLogsIfNeed() {
        if (cachedMsg == null || cachedMsg.size() == 0) {
            return;
        }
        synchronized (this) {
            while (cachedMsg.size() > 0) {
                String msg = cachedMsg.get(0);
                send(msg);
                cachedMsg.remove(0);
            }
        }
    }

    private static String setDefaultOrigin(String url) {
        try {
            String scheme = "";
            URI uri = new URI(url);
            if (uri.getScheme().equals("wss")) {
                scheme += "https";
            } else if (uri.getScheme().equals("ws")) {
                scheme += "http";
            }
            return uri.getPort() != -1 ? String.format(
                    "%s://%s:%s", scheme, uri.getHost(), uri.getPort()) : String.format(
                    "%s://%s/", scheme, uri.getHost());
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Unable to set " + url + " as default origin header.");
        }
    }

    /**
     * Logs under a level the caller chooses. A type starting with RN is gated by the CRN log
     * switch, and any other type by the remote log setting.
     */
    public static void wsUBTLog(String type, Object msg) {
        if (!LogUtil.xlgEnabled()) {
            return;
        }
        instance();
        g_client.logWithLevel(type, msg, false);
    }

    /**
     * Returns with no output when the matching switch is off. Otherwise it builds a JSON record
     * with time, build, device and level fields, then sends it when connected, or caches it and
     * starts a connection. isPersistence adds a fixed marker field.
     */
    public void logWithLevel(String level, Object msg, boolean isPersistence) {
        if (isRNLog(level)) {
            if (!CRNDebugTool.isCRNLogOpen()) {
                return;
            }
        } else {
            if (!SettingRemoteLogFragment.isLogOpen()) {
                return;
            }
        }

        synchronized (this) {
            JSONObject jsonObject = new JSONObject();
            Object _msg = msg;

            // org.json objects and arrays are turned into their JSON text, so the record carries
            // that text rather than fastjson's own serialization of the object.
            if (msg != null && (msg instanceof org.json.JSONObject || msg instanceof JSONArray)) {
                _msg = msg.toString();
            }

            try {
                jsonObject.put("time", RNUtils.getCurrentTime());
                jsonObject.put("buildID", buildID());
                jsonObject.put("deviceName", deviceName());
                jsonObject.put("deviceID", deviceID());
                jsonObject.put("msg", _msg);
                jsonObject.put("level", level);
                if (isPersistence) {
                    jsonObject.put("persistence", "_**|**_");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String message = jsonObject.toString();
            if (isAvaiable) {
                send(message);
            } else {
                // The record stays cached until a later onOpen flushes it, so entries accumulate
                // while connecting keeps failing.
                cachedMsg.add(message);
                reConnectWsClientIfNeed();
            }
        }
    }

    /**
     * Clears isConnecting first, so a new attempt starts even if an earlier one is still marked as
     * running.
     */
    public void restart() {
        isConnecting = false;
        reConnectWsClientIfNeed();
    }

    /**
     * Broadcasts the status code and message locally under a fixed action for in-app listeners.
     * The one-argument overload sends an empty message.
     */
    private void notifyLogClientStatus(String code, String msg) {
        Intent intent = new Intent();
        intent.setAction(WS_SOCKET_STATUS_BROADCAST);
        intent.putExtra("status", code);
        intent.putExtra("msg", msg);
        LocalBroadcastManager.getInstance(CRNConfig.getContextConfig().getApplication()).sendBroadcast(intent);
    }
}
