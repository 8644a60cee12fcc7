/*
 * Holds the process-wide IM SDK singleton: init creates it once, stores the application context,
 * applies options, starts the managers and logs in when valid login info is given. getService is
 * the main entry for callers. It returns the manager registered for a service interface, or builds
 * and caches a proxy through IMInvocationHandler, running a default init first if the SDK is not
 * ready. A static listener list lets callers wait for login initialization to finish, and
 * notifyInitStatusListener fires and empties it. isInited, getContext and getSDKOptions read the
 * shared singleton state.
 */
package ctrip.android.imlib.nodb.sdk;

import android.app.Application;
import android.content.Context;
import android.os.HandlerThread;
import android.text.TextUtils;

import ctrip.android.imlib.nodb.sdk.callback.LifecycleManager;
import ctrip.android.imlib.nodb.sdk.communication.http.ClientIDManager;
import ctrip.android.imlib.nodb.sdk.config.IMSDKConfig;
import ctrip.android.imlib.nodb.sdk.config.IMSDKOptions;
import ctrip.android.imlib.nodb.sdk.constant.EnvType;
import ctrip.android.imlib.nodb.sdk.conversation.IMConversationService;
import ctrip.android.imlib.nodb.sdk.conversation.IMConversationSyncManager;
import ctrip.android.imlib.nodb.sdk.db.util.IMLogger;
import ctrip.android.imlib.nodb.sdk.group.IMGroupService;
import ctrip.android.imlib.nodb.sdk.listener.IMSDKInitStatusListener;
import ctrip.android.imlib.nodb.sdk.login.IMLoginInfo;
import ctrip.android.imlib.nodb.sdk.login.IMLoginService;
import ctrip.android.imlib.nodb.sdk.manager.IMChatManager;
import ctrip.android.imlib.nodb.sdk.manager.IMConnectManager;
import ctrip.android.imlib.nodb.sdk.manager.IMConversationManager;
import ctrip.android.imlib.nodb.sdk.manager.IMGroupManager;
import ctrip.android.imlib.nodb.sdk.manager.IMLoginManager;
import ctrip.android.imlib.nodb.sdk.manager.IMManager;
import ctrip.android.imlib.nodb.sdk.manager.IMUserManager;
import ctrip.android.imlib.nodb.sdk.msg.IMChatService;
import ctrip.android.imlib.nodb.sdk.msg.IMSendMessageManager;
import ctrip.android.imlib.nodb.sdk.socket.IMConnectionService;
import ctrip.android.imlib.nodb.sdk.ubt.CtripActionLogUtil;
import ctrip.android.imlib.nodb.sdk.user.IMUserService;
import ctrip.android.imlib.nodb.sdk.utils.BaseContextUtil;
import ctrip.android.imlib.nodb.sdk.utils.LogUtils;
import ctrip.foundation.FoundationContextHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


public class IMSDK {

    private static IMLogger logger = IMLogger.getLogger(IMSDK.class);
    /**
     * The single shared instance; once set, every later call to init returns early.
     */
    private static IMSDK imsdk = null;
    /**
     * Listeners waiting for the login manager to finish initializing; drained by
     * notifyInitStatusListener.
     */
    private static List<IMSDKInitStatusListener> imsdkInitStatusListeners = new ArrayList<>();

    public static final String DEFAULT_LISTENER_KEY= "default_key";
    public static final String CHAT_LIST_LISTENER_KEY="chat_list_key";
    /**
     * Cache from service interface to the object getService returns, either a manager singleton or
     * a proxy; isInited treats a null map as not initialized.
     */
    private Map<Class<?>, Object> serviceMap;
    private Context context = null;
    private IMLoginInfo loginInfo = null;
    private IMSDKOptions imsdkOptions = null;

    private IMSDK(){
        this.serviceMap = null;
        this.context = null;
        this.loginInfo = null;
    }

    public static void addIMSDKInitStatusListener(IMSDKInitStatusListener listener){
        // If initialization is already complete, the listener is called at once instead of being
        // queued, so it never waits for a notification that has already fired.
        if(IMLoginManager.instance().isCompletedInited() && listener != null){
            listener.finishInited(true);
        }else {
            if(listener != null && imsdkInitStatusListeners != null){
                imsdkInitStatusListeners.add(listener);
            }
        }
    }

    /**
     * Starts each manager with the stored application context, then registers six manager
     * singletons under their interfaces so getService returns them directly instead of building
     * proxies.
     */
    private  static void doOnStartIMManagers() {
        logger.d("doOnStartIMManagers in...");
        IMConversationManager.instance().onStartIMManager(imsdk.context);
        IMChatManager.instance().onStartIMManager(imsdk.context);
        IMConversationSyncManager.instance().onStartIMManager(imsdk.context);
        IMGroupManager.instance().onStartIMManager(imsdk.context);
        IMUserManager.instance().onStartIMManager(imsdk.context);
        IMSendMessageManager.instance().onStartIMManager(imsdk.context);
        IMLoginManager.instance().onStartIMManager(imsdk.context);
        IMConnectManager.instance().onStartIMManager(imsdk.context);

        if (imsdk!=null){
            // Creates the map if it is missing; init normally creates it before this runs.
            if (imsdk.serviceMap == null){
                imsdk.serviceMap = new HashMap<>();
            }
            imsdk.serviceMap.put(IMConversationService.class, IMConversationManager.instance());
            imsdk.serviceMap.put(IMChatService.class,IMChatManager.instance());
            imsdk.serviceMap.put(IMGroupService.class, IMGroupManager.instance());
            imsdk.serviceMap.put(IMUserService.class, IMUserManager.instance());
            imsdk.serviceMap.put(IMLoginService.class,IMLoginManager.instance());
            imsdk.serviceMap.put(IMConnectionService.class,IMConnectManager.instance());
        }
    }

    public static Context getContext() {
        // Falls back to the context held by BaseContextUtil while the SDK has no context.
        return (imsdk != null && imsdk.context != null) ? imsdk.context : BaseContextUtil.getApplicationContext();
    }

    public static IMLoginInfo getLoginInfo() {
        if (isInited()) {
            // Reads from the login service rather than returning the loginInfo passed to init.
            return getService(IMLoginService.class).currentLoginInfo();
        }
        return null;
    }

    public static IMSDKOptions getSDKOptions() {
        // Before init, or when no options were set, each call returns a new default IMSDKOptions
        // that is not stored.
        return  imsdk != null && imsdk.imsdkOptions != null ? imsdk.imsdkOptions : new IMSDKOptions();
    }

    /**
     * If the SDK is not ready, runs init with default options and the application context, then
     * calls itself once; init sets serviceMap, so the second call takes the lookup path. The
     * lookup checks the cache and otherwise builds a proxy, starts it if it is an IMManager, and
     * caches it under the interface.
     */
    public static <T> T getService(Class<T> service) {
        if( null == imsdk || null == imsdk.serviceMap){
            // not initialized yet: initialize with default options and retry
            imsdk = null;
            IMSDKOptions imsdkOptions = new IMSDKOptions();
            Context myContext = BaseContextUtil.getApplicationContext();
            init(myContext,imsdk!=null ? imsdk.loginInfo : null, IMSDKConfig.getChatAppID(),imsdkOptions);
            return IMSDK.getService(service);

        }
        // Concrete classes are rejected, since java.lang.reflect.Proxy can implement only
        // interfaces.
        if (service.isInterface()) {
            T currentManager=null;
            // Locking the map stops two threads from building and caching separate proxies for the
            // same interface.
            synchronized (imsdk.serviceMap){
                try {
                    currentManager = (T) imsdk.serviceMap.get(service);
                    if (null == currentManager){
                        currentManager = (T) (new IMInvocationHandler<T>(service)).getProxy();
                        // A JDK proxy implements only the requested interface, so this holds only
                        // when that interface itself extends IMManager.
                        if(currentManager instanceof IMManager){

                            ((IMManager)currentManager).setContext(getContext());
                            ((IMManager)currentManager).doOnStart();
                        }
                        LogUtils.d("IMSDK getService", "currentManager = " + String.valueOf(currentManager.getClass()));
                        imsdk.serviceMap.put(service, currentManager);
                    }
                }catch (Exception e){
                    // Any exception while building or starting the proxy is rethrown as
                    // IllegalArgumentException whose message names only the interface.
                    throw new IllegalArgumentException("unRegister interface: " + service);
                }
            }
            return currentManager;
        } else {
            throw new IllegalArgumentException("Only accept interface: " + service);
        }
    }

    public static void init(Context context, IMLoginInfo loginfo, String chatAppID, IMSDKOptions imsdkOptions) {
        // Only the first call does anything; later calls return here, even with different options
        // or login info.
        if (imsdk != null) {
            return;
        }

        logger.d("IM SDK init start");
        imsdk = new IMSDK();
        // Stores the application context so no Activity is retained; the casts to Application
        // below rely on this.
        imsdk.context = context.getApplicationContext();
        BaseContextUtil.setAppContext(imsdk.context);
        FoundationContextHolder.setContext(imsdk.context);
        FoundationContextHolder.setApplication((Application)imsdk.context);
        imsdk.loginInfo = loginfo;
        imsdk.serviceMap = new HashMap<Class<?>, Object>();
        if(imsdkOptions!= null) {
           // With null options nothing is stored, and getSDKOptions keeps returning defaults.
           setSDKOptions(imsdkOptions);
        }
        if(!TextUtils.isEmpty(chatAppID)) {
            IMSDKConfig.setChatAppId(chatAppID);
        }
        // Starts a thread named IPC_WORK; no reference to it is kept.
        new HandlerThread("IPC_WORK").start();
        // Managers start before the login below, which goes through IMLoginManager.
        doOnStartIMManagers();

        // Logs in automatically only when the supplied login info reports itself valid; otherwise
        // the caller must log in later.
        if (imsdk != null && imsdk.loginInfo != null && imsdk.loginInfo.valid()){
            IMLoginManager.instance().login(imsdk.loginInfo,null);
        }

        LifecycleManager.init((Application)getContext()).addListener(new LifecycleManager.Listener() {
            @Override
            public void onBecameForeground() {
                logger.d("LifecycleCallback onBecameForeground----");
                // Each time the app returns to the foreground, all conversations and their
                // messages are synced again; the argument 6 and the null callback are passed as
                // they are.
                IMConversationSyncManager.instance().syncAllConversationsInfoAndMessages(6,null);
            }

            @Override
            public void onBecameBackground() {
                logger.d("ApplicationStateonBecameBackground----");
            }
        });
    }

    /**
     * Requests a client ID and sets up action logging with it: on success the received ID is used,
     * and on failure a fixed placeholder ID. The account is the current login account when the SDK
     * is initialized, and empty otherwise.
     */
    public static void initUBTAndClientID(final Context context, String chatAppID, final boolean isTest_forUBT){
        ClientIDManager.getClientIDWithCallBack(context, IMSDKConfig.getChatAppID(), new ClientIDManager.OnGetClientResult() {
            @Override
            public void onFailed() {
                String account = "";
                if (IMSDK.isInited()){
                    // getService is called only after the isInited check, so this callback never
                    // triggers the default init inside getService.
                    account = IMSDK.getService(IMLoginService.class).currentAccount();
                }

                CtripActionLogUtil.initAppEnvironment(context,"00000000000000000000",account,isTest_forUBT);
            }
            @Override
            public void onSuccess(String clientID) {
                String account = "";
                if (IMSDK.isInited()){
                    account = IMSDK.getService(IMLoginService.class).currentAccount();
                }
                CtripActionLogUtil.initAppEnvironment(context,clientID,account,isTest_forUBT);
            }
        });
    }

    /**
     * Fails fast with IllegalStateException when init has not run.
     */
    private static IMSDK instance() {
        if (imsdk == null) {
            throw new IllegalStateException("SDK not initialized, call IMSDK.init() first!");
        }
        return imsdk;
    }

    public static boolean isInited() {
        // Both checks matter: getService also treats a null serviceMap as not ready, and init
        // creates the map only after creating the instance.
        return (imsdk != null && imsdk.serviceMap != null);
    }

    public static boolean isTest() {
        // Any environment other than PRD counts as test, including the default options returned
        // before init.
        return IMSDK.getSDKOptions().envType != EnvType.PRD;
    }
    public static void notifyInitStatusListener(){
        if(imsdkInitStatusListeners != null && imsdkInitStatusListeners.size() > 0){
            // Each queued listener is told initialization succeeded; the list is then emptied, so
            // later notifications skip these listeners.
            synchronized (imsdkInitStatusListeners){
                for(int i = 0; i < imsdkInitStatusListeners.size(); i++){
                    imsdkInitStatusListeners.get(i).finishInited(true);
                }
            }
        }

        if(imsdkInitStatusListeners!=null) {
            imsdkInitStatusListeners.clear();
        }
    }

    public static void removeIMSDKInitStatusListener(IMSDKInitStatusListener listener){
        if(listener != null && imsdkInitStatusListeners != null){
            imsdkInitStatusListeners.remove(listener);
        }
    }

    /**
     * A null argument is replaced with defaults. Copies the account type, service code and three
     * environment hosts into IMSDKConfig, and switches both loggers using enableLog. It writes
     * through imsdk, so the instance must already exist.
     */
    public static void setSDKOptions(IMSDKOptions imsdkOptions){
        if(imsdkOptions == null) {
            imsdkOptions = new IMSDKOptions();
        }
        imsdk.imsdkOptions = imsdkOptions;
        IMSDKConfig.setAccountType(imsdkOptions.accountType);
        IMSDKConfig.setServiceCode(imsdkOptions.serviceCode);
        IMSDKConfig.setEnvHostFatForOpenim(imsdkOptions.ENV_HOST_FAT_FOR_OPENIM);
        IMSDKConfig.setEnvHostUatForOpenim(imsdkOptions.ENV_HOST_UAT_FOR_OPENIM);
        IMSDKConfig.setEnvHostPrdForOpenim(imsdkOptions.ENV_HOST_PRD_FOR_OPENIM);
        LogUtils.setIsDebug(imsdkOptions.enableLog);
        logger.setEnableLog(imsdkOptions.enableLog);
    }
}
