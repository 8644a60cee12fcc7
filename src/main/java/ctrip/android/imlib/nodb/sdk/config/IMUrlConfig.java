/*
 * Builds the HTTP endpoint addresses the SDK calls. The host is chosen from the environment in
 * IMSDK's options on every call, so a change of envType applies to the next address built. Most
 * endpoints are SOA services: getBaseSOAUrlWithServiceCode joins an environment base, a numeric
 * service code and a fixed suffix, and each public method appends its operation name. Methods that
 * pass no code use the service code held in IMSDKConfig, while the others pass a fixed code that
 * setServiceCode does not change. Media upload, video, location and map addresses are picked by
 * their own switches instead.
 */
package ctrip.android.imlib.nodb.sdk.config;

import ctrip.android.imlib.nodb.sdk.IMSDK;
import ctrip.android.imlib.nodb.sdk.db.util.IMLogger;

import java.util.Locale;

public class IMUrlConfig {

    private static IMLogger logger = IMLogger.getLogger(IMUrlConfig.class);

    /**
     * Each base ends with the path prefix shared by all SOA services. The service code and soaEnd
     * follow it, and the trailing slash of soaEnd lets the operation name be appended directly.
     */
    private final static String soaBaseFAT = "http://gateway.fat.test.example/restapi/soa2/";
    private final static String soaBaseUAT = "http://gateway.uat.test.example/restapi/soa2/";
    private final static String soaBasePRD = "https://m.chat.example/restapi/soa2/";
    private final static String soaEnd = "/json/";

    /**
     * Follows IMSDKConfig.setServiceCode, because the code is read at each call rather than stored
     * here.
     */
    private static String getBaseSOAUrl() {
        return getBaseSOAUrlWithServiceCode(IMSDKConfig.getServiceCode());
    }

    private static String getBaseSOAUrlWithServiceCode(int serviceCode) {
        String base;
        // LPT, PRD and any other value share the production base; only FAT and UAT get their own.
        switch (IMSDK.getSDKOptions().envType) {
            case FAT:
                base = soaBaseFAT;
                break;
            case UAT:
                base = soaBaseUAT;
                break;
            case LPT:
                base = soaBasePRD;
                break;
            case PRD:
                base = soaBasePRD;
                break;
            default:
                base = soaBasePRD;
                break;
        }
        // Locale.US keeps the service code in ASCII digits whatever the device language
        String soaUrl = String.format(Locale.US, "%s%d%s", base, serviceCode, soaEnd);
        logger.d("base soa url is : " + soaUrl);
        return soaUrl;
    }

    /**
     * 获取联系人列表
     */
    public static String getContactUrl() {
        // For PRD with the default code 11679, this yields the production base followed by
        // 11679/json/viewContacts.
        String url = getBaseSOAUrl() + "viewContacts";
        logger.d("getContactUrl is : " + url);
        return url;
    }

    public static String updateContactUrl() {
        String url = getBaseSOAUrl() + "updateContacts";
        logger.d("updateContactUrl is : " + url);
        return url;
    }

    /**
     * 获取最新消息列表
     */
    public static String getConversationLatestMessagesUrlINBulk() {
        return getBaseSOAUrl() + "getLatestMessageInBulk";
    }

    /**
     * 获取thread信息
     */
    public static String getThreadInfoUrl() {
        return getBaseSOAUrl() + "getThread";
    }

    /**
     * 获取用户信息
     */
    public static String getUserInfoUrl() {
        return getBaseSOAUrl() + "getPartnerInfo";
    }

    /**
     * 消息转发接口
     */
    public static String getSendHttpMessageUrl() {
        return getBaseSOAUrl() + "sendMessage";
    }

    /**
     * 消息撤回接口
     */
    public static String getRevokeMessageURL() {
        return getBaseSOAUrl() + "recallMessage";
    }

    /**
     * 创建thread
     */
    public static String getCreateThreadUrl() {
        return getBaseSOAUrl() + "createThread";
    }

    /**
     * 获取消息中心列表
     */
    public static String getMessageCenterList() {
        // Passes its own fixed service code, so the configured service code never reaches this
        // method or deleteMessageCenterInfo.
        String url = getBaseSOAUrlWithServiceCode(10612) + "getMainMsgList";
        logger.d("messagecenter list url is : " + url);
        return url;
    }

    /**
     * 删除消息中心某类消息
     */
    public static String deleteMessageCenterInfo() {
        String url = getBaseSOAUrlWithServiceCode(10612) + "deleteMsgService";
        logger.d("deleteMessageCenterInfo url is : " + url);
        return url;
    }

    /**
     * 获取IMlogout URL
     */
    public static String getIMLogOutURL() {
        // Logout has its own fixed service code, independent of IMSDKConfig.
        return getBaseSOAUrlWithServiceCode(13229) + "logoutFromClient";
    }

    /**
     * 上报已读
     */
    public static String getAdviceOfReadUrl() {
        return getBaseSOAUrl() + "putAdviceOfReadByMsgId";
    }

    /**
     * 获取聊天对象的在线状态信息
     */
    public static String getAllOPStatusURL() {
        return getBaseSOAUrl() + "getChatPartnerStatus";
    }

    /**
     * 删除消息
     */
    public static String getDeleteMessageUrl() {
        return getBaseSOAUrl() + "removeMessage";
    }

    /**
     * 获得圈子成员
     */
    public static String getGroupMembersUrl() {
        return getBaseSOAUrl() + "getGroupMembersEn";
    }

    public static String getGroupMessagesByGidSentUid() {
        return getBaseSOAUrl() + "getGroupMessagesByGidSentUid";
    }

    /**
     * @return 获取群详情
     */
    public static String getGroupSettingInfoURL() {
        return getBaseSOAUrl() + "getPartnerDetail";
    }

    /**
     * @return 获取静音链接
     */
    public static String getMuteConversationStatusUrl() {
        return getBaseSOAUrl() + "updateMsgBlockConfig";
    }

    /**
     * @return 删除对话
     */
    public static String getRemoveConversationUrl() {
        return getBaseSOAUrl() + "RemoveConversation";
    }

    /**
     * @return 获取最新会话
     */
    public static String getLatestConversationsUrl() {
        return getBaseSOAUrl() + "getLatestConversation";
    }

    /**
     * @return 设置群信息
     */
    public static String getSetMyNickNameInGroupUrl() {
        return getBaseSOAUrl() + "updateGroupConfig";
    }

    /**
     * @return 退出当前群
     */
    public static String getQuitGroupUrl() {
        return getBaseSOAUrl() + "quitGroup";
    }

    /**
     * @return 提交昵称的 URL
     */
    public static String getSubmitNickURL() {
        // Both nickname endpoints share one fixed service code rather than the configured one.
        return getBaseSOAUrlWithServiceCode(13213) + "submitNickName";
    }

    /**
     * @return 获取推荐昵称的 URL
     */
    public static String getRecNickNameURL() {
        return getBaseSOAUrlWithServiceCode(13213) + "getRecommendNickName";
    }

    /**
     * 获取图片上传的 URL; 以 / 结尾
     */
    public static String getNewImageUploadUrl() {
        // Every branch assigns, so the empty start value is never returned. LPT and PRD fall to
        // the default upload host, which images share with video and voice uploads in production.
        String urlPlusFiletype = "";
        switch (IMSDK.getSDKOptions().envType) {
            case FAT:
                urlPlusFiletype = "http://uploadimg.fat.test.example/image/v1/api/";
                break;
            case UAT:
                urlPlusFiletype = "http://uploadimg.uat.test.example/image/v1/api/";
                break;
            default:
                urlPlusFiletype = "https://upload.chat.example/image/v1/api/";
                break;
        }
        logger.d("image upload url is : " + urlPlusFiletype);
        return urlPlusFiletype;
    }

    /**
     * 获取汽车提示语
     */
    public static String getCarTipUrl() {
        String url = getBaseSOAUrlWithServiceCode(11036) + "imWords";
        logger.d("getCarTipUrl is : " + url);
        return url;
    }

    /**
     * 发送位置信息
     */
    public static String getShowLocationUrlPrefix() {

        // Unlike the upload addresses, this prefix has no trailing slash. LPT and PRD get the
        // production page.
        String base = "";
        switch (IMSDK.getSDKOptions().envType) {
            case FAT:
                base = "http://m.fat.test.example/webapp/cchat/location/showlocation";
                break;
            case UAT:
                base = "http://m.uat.test.example/webapp/cchat/location/showlocation";
                break;
            default:
                base = "https://m.chat.example/webapp/cchat/location/showlocation";
                break;

        }
        logger.d("getShowLocationUrlPrefix is : " + base);
        return base;
    }

    /**
     * 获取视频封面图
     */
    public static String getVideoCoverUrl() {
        String url = "";
        // Unlike most switches here, LPT gets its own host for video covers and, below, for video
        // uploads; only PRD and other values use production.
        switch (IMSDK.getSDKOptions().envType) {
            case FAT:
                url = "http://video.fat.test.example/videos/";
                break;
            case UAT:
                url = "http://video.uat.test.example/videos/";
                break;
            case LPT:
                url = "http://video.lpt.test.example/videos/";
                break;
            default:
                url = "https://video.chat.example/videos/";
                break;
        }
        logger.d("video cover url is : " + url);
        return url;
    }

    /**
     * 获取视频上传地址
     */
    public static String getVideoUploadUrl() {
        String url = "";
        switch (IMSDK.getSDKOptions().envType) {
            case FAT:
                url = "http://videoupload.fat.test" +
                        ".example/video/v1/api/";
                break;
            case UAT:
                url = "http://videoupload.uat.test" +
                        ".example/video/v1/api/";
                break;
            case LPT:
                url = "http://videoupload.lpt.test" +
                        ".example/video/v1/api/";
                break;
            default:
                url = "https://upload.chat.example/video/v1/api/";
                break;
        }
        logger.d("video upload url is : " + url);
        return url;
    }

    /**
     * 获取音频上传地址
     */
    public static String getVoiceUploadUrl() {
        String url = "";
        // Voice uploads have no LPT branch, so LPT uses the production upload host here, while
        // video uploads do not.
        switch (IMSDK.getSDKOptions().envType) {
            case FAT:
                url = "http://voiceupload.fat.test" +
                        ".example/voice/v1/api/";
                break;
            case UAT:
                url = "http://voiceupload.uat.test" +
                        ".example/voice/v1/api/";
                break;
            default:
                url = "https://upload.chat.example/voice/v1/api/";
                break;
        }
        logger.d("voice upload url is : " + url);
        return url;
    }

    /**
     * 获取google static map
     */
    public static String getGoogleStaticMapUrl() {
        // Fixed to production with its own service code; the environment in the options is not
        // consulted.
        return "https://m.chat.example/restapi/soa2/12901/json/getSignatureUrl";

    }

    /**
     * 搜索最近地址
     */
    public static String getNearbyPOIUrl() {
        // Nearby POI search uses a fixed service code but still follows the environment through
        // the SOA base.
        return getBaseSOAUrlWithServiceCode(12378) + "searchNearbyPOI";
    }

}
