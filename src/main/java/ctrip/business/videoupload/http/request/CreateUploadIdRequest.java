/*
 * Carries the channel, total size and part size of a new multipart upload. getUrl reads the
 * network environment on every call, so the create URL follows the environment at the moment of
 * the call rather than at construction.
 */
package ctrip.business.videoupload.http.request;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.http.BaseHTTPRequest;
import ctrip.foundation.ProguardKeep;

@ProguardKeep
public class CreateUploadIdRequest extends BaseHTTPRequest {
    private String channel;
    private long total_size;
    private long part_size;

    public CreateUploadIdRequest(String channel, long totalSize, long partSize) {
        this.channel = channel;
        this.total_size = totalSize;
        this.part_size = partSize;
    }

    @Override
    public String getUrl() {
        String url;
        switch (Env.getNetworkEnvType()) {
            case FAT:
                url = "https://media-fat.example/video/v1/api/multipart/create";
                break;
            case UAT:
                url = "https://media-uat.example/video/v1/api/multipart/create";
                break;
            default:
                url = "https://media.example/video/v1/api/multipart/create";
                break;
        }
        return url;
    }
}
