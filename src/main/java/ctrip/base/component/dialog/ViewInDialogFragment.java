package ctrip.base.component.dialog;

/** A view shown as the body of a {@link CtripBaseDialogFragment}, told which dialog holds it. */
public interface ViewInDialogFragment {
    void setBaseDialogFragment(CtripBaseDialogFragment fragment);
}
