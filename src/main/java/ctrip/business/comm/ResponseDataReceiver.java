/*
 * Reads length-prefixed response frames from a socket on a background thread and hands each one to
 * a ReadResponseCallback. startReceiveIfNeed starts one ReceiverRunnable on a cached thread pool
 * whenever it is given a socket other than the last one it saw. That runnable reads a length, then
 * that many body bytes through CommUtil, and passes the bytes and the elapsed time to
 * invokeResponse, repeating until the socket is no longer open or a read throws. It then calls
 * invokeError exactly once, which turns a SOTPException code into a TaskFailEnum before calling
 * the callback's onError.
 */
package ctrip.business.comm;

import java.io.InputStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;

public class ResponseDataReceiver {

    /**
     * One runnable serves one socket for its whole life, delivering every frame read from it in
     * order. Exceptions thrown by the callback are caught in invokeResponse, so they do not end
     * the read loop.
     */
    class ReceiverRunnable implements Runnable {

        final Socket mSocket;

        /**
         * Holds the exception that ended the loop. It stays null when the loop ends because the
         * socket closed or disconnected, so onError then gets RECEIVE_BODY_FAIL with a null
         * exception.
         */
        Exception e;

        public ReceiverRunnable(Socket socket) {
            mSocket = socket;
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            while (mSocket != null && mSocket.isConnected()
                    && !mSocket.isClosed()) {
                try {
                    // Integer.MAX_VALUE makes each read wait for the next frame without a
                    // practical time limit, since the socket stays idle between responses.
                    mSocket.setSoTimeout(Integer.MAX_VALUE);
                    // Taken before the length is read, so the reported receive time also counts
                    // the wait for the frame to start, not only the body transfer.
                    long tmpStartTime = System.currentTimeMillis();
                    InputStream in = mSocket.getInputStream();
                    int bodyLength = CommUtil.readLength(in);
                    byte[] bytes = CommUtil.readData(in, bodyLength,
                            READ_BUFFER_LENGTH);
                    invokeResponse(bytes, mSocket, bodyLength, System
                            .currentTimeMillis()
                            - tmpStartTime);
                    CommLogUtil.e("AsyncConnetion", "receiveData finish:"
                            + bodyLength);
                } catch (Exception e) {
                    this.e = e;
                    CommLogUtil.e("AsyncConnetion", "receiveData exception:"
                            + e.getMessage());
                    e.printStackTrace();
                    // Leaving the loop on the first failure means invokeError runs once per
                    // socket, however many reads were pending.
                    break;
                }
            }
            invokeError(mSocket, e);
        }

    }

    private static final int READ_BUFFER_LENGTH = 1024;

    /**
     * Compared by reference in startReceiveIfNeed, so a second call with the same socket does not
     * start a second reader.
     */
    private Socket readSocket;

    private ReceiverRunnable currentReceiveRunnable;

    private ExecutorService readResponseQueue;

    private ReadResponseCallback readResponseCallback;

    public ResponseDataReceiver(ReadResponseCallback readResponseCallback) {
        // A cached pool gives each submitted reader its own thread, so a reader blocked on one
        // socket does not hold up the reader for another socket.
        readResponseQueue = java.util.concurrent.Executors.newCachedThreadPool();
        this.readResponseCallback = readResponseCallback;
    }

    private void invokeError(Socket socket, Exception e) {
        try {
            if (readResponseCallback != null) {
                // This is the default: any other exception, and any SOTPException code besides the
                // three mapped below, is reported as RECEIVE_BODY_FAIL.
                TaskFailEnum failType = TaskFailEnum.RECEIVE_BODY_FAIL;
                if (e != null && e instanceof SOTPException) {
                    int code = ((SOTPException) e).code;
                    // map SOTPException codes to task fail types
                    switch (code) {
                        case 10001:
                            failType = TaskFailEnum.DISCONNECT_FAIL;
                            break;
                        case 10002:
                            failType = TaskFailEnum.RECEIVE_LENGTH_FAIL;
                            break;
                        case 10003:
                            failType = TaskFailEnum.EXCEPTION_DISCONNECT;
                            break;
                        default:
                            break;
                    }
                }

                // The exception passed on may be null when the socket closed without a read error.
                readResponseCallback.onError(socket, failType, e);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    private void invokeResponse(byte[] bytes, Socket socket, int bodyLength,
            long receiveBodyTime) {
        try {
            if (readResponseCallback != null) {
                readResponseCallback.onResponse(bytes, socket, bodyLength,
                        receiveBodyTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A different socket replaces readSocket and gets a new reader. The earlier reader is not
     * stopped here and keeps running until its own socket closes or fails.
     */
    public void startReceiveIfNeed(Socket socket) {
        if (readSocket != socket) {
            CommLogUtil.e("AsyncConnetion", "startReceive newRunnable");
            readSocket = socket;
            currentReceiveRunnable = new ReceiverRunnable(socket);
            readResponseQueue.submit(currentReceiveRunnable);
        }
    }

    public interface ReadResponseCallback {

        void onResponse(byte[] bytes, Socket socket, int bodyLength,
                long receiveBodyTime);

        void onError(Socket socket, TaskFailEnum failType, Exception e);

    }
}
