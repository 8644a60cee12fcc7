/*
 * Describes one gallery entry: image addresses at small, large and original size, text fields, its
 * place within a group, the thumbnail position, user details and an optional video model. It
 * converts to and from JSONObject with optX reads and put writes. It also goes through a Parcel,
 * in a fixed field order that the CREATOR reads back. The JSON form and the Parcel form do not
 * carry the same set of fields: thumbnail position, user details and video data travel only in the
 * parcel.
 */
package ctrip.base.ui.gallery;

import android.os.Parcel;
import android.os.Parcelable;

import ctrip.base.ui.videoplayer.player.CTVideoPlayerModel;
import ctrip.business.plugin.model.CTVideoPlayerPagerParams;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 图片相册描述信息
 */
public class ImageItem implements Parcelable, Serializable {

    public String name;

    public String titleIconUrl;

    public String smallUrl; // small图片地址

    public String largeUrl; // large图片地址

    public String description; // 描述

    public String category;

    public String titleJumpUrl;

    public int groupId;

    public int itemIdInGroup;

    public int groupCount;

    /**
     * Position of the small image, written into and read from the parcel with ThumbImgPosition's
     * own Parcelable code.
     */
    public ThumbImgPosition thumbImgPosition;// small图片的位置

    /**
     * Carried only in the parcel, not in the JSON form.
     */
    public GalleryUserInformation userInformation;

    /**
     * Whether this field is set decides isVideo; it is written with writeValue and read back with
     * readValue and a cast.
     */
    public CTVideoPlayerModel videoPlayerModel;

    public CTVideoPlayerPagerParams videoPlayerModelParams;

    //原图地址
    public String originUrl;

    //原图大小
    public long originImageSize;

    public ImageItem() {

    }

    /**
     * Reads each key with optString, optInt or optLong, so a missing key gives that method's
     * default instead of an exception; titleIconUrl and the object-valued fields are not read
     * here. The same instance is returned so the call can be chained.
     */
    public ImageItem fromJson(JSONObject json) {
        try {
            name = json.optString("name");
            smallUrl = json.optString("smallUrl");
            largeUrl = json.optString("largeUrl");
            description = json.optString("description");
            category = json.optString("category");
            titleJumpUrl = json.optString("titleJumpUrl");
            groupId = json.optInt("groupId");
            itemIdInGroup = json.optInt("itemIdInGroup");
            groupCount = json.optInt("groupCount");
            originUrl = json.optString("originUrl");
            originImageSize = json.optLong("originImageSize");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public ThumbImgPosition getThumbImgPosition() {
        return thumbImgPosition;
    }

    /**
     * An item counts as a video only when videoPlayerModel is set; the address and group fields
     * play no part.
     */
    public boolean isVideo() {
        if (videoPlayerModel != null) {
            return true;
        }
        return false;
    }

    /**
     * Writes the string, int and long fields; with Android's JSONObject, putting a null value
     * removes that key, so a field that is null is left out of the result instead of being written
     * as JSON null.
     */
    public JSONObject toJSon() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("titleIconUrl", titleIconUrl);
            json.put("smallUrl", smallUrl);
            json.put("largeUrl", largeUrl);
            json.put("description", description);
            json.put("category", category);
            json.put("titleJumpUrl", titleJumpUrl);
            json.put("groupId", groupId);
            json.put("itemIdInGroup", itemIdInGroup);
            json.put("groupCount", groupCount);
            json.put("originUrl",originUrl);
            json.put("originImageSize",originImageSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Builds an item straight from JSON through fromJson, so the two share the same key names and
     * defaults.
     */
    public ImageItem(JSONObject json) {
        this.fromJson(json);
    }

    @Override
    public String toString() {
        return "name=" + name +
                "\ntitleIconUrl=" + titleIconUrl +
                "\nsmallUrl=" + smallUrl +
                "\nlargeUrl=" + largeUrl +
                "\ndescription=" + description +
                "\ncategory=" + category +
                "\ntitleJumpUrl=" + titleJumpUrl +
                "\ngroupId=" + groupId +
                "\nitemIdInGroup=" + itemIdInGroup +
                "\ngroupCount=" + groupCount +
                "\noriginUrl=" + originUrl +
                "\noriginImageSize=" + originImageSize +
                "\n";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here, with nine plain fields, two nested parcelables, originUrl, the size,
     * titleIconUrl and the video model, must match createFromParcel step by step; a change on only
     * one side makes every later read take the wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(smallUrl);
        dest.writeString(largeUrl);
        dest.writeString(description);
        dest.writeString(category);
        dest.writeString(titleJumpUrl);
        dest.writeInt(groupId);
        dest.writeInt(itemIdInGroup);
        dest.writeInt(groupCount);
        // The nested values go through writeParcelable, so a null position or null user details is
        // written as null and read back as null.
        dest.writeParcelable(thumbImgPosition, flags);
        dest.writeParcelable(userInformation, flags);
        dest.writeString(originUrl);
        dest.writeLong(originImageSize);
        dest.writeString(titleIconUrl);
        dest.writeValue(videoPlayerModel);
    }

    public static final Parcelable.Creator<ImageItem> CREATOR = new Parcelable.Creator<ImageItem>() {
        // Rebuilds an item in the exact order of writeToParcel; videoPlayerModelParams is not in
        // the parcel and stays null.
        public ImageItem createFromParcel(Parcel in) {
            ImageItem groupItem = new ImageItem();
            groupItem.name = in.readString();
            groupItem.smallUrl = in.readString();
            groupItem.largeUrl = in.readString();
            groupItem.description = in.readString();
            groupItem.category = in.readString();
            groupItem.titleJumpUrl = in.readString();
            groupItem.groupId = in.readInt();
            groupItem.itemIdInGroup = in.readInt();
            groupItem.groupCount = in.readInt();
            // The class's own class loader is passed so the nested Parcelable types can be found
            // when they are read back.
            groupItem.thumbImgPosition = in.readParcelable(ThumbImgPosition.class.getClassLoader());
            groupItem.userInformation = in.readParcelable(GalleryUserInformation.class.getClassLoader());
            groupItem.originUrl = in.readString();
            groupItem.originImageSize  = in.readLong();
            groupItem.titleIconUrl = in.readString();
            groupItem.videoPlayerModel = (CTVideoPlayerModel) in.readValue(CTVideoPlayerModel.class.getClassLoader());
            return groupItem;
        }

        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
