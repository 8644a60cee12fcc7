/*
 * The manager gives PROGRESS and CLICKABLE_PROGRESS the progress fragment and every other value
 * the button dialog.
 */
package ctrip.base.component.dialog;

/**
 * Kinds of dialog CtripDialogManager shows: one button, two buttons, a progress and a progress
 * that lets clicks through.
 */
public enum CtripDialogType {
    SINGLE,
    EXCUTE,
    PROGRESS,
    CLICKABLE_PROGRESS
}
