/*
 * Static helpers: one builds styled text from a format string, the other places and sizes a
 * dialog's window. Both accept null input without throwing.
 */
package app.shell;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Helpers shared by the shell's dialogs.
 */
public class DialogUtils {
    /**
     * Puts the styled argument in place of the first "%s" of the format, keeping its spans; a
     * format without one gets the argument appended.
     */
    public static CharSequence formatText(String format, CharSequence argument) {
        SpannableStringBuilder result = new SpannableStringBuilder(format == null ? "" : format);
        CharSequence value = argument == null ? "" : argument;
        // Only the first %s is replaced and any others stay as written: "%s and %s" with "A" gives
        // "A and %s".
        int index = result.toString().indexOf("%s");
        if (index < 0) {
            result.append(value);
        } else {
            result.replace(index, index + 2, value);
        }
        return result;
    }

    /**
     * Shows the dialog at the bottom of the screen, as wide as the screen's shorter side.
     */
    public static void adjustDialog(Context context, Dialog dialog) {
        if (context == null || dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        // Without a window there is nothing to size, so the call leaves the dialog as it is.
        if (window == null) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = window.getAttributes();
        // The shorter side gives the same width in both orientations: a 1080 by 2340 pixel screen
        // gives 1080 either way.
        params.width = Math.min(metrics.widthPixels, metrics.heightPixels);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(params);
    }
}
