/*
 * Links a horizontal category indicator list to a pager of emoji fragments, so that tapping a
 * category and swiping a page stay in step. initView must run once before any interaction. It
 * stores the given views and flags, builds the fragments with the classic one first, derives one
 * indicator entry per fragment, and then attaches a tap listener and a page listener. Both
 * listeners go through changeFragment, which moves the isSelected flag in indicatorData and keeps
 * currentCategory equal to the pager's page. Every category except the first asks for storage
 * permission before it is shown.
 */
package com.ctrip.implus.kit.view.widget.emoji;

import android.Manifest;
import android.common.lib.permission.PermissionResult;
import android.common.lib.permission.PermissionUtils;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.widget.FixedLinearLayoutManager;
import com.ctrip.implus.lib.utils.ContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情总Layout，包含类目指示器和表情内容两部分
 */
public class EmoLayout extends RelativeLayout {
    
    /**
     * Selected index, shared by indicatorData, emotionFragments and the pager pages; starting at 0
     * makes the classic category the first one highlighted.
     */
    private int currentCategory = 0;
    
    private RecyclerView categoryIndicatorRV;
    private EmotionViewPager emoFragmentViewPager;

    private CategoryIndicatorAdapter categoryIndicatorAdapter;
    private List<CategoryIndicatorModel> indicatorData;
    
    /**
     * Fragments in page order, so index i is both indicator row i and pager page i;
     * replaceFragment appends to it and nothing shown here clears it.
     */
    private List<BaseEmoFragment> emotionFragments = new ArrayList<>();
    /**
     * Handed to each fragment when it is created, so it must be set before initView; a later
     * setOnEmojiEditListener call does not reach fragments that already exist.
     */
    private OnEmojiEditListener onEmojiEditListener;
    
    private FragmentManager fragmentManager;
    
    /**
     * Overwritten by initView; decides whether a GIF page follows the classic page.
     */
    private boolean needEmotion = true;
    
    /**
     * Overwritten by initView; chooses NewClassicEmojiFragment over ClassicEmojiFragment for the
     * first page.
     */
    private boolean needNewEmoji;

    /**
     * CategoryIndicator和ViewPager的联动带来联动效果
     *
     * @param fromPageChange 是否由ViewPager滚动触发
     * @param newPosition    新选中的类目位置
     */
    private void changeFragment(boolean fromPageChange, int newPosition) {
        // The old index is kept before it is overwritten so that both rows can be redrawn.
        int oldPosition = currentCategory;
        indicatorData.get(oldPosition).isSelected = false;
        currentCategory = newPosition;
        indicatorData.get(currentCategory).isSelected = true;
        // Both rows are refreshed, the old one losing its highlight and the new one gaining it; if
        // the indices are equal the same row is just refreshed twice.
        categoryIndicatorAdapter.notifyItemChanged(oldPosition);
        categoryIndicatorAdapter.notifyItemChanged(currentCategory);
        
        // On a tap the pager jumps without animation. If the page changes, the pager then fires
        // onPageSelected, which re-enters here with fromPageChange true and old equal to new, so
        // neither direction branch below runs.
        if (!fromPageChange) { //指示器点击触发
            emoFragmentViewPager.setCurrentItem(newPosition, false);
        } else { //滚动触发
            // After a swipe, the newly selected fragment is told the direction: true when moving
            // to a higher index (for example 0 to 1), false when moving lower, and no call at all
            // when the index is unchanged.
            if (newPosition > oldPosition) {
                emotionFragments.get(newPosition).setCurrentPage(true);
            } else if (newPosition < oldPosition) {
                emotionFragments.get(newPosition).setCurrentPage(false);
            }
        }
        
    }

    /**
     * 制作指示器数据
     *
     * @return 每个表情Fragment对应的指示器数据
     */
    private List<CategoryIndicatorModel> makeIndicator() {
        // Builds one entry per fragment, so it must run after replaceFragment. Index 0 gets the
        // classic icon and the flag "classic"; any later index gets the other icon and the flag
        // "other" plus its index, for example "other1" for the GIF page.
        List<CategoryIndicatorModel> indicatorInfoList = new ArrayList<>();
        int size = emotionFragments.size();
        for (int i = 0; i < size; i++) {
            CategoryIndicatorModel indicatorInfo = new CategoryIndicatorModel();
            if (i == 0) {
                indicatorInfo.icon = getResources().getDrawable(R.drawable.implus_emoji_indicator_classic);
                //经典表情特殊处理
                indicatorInfo.flag = "classic";
            } else {
                indicatorInfo.icon = getResources().getDrawable(R.drawable.implus_emoji_indicator_youyou);
                indicatorInfo.flag = "other" + i;
            }
            //只有当前选中的类目高亮
            indicatorInfo.isSelected = i == currentCategory;
            indicatorInfoList.add(indicatorInfo);
        }
        return indicatorInfoList;
    }
    
    /**
     * 添加各种Emoji对应的Fragment
     */
    private void replaceFragment() {
        // The classic fragment is always added first, so index 0 is always classic, which matches
        // makeIndicator and the tap handler that skips the permission check at 0.
        if (needNewEmoji) {
            BaseEmoFragment<NewClassicEmojiItemInfo> emoClassicFragment = new NewClassicEmojiFragment();
            emoClassicFragment.setOnEmojiEditListener(onEmojiEditListener);
            // Each fragment receives the listener and a reference to the outer pager.
            emoClassicFragment.setBaseVP(emoFragmentViewPager);
            emotionFragments.add(emoClassicFragment);
        } else {
            BaseEmoFragment<ClassicEmojiItemInfo> emoClassicFragment = new ClassicEmojiFragment();
            emoClassicFragment.setOnEmojiEditListener(onEmojiEditListener);
            emoClassicFragment.setBaseVP(emoFragmentViewPager);
            emotionFragments.add(emoClassicFragment);
        }
        
        // The GIF page is optional, so the pager holds either one page or two.
        if (needEmotion) {
            BaseEmoFragment<GifEmotionItemInfo> mGifEmoFragment = new GifEmotionFragment();
            mGifEmoFragment.setOnEmojiEditListener(onEmojiEditListener);
            mGifEmoFragment.setBaseVP(emoFragmentViewPager);
            emotionFragments.add(mGifEmoFragment);
        }
        // The adapter is created only after the list is complete, so the pager sees every page
        // from the start.
        EmoFragmentVPAdapter emoFragmentVPAdapter = new EmoFragmentVPAdapter(fragmentManager, emotionFragments);
        emoFragmentViewPager.setAdapter(emoFragmentVPAdapter);
        
    }

    /**
     * The pager must be stored before replaceFragment, which passes it to each fragment, and
     * indicatorData must exist before any listener can call changeFragment.
     */
    public void initView(FragmentManager fragmentManager, RecyclerView categoryIndicatorRV, EmotionViewPager emoFragmentViewPager, boolean needEmotion, boolean needNewEmoji) {
        this.categoryIndicatorRV = categoryIndicatorRV;
        this.emoFragmentViewPager = emoFragmentViewPager;
        this.fragmentManager = fragmentManager;
        this.needEmotion = needEmotion;
        this.needNewEmoji = needNewEmoji;
        replaceFragment();
        
        indicatorData = makeIndicator();
        categoryIndicatorAdapter = new CategoryIndicatorAdapter(getContext(), indicatorData);
        
        this.categoryIndicatorRV.setHasFixedSize(true);
        this.categoryIndicatorRV.setAdapter(categoryIndicatorAdapter);
        // The list scrolls horizontally and is not reversed, so indicator order matches page
        // order.
        this.categoryIndicatorRV.setLayoutManager(new FixedLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        
        categoryIndicatorAdapter.setOnClickItemListener(new CategoryIndicatorAdapter.OnClickItemListener() {
            @Override
            public void onItemClick(View itemView, int position, List<CategoryIndicatorModel> categoryLists) {
                // The first (classic) category switches at once; any other category first requests
                // WRITE_EXTERNAL_STORAGE.
                if (position == 0) {
                    changeFragment(false, position);
                } else {
                    PermissionUtils.obtainRequest(ContextHolder.getContext())
                            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .onGranted(new PermissionResult<List<String>>() {
                                @Override
                                public void onResult(List<String> result) {
                                    // Switches only when the granted list contains the permission;
                                    // a GIF page is then initialised through initGVAndVP after the
                                    // switch.
                                    if (result != null && result.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                        changeFragment(false, position);
                                        // Guards against a position that has no fragment or a
                                        // fragment that is not the GIF type before casting.
                                        if (emotionFragments != null
                                                && emotionFragments.size() > position
                                                && emotionFragments.get(position) != null
                                                && emotionFragments.get(position) instanceof GifEmotionFragment) {
                                            ((GifEmotionFragment) emotionFragments.get(position)).initGVAndVP();
                                        }
                                    }
                                }
                            })
                            .onDenied(new PermissionResult<List<String>>() {
                                @Override
                                public void onResult(List<String> result) {
                                    // On denial, shows a localized short toast only if the denied
                                    // list names this permission; the selection is left unchanged.
                                    if (result != null && result.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                        ToastUtils.showShortToast(ContextHolder.getContext(),
                                                SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_permission_died));
                                    }
                                }
                            })
                            .request();
                }
            }
            
            @Override
            public void onItemLongClick(View itemView, int position, List<CategoryIndicatorModel> categoryLists) {
            }
        });
        
        this.emoFragmentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }
            
            @Override
            public void onPageSelected(int i) {
                // The swipe path into changeFragment; this also runs after a tap moves the page.
                changeFragment(true, i);
            }
            
            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        
    }

    public EmoLayout(Context context) {
        super(context);
    }

    public EmoLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EmoLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    public interface OnEmojiEditListener {
        void onNewEmojiInput(NewClassicEmojiItemInfo emoji);
        
        void onEmojiInput(ClassicEmojiItemInfo emoji);
        
        void onDeleteClicked();
    }
    
    /**
     * Has an effect only when called before initView, since the fragments copy the value when they
     * are created.
     */
    public void setOnEmojiEditListener(OnEmojiEditListener onEmojiEditListener) {
        this.onEmojiEditListener = onEmojiEditListener;
    }
}
