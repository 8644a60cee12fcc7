/*
 * Shows the currently selected images as thumbnails next to a ViewPager preview. add, remove and
 * resetItems keep mSelectImages and the RecyclerView notifications in step and scroll to the
 * affected item. Tapping a thumbnail asks the ItemPostionGeter to jump to the page for the image's
 * position field. isSelected compares that position with the pager's current item, but only when
 * the pager's adapter is a PicPreViewFragment.PreViewAdapter.
 */
package ctrip.business.pic.album.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ctrip.android.commoncomponent.R;
import ctrip.base.commoncomponent.util.CCImageLoaderUtil;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.pic.album.model.ImageInfo;
import ctrip.business.pic.album.ui.PicPreViewFragment;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PreViewSelectImageAdapter extends RecyclerView.Adapter<PreViewSelectImageAdapter.SelectImageHolder>{


    private ArrayList<ImageInfo> mSelectImages;
    private LayoutInflater mLayoutInflater;
    /**
     * recyclerView must be non-null because add and remove scroll it; itemPostionGeter may be
     * null, which disables jumping and selection checks.
     */
    public PreViewSelectImageAdapter(RecyclerView recyclerView,ViewPager viewPager,ItemPostionGeter itemPostionGeter){
        this.recyclerView=recyclerView;
        this.viewPager=viewPager;
        mSelectImages=new ArrayList<>();
        this.itemPostionGeter=itemPostionGeter;
    }

    /**
     * Returns false when the pager or getter is missing or the pager uses another adapter type.
     * Otherwise PreViewAdapter decides whether the given image position is the current page.
     */
    private boolean isSelected(int position){
        if(viewPager==null){
            return false;
        }
        if(itemPostionGeter==null){
            return false;
        }

        PagerAdapter pagerAdapter=viewPager.getAdapter();
        if(!(pagerAdapter instanceof PicPreViewFragment.PreViewAdapter)){
            return false;
        }
        PicPreViewFragment.PreViewAdapter preViewAdapter=(PicPreViewFragment.PreViewAdapter)pagerAdapter;
        return preViewAdapter.isCurrentItem(viewPager.getCurrentItem(),position);
    }

    /**
     * Appends the image even if it is already present, notifies only the new last index and
     * scrolls so the new thumbnail is visible.
     */
    public void add(ImageInfo imageInfo){
        mSelectImages.add(imageInfo);
        notifyItemInserted(mSelectImages.size()-1);
        recyclerView.scrollToPosition(mSelectImages.size()-1);
    }

    @Override
    public int getItemCount() {
        return mSelectImages.size();
    }

    private RecyclerView recyclerView;
    private ViewPager viewPager;
    private ItemPostionGeter itemPostionGeter;

    /**
     * 跳转到指定页面
     */
    public void jumpToPage(int position){
        if(itemPostionGeter!=null){
            itemPostionGeter.jumpToPage(position);
        }
    }

    /**
     * Uses equals-based lookup, so only the first match is removed, and an image not in the list
     * is a no-op. Removing index 3 scrolls to 2, removing index 0 stays at 0, and an emptied list
     * skips scrolling.
     */
    public void remove(ImageInfo imageInfo) {
        int realPosition = mSelectImages.indexOf(imageInfo);
        if (realPosition < 0) {
            return;
        }
        mSelectImages.remove(imageInfo);
        notifyItemRemoved(realPosition);
        if (mSelectImages.size() > 0) {
            recyclerView.scrollToPosition(realPosition > 0 ? realPosition - 1 : 0);
        }

    }

    /**
     * A null list is treated as empty, which clears the strip.
     */
    public void resetItems(List<ImageInfo> items) {
        mSelectImages.clear();
        if (items != null) {
            mSelectImages.addAll(items);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull SelectImageHolder holder, int position) {
        holder.bind(mSelectImages.get(position));
    }

    @NonNull
    @Override
    public SelectImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater is created from the first parent's context and then reused.
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(parent.getContext());
        }
        View view = mLayoutInflater.inflate(R.layout.pic_preview_select_item,parent,false);
        return new SelectImageHolder(view,this);
    }

    public static class SelectImageHolder extends RecyclerView.ViewHolder{

        private ImageView selectImageView;//选中的图片
        private ImageInfo bindItem;
        private PreViewSelectImageAdapter adapter;

        public SelectImageHolder(@NonNull View itemView,PreViewSelectImageAdapter adapter) {
            super(itemView);
            // Jumps using the bound image's own position field rather than the holder's adapter
            // position, and ignores taps while nothing is bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bindItem == null) {
                        return;
                    }
                    adapter.jumpToPage(bindItem.position);
                }
            });
            this.adapter = adapter;
            selectImageView=itemView.findViewById(R.id.pic_preview_select_image);
        }

        /**
         * Placeholders are transparent, and caching is memory-only, so preview thumbnails are not
         * written to disk.
         */
        private DisplayImageOptions getImageOptions(boolean isGif){

            DisplayImageOptions.Builder displayImageOptionsbuilder = new DisplayImageOptions.Builder();
            displayImageOptionsbuilder.showImageOnLoading(new ColorDrawable(Color.TRANSPARENT));
            displayImageOptionsbuilder.showImageForEmptyUri(new ColorDrawable(Color.TRANSPARENT));
            displayImageOptionsbuilder.showImageOnFail(new ColorDrawable(Color.TRANSPARENT));
            displayImageOptionsbuilder.cacheInMemory(true).cacheOnDisk(false);
            displayImageOptionsbuilder.setBitmapConfig(Bitmap.Config.RGB_565);
            displayImageOptionsbuilder.setTapToRetryEnabled(false);

            if (isGif) {
                // Animation is kept only for GIFs; all other types show a still image.
                displayImageOptionsbuilder.setStaticImage(false);
            }else{
                displayImageOptionsbuilder.setStaticImage(true);
            }
            return displayImageOptionsbuilder.build();
        }
        private  boolean isGif(ImageInfo imageInfo){
            // Case-insensitive substring test, so an imageType such as "image/GIF" counts as a
            // GIF.
            if(imageInfo==null||imageInfo.imageType==null){
                return false;
            }

            if(imageInfo.imageType.toLowerCase().contains("gif")){
                return true;
            }
            return false;
        }

        private void loadImage(ImageInfo imageInfo) {

            if (imageInfo == null) {
                return;
            }

            // Prefers allPath and falls back to thumbPath, the reverse of the grid's order; a
            // non-empty editPath overrides both.
            String path = imageInfo.allPath;
            //优先使用原图
            if (StringUtil.emptyOrNull(path)) {
                path = imageInfo.thumbPath;
            }

            if(!TextUtils.isEmpty(imageInfo.editPath)){
                path = imageInfo.editPath;
            }

            CtripImageLoader.getInstance().displayImage(CCImageLoaderUtil.getLocalImgUrl(path), selectImageView, getImageOptions(isGif(imageInfo)));
        }

        public void bind(ImageInfo imageInfo){
            // bindItem is assigned before the null check, so binding null clears the previous item
            // and makes later clicks no-ops.
            bindItem = imageInfo;


            if (imageInfo == null){
                return;
            }
            loadImage(imageInfo);
        }

        public boolean isSelected(){
            if(bindItem==null){
                return false;
            }

            // Delegates to the adapter using the image's stored position, so the result follows
            // the ViewPager's current page.
            return adapter.isSelected(bindItem.position);
        }

    }

    public interface ItemPostionGeter {
        int getPositionInListView(int position);
        void jumpToPage(int position);
    }
}
