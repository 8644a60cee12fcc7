/*
 * Base fragment for an emoji panel. onCreateView inflates the layout, finds the inner paging pager
 * and its dot indicator, and hooks page changes so the indicator follows the selected page.
 * Subclasses fill the pager and work out totalPages from their item lists and the page-size
 * fields, after which setCurrentPage can jump to the first or last page. An optional outer pager
 * from setBaseVP is shared with the indicator, and its scrolling is turned back on at each
 * scroll-state change of the inner pager. setBaseVP must run before onCreateView for the indicator
 * to receive it.
 */
package com.ctrip.implus.kit.view.widget.emoji;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.lib.utils.SharedPreferencesUtils;

import java.util.List;

public class BaseEmoFragment<T> extends Fragment {

    /**
     * Page geometry: 21 items per page laid out as 7 columns by 3 rows (7 × 3 = 21); subclasses
     * may overwrite these before building pages.
     */
    protected int ITEMS_PAGE_COUNT = 21;
    protected int ITEMS_NUM_ROW = 7;
    protected int ITEMS_PAGE_ROW = 3;
    protected int totalClassicItems;
    protected int totalGifItems;
    /**
     * Subclasses add to this rather than assign it, so it starts at 0 and grows with each data set
     * loaded.
     */
    protected int totalPages;
    protected View rootView;
    protected EmotionViewPager emotionViewPager;
    protected EmotionViewPager baseVP;
    protected EmoIndicatorView emotionIndicator;
    protected List<ClassicEmojiItemInfo> classicEmojiData;
    protected List<NewClassicEmojiItemInfo> classicEmojiDataNew;
    protected List<GifEmotionItemInfo> gifEmotionData;
    protected EmotionPagerAdapter emotionPagerAdapter;
    protected EmoLayout.OnEmojiEditListener onEmojiEditListener;

    /**
     * Returns the stored keyboard height, or 3/7 of the display when none is stored (read as 0).
     * Multiplying before dividing keeps integer precision, e.g. a 2100 px display gives 2100 × 3 /
     * 7 = 900 px.
     */
    public int getDefKeyboardHeight(Context context) {
        // 未保存键盘高度时，默认取屏幕高度的3/7
        int def = (DensityUtils.getDisplayHeightPixelsNew(context) * 3) / 7;
        int realHeight = SharedPreferencesUtils.get(context, "extra_keyboard_height", 0);
        return realHeight == 0 ? def : realHeight;
    }

    protected void initListener() {
        emotionViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Previously selected page, so the indicator can unmark its dot; starts at 0 to match
            // the first dot being selected when built.
            int oldPagerPos = 0;

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                emotionIndicator.playByStartPointToNext(oldPagerPos, i);
                oldPagerPos = i;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Every scroll-state change of the inner pager turns the outer pager's scrolling
                // back on, for example after a long press turned it off.
                if (baseVP != null) {
                    baseVP.setScrollable(true);
                }
            }
        });
    }

    protected void initView(View rootView) {
        emotionViewPager = (EmotionViewPager) rootView.findViewById(R.id.vp_chat_emoji_layout);
        emotionIndicator = (EmoIndicatorView) rootView.findViewById(R.id.chat_emoji_indicator);
        // Both pagers are handed over now; a later setBaseVP call updates only this fragment's
        // field, not the indicator.
        emotionIndicator.setBaseVP(baseVP, emotionViewPager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.implus_fragment_eomji, container, false);
        // Views must be found first because initListener uses emotionViewPager and
        // emotionIndicator.
        initView(rootView);
        initListener();
        return rootView;
    }

    public void setBaseVP(EmotionViewPager baseVP) {
        this.baseVP = baseVP;
    }

    /**
     * Jumps without animation to page 0, or to the last page totalPages - 1 (with 3 pages, page
     * 2); totalPages must already be set by a subclass.
     */
    public void setCurrentPage(boolean first) {
        if (first) {
            emotionViewPager.setCurrentItem(0, false);
        } else {
            emotionViewPager.setCurrentItem(totalPages - 1, false);
        }
    }

    public void setOnEmojiEditListener(EmoLayout.OnEmojiEditListener onEmojiEditListener) {
        this.onEmojiEditListener = onEmojiEditListener;
    }
}
