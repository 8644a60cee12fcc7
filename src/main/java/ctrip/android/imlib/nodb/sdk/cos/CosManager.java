/*
 * Starts the media uploads of chat messages, each through its own new uploader, all in the "im"
 * channel with the public flag set. Voice and office files share one option builder and differ
 * only in media type. Images use an image option with no media type. Videos add the local id and a
 * start time. Each method returns as soon as the upload is started, and the result arrives later
 * through the callback.
 */
package ctrip.android.imlib.nodb.sdk.cos;

import ctrip.android.imlib.nodb.sdk.support.CtripFileUploader;

import okhttp3.MediaType;

/**
 * Starts the uploads of a chat message's media (voice, image, office file, video) through a new
 * {@link CtripFileUploader} each, in the chat's upload channel, and hands back the uploader so a
 * repeated send can attach to it.
 */
public class CosManager {

    private static final String CHANNEL = "im";

    /**
     * Created eagerly and holds no state of its own; each upload keeps its state in its own
     * uploader.
     */
    private static final CosManager instance = new CosManager();

    public static CosManager instance() {
        return instance;
    }

    /**
     * Shared by the voice and office uploads, so a change here affects both.
     */
    private static CtripFileUploader.FileUploadOption fileOption(String path, String mediaType) {
        CtripFileUploader.FileUploadOption option = new CtripFileUploader.FileUploadOption();
        option.filePath = path;
        option.channel = CHANNEL;
        option.isPublic = true;
        option.mediaType = MediaType.parse(mediaType);
        return option;
    }

    public CtripFileUploader uploadVoiceFileList(String path, CtripFileUploader.UploadFileListCallBack callBack) {
        CtripFileUploader uploader = new CtripFileUploader();
        uploader.uploadAudioFileList(fileOption(path, "audio/amr"), callBack);
        return uploader;
    }

    public CtripFileUploader uploadOfficeFileList(String path, CtripFileUploader.UploadFileListCallBack callBack) {
        CtripFileUploader uploader = new CtripFileUploader();
        uploader.uploadCommonFileList(fileOption(path, "application/octet-stream"), callBack);
        return uploader;
    }

    public CtripFileUploader uploadImageFile(String path, CtripFileUploader.UploadFileListCallBack callBack) {
        CtripFileUploader.ImageUploadOption option = new CtripFileUploader.ImageUploadOption();
        option.filePath = path;
        option.channel = CHANNEL;
        option.isPublic = true;
        CtripFileUploader uploader = new CtripFileUploader();
        uploader.uploadImageFile(option, callBack);
        return uploader;
    }

    public CtripFileUploader uploadVideo(String path, String localId, CtripFileUploader.UploadFileListCallBack callBack) {
        CtripFileUploader.UploadOption option = new CtripFileUploader.UploadOption();
        option.filePath = path;
        option.localId = localId;
        option.channel = CHANNEL;
        option.isPublic = true;
        option.fileType = CtripFileUploader.FileType.VIDEO;
        option.mediaType = MediaType.parse("video/mp4");
        // Taken when the upload is set up, just before the uploader is called.
        option.startTime = System.currentTimeMillis();
        CtripFileUploader uploader = new CtripFileUploader();
        uploader.uploadVideo(option, callBack);
        return uploader;
    }
}
