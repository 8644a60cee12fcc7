/*
 * Builds the version 3 complete URL from a host and an upload id that the caller supplies, without
 * reading the environment. getUrl returns that URL unchanged.
 */
package ctrip.business.videoupload.http.request;

import ctrip.android.http.BaseHTTPRequest;
import ctrip.android.httpv2.ParamsIgnore;
import ctrip.foundation.ProguardKeep;

@ProguardKeep
public class UploadCompleteRequestV3 extends BaseHTTPRequest {
    @ParamsIgnore
    private String uploadid;
    @ParamsIgnore
    private String completeUrl;

    public UploadCompleteRequestV3(String uploadHost, String uploadid) {
        this.completeUrl = String.format("https://%1$s/video/v3/api/multipart/complete?upload_id=%2$s",
                uploadHost, uploadid);
    }

    @Override
    public String getUrl() {
        return completeUrl;
    }
}
