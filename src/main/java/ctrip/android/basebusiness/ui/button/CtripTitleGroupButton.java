/*
 * Shows a tab bar of up to four fixed slots. Each slot is a clickable layout with a text label and
 * an indicator line, and setupView inflates all of them from one layout resource. A click on a
 * slot, or a call to setSelectedButton or setDefaultTab, stores the selected index and gives the
 * chosen label the selected text colour and the others the unselected colour. It also shows only
 * that slot's indicator. The enum theme supplies the background, text and line colours; with no
 * theme, fixed grey text colours are used. Only clicks report the index, with a tag name from
 * tagNameList, to the registered listener.
 */
package ctrip.android.basebusiness.ui.button;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.android.basebusinessui.R;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:标题的按钮组
 * 
 * 
 */
public class CtripTitleGroupButton extends LinearLayout {

    /**
     * Colour sets for the bar. Each constant holds the selected text, unselected text, background
     * and indicator line colours, parsed once when the enum class loads.
     */
    public enum TitleGroupColorEnum {
        //白色主题色
        WHITE_TITLE_BAR("white", Color.parseColor("#333333"), Color.parseColor("#666666"), Color.parseColor("#ffffff"), Color.parseColor("#0086F6")),
        //蓝色主题色
        BLUE_TITLE_BAR("blue", Color.parseColor("#ffffff"), Color.parseColor("#b9dcf2"), Color.parseColor("#0086F6"), Color.WHITE),
        //灰色主题色
        GRAY_TITLE_BAR("gray", Color.parseColor("#333333"), Color.parseColor("#909090"), Color.parseColor("#f7f7f7"), Color.parseColor("#0086F6"));
        private String name;
        //选中颜色
        private int selectTextColor;
        //未选中颜色
        private int unSelectTextColor;
        //背景色
        private int backgroundColor;
        //tV指示线颜色
        private int lineColor;

        TitleGroupColorEnum(String name, int selectTextColor, int unSelectTextColor, int backgroundColor, int lineColor) {
            this.name = name;
            this.selectTextColor = selectTextColor;
            this.unSelectTextColor = unSelectTextColor;
            this.backgroundColor = backgroundColor;
            this.lineColor = lineColor;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public int getLineColor() {
            return lineColor;
        }

        public String getName() {
            return name;
        }

        public int getSelectTextColor() {
            return selectTextColor;
        }

        public int getUnSelectTextColor() {
            return unSelectTextColor;
        }

        /**
         * These setters change an enum constant, which is a single shared instance, so a change
         * affects every bar that uses that theme now or picks it later.
         */
        public void setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public void setLineColor(int lineColor) {
            this.lineColor = lineColor;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSelectTextColor(int selectTextColor) {
            this.selectTextColor = selectTextColor;
        }

        public void setUnSelectTextColor(int unSelectTextColor) {
            this.unSelectTextColor = unSelectTextColor;
        }
    }

    private static final String tag = "CtripTitleGroupButton";
    //有四个按钮的跟布局
    private LinearLayout rootView;
    /**
     * The layout fixes four slots. Each slot's layout, text view and indicator share the same
     * digit, and every per-slot branch below repeats that mapping.
     */
    private RelativeLayout tabItemLayout0;
    private RelativeLayout tabItemLayout1;
    private RelativeLayout tabItemLayout2;
    private RelativeLayout tabItemLayout3;

    private TextView textView0;
    private TextView textView1;
    private TextView textView2;
    private TextView textView3;

    private View indicator0;
    private View indicator1;
    private View indicator2;
    private View indicator3;

    //按钮点击事件回调
    private OnTabItemSelectedListener onTabItemSelectedListener;
    //当前选择的index
    private int index = -1;
    //记录当前的主题，默认的白色主题
    private TitleGroupColorEnum currentTheme = null;
    /**
     * Maps the clicked layout's id to its slot number. setSelectedButton stores the index before
     * the listener runs, so getIndex inside the callback already returns the new slot, and the
     * assignment that follows leaves it unchanged.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.ctrip_title_group_item_0 == v.getId()) {
                setSelectedButton(0);
                if (onTabItemSelectedListener != null) {
                    onTabItemSelectedListener.onTabItemClicked(0, getTagName(0));
                }
                index = 0;
            } else if (R.id.ctrip_title_group_item_1 == v.getId()) {
                setSelectedButton(1);
                if (onTabItemSelectedListener != null) {
                    onTabItemSelectedListener.onTabItemClicked(1, getTagName(1));
                }
                index = 1;
            } else if (R.id.ctrip_title_group_item_2 == v.getId()) {
                setSelectedButton(2);
                if (onTabItemSelectedListener != null) {
                    onTabItemSelectedListener.onTabItemClicked(2, getTagName(2));
                }
                index = 2;
            } else if (R.id.ctrip_title_group_item_3 == v.getId()) {
                setSelectedButton(3);
                if (onTabItemSelectedListener != null) {
                    onTabItemSelectedListener.onTabItemClicked(3, getTagName(3));
                }
                index = 3;
            }
        }
    };
    //TAG ID 集合方便埋点使用
    private ArrayList<String> tagNameList = new ArrayList<>();

    /**
     * Both constructors build the child views at once, so every slot field is set before any
     * public method can run.
     */
    public CtripTitleGroupButton(Context context) {
        super(context);
        setupView();
    }

    public CtripTitleGroupButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    /**
     * 格式化按钮显示的字数
     *
     * @param text
     * @return
     */
    private String formatTextLength(String text) {
        // Keeps at most the first two characters; for example, "ABCD" becomes "AB". Null or empty
        // text becomes an empty string, so setText always receives a value.
        if (!StringUtil.emptyOrNull(text)) {
            if (text.length() > 2) {
                text = text.substring(0, 2);
            }
        } else {
            text = "";
        }
        return text;
    }

    /**
     * 获取按钮上对应的标签Id
     *
     * @param index
     * @return
     */
    private String getTagName(int index) {
        // Returns the tag at the slot's position. When the list holds fewer than index + 1 entries
        // it returns an empty string; for example, two tags and slot 3 give "".
        if (tagNameList != null
                && tagNameList.size() >= 1
                && tagNameList.size() >= index + 1) {
            return tagNameList.get(index);
        } else {
            return "";
        }
    }

    /**
     * TAB按钮点击事件
     */
    private void initTextViewClickListener() {
        // All four layouts share one listener, which tells the slots apart by view id.
        tabItemLayout0.setOnClickListener(clickListener);
        tabItemLayout1.setOnClickListener(clickListener);
        tabItemLayout2.setOnClickListener(clickListener);
        tabItemLayout3.setOnClickListener(clickListener);
    }

    /**
     * 给低于3.0的sdk对应宿主动画
     *
     * @param alpha
     */
    @SuppressLint("NewApi")
    private void setAlphaCompat(float alpha) {
        // Sets a fixed opacity with a zero-length animation from alpha to alpha. setFillAfter
        // keeps the final state after the animation ends, so the view stays at that opacity.
        AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
        alphaAnimation.setDuration(0);
        alphaAnimation.setFillAfter(true);
        // The animation runs on this whole group, so all slots fade together.
        startAnimation(alphaAnimation);

    }

    /**
     * 构建视图
     */
    private void setupView() {
        // The tree is inflated without a parent and then added with wrap-content width and full
        // height. The slot fields must be found before initTextViewClickListener uses them.
        View tabGroup = LinearLayout.inflate(getContext(), R.layout.common_ctrip_title_group_buttons, null);
        rootView = (LinearLayout) tabGroup.findViewById(R.id.ctrip_title_group_bts_root);
        tabItemLayout0 = (RelativeLayout) tabGroup.findViewById(R.id.ctrip_title_group_item_0);
        tabItemLayout1 = (RelativeLayout) tabGroup.findViewById(R.id.ctrip_title_group_item_1);
        tabItemLayout2 = (RelativeLayout) tabGroup.findViewById(R.id.ctrip_title_group_item_2);
        tabItemLayout3 = (RelativeLayout) tabGroup.findViewById(R.id.ctrip_title_group_item_3);

        textView0 = (TextView) tabGroup.findViewById(R.id.ctrip_title_item_text_0);
        textView1 = (TextView) tabGroup.findViewById(R.id.ctrip_title_item_text_1);
        textView2 = (TextView) tabGroup.findViewById(R.id.ctrip_title_item_text_2);
        textView3 = (TextView) tabGroup.findViewById(R.id.ctrip_title_item_text_3);

        indicator0 = tabGroup.findViewById(R.id.ctrip_title_item_indicator_0);
        indicator1 = tabGroup.findViewById(R.id.ctrip_title_item_indicator_1);
        indicator2 = tabGroup.findViewById(R.id.ctrip_title_item_indicator_2);
        indicator3 = tabGroup.findViewById(R.id.ctrip_title_item_indicator_3);

        /* add tabGroup to mainLayout*/
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        // The inflated tree becomes the only child this class adds to itself.
        addView(tabGroup, params);
        initTextViewClickListener();/* initialize tab click listener */
    }

    /**
     * Returns -1 until a slot is selected by a click, setDefaultTab or setSelectedButton. Any int
     * passed to those methods is stored as given.
     */
    public int getIndex() {
        return index;
    }

    /**
     * 设置对应的透明度
     *
     * @param alpha
     */
    public void setAlpha(int alpha) {
        // Maps a 0–255 alpha to 0.0–1.0; for example, 128 gives about 0.502. Passing a float
        // resolves to View.setAlpha(float) on API 11 and above, not back to this int overload.
        // Older versions use the animation fallback.
        float alphaFloat = (float) alpha / 255;
        if (Build.VERSION.SDK_INT >= 11) {
            setAlpha(alphaFloat);
        } else {
            setAlphaCompat(alphaFloat);
        }
    }

    /**
     * 设置默认的TAB
     *
     * @param index
     */
    public void setDefaultTab(int index) {
        // Selects a slot without notifying the listener, unlike a click.
        this.index = index;
        setSelectedButton(index);
    }

    /**
     * 设置指示线颜色
     *
     * @param lineColor
     */
    public void setIndicatorLineColor(int lineColor) {
        // Zero counts as no colour and is skipped, so fully transparent black cannot be applied
        // through this method.
        if (lineColor != 0) {
            indicator0.setBackgroundColor(lineColor);
            indicator1.setBackgroundColor(lineColor);
            indicator2.setBackgroundColor(lineColor);
            indicator3.setBackgroundColor(lineColor);
        }
    }

    /**
     * 设置点击的回调
     *
     * @param onTabItemSelectedListener1
     */
    public void setOnTabItemSelectedListener(OnTabItemSelectedListener onTabItemSelectedListener1) {
        // Replaces any earlier listener. Null stops click reports, while clicks still change the
        // selection.
        this.onTabItemSelectedListener = onTabItemSelectedListener1;
    }

    /**
     * 设置选中的按钮
     *
     * @param index
     */
    public void setSelectedButton(int index) {
        // An index outside 0–3 is stored but changes no views. With no theme, the literal colours
        // match the selected and unselected text colours of WHITE_TITLE_BAR.
        this.index = index;
        if (index == 0) {
            if (currentTheme != null) {
                textView0.setTextColor(currentTheme.getSelectTextColor());
                textView1.setTextColor(currentTheme.getUnSelectTextColor());
                textView2.setTextColor(currentTheme.getUnSelectTextColor());
                textView3.setTextColor(currentTheme.getUnSelectTextColor());
            } else {
                //没有设置主题，默认白色主题
                textView0.setTextColor(Color.parseColor("#333333"));
                textView1.setTextColor(Color.parseColor("#666666"));
                textView2.setTextColor(Color.parseColor("#666666"));
                textView3.setTextColor(Color.parseColor("#666666"));
            }

            // INVISIBLE rather than GONE keeps each hidden indicator's space in the layout.
            indicator0.setVisibility(View.VISIBLE);
            indicator1.setVisibility(View.INVISIBLE);
            indicator2.setVisibility(View.INVISIBLE);
            indicator3.setVisibility(View.INVISIBLE);
        } else if (index == 1) {
            if (currentTheme != null) {
                textView1.setTextColor(currentTheme.getSelectTextColor());
                textView0.setTextColor(currentTheme.getUnSelectTextColor());
                textView3.setTextColor(currentTheme.getUnSelectTextColor());
                textView2.setTextColor(currentTheme.getUnSelectTextColor());
            } else {
                //没有设置主题，默认白色主题
                textView1.setTextColor(Color.parseColor("#333333"));
                textView0.setTextColor(Color.parseColor("#666666"));
                textView3.setTextColor(Color.parseColor("#666666"));
                textView2.setTextColor(Color.parseColor("#666666"));
            }
            indicator1.setVisibility(View.VISIBLE);
            indicator0.setVisibility(View.INVISIBLE);
            indicator2.setVisibility(View.INVISIBLE);
            indicator3.setVisibility(View.INVISIBLE);
        } else if (index == 2) {
            if (currentTheme != null) {
                textView2.setTextColor(currentTheme.getSelectTextColor());
                textView0.setTextColor(currentTheme.getUnSelectTextColor());
                textView1.setTextColor(currentTheme.getUnSelectTextColor());
                textView3.setTextColor(currentTheme.getUnSelectTextColor());
            } else {
                //没有设置主题，默认白色主题
                textView2.setTextColor(Color.parseColor("#333333"));
                textView0.setTextColor(Color.parseColor("#666666"));
                textView1.setTextColor(Color.parseColor("#666666"));
                textView3.setTextColor(Color.parseColor("#666666"));
            }

            indicator2.setVisibility(View.VISIBLE);
            indicator0.setVisibility(View.INVISIBLE);
            indicator1.setVisibility(View.INVISIBLE);
            indicator3.setVisibility(View.INVISIBLE);
        } else if (index == 3) {
            if (currentTheme != null) {
                textView3.setTextColor(currentTheme.getSelectTextColor());
                textView0.setTextColor(currentTheme.getUnSelectTextColor());
                textView1.setTextColor(currentTheme.getUnSelectTextColor());
                textView2.setTextColor(currentTheme.getUnSelectTextColor());
            } else {
                //没有设置主题，默认白色主题
                textView3.setTextColor(Color.parseColor("#333333"));
                textView0.setTextColor(Color.parseColor("#666666"));
                textView1.setTextColor(Color.parseColor("#666666"));
                textView2.setTextColor(Color.parseColor("#666666"));
            }
            indicator3.setVisibility(View.VISIBLE);
            indicator0.setVisibility(View.INVISIBLE);
            indicator1.setVisibility(View.INVISIBLE);
            indicator2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置多个按钮标题
     *
     * @param titlesArray
     */
    public void setTabItemArrayText(List<String> titlesArray) {
        // Takes one to four titles. An empty list or more than four changes nothing, and a null
        // list throws on size(). The first N slots are shown with shortened titles, along with
        // slot 0's indicator. Slots beyond N keep the visibility they already had, and the index
        // and text colours are not updated.
        if (titlesArray.size() > 0 && titlesArray.size() <= 4) {
            tabItemLayout0.setVisibility(View.VISIBLE);
            textView0.setText(formatTextLength(titlesArray.get(0)));
            indicator0.setVisibility(View.VISIBLE);

            if (titlesArray.size() >= 2) {
                tabItemLayout1.setVisibility(View.VISIBLE);
                textView1.setText(formatTextLength(titlesArray.get(1)));
                indicator1.setVisibility(View.INVISIBLE);
            }

            if (titlesArray.size() >= 3) {
                tabItemLayout2.setVisibility(View.VISIBLE);
                textView2.setText(formatTextLength(titlesArray.get(2)));
                indicator2.setVisibility(View.INVISIBLE);
            }

            if (titlesArray.size() >= 4) {
                tabItemLayout3.setVisibility(View.VISIBLE);
                textView3.setText(formatTextLength(titlesArray.get(3)));
                indicator3.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 设置标签对应的标签id集合 方便埋点
     *
     * @param tagNameList
     */
    public void setTagNameList(List<String> tagNameList) {
        // Copies the entries into the owned list, so later changes to the caller's list have no
        // effect. Position i supplies the tag reported for slot i, and a null argument throws from
        // addAll.
        this.tagNameList.clear();
        this.tagNameList.addAll(tagNameList);
    }

    /**
     * 设计主题
     *
     * @param theme
     */
    public void setTheme(TitleGroupColorEnum theme) {
        // A null theme is ignored and the previous one is kept. Text is coloured as though slot 0
        // were selected, whatever the index holds, and indicator visibility is left alone. Calling
        // setSelectedButton afterwards restores the colours for the current slot.
        if (theme != null) {
            currentTheme = theme;
            rootView.setBackgroundColor(theme.getBackgroundColor());

            textView0.setTextColor(theme.getSelectTextColor());
            textView1.setTextColor(theme.getUnSelectTextColor());
            textView2.setTextColor(theme.getUnSelectTextColor());
            textView3.setTextColor(theme.getUnSelectTextColor());

            indicator0.setBackgroundColor(theme.getLineColor());
            indicator1.setBackgroundColor(theme.getLineColor());
            indicator2.setBackgroundColor(theme.getLineColor());
            indicator3.setBackgroundColor(theme.getLineColor());
        }
    }

    /**
     * Description:按钮点击的回调
     *
     * 
     */
    public interface OnTabItemSelectedListener {
        /**
         * Called only for clicks, after the visuals update. The index is 0–3, and the tag is the
         * matching tagNameList entry or an empty string.
         */
        void onTabItemClicked(int index, String tag);
    }
}
