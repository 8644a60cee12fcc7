/*
 * Turns a wheel-picker configuration JSON into typed models, then into a lookup of ordered row
 * lists for cascading wheels. parseWheelData deserializes the text with fastjson and sorts the
 * components by compIndex. Its result feeds getSortWheelRowData, which stamps each row with its
 * component index and map key and then hands off to the recursive parseSortModelData. That
 * recursion handles one component per depth. It takes row order from a "rids" array and child
 * settings from a "sub" object in the sort JSON, and stores each row list under a path key that
 * getMarkKey builds from FIRST_KEY, SPACE_KEY and the chosen rids.
 */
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
    /**
     * Prefix of every path key; the root list is stored under getMarkKey(FIRST_KEY, ""), which is
     * FIRST_KEY followed directly by SPACE_KEY.
     */
    public static String FIRST_KEY = ">>tHERootKey";
    /**
     * Placed between path segments, so the key for a row list is the root prefix followed by the
     * whole chain of ancestor rids.
     */
    public static String SPACE_KEY = "<|kEy|>";

    public static class WheelDataModel implements Serializable {
        public List<WheelItemModel> comps;
        public WheelTextModel tip;
        public WheelTextModel title;
    }

    /**
     * Orders components by compIndex alone; equal indexes compare as 0, and because
     * Collections.sort is stable they keep their parsed order.
     */
    public static class WheelItemModel implements Serializable, Comparable<WheelItemModel> {
        public int compIndex;
        public int flex;
        /**
         * Maps rid to row; getSortWheelRowData copies each key into that row's rid field.
         */
        public HashMap<String, WheelRowModel> rows;
        public WheelTextModel title;

        @Override
        public int compareTo(WheelItemModel other) {
            int ownIndex = this.compIndex;
            int otherIndex = other.compIndex;
            if (ownIndex != otherIndex) {
                return Integer.valueOf(ownIndex).compareTo(Integer.valueOf(otherIndex));
            }
            return 0;
        }
    }

    public static class WheelRowModel implements Serializable, Cloneable {
        /**
         * Copied from WheelItemModel.compIndex in getSortWheelRowData and used, together with rid,
         * as the row's identity in equals.
         */
        public int combIndex;
        public String rid;
        public String text;
        /**
         * Set only on the first row of each sorted list: the level's showId from the sort JSON if
         * present, otherwise that row's own rid.
         */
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
                WheelRowModel other = (WheelRowModel) obj;
                if (this.rid != null && StringUtil.equals(this.rid, other.rid) && this.combIndex == other.combIndex) {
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
     * Returns null for null or empty text, and also when fastjson throws, because the exception is
     * printed and swallowed. A non-empty component list is sorted ascending by compIndex, so list
     * position matches wheel order in getSortWheelRowData.
     */
    public static WheelDataModel parseWheelData(String json) {
        WheelDataModel wheelDataModel = null;
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            wheelDataModel = JSON.parseObject(json, new TypeReference<WheelDataModel>() {
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        if (!(wheelDataModel == null || wheelDataModel.comps == null || wheelDataModel.comps.isEmpty())) {
            Collections.sort(wheelDataModel.comps);
        }
        return wheelDataModel;
    }

    /**
     * Returns null when there are no components, otherwise a map from path key to the rows shown
     * under that parent. Example with no sort JSON, level 0 rows a and b, and level 1 rows x and
     * y: the root key maps to [a, b], and both root+SPACE_KEY+a and root+SPACE_KEY+b map to copies
     * of [x, y], because each child list takes every row of the next component.
     */
    public static HashMap<String, List<WheelRowModel>> getSortWheelRowData(WheelDataModel wheelDataModel, JSONObject sortJson) {
        if (wheelDataModel == null || wheelDataModel.comps == null || wheelDataModel.comps.isEmpty()) {
            return null;
        }
        HashMap<Integer, List<WheelRowModel>> rowsByLevel = new HashMap<>();
        List<WheelItemModel> comps = wheelDataModel.comps;
        for (int level = 0; level < comps.size(); level++) {
            WheelItemModel item = comps.get(level);
            if (item != null) {
                ArrayList<WheelRowModel> rows = new ArrayList<>();
                for (Map.Entry<String, WheelRowModel> entry : item.rows.entrySet()) {
                    WheelRowModel row = entry.getValue();
                    // Writes into the parsed row objects themselves, so the models inside
                    // wheelDataModel are changed as well.
                    row.combIndex = item.compIndex;
                    row.rid = entry.getKey();
                    rows.add(row);
                }
                // Levels are keyed by list position, not by compIndex. After the sort in
                // parseWheelData, position 0 is the lowest compIndex. A null component leaves a
                // gap, which ends the recursion at that depth.
                rowsByLevel.put(Integer.valueOf(level), rows);
            }
        }
        HashMap<String, List<WheelRowModel>> sortedRows = new HashMap<>();
        parseSortModelData(getMarkKey(FIRST_KEY, ""), sortJson, 0, rowsByLevel, sortedRows);
        return sortedRows;
    }

    // Recursively walks the component levels, ordering rows by "rids" and nesting children from "sub"
    private static void parseSortModelData(String parentKey, JSONObject levelJson, int level, HashMap<Integer, List<WheelRowModel>> rowsByLevel, HashMap<String, List<WheelRowModel>> sortedRows) {
        // levelJson is the sort node for this depth: rids fixes the order, showId names the row to
        // show first, and sub maps each rid to the node for its children. Recursion stops at the
        // first level with no row list.
        List<WheelRowModel> levelRows = rowsByLevel.get(Integer.valueOf(level));
        if (levelRows != null) {
            ArrayList<WheelRowModel> rows = new ArrayList<>();
            boolean sortedByRids = false;
            try {
                if (!(levelJson == null || levelJson.isNull("rids"))) {
                    JSONArray rids = levelJson.getJSONArray("rids");
                    // Each rid takes the first row carrying that rid. Unknown rids are skipped, a
                    // rid listed twice adds two copies, and rows not named in rids are left out of
                    // this list.
                    if (rids != null && rids.length() > 0) {
                        for (int i = 0; i < rids.length(); i++) {
                            String rid = rids.getString(i);
                            Iterator<WheelRowModel> it = levelRows.iterator();
                            while (true) {
                                if (it.hasNext()) {
                                    WheelRowModel candidate = it.next();
                                    if (rid.equals(candidate.rid)) {
                                        rows.add((WheelRowModel) candidate.clone());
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
                // A missing, null or empty rids array falls back to every row in HashMap iteration
                // order, which is not defined.
                if (!sortedByRids) {
                    for (WheelRowModel rowModel : levelRows) {
                        rows.add((WheelRowModel) rowModel.clone());
                    }
                }
                for (int index = 0; index < rows.size(); index++) {
                    WheelRowModel row = rows.get(index);
                    // Example: if the node has showId "b" and the rows are [a, b], row a gets
                    // the_showId "b"; without showId, a gets its own rid "a" when the field was
                    // empty.
                    if (index == 0) {
                        if (levelJson != null && !levelJson.isNull("showId")) {
                            row.the_showId = String.valueOf(levelJson.get("showId"));
                        }
                        if (TextUtils.isEmpty(row.the_showId)) {
                            row.the_showId = row.rid;
                        }
                    }
                    // Every row at this level is appended under the same parent key.
                    List<WheelRowModel> keyRows = sortedRows.get(parentKey);
                    if (keyRows == null) {
                        keyRows = new ArrayList<>();
                        sortedRows.put(parentKey, keyRows);
                    }
                    keyRows.add(row);
                    String markKey = getMarkKey(parentKey, row.rid);
                    JSONObject childJson = null;
                    // The child node is the sub entry whose key equals this row's rid. With no
                    // match, childJson stays null and the next level falls back to all of its
                    // rows.
                    if (!(levelJson == null || levelJson.isNull("sub"))) {
                        JSONObject subJson = levelJson.getJSONObject("sub");
                        Iterator<String> keys = subJson.keys();
                        while (true) {
                            if (keys.hasNext()) {
                                String key = keys.next();
                                if (row.rid.equals(key)) {
                                    childJson = subJson.getJSONObject(key);
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                    }
                    // Recurses depth-first before moving to the next sibling, so a parent's
                    // children are stored before the parent's later siblings are handled.
                    parseSortModelData(markKey, childJson, level + 1, rowsByLevel, sortedRows);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a child path key; for example, getMarkKey(rootKey, "a") yields rootKey, then
     * SPACE_KEY, then a.
     */
    public static String getMarkKey(String parentKey, String rid) {
        return parentKey + SPACE_KEY + rid;
    }
}
