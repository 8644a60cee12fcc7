/*
 * Holds a group member's three role values as plain strings, exactly as received. Nothing here
 * checks them against the listed constants, so any string the server sends is kept. MemberInfo
 * passes it on to its GroupMember.
 */
package com.ctrip.implus.lib.network.model;

/**
 * A group member's roles: its type (ROLETYPE_AGENT, ROLETYPE_ROBOT...), identity (IDENTITY_OP, IDENTITY_B...) and right (RIGHT_MASTER, RIGHT_BASIC).
 */
public class RolesV2 {

    private String type;
    private String identity;
    private String right;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getRight() {
        return right;
    }

    public void setRight(String right) {
        this.right = right;
    }
}
