/*
 * The static d, e and i methods each accept a message and do nothing.
 */
package ctrip.business.videoupload.util;

public class VideoUploadLogUtil {

    private static final String LOG_KEY = "videoUpload";

    public static void d(String log) {
    }

    public static void e(String log) {
    }

    public static void i(String log) {
    }
}
