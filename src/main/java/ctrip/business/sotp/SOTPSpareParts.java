/*
 * Holds a request-sending scheduled executor of at most one thread, plus an in-use flag. The pool
 * reuses a part whose flag is clear; install and uninstall set and clear the flag.
 */
package ctrip.business.sotp;

import androidx.annotation.NonNull;

import ctrip.business.comm.CommLogUtil;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 消耗品，一个循环（SOTP链路准备成功->失败）使用完后需要更换
 */
public class SOTPSpareParts {

    ScheduledThreadPoolExecutor sendRequestQueue;

    private boolean using;

    public SOTPSpareParts() {
        using = false;
        // Threads are named after this part so that each part's sender can be told apart.
        sendRequestQueue = new ScheduledThreadPoolExecutor(0, new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                return new Thread(r, "SOTPConnection:" + SOTPSpareParts.this);
            }
        });
        sendRequestQueue.setMaximumPoolSize(1);
        sendRequestQueue.setKeepAliveTime(10, TimeUnit.SECONDS);
    }

    /**
     * True until install() is called, and true again after uninstall().
     */
    public boolean avaliable() {
        return !using;
    }

    public void install() {
        using = true;
        CommLogUtil.e(SOTPExecutor.TAG, "install SOTPSpareParts:" + this);
    }

    public void uninstall() {
        using = false;
        CommLogUtil.e(SOTPExecutor.TAG, "uninstall SOTPSpareParts:" + this);
    }
}
