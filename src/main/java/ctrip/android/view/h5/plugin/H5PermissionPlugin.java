/*
 * Answers a JavaScript query about runtime permissions. For each feature name in the "functions"
 * array, it looks up the Android permission in PermissionUtils.permissionMap, checks it against
 * the current activity, and returns one status code per name in a single callback.
 */
package ctrip.android.view.h5.plugin;

import android.webkit.JavascriptInterface;

import ctrip.android.basebusiness.permission.PermissionUtils;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.foundation.FoundationContextHolder;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class H5PermissionPlugin extends H5Plugin {

    public static String TAG = "Permission_a";

    public H5PermissionPlugin() {
        super();
    }

    public H5PermissionPlugin(H5Fragment fragment) {
        super(fragment);
    }

    @JavascriptInterface
    public void checkPermissions(String url) {
        writeLog(url);
        H5URLCommand cmd = new H5URLCommand(url);
        JSONObject params = cmd.getArgumentsDict();

        JSONObject obj = new JSONObject();
        try {
            // getJSONArray throws when the key is missing, and a null argument object makes this
            // line throw too; both are caught, and then no callback is sent.
            JSONArray permissionArr = params.getJSONArray("functions");
            if (permissionArr != null && permissionArr.length() > 0) {
                Map<String, String> permissionMap = PermissionUtils.permissionMap;
                if (permissionMap != null && permissionMap.size() > 0) {
                    for (int i = 0; i < permissionArr.length(); i++) {
                        String permission = PermissionUtils.permissionMap.get(permissionArr.getString(i));
                        // Each name maps to "1" when the permission is granted, "2" when it is not
                        // but a rationale should be shown, and "0" otherwise.
                        if (PermissionUtils.hasSelfPermissions(FoundationContextHolder.getCurrentActivity(), permission)) {
                            obj.put(permissionArr.getString(i), "1");
                        } else {
                            boolean request = PermissionUtils.shouldShowRequestPermissionRationale(FoundationContextHolder.getCurrentActivity(), permission);
                            if (request) {
                                obj.put(permissionArr.getString(i), "2");
                            } else {
                                obj.put(permissionArr.getString(i), "0");
                            }
                        }
                    }
                }
            }
            // An empty array or empty permission map still answers, with an empty object.
            callBackToH5(cmd.getCallbackTagName(), obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
