/*
 * Shows one album's media as a three-column grid that fills page by page and lets the user mark
 * pictures, while the concrete subclass decides what taps do, the picture limit and the title
 * setup. initView takes the starting selection and album id from the subclass, builds the header
 * and grid, then schedules the first page load. After that, the scroll listener asks for the next
 * page whenever the grid comes to rest on its last cell. Loaded pages are appended to images, and
 * checkedImages holds the selection, matched by id, whose order gives the number drawn on each
 * checked cell. PAGE_INDEX, COUNT_NUM and isLoadingPage are shared by loadData and its callback to
 * limit and serialize requests.
 */
package ctrip.business.pic.support;

import android.bookingcar.zuchebao.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.ImageResizeOptions;
import ctrip.business.pic.album.core.AlbumManager;
import ctrip.business.pic.album.model.ImageInfo;
import ctrip.business.pic.album.task.IImageTaskCallback;
import ctrip.business.pic.album.utils.SpaceItemDecoration;
import ctrip.business.pic.picupload.ImagePickerActivity;
import ctrip.common.util.DestFileUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.util.ArrayList;

public abstract class DestBasePicChoiceFragment extends GSBaseFragment {
    private static final String TAG = "DestBasePicChoiceFragment";
    /**
     * Every media entry loaded so far, in page order; adapter positions index straight into this
     * list.
     */
    protected ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
    /**
     * The current selection; its order decides the number shown on a checked cell, and membership
     * is tested by ImageInfo id only.
     */
    protected ArrayList<ImageInfo> checkedImages = new ArrayList<ImageInfo>();

    protected RecyclerView album_pic_recycler;
    private TitleView mTitleInfoView;// 标题布局
    private SwipeRefreshLayout album_pic_refresh;

    protected RecyclerGridAdapter gridAdapter;
    private RelativeLayout album_pic_select_panel;
    protected BaseAlbumFragment baseAlbumFragment;
    private ImagePickerActivity pickerActivity;

    /**
     * Album passed to AlbumManager on every page request; set from getAlbumId() in initView.
     */
    private int albumId = 0;
    private int ALL_PAGE = 0;//总页数
    /**
     * Number of pages already received; it is both the page requested next and, times PAGE_NUM,
     * the count used to decide whether anything is left to load.
     */
    private int PAGE_INDEX = 0;//已经加载到第几页
    /**
     * Total reported by the last loadMedia callback; it is zero until the first page arrives, so
     * the first request passes the bound check in loadData (0 > 0 is false).
     */
    protected int COUNT_NUM = 0;//总数
    private int PAGE_NUM = 50;//解析每页数目
    private int mLastVisibleItemPosition;//最后一个可见item的位置
    /**
     * Set before a loadMedia request and cleared in its callback, so scroll events during a load
     * do not start a second request.
     */
    private boolean isLoadingPage = false;//是否有页面正在加载

    /**
     * 初始化View
     */
    @Override
    public View initView(View rootView, ViewGroup container, Bundle savedInstanceState) {
        // The rootView argument is not used; a freshly inflated layout takes its place and is what
        // gets returned.
        rootView = layoutInflater().inflate(R.layout.common_gs_itinerary_album_pic, null);
        pickerActivity = (ImagePickerActivity) getActivity();
        baseAlbumFragment = getPickerFragment();
        // The list is emptied, then replaced by the subclass's list when one is given, so
        // initTitleView below already sees the starting selection; from then on the field refers
        // to that same list object.
        checkedImages.clear();
        if (null != getSelectImgs()) {
            checkedImages = getSelectImgs();
        }
        albumId = getAlbumId();

        album_pic_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.album_pic_refresh);
        album_pic_recycler = (RecyclerView) rootView.findViewById(R.id.album_pic_recycler);

        // With no item animator, the frequent notifyDataSetChanged and notifyItemChanged calls
        // redraw cells in place rather than running change animations.
        album_pic_recycler.setItemAnimator(null);

        mTitleInfoView = new TitleView();
        // 标题布局
        mTitleInfoView.mCountTv = (TextView) rootView.findViewById(R.id.album_count_text);
        mTitleInfoView.album_pic_header = (RelativeLayout) rootView.findViewById(R.id.album_pic_header);
        mTitleInfoView.album_pic_title_back = (RelativeLayout) rootView.findViewById(R.id.album_pic_title_back);
        mTitleInfoView.album_pic_right = (RelativeLayout) rootView.findViewById(R.id.album_pic_right);
        mTitleInfoView.album_pic_title_back_img = (ImageView) rootView.findViewById(R.id.album_pic_title_back_img);
        mTitleInfoView.album_pic_center_title = (TextView) rootView.findViewById(R.id.album_pic_center_title);
        mTitleInfoView.album_pic_tip = (TextView) rootView.findViewById(R.id.album_pic_tip);
        mTitleInfoView.album_pic_right_text = (TextView) rootView.findViewById(R.id.album_pic_right_text);
        // The activity's isWhiteTitle flag picks one of two header themes: a coloured bar with
        // white text and arrow, or a white bar with black text and a dark back arrow.
        if (false == pickerActivity.isWhiteTitle()) {
            mTitleInfoView.album_pic_header.setBackgroundColor(Color.parseColor("#099fde"));
            mTitleInfoView.album_pic_title_back_img.setImageResource(ctrip.android.map.R.drawable.common_btn_back_arrow);
            mTitleInfoView.album_pic_center_title.setTextColor(Color.parseColor("#ffffff"));
            mTitleInfoView.album_pic_tip.setTextColor(Color.parseColor("#ffffff"));
            mTitleInfoView.album_pic_right_text.setTextColor(Color.parseColor("#ffffff"));
        } else {
            mTitleInfoView.album_pic_header.setBackgroundColor(Color.parseColor("#ffffff"));
            mTitleInfoView.album_pic_title_back_img.setImageResource(com.ctrip.implus.kit.R.drawable.common_btn_black_back);
            mTitleInfoView.album_pic_center_title.setTextColor(Color.parseColor("#000000"));
            mTitleInfoView.album_pic_tip.setTextColor(Color.parseColor("#000000"));
            mTitleInfoView.album_pic_right_text.setTextColor(Color.parseColor("#000000"));
        }
        mTitleInfoView.mChoiceDone = (TextView) rootView.findViewById(R.id.album_done_btn);
        //底部已选相册布局
        mTitleInfoView.mPicBottom = (RelativeLayout) rootView.findViewById(R.id.album_pic_bottom);
        // Created before initTitleView so that subclass code run from there can already use
        // gridAdapter.
        gridAdapter = new RecyclerGridAdapter(getActivity());

        mTitleInfoView.album_pic_center_title.setText(getDisplayName());

        initTitleView(mTitleInfoView);
        // Pull-to-refresh is switched off; more data only arrives through the scroll listener.
        album_pic_refresh.setEnabled(false);
        // Three columns, matching the one-third screen width used to resize thumbnails in
        // onBindViewHolder.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);

        album_pic_recycler.setLayoutManager(gridLayoutManager);
        album_pic_recycler.setAdapter(gridAdapter);
        album_pic_recycler.addItemDecoration(new SpaceItemDecoration(getActivity(), 5));
        album_pic_recycler.addOnScrollListener(monScrollListener);

        // The first page is requested 200 ms later through the title view's message queue rather
        // than inside initView; PAGE_INDEX is still 0 then, so page 0 is asked for.
        mTitleInfoView.album_pic_center_title.postDelayed(new Runnable() {
            @Override
            public void run() {

                loadData(PAGE_INDEX);
            }
        }, 200);

        return rootView;
    }

    public abstract void initTitleView(TitleView titleView);

    /**
     * Tells the adapter whether the list is moving, redraws everything once scrolling stops, and
     * calls loadData when the stop leaves the final cell visible.
     */
    private RecyclerView.OnScrollListener monScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (null != gridAdapter) {
                    gridAdapter.setScrolling(false);
                    gridAdapter.notifyDataSetChanged();
                }
            } else {
                if (null != gridAdapter) {
                    gridAdapter.setScrolling(true);
                }
            }
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                mLastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
            }

            LogUtil.e(TAG, "请求获取更多数据 mLastVisibleItemPosition==" + mLastVisibleItemPosition);
            LogUtil.e(TAG, "请求获取更多数据 gridAdapter==" + gridAdapter);
            // Example: with 50 items loaded, coming to rest with position 49 as the last visible
            // cell gives 49 + 1 == 50 and requests PAGE_INDEX; loadData itself drops the call if a
            // load is running or the bound is passed.
            if (null != gridAdapter && newState == RecyclerView.SCROLL_STATE_IDLE
                    && (mLastVisibleItemPosition + 1) == gridAdapter.getItemCount()) {
                LogUtil.e(TAG, "请求获取更多数据");
                loadData(PAGE_INDEX);
            }
        }
    };

    /**
     * Binds images to CheckedGridItemView cells and routes taps on each cell's parts to the
     * abstract open and select hooks.
     */
    public class RecyclerGridAdapter extends RecyclerView.Adapter {
        private Context mContext;
        private boolean isScrolling;

        public RecyclerGridAdapter(Context context) {
            mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerHolder(new CheckedGridItemView(mContext));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final RecyclerHolder recyclerHolder = (RecyclerHolder) holder;
            final CheckedGridItemView checkedGridItemView = ((CheckedGridItemView) recyclerHolder.itemView);

            // All three listeners capture the bind-time position and the cell view; the parent
            // argument is always null, so the subclass hooks receive null as their ViewGroup.
            recyclerHolder.mImgView.setOnClickListener(new GridItemSelectListener(position, checkedGridItemView, null));

            recyclerHolder.mSeclectBtn.setOnClickListener(new GridItemSelectListener(position, checkedGridItemView, null));

            recyclerHolder.album_pic_select_panel.setOnClickListener(new GridItemSelectListener(position, checkedGridItemView, null));
            int imageId = images.get(position).id;
            ImageInfo localFile = images.get(position);
            // A negative id stops binding with a RuntimeException.
            if (imageId < 0) {
                throw new RuntimeException("the pic id is not num");
            }
            final ImageView imageView = ((CheckedGridItemView) recyclerHolder.itemView).getImageView();
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String path = localFile.thumbPath;
            // The thumbnail path is used only when it is non-empty and the file exists; otherwise
            // the full image path is loaded instead.
            if (StringUtil.emptyOrNull(path)
                    || !fileIsExists(path)) {

                path = localFile.allPath;
            }
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageOnLoading(ctrip.android.map.R.drawable.common_pic_loading_s);
            builder.showImageForEmptyUri(ctrip.android.map.R.drawable.common_pic_loading_s);
            builder.showImageOnFail(ctrip.android.map.R.drawable.common_pic_loading_s);
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            // RGB_565 bitmaps resized to one third of the screen width in both directions keep
            // each grid bitmap small; memory and disk caching are on and the fade is disabled.
            builder.setBitmapConfig(Bitmap.Config.RGB_565);
            builder.setScaleType(ImageView.ScaleType.CENTER_CROP);
            builder.setFadeDuration(0);
            builder.setImageResizeOptions(new ImageResizeOptions(DeviceUtil.getScreenWidth() / 3, DeviceUtil.getScreenWidth() / 3));
            DisplayImageOptions options = builder.build();
            CtripImageLoadingListener listener = (CtripImageLoadingListener) AsyncImageLoaderHelper.getCtripImageLoadingListener();
            listener.setLoadingCompleteScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoaderHelper.displayImage(DestFileUtil.getImgUrl(path), imageView, options, listener);


            LogUtil.e(TAG, "images.get(position).id==" + images.get(position).id);
            LogUtil.e(TAG, "hasContains(images.get(position))==" + hasContains(images.get(position)));

            // Checked state comes from id membership in checkedImages, and the badge shows the
            // picture's 1-based rank there, so the second selected picture shows 2.
            if (hasContains(images.get(position))) { //判断是否包含当前点击照片
                ((CheckedGridItemView) recyclerHolder.itemView).setChecked(true);
                recyclerHolder.tv_selector.setText("" + getSelectorNumber(localFile));
            } else {
                ((CheckedGridItemView) recyclerHolder.itemView).setChecked(false);
            }

            // The select button image shows whether more pictures can still be added: below
            // getMaxPicNum() it uses the unselected icon, at or above it the other icon.
            if (checkedImages.size() < getMaxPicNum()) {
                recyclerHolder.mSeclectBtn.setImageResource(R.drawable.common_img_pic_unselected);
            } else {
                recyclerHolder.mSeclectBtn.setImageResource(R.drawable.common_img_pic_unchecked);
            }
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        private class RecyclerHolder extends RecyclerView.ViewHolder {
            public RelativeLayout album_pic_select_panel = null;
            public ImageView iv;
            public ImageView mImgView = null;
            public ImageView mSeclectBtn = null;
            public TextView tv_selector;

            private RecyclerHolder(View v) {
                super(v);
                album_pic_select_panel = (RelativeLayout) v.findViewById(R.id.album_pic_select_panel);
                mImgView = (ImageView) v.findViewById(R.id.img_view);
                mSeclectBtn = (ImageView) v.findViewById(R.id.album_pic_select_btn);
                tv_selector = (TextView) v.findViewById(R.id.tv_selector);
            }
        }

        public void setScrolling(boolean scrolling) {
            isScrolling = scrolling;
        }

        /**
         * Dispatches by clicked view id: the image goes to openItemClickListener, while the select
         * button and the select panel go to setItemClickListener.
         */
        private class GridItemSelectListener implements View.OnClickListener {
            private int mPosition;
            private View mView;
            private ViewGroup mParent;

            public GridItemSelectListener(int position, View view, ViewGroup parent) {
                mPosition = position;
                mView = view;
                mParent = parent;
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.img_view) {
                    openItemClickListener(mParent, mView, mPosition);
                } else if (v.getId() == R.id.album_pic_select_btn || v.getId() == R.id.album_pic_select_panel) {
                    setItemClickListener(mParent, mView, mPosition);
                }
            }
        }
    }

    /**
     * Requests one page of media for albumId and appends it to images in the callback, which also
     * raises PAGE_INDEX and stores the new total; callers pass PAGE_INDEX as the page.
     */
    private void loadData(int page) {
        LogUtil.e(TAG, "loadData page==" + page);
        // Bound check on items already requested: with PAGE_NUM 50 and PAGE_INDEX 2, cc is 100, so
        // a total of 80 stops here while a total of 100 still allows one more request.
        int cc = PAGE_INDEX * PAGE_NUM;
        if (cc > COUNT_NUM) return;//全部加载完了
        if (isLoadingPage) return;
        isLoadingPage = true;
        AlbumManager.getInstance().loadMedia(null, getActivity(), page, albumId,
                new IImageTaskCallback() {

                    @Override
                    public boolean needFilter(String path) {
                        return false;
                    }

                    @Override
                    public void postMedia(@Nullable ArrayList<ImageInfo> list, int count) {
                        LogUtil.e(TAG, "postMedia list.medias==" + (null == list ? 0 : list.size()));
                        isLoadingPage = false;
                        LogUtil.e(TAG, "postMedia count==" + count);

                        // The total is replaced on every callback, so a changed album size moves
                        // the bound used by the next loadData call.
                        COUNT_NUM = count;// 总数不一样了  加载的页数也不一样了
                        PAGE_INDEX++;
                        ALL_PAGE = COUNT_NUM / PAGE_NUM;//总页数
                        // A null list still counts as a received page, since PAGE_INDEX was
                        // already raised above.
                        if (null != list) {
                            images.addAll(list);
                        }
                        // A full refresh covers both the appended range and any selection badges.
                        gridAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * 刷新数据
     */
    public void reFreshData(ArrayList<ImageInfo> checkedImages) {
        // Redraws only the cells whose positions were recorded in ImageInfo.position; entries
        // still holding -1 are skipped.
        if (null != images) {
            for (ImageInfo imageInfo : checkedImages) {
                int position = imageInfo.position;
                if (position != -1) {
                    gridAdapter.notifyItemChanged(position);
                }
            }
        }
    }

    /**
     * 从已选列表中移除图片
     */
    public void removeImage(ImageInfo imageInfo) {
        // Entries are matched by id, not by object identity.
        for (int i = 0; i < checkedImages.size(); i++) {
            if (imageInfo.id == checkedImages.get(i).id) {
                checkedImages.remove(checkedImages.get(i));
            }
        }
    }

    public void reFreshData() {
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * 判断当前文件是否存在
     */

    public boolean fileIsExists(String strFile) {
        // Any exception while building or checking the File counts as missing, so onBindViewHolder
        // falls back to the full path.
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

    /**
     * 返回选中照片的坐标
     */
    public String getSelectorNumber(ImageInfo imageInfo) {
        // indexOf is 0-based, so 1 is added; a picture not in the selection gives -1 and therefore
        // the text "0".
        return String.valueOf(indexOf(imageInfo) + 1);
    }

    /**
     * 是否包含当前图片
     */
    public boolean hasContains(ImageInfo imageInfo) {
        // Linear scan by id; it runs at least once for every bound cell, so its cost grows with
        // the selection size.
        for (int i = 0; i < checkedImages.size(); i++) {
            if (imageInfo.id == checkedImages.get(i).id) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断当前imageInfo 处于第几位
     */
    public int indexOf(ImageInfo imageInfo) {
        // A null argument looks for a null entry in the selection instead of comparing ids; either
        // branch returns -1 when nothing matches.
        if (null == imageInfo) {
            for (int i = 0; i < checkedImages.size(); i++) {
                if (null == checkedImages.get(i)) {
                    return i;
                }
            }
        } else {
            for (int i = 0; i < checkedImages.size(); i++) {
                if (imageInfo.id == checkedImages.get(i).id) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 标题View
     */
    public class TitleView {
        /**
         * Filled by initView and handed to initTitleView, where the subclass can keep it to update
         * the count, done button and bottom bar.
         */
        public TextView mCountTv;
        public RelativeLayout album_pic_header;
        public RelativeLayout album_pic_title_back;
        public RelativeLayout album_pic_right;
        public ImageView album_pic_title_back_img;
        public TextView album_pic_center_title;
        public TextView album_pic_tip;
        public TextView album_pic_right_text;
        public TextView mChoiceDone;
        public RelativeLayout mPicBottom;
    }

    /**
     * Called for taps on a cell's image with the tapped position and cell view; the adapter always
     * passes null as parent.
     */
    public abstract void openItemClickListener(ViewGroup parent, View view, int position);

    /**
     * Called for taps on a cell's select button or select panel, with the same arguments as
     * openItemClickListener.
     */
    public abstract void setItemClickListener(ViewGroup parent, View view, int position);

    public abstract String getDisplayName();

    /**
     * Upper bound on the selection size; onBindViewHolder compares checkedImages against it to
     * choose the select icon.
     */
    public abstract int getMaxPicNum();

    public abstract ArrayList<ImageInfo> getImageContent();

    public abstract int getAlbumId();

    public abstract BaseAlbumFragment getPickerFragment();

    /**
     * May return null; initView then keeps the empty list it started with.
     */
    public abstract ArrayList<ImageInfo> getSelectImgs();
}
