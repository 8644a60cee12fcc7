/*
 * Keeps the server IP lists for the communication layer and the flag that chooses between them,
 * persists both in CTKVStorage, and feeds them to IPWeightManager. There are four lists: current
 * global, current oversea (which may hold the Akamai address), default global and default oversea.
 * init must run first. It loads the flag, loads the lists from storage with fallback to the
 * provider, seeds the weight manager, then registers the provider callback and a connectivity
 * receiver. The provider callback replaces and persists the lists, may change the flag, and
 * restarts weight checking. Later connectivity changes repeat the check.
 */
package ctrip.business.ipstrategyv2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import ctrip.business.comm.CommConfig;
import ctrip.business.comm.CommLogUtil;
import ctrip.business.comm.Executors;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * IP列表管理类:
 * 1.维护默认的IP列表
 * 2.IP列表获取，更新
 * <p>
 */
public class IPListManager {

    /**
     * Storage namespace under which every entry of this class is kept.
     */
    private static final String SP_KET_FOR_IP_LIST = "comm_communication_ip_list_sp_v2";

    //KEY_FOR_IP_LIST values
    private static final String SP_GLOBAL_SERVER_IP_LIST = "comm_businessServerIPValue_v2";
    private static final String SP_OVERSEA_SERVER_IP_LIST = "comm_businessOverseaServerIPValue_v2";
    //default ip list
    private static final String SP_DEFAULT_GLOBAL_SERVER_IP_LIST = "comm_businessDefaultServerIPValue_v2";
    private static final String SP_DEFAULT_OVERSEA_SERVER_IP_LIST = "comm_businessDefaultOverseaServerIPValue_v2";
    /**
     * Has the same text as the namespace but is used here only as the key of the persisted
     * preferOversea boolean.
     */
    private static final String SP_KET_FOR_OVERSEA_FLG = "comm_communication_ip_list_sp_v2";
    /**
     * Codes for the clientIp value delivered to the provider callback. Unknown leaves
     * preferOversea unchanged.
     */
    private static int CLEINT_IP_OVERSEA = 2;
    private static int CLEINT_IP_Domestic = 1;
    private static int CLEINT_IP_UNKNOWN = 0;
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * object.
     */
    private static volatile IPListManager instance;
    private Context context;
    /**
     * CopyOnWriteArrayList lets the provider callback and broadcast threads replace contents while
     * other threads iterate over a snapshot. initServerIPList swaps these references for lists
     * built by the load methods.
     */
    private List<String> globalTotalServerIPList = new CopyOnWriteArrayList<>(); //包括AKAMAI地址
    private List<String> overseaTotalServerIPList = new CopyOnWriteArrayList<>();//包括AKAMAI地址
    private List<String> defaultGlobalTotalServerIPList = new CopyOnWriteArrayList<>();
    private List<String> defaultOverseaTotalServerIPList = new CopyOnWriteArrayList<>();
    private boolean preferOversea = false;
    /**
     * The first CONNECTIVITY_ACTION broadcast after registering only sets this flag. Android
     * delivers the current sticky state at registration, and this keeps that from triggering a
     * check.
     */
    private boolean connectInit = false;
    /**
     * Set when a test override exists in storage. While true, clientIp from the server never
     * changes preferOversea.
     */
    private boolean ignoreServerIPOverseaFlag = false;
    private ServerIPProvider serverIPProvider;

    private IPListManager() {
    }

    public static interface ServerIPProvider {
        //Provider获取服务开关
        public boolean needEnc(String tag);

        //Provider获取服务ip列表回调注册
        public void addServerIPSuccessCallback(IPListProviderCallback listProviderCallback);

        public List<String> getDefaultGlobalIPList();

        public List<String> getDefaultOverseaIPList();

    }

    /**
     * Steps run in a fixed order: lists, then defaults, then the flag, then the weight check, so
     * the check sees the new values. onlyAkamai doubles as forceUpdate, so with it null or empty
     * server lists still clear and overwrite the stored ones. The check passes
     * shouldCheckAkamaiOnline as true.
     */
    private void addServerIPSuccessCallback() {
        CommLogUtil.e("IPStrategyV2", "start fetch server ip list");
        serverIPProvider.addServerIPSuccessCallback(new IPListProviderCallback() {
            @Override
            public void onCallback(int clientIp, List<String> businessGlobalList, List<String> businessOverseaList,
                    List<String> defaultBusinessGlobalList, List<String> defaultBusinessOverseaList,
                    boolean onlyAkamai) {
                CommLogUtil.e("IPStrategyV2", "serverIPProvider back");
                updateServerIPList(businessGlobalList, businessOverseaList, onlyAkamai);
                updateDefaultServerList(defaultBusinessGlobalList, defaultBusinessOverseaList, onlyAkamai);
                if (clientIp != CLEINT_IP_UNKNOWN) {
                    boolean isOversea = (clientIp == CLEINT_IP_OVERSEA);
                    updatePreferOversea(isOversea);
                }
                IPWeightManager.getInstance().setForbidLocalIp(onlyAkamai);
                startIPWeightCheck(true);
            }
        });
    }


    /**
     * A set is rejected if any trimmed, non-empty entry appears in the forbid list. An exception
     * is logged and treated as no match.
     */
    private boolean containsNeedRemovedIp(Set<String> set) {
        if (set == null || set.size() < 1) {
            return false;
        }
        try {
            for (String ip : set) {
                if (!TextUtils.isEmpty(ip) && getForbidIPList().contains(ip.trim())) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtil.e("IPListManager", "containsNeedRemovedIp exception.", e);
        }
        return false;
    }

    public static IPListManager getInstance() {
        if (instance == null) {
            synchronized (IPListManager.class) {
                if (instance == null) {
                    instance = new IPListManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the live internal list, not a copy, so callers see later updates.
     */
    public List<String> getDefaultGlobalTotalServerIPList() {
        return defaultGlobalTotalServerIPList;
    }

    public List<String> getDefaultOverseaTotalServerIPList() {
        return defaultOverseaTotalServerIPList;
    }

    //forbid ip list
    public Set<String> getForbidIPList() {
        // Builds a new set on every call. Load methods use it to discard whole cached lists.
        Set<String> forbitSet = new HashSet<>();
        forbitSet.add("203.0.113.2");
        forbitSet.add("203.0.113.3");
        forbitSet.add("203.0.113.4");
        forbitSet.add("203.0.113.5");
        forbitSet.add("203.0.113.6");
        return forbitSet;
    }

    /**
     * prefer oversea 首次从缓存 广播从服务器恢复，首次ip列表更新后
     */
    public boolean getPreferOverseaForTest() {
        return preferOversea;
    }

    /**
     * The precedence is as follows. A stored test string wins and also blocks later server
     * updates. Otherwise the stored boolean is used, then the time zone can force true.
     * getRawOffset ignores daylight saving, and integer division truncates hours. For example,
     * UTC+8 gives 28800000/3600000 = 8 and keeps the stored value. UTC+5:30 gives 5 and sets true.
     * UTC+8:45 also truncates to 8.
     */
    private void initPreferOversea() {
        // 如果手动设置过此值,手动设置的值生效.用于测试用户直接设置oversea
        String overeaFlagForTest = CTKVStorage.getInstance().getString(SP_KET_FOR_IP_LIST, "preferOverseaFlagForTest",
                null);
        if (overeaFlagForTest != null) {
            preferOversea = Boolean.parseBoolean(overeaFlagForTest);
            ignoreServerIPOverseaFlag = true;
            return;
        }
        preferOversea = CTKVStorage.getInstance().getBoolean(SP_KET_FOR_IP_LIST, SP_KET_FOR_OVERSEA_FLG, false);
        // 针对海外用户，用此逻辑覆盖,利用时区判断是否是东八区来判定是否为海外用户
        if (TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000) != 8) {
            preferOversea = true;
        }
        if (CommLogUtil.isLogOpen()) {
            CommLogUtil.e("IPStrategyV2", "initPreferOversea:" + preferOversea);
        }

    }

    /**
     * The flag is loaded before the lists because it decides which lists seed IPWeightManager.
     * Each call registers one more receiver and provider callback, so this is meant to run once.
     */
    public void init(Context context, ServerIPProvider provider) {
        this.context = context;
        serverIPProvider = provider;
        initPreferOversea();
        initServerIPList();
        List<String> list = new ArrayList<>();
        // In default-IP mode only one default list seeds the weights and no initial check runs.
        // Otherwise the global list is used, with the oversea list appended when oversea is
        // preferred.
        if (CommConfig.useDefaultIPV2()) {
            if (preferOversea) {
                list.addAll(defaultOverseaTotalServerIPList);
            } else {
                list.addAll(defaultGlobalTotalServerIPList);
            }
        } else {
            list.addAll(globalTotalServerIPList);
            if (preferOversea) {
                list.addAll(overseaTotalServerIPList);
            }
        }
        IPWeightManager.getInstance().init(list);
        if (!CommConfig.useDefaultIPV2()) {
            startIPWeightCheck(false);
        }

        addServerIPSuccessCallback();
        //Register connectionChange
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast from registration is consumed here (see connectInit).
                if (!connectInit) {
                    connectInit = true;
                    return;
                }
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                final NetworkInfo netInfo = cm.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isConnected()) {
                    CommLogUtil.e("IPStrategyV2", "connection change connected");
                    //再次校验url的ip-http检测。
                    if (!CommConfig.useDefaultIPV2()) {
                        startIPWeightCheck(false);
                    }
                }
                // Error IPs are reset on every broadcast after the first, whether or not a
                // connection is up.
                TimeZoneIPManager.INSTANCE().resetErrorIPS();
            }
        }, filter);

        // Once weights change, existing connections are reset so that new requests pick IPs by the
        // new weights.
        IPWeightManager.getInstance().setWeightChangeCallback(new IPWeightManager.WeightChangeCallback() {
            @Override
            public void onWeightChange() {
                Executors.resetConnections();
            }
        });
    }


    /**
     * An empty loaded global list, whether absent, empty or containing a forbidden IP, is filled
     * from the provider's defaults. When Akamai is enabled, the loaded oversea list already
     * contains the Akamai address. It is then not empty, so provider oversea defaults are not
     * added.
     */
    private void initServerIPList() {
        //1.初始化业务IP
        List<String> globalDefaultServerIPList = loadGlobalDefaultServerIPList();
        globalTotalServerIPList = globalDefaultServerIPList;
        if (globalTotalServerIPList == null || globalTotalServerIPList.size() == 0) {
            globalTotalServerIPList.addAll(serverIPProvider.getDefaultGlobalIPList());
        }
        List<String> overseaList = loadOverseaDefaultServerIPList();
        overseaTotalServerIPList = overseaList;
        if (overseaTotalServerIPList == null || overseaTotalServerIPList.size() == 0) {
            overseaTotalServerIPList.addAll(serverIPProvider.getDefaultOverseaIPList());
        }
        defaultOverseaTotalServerIPList = loadDefaultOverseaDefaultServerIPList();
        defaultGlobalTotalServerIPList = loadDefaultGlobalDefaultServerIPList();
        if (CommLogUtil.isLogOpen()) {
            StringBuilder buffer = new StringBuilder();
            for (String str : globalTotalServerIPList) {
                buffer.append(str + "==");
            }
            StringBuilder buffer_oversea = new StringBuilder();
            for (String str : overseaTotalServerIPList) {
                buffer_oversea.append(str + "==");
            }

            StringBuilder defaultGlobalBuffer = new StringBuilder();
            for (String str : defaultGlobalTotalServerIPList) {
                defaultGlobalBuffer.append(str + "==");
            }

            StringBuilder defaultOverSeaBuffer = new StringBuilder();
            for (String str : defaultOverseaTotalServerIPList) {
                defaultOverSeaBuffer.append(str + "==");
            }

            CommLogUtil.e("IPStrategyV2", "initServerIPList: " + "global:" + buffer.toString() + ", oversea:"
                    + buffer_oversea.toString() + " globalDefault:" + defaultGlobalBuffer
                    + ", overseaDefault:" + defaultOverSeaBuffer);

        }
    }

    private boolean needAddAKAMAIP(List<String> list, boolean needAddAKAMAIP) {
        if (!needAddAKAMAIP) {
            return true;
        }
        return list != null && list.size() > 0 && list.contains(AkamaiManager.AKAMAI_DEFAULT_ADDRESS);
    }

    private void updateServerIPList(List<String> businessGlobalList, List<String> businessOverseaList,
            boolean forceUpdate) {
        // A list is replaced only by non-empty server data, unless forced. A forced update with
        // null leaves it empty.
        if ((businessGlobalList != null && businessGlobalList.size() > 0) || forceUpdate) {
            globalTotalServerIPList.clear();
            if (businessGlobalList != null) {
                globalTotalServerIPList.addAll(businessGlobalList);
            }
        }
        if ((businessOverseaList != null && businessOverseaList.size() > 0) || forceUpdate) {
            overseaTotalServerIPList.clear();
            if (businessOverseaList != null) {
                overseaTotalServerIPList.addAll(businessOverseaList);
            }
        }

        if (AkamaiManager.isAkamaiEnable()) {
            // Only-Akamai mode empties both lists so that, at most, the Akamai address remains.
            if (AkamaiManager.isOnlyAkamai()) {
                overseaTotalServerIPList.clear();
                globalTotalServerIPList.clear();
                if (needAddAKAMAIP(businessGlobalList, forceUpdate)) {
                    globalTotalServerIPList.add(AkamaiManager.AKAMAI_DEFAULT_ADDRESS);
                }
            }
            // The address is appended without checking whether the list already holds it.
            if (needAddAKAMAIP(businessOverseaList, forceUpdate)) {
                overseaTotalServerIPList.add(AkamaiManager.AKAMAI_DEFAULT_ADDRESS);
            }
        }

        // Lists are persisted as sets, so order and duplicates are lost on the next load.
        saveGlobalDefaultServerIPList(globalTotalServerIPList, forceUpdate);
        saveOverseaDefaultServerIPList(overseaTotalServerIPList, forceUpdate);
    }

    private void updatePreferOversea(boolean isOversea) {
        // With a test override active, the server's opinion is neither applied nor stored.
        if (!ignoreServerIPOverseaFlag) {
            preferOversea = isOversea;
            CTKVStorage.getInstance().setBoolean(SP_KET_FOR_IP_LIST, SP_KET_FOR_OVERSEA_FLG, isOversea);
        }
    }

    private void updateDefaultServerList(List<String> businessGlobalList, List<String> businessOverseaList,
            boolean forceUpdate) {
        // Nulls become empty lists, so a forced update clears the stored defaults instead of
        // skipping them.
        if (businessGlobalList == null) {
            businessGlobalList = new ArrayList<>();
        }
        if (businessOverseaList == null) {
            businessOverseaList = new ArrayList<>();
        }
        if ((businessGlobalList != null && businessGlobalList.size() > 0) || forceUpdate) {
            CTKVStorage.getInstance().setStringSet(SP_KET_FOR_IP_LIST, SP_DEFAULT_GLOBAL_SERVER_IP_LIST,
                    new HashSet<>(businessGlobalList));
            defaultGlobalTotalServerIPList.clear();
            defaultGlobalTotalServerIPList.addAll(businessGlobalList);
        }
        if ((businessOverseaList != null && businessOverseaList.size() > 0) || forceUpdate) {
            CTKVStorage.getInstance().setStringSet(SP_KET_FOR_IP_LIST, SP_DEFAULT_OVERSEA_SERVER_IP_LIST,
                    new HashSet<>(businessOverseaList));
            defaultOverseaTotalServerIPList.clear();
            defaultOverseaTotalServerIPList.addAll(businessOverseaList);
        }
    }

    /**
     * 获得sp中global IP列表
     */
    private List<String> loadGlobalDefaultServerIPList() {
        // Any forbidden entry discards the whole cached set, not just that entry.
        Set<String> set = CTKVStorage.getInstance().getStringSet(SP_KET_FOR_IP_LIST, SP_GLOBAL_SERVER_IP_LIST, null);
        if (set != null && set.size() > 0 && !containsNeedRemovedIp(set)) {
            return new CopyOnWriteArrayList<>(set);
        } else { //不缓存
            return new CopyOnWriteArrayList<>();
        }
    }

    /**
     * 保存global IP列表
     */
    private void saveGlobalDefaultServerIPList(List<String> globalServerIPList, boolean forceUpdate) {
        if (globalServerIPList != null || forceUpdate) {
            CTKVStorage.getInstance().setStringSet(SP_KET_FOR_IP_LIST, SP_GLOBAL_SERVER_IP_LIST,
                    new HashSet<>(globalServerIPList));
        }
    }

    /**
     * 获得sp中Oversea IP列表
     */
    private List<String> loadOverseaDefaultServerIPList() {
        // When Akamai is enabled, the Akamai address is added to whatever was stored, even to an
        // empty store.
        Set<String> set = CTKVStorage.getInstance()
                .getStringSet(SP_KET_FOR_IP_LIST, SP_OVERSEA_SERVER_IP_LIST, null);
        if (set == null) {
            set = new HashSet<>();
        }
        //akamai
        if (AkamaiManager.isAkamaiEnable()) {
            set.add(AkamaiManager.AKAMAI_DEFAULT_ADDRESS);
        }

        // A set holding this address makes the entire oversea cache get dropped.
        if (set.contains("203.0.113.1")) { //包含此IP时丢弃缓存
            return new CopyOnWriteArrayList<>();
        } else {
            return new CopyOnWriteArrayList<>(set);
        }
    }

    /**
     * 保存Oversea IP列表
     */
    private void saveOverseaDefaultServerIPList(List<String> overseaServerIPList, boolean forceUpdate) {
        if (overseaServerIPList != null || forceUpdate) {
            CTKVStorage.getInstance().setStringSet(SP_KET_FOR_IP_LIST, SP_OVERSEA_SERVER_IP_LIST,
                    new HashSet<>(overseaServerIPList));
        }
    }

    /**
     * 获得sp中default global IP列表
     */
    private List<String> loadDefaultGlobalDefaultServerIPList() {
        // A missing, empty or forbidden-containing cache falls back to the provider's default
        // global list. This means the result is empty only if the provider returns none.
        Set<String> set = CTKVStorage.getInstance()
                .getStringSet(SP_KET_FOR_IP_LIST, SP_DEFAULT_GLOBAL_SERVER_IP_LIST, null);
        List<String> list = new CopyOnWriteArrayList<>();
        if (set != null && set.size() > 0 && !containsNeedRemovedIp(set)) {
            list.addAll(set);
        }
        if (list.size() == 0) {
            list.addAll(serverIPProvider.getDefaultGlobalIPList());
        }
        return list;
    }

    /**
     * 获得sp中default Oversea IP列表
     */
    private List<String> loadDefaultOverseaDefaultServerIPList() {
        Set<String> set = CTKVStorage.getInstance()
                .getStringSet(SP_KET_FOR_IP_LIST, SP_DEFAULT_OVERSEA_SERVER_IP_LIST, null);
        List<String> list = new CopyOnWriteArrayList<>();
        // This list is only screened against the single marker address, not the forbid list.
        if (set != null && set.size() > 0 && !set.contains("203.0.113.1")) {
            list.addAll(set);
        }
        if (list.size() == 0) {
            list.addAll(serverIPProvider.getDefaultOverseaIPList());
        }
        return list;
    }

    /**
     * @param shouldCheckAkamaiOnline 如果client ip为海外，但是preferOversea为false，是否预拨测Akamai
     */
    public void startIPWeightCheck(boolean shouldCheckAkamaiOnline) {
        CommLogUtil.e("IPStrategyV2", "startIPWeightCheck");
        // The lists and flag are passed as they stand at call time. The weight manager gets the
        // live list objects, not copies.
        IPWeightManager.getInstance().refreshIPWeightByConnect(globalTotalServerIPList, overseaTotalServerIPList,
                preferOversea, shouldCheckAkamaiOnline, true);
    }


    /**
     * oversea False优先返回全局列表,true则返回海外列表
     */
    public boolean isNetworkOversea() {
        return preferOversea;
    }


    /**
     * 设置 为海外优先网络的标识
     */
    public void setPreferOverseaForTest(boolean preferOversea) {
        // Stored as a string so that the next initPreferOversea applies it and sets
        // ignoreServerIPOverseaFlag. In the current session that flag stays unset, so a server
        // callback can still overwrite this value.
        this.preferOversea = preferOversea;
        CTKVStorage.getInstance().setString(SP_KET_FOR_IP_LIST, "preferOverseaFlagForTest", preferOversea + "");
    }

}
