/*
 * Holds one contact card as plain fields, each with a getter and a setter; no method checks, trims
 * or converts a value, so null and empty strings are stored and returned exactly as given.
 */
package ctrip.android.imlib.nodb.sdk.db.entity;

/**
 * Stored contact card of a user: names, memo, avatar (table CONTACT_INFO).
 */
public class ContactInfo {

    /**
     * Boxed Long, so it can be null; every other field here is a String and is null until set.
     */
    private Long id;
    private String contactId;
    private String nickName;
    private String avatar;
    private String memoName;
    private String memoNote;
    /**
     * Gender is kept as text here, whereas UserInfo keeps gender as an int, so copying one into
     * the other needs a conversion.
     */
    private String gender;
    private String location;
    private String orig;
    private String tags;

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

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMemoName() {
        return memoName;
    }

    public void setMemoName(String memoName) {
        this.memoName = memoName;
    }

    public String getMemoNote() {
        return memoNote;
    }

    public void setMemoNote(String memoNote) {
        this.memoNote = memoNote;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getOrig() {
        return orig;
    }

    public void setOrig(String orig) {
        this.orig = orig;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

}
