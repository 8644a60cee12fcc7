/*
 * Callback interfaces the IBU dialogs call when their buttons are pressed: plain text dialogs,
 * edit dialogs that pass the typed text, and select dialogs that pass back their whole list of
 * choices. Only the edit dialog's positive callback returns a value; all the others return
 * nothing.
 */
package ctrip.android.basebusiness.ui.ibudialog;

import java.util.ArrayList;

/**
 * Button callbacks of the IBU dialogs.
 */
public interface IBUDialogInterface {

    interface TextOnClickListener {
        void onClick();
    }

    interface EditPositiveOnClickListener {
        /**
         * Returns a tip to show under the input (the dialog then stays open), or null to close it.
         */
        String onClick(String text);
    }

    interface EditNegativeOnClickListener {
        void onClick();
    }

    interface SelectPositiveOnClickListener {
        void onClick(ArrayList<IBUDialogSelectConfig> selectConfigs);
    }

    interface SelectNegativeOnClickListener {
        void onClick();
    }

    /**
     * Told by a dialog body that one of its buttons was used, so the dialog can close.
     */
    interface ButtonClickListener {
        void onClick();
    }
}
