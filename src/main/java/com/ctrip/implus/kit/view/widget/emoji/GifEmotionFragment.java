/*
 * Shows one GIF sticker set as a paged grid inside the emoji panel, and fetches the set as a zip
 * first when it is not yet on the device. onCreateView sets the page shape, then either builds the
 * pages at once or inflates a preload area with a download button. That button checks the network
 * permission and connection and may ask for confirmation. downloadEmotionZip then streams the zip,
 * drives a progress bar, unzips it and only then calls initDataAndVP. initData counts pages from
 * EmoUtils' list, and initGVAndVP cuts that list into one RecyclerView per page inside the pager
 * that BaseEmoFragment provides.
 */
package com.ctrip.implus.kit.view.widget.emoji;

import android.animation.ObjectAnimator;
import android.common.lib.downloader.DownloadInfo;
import android.common.lib.downloader.DownloadListener;
import android.common.lib.downloader.DownloadManager;
import android.common.lib.logcat.L;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.EmotionSendEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.view.widget.RecyclerViewItemDecoration;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewItemClickListener;
import com.ctrip.implus.kit.view.widget.dialog.DialogManager;
import com.ctrip.implus.kit.view.widget.dialog.DialogModel;
import com.ctrip.implus.kit.view.widget.dialog.DialogType;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.utils.ContextHolder;
import ctrip.android.imlib.nodb.sdk.utils.NetworkUtil;
import com.ctrip.implus.lib.utils.PermissionRequestCode;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class GifEmotionFragment extends BaseEmoFragment<GifEmotionItemInfo> {
    /**
     * Set key passed to EmoUtils for the zip path, the unzip target and the needLoadAll check, so
     * changing it changes which files all three use.
     */
    private String emotionType = "youyou";
    /**
     * Remote zip for this set, handed to the download manager together with the local path from
     * EmoUtils.getEmotionZipPath.
     */
    private String zipLoadUrl = "https://static.example/platform/h5/im/imyoyo.zip";
    /**
     * This field and the three after it are assigned only in initPreLoad, so they stay null when
     * onCreateView finds the set already present; preloadView and longClickGuide are null-checked
     * for that reason.
     */
    private Button zipDownload;
    private ProgressBar zipLoadProcess;
    private View preloadView;
    private TextView longClickGuide;
    /**
     * Shared by startProgressAnim and stopProgressAnim; it is null except while a timed progress
     * animation is running.
     */
    private ObjectAnimator animator;

    /**
     * Returns false once the fragment has no Context, meaning it is detached; the download
     * callbacks check this before UI work that needs a Context for strings and toasts.
     */
    private boolean checkFragmentState() {
        if (getContext() == null) {
            return false;
        }

        return true;
    }

    /**
     * Swaps the button for the progress bar and starts the download. The listener callbacks post
     * each UI change through ThreadUtils.runOnUiThread. On success the zip is unzipped and then
     * the grid is built; on error the button comes back as a retry.
     */
    private void downloadEmotionZip() {
        zipDownload.setVisibility(View.GONE);
        zipLoadProcess.setVisibility(View.VISIBLE);

        final DownloadInfo downloadInfo = DownloadManager.getInstance().generatorDownloadInfo(
                zipLoadUrl, EmoUtils.getEmotionZipPath(emotionType));
        DownloadManager.getInstance().startDownload(downloadInfo, new DownloadListener() {
            @Override
            public void onStart(DownloadInfo info) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A content length of zero or less means no real percentage is known, so a
                        // timed 0-to-100 animation fills the bar instead of onProgress values.
                        if (info.getContentLength() <= 0) {
                            startProgressAnim(zipLoadProcess);
                        }
                    }
                });
            }

            @Override
            public void onProgress(DownloadInfo info, int progress) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        zipLoadProcess.setProgress(progress);
                    }
                });
                L.d("emotionLoad", "onProcess = " + progress, new Object[0]);
            }

            @Override
            public void onSuccess(DownloadInfo info) {
                // Stops before unzipping when the fragment is already detached, so no grid is
                // built for a dead view.
                if (!checkFragmentState()) return;

                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Matches onStart: the timed animation is ended and the bar forced to 100
                        // only when the length was unknown; a known length has already reached 100
                        // through onProgress.
                        if (downloadInfo.getContentLength() <= 0) {
                            stopProgressAnim();
                            zipLoadProcess.setProgress(100);
                        }
                    }
                });

                // On failure the zip is deleted and the preload area stays as it is, with the
                // progress bar still showing and no button to press.
                EmoUtils.unZipEmotion(EmoUtils.getEmotionZipPath(emotionType), emotionType, new ResultCallBack() {
                    @Override
                    public void onResult(StatusCode code, Object data, String des) {
                        if (code == StatusCode.SUCCESS) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 解压缩完成再 init emoji 列表
                                    initDataAndVP();
                                    if (preloadView != null) {
                                        preloadView.setVisibility(View.GONE);
                                    }

                                    // The long-press hint appears only after a fresh download, and
                                    // tapping it hides it again.
                                    longClickGuide.setVisibility(View.VISIBLE);
                                }
                            });

                            L.d("emotionLoad", "onSuccess unZipSuccess", new Object[0]);
                        } else {
                            EmoUtils.deleteZipEmotion(emotionType);
                            L.d("emotionLoad", "onSuccess unZipFailed", new Object[0]);
                        }
                    }
                });

            }

            @Override
            public void onError(DownloadInfo info) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked inside the posted runnable, because the fragment can detach
                        // between the callback and the moment this runs.
                        if (!checkFragmentState()) return;
                        zipDownload.setVisibility(View.VISIBLE);
                        zipLoadProcess.setVisibility(View.GONE);

                        L.d("emotionLoad", "onError e = ", new Object[0]);
                        // The button is relabelled as retry, and pressing it repeats the full
                        // permission and network check.
                        zipDownload.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_retry));
                        Toast.makeText(getContext(),
                                SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_download_failed_check),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onStop(DownloadInfo l) {
                // do nothing
            }
        });


    }

    /**
     * Posts to a Handler on the calling thread, so initData and initGVAndVP run after the current
     * call returns, for example after onCreateView has returned rootView. Both callers run on the
     * main thread.
     */
    private void initDataAndVP() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initData();
                initGVAndVP();
            }
        });
    }

    /**
     * A ViewStub leaves the hierarchy once it is inflated, so a second call finds null and returns
     * without wiring anything twice.
     */
    private void initPreLoad() {
        ViewStub preloadViewStub = rootView.findViewById(R.id.chat_emoji_preload);
        if (preloadViewStub == null) {
            return;
        }

        preloadView = preloadViewStub.inflate();
        zipDownload = preloadView.findViewById(R.id.emotion_download);
        zipLoadProcess = preloadView.findViewById(R.id.emotion_loading);
        // The hint view sits in rootView, outside the stub, so it is looked up there.
        longClickGuide = rootView.findViewById(R.id.emotion_long_click_guide);
        longClickGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                longClickGuide.setVisibility(View.GONE);
            }
        });

        preloadView.findViewById(R.id.emotion_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the permission step: with no network the button becomes retry and a toast
                // shows. A network class other than 1 opens the confirmation dialog tagged
                // NotWifiConfirm, and class 1 starts the download at once.
                PermissionRequestCode.afterNetworkStatePermission(getActivity(), new PermissionRequestCode.AfterPermission() {
                    @Override
                    public void afterPermission() {
                        if (!NetworkUtil.isNetAvailable(ContextHolder.getContext())) {
                            zipDownload.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_retry));
                            Toast.makeText(getContext(),
                                    SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_download_failed_check),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            if (NetworkUtil.getNetworkClassByType(getContext()) != 1) {
                                showDoubleDialog("NotWifiConfirm",
                                        SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_download_remind));
                            } else {
                                downloadEmotionZip();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds a cancel/continue dialog for the given tag. Only the NotWifiConfirm tag makes the
     * positive button start the download, and the negative listener does nothing.
     */
    private void showDoubleDialog(final String tag, String pText) {
        DialogModel.DialogModelBuilder builder = new DialogModel.DialogModelBuilder(DialogType.EXCUTE, tag);
        builder.setBackable(false).setSpaceable(false);
        builder.setDialogContext(pText);
        builder.setNegativeText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_cancel));
        builder.setPostiveText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_go_on));

        builder.setCompatibilityPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("NotWifiConfirm".equals(tag)) {
                    downloadEmotionZip();
                }
            }
        });

        builder.setCompatibilityNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        DialogManager.showDialogFragment(getChildFragmentManager(), builder.creat(), null, null, getActivity());
    }

    /**
     * Makes a new animator on each call, runs the bar's progress property from 0 to 100 over 4000
     * ms, and keeps the reference so stopProgressAnim can end it.
     */
    private void startProgressAnim(ProgressBar pProgressBar) {
        animator = new ObjectAnimator();
        animator.setPropertyName("progress");
        animator.setTarget(pProgressBar);
        if (animator.isRunning()) {
            animator.end();
        }
        animator.setIntValues(0, 100);
        animator.setDuration(4 * 1000);
        animator.start();
    }

    /**
     * ObjectAnimator.end jumps to the final value, so the bar lands on 100 before the reference is
     * dropped.
     */
    private void stopProgressAnim() {
        if (animator != null && animator.isRunning()) {
            animator.end();
        }

        animator = null;
    }

    /**
     * Builds one page: a grid of ITEMS_NUM_ROW columns, sized screenWidth by keyboardHeight, with
     * equal vertical gaps, whose taps and long presses are wired here.
     */
    protected RecyclerView createEmojiGridView(List<GifEmotionItemInfo> gifEmotionData, int screenWidth, int padding, int keyboardHeight, int h_spacing) {
        RecyclerView rv_emoji = new RecyclerView(getActivity());
        rv_emoji.setLayoutManager(new GridLayoutManager(getActivity(), ITEMS_NUM_ROW));
        // Leftover height after the rows, split into ITEMS_PAGE_ROW + 1 gaps. For example,
        // keyboardHeight 500 and h_spacing 300 give 200 / 3 = 66 px, used as both the top padding
        // and the decoration spacing.
        int v_spacing = (keyboardHeight - h_spacing)  / (ITEMS_PAGE_ROW + 1);
        rv_emoji.addItemDecoration(new RecyclerViewItemDecoration(3, v_spacing, 0, ITEMS_NUM_ROW));
        rv_emoji.setPadding(0,v_spacing,0,0);
        rv_emoji.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv_emoji.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, keyboardHeight));
        GifEmotionAdapter emojiAdapter = new GifEmotionAdapter(getContext());
        emojiAdapter.updateEmojis(gifEmotionData);
        rv_emoji.setAdapter(emojiAdapter);
        emojiAdapter.setClickListener(new OnRecyclerViewItemClickListener<GifEmotionItemInfo>() {
            @Override
            public void onItemClick(View view, int position, GifEmotionItemInfo info) {
                // A tap sends the sticker through the event bus; this grid does not send it
                // itself.
                EventBusManager.postEvent(new EmotionSendEvent(info));
            }

            @Override
            public void onItemLongClick(View view, int position, GifEmotionItemInfo info) {
                View emotionView = view.findViewById(R.id.iv_emoji_gif);
                emotionView.setSelected(true);
                boolean pop = EmoPopupManager.instance().showGifEmotionPop(emotionView, info);
                // 长按显示时需要控制是否允许滑动 viewpager
                emotionViewPager.setScrollable(!pop);
                // The outer pager is always locked on a long press, whether or not the popup
                // appeared.
                if (baseVP != null) {
                    baseVP.setScrollable(false);
                }
            }
        });
        return rv_emoji;
    }

    /**
     * Page count rounds up. For example, 23 items at 10 per page gives 23 / 10 = 2, plus 1 for the
     * remainder, so 3 pages are added to totalPages.
     */
    protected void initData() {
        gifEmotionData = EmoUtils.youyouEmotion;
        totalGifItems = gifEmotionData.size();
        // 有小数加一页
        totalPages += totalGifItems / ITEMS_PAGE_COUNT + (totalGifItems % ITEMS_PAGE_COUNT == 0 ? 0 : 1);
    }

    protected void initGVAndVP() {
        int screenWidth = DensityUtils.getScreenWidth();
        // Every page and the pager use the default keyboard height minus 70 dp.
        int keyboardHeight = getDefKeyboardHeight(getContext()) - DensityUtils.dp2px(getContext(), 70);
        int padding = DensityUtils.dp2px(getActivity(), 8);
        // Total height taken by the rows of one page: the per-row dimension times ITEMS_PAGE_ROW.
        int h_spacing = getResources().getDimensionPixelSize(R.dimen.implus_input_gif_emoji_total_height) * ITEMS_PAGE_ROW;
        List<RecyclerView> emojiViewList = new ArrayList<>();
        for (int i = 0; i < totalPages; ++i) {
            int startIndex = i * ITEMS_PAGE_COUNT;
            // The last page is clamped to the list end. For example, with 23 items, page 2 starts
            // at 20 and 30 exceeds 23, so it ends at 23.
            int endIndex = startIndex + ITEMS_PAGE_COUNT <= totalGifItems ? startIndex + ITEMS_PAGE_COUNT : totalGifItems;
            RecyclerView emojiViewGroup = createEmojiGridView(gifEmotionData.subList(startIndex, endIndex), screenWidth, padding, keyboardHeight, h_spacing);
            emojiViewList.add(emojiViewGroup);
        }

        emotionIndicator.initIndicator(emojiViewList.size());
        emotionPagerAdapter = new EmotionPagerAdapter(emojiViewList);
        emotionViewPager.setAdapter(emotionPagerAdapter);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, keyboardHeight);
        emotionViewPager.setLayoutParams(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Ten items per page as 5 columns by 2 rows. These are set after super.onCreateView and
        // before initData and initGVAndVP read them.
        ITEMS_PAGE_COUNT = 10;
        ITEMS_NUM_ROW = 5;
        ITEMS_PAGE_ROW = 2;

        // When the set is already present the grid is built directly; otherwise only the download
        // area is shown until unzipping succeeds.
        if (!EmoUtils.needLoadAll(emotionType)) {
            initDataAndVP();
        } else {
            initPreLoad();
        }

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The long-press hint is hidden when the fragment leaves view, so it is not still showing
        // on return.
        if (!isVisibleToUser && longClickGuide  != null ) {
            longClickGuide.setVisibility(View.GONE);
        }
    }
}
