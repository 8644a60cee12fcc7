/*
 * Unchecked exception of the serialization code; SerializeWriter.writeInt throws it when a number
 * needs more digits than its width allows.
 */
package ctrip.business.handle;

public class SerializeException extends RuntimeException {
    public SerializeException(String message) {
        super(message);
    }

    public SerializeException(String message, Throwable cause) {
        super(message, cause);
    }
}
