/*
 * Keeps the driver API's base address in a mutable static field and builds the push hub address
 * from it on every call, so reassigning the field moves both addresses.
 */
package android.bookingcar.ctrip.driver.util;

/**
 * Where the driver services talk to: the driver API (driving records) and the order push hub.
 * Not final, so a test or debug build can point them at another server.
 */
public class CarDriverConstant {
    public static String BASE_URL = "https://driver-api.travel.example";

    /** The order push hub, under whatever {@link #BASE_URL} is now. */
    public static String getPushHubUrl() {
        return BASE_URL + "/signalr";
    }
}
