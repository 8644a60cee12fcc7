/*
 * Decides whether the Akamai acceleration address may be used, and resolves a host to an IP on a
 * background thread. isAkamaiEnable combines a static debug override with the remote switch from
 * CommConfig. IPListManager reads that result and isOnlyAkamai to add AKAMAI_DEFAULT_ADDRESS to
 * its lists. The onlyAkamai flag is a static held only in memory, shared by all callers, and takes
 * priority over the remote switch.
 */
package ctrip.business.ipstrategyv2;

import android.text.TextUtils;

import ctrip.business.comm.CommConfig;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 负责海外accerlate预加速配置
 */
public class AkamaiManager {

    /**
     * onlyAkama,标识只使用Akamai域名.适用于测试及特殊情况. 优先级高于服务器开关
     */
    private static boolean onlyAkamai = false;
    /**
     * IP lists hold this host string as an ordinary entry, and isAkamaiIP compares against it
     * ignoring case.
     */
    public static final String AKAMAI_DEFAULT_ADDRESS = "accel-gateway.example";

    /**
     * 获取是否使用Akamai的开关标识。
     * 
     * @return 是否使用&remote控制
     */
    public static boolean isAkamaiEnable() {
        if (onlyAkamai) {
            return true;
        } else {
            // Returns true only when the provider, its akamaiConfig and its enable field all allow
            // it. A null provider or a null config counts as disabled.
            return !(CommConfig.getInstance().getSOTPSwitchProvider() == null
                    || CommConfig.getInstance().getSOTPSwitchProvider().akamaiConfig() == null
                    || !CommConfig.getInstance().getSOTPSwitchProvider().akamaiConfig().enable);
        }
    }

    /**
     * 判断指定ip地址是否是Akamai域名
     * 
     * @return 为Akamai域名时返回true
     */
    public static boolean isAkamaiIP(String ip) {
        return StringUtil.equalsIgnoreCase(ip, AKAMAI_DEFAULT_ADDRESS);
    }

    /**
     * 获取是否只使用Akamai的标识。
     */
    public static boolean isOnlyAkamai() {
        return onlyAkamai;
    }

    /**
     * 从Akamai域名lookup加速IP地址
     *
     * @param host
     *            预设域名
     * @param result
     *            异步lookup后会回调这个接口
     */
    public static void lookupAkamaiAcceleration(final String host, final LookupAkamaiResult result) {
        // Without a callback there is nowhere to deliver the result, so no lookup is started.
        if (result == null) {
            return;
        }
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                String ip = "";
                String msg = "";
                try {
                    String[] ips = parseHostGetIPAddress(host);
                    // Only the first resolved address is reported. A null or empty array gives an
                    // empty string.
                    ip = ips != null && ips.length > 0 ? ips[0] : "";
                } catch (Exception e) {
                    msg = e.getMessage();
                }
                // If resolution threw, ip is still empty, so the exception text is replaced by
                // "empty ip". For example, an UnknownHostException reaches the callback as ("",
                // "empty ip").
                if (TextUtils.isEmpty(ip)) {
                    msg = "empty ip";
                }
                // The callback runs on the background thread, not on the caller's thread.
                result.onResult(ip, msg);
            }
        });
    }

    /**
     * 解析指定域名解析系统分像到的地址列表。
     *
     * @param host
     *            指定域名
     * @return 分向的地址列表
     */
    static String[] parseHostGetIPAddress(String host) throws UnknownHostException {
        // Resolution blocks and throws UnknownHostException for an unresolvable host. The method
        // returns null rather than an empty array when nothing comes back.
        InetAddress[] inetAddresses = InetAddress.getAllByName(host);
        String[] ips = null;
        if (inetAddresses != null && inetAddresses.length > 0) {
            ips = new String[inetAddresses.length];
            for (int i = 0; i < inetAddresses.length; i++) {
                ips[i] = inetAddresses[i].getHostAddress();
            }
        }
        return ips;
    }

    /**
     * 设置之后，IPM会一直返回Akamai连接，强烈建议程序调试使用
     */
    public static void setOnlyAkamai(boolean onlyAkamai) {
        AkamaiManager.onlyAkamai = onlyAkamai;
    }

    public interface LookupAkamaiResult {
        void onResult(String ip, String errorMsg);
    }

    @ProguardKeep
    public static class AkamaiConfig {
        public boolean enable;
        public String akamaiHost;
    }

}
