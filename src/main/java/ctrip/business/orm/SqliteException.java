/*
 * The ORM's checked exception, built from a message or wrapping a cause such as a reflection
 * error.
 */
package ctrip.business.orm;

public class SqliteException extends Exception {
    public SqliteException(String message) {
        super(message);
    }

    public SqliteException(Throwable cause) {
        super(cause);
    }
}
