/*
 * Defines the HTTP request that closes a work sheet from the customer side and the response
 * holding its acknowledgement. The request stores agent, customer and group ids, sets the fastjson
 * header on construction, and resolves its gateway URL from the SDK's envType when getUrl is
 * called.
 */
package ctrip.android.imlib.nodb.sdk.implus;

import ctrip.android.http.BaseHTTPRequest;
import ctrip.android.http.BaseHTTPResponse;
import ctrip.android.imlib.nodb.sdk.IMSDK;
import ctrip.android.imlib.nodb.sdk.communication.http.IMHttpClientManager;
import ctrip.android.imlib.nodb.sdk.constant.EnvType;

/**
 * 用于结束会话的HTTP协议接口
 */
public class CloseWorkingSheetAPI {

    /**
     * All three ids are stored as given, with no null or empty checks.
     */
    public static class CloseWorkSheetByCustomerRequestType extends BaseHTTPRequest{
        public String agentUid;
        public String customerUid;
        public String gid;
        public CloseWorkSheetByCustomerRequestType(String agentUid, String customerUid, String gid){
            this.agentUid = agentUid;
            this.customerUid = customerUid;
            this.gid = gid;

            setHead(IMHttpClientManager.instance().getFastJsonHead(null));
        }

        /**
         * FAT and UAT map to test gateways; every other envType value gets the HTTPS host.
         */
        @Override
        public String getUrl() {
            if(IMSDK.getSDKOptions().envType == EnvType.FAT){
                return "http://gateway.fat.example/restapi/soa2/12721/json/closeWorkSheetByCustomer";
            }else if(IMSDK.getSDKOptions().envType== EnvType.UAT){
                return "http://gateway.uat.example/restapi/soa2/12721/json/closeWorkSheetByCustomer";
            }else{
                return "https://m.service.example/restapi/soa2/12721/json/closeWorkSheetByCustomer";
            }
        }

        @Override
        public String getPath() {
            return "12721/closeWorkSheetByCustomer.json";
        }
    }

    /**
     * The acknowledgement sits in ResponseStatus.Ack, a String.
     */
    public static class CloseWorkSheetByCustomerResponseType extends BaseHTTPResponse{
        ResponseStatus ResponseStatus;
    }

    public static class ResponseStatus{
        public String Ack;
    }
}
