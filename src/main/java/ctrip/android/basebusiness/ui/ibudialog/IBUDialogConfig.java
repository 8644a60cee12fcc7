/*
 * Serializable bundle of dialog settings, with public fields and fluent setters that return this
 * so they chain. The type string picks the behaviour; the select adapter, for example, compares it
 * with "SELECT_SINGLECHOICE". The edit and select views read the title, the message, the button
 * texts and the listeners from one instance. The select view hands selectConfigs to its adapter by
 * reference, so the adapter's selection changes land in this same list.
 */
package ctrip.android.basebusiness.ui.ibudialog;

import ctrip.foundation.ProguardKeep;

import java.io.Serializable;
import java.util.ArrayList;

@ProguardKeep
public class IBUDialogConfig implements Serializable {

    /**
     * Any value other than "SELECT_SINGLECHOICE", including this default, makes the select adapter
     * toggle each row on its own (multi-choice).
     */
    public String type = "TEXT_BOTTOM_HORIZONTAL_TYPE";
    /**
     * Null or empty texts keep the button labels from the layout, because the views only call
     * setText after a TextUtils.isEmpty check.
     */
    public String textPositive, textNegative;
    public IBUDialogInterface.TextOnClickListener textPositiveListener, textNegativeListener;
    /**
     * An empty title hides the title view; a non-empty message pre-fills the edit field with the
     * cursor placed at its end.
     */
    public String title, message;
    /**
     * The positive listener returns null to let the edit dialog close, or a tip string that is
     * shown while the dialog stays open.
     */
    public IBUDialogInterface.EditPositiveOnClickListener editPositiveOnClickListener;
    public IBUDialogInterface.EditNegativeOnClickListener editNegativeOnClickListener;

    /**
     * Not copied: the adapter flips isSelected on these same objects, and the same list is passed
     * back to selectPositiveOnClickListener.
     */
    public ArrayList<IBUDialogSelectConfig> selectConfigs;
    public IBUDialogInterface.SelectPositiveOnClickListener selectPositiveOnClickListener;
    public IBUDialogInterface.SelectNegativeOnClickListener selectNegativeOnClickListener;

    public boolean canceledOnTouchOutside = true;
    public boolean cancelable = true;

    /**
     * Each setter returns this, so new IBUDialogConfig().type("SELECT_SINGLECHOICE").title("T")
     * builds one config in a single chain.
     */
    public IBUDialogConfig type(String type) {
        this.type = type;
        return this;
    }

    public IBUDialogConfig cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public IBUDialogConfig canceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public IBUDialogConfig textPositive(String textPositive) {
        this.textPositive = textPositive;
        return this;
    }

    public IBUDialogConfig textNegative(String textNegative) {
        this.textNegative = textNegative;
        return this;
    }

    public IBUDialogConfig textPositiveListener(IBUDialogInterface.TextOnClickListener textPositiveListener) {
        this.textPositiveListener = textPositiveListener;
        return this;
    }

    public IBUDialogConfig textNegativeListener(IBUDialogInterface.TextOnClickListener textNegativeListener) {
        this.textNegativeListener = textNegativeListener;
        return this;
    }

    public IBUDialogConfig message(String message) {
        this.message = message;
        return this;
    }

    public IBUDialogConfig title(String title) {
        this.title = title;
        return this;
    }

    public IBUDialogConfig editPositiveOnClickListener(IBUDialogInterface.EditPositiveOnClickListener editPositiveOnClickListener) {
        this.editPositiveOnClickListener = editPositiveOnClickListener;
        return this;
    }

    public IBUDialogConfig editNegativeOnClickListener(IBUDialogInterface.EditNegativeOnClickListener editNegativeOnClickListener) {
        this.editNegativeOnClickListener = editNegativeOnClickListener;
        return this;
    }

    public IBUDialogConfig selectConfigs(ArrayList<IBUDialogSelectConfig> selectConfigs) {
        this.selectConfigs = selectConfigs;
        return this;
    }

    public IBUDialogConfig selectPositiveOnClickListener(IBUDialogInterface.SelectPositiveOnClickListener selectPositiveOnClickListener) {
        this.selectPositiveOnClickListener = selectPositiveOnClickListener;
        return this;
    }

    public IBUDialogConfig selectNegativeOnClickListener(IBUDialogInterface.SelectNegativeOnClickListener selectNegativeOnClickListener) {
        this.selectNegativeOnClickListener = selectNegativeOnClickListener;
        return this;
    }
}
