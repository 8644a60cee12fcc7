/*
 * Starts the multi-image editor once storage read and write permissions are held. Result callbacks
 * are kept in a static map keyed by a string id, which goes into the launch Intent under
 * CALLBACK_ID_KEY together with the config. The editor then looks the callback up with
 * getCallbackByCallbackId to report its result.
 */
package ctrip.business.pic.edit.imagesedit;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import ctrip.android.basebusiness.permission.CTPermissionHelper;
import ctrip.business.pic.edit.imagesedit.model.CTMultipleImagesEditConfig;
import ctrip.business.pic.edit.imagesedit.model.CTMultipleImagesEditResult;

import java.util.HashMap;

public class CTMultipleImagesEditManager {

    /**
     * Static map that lives for the whole process. Entries are added per launch and removed when
     * the editor they were launched with closes.
     */
    private static HashMap<String, CTMultipleImagesEditCallback> callbacksMap = new HashMap<>();
    public static final String CALLBACK_ID_KEY = "Callback_id";
    public static final String MULTIPLE_EDIT_CONFIG_KEY = "multiple_edit_config";

    /**
     * Returns false for a null context; otherwise asks ContextCompat whether perm is granted.
     */
    private static boolean checkHasPermissions(Context context, String perm) {
        if (context == null) {
            return false;
        }
        return ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED;
    }

    //启动编辑文件
    public static void setupImagesMultiEdit(final Activity activity,
                                            final CTMultipleImagesEditConfig config,
                                            final CTMultipleImagesEditCallback callback) {
        // A null or finishing activity, or a null config, returns before any permission request.
        if (activity == null || activity.isFinishing() || config == null) {
            return;
        }
        CTPermissionHelper.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, true, new CTPermissionHelper.CTPermissionCallback() {
            @Override
            public void onPermissionCallback(String[] permissions, CTPermissionHelper.PermissionResult[] permissionResults) {
                // The helper's arrays only show that a result arrived. Both permissions are
                // checked again directly, so a denial or the error callback launches nothing.
                if (permissions != null && permissions.length > 0 && permissionResults != null && permissionResults.length > 0) {
                    if (checkHasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE) && checkHasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if(activity != null && !activity.isFinishing()){
                            Intent intent = new Intent();
                            if (callback != null) {
                                // The id is the current time in milliseconds as a string. If no
                                // callback was given, no id is stored or sent.
                                String callbackId = "" + System.currentTimeMillis();
                                callbacksMap.put(callbackId, callback);
                                intent.putExtra(CALLBACK_ID_KEY, callbackId);
                            }
                            intent.putExtra(MULTIPLE_EDIT_CONFIG_KEY, config);
                            intent.setClass(activity, CTMultipleImagesEditActivity.class);
                            activity.startActivity(intent);
                        }
                    }
                }
            }

            @Override
            public void onPermissionsError(String s, String[] permissions, CTPermissionHelper.PermissionResult[] permissionResults) {

            }
        });
    }

    //获取callback
    public static CTMultipleImagesEditCallback getCallbackByCallbackId(String callbackId) {
        // A null id, as when no callback was given at launch, returns null.
        if (callbackId == null) {
            return null;
        }
        return callbacksMap.get(callbackId);
    }

    static void removeCallback(String callbackId) {
        callbacksMap.remove(callbackId);
    }


    /**
     * Subclasses override onResultCallback to receive the edited images; the default does nothing.
     */
    public static abstract class CTMultipleImagesEditCallback {
        public void onResultCallback(CTMultipleImagesEditResult resultModel) {
        }
    }

}
