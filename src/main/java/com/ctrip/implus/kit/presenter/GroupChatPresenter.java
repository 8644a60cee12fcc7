/*
 * Presenter for a group chat screen that creates or loads the group conversation, tracks the
 * session mode (ROBOT, INQUEUE or INSERVICE) reported by the chat service, and shows a queue card
 * while the user waits. onAgentConversationChanged is the hub: setConversation, operator invites,
 * certain incoming system or custom messages and the queue polling loop all call it. Its result
 * rewrites sessionMode, creates, updates or clears the queue card, and starts or releases the
 * single-thread executor that polls while queued. EventBus subscribers turn clicks on message
 * cards into score views, AI requests or sends. The shared state is conversation, sessionMode,
 * queueCardMessage and queueNumber, and onDestroyView releases the polling executor.
 */
package com.ctrip.implus.kit.presenter;

import android.common.lib.logcat.L;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.contract.ChatContact;
import com.ctrip.implus.kit.events.CommentMessageClickEvent;
import com.ctrip.implus.kit.events.DropOutManualEvent;
import com.ctrip.implus.kit.events.InviteAgentEvent;
import com.ctrip.implus.kit.events.QAMsgAgentClickEvent;
import com.ctrip.implus.kit.events.SendSumbitScoreEvent;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.lib.IMPlusChatService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusContactService;
import com.ctrip.implus.lib.IMPlusConversationService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.callback.SendMessageCallBack;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.ScoreStatusInfo;
import com.ctrip.implus.lib.model.SessionStatusInfo;
import com.ctrip.implus.lib.model.StartChatC2ORequestParam;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.CustomSystemMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageBuilder;
import com.ctrip.implus.lib.sdkenum.ConversationDirection;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.MessageSendStatus;
import com.ctrip.implus.lib.utils.ConversationUtils;
import com.ctrip.implus.lib.utils.StringUtils;
import com.ctrip.implus.lib.utils.ThreadPoolHandler;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Chat Presenter
 */
public class GroupChatPresenter extends BaseChatPresenter {

    /**
     * Name of the executor that runs the queue polling loop; startQueuePolling checks for it by
     * this name, and each place that leaves the queue releases it by the same name.
     */
    private static final String checkSessionStatusExecutorName = "check_session_status";

    /**
     * 排队卡片消息的固定 ID
     **/
    private static final String queueCardMessageId = "queue_card_message_id";


    /**
     * The queue card currently in the message list, or null when none has been created since the
     * last resetQueueState; updateQueueCard edits this one object rather than adding a new card
     * each time.
     */
    private Message queueCardMessage;

    /**
     * Builds a local system message with action LOCAL_NBZ03 and the localized invite text, then
     * adds it to the list. Nothing happens until both a conversation and a message list exist.
     */
    private void sendInviteCustomerServiceMessage() {
        if (conversation == null || messages == null) {
            return;
        }
        Message message = MessageBuilder.createCustomSystemMessage(
                ConversationType.GROUP,
                conversation.getPartnerId(),
                conversation.getBizType(),
                SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_invite_ctrip_customer_service),
                "LOCAL_NBZ03",
                "",
                true);
        addMessage(message, true, false, true, true);
    }

    /**
     * Last queue count shown on the card. It starts at 0 and resetQueueState sets it back to 0, so
     * a first report of 0 waiting people draws no card.
     */
    private int queueNumber = 0;

    /**
     * 更新或创建 排队卡片
     */
    private void updateQueueCard(int queueNum) {
        // A repeated count is skipped before anything else runs. For example, reports of 3, 3, 2
        // create the card on the first report, skip the second, and rewrite the content on the
        // third.
        if (queueNum == queueNumber) return; // 排队人数没变化不发送消息
        queueNumber = queueNum;
        if (conversation == null || messages == null) return;

        // The card is a custom message whose JSON has action LOCAL_CBZ02, a title, isPresent and
        // an ext object holding the formatted queue count and the leave-message tip.
        JSONObject object = new JSONObject();
        object.put("action", "LOCAL_CBZ02");
        object.put("title", SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_queue_information));
        object.put("isPresent", true);

        JSONObject object1 = new JSONObject();
        String queue = String.format(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_queue_number), queueNum);
        object1.put("title", queue);
        object1.put("content", SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_leave_message_tip));

        object.put("ext", object1);

        if (queueCardMessage == null) {
            // The first card gets the fixed queueCardMessageId, and a send time above any real
            // timestamp, so later updates target the same message.
            queueCardMessage = MessageBuilder.creatCustomMessage(
                    ConversationType.GROUP,
                    conversation.getPartnerId(),
                    conversation.getBizType(),
                    object.toJSONString());
            queueCardMessage.setMessageId(queueCardMessageId);
            queueCardMessage.setSendTime(Long.MAX_VALUE - 1);
            addMessage(queueCardMessage, true, false, true, true);
        } else {
            queueCardMessage.setContent(CustomMessage.obtain(object.toJSONString()));
            // A filtered card is not shown as its own entry, so the list is only refreshed;
            // otherwise the edited card is added again with the same flags used when it was
            // created.
            if (isFilteredMessage(queueCardMessage)) {
                refreshMessageList(false);
            } else {
                addMessage(queueCardMessage, true, false, true, true);
            }
        }
    }

    /**
     * Submission callbacks can arrive off the main thread, so the result is moved to the UI thread
     * before any toast or state change.
     */
    private void handleDropOutResult(final ResultCallBack.StatusCode status, final Object result, final String errorMessage) {
        ThreadUtils.runOnUiThread(
                () -> {
                    showDropOutResult(status);
                });
    }

    private void showDropOutResult(ResultCallBack.StatusCode status) {
        if (status == ResultCallBack.StatusCode.SUCCESS) {
            if (view != null) {
                view.showToast(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_process_exit_queue));
            }
            // On success the queue card is cleared without removing its message, and the mode
            // becomes ROBOT. That ends the polling loop at its next check, and the executor is
            // released as well.
            resetQueueState(false);
            sessionMode = "ROBOT";
            ThreadPoolHandler.getInstance().release(checkSessionStatusExecutorName);
        } else {
            if (view != null) {
                view.showToast(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_exit_queue_failed));
            }
        }
    }

    /**
     * Passes removeMessage through to removeFilteredMessage, then forgets the card and its count,
     * so the next INQUEUE report builds a fresh card.
     */
    private void resetQueueState(boolean removeMessage) {
        removeFilteredMessage(queueCardMessage, true, removeMessage);
        queueNumber = 0;
        queueCardMessage = null;
    }

    private void startQueuePolling() {
        // Only one polling loop may exist; while the named executor is registered, further calls
        // return at once.
        if (ThreadPoolHandler.getInstance().isContainsExecutor(checkSessionStatusExecutorName)) {
            return;
        }

        ThreadPoolHandler.getInstance()
                .generatorExecutor(checkSessionStatusExecutorName, 1)
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        // Every 5 s, while sessionMode stays INQUEUE, re-queries the session
                        // status. That query can itself switch the mode and end the loop. An
                        // interrupt during the sleep logs and stops the loop.
                        while (StringUtils.isEquals("INQUEUE", sessionMode)) { // 查询时机

                            try {
                                //间隔5s刷新
                                Thread.sleep(5 * 1000);
                            } catch (InterruptedException e) {
                                L.exception(e);
                                break;
                            }

                            onAgentConversationChanged();
                        }
                    }
                });
    }

    /**
     * 判断消息是否被过滤
     */
    @Override
    protected boolean isFilteredMessage(Message message) {
        // System messages with action NBZ22 (case ignored) are hidden in every direction except
        // B2O and O2B. All other messages fall through to the base rule.
        if (message != null
                && conversation.getDirection() != ConversationDirection.B2O
                && conversation.getDirection() != ConversationDirection.O2B
                && message.getContent() instanceof CustomSystemMessage
                && StringUtils.isEqualsIgnoreCase(((CustomSystemMessage) message.getContent()).getAction(), "NBZ22")) {
            return true;
        }

        return super.isFilteredMessage(message);
    }

    @Override
    public void initChatState() {
        // Loading group members with no callback also redraws the message list and the title once
        // the members arrive.
        requestGroupMembers(null);
    }

    @Override
    protected void onHistoryEnd() {
        // initialLoad stays true until the service answers, so history-end signals in the meantime
        // are ignored.
        if (initialLoad) return; //防止重复调用
        initialLoad = true;

        // Depending on the biz-type setting, either the muted or the pinned state is queried. In
        // both branches, a false or null answer turns off load-more, and the guard is cleared
        // afterwards.
        if (IMPlusSettingManager.getInstance().isAlwaysEnabledFor(conversation.getBizType())) {
            IMPlusClient.getService(IMPlusChatService.class).isConversationMuted(conversation, new ResultCallBack<Boolean>() {
                @Override
                public void onResult(StatusCode status, Boolean result, String errorMessage) {
                    if (result == null || !result) {
                        if (view != null) {
                            // 关闭加载
                            view.setLoadMoreEnabled(false);
                        }
                    }
                    initialLoad = false;
                }
            });
        } else {
            IMPlusClient.getService(IMPlusChatService.class).isConversationPinned(conversation, new ResultCallBack<Boolean>() {
                @Override
                public void onResult(StatusCode status, Boolean result, String errorMessage) {
                    if (result == null || !result) {
                        if (view != null) {
                            // 关闭加载
                            view.setLoadMoreEnabled(false);
                        }
                    }
                    initialLoad = false;
                }
            });
        }
    }

    /**
     * 同步最新Message
     */
    @Override
    public void syncLatestMessages() {
        if (conversation == null) return;
        // For biz types where the setting is enabled, the conversation is set on top; for others
        // it is marked read.
        if (IMPlusSettingManager.getInstance().isAlwaysEnabledFor(conversation.getBizType())) {
            IMPlusClient.getService(IMPlusChatService.class).setConversationTop(conversation, true);

        } else {
            IMPlusClient.getService(IMPlusChatService.class).markConversationRead(conversation);
        }
    }

    @Override
    public void checkScoreStatus(ResultCallBack callBack) {
        if (conversation == null) return;
        String sessionId = conversation.getSessionId();
        // Returns without any callback when there is no conversation or session ID, so callers get
        // no answer in that case.
        if (TextUtils.isEmpty(sessionId)) return;


        IMPlusClient.getService(IMPlusChatService.class).getScoreStatus(sessionId, new ResultCallBack<ScoreStatusInfo>() {
            @Override
            public void onResult(StatusCode statusCode, ScoreStatusInfo result, String errorMsg) {
                if (view == null) return;
                // An already assessed score, a failed query or a null result all show the same
                // toast and report SUCCESS with null data to callBack. Otherwise the score view
                // opens with trigger source "end" when a callBack is given, or "button" when it is
                // null.
                if (statusCode == StatusCode.SUCCESS && result != null) {
                    if (result.isAssessed()) {
                        view.showToast(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_score_already));
                        if (callBack != null) {
                            callBack.onResult(StatusCode.SUCCESS, null, null);
                        }
                    } else {
                        if (callBack != null) {
                            result.setTriggerSource("end");
                        } else {
                            result.setTriggerSource("button");
                        }
                        view.showScoreView(result, result.getAgentUid(), callBack);
                    }
                } else {
                    view.showToast(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_score_already));
                    if (callBack != null) {
                        callBack.onResult(StatusCode.SUCCESS, null, null);
                    }
                }
            }
        });
    }


    @Override
    public void createChatB2B(String partnerId, String uid, String sendId, String bizType, String ticketModelStr, String assignId, String sessionId) {
        // On success, binds the conversation, refreshes the group conversation list and, when
        // extraStr1 equals "1", sends an AI message of type FAQ. On failure, tells the view the
        // conversation does not exist.
        IMPlusClient.getService(IMPlusConversationService.class)
                .startGroupConversation(partnerId, uid, sendId, bizType, ticketModelStr, assignId, sessionId, new ResultCallBack<Conversation>() {
                    @Override
                    public void onResult(StatusCode status, Conversation result, String errorMsg) {
                        if (status == StatusCode.SUCCESS && result != null) {
                            setConversation(result);
                            // 更新会话列表
                            IMPlusClient.getService(IMPlusConversationService.class).queryConversationList(ConversationType.GROUP, null);
                            if (StringUtils.isEquals("1", result.getExtraStr1())) {
                                sendAiMessage("FAQ", null, "", "FAQ", "", null);
                            }
                        } else {
                            if (view != null) view.onConversationNotExist();
                        }
                    }
                });
    }

    @Override
    public void createChatB2O(String partnerId, String uid, String bizType, String ticketModelStr, String focusOnUid, String ext1, String ext2) {
        // Same success and failure handling as createChatB2B, but the conversation comes from
        // createConversation with the B2O parameters.
        IMPlusClient.getService(IMPlusConversationService.class)
                .createConversation(partnerId, uid, bizType, ticketModelStr, focusOnUid, ext1, ext2, new ResultCallBack<Conversation>() {
                    @Override
                    public void onResult(StatusCode status, Conversation result, String errorMsg) {
                        if (status == StatusCode.SUCCESS && result != null) {
                            setConversation(result);
                            // 更新会话列表
                            IMPlusClient.getService(IMPlusConversationService.class).queryConversationList(ConversationType.GROUP, null);
                            if (StringUtils.isEquals("1", result.getExtraStr1())) {
                                sendAiMessage("FAQ", null, "", "FAQ", "", null);
                            }
                        } else {
                            if (view != null) view.onConversationNotExist();
                        }
                    }
                });
    }

    @Override
    public void dropOutManual() {
        // Sends the session and partner IDs through submitEvaluation; handleDropOutResult turns
        // the status into a toast and, on success, leaves the queue.
        IMPlusClient.getService(IMPlusChatService.class).submitEvaluation(conversation.getSessionId(), conversation.getPartnerId(), (status, result, errorMessage) -> {
            handleDropOutResult(status, result, errorMessage);
        });
    }

    @Override
    public void getConversation(String conversationId) {
        // Tries getConversation first and falls back to a GROUP queryConversation. Only when both
        // fail or return null does the view get onConversationReady(null).
        IMPlusClient.getService(IMPlusConversationService.class).getConversation(conversationId, new ResultCallBack<Conversation>() {
            @Override
            public void onResult(StatusCode statusCode, Conversation result, String errorMsg) {
                if (statusCode == StatusCode.SUCCESS && result != null) {
                    setConversation(result);
                    return;
                }

                IMPlusClient.getService(IMPlusConversationService.class).queryConversation(ConversationType.GROUP, conversationId, new ResultCallBack<Conversation>() {
                    @Override
                    public void onResult(StatusCode statusCode, Conversation result, String errorMsg) {
                        if (statusCode == StatusCode.SUCCESS && result != null) {
                            setConversation(result);
                            return;
                        }
                        if (view != null) view.onConversationReady(null);
                    }
                });

            }
        });
    }

    @Override
    public void inviteOperatorServer(StartChatC2ORequestParam param) {
        // While the session is queued, a new operator request is refused with a toast.
        if (StringUtils.isEquals(sessionMode, "INQUEUE")) {
            if (view != null)
                view.showToast(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_queuing));
            return;
        }

        IMPlusClient.getService(IMPlusConversationService.class).startC2OChat(param, new ResultCallBack<Object>() {
            @Override
            public void onResult(StatusCode statusCode, Object result, String errorMsg) {
                if (view != null) {
                    // The progress dialog is dismissed whatever the outcome. On success, the
                    // session status is re-read, and that read may create the queue card and start
                    // polling.
                    view.dismissProgressDialog();
                }
                if (statusCode == StatusCode.SUCCESS) {
                    onAgentConversationChanged();
                } else {
                    if (view != null)
                        view.showToast(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_invite_ctrip_customer_service_failed));
                }
            }
        });
    }

    /**
     * 记得解除绑定
     */
    @Override
    public void onDestroyView() {
        // Releasing the executor first ties the polling loop's lifetime to the view before the
        // base cleanup runs.
        ThreadPoolHandler.getInstance().release(checkSessionStatusExecutorName);
        super.onDestroyView();

    }

    /**
     * QA_msg_agent 消息点击在线客服
     */
    @Subscribe
    public void onEvent(QAMsgAgentClickEvent event) {

        // An expand click removes the message and puts it back at the same index, so the list
        // order stays the same. Any other click asks the AI for a DirectAgent transfer unless the
        // conversation is finished.
        if (event.isExpandClick) {
            int index = messages.indexOf(event.message);
            messages.remove(index);
            messages.add(index, event.message);
        } else {
            if (conversation != null && conversation.getStatus() == ConversationStatus.FINISH) {
                if (view != null)
                    view.showToast(SharkI18NManager.getInstance().getStringById(view.getAppContext(), R.string.key_implus_con_is_finish));
                return;
            }

            sendAiMessage(
                    "DirectAgent", null, "", "DirectAgent", "",
                    new SendMessageCallBack() {
                        @Override
                        public void onSendResult(Message message, MessageSendStatus status, String msg) {
                            // Any send status other than SENT shows the transfer-failed toast.
                            if (status != MessageSendStatus.SENT) {
                                if (view != null) {
                                    view.showToast(SharkI18NManager.getInstance()
                                            .getStringById(view.getAppContext(), R.string.key_implus_transfer_artificial_failed));
                                }
                            }
                        }
                    }
            );
        }
    }

    @Override
    public void setConversation(Conversation conversation) {
        super.setConversation(conversation);
        if (conversation != null) {
            // B2O and B2B titles come from a group member: remark name, then nickname, then the
            // encrypted user ID.
            if (conversation.getDirection() == ConversationDirection.B2O || conversation.getDirection() == ConversationDirection.B2B) {
                // 更新标题
                ConversationUtils.getB2B_B2OTitle(conversation, false, new ResultCallBack<GroupMember>() {
                    @Override
                    public void onResult(StatusCode status, GroupMember result, String errorMsg) {
                        if (result != null) {
                            if (!TextUtils.isEmpty(result.getRemarkName())) {
                                GroupChatPresenter.this.conversation.setTitle(result.getRemarkName());
                            } else if (!TextUtils.isEmpty(result.getUserNickName())) {
                                GroupChatPresenter.this.conversation.setTitle(result.getUserNickName());
                            } else {
                                GroupChatPresenter.this.conversation.setTitle(StringUtils.encryptUID(result.getUserId()));
                            }
                            if (view != null) {
                                view.updateTitle(GroupChatPresenter.this.conversation);
                            }
                        }
                    }
                });

                // B2B conversations re-read the session status only while in ROBOT status; B2O
                // always does. Other directions do so unless the conversation is FINISH.
                if (conversation.getDirection() == ConversationDirection.B2B) {
                    if (conversation.getStatus() == ConversationStatus.ROBOT) {
                        onAgentConversationChanged();
                    }
                } else {
                    onAgentConversationChanged();
                }
            } else {
                if (conversation.getStatus() != ConversationStatus.FINISH) {
                    onAgentConversationChanged();
                }
            }
        }
    }

    @Override
    public void startChatB2C(String partnerId, String customerId, String ticketModelStr, String ticketId,
                             String hisId, String bizType, String extraData, String ext1, String ext2, String ext3) {
        // Creates the group conversation from the B2C parameters and binds it on success; a
        // failure or a null result tells the view the conversation does not exist.
        IMPlusClient.getService(IMPlusConversationService.class).createGroupConversation(
                partnerId, customerId, ticketModelStr, ticketId, hisId, bizType, extraData, ext1, ext2, ext3,
                new ResultCallBack<Conversation>() {
                    @Override
                    public void onResult(StatusCode status, Conversation result, String errorMsg) {
                        if (status == StatusCode.SUCCESS && result != null) {
                            setConversation(result);
                        } else {
                            if (view != null) view.onConversationNotExist();
                        }
                    }
                });
    }


    /**
     * 请求组成员
     */
    public void requestGroupMembers(ResultCallBack<Object> callBack) {
        // Callers must have a conversation set, since its partner ID is read here. On success, the
        // message list is shown and the optional callBack runs on the UI thread. The title is then
        // rebuilt and pushed through onConversationRefresh rather than updateTitle. On failure,
        // only a log line is written and callBack never runs.
        IMPlusClient.getService(IMPlusContactService.class).queryGroupMembers(conversation.getPartnerId(), new ResultCallBack<List<GroupMember>>() {
            @Override
            public void onResult(StatusCode status, List<GroupMember> result, String errorMsg) {
                if (status == StatusCode.SUCCESS) {
                    showMessageList(false, true);
                    if (callBack != null) {
                        ThreadUtils.runOnUiThread(() -> {
                            callBack.onResult(StatusCode.SUCCESS, null, null);
                        });
                    }
                    // 更新标题
                    ConversationUtils.getB2B_B2OTitle(conversation, false, new ResultCallBack<GroupMember>() {
                        @Override
                        public void onResult(StatusCode status, GroupMember result, String errorMsg) {
                            if (result != null) {
                                if (!TextUtils.isEmpty(result.getRemarkName())) {
                                    GroupChatPresenter.this.conversation.setTitle(result.getRemarkName());
                                } else if (!TextUtils.isEmpty(result.getUserNickName())) {
                                    GroupChatPresenter.this.conversation.setTitle(result.getUserNickName());
                                } else {
                                    GroupChatPresenter.this.conversation.setTitle(StringUtils.encryptUID(result.getUserId()));
                                }
                                if (view != null) {
                                    view.onConversationRefresh(GroupChatPresenter.this.conversation);
                                }
                            }
                        }
                    });
                } else {
                    L.e("requestGroupMembers error");
                }
            }
        });
    }

    /**
     * 在会话类型变更后更新
     */
    @Override
    public void onAgentConversationChanged() {
        String targetId;
        // The status target is extraStr2 for B2B and the customer UID otherwise. If that is empty,
        // the signed-in account's UID is used.
        if (conversation.getDirection() == ConversationDirection.B2B) {
            targetId = conversation.getExtraStr2();
        } else {
            targetId = conversation.getCustomerUid();
        }
        if (TextUtils.isEmpty(targetId)) {
            targetId = IMPlusAccountManager.getInstance().getUid();
        }
        IMPlusClient.getService(IMPlusChatService.class).getSessionStatus(conversation.getPartnerId(), targetId, new ResultCallBack<SessionStatusInfo>() {
            @Override
            public void onResult(StatusCode status, SessionStatusInfo result, String errorMsg) {
                if (status == StatusCode.SUCCESS && result != null) {
                    // 拉取历史记录，新增的客服消息
                    String mode = result.getMode();
                    // This is computed before sessionMode is overwritten, because it compares the
                    // old and new modes. It is true only when a mode was already known, the new
                    // mode differs (case ignored) and the new mode is ROBOT or INSERVICE. For
                    // example, INQUEUE to INSERVICE reloads the chat, while a first report of
                    // ROBOT does not.
                    boolean loadLastestMessage = !TextUtils.isEmpty(sessionMode)
                            && !StringUtils.isEqualsIgnoreCase(mode, sessionMode)
                            && (StringUtils.isEqualsIgnoreCase(mode, "ROBOT") || StringUtils.isEqualsIgnoreCase(mode, "INSERVICE"));
                    // ROBOT and INSERVICE both clear the card and release the poller. INQUEUE
                    // updates the card with the reported count and starts polling. Any other mode
                    // leaves the state untouched.
                    if (StringUtils.isEquals("ROBOT", mode)) {
                        sessionMode = "ROBOT";
                        resetQueueState(false);
                        ThreadPoolHandler.getInstance().release(checkSessionStatusExecutorName);
                    } else if (StringUtils.isEquals("INQUEUE", mode)) {
                        sessionMode = "INQUEUE";
                        int queueNum = result.getQueueNum();
                        updateQueueCard(queueNum);
                        startQueuePolling();
                    } else if (StringUtils.isEquals("INSERVICE", mode)) {
                        sessionMode = "INSERVICE";
                        resetQueueState(false);
                        ThreadPoolHandler.getInstance().release(checkSessionStatusExecutorName);
                    }
                    if (loadLastestMessage) {
                        initChatState();
                    }
                }
            }
        });

    }

    @Override
    public List<GroupMember> getGroupMembers() {
        // Returns null when no conversation is bound; otherwise asks the contact service for the
        // members of the partner group.
        if (conversation == null) {
            return null;
        }
        return IMPlusClient.getService(IMPlusContactService.class).getGroupMembers(conversation.getPartnerId(), true);
    }

    @Override
    public void onReceiveMessage(Message message) {
        if (message == null) return;

        // The base class handles the message first; the follow-up below needs a bound
        // conversation.
        super.onReceiveMessage(message);
        if (conversation == null) return;

        // 1.检查是否事系统自定义消息
        if (message.getContent() instanceof CustomSystemMessage) {
            // Only B2O and B2B react. Action NBZ11 re-reads the status after a delay argument of
            // 2000, and NBZ12 does so after 1000 and also refreshes the conversation list. System
            // messages always return here, so they are never parsed as custom JSON.
            if (conversation.getDirection() == ConversationDirection.B2O || conversation.getDirection() == ConversationDirection.B2B) {
                String action = ((CustomSystemMessage) message.getContent()).getAction();
                L.d("onReceive system custom message action = " + action);
                if (StringUtils.isEquals("NBZ11", action)) {
                    ThreadUtils.runOnBackgroundThread(new Runnable() {
                        @Override
                        public void run() {
                            onAgentConversationChanged();
                        }
                    }, 2000);
                } else if (StringUtils.isEquals("NBZ12", action)) {
                    ThreadUtils.runOnBackgroundThread(new Runnable() {
                        @Override
                        public void run() {
                            onAgentConversationChanged();
                            //更新会话状态
                            IMPlusClient.getService(IMPlusConversationService.class).queryConversationList(ConversationType.GROUP, null);
                        }
                    }, 1000);
                }
            }
            return;
        }

        // 2.检查是否是自定义消息
        if (message.getContent() instanceof CustomMessage) {
            CustomMessage customMessage = (CustomMessage) message.getContent();
            // The custom content is parsed as JSON. Missing JSON or a missing action key ends
            // handling, and only action CBZ19 (case ignored) in B2O or B2B triggers a delayed
            // status read, a list refresh and a full reload.
            JSONObject jsonObject = JSON.parseObject(customMessage.getContent());
            if (jsonObject == null) return;
            if (!jsonObject.containsKey("action")) return;
            String action = jsonObject.getString("action");
            L.d("onReceive custom message action = " + action);
            if (StringUtils.isEqualsIgnoreCase("CBZ19", action)) {
                if (conversation.getDirection() == ConversationDirection.B2O || conversation.getDirection() == ConversationDirection.B2B) {
                    ThreadUtils.runOnBackgroundThread(new Runnable() {
                        @Override
                        public void run() {
                            onAgentConversationChanged();
                            //更新会话状态
                            IMPlusClient.getService(IMPlusConversationService.class).queryConversationList(ConversationType.GROUP, null);
                            //重新加在这个会话的资料
                            initChatState();
                        }
                    }, 1000);
                }
                return;
            }

        }
    }

    @Subscribe
    public void onEvent(DropOutManualEvent event) {
        // Only opens the confirmation dialog; the submission itself goes through dropOutManual.
        if (view != null) {
            view.showDropOutDialog();
        }
    }


    /**
     * 评论 卡片 点击
     */
    @Subscribe
    public void onEvent(CommentMessageClickEvent event) {
        if (conversation == null) {
            return;
        }
        // Score cards are handled only in B2O and O2B conversations.
        if (conversation.getDirection() != ConversationDirection.B2O && conversation.getDirection() != ConversationDirection.O2B) {
            return;
        }
        Message message = event.message;
        if (message != null && message.getContent() instanceof CustomSystemMessage) {
            String ext = ((CustomSystemMessage) message.getContent()).getExt();
            ScoreStatusInfo scoreStatusInfo = null;
            // Builds the score request from the card's ext JSON (scoreType, id, sessionId) and the
            // sender as agent, with trigger source "invite". If ext parses to null, the getString
            // calls throw, so the code falls through to the failure toast.
            try {
                String agentUid = message.getMessageFromId();
                JSONObject jsonObject = JSON.parseObject(ext);
                scoreStatusInfo = new ScoreStatusInfo();
                scoreStatusInfo.setAgentUid(agentUid);
                scoreStatusInfo.setScoreType(jsonObject.getString("scoreType"));
                scoreStatusInfo.setWorkSheetId(StringUtils.toLong(jsonObject.getString("id")));
                scoreStatusInfo.setSessionId(jsonObject.getString("sessionId"));
                scoreStatusInfo.setAssessed(false);
                scoreStatusInfo.setTriggerSource("invite");
                scoreStatusInfo.setScore(event.score);

                Contact contact = IMPlusClient.getService(IMPlusContactService.class).getContact(agentUid);
                if (contact != null) {
                    scoreStatusInfo.setAgentAvatar(contact.getAvatar());
                }
                if (view != null) {
                    view.showScoreView(scoreStatusInfo, agentUid, null);
                }
                return;
            } catch (Exception e) {
                L.exception(e);
            }
        }
        if (view != null) {
            view.showToast(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_score_failed));
        }
    }

    @Subscribe
    public void onEvent(InviteAgentEvent event) {
        // A null event or a null param is ignored; otherwise the invite goes through the same
        // queue check as inviteOperatorServer.
        if (event != null && event.param != null) {
            inviteOperatorServer(event.param);
        }
    }

    @Subscribe
    public void onEvent(SendSumbitScoreEvent event) {
        if (event != null && event.msg != null) {
            // A finished conversation gets a toast instead of a send. This branch uses view
            // directly, so the view must be attached.
            if (conversation.getStatus() == ConversationStatus.FINISH) {
                view.showToast(SharkI18NManager.getInstance().getStringById(view.getAppContext(), R.string.key_implus_con_is_finish));
                return;
            }

            Message message = MessageBuilder.createTextMessage(
                    conversation.getType(),
                    conversation.getPartnerId(),
                    conversation.getBizType(), event.msg);

            // The text message takes the conversation's thread ID. In robot mode it goes out
            // through sendAiMessage, otherwise as a normal message.
            message.setThreadId(conversation.getThreadId());
            if (event.isRobotMode) {
                sendAiMessage("", message, "", "", "", null);
            } else {
                sendMessage(message);
            }
        }
    }

}
