/*
 * Base class whose per-lifecycle hooks each receive the fragment and do nothing, so a subclass
 * overrides only the stages it needs.
 */
package ctrip.android.reactnative;

public abstract class CRNFragmentShadow {

    public void onPause(CRNBaseFragment ctripCRNFragment) {
    }

    public void onResume(CRNBaseFragment ctripCRNFragment) {
    }

    public void onDestory(CRNBaseFragment ctripCRNFragment) {
    }

    public void onStart(CRNBaseFragment ctripCRNFragment) {
    }

    public void onStop(CRNBaseFragment ctripCRNFragment) {
    }

    public void onDestoryView(CRNBaseFragment ctripCRNFragment) {
    }

    public void onCreateView(CRNBaseFragment ctripCRNFragment) {
    }

    public void onCreate(CRNBaseFragment ctripCRNFragment) {
    }
}
