/*
 * Minimal player controller that shows only a cover image and the video, with no controls. It
 * inflates a layout that holds the cover image, loads the cover from the model's urls, and reacts
 * to play-state changes by showing or hiding the cover and starting or stopping the progress
 * timer. Progress updates draw nothing and only pass position, duration and buffered position to
 * the inherited callback. Most gesture, menu, volume and loading hooks are empty overrides.
 */
package ctrip.base.ui.videoplayer.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import ctrip.android.commoncomponent.R;
import ctrip.base.ui.videoplayer.player.render.VideoCoverScaleImageView;

/**
 * 此播放器控件没有如常规播放器的各种UI，只有播放视频功能
 */
public class CTVideoPlayerBareView extends CTVideoPlayerViewController {

    private String mCoverImageUrl;

    private String mVideoUrl;

    private final String TAG = CTVideoPlayerBareView.class.getName();

    private Context mContext;

    public CTVideoPlayerBareView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        // Attaches the layout to this view, so the cover can be looked up right after.
        LayoutInflater.from(mContext).inflate(R.layout.common_videoplayer_bare_layout, this, true);
        // Fills the inherited cover field that state changes and reset show or hide.
        mCoverImageIv = (VideoCoverScaleImageView) findViewById(R.id.videoplayer_cover_image);
    }

    @Override
    protected Drawable getCoverImageDefaultDrawable() {
        // A plain light grey colour is used as the cover placeholder.
        return new ColorDrawable(Color.parseColor("#E6E6E6"));
    }

    /**
     * 设置播放数据
     *
     * @param videoPlayerModel
     */

    @Override
    public void setViewData(CTVideoPlayerModel videoPlayerModel) {
        // Both urls are kept and passed to the inherited setCoverImageView, which loads the cover.
        mVideoUrl = videoPlayerModel.getVideoUrl();
        mCoverImageUrl = videoPlayerModel.getCoverImageUr();
        setCoverImageView(mCoverImageUrl, mVideoUrl);
    }

    @Override
    public View getCoverImageViewContainer() {
        // Returns null here and in getCoverImageView, so no cover view is exposed to callers.
        return null;
    }

    @Override
    public ImageView getCoverImageView() {
        return null;
    }

    @Override
    protected void hideCoverImageIv() {

    }

    @Override
    protected void setVolumeTips() {

    }

    @Override
    protected void onPlayStateChanged(int playState) {
        // The one-argument form treats every change as coming from the user.
        onPlayStateChanged(playState, true);
    }

    /**
     * 播放状态的变化，对UI做对应的改变
     */
    @Override
    protected void onPlayStateChanged(int playState, boolean isFromUser) {

        if (mVideoPlayer == null) {
            return;
        }
        // The state reaches the player's callback even when this player is not the focused one;
        // only the UI changes below need focus.
        mVideoPlayer.playerStateChangedCallback(playState);

        if (!mVideoPlayer.isFocusPlayer()) {
            return;
        }

        // States 0 to 2 keep the cover visible. States 2 and 3 start the progress timer, and 3
        // also hides the cover. States 4 and 7 stop the timer, and 7 also refreshes progress once.
        // Any other state changes nothing.
        switch (playState) {

            case 0:
                mCoverImageIv.setVisibility(View.VISIBLE);
                break;

            case 1:
                mCoverImageIv.setVisibility(View.VISIBLE);
                break;

            case 2:
                startUpdateProgressTimer();
                mCoverImageIv.setVisibility(View.VISIBLE);
                break;

            case 3:
                startUpdateProgressTimer();
                mCoverImageIv.setVisibility(View.GONE);
                break;

            case 4:
                cancelUpdateProgressTimer();
                break;

            case 7:
                cancelUpdateProgressTimer();
                updateProgress();
                break;
        }
    }

    @Override
    public void setPlayIcon() {

    }

    @Override
    public void setPauseIcon() {

    }

    @Override
    protected void showProgressInEmbed(boolean visible) {

    }

    /**
     * 刷新播放进度
     */
    @Override
    protected void updateProgress() {
        if (mVideoPlayer == null) {
            return;
        }

        // No refresh happens until the real duration is known and positive.
        if (mVideoPlayer.getDurationRealTime() <= 0) {
            return;
        }

        long duration = mVideoPlayer.getDuration();
        // Despite its name, this holds the player's buffered position.
        long bufferedPercent = mVideoPlayer.getBufferedPosition();

        long progress;

        // A completed player reports the full duration and a playing one its current position; in
        // any other state progress is left untouched.
        if (mVideoPlayer.isCompleted()) {
            //播放完成，进度等于总时长
            progress = duration;
        } else if (mVideoPlayer.isMediaPlayerPlaying()) {
            // 正在播放刷新进度
            progress = mVideoPlayer.getCurrentPosition();
        } else {
            // 未在播放,不更新
            return;
        }

        setProgress(progress);

        // setProgress draws nothing here, so this callback is the only output.
        progressChangedCallback(progress, duration, bufferedPercent);
    }

    @Override
    protected void setProgress(long progress) {
    }

    @Override
    protected void reset(boolean cancelTimer, boolean isFromUser) {
        cancelUpdateProgressTimer();

        // The timer is cancelled either way; with cancelTimer false the cover is shown again as
        // well.
        if (!cancelTimer) {
            mCoverImageIv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPlayWindowModeChanged(int mode, boolean isFromUser) {

    }

    @Override
    protected void enterFullScreen() {

    }

    @Override
    protected void hideChangeVolume() {

    }

    @Override
    protected void hideLockMenuInEmbed(boolean isShow) {

    }

    @Override
    protected boolean onBackPressed() {
        // This view never consumes the back key.
        return false;
    }


    @Override
    void cancelDismissTopBottomTimer() {
    }

    @Override
    void startDismissTopBottomTimer() {
    }

    @Override
    protected void showChangePosition(long duration, int newPositionProgress) {

    }

    @Override
    protected void hideChangePosition() {

    }

    @Override
    protected void showChangeVolume(int newVolumeProgress) {
    }

    @Override
    protected void showChangeBrightness(int newBrightnessProgress) {

    }

    @Override
    protected void hideChangeBrightness() {

    }

    @Override
    protected void showTopBottomMenuIfNeed(boolean isShow) {
    }

    @Override
    protected void showTopBottomMenuForce(boolean isShow) {
    }

    @Override
    protected void showLoading() {
    }

    @Override
    protected void hideLoading() {
    }

    @Override
    protected void showCenterNetworkToast() {
    }

    @Override
    protected void onVolumeChange(boolean isNeedIncreaseVolume) {
    }

    @Override
    protected void setPageNumText(CharSequence text) {

    }
}
