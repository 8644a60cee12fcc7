/*
 * A fixed-mode config: getMode always returns FILTER, and the class adds no fields or settings.
 */
package ctrip.business.pic.edit.config;

import ctrip.business.pic.edit.CTImageEditMode;

/**
 * 图片编辑之滤镜功能的配置类
 */
public class CTImageEditFilterConfig extends CTImageEditBaseConfig {

    @Override
    public CTImageEditMode getMode() {
        return CTImageEditMode.FILTER;
    }
}
