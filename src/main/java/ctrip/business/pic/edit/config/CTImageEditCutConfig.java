/*
 * Holds the crop-ratio options for the clip editing mode, which getMode reports as CLIP. The list
 * of allowed ratios is built lazily with four defaults on first read, unless a caller has already
 * supplied a list through the setter.
 */
package ctrip.business.pic.edit.config;

import ctrip.business.pic.edit.CTImageEditMode;
import ctrip.business.pic.edit.clip.CTImageClipScaleType;

import java.util.ArrayList;

/**
 * 图片编辑之裁切功能的配置类
 *
 */
public class CTImageEditCutConfig extends CTImageEditBaseConfig {

    private ArrayList<CTImageClipScaleType> clipScaleTypes;

    /**
     * 获取初始化比例逻辑
     */
    private ArrayList<CTImageClipScaleType> getDefaultScaleTypes(){
        ArrayList<CTImageClipScaleType> defaultScaleTypes = new ArrayList<>();
        defaultScaleTypes.add(CTImageClipScaleType.SCALE_ORIGIN);
        defaultScaleTypes.add(CTImageClipScaleType.SCALE_11);
        defaultScaleTypes.add(CTImageClipScaleType.SCALE_43);
        defaultScaleTypes.add(CTImageClipScaleType.SCALE_34);
        return defaultScaleTypes;
    }

    public ArrayList<CTImageClipScaleType> getClipScaleTypes() {
        // A null list is replaced by the defaults on the next read, whether it was never set or
        // was set to null. An empty list is kept as it is.
        if(clipScaleTypes == null){
            clipScaleTypes  = getDefaultScaleTypes();
        }
        return clipScaleTypes;
    }

    @Override
    public CTImageEditMode getMode() {
        return CTImageEditMode.CLIP;
    }

    public void setClipScaleTypes(ArrayList<CTImageClipScaleType> clipScaleTypes) {
        this.clipScaleTypes = clipScaleTypes;
    }
}
