/*
 * Shows a grid of thumbnails for the ImageItem list passed in the launching intent, with a
 * CategoryContainer strip that picks which list the grid shows. Index 0 ("全部") always shows
 * mImages; other indexes look up mHashMap by category name. Tapping a thumbnail opens the
 * large-image gallery through Gallery. When that screen returns, onActivityResult restores the
 * image list, the selected category and the strip's scroll offset. Leaving by the back button or
 * back key returns mImages with RESULT_OK. The static categoryName is shared by all instances and
 * read again when a result arrives.
 */
package ctrip.base.ui.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.android.commoncomponent.R;
import ctrip.base.commoncomponent.util.CCImageLoaderUtil;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 小图集 Activity，按分类展示图片网格
 */
public class StorageGalleryActivity extends Activity implements View.OnClickListener {
    /**
     * Full image list: shown under category index 0, replaced by the list the large gallery
     * returns, and sent back on exit.
     */
    private ArrayList<ImageItem> mImages;
    /**
     * Result intent, filled only when the screen is left.
     */
    private Intent categoryIntent = new Intent();
    private TextView total;
    private GridView mGridView;
    private ImageAdapter mImageAdapter;
    private ArrayList<String> categories;
    private CategoryContainer mCategoryContainer;
    /**
     * Category name to its images; a lookup that misses shows a count of 0.
     */
    private HashMap<String, ArrayList<ImageItem>> mHashMap;
    /**
     * Static, so the last chosen category outlives this instance and is reused when a result
     * arrives without an index.
     */
    private static String categoryName;
    /**
     * Selected tab in the category strip; 0 is the "全部" tab.
     */
    private int mCategoryIndex;

    /**
     * 大图集可以切换到小图集，接收大图集回传的数据
     */
    @Override
    protected void  onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // A returned empty list closes the screen; otherwise the returned list becomes mImages.
        if(resultCode == Activity.RESULT_OK) {
            ArrayList<ImageItem> images = data.getParcelableArrayListExtra("gallery_images");
            if (images != null && images.size() == 0) {
                finish();
            } else {
                mImages = images;
            }
            Bundle extras = data.getExtras();
            String key = null;
            if (extras != null) {
                key = extras.getString("index");
            }
            String pickCategory = "全部";
            // Without an "index" extra the current category is kept: an empty, null or "全部" name
            // shows the full list, any other name is looked up in mHashMap.
            if (key == null) {
                //未回传分类索引，沿用当前分类
                String categoryName = StorageGalleryActivity.categoryName;
                //如果小图没变过,直接取mImages
                if ("".equals(categoryName) || categoryName == null ||  "全部".equals(categoryName)) {
                    total.setText("共" + mImages.size() + "张图片");
                    mImageAdapter.setData(mImages);
                } else {
                    ArrayList<ImageItem> list = mHashMap.get(StorageGalleryActivity.categoryName);
                    total.setText("共" + (list!= null ? list.size() : 0) + "张图片");
                    mImageAdapter.setData(list);
                }
                mCategoryContainer.setCategorys(categories, mCategoryIndex);
            } else {
                // The index arrives as a string and is parsed, so a non-numeric value throws
                // NumberFormatException. For example, index "2" with scrollX "120" shows the named
                // category's list, scrolls the strip to 120 and selects tab 2, while index "0"
                // shows all images and scrolls to 0.
                String index = extras.getString("index");
                String scrollX = "0";
                if (Integer.parseInt(index) == 0) {
                    total.setText("共" + mImages.size() + "张图片");
                    mImageAdapter.setData(mImages);
                } else {
                    pickCategory = extras.getString("categoryName");
                    scrollX = extras.getString("scrollX");
                    ArrayList<ImageItem> list = mHashMap.get(pickCategory);
                    total.setText("共" + (list!= null ? list.size() : 0) + "张图片");
                    mImageAdapter.setData(list);
                }
                mCategoryContainer.setScrollX(Integer.parseInt(scrollX));
                mCategoryContainer.setCategorys(categories, Integer.parseInt(index));
                // pickCategory is still "全部" when index was 0, so the static name and index stay
                // consistent.
                categoryName = pickCategory;
                mCategoryIndex = Integer.parseInt(index);
            }

        }
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The on-screen back button returns the same result as the back key.
        if (id == R.id.back_btn){
            categoryIntent.putParcelableArrayListExtra("gallery_images", mImages);
            setResult(RESULT_OK, categoryIntent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 记录统计埋点
        Gallery.logCode("C_PhotoBrowser_multi");
        Intent intent = getIntent();
        // Finishing and returning early skips setContentView, so no view is touched without data.
        if(intent == null){
            finish();
            return;
        }
        mImages = intent.getParcelableArrayListExtra("gallery_images");
        if(mImages == null || mImages.size() == 0){
            finish();
            return;
        }
        setContentView(R.layout.common_activity_storage_gallery);
        total = (TextView) findViewById(R.id.total);
        mGridView = (GridView) findViewById(R.id.grid);
        mImageAdapter = new ImageAdapter(StorageGalleryActivity.this, mImages);
        mGridView.setAdapter(mImageAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passing 0 for both animations turns off the transition.
                overridePendingTransition(0 ,0);
                // Hands over the full list, the tapped position, the strip's current scroll offset
                // and the selected index.
                Gallery.showStroageLargeImages(StorageGalleryActivity.this, mImages, position, mCategoryContainer.getScrollX(), mCategoryIndex);
                // Resetting the name to "全部" on tab 0 makes onActivityResult show the full list if
                // no index comes back.
                if (mCategoryIndex == 0) categoryName = "全部";
                Gallery.isShowGallaryFromLargeImage = false;
            }
        });
        mCategoryContainer = (CategoryContainer) findViewById(R.id.categoryContainer);
        categories = new ArrayList<String>();
        categories.add("全部");
        mHashMap = new HashMap<>();
        mCategoryContainer.setCategorys(categories, 0);
        // Each tab change stores the name and index, then swaps the adapter's data and the count
        // text.
        mCategoryContainer.setOnCategoryChangeListener(new CategoryContainer.OnCategoryChangeListener() {
            @Override
            public void onCategoryChange(String categoryNam, int index) {
                categoryName = categoryNam;
                mCategoryIndex = index;
                if(index == 0){
                    total.setText("共" + mImages.size() + "张图片");
                    mImageAdapter.setData(mImages);
                } else {
                    ArrayList<ImageItem> list = mHashMap.get(categoryNam);
                    total.setText("共" + (list == null ? 0 : list.size()) + "张图片");
                    mImageAdapter.setData(list);
                }
            }
        });
        // At this point the grid holds mImages, so its count equals that list's size.
        total.setText("共" + mGridView.getCount() + "张图片");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears static Gallery state once this screen is gone.
        Gallery.hybridShareDataList = null;
        Gallery.nativeShareDataSourceListener = null;
        Gallery.galleryBusinessCode = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key event counts, so holding the back key does not act twice.
        if((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0){
            categoryIntent.putParcelableArrayListExtra("gallery_images", mImages);
            setResult(RESULT_OK,categoryIntent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Caches the ImageView on a recycled cell so it is not looked up on every bind.
     */
    static class ViewHolder {
        ImageView imageView;
    }

    /**
     * 小图集的适配器
     */
    public static class ImageAdapter extends BaseAdapter {
        private ArrayList<ImageItem> items ;
        private LayoutInflater inflater;
        /**
         * One placeholder covers loading, empty URI and failure; images are cached in memory and
         * on disk, decoded as RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888) and
         * center-cropped.
         */
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.common_pic_loading_s)
                .showImageForEmptyUri(R.drawable.common_pic_loading_s)
                .showImageOnFail(R.drawable.common_pic_loading_s)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .setScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();

        ImageAdapter(Context context, ArrayList<ImageItem> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A null view means no cell to recycle, so one is inflated and tagged with its holder;
            // otherwise the holder comes from the tag.
            if (view == null) {
                view = inflater.inflate(R.layout.common_item_grid_image, viewGroup, false);
                holder = new ViewHolder();
                holder.imageView = (ImageView) view.findViewById(R.id.image);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The thumbnail URL comes from smallUrl, passed through getDestImgUrl before the
            // shared loader binds it to the cell.
            CtripImageLoader.getInstance().displayImage(CCImageLoaderUtil.getDestImgUrl(items.get(position).smallUrl), holder.imageView, options);
            return view;
        }

        /**
         * 刷新小图集时需要调用notify来刷新adapter
         * @param items 新的图片列表
         */
        public void setData(ArrayList<ImageItem> items) {
            // Replaces the list reference and notifies the grid, so the next layout rereads
            // getCount and getView.
            this.items = items;
            notifyDataSetChanged();
        }
    }
}
