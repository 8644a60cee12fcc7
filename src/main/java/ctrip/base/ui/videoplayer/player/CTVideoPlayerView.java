/*
 * Draws and drives a video player's on-screen controls. It inflates one layout, wires its buttons
 * and seek bar, and turns player events into changes to icons, the loading spinner, error tips,
 * progress bars and the top and bottom menus. The base controller calls in through
 * onPlayStateChanged, onPlayWindowModeChanged, setProgress, updateProgress and reset. Each of
 * these reads the attached mVideoPlayer and the shared currentWindowMode, which
 * playModeChangedView keeps up to date. setViewData copies a model into fields that most layout
 * methods read, so it has to run before those fields mean anything. A countdown timer hides the
 * menus after a set interval, and each interaction restarts it.
 */
package ctrip.base.ui.videoplayer.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.basebusiness.utils.CtripNotchUtil;
import ctrip.android.commoncomponent.R;
import ctrip.base.ui.gallery.GalleryUserInformation;
import ctrip.base.ui.gallery.view.GalleryHeadView;
import ctrip.base.ui.gallery.view.GalleryPraiseView;
import ctrip.base.ui.gallery.view.expandtext.GalleryExpandableView;
import ctrip.base.ui.videoplayer.player.model.VideoBusinessInfo;
import ctrip.base.ui.videoplayer.player.render.VideoCoverScaleImageView;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerAudioManager;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerNetworkManger;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerUtil;
import ctrip.base.ui.videoplayer.player.view.CTVideoPlayerSeekbarView;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.Map;

/**
 * 视频播放器 view
 * 窗口模式：1 内嵌，2 竖屏全屏，3 横屏全屏
 */
public class CTVideoPlayerView extends CTVideoPlayerViewController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private final String TAG = CTVideoPlayerView.class.getName();
    private Context mContext;
    private TextView mCurrTime, mTotalTime, mCenterTips, mCenterTipsBtn;
    private ViewGroup mCenterTipsLayout, mCenterCustomContanier, mRightCustomContanier,
            mTopCustomContanier, mBottomCustomContanier, mBottomTitleCustomContainer, mBottomTitleLayout;
    private View mBottomFunctionLayout, mTopFunctionLayout, mCenterReplayBtn, mBottomActionLayout, mCoverImageLayout,
            mVideoIconIv, mVolumeTipsView, mTopOffsetYHightView, mCustomCenterView, mCustomRightView, mCustomTopView, mBottomCustomView, mBottomTitleCustomView, mTopRightCustomView;
    private ImageView mLeftTitleIconIv;
    private TextView mCenterToastTv, mLeftTitleTv, mPageNumTv;
    private CTVideoPlayerSeekbarView mBottomSeekBar, mBottomSingleSeekBar;
    private SeekBar mSeekBar;
    private GalleryHeadView galleryHeadView;
    private GalleryPraiseView galleryPraiseView;
    private IconFontView mTopBackBtn, mSwitchScreenIF, mVolumeIF;
    private IconFontView mStartOrPauseIF;
    private View mLoadingTxt, mLoading;
    private GalleryExpandableView mExpandableDescribeView;
    private Drawable mFunctionEntryDrawable;
    private CountDownTimer mDismissTopBottomCountDownTimer;
    /**
     * Mirrors the last visibility applied by showTopBottomMenuForce; the tap-to-toggle logic in
     * onClick reads this rather than querying the two layouts.
     */
    private boolean topBottomVisible;
    private boolean hasLogedShowVolumn;
    private boolean showCloseIconIfVertical;// 竖屏全屏的时候返回按钮是否为关闭按钮
    private ViewGroup mBottomLayout, mTopLayout, mBottomLayoutContainer, mVideoplayerTimeLayout;

    private long mAutoHiddenTimeInterval; // 自动隐藏菜单的时间间隔

    /**
     * Top inset reported by the notch check; stays 0 when no notch is reported or the check has
     * not called back yet, and is passed on by updateLeftPadding.
     */
    private int safeInsetTop;

    private static final long DEFAULT_AUTOHIDDENTIMEINTERVAL = 5000;
    private static final long MIN_AUTOHIDDENTIMEINTERVAL = 3000;// 不能低于这个值
    private static final int MAX_PROGRESS = 100;

    private String mFunctionEntryText, mEntrySchemaURL, mVideoUrl, mCoverImageUrl, mTitleIconUrl, mDescribeText;
    private int mTopOffsetY = 0;
    private boolean isOffsetStatusBarInFullScreen = false; // 在全屏模式下，顶部是否需要根据状态栏偏移顶部栏
    /**
     * Null is treated the same as false by setLoadingState, so the spinner is only suppressed when
     * the model explicitly returns true.
     */
    private Boolean mIsHideLoading = null; // 是否隐藏加载动画
    private boolean mIsHideMuteBtnInEmbed; // 是否长隐藏内嵌播放静音按钮
    private CTVideoPlayerModel.FuncEntryStyleEnum funcEntryStyleEnum;
    private CTVideoPlayerModel.PlayerControlStyleEnum playerControlStyle;
    private CTVideoPlayerModel.PlayerControlStyleInEmbedEnum playerControlStyleInEmbed;
    private boolean mIsHideSwitchScreenBtn; // 是否隐藏横竖屏切换按钮
    private VideoBusinessInfo videoBusinessInfo;
    private boolean mShowLoadingTxt;
    /**
     * Set by hideLockMenuInEmbed and cleared by reset; while true, showTopBottomMenuIfNeed turns
     * any show request in the embedded window into a hide.
     */
    private Boolean isForceHideMenuInEmbed = false; // 内嵌模式下，menu是否强行隐藏
    private boolean isShowProgressInEmbed = false;// 内嵌播放时，bottom的progress时候显示
    private CTVideoPlayerModel.CoverImageModeEnum coverImageModeEnum;
    private CTVideoPlayerModel.DescribeStyleEnum mDescribeStyle;
    private boolean mIsShowOperationMenuFirstIn;

    /**
     * One listener instance is created lazily and shared by every view passed to
     * whenTouchCancelTimer, so it tells the views apart by comparing v.
     */
    private View.OnTouchListener onTouchListener = null;
    /**
     * Tag values stored on the start/pause icon by setPauseIcon and setPlayIcon;
     * onClickPaseStartBtn reads the tag back to decide whether a tap pauses or starts.
     */
    private int pauseTag = 1, playTag = 2;

    /**
     * Only a Context constructor is provided, and init runs immediately, so every child view
     * reference is filled before any other method can be called.
     */
    public CTVideoPlayerView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    /**
     * The notch check reports back through a listener; only a successful result updates
     * safeInsetTop, while the exception and no-notch callbacks leave it at its current value.
     */
    private void videoCheckNotchScreen() {
        Activity activity = CTVideoPlayerUtil.scanForActivity(mContext);
        if (activity != null) {
            CtripNotchUtil.checkNotchScreen(activity, new CtripNotchUtil.NotchScreenCheckListener() {
                @Override
                public void onNotchScreenCheckResult(CtripNotchUtil.NotchScreenCheckResult result) {
                    if (result != null) {
                        // A null result is ignored, so an earlier inset is never overwritten with
                        // nothing.
                        safeInsetTop = result.getSafeInsetTop();
                    }
                }

                @Override
                public void onNotchScreenCheckException(CtripNotchUtil.NotchScreenCheckException exception) {
                }

                @Override
                public void onNotchScreenNotExist() {
                }
            });
        }
    }

    /**
     * The notch check is started before inflation so its result has the best chance of arriving
     * before the first window-mode change reads safeInsetTop.
     */
    private void init() {
        // 层级引用：具体参考 common_videoplayer_layout.xml 层级引用
        videoCheckNotchScreen();
        // Inflating with attachToRoot true adds the layout's children directly under this view,
        // which is what lets the findViewById calls below resolve them.
        LayoutInflater.from(mContext).inflate(R.layout.common_videoplayer_layout, this, true);
        mTopOffsetYHightView = findViewById(R.id.videoplayer_topoffsety_hight_view);
        galleryHeadView = (GalleryHeadView) findViewById(R.id.videoplayer_top_gallery_head_layout);
        galleryPraiseView = (GalleryPraiseView) findViewById(R.id.videoplayer_gallery_praiseview);
        mCenterReplayBtn = findViewById(R.id.videoplayer_center_replay_if);
        mCoverImageIv = (VideoCoverScaleImageView) findViewById(R.id.videoplayer_cover_image);
        mCoverImageLayout = findViewById(R.id.videoplayer_cover_image_layout);
        mTopRightCustomView = findViewById(R.id.videoplayer_top_right_custom_view);
        mStartOrPauseIF = (IconFontView) findViewById(R.id.videoplayer_bottom_start_or_pause_if);
        mTopBackBtn = (IconFontView) findViewById(R.id.videoplayer_top_back_if);
        mTopLayout = (ViewGroup) findViewById(R.id.videoplayer_top_layout);
        mBottomLayout = (ViewGroup) findViewById(R.id.videoplayer_bottom_layout);
        mBottomLayoutContainer = (ViewGroup) findViewById(R.id.videoplayer_bottom_layout_container);
        mBottomTitleLayout = (ViewGroup) findViewById(R.id.videoplayer_bottom_title_layout);
        mVideoplayerTimeLayout = (ViewGroup) findViewById(R.id.videoplayer_time_layout);
        mSeekBar = (SeekBar) findViewById(R.id.videoplayer_seekBar);
        mBottomSeekBar = (CTVideoPlayerSeekbarView) findViewById(R.id.videoplayer_bottom_seekBar);
        mBottomSingleSeekBar = (CTVideoPlayerSeekbarView) findViewById(R.id.videoplayer_bottom_single_seekBar);
        mSwitchScreenIF = (IconFontView) findViewById(R.id.videoplayer_switch_screen_if);
        mCurrTime = (TextView) findViewById(R.id.videoplayer_curr_time_tv);
        mTotalTime = (TextView) findViewById(R.id.videoplayer_total_time_tv);
        mLoading = findViewById(R.id.videoplayer_center_loading);
        mLoadingTxt = findViewById(R.id.videoplayer_center_loading_txt);
        mCenterTipsLayout = (ViewGroup) findViewById(R.id.videoplayer_center_tips_layout);
        mCenterTips = (TextView) findViewById(R.id.videoplayer_center_tips_tv);
        mCenterTipsBtn = (TextView) findViewById(R.id.videoplayer_center_tips_btn);
        mVolumeIF = (IconFontView) findViewById(R.id.videoplayer_volume_if);
        mCenterToastTv = (TextView) findViewById(R.id.videoplayer_center_toast_tv);
        mExpandableDescribeView = (GalleryExpandableView) findViewById(R.id.videoplayer_describe_tv);
        mTopFunctionLayout = findViewById(R.id.videoplayer_top_function_layout);
        mBottomFunctionLayout = findViewById(R.id.videoplayer_bottom_function_layout);
        mLeftTitleTv = (TextView) findViewById(R.id.videoplayer_left_title_tv);
        mLeftTitleIconIv = (ImageView) findViewById(R.id.videoplayer_left_title_icon_iv);
        mPageNumTv = (TextView) findViewById(R.id.videoplayer_bottom_page_num_tv);
        mPageNumTv.setVisibility(View.GONE);
        mTopCustomContanier = (ViewGroup) findViewById(R.id.videoplayer_top_custom_contanier);
        mCenterCustomContanier = (ViewGroup) findViewById(R.id.videoplayer_center_custom_contanier);
        mRightCustomContanier = (ViewGroup) findViewById(R.id.videoplayer_right_custom_contanier);
        mBottomCustomContanier = (ViewGroup) findViewById(R.id.videoplayer_bottom_custom_layout);
        mBottomTitleCustomContainer = (ViewGroup) findViewById(R.id.videoplayer_bottom_title_layout_custom_container);
        mBottomActionLayout = (ViewGroup) findViewById(R.id.videoplayer_bot_action_view);
        mVideoIconIv = findViewById(R.id.videoplayer_center_video_icon);
        mVolumeTipsView = findViewById(R.id.videoplayer_volume_tips_view);

        mTopBackBtn.setOnClickListener(this);
        mStartOrPauseIF.setOnClickListener(this);
        mSwitchScreenIF.setOnClickListener(this);
        mCenterReplayBtn.setOnClickListener(this);
        mCenterTipsBtn.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
        mVolumeIF.setOnClickListener(this);
        mTopFunctionLayout.setOnClickListener(this);
        mBottomFunctionLayout.setOnClickListener(this);
        mLeftTitleTv.setOnClickListener(this);
        mTopRightCustomView.setOnClickListener(this);
        // The whole player surface is also a click target; onClick handles v == this as a request
        // to toggle the menus.
        setOnClickListener(this);

        mVolumeTipsView.setVisibility(View.GONE);
        // Both bottom bars are set to not be movable, so only mSeekBar reacts to dragging; these
        // two only display progress pushed by setProgress.
        mBottomSeekBar.setCanMove(false);
        mBottomSingleSeekBar.setCanMove(false);
        mBottomSingleSeekBar.setVisibility(GONE);
        mVideoIconIv.setVisibility(View.GONE);
        // Touching the bottom action area pauses the menu auto-hide countdown for as long as the
        // finger is down.
        whenTouchCancelTimer(mBottomActionLayout);
        // All three bars use 0..100, which is what the percentage maths in setProgress,
        // onProgressChanged and onStopTrackingTouch assumes.
        mSeekBar.setMax(MAX_PROGRESS);
        mBottomSeekBar.setMax(MAX_PROGRESS);
        mBottomSingleSeekBar.setMax(MAX_PROGRESS);
        initExpandableDescribeViewListener();
    }

    // 触摸时暂停自动隐藏菜单的计时，抬起后重新计时
    private void whenTouchCancelTimer(View view) {
        // The listener is created only once; later calls reuse it and just attach it to another
        // view.
        if (null == onTouchListener) {
            onTouchListener = new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false here and at the end never consumes the touch, so the view's
                    // own click and scroll handling still run.
                    if (mVideoPlayer == null) {
                        return false;
                    }
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // On touch down the auto-hide countdown stops so the menus cannot
                            // vanish while the user is holding them.
                            cancelDismissTopBottomTimer();
                            if (mVideoPlayer.getViewTouchEvent() != null) {
                                if (v == mExpandableDescribeView || v == mBottomActionLayout) {
                                    mVideoPlayer.getViewTouchEvent().onBottomActionViewTouchDown();
                                }
                            }
                            break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // The countdown restarts on release or cancel only while playback is
                            // neither paused nor force-paused, matching the rule that menus stay
                            // up while paused.
                            if (!mVideoPlayer.isPaused() && !mVideoPlayer.isForcePauseStatus()) {
                                startDismissTopBottomTimer();
                            }

                            if (mVideoPlayer.getViewTouchEvent() != null) {
                                if (v == mExpandableDescribeView || v == mBottomActionLayout) {
                                    mVideoPlayer.getViewTouchEvent().onBottomActiontViewTouchUp();
                                }
                            }
                            break;
                    }
                    return false;
                }
            };
        }
        view.setOnTouchListener(onTouchListener);
    }

    /**
     * Shows or hides the menus and keeps the timer in step: hiding always cancels the countdown,
     * and showing starts it only during active playback.
     */
    private void setTopBottomVisibleAndTimer(boolean isShow) {
        if (mVideoPlayer == null) {
            return;
        }

        showTopBottomMenuIfNeed(isShow);
        if (isShow) {
            // Paused, force-paused and completed playback keep the menus visible with no
            // countdown, so the user can act on them.
            if (!mVideoPlayer.isPaused() && !mVideoPlayer.isForcePauseStatus() && !mVideoPlayer.isCompleted()) {
                startDismissTopBottomTimer();
            }
        } else {
            cancelDismissTopBottomTimer();
        }
    }

    /**
     * 在声音的一些条件发生改变时调用，设置静音提示
     */
    @Override
    protected void setVolumeTips() {
        // Each early return below is a precondition: a player must be attached, currently muted,
        // and be the focused player, before any mute tip is considered.
        if (mVideoPlayer == null) {
            return;
        }

        if (!mVideoPlayer.getCurrentIsMute()) {
            return;
        }

        if (!mVideoPlayer.isFocusPlayer()) {
            return;
        }

        // 内嵌的时候强制隐藏菜单，或者 业务方要求隐藏声音，提示不显示
        if (currentWindowMode == 1
                && (mIsHideMuteBtnInEmbed || isForceHideMenuInEmbed)) {
            // In the embedded window with the mute button or the whole menu hidden, the tip is
            // hidden, since it would have no visible control to point at.
            mVolumeTipsView.setVisibility(View.GONE);
        } else if (!CTVideoPlayerAudioManager.hasShowVolumeTips) {
            // The shown flag is a static field of the audio manager, so the tip is offered once
            // per process across all player views, not once per view.
            CTVideoPlayerAudioManager.hasShowVolumeTips = true;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Forcing the first-in flag to true makes later calls to
                    // onViewSelectedResetState show the menu as well, keeping the menu and the tip
                    // together.
                    mIsShowOperationMenuFirstIn = true;
                    setTopBottomVisibleAndTimer(true);
                    mVolumeTipsView.setVisibility(View.VISIBLE);
                    // Message 2 hides the tip 3000 ms later through handlerToastTime.
                    handlerToastTime.sendEmptyMessageDelayed(2, 3000);
                }
            });
        }
    }


    /**
     * 定时隐藏网络toast（1）和音量提示（2）
     */
    Handler handlerToastTime = new Handler() {
        // Each message type hides one view; sending the same type again before it fires does not
        // cancel the first message, so the earlier one can hide the view sooner.
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                mCenterToastTv.setVisibility(View.GONE);
            }
            if (msg.what == 2) {
                mVolumeTipsView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 网络toast
     */
    @Override
    protected void showCenterNetworkToast() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a non-focused attached player suppresses the toast; with no player attached
                // the toast is still logged and shown.
                if (mVideoPlayer != null) {
                    if (!mVideoPlayer.isFocusPlayer()) {
                        return;
                    }
                }
                videoToastLog();
                mCenterToastTv.setVisibility(View.VISIBLE);
                // Message 1 hides the toast 2000 ms after it appears.
                handlerToastTime.sendEmptyMessageDelayed(1, 2000);
            }
        });
    }

    /**
     * 返回按钮处理，返回是否消费了返回事件
     */
    private boolean onBackBtnPress() {
        // Returns whether the back press was handled. For example, in full-screen-embed mode 3
        // with rotation supported, it fires onClickToVerticalScreen, exits the horizontal window
        // and returns true; in mode 2 with rotation supported it fires the back event but returns
        // false.
        boolean mConsumeBackPressed = true;
        if (mVideoPlayer == null) {
            return false;
        }

        // 内嵌播放
        if (mVideoPlayer.isIsFullScreenEmbed()) {
            // Mode 3 asks the host to go vertical, mode 2 logs a close and reports the back-button
            // click, and any other mode leaves the press unconsumed.
            if (this.currentWindowMode == 3) {
                if (mVideoPlayer != null && mVideoPlayer.getCTVideoPlayerEvent() != null)
                    mVideoPlayer.getCTVideoPlayerEvent().onClickToVerticalScreen();
            }
            //内嵌返回按钮埋点
            else if (this.currentWindowMode == 2) {
                if (mVideoPlayer != null && mVideoPlayer.getCTVideoPlayerEvent() != null) {
                    clickCloseLog();
                    mVideoPlayer.getCTVideoPlayerEvent().onEmbedWindowBackBtnClick();
                }
            } else {
                mConsumeBackPressed = false;
            }

            // 是否支持旋转
            if (!mVideoPlayer.isSupportRotateFullScreenEmbed()) {
                return mConsumeBackPressed;
            }
            // With rotation support, only mode 3 leads to leaving the horizontal window; modes 1
            // and 2 fall through as not consumed.
            if (currentWindowMode != 3) {
                return false;
            }
            mVideoPlayer.exitHorizontalWindow();
        } else if (mVideoPlayer.isImmersionWindow()) {
            mVideoPlayer.exitImmersionWindow();
        } else {
            // 不是横屏模式，无需消费
            if (!mVideoPlayer.isHorizontalWindow()) {
                // Outside the embed and immersion cases, only a horizontal window needs undoing;
                // otherwise the press belongs to the host.
                return false;
            }
            mVideoPlayer.exitHorizontalWindow();
        }
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // Hooks the player's back key into the same logic as the top back icon.
        return onBackBtnPress();
    }

    @Override
    public void onClick(View v) {

        // Every click path needs the player, so nothing reacts before setVideoPlayer has attached
        // one.
        if (mVideoPlayer == null) {
            return;
        }

        if (v == mTopBackBtn) {
            // 返回的按钮
            onBackBtnPress();
            // The result of onBackBtnPress is ignored here; when it is not consumed, a tap on the
            // icon simply does nothing.
            return;

            // 横竖屏
        }
        if (v == mSwitchScreenIF) {
            // 全屏就点击切换横竖屏
            if (mVideoPlayer.isIsFullScreenEmbed()) {
                //横屏点击切换竖屏
                if (this.currentWindowMode == 3) {
                    if (mVideoPlayer != null && mVideoPlayer.getCTVideoPlayerEvent() != null)
                        mVideoPlayer.getCTVideoPlayerEvent().onClickToVerticalScreen();

                } else if (this.currentWindowMode == 2) {
                    if (mVideoPlayer != null && mVideoPlayer.getCTVideoPlayerEvent() != null)
                        mVideoPlayer.getCTVideoPlayerEvent().onClickToHorizontalScreen();
                }
                // With rotation support the window is also flipped: any window other than embedded
                // or immersion is exited, and those two are sent into the horizontal window.
                if (mVideoPlayer.isSupportRotateFullScreenEmbed()) {
                    if (!mVideoPlayer.isEmbedWindow() && !mVideoPlayer.isImmersionWindow()) {
                        mVideoPlayer.exitHorizontalWindow();
                    } else {
                        mVideoPlayer.enterHorizontalWindowAction(false);
                    }
                }
            } else if (mVideoPlayer.isEmbedWindow()) {
                // From a normal embedded window the choice between horizontal and immersion full
                // screen is made by enterFullScreen.
                enterFullScreen();
            } else if (mVideoPlayer.isImmersionWindow()) {
                mVideoPlayer.enterHorizontalWindowAction(false);
            } else if (mVideoPlayer.isHorizontalWindow()) {// 如果是横屏才退出横屏
                mVideoPlayer.exitHorizontalWindow();
            }

            // 播放暂停 player
        } else if (v == mStartOrPauseIF) {
            onClickPaseStartBtn();

        } else if (v == mCenterReplayBtn) {
            mVideoPlayer.restart();

        } else if (v == mCenterTipsBtn) {
            // The tips layout is hidden at once so the retry button cannot be tapped twice while
            // the retry is pending.
            mCenterTipsLayout.setVisibility(View.GONE);
            // 重试
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The error path is re-run first when the player is in error, and play is then
                    // requested in every case.
                    if (mVideoPlayer.isError()) {
                        mVideoPlayer.handleErro("fromretry", mVideoUrl);
                    }
                    mVideoPlayer.play();
                }
            }, 20);

        } else if (v == this) {
            // In the embedded window every tap on the surface is reported to the host before the
            // menu logic runs.
            if (currentWindowMode == 1 && mVideoPlayer != null) {
                if (mVideoPlayer.getCTVideoPlayerEvent() != null)
                    mVideoPlayer.getCTVideoPlayerEvent().onWindowClickInEmbed();
            }
            // When playback is completed, paused or force-paused and the menus are already
            // showing, the tap is ignored so the menus stay up; in all other cases it toggles
            // them.
            if ((mVideoPlayer.isCompleted() || mVideoPlayer.isPaused() || mVideoPlayer.isForcePauseStatus()) && topBottomVisible) {

            } else {
                setTopBottomVisibleAndTimer(!topBottomVisible);
            }

        } else if (v == mVolumeIF) {
            // The log is written before the mute toggle, so its video1 and video2 values describe
            // the mute state as it was before this tap.
            clickVoiceLog();
            mVideoPlayer.onclickMuteBtn();

        } else if (v == mTopFunctionLayout
                || v == mBottomFunctionLayout || v == mLeftTitleTv) {
            clickBottomActionLog();
            // Only the function-button event below has an effect on this path.
            if (StringUtil.isNotEmpty(mEntrySchemaURL)) {
            }
            if (mVideoPlayer != null && mVideoPlayer.getCTVideoPlayerEvent() != null) {
                mVideoPlayer.getCTVideoPlayerEvent().onFunctionButtonClick();
            }

        } else if (v == mTopRightCustomView) {
            if (mVideoPlayer != null && mVideoPlayer.getCTVideoPlayerEvent() != null) {
                mVideoPlayer.getCTVideoPlayerEvent().onTopRightCustomBtnClick();
            }
        }
    }


    //打开音频log
    private void clickVoiceLog() {
        if (mVideoPlayer == null) {
            return;
        }
        // First event records the action itself; the second, built on a fresh call to
        // getLogBaseMap, records device and video sound state.
        Map<String, Object> map = mVideoPlayer.getLogBaseMap();
        map.put("action", "voice");
        UBTLogUtil.logAction("c_platform_video_action", map);

        Map<String, Object> volumnMap = mVideoPlayer.getLogBaseMap();
        // Values are 1 when system sound is on, and video1 and video2 are opposite flags for the
        // player's own mute, e.g. muted gives video1 0 and video2 1.
        volumnMap.put("equipment", !CTVideoPlayerAudioManager.isSystemMute() ? 1 : 0);
        volumnMap.put("video1", mVideoPlayer.getCurrentIsMute() ? 0 : 1);
        volumnMap.put("video2", mVideoPlayer.getCurrentIsMute() ? 1 : 0);
        UBTLogUtil.logAction("c_platform_video_volumn_click", volumnMap);
    }

    //功能按钮点击log
    private void clickBottomActionLog() {
        if (mVideoPlayer == null) {
            return;
        }
        Map<String, Object> map = mVideoPlayer.getLogBaseMap();
        map.put("buttonaction", "diy");
        UBTLogUtil.logAction("c_platform_video_buttonaction", map);
    }

    //关闭log
    private void clickCloseLog() {
        if (mVideoPlayer == null) {
            return;
        }
        Map<String, Object> map = mVideoPlayer.getLogBaseMap();
        UBTLogUtil.logAction("c_platform_video_close", map);
    }

    //停止播放log
    private void clickPauseLog() {
        if (mVideoPlayer == null) {
            return;
        }
        Map<String, Object> map = mVideoPlayer.getLogBaseMap();
        UBTLogUtil.logAction("c_platform_video_pause", map);
    }

    //吐司log
    private void videoToastLog() {
        if (mVideoPlayer == null) {
            return;
        }
        Map<String, Object> map = mVideoPlayer.getLogBaseMap();
        UBTLogUtil.logAction("c_platform_video_toast", map);
    }

    /**
     * 设置自动隐藏菜单的时间（参数单位为秒）
     */
    private void transAutoHiddenTimeInterval(Double autoHiddenInterval) {
        // Converts seconds to milliseconds with a floor of MIN_AUTOHIDDENTIMEINTERVAL. For
        // example, 4.2 gives 4200, 2.5 gives 2500 and is raised to 3000, exactly 3 gives 3000, and
        // null or NaN gives the 5000 default.
        try {
            if (autoHiddenInterval == null || autoHiddenInterval.isNaN()) {
                mAutoHiddenTimeInterval = DEFAULT_AUTOHIDDENTIMEINTERVAL;
            } else {
                // The cast truncates, so 3.0009 seconds becomes 3000 ms and hits the floor;
                // negative values also end up at 3000.
                long millisecond = (long) (autoHiddenInterval * 1000);
                if (millisecond <= MIN_AUTOHIDDENTIMEINTERVAL) {
                    mAutoHiddenTimeInterval = MIN_AUTOHIDDENTIMEINTERVAL;
                } else {
                    mAutoHiddenTimeInterval = millisecond;
                }
            }
        } catch (Exception e) {
            mAutoHiddenTimeInterval = DEFAULT_AUTOHIDDENTIMEINTERVAL;
        }
    }

    @Override
    void cancelDismissTopBottomTimer() {
        // Clearing the field after cancel is what lets startDismissTopBottomTimer create a fresh
        // timer and lets onFinish tell a cleared timer apart.
        if (mDismissTopBottomCountDownTimer != null) {
            mDismissTopBottomCountDownTimer.cancel();
            mDismissTopBottomCountDownTimer = null;
        }
    }

    @Override
    void startDismissTopBottomTimer() {
        // Cancelling first means each call restarts the full interval instead of letting an older
        // countdown finish early.
        cancelDismissTopBottomTimer();
        if (mDismissTopBottomCountDownTimer == null) {
            // The interval and tick period are equal, so onTick carries no work and only onFinish
            // matters; the interval comes from setViewData and is 0 until that has run.
            mDismissTopBottomCountDownTimer = new CountDownTimer(mAutoHiddenTimeInterval, mAutoHiddenTimeInterval) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if (mVideoPlayer == null) {
                        return;
                    }
                    // Hiding is skipped if the timer field has been cleared or the user has
                    // force-paused, so a paused video keeps its menus.
                    if (mDismissTopBottomCountDownTimer != null
                            && !mVideoPlayer.isForcePauseStatus()) {
                        setTopBottomVisibleAndTimer(false);
                    }
                }
            };
        }
        mDismissTopBottomCountDownTimer.start();
    }

    @Override
    protected void setLoadingState(boolean isShow) {
        if (mVideoPlayer == null) {
            return;
        }
        // The loading listener is told about every show and hide request even when the spinner
        // itself is suppressed by configuration.
        if (mVideoPlayer.getVideoPlayerLoadingShowListener() != null) {
            if (isShow) {
                mVideoPlayer.getVideoPlayerLoadingShowListener().onShow();
            } else {
                mVideoPlayer.getVideoPlayerLoadingShowListener().onHide();
            }
        }

        // Spinner becomes visible only when asked to show and hiding is not configured; e.g.
        // isShow true with mIsHideLoading null shows it.
        boolean mIsHideLoadingTmp = mIsHideLoading != null && mIsHideLoading;
        mLoading.setVisibility(mIsHideLoadingTmp || !isShow ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void showTopBottomMenuForce(boolean isShow) {
        // Skips the embedded force-hide check, so callers such as error and completion states can
        // show or hide menus regardless of configuration.
        mTopLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mBottomLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        topBottomVisible = isShow;
        // 隐藏top menu 同时隐藏掉音量提示tips
        if (!isShow){
            // The mute tip sits in the menu area, so it is hidden whenever the menus are.
            mVolumeTipsView.setVisibility(GONE);
        }
        // Hosts are told the player is immersive exactly when the menus are hidden.
        onTopBottomMenuShowChangedCallback(isShow);
    }

    private void onTopBottomMenuShowChangedCallback(boolean isShow) {
        if (mVideoPlayer != null && mVideoPlayer.getCTVideoPlayerEvent() != null) {
            mVideoPlayer.getCTVideoPlayerEvent().onPlayerImmersiveChanged(!isShow);
        }
    }

    @Override
    public void showTopBottomMenuIfNeed(boolean isShow) {

        // The force-hide flag only applies while the player is in its embedded window; full-screen
        // windows ignore it.
        if (mVideoPlayer == null) {
            return;
        }
        // 内嵌模式，在切换 顶部、底部菜单 混藏状态时
        // 强行隐藏菜单
        if (isForceHideMenuInEmbed && mVideoPlayer.isEmbedWindow()) {
            isShow = false;
        }
        showTopBottomMenuForce(isShow);
    }

    /**
     * 设置 view 的margin
     */
    private void updateMagin() {
        // Reads currentWindowMode, so it must run after playModeChangedView has stored the new
        // mode.
        int equipsize = currentWindowMode == 1 ? 0 : 1;
        LinearLayout.LayoutParams imageLp = (LinearLayout.LayoutParams) mVolumeIF.getLayoutParams();
        // embed 6  ,  full screen 12;
        imageLp.rightMargin = DeviceUtil.getPixelFromDip(equipsize == 1 ? 12 : 6);
        mVolumeIF.setLayoutParams(imageLp);
    }

    /**
     * 更新播放器对应的视图
     */
    private void playModeChangedView(int playMode, boolean isAnimation) {
        if (mVideoPlayer == null) {
            return;
        }
        // Stored first because every helper called below reads currentWindowMode rather than
        // taking the mode as a parameter.
        currentWindowMode = playMode;
        if (playMode == 1) {
            mSwitchScreenIF.setCode("\ued97");

            // Devices without landscape support show the switch icon in mode 1 and hide it in mode
            // 2; setSwitchScreenIFHide still hides it when configuration says so.
            if (mVideoPlayer != null && !mVideoPlayer.isDeviceSupportLandscape) {
                setSwitchScreenIFHide(false);
            }

        } else if (playMode == 2) {
            mSwitchScreenIF.setCode("\ueda1");
            if (mVideoPlayer != null && !mVideoPlayer.isDeviceSupportLandscape) {
                setSwitchScreenIFHide(true);
            }
        } else if (playMode == 3) {
            // Mode 3 only swaps the icon glyph and leaves the icon's visibility unchanged.
            mSwitchScreenIF.setCode("\ueda2");
        }

        // Order matters: mute is settled before the custom views and volume button are refreshed,
        // and layout offsets follow once visibility is known.
        setMuteWhenPlayModeChanged(playMode);
        showCustomView(isAnimation);
        showVolumeBtn();

        // 设置内嵌模式下，显示progress
        changeProgressShowInEmbedView();

        // 设置margin
        updateMagin();
        // 根据 全屏模式、内嵌模式，而设置不同的顶部高度
        setViewOffsetHight();
        // 更新封面图片
        updateCoverImageWhenCompleted();
        updateLeftPadding();
        updateGalleryHeadPraiseView(videoBusinessInfo != null ? videoBusinessInfo.userInformation : null);
        bottomSafeHeightChange();
    }

    private void bottomSafeHeightChange() {
        // Both bottom spacers get height 0 in the embedded window and 10 dp in either full-screen
        // mode.
        int h = currentWindowMode == 1 ? 0 : DeviceUtil.getPixelFromDip(10);
        View fistSafeValue = findViewById(R.id.videoplayer_bottom_safe_height_1);
        View secondSafeValue = findViewById(R.id.videoplayer_bottom_safe_height_2);
        ViewGroup.LayoutParams lp = fistSafeValue.getLayoutParams();
        lp.height = h;
        fistSafeValue.setLayoutParams(lp);
        ViewGroup.LayoutParams lp2 = secondSafeValue.getLayoutParams();
        lp2.height = h;
        secondSafeValue.setLayoutParams(lp2);
    }

    private void updateLeftPadding() {
        // Delayed 300 ms so the container padding is applied after the window change has settled;
        // it tells the player whether mode 3 is active along with the notch inset.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mVideoPlayer != null) {
                    mVideoPlayer.setContainerPadding(currentWindowMode == 3, safeInsetTop);
                }
            }
        }, 300);

    }

    /**
     * 更新封面
     */
    private void updateCoverImageWhenCompleted() {
        if (mVideoPlayer == null) {
            return;
        }
        // Only completed playback touches the cover: it is shown in the embedded window when the
        // mode says so, and hidden otherwise.
        if (mVideoPlayer.isCompleted()) {
            if (currentWindowMode == 1 && coverImageModeEnum == CTVideoPlayerModel.CoverImageModeEnum.SHOW_WHEN_COMPLETED_EMED_ONLY) {
                mCoverImageIv.setVisibility(View.VISIBLE);
            } else {
                mCoverImageIv.setVisibility(View.GONE);
            }
        }
    }

    private void setMuteWhenPlayModeChanged(int newPlayMode) {
        if (mVideoPlayer == null) {
            return;
        }
        // Reads the already-updated currentWindowMode; the mute button is hidden when configured
        // to be, and the player is either embedded or in full-screen-embed mode.
        boolean hideVolumeIconWhenMode = mIsHideMuteBtnInEmbed &&
                (currentWindowMode == 1 || mVideoPlayer.isIsFullScreenEmbed());
        mVolumeIF.setVisibility(hideVolumeIconWhenMode ? View.GONE : View.VISIBLE);
        if (!hideVolumeIconWhenMode) {
            showVolumnLog();
        }
        // 统一设置静音
        if (!mVideoPlayer.isNoUnifiedMute()) {
            // 内嵌模式且隐藏静音按钮时，强制静音
            if (newPlayMode == 1 && hideVolumeIconWhenMode) {
                // Unless the player opts out of unified mute, an embedded player with its mute
                // button hidden is forced silent, since the user would have no way to unmute it.
                mVideoPlayer.setVolumeMuteInner(true, false);
            } else {
                // In every other case the player follows the global mute setting.
                mVideoPlayer.setVolumeMuteInner(mVideoPlayer.isGlobalMute(), false);
            }
        }
        // Re-evaluated last so the tip reflects the mute state just applied.
        setVolumeTips();
    }

    private void showVolumeBtn() {
        if (mVideoPlayer == null) {
            return;
        }
        // Same visibility rule as setMuteWhenPlayModeChanged, but without touching the mute state.
        boolean hideVolumeIcon = mIsHideMuteBtnInEmbed &&
                (currentWindowMode == 1 || mVideoPlayer.isIsFullScreenEmbed());
        mVolumeIF.setVisibility(hideVolumeIcon ? View.GONE : View.VISIBLE);
        if (!hideVolumeIcon) {
            showVolumnLog();
        }
    }

    private void showVolumnLog() {
        // The show event is logged once per view instance; later calls do nothing.
        if (!hasLogedShowVolumn && mVideoPlayer != null) {
            hasLogedShowVolumn = true;
            Map<String, Object> volumnMap = mVideoPlayer.getLogBaseMap();
            volumnMap.put("equipment", !CTVideoPlayerAudioManager.isSystemMute() ? 1 : 0);
            volumnMap.put("video1", mVideoPlayer.getCurrentIsMute() ? 0 : 1);
            UBTLogUtil.logTrace("c_platform_video_volumn_show", volumnMap);
        }
    }

    @Override
    protected void onViewSelectedResetState() {
        // Starts the countdown before deciding visibility, so if the menus end up shown they
        // already have a hide scheduled.
        startDismissTopBottomTimer();
        showTopBottomMenuIfNeed(mIsShowOperationMenuFirstIn);
    }

    /**
     * 显示or隐藏 加载
     */
    @Override
    protected void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
    }

    @Override
    protected void hideLoading() {
        mLoading.setVisibility(View.GONE);
    }

    @Override
    protected void hideCoverImageIv() {
        mCoverImageIv.setVisibility(View.GONE);
    }

    /**
     * 显示底部拖拽条
     *
     * @param isShow
     */
    private void showSliderIcon(boolean isShow) {

        // Disabling blocks dragging before playback is ready; a zero thumb offset keeps the thumb
        // aligned with the track ends.
        if (isShow) {
            mSeekBar.setEnabled(true);
        } else {
            mSeekBar.setEnabled(false);
        }
        mSeekBar.setThumbOffset(0);
    }

    @Override
    protected boolean volumeIconOpen() {
        // Reports whether the mute button is visible, not whether sound is on.
        if (mVolumeIF.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 强行隐藏内嵌模式菜单
     *
     * @param isOpen
     */
    @Override
    protected void hideLockMenuInEmbed(boolean isOpen) {
        // Menus are hidden or shown before the flag is stored, so this call takes effect even
        // though showTopBottomMenuForce ignores the flag.
        showTopBottomMenuForce(!isOpen);
        isForceHideMenuInEmbed = isOpen;
    }


    @Override
    protected void reset(boolean isResetUrl, boolean isShowTopBottomMenu) {
        if (mVideoPlayer == null) {
            return;
        }

        // Both timers stop first so no pending progress update or auto-hide fires against the
        // cleared controls.
        cancelUpdateProgressTimer();
        cancelDismissTopBottomTimer();

        mSeekBar.setProgress(0);
        mSeekBar.setSecondaryProgress(0);

        mBottomSeekBar.setProgress(0);
        mBottomSeekBar.setSecondaryProgress(0);
        mBottomSingleSeekBar.setProgress(0);
        mBottomSingleSeekBar.setSecondaryProgress(0);

        mCenterReplayBtn.setVisibility(View.GONE);
        mCenterTipsLayout.setVisibility(View.GONE);
        mLoading.setVisibility(View.GONE);
        // A reset player starts from the pause icon, so the next tap of the start/pause icon
        // starts playback.
        setPauseIcon();

        mCurrTime.setText(CTVideoPlayerUtil.formatTime(0));
        mTotalTime.setText(CTVideoPlayerUtil.formatTime(0));
        // Re-applies the current window mode so icons, custom views and offsets match the reset
        // state.
        playModeChangedView(currentWindowMode, false);
        showSliderIcon(false);

        onVolumeChange(mVideoPlayer.getCurrentIsMute());

        // Cleared after playModeChangedView has run, so the old force-hide value was still in
        // effect during that refresh.
        isForceHideMenuInEmbed = false;
        mTopBackBtn.setVisibility(currentWindowMode == 1 ? View.GONE : View.VISIBLE);

        // 是否重置概面图片
        if (!isResetUrl) {
            // Keeping the same URL shows the existing cover again; a new URL leaves cover handling
            // to whoever sets it.
            mCoverImageIv.setVisibility(View.VISIBLE);
        }
        // 强制隐藏menu
        if (!isShowTopBottomMenu) {
            // With isShowTopBottomMenu true the menus are left as playModeChangedView and earlier
            // calls left them.
            showTopBottomMenuForce(false);
        }
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        onPlayStateChanged(playState, true);
    }


    @Override
    protected void onPlayStateChanged(int playState, boolean isShowMenu) {

        if (mVideoPlayer == null) {
            return;
        }

        // Only the focused player updates the shared controls, so background players cannot
        // overwrite them.
        if (!mVideoPlayer.isFocusPlayer()) {
            return;
        }

        // Each state change starts from a clean slate: no replay button, no error tips and an
        // enabled seek bar; the cases below disable or re-show these as needed.
        mCenterReplayBtn.setVisibility(View.GONE);
        mCenterTipsLayout.setVisibility(View.GONE);
        mSeekBar.setEnabled(true);

        // The host is informed before the view updates for the new state.
        mVideoPlayer.playerStateChangedCallback(playState);

        switch (playState) {
            // State 0 shows the cover and disables dragging, then reapplies the first-in menu
            // rule.
            case 0:
                // 首次进入该页面的状态
                mCoverImageIv.setVisibility(View.VISIBLE);
                showSliderIcon(false);
                onViewSelectedResetState();
                break;

            // State 2 enables dragging and progress updates; the spinner is scheduled after 500 ms
            // unless the user force-paused, in which case it is hidden.
            case 2:
                showSliderIcon(true);
                startUpdateProgressTimer();

                if (!mVideoPlayer.isForcePauseStatus()) {
                    loadingShowDelay(500);
                    startDismissTopBottomTimer();
                } else {
                    setLoadingState(false);
                }
                break;

            // State 1 disables dragging but already shows the play icon and may show the mute tip,
            // with the same force-pause check as state 2.
            case 1:
                showSliderIcon(false);
                setPlayIcon();
                setVolumeTips();

                if (!mVideoPlayer.isForcePauseStatus()) {
                    startDismissTopBottomTimer();
                    loadingShowDelay(500);
                } else {
                    setLoadingState(false);
                }
                break;

            // State 3 removes the spinner, centre icon and cover and starts both timers.
            case 3:
                mLoading.setVisibility(View.GONE);
                mVideoIconIv.setVisibility(View.GONE);

                setPlayIcon();
                startDismissTopBottomTimer();

                mCoverImageIv.setVisibility(View.GONE);
                startUpdateProgressTimer();
                break;

            // State 5 schedules the spinner sooner, after 260 ms, while no first frame has been
            // rendered, and after 500 ms once one has.
            case 5:
                if (!mVideoPlayer.isForcePauseStatus()) {
                    loadingShowDelay(!mVideoPlayer.hasRenderedFirstFrame ? 260 : 500);
                } else {
                    mLoading.setVisibility(View.GONE);
                }
                break;

            // Completion stops progress updates, applies the completion cover rule, shows the
            // replay button and forces the menus visible.
            case 7:
                // 播放完成
                cancelUpdateProgressTimer();
                updateCoverImageWhenCompleted();
                mLoading.setVisibility(View.GONE);
                mCenterReplayBtn.setVisibility(View.VISIBLE);
                showTopBottomMenuForce(true);
                setPauseIcon();
                break;

            case 4:
                // With isShowMenu false only the progress timer stops, leaving icon, spinner and
                // menus as they were.
                if (isShowMenu) {
                    mLoading.setVisibility(View.GONE);
                    setPauseIcon();
                    cancelDismissTopBottomTimer();
                    setTopBottomVisibleAndTimer(true);
                }
                cancelUpdateProgressTimer();
                break;

            // Error hides the menus, shows tips with a no-network message when there is no network
            // and a generic play error otherwise, and disables dragging.
            case -1:
                // 播放出错
                showTopBottomMenuForce(false);
                mLoading.setVisibility(View.GONE);
                mCenterTipsLayout.setVisibility(View.VISIBLE);
                mCenterTips.setText(CTVideoPlayerNetworkManger.isNoneNetwork()
                        ? getResources().getString(R.string.videoplayer_no_network)
                        : getResources().getString(R.string.videoplayer_play_erro));
                mCenterTipsBtn.setText(getResources().getString(R.string.videoplayer_retry));
                mSeekBar.setEnabled(false);
                break;

            // The no-network message is shown here without checking the network.
            case -12:
                showTopBottomMenuForce(false);
                mLoading.setVisibility(View.GONE);
                mCenterTipsLayout.setVisibility(View.VISIBLE);
                // 没有网络
                mCenterTips.setText(getResources().getString(R.string.videoplayer_no_network));
                mCenterTipsBtn.setText(getResources().getString(R.string.videoplayer_retry));
                mSeekBar.setEnabled(false);
                break;
        }
    }

    @Override
    protected void onPlayWindowModeChanged(int screenMode, boolean isShowAnimation) {
        // isForceHideMenuInEmbed = true 为 强制隐藏菜单
        if (isForceHideMenuInEmbed && screenMode == 1) {
            // Hides the menus before the mode refresh when force-hide is on and the new mode is
            // embedded.
            showTopBottomMenuForce(false);
        }
        playModeChangedView(screenMode, isShowAnimation);
    }

    /**
     * 延时后根据播放状态显示或隐藏loading
     */
    private void loadingShowDelay(long time) {
        // With no network the delay drops to 0 so feedback appears at once.
        if (CTVideoPlayerNetworkManger.isNoneNetwork()) {
            // 无网络直接提示用户
            time = 0;
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mVideoPlayer == null) {
                    return;
                }
                // The state is read again when the delayed task runs, so a state change during the
                // delay decides the result; states 5, 1 and 2 show the spinner and any other state
                // hides it.
                if (mVideoPlayer.getCurrentState() == 5
                        || mVideoPlayer.getCurrentState() == 1
                        || mVideoPlayer.getCurrentState() == 2) {
                    setLoadingState(true);
                } else {
                    setLoadingState(false);
                }
            }
        }, time);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mVideoPlayer == null) {
            return;
        }
        if (!fromUser) {
            return;
        }
        // Only user drags move the labels; programmatic setProgress calls come back with fromUser
        // false and are skipped.
        long duration = mVideoPlayer.getDuration();
        if (duration > 0) {
            // Converts percent to milliseconds for the preview, e.g. progress 25 with duration
            // 80000 gives 20000. Only the labels and bars move here; the actual seek waits for
            // onStopTrackingTouch.
            long position = (int) (progress / 100f * duration);
            setProgress(position);
        }
    }

    /**
     * Player position when a drag starts, compared after the drag to log whether it went backward
     * or forward.
     */
    private long markTouchStartPosition = 0;

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (mVideoPlayer == null) {
            return;
        }
        // Both timers stop during the drag so the menus stay up and progress updates do not fight
        // the user's thumb.
        cancelDismissTopBottomTimer();
        cancelUpdateProgressTimer();
        markTouchStartPosition = mVideoPlayer.getCurrentPosition();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        if (mVideoPlayer == null) {
            return;
        }

        // A completed player is marked playing before the seek so it can continue from the new
        // position.
        if (mVideoPlayer.isCompleted()) {
            mVideoPlayer.setPalying();
        }
        long duration = mVideoPlayer.getDuration();
        // Converts percent to milliseconds, e.g. progress 40 of a 90000 ms video seeks to 36000.
        int progress = (int) (seekBar.getProgress() * duration / 100f);
        mVideoPlayer.seekTo(progress);
        startDismissTopBottomTimer();
        startUpdateProgressTimer();

        // Equal positions log nothing; only a real move backward or forward is logged.
        if (markTouchStartPosition > mVideoPlayer.getCurrentPosition()) {
            mVideoPlayer.videoDragBackoffLog();
        } else if (markTouchStartPosition < mVideoPlayer.getCurrentPosition()) {
            mVideoPlayer.videoDragSpeedLog();
        }
    }

    @Override
    protected void updateProgress() {

        if (mVideoPlayer == null) {
            return;
        }

        // No update happens until a positive real-time duration is known.
        long duration = mVideoPlayer.getDurationRealTime();
        if (duration <= 0L) return;

        // A completed player is shown at its full duration, so the bars end at 100; in other
        // states besides playing nothing is updated.
        if (mVideoPlayer.isCompleted()) {
            setProgress(mVideoPlayer.getDuration());
        } else if (mVideoPlayer.isMediaPlayerPlaying()) {
            setProgress(mVideoPlayer.getCurrentPosition());
        }
    }

    @Override
    protected void setProgress(long currentProgress) {
        if (mVideoPlayer == null) {
            return;
        }
        long duration = mVideoPlayer.getDuration();
        long tempBufferedPosition = mVideoPlayer.getBufferedPosition();

        // Positions past the end are clamped, so a late position never shows more than 100
        // percent.
        if (currentProgress > duration) {
            currentProgress = duration;
        }
        // Example: 30000 of 60000 gives 50; 59700 of 60000 gives 99.5, which passes 99.3 and is
        // shown as 100.
        float progress = currentProgress * 100f / duration;
        int bufferPercentage = mVideoPlayer.getBufferPercentage();

        int newProgress = (int) progress;
        // 超过 99.3 直接显示100
        if (progress > 99.3f) {
            newProgress = MAX_PROGRESS;
        }
        // Only the bar that matches the configured control style is updated; the time labels below
        // are updated whatever the style.
        if (playerControlStyle == CTVideoPlayerModel.PlayerControlStyleEnum.NOMAL_STYLE) {
            mSeekBar.setSecondaryProgress(bufferPercentage);
            mSeekBar.setProgress(newProgress);
        }

        if (playerControlStyle == CTVideoPlayerModel.PlayerControlStyleEnum.NO_VIDEO_TIEM_STYLE) {
            mBottomSeekBar.setSecondaryProgress(bufferPercentage);
            mBottomSeekBar.setProgress(newProgress);
        }
        // The embedded-only bar follows its own style setting, independent of the full control
        // style.
        if (playerControlStyleInEmbed == CTVideoPlayerModel.PlayerControlStyleInEmbedEnum.ONLY_PROGRESS_STYLE) {
            mBottomSingleSeekBar.setSecondaryProgress(bufferPercentage);
            mBottomSingleSeekBar.setProgress(newProgress);
        }
        mCurrTime.setText(CTVideoPlayerUtil.formatTime(currentProgress));
        mTotalTime.setText(CTVideoPlayerUtil.formatTime(duration));
        // The host receives the clamped position, the duration and the buffered position read
        // before clamping.
        progressChangedCallback(currentProgress, duration, tempBufferedPosition);
    }

    /**
     * 进入全屏
     */
    @Override
    protected void enterFullScreen() {
        if (mVideoPlayer == null) {
            return;
        }

        // Only a normal embedded window can enter full screen here; full-screen-embed players
        // switch through the switch-icon and back logic instead.
        if (mVideoPlayer.isEmbedWindow() && !mVideoPlayer.isIsFullScreenEmbed()) {
            // Horizontal full screen is chosen first when both are allowed; if neither is allowed
            // nothing happens.
            if (mVideoPlayer.isToHorizontalModel()) {
                mVideoPlayer.enterHorizontalWindowAction(false);
            } else if (mVideoPlayer.isToImmersionHorizontalModel()) {
                mVideoPlayer.enterImmersionWindow();
            }
        }
    }

    @Override
    public void setPageNumText(CharSequence text) {
        if (mVideoPlayer == null) {
            return;
        }
        // A null tag marks the page number as hidden and a non-null tag as shown; empty text
        // clears the label and counts as hidden.
        if (text == null || text.length() == 0) {
            mPageNumTv.setTag(null);
            mPageNumTv.setText("");
        } else {
            mPageNumTv.setText(text, TextView.BufferType.SPANNABLE);
            mPageNumTv.setTag("mPageNumTv");
        }
        //设置 picture 数量后需要刷新一下 ui
        showCustomView(false);
    }

    private void showCustomView(boolean isanimation) {
        if (mVideoPlayer == null) {
            return;
        }
        // Modes 2 and 3 both count as full screen; mode 1 hides every custom part and the back
        // button.
        boolean isVerticleFullScreen = currentWindowMode == 3;
        boolean isHorizontalFullScreen = currentWindowMode == 2;
        boolean waysafe = (currentWindowMode != 1);
        if (waysafe) {
            mTopBackBtn.setVisibility(View.VISIBLE);
            // One back-icon glyph is used in mode 2 when the business info asks for a close icon,
            // and the other glyph in every other full-screen case.
            if (showCloseIconIfVertical && isHorizontalFullScreen) {
                mTopBackBtn.setCode("\ue940");
            } else {
                mTopBackBtn.setCode("\ue943");
            }

            // Containers follow whether a custom view was supplied; setCustomView is where the
            // views are actually added.
            mTopCustomContanier.setVisibility(mCustomTopView != null ? View.VISIBLE : View.GONE);
            // Visibility of the right container follows mCustomRightView.
            mRightCustomContanier.setVisibility(mCustomRightView != null ? View.VISIBLE : View.GONE);
            mCenterCustomContanier.setVisibility(mCustomCenterView != null ? View.VISIBLE : View.GONE);
            mBottomCustomContanier.setVisibility(mBottomCustomView != null ? View.VISIBLE : View.GONE);
            mBottomTitleCustomContainer.setVisibility(mBottomTitleCustomView != null ? View.VISIBLE : View.GONE);
            // Function button appears only for the CENTER style with non-empty entry text; mode 3
            // places it at the top and mode 2 at the bottom.
            boolean isShowFuncionButton = StringUtil.isNotEmpty(mFunctionEntryText) && funcEntryStyleEnum == CTVideoPlayerModel.FuncEntryStyleEnum.CENTER;

            if (isVerticleFullScreen) {
                mTopFunctionLayout.setVisibility(isShowFuncionButton ? View.VISIBLE : View.GONE);
                mBottomFunctionLayout.setVisibility(View.GONE);
            } else {
                mBottomFunctionLayout.setVisibility(isShowFuncionButton ? View.VISIBLE : View.GONE);
                mTopFunctionLayout.setVisibility(View.GONE);
            }
            // LEFT style uses the text title in the bottom area in both full-screen modes.
            mLeftTitleTv.setVisibility(StringUtil.isNotEmpty(mFunctionEntryText) && funcEntryStyleEnum == CTVideoPlayerModel.FuncEntryStyleEnum.LEFT ? View.VISIBLE : View.GONE);

            // True when the entry text is empty, or when mode 3 uses the CENTER style (where the
            // text sits in the top button instead).
            boolean shouldNotShowTitle = !(!(StringUtil.isEmpty(mFunctionEntryText)) && (!isVerticleFullScreen || funcEntryStyleEnum != CTVideoPlayerModel.FuncEntryStyleEnum.CENTER));
            boolean shouldNotShowPageNum = mPageNumTv.getTag() == null;
            boolean shouldNotShowBottomCustomTitle = mBottomTitleCustomView == null;

            // Example: empty entry text, empty description, page number tag null and no custom
            // title view hide the whole bottom title area.
            if (shouldNotShowTitle && StringUtil.isEmpty(mDescribeText) && shouldNotShowPageNum && shouldNotShowBottomCustomTitle) {// 没有显示任何内容的时候，隐藏
                mBottomTitleLayout.setVisibility(View.GONE);
            } else {
                mBottomTitleLayout.setVisibility(View.VISIBLE);
                // With only the page number or custom title to show, a drawable background is
                // used; any title or description switches to the translucent colour.
                if (StringUtil.isEmpty(mDescribeText) && shouldNotShowTitle) {
                    mBottomTitleLayout.setBackground(getResources().getDrawable(R.drawable.common_videoplayer_bottom_mune_bg));
                } else {
                    mBottomTitleLayout.setBackgroundColor(getResources().getColor(R.color.cc_black_alp_54));
                }
            }
            // The tag set by setPageNumText or setBusinessUI decides the page number's visibility.
            mPageNumTv.setVisibility(shouldNotShowPageNum ? View.GONE : View.VISIBLE);
        } else {
            mTopFunctionLayout.setVisibility(View.GONE);

            mTopCustomContanier.setVisibility(View.GONE);
            mRightCustomContanier.setVisibility(View.GONE);
            mCenterCustomContanier.setVisibility(View.GONE);
            mBottomCustomContanier.setVisibility(View.GONE);
            mBottomTitleCustomContainer.setVisibility(View.GONE);

            mBottomFunctionLayout.setVisibility(View.GONE);
            mLeftTitleTv.setVisibility(View.GONE);

            mBottomTitleLayout.setVisibility(View.GONE);
            mTopBackBtn.setVisibility(View.GONE);
        }

        // Description visibility depends on the same mode, so it is refreshed on every call, with
        // a longer delay when animated.
        showDescribeView(isanimation);
    }

    /**
     * Each container is emptied before adding, so calling setViewData again does not stack
     * duplicate custom views.
     */
    private void setCustomView() {
        if (mCustomTopView != null) {
            mTopCustomContanier.removeAllViews();
            mTopCustomContanier.addView(mCustomTopView);
            mTopCustomContanier.setVisibility(View.VISIBLE);
        } else {
            mTopCustomContanier.setVisibility(View.GONE);
        }

        if (mCustomCenterView != null) {
            mCenterCustomContanier.removeAllViews();
            mCenterCustomContanier.addView(mCustomCenterView);
            mCenterCustomContanier.setVisibility(View.VISIBLE);
        } else {
            mCenterCustomContanier.setVisibility(View.GONE);
        }

        if (mCustomRightView != null) {
            mRightCustomContanier.removeAllViews();
            mRightCustomContanier.addView(mCustomRightView);
            mRightCustomContanier.setVisibility(View.VISIBLE);
        } else {
            mRightCustomContanier.setVisibility(View.GONE);
        }

        // For the bottom custom view the parent layout is toggled instead of the container itself.
        if (mBottomCustomView != null) {
            mBottomCustomContanier.removeAllViews();
            findViewById(R.id.videoplayer_bottom_custom_layout_parent).setVisibility(View.VISIBLE);
            mBottomCustomContanier.addView(mBottomCustomView);
        } else {
            findViewById(R.id.videoplayer_bottom_custom_layout_parent).setVisibility(View.GONE);
        }

        if (mBottomTitleCustomView != null) {
            mBottomTitleCustomContainer.removeAllViews();
            mBottomTitleCustomContainer.setVisibility(View.VISIBLE);
            mBottomTitleCustomContainer.addView(mBottomTitleCustomView);
        } else {
            mBottomTitleCustomContainer.setVisibility(View.GONE);
        }
    }

    private void setCustomText() {
        TextView bottomTextView = (TextView) (mBottomFunctionLayout.findViewById(R.id.videoplayer_function_tv));
        TextView topTextView = (TextView) (mTopFunctionLayout.findViewById(R.id.videoplayer_function_tv));

        ImageView bottomImageView = (ImageView) mBottomFunctionLayout.findViewById(R.id.videoplayer_function_icon_iv);
        ImageView topImageView = (ImageView) mTopFunctionLayout.findViewById(R.id.videoplayer_function_icon_iv);

        // The same drawable object is set on both the top and bottom entry icons.
        if (mFunctionEntryDrawable != null) {
            bottomImageView.setImageDrawable(mFunctionEntryDrawable);
            topImageView.setImageDrawable(mFunctionEntryDrawable);
            bottomImageView.setVisibility(View.VISIBLE);
            topImageView.setVisibility(View.VISIBLE);
        } else {
            bottomImageView.setVisibility(View.GONE);
            topImageView.setVisibility(View.GONE);
        }

        bottomTextView.setText(mFunctionEntryText);
        topTextView.setText(mFunctionEntryText);
        mLeftTitleTv.setText(mFunctionEntryText);
        // The arrow is added only for the LEFT style when both entry text and a schema URL are
        // present.
        if (StringUtil.isNotEmpty(mFunctionEntryText) && StringUtil.isNotEmpty(mEntrySchemaURL) &&
                this.funcEntryStyleEnum == CTVideoPlayerModel.FuncEntryStyleEnum.LEFT) {
            Drawable arrow = getResources().getDrawable(R.drawable.common_video_player_tv_white_arrow);
            arrow.setBounds(0, 0, DeviceUtil.getPixelFromDip(4.5f), DeviceUtil.getPixelFromDip(7));
            mLeftTitleTv.setCompoundDrawablePadding(DeviceUtil.getPixelFromDip(5));
            mLeftTitleTv.setCompoundDrawables(null, null, arrow, null);
        }

        //设置左侧标题icon
        if (TextUtils.isEmpty(mTitleIconUrl)) {
            // Empty URL hides the icon; otherwise the image loader fills it with transparent
            // placeholders for empty, failed and loading states, so nothing flashes while it
            // loads.
            mLeftTitleIconIv.setVisibility(View.GONE);
        } else {
            mLeftTitleIconIv.setVisibility(View.VISIBLE);
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageForEmptyUri(new ColorDrawable(Color.TRANSPARENT));
            builder.showImageOnFail(new ColorDrawable(Color.TRANSPARENT));
            builder.showImageOnLoading(new ColorDrawable(Color.TRANSPARENT));
            builder.setScaleType(ImageView.ScaleType.FIT_CENTER);
            builder.setTapToRetryEnabled(false);
            DisplayImageOptions displayImageOptions = builder.build();
            CtripImageLoader.getInstance().displayImage(mTitleIconUrl, mLeftTitleIconIv, displayImageOptions);
        }
    }


    /**
     * 设置顶部栏对应的偏移
     */
    private void setViewOffsetHight() {

        // Embedded mode uses the model's offset in pixels as-is; full screen uses the status bar
        // height when configured, otherwise 5 dp.
        int offsetHight;
        if (currentWindowMode == 1) {
            offsetHight = mTopOffsetY;
        } else {
            offsetHight = isOffsetStatusBarInFullScreen ? DeviceUtil.getStatusBarHeight(FoundationContextHolder.getApplication()) : DeviceUtil.getPixelFromDip(5);
        }

        ViewGroup.LayoutParams paramsTop = mTopOffsetYHightView.getLayoutParams();
        paramsTop.height = offsetHight;
        mTopOffsetYHightView.setLayoutParams(paramsTop);
    }


    /**
     * click start or pause
     */
    private void onClickPaseStartBtn() {
        if (mVideoPlayer == null) {
            return;
        }
        // Taps are ignored while the error tips are showing or the player is preparing.
        if (mCenterTipsLayout.getVisibility() == View.VISIBLE) {
            // 显示的是错误页面时不处理
            return;
        }

        if (mVideoPlayer.isPreparing()) {
            return;
        }

        // The play-icon tag means playback is under way, so a tap pauses; a null or pause tag
        // means the tap starts.
        boolean isToPause = mStartOrPauseIF.getTag() != null
                && Integer.parseInt(String.valueOf(mStartOrPauseIF.getTag())) == playTag;

        if (isToPause) {
            clickPauseLog();
            setPauseIcon();
            clickPauseStartCallback(false);
            // The force-pause flag is set or cleared before acting, so other code checking
            // isForcePauseStatus sees the user's choice.
            mVideoPlayer.setIsForcePause(true);
        } else {
            setPlayIcon();
            clickPauseStartCallback(true);
            mVideoPlayer.setIsForcePause(false);
        }
        // Before playback has begun, pausing only informs the host through state 4, and starting
        // plays from idle and shows the spinner while the player gets ready.
        if (mVideoPlayer.isIdle() || mVideoPlayer.isPreparing() || mVideoPlayer.isPrepared()) {
            if (isToPause) { // 触发callback
                mVideoPlayer.playerStateChangedCallback(4);
            } else {
                if (mVideoPlayer.isIdle()) {
                    mVideoPlayer.play();
                }
                setPlayIcon();
                mLoading.setVisibility(View.VISIBLE);

                startDismissTopBottomTimer();
                mVideoPlayer.playerStateChangedCallback(mVideoPlayer.getCurrentState());
            }
        } else if (mVideoPlayer.isPlaying() || mVideoPlayer.isBufferingPlaying()) {
            // Active playback pauses, or restarts when the start path is taken.
            if (isToPause) {
                mVideoPlayer.pause();
            } else {
                mVideoPlayer.restart();
            }
        } else if (mVideoPlayer.isPaused() || mVideoPlayer.isCompleted()) {
            // Paused or completed players stay as they are on a pause request and restart on a
            // start request.
            if (isToPause) {

            } else {
                mVideoPlayer.restart();
            }
        }
    }

    /**
     * Reports the user's intent to the host; isStart true means the tap asked to play.
     */
    private void clickPauseStartCallback(boolean isStart) {
        if (mVideoPlayer != null && mVideoPlayer.getCTVideoPlayerEvent() != null) {
            mVideoPlayer.getCTVideoPlayerEvent().onVideoPlayerPlayOrPauseClick(isStart);
        }
    }


    // pause state
    @Override
    public void setPauseIcon() {
        // Glyph and tag change together; onClickPaseStartBtn reads the tag, so the two must not
        // get out of step.
        mStartOrPauseIF.setCode("\uef63");
        mStartOrPauseIF.setTag(pauseTag);
    }

    //playing state
    @Override
    public void setPlayIcon() {
        mStartOrPauseIF.setCode("\uef68");
        mStartOrPauseIF.setTag(playTag);
    }

    /**
     * call on stateChanged
     */
    @Override
    protected void onVolumeChange(boolean isMute) {
        // Only the glyph changes; the mute state itself is owned by the player.
        if (isMute) {
            mVolumeIF.setCode("\ued9a");
        } else {
            mVolumeIF.setCode("\ueda3");
        }
    }

    /**
     * 页面状态回复
     */
    @Override
    public void setViewData(CTVideoPlayerModel model) {

        // All model values are copied into fields first, because setCustomText, setCustomView and
        // the later layout methods read the fields, not the model.
        mVideoUrl = model.getVideoUrl();
        mCoverImageUrl = model.getCoverImageUr();
        mDescribeText = model.getDescribeText();
        mTopOffsetY = model.getTopOffsetY();
        isOffsetStatusBarInFullScreen = model.isOffsetStatusBarInFullScreen();
        mFunctionEntryText = model.getFunctionEntryText();
        mTitleIconUrl = model.getTitleIconUrl();
        mIsShowOperationMenuFirstIn = model.isShowOperationMenuFirstIn();
        mIsHideMuteBtnInEmbed = model.isHideMuteBtnInEmbed();
        funcEntryStyleEnum = model.getFuncEntryStyleEnum();
        mEntrySchemaURL = model.getEntrySchemaUrl();
        playerControlStyle = model.getPlayerControlStyle();
        playerControlStyleInEmbed = model.getPlayerControlStyleInEmbed();
        coverImageModeEnum = model.getCoverImageMode();
        mIsHideSwitchScreenBtn = model.isHideSwitchScreenBtn();
        videoBusinessInfo = model.getVideoBusinessInfo();
        mIsHideLoading = model.isHideLoading();
        mDescribeStyle = model.getDescribeStyle();

        // The menu auto-hide countdown uses this converted interval in milliseconds.
        transAutoHiddenTimeInterval(model.getAutoHiddenTimeInterval());

        CTVideoPlayerCustomBaseView customBaseView = model.getVideoPlayerCustomView();
        // Custom views are created only when a custom view provider is set; otherwise the fields
        // keep whatever an earlier call stored.
        if (customBaseView != null) {
            mCustomTopView = customBaseView.createCustomTopView();
            mCustomCenterView = customBaseView.createCustomCenterView();
            mCustomRightView = customBaseView.createCustomRightView();
            mFunctionEntryDrawable = customBaseView.createCustomEntryDrawable();
            mBottomCustomView = customBaseView.createCustomBottomContentView();
            mBottomTitleCustomView = customBaseView.createBottomTitleCustomView();
        }

        setCoverImageView(mCoverImageUrl, mVideoUrl);
        setCustomText();
        setCustomView();

        // Every style except NO_VIDEO_TIEM_STYLE shows the time row; that style shows the bottom
        // progress bar instead.
        setVideoTimeShow(playerControlStyle != CTVideoPlayerModel.PlayerControlStyleEnum.NO_VIDEO_TIEM_STYLE);
        setSwitchScreenIFHide(mIsHideSwitchScreenBtn);

        setBusinessUI();
    }

    private void setBusinessUI() {
        // The page number is turned on here only through its tag; its text comes from
        // setPageNumText.
        if (videoBusinessInfo != null && videoBusinessInfo.showPageNumTxt) {
            mPageNumTv.setTag("mPageNumTv");
        } else {
            mPageNumTv.setTag(null);
        }
        // Without business info, the loading text and close-icon choice keep their previous
        // values.
        if (videoBusinessInfo != null) {
            mShowLoadingTxt = videoBusinessInfo.showLoadingTxt;
        }
        mLoadingTxt.setVisibility(mShowLoadingTxt ? View.VISIBLE : View.GONE);

        if (videoBusinessInfo != null) {
            showCloseIconIfVertical = videoBusinessInfo.showCloseIconIfVertical;
        }
    }

    private void setSwitchScreenIFHide(boolean isHide) {
        // 配置上设置隐藏时，始终隐藏
        if (mIsHideSwitchScreenBtn) {
            // Configuration overrides callers, so a configured hide cannot be undone by
            // playModeChangedView.
            isHide = true;
        }
        mSwitchScreenIF.setVisibility(isHide ? View.GONE : View.VISIBLE);
        // With the icon gone, the total-time label gets a 12 dp right padding so it does not sit
        // against the edge.
        if (isHide) {
            mTotalTime.setPadding(0, 0, DeviceUtil.getPixelFromDip(12), 0);
        } else {
            mTotalTime.setPadding(0, 0, 0, 0);
        }
    }

    private void initExpandableDescribeViewListener() {
        mExpandableDescribeView.setOnExpandViewListener(new GalleryExpandableView.OnExpandViewListener() {
            @Override
            public void onClickExpand() {
                // 展开后纵向需要显示的高度
                int freeFlightImageMultiItemButtonsVerticalSpace = !TextUtils.isEmpty(mFunctionEntryText) ? DeviceUtil.getPixelFromDip(50) : DeviceUtil.getPixelFromDip(15);
                // Space for the expanded text is the view height minus the top offset, bottom
                // spacer, both menu heights, a 50 dp gap when entry text exists (15 dp otherwise)
                // and 20 dp. Example at one pixel per dp: 1000-40-10-50-50-50-20 gives 780.
                int cardDesHeight = getHeight() - mTopOffsetYHightView.getHeight() - findViewById(R.id.videoplayer_bottom_safe_height_1).getHeight()
                        - getResources().getDimensionPixelOffset(R.dimen.videoplayer_bottom_menu_height)
                        - getResources().getDimensionPixelOffset(R.dimen.videoplayer_top_menu_height)
                        - freeFlightImageMultiItemButtonsVerticalSpace - DeviceUtil.getPixelFromDip(20);
                // A visible praise view takes its height plus 15 dp more, e.g. 780 with a 100 px
                // praise view leaves 665.
                if (galleryPraiseView.getHeight() > 0) {
                    cardDesHeight = cardDesHeight - galleryPraiseView.getHeight() - DeviceUtil.getPixelFromDip(15);
                }
                mExpandableDescribeView.expandText(cardDesHeight);
            }

            @Override
            public void onShadowShowingChange(boolean isShow) {

            }
        });
    }

    private void setVideoTimeShow(boolean isShow) {
        // INVISIBLE instead of GONE keeps the space reserved, so switching between time row and
        // bottom bar does not shift the layout.
        mVideoplayerTimeLayout.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        mBottomSeekBar.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
    }

    private void changeProgressShowInEmbedView() {
        // In the embedded window with ONLY_PROGRESS_STYLE the full bottom controls go away and, if
        // enabled, only the thin progress bar remains.
        if (playerControlStyleInEmbed == CTVideoPlayerModel.PlayerControlStyleInEmbedEnum.ONLY_PROGRESS_STYLE && currentWindowMode == 1) {
            mBottomLayoutContainer.setVisibility(View.GONE);
        } else {
            mBottomLayoutContainer.setVisibility(View.VISIBLE);
        }

        if (currentWindowMode == 1 && isShowProgressInEmbed && playerControlStyleInEmbed == CTVideoPlayerModel.PlayerControlStyleInEmbedEnum.ONLY_PROGRESS_STYLE) {
            mBottomSingleSeekBar.setVisibility(View.VISIBLE);
        } else {
            mBottomSingleSeekBar.setVisibility(View.GONE);
        }
    }

    /**
     * 延迟显示或隐藏描述信息
     *
     * @param showDescribeView
     */
    private void showDescribeView(boolean showDescribeView) {
        // Posted so it runs after layout; getWidth is only meaningful once the view has been
        // measured. The delay is 300 ms when animating and 20 ms otherwise.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getResources() == null) return;
                // 内嵌不需要显示描述信息
                if (currentWindowMode == 1 || TextUtils.isEmpty(mDescribeText)) {
                    mExpandableDescribeView.setVisibility(GONE);
                } else {
                    if (currentWindowMode == 3
                            || currentWindowMode == 2) {
                        mExpandableDescribeView.setVisibility(View.VISIBLE);
                        // Example: a 1080 px wide view with a 48 px margin gives an available text
                        // width of 984.
                        int expandWidth = getWidth() - getResources().getDimensionPixelOffset(R.dimen.common_describe_margin) * 2;
                        mExpandableDescribeView.setParam(mDescribeStyle, mDescribeText, expandWidth);
                    }
                }

            }
        }, (showDescribeView ? 300 : 20));
    }

    /**
     * This and the five methods below do nothing, so position, volume and brightness gestures get
     * no on-screen indicator from this view.
     */
    @Override
    protected void showChangePosition(long newPosition, int newProgress) {
    }

    @Override
    protected void showChangeVolume(int newVolumeProgress) {
    }

    @Override
    protected void showChangeBrightness(int newBrightnessProgress) {
    }

    @Override
    protected void hideChangePosition() {
    }

    @Override
    protected void hideChangeVolume() {
    }

    @Override
    protected void hideChangeBrightness() {
    }


    @Override
    public View getCoverImageViewContainer() {
        return mCoverImageLayout;
    }

    @Override
    public ImageView getCoverImageView() {
        return mCoverImageIv;
    }


    @Override
    public void setVideoPlayer(CTVideoPlayer videoPlayer) {
        // Only delegates; the view reads the player through the inherited mVideoPlayer field.
        super.setVideoPlayer(videoPlayer);
    }


    @Override
    protected void setTopRightCustomImage(Bitmap customBitmap) {
        super.setTopRightCustomImage(customBitmap);
        // Mute-tip margin base value; when a custom top-right image is shown the tip moves 44 dp
        // further left so the two do not overlap.
        int bottomOffset = getResources().getDimensionPixelOffset(R.dimen.common_videoplayer_volume_tips_rightmargin);
        RelativeLayout.LayoutParams vtLayoutParams = (RelativeLayout.LayoutParams) mVolumeTipsView.getLayoutParams();
        if (customBitmap != null) {
            mTopRightCustomView.setVisibility(View.VISIBLE);
            ImageView customImageView = (ImageView) mTopRightCustomView.findViewById(R.id.videoplayer_top_right_custom_iv);
            customImageView.setImageBitmap(customBitmap);
            vtLayoutParams.rightMargin = bottomOffset + DeviceUtil.getPixelFromDip(44);
        } else {
            mTopRightCustomView.setVisibility(View.GONE);
            vtLayoutParams.rightMargin = bottomOffset;
        }
        mVolumeTipsView.setLayoutParams(vtLayoutParams);
    }

    @Override
    public void setBusinessOnClickHeadInfoListener(GalleryHeadView.OnClickHeadInfoListener listener) {
        if (galleryHeadView != null) {
            galleryHeadView.setOnClickHeadInfoListener(listener);
        }
    }

    @Override
    public void setBusinessOnClickPraiseListener(GalleryPraiseView.OnClickPraiseListener listener) {
        if (galleryPraiseView != null) {
            galleryPraiseView.setOnClickPraiseListener(listener);
        }
    }

    @Override
    protected void updateGalleryHeadPraiseView(GalleryUserInformation userInformation) {
        // Author info only appears in mode 2, while the praise view shows in both full-screen
        // modes; null info hides both.
        if (userInformation != null && currentWindowMode == 2) {
            galleryHeadView.setVisibility(VISIBLE);
            galleryHeadView.setHeadInfoData(userInformation);
        } else {
            galleryHeadView.setVisibility(GONE);
        }
        if (userInformation != null && currentWindowMode != 1) {
            galleryPraiseView.setVisibility(VISIBLE);
            galleryPraiseView.setPraiseData(userInformation);
        } else {
            galleryPraiseView.setVisibility(GONE);
        }
    }

    @Override
    protected void showProgressInEmbed(boolean isShowProgress) {

        // Styles other than ONLY_PROGRESS_STYLE ignore this call entirely.
        if (playerControlStyleInEmbed == CTVideoPlayerModel.PlayerControlStyleInEmbedEnum.ONLY_PROGRESS_STYLE) {
            this.isShowProgressInEmbed = isShowProgress;
            // Outside the embedded window the flag is stored and applied at the next mode change
            // through changeProgressShowInEmbedView.
            if (currentWindowMode == 1) {
                changeProgressShowInEmbedView();
            }
        }
    }
}
