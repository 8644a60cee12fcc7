/*
 * App hook that CRNBaseActivity.onResume calls, unless the activity is pre-rendering.
 */
package ctrip.android.reactnative;

/**
 * Lifecycle hooks for a CRNBaseActivity; every method is empty, so subclasses override only what
 * they need.
 */
public abstract class CRNActivityShadow {

    public void onResume(CRNBaseActivity crnBaseActivity) {
    }
}
