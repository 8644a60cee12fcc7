/*
 * Builds the URL that lists the parts already stored for one upload id. The host depends on the
 * network environment, which is read once in the constructor, so getUrl only returns the stored
 * string.
 */
package ctrip.business.videoupload.http.request;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.http.BaseHTTPRequest;
import ctrip.android.httpv2.ParamsIgnore;
import ctrip.foundation.ProguardKeep;

/***
 * 获取云服务上所有已上传成功的文件列表
 */
@ProguardKeep
public class BlockUploadStatusListRequest extends BaseHTTPRequest {
    @ParamsIgnore
    private String uploadid;
    @ParamsIgnore
    private String completeUrl;

    public BlockUploadStatusListRequest(String uploadid) {
        String urlTemplate;
        // FAT and UAT each get their own host, and every other environment type uses the default
        // host. With id "abc" the query ends in uploadid=abc, and a null id is formatted as the
        // text "null".
        switch (Env.getNetworkEnvType()) {
            case FAT:
                urlTemplate = "https://media-fat.example/video/v1/api/multipart/list?uploadid=%1$s";
                break;
            case UAT:
                urlTemplate = "https://media-uat.example/video/v1/api/multipart/list?uploadid=%1$s";
                break;
            default:
                urlTemplate = "https://media.example/video/v1/api/multipart/list?uploadid=%1$s";
                break;
        }
        this.completeUrl = String.format(urlTemplate, uploadid);
    }

    @Override
    public String getUrl() {
        return completeUrl;
    }
}
