/*
 * Holds immutable push-SDK settings and derives the push server host and port from the chosen
 * environment. A Builder collects the values through chained setters, and build() passes that
 * Builder to the private constructor. The constructor checks the required fields and copies the
 * rest. getPushIp and getPushPort read only pushEnv and appId. Repeated calls on one config
 * therefore always return the same pair.
 */
package ctrip.android.pushsdk;

import android.content.Context;

public class PushSDKConfig {
    public final Context context;
    final String clientId;
    final String channelName;
    final boolean isDebugable;
    final String appId;
    final PushEnv pushEnv;
    final boolean disableCtrip;
    /**
     * Vendor push switches; they stay true unless the Builder turned one off. They are public so
     * code outside the package can read them.
     */
    public final boolean hwEnable;
    public final boolean xmEnable;
    public final boolean vivoEnable;
    public final boolean oppoEnable;
    public final boolean meizuEnable;

    /**
     * FAT and UAT each use a fixed test host. The two production hosts are chosen between by
     * appId.
     */
    private static final String FAT_HOST = "10.2.62.35";
    private static final String UAT_HOST = "10.5.119.117";
    private static final String PRO_HOST = "push.example";
    private static final String PRO_TRIP_HOST = "push-intl.example";
    private static final int PRO_PROT = 80;
    private static final int TEST_PORT = 8080;

    public enum PushEnv {
        FAT, UAT, PRO
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Any environment other than FAT or UAT takes the production branch. For example, PRO with
     * appId "1002" gives PRO_TRIP_HOST, while PRO with the default appId "1" gives PRO_HOST.
     */
    public String getPushIp() {
        if (pushEnv == PushEnv.FAT) {
            return FAT_HOST;
        } else if (pushEnv == PushEnv.UAT) {
            return UAT_HOST;
        } else {
            if ("1002".equals(appId)) {
                return PRO_TRIP_HOST;
            } else {
                return PRO_HOST;
            }
        }
    }

    public int getPushPort() {
        // Only PRO gets port 80; FAT and UAT get 8080.
        if (pushEnv == PushEnv.PRO) {
            return PRO_PROT;
        }
        return TEST_PORT;
    }

    /**
     * Validation runs before any field is assigned, so a bad Builder never yields a half-filled
     * config. An empty clientId string is treated like null and also throws NullPointerException.
     * The other fields, appId and channelName included, are copied without checks, so they are
     * null if a setter was given null.
     */
    private PushSDKConfig(Builder builder) {
        if (builder.context == null) {
            throw new NullPointerException("context is null");
        }
        if (builder.clientId == null || builder.clientId.length() == 0) {
            throw new NullPointerException("clientid is null");
        }

        this.pushEnv = builder.pushEnv;
        this.isDebugable = builder.isDebugable;
        this.context = builder.context;
        this.clientId = builder.clientId;
        this.appId = builder.appId;
        this.hwEnable = builder.hwEnable;
        this.meizuEnable = builder.meizuEnable;
        this.vivoEnable = builder.vivoEnable;
        this.oppoEnable = builder.oppoEnable;
        this.xmEnable = builder.xmEnable;
        this.disableCtrip = builder.disableCtrip;
        this.channelName = builder.channelName;
    }

    /**
     * Defaults are the production environment, debugging off, all five vendor flags on,
     * disableCtrip off and appId "1". Setters may be called in any order and repeatedly, and the
     * last call wins.
     */
    public final static class Builder {
        private Context context;
        private String clientId;
        private String channelName;
        private PushEnv pushEnv = PushEnv.PRO;
        private boolean isDebugable = false;
        private boolean xmEnable = true;//是否开启小米推送
        private boolean hwEnable = true;//是否开启华为推送
        private boolean vivoEnable = true;//是否开启VIVO推送
        private boolean oppoEnable = true;//是否开启OPPO推送
        private boolean meizuEnable = true;//是否开启魅族推送
        private boolean disableCtrip = false;
        private String appId = "1";

        /**
         * The constructor is private, so instances come only from PushSDKConfig.builder(). It
         * fills the default channel name that setChannelName can replace.
         */
        private Builder() {
            channelName = "预订及服务消息";
        }

        /**
         * 设置是否接入魅族推送
         *
         * @param meizuEnable true 表示接入，另外false 表示不接入，默认接入
         */
        public Builder setMEIZUEnable(boolean meizuEnable) {
            this.meizuEnable = meizuEnable;
            return this;
        }

        /**
         * 设置VIVO推送是否接入
         *
         * @param vivoEnable true 表示接入，另外false 表示不接入，默认接入
         */
        public Builder setVIVOEnable(boolean vivoEnable) {
            this.vivoEnable = vivoEnable;
            return this;
        }

        /**
         * 设置小米推送是否接入
         *
         * @param xmEnable true 表示接入，另外false 表示不接入，默认接入
         */
        public Builder setXMEnable(boolean xmEnable) {
            this.xmEnable = xmEnable;
            return this;
        }

        /**
         * 设置华为推送是否接入
         *
         * @param hwEnable true 表示接入，另外false 表示不接入，默认接入
         */
        public Builder setHWEnable(boolean hwEnable) {
            this.hwEnable = hwEnable;
            return this;
        }

        /**
         * 设置OPPO推送是否接入
         *
         * @param oppoEnable true 表示接入，另外false 表示不接入，默认接入
         */
        public Builder setOPPOEnable(boolean oppoEnable) {
            this.oppoEnable = oppoEnable;
            return this;
        }

        /**
         * @param pushEnv 默认是生产环境
         */
        public Builder setPushEnv(PushEnv pushEnv) {
            this.pushEnv = pushEnv;
            return this;
        }

        public Builder setDebugable(boolean isDebugable) {
            this.isDebugable = isDebugable;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setClientId(String client_id) {
            this.clientId = client_id;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setChannelName(String channelName) {
            this.channelName = channelName;
            return this;
        }

        public Builder setDisableCtripForCondition(boolean disableCtrip) {
            this.disableCtrip = disableCtrip;
            return this;
        }

        /**
         * Each call makes a new config from the Builder's current values, so one Builder can
         * produce several configs. It throws NullPointerException if context or clientId was never
         * set.
         */
        public PushSDKConfig build() {
            return new PushSDKConfig(this);
        }
    }
}
