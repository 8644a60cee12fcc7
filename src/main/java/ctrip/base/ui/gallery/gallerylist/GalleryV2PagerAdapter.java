/*
 * Supplies ViewPager pages, one for each key in keys, each a GalleryV2ViewPagerItemView filled
 * with the ImageFirstTagModel stored under that key. Pages are built lazily in instantiateItem and
 * kept in viewCache by position, so a page the pager destroys is only detached and later
 * reattached as is. Because getItemPosition always answers POSITION_UNCHANGED,
 * notifyDataSetChanged does not rebuild existing pages; clearCache drops cached views so later
 * instantiateItem calls build fresh ones.
 */
package ctrip.base.ui.gallery.gallerylist;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import ctrip.base.ui.gallery.gallerylist.model.GalleryV2SetInfo;
import ctrip.base.ui.gallery.gallerylist.model.ImageFirstTagModel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GalleryV2PagerAdapter extends PagerAdapter {

    private GalleryV2SetInfo setInfo;
    private List<String> keys;
    private Map<String, ImageFirstTagModel>  tagModels;
    private GalleryV2Activity.ImageItemCallBack callBack;
    /**
     * Keyed by page position; entries outlive destroyItem, so a revisited page reuses its view and
     * data.
     */
    private Map<Integer, GalleryV2ViewPagerItemView> viewCache = new LinkedHashMap<>();

    public GalleryV2PagerAdapter(List<String> keys,
                                 Map<String, ImageFirstTagModel>  tagModels,
                                 GalleryV2SetInfo setInfo
                        , GalleryV2Activity.ImageItemCallBack callBack
                                 ) {
        this.setInfo = setInfo;
        this.keys = keys;
        this.tagModels = tagModels;
        this.callBack = callBack;
    }

    public void clearCache(){
        if (viewCache != null){
            viewCache.clear();
        }
    }
    @Override
    public int getCount() {
        return keys != null ? keys.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GalleryV2ViewPagerItemView itemView;
        if (viewCache != null && viewCache.get(position) != null){
            itemView = viewCache.get(position);
        }
        else {
            String key = keys.get(position);
            // Marks the page whose key equals setInfo's all key; a null key is never treated as
            // the all page.
            Boolean isAll = key != null && key.equals(setInfo.getAllKey());
            itemView = new GalleryV2ViewPagerItemView(container.getContext(), setInfo, isAll, callBack);
            itemView.setData(tagModels.get(key));
            viewCache.put(position, itemView);
        }

        container.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the cached instance stays in viewCache for reuse.
        container.removeView((View)object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Existing pages are kept in place on notifyDataSetChanged.
        return POSITION_UNCHANGED;
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
