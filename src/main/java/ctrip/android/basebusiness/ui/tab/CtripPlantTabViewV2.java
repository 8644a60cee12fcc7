/*
 * A three-tab switcher view: each main tab holds two sub-tabs, and a sliding selected panel shows
 * those two sub-titles with an underline under the chosen one. setTabItems copies at least three
 * TabInfo entries and binds the three tab roots. It then schedules a one-shot pre-draw measurement
 * and applies the first selection without animation. Tab and sub-title clicks go through
 * setItemSelected to updateItemStatus. That method is refused while any of the five animation
 * modules is flagged running; otherwise it records the indices, recolours the sub-titles, runs
 * translationX animations, remembers the sub-index per main tab and notifies the listener. Shared
 * state includes the last/current indices, tabSelectedStatus, lastSelectedTitleWidth and
 * animationMoveWidth, which stays 0 until the first pre-draw.
 */
package ctrip.android.basebusiness.ui.tab;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.android.basebusinessui.R;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Super Tab View组件
 */

public class CtripPlantTabViewV2 extends LinearLayout {

    /**
     * Called after each accepted selection, including the non-animated one made by setTabItems.
     * itemTitle is subTab1 when subIndex is below 1, otherwise subTab2.
     */
    public interface OnPlantTabV2ItemSelectedListener {
        void onTabItemClicked(int index, int subIndex, TabInfo.ItemTitle itemTitle);
    }

    /**
     * May stay null; selections are then applied without any notification.
     */
    private OnPlantTabV2ItemSelectedListener onPlantTabV2ItemSelectedListener;
    /**
     * The three tab roots are laid out through FrameLayout.LayoutParams casts in
     * setItemViewLayoutMargin, so their layout params must be of that type.
     */
    private RelativeLayout tabRootView0;
    private RelativeLayout tabRootView1;
    private RelativeLayout tabRootView2;
    private View groupTabViewBg;
    /**
     * 点击tab时移动的选中项view
     */
    private LinearLayout tabItemRootAnimationView;
    /**
     * tab切换移动时显示的左角图片
     */
    private ImageView selectItemLeftCornerImg;
    /**
     * tab切换移动结束后显示的左角圆角view
     */
    private View selectItemLeftCornerRound;
    /**
     * tab切换移动时显示的右角图片
     */
    private ImageView selectItemRightCornerImg;
    /**
     * tab切换移动结束后显示的右角圆角view
     */
    private View selectItemRightCornerRound;

    /**
     * tab移动时，标题视图
     */
    private LinearLayout tabItemAnimationTitleView;
    /**
     * tab移动时，左标题
     */
    private TextView selectAnimationLeftTitle;
    /**
     * tab移动时，标题下边的线
     */
    private View selectAnimationLeftTitleUnderLine;
    /**
     * tab移动时，右标题
     */
    private TextView selectAnimationRightTitle;

    /**
     * Stays -1 until the first pre-draw after setTabItems stores the measured width.
     */
    private int tabControlWidth = -1;
    /**
     * Static, so shared by every instance. It is the top margin for untagged titles and an offset
     * in panel moves that start or end at tab 0 or 2.
     */
    private static int tabControlLeftMargin = DeviceUtil.getPixelFromDip(8);
    private int tabItemWidth;
    /**
     * Half of the width left beside the title panel; it is 0 until calcTabItemWidth's listener
     * runs, and every panel move is derived from it.
     */
    private int animationMoveWidth;
    private int animationTitleWidth;
    private int cornerImgWith;
    /**
     * Width of the underline as last set by setSelectAnimationView; startTabTitleSelectAnimation
     * uses it as the step length when sliding the underline.
     */
    private int lastSelectedTitleWidth = 0;
    /**
     * Set on tab 0's tag view so the pre-draw listener can find it with findViewWithTag and align
     * the holder tag to it.
     */
    private static final String FIRSTTITLEVIEWTAG = "firstTitleViewTag";

    private List<TabInfo> tabItemsList;
    /**
     * The last indices still hold the previous selection while startTabAnimation and
     * startTabTitleSelectAnimation run; updateItemStatus overwrites them only afterwards.
     */
    private int lastSelectMainIndex = -1;
    private int lastSelectSubIndex = -1;
    private int currentSelectMainIndex = -1;
    private int currentSelectSubIndex = -1;

    /**
     * One module per animated view. Their isRunning flags together decide whether a new animated
     * selection is accepted.
     */
    private TabViewAnimationModule tabRootView0Animator;
    private TabViewAnimationModule tabRootView1Animator;
    private TabViewAnimationModule tabRootView2Animator;
    private TabViewAnimationModule selectedItemViewAnimator;
    private TabViewAnimationModule selectedItemTitleUnderLineAnimator;

    /**
     * Overlay copy of tab 0's tag, shown only while tab 1 is selected and tab 0 has a tag longer
     * than one character.
     */
    private FrameLayout firstTagHolderViewContainer;
    private TextView firstTagViewHold;
    private boolean shouldShowFirstTagViewHold = false;

    /**
     * Maps main index to the sub-index last chosen there. Tapping a tab restores that sub-tab; a
     * tab never selected falls back to 0.
     */
    private Map<Integer, Integer> tabSelectedStatus = new HashMap<>();

    private static final String tag = "CtripPlantTabViewV2";

    /**
     * Delegates with null attributes, so only code-set state applies.
     */
    public CtripPlantTabViewV2(Context context) {
        this(context, null);
    }

    /**
     * init must run first because setUpChildView sizes the corner images and title view from the
     * widths init computes.
     */
    public CtripPlantTabViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        setUpChildView(context);
    }

    private void init() {
        /**
         * 128是tab的宽度，346是选中时动画标题的宽度，
         * 74是选中项角图片的宽度
         */
        tabItemWidth = (int) getActualDisplaySize(128);
        animationTitleWidth = (int) getActualDisplaySize(346);
        cornerImgWith = (int) getActualDisplaySize(74);
        // All five modules exist before any animation can start, so their running flags are always
        // readable.
        tabRootView0Animator = new TabViewAnimationModule();
        tabRootView1Animator = new TabViewAnimationModule();
        tabRootView2Animator = new TabViewAnimationModule();
        selectedItemViewAnimator = new TabViewAnimationModule();
        selectedItemTitleUnderLineAnimator = new TabViewAnimationModule();
    }

    /**
     * Inflating with this as root attaches the layout to this view and returns this view, so every
     * lookup below searches this view's own children.
     */
    protected void setUpChildView(Context context) {
        View tagView =
                LayoutInflater.from(context).inflate(R.layout.common_ctrip_multiple_tab_view_v2, this);

        groupTabViewBg = tagView.findViewById(R.id.group_tab_view_bg);
        // Solid background with 8dp rounded top corners and square bottom corners.
        groupTabViewBg.setBackground(build_solid_radius("#EEF1F6", 8, 8, 0, 0));

        tabRootView0 = (RelativeLayout) tagView.findViewById(R.id.tab_content_tab_0);
        tabRootView1 = (RelativeLayout) tagView.findViewById(R.id.tab_content_tab_1);
        tabRootView2 = (RelativeLayout) tagView.findViewById(R.id.tab_content_tab_2);
        tabItemRootAnimationView = (LinearLayout) tagView.findViewById(R.id.tab_select_animation_tab_item_view);
        selectItemLeftCornerImg = (ImageView) tagView.findViewById(R.id.tab_select_item_corner_left_img);
        selectItemLeftCornerRound = tagView.findViewById(R.id.tab_select_item_corner_left_round);

        selectItemRightCornerImg = (ImageView) tagView.findViewById(R.id.tab_select_item_corner_right_img);
        selectItemRightCornerRound = tagView.findViewById(R.id.tab_select_item_corner_right_round);

        tabItemAnimationTitleView = (LinearLayout) tagView.findViewById(R.id.tab_select_item_title_view);
        selectAnimationLeftTitle = (TextView) tagView.findViewById(R.id.tab_select_animation_item_left_title);
        selectAnimationLeftTitleUnderLine = tagView.findViewById(R.id.tab_select_animation_item_title_under_line);
        selectAnimationRightTitle = (TextView) tagView.findViewById(R.id.tab_select_animation_item_right_title);

        firstTagHolderViewContainer = (FrameLayout) tagView.findViewById(R.id.first_tab_tag_hold_container);
        // Hidden until a move to tab 1 or setTabItems with main index 1 shows it.
        firstTagHolderViewContainer.setVisibility(GONE);
        firstTagViewHold = (TextView) tagView.findViewById(R.id.tab_item_main_title_first_tag_hold);


        // The corner images use FrameLayout params and the title view uses LinearLayout params,
        // matching the flag passed for each.
        setAnimationItemViewWidth(selectItemLeftCornerImg, cornerImgWith, false);
        setAnimationItemViewWidth(selectItemRightCornerImg, cornerImgWith, false);
        setAnimationItemViewWidth(tabItemAnimationTitleView, animationTitleWidth, true);

        // Sub-title clicks keep the current main index, so only the sub-index changes and
        // startTabTitleSelectAnimation slides the underline.
        selectAnimationLeftTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setItemSelected(currentSelectMainIndex, 0);
            }
        });
        selectAnimationRightTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setItemSelected(currentSelectMainIndex, 1);
            }
        });
    }

    /**
     * 计算相关位移值
     */
    private void calcTabItemWidth() {
        // The listener removes itself, so it runs once for each setTabItems call. Example:
        // measured width 1080 px on a 1080-px screen gives animationTitleWidth 498 and
        // animationMoveWidth (1080 - 498) / 2 = 291.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getViewTreeObserver().removeOnPreDrawListener(this);
                tabControlWidth = getMeasuredWidth();
                animationMoveWidth = (tabControlWidth - animationTitleWidth) / 2;
                if (shouldShowFirstTagViewHold) {
                    if (tabRootView0.findViewWithTag(FIRSTTITLEVIEWTAG) != null) {
                        View view = tabRootView0.findViewWithTag(FIRSTTITLEVIEWTAG);
                        // Places the holder tag at the tab 0 tag's left edge plus 8dp.
                        formatFirstTabTagView(view.getLeft() + DeviceUtil.getPixelFromDip(8));
                    }
                }
                LogUtil.d(tag, "calcTabItemWidth onPreDraw:" + String.format("tabControlWidth:%d;animationTitleWidth:%d;animationMoveWidth:%d;tabItemWidth:%d;cornerImgWith:%d", tabControlWidth, animationTitleWidth, animationMoveWidth, tabItemWidth, cornerImgWith));
                // Returning true lets the pending frame draw.
                return true;
            }
        });
    }

    /**
     * Assumes the holder tag's layout params are FrameLayout.LayoutParams.
     */
    private void formatFirstTabTagView(int leftMargin) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) firstTagViewHold.getLayoutParams();
        layoutParams.leftMargin = leftMargin;
        firstTagViewHold.setLayoutParams(layoutParams);
    }

    /**
     * 按750px为基准适配大小
     */
    private double getActualDisplaySize(int viewDpSize) {
        // Scales a size given against a 750-wide design to the screen width. Example: on a 1080-px
        // screen, 128 becomes 184.32, and callers cast it to 184.
        return DeviceUtil.getScreenWidth() * 1.0 / 750 * viewDpSize;
    }

    /**
     * 设置实心圆角的样式
     */
    private GradientDrawable build_solid_radius(String rgb_color, float rtopLeftRadius,
                                                float rtopRightRadius, float rbottomRightRadius, float rbottomLeftRadius) {
        // parseColor throws IllegalArgumentException for an unparseable string. The radii array
        // holds an x/y pair per corner in the order top-left, top-right, bottom-right,
        // bottom-left, each converted from dip.
        GradientDrawable g = new GradientDrawable();
        g.setColor(Color.parseColor(rgb_color));
        float[] radius = new float[]{DeviceUtil.getPixelFromDip(rtopLeftRadius), DeviceUtil.getPixelFromDip(rtopLeftRadius),
                DeviceUtil.getPixelFromDip(rtopRightRadius), DeviceUtil.getPixelFromDip(rtopRightRadius),
                DeviceUtil.getPixelFromDip(rbottomRightRadius), DeviceUtil.getPixelFromDip(rbottomRightRadius),
                DeviceUtil.getPixelFromDip(rbottomLeftRadius), DeviceUtil.getPixelFromDip(rbottomLeftRadius)};
        g.setCornerRadii(radius);
        return g;
    }

    /**
     * Returns the pixel width the text would take in the view's paint, or 0 when either argument
     * is null.
     */
    private float limitTabTagViewMaxSize(TextView view, String text) {
        float final_title_width = 0;
        if (text != null && view != null) {
            final_title_width = view.getPaint().measureText(text);
        }
        return final_title_width;
    }

    /**
     * 设置 CtripPlantTabViewV2 的显示样式，默认支持3个Tab标题，每个标题最多有两个子tab
     *
     * @param tabItemsList
     * @param mainIndex
     * @param subIndex
     */
    public void setTabItems(List<TabInfo> tabItemsList, int mainIndex, int subIndex) {
        // Null or fewer than three entries are ignored and the previous state is kept. Only the
        // first three entries are bound.
        if (tabItemsList != null && tabItemsList.size() >= 3) {
            this.tabItemsList = new ArrayList<>(tabItemsList);
            setItemsView(tabRootView0, 0);
            setItemsView(tabRootView1, 1);
            setItemsView(tabRootView2, 2);
            // Measurement waits for the next pre-draw. The initial selection runs now with
            // animation off, so it does not rely on animationMoveWidth.
            calcTabItemWidth();
            updateItemStatus(mainIndex, subIndex, false);
            // The holder tag starts visible only when tab 1 is the initial selection and tab 0 has
            // a multi-character tag.
            firstTagHolderViewContainer.setVisibility(mainIndex == 1 && shouldShowFirstTagViewHold ? VISIBLE : GONE);
        }
    }

    /**
     * Selects the first tab and its first sub-tab.
     */
    public void setTabItems(List<TabInfo> tabItemsList){
        setTabItems(tabItemsList,0,0);
    }

    /**
     * Binds one tab's title, optional tag, click handler and icon. itemIndex must be below the
     * list size.
     */
    private void setItemsView(final View tabRootView, final int itemIndex) {
        if (tabRootView == null || tabItemsList == null || tabItemsList.isEmpty()) {
            return;
        }
        TabInfo tabInfo = tabItemsList.get(itemIndex);
        TabInfo.ItemTitle itemTitle = tabInfo.getMainTab();
        tabRootView.setClickable(true);
        LinearLayout tagTitleTextRootView = (LinearLayout) tabRootView.findViewById(R.id.tab_item_title_root);
        TextView tagTitleTextView = (TextView) tabRootView.findViewById(R.id.tab_item_main_title_tv);
        tagTitleTextView.setText(itemTitle.title);
        TextView tagTitleTagTextView = (TextView) tabRootView.findViewById(R.id.tab_item_main_title_tag_tv);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tagTitleTextRootView.getLayoutParams();
        // Untagged titles sit 8dp down; a tag changes this to 2dp up.
        int compatibleY = tabControlLeftMargin;
        if (!TextUtils.isEmpty(itemTitle.tag)) {
            tagTitleTagTextView.setText(itemTitle.tag);
            // Caps the tag at the width of two characters of this text plus 6dp, so longer tags
            // are clipped.
            tagTitleTagTextView.setMaxWidth((int) (limitTabTagViewMaxSize(tagTitleTagTextView, "两字") + DeviceUtil.getPixelFromDip(6)));
            tagTitleTagTextView.setVisibility(View.VISIBLE);
            compatibleY = -1 * DeviceUtil.getPixelFromDip(2);
            RelativeLayout.LayoutParams tagViewLayoutParams = (RelativeLayout.LayoutParams) tagTitleTagTextView.getLayoutParams();
            int tagViewLeftMargin = DeviceUtil.getPixelFromDip(1);
            // The tag's left margin follows the title length: 1dp for up to two characters, -2dp
            // for three, -7dp for more. A negative margin pulls the tag over the title's end.
            if (itemTitle.title.length() == 3) {
                tagViewLeftMargin = -1 * DeviceUtil.getPixelFromDip(2);
            } else if (itemTitle.title.length() > 3) {
                tagViewLeftMargin = -1 * DeviceUtil.getPixelFromDip(7);
            }
            // Tab 2's tag extends 9dp past its right edge. A multi-character tag on tab 0 enables
            // the holder copy and marks this view for the pre-draw lookup.
            if (itemIndex == 2) {
                tagViewLayoutParams.rightMargin = -1 * DeviceUtil.getPixelFromDip(9);
            } else if (itemIndex == 0 && itemTitle.tag.length() > 1) {
                shouldShowFirstTagViewHold = true;
                firstTagViewHold.setText(itemTitle.tag);
                tagTitleTagTextView.setTag(FIRSTTITLEVIEWTAG);
            }
            tagViewLayoutParams.leftMargin = tagViewLeftMargin;
            tagTitleTagTextView.setLayoutParams(tagViewLayoutParams);
        } else {
            // Without a tag, the title row wraps its height and centres its content.
            tagTitleTagTextView.setVisibility(View.GONE);
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            tagTitleTextRootView.setGravity(Gravity.CENTER);
        }
        layoutParams.topMargin = compatibleY;
        tagTitleTextRootView.setLayoutParams(layoutParams);
        tabRootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads tabSelectedStatus at click time, so the tab reopens on its last-used
                // sub-tab.
                setItemSelected(itemIndex, tabSelectedStatus.containsKey(itemIndex) ? tabSelectedStatus.get(itemIndex) : 0);
            }
        });
        ImageView imageView = (ImageView) tabRootView.findViewById(R.id.tab_item_main_title_icon);
        // -1 means no icon, and whatever image the layout already has is kept.
        if (itemTitle.iconResId != -1) {
            imageView.setImageResource(itemTitle.iconResId);
        }
    }

    /**
     * Does nothing before setTabItems or when index is not below the list size. subIndex is not
     * range-checked: any value of 1 or more selects the second sub-tab.
     */
    public void setItemSelected(int index, int subIndex) {

        if (tabItemsList != null && index < tabItemsList.size()) {
            updateItemStatus(index, subIndex, true);
        }
    }

    public void setOnPlantTabV2ItemSelectedListener(OnPlantTabV2ItemSelectedListener listener) {
        this.onPlantTabV2ItemSelectedListener = listener;
    }

    /**
     * Non-animated calls always apply. Animated calls are dropped while any animation runs, so
     * taps during the 350 ms moves are lost.
     */
    private void updateItemStatus(int mainIndex, int subIndex, boolean shouldAnimation) {

        boolean goAheadUpdateStatus = true;
        if (shouldAnimation) {
            goAheadUpdateStatus = !animationIsRunning();
        }

        if (goAheadUpdateStatus) {
            this.currentSelectMainIndex = mainIndex;
            this.currentSelectSubIndex = subIndex;

            // Both sub-titles always come from the newly selected main tab.
            selectAnimationLeftTitle.setText(tabItemsList.get(mainIndex).getSubTab1().title);
            selectAnimationRightTitle.setText(tabItemsList.get(mainIndex).getSubTab2().title);

            // The selected sub-tab turns blue and the other stays dark grey; subIndex below 1
            // means the left one.
            String left_title_color = "#FF333333", right_title_color = left_title_color;
            if (subIndex < 1) {
                left_title_color = "#FF0086F6";
            } else {
                right_title_color = "#FF0086F6";
            }
            int left_after_color = Color.parseColor(left_title_color);
            int right_after_color = Color.parseColor(right_title_color);

            selectAnimationLeftTitle.setTextColor(left_after_color);
            selectAnimationRightTitle.setTextColor(right_after_color);

            // Animations must start before the last indices are overwritten below, because both
            // animation methods compare against them.
            if (shouldAnimation) {
                startTabAnimation(mainIndex);
                startTabTitleSelectAnimation(currentSelectMainIndex, currentSelectSubIndex);
            } else {
                resetItemViewState(mainIndex, subIndex);
            }
            lastSelectMainIndex = mainIndex;
            lastSelectSubIndex = subIndex;
            // Remembered so a later tap on this main tab restores this sub-tab.
            tabSelectedStatus.put(mainIndex, currentSelectSubIndex);
            if (onPlantTabV2ItemSelectedListener != null) {
                TabInfo tabInfo = tabItemsList.get(currentSelectMainIndex);
                // Same sub-tab choice as the colouring above.
                TabInfo.ItemTitle itemTitle = subIndex < 1 ? tabInfo.getSubTab1() : tabInfo.getSubTab2();
                onPlantTabV2ItemSelectedListener.onTabItemClicked(currentSelectMainIndex, currentSelectSubIndex, itemTitle);
            }
        }

    }

    /**
     * Places all views directly in their final layout, with no translation. For index 1 on a
     * 1080-px screen, tab 1 gets left margin (int)(184 + 205.92) = 389. The round corner shows
     * only on the edge the panel touches; elsewhere the corner image shows.
     */
    private void resetItemViewState(int index, int subIndex) {
        if (index == 0) {
            setItemViewLayoutMargin(tabRootView0, tabItemWidth, tabItemWidth, 0, Gravity.LEFT);
            setItemViewLayoutMargin(tabRootView1, tabItemWidth, 0, tabItemWidth, Gravity.RIGHT);
            setItemViewLayoutMargin(tabRootView2, tabItemWidth, 0, 0, Gravity.RIGHT);
            selectItemLeftCornerImg.setVisibility(View.GONE);
            selectItemLeftCornerRound.setVisibility(View.VISIBLE);
            selectItemRightCornerImg.setVisibility(View.VISIBLE);
            selectItemRightCornerRound.setVisibility(View.GONE);
            setItemViewLayoutMargin(tabItemRootAnimationView, LayoutParams.MATCH_PARENT, 0, 0, Gravity.LEFT);
        } else if (index == 1) {
            setItemViewLayoutMargin(tabRootView0, tabItemWidth, 0, 0, Gravity.LEFT);
            setItemViewLayoutMargin(tabRootView1, tabItemWidth, (int) (tabItemWidth + getActualDisplaySize(143)), 0, Gravity.LEFT);
            setItemViewLayoutMargin(tabRootView2, tabItemWidth, 0, 0, Gravity.RIGHT);
            selectItemLeftCornerImg.setVisibility(View.VISIBLE);
            selectItemLeftCornerRound.setVisibility(View.GONE);
            selectItemRightCornerImg.setVisibility(View.VISIBLE);
            selectItemRightCornerRound.setVisibility(View.GONE);
            setItemViewLayoutMargin(tabItemRootAnimationView, LayoutParams.MATCH_PARENT, 0, 0, Gravity.CENTER);

        } else if (index == 2) {
            setItemViewLayoutMargin(tabRootView0, tabItemWidth, 0, 0, Gravity.LEFT);
            setItemViewLayoutMargin(tabRootView1, tabItemWidth, tabItemWidth, 0, Gravity.LEFT);
            setItemViewLayoutMargin(tabRootView2, tabItemWidth, 0, tabItemWidth, Gravity.RIGHT);
            selectItemLeftCornerImg.setVisibility(View.VISIBLE);
            selectItemLeftCornerRound.setVisibility(View.GONE);
            selectItemRightCornerImg.setVisibility(View.GONE);
            selectItemRightCornerRound.setVisibility(View.VISIBLE);
            setItemViewLayoutMargin(tabItemRootAnimationView, LayoutParams.MATCH_PARENT, 0, 0, Gravity.RIGHT);
        }
        // Sets the underline under the chosen sub-title.
        setSelectAnimationView(index, subIndex);
    }

    /**
     * The underline width is the measured width of the chosen sub-title's text, with gravity left
     * or right. Translation is reset to 0 so gravity alone positions it, and the width is saved
     * for the next slide.
     */
    private void setSelectAnimationView(int index, int subIndex) {
        LinearLayout.LayoutParams layoutParams = (LayoutParams) selectAnimationLeftTitleUnderLine.getLayoutParams();
        if (subIndex < 1) {
            layoutParams.gravity = Gravity.LEFT;
            layoutParams.width = (int) limitTabTagViewMaxSize(selectAnimationLeftTitle, tabItemsList.get(index).getSubTab1().title);
        } else {
            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.width = (int) limitTabTagViewMaxSize(selectAnimationRightTitle, tabItemsList.get(index).getSubTab2().title);
        }
        lastSelectedTitleWidth = layoutParams.width;
        selectAnimationLeftTitleUnderLine.setTranslationX(0);
        selectAnimationLeftTitleUnderLine.setLayoutParams(layoutParams);
    }


    /**
     * The flag must match the parent layout type, otherwise the cast fails.
     */
    private void setAnimationItemViewWidth(View animView, int width, boolean isLinearLayout) {
        if (animView == null) {
            return;
        }
        if (isLinearLayout) {
            LinearLayout.LayoutParams layoutParams = (LayoutParams) animView.getLayoutParams();
            layoutParams.width = width;
            animView.setLayoutParams(layoutParams);
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) animView.getLayoutParams();
            layoutParams.width = width;
            animView.setLayoutParams(layoutParams);
        }
    }

    /**
     * A width or gravity of -1 leaves that attribute unchanged. MATCH_PARENT is -1, so passing it
     * keeps the current width. Top and bottom margins are always set to 0.
     */
    private void setItemViewLayoutMargin(View animView, int width, int left_margin, int right_margin, int gravity) {
        if (animView == null) {
            return;
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) animView.getLayoutParams();

        if (width != -1) {
            layoutParams.width = width;
        }
        if (gravity != -1) {
            layoutParams.gravity = gravity;
        }
        layoutParams.setMargins(left_margin, 0, right_margin, 0);
        animView.setLayoutParams(layoutParams);
    }

    /**
     * Same main tab means no movement. All deltas are added to each view's current translationX,
     * so each from/to pair must undo or extend earlier moves consistently.
     */
    private void startTabAnimation(int index) {
        if (lastSelectMainIndex == index) {
            return;
        }
        // The holder tag is hidden during any move and shown again only when a move ending at tab
        // 1 finishes.
        if (shouldShowFirstTagViewHold && firstTagHolderViewContainer.getVisibility() == VISIBLE) {
            firstTagHolderViewContainer.setVisibility(GONE);
        }

        if (index == 1) {
            if (lastSelectMainIndex == 0) {
                // Example 0→1 on a 1080-px screen: tab 0 moves left 184, tab 1 moves left
                // (int)390.24 - 184 = 206, and the panel moves right 291 - 106 = 185.
                viewTranslationXAnimation(tabRootView0Animator, tabRootView0, -1 * tabItemWidth
                        , new IRootViewAnimatorEndCallback() {
                            @Override
                            public void endCallback() {
                                if (shouldShowFirstTagViewHold) {
                                    firstTagHolderViewContainer.setVisibility(VISIBLE);
                                }
                            }
                        });
                viewTranslationXAnimation(tabRootView1Animator, tabRootView1, -1 * (int) (getActualDisplaySize(271) - tabItemWidth));
                selectItemLeftCornerImg.setVisibility(View.VISIBLE);
                selectItemLeftCornerRound.setVisibility(View.GONE);
                viewTranslationXAnimation(selectedItemViewAnimator, tabItemRootAnimationView, animationMoveWidth - cornerImgWith);
            } else if (lastSelectMainIndex == 2) {
                // (int) of 143 design units is 205 on a 1080-px screen, the reverse of the 0→1
                // move of tab 1 apart from rounding.
                viewTranslationXAnimation(tabRootView1Animator, tabRootView1, (int) getActualDisplaySize(271 - 128));
                viewTranslationXAnimation(tabRootView2Animator, tabRootView2, tabItemWidth);
                selectItemRightCornerImg.setVisibility(View.VISIBLE);
                selectItemRightCornerRound.setVisibility(View.GONE);
                viewTranslationXAnimation(selectedItemViewAnimator, tabItemRootAnimationView, -1 * (animationMoveWidth - cornerImgWith)
                        , new IRootViewAnimatorEndCallback() {
                            @Override
                            public void endCallback() {
                                if (shouldShowFirstTagViewHold) {
                                    firstTagHolderViewContainer.setVisibility(VISIBLE);
                                }
                            }
                        });

            }
        } else if (index == 0) {
            if (lastSelectMainIndex == 1) {
                viewTranslationXAnimation(tabRootView0Animator, tabRootView0, tabItemWidth);
                viewTranslationXAnimation(tabRootView1Animator, tabRootView1, (int) (getActualDisplaySize(271 - 128)));
                // On arrival at tab 0 the callback clears the translation and pins the panel with
                // left gravity. Its final place then comes from layout rather than the accumulated
                // translation.
                viewTranslationXAnimation(selectedItemViewAnimator, tabItemRootAnimationView, -1 * (animationMoveWidth - tabControlLeftMargin)
                        , new IRootViewAnimatorEndCallback() {
                            @Override
                            public void endCallback() {
                                selectItemLeftCornerImg.setVisibility(View.GONE);
                                selectItemLeftCornerRound.setVisibility(View.VISIBLE);
                                tabItemRootAnimationView.setTranslationX(0);
                                setItemViewLayoutMargin(tabItemRootAnimationView, LayoutParams.MATCH_PARENT, 0, 0, Gravity.LEFT);
                            }
                        });
            } else if (lastSelectMainIndex == 2) {
                viewTranslationXAnimation(tabRootView1Animator, tabRootView1, (int) getActualDisplaySize(414) - tabItemWidth);
                viewTranslationXAnimation(tabRootView0Animator, tabRootView0, tabItemWidth);
                viewTranslationXAnimation(tabRootView2Animator, tabRootView2, tabItemWidth);
                selectItemRightCornerImg.setVisibility(View.VISIBLE);
                selectItemRightCornerRound.setVisibility(View.GONE);
                // The 2→0 distance is the 2→1 and 1→0 panel steps added together.
                viewTranslationXAnimation(selectedItemViewAnimator, tabItemRootAnimationView, -1 * (animationMoveWidth - cornerImgWith + animationMoveWidth - tabControlLeftMargin)
                        , new IRootViewAnimatorEndCallback() {
                            @Override
                            public void endCallback() {
                                selectItemLeftCornerImg.setVisibility(View.GONE);
                                selectItemLeftCornerRound.setVisibility(View.VISIBLE);
                                tabItemRootAnimationView.setTranslationX(0);
                                setItemViewLayoutMargin(tabItemRootAnimationView, LayoutParams.MATCH_PARENT, 0, 0, Gravity.LEFT);
                            }
                        });
            }
        } else if (index == 2) {
            if (lastSelectMainIndex == 0) {
                viewTranslationXAnimation(tabRootView1Animator, tabRootView1, -1 * ((int) getActualDisplaySize(414) - tabItemWidth));
                // Tab 2 is moved left by one tab width on a move from 0 to 2.
                viewTranslationXAnimation(tabRootView1Animator, tabRootView2, -1 * tabItemWidth);
                viewTranslationXAnimation(tabRootView0Animator, tabRootView0, -1 * tabItemWidth);
                selectItemLeftCornerImg.setVisibility(View.VISIBLE);
                selectItemLeftCornerRound.setVisibility(View.GONE);
                // The 0→2 distance is the 0→1 and 1→2 panel steps added together; the callback
                // then pins the panel with right gravity.
                viewTranslationXAnimation(selectedItemViewAnimator, tabItemRootAnimationView, animationMoveWidth - cornerImgWith + animationMoveWidth - tabControlLeftMargin
                        , new IRootViewAnimatorEndCallback() {
                            @Override
                            public void endCallback() {
                                selectItemRightCornerImg.setVisibility(View.GONE);
                                selectItemRightCornerRound.setVisibility(View.VISIBLE);
                                tabItemRootAnimationView.setTranslationX(0);
                                setItemViewLayoutMargin(tabItemRootAnimationView, LayoutParams.MATCH_PARENT, 0, 0, Gravity.RIGHT);
                            }
                        });
            } else if (lastSelectMainIndex == 1) {
                viewTranslationXAnimation(tabRootView1Animator, tabRootView1, -1 * (int) getActualDisplaySize(143));
                viewTranslationXAnimation(tabRootView2Animator, tabRootView2, -1 * tabItemWidth);
                viewTranslationXAnimation(selectedItemViewAnimator, tabItemRootAnimationView, animationMoveWidth - tabControlLeftMargin
                        , new IRootViewAnimatorEndCallback() {
                            @Override
                            public void endCallback() {
                                selectItemRightCornerImg.setVisibility(View.GONE);
                                selectItemRightCornerRound.setVisibility(View.VISIBLE);
                                tabItemRootAnimationView.setTranslationX(0);
                                setItemViewLayoutMargin(tabItemRootAnimationView, LayoutParams.MATCH_PARENT, 0, 0, Gravity.RIGHT);
                            }
                        });
            }
        }
    }

    private void startTabTitleSelectAnimation(final int selectMainIndex, final int subIndex) {
        // The underline slides only when the main tab stays the same and the sub-tab changes.
        // Distance is (subIndex - lastSub) × (width + 23dp); going 0→1 with a 120-px title at
        // density 3 gives 120 + 69 = 189 px right. Afterwards the underline is reset under the new
        // title.
        if (selectMainIndex == lastSelectMainIndex
                && subIndex != lastSelectSubIndex) {
            viewTranslationXAnimation(selectedItemTitleUnderLineAnimator, selectAnimationLeftTitleUnderLine,
                    (subIndex - lastSelectSubIndex) * (lastSelectedTitleWidth + DeviceUtil.getPixelFromDip(23)), new IRootViewAnimatorEndCallback() {
                        @Override
                        public void endCallback() {
                            setSelectAnimationView(selectMainIndex, subIndex);
                        }
                    }, 200);
        } else {
            setSelectAnimationView(selectMainIndex, subIndex);
        }
    }


    /**
     * Default duration 350 ms, with no end callback.
     */
    private void viewTranslationXAnimation(final TabViewAnimationModule tabRootViewAnimator,
                                           final View view, int dis) {
        viewTranslationXAnimation(tabRootViewAnimator, view, dis, null, 350);
    }

    private void viewTranslationXAnimation(final TabViewAnimationModule tabRootViewAnimator,
                                           final View view, int dis,
                                           final IRootViewAnimatorEndCallback endCallback) {
        // Default duration 350 ms.
        viewTranslationXAnimation(tabRootViewAnimator, view, dis, endCallback, 350);
    }

    private void viewTranslationXAnimation(final TabViewAnimationModule tabRootViewAnimator,
                                           final View view, int dis,
                                           final IRootViewAnimatorEndCallback endCallback,
                                           long duration) {
        // Nothing is animated for a zero distance, and endCallback does not run either.
        if (view == null || dis == 0 || tabRootViewAnimator == null) {
            return;
        }
        ObjectAnimator objectAnimator = tabRootViewAnimator.objectAnimator;
        // Starts from the view's current translationX, so consecutive moves add up.
        objectAnimator = ObjectAnimator.ofFloat(view, "translationX", view.getTranslationX(), view.getTranslationX() + dis);
        objectAnimator.setDuration(duration);
        objectAnimator.start();
        // The flag is set once the animation starts and cleared at its end after endCallback runs;
        // animationIsRunning reads it.
        tabRootViewAnimator.isRunning = true;
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (endCallback != null) {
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

    /**
     * isRunning is the field animationIsRunning checks for the view this module belongs to.
     */
    private static class TabViewAnimationModule {
        public ObjectAnimator objectAnimator;
        public boolean isRunning = false;
    }

    /**
     * Runs when a move ends, before the module's running flag is cleared.
     */
    private interface IRootViewAnimatorEndCallback {
        void endCallback();
    }

    /**
     * True while any of the five module flags is set.
     */
    private boolean animationIsRunning() {
        return (tabRootView0Animator != null && tabRootView0Animator.isRunning)
                || (tabRootView1Animator != null && tabRootView1Animator.isRunning)
                || (tabRootView2Animator != null && tabRootView2Animator.isRunning)
                || (selectedItemViewAnimator != null && selectedItemViewAnimator.isRunning)
                || (selectedItemTitleUnderLineAnimator != null && selectedItemTitleUnderLineAnimator.isRunning);
    }

}
