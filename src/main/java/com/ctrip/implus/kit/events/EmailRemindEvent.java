/*
 * Carries the email reminder switch state together with the email address it applies to.
 */
package com.ctrip.implus.kit.events;

/**
 * 邮件提醒开关
 */

public class EmailRemindEvent {
    public String email;
    public Boolean isOpenEmailRemind;

    public EmailRemindEvent(Boolean isOpenEmailRemind, String email) {
        this.isOpenEmailRemind = isOpenEmailRemind;
        this.email = email;
    }
}
