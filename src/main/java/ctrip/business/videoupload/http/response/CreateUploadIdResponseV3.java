/*
 * Holds the version 3 create response. getContent returns the content field with its upload_id and
 * upload_host strings, or null when the field was not filled.
 */
package ctrip.business.videoupload.http.response;

import ctrip.foundation.ProguardKeep;

@ProguardKeep
public class CreateUploadIdResponseV3 extends UploadBaseHttpResponseV3<CreateUploadIdResponseV3.CreateUploadIdContent> {
    public CreateUploadIdContent content;

    @ProguardKeep
    public static class CreateUploadIdContent {
        public String upload_id;
        public String upload_host;
    }

    @Override
    public CreateUploadIdContent getContent() {
        return content;
    }
}
