/*
 * Singleton that tracks in-flight requests by token and runs their tasks on background threads.
 * nowExeNames maps each running token to a one-slot response queue that DataReadThread polls, and
 * dataThreadMap maps a token to the DataReadThread waiting on it. Both maps are Hashtables, and
 * DataReadThread removes both entries when it finishes. executeSenderTask can refuse a token whose
 * queue entry still exists, which blocks duplicate requests for the same token.
 */
package ctrip.android.basebusiness.sotp;

import android.os.Handler;
import android.os.Message;

import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

public class ThreadPool {
    private Map<String, ArrayBlockingQueue<ResponseModel>> nowExeNames = new Hashtable<String, ArrayBlockingQueue<ResponseModel>>(); // 正在执行请求名
    /**
     * Maps a token to the last reader thread started for it; a later getResponseModel call with
     * the same token replaces the entry.
     */
    private Map<String, DataReadThread> dataThreadMap = new Hashtable<String, DataReadThread>();


    private ThreadPool() {
    }

    /**
     * The holder class makes class initialization create the instance lazily and thread-safely on
     * the first getInstance call.
     */
    public static class ThreadPoolHolder {
        private static final ThreadPool INSTANCE = new ThreadPool();
    }

    public static ThreadPool getInstance() {
        return ThreadPoolHolder.INSTANCE;
    }

    /**
     * Creates a queue of capacity 1 only when the token has none, so repeated calls keep the
     * existing queue and any response in it.
     */
    private synchronized void putExeNameForSender(SenderTask task) {
        String token = task.getToken();
        ArrayBlockingQueue<ResponseModel> queue = nowExeNames.get(token);
        if (queue == null)
            nowExeNames.put(token, new ArrayBlockingQueue<ResponseModel>(1));
    }

    public void execute(Runnable thread) {
        ThreadUtils.runOnBackgroundThread(thread);
    }

    /**
     * 执行SenderTask
     *
     * @param token         保存多线程标识
     * @param task
     * @param beConsiderJam 是否检查同一标识的任务正在执行
     * @return true - 有任务执行，false - 有正在执行任务，不再执行
     */
    public boolean executeSenderTask(String token, SenderTask task, boolean beConsiderJam) {
        // With beConsiderJam false, no check is made and no queue is registered, so a
        // DataReadThread for that token finds no entry and delivers nothing.
        if (beConsiderJam)if (!isExecutable(token))
            return false;

        if (beConsiderJam)
            putExeNameForSender(task);
        execute(task);

        return true;
    }


    public DataReadThread findDataThread(String token) {
        // A null token is looked up as the empty string.
        if (token == null) {
            token = "";
        }
        return dataThreadMap.get(token);
    }

    public Map<String, ArrayBlockingQueue<ResponseModel>> getNowExeNames() {
        return nowExeNames;
    }

    public void getResponseModel(String token, Handler handler, Message message) {
        getResponseModel(token, handler, message, null);
    }


    /**
     * A token is executable only when it is non-null and has no queue entry; a null token returns
     * false.
     */
    public boolean isExecutable(String token) {
        if (token == null) {
            return false;
        }
        ArrayBlockingQueue<ResponseModel> domain = nowExeNames.get(token);

        if (domain == null) {
            return true;
        }
        return false;
    }

    public void removeResponseModel(String token) {
        if (dataThreadMap != null && token != null) {
            if (dataThreadMap.containsKey(token)) {
                dataThreadMap.remove(token);
            }


        }
    }

    /**
     * Each call starts a new DataReadThread and registers it under the token so that
     * findDataThread can find it.
     */
    public void getResponseModel(String token, Handler handler, Message message, DataReadThreadCallBack dataReadThreadCallBack) {
        DataReadThread dataReadThread = new DataReadThread(token, handler, message, dataReadThreadCallBack);
        dataReadThread.start();
        dataThreadMap.put(token, dataReadThread);
    }

}
