/*
 * Holds what one bottom-bar tab needs: its tag, the fragment class, the fragment instance and its
 * BottomBarItem. The fragment is the only value with a setter, so it can be attached or replaced
 * after construction; the bar item has no setter.
 */
package com.ctrip.implus.kit.model;

import com.ctrip.implus.kit.view.fragment.BaseFragment;
import com.ctrip.implus.kit.view.widget.bottombar.BottomBarItem;

public class TabInfo {

    private BottomBarItem bottomBarItem;
    public String tag;
    public Class<?> clss;
    public BaseFragment fragment;

    public TabInfo(final String tag, final Class<?> clss, final BaseFragment fragment, BottomBarItem bottomBarItem) {
        this.tag = tag;
        this.clss = clss;
        this.fragment = fragment;
        this.bottomBarItem = bottomBarItem;
    }

    public BottomBarItem getBottomBarItem() {
        return bottomBarItem;
    }

    public Class<?> getClss() {
        return clss;
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    public String getTag() {
        return tag;
    }

    public void setFragment(final BaseFragment fragment) {
        this.fragment = fragment;
    }
}
