/*
 * Reads a request id and a VideoEditConfig from the intent, picks the first page from the edit
 * type, and swaps the preview, cut and cover fragments in one container. Each fragment stays alive
 * once added, so its confirmed choices survive page changes. The fragments call back into this
 * activity for the shared mute state, the video info, log fields and completion. Completion passes
 * the confirmed cut range and cover to CTVideoEditorController, and onVideoHandleDone hands the
 * output paths to the callback registered under the request id.
 */
package ctrip.base.ui.videoeditor;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.commoncomponent.R;
import ctrip.base.commoncomponent.language.ComponentLanguageData;
import ctrip.base.commoncomponent.language.ComponentLanguageManager;
import ctrip.base.component.dialog.CtripDialogCallBackContainer;
import ctrip.base.component.dialog.CtripDialogExchangeModel;
import ctrip.base.component.dialog.CtripDialogHandleEvent;
import ctrip.base.component.dialog.CtripDialogManager;
import ctrip.base.component.dialog.CtripDialogType;
import ctrip.base.ui.videoeditor.config.VideoEditConfig;
import ctrip.base.ui.videoeditor.controller.CTVideoEditorController;
import ctrip.base.ui.videoeditor.fragment.VideoCoverSelectFragment;
import ctrip.base.ui.videoeditor.fragment.VideoPreviewFragment;
import ctrip.base.ui.videoeditor.fragment.VideoRangeCutFragment;
import ctrip.base.ui.videoeditor.interfaces.VideoEditCallBack;
import ctrip.base.ui.videoeditor.model.VideoEditVideoInfo;
import ctrip.base.ui.videoeditor.model.VideoRecordOrEditInfo;
import ctrip.base.ui.videoeditor.utils.VideoEditUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The video editor, started by CTVideoEditStartManager with a VideoEditConfig and a request id:
 * a preview with the way to the cut and cover pages (EditType ALL or none), or the cut page
 * (EDIT) or the cover page (COVER) alone. Completing cuts the video, compresses it unless the
 * quality is ORIGINAL, and hands the video and its cover to the request's callback.
 */
public class CTVideoEditorActivity extends CtripBaseActivity {

    private static final String TAG_PREVIEW = "video_preview";
    private static final String TAG_CUT = "video_cut";
    private static final String TAG_COVER = "video_cover";
    private static final String TAG_GIVEUP = "video_edit_giveup";

    /**
     * Key under which CTVideoEditStartManager holds the callback; it is looked up and removed once
     * the video is done.
     */
    private String requestId;
    private VideoEditConfig videoEditConfig;
    private CTVideoEditorController controller;
    private VideoPreviewFragment previewFragment;
    private VideoRangeCutFragment rangeCutFragment;
    private VideoCoverSelectFragment coverSelectFragment;
    private Fragment currentFragment;
    private VideoEditVideoInfo videoEditVideoInfo;
    private boolean currentMute;
    private View loadingView;
    private TextView loadingProgressTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_video_editor);
        loadingView = findViewById(R.id.video_editor_loading_layout);
        loadingProgressTv = findViewById(R.id.video_editor_loading_progress_tv);
        requestId = getIntent().getStringExtra(CTVideoEditStartManager.REQUEST_ID_KEY);
        videoEditConfig = (VideoEditConfig) getIntent().getSerializableExtra(CTVideoEditStartManager.VIDEO_EDIT_CONFIG_KEY);
        // Without a config or video path the page closes at once and controller stays null, which
        // onDestroy allows for.
        if (videoEditConfig == null || videoEditConfig.getVideoPath() == null) {
            finish();
            return;
        }
        controller = new CTVideoEditorController(this);
        // EDIT opens only the cut page and COVER only the cover page, leaving previewFragment
        // null; any other type starts on the preview.
        if (videoEditConfig.getEditType() == VideoEditConfig.EditType.EDIT) {
            showVideoRangeCutFragment();
        } else if (videoEditConfig.getEditType() == VideoEditConfig.EditType.COVER) {
            showVideoCoverSelectFragment();
        } else {
            showVideoPreviewFragment();
        }
    }

    /**
     * Every fragment gets the same config under the key the start manager uses.
     */
    private Bundle fragmentArgs() {
        Bundle args = new Bundle();
        args.putSerializable(CTVideoEditStartManager.VIDEO_EDIT_CONFIG_KEY, videoEditConfig);
        return args;
    }

    private void showFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Hides the page being left instead of removing it, so its views and confirmed state stay;
        // showing the current page again hides nothing.
        if (currentFragment != null && currentFragment != fragment) {
            transaction.hide(currentFragment);
        }
        // A fragment is added once with its tag and is only shown after that.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.video_editor_fragment_container, fragment, tag);
        }
        // Allows a page switch after state is saved without the exception that commit would throw;
        // the switch may then be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
        // Recorded at once, so onBackPressed sees the new page even before the transaction runs.
        currentFragment = fragment;
    }

    public void showVideoPreviewFragment() {
        // Created on first use and reused after that, so coming back shows the same instance.
        if (previewFragment == null) {
            previewFragment = VideoPreviewFragment.instance(fragmentArgs());
        }
        showFragment(previewFragment, TAG_PREVIEW);
    }

    public void showVideoRangeCutFragment() {
        if (rangeCutFragment == null) {
            rangeCutFragment = new VideoRangeCutFragment();
            rangeCutFragment.setArguments(fragmentArgs());
        }
        showFragment(rangeCutFragment, TAG_CUT);
    }

    public void showVideoCoverSelectFragment() {
        if (coverSelectFragment == null) {
            coverSelectFragment = new VideoCoverSelectFragment();
            coverSelectFragment.setArguments(fragmentArgs());
        }
        showFragment(coverSelectFragment, TAG_COVER);
    }

    public boolean getCurrentMute() {
        return currentMute;
    }

    /**
     * The mute state is shared by the pages; a change made on the cut page is also applied to the
     * preview's player, which reads it only when it first prepares.
     */
    public void setCurrentMute(boolean isMute, boolean syncPreview) {
        currentMute = isMute;
        // Only a preview that has been added is told; there is none in EDIT or COVER mode.
        if (syncPreview && previewFragment != null && previewFragment.isAdded()) {
            previewFragment.changeVolume(isMute);
        }
    }

    /** The cut range last confirmed on the cut page, in ms, or null when none was. */
    public int[] getLastConfimCutPositions() {
        return rangeCutFragment != null ? rangeCutFragment.getLastConfimPositions() : null;
    }

    public VideoEditVideoInfo initVideoEditVideoInfo() {
        // Read from the video path once and cached for all pages.
        if (videoEditVideoInfo == null) {
            videoEditVideoInfo = VideoEditUtil.getVideoEditVideoInfo(videoEditConfig.getVideoPath());
        }
        return videoEditVideoInfo;
    }

    public Map<String, Object> getLogBaseMap() {
        Map<String, Object> map = new HashMap<>();
        if (videoEditConfig != null) {
            map.put("biztype", videoEditConfig.getBiztype());
            map.put("source", videoEditConfig.getSource());
            map.put("ext", videoEditConfig.getExt());
        }
        return map;
    }

    private boolean isEdited() {
        // Counts as edited once a cut range or a cover image has been confirmed.
        return getLastConfimCutPositions() != null
                || (coverSelectFragment != null && coverSelectFragment.getLastConfimImage() != null);
    }

    /** Back on the preview: an edit made asks first whether to give it up. */
    public void onClickBackInVideoPreview() {
        if (!isEdited()) {
            finish();
            return;
        }
        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.EXCUTE, TAG_GIVEUP);
        builder.setBackable(true).setSpaceable(true)
                .setPostiveText(ComponentLanguageManager.getLanguageText(ComponentLanguageData.getVideoContinueEditingData()))
                .setNegativeText(ComponentLanguageManager.getLanguageText(ComponentLanguageData.getVideoGiveupData()))
                .setDialogContext(ComponentLanguageManager.getLanguageText(ComponentLanguageData.getVideoEditGiveupAlertMessageData()));
        CtripDialogCallBackContainer callBackContainer = new CtripDialogCallBackContainer();
        // Continue editing leaves the page as it is; giving up finishes the activity.
        callBackContainer.positiveClickCallBack = new CtripDialogHandleEvent() {
            @Override
            public void callBack() {
            }
        };
        callBackContainer.negativeClickCallBack = new CtripDialogHandleEvent() {
            @Override
            public void callBack() {
                finish();
            }
        };
        CtripDialogManager.showDialogFragment(getSupportFragmentManager(), builder.creat(), callBackContainer, null, this);
    }

    /**
     * On the cut page alone (EDIT) the range shown is checked and taken as confirmed; the cover is
     * the one confirmed on the cover page, else the frame at the start.
     */
    public void completeVideoAndCallBack() {
        if (videoEditConfig.getEditType() == VideoEditConfig.EditType.EDIT && rangeCutFragment != null
                && !rangeCutFragment.preClickConfirmBtn()) {
            // When preClickConfirmBtn returns false, nothing is cut and the page stays open.
            return;
        }
        int[] positions = getLastConfimCutPositions();
        // With no confirmed range, start and end are both passed to the controller as 0.
        int start = positions != null ? positions[0] : 0;
        int end = positions != null ? positions[1] : 0;
        Object cover = coverSelectFragment != null ? coverSelectFragment.getLastConfimImage() : null;
        controller.startCutVideo(videoEditConfig.getVideoQualityType(), videoEditConfig.getVideoPath(), cover, start, end);
    }

    public void showLoading() {
        // Clears the previous run's percentage before the overlay reappears.
        loadingProgressTv.setText("");
        loadingView.setVisibility(View.VISIBLE);
    }

    public void dismissLoading() {
        loadingView.setVisibility(View.GONE);
    }

    public void updateCompressProgress(int progress) {
        // A progress of 42 shows as 42%.
        loadingProgressTv.setText(progress + "%");
    }

    public void onVideoHandleDone(boolean compress, String filepath, String coverpath) {
        dismissLoading();
        VideoRecordOrEditInfo info = new VideoRecordOrEditInfo();
        info.setVideoPath(filepath);
        info.setVideoCoverPath(coverpath);
        // The callback is taken and removed before it is called, so it runs at most once for this
        // request and the manager stops holding it; the page then closes.
        VideoEditCallBack callBack = CTVideoEditStartManager.getVideoEditCallBackById(requestId);
        CTVideoEditStartManager.removeVideoEditCallBackById(requestId);
        if (callBack != null) {
            callBack.onVideoEditComplete(info);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // While the loading overlay shows, back cancels cutting and compression and stays on the
        // current page.
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            controller.cancleCutAndCompress();
            dismissLoading();
            return;
        }
        // Back on the preview may ask before leaving, and back from cut or cover returns to the
        // preview when one exists. In EDIT or COVER mode there is no preview, so the default back
        // closes the activity.
        if (currentFragment == previewFragment && previewFragment != null) {
            onClickBackInVideoPreview();
        } else if (previewFragment != null) {
            showVideoPreviewFragment();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (controller != null) {
            // Stops any running cut or compression when the page goes away; controller is null if
            // onCreate returned early.
            controller.cancleCutAndCompress();
        }
        super.onDestroy();
    }
}
