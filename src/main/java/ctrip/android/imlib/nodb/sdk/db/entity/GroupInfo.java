/*
 * Holds one group chat profile as plain fields with getters and setters; values go in and come out
 * unchanged, with String fields null and int fields 0 until set.
 */
package ctrip.android.imlib.nodb.sdk.db.entity;

/**
 * Stored group chat profile (table GROUP_INFO).
 */
public class GroupInfo {

    /**
     * Boxed Long, so it can be null, while the int fields of this class cannot.
     */
    private Long id;
    /**
     * IMGroupInfo carries the same kind of details under groupId, portraitUri and desc where this
     * class has conversationID, groupAvatar and summary, and it has no isPush counterpart, so a
     * conversion must pair the fields by hand.
     */
    private String conversationID;
    private String groupName;
    private String groupAvatar;
    private String groupType;
    /**
     * memberCount and isPush are primitive ints, so an unset value reads as 0 and cannot be told
     * apart from a stored 0.
     */
    private int memberCount;
    private String summary;
    private String bulletin;
    private String bulletinTitle;
    private int isPush;
    private String extend;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getConversationID() {
        return conversationID;
    }

    public void setConversationID(String conversationID) {
        this.conversationID = conversationID;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupAvatar() {
        return groupAvatar;
    }

    public void setGroupAvatar(String groupAvatar) {
        this.groupAvatar = groupAvatar;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getBulletin() {
        return bulletin;
    }

    public void setBulletin(String bulletin) {
        this.bulletin = bulletin;
    }

    public String getBulletinTitle() {
        return bulletinTitle;
    }

    public void setBulletinTitle(String bulletinTitle) {
        this.bulletinTitle = bulletinTitle;
    }

    public int getIsPush() {
        return isPush;
    }

    public void setIsPush(int isPush) {
        this.isPush = isPush;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

}
