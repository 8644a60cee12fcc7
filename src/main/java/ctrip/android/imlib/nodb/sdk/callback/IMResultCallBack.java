/*
 * One method carries every outcome; branch on errorCode before reading the other two arguments.
 */
package ctrip.android.imlib.nodb.sdk.callback;

/**
 * Result of an asynchronous SDK call: a code, the result (null unless the code is SUCCESS) and the
 * exception that ended it, if any.
 */
public interface IMResultCallBack<T> {

    enum ErrorCode {
        SUCCESS, FAILED, EXCEPTION, FINISHED
    }

    void onResult(ErrorCode errorCode, T result, Exception exception);
}
