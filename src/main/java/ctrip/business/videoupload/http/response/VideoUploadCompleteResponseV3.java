/*
 * Holds the version 3 response to completing an upload. Its content gives the file name, size,
 * preview URL and video and audio details, with the last two typed as nested classes of
 * VideoUploadCompleteResponse.
 */
package ctrip.business.videoupload.http.response;

import ctrip.foundation.ProguardKeep;

@ProguardKeep
public class VideoUploadCompleteResponseV3 extends UploadBaseHttpResponseV3<VideoUploadCompleteResponseV3.VideoUploadCompleteContent> {
    public VideoUploadCompleteContent content;

    public static class VideoUploadCompleteContent {

        public String file_name;
        public int size;
        public String preview_url;
        public VideoUploadCompleteResponse.Video video;
        public VideoUploadCompleteResponse.Audio audio;
    }

    @Override
    public VideoUploadCompleteContent getContent() {
        return content;
    }
}
