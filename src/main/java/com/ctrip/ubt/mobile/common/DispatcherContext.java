/*
 * Process-wide singleton that holds the application Context and a ConfigService, and turns stored
 * text settings into typed values and feature switches. Each typed getter passes its default to
 * the static ConfigService.getSettings as text and parses the result. A stored value that doesn't
 * parse therefore throws NumberFormatException to the caller. A context must be set through
 * initUBTContext or initContextAndConfigURL before settings are read. Percentage switches compare
 * one stored random value from 1 to 100 with a configured threshold, so a device lands on the same
 * side of a switch on every call.
 */
package com.ctrip.ubt.mobile.common;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.ctrip.ubt.mobile.service.ConfigService;
import com.ctrip.ubt.mobile.util.NetworkUtil;
import com.ctrip.ubt.mobile.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DispatcherContext {
    private static DispatcherContext instance = null;
    private Context context = null;
    private ConfigService config;
    /**
     * Static; holds the count read before saveMainBootCount stored the incremented value, and is 0
     * until that method runs.
     */
    private static long currentBootCount = 0;

    private DispatcherContext() {
    }

    public static DispatcherContext getInstance() {
        if (instance == null) {
            synchronized (DispatcherContext.class) {
                if (instance == null) {
                    instance = new DispatcherContext();
                }
            }
        }
        return instance;
    }

    /**
     * The first non-null Context wins and later calls do nothing. The application context is
     * preferred, so the stored context is not tied to an Activity passed in.
     */
    public void initUBTContext(Context ctx) {
        if (context == null && ctx != null) {
            synchronized (DispatcherContext.class) {
                if (context == null) {
                    if (ctx.getApplicationContext() != null) {
                        context = ctx.getApplicationContext();
                    } else {
                        context = ctx;
                    }
                }
            }
        }
    }

    /**
     * Unlike initUBTContext, this also creates the ConfigService, but only when no context is set
     * yet. If initUBTContext ran first, config stays null, and updataPvid, updateConfig(Map) and
     * getAllConfig do nothing until startLoadConfig runs.
     */
    public void initContextAndConfigURL(Context ctx, String url) {
        if (context == null) {
            synchronized (DispatcherContext.class) {
                if (context == null) {
                    context = ctx.getApplicationContext();
                    config = new ConfigService(context, url);
                }
            }
        }
    }

    /**
     * Replaces any existing ConfigService with one for this URL and starts loading it, using
     * whatever context is stored. Call it after one of the init methods.
     */
    public void startLoadConfig(String url) {
        config = new ConfigService(context, url);
        if (config != null) {
            config.startLoadConfig();
        }
    }

    public void updataPvid(String pvid, String psrc) {
        if (config != null) {
            config.apply(pvid, psrc);
        }
    }

    /**
     * Static lookup against the stored context, so it works even when no ConfigService instance
     * exists.
     */
    public String getConfigString(String key, String defaultValue) {
        return ConfigService.getSettings(context, key, defaultValue);
    }

    public boolean contextInitHasComplete() {
        return context != null;
    }

    /**
     * The default goes out as text and is parsed back. For example, default 4 becomes "4" and
     * returns 4 when the key is absent, while a stored "abc" throws.
     */
    public short getConfigShort(String key, short defaultValue) {
        return Short.parseShort(ConfigService.getSettings(context, key, String.valueOf(defaultValue)));
    }

    public int getConfigInt(String key, int defaultValue) {
        return Integer.parseInt(ConfigService.getSettings(context, key, String.valueOf(defaultValue)));
    }

    public long getConfigLong(String key, long defaultValue) {
        return Long.parseLong(ConfigService.getSettings(context, key, String.valueOf(defaultValue)));
    }

    public void updateConfig(String key, String value) {
        ConfigService.updateSettings(context, key, value);
    }

    public void updateConfig(Map<String, String> info) {
        if (config != null) {
            config.commit(info);
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Looks up MESSAGE_TTL_<type>, then bare MESSAGE_TTL, then WEEK. For type m_pv with no type
     * key and MESSAGE_TTL set to 0, both reads give 0 and the result is 604,800,000.
     */
    public long getTTLByType(String type) {
        long ttl = getConfigLong(Constant.MESSAGE_TTL + "_" + type, 0);
        if (ttl <= 0) {
            ttl = getConfigLong(Constant.MESSAGE_TTL, Constant.WEEK);
        }
        if (ttl <= 0) {
            ttl = Constant.WEEK;
        }
        return ttl;
    }

    /**
     * Same two-step lookup as getTTLByType with 4 as the last fallback, so the result is always at
     * least 1.
     */
    public short getPriorByType(String type) {
        short prior = getConfigShort(Constant.MESSAGE_PRIOR + "_" + type, (short) 0);
        if (prior <= 0) {
            prior = getConfigShort(Constant.MESSAGE_PRIOR, (short) 4);
        }
        if (prior <= 0) {
            prior = 4;
        }
        return prior;
    }

    /**
     * Has no final check, so a non-positive defaultValue or a stored non-positive MESSAGE_PRIORITY
     * comes back unchanged.
     */
    public short getPriorByType(String type, short defaultValue) {
        short prior = getConfigShort(Constant.MESSAGE_PRIOR + "_" + type, (short) 0);
        if (prior <= 0) {
            prior = getConfigShort(Constant.MESSAGE_PRIOR, defaultValue);
        }
        return prior;
    }

    /**
     * These "1"-default flags are off for any stored text other than exactly "1"; for example,
     * "true" turns them off.
     */
    public boolean useTCPRefactoring() {
        return getConfigString(Constant.TCP_HEADER_OPTIMIZE, "1").equals("1");
    }

    public boolean useDirectSendData() {
        return getConfigString(Constant.USE_DIRECT_SENDDATA, "1").equals("1");
    }

    /**
     * Defaults by network are Wi-Fi 15,000, 4G or 5G 20,000, 3G 30,000, and everything else (none,
     * 2G, other) 60,000, each overridable by its key. A non-positive setting becomes 30,000.
     */
    public int getDispathPeriod() {
        int networkType = NetworkUtil.getNetworkType(context);
        int period = 30000;
        // networkType is an int, so each Integer constant is unboxed and compared by value.
        if (networkType == Constant.NET_TYPE_WIFI) {
            period = getConfigInt(Constant.DISPATCH_WIFI_PERIOD, 15000);
        } else if (networkType == Constant.NET_TYPE_4G || networkType == Constant.NET_TYPE_5G) {
            period = getConfigInt(Constant.DISPATCH_4G_PERIOD, 20000);
        } else if (networkType == Constant.NET_TYPE_3G) {
            period = getConfigInt(Constant.DISPATCH_3G_PERIOD, 30000);
        } else {
            period = getConfigInt(Constant.DISPATCH_2G_PERIOD, 60000);
        }
        if (period <= 0) {
            period = 30000;
        }
        return period;
    }

    /**
     * Uses the same branch layout as getDispathPeriod, with defaults equal to Constant.HOUR for
     * Wi-Fi, 4G/5G and 3G and six times that otherwise. A non-positive setting becomes 36 * 1000 *
     * 10 = 360,000, not 21,600,000.
     */
    public int getConfigPeriod() {
        int networkType = NetworkUtil.getNetworkType(context);
        int period = 21600000;
        if (networkType == Constant.NET_TYPE_WIFI) {
            period = getConfigInt(Constant.CONFIG_WIFI_PERIOD, 3600000);
        } else if (networkType == Constant.NET_TYPE_4G || networkType == Constant.NET_TYPE_5G) {
            period = getConfigInt(Constant.CONFIG_4G_PERIOD, 3600000);
        } else if (networkType == Constant.NET_TYPE_3G) {
            period = getConfigInt(Constant.CONFIG_3G_PERIOD, 3600000);
        } else {
            period = getConfigInt(Constant.CONFIG_2G_PERIOD, 21600000);
        }
        if (period <= 0) {
            period = 36 * 1000 * 10;
        }
        return period;
    }

    public int getMaxPackageCount() {
        return getConfigInt(Constant.MAX_PACKAGE_COUNT, 10);
    }

    public String getNetworkName() {
        return NetworkUtil.getNetworkName(context);
    }

    public boolean usePVSpecify() {
        return getConfigString(Constant.USE_PVSpecify, "1").equals("1");
    }

    public boolean useTCPLongConnection() {
        return getConfigString(Constant.TCP_LONGConn, "0").equals("1");
    }

    /**
     * Returns null, not an empty map, when no ConfigService has been created.
     */
    public Map getAllConfig() {
        return config != null ? config.getAllConfig() : null;
    }

    public boolean useUbtEmbeddedSource() {
        return getConfigString(Constant.EmbeddedSource, "1").equals("1");
    }

    /*记录本次启动前的启动次数，并将存储的次数加一*/
    public void saveMainBootCount() {
        currentBootCount = getConfigLong(Constant.UBT_BOOTCOUNT, 0);
        updateConfig(Constant.UBT_BOOTCOUNT, String.valueOf(currentBootCount + 1));
    }

    public long getCurrentBootCount() {
        return currentBootCount;
    }

    public boolean validationKey() {
        return "1".equals(getConfigString(Constant.VALIDATIONKEY, "1"));
    }

    public Location getGPSLocation() {
        return SystemUtil.getGPSLocation(context);
    }

    public boolean useHttpSendError() {
        return getConfigString(Constant.USE_HTTP, "1").equals("1");
    }

    public boolean useHttpPost() {
        return getConfigString(Constant.USE_HTTP_POST, "1").equals("1");
    }

    /*获取是否进行 ANR 追踪的开关：随机值不大于配置值时打开*/
    public boolean switchANRTrack() {
        int anr = getConfigInt(Constant.ANR_TRACK, 0);
        int random = getAndUpdateRandomValue();
        return random <= anr;
    }

    /*获取一个 1 ～ 100 的随机值*/
    public int getAndUpdateRandomValue() {
        int randVal = getConfigInt(Constant.UBT_RANDOM, 0);
        if (randVal <= 0 || randVal > 100) {
            return genUBTRandom();
        }
        return randVal;
    }

    /*生成随机值 存储到本地设置用作判断*/
    public int genUBTRandom() {
        Random rand = new Random();
        // nextInt(100) yields 0 to 99, and adding 1 shifts the range to 1 to 100.
        int random = rand.nextInt(100) + 1;
        updateConfig(Constant.UBT_RANDOM, String.valueOf(random));
        return random;
    }

    /*切换 tcp 相关 ：随机值大于配置值时改用 http 发送*/
    public boolean switchTcpToHttp() {
        int tcp = getConfigInt(Constant.USE_TCP, 100);
        int random = getAndUpdateRandomValue();

        return random > tcp;
    }

    /*获取是否打开 server ip 配置的开关：随机值不大于配置值时打开*/
    public boolean openServerIP() {
        int serverIP = getConfigInt(Constant.OPEN_SERVER_IP, 0);
        int random = getAndUpdateRandomValue();

        return random <= serverIP;
    }

    public int getSensorCheckTime() {
        return getConfigInt(Constant.SENSOR_CHECK_TIME, 30);
    }

    /*监控开关（进行性能以及崩溃等监控内容）*/
    public boolean switchActionTrack() {
        // Uses the same threshold test as switchANRTrack, keyed on T_ACT_TRACK.
        int tcp = getConfigInt(Constant.T_ACT_TRACK, 0);
        int random = getAndUpdateRandomValue();
        return random <= tcp;
    }

    /*黑名单配置刷新相关*/
    public List<String> getExactMappingBlackList() {
        return getBlackList(Constant.EXACTMAPPINGBlackList);
    }

    public List<String> getSuffixBlackList() {
        return getBlackList(Constant.SUFFIXBlackList);
    }

    public List<String> getPrefixBlackList() {
        return getBlackList(Constant.PREFIXBlackList);
    }

    /**
     * Trims the whole text once, splits it on commas and keeps non-empty pieces without trimming
     * each one. For example, "a, b,,c" yields "a", " b" and "c". An exception is printed rather
     * than thrown, and the list built so far is returned.
     */
    private List<String> getBlackList(String type) {
        List<String> result = new ArrayList<String>();
        try {
            if (!TextUtils.isEmpty(type)) {
                String listStr = getConfigString(type, "");
                if (!TextUtils.isEmpty(listStr)) {
                    listStr = listStr.trim();
                    if (!TextUtils.isEmpty(listStr)) {
                        String[] tmps = listStr.split(",");
                        if (tmps != null && tmps.length > 0) {
                            for (int i = 0; i < tmps.length; ++i) {
                                if (!TextUtils.isEmpty(tmps[i])) {
                                    result.add(tmps[i]);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only the exact text "1" counts as disabled; the default is "0".
     */
    public boolean addEventDisabled() {
        return getConfigString(Constant.DISABLED, "0").equals("1");
    }

    public boolean openTraceObjectParamsFix() {
        return false;
    }
}
