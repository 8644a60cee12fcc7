/*
 * Groups the plain public-field request and response shapes for a status-change call; the response
 * wraps a RestStatus holding a code and message pair.
 */
package android.bookingcar.ctrip.driver.navigation.model;

import ctrip.foundation.ProguardKeep;

@ProguardKeep
public class ChangeStatusManager {

    @ProguardKeep
    public static class ChangeStatusRequest {

        /**
         * Boxed, so it may stay null when unset, unlike the int fields, which default to 0.
         */
        public Long userId;// 用户id
        public int tripType;
        public int processType;
        public int pickupType;
        public String orderEncryptId;// 订单加密id
        public String currentPosition;// 当前位置
        public String currentAddress;
        public String clientId;// 平台标识
    }

    @ProguardKeep
    public static class ChangeStatusResponse {
        public RestStatus restStatus;// 返回code、msg信息
    }

    public static class RestStatus {
        public String rcode;
        public String rmsg;
    }
}
