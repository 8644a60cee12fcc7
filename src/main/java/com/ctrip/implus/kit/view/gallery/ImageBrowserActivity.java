/*
 * Full-screen pager that shows the images handed over in the static imageBrowserConfig. onCreate
 * first sets up the window, then inflates the layout, and then runs initViews (page and gesture
 * listeners), initData (copies list, position and listeners from the config) and initViewPager
 * (adapter and starting page), in that order. The WrapGestureView around the pager reports
 * downward drags, which fade the black background and, past its threshold, close the screen.
 * finishBrowser is the exit path shared by back press, page tap and swipe. onDestroy clears the
 * static config, so each launch must supply a fresh one.
 */
package com.ctrip.implus.kit.view.gallery;

import android.common.lib.imageloader.core.BitmapLoaderListener;
import android.common.lib.logcat.L;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import ctrip.base.ui.gallery.ViewPagerFixed;
import ctrip.base.ui.gallery.ZoomOutPageTransformer;

import com.ctrip.implus.kit.R;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.ctrip.implus.lib.utils.CompatUtils;

import java.util.ArrayList;

import ctrip.base.ui.gallery.uk.co.senab.photoview.PhotoView;
import ctrip.base.ui.gallery.uk.co.senab.photoview.PhotoViewAttacher;

public class ImageBrowserActivity extends AppCompatActivity {

    /**
     * Handoff slot written by GalleryImageBrowser.start just before launch, read during onCreate
     * and nulled in onDestroy.
     */
    public static ImageBrowserConfig imageBrowserConfig;
    private ArrayList<ImageItem> imageUrlList;
    private int currentPosition;
    private MyAdapter pagerAdapter;
    private ViewPagerFixed viewPager;
    private RelativeLayout rl_indicator;
    private RelativeLayout rl_black_bg;
    private WrapGestureView gestureView;
    private TextView numberIndicator;
    private ImageBrowserConfig.OnClickListener onClickListener;
    private ImageBrowserConfig.OnLongClickListener onLongClickListener;

    @Override
    public void onBackPressed() {
        finishBrowser();
    }

    /**
     * Clears the full-screen flag so the status bar comes back, hides the background at once, and
     * finishes with only the exit animation.
     */
    private void finishBrowser() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        rl_black_bg.setAlpha(0);
        finish();
        overridePendingTransition(0, R.anim.implus_browser_exit_anim);
    }

    private void initData() {
        if (imageBrowserConfig != null) {
            imageUrlList = imageBrowserConfig.getImageList();
            currentPosition = imageBrowserConfig.getPosition();
            onClickListener = imageBrowserConfig.getOnClickListener();
            onLongClickListener = imageBrowserConfig.getOnLongClickListener();
        } else {
            // With no config, the pager gets one blank ImageItem so it still has a page to show.
            imageUrlList = new ArrayList<>();
            imageUrlList.add(new ImageItem());
            L.d(ImageBrowserActivity.class.getSimpleName(), "imageBrowserConfig is null!");
        }
        // The indicator appears only for more than one image when hiding is not requested, and the
        // config hides it by default. currentPosition + 1 is added before the string is joined, so
        // position 2 of 5 shows "3/5".
        if (imageUrlList.size() > 1 && !imageBrowserConfig.isHideIndicator()) {
            rl_indicator.setVisibility(View.VISIBLE);
            numberIndicator.setText(String.valueOf(currentPosition + 1  + "/" + imageUrlList.size()));
        }
    }

    private void initViewPager() {
        pagerAdapter = new MyAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // Runs after setAdapter so the starting page exists to jump to.
        viewPager.setCurrentItem(currentPosition);
        viewPager.setPivotX(0);
        viewPager.setPivotY(0);
        // Keeps one page on each side of the current one inflated.
        viewPager.setOffscreenPageLimit(1);
        // The zoom-out transition is used only when requested; the config default is off.
        if (imageBrowserConfig != null && imageBrowserConfig.isZoomOut()) {
            viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        }
    }

    private void initViews() {
        rl_black_bg = FindViewUtils.findView(this, R.id.rl_black_bg);
        gestureView = FindViewUtils.findView(this, R.id.image_gallery);
        viewPager = FindViewUtils.findView(this, R.id.view_pager);
        rl_indicator = FindViewUtils.findView(this, R.id.rl_indicator);
        numberIndicator = FindViewUtils.findView(this, R.id.numberIndicator);
        // Keeps currentPosition and the "n/total" text in step with paging; the text is updated
        // even while the indicator is hidden.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                numberIndicator.setText(String.valueOf(currentPosition + 1 + "/" + imageUrlList.size()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        // Vertical dismissal is allowed only while the visible page's PhotoView is at scale 1, so
        // dragging a zoomed photo pans it instead; this relies on the adapter having recorded a
        // primary item.
        gestureView.setOnGestureListener(new WrapGestureView.OnCanSwipeListener() {
            @Override
            public boolean canSwipe() {
                return ((PhotoView) FindViewUtils.findView(pagerAdapter.getPrimaryItem(), R.id.page_image)).getScale() == 1;
            }
        });
        gestureView.setOnSwipeListener(new WrapGestureView.OnSwipeListener() {
            @Override
            public void onSwipe(float swipeTranslation) {
                // Background opacity falls linearly with drag distance: 250 px gives 0.5, and the
                // result is clamped to the range 0.3 to 1.
                float alpha = 1 - swipeTranslation / 500;

                if (alpha < 0.3) {
                    alpha = 0.3f;
                }
                if (alpha > 1) {
                    alpha = 1f;
                }
                rl_black_bg.setAlpha(alpha);
            }

            @Override
            public void onSwipeReset() {
                // A released drag that stayed below the threshold restores the background fully.
                rl_black_bg.setAlpha(1);
            }

            @Override
            public void onSwipeFinished() {
                finishBrowser();
            }
        });
    }

    /**
     * Full screen is the config default; otherwise, from Lollipop on, the status bar is painted
     * black and light mode is switched off through CtripStatusBarUtil.
     */
    private void setWindowFullScreen() {
        if (imageBrowserConfig != null && imageBrowserConfig.isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏状态栏
        } else if (CompatUtils.isLollipopCompatible()) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.implus_black));
            CtripStatusBarUtil.setStatusBarLightMode(this, false);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setWindowFullScreen();
        setContentView(R.layout.implus_activity_image_browser);
        // initViews runs before initData because initData writes to the indicator views;
        // initViewPager runs last because the adapter count comes from imageUrlList.
        initViews();
        initData();
        initViewPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageBrowserConfig = null;
    }

    /**
     * One page per ImageItem; it also remembers the page the pager currently shows, for the swipe
     * gate.
     */
    private class MyAdapter extends PagerAdapter {

        private LayoutInflater layoutInflater;
        private View mCurrentView;

        public MyAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imageUrlList.size();
        }

        public View getPrimaryItem() {
            return mCurrentView;
        }

        /**
         * ViewPager calls this with the page it currently shows; canSwipe reads the stored view.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            mCurrentView = (View) object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated without attaching, because the view is added to the container explicitly
            // below.
            View view = layoutInflater.inflate(R.layout.implus_page_item_image_pure, container, false);
            final PhotoView photoView = FindViewUtils.findView(view, R.id.page_image);
            final ProgressBar bar = FindViewUtils.findView(view, R.id.page_loading);
            final ImageItem item = imageUrlList.get(position);
            final String url = imageUrlList.get(position).largeUrl;

            //添加长按和点击事件
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener()
            {
                // A tap reports the page to the click listener, if any, and then always closes the
                // browser.
                @Override
                public void onViewTap(View view, float x, float y) {
                    if (onClickListener != null) {
                        onClickListener.onClick(ImageBrowserActivity.this, photoView, position, url);
                    }
                    finishBrowser();
                }
            });
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onLongClickListener != null) {
                        onLongClickListener.onLongClick(ImageBrowserActivity.this, photoView, position, url);
                    }
                    // Returning true consumes the long press even when no listener is set.
                    return true;
                }
            });
            // When a small URL exists, only that image is loaded, with no progress bar. Otherwise
            // the large URL is loaded and the progress bar is shown while it loads and hidden on
            // failure or completion.
            if (!TextUtils.isEmpty(item.smallUrl)) {
                IMImageLoaderUtil.loadImage(item.smallUrl, photoView, R.drawable.implus_image_default, null);
            } else {
                IMImageLoaderUtil.loadImage(item.largeUrl, photoView, R.drawable.implus_image_default, new BitmapLoaderListener() {
                    @Override
                    public void onLoadingStarted(String uri, ImageView view) {
                        bar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String uri, ImageView view, Throwable failReason) {
                        bar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String uri, ImageView view, Bitmap loadedImage) {
                        bar.setVisibility(View.GONE);
                    }

                });
            }
            container.addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their root view, which instantiateItem returns as the object.
            return view == object;
        }

    }

}
