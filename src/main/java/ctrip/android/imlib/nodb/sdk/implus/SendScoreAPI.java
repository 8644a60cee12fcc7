/*
 * Defines the HTTP request that submits a rating for a work sheet and its empty response. The
 * constructor stores the work sheet id, score, suggestion and tags and sets the fastjson header,
 * and getUrl chooses the gateway from the SDK's envType each time it is called.
 */
package ctrip.android.imlib.nodb.sdk.implus;

import ctrip.android.http.BaseHTTPRequest;
import ctrip.android.http.BaseHTTPResponse;
import ctrip.android.imlib.nodb.sdk.IMSDK;
import ctrip.android.imlib.nodb.sdk.communication.http.IMHttpClientManager;
import ctrip.android.imlib.nodb.sdk.constant.EnvType;

/**
 * 提交评价的HTTP协议接口
 */
public class SendScoreAPI {

    public static class AddScoreRequestType extends BaseHTTPRequest{
        public long workSheetId;
        public int score;
        public String suggestion;
        public String tags;

        /**
         * score, suggestion and tags are passed through unchecked; no range or format is enforced
         * here.
         */
        public AddScoreRequestType(long workSheetId, int score, String suggestion, String tags){
            this.workSheetId = workSheetId;
            this.score = score;
            this.suggestion = suggestion;
            this.tags = tags;

            setHead(IMHttpClientManager.instance().getFastJsonHead(null));
        }

        /**
         * FAT and UAT use test gateways; every other envType value uses the HTTPS host.
         */
        @Override
        public String getUrl() {
            if(IMSDK.getSDKOptions().envType == EnvType.FAT){
                return "http://gateway.fat.example/restapi/soa2/12721/json/addScore";
            }else if(IMSDK.getSDKOptions().envType== EnvType.UAT){
                return "http://gateway.uat.example/restapi/soa2/12721/json/addScore";
            }else{
                return "https://m.service.example/restapi/soa2/12721/json/addScore";
            }
        }

        @Override
        public String getPath() {
            return "12721/addScore.json";
        }
    }

    /**
     * No fields are declared, so nothing beyond what BaseHTTPResponse holds is read back.
     */
    public static class AddScoreResponseType extends BaseHTTPResponse{

    }
}
