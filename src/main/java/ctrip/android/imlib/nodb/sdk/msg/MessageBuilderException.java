/*
 * Checked exception for rejected message-builder arguments; the cause text is kept in its own
 * field and read through getErrorCause.
 */
package ctrip.android.imlib.nodb.sdk.msg;

/**
 * @Description: 消息的Builder构造异常
 *
 */

public class MessageBuilderException extends Exception {

    private static final long serialVersionUID = 1L;

    private String mCause;

    public MessageBuilderException(String errorCause) {
        this.mCause = errorCause;
    }

    public String getErrorCause() {
        return mCause;
    }
}
