/*
 * Static logging helper; log checks a debug flag that defaults to false.
 */
package android.bookingcar.ctrip.driver.ohhttp.utils;

public class L {

    private static boolean debug;

    public static void log(String message) {
        if (debug) {
        }
    }
}
