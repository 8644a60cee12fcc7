/*
 * Base for a request run on the pool. run calls send, then looks up the queue that ThreadPool
 * keeps under this task's token and offers the outcome to it, which hands the outcome to whatever
 * reads that queue.
 */
package ctrip.android.basebusiness.sotp;

import ctrip.android.basebusiness.sotp.models.ResponseModel;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * One request run on the pool by ThreadPool.executeSenderTask: it sends, then hands its outcome to
 * the DataReadThread waiting on the same token.
 */
public abstract class SenderTask implements Runnable {

    private final String token;

    public SenderTask(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    /**
     * Sends the request and returns its outcome.
     */
    protected abstract ResponseModel send();

    @Override
    public void run() {
        ResponseModel model = send();
        ArrayBlockingQueue<ResponseModel> queue = ThreadPool.getInstance().getNowExeNames().get(token);
        // With no queue for the token, or a null outcome, nothing is delivered; offer also returns
        // false at once, without blocking, if the queue is full.
        if (queue != null && model != null) {
            queue.offer(model);
        }
    }
}
