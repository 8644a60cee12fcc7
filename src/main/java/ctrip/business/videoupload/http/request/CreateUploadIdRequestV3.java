/*
 * Starts a V3 multipart upload with the channel, the whole file size and the size of each part.
 * The endpoint depends on the app's network environment.
 */
package ctrip.business.videoupload.http.request;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.http.BaseHTTPRequest;
import ctrip.foundation.ProguardKeep;

/**
 * V3 创建上传任务：the answer names the host that the blocks and the later requests go to.
 */
@ProguardKeep
public class CreateUploadIdRequestV3 extends BaseHTTPRequest {
    private String channel;
    private long total_size;
    private long part_size;

    public CreateUploadIdRequestV3(String channel, long totalSize, long partSize) {
        this.channel = channel;
        this.total_size = totalSize;
        this.part_size = partSize;
    }

    @Override
    public String getUrl() {
        // The FAT and UAT environments each have their own host. Any other value, production
        // included, uses the last address.
        switch (Env.getNetworkEnvType()) {
            case FAT:
                return "https://media-fat.example/video/v3/api/multipart/create";
            case UAT:
                return "https://media-uat.example/video/v3/api/multipart/create";
            default:
                return "https://media.example/video/v3/api/multipart/create";
        }
    }
}
