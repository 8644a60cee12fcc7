/*
 * Describes an image message by its full-size and thumbnail locations, each as a remote URL and a
 * local path, plus thumbnail width and height and an isFull flag. The two factories fill either
 * the local pair or the remote pair, set the other pair to empty strings, and leave isFull false.
 * JSON serialization is keyed by field name and read back by fastjson. Parceling is positional,
 * with isFull stored as an int.
 */
package com.ctrip.implus.lib.model.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.utils.ParcelUtils;

/**
 * 图片消息，继承MessageContent，拥有封装、解析、序列化功能
 * 支持Parcelable，支持直接传输
 */
public class ImageMessage extends MessageContent{

    private String imageUrl;

    private String thumbUrl;

    private String thumbPath;

    //图片本地路径
    private String imagePath;

    private int thumbWidth;

    private int thumbHeight;

    private boolean isFull;

    /**
     * Local variant: localFile goes to imagePath and thumbFile to thumbPath, while imageUrl and
     * thumbUrl are "".
     */
    public static ImageMessage obtainLocalImage(String localFile, String thumbFile, int width, int height) {
        return new ImageMessage(localFile, thumbFile,"","", width, height,false);
    }

    /**
     * Remote variant: remoteFile goes to imageUrl and thumbFile to thumbUrl, while both paths are
     * "". In both factories, width and height fill thumbWidth and thumbHeight.
     */
    public static ImageMessage obtainRemoteImage(String remoteFile, String thumbFile, int width, int height) {
        return new ImageMessage("","",remoteFile, thumbFile, width, height,false);
    }
    
    public static MessageContent obtainMessageContent(String messageContent) {
        return JSON.parseObject(messageContent,ImageMessage.class);
    }

    /**
     * Parameters come as the local pair, then the remote pair. isFull is a boxed Boolean unboxed
     * on assignment, so a null argument fails with a NullPointerException; both factories pass
     * false.
     */
    private ImageMessage(String imagePath, String thumbPath, String remoteFile, String thumbFile, int thumbWidth, int thumbHeight, Boolean isFull){
        this.imagePath=imagePath;
        this.thumbPath=thumbPath;
        this.imageUrl=remoteFile;
        this.thumbUrl=thumbFile;
        this.thumbWidth=thumbWidth;
        this.thumbHeight=thumbHeight;
        this.isFull=isFull;
    }

    public ImageMessage() {
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getThumbHeight() {
        return thumbHeight;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    public boolean isFull() {
        return isFull;
    }

    @Override
    public String serialMessageContent() {
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("thumbUrl",thumbUrl);
        jsonObject.put("imageUrl",imageUrl);
        jsonObject.put("thumbPath",thumbPath);
        jsonObject.put("imagePath",imagePath);
        jsonObject.put("thumbWidth",thumbWidth);
        jsonObject.put("thumbHeight",thumbHeight);
        jsonObject.put("isFull",isFull);
        return jsonObject.toJSONString();
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIsFull(boolean isFull) {
        this.isFull = isFull;
    }

    public void setThumbHeight(int thumbHeight) {
        this.thumbHeight = thumbHeight;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, imageUrl);
        ParcelUtils.writeToParcel(dest, thumbUrl);
        ParcelUtils.writeToParcel(dest, thumbPath);
        ParcelUtils.writeToParcel(dest, imagePath);
        // true becomes 1 and false becomes 0, so the flag travels through the int overload.
        ParcelUtils.writeToParcel(dest, isFull? 1 : 0);
        ParcelUtils.writeToParcel(dest, thumbWidth);
        ParcelUtils.writeToParcel(dest, thumbHeight);
    }

    public ImageMessage(Parcel in) {
        setImageUrl(ParcelUtils.readFromParcel(in));
        setThumbUrl(ParcelUtils.readFromParcel(in));
        setThumbPath(ParcelUtils.readFromParcel(in));
        setImagePath(ParcelUtils.readFromParcel(in));
        // Only 1 restores true, so a flag written as 1 reads back true and one written as 0 reads
        // back false.
        isFull = ParcelUtils.readIntFromParcel(in) == 1;
        setThumbWidth(ParcelUtils.readIntFromParcel(in));
        setThumbHeight(ParcelUtils.readIntFromParcel(in));
    }

    public static final Parcelable.Creator<ImageMessage> CREATOR = new Parcelable.Creator<ImageMessage>() {
        @Override
        public ImageMessage createFromParcel(Parcel source) {
            return new ImageMessage(source);
        }

        @Override
        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };
}
