/*
 * Holds a group's details as plain fields with getters and setters; nothing is checked or derived,
 * so String fields are null and memberCount is 0 until set.
 */
package ctrip.android.imlib.nodb.sdk.model;

/**
 * A group chat's profile as the SDK hands it to callers: name, avatar, type, member count,
 * description and bulletin.
 */
public class IMGroupInfo {

    /**
     * groupId is a plain String with no case folding here; lookups that must ignore case can pair
     * StringUtil.equalsIgnoreCase with StringUtil.hashCodeIgnoreCase.
     */
    private String groupId;
    private String groupName;
    private String portraitUri;
    private String groupType;
    /**
     * An int, so a missing count reads 0 and cannot be told from a group with no members.
     */
    private int memberCount;
    private String desc;
    private String bulletin;
    private String bulletinTitle;
    /**
     * extend is a free-form String that nothing here parses; bulletin and bulletinTitle are kept
     * separately, so setting one leaves the other as it was.
     */
    private String extend;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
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

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

}
