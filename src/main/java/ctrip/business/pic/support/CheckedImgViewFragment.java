/*
 * Shows a full-screen, swipeable preview of album images in which the user can mark or unmark each
 * image, with a title, a select badge and a done button that shows the selected count. Subclasses
 * supply the image list, the starting position, the selected list, the multi-pic fragment and a
 * view through abstract getters. onCreateView inflates the layout and calls initView, which reads
 * those getters and then calls initData to wire the listeners and the ViewPager. The fragment also
 * listens for page changes, and onPageSelected keeps mPosition, mNowImageInfo, isSelected and the
 * badge in step with the visible page. Each page's ImageView comes from getNowImageView, and two
 * nested DrawableLoadListener classes choose the scale type and fallback drawable when a load
 * starts, fails or completes.
 */
package ctrip.business.pic.support;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.map.R;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.listener.DrawableLoadListener;
import ctrip.business.pic.album.model.ImageInfo;
import ctrip.business.pic.picupload.ImagePicker;
import ctrip.business.pic.picupload.ImagePickerActivity;
import ctrip.common.util.DestFileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;

/**
 * The host activity must be an ImagePickerActivity, because initView casts getActivity() to that
 * type.
 */
public abstract class CheckedImgViewFragment extends Fragment implements ViewPager.OnPageChangeListener{
    private RelativeLayout single_pic_title_back;
    private ImageView single_pic_title_back_img;
    private TextView single_pic_tv_center_title = null;
    private TextView tv_single_select = null;
    private ImageView album_single_pic_select_btn = null;
    private TextView album_single_done_btn = null;
    private TextView album_single_count_text = null;
    private ViewPager album_single_img;
    private RelativeLayout album_single_pic_bottom;
    private RelativeLayout album_single_pic_select_panel;
    private DestMultiPicChoiceFragment mMultiPicChoiceFragment;
    /**
     * Filled from getImages() in initView; every page index, including mPosition, indexes into
     * this list.
     */
    private ArrayList<ImageInfo> mImageInfos;
    /**
     * Filled from getSelectImages(); an image's 1-based place in this list is the number shown on
     * the select badge.
     */
    private ArrayList<ImageInfo> mSelectImages;
    private ImageInfo mNowImageInfo;
    private View mSelectView;
    /**
     * Tracks whether mNowImageInfo is counted as selected; initData and onPageSelected set it from
     * list membership, and the select listener flips it.
     */
    private boolean isSelected = false;
    /**
     * Slots for the previous, current and next page views around mPosition, filled by initData;
     * slot 0 or slot 2 stays null when the start is the first or last image.
     */
    private ImageView[] mNowImageViews = new ImageView[3];
    private ImageView nowImageView;
    private int  mPosition;
    /**
     * Gates the done action; it is false whenever the selection is empty.
     */
    private boolean isClickAble = true;
    /**
     * Stays true until the first onPageSelected call; setDeleteImageView ignores moves while it is
     * true.
     */
    private boolean isFirstLoad = true;
    private FrameLayout album_single_pic_header;
    /**
     * Records whether the header and bottom bar are showing, so each tap on a page image can flip
     * both.
     */
    private boolean isHeadShow = true;
    private ImagePickerActivity pickerActivity;
    private ImageView leftImageView;
    private ImageView rightImageView;
    private int initFlag = 0;
    private ImageView deleteImageView;
    /**
     * The adapter attaches this to every page image, so one tap on a picture hides the header and
     * bottom bar and the next tap shows them again.
     */
    private View.OnClickListener showTitleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isHeadShow) {
                isHeadShow = false;
                album_single_pic_bottom.setVisibility(View.GONE);
                album_single_pic_header.setVisibility(View.GONE);
            } else {
                isHeadShow = true;
                album_single_pic_bottom.setVisibility(View.VISIBLE);
                album_single_pic_header.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 获取当前页面展现的图片，也就是position为p的图片
     * @param p
     */
    public void getBestImageView(int p) {
        //获取展现图片
        ImageView nowImageView = getNowImageView(p);
        // Comparing the stored mPosition with p picks a slot. If p is above mPosition, slot 2 is
        // used; if below, slot 0; if equal, slot 1. Slot 1 is first overwritten with the fresh
        // view built above, and it is also used when the neighbour slot is null. Example:
        // mPosition 3, p 4, slot 2 set, so the large image loads into slot 2.
        if (mPosition < p) {
            //如果新的p大于mPosition，说明是向右划动
            //展现左中右三张图片的中间一张
            mNowImageViews[1] =  nowImageView;
            if (mNowImageViews[2] != null) {
                nowImageView = mNowImageViews[2];
            } else {
                nowImageView = mNowImageViews[1];
            }
        } else if (mPosition > p) {
            mNowImageViews[1] =  nowImageView;
            if (mNowImageViews[0] != null) {
                nowImageView = mNowImageViews[0];
            } else {
                nowImageView = mNowImageViews[1];
            }
        } else {
            //如果未滑动，说明是第一次加载，展现中间一张图片
            nowImageView = mNowImageViews[1];
        }
        // Loads the full-size allPath with no placeholder drawables. RGB_565 uses two bytes per
        // pixel instead of the four used by ARGB_8888, which halves bitmap memory for large
        // pictures.
        String url = DestFileUtil.getImgUrl(mImageInfos.get(p).allPath);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(null)
                .showImageForEmptyUri(null)
                .showImageOnFail(null)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .build();
        LargeImgLoadingListener mImgLoadingListener = new LargeImgLoadingListener();
        ImageLoaderHelper.displayImage(url, nowImageView, options, mImgLoadingListener);
    }

    /**
     * Toast text shown when a new selection would exceed the limit; with getMaxPicNum() of 9, the
     * number 9 is embedded in the message.
     */
    public String getMaxTip() {
        return "最多可上传" + getMaxPicNum() + "张照片";
    }

    /**
     * Builds a new FIT_CENTER ImageView for index p and starts an asynchronous load. The view is
     * returned before the image arrives, and SmallImgLoadingListener swaps in the loading or
     * fallback drawable meanwhile.
     */
    public ImageView getNowImageView(int p) {
        ImageInfo info = mImageInfos.get(p);
        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String url = info.allPath;
        // A null or empty allPath falls back to thumbPath.
        if (StringUtil.emptyOrNull(url)) {
            url = info.thumbPath;
        }
        SmallImgLoadingListener mImgLoadingListener = new SmallImgLoadingListener();
        // Cached in memory only, not on disk.
        ImageLoaderHelper.displayImage(DestFileUtil.getImgUrl(url), imageView,
                new DisplayImageOptions.Builder()
                        .showImageOnLoading(com.ctrip.implus.kit.R.drawable.common_icon_dialog_loading_center)
                        .showImageForEmptyUri(R.drawable.common_pic_loading_s)
                        .showImageOnFail(R.drawable.common_pic_loading_s)
                        .cacheInMemory(true)
                        .cacheOnDisk(false)
                        .setBitmapConfig(Bitmap.Config.RGB_565)
                        .build(),
                mImgLoadingListener);
        return imageView;
    }
    /**
     * Sources read once in initView. The title total comes from getImageCount(), while the pager's
     * page count comes from the size of this list.
     */
    public abstract ArrayList<ImageInfo> getImages();

    public abstract int getImagePosition();

    public abstract ArrayList<ImageInfo> getSelectImages();

    public abstract int getImageCount();

    public abstract int getMaxPicNum();

    public abstract DestMultiPicChoiceFragment getMultiPicFragment();

    /**
     * Declared abstract here, replacing Fragment's own root-view getter. The subclass's result is
     * kept as mSelectView and is passed to the multi-pic fragment on each select toggle.
     */
    @Override
    public abstract View getView();

    /**
     * Returns the 1-based index of info in mSelectImages; for example, the third selected image
     * gives "3". An image that is not in the list gives "0", because indexOf returns -1.
     */
    public String getSelectorNumber(ImageInfo info) {
        int num = mSelectImages.indexOf(info) + 1;
        return String.valueOf(num);
    }

    /**
     * Example: p = 2 with getImageCount() of 10 gives the preview prefix followed by 3/10.
     */
    public String getTitleText(int p) {
        return "预览" + (p + 1) + "/" + getImageCount();
    }

    /**
     * Requires initView to have set mImageInfos, mPosition, mSelectImages and
     * mMultiPicChoiceFragment first. It syncs the header and bottom bar with the current
     * selection, registers the click listeners, prebuilds the neighbour views and finally attaches
     * the adapter.
     */
    public void initData() {
        mNowImageInfo = mImageInfos.get(mPosition);
        // Only the selected case changes the badge here; nothing is changed at this point for an
        // unselected image.
        if (mSelectImages.contains(mNowImageInfo)) {
            tv_single_select.setVisibility(View.VISIBLE);
            tv_single_select.setText("" + getSelectorNumber(mNowImageInfo));
            album_single_pic_select_btn.setVisibility(View.GONE);
            isSelected = true;
        }
        single_pic_tv_center_title.setText(getTitleText(mPosition));
        if (mSelectImages != null) {
            // An empty selection hides the count, greys the done text and disables the done
            // action. Otherwise the count is shown and the text uses the accent colour.
            if (mSelectImages.size() == 0) {
                album_single_count_text.setText("");
                album_single_count_text.setVisibility(View.GONE);
                album_single_done_btn.setTextColor(Color.parseColor("#888888"));
            } else {
                album_single_count_text.setVisibility(View.VISIBLE);
                album_single_count_text.setText("" + mSelectImages.size());
                album_single_done_btn.setTextColor(Color.parseColor("#099fde"));
            }
            //init up done button see have select img or not
            if (mSelectImages.size() == 0) {
                isClickAble = false;
            }
        }

        // Shared by the check button and its surrounding panel. It toggles only when isSelected
        // and list membership agree, and the toggle goes through the multi-pic fragment with
        // mSelectView and mPosition. This listener never edits mSelectImages itself, so the counts
        // below read whatever that call left in the list.
        View.OnClickListener selectListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Size before the toggle, used at the end to detect a drop from the maximum.
                int lastSelectNumber = mSelectImages.size();
                if (isSelected && mSelectImages.contains(mNowImageInfo)) {
                    isSelected = false;
                    tv_single_select.setVisibility(View.GONE);
                    album_single_pic_select_btn.setVisibility(View.VISIBLE);
                    mMultiPicChoiceFragment.setItemClickListener(null, mSelectView, mPosition);
                } else if (!isSelected && !mSelectImages.contains(mNowImageInfo)) {
                    // Before a select, an unsupported format or a full selection each shows a
                    // toast and returns without changing any state.
                    if (!ImagePicker.isSupportImg(mNowImageInfo.allPath)) {
                        CommonUtil.showToast("暂不支持该图片格式，请选择其它图片");
                        return;
                    }
                    if (mSelectImages.size() >= getMaxPicNum()) {
                        CommonUtil.showToast(getMaxTip());
                        return;
                    }
                    isSelected = true;
                    mMultiPicChoiceFragment.setItemClickListener(null, mSelectView, mPosition);
                    tv_single_select.setVisibility(View.VISIBLE);
                    album_single_pic_select_btn.setVisibility(View.GONE);
                    tv_single_select.setText("" + getSelectorNumber(mNowImageInfo));
                }
                // Same refresh as in initData, except that a non-empty selection also turns the
                // done action back on.
                if (mSelectImages.size() == 0) {
                    album_single_count_text.setText("");
                    album_single_count_text.setVisibility(View.GONE);
                    album_single_done_btn.setTextColor(Color.parseColor("#888888"));
                } else {
                    album_single_done_btn.setTextColor(Color.parseColor("#099fde"));
                    album_single_count_text.setVisibility(View.VISIBLE);
                    album_single_count_text.setText("" + mSelectImages.size());
                }
                if (mSelectImages.size() == 0) {
                    isClickAble = false;
                } else {
                    isClickAble = true;
                }
                // Icon swap at the limit. With a maximum of 9, reaching 9 shows the unchecked
                // icon, and dropping from 9 to 8 restores the unselected icon. Any other count
                // leaves the icon as it is.
                if (mSelectImages.size() == getMaxPicNum()) {
                    album_single_pic_select_btn.setImageResource(android.bookingcar.zuchebao.R.drawable.common_img_pic_unchecked);
                } else if (mSelectImages.size() == getMaxPicNum() - 1 && lastSelectNumber == getMaxPicNum()) {
                    album_single_pic_select_btn.setImageResource(android.bookingcar.zuchebao.R.drawable.common_img_pic_unselected);
                }
            }
        };
        album_single_pic_select_btn.setOnClickListener(selectListener);
        album_single_pic_select_panel.setOnClickListener(selectListener);
        // Runs the multi-pic fragment's done action only when that fragment exists and something
        // is selected. The whole bottom bar, the button and the count all trigger it.
        View.OnClickListener doneClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMultiPicChoiceFragment != null && isClickAble) {
                    mMultiPicChoiceFragment.haveDoneAction(album_single_done_btn);
                }
            }
        };
        album_single_pic_bottom.setOnClickListener(doneClick);
        album_single_done_btn.setOnClickListener(doneClick);
        album_single_count_text.setOnClickListener(doneClick);


        // Prebuilds views for mPosition - 1, mPosition and mPosition + 1, skipping neighbours
        // outside the list. Example: position 0 of 5 fills slots 1 and 2 only.
        if (mPosition != 0) {
            mNowImageViews[0] = getNowImageView(mPosition - 1);
        }
        mNowImageViews[1] = getNowImageView(mPosition);
        if (mImageInfos.size() > mPosition + 1) {
            mNowImageViews[2] = getNowImageView(mPosition + 1);
        }
        // The adapter creates its own ImageView for each page rather than reusing the views in
        // mNowImageViews.
        album_single_img.setAdapter(new AlbumImgAdapter());
        album_single_img.addOnPageChangeListener(this);
        album_single_img.setCurrentItem(mPosition);
        album_single_img.setClickable(true);
    }

    /**
     * Binds the views and themes the header from pickerActivity.isWhiteTitle(). It then reads
     * every abstract getter before initData, which depends on them.
     */
    public void initView(View parent) {
        pickerActivity = (ImagePickerActivity) getActivity();
        album_single_pic_header = (FrameLayout) parent.findViewById(android.bookingcar.zuchebao.R.id.album_single_pic_header);
        single_pic_title_back = (RelativeLayout) parent.findViewById(android.bookingcar.zuchebao.R.id.single_pic_title_back);
        single_pic_title_back_img = (ImageView) parent.findViewById(android.bookingcar.zuchebao.R.id.single_pic_title_back_img);
        single_pic_tv_center_title = (TextView) parent.findViewById(android.bookingcar.zuchebao.R.id.single_pic_tv_center_title);
        tv_single_select = (TextView) parent.findViewById(android.bookingcar.zuchebao.R.id.tv_single_select);
        album_single_pic_select_btn = (ImageView) parent.findViewById(android.bookingcar.zuchebao.R.id.album_single_pic_select_btn);
        album_single_done_btn = (TextView) parent.findViewById(android.bookingcar.zuchebao.R.id.album_single_done_btn);
        album_single_count_text = (TextView) parent.findViewById(android.bookingcar.zuchebao.R.id.album_single_count_text);
        album_single_img = (ViewPager) parent.findViewById(android.bookingcar.zuchebao.R.id.album_single_img);
        album_single_pic_bottom = (RelativeLayout) parent.findViewById(android.bookingcar.zuchebao.R.id.album_single_pic_bottom);
        album_single_pic_select_panel = (RelativeLayout) parent.findViewById(android.bookingcar.zuchebao.R.id.album_single_pic_select_panel);
        if (!pickerActivity.isWhiteTitle()) {
            album_single_pic_header.setBackgroundColor(Color.parseColor("#099fde"));
            single_pic_title_back_img.setImageResource(R.drawable.common_btn_back_arrow);
            single_pic_tv_center_title.setTextColor(Color.parseColor("#ffffff"));
        } else {
            album_single_pic_header.setBackgroundColor(Color.parseColor("#ffffff"));
            single_pic_title_back_img.setImageResource(com.ctrip.implus.kit.R.drawable.common_btn_black_back);
            single_pic_tv_center_title.setTextColor(Color.parseColor("#000000"));
        }
        mImageInfos = getImages();
        mPosition = getImagePosition();
        mSelectImages = getSelectImages();
        mMultiPicChoiceFragment = getMultiPicFragment();
        mSelectView = getView();
        initData();
        single_pic_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes this fragment by its fixed tag through the activity's fragment manager.
                CtripFragmentExchangeController.removeFragment(pickerActivity.getSupportFragmentManager(), getTagName());
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null root, so the layout_ attributes on the layout's root element are
        // not resolved against a parent; initView runs before the view is returned.
        View parent = inflater.inflate(android.bookingcar.zuchebao.R.layout.common_gs_itinerary_album_single_pic, null);
        initView(parent);
        return parent;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageSelected(int p) {
        // Refreshes the title, the current info and the badge for the new page. Unlike initData,
        // it also clears the badge when the page is not selected.
        isFirstLoad = false;
        mPosition = p;
        single_pic_tv_center_title.setText(getTitleText(p));
        mNowImageInfo = mImageInfos.get(mPosition);
        if (mSelectImages.contains(mNowImageInfo)) {
            isSelected = true;
            album_single_pic_select_btn.setVisibility(View.GONE);
            tv_single_select.setVisibility(View.VISIBLE);
            tv_single_select.setText("" + getSelectorNumber(mNowImageInfo));
        } else {
            isSelected = false;
            album_single_pic_select_btn.setVisibility(View.VISIBLE);
            tv_single_select.setVisibility(View.GONE);
        }
    }

    /**
     * Fixed tag that the back button uses to find and remove this fragment.
     */
    public static String getTagName() {
        return "CheckedImgViewFragment";
    }

    /**
     * The page count follows mImageInfos. Each page is a fresh ImageView from getNowImageView that
     * is added straight to the pager and returned as the page key, which is why isViewFromObject
     * compares by identity.
     */
    public class AlbumImgAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mImageInfos.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView img = getNowImageView(position);
            img.setOnClickListener(showTitleListener);
            ((ViewPager) container).addView(img);
            return img;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            ((ViewPager) container).removeView((View) object);
            LogUtil.d("viewPagerTest", "delete " + object);

        }

    }

    /**
     * Picks the neighbour slot on the far side of the move: slot 0 when p is above mPosition, slot
     * 2 when p is below. Nothing changes when p equals mPosition, or before the first page
     * selection.
     */
    public void setDeleteImageView(int p) {
        if (mPosition < p && !isFirstLoad) {
            deleteImageView = mNowImageViews[0];
        } else if (mPosition > p && !isFirstLoad) {
            deleteImageView = mNowImageViews[2];
        }
    }

    /**
     * Reacts only to completion. A null or empty URI, or a null drawable, clears that URI from the
     * disk and memory caches and shows the state drawable; a real drawable is shown with
     * FIT_CENTER.
     */
    public class LargeImgLoadingListener implements DrawableLoadListener {

        private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;

        /**
         * -1 equals RES_EMPTY_IMAGE, so hasLoadingImg() is false and the default loading picture
         * is used until setImageStateRes sets a real id.
         */
        private int mDefStateRes = -1;
        public int RES_EMPTY_IMAGE = -1;

        private void cleanMemByUrl(String imageUri) {
            CtripImageLoader.getInstance().clearDiskCacheByUrl(imageUri);
            CtripImageLoader.getInstance().clearMemorycacheByUrl(imageUri);
        }

        private boolean hasLoadingImg() {
            return mDefStateRes != RES_EMPTY_IMAGE;
        }

        @Override
        public void onLoadingStarted(String imageUri, ImageView view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, ImageView view, Throwable failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, ImageView view, Drawable loadedImage) {
            if (view == null) {
                return;
            }
            if (StringUtil.emptyOrNull(imageUri) || loadedImage == null) {
                cleanMemByUrl(imageUri);
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                view.setImageResource(hasLoadingImg() ? mDefStateRes : R.drawable.common_pic_loading_s);
            } else {
                view.setVisibility(View.VISIBLE);
                view.setScaleType(mScaleType);
            }
        }

        public void setImageStateRes(int defStateRes) {
            this.mDefStateRes = defStateRes;
        }
    }


    /**
     * Shows the loading picture with CENTER_INSIDE as soon as loading starts, and again on failure
     * after clearing the caches. Unlike the large listener, a completion without a drawable does
     * not clear the caches.
     */
    public class SmallImgLoadingListener implements DrawableLoadListener {

        private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;

        private int mDefStateRes = -1;
        public int RES_EMPTY_IMAGE = -1;

        private void cleanMemByUrl(String imageUri) {
            CtripImageLoader.getInstance().clearMemorycacheByUrl(imageUri);
            CtripImageLoader.getInstance().clearDiskCacheByUrl(imageUri);
        }

        private boolean hasLoadingImg() {
            return mDefStateRes != RES_EMPTY_IMAGE;
        }

        @Override
        public void onLoadingStarted(String imageUri, ImageView view) {
            if (view == null) {
                return;
            }
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            view.setImageResource(R.drawable.common_pic_loading_s);
        }

        @Override
        public void onLoadingFailed(String imageUri, ImageView view, Throwable failReason) {
            if (view == null) {
                return;
            }
            // 清除本地图片文件，避免异常本地图片占用磁盘空间，并避免本片图片一直加载不出来
            cleanMemByUrl(imageUri);
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            view.setImageResource(hasLoadingImg() ? mDefStateRes : R.drawable.common_pic_loading_s);
        }

        @Override
        public void onLoadingComplete(String imageUri, ImageView view, Drawable loadedImage) {
            if (view == null) {
                return;
            }
            if (StringUtil.emptyOrNull(imageUri) || loadedImage == null) {
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                view.setImageResource(hasLoadingImg() ? mDefStateRes : R.drawable.common_pic_loading_s);
            } else {
                view.setVisibility(View.VISIBLE);
                view.setScaleType(mScaleType);
            }
        }

        public void setImageStateRes(int defStateRes) {
            this.mDefStateRes = defStateRes;
        }

        /**
         * Affects only the scale type applied after a successful load.
         */
        public void setLoadingCompleteScaleType(ImageView.ScaleType scaleType) {
            this.mScaleType = scaleType;
        }
    }

}
