package ctrip.base.ui.videoplayer.cache;

import android.content.Context;
import android.net.Uri;

import ctrip.base.ui.videoplayer.cache.file.FileNameGenerator;
import ctrip.base.ui.videoplayer.cache.file.LruDiskUsage;
import ctrip.base.ui.videoplayer.cache.file.Md5FileNameGenerator;
import ctrip.foundation.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A caching proxy for video URLs on this device's loopback. A player asks getProxyUrl for the URL
 * to play: a finished cache file, or a loopback URL that this server answers by downloading the
 * video once into "name.download" and streaming from that file as it grows; when the download
 * ends, the file is renamed to its cache name and the disk usage is trimmed.
 */
public class HttpProxyCacheServer {

    /**
     * Suffix of the partial file; the finished file carries the generated name alone, so the
     * rename marks completion.
     */
    private static final String TEMP_POSTFIX = ".download";

    private final File cacheRoot;
    private final FileNameGenerator fileNameGenerator;
    private final LruDiskUsage diskUsage;
    /**
     * The accept loop, every served connection and every download each occupy a pool thread, so
     * the number of threads grows with parallel requests.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Keyed by source URL, so every request and listener for one URL shares one Client and its
     * download.
     */
    private final Map<String, Client> clients = new ConcurrentHashMap<>();
    /**
     * Stays null when the socket could not be opened; getProxyUrl then returns the source URL
     * unproxied.
     */
    private ServerSocket serverSocket;

    private HttpProxyCacheServer(Builder builder) {
        cacheRoot = builder.cacheRoot;
        fileNameGenerator = builder.fileNameGenerator;
        diskUsage = builder.diskUsage;
        cacheRoot.mkdirs();
        try {
            // Port 0 lets the system pick a free port, and the backlog of 8 bounds pending
            // connections; binding to the loopback address accepts connections from this device
            // only.
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
            executor.submit(this::acceptLoop);
        } catch (IOException e) {
            LogUtil.e("HttpProxyCacheServer", "proxy not started: " + e);
            serverSocket = null;
        }
    }

    public File getCacheRoot() {
        return cacheRoot;
    }

    /**
     * Returns the generated cache file name of the URL, not a URL; null maps to null.
     */
    public String generateUrl(String url) {
        return url == null ? null : fileNameGenerator.generate(url);
    }

    public File getCacheFile(String url) {
        return new File(cacheRoot, fileNameGenerator.generate(url));
    }

    public File getTempCacheFile(String url) {
        return new File(cacheRoot, fileNameGenerator.generate(url) + TEMP_POSTFIX);
    }

    /** A cached file's URL, else the loopback URL, else (proxy down) the URL itself. */
    public String getProxyUrl(String url) {
        // An empty file counts as absent, so a zero-length cache file leads to the proxy path.
        // Touching a hit makes it newest in LRU order and may trim older files.
        File cached = getCacheFile(url);
        if (cached.exists() && cached.length() > 0) {
            diskUsage.touch(cached);
            return Uri.fromFile(cached).toString();
        }
        if (serverSocket == null || serverSocket.isClosed()) {
            return url;
        }
        try {
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (Exception e) {
            return url;
        }
    }

    public boolean hasProxyCache(String url) {
        // True once any byte of the finished or partial file exists; File.length() returns 0 for a
        // missing file, so no existence check is needed.
        return getCacheFile(url).length() > 0 || getTempCacheFile(url).length() > 0;
    }

    public void registerCacheListener(CacheListener listener, String url) {
        // Creates the Client when needed, so a listener can be registered before any request for
        // the URL; it hears progress only while a download runs.
        client(url).listeners.add(listener);
    }

    public void unregisterCacheListener(CacheListener listener, String url) {
        Client client = clients.get(url);
        if (client != null) {
            client.listeners.remove(listener);
        }
    }

    /** Stops downloading the URL; what is on disk stays. */
    public void pauseClient(String url) {
        Client client = clients.get(url);
        if (client != null) {
            // The download loop checks this flag before each read, so it stops after the current
            // chunk and keeps the temp file for a later ranged resume.
            client.paused = true;
        }
    }

    /** Goes on downloading a paused URL. */
    public void restartClient(String url) {
        Client client = clients.get(url);
        // Only a paused client is restarted, and startDownload still declines while the old
        // download runs or once the cache file exists.
        if (client != null && client.paused) {
            client.paused = false;
            client.startDownload();
        }
    }

    public void touchCacheFileClear() {
        // Trimming runs on the pool, so listing and deleting files stays off the caller's thread.
        executor.submit(() -> diskUsage.trim(cacheRoot));
    }

    /**
     * putIfAbsent settles a race between two threads creating a Client for the same URL: the loser
     * drops its own and uses the stored one.
     */
    private Client client(String url) {
        Client client = clients.get(url);
        if (client == null) {
            client = new Client(url);
            Client old = clients.putIfAbsent(url, client);
            if (old != null) {
                client = old;
            }
        }
        return client;
    }

    private void acceptLoop() {
        // Ends when the socket is closed or when accept throws.
        while (serverSocket != null && !serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                executor.submit(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Only the request line and the headers are read; the method is ignored, and the second token
     * of the request line is taken as the path.
     */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String requestLine = reader.readLine();
            if (requestLine == null || requestLine.split(" ").length < 2) {
                return;
            }
            long offset = 0;
            String line;
            while ((line = reader.readLine()) != null && !line.isEmpty()) {
                String lower = line.toLowerCase(Locale.ENGLISH);
                if (lower.startsWith("range:") && lower.contains("bytes=")) {
                    // Only the start of a range is used: "Range: bytes=1000-1999" gives offset
                    // 1000, and the reply still runs to the end of the file; "bytes=-500" has an
                    // empty start and gives offset 0.
                    String from = lower.substring(lower.indexOf("bytes=") + 6).split("-")[0].trim();
                    offset = from.isEmpty() ? 0 : Long.parseLong(from);
                }
            }
            // substring(1) drops the leading slash before the source URL is decoded.
            String url = URLDecoder.decode(requestLine.split(" ")[1].substring(1), "UTF-8");
            // The socket stays open while the client streams; try-with-resources closes it after
            // serve returns or throws.
            client(url).serve(s.getOutputStream(), offset);
        } catch (Exception e) {
            LogUtil.e("HttpProxyCacheServer", "serve failed: " + e);
        }
    }

    /** One video URL: its download into the temp file and the listeners of its progress. */
    private final class Client {
        final String url;
        final List<CacheListener> listeners = new CopyOnWriteArrayList<>();
        /**
         * Written by pauseClient and read by the download thread between chunks.
         */
        volatile boolean paused;
        /**
         * True from startDownload until the download's finally block, which keeps at most one
         * download per Client.
         */
        volatile boolean downloading;
        /**
         * Reset on each start and set when the request or the copy threw; waiting connections give
         * up on it.
         */
        volatile boolean failed;
        /**
         * Full byte length once the response headers are known; stays -1 when the server sent no
         * length.
         */
        volatile long length = -1;

        Client(String url) {
            this.url = url;
        }

        /**
         * Synchronized so that two connections arriving together start only one download; an
         * existing cache file makes this a no-op.
         */
        synchronized void startDownload() {
            if (downloading || getCacheFile(url).exists()) {
                return;
            }
            downloading = true;
            failed = false;
            executor.submit(this::download);
        }

        /**
         * Resumes from the temp file's current size with a Range request; a 200 reply means the
         * server sent the whole file, so writing restarts at byte 0.
         */
        private void download() {
            // the cache folder may have been cleared (CTVideoCacheManager.cleanVideoCache) since
            cacheRoot.mkdirs();
            File temp = getTempCacheFile(url);
            HttpURLConnection connection = null;
            try {
                long have = temp.length();
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(15000);
                if (have > 0) {
                    // With 300000 bytes on disk this requests bytes=300000-.
                    connection.setRequestProperty("Range", "bytes=" + have + "-");
                }
                int code = connection.getResponseCode();
                if (code != 200 && code != 206) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
                if (code == 200) {
                    have = 0;
                }
                long contentLength = connection.getContentLengthLong();
                // A 206 length covers only the remainder, so the full length is what is on disk
                // plus it: 300000 + 700000 = 1000000.
                length = contentLength < 0 ? -1 : have + contentLength;
                if (length > 0) {
                    // Publishes the full length under the URL in the shared static map.
                    HttpUrlSource.videoLengthMap.put(url, length);
                }
                boolean complete = false;
                try (InputStream in = connection.getInputStream();
                     RandomAccessFile out = new RandomAccessFile(temp, "rw")) {
                    // Truncates anything past the resume point, so a restart after a 200 leaves no
                    // stale tail bytes.
                    out.setLength(have);
                    out.seek(have);
                    byte[] buffer = new byte[8 * 1024];
                    int read = 0;
                    int lastPercent = -1;
                    // Paused is checked before each read, so when the loop leaves through a pause,
                    // read keeps its last positive value and complete stays false.
                    while (!paused && (read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        have += read;
                        // Share of the full length on disk, e.g. 250000 of 1000000 gives 25, and
                        // an unknown length gives 0; listeners and waiting connections are
                        // notified only when the whole number changes.
                        int percent = length > 0 ? (int) (have * 100 / length) : 0;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            notifyListeners(temp, percent);
                        }
                    }
                    // Only a read of -1, the end of the stream, counts as complete.
                    complete = read == -1;
                }
                if (complete) {
                    // The bytes actually written become the length, which also fills in a length
                    // the server never sent.
                    length = have;
                    HttpUrlSource.videoLengthMap.put(url, length);
                    File cached = getCacheFile(url);
                    // The rename makes the file count as cached for getProxyUrl, startDownload and
                    // serve; if it fails, the temp file stays and no 100 percent is reported.
                    if (temp.renameTo(cached)) {
                        diskUsage.touch(cached);
                        notifyListeners(cached, 100);
                    }
                }
            } catch (Exception e) {
                // The temp file is kept, so the next startDownload resumes from its size.
                failed = true;
                LogUtil.e("HttpProxyCacheServer", "download failed: " + e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                // Cleared before notifyAll, so woken connections see the download as over.
                downloading = false;
                synchronized (this) {
                    notifyAll();
                }
            }
        }

        /**
         * Listeners run on the download thread, and notifyAll wakes connections waiting in serve
         * for more bytes.
         */
        private void notifyListeners(File file, int percent) {
            for (CacheListener listener : listeners) {
                listener.onCacheAvailable(file, url, percent);
            }
            synchronized (this) {
                notifyAll();
            }
        }

        /** Streams the video from offset on, waiting for the download where it is behind. */
        void serve(OutputStream out, long offset) throws Exception {
            // fromCache fixes the length source once; a download that finishes later is picked up
            // inside the streaming loop.
            File cached = getCacheFile(url);
            boolean fromCache = cached.exists();
            VideoCacheLog.logServe(url, fromCache);
            if (!fromCache) {
                startDownload();
                synchronized (this) {
                    // Waits in steps of at most 500 ms until the headers give a length, the
                    // download ends or it fails; if it ends without a length, length stays -1 and
                    // the reply carries no Content-Length.
                    while (length < 0 && downloading && !failed) {
                        wait(500);
                    }
                }
            }
            long total = fromCache ? cached.length() : length;
            // A failed download with no finished file is answered with 502 Bad Gateway and an
            // empty body.
            if (failed && !cached.exists()) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // Total 1000000 with offset 1000 gives 206 with Content-Length 999000 and
            // Content-Range bytes 1000-999999/1000000; offset 0 gives 200 with Content-Length
            // 1000000.
            StringBuilder head = new StringBuilder(offset > 0 ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
            head.append("Accept-Ranges: bytes\r\n");
            if (total >= 0) {
                head.append("Content-Length: ").append(total - offset).append("\r\n");
                if (offset > 0) {
                    head.append("Content-Range: bytes ").append(offset).append('-').append(total - 1).append('/').append(total).append("\r\n");
                }
            }
            head.append("Connection: close\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            long position = offset;
            byte[] buffer = new byte[8 * 1024];
            // With an unknown total, the loop runs until the no-more-data branch breaks out.
            while (total < 0 || position < total) {
                // The finished file is preferred, because after the rename the temp file no longer
                // exists and would read as length 0.
                File source = getCacheFile(url).exists() ? getCacheFile(url) : getTempCacheFile(url);
                long available = source.length();
                if (position < available) {
                    try (RandomAccessFile in = new RandomAccessFile(source, "r")) {
                        in.seek(position);
                        // Reads at most one buffer and never past what is on disk: position 990000
                        // with 995000 available reads 5000 bytes.
                        int read = in.read(buffer, 0, (int) Math.min(buffer.length, available - position));
                        out.write(buffer, 0, read);
                        position += read;
                    }
                } else if (!downloading && (failed || paused || getCacheFile(url).exists())) {
                    // No more bytes will come once no download runs and it failed, was paused or
                    // finished; a finished file supplies the true total and the loop goes on
                    // sending up to it.
                    if (getCacheFile(url).exists()) {
                        total = getCacheFile(url).length();
                        continue;
                    }
                    break;
                } else {
                    synchronized (this) {
                        // Woken early by notifyListeners or by the end of the download; otherwise
                        // it rechecks every 200 ms.
                        wait(200);
                    }
                }
            }
            out.flush();
        }
    }

    /**
     * Defaults are a video-cache folder in the app's cache directory, MD5 file names and an LRU
     * size limit.
     */
    public static final class Builder {
        private File cacheRoot;
        private FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
        private LruDiskUsage diskUsage;

        public Builder(Context context) {
            cacheRoot = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File file) {
            cacheRoot = file;
            return this;
        }

        public Builder diskUsage(LruDiskUsage diskUsage) {
            this.diskUsage = diskUsage;
            return this;
        }

        public HttpProxyCacheServer build() {
            if (diskUsage == null) {
                diskUsage = new LruDiskUsage() {
                    @Override
                    protected boolean accept(File newFile, long totalSize, int totalFileNumber) {
                        // Accepts files while the folder's total is at most 512 MB (536870912
                        // bytes), so trim deletes the oldest files until the total fits.
                        return totalSize <= 512L * 1024 * 1024;
                    }
                };
            }
            return new HttpProxyCacheServer(this);
        }
    }
}
