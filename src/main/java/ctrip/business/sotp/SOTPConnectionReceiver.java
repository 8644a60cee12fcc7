/*
 * Reads length-prefixed frames from a socket on a pooled background thread and passes each frame,
 * then one final error, to a single callback. startReceiveIfNeed submits a new ReceiverRunnable
 * only when it is given a socket other than the last one. The runnable reads a length and then
 * that many bytes, again and again, until the socket closes or a read throws. It then reports once
 * through invokeError, which maps SOTPException codes to TaskFailEnum values. Exceptions from the
 * callback are caught and printed, so they never end the read loop.
 */
package ctrip.business.sotp;

import android.os.Process;

import androidx.annotation.NonNull;

import ctrip.business.comm.CommLogUtil;
import ctrip.business.comm.CommUtil;
import ctrip.business.comm.TaskFailEnum;

import java.io.InputStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 连接接收线程管理器
 */
public class SOTPConnectionReceiver {

    /**
     * Chunk size passed to CommUtil.readData when reading a frame body.
     */
    private static final int READ_BUFFER_LENGTH = 1024;

    /**
     * 执行接收线程的线程池
     */
    private ExecutorService readResponseQueue = new ThreadPoolExecutor(0, 5,
            5L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new ThreadFactory() {
                // The pool has no core threads, at most 5 and an unbounded queue, so
                // ThreadPoolExecutor starts a thread only when none is running. A second receive
                // loop waits in the queue until the current loop ends.
                @Override
                public Thread newThread(@NonNull Runnable r) {
                    return new Thread(r, "SOTPConnectionReceiver:" + SOTPConnectionReceiver.this);
                }
            });
    /**
     * The socket of the last submitted loop, compared by reference in startReceiveIfNeed.
     */
    private Socket readSocket;
    /**
     * 当前的接收任务
     */
    private ReceiverRunnable currentReceiveRunnable;

    /**
     * 接收数据回调方法
     */
    private ReadResponseCallback readResponseCallback;

    /**
     * 响应回调接口
     */
    public interface ReadResponseCallback {

        /**
         * 接收数据成功
         *
         * @param bytes
         * @param socket
         * @param len
         * @param time
         */
        void onResponse(byte[] bytes, Socket socket, int len, long time);

        /**
         * 接收数据失败
         *
         * @param socket
         * @param taskFailEnum
         * @param exception
         */
        void onError(Socket socket, TaskFailEnum taskFailEnum, Exception exception);

    }

    class ReceiverRunnable implements Runnable {

        final Socket socket;
        /**
         * Stays null when the loop ends because the socket closed without a throw; invokeError
         * then reports RECEIVE_BODY_FAIL with a null exception.
         */
        Exception exception;

        public ReceiverRunnable(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            Process
                    .setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            while (socket != null && socket.isConnected() && !socket.isClosed()) {
                try {
                    // Integer.MAX_VALUE milliseconds is about 24.8 days, so each read blocks until
                    // data arrives or the socket fails.
                    socket.setSoTimeout(Integer.MAX_VALUE);
                    long time1 = System.currentTimeMillis();
                    InputStream is = socket.getInputStream();
                    int len = CommUtil.readLength(is);
                    byte[] bytes = CommUtil.readData(is, len, READ_BUFFER_LENGTH);
                    // The elapsed time counts from before the length read, so it includes idle
                    // time spent waiting for the frame to start.
                    invokeResponse(bytes, socket, len,
                            System.currentTimeMillis() - time1);
                    CommLogUtil.e(SOTPExecutor.TAG, "receiveData finish:" + len);
                    // 长链接，读取数据后不能结束，否则接收连接就中断了
                } catch (Exception e) {
                    exception = e;
                    CommLogUtil.e(SOTPExecutor.TAG, "receiveData exception:" + e.getMessage());
                    e.printStackTrace();
                    // Any read failure ends the loop for good; a new loop starts only when
                    // startReceiveIfNeed gets a different socket.
                    break;
                }
            }
            // Reached on every exit from the loop, so each loop reports exactly one error.
            invokeError(socket, exception);

        }
    }

    private void invokeError(Socket socket, Exception exception) {
        try {
            if (readResponseCallback != null) {
                // RECEIVE_BODY_FAIL is the default for a null exception, for other exception types
                // and for SOTPException codes not listed below.
                TaskFailEnum taskFailEnum = TaskFailEnum.RECEIVE_BODY_FAIL;
                if (exception != null && exception instanceof ctrip.business.comm.SOTPException) {
                    switch (((ctrip.business.comm.SOTPException) exception).code) {
                        case 10001:
                            // 主动断开链路
                            taskFailEnum = TaskFailEnum.DISCONNECT_FAIL;
                            break;
                        case 10002:
                            taskFailEnum = TaskFailEnum.RECEIVE_LENGTH_FAIL;
                            break;
                        case 10003:
                            // 被动直接断开链路(如连接主动断开、连接报错需要释放链路)
                            taskFailEnum = TaskFailEnum.EXCEPTION_DISCONNECT;
                            break;
                    }
                }
                readResponseCallback.onError(socket, taskFailEnum, exception);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions from the callback are swallowed so that the read loop goes on to the next frame.
     */
    private void invokeResponse(byte[] bytes, Socket socket, int len, long time) {
        try {
            if (readResponseCallback != null) {
                readResponseCallback.onResponse(bytes, socket, len, time);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setReadResponseCallback(ReadResponseCallback readResponseCallback) {
        this.readResponseCallback = readResponseCallback;
    }

    public void startReceiveIfNeed(Socket socket) {
        // Passing the same socket again does nothing. A new socket replaces readSocket, but the
        // old loop runs until its own socket closes or fails.
        if (readSocket != socket) {
            CommLogUtil.e(SOTPExecutor.TAG, "startReceive newRunnable");
            readSocket = socket;
            currentReceiveRunnable = new ReceiverRunnable(readSocket);
            readResponseQueue.submit(currentReceiveRunnable);
        }
    }
}
