/*
 * Embeds a video player in a FrameLayout. It builds a container that holds a background image, a
 * TextureView and a controller view, drives an AbstractPlayer core through its own state
 * constants, and can move the container into the activity's content view for immersion or
 * landscape display. Callers first pass a CTVideoPlayerModel to setPlayerParams, which is ignored
 * while a core exists; play then creates a core or borrows one shared by instance id, and the
 * first surface callback opens the media. Core events update mCurrentState and the controller, and
 * the forcePause flag makes first-frame and buffering-end events pause again. Surface loss and
 * going to the background save the prior state in marker fields so playback can resume later, and
 * release tears everything down back to idle.
 */
package ctrip.base.ui.videoplayer.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ctrip.android.commoncomponent.R;
import ctrip.base.ui.gallery.GalleryUserInformation;
import ctrip.base.ui.gallery.view.GalleryHeadView;
import ctrip.base.ui.gallery.view.GalleryPraiseView;
import ctrip.base.ui.videoplayer.cache.VideoCacheLog;
import ctrip.base.ui.videoplayer.page.CTVideoPlayerActivity;
import ctrip.base.ui.videoplayer.player.core.AbstractPlayer;
import ctrip.base.ui.videoplayer.player.core.RealLoadVideoSourceModel;
import ctrip.base.ui.videoplayer.player.core.exo.ExoMediaPlayer;
import ctrip.base.ui.videoplayer.player.event.CTPreloadListener;
import ctrip.base.ui.videoplayer.player.event.CTVideoPlayerMuteClickEvent;
import ctrip.base.ui.videoplayer.player.event.CTVideoPlayerViewTouchEvent;
import ctrip.base.ui.videoplayer.player.event.OnVideoPlayerLoadingShowListener;
import ctrip.base.ui.videoplayer.player.event.OnVideoPlayerProgressChangedListener;
import ctrip.base.ui.videoplayer.player.helper.CTVideoPlayerErroRetryHelper;
import ctrip.base.ui.videoplayer.player.helper.CTVideoPlayerFloatingWindowHelper;
import ctrip.base.ui.videoplayer.player.helper.CTVideoPlayerPreRenderHelper;
import ctrip.base.ui.videoplayer.player.helper.CTVideoPlayerSystemVolumeListenerHelper;
import ctrip.base.ui.videoplayer.player.model.VideoMetadata;
import ctrip.base.ui.videoplayer.player.render.CTVideoPlayerTextureView2;
import ctrip.base.ui.videoplayer.player.shareInstance.CTVideoPlayerInstanceManager;
import ctrip.base.ui.videoplayer.player.shareInstance.VideoPlayerAttributeModel;
import ctrip.base.ui.videoplayer.player.shareInstance.VideoPlayerStatusDataModel;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerAudioManager;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerMCDConfig;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerNetworkManger;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerUtil;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

public class CTVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener, ICTVideoPlayer {

	/**
	 * Reset with the current URL on open, play, focus and release, and asked to stop loading cache
	 * when a paused player has just rendered its first frame or finished buffering.
	 */
	private CTVideoPlayerPreRenderHelper mCTVideoPlayerPreRenderHelper;
	// 传入视频长度UBT扩展信息
	private Map<String, String> mVideoLengthUBTExtra;
	// 是否不跟随全局静音状态
	private boolean noUnifiedMute;
	// 是否支持自定义静音
	private boolean isCustomMute;
	// 是否关注系统Volume改变
	private boolean mIsOpenSystemVolumeListener;
	// 是否保持屏幕常亮
	private CTVideoPlayerModel.KeepScreenOnType mKeepScreenOnType;
	// 传入视频时长UBT参数
	private Map<String, String> mVideoUBTWithOption;

	/**
	 * Each read also raises maxPlayDuration to the furthest position seen. playTimeLog reports
	 * that value when no explicit start time was recorded. Without a core the result is 0 and
	 * nothing is recorded.
	 */
	public long getCurrentPosition() {
		if (mMediaPlayer != null) {
			long position = mMediaPlayer.getCurrentPosition();
			if (maxPlayDuration < position) {
				maxPlayDuration = position;
			}
			return position;
		} else {
			return 0;
		}
	}

	/**
	 * Cancelling before starting makes the controller's hide delay count from this call rather
	 * than from an earlier start.
	 */
	public void resetDismissTopBottomTimer() {
		if (mController == null) {
			return;
		}
		mController.cancelDismissTopBottomTimer();
		mController.startDismissTopBottomTimer();
	}

	boolean isIdle() {
		return mCurrentState == STATE_IDLE;
	}

	/**
	 * Set both for a stall after the first frame and when a shared core is resumed mid-buffer;
	 * playerStateChangedCallback reports it, together with PREPARING, as status "3".
	 */
	public static final int STATE_BUFFERING_PLAYING = 5;

	boolean isPlaying() {
		return mCurrentState == STATE_PLAYING;
	}

	boolean isBufferingPlaying() {
		return mCurrentState == STATE_BUFFERING_PLAYING;
	}

	boolean isCompleted() {
		return mCurrentState == STATE_COMPLETED;
	}

	boolean isError() {
		return mCurrentState == STATE_ERROR;
	}

	public int getCurrentState() {
		return mCurrentState;
	}

	/**
	 * Falls back to 0 while no core exists, so progress views can call this before play.
	 */
	int getBufferPercentage() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getBufferedPercentage();
		} else {
			return 0;
		}
	}

	/**
	 * The controller decides whether the press is consumed; with no controller the host handles
	 * it.
	 */
	public boolean onBackPressed() {
		if (mController == null) {
			return false;
		}
		return mController.onBackPressed();
	}

	/**
	 * Asks the preload listener, once per opened source, to start preloading when this player has
	 * focus, the core is prepared and a network is present. hasPreload is cleared again by
	 * openMediaPlayer and releasePlayer.
	 */
	void onTimerProgressChange() {
		// 缓冲充足或接近结尾时触发预加载
		if (ctPreloadListener != null && !hasPreload && isFocusPlayer() && mMediaPlayer != null && hasPrepared
				&& !CTVideoPlayerNetworkManger.isNoneNetwork()) {
			long totalDuration = mMediaPlayer.getDuration();
			// A zero duration gives no distance to the end, so the decision waits for a later
			// tick.
			if (totalDuration == 0) {
				return;
			}
			long bufferedPosition = mMediaPlayer.getBufferedPosition();
			long currentPosition = mMediaPlayer.getCurrentPosition();
			long preloadStartTimeSpace = CTVideoPlayerMCDConfig.getPreloadStartTimeSpace();
			// Skips while the buffer lead is short and both the buffer and the playhead are far
			// from the end, unless the source is a local path. With a space of 5000, duration
			// 60000, current 10000 and buffered 12000, the lead is 2000 and both distances to the
			// end exceed 5000, so it returns. With buffered 16000 the lead is 6000 and preload
			// starts. With current 57000 and buffered 58000 the end is near, so preload starts.
			if (bufferedPosition - currentPosition < preloadStartTimeSpace
					&& (totalDuration - bufferedPosition > preloadStartTimeSpace && totalDuration
					- currentPosition > preloadStartTimeSpace)
					&& (realLoadVideoSourceModel == null || !realLoadVideoSourceModel.isLocalPath)) {
				return;
			}
			// A false return from the listener leaves hasPreload false, so the next tick tries
			// again.
			hasPreload = ctPreloadListener.onStartPreload();
			if (hasPreload) {
				Map<String, Object> bizData = getLogBaseMap();
				bizData.put("duration", totalDuration);
				bizData.put("currentPosition", currentPosition);
				bizData.put("bufferedPosition", bufferedPosition);
				bizData.put("preloadStartTimeSpace", preloadStartTimeSpace);
				LogUtil.d("o_videoplayer_preload - " + bizData.toString());
			}
		}
	}

	boolean isPreparing() {
		return mCurrentState == STATE_PREPARING;
	}

	boolean isPrepared() {
		return mCurrentState == STATE_PREPARED;
	}

	/**
	 * Any exception, including one from a missing core, counts as not playing.
	 */
	boolean isMediaPlayerPlaying() {
		boolean ret;
		try {
			ret = mMediaPlayer.isPlaying();
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	boolean isPaused() {
		return mCurrentState == STATE_PAUSED;
	}

	/**
	 * True when playback looks stopped to the user: the paused state, a pending force-pause in any
	 * state, or completion.
	 */
	public boolean isPauseStateFroAnimal() {
		return isPaused() || isForcePauseStatus() || isCompleted();
	}

	public boolean isIsFullScreenEmbed() {
		return mIsFullScreenEmbed;
	}

	boolean isSupportRotateFullScreenEmbed() {
		return isSupportRotateFullScreenEmbed;
	}

	boolean isNoUnifiedMute() {
		return noUnifiedMute;
	}

	boolean isHorizontalWindow() {
		return mCurrentWindowMode == WINDOW_MODE_LANDSCAPE;
	}

	boolean getCurrentIsMute() {
		return mCurrentPlayerIsMute;
	}

	boolean isImmersionWindow() {
		return mCurrentWindowMode == WINDOW_MODE_IMMERSION;
	}

	boolean isToHorizontalModel() {
		return mWindowChangeMode == CTVideoPlayerModel.WindowChangeModeEnum.TO_HORIZONTAL;
	}

	boolean isToImmersionHorizontalModel() {
		return mWindowChangeMode == CTVideoPlayerModel.WindowChangeModeEnum.TO_IMMERSION_HORIZONTAL;
	}

	boolean isNotLooping() {
		return mIsNotLooping;
	}

	/**
	 * The new mute state is saved as the global default, and both listeners are told only after
	 * the change, so they see the new value.
	 */
	void onclickMuteBtn() {
		setVolumeMuteInner(!mCurrentPlayerIsMute, true);
		if (mCtVideoPlayerEvent != null) {
			mCtVideoPlayerEvent.onMuteBtnClick(mCurrentPlayerIsMute);
		}
		if (muteClickEvent != null) {
			muteClickEvent.onChanged(mCurrentPlayerIsMute);
		}
	}

	/**
	 * The controller icon and the optional global save are updated even without a usable player.
	 * With a player, the core volume becomes 0 or 1, and audio focus is checked again: it is
	 * requested only when the player is unmuted and not force-paused. onPrepared calls this again
	 * with saving off, so a mute chosen before preparing still reaches the core.
	 */
	void setVolumeMuteInner(boolean isMute, boolean isSaveGlobal) {
		mCurrentPlayerIsMute = isMute;
		if (mController != null) {
			mController.onVolumeChange(mCurrentPlayerIsMute);
		}
		if (isSaveGlobal) {
			CTVideoPlayerAudioManager.saveGlobaMuteStatus(isMute);
		}
		if (isPlayerUseable()) {
			if (mCurrentPlayerIsMute) {
				mMediaPlayer.setVolume(0, 0);
			} else {
				mMediaPlayer.setVolume(1, 1);
			}
			audioFocusChange(isForcePauseStatus());
		}
	}

	boolean isGlobalMute() {
		return CTVideoPlayerAudioManager.isGlobalMute();
	}

	/**
	 * Returns 0 while no core exists; playTimeLog and playFinishTimeLog treat 0 as nothing to log.
	 */
	long getDuration() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getDuration();
		} else {
			return 0;
		}
	}

	long getDurationRealTime() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getDurationRealTime();
		} else {
			return 0;
		}
	}

	/**
	 * Before the first frame the position is only stored in skipToPosition and applied once
	 * rendering starts.
	 */
	void seekTo(long msec) {
		seekToPosition(msec);
	}

	/**
	 * Resumes according to mCurrentState after clearing the force-pause flag. Without a usable
	 * player or controller nothing else happens, although the flag is cleared as soon as the
	 * player is usable.
	 */
	void restart() {
		if (!isPlayerUseable()) {
			return;
		}
		setIsForcePause(false);
		if (mController == null) {
			return;
		}
		// Clearing the background marker stops a pending foreground runnable from starting
		// playback a second time.
		markLastStateWhenBackstage = null;
		mController.setPlayIcon();
		LogUtil.d(TAG, "restart begin " + mCurrentState);
		// While preparing or prepared, only the loading view is shown; onPrepared and the
		// first-frame event carry on, and with forcePause now false they no longer pause.
		if (mCurrentState == STATE_PREPARING || mCurrentState == STATE_PREPARED) {
			mController.showLoading();
		} else if (mCurrentState == STATE_PAUSED) {
			setPalying();
		} else if (mCurrentState == STATE_BUFFERING_PLAYING) {
			// The core is started, but the state stays buffering until the buffering-end event
			// moves it to playing.
			mMediaPlayer.start();
			mCurrentState = STATE_BUFFERING_PLAYING;
			mController.onPlayStateChanged(mCurrentState);
		} else if (mCurrentState == STATE_COMPLETED) {
			// Completion restarts from the beginning: the core is reset, the controller is reset
			// and the retained surface is reused by openMediaPlayer.
			skipToPosition = 0;
			mMediaPlayer.reset();
			mController.reset(true, false);
			openMediaPlayer();
		} else if (mCurrentState == STATE_ERROR) {
			// After an error, playback resumes where it failed. If the first error happens at
			// 42000, lastErroPosition becomes 42000. If a retry fails again while the core reports
			// 0, skipToPosition falls back to 42000. skipToPositionWhenReady clears both once a
			// frame renders.
			skipToPosition = getCurrentPosition();
			if (skipToPosition == 0) {
				// 错误状态下CurrentPosition可能为0，使用上次记录的位置
				skipToPosition = lastErroPosition;
			} else {
				lastErroPosition = skipToPosition;
			}
			mMediaPlayer.reset();
			openMediaPlayer();
		} else {
			LogUtil.d(TAG, "VideoPlayer在mCurrentState == " + mCurrentState + "时不能调用restart()方法.");
		}
		LogUtil.d(TAG, "restart END " + mCurrentState + "  skipToPosition" + skipToPosition);
	}

	/**
	 * Used from the paused state, where the core can start at once and the state goes straight to
	 * playing without a buffering event.
	 */
	void setPalying() {
		if (!isPlayerUseable()) {
			return;
		}
		mMediaPlayer.start();
		mCurrentState = STATE_PLAYING;
		if (mController != null) {
			mController.onPlayStateChanged(mCurrentState);
		}
	}

	static final int STATE_ERROR = -1;
	static final int NETWORK_STATE_NOTE_NETWORK = -12;
	static final int NETWORK_STATE_NOTE_WIFI = -13;
	public static final int STATE_IDLE = 0;
	public static final int STATE_PREPARING = 1;
	public static final int STATE_PREPARED = 2;
	public static final int STATE_PLAYING = 3;
	public static final int STATE_PAUSED = 4;
	public static final int STATE_COMPLETED = 7;

	/**
	 * In embed mode mContainer sits inside this view; immersion and landscape show it in the
	 * activity's content view.
	 */
	public static final int WINDOW_MODE_EMBED = 20;

	public static final int WINDOW_MODE_IMMERSION = 21;

	public static final int WINDOW_MODE_LANDSCAPE = 22;

	private Context mContext;

	/**
	 * 播放器内核实例
	 */
	private AbstractPlayer mMediaPlayer;
	/**
	 * Recreated each time initMediaPlayer builds or borrows a core, with this view as its surface
	 * listener.
	 */
	private CTVideoPlayerTextureView2 mTextureView;
	// 移动网络提示在本实例中只显示一次
	private boolean hasShowWifiTipsThisInstance;
	/**
	 * Passed to CTVideoPlayerNetworkManger.needShowToast, together with the biz type, to decide
	 * whether the mobile-network tip may show again.
	 */
	private boolean mIsShowWifiTipsEveryTime;
	/**
	 * Set when the preload listener accepts; it limits preloading to once per opened source.
	 */
	private boolean hasPreload;
	/**
	 * Decides whether an error is retried silently or shown, and has its error count reset
	 * whenever the state reaches playing.
	 */
	private CTVideoPlayerErroRetryHelper mPlayerErroRetryHelper;
	private boolean mIsFullScreenEmbed;
	private CTVideoPlayerEvent mCtVideoPlayerEvent;
	/**
	 * Makes onVideoSizePresent fire once per setPlayerParams; it stays false while no event
	 * listener is set.
	 */
	private boolean hasCallbackVideoSize;
	// 控制全屏嵌入时是否响应重力感应旋转
	private boolean isSupportRotateFullScreenEmbed;
	private String mCoverImageUrl;
	private ImageView animalImageView;
	private CTVideoPlayerModel.ScalingModeInEmbedEnum mScalingModeInEmbed;
	private CTPreloadListener ctPreloadListener;

	public void setCTPreloadListener(CTPreloadListener preloadListener) {
		this.ctPreloadListener = preloadListener;
	}

	/**
	 * The user's intended pause, kept apart from mCurrentState. Events that start playback check
	 * it and pause again, and it is cleared only by play, restart, replay or by restoring the
	 * value saved at surface loss.
	 */
	private boolean forcePause;
	/**
	 * True between onPrepared and the next open or release; prepareBuffer seeks to 0 only when it
	 * is set.
	 */
	private boolean hasPrepared;
	private CTVideoPlayerViewController mController;
	protected OnVideoPlayerProgressChangedListener playerProgressChangedListener;
	private boolean mIsAutoLoopRetries;
	private boolean isSupportGSensor = true;
	private CTVideoPlayerSensorEvent ctVideoPlayerSensorEvent;
	/**
	 * Until this is set, seeks are stored in skipToPosition instead of going to the core.
	 */
	boolean hasRenderedFirstFrame;
	/**
	 * When set, each requestLayout also posts a manual measure and layout pass.
	 */
	private boolean isCRNView = false;
	/**
	 * Null until setIsLandscapeOrientation is called; the first full-screen-embed setup turns null
	 * into false, which selects the vertical style.
	 */
	private Boolean initOrientationLandscape = null;
	// 当surface被摧毁时，将当前是否是播放状态记下来，在surface重新被创建的时候，恢复原来的状态
	private Integer markLastStateWhenSurfaceDestroyed = null;
	/**
	 * The forcePause value at surface destruction, so a user pause survives the surface coming
	 * back.
	 */
	private Boolean markLastPauseStateWhenSurfaceDestroyed = null;
	/**
	 * The state at the first move to the background, forced to STATE_PAUSED if the user had
	 * paused. Later background calls don't overwrite it, and play, restart, switchToForeground and
	 * the foreground runnable clear it.
	 */
	private Integer markLastStateWhenBackstage = null;
	private RealLoadVideoSourceModel realLoadVideoSourceModel;
	private OnVideoPlayerLoadingShowListener mPlayerLoadingShowListener;
	private CTVideoPlayerMuteClickEvent muteClickEvent;
	/**
	 * Computed once in init from the hosting activity.
	 */
	boolean isDeviceSupportLandscape = true;
	private Map<String, Object> mLogExtra;
	/**
	 * pause() only calls the core while this is true, and the foreground runnable waits for it.
	 */
	private boolean mCurrentSurfaceTextureAvailable;
	private CTVideoPlayerNetworkManger mNetworkManger;
	private String mBiztype;
	private boolean mIsFocusPlayer = true;
	/**
	 * The furthest position reached, in the core's position unit. It is reset on each open, loop
	 * completion and release.
	 */
	private long maxPlayDuration = 0;
	// 播放视频段的真实开始时间
	private long videoStartTime = -1;
	/**
	 * Key for borrowing a core kept by CTVideoPlayerInstanceManager; an empty id always creates a
	 * new core.
	 */
	private String mVideoPlayerInstanceId;
	private VideoPlayerAttributeModel playerAttributeModel = null;
	private CTVideoPlayerSystemVolumeListenerHelper mSystemVolumeListenerHelper;
	/**
	 * Posted 500 after switchToForeground. It resumes only when the core, the controller and the
	 * surface are all ready and the state saved at background time was neither paused nor
	 * completed. If any of them is missing, the marker is kept and nothing plays.
	 */
	Runnable foregroundPlayDelayRunnable = new Runnable() {
		@Override
		public void run() {
			boolean needPlay = false;
			if (mMediaPlayer != null && mController != null && mCurrentSurfaceTextureAvailable) {
				if (markLastStateWhenBackstage != null) {
					if (markLastStateWhenBackstage != STATE_PAUSED
							&& markLastStateWhenBackstage != STATE_COMPLETED) {
						// 从后台回来的时候需要重新播放的标识
						needPlay = true;
					}
				}
				if (needPlay) {
					play();
				}
				markLastStateWhenBackstage = null;
			}
		}
	};

	public CTVideoPlayer(Context context) {
		this(context, null);
	}

	/**
	 * Builds the view tree at once; no player core exists until play or prepareBuffer runs.
	 */
	public CTVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	/**
	 * Layering: mContainer, with a black background and a fixed id, holds mContainerChild. That
	 * holds the background image at index 0, later the TextureView at index 1 and the controller
	 * above it. animalImageView is a hidden sibling of mContainer for the cover image.
	 */
	private void init() {
		floatingWindowHelper = new CTVideoPlayerFloatingWindowHelper(this);
		mPlayerErroRetryHelper = new CTVideoPlayerErroRetryHelper(this);
		mCTVideoPlayerPreRenderHelper = new CTVideoPlayerPreRenderHelper(this);
		CTVideoPlayerMCDConfig.initPlayerConfigModel();
		isDeviceSupportLandscape = CTVideoPlayerUtil.isSupportRequestedOrientation(CTVideoPlayerUtil
				.scanForActivity(mContext));
		mContainer = new FrameLayout(mContext);
		mContainer.setBackgroundResource(R.drawable.common_video_player_black_bg);
		// isContaineView looks up this id to find out whether the container is currently under
		// this view or under the activity content view.
		mContainer.setId(R.id.video_player_container_view_custid);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		this.addView(mContainer, layoutParams);
		mContainerChild = new FrameLayout(mContext);
		FrameLayout.LayoutParams childlayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		mContainer.addView(mContainerChild, childlayoutParams);
		ImageView img = new ImageView(mContext);
		img.setId(R.id.video_player_container_bgview_custid);
		img.setImageResource(R.drawable.common_video_player_black_bg);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		FrameLayout.LayoutParams imglayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		// Index 0 keeps the background below the TextureView, which initAddTextureView inserts at
		// index 1.
		mContainerChild.addView(img, 0, imglayoutParams);
		// Shown by code outside this view through getAnimalImageView; setAnimalImageViewBitmap
		// loads the cover image into it.
		animalImageView = new ImageView(getContext());
		LayoutParams aParams = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		animalImageView.setLayoutParams(aParams);
		animalImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		animalImageView.setVisibility(View.GONE);
		this.addView(animalImageView);
	}

	/**
	 * Only the focused player reports play length from completion or release.
	 */
	private void playTimeLogInner() {
		if (!(isFocusPlayer())) {
			return;
		}
		playTimeLog(null);
	}

	public void videoDragSpeedLog() {
		UBTLogUtil.logAction("c_platform_video_speed", getLogBaseMap());
	}

	public void videoDragBackoffLog() {
		UBTLogUtil.logAction("c_platform_video_backoff", getLogBaseMap());
	}

	public void loglandscape() {
		UBTLogUtil.logAction("c_platform_video_landscape", getLogBaseMap());
	}

	/**
	 * Does nothing if a core exists. Otherwise it first tries the shared instance for
	 * mVideoPlayerInstanceId, creates a new core only if none was found, then builds a fresh
	 * TextureView. keepVideoState acts only for a borrowed core.
	 */
	private void initMediaPlayer() {
		if (mMediaPlayer == null) {
			initPlayerInstanceAttribute();
			if (mMediaPlayer == null) {
				mMediaPlayer = new ExoMediaPlayer(getContext(), this);
			}
			initAddTextureView();

			keepVideoState();
		}
	}

	/**
	 * Copies a borrowed core's progress into this view's state and keeps it running. The prepared
	 * flag is applied first and may be replaced by a state from the playback code. Each recognized
	 * code sets a state and calls start, and any other code goes through restart(), which picks
	 * its branch from mCurrentState. mController must already exist, which setPlayerParams
	 * ensures.
	 */
	private void keepVideoState() {
		if (mMediaPlayer == null || playerAttributeModel == null) {
			return;
		}
		if (mMediaPlayer.getMediaPlayerStatusDataModel().isPrepared) {
			mCurrentState = STATE_PREPARED;
			mController.onPlayStateChanged(mCurrentState);
		}
		if (mMediaPlayer.getPlaybackState() == 2) {
			mCurrentState = STATE_BUFFERING_PLAYING;
			mController.onPlayStateChanged(mCurrentState);
			mMediaPlayer.start();
		} else if (mMediaPlayer.getPlaybackState() == 3) {
			mCurrentState = STATE_PLAYING;
			mController.onPlayStateChanged(mCurrentState);
			mMediaPlayer.start();
		} else if (mMediaPlayer.getPlaybackState() == 1) {
			mCurrentState = STATE_PREPARING;
			mController.onPlayStateChanged(mCurrentState);
			mMediaPlayer.start();
		} else {
			restart();
		}
	}

	private final String TAG = CTVideoPlayer.class.getName();

	/**
	 * Null when the context leads to no activity; every window-mode change then returns false.
	 */
	private ViewGroup getContentView() {
		Activity activity = CTVideoPlayerUtil.scanForActivity(mContext);
		if (activity == null) {
			return null;
		}
		return (ViewGroup) activity.findViewById(android.R.id.content);
	}

	/**
	 * A padding of 0 does nothing. A left padding is applied only when isClear is set and the
	 * decor view is no wider than the content view; otherwise the padding is cleared. Any
	 * exception, including a missing activity, is ignored.
	 */
	void setContainerPadding(boolean isClear, int padding) {
		if (padding == 0) {
			return;
		}
		Activity activity = CTVideoPlayerUtil.scanForActivity(mContext);
		try {
			if (activity.getWindow().getDecorView().getWidth() <= getContentView().getWidth() && isClear) {
				mContainerChild.setPadding(padding, 0, 0, 0);
			} else {
				mContainerChild.setPadding(0, 0, 0, 0);
			}
		} catch (Exception e) {
			// @ignoreError
		}
	}

	/**
	 * Searches the group's whole subtree, so it also finds the container when it is nested deeper.
	 */
	private boolean isContaineView(ViewGroup containerViewGroup) {
		return containerViewGroup.findViewById(R.id.video_player_container_view_custid) != null;
	}

	/**
	 * Passing true blocks the embed-to-landscape jump for TO_HORIZONTAL players that are not
	 * full-screen embed, so sensor rotation alone doesn't take such a player to landscape.
	 */
	boolean enterHorizontalWindow() {
		return enterHorizontalWindowAction(true);
	}

	/**
	 * Moves to landscape in one of two ways. If the container is still under this view, it is
	 * reparented into the content view. If it is already there, as in immersion or full-screen
	 * embed, only its layout params are reset. Both ways request landscape orientation, set the
	 * mode and tell the controller with 3. Returns whether the mode changed.
	 */
	@SuppressLint("SourceLockedOrientationActivity")
	boolean enterHorizontalWindowAction(boolean ignoreWindowChangeMode) {
		if (mContainer == null || mController == null) {
			return false;
		}
		if (mCurrentWindowMode == WINDOW_MODE_EMBED && !mIsFullScreenEmbed && ignoreWindowChangeMode
				&& mWindowChangeMode == CTVideoPlayerModel.WindowChangeModeEnum.TO_HORIZONTAL) {
			return false;
		}
		// A TO_IMMERSION_HORIZONTAL player must pass through immersion first, whatever the flag
		// says.
		if (mCurrentWindowMode == WINDOW_MODE_EMBED && !mIsFullScreenEmbed
				&& mWindowChangeMode == CTVideoPlayerModel.WindowChangeModeEnum.TO_IMMERSION_HORIZONTAL) {
			return false;
		}
		// Already landscape: nothing to do, and false tells the caller no change happened.
		if (mCurrentWindowMode == WINDOW_MODE_LANDSCAPE) {
			return false;
		}
		ViewGroup contentView = getContentView();
		if (contentView == null) {
			return false;
		}
		if (isContaineView(this)) {
			CTVideoPlayerUtil.setRequestedOrientation(mContext, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			this.removeView(mContainer);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			contentView.addView(mContainer, params);
			resetLayout();
			mCurrentWindowMode = WINDOW_MODE_LANDSCAPE;
			mController.onPlayWindowModeChanged(3, true);
			windowModeChangedCallback();
			return true;
		} else if (isContaineView(contentView)) {
			CTVideoPlayerUtil.setRequestedOrientation(mContext, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);

			mContainer.setLayoutParams(params);
			resetLayout();
			mCurrentWindowMode = WINDOW_MODE_LANDSCAPE;
			mController.onPlayWindowModeChanged(3, true);
			windowModeChangedCallback();
			return true;
		}
		return false;
	}

	@SuppressLint("SourceLockedOrientationActivity")
	boolean exitHorizontalWindow() {
		if (mContainer == null || mController == null) {
			return false;
		}
		if (mCurrentWindowMode != WINDOW_MODE_LANDSCAPE) {
			return false;
		}
		if (mWindowChangeMode == CTVideoPlayerModel.WindowChangeModeEnum.TO_HORIZONTAL) {

			// Orientation is requested before the content-view check, so portrait is asked for
			// even when the move then fails.
			CTVideoPlayerUtil.setRequestedOrientation(mContext, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			ViewGroup contentView = getContentView();
			if (contentView == null) {
				return false;
			}
			contentView.removeView(mContainer);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			this.addView(mContainer, params);
			resetLayout();
			mCurrentWindowMode = WINDOW_MODE_EMBED;
			mController.onPlayWindowModeChanged(1, true);
			windowModeChangedCallback();
			return true;
		} else if (mWindowChangeMode == CTVideoPlayerModel.WindowChangeModeEnum.TO_IMMERSION_HORIZONTAL) {
			CTVideoPlayerUtil.setRequestedOrientation(mContext, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			resetLayout();
			mCurrentWindowMode = WINDOW_MODE_IMMERSION;
			mController.onPlayWindowModeChanged(2, true);
			windowModeChangedCallback();
			return true;
		}
		return false;
	}

	/**
	 * Allowed only from embed mode with TO_IMMERSION_HORIZONTAL; it keeps portrait, moves the
	 * container into the content view and logs a full-screen event.
	 */
	@SuppressLint("SourceLockedOrientationActivity")
	boolean enterImmersionWindow() {
		if (mContainer == null || mController == null) {
			return false;
		}
		if (mCurrentWindowMode != WINDOW_MODE_EMBED) {
			return false;
		}
		if (mWindowChangeMode != CTVideoPlayerModel.WindowChangeModeEnum.TO_IMMERSION_HORIZONTAL) {
			return false;
		}
		CTVideoPlayerUtil.setRequestedOrientation(mContext, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.removeView(mContainer);
		ViewGroup contentView = getContentView();
		if (contentView == null) {
			return false;
		}
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		contentView.addView(mContainer, params1);
		resetLayout();
		mCurrentWindowMode = WINDOW_MODE_IMMERSION;
		mController.onPlayWindowModeChanged(2, false);
		fullscreenLog();
		windowModeChangedCallback();
		return true;
	}

	/**
	 * Undoes enterImmersionWindow by moving the container back under this view; it is not reached
	 * from landscape until exitHorizontalWindow has turned landscape into immersion.
	 */
	boolean exitImmersionWindow() {
		if (mContainer == null || mController == null) {
			return false;
		}
		if (mCurrentWindowMode != WINDOW_MODE_IMMERSION) {
			return false;
		}
		if (mWindowChangeMode != CTVideoPlayerModel.WindowChangeModeEnum.TO_IMMERSION_HORIZONTAL) {
			return false;
		}
		ViewGroup contentView = getContentView();
		if (contentView == null) {
			return false;
		}
		contentView.removeView(mContainer);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		this.addView(mContainer, params);
		resetLayout();
		mCurrentWindowMode = WINDOW_MODE_EMBED;
		mController.onPlayWindowModeChanged(1, false);
		windowModeChangedCallback();
		return true;
	}

	/**
	 * Landscape entries are logged. Listeners receive "embed", "immersion" or "landscape" only
	 * when the mode is one of the three known constants.
	 */
	private void windowModeChangedCallback() {
		if (mCurrentWindowMode == WINDOW_MODE_LANDSCAPE) {
			loglandscape();
		}
		if (mCtVideoPlayerEvent != null) {
			String mode = null;
			if (mCurrentWindowMode == WINDOW_MODE_EMBED) {
				mode = "embed";
			} else if (mCurrentWindowMode == WINDOW_MODE_IMMERSION) {
				mode = "immersion";
			} else if (mCurrentWindowMode == WINDOW_MODE_LANDSCAPE) {
				mode = "landscape";
			}
			if (mode != null) {
				mCtVideoPlayerEvent.onWindowModeChanged(mode);
			}
		}
	}

	private void resetLayout() {
		// ignore
	}

	/**
	 * "fullpage" when hosted by CTVideoPlayerActivity, "embed" for an embedded player that is not
	 * full-screen embed, and "fullview" for everything else.
	 */
	String getLogMode() {
		String mode;
		Activity activity = CTVideoPlayerUtil.scanForActivity(mContext);
		if (activity != null && activity instanceof CTVideoPlayerActivity) {
			mode = "fullpage";
		} else if (mCurrentWindowMode == WINDOW_MODE_EMBED && !mIsFullScreenEmbed) {
			mode = "embed";
		} else {
			mode = "fullview";
		}
		return mode;
	}

	@Override
	public Map<String, Object> getLogBaseMap() {
		Map<String, Object> map = new HashMap<>();
		map.put("mode", getLogMode());
		if (mLogExtra != null) {
			map.putAll(mLogExtra);
		}
		map.put("url", mVideoUrl);
		if (realLoadVideoSourceModel != null) {
			map.put("realLoadLoadUrl", realLoadVideoSourceModel.relLoadUrl);
			map.put("isLocalPath", realLoadVideoSourceModel.isLocalPath);
		}
		map.put("biztype", mBiztype);
		map.put("video_state", mCurrentState);
		map.put("screen", mCurrentWindowMode == WINDOW_MODE_LANDSCAPE ? "landscape" : "vertical");
		map.put("autoplay", mIsNotLooping ? "N" : "Y");
		map.put("isFocusPlayer", isFocusPlayer());
		return map;
	}

	private void fullscreenLog() {
		UBTLogUtil.logAction("c_platform_video_fullscreen", getLogBaseMap());
	}

	/**
	 * Caller entries are added last, so they override base keys with the same name.
	 */
	public void callVideoPlayerLog(Map<String, Object> extMap) {
		Map<String, Object> bizData = getLogBaseMap();
		if (extMap != null) {
			bizData.putAll(extMap);
		}
		UBTLogUtil.logTrace("o_platform_video_call", bizData);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		try {
			super.dispatchDraw(canvas);
		} catch (Exception e) {
			Map<String, Object> map = new HashMap<>();
			map.put("msg", e.getMessage());
			UBTLogUtil.logDevTrace("c_platform_video_dispatchdraw_erro", map);
		}
	}

	/**
	 * From landscape the exits are chained: exitHorizontalWindow may end in immersion for
	 * TO_IMMERSION_HORIZONTAL players, and exitImmersionWindow then finishes the move to embed;
	 * for other modes the second call returns false.
	 */
	public void enterEmbedMode() {
		if (mController != null && !mIsFullScreenEmbed) {
			if (isEmbedWindow()) {
				return;
			}
			if (isImmersionWindow()) {
				exitImmersionWindow();
			} else if (isHorizontalWindow()) {
				exitHorizontalWindow();
				exitImmersionWindow();
			}
		}
	}

	public void onGalleryViewSelectedResetState() {
		if (mController != null) {
			mController.onViewSelectedResetState();
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		// ignore
	}

	/**
	 * Core and TextureView are created together in initMediaPlayer, but only the core is cleared
	 * on release, so the core is the reference that decides usability after teardown.
	 */
	public boolean isPlayerUseable() {
		if (mTextureView == null || mMediaPlayer == null) {
			return false;
		}
		return true;
	}

	/**
	 * A value of 0 or more switches playTimeLog to report this start and the current position
	 * instead of the maximum reached.
	 */
	public void recordVideoStartTime(long startTime) {
		this.videoStartTime = startTime;
	}

	/**
	 * Builds the play-length event. Model extras are added, then caller extras override them, and
	 * times are given as whole units of 1000. With a recorded start of 12000 and position 30500 it
	 * logs start 12 and play 30; without one it logs start 0 and the maximum reached. The start
	 * time is cleared afterwards, so each recorded start is used by only one log.
	 */
	public void playTimeLog(Map<String, Object> extMap) {
		if (mController == null) {
			return;
		}
		if (!isPlayerUseable()) {
			return;
		}
		long duration = getDuration();
		if (duration == 0) {
			return;
		}
		Map<String, Object> fData = getLogBaseMap();
		if (mVideoLengthUBTExtra != null && mVideoLengthUBTExtra.size() > 0) {
			for (String key : mVideoLengthUBTExtra.keySet()) {
				fData.put(key, mVideoLengthUBTExtra.get(key));
			}
		}
		if (extMap != null) {
			fData.putAll(extMap);
		}
		fData.put("total_duration", duration / 1000);

		if (videoStartTime >= 0) {
			fData.put("start_duration", videoStartTime / 1000);
			fData.put("play_duration", getCurrentPosition() / 1000);
		} else {
			fData.put("start_duration", 0);
			fData.put("play_duration", maxPlayDuration / 1000);
		}
		if (mVideoUBTWithOption != null) {
			UBTLogUtil.logTraceWithOption("o_platform_video_length", fData, mVideoUBTWithOption);
		} else {
			UBTLogUtil.logTrace("o_platform_video_length", fData);
		}
		videoStartTime = -1;
	}

	/**
	 * Logged on completion, with the play duration equal to the total.
	 */
	private void playFinishTimeLog() {
		if (mController == null) {
			return;
		}
		if (!isPlayerUseable()) {
			return;
		}
		long duration = getDuration();
		if (duration == 0) {
			return;
		}
		Map<String, Object> fData = getLogBaseMap();
		fData.put("total_duration", duration / 1000);
		fData.put("play_duration", duration / 1000);
		UBTLogUtil.logTrace("o_platform_video_length_finish", fData);
	}

	/**
	 * Applies a model only while no core exists. It replaces the controller with the style's view,
	 * and the simple and bare styles turn off sensor rotation. The controller gets window mode 3
	 * for a landscape full-screen embed, 2 for a vertical one and 1 otherwise. The view's own
	 * state is always reset to idle in embed mode, and sensors are registered at the end.
	 */
	public void setPlayerParams(CTVideoPlayerModel model) {
		if (mMediaPlayer != null) {
			return;
		}
		if (model == null) {
			return;
		}
		maxPlayDuration = 0;
		hasCallbackVideoSize = false;
		mPlayerErroRetryHelper.resetLogErro();
		if (mController != null) {
			// The old controller is removed so repeated calls don't stack controller views.
			mContainerChild.removeView(mController);
		}
		playerControlStyle = model.getPlayerControlStyle();
		if (playerControlStyle == CTVideoPlayerModel.PlayerControlStyleEnum.CONTROL_STYLE_SIMPLE) {
			mController = new CTVideoPlayerSimpleView(mContext);
			isSupportGSensor = false;
		} else if (playerControlStyle == CTVideoPlayerModel.PlayerControlStyleEnum.CONTROL_STYLE_BARE) {
			mController = new CTVideoPlayerBareView(mContext);
			isSupportGSensor = false;
		} else {
			mController = new CTVideoPlayerView(mContext);
		}
		FrameLayout.LayoutParams controller = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		mContainerChild.addView(mController, controller);
		mController.setVideoPlayer(this);
		int windowMode;
		mIsFullScreenEmbed = model.isFullScreenEmbed();
		if (mIsFullScreenEmbed) {
			// A null orientation is fixed to false once, so later calls keep whatever was set
			// before.
			if (initOrientationLandscape == null) {
				initOrientationLandscape = false;
			}
			if (initOrientationLandscape) {
				windowMode = 3;
			} else {
				windowMode = 2;
			}
		} else {
			windowMode = 1;
		}
		initParams(model, windowMode);
		setAnimalImageViewBitmap();
		mController.setViewData(model);
		mController.onPlayWindowModeChanged(windowMode, false);
		mController.reset(false, false);
		// Whatever style the controller was given, this view's own window mode starts as embed;
		// full-screen embed is tracked only by mIsFullScreenEmbed.
		mCurrentState = STATE_IDLE;
		mController.onPlayStateChanged(mCurrentState);
		mCurrentWindowMode = WINDOW_MODE_EMBED;
		windowModeChangedCallback();
		callVideoPlayerLog(null);
		registerSensorEventListener();
	}

	private boolean mIsNotLooping;
	private String mVideoUrl;
	private CTVideoPlayerModel.WindowChangeModeEnum mWindowChangeMode;
	private long skipToPosition;
	private Surface mSurface;
	private SurfaceTexture mSurfaceTexture;
	private FrameLayout mContainer;
	private FrameLayout mContainerChild;

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		// ignore
	}

	public ImageView getAnimalImageView() {
		return animalImageView;
	}

	/**
	 * Saves the state and the user's pause intent for onSurfaceTextureAvailable. It pauses only
	 * from playing, paused, completed or error, since pause acts on the core only when playing.
	 * The force-pause flag is raised so events during the gap don't resume playback. Returning
	 * false while a SurfaceTexture is kept tells TextureView not to release it, so it can be
	 * attached again.
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		markLastStateWhenSurfaceDestroyed = mCurrentState;
		markLastPauseStateWhenSurfaceDestroyed = isForcePauseStatus();// 标记SurfaceDestroyed之前用户是否手动暂停
		if (mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING && mCurrentState != STATE_PREPARED && mCurrentState != STATE_BUFFERING_PLAYING) {
			pause(false);
		}
		if (mCurrentState != STATE_IDLE) {
			setIsForcePause(true);
		}
		if (mController != null) {
			mController.setPauseIcon();
		}
		mCurrentSurfaceTextureAvailable = false;
		return mSurfaceTexture == null;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		if (!isPlayerUseable()) {
			return;
		}
		if (playerAttributeModel != null && mMediaPlayer.getPlaybackState() != 1) {
			mSurfaceTexture = surfaceTexture;
			mSurface = new Surface(surfaceTexture);
			mMediaPlayer.setSurface(mSurface);
		} else {
			if (mSurfaceTexture == null) {
				mSurfaceTexture = surfaceTexture;
				openMediaPlayer();
			} else {
				try {
					// Some devices get a new Surface for the new texture; the others give the kept
					// texture back to the view, so the last frame stays.
					if (CTVideoPlayerUtil.needHandleMobile()) {
						mSurface = new Surface(surfaceTexture);
						mMediaPlayer.setSurface(mSurface);
						mTextureView.requestLayout();
					} else {
						mTextureView.setSurfaceTexture(mSurfaceTexture);
					}
					if (markLastStateWhenSurfaceDestroyed != null && !markLastPauseStateWhenSurfaceDestroyed
							&& markLastStateWhenSurfaceDestroyed != STATE_PAUSED
							&& mCurrentState != STATE_COMPLETED && mCurrentState != STATE_ERROR) {
						markLastStateWhenSurfaceDestroyed = null;
						play();
					} else if (markLastPauseStateWhenSurfaceDestroyed != null) {
						setIsForcePause(markLastPauseStateWhenSurfaceDestroyed);
						if (!markLastPauseStateWhenSurfaceDestroyed && mController != null && mCurrentState != STATE_COMPLETED && mCurrentState != STATE_ERROR) {
							mController.setPlayIcon();
						}
					}
				} catch (Exception e) {
					LogUtil.e(TAG, "onSurfaceTextureAvailable  Exception mVideoUrl = " + mVideoUrl + e.getClass() + e.getMessage(), e);
				}
			}
		}

		// Marks the surface ready for pause() and the foreground runnable; the destroy marker is
		// cleared so it applies only once.
		mCurrentSurfaceTextureAvailable = true;
		markLastStateWhenSurfaceDestroyed = null;
	}

	/**
	 * Starts loading mVideoUrl and clears the per-source flags first, so preload, first frame and
	 * maximum position restart from scratch. An empty URL goes straight to error. The Surface is
	 * built once from the kept texture and reused on reopen. The real source chosen by
	 * setDataSource is kept for log maps. Any exception here ends in STATE_ERROR.
	 */
	private void openMediaPlayer() {
		if (!isPlayerUseable()) {
			return;
		}
		hasPrepared = false;
		hasRenderedFirstFrame = false;
		hasPreload = false;
		maxPlayDuration = 0;
		innerSetKeepScreenOn(true);
		if (TextUtils.isEmpty(mVideoUrl)) {
			mCurrentState = STATE_ERROR;
			if (mController != null) {
				mController.onPlayStateChanged(mCurrentState);
			}
			UBTLogUtil.logDevTrace("o_videoplayer_videourl_empty", getLogBaseMap());
			return;
		}
		mMediaPlayer.addPlayerEventListener(mPlayerEventListener);
		mCTVideoPlayerPreRenderHelper.resetContinueCache(mVideoUrl);
		try {
			mMediaPlayer.setLooping(!mIsNotLooping);
			if (mSurface == null) {
				mSurface = new Surface(mSurfaceTexture);
			}
			// The cache type decides whether the online cache is used; the returned model tells
			// logs the URL actually loaded and whether it is local.
			realLoadVideoSourceModel = mMediaPlayer.setDataSource(mVideoUrl, mCacheTypeEnum == CTVideoPlayerModel.CacheTypeEnum.ONLINE_CACHE, new HashMap<>());
			mMediaPlayer.setSurface(mSurface);
			mMediaPlayer.prepareAsync();
			int preState = mCurrentState;
			mCurrentState = STATE_PREPARING;
			if (mController != null) {
				mController.onPlayStateChanged(mCurrentState);
				// Only a reopen after an error with a resume position hides the cover image; a
				// first open keeps it until playback updates the view.
				if (preState == STATE_ERROR && skipToPosition > 0) {
					mController.hideCoverImageIv();
				}
			}
			LogUtil.d(TAG, "openMediaPlayer success" + mCurrentState);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, "openMediaPlayer  Exception mVideoUrl = " + mVideoUrl + e.getClass() + e.getMessage(), e);
			Map<String, Object> map = getLogBaseMap();
            map.put("msg", e.getClass() + e.toString());
            map.put("err_stackTrace", ThreadUtils.getStackTraceString(e.getStackTrace()));
            UBTLogUtil.logDevTrace("o_player_openMediaPlayer_erro", map);
			mCurrentState = STATE_ERROR;
			if (mController != null) {
				mController.onPlayStateChanged(mCurrentState);
			}
		}
	}

	/**
	 * Paused, completed and error states drop keep-screen-on under the default or null type.
	 * Active states keep the screen on unless the user paused. Idle leaves the setting as it is.
	 * playerStateChangedCallback calls this on each reported change.
	 */
	public void setKeepScreenOnType(CTVideoPlayerModel.KeepScreenOnType keepScreenOnType) {
		this.mKeepScreenOnType = keepScreenOnType;
		switch (mCurrentState) {
			case STATE_PAUSED:
			case STATE_COMPLETED:
			case STATE_ERROR:
				cancelKeepScreenOnByConfig();
				break;
			case STATE_PREPARING:
			case STATE_PREPARED:
			case STATE_BUFFERING_PLAYING:
			case STATE_PLAYING:
				if (!isForcePauseStatus()) {
					innerSetKeepScreenOn(true);
				}
				break;
		}
	}

	private void cancelKeepScreenOnByConfig() {
		// Any non-default type keeps the screen on through pauses and completion.
		if (mKeepScreenOnType == null || mKeepScreenOnType == CTVideoPlayerModel.KeepScreenOnType.KEEP_SCREEN_ON_DEFAULT) {
			innerSetKeepScreenOn(false);
		}
	}

	private int mCurrentState = STATE_IDLE;
	private int mCurrentWindowMode = WINDOW_MODE_EMBED;
	/**
	 * The position at the last error, used when the core reports 0 on a retry; cleared after a
	 * successful resume.
	 */
	private long lastErroPosition;
	private CTVideoPlayerFloatingWindowHelper floatingWindowHelper;
	/**
	 * Set by each core seek and cleared when buffering ends, so a stall caused by seeking isn't
	 * reported as a buffering metric.
	 */
	boolean isFromSeek = false;
	private CTVideoPlayerViewTouchEvent viewTouchEvent;

	public void ignoreTipsPlay() {
		play();
	}

	private void logBuffer() {
		// ignore
	}

	/**
	 * Registered on the core in each openMediaPlayer call and removed all at once in
	 * releasePlayer.
	 */
	private AbstractPlayer.PlayerEventListener mPlayerEventListener = new AbstractPlayer.PlayerEventListener() {

		// Starts the core even when force-paused; the first-frame handler then pauses it, so
		// prepareBuffer still shows a frame. The mute state is applied again without saving it
		// globally.
		@Override
		public void onPrepared() {
			if (!(mController == null)) {
				if (!isPlayerUseable()) {
					return;
				}
				hasPrepared = true;
				mCurrentState = STATE_PREPARED;
				mController.onPlayStateChanged(mCurrentState);
				LogUtil.d(TAG, "onPrepared ——> STATE_PREPARED");
				mMediaPlayer.start();
				setVolumeMuteInner(mCurrentPlayerIsMute, false);
			}
		}

		// With looping on, the state stays as it was while the event, the length logs and the
		// progress update still run once per loop. maxPlayDuration is set to the full duration so
		// the log reports the whole play, then reset so the next loop starts counting from 0.
		@Override
		public void onCompletion() {
			if (!isPlayerUseable()) {
				return;
			}
			if (mController != null) {
				long completionPosition = getDuration();
				maxPlayDuration = completionPosition;
				LogUtil.d(TAG, "onCompletion ——> STATE_COMPLETED");
				if (mIsNotLooping) {
					mCurrentState = STATE_COMPLETED;
					mController.onPlayStateChanged(mCurrentState);
				}
				if (mCtVideoPlayerEvent != null) {
					mCtVideoPlayerEvent.onPlayCompletedOnce();
				}
				cancelKeepScreenOnByConfig();
				playTimeLogInner();
				playFinishTimeLog();
				maxPlayDuration = 0;
				mController.setProgress(completionPosition);
			}
		}

		// mCurrentState becomes STATE_ERROR before the retry helper is asked. When it keeps
		// retrying, the controller isn't told, so no error UI shows during silent retries.
		@Override
		public void onError(int what, final int extra, String info) {
			if (!isPlayerUseable()) {
				return;
			}
			if (mController != null) {
				mCurrentState = STATE_ERROR;
				boolean isContinueRetry = mPlayerErroRetryHelper.needContinueRetryWhenErro(info, mVideoUrl);
				if ((mCurrentState == STATE_PREPARING || mCurrentState == STATE_IDLE) && what == -38) {
					if (!CTVideoPlayerNetworkManger.isNoneNetwork()) {
						return;
					}
				}
				if (!isContinueRetry) {
					mController.onPlayStateChanged(mCurrentState);
				}
			}
		}

		@Override
		public void onInfo(int what, int extra) {
			if (!isPlayerUseable()) {
				return;
			}
			handleOnInfo(what, extra);
		}

		// The texture is adapted on every size report; the listener is told only once per
		// setPlayerParams.
		@Override
		public void onVideoSizeChanged(int videoWidth, int videoHeight) {
			if (!isPlayerUseable()) {
				return;
			}
			mTextureView.adaptVideoSize(videoWidth, videoHeight);
			LogUtil.d(TAG, "onVideoSizeChanged ——> width：" + videoWidth + "， height：" + videoHeight + " TimeMillis = " + System.currentTimeMillis());
			if (!hasCallbackVideoSize) {
				// 接口回掉进行自适应
				if (mCtVideoPlayerEvent != null) {
					hasCallbackVideoSize = true;
					mCtVideoPlayerEvent.onVideoSizePresent(videoWidth, videoHeight);
				}
			}
		}
	};

	/**
	 * On the first rendered frame the state becomes playing. If the user had paused, as
	 * prepareBuffer does, the core pauses at once on that frame and stops loading cache. Then any
	 * deferred seek runs.
	 */
	private void handleOnInfo(int what, int extra) {
		LogUtil.d(TAG, "onInfo   wha = " + what + " extra=" + extra);
		if (what == 3) {
			LogUtil.d(TAG, "onInfo ——> MEDIA_INFO_VIDEO_RENDERING_START：STATE_PLAYING TimeMillis = " + System.currentTimeMillis());
			hasRenderedFirstFrame = true;
			mCurrentState = STATE_PLAYING;
			if (mController != null) {
				mController.onPlayStateChanged(mCurrentState);
				if (isForcePauseStatus()) {
					nativePause();
					mCurrentState = STATE_PAUSED;
					mController.onPlayStateChanged(STATE_PAUSED);
					mCTVideoPlayerPreRenderHelper.stopLoadCache(playerControlStyle, mVideoUrl);
				}
			}
			skipToPositionWhenReady();
		} else if (what == 701) {
			// Stall timing starts only after the first frame, so the start-up load isn't counted
			// as buffering.
			if (hasRenderedFirstFrame) {
				logBuffer();
				startBufferTimestamp = System.currentTimeMillis();
			}
			mCurrentState = STATE_BUFFERING_PLAYING;
			LogUtil.d(TAG, "onInfo ——> MEDIA_INFO_BUFFERING_START：STATE_BUFFERING_PLAYING");
			if (mController != null) {
				mController.onPlayStateChanged(mCurrentState);
			}
		} else if (what == 702) {
			logBufferEndTime();

			// Buffering ends in the pause the user asked for or in playing. Cache loading stops
			// only for a player without focus, and not under the async-read test config.
			if (isForcePauseStatus()) {
				nativePause();
				mCurrentState = STATE_PAUSED;
				if (mController != null) {
					mController.onPlayStateChanged(STATE_PAUSED);
				}
				if (!isFocusPlayer() && !CTVideoPlayerMCDConfig.isVideoCacheReadSourceAsyncTest()) {
					mCTVideoPlayerPreRenderHelper.stopLoadCache(playerControlStyle, mVideoUrl);
				}
			} else {
				mCurrentState = STATE_PLAYING;
				if (mController != null) {
					mController.onPlayStateChanged(STATE_PLAYING);
				}
			}
			LogUtil.d(TAG, "onInfo ——> MEDIA_INFO_BUFFERING_END： STATE_PLAYING");
		} else if (what == 10001) {
			// The extra is logged as an unapplied rotation only when positive.
			if (extra > 0) {
				Map<String, Object> logBaseMap = getLogBaseMap();
				logBaseMap.put("unappliedRotationDegrees", extra);
				UBTLogUtil.logDevTrace("c_platform_video_rotation_changed", logBaseMap);
			}
		}
	}

	public long getBufferedPosition() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getBufferedPosition();
		} else {
			return 0;
		}
	}

	/**
	 * Called after the first frame, when hasRenderedFirstFrame is already true, so seekTo goes to
	 * the core. Both stored positions are cleared so a later restart doesn't seek again.
	 */
	private void skipToPositionWhenReady() {
		if (skipToPosition > 0) {
			seekTo(skipToPosition);
			mController.setProgress(skipToPosition);
			skipToPosition = 0;
			lastErroPosition = 0;
		}
	}

	private void nativePause() {
		if (!isPlayerUseable()) {
			return;
		}
		mMediaPlayer.pause();
	}

	/**
	 * Measures and lays out this view at its current width and height with exact specs, then
	 * places it with padding and offset added.
	 */
	private final Runnable measureAndLayout = new Runnable() {

		@Override
		public void run() {
			int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
			int heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
			if (widthSpec <= 0 || heightSpec <= 0) {
				return;
			}
			measure(widthSpec, heightSpec);
			layout(getPaddingLeft() + getLeft(), getPaddingTop() + getTop(), getWidth() + getPaddingLeft() + getLeft(),
					getHeight() + getPaddingTop() + getTop());
		}
	};

	/**
	 * With isCRNView set, measureAndLayout is also posted to run on a later turn of the message
	 * loop after the normal request.
	 */
	@Override
	public void requestLayout() {
		super.requestLayout();
		if (isCRNView) {
			post(measureAndLayout);
		}
	}

	private long startBufferTimestamp;

	/**
	 * Logs the stall length in units of 1000 when a first frame exists, the player has focus,
	 * isn't user-paused and the stall didn't come from a seek; a 2500 gap gives 2.5. Timestamp and
	 * seek flag are always cleared.
	 */
	private void logBufferEndTime() {
		if (hasRenderedFirstFrame && isFocusPlayer() && !isForcePauseStatus() && isPlayerUseable()) {
			if (startBufferTimestamp > 0 && !isFromSeek) {
				Map<String, Object> bizData = getLogBaseMap();
				UBTLogUtil.logMetric("o_bbz_video_player_buffer", (System.currentTimeMillis() - startBufferTimestamp) / 1000.0, bizData);
			}
		}
		startBufferTimestamp = 0;
		isFromSeek = false;
	}

	/**
	 * Local files skip the receiver. Only one receiver is registered per player, and releasePlayer
	 * unregisters it.
	 */
	void registerNetWorkState() {
		if (CTVideoPlayerUtil.isLocalFile(mVideoUrl)) {
			return;
		}
		if (mNetworkManger == null) {
			mNetworkManger = new CTVideoPlayerNetworkManger();
			mNetworkManger.registerReceiver(new CTVideoPlayerNetworkManger.NetWorkChangListener() {
				@Override
				public void onNetWorkChangeTo4g() {
					netWorkChangeTo4gToast(false);
					Map<String, Object> bizData = new HashMap<>();
					bizData.put("mode", getLogMode());
					UBTLogUtil.logAction("c_platform_video_network_change", bizData);
				}
			});
		}
	}

	/**
	 * Returns false only without a controller, which keeps play from creating a core. Network type
	 * 0 returns at once. Type 1 may show the mobile-network tip once per instance when the network
	 * manager allows it and records that it was shown. Every other case still returns true.
	 */
	private boolean isNetworkUsable() {
		if (mController == null) {
			return false;
		}
		if (CTVideoPlayerUtil.isLocalFile(mVideoUrl)) {
			return true;
		}
		int netWorkType = CTVideoPlayerNetworkManger.getNetWorkType();
		LogUtil.d(TAG, "isNetworkUsable NetWorkType " + netWorkType);
		if (netWorkType == 0) {
			return true;
		}
		if (netWorkType == 1) {
			if (hasShowWifiTipsThisInstance) {
				return true;
			}
			if (CTVideoPlayerNetworkManger.needShowToast(mBiztype, mIsShowWifiTipsEveryTime)) {
				hasShowWifiTipsThisInstance = true;
				netWorkChangeTo4gToast(true);
				CTVideoPlayerNetworkManger.setToastRecord(mBiztype);
			}
		}
		return true;
	}

	boolean handleErro(String errorCode, String saveUrl) {
		return mPlayerErroRetryHelper.handleErro(errorCode, saveUrl);
	}

	/**
	 * Copies the model into fields. Mute follows the model when noUnifiedMute is set; otherwise an
	 * embedded player (mode 1) starts muted and a full-screen embed follows the global mute.
	 * Auto-loop retries raise the retry limit to Integer.MAX_VALUE; otherwise the limit is 4.
	 */
	private void initParams(CTVideoPlayerModel model, int windowMode) {
		mVideoUrl = model.getVideoUrl();
		realLoadVideoSourceModel = null;
		mIsShowWifiTipsEveryTime = model.isShowWifiTipsEveryTime();
		mWindowChangeMode = model.getWindowChangeMode();
		mIsNotLooping = model.isNotLooping();
		mCacheTypeEnum = model.getCacheTypeEnum();
		mIsFullScreenEmbed = model.isFullScreenEmbed();
		isSupportRotateFullScreenEmbed = model.isSupportRotateFullScreenEmbed();
		mBiztype = model.getBiztype() == null ? "" : model.getBiztype();
		mCoverImageUrl = model.getCoverImageUr();
		mCtVideoPlayerEvent = model.getCtVideoPlayerEvent();
		mScalingModeInEmbed = model.getScalingModeInEmbed();
		mVideoLengthUBTExtra = model.getVideoLengthUBTExtra();
		mVideoUBTWithOption = model.getVideoUBTWithOption();
		mLogExtra = model.getLogExtra();
		// The seek time becomes the first skipToPosition and is applied after the first frame.
		skipToPosition = (int) model.getSeekTime();
		noUnifiedMute = model.isNoUnifiedMute();
		isCustomMute = model.isCustomMute();
		mVideoMetadata = model.getVideoMetadata();
		mIsAutoLoopRetries = model.isAutoLoopRetries();
		mVideoPlayerInstanceId = model.getVideoPlayerInstanceId();
		mIsOpenSystemVolumeListener = model.isOpenSystemVolumeListener();
		mKeepScreenOnType = model.getKeepScreenOnType();
		if (noUnifiedMute) {
			mCurrentPlayerIsMute = model.isMute();
		} else if (windowMode == 1) {
			mCurrentPlayerIsMute = true;
		} else {
			mCurrentPlayerIsMute = isGlobalMute();
		}
		if (mIsAutoLoopRetries) {
			mPlayerErroRetryHelper.setMaxRetryCount(Integer.MAX_VALUE);
		} else {
			mPlayerErroRetryHelper.setMaxRetryCount(4);
		}
	}

	/**
	 * Borrows a core registered under the instance id. A missing entry or one without a core
	 * counts as none. When the model gave no metadata, the core's recorded width and height are
	 * used so the new TextureView can size itself before any size event.
	 */
	private void initPlayerInstanceAttribute() {
		if (!TextUtils.isEmpty(mVideoPlayerInstanceId)) {
			playerAttributeModel = CTVideoPlayerInstanceManager.getInstance().getMediaPlayerById(
					mVideoPlayerInstanceId);
			if (playerAttributeModel == null || playerAttributeModel.getMediaPlayer() == null) {
				// 认为此时的全局变量已经被置空了
				playerAttributeModel = null;
			}
			if (playerAttributeModel != null) {
				mMediaPlayer = playerAttributeModel.getMediaPlayer();
				if (mMediaPlayer != null) {
					VideoPlayerStatusDataModel mediaPlayerStatusDataModel = mMediaPlayer.getMediaPlayerStatusDataModel();
					if (mVideoMetadata == null) {
						mVideoMetadata = new VideoMetadata();
						mVideoMetadata.setWidth(mediaPlayerStatusDataModel.width);
						mVideoMetadata.setHeight(mediaPlayerStatusDataModel.height);
					}
				}
			}
		}
	}

	private void innerSetKeepScreenOn(boolean keepScreenOn) {
		if (mContainer != null) {
			mContainer.setKeepScreenOn(keepScreenOn);
		}
	}

	/**
	 * Order matters: the core and TextureView must exist before listeners that refer to the
	 * player; sensor registration replaces any earlier listener.
	 */
	private void initPlayer() {
		initMediaPlayer();
		registerNetWorkState();
		registerSensorEventListener();
		registerSystemVolumeListener();
	}

	private CTVideoPlayerModel.PlayerControlStyleEnum playerControlStyle;

	/**
	 * Sets the flag before setPlayerParams so layout requests during setup already post the manual
	 * pass.
	 */
	public void setPlayerParams(boolean isCRNView, CTVideoPlayerModel model) {
		this.isCRNView = isCRNView;
		setPlayerParams(model);
	}

	/**
	 * The stored flag is inverted. Switching looping on after completion restarts from the start
	 * at once.
	 */
	public void setLooping(boolean isLooping) {
		mIsNotLooping = !isLooping;
		if (isPlayerUseable()) {
			mMediaPlayer.setLooping(isLooping);
			if (isLooping && isCompleted()) {
				restart();
			}
		}
	}

	public void setIsLandscapeOrientation(Boolean isOrientationLandscape) {
		initOrientationLandscape = isOrientationLandscape;
	}

	public void setCTVideoPlayerMuteClickEvent(CTVideoPlayerMuteClickEvent event) {
		this.muteClickEvent = event;
	}

	/**
	 * Clears the background image only, not mContainer's own black background.
	 */
	public void setBgTransparent() {
		if (mContainer != null) {
			View imageView = mContainer.findViewById(R.id.video_player_container_bgview_custid);
			if (imageView != null && imageView instanceof ImageView) {
				((ImageView) imageView).setImageDrawable(null);
			}
		}
	}

	/**
	 * Transparent placeholders mean a missing, loading or failed cover leaves the area
	 * see-through; the image is cached in memory and on disk.
	 */
	public void setAnimalImageViewBitmap() {
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(new ColorDrawable(Color.TRANSPARENT)).showImageOnLoading(
				new ColorDrawable(Color.TRANSPARENT)).showImageForEmptyUri(
				new ColorDrawable(Color.TRANSPARENT)).cacheInMemory(true).cacheOnDisk(true).setTapToRetryEnabled(false).setScaleType(ImageView.ScaleType.FIT_CENTER).build();
		CtripImageLoader.getInstance().displayImage(mCoverImageUrl, animalImageView, options);
	}

	private boolean mCurrentPlayerIsMute = false;

	/**
	 * A call at start-up always shows the tip. A network change shows it unless there is no core
	 * or a non-looping video has finished, 7 being STATE_COMPLETED.
	 */
	void netWorkChangeTo4gToast(boolean isInit) {
		if (isInit || !(mMediaPlayer == null || (7 == mCurrentState && mIsNotLooping))) {
			if (mController != null) {
				mController.showCenterNetworkToast();
			}
		}
	}

	public void setBusinessOnClickHeadInfoListener(GalleryHeadView.OnClickHeadInfoListener listener) {
		if (mController != null) {
			mController.setBusinessOnClickHeadInfoListener(listener);
		}
	}

	public void setBusinessOnClickPraiseListener(GalleryPraiseView.OnClickPraiseListener listener) {
		if (mController != null) {
			mController.setBusinessOnClickPraiseListener(listener);
		}
	}

	public void enterFullScreen() {
		if (mController != null) {
			mController.enterFullScreen();
		}
	}

	/**
	 * Only restyles the controller of a full-screen embed player; the container and the screen
	 * orientation stay as they are.
	 */
	public void showHorizontalScreenStyle() {
		if (mController == null || !mIsFullScreenEmbed) {
			return;
		}
		mController.onPlayWindowModeChanged(3, true);
	}

	public void showVerticalScreenStyle() {
		if (mController == null || !mIsFullScreenEmbed) {
			return;
		}
		mController.onPlayWindowModeChanged(2, true);
	}

	public boolean isFocusPlayer() {
		return this.mIsFocusPlayer;
	}

	/**
	 * Gaining focus resets the cache state for the current URL; losing focus lets pauses stop
	 * cache loading.
	 */
	public void setFocusPlayer(boolean isFocus) {
		this.mIsFocusPlayer = isFocus;
		if (isFocus) {
			mCTVideoPlayerPreRenderHelper.resetContinueCache(mVideoUrl);
		}
	}

	public void showProgressInEmbed(boolean isShow) {
		if (mController != null) {
			mController.showProgressInEmbed(isShow);
		}
	}

	public void updateGalleryHeadPraiseView(GalleryUserInformation newestinformation) {
		if (mController != null) {
			mController.updateGalleryHeadPraiseView(newestinformation);
		}
	}

	public void setPageNumText(CharSequence pageNumStr) {
		if (mController != null) {
			mController.setPageNumText(pageNumStr);
		}
	}

	public void showControlView() {
		if (mController == null) {
			return;
		}
		mController.showTopBottomMenuForce(true);
	}

	public void hideControlView() {
		if (mController == null) {
			return;
		}
		mController.showTopBottomMenuForce(false);
	}

	/**
	 * From idle this is play(). From any other state the core is reset and the source reopened
	 * from 0, with the controller reset too unless the player had completed. Exceptions are
	 * printed and swallowed.
	 */
	public void replay() {
		setIsForcePause(false);
		skipToPosition = 0;
		switch (mCurrentState) {
			default:
				if (mMediaPlayer != null && mController != null) {
					try {
						if (mCurrentState == STATE_COMPLETED) {
							mMediaPlayer.reset();
							openMediaPlayer();
						} else {
							mController.reset(true, false);
							mMediaPlayer.reset();
							openMediaPlayer();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case STATE_IDLE:
				play();
				break;
		}
	}

	public void pause() {
		pause(true);
	}

	/**
	 * The force-pause flag is set even when the core can't be paused yet, so later prepare or
	 * buffering events pause it. The core is touched only with a ready surface and in an active
	 * state; isNeedShowPlay is passed on to the controller.
	 */
	private void pause(boolean isNeedShowPlay) {
		setIsForcePause(true);
		if (mController != null) {
			mController.hideLoading();
		}
		if (isPlayerUseable() && mCurrentSurfaceTextureAvailable) {
			if (mCurrentState == STATE_PLAYING || mCurrentState == STATE_PREPARED || mCurrentState == STATE_BUFFERING_PLAYING) {
				nativePause();
				mCurrentState = STATE_PAUSED;
				if (mController != null) {
					mController.onPlayStateChanged(mCurrentState, isNeedShowPlay);
				}
				LogUtil.d(TAG, "STATE_PAUSED");
			}
		}
	}

	/**
	 * Unchanged visibility is skipped; hiding uses GONE, so the container also gives up its layout
	 * space.
	 */
	public void showContainer(boolean isShow) {
		if (mContainer != null) {
			if (mContainer.getVisibility() == View.VISIBLE && isShow) {
				return;
			}
			if (mContainer.getVisibility() == View.GONE && !isShow) {
				return;
			}
			mContainer.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Loads a video without playing it. With no core or in idle, a leftover core is released and a
	 * new one built; the first-frame handler then pauses it. Otherwise it pauses, then either logs
	 * and releases under the async-read test config or rewinds to 0 once prepared. The flag is set
	 * again at the end because initPlayer can reach restart through keepVideoState, and restart
	 * clears it.
	 */
	public void prepareBuffer() {
		if (mController == null) {
			return;
		}
		setIsForcePause(true);
		skipToPosition = 0;
		if (mCurrentState == STATE_IDLE || mMediaPlayer == null) {
			if (mMediaPlayer != null) {
				release();
			}
			initPlayer();
		} else {
			pause();
			if (CTVideoPlayerMCDConfig.isVideoCacheReadSourceAsyncTest()) {
				playTimeLog(null);
				release();
			} else {
				if (hasPrepared) {
					seekTo(0);
				}
			}
		}
		setIsForcePause(true);
	}

	/**
	 * Clears the pause intent and any background marker. From idle it builds the core, if the
	 * network check passes; otherwise restart resumes from the current state.
	 */
	public void play() {
		setIsForcePause(false);
		markLastStateWhenBackstage = null;
		mCTVideoPlayerPreRenderHelper.resetContinueCache(mVideoUrl);
		if (mCurrentState == STATE_IDLE) {
			if (isNetworkUsable()) {
				initPlayer();
			}
		} else {
			restart();
		}
	}

	/**
	 * The view is reset first so windows return to embed and sensors stop before the core goes
	 * away; keep-screen-on is dropped last.
	 */
	public void release() {
		releaseView();
		releasePlayer();
		innerSetKeepScreenOn(false);
	}

	/**
	 * The length log is skipped after completion because onCompletion already logged it. Audio
	 * focus is given up only by the focused player. Surface and texture are released, so the next
	 * surface callback opens the media again. The state is reported as idle, and the network
	 * receiver, floating-window state, retry count and cache state are reset.
	 */
	private void releasePlayer() {
		if (mCurrentState != STATE_COMPLETED) {
			playTimeLogInner();
		}
		hasPrepared = false;
		hasPreload = false;
		hasRenderedFirstFrame = false;
		skipToPosition = 0;
		maxPlayDuration = 0;
		if (isFocusPlayer()) {
			CTVideoPlayerAudioManager.cancelAudioFocus();
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.removeAllPlayerEventListener();
			mMediaPlayer.release();
		}
		mMediaPlayer = null;
		if (mSurface != null) {
			mSurface.release();
			mSurface = null;
		}
		if (mSurfaceTexture != null) {
			mSurfaceTexture.release();
			mSurfaceTexture = null;
		}

		mCurrentState = STATE_IDLE;
		playerStateChangedCallback(mCurrentState);
		mCurrentSurfaceTextureAvailable = false;
		markLastStateWhenSurfaceDestroyed = null;
		markLastStateWhenBackstage = null;
		if (mNetworkManger != null) {
			mNetworkManger.unregisterReceiver();
			mNetworkManger = null;
		}
		VideoCacheLog.removeLogedUrl(mVideoUrl);
		maxPlayDuration = 0;
		floatingWindowHelper.onReleaseCall(mVideoUrl);
		mPlayerErroRetryHelper.onPlayerRelease();
		mCTVideoPlayerPreRenderHelper.resetContinueCache(mVideoUrl);
	}

	/**
	 * Maps a state to the status string sent to the floating-window helper and the event. A user
	 * pause overrides every state but completion, so buffering while force-paused reports "2".
	 * Keep-screen-on is updated on each call, and reaching playing resets the error retry count.
	 * The floating helper gets even a null status; the event gets only non-null ones.
	 */
	void playerStateChangedCallback(int mCurrentState) {
		String status = null;
		if (mCurrentState == STATE_ERROR) {
			status = "-1";
		} else if (mCurrentState == STATE_IDLE) {
			status = "0";
		} else if (mCurrentState == STATE_PLAYING) {
			status = "1";
		} else if (mCurrentState == STATE_PAUSED) {
			status = "2";
		} else if (mCurrentState == STATE_BUFFERING_PLAYING || mCurrentState == STATE_PREPARING) {
			// 播放器准备和缓冲的时候，状态都算Buffering
			status = "3";
		} else if (mCurrentState == STATE_COMPLETED) {
			status = "4";
		} else if (mCurrentState == STATE_PREPARED) {
			status = "8";
		}
		setKeepScreenOnType(mKeepScreenOnType);
		if (mCurrentState == STATE_PLAYING) {
			mPlayerErroRetryHelper.resetErroCount();
		}
		if (isForcePauseStatus() && mCurrentState != STATE_COMPLETED) {
			status = "2";
		}
		floatingWindowHelper.sentGlobalPlayStateForFloatingWindow(status, mVideoUrl);
		if (status != null) {
			if (mCtVideoPlayerEvent != null) {
				mCtVideoPlayerEvent.onPlayerStateChanged(status);
			}
		}
	}

	/**
	 * Windows are reset before the controller so it ends in embed layout; the sensor and volume
	 * listeners are removed here, not in releasePlayer.
	 */
	private void releaseView() {
		resetWindow();
		if (mController != null) {
			mController.reset(false, false);
		}
		unregisterSensorEventListener();
		unRegisterSystemVolumeListener();
	}

	/**
	 * A full-screen embed has no other window to leave. Leaving landscape may end in immersion,
	 * which the second check then exits.
	 */
	void resetWindow() {
		if (mIsFullScreenEmbed) {
			return;
		}
		if (isHorizontalWindow()) {
			exitHorizontalWindow();
		}
		if (isImmersionWindow()) {
			exitImmersionWindow();
		}
	}

	/**
	 * Negative positions become 0. Before the first frame the position is stored for
	 * skipToPositionWhenReady; afterwards the core seeks and the next buffering end is treated as
	 * caused by the seek.
	 */
	public void seekToPosition(long position) {
		if (position < 0)
			position = 0;
		if (hasRenderedFirstFrame) {
			if (mMediaPlayer != null) {
				mMediaPlayer.seekTo(position);
				isFromSeek = true;
			}
		} else {
			skipToPosition = position;
		}
	}

	//==========================================
	// audio
	//==========================================

	private void audioFocusChange(boolean pause) {
		// Idle players and players without focus leave audio focus alone. Otherwise focus is
		// requested only when unmuted and not paused, and given up in every other case.
		if (mCurrentState == STATE_IDLE) {
			return;
		}
		if (!isFocusPlayer()) {
			return;
		}
		boolean isRequestAudioFocus = false;
		if (!mCurrentPlayerIsMute && !pause) {
			isRequestAudioFocus = true;
		}
		if (isRequestAudioFocus) {
			CTVideoPlayerAudioManager.requestAudioFocus();
		} else {
			CTVideoPlayerAudioManager.cancelAudioFocus();
		}
	}


	/**
	 * Audio focus changes only when the flag actually flips, so repeated pause calls don't request
	 * or give up focus again.
	 */
	void setIsForcePause(boolean forcePause) {
		if (this.forcePause != forcePause) {
			audioFocusChange(forcePause);
		}
		this.forcePause = forcePause;
	}

	public boolean isForcePauseStatus() {
		return forcePause;
	}

	/**
	 * Only for players outside the global mute; it sets the core volume directly and doesn't
	 * change mCurrentPlayerIsMute or the mute icon.
	 */
	public void setVolumeValue(float volumeValue) {
		if (noUnifiedMute) {
			if (mMediaPlayer != null) {
				mMediaPlayer.setVolume(volumeValue, volumeValue);
			}
		}
	}

	/**
	 * 设置播放器是否静音，默认是跟随全局静音状态，详见
	 * {@link CTVideoPlayerAudioManager}
	 *
	 * @param isMute 是否静音
	 */
	public void setVolumeMute(boolean isMute) {
		// Ignored unless noUnifiedMute or isCustomMute is set; when applied, the value is also
		// saved as the global mute.
		if (noUnifiedMute || isCustomMute) {
			setVolumeMuteInner(isMute, true);
		}
	}

	/**
	 * Only the first call before a return to the foreground records the state, so a second
	 * background event doesn't replace "was playing" with "paused". Any pending foreground resume
	 * is cancelled before pausing without the play button.
	 */
	public void switchToBackgroundPause(Map<String, Object> bundle) {
		if (!isPlayerUseable()) {
			return;
		}
		if (markLastStateWhenBackstage == null) {
			markLastStateWhenBackstage = mCurrentState;
			if (isForcePauseStatus()) {
				markLastStateWhenBackstage = STATE_PAUSED;
			}
		}
		ThreadUtils.removeCallback(foregroundPlayDelayRunnable);
		pause(false);
	}

	/**
	 * Resumes after a delay of 500 only if the recorded state was neither paused nor completed;
	 * otherwise the marker is cleared so a later foreground call can't resume. The texture layer
	 * is refreshed either way.
	 */
	public void switchToForeground(Map<String, Object> bundle) {
		if (!isPlayerUseable()) {
			return;
		}
		// 只有播放器在非暂停状态，也非播放结束状态下，从后台->前台才延时恢复播放
		if (mController != null && markLastStateWhenBackstage != null && markLastStateWhenBackstage != STATE_PAUSED && markLastStateWhenBackstage != STATE_COMPLETED) {
			ThreadUtils.runOnUiThread(foregroundPlayDelayRunnable, 500);
		} else {
			markLastStateWhenBackstage = null;
		}
		onPageForegroundUpdateTextureView();
	}

	private void onPageForegroundUpdateTextureView() {
		if (mTextureView == null) {
			return;
		}
		mTextureView.updateTextureViewLayer();
	}

	/**
	 * Any earlier listener is removed first. Simple and bare controllers turn off G-sensor
	 * support, and a full-screen embed listens only when rotation is allowed. The callbacks act
	 * only when the system's auto-rotate setting is on.
	 */
	public void registerSensorEventListener() {
		if (ctVideoPlayerSensorEvent != null) {
			unregisterSensorEventListener();
		}
		if (!isSupportGSensor) {
			return;
		}
		if (!mIsFullScreenEmbed || isSupportRotateFullScreenEmbed) {
			ctVideoPlayerSensorEvent = new CTVideoPlayerSensorEvent();
			ctVideoPlayerSensorEvent.registerSensorEventListener(mContext);
			ctVideoPlayerSensorEvent
					.setScreenOrientationListener(new CTVideoPlayerSensorEvent.ScreenOrientationListener() {
						@Override
						public void onHorizontal() {
							// 如果系统开关打开，则调用进入横屏逻辑
							if (CTVideoPlayerUtil.isOpenSystemRotation(getContext())) {
								enterHorizontalWindow();
							}
						}

						@Override
						public void onPortrait() {
							// 如果系统开关打开，则调用退出横屏逻辑
							if (CTVideoPlayerUtil.isOpenSystemRotation(getContext())) {
								exitHorizontalWindow();
							}
						}
					});
		}
	}

	/**
	 * Registered once per player. A system volume change unmutes a muted player, and saves that
	 * globally, when custom mute is on or the controller's volume icon shows sound on.
	 */
	void registerSystemVolumeListener() {
		if (!mIsOpenSystemVolumeListener) {
			return;
		}
		if (mSystemVolumeListenerHelper == null) {
			mSystemVolumeListenerHelper = new CTVideoPlayerSystemVolumeListenerHelper();
			mSystemVolumeListenerHelper.registerSystemVolumeListener(mContext, new CTVideoPlayerSystemVolumeListenerHelper.OnSystemVolumeChangeListener() {
				@Override
				public void onSystemVolumeChanged() {
					if (mCurrentPlayerIsMute && mIsOpenSystemVolumeListener && mController != null) {
						boolean volumeOpen = isCustomMute || mController.volumeIconOpen();
						if (volumeOpen) {
							setVolumeMuteInner(false, true);
						}
					}
				}
			});
		}
	}

	/**
	 * The helper is dropped even if it was never registered, so the next registration creates a
	 * fresh one.
	 */
	void unRegisterSystemVolumeListener() {
		if (mSystemVolumeListenerHelper != null) {
			mSystemVolumeListenerHelper.unRegisterSystemVolumeListener(mContext);
		}
		mSystemVolumeListenerHelper = null;
	}

	public void unregisterSensorEventListener() {
		if (ctVideoPlayerSensorEvent != null) {
			ctVideoPlayerSensorEvent.unregisterSensorEventListener();
			ctVideoPlayerSensorEvent.setScreenOrientationListener(null);
			ctVideoPlayerSensorEvent = null;
		}
	}

	// 重新创建TextureView并加入容器，已知视频尺寸时先按尺寸适配
	private void initAddTextureView() {
		// The old view is removed so only one TextureView is ever in the container. Index 1 places
		// the new view above the background image and below the controller, which was added
		// earlier.
		if (mTextureView != null) {
			mContainerChild.removeView(mTextureView);
		}
		mTextureView = new CTVideoPlayerTextureView2(mContext, this);
		FrameLayout.LayoutParams surfaceTextureViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		mContainerChild.addView(mTextureView, 1, surfaceTextureViewLayoutParams);
		mTextureView.setSurfaceTextureListener(this);
		if (mVideoMetadata != null && mVideoMetadata.getWidth() > 0.0 && mVideoMetadata.getHeight() > 0.0) {
			mTextureView.adaptVideoSize(mVideoMetadata.getWidth(), mVideoMetadata.getHeight());
		}
	}

	private CTVideoPlayerModel.CacheTypeEnum mCacheTypeEnum;
	private VideoMetadata mVideoMetadata;

	public void setVideoTimeLayoutOnTouchListener(View.OnTouchListener listener) {
		if (mController == null) {
			return;
		}
		mController.setVideoTimeLayoutOnTouchListener(listener);
	}

	public void setVideoPlayerProgressChangedListener(OnVideoPlayerProgressChangedListener listener) {
		this.playerProgressChangedListener = listener;
	}

	public void setViewTouchEvent(CTVideoPlayerViewTouchEvent viewTouchEvent) {
		this.viewTouchEvent = viewTouchEvent;
	}

	public CTVideoPlayerModel.ScalingModeInEmbedEnum getScalingModeInEmbedEnum() {
		return mScalingModeInEmbed;
	}

	CTVideoPlayerEvent getCTVideoPlayerEvent() {
		return mCtVideoPlayerEvent;
	}

	OnVideoPlayerProgressChangedListener getVideoPlayerProgressChangedListener() {
		return playerProgressChangedListener;
	}

	OnVideoPlayerLoadingShowListener getVideoPlayerLoadingShowListener() {
		return mPlayerLoadingShowListener;
	}

	CTVideoPlayerViewTouchEvent getViewTouchEvent() {
		return viewTouchEvent;
	}

	public void setVideoPlayerLoadingShowListener(OnVideoPlayerLoadingShowListener listener) {
		this.mPlayerLoadingShowListener = listener;
	}

	/**
	 * Returns null before playback has a position or when the TextureView can't supply a usable
	 * bitmap.
	 */
	public Bitmap getCurrentBitmap() {
		if (!isPlayerUseable() || getCurrentPosition() <= 0) {
			return null;
		}
		Bitmap bitmap = mTextureView.getBitmap();
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		return bitmap;
	}

	public void setTopRightCustomImage(Bitmap bitmap) {
		if (mController != null) {
			mController.setTopRightCustomImage(bitmap);
		}
	}

	public View getCoverImageViewContainer() {
		if (mController == null) {
			return null;
		}
		return mController.getCoverImageViewContainer();
	}

	public void setVideoUBTWithOption(Map<String, String> videoUBTWithOption) {
		this.mVideoUBTWithOption = videoUBTWithOption;
	}

	/**
	 * Only acts in embed mode; in immersion or landscape the lock menu is left as it is.
	 */
	public void hideLockMenuInEmbed(boolean isHideLockLayout) {
		if (mCurrentWindowMode == WINDOW_MODE_EMBED && mController != null) {
			mController.hideLockMenuInEmbed(isHideLockLayout);
		}
	}

	public boolean isEmbedWindow() {
		return mCurrentWindowMode == WINDOW_MODE_EMBED;
	}

}
