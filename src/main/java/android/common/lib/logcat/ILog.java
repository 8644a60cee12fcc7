/*
 * Logging contract that L calls for both its simple and detailed loggers: one method per level
 * taking printf-style arguments, plus separate entry points for exceptions, JSON and XML.
 */
package android.common.lib.logcat;

public interface ILog {
    public void d(String tag, String format, Object... args);

    public void e(String tag, String format, Object... args);

    public void exception(String tag, Throwable throwable);

    public void i(String tag, String format, Object... args);

    public void json(String tag, String json);// 仅限使用详细日志

    public void v(String tag, String format, Object... args);

    public void w(String tag, String format, Object... args);

    public void xml(String tag, String xml);// 仅限使用详细日志
}
