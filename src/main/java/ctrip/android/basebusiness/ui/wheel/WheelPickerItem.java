/*
 * Keeps a row's value apart from its text; the date wheels put the bare number in value.
 */
package ctrip.android.basebusiness.ui.wheel;

/**
 * One row of a wheel: the value it stands for and the text it shows.
 */
public class WheelPickerItem {
    public String value;
    public String label;
}
