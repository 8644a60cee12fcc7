/*
 * Draws a four-tab selector made of four tab frames inflated from a layout and one overlay that
 * carries the selected tab's title, tag, underline and its left and right corner pieces.
 * setTabItems copies the items, binds the title and tag of the first four to the frames, and lays
 * the selection out without animation. After that, clicks on a frame or on the overlay title go
 * through setItemSelected, which slides the chosen frame and the overlay with ObjectAnimators
 * picked from the previous and the new index. All sizes are scaled from a 750-wide design to the
 * screen width in init, which the constructor runs before inflating. setTabItems must run before
 * setItemSelected, because updateItemStatus reads the item list without a null check.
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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.basebusinessui.R;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class CtripPlantSingleTabViewV2 extends LinearLayout {
    private static final String FIRSTTITLEVIEWTAG = "firstTitleViewTag";
    private static final String tag = "CtripPlantSingleTabViewV2";
    /**
     * Offset of 8 passed through DeviceUtil.getPixelFromDip once when the class loads and shared
     * by every instance; it is subtracted from the corner image width in the overlay's move
     * distances.
     */
    private static int tabControlLeftMargin = DeviceUtil.getPixelFromDip(8);
    private OnPlantSingleTabItemSelectedListener onPlantSingleTabItemSelectedListener;
    private FrameLayout tabRootViewContainer;
    /**
     * Index the selection had before the current one; -1 until the first updateItemStatus, then
     * read by startTabAnimation to choose which path and distance to animate.
     */
    private int lastSelectMainIndex = -1;
    /**
     * Pixel widths from the design sizes 136, 181, 74 and 172; overlay slide distances are sums of
     * the inner and side widths, reduced by the corner width less tabControlLeftMargin when a move
     * leaves or reaches an end tab.
     */
    private int animationInnerMoveWidth;
    private int animationSideMoveWidth;
    private int cornerImgWith;
    private int animationTitleWidth;
    /**
     * Index of the selected tab; it stays -1 until setTabItems succeeds, and while it is -1 the
     * overlay title's click handler does nothing.
     */
    private int currentSelectMainIndex = -1;
    /**
     * The four tab frames in index order, so position i pairs with tabItemsList item i in
     * updateTagStatus.
     */
    private List<View> tabRootViewList = null;
    /**
     * Private copy of the items given to setTabItems; once set it holds at least four entries.
     */
    private List<TabInfo> tabItemsList;
    private FrameLayout tabRootView0, tabRootView1, tabRootView2, tabRootView3;
    private LinearLayout tabItemRootAnimationView, tabItemAnimationTitleView;
    private View groupTabViewBg, selectItemLeftCornerRound, selectItemRightCornerRound,
            selectAnimationTitleUnderLine;
    private ImageView selectItemLeftCornerImg, selectItemRightCornerImg;
    private TextView selectAnimationTitle, selectAnimationTitleTag;
    /**
     * One running-flag holder per animated view; animationIsRunning reads them so that selections
     * made during a slide are dropped.
     */
    private TabViewAnimationModule tabRootView0Animator, tabRootView1Animator, tabRootView2Animator,
            tabRootView3Animator, selectedItemViewAnimator;

    /**
     * Frame width, gap between frames and the container's side margin, all in pixels.
     */
    private int tabItemWidth;
    private int tabItemMargin;
    private int leftRightMargin;

    public CtripPlantSingleTabViewV2(Context context) {
        this(context, null);
    }

    /**
     * init must run before setUpChildView, because the inflated views are sized from the widths it
     * computes.
     */
    public CtripPlantSingleTabViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        setUpChildView(context);
    }

    /**
     * Reports whether a slide started by viewTranslationXAnimation is still active by checking the
     * holders of tabs 0, 1 and 2 and the overlay holder; updateItemStatus ignores animated
     * selections while this returns true.
     */
    private boolean animationIsRunning() {
        if ((tabRootView0Animator != null && tabRootView0Animator.isRunning)
                || (tabRootView1Animator != null && tabRootView1Animator.isRunning)
                || (tabRootView2Animator != null && tabRootView2Animator.isRunning)
                || (selectedItemViewAnimator != null && selectedItemViewAnimator.isRunning)) return true;
        return false;
    }

    /**
     * Builds a solid drawable whose corner radii are given in dip and passed through
     * DeviceUtil.getPixelFromDip. setCornerRadii takes eight values, an x and y pair per corner in
     * the order top-left, top-right, bottom-right, bottom-left, so each radius is repeated to make
     * round corners. Color.parseColor throws IllegalArgumentException on a string it cannot parse.
     */
    private GradientDrawable build_solid_radius(String color, float topLeftRadius, float topRightRadius, float BottomRightRadius, float BottomLeftRadius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor(color));
        gradientDrawable.setCornerRadii
                (new float[]{DeviceUtil.getPixelFromDip(topLeftRadius), DeviceUtil.getPixelFromDip(topLeftRadius),//左上角的两个圆角
                        DeviceUtil.getPixelFromDip(topRightRadius), DeviceUtil.getPixelFromDip(topRightRadius),//右上角的两个圆角
                        DeviceUtil.getPixelFromDip(BottomRightRadius), DeviceUtil.getPixelFromDip(BottomRightRadius), //右下角的两个圆角
                        DeviceUtil.getPixelFromDip(BottomLeftRadius), DeviceUtil.getPixelFromDip(BottomLeftRadius)});
        return gradientDrawable;
    }

    //按750宽的设计稿尺寸换算为屏幕实际像素
    private double getActualDisplaySize(int designSize) {
        // Example: on a 1080-pixel-wide screen, design size 128 gives 1080 / 750 × 128 = 184.32,
        // which init truncates to 184 with its int cast.
        return DeviceUtil.getScreenWidth() * 1.0 / 750.0 * designSize;
    }

    /**
     * Converts the design sizes to pixels and creates the animation holders; with a 1080-pixel
     * screen the frame width is 184, the gap 14 (from 14.4) and the side margin 28 (from 28.8).
     */
    private void init() {

        this.tabItemWidth = (int) getActualDisplaySize(128);
        this.tabItemMargin = (int) getActualDisplaySize(10);
        this.leftRightMargin = (int) getActualDisplaySize(20);

        this.animationTitleWidth = (int) getActualDisplaySize(172);
        this.cornerImgWith = (int) getActualDisplaySize(74);
        this.animationSideMoveWidth = (int) getActualDisplaySize(181);
        this.animationInnerMoveWidth = (int) getActualDisplaySize(136);

        tabRootView0Animator = new TabViewAnimationModule();
        tabRootView1Animator = new TabViewAnimationModule();
        tabRootView2Animator = new TabViewAnimationModule();
        tabRootView3Animator = new TabViewAnimationModule();
        selectedItemViewAnimator = new TabViewAnimationModule();
    }

    /**
     * Keeps at most the first four characters of a tag, so "SUMMER" becomes "SUMM"; null and empty
     * input are returned unchanged.
     */
    private String limitTabTagLength(String tagStr) {
        if (TextUtils.isEmpty(tagStr)) return tagStr;
        return tagStr.length() > 4 ? tagStr.substring(0, 4) : tagStr;
    }

    /**
     * Returns the pixel width the text would take in the view's paint, or 0 when either argument
     * is null; used to size the underline to the title.
     */
    private float limitTabTagViewMaxSize(TextView textView, String textContent) {
        if (textContent == null || textView == null) return 0;
        return textView.getPaint().measureText(textContent);
    }

    /**
     * Fits the underline under the overlay title: centered, exactly as wide as the selected item's
     * title measured with the overlay title's paint, and with translation and scale reset to rest.
     */
    private void setSelectAnimationView(int index) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) selectAnimationTitleUnderLine.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;

        layoutParams.width = (int) limitTabTagViewMaxSize(selectAnimationTitle, this.tabItemsList.get(index).getMainTab().title);
        selectAnimationTitleUnderLine.setTranslationX(0);
        selectAnimationTitleUnderLine.setScaleX(1);
        selectAnimationTitleUnderLine.setLayoutParams(layoutParams);
    }

    /**
     * Lays the tabs out for the given index without animation, as setTabItems needs. Tab 0 is
     * pinned left and tab 3 right, every translation is cleared, and tabs 1 and 2 plus the overlay
     * are anchored by margins so that later slides start from known positions.
     */
    private void resetItemViewState(int index) {
        setItemViewLayoutMargin(this.tabRootView0, this.tabItemWidth, 0, 0, Gravity.LEFT);
        setItemViewLayoutMargin(this.tabRootView3, this.tabItemWidth, 0, 0, Gravity.RIGHT);
        for (View tabRootView : this.tabRootViewList) tabRootView.setTranslationX(0);
        this.tabItemRootAnimationView.setTranslationX(0);

        // For 0 and 1, tabs 1 and 2 hang from the right edge, two slots and one slot in; for 2 and
        // 3 they hang from the left edge, one slot and two slots in. With a 184-pixel frame and a
        // 14-pixel gap a slot is 198, so the margins are 396 and 198. Any other index leaves both
        // frames where they were.
        switch (index) {
            case 0:
            case 1:
                setItemViewLayoutMargin(this.tabRootView1, this.tabItemWidth, 0, (this.tabItemWidth + this.tabItemMargin) * 2, Gravity.RIGHT);
                setItemViewLayoutMargin(this.tabRootView2, this.tabItemWidth, 0, (this.tabItemMargin + this.tabItemWidth), Gravity.RIGHT);
                break;
            case 2:
            case 3:
                setItemViewLayoutMargin(this.tabRootView1, this.tabItemWidth, this.tabItemMargin + this.tabItemWidth, 0, Gravity.LEFT);
                setItemViewLayoutMargin(this.tabRootView2, this.tabItemWidth, (this.tabItemMargin + this.tabItemWidth) * 2, 0, Gravity.LEFT);
                break;
        }

        // At an end tab the overlay is anchored to that edge with no margin, and the outer corner
        // uses the round view instead of the image; the middle tabs show both corner images.
        if (index == 0) {
            //隐藏左侧圆弧图片的控制
            selectItemLeftCornerImg.setVisibility(View.GONE);
            selectItemLeftCornerRound.setVisibility(View.VISIBLE);

            //展示右侧圆弧图片的控制
            selectItemRightCornerImg.setVisibility(View.VISIBLE);
            selectItemRightCornerRound.setVisibility(View.GONE);

            setItemViewLayoutMargin(this.tabItemRootAnimationView, -1, 0, 0, Gravity.LEFT);
        } else if (index == 3) {
            //展示左侧圆弧图片的控制
            selectItemLeftCornerImg.setVisibility(View.VISIBLE);
            selectItemLeftCornerRound.setVisibility(View.GONE);

            //隐藏右侧圆弧图片的控制
            selectItemRightCornerImg.setVisibility(View.GONE);
            selectItemRightCornerRound.setVisibility(View.VISIBLE);

            setItemViewLayoutMargin(this.tabItemRootAnimationView, -1, 0, 0, Gravity.RIGHT);
        } else {
            selectItemLeftCornerImg.setVisibility(View.VISIBLE);
            selectItemLeftCornerRound.setVisibility(View.GONE);

            selectItemRightCornerImg.setVisibility(View.VISIBLE);
            selectItemRightCornerRound.setVisibility(View.GONE);

            //下方展示view的容器内间距设置
            if (index == 1) {
                setItemViewLayoutMargin(tabItemRootAnimationView, -1, (int) getActualDisplaySize(123), 0, Gravity.LEFT);
            } else if (index == 2) {
                setItemViewLayoutMargin(tabItemRootAnimationView, -1, 0, (int) getActualDisplaySize(123), Gravity.RIGHT);
            }
        }
    }

    /**
     * Animates from lastSelectMainIndex to index; the caller updates lastSelectMainIndex only
     * after this returns, so here it still holds the previous tab. Each target re-anchors tabs 1
     * and 2 to the layout resetItemViewState uses for that target, slides the chosen frame, then
     * slides the overlay by a distance that depends on how many slots it crosses. Repeating the
     * current index does nothing, and indexes outside 0 to 3 fall through every branch.
     */
    private void startTabAnimation(int index) {
        if (this.lastSelectMainIndex == index) return;
        // For tab 1, the frame's delta moves its left edge from its laid-out left to one slot plus
        // twice the side margin; the delta is added to whatever translation the frame already has.
        if (index == 1) {
            //主item的滑动动画设置
            viewTranslationXAnimation(tabRootView1Animator, tabRootView1, this.tabItemWidth + this.tabItemMargin + this.leftRightMargin * 2 - tabRootView1.getLeft());
            //Tab的icon动画部分控制
            if (this.lastSelectMainIndex == 0) {
                //展示左侧圆弧图片的控制
                selectItemLeftCornerImg.setVisibility(View.VISIBLE);
                // Leaving tab 0, the left corner becomes an image again and the overlay moves
                // right by one side width minus (corner width − tabControlLeftMargin); its margin
                // is set to zero with left gravity at once.
                selectItemLeftCornerRound.setVisibility(View.GONE);
                //重置主item的容器位置
                tabRootView0.setTranslationX(0);
                //下方展示view的容器展示动画设置
                viewTranslationXAnimation(selectedItemViewAnimator, tabItemRootAnimationView, this.animationSideMoveWidth - (cornerImgWith - tabControlLeftMargin));
                //下方展示view的容器内间距设置
                setItemViewLayoutMargin(tabItemRootAnimationView, -1, 0, 0, Gravity.LEFT);
            } else if (this.lastSelectMainIndex == 2) {
                //重置主item的容器位置
                tabRootView2.setTranslationX(0);
                //下方展示view的容器内间距设置
                setItemViewLayoutMargin(tabRootView2, this.tabItemWidth, 0, (this.tabItemMargin + this.tabItemWidth), Gravity.RIGHT);
                //下方展示view的容器展示动画设置
                viewTranslationXAnimation(selectedItemViewAnimator, tabItemRootAnimationView, this.animationInnerMoveWidth * -1);
            } else if (this.lastSelectMainIndex == 3) {
                //重置主item的容器位置
                tabRootView3.setTranslationX(0);

                //下方展示view的容器内间距设置
                setItemViewLayoutMargin(tabRootView2, this.tabItemWidth, 0, (this.tabItemMargin + this.tabItemWidth), Gravity.RIGHT);
                // Tab 3 returns to its right-edge slot, and tab 2 is re-anchored to the right-hand
                // layout used for tabs 0 and 1.
                setItemViewLayoutMargin(tabRootView3, this.tabItemWidth, 0, 0, Gravity.RIGHT);

                //展示右侧圆弧图片的控制
                selectItemRightCornerImg.setVisibility(View.VISIBLE);
                selectItemRightCornerRound.setVisibility(View.GONE);

                //下方展示view的容器展示动画设置
                viewTranslationXAnimation(selectedItemViewAnimator, tabItemRootAnimationView, (this.animationInnerMoveWidth + (this.animationSideMoveWidth - (cornerImgWith - tabControlLeftMargin))) * -1,
                        new IRootViewAnimatorEndCallback() {
                            @Override
                            public void endCallback() {
                                // After sliding left by one inner width plus the reduced side
                                // width, the overlay is anchored to the right edge with no margin,
                                // while the translation it gained is kept.
                                setItemViewLayoutMargin(tabItemRootAnimationView, -1, 0, 0, Gravity.RIGHT);
                            }
                        });
            }
        } else if (index == 0) {
            // Moving to tab 0 puts tabs 1 and 2 back on the right-hand layout before sliding tab 0
            // so that its left edge sits at leftRightMargin; this slide uses tab 1's holder.
            setItemViewLayoutMargin(this.tabRootView1, this.tabItemWidth, 0, (this.tabItemWidth + this.tabItemMargin) * 2, Gravity.RIGHT);
            setItemViewLayoutMargin(this.tabRootView2, this.tabItemWidth, 0, (this.tabItemMargin + this.tabItemWidth), Gravity.RIGHT);
            //主item的滑动动画设置
            viewTranslationXAnimation(tabRootView1Animator, tabRootView0, this.leftRightMargin - tabRootView0.getLeft());

            if (this.lastSelectMainIndex == 1) {
                //重置主item的容器位置
                tabRootView1.setTranslationX(0);

                // From tab 1 the overlay slides left by one side width. The end step then swaps
                // the left corner to the round view, clears the translation and anchors the
                // overlay left with no margin, so the end position comes from layout rather than
                // from translation.
                viewTranslationXAnimation(selectedItemViewAnimator, tabItemRootAnimationView, this.animationSideMoveWidth * -1,
                        new IRootViewAnimatorEndCallback() {
                            @Override
                            public void endCallback() {
                                //Tab的icon动画部分控制
                                //隐藏左侧圆弧图片的控制
                                selectItemLeftCornerImg.setVisibility(View.GONE);
                                selectItemLeftCornerRound.setVisibility(View.VISIBLE);
                                //重置下划线动画容器的位置
                                tabItemRootAnimationView.setTranslationX(0);
                                //下方展示view的容器内间距设置
                                setItemViewLayoutMargin(tabItemRootAnimationView, -1, 0, 0, Gravity.LEFT);
                            }
                        });
            } else if (this.lastSelectMainIndex == 2) {
                //重置主item的容器位置
                tabRootView2.setTranslationX(0);

                // From tab 2 the slide covers one inner width plus one side width, followed by the
                // same end step as from tab 1.
                viewTranslationXAnimation(selectedItemViewAnimator, tabItemRootAnimationView, (this.animationInnerMoveWidth + animationSideMoveWidth) * -1,
                        new IRootViewAnimatorEndCallback() {
                            @Override
                            public void endCallback() {
                                //Tab的icon动画部分控制
                                //隐藏左侧圆弧图片的控制
                                selectItemLeftCornerImg.setVisibility(View.GONE);
                                selectItemLeftCornerRound.setVisibility(View.VISIBLE);
                                //重置下划线动画容器的位置
                                tabItemRootAnimationView.setTranslationX(0);
                                //下方展示view的容器内间距设置
                                setItemViewLayoutMargin(tabItemRootAnimationView, -1, 0, 0, Gravity.LEFT);
                            }
                        });
            } else if (this.lastSelectMainIndex == 3) {
                //重置主item的容器位置
                tabRootView3.setTranslationX(0);

                //展示右侧圆弧图片的控制
                selectItemRightCornerImg.setVisibility(View.VISIBLE);
                selectItemRightCornerRound.setVisibility(View.GONE);
                // From tab 3 the right corner image is shown first, and the slide covers two side
                // widths plus one inner width, less the corner width beyond tabControlLeftMargin.
                // On a 1080-pixel screen that is 2 × 260 + 195 − (106 − t) = 609 + t pixels to the
                // left, where t is tabControlLeftMargin.
                viewTranslationXAnimation(selectedItemViewAnimator, tabItemRootAnimationView, (this.animationSideMoveWidth * 2 + this.animationInnerMoveWidth - (cornerImgWith - tabControlLeftMargin)) * -1,
                        new IRootViewAnimatorEndCallback() {
                            @Override
                            public void endCallback() {
                                //Tab的icon动画部分控制
                                //隐藏左侧圆弧图片的控制
                                selectItemLeftCornerImg.setVisibility(View.GONE);
                                selectItemLeftCornerRound.setVisibility(View.VISIBLE);
                                //重置下划线动画容器的位置
                                tabItemRootAnimationView.setTranslationX(0);

                                //下方展示view的容器内间距设置
                                setItemViewLayoutMargin(tabItemRootAnimationView, -1, 0, 0, Gravity.LEFT);
                            }
                        });
            }
        } else if (index == 2) {
            //下方展示view的容器内间距设置
            setItemViewLayoutMargin(tabRootView1, this.tabItemWidth, (this.tabItemMargin + this.tabItemWidth) * 1, 0, Gravity.LEFT);
            //主item的滑动动画设置
            viewTranslationXAnimation(tabRootView2Animator, tabRootView2, (this.tabItemWidth + this.tabItemMargin) * 2 + this.leftRightMargin * 2 - tabRootView2.getLeft());

            // From tab 0 the overlay moves right by inner plus side width, less the reduced corner
            // width, and when it ends its margin is zeroed with left gravity while its translation
            // is kept. From tab 1 it simply moves one inner width right, with no end step.
            if (this.lastSelectMainIndex == 0) {
                //重置主item的容器位置
                tabRootView0.setTranslationX(0);
                //展示左侧圆弧图片的控制
                selectItemLeftCornerImg.setVisibility(View.VISIBLE);
                selectItemLeftCornerRound.setVisibility(View.GONE);
                //下方展示view的容器展示动画设置
                viewTranslationXAnimation(selectedItemViewAnimator, tabItemRootAnimationView, this.animationInnerMoveWidth + this.animationSideMoveWidth - (cornerImgWith - tabControlLeftMargin),
                        new IRootViewAnimatorEndCallback() {
                            @Override
                            public void endCallback() {
                                //下方展示view的容器内间距设置
                                setItemViewLayoutMargin(tabItemRootAnimationView, -1, 0, 0, Gravity.LEFT);
                            }
                        });
            } else if (this.lastSelectMainIndex == 1) {
                //重置主item的容器位置
                tabRootView1.setTranslationX(0);
                //下方展示view的容器展示动画设置
                viewTranslationXAnimation(selectedItemViewAnimator, tabItemRootAnimationView, this.animationInnerMoveWidth);
            } else if (this.lastSelectMainIndex == 3) {
                //重置主item的容器位置
                tabRootView3.setTranslationX(0);

                //展示右侧圆弧图片的控制
                selectItemRightCornerImg.setVisibility(View.VISIBLE);
                // From tab 3 the right corner returns to an image, and the overlay moves left by
                // the side width less the reduced corner width, then is anchored right with no
                // margin.
                selectItemRightCornerRound.setVisibility(View.GONE);

                viewTranslationXAnimation(selectedItemViewAnimator, tabItemRootAnimationView, (this.animationSideMoveWidth - (cornerImgWith - tabControlLeftMargin)) * -1,
                        new IRootViewAnimatorEndCallback() {
                            @Override
                            public void endCallback() {
                                //下方展示view的容器内间距设置
                                setItemViewLayoutMargin(tabItemRootAnimationView, -1, 0, 0, Gravity.RIGHT);
                            }
                        });
            }
        } else if (index == 3) {
            // Target tab 3 puts tabs 1 and 2 on the left-hand layout and slides tab 3 left by the
            // side margin.
            setItemViewLayoutMargin(tabRootView1, this.tabItemWidth, (this.tabItemMargin + this.tabItemWidth) * 1, 0, Gravity.LEFT);
            setItemViewLayoutMargin(tabRootView2, this.tabItemWidth, (this.tabItemMargin + this.tabItemWidth) * 2, 0, Gravity.LEFT);
            //主item的滑动动画设置
            viewTranslationXAnimation(tabRootView3Animator, tabRootView3, this.leftRightMargin * -1);

            // From tab 1 the overlay moves right by side plus inner width, and from tab 2 by one
            // side width. Each of these end steps shows the right round view, clears the
            // translation and anchors the overlay right.
            if (this.lastSelectMainIndex == 1) {
                //重置主item的容器位置
                tabRootView1.setTranslationX(0);
                //下方展示view的容器展示动画设置
                viewTranslationXAnimation(selectedItemViewAnimator, tabItemRootAnimationView, this.animationSideMoveWidth + this.animationInnerMoveWidth,
                        new IRootViewAnimatorEndCallback() {
                            @Override
                            public void endCallback() {
                                //隐藏右侧圆弧图片的控制
                                selectItemRightCornerImg.setVisibility(View.GONE);
                                selectItemRightCornerRound.setVisibility(View.VISIBLE);
                                //重置下划线动画容器的位置
                                tabItemRootAnimationView.setTranslationX(0);
                                //下方展示view的容器内间距设置
                                setItemViewLayoutMargin(tabItemRootAnimationView, -1, 0, 0, Gravity.RIGHT);
                            }
                        });
            } else if (this.lastSelectMainIndex == 2) {
                //重置主item的容器位置
                tabRootView2.setTranslationX(0);

                //下方展示view的容器展示动画设置
                viewTranslationXAnimation(selectedItemViewAnimator, tabItemRootAnimationView, this.animationSideMoveWidth, new IRootViewAnimatorEndCallback() {
                    @Override
                    public void endCallback() {
                        //隐藏右侧圆弧图片的控制
                        selectItemRightCornerImg.setVisibility(View.GONE);
                        selectItemRightCornerRound.setVisibility(View.VISIBLE);
                        // 重置下划线动画容器的位置
                        tabItemRootAnimationView.setTranslationX(0);
                        // 下方展示view的容器内间距设置
                        setItemViewLayoutMargin(tabItemRootAnimationView, -1, 0, 0, Gravity.RIGHT);
                    }
                });
            } else if (this.lastSelectMainIndex == 0) {
                //重置主item的容器位置
                tabRootView0.setTranslationX(0);
                //展示左侧圆弧图片的控制
                selectItemLeftCornerImg.setVisibility(View.VISIBLE);
                selectItemLeftCornerRound.setVisibility(View.GONE);

                // From tab 0 the distance mirrors the 3-to-0 case, 609 + t pixels on a 1080-pixel
                // screen, but to the right.
                viewTranslationXAnimation(selectedItemViewAnimator, tabItemRootAnimationView, this.animationSideMoveWidth * 2 + this.animationInnerMoveWidth - (cornerImgWith - tabControlLeftMargin),
                        new IRootViewAnimatorEndCallback() {
                            @Override
                            public void endCallback() {
                                //设置View位置和Visible
                                selectItemRightCornerImg.setVisibility(View.GONE);
                                selectItemRightCornerRound.setVisibility(View.VISIBLE);

                                tabItemRootAnimationView.setTranslationX(0);

                                // 下方展示view的容器内间距设置
                                setItemViewLayoutMargin(tabItemRootAnimationView, -1, 0, 0, Gravity.RIGHT);
                            }
                        });
            }
        }
    }

    /**
     * Clicking the overlay title reselects the current tab. startTabAnimation then does nothing
     * because the index equals lastSelectMainIndex, yet the listener is called again. Before
     * setTabItems the index is -1 and the click is ignored.
     */
    private void setOnPlantTabViewListener() {
        selectAnimationTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentSelectMainIndex < 0) return;
                setItemSelected(currentSelectMainIndex);
            }
        });
    }

    /**
     * Runs a 350 ms slide with no end step.
     */
    private void viewTranslationXAnimation(TabViewAnimationModule tabRootViewAnimator, final View view, int translationVal) {
        viewTranslationXAnimation(tabRootViewAnimator, view, translationVal, null, 350);
    }

    private void viewTranslationXAnimation(TabViewAnimationModule tabRootViewAnimator, final View view, int translationVal, final IRootViewAnimatorEndCallback endCallback) {
        viewTranslationXAnimation(tabRootViewAnimator, view, translationVal, endCallback, 350);
    }

    /**
     * Slides the view from its present translationX by translationVal. A null view or a zero delta
     * returns before anything runs, so the holder's flag is left as it was and endCallback is
     * never called. The flag is raised at start and cleared only in onAnimationEnd, after the
     * callback, so animationIsRunning still reports true while the callback runs.
     */
    private void viewTranslationXAnimation(final TabViewAnimationModule tabRootViewAnimator, final View view, int translationVal, final IRootViewAnimatorEndCallback endCallback, long duration) {
        if (view == null || translationVal == 0) return;
        ObjectAnimator objectAnimator = tabRootViewAnimator.objectAnimator;
        objectAnimator = ObjectAnimator.ofFloat(view, "translationX", view.getTranslationX(), view.getTranslationX() + translationVal);
        //设置属性动画时长，单位毫秒
        objectAnimator.setDuration(duration);
        objectAnimator.start();
        tabRootViewAnimator.isRunning = true;
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (endCallback != null) {
                    endCallback.endCallback();
                }
                tabRootViewAnimator.isRunning = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Applies width, gravity and horizontal margins to a child of a FrameLayout. A value of -1
     * leaves the width or gravity unchanged, so this helper cannot set MATCH_PARENT, which is also
     * -1. Top and bottom margins are always set to 0, and the cast throws ClassCastException if
     * the params are not FrameLayout ones.
     */
    private void setItemViewLayoutMargin(View view, int viewWidth, int itemLeftMargin, int itemRightMargin, int gravity) {
        if (view == null) return;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (viewWidth != -1) {
            layoutParams.width = viewWidth;
        }

        if (gravity != -1) {
            layoutParams.gravity = gravity;
        }

        layoutParams.setMargins(itemLeftMargin, 0, itemRightMargin, 0);
        view.setLayoutParams(layoutParams);
    }

    /**
     * isLinearLayout must match the parent's type, because it decides which LayoutParams class the
     * params are cast to.
     */
    private void setAnimationItemViewWidth(View view, int width, boolean isLinearLayout) {
        if (view == null) return;
        if (isLinearLayout) {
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
     * Binds one tab frame to the item at itemIndex: the title, a tag cut to four characters or
     * hidden when empty, and a click handler that selects that index. Nothing happens while the
     * list is null or empty.
     */
    private void setItemsView(final View view, final int itemIndex) {
        if (view == null || this.tabItemsList == null || this.tabItemsList.isEmpty()) return;
        TabInfo.ItemTitle tabTitle = this.tabItemsList.get(itemIndex).getMainTab();
        view.setClickable(true);

        LinearLayout tabItemRoot = view.findViewById(R.id.tab_item_title_root);
        TextView titleTextView = view.findViewById(R.id.tab_item_main_title_tv);
        titleTextView.setText(tabTitle.title);

        TextView tagTextView = view.findViewById(R.id.tab_item_main_title_tag_tv);
        String tagStr = tabTitle.tag;
        if (!TextUtils.isEmpty(tagStr)) {
            tagTextView.setText(limitTabTagLength(tagStr));
            tagTextView.setVisibility(View.VISIBLE);
        } else {
            tagTextView.setVisibility(View.GONE);
        }

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setItemSelected(itemIndex);
            }
        });
    }

    /**
     * Central selection step for both entry points. An animated request that arrives during a
     * slide is dropped whole, with no state change and no listener call. Otherwise it sets the
     * overlay title and tag, animates or resets the layout, hides the selected frame's tag, and
     * sizes the underline. It records the index as last only after that, because startTabAnimation
     * reads the old value. The listener runs for every accepted call, including the initial layout
     * and repeats of the current tab.
     */
    private void updateItemStatus(int selectMainViewPagerIndex, boolean isNeedAnimation) {
        if (isNeedAnimation && animationIsRunning()) return;
        currentSelectMainIndex = selectMainViewPagerIndex;
        selectAnimationTitle.setText(tabItemsList.get(selectMainViewPagerIndex).getMainTab().title);
        String tagStr = tabItemsList.get(currentSelectMainIndex).getMainTab().tag;
        if (TextUtils.isEmpty(tagStr)) {
            selectAnimationTitleTag.setVisibility(View.GONE);
        } else {
            selectAnimationTitleTag.setText(limitTabTagLength(tagStr));
            selectAnimationTitleTag.setVisibility(View.VISIBLE);
        }

        if (isNeedAnimation) {
            startTabAnimation(selectMainViewPagerIndex);
        } else {
            resetItemViewState(selectMainViewPagerIndex);
        }
        updateTagStatus();
        setSelectAnimationView(selectMainViewPagerIndex);
        lastSelectMainIndex = selectMainViewPagerIndex;
        if (onPlantSingleTabItemSelectedListener != null) {

            TabInfo tabInfo = this.tabItemsList.get(selectMainViewPagerIndex);
            onPlantSingleTabItemSelectedListener.onTabItemClicked(selectMainViewPagerIndex, tabInfo.getMainTab());
        }


    }

    /**
     * Shows a frame's tag only when it has one and the frame is not the selected tab, whose tag
     * the overlay shows instead. Any exception is logged, and the remaining frames keep their
     * state.
     */
    private void updateTagStatus() {
        if (this.tabRootViewList == null || tabRootViewList.isEmpty()) return;
        try {
            for (int i = 0; i < this.tabRootViewList.size(); i++) {
                TextView tagTextView = this.tabRootViewList.get(i).findViewById(R.id.tab_item_main_title_tag_tv);
                if (tagTextView != null) {
                    //当前item以及tag信息没有的时候都不需要展示
                    tagTextView.setVisibility(TextUtils.isEmpty(this.tabItemsList.get(i).getMainTab().tag) || i == this.currentSelectMainIndex ? View.GONE : View.VISIBLE);
                }
            }
        } catch (Exception e) {
            LogUtil.e(tag, "updateTagStatus exception.", e);
        }
    }


    /**
     * Public entry point for an animated selection; it is ignored while a slide is running.
     */
    public void setItemSelected(int selectIndex) {
        updateItemStatus(selectIndex, true);
    }

    public void setTabItems(List<TabInfo> tabItems) {
        setTabItems(tabItems, 0);
    }

    public void setOnPlantSingleTabItemSelectedListener(OnPlantSingleTabItemSelectedListener onPlantSingleTabItemSelectedListener) {
        this.onPlantSingleTabItemSelectedListener = onPlantSingleTabItemSelectedListener;
    }

    /**
     * Needs at least four items and otherwise returns with no change; entries past the fourth are
     * kept but not shown. The list is copied, so later changes to the caller's list do not reach
     * this view, and the initial selection is laid out without animation.
     */
    public void setTabItems(List<TabInfo> tabItems, int selectIndex) {
        if (tabItems == null || tabItems.size() < 4) return;
        this.tabItemsList = new ArrayList<>(tabItems);
        setItemsView(tabRootView0, 0);
        setItemsView(tabRootView1, 1);
        setItemsView(tabRootView2, 2);
        setItemsView(tabRootView3, 3);

        updateItemStatus(selectIndex, false);
    }

    /**
     * Inflates the layout attached to this view, so the returned group is this view itself. It
     * then finds the frames and overlay parts, applies the side margins and widths computed in
     * init, sets a background with only the top corners rounded, and wires the overlay title's
     * click. Apart from the container's params, the found views are used without null checks.
     */
    protected void setUpChildView(Context context) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).
                inflate(R.layout.common_ctrip_single_tab_view_v2, this);

        this.tabRootViewContainer = viewGroup.findViewById(R.id.tab_content_root);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tabRootViewContainer.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.leftMargin = leftRightMargin;
            layoutParams.rightMargin = leftRightMargin;
            tabRootViewContainer.setLayoutParams(layoutParams);
        }


        this.groupTabViewBg = viewGroup.findViewById(R.id.group_tab_view_bg);
        this.groupTabViewBg.setBackground(build_solid_radius("#CCEDF2F8", 8, 8, 0, 0));

        this.tabRootView0 = viewGroup.findViewById(R.id.tab_content_tab_0);
        this.tabRootView1 = viewGroup.findViewById(R.id.tab_content_tab_1);
        this.tabRootView2 = viewGroup.findViewById(R.id.tab_content_tab_2);
        this.tabRootView3 = viewGroup.findViewById(R.id.tab_content_tab_3);

        // The order here sets each frame's index for updateTagStatus.
        this.tabRootViewList = new ArrayList<>();
        this.tabRootViewList.add(this.tabRootView0);
        this.tabRootViewList.add(this.tabRootView1);
        this.tabRootViewList.add(this.tabRootView2);
        this.tabRootViewList.add(this.tabRootView3);

        this.tabItemRootAnimationView = viewGroup.findViewById(R.id.tab_select_animation_tab_item_view);
        this.selectItemLeftCornerImg = viewGroup.findViewById(R.id.tab_select_item_corner_left_img);
        this.selectItemLeftCornerRound = viewGroup.findViewById(R.id.tab_select_item_corner_left_round);
        this.selectItemRightCornerImg = viewGroup.findViewById(R.id.tab_select_item_corner_right_img);
        this.selectItemRightCornerRound = viewGroup.findViewById(R.id.tab_select_item_corner_right_round);


        this.tabItemAnimationTitleView = viewGroup.findViewById(R.id.tab_select_item_title_view);
        this.selectAnimationTitle = viewGroup.findViewById(R.id.tab_select_animation_item_title);
        this.selectAnimationTitleTag = viewGroup.findViewById(R.id.tab_select_animation_item_title_tag);
        this.selectAnimationTitleUnderLine = viewGroup.findViewById(R.id.tab_select_animation_item_title_under_line);

        setAnimationItemViewWidth(this.selectItemLeftCornerImg, this.cornerImgWith, false);
        setAnimationItemViewWidth(this.selectItemRightCornerImg, this.cornerImgWith, false);
        setAnimationItemViewWidth(this.tabItemAnimationTitleView, this.animationTitleWidth, true);


        setOnPlantTabViewListener();
    }


    /**
     * End step passed to viewTranslationXAnimation and run from onAnimationEnd.
     */
    private interface IRootViewAnimatorEndCallback {
        void endCallback();
    }

    /**
     * Per-view holder; isRunning is true from a slide's start until its end step has run.
     */
    private static class TabViewAnimationModule {
        public ObjectAnimator objectAnimator;
        public boolean isRunning = false;
    }

    /**
     * Receives the index and title data after every accepted selection.
     */
    public interface OnPlantSingleTabItemSelectedListener {
        void onTabItemClicked(int index, TabInfo.ItemTitle tabInfo);
    }
}
