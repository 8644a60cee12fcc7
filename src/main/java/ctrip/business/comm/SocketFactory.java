/*
 * Opens TCP sockets to a server IP and port, and can bind them to the cellular network while the
 * device is on Wi-Fi and the app is in the foreground. createSocketWithFilterNetwork decides
 * whether to bind, and innerCreateSocket connects, applies timeouts and socket options, and logs
 * success or failure with timing. The static state is shared by all callers: bindToCellularNetWork
 * switches binding on or off, bindToCellularNetWorkFailCount counts failed bound connects, and a
 * static flag limits the mobile-data toast to one display.
 */
package ctrip.business.comm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.telephony.TelephonyManager;

import ctrip.business.ipstrategyv2.AkamaiManager;
import ctrip.business.ipstrategyv2.IPWeightManager;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.AppInfoUtil;
import ctrip.foundation.util.ExceptionUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class SocketFactory {

    private static final String socket_factory_log_tag = "AsyncConnection_SocketFactory";
    private static volatile SocketFactory socketFactory;
    /**
     * Set only through bindToCellularNetWork(boolean) and read by createSocketWithFilterNetwork to
     * decide whether a cellular bind is attempted.
     */
    private static boolean bindToCellularNetWork = false;
    /**
     * Incremented only when a connect through a bound network fails. It is reset to 0 after a
     * bound connect succeeds or when binding is switched off.
     */
    private static int bindToCellularNetWorkFailCount = 0;
    private static boolean changeToMobileDataShowToast = false;

    private SocketFactory() {
    }

    public static void bindToCellularNetWork(boolean bindToCellularNetWork) {
        SocketFactory.bindToCellularNetWork = bindToCellularNetWork;
        // The count is logged before it is reset, so the monitor records the failures that led to
        // turning binding off. NetworkFilter's close flag is always set to the inverse of the new
        // binding state.
        logNetworkStatus(!bindToCellularNetWork);
        if (!bindToCellularNetWork) {
            bindToCellularNetWorkFailCount = 0;
        }
        NetworkFilter.setCloseNetworkFilter(!bindToCellularNetWork);
    }

    public static Socket createSocket(String serverIP, int serverPort, Task traceTask) throws IOException {
        return innerCreateSocket(serverIP, serverPort, traceTask, null);
    }

    /**
     * Any failed condition falls through to an unbound socket: mobile data disabled by config or
     * by the user, binding off, app in background, a network type other than WIFI, or no context.
     * A cellular bind is only tried on API 23+ with mobile data enabled.
     */
    public static Socket createSocketWithFilterNetwork(String serverIP, int serverPort, Task traceTask) throws IOException {
        if (!CommConfig.isDisableUsingMobileData()) {
            if (!CommConfig.isUserSetDisableUsingMobileData()) {
                if (bindToCellularNetWork && AppInfoUtil.isAppOnForeground()  && "WIFI".equals(NetworkStateUtil.getNetworkTypeInfo())){
                    if (FoundationContextHolder.getContext() != null) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (isMobileDataEnable()) {
                                Network cellularNetwork = NetworkFilter.getFilteredNetwork();
                                // 连续失败次数过多时关闭蜂窝网络绑定
                                if (bindToCellularNetWorkFailCount >= 2) {
                                    // Disabling resets the count to 0 and closes the filter, yet
                                    // this same call still passes cellularNetwork below. For
                                    // example, after two bound failures the third call turns
                                    // binding off but still connects over cellular, and later
                                    // calls go unbound.
                                    bindToCellularNetWork(false);
                                }
                                return innerCreateSocket(serverIP, serverPort, traceTask, cellularNetwork);
                            }
                        }
                        // Reached on API levels below 23, or when mobile data is off, and connects
                        // without binding.
                        return innerCreateSocket(serverIP, serverPort, traceTask, null);
                    }
                }
            }
        }
        return createSocket(serverIP, serverPort, traceTask);
    }

    public static SocketFactory getInstance() {
        if (socketFactory == null) {//先判断一次，如果非空就不用进入同步模块
            synchronized (SocketFactory.class) {
                if (socketFactory == null) {// double-check
                    socketFactory = new SocketFactory();
                }

            }
        }
        return socketFactory;
    }

    private static Socket innerCreateSocket(String serverIP, int serverPort, Task traceTask, Network network) throws IOException {
        Socket socket;
        long start = System.currentTimeMillis();
        String networkInfo = NetworkStateUtil.getNetworkTypeInfo();

        Map<String, String> logs = new HashMap<>();

        // A null network means an ordinary unbound connect. The log fields gathered here are
        // reused by both the success and the failure monitor entries.
        boolean bindNetwork = network != null;
        logs.put("forceCellular", bindNetwork ? "1" : "0");
        logs.put("networkInfo", networkInfo);
        logs.put("serverIP", serverIP);
        logs.put("serverPort", String.valueOf(serverPort));
        if (traceTask != null) {
            logs.put("taskTraceId", traceTask.getSerialNumberString());
        }
        logs.put("akamai", AkamaiManager.isAkamaiIP(serverIP) ? "1" : "0");
        logs.put("connectionWeights", IPWeightManager.getInstance().getCurrentWeightLogParams());

        Socket akSocket = null;

        try {
            akSocket = new Socket();

            // The socket must be bound before connect, because a Network can only bind a socket
            // that is not yet connected.
            if (network != null) {
                network.bindSocket(akSocket);
            }

            InetAddress ipAddress = InetAddress.getByName(serverIP);
            InetSocketAddress ipSocketAddress = new InetSocketAddress(ipAddress, serverPort);
            // The connect timeout comes from CommConfig, and the read timeout is applied only
            // after the connection is established.
            akSocket.connect(ipSocketAddress, CommConfig.getConnectTimeOut());

            if (ipSocketAddress.getAddress() != null && traceTask != null) {
                traceTask.setRealIpForLog(ipSocketAddress.getAddress().getHostAddress());
            }

            akSocket.setSoTimeout(CommConfig.getReadTimeoutInterval());

            // 关闭 Nagle 算法
            akSocket.setTcpNoDelay(true);
            // Linger is disabled, so close returns at once instead of waiting for unsent data.
            akSocket.setSoLinger(false, 0);

            akSocket.setKeepAlive(true);// 是否保持长链接
        } catch (IOException e) {
            // Only connects made through a bound network count toward the limit that disables
            // cellular binding.
            if (network != null) {
                bindToCellularNetWorkFailCount++;
            }
            // Elapsed milliseconds are converted to seconds as a float, so 1500 ms is logged as
            // 1.5.
            float responseTime = (System.currentTimeMillis() - start) * 1.0f / 1000;
            logs.put("exception", ExceptionUtil.getExceptionDetailInfor(e));
            logs.put("reason", e.getClass().toString());
            CommLogUtil.logMonitor("o_connection_fail", responseTime, logs);
            CommLogUtil.e(socket_factory_log_tag, "获取连接失败：" + e);

            // 获取连接失败，释放已获取连接，确保连接被释放，防止连接泄漏
            if (akSocket != null) {
                try {
                    akSocket.close();
                } catch (IOException e1) {
                    CommLogUtil.e(socket_factory_log_tag, "关闭连接失败：" + e1);
                }
            }
            // 这里仍然将异常传递出去，让上层处理这个异常；
            throw e;
        }

        // 获取连接
        socket = akSocket;
        float diffTime = (System.currentTimeMillis() - start) * 1.0f / 1000;
        // The identity hash code of the socket is logged as a string so that a success entry can
        // be told apart from other connections.
        logs.put("connectionID", socket.hashCode() + "");
        logs.put("exception", "");
        CommLogUtil.logMonitor("o_connection_success", diffTime, logs
        );

        // A successful bound connect clears the failure streak, which means only consecutive
        // failures reach the limit of 2.
        if (network != null) {
            // 创建连接成功之后，将失败次数重置为0
            bindToCellularNetWorkFailCount = 0;
            showChangeToMobileDataToast();
        }

        return socket;
    }

    /**
     * Returns true when there is no context or the query throws, so an unknown state still allows
     * a cellular bind. API 26+ asks TelephonyManager.isDataEnabled, and older versions call
     * ConnectivityManager.getMobileDataEnabled by reflection.
     */
    @SuppressLint("MissingPermission")
    private static boolean isMobileDataEnable() {
        Context context = FoundationContextHolder.getContext();
        if (context == null) {
            return true;
        }

        boolean isMobileDataEnable = true;
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                TelephonyManager telephonyManager = (TelephonyManager) FoundationContextHolder.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                isMobileDataEnable = true;
                if (telephonyManager != null) {
                    isMobileDataEnable = telephonyManager.isDataEnabled();
                }
            } else {
                ConnectivityManager connectivityManager = (ConnectivityManager)
                        FoundationContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

                Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
                method.setAccessible(true);

                isMobileDataEnable = (boolean) method.invoke(connectivityManager);
            }
        } catch (Throwable throwable) {
            CommLogUtil.e(socket_factory_log_tag, "isMobileDataEnable exception.");
        }
        return isMobileDataEnable;
    }

    private static void logNetworkStatus(boolean isNeedResetFailCount) {
        // The reset event name is used when binding is being switched off; otherwise the plain
        // forbid-Wi-Fi event is logged, with the fail count as the value.
        String prex = isNeedResetFailCount ? "o_connection_forbid_wifi_reset" : "o_connection_forbid_wifi";

        Map<String, String> ext = new HashMap<>();
        ext.put("bindToCellularNetWorkFailCount", bindToCellularNetWorkFailCount + "");
        UBTLogPrivateUtil.logMonitor(prex, bindToCellularNetWorkFailCount, ext);
    }

    private static void showChangeToMobileDataToast() {
        // The flag is set even when no UI provider exists, so after the first bound success the
        // toast is never shown again in this process.
        if (changeToMobileDataShowToast) {
            return;
        }

        if (CommConfig.getInstance().getSOTPUIProvider() != null) {
            CommConfig.getInstance().getSOTPUIProvider().showCommonToast("正在使用移动网络改善内容浏览体验，可在设置中关闭");
        }
        changeToMobileDataShowToast = true;
    }
}
