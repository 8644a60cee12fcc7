/*
 * Picks the XMPP server host, login domain and port for the environment set in IMSDK's options.
 * The host comes from the settable OpenIM host getters in IMSDKConfig, while the domain comes from
 * constants here, so changing a host leaves the domain unchanged. The port is fixed.
 */
package ctrip.android.imlib.nodb.sdk.config;

import ctrip.android.imlib.nodb.sdk.IMSDK;
import ctrip.android.imlib.nodb.sdk.db.util.IMLogger;

/**
 * xmpp host及domain配置，依据IMSDKOptions内的env type进行设定
 */


public class IMXmppConfig {

    private static IMLogger logger = IMLogger.getLogger(IMXmppConfig.class);

    private static final String ENV_DOMAIN_FAT = "im.fat.test.example";
    private static final String ENV_DOMAIN_UAT = "im.uat.test.example";
    private static final String ENV_DOMAIN_PRD = "im.chat.example";

    /**
     * Port of XMPP Server
     */

    private static final int XMPP_PORT = 8080;

    /**
     * 依据环境选定 XMPP 主机
     *
     * @return 主机
     */

    public static String getXmppHost() {
        // Every switch branch assigns host, so this start value only sets the type. A null envType
        // makes the switch throw NullPointerException.
        String host = IMSDKConfig.getEnvHostPrdForOpenim();

        IMSDKOptions options = IMSDK.getSDKOptions();
        switch (options.envType) {
            case FAT:
                host = IMSDKConfig.getEnvHostFatForOpenim();
                break;
            case UAT:
                host = IMSDKConfig.getEnvHostUatForOpenim();
                break;
            case LPT:
                // LPT connects to a fixed address rather than a configured host, yet it registers
                // with the production domain below.
                host = "10.8.153.86";
                break;
            case PRD:
                host = IMSDKConfig.getEnvHostPrdForOpenim();
                break;
            default:
                host = IMSDKConfig.getEnvHostPrdForOpenim();
                break;
        }
        logger.d("xmpp host is : " + host);
        return host;
    }

    public static int getXmppPort() {
        return XMPP_PORT;
    }

    /**
     * 依据环境选定 XMPP 注册域名
     *
     * @return 域名
     */
    public static String getXmppDomain() {
        // As with the host, each branch overwrites this value; LPT shares the production domain.
        String domain = ENV_DOMAIN_PRD;
        IMSDKOptions options = IMSDK.getSDKOptions();

        switch (options.envType) {
            case FAT:
                domain = ENV_DOMAIN_FAT;
                break;
            case UAT:
                domain = ENV_DOMAIN_UAT;
                break;
            case LPT:
                domain = ENV_DOMAIN_PRD;
                break;
            case PRD:
                domain = ENV_DOMAIN_PRD;
                break;
            default:
                domain = ENV_DOMAIN_PRD;
                break;
        }
        logger.d("xmpp domain is : " + domain);
        return domain;
    }

}
