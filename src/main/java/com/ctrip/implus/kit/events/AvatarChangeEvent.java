package com.ctrip.implus.kit.events;

/**
 * Carries a new avatar path, stored unchanged in a public field.
 */
public class AvatarChangeEvent {
    public String avatarPath;

    public AvatarChangeEvent(String avatar) {
        this.avatarPath = avatar;
    }
}
