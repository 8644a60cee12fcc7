/*
 * Exposes key-value storage to web-page JavaScript through three bridge methods: get, save and
 * delete. Each one parses a command string, checks permission for its action name, then reads or
 * writes CTStorage under the given domain and key. It then posts the callback to the page through
 * mHandler. If there is no argument dictionary or permission is denied, nothing is stored and no
 * callback is sent.
 */
package ctrip.android.view.h5v2.plugin;

import android.webkit.JavascriptInterface;

import ctrip.android.basebusiness.db.CTStorage;
import ctrip.foundation.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class H5StoragePlugin extends H5Plugin {
    /**
     * Passed with the action name to each permission check.
     */
    public String TAG = "Storage_a";

    @JavascriptInterface
    public void delete(String urlParam) {
        final H5URLCommand command = new H5URLCommand(urlParam);
        final JSONObject params = command.getArgumentsDict();
        if (params != null && permissionIsGranted(TAG, "delete")) {
            // optString turns a missing key or domain into an empty string rather than null.
            String storageKeyName = params.optString("key");
            String storageTable = params.optString("domain");
            CTStorage.getInstance().remove(storageTable, storageKeyName);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Sends no payload; it only tells the page the removal finished.
                    callBackToH5(command.getCallbackTagName(), null);
                }
            });

        }
    }

    @JavascriptInterface
    public void get(String urlParam) {

        final H5URLCommand command = new H5URLCommand(urlParam);
        final JSONObject params = command.getArgumentsDict();
        if (params != null && permissionIsGranted(TAG, "get")) {
            String storageKeyName = params.optString("key");
            String storageTable = params.optString("domain");
            // A missing entry yields the empty default, so the page cannot tell it apart from a
            // stored empty value.
            String storValue = CTStorage.getInstance().get(storageTable, storageKeyName, "");
            final JSONObject userInfo = new JSONObject();
            try {
                userInfo.put("value", storValue);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBackToH5(command.getCallbackTagName(), userInfo);
                    }
                });
            } catch (JSONException e) {
                // On failure the page never receives a callback.
                LogUtil.e("error when get KeyValue", e);
            }
        }
    }

    @JavascriptInterface
    public void save(String urlParam) {
        final H5URLCommand command = new H5URLCommand(urlParam);
        final JSONObject params = command.getArgumentsDict();
        if (params != null && permissionIsGranted(TAG, "save")) {
            String storageKeyName = params.optString("key");
            String storageKeyValue = params.optString("value");
            String storageTable = params.optString("domain");
            CTStorage.getInstance().set(storageTable, storageKeyName, storageKeyValue, -1L);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBackToH5(command.getCallbackTagName(), null);
                }
            });
        }
    }


}
