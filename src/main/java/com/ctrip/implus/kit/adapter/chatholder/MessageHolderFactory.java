/*
 * Maps chat messages to integer view types, and view types to holder objects, for both the live
 * chat list and the history list. getViewType picks a built-in type from the content class and the
 * message direction. For custom messages it also uses the action string read from their JSON.
 * createChatHolder or createHistoryChatHolder then turns that number into a holder. Two static
 * lists, filled by registerCustomMessageType and registerMessageType, let other code add message
 * kinds. Each new entry takes a view type from a shared counter, and the type lookup and both
 * holder switches consult these lists when no built-in case applies. Registration has to happen
 * before the messages it covers are typed, or they fall back to the custom or unsupported types.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.common.lib.logcat.L;
import android.content.Context;
import android.text.TextUtils;

import com.ctrip.implus.kit.adapter.historychatholder.HistoryAudioMessageHolder;
import com.ctrip.implus.kit.adapter.historychatholder.HistoryBulletMessageHolder;
import com.ctrip.implus.kit.adapter.historychatholder.HistoryCardMessageHolder;
import com.ctrip.implus.kit.adapter.historychatholder.HistoryCustomMessageHolder;
import com.ctrip.implus.kit.adapter.historychatholder.HistoryEmotionMessageHolder;
import com.ctrip.implus.kit.adapter.historychatholder.HistoryFileMessageHolder;
import com.ctrip.implus.kit.adapter.historychatholder.HistoryImageMessageHolder;
import com.ctrip.implus.kit.adapter.historychatholder.HistoryLocationMessageHolder;
import com.ctrip.implus.kit.adapter.historychatholder.HistoryOrderMessageHolder;
import com.ctrip.implus.kit.adapter.historychatholder.HistoryTextMessageHolder;
import com.ctrip.implus.kit.extend.ChatExtendHolderFactory;
import com.ctrip.implus.kit.extend.ChatExtendObject;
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
import com.ctrip.implus.lib.sdkenum.MessageDirection;
import com.ctrip.implus.lib.sdkenum.SystemMessageType;
import com.ctrip.implus.lib.utils.MessageUtils;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * All members are static, so the extension lists and the counter are shared by every caller in the
 * process.
 */
public class MessageHolderFactory {
    public static final int TYPE_INTERNAL = -2;
    /**
     * Returned by getExtendViewType when no class extension matches. getViewType never returns it;
     * it substitutes TYPE_UNSUPPORTED.
     */
    public static final int TYPE_NONE = -1;

    public static final int TYPE_TEXT_RIGHT = 1;//文本
    public static final int TYPE_TEXT_LEFT = 2;

    public static final int TYPE_SYSTEM = 3;//系统
    public static final int TYPE_IMAGE_RIGHT = 4;//图片
    public static final int TYPE_IMAGE_LEFT = 5;

    public static final int TYPE_LOCATION_RIGHT = 6;//地图
    public static final int TYPE_LOCATION_LEFT = 7;

    public static final int TYPE_AUDIO_RIGHT = 8;//语音
    public static final int TYPE_AUDIO_LEFT = 9;

    public static final int TYPE_TIME = 10;//时间
    public static final int TYPE_FILE_RIGHT = 11;//文件
    public static final int TYPE_FILE_LEFT = 12;

    public static final int TYPE_CUSTOM_RIGHT = 13;//自定义
    public static final int TYPE_CUSTOM_LEFT = 14;

    public static final int TYPE_EMOTION_RIGHT = 15;//自定义表情
    public static final int TYPE_EMOTION_LEFT = 16;

    public static final int TYPE_ORDER_RIGHT = 17;//订单类型
    public static final int TYPE_ORDER_LEFT = 18;

    /**
     * Has no case in either holder switch, so it reaches the default branch. No extension can
     * match it there, since extension values start at 41, so UnSupportedMessageHolder is built.
     */
    public static final int TYPE_UNSUPPORTED = 0;
    public static final int TYPE_CUSTOM_SYSTEM = 19;//自定义系统消息

    public static final int TYPE_CARD_RIGHT = 20;//卡片消息
    public static final int TYPE_CARD_LEFT = 21;

    public static final int TYPE_REVOKE = 22;//撤回消息
    public static final int TYPE_BULLET_RIGHT = 23;//飘屏弹幕
    public static final int TYPE_BULLET_LEFT = 24;
    public static final int TYPE_QA_RIGHT = 25;//问答消息
    public static final int TYPE_QA_LEFT = 26;
    public static final int TYPE_PROMPT = 27;//提示
    public static final int TYPE_QUEUE = 28;//排队消息
    public static final int TYPE_COMMENT = 29;//评价
    public static final int TYPE_RICH_TEXT_RIGHT = 30;//右侧图文消息
    public static final int TYPE_RICH_TEXT_LEFT = 31;//左侧图文消息
    public static final int TYPE_VIDEO_RIGHT = 32;//视频消息
    public static final int TYPE_VIDEO_LEFT = 33;//左侧视频消息
    public static final int TYPE_LIVESTREAM_PRODUCT_RIGHT = 34;//直播商品
    public static final int TYPE_LIVESTREAM_PRODUCT_LEFT = 35;//左侧直播商品
    public static final int TYPE_LIVESTREAM_CONTENT_RIGHT = 36;//直播内容
    public static final int TYPE_LIVESTREAM_CONTENT_LEFT = 37;//左侧直播内容

    // 下一个可分配给扩展消息的类型值
    private static int nextExtendViewType = 41;
    // 按消息类注册的扩展
    private static ArrayList<ChatExtendObject> classExtendObjects = new ArrayList();
    // 按自定义消息 action 注册的扩展
    private static ArrayList<ChatExtendObject> actionExtendObjects = new ArrayList();

    /**
     * Builds the live-chat holder for a value from getViewType. Paired types share one holder
     * class and differ only by side. Any other value is searched first among class extensions and
     * then among action extensions. The first non-null entry with that view type and a holder
     * factory builds the holder. Both register methods draw values from one counter starting at
     * 41, above every built-in constant (-2 to 37), so an extension value never shadows a built-in
     * case.
     */
    public static BaseChatHolder createChatHolder(Context context, int viewType) {
        switch (viewType) {
            case TYPE_TEXT_RIGHT:
            case TYPE_TEXT_LEFT:
                // The boolean is true only for the right-side value of the pair.
                return new TextMessageHolder(context, TYPE_TEXT_RIGHT == viewType);
            case TYPE_SYSTEM:
                return new SystemMessageHolder(context);
            case TYPE_IMAGE_RIGHT:
            case TYPE_IMAGE_LEFT:
                return new ImageMessageHolder(context, TYPE_IMAGE_RIGHT == viewType);
            case TYPE_LOCATION_RIGHT:
            case TYPE_LOCATION_LEFT:
                return new LocationMessageHolder(context, TYPE_LOCATION_RIGHT == viewType);
            case TYPE_AUDIO_RIGHT:
            case TYPE_AUDIO_LEFT:
                return new AudioMessageHolder(context, TYPE_AUDIO_RIGHT == viewType);
            case TYPE_TIME:
                return new TimeMessageHolder(context);
            case TYPE_FILE_RIGHT:
            case TYPE_FILE_LEFT:
                return new FileMessageHolder(context, TYPE_FILE_RIGHT == viewType);
            case TYPE_CUSTOM_RIGHT:
            case TYPE_CUSTOM_LEFT:
                return new CustomMessageHolder(context, TYPE_CUSTOM_RIGHT == viewType);
            case TYPE_EMOTION_RIGHT:
            case TYPE_EMOTION_LEFT:
                return new EmotionMessageHolder(context, TYPE_EMOTION_RIGHT == viewType);
            case TYPE_ORDER_RIGHT:
            case TYPE_ORDER_LEFT:
                return new OrderMessageHolder(context, TYPE_ORDER_RIGHT == viewType);
            case TYPE_CUSTOM_SYSTEM:
                return new CustomSystemMessageHolder(context);
            case TYPE_CARD_RIGHT:
            case TYPE_CARD_LEFT:
                return new CardMessageHolder(context, TYPE_CARD_RIGHT == viewType);
            case TYPE_REVOKE:
                return new RevokeMessageHolder(context);
            case TYPE_BULLET_RIGHT:
            case TYPE_BULLET_LEFT:
                return new BulletMessageHolder(context, TYPE_BULLET_RIGHT == viewType);
            case TYPE_QA_RIGHT:
            case TYPE_QA_LEFT:
                return new QAMessageHolder(context, TYPE_QA_RIGHT == viewType);
            case TYPE_PROMPT:
                return new PromptMessageHolder(context);
            case TYPE_QUEUE:
                return new QueueMessageHolder(context);
            case TYPE_COMMENT:
                return new CommentMessageHolder(context);
            case TYPE_RICH_TEXT_RIGHT:
            case TYPE_RICH_TEXT_LEFT:
                return new RichTextMessageHolder(context, TYPE_RICH_TEXT_RIGHT == viewType);
            case TYPE_VIDEO_RIGHT:
            case TYPE_VIDEO_LEFT:
                return new VideoMessageHolder(context, TYPE_VIDEO_RIGHT == viewType);
            case TYPE_LIVESTREAM_PRODUCT_RIGHT:
            case TYPE_LIVESTREAM_PRODUCT_LEFT:
                return new LivestreamProductMessageHolder(context, TYPE_LIVESTREAM_PRODUCT_RIGHT == viewType);
            case TYPE_LIVESTREAM_CONTENT_RIGHT:
            case TYPE_LIVESTREAM_CONTENT_LEFT:
                return new LivestreamContentMessageHolder(context, TYPE_LIVESTREAM_CONTENT_RIGHT == viewType);
            default:
                if (classExtendObjects != null && classExtendObjects.size() > 0) {
                    Iterator classIterator = classExtendObjects.iterator();

                    while(classIterator.hasNext()) {
                        ChatExtendObject classObject = (ChatExtendObject)classIterator.next();
                        if (classObject != null && classObject.getViewType() == viewType && classObject.getHolderFactory() != null) {
                            // The holder comes from the extension's own factory; the context
                            // passed to this method is not handed to it.
                            return classObject.getHolderFactory().createHolder(classObject.getClass(), true);
                        }
                    }
                }

                // Reached only when no class extension claims the value. An action extension
                // registered with a null factory is skipped here as well, which leaves the
                // unsupported holder.
                if (actionExtendObjects != null && actionExtendObjects.size() > 0) {
                    Iterator actionIterator = actionExtendObjects.iterator();

                    while(actionIterator.hasNext()) {
                        ChatExtendObject actionObject = (ChatExtendObject)actionIterator.next();
                        if (actionObject != null && actionObject.getViewType() == viewType && actionObject.getHolderFactory() != null) {
                            return actionObject.getHolderFactory().createHolder(actionObject.getClass(), true);
                        }
                    }
                }

                // Example: value 40 has no case, and no entry can hold it because the counter
                // starts at 41, so it ends here.
                return new UnSupportedMessageHolder(context);
        }
    }

    /**
     * Same mapping as createChatHolder, but several types use history-specific holders. TYPE_QUEUE,
     * the livestream types and any unregistered value drop into the extension lookup and end at the
     * unsupported holder.
     */
    public static BaseChatHolder createHistoryChatHolder(Context context, int viewType) {
        switch (viewType) {
            case TYPE_TEXT_RIGHT:
            case TYPE_TEXT_LEFT:
                return new HistoryTextMessageHolder(context, TYPE_TEXT_RIGHT == viewType);
            case TYPE_SYSTEM:
                return new SystemMessageHolder(context);
            case TYPE_IMAGE_RIGHT:
            case TYPE_IMAGE_LEFT:
                return new HistoryImageMessageHolder(context, TYPE_IMAGE_RIGHT == viewType);
            case TYPE_LOCATION_RIGHT:
            case TYPE_LOCATION_LEFT:
                return new HistoryLocationMessageHolder(context, TYPE_LOCATION_RIGHT == viewType);
            case TYPE_AUDIO_RIGHT:
            case TYPE_AUDIO_LEFT:
                return new HistoryAudioMessageHolder(context, TYPE_AUDIO_RIGHT == viewType);
            case TYPE_TIME:
                return new TimeMessageHolder(context);
            case TYPE_FILE_RIGHT:
            case TYPE_FILE_LEFT:
                return new HistoryFileMessageHolder(context, TYPE_FILE_RIGHT == viewType);
            case TYPE_CUSTOM_RIGHT:
            case TYPE_CUSTOM_LEFT:
                return new HistoryCustomMessageHolder(context, TYPE_CUSTOM_RIGHT == viewType);
            case TYPE_EMOTION_RIGHT:
            case TYPE_EMOTION_LEFT:
                return new HistoryEmotionMessageHolder(context, TYPE_EMOTION_RIGHT == viewType);
            case TYPE_ORDER_RIGHT:
            case TYPE_ORDER_LEFT:
                return new HistoryOrderMessageHolder(context, TYPE_ORDER_RIGHT == viewType);
            case TYPE_CUSTOM_SYSTEM:
                return new CustomSystemMessageHolder(context);
            case TYPE_CARD_RIGHT:
            case TYPE_CARD_LEFT:
                return new HistoryCardMessageHolder(context, TYPE_CARD_RIGHT == viewType);
            case TYPE_REVOKE:
                return new RevokeMessageHolder(context);
            case TYPE_BULLET_RIGHT:
            case TYPE_BULLET_LEFT:
                return new HistoryBulletMessageHolder(context, TYPE_BULLET_RIGHT == viewType);
            case TYPE_QA_RIGHT:
            case TYPE_QA_LEFT:
                // QA reuses the live-chat holder, as do prompt, system, time, custom-system,
                // revoke and the three cases after default. Only text, image, location, audio,
                // file, custom, emotion, order, card and bullet get History holders.
                return new QAMessageHolder(context, TYPE_QA_RIGHT == viewType);
            case TYPE_PROMPT:
                return new PromptMessageHolder(context);
            case TYPE_QUEUE:
            // TYPE_QUEUE shares the default branch, so the queue type has no dedicated history
            // holder. Cases after default are still reached directly by their values.
            default:
                if (classExtendObjects != null && classExtendObjects.size() > 0) {
                    Iterator classIterator = classExtendObjects.iterator();

                    while(classIterator.hasNext()) {
                        ChatExtendObject classObject = (ChatExtendObject)classIterator.next();
                        if (classObject != null && classObject.getViewType() == viewType && classObject.getHolderFactory() != null) {
                            return classObject.getHolderFactory().createHolder(classObject.getClass(), true);
                        }
                    }
                }

                if (actionExtendObjects != null && actionExtendObjects.size() > 0) {
                    Iterator actionIterator = actionExtendObjects.iterator();

                    while(actionIterator.hasNext()) {
                        ChatExtendObject actionObject = (ChatExtendObject)actionIterator.next();
                        if (actionObject != null && actionObject.getViewType() == viewType && actionObject.getHolderFactory() != null) {
                            return actionObject.getHolderFactory().createHolder(actionObject.getClass(), true);
                        }
                    }
                }

                return new UnSupportedMessageHolder(context);
            case TYPE_COMMENT:
                return new CommentMessageHolder(context);
            case TYPE_RICH_TEXT_RIGHT:
            case TYPE_RICH_TEXT_LEFT:
                return new RichTextMessageHolder(context, TYPE_RICH_TEXT_RIGHT == viewType);
            case TYPE_VIDEO_RIGHT:
            case TYPE_VIDEO_LEFT:
                return new VideoMessageHolder(context, TYPE_VIDEO_RIGHT == viewType);
        }
    }

    /**
     * Matches by exact message class, so a subclass of a registered class is not found. Returns
     * TYPE_NONE when nothing matches.
     */
    private static int getExtendViewType(MessageContent content) {
        if (classExtendObjects != null && classExtendObjects.size() > 0) {
            for(int index = 0; index < classExtendObjects.size(); ++index) {
                ChatExtendObject extendObject = classExtendObjects.get(index);
                // Class equality is identity, and content must be non-null because getClass is
                // called on it. The first entry in registration order whose class matches wins.
                if (extendObject != null && extendObject.getMessageClass() != null && extendObject.getMessageClass().equals(content.getClass())) {
                    return extendObject.getViewType();
                }
            }
        }

        return TYPE_NONE;
    }

    /**
     * Returns the first non-null action extension whose tag equals the action, compared
     * case-sensitively with TextUtils.equals. It returns null for a null or empty action, for an
     * empty list, or when nothing matches. Example: an entry tagged abc is not found for ABC, so
     * getViewType falls back to the plain custom types.
     */
    private static ChatExtendObject findExtendObject(String action) {
        if (TextUtils.isEmpty(action)) {
            return null;
        } else if (actionExtendObjects != null && actionExtendObjects.size() != 0) {
            Iterator iterator = actionExtendObjects.iterator();

            ChatExtendObject extendObject;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                extendObject = (ChatExtendObject)iterator.next();
            } while(extendObject == null || !TextUtils.equals(action, extendObject.getTag()));

            return extendObject;
        } else {
            return null;
        }
    }

    /**
     * Revoke is checked before content type, so a revoked message of any kind shows as TYPE_REVOKE.
     * Sent messages get the right-side value and everything else gets the left.
     */
    public static int getViewType(Message message) {
        // Only the direction-dependent branches use the message direction, and any direction other
        // than SEND is treated as the left side.
        MessageContent content = message.getContent();
        if (MessageUtils.isRevokeMessage(message)) {
            return TYPE_REVOKE;
        } else if (content instanceof TextMessage) {
            return message.getMessageDirection() == MessageDirection.SEND ? TYPE_TEXT_RIGHT : TYPE_TEXT_LEFT;
        } else if (content instanceof ImageMessage) {
            return message.getMessageDirection() == MessageDirection.SEND ? TYPE_IMAGE_RIGHT : TYPE_IMAGE_LEFT;
        } else if (content instanceof VideoMessage) {
            return message.getMessageDirection() == MessageDirection.SEND ? TYPE_VIDEO_RIGHT : TYPE_VIDEO_LEFT;
        } else if (content instanceof LocationMessage) {
            return message.getMessageDirection() == MessageDirection.SEND ? TYPE_LOCATION_RIGHT : TYPE_LOCATION_LEFT;
        } else if (content instanceof AudioMessage) {
            return message.getMessageDirection() == MessageDirection.SEND ? TYPE_AUDIO_RIGHT : TYPE_AUDIO_LEFT;
        } else if (content instanceof FileMessage) {
            return message.getMessageDirection() == MessageDirection.SEND ? TYPE_FILE_RIGHT : TYPE_FILE_LEFT;
        } else if (content instanceof CardMessage) {
            return message.getMessageDirection() == MessageDirection.SEND ? TYPE_CARD_RIGHT : TYPE_CARD_LEFT;
        } else if (content instanceof CustomMessage) {
            try {
                // Any exception while reading the action, such as a JSONException for malformed
                // text, is caught below and gives the plain custom types.
                String json = ((CustomMessage)content).getContent();
                // A missing action key yields the empty string, which matches no code.
                // findExtendObject then returns null, so the message becomes TYPE_CUSTOM_RIGHT or
                // TYPE_CUSTOM_LEFT.
                String action = (new JSONObject(json)).optString("action", "");
                if (StringUtils.equalsIgnoreCase(action, "CBZ05")) {
                    return message.getMessageDirection() == MessageDirection.SEND ? TYPE_EMOTION_RIGHT : TYPE_EMOTION_LEFT;
                } else if (!StringUtils.equalsIgnoreCase(action, "CBZ03") && !StringUtils.equalsIgnoreCase(action, "CBZ30")) {
                    if (StringUtils.equalsIgnoreCase(action, "CBZ09")) {
                        return message.getMessageDirection() == MessageDirection.SEND ? TYPE_BULLET_RIGHT : TYPE_BULLET_LEFT;
                    } else if (StringUtils.equalsIgnoreCase(action, "CBZ04")) {
                        return message.getMessageDirection() == MessageDirection.SEND ? TYPE_QA_RIGHT : TYPE_QA_LEFT;
                    } else if (!StringUtils.equalsIgnoreCase(action, "CBZ10") && !StringUtils.equalsIgnoreCase(action, "CBZ32")) {
                        // The two LOCAL_ actions give notice types whose value does not depend on
                        // direction.
                        if (StringUtils.equalsIgnoreCase(action, "LOCAL_CBZ01")) {
                            return TYPE_PROMPT;
                        } else if (StringUtils.equalsIgnoreCase(action, "LOCAL_CBZ02")) {
                            return TYPE_QUEUE;
                        } else if ("CBZ58".equalsIgnoreCase(action)) {
                            return message.getMessageDirection() == MessageDirection.SEND ? TYPE_LIVESTREAM_PRODUCT_RIGHT : TYPE_LIVESTREAM_PRODUCT_LEFT;
                        } else if ("CBZ59".equalsIgnoreCase(action)) {
                            return message.getMessageDirection() == MessageDirection.SEND ? TYPE_LIVESTREAM_CONTENT_RIGHT : TYPE_LIVESTREAM_CONTENT_LEFT;
                        } else {
                            // An action extension counts only if it has a holder factory;
                            // otherwise the message shows as a plain custom message. Example: an
                            // extension found for this action but registered with a null factory
                            // gives TYPE_CUSTOM_LEFT for a message whose direction is not SEND.
                            ChatExtendObject extendObject = findExtendObject(action);
                            return extendObject != null && extendObject.getHolderFactory() != null ? extendObject.getViewType() : (message.getMessageDirection() == MessageDirection.SEND ? TYPE_CUSTOM_RIGHT : TYPE_CUSTOM_LEFT);
                        }
                    } else {
                        return message.getMessageDirection() == MessageDirection.SEND ? TYPE_RICH_TEXT_RIGHT : TYPE_RICH_TEXT_LEFT;
                    }
                } else {
                    return message.getMessageDirection() == MessageDirection.SEND ? TYPE_ORDER_RIGHT : TYPE_ORDER_LEFT;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return message.getMessageDirection() == MessageDirection.SEND ? TYPE_CUSTOM_RIGHT : TYPE_CUSTOM_LEFT;
            }
        } else if (content instanceof SystemMessage) {
            // Only a SYSTEM_TIME system message becomes TYPE_TIME; every other system type uses
            // TYPE_SYSTEM.
            return ((SystemMessage)content).getType() == SystemMessageType.SYSTEM_TIME ? TYPE_TIME : TYPE_SYSTEM;
        } else if (content instanceof CustomSystemMessage) {
            // Only the NBZ22 action maps to TYPE_COMMENT; any other action gives
            // TYPE_CUSTOM_SYSTEM.
            return StringUtils.isEqualsIgnoreCase(((CustomSystemMessage)content).getAction(), "NBZ22") ? TYPE_COMMENT : TYPE_CUSTOM_SYSTEM;
        } else {
            // Any other content class is looked up among class extensions, with TYPE_UNSUPPORTED
            // when none is registered.
            int extendViewType = getExtendViewType(content);
            return extendViewType != TYPE_NONE ? extendViewType : TYPE_UNSUPPORTED;
        }
    }

    /**
     * Registers a custom-message action with a holder factory, offering the new entry the current
     * counter value. If an entry equal to it (by ChatExtendObject.equals) is already present, the
     * new entry inherits that entry's view type and tag, replaces it at the same index, and the
     * counter stays put. Example: the first registration gets 41 and moves the counter to 42. A
     * second, equal registration keeps 41, while the next unequal one gets 42. No argument is
     * checked here.
     */
    public static void registerCustomMessageType(String action, Class<?> clazz, ChatExtendHolderFactory<?> factory) {
        ChatExtendObject extendObject = new ChatExtendObject(action, nextExtendViewType, clazz, factory);
        if (actionExtendObjects == null) {
            actionExtendObjects = new ArrayList();
        }

        if (actionExtendObjects.contains(extendObject)) {
            // 已注册过则保留原有类型值和标识，只替换对象
            int index = actionExtendObjects.indexOf(extendObject);
            extendObject.setViewType(actionExtendObjects.get(index).getViewType());
            extendObject.setTag(actionExtendObjects.get(index).getTag());
            actionExtendObjects.set(index, extendObject);
        } else {
            actionExtendObjects.add(extendObject);
            // The counter advances only on a real insertion, so each stored entry in either list
            // has its own value and values are never reused.
            ++nextExtendViewType;
        }

    }

    /**
     * Registers a message content class with a holder factory; a null class is silently ignored.
     * Duplicates are handled as in registerCustomMessageType, except that only the view type is
     * carried over. getViewType maps content of exactly this class to the entry's value even when
     * the factory is null. createChatHolder then finds no factory and returns
     * UnSupportedMessageHolder.
     */
    public static void registerMessageType(Class<?> clazz, ChatExtendHolderFactory factory) {
        if (clazz != null) {
            // The logged type is the counter value before the duplicate check, so for a
            // re-registration it is not the value the entry keeps.
            L.d("registerMessageType clazz = " + clazz.getName() + " type = " + nextExtendViewType);
            ChatExtendObject extendObject = new ChatExtendObject(nextExtendViewType, clazz, factory);
            if (classExtendObjects == null) {
                classExtendObjects = new ArrayList();
            }

            if (classExtendObjects.contains(extendObject)) {
                int index = classExtendObjects.indexOf(extendObject);
                extendObject.setViewType(classExtendObjects.get(index).getViewType());
                classExtendObjects.set(index, extendObject);
            } else {
                classExtendObjects.add(extendObject);
                ++nextExtendViewType;
            }

        }
    }
}
