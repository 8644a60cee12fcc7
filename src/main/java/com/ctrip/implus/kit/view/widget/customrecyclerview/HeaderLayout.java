/*
 * Builds a pull-to-refresh header for a list: a loading image sits above an inflated content block
 * whose top margin starts at minus its own pixel height, so it is hidden until a caller moves it
 * with setTopMargin. setState switches the loading image between its refreshing and normal
 * display. The same content block holds "all", "star" and "search" controls whose clicks go to an
 * ExtendButtonClickListener, and the style setters swap which of the first two looks selected. All
 * views are found once in initView, which every constructor runs, so the other methods assume
 * those fields are set.
 */
package com.ctrip.implus.kit.view.widget.customrecyclerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.ctrip.implus.lib.utils.Constants;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.facebook.drawee.view.SimpleDraweeView;

public class HeaderLayout extends LinearLayout {
    /**
     * Converted to pixels in initView; at a density of 3 this is 345 px, which becomes both
     * realHeight and the starting top margin of -345.
     */
    private static final int HEADER_HEIGHT = 115; //单位 dp

    public static final int STATE_NORMAL = 0;
    public static final int STATE_REFRESHING = 1;

    public static final int STAR_LAYOUT_HEIGHT = 45;

    private SimpleDraweeView ivLoading;
    private View mHeaderContentView;
    /**
     * Changed only by setState, which compares against it to skip repeated calls.
     */
    private int mState = STATE_NORMAL;

    private ExtendButtonClickListener mListener;

    private LinearLayout starFilterContainer;
    private TextView tvShowAll;
    private TextView tvShowStar;
    private TextView tvSearch;
    private ImageView ivStarSelected;

    /**
     * Pixel height of the header content, fixed once in initView; the hidden position is a top
     * margin of -realHeight.
     */
    private int realHeight;


    public HeaderLayout(Context context) {
        super(context);
        initView(context);
    }

    public HeaderLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HeaderLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The click handlers stay attached, but each one checks mListener for null, so after this they
     * do nothing except the star style change.
     */
    public void clearExtendClickListener() {
        mListener = null;
    }

    public int getRealHeight() {
        return this.realHeight;
    }

    /**
     * Reads the margin set by initView or setTopMargin: -realHeight when hidden, 0 when fully
     * shown.
     */
    public int getTopMargin() {
        LayoutParams lp = (LayoutParams) mHeaderContentView
            .getLayoutParams();
        return lp.topMargin;
    }

    /**
     * Resets all three labels to their localized defaults, so calling it after setStarItemSelected
     * turns the star-mark label back into the "all" label.
     */
    public void initTipView() {
        tvShowAll.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_all));
        tvShowStar.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_star));
        tvSearch.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_enter_search_content));
    }

    public void initView(Context context) {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
        LinearLayout headerContent = (LinearLayout) LayoutInflater.from(context)
            .inflate(R.layout.implus_layout_group_con_header, null);
        ivLoading = new SimpleDraweeView(context);
        ivLoading.setLayoutParams(
            new LayoutParams(DensityUtils.dp2px(context, 70), DensityUtils.dp2px(context, 70)));
        // Index 0 puts the loading image before the inflated children inside the same container.
        headerContent.addView(ivLoading, 0);
        addView(headerContent);

        headerContent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mHeaderContentView = headerContent.findViewById(R.id.ll_head);

        // The cast requires the parent of ll_head in the inflated layout to be a LinearLayout.
        LinearLayout.LayoutParams lpHeader = (LinearLayout.LayoutParams) mHeaderContentView.getLayoutParams();
        int height = DensityUtils.dp2px(context, HEADER_HEIGHT);
        lpHeader.height = height;
        realHeight = height;
        // The negative margin equal to the height pushes the content fully above the visible area.
        lpHeader.topMargin = -height;
        mHeaderContentView.setLayoutParams(lpHeader);

        starFilterContainer = FindViewUtils.findView(mHeaderContentView, R.id.ll_show_all);
        tvShowAll = FindViewUtils.findView(mHeaderContentView, R.id.tv_show_all);
        tvShowStar = FindViewUtils.findView(mHeaderContentView, R.id.tv_show_star);
        tvSearch = FindViewUtils.findView(mHeaderContentView, R.id.tv_search);
        ivStarSelected = FindViewUtils.findView(mHeaderContentView, R.id.iv_star_selected);

        // Loaded with false, matching the non-refreshing state that mState starts in; setState
        // passes true only while refreshing.
        IMImageLoaderUtil.displayGifImage(R.drawable.implus_refresh_loading, ivLoading, false);

        initTipView();
    }

    /**
     * Each call replaces all three click handlers. The handlers read mListener when clicked, not
     * when attached, so a later clearExtendClickListener takes effect.
     */
    public void setExtendClickListener(ExtendButtonClickListener listener) {
        this.mListener = listener;
        starFilterContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickShowAll(tvShowAll);
                }
            }
        });
        tvShowStar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected style is applied before the null check, so it changes even when no
                // listener is set.
                setShowStarSelectedStyle();
                if (mListener != null) {
                    mListener.onClickShowStar();
                }
            }
        });
        tvSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickSearch();
                }
            }
        });
    }

    public void setShowAllSelectedStyle() {
        tvShowAll.setBackground(
            getContext().getResources().getDrawable(R.drawable.implus_head_button_shape_selected));
        tvShowAll.setTextColor(Color.WHITE);

        tvShowStar.setBackground(getContext().getResources().getDrawable(R.drawable.implus_head_button_shape));
        tvShowStar.setTextColor(Color.parseColor("#2C7AFF"));
        // The loading image is shown again here after setShowStarSelectedStyle hid it.
        ivLoading.setVisibility(VISIBLE);
        initTipView();
    }

    public void setShowStarSelectedStyle() {
        tvShowStar.setBackground(
            getContext().getResources().getDrawable(R.drawable.implus_head_button_shape_selected));
        tvShowStar.setTextColor(Color.WHITE);

        tvShowAll.setBackground(getContext().getResources().getDrawable(R.drawable.implus_head_button_shape));
        tvShowAll.setTextColor(Color.parseColor("#2C7AFF"));
        // INVISIBLE rather than GONE keeps the image's space, so the header content keeps the same
        // layout.
        ivLoading.setVisibility(INVISIBLE);
        initTipView();
    }

    /**
     * Index 0, negative numbers and anything at or past the length of Constants.starColors count
     * as "no star": the "all" label is shown and the dot is hidden. Otherwise, for example with
     * index 2, the label becomes the star-mark text and a 10 dp oval is filled with
     * Color.parseColor(starColors[2]).
     */
    public void setStarItemSelected(int index) {
        if (index <= 0 || index >= Constants.starColors.length) {
            tvShowAll.setText(
                SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_all));
            ivStarSelected.setVisibility(GONE);
        }else {
            tvShowAll.setText(
                    SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_star_mark));
            ivStarSelected.setVisibility(VISIBLE);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.OVAL);
            gradientDrawable.setColor(Color.parseColor(Constants.starColors[index]));
            // Size is computed with ContextHolder's context rather than the view's own context.
            gradientDrawable.setSize(
                    DensityUtils.dp2px(ContextHolder.getContext(), 10),
                    DensityUtils.dp2px(ContextHolder.getContext(), 10));
            ivStarSelected.setImageDrawable(gradientDrawable);
        }
    }


    /**
     * Any value other than STATE_REFRESHING is handled as the normal state, and a repeat of the
     * current state returns early so the image is not reloaded.
     */
    public void setState(int state) {
        if (state == mState) {
            return;
        }


        mState = state;
        if (state == STATE_REFRESHING) {
            IMImageLoaderUtil.displayGifImage(R.drawable.implus_refresh_loading, ivLoading, true);
        } else {
            IMImageLoaderUtil.displayGifImage(R.drawable.implus_refresh_loading, ivLoading, false);
        }
    }

    /**
     * Takes a pixel margin: 0 shows the content fully and -getRealHeight() hides it.
     */
    public void setTopMargin(int height) {
        if (mHeaderContentView == null) {
            return;
        }

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContentView.getLayoutParams();
        lp.topMargin = height;
        mHeaderContentView.setLayoutParams(lp);
    }

    public interface ExtendButtonClickListener {
        void onClickShowAll(View tvStar);

        void onClickShowStar();

        void onClickSearch();
    }
}
