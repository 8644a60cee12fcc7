/*
 * Describes a file attachment by name, size, remote URL, local path and an ext string. Two
 * factories fill either the URL or the path and set the other to an empty string.
 * obtainMessageContent rebuilds an instance from JSON through fastjson, and serialMessageContent
 * writes the same five keys. The Parcel constructor reads back what writeToParcel wrote, in the
 * same order.
 */
package com.ctrip.implus.lib.model.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.imlib.nodb.sdk.utils.ParcelUtil;

/**
 * 文件消息.
 */
public class FileMessage extends MessageContent {

    /**
     * 文件名称.
     */
    private String fileName;

    /**
     * 文件大小.
     */
    private long fileSize;

    /**
     * 网络地址和本地文件路径.
     */
    private String fileUrl;
    private String filePath;

    private String ext;

    public FileMessage() {
    }

    /**
     * Reads fileName, fileSize, fileUrl, filePath, ext positionally; this must match writeToParcel
     * exactly, including fileUrl coming before filePath.
     */
    protected FileMessage(Parcel in) {
        fileName = ParcelUtil.readFromParcel(in);
        fileSize = ParcelUtil.readLongFromParcel(in);
        fileUrl = ParcelUtil.readFromParcel(in);
        filePath = ParcelUtil.readFromParcel(in);
        ext = ParcelUtil.readFromParcel(in);
    }

    public static final Parcelable.Creator<FileMessage> CREATOR = new Parcelable.Creator<FileMessage>() {
        @Override
        public FileMessage createFromParcel(Parcel in) {
            return new FileMessage(in);
        }

        @Override
        public FileMessage[] newArray(int size) {
            return new FileMessage[size];
        }
    };

    /**
     * Takes filePath before fileUrl, the reverse of the parcel order, so a caller passing both
     * strings must mind their positions.
     */
    public FileMessage(String fileName, long fileSize, String filePath, String fileUrl, String ext) {
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.filePath = filePath;
        this.fileUrl = fileUrl;
        this.ext = ext;
    }


    /**
     * For a file already on the server: obtainRemoteFile("a.pdf", 2048, uri) gives fileUrl = uri,
     * while filePath and ext are both "".
     */
    public static FileMessage obtainRemoteFile(String fileName, long fileSize, String remoteUri) {
        return new FileMessage(fileName, fileSize, "", remoteUri, "");
    }

    /**
     * For a file on the device: filePath holds fileUri, while fileUrl and ext are both "".
     */
    public static FileMessage obtainLocalFile(String fileName, long fileSize, String fileUri) {
        return new FileMessage(fileName, fileSize, fileUri, "", "");
    }

    public static MessageContent obtainMessageContent(String messageContent) {
        return JSON.parseObject(messageContent, FileMessage.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        ParcelUtil.writeToParcel(parcel, fileName);
        ParcelUtil.writeToParcel(parcel, fileSize);
        ParcelUtil.writeToParcel(parcel, fileUrl);
        ParcelUtil.writeToParcel(parcel, filePath);
        ParcelUtil.writeToParcel(parcel, ext);
    }

    public String getExt() {
        return ext;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    @Override
    public String serialMessageContent() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("fileName", fileName);
        jsonObject.put("fileSize", fileSize);
        jsonObject.put("fileUrl", fileUrl);
        jsonObject.put("filePath", filePath);
        jsonObject.put("ext", ext);
        return jsonObject.toJSONString();
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
