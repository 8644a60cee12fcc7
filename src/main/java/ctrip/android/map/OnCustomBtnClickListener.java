/*
 * Single no-argument callback for a tap on the custom tool bar button.
 */
package ctrip.android.map;

public interface OnCustomBtnClickListener {
    void onClick();
}
