/*
 * Holds a vendor agent's profile and settings as parsed from a network response, and turns them
 * into the app's AgentInfo through toBusinessModel. Identity fields and most lists are copied
 * across as they are, so AgentInfo shares the same list objects. The raw venAgentOption JSON is
 * read only when toBusinessModel runs. Three keys are pulled out of it and parsed with fastjson
 * into ConfigOption objects. These are converted to ConfigOptionItem and gathered in one
 * ConfigOptionInfo. Setters store values directly with no checks, so a field left unset stays
 * null, 0 or false.
 */
package com.ctrip.implus.lib.network.model;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.model.ConfigOptionInfo;
import com.ctrip.implus.lib.model.ConfigOptionItem;

import java.util.ArrayList;
import java.util.List;

public class VenAgent {

    /**
     * agent元信息
     */
    private long id;
    private String loginName; //login name
    private String agentRefId;
    private String ctripUid;
    private String nickname;
    private String avatar;

    /**
     * buId is an int and is 0 when never set; toBusinessModel copies it as it is.
     */
    private int buId;


    /**
     * serviceLimit lives only here and in toString output; toBusinessModel copies neither it nor
     * the four boxed flags below.
     */
    private int serviceLimit;
    /**
     * Boxed Boolean flags stay null when never set, and their getters return that null; unboxing
     * one into a boolean would throw NullPointerException.
     */
    private Boolean imUserMessageShow;
    private Boolean imEnterSendMsg;
    private Boolean imAutoMatchKnowledgeBase;
    private Boolean imOverConversation;
    /**
     * List setters and getters store and return the same list object. A change made through one
     * reference therefore shows through every holder, including the AgentInfo built from this
     * object.
     */
    private List<SkillGroupDTO> skillGroups;
    /**
     * toBusinessModel passes these biz type lists to AgentInfo unchanged; disableCommentBizTypes
     * is not passed there and is reachable only through its getter.
     */
    private List<String> c2BCloseTransferMasterAgentBizTypes;
    private List<String> o2BNotAllowCloseBizTypes;
    /**
     * Primitive flags such as disableSetting and the two tab flags are false when never set,
     * unlike the boxed flags above.
     */
    private boolean disableSetting;
    private List<String> bizTypesAllowActiveWhenClose;
    private List<String> url2CardDomains;
    private boolean showSingleChatTab; //是否显示单聊tab
    private boolean showSystemNoticeTab; //是否显示系统消息tab
    private List<String> disableCommentBizTypes;
    private List<String> systemNoticeBizTypes; //系统消息中的 businessType
    private List<String> departments;


    private String locale;
    private String localeName;
    private String email;
    /**
     * Kept as an untyped JSON object. toBusinessModel looks up only the keys
     * serviceTypeOptionList, skillGroupOptionList and agentOption in it.
     */
    private JSONObject venAgentOption;

    public String getAgentRefId() {
        return agentRefId;
    }

    public String getAvatar() {
        return avatar;
    }

    public List<String> getBizTypesAllowActiveWhenClose() {
        return bizTypesAllowActiveWhenClose;
    }

    public int getBuId() {
        return buId;
    }

    public List<String> getC2BCloseTransferMasterAgentBizTypes() {
        return c2BCloseTransferMasterAgentBizTypes;
    }

    public String getCtripUid() {
        return ctripUid;
    }

    public List<String> getDepartments() {
        return departments;
    }

    public List<String> getDisableCommentBizTypes() {
        return disableCommentBizTypes;
    }

    public String getEmail() {
        return email;
    }

    public long getId() {
        return id;
    }

    public Boolean getImAutoMatchKnowledgeBase() {
        return imAutoMatchKnowledgeBase;
    }

    public Boolean getImEnterSendMsg() {
        return imEnterSendMsg;
    }

    public Boolean getImOverConversation() {
        return imOverConversation;
    }

    public Boolean getImUserMessageShow() {
        return imUserMessageShow;
    }

    public String getLocale() {
        return locale;
    }

    public String getLocaleName() {
        return localeName;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getNickname() {
        return nickname;
    }

    public List<String> getO2BNotAllowCloseBizTypes() {
        return o2BNotAllowCloseBizTypes;
    }

    public int getServiceLimit() {
        return serviceLimit;
    }

    public List<SkillGroupDTO> getSkillGroups() {
        return skillGroups;
    }

    public List<String> getSystemNoticeBizTypes() {
        return systemNoticeBizTypes;
    }

    public List<String> getUrl2CardDomains() {
        return url2CardDomains;
    }

    public JSONObject getVenAgentOption() {
        return venAgentOption;
    }

    public boolean isDisableSetting() {
        return disableSetting;
    }

    public boolean isShowSingleChatTab() {
        return showSingleChatTab;
    }

    public boolean isShowSystemNoticeTab() {
        return showSystemNoticeTab;
    }

    public void setAgentRefId(String agentRefId) {
        this.agentRefId = agentRefId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBizTypesAllowActiveWhenClose(List<String> bizTypesAllowActiveWhenClose) {
        this.bizTypesAllowActiveWhenClose = bizTypesAllowActiveWhenClose;
    }

    public void setBuId(int buId) {
        this.buId = buId;
    }

    public void setC2BCloseTransferMasterAgentBizTypes(List<String> c2BCloseTransferMasterAgentBizTypes) {
        this.c2BCloseTransferMasterAgentBizTypes = c2BCloseTransferMasterAgentBizTypes;
    }

    public void setCtripUid(String ctripUid) {
        this.ctripUid = ctripUid;
    }

    public void setDepartments(List<String> departments) {
        this.departments = departments;
    }

    public void setDisableCommentBizTypes(List<String> disableCommentBizTypes) {
        this.disableCommentBizTypes = disableCommentBizTypes;
    }

    public void setDisableSetting(boolean disableSetting) {
        this.disableSetting = disableSetting;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImAutoMatchKnowledgeBase(Boolean imAutoMatchKnowledgeBase) {
        this.imAutoMatchKnowledgeBase = imAutoMatchKnowledgeBase;
    }

    public void setImEnterSendMsg(Boolean imEnterSendMsg) {
        this.imEnterSendMsg = imEnterSendMsg;
    }

    public void setImOverConversation(Boolean imOverConversation) {
        this.imOverConversation = imOverConversation;
    }

    public void setImUserMessageShow(Boolean imUserMessageShow) {
        this.imUserMessageShow = imUserMessageShow;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setLocaleName(String localeName) {
        this.localeName = localeName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setO2BNotAllowCloseBizTypes(List<String> o2BNotAllowCloseBizTypes) {
        this.o2BNotAllowCloseBizTypes = o2BNotAllowCloseBizTypes;
    }

    public void setServiceLimit(int serviceLimit) {
        this.serviceLimit = serviceLimit;
    }

    public void setShowSingleChatTab(boolean showSingleChatTab) {
        this.showSingleChatTab = showSingleChatTab;
    }

    public void setShowSystemNoticeTab(boolean showSystemNoticeTab) {
        this.showSystemNoticeTab = showSystemNoticeTab;
    }

    public void setSkillGroups(List<SkillGroupDTO> skillGroups) {
        this.skillGroups = skillGroups;
    }

    public void setSystemNoticeBizTypes(List<String> systemNoticeBizTypes) {
        this.systemNoticeBizTypes = systemNoticeBizTypes;
    }

    public void setUrl2CardDomains(List<String> url2CardDomains) {
        this.url2CardDomains = url2CardDomains;
    }

    public void setVenAgentOption(JSONObject venAgentOption) {
        this.venAgentOption = venAgentOption;
    }

    @NonNull
    public com.ctrip.implus.lib.model.AgentInfo toBusinessModel() {
        com.ctrip.implus.lib.model.AgentInfo agentInfo = new com.ctrip.implus.lib.model.AgentInfo();
        agentInfo.setId(id);
        agentInfo.setAgentRefId(agentRefId);
        agentInfo.setCtripUid(ctripUid);
        agentInfo.setLoginName(loginName);
        agentInfo.setNickName(nickname);
        agentInfo.setAvatar(avatar);
        agentInfo.setBuId(buId);
        agentInfo.setDisableSetting(disableSetting);
        // The tab flags are renamed on the way: showSingleChatTab feeds setShowSingleChat, and
        // showSystemNoticeTab feeds setShowSystemNotify. systemNoticeBizTypes follows as the
        // notify biz types.
        agentInfo.setShowSingleChat(showSingleChatTab);
        agentInfo.setShowSystemNotify(showSystemNoticeTab);
        agentInfo.setSystemNotifyBizTypes(systemNoticeBizTypes);

        agentInfo.setC2BCloseTransferMasterAgentBizTypes(c2BCloseTransferMasterAgentBizTypes);
        agentInfo.setO2BNotAllowCloseBizTypes(o2BNotAllowCloseBizTypes);
        agentInfo.setBizTypesAllowActiveWhenClose(bizTypesAllowActiveWhenClose);

        agentInfo.setUrl2CardDomains(url2CardDomains);

        agentInfo.setDepartments(departments);

        agentInfo.setLocale(locale);
        agentInfo.setLocaleName(localeName);
        agentInfo.setEmail(email);

        if (venAgentOption != null) {
            // fastjson returns null for a missing key here, which leaves serviceTypeOptions null
            // and skips the service type block below.
            JSONArray serviceTypeOptionArray = venAgentOption.getJSONArray("serviceTypeOptionList");
            List<ConfigOption> serviceTypeOptions = null;
            if (serviceTypeOptionArray != null) {
                // The array is serialized back to text and parsed again, so that each element
                // becomes a typed ConfigOption.
                serviceTypeOptions = JSON.parseArray(serviceTypeOptionArray.toJSONString(), ConfigOption.class);
            }

            // Looked up on its own, so either list may be present without the other.
            JSONArray skillGroupOptionArray = venAgentOption.getJSONArray("skillGroupOptionList");
            List<ConfigOption> skillGroupOptions = null;
            if (skillGroupOptionArray != null) {
                skillGroupOptions = JSON.parseArray(skillGroupOptionArray.toJSONString(), ConfigOption.class);
            }

            ConfigOptionInfo configOptionInfo = new ConfigOptionInfo();

            // agentOption is read as a single object rather than a list; when it is absent,
            // configOptionInfo gets no agent option.
            ConfigOption configOption = venAgentOption.getObject("agentOption", ConfigOption.class);
            if (configOption != null) {
                ConfigOptionItem configOptionItem = configOption.toBusinessModel();
                configOptionInfo.setAgentOption(configOptionItem);
            }

            // An empty list is treated like a missing one, and setServiceTypeOptions is not called
            // for it.
            if (serviceTypeOptions != null && serviceTypeOptions.size() > 0) {
                List<ConfigOptionItem> optionItems = new ArrayList<>();
                for (ConfigOption temp : serviceTypeOptions) {
                    // Null entries, such as a JSON null in the array, are dropped: [a, null, b]
                    // yields two items. A list holding only nulls still sets an empty list.
                    if (temp != null) {
                        optionItems.add(temp.toBusinessModel());
                    }
                }
                configOptionInfo.setServiceTypeOptions(optionItems);
            }

            // The skill group block follows the same rules: a null or empty list skips the setter,
            // and null entries are dropped.
            if (skillGroupOptions != null && skillGroupOptions.size() > 0) {
                List<ConfigOptionItem> optionItems = new ArrayList<>();
                for (ConfigOption temp : skillGroupOptions) {
                    if (temp != null) {
                        optionItems.add(temp.toBusinessModel());
                    }
                }
                configOptionInfo.setSkillGroupOptions(optionItems);
            }

            // Set once after all three parts are done, so AgentInfo receives the finished
            // ConfigOptionInfo; any part whose source was missing is simply left unset.
            agentInfo.setConfigOptionInfo(configOptionInfo);
        }



        return agentInfo;
    }

    /**
     * Prints every field except locale, localeName and email; venAgentOption appears as its JSON
     * text between quotes.
     */
    @Override
    public String toString() {
        return "VenAgent{" +
                "id=" + id +
                ", loginName='" + loginName + '\'' +
                ", agentRefId='" + agentRefId + '\'' +
                ", ctripUid='" + ctripUid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", buId=" + buId +
                ", serviceLimit=" + serviceLimit +
                ", imUserMessageShow=" + imUserMessageShow +
                ", imEnterSendMsg=" + imEnterSendMsg +
                ", imAutoMatchKnowledgeBase=" + imAutoMatchKnowledgeBase +
                ", imOverConversation=" + imOverConversation +
                ", skillGroups=" + skillGroups +
                ", c2BCloseTransferMasterAgentBizTypes=" + c2BCloseTransferMasterAgentBizTypes +
                ", o2BNotAllowCloseBizTypes=" + o2BNotAllowCloseBizTypes +
                ", disableSetting=" + disableSetting +
                ", bizTypesAllowActiveWhenClose=" + bizTypesAllowActiveWhenClose +
                ", url2CardDomains=" + url2CardDomains +
                ", showSingleChatTab=" + showSingleChatTab +
                ", showSystemNoticeTab=" + showSystemNoticeTab +
                ", disableCommentBizTypes=" + disableCommentBizTypes +
                ", systemNoticeBizTypes=" + systemNoticeBizTypes +
                ", departments=" + departments +
                ", venAgentOption='" + venAgentOption + '\'' +
                '}';
    }

    /**
     * A skill group the vendor agent is in.
     */
    public static class SkillGroupDTO {

        /**
         * Nothing in VenAgent reads code or name; other code reaches them only through
         * getSkillGroups.
         */
        private String code;
        private String name;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
