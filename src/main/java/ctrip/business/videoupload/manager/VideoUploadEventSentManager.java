/*
 * Adds the task's platform, bizType, channel and filePath to a progress message and broadcasts it
 * under the given event name; any failure while building or sending it is printed and dropped.
 */
package ctrip.business.videoupload.manager;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;

import org.json.JSONObject;

/**
 * Hands upload and compression progress to the pages (CRN and hybrid) that listen for the event
 * by name, with the task's bizType, channel and filePath so a page can tell its uploads apart.
 */
public class VideoUploadEventSentManager {

    public static void sendVideoUploadProgressMessage(String platform, String eventName, JSONObject message,
                                                      String bizType, String channel, String filePath) {
        try {
            // A null message becomes an empty object, but a given one is filled in place, so the
            // caller's object gains these four keys and loses any earlier values under the same
            // names.
            JSONObject event = message == null ? new JSONObject() : message;
            event.put("platform", platform);
            event.put("bizType", bizType);
            event.put("channel", channel);
            event.put("filePath", filePath);
            CtripEventCenter.getInstance().sendMessage(eventName, event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
