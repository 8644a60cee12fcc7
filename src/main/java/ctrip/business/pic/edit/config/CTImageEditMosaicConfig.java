/*
 * A fixed-mode config: getMode always returns MOSAIC, and the class adds no fields or settings.
 */
package ctrip.business.pic.edit.config;

import ctrip.business.pic.edit.CTImageEditMode;

/**
 * 图片编辑之马赛克功能的配置类
 */
public class CTImageEditMosaicConfig extends CTImageEditBaseConfig {

    @Override
    public CTImageEditMode getMode() {
        return CTImageEditMode.MOSAIC;
    }
}
