/*
 * Carries a system message with a title, an action string, an ext field, a visibility flag and
 * optional see, sid and bSee strings. The two obtain factories differ only in whether see, sid and
 * bSee are filled; the shorter one leaves them null. writeToParcel and the Parcel constructor move
 * all seven fields through ParcelUtil in one shared order, with the boolean encoded as an int.
 */
package ctrip.android.imlib.nodb.sdk.model;

import android.os.Parcel;

import ctrip.android.imlib.nodb.sdk.utils.ParcelUtil;

public class IMCustomSysMessage extends IMMessageContent{

    private String action;
    private String title;
    private String see;
    private String bSee;
    private String ext;
    private String sid;
    private boolean isPresent;

    private IMCustomSysMessage(String title, String action, String ext, boolean isPresent) {
        this.title = title;
        this.action = action;
        this.ext = ext;
        this.isPresent = isPresent;
    }

    /**
     * The isVisible argument is stored in isPresent; the three trailing strings are the only
     * difference from the four-argument constructor.
     */
    private IMCustomSysMessage(String title, String action, String ext, boolean isVisible, String see, String sid, String bSee) {
        this.title = title;
        this.action = action;
        this.ext = ext;
        this.isPresent = isVisible;
        this.see = see;
        this.sid = sid;
        this.bSee = bSee;
    }

    /**
     *
     * @param title: 消息标题
     * @param action: 点击跳转地址或动作拼接字段
     * @param ext: 扩展标志
     * @param isPresent: 是否可见
     * @return IMCustomSysMessage: 常规系统消息，包含点击响应事件和消息是否可见字段
     */
    public static IMCustomSysMessage obtain(String title, String action, String ext, boolean isPresent) {
        return new IMCustomSysMessage(title, action, ext, isPresent);
    }

    /**
     * 带 see、sid、bSee 字段的系统消息
     */
    public static IMCustomSysMessage obtain(String title, String action, String ext, boolean isPresent, String see, String sid, String bSee) {
        return new IMCustomSysMessage(title, action, ext, isPresent, see, sid, bSee);
    }

    public String getAction() {
        return action;
    }

    public String getExt() {
        return ext;
    }

    public String getSee() {
        return see;
    }

    public String getSid() {
        return sid;
    }

    public String getTitle() {
        return title;
    }

    public String getbSee() {
        return bSee;
    }

    public boolean isPresent() {
        return isPresent;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setIsPresent(boolean isPresent) {
        this.isPresent = isPresent;
    }

    public void setSee(String see) {
        this.see = see;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setbSee(String bSee) {
        this.bSee = bSee;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtil.writeToParcel(dest, title);
        ParcelUtil.writeToParcel(dest, action);
        ParcelUtil.writeToParcel(dest, ext);
        // The boolean travels as the int 1 or 0, and the Parcel constructor maps it back.
        ParcelUtil.writeToParcel(dest, isPresent ? 1 : 0);
        ParcelUtil.writeToParcel(dest, see);
        ParcelUtil.writeToParcel(dest, sid);
        ParcelUtil.writeToParcel(dest, bSee);
    }
    /**
     * Android uses this to rebuild instances; it delegates to the public Parcel constructor.
     */
    public static final Creator<IMCustomSysMessage> CREATOR = new Creator<IMCustomSysMessage>() {
        @Override
        public IMCustomSysMessage createFromParcel(Parcel source) {
            return new IMCustomSysMessage(source);
        }

        @Override
        public IMCustomSysMessage[] newArray(int size) {
            return new IMCustomSysMessage[size];
        }
    };
    public IMCustomSysMessage() {
    }

    /**
     * Mirrors writeToParcel's order: title, action, ext, flag, see, sid, bSee. A null int or any
     * value other than 1 yields isPresent false, so only an explicit 1 restores true.
     */
    public IMCustomSysMessage(Parcel source) {
        setTitle(ParcelUtil.readFromParcel(source));
        setAction(ParcelUtil.readFromParcel(source));
        setExt(ParcelUtil.readFromParcel(source));
        Integer integer = ParcelUtil.readIntFromParcel(source);
        isPresent = (integer != null && integer == 1);
        setSee(ParcelUtil.readFromParcel(source));
        setSid(ParcelUtil.readFromParcel(source));
        setbSee(ParcelUtil.readFromParcel(source));
    }
}
