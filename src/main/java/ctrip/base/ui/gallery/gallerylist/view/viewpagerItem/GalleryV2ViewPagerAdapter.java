/*
 * Supplies one GalleryV2ViewPagerItemView per tab to a ViewPager, finding each page's data in the
 * map by the tab's firstTabName. Pages are built once per position and kept in cacheView, so
 * instantiateItem reuses them and destroyItem only detaches them from the container. clearCache
 * drops them, so the next instantiateItem rebuilds each page from the current data.
 * getItemPosition always answers POSITION_UNCHANGED, so notifyDataSetChanged alone leaves existing
 * pages in place.
 */
package ctrip.base.ui.gallery.gallerylist.view.viewpagerItem;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import ctrip.base.ui.gallery.gallerylist.GalleryV2Activity;
import ctrip.base.ui.gallery.gallerylist.model.GalleryV2SetInfo;
import ctrip.base.ui.gallery.gallerylist.model.ImageFirstTagModel;
import ctrip.base.ui.gallery.gallerylist.view.slidetab.SlideTabItemModel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GalleryV2ViewPagerAdapter extends PagerAdapter {
    
    private List<SlideTabItemModel> mAtitles;
    private Map<String,ImageFirstTagModel> mMapData;
    private GalleryV2Activity.ImageItemCallBack imageItemCallBack;
    private GalleryV2SetInfo setInfo;
    
    /**
     * Keyed by page position; entries stay until clearCache, even while their page is detached
     * from the pager.
     */
    private Map<Integer, GalleryV2ViewPagerItemView> cacheView = new LinkedHashMap<>();

    public GalleryV2ViewPagerAdapter(List<SlideTabItemModel> mAtitles, Map<String,ImageFirstTagModel> mMapData, GalleryV2SetInfo setInfo, GalleryV2Activity.ImageItemCallBack imageItemCallBack) {
        this.setInfo = setInfo;
        this.mAtitles = mAtitles;
        this.mMapData = mMapData;
        this.imageItemCallBack = imageItemCallBack;
    }

    public void clearCache(){
        if (cacheView != null) {
            cacheView.clear();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mAtitles != null ? mAtitles.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GalleryV2ViewPagerItemView view;
        if (cacheView == null || cacheView.get(position) == null) {
            String firstTag = mAtitles.get(position).firstTabName;
            view = new GalleryV2ViewPagerItemView(container.getContext(),setInfo,imageItemCallBack);
            // A tab name that is missing from the map passes null to setData.
            view.setData(mMapData.get(firstTag));
            cacheView.put(position, view);
        }else {
            view = cacheView.get(position);
        }
        // A cached view was removed from the container in destroyItem, which is what lets it be
        // added again here.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return  view;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

}
