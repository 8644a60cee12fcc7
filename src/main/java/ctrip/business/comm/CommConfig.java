/*
 * Holds process-wide configuration for the SOTP communication layer in a lazily created singleton.
 * It carries pluggable providers for client IDs, parameters, switches, server-code actions, UI,
 * test environments and server IP lists, plus cache and on-load handlers. Static helpers read the
 * switch provider and answer false or null while it is unset, so callers work before a provider is
 * installed. init() must follow setServerIPProvider, because it throws otherwise and hands that
 * provider to IPListManager. Static business-code lists and prefix rules decide which requests use
 * UTF-8 rather than GBK and which need extra encryption.
 */
package ctrip.business.comm;

import android.text.TextUtils;

import ctrip.android.basebusiness.env.Env;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.cache.CacheHandler;
import ctrip.business.cache.CachePolicy;
import ctrip.business.cache.DefaultMemCachePolicy;
import ctrip.business.ipstrategyv2.AkamaiManager;
import ctrip.business.ipstrategyv2.IPListManager;
import ctrip.business.onload.OnLoadHandler;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.foundation.util.NetworkStateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 全局的配置信息
 */
public class CommConfig {

    /**
     * DefaultSOTPTestConfig returns this fixed address as the special-environment IP.
     */
    public static final String MAIN_IP_SPECIAL_PRODUCT = "203.0.113.16";

    public enum EnvTypeEnum {
        ENV_TYPE_TEST, // 测试服
        ENV_TYPE_SPESCIAL, // 仿真服
        ENV_TYPE_PRODUCT // 正式服
    }

    /**
     * DefaultSOTPTestConfig returns LONG_TCP_PORT for both the test port and the special port.
     * These fields are not final and are package-private, so other classes in this package can
     * change them.
     */
    static int LONG_TCP_PORT = 443;
    static int SHORT_HOT_PORT = 995;
    /**
     * These are per-instance ArrayList copies, so entries can be added or removed at runtime,
     * which the fixed-size Arrays.asList backing would not allow.
     */
    public final List<Integer> shortPorts = new ArrayList<>(Arrays.asList(995, 8080, 28749));
    public final List<Integer> asyncSocketPorts = new ArrayList<>(Arrays.asList(443, 80, 8080));
    /**
     * Domain and key under which CTKVStorage keeps the user's mobile-data choice;
     * isUserSetDisableUsingMobileData reads it and userSetDisableUsingMobileData writes it.
     */
    public static final String kChangeMobileDataDomain = "comm_switch_cellular_network";
    public static final String kChangeMobileDataKey = "is_switch_cellular";
    /**
     * Storage domain and key for the persisted default server IP set, used by
     * loadDefaultServerIPList and saveDefaultServerIPListV1.
     */
    private static final String kBusinessServerIPListKey = "comm_businessServerIPKey";
    private static final String kBusinessServerIPListValue = "comm_businessServerIPValue";
    /**
     * Connect timeouts in milliseconds, chosen by getConnectTimeOut from the current network type.
     */
    private static final int connectTimeoutWIFI4G = 3 * 1000;
    private static final int connectTimeoutOther = 5 * 1000;

    /**
     * Only setDefaultServerIP replaces this, and only with a non-empty value.
     */
    private String defaultServerIP = "203.0.113.27";//默认线上服务ip

    /**
     * Arrays.asList gives a fixed-size list, so callers of getDefaultGlobalServerList cannot add
     * to or remove from this default. setDefaultServerList swaps in any non-null list.
     */
    private List<String> defaultGlobalServerList = Arrays.asList("203.0.113.1", "203.0.113.2", "203.0.113.3", "203.0.113.4", "203.0.113.5", "203.0.113.6", "203.0.113.7");//默认全球支线IP列表

    private List<String> sotpSignList;

    private Map<String, String> customerSotpHeader;

    private SOTPClientIDProvider clientIDProvider;
    private SOTPParamsProvider sotpParamsProvider;
    /**
     * Almost every switch query in this class null-checks this provider first and falls back to
     * false or null.
     */
    private SOTPSwitchProvider commConfigSource;
    private SOTPServerCodeActionPolcy serverCodeActionPolicy;
    private ISOTPUIProvider sotpuiProvider = null;
    private SOTPTestConfig sotpTestConfig;
    private IPListManager.ServerIPProvider serverIPProvider;
    private CacheHandler cacheHandler;
    private OnLoadHandler onLoadHandler;
    /**
     * Created on the first getInstance call, under the class lock of that synchronized method.
     */
    private static CommConfig commConfig;


    /**
     * IsUserSetDisableUsingMobileData 用户真实设置的结果
     *
     * @return 值如果是true代表用户本地设置禁止联网
     */
    public static boolean isUserSetDisableUsingMobileData() {
        // Returns false when nothing has been stored yet.
        boolean result = CTKVStorage.getInstance().getBoolean(kChangeMobileDataDomain, kChangeMobileDataKey, false);
        return result;
    }


    /**
     * IsDisableUsingMobileData: 全局禁止使用移动网络
     *
     * @return 值true 代表禁止使用移动网络
     */
    public static boolean isDisableUsingMobileData() {
        // Unlike isUserSetDisableUsingMobileData, this follows the remote switch provider, not the
        // stored user choice.
        if (CommConfig.getInstance().getSOTPSwitchProvider() != null) {
            return CommConfig.getInstance().getSOTPSwitchProvider().isDisableUsingMobileData();
        }

        return false;
    }

    /**
     * UserSetDisableUsingMobileData 用户设置的禁止联网标志
     *
     * @param disableUsingMobileData 值true 代表禁用流量数据
     * @return 是否设置成功
     */
    public static boolean userSetDisableUsingMobileData(boolean disableUsingMobileData) {
        // Always returns true, whatever the storage call does.
        CTKVStorage.getInstance().setBoolean(kChangeMobileDataDomain, kChangeMobileDataKey, disableUsingMobileData);
        return true;
    }


    public SOTPClientIDProvider getClientIDProvider() {
        return this.clientIDProvider;
    }

    public void setClientIDProvider(SOTPClientIDProvider clientIDProvider) {
        this.clientIDProvider = clientIDProvider;
    }


    public SOTPSwitchProvider getSOTPSwitchProvider() {
        return this.commConfigSource;
    }

    public void setSOTPSwitchProvider(SOTPSwitchProvider commConfigSource) {
        this.commConfigSource = commConfigSource;
    }

    public static int getUnusedKeepAliveTime() {
        return 45000;
    }

    /**
     * "WIFI" or "4G" give 3000 ms. Any other type gives 5000 ms, and so does an exception while
     * reading the type, including a null string hitting the switch.
     */
    public static int getConnectTimeOut() {

        try {

            String netType = NetworkStateUtil.getNetworkTypeInfo();
            switch (netType) {
                case "WIFI":
                case "4G":
                    return connectTimeoutWIFI4G;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return connectTimeoutOther;
    }

    public static int getReadTimeoutInterval() {
        return 15 * 1000;
    }


    /**
     * 是否开启多通道传图,当前始终关闭
     */
    public static boolean isEnableMultiPathForImage() {
        return false;
    }

    /**
     * Prefix test: "15000301" gives true, "16000101" gives false, and null gives false.
     */
    public static boolean isHotelBusinessCode(String businessCode) {
        if (businessCode == null) {
            return false;
        }
        if (businessCode.startsWith("15") || businessCode.startsWith("17")) {
            return true;
        }
        return false;
    }

    /**
     * True for codes starting with 10, 11, 12, 13, 16, 23 or 52; for example "13001201" is true.
     * Null gives false.
     */
    public static boolean isFlightBusinessCode(String businessCode) {
        if (businessCode == null) {
            return false;
        }
        if (businessCode.startsWith("10")
                || businessCode.startsWith("11")
                || businessCode.startsWith("16")
                || businessCode.startsWith("12")
                || businessCode.startsWith("13")
                || businessCode.startsWith("52")
                || businessCode.startsWith("23")) {
            return true;
        }
        return false;
    }

    /**
     * True when the code is in ctripEncArr, or when the server IP provider asks for encryption. A
     * code outside the list reaches getServerIPProvider(), so that provider must be set before
     * this is called.
     */
    public static boolean isNeedCtripEnc(String businessCode) {
        if (ctripEncArr.contains(businessCode) || getInstance().getServerIPProvider().needEnc(businessCode)) {
            return true;
        }
        return false;
    }

    /**
     * Checks the prefixes 21, 22 and 3030 and the exact code 95000000 before the two lists. For
     * example, "30300101" matches by prefix before any list is searched. The code must not be
     * null, since startsWith is called on it directly.
     */
    public static boolean isNeedUtf8Encode(String businessCode) {
        if (businessCode.startsWith("21") || businessCode.startsWith("22") || businessCode.startsWith("3030") || businessCode.equals("95000000")) {
            return true;
        }

        if (utf8EncodeBusinessCodeArr.contains(businessCode)) {
            return true;
        }

        if (utf8_flightServices.contains(businessCode)) {
            return true;
        }
        return false;
    }

    /**
     * Uses the entity's real service code, not its outer code. For example, "10001501" is in
     * utf8_flightServices, so it gets UTF-8; a code matching no rule gets GBK.
     */
    public static String getCharsetByRequestEntity(BusinessRequestEntity requestEntity) {
        String businessCode = requestEntity.getRequestBean().getRealServiceCode();

        if (CommConfig.isNeedUtf8Encode(businessCode)) {
            return "UTF-8";
        } else {
            return "GBK";
        }
    }


    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized CommConfig getInstance() {

        if (commConfig == null) {
            commConfig = new CommConfig();
        }
        return commConfig;
    }

    /**
     * 是否使用V2格式的默认IP列表
     */
    public static boolean useDefaultIPV2() {
        if (getInstance().getSOTPSwitchProvider() != null) {
            return getInstance().getSOTPSwitchProvider().useDefaultIPListV2();
        }
        return false;
    }

    /**
     * Returns null, not an empty set, when no switch provider is installed.
     */
    public static Set<String> backupIpList() {
        if (getInstance().getSOTPSwitchProvider() != null) {
            return getInstance().getSOTPSwitchProvider().backupIpList();
        }
        return null;
    }


    /**
     * 是否使用境外v2版本
     */
    public static boolean useOverseaIPV2() {
        if (getInstance().getSOTPSwitchProvider() != null) {
            return getInstance().getSOTPSwitchProvider().useOverseaIPV2();
        }
        return false;
    }

    //需要使用utf8编码的业务码
    public static ArrayList<String> utf8EncodeBusinessCodeArr = new ArrayList<>(Arrays.asList(
            "17000701",

            "15100201", "17000101", "15102001", "15100001", "15101301",
            "15101801", "15002701", "90300101",

            "15101401",

            "17300301",
            "15101301",
            "15100102", "15100202",

            "30300101", "30300201",
            "30300302", "30300401", "30300402", "30300403", "22004701",
            "30301501", "30300601",

            "17100101",

            "17101201", "15101201", "17101001", "15101001", "17100201", "15002101", "15002103", "17100202",

            "15003201", "17003201"
            , "15002201", "17002201"

            , "17300301"
            , "15000301", "17000301",

            "95007401",
            "90000801",
            "90000601"));

    /**
     * isNeedCtripEnc accepts these codes without asking the server IP provider. This list and the
     * UTF-8 lists are public and mutable, so any class can change them at runtime, and lookups are
     * linear contains calls.
     */
    public static ArrayList<String> ctripEncArr = new ArrayList<>(Arrays.asList(
            "11000102", "11000801", "10400103", "10400202", "15100102", "15100202",
            "15002902", "17000101",

            "24000101", "24000301", "24000501",

            "31000301",

            "90101102",

            "31000701", "31000702",

            "95007701",

            "17100101", "17102601", "15102601",

            "17101201", "15101201", "17101001", "15101001", "17100201", "15002101",

            "95007801", "95007901", "95009201", "95008101", "95008201", "95008301",
            "95008401", "95008501", "95008601", "95008901", "95009101", "95009501", "95009601",

            "17000301", "15000301",

            "15020104", "17020104", "15030101", "17030101",

            "15101401"
            , "17300301",

            "15101701",

            "15002103", "17100202",

            "15003201", "17003201"
            , "15002201", "17002201"

            , "17300301"
    ));

    //http请求使用utf8加密的服务码
    public static ArrayList<String> utf8_flightServices = new ArrayList<>(Arrays.asList(
            "10001501", "10001601", "10001701", "10001801", "10001901", "10200101",
            "10200301", "10200602", "10200701", "10400101", "10400202", "10400702",
            "10400801", "10400902", "10401002", "11000102", "11000601", "11000802",
            "11000901", "12200101", "13001201", "13001301", "13001401", "13001502",
            "13001701", "10002102", "10400103", "13006701", "13009301"));

    /**
     * Creates a memory-cache handler with DefaultMemCachePolicy(20) on first access if neither
     * init nor setCachePolicy has set one.
     */
    public CacheHandler getCacheHandler() {
        if (this.cacheHandler == null) {
            this.cacheHandler = new CacheHandler(new DefaultMemCachePolicy(20));
        }
        return this.cacheHandler;
    }

    /**
     * Always builds a new handler, so getCacheHandler no longer returns the previous one.
     */
    public void setCachePolicy(CachePolicy policy) {
        this.cacheHandler = new CacheHandler(policy);
    }

    public SOTPServerCodeActionPolcy getServerCodeActionPolicy() {
        return serverCodeActionPolicy;
    }

    public void setServerCodeActionPolicy(SOTPServerCodeActionPolcy serverCodeActionPolicy) {
        this.serverCodeActionPolicy = serverCodeActionPolicy;
    }

    private ArrayList<String> loadDefaultServerIPList() {
        // Returns a list copy of the stored set, or null when nothing is stored or the set is
        // empty. The order follows set iteration, not the order in which entries were saved.
        Set<String> list = CTKVStorage.getInstance().getStringSet(kBusinessServerIPListKey, kBusinessServerIPListValue, null);
        if (list != null && list.size() > 0) {
            return new ArrayList<>(list);
        } else {
            return null;
        }
    }

    private void saveDefaultServerIPListV1(List<String> list) {
        // An empty list is not written, so an earlier saved set stays. Saving as a HashSet drops
        // duplicate entries.
        if (list.size() > 0) {
            CTKVStorage.getInstance().setStringSet(kBusinessServerIPListKey, kBusinessServerIPListValue, new HashSet<String>(list));
        }
    }

    public Map<String, String> getCustomerSotpHeader() {
        return customerSotpHeader;
    }

    public void setCustomerSotpHeader(Map<String, String> customerSotpHeader) {
        this.customerSotpHeader = customerSotpHeader;
    }

    public void setDefaultServerIP(String serverIP) {
        // Null or empty strings are ignored, keeping the current IP.
        if (!TextUtils.isEmpty(serverIP)) {
            this.defaultServerIP = serverIP;
        }
    }

    public void setDefaultServerList(List<String> defaultServerList) {
        if (defaultServerList != null) {
            this.defaultGlobalServerList = defaultServerList;
        }
    }

    public String getDefaultServerIP() {
        return this.defaultServerIP;
    }

    public List<String> getDefaultGlobalServerList() {
        return this.defaultGlobalServerList;
    }


    /**
     * Both this and openSOTPEncode return false when no switch provider is set.
     */
    public boolean usePreferIPv6() {
        if (this.commConfigSource != null) {
            return this.commConfigSource.isPreferIPv6();
        } else {
            return false;
        }
    }

    public boolean openSOTPEncode() {
        if (this.commConfigSource != null) {
            return this.commConfigSource.isSotpMixEncode();
        } else {
            return false;
        }
    }

    /*
     * v2 的配置参数
     * */
    public IPListManager.ServerIPProvider getServerIPProvider() {
        return this.serverIPProvider;
    }

    public void setServerIPProvider(IPListManager.ServerIPProvider serverIPProvider) {
        this.serverIPProvider = serverIPProvider;
    }

    /**
     * Returns null until init has run, because nothing else creates the handler.
     */
    public OnLoadHandler getOnLoadHandler() {
        return this.onLoadHandler;
    }

    /**
     * Fails fast with a RuntimeException unless setServerIPProvider ran first. A cache handler set
     * earlier through setCachePolicy is kept rather than replaced, so a policy chosen before init
     * still applies.
     */
    public void init() {
        if (this.serverIPProvider == null) {
            throw new RuntimeException("serverIPProvider must be init");
        }
        IPListManager.getInstance().init(FoundationContextHolder.getContext(), serverIPProvider);
        if (this.cacheHandler == null) {
            this.cacheHandler = new CacheHandler(new DefaultMemCachePolicy(20));
        }
        if (this.onLoadHandler == null) {
            this.onLoadHandler = new OnLoadHandler();
        }
    }

    public List<String> getSotpSignList() {
        return sotpSignList;
    }

    public void setSotpSignList(List<String> sotpSignList) {
        this.sotpSignList = sotpSignList;
    }

    public SOTPParamsProvider getSotpParamsProvider() {
        return sotpParamsProvider;
    }

    public void setSotpParamsProvider(SOTPParamsProvider sotpParamsProvider) {
        this.sotpParamsProvider = sotpParamsProvider;
    }

    public ISOTPUIProvider getSOTPUIProvider() {
        return sotpuiProvider;
    }

    public void setISOTPUIProvider(ISOTPUIProvider sotpuiProvider) {
        this.sotpuiProvider = sotpuiProvider;
    }

    /**
     * Falls back to DefaultSOTPTestConfig on first access when none was set; later calls return
     * that same instance.
     */
    public SOTPTestConfig getSotpTestConfig() {
        if (sotpTestConfig == null) {
            sotpTestConfig = new DefaultSOTPTestConfig();
        }
        return sotpTestConfig;
    }

    public void setSotpTestConfig(SOTPTestConfig sotpTestConfig) {
        this.sotpTestConfig = sotpTestConfig;
    }

    public interface SOTPClientIDProvider {
        /**
         * 保存服务端下发的ClientID
         */
        void saveClientID(String clientID);

        /**
         * 是否当前使用的ClientID不是从客户端本地获取的（不是新创建的），用作判断旧的ClientID是否不存在需要新建
         */
        boolean isCurrentNewClientID();

        /**
         * 通过客户端新建一个ClientID
         */
        String getClientIDCreateByClient();

    }

    public interface ISOTPUIProvider {

        void showCommonToast(String msg);
    }

    public interface SOTPParamsProvider {
        /**
         * 正常包销业务里面需要的参数
         */
        String getValidExtSourceStr();

        /**
         * 营销使用的参数,区分流量产品的时候使用
         */
        String getMarketTrackData();

    }

    /**
     * Supplies runtime switches read across this package. For example, useSOTPV3 routes
     * AsyncExecutors to the SOTPExecutor, and resetConnectionWhenTimeOut allows connection resets
     * after long timeouts.
     */
    public interface SOTPSwitchProvider {
        /**
         * 是否开启混合加密模式
         */
        boolean isSotpMixEncode();

        /**
         * 是否使用默认的IP列表格式为V2的协议,包含IP属性,城市,运营商信息
         */
        boolean useDefaultIPListV2();

        /**
         * 国际化V2IP列表开关
         */
        boolean useOverseaIPV2();

        /**
         * 是否开启多通道传图
         */
        boolean isEnableMultiPathForImage();


        /*
         * 是否使用ipv6
         * */
        boolean isPreferIPv6();

        /**
         * 是否开启自动连接机制
         */
        boolean autoConnectEnable();

        /**
         * 是否使用v3的sotp的发送逻辑
         */
        boolean useSOTPV3();

        /**
         * 是否使用头的V6信息
         */
        boolean useHeadV6();

        /**
         * 是否禁止使用流量访问
         */
        boolean isDisableUsingMobileData();


        /**
         * 是否开启心跳
         */
        boolean isHeatBeatOpen();

        /**
         * 心跳间隔
         */
        long heatBeatInteval();

        /**
         * 加速体系配置
         */
        Map<String, String> getAcceletationInfo();

        /**
         * 是否使用最新的V2的sotp的发送逻辑
         */
        boolean useSOTPSenderV2();


        long getTimeZoneUpdateTime();

        void setTimeZoneUpdateTime(long timeZoneUpdateTime);

        /**
         * tcp的头是否添加V6
         */
        boolean isTcpHeadV6Enable();

        int getAsyncConnectionCount();

        AkamaiManager.AkamaiConfig akamaiConfig();

        /**
         * 是否开启网络诊断
         */
        boolean isNetworkReporterOn();

        /**
         * 不通则自动reset发送tcp的通道
         */
        boolean resetConnectionWhenTimeOut();

        /**
         * 备用IP列表
         */
        Set<String> backupIpList();

    }

    public interface SOTPServerCodeActionPolcy {
        /**
         * 发送限流的异常
         */
        void limit();

        /**
         * 应用升级
         */
        void forceUpdate(String data);

        //反爬处理
        void antiBot();
    }

    /**
     * Per-service-code targets for the test and special environments; getSotpTestConfig supplies
     * the default implementation when none was set.
     */
    public interface SOTPTestConfig {
        /**
         * 测试服对应ip
         */
        String getTestIP(String serviceCode);

        /**
         * 测试服对应端口
         */
        int getTestPort(String serviceCode);

        /**
         * 除测试和线上的特殊环境下的对应ip
         */
        String getSpecialIP(String serviceCode);

        /**
         * 除测试和线上的特殊环境下的对应端口
         */
        int getSpecialPort(String serviceCode);

        String getSubEnv();
    }

    public static class DefaultSOTPTestConfig implements SOTPTestConfig {

        @Override
        public String getTestIP(String serviceCode) {
            // The test IP depends on Env.isFAT(); the test and special ports both come from
            // LONG_TCP_PORT.
            return Env.isFAT() ? "203.0.113.206" : "203.0.113.203";
        }

        @Override
        public int getTestPort(String serviceCode) {
            return LONG_TCP_PORT;
        }

        @Override
        public String getSpecialIP(String serviceCode) {
            return MAIN_IP_SPECIAL_PRODUCT;
        }

        @Override
        public int getSpecialPort(String serviceCode) {
            return LONG_TCP_PORT;
        }


        @Override
        public String getSubEnv() {
            return "";
        }
    }
}
