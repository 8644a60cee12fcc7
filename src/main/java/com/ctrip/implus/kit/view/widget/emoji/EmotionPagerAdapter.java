/*
 * Pager adapter whose pages are the prebuilt RecyclerViews from the given list. instantiateItem
 * adds the list's view and returns that same view as the page key, so isViewFromObject compares by
 * identity, and destroyItem removes it again. getItemPosition keeps the base behaviour, which
 * reports every page as unchanged.
 */
package com.ctrip.implus.kit.view.widget.emoji;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class EmotionPagerAdapter extends PagerAdapter {

    private final List<RecyclerView> gvs;

    public EmotionPagerAdapter(List<RecyclerView> gvs) {
        this.gvs = gvs;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(gvs.get(position));
    }

    @Override
    public int getCount() {
        return gvs.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(gvs.get(position));
        return gvs.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
