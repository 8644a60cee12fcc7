/*
 * Full-screen page that plays one video from the serializable "params" extra of its intent.
 * onCreate makes the status bar transparent when supported and builds a player model from the
 * params with embedded full-screen options. It then hands the model to the player view and starts
 * playback, and the model's back-button event closes the page. Later lifecycle calls pass the back
 * key, foreground, background and release on to the same player.
 */
package ctrip.base.ui.videoplayer.page;

import android.os.Bundle;
import android.view.KeyEvent;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.android.commoncomponent.R;
import ctrip.base.ui.videoplayer.player.CTVideoPlayer;
import ctrip.base.ui.videoplayer.player.CTVideoPlayerEvent;
import ctrip.base.ui.videoplayer.player.CTVideoPlayerModel;
import ctrip.business.plugin.model.CTVideoPlayerPagerParams;

public class CTVideoPlayerActivity extends CtripBaseActivity {

    //播放器
    private CTVideoPlayer mCtVideoPlayer;
    //是否对状态栏透明化
    private boolean isTransparentStatusBar;

    /**
     * 配置播放器的全局触发回调等
     *
     * @param videoPlayerPagerParams
     */
    private CTVideoPlayerModel buildCTVideoPlayerModel(CTVideoPlayerPagerParams videoPlayerPagerParams) {
        // Starts from a builder filled from the page params, then forces the embedded full-screen
        // options so this page always opens that way.
        CTVideoPlayerModel.Builder builder = CTVideoPlayerPagerParams.buildBuilder(videoPlayerPagerParams);

        //设置沉浸式
        builder.setIsFullScreenEmbed(true);
        builder.setIsSupportRotateFullScreenEmbed(true);
        //可设置该参数，顶部沉浸式状态栏高度，防止对menu的遮挡
        builder.setIsOffsetStatusBarInFullScreen(isTransparentStatusBar);
        // The back button of the embedded window runs the default handling, then ends this page.
        builder.setCtVideoPlayerEvent(new CTVideoPlayerEvent() {

            @Override
            public void onEmbedWindowBackBtnClick() {
                super.onEmbedWindowBackBtnClick();
                CTVideoPlayerActivity.this.finish();
            }
        });
        return builder.build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置状态栏透明化
        if (CtripStatusBarUtil.isTransparentStatusBarSupported()) {
            // The flag must be set before buildCTVideoPlayerModel runs, because it decides whether
            // the player offsets its top by the status bar height.
            CtripStatusBarUtil.setTransparentForWindow(this);
            isTransparentStatusBar = true;
        }

        isSlideSwitch = false;

        this.setContentView(R.layout.common_activity_video_player);

        // 初始化播放器
        CTVideoPlayerPagerParams videoPlayerPagerParams = (CTVideoPlayerPagerParams) getIntent().getSerializableExtra("params");
        // Without params the page closes at once and mCtVideoPlayer stays null, which onDestroy
        // checks for.
        if (videoPlayerPagerParams == null) {
            finish();
            return;
        }
        mCtVideoPlayer = findViewById(R.id.commmo_video_player);
        // Parameters are set before play(), which uses them.
        mCtVideoPlayer.setPlayerParams(buildCTVideoPlayerModel(videoPlayerPagerParams));
        mCtVideoPlayer.play();
    }

    @Override
    protected void onDestroy() {
        if (mCtVideoPlayer != null) {
            mCtVideoPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The player gets the back key first; only when it returns false does the default
            // handling run and leave the page.
            if (mCtVideoPlayer.onBackPressed()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resumes the player when the page comes back after being stopped, matching the pause in
        // onStop.
        mCtVideoPlayer.switchToForeground(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mCtVideoPlayer.switchToBackgroundPause(null);
    }
}
