/*
 * Runs downloads through OkHttp on a three-thread pool. Each download is written into a ".part"
 * file beside its target and renamed to the target when it completes. A map of running tasks keyed
 * by download key, locked by synchronizing on the map itself, lets enqueue merge duplicate
 * requests and lets clearCall cancel them. Finished paths are stored in private SharedPreferences,
 * which isDone and getFilePath read back. Every callback is posted to the main thread, from a copy
 * of the task's callback list.
 */
package ctrip.business.filedownloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.NetworkStateUtil;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads files over HTTP into the paths their {@link FileTypePolicy} gives, one call a key. A
 * finished download is remembered (across starts, while its file is there) until {@link #clearCall}
 * forgets it; callers ask {@link #isDone} before they queue a key again.
 */
public class FileDownloader {

    /**
     * Name of the private SharedPreferences file that maps each finished key to its saved path.
     */
    private static final String PREFS = "ctrip_file_downloader";
    /**
     * volatile so that the double-checked lazy creation in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile FileDownloader instance;

    private final OkHttpClient client = new OkHttpClient();
    /**
     * At most three downloads transfer at once; further tasks wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Running tasks by key; every access synchronizes on this map, and a task leaves it when it
     * finishes or is cleared. Insertion order is kept, so same-type snapshots come out in the
     * order the downloads were queued.
     */
    private final Map<String, Task> calls = new LinkedHashMap<>();

    public static FileDownloader getInstance() {
        if (instance == null) {
            synchronized (FileDownloader.class) {
                if (instance == null) {
                    instance = new FileDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * Whether the download of a key has finished and its file is still there.
     */
    public boolean isDone(String key) {
        // A key counts as done only if a path was recorded and that path is still a regular file;
        // a file deleted from disk makes this false even though the preference entry remains.
        String path = getFilePath(key);
        return path != null && new File(path).isFile();
    }

    /**
     * The file a finished download was saved to, or null.
     */
    public String getFilePath(String key) {
        SharedPreferences prefs = prefs();
        // Null when there is no application context or the key is null; otherwise the path
        // recorded by the last successful run for that key.
        return prefs == null || key == null ? null : prefs.getString(key, null);
    }

    /**
     * Stops a running download of the key and forgets a finished one.
     */
    public void clearCall(String key) {
        Task task;
        synchronized (calls) {
            // Removed under the lock, so the task's own finish later finds its entry gone and
            // leaves alone any newer task queued under the same key.
            task = calls.remove(key);
        }
        // call stays null until the task reaches its HTTP request; in that case nothing is
        // cancelled here.
        if (task != null && task.call != null) {
            // OkHttp makes the blocked execute or read throw once cancelled, and the task reports
            // that through onError.
            task.call.cancel();
        }
        SharedPreferences prefs = prefs();
        if (prefs != null && key != null) {
            // Forgets the recorded path so isDone turns false; the file itself stays on disk.
            prefs.edit().remove(key).apply();
        }
    }

    /**
     * Queues a download; a key that is being downloaded already is not fetched twice, its new
     * callback is told too.
     */
    public void enqueue(DefaultDownloadConfig config) {
        // A null config has no callback to tell, so it is dropped silently.
        if (config == null) {
            return;
        }
        if (config.url == null || config.url.length() == 0 || config.fileTypePolicy == null) {
            fail(config.callback, new DownloadException("url or file type policy is empty"));
            return;
        }
        // Compared as text to the network type NetworkStateUtil reports; any other type fails a
        // Wi-Fi-only download at once rather than waiting for Wi-Fi.
        if (config.wifiOnly && !"WIFI".equalsIgnoreCase(NetworkStateUtil.getNetworkTypeInfo())) {
            fail(config.callback, new DownloadException("wifi only"));
            return;
        }
        final Task task;
        List<CallSnapshot> sameType = new ArrayList<>();
        synchronized (calls) {
            // Duplicate key: the new callback joins the running task, and nothing else from this
            // config is used, including its URL and policy.
            Task running = calls.get(config.key);
            if (running != null) {
                running.callbacks.add(config.callback);
                return;
            }
            // Collects every running download whose policy reports the same type; the new one is
            // not added yet, so it never appears in its own list.
            for (Task other : calls.values()) {
                if (config.fileTypePolicy.getType().equals(other.config.fileTypePolicy.getType())) {
                    sameType.add(new CallSnapshot(other.config.key, other.config.url, other.config.fileTypePolicy.getType(), false));
                }
            }
            // Registered before the pool runs it, so a second enqueue of the key made in the
            // meantime is merged instead of started again.
            task = new Task(config);
            calls.put(config.key, task);
        }
        // Runs on the enqueuing thread, after the new task is registered and before it is handed
        // to the pool.
        config.fileTypePolicy.dealPreDownload(sameType, this);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        });
    }

    private SharedPreferences prefs() {
        Context context = FoundationContextHolder.getContext();
        // Null before an application context is set; callers then skip every preference read and
        // write.
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void fail(final DownloadCallback callback, final DownloadException e) {
        if (callback == null) {
            return;
        }
        // Posted rather than called directly, so errors reach the caller on the main thread like
        // every other callback, even when enqueue runs on another thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(e);
            }
        });
    }

    /**
     * One download and every callback waiting on it; the callbacks list is guarded by the lock on
     * the calls map, not by the task.
     */
    private class Task {
        final DefaultDownloadConfig config;
        final List<DownloadCallback> callbacks = new ArrayList<>();
        /**
         * volatile because the pool thread sets it and clearCall reads it from another thread.
         */
        volatile Call call;

        Task(DefaultDownloadConfig config) {
            this.config = config;
            // May add null; snapshot filters nulls out before any callback is made.
            callbacks.add(config.callback);
        }

        void run() {
            // The policy decides the target path. Bytes go to that path plus ".part" until the
            // transfer completes, so a half-written file never appears under the target name.
            String filePath = config.fileTypePolicy.generateFilePath(config.url);
            File target = new File(filePath);
            File part = new File(filePath + ".part");
            try {
                if (target.getParentFile() != null) {
                    target.getParentFile().mkdirs();
                }
                // Resume point is the size of an existing part file: 40000 bytes already saved
                // gives a "bytes=40000-" request. It is zero when resume is off or no part file
                // exists.
                long offset = config.resumeEnable && part.isFile() ? part.length() : 0;
                Request.Builder request = new Request.Builder().url(config.url);
                if (offset > 0) {
                    request.header("Range", "bytes=" + offset + "-");
                }
                call = client.newCall(request.build());
                try (Response response = call.execute()) {
                    if (!response.isSuccessful() || response.body() == null) {
                        throw new DownloadException("http code " + response.code());
                    }
                    // Appends only when the server answers 206. A plain 200 to a ranged request
                    // carries the whole file, so the part file is rewritten from the start and
                    // counting restarts at zero.
                    boolean append = offset > 0 && response.code() == 206;
                    long completed = append ? offset : 0;
                    long total = response.body().contentLength();
                    // contentLength is -1 when unknown and stays -1. Otherwise it covers only the
                    // remainder, so the saved bytes are added: offset 40000 plus 60000 remaining
                    // gives a total of 100000.
                    total = total < 0 ? -1 : total + completed;
                    try (InputStream in = response.body().byteStream();
                         OutputStream out = new FileOutputStream(part, append)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            completed += n;
                            // One main-thread post for every buffer read, each read being up to
                            // 8192 bytes.
                            progress(completed, total);
                        }
                    }
                }
                // Any older file at the target is deleted before the part file takes its name.
                if (target.exists()) {
                    target.delete();
                }
                if (!part.renameTo(target)) {
                    throw new DownloadException("can not move the file to " + filePath);
                }
                // The path is recorded only after the rename succeeds, so a recorded path never
                // points at a part file.
                SharedPreferences prefs = prefs();
                if (prefs != null) {
                    prefs.edit().putString(config.key, filePath).apply();
                }
                finish(filePath, null);
            } catch (DownloadException e) {
                // HTTP and rename failures keep the part file whatever resumeEnable says.
                finish(null, e);
            } catch (Exception e) {
                // For other failures, such as network errors, I/O errors or cancellation, the part
                // file is kept only when resuming is on, for the next attempt's Range request.
                if (!config.resumeEnable) {
                    part.delete();
                }
                // String.valueOf turns a null message into the text "null".
                finish(null, new DownloadException(String.valueOf(e.getMessage()), e));
            }
        }

        private void progress(final long completed, final long total) {
            // The callback list is copied under the lock, so an enqueue that joins later cannot
            // change the list while the main thread iterates it.
            final List<DownloadCallback> targets = snapshot();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (DownloadCallback callback : targets) {
                        callback.onProgress(completed, total);
                    }
                }
            });
        }

        private void finish(final String filePath, final DownloadException error) {
            synchronized (calls) {
                // Removes the entry only if it is still this task, so a task that was cleared and
                // re-queued under the same key keeps its new entry.
                if (calls.get(config.key) == this) {
                    calls.remove(config.key);
                }
            }
            // The copy is taken after removal from the map, so no later enqueue can join this
            // task; a new enqueue of the key starts a fresh download instead.
            final List<DownloadCallback> targets = snapshot();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (DownloadCallback callback : targets) {
                        if (error == null) {
                            // Every callback that joined the task gets the same outcome.
                            callback.onSuccess(filePath);
                        } else {
                            callback.onError(error);
                        }
                    }
                }
            });
        }

        private List<DownloadCallback> snapshot() {
            synchronized (calls) {
                List<DownloadCallback> list = new ArrayList<>();
                for (DownloadCallback callback : callbacks) {
                    if (callback != null) {
                        list.add(callback);
                    }
                }
                return list;
            }
        }
    }
}
