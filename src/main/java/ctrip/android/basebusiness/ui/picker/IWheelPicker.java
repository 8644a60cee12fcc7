package ctrip.android.basebusiness.ui.picker;

/**
 * A wheel-like picker of the date and time dialogs.
 */
public interface IWheelPicker {
}
