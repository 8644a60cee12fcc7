/*
 * Picks the keyboard layout the dialog shows: SOFT_KEYBOARD_IDENTITY or null uses one view, and
 * every other type uses the second.
 */
package ctrip.android.basebusiness.ui.keyboard;

/**
 * The app's own number keyboards: ID card (digits and X), digits, digits with a dot, digits with X,
 * and digits for a letters-and-digits field.
 */
public enum CtripKeyboardType {
    SOFT_KEYBOARD_IDENTITY, NUMBER, NUMBER_DOT, NUMBER_X, NUMBER_ABC
}
