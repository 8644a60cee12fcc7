/*
 * Classic emoji panel. On view creation it sets the grid to 21 items as 7 columns by 3 rows, takes
 * the classic emoji list from EmoUtils, counts pages and builds one RecyclerView grid per page
 * inside the base fragment's pager. Tapping a cell sends either a delete (code -1) or the emoji to
 * the edit listener. A long press on an emoji turns off scrolling of the inner and outer pagers,
 * marks the cell selected and asks EmoPopupManager to show a popup with the emoji's value.
 */
package com.ctrip.implus.kit.view.widget.emoji;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.view.widget.RecyclerViewItemDecoration;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ClassicEmojiFragment extends BaseEmoFragment<ClassicEmojiItemInfo> {

    /**
     * 通过Handler延后初始化经典Emoji数据和页面
     */
    private void initDataAndVP() {
        // Posting runs setup on a later pass of the current thread's looper, after this method
        // returns; a Handler made this way needs a thread that has a looper.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initClassicData();
                initClassicGVAndVP();
            }
        });
    }

    /**
     * 设置Emoji页面样式, 并返回设置后的RecyclerView
     */
    protected RecyclerView createEmojiGridView(List<ClassicEmojiItemInfo> data, int screenWidth, int spacing, int height, int itemHeight) {
        RecyclerView gv = new RecyclerView(getActivity());
        gv.setLayoutManager(new GridLayoutManager(getActivity(), ITEMS_NUM_ROW));
        // Splits the height left over after the rows into 4 equal gaps for 3 rows, e.g. height 830
        // and rows 530 give (830 - 530) / 4 = 75 px.
        int itemInterval = ((height - itemHeight) / (ITEMS_PAGE_ROW + 1));
        gv.addItemDecoration(new RecyclerViewItemDecoration(3, itemInterval, 0, ITEMS_NUM_ROW));
        // Top padding gives the gap above the first row.
        gv.setPadding(0, itemInterval, 0, 0);
        gv.setOverScrollMode(View.OVER_SCROLL_NEVER);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(screenWidth, height);
        gv.setLayoutParams(layoutParams);
        ClassicEmojiAdapter adapter = new ClassicEmojiAdapter(getContext());
        adapter.updateEmojis(data);
        adapter.setClickListener(new OnRecyclerViewItemClickListener<ClassicEmojiItemInfo>() {
            @Override
            public void onItemClick(View view, int position, ClassicEmojiItemInfo data) {
                // Code -1 marks the delete cell, matching what the adapter draws as the delete
                // icon.
                if (data.getCode() == -1) {
                    // 点击退格按钮
                    if (onEmojiEditListener != null) {
                        onEmojiEditListener.onDeleteClicked();
                    }
                } else {
                    // 点击非退格按钮
                    if (onEmojiEditListener != null) {
                        onEmojiEditListener.onEmojiInput(data);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position, ClassicEmojiItemInfo data) {
                // A long press on the delete cell does nothing.
                if (data.getCode() != -1) {
                    // Freezes the inner pager, and the outer one when set, before the popup
                    // appears.
                    emotionViewPager.setScrollable(false);
                    if (baseVP != null) {
                        baseVP.setScrollable(false);
                    }
                    view.setSelected(true);
                    EmoPopupManager.instance().showClassicEmojiPop(view, data.getValue());
                }
            }
        });
        gv.setAdapter(adapter);
        return gv;
    }

    protected void initClassicData() {
        classicEmojiData = EmoUtils.classicEmotion;
        totalClassicItems = classicEmojiData.size();
        // Adds the ceiling of items / 21 to totalPages: 105 items add 5 pages, 107 add 5 + 1 = 6,
        // and an empty list adds none.
        totalPages += totalClassicItems / ITEMS_PAGE_COUNT + (totalClassicItems % ITEMS_PAGE_COUNT == 0 ? 0 : 1);
    }

    /**
     * 加载经典Emoji列表并显示
     */
    protected void initClassicGVAndVP() {
        int pagerSize = ITEMS_PAGE_COUNT;
        int itemInterval = DensityUtils.dp2px(getActivity(), 8);
        // Height of all 3 rows together, not of a single row.
        int itemHeight = getResources().getDimensionPixelSize(R.dimen.implus_input_classic_emoji_height) * ITEMS_PAGE_ROW;
        int width = DensityUtils.getScreenWidth();
        // Keyboard height minus 70 dp, e.g. 900 px at 3x density gives 900 - 210 = 690 px.
        int height = getDefKeyboardHeight(getContext()) - DensityUtils.dp2px(getContext(), 70);
        List<RecyclerView> mPagerViews = new ArrayList<>();
        for (int i = 0; i < totalPages; i++) {
            int start = (i * pagerSize);
            // Page i covers items i × 21 up to (i + 1) × 21, clamped to the item count so the last
            // page holds only the rest: with 107 items page 5 covers 105 to 107.
            int end = (i * pagerSize + pagerSize);
            int subEnd = totalClassicItems;
            if (end <= subEnd) {
                subEnd = end;
            }
            // subList is a view of the shared list; updateEmojis copies it into the adapter's own
            // list.
            List<ClassicEmojiItemInfo> child = classicEmojiData.subList(start, subEnd);
            RecyclerView gvChild = createEmojiGridView(child, width, itemInterval, height, itemHeight);
            mPagerViews.add(gvChild);
        }
        // One dot per page; this must run before any page change because the dot list is created
        // here.
        emotionIndicator.initIndicator(mPagerViews.size());
        emotionPagerAdapter = new EmotionPagerAdapter(mPagerViews);
        emotionViewPager.setAdapter(emotionPagerAdapter);

        //设置Emoji界面显示大小
        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        emotionViewPager.setLayoutParams(params);
    }

    protected void initGifData() {
        gifEmotionData = EmoUtils.youyouEmotion;
        totalGifItems = gifEmotionData.size();
        totalPages += totalGifItems / ITEMS_PAGE_COUNT + (totalGifItems % ITEMS_PAGE_COUNT == 0 ? 0 : 1);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super inflates rootView and wires the page listener before any pages exist.
        super.onCreateView(inflater, container, savedInstanceState);

        // Set before the data step because both the page count and the grids read these.
        ITEMS_PAGE_COUNT = 21;
        ITEMS_NUM_ROW = 7;
        ITEMS_PAGE_ROW = 3;

        // Data must load first: initClassicGVAndVP reads totalPages, totalClassicItems and
        // classicEmojiData.
        initClassicData();

        initClassicGVAndVP();
        return rootView;
    }
}
