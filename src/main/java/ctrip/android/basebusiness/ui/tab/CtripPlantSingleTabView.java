/*
 * Shows a four-tab selector with a sliding "selected" overlay that carries the chosen tab's title,
 * tag and underline. setTabItems copies at least four TabInfo entries and fills each tab root
 * through setItemsView. It then calls updateItemStatus without animation, which places every view
 * through resetItemViewState. Clicks go through setItemSelected to updateItemStatus with
 * animation; startTabAnimation then slides the new tab and the overlay by translationX, and end
 * callbacks re-anchor the overlay. lastSelectMainIndex and the per-view animator flags are shared
 * state between calls, and sizes scale from a 750-unit design width to the screen width.
 */
package ctrip.android.basebusiness.ui.tab;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.basebusinessui.R;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class CtripPlantSingleTabView extends LinearLayout {
    /**
     * Pixel sizes computed once in init from 750-unit design values; for example, on a 1080px-wide
     * screen tabItemWidth is 1080 / 750 * 88 = 126.72, truncated to 126.
     */
    private int tabItemWidth;
    private int animationTitleWidth;
    private int cornerImgWith;
    private int animationInnerMoveWidth;
    private int animationSideMoveWidth;
    private int tabItemMargin;
    /**
     * A fixed 8dp offset, subtracted from the corner image width when computing overlay offsets
     * that start or end at an edge tab.
     */
    private static int tabControlLeftMargin = DeviceUtil.getPixelFromDip(8);
    /**
     * A copy of the list passed to setTabItems, so it holds at least four entries once set. It
     * stays null before that, and setItemSelected would then fail when it reads the list.
     */
    private List<TabInfo> tabItemsList;
    /**
     * The four tab roots, indexed 0 to 3. Each is positioned by FrameLayout gravity plus margins,
     * and moved temporarily by translationX during animation.
     */
    private FrameLayout tabRootView0;
    private FrameLayout tabRootView1;
    private FrameLayout tabRootView2;
    private FrameLayout tabRootView3;
    /**
     * The overlay that shows the selected tab. It is anchored by gravity and margins and slid by
     * translationX from startTabAnimation.
     */
    private LinearLayout tabItemRootAnimationView;
    /**
     * The corner views work in pairs: the image shows while the overlay is away from that edge,
     * and the round view shows when the selected tab is at that edge (index 0 for the left pair, 3
     * for the right pair).
     */
    private ImageView selectItemLeftCornerImg;
    private View selectItemLeftCornerRound;
    private ImageView selectItemRightCornerImg;
    private View selectItemRightCornerRound;
    private LinearLayout tabItemAnimationTitleView;
    private TextView selectAnimationTitle;
    private TextView selectAnimationTitleTag;
    private View selectAnimationTitleUnderLine;
    private View groupTabViewBg;
    /**
     * The previously selected index, or -1 before the first updateItemStatus. startTabAnimation
     * reads it to choose which offsets to apply, so it must still hold the old value while that
     * method runs.
     */
    private int lastSelectMainIndex = -1;
    /**
     * Running flag for the overlay's slide, read by animationIsRunning to reject clicks
     * mid-animation.
     */
    private TabViewAnimationModule selectedItemViewAnimator;
    //tab itemRootView 动画-----------------------------------------------------------------------
    private TabViewAnimationModule tabRootView0Animator;
    /**
     * animationIsRunning reads these flags for the animators of views 0, 1 and 2, together with
     * selectedItemViewAnimator.
     */
    private TabViewAnimationModule tabRootView1Animator;
    private TabViewAnimationModule tabRootView2Animator;
    private TabViewAnimationModule tabRootView3Animator;
    /**
     * Hidden in setUpChildView, and hidden again in startTabAnimation only when
     * shouldShowFirstTagViewHold is true and the container is visible.
     */
    private FrameLayout firstTagHolderViewContainer;
    private TextView firstTagViewHold;
    private boolean shouldShowFirstTagViewHold = false;
    private static final String FIRSTTITLEVIEWTAG = "firstTitleViewTag";
    //tab itemRootView 动画-----------------------------------------------------------------------

    private interface IRootViewAnimatorEndCallback {
        /**
         * Called from onAnimationEnd before that animator's isRunning flag is cleared, so any
         * final layout change happens while clicks are still rejected.
         */
        void endCallback();
    }

    private static final String tag = "CtripPlantSingleTabView";
    /**
     * Set at the start of each accepted updateItemStatus. updateTagStatus uses it to hide the
     * selected tab's own tag, and the overlay title click uses it to reselect.
     */
    private int currentSelectMainIndex = -1;
    private OnPlantSingleTabItemSelectedListener onPlantSingleTabItemSelectedListener;
    /**
     * The list order matches tab indices 0 to 3, which updateTagStatus relies on when it pairs
     * views with tabItemsList entries.
     */
    private List<View> tabRootViewList = null;

    public CtripPlantSingleTabView(Context context) {
        this(context, null);
    }

    /**
     * init must run before setUpChildView, because setUpChildView applies cornerImgWith and
     * animationTitleWidth, which init computes.
     */
    public CtripPlantSingleTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        setUpChildView(context);
    }

    /**
     * Converts the design sizes to pixels and creates the per-view running-flag holders. It
     * depends on the screen width at construction time.
     */
    private void init() {
        tabItemWidth = (int) getActualDisplaySize(88);
        tabItemMargin = (int) getActualDisplaySize(48);
        animationTitleWidth = (int) getActualDisplaySize(172);
        cornerImgWith = (int) getActualDisplaySize(74);
        animationSideMoveWidth = (int) getActualDisplaySize(183);
        animationInnerMoveWidth = (int) getActualDisplaySize(132);
        tabRootView0Animator = new TabViewAnimationModule();
        tabRootView1Animator = new TabViewAnimationModule();
        tabRootView2Animator = new TabViewAnimationModule();
        tabRootView3Animator = new TabViewAnimationModule();
        selectedItemViewAnimator = new TabViewAnimationModule();
    }


    protected void setUpChildView(Context context) {
        LayoutInflater inflate = LayoutInflater.from(context);
        // Passing this as the parent attaches the layout's children directly to this LinearLayout.
        View rootView = inflate.inflate(R.layout.common_ctrip_single_tab_view, this);

        groupTabViewBg = rootView.findViewById(R.id.group_tab_view_bg);
        // The tab strip background uses the ARGB colour #CCEDF2F8, with 8dp rounding on the top
        // corners only.
        groupTabViewBg.setBackground(build_solid_radius("#CCEDF2F8", 8, 8, 0, 0));
        tabRootView0 =  rootView.findViewById(R.id.tab_content_tab_0);
        tabRootView1 =  rootView.findViewById(R.id.tab_content_tab_1);
        tabRootView2 =  rootView.findViewById(R.id.tab_content_tab_2);
        tabRootView3 =  rootView.findViewById(R.id.tab_content_tab_3);
        // Collects the tab roots in index order for loops in updateTagStatus and
        // resetItemViewState.
        tabRootViewList = new ArrayList<>();
        tabRootViewList.add(tabRootView0);
        tabRootViewList.add(tabRootView1);
        tabRootViewList.add(tabRootView2);
        tabRootViewList.add(tabRootView3);
        //tab动画view 动画-----------------------------------------------------------------------
        tabItemRootAnimationView = rootView.findViewById(R.id.tab_select_animation_tab_item_view);
        selectItemLeftCornerImg = rootView.findViewById(R.id.tab_select_item_corner_left_img);
        selectItemLeftCornerRound = rootView.findViewById(R.id.tab_select_item_corner_left_round);
        selectItemRightCornerImg = rootView.findViewById(R.id.tab_select_item_corner_right_img);
        selectItemRightCornerRound = rootView.findViewById(R.id.tab_select_item_corner_right_round);
        tabItemAnimationTitleView = rootView.findViewById(R.id.tab_select_item_title_view);
        selectAnimationTitle = rootView.findViewById(R.id.tab_select_animation_item_title);
        selectAnimationTitleTag = rootView.findViewById(R.id.tab_select_animation_item_title_tag);
        selectAnimationTitleUnderLine = rootView.findViewById(R.id.tab_select_animation_item_title_under_line);
        firstTagHolderViewContainer = rootView.findViewById(R.id.first_tab_tag_hold_container);
        firstTagHolderViewContainer.setVisibility(GONE);
        firstTagViewHold = rootView.findViewById(R.id.tab_item_main_title_first_tag_hold);

        //设置动画的宽度
        setAnimationItemViewWidth(selectItemLeftCornerImg, cornerImgWith, false);
        // The corner images sit in FrameLayouts and the title view in a LinearLayout. The boolean
        // picks the matching LayoutParams cast, and the wrong choice would throw
        // ClassCastException.
        setAnimationItemViewWidth(selectItemRightCornerImg, cornerImgWith, false);
        setAnimationItemViewWidth(tabItemAnimationTitleView, animationTitleWidth, true);
        // Tapping the overlay title reselects the current index. Because startTabAnimation returns
        // when the index is unchanged, this only refreshes the tag, the underline and the listener
        // notification.
        selectAnimationTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentSelectMainIndex is -1 until items are set, so taps before setTabItems are
                // ignored.
                if (currentSelectMainIndex < 0) {
                    return;
                }
                setItemSelected(currentSelectMainIndex);
            }
        });
        //tab动画view 动画-----------------------------------------------------------------------
    }

    /**
     * Fills one tab root from tabItemsList.get(index).getMainTab(). It does nothing while the list
     * is null or empty, and relies on setTabItems having guaranteed index is within the list.
     */
    private void setItemsView(final View itemView, final int index) {
        if (null == itemView || null == tabItemsList || tabItemsList.isEmpty()) {
            return;
        }
        final TabInfo.ItemTitle mainItemTitle = tabItemsList.get(index).getMainTab();
        itemView.setClickable(true);
        LinearLayout tabTitleRootView = itemView.findViewById(R.id.tab_item_title_root);
        TextView mainTitleTextView = itemView.findViewById(R.id.tab_item_main_title_tv);
        mainTitleTextView.setText(mainItemTitle.title);
        TextView tagTextView = itemView.findViewById(R.id.tab_item_main_title_tag_tv);
        String tag = mainItemTitle.tag;
        // The tag is cut to four characters by limitTabTagLength; an empty or null tag hides the
        // tag view.
        if (!TextUtils.isEmpty(tag)) {
            tagTextView.setText(limitTabTagLength(tag));
            tagTextView.setVisibility(View.VISIBLE);
        } else {
            tagTextView.setVisibility(View.GONE);
        }
        // The listener captures this tab's fixed index, so each tab always requests its own
        // position.
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setItemSelected(index);
            }
        });
        IconFontView iconFileView = itemView.findViewById(R.id.tab_item_main_title_iconfont);
        ImageView imageIconView = itemView.findViewById(R.id.tab_item_main_title_image);
        // An icon font code takes priority and is rendered through Html.fromHtml. Otherwise the
        // image view is shown, and when iconResId is -1 it keeps whatever drawable it already had.
        if (!TextUtils.isEmpty(mainItemTitle.iconFontCode)) {
            iconFileView.setVisibility(View.VISIBLE);
            imageIconView.setVisibility(View.GONE);
            iconFileView.setText(Html.fromHtml(mainItemTitle.iconFontCode));
        } else {
            iconFileView.setVisibility(View.GONE);
            imageIconView.setVisibility(View.VISIBLE);
            if (mainItemTitle.iconResId != -1) {
                imageIconView.setImageResource(mainItemTitle.iconResId);
            }
        }
    }

    /**
     * Sizes the underline to the measured pixel width of the selected title in the overlay title's
     * paint; for instance, a title measuring 84.6px gives an underline width of 84. Translation
     * and scale are reset first, so no leftover animation state distorts it.
     */
    private void setSelectAnimationView(int index) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) selectAnimationTitleUnderLine.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = (int) limitTabTagViewMaxSize(selectAnimationTitle, tabItemsList.get(index).getMainTab().title);
        selectAnimationTitleUnderLine.setTranslationX(0);
        selectAnimationTitleUnderLine.setScaleX(1f);
        selectAnimationTitleUnderLine.setLayoutParams(layoutParams);
    }

    /**
     * Keeps at most the first four chars (UTF-16 units), so "ABCDEF" becomes "ABCD". A null or
     * empty input is returned unchanged.
     */
    private String limitTabTagLength(String tagContent) {
        if (TextUtils.isEmpty(tagContent)) {
            return tagContent;
        }
        if (tagContent.length() > 4) {
            tagContent = tagContent.substring(0, 4);
        }
        return tagContent;
    }

    /**
     * Returns 0 when either argument is null, which would give the underline zero width.
     */
    private float limitTabTagViewMaxSize(TextView textView, String text) {
        if (null == text || null == textView) {
            return 0;
        }
        Paint textPaint = textView.getPaint();
        return textPaint.measureText(text);
    }

    /**
     * Moves the placeholder tag horizontally. It requires the view's LayoutParams to be
     * FrameLayout.LayoutParams.
     */
    private void formatFirstTabTagView(int leftMargin) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) firstTagViewHold.getLayoutParams();
        layoutParams.leftMargin = leftMargin;
        firstTagViewHold.setLayoutParams(layoutParams);
    }

    /**
     * Scales a 750-wide design value to the current screen width, for example 221 on a 1080px
     * screen gives 318.24. Callers cast to int, truncating the fraction.
     */
    private double getActualDisplaySize(int pixSize) {
        return 1.0 * DeviceUtil.getScreenWidth() / 750 * pixSize;
    }

    /**
     * Applies a selection. Animated requests arriving while a tracked animation runs are dropped,
     * not queued. The index is not range-checked, so it must be valid for tabItemsList.
     */
    private void updateItemStatus(int selectMainIndex, boolean needAnimator) {
        if ((needAnimator && animationIsRunning())) {
            return;
        }
        currentSelectMainIndex = selectMainIndex;
        // The overlay mirrors the selected tab's title and truncated tag, since the tab's own tag
        // is hidden by updateTagStatus.
        selectAnimationTitle.setText(tabItemsList.get(selectMainIndex).getMainTab().title);
        String tag = tabItemsList.get(selectMainIndex).getMainTab().tag;
        if (TextUtils.isEmpty(tag)) {
            selectAnimationTitleTag.setVisibility(GONE);
        } else {
            selectAnimationTitleTag.setText(limitTabTagLength(tag));
            selectAnimationTitleTag.setVisibility(VISIBLE);
        }
        if (needAnimator) {// 点击交互模式,使用动画交互
            startTabAnimation(selectMainIndex);
        } else {// 初始化交互重置位置
            resetItemViewState(selectMainIndex);
        }
        // These steps run after the animation has started. lastSelectMainIndex is updated only
        // here, so startTabAnimation saw the previous value.
        updateTagStatus();
        setSelectAnimationView(selectMainIndex);
        lastSelectMainIndex = selectMainIndex;
        // The listener fires for every accepted call, including the non-animated one from
        // setTabItems and reselecting the same index.
        if (null != onPlantSingleTabItemSelectedListener) {
            TabInfo tabInfo = tabItemsList.get(selectMainIndex);
            onPlantSingleTabItemSelectedListener.onTabItemClicked(selectMainIndex, tabInfo.getMainTab());
        }
    }

    //更新 tag 状态
    private void updateTagStatus() {
        // Shows each tab's tag only when it is non-empty and the tab is not the selected one. Any
        // exception, such as tabItemsList being shorter than expected, is logged rather than
        // thrown.
        if (null == tabRootViewList || tabRootViewList.isEmpty()) {
            return;
        }
        try {
            for (int i = 0; i < tabRootViewList.size(); i++) {
                View rootTabView = tabRootViewList.get(i);
                TextView tagTextView = rootTabView.findViewById(R.id.tab_item_main_title_tag_tv);
                if (null != tagTextView) {
                    tagTextView.setVisibility(!TextUtils.isEmpty(tabItemsList.get(i).getMainTab().tag) && (i != currentSelectMainIndex) ? View.VISIBLE : View.GONE);
                }
            }
        } catch (Exception e) {
            LogUtil.e(tag, "updateTagStatus exception.", e);
        }
    }

    /**
     * True while any of the checked animations is in progress; updateItemStatus uses it to reject
     * animated changes.
     */
    private boolean animationIsRunning() {
        return (null != tabRootView0Animator && tabRootView0Animator.isRunning) ||
                (null != tabRootView1Animator && tabRootView1Animator.isRunning) || (null != tabRootView2Animator &&
                tabRootView2Animator.isRunning) || (null != selectedItemViewAnimator && selectedItemViewAnimator.isRunning);
    }

    /**
     * Moves the new tab root towards a fixed design x position (221, 40, 353 or 538 units) minus
     * its current left. It then restores the previous tab's translation and slides the overlay by
     * an offset chosen from the old and new index pair. With lastSelectMainIndex still -1 no
     * overlay branch matches.
     */
    private void startTabAnimation(int startIndex) {
        // Reselecting the current tab skips all movement.
        if (lastSelectMainIndex == startIndex) {
            return;
        }
        if (shouldShowFirstTagViewHold && firstTagHolderViewContainer.getVisibility() == VISIBLE) {
            firstTagHolderViewContainer.setVisibility(GONE);
        }

        // Worked example for 0 to 1 on a 1080px screen with 8dp as 24px: the overlay moves 263 -
        // (106 - 24) = 181px right, because the left corner image becomes visible and the overlay
        // leaves the edge.
        if (startIndex == 1) {
            viewTranslationXAnimation(tabRootView1Animator, tabRootView1, (int) (getActualDisplaySize(221) - tabRootView1.getLeft()));
            //根据前一个选择状态设置该组 item 大小
            if (lastSelectMainIndex == 0) {
                selectItemLeftCornerImg.setVisibility(VISIBLE);
                selectItemLeftCornerRound.setVisibility(GONE);
                tabRootView0.setTranslationX(0);
                viewTranslationXAnimation(selectedItemViewAnimator, tabItemRootAnimationView,
                        animationSideMoveWidth - (cornerImgWith - tabControlLeftMargin));
                setItemViewLayoutMargin(tabItemRootAnimationView, LayoutParams.MATCH_PARENT, 0, 0, Gravity.LEFT);
            } else if (lastSelectMainIndex == 2) {
                tabRootView2.setTranslationX(0);
                // Tab 2 is re-anchored to the right before the overlay slides left by one inner
                // step (132 units, about 190px at 1080).
                setItemViewLayoutMargin(tabRootView2, tabItemWidth, 0, tabItemWidth + tabItemMargin, Gravity.RIGHT);
                viewTranslationXAnimation(selectedItemViewAnimator, tabItemRootAnimationView, animationInnerMoveWidth * -1);
            } else if (lastSelectMainIndex == 3) {
                tabRootView3.setTranslationX(0);
                setItemViewLayoutMargin(tabRootView2, tabItemWidth, 0, tabItemWidth + tabItemMargin, Gravity.RIGHT);
                setItemViewLayoutMargin(tabRootView3, tabItemWidth, 0, 0, Gravity.RIGHT);
                selectItemRightCornerImg.setVisibility(VISIBLE);
                selectItemRightCornerRound.setVisibility(GONE);
                // Moving from the right edge to 1 covers one inner step plus one edge step less
                // the corner allowance. The end callback re-anchors the overlay gravity but keeps
                // the translation.
                viewTranslationXAnimation(selectedItemViewAnimator, tabItemRootAnimationView, -1 * (animationInnerMoveWidth + (animationSideMoveWidth -
                        (cornerImgWith - tabControlLeftMargin))), new IRootViewAnimatorEndCallback() {
                    @Override
                    public void endCallback() {
                        setItemViewLayoutMargin(tabItemRootAnimationView, LayoutParams.MATCH_PARENT, 0, 0, Gravity.RIGHT);
                    }
                });
            }
        } else if (startIndex == 0) {
            // Tabs 1 and 2 are anchored from the right edge, matching the layout
            // resetItemViewState uses for indices 0 and 1.
            setItemViewLayoutMargin(tabRootView1, tabItemWidth, 0, (tabItemWidth + tabItemMargin) * 2, Gravity.RIGHT);
            setItemViewLayoutMargin(tabRootView2, tabItemWidth, 0, tabItemWidth + tabItemMargin, Gravity.RIGHT);
            viewTranslationXAnimation(tabRootView1Animator, tabRootView0, (int) (getActualDisplaySize(40) - tabRootView0.getLeft()));
            if (lastSelectMainIndex == 1) {
                tabRootView1.setTranslationX(0);
                // For moves to tab 0, every end callback clears the translation and anchors the
                // overlay left. The overlay then rests at its layout position with the round left
                // corner, the same state resetItemViewState(0) produces.
                viewTranslationXAnimation(selectedItemViewAnimator, tabItemRootAnimationView, animationSideMoveWidth * -1, new IRootViewAnimatorEndCallback() {
                    @Override
                    public void endCallback() {
                        selectItemLeftCornerImg.setVisibility(GONE);
                        selectItemLeftCornerRound.setVisibility(VISIBLE);
                        tabItemRootAnimationView.setTranslationX(0);
                        setItemViewLayoutMargin(tabItemRootAnimationView, LayoutParams.MATCH_PARENT, 0, 0, Gravity.LEFT);
                    }
                });
            } else if (lastSelectMainIndex == 2) {
                tabRootView2.setTranslationX(0);
                viewTranslationXAnimation(selectedItemViewAnimator, tabItemRootAnimationView, (animationInnerMoveWidth + animationSideMoveWidth) * -1, new IRootViewAnimatorEndCallback() {
                    @Override
                    public void endCallback() {
                        selectItemLeftCornerImg.setVisibility(GONE);
                        selectItemLeftCornerRound.setVisibility(VISIBLE);
                        tabItemRootAnimationView.setTranslationX(0);
                        setItemViewLayoutMargin(tabItemRootAnimationView, LayoutParams.MATCH_PARENT, 0, 0, Gravity.LEFT);
                    }
                });
            } else if (lastSelectMainIndex == 3) {
                tabRootView3.setTranslationX(0);
                selectItemRightCornerImg.setVisibility(VISIBLE);
                selectItemRightCornerRound.setVisibility(GONE);
                // The distance from 3 to 0 is two edge steps plus one inner step, less the corner
                // allowance on one edge.
                viewTranslationXAnimation(selectedItemViewAnimator, tabItemRootAnimationView, -1 * (animationSideMoveWidth * 2 + animationInnerMoveWidth -
                        (cornerImgWith - tabControlLeftMargin)), new IRootViewAnimatorEndCallback() {
                    @Override
                    public void endCallback() {
                        selectItemLeftCornerImg.setVisibility(GONE);
                        selectItemLeftCornerRound.setVisibility(VISIBLE);
                        tabItemRootAnimationView.setTranslationX(0);
                        setItemViewLayoutMargin(tabItemRootAnimationView, LayoutParams.MATCH_PARENT, 0, 0, Gravity.LEFT);
                    }
                });
            }
        } else if (startIndex == 2) {
            // Tab 1 is anchored from the left, as resetItemViewState does for indices 2 and 3.
            setItemViewLayoutMargin(tabRootView1, tabItemWidth, tabItemWidth + tabItemMargin * 1, 0, Gravity.LEFT);
            viewTranslationXAnimation(tabRootView2Animator, tabRootView2, (int) (getActualDisplaySize(353) - tabRootView2.getLeft()));
            if (lastSelectMainIndex == 0) {
                tabRootView0.setTranslationX(0);
                selectItemLeftCornerImg.setVisibility(VISIBLE);
                selectItemLeftCornerRound.setVisibility(GONE);
                viewTranslationXAnimation(selectedItemViewAnimator, tabItemRootAnimationView, animationSideMoveWidth + animationInnerMoveWidth - (cornerImgWith - tabControlLeftMargin), new IRootViewAnimatorEndCallback() {
                    @Override
                    public void endCallback() {
                        setItemViewLayoutMargin(tabItemRootAnimationView, LayoutParams.MATCH_PARENT, 0, 0, Gravity.LEFT);
                    }
                });
            } else if (lastSelectMainIndex == 1) {
                tabRootView1.setTranslationX(0);
                // Moving from 1 to 2 is one inner step right, about 190px at 1080px width.
                viewTranslationXAnimation(selectedItemViewAnimator, tabItemRootAnimationView, animationInnerMoveWidth);
            } else if (lastSelectMainIndex == 3) {
                tabRootView3.setTranslationX(0);
                selectItemRightCornerImg.setVisibility(VISIBLE);
                selectItemRightCornerRound.setVisibility(GONE);
                viewTranslationXAnimation(selectedItemViewAnimator, tabItemRootAnimationView, (animationSideMoveWidth - (cornerImgWith - tabControlLeftMargin)) * -1, new IRootViewAnimatorEndCallback() {
                    @Override
                    public void endCallback() {
                        setItemViewLayoutMargin(tabItemRootAnimationView, LayoutParams.MATCH_PARENT, 0, 0, Gravity.RIGHT);
                    }
                });
            }
        } else if (startIndex == 3) {
            // Tabs 1 and 2 are anchored from the left at one and two tab-plus-margin steps.
            setItemViewLayoutMargin(tabRootView1, tabItemWidth, tabItemWidth + tabItemMargin * 1, 0, Gravity.LEFT);
            setItemViewLayoutMargin(tabRootView2, tabItemWidth, (tabItemWidth + tabItemMargin) * 2, 0, Gravity.LEFT);
            // Math.abs with a negative sign forces tab 3 to move left regardless of where its left
            // edge currently is.
            viewTranslationXAnimation(tabRootView3Animator, tabRootView3, -1 * Math.abs((int) (getActualDisplaySize(538) - tabRootView3.getLeft())));
            if (lastSelectMainIndex == 1) {
                tabRootView1.setTranslationX(0);
                // Moves to tab 3 end by clearing the translation and anchoring the overlay right
                // with the round right corner, mirroring the moves to tab 0.
                viewTranslationXAnimation(selectedItemViewAnimator, tabItemRootAnimationView, animationSideMoveWidth + animationInnerMoveWidth, new IRootViewAnimatorEndCallback() {
                    @Override
                    public void endCallback() {
                        selectItemRightCornerImg.setVisibility(GONE);
                        selectItemRightCornerRound.setVisibility(VISIBLE);
                        tabItemRootAnimationView.setTranslationX(0);
                        setItemViewLayoutMargin(tabItemRootAnimationView, LayoutParams.MATCH_PARENT, 0, 0, Gravity.RIGHT);
                    }
                });
            } else if (lastSelectMainIndex == 2) {
                tabRootView2.setTranslationX(0);
                viewTranslationXAnimation(selectedItemViewAnimator, tabItemRootAnimationView, animationSideMoveWidth, new IRootViewAnimatorEndCallback() {
                    @Override
                    public void endCallback() {
                        selectItemRightCornerImg.setVisibility(GONE);
                        selectItemRightCornerRound.setVisibility(VISIBLE);
                        tabItemRootAnimationView.setTranslationX(0);
                        setItemViewLayoutMargin(tabItemRootAnimationView, LayoutParams.MATCH_PARENT, 0, 0, Gravity.RIGHT);
                    }
                });
            } else if (lastSelectMainIndex == 0) {
                tabRootView0.setTranslationX(0);
                selectItemLeftCornerImg.setVisibility(VISIBLE);
                selectItemLeftCornerRound.setVisibility(GONE);
                viewTranslationXAnimation(selectedItemViewAnimator, tabItemRootAnimationView, animationSideMoveWidth -
                        (cornerImgWith - tabControlLeftMargin) + animationSideMoveWidth + animationInnerMoveWidth, new IRootViewAnimatorEndCallback() {
                    @Override
                    public void endCallback() {
                        selectItemRightCornerImg.setVisibility(GONE);
                        selectItemRightCornerRound.setVisibility(VISIBLE);
                        tabItemRootAnimationView.setTranslationX(0);
                        setItemViewLayoutMargin(tabItemRootAnimationView, LayoutParams.MATCH_PARENT, 0, 0, Gravity.RIGHT);
                    }
                });
            }
        }
    }

    /**
     * Sets only the width. The boolean must match the parent type of the view's LayoutParams.
     */
    private void setAnimationItemViewWidth(final View view, final int width, boolean isLinearLayoutType) {
        if (null == view) {
            return;
        }
        if (isLinearLayoutType) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.width = width;
            view.setLayoutParams(layoutParams);
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            layoutParams.width = width;
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Puts every view in its resting layout for the selected index without animation. It clears
     * all translations, anchors tab 0 left and tab 3 right, and anchors tabs 1 and 2 from one side
     * depending on which half holds the selection. It then shows the round corner only on the edge
     * where the selected tab sits.
     */
    private void resetItemViewState(int selectIndex) {
        for (View tabRootView : tabRootViewList) {
            tabRootView.setTranslationX(0);
        }
        tabItemRootAnimationView.setTranslationX(0);
        setItemViewLayoutMargin(tabRootView0, tabItemWidth, 0, 0, Gravity.LEFT);
        setItemViewLayoutMargin(tabRootView3, tabItemWidth, 0, 0, Gravity.RIGHT);
        if (selectIndex == 0) {
            selectItemLeftCornerImg.setVisibility(GONE);
            selectItemLeftCornerRound.setVisibility(VISIBLE);
        } else {
            selectItemLeftCornerImg.setVisibility(VISIBLE);
            selectItemLeftCornerRound.setVisibility(GONE);
        }

        if (selectIndex == 3) {
            selectItemRightCornerImg.setVisibility(GONE);
            selectItemRightCornerRound.setVisibility(VISIBLE);
        } else {
            selectItemRightCornerImg.setVisibility(VISIBLE);
            selectItemRightCornerRound.setVisibility(GONE);
        }

        if (selectIndex == 0 || selectIndex == 1) {
            setItemViewLayoutMargin(tabRootView1, tabItemWidth, 0, (tabItemWidth + tabItemMargin) * 2, Gravity.RIGHT);
            setItemViewLayoutMargin(tabRootView2, tabItemWidth, 0, tabItemWidth + tabItemMargin, Gravity.RIGHT);
        } else if (selectIndex == 2 || selectIndex == 3) {
            setItemViewLayoutMargin(tabRootView1, tabItemWidth, tabItemWidth + tabItemMargin, 0, Gravity.LEFT);
            setItemViewLayoutMargin(tabRootView2, tabItemWidth, (tabItemWidth + tabItemMargin) * 2, 0, Gravity.LEFT);
        }

        if (selectIndex == 0) {
            setItemViewLayoutMargin(tabItemRootAnimationView, LayoutParams.MATCH_PARENT, 0, 0, Gravity.LEFT);
        } else if (selectIndex == 3) {
            setItemViewLayoutMargin(tabItemRootAnimationView, LayoutParams.MATCH_PARENT, 0, 0, Gravity.RIGHT);
        } else {
            if (selectIndex == 1) {
                // Middle selections anchor the overlay with a design margin, 123 units from the
                // left for index 1 or 127 from the right for index 2.
                setItemViewLayoutMargin(tabItemRootAnimationView, LayoutParams.MATCH_PARENT, (int) getActualDisplaySize(123), 0, Gravity.LEFT);
            } else if (selectIndex == 2) {
                setItemViewLayoutMargin(tabItemRootAnimationView, LayoutParams.MATCH_PARENT, 0, (int) getActualDisplaySize(127), Gravity.RIGHT);
            }
        }

    }

    /**
     * Rewrites a FrameLayout child's width, gravity and horizontal margins, forcing top and bottom
     * margins to 0. A width or gravity of -1 leaves that value unchanged, and since
     * LayoutParams.MATCH_PARENT equals -1, passing it keeps the current width.
     */
    private void setItemViewLayoutMargin(View view, int width, int left, int right, int gravity) {
        if (null == view) {
            return;
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (width != -1) {
            layoutParams.width = width;
        }
        if (gravity != -1) {
            layoutParams.gravity = gravity;
        }
        layoutParams.setMargins(left, 0, right, 0);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Builds a solid rounded rectangle. setCornerRadii takes x/y pairs in the order top-left,
     * top-right, bottom-right, bottom-left, each converted from dp to pixels.
     */
    private GradientDrawable build_solid_radius(String color_str, float leftTopCorner, float rightTopCorner, float rightBottomCorner, float leftBottomCorner) {
        GradientDrawable shape_Invitation = new GradientDrawable();
        shape_Invitation.setColor(Color.parseColor(color_str));
        shape_Invitation.setCornerRadii(new float[]{
                DeviceUtil.getPixelFromDip(leftTopCorner), DeviceUtil.getPixelFromDip(leftTopCorner),
                DeviceUtil.getPixelFromDip(rightTopCorner), DeviceUtil.getPixelFromDip(rightTopCorner),
                DeviceUtil.getPixelFromDip(rightBottomCorner), DeviceUtil.getPixelFromDip(rightBottomCorner),
                DeviceUtil.getPixelFromDip(leftBottomCorner), DeviceUtil.getPixelFromDip(leftBottomCorner)});
        return shape_Invitation;
    }

    /**
     * Passing null stops selection notifications.
     */
    public void setOnPlantSingleTabItemSelectedListener(OnPlantSingleTabItemSelectedListener onPlantSingleTabItemSelectedListener) {
        this.onPlantSingleTabItemSelectedListener = onPlantSingleTabItemSelectedListener;
    }

    /**
     * Animated selection. It is ignored while a tracked animation runs, and reselecting the same
     * index still notifies the listener.
     */
    public void setItemSelected(int selectMainIndex) {
        updateItemStatus(selectMainIndex, true);
    }

    public void setTabItems(List<TabInfo> tabItems) {
        setTabItems(tabItems, 0);
    }

    /**
     * Lists with fewer than four entries are ignored silently, and only the first four entries are
     * shown. The copy means later changes to the caller's list are not seen. defaultSelected is
     * applied without animation and without a range check.
     */
    public void setTabItems(List<TabInfo> tabItems, int defaultSelected) {
        if (tabItems == null || tabItems.size() < 4) {
            return;
        }
        this.tabItemsList = new ArrayList<>(tabItems);
        setItemsView(tabRootView0, 0);
        setItemsView(tabRootView1, 1);
        setItemsView(tabRootView2, 2);
        setItemsView(tabRootView3, 3);
        updateItemStatus(defaultSelected, false);
    }

    public interface OnPlantSingleTabItemSelectedListener {
        public void onTabItemClicked(int itemIndex, TabInfo.ItemTitle itemTitle);
    }

    /**
     * Holds a running flag per animated view. isRunning turns true when a translation starts and
     * false after its end callback runs.
     */
    private static class TabViewAnimationModule {
        public boolean isRunning = false;
        public ObjectAnimator objectAnimator;
    }

    private void viewTranslationXAnimation(TabViewAnimationModule tabRootViewAnimator, final View tabRootView,
                                           final int offset) {
        // Uses the default 350ms duration with no end callback.
        viewTranslationXAnimation(tabRootViewAnimator, tabRootView, offset, null, 350L);
    }

    private void viewTranslationXAnimation(TabViewAnimationModule tabRootViewAnimator, final View tabRootView,
                                           final int offset, final IRootViewAnimatorEndCallback endCallback) {
        viewTranslationXAnimation(tabRootViewAnimator, tabRootView, offset, endCallback, 350L);
    }

    /**
     * Animates translationX from its current value by offset, so offsets are relative and add up
     * across moves. A zero offset or null view returns early without touching the running flag.
     */
    private void viewTranslationXAnimation(final TabViewAnimationModule tabRootViewAnimator, final View tabRootView,
                                           final int offset, final IRootViewAnimatorEndCallback endCallback, long duration) {
        if (null == tabRootView || offset == 0) {
            return;
        }
        ObjectAnimator layout2BaseMoveAnim = tabRootViewAnimator.objectAnimator;
        layout2BaseMoveAnim = ObjectAnimator.ofFloat(tabRootView, "translationX",
                tabRootView.getTranslationX(), tabRootView.getTranslationX() + offset);
        layout2BaseMoveAnim.setDuration(duration);
        layout2BaseMoveAnim.start();
        tabRootViewAnimator.isRunning = true;
        layout2BaseMoveAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The end callback runs before isRunning is cleared, so its layout changes
                // complete before another click can be accepted.
                if (null != endCallback) {
                    endCallback.endCallback();
                }
                tabRootViewAnimator.isRunning = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

}
