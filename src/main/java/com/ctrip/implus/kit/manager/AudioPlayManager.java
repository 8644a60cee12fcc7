/*
 * Plays the audio of a chat message, downloading it first when no local copy exists.
 * playAudioMessage checks the given path: an existing file goes straight to playAudio. Otherwise
 * the message URL is downloaded into the app's external cache under a fresh random name and played
 * from there once the download succeeds. playAudio passes the shared player's events on to one
 * AudioPlayAndLoadCallback, while download events are posted to the UI thread before the callback
 * sees them. When isRetry is set, a failed download is tried once more, and stopAudio stops
 * whatever the shared player is playing.
 */
package com.ctrip.implus.kit.manager;

import android.common.lib.downloader.DownloadInfo;
import android.common.lib.downloader.DownloadListener;
import android.common.lib.downloader.DownloadManager;
import android.content.Context;
import android.text.TextUtils;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.listener.AudioPlayAndLoadCallback;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.lib.callback.AudioPalyCallBack;
import com.ctrip.implus.lib.manager.IMPlusPlayerManager;
import com.ctrip.implus.lib.model.message.AudioMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.utils.ContextHolder;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.util.UUID;

/**
 * 音频播放逻辑管理
 */
public class AudioPlayManager {
    /**
     * Lazily created shared instance; getInstance checks and assigns it without any locking.
     */
    private static AudioPlayManager instance;

    /**
     * 生成文件名
     *
     * @param realURL url
     * @return 文件名
     */

    private String generateFileName(String realURL) {
        // The extension is taken from the last dot after the last slash to the end of the URL,
        // dot included, so "a/b.amr" gives ".amr". A URL with no such dot gives no extension, and
        // a query string after the extension is carried into the name.
        int dotIndex = realURL.lastIndexOf(".");
        String ext = dotIndex > realURL.lastIndexOf("/") ? realURL.substring(dotIndex) : "";
        String fileNameUuid = UUID.randomUUID().toString();
        return fileNameUuid + ext;
    }

    public static AudioPlayManager getInstance() {
        if (instance == null) {
            instance = new AudioPlayManager();
        }
        return instance;
    }

    /**
     * Maps the player's six events onto the callback's three states: error and completion both
     * count as finished, prepare and resume as started, and pause and stop as stopped. These
     * events are passed on directly, not posted to the UI thread.
     */
    private void playAudio(final Context context, final String filePath, final AudioPlayAndLoadCallback listener) {
        IMPlusPlayerManager.getInstance(context).play(filePath, new AudioPalyCallBack() {

            @Override
            public void onError() {
                if (listener != null) {
                    listener.onAudioFinished();
                }
            }

            @Override
            public void onPrepared() {
                if (listener != null) {
                    listener.onAudioStarted();
                }
            }

            @Override
            public void onPause() {
                if (listener != null) {
                    listener.onAudioStop();
                }
            }

            @Override
            public void onComplete() {
                if (listener != null) {
                    listener.onAudioFinished();
                }
            }

            @Override
            public void onResume() {
                if (listener != null) {
                    listener.onAudioStarted();
                }
            }

            @Override
            public void onStop() {
                if (listener != null) {
                    listener.onAudioStop();
                }
            }
        });

    }


    /**
     * A null or empty filePath, or one naming a missing file, takes the download branch; the
     * message content must then be an AudioMessage, since it is cast without a check.
     */
    public void playAudioMessage(final Context context, final Message message, final String filePath, final boolean isRetry, final AudioPlayAndLoadCallback callback) {
        File local = null;

        if (!TextUtils.isEmpty(filePath)) {
            local = new File(filePath);
        }

        if (local != null && local.exists()) {
            playAudio(context, filePath, callback);
        } else {
            if (callback != null) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDownloadStarted();
                    }
                });
            }
            AudioMessage audioMessage = (AudioMessage) message.getContent();
            // Each download gets a new random name, so downloading the same URL twice leaves two
            // files; the directory comes from the holder's context, not the context argument.
            String downloadFileName = ContextHolder.getContext().getExternalCacheDir().getAbsoluteFile()
                    + "/implus/download" + File.separator + generateFileName(audioMessage.getUrl());
            DownloadInfo info = DownloadManager.getInstance().generatorDownloadInfo(audioMessage.getUrl(), downloadFileName);

            DownloadManager.getInstance().startDownload(info, new DownloadListener() {
                @Override
                public void onStart(DownloadInfo downloadInfo) {
                }

                @Override
                public void onProgress(DownloadInfo downloadInfo, int progress) {
                }

                @Override
                public void onSuccess(final DownloadInfo downloadInfo) {
                    if (callback != null) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Completion is reported with the downloaded path, and playback
                                // then starts from that same file; the report is posted to the UI
                                // thread, while play is called right away.
                                callback.onDownloadComplete(true, downloadInfo.getFilePath());
                            }
                        });
                    }
                    playAudio(context, downloadInfo.getFilePath(), callback);
                }

                @Override
                public void onError(final DownloadInfo downloadInfo) {
                    // With isRetry set, the whole call is repeated once with isRetry false, so a
                    // second failure falls through to the error report below; the retry calls
                    // onDownloadStarted again.
                    if (isRetry) {
                        playAudioMessage(context, message, filePath, false, callback);
                        return;
                    }
                    // Without a callback a final failure is silent, since the toast is shown only
                    // inside this branch.
                    if (callback != null) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShortToast(context,
                                        SharkI18NManager.getInstance().getStringById(context, R.string.key_implus_download_failed));
                                callback.onDownloadComplete(false, downloadInfo.getFilePath());
                            }
                        });
                    }
                }

                @Override
                public void onStop(DownloadInfo downloadInfo) {
                }
            });
        }
    }

    /**
     * A null context falls back to the holder's context, so playback can be stopped without one.
     */
    public void stopAudio(Context context) {
        if (context == null) {
            context = ContextHolder.getContext();
        }

        IMPlusPlayerManager.getInstance(context).stop();
    }
}
