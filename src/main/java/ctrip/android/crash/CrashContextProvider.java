/*
 * Abstract hooks that the crash module reads when it builds a report; overriding a default changes
 * what every crash file holds.
 */
package ctrip.android.crash;

import java.util.HashMap;
import java.util.Map;

/**
 * What the app hands the crash module: who the user is, where the app stands and whether crash
 * capture is on. The app implements the four identity members; the rest have working defaults.
 */
public abstract class CrashContextProvider {

    public abstract String getUserId();

    public abstract String getClientID();

    public abstract String getSourceId();

    public abstract boolean isAppOnForeground();

    /**
     * The production switch for crash capture; outside production capture is always on.
     */
    public boolean isCrashOpen() {
        // By default capture stays on in production too.
        return true;
    }

    /**
     * The current page id; empty lets the engine take UBT's current page.
     */
    public String getPageID() {
        return "";
    }

    /**
     * Extra values written into a crash file (pageFlow, crnURL, hybridURL, appForegroundTime).
     */
    public Map<String, Object> extData() {
        // Returns a fresh mutable map on each call, so callers may add entries without affecting
        // other calls.
        return new HashMap<>();
    }

    public Map<String, Object> extDeviceData() {
        return new HashMap<>();
    }

    public String getBuildId() {
        // Defaults to the packaged build id.
        return ctrip.android.basebusiness.env.Package.getPackageBuildID();
    }

    public CrashCatchedListener getCrashCatchedListener() {
        // Null by default, so nothing is notified when a crash is caught.
        return null;
    }

    public interface CrashCatchedListener {
        void cathedCrashCalback();
    }
}
