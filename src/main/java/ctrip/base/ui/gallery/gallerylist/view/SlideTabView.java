/*
 * Draws a horizontally scrolling strip of text tabs tied to a ViewPager. refreshTab builds one
 * TextView per title, and initViewpager registers the strip as the pager's page listener. Scroll
 * callbacks store the current page and offset, and onDraw uses them to draw an underline that
 * slides between neighbouring tabs. Page selection and tab clicks bold the chosen tab, and clicks
 * also move the pager, so initViewpager must run before any tab is clicked. Tabs are sized so that
 * at most four fit across the screen.
 */
package ctrip.base.ui.gallery.gallerylist.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 滑动Tab组件
 */
public class SlideTabView extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private List<String> list;
    private LinearLayout linearLayout;
    /**
     * Kept in step with linearLayout's children index for index; refresh and
     * onPageScrollStateChanged depend on this.
     */
    private List<TextView> textViews;
    private Paint paint;
    private int offLineColor;
    private int background;
    private ViewPager viewPager;
    /**
     * currIndex is the left page of the pair being scrolled, from onPageScrolled. lastIndex is the
     * page most recently selected.
     */
    private int currIndex = 0;
    private int lastIndex = 0;
    /**
     * Fraction from 0 to 1 of the way from currIndex toward the next page; it drives the underline
     * blend in onDraw.
     */
    private float offSet;
    /**
     * How many tabs share the screen width. It is a float so that the width division keeps
     * fractions.
     */
    private float maxCount = 4;
    private boolean isShowNum = false;

    public SlideTabView(Context context) {
        this(context, null);
    }

    public SlideTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void addTab(List<String> titles, List<Integer> nums) {
        for (int i = 0; i < titles.size(); i++) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView text = new TextView(getContext());
            if (i == 0) {
                setTextBold(text);
            } else {
                clearTextBold(text);
            }
            layoutParams.setMargins(0, 20, 0, 20);
            // Each tab gets screen width / maxCount. Example: on a 1080 px screen, 3 titles give
            // 360 px each; 6 titles give 270 px each, 1620 px in total, so the strip scrolls.
            layoutParams.width = (int) (getWth() / maxCount);
            text.setLayoutParams(layoutParams);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
            text.setMaxEms(4);
            text.setMaxLines(1);
            text.setTextColor(Color.parseColor("#333333"));
            text.setEllipsize(TextUtils.TruncateAt.END);
            String str = titles.get(i);
            // Titles are cut to four characters, which matches setMaxEms(4).
            if (str != null && str.length() > 4) {
                str = str.substring(0, 4);
            }
            //展示数量
            if (isShowNum && nums != null && i < nums.size()) {
                str = str + "\n" + nums.get(i);
                text.setLineSpacing((float) DeviceUtil.getPixelFromDip(3f), 1f);
                text.setMaxLines(2);
            }

            text.setText(str);
            final int position = i;

            text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the tab that is already current does nothing.
                    if (currIndex != position) {
                        refresh(position);
                        viewPager.setCurrentItem(position);
                    }
                }
            });
            textViews.add(text);
            linearLayout.addView(text);

        }
        invalidate();
    }

    /**
     * Resets the stroke width to zero, which removes the 1.5 px stroke that setTextBold uses as a
     * fake bold.
     */
    public static void clearTextBold(TextView textView) {
        if (textView != null && textView.getPaint() != null) {
            textView.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
            textView.getPaint().setStrokeWidth(0);
        }
    }

    /**
     * Uses the device screen width, not this view's own width.
     */
    private int getWth() {
        return DeviceUtil.getScreenWidth();
    }

    private void init() {
        initParams();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        textViews = new ArrayList<>();

        linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        this.setBackgroundColor(background);
        this.addView(linearLayout);
    }

    /**
     * For 1 to 4 titles, maxCount equals the title count so the tabs fill the width; 2 titles get
     * half the screen each. An empty list or more than 4 titles gives 4, and a null list leaves
     * the value unchanged.
     */
    private void initMaxCount(List<String> slidetabTitles) {
        if (slidetabTitles == null) return;
        if (slidetabTitles.size() > 0 && slidetabTitles.size() <= 4) {
            maxCount = slidetabTitles.size();
        } else {
            maxCount = 4;
        }
    }

    private void initParams() {
        maxCount = 4;
        offLineColor = Color.parseColor("#0086F6");
        background = Color.WHITE;
    }

    private void refresh(int position) {
        for (int i = 0; i < textViews.size(); i++) {
            if (i == position) {
                setTextBold(textViews.get(i));
            } else {
                clearTextBold(textViews.get(i));
            }
        }
    }

    /**
     * The scroll target is a tab's left edge minus one tab width, which keeps one tab visible to
     * its left. Moving backwards uses the target tab's left edge; otherwise it uses lastIndex's.
     * Example: with 270 px tabs, lastIndex 3 and position 3, the target is 810 - 270 = 540.
     * smoothScrollTo clamps the result to the scrollable range.
     */
    private void scrollToChild(int position, int offset) {
        if (linearLayout != null && linearLayout.getChildCount() > 0) {
            int newScrollX = 0;
            if (lastIndex > position) {
                newScrollX = linearLayout.getChildAt(position).getLeft() - linearLayout.getChildAt(position).getWidth();
            } else {
                newScrollX = linearLayout.getChildAt(lastIndex).getLeft() - linearLayout.getChildAt(position).getWidth();
            }
            LogUtil.e("TAG","newScrollX:"+newScrollX);
            smoothScrollTo(newScrollX, 0);
        }
    }

    /**
     * 设置监听
     */
    private void setListener() {
        viewPager.setOnPageChangeListener(this);
        // A one-shot listener: after the first layout the children have positions, so the strip
        // can scroll to the pager's current item.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {

                // removeGlobalOnLayoutListener is the only form available below API 16.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                currIndex = viewPager.getCurrentItem();
                scrollToChild(currIndex, 0);
            }
        });
    }

    public static void setTextBold(TextView textView) {
        if (textView != null && textView.getPaint() != null) {
            textView.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
            textView.getPaint().setStrokeWidth(1.5f);
        }
    }

    public void initViewpager(ViewPager vp) {
        this.viewPager = vp;
        setListener();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = this.getHeight();
        paint.setColor(offLineColor);

        // The underline spans the current tab and blends toward the next tab by offSet. Example:
        // tab 0..270, next tab 270..540, offSet 0.25 gives 67.5..337.5. It is drawn 5 px tall at
        // the bottom edge.
        View view = linearLayout.getChildAt(currIndex);
        float left = 0, right = 0;
        if (view != null) {
            left = view.getLeft();
            right = view.getRight();
        }
        if (offSet > 0) {
            View nextView = linearLayout.getChildAt(currIndex + 1);
            left = (1 - offSet) * left + offSet * nextView.getLeft();
            right = (1 - offSet) * right + offSet * nextView.getRight();
        }
        canvas.drawRect(left, height - 5, right, height, paint);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Once scrolling stops, the strip re-scrolls for any tab except the first and last.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            LogUtil.e("TAG","currIndex:"+currIndex);
            if (currIndex != (textViews.size() - 1) && currIndex != 0) {
                scrollToChild(currIndex, 0);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.currIndex = position;
        this.offSet = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // Records the page so the next scrollToChild can choose its reference tab.
        this.lastIndex = position;
        refresh(position);
    }

    /**
     * maxCount is recomputed before addTab because tab widths depend on it. Both the list and the
     * layout are cleared together to stay in step. A non-null title list is required, because
     * addTab iterates it.
     */
    public void refreshTab(List<String> slidetabTitles, List<Integer> nums) {
        initMaxCount(slidetabTitles);
        textViews.clear();
        linearLayout.removeAllViews();
        addTab(slidetabTitles, nums);
    }

    /**
     * 设置背景
     *
     * @param background
     */
    public void setBackground(int background) {
        this.background = background;
    }
}
