/*
 * Subclasses implement getMode to bind a config object to one CTImageEditMode value.
 */
package ctrip.business.pic.edit.config;

import ctrip.business.pic.edit.CTImageEditMode;

/**
 * 图片编辑各功能配置的基类，每个配置对应一个编辑模式
 */
public abstract class CTImageEditBaseConfig {

    public abstract CTImageEditMode getMode();
}
