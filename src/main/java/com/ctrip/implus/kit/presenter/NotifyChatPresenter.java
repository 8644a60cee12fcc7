package com.ctrip.implus.kit.presenter;

import com.ctrip.implus.lib.IMPlusChatService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusContactService;
import com.ctrip.implus.lib.IMPlusConversationService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.sdkenum.ConversationChannel;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class NotifyChatPresenter extends BaseChatPresenter {

    @Override
    public void initChatState() {
        // The message list is loaded only once the partner contact resolves. A failed lookup
        // leaves the list empty.
        IMPlusClient.getService(IMPlusContactService.class).getContactByType(ConversationType.SINGLE, conversation.getPartnerId(), new ResultCallBack<Contact>() {
            @Override
            public void onResult(StatusCode code, Contact data, String content) {
                if (code == StatusCode.SUCCESS && data != null) {
                    refreshMessageList(false);
                }
            }
        });
    }

    @Override
    protected void onHistoryEnd() {
        // This acts as a re-entry guard: a second history-end event while the unread check is in
        // flight is ignored.
        if (initialLoad) {
            return;
        }
        initialLoad = true;
        IMPlusClient.getService(IMPlusChatService.class).hasUnreadMessages(conversation, new ResultCallBack<Boolean>() {
            @Override
            public void onResult(StatusCode code, Boolean hasUnread, String content) {
                // This unboxes hasUnread without a null check. Load-more is turned off only when
                // no unread messages remain.
                if (!hasUnread) {
                    if (view != null) {
                        view.setLoadMoreEnabled(false);
                    }
                }
                initialLoad = false;
            }
        });
    }

    @Override
    public void syncLatestMessages() {
        if (conversation == null) {
            return;
        }
        // For notify chats, syncing deletes the local conversation instead of fetching messages.
        IMPlusClient.getService(IMPlusChatService.class).deleteConversation(conversation);
    }

    @Override
    public void getConversation(String partnerId) {
        IMPlusClient.getService(IMPlusConversationService.class).getConversation(partnerId, new ResultCallBack<Conversation>() {
            @Override
            public void onResult(StatusCode code, Conversation data, String content) {
                if (code == StatusCode.SUCCESS && data != null) {
                    setConversation(data);
                } else {
                    // If the lookup fails, an open system-notify conversation is built locally so
                    // the screen can still show something. Its title is the encrypted partner id.
                    Conversation defaultConversation = new Conversation();
                    defaultConversation.setType(ConversationType.SYSTEM_NOTIFY);
                    defaultConversation.setChannel(ConversationChannel.CTRIP_IM);
                    defaultConversation.setStatus(ConversationStatus.OPEN);
                    defaultConversation.setPartnerId(partnerId);
                    defaultConversation.setTitle(StringUtils.encryptUID(partnerId));
                    setConversation(defaultConversation);
                }
            }
        });
    }

    @Override
    public List<GroupMember> getGroupMembers() {
        // Without a conversation this returns null rather than an empty list.
        if (conversation == null) {
            return null;
        }

        // The list holds at most two entries, self first and then the partner. A contact not found
        // locally is left out.
        List<GroupMember> members = new ArrayList<>();
        String uid = IMPlusAccountManager.getInstance().getUid();
        Contact self = IMPlusClient.getService(IMPlusContactService.class).getContact(uid);
        if (self != null) {
            GroupMember groupMember = new GroupMember();
            groupMember.setUserId(self.getContactId());
            groupMember.setUserAvatar(self.getAvatar());
            groupMember.setUserName(self.getName());
            groupMember.setUserNickName(self.getNick());
            members.add(groupMember);
        }
        String partnerId = conversation.getPartnerId();
        Contact partner = IMPlusClient.getService(IMPlusContactService.class).getContact(partnerId);
        if (partner != null) {
            GroupMember rc = new GroupMember();
            rc.setUserId(partner.getContactId());
            rc.setUserAvatar(partner.getAvatar());
            rc.setUserName(partner.getName());
            rc.setUserNickName(partner.getNick());
            members.add(rc);
        }
        return members;
    }
}
