/*
 * Supplies the pages of a ViewPager that shows a list of ImageItem objects. Each page is one of
 * three kinds: a video page wrapping a CTVideoPlayer, an image page with a zoomable PhotoView
 * above a second preview ImageView, or an optional narrow end-tips page after the last item. Image
 * pages load in stages: a small bitmap first, then a temporary large bitmap that sizes the request
 * for the final large bitmap, then a locally downloaded origin file when OriginImageActionManager
 * has one. Enter and exit animations move a view between the thumbnail rectangle and a screen-wide
 * box while fading the pager background, and every close path ends in dismissViewPager. Video
 * players are kept per pager position so the host can play, pause, release or restyle them on page
 * changes, lifecycle events and rotation.
 */
package ctrip.base.ui.gallery.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.huawei.hiai.vision.visionkit.image.ImageResult;

import ctrip.android.basebusiness.ui.ActionSheet;
import ctrip.android.commoncomponent.R;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.android.view.h5.util.H5Util;
import ctrip.base.commoncomponent.util.ComponentApiProvideUtil;
import ctrip.base.ui.gallery.GalleryView;
import ctrip.base.ui.gallery.ImageItem;
import ctrip.base.ui.gallery.OriginImageActionManager;
import ctrip.base.ui.gallery.ThumbImgPosition;
import ctrip.base.ui.gallery.UpDownRelativeLayout;
import ctrip.base.ui.gallery.ViewPagerFixed;
import ctrip.base.ui.gallery.hiai.ImageResultListener;
import ctrip.base.ui.gallery.hiai.VersionBaseUtils;
import ctrip.base.ui.gallery.uk.co.senab.photoview.PhotoView;
import ctrip.base.ui.gallery.uk.co.senab.photoview.PhotoViewAttacher;
import ctrip.base.ui.gallery.util.GalleryLogUtil;
import ctrip.base.ui.gallery.util.GalleryUtil;
import ctrip.base.ui.gallery.util.QRScanDialogFragment;
import ctrip.base.ui.gallery.util.UriUtis;
import ctrip.base.ui.gallery.view.GalleryHeadView;
import ctrip.base.ui.gallery.view.GalleryPraiseView;
import ctrip.base.ui.videoplayer.player.CTVideoPlayer;
import ctrip.base.ui.videoplayer.player.event.CTVideoPlayerViewTouchEvent;
import ctrip.base.ui.videoplayer.player.model.VideoBusinessInfo;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.ImageResizeOptions;
import ctrip.business.imageloader.listener.ImageLoadListener;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnOriginDownloadFinish so that the origin manager can push a finished download back
 * into the pages that are already on screen.
 */
public class PageViewAdapter extends PagerAdapter implements OriginImageActionManager.OnOriginDownloadFinish {
    private static final String TAG = "PageViewAdapter";
    /**
     * The three image tags are stored on each PhotoView under R.id.load_image_type. They record
     * whether the small bitmap, the large bitmap or the error state last filled the view, and the
     * load callbacks check them before they overwrite anything.
     */
    private static final String SMALL_IMAGE_TAG = "small_image_tag";
    private static final String BIG_IMAGE_TAG = "big_image_tag";
    private static final String ERRO_IMAGE_TAG = "erro_image_tag";
    /**
     * Set as the plain view tag of the end-tips page, so that getItemPosition can recognise that
     * page.
     */
    private static final String END_TAG = "end_tag";

    /**
     * May be null; in that case origin images are never loaded, and the constructor registers no
     * callback.
     */
    private OriginImageActionManager originImageDownloadManager = null;

    private LayoutInflater inflater;
    /**
     * Holds real items only; the end-tips page is never stored here. setData replaces the whole
     * list.
     */
    public List<ImageItem> arrayList;
    private ViewPagerFixed viewPage;
    private ActionSheet mActionSheet;
    private GalleryView.GalleryGoneListener listener;
    private int mPosition;
    /**
     * hasAnimalIn makes the entry animation run at most once for the adapter's lifetime.
     * hasEndTips is fixed in the constructor and adds one extra page at index arrayList.size().
     */
    private boolean hasAnimalIn, hasEndTips;// 最后一页 到头，
    /**
     * An offset added to the pager index before the modulo in getPosition, which only matters
     * while isInfiniteLoop is true.
     */
    private int isAddPosition;
    private GalleryView galleryView;
    private GalleryView.GalleryOption galleryOption;
    private Activity activity;
    private boolean isInfiniteLoop = false;
    /**
     * True only when both the VersionBaseUtils config check and galleryOption.isSupportHWSR allow
     * it. It gates the VersionBaseUtils.startSR path in loadImage.
     */
    private boolean mConfigSupport;

    /**
     * Keyed by pager position, not by list index. Entries are added in setVideoView, dropped in
     * onRemoveView, and cleared by releaseAllPlayers.
     */
    private Map<Integer, CTVideoPlayer> ctVideoPlayerMap = new HashMap<>();

    /**
     * The view of the page ViewPager reported as primary, which is normally the selected page.
     */
    private View mCurrentView;
    /**
     * The pager index whose first instantiation may run the enter animation; it defaults to 0.
     */
    private int firstInPosition = 0;

    public PageViewAdapter(GalleryView galleryView, Activity activity, List<ImageItem> arrayList, ViewPagerFixed viewPage, GalleryView.GalleryOption galleryOption, GalleryView.GalleryGoneListener listener, OriginImageActionManager originImageDownloadManager) {
        // galleryOption must be non-null, because isSupportHWSR and scrollRightTips are read from
        // it directly. The adapter registers itself as the download callback before any page
        // exists, so an origin download that finishes early still finds a listener.
        this.originImageDownloadManager = originImageDownloadManager;
        if (originImageDownloadManager != null) {
            originImageDownloadManager.setOnDownloadFinishCallback(this);
        }
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.arrayList = arrayList;
        this.viewPage = viewPage;
        this.listener = listener;
        this.galleryOption = galleryOption;
        this.galleryView = galleryView;
        // VersionBaseUtils.init runs only when the combined flag is true, so the startSR path is
        // never set up on unsupported configurations.
        mConfigSupport = VersionBaseUtils.isMCDConfigSupportSR() && galleryOption.isSupportHWSR;
        if (mConfigSupport) {
            VersionBaseUtils.init();
        }
        // The end page exists only when the tip text is non-empty and a tips type is set. For
        // example, 5 items plus tips give 6 pages.
        this.hasEndTips = !TextUtils.isEmpty(this.galleryOption.scrollRightTips) && this.galleryOption.scrollRightTipsType != null;
    }

    /**
     * Removes the map entry for a destroyed pager position without releasing its player; releasing
     * happens in onPageSelecteChanged or releaseAllPlayers. The Iterator lets entries be removed
     * during the loop without a ConcurrentModificationException, and an empty map returns at once.
     */
    private void onRemoveView(int index) {
        if (ctVideoPlayerMap.size() == 0) {
            return;
        }

        // Remove the player of this position
        Iterator<Map.Entry<Integer, CTVideoPlayer>> iterator = ctVideoPlayerMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, CTVideoPlayer> entry = iterator.next();
            int tmpIndex = entry.getKey();
            if (tmpIndex == index) {
                iterator.remove();
            }
        }
    }

    /**
     * Removes the page view and forgets any video player stored under the same pager position.
     */
    @Override
    public void destroyItem(ViewGroup container, final int position, Object object) {
        container.removeView((View) object);
        onRemoveView(position);
    }

    /**
     * In infinite-loop mode the adapter reports Integer.MAX_VALUE pages and getPosition wraps each
     * index. Otherwise the count is the number of items plus one when the end-tips page is
     * enabled.
     */
    @Override
    public int getCount() {
        if (isInfiniteLoop) {
            return Integer.MAX_VALUE;
        } else {
            return hasEndTips ? arrayList.size() + 1 : arrayList.size();
        }
    }

    /**
     * Returns POSITION_NONE only for the end-tips page, so notifyDataSetChanged, as called by
     * setData, destroys it and creates it again at the new end. Image and video pages keep the
     * default result and stay where they are.
     */
    @Override
    public int getItemPosition(Object object) {
        if (END_TAG.equals(String.valueOf(((View) object).getTag()))) {
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    /**
     * The end-tips page takes one third of the pager width, so it only peeks in beside the last
     * item; every other page is full width.
     */
    @Override
    public float getPageWidth(int position) {
        if (hasEndTips && position == arrayList.size()) {
            return 1f / 3;
        }
        return super.getPageWidth(position);
    }

    /**
     * Returns the view recorded in setPrimaryItem. closeCurrItemView and getCurrentCTVideoPlayer
     * use it to find the visible page.
     */
    public View getPrimaryItem() {
        return mCurrentView;
    }

    // 按已显示图片的宽高比，计算铺满屏宽时的高度
    private int getFinalHeight(ImageView imageView, ImageView smallImageView) {
        // Uses the small preview's bitmap first and falls back to the main view's bitmap. It
        // returns the height that bitmap would have at screen width, capped at the container
        // height. For a 400x300 bitmap on a 1080-wide screen the result is 1080*300/400 = 810. A
        // null or non-bitmap drawable throws, the exception is caught, and the result is 0, which
        // callers treat as unknown.
        int finalHeight = 0;
        try {
            int thumbHight = 0;
            int thumbWidth = 0;
            Bitmap smallBitmap = ((BitmapDrawable) smallImageView.getDrawable()).getBitmap();
            if (smallBitmap != null) {
                thumbHight = smallBitmap.getHeight();
                thumbWidth = smallBitmap.getWidth();
            }
            if (thumbHight <= 0) {
                Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                if (bitmap != null) {
                    thumbHight = bitmap.getHeight();
                    thumbWidth = bitmap.getWidth();
                }
            }
            // With neither bitmap available both sides stay 0, the float division gives NaN, and
            // the int cast yields 0.
            finalHeight = (int) ((float) getScreenWidth() * thumbHight / thumbWidth);

            if (finalHeight > getContainerMaxHight()) {
                finalHeight = getContainerMaxHight();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalHeight;
    }

    /**
     * Derives the same screen-wide height from the relative size in ThumbImgPosition. It returns 0
     * when the item, the position or either dimension is missing or zero. For example, rel
     * 800x1600 on a 1080-wide screen gives 2160, which is cut to a 2000 container height.
     */
    private int getFinalHeight(ImageItem item) {
        if (item == null || item.getThumbImgPosition() == null || item.getThumbImgPosition().relHeight == 0 || item.getThumbImgPosition().relwidght == 0) {
            return 0;
        }
        int finalHeight = (int) ((float) getScreenWidth() * item.getThumbImgPosition().relHeight / item.getThumbImgPosition().relwidght);
        if (finalHeight > getContainerMaxHight()) {
            finalHeight = getContainerMaxHight();
        }
        return finalHeight;
    }

    /**
     * The number of real items, without the end-tips page, and 0 when the list is null.
     */
    public int getRelCount() {
        return arrayList == null ? 0 : arrayList.size();
    }

    public int getScreenHeight() {
        return DeviceUtil.getScreenHeight();
    }

    public int getScreenWidth() {
        return DeviceUtil.getScreenWidth();
    }

    /**
     * 创建页面：末尾提示页、视频页或图片页
     */
    @Override
    public Object instantiateItem(final ViewGroup container, final int i) {
        // The end-tips check comes first, because arrayList.get would fail for the index one past
        // the list. Every page is added at child index 0 and returned as its own key object, which
        // isViewFromObject relies on. A page runs its enter animation only when its pager index
        // equals firstInPosition.
        if (i == arrayList.size() && hasEndTips) {
            View rootView = createEndTipsView(container);
            container.addView(rootView, 0);
            return rootView;
        }
        boolean hasAnim = firstInPosition == i;
        // getPosition maps the pager index to a list index; without looping the two are the same.
        final ImageItem item = arrayList.get(getPosition(i));
        if (item.isVideo()) {
            UpDownRelativeLayout rootView = (UpDownRelativeLayout) inflater.inflate(R.layout.common_item_pager_video, container, false);
            setVideoView(i, item, rootView, hasAnim);
            container.addView(rootView, 0);
            return rootView;
        }
        //查看更多图片
        final UpDownRelativeLayout rootView = (UpDownRelativeLayout) inflater.inflate(R.layout.common_item_pager_image_pure, container, false);
        // The item is stored as the root tag so that onOriginDownloadFinish can find this page
        // among the pager's children.
        rootView.setTag(item);
        final View view = rootView.findViewById(R.id.load_erro_view);
        final View errView = rootView.findViewById(R.id.image_reload_btn);
        final ProgressBar loadingBar = (ProgressBar) rootView.findViewById(R.id.loading);
        final PhotoView imageView = (PhotoView) rootView.findViewById(R.id.image);
        final ImageView secondImageView = (ImageView) rootView.findViewById(R.id.second_image);
        LogUtil.d("gallery_log", "position = " + getPosition(i) + ", url = " + item.largeUrl);
        // The PhotoView starts transparent, so the pager background and the second image show
        // through until a bitmap arrives.
        imageView.setBackgroundColor(Color.parseColor("#00000000"));

        initView(rootView, imageView, secondImageView, loadingBar, view, item, hasAnim);
        //点击失败页关闭
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                // Tapping the error page closes the gallery at once, without an exit animation.
                dismissViewPager();
            }
        });
        //点击重加载失败图片
        errView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                // The reload button repeats the whole staged load for the same views and item.
                loadImage(rootView, imageView, secondImageView, loadingBar, view, item);
            }
        });
        container.addView(rootView, 0);
        return rootView;
    }

    /**
     * Wires every way of leaving an image page to the same exit animation: a tap on the PhotoView,
     * a click on the preview, and the end of a downward or upward drag. While a drag is in
     * progress, moveAlpha fades the pager background; toOrigin has nothing to undo for images. The
     * last step, initAnimal, starts loading and possibly the enter animation.
     */
    private void initView(final UpDownRelativeLayout rootView, final PhotoView imageView, final ImageView secondImageView, final ProgressBar loadingBar, final View view, final ImageItem item, boolean hasAnim) {
        imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View tapView, float x, float y) {
                startThumbAnim(false, true, rootView, imageView, secondImageView, loadingBar, item);
            }
        });
        secondImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickView) {
                startThumbAnim(false, true, rootView, imageView, secondImageView, loadingBar, item);
            }
        });
        rootView.initData(getScreenWidth(), getContainerMaxHight(), imageView, new UpDownRelativeLayout.PhotoViewMoveListener() {
            @Override
            public void finish() {
                startThumbAnim(false, true, rootView, imageView, secondImageView, loadingBar, item);
            }

            @Override
            public void moveAlpha(float progress) {
                // progress runs from 0 to 1 and maps onto an alpha of 0 to 255; for example, 0.5
                // gives 127. mutate keeps the change from reaching other users of the same
                // drawable state.
                viewPage.getBackground().mutate().setAlpha((int) (progress * 255));
            }

            @Override
            public void upFinish() {
                startThumbAnim(false, true, rootView, imageView, secondImageView, loadingBar, item);
            }

            @Override
            public void toOrigin() {
            }
        }, false, false);
        initAnimal(rootView, imageView, secondImageView, loadingBar, view, item, hasAnim);
    }

    /**
     * Prepares a video page. The player is configured and registered under its pager position, and
     * the drag layer is set up to show a still frame in place of the live player while the page is
     * being dragged.
     */
    private void setVideoView(final int position, final ImageItem imageItem, final UpDownRelativeLayout rootView, boolean hasAnim) {
        final CTVideoPlayer videoView = (CTVideoPlayer) rootView.findViewById(R.id.gallery_video_player);
        initVideoParam(imageItem, videoView);
        // Registration uses the pager index i, which is the same key that destroyItem,
        // onPageSelecteChanged and onVideoBackPressd use.
        ctVideoPlayerMap.put(position, videoView);
        if (null != this.galleryOption) {
            Bitmap bmp = this.galleryOption.rightCustomBitmap;
            if (null != bmp) {
                videoView.setTopRightCustomImage(bmp);
            }
        }
        final ImageView imageView = videoView.getAnimalImageView();
        final View view = videoView.getCoverImageViewContainer();

        rootView.initData(getScreenWidth(), getContainerMaxHight(), imageView, new UpDownRelativeLayout.PhotoViewMoveListener() {
            // Per-drag state. imageViewAlpha holds the still frame taken once per gesture, and
            // animalStartIsPause records whether the player was already paused when the drag
            // began. toOrigin resets both.
            private Bitmap imageViewAlpha = null;
            Boolean animalStartIsPause = null;

            @Override
            public void moveAlpha(float progress) {
                if (animalStartIsPause == null) {
                    // Captured only on the first move of a gesture, before pause is called below,
                    // so it reflects the state the user left the player in.
                    animalStartIsPause = videoView.isPauseStateFroAnimal();
                }
                viewPage.getBackground().mutate().setAlpha((int) (progress * 255));
                videoView.showContainer(false);
                imageView.setVisibility(View.VISIBLE);
                // The current frame is grabbed once per drag, so repeated move events do not
                // decode a new bitmap each time.
                if (imageViewAlpha == null) {
                    Bitmap bitmap = videoView.getCurrentBitmap();
                    imageViewAlpha = bitmap;
                    if (bitmap != null && imageView != null)
                        imageView.setImageBitmap(imageViewAlpha);
                }
                videoView.pause();
            }

            @Override
            public void toOrigin() {
                // Playback resumes only when it was running before the drag; a video the user had
                // paused stays paused.
                if (animalStartIsPause != null && !animalStartIsPause) {
                    videoView.play();
                }
                animalStartIsPause = null;
                imageViewAlpha = null;
                videoView.showContainer(true);

                videoView.setAnimalImageViewBitmap();
                imageView.setVisibility(View.GONE);
            }

            @Override
            public void finish() {
                finishVideoView(rootView, videoView, imageView, view, imageItem);
            }

            @Override
            public void upFinish() {
                finishVideoView(rootView, videoView, imageView, view, imageItem);
            }
        }, false, false);

        // After 100 ms the page becomes draggable and gets a touch hook. The hook disables
        // dragging while the player's bottom action area is pressed, so a gesture there does not
        // move the page, and enables it again on release.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                rootView.setmCanMove(true);
                videoView.setViewTouchEvent(new CTVideoPlayerViewTouchEvent() {
                    @Override
                    public void onBottomActionViewTouchDown() {
                        rootView.setmCanMove(false);
                    }

                    @Override
                    public void onBottomActiontViewTouchUp() {
                        rootView.setmCanMove(true);
                    }
                });
            }
        }, 100);
        // The enter animation for videos runs at most once for the adapter, like the one for
        // images.
        initVideoImageAnimal(rootView, imageView, view, hasAnim, imageItem);
    }

    /**
     * Hides the player controls and puts a still of the current frame into the animation view. The
     * exit animation then shrinks that still, so the live player is never animated. If there is no
     * frame, the view keeps whatever it held.
     */
    private void finishVideoView(final UpDownRelativeLayout rootView, final CTVideoPlayer videoView, final ImageView imageView, final View view, final ImageItem imageItem) {
        videoView.showContainer(false);
        imageView.setVisibility(View.VISIBLE);
        Bitmap bitmap = videoView.getCurrentBitmap();
        if (bitmap != null && imageView != null)
            imageView.setImageBitmap(bitmap);
        startVideoImageAnimal(false, true, rootView, imageView, view, imageItem);
    }

    private void initVideoParam(ImageItem item, CTVideoPlayer videoView) {
        videoView.setIsLandscapeOrientation(galleryView.currentIsLandscape());
        VideoBusinessInfo videoBusinessInfo = new VideoBusinessInfo();
        // The page number is shown unless galleryOption exists and asks to hide the index
        // indicator.
        boolean isShow = (galleryOption == null || !galleryOption.hideIndexIndicator);
        videoBusinessInfo.showPageNumTxt = isShow;
        videoBusinessInfo.showLoadingTxt = true;
        videoBusinessInfo.showCloseIconIfVertical = true;
        videoBusinessInfo.userInformation = item.userInformation;
        // The business info and builder options are set on the model before setPlayerParams, which
        // receives that model.
        item.videoPlayerModel.mBuilder.setVideoBusinessInfo(videoBusinessInfo);
        item.videoPlayerModel.mBuilder.setOpenSystemVolumeListener(true);//开启系统音量监听
        if (galleryOption != null) {
            item.videoPlayerModel.mBuilder.setDescribeStyle(this.galleryOption.describeStyle);
            item.videoPlayerModel.mBuilder.setLogExtra(galleryOption.logExtra);
        }
        videoView.setPlayerParams(item.videoPlayerModel);
        videoView.setBgTransparent();
        // Header, close and praise actions are forwarded to GalleryView. The close button goes
        // through closeCurrentViewAnimal rather than dismissing directly.
        videoView.setBusinessOnClickHeadInfoListener(new GalleryHeadView.OnClickHeadInfoListener() {
            @Override
            public void onClickUserHead() {
                galleryView.onClickUserHeadCallback();
            }

            @Override
            public void onClickAttention() {
                galleryView.onClickAttentionCallback();
            }

            @Override
            public void onCloseBtnClick() {
                galleryView.closeCurrentViewAnimal();
            }
        });
        videoView.setBusinessOnClickPraiseListener(new GalleryPraiseView.OnClickPraiseListener() {
            @Override
            public String onPraiseClick(boolean igree) {
                return galleryView.onClickPraiseCallback(igree);
            }

        });
    }

    private void initVideoImageAnimal(final UpDownRelativeLayout rootView, final ImageView imageView, final View containerView, boolean hasAnim, ImageItem item) {
        // Sets hasAnimalIn even when the item has no usable thumbnail size. In that case no
        // animation runs for this page, and no later page will try one either.
        if (hasAnim && !hasAnimalIn) {
            hasAnimalIn = true;
            ThumbImgPosition thumbImgPosition = item.getThumbImgPosition();
            if (item != null && thumbImgPosition != null && thumbImgPosition.relwidght > 0 && thumbImgPosition.relHeight > 0) {
                startVideoImageAnimal(true, true, rootView, imageView, containerView, item);
            }
        }
    }

    /**
     * Animates the video still between the thumbnail rectangle and a centred screen-wide box.
     * intoAnimal selects entering or leaving. isOringOpen makes the far end the computed
     * full-width box instead of the view's current layout.
     */
    private void startVideoImageAnimal(final boolean intoAnimal, final boolean isOringOpen, final UpDownRelativeLayout rootView, final ImageView imageView, final View containerView, final ImageItem item) {
        if (intoAnimal) {
            imageView.setVisibility(View.VISIBLE);
            containerView.setVisibility(View.GONE);
        }

        final FrameLayout.LayoutParams imageLParam = (FrameLayout.LayoutParams) imageView.getLayoutParams();

        int noramlHeight = getFinalHeight(item);
        // While leaving, a missing thumbnail size falls back first to the displayed bitmap's
        // proportions and then to half the screen height. While entering, a 0 height is kept.
        if (noramlHeight <= 0 && !intoAnimal) {
            noramlHeight = getFinalHeight(imageView, imageView);
            if (noramlHeight <= 0) {
                noramlHeight = DeviceUtil.getScreenHeight() / 2;
            }
        }

        final ThumbImgPosition thumbImgPosition = item.getThumbImgPosition();

        // 动画起点为缩略图位置，没有缩略图位置时居中
        final int startWidth = thumbImgPosition == null ? intoAnimal ? imageLParam.width : 0 : thumbImgPosition.widght;
        // Without a thumbnail position, entering starts from the current layout size and leaving
        // shrinks to 0x0. In both cases the start rectangle is centred, so a missing thumbnail
        // closes into the middle of the screen.
        final int startHeight = thumbImgPosition == null ? intoAnimal ? imageLParam.height : 0 : thumbImgPosition.height;
        final int startLeftMargin = thumbImgPosition == null ? (getScreenWidth() - startWidth) / 2 : thumbImgPosition.leftX;
        final int startTopMargin;
        // The thumbnail Y is in screen coordinates, so the status bar height is taken off to move
        // it into container coordinates. With no galleryOption the top is 0.
        if (thumbImgPosition == null) {
            startTopMargin = (getContainerMaxHight() - startHeight) / 2;
        } else if (galleryOption == null) {
            startTopMargin = 0;
        } else {
            startTopMargin = thumbImgPosition.leftY - galleryOption.statusBarHeight;
        }

        // Each *Gab value is the distance from start to end for one property. The animated value v
        // gives start + gab * v, so v = 1 is the full box and v = 0 is the thumbnail.
        final int widthGab = (isOringOpen ? getScreenWidth() : imageLParam.width) - startWidth;
        final int heightGab = (isOringOpen ? noramlHeight : imageLParam.height) - startHeight;
        final int leftMarginGab = (isOringOpen ? 0 : imageLParam.leftMargin) - startLeftMargin;
        // The full box is centred vertically. For example, a 2000 container with an 810 image
        // gives a top of 595; a thumbnail at Y 400 under a 60 px status bar starts at 340, so
        // marginGab is 255.
        final int marginGab = isOringOpen ? (getContainerMaxHight() - noramlHeight) / 2 - startTopMargin : imageLParam.topMargin - startTopMargin;

        // Entering runs the value from 0 to 1. Leaving runs it from 1 to 0, so the same formulas
        // shrink the view back toward the thumbnail.
        ValueAnimator animator = ValueAnimator.ofFloat(intoAnimal ? 0 : 1, intoAnimal ? 1 : 0);
        animator.setInterpolator(new DecelerateInterpolator(2.0f));
        // The background alpha is read once at the start. A partly faded background, left over
        // from a drag, then fades on from its current level instead of jumping to opaque.
        final float alpha = viewPage.getBackground().mutate().getAlpha();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (imageView != null) {
                    float animatdValue = (Float) valueAnimator.getAnimatedValue();
                    viewPage.getBackground().mutate().setAlpha((int) (animatdValue * alpha));
                    // The int casts truncate each frame's value; for example, 340 + 255 * 0.5
                    // gives 467.
                    imageLParam.leftMargin = (int) (startLeftMargin + leftMarginGab * animatdValue);
                    imageLParam.topMargin = (int) (startTopMargin + marginGab * animatdValue);
                    imageLParam.width = (int) (startWidth + widthGab * animatdValue);
                    imageLParam.height = (int) (startHeight + heightGab * animatdValue);

                    imageView.setLayoutParams(imageLParam);

                    // In the last fifth of a close, the scale type switches to CENTER_CROP, so the
                    // shrinking image fills the thumbnail rectangle the way the thumbnail does.
                    if (animatdValue < 0.2 && !intoAnimal && thumbImgPosition != null) {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }

                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The gallery is told a close has begun only for exit animations.
                if (!intoAnimal && galleryView != null) {
                    galleryView.whenAnimalCloseStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // End and cancel are handled the same way. An exit logs "slipdown" and dismisses
                // the pager. An entry shows the player container, hides the still 10 ms later, and
                // allows dragging only if the still actually held a frame.
                if (!intoAnimal) {
                    galleryView.turnLog("slipdown", item);
                    dismissViewPager();
                } else {
                    containerView.setVisibility(View.VISIBLE);
                    containerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setVisibility(View.GONE);
                        }
                    }, 10);
                    if (imageView.getDrawable() != null) {
                        setCanMove(rootView, true);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if (!intoAnimal) {
                    galleryView.turnLog("slipdown", item);
                    dismissViewPager();
                } else {
                    containerView.setVisibility(View.VISIBLE);
                    containerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setVisibility(View.GONE);
                        }
                    }, 10);
                    if (imageView.getDrawable() != null) {
                        setCanMove(rootView, true);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // Entering takes 300 ms and leaving takes timeAnimal, which is 250 ms.
        animator.setDuration(intoAnimal ? 300 : timeAnimal).start();
    }

    /**
     * Loading starts before any animation, so the small bitmap can appear in the preview view
     * while it grows from the thumbnail. The enter animation needs a first-page flag, an unused
     * one-time slot and positive relative thumbnail sizes.
     */
    private void initAnimal(final UpDownRelativeLayout rootView, final PhotoView imageView, final ImageView secondImageView, final ProgressBar loadingBar, final View view, final ImageItem item, boolean hasAnim) {

        loadImage(rootView, imageView, secondImageView, loadingBar, view, item);

        if (hasAnim && !hasAnimalIn) {
            hasAnimalIn = true;
            ThumbImgPosition thumbImgPosition = item.getThumbImgPosition();
            if (item != null && thumbImgPosition != null && thumbImgPosition.relwidght > 0 && thumbImgPosition.relHeight > 0) {
                startThumbAnim(true, true, rootView, imageView, secondImageView, loadingBar, item);
            }
        }
    }

    /**
     * 高分辨率图片加载 第一步 加载
     */
    private void loadImage(final UpDownRelativeLayout rootView, final PhotoView imageView, final ImageView secondImageView, final ProgressBar loadingBar, final View view, final ImageItem item) {
        // First stage of the image load. It shows the spinner, hides the error page and blocks
        // dragging until a large bitmap is shown. isBarcode is true only with a non-empty smallUrl
        // and mConfigSupport. When it is false, the temporary large load starts right away,
        // alongside the small load. When it is true, that load waits until the small load fails,
        // the startSR size check fails, or startSR reports failure.
        loadingBar.setVisibility(View.VISIBLE);
        view.setVisibility(View.GONE);

        final boolean isBarcode = StringUtil.isNotEmpty(item.smallUrl) && mConfigSupport;
        final long beforeTime = System.currentTimeMillis();
        rootView.setmCanMove(false);
        // The small bitmap is loaded with the temporary options, which use RGB_565 and no memory
        // cache.
        CtripImageLoader.getInstance().loadBitmap(item.smallUrl, getTempDisplayImageOptions(), new ImageLoadListener() {
            @Override
            public void onLoadingStarted(String s, ImageView loadedView) {
            }

            @Override
            public void onLoadingFailed(String s, ImageView loadedView, Throwable throwable) {
                // Without isBarcode, a failed small load needs no handling here, because the large
                // load is already under way.
                if (isBarcode) {
                    loadTempLargeBitmap(rootView, imageView, secondImageView, loadingBar, view, item, beforeTime);
                }
            }

            @Override
            public void onLoadingComplete(String s, ImageView loadedView, final Bitmap bitmap) {
                // A small bitmap that arrives after an error is ignored. Otherwise it always fills
                // the preview view, and it fills the PhotoView only while no large bitmap has been
                // placed there.
                if (!ERRO_IMAGE_TAG.equals(String.valueOf(imageView.getTag(R.id.load_image_type)))) {
                    secondImageView.setImageBitmap(bitmap);
                    if (!BIG_IMAGE_TAG.equals(String.valueOf(imageView.getTag(R.id.load_image_type)))) {
                        imageView.setTag(R.id.load_image_type, SMALL_IMAGE_TAG);
                        imageView.setImageBitmap(bitmap);
                    }
                }
                if (isBarcode) {
                    // startSR is tried only when a bitmap arrived and VersionBaseUtils accepts its
                    // width and height; any other case falls back to the normal large load.
                    boolean  sizeSupport = bitmap != null && VersionBaseUtils.isImageSizeSupport(bitmap.getWidth(), bitmap.getHeight());
                    if(sizeSupport) {
                        VersionBaseUtils.startSR(bitmap, new ImageResultListener() {
                            @Override
                            public void success(final ImageResult result) {
                                // startSR callbacks are moved to the UI thread before they touch
                                // any view. On success its bitmap is shown directly as the large
                                // image, which skips the temporary and final large loads and the
                                // origin load.
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        logLoadImageResult(true, item.largeUrl, "", true, item.smallUrl, bitmap, beforeTime);
                                        onLoadLargeComplete(result.getBitmap(), rootView, imageView, secondImageView, loadingBar, view, item);
                                    }
                                });
                            }

                            @Override
                            public void failed(final String errorCode) {
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An errorCode equal to "0" is not logged, but the
                                        // fallback load still runs.
                                        if (!"0".equals(errorCode)) {
                                            logLoadImageResult(false, item.largeUrl, errorCode, true, item.smallUrl, bitmap, beforeTime);
                                        }
                                        loadTempLargeBitmap(rootView, imageView, secondImageView, loadingBar, view, item, beforeTime);
                                    }
                                });
                            }
                        });
                    } else {
                        loadTempLargeBitmap(rootView, imageView, secondImageView, loadingBar, view, item, beforeTime);
                    }
                }
            }
        });
        if (!isBarcode) {
            loadTempLargeBitmap(rootView, imageView, secondImageView, loadingBar, view, item, beforeTime);
        }
    }

    /**
     * 高分辨率图片加载 第二步 加载临时大图
     */
    final void loadTempLargeBitmap(final UpDownRelativeLayout rootView, final PhotoView imageView, final ImageView secondImageView, final ProgressBar loadingBar, final View view, final ImageItem item, final long beforeTime) {
        // Second stage. It loads largeUrl with the temporary options. The result is not displayed;
        // it only sizes the final request. A failure here logs the failure and shows the error
        // page.
        CtripImageLoader.getInstance().loadBitmap(item.largeUrl, getTempDisplayImageOptions(), new ImageLoadListener() {
            @Override
            public void onLoadingStarted(String s, ImageView loadedView) {
            }

            @Override
            public void onLoadingFailed(String s, ImageView loadedView, Throwable throwable) {
                logLoadImageResult(false, item.largeUrl, throwable != null ? throwable.getMessage() : "", false, item.smallUrl, null, beforeTime);
                onLoadLargeFailed(rootView, imageView, secondImageView, loadingBar, view, item);
            }

            @Override
            public void onLoadingComplete(String s, ImageView loadedView, final Bitmap bitmap) {
                // The next stage is started from the UI thread.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadRelLargeBitmap(rootView, imageView, secondImageView, loadingBar, view, item, bitmap, beforeTime);
                    }
                });
            }
        });
    }

    /**
     * 高分辨率图片加载 第三步 加载大图
     */
    final void loadRelLargeBitmap(final UpDownRelativeLayout rootView, final PhotoView imageView, final ImageView secondImageView, final ProgressBar loadingBar, final View view, final ImageItem item, Bitmap smallBitmap, final long beforeTime) {
        // Third stage. The large image is requested at a size worked out from the temporary
        // bitmap's proportions, the container size and the render limits.
        CtripImageLoader.getInstance().loadBitmap(item.largeUrl, getLargeDisplayImageOptions(smallBitmap), new ImageLoadListener() {
            @Override
            public void onLoadingStarted(String s, ImageView loadedView) {
            }
            @Override
            public void onLoadingFailed(String s, ImageView loadedView, Throwable throwable) {
                logLoadImageResult(false, item.largeUrl, throwable != null ? throwable.getMessage() : "", false, item.smallUrl, null, beforeTime);
                onLoadLargeFailed(rootView, imageView, secondImageView, loadingBar, view, item);
            }
            @Override
            public void onLoadingComplete(String s, ImageView loadedView, final Bitmap bitmap) {
                // On success the load is logged with isBarcode false, then shown, and then any
                // local origin file is tried on top of it.
                logLoadImageResult(true, item.largeUrl, "", false, item.smallUrl, null, beforeTime);
                onLoadLargeComplete(bitmap, rootView, imageView, secondImageView, loadingBar, view, item);
                loadRelOriginBitmap(imageView, item);
            }
        });
    }

    /**
     * 在大图加载完成后，若原始图已下载到本地，则加载原始图
     */
    private void loadRelOriginBitmap(final PhotoView imageView, ImageItem item) {
        // Replaces the displayed large bitmap with the origin image. This happens only when a
        // manager exists, the item has an originUrl, and the manager reports a non-empty local
        // path for it; otherwise nothing happens.
        if (null == originImageDownloadManager) {
            return;
        }
        if (TextUtils.isEmpty(item.originUrl)) {
            return;
        }
        if (TextUtils.isEmpty(originImageDownloadManager.getOriginImageLocalPath(item.originUrl))) {
            return;
        }
        // The origin image is decoded at screen size rather than through the 3x-screen sizing used
        // for large images.
        Size size = new Size(getScreenWidth(), getScreenHeight());
        CtripImageLoader.getInstance().loadBitmap(item.originUrl, getLargeDisplayImageOptions(size), new ImageLoadListener() {
            @Override
            public void onLoadingStarted(String s, ImageView loadedView) {

            }

            @Override
            public void onLoadingFailed(String s, ImageView loadedView, Throwable throwable) {
                LogUtil.d("load origin image path:" + s);
                if (throwable != null) {
                    LogUtil.d("load origin image error:" + throwable.getMessage());
                }
            }

            @Override
            public void onLoadingComplete(String s, ImageView loadedView, Bitmap bitmap) {
                // The bitmap is set directly. The load-type tag and the zoom limits from
                // setImageScale stay as the large image left them.
                imageView.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * Builds one trace event per load outcome. The GalleryView log map is copied first, so the
     * keys put here override any keys of the same name. A failure is sent to GalleryLogUtil only
     * when isBarcode is false; the trace event is always sent.
     */
    final void logLoadImageResult(boolean success, String largeurl, String reason, boolean isBarcode, String smallurl, Bitmap smallBitmap, long beforeTime) {
        Map<String, Object> logMap = new HashMap<>();
        if (galleryView != null) {
            logMap.putAll(galleryView.getLogMap());
        }
        logMap.put("isSuccess", success ? "1" : "0");
        logMap.put("url", largeurl);
        logMap.put("smallurl", smallurl);
        logMap.put("reason", reason);
        logMap.put("isView", "1");
        logMap.put("isbarcode", isBarcode ? "1" : "0");
        logMap.put("isConfigSupport", mConfigSupport ? "1" : "0");
        if (smallBitmap != null) {
            logMap.put("smallBitmapWidth", smallBitmap.getWidth());
            logMap.put("smallBitmapHeight", smallBitmap.getHeight());
        }
        // beforeTime is the load start in milliseconds, so 2350 ms elapsed is reported as 2.35
        // seconds.
        if (beforeTime > 0) {
            logMap.put("loadingTime", ((System.currentTimeMillis() - beforeTime) / 1000F));
        }
        if (success) {
            GalleryLogUtil.galleryDetailLogLoadSuccess(logMap);
        } else if (!isBarcode) {
            GalleryLogUtil.galleryDetailLogLoadFail(logMap);
        }
        UBTLogUtil.logTrace("o_gallery_load_image", logMap);
    }

    /**
     * 调节显示图片参数
     */
    private void setImageScale(Bitmap bitmap, PhotoView imageView) {
        // Sets PhotoView zoom levels so that one double-tap step fills the container. The scale is
        // the ratio between fitting by height and fitting by width. Images whose proportions match
        // the container, or that need no zoom, keep the PhotoView defaults.
        final PhotoView photoView = imageView;
        final float cw = getContainerMaxWidth();
        final float ch = getContainerMaxHight();
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float conRelass = cw / ch;
        float imageRelass = w / h;

        // Example: a 1080x2000 container (ratio 0.54) and a 500x3000 bitmap (ratio about 0.17) fit
        // at 333 px wide, so the scale is 1080/333, about 3.24.
        if (imageRelass < conRelass && h > w) {//图片比容器更窄更高
            float scale = cw / (ch * w / h);
            if (scale > 1) {
                if (scale > 3) { //缩放比例大于3时，初始即放大到铺满宽度
                    final float startScale = scale;
                    photoView.setMaximumScale(scale * 2.5f);
                    photoView.setMediumScale(scale);
                    photoView.setMinimumScale(1f);
                    // The view stays invisible until the posted setScale has zoomed it to fill the
                    // width, so the unzoomed narrow strip is never drawn.
                    photoView.setVisibility(View.INVISIBLE);
                    photoView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            photoView.setScale(startScale, 0, 0, false);
                            photoView.setVisibility(View.VISIBLE);
                        }
                    }, 0);
                } else {
                    // Scales between 1 and 1.5 are raised to 1.5, so the medium zoom step is
                    // always noticeable; the maximum is 2.5 times that.
                    if (scale < 1.5f) {
                        scale = 1.5f;
                    }
                    photoView.setMaximumScale(scale * 2.5f);
                    photoView.setMediumScale(scale);
                    photoView.setMinimumScale(1f);
                }
            }
        } else if (imageRelass > conRelass && w > h) {
            // The same rule applies to wide images against their height, but without the initial
            // zoom. For example, a 2000x1000 bitmap fits at 540 px high in a 2000 container, which
            // gives a scale of about 3.7.
            float scale = ch / (cw * h / w);
            if (scale > 1) {
                if (scale < 1.5f) {
                    scale = 1.5f;
                }
                photoView.setMaximumScale(scale * 2.5f);
                photoView.setMediumScale(scale);
                photoView.setMinimumScale(1f);
            }
        }
    }

    /**
     * 高分辨率图片加载 第四步 显示
     */
    final void onLoadLargeComplete(final Bitmap bitmap, final UpDownRelativeLayout rootView, final PhotoView imageView, final ImageView secondImageView, final ProgressBar loadingBar, final View view, final ImageItem item) {

        // Final display step. The BIG tag is set before anything else, so a small bitmap that
        // arrives later cannot replace this one. The PhotoView stays invisible until the posted
        // runnable swaps it in and hides the preview, spinner and error page.
        imageView.setTag(R.id.load_image_type, BIG_IMAGE_TAG);
        imageView.setVisibility(View.INVISIBLE);
        Bitmap alphaBitmap = bitmap;
        // PNG URLs pass through GalleryUtil.convertBitmap for the preview view only; the PhotoView
        // always gets the bitmap as it was decoded.
        if (null != item.largeUrl && item.largeUrl.toLowerCase().endsWith(".png")) {
            alphaBitmap = GalleryUtil.convertBitmap(bitmap);
        }
        secondImageView.setImageBitmap(alphaBitmap);
        imageView.setImageBitmap(bitmap);
        imageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                imageView.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
                secondImageView.setVisibility(View.GONE);
                view.setVisibility(View.GONE);

                // Dragging, long-press, the drag layer's PhotoView link and the zoom limits are
                // all set up only once a large bitmap is on screen.
                setCanMove(rootView, true);
                setOnLongClickListener(imageView, bitmap);
                rootView.setPhotoView(imageView);
                setImageScale(bitmap, imageView);
            }
        }, 0);
    }


    final void onLoadLargeFailed(UpDownRelativeLayout rootView, PhotoView imageView, ImageView secondImageView, ProgressBar loadingBar, View view, ImageItem item) {
        loadingBar.setVisibility(View.GONE);
        secondImageView.setImageBitmap(null);
        imageView.setImageBitmap(null);
        imageView.setImageDrawable(null);
        secondImageView.setImageDrawable(null);

        // The ERRO tag makes a small bitmap that arrives late ignored until a reload succeeds.
        // Dragging is turned off, which leaves the error page's tap-to-close and the reload button
        // as the ways out.
        imageView.setTag(R.id.load_image_type, ERRO_IMAGE_TAG);
        view.setVisibility(View.VISIBLE);
        setCanMove(rootView, false);
    }

    /**
     * Image counterpart of startVideoImageAnimal. When isOrientOpen is true, it animates the
     * preview view's layout and hides the PhotoView, so the zoomed PhotoView is never resized.
     * When it is false, it animates the PhotoView's own layout instead.
     */
    private void startThumbAnim(final boolean intoAnimal, final boolean isOrientOpen, final UpDownRelativeLayout rootView, final PhotoView imageView, final ImageView secondImageView, final ProgressBar loadingBar, ImageItem item) {
        RelativeLayout.LayoutParams imageLParam = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        // Both views sit in a RelativeLayout here, unlike the FrameLayout parameters the video
        // still uses.
        final RelativeLayout.LayoutParams secondImageLParam = isOrientOpen ? (RelativeLayout.LayoutParams) secondImageView.getLayoutParams() : imageLParam;

        int noramlHeight = getFinalHeight(item);
        if (noramlHeight <= 0 && !intoAnimal) {
            noramlHeight = getFinalHeight(imageView, secondImageView);
            if (noramlHeight <= 0) {
                noramlHeight = DeviceUtil.getScreenHeight() / 2;
            }
        }

        final ThumbImgPosition thumbImgPosition = item.getThumbImgPosition();

        // 动画起点为缩略图位置，没有缩略图位置时居中
        final int startWidth = thumbImgPosition == null ? intoAnimal ? secondImageLParam.width : 0 : thumbImgPosition.widght;
        // Start and end values follow the same rules as the video animation: the thumbnail
        // rectangle or a centred fallback, and the full-width box centred vertically.
        final int startHeight = thumbImgPosition == null ? intoAnimal ? secondImageLParam.height : 0 : thumbImgPosition.height;
        final int startLeftMargin = thumbImgPosition == null ? (getScreenWidth() - startWidth) / 2 : thumbImgPosition.leftX;
        final int startTopMargin;
        if (thumbImgPosition == null) {
            startTopMargin = (getContainerMaxHight() - startHeight) / 2;
        } else if (galleryOption == null) {
            startTopMargin = 0;
        } else {
            startTopMargin = thumbImgPosition.leftY - galleryOption.statusBarHeight;
        }

        final int widthGab = (isOrientOpen ? getScreenWidth() : secondImageLParam.width) - startWidth;
        final int heightGab = (isOrientOpen ? noramlHeight : secondImageLParam.height) - startHeight;
        final int leftMarginGab = (isOrientOpen ? 0 : secondImageLParam.leftMargin) - startLeftMargin;
        final int marginGab = isOrientOpen ? (getContainerMaxHight() - noramlHeight) / 2 - startTopMargin : secondImageLParam.topMargin - startTopMargin;

        // Entering goes from 0 to 1 and leaving from 1 to 0, and each frame interpolates margins
        // and size from the *Gab values.
        ValueAnimator animator = ValueAnimator.ofFloat(intoAnimal ? 0 : 1, intoAnimal ? 1 : 0);
        animator.setInterpolator(new DecelerateInterpolator(2.0f));
        // The starting background alpha is kept, so a drag-faded background keeps fading from
        // where it is.
        final float alpha = viewPage.getBackground().mutate().getAlpha();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (secondImageView != null && imageView != null) {
                    float animatdValue = (Float) valueAnimator.getAnimatedValue();
                    viewPage.getBackground().mutate().setAlpha((int) (animatdValue * alpha));
                    secondImageLParam.leftMargin = (int) (startLeftMargin + leftMarginGab * animatdValue);
                    secondImageLParam.topMargin = (int) (startTopMargin + marginGab * animatdValue);
                    secondImageLParam.width = (int) (startWidth + widthGab * animatdValue);
                    secondImageLParam.height = (int) (startHeight + heightGab * animatdValue);
                    if (isOrientOpen) {
                        secondImageView.setLayoutParams(secondImageLParam);
                    } else {
                        imageView.setLayoutParams(secondImageLParam);
                    }

                    // Near the end of a close, CENTER_CROP on the animated view matches the look
                    // of the cropped thumbnail.
                    if (animatdValue < 0.2 && !intoAnimal && thumbImgPosition != null) {
                        if (isOrientOpen) {
                            secondImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        } else {
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                    }

                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The preview view is shown and the PhotoView hidden before the first frame, so
                // only the preview moves.
                if (isOrientOpen) {
                    secondImageView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                }

                // A close hides the gallery's other containers and the spinner at its start, so
                // only the shrinking image and the fading background remain.
                if (!intoAnimal && galleryView != null) {
                    galleryView.setAllViewContainerShow(false);
                    loadingBar.setVisibility(View.GONE);
                    galleryView.whenAnimalCloseStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!intoAnimal) {
                    dismissViewPager();
                } else {
                    // At the end of an entry the PhotoView comes back only if the large bitmap has
                    // already landed. Otherwise the preview stays until onLoadLargeComplete swaps
                    // the views and enables dragging.
                    if (BIG_IMAGE_TAG.equals(String.valueOf(imageView.getTag(R.id.load_image_type)))) {
                        secondImageView.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);

                        setCanMove(rootView, true);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // Only a cancelled exit dismisses the pager; a cancelled entry leaves the views as
                // they were.
                if (!intoAnimal) {
                    dismissViewPager();
                }

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.setDuration(intoAnimal ? 300 : timeAnimal).start();
    }

    /**
     * Resets the pager to visible-ready values, an opaque black background and full alpha, so
     * animations that faded it do not carry over to the next open. It then notifies the gone
     * listener.
     */
    private void dismissViewPager() {
        if (viewPage != null) {
            viewPage.setVisibility(View.GONE);
            viewPage.setBackgroundColor(Color.parseColor("#000000"));
            viewPage.setAlpha(1f);
        }
        if (listener != null) {
            listener.onGalleryGone();
        }
    }

    /**
     * Duration in milliseconds for exit animations started by startThumbAnim and
     * startVideoImageAnimal.
     */
    private long timeAnimal = 250;

    /**
     * Animates X and Y from 1 to 0 together with scaleX and scaleY, so the view shrinks away while
     * it moves to the parent's origin.
     */
    private AnimatorSet closeAnimalNoPosition(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ObjectAnimator.ofFloat(view, View.X, 1, 0)).with(ObjectAnimator.ofFloat(view, View.Y, 1, 0)).with(ObjectAnimator.ofFloat(view, "scaleX", 1, 0)).with(ObjectAnimator.ofFloat(view, "scaleY", 1, 0));
        return animatorSet;
    }

    /**
     * The gone listener is notified as soon as the animation is set up, before it plays. End and
     * cancel then hide the pager and reset its background and alpha, as dismissViewPager does.
     */
    public void closeAnimal(View view) {

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet = closeAnimalNoPosition(view);
        animatorSet.setDuration(250);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        if (null != listener) {
            listener.onGalleryGone();
        }
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                viewPage.setVisibility(View.GONE);
                viewPage.setBackgroundColor(Color.parseColor("#000000"));
                viewPage.setAlpha(1f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                viewPage.setVisibility(View.GONE);
                viewPage.setBackgroundColor(Color.parseColor("#000000"));
                viewPage.setAlpha(1f);
            }

        });
        animatorSet.start();
    }

    public void closeCurrItemView() {
        // Does nothing unless viewPage is a ViewPager, which is also false when it is null.
        if (viewPage instanceof ViewPager) {
            View cView = getPrimaryItem();
            int currentItem = viewPage.getCurrentItem();
            ImageItem item = null;
            // An index the list cannot supply leaves item null, and the pager is then dismissed
            // without animation.
            try {
                item = arrayList.get(currentItem);
            } catch (Exception e) {
            }
            if (item != null && cView instanceof UpDownRelativeLayout) {
                UpDownRelativeLayout rootView = (UpDownRelativeLayout) cView;
                if (item.isVideo()) {
                    CTVideoPlayer videoView = (CTVideoPlayer) rootView.findViewById(R.id.gallery_video_player);
                    if (videoView != null) {
                        ImageView imageView = videoView.getAnimalImageView();
                        View containerView = videoView.getCoverImageViewContainer();
                        finishVideoView(rootView, videoView, imageView, containerView, item);
                    } else {
                        dismissViewPager();
                    }
                } else {
                    ProgressBar loadingBar = (ProgressBar) rootView.findViewById(R.id.loading);
                    PhotoView imageView = (PhotoView) rootView.findViewById(R.id.image);
                    ImageView secondImageView = (ImageView) rootView.findViewById(R.id.second_image);
                    // The exit animation needs something to show, so an image page whose views
                    // both lack a drawable, such as a failed load, is dismissed directly.
                    if (imageView != null && secondImageView != null && (imageView.getDrawable() != null || secondImageView.getDrawable() != null)) {
                        startThumbAnim(false, true, rootView, imageView, secondImageView, loadingBar, item);
                    } else {
                        dismissViewPager();
                    }
                }
            } else {
                dismissViewPager();
            }
        }
    }

    /**
     * The long-press handler holds the large bitmap captured when it was shown, and GalleryView's
     * return value decides whether the press is consumed.
     */
    private void setOnLongClickListener(final ImageView imageView, final Bitmap bitmap) {
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return galleryView.onLongClickDialog(bitmap);
            }
        });
    }

    private void setCanMove(UpDownRelativeLayout rootView, boolean b) {
        rootView.setmCanMove(b);
    }

    // 按二维码内容的类型跳转
    private void jumpFromQRcode(String qrcode) {
        // Routes scanned QR text by the category UriUtis assigns it. Internal, internal-HTTP and
        // CRN targets open directly, external HTTP and plain text open a confirmation dialog, and
        // ILLEGAL text with the ubt scheme is handed to UBTMobileAgent.
        UriUtis.UriType uriType = UriUtis.obtainUriTypeFromQrcode(qrcode);
        boolean isNormalScan = false;
        try {
            // The text is lowercased before the path match, so the match ignores case. A parse
            // failure or a null path is caught and leaves isNormalScan false.
            isNormalScan = Uri.parse(qrcode.toLowerCase()).getPath().contains("/qr/scan/normal");
        } catch (Exception e) {
        }
        boolean isInnerTarget = uriType == UriUtis.UriType.INNER || uriType == UriUtis.UriType.INNER_HTTP || uriType == UriUtis.UriType.CRN;
        if (isNormalScan && isInnerTarget) {
            JSONObject params = new JSONObject();
            try {
                params.put("buildId", ctrip.android.basebusiness.env.Package.getPackageBuildID());
                params.put("versionCode", ComponentApiProvideUtil.getGrayReleaseVersion());
                params.put("versionName", H5Util.getAppVersion(activity));
                params.put("cid", ClientID.getClientID());
                params.put("auth", ComponentApiProvideUtil.getUserAuth());
                // For a normal-scan link with an internal target, a Base64 JSON block with build,
                // version, client and auth fields is appended after "?". A JSON error leaves the
                // text unchanged.
                qrcode = qrcode + "?" + Base64.encodeToString(params.toString().getBytes(), Base64.DEFAULT);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        switch (uriType) {
            case INNER:
                // An INNER link that lacks the scheme prefix tested here is replaced by the
                // Base64-decoded app_open_url query value. A decoding error leaves the link as it
                // was.
                if (!qrcode.startsWith("ctrip://")) {
                    String openUrl = CtripURLUtil.getValueMap(Uri.parse(qrcode)).get("app_open_url");
                    try {
                        qrcode = new String(Base64.decode(openUrl, Base64.DEFAULT), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                }
                UriUtis.jump4SchemeCtrip(qrcode);
                break;
            case INNER_HTTP:
                UriUtis.jump4SchemeHTTP(activity, qrcode);
                break;
            case EXTERNAL_HTTP:
                showJumpDialog(qrcode, "dialog_type_uri");
                break;
            case CRN:
                UriUtis.jump4CRN(activity, qrcode);
                break;
            case ILLEGAL:
                if (qrcode.startsWith("ctrip-ubt://")) {
                    UBTMobileAgent.getInstance().processURL(qrcode);
                    break;
                }
                showJumpDialog(qrcode, "dialog_type_plain");
                break;
            default:
                break;
        }
    }

    private void showJumpDialog(String qrcode, String dialogType) {
        QRScanDialogFragment qrScanDialogFragment = new QRScanDialogFragment();
        qrScanDialogFragment.setDialogType(dialogType);
        qrScanDialogFragment.setQrCode(qrcode);
        // The dialog needs a support fragment manager, so nothing is shown for a plain Activity.
        if (activity instanceof FragmentActivity) {
            qrScanDialogFragment.show(((FragmentActivity) activity).getSupportFragmentManager());
        }
    }

    public void onPageSelecteChanged(ImageItem imageItem, int position) {

        // position is a pager index. The matching player gets its header refreshed, its state
        // reset and playback started. Every other stored player is released but stays in the map
        // until its page is destroyed.
        for (Integer pos : ctVideoPlayerMap.keySet()) {
            CTVideoPlayer videoPlayer = ctVideoPlayerMap.get(pos);
            if (position == pos) {
                if (null != videoPlayer) {
                    videoPlayer.updateGalleryHeadPraiseView(imageItem.userInformation);
                    videoPlayer.onGalleryViewSelectedResetState();
                    videoPlayer.play();
                }
            } else {
                if (null != videoPlayer) {
                    videoPlayer.release();
                }
            }
        }
    }

    /**
     * Affects only the player at this pager position; other players keep their state.
     */
    public void switchToForegroundPlay(int position) {

        for (Integer pos : ctVideoPlayerMap.keySet()) {
            if (position == pos) {
                if (null != ctVideoPlayerMap.get(pos)) {
                    ctVideoPlayerMap.get(pos).switchToForeground(null);
                }
            }
        }
    }

    public void switchToBackgroundPause(int position) {

        for (Integer pos : ctVideoPlayerMap.keySet()) {
            if (position == pos) {
                if (null != ctVideoPlayerMap.get(pos)) {
                    ctVideoPlayerMap.get(pos).switchToBackgroundPause(null);
                }
            }
        }
    }

    /**
     * Pauses every stored player without releasing it, so each one can resume later.
     */
    public void parseAllPlayers() {

        for (Integer pos : ctVideoPlayerMap.keySet()) {
            if (null != ctVideoPlayerMap.get(pos)) {
                ctVideoPlayerMap.get(pos).pause();
            }
        }
    }

    /**
     * Releases every player and empties the map. Pages created afterwards register new players.
     */
    public void releaseAllPlayers() {
        for (Integer pos : ctVideoPlayerMap.keySet()) {
            CTVideoPlayer videoPlayer = ctVideoPlayerMap.get(pos);
            if (null != videoPlayer) {
                videoPlayer.release();
            }
        }
        ctVideoPlayerMap.clear();
    }

    public void onOrientationChanged(boolean isLandscape) {

        for (Integer pos : ctVideoPlayerMap.keySet()) {
            if (null != ctVideoPlayerMap.get(pos)) {
                if (isLandscape) {
                    ctVideoPlayerMap.get(pos).showHorizontalScreenStyle();
                } else {
                    ctVideoPlayerMap.get(pos).showVerticalScreenStyle();
                }
                // Every player switches style, but only the one at mPosition, which comes from
                // setmPosition, logs the landscape switch.
                if (pos == mPosition) {
                    if (isLandscape) {
                        ctVideoPlayerMap.get(pos).loglandscape();
                    }
                }
            }
        }
    }

    public boolean onVideoBackPressd(int position) {
        // Returns false when no player exists at that pager position, so the caller handles the
        // back press itself.
        if (null != ctVideoPlayerMap.get(position)) {
            return ctVideoPlayerMap.get(position).onBackPressed();
        }
        return false;
    }

    public CTVideoPlayer getCurrentCTVideoPlayer() {
        View cView = getPrimaryItem();
        if (null == cView) {
            return null;
        }
        // Returns null when there is no primary page, or when the primary page is an image page
        // without a video player view.
        return (CTVideoPlayer) cView.findViewById(R.id.gallery_video_player);
    }

    public void setVideoNumText(CharSequence charSequence, int position) {
        if (null != ctVideoPlayerMap.get(position)) {
            ctVideoPlayerMap.get(position).setPageNumText(charSequence);
        }
    }

    /**
     * Restoring is a no-op, and saveState returns null, so the pager state is not saved with the
     * instance state.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    public int getContainerMaxHight() {
        if (galleryView != null && galleryOption != null) {
            int defaultHeight = galleryView.getContainerMaxHight();
            // Uses GalleryView's size when it is positive, and otherwise the screen height minus
            // the status bar; for example, 2340 - 80 = 2260. Without a view or an option, the full
            // screen height is used.
            return defaultHeight <= 0 ? DeviceUtil.getScreenHeight() - galleryOption.statusBarHeight : defaultHeight;
        }
        return DeviceUtil.getScreenHeight();
    }

    public int getContainerMaxWidth() {
        if (galleryView != null) {
            int defaultWidth = galleryView.getContainerMaxWidth();
            // Uses GalleryView's width when it is positive, and otherwise the screen width.
            return defaultWidth <= 0 ? DeviceUtil.getScreenWidth() : defaultWidth;
        }
        return DeviceUtil.getScreenWidth();
    }

    public void setData(ArrayList<ImageItem> imageItemList) {
        arrayList = imageItemList;

        // Only the end-tips page returns POSITION_NONE, so the existing image and video pages stay
        // in place after this call.
        notifyDataSetChanged();
    }

    /**
     * Shrinks the size by 10% steps, keeping the ratio, until width * height * 8 fits the limit.
     * Example: 4000x6000 gives 192,000,000, then 3600x5400, then 3240x4860, then 2916x4374, which
     * gives 102,036,672 and stops.
     */
    private float[] resizeForDraw(float width, float height) {

        float ratio = height / width;
        while (width * height * 8 > 100 * 1024 * 1024) {//限制不超过100M
            // The step is truncated to whole pixels; for 3240 it is 324.
            width -= (int) (width * 0.1);
            height = width * ratio;
        }
        return new float[] { width, height };
    }

    /**
     * Keeps the requested size within the value from GalleryUtil.getOpenglRenderLimitValue. That
     * value is capped at 8192 on API 23 and below and never goes below 4096. An edge over the
     * limit becomes limit minus 60, and the other edge scales with the ratio.
     */
    private float[] resize(float width, float height) {
        int size = GalleryUtil.getOpenglRenderLimitValue();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && size > 8192) {
            size = 8192;
        }
        if (size < 4096) {
            size = 4096;
        }

        float ratio = height / width;
        float defaultSize = size;
        // Width is checked before height. For example, with a 4096 limit, 1080x9000 keeps its
        // width, then its height becomes 4036 and its width 4036/(9000/1080), about 484.
        if (width > defaultSize) {
            width = size - 60;
            height = width * ratio;
        }
        if (height > defaultSize) {
            height = size - 60;
            width = height / ratio;
        }

        return new float[] { width, height };
    }

    private DisplayImageOptions getLargeDisplayImageOptions(Size scaleTarget) {
        // A null target falls back to the screen size. The options cache in memory and on disk,
        // decode as ARGB_8888, and resize the result to the target.
        if (scaleTarget == null) {
            int screenWidth = getScreenWidth();
            int screenHeight = getScreenHeight();
            scaleTarget = new Size(screenWidth, screenHeight);
        }
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(null);
        builder.showImageOnFail(null);
        builder.showImageOnLoading(null);
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.setStaticImage(true);
        builder.setBitmapConfig(Bitmap.Config.ARGB_8888);
        builder.setScaleType(ImageView.ScaleType.FIT_CENTER);
        builder.setImageResizeOptions(new ImageResizeOptions(scaleTarget.getWidth(), scaleTarget.getHeight()));
        return builder.build();
    }

    private DisplayImageOptions getTempDisplayImageOptions() {
        // Used for the small and temporary loads: disk cache only, and RGB_565 to use less memory
        // than the large options.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(null);
        builder.showImageOnFail(null);
        builder.showImageOnLoading(null);
        builder.cacheOnDisk(true);
        builder.setStaticImage(true);
        builder.setBitmapConfig(Bitmap.Config.RGB_565);
        builder.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return builder.build();
    }

    private DisplayImageOptions getLargeDisplayImageOptions(Bitmap smallBitmap) {
        // Without a temporary bitmap the request is three times the screen in each direction,
        // limited only by resizeForDraw.
        float width = DeviceUtil.getScreenWidth() * 3;
        float height = DeviceUtil.getScreenHeight() * 3;
        if (smallBitmap != null) {
            float containerWidth = getContainerMaxWidth();
            float containerHeight = getContainerMaxHight();
            float bitmapWidth = smallBitmap.getWidth();
            float bitmapHeight = smallBitmap.getHeight();
            float containerRatio = containerWidth / containerHeight;
            float bitmapRatio = bitmapWidth / bitmapHeight;
            // Example: a 1080x2000 container and a 600x3000 temporary bitmap give 1080x5400.
            // resize with a 4096 limit then gives about 807x4036, which passes resizeForDraw
            // unchanged. Tall images wider than the container ratio match neither branch and keep
            // the 3x-screen size.
            if (bitmapRatio < containerRatio && bitmapHeight > bitmapWidth) {
                // 窄高图：宽度铺满容器
                width = containerWidth;
                height = bitmapHeight * width / bitmapWidth;
            } else if (bitmapRatio >= containerRatio && bitmapWidth >= bitmapHeight) {
                // 宽图：高度铺满容器
                height = containerHeight;
                width = bitmapWidth * height / bitmapHeight;
            }
            float[] temp = resize(width, height);
            width = temp[0];
            height = temp[1];
        }
        // Every path passes through the memory limit last, so no large request is bigger than that
        // limit allows.
        float[] drawSize = resizeForDraw(width, height);
        width = drawSize[0];
        height = drawSize[1];
        return getLargeDisplayImageOptions(new Size((int) width, (int) height));
    }

    private int getPosition(int position) {
        // With looping, the pager index plus the offset wraps around the list; for example, index
        // 12 over 5 items gives item 2.
        return isInfiniteLoop ? (position + isAddPosition) % arrayList.size() : position;
    }

    public void setmPosition(int mPosition) {
        this.mPosition = mPosition;
    }

    /**
     * Must be called before the page at that index is instantiated, or the enter animation will
     * not run for it.
     */
    public void setFirstInPosition(int firstInPosition) {
        this.firstInPosition = firstInPosition;
    }

    /**
     * Remembers the page object, which is the root view itself, for getPrimaryItem.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        mCurrentView = (View) object;
    }

    /**
     * Works because instantiateItem returns each page's root view as the key object.
     */
    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view.equals(o);
    }

    private View createEndTipsView(ViewGroup container) {
        View view = inflater.inflate(R.layout.common_item_pager_image_endtips_layout, container, false);
        TextView textView = (TextView) view.findViewById(R.id.end_tips_tv);

        // Left padding is 15dp minus GalleryView.PAGER_MARGIN, clamped at 0; for example, 45 px
        // minus a 20 px margin gives 25.
        int padingLeftPx = DeviceUtil.getPixelFromDip(15f) - GalleryView.PAGER_MARGIN;
        view.setPadding(padingLeftPx < 0 ? 0 : padingLeftPx, 0, 0, 0);
        textView.setText(this.galleryOption.scrollRightTips);
        view.setTag(END_TAG);
        return view;
    }

    @Override
    public void onOriginDownloadFinish(ImageItem item) {
        // Only pages currently attached to the pager are checked. Pages created later get the
        // origin image through loadRelLargeBitmap instead.
        int count = viewPage.getChildCount();
        for (int index = 0; index < count; index++) {
            View tempView = viewPage.getChildAt(index);
            if (tempView instanceof UpDownRelativeLayout) {
                ImageItem tag = ((ImageItem) tempView.getTag());
                // Only image pages carry an ImageItem tag, so video roots, whose tag is null, are
                // skipped.
                if (tag == null || !tag.equals(item)) {
                    continue;
                }
                PhotoView iv = (PhotoView) tempView.findViewById(R.id.image);
                // Each matching page reloads the origin file into its PhotoView, using the same
                // checks as after a large load.
                loadRelOriginBitmap(iv, item);
            }
        }
    }
}
