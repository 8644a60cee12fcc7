/*
 * What a presenter may ask of its screen: the hosting activity, a context, a toast, and closing
 * the screen.
 */
package com.ctrip.implus.kit.view;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

/**
 * A screen as its presenter sees it.
 */
public interface IView {

    FragmentActivity getAttachActivity();

    Context getAppContext();

    void showToast(String message);

    void closeView();
}
