/*
 * Chooses which server address the sender connects to and rotates through a list of addresses as
 * sends fail. In non-production environments on an IPv6 Wi-Fi network that DebugUtil reports as
 * internal, it resolves a configured IPv6 host name instead. Otherwise the address list comes from
 * ConfigManager and is reloaded whenever it has at most one entry. The address that DNS gives for
 * the configured host is moved to the front of that list. getIP always hands out the head of the
 * deque, and the reportError methods move failing entries to the tail, so the next getIP returns a
 * different address. The fail counter is shared across calls and is reset after it reaches the
 * list size.
 */
package com.ctrip.ubt.mobilev2.upload;

import android.text.TextUtils;

import com.ctrip.ubt.mobile.Environment;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.util.DebugUtil;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.StringUtil;
import com.ctrip.ubt.mobilev2.common.ConfigManager;
import com.ctrip.ubt.mobilev2.common.Error;
import com.ctrip.ubt.mobilev2.common.ErrorHandler;
import com.ctrip.ubt.mobilev2.common.HttpErrorHandler;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayDeque;

/**
 * 管理IP信息的类。
 */
public class IPManager {


    private static final String LOG_TAG = "IPManager";

    private static final IPManager INSTANCE = new IPManager();

    // IP列表
    private ArrayDeque<String> ipList;

    // IP发送失败次数统计, 如果IP列表中的IP达到一个阈值
    private int ipFailCount = 0;

    private IPManager() {
    }

    private synchronized void addFirst(String ip) {
        ipList.addFirst(ip);
    }

    /**
     * 把DNS解析出来的AddressString移到IPList首位
     * 仅当已经存在时，删除后再添加到首位
     * @param addressString
     */
    private void addHostToIPList(String addressString) {
        if (TextUtils.isEmpty(addressString)) {
            return;
        }

        String ipPort;
        if (Environment.PRD == UBTMobileAgent.getInstance().getCurrentEnv()) {
            ipPort = addressString + ":80";
        } else {
            ipPort = addressString + ":8080";
        }
        if (ipList.contains(ipPort)) {
            ipList.remove(ipPort);
            addFirst(ipPort);
        }

    }

    /**
     * 根据IP域名得到相对应的IP
     * @param hostName
     * @return
     */
    private String  dns(String hostName)
    {
        // Returns an empty string for an empty name or when resolution fails, and addHostToIPList
        // then does nothing.
        if (TextUtils.isEmpty(hostName)) {
            return "";
        }
        String address = "";
        try
        {
            InetAddress addr = InetAddress.getByName(hostName);
            address = addr.getHostAddress();

        }
        catch (UnknownHostException e)
        {
            LogCatUtil.e(LOG_TAG, e.getMessage());
        }
        catch (Exception e)
        {
            LogCatUtil.e(LOG_TAG, "Can't resolved hostName: " + hostName + " to IP." + e.getMessage());
        }
        return address;
    }

    /**
     * 获取类的单例实例
     * @return
     */
    public static IPManager getInstance() {
        return INSTANCE;
    }

    /**
     * 获取可用的IP
     * @return
     */
    public synchronized String getIP() {
        if(Environment.PRD != UBTMobileAgent.getInstance().getCurrentEnv() && DebugUtil.isCtripIpV6Wifi()) {
            // 非PRD环境下，如果处于内部IPV6 WIFI环境，则使用IPV6
            return getIpv6();
        } else {
            // A reload replaces the whole deque with the configured list, so any earlier rotation
            // order is discarded.
            if(ipList == null
                    || ipList.size() <= 1) { // ip列表为空或不足时，重新获取ip列表
                ipList = ConfigManager.getInstance().getIPList();
                // 把域名DNS解析出来的IP移到建立连接的IP列表首位
                addHostToIPList(dns(ConfigManager.getInstance().getHostName()));
            }
            String result = ipList.peekFirst();
            // Returns an empty string when the list is empty.
            return (result == null ? "" : result).trim();
        }

    }

    /**
     * 获取Ip中的IPV6地址
     * @return
     */
    public String getIpv6() {
        // 取IPV6域名
        String ipv6Domain = ConfigManager.getInstance().getIPV6HostName();
        String formatIpv6 = "";
        String ipv6 = dns(ipv6Domain);
        if(!TextUtils.isEmpty(ipv6)) {
            // Produces the bracketed form, for example [addr]:80. reportError(String, Error)
            // recognises this form by its "]:" and skips rotation for it.
            formatIpv6 = StringUtil.formatToUSString("[%s]:80", ipv6);
        }
        return formatIpv6;
    }

    /**
     * 上报错误
     * @param error
     */
    public synchronized void reportError(Error error) {
        String ip = ipList.pollFirst();
        ipList.addLast(ip);
        ErrorHandler.getInstance().logError(error);
    }

    /**
     * 将IP列表字符串化
     * 格式: [ip1],[ip2],
     * @return
     */
    @Override
    public String toString() {
        if (null != ipList) {
            StringBuilder builder = new StringBuilder();
            for (String ip : ipList) {
                builder.append('[').append(ip).append(']');
                builder.append(',');
            }
            return builder.toString();
        } else {
            return super.toString();
        }
    }

    /**
     * 上报失败的IP
     * @param ip
     * @param error
     */
    public synchronized void reportError(String ip, Error error) {
        if(ipList != null && !TextUtils.isEmpty(ip)) {

            // IP发送失败, 尝试使用下一个IP
            if(!ip.contains("]:")) {
                ipList.remove(ip);
                ipList.addLast(ip);
                ++ ipFailCount; // 发送失败IP次数统计

                if( ipFailCount >= ipList.size() ) {

                    // 创建提示信息
                    String info = StringUtil.formatToUSString("All Ip send fail. Ip List:%s,fail count:%d",
                            toString(), ipFailCount);
                    Error connectError = new Error("sender.http", "All Ip send fail", null, ip);
                    connectError.setCode("-203");
                    connectError.setCustomerMessage(info);

                    HttpErrorHandler.getInstance().logAllConnectIpFail(connectError);
                    ipFailCount = 0;
                }
            }
        }
        ErrorHandler.getInstance().logError(error);
    }
}
