/*
 * Message body that reminds specific users, holding the text, the sender's nickname and one string
 * of user jids to remind. obtain fills all three, and the parcel carries them in the order
 * content, nickname, jid list.
 */
package ctrip.android.imlib.nodb.sdk.model;

import android.os.Parcel;

import ctrip.android.imlib.nodb.sdk.utils.ParcelUtil;

/**
 * The remind message body
 */
public class IMRemindMessage extends IMMessageContent {
    private static final String TAG = "IMRemindMessage";

    private String content;                         //消息内容
    /**
     * Held as a single string; its setter and getter call it the remind user list.
     */
    private String remindJidList;                   //提醒人jid数组
    private String senderNickName;                  //发送人昵称

    protected IMRemindMessage() {
    }

    /**
     * Arguments come in the order content, nickname, jid string, which differs from the order the
     * fields are declared.
     */
    public static IMRemindMessage obtain(String content, String sendNick, String remindJids) {
        IMRemindMessage model = new IMRemindMessage();
        model.setContent(content);
        model.setSenderNickName(sendNick);
        model.setRemindUserList(remindJids);
        return model;
    }

    public String getContent() {
        return this.content;
    }

    public String getRemindUserList() {
        return this.remindJidList;
    }

    public String getSenderNickName() {
        return this.senderNickName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRemindUserList(String remindJids) {
        this.remindJidList = remindJids;
    }

    public void setSenderNickName(String nickName) {
        this.senderNickName = nickName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtil.writeToParcel(dest, content);
        ParcelUtil.writeToParcel(dest, senderNickName);
        ParcelUtil.writeToParcel(dest, remindJidList);
    }

    public IMRemindMessage(Parcel in) {
        setContent(ParcelUtil.readFromParcel(in));
        setSenderNickName(ParcelUtil.readFromParcel(in));
        setRemindUserList(ParcelUtil.readFromParcel(in));
    }

    /**
     * Passes the Parcel to the Parcel constructor so Android can rebuild remind bodies and arrays
     * of them.
     */
    public static final Creator<IMRemindMessage> CREATOR = new Creator<IMRemindMessage>() {
        @Override
        public IMRemindMessage createFromParcel(Parcel source) {
            return new IMRemindMessage(source);
        }

        @Override
        public IMRemindMessage[] newArray(int size) {
            return new IMRemindMessage[size];
        }
    };
}
