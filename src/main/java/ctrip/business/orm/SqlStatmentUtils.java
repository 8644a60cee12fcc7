/*
 * Builds SQLite statement text by string concatenation rather than bound arguments.
 * createInsertStatment and createUpdateStatment turn a column map into SQL, and
 * appendWhereStatment and getWhereStatment add equality conditions joined by and, all quoting
 * strings through escapeQuote. replaceSelectionArgsFromSql fills #name# and |name| placeholders in
 * a template, which getSqlByName can fetch from string resources. When the text contains like,
 * string values go through the like helpers, so wildcards written around a placeholder end up
 * inside the quoted literal.
 */
package ctrip.business.orm;

import android.content.Context;
import android.text.TextUtils;

import ctrip.foundation.util.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlStatmentUtils {
    private static final String NOQOTE_FALG = "|";
    private static final String PARAM_FALG = "#";
    /**
     * Group 1 captures the name between a pair of marks; a name cannot contain its own mark, and
     * matches do not overlap, so #a##b# yields a and b.
     */
    private static final String SQL_PARA_MARK_NOQUOTE = "\\|([^\\|]+)\\|";
    private static final String SQL_PARA_MARK_PARAM = "#([^\\#]+)#";
    private static final String TAG = "SqlStatmentUtils";
    public static final String WHERE = "where";
    public static final String LIKE = "like";

    // doubles single quotes so a string value stays inside its SQL literal
    private static String escapeQuote(Object value) {
        return value.toString().replace("'", "''");
    }

    /**
     * Each column and its value are appended in the same pass, so both lists keep keySet order;
     * the last comma of each becomes the closing parenthesis. Example: {s="it's", n=3} gives
     * insert into 'T' (s,n) values ('it''s',3), in map order. A null value is written as '' (empty
     * text), not NULL.
     */
    public static String createInsertStatment(String tablename, Map<String, Object> colmnValueList) {
        StringBuffer columns = new StringBuffer("insert into '" + tablename + "' (");
        StringBuffer values = new StringBuffer(" values (");
        for (String column : colmnValueList.keySet()) {
            columns.append(column + ",");
            Object value = colmnValueList.get(column);
            if (value instanceof String) {
                values.append("'" + escapeQuote(value) + "',");
            } else if (value == null) {
                values.append("'',");
            } else {
                values.append(value + ",");
            }
        }
        return columns.toString().replaceAll(",$", ")") + values.toString().replaceAll(",$", ")");
    }

    /**
     * Emits only the set list, with no where clause. Example: {a=1, b="x"} gives update  'T' set a
     * = 1,b = 'x' once the trailing comma is removed.
     */
    public static String createUpdateStatment(String tablename, Map<String, Object> colvaluelist) {
        StringBuffer buf = new StringBuffer("update  '" + tablename + "' set ");
        for (String column : colvaluelist.keySet()) {
            Object value = colvaluelist.get(column);
            if (value instanceof String) {
                buf.append(column + " = '" + escapeQuote(value) + "',");
            } else if (value == null) {
                buf.append(column + " = '',");
            } else {
                buf.append(column + " = " + value + ",");
            }
        }
        return buf.toString().replaceAll(",$", "");
    }

    /**
     * getIdentifier returns 0 when the app's own package has no string resource with this name,
     * which becomes a SqliteException.
     */
    public static String getSqlByName(Context context, String name) throws SqliteException {
        if (context == null || TextUtils.isEmpty(name)) {
            LogUtil.d(TAG, "参数context或sql name为null或empty!");
            throw new SqliteException("参数context或sql name为null或empty!");
        }
        int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (resId != 0) {
            return context.getString(resId);
        }
        LogUtil.e(TAG, "参数sqlname[" + name + "]不存在!");
        throw new SqliteException("参数sqlname[" + name + "]不存在!");
    }

    /**
     * Changes the caller's buffer in place and returns its text with the final and removed.
     * Example: {id=3} turns "select * from t" into "select * from t where id = 3 ", keeping a
     * trailing space.
     */
    public static String appendWhereStatment(StringBuffer stateBuffer, Map<String, Object> whereParams) throws SqliteException {
        if (stateBuffer == null) {
            throw new SqliteException("参数sql为null!");
        } else if (whereParams == null || whereParams.isEmpty()) {
            throw new SqliteException("参数map params为null或empty!");
        } else {
            String state = "";
            if (whereParams.keySet().size() > 0) {
                stateBuffer.append(" where ");
                for (String key : whereParams.keySet()) {
                    Object value = whereParams.get(key);
                    if (value instanceof String) {
                        stateBuffer.append(key + " = '" + escapeQuote(value) + "' and ");
                    } else if (value == null) {
                        stateBuffer.append(key + " = '' and ");
                    } else {
                        stateBuffer.append(key + " = " + value + " and ");
                    }
                }
                state = stateBuffer.toString().replaceAll("and $", "");
            }
            return state;
        }
    }

    /**
     * Returns sql unchanged unless it contains where in all lower or all upper case; upper case
     * wins when both appear.
     */
    public static String getWhereStatment(String sql, Map<String, Object> whereMap) throws SqliteException {
        String[] split;
        boolean hasLowerWhere = sql.contains(WHERE);
        boolean hasUpperWhere = sql.contains(WHERE.toUpperCase());
        if (!(hasLowerWhere || hasUpperWhere)) {
            return sql;
        }
        if (hasUpperWhere) {
            split = sql.split(WHERE.toUpperCase());
        } else {
            split = sql.split(WHERE);
        }
        // split drops trailing empty strings, so a statement ending in where gives one piece and
        // also comes back unchanged.
        if (split.length <= 1) {
            return sql;
        }
        StringBuffer whereState = new StringBuffer(split[1]);
        return split[0] + appendWhereStatment(whereState, whereMap);
    }

    /**
     * Case-sensitive test for like or LIKE, so Like is not found, while any identifier containing
     * like is.
     */
    private static boolean hasLike(String sql) {
        boolean hasLike = sql.contains(LIKE);
        if (!hasLike) {
            return sql.contains(LIKE.toUpperCase());
        }
        return hasLike;
    }

    /**
     * The slash pass runs first, turning /#k#/ into '%v%'; then the % and _ passes run. Example:
     * name like #n#% with n=ab misses the slash forms and becomes name like 'ab%'.
     */
    private static String replaceLike(String sql, String key, Object value) {
        String sql1 = replaceLikeParams(sql, "/", "%", key, value);
        String[] wildCards = new String[]{"%", "_"};
        for (int i = 0; i < 2; i++) {
            sql1 = replaceLikeParams(sql1, wildCards[i], key, value);
        }
        return sql1;
    }

    /**
     * Tries the wildcard on both sides, then before, then after the placeholder, and replaces only
     * the first shape found, moving the wildcard inside the quotes; with no wildcard, bare #k#
     * becomes 'v'.
     */
    private static String replaceLikeParams(String sql, String wildCard, String key, Object value) {
        String likePercent_sharp_percent = wildCard + PARAM_FALG + key + PARAM_FALG + wildCard;
        String likeKeyWord_sharp_begin = wildCard + PARAM_FALG + key + PARAM_FALG;
        String likeKeyWord_sharp_end = PARAM_FALG + key + PARAM_FALG + wildCard;
        String sqlStatment;
        if (sql.contains(likePercent_sharp_percent)) {
            sqlStatment = sql.replace(likePercent_sharp_percent, "'" + wildCard + value + wildCard + "'");
        } else if (sql.contains(likeKeyWord_sharp_begin)) {
            sqlStatment = sql.replace(likeKeyWord_sharp_begin, "'" + wildCard + value + "'");
        } else if (sql.contains(likeKeyWord_sharp_end)) {
            sqlStatment = sql.replace(likeKeyWord_sharp_end, "'" + value + wildCard + "'");
        } else {
            sqlStatment = sql.replace(PARAM_FALG + key + PARAM_FALG, "'" + value + "'");
        }
        return sqlStatment;
    }

    // #name# is replaced by the quoted value, |name| by the raw value
    public static String replaceSelectionArgsFromSql(String sql, Map<String, Object> selectionArgs) throws SqliteException {
        // Empty arguments return sql before it is checked, so even an empty template passes
        // through.
        if (selectionArgs == null || selectionArgs.isEmpty()) {
            return sql;
        }
        if (TextUtils.isEmpty(sql)) {
            LogUtil.d(TAG, "参数sql,或param map为null或empty");
            throw new SqliteException("参数sql,或param map为null或empty");
        }
        // Example: select * from t where id = #id# order by |col| with {id="a'b", col="name"}
        // becomes select * from t where id = 'a''b' order by name.
        String sqlStatment = sql;
        boolean hasLikeKeyWord = hasLike(sqlStatment);
        // Both maps are keyed by names found in the template; a name missing from selectionArgs
        // maps to null, so a #name# becomes ''.
        Map<String, Object> params = sqlMatcherReplaceMap(sqlStatment, SQL_PARA_MARK_PARAM, selectionArgs);
        Map<String, Object> noQuoteParam = sqlMatcherReplaceMap(sqlStatment, SQL_PARA_MARK_NOQUOTE, selectionArgs);
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (sqlStatment.contains(key)) {
                    if (value instanceof String) {
                        // If like appears anywhere in the statement, every string value goes
                        // through replaceLike.
                        if (hasLikeKeyWord) {
                            sqlStatment = replaceLike(sqlStatment, key, escapeQuote(value));
                        } else {
                            sqlStatment = sqlStatment.replace(PARAM_FALG + key + PARAM_FALG, "'" + escapeQuote(value) + "'");
                        }
                    } else if (value == null) {
                        sqlStatment = sqlStatment.replace(PARAM_FALG + key + PARAM_FALG, "''");
                    } else {
                        sqlStatment = sqlStatment.replace(PARAM_FALG + key + PARAM_FALG, value + "");
                    }
                } else {
                    throw new SqliteException("参数param[" + key + "]不在sql[" + sqlStatment + "]中，或以替换！");
                }
            }
        }
        if (noQuoteParam != null && !noQuoteParam.isEmpty()) {
            for (String key2 : noQuoteParam.keySet()) {
                Object value2 = noQuoteParam.get(key2);
                if (sqlStatment.contains(key2)) {
                    // Values are concatenated unquoted and unescaped, so a missing argument
                    // becomes the text null.
                    sqlStatment = sqlStatment.replace(NOQOTE_FALG + key2 + NOQOTE_FALG, value2 + "");
                } else {
                    throw new SqliteException("参数param[" + key2 + "]不在sql[" + sqlStatment + "]中，或以替换！");
                }
            }
        }
        return sqlStatment;
    }

    private static Map<String, Object> sqlMatcherReplaceMap(String sql, String regex, Map<String, Object> selectionArgs) {
        Map<String, Object> paramMap = new HashMap();
        Matcher inputMatcher = Pattern.compile(regex).matcher(sql);
        while (inputMatcher.find()) {
            String param = inputMatcher.group(1).trim();
            paramMap.put(param, selectionArgs.get(param));
        }
        return paramMap;
    }

    /**
     * The marker written in the template (astrisk) differs from the wildcard emitted (likeChar),
     * and with no marker around the placeholder nothing changes, leaving bare #k# for the later
     * passes.
     */
    private static String replaceLikeParams(String sql, String astrisk, String likeChar, String key, Object value) {
        String like_astrisk_begin_sharp = astrisk + PARAM_FALG + key + PARAM_FALG + astrisk;
        String like_astrisk_phrase_sharp = astrisk + PARAM_FALG + key + PARAM_FALG;
        String like_sharp_end_astrisk = PARAM_FALG + key + PARAM_FALG + astrisk;
        if (sql.contains(like_astrisk_begin_sharp)) {
            sql = sql.replace(like_astrisk_begin_sharp, "'" + likeChar + value + likeChar + "'");
        } else if (sql.contains(like_astrisk_phrase_sharp)) {
            sql = sql.replace(like_astrisk_phrase_sharp, "'" + likeChar + value + "'");
        } else if (sql.contains(like_sharp_end_astrisk)) {
            sql = sql.replace(like_sharp_end_astrisk, "'" + value + likeChar + "'");
        }
        return sql;
    }
}
