/*
 * Reports to the page whether the app currently holds each requested permission. Names from the
 * "functions" array are mapped through PermissionUtils.permissionMap to platform permissions. Each
 * mapped name is checked against the current activity and returned as "1" or "0". Unmapped names
 * are left out of the result.
 */
package ctrip.android.view.h5v2.plugin;

import android.webkit.JavascriptInterface;

import ctrip.android.basebusiness.permission.PermissionUtils;
import ctrip.foundation.FoundationContextHolder;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class H5PermissionPlugin extends H5Plugin {
    public static String TAG = "Permission_a";

    /**
     * 权限查询
     */
    @JavascriptInterface
    public void checkPermissions(String params) {
        writeLog(params);
        final H5URLCommand command = new H5URLCommand(params);
        final JSONObject jsonObjectArgDict = command.getArgumentsDict();

        final JSONObject resultJSONObject = new JSONObject();
        try {
            // Missing arguments or a missing "functions" array throw here; the catch below
            // swallows it and no callback is sent.
            JSONArray permissionArray = jsonObjectArgDict.getJSONArray("functions");
            if (permissionArray != null && permissionArray.length() > 0) {
                Map<String, String> permissionMap = PermissionUtils.permissionMap;
                if (permissionMap != null && permissionMap.size() > 0) {
                    for (int i = 0; i < permissionArray.length(); i++) {
                        // A name with no entry in the map is skipped, so it does not appear in the
                        // result at all.
                        String permission = permissionMap.get(permissionArray.getString(i));
                        if (permission != null) {
                            boolean hasPermission = PermissionUtils.hasSelfPermissions(FoundationContextHolder.getCurrentActivity(), permission);
                            resultJSONObject.put(permissionArray.getString(i), hasPermission ? "1" : "0");
                        }
                    }
                }
            }
            // An empty or fully unmapped array still answers with an empty object.
            callBackToH5(command.getCallbackTagName(), resultJSONObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
