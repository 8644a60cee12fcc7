/*
 * Describes a file message: a display title, name, size, local path, download url and an extra
 * field. The public constructor and obtain take these in one order, while writeToParcel and the
 * protected Parcel constructor use another, with url before path. Each pair is consistent within
 * itself, and the two serialisation methods must stay in step.
 */
package ctrip.android.imlib.nodb.sdk.model;

import android.os.Parcel;

import ctrip.android.imlib.nodb.sdk.utils.ParcelUtil;

/**
 * FILE消息实体结构<br/>
 */
public class IMFileMessage extends IMMessageContent {

    private String fileTitle;  //发送文件任务标题：显示使用
    private String fileName;
    private long fileSize;
    private String fileUrl;
    private String filePath;
    private String ext;

    /**
     * @param fileTitle: 文件名
     * @param fileName: 文件绝对路径
     * @param fileSize: 文件大小
     * @param filePath: 文件存储路径
     * @param fileUrl: 文件下载路径
     * @param ext: 扩展追加字段
     */
    public IMFileMessage(String fileTitle, String fileName, long fileSize, String filePath, String fileUrl, String ext) {
        this.fileTitle = fileTitle;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.filePath = filePath;
        this.fileUrl = fileUrl;
        this.ext = ext;
    }

    /**
     * Thin wrapper over the public constructor; arguments pass through unchanged, with filePath
     * before fileUrl.
     */
    public static IMFileMessage obtain(String fileTitle, String fileName, long fileSize, String filePath, String fileUrl, String ext) {
        return new IMFileMessage(fileTitle, fileName, fileSize, filePath, fileUrl, ext);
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

    public String getFileTitle() {
        return fileTitle;
    }

    public String getFileUrl() {
        return fileUrl;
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

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Stream order is title, name, size, url, path, ext, which differs from the constructor's
        // path-then-url order. The Parcel constructor reads in this stream order, so a change must
        // touch both.
        ParcelUtil.writeToParcel(dest, fileTitle);
        ParcelUtil.writeToParcel(dest, fileName);
        ParcelUtil.writeToParcel(dest, fileSize);
        ParcelUtil.writeToParcel(dest, fileUrl);
        ParcelUtil.writeToParcel(dest, filePath);
        ParcelUtil.writeToParcel(dest, ext);
    }
    /**
     * Delegates to the protected Parcel constructor, which the nested class can reach.
     */
    public static final Creator<IMFileMessage> CREATOR = new Creator<IMFileMessage>() {
        @Override
        public IMFileMessage createFromParcel(Parcel source) {
            return new IMFileMessage(source);
        }

        @Override
        public IMFileMessage[] newArray(int size) {
            return new IMFileMessage[size];
        }
    };
    public IMFileMessage(){
    }

    /**
     * Assigns fields directly rather than through setters; fileSize comes from ParcelUtil's long
     * reader, matching the long that was written.
     */
    protected IMFileMessage(Parcel source) {
        fileTitle = ParcelUtil.readFromParcel(source);
        fileName = ParcelUtil.readFromParcel(source);
        fileSize = ParcelUtil.readLongFromParcel(source);
        fileUrl = ParcelUtil.readFromParcel(source);
        filePath = ParcelUtil.readFromParcel(source);
        ext = ParcelUtil.readFromParcel(source);
    }
}
