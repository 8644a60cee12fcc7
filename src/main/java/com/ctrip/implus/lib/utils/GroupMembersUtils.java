/*
 * Classifies group members by the type, right and identity strings of their RolesV2, and builds
 * invite entries from them. The filter methods walk a member list and keep the members that pass
 * one of the role predicates. Most member-level predicates return false for a null member or null
 * roles before comparing any strings. The master and ordinary vendor checks both require type
 * ROLETYPE_AGENT and identity IDENTITY_B and differ only in the right string, so the vendor-agent
 * check is their union. The invite conversion uses the same predicates to pick a role label, and
 * the group-owner check combines the master-vendor predicate with the logged-in account id.
 */
package com.ctrip.implus.lib.utils;

import android.text.TextUtils;

import com.ctrip.implus.lib.R;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.manager.SharkI18NManagerLib;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.InviteContact;
import com.ctrip.implus.lib.network.model.RolesV2;

import java.util.ArrayList;
import java.util.List;

public class GroupMembersUtils {
    /**
     * Returns null, not an empty list, for input that CollectionUtils reports as empty, while a
     * non-empty input with no match yields an empty list, so callers must handle both. It keeps
     * members of type ROLETYPE_AGENT with identity IDENTITY_OP or IDENTITY_S, in input order.
     */
    public static List<GroupMember> getCtripAgents(List<GroupMember> list) {
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        List<GroupMember> resultList = new ArrayList<>();
        for (GroupMember groupMember:list) {
            if (isCtripAgent(groupMember)) {
                resultList.add(groupMember);
            }
        }
        return resultList;
    }

    /**
     * Same null-versus-empty contract as the agent filter above; keeps only members whose right is
     * RIGHT_MASTER, type ROLETYPE_AGENT and identity IDENTITY_B.
     */
    public static List<GroupMember> getMasterVendorAgents(List<GroupMember> list) {
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        List<GroupMember> resultList = new ArrayList<>();
        for (GroupMember groupMember:list) {
            if (isMasterVendorAgent(groupMember)) {
                resultList.add(groupMember);
            }
        }
        return resultList;
    }

    /**
     * Same filtering pattern and null contract, using the RIGHT_BASIC vendor predicate.
     */
    private static List<GroupMember> getOrdinaryVendorAgents(List<GroupMember> list){
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        List<GroupMember> resultList = new ArrayList<>();
        for (GroupMember groupMember:list){
            if(isOrdinaryVendorAgent(groupMember)){
                resultList.add(groupMember);
            }
        }
        return resultList;
    }

    /**
     * Keeps members of type ROLETYPE_ROBOT, whatever their right or identity.
     */
    public static List<GroupMember> getRobots(List<GroupMember> list) {
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        List<GroupMember> resultList = new ArrayList<>();
        for (GroupMember groupMember:list) {
            if (isRobot(groupMember)) {
                resultList.add(groupMember);
            }
        }
        return resultList;
    }

    /**
     * The member must be non-null because its user id is read first. The nick falls back from
     * remark name to user nickname to StringUtils.encryptUID of the user id; for example, an empty
     * remark and a nickname of "Lee" give the nick "Lee". The role-tagged name is the localized
     * role label, then " | ", then the nick.
     */
    public static InviteContact groupMember2InviteContact(GroupMember groupMember) {
        InviteContact inviteContact = new InviteContact();
        inviteContact.setContactId(groupMember.getUserId());
        String nick;
        // 群成员备注优先级最高
        if(!TextUtils.isEmpty(groupMember.getRemarkName())){
            nick = groupMember.getRemarkName();
        } else if (!TextUtils.isEmpty(groupMember.getUserNickName())){
            nick = groupMember.getUserNickName();
        } else {
            nick = StringUtils.encryptUID(groupMember.getUserId());
        }
        inviteContact.setNick(nick);
        // Customer is tested first, but each branch needs a different identity string, so at most
        // one branch can match; robots and platform agents fall through and get no nameWithRole.
        if (isCustomer(groupMember)) {
            inviteContact.setNameWithRole(SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_visitor) + " | "+ nick);
        } else if (isMasterVendorAgent(groupMember)) {
            inviteContact.setNameWithRole(SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_main_customer_service) + " | "+ nick);
        } else if (isOrdinaryVendorAgent(groupMember)) {
            inviteContact.setNameWithRole(SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_customer_service) + " | "+ nick);
        }
        inviteContact.setAvatar(groupMember.getUserAvatar());
        return inviteContact;
    }

    /**
     * Stops at the first member passing the platform agent predicate; a list that CollectionUtils
     * reports as empty yields false.
     */
    public static boolean isAgentServerExist(List<GroupMember> memberList) {
        if (CollectionUtils.isNotEmpty(memberList)) {
            for (GroupMember groupMember:memberList) {
                if (isCtripAgent(groupMember)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断成员角色是否为平台运营或平台客服
     * @param groupMember 角色成员
     * @return true：成员角色为平台运营/平台客服
     */
    public static boolean isCtripAgent(GroupMember groupMember) {
        if (groupMember == null) {
            return false;
        }
        RolesV2 roles = groupMember.getRolesV2();
        // Roles must be non-null, the type must be ROLETYPE_AGENT and the identity one of two
        // values; right is not consulted, so both master and basic agents match.
        if (roles != null && StringUtils.isEquals(roles.getType(), "ROLETYPE_AGENT")
                && (StringUtils.isEquals(roles.getIdentity(), "IDENTITY_OP") || StringUtils.isEquals(roles.getIdentity(), "IDENTITY_S"))) {
            return true;
        }
        return false;
    }

    /**
     * 判断成员角色是否为访客
     *
     * @param groupMember 当前成员
     * @return true：成员角色为访客
     */
    public static boolean isCustomer(GroupMember groupMember) {
        if (groupMember == null) {
            return false;
        }
        RolesV2 rolesV2 = groupMember.getRolesV2();
        // Only identity is compared; type and right are ignored.
        return rolesV2 != null && StringUtils.isEquals(rolesV2.getIdentity(), "IDENTITY_CUSTOMER");
    }

    public static boolean isGroupOwner(List<GroupMember> groupMemberList) {
        // A null or empty list returns false before the account manager is consulted.
        if (groupMemberList == null || groupMemberList.size() <= 0) {
            return false;
        }
        for (GroupMember member:groupMemberList){
            // 先判断是不是自己，再判断是不是服务号主账号
            if(IMPlusAccountManager.getInstance().getUid().equalsIgnoreCase(member.getUserId())&&isMasterVendorAgent(member)){
                return true;
            }
        }
        return false;
    }

    /**
     * 判断成员角色是否为平台主运营/主客服
     * @param groupMember 角色成员
     * @return true：成员角色为平台主运营/主客服
     */
    public static boolean isMasterCtripAgent(GroupMember groupMember) {
        if (groupMember == null) {
            return false;
        }
        RolesV2 roles = groupMember.getRolesV2();
        // Narrows the platform-agent rule to right RIGHT_MASTER.
        if (roles != null
                && StringUtils.isEquals(roles.getType(), "ROLETYPE_AGENT")
                && StringUtils.isEquals(roles.getRight(), "RIGHT_MASTER")
                && (StringUtils.isEquals(roles.getIdentity(), "IDENTITY_OP")
                    || StringUtils.isEquals(roles.getIdentity(), "IDENTITY_S"))) {
            return true;
        }
        return false;
    }

    /**
     * 判断成员角色是否为商家服务号 or 商家主账号
     *
     * @param groupMember 当前成员
     * @return true 表示 商家主账号，false 表示非商家主账号
     */
    public static boolean isMasterVendorAgent(GroupMember groupMember) {
        if (groupMember == null) {
            return false;
        }
        RolesV2 rolesV2 = groupMember.getRolesV2();
        // Delegates to the RolesV2 overload, which handles null roles itself.
        return isMasterVendorAgent(rolesV2);
    }

    /**
     * 判断成员角色是否为平台普通运营/客服
     * @param groupMember 角色成员
     * @return true：成员角色为平台普通运营/客服
     */
    public static boolean isOrdinaryCtripAgent(GroupMember groupMember) {
        if (groupMember == null) {
            return false;
        }
        RolesV2 roles = groupMember.getRolesV2();
        // Mirrors the master variant with right RIGHT_BASIC; an agent whose right is neither value
        // passes neither check but still passes the broader agent check.
        if (roles != null
                && StringUtils.isEquals(roles.getType(), "ROLETYPE_AGENT")
                && StringUtils.isEquals(roles.getRight(), "RIGHT_BASIC")
                && (StringUtils.isEquals(roles.getIdentity(), "IDENTITY_OP")
                || StringUtils.isEquals(roles.getIdentity(), "IDENTITY_S"))) {
            return true;
        }
        return false;
    }

    /**
     * 判断成员角色是否为商家普通运营 or 客服
     *
     * @param groupMember 当前成员角色
     * @return true 表示是普通客服 or 运营，false 表示非普通客服 or 运营
     */
    public static boolean isOrdinaryVendorAgent(GroupMember groupMember) {
        if (groupMember == null) {
            return false;
        }
        RolesV2 rolesV2 = groupMember.getRolesV2();
        // Identical to the master vendor rule except that the right must be RIGHT_BASIC.
        return rolesV2 != null &&
                StringUtils.isEquals(rolesV2.getRight(), "RIGHT_BASIC") &&
                StringUtils.isEquals(rolesV2.getType(), "ROLETYPE_AGENT") &&
                StringUtils.isEquals(rolesV2.getIdentity(), "IDENTITY_B");
    }

    public static boolean isRobot(GroupMember groupMember) {
        if (groupMember == null) {
            return false;
        }
        RolesV2 roles = groupMember.getRolesV2();
        // Only the type is compared.
        if (roles != null && StringUtils.isEquals(roles.getType(), "ROLETYPE_ROBOT")) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是商家服务号
     *
     * @param groupMember 当前成员
     * @return true 表示商家服务号
     */
    public static boolean isVendorAgent(GroupMember groupMember) {
        // A null member returns false through both delegates.
        return isMasterVendorAgent(groupMember) || isOrdinaryVendorAgent(groupMember);
    }

    /**
     * 判断是否是商家FakeMember
     *
     * @param groupMember 当前成员
     * @return true 表示商家 FakeMember
     */
    public static boolean isVendorFakeMember(GroupMember groupMember) {
        if (groupMember == null) {
            return false;
        }
        RolesV2 rolesV2 = groupMember.getRolesV2();
        // IDENTITY_BR is a different string from IDENTITY_B, so such members pass neither vendor
        // agent predicate.
        return rolesV2 != null && StringUtils.isEquals(rolesV2.getIdentity(), "IDENTITY_BR");
    }

    /**
     * 判断是否为商家主账号
     *
     * @param roles 角色信息
     * @return true 表示商家主账号，false 表示非商家主账号
     */
    public static boolean isMasterVendorAgent(RolesV2 roles) {
        // All three strings must match; null roles return false before any getter is called.
        return roles != null &&
                StringUtils.isEquals(roles.getRight(), "RIGHT_MASTER") &&
                StringUtils.isEquals(roles.getType(), "ROLETYPE_AGENT") &&
                StringUtils.isEquals(roles.getIdentity(), "IDENTITY_B");
    }

}
