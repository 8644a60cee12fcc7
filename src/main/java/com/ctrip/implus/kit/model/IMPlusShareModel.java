/*
 * Carries a share's four strings between screens as a Parcelable. writeToParcel writes the title,
 * message, image and page link in that order, and the Parcel constructor reads them back in the
 * same order, so the two must change together. CREATOR is the entry point the platform uses to
 * rebuild instances from a parcel.
 */
package com.ctrip.implus.kit.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What is shared into a conversation: a title, a text, an image and the page it links to.
 */
public class IMPlusShareModel implements Parcelable {

    private String title;
    private String message;
    private String imageUrl;
    private String webpageUrl;

    public IMPlusShareModel(String title, String message, String imageUrl, String webpageUrl) {
        this.title = title;
        this.message = message;
        this.imageUrl = imageUrl;
        this.webpageUrl = webpageUrl;
    }

    protected IMPlusShareModel(Parcel in) {
        // The read order must match the write order in writeToParcel; null strings survive the
        // round trip.
        this(in.readString(), in.readString(), in.readString(), in.readString());
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getWebpageUrl() {
        return webpageUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(imageUrl);
        dest.writeString(webpageUrl);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<IMPlusShareModel> CREATOR = new Creator<IMPlusShareModel>() {
        @Override
        public IMPlusShareModel createFromParcel(Parcel in) {
            return new IMPlusShareModel(in);
        }

        @Override
        public IMPlusShareModel[] newArray(int size) {
            // Gives the platform an empty typed array when it rebuilds parcelled arrays.
            return new IMPlusShareModel[size];
        }
    };
}
