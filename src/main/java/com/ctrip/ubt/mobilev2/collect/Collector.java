/*
 * Buffers tracking messages in a bounded in-memory queue and has one background SaveTask write
 * them to the database in batches. enqueue starts that task lazily and queues a message while the
 * queue holds fewer than MAX entries; past that it saves the message straight to the database on a
 * pool thread and reports a fatal error. SaveTask blocks in getAllQueueMessage, which takes one
 * message, drains up to MAX more and passes the batch through FillSid before it is saved. The
 * static isRunning flag is shared by every instance and decides whether a new task must be
 * submitted. A second queue holds messages whose save failed; addSaveFailMessage fills it and
 * getAllSaveFailMessage empties it.
 */
package com.ctrip.ubt.mobilev2.collect;

import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.UBTThreadPool;
import com.ctrip.ubt.mobilev2.common.ErrorHandler;
import com.ctrip.ubt.mobilev2.store.DBManager;
import com.ctrip.ubt.mobilev2.store.DBManagerHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class Collector {

    private static final String LOG_TAG = "UBTMobileAgent-Collector";

    private static final int MAX_CAPACITY = 300;
    /**
     * Read from the LOCALQUEUE_MAXMESSAGES setting, falling back to MAX_CAPACITY (300) when the
     * setting is absent or reading it throws.
     */
    private static final int MAX = getQueueMaxMsgs();

    private LinkedBlockingQueue<Message> mCacheList;
    private LinkedBlockingQueue<Message> saveFailMessageList;

    public static Collector getInstance() {
        return CollectorHolder.INSTANCE;
    }

    public Collector() {
        // One slot above MAX, because enqueue admits a message while size < MAX, so concurrent
        // callers that pass that check together still find room; offer on a full queue returns
        // false without blocking.
        mCacheList = new LinkedBlockingQueue<Message>(MAX + 1);
        saveFailMessageList = new LinkedBlockingQueue<Message>(MAX);
    }

    private static int getQueueMaxMsgs() {
        int result = MAX_CAPACITY;

        try {
            result = DispatcherContext.getInstance().getConfigInt("LOCALQUEUE_MAXMESSAGES", MAX_CAPACITY);
        } catch (Exception e) {
            LogCatUtil.e(LOG_TAG, "QUEUE_MAX_MESSAGES config info cannot got.");
        }

        return result;
    }

    private static class CollectorHolder {
        private static final Collector INSTANCE = new Collector();
    }

    private static volatile boolean isRunning = false;

    public void addSaveFailMessage(List<Message> messages) {

        if (null == messages || messages.isEmpty()) {
            return;
        }

        try {
            // addAll adds one by one and throws IllegalStateException once the queue is full, so
            // messages added before that stay and the rest are only logged.
            saveFailMessageList.addAll(messages);
        } catch (Exception ex) {
            LogCatUtil.e(LOG_TAG, "addSaveFailMessage exception", ex);
        }

    }

    public void enqueue(final Message msg) {

        // Double-checked start of the single SaveTask. isRunning turns true as soon as the task
        // is submitted.
        if (!isRunning) {
            synchronized (this) {
                if (!isRunning) {
                    isRunning = true;
                    UBTThreadPool.executeHighPriority(new SaveTask(), Thread.MAX_PRIORITY - 3);
                    LogCatUtil.i(LOG_TAG, "enqueue is runing:" + isRunning);
                }
            }
        }

        if (null == msg) {
            return;
        }

        // With MAX 300, a queue of 299 takes the message; at 300 the message goes down the
        // overflow path.
        if (mCacheList.size() < MAX) {
            mCacheList.offer(msg);

        } else {
            UBTThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    final List<Message> incursionMsg = new ArrayList<Message>();
                    incursionMsg.add(msg);
                    DBManager.saveMessages(FillSid.fillSid(incursionMsg));

                    ErrorHandler.getInstance().sendFatalErrors(new com.ctrip.ubt.mobilev2.common.Error("$.error.default", "localQueue overflow save to db", null));
                }
            });

            LogCatUtil.i(LOG_TAG, "localQueue overflow,then save to db.");
        }

    }

    private class SaveTask implements Runnable {

        public void run() {

            try {
                // Runs until an exception ends it; getAllQueueMessage blocks until a message arrives
                while (true) {

                    isRunning = true;

                    // While the database is marked full nothing is taken, so messages stay queued
                    // and new ones fall through to the overflow path once MAX is reached.
                    if (!DBManagerHelper.getInstance().getDBIsFull()) {
                        DBManager.saveMessages(getAllQueueMessage());
                    }
                }
            } catch (Exception e) {
                ErrorHandler.getInstance().logError(new com.ctrip.ubt.mobilev2.common.Error("$.error.default", "SaveTask Exception", e));
                LogCatUtil.e(LOG_TAG, e.getMessage(), e);
                // Clearing the flag lets the next enqueue or startSaveTask submit a fresh task.
                isRunning = false;
                return;
            }
        }
    }

    private void dequeue(List<Message> localCache) {
        dequeue(localCache, MAX);
    }

    public List<Message> getAllQueueMessage() {

        final List<Message> localCache = new ArrayList<Message>(MAX + 1);

        try {
            // Blocks the SaveTask thread until a message exists; take never yields null, so the
            // batch holds at least one message.
            Message msg = mCacheList.take();
            if (null != msg) {
                localCache.add(msg);
            }
        } catch (InterruptedException e) {
            return null;
        }

        if (!mCacheList.isEmpty()) {
            // At most MAX more are drained, so a batch holds up to MAX + 1 messages, matching the
            // list's initial capacity.
            mCacheList.drainTo(localCache, MAX);
        }

        return FillSid.fillSid(localCache);

    }

    /**
     * Returns null when nothing is waiting, otherwise one batch of up to MAX messages; callers
     * repeat the call to empty the queue.
     */
    public List<Message> getAllSaveFailMessage() {

        if (saveFailMessageList.isEmpty()) {
            return null;
        }

        final List<Message> localCache = new ArrayList<Message>(MAX + 1);

        if (!saveFailMessageList.isEmpty()) {
            saveFailMessageList.drainTo(localCache, MAX);
        }

        return localCache;

    }

    /**
     * Submits only while the flag is false and does not set it; the task sets it on its first loop
     * pass.
     */
    public void startSaveTask() {
        if (!isRunning) {
            UBTThreadPool.executeHighPriority(new SaveTask(), Thread.MAX_PRIORITY - 3);
            LogCatUtil.i(LOG_TAG, "startSaveTask enqueue is runing:" + isRunning);
        }
    }

    /**
     * Empties the given list first, then drains up to max queued messages into it.
     */
    private void dequeue(List<Message> localCache, int max) {

        if (null != localCache) {
            localCache.clear();
        }

        if (!mCacheList.isEmpty()) {
            mCacheList.drainTo(localCache, max);
        }
    }

}
