/*
 * Opens the video editor or the video recorder screen only after the runtime permissions each one
 * needs are granted. Before opening, it parks the caller's callback in a static map under a new
 * request id, and the id goes to the screen in the intent along with the config. The get and
 * remove methods are the lookup and cleanup side of those maps. The maps are shared static state,
 * so an entry stays, and holds its callback, until it is removed by its id.
 */
package ctrip.base.ui.videoeditor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import ctrip.android.basebusiness.permission.CTPermissionHelper;
import ctrip.base.ui.videoeditor.config.VideoEditConfig;
import ctrip.base.ui.videoeditor.config.VideoRecordConfig;
import ctrip.base.ui.videoeditor.interfaces.VideoEditCallBack;
import ctrip.base.ui.videoeditor.interfaces.VideoRecordCallBack;
import ctrip.foundation.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Video editor project task start management interface.
 * Starts the video editor or the video recorder after the needed permissions are granted
 * and keeps their callbacks by request id.
 */

public class CTVideoEditStartManager {

    public static final String VIDEO_EDIT_CONFIG_KEY = "video_edit_config_key";

    public static final String VIDEO_RECORD_CONFIG_KEY = "video_record_config_key";

    public static final String REQUEST_ID_KEY = "requestid_key";

    /**
     * Keyed by the request id sent in the launch intent; the edit and record maps are separate, so
     * equal ids in both do not clash.
     */
    public static Map<String, VideoEditCallBack> videoEditCallbacks = new HashMap<>();

    public static Map<String, VideoRecordCallBack> videoRecordCallBacks = new HashMap<>();

    /**
     * Returns null for an unknown id or one already removed.
     */
    public static VideoEditCallBack getVideoEditCallBackById(String requestedId) {
        return videoEditCallbacks.get(requestedId);
    }

    public static VideoRecordCallBack getVideoRecordCallBackById(String requestId) {
        return videoRecordCallBacks.get(requestId);
    }

    public static void removeVideoEditCallBackById(String requestId) {
        // A null id is skipped rather than passed to the map.
        if (requestId != null)
            videoEditCallbacks.remove(requestId);
    }

    public static void removeVideoRecordCallBackById(String requestId) {
        if (requestId != null)
            videoRecordCallBacks.remove(requestId);
    }

    /**
     * Start video editor
     *
     * @param activity
     * @param config   {@link VideoEditConfig}
     * @param callBack {@link VideoEditCallBack}
     */
    public static void startVideoEdit(final Activity activity, final VideoEditConfig config,
                                      final VideoEditCallBack callBack) {
        // The editor is opened only from the success callback, never straight from this call.
        CTPermissionHelper.requestPermissions(activity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, true,
                new CTPermissionHelper.CTPermissionCallback() {
                    @Override
                    public void onPermissionCallback(String[] strings, CTPermissionHelper.PermissionResult[] results) {
                        // A null or empty result is handled like a denial: nothing opens.
                        if (strings != null && strings.length > 0 && results != null && results.length > 0) {
                            // Grant state is read again through ContextCompat instead of from
                            // results; if either storage permission is missing, nothing opens and
                            // the callback is never invoked.
                            if (checkHasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                                    && checkHasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                startVideoEditAction(activity, config, callBack);
                            }
                        }
                    }

                    @Override
                    public void onPermissionsError(String msg, String[] strings, CTPermissionHelper.PermissionResult[] results) {
                        // On error only a log line is written; the caller's callback is not
                        // invoked.
                        LogUtil.e("requestPermissionsByFragment error. " + msg);
                    }
                });

    }

    private static boolean checkHasPermissions(Context context, String permission) {
        // A null context counts as not granted, so no screen opens.
        if (context == null) {
            return false;
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static void startVideoEditAction(Activity activity, VideoEditConfig config, VideoEditCallBack callBack) {
        // The permission result can arrive after the activity began finishing; then no callback is
        // stored and nothing starts.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        // The id is the current time in milliseconds as a decimal string, for example 12345 ms
        // gives "12345"; two launches in the same millisecond get the same id, and the later put
        // replaces the earlier callback.
        String requestId = System.currentTimeMillis() + "";
        // Stored before startActivity, so the entry already exists when the new screen looks it up
        // by id.
        videoEditCallbacks.put(requestId, callBack);
        intent.putExtra(REQUEST_ID_KEY, requestId);
        intent.putExtra(VIDEO_EDIT_CONFIG_KEY, config);
        intent.setClass(activity, CTVideoEditorActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Start video record
     *
     * @param activity
     * @param config
     * @param callBack {@link VideoRecordCallBack}
     */
    public static void startVideoRecord(final Activity activity, final VideoRecordConfig config,
                                        final VideoRecordCallBack callBack) {
        // Recording needs camera, microphone and storage write access, all asked for in one
        // request.
        CTPermissionHelper.requestPermissions(activity,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, true,
                new CTPermissionHelper.CTPermissionCallback() {
                    @Override
                    public void onPermissionCallback(String[] strings, CTPermissionHelper.PermissionResult[] results) {
                        if (strings != null && strings.length > 0 && results != null && results.length > 0) {
                            // All three must be held now; if any one is denied, nothing opens and
                            // the callback is never called.
                            if (checkHasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    && checkHasPermissions(activity, Manifest.permission.RECORD_AUDIO)
                                    && checkHasPermissions(activity, Manifest.permission.CAMERA)) {
                                startVideoRecordAction(activity, config, callBack);
                            }
                        }
                    }

                    @Override
                    public void onPermissionsError(String msg, String[] strings, CTPermissionHelper.PermissionResult[] results) {
                        LogUtil.e("requestPermissionsByFragment error. " + msg);
                    }
                });

    }

    private static void startVideoRecordAction(Activity activity, VideoRecordConfig config, VideoRecordCallBack callBack) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        // Same time-based id as the editor, stored in the record map only.
        String requestId = System.currentTimeMillis() + "";
        videoRecordCallBacks.put(requestId, callBack);
        intent.putExtra(REQUEST_ID_KEY, requestId);
        intent.putExtra(VIDEO_RECORD_CONFIG_KEY, config);
        intent.setClass(activity, CTVideoRecordActivity.class);
        activity.startActivity(intent);
    }

}
