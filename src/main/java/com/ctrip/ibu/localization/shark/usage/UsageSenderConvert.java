/*
 * Turns a set of usage records into upload items, one per distinct app ID and converted locale,
 * each carrying the keys seen for that pair. The constructor does the grouping once, and each
 * item's toJson gives the object placed in the request's keys array.
 */
package com.ctrip.ibu.localization.shark.usage;

import com.ctrip.ibu.localization.shark.sharkeditor.ResultType;
import com.ctrip.ibu.localization.shark.dao.usage.SharkUsage;
import com.ctrip.ibu.localization.shark.util.LocaleUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsageSenderConvert {

    ArrayList<UsageSenderRequestSerialization> usageList;

    public UsageSenderConvert(Set<SharkUsage> models) {
        usageList = convertModelsToMap(models);
    }

    /**
     * Groups under the app ID joined to the converted locale, e.g. "100" and "en-US" become
     * "100en-US". Keys are appended to a list, so a repeated key within a group appears twice, and
     * the output order follows HashMap iteration rather than input order.
     */
    private ArrayList<UsageSenderRequestSerialization> convertModelsToMap(Set<SharkUsage> models) {
        ArrayList<UsageSenderRequestSerialization> list = new ArrayList<>();
        HashMap<String, UsageSenderRequestSerialization> map = new HashMap<>();
        for (SharkUsage usage : models) {
            // Grouping uses the converted locale, so records whose locales convert to the same
            // string share one item.
            String localeString = LocaleUtil.wrapLocaleToSharkLang(usage.getLocale());
            String mapKey = usage.getAppId() + localeString;
            UsageSenderRequestSerialization request = map.get(mapKey);
            if (request == null) {
                request = new UsageSenderRequestSerialization(usage.getAppId(), localeString);
                map.put(mapKey, request);
            }
            request.addKey(usage.getKey());
        }
        for (Map.Entry<String, UsageSenderRequestSerialization> entry : map.entrySet()) {
            list.add(entry.getValue());
        }
        return list;
    }


    public ArrayList<UsageSenderRequestSerialization> getUsageList() {
        return usageList;
    }

    static final class UsageSenderRequestSerialization {
        String appId;
        String locale;
        ArrayList<String> keys;

        UsageSenderRequestSerialization(String appId, String locale) {
            this.appId = appId;
            this.locale = locale;
            this.keys = new ArrayList<>();
        }

        void addKey(String key) {
            this.keys.add(key);
        }

        /**
         * Returns null if a JSON put fails; keys is set in the constructor, so the keys array is
         * normally written even when it is empty.
         */
        public JSONObject toJson() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("appId", appId);
                obj.put("locale", locale);
                if (keys != null) {
                    JSONArray keysArray = new JSONArray();
                    for (String key : keys) {
                        keysArray.put(key);
                    }
                    obj.put("keys", keysArray);
                }
                return obj;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Inner non-static class holding a ResultType.
     */
    public class UsageSenderResponse implements Serializable {
        public ResultType resultType;
    }

}
