/*
 * Builds a simplified video player control layer: it inflates the layout, connects the play/pause
 * button, retry button and top seek bar, and turns player state and progress into what the view
 * shows. The player in mVideoPlayer drives the view through onPlayStateChanged and the
 * timer-driven updateProgress. User input goes back to the player through onClick, the seek bar
 * listener and onClickPaseStartBtn. The button's tag records which icon is showing, and that tag
 * decides whether a click pauses or starts. Loading visibility goes through setLoadingState, which
 * also notifies an optional listener on the player. setViewData must run before progress updates,
 * because the control style it stores decides which progress bar is updated.
 */
package ctrip.base.ui.videoplayer.player;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.commoncomponent.R;
import ctrip.base.ui.videoplayer.player.render.VideoCoverScaleImageView;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerNetworkManger;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerUtil;
import ctrip.base.ui.videoplayer.player.view.CTVideoPlayerSeekbarView;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

public class CTVideoPlayerSimpleView extends CTVideoPlayerViewController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private final String TAG = CTVideoPlayerSimpleView.class.getName();
    private long markTouchStartPosition;
    private TextView mCenterTips, mCenterTipsBtn;
    /**
     * Shown for two seconds by showCenterNetworkToast, then hidden by timeDelayeHandler.
     */
    private TextView mCenterToastTv;// 全窗口播放层提示语
    /**
     * Both bars use 0..100000, so progress is a fraction of the duration scaled by this value. For
     * example, 25000 means one quarter of the way.
     */
    private static final int MAX_PROGRESS = 1000 * 100;
    private SeekBar mSeekBar;// 顶部普通进度条
    private CTVideoPlayerSeekbarView mBottomSeekBar;// 底部进度条
    private IconFontView mStartOrPauseIF;// 暂停或开始
    private IconFontView mSwitchScreenIF;// 切换全屏或水平
    private ViewGroup mVideoplayerTimeLayout;// 时间进度条容器
    private ViewGroup mBottomLayoutContainer;
    private ViewGroup mBottomActionLayout;// 底部操作选项条
    private View mLoading;// 加载占位
    private ViewGroup mCenterTipsLayout;
    private TextView mCurrTime, mTotalTime;// 时间文字
    /**
     * Copied from the model in setViewData; when true it overrides any request to show the
     * switch-screen button.
     */
    private boolean mIsHideSwitchScreenBtn;

    private String mVideoUrl;
    private String mCoverImageUrl;
    private CTVideoPlayerModel.CoverImageModeEnum coverImageModeEnum;
    private CTVideoPlayerModel.PlayerControlStyleEnum playerControlStyle;
    /**
     * Values stored as the start/pause button tag by setPauseIcon and setPlayIcon;
     * onClickPaseStartBtn reads the tag back to choose pause or start.
     */
    private int pauseTag = 1;
    private int playTag = 2;
    private Context mContext;
    /**
     * Handles the delayed hide message for the center toast; any other message code is ignored.
     */
    Handler timeDelayeHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == CENTER_TOAST_WHAT) {
                mCenterToastTv.setVisibility(View.GONE);
            }
        }

    };

    public CTVideoPlayerSimpleView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void clickPauseLog() {
        if (mVideoPlayer == null) {
            return;
        }
        UBTLogUtil.logAction("c_platform_video_pause", mVideoPlayer.getLogBaseMap());
    }

    private void init() {
        // Inflates into this view with attachToRoot true, so every findViewById below searches the
        // inflated layout.
        LayoutInflater.from(mContext).inflate(R.layout.common_videoplayer_simple_layout, this, true);
        mCenterTipsLayout = (ViewGroup) findViewById(R.id.videoplayer_center_tips_layout);
        mCenterTips = (TextView) findViewById(R.id.videoplayer_center_tips_tv);
        mCenterTipsBtn = (TextView) findViewById(R.id.videoplayer_center_tips_btn);
        mCenterToastTv = (TextView) findViewById(R.id.videoplayer_center_toast_tv);
        mVideoplayerTimeLayout = (ViewGroup) findViewById(R.id.videoplayer_time_layout);
        mSeekBar = (SeekBar) findViewById(R.id.videoplayer_seekBar);
        mBottomSeekBar = (CTVideoPlayerSeekbarView) findViewById(R.id.videoplayer_bottom_seekBar);
        mSwitchScreenIF = (IconFontView) findViewById(R.id.videoplayer_switch_screen_if);
        mSwitchScreenIF.setVisibility(View.GONE);
        mCurrTime = (TextView) findViewById(R.id.videoplayer_curr_time_tv);
        mTotalTime = (TextView) findViewById(R.id.videoplayer_total_time_tv);
        mCoverImageIv = (VideoCoverScaleImageView) findViewById(R.id.videoplayer_cover_image);
        mStartOrPauseIF = (IconFontView) findViewById(R.id.videoplayer_bottom_start_or_pause_if);
        mBottomLayoutContainer = (ViewGroup) findViewById(R.id.videoplayer_bottom_layout_container);
        mBottomActionLayout = (ViewGroup) findViewById(R.id.videoplayer_bot_action_view);
        mLoading = findViewById(R.id.videoplayer_center_loading);
        // Both bars must share MAX_PROGRESS so that setProgress and the drag handlers can convert
        // between progress and position with the same scale.
        mSeekBar.setMax(MAX_PROGRESS);
        mBottomSeekBar.setMax(MAX_PROGRESS);
        mStartOrPauseIF.setOnClickListener(this);
        mCenterTipsBtn.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.videoplayer_bottom_title_layout).setVisibility(View.GONE);
    }

    /**
     * Shows loading after a delay, or at once when there is no network. The runnable checks the
     * player again when it runs, so a state change during the delay (into a state other than 5, 1
     * or 2, or into force pause) keeps loading hidden.
     */
    private void loadingShowDelay(long delay) {
        if (CTVideoPlayerNetworkManger.isNoneNetwork()) {
            delay = 0; //断网时不延迟

        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mVideoPlayer != null
                        && !mVideoPlayer.isForcePauseStatus()
                        && (mVideoPlayer.getCurrentState() == 5
                        || mVideoPlayer.getCurrentState() == 1
                        || mVideoPlayer.getCurrentState() == 2)) {
                    setLoadingState(true);
                }
            }
        }, delay);
    }

    /**
     * Ignored while the center tips layout is visible or the player is preparing. A tag equal to
     * playTag means the play icon is showing, so the click pauses; tag 1 or no tag means start.
     * The force-pause flag is set before the state branches, so later loading checks see the new
     * intent.
     */
    private void onClickPaseStartBtn() {
        if (this.mVideoPlayer == null) {
            return;
        }
        if (mCenterTipsLayout.getVisibility() != View.VISIBLE) {
            /*
             * 暂停 = 1
             * 开始 = 2
             */
            if (this.mVideoPlayer.isPreparing()) {
                return;
            }
            int tag;
            tag = mStartOrPauseIF.getTag() != null ? Integer.parseInt(String.valueOf(mStartOrPauseIF.getTag())) : 0;
            int isPause = tag == playTag ? 1 : 0;
            if (isPause == 1) {
                clickPauseLog();
                setPauseIcon();
                this.mVideoPlayer.setIsForcePause(true);
            } else {
                setPlayIcon();
                this.mVideoPlayer.setIsForcePause(false);
            }
            // Before playback is running, a pause only reports state 4 and calls no pause on the
            // player. A start calls play only from idle, then shows loading and reports the
            // current state.
            if (this.mVideoPlayer.isIdle() || this.mVideoPlayer.isPreparing() || this.mVideoPlayer.isPrepared()) {
                if (isPause == 1) {
                    this.mVideoPlayer.playerStateChangedCallback(4);
                } else {
                    if (this.mVideoPlayer.isIdle()) {
                        this.mVideoPlayer.play();
                    }
                    setPlayIcon();
                    setLoadingState(true);
                    this.mVideoPlayer.playerStateChangedCallback(mVideoPlayer.getCurrentState());
                }

            } else if (this.mVideoPlayer.isPlaying() || this.mVideoPlayer.isBufferingPlaying()) {
                if (isPause == 1) {
                    this.mVideoPlayer.pause();
                } else {
                    this.mVideoPlayer.restart();
                }
            } else if (mVideoPlayer.isPaused() || mVideoPlayer.isCompleted()) {// 暂停或播放完成后用restart继续播放
                if (isPause == 0) {
                    this.mVideoPlayer.restart();
                }
            }
        }
    }

    /**
     * Reports immersive mode as the inverse of menu visibility, so a hidden menu means immersive
     * is true.
     */
    private void onTopBottomMenuShowChangedCallback(boolean isShow) {
        if (mVideoPlayer != null && mVideoPlayer.getCTVideoPlayerEvent() != null) {
            mVideoPlayer.getCTVideoPlayerEvent().onPlayerImmersiveChanged(!isShow);
        }
    }

    /**
     * When the button is hidden, 12dp of right padding is added to the total time text.
     */
    private void setSwitchScreenIFHide(boolean needHide) {
        // 相关业务强制隐藏
        if (mIsHideSwitchScreenBtn) {
            needHide = true;
        }
        mSwitchScreenIF.setVisibility(needHide ? View.GONE : View.VISIBLE);
        if (needHide) {
            mTotalTime.setPadding(0, 0, DeviceUtil.getPixelFromDip(12), 0);
        } else {
            mTotalTime.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * The time layout and the bottom seek bar are exclusive. INVISIBLE keeps the space of the
     * hidden one, so the layout does not shift when it switches.
     */
    private void setVideoTimeShow(boolean isShow) {
        mVideoplayerTimeLayout.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        mBottomSeekBar.setVisibility(isShow ? View.INVISIBLE:View.VISIBLE);
    }

    /**
     * Acts only when playback completed without looping. In that case the
     * SHOW_WHEN_COMPLETED_EMED_ONLY mode shows the cover, and every other mode, including null,
     * hides it.
     */
    private void updateCoverImageWhenCompleted() {
        if (mVideoPlayer == null) {
            return;
        }
        if (mVideoPlayer.isCompleted() && mVideoPlayer.isNotLooping()) {
            if (coverImageModeEnum == CTVideoPlayerModel.CoverImageModeEnum.SHOW_WHEN_COMPLETED_EMED_ONLY) {
                mCoverImageIv.setVisibility(VISIBLE);
            } else {
                mCoverImageIv.setVisibility(GONE);
            }
        }
    }

    private void videoToastLog() {
        if (mVideoPlayer == null) {
            return;
        }
        UBTLogUtil.logAction("c_platform_video_toast", mVideoPlayer.getLogBaseMap());
    }

    public View getCoverImageViewContainer() {
        return null;
    }

    public ImageView getCoverImageView() {
        return null;
    }

    protected int getTimerDelay() {
        return 500;
    }

    protected void hideCoverImageIv() {

    }

    @Override
    public void onClick(View v) {
        if (this.mVideoPlayer == null) {
            return;
        }
        if (v == mStartOrPauseIF) {
            onClickPaseStartBtn();
        } else if (v == mCenterTipsBtn) {
            mCenterTipsLayout.setVisibility(View.GONE);
            // Posted with a 20 ms delay after hiding the tips. An errored player first gets
            // handleErro tagged "fromretry", then play is called whether or not it was in error.
            ThreadUtils.runOnUiThread(() -> {
                if (mVideoPlayer.isError()) {
                    mVideoPlayer.handleErro("fromretry", mVideoUrl);
                }
                mVideoPlayer.play();
            }, 20);
        }
    }

    protected void hideChangeBrightness() {

    }

    protected void hideChangePosition() {

    }

    protected void hideChangeVolume() {

    }

    protected void hideLoading() {
        setLoadingState(false);
    }

    protected void hideLockMenuInEmbed(boolean isShow) {
    }

    protected boolean onBackPressed() {
        return false;
    }

    protected void onPlayStateChanged(int state) {
        onPlayStateChanged(state, true);
    }

    /**
     * Mode 3 pads the action bar by 50dp on each side and 10dp at the bottom; every other mode
     * clears the padding.
     */
    protected void onPlayWindowModeChanged(int mode, boolean needOperation) {
        if (mode == 3) {
            mBottomActionLayout.setPadding(DeviceUtil.getPixelFromDip(50), 0, DeviceUtil.getPixelFromDip(50), DeviceUtil.getPixelFromDip(10));
        } else {
            mBottomActionLayout.setPadding(0, 0, 0, 0);
        }
    }

    protected void onVolumeChange(boolean isMute) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (this.mVideoPlayer == null) {
            return;
        }
        // Only user drags move the labels and bars here; the player is not sought until
        // onStopTrackingTouch. For example, progress 25000 with duration 80000 previews position
        // 20000.
        if (fromUser) {
            long duration = this.mVideoPlayer.getDuration();
            if (duration > 0) {
                long newPosition = (int) (progress / (MAX_PROGRESS * 1.0f) * duration);
                setProgress(newPosition);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (this.mVideoPlayer == null) {
            return;
        }
        // Stopping the timer keeps periodic updates from overwriting the thumb during the drag;
        // onStopTrackingTouch starts it again.
        cancelUpdateProgressTimer();
        markTouchStartPosition = this.mVideoPlayer.getCurrentPosition();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (this.mVideoPlayer == null) {
            return;
        }
        startUpdateProgressTimer();
        // A completed player is switched back to playing before the seek, so that the seek resumes
        // playback instead of staying completed.
        if (mVideoPlayer.isCompleted()) {
            mVideoPlayer.setPalying();
        }
        long duration = mVideoPlayer.getDuration();
        int progress = seekBar.getProgress();
        // Position = duration × progress / 100000, so progress 50000 with duration 90000 seeks to
        // 45000.
        int newPosition = (int) (duration * progress / MAX_PROGRESS);
        this.mVideoPlayer.seekTo(newPosition);

        // Compares the start of the drag with the position after the seek to log a backward or
        // forward drag; an equal position logs nothing.
        if (markTouchStartPosition > mVideoPlayer.getCurrentPosition()) {
            mVideoPlayer.videoDragBackoffLog();
        } else if (markTouchStartPosition < mVideoPlayer.getCurrentPosition()) {
            mVideoPlayer.videoDragSpeedLog();
        }
    }

    /**
     * Returns the controls to their zero state: both bars and both time labels at zero, tips and
     * loading hidden, pause icon. keepCover false shows the cover again, and keepMenu false hides
     * the bottom menu.
     */
    protected void reset(boolean keepCover, boolean keepMenu) {
        cancelUpdateProgressTimer();
        cancelDismissTopBottomTimer();
        mSeekBar.setProgress(0);
        mSeekBar.setSecondaryProgress(0);
        mBottomSeekBar.setProgress(0);
        mBottomSeekBar.setSecondaryProgress(0);
        mCenterTipsLayout.setVisibility(View.GONE);
        setLoadingState(false);
        setPauseIcon();
        mCurrTime.setText(CTVideoPlayerUtil.formatTime(0));
        mTotalTime.setText(CTVideoPlayerUtil.formatTime(0));
        this.onVolumeChange(mVideoPlayer.getCurrentIsMute());
        if (!keepCover) {
            mCoverImageIv.setVisibility(VISIBLE);
        }
        if (!keepMenu) {
            showTopBottomMenuForce(false);
        }
    }

    protected void setLoadingState(boolean isLoading) {
        if (this.mVideoPlayer == null) {
            return;
        }
        // The listener hears every show and hide even when the spinner itself stays hidden.
        if (mVideoPlayer.getVideoPlayerLoadingShowListener() != null) {
            if (isLoading) {
                mVideoPlayer.getVideoPlayerLoadingShowListener().onShow();
            } else {
                mVideoPlayer.getVideoPlayerLoadingShowListener().onHide();
            }
        }
        // A null mIsHideLoading counts as hidden, so the spinner appears only when the model
        // explicitly gives false and isLoading is true.
        boolean isHideLoading = mIsHideLoading == null ? true : mIsHideLoading;
        mLoading.setVisibility(!isHideLoading && isLoading ? VISIBLE : GONE); // 默认隐藏
    }

    protected void setPageNumText(CharSequence text) {

    }

    public void setPauseIcon() {
        mStartOrPauseIF.setCode("\uef63");
        mStartOrPauseIF.setTag(pauseTag); // 1 ，暂停
    }

    public void setPlayIcon() {
        mStartOrPauseIF.setCode("\uef68");
        mStartOrPauseIF.setTag(playTag); // 2，开始
    }

    /**
     * Does nothing until the player reports a positive real-time duration. The position is clamped
     * to the duration, and both progress values are scaled to MAX_PROGRESS. For example, position
     * 30000, buffer 60000 and duration 120000 give progress 25000 and secondary progress 50000.
     */
    protected void setProgress(long position) {
        if (this.mVideoPlayer == null) {
            return;
        }
        if (this.mVideoPlayer.getDurationRealTime() <= 0) {
            return;
        }
        long duration = this.mVideoPlayer.getDuration();
        long bufferedPosition = this.mVideoPlayer.getBufferedPosition();
        if (position > duration) {
            position = duration;
        }
        int newProgress = 0;
        int bufferProgress = 0;
        // If the long division throws, both values stay 0 and the labels and callback below still
        // run.
        try {
            bufferProgress = (int) (bufferedPosition * MAX_PROGRESS / duration);
            newProgress = (int) (position * (MAX_PROGRESS * 1.0F) / duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The control style picks the bar: the normal and simple styles update the top bar, and
        // NO_VIDEO_TIEM_STYLE updates the bottom bar, matching the layout chosen in
        // setVideoTimeShow.
        if ((playerControlStyle == CTVideoPlayerModel.PlayerControlStyleEnum.NOMAL_STYLE || playerControlStyle == CTVideoPlayerModel.PlayerControlStyleEnum.CONTROL_STYLE_SIMPLE)) {
            mSeekBar.setSecondaryProgress(bufferProgress);
            mSeekBar.setProgress(newProgress);
        }
        if (playerControlStyle == CTVideoPlayerModel.PlayerControlStyleEnum.NO_VIDEO_TIEM_STYLE) {
            mBottomSeekBar.setSecondaryProgress(bufferProgress);
            mBottomSeekBar.setProgress(newProgress);
        }
        mCurrTime.setText(CTVideoPlayerUtil.formatTime(position));
        mTotalTime.setText(CTVideoPlayerUtil.formatTime(duration));
        progressChangedCallback(position, duration, bufferedPosition);
    }

    protected void setVideoTimeLayoutOnTouchListener(View.OnTouchListener listener) {
        // The same listener goes to the action bar and the start/pause button; nothing is attached
        // unless all three are non-null.
        if (listener != null && mBottomActionLayout != null && mStartOrPauseIF != null) {
            mBottomActionLayout.setOnTouchListener(listener);
            mStartOrPauseIF.setOnTouchListener(listener);//播放和暂停拦截举手
        }
    }

    protected void setVolumeTips() {

    }

    void cancelDismissTopBottomTimer() {

    }

    protected void enterFullScreen() {

    }

    protected void showLoading() {

    }

    private Boolean mIsHideLoading = null;

    @Override
    public void setViewData(CTVideoPlayerModel model) {
        // These fields are cached here because setProgress, updateCoverImageWhenCompleted,
        // setLoadingState and the retry click read them later.
        playerControlStyle = model.getPlayerControlStyle();
        mVideoUrl = model.getVideoUrl();
        mCoverImageUrl = model.getCoverImageUr();
        mIsHideSwitchScreenBtn = model.isHideSwitchScreenBtn();
        coverImageModeEnum = model.getCoverImageMode();
        mIsHideLoading = model.isHideLoading();

        setCoverImageView(mCoverImageUrl, mVideoUrl);
        setVideoTimeShow(playerControlStyle != CTVideoPlayerModel.PlayerControlStyleEnum.NO_VIDEO_TIEM_STYLE);
        setSwitchScreenIFHide(mIsHideSwitchScreenBtn);
    }

    protected void showChangeBrightness(int brightness) {

    }

    protected void showChangePosition(long newPosition, int cpy) {

    }

    protected void showChangeVolume(int volume) {

    }

    /**
     * Runs on the UI thread and skips only a player that is present but not the focus player.
     * Sending a second message before the first fires queues both, and whichever arrives first
     * hides the toast.
     */
    protected void showCenterNetworkToast() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mVideoPlayer != null && !mVideoPlayer.isFocusPlayer()) {
                    return;
                }
                videoToastLog();
                mCenterToastTv.setVisibility(View.VISIBLE);
                timeDelayeHandler.sendEmptyMessageDelayed(CENTER_TOAST_WHAT, 2 * 1000L);
            }
        });
    }

    protected void showProgressInEmbed(boolean isLock) {

    }

    /**
     * Shows or hides only the bottom container, then reports the immersive change.
     */
    protected void showTopBottomMenuForce(boolean isShow) {
        mBottomLayoutContainer.setVisibility(isShow ? VISIBLE : GONE);
        onTopBottomMenuShowChangedCallback(isShow);
    }

    protected void showTopBottomMenuIfNeed(boolean isDismiss) {

    }

    void startDismissTopBottomTimer() {

    }

    /**
     * Called on each timer tick. A completed player pins the bar to the full duration, a media
     * player that is playing reports its current position, and any other state leaves the bar
     * unchanged.
     */
    protected void updateProgress() {
        if (mVideoPlayer == null) {
            return;
        }
        mVideoPlayer.onTimerProgressChange();
        if (mVideoPlayer.isCompleted()) {
            setProgress(mVideoPlayer.getDuration());
        } else if (mVideoPlayer.isMediaPlayerPlaying()) {// 播放时状态才更新progress
            setProgress(mVideoPlayer.getCurrentPosition());
        }
    }

    /**
     * Every state is forwarded to the player first, and state 3 hides the cover and loading, even
     * for a player that is not the focus player. Only the focus player gets the rest. Tips are
     * cleared and seeking is re-enabled before each case, so a case needs to restore them only
     * when it wants them hidden or disabled.
     */
    protected void onPlayStateChanged(int state, boolean needOperation) {
        if (mVideoPlayer == null) {
            return;
        }
        mVideoPlayer.playerStateChangedCallback(state);
        if (state == 3) {// 播放中隐藏封面
            mCoverImageIv.setVisibility(GONE);
            setLoadingState(false);
        }
        if (!mVideoPlayer.isFocusPlayer()) {
            return;
        }
        mCenterTipsLayout.setVisibility(View.GONE);
        mSeekBar.setEnabled(true);// 更新状态后，判断是否可编辑
        switch (state) {
            case -1:
                setLoadingState(false);
                mSeekBar.setEnabled(false);
                mCenterTipsLayout.setVisibility(View.VISIBLE);
                // The error text depends on the network check: a no-network message when offline,
                // otherwise a generic play error, with a retry button handled in onClick.
                String text = CTVideoPlayerNetworkManger.isNoneNetwork() ? getResources().getString(R.string.videoplayer_no_network) : getResources().getString(R.string.videoplayer_play_erro);
                mCenterTips.setText(text);
                mCenterTipsBtn.setText(getResources().getString(R.string.videoplayer_retry));
                break;
            case 7:
                // With looping on, the timer keeps running and the icon stays as it is, so
                // playback carries on without a reset.
                if (mVideoPlayer != null && mVideoPlayer.isNotLooping()) {
                    cancelUpdateProgressTimer();// 不循环时才取消进度更新
                    setLoadingState(false);
                    setPauseIcon();
                }
                updateCoverImageWhenCompleted();
                break;
            case 1:
                setPlayIcon();
                mSeekBar.setEnabled(false);
                // A force-paused player keeps loading hidden; otherwise loading appears after 500
                // ms if the player is still in state 1, 2 or 5.
                if (mVideoPlayer != null && !mVideoPlayer.isForcePauseStatus()) {
                    loadingShowDelay(500);
                } else {
                    setLoadingState(false);
                }
                break;
            case 2:
                startUpdateProgressTimer();
                if (mVideoPlayer != null && !mVideoPlayer.isForcePauseStatus()) {
                    loadingShowDelay(500);
                } else {
                    setLoadingState(false);
                }
                break;
            case 3:
                startUpdateProgressTimer();
                setLoadingState(false);
                setPlayIcon();
                mCoverImageIv.setVisibility(GONE);
                break;
            case 4:
                // With needOperation false, for example from the idle-branch pause in
                // onClickPaseStartBtn, the icon and loading are left as they are.
                if (needOperation) {
                    setLoadingState(false);
                    setPauseIcon();
                }
                break;
            case 5:
                if (!mVideoPlayer.isForcePauseStatus()) {
                    // 首帧未渲染时立即显示loading
                    loadingShowDelay(!mVideoPlayer.hasRenderedFirstFrame ? 0 : 500);
                } else {
                    setLoadingState(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The message code shared by showCenterNetworkToast and timeDelayeHandler.
     */
    private final int CENTER_TOAST_WHAT = 1;
}
