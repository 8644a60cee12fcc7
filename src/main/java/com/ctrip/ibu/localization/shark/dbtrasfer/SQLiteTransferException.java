/*
 * Checked exception raised when the database directory cannot be prepared or both copy attempts
 * fail, so that transfer can report a failed copy and return false.
 */
package com.ctrip.ibu.localization.shark.dbtrasfer;

public class SQLiteTransferException extends Exception {

    public SQLiteTransferException(String message, Throwable cause) {
        super(message, cause);
    }


    public SQLiteTransferException(String message) {
        super(message);
    }

    public SQLiteTransferException(Throwable cause) {
        super(cause);
    }
}
