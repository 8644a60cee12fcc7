/*
 * Fills a photo-picker grid with an optional leading camera cell followed by one square cell per
 * ImageInfo, each with selection badges, a "limit reached" overlay and click callbacks to an
 * ItemClickListener. Whether the camera cell exists is read once from AlbumConfig in the
 * constructor, and getItemCount, getItemViewType and getRelPositionInListView all shift by one
 * position when it is shown. Images load through CtripImageLoader with one shared options object
 * sized to a quarter of the window width. Click handlers call mListener with no null check, so
 * setItemClickListener must be called before the user can tap a cell.
 */
package ctrip.business.pic.album.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.commoncomponent.R;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.ImageResizeOptions;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.model.ImageInfo;
import ctrip.business.pic.album.utils.AlbumThemeUtils;
import ctrip.business.pic.album.utils.DensityUtils;
import ctrip.business.pic.album.utils.TimeUtils;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.util.ArrayList;

public class ImageGridAdapter extends RecyclerView.Adapter {
    /**
     * The two type values only need to differ from each other; onCreateViewHolder returns null for
     * any other value.
     */
    private static final int VIEW_TYPE_ICON = 17;// 拍照入口
    private static final int VIEW_TYPE_IMG = 18;// 图片
    /**
     * Glyph text placed in the camera cell's IconFontView.
     */
    public static final String icon_camera = "\uef87";


    private static final String TAG = "ImageGridAdapter";

    /**
     * Never null; notifyData replaces its contents rather than the list itself.
     */
    private ArrayList<ImageInfo> mList = new ArrayList<>();
    private ItemClickListener mListener;
    private Context mContext;
    private DisplayImageOptions displayImageOptions;
    private AlbumConfig albumConfig;
    private Drawable mLoadingDrawable;
    //图片为空时显示的图片（DisplayImageOptions.Builder().showImageForEmptyUri(mEmptyUrlDrawable).build()）
    private Drawable mEmptyUrlDrawable;
    //图片加载失败时显示的图片(new DisplayImageOptions.Builder().showImageOnFail(mFailedDrawable).build())
    private Drawable mFailedDrawable;

    /**
     * Set only in the constructor; stays false when albumConfig is null, so the camera cell is
     * then shown.
     */
    private boolean isHideTakePhoto;

    /**
     * mContext must be assigned before initDisplayImageOptions runs, because that method reads
     * resources through it.
     */
    public ImageGridAdapter(Context context, AlbumConfig albumConfig) {
        if (albumConfig != null) {
            isHideTakePhoto=albumConfig.isHideTakePhoto();
        }
        mContext = context;
        this.albumConfig = albumConfig;
        initDisplayImageOptions();
    }

    /**
     * Maps an adapter position to an index in mList. With the camera cell shown, position 3 maps
     * to index 2; position 0 would map to -1, but that position is the camera cell and never binds
     * an image.
     */
    private int getRelPositionInListView(int position){
        if(isHideTakePhoto){
            return position;
        }
        return position-1;


    }

    private void initDisplayImageOptions() {
        // Cell side is a quarter of the window width minus a small density-converted gap.
        // onBindViewHolder uses the same formula, so decoded bitmaps match the laid-out cell size.
        int imageWidth = DeviceUtil.getWindowWidth() / 4
                - DensityUtils.px2dp(mContext, 3);
        int imageHeight = imageWidth;

        DisplayImageOptions.Builder displayImageOptionsbuilder = new DisplayImageOptions.Builder();

        // The loading, empty and failed states all share one drawable, and it is loaded only on
        // the first call.
        if (mEmptyUrlDrawable == null) {
            mEmptyUrlDrawable = mContext.getResources().getDrawable(ctrip.android.commoncomponent.R.drawable.common_pic_loading_s);
            mFailedDrawable = mEmptyUrlDrawable;
            mLoadingDrawable = mEmptyUrlDrawable;
        }
        displayImageOptionsbuilder.showImageOnLoading(mLoadingDrawable);
        displayImageOptionsbuilder.showImageForEmptyUri(mEmptyUrlDrawable);
        displayImageOptionsbuilder.showImageOnFail(mFailedDrawable);
        displayImageOptionsbuilder.cacheInMemory(true).cacheOnDisk(true);
        // RGB_565 stores two bytes per pixel instead of four, which halves thumbnail memory but
        // drops alpha.
        displayImageOptionsbuilder.setBitmapConfig(Bitmap.Config.RGB_565);
        displayImageOptionsbuilder.setScaleType(ImageView.ScaleType.CENTER_CROP);
        displayImageOptionsbuilder.setFadeDuration(0);
        // Only a still frame is shown, so animated files appear static in the grid.
        displayImageOptionsbuilder.setStaticImage(true);
        displayImageOptionsbuilder.setTapToRetryEnabled(false);
        // Decoding is downscaled to the cell size, so large photos are not decoded at full
        // resolution for small cells.
        displayImageOptionsbuilder.setImageResizeOptions(new ImageResizeOptions(imageWidth, imageHeight));
        displayImageOptions = displayImageOptionsbuilder.build();
    }

    /**
     * 文件是否存在
     */
    public boolean fileIsExists(String strFile) {
        // Returns false for a missing file and also for any exception. For example, a null path
        // makes the File constructor throw, and the method then returns false instead of
        // propagating the error.
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public int getItemCount() {
        // One extra slot when the camera cell is shown, so an empty list still yields one cell.
        if(isHideTakePhoto){
            return mList.size();
        }else{
            return mList.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(isHideTakePhoto){
            return VIEW_TYPE_IMG;
        }else{

            return position == 0 ? VIEW_TYPE_ICON : VIEW_TYPE_IMG;
        }

    }

    /**
     * A null list is ignored and the old contents stay. Otherwise the old range is announced as
     * removed and the new items are copied into mList, so later changes to the caller's list do
     * not affect the grid until notifyData is called again.
     */
    public void notifyData(ArrayList<ImageInfo> list) {
        if (list != null) {
            int size = mList.size();
            mList.clear();
            this.notifyItemRangeRemoved(0, size);
            mList.addAll(list);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        // Recomputed on every bind with the same formula as initDisplayImageOptions, so cells
        // track the current window width.
        int imageWidth = DeviceUtil.getWindowWidth() / 4
                - DensityUtils.px2dp(mContext, 3);

        if (viewHolder instanceof IconViewHolder) {

            IconViewHolder holder = (IconViewHolder) viewHolder;

            // The cast assumes the RecyclerView is laid out by a GridLayoutManager; any other
            // layout manager's params would throw ClassCastException.
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) holder.pic_select_icon_layout.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = imageWidth;
            holder.pic_select_icon_layout.setLayoutParams(layoutParams);

            holder.pic_select_icon.setText(icon_camera);
            AlbumThemeUtils.setTextViewThemeColor(albumConfig, holder.pic_select_icon);
            holder.pic_select_icon.setTextColor(albumConfig.getThemecolor());

            // 拍照事件
            holder.pic_select_icon_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time and is the adapter position, not an
                    // mList index.
                    mListener.doCamera(position, v);
                }
            });
        } else if (viewHolder instanceof RecyclerHolder) {
            RecyclerHolder holder = (RecyclerHolder) viewHolder;

            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) holder.pic_select_root_layout.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = imageWidth;
            holder.pic_select_root_layout.setLayoutParams(layoutParams);

            LogUtil.e(TAG, "images position==" + position);

            // Converted to an mList index, because adapter positions include the camera-cell
            // offset.
            ImageInfo imageInfo = mList.get(getRelPositionInListView(position));
            if (imageInfo != null) {

                int picId = imageInfo.id;
                // A negative id aborts binding with a RuntimeException instead of showing the
                // cell.
                if (picId < 0) {
                    throw new RuntimeException("the pic id is not num");
                }
                String path = imageInfo.thumbPath;

                LogUtil.e(TAG, "images thumbPath==" + path);


                // 图片设置
                if (albumConfig.getMaxCount() == 1) {
                    holder.pic_select_pic_panel.setVisibility(View.GONE);
                } else {
                    holder.pic_select_pic_panel.setVisibility(View.VISIBLE);

                    // Selected cells show their pick order from getSelectorNumber in a
                    // theme-coloured circle plus a mask; unselected cells show an empty bordered
                    // circle instead.
                    if (albumConfig.hasContains(imageInfo)) {
                        holder.pic_select_pic_unselect_imageview.setVisibility(View.GONE);
                        holder.pic_select_pic_num.setVisibility(View.VISIBLE);
                        AlbumThemeUtils.setCornerRadius(mContext, 100, albumConfig.getThemecolor(), holder.pic_select_pic_num);
                        LogUtil.e(TAG, "imageInfo.position=ImageGridAdapter=" + imageInfo.position);
                        LogUtil.e(TAG, "imageInfo.position=ImageGridAdapter albumConfig.getSelectorNumber(info)=" + albumConfig.getSelectorNumber(imageInfo));
                        holder.pic_select_pic_num.setText(albumConfig.getSelectorNumber(imageInfo) + "");

                        holder.pic_select_pic_selected_mask_view.setVisibility(View.VISIBLE);
                    } else {
                        holder.pic_select_pic_unselect_imageview.setVisibility(View.VISIBLE);
                        AlbumThemeUtils.setCornerRadiusAndBorder(mContext, 100, mContext.getResources().getColor(ctrip.android.commoncomponent.R.color.cc_black_alp_32), holder.pic_select_pic_unselect_imageview);
                        holder.pic_select_pic_num.setVisibility(View.GONE);
                        holder.pic_select_pic_selected_mask_view.setVisibility(View.GONE);
                    }
                }

                // When the number of checked images reaches getMaxCount, every unselected cell
                // gets the white overlay while selected cells stay clear. Below the limit, no cell
                // has the overlay.
                if (albumConfig.checkedImages.size() < albumConfig.getMaxCount()) {
                    holder.pic_select_pic_white_view.setVisibility(View.GONE);
                } else {
                    if (!albumConfig.hasContains(imageInfo)) {
                        holder.pic_select_pic_white_view.setVisibility(View.VISIBLE);
                    } else {
                        holder.pic_select_pic_white_view.setVisibility(View.GONE);
                    }
                }

                //优先使用缩略图
                if (StringUtil.emptyOrNull(path) || !fileIsExists(path)) {
                    path = imageInfo.allPath;
                }

                if(!TextUtils.isEmpty(imageInfo.editPath)){
                    path = imageInfo.editPath;
                }

                LogUtil.e(TAG, "images path==" + path);

                CtripImageLoader.getInstance().displayImage("file://" + path, holder.pic_select_pic_imgview, displayImageOptions, null);
                final String pathFinal = path;
                holder.pic_select_pic_imgview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The path passed on is the one actually displayed, which may be the
                        // edited or full image.
                        mListener.open(position, v, pathFinal);
                    }
                });
            }

            // The unselect circle and the panel both report select with the same adapter position,
            // so a tap on either toggles the same image.
            holder.pic_select_pic_unselect_imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mListener.select(position, v);
                }
            });

            holder.pic_select_pic_panel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.select(position, v);
                }
            });

            // The create, modified and taken timestamps are shown only outside the product
            // environment.
            if (Env.isProductEnv()) {
                holder.pic_select_time_layout.setVisibility(View.GONE);
            } else {
                holder.pic_select_time_layout.setVisibility(View.VISIBLE);
                holder.pic_select_create_time_tv.setText("Create:" + TimeUtils.formatTimestampToDataStr(imageInfo.createTime));
                holder.pic_select_modifi_time_tv.setText("Modif:" + TimeUtils.formatTimestampToDataStr(imageInfo.modifiedTime));
                holder.pic_select_taken_time_tv.setText("Taken:" + TimeUtils.formatTimestampToDataStr(imageInfo.dateTakenTime));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Row 0 inflates the camera layout only while the take-photo entry is visible, because
        // getItemViewType never returns VIEW_TYPE_ICON otherwise.
        if (viewType == VIEW_TYPE_ICON) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(ctrip.android.commoncomponent.R.layout.common_pic_select_icon, parent, false);
            return new IconViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_IMG) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(ctrip.android.commoncomponent.R.layout.common_pic_select_album_pic_item, parent, false);
            return new RecyclerHolder(itemView);
        } else {
            return null;
        }
    }


    /**
     * Holds the square camera cell and its icon glyph; both views are resized and themed in
     * onBindViewHolder.
     */
    private class IconViewHolder extends RecyclerView.ViewHolder {

        private IconFontView pic_select_icon = null;
        private RelativeLayout pic_select_icon_layout=null;

        IconViewHolder(View itemView) {
            super(itemView);
            pic_select_icon_layout=itemView.findViewById(R.id.pic_select_icon_layout);
            pic_select_icon = (IconFontView) itemView.findViewById(R.id.pic_select_icon);
        }
    }

    /**
     * 初始化控件
     */
    private class RecyclerHolder extends RecyclerView.ViewHolder {

        public FrameLayout pic_select_root_layout = null;

        public FrameLayout pic_select_pic_panel = null;

        public ImageView pic_select_pic_imgview = null;

        /**
         * Overlay shown on unselected cells once the selection limit is reached.
         */
        public View pic_select_pic_white_view = null;

        public TextView pic_select_pic_unselect_imageview = null;

        /**
         * Mask shown over a cell while its image is selected.
         */
        public View pic_select_pic_selected_mask_view;

        public TextView pic_select_pic_num;

        public View pic_select_time_layout;

        public TextView pic_select_create_time_tv;

        public TextView pic_select_modifi_time_tv;

        public TextView pic_select_taken_time_tv;


        private RecyclerHolder(View itemView) {
            super(itemView);

            pic_select_root_layout = (FrameLayout) itemView
                    .findViewById(R.id.pic_select_root_layout);
            pic_select_pic_panel = (FrameLayout) itemView
                    .findViewById(R.id.pic_select_pic_panel);

            pic_select_pic_imgview = (ImageView) itemView
                    .findViewById(R.id.pic_select_pic_imgview);


            pic_select_pic_white_view = itemView
                    .findViewById(R.id.pic_select_pic_white_view);

            pic_select_pic_selected_mask_view = itemView
                    .findViewById(R.id.pic_select_pic_selected_mask_view);

            pic_select_pic_unselect_imageview = (TextView) itemView
                    .findViewById(R.id.pic_select_pic_unselect_imageview);

            pic_select_pic_num=(TextView)itemView.findViewById(R.id.pic_select_pic_num);

            pic_select_time_layout=itemView.findViewById(R.id.pic_select_time_layout);
            pic_select_create_time_tv=itemView.findViewById(R.id.pic_select_create_time_tv);
            pic_select_modifi_time_tv=itemView.findViewById(R.id.pic_select_modifi_time_tv);
            pic_select_taken_time_tv=itemView.findViewById(R.id.pic_select_taken_time_tv);


        }
    }

    /**
     * All positions passed to these callbacks are adapter positions, which include the camera-cell
     * offset when it is shown.
     */
    public interface ItemClickListener {
        void open(int position, View view, String path);
        void select(int position, View view);
        void doCamera(int position, View view);
    }

    public void setItemClickListener(ItemClickListener listener) {
        mListener = listener;
    }

    public void setScrolling(boolean isScrolling) {
        this.isScrolling = isScrolling;
    }

    private boolean isScrolling;
}
