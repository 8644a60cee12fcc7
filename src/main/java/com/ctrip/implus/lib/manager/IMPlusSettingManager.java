/*
 * Holds SDK settings given by the host app and answers feature questions from a server-sent
 * ConfigOptionInfo. That config is loaded lazily from AgentRecord and cached. Per-business
 * settings sit in the config's service type options: ConfigOptionItem entries keyed by owner code,
 * each holding ConfigOptionDetail code/value pairs. getOptionDetail, getOptionValue and
 * isOptionEnabledForService take the first entry whose owner code equals bizType and then search
 * its details. Per-agent settings come from the single agent option entry, matched against the
 * current account uid ignoring case. Boolean options count as on only when the value is exactly
 * "Y"; other options are read by splitting on pipes or semicolons, or by parsing JSON.
 */
package com.ctrip.implus.lib.manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ctrip.implus.lib.R;
import com.ctrip.implus.lib.database.record.AgentRecord;
import com.ctrip.implus.lib.logtrace.UBTModeType;
import com.ctrip.implus.lib.model.ConfigOptionDetail;
import com.ctrip.implus.lib.model.ConfigOptionInfo;
import com.ctrip.implus.lib.model.ConfigOptionItem;
import com.ctrip.implus.lib.sdkenum.OSType;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.OSUtils;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * IMPlus配置管理器，存储初始化时的外部配置项，及从服务端获取的配置项
 */
public class IMPlusSettingManager {

    /**
     * Fixed SDK version string returned by getVersion.
     */
    private static final String VERSION = "1.6.0";

    private static IMPlusSettingManager sInstance;
    /**
     * serviceCode, channelId and localeCode keep these defaults until their setters are called.
     */
    private String serviceCode = "99999";
    /**
     * Once it holds a value it is never read from AgentRecord again, because no code here sets it
     * back to null.
     */
    private ConfigOptionInfo configInfo;
    private String agentName;
    private String agentAvatar;
    private String agentNick;
    private String channelId = "32";
    private String localeCode = "01";
    private String agentGroup;
    private boolean onlineModeEnabled;
    private boolean offlineModeEnabled;
    private boolean sendEnabled;
    private boolean supportEnabled;
    private boolean autoSessionEnabled = false;
    private boolean manualCloseEnabled;
    private OSType osType;
    private UBTModeType ubtMode = UBTModeType.USEUBT_APP;

    private IMPlusSettingManager() {
    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static IMPlusSettingManager getInstance() {
        if (sInstance == null) {
            synchronized (IMPlusSettingManager.class) {
                if (sInstance == null) {
                    sInstance = new IMPlusSettingManager();
                }
            }
        }
        return sInstance;
    }

    public boolean isOnlineModeEnabled() {
        return onlineModeEnabled;
    }

    public boolean isOfflineModeEnabled() {
        return offlineModeEnabled;
    }

    public boolean isSendEnabled() {
        return sendEnabled;
    }

    /**
     * 是否开启问卷，默认false
     *
     * @param type 业务类型
     * @return boolean 是否开启问卷
     */
    public boolean isQuestionnaireEnabled(String type) {
        // An empty type answers false without reading the config.
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        return getOptionBoolean("questionnaire", type, false);
    }

    /**
     * 自动回复是否允许编辑，默认true
     *
     * @return boolean 是否允许编辑
     */
    public boolean isAutoReplyUpdatable() {
        // With no logged-in uid the answer is false, although the config default for this option
        // is true.
        String key = "update_auto_reply";
        String uid = IMPlusAccountManager.getInstance().getUid();
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        return getAgentOptionBoolean(key, uid, true);
    }

    /**
     * 商家员工头像是否允许编辑，默认false
     *
     * @return boolean 是否允许修改头像
     */
    public boolean isAgentAvatarUpdatable() {
        // Uses the same agent lookup as isAutoReplyUpdatable; both a missing uid and an unset
        // option give false.
        String key = "update_agent_avatar";
        String uid = IMPlusAccountManager.getInstance().getUid();
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        return getAgentOptionBoolean(key, uid, false);
    }

    /**
     * 商家员工昵称是否允许编辑，默认false
     *
     * @return boolean 是否允许修改昵称
     */
    public boolean isAgentNicknameUpdatable() {
        String key = "update_agent_nickname";
        String uid = IMPlusAccountManager.getInstance().getUid();
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        return getAgentOptionBoolean(key, uid, false);
    }

    /**
     * 商家员工工作时间是否允许编辑，默认false
     *
     * @return boolean 是否允许修改工作时间
     */
    public boolean isWorkTimeUpdatable() {
        String key = "update_work_time";
        String uid = IMPlusAccountManager.getInstance().getUid();
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        return getAgentOptionBoolean(key, uid, false);
    }

    public boolean isSupportEnabled() {
        return supportEnabled;
    }

    /**
     * 经过业务key校验的congfig值读取
     *
     * @param optionKey 配置key
     * @param bizType   业务类型
     * @return boolean true表示开启
     */
    public boolean isOptionEnabledForService(String optionKey, String bizType) {
        // Returns true only when the first service entry whose owner code equals bizType holds a
        // detail with optionKey and value exactly "Y". Later entries with the same owner code are
        // never checked: [A:{x=N}, A:{x=Y}] with key x and type A gives false.
        ConfigOptionInfo config = getConfigInfo();
        if (config == null) {
            return false;
        }
        List<ConfigOptionItem> serviceTypeOptions = config.getServiceTypeOptions();
        if (CollectionUtils.isEmpty(serviceTypeOptions)) {
            return false;
        }

        for (ConfigOptionItem type : serviceTypeOptions) {
            // TextUtils.equals lets a null bizType match an entry whose owner code is null.
            if (!TextUtils.equals(type.getOwnerCode(), bizType)) {
                continue;
            }
            List<ConfigOptionDetail> optionList = type.getVenOptionList();
            // A matching entry with no details ends the search with false.
            if (optionList == null || optionList.size() <= 0) {
                return false;
            }
            for (ConfigOptionDetail item : optionList) {
                if (item != null && TextUtils.equals(optionKey, item.getOptionCode())) {
                    if (TextUtils.equals("Y", item.getOptionValue())) {
                        return true;
                    }
                }
            }
            // 只检查第一个匹配的业务类型
            break;
        }
        return false;
    }

    /**
     * 获取config值读取
     *
     * @param optionKey 配置key
     * @param bizType   业务类型
     * @return boolean true表示开启
     */
    public boolean getOptionBoolean(String optionKey, String bizType, boolean defValue) {
        // defValue applies only when no matching detail exists. A detail that is present with any
        // value other than exactly "Y", such as "y" or null, gives false even when defValue is
        // true.
        ConfigOptionDetail optionDetail = getOptionDetail(optionKey, bizType);
        if (optionDetail == null) {
            return defValue;
        }
        if (TextUtils.equals(optionKey, optionDetail.getOptionCode())) {
            return TextUtils.equals("Y", optionDetail.getOptionValue());
        }
        return defValue;
    }

    /**
     * 根据bizType获取对应的值
     */
    public ConfigOptionDetail getOptionDetail(String optionKey, String bizType) {

        // Returns the first non-null detail with that code from the first entry whose owner code
        // equals bizType, or null.
        ConfigOptionInfo config = getConfigInfo();
        if (config == null) {
            return null;
        }
        List<ConfigOptionItem> optionList = config.getServiceTypeOptions();
        if (optionList == null || optionList.size() <= 0) {
            return null;
        }
        for (ConfigOptionItem item : optionList) {
            if (TextUtils.equals(item.getOwnerCode(), bizType)) {
                List<ConfigOptionDetail> alist = item.getVenOptionList();
                if (alist == null || alist.size() <= 0) {
                    return null;
                }
                for (ConfigOptionDetail detail : alist) {
                    if (detail == null) {
                        continue;
                    }
                    if (TextUtils.equals(optionKey, detail.getOptionCode())) {
                        return detail;
                    }
                }
                // The search ends after the first matching owner entry, even if that entry lacked
                // the code.
                break;
            }
        }

        return null;
    }

    /**
     * 是否允许邀请顾客，取配置值的第一位，默认false
     *
     * @param bizType 业务类型
     * @return boolean
     */
    public boolean isCustomerInviteAllowed(String bizType) {
        // Reads a value such as "1|0": a first segment of "1" means allowed. "0|1" gives false,
        // and "|1" has an empty first segment and also gives false.
        String optionValue = getOptionValue("ebk_customer_allowed_to_invite", bizType);
        if (!TextUtils.isEmpty(optionValue)) {
            // The pipe is escaped because split takes a regular expression, where a bare | would
            // match the empty string.
            String[] strArray = optionValue.split("\\|");
            if (strArray.length > 0) {
                if (!TextUtils.isEmpty(strArray[0])) {
                    return strArray[0].trim().equals("1");
                }
            }
        }
        return false;
    }

    /**
     * 顾客邀请入口是否显示，取配置值的第二位，默认true
     *
     * @param bizType 业务类型
     * @return boolean
     */
    public boolean isCustomerInviteVisible(String bizType) {

        // Uses the second segment: "1|0" gives false. "1" or "1|" has only one segment after split
        // and keeps the default true.
        String optionValue = getOptionValue("ebk_customer_allowed_to_invite", bizType);
        if (!TextUtils.isEmpty(optionValue)) {
            String[] strArray = optionValue.split("\\|");
            if (strArray.length > 1) {
                if (!TextUtils.isEmpty(strArray[1])) {
                    return strArray[1].trim().equals("1");
                }
            }
        }
        return true;
    }

    /**
     * 是否展示提示语，默认false
     *
     * @param bizType 业务类型
     * @return boolean
     */
    public boolean isPromptMessageShown(String bizType) {
        if (TextUtils.isEmpty(bizType)) {
            return false;
        }
        return getOptionBoolean("show_prompt_message", bizType, false);
    }

    /**
     * 是否支持快捷回复功能，默认true
     *
     * @param bizType 业务类型
     * @return boolean
     */
    public boolean isQuickReplySupported(String bizType) {
        // An empty bizType keeps quick reply on, matching the config default of true.
        if (TextUtils.isEmpty(bizType)) {
            return true;
        }
        return getOptionBoolean("support_quick_reply", bizType, true);
    }

    /**
     * 是否开启相关问题，默认false
     *
     * @param bizType 业务类型
     * @return boolean
     */
    public boolean isRelativeQuestionsEnabled(String bizType) {
        if (TextUtils.isEmpty(bizType)) {
            return false;
        }
        return getOptionBoolean("relative_questions_switch", bizType, false);
    }

    /**
     * 是否开启举报入口
     *
     * @param bizType 业务类型
     * @return boolean
     */
    public boolean isReportHarassmentEnabled(String bizType) {
        // Same pattern as the checks above: false for an empty bizType and for an unset option.
        if (TextUtils.isEmpty(bizType)) {
            return false;
        }
        return getOptionBoolean("report_harassment", bizType, false);
    }

    /**
     * Whether the agent may edit a customer's info (remark) in chats of this business type.
     */
    public boolean isCustomerInfoEditable(String bizType) {
        if (TextUtils.isEmpty(bizType)) {
            return false;
        }
        return getOptionBoolean("edit_customer_info", bizType, false);
    }

    /**
     * 是否支持评价入口
     *
     * @param bizType 业务类型
     * @return boolean
     */
    public boolean isScoreSupported(String bizType) {
        if (TextUtils.isEmpty(bizType)) {
            return false;
        }
        return getOptionBoolean("support_score", bizType, false);
    }

    /**
     * 是否允许非会话状态 点评
     *
     * @param bizType 业务类型
     * @return boolean
     */
    public boolean isOverScoreSupported(String bizType) {
        // The empty check here is on the uid, not on bizType. With no logged-in account the answer
        // is true; otherwise the option is read with default false.
        if (TextUtils.isEmpty(IMPlusAccountManager.getInstance().getUid())) {
            return true;
        }
        return getOptionBoolean("over_support_score", bizType, false);
    }

    /**
     * 是否开启静默邮件入口开关
     *
     * @return boolean
     */
    public boolean isSilenceEmailNoticeEntryEnabled() {
        // Agent-level option: false both without a uid and when unset.
        String key = "send_silence_email_notice_entry";
        String uid = IMPlusAccountManager.getInstance().getUid();
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        return getAgentOptionBoolean(key, uid, false);
    }

    /**
     * 是否开启保险推荐入口
     *
     * @return boolean
     */
    public boolean isInsuranceRecommendationShown(String bizType) {
        if (TextUtils.isEmpty(bizType)) {
            return false;
        }
        return getOptionBoolean("show_insurance_recommendation", bizType, false);
    }

    /**
     * 是否开启邀请页面入口显示
     *
     * @return boolean
     */
    public boolean isInvitePageShown(String bizType) {
        if (TextUtils.isEmpty(bizType)) {
            return false;
        }
        return getOptionBoolean("show_invite_page", bizType, false);
    }

    /**
     * 表情总开关
     *
     * @return boolean
     */
    public boolean isEmojiEnabled() {
        // The two defaults differ: no uid gives true, but a uid with no emojiFlag option gives
        // false.
        String key = "emojiFlag";
        String uid = IMPlusAccountManager.getInstance().getUid();
        if (TextUtils.isEmpty(uid)) {
            return true;
        }
        return getAgentOptionBoolean(key, uid, false);
    }

    /**
     * 商家员工工作时间是否展示，默认true
     *
     * @return boolean
     */
    public boolean isViewWorkTimeEnabled() {
        // Both a missing uid and an unset option give true; only an explicit value other than "Y"
        // hides work time.
        String key = "view_work_time";

        String uid = IMPlusAccountManager.getInstance().getUid();
        if (TextUtils.isEmpty(uid)) {
            return true;
        }
        return getAgentOptionBoolean(key, uid, true);
    }

    public String getServiceCode() {
        return serviceCode;
    }

    /**
     * 是否开启游友入口
     *
     * @return boolean
     */
    public boolean isYouyouSupported(String bizType) {
        // An empty bizType and an unset option both leave this entry on.
        if (TextUtils.isEmpty(bizType)) {
            return true;
        }
        return getOptionBoolean("support_youyou", bizType, true);
    }

    public String getAgentName() {
        return agentName;
    }

    /**
     * 是否开启消息翻译开关
     *
     * @return boolean
     */
    public boolean isMessageTranslateEnabled(String bizType) {
        if (TextUtils.isEmpty(bizType)) {
            return false;
        }
        return getOptionBoolean("translate_message", bizType, false);
    }

    public String getAgentAvatar() {
        return agentAvatar;
    }

    /**
     * 是否开启发送视频校验
     *
     * @return boolean
     */
    public boolean isVideoSendCheckEnabled(String bizType) {
        // false for an empty bizType or an unset option, so video checking stays off unless the
        // config says "Y".
        if (TextUtils.isEmpty(bizType)) {
            return false;
        }
        return getOptionBoolean("ebk_send_video_check", bizType, false);
    }

    public String getAgentNick() {
        return agentNick;
    }

    /**
     * 是否开启发送语音开关，默认true
     *
     * @return boolean
     */
    public boolean isVoiceMessageEnabled(String bizType) {
        // Like isYouyouSupported, this stays on unless the config holds a value other than "Y".
        if (TextUtils.isEmpty(bizType)) {
            return true;
        }
        return getOptionBoolean("send_voice_message", bizType, true);
    }

    /**
     * 配置key值获取，方便函数透传
     *
     * @param optionCode 配置项code
     * @param bizType    业务类型
     * @return String
     */
    private String getOptionValue(String optionCode, String bizType) {
        // Returns the raw value string from the first entry whose owner code equals bizType. It
        // gives null when the config, that entry's list or the code is absent, and also when the
        // code is found with a null value.
        ConfigOptionInfo config = getConfigInfo();
        if (config == null) {
            return null;
        }
        List<ConfigOptionItem> typeOptionList = config.getServiceTypeOptions();
        if (typeOptionList == null || typeOptionList.size() == 0) {
            return null;
        }

        String retValue = null;
        List<ConfigOptionDetail> plist = null;
        // Only the first entry with that owner code is used; if its list is null the method
        // returns null below.
        for (ConfigOptionItem item : typeOptionList) {
            if (TextUtils.equals(item.getOwnerCode(), bizType)) {
                plist = item.getVenOptionList();
                break;
            }
        }

        if (plist == null) return null;

        for (ConfigOptionDetail item : plist) {
            if (TextUtils.equals(optionCode, item.getOptionCode())) {
                retValue = item.getOptionValue();
                break;
            }
        }

        return retValue;
    }

    /**
     * 获取员工的config值读取
     *
     * @param optionKey 配置key
     * @param bizType   员工uid
     * @return boolean true表示开启
     */
    private boolean getAgentOptionBoolean(String optionKey, String bizType, boolean defValue) {
        // The bizType parameter carries the agent uid. It must equal the agent entry's owner code
        // ignoring case, otherwise defValue is returned.
        ConfigOptionInfo config = getConfigInfo();
        if (config == null) {
            return defValue;
        }
        ConfigOptionItem agentOption = config.getAgentOption();
        if (agentOption == null) {
            return defValue;
        }
        if (!StringUtils.isEqualsIgnoreCase(agentOption.getOwnerCode(), bizType)) {
            return defValue;
        }
        // A null option list on a matched agent entry gives the default value.
        List<ConfigOptionDetail> plist = agentOption.getVenOptionList();
        if (plist == null) {
            return defValue;
        }
        for (ConfigOptionDetail item : plist) {
            if (item == null) {
                continue;
            }
            if (TextUtils.equals(optionKey, item.getOptionCode())) {
                // The first detail with the key decides; any value other than "Y" is false even
                // when defValue is true.
                return TextUtils.equals("Y", item.getOptionValue());
            }
        }
        return defValue;
    }

    public String getVersion() {
        return VERSION;
    }

    /**
     * This method and isAlwaysEnabledFor both ignore bizType and answer true.
     */
    public boolean isAlwaysEnabled(String bizType) {
        return true;
    }

    public boolean isAlwaysEnabledFor(String bizType) {
        return true;
    }

    /**
     * No uid gives true; otherwise the default is true, so only an explicit value other than "Y"
     * hides read status.
     */
    public boolean isMsgReadStatusDisplayed(String bizType) {
        if (TextUtils.isEmpty(IMPlusAccountManager.getInstance().getUid())) {
            return true;
        }
        return getOptionBoolean("display_msg_read_status", bizType, true);
    }


    /**
     * sdk是否支持接待人员关闭聊天开关，取配置值的第一位
     *
     * @param bizType 接待业务类型
     * @return boolean
     */
    public boolean isAgentCloseable(String bizType) {
        // Reads the first segment like isCustomerInviteAllowed, but an absent or empty value
        // defaults to true here. "0|1" gives false.
        String optionValue = getOptionValue("agent_closeable_chat", bizType);
        if (!TextUtils.isEmpty(optionValue)) {
            String[] strArray = optionValue.split("\\|");
            if (strArray.length > 0) {
                if (!TextUtils.isEmpty(strArray[0])) {
                    return strArray[0].trim().equals("1");
                }
            }
        }
        return true;
    }

    /**
     * 商家接待人员是否支持自动接待
     *
     * @return boolean
     */
    public boolean isAutoSessionEnabled() {
        return autoSessionEnabled;
    }

    /**
     * 商家接待人员是否支持自动接待
     *
     * @param autoSessionEnabled 是否自动开启会话
     */
    public void setAutoSessionEnabled(boolean autoSessionEnabled) {
        this.autoSessionEnabled = autoSessionEnabled;
    }

    /**
     * 是否支持手动关闭聊天
     *
     * @return manualCloseEnabled 布尔值
     **/
    public boolean isManualCloseEnabled() {
        return manualCloseEnabled;
    }

    public String getLocaleCode() {
        return localeCode;
    }

    public void setLocaleCode(String localeCode) {
        this.localeCode = localeCode;
    }

    public OSType getOsType() {
        // Detection runs once and the result is cached; setOsType overrides it, and setting null
        // makes the next call detect again.
        if (osType == null) {
            if (OSUtils.isEmui()) {
                osType = OSType.EMUI;
            } else {
                osType = OSType.UNKNOW;
            }
        }
        return osType;
    }

    /**
     * 设置是否支持手动关闭聊天
     *
     * @param manualCloseEnabled 是否支持手动关闭聊天
     **/
    public void setManualCloseEnabled(boolean manualCloseEnabled) {
        this.manualCloseEnabled = manualCloseEnabled;
    }

    /**
     * 获取提示语内容，未配置时返回默认的多语言文案
     *
     * @param bizType 业务类型
     * @return String
     */
    public String getPromptMessage(String bizType) {
        // Falls back to the localized default text for an empty bizType and when the option is
        // unset or empty.
        if (TextUtils.isEmpty(bizType)) {
            return SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_prompt_message);
        }
        String result = getOptionValue("prompt_message_content", bizType);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        return SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_prompt_message);
    }

    /**
     * 聊天面板的相关问题显示的条数，默认3
     *
     * @param bizType 业务类型
     * @return int
     */
    public int getRelativeQuestionsSize(String bizType) {
        // The option is used only when it parses to a positive int: "5" gives 5, while "0", "-2",
        // "abc" or a null value give 3.
        ConfigOptionDetail optionDetail = getOptionDetail("relative_questions_size", bizType);
        if (optionDetail != null) {
            try {
                int maxProductCount = Integer.parseInt(optionDetail.getOptionValue());
                if (maxProductCount > 0) {
                    return maxProductCount;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 3;
    }

    public ConfigOptionInfo getConfigInfo() {
        // While the cache is null, AgentRecord is asked again on every call, so a null record is
        // retried until one is found.
        if (configInfo == null) {
            configInfo = AgentRecord.getInstance().getCurrentConfigOptionInfo();
        }
        return configInfo;
    }

    public void setSendEnabled(boolean sendEnabled) {
        this.sendEnabled = sendEnabled;
    }

    public void setSupportEnabled(boolean supportEnabled) {
        this.supportEnabled = supportEnabled;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setAgentName(String name) {
        this.agentName = name;
    }

    public void setAgentAvatar(String avatar) {
        this.agentAvatar = avatar;
    }

    public void setAgentNick(String nick) {
        this.agentNick = nick;
    }

    public void setOnlineModeEnabled(boolean onlineModeEnabled) {
        this.onlineModeEnabled = onlineModeEnabled;
    }

    public void setOfflineModeEnabled(boolean offlineModeEnabled) {
        this.offlineModeEnabled = offlineModeEnabled;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }


    public String getAgentGroup() {
        return agentGroup;
    }

    public void setAgentGroup(String agentGroup) {
        this.agentGroup = agentGroup;
    }

    public void setOsType(OSType osType) {
        this.osType = osType;
    }

    /**
     * UBT模式，初始化参数
     *
     * @return UBTModeType
     */
    public UBTModeType getUbtMode() {
        return ubtMode;
    }

    /**
     * UBT模式，初始化参数
     *
     * @param ubtMode
     */
    public void setUbtMode(UBTModeType ubtMode) {
        this.ubtMode = ubtMode;
    }

    /**
     * 返回配置的角色显示名称，配置值为以角色名称为key的JSON
     *
     * @param bizType  业务类型
     * @param roleName 接待人员角色名称
     * @return String 配置的角色名称
     */
    public String getRoleDisplayName(String bizType, String roleName) {
        // The value is a JSON object keyed by role name: {"manager":"Host"} with roleName manager
        // gives Host. A missing key, an empty value or a parse failure gives null.
        try {
            String value = getOptionValue("role_display_name", bizType);
            if (TextUtils.isEmpty(value)) {
                return null;
            }
            return JSON.parseObject(value).getString(roleName);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取允许的B2MC业务类型集合，配置值以分号分隔
     *
     * @param bizType 业务类型
     * @return List<String>
     */
    public List<String> getAllowedB2mcBizTypes(String bizType) {
        // Splits on semicolons: "A;B" gives [A, B]. Items are not trimmed, and the list from
        // Arrays.asList has a fixed size. An unset value gives null rather than an empty list.
        String result = getOptionValue("allow_b2mc_biztypes_config", bizType);
        if (!TextUtils.isEmpty(result)) {
            return Arrays.asList(result.split(";"));
        }
        return null;
    }

    /**
     * 顾客端会话列表展示配置，配置值为2时返回true
     *
     * @param bizType 业务类型
     * @return boolean
     */
    public boolean isContractorSessionShown(String bizType) {
        // True only for the exact value "2"; "1" or " 2" give false.
        String result = getOptionValue("contractor_msglist_sessionshow", bizType);
        if (!TextUtils.isEmpty(result)) {
            return TextUtils.equals(result, "2");
        }
        return false;
    }


    /**
     * sdk是否支持接待人员关闭聊天开关，取配置值的第二位
     *
     * @param bizType 业务类型
     * @return boolean
     */
    public boolean isAgentCloseableSecond(String bizType) {
        // Reads the second segment of the same option as isAgentCloseable: "1|0" gives false,
        // while a one-segment value keeps true.
        String optionValue = getOptionValue("agent_closeable_chat", bizType);
        if (!TextUtils.isEmpty(optionValue)) {
            String[] strArray = optionValue.split("\\|");
            if (strArray.length > 1) {
                if (!TextUtils.isEmpty(strArray[1])) {
                    return strArray[1].trim().equals("1");
                }
            }
        }
        return true;
    }

    /**
     * 服务端会话列表展示配置，配置值为2时返回true
     *
     * @param bizType 业务类型
     * @return boolean
     */
    public boolean isServerSessionShown(String bizType) {

        // Like isContractorSessionShown, but for the server-side list option; only the exact value
        // "2" gives true.
        String result = getOptionValue("server_msglist_sessionshow", bizType);
        if (!TextUtils.isEmpty(result)) {
            return TextUtils.equals(result, "2");
        }
        return false;
    }

    /**
     * Whether closing a chat asks the customer to score it, default false.
     */
    public boolean isSupportScoreWhenClose(String bizType) {
        // This and the three invite checks below follow one pattern: an empty bizType or an unset
        // option gives false.
        if (TextUtils.isEmpty(bizType)) {
            return false;
        }
        return getOptionBoolean("support_score_when_close", bizType, false);
    }

    /**
     * Whether members may be invited into a group chat of this business type, default false.
     */
    public boolean isSupportInvite(String bizType) {
        if (TextUtils.isEmpty(bizType)) {
            return false;
        }
        return getOptionBoolean("support_invite", bizType, false);
    }

    /**
     * Whether other agents may be invited, default false.
     */
    public boolean isSupportInviteAgent(String bizType) {
        if (TextUtils.isEmpty(bizType)) {
            return false;
        }
        return getOptionBoolean("support_invite_agent", bizType, false);
    }

    /**
     * Whether other vendors may be invited, default false.
     */
    public boolean isSupportInviteVendor(String bizType) {
        if (TextUtils.isEmpty(bizType)) {
            return false;
        }
        return getOptionBoolean("support_invite_vendor", bizType, false);
    }

    /**
     * The "copy and create group" configurations, the pipe-separated items of the option value;
     * empty when the option is not set.
     */
    public List<String> getCopyAndCreateConfigs(String bizType) {
        // A new mutable list is built on each call: "a| |b " gives [a, b], because blank items are
        // dropped and the others are trimmed.
        List<String> configs = new java.util.ArrayList<>();
        String optionValue = getOptionValue("copy_and_create_configs", bizType);
        if (!TextUtils.isEmpty(optionValue)) {
            for (String item : optionValue.split("\\|")) {
                if (!TextUtils.isEmpty(item.trim())) {
                    configs.add(item.trim());
                }
            }
        }
        return configs;
    }

    /**
     * Whether the master agent may leave a group chat, default false.
     */
    public boolean isMasterAgentCanExitGroup(String bizType) {
        if (TextUtils.isEmpty(bizType)) {
            return false;
        }
        return getOptionBoolean("master_agent_exit_group", bizType, false);
    }

    /**
     * Whether an ordinary agent may leave a group chat, default true.
     */
    public boolean isOrdinaryAgentCanExitGroup(String bizType) {
        // Unlike the master-agent check above, an empty bizType or an unset option allows ordinary
        // agents to leave.
        if (TextUtils.isEmpty(bizType)) {
            return true;
        }
        return getOptionBoolean("ordinary_agent_exit_group", bizType, true);
    }

}
