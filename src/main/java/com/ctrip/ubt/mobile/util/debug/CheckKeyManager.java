/*
 * Keeps a table from event type to the list of known keys and answers which type a key belongs to.
 * The single instance loads the table from a file in the app's files folder when it is created.
 * getAllKeys downloads one list per type, and it overwrites the file and the in-memory table only
 * when every list arrives. getKeyTopic reads the table, loading the file again if the table is
 * still missing.
 */
package com.ctrip.ubt.mobile.util.debug;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.util.HttpDownUtil;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.StringUtil;
import com.ctrip.ubt.mobile.util.UBTFileUtil;

import java.io.File;
import java.util.Map;

public class CheckKeyManager {
    private static final String tag = "CheckKeyManager";
    private static final String AllKeysUrl = "https://portal.example/broker/api/Acquisition/key-identifier/all-keys";
    private static final String AllKeysByTypeUrl = "http://keys.example/cdata/key-identifier/all-keys-ext?type=%s&compact=true";
    private static final String KEY = "content";
    /**
     * Holds the array of the type downloaded most recently; each pass of the download loop
     * overwrites it.
     */
    private JSONArray allKeysArray;
    private static final String ALLKEYSFILENAME = "all_keys_file_ubt";
    /**
     * The six types are requested in this order, and a download must collect all six before it is
     * saved.
     */
    private String[] allTypesArray = {"DEV_TRACE", "METRIC", "MONITOR", "EXPOSURE", "ACTION", "TRACE"};
    /**
     * Maps each type name to a JSONArray of keys; it stays null until the file or a complete
     * download supplies it.
     */
    private JSONObject allTypeKeyJsonObject;

    private String getAllKeysSaveFilePath() {
        Context context = DispatcherContext.getInstance().getContext();
        if(null == context){
            return "";
        }
        // Without a context the path is "". readFile answers "" for that, so no table is loaded.
        return context.getFilesDir().getAbsolutePath() + File.separator + ALLKEYSFILENAME;
    }

    public static CheckKeyManager getInstance() {
        return CheckKeyManagerHolder.INSTANCE;
    }

    private JSONObject readAllKeysFromFile() {
        JSONObject jsonObject = null;
        try {
            String allKeysJsonStr = UBTFileUtil.readFile(getAllKeysSaveFilePath());
            if (!TextUtils.isEmpty(allKeysJsonStr.trim())) {
                jsonObject = JSON.parseObject(allKeysJsonStr.trim());
            }
        } catch (Exception e) {
            LogCatUtil.e(tag, "readAllKeysFromFile Exception.");
            e.printStackTrace();
        }
        return jsonObject;
    }

    public void getAllKeys() {
        try {
            // Downloads run only when LogCatUtil.needLogWarning() is true; otherwise the method
            // does nothing.
            if (LogCatUtil.needLogWarning()) {
                long startTime = System.currentTimeMillis();

                JSONObject jsonObject = new JSONObject();
                for (int i = 0; i < allTypesArray.length; i++) {
                    String url = StringUtil.formatToUSString(AllKeysByTypeUrl, allTypesArray[i]);
                    String json = HttpDownUtil.downloadConfig(url);
                    if (!TextUtils.isEmpty(json)) {
                        JSONObject jo = JSON.parseObject(json);
                        if (jo != null && jo.containsKey(KEY)) {
                            allKeysArray = jo.getJSONArray(KEY);
                            // A type is kept only when its "content" array is non-empty, so an
                            // empty or failed answer leaves that type out.
                            if (null != allKeysArray && allKeysArray.size() > 0) {
                                jsonObject.put(allTypesArray[i], allKeysArray);
                                LogCatUtil.d(tag, "getAllKeys cost time is:" + (System.currentTimeMillis() - startTime) + ";type:" + allTypesArray[i]);
                            }
                        }
                    }
                }

                // The file is overwritten, not appended, and only when all six types arrived. With
                // five of six, the old file and table stay as they were.
                if (!jsonObject.isEmpty() && jsonObject.size() == allTypesArray.length) {
                    UBTFileUtil.writeToFile(jsonObject.toJSONString(),getAllKeysSaveFilePath(), false);
                    LogCatUtil.d(tag, "save server allKeys");
                    allTypeKeyJsonObject = jsonObject;
                }
            }
        } catch (Exception e) {
            LogCatUtil.e(tag, "getAllKeys Exception.");
            e.printStackTrace();
        }
    }

    public String getKeyTopic(String key) {
        // Returns the text "null" for an empty key or when no table can be loaded, and "" when no
        // list contains the key. Otherwise it returns the first matching type in the object's
        // iteration order.
        String result = "null";
        if (TextUtils.isEmpty(key)) {
            return result;
        }
        if (allTypeKeyJsonObject == null) {
            allTypeKeyJsonObject = readAllKeysFromFile();
        }
        if (null != allTypeKeyJsonObject) {
            result = "";
            for (Map.Entry<String, Object> entry : allTypeKeyJsonObject.entrySet()) {
                // Values must be JSONArray, as getAllKeys stores them.
                JSONArray tmpJson = (JSONArray) entry.getValue();
                if (tmpJson != null && tmpJson.contains(key)) {
                    return entry.getKey();
                }
            }
        }
        return result;
    }

    private CheckKeyManager() {
            String allKeysJsonStr = UBTFileUtil.readFile(getAllKeysSaveFilePath());
            // An empty or unparsable file leaves the table null, and getKeyTopic tries the file
            // again later.
            if (!TextUtils.isEmpty(allKeysJsonStr.trim())) {
                try {
                    allTypeKeyJsonObject = JSON.parseObject(allKeysJsonStr.trim());
                } catch (Exception e) {
                    LogCatUtil.e(tag, "CheckKeyManager Exception.");
                    e.printStackTrace();
                }
            }
    }

    private static class CheckKeyManagerHolder {
        /**
         * The instance is created once, when getInstance first touches the holder class.
         */
        private static CheckKeyManager INSTANCE = new CheckKeyManager();
    }
}
