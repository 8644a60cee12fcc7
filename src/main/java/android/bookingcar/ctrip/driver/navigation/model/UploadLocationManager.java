/*
 * Defines the request that sends one location fix for a list of encrypted order ids, and the
 * response telling the caller whether to refresh that list.
 */
package android.bookingcar.ctrip.driver.navigation.model;

import ctrip.foundation.ProguardKeep;

import java.util.List;

public class UploadLocationManager {


    @ProguardKeep
    public static class uploadLocationRequest {
        public List<String> orderEncryptIds;// 需上传的订单id
        /**
         * One fix shared by every id in orderEncryptIds.
         */
        public UploadData uploadData;// 需要上传的坐标数据
        public String clientId;// 平台标识

    }

    @ProguardKeep
    public static class UploadData {
        public String tid;
        public double accuracy;
        public long index;
        public long locateTime;// 定位时间
        public double latitude;
        public double longitude;
        public String coordType;
    }

    // 上传位置信息响应
    @ProguardKeep
    public static class uploadLocationResponse {
        public boolean needFlushUploadOrder;// 是否需要刷新上传列表
    }
}
