/*
 * Top tier of the tag tree: first-level models keyed by first title in insertion order, plus one
 * other model whose title is the other key. Callers fill it through setNormalModel and
 * getOtherKeyModel; doAllKeyModel then marks, inside each first-level model, which second-level
 * group shows the first title; and getAllKeysData returns the normal models followed by the other
 * model only when its count is above zero.
 */
package ctrip.base.ui.gallery.gallerylist.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class ImageSuperTagModel {
    private Map<String, ImageFirstTagModel> normalModelMap;
    private ImageFirstTagModel              otherKeyModel; // otherKeyModel的firstTitle取值为otherKey

    public ImageSuperTagModel(String superTitle, String firstTitle, String specialKey, String otherKey) {
        normalModelMap = new LinkedHashMap<>();
        // superTitle reaches only the other model; normal models are created by callers with their
        // own titles.
        otherKeyModel = new ImageFirstTagModel(superTitle, otherKey, specialKey, otherKey);
    }

    /**
     * 处理firstTitle的model数据，并重置标签item标题显示属性
     * @param firstTitle
     * @param model
     */
    private void doAllKeyItem(String firstTitle, ImageFirstTagModel model) {
        // Walks groups in getAllData order: the first gets true and all later ones false. With an
        // empty special group, normal groups A and B and a non-empty other group, A is true while
        // B and other are false. The map is new each time, but the flags land on the shared group
        // objects and so persist.
        Map<String, ImageSecondTagModel> map = model.getAllData();
        int  i = 0;
        for (String key : map.keySet()) {
            if (i == 0) {
                map.get(key).setShowFirstTitle(true);
                i ++;
            } else {
                map.get(key).setShowFirstTitle(false);
            }
        }
    }

    /**
     * 处理整组所有图片类型数据
     */
    public void doAllKeyModel() {
        for (String firstTitle : normalModelMap.keySet()) {
            doAllKeyItem(firstTitle, normalModelMap.get(firstTitle));
        }
        // Uses the first-level count set through doCount or setCount, not the number of images,
        // matching the test in getAllKeysData.
        if (otherKeyModel.getCount() > 0) {
            doAllKeyItem(otherKeyModel.getFirstTitle(), otherKeyModel);
        }
    }

    /**
     * A new map each call; if a normal key equals the other model's title, the other model
     * replaces that entry at its original position.
     */
    public Map<String, ImageFirstTagModel> getAllKeysData() {
        Map<String, ImageFirstTagModel> dataMap = new LinkedHashMap<>();
        dataMap.putAll(normalModelMap);
        if (otherKeyModel.getCount() > 0) {
            dataMap.put(otherKeyModel.getFirstTitle(), otherKeyModel);
        }
        return dataMap;
    }

    /**
     * Counts entries by iterating, giving the same result as the map's size.
     */
    public int getNorMalCount() {
        int count = 0;
        for (String key : normalModelMap.keySet()) {
            count ++;
        }
        return count;
    }

    public ImageFirstTagModel getNormalModel(String firstKey)  {
        return normalModelMap.get(firstKey);
    }

    public ImageFirstTagModel getOtherKeyModel() {
        return otherKeyModel;
    }

    public boolean isContainNormalFirstTagKey(String key) {
        return normalModelMap.keySet().contains(key);
    }

    /**
     * 缓存normal数据
     * @param key
     * @param model
     */
    public void setNormalModel(String key, ImageFirstTagModel model) {
        normalModelMap.put(key, model);
    }

}
