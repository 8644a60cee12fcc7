/*
 * Keeps the conversation list refreshed. A background thread ticks once a second and calls
 * syncConversationList(false) every tenth tick. The three fetches (list, remaining single chats,
 * system notices) are each guarded by an in-flight flag, so a call made while one is pending
 * returns at once. Several one-shot flags make connecting, clearing local group conversations and
 * the first list dispatch happen once. reset stops the thread and clears every flag for the next
 * session.
 */
package com.ctrip.implus.lib.manager;

import android.common.lib.logcat.L;
import android.content.Intent;

import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.database.record.ConversationRecord;
import com.ctrip.implus.lib.database.record.SyncFlagRecord;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.network.model.GetConListResp;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.ContextHolder;

import ctrip.android.imlib.nodb.sdk.IMSDK;
import ctrip.android.imlib.nodb.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.nodb.sdk.socket.IMConnectionService;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class IMPlusConSyncManager {

    /**
     * Each loop decrements the shared countdown before checking it. After start sets it to 0, the
     * first tick reads -1 and syncs at once, then it is reset to 10, and the next sync comes after
     * ten more one-second sleeps. An interrupt ends the loop. The owner's thread field is cleared
     * only if it still refers to this thread, so a newer thread started after stop is not dropped.
     */
    static class ConSyncRunnable implements Runnable {

        private IMPlusConSyncManager owner;

        public ConSyncRunnable(IMPlusConSyncManager owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            try {
                while (true) {
                    owner.countdown.getAndDecrement();
                    // 每10秒同步一次会话列表
                    if (owner.countdown.get() <= 0) {
                        L.d("will sync conversation list...");
                        owner.countdown.set(10);
                        owner.syncConversationList(false);
                    }
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                synchronized (owner) {
                    if (owner.syncThread == Thread.currentThread()) {
                        owner.syncThread = null;
                    }
                }
            }
        }

    }

    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static IMPlusConSyncManager instance = new IMPlusConSyncManager();

    private Thread syncThread;
    /**
     * Atomic because both start and the sync thread write it.
     */
    private AtomicInteger countdown = new AtomicInteger(10);
    /**
     * One-shot: true after local group conversations have been cleared once.
     */
    private boolean groupSynced = false;
    /**
     * One-shot: true until connectIM has run once.
     */
    private boolean connectPending = true;
    /**
     * Set by the first dispatchConversations call; until then dispatchConversation ignores single
     * conversations.
     */
    private boolean listLoaded = false;
    /**
     * In-flight flags; each is cleared in its fetch callback, so a fetch that never calls back
     * keeps the next call of that kind blocked until reset.
     */
    private boolean listFetching = false;
    private boolean restFetching = false;
    private boolean extraFetching = false;


    public static IMPlusConSyncManager getInstance() {
        return instance;
    }

    /**
     * Runs only on the first call after reset. It broadcasts the reload-conversation-list intent,
     * then asks the IM connection service to connect; the result is only logged.
     */
    private void connectIM() {
        if (!connectPending) {
            return;
        }
        connectPending = false;
        ContextHolder.getContext().sendBroadcast(new Intent("com.ctrip.implus.broadcast.reloadconlist"));
        IMSDK.getService(IMConnectionService.class).connect(true, new IMResultCallBack() {
            @Override
            public void onResult(ErrorCode errorCode, Object o, Exception e) {
                L.d("imconnect result = " + errorCode);
            }
        });
    }

    /**
     * Deletes local GROUP conversations only on the first call after reset.
     */
    private void loadGroupConversations() {
        if (groupSynced) {
            return;
        }
        groupSynced = true;
        // 仅首次清除本地的团队会话
        ConversationRecord.getInstance().deleteByType(ConversationType.GROUP);
    }

    /**
     * Stores the time as the group compensation sync time for the current uid.
     */
    private void updateSyncFlag(long time) {
        String uid = IMPlusAccountManager.getInstance().getUid();
        SyncFlagRecord.getInstance().saveGroupConsCompenSyncTime(uid, time);
    }

    /**
     * Stores the time as the group sync time for the current uid, a different record from
     * updateSyncFlag.
     */
    private void resetSyncFlag(long time) {
        String uid = IMPlusAccountManager.getInstance().getUid();
        SyncFlagRecord.getInstance().saveGroupConsSyncTime(uid, time);
    }

    /**
     * Acts only once the list has been dispatched. Conversations whose biz type is always-enabled
     * are closed, and all others are marked read.
     */
    private void dispatchConversation(Conversation conv) {
        if (conv == null) {
            return;
        }
        if (!listLoaded) {
            return;
        }
        boolean enabled = IMPlusSettingManager.getInstance().isAlwaysEnabledFor(conv.getBizType());
        if (enabled) {
            IMPlusChatManager.getInstance().closeConversation(conv);
        } else {
            IMPlusChatManager.getInstance().markConversationRead(conv);
        }
    }

    /**
     * Only the first call after reset does anything. It sets listLoaded even when the list is null
     * or empty, so later calls are ignored and dispatchConversation starts handling single
     * conversations.
     */
    private void dispatchConversations(List<Conversation> conversations) {
        if (listLoaded) {
            return;
        }
        listLoaded = true;
        if (CollectionUtils.isEmpty(conversations)) {
            return;
        }
        for (Conversation conv : conversations) {
            if (conv == null) {
                continue;
            }
            boolean enabled = IMPlusSettingManager.getInstance().isAlwaysEnabledFor(conv.getBizType());
            if (enabled) {
                IMPlusChatManager.getInstance().closeConversation(conv);
            } else {
                IMPlusChatManager.getInstance().markConversationRead(conv);
            }
        }
    }

    /**
     * Stops the thread first, then clears every flag, so the one-shot steps can run again.
     */
    public void reset() {
        stop();
        groupSynced = false;
        connectPending = true;
        listLoaded = false;
        listFetching = false;
        restFetching = false;
        extraFetching = false;
    }

    /**
     * Synchronized with stop and with the thread's exit path. The thread is started only if it is
     * not already alive, and the countdown is zeroed so the first sync happens on the first tick.
     */
    public synchronized void start() {
        if (syncThread == null) {
            syncThread = new Thread(new ConSyncRunnable(this));
        }
        if (!syncThread.isAlive()) {
            countdown.set(0);
            syncThread.start();
        }
    }

    /**
     * An interrupt ends the loop through the InterruptedException from sleep; the reference is
     * cleared even if the thread was not alive.
     */
    public synchronized void stop() {
        if (syncThread != null && syncThread.isAlive()) {
            syncThread.interrupt();
        }
        syncThread = null;
    }

    /**
     * Fetches the list with notification, then the remaining single chats, then system notices;
     * each one is skipped if its own fetch is still pending.
     */
    public void syncAll() {
        syncConversationList(true);
        syncConversationRest();
        syncConversationExtra();
    }

    /**
     * The flag is cleared on failure or when the response reports no more pages. While haveRest is
     * true it stays set, so later calls, including the periodic ones, return early until reset.
     * Only a final page with needNotify fetches the latest group chat.
     */
    public void syncConversationList(final boolean needNotify) {
        if (listFetching) {
            return;
        }
        listFetching = true;
        IMPlusConManager.getInstance().fetchConversationList(new ResultCallBack<GetConListResp>() {
            @Override
            public void onResult(StatusCode statusCode, GetConListResp data, String errorMsg) {
                if (statusCode != StatusCode.SUCCESS || data == null) {
                    listFetching = false;
                    return;
                }
                if (!data.isHaveRest()) {
                    listFetching = false;
                    if (needNotify) {
                        notifyConversationListSynced();
                    }
                }
            }
        });
    }

    public void notifyConversationListSynced() {
        IMPlusConManager.getInstance().fetchLatestGroupChat();
    }

    /**
     * The flag is cleared on any result, whether success or failure.
     */
    public void syncConversationExtra() {
        if (extraFetching) {
            return;
        }
        extraFetching = true;
        IMPlusConManager.getInstance().fetchSystemNotice(new ResultCallBack<GetConListResp>() {
            @Override
            public void onResult(StatusCode statusCode, GetConListResp data, String errorMsg) {
                extraFetching = false;
            }
        });
    }

    /**
     * Uses the same rule as syncConversationList: the flag stays set while the response reports
     * more pages.
     */
    public void syncConversationRest() {
        if (restFetching) {
            return;
        }
        restFetching = true;
        IMPlusConManager.getInstance().fetchLatestSingleChat(new ResultCallBack<GetConListResp>() {
            @Override
            public void onResult(StatusCode statusCode, GetConListResp data, String errorMsg) {
                if (statusCode != StatusCode.SUCCESS || data == null) {
                    restFetching = false;
                    return;
                }
                if (!data.isHaveRest()) {
                    restFetching = false;
                }
            }
        });
    }

}
