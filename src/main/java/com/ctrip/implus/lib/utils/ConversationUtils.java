/*
 * Resolves who a conversation is shown as: a callback-delivered member for B2B and B2O groups, the
 * customer uid chosen by type and direction, a display title from the local contact store, and the
 * conversation a message belongs to. getB2B_B2OTitle tries the conversation's own fields, then the
 * stored contact, then a robot among queried group members. With network compensation on, it hands
 * off to requestGroupMembers, which pages members and then calls getB2B_B2OTitle again with
 * compensation off, so that cycle runs at most once. Several paths end without invoking the
 * callback.
 */
package com.ctrip.implus.lib.utils;

import android.common.lib.logcat.L;
import android.text.TextUtils;

import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusContactService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.database.record.ContactRecord;
import com.ctrip.implus.lib.database.record.ConversationRecord;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.sdkenum.ConversationDirection;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;

import java.util.List;

public class ConversationUtils {
    /**
     * Checks in a fixed order, and the first match wins. Role 2 with server sessions shown, or
     * role 1 with contractor sessions shown, yields the conversation's own title and avatar.
     * Otherwise a non-robot conversation looks up a contact (B2B by extraStr3, B2O by the agent
     * id). If that contact is missing but the id is set, a member carrying only that id is
     * returned. Directions other than B2B and B2O, or a null conversation, return without calling
     * callBack.
     */
    public static void getB2B_B2OTitle(Conversation conversation, boolean networkCompensation, ResultCallBack<GroupMember> callBack) {
        if (conversation != null) {
            if (conversation.getDirection() == ConversationDirection.B2B || conversation.getDirection() == ConversationDirection.B2O) {
                if (conversation.getCurrentServiceRole() == 2 && IMPlusSettingManager.getInstance().isServerSessionShown(conversation.getBizType())) {
                    GroupMember member = new GroupMember();
                    member.setRemarkName(conversation.getTitle());
                    member.setUserAvatar(conversation.getAvatarUrl());
                    if (callBack != null) {
                        callBack.onResult(ResultCallBack.StatusCode.SUCCESS, member, "");
                    }
                    return;
                }
                if (conversation.getCurrentServiceRole() == 1 && IMPlusSettingManager.getInstance().isContractorSessionShown(conversation.getBizType())) {
                    GroupMember member = new GroupMember();
                    member.setRemarkName(conversation.getTitle());
                    member.setUserAvatar(conversation.getAvatarUrl());
                    if (callBack != null) {
                        callBack.onResult(ResultCallBack.StatusCode.SUCCESS, member, "");
                    }
                    return;
                }
                // A ROBOT status skips both contact branches and goes straight to the group member
                // query below. The same happens when the id is empty.
                if (conversation.getStatus() != ConversationStatus.ROBOT && conversation.getDirection() == ConversationDirection.B2B) {
                    Contact contact = ContactRecord.getInstance().getContact(conversation.getExtraStr3());
                    if (contact != null) {
                        GroupMember member = new GroupMember();
                        member.setRemarkName(contact.getRemarkName());
                        member.setUserId(contact.getContactId());
                        member.setUserAvatar(contact.getAvatar());
                        member.setUserNickName(contact.getNick());
                        if (callBack != null) {
                            callBack.onResult(ResultCallBack.StatusCode.SUCCESS, member, "");
                        }
                        return;
                    } else if (!TextUtils.isEmpty(conversation.getExtraStr3())) {
                        GroupMember member = new GroupMember();
                        member.setUserId(conversation.getExtraStr3());
                        if (callBack != null) {
                            callBack.onResult(ResultCallBack.StatusCode.SUCCESS, member, "");
                        }
                        return;
                    }
                } else if (conversation.getStatus() != ConversationStatus.ROBOT && conversation.getDirection() == ConversationDirection.B2O) {
                    Contact contact = ContactRecord.getInstance().getContact(conversation.getCtripAgentId());
                    if (contact != null) {
                        GroupMember member = new GroupMember();
                        member.setRemarkName(contact.getRemarkName());
                        member.setUserId(contact.getContactId());
                        member.setUserAvatar(contact.getAvatar());
                        member.setUserNickName(contact.getNick());
                        if (callBack != null) {
                            callBack.onResult(ResultCallBack.StatusCode.SUCCESS, member, "");
                        }
                        return;
                    } else if (!TextUtils.isEmpty(conversation.getCtripAgentId())) {
                        GroupMember member = new GroupMember();
                        member.setUserId(conversation.getCtripAgentId());
                        if (callBack != null) {
                            callBack.onResult(ResultCallBack.StatusCode.SUCCESS, member, "");
                        }
                        return;
                    }
                }
                // The status code of this query is not checked, so the robot search runs on
                // whatever list arrives. The first robot found is reported as SUCCESS.
                IMPlusClient.getService(IMPlusContactService.class).queryAllGroupMembers(conversation.getPartnerId(), new ResultCallBack<List<GroupMember>>() {
                    @Override
                    public void onResult(ResultCallBack.StatusCode code, List<GroupMember> groupMembers, String message) {
                        List<GroupMember> robots = GroupMembersUtils.getRobots(groupMembers);
                        if (CollectionUtils.isNotEmpty(robots)) {
                            GroupMember robot = robots.get(0);
                            if (callBack != null) {
                                callBack.onResult(ResultCallBack.StatusCode.SUCCESS, robot, "");
                                return;
                            }
                            return;
                        }
                        // With no robot found and compensation off, nothing more happens and
                        // callBack is never called. Compensation starts paging at page 1 with 100
                        // members per page.
                        if (networkCompensation) {
                            requestGroupMembers(conversation, 1, 100, callBack);
                        }
                    }
                });
            }
        }
    }

    /**
     * GROUP conversations pick the uid field by direction: customer uid for B2C, C2B and B2MC,
     * agent id for B2O and O2B, extraStr3 for B2B. SINGLE conversations use the partner id. Any
     * other type or direction yields null.
     */
    public static String getConCustomerUid(Conversation conversation) {
        String customerUid = null;
        if (conversation == null) {
            return null;
        }
        if (conversation.getType() == ConversationType.GROUP) {
            switch (conversation.getDirection()) {
                case B2C:
                case C2B:
                case B2MC:
                    customerUid = conversation.getCustomerUid();
                    break;
                case B2O:
                case O2B:
                    customerUid = conversation.getCtripAgentId();
                    break;
                case B2B:
                    customerUid = conversation.getExtraStr3();
                    break;
                default:
                    break;
            }
        } else if (conversation.getType() == ConversationType.SINGLE) {
            customerUid = conversation.getPartnerId();
        }
        return customerUid;
    }

    /**
     * The message's partner id serves as the key for the stored conversation lookup.
     */
    public static Conversation getConFromMessage(Message msg) {
        if (msg == null) {
            return null;
        }
        return ConversationRecord.getInstance().findConversation(msg.getPartnerId());
    }

    /**
     * Uid selection mirrors getConCustomerUid except that B2MC is not mapped. A B2MC group
     * therefore has no uid and falls back to the conversation title.
     */
    public static String getConTitle(Conversation conversation) {
        Contact contact;
        String customerUid = null;
        if (conversation == null) {
            return null;
        }
        if (conversation.getType() == ConversationType.GROUP) {
            if (conversation.getDirection() == ConversationDirection.B2C || conversation.getDirection() == ConversationDirection.C2B) {
                customerUid = conversation.getCustomerUid();
            } else if (conversation.getDirection() == ConversationDirection.B2O || conversation.getDirection() == ConversationDirection.O2B) {
                customerUid = conversation.getCtripAgentId();
            } else if (conversation.getDirection() == ConversationDirection.B2B) {
                customerUid = conversation.getExtraStr3();
            }
        } else if (conversation.getType() == ConversationType.SINGLE) {
            customerUid = conversation.getPartnerId();
        }
        // The contact store is only consulted for a non-empty uid.
        if (!TextUtils.isEmpty(customerUid)) {
            contact = ContactRecord.getInstance().getContact(customerUid);
        } else {
            contact = null;
        }
        // Preference order is remark name, then nickname, then the uid passed through encryptUID.
        // For example, a contact with an empty remark and nick "Amy" gives "Amy".
        if (contact != null) {
            if (!TextUtils.isEmpty(contact.getRemarkName())) {
                return contact.getRemarkName();
            }
            if (!TextUtils.isEmpty(contact.getNick())) {
                return contact.getNick();
            }
            return StringUtils.encryptUID(customerUid);
        } else if (!TextUtils.isEmpty(customerUid)) {
            return StringUtils.encryptUID(customerUid);
        } else {
            return conversation.getTitle();
        }
    }

    /**
     * Requests one member page and continues once if it comes back full; a short or null page ends
     * the paging and re-resolves the title. Failure only logs and never calls callBack.
     */
    private static void requestGroupMembers(final Conversation conversation, final int pageIndex, final int pageSize, final ResultCallBack<GroupMember> callBack) {
        // A null conversation ends here silently, and callBack is not called.
        if (conversation == null) {
            return;
        }
        IMPlusClient.getService(IMPlusContactService.class).queryGroupMembers(conversation.getPartnerId(), new ResultCallBack<List<GroupMember>>() {
            @Override
            public void onResult(ResultCallBack.StatusCode code, List<GroupMember> groupMembers, String message) {
                if (code == ResultCallBack.StatusCode.SUCCESS) {
                    // Trace with pageSize 100. Page 1 returning exactly 100 members requests page
                    // 2. Page 1 returning 40 members, or null, re-resolves immediately. Any page-2
                    // result re-resolves because pageIndex is then greater than 1, so at most two
                    // pages are fetched.
                    if (groupMembers == null || groupMembers.size() != pageSize || pageIndex > 1) {
                        // The fetched list itself is not used here. The title is resolved again
                        // from the start with compensation off, which prevents another round of
                        // paging.
                        getB2B_B2OTitle(conversation, false, callBack);
                        return;
                    }
                    requestGroupMembers(conversation, pageIndex + 1, pageSize, callBack);
                    return;
                }
                L.e("requestGroupMembers error");
            }
        });
    }
}
