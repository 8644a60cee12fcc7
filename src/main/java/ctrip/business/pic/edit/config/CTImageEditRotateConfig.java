/*
 * Configuration for the rotate feature; its only behavior is reporting the ROTATE edit mode.
 */
package ctrip.business.pic.edit.config;

import ctrip.business.pic.edit.CTImageEditMode;

/**
 * 图片编辑之旋转功能的配置类
 * 
 */
public class CTImageEditRotateConfig extends CTImageEditBaseConfig {
    @Override
    public CTImageEditMode getMode() {
        return CTImageEditMode.ROTATE;
    }
}
