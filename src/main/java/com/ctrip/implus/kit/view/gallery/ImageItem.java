/*
 * Value object for one image that can travel as a Parcel, as JSON, or as debug text. The Parcel
 * and JSON forms carry the same eight fields; the browser screen reads only smallUrl and largeUrl.
 */
package com.ctrip.implus.kit.view.gallery;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ImageItem implements Parcelable {

    public String name;

    // 小图地址
    public String smallUrl;

    // 大图地址
    public String largeUrl;

    public String description;
    public String category;

    // 图片所属组ID
    public int groupId;

    // 图片在组中的ID
    public int itemIdInGroup;

    // 图片所在组内的图片总数
    public int groupCount;

    /**
     * Reads the fields in exactly the order writeToParcel writes them (five strings, then three
     * ints); changing the order on either side mixes up the fields.
     */
    public static final Parcelable.Creator<ImageItem> CREATOR = new Parcelable.Creator<ImageItem>() {

        @Override
        public ImageItem createFromParcel(Parcel source) {
            ImageItem item = new ImageItem();
            item.name = source.readString();
            item.smallUrl = source.readString();
            item.largeUrl = source.readString();
            item.description = source.readString();
            item.category = source.readString();
            item.groupId = source.readInt();
            item.itemIdInGroup = source.readInt();
            item.groupCount = source.readInt();

            return item;
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(smallUrl);
        dest.writeString(largeUrl);
        dest.writeString(description);
        dest.writeString(category);
        dest.writeInt(groupId);
        dest.writeInt(itemIdInGroup);
        dest.writeInt(groupCount);
    }

    public ImageItem() {
    }

    public ImageItem(JSONObject json) {
        parseJson(json);
    }

    /**
     * optString yields "" and optInt yields 0 for missing keys, so a parsed item has empty rather
     * than null URLs; an empty smallUrl makes the browser load largeUrl. A null json throws at the
     * first call, the exception is printed, and the item is left unchanged. Returns this so calls
     * can be chained.
     */
    public ImageItem parseJson(JSONObject json) {
        try {
            name = json.optString("name");
            smallUrl = json.optString("smallUrl");
            largeUrl = json.optString("largeUrl");
            description = json.optString("description");
            category = json.optString("category");
            groupId = json.optInt("groupId");
            itemIdInGroup = json.optInt("itemIdInGroup");
            groupCount = json.optInt("groupCount");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * org.json drops a key whose value is null, so an item with null URLs serializes without those
     * keys and parses back with "" in their place.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("smallUrl", smallUrl);
            json.put("largeUrl", largeUrl);
            json.put("description", description);
            json.put("category", category);
            json.put("groupId", groupId);
            json.put("itemIdInGroup", itemIdInGroup);
            json.put("groupCount", groupCount);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public String toString() {
        // One key=value pair per line, ending with a newline.
        return "name=" + this.name + "\n" +
                "smallUrl=" + this.smallUrl + "\n" +
                "largeUrl=" + this.largeUrl + "\n" +
                "description=" + this.description + "\n" +
                "category=" + this.category + "\n" +
                "groupId=" + this.groupId + "\n" +
                "itemIdInGroup=" + this.itemIdInGroup + "\n" +
                "groupCount=" + this.groupCount + "\n";
    }
}
