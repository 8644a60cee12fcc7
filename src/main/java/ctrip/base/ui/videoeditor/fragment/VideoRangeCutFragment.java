/*
 * Lets the user choose a time range of a video. The video plays in a VideoView, a strip of frame
 * thumbnails is drawn under it, and a two-thumb range bar sits on top; thumb pixel positions are
 * turned into millisecond start and end times through pixelRangeMax. onCreateView reads the config
 * and runs the setup steps in order, and the prepared callback then lays out the range bar and
 * loads the thumbnails. While the video plays, a Handler polls every 50 ms to move a display-only
 * SeekBar and loops playback back to the start near the end. On confirm, the selected length is
 * checked against the limits and a snapshot is stored that getLastConfimPositions returns.
 */
package ctrip.base.ui.videoeditor.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.basecupui.toast.ToastUtil;
import ctrip.android.commoncomponent.R;
import ctrip.base.commoncomponent.language.ComponentLanguageData;
import ctrip.base.commoncomponent.language.ComponentLanguageManager;
import ctrip.base.component.CtripBaseFragment;
import ctrip.base.ui.videoeditor.CTVideoEditorActivity;
import ctrip.base.ui.videoeditor.config.VideoEditConfig;
import ctrip.base.ui.videoeditor.interfaces.OnRangeSeekBarListener;
import ctrip.base.ui.videoeditor.interfaces.ShootVideoCallback;
import ctrip.base.ui.videoeditor.model.VideoThumbModel;
import ctrip.base.ui.videoeditor.utils.VideoCutUtils;
import ctrip.base.ui.videoeditor.utils.VideoEditUiThreadExecutor;
import ctrip.base.ui.videoeditor.view.ShootRangeSeekBarView;
import ctrip.base.ui.videoeditor.view.VideoEditorBottomMenuView;
import ctrip.base.ui.videoeditor.view.VideoEditorTopMenuView;
import ctrip.base.ui.videoeditor.view.VideoFrameHorizontalListView;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 视频截取片段
 */
public class VideoRangeCutFragment extends CtripBaseFragment implements View.OnClickListener {

    /**
     * Message code for the progress polling loop in mHandler; pauseVideo, onStopSeekThumbs and
     * onDestroyView remove it to stop the loop.
     */
    private static final int SHOW_PROGRESS = 1;
    // 正在录制的时间最短时间的容错时间时间段
    private static final int VIDEO_EDIT_TIME_MIN_DEFAULT = 5 * 1000;
    // 容错的最小值
    private static final int VIDEO_EDIT_TIME_MIN_LIMIT = 1000;
    // 最大值
    private static final int VIDEO_EDIT_TIME_MAX_LIMIT = 300 * 1000;
    /**
     * 20 dp turned into pixels once, when the class loads. It is the left thumb's default offset
     * and part of listShowMargin.
     */
    public final static int MARGIN_SAPCE = DeviceUtil.getPixelFromDip(20);
    private ShootRangeSeekBarView mShootRangeView; // 截取视图
    private SeekBar mSeekBarView;
    private VideoFrameHorizontalListView mListView; // 缩略图展示
    private IconFontView mVolumeIF; // 声音控制
    private VideoEditorTopMenuView mTopMenuView; // 顶部按钮
    private VideoEditorBottomMenuView mBottomMenuView; // 底部按钮
    private VideoView mVideoView; // 视频播放器
    // 上一页面传下来的路径
    private String mVideoPath;
    // 最短与最长限制时间
    private int mVideoTimeMin;
    private int mVideoTimeMax;
    //视频长度
    private int mDuration;
    private VideoThumbAdapter videoThumbAdapter;
    // 滑动偏移量
    private int mScrolledOffset;
    private int currentPixMax;// 当前最大宽度
    // 左右范围控制
    private int listShowMargin; // 左右预留留白
    private int useAbleWidth; //左右预留长度后的可用长度
    private int thumbWidth;
    /**
     * Pixel width that stands for the whole video. It equals useAbleWidth when the video is 5
     * minutes or shorter, and is wider otherwise so the strip can scroll. For example,
     * useAbleWidth 900 with a 600000 ms video gives 900*600000/300000 = 1800.
     */
    public float pixelRangeMax;
    private MediaPlayer mMediaPlayer;
    /**
     * Only a starting value; initSeekBarPosition reads the screen width again before laying out.
     */
    private int screen_width = DeviceUtil.getScreenWidth();// 屏幕宽度

    private boolean isActivityPause;// 防止onHiddenChanged在onPause前调用
    private boolean hasPrepared; //是否视频装载成功
    private int mStartPosition = 0;
    private int mEndPosition = 0;
    /**
     * The mLastConfim* fields are a snapshot of the last accepted range; initSeekBarPosition and
     * preClickConfirmBtn write them, and resetPositionOnReShow compares against them.
     */
    private int mLastConfimStartPosition = 0;
    private int mLastConfimEndPosition = 0;
    private Float mLastConfimLeftThumbValue = null;
    private Float mLastConfimRightThumbValue = null;
    private float leftThumbValue;
    private float rightThumbValue;
    private List<VideoThumbModel> mLastConfimThumbs;
    private boolean hasConfimCut;
    /**
     * Video duration capped at 300000 ms; this is the span that fits in useAbleWidth.
     */
    private int mMaxDuration;

    /**
     * Each SHOW_PROGRESS message reads the player position, updates the bar (which may loop
     * playback), and posts itself again 50 ms later, so polling goes on until the message is
     * removed.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SHOW_PROGRESS) {
                updateVideoProgress(mVideoView.getCurrentPosition());
                sendEmptyMessageDelayed(SHOW_PROGRESS, 50);
            }
        }
    };

    //视频编辑配置信息
    private VideoEditConfig videoEditConfig;

    /**
     * 把container时间转为实际媒体对应的时间
     */
    private int PixToTime(float seconds) {
        // Returns 0 before layout (pixelRangeMax 0) or for a negative pixel, and rounds up
        // otherwise. For example, duration 60000, pixelRangeMax 900 and 450 px give
        // ceil(60000*450/900) = 30000 ms.
        if (pixelRangeMax != 0 && !(seconds < 0)) {
            return (int) Math.ceil((double) ((mDuration) * seconds) / (double) pixelRangeMax);
        }
        return 0;
    }

    /**
     * 把媒体时间转换为container对应的位置
     */
    private float TimeToPix(long second) {
        // Inverse of PixToTime without rounding; with duration 60000 and pixelRangeMax 900, 30000
        // ms maps to 450.0 px.
        return pixelRangeMax * second / (float) mDuration;
    }

    private boolean getCurrentMute() {
        // Treats the video as muted when the fragment is not attached; otherwise reads the state
        // from the host activity, which is cast to CTVideoEditorActivity.
        return getActivity() != null ? ((CTVideoEditorActivity) getActivity()).getCurrentMute() : true;
    }

    /**
     * 根据配置信息设置视频时间
     */
    public static int[] getVideoTimeLimit(VideoEditConfig videoEditConfig) {
        // Turns the configured seconds into ms and falls back to defaults. For example, min 0 s
        // becomes 5000; max 400 s becomes 300000; a max of 3 s with a min of 5 s also becomes
        // 300000, since max may not be below min.
        if (videoEditConfig == null) {
            return null;
        }
        int videoTimeMin = videoEditConfig.getEditTimeMinLenth() * 1000;
        int videoTimeMax = videoEditConfig.getEditTimeMaxLenth() * 1000;
        if (videoTimeMin < VIDEO_EDIT_TIME_MIN_LIMIT) {
            videoTimeMin = VIDEO_EDIT_TIME_MIN_DEFAULT;
        }
        if (videoTimeMax < videoTimeMin || videoTimeMax > VIDEO_EDIT_TIME_MAX_LIMIT) {
            videoTimeMax = VIDEO_EDIT_TIME_MAX_LIMIT;
        }
        return new int[]{videoTimeMin, videoTimeMax};
    }

    /**
     * 根据配置项展示菜单，图标展示
     */
    private void initData() {
        // The EDIT type shows the top back/complete menu; any other type shows the bottom
        // cancel/confirm menu.
        if (videoEditConfig.getEditType() == VideoEditConfig.EditType.EDIT) {
            //编辑
            mTopMenuView.setVisibility(View.VISIBLE);
            mBottomMenuView.setVisibility(View.GONE);
        } else {
            //截取
            mTopMenuView.setVisibility(View.GONE);
            mBottomMenuView.setVisibility(View.VISIBLE);
        }
        // Limits in ms, later checked by preClickConfirmBtn.
        int[] videoTimeLimit = getVideoTimeLimit(videoEditConfig);
        mVideoTimeMin = videoTimeLimit[0];
        mVideoTimeMax = videoTimeLimit[1];
    }

    /**
     * 视频初始化完成，设置开始位置和结束位置
     */
    private void initSeekBarPosition() {
        // Needs a prepared video, because it reads the duration from mVideoView; called from
        // onPrepared and resetPositionOnReShow.
        mShootRangeView.setVisibility(View.VISIBLE);
        mSeekBarView.setVisibility(View.VISIBLE);
        mDuration = mVideoView.getDuration();//视频总长度
        screen_width = DeviceUtil.getScreenWidth();// 屏幕宽度
        // Usable width is the screen minus listShowMargin on each side, e.g. 1080 - 2*90 = 900.
        useAbleWidth = screen_width - listShowMargin * 2;

        seekTo(mStartPosition);
        // 限制最大长度为5分钟
        mMaxDuration = mDuration <= VIDEO_EDIT_TIME_MAX_LIMIT ? mDuration : VIDEO_EDIT_TIME_MAX_LIMIT;
        // 对应超过5分钟的右侧第二个值
        pixelRangeMax = useAbleWidth * mDuration / mMaxDuration;
        // The range bar gets the full duration, the full pixel width and the visible window in
        // whole seconds.
        mShootRangeView.initThumbForRangeSeekBar(mDuration, pixelRangeMax, mMaxDuration / 1000);

        // The initial selection is the whole video, or its first 5 minutes when it is longer.
        mEndPosition = mDuration >= mMaxDuration ? mMaxDuration : mDuration;
        // The right margin puts the seek bar's right edge at the end pixel: with screen 1080,
        // margin 90 and end pixel 900, the right margin is 1080 - 900 - 90 = 90.
        setUpProgressBarMarginsAndWidth(listShowMargin, screen_width - (int) TimeToPix(mEndPosition) - listShowMargin);
        // The left thumb starts at MARGIN_SAPCE and the right one at the end pixel plus
        // listShowMargin, the same pixel convention onSeekThumbs undoes.
        mShootRangeView.setThumbValue(0, MARGIN_SAPCE); // 默认缩略图左滑距离
        mShootRangeView.setThumbValue(1, (TimeToPix(mEndPosition)) + listShowMargin); // 默认右侧缩略图距离
        setProgressBarMax();//设置进度条最大值
        setSeekBarPosition(mStartPosition);
        mShootRangeView.initMaxWidth();
        mShootRangeView.setStartEndTime(mStartPosition, mEndPosition);

        // These hold thumb pixel offsets including each thumb's margin, as onSeekThumbs expects.
        // The list scroll listener adds them to mScrolledOffset to recompute both ends.
        leftThumbValue = MARGIN_SAPCE;
        rightThumbValue = TimeToPix(mDuration <= mMaxDuration ? mDuration : mMaxDuration) + listShowMargin;
        // Makes the fresh layout the baseline that resetPositionOnReShow compares with.
        mLastConfimStartPosition = mStartPosition;
        mLastConfimEndPosition = mEndPosition;
    }

    /**
     * 设置视频地址并开始播放，准备完成后初始化截取范围
     */
    private void initVideo() {
        // Cleared so that only the first onPrepared runs the layout and thumbnail loading; any
        // later onPrepared only applies the volume again.
        hasPrepared = false;
        mVideoView.setVideoURI(Uri.parse(mVideoPath));
        mVideoView.requestFocus();
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mMediaPlayer = mp;
                // Runs on every prepare because changeVolume does nothing until mMediaPlayer is
                // set.
                changeVolume(getCurrentMute());
                if (!hasPrepared) {
                    initSeekBarPosition();//视频初始化完成，设置开始位置和结束位置
                    refreshVideoThumb(Uri.parse(mVideoPath));//刷新缩略图
                    // Playback was started before preparing; if the page was hidden or paused
                    // meanwhile, it is stopped at once.
                    if (!isPageShowing()) {
                        mVideoView.pause();
                    }
                }
                hasPrepared = true;
            }
        });
        // Requested before preparation; VideoView starts playing once the prepare finishes.
        mVideoView.start();
    }

    /**
     * 1.初始化视频，进度条相关控件
     * 2.设置缩略图适配器
     */
    private void initView(View view) {
        mSeekBarView = (SeekBar) view.findViewById(R.id.video_cut_seekbar_view); // 进度条
        // The seek bar only shows progress; it is disabled so it cannot be dragged.
        mSeekBarView.setEnabled(false);
        mShootRangeView = (ShootRangeSeekBarView) view.findViewById(R.id.video_cut_shootrange_view); // 截取视图
        mListView = (VideoFrameHorizontalListView) view.findViewById(R.id.video_cut_thumb_listview); // 缩略图展示
        mVideoView = (VideoView) view.findViewById(R.id.video_cut_video_view); // 视频播放器
        mVolumeIF = (IconFontView) view.findViewById(R.id.video_cut_volume_btn); // 声音控制
        mTopMenuView = (VideoEditorTopMenuView) view.findViewById(R.id.video_cut_top_menu_view);
        mBottomMenuView = (VideoEditorBottomMenuView) view.findViewById(R.id.video_cut_bottom_menu_view);
        // 缩略图适配器
        videoThumbAdapter = new VideoThumbAdapter(getContext());
        mListView.setAdapter(videoThumbAdapter);

        Bitmap leftBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.common_video_cut_btn_left); // 在代码中需要动态获取的左侧按钮
        // The left thumb image is decoded only to measure its width for the margins.
        thumbWidth = leftBitmap.getWidth();
        // Margin on each side of the strip: the fixed space plus the thumb width, e.g. 60 + 30 =
        // 90 px.
        listShowMargin = MARGIN_SAPCE + thumbWidth;
        mSeekBarView.setThumbOffset(thumbWidth / 2);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
        params.rightMargin = params.leftMargin = listShowMargin;
        mListView.setLayoutParams(params);
        mListView.setEnabled(false);

        // Hidden until initSeekBarPosition has positions to show.
        mShootRangeView.setVisibility(View.INVISIBLE);
        mSeekBarView.setVisibility(View.INVISIBLE);
    }

    private boolean isPageShowing() {
        // True only while the activity is resumed and the fragment is not hidden.
        return !isActivityPause && !isHidden();
    }

    private void onClickVideoView() {
        // Taps before the video is prepared are ignored.
        if (!hasPrepared) {
            return;
        }
        if (mVideoView.isPlaying()) {
            pauseVideo();
        } else {
            int startPosition = mVideoView.getCurrentPosition();
            // A position before the selection restarts at its start; positions near the end are
            // looped by updateVideoProgress.
            if (startPosition < mStartPosition) {
                seekTo(mStartPosition);
            }
            playVideo();
        }
    }

    /**
     * Index 0 is the left thumb and 1 the right one. The value is a strip pixel that includes the
     * thumb margin and the scroll offset. For example, left 60 - 60 = 0 px gives 0 ms; right 990 -
     * 90 = 900 px gives 60000 ms when pixelRangeMax is 900 and the duration is 60000.
     */
    private void onSeekThumbs(int index, float value) {
        int marginLeft = 0, marginRight = 0;
        switch (index) {
            case 0: {
                leftThumbValue = value;
                mStartPosition = PixToTime(value - (float) MARGIN_SAPCE);
                seekTo(mStartPosition);
                // The seek bar's left edge goes just past the left thumb image.
                marginLeft = (int) leftThumbValue + thumbWidth;
                marginRight = screen_width - (int) TimeToPix(mEndPosition) - listShowMargin;
                break;
            }
            case 1: {
                //range
                rightThumbValue = value;
                mEndPosition = PixToTime(value - listShowMargin);
                // Clamped because rounding up or a far drag can pass the end of the video.
                if (mEndPosition > mDuration)
                    mEndPosition = mDuration;
                // Seeking to the end shows the frame under the right thumb while it is dragged.
                seekTo(mEndPosition);
                marginLeft = (int) (TimeToPix(mStartPosition) + listShowMargin);
                marginRight = (int) (screen_width - rightThumbValue);
                break;
            }
        }
        // Whichever thumb moved, the bar's range becomes end minus start, progress resets to the
        // start, and the range view gets the new times.
        setProgressBarMax();
        setSeekBarPosition(mStartPosition);
        mShootRangeView.setStartEndTime(mStartPosition, mEndPosition);
        setUpProgressBarMarginsAndWidth(marginLeft, marginRight);
    }

    /**
     * 移动thumb后 刷新进度，
     * 回复按开始按钮后的位置
     */
    private void onStopSeekThumbs() {
        // Removing the pending message first keeps playVideo in restartVideo from starting a
        // second polling chain.
        mHandler.removeMessages(SHOW_PROGRESS);
        setSeekBarPosition(mStartPosition);
        restartVideo();
    }

    private void pauseVideo() {
        if (hasPrepared && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
        mHandler.removeMessages(SHOW_PROGRESS);
    }

    private void playVideo() {
        mVideoView.start();
        mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 200);
    }

    /**
     * 从编辑页返回还原选择框位置,
     * 如果更新过区分选择框设置最新位置
     */
    private void resetPositionOnReShow() {
        // Nothing to restore when the range is unchanged since the last confirm.
        if (mStartPosition == mLastConfimStartPosition && mEndPosition == mLastConfimEndPosition) {
            return;
        }
        mStartPosition = mLastConfimStartPosition;
        mEndPosition = mLastConfimEndPosition;
        // Lays the bar out again with the restored start, then swaps in the saved thumb list and
        // redraws.
        initSeekBarPosition();
        if (mLastConfimThumbs != null) {
            mShootRangeView.setThumbs(mLastConfimThumbs);
            mShootRangeView.invalidate();
        }
    }

    private void restartVideo() {
        // Plays only while the page is showing; called from onResume, onHiddenChanged and after a
        // thumb drag.
        if (isPageShowing()) {
            seekTo(mStartPosition);
            updateVideoProgress(mStartPosition);
            playVideo();
        }
    }

    private void seekTo(int startTime) {
        // The time is in ms, as VideoView.seekTo expects.
        mVideoView.seekTo(startTime);
    }

    private void setCurrentMute(boolean isMute) {
        // The mute state is kept on the host activity so other screens read the same value.
        if (getActivity() != null) {
            ((CTVideoEditorActivity) getActivity()).setCurrentMute(isMute, true);
        }
    }

    /**
     * 设置监听事件
     */
    private void setListener() {
        mVideoView.setOnClickListener(this);
        mVolumeIF.setOnClickListener(this);
        mTopMenuView.setTopMenuClickListener(new VideoEditorTopMenuView.OnTopMenuBtnClickListener() {
            @Override
            public void onTopBackBtnClick() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void onTopCompleteBtnClick() {
                if (getActivity() != null) {
                    ((CTVideoEditorActivity) getActivity()).completeVideoAndCallBack();
                }
            }
        });
        mBottomMenuView.setBottomMenuClickListener(new VideoEditorBottomMenuView.OnBottomMenuBtnClickListener() {
            @Override
            public void onBottomCancleBtnClick() {
                if (getActivity() != null) {
                    ((CTVideoEditorActivity) getActivity()).showVideoPreviewFragment();
                }
            }

            @Override
            public void onBottomConfirmBtnClick() {
                if (preClickConfirmBtn() && getActivity() != null) {
                    ((CTVideoEditorActivity) getActivity()).showVideoPreviewFragment();
                }
            }
        });

        mShootRangeView.addOnRangeSeekBarListener(new OnRangeSeekBarListener() {

            @Override
            public void onCreate(ShootRangeSeekBarView rangeSeekBarView, int index, float leftThumbIndex) {
            }

            @Override
            public void onSeek(ShootRangeSeekBarView rangeSeekBarView, int index, float leftThumbIndex) {
                // The range view reports a pixel relative to itself; adding the scroll distance
                // turns it into a position on the full pixelRangeMax strip.
                onSeekThumbs(index, leftThumbIndex + Math.abs(mScrolledOffset));
            }

            @Override
            public void onSeekStart(ShootRangeSeekBarView rangeSeekBarView, int index, float leftThumbIndex) {
                // The progress bar is hidden while a thumb is dragged and shown again in
                // onSeekStop.
                if (mSeekBarView.getVisibility() != View.GONE) {
                    mSeekBarView.setVisibility(View.GONE);
                }
                pauseVideo();
            }

            @Override
            public void onSeekStop(ShootRangeSeekBarView rangeSeekBarView, int index, float leftThumbIndex) {
                if (mSeekBarView.getVisibility() != View.VISIBLE) {
                    mSeekBarView.setVisibility(View.VISIBLE);
                }
                onStopSeekThumbs();
            }
        });
        mListView.setOnScrollStateChangedListener(new VideoFrameHorizontalListView.OnScrollStateChangedListener() {
            @Override
            public void onScrollStateChanged(VideoFrameHorizontalListView.OnScrollStateChangedListener.ScrollState scrollState, int leftShow) {
                // Scroll events are skipped when the list reports an x of 0.
                if (mListView.getCurrentX() == 0) {
                    return;
                }
                switch (scrollState) {
                    case SCROLL_STATE_TOUCH_SCROLL:
                    case SCROLL_STATE_FLING:
                    case SCROLL_STATE_IDLE:
                        // A negative leftShow lowers the offset, which never goes below 0.
                        if (leftShow < 0) {//向右滚动,因为向右起始值是负的
                            mScrolledOffset -= Math.abs(leftShow);
                            if (mScrolledOffset <= 0) {
                                mScrolledOffset = 0;
                            }
                        } else {//向左滚动
                            // The offset grows only while the time at the right edge is within the
                            // video, e.g. 900 + 900 px = 1800 px on an 1800 px strip, which is
                            // still allowed.
                            if (PixToTime(mScrolledOffset + useAbleWidth) <= mDuration) {
                                mScrolledOffset += leftShow;
                            }
                        }

                        // Both ends are recomputed from the stored thumb pixels plus the new
                        // offset, so start and end times follow the scroll.
                        onSeekThumbs(0, mScrolledOffset + leftThumbValue);
                        onSeekThumbs(1, mScrolledOffset + rightThumbValue);
                        mShootRangeView.invalidate();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    //滑动左右滑块后，设置进度条宽度最大值
    private void setProgressBarMax() {
        // Progress is measured in ms from the start, so the maximum is the selected length.
        mSeekBarView.setMax(mEndPosition - mStartPosition);
        int leftOffset = thumbWidth;
        mSeekBarView.setThumbOffset(leftOffset / 2);
    }

    /**
     * 进度条位置实时跟随位置
     */
    private void setSeekBarPosition(int value) {
        int progressX = value - mStartPosition;
        // Positions before the start show as 0.
        mSeekBarView.setProgress(progressX < 0 ? 0 : progressX);
    }

    /**
     * 设置进度条左右margin
     */
    private void setUpProgressBarMarginsAndWidth(int leftV, int rightV) {
        // A zero left margin falls back to listShowMargin.
        leftV = leftV == 0 ? listShowMargin : leftV;
        RelativeLayout.LayoutParams seekParams = (RelativeLayout.LayoutParams) mSeekBarView.getLayoutParams();
        seekParams.setMargins(leftV, 0, rightV, 0);
        mSeekBarView.setLayoutParams(seekParams);
        // Width is the screen minus both margins, e.g. 1080 - 90 - 90 = 900.
        currentPixMax = screen_width - leftV - rightV;
        seekParams = (RelativeLayout.LayoutParams) mSeekBarView.getLayoutParams();
        seekParams.width = currentPixMax;
    }

    /**
     * 用来更新预览区的进度条
     */
    private void updateVideoProgress(int value) {
        // An end of 0 means the layout has not run yet.
        if (mEndPosition == 0) {
            return;
        }
        // Within 120 ms of the end, the bar snaps to the end and playback jumps back to the start.
        // For example, with end 30000, 29900 loops while 29800 only moves the bar.
        if (value + 120 >= mEndPosition) {
            setSeekBarPosition(mEndPosition); //直接位置放到最后,解决误差
            seekTo(mStartPosition);
            playVideo();
        } else {
            setSeekBarPosition(value);
        }
    }

    /**
     * 设置声音
     */
    public void changeVolume(boolean isMute) {
        if (mMediaPlayer == null) {//播放器尚未准备好时不处理
            return;
        }
        // Muting sets both channel volumes to 0; unmuting selects the music stream at full volume.
        // Each branch also sets its own icon glyph.
        if (isMute) {
            mMediaPlayer.setVolume(0, 0);
            mVolumeIF.setCode("\ued9a");
        } else {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setVolume(1, 1);
            mVolumeIF.setCode("\ueda3");
        }
        // Stores the new state on the activity so the volume icon toggle stays in step.
        setCurrentMute(isMute);
    }

    /**
     * 前置点击工具状态 开始时间结束时间
     */
    public boolean preClickConfirmBtn() {
        // For example, with a minimum of 5000 and a maximum of 60000, 4000 ms is rejected, 60400
        // ms passes thanks to the 500 ms slack, and 60500 ms is rejected.
        int seltecdTime = mEndPosition - mStartPosition;
        if (seltecdTime < mVideoTimeMin) {//仅选中最短时间
            // The message shows the limit in whole seconds.
            ToastUtil.show(String.format(ComponentLanguageManager.getLanguageText(ComponentLanguageData.getVideoEditMinData()), mVideoTimeMin / 1000));
            return false;
        } else if (seltecdTime >= mVideoTimeMax + 500) { //允许500ms误差
            ToastUtil.show(String.format(ComponentLanguageManager.getLanguageText(ComponentLanguageData.getVideoEditMaxData()), mVideoTimeMax / 1000));
            return false;
        }
        // The snapshot is saved only after both checks pass.
        mLastConfimStartPosition = mStartPosition;
        mLastConfimEndPosition = mEndPosition;
        mLastConfimLeftThumbValue = leftThumbValue;
        mLastConfimRightThumbValue = rightThumbValue;
        mLastConfimThumbs = mShootRangeView.getThumbs();
        hasConfimCut = true;
        return true;
    }

    @Override
    public void onClick(View view) {
        // One listener serves both the video tap and the volume icon.
        if (view == mVideoView) {
            onClickVideoView();
        } else if (view == mVolumeIF) {
            changeVolume(!getCurrentMute());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_videoeditor_cut_fragment, null);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Config and video path come from the fragment arguments.
            videoEditConfig = (VideoEditConfig) arguments.getSerializable("video_edit_config_key");
            mVideoPath = videoEditConfig.getVideoPath();
        }
        // Without a path the activity finishes and the view is returned without setup.
        if (StringUtil.isEmpty(mVideoPath)) {//没有视频时，直接退出
            getActivity().finish();
            return view;
        }
        // Order matters: initView finds the views and sets listShowMargin, initData fills the
        // menus and limits, setListener attaches callbacks to those views, and initVideo comes
        // last because onPrepared uses the margins.
        initView(view);
        initData();
        setListener();
        initVideo();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending progress messages are dropped so none reads mVideoView after the view is gone;
        // stopPlayback is wrapped so an exception there is only logged.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        try {
            mVideoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding pauses; showing goes through restartVideo, which still checks isPageShowing.
        if (hidden) {
            pauseVideo();
        } else {
            restartVideo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set before pausing so that isPageShowing is already false.
        isActivityPause = true;
        pauseVideo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must be cleared before restartVideo, or isPageShowing stays false and nothing plays.
        isActivityPause = false;
        restartVideo();

    }

    private static class VideoThumbHolder {
        public ImageView imageView;
    }

    public void refreshVideoThumb(Uri videoUri) throws RuntimeException {
        // Frames are taken in the background for the usable width and the 300000 ms window; the
        // result is posted to the UI thread with no delay before the adapter is touched.
        VideoCutUtils.backgroundShootVideoThumb(getContext(), videoUri, new ShootVideoCallback<ArrayList<Bitmap>, Integer>() {
            @Override
            public void onSingleCallback(final ArrayList<Bitmap> bitmapList, final Integer bitmapNum, final int itemWidth) {
                VideoEditUiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        // The width is set before the items are added so that new item views use
                        // it.
                        videoThumbAdapter.setItemWidth(itemWidth);
                        videoThumbAdapter.addAll(bitmapList);
                        videoThumbAdapter.notifyDataSetChanged();
                    }
                }, 0);
            }
        }, useAbleWidth, VIDEO_EDIT_TIME_MAX_LIMIT);
    }

    /**
     * Adapter over the thumbnail bitmaps, each shown in one fixed-width ImageView.
     */
    private class VideoThumbAdapter extends VideoFrameHorizontalListView.CompatArrayAdapter<Bitmap> {

        private int itemWidth;

        VideoThumbAdapter(Context context) {
            super(context, 0);
        }

        public void setItemWidth(int width) {
            itemWidth = width;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VideoThumbHolder holder;
            // The width is applied only when a new item view is created; recycled views keep the
            // width they were made with.
            if (convertView == null) {
                holder = new VideoThumbHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_video_range_cut_view, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.video_frame_iv);
                ViewGroup.LayoutParams lp = holder.imageView.getLayoutParams();
                lp.width = itemWidth;
                holder.imageView.setLayoutParams(lp);
                convertView.setTag(holder);
            } else {
                holder = (VideoThumbHolder) convertView.getTag();
            }
            if (holder.imageView != null) {
                holder.imageView.setImageBitmap(getItem(position));
            }
            return convertView;
        }
    }

    public int[] getLastConfimPositions() {
        // Returns null until a confirm succeeds; a confirmed end of 0 or less is replaced by the
        // full duration.
        if (hasConfimCut) {
            if (mLastConfimEndPosition <= 0) {
                mLastConfimEndPosition = mDuration;
            }
            return new int[]{mLastConfimStartPosition, mLastConfimEndPosition};
        }
        return null;
    }


    @Override
    protected Map<String, Object> generatePageInfo() {
        return getLogBaseMap();
    }

    @Override
    public String getPageCode() {
        return "widget_video_edit";
    }

    public Map<String, Object> getLogBaseMap() {
        // Uses the host activity's log map when hosted by CTVideoEditorActivity; otherwise returns
        // an empty map.
        if (getActivity() instanceof CTVideoEditorActivity) {
            return ((CTVideoEditorActivity) getActivity()).getLogBaseMap();
        }
        return new HashMap<>();
    }

}
