/*
 * Results come as a String-to-String map, so column indexes and row ids both arrive as text.
 */
package ctrip.android.basebusiness.ui.wheel;

import java.util.Map;

/**
 * Outcome of a CombWheelPickerView: the chosen row id per column index, or a cancel (also sent when
 * the data can not be shown).
 */
public interface OnWheelPickerCallback {

    void onWheelPickerSuccess(Map<String, String> selectedResultMap);

    void onWheelPickerCancel();
}
