/*
 * Reads a local file and returns its bytes Base64-encoded inside a JSON object under the key
 * "base64". Failures never propagate: any error ends up as an empty string value.
 */
package ctrip.business.plugin.task;

import android.text.TextUtils;
import android.util.Base64;

import ctrip.foundation.ProguardKeep;

import java.io.FileInputStream;

import org.json.JSONException;
import org.json.JSONObject;

@ProguardKeep
public class BaseImagePluginTask {
    /**
     * A null or empty path returns "" without opening anything. Read errors are logged and also
     * return "", because encoded stays null.
     */
    private static String imageToBase64(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String encoded = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(path);
            // The buffer is sized from available(), and only one read() call fills it. The encoded
            // bytes are whatever that single call stored, with any unfilled tail left as zeros.
            byte[] bytes = new byte[fileInputStream.available()];
            fileInputStream.read(bytes);
            // 2 == Base64.NO_WRAP
            encoded = Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally on both success and failure, and a failing close is
            // only logged.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return encoded == null ? "" : encoded;
    }

    public static JSONObject getImageToBase64JSONObject(String path) {
        JSONObject jsonObject = new JSONObject();
        try {
            // If put throws, the error is logged and the object is returned without the "base64"
            // key.
            jsonObject.put("base64", imageToBase64(path));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
