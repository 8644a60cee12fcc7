/*
 * Plain result of the create step: the id that names the upload in later requests, and the host to
 * send them to.
 */
package ctrip.business.videoupload.bean;

import ctrip.foundation.ProguardKeep;

/**
 * 创建上传任务结果：uploadHost is given by the V3 service only.
 */
@ProguardKeep
public class CreateUploadIdResult {
    public String uploadId;
    public String uploadHost;

    public CreateUploadIdResult(String uploadId, String uploadHost) {
        this.uploadId = uploadId;
        this.uploadHost = uploadHost;
    }
}
