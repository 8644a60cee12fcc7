/*
 * Holds a group member's profile: id, nickname, portrait link, age, gender, business type,
 * extension and location. getDisPlayPersonName picks the name to show from a contact's memo name,
 * the nickname or the user id. contactInfo is never written to the parcel, so after a parcel round
 * trip it is null until set again. The name then falls back to the nickname or the id.
 */
package ctrip.android.imlib.nodb.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import ctrip.android.imlib.nodb.sdk.constant.GenderType;
import ctrip.android.imlib.nodb.sdk.db.entity.ContactInfo;
import ctrip.android.imlib.nodb.sdk.utils.ParcelUtil;
import ctrip.android.imlib.nodb.sdk.utils.StringUtil;

/**
 * 群成员信息
 */
public class IMUserInfo implements Parcelable {
    //用户id
    private String userID;
    //昵称
    private String nick;
    //头像链接地址
    private String portraitUrl;
    //年龄
    private int age;
    //性别
    private GenderType gender;
    //业务类型
    private int bizType;
    //自定义扩展字段
    private String extend;
    //位置
    private String location;

    //不参与序列化和反序列化
    private transient ContactInfo contactInfo;


    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public GenderType getGender() {
        return gender;
    }

    public void setGender(GenderType gender) {
        this.gender = gender;
    }

    public ContactInfo getContactInfo() {
        return contactInfo;
    }

    public void setContactInfo(ContactInfo contactInfo) {
        this.contactInfo = contactInfo;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public String getExtend(){
        return extend;
    }

    public void setExtend(String extend){
        this.extend = extend;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
    /**
     * Priority is the contact's memo name, then the nickname, then StringUtil.encryptUID of the
     * user id. Empty strings count as missing. Example: memo "" and nick "Amy" returns "Amy",
     * while memo "" and nick null falls through to encryptUID(userID).
     */
    public String getDisPlayPersonName() {
        String memoName = null;
        if (contactInfo != null) {
            memoName = contactInfo.getMemoName();
            if (!TextUtils.isEmpty(memoName)) {
                return memoName;
            }
        }
        if (!TextUtils.isEmpty(nick)) {
            return nick;
        }
        return StringUtil.encryptUID(userID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is userID, nick, portraitUrl, age, gender, bizType, extend, location. The Parcel
        // constructor reads the same order, using int reads for age, gender and bizType.
        ParcelUtil.writeToParcel(dest, this.userID);
        ParcelUtil.writeToParcel(dest, this.nick);
        ParcelUtil.writeToParcel(dest, this.portraitUrl);
        ParcelUtil.writeToParcel(dest, this.age);
        // Gender is sent as its int value. A null gender is written as FEMALE's value, so the
        // reader always gets an int to map back with genderOfValue.
        ParcelUtil.writeToParcel(dest, this.gender != null ? this.gender.getValue() : GenderType.FEMALE.getValue());
        ParcelUtil.writeToParcel(dest, this.bizType);
        ParcelUtil.writeToParcel(dest, this.extend);
        ParcelUtil.writeToParcel(dest, this.location);
    }

    public IMUserInfo(){
    }

    public IMUserInfo(Parcel in){
        this.setUserID(ParcelUtil.readFromParcel(in));
        this.setNick(ParcelUtil.readFromParcel(in));
        this.setPortraitUrl(ParcelUtil.readFromParcel(in));
        this.setAge(ParcelUtil.readIntFromParcel(in));
        // Turns the int written above back into a GenderType.
        this.setGender(GenderType.genderOfValue(ParcelUtil.readIntFromParcel(in)));
        this.setBizType(ParcelUtil.readIntFromParcel(in));
        this.setExtend(ParcelUtil.readFromParcel(in));
        this.setLocation(ParcelUtil.readFromParcel(in));
    }

    public static final Parcelable.Creator<IMUserInfo> CREATOR = new Parcelable.Creator<IMUserInfo>() {

        @Override
        public IMUserInfo createFromParcel(Parcel source) {
            return new IMUserInfo(source);
        }

        @Override
        public IMUserInfo[] newArray(int size) {
            return new IMUserInfo[size];
        }
    };

}
