/*
 * Combines a ViewPager of gallery images with a tab strip above it, and links them so each one
 * drives the other. setData builds the pager adapter from the tab models and wires the listeners.
 * Selecting a page highlights the tab at the same index and logs that tab. Clicking a tab scrolls
 * the pager to that index. With fewer than two tabs the strip is hidden.
 */
package ctrip.base.ui.gallery.gallerylist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import ctrip.android.commoncomponent.R;
import ctrip.base.ui.gallery.gallerylist.GalleryV2Activity;
import ctrip.base.ui.gallery.gallerylist.GalleryV2LogUtil;
import ctrip.base.ui.gallery.gallerylist.model.GalleryV2SetInfo;
import ctrip.base.ui.gallery.gallerylist.model.ImageFirstTagModel;
import ctrip.base.ui.gallery.gallerylist.view.slidetab.SlideTabItemModel;
import ctrip.base.ui.gallery.gallerylist.view.slidetab.SlideTabLayout;
import ctrip.base.ui.gallery.gallerylist.view.viewpagerItem.GalleryV2ViewPagerAdapter;

import java.util.List;
import java.util.Map;

/**
 * 集成了TabView和ViewPager，用于相册图片左右滑动并显示Tab
 */
public class GalleryV2SlideImagesAreaView extends FrameLayout {

    /**
     * viewPager and slideTabView come from the inflated layout; adapter is replaced on every
     * setData call.
     */
    private ViewPager viewPager;
    private SlideTabLayout slideTabView;
    private GalleryV2ViewPagerAdapter adapter;

    public GalleryV2SlideImagesAreaView(@NonNull Context context) {
        super(context);
        initView();
    }

    public GalleryV2SlideImagesAreaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GalleryV2SlideImagesAreaView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        // The layout is attached to this FrameLayout, so the findViewById calls below search its
        // children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.common_galleryv2_slideimages_area_view, this, true);
        viewPager = view.findViewById(R.id.galleryv2_image_viewPager);
        slideTabView = view.findViewById(R.id.galleryv2_image_slideTabView);


    }

    /**
     * Logs the chosen tab as a "first"-level tab click, but only when hosted by GalleryV2Activity,
     * because the base log map is taken from that activity.
     */
    private void logSelectedTab(String selectedTabName) {
        if (getContext() instanceof GalleryV2Activity) {
            GalleryV2LogUtil.tabClickLog(((GalleryV2Activity) getContext()).getLogBaseMap(), "first", selectedTabName);
        }

    }

    /**
     * Logs the visible tab list; it is skipped for a null list or for any other host context.
     */
    private void logShowTab(List<SlideTabItemModel> models) {
        if (getContext() instanceof GalleryV2Activity && models != null) {
            GalleryV2LogUtil.firstTabListShowLog(((GalleryV2Activity) getContext()).getLogBaseMap(), models);
        }
    }

    /**
     * Recomputes tab widths, for example after a rotation changes the available width.
     */
    public void onConfigurationChanged() {
        slideTabView.refeshTabWidth();
    }

    public void setData(final List<SlideTabItemModel> tabModels, Map<String, ImageFirstTagModel> modelMap, GalleryV2SetInfo info, GalleryV2Activity.ImageItemCallBack callBack) {
        adapter = new GalleryV2ViewPagerAdapter(tabModels, modelMap, info, callBack);
        viewPager.setAdapter(adapter);
        // setOnPageChangeListener replaces any listener set earlier, so calling setData again does
        // not stack callbacks.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The pager's page index is used directly as an index into tabModels, so page i
                // must correspond to tabModels.get(i).
                String firstTabName = tabModels.get(position).firstTabName;
                slideTabView.updateSelectTab(firstTabName);
                //Log
                logSelectedTab(firstTabName);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The first tab starts selected. With zero or one tab the strip is hidden and no click
        // listener is attached.
        if (tabModels != null && tabModels.size() > 1) {
            slideTabView.setTabItems(tabModels, tabModels.get(0).firstTabName);
            slideTabView.setSlideTabClickListener(new SlideTabLayout.SlideTabClickListener() {
                @Override
                public void onSelected(int position) {
                    // Smooth-scrolls the pager. When the page actually changes, onPageSelected
                    // above updates the strip and logs the tab.
                    viewPager.setCurrentItem(position, true);
                }
            });
        } else {
            slideTabView.setVisibility(GONE);
        }
    }
}
