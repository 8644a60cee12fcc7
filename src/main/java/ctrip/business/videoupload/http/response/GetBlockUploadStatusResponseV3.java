/*
 * Holds a version 3 upload status response. Its content has an int array of parts, the part and
 * total sizes, a complete flag, and info typed as the content of the complete response.
 */
package ctrip.business.videoupload.http.response;

import ctrip.foundation.ProguardKeep;

@ProguardKeep
public class GetBlockUploadStatusResponseV3 extends UploadBaseHttpResponseV3<GetBlockUploadStatusResponseV3.GetBlockUploadStatusContent> {
    public GetBlockUploadStatusContent content;

    public static class GetBlockUploadStatusContent {
        public int[] parts;
        public long part_size;
        public long total_size;
        public boolean complete;
        public VideoUploadCompleteResponseV3.VideoUploadCompleteContent info;
    }

    @Override
    public GetBlockUploadStatusContent getContent() {
        return content;
    }
}
