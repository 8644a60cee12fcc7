/*
 * Groups the images under one first-level title into second-level tag groups of three kinds: one
 * special group, one other group, and named normal groups kept in insertion order. getAllData
 * assembles them for display with the special group first, the normal groups next and the other
 * group last, leaving out the special and other groups while they hold no images. count is a
 * separate tally that callers advance with doCount or set with setCount; nothing here ties it to
 * the groups' own counts.
 */
package ctrip.base.ui.gallery.gallerylist.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class ImageFirstTagModel {
    private String                          superTitle; // 外层super标题
    private String                          firstTitle; // 外层标题
    private ImageSecondTagModel             otherSecondTagModel;
    private ImageSecondTagModel             specialSecondTagModel;
    private Map<String, ImageSecondTagModel> normalTagModelMap;
    private int                             count;

    public ImageFirstTagModel(String superTitle, String firstTitle, String specialKey, String otherKey) {
        // Both fixed groups take this firstTitle as their first title; their second titles are the
        // given other and special keys.
        otherSecondTagModel = new ImageSecondTagModel(firstTitle, otherKey);
        specialSecondTagModel = new ImageSecondTagModel(firstTitle, specialKey);
        normalTagModelMap = new LinkedHashMap<>();
        this.superTitle = superTitle;
        this.firstTitle = firstTitle;
    }

    /**
     * 累加总数
     */
    public void doCount() {
        // Counts calls only; adding images to a group does not change it.
        count ++;
    }

    /**
     * Builds a new map on each call, and normal groups appear even when empty. Because
     * LinkedHashMap keeps a key's first position when its value is replaced, a normal key equal to
     * the special key takes over the special entry at the front, and an other group whose title
     * matches a normal key replaces that entry in place.
     */
    public LinkedHashMap<String, ImageSecondTagModel> getAllData() {
        LinkedHashMap<String, ImageSecondTagModel> dataMap = new LinkedHashMap<>();
        if (specialSecondTagModel.getCount() > 0) {
            dataMap.put(specialSecondTagModel.getSecondTitle(), specialSecondTagModel);
        }
        dataMap.putAll(normalTagModelMap);
        if (otherSecondTagModel.getCount() > 0) {
            dataMap.put(otherSecondTagModel.getSecondTitle(), otherSecondTagModel);
        }
        return dataMap;
    }

    public int getCount() {
        return count;
    }

    public String getFirstTitle() {
        return firstTitle;
    }

    public ImageSecondTagModel getNormalSecondTagModel(String key) {
        return normalTagModelMap.get(key);
    }

    public ImageSecondTagModel getOtherSecondTagModel() {
        return otherSecondTagModel;
    }

    public ImageSecondTagModel getSpecialSecondTagModel() {
        return specialSecondTagModel;
    }

    public String getSuperTitle() {
        return superTitle;
    }

    public boolean isContainNormalTagKey(String key) {
        return normalTagModelMap.keySet().contains(key);
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * A repeated key replaces the earlier model but keeps its original position in the order.
     */
    public void setNormalSecondTagModel(String key, ImageSecondTagModel  model) {
        this.normalTagModelMap.put(key, model);
    }
}
