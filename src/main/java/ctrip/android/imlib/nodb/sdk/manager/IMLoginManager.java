/*
 * Holds the IM login session as a single shared instance and drives startup and teardown of the
 * other IM managers around it. Login validates and stores the login info, then on ThreadUtil's
 * login worker starts each manager, opens the per-account database store, caches the user's
 * profile and an IM-user flag, marks init complete and requests a full conversation sync. Logout
 * posts a server logout, disconnects, resets every manager, clears the flag and info, and closes
 * the store. The login worker and logout both lock on the instance, so they never interleave. The
 * IM-user flag needs the context inherited from IMManager to be set first.
 */
package ctrip.android.imlib.nodb.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import ctrip.android.imlib.nodb.sdk.IMSDK;
import ctrip.android.imlib.nodb.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.nodb.sdk.communication.http.IMHttpClientManager;
import ctrip.android.imlib.nodb.sdk.config.IMUrlConfig;
import ctrip.android.imlib.nodb.sdk.conversation.IMConversationSyncManager;
import ctrip.android.imlib.nodb.sdk.db.store.CTChatConversationDbStore;
import ctrip.android.imlib.nodb.sdk.db.store.CTChatDbStore;
import ctrip.android.imlib.nodb.sdk.db.store.CTChatUserInfoDbStore;
import ctrip.android.imlib.nodb.sdk.db.util.IMLogger;
import ctrip.android.imlib.nodb.sdk.login.IMLoginInfo;
import ctrip.android.imlib.nodb.sdk.login.IMLoginService;
import ctrip.android.imlib.nodb.sdk.model.IMUserInfo;
import ctrip.android.imlib.nodb.sdk.msg.IMSendMessageManager;
import ctrip.android.imlib.nodb.sdk.ubt.CTChatLogWriteUtil;
import ctrip.android.imlib.nodb.sdk.utils.StringUtil;
import ctrip.android.imlib.nodb.sdk.utils.ThreadUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IMLoginManager extends IMManager implements IMLoginService {
    /**
     * Created eagerly; the private constructor keeps it the only instance, and it is also the lock
     * used by login's worker and by logout.
     */
    private static final IMLoginManager inst = new IMLoginManager();

    /**
     * volatile so that a value written on one thread, such as the caller of login, is seen by
     * readers on another, such as the login worker.
     */
    private volatile IMLoginInfo loginInfo;

    private IMLogger logger = IMLogger.getLogger(IMLoginManager.class);

    private IMLoginManager() {

    }

    public static IMLoginManager instance() {
        return inst;
    }

    @Override
    public String currentAccount() {
        final IMLoginInfo info = currentLoginInfo();
        // Lowercased for callers, e.g. account "UserA" returns "usera", while the database store
        // is opened with the raw account.
        return info != null ? StringUtil.toLowerCase(info.getAccount()) : null;
    }

    @Override
    public IMLoginInfo currentLoginInfo() {
        return inst != null ? inst.loginInfo : null;
    }

    /**
     * Becomes true only at the end of the login worker and false again in logout; reset() leaves
     * it untouched.
     */
    private static boolean isCompletedInited = false;

    public boolean isCompletedInited() {
        return isCompletedInited;
    }

    @Override
    public boolean isLogined() {
        // A stored but invalid login info counts as logged out.
        return inst != null && inst.loginInfo != null ? inst.loginInfo.valid() : false;
    }

    @Override
    public void login(IMLoginInfo loginInfo, IMResultCallBack resultCallBack) {
        if (loginInfo == null || !loginInfo.valid()) {
            if (resultCallBack != null) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, new Exception("loginInfo or param cannot be null"));
            }
            return;
        }
        // On a repeat login, success is reported and the newly passed info is not stored, so
        // another account is ignored until logout.
        if (isLogined() && isCompletedInited) {
            logger.d("im had been login ");

            if (resultCallBack != null) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, null, null);
            }
            CTChatLogWriteUtil.logIMAuthSuccess();
            return;
        }
        // Stored before the worker runs, so isLogined() is already true while init is still
        // pending.
        inst.loginInfo = loginInfo;
        // The info was just validated, so this normally holds; login returns before the worker has
        // finished.
        if (isLogined()) {
            ThreadUtil.loginWork(new Runnable() {
                @Override
                public void run() {
                    synchronized (inst) {
                        // A logout that took the lock first clears the info; the worker then
                        // reports EXCEPTION instead of starting without an account.
                        if (inst.loginInfo == null) {
                            if (resultCallBack != null) {
                                resultCallBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, null);
                            }
                            return;
                        }
                        long startTime = System.currentTimeMillis();
                        logger.d("do onstart manager in ...");
                        IMConversationManager.instance().doOnStart();
                        IMChatManager.instance().doOnStart();
                        IMConversationSyncManager.instance().doOnStart();
                        IMGroupManager.instance().doOnStart();
                        IMUserManager.instance().doOnStart();
                        IMSendMessageManager.instance().doOnStart();
                        IMConnectManager.instance().doOnStart();
                        logger.d("do onstart manager out...");
                        // The store is opened only after all managers have started, and must be
                        // open before the user info below is saved.
                        CTChatDbStore.instance().initDbStore(IMSDK.getContext(), inst.loginInfo.getAccount());
                        // 登录后缓存个人信息到数据库
                        saveUserInfo(inst.loginInfo);
                        // Reads conversations from the store opened above, so it must follow
                        // initDbStore.
                        judgeAndCacheIMUser();
                        // Set before listeners are notified, so they see init as finished.
                        isCompletedInited = true;
                        IMSDK.notifyInitStatusListener();
                        CTChatLogWriteUtil.logIMAuthSuccess();
                        CTChatLogWriteUtil.logChatAfterLogin(startTime, true);
                        IMConversationSyncManager.instance().syncAllConversationsInfoAndMessages(1, null);
                        if (resultCallBack != null) {
                            resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, null, null);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void logout(IMResultCallBack resultCallBack) {
        // This is the same lock as the login worker, so teardown never runs in the middle of a
        // pending init.
        synchronized (inst) {
            // Must run before the info is cleared below, because it reads the ticket from it.
            logOutIMClient();
            //断开连接
            IMConnectManager.instance().disconnect();
            //清理所有会话信息
            IMConversationManager.instance().reset();
            //清理所有消息
            IMChatManager.instance().reset();
            //清理同步信息
            IMConversationSyncManager.instance().reset();
            //清理群信息
            IMGroupManager.instance().reset();
            //清理用户信息
            IMUserManager.instance().reset();
            //重置消息发送状态
            IMSendMessageManager.instance().reset();
            //重置连接信息
            IMConnectManager.instance().reset();

            // Writes through ctx, so setContext must have been called.
            IMLoginManager.setIsIMUser(false);

            inst.loginInfo = null;

            CTChatDbStore.instance().close();

            isCompletedInited = false;
        }
        // Reported outside the lock and regardless of the server logout request, whose result is
        // only logged.
        if (resultCallBack != null) {
            resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, null, null);
        }
    }

    @Override
    public void reset() {
        loginInfo = null;
    }

    @Override
    public void doOnStart() {

    }

    /**
     * 退出登录后向服务器发送消息登出请求
     */
    private void logOutIMClient() {
        if (inst.loginInfo == null || TextUtils.isEmpty(inst.loginInfo.getTicket())) {
            logger.d("logOutIM with null info");
            return;
        }
        String url = IMUrlConfig.getIMLogOutURL();
        Map<String, Object> params = new HashMap<>();
        params.put("ticket", inst.loginInfo.getTicket());
        // The result is only logged, and the final argument passed is 15000.
        IMHttpClientManager.instance().asyncPostRequest(url, params, new IMResultCallBack<JSONObject>() {
            @Override
            public void onResult(ErrorCode code, JSONObject result, Exception e) {
                logger.d("logOutIM " + code.name());
            }
        }, 15 * 1000);
    }

    private static void saveUserInfo(IMLoginInfo loginInfo) {
        if (loginInfo != null) {
            long startTime = System.currentTimeMillis();
            String userID = loginInfo.getAccount();
            if (!TextUtils.isEmpty(userID)) {
                // Looked up by the raw account, but a new record gets the lowercased id: "UserA"
                // is looked up as "UserA" yet created as "usera".
                IMUserInfo userInfo = CTChatUserInfoDbStore.instance().userForID(userID);
                if (userInfo == null) {
                    String lowerUserID = StringUtil.toLowerCase(userID);
                    userInfo = new IMUserInfo();
                    userInfo.setUserID(lowerUserID);
                }
                // The avatar is always overwritten, even with an empty value.
                userInfo.setPortraitUrl(loginInfo.getAvatar());
                // The nick is written only when the login info has no nickname, from encryptUID of
                // the raw account; otherwise any stored nick stays.
                if (TextUtils.isEmpty(loginInfo.getNickName())) {
                    userInfo.setNick(StringUtil.encryptUID(userID));
                }
                CTChatUserInfoDbStore.instance().insertUserInfo(userInfo);
                CTChatLogWriteUtil.logSDKApiPerformance("saveUserInfo", startTime, 1);
            }
        }
    }

    /**
     * Replaces the info without re-running init; passing null makes isLogined() false.
     */
    public void updateLoginInfo(IMLoginInfo newLoginInfo) {
        logger.d("updateLoginInfo in...");
        if (inst != null) {
            synchronized (inst) {
                inst.loginInfo = newLoginInfo;
            }
        }
    }

    //判断是否是im用户
    public static void judgeAndCacheIMUser() {
        // Any stored conversation makes the user an IM user, which also asks IMConnectManager to
        // possibly start its connection.
        boolean res = CTChatConversationDbStore.instance().hasConversation();
        if (res) {
            IMLoginManager.setIsIMUser(true);
            IMConnectManager.instance().mayBeInitConnnect(null);
        } else {
            IMLoginManager.setIsIMUser(false);
        }
    }

    private static void setIsIMUser(boolean value) {
        // Needs ctx to be set; commit writes synchronously.
        SharedPreferences share = IMLoginManager.inst.ctx.getSharedPreferences("IMUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putBoolean("bIMUser", value);
        edit.commit();
    }
}
