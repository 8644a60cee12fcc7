package ctrip.base.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's own toast: made, shown and cancelled like the platform's, so callers can tell
 * their toasts from others (see CommonUtil's persistence of shown toasts).
 */
public class ToastCompat extends Toast {

    public ToastCompat(Context context) {
        super(context);
    }

    public static ToastCompat makeText(Context context, CharSequence text, int duration) {
        ToastCompat toast = new ToastCompat(context);
        toast.setText(text);
        toast.setDuration(duration);
        return toast;
    }
}
