package ctrip.base.component.dialog;

/**
 * The two-button dialog callbacks under the name screens implement.
 */
public interface CtripHandleDialogFragmentEvent extends CtripHandleDialogFragmentEventBase {
}
