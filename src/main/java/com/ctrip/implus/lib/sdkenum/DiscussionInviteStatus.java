/*
 * Open or closed state of a discussion invite, with CLOSED coded 1 and OPENED coded 0.
 */
package com.ctrip.implus.lib.sdkenum;

public enum DiscussionInviteStatus {
    CLOSED(1), OPENED(0);

    private int value = 0;

    private DiscussionInviteStatus(int value) {
        this.value = value;
    }

    /**
     * Despite its name this is a lookup, not a mutator. It scans values() for a matching code and
     * returns OPENED when none matches, for example for 2.
     */
    public static DiscussionInviteStatus setValue(int value) {
        for (DiscussionInviteStatus tmp : DiscussionInviteStatus.values()) {
            if (value == tmp.getValue()) {
                return tmp;
            }
        }

        return OPENED;
    }

    public int getValue() {
        return this.value;
    }

}
