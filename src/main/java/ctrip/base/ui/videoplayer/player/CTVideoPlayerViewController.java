/*
 * Base view for video player control overlays: subclasses draw the controls through the abstract
 * hooks, and this class keeps the shared behaviour. A Handler-driven timer calls updateProgress
 * once per getTimerDelay() milliseconds until it is cancelled. progressChangedCallback clamps
 * positions before passing them to the listeners held by the attached CTVideoPlayer.
 * setCoverImageView shows a default drawable and then swaps in the bitmap loaded from the cover
 * URL. A subclass must assign mCoverImageIv before setVideoPlayer is called, because that method
 * uses it without a null check.
 */
package ctrip.base.ui.videoplayer.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import ctrip.base.ui.gallery.GalleryUserInformation;
import ctrip.base.ui.gallery.view.GalleryHeadView;
import ctrip.base.ui.gallery.view.GalleryPraiseView;
import ctrip.base.ui.videoplayer.player.render.VideoCoverScaleImageView;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.listener.ImageLoadListener;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

/**
 * Abstract FrameLayout that concrete controllers extend, filling in the abstract UI hooks.
 */
public abstract class CTVideoPlayerViewController extends FrameLayout {

    private Context mContext;

    /*是否支持手势拖动*/
    private boolean isSupportGestureDrag = false;

    private float mDownX;
    private float mDownY;
    private boolean mNeedChangePosition;
    private boolean mNeedChangeVolume;
    private boolean mNeedChangeBrightness;
    private static final int THRESHOLD = 80;
    private long mGestureDownPosition;
    private float mGestureDownBrightness;
    private int mGestureDownVolume;
    private int mNewPosition;


    /**
     * Null until setVideoPlayer runs; every use in this class checks for null first.
     */
    protected CTVideoPlayer mVideoPlayer;
    /**
     * Assigned by subclasses. setCoverImageView does nothing while it is null, but setVideoPlayer
     * needs it set.
     */
    protected VideoCoverScaleImageView mCoverImageIv;


    /*小屏模式*/
    protected static final int SMALL_STYLE = 1;
    /*全屏竖屏模式*/
    protected static final int VERTICAL_STYLE = 2;
    /*全屏横屏模式*/
    protected static final int HORIZONTAL_STYLE = 3;

    public CTVideoPlayerViewController(Context context) {
        super(context);
        mContext = context;
    }

    /*当前窗口模式*/
    protected int currentWindowMode = -1;

    /**
     * Each message runs updateProgress and then queues the next message, so one start gives a
     * repeating tick. Starting twice without cancelling leaves two chains running, and ticks come
     * twice as often.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            updateProgress();
            startUpdateProgressTimer();
        }
    };


    /**
     * Delay in milliseconds between progress ticks; subclasses may override it to change the rate.
     */
    protected int getTimerDelay() {
        return 1000;
    }

    /**
     * 开启更新进度的计时器。
     */
    protected void startUpdateProgressTimer() {
        // The first tick arrives after one full delay, not at once.
        timerHandler.sendEmptyMessageDelayed(0, getTimerDelay());
    }

    /**
     * 取消更新进度的计时器。
     */
    protected void cancelUpdateProgressTimer() {
        // A null token removes every pending message and callback, which breaks the
        // self-rescheduling chain.
        timerHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The order of the clamps matters: buffered is raised to the current position before it is
     * capped at the duration. For example, current 12000, duration 10000 and buffered 5000 become
     * current 10000, then buffered 10000, then still 10000. The result always has current ≤
     * buffered ≤ duration.
     */
    protected void progressChangedCallback(long currPosition, long duration, long bufferedPosition) {
        currPosition = currPosition > duration ? duration : currPosition;
        bufferedPosition = bufferedPosition < currPosition ? currPosition : bufferedPosition;
        bufferedPosition = bufferedPosition > duration ? duration : bufferedPosition;
        if (mVideoPlayer != null) {
            if (mVideoPlayer.getCTVideoPlayerEvent() != null) {
                // This listener gets only the position and the duration; the progress listener
                // below also gets the buffered position.
                mVideoPlayer.getCTVideoPlayerEvent().onProgressChanged(currPosition, duration);
            }

            if (mVideoPlayer.getVideoPlayerProgressChangedListener() != null) {
                mVideoPlayer.getVideoPlayerProgressChangedListener().onProgressChanged(currPosition, duration, bufferedPosition);
            }
        }
    }

    /**
     * 设置封面图片
     */
    protected void setCoverImageView(String coverUrl, String coverDefaultUrl) {
        if (mCoverImageIv == null) {
            return;
        }
        // The default drawable shows at once, before any network load. When it is null, the bitmap
        // is cleared instead.
        final Drawable defaultDrawable = getCoverImageDefaultDrawable();
        if (defaultDrawable == null) {
            mCoverImageIv.setBitmapRes(null);
        } else {
            mCoverImageIv.setImageDrawable(defaultDrawable);
        }

        if (StringUtil.isNotEmpty(coverUrl)) {
            // Start time for the load-duration metric logged on success.
            final long startTime = System.currentTimeMillis();
            /*缩略图失败或超大不需要对进行重试*/
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            // The same default drawable covers the failed, loading and empty-URI states.
            // Tap-to-retry is off, and results are cached in memory and on disk.
            builder.showImageOnFail(defaultDrawable)
                    .showImageOnLoading(defaultDrawable)
                    .showImageForEmptyUri(defaultDrawable)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .setTapToRetryEnabled(false);

            builder.setStaticImage(true);

            // The callbacks ignore the ImageView argument and write straight to mCoverImageIv.
            CtripImageLoader.getInstance().loadBitmap(coverUrl, builder.build(), new ImageLoadListener() {

                @Override
                public void onLoadingStarted(String imageUri, ImageView view) {
                    mCoverImageIv.setImageDrawable(defaultDrawable);
                }

                @Override
                public void onLoadingFailed(String imageUri, ImageView view, Throwable failReason) {
                    mCoverImageIv.setImageDrawable(defaultDrawable);
                }

                @Override
                public void onLoadingComplete(String imageUri, ImageView view, Bitmap loadedImage) {
                    // A null bitmap leaves the default drawable from onLoadingStarted in place.
                    if (loadedImage != null) {
                        mCoverImageIv.setBitmapRes(loadedImage);
                        if (mVideoPlayer != null) {
                            // Elapsed time in seconds, e.g. 1500 ms gives 1.5. It is logged only
                            // while a player is attached, because the player supplies the log base
                            // map.
                            UBTLogUtil.logMetric("o_bbz_video_cover_time", ((System.currentTimeMillis() - startTime) / 1000d), mVideoPlayer.getLogBaseMap());
                        }
                    }
                }
            });
        } else if (StringUtil.isNotEmpty(coverDefaultUrl)) {

        }
    }

    public void setVideoPlayer(CTVideoPlayer videoPlayer) {
        mVideoPlayer = videoPlayer;
        // Throws NullPointerException if the subclass has not created mCoverImageIv yet.
        mCoverImageIv.setImagePlayer(mVideoPlayer);
    }

    public abstract void setViewData(CTVideoPlayerModel data);

    /**
     * 重置控制器，将控制器恢复到初始状态。
     */
    protected abstract void reset(boolean isPrepared, final boolean isResetFlag);

    /**
     * 设置播放按钮的ICON
     */
    protected abstract void setPlayIcon();

    /**
     * 设置暂停按钮的ICON
     */
    protected abstract void setPauseIcon();

    protected abstract void setPageNumText(CharSequence pageNum);

    /**
     * 设置播放过程
     */
    protected abstract void setProgress(long curPosition);

    protected abstract void updateProgress();


    /**
     * Defaults to false; subclasses override it.
     */
    protected boolean volumeIconOpen() {
        return false;
    }

    /**
     * 竖屏下点击音量按钮
     */
    protected abstract void onVolumeChange(boolean isMute);


    protected abstract void setVolumeTips();

    protected void onViewSelectedResetState() {

    }

    protected abstract void hideLockMenuInEmbed(boolean showMute);

    protected abstract void showProgressInEmbed(boolean isPlaying);

    protected abstract void showTopBottomMenuForce(boolean show);

    protected abstract void showTopBottomMenuIfNeed(boolean show);

    protected abstract void hideChangePosition();


    protected abstract void showChangePosition(long duration, final int newPositionProgress);

    protected abstract void hideChangeBrightness();


    protected abstract void showChangeBrightness(int newBrightnessProgress);

    protected abstract void hideChangeVolume();


    protected abstract void showChangeVolume(int newVolumeProgress);

    protected abstract void hideLoading();


    protected abstract void showLoading();

    protected void setTopRightCustomImage(Bitmap bitmap) {

    }

    /**
     * 当窗口变化时调用
     *
     * @param playWindowMode    播放窗口变化[小，横屏、竖屏]
     * @param isShowNetworkHint 是否展示移动网络提示状态
     */
    protected abstract void onPlayWindowModeChanged(int playWindowMode, boolean isShowNetworkHint);

    protected abstract void onPlayStateChanged(int playState);

    /**
     * Overload with an extra flag; the subclass decides how it differs from the single-argument
     * form.
     */
    protected abstract void onPlayStateChanged(int playState, boolean fromToPlay);

    protected abstract void hideCoverImageIv();

    protected void setLoadingState(boolean isShowPauseBtn) {

    }

    protected abstract void enterFullScreen();

    /*Back Press*/
    protected abstract boolean onBackPressed();

    protected abstract void showCenterNetworkToast();

    /**
     * Package-private abstract methods can only be implemented by subclasses in this same package.
     */
    abstract void startDismissTopBottomTimer();

    abstract void cancelDismissTopBottomTimer();


    /**
     * 获取封面View地址
     */
    public abstract View getCoverImageViewContainer();

    /**
     * 获取封面View地址
     */
    public abstract ImageView getCoverImageView();

    /**
     * The default of null makes setCoverImageView clear the cover and gives the loader null
     * placeholders.
     */
    protected Drawable getCoverImageDefaultDrawable() {
        return null;
    }

    protected void setBusinessOnClickHeadInfoListener(GalleryHeadView.OnClickHeadInfoListener onClickListener) {

    }

    protected void setBusinessOnClickPraiseListener(GalleryPraiseView.OnClickPraiseListener onClickListener) {

    }

    protected void setVideoTimeLayoutOnTouchListener(View.OnTouchListener onTouchListener) {

    }

    protected void updateGalleryHeadPraiseView(GalleryUserInformation galleryUserInformation) {

    }
}
