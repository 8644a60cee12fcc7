/*
 * Base for presenters that hold one view reference, which attachView sets and detachView clears to
 * null. The lifecycle hooks only log a debug line, and subclasses may override them.
 */
package com.ctrip.implus.kit.presenter;

import android.common.lib.logcat.L;

import com.ctrip.implus.kit.view.IView;

public abstract class MVPBasePresenter<V extends IView> {
    /**
     * Null whenever detached, so any code that reaches it from an async callback must check for
     * null first.
     */
    protected V view;

    public void onHiddenChanged(boolean hidden){
        L.d("enter onHiddenChanged method; hidden = " + hidden);
    }

    public void onCreateView() {
        L.d("enter onCreateView method");
    }

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public void onCreate() {
        L.d("enter onCreate method");
    }

    public void onDestroy() {
        L.d("enter onDestroy method");
    }

    public void onDestroyView() {
        L.d("enter onDestroyView method");
    }


    public void onPause() {
        L.d("enter onPause method");
    }



    public void onResume() {
        L.d("enter onResume method");
    }

    public void onStart() {
        L.d("enter onStart method");
    }



    public void onStop() {
        L.d("enter onStop method");
    }
}
