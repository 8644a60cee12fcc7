/*
 * Draws a horizontal tab strip in which one main tab can open into one or two sub-tabs, and moves
 * white slider views over the chosen slot. setTabItems fills the row with one view per main tab;
 * setItemSelected then rebuilds the row so the chosen main tab's sub-tab views take its place,
 * recolors every item, and defers the slider animation to the next pre-draw pass, once the new row
 * has been measured. allTabViewList mirrors the row's current children in order, so a position in
 * it equals a slot index. mSelectedTabIndex and mSelectedSubTabIndex record the last animated
 * selection, and a new selection is ignored while any stored animator is still running.
 */
package ctrip.android.basebusiness.ui.tab;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.android.basebusinessui.R;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class CtripPlantTabView extends LinearLayout {
    private static final String tag = "CtripPlantTabView";
    private static final String TITLEROOTVIEWTAG = "titleRootView";
    private static final String MAINTITLEVIEWTAG = "mainTitleView";
    private static final String SUBTITLEVIEWTAG = "subTitleView";
    private static final String TAGTITLEVIEWTAG = "tagTitleView";
    private Context mContext;
    private LinearLayout tabContentRoot;
    private View selectAnimationView; // 滑块动画展示View
    private View selectAnimationTransView; // 为实现在切换过程中上层主分tab与单子tab形成一体的过渡动画
    private View selectTitleAnimationView; // 滑块动画文字展示View
    private View groupTabViewBg;
    private int tabViewWidth; // tab view width;
    private int innerTabItemWidth; // inner tab Item width;
    private int marginSize; // tab view margin size 默认：8dp
    private int selectCapSize; // 选中背景上下左右边距。此数值为动画底块比文字左右右侧固定增加的margin size.

    private int mSelectedTabIndex = -1; // 默认未选中
    private int mSelectedSubTabIndex = 0; // 默认选中至第一个subTab

    private List<TabInfo> tabItemsList; // tabInfo list
    /**
     * Views built by addTabItem, appended in creation order. During setTabItems position i holds
     * main tab i; sub-tab views built later are appended after those and are never read back by
     * index.
     */
    private List<View> mainTabViewList; // mainItemViewList
    /**
     * Kept in the same order as tabContentRoot's children, so updateItemStatus can treat a
     * position here as a slot index.
     */
    private List<View> allTabViewList; // 当前View tab View list 包括主标子标

    /**
     * These three animators are the only ones animationIsRunning checks; a tap that arrives while
     * any of them runs is dropped.
     */
    private AnimatorSet animatorSet;
    private ObjectAnimator translationXAnimator;
    private ObjectAnimator titleAnimator;
    private IOnPlantTabItemSelectedListener mOnTabSelectedListener;

    public CtripPlantTabView(Context context) {
        this(context, null);
    }

    public CtripPlantTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setUpChildView(context);
    }

    /**
     * set tab items, default main Tab selected
     */
    public void setTabItems(List<TabInfo> titleList) {
        setTabItems(titleList, 0, 0);
    }

    /**
     * Needs at least two entries; with fewer the call does nothing. The row is rebuilt from
     * scratch, null entries get no view, and selection of the chosen default tab is then forced.
     */
    public void setTabItems(List<TabInfo> titleList, int defaultMainTabIndex, int defaultSubTabIndex) {
        if (titleList != null && titleList.size() > 1) {
            int titleCount = titleList.size();
            tabItemsList = new ArrayList<>(titleList);
            mainTabViewList = new ArrayList<>(titleCount + 1);
            allTabViewList = new ArrayList<>(titleCount + 1);
            if (tabContentRoot.getChildCount() > 0) {
                tabContentRoot.removeAllViews();
            }
            for (int i = 0; i < titleCount; ++i) {
                // A null entry is skipped, so no view is added for that position.
                if (titleList.get(i) != null) {
                    View view = addTabItem(i, titleList.get(i).getMainTab(), -1);
                    tabContentRoot.addView(view);
                }
            }
            // An out-of-range index (for example 5 with three items) falls back to the first tab.
            final int defaultMainIndex = titleList.size() > defaultMainTabIndex ? defaultMainTabIndex : 0;
            // Without a second sub-tab the sub index becomes -1. Otherwise any positive request is
            // clamped to 1, so 3 becomes 1, while 0 stays 0.
            int defaultSubIndex = tabItemsList.get(defaultMainIndex).getSubTab2() == null ? -1 : defaultSubTabIndex > 0 ? 1 : defaultSubTabIndex;
            // The strip now holds only main views, so the next selection must rebuild and relayout.
            mSelectedTabIndex = -1;
            setItemSelected(defaultMainIndex, defaultSubIndex);
        }
    }

    /**
     * Inflates the layout into this view and caches the background, the row container and the
     * three slider views. It runs from the constructor, so all of them exist before any tabs are
     * set.
     */
    protected void setUpChildView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.common_ctrip_multiple_tab_view, this);
        groupTabViewBg = view.findViewById(R.id.group_tab_view_bg);
        // Translucent black background with 8dp rounded top corners and square bottom corners.
        groupTabViewBg.setBackground(build_solid_radius("#80000000", 8, 8, 0, 0));
        tabContentRoot = view.findViewById(R.id.tab_content_root);
        selectAnimationView = view.findViewById(R.id.tab_select_animation_tab_view);
        selectAnimationTransView = view.findViewById(R.id.tab_select_animation_tab_trans_view);
        selectTitleAnimationView = view.findViewById(R.id.tab_select_animation_title_view);
        marginSize = DeviceUtil.getPixelFromDip(8.0f);
        // With a cap of 0, each slider is exactly one slot wide and the slot-width formula
        // reserves only the two side margins.
        selectCapSize = 0;
    }


    /**
     * GradientDrawable.setCornerRadii expects eight values, an x/y pair per corner in the order
     * top-left, top-right, bottom-right, bottom-left. Each dp argument is converted to pixels and
     * used twice, so every corner is circular. Color.parseColor throws IllegalArgumentException on
     * a malformed color string.
     */
    private GradientDrawable build_solid_radius(String color, float topLeftCap, float topRightCap, float bottomRightCap, float bottomLeftCap) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor(color));
        float[] cornerRadius = new float[]{
                DeviceUtil.getPixelFromDip(topLeftCap),
                DeviceUtil.getPixelFromDip(topLeftCap),
                DeviceUtil.getPixelFromDip(topRightCap),
                DeviceUtil.getPixelFromDip(topRightCap),
                DeviceUtil.getPixelFromDip(bottomRightCap),
                DeviceUtil.getPixelFromDip(bottomRightCap),
                DeviceUtil.getPixelFromDip(bottomLeftCap),
                DeviceUtil.getPixelFromDip(bottomLeftCap),
        };
        bg.setCornerRadii(cornerRadius);
        return bg;
    }

    /**
     * Entry point for code and for item taps. It normalizes the sub index, rebuilds the row only
     * when the main tab changes, restyles the items, schedules the slider move, and then notifies
     * the listener at once, before the animation runs.
     */
    public void setItemSelected(final int selectedMainTabIndex, int selectedSubTabIndex) {
        // Selections made while a slider animation is in progress are dropped entirely, including
        // the listener call.
        if (tabItemsList != null && !tabItemsList.isEmpty() && !animationIsRunning()) {
            TabInfo infoTabInfo = tabItemsList.get(selectedMainTabIndex);

            int newTabItemSize = tabItemsList.size();
            // Opening a main tab into two sub-tabs adds one slot. For example, three main tabs
            // with the chosen one holding a second sub-tab gives four slots. The -1 sent by a
            // main-tab tap becomes 0 here, so the first sub-tab is chosen.
            if (infoTabInfo.getSubTab2() != null) {
                ++newTabItemSize;
                if (selectedSubTabIndex == -1) {
                    selectedSubTabIndex = 0;
                }
            } else {
                selectedSubTabIndex = -1;
            }
            // With no second sub-tab the index is -1, so the listener still receives getSubTab1();
            // the main title itself is never reported.
            TabInfo.ItemTitle selectItemTitle = selectedSubTabIndex <= 0 ? infoTabInfo.getSubTab1() : infoTabInfo.getSubTab2();

            // Re-selecting the same main tab, for example switching between its two sub-tabs,
            // keeps the current row and only restyles and animates.
            if (selectedMainTabIndex != mSelectedTabIndex) {
                addSelectedSubTabItem(selectedMainTabIndex, infoTabInfo);
            }
            updateItemStatus(selectedMainTabIndex, selectedSubTabIndex);
            calcTabItemWidth(newTabItemSize, selectedMainTabIndex, selectedSubTabIndex);
            if (mOnTabSelectedListener != null) {
                mOnTabSelectedListener.onTabItemClicked(selectedMainTabIndex, selectItemTitle);
            }
        }
    }

    /**
     * Recolors every view in the row. The selected slot is at selectedMainTabIndex when there are
     * no sub-tabs, or at selectedMainTabIndex + selectedSubTabIndex. For example, with main tab 1
     * open and sub-tab 1 chosen, the row is m0, s1, s2, m2 and slot 2 turns white.
     */
    private void updateItemStatus(int selectedMainTabIndex, int selectedSubTabIndex) {
        if (allTabViewList != null) {
            for (int index = 0; index < allTabViewList.size(); ++index) {
                RelativeLayout tabViewRootView = (RelativeLayout) allTabViewList.get(index);
                // Item roots carry TITLEROOTVIEWTAG, and findViewWithTag also matches the view
                // itself, so this test passes for every item view that was built. The cast assumes
                // the item layout's root is a RelativeLayout.
                if (tabViewRootView != null && tabViewRootView.findViewWithTag(TITLEROOTVIEWTAG) != null) {
                    TextView mainTitle = tabViewRootView.findViewWithTag(MAINTITLEVIEWTAG) != null ? (TextView) tabViewRootView.findViewWithTag(MAINTITLEVIEWTAG) : null;
                    TextView subTitle = tabViewRootView.findViewWithTag(SUBTITLEVIEWTAG) != null ? (TextView) tabViewRootView.findViewWithTag(SUBTITLEVIEWTAG) : null;
                    TextView tagTitle = tabViewRootView.findViewWithTag(TAGTITLEVIEWTAG) != null ? (TextView) tabViewRootView.findViewWithTag(TAGTITLEVIEWTAG) : null;

                    // && binds tighter than ||, so this reads as (no sub-tabs and this is the main
                    // slot) or (sub-tabs and this is the chosen sub slot).
                    if (selectedSubTabIndex < 0 && index == selectedMainTabIndex || (selectedSubTabIndex >= 0 && index == selectedMainTabIndex + selectedSubTabIndex)) {
                        // 当前选中设置为白色字体且不展示subTitle 以及tag
                        if (subTitle != null && subTitle.getVisibility() == View.VISIBLE) {
                            subTitle.setTextColor(Color.WHITE);
                            subTitle.setVisibility(View.GONE);
                        }
                        if (mainTitle != null) {
                            mainTitle.setTextColor(Color.WHITE);
                        }
                        if (tagTitle != null && tagTitle.getVisibility() == View.VISIBLE) {
                            tagTitle.setVisibility(View.GONE);
                        }
                    } else {
                        // 未选中状态 具体还需判断是否有subTitle 以及Icon
                        if (subTitle != null) {
                            // Only subtitles shown when the item was built carry SUBTITLEVIEWTAG,
                            // so an item built without a visible subtitle never has one turned on
                            // here.
                            subTitle.setVisibility(View.VISIBLE);
                        }
                        if (tagTitle != null && tagTitle.getVisibility() == View.VISIBLE) {
                            tagTitle.setVisibility(View.VISIBLE);
                        }
                        // The other sub-tab of the open main tab, at slot main or main+1, takes
                        // the resource colors instead of staying white.
                        if (selectedSubTabIndex >= 0 && (index == selectedMainTabIndex || index == (selectedMainTabIndex + 1))) {
                            if (mainTitle != null) {
                                mainTitle.setTextColor(getResources().getColor(R.color.tab_select_main_text));
                            }
                            if (subTitle != null) {
                                subTitle.setTextColor(getResources().getColor(R.color.tab_select_sub_text));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Places the sliders by margins computed from innerTabItemWidth and animates translationX. For
     * the first main tab the sliders start over its first sub slot and move right; for any later
     * main tab they start over its second sub slot, at main+1, and move left. This keeps each
     * slide inside the row.
     */
    private void startAnimationNew(final int selectedMainTabIndex, int selectedSubTabIndex) {
        FrameLayout.LayoutParams selectItemViewLayParams = (FrameLayout.LayoutParams) selectAnimationView.getLayoutParams();
        FrameLayout.LayoutParams selectItemTransViewLayParams = (FrameLayout.LayoutParams) selectAnimationTransView.getLayoutParams();
        FrameLayout.LayoutParams selectTitleViewLayParams = (FrameLayout.LayoutParams) selectTitleAnimationView.getLayoutParams();
        // Nothing moves if both indices equal the last animated selection.
        if (mSelectedTabIndex == selectedMainTabIndex && mSelectedSubTabIndex == selectedSubTabIndex) {
            return;
        }
        int startValue, endValue;
        // Same main tab, other sub-tab: only the title slider moves, by one slot width, to or from
        // the far sub slot. The block and trans sliders already cover both sub slots.
        if (mSelectedTabIndex == selectedMainTabIndex) {
            // 第一项第二个Tab item
            if (selectedMainTabIndex == 0) {
                // For main 0 the title's home position is the first sub slot. Going to sub 1
                // slides it from 0 to +width, and going back reverses that.
                startValue = selectedSubTabIndex == 0 ? innerTabItemWidth : 0;
                endValue = selectedSubTabIndex == 0 ? 0 : innerTabItemWidth;
            } else {
                // 第三项第二个Tab item
                startValue = selectedSubTabIndex == 0 ? 0 : (innerTabItemWidth * -1);
                // For later main tabs the home position is the second sub slot, so sub 0 means
                // -width and sub 1 means 0.
                endValue = selectedSubTabIndex == 0 ? (innerTabItemWidth * -1) : 0;
            }
            titleAnimator = ObjectAnimator.ofFloat(selectTitleAnimationView, "translationX", startValue, endValue);
            titleAnimator.setDuration(350);
            titleAnimator.start();
            mSelectedSubTabIndex = selectedSubTabIndex;
            return;
        }

        // A new main tab starts with all three sliders fully rounded and untranslated, so offsets
        // left by the previous selection do not carry over.
        selectTitleAnimationView.setTranslationX(0.0f);
        selectAnimationView.setTranslationX(0.0f);
        selectAnimationTransView.setTranslationX(0.0f);
        selectAnimationView.setBackground(build_solid_radius("#FFFFFFFF", 17, 17, 17, 17));
        selectAnimationTransView.setBackground(build_solid_radius("#FFFFFFFF", 17, 17, 17, 17));
        // leftMargin is 0 here because the index is 0.
        if (selectedMainTabIndex == 0) {
            selectItemViewLayParams.leftMargin = selectedMainTabIndex * innerTabItemWidth;
            selectItemViewLayParams.width = innerTabItemWidth + selectCapSize * 2;
            selectAnimationView.setLayoutParams(selectItemViewLayParams);

            selectItemTransViewLayParams.leftMargin = selectedMainTabIndex * innerTabItemWidth;
            selectItemTransViewLayParams.width = innerTabItemWidth + selectCapSize * 2;
            selectAnimationTransView.setLayoutParams(selectItemTransViewLayParams);
            selectAnimationTransView.setVisibility(View.VISIBLE);

            selectTitleViewLayParams.leftMargin = selectedMainTabIndex * innerTabItemWidth;
            selectTitleViewLayParams.width = innerTabItemWidth + selectCapSize * 2;
            selectTitleAnimationView.setLayoutParams(selectTitleViewLayParams);
            selectTitleAnimationView.setVisibility(View.VISIBLE);

            // The trans slider slides one slot right so that, together with the block slider, it
            // spans both sub-tabs. The corner change then turns the pair into a single pill,
            // rounded only on its outer ends.
            if (selectedSubTabIndex >= 0) {
                translationXAnimator = ObjectAnimator.ofFloat(selectAnimationTransView, "translationX", 0f, innerTabItemWidth);
                translationXAnimator.setStartDelay(100);
                translationXAnimator.setDuration(350);
                translationXAnimator.start();
                // The corner swap is handed to ThreadUtils with 300 while the 100 + 350 slide is
                // in progress. It is not tied to the animator's end.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        selectAnimationView.setBackground(build_solid_radius("#FFFFFFFF", 17, 0, 0, 17));
                        selectAnimationTransView.setBackground(build_solid_radius("#FFFFFFFF", 0, 17, 17, 0));
                    }
                }, 300);

                // Sub 0 needs no title move, because the title already sits over the first sub
                // slot.
                if (selectedSubTabIndex == 1) {
                    // title动画
                    titleAnimator = ObjectAnimator.ofFloat(selectTitleAnimationView, "translationX", 0f, innerTabItemWidth * 1);
                    titleAnimator.setDuration(350);
                    titleAnimator.start();
                }
            }

        } else {
            // With sub-tabs the sliders start at the second sub slot. For example, main 2 with
            // sub-tabs puts them at slot 3, so leftMargin is 3 × innerTabItemWidth.
            int positionIndex = (selectedSubTabIndex != -1) ? selectedMainTabIndex + 1 : selectedMainTabIndex;
            selectItemViewLayParams.leftMargin = positionIndex * innerTabItemWidth;
            selectItemViewLayParams.width = innerTabItemWidth + selectCapSize * 2;
            selectAnimationView.setLayoutParams(selectItemViewLayParams);
            selectAnimationView.setVisibility(View.VISIBLE);

            selectItemTransViewLayParams.leftMargin = positionIndex * innerTabItemWidth;
            selectItemTransViewLayParams.width = innerTabItemWidth + selectCapSize * 2;
            selectAnimationTransView.setLayoutParams(selectItemTransViewLayParams);
            selectAnimationTransView.setVisibility(View.VISIBLE);

            selectTitleViewLayParams.leftMargin = positionIndex * innerTabItemWidth;
            selectTitleViewLayParams.width = innerTabItemWidth + selectCapSize * 2;
            selectTitleAnimationView.setLayoutParams(selectTitleViewLayParams);
            selectTitleAnimationView.setVisibility(View.VISIBLE);

            // Mirror of the main-0 case: the trans slider moves one slot left over the first
            // sub-tab, and the corners are rounded on the opposite sides.
            if (selectedSubTabIndex >= 0) {
                ObjectAnimator itemAnimator = ObjectAnimator.ofFloat(selectAnimationTransView, "translationX", 0, innerTabItemWidth * -1);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        selectAnimationView.setBackground(build_solid_radius("#FFFFFFFF", 0, 17, 17, 0));
                        selectAnimationTransView.setBackground(build_solid_radius("#FFFFFFFF", 17, 0, 0, 17));
                    }
                }, 300);

                // This local variable hides the field. Its progress is tracked only through
                // animatorSet in animationIsRunning.
                ObjectAnimator titleAnimator = ObjectAnimator.ofFloat(selectTitleAnimationView, "translationX", 0, innerTabItemWidth * -1);
                animatorSet = new AnimatorSet();
                // The title moves left only when the first sub-tab is chosen; for sub 1 it stays
                // over the second sub slot where it was placed.
                if (selectedSubTabIndex == 0) {
                    animatorSet.play(itemAnimator).with(titleAnimator);
                } else {
                    animatorSet.play(itemAnimator);
                }
                animatorSet.setStartDelay(100);
                animatorSet.setDuration(350);
                animatorSet.start();
            }
        }
        // Reached only when the main tab changed; the sub-tab-only path records its own state and
        // returns early.
        mSelectedTabIndex = selectedMainTabIndex;
        mSelectedSubTabIndex = selectedSubTabIndex;
    }

    /**
     * True if any of the three stored animators is running. A null animator counts as idle.
     */
    private boolean animationIsRunning() {
        boolean isRunning = false;
        if (titleAnimator != null && titleAnimator.isRunning()) {
            isRunning = true;
        }
        if (translationXAnimator != null && translationXAnimator.isRunning()) {
            isRunning = true;
        }
        if (animatorSet != null && animatorSet.isRunning()) {
            isRunning = true;
        }

        return isRunning;
    }

    // 绘制前测量tab宽度并按item数量均分，随后启动选中动画
    private void calcTabItemWidth(final int newTabItemSize, final int selectedMainTabIndex, final int selectedSubTabIndex) {
        // Width division has to wait until the rebuilt row has been measured, so the work runs
        // once in the next pre-draw pass.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes it one-shot. Returning true lets the current
                // frame draw.
                getViewTreeObserver().removeOnPreDrawListener(this);
                tabViewWidth = getMeasuredWidth();
                // 由于margin size固定8dp 增加tagView仅Top上移因此不用考虑实际分配宽度问题
                if (newTabItemSize > 0) {
                    // Integer division truncates. For example, 720px wide with 8dp = 16px margins,
                    // cap 0 and 4 slots gives (720 - 32) / 4 = 172px per slot.
                    innerTabItemWidth = (tabViewWidth - marginSize * 2 - selectCapSize * 2) / newTabItemSize;
                    initAnimationViewSize(selectAnimationView);
                    initAnimationViewSize(selectAnimationTransView);
                    initAnimationViewSize(selectTitleAnimationView);
                }
                LogUtil.d(tag, "onPreDraw innerTabItemWidth:" + innerTabItemWidth + ";count:" + newTabItemSize);
                startAnimationNew(selectedMainTabIndex, selectedSubTabIndex);
                return true;
            }
        });
    }

    /**
     * Gives a slider the width of one slot plus both caps. A view with no layout params gets new
     * ones 32dp high.
     */
    private void initAnimationViewSize(View view) {
        if (view == null) {
            return;
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = innerTabItemWidth + selectCapSize * 2;
        } else {
            // The cast above assumes the sliders sit directly in a FrameLayout.
            layoutParams = new FrameLayout.LayoutParams(innerTabItemWidth + selectCapSize * 2, DeviceUtil.getPixelFromDip(32.0f));
        }
        view.setLayoutParams(layoutParams);
    }

    /**
     * Returns the pixel width of the given sample text in the tag view's paint, or 0 if either
     * argument is null.
     */
    private float limitTabTagViewMaxSize(TextView tagView, String maxLimitSize) {
        if (maxLimitSize != null && tagView != null) {
            Paint tabTitleTextPaint = tagView.getPaint();
            return tabTitleTextPaint.measureText(maxLimitSize);
        } else {
            return 0.0f;
        }
    }

    /**
     * Rebuilds the row as: main views before the chosen index, new views for sub-tab 1 and (if
     * present) sub-tab 2, then the main views after it. The chosen tab's own main view is left
     * out.
     */
    private void addSelectedSubTabItem(int selectedMainTabIndex, TabInfo selectedtabInfo) {
        if (mainTabViewList == null || mainTabViewList.isEmpty() || selectedMainTabIndex < 0) {
            return;
        }
        // 重新构建主分tab item
        tabContentRoot.removeAllViews();
        // allTabViewList is rebuilt in the same order as the children, and addTabItem appends the
        // new sub-tab views at the right point.
        allTabViewList.clear();
        for (int i = 0; i < selectedMainTabIndex; ++i) {
            if (mainTabViewList.get(i) != null) {
                tabContentRoot.addView(mainTabViewList.get(i));
                allTabViewList.add(mainTabViewList.get(i));
            }
        }
        // New sub-tab views are built on every main-tab change. They take sub indices 0 and 1, so
        // their clicks select those sub-tabs.
        View subTabView1 = addTabItem(selectedMainTabIndex, selectedtabInfo.getSubTab1(), 0);
        tabContentRoot.addView(subTabView1);
        if (selectedtabInfo.getSubTab2() != null) {
            View subTabView2 = addTabItem(selectedMainTabIndex, selectedtabInfo.getSubTab2(), 1);
            tabContentRoot.addView(subTabView2);
        }

        // Indexes mainTabViewList by main-tab position. This relies on setTabItems having stored
        // main tab j at position j.
        for (int j = selectedMainTabIndex + 1; j < tabItemsList.size(); ++j) {
            if (tabItemsList.get(j) != null) {
                tabContentRoot.addView(mainTabViewList.get(j));
                allTabViewList.add(mainTabViewList.get(j));
            }
        }
    }

    /**
     * Builds an item view and appends it to both view lists if they exist. Adding it to the row is
     * left to the caller.
     */
    private View addTabItem(final int index, TabInfo.ItemTitle itemTitle, final int subTabIndex) {
        View tabItemView = addTitleToItemRootWithTag(index, itemTitle, subTabIndex, tabContentRoot);
        if (mainTabViewList != null) {
            mainTabViewList.add(tabItemView);
        }
        if (allTabViewList != null) {
            allTabViewList.add(tabItemView);
        }
        return tabItemView;
    }

    private View addTitleToItemRootWithTag(
            final int index, TabInfo.ItemTitle itemTitle, final int subTabIndex, ViewGroup contentTabRoot) {
        // attachToRoot is false, so the parent only supplies layout params and the caller adds the
        // view.
        View rootItemView = LayoutInflater.from(mContext).inflate(R.layout.common_ctrip_multiple_tab_item_view, contentTabRoot, false);
        rootItemView.setClickable(true);
        // updateItemStatus uses this tag to recognize item roots.
        rootItemView.setTag(TITLEROOTVIEWTAG);
        LinearLayout titlteRootLinearLayout = rootItemView.findViewById(R.id.tab_item_title_root);

        TextView mainTitle = rootItemView.findViewById(R.id.tab_item_main_title_tv);
        mainTitle.setTag(MAINTITLEVIEWTAG);
        // A subTabIndex of 1 is the second sub-tab, which starts unselected and so takes the
        // resource color; every other item starts white.
        mainTitle.setTextColor(subTabIndex > 0 ? getResources().getColor(R.color.tab_select_main_text) : Color.WHITE);
        mainTitle.setText(itemTitle.title);

        TextView tagTitle = rootItemView.findViewById(R.id.tab_item_main_title_tag_tv);
        tagTitle.setTag(TAGTITLEVIEWTAG);
        RelativeLayout.LayoutParams tagTitleViewParams = (RelativeLayout.LayoutParams) titlteRootLinearLayout.getLayoutParams();
        int topMargin = DeviceUtil.getPixelFromDip(8.0f);
        boolean showTagView = false;
        // Only main items (subTabIndex < 0) with a non-empty tag show the tag. In that case the
        // subtitle is suppressed further down.
        if (!TextUtils.isEmpty(itemTitle.tag) && subTabIndex < 0) {
            tagTitle.setText(itemTitle.tag);
            // 设置tab标签最大出现wdith宽度 此处可调整宽度出现最大比例
            final float maxValue = limitTabTagViewMaxSize(tagTitle, "两字") + DeviceUtil.getPixelFromDip(5.0f);
            // The tag is capped at the measured width of the sample text plus 5dp.
            tagTitle.setMaxWidth((int) maxValue);

            tagTitle.setVisibility(View.VISIBLE);
            // A shown tag pulls the title block up by 2dp; without a tag it keeps an 8dp top
            // margin, wraps its height and is centered.
            topMargin = DeviceUtil.getPixelFromDip(2.0f) * -1;
            showTagView = true;
        } else {
            tagTitle.setVisibility(View.GONE);
            tagTitleViewParams.height = LayoutParams.WRAP_CONTENT;
            titlteRootLinearLayout.setGravity(Gravity.CENTER);
        }
        tagTitleViewParams.topMargin = topMargin;
        titlteRootLinearLayout.setLayoutParams(tagTitleViewParams);

        // The click re-enters setItemSelected with this item's indices. A main item sends -1,
        // which setItemSelected turns into 0 for tabs that have two sub-tabs.
        rootItemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setItemSelected(index, subTabIndex);
            }
        });

        TextView subTitle = rootItemView.findViewById(R.id.tab_item_sub_title_tv);
        // The subtitle shows only when it is non-empty and no tag is shown. Only then does it
        // receive SUBTITLEVIEWTAG.
        if (!TextUtils.isEmpty(itemTitle.subTitle) && !showTagView) {
            subTitle.setVisibility(View.VISIBLE);
            subTitle.setTag(SUBTITLEVIEWTAG);
            subTitle.setTextColor(subTabIndex > 0 ? getResources().getColor(R.color.tab_select_sub_text) : Color.WHITE);
            subTitle.setText(itemTitle.subTitle);
        } else {
            subTitle.setVisibility(View.GONE);
        }

        return rootItemView;
    }

    /**
     * set item selected listener
     */
    public void setmOnTabSelectedListener(IOnPlantTabItemSelectedListener onPlantTabItemSelectedListener) {
        // At most one listener is held; passing null stops notifications.
        this.mOnTabSelectedListener = onPlantTabItemSelectedListener;
    }

    /**
     * Called once for each accepted selection, with the main index and the chosen sub-tab's title.
     */
    public interface IOnPlantTabItemSelectedListener {
        void onTabItemClicked(int selectedMainTabIndex, TabInfo.ItemTitle selectedTitle);
    }
}
