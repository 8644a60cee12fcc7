/*
 * Holds the set of template type names the sticker editor can render and answers membership
 * queries against it. The static block fills the set once when the class loads, and every constant
 * declared here is added to it.
 */
package ctrip.business.pic.edit.stickerv2.templates;

import java.util.HashSet;
import java.util.Set;

public class StickerSupportTemplateTypeManager {

    public static final String TEMPLATE_TEXT = "text";
    public static final String TEMPLATE_IMAGE = "image";
    public static final String TEMPLATE_TEXT_H_MAIN_SUB_0 = "text_h_main_sub_0";
    public static final String TEMPLATE_TEXT_H_MAIN_SUB_1 = "text_h_main_sub_1";
    public static final String TEMPLATE_TEXT_H_MAIN_SUB_2 = "text_h_main_sub_2";
    public static final String TEMPLATE_TEXT_V_MAIN_SUB_0 = "text_v_main_sub_0";
    public static final String TEMPLATE_TEXT_V_MAIN_SUB_1 = "text_v_main_sub_1";
    private static final Set hashSet = new HashSet();

    static {
        hashSet.add(TEMPLATE_TEXT);
        hashSet.add(TEMPLATE_IMAGE);
        hashSet.add(TEMPLATE_TEXT_H_MAIN_SUB_0);
        hashSet.add(TEMPLATE_TEXT_H_MAIN_SUB_1);
        hashSet.add(TEMPLATE_TEXT_H_MAIN_SUB_2);
        hashSet.add(TEMPLATE_TEXT_V_MAIN_SUB_0);
        hashSet.add(TEMPLATE_TEXT_V_MAIN_SUB_1);
    }

    /**
     * Returns false for null or for any name outside the set; matching uses String equality, so it
     * is case-sensitive and "Text" is rejected.
     */
    public static boolean isSupportTemplateType(String templateType) {
        if (templateType != null && hashSet.contains(templateType)) {
            return true;
        }
        return false;
    }
}
