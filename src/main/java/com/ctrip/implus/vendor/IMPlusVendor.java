/*
 * Gives a host app one access point to the IM client: a lazily created singleton that initialises
 * the SDK, logs in, connects and disconnects, and opens the vendor chat and conversation-list
 * screens. Details passed to connect or login are kept in fields, so ensureConnected can later
 * retry login with them. Most connection calls first check isConnected, which here means the
 * client is initialised. init also registers a holder factory for custom messages with the action
 * CTL01.
 */
package com.ctrip.implus.vendor;

import android.common.lib.logcat.L;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ctrip.implus.kit.adapter.chatholder.MessageHolderFactory;
import com.ctrip.implus.kit.extend.ChatExtendHolderFactory;
import com.ctrip.implus.kit.listener.H5UrlExecutor;
import com.ctrip.implus.kit.manager.URLHandler;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusConnectionService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.model.ConfigInfo;
import com.ctrip.implus.lib.model.LoginInfo;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.StringUtils;
import com.ctrip.implus.vendor.view.activity.VendorChatActivity;
import com.ctrip.implus.vendor.view.activity.VendorConActivity;
import com.ctrip.implus.vendor.view.widget.holder.IMPlusCTL01HolderFactory;

import java.util.Map;

public class IMPlusVendor implements H5UrlExecutor {
    private static IMPlusVendor instance = null;

    private IMPlusVendor() {
        // Points URLHandler at the vendor chat activity by its class name, so chats opened through
        // URLHandler use that screen. This string must change if the class is renamed or moved.
        URLHandler.getInstance().setChatActivityClassName("com.ctrip.implus.vendor.view.activity.VendorChatActivity");
    }

    /**
     * Creates the instance on the first call. The second null check, inside the class lock, stops
     * two threads that both saw null from each building an instance.
     */
    public static IMPlusVendor getInstance() {
        if (instance == null) {
            synchronized (IMPlusVendor.class) {
                if (instance == null) {
                    instance = new IMPlusVendor();
                }
            }
        }
        return instance;
    }


    /**
     * Set by connect every time, and by login only when the uid and token are both non-empty.
     * ensureConnected reuses it to retry login.
     */
    private LoginInfo loginInfo;

    /**
     * Set by init or by a login that passes the uid and token check. ensureConnected passes it
     * back into login.
     */
    private ConfigInfo configInfo;

    private void loginWithConfig(@NonNull Context context, @NonNull LoginInfo loginInfo, @NonNull ConfigInfo configInfo) {
        // Without a uid and token, nothing is stored or initialised, so isConnected stays false
        // and ensureConnected returns false.
        if (TextUtils.isEmpty(loginInfo.getUid()) || TextUtils.isEmpty(loginInfo.getToken())) {
            return;
        }
        this.loginInfo = loginInfo;
        this.configInfo = configInfo;

        // Passes the application context so the client is not tied to the lifetime of the Activity
        // that was passed in.
        IMPlusClient.getInstance().init(context.getApplicationContext(), loginInfo, configInfo);
    }

    private void initClient(Context context, ConfigInfo configInfo) {
        this.configInfo = configInfo;
        IMPlusClient.getInstance().initSdk(context.getApplicationContext(), configInfo);
    }

    public void listenConnection(Context context, ResultCallBack<Object> back) {
        LogTraceUtils.logConnect();

        // When the client cannot be initialised, the method returns and back is never called.
        if (!ensureConnected(context)) {
            return;
        }

        // Connects through the connection service using whatever login the client already holds;
        // unlike connect, it passes no new LoginInfo.
        IMPlusClient.getService(IMPlusConnectionService.class).connect((code, data, message) -> {
            L.d("implus sdk connect StatusCode = " + String.valueOf(code));

            if (back != null) {
                back.onResult(code, data, message);
            }
        });
    }

    /**
     * 链接im服务器
     *
     */
    public void connect(Context context, LoginInfo loginInfo, ResultCallBack<Object> back) {
        LogTraceUtils.logConnect();
        // Stored before ensureConnected, so that check logs in with this loginInfo.
        this.loginInfo = loginInfo;
        if (!ensureConnected(context)) {
            return;
        }

        LogTraceUtils.logLoginStart(loginInfo);
        IMPlusClient.getInstance().connect(loginInfo, (code, data, message) -> {
            L.d("implus sdk connect StatusCode = " + String.valueOf(code));
            if (back != null) {
                back.onResult(code, data, message);
            }
        });
    }

    /**
     * 登出im服务器
     *
     */
    public void logout() {
        // logout ends the session through IMPlusClient.disconnect, while disconnect only drops the
        // connection service. Both do nothing if the client is not initialised.
        if (!isConnected()) {
            return;
        }

        IMPlusClient.getInstance().disconnect();
    }

    /**
     * 断开链接im服务器
     *
     */
    public void disconnect() {
        LogTraceUtils.logDisconnect();
        if (!isConnected()) {
            return;
        }

        IMPlusClient.getService(IMPlusConnectionService.class).disconnect();
    }

    /**
     * 重连IM进程
     *
     */
    public void reconnect() {
        LogTraceUtils.logDisconnect();
        // Checks the client's own connection state rather than isInitialized, so reconnect runs
        // only while the client reports a connection.
        if (!IMPlusClient.getInstance().isConnected()) {
            return;
        }

        IMPlusClient.getService(IMPlusConnectionService.class).reconnect(true, null);
    }

    /**
     * 登录客服
     *
     */
    public void login(Context context, LoginInfo loginInfo, ConfigInfo configInfo) {
        loginWithConfig(context, loginInfo, configInfo);

        // The login start is logged even when loginWithConfig returned early because the uid or
        // token was empty.
        LogTraceUtils.logLoginStart(loginInfo);
    }

    /**
     * im初始化
     *
     */
    public void init(Context context, ConfigInfo configInfo) {
        initClient(context, configInfo);

        // Runs after initClient and uses the passed context, not the application context.
        this.registerHolderFactory("CTL01", CustomMessage.class, new IMPlusCTL01HolderFactory(context));
    }

    /**
     * 进行校验，是否连接im
     *
     */
    public boolean ensureConnected(Context context) {
        // Example: connect stored a LoginInfo with a uid and token, but the client is not
        // initialised. This calls login, which runs IMPlusClient.init, and then returns whatever
        // isInitialized reports.
        if (isConnected()) {
            return true;
        }

        // Before any login or connect call has stored loginInfo, there is nothing to log in with.
        if (loginInfo == null) {
            return false;
        }
        login(context, loginInfo, configInfo);

        return isConnected();
    }

    /**
     * 是否链接了im
     *
     */
    public boolean isConnected() {
        // Here "connected" means the client is initialised, not that a live server connection
        // exists.
        return IMPlusClient.getInstance().isInitialized();
    }

    /**
     * 注册holderFactory
     *
     * @param action msg action
     */
    public void registerHolderFactory(String action, Class<?> cls, ChatExtendHolderFactory<?> holderFactory) {
        LogTraceUtils.logActionEvent(action);
        // Maps the action to its message class and factory, so messages carrying that action are
        // shown by the factory's holders.
        MessageHolderFactory.registerCustomMessageType(action, cls, holderFactory);
    }

    /**
     * @param partner 联系人
     */
    public void startSingleChat(Context context, String partner) {
        if (TextUtils.isEmpty(partner)) {
            return;
        }
        // Single-chat partner ids are lowercased; startGroupChat passes the id unchanged.
        VendorChatActivity.startChat(context, StringUtils.toLowerCase(partner), ConversationType.SINGLE);
    }

    public void openConversationList(Context context) {
        VendorConActivity.start(context);
    }

    public void openConversationListWithBack(Context context) {
        // Passes the "with_back" flag to the conversation list screen.
        VendorConActivity.start(context, "with_back");
    }

    public void startGroupChat(Context context, String partner) {
        if (TextUtils.isEmpty(partner)) {
            return;
        }
        VendorChatActivity.startChat(context, partner, ConversationType.GROUP);
    }

    /**
     * 利用vendor层的chatactivity进行B2B跳转
     *
     */
    public void startB2BChat(Context context, String partner, String orderId, String actionId, String messageId, String title, String jumpPage, Map<String, Object> data) {
        // B2B and B2O launches need a context, a partner and an order id. B2C also needs a message
        // id.
        if (context == null || TextUtils.isEmpty(partner) || TextUtils.isEmpty(orderId)) {
            return;
        }
        VendorChatActivity.startChatB2B(context, partner, orderId, actionId, messageId, title, jumpPage, data);
    }

    /**
     * 利用vendor层的chatactivity进行B2C跳转
     *
     */
    public void startB2CChat(Context context, String partner, String orderId, String actionId, String messageId, String title, String sourceId, String jumpPage, String tagStr, String ext, Map<String, Object> data) {
        if (context == null || TextUtils.isEmpty(partner) || TextUtils.isEmpty(orderId) || TextUtils.isEmpty(messageId)) {
            return;
        }
        VendorChatActivity.startChatB2C(context, partner, orderId, actionId, messageId, title, sourceId, jumpPage, tagStr, ext, data);
    }

    public void startB2OChat(Context context, String partner, String orderId, String actionId, String messageId, String title, String jumpPage, Map<String, Object> data) {
        if (context == null || TextUtils.isEmpty(partner) || TextUtils.isEmpty(orderId)) {
            return;
        }
        VendorChatActivity.startChatB2O(context, partner, orderId, actionId, messageId, title, jumpPage, data);
    }

    @Override
    public void openH5Url(Context context, String title, String url) {

    }
}
