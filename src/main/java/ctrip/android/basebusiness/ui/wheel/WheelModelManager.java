package ctrip.android.basebusiness.ui.wheel;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import ctrip.foundation.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WheelModelManager {
    public static String FIRST_KEY = ">>tHERootKey";
    public static String SPACE_KEY = "<|kEy|>";

    public static class WheelDataModel implements Serializable {
        public List<WheelItemModel> comps;
        public WheelTextModel tip;
        public WheelTextModel title;
    }

    public static class WheelItemModel implements Serializable, Comparable<WheelItemModel> {
        public int compIndex;
        public int flex;
        public HashMap<String, WheelRowModel> rows;
        public WheelTextModel title;

        @Override
        public int compareTo(WheelItemModel wheelItemModel) {
            int ownIndex = this.compIndex;
            int otherIndex = wheelItemModel.compIndex;
            if (ownIndex != otherIndex) {
                return Integer.valueOf(ownIndex).compareTo(Integer.valueOf(otherIndex));
            }
            return 0;
        }
    }

    public static class WheelRowModel implements Serializable, Cloneable {
        public int combIndex;
        public String rid;
        public String text;
        public String the_showId;

        public String getPickerViewText() {
            return this.text;
        }

        @Override
        protected Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                return this;
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj == null || !(obj instanceof WheelRowModel))) {
                WheelRowModel wheelRowModel = (WheelRowModel) obj;
                String str = this.rid;
                if (str != null && StringUtil.equals(str, wheelRowModel.rid) && this.combIndex == wheelRowModel.combIndex) {
                    return true;
                }
            }
            return false;
        }
    }

    public static class WheelTextModel implements Serializable {
        public int fontSize;
        public String text;
        public String textColor;
    }

    /**
     * Parses the JSON into a WheelDataModel and sorts comps by compIndex. Returns null for empty
     * input or when parsing fails, since the exception is only printed.
     */
    public static WheelDataModel parseWheelData(String str) {
        WheelDataModel wheelDataModel = null;
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            wheelDataModel = JSON.parseObject(str, new TypeReference<WheelDataModel>() {
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // Sorting runs only when comps is present and non-empty, so a null model or a null comps
        // list passes through unchanged.
        if (!(wheelDataModel == null || wheelDataModel.comps == null || wheelDataModel.comps.isEmpty())) {
            Collections.sort(wheelDataModel.comps);
        }
        return wheelDataModel;
    }

    /**
     * Builds a map from path key to the ordered rows for that level. The root level is stored
     * under getMarkKey(FIRST_KEY, ""). Returns null when there are no comps.
     */
    public static HashMap<String, List<WheelRowModel>> getSortWheelRowData(WheelDataModel wheelDataModel, JSONObject jSONObject) {
        if (wheelDataModel == null || wheelDataModel.comps == null || wheelDataModel.comps.isEmpty()) {
            return null;
        }
        HashMap<Integer, List<WheelRowModel>> hashMap = new HashMap<>();
        List<WheelItemModel> list = wheelDataModel.comps;
        for (int i2 = 0; i2 < list.size(); i2++) {
            WheelItemModel wheelItemModel = list.get(i2);
            if (wheelItemModel != null) {
                ArrayList<WheelRowModel> arrayList = new ArrayList<>();
                // This writes combIndex and rid into the parsed row objects themselves, taking rid
                // from the map key. A null rows map throws here.
                for (Map.Entry<String, WheelRowModel> entry : wheelItemModel.rows.entrySet()) {
                    WheelRowModel value = entry.getValue();
                    value.combIndex = wheelItemModel.compIndex;
                    value.rid = entry.getKey();
                    arrayList.add(value);
                }
                // Levels are keyed by list position i2, not by compIndex. After the sort in
                // parseWheelData, position 0 is the lowest compIndex. A null component leaves a
                // gap, which ends the recursion at that depth.
                hashMap.put(Integer.valueOf(i2), arrayList);
            }
        }
        HashMap<String, List<WheelRowModel>> hashMap2 = new HashMap<>();
        parseSortModelData(getMarkKey(FIRST_KEY, ""), jSONObject, 0, hashMap, hashMap2);
        return hashMap2;
    }

    // Recursively walks the component levels, ordering rows by "rids" and nesting children from "sub"
    private static void parseSortModelData(String str, JSONObject jSONObject, int i2, HashMap<Integer, List<WheelRowModel>> hashMap, HashMap<String, List<WheelRowModel>> hashMap2) {
        // A missing level ends the recursion, so the depth is bounded by the number of comps.
        List<WheelRowModel> list = hashMap.get(Integer.valueOf(i2));
        if (list != null) {
            ArrayList<WheelRowModel> arrayList = new ArrayList<>();
            boolean sortedByRids = false;
            try {
                if (!(jSONObject == null || jSONObject.isNull("rids"))) {
                    JSONArray jSONArray = jSONObject.getJSONArray("rids");
                    if (jSONArray != null && jSONArray.length() > 0) {
                        // Rows follow the order of "rids". An id with no matching row is skipped,
                        // and a duplicate id adds another clone. If "rids" is non-empty but
                        // matches nothing, the level stays empty with no fallback.
                        for (int i3 = 0; i3 < jSONArray.length(); i3++) {
                            String string = jSONArray.getString(i3);
                            Iterator<WheelRowModel> it = list.iterator();
                            while (true) {
                                if (it.hasNext()) {
                                    WheelRowModel next = it.next();
                                    if (string.equals(next.rid)) {
                                        arrayList.add((WheelRowModel) next.clone());
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                        sortedByRids = true;
                    }
                }
                // With no "rids", rows keep the HashMap's iteration order, which is unspecified.
                if (!sortedByRids) {
                    for (WheelRowModel rowModel : list) {
                        arrayList.add((WheelRowModel) rowModel.clone());
                    }
                }
                for (int i4 = 0; i4 < arrayList.size(); i4++) {
                    WheelRowModel wheelRowModel = arrayList.get(i4);
                    // Only the first row of each level receives the_showId: it comes from
                    // "showId", or from its own rid when that is absent or empty.
                    if (i4 == 0) {
                        if (jSONObject != null && !jSONObject.isNull("showId")) {
                            wheelRowModel.the_showId = String.valueOf(jSONObject.get("showId"));
                        }
                        if (TextUtils.isEmpty(wheelRowModel.the_showId)) {
                            wheelRowModel.the_showId = wheelRowModel.rid;
                        }
                    }
                    // Every row at this level is appended under the same parent key str.
                    List<WheelRowModel> list2 = hashMap2.get(str);
                    if (list2 == null) {
                        list2 = new ArrayList<>();
                        hashMap2.put(str, list2);
                    }
                    list2.add(wheelRowModel);
                    // The child key chains the parent path with this rid. For example, rid "a" at
                    // the root yields FIRST_KEY + SPACE_KEY + "" + SPACE_KEY + "a".
                    String markKey = getMarkKey(str, wheelRowModel.rid);
                    JSONObject jSONObject2 = null;
                    if (!(jSONObject == null || jSONObject.isNull("sub"))) {
                        JSONObject jSONObject3 = jSONObject.getJSONObject("sub");
                        Iterator<String> keys = jSONObject3.keys();
                        while (true) {
                            if (keys.hasNext()) {
                                String key = keys.next();
                                // Looks up the "sub" entry for this rid. When there is none, the
                                // child level still recurses with a null object, which takes the
                                // unsorted path.
                                if (wheelRowModel.rid.equals(key)) {
                                    jSONObject2 = jSONObject3.getJSONObject(key);
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                    }
                    parseSortModelData(markKey, jSONObject2, i2 + 1, hashMap, hashMap2);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins a parent path and an id with SPACE_KEY to form one level's key.
     */
    public static String getMarkKey(String str, String str2) {
        return str + SPACE_KEY + str2;
    }
}
