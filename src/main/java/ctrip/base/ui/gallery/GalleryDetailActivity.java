/*
 * Shows a full-screen, swipeable viewer for ImageItem entries read from the launching Intent,
 * either as a plain parcelable list or inside a GalleryDetailOption whose fields override the
 * plain extras. onCreate parses the extras, splits the images into categories through
 * Gallery.parseModle, and gives the selected category's list to the inner ImageAdapter, which
 * builds one page per image and loads a small preview before the full bitmap. Page changes go
 * through onPageSelected, which refreshes the title, counter and description, while onPageScrolled
 * and the pager touch listener together decide whether letting go past the last image quits or
 * snaps back. Static fields on Gallery carry share handlers, the album callback and the business
 * code between screens, and onDestroy clears some of them. Long-pressing a loaded image offers
 * save, share and QR-code actions, and jumpFromQRcode routes the QR action.
 */
package ctrip.base.ui.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.ctrip.apm.uiwatch.UIWatchIgnore;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.huawei.hiai.vision.visionkit.image.ImageResult;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.ui.ActionSheet;
import ctrip.android.basebusiness.utils.CtripNotchUtil;
import ctrip.android.basebusiness.utils.ResoucesUtils;
import ctrip.android.bus.Bus;
import ctrip.android.commoncomponent.R;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.android.view.h5.util.H5Util;
import ctrip.base.commoncomponent.util.ComponentApiProvideUtil;
import ctrip.base.ui.gallery.hiai.ImageResultListener;
import ctrip.base.ui.gallery.hiai.VersionBaseUtils;
import ctrip.base.ui.gallery.uk.co.senab.photoview.PhotoViewAttacher;
import ctrip.base.ui.gallery.util.CustomScrollingMovementMethod;
import ctrip.base.ui.gallery.util.GalleryLogUtil;
import ctrip.base.ui.gallery.util.GalleryUtil;
import ctrip.base.ui.gallery.util.QRScanDialogFragment;
import ctrip.base.ui.gallery.util.UriUtis;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.ImageResizeOptions;
import ctrip.business.imageloader.listener.ImageLoadListener;
import ctrip.business.share.CTShare;
import ctrip.business.share.CTShareModel;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片画廊大图页面
 */
@UIWatchIgnore
public class GalleryDetailActivity extends CtripBaseActivity implements OnPageChangeListener, OnClickListener, DragPhotoView.SlideDownListener {
    private View mBackButton;
    private View mTitleArrowIv;
    private View mShareButton;
    private View mDownLoadButton;
    private View mImageAlbumBtn;
    /**
     * Decoded in initShareData from the base64 extra rightCustomImageStrings; showRightCustomIcon
     * shows the custom right icon only when this is non-null.
     */
    private Bitmap mRightCustomBitmap;
    private ImageView mIconCustom;
    private ViewGroup mIconCustomLayout;
    private LinearLayout linearLayout;
    private LinearLayout imageGuideView;
    private FrameLayout mGalleryBottomBar;
    private View mImgTitleLayout;
    private View mContentShadow;
    private TextView mTitleTextView;
    private TextView mDescriptionTextView;
    private TextView mPageNumTextView;
    private ScrollView mScrollView;
    /**
     * Used as the SharedPreferences file name that records whether the first-use guide has already
     * been shown.
     */
    public static String GalleryDetailActivityTag = "GALLERYDETAILACTIVITYTAG";
    /**
     * Index of the page last passed to onPageSelected; compared with the next index to log the
     * turn direction, and used to pick the current item for click messages and the COMPLETE
     * snap-back.
     */
    private int mPosition;
    /**
     * When true, the download button is hidden and the save entry is left out of the long-press
     * sheet.
     */
    boolean hideDownload;
    private ViewPager mViewPager;
    private ArrayList<ImageItem> mImages;
    /**
     * Returned with RESULT_OK on back; it carries the bundle filled by the category listener, so
     * the caller receives the last chosen category index, name and scroll offset.
     */
    private Intent categoryIntent = new Intent();
    /**
     * Holds index, categoryName and scrollX as strings; onConfigurationChanged reads them back to
     * restore the category bar when returning to portrait.
     */
    private Bundle bundle = new Bundle();
    /**
     * Category names; entry 0 is always the all-images label added in onCreate before parseModle
     * appends the rest.
     */
    private ArrayList<String> categories;
    /**
     * Maps each category name to its images, as filled by Gallery.parseModle from mImages.
     */
    private HashMap<String, ArrayList<ImageItem>> mHashMap;
    private int categoryIndex = 0;
    private CategoryContainer mCategoryContainer;
    private View mContentContainer;
    /**
     * While true, onClick and the category listener return without acting; it starts false.
     */
    private boolean mFullScreenMode = false;
    /**
     * Drag distance in pixels used as the dimming scale in onSlideDown; every onCreate converts
     * 100dp to pixels and stores it here, so the initial 100 applies only before that.
     */
    public static int SCROLL_HEIGHT = 100;
    private ImageAdapter mImageAdapter;
    /**
     * Result of VersionBaseUtils.isMCDConfigSupportSR taken at the end of onCreate; together with
     * a non-empty smallUrl it sends loading through the SR step.
     */
    private boolean mMCDConfigSupport;
    /**
     * Timestamp taken early in onCreate; the first onResume passes it to galleryDetailLogCallTime
     * to measure how long the screen took to appear.
     */
    private long callTime;
    /**
     * Guards the call-time log so it is sent on the first onResume only.
     */
    private boolean hasOnResume;
    /**
     * Horizontal offset of the category bar taken from the extras; applied in the delayed runnable
     * once the bar exists.
     */
    private int mGalleryScrollx = 0;
    /**
     * Set on the first pager touch; until then page selections caused by setup code are not logged
     * as turns.
     */
    private boolean isHasTouch;
    private String requestPageId;
    /**
     * Armed by scrollToLastTip while a drag reaches past the last image and consumed by the
     * pager's ACTION_UP handler, which resets it to false.
     */
    private boolean isCanJumpWhenUp;
    /**
     * True only when the option supplies both a non-empty scrollRightTips text and a tips type; it
     * enables the extra end-tips page and the release behaviour.
     */
    private boolean hasEndTips;
    /**
     * Parsed in initShareData from the ShareDataList extra; left or set null when the extra is
     * missing, unparsable or an empty array.
     */
    private JSONArray shareDataListJSONArray;
    final JSONArray getShareDataListJSONArray() {
        return GalleryDetailActivity.this.shareDataListJSONArray;
    }
    /**
     * Bottom-bar view built by reflection from GalleryDetailOption.customViewClass; null when none
     * is given or construction fails, and told about destruction in onDestroy.
     */
    private GalleryDetailCustomBaseView operationView;
    /**
     * These labels are the menu item names in the long-press sheet and are also compared with
     * equals in its listener, so each text doubles as the action key.
     */
    private static final String shareActionName = "分享";
    private static final String saveActionName = "保存图片";
    private static final String qrActionName = "识别图中二维码";

    /**
     * call打点
     */
    private void callLog() {
        // Sends a trace event and the gallery PV log from one common map; called once at the end
        // of a successful onCreate.
        Map<String, Object> logMap = getLogMap();
        UBTLogUtil.logTrace("o_platform_imageview_call", logMap);
        GalleryLogUtil.galleryDetailLogCallPV(logMap);
    }

    /**
     * 退出打点
     */
    private void exitLog() {
        // Called from onDestroy, so it fires once per activity instance, including when onCreate
        // finished early.
        Map<String, Object> logMap = getLogMap();
        UBTLogUtil.logAction("c_platform_imageview_close", logMap);
    }

    /**
     * 分享，下载等动作打点
     */
    private void actionLog(String action) {
        // The action values come from onClick: share, download or sidebar; long-press actions use
        // longClickActionLog instead.
        Map<String, Object> logMap = getLogMap();
        logMap.put("action", action);
        UBTLogUtil.logAction("c_platform_imageview_action", logMap);
    }


    /**
     * 翻页打点
     */
    private void turnLog(String turn) {
        // Receives forward or backward from onPageSelected after the user has touched the pager.
        Map<String, Object> logMap = getLogMap();
        logMap.put("turn", turn);
        UBTLogUtil.logAction("c_platform_imageview_page", logMap);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position,
                               float positionOffset, int positionOffsetPixels) {
        // Every scroll frame is forwarded so the end-tips release flag follows the finger
        // continuously.
        scrollToLastTip(position, positionOffset, positionOffsetPixels);

    }

    /**
     * Arms isCanJumpWhenUp only when an option with end tips exists; position equal to the last
     * real index means the drag is between the last image and the narrow tips page, and any other
     * position disarms the flag.
     */
    private void scrollToLastTip(int position, float positionOffset, int positionOffsetPixels) {
        if (mGalleryDetailOption != null && hasEndTips) {
            ImageAdapter adapter = (ImageAdapter) mViewPager.getAdapter();
            if (adapter != null) {
                ArrayList<ImageItem> arrayList = adapter.arrayList;
                if (arrayList != null) {
                    if (mGalleryDetailOption.scrollRightTipsType == ScrollRightTipsType.QUIT) {
                        // QUIT needs the drag to reveal at least 70dp minus the pager margin; for
                        // example, if 70dp is 210px and PAGER_MARGIN is 30px, the offset must
                        // reach 180px before release closes the screen.
                        if (position == arrayList.size() - 1 && positionOffsetPixels >= DeviceUtil.getPixelFromDip(70) - GalleryView.PAGER_MARGIN) {
                            isCanJumpWhenUp = true;
                        } else {
                            isCanJumpWhenUp = false;
                        }
                    } else if (mGalleryDetailOption.scrollRightTipsType == ScrollRightTipsType.COMPLETE) {
                        // COMPLETE arms on any positive offset past the last image, so even a
                        // slight overscroll snaps back on release.
                        if (position == arrayList.size() - 1 && positionOffsetPixels > 0) {
                            isCanJumpWhenUp = true;
                        } else {
                            isCanJumpWhenUp = false;
                        }
                    }

                }
            }
        }

    }

    /**
     * Refreshes the title, counter, description and title click for the chosen page; onCreate's
     * delayed runnable and the category listener also call it directly.
     */
    @Override
    public void onPageSelected(int position) {
        /*
         * 触摸过页面后才记录翻页打点
         */
        if (isHasTouch) {
            // The direction string is chosen by comparing the old and new indices before mPosition
            // is overwritten below.
            if (mPosition > position) {
                turnLog("forward");//翻页打点
            } else {
                turnLog("backward");//翻页打点
            }
        }
        // Stored before the end-tips check, so on the tips page mPosition briefly holds the list
        // size until the snap-back selects the last image again.
        mPosition = position;
        try {
            ImageAdapter adapter = (ImageAdapter) mViewPager.getAdapter();
            // Landing on the end-tips page, whose index equals the list size, scrolls back to the
            // last image and skips the text refresh, since that page has no ImageItem.
            if (mGalleryDetailOption != null && hasEndTips
                    && mGalleryDetailOption.scrollRightTipsType == ScrollRightTipsType.COMPLETE
                    && position == adapter.arrayList.size()) {//滑动到最后的提示页时，回滚到上一张
                mViewPager.setCurrentItem(position - 1, true);
                return;
            }
            // getPosition is the identity unless the loop mode is on, in which case it wraps the
            // pager index into the list.
            final ImageItem item = adapter.arrayList.get(adapter.getPosition(position));
            mTitleTextView.setText(item.name == null ? "" : item.name);
            // The counter is one-based over the current category's list; the third of eight images
            // gives 3/8.
            String imageNum = (adapter.getPosition(position) + 1) + "/"
                    + adapter.arrayList.size();

            // Splitting on the slash gives the length of the current number, so the spans cover
            // the digits at 17dp, the slash at 14.5dp and the total at 12dp; for 12/30 the ranges
            // are [0,2), [2,3) and [3,5).
            String temp[] = imageNum.split("/");
            SpannableString style = new SpannableString(imageNum);
            style.setSpan(new AbsoluteSizeSpan(DeviceUtil.getPixelFromDip(17)), 0, temp[0].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            style.setSpan(new VerticalCenterSpan(DeviceUtil.getPixelFromDip((float) 14.5)), temp[0].length(), temp[0].length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            style.setSpan(new VerticalCenterSpan(DeviceUtil.getPixelFromDip(12)), temp[0].length() + 1, imageNum.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mPageNumTextView.setText(style, TextView.BufferType.SPANNABLE);
            mPageNumTextView.setTextColor(Color.WHITE);
            // Writes an empty string back into the item so later reads of its description never
            // see null.
            if (item.description == null) {
                item.description = "";
            }
            // Resets the description's internal scroll so a long text from the previous page does
            // not leave the new one scrolled down.
            mDescriptionTextView.scrollTo(0, 0);
            mDescriptionTextView.setText(item.description);
            // The title becomes clickable only when the item has a titleJumpUrl; otherwise the
            // arrow is hidden and any earlier listener is removed.
            if (StringUtil.isNotEmpty(item.titleJumpUrl)) {
                mTitleArrowIv.setVisibility(View.VISIBLE);
                mImgTitleLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The marker value ShowTitleArrow, matched case-insensitively, reports the
                        // click through sendGalleryDetailClickMsg instead of opening a URL.
                        if ("ShowTitleArrow".equalsIgnoreCase(item.titleJumpUrl)) {
                            GalleryUtil.sendGalleryDetailClickMsg("ct_image_browser_title_text_click", mPosition, getCurImageItem(), requestPageId);
                        } else {
                            ComponentApiProvideUtil.openUrl(GalleryDetailActivity.this, item.titleJumpUrl, null);
                        }
                        clickTitleLinkLog(); //标题点击打点
                    }
                });
            } else {
                mTitleArrowIv.setVisibility(View.GONE);
                mImgTitleLayout.setOnClickListener(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks mPosition up in mImages and returns null instead of throwing when the list is null or
     * the index is out of range.
     */
    private ImageItem getCurImageItem() {
        try {
            return mImages.get(mPosition);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Set in onCreate from the GalleryDetailOption extra; when present, its fields take priority
     * over the plain intent extras.
     */
    private GalleryDetailOption mGalleryDetailOption;

    /**
     * Pager adapter over one category's images; each page is a freshly inflated layout, plus a
     * trailing end-tips page when hasEndTips is set, and pages are never reused.
     */
    class ImageAdapter extends PagerAdapter {
        private static final String END_TAG = "end_tag";
        /**
         * Stored under R.id.load_image_type once the full bitmap is shown, so a preview callback
         * that arrives later does not replace it.
         */
        private static final String BIG_IMAGE_TAG = "big_image_tag";
        private LayoutInflater inflater;
        private GalleryDetailActivity activity;
        public ArrayList<ImageItem> arrayList;
        private GalleryDetailOption mGalleryoption;


        /**
         * Counts only real images, excluding the end-tips page, and gives 0 for a null list.
         */
        public int getRelCount() {
            return arrayList == null ? 0 : arrayList.size();
        }

        ImageAdapter(GalleryDetailActivity activity, ArrayList<ImageItem> arrayList, GalleryDetailOption mGalleryoption) {
            inflater = LayoutInflater.from(activity);
            this.activity = activity;
            this.arrayList = arrayList;
            this.mGalleryoption = mGalleryoption;
        }

        /**
         * When true, getCount reports Integer.MAX_VALUE and getPosition wraps indices with modulo;
         * it starts false.
         */
        private boolean isInfiniteLoop = false;

        @Override
        public int getCount() {
            if (isInfiniteLoop) {
                return Integer.MAX_VALUE;
            }
            // The end-tips page adds one slot after the images; five images give six pages, with
            // the tips at index 5.
            return hasEndTips ? arrayList.size() + 1 : arrayList.size();//实例化预加载位置arrayList.size() + 1
        }

        @Override
        public float getPageWidth(int position) {
            // Only the slot at index size, the end-tips page, is narrowed to a third of the pager
            // width, so swiping past the last image reveals part of it.
            if (position == arrayList.size()) {//最后一个占有1/3的屏幕
                return 1.f / 3;
            } else {
                return super.getPageWidth(position);
            }
        }

        /**
         * With loop mode and four items, pager index 10 maps to item 2; without it the index is
         * returned unchanged.
         */
        private int getPosition(int position) {
            if (isInfiniteLoop) {
                return position % arrayList.size();
            }
            return position;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their own root view, because instantiateItem returns the view it
            // added.
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // The tips page also needs a non-null option, because createEndTipsView reads its
            // scrollRightTips text.
            if (position == arrayList.size() && hasEndTips && mGalleryoption != null) {//实例化预加载位置
                View endTipsView = createEndTipsView(view);
                view.addView(endTipsView, 0);
                return endTipsView;
            }
            View imageLayout = inflater.inflate(
                    R.layout.common_item_pager_image, view, false);
            final View erroView = imageLayout.findViewById(R.id.load_erro_view);
            View reaLoadView = imageLayout.findViewById(R.id.image_reload_btn);
            // The DragPhotoView reports vertical drags to the activity's onSlideDown and onSlideUp
            // through setDownListener.
            final DragPhotoView imageView = (DragPhotoView) imageLayout.findViewById(R.id.image);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
            final ImageItem imageItem = arrayList.get(getPosition(position));
            imageView.setDownListener(activity);
            // A minimum scale of 1.0 keeps the user from pinching the image smaller than its
            // fitted size.
            imageView.setMinimumScale(1.0F);
            // Tapping the image or the error view finishes the activity through onPhotoClick.
            imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    activity.onPhotoClick();
                }
            });
            erroView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onPhotoClick();
                }
            });
            // The reload button retries only the full image, skipping the preview and SR path.
            reaLoadView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadLargeBitmap(imageItem, spinner, erroView, imageView);
                }
            });
            loadImage(imageItem, spinner, erroView, imageView);

            view.addView(imageLayout, 0);
            return imageLayout;
        }

        /**
         * Left padding is 15dp minus the pager margin, clamped at 0, so the text sits about 15dp
         * from the last image; 45px minus a 30px margin gives 15px.
         */
        private View createEndTipsView(ViewGroup view) {
            View layout = inflater.inflate(R.layout.common_item_pager_image_endtips_layout, view, false);
            TextView endTipsTv = (TextView) layout.findViewById(R.id.end_tips_tv);
            int sideGap = DeviceUtil.getPixelFromDip(15) - GalleryView.PAGER_MARGIN;
            layout.setPadding(sideGap < 0 ? 0 : sideGap, 0, 0, 0);
            endTipsTv.setText(mGalleryoption.scrollRightTips);
            layout.setTag(END_TAG);
            return layout;
        }

        /**
         * Shows the spinner, then picks a path. Without SR the preview, if any, and the full image
         * load in parallel, and the big-image tag keeps a slower preview from replacing the full
         * one. With SR the full load waits for the preview: a usable preview goes to
         * VersionBaseUtils.startSR, and a null preview, an unsupported size, an SR failure or a
         * failed preview all fall back to loadLargeBitmap.
         */
        private void loadImage(final ImageItem item, final View spinner, final View erroView, final DragPhotoView imageView) {
            erroView.setVisibility(View.GONE);
            spinner.setVisibility(View.VISIBLE);
            // SR needs both a preview URL and config support.
            boolean isUseSR = StringUtil.isNotEmpty(item.smallUrl) && mMCDConfigSupport;
            /*
             * 先加载缩略图，再加载高清大图
			 */
            if (StringUtil.isNotEmpty(item.smallUrl)) {
                CtripImageLoader.getInstance().loadBitmap(item.smallUrl,
                        getSmallDisplayImageOptions(), new ImageLoadListener() {
                            @Override
                            public void onLoadingStarted(String url, ImageView view) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, ImageView view, final Bitmap loadedImage) {
                                // String.valueOf turns a missing tag into the text null, which
                                // never matches the tag, so the preview is shown until the full
                                // image has been set.
                                if (!BIG_IMAGE_TAG.equals(String.valueOf(imageView.getTag(R.id.load_image_type)))) {
                                    imageView.setImageBitmap(loadedImage);
                                }
                                if (isUseSR) {
                                    if (loadedImage == null) {
                                        loadLargeBitmap(item, spinner, erroView, imageView);
                                        return;
                                    }
                                    // The preview's pixel size decides whether SR may run;
                                    // unsupported sizes go straight to the full image.
                                    boolean isStartSR = VersionBaseUtils.isImageSizeSupport(loadedImage.getWidth(), loadedImage.getHeight());
                                    if (isStartSR) {
                                        VersionBaseUtils.startSR(loadedImage, new ImageResultListener() {
                                            @Override
                                            public void failed(final String failMsg) {
                                                // The SR result arrives through a listener and the
                                                // follow-up touches views, so both outcomes are
                                                // posted to the UI thread.
                                                ThreadUtils.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // A failure message of 0 is not logged, but it still
                                                        // falls back to the full image load.
                                                        if (!"0".equals(failMsg)) {
                                                            logLoadImageResult(false, item.largeUrl, failMsg, true, item.smallUrl, loadedImage);
                                                        }
                                                        loadLargeBitmap(item, spinner, erroView, imageView);
                                                    }
                                                });

                                            }

                                            @Override
                                            public void success(final ImageResult result) {
                                                ThreadUtils.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The isBarcode argument is true only on these
                                                        // SR-path calls, and the preview bitmap is passed so
                                                        // its size is logged.
                                                        logLoadImageResult(true, item.largeUrl, "", true, item.smallUrl, loadedImage);
                                                        onLoadLargeComplete(item, spinner, erroView, imageView, result.getBitmap());
                                                    }
                                                });

                                            }
                                        });
                                    } else {
                                        loadLargeBitmap(item, spinner, erroView, imageView);
                                    }
                                }
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, ImageView view, Throwable failReason) {
                                // Outside SR the full load has already started below, so a failed
                                // preview needs no action.
                                if (isUseSR) {
                                    loadLargeBitmap(item, spinner, erroView, imageView);
                                }
                            }
                        });
            }
            if (!isUseSR) {
                loadLargeBitmap(item, spinner, erroView, imageView);
            }

        }

        /**
         * Loads the full image with the large options; success and failure are both logged with
         * isBarcode false before updating the page.
         */
        final void loadLargeBitmap(final ImageItem item, final View spinner, final View erroView, final DragPhotoView imageView) {
            //开始加载大图
            CtripImageLoader.getInstance().loadBitmap(item.largeUrl,
                    getLargeDisplayImageOptions(),
                    new ImageLoadListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, ImageView view) {
                            // Shows the spinner again when this runs from the reload button,
                            // because onLoadLargeFailed hid it.
                            if (spinner.getVisibility() != View.VISIBLE) {
                                spinner.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, ImageView view, Throwable failReason) {
                            // The error message is empty when the loader gives no Throwable.
                            logLoadImageResult(false, item.largeUrl, failReason != null ? failReason.getMessage() : "", false, item.smallUrl, null);
                            onLoadLargeFailed(item, spinner, erroView, imageView);

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, ImageView view,
                                                      Bitmap loadedImage) {
                            logLoadImageResult(true, item.largeUrl, "", false, item.smallUrl, null);
                            onLoadLargeComplete(item, spinner, erroView, imageView, loadedImage);
                        }

                    });
        }

        /**
         * Used for both the loader's full bitmap and the SR result; the tag is set before the
         * bitmap so a late preview is ignored, and the long-press menu scans this same bitmap for
         * a QR code.
         */
        final void onLoadLargeComplete(ImageItem item, View spinner, View erroView, DragPhotoView imageView, Bitmap loadedImage) {
            imageView.setTag(R.id.load_image_type, BIG_IMAGE_TAG);
            spinner.setVisibility(View.GONE);
            erroView.setVisibility(View.GONE);
            imageView.setImageBitmap(loadedImage);
            setOnLongClickListener(imageView, loadedImage, item);
        }

        /**
         * Clears both bitmap and drawable so no preview remains behind the error view.
         */
        private void onLoadLargeFailed(ImageItem item, View spinner, View erroView, DragPhotoView imageView) {
            spinner.setVisibility(View.GONE);
            imageView.setImageBitmap(null);
            imageView.setImageDrawable(null);
            erroView.setVisibility(View.VISIBLE);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager destroy and rebuild every page on
            // notifyDataSetChanged, which setData needs to show a new list.
            return POSITION_NONE;
        }

        /**
         * Replaces the backing list and forces all pages to rebuild; scrollToLastTip and
         * onPageSelected read this same list.
         */
        public void setData(ArrayList<ImageItem> arrayList) {
            this.arrayList = arrayList;
            notifyDataSetChanged();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

    }

    /**
     * Success always goes to galleryDetailLogLoadSuccess, while failures go to
     * galleryDetailLogLoadFail only when isBarcode is false, so SR-path failures reach only the
     * trace event; bitmap sizes are added only when a preview bitmap is passed.
     */
    final void logLoadImageResult(boolean isSuccess, String imageUrl, String errorMessage, boolean isBarcode, String smallUrl, Bitmap bitmap) {
        Map<String, Object> logMap = getLogMap();
        logMap.put("isSuccess", isSuccess ? "1" : "0");
        logMap.put("isbarcode", !isBarcode ? "0" : "1");
        logMap.put("imageurl", imageUrl);
        logMap.put("smallurl", smallUrl);
        logMap.put("errormessage", errorMessage);
        logMap.put("mode", "page");
        logMap.put("device_model", DeviceUtil.getDeviceModel());
        if (bitmap != null) {
            logMap.put("smallBitmapWidth", bitmap.getWidth());
            logMap.put("smallBitmapHeight", bitmap.getHeight());
        }
        if (isSuccess) {
            GalleryLogUtil.galleryDetailLogLoadSuccess(logMap);
        } else if (!isBarcode) {
            GalleryLogUtil.galleryDetailLogLoadFail(logMap);
        }
        UBTLogUtil.logTrace("o_gallery_load_image", logMap);
    }

    /**
     * 统一通用打点参数
     */
    private Map<String, Object> getLogMap() {
        // Returns a new mutable map on every call so callers can add keys without touching other
        // logs; biztype comes from the static Gallery.galleryBusinessCode, which onDestroy may set
        // to null.
        Map<String, Object> map = new HashMap<>();

        map.put("biztype", Gallery.galleryBusinessCode);
        map.put("mode", "page");
        return map;
    }

    /**
     * 保存图片
     */
    final void savePhotoAction(ImageItem imageItem) {
        // Saving is delegated to GalleryHelper with this activity as context.
        GalleryHelper.savePhotoAction(this, imageItem);
    }

    /**
     * Order matters: share data is parsed before the share button is configured, views are found
     * after setContentView, and the adapter is created only after the category list is known to be
     * non-empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSlideSwitch = false;
        Intent intent = getIntent();
        // No Intent means nothing to show, so the activity closes before any view is set.
        if (intent == null) {
            finish();
            return;
        }
        // Taken before parsing and layout so the first-resume timing covers the whole setup.
        callTime = System.currentTimeMillis();
        initShareData();
        mImages = intent.getParcelableArrayListExtra("gallery_images");
        if (intent.getSerializableExtra("GalleryDetailOption") != null) {
            mGalleryDetailOption = (GalleryDetailOption) intent.getSerializableExtra("GalleryDetailOption");
        }
        // Closes only when both the option and the plain gallery_images extra lack images; a
        // second emptiness check follows the category lookup.
        if (mGalleryDetailOption == null || mGalleryDetailOption.images == null || mGalleryDetailOption.images.size() == 0) {
            if (mImages == null || mImages.size() == 0) {
                finish();
                return;
            }
        }
        // The plain extras give defaults, and a non-null option below overrides all of them,
        // including mImages.
        int position = intent.getIntExtra("gallery_index", 0);
        mGalleryScrollx = intent.getIntExtra("gallery_scrollx", 0);
        hideDownload = intent.getBooleanExtra("gallery_hide_download", false);
        categoryIndex = intent.getIntExtra("gallery_category_index", 0);
        requestPageId = intent.getStringExtra("requestPageId");
        if (mGalleryDetailOption != null) {
            position = mGalleryDetailOption.galleryIndex;
            mGalleryScrollx = mGalleryDetailOption.galleryScrollx;
            hideDownload = mGalleryDetailOption.hideDownload;
            categoryIndex = mGalleryDetailOption.categoryIndex;
            mImages = mGalleryDetailOption.images;
            requestPageId = mGalleryDetailOption.pageId;
            hasEndTips = !TextUtils.isEmpty(mGalleryDetailOption.scrollRightTips) && mGalleryDetailOption.scrollRightTipsType != null;
        }
        setContentView(R.layout.common_activity_gallery_deatil);
        mCategoryContainer = (CategoryContainer) findViewById(R.id.categoryContainer);
        mBackButton = findViewById(R.id.back_btn);
        mShareButton = findViewById(R.id.icon_share);
        mImageAlbumBtn = findViewById(R.id.icon_img_album);
        mIconCustom = (ImageView) findViewById(R.id.icon_img_custom);
        mIconCustomLayout = (ViewGroup) findViewById(R.id.icon_img_custom_layout);
        mDownLoadButton = findViewById(R.id.icon_download);
        linearLayout = (LinearLayout) findViewById(R.id.contentContainer);
        imageGuideView = (LinearLayout) findViewById(R.id.gallery_guide_img);
        mGalleryBottomBar = (FrameLayout) findViewById(R.id.gallery_bottom_bar);
        mTitleArrowIv = findViewById(R.id.img_title_arrow_iv);
        mImgTitleLayout = findViewById(R.id.img_title_layout);
        mContentShadow = findViewById(R.id.img_content_shadow);

        // Runs after setContentView because it looks up the top bar view to pad it.
        setSaftTop();
        // The custom class needs a constructor taking a Context; a failure or a result of the
        // wrong type leaves operationView null and the bottom bar untouched.
        if (mGalleryDetailOption != null && mGalleryDetailOption.customViewClass != null) {
            try {
                Object object = mGalleryDetailOption.customViewClass.getDeclaredConstructor(Context.class).newInstance(this);
                if (object != null && object instanceof GalleryDetailCustomBaseView) {
                    operationView = ((GalleryDetailCustomBaseView) object);
                    mGalleryBottomBar.addView(operationView);
                    mGalleryBottomBar.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                operationView = null;
            }
        }
        // The content shadow is shown only when a custom bottom view was added.
        if (operationView == null) {
            mContentShadow.setVisibility(View.GONE);
        } else {
            mContentShadow.setVisibility(View.VISIBLE);
        }
        // The share button is shown when any one of three share sources exists: the parsed JSON
        // array, the native data source or the share click listener.
        if (getShareDataListJSONArray() == null && Gallery.nativeShareDataSourceListener == null && Gallery.onGalleryShareClickListener == null) {
            mShareButton.setVisibility(View.GONE);
        } else {
            mShareButton.setVisibility(View.VISIBLE);
        }
        if (hideDownload) {
            mDownLoadButton.setVisibility(View.GONE);
        } else {
            mDownLoadButton.setVisibility(View.VISIBLE);
        }
        if (Gallery.onClickImageAlbumBtn != null) {
            mImageAlbumBtn.setVisibility(View.VISIBLE);
        } else {
            mImageAlbumBtn.setVisibility(View.GONE);
        }
        showRightCustomIcon();
        mContentContainer = findViewById(R.id.contentContainer);
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        // The all-images label is added first, so category index 0 always means every image.
        categories = new ArrayList<String>();
        categories.add("全部");
        mHashMap = new HashMap<String, ArrayList<ImageItem>>();
        Gallery.parseModle(mImages, categories, mHashMap);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mTitleTextView = (TextView) findViewById(R.id.title);
        mPageNumTextView = (TextView) findViewById(R.id.page_num);
        mDescriptionTextView = (TextView) findViewById(R.id.description);
        mViewPager.setOnPageChangeListener(this);
        // The starting category is looked up by name; if it has no list, all images are used.
        ArrayList<ImageItem> tempArrayList = mHashMap.get(categories.get(categoryIndex));
        if (tempArrayList == null) {
            tempArrayList = mImages;
        }
        if (tempArrayList == null || tempArrayList.isEmpty()) {
            finish();
            return;
        }
        // Clamps the start index into the list; -1 becomes 0 and 9 with five images becomes 4.
        if (position < 0) {
            position = 0;
        } else if (position >= tempArrayList.size()) {
            position = tempArrayList.size() - 1;
        }
        mImageAdapter = new ImageAdapter(this, tempArrayList, mGalleryDetailOption);
        mViewPager.setAdapter(mImageAdapter);
        mViewPager.setCurrentItem(position);
        mPosition = position;
        // A limit of 1 keeps one neighbour on each side alive, so only the current and adjacent
        // pages load images.
        mViewPager.setOffscreenPageLimit(1);

        mViewPager.setPageMargin(GalleryView.PAGER_MARGIN);
        // The category bar is filled only in portrait; onConfigurationChanged fills it when the
        // device turns back.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            mCategoryContainer.setCategorys(categories, categoryIndex);
        }
        // Saves the choice into the result bundle, then swaps the list: index 0 reuses the adapter
        // with mImages, other indices get a new adapter for that category, and onPageSelected(0)
        // refreshes the texts for the first page.
        mCategoryContainer.setOnCategoryChangeListener(new CategoryContainer.OnCategoryChangeListener() {
            @Override
            public void onCategoryChange(String category, int index) {
                if (mFullScreenMode) {
                    return;
                }
                // Stored as strings because onConfigurationChanged reads them back with getString
                // and parses them.
                bundle.putString("index", index + "");
                bundle.putString("categoryName", category + "");
                bundle.putString("scrollX", mCategoryContainer.getScrollX() + "");
                LogUtil.d("CategoryChangeScrollX", mCategoryContainer.getScrollX() + "");
                categoryIntent.putExtras(bundle);
                if (index == 0) {
                    mImageAdapter.setData(mImages);
                    mViewPager.setAdapter(mImageAdapter);
                } else {
                    mViewPager.setAdapter(new ImageAdapter(GalleryDetailActivity.this, mHashMap.get(category), mGalleryDetailOption));
                }
                onPageSelected(0);
            }
        });
        final int initialPosition = position;
        // Deferred by a short post so the bar scroll and the first text refresh run after onCreate
        // returns; onPageSelected is called directly because setCurrentItem does not report a page
        // that is already current, such as index 0.
        mCategoryContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCategoryContainer.scrollTo(mGalleryScrollx, 0);
                onPageSelected(initialPosition);
            }
        }, 5);
        int orientation = getWindowManager().getDefaultDisplay().getRotation();
        if (orientation == Surface.ROTATION_90) {
        } else {
            orientation = getWindowManager().getDefaultDisplay().getRotation();
        }
        //新人引导 展示
        final SharedPreferences preferences = getSharedPreferences(GalleryDetailActivityTag, Context.MODE_PRIVATE);
        boolean hasShowGallery = preferences.getBoolean("has_show_gallery", false);
        if (!hasShowGallery) {
            imageGuideView.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setGuideViewInVisiable();
                }
            }, 4000);
            preferences.edit().putBoolean("has_show_gallery", true).commit();
        } else {
            setGuideViewInVisiable();
        }
        // Recomputed on each onCreate so the dimming in onSlideDown scales with the device
        // density.
        SCROLL_HEIGHT = ResoucesUtils.getPixelFromDip(this, 100);
        //描述文字过长可以滚动
        MovementMethod mCustomSMM = new CustomScrollingMovementMethod();
        ((CustomScrollingMovementMethod) mCustomSMM).
                setOnTouchListener(new CustomScrollingMovementMethod.TouchListener() {
                    @Override
                    public void onTouch(TextView widget, MotionEvent event) {
                        if (widget.getLineCount() > 6) {
                        } else {
                        }
                    }
                });
        // The custom movement method lets a long description scroll inside its TextView.
        mDescriptionTextView.setMovementMethod(mCustomSMM);
        mDescriptionTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                GalleryUtil.sendGalleryDetailClickMsg("ct_image_browser_description_text_click", mPosition, getCurImageItem(), requestPageId);
            }
        });/*结束描述过长滑动*/
        // Returns false so ViewPager still handles the swipe; on ACTION_UP with the flag armed,
        // QUIT finishes with the slide-out animation and COMPLETE scrolls back to mPosition, the
        // last image.
        mViewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                isHasTouch = true;
                if (event.getAction() == MotionEvent.ACTION_UP && isCanJumpWhenUp) {
                    isCanJumpWhenUp = false;
                    if (mGalleryDetailOption != null && hasEndTips) {
                        if (mGalleryDetailOption.scrollRightTipsType == ScrollRightTipsType.QUIT) {
                            finish();
                            overridePendingTransition(R.anim.common_anim_gallery_bottom_in, R.anim.common_anim_gallery_bottom_out);
                        } else if (mGalleryDetailOption.scrollRightTipsType == ScrollRightTipsType.COMPLETE) {
                            mViewPager.setCurrentItem(mPosition, true);
                        }
                    }
                }
                return false;
            }
        });
        callLog();
        // The SR engine is initialised only when the config allows it; loadImage reads the same
        // flag for each page.
        mMCDConfigSupport = VersionBaseUtils.isMCDConfigSupportSR();
        if (mMCDConfigSupport) {
            VersionBaseUtils.init();
        }
    }

    /**
     * Called after initShareData has decoded the bitmap; without one the whole custom icon layout
     * is hidden.
     */
    private void showRightCustomIcon() {
        if (mRightCustomBitmap != null) {
            mIconCustom.setImageBitmap(mRightCustomBitmap);
            mIconCustomLayout.setVisibility(View.VISIBLE);
        } else {
            mIconCustomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the window full-screen and, on Android P and later, lets content extend into the
     * short-edge cutout; the top bar padding then uses the cached Gallery.safeInsetTop plus 10dp,
     * or else the status bar height minus 5dp while an asynchronous notch check runs.
     */
    private void setSaftTop() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏状态栏
        //安卓p以上 适配刘海屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //开启短边模式
            try {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_FULLSCREEN);
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            } catch (Exception e) {
            }
        }
        final ViewGroup topBar = (ViewGroup) findViewById(R.id.gallery_top_bar_ll);
        if (Gallery.safeInsetTop != null) {
            topBar.setPadding(0, Gallery.safeInsetTop.intValue() + DeviceUtil.getPixelFromDip(10), 0, 0);
        } else {
            topBar.setPadding(0, DeviceUtil.getStatusBarHeight(this) - DeviceUtil.getPixelFromDip(5), 0, 0);
            CtripNotchUtil.checkNotchScreen(this, new CtripNotchUtil.NotchScreenCheckListener() {
                @Override
                public void onNotchScreenCheckResult(CtripNotchUtil.NotchScreenCheckResult notchScreenCheckResult) {
                    int safeTop = 0;

                    if (notchScreenCheckResult != null) {
                        safeTop = notchScreenCheckResult.getSafeInsetTop();
                    }

                    if (safeTop > 0) {
                        // A positive inset is cached in the static field, so later viewers pad the
                        // bar at once without checking again.
                        Gallery.safeInsetTop = safeTop;
                        topBar.setPadding(0, safeTop + DeviceUtil.getPixelFromDip(10), 0, 0);
                    }
                }

                @Override
                public void onNotchScreenCheckException(CtripNotchUtil.NotchScreenCheckException e) {

                }

                @Override
                public void onNotchScreenNotExist() {

                }
            });
        }
    }

    /**
     * Ignored while in full-screen mode; the back button returns the category result before
     * finishing.
     */
    @Override
    public void onClick(View v) {
        if (mFullScreenMode) {
            return;
        }
        if (v.getId() == R.id.back_btn) {
            setResult(RESULT_OK, categoryIntent);
            finish();
        } else if (v.getId() == R.id.icon_share) {
            showShareDialog();
            actionLog("share");
        } else if (v.getId() == R.id.icon_download) {
            // Saves the item at the pager's current index from the adapter's current category
            // list.
            savePhotoAction(((ImageAdapter) mViewPager.getAdapter()).arrayList.get(mViewPager.getCurrentItem()));
            actionLog("download");
        } else if (v.getId() == R.id.icon_img_album) {
            if (Gallery.onClickImageAlbumBtn != null) {
                Gallery.onClickImageAlbumBtn.onclick();
            }
            // The sidebar action is logged even when no album callback is set.
            actionLog("sidebar");
        } else if (v.getId() == R.id.icon_img_custom_layout) {
            GalleryUtil.sendGalleryDetailClickMsg("ct_image_browser_right_custom_button_click", mPosition, getCurImageItem(), requestPageId);
        }
    }


    /**
     * Landscape hides the category bar; portrait fills it again and, once a category has been
     * chosen, restores its scroll and selection from the bundle, for example scrollX 240 and index
     * 2.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mCategoryContainer.setVisibility(View.GONE);
        } else {
            mCategoryContainer.setCategorys(categories, categoryIndex);
            String scrollX = null, index = null;
            try {
                scrollX = bundle.getString("scrollX");
                index = bundle.getString("index");
                LogUtil.d("CCScrollX", scrollX + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCategoryContainer.setVisibility(View.VISIBLE);
            if (scrollX != null) {
                mCategoryContainer.setScrollX(Integer.parseInt(scrollX));
                mCategoryContainer.setCategorys(categories, Integer.parseInt(index));
            } else {
                mCategoryContainer.setScrollX(0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The custom view is told first, then the exit log is sent with the business code still
        // set.
        if (operationView != null) {
            operationView.onActivityDestroy();
        }
        exitLog();
        super.onDestroy();
        // The share sources, business code and album callback are cleared only for viewers opened
        // from a large image; the share click listener is always cleared.
        if (Gallery.isShowGallaryFromLargeImage) {
            Gallery.hybridShareDataList = null;
            Gallery.nativeShareDataSourceListener = null;
            Gallery.galleryBusinessCode = null;
            Gallery.onClickImageAlbumBtn = null;
        }
        Gallery.onGalleryShareClickListener = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 handles a held key once, returning the same category result as the
        // back button.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(RESULT_OK, categoryIntent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setGuideViewInVisiable() {
        imageGuideView.setVisibility(View.INVISIBLE);
    }

    /**
     * Changes the whole window's alpha; 1.0 is fully opaque.
     */
    public void dimBackground(float p) {
        Window window = this.getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        winParams.alpha = p;
        window.setAttributes(winParams);
    }

    /**
     * Alpha falls linearly with the drag: with SCROLL_HEIGHT at 300px, a 150px drag gives 1 -
     * 150/300/2 = 0.75.
     */
    @Override
    public void onSlideDown(int dragLength) {
        if (dragLength > 20) {
            setGuideViewInVisiable();
        }
        dimBackground(1.0f - (((float) dragLength) * 1.0f / SCROLL_HEIGHT / 2.0f));

    }

    /**
     * Alpha is always restored; the activity finishes only when an animation is playing and
     * isFinishLastElement is true.
     */
    @Override
    public void onSlideUp(boolean animationPlaying, boolean isFinishLastElement) {
        if (animationPlaying) {
            dimBackground(1.0f);
            if (isFinishLastElement) {
                finish();
                overridePendingTransition(R.anim.common_anim_gallery_bottom_in, R.anim.common_anim_gallery_bottom_out);
            }

        } else {
            dimBackground(1.0f);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume logs the time from onCreate, so returning from other screens does
        // not log again.
        if (!hasOnResume) {
            hasOnResume = true;
            GalleryLogUtil.galleryDetailLogCallTime(callTime, getLogMap());
        }
    }

    /**
     * Finishes with no result, unlike the back button and back key.
     */
    private void onPhotoClick() {
        finish();
    }

    /**
     * Uses the item at the pager's current index and returns when none is found; share sources are
     * tried in order: the click listener, then the JSON array, then the native data source.
     */
    public void showShareDialog() {
        ImageItem imageItem = null;
        try {
            imageItem = ((ImageAdapter) mViewPager.getAdapter()).arrayList.get(mViewPager.getCurrentItem());
        } catch (Exception ep) {
        }
        if (imageItem == null) {
            return;
        }
        if (Gallery.onGalleryShareClickListener != null) {
            Gallery.onGalleryShareClickListener.onShareBtnClick(imageItem);
        } else if (getShareDataListJSONArray() != null) {
            JSONArray jsonArray = getShareDataListJSONArray();
            try {
                // Each share entry gets imageUrl set to the current large URL; the objects are
                // changed in place, so the stored array keeps the last shared URL.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.optJSONObject(i);
                    jo.put("imageUrl", imageItem.largeUrl);
                    jsonArray.put(i, jo);
                }
            } catch (Exception e) {
            }
            ComponentApiProvideUtil.callShareAction(this, null, jsonArray, Gallery.galleryBusinessCode, false, null);
        } else if (Gallery.nativeShareDataSourceListener != null) {
            final ImageItem shareItem = imageItem;
            new CTShare(this, Gallery.galleryBusinessCode).doCustomShare(new CTShare.CTShareDataSourceListener() {
                @Override
                public ctrip.business.share.CTShareModel getShareModel(CTShare.CTShareType ctShareType) {
                    CTShareModel shareModel = Gallery.nativeShareDataSourceListener.getShareModel(ctShareType);
                    // Title, message and page URL come from the host's model, while the image is
                    // always the current item's large URL.
                    return new CTShareModel(shareModel.getTitle(), shareModel.getMessage(), shareModel.getWebpageUrl(), shareItem.largeUrl);
                }
            }, new CTShare.CTShareResultListener() {
                @Override
                public void onShareResult(CTShare.CTShareResult ctShareResult, CTShare.CTShareType ctShareType, String s) {
                    //do nothing
                }
            });
        }
    }

    /**
     * Attaches a long-press handler bound to one loaded bitmap; a null item means no handler.
     */
    private void setOnLongClickListener(ImageView view, final Bitmap loadedImage, final ImageItem item) {
        if (item == null) {
            return;
        }
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                long startTime = System.currentTimeMillis();
                if (loadedImage == null) {
                    return false;
                }
                // QR decoding runs synchronously on the UI thread during the long press and
                // returns a URL string, empty or null when nothing is found.
                String url = (String) Bus.callData(null, "qrcode/decodeBitmap2Url", loadedImage);
                long cost = System.currentTimeMillis() - startTime;
                LogUtil.d("pageViewAdapter", "qr cost time = " + cost);
                boolean besShowActionSheet = false;
                final ActionSheet sheet = new ActionSheet(GalleryDetailActivity.this);
                if (!hideDownload) {
                    sheet.addMenuItem(saveActionName);
                    besShowActionSheet = true;
                }
                if (getShareDataListJSONArray() != null || Gallery.nativeShareDataSourceListener != null) {
                    sheet.addMenuItem(shareActionName);
                    besShowActionSheet = true;
                }
                if (!TextUtils.isEmpty(url)) {
                    sheet.addMenuItem(qrActionName);
                    besShowActionSheet = true;
                }
                // Returning false when no entries exist leaves the long press unconsumed.
                if (!besShowActionSheet) {
                    return false;
                }
                sheet.setCancelable(true);
                sheet.setCanceledOnTouchOutside(true);
                final String finalUrl = url;
                sheet.setMenuListener(new ActionSheet.MenuListener() {
                    @Override
                    public void onItemSelected(int position, String menuName) {
                        // Save dismisses the sheet before saving; share opens the share flow and
                        // then dismisses.
                        if (saveActionName.equals(menuName)) {
                            sheet.dismiss();
                            savePhotoAction(item);
                            longClickActionLog("download");
                        } else if (shareActionName.equals(menuName)) {
                            showShareDialog();
                            sheet.dismiss();
                            longClickActionLog("share");
                        } else if (qrActionName.equals(menuName)) {
                            // Exceptions from the jump are swallowed, so the qrcode action is
                            // logged only when the jump call returns.
                            try {
                                jumpFromQRcode(finalUrl, GalleryDetailActivity.this);
                                longClickActionLog("qrcode");
                            } catch (Exception e) {
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        longClickActionLog("cancel");
                    }
                });
                sheet.show();
                return true;
            }
        });
    }

    /*
     * 二维码或链接跳转
     */
    final void jumpFromQRcode(String resultString, Activity activity) {
        if (activity == null) {
            return;
        }
        UriUtis.UriType uriType = UriUtis.obtainUriTypeFromQrcode(resultString);
        boolean isCtripResult = false;
        try {
            // The lowercased copy is used only for the path check, so resultString keeps its case;
            // a parse error or null path leaves the flag false.
            Uri uri = Uri.parse(resultString.toLowerCase());
            isCtripResult = uriType != UriUtis.UriType.EXTERNAL_HTTP
                    && uriType != UriUtis.UriType.ILLEGAL
                    && uri.getPath().contains("/qr/scan/normal");
        } catch (Exception ignored) {

        }
        if (isCtripResult) {
            JSONObject object = new JSONObject();
            try {
                object.put("buildId", ctrip.android.basebusiness.env.Package.getPackageBuildID());
                object.put("versionCode", ComponentApiProvideUtil.getGrayReleaseVersion());
                object.put("versionName", H5Util.getAppVersion(activity));
                object.put("cid", ClientID.getClientID());
                object.put("auth", ComponentApiProvideUtil.getUserAuth());
                // The JSON with build id, version, client id and auth is base64-encoded and
                // appended after a question mark.
                resultString = resultString + "?" + Base64.encodeToString(object.toString().getBytes(), Base64.DEFAULT);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //decide on whether we should open inner scheme or http
        switch (uriType) {
            case INNER:
                // Links that are not already the app scheme carry the real target base64-encoded
                // in their app_open_url query parameter, which is decoded as UTF-8 before jumping.
                if (!resultString.startsWith("ctrip://")) {
                    String openUrl = CtripURLUtil.getValueMap(Uri.parse(resultString)).get("app_open_url");
                    try {
                        resultString = new String(Base64.decode(openUrl, Base64.DEFAULT), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                }
                UriUtis.jump4SchemeCtrip(resultString);
                break;
            case INNER_HTTP:
                UriUtis.jump4SchemeHTTP(activity, resultString);
                break;
            case EXTERNAL_HTTP:
                showJumpDialog(resultString, "dialog_type_uri", activity);
                break;
            //open CRN page
            case CRN:
                UriUtis.jump4CRN(activity, resultString);
                break;
            case ILLEGAL:
                // Text of the ILLEGAL type that starts with the ctrip-ubt scheme goes to the
                // tracking agent; anything else is shown as plain text.
                if (resultString.startsWith("ctrip-ubt://")) {
                    UBTMobileAgent.getInstance().processURL(resultString);
                } else {
                    showJumpDialog(resultString, "dialog_type_plain", activity);
                }
                break;

            default:
                break;
        }
    }

    /**
     * The dialog is shown only when the context is a FragmentActivity; otherwise nothing happens.
     */
    private void showJumpDialog(String uri,
                                String dialogType, Activity context) {
        final QRScanDialogFragment dialog;
        dialog = new QRScanDialogFragment();
        dialog.setDialogType(dialogType);
        dialog.setQrCode(uri);
        if (context instanceof FragmentActivity) {
            dialog.show(((FragmentActivity) context).getSupportFragmentManager());
        }
    }

    final void longClickActionLog(String action) {
        Map<String, Object> logMap = getLogMap();
        logMap.put("action", action);
        // Long-press actions use their own event name, separate from the top-bar action log.
        UBTLogUtil.logAction("c_platform_imageview_press", logMap);
    }

    /**
     * 点击title 链接打点
     */
    private void clickTitleLinkLog() {
        // Sent from the title click listener set in onPageSelected, for both the URL and report
        // paths.
        Map<String, Object> logMap = getLogMap();
        UBTLogUtil.logAction("c_platform_imageview_title", logMap);
    }


    /**
     * Preview options have no placeholders, cache in memory and on disk and fit the image to the
     * view.
     */
    private DisplayImageOptions getSmallDisplayImageOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(null)
                .showImageOnFail(null)
                .showImageOnLoading(null)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .setStaticImage(true)
                .setScaleType(ImageView.ScaleType.FIT_CENTER);
        return builder.build();
    }

    /**
     * Full-image options add ARGB_8888 decoding and a size cap; a 1080x2340 screen caps the
     * decoded image at 3240x7020.
     */
    private DisplayImageOptions getLargeDisplayImageOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(null)
                .showImageOnFail(null)
                .showImageOnLoading(null)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .setStaticImage(true)
                .setBitmapConfig(Bitmap.Config.ARGB_8888)
                .setScaleType(ImageView.ScaleType.FIT_CENTER);
        //大图尺寸上限为屏幕宽高的三倍
        ImageResizeOptions option = new ImageResizeOptions(DeviceUtil.getScreenWidth() * 3, DeviceUtil.getScreenHeight() * 3);
        builder.setImageResizeOptions(option);
        return builder.build();
    }

    private int getScreenOrientation() {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation = 0;
        if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                height > width || (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                width > height) {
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
     * Runs before setContentView; any parse error or an empty array leaves shareDataListJSONArray
     * null, so a non-null value here always has at least one entry, and the custom icon bitmap is
     * decoded for showRightCustomIcon.
     */
    private void initShareData() {
        try {
            String shardDataListString = getIntent().getStringExtra("ShareDataList");
            if (shardDataListString != null) {
                shareDataListJSONArray = new JSONArray(shardDataListString);
                if (shareDataListJSONArray.length() == 0) {
                    shareDataListJSONArray = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            shareDataListJSONArray = null;
        }
        String rightCustomImageStrings = getIntent().getStringExtra("rightCustomImageStrings");
        if (!TextUtils.isEmpty(rightCustomImageStrings)) {
            mRightCustomBitmap = GalleryUtil.base64ToBitmap(rightCustomImageStrings);
        }
    }

}
