/*
 * Refresh header row: a 70dp loading GIF centred in a content container 68dp tall. The container
 * starts with a top margin of minus its own height, which keeps it out of view. Callers reveal it
 * by raising that margin toward 0 or above with setTopMargin and read it back with getTopMargin.
 * setState reloads the GIF with its last flag true only for STATE_REFRESHING, and ignores a repeat
 * of the current state.
 */
package com.ctrip.implus.kit.view.widget.customrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.facebook.drawee.view.SimpleDraweeView;

public class RecyclerViewHeader extends LinearLayout {
    public static final int STATE_NORMAL = 0; //正常状态
    public static final int STATE_READY = 1;//准备刷新状态
    public static final int STATE_REFRESHING = 2;//正在刷新
    public static final int STATE_FINISH = 3;
    /**
     * In dp; converted to pixels once in initView and kept in realHeight.
     */
    private static final int HEADER_HEIGHT = 68;
    /*header content*/
    private View mHeaderContentView;
    //更新动画
    private SimpleDraweeView ivLoading;
    //当前刷新状态
    private int mState = STATE_NORMAL;
    /**
     * Header height in pixels, which is also the margin magnitude that fully hides the header.
     */
    private int realHeight;
    public RecyclerViewHeader(Context context) {
        super(context);
        initView(context);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        //设置给定Drawable作为该view的背景图片。
        setBackground(context.getResources().getDrawable(R.color.implus_common_background_color));
        //放置gif的布局容器
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        ivLoading = new SimpleDraweeView(context);
        // Fixed 70dp square for the GIF, centred horizontally by its container.
        LayoutParams lp = new LayoutParams(DensityUtils.dp2px(context, 70), DensityUtils.dp2px(context, 70));
        ivLoading.setLayoutParams(lp);
        linearLayout.addView(ivLoading,0);

        addView(linearLayout);
        LayoutParams layoutParams2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mHeaderContentView = linearLayout;
        linearLayout.setLayoutParams(layoutParams2);


        /*Header的layout*/
        LayoutParams layoutParams3 = (LayoutParams) mHeaderContentView.getLayoutParams();
        // Example at density 3: 68dp becomes 204px, so the container starts at margin -204, fully
        // hidden.
        realHeight = DensityUtils.dp2px(context, HEADER_HEIGHT);
        layoutParams3.height = realHeight;
        layoutParams3.width = LayoutParams.MATCH_PARENT;
        layoutParams3.topMargin = -realHeight;
        mHeaderContentView.setLayoutParams(layoutParams3);

        // Loads the GIF with the flag false at start, matching STATE_NORMAL.
        IMImageLoaderUtil.displayGifImage(R.drawable.implus_refresh_loading,ivLoading,false);
    }


    public int getRealHeight() {
        return realHeight;
    }

    public int getTopMargin() {
        // Reads the content container's margin, not this view's own params.
        LayoutParams layoutParams = (LayoutParams) mHeaderContentView.getLayoutParams();
        return layoutParams.topMargin;
    }

    public void setState(int state) {
        // A repeated state returns early, so the GIF is reloaded only on a real change.
        if (state == mState) {
            return;
        }
        mState = state;
        if (state == STATE_REFRESHING) {
            IMImageLoaderUtil.displayGifImage(R.drawable.implus_refresh_loading,ivLoading,true);
        }else{
            IMImageLoaderUtil.displayGifImage(R.drawable.implus_refresh_loading,ivLoading,false);
        }
        mState = state;
    }

    public void setTopMargin(int topMargin) {
        // Guard against being called before initView has created the container.
        if (mHeaderContentView == null) {
            return;
        }
        LayoutParams layoutParams = (LayoutParams) mHeaderContentView.getLayoutParams();
        layoutParams.topMargin = topMargin;
        mHeaderContentView.setLayoutParams(layoutParams);
    }

}
