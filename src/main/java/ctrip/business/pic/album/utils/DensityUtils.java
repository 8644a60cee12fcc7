/*
 * Converts dp to pixels and back by the screen density, rounding to the nearest whole number.
 */
package ctrip.business.pic.album.utils;

import android.content.Context;

/** dp and px of the album's screens. */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds: 10 dp at density 2.75 gives 27.5 + 0.5, so 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
