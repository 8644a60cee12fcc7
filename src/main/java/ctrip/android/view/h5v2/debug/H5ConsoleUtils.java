/*
 * Wraps a console line in a JSON object under the log key and sends it on the H5ConsoleLogEvent
 * tag. printLogInfo, by contrast, only writes the line to the debug log.
 */
package ctrip.android.view.h5v2.debug;

import org.json.JSONException;
import org.json.JSONObject;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.foundation.util.LogUtil;

/**
 * The H5 debug console: logs are sent as events that the H5 page's console view appends.
 */
public class H5ConsoleUtils {
    public static final String Event_Tag = "H5ConsoleLogEvent";
    public static final String Event_log = "log";

    public static void sendConsoleLog(String log) {
        try {
            JSONObject object = new JSONObject();
            object.put(Event_log, log);
            // Every listener registered for Event_Tag receives the object, for example {"log":
            // "hello"}.
            CtripEventCenter.getInstance().sendMessage(Event_Tag, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void printLogInfo(String log) {
        // Goes to the debug log under the H5Console tag; no event is sent, so the page's console
        // does not show it.
        LogUtil.d("H5Console", log);
    }
}
