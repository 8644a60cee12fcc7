/*
 * A fixed-mode config: getMode always returns TEXT, and the class adds no fields or settings.
 */
package ctrip.business.pic.edit.config;

import ctrip.business.pic.edit.CTImageEditMode;

/**
 * 图片编辑之文字功能的配置类
 */
public class CTImageEditTextConfig extends CTImageEditBaseConfig {

    @Override
    public CTImageEditMode getMode() {
        return CTImageEditMode.TEXT;
    }
}
