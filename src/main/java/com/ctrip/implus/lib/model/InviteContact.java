/*
 * A Contact with invite details added: a job position, a name that includes a role, the skill
 * group object and the skill group's full name. Each field is a plain value with a getter and
 * setter and no checks.
 */
package com.ctrip.implus.lib.model;

import com.ctrip.implus.lib.network.model.SkillGroup;

public class InviteContact extends Contact {
    /**
     * Stored as free text; nothing here checks it against a fixed set of positions.
     */
    private String jobPosition;//职位定义
    private String nameWithRole;
    private SkillGroup skillGroup;
    private String skillGroupFullName;

    public String getJobPosition() {
        return jobPosition;
    }

    public String getNameWithRole() {
        return nameWithRole;
    }

    public SkillGroup getSkillGroup() {
        return skillGroup;
    }

    public String getSkillGroupFullName() {
        return skillGroupFullName;
    }

    public void setJobPosition(String jobPosition) {
        this.jobPosition = jobPosition;
    }

    public void setNameWithRole(String nameWithRole) {
        this.nameWithRole = nameWithRole;
    }

    public void setSkillGroup(SkillGroup skillGroup) {
        this.skillGroup = skillGroup;
    }

    public void setSkillGroupFullName(String skillGroupFullName) {
        this.skillGroupFullName = skillGroupFullName;
    }
}
