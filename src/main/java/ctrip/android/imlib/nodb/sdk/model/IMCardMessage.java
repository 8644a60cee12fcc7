/*
 * Carries a card message body: obtain builds one from all five values, the setters change them one
 * at a time, and the Parcel constructor together with writeToParcel moves an instance across a
 * Parcel. Every field goes through ParcelUtil, so a null field comes back as null rather than
 * failing or turning empty.
 */
package ctrip.android.imlib.nodb.sdk.model;

import android.os.Parcel;

import ctrip.android.imlib.nodb.sdk.utils.ParcelUtil;

/**
 * The card (mixed) message body: a title, a text, an image and the url a tap opens. imageBase64
 * holds a local image still to be uploaded before the card is sent.
 */
public class IMCardMessage extends IMMessageContent {

    private String title;
    private String content;
    private String imageUrl;
    private String clickUrl;
    private String imageBase64;

    /**
     * Assigns the values as given, nulls included, with no checks; the result equals the
     * no-argument constructor followed by the five setters.
     */
    public static IMCardMessage obtain(String title, String content, String imageUrl, String clickUrl, String imageBase64) {
        IMCardMessage model = new IMCardMessage();
        model.title = title;
        model.content = content;
        model.imageUrl = imageUrl;
        model.clickUrl = clickUrl;
        model.imageBase64 = imageBase64;
        return model;
    }

    public IMCardMessage() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getImageBase64() {
        return imageBase64;
    }

    public void setImageBase64(String imageBase64) {
        this.imageBase64 = imageBase64;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor; swapping two
        // lines on one side swaps those fields on read. A null title writes only the flag 0, and
        // the reader then returns null without reading a string.
        ParcelUtil.writeToParcel(dest, title);
        ParcelUtil.writeToParcel(dest, content);
        ParcelUtil.writeToParcel(dest, imageUrl);
        ParcelUtil.writeToParcel(dest, clickUrl);
        ParcelUtil.writeToParcel(dest, imageBase64);
    }

    public IMCardMessage(Parcel in) {
        title = ParcelUtil.readFromParcel(in);
        content = ParcelUtil.readFromParcel(in);
        imageUrl = ParcelUtil.readFromParcel(in);
        clickUrl = ParcelUtil.readFromParcel(in);
        imageBase64 = ParcelUtil.readFromParcel(in);
    }

    /**
     * CREATOR rebuilds instances through the Parcel constructor and sizes arrays when a Parcel
     * holds several of them.
     */
    public static final Creator<IMCardMessage> CREATOR = new Creator<IMCardMessage>() {
        @Override
        public IMCardMessage createFromParcel(Parcel source) {
            return new IMCardMessage(source);
        }

        @Override
        public IMCardMessage[] newArray(int size) {
            return new IMCardMessage[size];
        }
    };
}
