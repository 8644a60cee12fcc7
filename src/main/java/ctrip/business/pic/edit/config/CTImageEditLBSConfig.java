/*
 * Carries the location handler for the location editing feature. The handler is fixed at
 * construction, and getMode reports NONE instead of a dedicated mode.
 */
package ctrip.business.pic.edit.config;

import androidx.annotation.NonNull;

import ctrip.business.pic.edit.CTImageEditLBSHandler;
import ctrip.business.pic.edit.CTImageEditMode;

/**
 * 图片编辑之地理位置功能的配置类
 * 
 */
public class CTImageEditLBSConfig extends CTImageEditBaseConfig {

    private final CTImageEditLBSHandler mLBSHandler;

    public CTImageEditLBSConfig(@NonNull CTImageEditLBSHandler lbsHandler) {
        this.mLBSHandler = lbsHandler;
    }

    public CTImageEditLBSHandler getLBSHandler() {
        return mLBSHandler;
    }

    @Override
    public CTImageEditMode getMode() {
        return CTImageEditMode.NONE;
    }
}
