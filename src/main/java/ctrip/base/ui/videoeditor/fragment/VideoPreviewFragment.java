/*
 * Preview screen of the video editor: it plays the video at the config's path in a VideoView,
 * loops it over the cut range the activity last confirmed, and offers buttons that hand over to
 * the activity's cut and cover screens, a mute toggle and top-menu back and complete actions. A
 * Handler polls the play position every 20 ms while the page plays and seeks back to the range
 * start near its end. Visibility is tracked through onPause/onResume and onHiddenChanged, and
 * playback restarts only when the page is both resumed and not hidden. Mute state lives in the
 * activity, and the button clicks log actions with the activity's base log map.
 */
package ctrip.base.ui.videoeditor.fragment;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.commoncomponent.R;
import ctrip.base.commoncomponent.language.ComponentLanguageData;
import ctrip.base.commoncomponent.language.ComponentLanguageManager;
import ctrip.base.component.CtripBaseFragment;
import ctrip.base.ui.videoeditor.CTVideoEditorActivity;
import ctrip.base.ui.videoeditor.config.VideoEditConfig;
import ctrip.base.ui.videoeditor.view.VideoEditorTopMenuView;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 视频编辑-预览
 */

public class VideoPreviewFragment extends CtripBaseFragment implements View.OnClickListener {

    /**
     * Message code for the position-polling loop run by mHandler.
     */
    private static final int WHAT_PROGRESS = 1;
    private boolean isActivityPause;
    private View mToCutBtn, mToCoverBtn;
    private String mVideoPath;
    private VideoView mVideoView;
    private VideoEditorTopMenuView mVideoEditorTopMenuView;
    private View mBottomMenu;
    private IconFontView mVolumeIF;
    private int mStartPosition = 0;    // 开始播放的时间(毫秒)
    private int mEndPosition = 0;    // 结束播放的时间(毫秒)
    private VideoEditConfig videoEditConfig;
    private MediaPlayer mMediaPlayer;
    /**
     * Gates the buttons and video taps until onPrepared has run; playVideo resets it so the
     * first-prepare branch runs again.
     */
    private boolean hasPrepared;

    private TextView cutTv, coverTv;

    /**
     * Mute state is kept by the activity; without an activity the page treats sound as muted.
     */
    private boolean getCurrentMute() {
        if (getActivity() != null) {
            return ((CTVideoEditorActivity) getActivity()).getCurrentMute();
        } else {//默认true
            return true;
        }
    }

    private void initData() {
        // isEdit only decides whether the cut and cover buttons are shown; playback runs either
        // way.
        if (this.videoEditConfig.isEdit()) {
            mBottomMenu.setVisibility(View.VISIBLE);
        } else {
            mBottomMenu.setVisibility(View.GONE);
        }
    }

    private void initView(View rootView) {
        mVideoView = (VideoView) rootView.findViewById(R.id.video_preview_player_view);
        mToCutBtn = rootView.findViewById(R.id.video_preview_tocut_btn);
        mToCoverBtn = rootView.findViewById(R.id.video_preview_tocover_btn);
        mVideoEditorTopMenuView = (VideoEditorTopMenuView) rootView.findViewById(R.id.video_preview_top_menu_view);
        mBottomMenu = rootView.findViewById(R.id.video_preview_bottom_menu_layout);
        mVolumeIF = (IconFontView) rootView.findViewById(R.id.video_preview_volume_btn);
        cutTv = (TextView) rootView.findViewById(R.id.video_preview_cut_tv);
        coverTv = (TextView) rootView.findViewById(R.id.video_preview_cover_tv);
        cutTv.setText(ComponentLanguageManager.getLanguageText(ComponentLanguageData.getEditVideoCutData()));
        coverTv.setText(ComponentLanguageManager.getLanguageText(ComponentLanguageData.getEditCoverData()));

    }

    public static VideoPreviewFragment instance(Bundle args) {
        VideoPreviewFragment fragment = new VideoPreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 是否显示
     */
    private boolean isPageShowing() {
        // Both checks are needed: isActivityPause covers the activity going to the background,
        // isHidden covers this fragment being hidden while the activity stays resumed.
        return !isActivityPause && !isHidden();
    }

    private void logClick(String edit) {
        Map<String, Object> logMap = getLogBaseMap();
        logMap.put("mode", "video");
        logMap.put("edit", edit);
        UBTLogUtil.logAction("c_edit_click", logMap);
    }

    private void onClickToCoverBtn() {
        if (!hasPrepared) return;
        if (getActivity() != null) {
            ((CTVideoEditorActivity) getActivity()).showVideoCoverSelectFragment();
        }
    }

    private void onClickToCutBtn() {
        if (!hasPrepared) return;
        if (getActivity() != null) {
            ((CTVideoEditorActivity) getActivity()).showVideoRangeCutFragment();
        }
    }

    private void onClickVideoView() {
        if (!hasPrepared) return;
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        } else {
            mVideoView.start();
        }
    }

    private void playVideo() {
        hasPrepared = false;
        mVideoView.setVideoURI(Uri.parse(mVideoPath));
        mVideoView.requestFocus();
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mMediaPlayer = mp;
                changeVolume(getCurrentMute());
                // onPrepared can fire again when the VideoView prepares once more; only the first
                // time after playVideo does it pause a page that is not showing and take the full
                // duration as the range end, so a later prepare keeps a range set by restartVideo.
                if (!hasPrepared) {// 第一次预览视频时
                    if (!isPageShowing()) {
                        mVideoView.pause();
                    }
                    mEndPosition = mVideoView.getDuration();
                }
                hasPrepared = true;
            }
        });
        // VideoView keeps a start made before preparation and plays once prepared; onPrepared
        // pauses it again if the page is not showing.
        mVideoView.start();
    }

    /**
     * forPlay is true from onResume and onHiddenChanged, which start polling; it is false from the
     * poller's own loop-back, which is already polling, so no second message chain starts.
     */
    private void restartVideo(boolean forPlay) {
        // 如果是从裁剪页面返回，可能轨道位置已经发生了变化，所以需要重新初始化区间
        if (getActivity() != null) {
            // For example a confirmed range of {2000, 8000} makes playback loop between 2000 ms
            // and 8000 ms; a null result keeps the previous range.
            int[] trackPos = ((CTVideoEditorActivity) getActivity()).getLastConfimCutPositions();
            if (trackPos != null) {
                mStartPosition = trackPos[0];
                mEndPosition = trackPos[1];
            }
        }

        if (isPageShowing()) {
            mVideoView.seekTo(mStartPosition);
            mVideoView.start();
            if (forPlay) {// 如果在当前页面进行播放，开始监听播放进度
                mHandler.sendEmptyMessage(WHAT_PROGRESS);
            }
        }
    }

    private void setCurrentMute(boolean isMute) {
        if (getActivity() != null) {
            ((CTVideoEditorActivity) getActivity()).setCurrentMute(isMute, false);
        }
    }

    private void setListener() {
        mToCutBtn.setOnClickListener(this);
        mToCoverBtn.setOnClickListener(this);
        mVideoView.setOnClickListener(this);
        mVolumeIF.setOnClickListener(this);

        mVideoEditorTopMenuView.setTopMenuClickListener(new VideoEditorTopMenuView.OnTopMenuBtnClickListener() {
            @Override
            public void onTopBackBtnClick() {
                if (getActivity() != null) {
                    ((CTVideoEditorActivity) getActivity()).onClickBackInVideoPreview();
                }
            }

            @Override
            public void onTopCompleteBtnClick() {
                if (getActivity() != null) {
                    ((CTVideoEditorActivity) getActivity()).completeVideoAndCallBack();
                }

                Map<String, Object> logMap = getLogBaseMap();
                logMap.put("mode", "video");
                UBTLogUtil.logAction("c_edit_select", logMap);
            }
        });
    }

    /**
     * A zero end means the duration is not known yet. The loop triggers once the position is
     * within 100 ms of the end, e.g. end 8000 and position 7900; with polling every 20 ms this
     * window is checked several times before the end passes.
     */
    private void updateVideoProgress(int currentProgress) {
        if (mEndPosition == 0) {
            return;
        }
        if (currentProgress + 100 >= mEndPosition) {
            restartVideo(false);
        }
    }

    /**
     * 音量改变
     */
    public void changeVolume(boolean isMute) {
        // Before onPrepared there is no player, so a tap does nothing and the activity's mute
        // state stays as it was.
        if (mMediaPlayer == null) {
            return;
        }
        if (isMute) {
            mMediaPlayer.setVolume(0.0f, 0.0f);
            mVolumeIF.setCode("\ued9a");
        } else {
            // The stream type is set only on unmute.
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setVolume(1.0f, 1.0f);
            mVolumeIF.setCode("\ueda3");
        }
        // Stores the state in the activity, where getCurrentMute reads it back for the next toggle
        // and the next prepare.
        setCurrentMute(isMute);
    }

    @Override
    protected Map<String, Object> generatePageInfo() {
        return getLogBaseMap();
    }

    @Override
    public String getPageCode() {
        return "widget_video_preview";
    }

    /**
     * Falls back to a new empty map when the activity is not a CTVideoEditorActivity, so puts on
     * it are then lost.
     */
    public Map<String, Object> getLogBaseMap() {
        if (getActivity() instanceof CTVideoEditorActivity) {
            return ((CTVideoEditorActivity) getActivity()).getLogBaseMap();
        }
        return new HashMap<>();
    }

    /**
     * 监听视频播放状态，按照配置裁剪区间进行播放
     */
    Handler mHandler = new Handler() {
        // A no-argument Handler binds to the looper of the thread that creates it, normally the
        // main thread, so position reads and seeks run there; the message re-posts itself every 20
        // ms until pauseVideo or onDestroyView removes it.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_PROGRESS:
                    updateVideoProgress(mVideoView.getCurrentPosition());
                    sendEmptyMessageDelayed(WHAT_PROGRESS, 20);
                    break;

                default:
                    break;
            }
        }
    };


    @Override
    public void onClick(View v) {
        if (v == mToCutBtn) {
            onClickToCutBtn();
            getLogBaseMap().put("mode", "video");
            logClick("clip");
        } else if (v == mToCoverBtn) {
            onClickToCoverBtn();
            logClick("cover");
        } else if (v == mVideoView) {
            onClickVideoView();
        } else if (v == mVolumeIF) {
            changeVolume(!getCurrentMute());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.common_fragment_video_edit_preview, null);
        Bundle args = getArguments();
        if (args != null) {
            videoEditConfig = (VideoEditConfig) args.getSerializable("video_edit_config_key");
            mVideoPath = videoEditConfig.getVideoPath();
        }

        // Views must be bound before initData and setListener use them, and playVideo needs
        // mVideoPath from the arguments.
        initView(rootView);
        initData();
        setListener();
        playVideo();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mHandler != null) {
            // Stops the poller so it no longer reads mVideoView after the view is torn down.
            mHandler.removeCallbacksAndMessages(null);
        }
        try {
            // stopPlayback releases the player; an exception is only printed, so teardown goes on.
            mVideoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding also hides the VideoView surface; showing again goes through restartVideo, which
        // re-reads the cut range the cut page may have changed.
        if (hidden) {
            mVideoView.setVisibility(View.GONE);
            pauseVideo();
        } else {
            mVideoView.setVisibility(View.VISIBLE);
            restartVideo(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set before pausing so an onPrepared arriving while paused keeps the video paused.
        isActivityPause = true;
        pauseVideo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before restartVideo so isPageShowing can pass; restartVideo still does nothing
        // while the fragment is hidden.
        isActivityPause = false;
        restartVideo(true);
    }

    public void pauseVideo() {
        mVideoView.pause();
        // 停止监听播放进度
        mHandler.removeMessages(WHAT_PROGRESS);
    }

}
