package com.ctrip.implus.kit.presenter;

import com.ctrip.implus.lib.IMPlusAgentService;
import com.ctrip.implus.lib.IMPlusChatService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusContactService;
import com.ctrip.implus.lib.IMPlusConversationService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.model.AgentInfo;
import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.sdkenum.ConversationChannel;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SingleChatPresenter extends BaseChatPresenter {

    @Override
    public void initChatState() {
        IMPlusClient.getService(IMPlusContactService.class).getContactByType(ConversationType.SINGLE, conversation.getPartnerId(), new ResultCallBack<Contact>() {
            @Override
            public void onResult(StatusCode code, Contact result, String msg) {
                if (code == StatusCode.SUCCESS && result != null) {
                    refreshMessageList(false);
                }
            }
        });

        IMPlusClient.getService(IMPlusAgentService.class).refreshAgentInfo(new ResultCallBack<AgentInfo>() {
            @Override
            public void onResult(StatusCode code, AgentInfo result, String msg) {
                if (code == StatusCode.SUCCESS && result != null) {
                    refreshMessageList(false);
                }
            }
        });
    }

    @Override
    protected void onHistoryEnd() {
        if (initialLoad) {
            return;
        }
        initialLoad = true;
        IMPlusClient.getService(IMPlusChatService.class).hasUnreadMessages(conversation, new ResultCallBack<Boolean>() {
            @Override
            public void onResult(StatusCode code, Boolean result, String msg) {
                //No longer loading.
                if (result == false) {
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
        if(conversation == null){
            return;
        }
        IMPlusClient.getService(IMPlusChatService.class).deleteConversation(conversation);
    }


    @Override
    public void getConversation(String partnerId) {
        IMPlusClient.getService(IMPlusConversationService.class).getConversation(partnerId, new ResultCallBack<Conversation>() {
            @Override
            public void onResult(StatusCode code, Conversation result, String msg) {
                if (code == StatusCode.SUCCESS && result != null) {
                    setConversation(result);
                } else {
                    Conversation conversationTemp = new Conversation();
                    //If it doesn't exist until now, it should the single type.
                    conversationTemp.setType(ConversationType.SINGLE);
                    conversationTemp.setChannel(ConversationChannel.CTRIP_IM);
                    conversationTemp.setStatus(ConversationStatus.OPEN);
                    conversationTemp.setPartnerId(partnerId);
                    conversationTemp.setTitle(StringUtils.encryptUID(partnerId));
                    setConversation(conversationTemp);
                }
            }
        });
    }


    @Override
    public List<GroupMember> getGroupMembers() {
        if (conversation == null) {
            return null;
        }

        List<GroupMember> groupMembers = new ArrayList<>();
        String uid = IMPlusAccountManager.getInstance().getUid();
        Contact contact = IMPlusClient.getService(IMPlusContactService.class).getContact(uid);
        if (contact != null) {
            GroupMember member = new GroupMember();
            member.setUserId(contact.getContactId());
            member.setUserAvatar(contact.getAvatar());
            member.setUserName(contact.getName());
            member.setUserNickName(contact.getNick());
            member.setRemarkName(contact.getRemarkName());
            groupMembers.add(member);
        }

        String partnerId = conversation.getPartnerId();
        Contact agent = IMPlusClient.getService(IMPlusContactService.class).getContact(partnerId);
        if (agent != null) {
            GroupMember member = new GroupMember();
            member.setUserId(agent.getContactId());
            member.setUserAvatar(agent.getAvatar());
            member.setUserName(agent.getName());
            member.setUserNickName(agent.getNick());
            member.setRemarkName(agent.getRemarkName());
            groupMembers.add(member);
        }

        return groupMembers;
    }
}
