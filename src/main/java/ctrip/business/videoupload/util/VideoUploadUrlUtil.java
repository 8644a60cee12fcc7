/*
 * Builds upload URLs for single video blocks. The v1 form picks its host by network environment
 * and carries the task id, part number and checksum, while the v3 form takes its host from the
 * caller.
 */
package ctrip.business.videoupload.util;

import ctrip.android.basebusiness.env.Env;

public class VideoUploadUrlUtil {

    /**
     * 或许ws块文件的地址
     *
     * @param uploadTaskId
     * @param num
     * @param md5
     * @return
     */
    public static String getUploadFileBlockUrl(String uploadTaskId, int num, String md5) {
        String baseUrl;
        // FAT and UAT map to their own http hosts, and every other environment uses the https
        // default.
        switch (Env.getNetworkEnvType()) {
            case FAT:
                baseUrl = "http://ws.video.upload.fat.example/";
                break;
            case UAT:
                baseUrl = "http://ws.video.upload.uat.example/";
                break;
            default:
                baseUrl = "https://video.upload.example/";
        }

        return String.format(baseUrl + "video/v1/api/multipart/uploadpart?uploadid=%1$s&partnum=%2$s&crc=%3$s", uploadTaskId, num, md5);
    }

    public static String getUploadFileBlockUrlV3(String host, String uploadTaskId, int num) {
        return String.format("http://%1$s/video/v3/api/multipart/upload?upload_id=%2$s&part_num=%3$d", host, uploadTaskId, num);
    }
}
