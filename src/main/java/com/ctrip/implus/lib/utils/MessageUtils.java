/*
 * Static helpers that turn raw chat payloads into typed message content and derive display text
 * and filtering decisions from them. generateMsgContent maps a numeric type code and a body string
 * to a MessageContent subclass. For a revoke notice it instead writes a revoke status into
 * MessageRecord. The is*RevokeMessage checks later read those statuses, and generateMsgConTitle
 * and getOtherRevokeMessageText turn them into localized preview text. The notHandleMsg family
 * decides from visibility bits, FAQ markers and system types which messages to skip, while
 * generateAIMsg builds the CBZ06 custom payload that the FAQ filter inspects. The only shared
 * state is a lazily loaded list of card domains for the current account.
 */
package com.ctrip.implus.lib.utils;

import android.common.lib.logcat.L;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ctrip.implus.lib.R;
import com.ctrip.implus.lib.database.record.AgentRecord;
import com.ctrip.implus.lib.database.record.ConversationRecord;
import com.ctrip.implus.lib.database.record.GroupMemberRecord;
import com.ctrip.implus.lib.database.record.MessageRecord;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.manager.SharkI18NManagerLib;
import com.ctrip.implus.lib.model.AgentInfo;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.AudioMessage;
import com.ctrip.implus.lib.model.message.CardMessage;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.CustomSystemMessage;
import com.ctrip.implus.lib.model.message.FileMessage;
import com.ctrip.implus.lib.model.message.ImageMessage;
import com.ctrip.implus.lib.model.message.LocationMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageBuilder;
import com.ctrip.implus.lib.model.message.MessageContent;
import com.ctrip.implus.lib.model.message.SystemMessage;
import com.ctrip.implus.lib.model.message.TextMessage;
import com.ctrip.implus.lib.model.message.VideoMessage;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.MessageDirection;
import com.ctrip.implus.lib.sdkenum.MessageReadStatus;
import com.ctrip.implus.lib.sdkenum.MessageSendStatus;
import com.ctrip.implus.lib.sdkenum.SystemMessageType;

import ctrip.android.jivesoftware.smack.packet.id.StanzaIdUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtils {
    /**
     * Domain substrings read from the current account's AgentInfo on first use by
     * isNeedTransferCard. Once a non-null list is loaded it is kept for the rest of the process
     * and never reloaded; a null result is retried on the next call.
     */
    private static List<String> url2CardDomains;

    /**
     * Swaps everything after the last dot for audioType, e.g. "h/v/a.mp3" with ".amr" gives
     * "h/v/a.amr". An empty url, one with no dot, or one whose only dot is at index 0 is returned
     * unchanged. audioType must carry its own leading dot.
     */
    private static String assembleAudioUrl(String url, String audioType) {
        if (!TextUtils.isEmpty(url)) {
            int index = url.lastIndexOf(".");
            if (index > 0) {
                return url.substring(0, index) + audioType;
            }
        }
        return url;
    }

    /**
     * Fallback content for type -1, unknown type codes and parse failures in generateMsgContent: a
     * plain TextMessage holding the localized not-supported text, so the message still renders.
     */
    private static MessageContent assembleUnSupportMessageContent() {
        return TextMessage.obtain(SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_not_support_message_type));
    }

    /**
     * Only bodies whose action is CBZ09 are rewritten: ext.url is pointed at its .amr form through
     * assembleAudioUrl and the whole object is re-serialized. Any other action, invalid JSON, or
     * an ext that is not an object (getJSONObject throws) returns the original body untouched.
     */
    private static String convertSpeechBody(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            String action = jsonObject.optString("action", "");
            if (TextUtils.equals("CBZ09", action)) {
                JSONObject extObject = jsonObject.getJSONObject("ext");
                String url = extObject.optString("url");
                extObject.put("url", assembleAudioUrl(url, ".amr"));
                return jsonObject.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Rejects both empty strings and the literal "-1"; any other non-empty text counts as a usable
     * id.
     */
    public static boolean effectiveID(String message_id) {
        return !TextUtils.isEmpty(message_id) && !"-1".equalsIgnoreCase(message_id);
    }

    /**
     * 生成 AI 消息
     */
    public static Message generateAIMsg(Conversation conversation, String title, String actionKey, String questionId, String userBody) {
        // Delegates with an empty token, so any thirdpartytoken field comes only from the
        // conversation's ext JSON.
        return generateAIMsg(conversation, title, actionKey, questionId, "", userBody);
    }

    /**
     * Revoke states are tested before the content type, so a revoked image still shows revoke text
     * rather than the picture label. A null content falls through every instanceof test to the
     * not-supported text.
     */
    public static String generateMsgConTitle(Message msg) {
        if (msg == null) {
            return "";
        }

        MessageContent msgContent = msg.getContent();
        String msgConTitle;
        if (isSelfRevokeMessage(msg)) {
            msgConTitle = SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_you_revoke_message);
        } else if (isOtherRevokeMessage(msg)) {
            // An empty extraMsg makes getOtherRevokeMessageText look up the sender or conversation
            // name itself.
            msgConTitle = getOtherRevokeMessageText(msg, "");
        } else if (isSystemRevokeMessage(msg)) {
            // isSystemRevokeMessage ignores direction, so both sent and received messages with
            // SYSTEM_REVOKE read status land here.
            msgConTitle = "[" + SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_system_revoke) + "]";
        } else if (msgContent instanceof TextMessage) {
            msgConTitle = ((TextMessage) msgContent).getText();
        } else if (msgContent instanceof ImageMessage) {
            msgConTitle = "[" + SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_picture) + "]";
        } else if (msgContent instanceof VideoMessage) {
            msgConTitle = "[" + SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_video) + "]";
        } else if (msgContent instanceof LocationMessage) {
            msgConTitle = "[" + SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_location) + "]";
        } else if (msgContent instanceof AudioMessage) {
            msgConTitle = "[" + SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_voice) + "]";
        } else if (msgContent instanceof FileMessage) {
            msgConTitle = "[" + SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_file) + "]";
        } else if (msgContent instanceof CardMessage) {
            msgConTitle = "[" + SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_link) + "]";
        } else if (msgContent instanceof SystemMessage) {
            msgConTitle = SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_not_support_message_type);
        } else if (msgContent instanceof CustomMessage) {
            try {
                // A custom body without a title key yields the literal fallback label; unparseable
                // content is logged and shown as not-supported.
                JSONObject jsonObject = new JSONObject(((CustomMessage) msgContent).getContent());
                msgConTitle = jsonObject.optString("title", "[自定义消息]");
            } catch (Exception ex) {
                L.exception(ex);
                msgConTitle = SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_not_support_message_type);
            }
        } else if (msgContent instanceof CustomSystemMessage) {
            msgConTitle = ((CustomSystemMessage) msgContent).getTitle();
        } else {
            msgConTitle = SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_not_support_message_type);
        }
        return msgConTitle;
    }

    /**
     * Returns null for type 9, for type -1 with an empty body, for the 1009 revoke notice, when a
     * media body lacks its nested key, or when a 1007 body fails to parse. Other failures,
     * including invalid JSON caught by the outer catch, become the not-supported text.
     */
    public static MessageContent generateMsgContent(String body, int type) {
        if (type == -1 && TextUtils.isEmpty(body))
            return null;
        if (type == 9) {
            return null;
        }
        MessageContent messageContent = null;
        try {
            switch (type) {
                case -1:
                    messageContent = assembleUnSupportMessageContent();
                    break;
                case 0:
                    messageContent = TextMessage.obtainMessageContent(body);
                    break;
                case 1:
                    // Image fields all come from the top-level object; a missing width or height
                    // defaults to 240, so {"url":"u"} yields a 240x240 thumbnail with empty paths.
                    JSONObject jsonObject = new JSONObject(body);
                    ImageMessage msg = new ImageMessage();
                    String url = jsonObject.optString("url", "");
                    msg.setImageUrl(url);
                    String thumbUrl = jsonObject.optString("thumbUrl", "");
                    msg.setThumbUrl(thumbUrl);
                    String thumbPath = jsonObject.optString("thumbPath", "");
                    msg.setThumbPath(thumbPath);
                    String imagePath = jsonObject.optString("imagePath", "");
                    msg.setImagePath(imagePath);
                    int width = jsonObject.optInt("width", 240);
                    msg.setThumbWidth(width);
                    int height = jsonObject.optInt("height", 240);
                    msg.setThumbHeight(height);
                    messageContent = msg;
                    break;
                case 2:
                    jsonObject = new JSONObject(body);
                    String title = jsonObject.optString("title", "");
                    String desc = jsonObject.optString("desc", "");
                    String avatar = jsonObject.optString("avatar", "");
                    url = jsonObject.optString("url", "");
                    // Card content is always built with an empty Android url here.
                    String androidUrl = "";
                    messageContent = CardMessage.obtain(title, desc, avatar, url, androidUrl);
                    break;
                case 3:
                    jsonObject = new JSONObject(body);
                    // A missing video key leaves content null; a video value that is not an object
                    // makes getJSONObject throw, which the outer catch turns into not-supported
                    // text.
                    if (jsonObject.has("video")) {
                        JSONObject videoJson = jsonObject.getJSONObject("video");
                        if (videoJson != null) {
                            String videoTitle = videoJson.optString("title", "");
                            String videoPath = videoJson.optString("filePath", "");
                            int videoDuration = videoJson.optInt("duration", 0);
                            String videoSecret = videoJson.optString("secret", "");
                            String videoExt = videoJson.optString("ext", "");
                            VideoMessage videoMessage = VideoMessage.obtain(videoTitle, videoPath, videoDuration, videoSecret, videoExt);
                            String videoUrl = videoJson.optString("url");
                            videoMessage.setUrl(videoUrl);
                            long videoSize = videoJson.optLong("size", 0);
                            videoMessage.setSize(videoSize);
                            String videoFileName = videoJson.optString("filename", "");
                            videoMessage.setFileName(videoFileName);
                            String videoCover = videoJson.optString("cover", "");
                            videoMessage.setCover(videoCover);
                            messageContent = videoMessage;
                        }
                    }
                    break;
                case 4:
                    jsonObject = new JSONObject(body);
                    if (jsonObject.has("audio")) {
                        JSONObject audioJson = jsonObject.getJSONObject("audio");
                        if (audioJson != null) {
                            // The title is read from the top-level object while duration, url,
                            // size and filename come from the nested audio object. Path and secret
                            // start empty, and the url is rewritten to its .amr form.
                            String audioTitle = jsonObject.optString("title", "");
                            String audioPath = "";
                            String audioSecret = "";
                            int audioDuration = audioJson.optInt("duration", 0);
                            AudioMessage audioMessage = AudioMessage.obtain(audioTitle, audioPath, audioSecret, audioDuration);
                            String url2 = audioJson.optString("url");
                            audioMessage.setUrl(assembleAudioUrl(url2, ".amr"));
                            long audioSize = audioJson.optLong("size", 0);
                            audioMessage.setSize(audioSize);
                            String fileName = audioJson.optString("filename", "");
                            audioMessage.setFileName(fileName);
                            messageContent = audioMessage;
                        }
                    }
                    break;
                case 5:
                    jsonObject = new JSONObject(body);
                    if (jsonObject.has("file")) {
                        // Unlike the other media cases this uses optJSONObject, so a file value
                        // that is not an object leaves content null instead of throwing. ext is
                        // read from the top level, and a missing size becomes -1.
                        JSONObject fileObject = jsonObject.optJSONObject("file");
                        if (fileObject != null) {
                            FileMessage fileMessage = new FileMessage();
                            fileMessage.setFileName(fileObject.optString("filename", ""));
                            fileMessage.setFilePath(fileObject.optString("filePath", ""));
                            fileMessage.setFileSize(fileObject.optLong("size", -1));
                            fileMessage.setFileUrl(fileObject.optString("url", ""));
                            fileMessage.setExt(jsonObject.optString("ext"));
                            messageContent = fileMessage;
                        }
                    }
                    break;
                case 6:
                    jsonObject = new JSONObject(body);
                    if (jsonObject.has("location")) {
                        JSONObject locationObject = jsonObject.getJSONObject("location");
                        if (locationObject != null) {
                            // Missing coordinates default to 0. The title comes from the top-level
                            // object; every other field comes from the nested location object.
                            double lng = locationObject.optDouble("lng", 0);
                            double lat = locationObject.optDouble("lat", 0);
                            String address = locationObject.optString("address", "");
                            String country = locationObject.optString("country", "");
                            LocationMessage locationMessage = LocationMessage.obtain(lng, lat, address, country);
                            locationMessage.setTitle(jsonObject.optString("title", ""));
                            String thumburl = locationObject.optString("thumburl", "");
                            locationMessage.setThumburl(thumburl);
                            String poiname = locationObject.optString("poiname", "");
                            locationMessage.setPoiname(poiname);
                            String city = locationObject.optString("city", "");
                            locationMessage.setCity(city);
                            messageContent = locationMessage;
                        }
                    }
                    break;
                case 7:
                    // The stored custom body is the CBZ09-adjusted one, so speech urls already end
                    // in .amr when the message is read back.
                    messageContent = CustomMessage.obtain(convertSpeechBody(body));
                    break;
                // Codes 1001 to 1006, 1008 and 1021 to 1023 wrap the raw body, unparsed, in a
                // SystemMessage tagged with the matching SystemMessageType. notHandleMsgInner
                // later skips several of these types.
                case 1001:
                    messageContent = SystemMessage.obtain(body, SystemMessageType.MUC_INVITE);
                    break;
                case 1002:
                    messageContent = SystemMessage.obtain(body, SystemMessageType.MUC_QUIT);
                    break;
                case 1003:
                    messageContent = SystemMessage.obtain(body, SystemMessageType.MUC_KICK);
                    break;
                case 1004:
                    messageContent = SystemMessage.obtain(body, SystemMessageType.MUC_CONFIG_CHANGED);
                    break;
                case 1005:
                    messageContent = SystemMessage.obtain(body, SystemMessageType.MUC_MEMBER_CONFIG_CHANGED);
                    break;
                case 1006:
                     messageContent = SystemMessage.obtain(body, SystemMessageType.MUC_DISMISS);
                     break;
                case 1007: {
                     // This case has its own catch, so a malformed body is logged and leaves
                     // content null rather than reaching the outer not-supported fallback. An ext
                     // given as a nested object is re-serialized to a string; otherwise any ext
                     // string is used as is.
                     try {
                         jsonObject = new JSONObject(body);
                         JSONObject extObj = jsonObject.optJSONObject("ext");
                         String ext = extObj != null ? extObj.toString() : jsonObject.optString("ext", "");
                         messageContent = CustomSystemMessage.obtain(jsonObject.optString("title", ""),
                         jsonObject.optString("action", ""),
                         ext,
                         jsonObject.optBoolean("isPresent", false),
                         jsonObject.optString("bSee", ""),
                         jsonObject.optString("sid", ""));
                     } catch (Exception ex) {
                         L.e(ex.getMessage());
                     }
                    break;
                }
                case 1008:
                     messageContent = SystemMessage.obtain(body, SystemMessageType.OFFSITE_LOGIN);;
                     break;
                case 1009: {
                     // revoke notice: marks the referenced message as revoked, yields no content
                     if (!TextUtils.isEmpty(body)) {
                         try {
                             jsonObject = new JSONObject(body);
                             String messageId = jsonObject.optString("messageId");
                             String uid = jsonObject.optString("operator");
                             // The operator decides which status is written. The current account's
                             // uid (case-insensitive) sets send status SELF_REVOKE, and the
                             // literal "system" sets read status SYSTEM_REVOKE. Anyone else sets
                             // OTHER_REVOKE. These are exactly the states the is*RevokeMessage
                             // checks test.
                             if (StringUtils.isEqualsIgnoreCase(uid, IMPlusAccountManager.getInstance().getUid())) {
                                 MessageRecord.getSharedInstance().updateSendStatus(MessageSendStatus.SELF_REVOKE, null, messageId);
                             } else if (StringUtils.isEqualsIgnoreCase(uid, "system")) {
                                 MessageRecord.getSharedInstance().updateReadStatus(MessageReadStatus.SYSTEM_REVOKE, null, messageId);
                             } else {
                                 MessageRecord.getSharedInstance().updateReadStatus(MessageReadStatus.OTHER_REVOKE, null, messageId);
                             }
                         } catch (Exception ex) {
                             // Parse or update failures are only logged; content stays null either
                             // way.
                             L.e("IM_MSGTYPE_REVOKE parse error = " + ex.getMessage());
                             L.exception(ex);
                         }
                     }
                     break;
                 }
                case 1021: {
                     messageContent = SystemMessage.obtain(body, SystemMessageType.MAM_READ);
                     break;
                 }
                case 1022: {
                     messageContent = SystemMessage.obtain(body, SystemMessageType.MUC_READ);;
                     break;
                 }
                case 1023: {
                     messageContent = SystemMessage.obtain(body, SystemMessageType.MAM_RECEIPTS);
                     break;
                 }
                default:
                    messageContent = assembleUnSupportMessageContent();
            }

        } catch (Exception e) {
            // Catches exceptions from every case above, including JSONException from invalid
            // bodies, and substitutes not-supported text so a bad payload still yields displayable
            // content.
            messageContent = assembleUnSupportMessageContent();
        }
        return messageContent;
    }

    public static String generateMsgLocalId() {
        // Each call returns a new stanza id from Smack's StanzaIdUtil.
        return StanzaIdUtil.newStanzaId();
    }

    /**
     * Send time for outgoing messages, received time for incoming ones. A null message or any
     * other direction gives -1.
     */
    public static long  getMsgTime(Message message) {
        if (message != null) {
            if (message.getMessageDirection() == MessageDirection.SEND) {
                return message.getSendTime();
            } else if (message.getMessageDirection() == MessageDirection.RECEIVE) {
                return message.getReceivedTime();
            }
        }
        return -1;
    }


    /**
     * Builds the quoted name followed by the localized revoke tip; message must be non-null, since
     * its fields are read unconditionally. In a group, the remark name is preferred over the
     * nickname and extraMsg is ignored. Otherwise a non-empty extraMsg is used directly as the
     * name. If extraMsg is empty, the conversation title is looked up instead. For example, a
     * group sender with remark name Amy gives "Amy" in quotes, followed by the tip.
     */
    public static String getOtherRevokeMessageText(Message message, String extraMsg) {
        String tipString = SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_revoke_message);
        String conversationId = message.getPartnerId();
        String nickName = "";
        if (message.getConversationType() == ConversationType.GROUP) {
            String sender = message.getMessageFromId();
            // 获得群成员的名字
            GroupMember groupMember = GroupMemberRecord.getInstance().getGroupMember(conversationId, sender);
            if (groupMember != null) {
                if (!TextUtils.isEmpty(groupMember.getRemarkName())) {
                    nickName = groupMember.getRemarkName();
                } else {
                    nickName = groupMember.getUserNickName();
                }

            }
            // An empty name, or one that is just the raw sender id, is replaced by
            // StringUtils.encryptUID of the sender.
            if (TextUtils.isEmpty(nickName) || StringUtils.isEqualsIgnoreCase(nickName, sender)) {
                nickName = StringUtils.encryptUID(sender);
            }

        } else {
            if (TextUtils.isEmpty(extraMsg)) {
                Conversation conversation = ConversationRecord.getInstance().findConversation(conversationId);
                if (conversation != null) {
                    nickName = conversation.getTitle();
                }

                if (TextUtils.isEmpty(nickName)) {
                    // With no stored conversation or an empty title, the partner id passed through
                    // StringUtils.encryptUID is shown instead.
                    nickName = StringUtils.encryptUID(conversationId);
                }

                // tipString is appended to the format pattern itself, so the quoted name always
                // comes before the tip text.
                return String.format("\"%s\"" + tipString, nickName);
            } else {
                return String.format("\"%s\"" + tipString, extraMsg);
            }
        }
        return String.format("\"%s\"" + tipString, nickName);
    }

    /**
     * True when url contains any configured domain as a substring; a url containing "d1" matches
     * an entry "d1". With no AgentInfo for the current uid, or no domain list, the result is
     * false. url must be non-null.
     */
    public static boolean isNeedTransferCard(String url) {
        if (MessageUtils.url2CardDomains == null) {
            AgentInfo agentInfo = AgentRecord.getInstance().getAgentInfoByUid(IMPlusAccountManager.getInstance().getUid());
            if (agentInfo == null) {
                return false;
            } else {
                MessageUtils.url2CardDomains = agentInfo.getUrl2CardDomains();
            }
        }
        if (MessageUtils.url2CardDomains == null) {
            return false;
        }
        for (String domain : MessageUtils.url2CardDomains) {
            if (url.contains(domain)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isOtherRevokeMessage(Message message) {
        // True only for received messages whose read status is OTHER_REVOKE, the status the 1009
        // branch of generateMsgContent writes when someone other than the account or "system"
        // revoked.
        if (message.getMessageDirection() == MessageDirection.RECEIVE && message.getReadStatus() == MessageReadStatus.OTHER_REVOKE) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isOtherSystemRevokeMessage(Message message) {
        if (message.getMessageDirection() == MessageDirection.RECEIVE && message.getReadStatus() == MessageReadStatus.SYSTEM_REVOKE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Null-safe union of the other, self and received-system revoke checks. A sent message whose
     * read status is SYSTEM_REVOKE (isSelfSystemRevokeMessage) is not counted here.
     */
    public static boolean isRevokeMessage(Message message) {
        if (message == null) {
            return false;
        }
        if (isOtherRevokeMessage(message)) {
            return true;
        }
        if (isSelfRevokeMessage(message)) {
            return true;
        }
        if (isOtherSystemRevokeMessage(message)) {

            return true;
        }
        return false;
    }

    /**
     * True only when the body parses as JSON with action exactly CBZ10; invalid JSON is printed
     * and reported as false.
     */
    public static boolean isRichTextMessage(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            String action = jsonObject.optString("action", "");
            return action.equals("CBZ10");

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isSelfRevokeMessage(Message message) {
        // Self revoke lives in the send status, unlike the other revoke kinds, which use the read
        // status.
        if (message.getMessageDirection() == MessageDirection.SEND && message.getSendStatus() == MessageSendStatus.SELF_REVOKE) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSelfSystemRevokeMessage(Message message) {
        // Sent-message counterpart of isOtherSystemRevokeMessage, reading the same SYSTEM_REVOKE
        // read status.
        if (message.getMessageDirection() == MessageDirection.SEND && message.getReadStatus() == MessageReadStatus.SYSTEM_REVOKE) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSystemRevokeMessage(Message message) {
        // Direction is not checked, so this matches sent and received messages alike.
        if (message.getReadStatus() == MessageReadStatus.SYSTEM_REVOKE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs the filter first and then logs the message through LogTraceUtils whatever the outcome;
     * true means the message should be skipped.
     */
    public static boolean notHandleMsg(Message msg) {
        boolean not = MessageUtils.notHandleMsgInner(msg);
        LogTraceUtils.logFilteredMessage(msg);
        return not;
    }

    /**
     * Variant of notHandleMsgInner with two differences: null content counts as skip (true), and
     * plain SystemMessage content is never skipped. msg itself must be non-null.
     */
    public static boolean notHandleMsgFromIMLib(Message msg) {
        MessageContent msgContent = msg.getContent();
        if (msgContent == null) {
            return true;
        }
        boolean needUnread;
        if (msg.getContent() instanceof CustomSystemMessage) {
            int visible = ((CustomSystemMessage) msg.getContent()).getVisible();
            if (visible != -1) {
                // Bit 2 of visible (value 4) set means keep: visible 5 (binary 101) gives 1 and
                // returns false, while visible 3 gives 0 and returns true. When visible is -1 the
                // decision falls back to isPresent, and a message that is not present is skipped.
                needUnread = (((visible >> 2) & 1) == 0);
            } else {
                needUnread = !((CustomSystemMessage) msg.getContent()).isPresent();
            }
            return needUnread;
        } else if (msg.getContent() instanceof CustomMessage) {
            /**  FAQ消息丢弃，不返回  */
            String connect = ((CustomMessage) msg.getContent()).getContent();
            try {
                // Drops messages with action CBZ06, an ext whose key is FAQ, and an empty title.
                // This is the shape generateAIMsg produces when called with that key and an empty
                // title. Any parse or lookup failure is logged and falls through to the visibility
                // check.
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(connect);
                String action = jsonObject.getString("action");
                if (StringUtils.isEquals(action, "CBZ06") && jsonObject.containsKey("ext")
                        && StringUtils.isEquals("FAQ", jsonObject.getJSONObject("ext").getString("key"))
                        && TextUtils.isEmpty(jsonObject.getString("title"))) {
                    return true;
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
            int visible = ((CustomMessage) msg.getContent()).getVisible();
            if (visible != -1) {
                needUnread = (((visible >> 2) & 1) == 0);
            } else {
                needUnread = !((CustomMessage) msg.getContent()).isPresent();
            }
            return needUnread;
        } else {
            return false;
        }
    }

    /**
     * Core filter behind notHandleMsg; true means skip. A null message or content returns false
     * here. Custom content follows the same FAQ and visibility-bit rules as notHandleMsgFromIMLib.
     * SystemMessage content is also skipped for the read, receipt, invite, kick, quit, revoke and
     * dismiss types.
     */
    public static boolean notHandleMsgInner(Message msg) {
        if (msg == null || msg.getContent() == null) {
            return false;
        }
        boolean needUnRead;
        if (msg.getContent() instanceof CustomSystemMessage) {
            int visible = ((CustomSystemMessage) msg.getContent()).getVisible();
            if (visible != -1) {
                needUnRead = (((visible >> 2) & 1) == 0);
            } else {
                needUnRead = !((CustomSystemMessage) msg.getContent()).isPresent();
            }
            return needUnRead;
        } else if (msg.getContent() instanceof CustomMessage) {
            /**  FAQ消息丢弃，不返回  */
            String connect = ((CustomMessage) msg.getContent()).getContent();
            try {
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(connect);
                String action = jsonObject.getString("action");
                if (StringUtils.isEquals(action, "CBZ06") && jsonObject.containsKey("ext")
                        && StringUtils.isEquals("FAQ", jsonObject.getJSONObject("ext").getString("key"))
                        && TextUtils.isEmpty(jsonObject.getString("title"))) {
                    return true;
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
            int visible = ((CustomMessage) msg.getContent()).getVisible();
            if (visible != -1) {
                needUnRead = (((visible >> 2) & 1) == 0);
            } else {
                needUnRead = !((CustomMessage) msg.getContent()).isPresent();
            }
            return needUnRead;
        } else if (msg.getContent() instanceof SystemMessage) {
            SystemMessageType type = ((SystemMessage) msg.getContent()).getType();
            // these system message types are not handled
            if (type == SystemMessageType.MAM_READ
                    || type == SystemMessageType.MUC_READ
                    || type == SystemMessageType.MAM_RECEIPTS
                    || type == SystemMessageType.MUC_INVITE
                    || type == SystemMessageType.MUC_KICK
                    || type == SystemMessageType.MUC_QUIT
                    || type == SystemMessageType.MESSAGE_REVOKE
                  || type == SystemMessageType.MUC_DISMISS) {
                return true;
            }
        }
        // Config-change, member-config-change and offsite-login system messages, and every other
        // content type, reach here and are handled.
        return false;
    }

    /**
     * 将jid@xxx.com切成jid
     */
    public static String parseBareName(String jid) {
        // Cuts at the last '@', so "a@b@c" gives "a@b"; null is returned as null.
        if (jid == null)
            return null;
        int index = jid.lastIndexOf("@");
        // An '@' at index 0 counts as none, so "@host" comes back unchanged.
        if (index <= 0) {
            // No '@' after the first character.
            return jid;
        }
        else
            return jid.substring(0, index);
    }

    /**
     * Returns the part after the last '/', e.g. "room@conf/alice" gives "alice". With no slash, or
     * a slash only at index 0, the input is returned unchanged, and null stays null.
     */
    public static String parseGroupChatSender(String fromJid) {
        if (fromJid == null)
            return null;
        int index = fromJid.lastIndexOf("/");
        if (index > 0) {
            index += 1;
            fromJid = fromJid.substring(index, fromJid.length());
        }
        return fromJid;
    }


    /**
     * Builds a CBZ06 payload {title, action, ext} with fastjson and hands it to
     * MessageBuilder.creatCustomMessage with the conversation's type, partner id and biz type. ext
     * always carries the current uid and actionKey; questionid and userbody are added only when
     * non-empty. conversation must be non-null.
     */
    public static Message generateAIMsg(Conversation conversation, String title, String actionKey, String questionId, String token, String userBody) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put("title", title);
        jsonObject.put("action", "CBZ06");
        com.alibaba.fastjson.JSONObject extObj = new com.alibaba.fastjson.JSONObject();
        extObj.put("uid", IMPlusAccountManager.getInstance().getUid());
        extObj.put("key", actionKey);
        if (!TextUtils.isEmpty(questionId)) {
            extObj.put("questionid", questionId);
        }
        if (!TextUtils.isEmpty(userBody)) {
            extObj.put("userbody", userBody);
        }
        // Extra fields come from the conversation's ext JSON under lower-cased keys:
        // thirdPartytoken becomes thirdpartytoken and aiToken becomes aitoken. A non-empty token
        // argument wins over the stored thirdPartytoken, but it is applied only when the
        // conversation has a non-empty ext. Invalid ext JSON is printed, and the message is still
        // built without these fields.
        String ext = conversation.getExt();
        if (!TextUtils.isEmpty(ext)) {
            try {
                org.json.JSONObject jsonObject1 = new org.json.JSONObject(ext);
                if (!TextUtils.isEmpty(token)) {
                    extObj.put("thirdpartytoken", token);
                } else if (jsonObject1.has("thirdPartytoken")) {
                    extObj.put("thirdpartytoken", jsonObject1.getString("thirdPartytoken"));
                }
                if (jsonObject1.has("aiToken")) {
                    extObj.put("aitoken", jsonObject1.getString("aiToken"));
                }
                if (jsonObject1.has("orderId")) {
                    extObj.put("orderId", jsonObject1.getString("orderId"));
                }
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        }
        jsonObject.put("ext", extObj);
        // ext is attached after all optional fields are set, and the whole object is serialized
        // into the body string passed to the builder.
        String userBody2 = jsonObject.toJSONString();
        return MessageBuilder.creatCustomMessage(conversation.getType(), conversation.getPartnerId(), conversation.getBizType(), userBody2);
    }
}
