/*
 * Builds the URL that marks an upload id as finished. The query flags public, isstandardize and
 * oversea are fixed, and the id and a sync_standardize number are filled in. The environment is
 * read once, in the constructor, and getUrl returns the stored result.
 */
package ctrip.business.videoupload.http.request;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.http.BaseHTTPRequest;
import ctrip.android.httpv2.ParamsIgnore;
import ctrip.foundation.ProguardKeep;

/***
 * 文件上传服务端：上传完成，触发转码
 */
@ProguardKeep
public class UploadCompleteRequest extends BaseHTTPRequest {
    @ParamsIgnore
    private String uploadid;
    @ParamsIgnore
    private String completeUrl;

    /**
     * %2$d writes sync_standardize as a decimal integer, so 1 gives sync_standardize=1 and -1
     * gives sync_standardize=-1. %1$s inserts the uploadid as given, with no encoding.
     */
    public UploadCompleteRequest(String uploadid, int sync_standardize) {
        String urlTemplate;
        switch (Env.getNetworkEnvType()) {
            case FAT:
                urlTemplate = "https://media-fat.example/video/v1/api/multipart/complete?&public=1&isstandardize=1&oversea=0&uploadid=%1$s&sync_standardize=%2$d";
                break;
            case UAT:
                urlTemplate = "https://media-uat.example/video/v1/api/multipart/complete?&public=1&isstandardize=1&oversea=0&uploadid=%1$s&sync_standardize=%2$d";
                break;
            default:
                urlTemplate = "https://media.example/video/v1/api/multipart/complete?&public=1&isstandardize=1&oversea=0&uploadid=%1$s&sync_standardize=%2$d";
                break;
        }
        this.completeUrl = String.format(urlTemplate, uploadid, sync_standardize);
    }

    @Override
    public String getUrl() {
        return completeUrl;
    }
}
