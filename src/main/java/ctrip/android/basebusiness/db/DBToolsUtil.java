/*
 * Static helpers for the database code: an app-private directory path resolved once, and lenient
 * conversions that return "" or 0 instead of throwing.
 */
package ctrip.android.basebusiness.db;

import android.content.Context;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.StringUtil;

public class DBToolsUtil {
    
    /**
     * Evaluated when the class loads, so FoundationContextHolder.context must already be set by
     * then; getDir creates the directory if it is absent.
     */
    public static final String DB_PATH = FoundationContextHolder.context.getDir("databases", Context.MODE_PRIVATE).getAbsolutePath();
    
    
    public static String objectToString(Object object) {
        String result = "";
        try {
            if (object != null) {
                if (object != null) {
                    result = String.valueOf(object);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Only String input is parsed: "12" gives 12, while "abc" or a non-String object throws inside
     * the try and yields 0.
     */
    public static int objectToInt(Object object) {
        int result = 0;
        try {
            if (object != null) {
                if (!StringUtil.emptyOrNull((String) object)) {
                    result = Integer.valueOf((String) object);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
