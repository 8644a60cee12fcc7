/*
 * Turns SELECT and INSERT SQL into a monitoring key of the form "operation:table"; anything
 * unmatched gives "".
 */
package com.ctrip.ibu.localization.dbcore;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlMonitorKeyGen {
    private static String joinKey(String op, String tableName) {
        String monitorKey = "";
        if (!(TextUtils.isEmpty(op) || TextUtils.isEmpty(tableName))) {
            monitorKey = op + ":" + tableName;
        }
        return monitorKey;
    }

    /**
     * 根据命令行型SQL生成监控key
     */
    public static String buildMonitorKey(String sql) {
        if (TextUtils.isEmpty(sql))
            return "";
        Matcher matcher;
        // select
        Pattern pattern = Pattern.compile("(SELECT|select).*(FROM|from)\\s+\"?(\\w+)\"?(\\s+)\\.*");
        // The keyword must be all upper or all lower case, and whitespace must follow the table
        // name. The greedy .* picks the last FROM: "INSERT INTO a SELECT x FROM b WHERE y" gives
        // "SELECT:b", while "select x from t" gives "".
        matcher = pattern.matcher(sql);
        if (matcher.find()) {
            return joinKey(matcher.group(1), matcher.group(3));
        }
        // insert
        pattern = Pattern
                .compile("(INSERT|insert)\\s+(INTO|into)\\s+\"?(\\w+)\"?\\s*\\(\\.*");
        // Quotes around the table name are optional, so "insert into t(a) values(1)" gives
        // "insert:t"; the operation keeps its original case.
        matcher = pattern.matcher(sql);
        if (matcher.find()) {
            return joinKey(matcher.group(1), matcher.group(3));
        }
        return "";
    }
}
