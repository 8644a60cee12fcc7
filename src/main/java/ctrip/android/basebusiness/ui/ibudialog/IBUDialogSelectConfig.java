/*
 * Holds one choice of a select dialog as its shown text plus a selected flag, and the select
 * listener gets the whole list back.
 */
package ctrip.android.basebusiness.ui.ibudialog;

import ctrip.foundation.ProguardKeep;

import java.io.Serializable;

/**
 * One choice of a select dialog.
 */
@ProguardKeep
public class IBUDialogSelectConfig implements Serializable {
    public String text;
    public boolean isSelected;
}
