package com.ctrip.implus.kit.view.widget.emoji;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages the emoji panels (classic, GIF) of the emoji layout.
 */
public class EmoFragmentVPAdapter extends FragmentPagerAdapter {

    private final List<? extends Fragment> fragments;

    public EmoFragmentVPAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
