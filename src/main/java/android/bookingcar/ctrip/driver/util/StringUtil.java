package android.bookingcar.ctrip.driver.util;

/**
 * The driver code's name for the foundation's string helpers.
 */
public class StringUtil extends ctrip.foundation.util.StringUtil {
}
