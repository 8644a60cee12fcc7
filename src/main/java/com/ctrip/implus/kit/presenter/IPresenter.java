/*
 * The callbacks a fragment forwards to its presenter, one for each life-cycle step, plus a notice
 * when the fragment is shown or hidden.
 */
package com.ctrip.implus.kit.presenter;

/**
 * A screen's presenter, told of its fragment's life cycle.
 */
public interface IPresenter {

    void onCreate();

    void onCreateView();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroyView();

    void onDestroy();

    void onHiddenChanged(boolean hidden);
}
