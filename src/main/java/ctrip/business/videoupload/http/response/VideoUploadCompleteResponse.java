/*
 * Public fields describing the finished upload. The nested video and audio objects stay null if
 * never set, so check them before reading width or duration.
 */
package ctrip.business.videoupload.http.response;

import ctrip.foundation.ProguardKeep;

/**
 * 视频上传完成结果：the merged file's name, size and play url, with the video and audio streams.
 */
@ProguardKeep
public class VideoUploadCompleteResponse {
    public String file_name;
    public String url;
    public int size;
    public Video video;
    public Audio audio;

    @ProguardKeep
    public static class Video {
        public int width;
        public int height;
        public long duration;
    }

    @ProguardKeep
    public static class Audio {
        public long duration;
    }
}
