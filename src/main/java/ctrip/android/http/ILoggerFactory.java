/*
 * trackMonitor takes a monitor name, a numeric value and string tags.
 */
package ctrip.android.http;

import java.util.HashMap;

/**
 * What the HTTP client asks its host for its logs: foreground, monitors, test environment.
 */
public interface ILoggerFactory {

    boolean isAppForeground();

    void trackMonitor(String monitorName, Number value, HashMap<String, String> event);

    boolean isTestEnv();
}
