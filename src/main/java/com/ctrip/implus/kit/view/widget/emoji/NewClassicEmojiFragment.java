package com.ctrip.implus.kit.view.widget.emoji;

import android.os.Bundle;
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

/**
 * The picture emoji panel (EmoUtils.classicEmotionNew): 21 per page, 7 columns by 3 rows, the
 * delete key last on each page; a tap writes the emoji's text into the input.
 */
public class NewClassicEmojiFragment extends BaseEmoFragment<NewClassicEmojiItemInfo> {

    protected RecyclerView createEmojiGridView(List<NewClassicEmojiItemInfo> data, int screenWidth, int height, int itemHeight) {
        RecyclerView gv = new RecyclerView(getActivity());
        gv.setLayoutManager(new GridLayoutManager(getActivity(), ITEMS_NUM_ROW));
        int itemInterval = ((height - itemHeight) / (ITEMS_PAGE_ROW + 1));
        gv.addItemDecoration(new RecyclerViewItemDecoration(3, itemInterval, 0, ITEMS_NUM_ROW));
        gv.setPadding(0, itemInterval, 0, 0);
        gv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gv.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, height));
        NewClassicEmojiAdapter adapter = new NewClassicEmojiAdapter(getContext());
        adapter.updateEmojis(data);
        adapter.setClickListener(new OnRecyclerViewItemClickListener<NewClassicEmojiItemInfo>() {
            @Override
            public void onItemClick(View view, int position, NewClassicEmojiItemInfo data) {
                if (onEmojiEditListener == null) return;
                if (data.getCode() == -1) {
                    onEmojiEditListener.onDeleteClicked();
                } else {
                    onEmojiEditListener.onNewEmojiInput(data);
                }
            }

            @Override
            public void onItemLongClick(View view, int position, NewClassicEmojiItemInfo data) {
            }
        });
        gv.setAdapter(adapter);
        return gv;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ITEMS_PAGE_COUNT = 21;
        ITEMS_NUM_ROW = 7;
        ITEMS_PAGE_ROW = 3;

        classicEmojiDataNew = EmoUtils.classicEmotionNew;
        int total = classicEmojiDataNew.size();
        totalPages += total / ITEMS_PAGE_COUNT + (total % ITEMS_PAGE_COUNT == 0 ? 0 : 1);

        int itemHeight = getResources().getDimensionPixelSize(R.dimen.implus_input_classic_emoji_height) * ITEMS_PAGE_ROW;
        int width = DensityUtils.getScreenWidth();
        int height = getDefKeyboardHeight(getContext()) - DensityUtils.dp2px(getContext(), 70);
        List<RecyclerView> pages = new ArrayList<>();
        for (int i = 0; i < totalPages; i++) {
            int start = i * ITEMS_PAGE_COUNT;
            int end = Math.min(start + ITEMS_PAGE_COUNT, total);
            pages.add(createEmojiGridView(classicEmojiDataNew.subList(start, end), width, height, itemHeight));
        }
        emotionIndicator.initIndicator(pages.size());
        emotionPagerAdapter = new EmotionPagerAdapter(pages);
        emotionViewPager.setAdapter(emotionPagerAdapter);
        emotionViewPager.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        return rootView;
    }
}
