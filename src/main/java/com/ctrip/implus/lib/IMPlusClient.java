/*
 * Single entry point that sets the SDK up, connects and tears it down, and hands out service
 * interfaces. init and initSdk configure settings, logging, HTTP, image loading and the service
 * registry once, guarded by the initialized flag. init also needs login data, opens the per-user
 * database and starts the agent refresh and conversation sync. connect then stores login data,
 * prepares channels, the database and log tracing and asks IMPlusConnManager to connect, tracked
 * by the connected flag. disconnect drops the connection but stays initialized, while release
 * clears both flags and the registry, so set-up must run again.
 */
package com.ctrip.implus.lib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.common.lib.imageloader.ImageLoaderManager;
import android.common.lib.imageloader.core.ImageLoaderOptions;
import android.common.lib.logcat.L;
import android.common.lib.network.okhttp.OkHttpUtils;
import android.common.lib.network.okhttp.log.LoggerInterceptor;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.database.DatabaseManager;
import com.ctrip.implus.lib.logtrace.LogTraceManager;
import com.ctrip.implus.lib.logtrace.UBTModeType;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.manager.IMPlusAgentManager;
import com.ctrip.implus.lib.manager.IMPlusChannelManager;
import com.ctrip.implus.lib.manager.IMPlusChatManager;
import com.ctrip.implus.lib.manager.IMPlusConManager;
import com.ctrip.implus.lib.manager.IMPlusConSyncManager;
import com.ctrip.implus.lib.manager.IMPlusConnManager;
import com.ctrip.implus.lib.manager.IMPlusContactManager;
import com.ctrip.implus.lib.manager.IMPlusInvocationHandler;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.model.AgentInfo;
import com.ctrip.implus.lib.model.ConfigInfo;
import com.ctrip.implus.lib.model.LoginInfo;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.IMPlusEnvUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;

public class IMPlusClient {
    /**
     * Lazily created by getInstance; getService and initServices read and write its serviceMap
     * through this static reference.
     */
    private static IMPlusClient instance;

    //服务集合
    private Map<Class<?>, Object> serviceMap = null;
    /**
     * Set only at the end of init or initSdk and cleared by release; it also serves as the lock
     * object for both init methods, and connect refuses to run while it is false.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Set by connect before the connection request and cleared on a failed result, by disconnect
     * and by release; it is also the lock object inside connect.
     */
    private final AtomicBoolean connected = new AtomicBoolean(false);

    private IMPlusClient() {
    }

    /**
     * Creates the single instance on the first call; the method-level lock already serializes
     * callers, so only one instance is ever built.
     */
    public static synchronized IMPlusClient getInstance() {
        if (instance == null) {
            synchronized (IMPlusClient.class) {
                if (instance == null)
                    instance = new IMPlusClient();
            }
        }
        return instance;
    }

    /**
     * Returns the implementation registered for an interface: after initServices that is the
     * matching manager, otherwise a proxy from IMPlusInvocationHandler is built once and cached
     * under the class. For example getService(IMPlusChatService.class) after init returns
     * IMPlusChatManager's instance. Concrete classes are rejected, and any exception during lookup
     * or proxy creation is rethrown as IllegalArgumentException naming the interface.
     */
    public static <T> T getService(Class<T> service0) {
        if (instance == null)
            instance = getInstance();
        // The map can still be null when getService runs before any init, so it is created here.
        if (instance.serviceMap == null)
            instance.serviceMap = new HashMap<>();
        if (!service0.isInterface()) {
            throw new IllegalArgumentException("Only accept interface: " + service0);
        }
        T service;
        try {
            // Lookup and insertion share the map's lock, so two threads asking for the same
            // interface get one cached object.
            synchronized (instance.serviceMap) {
                service = (T) instance.serviceMap.get(service0);
                if (null == service) {
                    service = new IMPlusInvocationHandler<T>(service0).createProxy();
                    instance.serviceMap.put(service0, service);
                }
            }
            return service;
        } catch (Exception ex) {
            throw new IllegalArgumentException("unRegister interface: " + service0);
        }
    }

    /**
     * Copies the login's uid, token, ticket name and extension into IMPlusAccountManager; the uid
     * stored here names the database opened by initDatabase, so this must run first.
     */
    private void setLoginInfo(LoginInfo loginInfo) {
        IMPlusAccountManager.getInstance().setUid(loginInfo.getUid());
        IMPlusAccountManager.getInstance().setAccountToken(loginInfo.getToken());
        IMPlusAccountManager.getInstance().setAccountName(loginInfo.getTicketName());
        IMPlusAccountManager.getInstance().setExtraInfo(loginInfo.getExtension());
        // A null account type leaves the previously stored type in place.
        if (loginInfo.getAccountType() != null) {
            IMPlusAccountManager.getInstance().setAccountType(loginInfo.getAccountType());
        }
    }

    private void initAgentListener() {
        // The callback ignores the status, agent info and message: whatever the refresh result,
        // unread counts are cleared with a null type and conversation sync starts.
        IMPlusAgentManager.getInstance().refreshAgentInfo((ResultCallBack.StatusCode statusCode, AgentInfo agentInfo, String msg) -> {
            IMPlusConManager.getInstance().clearUnread(null);
            IMPlusConSyncManager.getInstance().start();
        });
    }

    private void initDatabase() {
        // One database per user: uid "u42" opens "implus_u42", which is why setLoginInfo precedes
        // this call in both init and connect.
        DatabaseManager.getInstance().init(ContextHolder.getContext(), "implus_" + IMPlusAccountManager.getInstance().getUid());
    }

    private void initImageLoader() {
        ImageLoaderOptions mOptions = new ImageLoaderOptions.Builder().setLoaderEngine(ImageLoaderOptions.LoaderEngine.FRESCO).build();
        // Reads the context from ContextHolder, so ContextHolder.setContext must have run before
        // this.
        ImageLoaderManager.getInstance().init(ContextHolder.getContext(), mOptions);
    }

    /**
     * Used by connect: keeps any UBT mode already stored and only falls back to USEUBT_APP when
     * none is set, then starts log tracing.
     */
    private void initLogTrace() {
        //默认为 USEUBT_APP
        if (IMPlusSettingManager.getInstance().getUbtMode() == null) {
            IMPlusSettingManager.getInstance().setUbtMode(UBTModeType.USEUBT_APP);
        }
        LogTraceManager.getInstance().init();
    }

    /**
     * Used by init: always overwrites the stored mode with the config's value, or with USEUBT_APP
     * when the config has none, then starts log tracing.
     */
    private void initUbtMode(@NonNull ConfigInfo configInfo) {
        //默认为 USEUBT_APP
        UBTModeType ubtMode = UBTModeType.USEUBT_APP;
        if (configInfo.getUbtModeType() != null) {
            ubtMode = configInfo.getUbtModeType();
        }
        IMPlusSettingManager.getInstance().setUbtMode(ubtMode);
        LogTraceManager.getInstance().init();
    }

    private void initLogger() {
        L.setTag("IMPlus");
        L.setContext(ContextHolder.getContext());
        // Debug logging follows the flag set from ConfigInfo.isDebug, so
        // IMPlusEnvUtils.setDebugEnable must be called before this.
        L.setEnableDebug(IMPlusEnvUtils.isDebugEnable());
    }

    private void initHttps() {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        // Installs one shared client with 15 s connect and read timeouts, a 25 s ping interval and
        // a logging interceptor.
        OkHttpUtils.initClient(okHttpClientBuilder.connectTimeout(15000L, TimeUnit.MILLISECONDS)
                .readTimeout(15000L, TimeUnit.MILLISECONDS).addInterceptor(new LoggerInterceptor(null, true))
                .pingInterval(25000L, TimeUnit.MILLISECONDS).build());
    }

    private void createNotificationChannel(@NonNull Context context) {
        // No channel is created unless message notification was enabled through
        // ConfigInfo.isEnableMsgNotify.
        if (!IMPlusSettingManager.getInstance().isAutoSessionEnabled()) {
            return;
        }
        // Notification channels exist only from Android 8.0 (API 26); on older versions nothing is
        // created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (null != notificationManager) {
                NotificationChannel notificationChannel = new NotificationChannel("channel_im", "IM咨询消息", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("您有新消息啦，快去看看吧。");
                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setSound(Uri.parse(Settings.System.DEFAULT_NOTIFICATION_URI.toString()), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Rebuilds the registry from scratch: each service interface is mapped to its manager
     * singleton and that manager is initialized.
     */
    private void initServices() {
        L.d("enter initService method");
        if (instance == null)
            return;
        if (instance.serviceMap == null)
            instance.serviceMap = new HashMap<>();
        // Clearing first drops proxies or managers cached before, so getService afterwards returns
        // the managers put below.
        instance.serviceMap.clear();

        IMPlusAgentManager.getInstance().initialize();

        //连接功能
        instance.serviceMap.put(IMPlusConnectionService.class, IMPlusConnManager.getInstance());
        IMPlusConnManager.getInstance().initialize();

        //坐席功能
        instance.serviceMap.put(IMPlusAgentService.class, IMPlusAgentManager.getInstance());
        IMPlusAgentManager.getInstance().initialize();

        //对话功能
        instance.serviceMap.put(IMPlusConversationService.class, IMPlusConManager.getInstance());
        IMPlusConManager.getInstance().initialize();

        //消息处理对象
        instance.serviceMap.put(IMPlusChatService.class, IMPlusChatManager.getInstance());
        IMPlusChatManager.getInstance().initialize();

        //联系人对象
        instance.serviceMap.put(IMPlusContactService.class, IMPlusContactManager.getInstance());
        IMPlusContactManager.getInstance().initialize();
    }

    /**
     * 初始化 IMPlus SDK
     */
    public void initSdk(@NonNull final Context context, @NonNull final ConfigInfo configInfo) {
        // Lighter set-up without login data: unlike init it opens no database, prepares no
        // channels and starts no agent refresh. It shares the initialized flag with init, so after
        // either one completes both return at once.
        if (initialized.get()) {
            L.d("implus sdk is already inited");
            return;
        }
        synchronized (initialized) {
            // Re-checked under the lock so a thread that waited while another finished set-up does
            // not run it twice.
            if (initialized.get()) {
                L.d("implus sdk is already inited");
                return;
            }
            // The context must be stored first, because the logger and image loader read it from
            // ContextHolder.
            ContextHolder.setContext(context);
            IMPlusEnvUtils.setDebugEnable(configInfo.isDebug());
            IMPlusEnvUtils.setEnvType(configInfo.getEnvironment());
            IMPlusSettingManager.getInstance().setAgentGroup(configInfo.getSubEnv());
            // This value later decides whether createNotificationChannel does anything.
            IMPlusSettingManager.getInstance().setAutoSessionEnabled(configInfo.isEnableMsgNotify());
            IMPlusSettingManager.getInstance().setServiceCode(configInfo.getAppId());
            IMPlusSettingManager.getInstance().setAgentName(configInfo.getAppVersion());
            IMPlusSettingManager.getInstance().setAgentNick(configInfo.getClientId());
            IMPlusSettingManager.getInstance().setAgentAvatar(configInfo.getChannel());
            IMPlusSettingManager.getInstance().setManualCloseEnabled(configInfo.isNeedI18N());
            // The config's mode is stored as is, possibly null; initLogTrace in connect later
            // replaces a null mode with USEUBT_APP.
            IMPlusSettingManager.getInstance().setUbtMode(configInfo.getUbtModeType());
            //log config
            initLogger();
            //okhttp init
            initHttps();
            //init imageloader
            initImageLoader();
            //init services
            initServices();
            //init notificationChannel
            createNotificationChannel(context);
            //update flag
            initialized.set(true);

        }
    }

    /**
     * 初始化 IMPlus SDK
     */
    public void init(@NonNull final Context context, @NonNull final LoginInfo loginInfo, @NonNull final ConfigInfo configInfo) {
        // Full set-up with a logged-in account; it returns at once if init or initSdk already
        // completed.
        if (initialized.get()) {
            return;
        }
        synchronized (initialized) {
            if (initialized.get()) {
                return;
            }
            // Uid and token are required; an empty or null value throws before any state is
            // changed.
            if (TextUtils.isEmpty(loginInfo.getUid()))
                throw new IllegalArgumentException("empty uid");

            if (TextUtils.isEmpty(loginInfo.getToken()))
                throw new IllegalArgumentException("empty token");

            ContextHolder.setContext(context);
            IMPlusEnvUtils.setDebugEnable(configInfo.isDebug());
            IMPlusEnvUtils.setEnvType(configInfo.getEnvironment());
            IMPlusSettingManager.getInstance().setAgentGroup(configInfo.getSubEnv());
            IMPlusSettingManager.getInstance().setAutoSessionEnabled(configInfo.isEnableMsgNotify());
            IMPlusSettingManager.getInstance().setServiceCode(configInfo.getAppId());
            IMPlusSettingManager.getInstance().setAgentName(configInfo.getAppVersion());
            IMPlusSettingManager.getInstance().setAgentNick(configInfo.getClientId());
            IMPlusSettingManager.getInstance().setAgentAvatar(configInfo.getChannel());
            IMPlusSettingManager.getInstance().setManualCloseEnabled(configInfo.isNeedI18N());
            //log config
            initLogger();
            //account init
            setLoginInfo(loginInfo);
            //okhttp init
            initHttps();
            //startup
            IMPlusChannelManager.getInstance().initChannels();
            //init imageloader
            initImageLoader();
            //init database
            initDatabase();
            // init im 相关功能实例 ：包括 connection 、agent 、conversation 、chat 、contact
            initServices();
            // init ubt config
            initUbtMode(configInfo);
            //init notification channel
            createNotificationChannel(context);
            // The flag is set before the agent refresh starts, so isInitialized already reports
            // true when its callback runs.
            initialized.set(true);
            initAgentListener();
        }
    }

    public void connect(LoginInfo loginInfo, ResultCallBack<Object> callBack) {
        // connect requires a prior init or initSdk; otherwise the callback gets FAILED with
        // "please init first" and nothing else happens.
        if (!initialized.get()) {
            if (null != callBack) {
                callBack.onResult(ResultCallBack.StatusCode.FAILED, "", "please init first");
            }
            return;
        }
        // Already connected: reports SUCCESS without connecting again.
        if (connected.get()) {
            L.d("implus sdk is already connected");
            if (null != callBack) {
                callBack.onResult(ResultCallBack.StatusCode.SUCCESS, "", "success");
            }
            return;
        }
        synchronized (connected) {
            if (connected.get()) {
                L.d("implus sdk is already connected");
                return;
            }
            // The login data may differ from init's, so the account, channels and per-user
            // database are set up again before connecting.
            setLoginInfo(loginInfo);
            //startup
            IMPlusChannelManager.getInstance().initChannels();
            //init database
            initDatabase();
            //init ubt config
            initLogTrace();
            // The flag is set before connect() is requested and cleared again if the result
            // reports a failure, so a later connect() tries again.
            connected.set(true);
            // The caller's callback receives the connection manager's status, result and message
            // unchanged.
            IMPlusConnManager.getInstance().connect((statusCode, result, msg) -> {
                if (statusCode != ResultCallBack.StatusCode.SUCCESS) {
                    connected.set(false);
                }
                if (null != callBack) {
                    callBack.onResult(statusCode, result, msg);
                }
            });
            //sync conversations
            initAgentListener();
        }
    }

    /**
     * Closes the connection and resets the managers, account and log tracing, but keeps
     * initialized and the service registry, so connect can be called again without init.
     */
    public void disconnect() {
        IMPlusConnManager.getInstance().disconnect();
        IMPlusAgentManager.getInstance().release();
        IMPlusChatManager.getInstance().release();
        IMPlusConManager.getInstance().release();
        IMPlusConnManager.getInstance().release();
        IMPlusConSyncManager.getInstance().reset();
        IMPlusAccountManager.getInstance().reset();
        LogTraceManager.getInstance().terminate();
        connected.set(false);
    }

    /**
     * Resets the same managers as disconnect without asking the connection manager to disconnect,
     * then clears both flags and the registry, so init or initSdk must run again before connect.
     */
    public void release() {
        IMPlusAgentManager.getInstance().release();
        IMPlusChatManager.getInstance().release();
        IMPlusConManager.getInstance().release();
        IMPlusConnManager.getInstance().release();
        IMPlusConSyncManager.getInstance().reset();
        IMPlusAccountManager.getInstance().reset();
        LogTraceManager.getInstance().terminate();
        initialized.set(false);
        connected.set(false);
        instance.serviceMap.clear();
    }

    public boolean isInitialized() {
        return initialized.get();
    }

    /** Initialized with a login: a user's messages may be shown. */
    public boolean isLoggedIn() {
        return initialized.get() && !TextUtils.isEmpty(IMPlusAccountManager.getInstance().getUid());
    }

    public boolean isConnected() {
        return connected.get();
    }

    public String getSetting() {
        return IMPlusSettingManager.getInstance().getVersion();
    }

}
