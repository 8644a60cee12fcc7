/*
 * Plain data holder with a full positional constructor and a getter and setter for each field. It
 * has no logic and checks nothing, so whatever a setter receives is what the getter returns.
 */
package com.ctrip.implus.lib.database.model;

/**
 * The signed-in agent as table agent stores it (see AgentDao); lists are kept as JSON text.
 */
public class Agent {
    /**
     * Boxed, so it can be null, as it is on an Agent built with the no-arg constructor.
     */
    private Long id;
    /**
     * A primitive long, so it is never null and reads 0 until set.
     */
    private long agentId;
    private String agentRefId;
    private String agentUid;
    private String loginName;
    private String nickName;
    private String avatar;
    /**
     * Kept as raw text; any parsing or serializing happens outside this class.
     */
    private String skillGroups;
    /**
     * buId and serviceLimit are boxed Longs and may be null; unboxing a null into long throws
     * NullPointerException.
     */
    private Long buId;
    private Long serviceLimit;
    /**
     * The Boolean fields may be null. Code that tests them in an if or unboxes them to boolean
     * must check for null first, or it throws NullPointerException.
     */
    private Boolean imUserMessageShow;
    private Boolean imEnterSendMessage;
    private Boolean imAutoMatchKnowledgeBase;
    /**
     * The bizTypes strings, like the other text fields, are stored as given; this class neither
     * splits nor validates them.
     */
    private String c2bCloseTransferMasterBizTypes;
    private String o2bNotAllowCloseBizTypes;
    private Boolean disableSetting;
    private String bizTypeAllowActiveWhenClose;
    private Boolean showSingleChatTab;
    private Boolean showSystemNoticeTab;
    private String disableCommentBizType;
    private String systemNotifyBizTypes;
    private String urlToCardDomains;
    private String departments;
    private String optionConfig;
    /**
     * Boxed like the other optional fields, so extraInt may be null.
     */
    private Integer extraInt;
    private String extraStr;

    /**
     * Leaves every reference field null and agentId at 0.
     */
    public Agent() {
    }

    /**
     * Arguments follow the field declaration order exactly. Many neighbours share a type, in runs
     * of String and Boolean, so swapping two of them still compiles but stores values in the wrong
     * fields.
     */
    public Agent(Long id, long agentId, String agentRefId, String agentUid, String loginName, String nickName, String avatar, String skillGroups, Long buId, Long serviceLimit, Boolean imUserMessageShow, Boolean imEnterSendMessage, Boolean imAutoMatchKnowledgeBase, String c2bCloseTransferMasterBizTypes, String o2bNotAllowCloseBizTypes, Boolean disableSetting, String bizTypeAllowActiveWhenClose, Boolean showSingleChatTab, Boolean showSystemNoticeTab, String disableCommentBizType, String systemNotifyBizTypes, String urlToCardDomains, String departments, String optionConfig, Integer extraInt, String extraStr) {
        this.id = id;
        this.agentId = agentId;
        this.agentRefId = agentRefId;
        this.agentUid = agentUid;
        this.loginName = loginName;
        this.nickName = nickName;
        this.avatar = avatar;
        this.skillGroups = skillGroups;
        this.buId = buId;
        this.serviceLimit = serviceLimit;
        this.imUserMessageShow = imUserMessageShow;
        this.imEnterSendMessage = imEnterSendMessage;
        this.imAutoMatchKnowledgeBase = imAutoMatchKnowledgeBase;
        this.c2bCloseTransferMasterBizTypes = c2bCloseTransferMasterBizTypes;
        this.o2bNotAllowCloseBizTypes = o2bNotAllowCloseBizTypes;
        this.disableSetting = disableSetting;
        this.bizTypeAllowActiveWhenClose = bizTypeAllowActiveWhenClose;
        this.showSingleChatTab = showSingleChatTab;
        this.showSystemNoticeTab = showSystemNoticeTab;
        this.disableCommentBizType = disableCommentBizType;
        this.systemNotifyBizTypes = systemNotifyBizTypes;
        this.urlToCardDomains = urlToCardDomains;
        this.departments = departments;
        this.optionConfig = optionConfig;
        this.extraInt = extraInt;
        this.extraStr = extraStr;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Returns a primitive, so an agent whose id was never set reads as 0 rather than null.
     */
    public long getAgentId() {
        return agentId;
    }

    public void setAgentId(long agentId) {
        this.agentId = agentId;
    }

    public String getAgentRefId() {
        return agentRefId;
    }

    public void setAgentRefId(String agentRefId) {
        this.agentRefId = agentRefId;
    }

    public String getAgentUid() {
        return agentUid;
    }

    public void setAgentUid(String agentUid) {
        this.agentUid = agentUid;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSkillGroups() {
        return skillGroups;
    }

    public void setSkillGroups(String skillGroups) {
        this.skillGroups = skillGroups;
    }

    public Long getBuId() {
        return buId;
    }

    public void setBuId(Long buId) {
        this.buId = buId;
    }

    /**
     * May return null; callers comparing it with a count must handle that before unboxing.
     */
    public Long getServiceLimit() {
        return serviceLimit;
    }

    public void setServiceLimit(Long serviceLimit) {
        this.serviceLimit = serviceLimit;
    }

    /**
     * Returns the boxed value unchanged, which may be null.
     */
    public Boolean getImUserMessageShow() {
        return imUserMessageShow;
    }

    public void setImUserMessageShow(Boolean imUserMessageShow) {
        this.imUserMessageShow = imUserMessageShow;
    }

    public Boolean getImEnterSendMessage() {
        return imEnterSendMessage;
    }

    public void setImEnterSendMessage(Boolean imEnterSendMessage) {
        this.imEnterSendMessage = imEnterSendMessage;
    }

    public Boolean getImAutoMatchKnowledgeBase() {
        return imAutoMatchKnowledgeBase;
    }

    public void setImAutoMatchKnowledgeBase(Boolean imAutoMatchKnowledgeBase) {
        this.imAutoMatchKnowledgeBase = imAutoMatchKnowledgeBase;
    }

    public String getC2bCloseTransferMasterBizTypes() {
        return c2bCloseTransferMasterBizTypes;
    }

    public void setC2bCloseTransferMasterBizTypes(String c2bCloseTransferMasterBizTypes) {
        this.c2bCloseTransferMasterBizTypes = c2bCloseTransferMasterBizTypes;
    }

    public String getO2bNotAllowCloseBizTypes() {
        return o2bNotAllowCloseBizTypes;
    }

    public void setO2bNotAllowCloseBizTypes(String o2bNotAllowCloseBizTypes) {
        this.o2bNotAllowCloseBizTypes = o2bNotAllowCloseBizTypes;
    }

    /**
     * May return null, like the other Boolean getters.
     */
    public Boolean getDisableSetting() {
        return disableSetting;
    }

    public void setDisableSetting(Boolean disableSetting) {
        this.disableSetting = disableSetting;
    }

    public String getBizTypeAllowActiveWhenClose() {
        return bizTypeAllowActiveWhenClose;
    }

    public void setBizTypeAllowActiveWhenClose(String bizTypeAllowActiveWhenClose) {
        this.bizTypeAllowActiveWhenClose = bizTypeAllowActiveWhenClose;
    }

    public Boolean getShowSingleChatTab() {
        return showSingleChatTab;
    }

    public void setShowSingleChatTab(Boolean showSingleChatTab) {
        this.showSingleChatTab = showSingleChatTab;
    }

    public Boolean getShowSystemNoticeTab() {
        return showSystemNoticeTab;
    }

    public void setShowSystemNoticeTab(Boolean showSystemNoticeTab) {
        this.showSystemNoticeTab = showSystemNoticeTab;
    }

    public String getDisableCommentBizType() {
        return disableCommentBizType;
    }

    public void setDisableCommentBizType(String disableCommentBizType) {
        this.disableCommentBizType = disableCommentBizType;
    }

    public String getSystemNotifyBizTypes() {
        return systemNotifyBizTypes;
    }

    public void setSystemNotifyBizTypes(String systemNotifyBizTypes) {
        this.systemNotifyBizTypes = systemNotifyBizTypes;
    }

    public String getUrlToCardDomains() {
        return urlToCardDomains;
    }

    public void setUrlToCardDomains(String urlToCardDomains) {
        this.urlToCardDomains = urlToCardDomains;
    }

    public String getDepartments() {
        return departments;
    }

    public void setDepartments(String departments) {
        this.departments = departments;
    }

    /**
     * Returns the stored text as is, with no parsing and no default applied.
     */
    public String getOptionConfig() {
        return optionConfig;
    }

    public void setOptionConfig(String optionConfig) {
        this.optionConfig = optionConfig;
    }

    public Integer getExtraInt() {
        return extraInt;
    }

    public void setExtraInt(Integer extraInt) {
        this.extraInt = extraInt;
    }

    public String getExtraStr() {
        return extraStr;
    }

    public void setExtraStr(String extraStr) {
        // Stores the reference as given; null is accepted.
        this.extraStr = extraStr;
    }
}
