/*
 * Keeps a process-wide map from string keys to built edit configs; every access locks the class,
 * and entries persist until clear() empties them all.
 */
package ctrip.business.pic.edit;

import java.util.HashMap;
import java.util.Map;

/**
 * 图片编辑里使用，持有请求Id相关数据
 */
class CTImageEditDataHolder {
    static final String TAG = "tag";
    private static Map<String, CTImageEditConfig> sDataHolder = new HashMap<>();

    public synchronized static void clear() {
        sDataHolder.clear();
        return;
    }

    public synchronized static CTImageEditConfig get(String key) {
        return sDataHolder.get(key);
    }

    /**
     * Replaces any config already stored under the same key.
     */
    public synchronized static void put(String key, CTImageEditConfig config) {
        sDataHolder.put(key, config);
        return;
    }
}
