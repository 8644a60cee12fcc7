/*
 * Gathers SDK errors and reports them as malfunction events through UBTMobileAgent. Ordinary
 * errors are counted per distinct Error by logError and flushed with their counts by sendErrors,
 * which then empties the map. Fatal errors bypass counting: each distinct one is built and sent at
 * once through SendDataUtils, and the set that remembers sent ones is emptied after it passes 20
 * entries. Every method catches Throwable, so a failure while reporting is only logged.
 */
package com.ctrip.ubt.mobilev2.common;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.MalfunctionType;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobilev2.upload.SendDataUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ErrorHandler {
    private final static String LOG_TAG = "UBTMobileAgent-" + ErrorHandler.class.getSimpleName();

    /**
     * ConcurrentHashMap rejects null keys, hence the null check in logError; keys are matched by
     * Error's equals and hashCode.
     */
    private Map<Error, Integer> errorMap = new ConcurrentHashMap<Error, Integer>();

    private HashSet<Error> fatalError = new HashSet<Error>();

    private final static int MAX_MAP_SIZE = 20;

    public static ErrorHandler getInstance() {
        return ErrorHandlerHolder.INSTANCE;
    }

    public void logError(Error error) {
        try {
            if (error != null) {
                // Logging an equal error three times leaves a count of 3, which sendErrors passes
                // as one report with count 3.
                Integer count = errorMap.get(error);
                if (count != null) {
                    errorMap.put(error, count.intValue() + 1);
                } else {
                    errorMap.put(error, 1);
                }
            }
        } catch (Throwable e) {
            LogCatUtil.e(LOG_TAG, e.getMessage(), e);
        }
    }

    public void sendErrors() {
        try {
            if (!errorMap.isEmpty()){
                Iterator<Map.Entry<Error, Integer>> iterator = errorMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Error, Integer> item = iterator.next();
                    Error error = item.getKey();
                    int count = item.getValue();
                    if (error != null) {
                        UBTMobileAgent.getInstance().sendMalfunction(MalfunctionType.Error.ordinal(), "sdk_error_normal", error.getMessage(), error.getStackString(), error.getDomain(), count, error.toUserData());
                    }
                }
                // Cleared after every entry has been passed on, so the next flush counts from
                // zero.
                errorMap.clear();
            }
        } catch (Throwable e) {
            LogCatUtil.e(LOG_TAG, e.getMessage(), e);
        }
    }


    public void sendFatalErrors(Error error) {
        try {
            // An error already in the set is not sent again until the set is cleared.
            if (error != null && !fatalError.contains(error)) {

                Message msg = UBTMobileAgent.getInstance().directlySendMalfunction(MalfunctionType.Error.ordinal(), "sdk_error_fatal", error.getMessage(), error.getStackString(), error.getDomain(), 1, error.toUserData());
                List<Message> list = new ArrayList<Message>();
                list.add(msg);
                new SendDataUtils().directlySend(list);
                fatalError.add(error);
            }

            // Once more than 20 distinct errors are held, e.g. right after the 21st is sent, the
            // set is emptied and earlier errors can be sent again.
            if (fatalError.size() > MAX_MAP_SIZE) {
                fatalError.clear();
            }
        } catch (Throwable e) {
            LogCatUtil.e(LOG_TAG, e.getMessage(), e);
            e.printStackTrace();
        }

    }


    private static class ErrorHandlerHolder {
        private static final ErrorHandler INSTANCE = new ErrorHandler();
    }

}
