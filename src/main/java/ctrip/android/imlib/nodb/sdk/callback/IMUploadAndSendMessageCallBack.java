/*
 * Extends the send callback with onUploaded, which delivers the upload result for a message's
 * attachment.
 */
package ctrip.android.imlib.nodb.sdk.callback;

import ctrip.android.imlib.nodb.sdk.support.CtripFileUploader;

/**
 * 发送附件消息的回调，比他多了一个附件上传成功的回调
 */

public interface IMUploadAndSendMessageCallBack extends IMSendMessageCallBack {
    void onUploaded(CtripFileUploader.UploadResultInfo uploadResultInfo);
}
