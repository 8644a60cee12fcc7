/*
 * Sets up the app's two network channels at startup, SOTP and HTTP, through one shared singleton.
 * init runs initSOTP first, which installs a switch provider, a server-IP provider, a client ID
 * provider, a test config, a response callback and a cache policy into the shared CommConfig
 * before calling CommConfig.init, and then schedules a server-IP and time-zone fetch. initHTTP
 * runs second and reads CommConfig's switch provider and test config to pick a sender and an SOA
 * sub-environment, so the SOTP step must come first. Both response paths are wrapped so
 * NetworkPerformanceMonitor counts each result before the caller's observer sees it, while
 * DefaultSOTPSwitchProvider loads its switches from key-value storage and persists remote
 * configuration updates for later runs.
 */
package ctrip.android.network;

import android.text.TextUtils;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.http.HttpConfig;
import ctrip.android.http.SSLPinningFactory;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPRequestBlockQueue;
import ctrip.android.httpv2.params.ISOAGatewayConfig;
import ctrip.android.network.monitors.NetworkPerformanceMonitor;
import ctrip.android.network.serverip.ServerIPConfigManager;
import ctrip.android.network.serverip.TimeZoneIP;
import ctrip.android.network.sslpinning.TrustKit;
import ctrip.android.network.sslpinning.pinning.OkHttp3Helper;
import ctrip.android.network.sslpinning.pinning.OnPinningResultCallback;
import ctrip.android.network.sslpinning.pinning.PinningTrustManager;
import ctrip.android.network.tcphttp.CTHTTPSOTPForPBSender;
import ctrip.android.network.tcphttp.CTHTTPSOTPSender;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.business.cache.CachePolicy;
import ctrip.business.cache.DefaultMemCachePolicy;
import ctrip.business.comm.CommConfig;
import ctrip.business.comm.Executors;
import ctrip.business.comm.SOTPClient;
import ctrip.business.comm.SOTPRequestBlockQueue;
import ctrip.business.comm.Task;
import ctrip.business.ipstrategyv2.AkamaiManager;
import ctrip.business.ipstrategyv2.IPListManager;
import ctrip.business.ipstrategyv2.IPListProviderCallback;
import ctrip.business.proxy.HttpServiceProxyClient;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.foundation.util.AppInfoUtil;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton: the constructor is private and InstanceHolder creates the single instance, so
 * getInstance is the only way callers reach it.
 */
public class NetworkConfigManager {
    /**
     * Forwards the caller's provider as given; unlike the test config, cache policy and switch
     * provider, no default is substituted here when it is unset.
     */
    private void configClientId(SOTPConfigOption option) {
        CommConfig.getInstance().setClientIDProvider(option.clientIDProvider);
    }

    /**
     * Guarantees CommConfig holds a test config after this runs: a DefaultSOTPTestConfig is
     * installed when the option has none, and initHTTP's SOA sub-environment lookup reads it
     * later.
     */
    private void configDevTools(SOTPConfigOption option) {
        if (option.testConfig == null) {
            CommConfig.getInstance().setSotpTestConfig(new CommConfig.DefaultSOTPTestConfig());
        } else {
            CommConfig.getInstance().setSotpTestConfig(option.testConfig);
        }
    }

    private void configResponseCallback(SOTPConfigOption option) {
        // The caller's callback is captured once into a final local, so the installed wrapper
        // keeps calling this object even if the option field is changed afterwards.
        final Executors.SOTPResponseCallback outerObserver = option.getSotpResponseCallback();
        // The wrapper becomes the global SOTP callback; it reports to the performance monitor
        // first and then forwards, so results are counted even when the caller supplied no
        // callback.
        Executors.setSOTPResponseCallback(new Executors.SOTPResponseCallback() {
            @Override
            public void onResponse(Task task, boolean success) {
                NetworkPerformanceMonitor.getInstance().reportSOTP(success);
                if (outerObserver != null) {
                    outerObserver.onResponse(task, success);
                }
            }
        });

    }

    /**
     * Picks one provider and installs that same object in two places: as the location-data source
     * of ServerIPConfigManager and as CommConfig's server-IP provider.
     */
    private void configServerIP(SOTPConfigOption option) {
        ServerIPProviderImpl provider;
        if (option.serverIPProvider != null) {
            provider = option.serverIPProvider;
        } else {
            // ServerIPProviderImpl is abstract, so an empty anonymous subclass is needed to get
            // its defaults: not oversea, the built-in fallback lists, and needEnc false.
            provider = new ServerIPProviderImpl() {
            };
        }
        // A final copy is required because provider is assigned in two branches and the anonymous
        // class below can only capture an effectively final variable.
        final ServerIPProviderImpl serverIPProviderTmp = provider;
        ServerIPConfigManager.setServerIpDataProvider(new ServerIPConfigManager.ServerIpDataProvider() {
            @Override
            public ServerIPConfigManager.ServerIpLocationDataModel getServerIpLocationData() {
                return serverIPProviderTmp.getServerIpLocationData();
            }
        });
        CommConfig.getInstance().setServerIPProvider(provider);
        // Default IP and IP list are passed through unchanged, including when the caller left them
        // null.
        CommConfig.getInstance().setDefaultServerIP(option.defaultIP);
        CommConfig.getInstance().setDefaultServerList(option.defaultIPList);
    }

    /**
     * Turns a JSON array into a new mutable list of trimmed strings, skipping entries StringUtil
     * reports as empty; a null or empty array gives an empty list. Example: ["a ", "", " b"]
     * becomes ["a", "b"].
     */
    private List<String> formatSingList(JSONArray singList) {

        List<String> result = new ArrayList<>();
        if (singList == null || singList.length() < 1) {
            return result;
        }

        for (int i = 0; i < singList.length(); i++) {

            String ip = singList.optString(i);

            if (StringUtil.isNotEmpty(ip)) {
                result.add(ip.trim());
            }
        }

        return result;
    }

    /**
     * Lazy holder idiom: InstanceHolder is initialised on the first call, and JVM class
     * initialisation guarantees the instance is built once even under concurrent first calls.
     */
    public static NetworkConfigManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Fills defaults only where the caller left a value unset, wraps the response observer, adds
     * pinning when enabled, and hands everything to HttpConfig.init last. The sender choice reads
     * CommConfig's switch provider, which initSOTP installs, so calling this first would always
     * fall back to CTHTTPSOTPSender.
     */
    private void initHTTP(HttpConfig.HttpConfigOptions options) {
        // 配置默认的SOTPSender
        if (options.getSotpSender() == null) {
            // With DefaultSOTPSwitchProvider, useSOTPSenderV2 comes from storage with default
            // true, so CTHTTPSOTPForPBSender is chosen unless a stored false says otherwise.
            options.setSotpSender(
                    CommConfig.getInstance().getSOTPSwitchProvider() != null
                            && CommConfig.getInstance().getSOTPSwitchProvider().useSOTPSenderV2()
                            ? new CTHTTPSOTPForPBSender()
                            : new CTHTTPSOTPSender()
            );
        }
        // 配置DEBUG模式
        if (options.getDebugMode() == null) {
            options.setDebugMode(Env.isTestEnv());
        }
        // The caller's observer must be read before setHttpResponseObserver replaces it; reading
        // it afterwards would return the wrapper itself and make it forward to itself.
        final CtripHTTPClientV2.HttpResponseObserver outerObserver = options.getHttpResponseObserver();
        if (options.getSoaGatewayConfig() == null) {
            // getSubEnv is evaluated on every call rather than once, so it follows whatever test
            // config CommConfig holds at that moment, and returns an empty string when there is
            // none.
            options.setSoaGatewayConfig(new ISOAGatewayConfig() {
                @Override
                public String getSubEnv() {
                    return CommConfig.getInstance().getSotpTestConfig() != null
                            ? CommConfig.getInstance().getSotpTestConfig().getSubEnv()
                            : "";
                }
            });
        }
        // Same pattern as the SOTP callback: the monitor is told of each success or failure first,
        // then the original observer, if any, is called with the same arguments.
        options.setHttpResponseObserver(new CtripHTTPClientV2.HttpResponseObserver() {
            @Override
            public void onFailed(final String url, final Exception exception) {
                NetworkPerformanceMonitor.getInstance().reportHTTP(false);
                if (outerObserver != null) {
                    outerObserver.onFailed(url, exception);
                }
            }

            @Override
            public void onSuccess(String url) {
                NetworkPerformanceMonitor.getInstance().reportHTTP(true);
                if (outerObserver != null) {
                    outerObserver.onSuccess(url);
                }
            }
        });

        //配置公钥SSLPinning
        if (options.isSslPinningEnable()) {
            // Each piece of the pinning setup is fetched from OkHttp3Helper when the HTTP layer
            // asks for it, not when this factory is built.
            options.setSslPinningFactory(new SSLPinningFactory() {
                @Override
                public Interceptor provideInterceptor() {
                    return OkHttp3Helper.getPinningInterceptor();
                }

                @Override
                public SSLSocketFactory provideSSLSocketFactory() {
                    return OkHttp3Helper.getSSLSocketFactory();
                }

                @Override
                public X509TrustManager provideTrustManager() {
                    return OkHttp3Helper.getTrustManager();
                }
            });
            // TrustKit is set up from the platform network security configuration, and only on the
            // path where pinning is enabled, together with the factory above.
            TrustKit.initializeWithNetworkSecurityConfiguration(FoundationContextHolder.getContext(), new OnPinningResultCallback() {
                @Override
                public void onPinningFailed(String hostname, List<X509Certificate> serverCertChain, List<X509Certificate> pinnedCertChain, PinningTrustManager.PinningValidationResult errorFlags) {
                }

                @Override
                public void onPinningSuccess(String hostname, List<X509Certificate> validatedCertChain, List<X509Certificate> trustedCertChain) {
                }
            });
        }

        // 设置配置
        HttpConfig.init(options);
    }

    /**
     * Order matters: loadConfig installs the switch provider before anything else, all providers
     * and policies are set before CommConfig.init, and the server-IP fetch is scheduled last.
     */
    private void initSOTP(SOTPConfigOption option) {
        // 首先加载配置，将配置信息写入CommConfig
        loadConfig(option);
        // 配置消息策略
        CommConfig.getInstance().setServerCodeActionPolicy(option.actionPolcy);
        // 配置参数provider
        CommConfig.getInstance().setSotpParamsProvider(option.paramsProvider);
        // 配置ServerIP
        configServerIP(option);
        // 配置ClientID
        configClientId(option);
        // 配置dev tools
        configDevTools(option);
        // 配置接收
        configResponseCallback(option);
        // 配置缓存
        if (option.cachePolicy == null) {
            // The default policy is written back into the option object, so the caller's option
            // now holds it too.
            option.cachePolicy = new DefaultMemCachePolicy(20);
        }
        CommConfig.getInstance().setCachePolicy(option.cachePolicy);

        // 初始化CommConfig
        CommConfig.getInstance().init();
        // 设置是否一经拉取就刷新ClientID发往网络层
        SOTPClient.getInstance().enableRefreshClientId(option.refreshClientId);
        // 获取服务器IP配置
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // 仅在主进程拉取服务器IP配置
                if (AppInfoUtil.isMainProcess(FoundationContextHolder.getContext())) {
                    ServerIPConfigManager.getInstance().fetchSeverIPConfigFromServer();
                    TimeZoneIP.sendTimeZoneRequest();
                }
            }
        }, 200L);
    }

    /**
     * Constructing DefaultSOTPSwitchProvider reads all switches from storage and registers for
     * remote config, and the chosen provider is written back into the option as well as into
     * CommConfig.
     */
    private void loadConfig(SOTPConfigOption option) {
        if (option.sotpSwitchProvider == null) {
            option.sotpSwitchProvider = new DefaultSOTPSwitchProvider();
        }
        CommConfig.getInstance().setSOTPSwitchProvider(option.sotpSwitchProvider);
    }

    /**
     * Reads the Network_HTTP3 remote config and sets the HTTP/3 SOA list only when ENABLE_HTTP3 is
     * true and SOA_LIST is non-empty; in any other case options are left untouched. Example:
     * {"ENABLE_HTTP3":true,"SOA_LIST":[" x "]} sets the list ["x"].
     */
    private void loadHTTP3Config(HttpConfig.HttpConfigOptions options) {

        CtripMobileConfigManager.CtripMobileConfigModel model = CtripMobileConfigManager.getMobileConfigModelByCategory("Network_HTTP3");
        boolean enable_http3 = false;
        JSONArray singHTTP3List = null;
        if (model != null) {
            JSONObject configJson = model.configJSON();
            if (configJson != null) {
                enable_http3 = configJson.optBoolean("ENABLE_HTTP3", false);
                singHTTP3List = configJson.optJSONArray("SOA_LIST");
            }
        }

        if (enable_http3) {
            // options is checked for null here, so a null argument is tolerated, unlike in
            // initHTTP.
            if (options != null && singHTTP3List != null && singHTTP3List.length() > 0) {
                options.setSoa_http3(formatSingList(singHTTP3List));
            }
        }
    }

    /**
     * Sets the block flag on both the HTTP and the SOTP request queues; swipeAllBlockedNetwork is
     * its counterpart.
     */
    public void blockAllNetwork() {
        CTHTTPRequestBlockQueue.getInstance().setNeedBlock(true);
        SOTPRequestBlockQueue.getInstance().setNeedBlock(true);
    }

    /**
     * initSOTP must precede initHTTP because initHTTP reads CommConfig's switch provider and test
     * config, which initSOTP installs.
     */
    public void init(SOTPConfigOption option, HttpConfig.HttpConfigOptions options) {
        initSOTP(option);
        initHTTP(options);
    }

    // 判断网络环境是否为国外
    public boolean isNetworkOversea() {
        return IPListManager.getInstance().isNetworkOversea();
    }

    /**
     * Clears both block flags first, then sweeps each queue's held requests, SOTP before HTTP.
     */
    public void swipeAllBlockedNetwork() {

        CTHTTPRequestBlockQueue.getInstance().setNeedBlock(false);
        SOTPRequestBlockQueue.getInstance().setNeedBlock(false);
        SOTPRequestBlockQueue.getInstance().swipeBlockQueue();
        CTHTTPRequestBlockQueue.getInstance().swipeBlockQueue();
    }

    private NetworkConfigManager() {
    }

    /**
     * Declared abstract but implements every method it declares, so a subclass only overrides what
     * it needs; configServerIP uses an empty one as the default.
     */
    public static abstract class ServerIPProviderImpl implements IPListManager.ServerIPProvider {

        @Override
        public void addServerIPSuccessCallback(final IPListProviderCallback callback) {
            // Each call registers a new listener with ServerIPConfigManager, which on success
            // splits the fetched data into lists and passes them on to the given callback.
            ServerIPConfigManager.getInstance().addServerIPConfigCallback(new ServerIPConfigManager.ServerIPConfigCallBack() {
                @Override
                public void onSeveripConfigSuccess(int overseaFlag, Map<String, List<ServerIPConfigManager.SeverIPDetailModel>> serverIpMap, List<ServerIPConfigManager.ServerIPDefaultModel> defaultServerArray, boolean isForbidLocalIp) {
                    // Nothing is logged or reported when either the server-IP map or the callback
                    // is null.
                    if (serverIpMap != null) {
                        if (callback != null) {
                            // Only the "common" entry of the map is used; lists under any other
                            // key are ignored.
                            List<ServerIPConfigManager.SeverIPDetailModel> serverIPModels = serverIpMap.get("common");
                            List<String> globalIps = new ArrayList<>();
                            List<String> domesticIps = new ArrayList<>();
                            if (serverIPModels != null) {
                                for (ServerIPConfigManager.SeverIPDetailModel severIPDetailModel : serverIPModels) {
                                    // Entries with a null model, empty ip or empty type are
                                    // skipped; type "global" in any letter case goes to the global
                                    // list and every other non-empty type to the domestic list.
                                    // Example: (A, "GLOBAL") goes global, (B, "cn") goes domestic.
                                    if (severIPDetailModel != null && !TextUtils.isEmpty(severIPDetailModel.ip) && !TextUtils.isEmpty(severIPDetailModel.ipType)) {
                                        if (severIPDetailModel.ipType.equalsIgnoreCase("global")) {
                                            globalIps.add(severIPDetailModel.ip);
                                        } else {
                                            domesticIps.add(severIPDetailModel.ip);
                                        }
                                    }
                                }
                            }

                            // 获取托底IP
                            List<String> defaultDomesticIpList = new ArrayList<>();
                            List<String> defaultOverseaIpList = new ArrayList<>();
                            // Fallback addresses are split only by each model's oversea flag, into
                            // oversea and domestic lists.
                            if (defaultServerArray != null) {
                                for (ServerIPConfigManager.ServerIPDefaultModel model : defaultServerArray) {
                                    if (model.oversea) {
                                        defaultOverseaIpList.add(model.ip);
                                    } else {
                                        defaultDomesticIpList.add(model.ip);
                                    }
                                }
                            }

                            //通知日志记录
                            Map<String, String> logMap = new HashMap<>();
                            //网络环境
                            logMap.put("overseaFlag", overseaFlag + "");
                            //推荐IP（对应网络环境）
                            logMap.put("recommend", overseaFlag == 2 ? TextUtils.join(", ", domesticIps) : TextUtils.join(", ", globalIps));
                            //托底IP（对应网络环境）
                            logMap.put("default", overseaFlag == 2 ? TextUtils.join(", ", defaultOverseaIpList) : TextUtils.join(", ", defaultDomesticIpList));
                            //本地IP是否次优
                            logMap.put("isForbidLocalIp", isForbidLocalIp ? "1" : "0");
                            //打点
                            UBTLogPrivateUtil.logMonitor("o_serverip_list", 0, logMap);

                            // The callback gets all four lists whatever the flag is, so choosing
                            // between them is left to the receiver.
                            callback.onCallback(overseaFlag, globalIps, domesticIps, defaultDomesticIpList, defaultOverseaIpList, isForbidLocalIp);
                        }
                    }
                }
            });

        }

        @Override
        public List<String> getDefaultGlobalIPList() {
            // Built-in global fallback list of seven addresses, returned as a new fixed-size list
            // on each call.
            return Arrays.asList("203.0.113.1", "203.0.113.2", "203.0.113.3", "203.0.113.4", "203.0.113.5",
                    "203.0.113.6", "203.0.113.7");
        }

        @Override
        public List<String> getDefaultOverseaIPList() {
            // Built-in oversea fallback list of three addresses, also a fixed-size list built per
            // call.
            return Arrays.asList("203.0.113.8", "203.0.113.9", "203.0.113.10");
        }

        /**
         * Not an interface method: it is reached through the ServerIpDataProvider bridge in
         * configServerIP, and by default reports a location that is not oversea, in a new object
         * on each call.
         */
        public ServerIPConfigManager.ServerIpLocationDataModel getServerIpLocationData() {
            ServerIPConfigManager.ServerIpLocationDataModel data = new ServerIPConfigManager.ServerIpLocationDataModel();
            data.isOversea = false;
            return data;
        }


        @Override
        public boolean needEnc(String ipAddress) {
            // By default no server address is marked as needing encryption.
            return false;
        }
    }

    /**
     * Takes its switches from one storage domain in the constructor, then listens for the
     * CommunicationConfig remote config. Most remote values are only persisted and take effect
     * when a later instance reads them, while the sender switch, SOTPv3, host and port,
     * acceleration info, IPv6 preference, mixed encoding and the mobile-data switch are also
     * updated in memory at once.
     */
    public static class DefaultSOTPSwitchProvider implements CommConfig.SOTPSwitchProvider {
        /**
         * Storage domain shared by every read and write in this class, including the time-zone
         * timestamp.
         */
        private static final String SOTPConfigSPDomain = "SOTPStorageManager";
        /**
         * These five fields are static, so constructing any instance rewrites them for every
         * instance.
         */
        private static boolean akamaiEnable;
        private static String akamaiHost;
        private static int akamaiPort;
        private static boolean resetConnectionWhenTimeOut = true;
        private static boolean sotpv3;
        private int maxAsyncCount = 1;
        private boolean heatbeatEnable = false;
        private boolean networkReporterOn = false;//默认关闭网络监控
        /**
         * -1 is the interval used when storage has no stored value.
         */
        private long heartbeatInterval = -1l;
        private boolean useSOTPSenderV2 = true;
        private boolean useBootServerIpV2 = true;
        private boolean useOverseaIpWeightV2 = false;
        private int maxValidIdleTime = 20;
        private boolean preferIPv6 = false;
        private boolean sotpMixEncode = false;
        private boolean disableUsingMobileData = true;
        /**
         * Built-in backup set of eight entries, used only when storage has no stored set.
         */
        private Set<String> backupIpList = new HashSet<>(Arrays.asList("backup-gateway.example", "203.0.113.1", "203.0.113.3",
                "203.0.113.6", "203.0.113.4", "203.0.113.8", "203.0.113.9", "203.0.113.10"));
        private boolean forceUpdateV6 = false;
        private boolean autoConnectEnable = false;
        private Map<String, String> acceleInfo;

        public DefaultSOTPSwitchProvider() {
            // Each key is read with a default; forceUpdateV6 and autoConnectEnable default to true
            // in storage although their field initialisers are false, so with nothing stored they
            // come out true.
            maxAsyncCount = CTKVStorage.getInstance().getInt(SOTPConfigSPDomain, "maxAsyncConnectionCount", 1);
            heatbeatEnable = CTKVStorage.getInstance().getBoolean(SOTPConfigSPDomain, "heartbeatEnable", false);
            heartbeatInterval = CTKVStorage.getInstance().getLong(SOTPConfigSPDomain, "heartbeatInterval", -1);
            forceUpdateV6 = CTKVStorage.getInstance().getBoolean(SOTPConfigSPDomain, "forceUpdateV6", true);
            autoConnectEnable = CTKVStorage.getInstance().getBoolean(SOTPConfigSPDomain, "autoConnectEnable", true);
            maxValidIdleTime = CTKVStorage.getInstance().getInt(SOTPConfigSPDomain, "maxValidIdleTime", 20);
            networkReporterOn = CTKVStorage.getInstance().getBoolean(SOTPConfigSPDomain, "networkReporterOn", false);//默认为关闭网络监控
            useSOTPSenderV2 = CTKVStorage.getInstance().getBoolean(SOTPConfigSPDomain, "useSOTPSenderV2", true);//默认为开启Pipe
            akamaiEnable = CTKVStorage.getInstance().getBoolean(SOTPConfigSPDomain, "akamaiEnable", false);//是否开启akamai
            akamaiHost = CTKVStorage.getInstance().getString(SOTPConfigSPDomain, "akamaiHost", "");//akamaiHost
            akamaiPort = CTKVStorage.getInstance().getInt(SOTPConfigSPDomain, "akamaiPort", 443);//akamaiPort
            sotpv3 = CTKVStorage.getInstance().getBoolean(SOTPConfigSPDomain, "SOTPv3", true);//是否开启SOTPV3
            resetConnectionWhenTimeOut = CTKVStorage.getInstance().getBoolean(SOTPConfigSPDomain, "resetConnectionWhenTimeout", true);//TCP连接建立后，发送超时是否主动重连
            useBootServerIpV2 = CTKVStorage.getInstance().getBoolean(SOTPConfigSPDomain, "useBootServerIpV2", true);//使用BootServerIpV2
            useOverseaIpWeightV2 = CTKVStorage.getInstance().getBoolean(SOTPConfigSPDomain, "useOverseaIpWeightV2", false);//使用海外Ip权重
            // A stored set, when present, replaces the built-in backup list entirely.
            backupIpList = CTKVStorage.getInstance().getStringSet(SOTPConfigSPDomain, "backupIpList", backupIpList);
            // Constructing this provider also sets the static HTTP client switch, defaulting to
            // true.
            CTHTTPClient.defaultBadNetworkConfig = CTKVStorage.getInstance().getBoolean(SOTPConfigSPDomain, "defaultBadNetworkConfig", true);
            acceleInfo = JsonUtils.toSimpleMap(CTKVStorage.getInstance().getString(SOTPConfigSPDomain, "acceleInfo", ""));
            preferIPv6 = CTKVStorage.getInstance().getBoolean(SOTPConfigSPDomain, "preferIPv6", false);//sotp 优先使用 ipv6
            sotpMixEncode = CTKVStorage.getInstance().getBoolean(SOTPConfigSPDomain, "sotpMixEncode", false);//sotp 混合编码
            // Stored value is inverted: a stored enableForbidWifi of true gives false here, and
            // with nothing stored the result is true.
            disableUsingMobileData = !CTKVStorage.getInstance().getBoolean(SOTPConfigSPDomain, "enableForbidWifi", false);

            // The callback runs once the remote CommunicationConfig model is available.
            CtripMobileConfigManager.getMobileConfigModelByCategoryWhenReady("CommunicationConfig", new CtripMobileConfigManager.AsyncCtripMobileConfigCallBack() {
                @Override
                public void getCtripMobileConfigModel(CtripMobileConfigManager.CtripMobileConfigModel model) {
                    // For most keys the rule is the same: a present key is persisted, and an
                    // absent key removes the stored value so the next instance falls back to its
                    // built-in default.
                    if (model != null && model.configJSON() != null) {
                        JSONObject config = model.configJSON();
                        // backupIpList is replaced only when the remote array yields a non-empty
                        // set, and an absent key leaves the stored set alone. Duplicates collapse:
                        // ["a","a","b"] stores {a, b}.
                        if (config.has("backupIpList")) {
                            JSONArray backupArray = config.optJSONArray("backupIpList");
                            Set<String> tmpIpList = new HashSet<>();
                            if (backupArray != null) {
                                for (int i = 0; i < backupArray.length(); i++) {
                                    String ip = backupArray.optString(i, "");
                                    tmpIpList.add(ip);
                                }
                            }
                            if (!tmpIpList.isEmpty()) {
                                CTKVStorage.getInstance().setStringSet(SOTPConfigSPDomain, "backupIpList", tmpIpList);
                            }
                        }
                        // The remote EnableConfigV2 flag is stored under the key useIPtrategyV2,
                        // which this class never reads back; an absent key removes nothing.
                        if (config.has("EnableConfigV2")) {
                            CTKVStorage.getInstance().setBoolean(SOTPConfigSPDomain, "useIPtrategyV2", config.optBoolean("EnableConfigV2", false));
                        }
                        if (config.has("maxConnectionCount")) {
                            // Only persisted: maxAsyncCount keeps its constructor value until a
                            // new instance reads storage.
                            CTKVStorage.getInstance().setInt(SOTPConfigSPDomain, "maxAsyncConnectionCount", config.optInt("maxConnectionCount", 1));
                        } else {
                            CTKVStorage.getInstance().remove(SOTPConfigSPDomain, "maxAsyncConnectionCount");
                        }
                        if (config.has("useSOTPClient")) {
                            CTKVStorage.getInstance().setBoolean(SOTPConfigSPDomain, "useSOTPClient", config.optBoolean("useSOTPClient", false));
                        } else {
                            CTKVStorage.getInstance().remove(SOTPConfigSPDomain, "useSOTPClient");
                        }
                        if (config.has("HeartbeatEnable")) {
                            CTKVStorage.getInstance().setBoolean(SOTPConfigSPDomain, "heartbeatEnable", config.optBoolean("HeartbeatEnable", false));
                        } else {
                            CTKVStorage.getInstance().remove(SOTPConfigSPDomain, "heartbeatEnable");
                        }
                        if (config.has("HeartbeatInterval")) {
                            CTKVStorage.getInstance().setLong(SOTPConfigSPDomain, "heartbeatInterval", config.optLong("HeartbeatInterval", -1));
                        } else {
                            CTKVStorage.getInstance().remove(SOTPConfigSPDomain, "heartbeatInterval");
                        }
                        if (config.has("NetworkReporterOn")) {
                            CTKVStorage.getInstance().setBoolean(SOTPConfigSPDomain, "networkReporterOn", config.optBoolean("NetworkReporterOn", false));
                        } else {
                            CTKVStorage.getInstance().remove(SOTPConfigSPDomain, "networkReporterOn");
                        }
                        if (config.has("ResetConnectionWhenTimeout")) {
                            CTKVStorage.getInstance().setBoolean(SOTPConfigSPDomain, "resetConnectionWhenTimeout", config.optBoolean("ResetConnectionWhenTimeout", true));
                        } else {
                            CTKVStorage.getInstance().remove(SOTPConfigSPDomain, "resetConnectionWhenTimeout");
                        }
                        // Remote key useSOTPPipeV2 maps to the stored useSOTPSenderV2 and updates
                        // the field immediately; when absent, only storage is cleared and the
                        // field keeps its value.
                        if (config.has("useSOTPPipeV2")) {
                            useSOTPSenderV2 = config.optBoolean("useSOTPPipeV2", true);
                            CTKVStorage.getInstance().setBoolean(SOTPConfigSPDomain, "useSOTPSenderV2", useSOTPSenderV2);
                        } else {
                            CTKVStorage.getInstance().remove(SOTPConfigSPDomain, "useSOTPSenderV2");
                        }
                        if (config.has("AkamaiEnable")) {
                            CTKVStorage.getInstance().setBoolean(SOTPConfigSPDomain, "akamaiEnable", config.optBoolean("AkamaiEnable", false));
                        } else {
                            CTKVStorage.getInstance().remove(SOTPConfigSPDomain, "akamaiEnable");
                        }
                        if (config.has("autoConnectEnable")) {
                            CTKVStorage.getInstance().setBoolean(SOTPConfigSPDomain, "autoConnectEnable", config.optBoolean("autoConnectEnable", true));
                        } else {
                            CTKVStorage.getInstance().remove(SOTPConfigSPDomain, "autoConnectEnable");
                        }
                        if (config.has("maxValidIdleTime")) {
                            CTKVStorage.getInstance().setInt(SOTPConfigSPDomain, "maxValidIdleTime", config.optInt("maxValidIdleTime", 20));
                        } else {
                            CTKVStorage.getInstance().remove(SOTPConfigSPDomain, "maxValidIdleTime");
                        }
                        // When the SOTPv3 key is absent, the flag returns to true in memory as
                        // well as losing its stored value.
                        if (config.has("SOTPv3")) {
                            sotpv3 = config.optBoolean("SOTPv3", true);
                            CTKVStorage.getInstance().setBoolean(SOTPConfigSPDomain, "SOTPv3", sotpv3);
                        } else {
                            CTKVStorage.getInstance().remove(SOTPConfigSPDomain, "SOTPv3");
                            sotpv3 = true;
                        }
                        if (config.has("useBootServerIpV2")) {
                            CTKVStorage.getInstance().setBoolean(SOTPConfigSPDomain, "useBootServerIpV2", config.optBoolean("useBootServerIpV2", false));
                        } else {
                            CTKVStorage.getInstance().remove(SOTPConfigSPDomain, "useBootServerIpV2");
                        }
                        if (config.has("useOverseaIpWeightV2")) {
                            CTKVStorage.getInstance().setBoolean(SOTPConfigSPDomain, "useOverseaIpWeightV2", config.optBoolean("useOverseaIpWeightV2", false));
                        } else {
                            CTKVStorage.getInstance().remove(SOTPConfigSPDomain, "useOverseaIpWeightV2");
                        }
                        if (config.has("forceUpdateV6")) {
                            CTKVStorage.getInstance().setBoolean(SOTPConfigSPDomain, "forceUpdateV6", config.optBoolean("forceUpdateV6", true));
                        } else {
                            CTKVStorage.getInstance().remove(SOTPConfigSPDomain, "forceUpdateV6");
                        }
                        // Updates the shared static on CTHTTPClient at once; an absent key resets
                        // it to true.
                        if (config.has("defaultBadNetworkConfig")) {
                            CTHTTPClient.defaultBadNetworkConfig = config.optBoolean("defaultBadNetworkConfig", true);
                            CTKVStorage.getInstance().setBoolean(SOTPConfigSPDomain, "defaultBadNetworkConfig", CTHTTPClient.defaultBadNetworkConfig);
                        } else {
                            CTKVStorage.getInstance().remove(SOTPConfigSPDomain, "defaultBadNetworkConfig");
                            CTHTTPClient.defaultBadNetworkConfig = true;
                        }
                        // Proxy switches are applied directly to HttpServiceProxyClient and never
                        // stored, so an absent key turns them off.
                        if (config.has("getResourceByProxyEnable")) {
                            HttpServiceProxyClient.getInstance().enableResourceByProxy(config.optBoolean("getResourceByProxyEnable", false));
                        } else {
                            HttpServiceProxyClient.getInstance().enableResourceByProxy(false);
                        }
                        if (config.has("sendRequestByProxyInWebviewEnable")) {
                            HttpServiceProxyClient.getInstance().enableSendRequestByProxyInWebview(config.optBoolean("sendRequestByProxyInWebviewEnable", false));
                        } else {
                            HttpServiceProxyClient.getInstance().enableSendRequestByProxyInWebview(false);
                        }
                        // The address is split at the last colon: "host.example:8443" gives host
                        // "host.example" and port 8443. With no colon, substring(0, -1) throws; a
                        // non-numeric port throws NumberFormatException; either is caught before
                        // any field or storage is changed. An absent key clears storage but keeps
                        // the in-memory host and port.
                        if (config.has("AkamaiAddress")) {
                            String data = config.optString("AkamaiAddress", "").trim();
                            if (!TextUtils.isEmpty(data)) {
                                try {
                                    int index = data.lastIndexOf(":");
                                    String tmpHost = data.substring(0, index);
                                    int tmpPort = Integer.parseInt(data.substring(index + 1, data.length()));
                                    akamaiHost = tmpHost;
                                    akamaiPort = tmpPort;
                                    CTKVStorage.getInstance().setString(SOTPConfigSPDomain, "akamaiHost", akamaiHost);
                                    CTKVStorage.getInstance().setInt(SOTPConfigSPDomain, "akamaiPort", akamaiPort);
                                } catch (Exception e) {
                                    //ignore
                                }
                            }
                        } else {
                            CTKVStorage.getInstance().remove(SOTPConfigSPDomain, "akamaiHost");
                            CTKVStorage.getInstance().remove(SOTPConfigSPDomain, "akamaiPort");
                        }
                        // The raw string is stored and also parsed at once into acceleInfo; an
                        // absent key clears only storage.
                        if (config.has("acceleration")) {
                            String data = config.optString("acceleration");
                            acceleInfo = JsonUtils.toSimpleMap(data);
                            CTKVStorage.getInstance().setString(SOTPConfigSPDomain, "acceleInfo", data);
                        } else {
                            CTKVStorage.getInstance().remove(SOTPConfigSPDomain, "acceleInfo");
                        }
                        // An absent key resets the in-memory preference to false as well as
                        // removing the stored value.
                        if (config.has("preferIPv6")) {
                            CTKVStorage.getInstance().setBoolean(SOTPConfigSPDomain, "preferIPv6", config.optBoolean("preferIPv6", false));
                            preferIPv6 = config.optBoolean("preferIPv6", false);
                        } else {
                            CTKVStorage.getInstance().remove(SOTPConfigSPDomain, "preferIPv6");
                            preferIPv6 = false;
                        }

                        if (config.has("sotpMixEncode")) {
                            boolean mixEncode = config.optBoolean("sotpMixEncode", false);
                            CTKVStorage.getInstance().setBoolean(SOTPConfigSPDomain, "sotpMixEncode", mixEncode);
                            sotpMixEncode = mixEncode;
                        } else {
                            CTKVStorage.getInstance().remove(SOTPConfigSPDomain, "sotpMixEncode");
                            sotpMixEncode = false;
                        }

                        // Same inversion as in the constructor: enableForbidWifi true stores true
                        // and sets disableUsingMobileData to false.
                        if (config.has("enableForbidWifi")) {
                            boolean enableForbidWifi = config.optBoolean("enableForbidWifi", false);
                            CTKVStorage.getInstance().setBoolean(SOTPConfigSPDomain, "enableForbidWifi", enableForbidWifi);
                            disableUsingMobileData = !enableForbidWifi;
                        } else {
                            CTKVStorage.getInstance().remove(SOTPConfigSPDomain, "enableForbidWifi");
                            disableUsingMobileData = true;
                        }
                    }
                }
            }, true);
        }

        @Override
        public AkamaiManager.AkamaiConfig akamaiConfig() {
            AkamaiManager.AkamaiConfig akamaiConfig = new AkamaiManager.AkamaiConfig();
            akamaiConfig.akamaiHost = akamaiHost;
            akamaiConfig.enable = akamaiEnable;
            return akamaiConfig;
        }

        @Override
        public boolean autoConnectEnable() {
            return autoConnectEnable;
        }

        @Override
        public Set<String> backupIpList() {
            return backupIpList;
        }

        @Override
        public Map<String, String> getAcceletationInfo() {
            return acceleInfo;
        }

        @Override
        public int getAsyncConnectionCount() {
            return maxAsyncCount;
        }

        /**
         * Read from storage on every call rather than cached, returning -1 when never set;
         * setTimeZoneUpdateTime writes the same key, so the value carries across instances and
         * launches.
         */
        @Override
        public long getTimeZoneUpdateTime() {
            return CTKVStorage.getInstance().getLong(SOTPConfigSPDomain, "timeZoneLastUpdateTime", -1);
        }

        @Override
        public long heatBeatInteval() {
            return heartbeatInterval;
        }

        @Override
        public boolean isDisableUsingMobileData() {
            return disableUsingMobileData;
        }

        @Override
        public boolean isHeatBeatOpen() {
            return heatbeatEnable;
        }

        @Override
        public boolean isNetworkReporterOn() {
            return networkReporterOn;
        }

        @Override
        public boolean isPreferIPv6() {
            return preferIPv6;
        }

        @Override
        public boolean isSotpMixEncode() {
            return sotpMixEncode;
        }

        @Override
        public boolean resetConnectionWhenTimeOut() {
            return resetConnectionWhenTimeOut;
        }

        @Override
        public void setTimeZoneUpdateTime(long time) {
            CTKVStorage.getInstance().setLong(SOTPConfigSPDomain, "timeZoneLastUpdateTime", time);
        }

        @Override
        public boolean useDefaultIPListV2() {
            return useBootServerIpV2;
        }

        @Override
        public boolean useHeadV6() {
            return forceUpdateV6;
        }

        @Override
        public boolean useOverseaIPV2() {
            return useOverseaIpWeightV2;
        }

        @Override
        public boolean useSOTPSenderV2() {
            return useSOTPSenderV2;
        }

        @Override
        public boolean useSOTPV3() {
            return sotpv3;
        }

        /**
         * Fixed answers with no storage key or remote override: multipath for images is off and
         * the V6 TCP head is on.
         */
        @Override
        public boolean isEnableMultiPathForImage() {
            return false;
        }

        @Override
        public boolean isTcpHeadV6Enable() {
            return true;
        }
    }

    /**
     * Fields are package-private and read directly by NetworkConfigManager, while setters are for
     * callers. Test config, server-IP provider, cache policy and switch provider get defaults when
     * unset, and the last two are written back here; the remaining fields are used as given.
     */
    public static class SOTPConfigOption {
        CachePolicy cachePolicy;
        CommConfig.SOTPClientIDProvider clientIDProvider;
        String defaultIP;
        List<String> defaultIPList;
        CommConfig.SOTPTestConfig testConfig;
        boolean refreshClientId;
        CommConfig.SOTPServerCodeActionPolcy actionPolcy;
        ServerIPProviderImpl serverIPProvider;
        Executors.SOTPResponseCallback sotpResponseCallback;
        CommConfig.SOTPSwitchProvider sotpSwitchProvider;
        CommConfig.SOTPParamsProvider paramsProvider;

        /**
         * Package-private getter used by configResponseCallback to capture the caller's callback.
         */
        Executors.SOTPResponseCallback getSotpResponseCallback() {
            return sotpResponseCallback;
        }

        public void setCachePolicy(CachePolicy cachePolicy) {
            this.cachePolicy = cachePolicy;
        }

        public void setClientIDProvider(CommConfig.SOTPClientIDProvider clientIDProvider) {
            this.clientIDProvider = clientIDProvider;
        }

        public void setDefaultIP(String defaultIP) {
            this.defaultIP = defaultIP;
        }

        public void setDefaultIPList(List<String> defaultIPList) {
            this.defaultIPList = defaultIPList;
        }

        /**
         * Fills testConfig, which configDevTools replaces with a default when it is left null.
         */
        public void setDevTestConfig(CommConfig.SOTPTestConfig testConfig) {
            this.testConfig = testConfig;
        }

        public void setRefreshClientId(boolean refreshClientId) {
            this.refreshClientId = refreshClientId;
        }

        public void setServerCodeActionPolcy(CommConfig.SOTPServerCodeActionPolcy actionPolcy) {
            this.actionPolcy = actionPolcy;
        }

        public void setServerIPProvider(ServerIPProviderImpl serverIPProvider) {
            this.serverIPProvider = serverIPProvider;
        }

        public void setSotpResponseCallback(Executors.SOTPResponseCallback callback) {
            this.sotpResponseCallback = callback;
        }

        public void setSotpSwitchProvider(CommConfig.SOTPSwitchProvider provider) {
            this.sotpSwitchProvider = provider;
        }

        /**
         * Fills paramsProvider, which initSOTP passes to CommConfig.setSotpParamsProvider.
         */
        public void setStatisticsParamsProvider(CommConfig.SOTPParamsProvider provider) {
            this.paramsProvider = provider;
        }

    }

    /**
     * Holder class loaded only on the first getInstance call, which makes creation lazy and
     * thread-safe.
     */
    private static class InstanceHolder {
        public static final NetworkConfigManager instance = new NetworkConfigManager();
    }
}
