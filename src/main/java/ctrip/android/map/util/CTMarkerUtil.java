/*
 * Helpers for marker text: one sizes the title text of a compound icon from the marker's selection
 * and colour, the other sets a TextView's text and optionally hides it when the text is empty.
 */
package ctrip.android.map.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import ctrip.android.map.CtripMapMarkerModel;

public class CTMarkerUtil {

    /**
     * 获取新版tripmap icon文字的大小（大小是textview和layoutlist统一处理 标准编写）
     * @param model 打点model
     * @return 文字大小
     */
    static public float getTravelMapIconTextSize(CtripMapMarkerModel model) {
        // These are the base sizes for an unselected marker whose colour matches none of the
        // branches below.
        float textSize = 14f, textSmallSize = 7f;

        String text = model.mIconTitleOfCompound;
        boolean isSelected = model.isSelected;

        if (isSelected) {
            textSize = 19f;
            textSmallSize = 12f;
        } else {
            // When the marker is selected, its own sizes are used whatever the colour.
            if (model.customNumberColor == CtripMapMarkerModel.CustomNumberColor.MIDDLE_GREEN){
                textSmallSize = 8.45f;
                textSize = 15.45f;
            } else if (model.customNumberColor == CtripMapMarkerModel.CustomNumberColor.BIG_GREEN){
                textSmallSize = 9.9f;
                textSize = 16.9f;
            } else if (model.customNumberColor == CtripMapMarkerModel.CustomNumberColor.BIGGER_GREEN || model.customNumberColor == CtripMapMarkerModel.CustomNumberColor.INSPIRE){
                textSmallSize = 11.35f;
                textSize = 18.35f;
            }
        }

        if(TextUtils.isEmpty(text)) {
            return textSize;
        }

        // Any title longer than one character gets the same factor of 3, whatever its length.
        int len = (text.length() > 1) ? 3 : 1;

        // The size moves from the large size toward the small size by quarter steps. Example:
        // unselected, default colour, title "AB": 14 - (7 / 4) * 3 = 8.75; a one-character title
        // gives 14 - 1.75 = 12.25.
        textSize = textSize - (((textSize - textSmallSize) / 4) * len);

        return textSize;
    }

    /**
     * 根据文字是否为空，设置TextView是否可见
     * @return true：显示， false：不显示
     */
    static public boolean setText(TextView tv, String text, boolean isNeedSetVisibility) {

        if (tv == null) {
            return false;
        }

        // The text is set even when it is empty, so an empty string clears earlier text. The
        // return value reports non-empty text whether or not visibility was changed.
        tv.setText(text);
        boolean isEmptyState = TextUtils.isEmpty(text);

        if (isNeedSetVisibility) {
            tv.setVisibility(isEmptyState ? View.GONE : View.VISIBLE);
        }

        return !isEmptyState;
    }
}
