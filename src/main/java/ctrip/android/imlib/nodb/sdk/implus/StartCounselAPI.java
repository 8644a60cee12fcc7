/*
 * Defines the HTTP request that starts a counsel session plus the nested types describing the
 * returned conversation, its group and members. The request turns a ContentType enum into its int
 * value, sets the fastjson header on construction, and picks the gateway URL from the SDK's
 * envType on each getUrl call. StartCounselResponse nests Status and Conversation, which holds
 * GroupInfo and its GroupMember list.
 */
package ctrip.android.imlib.nodb.sdk.implus;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.http.BaseHTTPRequest;
import ctrip.android.http.BaseHTTPResponse;
import ctrip.android.imlib.nodb.sdk.IMSDK;
import ctrip.android.imlib.nodb.sdk.communication.http.IMHttpClientManager;
import ctrip.android.imlib.nodb.sdk.constant.ConversationType;
import ctrip.android.imlib.nodb.sdk.constant.EnvType;

import java.util.List;

/**
 * 开始会话的HTTP协议接口
 */
public class StartCounselAPI {

    /**
     * chatType stays "groupchat" and priority stays 0, since the constructor sets neither.
     */
    public static class StartCounselRequest extends BaseHTTPRequest{
        public int contentType;
        public int gType;
        public String buType = "";
        public String partnerId;
        public String chatType = "groupchat";
        public int priority = 0;
        public orderInfoV2 orderInfoV2;
        public String referer;
        public String profile;

        /**
         * Reads contentType.value, so a null contentType throws NullPointerException before the
         * header is set.
         */
        public StartCounselRequest(ContentType contentType, int gType, String buType, String partnerId, orderInfoV2 orderInfoV2, String referer,String profile){
            this.contentType = contentType.value;
            this.gType = gType;
            this.buType = buType;
            this.partnerId = partnerId;
            this.referer = referer;
            this.orderInfoV2 = orderInfoV2;
            this.profile = profile;
            setHead(IMHttpClientManager.instance().getFastJsonHead(null));
        }

        /**
         * FAT and UAT go to test gateways; every other envType value goes to the HTTPS host.
         */
        @Override
        public String getUrl() {
            if(IMSDK.getSDKOptions().envType == EnvType.FAT){
                return "http://gateway.fat.example/restapi/soa2/11679/json/startCounsel";
            }else if(IMSDK.getSDKOptions().envType== EnvType.UAT){
                return "http://gateway.uat.example/restapi/soa2/11679/json/startCounsel";
            }else{
                return "https://m.service.example/restapi/soa2/11679/json/startCounsel";
            }
        }

        @Override
        public String getPath() {
            return "11679/startCounsel.json";
        }
    }

    // 不同的会话场景，值不同
    public enum ContentType {

        /**
         * IM maps to 0 and VOIP to 128; that number, not the enum name, is what the request
         * stores.
         */
        IM(0),
        VOIP(128);
        /**
         * Package-private so the request constructor in this file can read it directly.
         */
        int value;

        ContentType(int v){
            value = v;
        }
    }

    /**
     * Same four fields as AIChatAPI.OrderInfo, with a fastjson JSONObject for extProperty.
     */
    public static class orderInfoV2 {
        public String contentType;
        public String contentValue;
        public String pageId;
        public JSONObject extProperty;
    }

    public static class StartCounselResponse extends BaseHTTPResponse{
        public Status status;
        public Conversation conversation;
    }

    /**
     * code is a String here, unlike the int code in AIChatAPI.Status.
     */
    public static class Status{
        public String code;
        public String msg;
    }
    /**
     * cid and threadId identify the started conversation; groupInfo.members lists its
     * participants.
     */
    public static class Conversation{
        public String buType;
        public String chatType;
        public long cid;
        public int gType;
        public String name;
        public String avatar;
        public String partnerJid;
        public int userCount;
        public String threadId;
        public GroupInfo groupInfo;
    }

    public static class GroupInfo{
        public long gid;
        public List<GroupMember> members;
    }

    public static class GroupMember{
        public String jid;
        public String uid;
        public String name;
        public String avatar;
        public int role;
        public int state;
        public String opNum;
        public int valid;
    }

    /**
     * Holder whose conversationType uses the SDK's ConversationType; nothing in this file fills
     * it.
     */
    public static class VoipExtra{
        public int type;
        public String chatId;
        public String orderId;
        public String valid;
        public String threadId;
        public String orderType;
        public String buType;
        public String userCount;
        public ConversationType conversationType;
    }
}
