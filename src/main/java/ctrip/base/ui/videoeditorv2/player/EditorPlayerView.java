/*
 * Plays a list of video clips as one continuous timeline, with a seek bar, time labels and a
 * play/pause button drawn over a texture render view. Clip lengths are summed into a total. A
 * single player core loads one clip at a time, and positions move between the shared timeline and
 * the current clip by adding the lengths of the earlier clips. When a clip completes, the next one
 * is loaded, and a handler polling about every 15 ms keeps the progress UI, the optional play
 * range and looping in step. State changes go through whenPlayerStatChanged, which updates the
 * icon and notifies the state callback.
 */
package ctrip.base.ui.videoeditorv2.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.commoncomponent.R;
import ctrip.base.ui.videoeditorv2.model.CTMultipleVideoEditorAssetItem;
import ctrip.base.ui.videoeditorv2.util.FetchVideoInfoUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class EditorPlayerView extends FrameLayout implements
        EditorPlayerCore.PlayerEventListener,
        SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private ViewGroup mBottomActionLayout;
    private TextView mCurrentTimeTv, mTotalTimeTv;
    private AppCompatSeekBar mSeekBar;

    private IEditorPlayerRender mTextureView;
    protected FrameLayout mPlayerContainer;
    private EditorPlayerCore mPlayerCore;
    private IconFontView mStartOrPauseIF;
    private List<EditorPlayerVideoMetaInfo> mVideoMetaInfos;
    /**
     * Index into mVideoMetaInfos of the clip loaded in the core. getCurrentTime and seek rely on
     * it matching the loaded source.
     */
    private int mCurrVideoIndex = 0;
    private boolean mIsLooping;
    private long mTotalTime = 0;
    private long mStartTime;    // 开始时间
    private long mEndTime;
    /**
     * Zero means nothing is pending. A pending value is applied in onBufferReady.
     */
    private long mCurrentLazyPosition;    // 滑动之前的缓存的进度
    private List<EditorPlayerCallback> mCallbacks = new ArrayList<>();

    public enum State {
        IDLE, PLAYING, PAUSED, COMPLETED, ERROR,
    }

    private State mCurrentState = State.IDLE;

    private OnPlayerStateCallback mOnPlayerStateCallback;

    public interface OnPlayerStateCallback {
        void onPlayerStateChange(State newState);
    }

    public EditorPlayerView(@NonNull Context context) {
        this(context, null);
    }

    public EditorPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    protected void initView() {
        // 背景色view
        ImageView imageView = new ImageView(getContext());
        imageView.setId(R.id.video_player_container_bgview_custid);
        imageView.setImageResource(R.drawable.common_video_player_black_bg);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Inserted at index 0, so it stays behind the player container and the controls.
        addView(imageView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 播放view
        mPlayerContainer = new FrameLayout(getContext());
        addView(mPlayerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        // 进度条view
        View bottomActionView = LayoutInflater.from(getContext()).inflate(R.layout.common_multiple_video_editor_player_view, null);
        addView(bottomActionView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mCurrentTimeTv = findViewById(R.id.video_editor_content_player_curr_time_tv);
        mTotalTimeTv = findViewById(R.id.video_editor_content_player_total_time_tv);
        mSeekBar = findViewById(R.id.video_editor_content_player_seekBar);
        mBottomActionLayout = findViewById(R.id.video_editor_content_player_bot_action_view);
        mStartOrPauseIF = findViewById(R.id.video_editor_content_player_bottom_start_or_pause_if);

        mSeekBar.setOnSeekBarChangeListener(this);
        mStartOrPauseIF.setOnClickListener(this);
        // The render view exists before any player core; the core is attached to it later, in
        // initPlayer.
        addRenderView();
        setPauseIcon();
    }

    private void setPauseIcon() {
        mStartOrPauseIF.setCode("\uef63");
        // onClick reads this tag: null means paused, and "playing" means playing.
        mStartOrPauseIF.setTag(null);
    }

    public void setPlayIcon() {
        mStartOrPauseIF.setCode("\uef68");
        mStartOrPauseIF.setTag("playing");
    }

    private void addRenderView() {
        if (mTextureView != null) {
            // Any previous render view is removed and released before the new one is inserted at
            // index 0 of the container.
            mPlayerContainer.removeView((View) mTextureView);
            mTextureView.release();
        }
        mTextureView = new EditorPlayerTextureView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        mPlayerContainer.addView((View) mTextureView, 0, layoutParams);
    }

    private void initPlayer() {
        // The core is created once and then reused. After release() clears it, the next data
        // source load builds and attaches a new one.
        if (mPlayerCore == null) {
            mPlayerCore = new EditorPlayerCore(getContext());
            mPlayerCore.setPlayerEventListener(this);
            mTextureView.attachToPlayer(mPlayerCore);
        }
    }

    public void release() {
        if (mTextureView != null)
            mTextureView.release();
        if (mPlayerCore != null)
            mPlayerCore.release();
        // Stops the polling handler, which would otherwise keep rescheduling itself.
        stopTimeTask();
        mPlayerCore = null;
        mTotalTime = 0;
        mCurrVideoIndex = 0;
    }

    private void reset() {
        if (mPlayerCore != null)
            mPlayerCore.reset();
        // Returns to the first clip and starts loading it.
        updateDataSourceByIndex(0);
    }

    private boolean updateDataSourceByIndex(int index) {
        // Returns false when no list is set or the index is past the last clip, and the current
        // index then stays unchanged. Callers treat false as the end of the queue.
        if (mVideoMetaInfos != null && mVideoMetaInfos.size() > index) {
            mCurrVideoIndex = index;// when update, should update current index first.
            updateDataSource(mVideoMetaInfos.get(index).videoPath);
            return true;
        }
        return false;
    }

    private void updateDataSource(String videoPath) {
        initPlayer();
        // The core is reset before each new source, so only one clip is loaded at a time.
        // Preparation is asynchronous, and onBufferReady reports when the clip is ready.
        mPlayerCore.reset();
        mPlayerCore.setDataSource(videoPath, new HashMap<>());
        mPlayerCore.prepareAsync();
    }

    public void onResume() {
        if (mTextureView != null)
            mTextureView.updateTextureViewLayer();
    }

    // 播放queue的开始进度
    public void setPlayRange(long startTime, long endTime) {
        // Both are positions on the combined timeline. The handler and the time labels read them,
        // and setVideoPlayerParams overwrites them with the full range.
        mStartTime = startTime;
        mEndTime = endTime;
    }

    public void setSeekBarVisible(boolean visible) {
        if (visible) {
            mBottomActionLayout.setVisibility(VISIBLE);
        } else {
            mBottomActionLayout.setVisibility(INVISIBLE);
        }
    }

    public void setOnPlayerStateCallback(OnPlayerStateCallback onPlayerStateCallback) {
        mOnPlayerStateCallback = onPlayerStateCallback;
    }

    public void setVideoPlayerParams(List<CTMultipleVideoEditorAssetItem> videoQueue, boolean showSeekBar) {
        // The total is the sum of all clip lengths. If the lookup returns null, the total stays 0
        // and no clip is loaded. Example: clips of 3000 and 5000 ms give a total and an end time
        // of 8000.
        List<EditorPlayerVideoMetaInfo> videosInfo = FetchVideoInfoUtil.getVideosInfo(videoQueue);
        mTotalTime = 0;
        mStartTime = 0;
        if (videosInfo != null) {
            for (EditorPlayerVideoMetaInfo videoMetaInfo : videosInfo) {
                mTotalTime += videoMetaInfo.videoLength;
            }
        }
        mEndTime = mTotalTime;
        mVideoMetaInfos = videosInfo;
        updateDataSourceByIndex(0); // 刚开始播放默认取第一个片段
        if (showSeekBar) {
            setSeekBarVisible(true);
            // The seek bar spans the whole timeline in milliseconds, cast to int.
            mSeekBar.setMax((int) mTotalTime);
            mTotalTimeTv.setText(EditorPlayerUtil.formatTime(mTotalTime));
            mSeekBar.setProgress(0);
            updateSeekBarProgressText(0);
            // Stopping first means that calling this again still leaves only one polling chain.
            stopTimeTask();
            startTimeTask();
        } else {
            setSeekBarVisible(false);
        }
    }

    public void play() {
        // After the end or an error, the queue goes back to the first clip before playing.
        if (mCurrentState == State.COMPLETED || mCurrentState == State.ERROR) {
            reset();
        }
        if (mPlayerCore != null) {
            mPlayerCore.setPlayWhenReady(true);
        }
        // The state becomes PLAYING at once, even while the clip is still preparing.
        whenPlayerStatChanged(State.PLAYING);
    }

    public void pause() {
        if (mPlayerCore != null) {
            mPlayerCore.setPlayWhenReady(false);
        }
        whenPlayerStatChanged(State.PAUSED);
    }

    public State getCurrentState() {
        return mCurrentState;
    }

    public void setLooping(boolean looping) {
        mIsLooping = looping;
        // 4: playback ended
        if (looping && mPlayerCore != null && mPlayerCore.getPlaybackState() == 4) {
            // If looping is switched on after playback has ended, the next clip is loaded. If
            // there is none, the queue rewinds to the first clip and pauses.
            boolean updated = updateDataSourceByIndex(mCurrVideoIndex + 1);
            if (!updated) {// 已经播放完毕
                updateDataSourceByIndex(0);
                pause();
            }
        }
    }

    public void seek(long ms) {
        if (ms <= 0) {
            ms = 0;
        }
        LogUtil.d("EditorPlayerView" + "seek" + ms);
        if (mPlayerCore == null) {
            return;
        }
        // The play-when-ready flag is read before any clip switch, so a newly loaded clip keeps
        // the same playing or paused intent.
        boolean isPlaying = mPlayerCore.getPlayWhenReady();
        long totalTime = 0;
        if (ms >= mTotalTime) {
            ms = mTotalTime;
        }
        // find the clip containing the position and seek inside it
        for (int i = 0; i < mVideoMetaInfos.size(); i++) {
            EditorPlayerVideoMetaInfo info = mVideoMetaInfos.get(i);
            // The strict comparison puts a position that falls exactly on a boundary at the end of
            // the earlier clip. Example with clips of 3000 and 5000: 4200 skips clip 0 (3000 <
            // 4200) and then seeks clip 1 to 1200, while 3000 seeks clip 0 to 3000.
            if (totalTime + info.videoLength < ms) {
                totalTime += info.videoLength;
                continue;
            }
            if (i != mCurrVideoIndex) {
                updateDataSourceByIndex(i);
                mPlayerCore.setPlayWhenReady(isPlaying);
            }
            mPlayerCore.seekTo(ms - totalTime);
            return;
        }
    }

    public void lazySeek(long position) {
        if (mPlayerCore == null)
            return;

        // The position is cached first. When the core is not in playback state 3, the call ends
        // there and onBufferReady applies the cached value later.
        mCurrentLazyPosition = position;
        if (mPlayerCore.getPlaybackState() != 3)  // 此时无法seek
            return;

        if (getCurrentTime() != mCurrentLazyPosition) {
            seek(position);
            mCurrentLazyPosition = 0;// 清空缓存的进度
        }
    }

    public Bitmap getBitmap() {
        if (mTextureView != null) {
            return mTextureView.doScreenShot();
        }
        return null;
    }

    public void addEditorPlayerCallback(EditorPlayerCallback callback) {
        if (callback == null) {
            return;
        }
        // Duplicates, judged by equals, are ignored, so each callback is notified once per
        // progress update.
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeEditorPlayerCallback(EditorPlayerCallback callback) {
        Iterator<EditorPlayerCallback> iterator = mCallbacks.iterator();
        while (iterator.hasNext()) {
            // Removal compares by identity, unlike the equals-based duplicate check in
            // addEditorPlayerCallback.
            if (callback == iterator.next()) {
                iterator.remove();
            }
        }
    }

    private void whenPlayerStatChanged(State newState) {
        mCurrentState = newState;
        if (newState == State.PLAYING) {
            setPlayIcon();
        } else {
            setPauseIcon();
        }
        if (mOnPlayerStateCallback != null) {
            mOnPlayerStateCallback.onPlayerStateChange(mCurrentState);
        }
    }

    public long getTotalTime() {
        return mTotalTime;
    }

    public long getCurrentTime() {
        if (mPlayerCore == null) {
            return 0;
        }
        // Example: clips of 3000 and 5000 with clip 1 at 1200 ms give 3000 + 1200 = 4200 on the
        // timeline.
        long currTime = mPlayerCore.getCurrentPosition();
        for (int i = 0; i < mVideoMetaInfos.size(); i++) {
            if (mCurrVideoIndex > i) {
                EditorPlayerVideoMetaInfo info = mVideoMetaInfos.get(i);
                currTime += info.videoLength;
            }
        }
        return currTime;
    }

    @Override
    public void onBufferReady() {
        // 更新之前的缓存进度条
        if (mCurrentLazyPosition > 0) {
            if (getCurrentTime() != mCurrentLazyPosition) {
                seek(mCurrentLazyPosition);
            }
            mCurrentLazyPosition = 0;// 清空缓存的进度条
        }
        // A play requested while the clip was preparing is reported as PLAYING again once the clip
        // is ready.
        if (mPlayerCore != null && mPlayerCore.getPlayWhenReady()) {
            whenPlayerStatChanged(State.PLAYING);
        }
    }

    @Override
    public void onVideoSizeChanged(int videoWidth, int videoHeight, int videoRotation) {
        mTextureView.setVideoSize(videoWidth, videoHeight, videoRotation);
    }

    @Override
    public void onCompletion() {
        // Moves to the next clip and keeps playing. After the last clip, the progress shows the
        // full total.
        if (updateDataSourceByIndex(mCurrVideoIndex + 1)) {
            play();
        } else {// 已经播放完毕
            updateSeekBarProgressText(mTotalTime);
            // The final step is posted to the UI thread. With looping the queue restarts at clip
            // 0; otherwise the state becomes COMPLETED.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mIsLooping) {
                        updateDataSourceByIndex(0);
                        play();
                    } else
                        whenPlayerStatChanged(State.COMPLETED);
                }
            }, 0);
        }
    }

    @Override
    public void onError() {
        whenPlayerStatChanged(State.ERROR);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek. Progress set by the polling handler arrives with fromUser false
        // and is ignored here.
        if (fromUser) {
            seek(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Dragging pauses playback and releasing resumes it, so play() also runs for a drag that
        // started while paused.
        pause();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        play();
    }

    private void startTimeTask() {
        Message msg = Message.obtain();
        // Each handled message schedules the next one, which gives a polling loop of about 15 ms
        // until stopTimeTask removes the pending messages.
        timeHandler.sendMessageDelayed(msg, 15);
    }

    private void stopTimeTask() {
        timeHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the view.
     */
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (mPlayerCore != null) {
                long currTime = getCurrentTime();
                // jump to the range start if playback is clearly before it
                if (mStartTime > 0 && (currTime + 500) < mStartTime && mStartTime < mTotalTime) {
                    seek(mStartTime);
                }
                // reached the range end: loop back or stop
                if (mEndTime > 0 && mEndTime > mStartTime && currTime >= mEndTime) {
                    if (mIsLooping) {
                        seek(mStartTime);
                    } else if (mCurrentState != State.COMPLETED) {
                        pause();
                        whenPlayerStatChanged(State.COMPLETED);
                    }
                }
                updateSeekBarProgressText(currTime);
            }
            // Rescheduled even without a core, so polling continues until it is stopped.
            startTimeTask();
        }
    };

    private void updateSeekBarProgressText(long currTime) {
        for (EditorPlayerCallback callback : mCallbacks) {
            callback.onPlayProgressChange(mTotalTime, currTime);
        }
        // The seek bar uses the absolute timeline position, while both labels are relative to the
        // play range, and callbacks get the absolute total and position. Example: a range of
        // 2000..6000 at 3500 shows 00:02 of 00:04.
        mSeekBar.setProgress((int) currTime);
        mCurrentTimeTv.setText(EditorPlayerUtil.formatTime(currTime - mStartTime));
        mTotalTimeTv.setText(EditorPlayerUtil.formatTime(mEndTime - mStartTime));
    }

    @Override
    public void onClick(View v) {
        if (v == mStartOrPauseIF) {
            // The tag set by setPlayIcon decides which way the button toggles.
            if ("playing".equals(mStartOrPauseIF.getTag())) {
                pause();
                setPauseIcon();
            } else {
                play();
                setPlayIcon();
            }
        }
    }

    @Override
    public void onRenderedFirstFrame() {

    }

    @Override
    public void onStateBuffering() {

    }

    @Override
    public void onPrepared() {

    }
}
