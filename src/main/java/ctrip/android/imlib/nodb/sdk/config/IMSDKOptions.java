/*
 * A mutable options object with public fields and defaults: production environment, logging off,
 * service code 11679, account type 0, and no storage path, app key or database password.
 */
package ctrip.android.imlib.nodb.sdk.config;

import ctrip.android.imlib.nodb.sdk.constant.EnvType;

/**
 * SDK的配置属性
 *
 */

public class IMSDKOptions {

    /**
     * SDK存储的根路径，默认为null。
     */
    public String sdkStorageRootPath;

    /**
     * 默认底层注册servicecode为11679
     */
    public int serviceCode = 11679;
    /**
     * 账号类型
     * 0：普通客户  1：BIZ  2：OPENIM
     */
    public int accountType = 0;

    /**
     * These default host names equal IMSDKConfig's. IMXmppConfig reads the IMSDKConfig copies, not
     * these.
     */
    public String ENV_HOST_FAT_FOR_OPENIM = "im.fat.test.example";
    public String ENV_HOST_UAT_FOR_OPENIM = "im.uat.test.example";
    public String ENV_HOST_PRD_FOR_OPENIM = "im.chat.example";

    /**
     * 加密数据库的密码
     */
    public String databaseEncryptKey;
    /**
     * 是否开启日志，默认关闭
     */
    public boolean enableLog = false;

    /**
     * OpenIM的key
     */
    public String appKey;

    /**
     * 运行环境
     */
    public EnvType envType = EnvType.PRD;

    public IMSDKOptions() {

    }
}
