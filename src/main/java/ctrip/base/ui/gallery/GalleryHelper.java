/*
 * Shows a full-screen pager of images that zooms out of a tapped thumbnail, keeps a page counter,
 * and offers save and share actions through a long-press menu. zoomImageFromThumb looks up the
 * pager, counter and container views in the host activity, installs a PageViewAdapter, and
 * animates the pager out from the thumbnail's bounds. A page-change listener keeps the counter and
 * the adapter's mPosition in step. Saving runs savePhotoAction (storage permission), then
 * fecthPhotoFile (disk cache or download), then copyFileAction (copy into public Pictures and
 * notify the media scanner). Tapping an image animates the pager away and calls the static
 * mListener, which every adapter shares; sharing stores its data on Gallery's static fields before
 * calling the share component.
 */
package ctrip.base.ui.gallery;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ctrip.android.basebusiness.permission.CTPermissionHelper;
import ctrip.android.basebusiness.ui.ActionSheet;
import ctrip.android.basecupui.toast.ToastUtil;
import ctrip.android.commoncomponent.R;
import ctrip.base.commoncomponent.util.ComponentApiProvideUtil;
import ctrip.base.ui.gallery.uk.co.senab.photoview.PhotoView;
import ctrip.base.ui.gallery.uk.co.senab.photoview.PhotoViewAttacher;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.listener.DrawableLoadListener;
import ctrip.business.imageloader.listener.ImageLoadListener;
import ctrip.business.share.CTShare;
import ctrip.business.share.CTShareModel;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GalleryHelper {

    /**
     * One static listener shared by every adapter; each setCloseCalleryListener call replaces the
     * previous one, and while it is null a tap only hides the pager.
     */
    static CloseCalleryListener mListener = null;

    public interface CloseCalleryListener {
        void closeCallery();
    }

    /**
     * Returns false for a null context without asking the system; otherwise true only if the
     * permission is granted right now.
     */
    public static boolean checkHasPermissions(Context context, String permission) {
        if (context == null) {
            return false;
        }
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, permission);
    }

    private static void copyFileAction(File file) {
        boolean ComSaveSuc = false;
        if (file != null && file.exists()) {
            File fileSrouce = null;
            String parent = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/trip_save";
            File friendFile = new File(parent);
            // If the folder cannot be created, opening the output stream below throws, and the
            // catch turns that into the failure toast.
            if (!friendFile.exists())
                friendFile.mkdirs();
            // The name uses the current millisecond time, as in image_name_<millis>.jpg; the .jpg
            // extension is used whatever the cached file's format.
            String name = parent + File.separator + "image_name_" + System.currentTimeMillis() + ".jpg";
            fileSrouce = new File(name);
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                inputStream = new FileInputStream(file);
                outputStream = new FileOutputStream(fileSrouce);
                ComSaveSuc = FileUtil.copyFile(inputStream, outputStream);
                // Only a completed copy is announced to the media scanner.
                if (ComSaveSuc) {
                    String imgPath = "file://" + fileSrouce.getAbsolutePath();
                    Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.parse(imgPath);
                    scanFileIntent.setData(uri);
                    FoundationContextHolder.context.sendBroadcast(scanFileIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (ComSaveSuc) {
            ToastUtil.show("图片保存成功");
        } else {
            ToastUtil.show("图片保存失败");
        }
    }

    /**
     * Opens the gallery at position and zooms it out of thumbView. It returns without effect when
     * the list is null, position is past the end, thumbView is null or the context is not an
     * Activity. The activity's layout must provide the pager, counter and container ids looked up
     * below.
     */
    public static void zoomImageFromThumb(final Context appContext, final View thumbView, final ArrayList<ImageItem> arrayList, final int position) {
        if (arrayList == null || position >= arrayList.size() || thumbView == null || !(appContext instanceof Activity)) {
            return;
        }
        final Activity context = (Activity) appContext;
        ViewPagerFixed viewPager = (ViewPagerFixed) context.findViewById(R.id.pager);
        final TextView textView = (TextView) context.findViewById(R.id.img_page_num);
        final RelativeLayout layout = (RelativeLayout) context.findViewById(R.id.container);
        if (layout != null) {
            layout.setVisibility(View.VISIBLE);
        }
        viewPager.setVisibility(View.VISIBLE);
        final PageViewAdapter adapter = new PageViewAdapter(context, arrayList, viewPager, textView);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // Clearing first means reopening the gallery does not stack page listeners that would keep
        // updating adapters from earlier openings.
        viewPager.clearOnPageChangeListeners();
        setPageNumber(textView, position, arrayList.size());
        adapter.setmPosition(position);
        // start animation
        final Rect startBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();
        // Both rectangles are shifted by the container's global offset so they share the
        // container's coordinates, which are what the pager's X and Y properties use.
        thumbView.getGlobalVisibleRect(startBounds);

        context.findViewById(R.id.container)
                .getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        float startScale;
        // The start rectangle is widened or heightened to the container's aspect ratio so a
        // uniform scale fits it. Example: container 1080x1920 (ratio 0.5625) and thumbnail 200x100
        // (ratio 2) take the else branch: startScale = 200/1080 ≈ 0.185, startHeight ≈ 355.6,
        // deltaHeight ≈ 127.8, so the top and bottom each move out by about 128 pixels.
        if ((float) finalBounds.width() / finalBounds.height()
                > (float) startBounds.width() / startBounds.height()) {
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }

        // The pivot sits at the top-left corner so that scaling from startScale up to 1 grows the
        // pager from startBounds.left/top, matching the X and Y animations.
        viewPager.setPivotX(0);
        viewPager.setPivotY(0);
        viewPager.setOffscreenPageLimit(1);
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(viewPager, View.X,
                startBounds.left, finalBounds.left))
                .with(ObjectAnimator.ofFloat(viewPager, View.Y,
                        startBounds.top, finalBounds.top))
                .with(ObjectAnimator.ofFloat(viewPager, View.SCALE_X, startScale, 1f))
                .with(ObjectAnimator.ofFloat(viewPager,
                        View.SCALE_Y, startScale, 1f))
                .with(ObjectAnimator.ofFloat(viewPager, "alpha", 0f, 1f));
        set.setDuration(300);
        set.setInterpolator(new DecelerateInterpolator());
        // The counter is made visible only once the zoom ends or is cancelled.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                textView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                textView.setVisibility(View.VISIBLE);
            }
        });
        set.start();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setPageNumber(textView, position, arrayList.size());
                if (adapter != null) {
                    adapter.setmPosition(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    /**
     * If the URL's file is already in the image loader's disk cache it is copied at once.
     * Otherwise the image is loaded first and the cache is read again on completion; if the file
     * is still not there, copyFileAction receives null and shows the failure toast.
     */
    public static void fecthPhotoFile(String imgUrl) {
        File oldFile = CtripImageLoader.getInstance().getFileFromDiskCache(imgUrl);
        if (null != oldFile && oldFile.exists()) {
            copyFileAction(oldFile);
        } else {
            CtripImageLoader.getInstance().loadBitmap(imgUrl, new ImageLoadListener() {
                @Override
                public void onLoadingComplete(String url, ImageView imageView, Bitmap bitmap) {
                    File oldFile1 = CtripImageLoader.getInstance().getFileFromDiskCache(imgUrl);
                    copyFileAction(oldFile1);
                }

                @Override
                public void onLoadingFailed(String url, ImageView imageView, Throwable throwable) {
                    ToastUtil.show("图片保存失败");
                }

                @Override
                public void onLoadingStarted(String url, ImageView imageView) {

                }
            });
        }
    }

    /**
     * Builds one inflated page per image, each with tap-to-close, a long-press save/share menu and
     * a spinner while loading. mPosition is set from outside rather than in instantiateItem,
     * because the pager also instantiates neighbouring pages.
     */
    public static class PageViewAdapter extends PagerAdapter {
        public ArrayList<ImageItem> arrayList = new ArrayList<>();
        private LayoutInflater inflater;
        private Activity activity;
        private View viewPage;
        private TextView textView;
        private int mPosition;
        DisplayImageOptions options;
        private ActionSheet mActionSheet;

        /**
         * When true, getCount reports Integer.MAX_VALUE and getPosition wraps with modulo, so
         * position 7 with 5 images shows index 2; it starts false.
         */
        private boolean isInfiniteLoop = false;

        /**
         * Swaps in the new list and asks the pager to rebuild its pages.
         */
        public void setData(ArrayList<ImageItem> arrayList) {
            this.arrayList = arrayList;
            notifyDataSetChanged();
        }

        PageViewAdapter(final Activity activity, final ArrayList<ImageItem> arrayList, View view, final TextView textView) {
            // Empty URLs and failed loads show the loading placeholder; RGB_565 stores 2 bytes per
            // pixel without alpha, half of ARGB_8888.
            options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.common_pic_loading_s)
                    .showImageOnFail(R.drawable.common_pic_loading_s)
                    .showImageOnLoading(null).cacheOnDisk(true)
                    .setScaleType(ImageView.ScaleType.FIT_CENTER)
                    .setBitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            inflater = LayoutInflater.from(activity);
            this.activity = activity;
            this.arrayList = arrayList;
            this.viewPage = view;
            this.textView = textView;

        }

        private int getPosition(int position) {
            return isInfiniteLoop ? position % arrayList.size() : position;
        }


        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Each page object is its own root view, so removing it from the container is all the
            // cleanup needed.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return isInfiniteLoop ? Integer.MAX_VALUE : arrayList.size();
        }

        /*-
         * 手势 点击 退出功能
         */
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // Inflated without attaching so the layout params come from the container; it is added
            // explicitly before returning.
            View imageLayout = inflater.inflate(R.layout.common_item_pager_image_for_wh_hotel, container, false);
            final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
            imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                @Override
                public void onViewTap(final View view, float x, float y) {
                    // The counter is hidden, the tapped page shrinks to 30% and the whole pager
                    // fades out; X and Y run between 1 and 0.3 pixels, so the page stays near the
                    // pager's origin while it shrinks.
                    textView.setVisibility(View.INVISIBLE);
                    final AnimatorSet set1 = new AnimatorSet();
                    set1.play(ObjectAnimator.ofFloat(view, "X", (float) 1, (float) 0.3))
                            .with(ObjectAnimator.ofFloat(view, "Y", (float) 1, (float) 0.3))
                            .with(ObjectAnimator.ofFloat(view, "scaleX", (float) 1, (float) 0.3))
                            .with(ObjectAnimator.ofFloat(view, "scaleY", (float) 1, (float) 0.3))
                            .with(ObjectAnimator.ofFloat(viewPage, "alpha", 1f, 0.0f));
                    set1.setDuration(250);
                    set1.setInterpolator(new DecelerateInterpolator());
                    set1.addListener(new AnimatorListenerAdapter() {
                        // Cancel does the same as end, so an interrupted animation still hides the
                        // pager and notifies the listener.
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            viewPage.setVisibility(View.GONE);
                            if (mListener != null) {
                                mListener.closeCallery();
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            viewPage.setVisibility(View.GONE);
                            if (mListener != null) {
                                mListener.closeCallery();
                            }
                        }
                    });
                    set1.start();
                }
            });
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The sheet is built once per adapter and reused. Its menu reads mPosition
                    // when an item is picked, so it acts on whichever page is current at that
                    // moment, not on the page that built it.
                    if (mActionSheet == null && mPosition < arrayList.size()) {
                        mActionSheet = new ActionSheet(activity);
                        mActionSheet.addMenuItem("保存图片")
                                .addMenuItem("分享");
                        mActionSheet.setCancelable(true);
                        mActionSheet.setCanceledOnTouchOutside(true);
                        mActionSheet.setMenuListener(new ActionSheet.MenuListener() {

                            @Override
                            public void onItemSelected(int index, String title) {
                                // Index 0 is the first item added (save) and index 1 the second
                                // (share).
                                if (index == 0) {
                                    mActionSheet.dismiss();
                                    GalleryHelper.savePhotoAction(activity, arrayList.get(mPosition));
                                } else if (index == 1) {
                                    String imgUrl = arrayList.get(mPosition).largeUrl;
                                    // The native share source is registered before the dialog
                                    // opens, with largeUrl as both link and image.
                                    createNativeShareDataSource("来自携程APP", "分享图片", imgUrl, arrayList.get(mPosition).largeUrl);
                                    showShareDialog(activity, arrayList.get(mPosition).largeUrl);
                                    mActionSheet.dismiss();
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                    mActionSheet.show();
                    return true;
                }
            });
            // A minimum scale of 1 stops pinching from shrinking the image below its fitted size.
            imageView.setMinimumScale(1.0f);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
            // getPosition maps the pager position to a list index; without looping the two are the
            // same.
            ImageItem data = arrayList.get(getPosition(position));
            LogUtil.d("gallery_log", "position = " + getPosition(position) + ", url = " + data.largeUrl);
            // The spinner shows while loading and is hidden on both success and failure.
            CtripImageLoader.getInstance().displayImage(data.largeUrl, imageView, options, new DrawableLoadListener() {
                @Override
                public void onLoadingStarted(String url, ImageView view) {
                    spinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String url, ImageView view, Throwable throwable) {
                    spinner.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String url, ImageView view, Drawable drawable) {
                    spinner.setVisibility(View.GONE);
                }
            });


            // Index 0 puts the new page first among the container's children.
            container.addView(imageLayout, 0);
            return imageLayout;
        }

        /**
         * Called by zoomImageFromThumb and the page listener; the long-press menu reads the value.
         */
        public void setmPosition(int position) {
            mPosition = position;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Equality with the page view works because instantiateItem returns the page view
            // itself as its key.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Returning null saves no state, and restoreState ignores whatever it is given.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /*****
     * 设置页码
     */
    public static void setPageNumber(TextView textView, int position, int total) {
        // Draws the counter as "3/10" with the current number large and the rest small. Example:
        // position 2, total 10 gives "3/10", values[0] = "3", an 18x span over [0,1) and a 10x
        // span over [1,4) covering "/10". Background alpha 100 of 255 makes the badge partly
        // transparent. The text view needs a background drawable.
        if (textView == null) {
            return;
        }
        String data = (position + 1) + "/" + total;
        String[] values = data.split("/");
        SpannableString ss = new SpannableString(data);
        ss.setSpan(new RelativeSizeSpan(18f), 0, values[0].length(), 0);
        ss.setSpan(new RelativeSizeSpan(10f), values[0].length(), data.length(), 0);
        textView.getBackground().setAlpha(100); //设置背景的透明度
        textView.setText(ss, TextView.BufferType.SPANNABLE);
        textView.setTextColor(Color.WHITE);
    }

    /**
     * The permission request needs a Fragment or an Activity; any other object gets the failure
     * toast, while a null item or an empty largeUrl does nothing. The Fragment branch checks the
     * grant against getActivity(), and a null activity makes that check false.
     */
    public static void savePhotoAction(final Object object, final ImageItem imageItem) {
        if (imageItem != null && !TextUtils.isEmpty(imageItem.largeUrl)) {
            final String imgUrl = imageItem.largeUrl;
            if (object instanceof Fragment) {
                final Fragment fragment = (Fragment) object;
                final Activity activity = fragment.getActivity();
                final String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                CTPermissionHelper.requestPermissionsByFragment(fragment, permission, true, new CTPermissionHelper.CTPermissionCallback() {
                    @Override
                    public void onPermissionCallback(String[] permissions, CTPermissionHelper.PermissionResult[] results) {
                        // Beyond requiring non-empty result arrays, the grant is confirmed with
                        // the system before anything is saved.
                        if (permissions != null && permissions.length > 0 && results != null && results.length > 0 && checkHasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            fecthPhotoFile(imgUrl);
                        }
                    }

                    @Override
                    public void onPermissionsError(String msg, String[] permissions, CTPermissionHelper.PermissionResult[] results) {
                    }
                });
            } else if (object instanceof Activity) {
                final Activity activity = (Activity) object;
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                CTPermissionHelper.requestPermissions(activity, permissions, true, new CTPermissionHelper.CTPermissionCallback() {
                    @Override
                    public void onPermissionCallback(String[] permissions, CTPermissionHelper.PermissionResult[] results) {
                        if (permissions != null && permissions.length > 0 && results != null && results.length > 0 && checkHasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            fecthPhotoFile(imgUrl);
                        }
                    }

                    @Override
                    public void onPermissionsError(String msg, String[] permissions, CTPermissionHelper.PermissionResult[] results) {

                    }
                });
            } else {
                ToastUtil.show("图片保存失败!");
            }
        }

    }

    //执行动画
    public static void finishPageView(final View viewPage, final View viewBg) {
        // Moves the pager toward a third of its own size while shrinking it to 30% and fading it
        // out, then hides it on end or cancel. The division is on ints, so a width of 1000 moves X
        // from 0 to 333. viewBg is hidden at once, not after the animation.
        AnimatorSet set1 = new AnimatorSet();
        set1.play(ObjectAnimator.ofFloat(viewPage, View.X, (float) 0, (float) (viewPage.getWidth() / 3)))
                .with(ObjectAnimator.ofFloat(viewPage, View.Y, (float) 0, (float) (viewPage.getHeight() / 3)))
                .with(ObjectAnimator.ofFloat(viewPage, "scaleX", (float) 1, (float) 0.3))
                .with(ObjectAnimator.ofFloat(viewPage, "scaleY", (float) 1, (float) 0.3))
                .with(ObjectAnimator.ofFloat(viewPage, "alpha", 1f, 0.0f));
        set1.setDuration(250);
        set1.setInterpolator(new DecelerateInterpolator());
        set1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                viewPage.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                viewPage.setVisibility(View.GONE);
            }
        });
        set1.start();
        viewBg.setVisibility(View.GONE);
    }

    /**
     * 设置关闭查看大图关闭按钮监听
     */
    public static void setCloseCalleryListener(CloseCalleryListener listener) {
        // Replaces the single static listener shared by all adapters, including ones already
        // showing.
        mListener = listener;
    }

    /**
     * Open share UI .
     *
     * @param activity      The host activity.
     * @param defaultImgUrl The thumbnail image url for share .
     */
    public static void showShareDialog(Context activity, String defaultImgUrl) {
        // Writes defaultImgUrl into every entry of Gallery.hybridShareDataList, changing the
        // shared array in place, then hands it to the share component with Gallery's business
        // code. A null list means nothing happens. An exception stops the loop, so later entries
        // keep their old imageUrl, yet the share call still runs.
        JSONArray componentShareData = Gallery.hybridShareDataList;
        if (componentShareData != null) {
            try {
                for (int i = 0; i < componentShareData.length(); i++) {
                    JSONObject jsonObject = componentShareData.optJSONObject(i);
                    jsonObject.put("imageUrl", defaultImgUrl);
                    componentShareData.put(i, jsonObject);
                }
            } catch (Exception e) {

            }
            ComponentApiProvideUtil.callShareAction(activity, null, componentShareData, Gallery.galleryBusinessCode, false, null);
        }
    }

    /**
     * Stores a listener on Gallery that builds a model per share type, replacing any previous one.
     * QQ and every unlisted type get title, content, link and image; CTShareTypeOSMore gets empty
     * link and image strings, so only title and content go through.
     */
    public static void createNativeShareDataSource(final String title, final String content, final String url, final String imageUrl) {
        Gallery.nativeShareDataSourceListener = new CTShare.CTShareDataSourceListener() {
            @Override
            public CTShareModel getShareModel(CTShare.CTShareType shareType) {
                CTShareModel shareModel = null;
                switch (shareType) {
                    case CTShareTypeQQ:
                        shareModel = new CTShareModel(title, content, url, imageUrl);
                        break;
                    case CTShareTypeOSMore:
                        shareModel = new CTShareModel(title, content, "", "");
                        break;
                    default:
                        shareModel = new CTShareModel(title, content, url, imageUrl);
                        break;
                }
                return shareModel;
            }
        };
    }
}
