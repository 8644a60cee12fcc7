/*
 * Wraps a single free-form content string as parcelable message content. obtain or the setter
 * fills it, and writeToParcel and the Parcel constructor move that one string through ParcelUtil.
 */
package ctrip.android.imlib.nodb.sdk.model;

import android.os.Parcel;

import ctrip.android.imlib.nodb.sdk.utils.ParcelUtil;

public class IMCustomMessage extends IMMessageContent{

    private String content;

    public static IMCustomMessage obtain(String content){
        IMCustomMessage customMessage = new IMCustomMessage(content);
        return customMessage;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The only value written; the Parcel constructor reads exactly one value back, so any new
        // field must be added to both at the same position.
        ParcelUtil.writeToParcel(dest, content);
    }
    public static final Creator<IMCustomMessage> CREATOR = new Creator<IMCustomMessage>(){
        @Override
        public IMCustomMessage createFromParcel(Parcel source){
            return new IMCustomMessage(source);
        }

        @Override
        public IMCustomMessage[] newArray(int size){
            return new IMCustomMessage[size];
        }
    };

    private IMCustomMessage(String content){
        this.content = content;
    }
    public IMCustomMessage(){
    }

    public IMCustomMessage(Parcel source){
        setContent(ParcelUtil.readFromParcel(source));
    }
}
