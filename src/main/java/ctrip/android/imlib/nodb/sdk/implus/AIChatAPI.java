/*
 * Declares the request and response shapes for three AI-chat HTTP calls: starting an AI chat,
 * sending a message into it, and finishing it. Each request type extends BaseHTTPRequest, sets its
 * header from the shared IMHttpClientManager fastjson head in its constructor, and picks a gateway
 * URL from the SDK's envType each time getUrl runs, while getPath returns a fixed relative path.
 * The response types and the nested holders (Status, GroupInfo, User, AcdInfo, OrderInfo) are
 * plain public-field classes that carry the call data.
 */
package ctrip.android.imlib.nodb.sdk.implus;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.http.BaseHTTPRequest;
import ctrip.android.http.BaseHTTPResponse;
import ctrip.android.imlib.nodb.sdk.IMSDK;
import ctrip.android.imlib.nodb.sdk.communication.http.IMHttpClientManager;
import ctrip.android.imlib.nodb.sdk.config.IMSDKConfig;
import ctrip.android.imlib.nodb.sdk.constant.EnvType;

import java.util.List;

/**
 * 用于ai回复的HTTP协议接口
 */
public class AIChatAPI {

    /**
     * Request for starting an AI chat; the field initializers for gType and buType are always
     * overwritten because the only constructor assigns both from its arguments.
     */
    public static class StartAIChatRequestType extends BaseHTTPRequest{
        public int gType = 1110;
        public String buType = "";
        public JSONObject aiParams;
        public long groupId;
        public OrderInfo orderInfo;
        public AcdInfo acdInfo;
        public String profile;

        /**
         * Copies every argument into its field without checks, so a null aiParams, orderInfo,
         * acdInfo or profile stays null in the request.
         */
        public StartAIChatRequestType(int gType, String buType, long groupId, JSONObject aiParams, OrderInfo orderInfo, AcdInfo acdInfo, String profile){
            this.gType = gType;
            this.aiParams = aiParams;
            this.buType = buType;
            this.groupId = groupId;
            this.orderInfo = orderInfo;
            this.acdInfo = acdInfo;
            this.profile = profile;
            setHead(IMHttpClientManager.instance().getFastJsonHead(null));
        }
        @Override
        public String getUrl() {
            // envType is read on every call rather than at construction, so the URL follows the
            // current SDK option; FAT and UAT get plain-HTTP test gateways and every other envType
            // value falls through to the HTTPS host.
            if(IMSDK.getSDKOptions().envType == EnvType.FAT){
                return "http://gateway.fat.example/restapi/soa2/13500/json/startAIChatForOpenIm";
            }else if(IMSDK.getSDKOptions().envType== EnvType.UAT){
                return "http://gateway.uat.example/restapi/soa2/13500/json/startAIChatForOpenIm";
            }else{
                return "https://m.service.example/restapi/soa2/13500/json/startAIChatForOpenIm";
            }
        }

        /**
         * Relative path built from the same service segment and method name that getUrl ends with.
         */
        @Override
        public String getPath() {
            return "13500/startAIChatForOpenIm.json";
        }
    }

    /**
     * Result of the start call: status carries code and message, and groupInfo plus members
     * describe the chat group, where User.isBot marks bot members.
     */
    public static class StartAIChatResponseType extends BaseHTTPResponse{
        public Status status;
        public boolean needAIChat;
        public String threadId;
        public GroupInfo groupInfo;
        public List<User> members;
    }

    /**
     * Status holder shared by all three responses in this class; code is an int here, unlike the
     * String code in StartCounselAPI.Status.
     */
    public static class Status {
        public int code;
        public String msg;
    }

    public static class GroupInfo{
        public String groupName;
        public long groupId;
        public String groupAvatar;
        public boolean needBot;
        public int gType;
    }

    public static class User{
        public String uid;
        public String nickName;
        public String avatar;
        public boolean isBot;
    }

    /**
     * Finish request needs only the group id; URL selection follows the same envType switch as the
     * start call.
     */
    public static class FinishAIChatRequestType extends BaseHTTPRequest{
        public long groupId;
        public FinishAIChatRequestType(long groupId){
            this.groupId = groupId;
            setHead(IMHttpClientManager.instance().getFastJsonHead(null));
        }
        @Override
        public String getUrl() {
            if(IMSDK.getSDKOptions().envType == EnvType.FAT){
                return "http://gateway.fat.example/restapi/soa2/13500/json/finishAIChat";
            }else if(IMSDK.getSDKOptions().envType== EnvType.UAT){
                return "http://gateway.uat.example/restapi/soa2/13500/json/finishAIChat";
            }else{
                return "https://m.service.example/restapi/soa2/13500/json/finishAIChat";
            }
        }

        @Override
        public String getPath() {
            return "13500/finishAIChat.json";
        }
    }

    public static class FinishAIChatResponseType extends BaseHTTPResponse{
        public Status status;
    }

    /**
     * Routing details passed in StartAIChatRequestType.acdInfo; no field is filled or checked
     * here.
     */
    public static class AcdInfo{
        public int priority;
        public String buType;
        public String threadId;
        public String partnerId;
        public int contentType;
    }

    /**
     * Order context passed in StartAIChatRequestType.orderInfo; extProperty is a fastjson
     * JSONObject, not org.json.
     */
    public static class OrderInfo{
        public String contentType;
        public String contentValue;
        public String pageId;
        public JSONObject extProperty;
    }

    /**
     * Request for sending one message into an AI chat; the defaults for localId and threadId are
     * always replaced by the constructor.
     */
    public static class SendAIChatMessageRequestType extends BaseHTTPRequest{
        public String localId = "";
        /**
         * Field initializers run before the constructor body, so IMSDKConfig must already answer
         * app id, app version and XMPP version when the request is built; the result has the form
         * Android-appId-appVersion-xmppVersion.
         */
        public String resource = "Android-"+ IMSDKConfig.getChatAppID()+"-"+IMSDKConfig.getChatAppVersion()+"-"+IMSDKConfig.currentXmppVersion();
        public long groupId;
        public int msgType;
        public String buType;
        public int gType;
        public String body;
        public String threadId = "";
        public String profile;

        public SendAIChatMessageRequestType(String localId, long groupId, int msgType, int gType, String buType, String body, String threadId, String profile){
            this.localId = localId;
            this.groupId = groupId;
            this.msgType = msgType;
            this.gType = gType;
            this.buType = buType;
            this.body = body;
            this.threadId = threadId;
            this.profile = profile;
            setHead(IMHttpClientManager.instance().getFastJsonHead(null));
        }

        @Override
        public String getUrl() {
            if(IMSDK.getSDKOptions().envType == EnvType.FAT){
                return "http://gateway.fat.example/restapi/soa2/13500/json/SendAIChatMessageForOpenIm";
            }else if(IMSDK.getSDKOptions().envType== EnvType.UAT){
                return "http://gateway.uat.example/restapi/soa2/13500/json/SendAIChatMessageForOpenIm";
            }else{
                return "https://m.service.example/restapi/soa2/13500/json/SendAIChatMessageForOpenIm";
            }
        }

        @Override
        public String getPath() {
            return "13500/SendAIChatMessageForOpenIm.json";
        }
    }

    /**
     * Send result: localId comes back beside the server-side msgId and msgCreateTime, and hasAgent
     * is returned alongside status.
     */
    public static class SendAIChatMessageResponseType extends BaseHTTPResponse{
        public boolean hasAgent;
        public Status status;
        public long msgCreateTime;
        public String msgId;
        public String localId;
    }
}
