/*
 * Lists the editing tools, each with an icon drawable, a multilingual title model and a log code
 * string. NONE carries 0 and two nulls, and ROTATE has no title model. getTitleRes looks the title
 * text up through ComponentLanguageManager on every call instead of storing a string. fromOrdinal
 * maps an ordinal back to its constant through a cached copy of values().
 */
package ctrip.business.pic.edit;

import ctrip.android.commoncomponent.R;
import ctrip.base.commoncomponent.language.ComponentLanguageData;
import ctrip.base.commoncomponent.language.ComponentLanguageManager;
import ctrip.base.commoncomponent.language.ComponentLanguageModel;

/**
 * 所有图片编辑模块；
 *
 */
public enum CTImageEditMode {

    /**
     * 无；
     */
    NONE(0, null, null),

    /**
     * 涂鸦；
     */
    DOODLE(R.drawable.common_icon_image_edit_doodle, ComponentLanguageData.getDoodleTextData(), "doodling"),

    /**
     * 马赛克；
     */
    MOSAIC(R.drawable.common_icon_image_edit_mosaic, ComponentLanguageData.getMosaicTextData(), "mosaic"),
    /**
     * 文字；
     */
    TEXT(R.drawable.common_icon_image_edit_text, ComponentLanguageData.getTextTextData(), "word"),
    /**
     * 裁剪编辑；
     */
    CLIP(R.drawable.common_icon_image_edit_clip, ComponentLanguageData.getClipTextData(), "trim"),
    /**
     * 旋转编辑；
     */
    ROTATE(R.drawable.common_icon_image_edit_rotate, null, "rotate"),
    /**
     * 滤镜；
     */
    FILTER(R.drawable.common_icon_image_edit_filter, ComponentLanguageData.getFilterTextData(), "filter"),
    /**
     * 标签；
     */
    TAG(R.drawable.common_icon_image_edit_tag, ComponentLanguageData.getTagTextData(), "tag"),
    /**
     * 贴图编辑；
     */
    STICKER(R.drawable.common_icon_image_edit_tag, ComponentLanguageData.getStickerTextData(), "sticker");
    /**
     * Log code string, for example "doodling" for DOODLE and "trim" for CLIP; it is null for NONE.
     */
    private String mLogCode;
    /**
     * 资源id；
     */
    private int mIconRes;
    /**
     * 标题多语言数据；
     */
    private ComponentLanguageModel mLanguageData;
    /**
     * 所有类型；
     */
    private static CTImageEditMode[] allTypes = CTImageEditMode.values();

    /**
     * Stores the three arguments unchanged; NONE and ROTATE pass null as the language model.
     */
    CTImageEditMode(int iconRes, ComponentLanguageModel titleRes, String logCode) {
        mIconRes = iconRes;
        mLanguageData = titleRes;
        mLogCode = logCode;
    }

    /**
     * 获取资源Id；
     */
    public int getIconRes() {
        return mIconRes;
    }

    public String getLogCode() {
        return mLogCode;
    }

    /**
     * allTypes follows declaration order, so 0 gives NONE, 4 gives CLIP and 8 gives STICKER. A
     * negative ordinal or one above 8 throws ArrayIndexOutOfBoundsException.
     */
    public static CTImageEditMode fromOrdinal(int ordinal) {
        return allTypes[ordinal];
    }

    /**
     * 获取标题文字
     */
    public String getTitleRes() {
        // The lookup happens at call time, so the result follows whatever language is current when
        // it is called. For NONE and ROTATE, the model passed in is null.
        return ComponentLanguageManager.getLanguageText(mLanguageData);
    }

}
