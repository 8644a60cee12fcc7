/*
 * Adds only a private description field set to a delete placeholder text.
 */
package com.ctrip.implus.lib.model;

public class FakeGroupMemberDel extends GroupMember {
    private String description = "place holder delete";
}
