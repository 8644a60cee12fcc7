/*
 * Keeps at most one download in flight per original URL, tracked in a lock-guarded map of OkHttp
 * calls. download builds the call, registers it and runs it on a new thread that streams the body
 * into a ".part" file, posting progress for each chunk. The thread renames the file to its final
 * name on success and finally posts onDownloadFinish or onDownLoadFail through the main-thread
 * handler. cancel removes and cancels the call, which makes that thread end without a callback.
 * getLocalPath only checks whether the final file exists.
 */
package ctrip.base.ui.gallery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import ctrip.foundation.util.MD5;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads an image's original (originUrl) into the app's cache, one download per URL, telling
 * the callback of progress, completion (with the local file) and failure on the main thread.
 * A finished original is found again by its URL through getLocalPath.
 */
public class OriginImageDownloadManager {

    /**
     * All three methods run on the main thread, posted through mainHandler.
     */
    public interface DownloadCallback {
        void onDownLoadFail(ImageItem item);

        void onDownloadFinish(ImageItem item, String localPath);

        /**
         * downloadSize is the number of bytes written so far. totalSize is the body's
         * Content-Length cast to int, or -1 when the response gives no length.
         */
        void onDownloadSize(ImageItem item, int downloadSize, int totalSize);
    }

    /**
     * One client shared by every manager, created on first use in client().
     */
    private static OkHttpClient client;

    private final File dir;
    private final DownloadCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * In-flight calls keyed by URL, always read and written under their own lock. The map blocks a
     * second download of the same URL and lets cancel reach the running call.
     */
    private final Map<String, Call> calls = new HashMap<>();

    public OriginImageDownloadManager(Context context, DownloadCallback callback) {
        // The directory is not created here; the download thread calls mkdirs only once a response
        // succeeds.
        this.dir = new File(context.getCacheDir(), "gallery_origin");
        this.callback = callback;
    }

    /**
     * Synchronized so that two threads calling at once cannot build two clients.
     */
    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /**
     * The file is named from MD5.hex of the URL, so download and getLocalPath find the same file
     * for the same URL.
     */
    private File fileFor(String url) {
        return new File(dir, MD5.hex(url));
    }

    /** The local file of url's finished original, or null when it is not downloaded. */
    public String getLocalPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File file = fileFor(url);
        // Data goes to the ".part" file and is renamed to this name only when complete, so a
        // half-finished download returns null here.
        return file.isFile() ? file.getAbsolutePath() : null;
    }

    /**
     * The download thread then fails and deletes its ".part" file. Because the call is canceled,
     * it posts no callback. A URL with no download in flight does nothing.
     */
    public void cancel(String url) {
        Call call;
        synchronized (calls) {
            call = calls.remove(url);
        }
        if (call != null) {
            call.cancel();
        }
    }

    public void download(final ImageItem item) {
        if (item == null || TextUtils.isEmpty(item.originUrl)) {
            return;
        }
        final String url = item.originUrl;
        // The call is built before the duplicate check; a duplicate request drops it without
        // executing it.
        final Call call = client().newCall(new Request.Builder().url(url).build());
        synchronized (calls) {
            // A second request for a URL already downloading returns without any callback; only
            // the first request's item hears about the result.
            if (calls.containsKey(url)) {
                return;
            }
            calls.put(url, call);
        }
        // Each download runs on its own new thread, because execute() blocks until the response
        // arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File target = fileFor(url);
                File part = new File(dir, target.getName() + ".part");
                boolean ok = false;
                try (Response response = call.execute()) {
                    ResponseBody body = response.body();
                    // A non-2xx status or a missing body leaves ok false, which leads to
                    // onDownLoadFail.
                    if (response.isSuccessful() && body != null) {
                        dir.mkdirs();
                        final int total = (int) body.contentLength();
                        int done = 0;
                        byte[] buf = new byte[8192];
                        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                            int n;
                            while ((n = in.read(buf)) != -1) {
                                out.write(buf, 0, n);
                                done += n;
                                // The running total is copied into a final local so the posted
                                // Runnable reports the count at this chunk, not a later one.
                                final int size = done;
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onDownloadSize(item, size, total);
                                    }
                                });
                            }
                        }
                        // Renamed only after both streams close. A rename that fails counts as a
                        // failed download.
                        ok = part.renameTo(target);
                    }
                } catch (Exception e) {
                    // Any error counts as failure, including the IOException that cancel causes
                    // inside execute or read.
                    ok = false;
                }
                synchronized (calls) {
                    // Only this thread's own entry is removed. After cancel and a new download of
                    // the same URL, the map holds the newer call, which must stay.
                    if (calls.get(url) == call) {
                        calls.remove(url);
                    }
                }
                if (!ok) {
                    part.delete();
                    // A canceled download ends silently; any other failure is reported as
                    // onDownLoadFail.
                    if (call.isCanceled()) {
                        return;
                    }
                }
                final boolean success = ok;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            callback.onDownloadFinish(item, target.getAbsolutePath());
                        } else {
                            callback.onDownLoadFail(item);
                        }
                    }
                });
            }
        }).start();
    }
}
