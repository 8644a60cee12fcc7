/*
 * Shows a swipeable, full-screen viewer for the image list passed in the launching Intent, with a
 * title, an "n/total" counter and a description for the selected page. onCreate reads the images,
 * the start index and the category index, then wires a ViewPager to the nested ImageAdapter and
 * registers this activity as its page listener. A tap on an image calls back into onPhotoClick,
 * which fades the buttons and text in or out. Share reads the static share data held on Gallery,
 * and remove opens a confirmation dialog whose positive button deletes the image from mImages. The
 * back button and the back key both return the possibly shortened list with result code -1, the
 * value of RESULT_OK.
 */
package ctrip.base.ui.gallery;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.commoncomponent.R;
import ctrip.base.commoncomponent.util.CCImageLoaderUtil;
import ctrip.base.commoncomponent.util.ComponentApiProvideUtil;
import ctrip.base.component.dialog.CtripDialogExchangeModel;
import ctrip.base.component.dialog.CtripDialogManager;
import ctrip.base.component.dialog.CtripDialogType;
import ctrip.base.component.dialog.CtripHandleDialogFragmentEvent;
import ctrip.base.ui.gallery.uk.co.senab.photoview.PhotoView;
import ctrip.base.ui.gallery.uk.co.senab.photoview.PhotoViewAttacher;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.listener.DrawableLoadListener;
import ctrip.business.share.CTShare;
import ctrip.business.share.CTShareModel;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the page listener, as the click handler that tells the three buttons apart by view id,
 * and as the event handler for the remove confirmation dialog.
 */
public class StorageGalleryDetailActivity extends CtripBaseActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener, CtripHandleDialogFragmentEvent {
    private View mContentContainer;
    private LinearLayout linearLayout;
    /**
     * True while the buttons and text are hidden; onClick ignores every click while it is true.
     */
    private boolean mFullScreenMode = false;
    private Button mBackButton;
    private Button mShareButton, mRemoveButton;
    private TextView mTitleTextView, mPageNumTextView,
            mDescriptionTextView;
    private ImageAdapter mImageAdapter;
    /**
     * Result Intent reused by each exit path to return the current image list.
     */
    private Intent categoryIntent = new Intent();
    private Bundle bundle = new Bundle();
    // 上次查看的类型;
    private int categoryIndex = 0;
    private ArrayList<ImageItem> mImages;
    /**
     * Maps a category name to its images; onCreate creates it empty, so its lookup falls back to
     * mImages.
     */
    private HashMap<String, ArrayList<ImageItem>> mHashMap;
    private ViewPager mViewPager;
    private ScrollView mScrollView;
    /**
     * onCreate fills this with the single entry "全部", so categoryIndex from the Intent must be a
     * valid index into this list.
     */
    private ArrayList<String> categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without an Intent or with an empty image list the activity closes at once, so every
        // later method can assume mImages has at least one item.
        if (intent == null) {
            finish();
            return;
        }
        mImages = intent.getParcelableArrayListExtra("gallery_images");
        if (mImages == null || mImages.size() == 0) {
            finish();
            return;
        }
        int currentItem = intent.getIntExtra("gallery_index", 0);
        int scrollX = intent.getIntExtra("gallery_scrollx", 0);
        categoryIndex = intent.getIntExtra("gallery_category_index", 0);
        setContentView(R.layout.common_storage_activity_gallery_deatil);
        mBackButton = (Button) findViewById(R.id.back_btn);
        mShareButton = (Button) findViewById(R.id.icon_share);
        mRemoveButton = (Button) findViewById(R.id.icon_remove);
        linearLayout = (LinearLayout) findViewById(R.id.contentContainer);
        // With neither a hybrid nor a native share source there is nothing to share, so the share
        // button is hidden and the remove button is re-anchored to the right edge to take its
        // place.
        if (Gallery.hybridShareDataList == null && Gallery.nativeShareDataSourceListener == null) {
            mShareButton.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams)mRemoveButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mRemoveButton.requestLayout();
        }
        mContentContainer = findViewById(R.id.contentContainer);
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        categories = new ArrayList<String>();
        categories.add("全部");
        mHashMap = new HashMap<String, ArrayList<ImageItem>>();
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mTitleTextView = (TextView) findViewById(R.id.title);
        mPageNumTextView = (TextView) findViewById(R.id.page_num);
        mDescriptionTextView = (TextView) findViewById(R.id.description);

        mViewPager.setOnPageChangeListener(this);
        // The map is still empty here, so the lookup yields null and the adapter receives mImages
        // itself; removing an item from mImages therefore also removes it from the adapter's list.
        ArrayList<ImageItem> images = mHashMap.get(categories.get(categoryIndex));
        if (images == null) {
            images = mImages;
        }
        mImageAdapter = new ImageAdapter(this, images);
        mViewPager.setAdapter(mImageAdapter);
        mViewPager.setCurrentItem(currentItem);
        // ViewPager reports a selection only when the item changes, so a start index of 0 would
        // leave the title and counter unset unless onPageSelected is called directly.
        if (mViewPager.getCurrentItem() == 0) {
            onPageSelected(0);
        }
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setPageTransformer(true,new ZoomOutPageTransformer());
        int currentOrientation = getResources().getConfiguration().orientation;
        // Background alpha is on the 0–255 scale, so 40 leaves the text panel mostly transparent.
        linearLayout.getBackground().setAlpha(40);

        // Sets the description panel for the starting orientation; onConfigurationChanged keeps it
        // in step after rotations.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mScrollView.setVisibility(View.GONE);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mScrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Converts the display rotation into an ActivityInfo orientation constant and uses the pixel
     * aspect to allow for devices whose natural orientation is landscape.
     */
    private int getScreenOrientation() {

        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;
        // The rotation and aspect agree with a portrait-natural device, for example rotation 90
        // with width > height gives LANDSCAPE.
        if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    LogUtil.e("TAG", "Unknown screen orientation. Defaulting to " +
                            "portrait.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        } else {
            // Here the natural orientation is landscape, so every rotation is shifted by a quarter
            // turn; for example, rotation 0 with width > height gives LANDSCAPE and rotation 90
            // gives PORTRAIT.
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    LogUtil.e("TAG", "Unknown screen orientation. Defaulting to " +
                            "landscape.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }

        return orientation;
    }

    /**
     * Toggles full-screen mode by fading the buttons and text panel. When leaving full screen it
     * uses a fade-in, and when entering it uses a fade-out. The final visibility is applied only
     * when the animation ends.
     */
    private void onPhotoClick() {
        Animation outAnim;
        if (mFullScreenMode) {
            outAnim = AnimationUtils
                    .loadAnimation(this, android.R.anim.fade_in);
        } else {
            outAnim = AnimationUtils.loadAnimation(this,
                    android.R.anim.fade_out);
        }
        // The flag flips before the animation starts, so onAnimationEnd sees the new mode and
        // clicks are already ignored during the fade.
        mFullScreenMode = !mFullScreenMode;
        outAnim.setDuration(200);
        outAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The orientation is only logged and does not change what is shown.
                int orientation = getScreenOrientation();
                if (mFullScreenMode) {
                    LogUtil.d("FSMorientation", orientation + "");
                    mBackButton.setVisibility(View.INVISIBLE);
                    // A share button hidden in onCreate stays GONE, so it never reappears when the
                    // mode is toggled.
                    if (mShareButton.getVisibility() != View.GONE) {
                        mShareButton.setVisibility(View.INVISIBLE);
                    }
                    mRemoveButton.setVisibility(View.INVISIBLE);

                    mContentContainer.setVisibility(View.INVISIBLE);
                } else {
                    LogUtil.d("orientation", orientation + "");
                    mBackButton.setVisibility(View.VISIBLE);
                    if (mShareButton.getVisibility() != View.GONE) {
                        mShareButton.setVisibility(View.VISIBLE);
                    }
                    mRemoveButton.setVisibility(View.VISIBLE);
                    mContentContainer.setVisibility(View.VISIBLE);
                }

            }
        });
        // One Animation instance drives all four views, so they fade together and its single
        // listener applies the visibility change.
        mContentContainer.startAnimation(outAnim);
        mBackButton.startAnimation(outAnim);
        mShareButton.startAnimation(outAnim);
        mRemoveButton.startAnimation(outAnim);
    }

    /***
     * 调用系统接口进行保存
     *
     * @param imageItem
     */
    private void savePhotoAction(ImageItem imageItem) {
        if (imageItem == null)
            return;

        // Saves from the image loader's disk cache only. If the large image has not been cached
        // yet, nothing is copied and the failure toast is shown.
        String dowUrl = imageItem.largeUrl;
        boolean isSuc = false;
        File sourceFile = CtripImageLoader.getInstance().getFileFromDiskCache(dowUrl);
        if (sourceFile != null && sourceFile.exists()) {
            // 保存到本地
            String dir = FileUtil.MEDIA_FOLDER + File.separator + "shortcut";
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The timestamp in the file name keeps repeated saves from overwriting each other.
            String fileName = dir + File.separator + "image_name_" + System.currentTimeMillis() + ".jpg";
            FileInputStream in = null;
            final File destFile = new File(fileName);
            try {
                isSuc = FileUtil.copyFile(in = new FileInputStream(sourceFile), new FileOutputStream(destFile));
                if (isSuc) {
                    // The media scanner broadcast makes the copied file visible to other apps that
                    // list device images.
                    String uri = "file://" + destFile.getAbsolutePath();
                    sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(uri)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // isSuc stays false on a missing cache file and on any exception during the copy, so each
        // of these cases shows the failure toast.
        if (isSuc) {
            CommonUtil.showToast("图片保存成功");
        } else {
        	CommonUtil.showToast("图片保存失败");
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static share settings on Gallery are cleared only when the gallery was opened from a
        // large image; otherwise they stay set for later users.
        if (Gallery.isShowGallaryFromLargeImage) {
            Gallery.hybridShareDataList = null;
            Gallery.nativeShareDataSourceListener = null;
            Gallery.galleryBusinessCode = null;
        }
    }

    @Override
    public void onClick(View v) {
        // ignore click when in FullScreenMode
        if (mFullScreenMode) {
            return;
        }
        // Returns the current list, which may have been shortened by removals, to the caller.
        if (v.getId() == R.id.back_btn) {
            categoryIntent.putParcelableArrayListExtra("gallery_images",
                    mImages);
            setResult(-1, categoryIntent);
            finish();
        } else if (v.getId() == R.id.icon_share) {
            Gallery.logCode("C_PhotoBrowser_share");
            ImageAdapter imageAdapter = (ImageAdapter) mViewPager.getAdapter();
            // The current item is read from the adapter's own list at the pager position, which is
            // the image on screen.
            final ImageItem currentItem = imageAdapter.arrayList.get(mViewPager.getCurrentItem());
           if (Gallery.hybridShareDataList != null) {
                try {
                    JSONArray optResultArray = Gallery.hybridShareDataList;
                    if (optResultArray != null) {
                        // Overwrites imageUrl in each share entry with the current image's large
                        // URL, editing the static array in place. An exception stops the loop,
                        // leaves the later entries unchanged, and sharing still proceeds.
                        for (int i = 0; i < optResultArray.length(); i++) {
                            JSONObject jsonObject = optResultArray.optJSONObject(i);
                            jsonObject.put("imageUrl", currentItem.largeUrl);
                            optResultArray.put(i, jsonObject);
                        }
                    }
                } catch (Exception e) {
                }
                ComponentApiProvideUtil.callShareAction(StorageGalleryDetailActivity.this, null, Gallery.hybridShareDataList, Gallery.galleryBusinessCode, false, null);
            } else if (Gallery.nativeShareDataSourceListener != null) {
                // Wraps the native listener so the title, message and page URL come from it while
                // the image is always the current page's large URL.
                new CTShare(StorageGalleryDetailActivity.this, Gallery.galleryBusinessCode).doCustomShare(new CTShare.CTShareDataSourceListener() {
                    @Override
                    public CTShareModel getShareModel(CTShare.CTShareType shareType) {
                        CTShareModel shareModel = Gallery.nativeShareDataSourceListener.getShareModel(shareType);
                        return new CTShareModel(shareModel.getTitle(), shareModel.getMessage(), shareModel.getWebpageUrl(), currentItem.largeUrl);
                    }
                }, new CTShare.CTShareResultListener() {
                    @Override
                    public void onShareResult(CTShare.CTShareResult shareResult, CTShare.CTShareType shareType, String message) {
                    }
                });
            }

        } else if (v.getId() == R.id.icon_remove) {
            // Only opens the confirmation dialog tagged "Gallery_Remove"; the deletion itself
            // happens in onPositiveBtnClick.
            Gallery.logCode("C_PhotoBrowser_remove");
            CtripDialogExchangeModel.CtripDialogExchangeModelBuilder ctripDialogExchangeModelBuilder =
                    new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.EXCUTE, "Gallery_Remove");
            ctripDialogExchangeModelBuilder.setBackable(true).setSpaceable(true);
            ctripDialogExchangeModelBuilder.setDialogContext("确认删除当前图片");
            ctripDialogExchangeModelBuilder.setPostiveText("删除");
            ctripDialogExchangeModelBuilder.setNegativeText("取消");
            CtripDialogManager.showDialogFragment(getSupportFragmentManager(), ctripDialogExchangeModelBuilder.creat(), null,
                    StorageGalleryDetailActivity.this);

        }

    }

    /**
     * Builds one page per position by inflating a PhotoView layout and loading the item's large
     * image into it. A tap on the image is forwarded to the activity's onPhotoClick.
     */
    static private class ImageAdapter extends PagerAdapter {

        public ArrayList<ImageItem> arrayList;
        DisplayImageOptions options;
        /**
         * Nothing in this class sets this to true, so getCount is the list size and getPosition
         * returns its argument unchanged.
         */
        private boolean isInfiniteLoop = false;
        private LayoutInflater inflater;
        private StorageGalleryDetailActivity activity;

        ImageAdapter(StorageGalleryDetailActivity activity,
                     ArrayList<ImageItem> arrayList) {
            // Shows a placeholder for an empty URL or a failed load and nothing while loading.
            // RGB_565 uses 2 bytes per pixel instead of the 4 that ARGB_8888 needs.
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageForEmptyUri(R.drawable.common_pic_loading_s)
                    .showImageOnFail(R.drawable.common_pic_loading_s)
                    .showImageOnLoading(null).cacheOnDisk(true)
                    .setScaleType(ImageView.ScaleType.FIT_CENTER)
                    .setBitmapConfig(Bitmap.Config.RGB_565);
            options = builder.build();
            inflater = LayoutInflater.from(activity);
            this.activity = activity;
            this.arrayList = arrayList;
        }

        private int getPosition(int position) {
            // In loop mode a position wraps around the list; for example, with 5 items position 12
            // maps to 2.
            return isInfiniteLoop ? position % arrayList.size() : position;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return isInfiniteLoop ? Integer.MAX_VALUE : arrayList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Inflated without attaching to the container, then added explicitly before being
            // returned as the page key.
            final View imageLayout = inflater.inflate(
                    R.layout.common_item_pager_image, view, false);
            final PhotoView imageView = (PhotoView) imageLayout
                    .findViewById(R.id.image);

            // A minimum scale of 1.0 keeps the user from zooming the image out below its fitted
            // size.
            imageView.setMinimumScale(1.0f);
            imageView
                    .setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                        @Override
                        public void onViewTap(View view, float x, float y) {
                            activity.onPhotoClick();
                        }
                    });
            final ProgressBar spinner = (ProgressBar) imageLayout
                    .findViewById(R.id.loading);
            ImageItem imageItem = arrayList.get(getPosition(position));
            // The spinner is visible only between the start of loading and either completion or
            // failure.
            CtripImageLoader.getInstance().displayImage(
                    CCImageLoaderUtil.getDestImgUrl(imageItem.largeUrl),
                    imageView, options, new DrawableLoadListener() {
                        @Override
                        public void onLoadingStarted(String imageUri,
                                                     ImageView view) {
                            spinner.setVisibility(View.VISIBLE);

                        }

                        @Override
                        public void onLoadingFailed(String imageUri,
                                                    ImageView view, Throwable failReason) {
                            spinner.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      ImageView view, Drawable loadedDrawable) {
                            spinner.setVisibility(View.GONE);
                        }
                    });

            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object is the root view itself, so identity against the view is the match.
            return view.equals(object);
        }

        /**
         * The adapter keeps no state of its own, so restoration depends only on the activity's
         * fields.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        /**
         * Replaces the backing list and lets the pager rebuild its pages.
         */
        public void setData(ArrayList<ImageItem> arrayList) {
            this.arrayList = arrayList;
            notifyDataSetChanged();
        }

        /**
         * POSITION_NONE makes the pager discard and rebuild every page on notifyDataSetChanged, so
         * a removed image's view is not left in place.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageSelected(int arg0) {

        ImageAdapter imageAdapter = (ImageAdapter) mViewPager.getAdapter();

        ImageItem imageItem = imageAdapter.arrayList.get(imageAdapter.getPosition(arg0));
        mTitleTextView.setText(imageItem.name);
        String index = imageAdapter.getPosition(arg0) + 1 + "/" + imageAdapter.arrayList.size();

        String str[] = index.split("/");
        SpannableString spannableStr = new SpannableString(index);
        // str[0] is the current page number, so the first span covers just that number and the
        // second covers the slash and the total.
        spannableStr.setSpan(new RelativeSizeSpan(18F), 0, str[0].length(), 0);
        spannableStr.setSpan(new RelativeSizeSpan(10F), str[0].length(), index.length(), 0);

        mPageNumTextView.getBackground().setAlpha(100);
        mPageNumTextView.setText(spannableStr, TextView.BufferType.SPANNABLE);
        mPageNumTextView.setTextColor(Color.WHITE);
        // A null description is replaced by an empty string and stored back on the item.
        if (imageItem.description == null) {
            imageItem.description = "";
        }
        mDescriptionTextView.setText(imageItem.description);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the description panel and any other orientation shows it. The bundle
        // values read below are only logged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 隐藏底部描述
            mScrollView.setVisibility(View.GONE);
        } else {
            // 显示底部描述
            mScrollView.setVisibility(View.VISIBLE);
            try {
                String returnScrollX = bundle.getString("scrollX");
                String returnIndex = bundle.getString("index");
                LogUtil.d("CCScrollX", returnScrollX + "");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press counts, because event repeats are passed on; it exits the same way
        // as the back button, with the current list as the result.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            categoryIntent.putParcelableArrayListExtra("gallery_images",
                    mImages);
            setResult(-1, categoryIntent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPositiveBtnClick(String name) {
        ImageAdapter imageAdapter = (ImageAdapter) mViewPager.getAdapter();
        // The guard requires a current position within the adapter's count before indexing its
        // list.
        if (imageAdapter.getCount() > 0 && imageAdapter.getCount() > mViewPager.getCurrentItem()) {
            ImageItem currentItem = imageAdapter.arrayList.get(mViewPager.getCurrentItem());
            // Because the adapter holds mImages itself, this one removal shrinks both lists, and
            // the notify call rebuilds the pages through POSITION_NONE.
            mImages.remove(currentItem);
            imageAdapter.notifyDataSetChanged();
            // Removing the last image returns the empty list and closes the viewer, since there is
            // nothing left to show.
            if(mImages.size() == 0) {
                categoryIntent.putParcelableArrayListExtra("gallery_images",
                        mImages);
                setResult(-1, categoryIntent);
                finish();
            } else {
                CommonUtil.showToast("删除成功");
                // show the item now at the current position, not the removed one
                int shownPosition = Math.min(imageAdapter.getPosition(mViewPager.getCurrentItem()), imageAdapter.arrayList.size() - 1);
                ImageItem shownItem = imageAdapter.arrayList.get(shownPosition);
                mTitleTextView.setText(shownItem.name);
                String index = imageAdapter.getPosition(mViewPager.getCurrentItem()) + 1 + "/" + imageAdapter.arrayList.size();

                String str[] = index.split("/");
                SpannableString spannableStr = new SpannableString(index);
                spannableStr.setSpan(new RelativeSizeSpan(18F), 0, str[0].length(), 0);
                spannableStr.setSpan(new RelativeSizeSpan(10F), str[0].length(), index.length(), 0);

                mPageNumTextView.getBackground().setAlpha(100);
                mPageNumTextView.setText(spannableStr, TextView.BufferType.SPANNABLE);
                mPageNumTextView.setTextColor(Color.WHITE);
                if (shownItem.description == null) {
                    shownItem.description = "";
                }
                mDescriptionTextView.setText(shownItem.description);
            }
        }
    }

    @Override
    public void onNegtiveBtnClick(String name) {

    }

}
