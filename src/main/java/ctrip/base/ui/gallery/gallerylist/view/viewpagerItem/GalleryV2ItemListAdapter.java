package ctrip.base.ui.gallery.gallerylist.view.viewpagerItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.commoncomponent.R;
import ctrip.base.commoncomponent.util.ComponentApiProvideUtil;
import ctrip.base.ui.gallery.gallerylist.GalleryV2Activity;
import ctrip.base.ui.gallery.gallerylist.GalleryV2LogUtil;
import ctrip.base.ui.gallery.gallerylist.GalleryV2Util;
import ctrip.base.ui.gallery.gallerylist.model.GalleryV2ImageItem;
import ctrip.base.ui.gallery.gallerylist.model.GalleryV2SetInfo;
import ctrip.base.ui.gallery.gallerylist.view.RatioImageView;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.ImageResizeOptions;
import ctrip.foundation.util.DeviceUtil;

import java.util.List;

public class GalleryV2ItemListAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType; 0 means an unknown cell style, which gets an
     * EmptyViewHolder.
     */
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_TITLE = 2;
    private static final int TYPE_MORE = 3;
    private static final int TYPE_TIPS = 4;

    private static final int TYPE_HEADER = 5;


    private Context mContext;
    private List<GalleryV2ImageItem> mData;
    /**
     * Built once per adapter. Every image cell uses one placeholder for loading, failure and an
     * empty URL, caches to both disk and memory, and requests a square decode size of half the
     * screen width, such as 540x540 on a 1080px screen.
     */
    private DisplayImageOptions mImageOptions = initImageOptions();

    // click
    private ImageItemClickListener imageItemClickListener;

    private GalleryV2SetInfo setInfo;
    /**
     * Pixel height applied to header cells on each bind; setHeaderHeght only stores the new value
     * and triggers no rebind.
     */
    private int headerHeght;

    public interface ImageItemClickListener {
        public void onClickImage(String secondTag, int position,GalleryV2ImageItem item);

        public void onClickMore(String secondTag, int position);

        public void onClickTips(int position);
    }

    public GalleryV2ItemListAdapter(
            GalleryV2ViewPagerItemView galleryV2ViewPagerItemView, ImageItemClickListener imageItemClickListener,
            GalleryV2SetInfo setInfo, int headerHeght) {
        this.imageItemClickListener = imageItemClickListener;
        // Only the host view's context is kept; when that context is a GalleryV2Activity, image
        // clicks are logged.
        this.mContext = galleryV2ViewPagerItemView.getContext();
        this.setInfo = setInfo;
        this.headerHeght = headerHeght;
    }

    private DisplayImageOptions initImageOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        return builder.showImageForEmptyUri(R.drawable.common_galleryv2_image_load_default_d)
                .showImageOnFail(R.drawable.common_galleryv2_image_load_default_d)
                .showImageOnLoading(R.drawable.common_galleryv2_image_load_default_d)
                .cacheOnDisk(true).cacheInMemory(true)
                .setTapToRetryEnabled(false)
                .setImageResizeOptions(new ImageResizeOptions(DeviceUtil.getScreenWidth()/2, DeviceUtil.getScreenWidth()/2))
                .setScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();
    }

    public List<GalleryV2ImageItem> getData() {
        return mData;
    }

    @Override
    public int getItemCount() {
        // A null list before setData counts as empty, so RecyclerView asks for no positions in
        // that state.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each check calls equals on the constant, so a null cell style falls through to 0 instead
        // of throwing.
        GalleryV2ImageItem item = mData.get(position);
        if ("image_cell".equals(item.getCellStyleType())) {
            return TYPE_IMAGE;
        }
        if ("title_cell".equals(item.getCellStyleType())) {
            return TYPE_TITLE;
        }
        if ("more_cell".equals(item.getCellStyleType())) {
            return TYPE_MORE;
        }
        if ("tips_cell".equals(item.getCellStyleType())) {
            return TYPE_TIPS;
        }
        if ("image_header".equals(item.getCellStyleType())) {
            return TYPE_HEADER;
        }
        return 0;
    }

    public boolean isOneSpan(int position) {
        return !"image_cell".equals(mData.get(position).getCellStyleType());
    }

    // log
    private void logClickItem(GalleryV2ImageItem item) {
        // Logging needs the activity's base map, so clicks from any other context go unlogged.
        if (mContext instanceof GalleryV2Activity) {
            GalleryV2Activity activity = (GalleryV2Activity) mContext;
            GalleryV2LogUtil.itemClickLog(activity.getLogBaseMap(), item);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder arg0, final int position) {
        // The click listeners below capture this position, so they report the position as it was
        // at bind time.
        final GalleryV2ImageItem item = mData.get(position);
        if (arg0 instanceof ImageViewHolder) {
            ImageViewHolder holder = (ImageViewHolder) arg0;
            
            holder.imageBottomTagTv.setText(item.getCopyright());

            CtripImageLoader.getInstance().displayImage(item.smallUrl, holder.imageIv, mImageOptions);
            ((RatioImageView) holder.imageIv).setRatio(setInfo == null ? 1.0f : setInfo.getImageRatio());
            
            // The badge is set on every bind because recycled holders move between video and
            // non-video items.
            if (item.getImageType() == GalleryV2ImageItem.GalleryImageType.TYPE_VIDEO) {
                holder.imageTypeLayout.setVisibility(View.VISIBLE);
                holder.imageTypeIcon.setImageResource(R.drawable.common_gallery_video_type_icon);
            }else {
                holder.imageTypeLayout.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Rapid repeat taps are dropped before logging, so one tap gives at most one
                    // log entry and one callback.
                    if (GalleryV2Util.isFastDoubleClick()) {
                        return;
                    }
                    logClickItem(item);
                    // click
                    if (imageItemClickListener != null) {
                        imageItemClickListener.onClickImage(item.getClassB(), position, item);
                    }
                }
            });
        } else if (arg0 instanceof TitleViewHolder) {
            TitleViewHolder holder = (TitleViewHolder) arg0;
            String secondNumText = "";
            if (setInfo != null && setInfo.isShowSecondNum()) {
                // Counts above 9999 show as (9999+); for example, 12000 gives (9999+) and 42 gives
                // (42). No suffix is added when the set info is missing or does not ask for second
                // numbers.
                if (item.getAllCount() > 9999) {
                    secondNumText = "(9999+)";
                } else {
                    secondNumText = "(" + item.getAllCount() + ")";
                }
            }
            String titileText = item.getClassB()+secondNumText;
            holder.imageTitleTv.setText(titileText);
        } else if (arg0 instanceof MoreViewHolder) {
            MoreViewHolder holder = (MoreViewHolder) arg0;
            String text = "";
            // The remaining count uses the same 9999+ cap inside the fixed label; unlike image
            // cells, this click has no double-tap guard.
            if (item.getLeftCount() > 9999) {
                text = "9999+";
            } else {
                text = item.getLeftCount() + "";
            }
            holder.moreTextCountTv.setText("(余" + text + "张)");
            holder.moreTextTv.setText("查看更多");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // click
                    if (imageItemClickListener != null) {
                        imageItemClickListener.onClickMore(item.getClassB(), position);
                    }
                }
            });
        } else if (arg0 instanceof TipsViewHolder) {
            TipsViewHolder holder = (TipsViewHolder) arg0;
            if (setInfo != null) {
                // Without set info, the tips text is left as inflated.
                GalleryV2Util.setTextViewGoneIfEmpty(holder.bottomTipsTv, setInfo.getTipsText());
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imageItemClickListener != null) {
                        imageItemClickListener.onClickTips(position);
                    }
                    // The listener is told first and then the tips URL is opened if one is set, so
                    // both happen on the same tap.
                    if (setInfo != null && setInfo.getTipsUrl() != null) {
                        ComponentApiProvideUtil.openUrl(mContext,setInfo.getTipsUrl(),null);
                    }
                }
            });
        }else if (arg0 instanceof HeaderViewHolder) {
            HeaderViewHolder holder = (HeaderViewHolder) arg0;
            // Header cells only receive a height; their text view is sized to headerHeght pixels
            // and gets no text.
            holder.headerView.setHeight(headerHeght);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
        RecyclerView.ViewHolder holder = null;
        if (arg1 == TYPE_IMAGE) {
            holder = new ImageViewHolder(LayoutInflater.from(arg0.getContext()).inflate(
                    R.layout.common_view_galleryv2_item, arg0, false));
        } else if (arg1 == TYPE_TITLE) {
            holder = new TitleViewHolder(LayoutInflater.from(arg0.getContext()).inflate(
                    R.layout.common_view_galleryv2_item_title, arg0, false));
        } else if (arg1 == TYPE_MORE) {
            holder = new MoreViewHolder(LayoutInflater.from(arg0.getContext()).inflate(
                    R.layout.common_view_galleryv2_item_more, arg0, false));
        } else if (arg1 == TYPE_TIPS) {
            holder = new TipsViewHolder(LayoutInflater.from(arg0.getContext()).inflate(
                    R.layout.common_view_galleryv2_item_tips, arg0, false));
        } else if (arg1 == TYPE_HEADER) {
            holder = new HeaderViewHolder(LayoutInflater.from(arg0.getContext()).inflate(
                    R.layout.common_view_galleryv2_item_tips, arg0, false));
        }
        // Unknown view types get a bare TextView so that null is never returned, and
        // onBindViewHolder leaves it untouched.
        if (holder == null) {
            holder = new EmptyViewHolder(new TextView(mContext));
        }
        return holder;
    }

    /**
     * Only the list reference is replaced and nothing is notified, so a notify call is needed for
     * RecyclerView to show the change.
     */
    public void setData(List<GalleryV2ImageItem> data) {
        this.mData = data;
    }

    /**
     * Views of an image cell; imageTypeLayout is the view whose visibility toggles for video
     * items, and imageTypeIcon holds the badge drawable.
     */
    static class ImageViewHolder extends RecyclerView.ViewHolder {
        TextView imageBottomTagTv;
        ImageView imageIv;
        ImageView imageTypeIcon;
        View imageTypeLayout;

        public ImageViewHolder(View view) {
            super(view);
            this.imageBottomTagTv = (TextView) view.findViewById(R.id.gallery_item_image_bottom_tag_tv);
            this.imageIv = (ImageView) view.findViewById(R.id.gallery_item_image);
            this.imageTypeIcon = (ImageView) view.findViewById(R.id.gallery_item_image_type_icon_iv);
            this.imageTypeLayout = view.findViewById(R.id.gallery_item_image_type_icon_layout);
        }
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView imageTitleTv;

        public TitleViewHolder(View view) {
            super(view);
            this.imageTitleTv = (TextView) view.findViewById(R.id.gallery_item_title_tv);
        }
    }

    static class MoreViewHolder extends RecyclerView.ViewHolder {
        TextView moreTextTv;
        TextView moreTextCountTv;

        public MoreViewHolder(View view) {
            super(view);
            this.moreTextTv = (TextView) view.findViewById(R.id.gallery_item_more_tv);
            this.moreTextCountTv = (TextView) view.findViewById(R.id.gallery_item_more_count_tv);
        }
    }

    static class TipsViewHolder extends RecyclerView.ViewHolder {
        TextView bottomTipsTv;

        public TipsViewHolder(View view) {
            super(view);
            this.bottomTipsTv = (TextView) view.findViewById(R.id.gallery_item_bottom_tips_tv);
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerView;

        public HeaderViewHolder(View view) {
            super(view);
            this.headerView = (TextView) view.findViewById(R.id.gallery_item_bottom_tips_tv);
        }
    }

    static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void setHeaderHeght(int headerHeght) {
        this.headerHeght = headerHeght;
    }
}
