/*
 * Builds outgoing messages. Each creat/create method checks its required arguments, gets a base
 * Message from templateCTChatMessage, then attaches one MessageContent subclass built from the
 * remaining arguments. The audio, custom, card, custom system and text builders throw the
 * unchecked IllegalArgumentException on bad input. The file, image, location and video builders
 * throw the checked MessageException. The template stamps the current time and the uid from
 * IMPlusAccountManager, so results depend on when and under which account they are built.
 */
package com.ctrip.implus.lib.model.message;

import android.common.lib.logcat.L;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.MessageDirection;
import com.ctrip.implus.lib.sdkenum.MessagePlayStatus;
import com.ctrip.implus.lib.sdkenum.MessageReadStatus;
import com.ctrip.implus.lib.sdkenum.MessageSendStatus;
import com.ctrip.implus.lib.utils.MessageUtils;

import ctrip.android.imlib.nodb.sdk.utils.FileUtil;
import ctrip.android.imlib.nodb.sdk.utils.ImageUtil;

import java.io.IOException;
import java.util.Random;

public class MessageBuilder {
    /**
     * 生成未发送成功的默认Message Id
     */
    private static final String MSGID_DEFAULT = "-1";

    /**
     * 生成音频消息
     */
    public static Message creatAudioMessage(ConversationType type, String partnerId, String bizType, String audioPath,
                                            String audioName, String audioUri, int duration) {
        Message retMessage;
        // Only conversation type and partner are checked; audio path, name, uri and duration reach
        // AudioMessage.obtain as given.
        if (type == null
                || TextUtils.isEmpty(partnerId)) {
            throw new IllegalArgumentException(
                    "conversationType|partnerJId|imagePath param not null");
        }

        retMessage = templateCTChatMessage(type, partnerId, bizType);
        // Audio is the only builder here that sets a play status.
        retMessage.setPlayStatus(MessagePlayStatus.PLAY);
        retMessage.setContent(AudioMessage.obtain(audioPath, audioName, audioUri, duration));
        return retMessage;
    }

    /**
     * 生成自定义消息
     */
    public static Message creatCustomMessage(ConversationType type, String partnerId, String bizType, String content) {
        Message retMessage;
        if (type == null
                || TextUtils.isEmpty(partnerId)) {
            throw new IllegalArgumentException(
                    "conversationType|partnerJId|content param not null");
        }
        retMessage = templateCTChatMessage(type, partnerId, bizType);
        retMessage.setContent(CustomMessage.obtain(content));
        return retMessage;
    }

    /**
     * 创建 文件 类型的消息
     */
    public static Message creatFileMessage(ConversationType type, String partnerId, String bizType, String filename, long fileSize, String localFilePath) throws MessageException {
        Message retMessage;
        // A file message also needs a non-empty local path; file name and size are passed through
        // unchecked.
        if (type == null
                || TextUtils.isEmpty(localFilePath)
                || TextUtils.isEmpty(partnerId)) {
            throw new MessageException(
                    "conversationType|partnerJId|imagePath param not null");
        }

        retMessage = templateCTChatMessage(type, partnerId, bizType);

        L.d("fileMessage \uff1bname = " + filename + "; path = " + localFilePath);

        retMessage.setContent(FileMessage.obtainLocalFile(filename, fileSize, localFilePath));
        return retMessage;
    }

    /**
     * 生成图片消息
     */
    public static Message creatImageMessage(ConversationType type, String partnerId, String bizType,
                                            String imageUrl) throws MessageException {

        Message retMessage;
        if (type == null
                || TextUtils.isEmpty(imageUrl)
                || TextUtils.isEmpty(partnerId)) {
            throw new MessageException(
                    "conversationType|partnerJId|imagePath param not null");
        }
        retMessage = templateCTChatMessage(type, partnerId, bizType);

        // Width and height come from the options returned by ImageUtil.getImageOpts, and imageUrl
        // is passed as both of the first two arguments to obtainLocalImage.
        BitmapFactory.Options options = ImageUtil.getImageOpts(imageUrl);
        L.d("bitmapSize \uff1bwidth = " + options.outWidth + "; height = " + options.outHeight);

        retMessage.setContent(ImageMessage.obtainLocalImage(imageUrl, imageUrl, options.outWidth, options.outHeight));
        return retMessage;

    }

    /**
     * 生成位置消息
     */
    public static Message creatLocationMessage(ConversationType type, String partnerId, String bizType,
                                               double latitude, double longitude, String address, String poiName) throws MessageException {
        Message retMessage;
        // Coordinates, address and POI name are not checked.
        if (type == null
                || TextUtils.isEmpty(partnerId)) {
            throw new MessageException(
                    "conversationType|partnerJId|imagePath param not null");
        }

        retMessage = templateCTChatMessage(type, partnerId, bizType);
        retMessage.setContent(LocationMessage.obtain(latitude, longitude, address, poiName));
        return retMessage;
    }

    /**
     * 创建卡片消息
     */
    public static Message createCardMessageWithImageUrl(ConversationType type, String partnerId, String bizType,
                                                        String title, String content, String url, String imageUrl) {
        Message retMessage;
        // Card messages require a title and an imageUrl; content and url may be empty.
        if (type == null
                || TextUtils.isEmpty(partnerId)
                || TextUtils.isEmpty(title)
                || TextUtils.isEmpty(imageUrl)) {
            throw new IllegalArgumentException(
                    "conversationType|partnerJId|title|clickUrl param not null");
        }

        retMessage = templateCTChatMessage(type, partnerId, bizType);
        retMessage.setContent(CardMessage.obtain(title, content, url, imageUrl, null));
        return retMessage;
    }

    /**
     * 创建自定义系统消息
     */
    public static Message createCustomSystemMessage(ConversationType type, String partnerId, String bizType,
                                                    String msgTitle, String msgContent, String msgRole, boolean isDisplay) {

        Message retMessage;
        if (type == null
                || TextUtils.isEmpty(partnerId)) {
            throw new IllegalArgumentException(
                    "conversationType|partnerId|content param not null");
        }

        retMessage = templateCTChatMessage(type, partnerId, bizType);
        retMessage.setContent(CustomSystemMessage.obtain(msgTitle,msgContent,msgRole,isDisplay));
        return retMessage;
    }

    /**
     * 创建文本信息
     */
    public static Message createTextMessage(ConversationType type, String partnerId, String bizType, String content) {

        Message retMessage;
        // Empty text is rejected here, before TextMessage.obtain sees it.
        if (type == null
                || TextUtils.isEmpty(content)
                || TextUtils.isEmpty(partnerId)) {
            throw new IllegalArgumentException(
                    "conversationType|partnerJId|content param not null");
        }

        retMessage = templateCTChatMessage(type, partnerId, bizType);
        retMessage.setContent(TextMessage.obtain(content));
        return retMessage;
    }

    /**
     * 创建 视频 类型的消息
     */
    public static Message createVideoMessage(ConversationType type, String partnerId, String bizType, String videoName,
                                             String videoUri, String thumId,
                                             String thumbUrl, String thumbId, boolean skipVideoCheck) throws MessageException, IOException {

        Message retMessage;
        if (type == null
                || TextUtils.isEmpty(videoUri)
                || TextUtils.isEmpty(partnerId)) {
            throw new MessageException(
                    "conversationType|partnerJId|imagePath param not null");
        }
        retMessage = templateCTChatMessage(type, partnerId, bizType);

        // MediaPlayer.prepare reads the file synchronously to learn its length; an unreadable uri
        // makes setDataSource or prepare throw IOException to the caller.
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(videoUri);
        mp.prepare();

        int time = mp.getDuration();
        // getDuration is in milliseconds; dividing by 1000 and rounding gives whole seconds, so
        // 15400 ms becomes 15.
        float dd = (float) time / 1000.0f;
        mp.release();

        int length = Math.round(dd);
        // Unless skipVideoCheck is true, the length is clamped to between 1 and 15 seconds: 20000
        // ms gives 20 and is cut to 15, while 300 ms rounds to 0 and becomes 1.
        if (skipVideoCheck == false) {
            if (length > 0) {
                length = Math.min(length, 15);
            } else {
                length = 1;
            }
        }

        VideoMessage mess = VideoMessage.obtain(videoName, videoUri, length, thumbUrl, thumbId);
        mess.setFileName(FileUtil.getFileName(videoUri));
        mess.setSize(FileUtil.getFileSize(videoUri));
        // thumId is stored as the cover, while thumbId is passed to obtain together with thumbUrl.
        mess.setCover(thumId);
        retMessage.setContent(mess);

        return retMessage;
    }

    /**
     * 随机产生一个Message Id
     */
    public static String geteratorMessageId() {
        // Five random characters, a hyphen, then the current time in milliseconds.
        return randomString(5) + "-" + System.currentTimeMillis();
    }

    /**
     * 生成指定长度的字符串
     */
    public final static String randomString(int length) {
        // A length below 1 returns null, not an empty string.
        if (length < 1) {
            return null;
        }
        Random randGen = new Random();
        // Digits appear in both halves of this alphabet, so each digit is twice as likely to be
        // picked as any lowercase letter.
        char[] numbersAndLetters = ("0123456789abcdefghijklmnopqrstuvwxyz" + "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ").toCharArray();
        char[] randBuffer = new char[length];
        for (int i = 0; i < randBuffer.length; i++) {
            randBuffer[i] = numbersAndLetters[randGen.nextInt(71)];
        }
        return new String(randBuffer);
    }

    /**
     * Sets the fields every outgoing message shares: send time of now, sender uid from
     * IMPlusAccountManager, receiver equal to the partner, the placeholder messageId, a fresh
     * localId, direction SEND, status SENDING and read status READ.
     */
    private static Message templateCTChatMessage(ConversationType type, String partnerId, String bizType) {
        final long sendTime = System.currentTimeMillis();
        Message retMessage = new Message();
        retMessage.setSendTime(sendTime);
        retMessage.setPartnerId(partnerId);
        retMessage.setMessageFromId(IMPlusAccountManager.getInstance().getUid());
        retMessage.setMessageToId(partnerId);
        retMessage.setBizType(bizType);
        retMessage.setMessageId(MSGID_DEFAULT);
        retMessage.setLocalId(MessageUtils.generateMsgLocalId());
        retMessage.setMessageDirection(MessageDirection.SEND);
        retMessage.setConversationType(type);
        retMessage.setSendStatus(MessageSendStatus.SENDING);
        retMessage.setReadStatus(MessageReadStatus.READ);
        return retMessage;
    }
}
