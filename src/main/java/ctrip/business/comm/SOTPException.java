/*
 * An exception carrying a numeric code as well as its message.
 */
package ctrip.business.comm;

/** A failure reading a SOTP frame; the code tells which part (10001 EOF, 10002 length, 10003 read). */
public class SOTPException extends Exception {
    /**
     * Final and set by both constructors, so the code cannot change after construction; the second
     * constructor also keeps the underlying cause.
     */
    public final int code;

    public SOTPException(int code, String message) {
        super(message);
        this.code = code;
    }

    public SOTPException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }
}
