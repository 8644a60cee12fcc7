/*
 * Adds nothing to the agreement dialog. An activity that implements the empty listener interface
 * is still picked up as its listener in onAttach.
 */
package app.shell.local.ability.impl;

import app.shell.AgreementDialogFragment;

/**
 * The prompt AlertDialogActivity shows when a tapped ability has a user agreement to accept
 * first; it is the shell's agreement dialog.
 */
public class TappedDialogFragment extends AgreementDialogFragment {
    public interface TappedDialogListener extends AgreementDialogFragment.UpdateDialogListener {
    }
}
