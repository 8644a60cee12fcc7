/*
 * Opens the image editor activity from an activity or a fragment. The config is parked in
 * CTImageEditDataHolder under a generated tag, and only that tag travels in the intent's "tag"
 * extra. The config's getResultCode becomes the request code for startActivityForResult. A static
 * timestamp, shared by both entry points, drops any second open that comes within 500 ms of the
 * last successful one.
 */
package ctrip.business.pic.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import androidx.fragment.app.Fragment;

/**
 * 用于集成打开CTImageEditActivity图片编辑器
 *
 */
public class CTImageEditManger {
    private static long sLastClickTime = -1;

    /**
     * 打开图片编辑界面
     */
    public static void open(Activity activity, CTImageEditConfig editConfig) {
        if (activity == null) return;
        Intent intent = tryGetIntent(activity, editConfig);
        if (intent != null) {
            // editConfig cannot be null here, since tryGetIntent returns null for a null config.
            activity.startActivityForResult(intent, editConfig.getResultCode());
        }
    }

    /**
     * 打开图片编辑界面
     */
    public static void open(Fragment fragment, CTImageEditConfig editConfig) {
        if (fragment == null) return;
        Intent intent = tryGetIntent(fragment.getContext(), editConfig);
        if (intent != null) {
            fragment.startActivityForResult(intent, editConfig.getResultCode());
        }

    }

    private static Intent tryGetIntent(Context context, CTImageEditConfig editConfig) {
        // 防止500ms内重复打开
        long elapsed = SystemClock.elapsedRealtime() - sLastClickTime;
        // Example: last open at 10,000 ms, a call at 10,300 gives 300 and is dropped, while a call
        // at 10,600 gives 600 and goes through.
        if (elapsed < 500 && elapsed > 0) {
            return null;
        } else if (editConfig == null) {
            return null;
        } else if (editConfig.isLegalConfig()) {
            // The timestamp is set only on the success path, so rejected calls do not restart the
            // 500 ms window.
            sLastClickTime = SystemClock.elapsedRealtime();
            // This key is the value the activity receives in its "tag" extra.
            String tag = "tag" + System.currentTimeMillis();
            CTImageEditDataHolder.put(tag, editConfig);
            Intent intent = new Intent(context, CTImageEditActivity.class);
            intent.putExtra("tag", tag);
            return intent;
        } else {
            return null;
        }
    }

}
