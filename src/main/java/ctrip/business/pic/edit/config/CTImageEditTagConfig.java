/*
 * Settings for the tag editing mode: a tag key, the address of the tag selection page, a
 * statistics event name and a cap on how many tags may be placed. The cap defaults to
 * DEFAULT_MAX_COUNT, and getMode reports TAG.
 */
package ctrip.business.pic.edit.config;

import ctrip.business.pic.edit.CTImageEditMode;
import ctrip.foundation.ProguardKeep;

/**
 * 图片编辑之标签管理功能的配置类
 * 
 */
@ProguardKeep
public class CTImageEditTagConfig extends CTImageEditBaseConfig {

    public static final int DEFAULT_MAX_COUNT = 10;

    //标记text
    private String tagKey;
    //标签选择页的url地址
    private String tagSelectUrl;
    //标签最大数量
    private int maxCount = DEFAULT_MAX_COUNT;
    //标签点击统计的eventName
    private String tagEventName;

    public int getMaxCount() {
        return maxCount;
    }

    @Override
    public CTImageEditMode getMode() {
        return CTImageEditMode.TAG;
    }

    public String getTagEventName() {
        return tagEventName;
    }

    public String getTagKey() {
        return tagKey;
    }

    public String getTagSelectUrl() {
        return tagSelectUrl;
    }

    /**
     * No range check is made, so zero or negative counts are stored as given.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setTagEventName(String tagEventName) {
        this.tagEventName = tagEventName;
    }

    public void setTagKey(String tagKey) {
        this.tagKey = tagKey;
    }

    public void setTagSelectUrl(String tagSelectUrl) {
        this.tagSelectUrl = tagSelectUrl;
    }
}
