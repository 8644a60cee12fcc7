/*
 * Base for implus screens that host fragments. On first creation it asks the subclass for the
 * opening fragment and adds it through FragmentExChangeManager, and finishes at once when none can
 * be made. On back press, the topmost visible BaseFragment may handle the key only when more than
 * one fragment is present; otherwise the activity finishes.
 */
package com.ctrip.implus.kit.view.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ctrip.implus.kit.manager.FragmentExChangeManager;
import com.ctrip.implus.kit.view.fragment.BaseFragment;

import java.util.List;

/**
 * An implus screen: it shows one fragment in its content, the fragments that fragment opens go on
 * top of it, and the back key goes to the top fragment first.
 */
public abstract class BaseFragmentActivity extends AppCompatActivity {

    /** The screen's first fragment, made from the intent. */
    protected abstract BaseFragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restore the fragment manager already holds the fragments, so adding one again
        // would duplicate it.
        if (savedInstanceState == null) {
            BaseFragment fragment = createFragment();
            if (fragment == null) {
                finish();
                return;
            }
            FragmentExChangeManager.addFragmentAnimated(getSupportFragmentManager(), fragment, false);
        }
    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Walks from the last added fragment downward, so the topmost one is checked first.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof BaseFragment && fragment.isVisible()) {
                if (fragments.size() > 1 && ((BaseFragment) fragment).onBackPressed()) {
                    return;
                }
                break;
            }
        }
        finish();
    }
}
