/*
 * Adds only a private description field set to an invite placeholder text.
 */
package com.ctrip.implus.lib.model;

public class FakeGroupMemberAdd extends GroupMember{
    private String description = "place holder invite";
}
