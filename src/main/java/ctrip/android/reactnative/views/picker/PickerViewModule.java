/*
 * Shows a single-choice dialog built from strings JS supplies, on the current activity, and
 * answers with the tapped index and text. The items are copied into a Java array on the calling
 * thread before the dialog is built on the UI thread.
 */
package ctrip.android.reactnative.views.picker;

import android.app.Activity;
import android.app.AlertDialog;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;

/**
 * A one-column picker for JS, exposed as "PickerView": it shows the items of a list in a dialog
 * and answers with the index and text of the one the user picks.
 */
public class PickerViewModule extends ReactContextBaseJavaModule {

    public PickerViewModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "PickerView";
    }

    /**
     * params: title, items (strings) and selectedIndex. The callback gets the picked index and
     * item; it is not called when the dialog is dismissed or no activity is showing.
     */
    @ReactMethod
    public void showPicker(final ReadableMap params, final Callback callback) {
        final Activity activity = getCurrentActivity();
        // With no activity, no params or no items, the call returns without invoking the callback,
        // so JS must not wait on it.
        if (activity == null || params == null || !params.hasKey("items")) {
            return;
        }
        ReadableArray array = params.getArray("items");
        // An empty items array still shows a dialog, just with no choices.
        final String[] items = new String[array.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = array.getString(i);
        }
        // -1 means no item starts out checked.
        final int selected = params.hasKey("selectedIndex") ? params.getInt("selectedIndex") : -1;
        UiThreadUtil.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(params.hasKey("title") ? params.getString("title") : null)
                .setSingleChoiceItems(items, selected, (dialog, which) -> {
                    // The dialog closes on the first tap before answering. For example, tapping
                    // the third item "C" gives the callback (2, "C").
                    dialog.dismiss();
                    callback.invoke(which, items[which]);
                })
                .show());
    }
}
