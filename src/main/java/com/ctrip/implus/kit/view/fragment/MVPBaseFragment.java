/*
 * A base fragment that pairs a presenter with a view object and forwards the fragment lifecycle to
 * the presenter. onCreate builds both through the abstract factories, attaches the view when the
 * presenter is an MVPBasePresenter, then calls the presenter's onCreate. Each later lifecycle
 * callback runs the superclass first, then the matching presenter method, and onDestroy ends by
 * detaching the view. Helper methods give presenters a context, the host activity, a way to close
 * the fragment and UI-thread toasts.
 */
package com.ctrip.implus.kit.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.ctrip.implus.kit.presenter.IPresenter;
import com.ctrip.implus.kit.presenter.MVPBasePresenter;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.IView;
import com.ctrip.implus.lib.utils.ContextHolder;
import ctrip.foundation.util.threadUtils.ThreadUtils;

/**
 * mvp fragment
 */
public abstract class MVPBaseFragment<P extends IPresenter, V extends IView> extends BaseFragment {
    protected P mPresenter;
    protected V mView;

    /**
     * Called from onCreate only while mPresenter is still null. Returning null makes onCreate
     * throw.
     */
    protected abstract P createPresenter();

    protected abstract V createView();

    /**
     * dismiss fragment
     */
    public void closeView() {
        dismissSelf();
    }

    public FragmentActivity getAttachActivity() {
        return getActivity();
    }

    public Context getAppContext() {
        Activity activity = getActivity();
        if (activity == null) {
            // When the fragment is detached, this falls back to ContextHolder's context instead of
            // returning null.
            return ContextHolder.getContext();
        } else {
            return activity.getApplicationContext();
        }
    }

    public void showToast(final String message) {
        // Posts to the UI thread so presenters can call it from background threads. getContext()
        // is read when the Runnable runs, not when showToast is called.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShortToast(getContext(), message);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null checks keep an existing presenter or view, so each factory runs only on the
        // first onCreate of this instance.
        if (mPresenter == null) {
            mPresenter = createPresenter();
        }

        if (mView == null) {
            mView = createView();
        }

        if (mPresenter == null || mView == null) {
            // If either factory returned null, creation fails here with IllegalArgumentException.
            throw new IllegalArgumentException("presenter and view must be not null");
        }

        if (mPresenter != null) {

            if (mPresenter instanceof MVPBasePresenter) {
                ((MVPBasePresenter) mPresenter).attachView(mView);
            }

            // The presenter's onCreate runs after attachView, so it can already use the view.
            mPresenter.onCreate();
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view comes from BaseFragment's onCreateView, and the presenter is told only after it
        // exists.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (mPresenter != null) {
            mPresenter.onCreateView();
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPresenter != null) {
            mPresenter.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null) {
            mPresenter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPresenter != null) {
            mPresenter.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPresenter != null) {
            mPresenter.onStop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPresenter != null) {
            mPresenter.onDestroyView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.onDestroy();

            // The view is detached after the presenter's onDestroy, so that teardown can still
            // reach it.
            if (mPresenter instanceof MVPBasePresenter) {
                ((MVPBasePresenter) mPresenter).detachView();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (mPresenter != null) {
            mPresenter.onHiddenChanged(hidden);
        }
    }
}
