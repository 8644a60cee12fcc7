/*
 * Implements ILog over Android's logcat. Every level goes through printLog, which formats the
 * arguments, prefixes the caller's file name, line and thread id, and prints at the chosen
 * priority. json and xml first try to reindent their text; if that fails they use the raw input.
 * Both then log at debug level.
 */
package android.common.lib.logcat;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Detailed logger: writes to logcat with the calling file, line and thread, and pretty-prints
 * JSON and XML.
 */
public class LogDetail implements ILog {

    private String formatMessage(String message) {
        // Same depth as LogSimple: skips getStackTrace, Helper, this class and L.
        StackTraceElement info = Helper.getStackTraceElement(8);
        // Drops the .java ending, so a frame gives a prefix like "[OrderPage:42] "; when no frame
        // is found, the prefix is empty.
        String where = info == null ? "" : "[" + String.valueOf(info.getFileName()).replace(".java", "") + ":" + info.getLineNumber() + "] ";
        return where + "ThreadID:" + Helper.getThreadId() + " " + message;
    }

    private void printLog(int type, String tag, String format, Object... args) {
        // Empty or null text logs nothing.
        if (TextUtils.isEmpty(format)) {
            return;
        }
        try {
            // Formats only when there are arguments, so a message holding a bare % and no
            // arguments is printed as it is.
            String message = args != null && args.length > 0 ? String.format(format, args) : format;
            Log.println(type, tag, formatMessage(message));
        } catch (Exception e) {
            Log.e(tag, "log format failed", e);
        }
    }

    @Override
    public void d(String tag, String format, Object... args) {
        printLog(Log.DEBUG, tag, format, args);
    }

    @Override
    public void e(String tag, String format, Object... args) {
        printLog(Log.ERROR, tag, format, args);
    }

    @Override
    public void exception(String tag, Throwable throwable) {
        // The whole stack trace becomes the format with no arguments, so any % signs in it are
        // never read as format specifiers.
        printLog(Log.ERROR, tag, throwable == null ? "throwable is null" : Log.getStackTraceString(throwable));
    }

    @Override
    public void i(String tag, String format, Object... args) {
        printLog(Log.INFO, tag, format, args);
    }

    @Override
    public void json(String tag, String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // Only the first character decides: "{" is parsed as an object, "[" as an array, and
        // anything else goes out untouched.
        String text = json.trim();
        try {
            if (text.startsWith("{")) {
                // Reindents with four spaces per level.
                text = new JSONObject(text).toString(4);
            } else if (text.startsWith("[")) {
                text = new JSONArray(text).toString(4);
            }
        } catch (Exception e) {
            // not valid JSON: logged as given
        }
        printLog(Log.DEBUG, tag, text);
    }

    @Override
    public void v(String tag, String format, Object... args) {
        printLog(Log.VERBOSE, tag, format, args);
    }

    @Override
    public void w(String tag, String format, Object... args) {
        printLog(Log.WARN, tag, format, args);
    }

    @Override
    public void xml(String tag, String xml) {
        if (TextUtils.isEmpty(xml)) {
            return;
        }
        String text = xml;
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Turns on indenting, and the next property sets it to two spaces per level.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            StringWriter writer = new StringWriter();
            transformer.transform(new StreamSource(new StringReader(xml)), new StreamResult(writer));
            // Replaces the input with the reindented text only if the transform completed.
            text = writer.toString();
        } catch (Exception e) {
            // not valid XML: logged as given
        }
        printLog(Log.DEBUG, tag, text);
    }
}
