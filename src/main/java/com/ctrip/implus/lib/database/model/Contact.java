/*
 * Plain holder for one contact row. Its full constructor takes values in the column order
 * ContactDao.readEntity reads them, and ContactDao.updateKeyAfterInsert fills in id after an
 * insert.
 */
package com.ctrip.implus.lib.database.model;

/**
 * A contact as table contact stores it (see ContactDao): type and status hold the enum values.
 */
public class Contact {
    /**
     * Null until the row is inserted; ContactDao then writes the SQLite row id here.
     */
    private Long id;
    private String contactId;
    /**
     * An Integer, not an int, so a NULL column reads back as null; unboxing that null throws
     * NullPointerException.
     */
    private Integer type;
    private String name;
    private String nick;
    private String avatar;
    /**
     * Stored as text exactly as given, with no date parsing here.
     */
    private String birthday;
    private Integer status;
    private String remark;

    public Contact() {
    }

    /**
     * Parameter order matches ContactDao's column order; adjacent String parameters still compile
     * if swapped.
     */
    public Contact(Long id, String contactId, Integer type, String name, String nick, String avatar, String birthday, Integer status, String remark) {
        this.id = id;
        this.contactId = contactId;
        this.type = type;
        this.name = name;
        this.nick = nick;
        this.avatar = avatar;
        this.birthday = birthday;
        this.status = status;
        this.remark = remark;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
