/*
 * Converts chat messages and their status values between two models: the lib model (Message,
 * MessageContent and the sdkenum types) and the nodb SDK model (IMMessage, IMMessageContent and
 * its constants). Each message converter copies ids, times, thread id and extend field straight
 * across. It maps direction, send, play and read status and conversation type through the
 * overloaded helpers below, then rebuilds the content by checking its concrete type in turn. All
 * methods are static and share no state, so they can be called in any order. The two directions
 * are not mirror images: some fields are filled with defaults or left out on one side, so a round
 * trip can change a message.
 */
package com.ctrip.implus.lib.utils;

import android.text.TextUtils;

import com.ctrip.implus.lib.R;
import com.ctrip.implus.lib.manager.SharkI18NManagerLib;
import com.ctrip.implus.lib.model.message.AudioMessage;
import com.ctrip.implus.lib.model.message.CardMessage;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.CustomSystemMessage;
import com.ctrip.implus.lib.model.message.FileMessage;
import com.ctrip.implus.lib.model.message.ImageMessage;
import com.ctrip.implus.lib.model.message.LocationMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageContent;
import com.ctrip.implus.lib.model.message.SystemMessage;
import com.ctrip.implus.lib.model.message.TextMessage;
import com.ctrip.implus.lib.model.message.VideoMessage;
import com.ctrip.implus.lib.sdkenum.ConnectionStatus;
import com.ctrip.implus.lib.sdkenum.MessageDirection;
import com.ctrip.implus.lib.sdkenum.MessageReadStatus;
import com.ctrip.implus.lib.sdkenum.SystemMessageType;

import ctrip.android.imlib.nodb.sdk.constant.ConversationType;
import ctrip.android.imlib.nodb.sdk.constant.MessagePlayStatus;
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
import ctrip.android.imlib.nodb.sdk.model.IMSystemMessage;
import ctrip.android.imlib.nodb.sdk.model.IMTextMessage;
import ctrip.android.imlib.nodb.sdk.model.IMVideoMessage;

/**
 * Stateless holder of static converters; overloads with the same name are chosen by the Java type
 * of the argument, so each mapping pair shares one name.
 */
public class CtripIMConvertUtils {

    //lib定义的消息
    public static IMMessage message2Messsage(Message message){
        // Stays null when the content matches none of the type checks below, and the result
        // message is then given a null content.
        IMMessageContent content=null;
        // A null input gives a null result rather than an empty IMMessage.
        if(message!=null){
            MessageContent msgContent=message.getContent();
            IMMessage msg=new IMMessage();
            msg.setLocalId(message.getLocalId());
            msg.setMessageId(message.getMessageId());
            msg.setPartnerJId(message.getPartnerId());
            // Resolves to the overload taking the lib ConversationType: SINGLE becomes CHAT, GROUP
            // becomes GROUP_CHAT, anything else, null included, becomes NORMAL.
            msg.setConversationType(conversationType2ConversationType(message.getConversationType()));
            //- 发送方的JId
            msg.setSenderJId(message.getMessageFromId());
            //- 发送的时间
            msg.setSentTime(message.getSendTime());
            //- 接收的时间
            msg.setReceivedTime(message.getReceivedTime());

            // Any direction other than SEND or RECEIVE, null included, is stored as UNKNOW.
            if(message.getMessageDirection()== MessageDirection.SEND){
                msg.setMessageDirection(ctrip.android.imlib.nodb.sdk.constant.MessageDirection.SEND);
            }else if(message.getMessageDirection()== MessageDirection.RECEIVE){
                msg.setMessageDirection(ctrip.android.imlib.nodb.sdk.constant.MessageDirection.RECEIVE);
            }else{
                msg.setMessageDirection(ctrip.android.imlib.nodb.sdk.constant.MessageDirection.UNKNOW);
            }

            // Unmatched send status values become UNKNOWN and unmatched play status values become
            // UNPLAY, so these two setters never receive null from here.
            msg.setSendStatus(sendStatus2SendStatus(message.getSendStatus()));
            msg.setPlayStatus(playStatus2PlayStatus(message.getPlayStatus()));
            // This chain has no final else: a read status that is none of the four listed values
            // leaves the received status unset, at whatever value a new IMMessage holds.
            if(message.getReadStatus()==MessageReadStatus.READ){
                msg.setReceivedStatus(MessageReceivedStatus.READ);
            }else if(message.getReadStatus()==MessageReadStatus.UNREAD){
                msg.setReceivedStatus(MessageReceivedStatus.UNREAD);
            }else if(message.getReadStatus()==MessageReadStatus.OTHER_REVOKE){
                msg.setReceivedStatus(MessageReceivedStatus.OTHER_REVOKE);
            }
            else if(message.getReadStatus()==MessageReadStatus.SYSTEM_REVOKE){
                msg.setReceivedStatus(MessageReceivedStatus.SYSTEM_REVOKE);
            }

            msg.setThreadId(message.getThreadId());
            //扩展字段
            msg.setExtend(message.getExtend());
            // An empty or null bizType is filled from the lib conversation type, not the converted
            // one. For example, a GROUP message with bizType "" is sent with "1000", and a SINGLE
            // message with null is sent with "0"; a non-empty value is copied unchanged.
            if(TextUtils.isEmpty(message.getBizType())){
                //- 群消息单独设置默认的bizType
                if(message.getConversationType()== com.ctrip.implus.lib.sdkenum.ConversationType.GROUP){
                    msg.setBizType("1000");
                }else{
                    msg.setBizType("0");
                }
            }else {
                msg.setBizType(message.getBizType());
            }

            //消息内容类型
            if(msgContent instanceof TextMessage){
                // Text content carries only its string.
                content=IMTextMessage.obtain(((TextMessage) msgContent).getContent());
            }else if(msgContent instanceof ImageMessage){
                ImageMessage imageContent=(ImageMessage) msgContent;
                // The local image path goes to obtain; thumb path, both URLs and the thumb width
                // and height are copied afterwards.
                IMImageMessage imageMessage=IMImageMessage.obtain(imageContent.getImagePath());
                imageMessage.setThumbPath(imageContent.getThumbPath());
                imageMessage.setImageUrl(imageContent.getImageUrl());
                imageMessage.setThumbUrl(imageContent.getThumbUrl());
                imageMessage.setThumbHeight(imageContent.getThumbHeight());
                imageMessage.setThumbWidth(imageContent.getThumbWidth());
                content=imageMessage;
            }else if(msgContent instanceof VideoMessage){
                VideoMessage videoContent=(VideoMessage) msgContent;
                // Video fields map one to one in both directions: title, path, duration, secret
                // and ext through obtain, then URL, size, file name and cover through setters.
                IMVideoMessage imVideoMessage=IMVideoMessage.obtain(videoContent.getTitle(),
                        videoContent.getPath(), videoContent.getDuration(),
                        videoContent.getSecret(), videoContent.getExt());
                imVideoMessage.setUrl(videoContent.getUrl());
                imVideoMessage.setSize(videoContent.getSize());
                imVideoMessage.setFileName(videoContent.getFileName());
                imVideoMessage.setCover(videoContent.getCover());
                content=imVideoMessage;
            }else if(msgContent instanceof FileMessage){
                FileMessage fileContent=(FileMessage) msgContent;
                // The file title is the localized file label wrapped in square brackets; if the
                // lookup returned "File", the title would be "[File]".
                String prefix="["+SharkI18NManagerLib.getInstance()
                        .getI18NString(null, R.string.key_implus_file)+"]";
                // The last two obtain arguments are passed as empty strings, and the file URL is
                // set separately after construction.
                IMFileMessage fileMessage=IMFileMessage.obtain(prefix,
                        fileContent.getFileName(),fileContent.getFileSize(),
                        fileContent.getFilePath(), "", "");
                fileMessage.setFileUrl(fileContent.getFileUrl());
                content=fileMessage;
            }else if(msgContent instanceof LocationMessage){
                LocationMessage locationContent=(LocationMessage) msgContent;
                // Longitude, latitude, address and country go through obtain; thumb URL and POI
                // name are set afterwards.
                IMLocationMessage locationMessage=IMLocationMessage.obtain(locationContent.getLng(),
                        locationContent.getLat(), locationContent.getAddress(), locationContent.getCountry());
                locationMessage.setThumburl(locationContent.getThumburl());
                locationMessage.setPoiname(locationContent.getPoiname());
                content=locationMessage;
            }else if(msgContent instanceof CustomMessage){
                CustomMessage customContent=(CustomMessage) msgContent;
                // Custom content carries only its content value.
                IMCustomMessage customMessage=IMCustomMessage.obtain(customContent.getContent());
                content=customMessage;
            }else if(msgContent instanceof CustomSystemMessage){
                CustomSystemMessage customContent=(CustomSystemMessage) msgContent;
                // Only title, action, ext and the present flag are passed; the reverse direction
                // also reads bSee and sid, which are not sent from this side.
                IMCustomSysMessage customSysMessage=IMCustomSysMessage.obtain(customContent.getTitle(),
                        customContent.getAction(),customContent.getExt(),customContent.isPresent());
                content=customSysMessage;
            }else if(msgContent instanceof CardMessage){
                CardMessage cardContent=(CardMessage) msgContent;
                // Card fields copy across in the same order in both directions: title, content,
                // image URL, click URL and base64 image.
                IMCardMessage cardMessage=IMCardMessage.obtain(cardContent.getTitle(),
                        cardContent.getContent(), cardContent.getImageUrl(),
                        cardContent.getClickUrl(), cardContent.getImageBase64());
                content=cardMessage;
            }else if(msgContent instanceof AudioMessage){
                AudioMessage audioContent=(AudioMessage) msgContent;
                // Audio is built from title, path and duration plus two empty strings; the URL is
                // set after construction.
                IMAudioMessage audioMessage=IMAudioMessage.obtain(audioContent.getTitle(),
                        audioContent.getPath(), audioContent.getDuration(),"","");
                audioMessage.setUrl(audioContent.getUrl());
                content=audioMessage;
            }
            // A SystemMessage has no branch above, so such content arrives here as null, like any
            // other unmatched type.
            msg.setContent(content);
            return msg;
        }
        return null;
    }

    //nodb定义的消息
    public static Message message2Messsage(IMMessage message){
        // As in the other direction, unmatched content types leave this null and the result
        // carries no content.
        MessageContent content=null;
        // A null input gives a null result.
        if(message!=null){
            IMMessageContent msgContent=message.getContent();
            Message msg=new Message();
            msg.setLocalId(message.getLocalId());
            msg.setMessageId(message.getMessageId());
            msg.setPartnerId(message.getPartnerJId());
            // Resolves to the overload taking the nodb ConversationType: CHAT becomes SINGLE,
            // GROUP_CHAT becomes GROUP, anything else becomes NORMAL.
            msg.setConversationType(conversationType2ConversationType(message.getConversationType()));
            msg.setMessageFromId(message.getSenderJId());
            // Any SDK direction other than SEND or RECEIVE, null included, becomes UNKNOW.
            if(message.getMessageDirection()== ctrip.android.imlib.nodb.sdk.constant.MessageDirection.SEND){
                msg.setMessageDirection(MessageDirection.SEND);
            }else if(message.getMessageDirection()==ctrip.android.imlib.nodb.sdk.constant.MessageDirection.RECEIVE){
                msg.setMessageDirection(MessageDirection.RECEIVE);
            }else{
                msg.setMessageDirection(MessageDirection.UNKNOW);
            }

            msg.setSendStatus(sendStatus2SendStatus(message.getSendStatus()));
            // Reads the direction already written to msg, so it must stay after the direction
            // mapping. Sent messages are always marked PLAY whatever the SDK reports; received and
            // unknown ones go through the play status mapping, which turns unmatched values into
            // UNPLAY.
            if(msg.getMessageDirection()==MessageDirection.SEND){
                msg.setPlayStatus(com.ctrip.implus.lib.sdkenum.MessagePlayStatus.PLAY);//发送的消息设置为播放
            }else{
                msg.setPlayStatus(playStatus2PlayStatus(message.getPlayStatus()));
            }

            // No final else here either: a received status outside the four listed values leaves
            // the read status at the Message default.
            if(message.getReceivedStatus()== MessageReceivedStatus.READ){
                msg.setReadStatus(MessageReadStatus.READ);
            }else if(message.getReceivedStatus()== MessageReceivedStatus.UNREAD){
                msg.setReadStatus(MessageReadStatus.UNREAD);
            }else if(message.getReceivedStatus()==MessageReceivedStatus.OTHER_REVOKE){
                msg.setReadStatus(MessageReadStatus.OTHER_REVOKE);
            }
            else if(message.getReceivedStatus()==MessageReceivedStatus.SYSTEM_REVOKE){
                msg.setReadStatus(MessageReadStatus.SYSTEM_REVOKE);
            }

            msg.setSendTime(message.getSentTime());
            msg.setReceivedTime(message.getReceivedTime());
            // bizType is copied as is; the "1000"/"0" default is only applied in the lib-to-nodb
            // direction.
            msg.setBizType(message.getBizType());
            msg.setThreadId(message.getThreadId());
            //扩展字段
            msg.setExtend(message.getExtend());

            //消息内容类型
            if(msgContent instanceof IMTextMessage){
                content=TextMessage.obtain(((IMTextMessage) msgContent).getContent());
            }else if(msgContent instanceof IMImageMessage){
                IMImageMessage imageContent=(IMImageMessage) msgContent;
                // Built as a remote image from image URL, thumb URL and thumb width and height;
                // the local image and thumb paths are not carried into the lib model.
                ImageMessage imageMessage=ImageMessage.obtainRemoteImage(imageContent.getImageUrl(),
                        imageContent.getThumbUrl(),imageContent.getThumbWidth(),imageContent.getThumbHeight());
                content=imageMessage;
            }else if(msgContent instanceof IMVideoMessage){
                IMVideoMessage videoContent=(IMVideoMessage) msgContent;
                VideoMessage imVideoMessage=VideoMessage.obtain(videoContent.getTitle(),
                        videoContent.getPath(), videoContent.getDuration(),
                        videoContent.getSecret(), videoContent.getExt());
                imVideoMessage.setUrl(videoContent.getUrl());
                imVideoMessage.setSize(videoContent.getSize());
                imVideoMessage.setFileName(videoContent.getFileName());
                imVideoMessage.setCover(videoContent.getCover());
                content=imVideoMessage;
            }else if(msgContent instanceof IMFileMessage){
                IMFileMessage fileContent=(IMFileMessage) msgContent;
                // Built as a remote file from name, size and URL only; the local path and the
                // bracketed title set in the other direction are not carried back.
                FileMessage fileMessage=FileMessage.obtainRemoteFile(fileContent.getFileName(),
                        fileContent.getFileSize(),fileContent.getFileUrl());
                content=fileMessage;
            }else if(msgContent instanceof IMLocationMessage){
                IMLocationMessage locationContent=(IMLocationMessage) msgContent;
                LocationMessage locationMessage=LocationMessage.obtain(locationContent.getLng(),
                        locationContent.getLat(), locationContent.getAddress(), locationContent.getCountry());
                locationMessage.setThumburl(locationContent.getThumburl());
                locationMessage.setPoiname(locationContent.getPoiname());
                content=locationMessage;
            }else if(msgContent instanceof IMAudioMessage){
                IMAudioMessage audioContent=(IMAudioMessage) msgContent;
                // The argument order differs from IMAudioMessage.obtain: here the URL comes third
                // and the duration last.
                AudioMessage audioMessage=AudioMessage.obtain(audioContent.getTitle(),
                        audioContent.getPath(),audioContent.getUrl(), audioContent.getDuration());
                content=audioMessage;
            }else if(msgContent instanceof IMCustomMessage){
                IMCustomMessage customContent=(IMCustomMessage) msgContent;
                CustomMessage customMessage=CustomMessage.obtain(customContent.getContent());
                content=customMessage;
            }
            else if(msgContent instanceof IMSystemMessage){
                IMSystemMessage systemContent=(IMSystemMessage) msgContent;
                // Only this direction handles system content; its SDK MessageType is mapped to a
                // SystemMessageType, and the result of obtain is cast to SystemMessage.
                SystemMessage systemMessage=(SystemMessage) SystemMessage.obtain(systemContent.getContent(),sysMsgType2SysMsgType(systemContent.getType()));
                content=systemMessage;
            }
            else if(msgContent instanceof IMCustomSysMessage){
                IMCustomSysMessage customContent=(IMCustomSysMessage) msgContent;
                // Unlike the other direction, bSee and sid are passed through as well.
                CustomSystemMessage customSysMessage=CustomSystemMessage.obtain(customContent.getTitle(),
                        customContent.getAction(),customContent.getExt(),customContent.isPresent(),customContent.getbSee(),customContent.getSid());
                content=customSysMessage;
            }
            else if(msgContent instanceof IMCardMessage){
                IMCardMessage cardContent=(IMCardMessage) msgContent;
                // Card content keeps all five fields.
                CardMessage cardMessage=CardMessage.obtain(cardContent.getTitle(),
                        cardContent.getContent(), cardContent.getImageUrl(),
                        cardContent.getClickUrl(), cardContent.getImageBase64());
                content=cardMessage;
            }
            // Content is attached last, after every header field has been set.
            msg.setContent(content);
            return msg;
        }
        return null;
    }


    /**
     * A null type makes the enum switch throw NullPointerException. Types not listed fall to
     * SYSTEM_DEFAULT; for example MUC_KICK maps to MUC_KICK and MAM_RECEIPT maps to MAM_RECEIPTS.
     */
    public static SystemMessageType sysMsgType2SysMsgType(MessageType sysMsgType){
        switch (sysMsgType){
            case SYS_CUSTOM:
                return  SystemMessageType.CUSTOM_NOTIFY;
            case MUC_USER_CONFIG:
                return SystemMessageType.MUC_MEMBER_CONFIG_CHANGED;
            case MUC_CONFIG:
                return  SystemMessageType.MUC_CONFIG_CHANGED;
            case MUC_KICK:
                return SystemMessageType.MUC_KICK;
            case MUC_DIMISS:
                return SystemMessageType.MUC_DISMISS;
            case OFFSITE_LOGIN:
                return SystemMessageType.OFFSITE_LOGIN;
            case MUC_INVITE:
                return SystemMessageType.MUC_INVITE;
            case MUC_QUIT:
                return SystemMessageType.MUC_QUIT;
            case MAM_READ:
                return SystemMessageType.MAM_READ;
            case MUC_READ:
                return SystemMessageType.MUC_READ;
            case MAM_RECEIPT:
                return SystemMessageType.MAM_RECEIPTS;
            default:
                return SystemMessageType.SYSTEM_DEFAULT;
        }
    }


    /**
     * Maps a nodb conversation type to the lib one; null and any value besides CHAT and GROUP_CHAT
     * give NORMAL, so the result is never null.
     */
    public static com.ctrip.implus.lib.sdkenum.ConversationType conversationType2ConversationType(
            ctrip.android.imlib.nodb.sdk.constant.ConversationType conversationType){
        com.ctrip.implus.lib.sdkenum.ConversationType imConversationType;
        if(conversationType== ctrip.android.imlib.nodb.sdk.constant.ConversationType.CHAT){
            imConversationType= com.ctrip.implus.lib.sdkenum.ConversationType.SINGLE;
        }else if(conversationType== ctrip.android.imlib.nodb.sdk.constant.ConversationType.GROUP_CHAT){
            imConversationType= com.ctrip.implus.lib.sdkenum.ConversationType.GROUP;
        }else{
            imConversationType= com.ctrip.implus.lib.sdkenum.ConversationType.NORMAL;
        }

        return imConversationType;
    }

    /**
     * Maps a lib conversation type to the nodb one; null and any value besides SINGLE and GROUP
     * give NORMAL.
     */
    public static ConversationType conversationType2ConversationType(
            com.ctrip.implus.lib.sdkenum.ConversationType conversationType){
        ConversationType imConversationType;
        if(conversationType== com.ctrip.implus.lib.sdkenum.ConversationType.SINGLE){
            imConversationType= ConversationType.CHAT;
        }else if(conversationType== com.ctrip.implus.lib.sdkenum.ConversationType.GROUP){
            imConversationType= ConversationType.GROUP_CHAT;
        }else{
            imConversationType= ConversationType.NORMAL;
        }

        return imConversationType;
    }

    /**
     * Maps lib play status to nodb; the explicit UNPLAY branch and the fallback give the same
     * result, so null or any unlisted value becomes UNPLAY.
     */
    public static MessagePlayStatus playStatus2PlayStatus(
            com.ctrip.implus.lib.sdkenum.MessagePlayStatus playStatus){
        MessagePlayStatus messagePlayStatus;
        if(playStatus== com.ctrip.implus.lib.sdkenum.MessagePlayStatus.PLAY){
            messagePlayStatus= MessagePlayStatus.PLAY;
        }else if(playStatus== com.ctrip.implus.lib.sdkenum.MessagePlayStatus.PLAYING){
            messagePlayStatus= MessagePlayStatus.PLAYING;
        }else if(playStatus== com.ctrip.implus.lib.sdkenum.MessagePlayStatus.UNPLAY){
            messagePlayStatus= MessagePlayStatus.UNPLAY;
        }else{
            messagePlayStatus= MessagePlayStatus.UNPLAY;
        }

        return messagePlayStatus;
    }

    /**
     * Same mapping in the nodb-to-lib direction, with the same UNPLAY fallback for null or
     * unlisted values.
     */
    public static com.ctrip.implus.lib.sdkenum.MessagePlayStatus playStatus2PlayStatus(
            ctrip.android.imlib.nodb.sdk.constant.MessagePlayStatus playStatus){
        com.ctrip.implus.lib.sdkenum.MessagePlayStatus messagePlayStatus;
        if(playStatus== ctrip.android.imlib.nodb.sdk.constant.MessagePlayStatus.PLAY){
            messagePlayStatus= com.ctrip.implus.lib.sdkenum.MessagePlayStatus.PLAY;
        }else if(playStatus== ctrip.android.imlib.nodb.sdk.constant.MessagePlayStatus.PLAYING){
            messagePlayStatus= com.ctrip.implus.lib.sdkenum.MessagePlayStatus.PLAYING;
        }else if(playStatus== ctrip.android.imlib.nodb.sdk.constant.MessagePlayStatus.UNPLAY){
            messagePlayStatus= com.ctrip.implus.lib.sdkenum.MessagePlayStatus.UNPLAY;
        }else{
            messagePlayStatus= com.ctrip.implus.lib.sdkenum.MessagePlayStatus.UNPLAY;
        }

        return messagePlayStatus;
    }

    /**
     * Maps the six known send states by name; null or any other value becomes UNKNOWN, so callers
     * always get a value back.
     */
    public static MessageSendStatus sendStatus2SendStatus(
            com.ctrip.implus.lib.sdkenum.MessageSendStatus sendStatus){
        MessageSendStatus messageSendStatus;
        if(sendStatus== com.ctrip.implus.lib.sdkenum.MessageSendStatus.SENT){
            messageSendStatus= MessageSendStatus.SENT;
        }else if(sendStatus== com.ctrip.implus.lib.sdkenum.MessageSendStatus.SENDING){
            messageSendStatus= MessageSendStatus.SENDING;
        }else if(sendStatus== com.ctrip.implus.lib.sdkenum.MessageSendStatus.ERROR){
            messageSendStatus= MessageSendStatus.ERROR;
        }else if(sendStatus== com.ctrip.implus.lib.sdkenum.MessageSendStatus.RCV){
            messageSendStatus= MessageSendStatus.RCV;
        }else if(sendStatus== com.ctrip.implus.lib.sdkenum.MessageSendStatus.TIMEOUT){
            messageSendStatus= MessageSendStatus.TIMEOUT;
        }
        else if(sendStatus== com.ctrip.implus.lib.sdkenum.MessageSendStatus.SELF_REVOKE){
            messageSendStatus= MessageSendStatus.SELF_REVOKE;
        }
        else{
            messageSendStatus= MessageSendStatus.UNKNOWN;
        }

        return messageSendStatus;
    }

    /**
     * Mirror of the mapping above, from nodb send status to lib; null or any unlisted value
     * becomes UNKNOWN.
     */
    public static com.ctrip.implus.lib.sdkenum.MessageSendStatus sendStatus2SendStatus(
            MessageSendStatus sendStatus){
        com.ctrip.implus.lib.sdkenum.MessageSendStatus messageSendStatus;
        if(sendStatus== MessageSendStatus.SENT){
            messageSendStatus= com.ctrip.implus.lib.sdkenum.MessageSendStatus.SENT;
        }else if(sendStatus== MessageSendStatus.SENDING){
            messageSendStatus= com.ctrip.implus.lib.sdkenum.MessageSendStatus.SENDING;
        }else if(sendStatus== MessageSendStatus.ERROR){
            messageSendStatus= com.ctrip.implus.lib.sdkenum.MessageSendStatus.ERROR;
        }else if(sendStatus== MessageSendStatus.RCV){
            messageSendStatus= com.ctrip.implus.lib.sdkenum.MessageSendStatus.RCV;
        }else if(sendStatus== MessageSendStatus.TIMEOUT){
            messageSendStatus= com.ctrip.implus.lib.sdkenum.MessageSendStatus.TIMEOUT;
        } else if(sendStatus== MessageSendStatus.SELF_REVOKE){
            messageSendStatus= com.ctrip.implus.lib.sdkenum.MessageSendStatus.SELF_REVOKE;
        }else{
            messageSendStatus= com.ctrip.implus.lib.sdkenum.MessageSendStatus.UNKNOWN;
        }

        return messageSendStatus;
    }

    /**
     * Maps an integer connection code: 0 network unavailable, 1 connecting, 2 connected, 3
     * disconnected.
     */
    public static ConnectionStatus convertConnectionStatus(int status) {
        ConnectionStatus connectionStatus;
        switch (status) {
            case 2:
                connectionStatus = ConnectionStatus.CONNECTED;
                break;
            case 3:
                connectionStatus = ConnectionStatus.DISCONNECTED;
                break;
            case 1:
                connectionStatus = ConnectionStatus.CONNECTING;
                break;
            case 0:
                connectionStatus = ConnectionStatus.NETWORK_UNAVAILABLE;
                break;
            // Any other code, for example 5 or -1, returns null rather than a status, so callers
            // must check for null before using the result.
            default:
                connectionStatus = null;
        }
        return connectionStatus;
    }


}
