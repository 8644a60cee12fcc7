/*
 * Each method gets the instance manager that raised the error, a message, the JS stack and an id;
 * updateExceptionMessage carries a new message for an id.
 */
package ctrip.crn.error;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReadableArray;

/**
 * Told of the errors that the JS side of a CRN instance reports.
 */
public interface CRNErrorReportListener {
    void reportFatalException(ReactInstanceManager manager, String errorMessage, ReadableArray jsStack, int exceptionId);

    void reportSoftException(ReactInstanceManager manager, String errorMessage, ReadableArray jsStack, int exceptionId);

    void updateExceptionMessage(ReactInstanceManager manager, String newMessage, ReadableArray jsStack, int id);
}
