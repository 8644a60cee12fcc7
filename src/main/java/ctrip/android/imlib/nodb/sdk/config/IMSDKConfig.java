/*
 * Holds process-wide static settings for the chat SDK: the app id, app version, account type,
 * service code and the three OpenIM host names. Each is read through a static getter, and most can
 * be replaced through a setter. Setters only write the static fields, so every later getter call
 * sees the new value, including the calls IMUrlConfig and IMXmppConfig make when they build
 * addresses. Class loading needs the application context from BaseContextUtil, both for the
 * message action name and for the version lookup at the end.
 */
package ctrip.android.imlib.nodb.sdk.config;

import android.content.pm.PackageManager;

import ctrip.android.imlib.nodb.sdk.utils.BaseContextUtil;

public class IMSDKConfig {

    /**
     * isMainApp compares this with MAIN_APP_ID. The two start equal, so isMainApp is true until
     * setChatAppId stores a different id.
     */
    private static String CTCHAT_APP_ID = "99999999"; // im在SOA的appId
    private static String CTCHAT_APP_VERSION = "1.0"; // im的app的版本号
    /**
     * Has no initializer, so it starts at 0 and isCtripCustomerAccount is true until
     * setAccountType runs. Any value other than 0, 1 or 2 makes all three account checks false.
     */
    private static int ACCOUNT_TYPE;
    private static final String MAIN_APP_ID = "99999999"; // 主app在SOA的appId

    private static final String CTCHAT_APP_PLATFORM = "ANDROID";
    private static final String CTCHAT_XMPP_CURRENT_VERSION = "1.3.0";
    private static final String CTCHAT_XMPP_ORIGINAL_VERSION = "1.0.0";
    private static final String CTCHAT_HTTP_CURRENT_VERSION = "713.000";
    private static final String CTCHAT_HTTP_SOURCEID = "8890";
    private static final String CTCHAT_HTTP_SYSTEMCODE = "32";

    /**
     * Built once, at class load, by appending the suffix .im.message to the package name.
     */
    public static final String ACTION_CHAT_MESSAGE = BaseContextUtil.getApplicationContext().getPackageName() + ".im.message";

    private static int SERVICE_CODE = 11679;            // 也可配

    private static String ENV_HOST_FAT_FOR_OPENIM = "im.fat.test.example";
    private static String ENV_HOST_UAT_FOR_OPENIM = "im.uat.test.example";
    private static String ENV_HOST_PRD_FOR_OPENIM = "im.chat.example";

    public static String currentXmppVersion() {
        return CTCHAT_XMPP_CURRENT_VERSION;
    }

    public static String originalXmppVersion() {
        return CTCHAT_XMPP_ORIGINAL_VERSION;
    }

    public static String currentHttpVersion() {
        return CTCHAT_HTTP_CURRENT_VERSION;
    }

    public static String currentSourceID() {
        return CTCHAT_HTTP_SOURCEID;
    }

    public static String currentSystemCode() {
        return CTCHAT_HTTP_SYSTEMCODE;
    }

    public static boolean isMainApp() {
        // Throws NullPointerException if setChatAppId stored null, because the call is made on the
        // stored id.
        return CTCHAT_APP_ID.equalsIgnoreCase(MAIN_APP_ID);
    }

    public static String getChatAppID() {
        return CTCHAT_APP_ID;
    }

    public static void setChatAppId(String chatAppId) {
        CTCHAT_APP_ID = chatAppId;
    }

    public static String getChatAppVersion() {
        return CTCHAT_APP_VERSION;
    }

    public static String getChatAppPlatform() {
        return CTCHAT_APP_PLATFORM;
    }

    public static boolean isCtripCustomerAccount() {
        return ACCOUNT_TYPE == 0;
    }
    public static boolean isOpenIMAccount() {
        return ACCOUNT_TYPE == 2;
    }
    public static boolean isCtripBizAccount() {
        return ACCOUNT_TYPE == 1;
    }

    public static void setAccountType(int accountType) {
        ACCOUNT_TYPE = accountType;
    }

    public static int getAccountType() {
        return ACCOUNT_TYPE;
    }

    public static int getServiceCode() {
        return SERVICE_CODE;
    }

    public static void setServiceCode(int serviceCode) {
        SERVICE_CODE = serviceCode;
    }

    public static void setEnvHostFatForOpenim(String host) {
        ENV_HOST_FAT_FOR_OPENIM = host;
    }

    public static void setEnvHostUatForOpenim(String host) {
        ENV_HOST_UAT_FOR_OPENIM = host;
    }

    public static void setEnvHostPrdForOpenim(String host) {
        ENV_HOST_PRD_FOR_OPENIM = host;
    }

    public static String getEnvHostFatForOpenim() {
        return ENV_HOST_FAT_FOR_OPENIM;
    }

    public static String getEnvHostUatForOpenim() {
        return ENV_HOST_UAT_FOR_OPENIM;
    }

    public static String getEnvHostPrdForOpenim() {
        return ENV_HOST_PRD_FOR_OPENIM;
    }

    static {
        PackageManager pm = BaseContextUtil.getApplicationContext().getPackageManager();
        try {
            // Static initializers run in text order, so this runs after the field default of 1.0
            // and replaces it with the package's versionName. If the package is not found, the
            // default stays.
            CTCHAT_APP_VERSION = pm.getPackageInfo(BaseContextUtil.getApplicationContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
