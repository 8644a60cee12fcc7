/*
 * Turns a throwable into the text printStackTrace would print, including any causes. A null
 * throwable gives an empty string.
 */
package ctrip.foundation.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常信息
 */
public class ExceptionUtil {

    /**
     * 异常及其堆栈的文本
     */
    public static String getExceptionDetailInfor(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
