/*
 * One hook, onActivityConstructe, that receives the CtripBaseActivity being constructed.
 */
package ctrip.android.basebusiness.activity;

/**
 * An ActivityShadow that also wants to see the activity while it is being constructed.
 */
public interface ActivityConstructor {
    void onActivityConstructe(CtripBaseActivity activity);
}
