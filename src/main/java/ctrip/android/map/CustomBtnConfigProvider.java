/*
 * Supplies the custom button's bitmap icon and its description string on request.
 */
package ctrip.android.map;

import android.graphics.Bitmap;

/** Icon and text of the tool bar's custom button. */
public interface CustomBtnConfigProvider {
    Bitmap getBtnIcon();

    String getBtnDes();
}
