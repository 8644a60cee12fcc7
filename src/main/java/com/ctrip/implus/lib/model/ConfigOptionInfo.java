/*
 * Bundles option items at three levels: one item for the agent itself plus lists for service types
 * and skill groups. AgentInfo holds it through its configOptionInfo field.
 */
package com.ctrip.implus.lib.model;

import java.util.List;

/**
 * AgentInfo中的配置信息内容
 */
public class ConfigOptionInfo {

    /**
     * A single item, while the other two levels hold lists of items.
     */
    private ConfigOptionItem agentOption;//座席
    private List<ConfigOptionItem> serviceTypeOptions;//服务域
    private List<ConfigOptionItem> skillGroupOptions;//技能组

    public ConfigOptionItem getAgentOption() {
        return agentOption;
    }

    public List<ConfigOptionItem> getServiceTypeOptions() {
        return serviceTypeOptions;
    }

    public List<ConfigOptionItem> getSkillGroupOptions() {
        return skillGroupOptions;
    }

    public void setAgentOption(ConfigOptionItem agentOption) {
        this.agentOption = agentOption;
    }

    public void setServiceTypeOptions(List<ConfigOptionItem> serviceTypeOptions) {
        this.serviceTypeOptions = serviceTypeOptions;
    }

    public void setSkillGroupOptions(List<ConfigOptionItem> skillGroupOptions) {
        this.skillGroupOptions = skillGroupOptions;
    }
}
