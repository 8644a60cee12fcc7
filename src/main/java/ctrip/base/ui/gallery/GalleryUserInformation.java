/*
 * Holds the user details shown with one gallery image: avatar and badge image addresses, a display
 * name, a content text with its color strings, a praise state, a praise count and a follow label.
 * Each field has a plain getter and setter. The object can be passed as Serializable or as
 * Parcelable, and the Parcelable form writes and reads the ten fields in one fixed order.
 */
package ctrip.base.ui.gallery;

import android.os.Parcel;
import android.os.Parcelable;

import ctrip.foundation.ProguardKeep;

import java.io.Serializable;

/**
 *  大图中的用户信息
 */
@ProguardKeep
public class GalleryUserInformation implements Serializable,Parcelable {

    /**
     * 默认状态(无点赞、点赞已选中、点赞未选中)
     */
    public static final int PRAISE_STATE_DEFAULT = 0;

    /**
     * 点赞状态：已点赞
     */
    public static final int PRAISE_STATE_SELECTED = 2;

    /**
     * 点赞状态：未被点赞
     */
    public static final int PRAISE_STATE_UNSELECTED = 1;

    /**
     * Avatar image address, returned by getAvatarUrl; the address opened on an avatar tap is kept
     * separately in avatarJumpUrl.
     */
    private String avatarUrl;

    private String vFlagUrl;

    private String name;

    private String content;

    /**
     * Color values are kept as strings exactly as given, so any parsing happens wherever they are
     * used.
     */
    private String contentColor;

    private String contentBgColor;

    /**
     * Starts at PRAISE_STATE_DEFAULT (0), and the other states are 1 for not praised and 2 for
     * praised; setPraise stores any int without checking it against these constants.
     */
    private int praise = PRAISE_STATE_DEFAULT;

    /**
     * The praise count is kept as display text, not a number, so it goes into the parcel with
     * writeString.
     */
    private String priseCount;

    private String attentionTitle;

    private String avatarJumpUrl;

    public GalleryUserInformation() {
    }

    public String getAttentionTitle() {
        return attentionTitle;
    }

    public String getAvatarJumpUrl() {
        return avatarJumpUrl;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getContent() {
        return content;
    }

    public String getContentBgColor(){
        return contentBgColor;
    }
    public String getContentColor() {
        return contentColor;
    }

    public String getName() {
        return name;
    }

    public int getPraise() {
        return praise;
    }

    public String getPriseCount() {
        return priseCount;
    }

    public String getVFlagUrl() {
        return vFlagUrl;
    }

    public void setAttentionTitle(String attentionTitle) {
        this.attentionTitle = attentionTitle;
    }

    public void setAvatarJumpUrl(String avatarJumpUrl) {
        this.avatarJumpUrl = avatarJumpUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentBgColor(String contentBgColor){
        this.contentBgColor = contentBgColor;
    }

    public void setContentColor(String contentColor) {
        this.contentColor = contentColor;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    public void setPriseCount(String priseCount) {
        this.priseCount = priseCount;
    }

    public void setVFlagUrl(String vFlagUrl) {
        this.vFlagUrl = vFlagUrl;
    }




    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in the Parcel constructor field for field,
     * with praise as the only int between the strings; adding, removing or moving one field on
     * only one side shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(avatarUrl);
        dest.writeString(vFlagUrl);
        dest.writeString(name);
        dest.writeString(content);
        dest.writeString(contentColor);
        dest.writeString(contentBgColor);
        dest.writeInt(praise);
        dest.writeString(priseCount);
        dest.writeString(attentionTitle);
        dest.writeString(avatarJumpUrl);
    }
    /**
     * Used only by CREATOR; it fills the fields in the same order writeToParcel wrote them.
     */
    protected GalleryUserInformation(Parcel in) {
        avatarUrl = in.readString();
        vFlagUrl = in.readString();
        name = in.readString();
        content = in.readString();
        contentColor = in.readString();
        contentBgColor = in.readString();
        praise = in.readInt();
        priseCount = in.readString();
        attentionTitle = in.readString();
        avatarJumpUrl = in.readString();
    }

    /**
     * Android uses this creator to rebuild instances, and arrays of them, when a
     * GalleryUserInformation is read back from a Parcel.
     */
    public static final Creator<GalleryUserInformation> CREATOR = new Creator<GalleryUserInformation>() {
        @Override
        public GalleryUserInformation createFromParcel(Parcel in) {
            return new GalleryUserInformation(in);
        }

        @Override
        public GalleryUserInformation[] newArray(int size) {
            return new GalleryUserInformation[size];
        }
    };
}
