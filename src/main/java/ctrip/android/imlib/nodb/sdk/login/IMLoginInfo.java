/*
 * Holds one user's login credentials and profile fields, checks that the required credentials are
 * present, and can cross process boundaries as a Parcelable or be Java-serialized. The account is
 * stored lowercased, while uidForDB keeps the uid exactly as given.
 */
package ctrip.android.imlib.nodb.sdk.login;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import ctrip.android.imlib.nodb.sdk.db.util.IMLogger;
import ctrip.android.imlib.nodb.sdk.utils.StringUtil;

import java.io.Serializable;

public class IMLoginInfo implements Parcelable,Serializable {

    private IMLogger logger = IMLogger.getLogger(IMLoginInfo.class);
    private String account;//账号
    private String uidForDB;
    private String token;
    private String ticket;
    private String appKey;

    private String avatar;//头像
    private String nickName;//用户昵称

    public IMLoginInfo(String uid, String token, String ticket) {
        // A null uid is kept as null rather than passed to StringUtil, and valid() then returns
        // false.
        this.account = uid == null ? null : StringUtil.toLowerCase(uid);
        uidForDB = uid;
        this.token = token;
        this.ticket = ticket;
    }

    public IMLoginInfo(String uid, String token, String ticket, String appKey) {
        this(uid, token, ticket);
        this.appKey = appKey;
    }

    public String getAccount() {
        // Lowercases again on every read, which also covers an account restored from a Parcel.
        return StringUtil.toLowerCase(this.account);
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public String getTicket() {
        return ticket;
    }

    public String getToken() {
        return token;
    }

    public String getUidForDB() {
        return uidForDB;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    /**
     * True only when account, token and ticket are all non-null and non-empty; appKey, avatar and
     * nickName are not checked. The account is logged at debug level on each call.
     */
    public boolean valid() {
        logger.d("account = " + account);
        boolean b = !TextUtils.isEmpty(account) && !TextUtils.isEmpty(token) &&
            !TextUtils.isEmpty(this.ticket);
        logger.d("valid logininfo and result = " + b);
        return b;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly, because Parcel values are
        // read back by position, not by name.
        dest.writeString(this.account);
        dest.writeString(this.uidForDB);
        dest.writeString(this.token);
        dest.writeString(this.ticket);
        dest.writeString(this.appKey);
        dest.writeString(this.avatar);
        dest.writeString(this.nickName);
    }

    protected IMLoginInfo(Parcel in) {
        this.account = in.readString();
        this.uidForDB = in.readString();
        this.token = in.readString();
        this.ticket = in.readString();
        this.appKey = in.readString();
        this.avatar = in.readString();
        this.nickName = in.readString();
    }

    /**
     * Required by Android to rebuild instances from a Parcel through the protected constructor.
     */
    public static final Creator<IMLoginInfo> CREATOR = new Creator<IMLoginInfo>() {
        @Override
        public IMLoginInfo createFromParcel(Parcel source) {
            return new IMLoginInfo(source);
        }

        @Override
        public IMLoginInfo[] newArray(int size) {
            return new IMLoginInfo[size];
        }
    };
}
