/*
 * Builds the cells of a RecyclerView grid for picking videos: an optional leading "take video"
 * icon cell, then one cell per VideoInfo in the list given to the constructor. The isHideTakeVideo
 * flag decides whether position 0 holds the icon cell. getItemCount, getItemViewType and
 * getRelPositionInListView all apply the same one-slot offset, so they must change together.
 * onCreateViewHolder inflates one layout per view type. onBindViewHolder sizes each cell to a
 * quarter of the window width, loads the thumbnail through CtripImageLoader and passes taps, with
 * the adapter position, to the registered OnItemClickListener.
 */
package ctrip.business.pic.album.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.commoncomponent.R;
import ctrip.base.commoncomponent.util.CCImageLoaderUtil;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.ImageResizeOptions;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.model.VideoInfo;
import ctrip.business.pic.album.utils.AlbumThemeUtils;
import ctrip.business.pic.album.utils.DensityUtils;
import ctrip.business.pic.album.utils.TimeUtils;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;

public class VideoGridAdapter extends RecyclerView.Adapter {
    /**
     * Tag for the two LogUtil.e calls made on every video cell bind.
     */
    private static final String TAG = "VideoGridAdapter";
    //视频列表
    private ArrayList<VideoInfo> videoList;
    private boolean isScrolling;
    /**
     * Thumbnail decode size in pixels, computed once in the constructor with the same formula as
     * itemSize in onBindViewHolder, so the decoded bitmap matches the cell it fills.
     */
    private int imageLoadResize = 0;
    private Context mContext;
    private OnItemClickListener mListener;
    private AlbumConfig albumConfig;
    /**
     * View types: getItemViewType returns them and onCreateViewHolder picks a layout by them.
     */
    private static final int VIEW_TYPE_ICON = 1;
    private static final int VIEW_TYPE_VIDEO = 2;
    /**
     * Icon-font glyph placed into the icon cell's IconFontView on every bind.
     */
    public static final String icon_video = "\uef88";//视频
    /**
     * When true there is no icon cell and adapter positions map straight onto videoList indices.
     */
    private boolean isHideTakeVideo;

    public VideoGridAdapter(Context context, ArrayList<VideoInfo> videoList, AlbumConfig config) {
        this.mContext = context;
        this.videoList = videoList;
        this.albumConfig = config;
        //单个item的尺寸
        imageLoadResize = DeviceUtil.getWindowWidth() / 4 - DensityUtils.px2dp(mContext, 3);

        // A null config counts as showing the take-video cell.
        isHideTakeVideo = config!=null ? config.isHideTakeVideo() : false;
    }


    /**
     * The position passed is the adapter position, not a videoList index; when the icon cell is
     * shown, index = position - 1.
     */
    public static interface OnItemClickListener {
        /**
         * Callback for when an item has been selected.
         */
        void onItemClick(View view, int position);
    }

    /**
     * Click handlers set in onBindViewHolder read mListener when the tap happens, so register the
     * listener before the grid is shown.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    //是否滑动
    public void setScrolling(boolean scrolling) {
        this.isScrolling = scrolling;
    }

    /**
     * 图片位置 转换相对postList的位置
     *
     * @param position
     * @return
     */
    private int getRelPositionInListView(int position) {
        // Example: with the icon cell shown, adapter position 3 maps to videoList index 2.
        // Position 0 is never passed here in that mode, because getItemViewType makes it the icon
        // cell.
        if (isHideTakeVideo) {
            return position;
        }
        return position - 1;
    }


    @Override
    public int getItemCount() {
        // Example: 10 videos give 10 cells when hidden, or 11 when the icon cell takes position 0.
        if (isHideTakeVideo) {
            return videoList.size(); //没有+1
        } else {
            return videoList.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isHideTakeVideo) {
            return VIEW_TYPE_VIDEO;
        }
        // The icon cell is only ever at position 0; every other position is a video.
        return position == 0 ? VIEW_TYPE_ICON : VIEW_TYPE_VIDEO;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        //单个item的尺寸，== imageLoadResize
        int itemSize = DeviceUtil.getWindowWidth() / 4 - DensityUtils.px2dp(mContext, 3);//刚好满屏 去除边距
        // Chooses the branch by holder class, which matches the view type because
        // onCreateViewHolder builds IconViewHolder only for VIEW_TYPE_ICON.
        if (holder instanceof IconViewHolder) {  //拍视频
            IconViewHolder iconViewHolder = ((IconViewHolder) holder);
            // The cast assumes the view found by id is the item root, laid out by a
            // GridLayoutManager. Any other parent's LayoutParams would throw ClassCastException.
            ViewGroup.MarginLayoutParams itemLayoutParams = (ViewGroup.MarginLayoutParams) ((GridLayoutManager.LayoutParams) iconViewHolder.pic_select_icon_layout.getLayoutParams());
            // Same width and height, so each cell is square. Four per row fill the window width,
            // e.g. 1080 px / 4 = 270 px less the px2dp margin.
            itemLayoutParams.width = itemSize;
            itemLayoutParams.height = itemSize;
            iconViewHolder.pic_select_icon_layout.setLayoutParams(itemLayoutParams);

            iconViewHolder.pic_select_icon.setText(icon_video);
            // Tints the glyph with the theme colour taken from albumConfig.
            AlbumThemeUtils.setTextViewThemeColor(albumConfig, iconViewHolder.pic_select_icon);
            //拍视频 图标点击监听
            iconViewHolder.pic_select_icon_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured at bind time, passed unchanged to the
                    // listener.
                    mListener.onItemClick(v, position);
                }
            });
        } else if (holder instanceof VideoHolder) {
            VideoHolder videoHolder = (VideoHolder) holder;
            //设置 width height
            ViewGroup.MarginLayoutParams itemLayoutParams = (ViewGroup.MarginLayoutParams) ((GridLayoutManager.LayoutParams) videoHolder.video_item_view.getLayoutParams());
            itemLayoutParams.width = itemSize;
            itemLayoutParams.height = itemSize;
            videoHolder.video_item_view.setLayoutParams(itemLayoutParams);
            //数据
            VideoInfo videoInfo = videoList.get(getRelPositionInListView(position));
            // -1 原因:实际列表item显示包含了拍照按钮
            LogUtil.e(TAG, "postVideoList info==" + videoInfo);
            LogUtil.e(TAG, "postVideoList getCreateTime==" + (videoInfo != null ? videoInfo.getCreateTime() : null));

            // A null entry skips all remaining binding, including the thumbnail and the click
            // listener.
            if (videoInfo != null) {
                //视频时长
                videoHolder.video_item_time.setText("" + TimeUtils.convertMillisecondsToTime(videoInfo.getDuration()));

                // 加载图片
                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                builder.showImageOnLoading(R.drawable.common_pic_loading_s);//设置图片在下载期间显示的图片
                builder.showImageForEmptyUri(R.drawable.common_pic_loading_s);//设置图片Uri为空或是错误的时候显示的图片
                builder.showImageOnFail(R.drawable.common_pic_loading_s);//设置图片加载/解码过程中错误时候显示的图片
                // Also decodes at 2 bytes per pixel instead of ARGB_8888's 4, halving bitmap
                // memory for the grid.
                builder.cacheInMemory(true).cacheOnDisk(true);//设置下载的图片缓存在内存和磁盘中
                builder.setBitmapConfig(Bitmap.Config.RGB_565);
                builder.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // No fade-in, so a thumbnail appears at once when it loads.
                builder.setFadeDuration(0);
                builder.setStaticImage(true);
                builder.setTapToRetryEnabled(false);
                //设置图片尺寸
                ImageResizeOptions resizeOptions = new ImageResizeOptions(imageLoadResize, imageLoadResize);
                builder.setImageResizeOptions(resizeOptions);
                DisplayImageOptions options = builder.build();


                // Passes the video file's path to the loader as a local image URL; the loader
                // produces what is shown in the cell.
                CtripImageLoader.getInstance().displayImage(CCImageLoaderUtil.getLocalImgUrl(videoInfo.getVideoPath()), videoHolder.video_item_image, options);

                //条目的点击监听
                videoHolder.video_item_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onItemClick(v, position);
                    }
                });

                //非生产环境显示时间信息
                if (Env.isProductEnv()) {
                    // The create and modified dates are hidden in production and shown in every
                    // other environment.
                    videoHolder.pic_select_time_layout.setVisibility(View.GONE);
                } else {
                    videoHolder.pic_select_time_layout.setVisibility(View.VISIBLE);
                    // Both dates go through TimeUtils.formatTimestampToDataStr with a fixed
                    // English prefix.
                    videoHolder.pic_select_create_time_tv.setText("Create:" + TimeUtils.formatTimestampToDataStr(videoInfo.getCreationDate()));
                    videoHolder.pic_select_modifi_time_tv.setText("Modified:" + TimeUtils.formatTimestampToDataStr(videoInfo.getModificationDate()));
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only the two known types, so the final null return is not
        // reached for this adapter's own positions.
        if (viewType == VIEW_TYPE_ICON) {
            View iconView = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_pic_select_icon, parent, false);
            return new IconViewHolder(iconView);
        }else if (viewType == VIEW_TYPE_VIDEO) {
            View videoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_pic_select_video_item, parent, false);
            return new VideoHolder(videoView);
        }
        return null;
    }


    /**
     * Holds the take-video cell: a RelativeLayout root that receives size and clicks, and the
     * IconFontView that shows the glyph.
     */
    private class IconViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout pic_select_icon_layout;
        private IconFontView pic_select_icon;

        IconViewHolder(View itemView) {
            super(itemView);
            pic_select_icon_layout = (RelativeLayout) itemView.findViewById(R.id.pic_select_icon_layout);
            pic_select_icon = (IconFontView) itemView.findViewById(R.id.pic_select_icon);
        }
    }



    /**
     * Holds the views of one video cell, looked up once by id so binding does no further
     * findViewById calls.
     */
    private class VideoHolder extends RecyclerView.ViewHolder {
        public RelativeLayout video_item_view;
        public ImageView video_item_image;
        public TextView video_item_time;

        /**
         * Container for the date fields, whose visibility onBindViewHolder toggles by environment.
         */
        public View pic_select_time_layout;
        public TextView pic_select_create_time_tv;
        public TextView pic_select_modifi_time_tv;
        public TextView pic_select_taken_time_tv;

        public VideoHolder(View itemView) {
            super(itemView);
            video_item_view = (RelativeLayout) itemView.findViewById(R.id.video_item_view);
            video_item_image = (ImageView) itemView.findViewById(R.id.video_item_image);
            video_item_time = (TextView) itemView.findViewById(R.id.video_item_time);

            pic_select_time_layout = itemView.findViewById(R.id.pic_select_time_layout);
            pic_select_create_time_tv = (TextView) itemView.findViewById(R.id.pic_select_create_time_tv);
            pic_select_modifi_time_tv = (TextView) itemView.findViewById(R.id.pic_select_modifi_time_tv);
            pic_select_taken_time_tv = (TextView) itemView.findViewById(R.id.pic_select_taken_time_tv);
        }
    }
}
