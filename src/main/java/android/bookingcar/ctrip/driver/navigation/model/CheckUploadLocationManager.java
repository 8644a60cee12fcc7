/*
 * Defines the request, carrying only a platform id, and the response listing encrypted order ids
 * whose location must be uploaded.
 */
package android.bookingcar.ctrip.driver.navigation.model;

import ctrip.foundation.ProguardKeep;

import java.util.List;

public class CheckUploadLocationManager {

    @ProguardKeep
    public static class CheckUploadRequest {
        public String clientId;// 平台标识
    }

    @ProguardKeep
    public static class CheckUploadResponse {
        public List<String> orderEncryptIds;// 需上传的列表
    }
}
