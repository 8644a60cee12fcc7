/*
 * Process-wide singleton that wires up the more-actions panel. init looks up the pager and page
 * indicator in a given panel view, builds the paging adapter and adds a listener that moves the
 * indicator as pages change. notifyUpdate swaps a new action list into that adapter and only acts
 * between init and release. release clears the held views only when the pager is a direct child of
 * the view passed in. The indicator is made visible only when there is more than one page.
 */
package com.ctrip.implus.kit.view.widget.morepanel;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.view.widget.emoji.EmoIndicatorView;
import com.ctrip.implus.kit.view.widget.morepanel.actions.BaseAction;

import java.util.List;

public class ActionsPanel {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ActionsPanel INSTANCE;
    private ViewPager viewPager;
    private EmoIndicatorView indicator;
    private ActionsPagerAdapter adapter;

    private ActionsPanel() {
    }

    public static ActionsPanel getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new ActionsPanel();
        }
        return INSTANCE;
    }

    private void initPageListener(final EmoIndicatorView indicator, final ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The last selected page, so the indicator can animate from the previous point to the
            // new one.
            int oldPagerPos = 0;
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            public void onPageScrollStateChanged(int state) {
            }
            public void onPageSelected(int newPosition) {
                indicator.playByStartPointToNext(oldPagerPos, newPosition);
                oldPagerPos = newPosition;
            }
        });
    }

    public void init(View v, List<BaseAction> actions) {
        //View
        viewPager = v.findViewById(R.id.vp_panel);
        indicator = v.findViewById(R.id.more_panel_indicator);
        //Adapter
        adapter = new ActionsPagerAdapter(viewPager, actions);
        // With one page or none, no indicator is set up and its visibility is left as the layout
        // defines it.
        if (adapter.getCount() > 1) {
            indicator.setVisibility(View.VISIBLE);
            indicator.setBaseVP(null, viewPager);
            indicator.initIndicator(adapter.getCount());
        }
        viewPager.setAdapter(adapter);
        initPageListener(indicator, viewPager);
    }

    /**
     * Drops the views and adapter when they are those of the given panel view.
     */
    public void release(View v) {
        // The pager must be an immediate child of v, so releasing an older panel view does not
        // clear views set by a later init on another one.
        if (viewPager != null && viewPager.getParent() == v) {
            viewPager = null;
            indicator = null;
            adapter = null;
        }
    }

    public void notifyUpdate(List<BaseAction> actions) {
        // Does nothing before init or after release.
        if (adapter == null || indicator == null || viewPager == null)
            return;
        adapter.updateActions(actions);
        // The indicator is re-initialised to the new page count; if the count falls to one or
        // zero, its visibility is left unchanged.
        if (adapter.getCount() > 1) {
            indicator.setVisibility(View.VISIBLE);
            indicator.setBaseVP(null, viewPager);
            indicator.initIndicator(adapter.getCount());
        }


    }
}
