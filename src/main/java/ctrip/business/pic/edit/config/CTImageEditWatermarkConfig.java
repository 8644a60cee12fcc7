/*
 * Serializable holder for the watermark icon link and the default watermark text. Unlike the other
 * configs it does not extend the base config and reports no edit mode.
 */
package ctrip.business.pic.edit.config;

import java.io.Serializable;

/**
 * 图片编辑之加水印功能的配置
 * 
 */
public class CTImageEditWatermarkConfig implements Serializable {

    //水印图片的链接
    private String watermarkIcon;
    //水印的文字默认值
    private String watermarkText;

    public String getWatermarkIcon() {
        return watermarkIcon;
    }

    public String getWatermarkText() {
        return watermarkText;
    }

    public void setWatermarkIcon(String watermarkIcon) {
        this.watermarkIcon = watermarkIcon;
    }

    public void setWatermarkText(String watermarkText) {
        this.watermarkText = watermarkText;
    }
}
