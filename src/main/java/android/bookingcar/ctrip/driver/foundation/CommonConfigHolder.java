/*
 * Static holder of the app identity values, gateway host, per-environment hosts and ports, and
 * shared-preference key names. Its non-final fields are public and can be reassigned at runtime by
 * any caller.
 */
package android.bookingcar.ctrip.driver.foundation;

import java.util.ArrayList;
import java.util.Arrays;

public class CommonConfigHolder {

    // 主要用于动态配置 公共url + 公共post请求参数
    public static final String businessId = "32";
    public static String appId = "8892";
    // 渠道号
    public static String sourceId = "8892";
    /**
     * appKey and appSecret are constants, unlike appId and sourceId, which can be overwritten.
     */
    public static final String appKey = "5188";
    public static final String appSecret = "5188";
    public static final String osType = "01";
    public static String extraParams = "";
    public static String appVersion = "5.2.1";
    public static String buildNumber = "838.201";
    public static final String packageName = "android.bookingcar.zuchebao";


    public static final String apiHost = "mobile-gateway.example";

    // 环境参数
    public static final String serverIp = "203.0.113.10";
    public static final int serverPort = 443;

    // sp存子环境信息的 key
    public static final String subEnvKey = "server_sub_env";
    // sp存的系统环境信息的key
    public static final String systemParamsKey = "SystemParams";

    /**
     * httpPort is reused as the first candidate port, so the candidate list starts as [8080, 443].
     */
    public static final int httpPort = 8080;

    // 候选端口列表
    public static ArrayList<Integer> candidatePorts = new ArrayList<>(Arrays.asList(httpPort, 443));

    /**
     * These hold the same host and port as serverIp and serverPort.
     */
    public static final String prodServerIp = "203.0.113.10";
    public static final int prodServerPort = 443;

    // 开发环境
    public static int devPort = 443;
    public static String devHost = "10.2.240.118";


    // fat环境
    public static int fatPort = 443;

    // uat环境
    public static String uatHost = "10.3.2.86";
    public static int uatPort = 443;

    public static String customEnvTag = "";

}
