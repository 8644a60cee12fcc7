/*
 * A fixed-mode config: getMode always returns DOODLE, and the class adds no fields or settings.
 */
package ctrip.business.pic.edit.config;

import ctrip.business.pic.edit.CTImageEditMode;

/**
 * 图片编辑之涂鸦功能的配置类
 */
public class CTImageEditDoodleConfig extends CTImageEditBaseConfig {

    @Override
    public CTImageEditMode getMode() {
        return CTImageEditMode.DOODLE;
    }
}
