/*
 * Converts chat message contents to string bodies and back, keyed by a numeric message type code.
 * getXmppMessageBody picks a builder by the content's runtime class; the private assemble* helpers
 * write JSON objects (or pass raw text through). getIMMessageContent reverses this: it switches on
 * the numeric type string and reads the same keys back, filling defaults for missing ones.
 * stringVaueOfMsgType and getXmppMessageType give a message's type code, and the revoke and
 * receipt predicates test a message's direction, status and type code. Every method is static and
 * no state is kept between calls.
 */
package ctrip.android.imlib.nodb.sdk.utils;

import android.text.TextUtils;

import ctrip.android.imlib.nodb.sdk.constant.MessageDirection;
import ctrip.android.imlib.nodb.sdk.constant.MessageReceivedStatus;
import ctrip.android.imlib.nodb.sdk.constant.MessageSendStatus;
import ctrip.android.imlib.nodb.sdk.constant.MessageType;
import ctrip.android.imlib.nodb.sdk.model.IMAudioMessage;
import ctrip.android.imlib.nodb.sdk.model.IMCardMessage;
import ctrip.android.imlib.nodb.sdk.model.IMCustomMessage;
import ctrip.android.imlib.nodb.sdk.model.IMCustomSysMessage;
import ctrip.android.imlib.nodb.sdk.model.IMFileMessage;
import ctrip.android.imlib.nodb.sdk.model.IMImageMessage;
import ctrip.android.imlib.nodb.sdk.model.IMLocationMessage;
import ctrip.android.imlib.nodb.sdk.model.IMMessage;
import ctrip.android.imlib.nodb.sdk.model.IMMessageContent;
import ctrip.android.imlib.nodb.sdk.model.IMRemindMessage;
import ctrip.android.imlib.nodb.sdk.model.IMSystemMessage;
import ctrip.android.imlib.nodb.sdk.model.IMTextMessage;
import ctrip.android.imlib.nodb.sdk.model.IMUnSupportMessage;
import ctrip.android.imlib.nodb.sdk.model.IMVideoMessage;
import ctrip.android.imlib.nodb.sdk.ubt.CTChatLogWriteUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtil {

    private static String assembleAudioUrl(String url, String extension) {
        if(!TextUtils.isEmpty(url)) {
            int lastPoint = url.lastIndexOf(".");
            if(lastPoint > 0) {
                String head = url.substring(0, lastPoint);
                return head + extension;
            }
        }
        return url;
    }

    /**
     * Keeps the raw body together with its numeric type, so a body that cannot be parsed still
     * yields a content object instead of null.
     */
    private static IMUnSupportMessage assembleUnSupportMessageContent(String content, int msgType) {
        return IMUnSupportMessage.obtain(content, msgType);
    }

    /**
     * Builds the audio body as a top-level object with title and ext (ext stored as a plain
     * string) and a nested "audio" object. If a put throws, the error is logged and whatever was
     * added before the failure is still serialized and returned.
     */
    public static String assembleXmppAudioMessageBody(IMAudioMessage message, boolean isSend) {
        JSONObject content = new JSONObject();
        try {
            content.put("title", message.getTitle());
            content.put("ext", message.getExt());
            JSONObject audio = new JSONObject();
            audio.put("filename", message.getFileName());                  //音频文件本地URI
            // A body for sending drops the local "path" and rewrites the url to ".aac". The other
            // body keeps the url as is and adds "path", which getIMMessageContent later reads as
            // the local file path.
            if(!isSend) {
                audio.put("url", message.getUrl());                            //音频文件URL
                audio.put("path", message.getPath());                          //音频文件本地路径
            }else{
                // getIMMessageContent swaps the same url back to ".amr" on parse, so a url passed
                // through a send and a parse keeps its base name but ends in ".amr".
                audio.put("url", assembleAudioUrl(message.getUrl(),".aac"));
            }
            audio.put("duration", message.getDuration());                   //音频文件时长
            audio.put("size", message.getSize());                           //音频文件大小
            audio.put("secret", message.getSecret());                       //音频文件密钥
            content.put("audio", audio);
        } catch (JSONException e) {
            LogUtils.e("assembleXmppAudioMessageBody error; message = " + e.getMessage() + "& isSend = " + isSend);
            CTChatLogWriteUtil.logExceptionMessage(e, "assembleXmppAudioMessageBody");
        }
        return content.toString();
    }

    /**
     * Writes a flat card object tagged with MessageType.MIXED in "btype". It is used only from
     * getXmppMessageBody, which always passes "推荐" as source.
     */
    private static String assembleXmppCardMessageBody(String imageUrl, String title, String desc, String source, String jumpUrl) {
        JSONObject content = new JSONObject();
        try {
            content.put("btype", MessageType.MIXED.getValue());
            content.put("title", title);
            content.put("desc", desc);
            content.put("avatar", imageUrl);
            content.put("url", jumpUrl);
            // The source ends up under "type". The card branch of getIMMessageContent never reads
            // this key and passes an empty source instead.
            content.put("type", source);
        } catch (JSONException e) {
            LogUtils.e("assembleXmppCardMessageBody error; message = " + e.getMessage());
            CTChatLogWriteUtil.logExceptionMessage(e, "assembleXmppCardMessageBody");
        }
        return content.toString();
    }

    /**
     * Custom content is sent verbatim, with no JSON wrapping. A null message gives an empty string
     * rather than null.
     */
    private static String assembleXmppCustomMessageBody(IMCustomMessage message) {
        String result = "";
        if(message != null) {
            result = message.getContent();
        }
        return result;
    }

    /**
     * Unlike the other builders, this one returns an empty string on a JSONException instead of a
     * partly filled object. ext is embedded as a nested JSON object rather than a string.
     */
    private static String assembleXmppCustomSysMessageBody(IMCustomSysMessage message) {
        JSONObject object;
        try{
            object = new JSONObject();
            object.put("title", message.getTitle());
            if(!TextUtils.isEmpty(message.getExt())) {
                // If ext is not valid JSON, this constructor throws and the whole body becomes "".
                // The video builder instead just leaves ext out.
                object.put("ext", new JSONObject(message.getExt()));
            }
            object.put("isPresent", message.isPresent());
            object.put("action", message.getAction());
            return object.toString();
        }catch (JSONException e) {
            LogUtils.e("throw exception; message = " + e.getMessage());
            return "";
        }

    }

    /**
     * The file body nests name, local path, url and size under "file". getIMMessageContent reads
     * back the same key names, and uses a size of -1 when "size" is missing.
     */
    private static String assembleXmppFileMEssageBody(IMFileMessage message) {
        JSONObject content = new JSONObject();
        try {
            content.put("title", message.getFileTitle());
            content.put("ext", message.getExt());
            JSONObject file = new JSONObject();
            file.put("filename", message.getFileName());                  //文件名
            file.put("filePath", message.getFilePath());                  //文件本地路径
            file.put("url", message.getFileUrl());                            //文件URL
            file.put("size", message.getFileSize());                           //文件大小
            content.put("file", file);
        } catch (JSONException e) {
            LogUtils.e("assembleXmppFileMEssageBody error; message = " + e.getMessage());
            CTChatLogWriteUtil.logExceptionMessage(e, "assembleXmppFileMEssageBody");
        }
        return content.toString();
    }

    /**
     * Writes a flat image object tagged with MessageType.IMAGE. width and height are stored as
     * given, and getIMMessageContent falls back to 240 for either one when it is absent.
     */
    private static String assembleXmppImageMessageBody(String imageUrl, String thumbUrl,String thumbPath,String imagePath, int width, int height) {
        JSONObject content = new JSONObject();
        try {
            content.put("btype", MessageType.IMAGE.getValue());
            content.put("url", imageUrl);
            content.put("thumbPath", thumbPath);
            content.put("imagePath", imagePath);
            content.put("thumbUrl", thumbUrl);
            content.put("width", width);
            content.put("height", height);
        } catch (JSONException e) {
            LogUtils.e("assembleXmppImageMessageBody error; message = "+ e.getMessage());
            CTChatLogWriteUtil.logExceptionMessage(e, "assembleXmppImageMessageBody");
        }
        return content.toString();
    }

    /**
     * Nests the coordinates and place names under "location", with title and ext at the top level.
     * This matches the keys the type 6 branch of getIMMessageContent reads.
     */
    private static String assembleXmppLocationMessageBody(IMLocationMessage message) {
        JSONObject object = new JSONObject();

        try {
            object.put("title", message.getTitle());
            object.put("ext", message.getExt());
            JSONObject subObject = new JSONObject();
            // The double overload of JSONObject.put throws for NaN or infinite values, so a bad
            // lng or lat ends here in the catch. The object then holds only title and ext.
            subObject.put("lng", message.getLng());
            subObject.put("lat", message.getLat());
            subObject.put("thumburl", message.getThumburl());
            subObject.put("address", message.getAddress());
            subObject.put("poiname", message.getPoiname());
            subObject.put("city", message.getCity());
            subObject.put("country", message.getCountry());
            object.put("location", subObject);
        } catch (JSONException e) {
            LogUtils.e("locationBodyStruct error; message = " +e.getMessage());
            CTChatLogWriteUtil.logExceptionMessage(e, "remindBodyStruct");
        }
        return object.toString();
    }

    /**
     * uidStr must be the text of a JSON array, because it is parsed back into a real array so that
     * "uid" holds a list rather than a string.
     */
    private static String assembleXmppRemindMessageBody(String content, String sender, String uidStr) {
        JSONObject object = new JSONObject();
        try {
            object.put("btype", MessageType.REMIND.getValue());
            object.put("body", content);
            // If uidStr does not parse, the catch returns an object that holds only btype and
            // body, with no uid or from, since those puts never ran.
            object.put("uid", new JSONArray(uidStr));
            object.put("from", sender);
        } catch (JSONException e) {
            LogUtils.e("assembleXmppRemindMessageBody error; message = " + e.getMessage());
            CTChatLogWriteUtil.logExceptionMessage(e, "assembleXmppRemindMessageBody");
        }
        return object.toString();
    }

    /**
     * Builds the video body: title, an optional nested ext object, and a nested "video" object.
     * The local path is written under "filePath", which is also the key the type 3 parse reads.
     */
    private static String assembleXmppVideoMessageBody(IMVideoMessage message) {
        JSONObject content = new JSONObject();
        try {
            content.put("title", message.getTitle());
            if(!TextUtils.isEmpty(message.getExt())) {
                try {
                    // An ext that does not parse as a JSON object is dropped on its own here, so
                    // the rest of the video body is still built.
                    content.put("ext", new JSONObject(message.getExt()));
                } catch (Exception e) {
                    // ext that is not valid JSON is left out
                }
            }


            JSONObject video = new JSONObject();
            video.put("filename", message.getFileName());                          //视频文件名
            video.put("duration", message.getDuration());                   //视频文件时长
            video.put("cover", message.getCover());                         //视频文件封面
            video.put("secret", message.getSecret());                       //视频文件密钥
            video.put("filePath", message.getPath());                          //视频文件本地路径
            video.put("url", message.getUrl());                          //视频文件url
            video.put("size", message.getSize());                           //视频文件大小
            content.put("video", video);
        } catch (JSONException e) {
            LogUtils.e("assembleXmppVideoMEssageBody error; message = " + e.getMessage());
            CTChatLogWriteUtil.logExceptionMessage(e, "assembleXmppVideoMEssageBody");
        }
        return content.toString();
    }

    /**
     * Parses a body according to its numeric type string. It returns null for a type string that
     * is not numeric, null for a JSON type whose expected nested object key is missing, and an
     * IMUnSupportMessage for unknown codes or bodies that fail to parse. The cases mirror the
     * codes that stringVaueOfMsgType produces, so a body and type taken from one message select
     * the matching parser.
     */
    public static IMMessageContent getIMMessageContent(String body, String msgType) {
        IMMessageContent imMessageContent = null;

        try {
            JSONObject json;
            JSONObject child;
            JSONArray paramsArray;
            // A null or non-numeric msgType throws NumberFormatException here, and the first catch
            // then returns null without making an unsupported message.
            int type = Integer.valueOf(msgType).intValue();
            switch (type) {
                case 0:
                    imMessageContent = IMTextMessage.obtain(body);
                    break;
                case 1:
                    json = new JSONObject(body);
                    IMImageMessage imageMessage = new IMImageMessage();
                    imageMessage.setImageUrl(json.optString("url", ""));
                    imageMessage.setThumbUrl(json.optString("thumbUrl", ""));
                    imageMessage.setThumbPath(json.optString("thumbPath", ""));
                    imageMessage.setImagePath(json.optString("imagePath", ""));
                    // A missing width or height becomes 240. For example {"url":"u"} yields a
                    // 240x240 thumbnail with empty paths.
                    imageMessage.setThumbWidth(json.optInt("width", 240));
                    imageMessage.setThumbHeight(json.optInt("height", 240));
                    imMessageContent = imageMessage;
                    break;

                case 2:
                    json = new JSONObject(body);
                    // Only title, desc, avatar and url are read back. The source is always passed
                    // as an empty string.
                    imMessageContent = IMCardMessage.obtain(json.optString("title", ""), json.optString("desc", ""), json.optString("avatar", ""), json.optString("url", ""), "");
                    break;

                case 3:
                    json = new JSONObject(body);
                    // With no "video" key, imMessageContent stays null and the method returns
                    // null. A "video" value that is not an object makes getJSONObject throw, which
                    // leads to the unsupported fallback.
                    if (json.has("video")) {
                        child = json.getJSONObject("video");

                        if (child != null) {
                            // ext is read with optString, so a nested ext object written by
                            // assembleXmppVideoMessageBody comes back as its JSON text.
                            IMVideoMessage videoMessage = IMVideoMessage.obtain(json.optString("title", ""), child.optString("filePath", ""), child.optInt("duration", 0), child.optString("secret", ""), json.optString("ext", ""));
                            videoMessage.setUrl(child.optString("url"));
                            videoMessage.setSize(child.optLong("size", 0L));
                            videoMessage.setFileName(child.optString("filename", ""));
                            videoMessage.setCover(child.optString("cover", ""));
                            imMessageContent = videoMessage;
                        }
                    }
                    break;

                case 4:
                    json = new JSONObject(body);
                    if (json.has("audio")) {
                        child = json.getJSONObject("audio");
                        if (child != null) {
                            // The local path is read from "path", which only a locally stored body
                            // (assembleXmppAudioMessageBody with isSend false) carries.
                            IMAudioMessage audioMessage = IMAudioMessage.obtain(json.optString("title", ""), child.optString("path", ""), child.optInt("duration", 0), child.optString("secret", ""), json.optString("ext", ""));
                            // The stored url always gets the ".amr" extension, whatever extension
                            // the body carried, e.g. ".../a.aac" becomes ".../a.amr".
                            audioMessage.setUrl(assembleAudioUrl(child.optString("url"),".amr"));
                            audioMessage.setSize(child.optLong("size", 0L));
                            audioMessage.setFileName(child.optString("filename", ""));
                            imMessageContent = audioMessage;
                        }
                    }
                    break;

                case 5:
                    json = new JSONObject(body);
                    if (json.has("file")) {
                        // optJSONObject returns null for a missing or non-object value, so here a
                        // bad "file" value gives a null result instead of the unsupported fallback
                        // used for video and audio.
                        child = json.optJSONObject("file");
                        if (child != null) {
                            IMFileMessage fileMessage = new IMFileMessage();
                            fileMessage.setFileName(child.optString("filename", ""));
                            fileMessage.setFilePath(child.optString("filePath", ""));
                            // -1 marks an unknown size, unlike the 0 default that audio and video
                            // use.
                            fileMessage.setFileSize(child.optLong("size", -1L));
                            fileMessage.setFileUrl(child.optString("url", ""));
                            fileMessage.setFileTitle(json.optString("title"));
                            fileMessage.setExt(json.optString("ext"));
                            imMessageContent = fileMessage;
                        }
                    }
                    break;

                case 6:
                    json = new JSONObject(body);
                    if (json.has("location")) {
                        child = json.getJSONObject("location");
                        if (child != null) {
                            // Missing coordinates default to 0.0 and missing text fields to an
                            // empty string.
                            IMLocationMessage locationMessage = IMLocationMessage.obtain(child.optDouble("lng", 0.0D), child.optDouble("lat", 0.0D), child.optString("address", ""), child.optString("country", ""));
                            locationMessage.setExt(json.optString("ext", ""));
                            locationMessage.setTitle(json.optString("title", ""));
                            locationMessage.setThumburl(child.optString("thumburl", ""));
                            locationMessage.setPoiname(child.optString("poiname", ""));
                            locationMessage.setCity(child.optString("city", ""));
                            imMessageContent = locationMessage;
                        }
                    }
                    break;

                case 7:
                    imMessageContent = IMCustomMessage.obtain(body);
                    break;
                case 9:
                    json = new JSONObject(body);
                    // getJSONArray throws when "uid" is missing or not an array, so a remind body
                    // without a uid list becomes an unsupported message. The array is stored back
                    // as its JSON text, the same form assembleXmppRemindMessageBody expects for
                    // uidStr.
                    paramsArray = json.getJSONArray("uid");
                    String uidList = paramsArray != null ? paramsArray.toString() : null;
                    imMessageContent = IMRemindMessage.obtain(json.optString("body", ""), json.optString("from", ""), uidList);
                    break;

                case 1001:
                    imMessageContent = IMSystemMessage.obtain(body, MessageType.MUC_INVITE);
                    break;

                case 1002:
                    imMessageContent = IMSystemMessage.obtain(body, MessageType.MUC_QUIT);
                    break;

                case 1003:
                    imMessageContent = IMSystemMessage.obtain(body, MessageType.MUC_KICK);
                    break;

                case 1004:
                    imMessageContent = IMSystemMessage.obtain(body, MessageType.MUC_CONFIG);
                    break;

                case 1005:
                    imMessageContent = IMSystemMessage.obtain(body, MessageType.MUC_USER_CONFIG);
                    break;

                case 1006:
                    imMessageContent = IMSystemMessage.obtain(body, MessageType.MUC_DIMISS);
                    break;
                case 1007:
                    // a malformed custom system message yields no content
                    try {
                        json = new JSONObject(body);

                        String ext = null;
                        JSONObject extJson = json.optJSONObject("ext");
                        if(extJson != null) {
                            ext = extJson.toString();
                        }else {
                            // ext may arrive either as a nested object, which is re-serialized to
                            // text, or as a plain string. Both forms are passed on as a String.
                            ext = json.optString("ext", "");
                        }

                        // see, sid and bSee are read with the no-default optString, which gives an
                        // empty string when the key is absent.
                        imMessageContent = IMCustomSysMessage.obtain(json.optString("title", ""), json.optString("action", ""), ext, json.optBoolean("isPresent", false), json.optString("see"), json.optString("sid"), json.optString("bSee"));
                    } catch (Exception e) {
                        imMessageContent = null;
                    }
                    break;
                case 1008:
                    imMessageContent = IMSystemMessage.obtain(body, MessageType.OFFSITE_LOGIN);
                    break;
                case 1021:
                    imMessageContent = IMSystemMessage.obtain(body, MessageType.MAM_READ);
                    break;

                case 1022:
                    imMessageContent = IMSystemMessage.obtain(body, MessageType.MUC_READ);
                    break;
                case 1023:
                    imMessageContent = IMSystemMessage.obtain(body, MessageType.MAM_RECEIPT);
                    break;
                // -1 is the code stringVaueOfMsgType returns for unknown contents, so such bodies
                // round-trip as unsupported messages together with their original code.
                case -1:
                default:
                    imMessageContent = assembleUnSupportMessageContent(body, type);
                    break;
            }
        }  catch (NumberFormatException e) {
            CTChatLogWriteUtil.logExceptionMessage(e, "toCTChatMessageBody");
            return null;
        } catch (Exception e) {
            // The type already parsed once, so this second parse yields the same code. Any parse
            // failure in the switch, such as a malformed JSON body, ends here and keeps the raw
            // body.
            imMessageContent = assembleUnSupportMessageContent(body, Integer.valueOf(msgType));
            CTChatLogWriteUtil.logExceptionMessage(e,"toCTChatMessageBody");
        }
        return imMessageContent;
    }

    /**
     * Chooses the body format from the content's runtime class, and returns null for a null
     * message, for a content matching no branch, or when a builder throws. The isSend flag only
     * affects text and audio content.
     */
    public static String getXmppMessageBody(IMMessage message, boolean isSend) {
        String body = null;
        if (message != null) {
            try {
                IMMessageContent content = message.getContent();
                if (content instanceof IMTextMessage) {
                    // The send path uses getText and the other path uses getContent.
                    if (isSend) {
                        body = ((IMTextMessage) content).getText();
                    } else {
                        body = ((IMTextMessage) content).getContent();
                    }
                } else if (content instanceof IMImageMessage) {
                    body = assembleXmppImageMessageBody(((IMImageMessage) content).getImageUrl(),
                            ((IMImageMessage) content).getThumbUrl(), ((IMImageMessage) content).getThumbPath(), ((IMImageMessage) content).getImagePath(),
                            ((IMImageMessage) content).getThumbWidth(), ((IMImageMessage) content).getThumbHeight());
                } else if (content instanceof IMCardMessage) {
                    // The card's content field is passed as the description, and the source is
                    // always "推荐".
                    body = assembleXmppCardMessageBody(((IMCardMessage) content).getImageUrl(),
                            ((IMCardMessage) content).getTitle(), ((IMCardMessage) content).getContent(),
                            "推荐", ((IMCardMessage) content).getClickUrl());
                } else if (content instanceof IMRemindMessage) {
                    body = assembleXmppRemindMessageBody(((IMRemindMessage) content).getContent(),
                            ((IMRemindMessage) content).getSenderNickName(), ((IMRemindMessage) content).getRemindUserList());
                } else if (content instanceof IMCustomMessage) {
                    body = assembleXmppCustomMessageBody((IMCustomMessage) content);
                } else if (content instanceof IMLocationMessage) {
                    body = assembleXmppLocationMessageBody((IMLocationMessage) content);
                } else if (content instanceof IMAudioMessage) {
                    body = assembleXmppAudioMessageBody((IMAudioMessage) content, isSend);
                } else if (content instanceof IMCustomSysMessage) {
                    body = assembleXmppCustomSysMessageBody((IMCustomSysMessage) content);
                } else if (content instanceof IMSystemMessage) {
                    body = ((IMSystemMessage) content).getContent();
                } else if (content instanceof IMUnSupportMessage) {
                    body = ((IMUnSupportMessage) content).getContent();
                } else if (content instanceof IMFileMessage){
                    body = assembleXmppFileMEssageBody((IMFileMessage) content);
                }  else if (content instanceof IMVideoMessage){
                    body = assembleXmppVideoMessageBody((IMVideoMessage) content);
                }
            } catch (Exception e) {
                LogUtils.e("getXmppMessageBody error; message = " + e.getMessage());
                CTChatLogWriteUtil.logExceptionMessage(e, "getXmppMessageBody");
            }
        }
        return body;
    }

    /**
     * Unlike stringVaueOfMsgType, this returns an empty string for system, unsupported and unknown
     * contents, and for a null message. It covers ten content classes.
     */
    public static String getXmppMessageType(IMMessage message) {
        String type = "";

        if (message != null) {
            IMMessageContent content = message.getContent();
            if (content instanceof IMTextMessage) {
                type = MessageType.TEXT.getValue()+"";
            } else if (content instanceof IMImageMessage) {
                type = MessageType.IMAGE.getValue()+"";
            } else if (content instanceof IMCardMessage) {
                type = MessageType.MIXED.getValue()+"";
            } else if (content instanceof IMRemindMessage) {
                type = MessageType.REMIND.getValue()+"";
            } else if (content instanceof IMCustomMessage) {
                type = MessageType.CUSTOM.getValue()+"";
            } else if (content instanceof IMLocationMessage) {
                type = MessageType.LOCATION.getValue()+"";
            } else if (content instanceof IMAudioMessage) {
                type = MessageType.AUDIO.getValue()+"";
            } else if (content instanceof IMCustomSysMessage) {
                type = MessageType.SYS_CUSTOM.getValue()+"";
            } else if (content instanceof IMFileMessage) {
                type = MessageType.FILE.getValue()+"";
            } else if (content instanceof IMVideoMessage) {
                type = MessageType.VIDEO.getValue() + "";
            }
        }
        return type;
    }

    /**
     * There is no null check here. isRevokeMessage rejects null before calling this.
     */
    public static boolean isOtherRevokeMessage(IMMessage message) {
        if(message.getMessageDirection() == MessageDirection.RECEIVE &&
                message.getReceivedStatus() == MessageReceivedStatus.OTHER_REVOKE){
            return true;
        }
        return false;
    }

    /**
     * Relies on the numeric type string from stringVaueOfMsgType. An empty string returns false
     * before Integer.valueOf could throw.
     */
    public static boolean isRecieptsMessage(IMMessage message) {
        if(message == null){
            return false;
        }

        String type = stringVaueOfMsgType(message);
        if(TextUtils.isEmpty(type))
        {
            return false;
        }

        if(Integer.valueOf(type) == 1023)
        {
            return true;
        }

        return false;
    }

    /**
     * True when any of the three revoke checks holds, tried in order: received and revoked by the
     * other side, sent and revoked by self, or revoked by the system.
     */
    public static boolean isRevokeMessage(IMMessage message) {

        if(message == null){
            return false;
        }

        if(isOtherRevokeMessage(message)){
            return true;
        }

        if(isSelfRevokeMessage(message)){
            return true;
        }

        if(isSystemRevokeMessage(message)){
            return true;
        }

        return false;
    }

    /**
     * True only for a sent message whose send status is SELF_REVOKE. There is no null check.
     */
    public static boolean isSelfRevokeMessage(IMMessage message) {
        if(message.getMessageDirection() == MessageDirection.SEND &&
                message.getSendStatus() == MessageSendStatus.SELF_REVOKE){
            return true;
        }
        return false;
    }

    /**
     * Looks only at the received status, whatever the message direction.
     */
    public static boolean isSystemRevokeMessage(IMMessage message) {
        if(message.getReceivedStatus() == MessageReceivedStatus.SYSTEM_REVOKE){
            return true;
        }
        return false;
    }

    /**
     * Maps a message to the numeric type string that getIMMessageContent switches on. A null
     * message, null content or unknown class gives "-1", and an unlisted system type gives the
     * UNKNOW value.
     */
    public static String stringVaueOfMsgType(IMMessage message) {
        if(message == null)
            return "-1";
        IMMessageContent content = message.getContent();
        if(content == null)
            return "-1";
        // This check runs before the IMSystemMessage branch, so a custom system content always
        // maps to "1007", whatever else it is.
        if(content instanceof IMCustomSysMessage)
            return "1007";
        if(content instanceof IMSystemMessage){
            // Each listed system code is returned unchanged. Any other code leaves this default in
            // place.
            String systemMessageType = "" + MessageType.UNKNOW.getValue();
            switch (((IMSystemMessage) content).getType().getValue()){
                case 1001:{
                    systemMessageType = "1001";
                    break;
                }
                case 1002:{
                    systemMessageType = "1002";
                    break;
                }
                case 1003:{
                    systemMessageType = "1003";
                    break;
                }
                case 1004:{
                    systemMessageType = "1004";
                    break;
                }
                case 1005:{
                    systemMessageType = "1005";
                    break;
                }
                case 1006:{
                    systemMessageType = "1006";
                    break;
                }
                case 1007:{
                    systemMessageType = "1007";
                    break;
                }
                case 1008:{
                    systemMessageType = "1008";
                    break;
                }
                case 1021:{
                    systemMessageType = "1021";
                    break;
                }
                case 1022:{
                    systemMessageType = "1022";
                    break;
                }
                case 1023:{
                    systemMessageType = "1023";
                    break;
                }
            }
            return systemMessageType;
        }
        else if(content instanceof IMTextMessage){
            return "0";
        }
        else if(content instanceof IMImageMessage){
            return "1";
        }
        else if(content instanceof IMVideoMessage){
            return "3";
        }
        else if(content instanceof IMCardMessage){
            return "2";
        }
        else if(content instanceof IMAudioMessage){
            return "4";
        }
        else if(content instanceof IMLocationMessage){
            return "6";
        }
        else if(content instanceof IMCustomMessage){
            return "7";
        }
        else if(content instanceof IMRemindMessage){
            return "9";
        }
        else if(content instanceof IMFileMessage){
         return "5";
        }
        // Contents that match no branch, including IMUnSupportMessage, map to "-1", which
        // getIMMessageContent parses as unsupported.
        return "-1";
    }
}
