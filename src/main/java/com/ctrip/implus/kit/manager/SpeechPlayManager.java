/*
 * Plays voice messages through the shared IMPlusPlayerManager, downloading them first when no
 * local copy exists. downloadAndPlay checks the given path and plays the file at once if it is
 * there. Otherwise it reads the audio URL from the message's custom JSON content, downloads it
 * into the external cache under a random file name and plays the downloaded file. Player events
 * become SpeechPlayAndLoadCallback calls, while download start and result are posted to the UI
 * thread. playAudio only rebinds player events to a callback without starting anything, and
 * stopPlayback stops whatever the player is doing.
 */
package com.ctrip.implus.kit.manager;

import android.common.lib.downloader.DownloadInfo;
import android.common.lib.downloader.DownloadListener;
import android.common.lib.downloader.DownloadManager;
import android.content.Context;
import android.text.TextUtils;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.listener.AudioPlayAndLoadCallback;
import com.ctrip.implus.kit.listener.SpeechPlayAndLoadCallback;
import ctrip.android.imlib.nodb.sdk.utils.FileUtil;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.lib.callback.AudioPalyCallBack;
import com.ctrip.implus.lib.manager.IMPlusPlayerManager;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.utils.ContextHolder;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class SpeechPlayManager {

    private static SpeechPlayManager instance;

    /**
     * Keeps only the text from the last dot of the final path segment onward, so "a/b/voice.amr"
     * gives a random UUID plus ".amr". A final segment with no dot gives no extension.
     */
    private String generateUniqueFileName(String fileName) {
        // With no slash, lastIndexOf returns -1, so the substring starts at 0 and the whole name
        // becomes the last segment.
        String lastSegment = fileName.substring(fileName.lastIndexOf("/") + 1);
        int dotIndex = lastSegment.lastIndexOf(".");
        String extension = dotIndex >= 0 ? lastSegment.substring(dotIndex) : ""; // 获取文件扩展名
        return UUID.randomUUID().toString() + extension; // 生成唯一文件名
    }

    /**
     * Lazily creates the single instance on the first call and returns that same object
     * afterwards.
     */
    public static SpeechPlayManager getInstance() {
        if (instance == null) {
            instance = new SpeechPlayManager();
        }
        return instance;
    }

    // 播放本地音频文件，并把播放状态回调给 callback
    private void playCachedAudio(Context context, String downloadPath, SpeechPlayAndLoadCallback callback) {

        // Maps player events onto the callback: prepared gives onAudioStarted, resume gives
        // onSpeechStarted, pause gives onSpeechStopped and stop gives onAudioStop. Both completion
        // and error give onAudioFinished. Each handler checks for a null callback, so playback
        // also runs without one.
        IMPlusPlayerManager.getInstance(context).play(downloadPath, new AudioPalyCallBack() {
            @Override
            public void onPause() {
                if (callback != null) {
                    callback.onSpeechStopped();
                }
            }

            @Override
            public void onComplete() {

                Map<String, String> logTraceData = new HashMap<>();
                logTraceData.put("audioPath", downloadPath);
                logTraceData.put("status", "play complete");
                logTraceData.put("size", FileUtil.getFileSize(downloadPath) + "");

                if (callback != null) {
                    callback.onAudioFinished();
                }
            }

            @Override
            public void onError() {

                Map<String, String> logTraceData = new HashMap<>();
                logTraceData.put("audioPath", downloadPath);
                logTraceData.put("status", "play error");
                logTraceData.put("size", FileUtil.getFileSize(downloadPath) + "");

                // A playback error ends in the same onAudioFinished call as a normal completion,
                // so the callback sees no difference between them.
                if (callback != null) {
                    callback.onAudioFinished();
                }
            }

            @Override
            public void onPrepared() {
                if (callback != null) {
                    callback.onAudioStarted();
                }
            }

            @Override
            public void onResume() {
                if (callback != null) {
                    callback.onSpeechStarted();
                }
            }

            @Override
            public void onStop() {

                Map<String, String> logTraceData = new HashMap<>();
                logTraceData.put("audioPath", downloadPath);
                logTraceData.put("status", "play stop");
                logTraceData.put("size", FileUtil.getFileSize(downloadPath) + "");

                if (callback != null) {
                    callback.onAudioStop();
                }
            }
        });
    }

    /**
     * Plays the file at downloadPath when that path is non-empty and exists; a null, empty or
     * missing path falls through to downloading. message must hold a CustomMessage whose content
     * is JSON with an ext object. isInPreload allows one retry: a failed download during preload
     * calls this method again with it set to false, and only that second failure is reported.
     */
    public void downloadAndPlay(final Context context, final Message message, final String downloadPath, final boolean isInPreload, final SpeechPlayAndLoadCallback callback) {
        File file = null;
        if (!TextUtils.isEmpty(downloadPath)) {
            file = new File(downloadPath);
        }
        if (file != null && file.exists()) {
            // 播放缓存音频
            playCachedAudio(context, downloadPath, callback);
        } else {

            Map<String, String> logTraceData = new HashMap<>();
            logTraceData.put("msgId", message.getMessageId());
            logTraceData.put("localId", message.getLocalId());
            logTraceData.put("bizType", message.getBizType());
            logTraceData.put("preLoad", "0");

            // Held in a one-element array because it is assigned inside the try block, and the
            // anonymous Runnables below can only capture effectively final locals.
            final String[] audioUrl = {""};

            // onDownloadStarted is posted before the URL is even parsed, so a message with an
            // unusable URL still gets a start followed by a failed completion.
            if (callback != null) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDownloadStarted();
                    }
                });
            }

            // Expects content like {"ext":{"url":...,"duration":...,"size":...}}. If the JSON is
            // invalid or has no ext object, the exception is swallowed and audioUrl stays empty;
            // optString also gives an empty string when only url is missing.
            CustomMessage customMessage = (CustomMessage) message.getContent();
            try {
                JSONObject localMessageInfo = new JSONObject(customMessage.getContent());
                JSONObject extObject = localMessageInfo.getJSONObject("ext");
                audioUrl[0] = extObject.optString("url");
                int duration = extObject.optInt("duration", 0);
                long realSize = extObject.optLong("size");
                logTraceData.put("audioUrl", audioUrl[0]);
                logTraceData.put("duration", duration + "");
                logTraceData.put("realSize", realSize + "");
            } catch (Exception e) {
                logTraceData.put("audioUrl", "");
                logTraceData.put("duration", "0");
                logTraceData.put("realSize", "0");
            }
            // An empty or non-http URL reports onDownloadComplete(false, url) and returns, so
            // nothing is downloaded or played.
            if (!audioUrl[0].startsWith("http") && !audioUrl[0].startsWith("https")) {
                if (callback != null) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDownloadComplete(false, audioUrl[0]);
                        }
                    });
                }
                return;
            }

            System.currentTimeMillis();

            // For a URL ending in "voice.amr" the file is saved as <external
            // cache>/implus/download/<random UUID>.amr. Each call makes a new name, so the same
            // URL downloaded twice gives two files, and the new path reaches the caller only
            // through onDownloadComplete.
            String downloadDir = ContextHolder.getContext().getExternalCacheDir().getAbsoluteFile() + "/implus/download";
            String savePath = downloadDir + File.separator + generateUniqueFileName(audioUrl[0]);

            DownloadInfo downloadInfo = DownloadManager.getInstance().generatorDownloadInfo(audioUrl[0], savePath);

            DownloadManager.getInstance().startDownload(downloadInfo, new DownloadListener() {
                @Override
                public void onError(final DownloadInfo downloadInfo) {

                    // The retry starts over from the top with the same downloadPath and
                    // isInPreload false, so the callback gets onDownloadStarted again and a second
                    // failure is reported instead of retried.
                    if (isInPreload) {
                        downloadAndPlay(context, message, downloadPath, false, callback);
                        return;
                    }

                    // A failure is reported only when a callback exists: the toast and
                    // onDownloadComplete(false, path) both run inside the posted Runnable.
                    if (callback != null) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShortToast(context, SharkI18NManager.getInstance().getStringById(context, R.string.key_implus_audio_download_failed));
                                callback.onDownloadComplete(false, downloadInfo.getFilePath());
                            }
                        });
                    }
                }

                @Override
                public void onStart(DownloadInfo downloadInfo) {

                }

                @Override
                public void onStop(DownloadInfo downloadInfo) {

                }

                @Override
                public void onSuccess(final DownloadInfo downloadInfo) {

                    // The success report is posted to the UI thread, while playCachedAudio is
                    // called directly on the listener's thread, so this code does not order the
                    // two.
                    if (callback != null) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onDownloadComplete(true, downloadInfo.getFilePath());
                            }
                        });
                    }
                    // 下载完成后播放音频
                    playCachedAudio(context, downloadInfo.getFilePath(), callback);
                }

                @Override
                public void onProgress(DownloadInfo downloadInfo, int progress) {

                }
            });
        }
    }

    /**
     * Falls back to the ContextHolder context when none is given, so callers without a context can
     * still stop playback.
     */
    public void stopPlayback(Context context) {
        Context finalContext = context == null ? ContextHolder.getContext() : context;
        IMPlusPlayerManager.getInstance(finalContext).stop();
    }

    /**
     * Installs the same event mapping as playCachedAudio through setCallback but never calls play,
     * so the callback receives events for whatever the player plays next or is already playing.
     */
    public void playAudio(Context context, String downloadPath, SpeechPlayAndLoadCallback callback) {

        IMPlusPlayerManager.getInstance(context).setCallback(new AudioPalyCallBack() {
            @Override
            public void onPause() {
                if (callback != null) {
                    callback.onSpeechStopped();
                }
            }

            @Override
            public void onComplete() {

                Map<String, String> logTraceData = new HashMap<>();
                logTraceData.put("audioPath", downloadPath);
                logTraceData.put("status", "play complete");
                logTraceData.put("size", FileUtil.getFileSize(downloadPath) + "");

                if (callback != null) {
                    callback.onAudioFinished();
                }
            }

            @Override
            public void onError() {

                Map<String, String> logTraceData = new HashMap<>();
                logTraceData.put("audioPath", downloadPath);
                logTraceData.put("status", "play error");
                logTraceData.put("size", FileUtil.getFileSize(downloadPath) + "");

                if (callback != null) {
                    callback.onAudioFinished();
                }
            }

            @Override
            public void onPrepared() {
                if (callback != null) {
                    callback.onAudioStarted();
                }
            }

            @Override
            public void onResume() {
                if (callback != null) {
                    callback.onSpeechStarted();
                }
            }

            @Override
            public void onStop() {

                Map<String, String> logTraceData = new HashMap<>();
                logTraceData.put("audioPath", downloadPath);
                logTraceData.put("status", "play stop");
                logTraceData.put("size", FileUtil.getFileSize(downloadPath) + "");

                if (callback != null) {
                    callback.onAudioStop();
                }
            }
        });
    }
}
