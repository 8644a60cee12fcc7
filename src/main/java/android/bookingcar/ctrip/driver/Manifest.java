/*
 * Collects the app's custom permission names as string constants in a nested class, so code can
 * refer to each permission by a field.
 */
package android.bookingcar.ctrip.driver;

public final class Manifest {
    public static final class permission {
        public static final String c2dMessagePermission = "android.bookingcar.zuchebao.permission.C2D_MESSAGE";
        public static final String mipushReceivePermission = "android.bookingcar.zuchebao.permission.MIPUSH_RECEIVE";
        public static final String pushMessagePermission = "android.bookingcar.zuchebao.push.permission.MESSAGE";
    }
}
