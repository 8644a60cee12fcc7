/*
 * Records Shark key usage in a greenDAO SQLite database and hands unsent records to the uploader.
 * New records are buffered in an in-memory set and written in one transaction once more than
 * DB_TRANSACTION_OFFSET accumulate. All work on the buffer and on the usage table runs as tasks on
 * one single-thread executor, so those operations run in submission order; count and
 * modelsForCount block the caller until their task has run. Each task and each timestamp method
 * first waits on a latch released at the end of the constructor. senderStatistic holds the last
 * upload time, which the synchronized methods read and persist.
 */
package com.ctrip.ibu.localization.shark.usage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ctrip.ibu.localization.Shark;
import com.ctrip.ibu.localization.dbcore.DatabaseMonitor;
import com.ctrip.ibu.localization.shark.dao.usage.SenderStatistic;
import com.ctrip.ibu.localization.shark.dao.usage.SharkUsage;
import com.ctrip.ibu.localization.shark.dao.usage.SharkUsageDao;
import com.ctrip.ibu.localization.shark.dao.usage.UsageDaoMaster;
import com.ctrip.ibu.localization.shark.dao.usage.UsageDaoSession;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;

public class UsageDataSet {
    private static final String SHARK_USAGE_DB = "SharkUsage.db";
    private static final UsageDataSet sInstance = new UsageDataSet();
    /**
     * A write happens when the buffer holds more than this many records, i.e. when the 51st
     * distinct record is added.
     */
    private static final int DB_TRANSACTION_OFFSET = 50;

    private UsageDaoSession mDaoSession;
    /**
     * Distinct records by SharkUsage equality; it is touched only from executor tasks, so it runs
     * on one thread.
     */
    private final Set<SharkUsage> mMemoryCachedQueue = new HashSet<>();

    private final ExecutorService singleService = Executors.newSingleThreadExecutor();
    private SenderStatistic senderStatistic;
    /**
     * Released once the constructor finishes; every public operation awaits it before using the
     * session or statistic.
     */
    private CountDownLatch mIsInited = new CountDownLatch(1);

    /**
     * If opening the database throws, the error is logged and mDaoSession stays null.
     */
    private UsageDataSet() {
        if (mDaoSession == null) {
            try {
                Context context = Shark.getContext();
                UsageDaoMaster.OpenHelper usageOpenHelper = new UsageDaoMaster.OpenHelper(context, SHARK_USAGE_DB, null) {
                    @Override
                    public void onCreate(Database db) {
                        super.onCreate(db);
                    }
                };
                SQLiteDatabase database = usageOpenHelper.getWritableDatabase();
                UsageDaoMaster usageDaoMaster = new UsageDaoMaster(database);
                mDaoSession = usageDaoMaster.newSession();
            } catch (Exception e) {
                Map<String, Object> logTags = new HashMap<>();
                logTags.put("reason", e.getMessage());
                Shark.getConfiguration().getLogIntercepter().logInfo("key.shark.usage.db.getwritable.error", logTags);
            }
        }
        if (senderStatistic == null) {
            try {
                // Uses the first stored statistic row; an empty table or a null session throws
                // here and falls back to a new, empty statistic.
                senderStatistic = mDaoSession.getSenderStatisticDao().queryBuilder().list().get(0);
            } catch (Exception e) {
                senderStatistic = new SenderStatistic();
            }
        }
        mIsInited.countDown();
    }

    public static UsageDataSet getInstance() {
        return sInstance;
    }

    /**
     * Asynchronous: queues the record as unsent, and on overflow upserts the whole buffer in one
     * transaction, times it with DatabaseMonitor, then empties the buffer.
     */
    public void add(final SharkUsage usage) {
        singleService.execute(new Runnable() {
            @Override public void run() {
                try {
                    mIsInited.await();
                    usage.setIsRecentlySended(false);
                    mMemoryCachedQueue.add(usage);
                    if (mMemoryCachedQueue.size() > DB_TRANSACTION_OFFSET) {
                        AbstractDao dao = mDaoSession.getSharkUsageDao();
                        DatabaseMonitor databaseMonitor = DatabaseMonitor.newWithCount("i18n.shark.performance.sharkUsageAdd",
                            mMemoryCachedQueue.size());
                        databaseMonitor.start();
                        dao.insertOrReplaceInTx(mMemoryCachedQueue);
                        databaseMonitor.end();
                        mMemoryCachedQueue.clear();
                    }
                } catch (InterruptedException e) {
                    e.getMessage();
                }
            }
        });
    }

    /**
     * Because the executor runs tasks in order, this count includes every add queued before it:
     * buffered records plus database rows not yet marked sent. Returns 0 if interrupted.
     */
    public long count() {
        long count = 0;
        try {
            count = singleService.submit(new Callable<Long>() {
                @Override public Long call() {
                    try {
                        mIsInited.await();
                        return mMemoryCachedQueue.size() + mDaoSession.getSharkUsageDao().queryBuilder()
                            .where(SharkUsageDao.Properties.IsRecentlySended.eq(false))
                            .buildCount()
                            .count();
                    } catch (InterruptedException e) {
                        e.getMessage();
                    }
                    return 0L;
                }
            }).get();
        } catch (InterruptedException | ExecutionException e) {
            e.getMessage();
        }
        return count;
    }

    /**
     * Asynchronous: marks each given record sent, upserts them so the database keeps them as sent,
     * and drops them from the buffer so a later overflow write does not store them as unsent.
     */
    public void flush(Set<SharkUsage> usages) {
        final Set<SharkUsage> models = usages;
        singleService.execute(new Runnable() {
            @Override public void run() {
                try {
                    mIsInited.await();
                    for (SharkUsage usage : models) {
                        usage.setIsRecentlySended(true);
                    }
                    DatabaseMonitor databaseMonitor = DatabaseMonitor.newWithCount("SharkUsageClear", models.size());
                    databaseMonitor.start();
                    mDaoSession.getSharkUsageDao().insertOrReplaceInTx(models);
                    databaseMonitor.end();
                    mMemoryCachedQueue.removeAll(models);
                } catch (InterruptedException e) {
                    e.getMessage();
                }
            }
        });
    }

    /**
     * Blocks until initialization is done; interruption yields 0.
     */
    public synchronized long getLatestSendTimeStamp() {
        try {
            mIsInited.await();
            return senderStatistic.getLastSendTimeStamp();
        } catch (InterruptedException e) {
            return 0;
        }
    }

    /**
     * Returns all buffered records plus up to count unsent database rows, so the result can exceed
     * count, e.g. 40 buffered and a limit of 300 gives up to 340. Returns an empty set if the task
     * fails or is interrupted.
     */
    public Set<SharkUsage> modelsForCount(int count) {
        final int limit = count;
        HashSet<SharkUsage> usageHashSet = new HashSet<>();
        try {
            Set<SharkUsage> set = singleService.submit(new Callable<Set<SharkUsage>>() {
                @Override public Set<SharkUsage> call() {
                    try {
                        mIsInited.await();
                        Set<SharkUsage> mergedSet = new HashSet<>(mMemoryCachedQueue);
                        mergedSet.addAll(mDaoSession.getSharkUsageDao()
                            .queryBuilder()
                            .where(SharkUsageDao.Properties.IsRecentlySended.eq(false))
                            .limit(limit)
                            .build()
                            .list());
                        return mergedSet;
                    } catch (InterruptedException e) {
                        e.getMessage();
                    }
                    return new HashSet<>();
                }
            }).get();
            usageHashSet.addAll(set);
        } catch (InterruptedException | ExecutionException e) {
            e.getMessage();
            usageHashSet.clear();
        }
        return usageHashSet;
    }

    /**
     * Updates the one statistic object and upserts it, so the stored row follows the latest
     * successful upload.
     */
    public synchronized void refreshSendedTimestamp(long time) {
        try {
            mIsInited.await();
            senderStatistic.setLastSendTimeStamp(time);
            mDaoSession.getSenderStatisticDao().insertOrReplace(senderStatistic);
        } catch (InterruptedException e) {
            e.getMessage();
        }
    }
}
