/*
 * Holds one user profile as plain fields with getters and setters, plus a reference to a
 * ContactInfo; values are stored and returned exactly as set, with no checks.
 */
package ctrip.android.imlib.nodb.sdk.db.entity;

/**
 * Stored user profile (table USER_INFO); the contact card is attached on read and not stored here.
 */
public class UserInfo {

    /**
     * Boxed Long, so it can be null; the int fields cannot and read 0 until set.
     */
    private Long id;
    private String userID;
    private String nickName;
    private String avatar;
    private int age;
    /**
     * Gender is an int here but a String in ContactInfo, so values do not carry over between the
     * two without a conversion.
     */
    private int gender;
    private String lcoation;
    private int bizID;
    private int bizType;
    private int userType;
    private String home;
    /**
     * extend is a free-form String; nothing here parses its content.
     */
    private String extend;
    /**
     * The getter returns the same ContactInfo object that was set, not a copy, so changes made to
     * it show through this UserInfo too; it is null until set.
     */
    private ContactInfo contactInfo;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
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

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getLcoation() {
        return lcoation;
    }

    public void setLcoation(String lcoation) {
        this.lcoation = lcoation;
    }

    public int getBizID() {
        return bizID;
    }

    public void setBizID(int bizID) {
        this.bizID = bizID;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getHome() {
        return home;
    }

    public void setHome(String home) {
        this.home = home;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public ContactInfo getContactInfo() {
        return contactInfo;
    }

    public void setContactInfo(ContactInfo contactInfo) {
        this.contactInfo = contactInfo;
    }

}
