/*
 * Holds one fast-reply record: an id, the group it belongs to, its text, a creation time, a sort
 * position and an extra info string. Every field is a boxed type, so any of them can be null, and
 * plain getters and setters read and replace them.
 */
package com.ctrip.implus.lib.database.model;

public class CommonFastReply {
    private Long id;
    private Long groupId;
    private String content;
    private Long createTime;
    private Integer sortIndex;
    private String extraInfo;
    /**
     * 快捷回复
     * */
    public CommonFastReply(){

    }
    /**
     * Sets only the id and leaves the other five fields null.
     */
    public CommonFastReply(Long id) {
        this.id = id;
    }
    /**
     * Parameters follow field order: id, groupId, content, createTime, sortIndex, extraInfo.
     */
    public CommonFastReply(Long id,Long groupId,String content,Long createTime,Integer sortIndex,String extraInfo) {
        this.id = id;
        this.groupId = groupId;
        this.content = content;
        this.createTime = createTime;
        this.sortIndex = sortIndex;
        this.extraInfo = extraInfo;
    }

    public Integer getSortIndex() {
        return sortIndex;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public Long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public Long getGroupId() {
        return groupId;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setSortIndex(Integer sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
