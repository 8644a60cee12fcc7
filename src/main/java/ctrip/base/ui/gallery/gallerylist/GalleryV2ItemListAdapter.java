/*
 * Feeds a RecyclerView from a flat list of gallery items, where each item's cellStyleType string
 * picks one of five cell kinds: image, section title, "more" link, tips or header spacer.
 * getItemViewType turns each item into an int code. onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills it by checking the holder's class. Clicks on image, more and
 * tips cells go to the ImageItemClickListener with a class name or position, and tips clicks may
 * also open a URL. The item list, set info, header height and shared display options are read on
 * every bind, and isOneSpan tells image cells apart from all others.
 */
package ctrip.base.ui.gallery.gallerylist;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.commoncomponent.R;
import ctrip.base.commoncomponent.util.ComponentApiProvideUtil;
import ctrip.base.ui.gallery.gallerylist.model.GalleryV2ImageItem;
import ctrip.base.ui.gallery.gallerylist.model.GalleryV2SetInfo;
import ctrip.base.ui.gallery.gallerylist.view.RatioImageView;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.RoundParams;
import ctrip.foundation.util.DeviceUtil;

import java.util.List;

public class GalleryV2ItemListAdapter extends RecyclerView.Adapter{

    /**
     * Integer view-type codes returned by getItemViewType and matched in onCreateViewHolder; 0 is
     * reserved for unknown cell styles, which get an EmptyViewHolder.
     */
    private static final int imageCellType = 1;
    private static final int titleCellType = 2;
    private static final int moreCellType = 3;
    private static final int tipsCellType = 4;
    private static final int headerCellType = 5;
    /**
     * Indexed directly by position in getItemViewType, onBindViewHolder and isOneSpan, so those
     * need a non-null list and an in-range position.
     */
    private List<GalleryV2ImageItem> items;
    private ImageItemClickListener clickListener;
    private DisplayImageOptions displayOptions = createDisplayOptions();
    private boolean scrolling;
    private GalleryV2SetInfo setInfo;
    /**
     * When true, image clicks report classA and classB concatenated as the class name instead of
     * classB alone.
     */
    private boolean combineClasses;
    private Context context;
    /**
     * Pixel height given to header cells when they are bound.
     */
    private int headerHeight;

    /**
     * Only header cells bound after this call pick up the new height; cells already on screen keep
     * theirs until rebound.
     */
    public void setHeaderHeght(int height){
        headerHeight = height;
    }

    public interface ImageItemClickListener{
        void onClickImage(String className, int position, GalleryV2ImageItem item);
        void onClickMore(String className, int position);
        void onClickTips(int position);
        void onClickTitle(int position);
    }

    /**
     * The context of imageCallView is kept for the fallback empty cell and for opening the tips
     * URL.
     */
    public GalleryV2ItemListAdapter(GalleryV2ViewPagerItemView imageCallView,
                                    ImageItemClickListener clickListener,
                                    GalleryV2SetInfo setInfo,
                                    boolean combineClasses,
                                    int headerHeight) {
        this.clickListener = clickListener;
        context = imageCallView.getContext();
        this.setInfo = setInfo;
        this.combineClasses = combineClasses;
        this.headerHeight = headerHeight;
    }

    /**
     * Built once at field initialisation and shared by every image bind. One default drawable
     * covers an empty URI, a failure and loading, images are cached on disk and in memory,
     * tap-to-retry is off, images are center-cropped, and corners use a 4dp radius converted to
     * pixels.
     */
    private DisplayImageOptions createDisplayOptions() {
        return new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.common_galleryv2_image_load_default_d)
            .showImageOnFail(R.drawable.common_galleryv2_image_load_default_d)
            .showImageOnLoading(R.drawable.common_galleryv2_image_load_default_d)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .setTapToRetryEnabled(false)
                .setScaleType(ImageView.ScaleType.CENTER_CROP)
                .setRoundParams(new RoundParams(DeviceUtil.getPixelFromDip(4), 0, 0))
                .build();
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    /**
     * Replaces the list reference without notifying the RecyclerView, so the caller has to trigger
     * the refresh.
     */
    public void setData(List<GalleryV2ImageItem> items) {
        this.items = items;
    }

    public List<GalleryV2ImageItem> getData() {
        return this.items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if (viewType == imageCellType){
            holder = new ImageViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.common_view_galleryv2_item, parent, false));
        }
        else if (viewType == titleCellType){
            holder = new TitleViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.common_view_galleryv2_item_title, parent, false));
        }
        else if (viewType == moreCellType){
            holder = new MoreViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.common_view_galleryv2_item_more, parent, false));
        }

        else if (viewType == tipsCellType){
            holder = new TipsViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.common_view_galleryv2_item_tips, parent, false));
        }
        else if(viewType == headerCellType){
            // Header cells reuse the tips layout; its tips TextView acts as the spacer whose
            // height is set at bind time.
            holder = new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.common_view_galleryv2_item_tips, parent, false));
        }
        // A viewType outside the five codes, such as 0 from getItemViewType, leaves holder null,
        // and a bare TextView cell is returned so the RecyclerView never gets null.
        if (holder == null){
            return new EmptyViewHolder(new TextView(context));
        }
        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Read before the holder type is checked, so even empty cells need a valid index into
        // items.
        final GalleryV2ImageItem item = items.get(position);
        if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            imageViewHolder.tagText.setText(item.getCopyright());
            // The aspect ratio comes from setInfo, or 1 when no set info was given; the cast needs
            // the layout's image view to be a RatioImageView.
            CtripImageLoader.getInstance().displayImage(item.smallUrl, imageViewHolder.image, displayOptions);
            ((RatioImageView) imageViewHolder.image).setRatio(setInfo == null ? 1 : setInfo.getImageRatio());
            ((ImageViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured at bind time, so the listener gets the index
                    // this cell was last bound at.
                    if (clickListener != null) {
                        String className = item.getClassB();
                        if (combineClasses) {
                            // For example classA "A" and classB "B" give "AB".
                            className = item.getClassA() + item.getClassB();
                        }
                        clickListener.onClickImage(className, position, item);
                    }
                }
            });
       } else if (holder instanceof TitleViewHolder) {
           // The count suffix is added only when setInfo asks for it: allCount 12 gives classB
           // followed by (12), and anything above 9999 is capped as (9999+).
           String addString = "";
           if (null != setInfo && setInfo.isShowSecondNum()){
               if (item.getAllCount() > 9999){
                   addString = "(9999+)";
               }
               else {
                   addString = "("+ item.getAllCount()+")";
               }
           }
            String titleText = item.getClassB()+ addString;
            ((TitleViewHolder) holder).titleText.setText(titleText);
        }
       else if (holder instanceof MoreViewHolder){
           String countText = "";
           // Capped the same way as the title: leftCount 10500 shows 9999+ and 37 shows 37, then
           // the text is wrapped in a fixed label.
           if (item.getLeftCount() > 9999){
               countText = "9999+";
           }
           else {
               countText += item.getLeftCount();

           }
           ((MoreViewHolder) holder).countText.setText("(余"+ countText+"张)");
           ((MoreViewHolder) holder).moreText.setText("查看更多");
           ((MoreViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   if (clickListener != null){
                       // Reports classB alone, even when combineClasses is set.
                       clickListener.onClickMore(item.getClassB(),position);
                   }

               }
           });
        }
        else if(holder instanceof TipsViewHolder){
            // Without setInfo the tips text is left unchanged, so a recycled cell keeps whatever
            // text it had.
            if (null != setInfo){
                GalleryV2Util.setTextViewGoneIfEmpty(((TipsViewHolder)holder).tipsText, setInfo.getTipsText());
            }
           ( (TipsViewHolder)holder).itemView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // The listener call and the URL opening are independent: both run when a
                   // listener exists and a tips URL is set.
                   if (clickListener != null){
                       clickListener.onClickTips(position);
                   }
                  if (null != setInfo && null != setInfo.getTipsUrl()){
                      ComponentApiProvideUtil.openUrl(context, setInfo.getTipsUrl(), null);
                   }
               }
           });

        }
        else if(holder instanceof HeaderViewHolder){
            ((HeaderViewHolder)holder).headerText.setHeight(headerHeight);
            ((HeaderViewHolder)holder).itemView.setBackgroundColor(Color.parseColor("#f7f7f7"));

        }
    }

    @Override
    public int getItemViewType(int position) {
        // equals is called on the constant, so a null cellStyleType falls through to 0 without
        // throwing.
        GalleryV2ImageItem item = items.get(position);
        if ("image_cell".equals(item.getCellStyleType())) {
            return imageCellType;
        }
        else if ("title_cell".equals(item.getCellStyleType())){
            return titleCellType;
        }
        else if ("more_cell".equals(item.getCellStyleType())){
            return moreCellType;
        }
        else if ("tips_cell".equals(item.getCellStyleType())){
            return tipsCellType;
        }
        else if ("image_header".equals(item.getCellStyleType())){
            return headerCellType;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no positions are requested before setData is called.
        return items == null ? 0 : items.size();
    }

    /**
     * Answers true for every cell that is not an image cell, including unknown styles; only
     * image_cell items give false.
     */
    public boolean isOneSpan(int position) {
        if (!"image_cell".equals(items.get(position).getCellStyleType())){
            return true;
        }
        return false;
    }

    /**
     * Holders look up their views by id once at creation, so binding does no view lookups.
     */
    static class ImageViewHolder extends RecyclerView.ViewHolder {
        TextView tagText;
        ImageView image;

        public ImageViewHolder(View itemView) {
            super(itemView);
            tagText = (TextView) itemView.findViewById(R.id.gallery_item_image_bottom_tag_tv);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.gallery_item_title_tv);
        }
    }

    static class MoreViewHolder extends RecyclerView.ViewHolder {
        TextView moreText;
        TextView countText;
        public MoreViewHolder(View itemView) {
            super(itemView);
            moreText = (TextView) itemView.findViewById(R.id.gallery_item_more_tv);
            countText = (TextView) itemView.findViewById(R.id.gallery_item_more_count_tv);
        }
    }

    static class TipsViewHolder extends RecyclerView.ViewHolder {
        TextView tipsText;

        public TipsViewHolder(View itemView) {
            super(itemView);
            tipsText = (TextView) itemView.findViewById(R.id.gallery_item_bottom_tips_tv);
        }
    }
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.gallery_item_bottom_tips_tv);
        }
    }
    /**
     * Wraps the plain TextView made for unknown view types; onBindViewHolder has no branch for it,
     * so it stays blank.
     */
    static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
