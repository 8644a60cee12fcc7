package ctrip.android.imlib.nodb.sdk.msg;

import android.text.TextUtils;

import ctrip.android.imlib.nodb.sdk.constant.ConversationType;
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
import ctrip.android.imlib.nodb.sdk.model.IMRemindMessage;
import ctrip.android.imlib.nodb.sdk.model.IMSystemMessage;
import ctrip.android.imlib.nodb.sdk.model.IMTextMessage;
import ctrip.android.imlib.nodb.sdk.model.IMVideoMessage;
import ctrip.android.imlib.nodb.sdk.utils.FileUtil;

/**
 * @Description: 消息的Builder构造入口，对外用其按照参数返回{@link IMMessage}
 *
 */

public class MessageBuilder {

    /**
     * Placeholder id given to every built message, which has no real message id yet at creation.
     */
    private static final String MSGID_DEFAULT = "-1";

    /**
     * 创建纯文本消息
     *
     * @param partnerJId  对方的Id
     * @param text        纯文本消息
     * @param chatType    消息会话场景 CHAT: 单聊， GROUP_CHAT: 群聊
     * @return {@link IMMessage}
     * @throws MessageBuilderException 错误异常
     */
    public static IMMessage createTextMessage(ConversationType chatType, String partnerJId,
                                              String text) throws MessageBuilderException {
        // Text, type and partner are all required, and an empty string fails the same way as null.
        if (chatType == null || TextUtils.isEmpty(text) || TextUtils.isEmpty(partnerJId)) {
            throw new MessageBuilderException("conversationType|partnerJId|content参数不能够为空");
        }
        IMMessage message = templateCTChatMessage(chatType, partnerJId);
        message.setContent(IMTextMessage.obtain(text));
        return message;
    }


    /**
     * 创建系统消息
     *
     * @param partnerJId  对方的Id
     * @param text        系统消息
     * @param chatType    消息会话场景 CHAT: 单聊， GROUP_CHAT: 群聊
     * @param messageType 消息类型
     * @return {@link IMMessage}
     * @throws MessageBuilderException 错误异常
     */
    public static IMMessage createSysMessage(ConversationType chatType, String partnerJId,
                                             String text, MessageType messageType) throws MessageBuilderException {
        // Same checks as a text message. messageType is passed through unchecked and may be null.
        if (chatType == null || TextUtils.isEmpty(text) || TextUtils.isEmpty(partnerJId)) {
            throw new MessageBuilderException("conversationType|partnerJId|content参数不能够为空");
        }
        IMMessage message = templateCTChatMessage(chatType, partnerJId);
        message.setContent(IMSystemMessage.obtain(text, messageType));
        return message;
    }

    /**
     * 创建Remind消息
     *
     * @param partnerJId        对方的Id
     * @param text              消息
     * @param conversationType  消息会话场景 CHAT: 单聊， GROUP_CHAT: 群聊
     * @param senderNickName    发送者昵称
     * @param remindeUidList    remind uid list
     * @return {@link IMMessage}
     * @throws MessageBuilderException 错误异常
     */
    public static IMMessage creatRemindMessage(ConversationType conversationType,
                                               String partnerJId,
                                               String senderNickName,
                                               String text,
                                               String remindeUidList) throws MessageBuilderException {
        // text is not checked here, so a remind message may carry empty text. Nickname and uid
        // list must be non-empty.
        if (conversationType == null ||
                TextUtils.isEmpty(partnerJId) ||
                TextUtils.isEmpty(senderNickName) ||
                TextUtils.isEmpty(remindeUidList)) {
            throw new MessageBuilderException("conversationType|partnerJId|sennderNickName|remindeUidList参数不能够为空");
        }
        IMMessage message = templateCTChatMessage(conversationType, partnerJId);
        message.setContent(IMRemindMessage.obtain(text, senderNickName, remindeUidList));
        return message;
    }

    /**
     * 创建卡片消息
     *
     * @param partnerJId        对方的Id
     * @param conversationType  消息会话场景 CHAT: 单聊， GROUP_CHAT: 群聊
     * @param title             标题
     * @param subTitle          子标题
     * @param imageUrl          头图的url
     * @param clickUrl          跳转Url
     * @return {@link IMMessage}
     * @throws MessageBuilderException 错误异常
     */
    public static IMMessage creatCardMessageWithImageUrl(ConversationType conversationType,
                                                         String partnerJId,
                                                         String title,
                                                         String subTitle,
                                                         String imageUrl,
                                                         String clickUrl
    ) throws MessageBuilderException {
        // subTitle and imageUrl are optional. Only type, partner, title and clickUrl are required.
        if (conversationType == null ||
                TextUtils.isEmpty(partnerJId) ||
                TextUtils.isEmpty(title) ||
                TextUtils.isEmpty(clickUrl)) {
            throw new MessageBuilderException("conversationType|partnerJId|title|clickUrl参数不能够为空");
        }
        IMMessage message = templateCTChatMessage(conversationType, partnerJId);
        // Built from a remote image url, so the local image path argument is null.
        message.setContent(IMCardMessage.obtain(title, subTitle, imageUrl, clickUrl, null));
        return message;
    }

    /**
     * 创建卡片消息
     *
     * @param partnerJId        对方的Id
     * @param conversationType  消息会话场景 CHAT: 单聊， GROUP_CHAT: 群聊
     * @param title             标题
     * @param subTitle          子标题
     * @param clickUrl          跳转Url
     * @return {@link IMMessage}
     * @throws MessageBuilderException 错误异常
     */
    public static IMMessage creatCardMessageWithLocalImage(ConversationType conversationType,
                                                           String partnerJId,
                                                           String title,
                                                           String subTitle,
                                                           String clickUrl,
                                                           String localImagePath) throws MessageBuilderException {
        // localImagePath is optional and not checked, like subTitle.
        if (conversationType == null ||
                TextUtils.isEmpty(partnerJId) ||
                TextUtils.isEmpty(title) ||
                TextUtils.isEmpty(clickUrl)) {
            throw new MessageBuilderException("conversationType|partnerJId|title|clickUrl参数不能够为空");
        }
        IMMessage message = templateCTChatMessage(conversationType, partnerJId);
        // Built from a local image, so the url argument is null.
        message.setContent(IMCardMessage.obtain(title, subTitle, null, clickUrl, localImagePath));
        return message;
    }

    /**
     * 创建自定义消息
     *
     * @param partnerJId        对方service Uid
     * @param conversationType  消息会话场景 CHAT: 单聊， GROUP_CHAT: 群聊
     * @param content           自定义的消息内容
     * @return {@link IMMessage}
     * @throws MessageBuilderException 错误异常
     */
    public static IMMessage creatCustomMessage(ConversationType conversationType,
                                               String partnerJId,
                                               String content) throws MessageBuilderException {
        // content may be null or empty. Only the conversation type and partner are required.
        if (conversationType == null || TextUtils.isEmpty(partnerJId)) {
            throw new MessageBuilderException("conversationType|partnerJId|content参数不能够为空");
        }
        IMMessage message = templateCTChatMessage(conversationType, partnerJId);
        message.setContent(IMCustomMessage.obtain(content));
        return message;
    }
    /**
     * 创建自定义系统消息
     *
     * @param partnerJId   对方service Uid
     * @param conversationType 消息会话场景 CHAT: 单聊， GROUP_CHAT: 群聊
     * @param content 自定义的消息内容
     * @param extra 扩展信息
     * @param notify 是否通知
     * @param title  标题
     * @return {@link IMMessage}
     * @throws MessageBuilderException 错误异常
     */
    public static IMMessage creatCustomSysMessage(ConversationType conversationType, String partnerJId, String content, String extra, String title,
                                                  boolean notify)
            throws MessageBuilderException {
        // content, extra and title are optional and passed through as given.
        if (conversationType == null
                || TextUtils.isEmpty(partnerJId)) {
            throw new MessageBuilderException("conversationType|partnerJId|content参数不能够为空");
        }

        IMMessage message = templateCTChatMessage(conversationType, partnerJId);
        message.setContent(IMCustomSysMessage.obtain(content, extra, title, notify));
        return message;
    }

    /**
     * 创建地理位置信息消息
     *
     * @param partnerJId        对方service Uid
     * @param conversationType  消息会话场景 CHAT: 单聊， GROUP_CHAT: 群聊
     * @param lat               纬度
     * @param lon               经度
     * @param name              名称
     * @param address           地址
     * @return {@link IMMessage}
     * @throws MessageBuilderException 错误异常
     */
    public static IMMessage creatLocationMessage(
            ConversationType conversationType, String partnerJId,
            double lat, double lon, String name,String address)
            throws MessageBuilderException {
        // Coordinates are not range-checked. Any double, including 0,0, is accepted.
        if (conversationType == null || TextUtils.isEmpty(partnerJId)) {
            throw new MessageBuilderException("conversationType|partnerJId|imagePath参数不能够为空");
        }
        IMMessage message = templateCTChatMessage(conversationType, partnerJId);
        message.setContent(IMLocationMessage.obtain(lat, lon,name,address));
        return message;
    }

    /**
     * 创建图片消息
     *
     * @param partnerJId        对方service Uid
     * @param conversationType  消息会话场景 CHAT: 单聊， GROUP_CHAT: 群聊
     * @param imagePath         图片路径
     * @return {@link IMMessage}
     * @throws MessageBuilderException 错误异常
     */
    public static IMMessage creatImageMessage(
            ConversationType conversationType, String partnerJId, String imagePath)
            throws MessageBuilderException {
        // Only emptiness of imagePath is checked. Whether the file exists is not verified here.
        if (conversationType == null || TextUtils.isEmpty(imagePath) || TextUtils.isEmpty(partnerJId)) {
            throw new MessageBuilderException("conversationType|partnerJId|imagePath参数不能够为空");
        }
        IMMessage message = templateCTChatMessage(conversationType, partnerJId);
        message.setContent(IMImageMessage.obtain(imagePath));
        return message;
    }

    /**
     * 创建音频消息
     *
     * @param partnerJId        对方service Uid
     * @param conversationType  消息会话场景 CHAT: 单聊， GROUP_CHAT: 群聊
     * @param audioPath         音频路径
     * @param duration          音频时长
     * @return {@link IMMessage}
     * @throws MessageBuilderException 错误异常
     */
    public static IMMessage creatAudioMessage(ConversationType conversationType, String partnerJId,
                                              String fileId, String audioPath, int duration,
                                              String extraUrl, String extraText
                                          )
            throws MessageBuilderException {
        // duration must be at least 1. partnerJId is not among the checked arguments.
        if (conversationType == null || TextUtils.isEmpty(audioPath) || duration <= 0) {
            throw new MessageBuilderException("conversationType|audioPath|duration参数为空或者值错误");
        }
        IMMessage message = templateCTChatMessage(conversationType, partnerJId);

        final IMAudioMessage audioMessage =
                IMAudioMessage.obtain(fileId, audioPath, Math.round(duration), extraUrl, extraText);
        // File name and size are read from audioPath at build time, so they reflect the file as it
        // is when the message is built.
        audioMessage.setFileName(FileUtil.getFileName(audioPath));
        audioMessage.setSize(FileUtil.getFileSize(audioPath));
        message.setContent(audioMessage);

        return message;
    }

    /**
     * 创建视频消息
     *
     * @param partnerJId        对方service Uid
     * @param conversationType  消息会话场景 CHAT: 单聊， GROUP_CHAT: 群聊
     * @param videoPath         视频路径
     * @param duration          视频时长
     * @return {@link IMMessage}
     * @throws MessageBuilderException 错误异常
     */
    public static IMMessage creatVideoMessage(ConversationType conversationType, String partnerJId, String fileId,
                                              String videoPath, String pic, int duration,
                                              String extraUrl, String extraText
                                         )
            throws MessageBuilderException {
        // duration must be positive. The check runs on the raw value before the seconds conversion
        // below.
        if (conversationType == null || TextUtils.isEmpty(videoPath) || duration <= 0) {
            throw new MessageBuilderException("conversationType|videoPath|duration参数为空或者值错误");
        }
        IMMessage message = templateCTChatMessage(conversationType, partnerJId);

        // duration is divided by 1000 in integer division, which truncates, and a zero result is
        // raised to 1. For example, 2500 gives 2 and 800 gives 1, so a short clip never reports
        // zero length.
        IMVideoMessage videoMessage = IMVideoMessage.obtain(fileId, videoPath, Math.round(duration/1000)==0?1:Math.round(duration/1000), extraUrl, extraText);
        videoMessage.setFileName(FileUtil.getFileName(videoPath));
        videoMessage.setSize(FileUtil.getFileSize(videoPath));
        // pic is stored as the cover without any check and may be null.
        videoMessage.setCover(pic);
        message.setContent(videoMessage);

        return message;
    }

    /**
     * 创建文件消息
     *
     * @param partnerJId        对方service Uid
     * @param conversationType  消息会话场景 CHAT: 单聊， GROUP_CHAT: 群聊
     * @param filePath          文件路径
     * @return {@link IMMessage}
     * @throws MessageBuilderException 错误异常
     */
    public static IMMessage createFileMessage(ConversationType conversationType, String partnerJId,
                                              String localGuid, String fileName, long fileSize, String filePath,
                                              String extraUrl, String extraText
    ) throws MessageBuilderException {
        // fileName and fileSize are taken as given and are not derived from filePath, unlike audio
        // and video.
        if (conversationType == null || TextUtils.isEmpty(partnerJId) || TextUtils.isEmpty(filePath)) {
            throw new MessageBuilderException("conversationType|partnerJId|filePath参数不能够为空");
        }
        IMMessage message = templateCTChatMessage(conversationType, partnerJId);
        message.setContent(
                IMFileMessage.obtain(
                        localGuid,
                        fileName,
                        fileSize,
                        filePath,
                        extraUrl,
                        extraText));
        return message;
    }

    /**
     * Shared base for every builder: an outgoing message to partnerJId, marked as sending and
     * read, with bizType chosen by conversation type. Callers check their own arguments before
     * calling this and then set only the content.
     */
    private static IMMessage templateCTChatMessage(ConversationType conversationType, String partnerJId) {
        IMMessage chatMessage = new IMMessage();
        chatMessage.setPartnerJId(partnerJId);
        chatMessage.setMessageId(MSGID_DEFAULT);
        chatMessage.setMessageDirection(MessageDirection.SEND);
        chatMessage.setConversationType(conversationType);
        //默认为发送中
        chatMessage.setSendStatus(MessageSendStatus.SENDING);
        // An outgoing message is created with received status READ, so it never counts as unread
        // on this side.
        chatMessage.setReceivedStatus(MessageReceivedStatus.READ);
        // Group chats get bizType "1000" and every other conversation type gets "0".
        if (conversationType == ConversationType.GROUP_CHAT) {
            chatMessage.setBizType("1000");
        } else {
            chatMessage.setBizType("0");
        }
        return chatMessage;
    }
}
