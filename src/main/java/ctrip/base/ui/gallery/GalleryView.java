/*
 * Runs a full-screen gallery of image and video pages on a ViewPager, with a page counter, a
 * title, a description, a user header, praise and bottom-bar overlays drawn on top. One of the
 * initData overloads starts it. The general path takes a GalleryOption, and the other path builds
 * an "im" option from a tapped view. Each path builds a PageViewAdapter, plays an entry animation
 * from a thumbnail rectangle and registers a page listener. That listener keeps mPosition,
 * mNowPage and the overlays in step with the page on screen. returnLeftData and returnRightData
 * grow the image list in place for group paging. Closing hides the overlays, animates toward the
 * thumbnail position of the current page and notifies the group listener.
 */
package ctrip.base.ui.gallery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import ctrip.android.commoncomponent.R;
import ctrip.base.commoncomponent.util.ComponentApiProvideUtil;
import ctrip.base.ui.gallery.adapter.PageViewAdapter;
import ctrip.base.ui.gallery.util.GalleryLogUtil;
import ctrip.base.ui.gallery.util.GalleryUtil;
import ctrip.base.ui.gallery.view.GalleryHeadView;
import ctrip.base.ui.gallery.view.GalleryPraiseView;
import ctrip.base.ui.gallery.view.expandtext.GalleryExpandableView;
import ctrip.base.ui.videoplayer.player.CTVideoPlayer;
import ctrip.base.ui.videoplayer.player.CTVideoPlayerModel;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerUtil;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class GalleryView extends RelativeLayout {

    /**
     * Gap between pager pages in pixels. scrollToLastTip also subtracts it from the 70 dp pull
     * distance that arms the QUIT tip.
     */
    public static final int PAGER_MARGIN = DeviceUtil.getPixelFromDip(15);
    public FrameLayout mCustomContentDiscriptContanier;
    /**
     * Index of the page on screen. The page listeners update it, and the close animation, video
     * controls, back handling and the tip snap-back all read it.
     */
    int mPosition;
    ViewPagerFixed mViewPager;
    /**
     * Maps a page index to the thumbnail rectangle on the calling screen. finishPageView looks up
     * the entry for mPosition to aim the close animation.
     */
    private HashMap<Integer, ThumbImgPosition> mPositionList;
    private FrameLayout mGalleryBottomBar;
    private GalleryHeadView mGalleryHeadView;//图片顶部用户信息的view
    private ViewGroup mGalleryHeadViewContainer; //图片顶部用户信息的view的容器
    private GalleryPraiseView mGalleryPraiseView;//点赞view
    private GalleryExpandableView mExpandablDescribeView;
    private View mImgContentDiscriptContainer;
    private View mtitleContainer;
    private View mContentShadow;
    private View mMeasureView;
    private RelativeLayout mContainer;
    private View mImgTitleLl;
    private TextView mPageNumText;
    private TextView mTitle;
    private ImageView mTitleIconIv;
    private ImageView mTitleArrowIv;
    private PageViewAdapter mAdapter;
    private List<ImageItem> mImageList;
    /**
     * Page index used for the counter and reported to onCloseGallery. It is set only on the
     * initDataAction path.
     */
    private int mNowPage;
    private Context mContext;
    /**
     * Group listener. When it is set, the counter shows itemIdInGroup of groupCount from the item,
     * not the adapter's counts, and each page change reports the groupId of the last loaded item.
     */
    private GroupChangeListener mLoadMoreListener;
    /**
     * Logical open flag, set true by both init paths and false by setViewPagerInVisiable. It is
     * separate from the pager's real visibility, which isViewPagerVisiable reads instead.
     */
    private boolean mIsViewPagerVisiable = false;
    /**
     * Stays null until onOrientationChanged gets past its support check.
     */
    private Boolean mIsLandscape = null;
    private GalleryViewProx galleryViewProx;
    private View headOffsetHeightView;
    private OriginImageActionManager originImageActionManager;
    /**
     * True only between the start and the end or cancel of the IM entry animation. While it is
     * set, onPageChanged updates the text but not the original-image manager.
     */
    private boolean isInViewPagerAnimation = false;

    private boolean isFromReturnLeftData = false;
    private GalleryOption mGalleryOption;

    /**
     * 当前bu名称
     */
    private String buName;

    /**
     * Reset to 0 whenever returnLeftData or returnRightData adds items.
     */
    private int mPostDataState;
    private GalleryCloseAnimalStartListener closeAnimalStartListener;
    /**
     * current video frame bitmap
     */
    public Bitmap getVideoCurrentImage() {
        // Null before an adapter exists or when the adapter reports no player for the current
        // page.
        CTVideoPlayer ctVideoPlayer = getCurrentCTVideoPlayer();
        if (ctVideoPlayer != null) {
            return ctVideoPlayer.getCurrentBitmap();
        }
        return null;
    }

    /**
     * get current video play time
     */
    public long getVideoCurrentTime() {
        // Returns 0 under the same conditions as getVideoCurrentImage.
        CTVideoPlayer ctVideoPlayer = getCurrentCTVideoPlayer();
        if (ctVideoPlayer != null) {
            return ctVideoPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * get photo index
     */
    int getCurrentIndex() {
        // Reads the pager's item directly, not mPosition.
        return mViewPager.getCurrentItem();
    }

    /**
     * get current photo
     */
    ImageItem getCurrentImageItem() {
        ImageItem imageItem = null;
        try {
            // Any exception, such as no adapter yet or an index outside the list, is swallowed and
            // leaves the result null.
            imageItem = mAdapter.arrayList.get(getCurrentIndex());
        } catch (Exception e) {

        }
        return imageItem;
    }

    private CTVideoPlayer getCurrentCTVideoPlayer() {
        if (mAdapter != null) {
            return mAdapter.getCurrentCTVideoPlayer();
        }
        return null;
    }

    public GalleryView(Context context) {
        // The layout is inflated into this view before initView, because initView looks up the
        // inflated children by id.
        super(context);
        this.mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.common_img_scale_components_new, this, true);
        initView();
    }

    public GalleryView(Context context, AttributeSet attrs) {
        // Same sequence as the one-argument constructor, so XML and code construction end in the
        // same state.
        super(context, attrs);
        this.mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.common_img_scale_components_new, this, true);
        initView();
    }

    /**
     * Binds the child views and hides the header, the praise view and the pager until data
     * arrives. It sets a 6 dp head offset and creates the original-image manager and the proxy
     * that drives header and praise callbacks.
     */
    public void initView() {
        mCustomContentDiscriptContanier = (FrameLayout) findViewById(R.id.gallery_bottom_customview_contanier);
        mExpandablDescribeView = (GalleryExpandableView) findViewById(R.id.img_describe_view);
        mGalleryHeadView = (GalleryHeadView) findViewById(R.id.gallery_headview);
        mGalleryHeadViewContainer = (ViewGroup) findViewById(R.id.gallery_headview_container);
        mGalleryPraiseView = (GalleryPraiseView) findViewById(R.id.gallery_praiseview);
        mGalleryHeadViewContainer.setVisibility(GONE);
        mGalleryPraiseView.setVisibility(GONE);
        headOffsetHeightView = findViewById(R.id.gallery_image_head_offset_height_view);
        // Default offset. Callers can change it later through setHeadOffsetHeight.
        setHeadOffsetHeight(DeviceUtil.getPixelFromDip(6));
        originImageActionManager = new OriginImageActionManager(this);
        mViewPager = (ViewPagerFixed) findViewById(R.id.pager);
        // Stays hidden until an initData path makes it visible.
        mViewPager.setVisibility(GONE);
        mImgContentDiscriptContainer = findViewById(R.id.img_content_discript_container);
        mtitleContainer = findViewById(R.id.title_container);
        mContentShadow = findViewById(R.id.img_describe_shadow);
        mPageNumText = (TextView) findViewById(R.id.pre_img_page_num);
        mTitle = (TextView) findViewById(R.id.img_title);
        mTitleIconIv = (ImageView) findViewById(R.id.img_title_icon_iv);
        mTitleArrowIv = (ImageView) findViewById(R.id.img_title_arrow_iv);
        mImgTitleLl = findViewById(R.id.img_title_ll);
        mContainer = (RelativeLayout) findViewById(R.id.view_contain);
        mGalleryBottomBar = (FrameLayout) findViewById(R.id.gallery_bottom_bar);
        mMeasureView = findViewById(R.id.measure_view);

        // Tapping the description builds a callback model from the pager's current index. Nothing
        // is sent when there is no option or listener, or when the item lookup fails.
        mExpandablDescribeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mGalleryOption != null && mGalleryOption.descriptionClickListener != null) {
                    ImageItem imageItem = null;
                    int currentIndex = mViewPager.getCurrentItem();
                    try {
                        imageItem = mAdapter.arrayList.get(currentIndex);
                    } catch (Exception e) {

                    }
                    if (imageItem != null) {
                        GalleryCallbackModel callbackModel = new GalleryCallbackModel();
                        callbackModel.imageItem = imageItem;
                        callbackModel.currentIndex = currentIndex;
                        mGalleryOption.descriptionClickListener.onDescriptionClick(callbackModel);
                    }
                }
            }
        });

        mExpandablDescribeView.setOnExpandViewListener(new GalleryExpandableView.OnExpandViewListener() {
            @Override
            public void onClickExpand() {
                // 展开后可用高度：去掉头部、标题栏和点赞区域
                int maxHeight = getHeight() - mGalleryHeadViewContainer.getHeight() - mtitleContainer.getHeight() - DeviceUtil.getPixelFromDip(25);
                // Example at density 3: with a view height of 2000, a header of 200 and a title
                // bar of 300, maxHeight is 2000-200-300-75 = 1425. A praise view of height 150
                // then gives 1425-150-45 = 1230. With no praise height, the text may use all 1425.
                int expandHeight = mGalleryPraiseView.getHeight() > 0 ? maxHeight - mGalleryPraiseView.getHeight() - DeviceUtil.getPixelFromDip(15) : maxHeight;
                mExpandablDescribeView.expandText(expandHeight);
            }

            @Override
            public void onShadowShowingChange(boolean showing) {
                // The shadow follows whatever state the expandable view reports.
                mContentShadow.setVisibility(showing ? VISIBLE : GONE);
            }
        });

        // The proxy gets the header and praise views here. It receives the option later, in each
        // init path.
        galleryViewProx = new GalleryViewProx(this, mGalleryHeadView, mGalleryPraiseView);
        setAllViewContainerShow(true);
        // Listeners are wired only after the containers are made visible.
        galleryViewProx.initListeners();
    }

    /**
     * Falls back to the screen width while the measuring view has not been laid out and reports 0.
     */
    private int getContainerWidth() {
        int width = getContainerMaxWidth();
        if (width == 0) {
            width = DeviceUtil.getScreenWidth();
        }
        return width;
    }

    /**
     * Returns 0 both when the measuring view is missing and before layout.
     */
    public int getContainerMaxWidth() {
        if (mMeasureView != null) {
            return mMeasureView.getWidth();
        }
        return 0;
    }

    /**
     * Same contract as getContainerMaxWidth, for height.
     */
    public int getContainerMaxHight() {
        if (mMeasureView != null) {
            return mMeasureView.getHeight();
        }
        return 0;
    }

    /**
     * Main entry path. It stores the option and shows the pager, logs a page view, builds the
     * adapter, sets the starting page, and runs the thumbnail entry animation. It then registers
     * the page and touch listeners and sets the first counter and title text.
     */
    private void initDataAction(final GalleryOption option) {

        this.setAllViewContainerShow(true);
        this.mGalleryOption = option;
        this.buName = option.buName;
        this.mPosition = option.position;
        this.mPositionList = option.positionList;

        mIsViewPagerVisiable = true;
        mViewPager.setVisibility(VISIBLE);
        mViewPager.setEnabled(true);
        this.mImageList = option.arrayList;


        // Logged after mGalleryOption is stored, so getLogMap includes the option's biztype and
        // logExtra.
        GalleryLogUtil.galleryDetailLogCallPV(this.getLogMap());


        galleryViewProx.setGalleryOption(this.mGalleryOption);
        //适配器做对应调整
        mAdapter = new PageViewAdapter(GalleryView.this, (Activity) mContext, mImageList, mViewPager, option, new GalleryGoneListener() {
            @Override
            public void onGalleryGone() {
                onGalleryGoneCallback();
            }
        }, this.originImageActionManager);

        mAdapter.setFirstInPosition(this.mPosition);
        try {
            // An out-of-range starting position throws here and is swallowed, so no delayed header
            // update is scheduled. The update otherwise runs 100 ms later, not immediately.
            ImageItem imageItem = mImageList.get(this.mGalleryOption.position);
            if (imageItem != null) {
                this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GalleryView.this.updateViewShowWhenImageItemChange(imageItem, GalleryView.this.mGalleryOption.position);
                    }
                }, 100);
            }
        } catch (Exception e) {
        }


        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(option.position);
        // Drops any listener from an earlier init before the new one is added below. The
        // setCurrentItem above therefore runs before the listener exists.
        mViewPager.clearOnPageChangeListeners();

        if (mAdapter != null) {
            // The adapter is told the starting page, and mNowPage follows it so the first counter
            // and any close report use the same index.
            mAdapter.setmPosition(option.position);
            mNowPage = option.position;
        }

        // Pivot at the top-left corner, so any scaling of the pager grows from that corner.
        mViewPager.setPivotX(0.0f);
        mViewPager.setPivotY(0.0f);
        mViewPager.setOffscreenPageLimit(1);//缓存前一页和后一页
        // The same margin is subtracted in scrollToLastTip's QUIT threshold.
        mViewPager.setPageMargin(PAGER_MARGIN);

        //进入动画
        openAnimationSet(option, this.mContainer, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mViewPager.setVisibility(VISIBLE);
                if (option.listener != null) {
                    setAllViewsVisible();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mViewPager.setVisibility(VISIBLE);
                if (option.listener != null) {
                    setAllViewsVisible();
                }
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pageIndex) {

                // With a COMPLETE tip, a page index equal to the list size is one past the last
                // image. It is pushed straight back to the last image and nothing else is updated.
                if (!TextUtils.isEmpty(option.scrollRightTips) && option.scrollRightTipsType == ScrollRightTipsType.COMPLETE && pageIndex == mImageList.size()) {
                    mViewPager.setCurrentItem(pageIndex - 1, true);
                    return;
                }

                // Any other index past the list is ignored, so the list lookups below cannot go
                // out of range.
                if (pageIndex >= mImageList.size()) {
                    return;
                }

                // Only logged after a real touch. Moving to a smaller index logs "forward" and to
                // a larger one "backward": from page 3 to page 2 logs "forward".
                if (isHasTouch) {
                    if (mPosition > pageIndex) {
                        turnLog("forward", mImageList.get(pageIndex));
                    } else {
                        turnLog("backward", mImageList.get(pageIndex));
                    }
                }
                if (mAdapter != null) {
                    mAdapter.setmPosition(pageIndex);
                }
                mPosition = pageIndex;
                mNowPage = pageIndex;

                // Without a group listener, the counter is mNowPage out of the adapter's real
                // count. With one, it is the item's position and count within its own group.
                if (mLoadMoreListener == null) {
                    setViewText(mNowPage, mAdapter.getRelCount(), mImageList.get(pageIndex).name, mImageList.get(pageIndex).description);
                } else {
                    setViewText(mImageList.get(pageIndex).itemIdInGroup, mImageList.get(pageIndex).groupCount, mImageList.get(pageIndex).name, mImageList.get(pageIndex).description);
                }
                setViewEvent(mImageList.get(pageIndex));

                // Reports the new index, its item and the groupId of the last loaded item on every
                // page change.
                if (mLoadMoreListener != null) {
                    mLoadMoreListener.onScrollToNextGroup(pageIndex, mImageList.get(pageIndex), mImageList.get(mImageList.size() - 1).groupId);
                }
                //更新存储位置
                mPosition = pageIndex;
                // Switches between video and image overlays and tells the adapter about the
                // selection.
                updateViewShowWhenImageItemChange(mImageList.get(pageIndex), pageIndex);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Arms or disarms the end-of-list tip on every scroll frame.
                scrollToLastTip(position, positionOffset, positionOffsetPixels, option);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Repeats the selection after the listener is attached. The first counter uses getCount(),
        // while later page changes use getRelCount().
        mViewPager.setCurrentItem(option.position);
        if (mLoadMoreListener == null) {
            setViewText(mNowPage, mAdapter.getCount(), mImageList.get(option.position).name, mImageList.get(option.position).description);
        } else {
            setViewText(mImageList.get(option.position).itemIdInGroup, mImageList.get(option.position).groupCount, mImageList.get(option.position).name, mImageList.get(option.position).description);
        }

        setViewEvent(mImageList.get(option.position));

        if (mLoadMoreListener != null) {
            mLoadMoreListener.onScrollToNextGroup(mPosition, mImageList.get(mNowPage), mImageList.get(mImageList.size() - 1).groupId);
        }

        // Records that the user touched the pager. On release or cancel with the tip armed, it
        // snaps back to mPosition and disables the pager. 200 ms later it re-enables the pager,
        // clears the flag and runs the tip action: QUIT closes and notifies, COMPLETE only
        // notifies. It returns false so the pager still handles the touch.
        mViewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isHasTouch = true;
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (isCanJumpWhenUp) {
                        mViewPager.setCurrentItem(mPosition, true);
                        mViewPager.setEnabled(false);
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mViewPager.setEnabled(true);
                                isCanJumpWhenUp = false;
                                if (option.scrollRightTipsType == ScrollRightTipsType.QUIT) {
                                    closeCurrentViewAnimal();
                                    if (option.scrollRightEndBlockListener != null) {
                                        option.scrollRightEndBlockListener.onScrollRightEnd();
                                    }
                                } else if (option.scrollRightTipsType == ScrollRightTipsType.COMPLETE) {
                                    if (option.scrollRightEndBlockListener != null) {
                                        option.scrollRightEndBlockListener.onScrollRightEnd();
                                    }
                                }
                            }
                        }, 200);

                    }
                }
                return false;
            }
        });
        callLog();
    }

    /**
     * for on touch jump to last tip
     */
    boolean isCanJumpWhenUp;


    public void initData(final View view, final List<ImageItem> imageList, final int position) {
        // While the measuring view still reports height 0, setup is posted to the next
        // message-loop turn so the sizes are known. The posted run does not check again.
        if (mMeasureView.getHeight() == 0) {
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initDataIMAction(view, imageList, position);
                }
            }, 0);
        } else {
            initDataIMAction(view, imageList, position);
        }
    }

    public void initData(final GalleryOption option) {
        // Same one-step deferral as the IM overload, for the option path.
        if (mMeasureView.getHeight() == 0) {
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initDataAction(option);
                }
            }, 0);
        } else {
            initDataAction(option);
        }
    }


    /**
     * IM entry path. It builds its own option with share and top download hidden and biztype "im".
     * It animates the pager itself from the given view's rectangle and uses a simpler page
     * listener with no group or tip handling.
     */
    public void initDataIMAction(View view, List<ImageItem> imageList, int position) {
        /**IM 使用*/
        GalleryLogUtil.galleryDetailLogCallPV(GalleryView.this.getLogMap());

        // The page-view log above runs before mGalleryOption is replaced, so it carries whatever
        // option was set before.
        this.setAllViewContainerShow(true);
        mIsViewPagerVisiable = true;
        mGalleryBottomBar.setVisibility(VISIBLE);
        mViewPager.setVisibility(VISIBLE);
        mViewPager.setEnabled(true);
        this.mImageList = imageList;

        // This option has no position list, thumb view, listener or tip settings. mPositionList is
        // left as it was.
        GalleryOption galleryOption = new GalleryOption();
        galleryOption.needHideShareBtn = true;
        galleryOption.needHideTopDowloadBtn = true;
        galleryOption.buName = "im";
        this.mGalleryOption = galleryOption;
        galleryViewProx.setGalleryOption(this.mGalleryOption);
        //适配器做对应调整
        mAdapter = new PageViewAdapter(GalleryView.this, (Activity) mContext, mImageList, mViewPager, galleryOption, new GalleryGoneListener() {
            @Override
            public void onGalleryGone() {
                onGalleryGoneCallback();
            }
        }, this.originImageActionManager);

        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(position);

        try {
            // Uses the position argument, since the freshly created option always holds 0 here.
            final ImageItem imageItem = mImageList.get(position);
            // Runs 100 ms later, the same deferral the option path uses.
            if (imageItem != null) {
                this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GalleryView.this.updateViewShowWhenImageItemChange(imageItem, position);
                    }
                }, 100);

            }
        } catch (Exception e) {
        }

        // Only the IM path installs the zoom-out page transformer.
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        mViewPager.clearOnPageChangeListeners();
        if (mAdapter != null) {
            mAdapter.setmPosition(position);
        }

        // The starting point is the expanded frame, from that we work
        // out the relative scale and position of the downscaled frame
        final Rect startRect = new Rect();
        // Receives the container's visible rectangle and, through globalOffset, its position on
        // screen.
        final Rect finalRect = new Rect();
        final Point globalOffset = new Point();

        // Both rectangles are shifted by the container's screen offset, so they share the
        // container's coordinates.
        view.getGlobalVisibleRect(startRect);
        ((Activity) mContext).findViewById(R.id.container)
                .getGlobalVisibleRect(finalRect, globalOffset);
        startRect.offset(-globalOffset.x, -globalOffset.y);
        finalRect.offset(-globalOffset.x, -globalOffset.y);

        // Example: a 1080x1920 container (ratio 0.5625) against a 300x300 thumb (ratio 1.0) takes
        // the else branch. startScale is 300/1080 ≈ 0.278, the scaled height is ≈ 533, and the
        // thumb rectangle grows ≈ 117 px above and below. This gives it the container's aspect
        // ratio, so uniform scaling stays undistorted.
        float startScale;
        // 下面主要应用差值动画
        if ((float) finalRect.width() / finalRect.height() > (float) startRect.width() / startRect.height()) {
            // A container wider than the thumb matches by height and widens the start rectangle
            // equally on both sides.
            startScale = (float) startRect.height() / finalRect.height();
            float startWidth = startScale * finalRect.width();
            float deltaWidth = (startWidth - startRect.width()) / 2;
            startRect.left -= deltaWidth;
            startRect.right += deltaWidth;
        } else {
            startScale = (float) startRect.width() / finalRect.width();
            float startHeight = startScale * finalRect.height();
            float deltaHeight = (startHeight - startRect.height()) / 2;
            startRect.top -= deltaHeight;
            startRect.bottom += deltaHeight;
        }

        // With a top-left pivot, the scaled pager's corner sits at View.X/View.Y. Animating those
        // from startRect's corner therefore lays the shrunken pager over the thumbnail.
        mViewPager.setPivotX(0.0f);
        mViewPager.setPivotY(0.0f);
        mViewPager.setOffscreenPageLimit(1);//缓存前一页和后一页

        // Animate the positioning/sizing properties and alpha in parallel
        // to their final values.
        AnimatorSet set = new AnimatorSet();
        // Position, both scales and alpha all run together from the thumbnail frame to the full
        // container.
        set.play(ObjectAnimator.ofFloat(mViewPager, View.X,
                startRect.left, finalRect.left))
                .with(ObjectAnimator.ofFloat(mViewPager, View.Y,
                        startRect.top, finalRect.top))
                .with(ObjectAnimator.ofFloat(mViewPager,
                        View.SCALE_X, startScale, 1.0f))
                .with(ObjectAnimator.ofFloat(mViewPager,
                        View.SCALE_Y, startScale, 1.0f))
                .with(ObjectAnimator.ofFloat(mViewPager, "alpha", 0.0f, 1.0f));


        // 300 ms, decelerating toward the full-size frame.
        set.setDuration(300);
        set.setInterpolator(new DecelerateInterpolator());

        // When the animation ends, the flag is cleared first, so onPageChanged then also updates
        // the original-image manager. A cancel only clears the flag and shows the pager.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isInViewPagerAnimation = false;
                mViewPager.setVisibility(VISIBLE);
                onPageChanged(position);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isInViewPagerAnimation = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isInViewPagerAnimation = false;
                mViewPager.setVisibility(VISIBLE);
            }
        });

        // Started before the page listener is added, so the setCurrentItem below runs with the
        // listener in place.
        set.start();

        // IM page listener: logs the turn, updates text and the original-image manager, the title
        // link, the adapter position and the overlays.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int pageIndex) {
                // Indices past the list are ignored before the lookup below.
                if (mImageList != null && pageIndex >= mImageList.size()) {
                    return;
                }
                ImageItem imageItem = mImageList.get(pageIndex);
                // Uses the old mPosition for the direction, so mPosition must not be updated
                // before this check.
                if (isHasTouch) {

                    if (mPosition > pageIndex) {
                        turnLog("forward", imageItem);
                    } else {
                        turnLog("backward", imageItem);
                    }
                }
                mPosition = pageIndex;
                onPageChanged(mPosition);
                setViewEvent(imageItem);
                if (mAdapter != null) {
                    mAdapter.setmPosition(pageIndex);
                }
                mPosition = pageIndex;
                //更新存储位置
                updateViewShowWhenImageItemChange(imageItem, pageIndex);

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Text is set right away. Whether the original-image manager is updated now depends on the
        // animation flag at this moment; otherwise the end listener does it.
        mViewPager.setCurrentItem(position);
        onPageChanged(position);

        // Returning false leaves long presses unconsumed.
        mViewPager.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        // Only records the touch. The IM path has no end-of-list tip handling.
        mViewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isHasTouch = true;
                return false;
            }
        });

        callLog();
    }

    /**
     * Shows the counter as position out of the adapter's real count. It skips the original-image
     * manager while the entry animation runs, and the end listener makes that update instead.
     */
    private void onPageChanged(int position) {
        setViewText(position, mAdapter.getRelCount(), mImageList.get(position).name, mImageList.get(position).description);
        if (isInViewPagerAnimation) {
            return;
        }
        originImageActionManager.setCurrentItem(mImageList.get(position));
    }

    /**
     * Prepends earlier items and keeps the same image on screen. After notifying the adapter, it
     * swaps the pager's private mScroller, found through reflection, for one with zero duration.
     * That makes the jump forward by count instant. Example: on item 2 with 5 items prepended, the
     * pager moves to 7 with no visible scroll. 100 ms later a normal Scroller goes back in, built
     * with the pager's sInterpolator when reflection found it.
     */
    public void returnLeftData(final List<ImageItem> array) {
        // An empty or null batch is ignored before the list or adapter is touched.
        if (array == null || array.size() == 0) {
            return;
        }
        int count = array.size();

        if (mImageList == null || mAdapter == null) {
            return;
        }

        // The list is grown in place and the adapter is notified before the index shift, so the
        // new index exists.
        mImageList.addAll(0, array);
        mAdapter.notifyDataSetChanged();
        Field mScroller = null;
        Interpolator sInterpolator = null;
        try {

            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);

            FixedSpeedScroller scroller = new FixedSpeedScroller(mViewPager.getContext(), new AccelerateInterpolator());

            scroller.setFixedDuration(0);
            mScroller.set(mViewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // sInterpolator is read so the restored Scroller can reuse the pager's usual curve. A
            // failure leaves it null and falls back to AccelerateInterpolator.
            Field sInterpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            sInterpolatorField.setAccessible(true);
            sInterpolator = (Interpolator) sInterpolatorField.get(mViewPager);
        } catch (Exception se) {
        }
        isFromReturnLeftData = true;
        // Smooth scrolling is requested, but the zero-duration scroller makes it immediate.
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + count, true);
        mPostDataState = 0;

        final Field finalMScroller = mScroller;
        final Interpolator finalSInterpolator = sInterpolator;
        // Any exception while restoring the scroller, including a missing field from the first
        // step, is swallowed.
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Scroller scroller = new Scroller(mViewPager.getContext(), finalSInterpolator != null ? finalSInterpolator : new AccelerateInterpolator());
                    finalMScroller.set(mViewPager, scroller);
                } catch (Exception def) {
                }
            }
        }, 100);

    }

    /**
     * Appends later items. A batch is dropped when its last groupId equals that of the last loaded
     * item. Example: if group 4 is already last, a second group-4 batch is ignored. No index shift
     * is needed, because appended items lie after the current page.
     */
    public void returnRightData(final List<ImageItem> array) {
        if (mImageList == null || mAdapter == null) {
            return;
        }

        if (array == null || array.size() == 0) {
            return;
        }

        if (mImageList.size() > 0 && array.get(array.size() - 1).groupId == mImageList.get(mImageList.size() - 1).groupId) {
            return;
        }
        mImageList.addAll(array);
        mAdapter.notifyDataSetChanged();
        mPostDataState = 0;
    }

    /**
     * Set on the first touch of either pager listener. Nothing in this class clears it.
     */
    boolean isHasTouch;

    /**
     * Updates the title row for an item. The icon loads with transparent placeholders and is
     * hidden when no icon URL is present. The row becomes clickable with an arrow only when both a
     * jump URL and a name are present. The value "ShowTitleArrow", in any case, sends a gallery
     * click message instead of opening a URL.
     */
    private void setViewEvent(final ImageItem imageItem) {
        if (StringUtil.isNotEmpty(imageItem.titleIconUrl)) {
            mTitleIconIv.setVisibility(VISIBLE);
            DisplayImageOptions.Builder getOptionsBuilder = new DisplayImageOptions.Builder();
            getOptionsBuilder.showImageForEmptyUri(new ColorDrawable(Color.TRANSPARENT));
            getOptionsBuilder.showImageOnFail(new ColorDrawable(Color.TRANSPARENT));
            getOptionsBuilder.showImageOnLoading(new ColorDrawable(Color.TRANSPARENT));
            getOptionsBuilder.setScaleType(ImageView.ScaleType.FIT_CENTER);
            getOptionsBuilder.setTapToRetryEnabled(false);
            CtripImageLoader.getInstance().displayImage(imageItem.titleIconUrl, mTitleIconIv, getOptionsBuilder.build());
        } else {
            mTitleIconIv.setVisibility(GONE);
        }

        if (StringUtil.isNotEmpty(imageItem.titleJumpUrl) && StringUtil.isNotEmpty(imageItem.name)) {
            mTitleArrowIv.setVisibility(VISIBLE);
            mImgTitleLl.setEnabled(true);
            mImgTitleLl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ("ShowTitleArrow".equalsIgnoreCase(imageItem.titleJumpUrl)) {
                        GalleryUtil.sendGalleryDetailClickMsg("ct_image_browser_title_text_click", mPosition, imageItem, "");
                    } else {
                        ComponentApiProvideUtil.openUrl(getContext(), imageItem.titleJumpUrl, null);
                    }
                    clickTitleLinkLog();
                }
            });
        } else {
            mTitleArrowIv.setVisibility(GONE);
            mImgTitleLl.setEnabled(false);
        }
    }

    /**
     * Hides every overlay and the original-image layout, then logs the close. The close paths and
     * the adapter's gone callback call it.
     */
    public void setAllViewsGone() {
        mGalleryHeadViewContainer.setVisibility(View.GONE);
        mGalleryPraiseView.setVisibility(View.GONE);
        mPageNumText.setVisibility(View.GONE);
        mTitle.setVisibility(View.GONE);
        mImgTitleLl.setVisibility(View.GONE);
        mGalleryBottomBar.setVisibility(View.GONE);
        mCustomContentDiscriptContanier.setVisibility(GONE);
        mImgContentDiscriptContainer.setVisibility(View.GONE);
        mtitleContainer.setVisibility(View.GONE);
        if (this.originImageActionManager != null) {
            this.originImageActionManager.hideOriginLayout();
        }
        exitLog();
    }

    /**
     * Sets the counter, then the title, which is hidden and emptied when blank, and then the
     * description, which is posted to the next message-loop turn.
     */
    public void setViewText(int position, int count, String title, String description) {
        mPageNumText.setIncludeFontPadding(false);
        this.setPageNum(position, count);

        if (TextUtils.isEmpty(title)) {
            mTitle.setVisibility(GONE);
            mTitle.setText("");
        } else {
            mTitle.setVisibility(VISIBLE);
            mTitle.setText(title);
        }

        showDescribeView(description, false);


        // The title bar loses its background only when the index is hidden and there is no title.
        // Otherwise it gets the standard bottom colour.
        if (mGalleryOption != null && mGalleryOption.hideIndexIndicator && TextUtils.isEmpty(title)) {
            mtitleContainer.setBackground(null);
        } else {
            mtitleContainer.setBackgroundColor(getResources().getColor(R.color.cc_gallery_bottom_container_bg));
        }

    }

    /**
     * Collapses the default description and title containers to zero height and puts the given
     * view in the custom container, replacing any earlier one. A null view changes nothing.
     */
    public void setBottomCustomView(View customView) {
        if (customView != null) {

            ViewGroup.LayoutParams layoutParams = mImgContentDiscriptContainer.getLayoutParams();
            layoutParams.height = 0;
            mImgContentDiscriptContainer.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams mtitleContainerParams = mtitleContainer.getLayoutParams();
            mtitleContainerParams.height = 0;
            mtitleContainer.setLayoutParams(mtitleContainerParams);

            mCustomContentDiscriptContanier.setVisibility(VISIBLE);
            mCustomContentDiscriptContanier.removeAllViews();
            mCustomContentDiscriptContanier.addView(customView);
        }
    }

    /**
     * Clears the logical open flag and tells the group listener which page was closed. The item is
     * null when mNowPage is outside the list.
     */
    private void setViewPagerInVisiable() {
        mIsViewPagerVisiable = false;
        if (mLoadMoreListener != null) {
            ImageItem imageItem = null;
            try {
                imageItem = mImageList.get(mNowPage);
            } catch (Exception e) {

            }
            mLoadMoreListener.onCloseGallery(mNowPage, imageItem);
        }
    }

    /**
     * Posted with a 300 ms delay after rotation, otherwise to the next message-loop turn. The
     * container width is then read after layout. Example: 1080 px less twice a 48 px margin leaves
     * 984 px for the text. An empty text hides the view.
     */
    private void showDescribeView(final String descriptText, boolean withAnimal) {
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (GalleryView.this.getResources() == null) {
                    return;
                }
                if (TextUtils.isEmpty(descriptText)) {
                    mExpandablDescribeView.setVisibility(GONE);
                } else {
                    mExpandablDescribeView.setVisibility(VISIBLE);
                    int containerWidth = getContainerWidth() - GalleryView.this.getResources().getDimensionPixelOffset(R.dimen.common_describe_margin) * 2;
                    mExpandablDescribeView.setParam(GalleryView.this.mGalleryOption != null ? mGalleryOption.describeStyle : null, descriptText, containerWidth);
                }
            }
        }, withAnimal ? 300 : 0);
    }


    /**
     * Video pages make the text containers invisible and hide the header and praise. Image pages
     * show the header and refill the header and praise data. The adapter is told either way. A
     * null item changes nothing.
     */
    private void updateViewShowWhenImageItemChange(ImageItem currentPageItem, int position) {
        if (currentPageItem == null) {
            return;
        }
        setAllViewContainerShow(!currentPageItem.isVideo());
        if (currentPageItem.isVideo()) {
            mGalleryHeadViewContainer.setVisibility(GONE);
            mGalleryPraiseView.setVisibility(GONE);
        } else {
            mGalleryHeadViewContainer.setVisibility(VISIBLE);
            mGalleryHeadView.setHeadInfoData(this.mGalleryOption, currentPageItem);
            mGalleryPraiseView.setPraiseData(currentPageItem.userInformation);
        }

        if (this.mAdapter != null) {
            mAdapter.onPageSelecteChanged(currentPageItem, position);
        }
    }

    /**
     * Arms the tip only when a tip text exists. For QUIT, the last page must be dragged at least
     * 70 dp less the margin: 210-45 = 165 px at density 3. For COMPLETE, any positive drag past
     * the last page arms it. Any other frame disarms it.
     */
    private void scrollToLastTip(int position, float positionOffset, int positionOffsetPixels, GalleryOption option) {
        if (TextUtils.isEmpty(option.scrollRightTips)) {
            return;
        }
        if (option.scrollRightTipsType == ScrollRightTipsType.QUIT) {//退出
            if (position == mImageList.size() - 1 && positionOffsetPixels >= DeviceUtil.getPixelFromDip(70) - PAGER_MARGIN) {
                isCanJumpWhenUp = true;
            } else {
                isCanJumpWhenUp = false;
            }
        } else if (option.scrollRightTipsType == ScrollRightTipsType.COMPLETE) {
            if (position == mImageList.size() - 1 && positionOffsetPixels > 0) {
                isCanJumpWhenUp = true;
            } else {
                isCanJumpWhenUp = false;
            }
        }
    }

    /**
     * The page counter is shown again only when a group listener is set. The title container
     * itself is not touched here.
     */
    public void setAllViewsVisible() {
        mGalleryHeadViewContainer.setVisibility(View.VISIBLE);
        if (mLoadMoreListener != null) {
            mPageNumText.setVisibility(View.VISIBLE);
        }
        mTitle.setVisibility(View.VISIBLE);
        mImgTitleLl.setVisibility(View.VISIBLE);
        mImgContentDiscriptContainer.setVisibility(View.VISIBLE);
        mCustomContentDiscriptContanier.setVisibility(VISIBLE);
        mGalleryBottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE, not GONE, keeps the containers' layout space while they are hidden.
     */
    public void setAllViewContainerShow(boolean visiable) {
        if (visiable) {
            mImgContentDiscriptContainer.setVisibility(View.VISIBLE);
            mtitleContainer.setVisibility(View.VISIBLE);
            mCustomContentDiscriptContanier.setVisibility(View.VISIBLE);
        } else {
            mImgContentDiscriptContainer.setVisibility(View.INVISIBLE);
            mtitleContainer.setVisibility(View.INVISIBLE);
            mCustomContentDiscriptContanier.setVisibility(View.INVISIBLE);
        }


    }

    /**
     * Changes only the height of the spacer view above the header.
     */
    public void setHeadOffsetHeight(int height) {
        ViewGroup.LayoutParams layoutParams1 = this.headOffsetHeightView.getLayoutParams();
        layoutParams1.height = height;
        this.headOffsetHeightView.setLayoutParams(layoutParams1);
    }

    /**
     * Reflects the pager's real visibility, while isViewPagerVisiableNew returns the logical open
     * flag.
     */
    public boolean isViewPagerVisiable() {
        return mViewPager != null && mViewPager.getVisibility() == VISIBLE;
    }

    public boolean isViewPagerVisiableNew() {
        return this.mIsViewPagerVisiable;
    }

    /**
     * Replaces whatever the bottom bar held. A null bar is ignored.
     */
    public void addBottomBar(View bottomBar) {
        if (bottomBar == null) {
            return;
        }
        mGalleryBottomBar.removeAllViewsInLayout();
        mGalleryBottomBar.addView(bottomBar);
        this.requestLayout();
        this.invalidate();
    }


    /**
     * Returns early when an Activity host does not support orientation requests, leaving
     * mIsLandscape unchanged. Otherwise it stores the orientation, passes it to the adapter, hides
     * the header's user info in landscape and re-lays out the description after 300 ms.
     */
    public void onOrientationChanged(boolean isLandscape) {
        if (getContext() instanceof Activity) {
            if (!CTVideoPlayerUtil.isSupportRequestedOrientation((Activity) getContext())) {
                return;
            }
        }
        mIsLandscape = isLandscape;
        if (mAdapter != null) {
            mAdapter.onOrientationChanged(isLandscape);
        }
        mGalleryHeadView.setHeadUserInfoLayoutVisibility(!mIsLandscape);
        if (getCurrentImageItem() != null) {
            showDescribeView(getCurrentImageItem() != null ? getCurrentImageItem().description : "", true);
        }
    }

    /**
     * Entry animation of the given container from option.thumbView, using the same aspect-ratio
     * widening as the IM path.
     */
    public void openAnimationSet(GalleryOption option, final View imgLayotContainer, AnimatorListenerAdapter animatorListenerAdapter) {
        // The starting point is the expanded frame, from that we work
        // out the relative scale and position of the downscaled frame
        final Rect startRect = new Rect();
        final Rect finalRect = new Rect();
        final Point globalOffset = new Point();

        // Without a thumb or container, the pager is shown at once and the supplied listener is
        // never called. Overlays are restored here directly when the option has a listener.
        if (option.thumbView == null || imgLayotContainer == null) {
            this.mViewPager.setVisibility(VISIBLE);
            if (option.listener != null) {
                setAllViewsVisible();
            }
            return;
        }

        // Both rectangles are taken in screen coordinates, then made relative to the activity
        // container.
        option.thumbView.getGlobalVisibleRect(startRect);
        ((Activity) mContext).findViewById(R.id.container)
                .getGlobalVisibleRect(finalRect, globalOffset);
        startRect.offset(-globalOffset.x, -globalOffset.y);
        finalRect.offset(-globalOffset.x, -globalOffset.y);

        float startScale;
        // 下面主要应用差值动画
        if ((float) finalRect.width() / finalRect.height() > (float) startRect.width() / startRect.height()) {
            startScale = (float) startRect.height() / finalRect.height();
            float startWidth = startScale * finalRect.width();
            float deltaWidth = (startWidth - startRect.width()) / 2;
            startRect.left -= deltaWidth;
            startRect.right += deltaWidth;
        } else {
            startScale = (float) startRect.width() / finalRect.width();
            float startHeight = startScale * finalRect.height();
            float deltaHeight = (startHeight - startRect.height()) / 2;
            startRect.top -= deltaHeight;
            startRect.bottom += deltaHeight;
        }

        // The container is animated, not the pager, and no pivot is set on the container here.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ObjectAnimator.ofFloat(imgLayotContainer, View.X,
                startRect.left, finalRect.left))
                .with(ObjectAnimator.ofFloat(imgLayotContainer, View.Y,
                        startRect.top, finalRect.top))
                .with(ObjectAnimator.ofFloat(imgLayotContainer,
                        View.SCALE_X, startScale, 1.0f))
                .with(ObjectAnimator.ofFloat(imgLayotContainer,
                        View.SCALE_Y, startScale, 1.0f))
                .with(ObjectAnimator.ofFloat(imgLayotContainer, "alpha", 0, 1.0f));
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(animatorListenerAdapter);
        animatorSet.start();
    }

    /**
     * Builds, but does not start, the close animation. When the thumbnail's right and bottom edges
     * lie past 0, the view's centre moves to the thumb's centre while it scales to 0 and fades.
     * Example: for a 1080x1920 view, centre (540,960), and a 200x200 thumb at (100,400), the
     * translation is (-340,-460). Otherwise, or with no position, it shrinks in place to 0.3 and
     * fades.
     */
    public AnimatorSet closeAnimationSet(ThumbImgPosition position, View view) {

        AnimatorSet set = new AnimatorSet();
        Point start = new Point();
        Point finish = new Point();

        if (position != null) {
            float rx = (float) position.widght / view.getWidth();
            float ry = (float) position.height / view.getHeight();
            int compare = rx < ry ? -1 : rx == ry ? 0 : 1;

            start.set(view.getWidth() / 2, view.getHeight() / 2);
            finish.set(position.leftX + position.widght / 2, position.leftY + position.height / 2);

            if ((position.leftX > 0 || position.leftX + position.widght > 0) && (position.leftY > 0 || position.leftY + position.height > 0)) {
                set.play(ObjectAnimator.ofFloat(view, "translationX", finish.x - start.x))
                        .with(ObjectAnimator.ofFloat(view, "translationY", finish.y - start.y))
                        .with(ObjectAnimator.ofFloat(view, View.SCALE_X, 1.0f, 0f))
                        .with(ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.0f, 0f))
                        .with(ObjectAnimator.ofFloat(view, "alpha", 1f, 0f));


            } else {

                set.play(ObjectAnimator.ofFloat(view,
                        View.SCALE_X, 1, .3f))
                        .with(ObjectAnimator.ofFloat(view,
                                View.SCALE_Y, 1, .3f))
                        .with(ObjectAnimator.ofFloat(view, "alpha", 1f, 0.0f));
            }


        } else {
            set.play(ObjectAnimator.ofFloat(view,
                    View.SCALE_X, 1, .3f))
                    .with(ObjectAnimator.ofFloat(view,
                            View.SCALE_Y, 1, .3f))
                    .with(ObjectAnimator.ofFloat(view, "alpha", 1f, 0.0f));
        }

        return set;
    }


    /**
     * Hides the original-image layout, then picks a close animation. With a thumbnail map and at
     * least two pager children, the container flies to the current page's thumb; a missing entry
     * falls back to shrinking inside closeAnimationSet. Otherwise the pager shrinks to 0.3 while
     * moving by a third of its size. Overlays are hidden and the group listener is told as the
     * animation starts, not when it ends.
     */
    public void finishPageView() {
        if (this.originImageActionManager != null) {
            this.originImageActionManager.hideOriginLayout();
        }
        AnimatorSet animatorSet = new AnimatorSet();
        if (mPositionList != null && mViewPager.getChildCount() >= 2) {//过渡结束后-->拉伸消小动画
            // The pager background goes transparent during the thumbnail close. The end and cancel
            // handlers restore black and full alpha for the next opening.
            mViewPager.setBackgroundColor(Color.parseColor("#00ffffff"));
            animatorSet = closeAnimationSet(mPositionList.get(this.mPosition), mContainer);
        } else {
            //用拉伸消小动画消失
            animatorSet.play(ObjectAnimator.ofFloat(mViewPager, View.X, 0, mViewPager.getWidth() / 3))
                    .with(ObjectAnimator.ofFloat(mViewPager, View.Y, 0, mViewPager.getHeight() / 3))
                    .with(ObjectAnimator.ofFloat(mViewPager, "scaleX", 1, 0.3f))
                    .with(ObjectAnimator.ofFloat(mViewPager, "scaleY", 1, 0.3f))
                    .with(ObjectAnimator.ofFloat(mViewPager, "alpha", 1, 0));
        }
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new DecelerateInterpolator());

        setAllViewsGone();

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mViewPager.setVisibility(GONE);
                mViewPager.setBackgroundColor(Color.parseColor("#000000"));
                mViewPager.setAlpha(1f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mViewPager.setVisibility(GONE);
                mViewPager.setBackgroundColor(Color.parseColor("#000000"));
                mViewPager.setAlpha(1f);
            }
        });
        // Initial values are captured before start.
        animatorSet.setupStartValues();
        animatorSet.start();
        setViewPagerInVisiable();
    }


    /**
     * Same end state as finishPageView, without animation.
     */
    public void finishPageViewWithNoAnim() {
        setAllViewsGone();
        mViewPager.setVisibility(GONE);
        setViewPagerInVisiable();
    }

    /**
     * Pauses every player the adapter holds.
     */
    public void pause() {
        if (mAdapter != null) {
            mAdapter.parseAllPlayers();
        }
    }

    public void release() {
        if (mAdapter != null) {
            mAdapter.releaseAllPlayers();
        }
    }

    /**
     * Forwards to the proxy wired in initView.
     */
    public void onClickAttentionCallback() {
        this.galleryViewProx.onClickAttentionCallback();
    }

    public String onClickPraiseCallback(boolean favorite) {
        return this.galleryViewProx.onClickPraiseCallback(favorite);
    }

    public void onClickUserHeadCallback() {
        this.galleryViewProx.onClickUserHeadCallback();
    }

    /**
     * Lets the header view handle a long-press dialog. Returns false when it is missing.
     */
    public boolean onLongClickDialog(Bitmap bitmap) {

        if (mGalleryHeadView != null) {
            return mGalleryHeadView.onLongClickDialog(bitmap);
        }

        return false;
    }

    /**
     * Returns the adapter's answer for the current page, or false before any adapter exists, so
     * the caller falls back to its own back handling.
     */
    public boolean onBackPressd() {
        if (mAdapter != null) {
            return mAdapter.onVideoBackPressd(mPosition);
        }
        return false;
    }


    /**
     * 设置点击关闭动画事件的回调
     */
    public void setCloseAnimalStartListener(GalleryCloseAnimalStartListener closeAnimalStartListener) {
        this.closeAnimalStartListener = closeAnimalStartListener;
    }

    public void setOnLoadMoreListener(GroupChangeListener loadMoreListener) {
        this.mLoadMoreListener = loadMoreListener;
    }

    /**
     * With an adapter, the adapter closes the current item. Without one, the overlays are hidden
     * and the group listener is told directly.
     */
    public void closeCurrentViewAnimal() {

        if (this.mAdapter != null) {
            this.mAdapter.closeCurrItemView();
        } else {
            onGalleryGoneCallback();
        }
    }

    private void onGalleryGoneCallback() {
        setAllViewsGone();
        setViewPagerInVisiable();
    }

    /**
     * Posted to the UI thread 30 ms later, and mPosition is read at that time, not at call time.
     * Nothing happens before an adapter exists.
     */
    public void setVideoNumText(CharSequence numText) {
        if (this.mAdapter != null) {
            final CharSequence text = numText;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.setVideoNumText(text, mPosition);
                }
            }, 30);
        }
    }

    /**
     * Close event, carrying the shared log map.
     */
    private void exitLog() {
        UBTLogUtil.logAction("c_platform_imageview_close", this.getLogMap());
    }

    private void callLog() {
        UBTLogUtil.logTrace("o_platform_imageview_call", getLogMap());
    }

    private void clickTitleLinkLog() {
        UBTLogUtil.logAction("c_platform_imageview_title", getLogMap());
    }

    /**
     * Video items with a player model log a video event with their own biztype, the "page" mode,
     * the direction and the URL. Any other item logs the layer map plus the direction.
     */
    public void turnLog(String direction, ImageItem imageItem) {
        if (imageItem != null && imageItem.isVideo() && imageItem.videoPlayerModel != null) {
            HashMap<String, Object> logMap = new HashMap<>();
            logMap.put("biztype", imageItem.videoPlayerModel.getBiztype());
            logMap.put("mode", "page");
            logMap.put("turn", direction);
            logMap.put("url", imageItem.videoPlayerModel.getVideoUrl());
            UBTLogUtil.logAction("c_platform_video_page", logMap);
        } else {
            Map<String, Object> logMap = this.getLogMap();
            logMap.put("turn", direction);
            UBTLogUtil.logAction("c_platform_imageview_page", logMap);
        }

    }

    /**
     * Returns a new map on each call, so callers can add keys. logExtra is merged after biztype
     * and may replace it, while "mode" is set last and always ends as "layer".
     */
    public Map<String, Object> getLogMap() {
        Map<String, Object> logMap = new HashMap<>();
        if (this.mGalleryOption != null) {
            logMap.put("biztype", this.mGalleryOption.buName);
            Map<String, Object> logExtra = this.mGalleryOption.logExtra;
            if (logExtra != null) {
                logMap.putAll(logExtra);
            }
        }
        logMap.put("mode", "layer");
        return logMap;
    }


    /**
     * Hides the text containers, header and praise before notifying the close-start listener.
     */
    public void whenAnimalCloseStart() {
        setAllViewContainerShow(false);
        mGalleryHeadViewContainer.setVisibility(GONE);
        mGalleryPraiseView.setVisibility(GONE);
        if (this.closeAnimalStartListener != null) {
            this.closeAnimalStartListener.onStartClose();
        }
    }

    /**
     * Called by the adapter when the gallery has gone. Both init paths route it into
     * onGalleryGoneCallback.
     */
    public interface GalleryGoneListener {
        void onGalleryGone();
    }

    public interface GalleryCloseAnimalStartListener {
        void onStartClose();
    }

    public interface GalleryClickListener {
        void onCalleryClick();
    }

    /**
     * Passes the current page, so only that page's player is affected.
     */
    public void switchToBackgroundPause() {
        if (mAdapter != null) {
            mAdapter.switchToBackgroundPause(mPosition);
        }
    }

    public void switchToForegroundPlay() {
        if (mAdapter != null) {
            mAdapter.switchToForegroundPlay(mPosition);
        }
    }

    /**
     * Returns 0 before any adapter exists.
     */
    public int getRelCellCount() {
        if (mAdapter != null) {
            return mAdapter.getRelCount();
        }
        return 0;
    }

    /**
     * Null until an orientation change has been accepted.
     */
    public Boolean currentIsLandscape() {
        return this.mIsLandscape;
    }

    /**
     * Builds a counter with the two numbers at different sizes. Example: position 2 of 10 gives
     * "3/10". "3" gets 17 dp, "/" gets a 15 dp vertically centred span, and "10" gets 12 dp. When
     * the index is hidden, both this text and the video counter are set to an empty string.
     */
    public void setPageNum(int position, int relCellCount) {
        boolean isHide = this.mGalleryOption != null && this.mGalleryOption.hideIndexIndicator;
        String pageNum = (position + 1) + "/" + relCellCount;
        String[] nums = pageNum.split("/");

        SpannableString spannablePageNum = new SpannableString(pageNum);
        spannablePageNum.setSpan(new AbsoluteSizeSpan(DeviceUtil.getPixelFromDip(17)), 0, nums[0].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannablePageNum.setSpan(new VerticalCenterSpan(DeviceUtil.getPixelFromDip(15)), nums[0].length(), nums[0].length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannablePageNum.setSpan(new VerticalCenterSpan(DeviceUtil.getPixelFromDip(12)), nums[0].length() + 1, pageNum.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mPageNumText.setText(isHide ? "" : spannablePageNum, TextView.BufferType.SPANNABLE);
        mPageNumText.setTextColor(Color.WHITE);

        setVideoNumText(isHide ? "" : spannablePageNum);
    }

    /**
     * Settings for the option entry path, copied into the view and passed on to the adapter and
     * the proxy.
     */
    public static class GalleryOption {
        public int position;//当前索引
        public List<ImageItem> arrayList;//照片墙详情数据
        /**
         * Thumbnail rectangles by page index, used to aim the close animation.
         */
        public HashMap<Integer, ThumbImgPosition> positionList;//图片位置集合
        /**
         * Its presence decides whether overlays reappear after the entry animation.
         */
        public GalleryClickListener listener;//发出事件通知
        public String buName;//bu
        public int statusBarHeight;
        public boolean isShowLeftBackButton;
        public boolean isShowSideButton;
        public boolean hideIndexIndicator;
        public Bitmap rightCustomBitmap;//自定义右侧按钮
        public boolean needHideShareBtn;//需要消失分享标准版
        public boolean needHideTopDowloadBtn;//需要消失右上角下载标准版
        /**
         * Defaults to true.
         */
        public boolean isSupportHWSR = true;
        //点击右自定义按钮回调
        public Gallery.OnRightCustomClickListener rightCustomClickListener;
        //点击头像回调
        public Gallery.OnGalleryUserInfoClickListener onGalleryUserInfoClickListener;
        public Gallery.onGalleryShareClickListener shareClickListener;

        public Gallery.OnDescriptionClickListener descriptionClickListener;

        /**
         * Merged into every log map built by getLogMap.
         */
        public Map<String, Object> logExtra;
        /**
         * A non-empty text turns on the end-of-list tip behaviour chosen by scrollRightTipsType.
         */
        public String scrollRightTips;//滚动到最后一项提示文字
        public ScrollRightTipsType scrollRightTipsType;
        //滚动到最后一项关闭详情界面回调
        public Gallery.OnScrollRightEndBlockListener scrollRightEndBlockListener;
        public JSONArray shareDataListJSONArray;
        /**
         * The view the entry animation starts from. Null skips the animation.
         */
        public View thumbView;

        /**
         * Passed to the description view together with each text.
         */
        public CTVideoPlayerModel.DescribeStyleEnum describeStyle;
    }
}
