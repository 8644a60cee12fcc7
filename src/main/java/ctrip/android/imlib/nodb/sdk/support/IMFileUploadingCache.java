/*
 * Keeps upload state for each key, a "crc" string and a "token" string, as {key: {"crc": ...,
 * "token": ...}} in one JSON object. That object is mirrored as a single string in private shared
 * preferences so it survives restarts. The constructor loads the string once and starts empty when
 * it is missing or cannot be parsed. Each change runs under a lock on the object and rewrites the
 * whole JSON through apply.
 */
package ctrip.android.imlib.nodb.sdk.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import ctrip.android.imlib.nodb.sdk.IMSDK;
import ctrip.foundation.FoundationContextHolder;

import org.json.JSONObject;

class IMFileUploadingCache {
    public static final IMFileUploadingCache sInstance = new IMFileUploadingCache();
    private JSONObject uploadingObject;

    private IMFileUploadingCache() {
        String cacheString = getCache();
        if (TextUtils.isEmpty(cacheString)) {
            uploadingObject = new JSONObject();
        } else {
            try {
                uploadingObject = new JSONObject(cacheString);
            } catch (Exception e) {
                e.printStackTrace();
                uploadingObject = new JSONObject();
            }
        }
    }

    private String getCache() {
        final SharedPreferences preferences = getSharedPreferences();
        if (preferences == null) {
            return null;
        }
        return preferences.getString("token", null);
    }

    public static IMFileUploadingCache getInstance() {
        return sInstance;
    }

    private SharedPreferences getSharedPreferences() {
        // Falls back to the foundation context when the SDK has no context; with neither, nothing
        // is read or saved.
        Context context = IMSDK.getContext();
        if (context == null){
            context = FoundationContextHolder.getContext();
        }
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences("chat_uploading_token", Context.MODE_PRIVATE);
    }

    /**
     * Returns null only for an empty key or a key with no entry; optString gives an empty string
     * when the field is absent.
     */
    private String getString(String key, String secKey) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        JSONObject secObject = uploadingObject.optJSONObject(key);
        if (secObject != null) {
            return secObject.optString(secKey);
        }
        return null;
    }

    private void save(String string) {
        // An empty string is never written, but an emptied object still serializes as "{}" and so
        // is saved.
        if (TextUtils.isEmpty(string)) {
            return;
        }
        final SharedPreferences preferences = getSharedPreferences();
        if (preferences == null) {
            return;
        }
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString("token", string);
        editor.apply();
    }

    private void saveString(String key, String secKey, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (TextUtils.isEmpty(secKey)) {
            return;
        }
        synchronized (uploadingObject) {
            try {
                // Merges into the existing entry, so saving a crc keeps the token already stored
                // under the same key, and the reverse.
                JSONObject secObject = uploadingObject.optJSONObject(key);
                if (secObject == null) {
                    secObject = new JSONObject();
                }
                secObject.put(secKey, value);
                uploadingObject.put(key, secObject);
                save(uploadingObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public String getCrc(String key) {
        return getString(key, "crc");
    }

    public String getToken(String key) {
        return getString(key, "token");
    }

    public void removeCache(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        synchronized (uploadingObject) {
            try {
                // Removes the key's whole entry, both crc and token, then persists the result.
                uploadingObject.remove(key);
                save(uploadingObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void saveCrc(String key, String crc) {
        saveString(key, "crc", crc);
    }

    /**
     * Drops the whole entry first, so any saved crc is discarded. For example, {"f":{"crc":"1"}}
     * becomes {"f":{"token":"t"}} after saveToken("f","t").
     */
    public void saveToken(String key, String token) {
        synchronized (uploadingObject) {
            if (uploadingObject != null) {
                uploadingObject.remove(key);
            }
        }
        saveString(key, "token", token);
    }
}
