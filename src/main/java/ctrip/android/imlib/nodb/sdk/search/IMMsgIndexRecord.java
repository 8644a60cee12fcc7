/*
 * Wraps one message found by a search together with the search query, and rebuilds the session id,
 * type, title, avatar, text and time from that message on each call. Title and avatar are looked
 * up in the user or group manager according to the conversation type. The query's positions in the
 * display text are found on first request and cached. Records order newest first by message
 * timestamp.
 */
package ctrip.android.imlib.nodb.sdk.search;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import ctrip.android.imlib.nodb.sdk.constant.ConversationType;
import ctrip.android.imlib.nodb.sdk.constant.MessageDirection;
import ctrip.android.imlib.nodb.sdk.manager.IMGroupManager;
import ctrip.android.imlib.nodb.sdk.manager.IMUserManager;
import ctrip.android.imlib.nodb.sdk.model.IMGroupInfo;
import ctrip.android.imlib.nodb.sdk.model.IMMessage;
import ctrip.android.imlib.nodb.sdk.model.IMUserInfo;
import ctrip.android.imlib.nodb.sdk.utils.IMLibUtil;
import ctrip.android.imlib.nodb.sdk.utils.MessageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 搜索消息内记录相关信息
 */

public class IMMsgIndexRecord implements Comparable<IMMsgIndexRecord> {

    private ConversationType sessionType;
    private String sessionId;
    private String displayTitle;
    private String displayAvatar;
    private long count;
    private IMMessage lastMessage;
    private long displayTime;
    private String displayText;
    private String query;
    private List<IMRecordHitInfo> recordHitInfo;

    public IMMsgIndexRecord(IMMessage message, String query){
        this.lastMessage = message;
        this.query = query;
    }

    /**
     * Copies each hit into a new IMRecordHitInfo, so changing the copies leaves this record's
     * cached ranges unchanged.
     */
    public List<IMRecordHitInfo> cloneHitInfo() {
        List<IMRecordHitInfo> recordHitInfo = this.getRecordHitInfo();
        List<IMRecordHitInfo> hitInfos = new ArrayList<>(recordHitInfo.size());
        for (IMRecordHitInfo oriInfo : this.getRecordHitInfo()) {
            hitInfos.add(new IMRecordHitInfo(oriInfo.start, oriInfo.end));
        }
        return hitInfos;
    }

    public long getCount() {
        return count;
    }

    /**
     * Single chats use the partner's user portrait and group chats the group portrait; any other
     * type or a missing cache entry gives an empty string.
     */
    public String getDisplayAvatar() {
        if(getSessionType() == ConversationType.CHAT){
            IMUserInfo userInfo = IMUserManager.instance().userInfo(getSessionId());
            if(userInfo != null){
                return userInfo.getPortraitUrl();
            }
        }else if(getSessionType() == ConversationType.GROUP_CHAT){
            IMGroupInfo groupInfo = IMGroupManager.instance().groupInfoById(getSessionId());
            if(groupInfo != null){
                return groupInfo.getPortraitUri();
            }
        }
        return "";
    }

    /**
     * The direction flag is passed with the message to build the body text; no message or no
     * content gives an empty string.
     */
    public String getDisplayText() {
        if(lastMessage != null && lastMessage.getContent() != null){
            boolean isSendDirection = lastMessage.getMessageDirection() == MessageDirection.SEND;
            return MessageUtil.getXmppMessageBody(lastMessage, isSendDirection);
        }
        return "";
    }

    public long getDisplayTime() {
        if(lastMessage != null){
            return IMLibUtil.messageTimeStamp(lastMessage);
        }
        return 0;
    }

    /**
     * Same lookup as the avatar: user display name for single chats, group name for group chats,
     * otherwise an empty string.
     */
    public String getDisplayTitle() {
        if(getSessionType() == ConversationType.CHAT){
            IMUserInfo userInfo = IMUserManager.instance().userInfo(getSessionId());
            if(userInfo != null){
                return userInfo.getDisPlayPersonName();
            }
        }else if(getSessionType() == ConversationType.GROUP_CHAT){
            IMGroupInfo groupInfo = IMGroupManager.instance().groupInfoById(getSessionId());
            if(groupInfo != null){
                return groupInfo.getGroupName();
            }
        }
        return "";
    }

    public IMMessage getLastMessage() {
        return lastMessage;
    }

    public String getQuery() {
        return query;
    }

    /**
     * Returns null when the display text is empty. Otherwise it finds each occurrence of the
     * query, resuming the search at the end of the previous one so hits never overlap; for text
     * "abab" and query "ab" it yields [0,2) and [2,4), with the end exclusive. A non-empty list is
     * cached and reused, but an empty result is recomputed on every call.
     */
    public List<IMRecordHitInfo> getRecordHitInfo() {
        String displayText = getDisplayText();
        if(TextUtils.isEmpty(getDisplayText())){
            return null;
        }
        if (recordHitInfo == null || recordHitInfo.size() == 0) {
            recordHitInfo = new ArrayList<>();
            int firstIndex = displayText.indexOf(query);
            while (firstIndex != -1) {
                System.out.print(firstIndex + "\t");
                IMRecordHitInfo recordHitInfo = new IMRecordHitInfo(firstIndex, firstIndex + query.length());
                this.recordHitInfo.add(recordHitInfo);
                firstIndex = displayText.indexOf(query, firstIndex + query.length());
            }
        }
        return this.recordHitInfo;
    }

    public String getSessionId() {
        if(lastMessage == null){
            return "";
        }
        return lastMessage.getPartnerJId();
    }

    /**
     * Falls back to CHAT when there is no message, so title and avatar then query the user manager
     * with an empty id.
     */
    public ConversationType getSessionType() {
        if(lastMessage == null){
            return ConversationType.CHAT;
        }
        return lastMessage.getConversationType();
    }


    public void setCount(long count) {
        this.count = count;
    }

    /**
     * Compares the other record's timestamp to this one's, so newer messages sort first: 100 here
     * and 200 there give 1, placing this record after the other.
     */
    @Override
    public int compareTo(@NonNull IMMsgIndexRecord o) {
        return Long.compare(IMLibUtil.messageTimeStamp(o.lastMessage), IMLibUtil.messageTimeStamp(this.lastMessage));
    }
}
