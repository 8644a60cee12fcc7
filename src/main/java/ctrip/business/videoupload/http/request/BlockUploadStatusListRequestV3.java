/*
 * Asks which parts of an upload are already on the server. The url is fixed at construction and
 * returned unchanged by getUrl.
 */
package ctrip.business.videoupload.http.request;

import ctrip.android.http.BaseHTTPRequest;
import ctrip.android.httpv2.ParamsIgnore;
import ctrip.foundation.ProguardKeep;

/**
 * V3 获取已上传的分块列表, on the host the create answer named.
 */
@ProguardKeep
public class BlockUploadStatusListRequestV3 extends BaseHTTPRequest {
    @ParamsIgnore
    private String completeUrl;

    public BlockUploadStatusListRequestV3(String uploadHost, String uploadid) {
        // The host must be a bare host name, because the https scheme is put in front of it. The
        // id goes into the upload_id query parameter.
        this.completeUrl = String.format("https://%1$s/video/v3/api/multipart/list?upload_id=%2$s", uploadHost, uploadid);
    }

    @Override
    public String getUrl() {
        return completeUrl;
    }
}
