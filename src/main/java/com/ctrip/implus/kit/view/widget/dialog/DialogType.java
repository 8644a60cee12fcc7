package com.ctrip.implus.kit.view.widget.dialog;

/**
 * The kinds of implus dialog: two buttons (EXCUTE), one button (SINGLE), a progress wheel.
 */
public enum DialogType {
    EXCUTE,
    SINGLE,
    PROGRESS
}
