/*
 * Formats a millisecond duration as mm:ss, or as h:mm:ss once it reaches an hour, rounding to the
 * nearest second. Zero, negative values and values at or above Integer.MAX_VALUE all show as
 * 00:00.
 */
package ctrip.base.ui.videoeditorv2.player;

import java.util.Formatter;
import java.util.Locale;

public class EditorPlayerUtil {
    public static String formatTime(long ms) {
        if (ms <= 0 || ms >= Integer.MAX_VALUE) {
            return "00:00";
        } else {
            // Example: 3725000 ms rounds to 3725 s and gives 1:02:05, while 59500 ms rounds up to
            // 60 s and gives 01:00.
            long totalSeconds = Math.round(ms / 1000f);
            long seconds = totalSeconds % 60;
            long minutes = totalSeconds / 60 % 60;
            long hours = totalSeconds / 3600;
            StringBuilder stringBuilder = new StringBuilder();
            Formatter mFormatter = new Formatter(stringBuilder, Locale.getDefault());
            if (hours > 0) {
                return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
            } else {
                return mFormatter.format("%02d:%02d", minutes, seconds).toString();
            }
        }
    }
}
