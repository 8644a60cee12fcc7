/*
 * Drives a chat screen: it keeps the current conversation and one in-memory message list, merges
 * into it history pages, batches and single messages from the SDK listeners, and locally sent
 * messages, dropping duplicates through isFilteredMessage, then rebuilds a display list with time
 * labels for the view on each refresh. Outgoing messages are routed by conversation direction,
 * status and sessionMode: sent directly, sent after restarting a finished chat, or turned into AI
 * requests through sendAiMessage. EventBus events about individual messages (taps, recall,
 * translate, forward, delete) are handled by the onEvent methods. setConversation must receive a
 * non-null conversation before anything is loaded, sent or shown; it adds the SDK listeners that
 * onDestroyView removes, while onCreateView and onDestroyView pair the EventBus and broadcast
 * registrations.
 */
package com.ctrip.implus.kit.presenter;

import android.Manifest;
import android.app.Activity;
import android.common.lib.logcat.L;
import android.common.lib.permission.PermissionResult;
import android.common.lib.permission.PermissionUtils;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.contract.ChatContact;
import com.ctrip.implus.kit.events.ActionDeleteMessageEvent;
import com.ctrip.implus.kit.events.ActionForwardMessageEvent;
import com.ctrip.implus.kit.events.ActionRecallMessageEvent;
import com.ctrip.implus.kit.events.ActionRecallMessageReEditEvent;
import com.ctrip.implus.kit.events.ActionTranslateMessageEvent;
import com.ctrip.implus.kit.events.AudioMessageFinishedEvent;
import com.ctrip.implus.kit.events.ChatAvatarClickEvent;
import com.ctrip.implus.kit.events.CreateChatEvent;
import com.ctrip.implus.kit.events.EmotionSendEvent;
import com.ctrip.implus.kit.events.FileMessageClickEvent;
import com.ctrip.implus.kit.events.FinishChatEvent;
import com.ctrip.implus.kit.events.ImageMessageClickEvent;
import com.ctrip.implus.kit.events.LocationMessageClickEvent;
import com.ctrip.implus.kit.events.MemberOperationEvent;
import com.ctrip.implus.kit.events.QAMsgImageClickEvent;
import com.ctrip.implus.kit.events.QAMsgListItemClickEvent;
import com.ctrip.implus.kit.events.RemarkNameChangeEvent;
import com.ctrip.implus.kit.events.ShareMessageEvent;
import com.ctrip.implus.kit.events.VideoPlayEvent;
import com.ctrip.implus.kit.listener.IAudioController;
import com.ctrip.implus.kit.location.LocationShowActivity;
import com.ctrip.implus.kit.manager.AudioPlayManager;
import com.ctrip.implus.kit.manager.ChatMessageManager;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.ImageUtil;
import com.ctrip.implus.kit.utils.TimeUtils;
import com.ctrip.implus.kit.view.activity.FilePreviewActivity;
import com.ctrip.implus.kit.view.fragment.ShareListFragment;
import com.ctrip.implus.kit.view.gallery.GalleryImageBrowser;
import com.ctrip.implus.kit.view.gallery.ImageBrowserConfig;
import com.ctrip.implus.kit.view.gallery.ImageItem;
import com.ctrip.implus.kit.view.widget.dialog.BottomDialog;
import com.ctrip.implus.kit.view.widget.dialog.DialogHandleEvent;
import com.ctrip.implus.kit.view.widget.emoji.GifEmotionItemInfo;
import com.ctrip.implus.kit.view.widget.morepanel.actions.CollectDemandAction;
import com.ctrip.implus.lib.IMPlusAgentService;
import com.ctrip.implus.lib.IMPlusChatService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusConnectionService;
import com.ctrip.implus.lib.IMPlusConversationService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.callback.SendMessageCallBack;
import com.ctrip.implus.lib.database.record.ConversationRecord;
import com.ctrip.implus.lib.database.record.MessageRecord;
import com.ctrip.implus.lib.listener.OnAgentStateChangedListener;
import com.ctrip.implus.lib.listener.OnConversationChangedListener;
import com.ctrip.implus.lib.listener.OnReceiveMessageListener;
import com.ctrip.implus.lib.listener.OnUnreadMsgCountListener;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.manager.IMPlusConManager;
import com.ctrip.implus.lib.manager.IMPlusPlayerManager;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.InputPrediction;
import com.ctrip.implus.lib.model.QuestionItemModel;
import com.ctrip.implus.lib.model.StartChatC2ORequestParam;
import com.ctrip.implus.lib.model.TranslateMsgModel;
import com.ctrip.implus.lib.model.message.AudioMessage;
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
import com.ctrip.implus.lib.network.model.ChatDetailItemInfo;
import com.ctrip.implus.lib.sdkenum.AgentState;
import com.ctrip.implus.lib.sdkenum.ConversationDirection;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.MessageDirection;
import com.ctrip.implus.lib.sdkenum.MessagePlayStatus;
import com.ctrip.implus.lib.sdkenum.MessageSendStatus;
import com.ctrip.implus.lib.sdkenum.SystemMessageType;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.Constants;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.ConversationUtils;
import com.ctrip.implus.lib.utils.MessageUtils;
import com.ctrip.implus.lib.utils.OSUtils;
import com.ctrip.implus.lib.utils.SharedPreferencesUtils;
import com.ctrip.implus.lib.utils.StringUtils;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import ctrip.base.ui.videoplayer.page.CTVideoPlayerActivity;
import ctrip.business.plugin.model.CTVideoPlayerPagerParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

/**
 * One instance is registered with the chat, conversation, unread-count and agent services through
 * these listener interfaces. The hooks syncLatestMessages, initChatState,
 * onAgentConversationChanged, onHistoryEnd and getGroupMembers do nothing here and can be
 * overridden, since the class is abstract.
 */
public abstract class BaseChatPresenter extends MVPBasePresenter<ChatContact.IChatView> implements ChatContact.IChatPresenter, OnReceiveMessageListener, OnUnreadMsgCountListener, ImageBrowserConfig.OnLongClickListener, IAudioController, OnAgentStateChangedListener, OnConversationChangedListener {

    /**
     * Replaced wholesale by setConversation, restartChat and onChanged(Conversation). Most methods
     * dereference it without a null check, so setConversation must have received a non-null
     * conversation before messages are loaded, sent or displayed.
     */
    protected Conversation conversation;
    /**
     * Compared with "INSERVICE" and "INQUEUE" to route outgoing messages. This class only reads
     * it, so it stays null unless assigned elsewhere, and null takes the same path as an empty
     * value, which sends text directly.
     */
    protected String sessionMode;
    /**
     * Starts false and is never set in this class; onReceiveMessages passes !initialLoad as the
     * refresh flag, so incoming batches scroll to the bottom while it stays false.
     */
    protected boolean initialLoad = false;
    /**
     * Time of the last broadcast that isRecentlySynced let through. The initial 0 makes the
     * difference to the current time huge, so the first broadcast always passes.
     */
    private long lastBroadcastTime = 0;

    /**
     * Listens for "CHAT_NOTIFICATION_SYNC"; registered in onCreateView, unregistered in
     * onDestroyView, and each delivery goes through the five-second throttle in onSyncBroadcast.
     */
    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onSyncBroadcast();
        }
    };

    /**
     * Shared by every load, receive, send and translate path; most insertions are followed by
     * Collections.sort, and entries are looked up with Message.equals through contains and
     * indexOf. The view never reads this list directly: changes appear only after showMessageList
     * rebuilds the display list from it.
     */
    protected List<Message> messages = new ArrayList<>();
    /**
     * Baseline compared in onChanged(Conversation); a different server value marks the title for
     * an update.
     */
    private int star; // 会话星级
    /**
     * Both flags are read from IMPlusSettingManager in setConversation, and needsTranslation
     * queues a received message only while both are true.
     */
    private boolean translateEnabled;
    private boolean translateSupported;
    /**
     * Scratch list of ids handed to refreshTranslations. loadMoreChatMessages and
     * onReceiveMessages clear it before collecting, loadMessages adds to whatever it holds, and
     * onDestroyView empties it.
     */
    private List<String> unreadMessageIds = new ArrayList<>();
    /**
     * Last status seen; onChanged(Conversation) runs its finish or refresh handling only when the
     * incoming status differs from this.
     */
    private ConversationStatus conversationStatus;
    /**
     * Keeps registerSyncReceiver from registering twice and unregisterSyncReceiver from
     * unregistering a receiver that was never registered.
     */
    private boolean receiverRegistered;
    /**
     * compareAndSet(false, true) lets only one getRelativeQuestions loop run at a time; calls that
     * lose the race only update the pending values and the timestamp.
     */
    private AtomicBoolean requestRunning= new AtomicBoolean(false);
    /**
     * Volatile because the UI thread writes the latest question and item while the background loop
     * reads them, so the request sent carries the newest input.
     */
    private volatile String pendingQuestion;
    private volatile ChatDetailItemInfo pendingItemInfo;
    /**
     * Stamp of the newest call seen while a loop runs, or 0 after a request; the loop sends only
     * once more than 100 ms have passed since it.
     */
    private long lastPredictionTime ;

    /**
     * The view is told first, even for null; everything after needs a non-null conversation.
     * Translation flags are read before any message can arrive so needsTranslation sees them, the
     * star and status become the baseline for onChanged(Conversation), and the posted
     * CreateChatEvent makes every other registered presenter of this class close its view.
     */
    @Override
    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
        if(view != null) {
            view.onConversationReady(conversation);
        }
        if(conversation != null) {
            translateEnabled = IMPlusSettingManager.getInstance().isSendEnabled();
            translateSupported = IMPlusSettingManager.getInstance().isMessageTranslateEnabled(conversation.getBizType());

            EventBusManager.postEvent(new CreateChatEvent(conversation.getPartnerId(), this));
            star = this.conversation.getStar();
            conversationStatus = this.conversation.getStatus();
            // Message and conversation listeners are keyed by partner id; onDestroyView removes
            // them with the same id.
            addMessageReceiveListener();
            // 注册会话变化监听
            IMPlusClient.getService(IMPlusConversationService.class).addConversationListener(conversation.getPartnerId(), this);
            IMPlusClient.getService(IMPlusConversationService.class).addUnreadMsgCountListener(this);

            // 更新未读数
            if (view != null) {
                // The initial title count comes from the service's getTotalUnreadCount; later
                // values arrive through onUnreadMsgCount.
                long unreadMsgCount =  IMPlusClient.getService(IMPlusConversationService.class)
                        .getTotalUnreadCount();
                view.updateTitleUnreadCount(unreadMsgCount);
            }
            // initChatState and syncLatestMessages are empty here, so by default only the read
            // receipt call has an effect.
            initChatState();
            syncLatestMessages();
            sendReadReceipt();
        }
    }


    /**
     * Shows the failure in the list at once, then persists on a background thread. A local id is
     * generated when it is empty or "-1", the message is written with ERROR status, and when the
     * stored conversation has a conversation id its last message time is set to now.
     * IMPlusConManager.onChanged receives whatever findConversation returned. A null message does
     * nothing.
     */
    private void markSendFailed(final Message message) {
        if (message == null) {
            return;
        }
        updateMessageStatus(message, MessageSendStatus.ERROR);
        ThreadUtils.runOnBackgroundThread(() -> {
            if (TextUtils.isEmpty(message.getLocalId()) || StringUtils.isEquals("-1",message.getLocalId())) {
                message.setLocalId(MessageUtils.generateMsgLocalId());
            }
            message.setSendStatus(MessageSendStatus.ERROR);
            MessageRecord.getSharedInstance().insertMessage(message);
            Conversation conversation = ConversationRecord.getInstance().findConversation(message.getPartnerId());
            if (conversation != null && !TextUtils.isEmpty(conversation.getConversationId())) {
                long time = System.currentTimeMillis();
                conversation.setLastActiveTime(time);
                ConversationRecord.getInstance().updateLastMsgTime(time, conversation.getPartnerId());
            }
            IMPlusConManager.getInstance().onChanged(conversation);
        });
    }

    /**
     * Adds a local card only when the biz type is configured to show a prompt. The JSON carries
     * action "LOCAL_CBZ01", a localized title, isPresent true and the prompt text under
     * ext.content. It is appended without a redraw because loadMessages sorts and shows the list
     * right after calling this.
     */
    private void sendReminderMessage() {
        if (conversation != null && !TextUtils.isEmpty(conversation.getBizType())) {
            if (IMPlusSettingManager.getInstance().isPromptMessageShown(conversation.getBizType())) {
                JSONObject json = new JSONObject();
                json.put("action", "LOCAL_CBZ01");
                json.put("title", SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_reminder));
                json.put("isPresent", true);
                JSONObject ext = new JSONObject();
                ext.put("content", IMPlusSettingManager.getInstance().getPromptMessage(conversation.getBizType()));
                json.put("ext", ext);
                // Built as a GROUP custom message whatever the conversation's own type is.
                Message message = MessageBuilder.creatCustomMessage(ConversationType.GROUP, conversation.getPartnerId(), conversation.getBizType(), json.toJSONString());
                addMessage(message, false, false, false, false);
            }
        }
    }

    /**
     * Fetches the given messages again for the device locale and swaps each returned one into the
     * slot of its equal stored entry; returned messages not in the list are ignored. The swap and
     * redraw run on the UI thread, and an empty id list or an empty result does nothing.
     */
    private void refreshTranslations(final List<String> msgIds) {
        if (CollectionUtils.isEmpty(msgIds)) {
            return;
        }

        String lang = OSUtils.getCurrentLocale();
        IMPlusClient.getService(IMPlusChatService.class).searchMessages(msgIds, conversation, lang, new ResultCallBack<List<Message>>() {
            @Override
            public void onResult(StatusCode code, final List<Message> result, String info) {
                if (CollectionUtils.isNotEmpty(result)) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (Message m : result) {
                                if (messages.contains(m)) {
                                    int index = messages.indexOf(m);
                                    messages.set(index, m);
                                }
                            }

                            // false keeps the scroll position, since only existing rows change.
                            refreshMessageList(false);
                        }
                    });
                }
            }
        });
    }
    /**
     * 过滤逻辑
     * 1、消息已经存在于ui显示集合中时过滤，发送方向的消息把发送状态改为成功
     * 2、过滤 action 为 CBZ06、ext.key 为 FAQ 且无标题的消息
     */
    protected boolean isFilteredMessage(Message message) {
        if (message == null) {
            return true;
        }

        //本地已存在消息时，去掉消息发送中的状态
        if (messages.contains(message)) {
            // Every path that adds messages runs this check, so a message equal to a stored one is
            // never added twice. For an outgoing duplicate the stored copy is also updated to SENT
            // through updateMessageStatus, so callers must expect this side effect.
            if (message.getMessageDirection() == MessageDirection.SEND) {
                updateMessageStatus(message, MessageSendStatus.SENT);
            }
            return true;
        }

        // 过滤无标题的 FAQ 消息
        if(message.getContent() instanceof CustomMessage) {
            String content = ((CustomMessage) message.getContent()).getContent();
            // Any exception while parsing or reading fields, for example null or non-JSON content
            // or an ext that is not an object, is logged and the message is kept rather than
            // filtered.
            try {
                JSONObject jsonObject = JSON.parseObject(content);
                if (StringUtils.isEquals(jsonObject.getString("action"), "CBZ06") && jsonObject.containsKey("ext") &&
                        StringUtils.isEquals("FAQ", jsonObject.getJSONObject("ext").getString("key")) && TextUtils
                        .isEmpty(jsonObject.getString("title"))) {
                    return true;
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
        return false;
    }

    /**
     * Only case-insensitive "CTL01" actions that have an ext object can be hidden. Received
     * messages check toCardHide and sent ones fromCardHide, and only the exact string "1" hides.
     * Unparseable content counts as visible.
     */
    private boolean isCardHidden(CustomMessage customMessage, boolean received) {
        String content = customMessage.getContent();
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(content);
            String action = jsonObject.optString("action", "");
            if (StringUtils.isEqualsIgnoreCase(action, "CTL01")) {
                org.json.JSONObject extJson = jsonObject.optJSONObject("ext");
                if (extJson != null) {
                    if (received) {
                        //toCardHide 为 1 时不向消息接收方展示
                        return TextUtils.equals("1", extJson.optString("toCardHide"));
                    } else {
                        //fromCardHide 为 1 时不向消息发送方展示
                        return TextUtils.equals("1", extJson.optString("fromCardHide"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 发送已读回执
     */
    public void sendReadReceipt() {
        if (conversation != null) {
            // Calls the chat service's createConversation with the partner id and type and only
            // logs the returned status; nothing in the UI depends on the outcome. setConversation
            // and both receive paths call this method.
            IMPlusClient.getService(IMPlusChatService.class).createConversation(conversation.getPartnerId(), conversation
                    .getType(), (statusCode, object, info) -> {
                L.d("enter msgReadReceipt method; statusCode = " + statusCode);
            });
        }
    }

    /**
     * Callers pass their scroll-to-bottom intent as refresh, and no group members are sent along.
     */
    protected void refreshMessageList(boolean refresh) {
        showMessageList(refresh, false);
    }

    /**
     * Rebuilds the display list from messages on every call, so any insertion, replacement or
     * status change reaches the view only through here. With forceSysAnce the result of
     * getGroupMembers, null in this class, is passed to the view with the list.
     */
    protected void showMessageList(boolean refresh, boolean forceSysAnce) {
        List<GroupMember> members = forceSysAnce ? getGroupMembers() : null;
        List<Message> newMessages = buildDisplayList(ContextHolder.getContext(), conversation.getPartnerId(),
                conversation.getType(), messages);
        if (view != null) {
            view.showMessages(newMessages, refresh, members);
        }
    }

    /**
     * Returns null here; showMessageList hands the result to the view only when forceSysAnce is
     * set.
     */
    public List<GroupMember> getGroupMembers() {
        return null;
    }

    /**
     * isFilteredMessage is true for any message already stored, so this removes the equal stored
     * entry as well as FAQ cards without a title. A sent duplicate is first updated to SENT, then
     * removed. The view is redrawn only when fromHistory is true.
     */
    protected void removeFilteredMessage(Message message, boolean fromHistory, boolean scrollToBottom) {
        if (message == null) {
            return;
        }

        synchronized (messages) {
            if (isFilteredMessage(message)) {
                messages.remove(message);
                if (fromHistory) {
                    refreshMessageList(scrollToBottom);
                }
            }
        }
    }

    /**
     * 根据消息列表构造显示列表，同时计算以下逻辑
     * 1、过滤隐藏卡片
     * 2、插入时间标签
     */
    private List<Message> buildDisplayList(Context context, String partnerId, ConversationType type,
                                           List<Message> list) {
        // With no context no time strings can be formatted, so the raw list itself is returned,
        // unfiltered and without time labels.
        if (context == null) {
            return list;
        }
        // Holds the time of the previously processed message, which sits at the next-higher index;
        // -1 is the comparison value for the first one processed.
        long preTime = -1;
        List<Message> newList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            // Walking from the last index down and inserting at position 0 keeps the original
            // order, and a label inserted just before its message ends up right after it. Example:
            // for [A (day 2), B (day 1)], B is compared with -1 and becomes [B, L1], then A
            // differs from B's day, giving [A, L2, B, L1].
            for (int i = list.size() - 1; i >= 0; i--) {
                Message message = list.get(i);
                if (message == null) {
                    continue;
                }
                long time = message.getSendTime();
                //发送时间为零时使用接收时间
                if (time == 0) {
                    time = message.getReceivedTime();
                }
                // A message with neither a send nor a received time is left out of the display
                // entirely.
                if (time == 0) {
                    continue;
                }
                if (message.getContent() instanceof CustomMessage) {
                    CustomMessage customMsg = (CustomMessage) message.getContent();
                    // A card whose see is "1" is shown only when its sid equals the conversation's
                    // current session id; the same rule applies to custom system messages below.
                    if (StringUtils.isEquals("1", customMsg.getSee()) && !StringUtils.isEquals(conversation.getSessionId
                            (), customMsg.getSid())) {
                        continue;
                    }
                } else if (message.getContent() instanceof CustomSystemMessage) {
                    CustomSystemMessage customSysMsg = (CustomSystemMessage) message.getContent();
                    if (StringUtils.isEquals("1", customSysMsg.getSee()) && !StringUtils.isEquals(conversation
                            .getSessionId(), customSysMsg.getSid())) {
                        continue;
                    }
                }

                // Hidden cards are skipped before the label step, so a hidden "CTL01" card also
                // produces no notify-time label.
                if (message.getContent() instanceof CustomMessage && (isCardHidden((CustomMessage) message.getContent(), message.getMessageDirection() == MessageDirection.RECEIVE))) {
                    continue;
                }
                //如果是时间操作指令会话
                if (message.getContent() instanceof CustomMessage && isTimeNotice((CustomMessage) message.getContent())) {
                    // A "CTL01" card always gets a label from getNotifyChatTimeStr, even on the
                    // same day; other messages get a getChatTimeStr label only when their day
                    // differs from preTime.
                    Message timeMessage = Message.obtain(partnerId, type, SystemMessage.obtain
                            (TimeUtils.getNotifyChatTimeStr(context, time), SystemMessageType
                                    .SYSTEM_TIME));
                    newList.add(0, timeMessage);
                } else if (!TimeUtils.isSameDay(time, preTime)) {// 不同天的消息插入时间消息
                    Message timeMessage = Message.obtain(partnerId, type, SystemMessage.obtain
                            (TimeUtils.getChatTimeStr(context, time, false), SystemMessageType
                                    .SYSTEM_TIME));
                    newList.add(0, timeMessage);
                }
                newList.add(0, message);

                // handleSystemMessage is empty, so this branch does not change the output.
                if (message.getContent() instanceof SystemMessage) {
                    SystemMessage systemMessage = (SystemMessage) message.getContent();
                    handleSystemMessage(systemMessage);

                }
                // Advances only for messages that reached the output, so skipped messages do not
                // affect the day grouping.
                preTime = time;

            }
        }
        return newList;
    }

    private void handleSystemMessage(SystemMessage systemMessage) {

    }

    /**
     * 是否时间操作指令
     */
    private boolean isTimeNotice(CustomMessage customMessage) {
        // Any custom message whose action equals "CTL01", ignoring case, counts; content that
        // fails to parse gives false.
        String content = customMessage.getContent();
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(content);
            String action = jsonObject.optString("action", "");
            if (StringUtils.isEqualsIgnoreCase(action, "CTL01")) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Own messages revoked by the system are blocked with a dialog. Otherwise only SUCCESS with a
     * true result from isMessageSent removes the old entry and sends the same object again with a
     * fresh send time through sendMessage's full routing; any other outcome leaves the list as it
     * was.
     */
    @Override
    public void reSendMessage(final Message message) {
        if (message == null) {
            return;
        }
        if (MessageUtils.isSelfSystemRevokeMessage(message)) {
            showResendBlockedDialog(message);
            return;
        }
        // 成功后从列表移除并重新发送
        IMPlusClient.getService(IMPlusChatService.class).isMessageSent(message, new ResultCallBack<Boolean>() {
            @Override
            public void onResult(StatusCode code, Boolean result, String info) {
                if (code == StatusCode.SUCCESS && result) {
                    messages.remove(message);
                    message.setSendTime(System.currentTimeMillis());
                    sendMessage(message);
                }
            }
        });
    }

    /**
     * The message parameter is not read, so every blocked resend shows the same dialog text.
     */
    private void showResendBlockedDialog(Message message) {
        if (view != null) {
            view.showSingleDialog(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_know),
                    SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_sensitiveword_resend));
        }
    }

    /**
     * 删除消息操作
     */
    @Override
    public void deleteMessage(final Message message) {
        // Does nothing unless an equal message is stored. It removes the entry, calls
        // isMessageSent with no callback, stops the player for audio, and redraws without
        // scrolling.
        synchronized (messages) {
            if (messages.contains(message)) {
                // 删除本地数据库消息
                messages.remove(message);
                IMPlusClient.getService(IMPlusChatService.class).isMessageSent(message, null);
                if (message.getContent() instanceof AudioMessage) {
                    // 删除语音消息时停止播放
                    IMPlusPlayerManager.getInstance(view.getAppContext()).stop();
                }
                refreshMessageList(false);
            }
        }
    }

    /**
     * 恢复对话
     */
    @Override
    public void restartChat(final ResultCallBack resultCallBack) {
        // Calls setLanguage with the conversation's own language info and treats a successful
        // non-null result as the restarted conversation, which replaces the field and refreshes
        // the view. The caller's callback always receives SUCCESS or FAILED with null data, and a
        // failure also shows a toast.
        IMPlusClient.getService(IMPlusConversationService.class)
                .setLanguage(conversation, conversation.getLanguageInfo(),
                        new ResultCallBack<Conversation>() {
                            @Override
                            public void onResult(StatusCode statusCode, Conversation result, String info) {
                                if (statusCode == StatusCode.SUCCESS && result != null) {
                                    // 刷新会话
                                    conversation = result;
                                    if (view != null) {
                                        view.onConversationRefresh(conversation);
                                    }
                                    // For B2O and B2B the GROUP conversation list is requeried, an
                                    // FAQ AI message is sent when extraStr1 is "1", and
                                    // onAgentConversationChanged runs.
                                    if (conversation.getDirection() == ConversationDirection.B2O || conversation
                                            .getDirection() == ConversationDirection.B2B) {
                                        IMPlusClient.getService(IMPlusConversationService.class)
                                                .queryConversationList(ConversationType.GROUP, null);
                                        if (StringUtils.isEquals("1", conversation.getExtraStr1())) {
                                            sendAiMessage("FAQ", null, "", "FAQ", "", null);
                                        }

                                        onAgentConversationChanged();
                                    }

                                    if (resultCallBack != null) {
                                        resultCallBack.onResult(StatusCode.SUCCESS, null, null);
                                    }
                                } else { // 恢复会话失败
                                    if (view != null) {
                                        view.showToast(SharkI18NManager.getInstance()
                                                .getStringById(null, R.string.key_implus_restart_failed));
                                    }
                                    if (resultCallBack != null) {
                                        resultCallBack.onResult(StatusCode.FAILED, null, null);
                                    }
                                }
                            }
                        });
    }

    /**
     * Empty here; it runs after a B2O/B2B restart, a B2O/B2B status change in
     * onChanged(Conversation), and each result of an AI request in sendAiMessage.
     */
    protected void onAgentConversationChanged() {
    }

    /**
     * 撤回消息
     *
     * @param message          消息
     * @param ResultCallBack 结果
     */
    @Override
    public void revokeMessage(Message message, ResultCallBack ResultCallBack) {
        // Relays only the status code and info to the caller, on the UI thread; the returned
        // message is not used, and this method does not touch messages.
        IMPlusClient.getService(IMPlusChatService.class).revokeMessage(message, new ResultCallBack<Message>() {
            @Override
            public void onResult(final StatusCode code, Message entry, String info) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ResultCallBack != null) { //结果回调
                            ResultCallBack.onResult(code, null, info);
                        }
                    }
                });
            }
        });
    }

    /**
     * For a text message in an unfinished B2O or B2B chat, an empty or "INSERVICE" sessionMode
     * shows and sends it, while any other mode hands it to sendAiMessage, which shows a generated
     * AI copy instead. Every other message is shown at once and, when the chat is finished, sent
     * only after restartChat succeeds.
     */
    @Override
    public void sendMessage(Message message) {
        // B2O和B2B 特殊逻辑处理
        if (message != null && message.getContent() instanceof TextMessage && (conversation.getDirection() ==
                ConversationDirection.B2O || conversation.getDirection() == ConversationDirection.B2B) && conversation
                .getStatus() != ConversationStatus.FINISH) {
            if (TextUtils.isEmpty(sessionMode) || StringUtils.isEquals(sessionMode, "INSERVICE")) { //当前对话是以人工关系
                // Here sessionMode is empty or "INSERVICE", so the INQUEUE flag is false and the
                // message goes to index 0 without sorting.
                addMessage(message, true, StringUtils.isEquals(sessionMode, "INQUEUE"), true, true);
                sendMessageNow(message);
            } else { //当前对话以AI关联，拦截此消息
                Message FSCallBackMessage = message;
                sendAiMessage("", FSCallBackMessage, "", "", "", null);
            }
        } else {
            // With sessionMode "INQUEUE" the message is appended and the list sorted; otherwise it
            // goes to index 0.
            addMessage(message, true, StringUtils.isEquals(sessionMode, "INQUEUE"), true, true);
            if (conversation.getStatus() == ConversationStatus.FINISH) {
                // The message is already visible, so a failed restart turns it into a persisted
                // ERROR entry through markSendFailed instead of leaving it pending.
                restartChat(new ResultCallBack() {
                    @Override
                    public void onResult(StatusCode code, Object entry, String info) {
                        if (code == StatusCode.SUCCESS) {
                            view.onChatRestart();
                            sendMessageNow(message);
                        } else {
                            markSendFailed(message);
                        }
                    }
                });
            } else {
                sendMessageNow(message);
            }
        }
    }

    /**
     * Every send result updates the stored entry and is logged. After a successful send in B2O or
     * B2B while sessionMode is set and not "INSERVICE", non-text messages are also forwarded to
     * sendAiMessage; text is skipped here because in that mode sendMessage passes unfinished-chat
     * text to sendAiMessage instead. An exception thrown while starting the send is only logged.
     */
    private void sendMessageNow(Message message) {
        try {
            IMPlusClient.getService(IMPlusChatService.class).sendMessage(message, new SendMessageCallBack() {
                @Override
                public void onSendResult(Message msg, MessageSendStatus status, String info) {
                    updateMessageStatus(msg, status);
                    //上报
                    LogTraceUtils.logStatusUpdate(msg);

                    // B2O和B2B发送消息特殊处理
                    if (status == MessageSendStatus.SENT && (conversation.getDirection() == ConversationDirection.B2O
                            || conversation.getDirection() == ConversationDirection.B2B) && !TextUtils.isEmpty(sessionMode)
                            && !StringUtils.isEquals(sessionMode, "INSERVICE")) {
                        if (msg != null && msg.getContent() instanceof TextMessage) {
                            return;
                        }
                        sendAiMessage("", msg, "", "", "", null);
                    }
                }

            });
        } catch (Exception e) {
            L.exception(e);
        }
    }

    /**
     * 发送加载时仍处于发送中状态的消息
     */
    private void sendPendingMessage(final Message message) {
        // Unlike sendMessageNow, the status update uses the original message object instead of the
        // callback's, there is no AI forwarding, and the send is logged as soon as the call
        // returns.
        IMPlusClient.getService(IMPlusChatService.class).sendMessage(message, new SendMessageCallBack() {
            @Override
            public void onSendResult(Message msg, MessageSendStatus status, String info) {
                updateMessageStatus(message, status);
            }
        });
        LogTraceUtils.logMessageSend(message);
    }

    private void sendPendingMessageAsync(final Message message) {
        // Each call posts its own background task; loadMessages uses this for every history
        // message still in SENDING state.
        ThreadUtils.runOnBackgroundThread(() -> sendPendingMessage(message));
    }

    /**
     * dropOutManual and inviteOperatorServer do nothing in this class.
     */
    @Override
    public void dropOutManual() {
    }

    /**
     * 邀请坐席
     */
    @Override
    public void inviteOperatorServer(StartChatC2ORequestParam params) {
    }

    /**
     * 点击相关问题列表item
     */
    @Subscribe
    public void onEvent(QAMsgListItemClickEvent qaMsgListItemClickEvent) {
        // A leaf question sends its relation guid and any other sends "FAQ" as the relation id;
        // the "Question" action makes sendAiMessage show the generated question in the list.
        QuestionItemModel questionItemInfo = qaMsgListItemClickEvent.model;
        String action = "Question";
        String QuestionId = questionItemInfo.getQuestionId();
        String QuestionText = questionItemInfo.getQuestionStr();
        String RelationId = questionItemInfo.isIsleaf() ? questionItemInfo.getRelationGuid() : "FAQ";

        sendAiMessage(action, null, QuestionText, RelationId, QuestionId, null);

    }

    /**
     * Builds an AI request from a named action or from an existing message, then passes both to
     * the service's resendMessage with the action as relation id. Only "Question" and text
     * messages add the generated message to the list; "DirectAgent", "FAQ" and media conversions
     * are sent without a local entry. isAi is true for "DirectAgent" and every message-based
     * conversion, and makes each result run onAgentConversationChanged. Nothing is sent once the
     * chat is finished.
     */
    public void sendAiMessage(String action, Message msg, String QuestionText, String RelationId, String QuestionId, SendMessageCallBack callback) {
        if (this.conversation != null && this.conversation.getStatus() == ConversationStatus.FINISH) {
            // 会话已关闭，进行提示
            if (view != null) {
                view.showToast(SharkI18NManager.getInstance().getStringById(view.getAppContext(), R.string.key_implus_con_is_finish));
            }
            return;
        }
        Message message = null;
        boolean isAi = false;
        if (StringUtils.isEquals("Question", action)) {
            message = MessageUtils.generateAIMsg(this.conversation, QuestionText, RelationId, QuestionId, "");
            addMessage(message, true, StringUtils.isEquals(sessionMode, "INQUEUE"), true, true);
        } else if (StringUtils.isEquals("DirectAgent", action)) {
            isAi = true;
            message = MessageUtils.generateAIMsg(this.conversation, "", "DirectAgent", "", "");
        } else if (StringUtils.isEquals("FAQ", action)) { // FAQ 消息
            message = MessageUtils.generateAIMsg(this.conversation, "", "FAQ", "", "");
        } else if (msg != null) {
            // 按消息类型生成对应的 AI 消息
            if(msg.getContent() instanceof TextMessage) {
                // For message-based requests action is overwritten with the type name: "AI" for
                // text, "PICTURE" for images, "VIDEO" for audio, "FILE" and "LOCATION"; media
                // content goes in serialized.
                action = "AI";
                TextMessage text = (TextMessage) msg.getContent();
                isAi = true;
                message = MessageUtils.generateAIMsg(this.conversation, text.getText(), "AI", "", "");
                addMessage(message, true, StringUtils.isEquals(sessionMode, "INQUEUE"), true, true);
            } else if (msg.getContent() instanceof ImageMessage) {
                action = "PICTURE";
                message = MessageUtils.generateAIMsg(this.conversation, "", action, "", msg
                        .getContent().serialMessageContent());
                isAi = true;
            } else if (msg.getContent() instanceof AudioMessage) {
                action = "VIDEO";
                message = MessageUtils.generateAIMsg(this.conversation, "", action, "", msg
                        .getContent().serialMessageContent());
                isAi = true;
            } else if (msg.getContent() instanceof FileMessage) {
                action = "FILE";
                message = MessageUtils.generateAIMsg(this.conversation, "", action, "", msg
                        .getContent().serialMessageContent());
                isAi = true;
            } else if (msg.getContent() instanceof LocationMessage) {
                action = "LOCATION";
                message = MessageUtils.generateAIMsg(this.conversation, "", action, "", msg
                        .getContent().serialMessageContent());
                isAi = true;
            }
        }

        // If no branch matched, for example an empty action with a null msg, or a video message,
        // message stays null and is passed on as is with the original action. The copies are
        // effectively final because the anonymous callback can only capture such variables, while
        // action, message and isAi are reassigned above.
        String RelationId1 = action;
        Message aiMsg = message;
        boolean isAi1 = isAi;
        IMPlusClient.getService(IMPlusChatService.class).resendMessage(RelationId1, this.conversation, msg, aiMsg, new SendMessageCallBack() {
            @Override
            public void onSendResult(Message message1, MessageSendStatus status, String errorMsg) {
                // updateMessageStatus matches the reported message by id or local id, and the
                // caller's callback sees the same result afterwards.
                updateMessageStatus(message1, status);
                if(callback != null) {
                    callback.onSendResult(message1, status, errorMsg);
                }
                if (isAi1) {
                    onAgentConversationChanged();
                }
            }
        });

    }

    /**
     * 关闭对话
     */
    @Override
    public void finishChat() {
        // The close request goes through the conversation service's addMembers with the session id
        // and a null member argument; only a failure has a visible effect, a toast.
        IMPlusClient.getService(IMPlusConversationService.class).addMembers(conversation, conversation.getSessionId(),
                null, (code, entry, info) -> onCloseConversationResult(code, entry, info));
    }

    private void onCloseConversationResult(ResultCallBack.StatusCode code, Object entry, String info) {
        // A detached view ends handling, so no toast is attempted after teardown.
        if (view == null) {
            return;
        }
        if (code != ResultCallBack.StatusCode.SUCCESS) {
            view.showToast(SharkI18NManager.getInstance().getStringById(view.getAppContext(),
                    R.string.key_implus_close_conversation_failed));
        }
    }

    /**
     * 图片预览
     *
     * @param imageMessage 使用当前图片消息
     */
    @Override
    public void browserPictures(Message imageMessage, View view) {
        // Collects non-revoked image messages with small and large URLs from ImageUtil, built from
        // the local thumb or image path, the remote URL and the sender id. index records the
        // collected count right after the tapped message is added.
        List<ImageItem> imageList = new ArrayList<>();
        int index = 0;
        for (int i = 0; i < messages.size(); i++) {
            Message item = messages.get(i);
            if (item.getContent() instanceof ImageMessage && !MessageUtils.isRevokeMessage
                    (item)) {
                ImageMessage image = (ImageMessage) item.getContent();
                ImageItem info = new ImageItem();
                info.smallUrl = ImageUtil.getImageMessageUrl(image.getThumbPath(), image.getImageUrl(),item.getMessageFromId());
                info.largeUrl = ImageUtil.getImageMessageUrl(image.getImagePath(), image.getImageUrl(),item.getMessageFromId());
                imageList.add(0, info); //从后往前添加
                if (item.equals(imageMessage)) {
                    index = imageList.size();
                }
            }
        }
        // Example: with images [I1, I2, I3] in list order and I2 tapped, imageList becomes [I3,
        // I2, I1], index is 2 and the position is 3 - 2 = 1, which is I2. A tapped message not
        // found leaves index 0, so the position equals the list size.
        GalleryImageBrowser.create(this.view.getAttachActivity()).setFullScreen(false).setImageList(imageList)
                .setPosition(imageList.size() - index).setOnLongClickListener(this).start(view);
    }

    @Override
    public void onLongClick(final Activity activity, final ImageView imageView, int position, final String imageUrl) {
        // Used as the gallery's long-press handler. Confirming asks for WRITE_EXTERNAL_STORAGE and
        // saves the image URL only when the granted list contains it; a denial containing it shows
        // a fixed toast if the presenter still has a view.
        BottomDialog.showNoticeDialog(activity
                , SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_save_picture_confirm)
                , SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_save_picture)
                , SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_cancel)
                , null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PermissionUtils.obtainRequest(v.getContext())
                                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .onGranted(new PermissionResult<List<String>>() {
                                    @Override
                                    public void onResult(List<String> entry) {
                                        if (entry != null && entry.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                            ChatMessageManager.getInstance().saveImage(imageUrl);
                                        }
                                    }
                                }).onDenied(new PermissionResult<List<String>>() {
                            @Override
                            public void onResult(List<String> entry) {
                                if (entry != null && entry.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) && view != null) {
                                    view.showToast("权限验证失败，无法使用该功能");
                                }
                            }
                        }).request();
                    }
                });
    }

    @Override
    public void checkPreShareMessage() {
        // Takes a message queued for this partner by ShareListPresenter, shows it at index 0 with
        // scrolling and sends it, updating the stored queued object with each status. The static
        // pendingMessage is cleared in every case, even when nothing was queued for this partner.
        Message message = ShareListPresenter.getPendingMessage(conversation.getPartnerId());
        if (message != null) {
            messages.add(0, message);
            refreshMessageList(true);
            IMPlusClient.getService(IMPlusChatService.class).sendMessage(message, new SendMessageCallBack() {
                @Override
                public void onSendResult(Message msg, MessageSendStatus status, String info) {
                    updateMessageStatus(message, status);
                }
            });
        }
        ShareListPresenter.pendingMessage = null;
    }

    @Override
    public String getSessionMode() {
        return sessionMode;
    }

    @Override
    public void loadMessages() {
        // Loads the newest 20 history messages, with -1 as the time anchor. Messages still SENDING
        // are resent in the background before the duplicate check, so one already stored is
        // retried too. The reminder card is added before sorting so it takes its sorted place, and
        // showMessageList(true, true) scrolls and passes group members.
        IMPlusClient.getService(IMPlusChatService.class).getHistoryMessages(conversation.getPartnerId(), 20, -1L, new ResultCallBack<List<Message>>() {
            @Override
            public void onResult(StatusCode code, List<Message> list, String info) {
                if (code == StatusCode.SUCCESS && list != null) {
                    for (Message message : list) {
                        if (message.getSendStatus() == MessageSendStatus.SENDING) {
                            sendPendingMessageAsync(message);
                        }
                        if (!isFilteredMessage(message)) {
                            messages.add(message);
                            if (needsTranslation(message)) {
                                unreadMessageIds.add(message.getMessageId());
                            }
                        }
                    }
                    sendReminderMessage();
                    Collections.sort(messages);
                    showMessageList(true, true);
                    refreshTranslations(unreadMessageIds);
                }
            }
        });
    }

    @Override
    public void loadMoreChatMessages() {
        long msgTime;
        if (CollectionUtils.isNotEmpty(messages)) {
            // The anchor is the time of the last stored entry from MessageUtils.getMsgTime, or -1
            // when the list is empty; each page holds up to 20 messages.
            msgTime = MessageUtils.getMsgTime(messages.get(messages.size() - 1));
        } else {
            msgTime = -1L;
        }
        L.d("enter loadMoreChatMessages method = ");
        IMPlusClient.getService(IMPlusChatService.class).getHistoryMessages(conversation.getPartnerId(), 20, msgTime, new ResultCallBack<List<Message>>() {
            @Override
            public void onResult(StatusCode code, List<Message> list, String info) {
                if (code == StatusCode.SUCCESS && list != null) {
                    unreadMessageIds.clear();
                    for (Message message : list) {
                        if (!isFilteredMessage(message)) {
                            messages.add(message);
                            if (needsTranslation(message)) {
                                unreadMessageIds.add(message.getMessageId());
                            }
                        }
                    }
                    Collections.sort(messages);
                    refreshMessageList(false);
                    // A short page, say 13 messages, means history is exhausted and onHistoryEnd
                    // runs; a full page of 20 never triggers it, even when nothing older remains.
                    if (list.size() < 20) {
                        onHistoryEnd();
                    }
                    refreshTranslations(unreadMessageIds);
                }
            }
        });
    }

    private Message findUnplayedAudioBefore(Message current) {
        // Looks only at the entry at index - 1 and returns it if it is an unplayed, non-revoked
        // audio message. A message at index 0 or not in the list gives null, as does a revoked
        // neighbour.
        if (current == null) {
            return null;
        }

        synchronized (messages) {
            int index = messages.indexOf(current);
            // 不是第一个
            if (index > 0) {
                Message before = messages.get(index - 1);
                if (MessageUtils.isRevokeMessage(before)) {
                    return null;
                }
                if (before.getContent() instanceof AudioMessage && before.getPlayStatus() == MessagePlayStatus.UNPLAY) {
                    return before;
                }
            }
        }
        return null;
    }

    @Override
    public void onCreateView() {
        // Registers for EventBus events, asks the connection service to reconnect, and registers
        // the sync receiver on the view's app context; without a view no receiver is registered
        // and receiverRegistered stays false.
        super.onCreateView();

        EventBusManager.registerSubscriber(this);
        IMPlusClient.getService(IMPlusConnectionService.class).reconnect(true, null);
        if (view != null) {
            registerSyncReceiver(view.getAppContext());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding and showing repeat what onPause/onStop and onResume do: hiding drops the
        // agent-state listener and stops audio, showing adds the listener back and resets the soft
        // input mode.
        super.onHiddenChanged(hidden);
        if (!IMPlusClient.getInstance().isInitialized()) {
            return;
        }

        if (hidden) {//隐藏
            // onPause
            IMPlusClient.getService(IMPlusAgentService.class).removeAgentStateListener(this);
            // onStop
            ChatMessageManager.getInstance().stopAudioPlayback(this, ContextHolder.getContext());
        } else {//显示
            // onResume
            IMPlusClient.getService(IMPlusAgentService.class).addAgentStateListener(this);
            if (view != null && view.getAttachActivity() != null) {
                view.getAttachActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams
                        .SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams
                        .SOFT_INPUT_ADJUST_RESIZE);
            }

        }
    }

    @Override
    public void onStop() {
        // 停止语音播放
        if (IMPlusClient.getInstance().isInitialized()) {
            ChatMessageManager.getInstance().stopAudioPlayback(this, ContextHolder.getContext());
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The view's context is preferred and ContextHolder's context is the fallback, so the
        // receiver can still be unregistered after the view lost its context. SDK listeners are
        // removed only when the client is initialized and a conversation was set, the same
        // conditions under which setConversation added them.
        super.onDestroyView();

        EventBusManager.unregisterSubscriber(this);
        Context context = null;
        if (view != null) {
            context = view.getAppContext();
        }
        if (context == null) {
            context = ContextHolder.getContext();
        }
        if (context != null) {
            unregisterSyncReceiver(context);
        }
        if (IMPlusClient.getInstance().isInitialized() && conversation != null) {
            // 取消收到消息的监听
            IMPlusClient.getService(IMPlusChatService.class).removeMessageListener(conversation.getPartnerId(), this);
            IMPlusClient.getService(IMPlusConversationService.class).removeConversationListener(conversation.getPartnerId(), this);
            IMPlusClient.getService(IMPlusConversationService.class).removeUnreadMsgCountListener(this);
        }
        unreadMessageIds.clear();
    }

    /**
     * 地点分享消息被点击
     */
    @Subscribe
    public void onEvent(LocationMessageClickEvent event) {
        // Opens the map screen with latitude, longitude, POI name and country; a missing location
        // or a detached view ends handling.
        LocationMessage locationMessage = event.message;
        if (locationMessage == null) {
            return;
        }
        if (view == null) {
            return;
        }
        Intent intent = new Intent(view.getAttachActivity(), LocationShowActivity.class);
        intent.putExtra("Latitude", locationMessage.getLat());
        intent.putExtra("Longitude", locationMessage.getLng());
        intent.putExtra("Address", locationMessage.getPoiname());
        intent.putExtra("Country", locationMessage.getCountry());
        view.getAttachActivity().startActivity(intent);

    }

    @Override
    public void onPause() {
        // The agent-state listener is attached only while resumed: onResume adds it and onPause
        // removes it, both only when the client is initialized.
        if(IMPlusClient.getInstance().isInitialized()){
            IMPlusClient.getService(IMPlusAgentService.class).removeAgentStateListener(this);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(IMPlusClient.getInstance().isInitialized()){
            IMPlusClient.getService(IMPlusAgentService.class).addAgentStateListener(this);
        }
        // Reset on every resume: the keyboard starts hidden and the window resizes when it opens.
        if (view != null && view.getAttachActivity() != null) {
            view.getAttachActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams
                    .SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams
                    .SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public void onChanged(AgentState agentState, boolean fromOther) {
        // Only a change made elsewhere (fromOther) shows the confirmation dialog, which is posted
        // to the UI thread.
        if (fromOther) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.showAgentStateConfirmDialog(agentState);
                }
            });
        }
    }

    /**
     * 添加对话中消息接收监听
     */
    @Override
    public void addMessageReceiveListener() {
        // Needs a non-null conversation; setConversation calls this right after assigning it.
        IMPlusClient.getService(IMPlusChatService.class).addMessageListener(conversation.getPartnerId(), this);
    }

    /**
     * Empty here; setConversation and each sync broadcast that passes the throttle call it.
     */
    public void syncLatestMessages() {
    }

    /**
     * Empty here; setConversation calls it before syncLatestMessages and the read receipt.
     */
    public void initChatState() {
    }

    /**
     * 消息接收监听
     *
     * @param messages 消息集合
     */
    @Override
    public void onReceiveMessages(List<Message> messages) {
        // The parameter shadows the field, hence this.messages for the stored list. The batch is
        // merged with duplicates dropped, sorted once, redrawn, then marked read and acknowledged,
        // and one translation request covers all qualifying ids. A null or empty batch only clears
        // the id list, with no read calls.
        unreadMessageIds.clear();
        if (messages != null && messages.size() > 0) {
            for (Message item : messages) {
                if (isFilteredMessage(item)) {    // 绕过已添加到ui的消息
                    continue;
                }
                //翻译过的消息不用重复翻译
                if(needsTranslation(item)){
                    unreadMessageIds.add(item.getMessageId());
                }
                this.messages.add(item);
            }
            Collections.sort(this.messages);
            refreshMessageList(!initialLoad);
            makeMessageAsRead();
            sendReadReceipt();

            refreshTranslations(unreadMessageIds);
        }
    }

    /**
     * Group list changes are ignored here.
     */
    @Override
    public void onChanged(List<Conversation> groups) {
    }

    /**
     * 会话变化回调
     */
    @Override
    public void onChanged(final Conversation conversation) {
        if (conversation == null) {
            return;
        }
        // Applies only to the displayed conversation as decided by Conversation.equals. The old
        // title and agent id are saved before the field is replaced so the checks below can
        // compare old and new.
        if (conversation.equals(this.conversation)) {
            String preTitle = this.conversation.getTitle();
            String ctripAgentId = this.conversation.getCtripAgentId();
            this.conversation = conversation;
            // Runs only when the status differs from the saved one. FINISH tells the view the chat
            // ended; any other new status refreshes the header and redraws the list, resolving
            // B2O/B2B titles from the group member.
            if (conversation.getStatus() != conversationStatus) { // 会话状态变化
                conversationStatus = conversation.getStatus();
                if (conversation.getStatus() == ConversationStatus.FINISH) { // 会话关闭
                    view.onChatFinished();
                } else {
                    if (conversation.getDirection() == ConversationDirection.B2O || conversation.getDirection() == ConversationDirection.B2B) {
                        ConversationUtils.getB2B_B2OTitle(conversation, false, new ResultCallBack<GroupMember>() {
                            @Override
                            public void onResult(StatusCode code, GroupMember result, String info) {
                                if (result != null) {
                                    // Title preference: remark name, then nickname, then the
                                    // encrypted user id; the view is refreshed only when a member
                                    // comes back.
                                    if (!TextUtils.isEmpty(result.getRemarkName())) {
                                        conversation.setTitle(result.getRemarkName());
                                    } else if (!TextUtils.isEmpty(result.getUserNickName())) {
                                        conversation.setTitle(result.getUserNickName());
                                    } else {
                                        conversation.setTitle(StringUtils.encryptUID(result.getUserId()));
                                    }

                                    if (view != null) {
                                        view.onConversationRefresh(conversation);
                                    }
                                }
                            }
                        });
                        onAgentConversationChanged();
                    } else {
                        view.onConversationRefresh(conversation);
                    }

                    // 刷新消息列表
                    refreshMessageList(false);
                }
            }

            // Title updates are triggered by a star change, by a new non-empty title that differs
            // from the old one outside B2O, or in B2O by a different non-empty agent id compared
            // case-insensitively.
            boolean titleChanged = false;

            // 更新星级
            int serverStar = conversation.getStar();
            if (serverStar != star) {
                star = conversation.getStar();
                titleChanged = true;
            }

            if (!TextUtils.isEmpty(this.conversation.getTitle()) && !StringUtils.isEquals(this.conversation.getTitle(), preTitle)
                    && conversation.getDirection() != ConversationDirection.B2O) {
                titleChanged = true;
            }

            if (conversation.getDirection() == ConversationDirection.B2O && !TextUtils.isEmpty(conversation.getCtripAgentId()) && !StringUtils.isEqualsIgnoreCase(conversation.getCtripAgentId(), ctripAgentId)) {
                // 坐席变化时更新标题
                titleChanged = true;
            }

            L.d("conv onChanged, updateTitle="+titleChanged);

            if (titleChanged && view != null) {
                // For B2O/B2B the displayed name is resolved again from the group member with the
                // same preference order; other directions update the title straight from the
                // conversation.
                if (conversation.getDirection() == ConversationDirection.B2O || conversation.getDirection() == ConversationDirection.B2B) {
                    ConversationUtils.getB2B_B2OTitle(this.conversation, false, new ResultCallBack<GroupMember>() {
                        @Override
                        public void onResult(StatusCode code, GroupMember result, String info) {
                            if (result != null) {
                                if (!TextUtils.isEmpty(result.getRemarkName())) {
                                    conversation.setTitle(result.getRemarkName());
                                } else if (!TextUtils.isEmpty(result.getUserNickName())) {
                                    conversation.setTitle(result.getUserNickName());
                                } else {
                                    conversation.setTitle(StringUtils.encryptUID(result.getUserId()));
                                }

                                if (view != null) {
                                    view.updateTitle(conversation);
                                }
                            }
                        }
                    });
                } else {
                    view.updateTitle(this.conversation);
                }
            }
        }
    }

    @Override
    public void onReceiveMessage(Message message) {
        // Revoke messages bypass the duplicate filter: they replace their equal stored entry in
        // place, when present, and redraw without scrolling. A self system revoke also shows the
        // resend-blocked dialog, and other revokes first dismiss any open popup on the UI thread.
        if (MessageUtils.isSelfSystemRevokeMessage(message)) {
            showResendBlockedDialog(message);

            int index = messages.indexOf(message);
            if (index >= 0) {
                messages.set(index, message);
            }
            refreshMessageList(false);
        } else if (MessageUtils.isRevokeMessage(message)) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChatMessageManager.getInstance().dismissPopup();
                }
            });
            int index = messages.indexOf(message);
            if (index >= 0) {
                messages.set(index, message);
            }
            refreshMessageList(false);
        } else if (isFilteredMessage(message)) {
            return;
        } else {
            // A new TranslateMsgModel with status 0 is attached before requesting, so the row
            // carries status 0 until applyTranslateResult sets 1, 2 or 3.
            if(needsTranslation(message)) {
                String lang = OSUtils.getCurrentLocale();
                TranslateMsgModel translateMsgModel = new TranslateMsgModel();
                translateMsgModel.setTranslateStatus(0);
                message.setTranslateContent(translateMsgModel);
                translateMessage(message, lang, false);
            }

            // A new message goes to index 0 and the list is re-sorted before a scrolling redraw,
            // followed by the read and receipt calls.
            messages.add(0, message);
            Collections.sort(messages);
            refreshMessageList(true);
            makeMessageAsRead();
            sendReadReceipt();
        }
    }

    /**
     * 添加消息，已存在的消息不重复添加
     */
    protected void addMessage(final Message message, boolean scrollToBottom, boolean localMsg, boolean
            refreshList, boolean scrollOnRefresh) {
        // Three placements: localMsg appends and re-sorts, scrollToBottom alone inserts at index 0
        // without sorting, and neither appends at the end without sorting. Duplicates are skipped
        // silently, and the view is redrawn only when refreshList is set, with scrollOnRefresh as
        // its scroll flag.
        if (message == null) {
            return;
        }

        synchronized (messages) {
            if (!isFilteredMessage(message)) {
                if (localMsg) {  //添加到已经加载的数据集合后面
                    messages.add(message);
                    Collections.sort(messages);
                } else if (scrollToBottom) {
                    messages.add(0, message);
                } else {
                    messages.add(message);
                }
                if (refreshList) {
                    refreshMessageList(scrollOnRefresh);
                }
            }
        }
    }

    @Override
    public void makeMessageAsRead() {
        if (conversation != null) {
            // Calls checkConversationExists for the partner and only logs the result; no list
            // state changes here.
            IMPlusClient.getService(IMPlusChatService.class).checkConversationExists(conversation.getPartnerId(),
                    new ResultCallBack<Boolean>() {
                        @Override
                        public void onResult(StatusCode code, Boolean result, String info) {
                            L.d("makeMessageAsRead; result = " + result);
                        }
                    });
        }
    }

    /**
     * Empty here; loadMoreChatMessages calls it when a page returns fewer than 20 messages.
     */
    protected void onHistoryEnd() {
    }

    /**
     * 上下文未读数监听
     *
     * @param number 总未读
     */
    @Override
    public void onUnreadMsgCount(long number) {
        // Called by the SDK once setConversation registered this listener; ignored while no view
        // is attached.
        if (view != null) {
            view.updateTitleUnreadCount(number);
        }
    }

    /**
     * A message already translated into the current locale, compared ignoring case, needs no new
     * request. Otherwise only received messages qualify while both flags are on: text always,
     * custom messages only when their non-empty action code is found by Arrays.binarySearch in
     * Constants.AllowTranslateActionCodes, which must be sorted ascending for that lookup to work.
     * Every other content type gives false.
     */
    private boolean needsTranslation(Message message) {
        TranslateMsgModel translateMsgModel = message.getTranslateContent();
        if(translateMsgModel != null && StringUtils.isEqualsIgnoreCase(message.getTranslateContent().getTranslateLang(),OSUtils.getCurrentLocale())) {
            return false;
        }

        if (translateEnabled && translateSupported && message.getMessageDirection() == MessageDirection.RECEIVE) {
            if (message.getContent() instanceof CustomMessage) {
                String actionCode = ((CustomMessage) message.getContent()).getActionCode();
                if (!TextUtils.isEmpty(actionCode)) {
                    int index = Arrays.binarySearch(Constants.AllowTranslateActionCodes, actionCode);
                    if (index >= 0) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else if (message.getContent() instanceof TextMessage) {
                return true;
            }
        }
        return false;
    }

    /**
     * feedback is true for taps handled in onEvent(ActionTranslateMessageEvent) and false for new
     * incoming messages; with it, status 0 is applied before the request and the request and its
     * outcome are logged. The result sets status 3 with the text when text came back, 2 when the
     * returned text is empty, and 1 when no message was returned.
     */
    private void translateMessage(final Message message, final String lang, final boolean feedback) {
        List<String> msgIds = new ArrayList<>(1);
        if(feedback){
            applyTranslateResult(message, "", "", 0);
        }
        msgIds.add(message.getMessageId());
        IMPlusClient.getService(IMPlusChatService.class).searchMessages(msgIds, conversation, lang, new ResultCallBack<List<Message>>() {
            @Override
            public void onResult(StatusCode code, final List<Message> result, String info) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(CollectionUtils.isNotEmpty(result)){
                            Message msg = result.get(0);
                            TranslateMsgModel translateMsgModel = msg.getTranslateContent();
                            if(!TextUtils.isEmpty(translateMsgModel.getTranslateResult())) {
                                applyTranslateResult(msg, translateMsgModel.getTranslateResult(), translateMsgModel.getSource(), 3);
                                if(feedback) {
                                    LogTraceUtils.logSendStatus(conversation.getSessionId(), msg.getMessageId(), translateMsgModel.getSource(), lang, true);
                                }
                            } else if(TextUtils.isEmpty(translateMsgModel.getTranslateResult())) {
                                applyTranslateResult(msg, translateMsgModel.getTranslateResult(), translateMsgModel.getSource(), 2);
                            }
                        } else {
                            applyTranslateResult(message, "", "", 1);
                            if(feedback) {
                                LogTraceUtils.logSendStatus(conversation.getSessionId(), message.getMessageId(), "", lang, false);
                            }
                        }
                    }
                });

            }
        });

        if(feedback) {
            LogTraceUtils.logSessionMessage(conversation.getSessionId(), message.getMessageId());
        }
    }

    /**
     * Writes the result into the stored entry's translation model, or creates a model holding only
     * the status when it has none, attaches it to the given message and puts that message object
     * in the stored entry's place. A message not in the list only causes a redraw, a detached view
     * stops everything, and the redraw is posted to the UI thread.
     */
    final void applyTranslateResult(final Message message, String result, String lang, int status) {
        if(view == null) {
            return;
        }
        if(messages != null && messages.size() > 0) {
            int index = messages.indexOf(message);
            if(index != -1) {
                TranslateMsgModel translateMsgModel = messages.get(index).getTranslateContent();
                if(translateMsgModel == null) {
                    translateMsgModel = new TranslateMsgModel();
                    translateMsgModel.setTranslateStatus(status);
                    message.setTranslateContent(translateMsgModel);
                } else {
                    translateMsgModel.setTranslateStatus(status);
                    translateMsgModel.setFeedBack(false);
                    translateMsgModel.setSource(lang);
                    translateMsgModel.setTranslateResult(result);
                    translateMsgModel.setTranslateLang(OSUtils.getCurrentLocale());
                    message.setTranslateContent(translateMsgModel);
                }
                messages.remove(index);
                messages.add(index, message);
            }
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshMessageList(false);
            }
        });



    }

    /**
     * 消息点击翻译
     */
    @Subscribe
    public void onEvent(final ActionTranslateMessageEvent event) {
        // Events for other partners are ignored. A feedback event only swaps the event's message
        // into its equal entry. Otherwise the translation starts, after a tip dialog whose English
        // or Chinese text depends on whether the locale is "EN"; the preference
        // "show_translate_tip_dialog_key" is set to false only inside the dialog's callback,
        // together with starting the translation.
        if (event == null || event.message == null
                || !StringUtils.equalsIgnoreCase(event.message.getPartnerId(), conversation.getPartnerId())) {
            return;
        }

        if(event.feedback) { // 反馈时替换列表中的消息
            int index = messages.indexOf(event.message);
            messages.remove(index);
            messages.add(index, event.message);
        } else { // 翻译消息
            String targetLang = OSUtils.getCurrentLocale();
            final Message targetMessage = event.message;

            boolean showDialog = (boolean)SharedPreferencesUtils.get(ContextHolder.getContext(), "show_translate_tip_dialog_key", true);
            if(showDialog) {
                if(StringUtils.isEqualsIgnoreCase("EN", targetLang)) {
                    view.showSingleDialogWithCallback(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_know),
                            SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_translate_dialog_en_tip), new DialogHandleEvent() {
                                @Override
                                public void callBack() {
                                    translateMessage(targetMessage, targetLang, true);
                                    SharedPreferencesUtils.put(ContextHolder.getContext(), "show_translate_tip_dialog_key", false);
                                }
                            });
                } else {
                    view.showSingleDialogWithCallback(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_know),
                            SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_translate_dialog_zh_tip), new DialogHandleEvent() {
                                @Override
                                public void callBack() {
                                    translateMessage(targetMessage, targetLang, true);
                                    SharedPreferencesUtils.put(ContextHolder.getContext(), "show_translate_tip_dialog_key", false);
                                }
                            });
                }
            } else {
                translateMessage(targetMessage, targetLang, true);
            }

        }
    }

    @Subscribe
    public void onEvent(FileMessageClickEvent event) {
        // Only this partner's messages open the preview. The content is cast to FileMessage
        // without a type check, so the event must carry a file message; event.right is passed as
        // the self-message flag.
        if (event == null) {
            return;
        }
        if (event.chatMessage == null) {
            return;
        }
        if (!TextUtils.equals(event.chatMessage.getPartnerId(), conversation.getPartnerId())) {
            return;
        }
        FileMessage file = (FileMessage) event.chatMessage.getContent();
        if (file == null) {
            return;
        }
        Intent intent = new Intent(view.getAttachActivity(), FilePreviewActivity.class);
        intent.putExtra(FilePreviewActivity.FILE_NAME, file.getFileName());
        intent.putExtra(FilePreviewActivity.FILE_URL, file.getFileUrl());
        intent.putExtra(FilePreviewActivity.FILE_SIZE, file.getFileSize());
        intent.putExtra(FilePreviewActivity.FILE_PATH,file.getFilePath());
        intent.putExtra(FilePreviewActivity.MSG_ID, event.chatMessage.getMessageId());
        intent.putExtra(FilePreviewActivity.MSG_LOCAL_ID, event.chatMessage.getLocalId());
        intent.putExtra(FilePreviewActivity.SELF_MESSAGE, event.right);
        view.getAttachActivity().startActivity(intent);
    }

    @Subscribe
    public void onEvent(final ShareMessageEvent event) {
        // Applies a share send status to the matching stored entry, only for this partner and only
        // when both message and status are present.
        if (event == null || event.message == null || event.messageStatus == null) {
            return;
        }
        if (!StringUtils.equalsIgnoreCase(event.message.getPartnerId(), conversation.getPartnerId())) {
            return;
        }
        updateMessageStatus(event.message, event.messageStatus);
    }

    @Subscribe
    public void onEvent(MemberOperationEvent event) {
        // Only a FINISH_CONV operation closes the chat through finishChat.
        if (event != null && event.getOperation() != null
                && MemberOperationEvent.Operation.FINISH_CONV == event.getOperation()) {
            finishChat();
        }
    }

    @Override
    public void updateMessageStatus(Message message, MessageSendStatus status) {
        // A stored entry matches on its message id (unless the given id is "-1") or on its local
        // id, and only the first match is used. On a status change it also takes the given ids;
        // video content always copies url and cover, but only a status change triggers the
        // scrolling redraw.
        boolean refreshList = false;
        String messageId = message.getMessageId();
        String localId = message.getLocalId();
        for (Message m : messages) {
            // Example: an entry stored with id "-1" and local id L, updated by a message with id M
            // and local id L, matches on L and ends up with id M.
            if (m != null && ((TextUtils.equals(messageId, m.getMessageId()) && !messageId.equals("-1")) || TextUtils.equals(localId, m.getLocalId()))) {
                if (m.getSendStatus() != status) {
                    m.setSendStatus(status);
                    // 同步 messageId
                    if (!TextUtils.equals(messageId, m.getMessageId())) {
                        m.setMessageId(messageId);
                    }
                    // 同步 localId
                    if (!TextUtils.equals(localId, m.getLocalId())) {
                        m.setLocalId(localId);
                    }
                    refreshList = true;
                }

                // 视频类型需要更新 封面 和 url 到 actual message
                if(message.getContent() instanceof VideoMessage && m.getContent() instanceof VideoMessage) {
                    VideoMessage videoMessage = (VideoMessage) message.getContent();
                    VideoMessage videoMessage1 = (VideoMessage) m.getContent();
                    videoMessage1.setUrl(videoMessage.getUrl());
                    videoMessage1.setCover(videoMessage.getCover());
                    m.setContent(videoMessage1);
                }

                break;
            }
        }
        if (refreshList) {
            refreshMessageList(true);
        }
    }

    /**
     * 视频播放
     */
    @Subscribe
    public void onEvent(VideoPlayEvent event) {
        // Only video messages are played; nothing opens when resolveVideoUrl returns null. The
        // player is set not to loop and shows the event's cover URL.
        if (event == null || (event.bindMessage == null) || (!(event.bindMessage.getContent() instanceof
                VideoMessage))) {
            return;
        }
        String playUrl = resolveVideoUrl(event.bindMessage.getMessageDirection(), event);
        if (playUrl != null) {
            Intent intent = new Intent(view.getAttachActivity(), CTVideoPlayerActivity.class);
            CTVideoPlayerPagerParams params = new CTVideoPlayerPagerParams();
            params.videoUrl = playUrl;
            params.isNotLooping = true;
            params.coverImageUrl = event.coverUrl;
            intent.putExtra("params", params);
            view.getAttachActivity().startActivity(intent);
        }
    }

    /**
     * 请求相关问题列表
     */
    @Override
    public void getRelativeQuestions(final String question, final ChatDetailItemInfo itemInfo) {
        // While a request loop is running, later calls only store their question and item and
        // refresh the timestamp. The loop then waits longer and sends the latest question and item.
        pendingQuestion = question;
        pendingItemInfo = itemInfo;
        if(!requestRunning.compareAndSet(false, true)) {
            lastPredictionTime = System.currentTimeMillis();
            return ;
        }
        // The loop polls every 100 ms. Its first pass stamps lastPredictionTime, so the first
        // request leaves about 200 ms after the call, and each later call restamps it. Example:
        // calls at 0, 150 and 300 ms lead to a request near 500 ms carrying the question from 300
        // ms.
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                requestRunning.set(true);
                try{
                while(true) {
                    Thread.sleep(100L);
                    if(lastPredictionTime == 0) {
                        lastPredictionTime = System.currentTimeMillis();
                    }
                    long timeOffset = System.currentTimeMillis() - lastPredictionTime;
                    if(timeOffset <= 100L) {
                        continue;
                    }
                    // Results reach the view without a hop to the UI thread; any non-success code
                    // shows a null prediction list.
                    IMPlusClient.getService(IMPlusChatService.class).getInputPredictions(pendingQuestion, conversation, pendingItemInfo, new ResultCallBack<List<InputPrediction>>() {
                        @Override
                        public void onResult(StatusCode code, List<InputPrediction> result, String info) {
                            if (code == StatusCode.SUCCESS) {//获取成功
                                view.showPredictionList(result, true);
                            } else {
                                view.showPredictionList(null, true);
                            }
                        }
                    });
                    // Resetting the stamp to 0 lets the next loop start its wait fresh, and
                    // clearing the flag lets the next call start that loop; the flag is cleared
                    // again after an exception.
                    lastPredictionTime = 0L;
                    requestRunning.set(false);
                    break;
                }
                } catch (Exception ex) {
                    L.exception(ex);
                }
                requestRunning.set(false);
            }
        });
    }

    /**
     * Empty here; the callback is never invoked.
     */
    @Override
    public void checkScoreStatus(final ResultCallBack checkCallBack) {
    }


    /**
     * 语音播放结束后，将相邻的未播放语音标记为播放中
     */
    @Subscribe
    public void onEvent(AudioMessageFinishedEvent event) {
        if (event == null || event.chatMessage == null) {
            return;
        }

        // Only the entry just before the finished one is considered, and it must still be unplayed
        // and have a URL or a local path to be marked PLAYING and redrawn.
        Message unplayed = findUnplayedAudioBefore(event.chatMessage);
        if (unplayed != null && unplayed.getContent() instanceof AudioMessage) {
            AudioMessage audioMessage = (AudioMessage) unplayed.getContent();
            if ((!TextUtils.isEmpty(audioMessage.getUrl()) || !TextUtils.isEmpty(audioMessage.getPath())) && unplayed.getPlayStatus() == MessagePlayStatus.UNPLAY) {
                unplayed.setPlayStatus(MessagePlayStatus.PLAYING);
                refreshMessageList(false);
            }
        }
    }

    /**
     * 撤回消息
     */
    @Subscribe
    public void onEvent(ActionRecallMessageEvent event) {
        if (event == null || event.chatMessage == null) {
            return;
        }
        // Only this partner's messages. A progress dialog stays until the revoke result, audio is
        // stopped first when ChatMessageManager.getContentFlag is true for it, and a failure shows
        // a dialog; the list is not changed here.
        if (!StringUtils.equalsIgnoreCase(event.chatMessage.getPartnerId(), conversation.getPartnerId())) {
            return;
        }
        // 显示进度框
        view.showProgressDialog(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_revoking));
        MessageContent content = event.chatMessage.getContent();
        if (content instanceof AudioMessage && ChatMessageManager.getInstance().getContentFlag(this, (AudioMessage) content)) {
            AudioPlayManager.getInstance().stopAudio(ContextHolder.getContext());
        }
        revokeMessage(event.chatMessage, new ResultCallBack() {
            @Override
            public void onResult(StatusCode code, Object entry, String info) {
                if (view != null) {
                    view.dismissProgressDialog();
                    if (code != StatusCode.SUCCESS) {
                        view.showSingleDialog(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_know),
                                SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_revoke_failed_tip));
                    }
                }
            }
        });
    }

    /**
     * 撤回消息的确认编辑事件
     */
    @Subscribe
    public void onEvent(ActionRecallMessageReEditEvent event) {
        // Puts the original text back into the input field, only for this partner and only when
        // that text is non-empty.
        if (event == null || !StringUtils.equalsIgnoreCase(event.getPartnerId, conversation.getPartnerId()) || TextUtils.isEmpty(event.originText)) {
            return;
        }
        if (view != null) {
            view.setInputText(event.originText);
        }
    }

    @Subscribe
    public void onEvent(ChatAvatarClickEvent event) {
        // Forwarded only for this partner, compared ignoring case, and only with a non-empty
        // sender uid.
        if (event == null || !StringUtils.isEqualsIgnoreCase(event.partnerJid, conversation.getPartnerId()) || TextUtils.isEmpty(event.senderUid)) {
            return;
        }
        if (view != null) {
            view.onAvatarClick(event.isSelf, event.senderUid);
        }
    }

    /**
     * 转发消息
     */
    @Subscribe()
    public void onEvent(ActionForwardMessageEvent event) {
        // Opens the share list for this partner's message as a fragment inside the current view.
        if (event == null || event.chatMessage == null) {
            return;
        }
        if (!StringUtils.equalsIgnoreCase(event.chatMessage.getPartnerId(), conversation.getPartnerId())) {
            return;
        }

        ShareListFragment shareListFragment = ShareListFragment.newInstance(conversation.getPartnerId(), event
                .chatMessage);
        view.addFragment(shareListFragment);
    }

    @Subscribe()
    public void onEvent(ActionDeleteMessageEvent event) {
        // No partner check here; deleteMessage ignores messages not in the list.
        if (event == null || event.chatMessage == null) {
            return;
        }
        deleteMessage(event.chatMessage);
    }

    @Subscribe
    public void onEvent(QAMsgImageClickEvent event) {
        // A single url opens a one-image gallery at position 1, the list size; a url list opens at
        // event.currentPos. The event itself is assumed non-null.
        if (!TextUtils.isEmpty(event.url)) {
            List<ImageItem> imageList = new ArrayList<>();
            ImageItem info = new ImageItem();
            info.largeUrl = event.url;
            imageList.add(info);
            GalleryImageBrowser.create(view.getAttachActivity()).setFullScreen(false).setImageList(imageList)
                    .setPosition(imageList.size()).setOnLongClickListener(this).start(null);
        } else if (CollectionUtils.isNotEmpty(event.urlList)) {
            List<ImageItem> imageList = new ArrayList<>();
            for (String url : event.urlList) {
                ImageItem info = new ImageItem();
                info.largeUrl = url;
                imageList.add(info);
            }
            GalleryImageBrowser.create(view.getAttachActivity()).setFullScreen(false).setImageList(imageList)
                    .setPosition(event.currentPos).setOnLongClickListener(this).start(null);
        }
    }

    /**
     * 图片消息点击
     */
    @Subscribe
    public void onEvent(ImageMessageClickEvent event) {
        // Only image messages open the gallery, animating from the tapped thumbnail view.
        if (event == null) {
            return;
        }
        Message message = event.message;
        if (message == null) {
            return;
        }
        MessageContent content = message.getContent();
        if (!(content instanceof ImageMessage)) {
            return;
        }

        browserPictures(event.message, event.thumbView);
    }

    /**
     * 同步广播
     */
    private void onSyncBroadcast() {
        // 如果5S内同步过，就跳过此BroadCast
        if (isRecentlySynced()) {
            return;
        }
        L.d("receiver broadcast, will start sync latest message");
        // syncLatestMessages is empty here, so a broadcast that passes the throttle has an effect
        // only when that method is overridden.
        syncLatestMessages();
    }

    private void unregisterSyncReceiver(Context context) {
        // The flag is cleared before unregistering, so even if unregisterReceiver throws, a later
        // registerSyncReceiver call registers again.
        if (receiverRegistered) {
            L.d("unregisterReceiver");
            receiverRegistered = false;
            try {
                context.unregisterReceiver(syncReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 注册广播接收器
     */
    private void registerSyncReceiver(Context context) {
        // A null context leaves the flag false so a later call can still register; the filter
        // matches only "CHAT_NOTIFICATION_SYNC".
        if (!receiverRegistered) {
            if (context != null) {
                L.d("registerReceiver");
                IntentFilter filter = new IntentFilter();
                filter.addAction("CHAT_NOTIFICATION_SYNC");
                receiverRegistered = true;
                context.registerReceiver(syncReceiver, filter);
            }
        }

    }

    /**
     * 根据消息方向和消息播放的传参， 构造出是否应该使用本地播放链接，还是使用网络链接。 如果有本地链接，但是本地路径未命中，再走网络链接
     */
    private String resolveVideoUrl(MessageDirection messageDirection, VideoPlayEvent event) {
        // Example: a sent video whose localPath no longer exists on disk falls back to videoUrl,
        // and gives null when that is empty too. Received videos use only videoUrl, and any other
        // direction gives null.
        if (messageDirection == MessageDirection.SEND) {
            if (!TextUtils.isEmpty(event.localPath)) {
                if (new File(event.localPath).exists()) {
                    return event.localPath;
                } else if (!TextUtils.isEmpty(event.videoUrl)) {
                    return event.videoUrl;
                }
            } else if (!TextUtils.isEmpty(event.videoUrl)) {
                return event.videoUrl;
            }
        } else if (messageDirection == MessageDirection.RECEIVE) {
            if (!TextUtils.isEmpty(event.videoUrl)) {
                return event.videoUrl;
            }
        }

        return null;
    }

    /**
     * 判断在5s内是否已经在此界面内进行过同步
     */
    private boolean isRecentlySynced() {
        // Example: with lastBroadcastTime 10000 ms, a broadcast at 13000 ms is skipped (difference
        // 3000) without moving the stamp, so the window runs from the last sync that happened; one
        // at 15000 ms passes and becomes the new stamp. A zero or negative difference, as after a
        // clock change, also passes.
        long curTime = System.currentTimeMillis();


        if (0 < curTime - lastBroadcastTime && curTime - lastBroadcastTime < 5 * 1000) {
            return true;
        }

        lastBroadcastTime = curTime;
        return false;
    }

    /**
     * The three chat creation methods do nothing in this class.
     */
    @Override
    public void createChatB2B(String editBClientIP, String editBusinessId, String editAid, String editSid, String
            editClientToken, String user_id, String language) {

    }

    @Override
    public void createChatB2O(String editBClientIP, String editBusinessId, String editAid, String editSid, String
            editClientToken, String user_id, String language) {
    }

    @Override
    public void startChatB2C(String editBClientIP, String editBusinessId, String editAid, String editSid, String
            editClientToken, String user_id, String language, String uid, String uName, String gender) {

    }

    @Subscribe
    public void onEvent(FinishChatEvent event) {
        // No partner check: any FinishChatEvent marks this chat finished in the view.
        view.onChatFinished();
    }

    @Subscribe
    public void onEvent(RemarkNameChangeEvent event) {
        if (event == null) {
            return;
        }

        // 刷新列表并更新标题
        if (view != null) {
            // The list is rebuilt with group members passed along, and the conversation is re-read
            // from the database on a background thread before the title is updated from it.
            showMessageList(false, true);
            ThreadUtils.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    Conversation conversationUpdated = ConversationRecord.getInstance().findConversation
                            (conversation.getPartnerId());
                    view.updateTitle(conversationUpdated);
                }
            });
        }

    }
    // 发送需求收集消息
    @Subscribe
    public void onEvent(CollectDemandAction.CollectDemandEvent messageBodyEvent) {
        // A non-empty body becomes a custom message of this conversation's type and goes through
        // sendMessage's routing; exceptions while building or sending are only printed.
        String messageBody = messageBodyEvent.messageBody;
        if (!TextUtils.isEmpty(messageBody)) {
            try {
                Message message = MessageBuilder.creatCustomMessage(conversation.getType(),
                        conversation.getPartnerId(), conversation.getBizType(), messageBody);
                this.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe
    public void onEvent(CreateChatEvent event) {
        // setConversation posts this event with its own presenter. Each subscribed presenter
        // ignores its own event and closes its view for any other, without comparing partner ids,
        // so opening a chat closes every other chat screen whose presenter is still registered.
        if (event == null || event.presenter == null || TextUtils.isEmpty(event.partnerId)) {
            return;
        }
        /**
         * 有同类会话发起，先关闭自己
         */
        if (event.presenter == this) {
            return;
        } else {
            if (view != null) {
                view.closeView();
            }
        }
    }

    @Subscribe()
    public void onEvent(EmotionSendEvent emotionSendEvent) {
        // The title is the description in brackets, for example "[smile]" for the description
        // "smile", or the localized animated-expression label in brackets when there is none.
        // Name, type and description go under ext with action "CBZ05", and the custom message goes
        // through sendMessage like any other.
        if (emotionSendEvent == null || emotionSendEvent.emotionItemInfo == null) {
            return;
        }

        GifEmotionItemInfo gifEmotionItemInfo = emotionSendEvent.emotionItemInfo;
        String title;
        String des = gifEmotionItemInfo.getDes();
        if (TextUtils.isEmpty(des)) {
            title = "[" + SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_animated_expression) + "]"; //动画表情
        } else {
            title = String.format(Locale.getDefault(), "[%s]", des);
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("emotionName", emotionSendEvent.emotionItemInfo.getName());
        jsonObject.put("emotionType", emotionSendEvent.emotionItemInfo.getType());
        jsonObject.put("emotionDes", emotionSendEvent.emotionItemInfo.getDes());

        JSONObject newJson = new JSONObject();
        newJson.put("title", title);
        newJson.put("ext", jsonObject);
        newJson.put("action", "CBZ05");

        Message textMessage = MessageBuilder.creatCustomMessage(conversation.getType(), conversation.getPartnerId(), conversation
                .getBizType(), newJson.toString());
        sendMessage(textMessage);
    }
}
