/*
 * Polls an activity's rendered output on a worker thread to decide when its page shows content.
 * startWatch submits a RealWatch. Every 100 ms the RealWatch takes a drawing-cache snapshot of the
 * decor view through ThreadUtils.post, blocks on a latch until the snapshot exists, and samples 60
 * pixels from it. A sample counts as rendered when fewer than 40% of its pixels equal a fixed
 * grey, no single colour reaches 70% and more than 3 colours appear; the first such sample calls
 * Watch.finishWatch. Polling also stops when the Watch entry becomes inactive or after 147
 * attempts, and getPageTypeOfView classifies the decor view by child class names for timeout
 * reports.
 */
package com.ctrip.apm.uiwatch;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * UIWatch 执行器：对 Activity 的 Decor View 做像素采样，判断页面是否已渲染出内容
 */
public class UIWatchExecutor {

    private static final String loadingPageName = "LoadingPage";
    private static final String errorCodePageName = "ErrorCodePage";
    private static final String crnBlankPageName = "CRNBlankPage";

    /**
     * Up to 147 attempts 100 ms apart means pixel sampling gives up after roughly 14.7 s of sleep,
     * just before the 15 s timeout that Watch arms with timeoutMs.
     */
    private static final long pollIntervalMs = 100L;
    static final long timeoutMs = 15_000L;
    private static final long maxAttempts = 147L;

    /**
     * Each check samples 60 pixels: 40 from the top half of the snapshot and 20 from the bottom
     * half.
     */
    private static final int sampleCount = 60;
    /**
     * A sample equal to this exact ARGB value counts as blank in hasFewBlankPixels.
     */
    private static final int blankColor = 0xFFEBEBEB;

    /**
     * A cached pool gives each startWatch a fresh worker when none is idle, since a RealWatch
     * sleeps and blocks for seconds; thread names include this executor's string form so threads
     * can be traced.
     */
    ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(@NonNull final Runnable r) {
            return new Thread(r, "UIWatchExecutor uiwatchExecutor:" + UIWatchExecutor.this);
        }
    });

    void startWatch(final Activity activity) {

        executor.submit(new RealWatch(activity));
    }

    /**
     * Holds the activity weakly so a queued or sleeping poll does not keep a destroyed activity
     * alive; run does nothing if the activity was collected or has no entry.
     */
    private static class RealWatch implements Runnable {

        private final WeakReference<Activity> activityRef;

        public RealWatch(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {

            final Activity activity = activityRef.get();
            if (activity != null) {

                final int hashCode = activity.hashCode();

                WatchEntry watchEntry = Watch.getInstance().getEntry(hashCode);
                if (watchEntry == null) {
                    return;
                }

                long checkPageTime = 0;

                boolean isBlank = false;
                // checkPageTime is compared before it is incremented, so the body runs at most 147
                // times; the loop ends early once a sample looks rendered.
                while (!isBlank && checkPageTime++ < maxAttempts) {
                    try {
                        Thread.sleep(pollIntervalMs);
                        isBlank = isViewBlank(watchEntry, activity.getWindow().getDecorView());
                    } catch (InterruptedException e) {
                        // An interrupt is only printed; the loop keeps going with the previous
                        // result, so interrupting the worker does not end the poll.
                        e.printStackTrace();
                    }

                    // Stops polling once another path, such as the timeout or the text scan, has
                    // finished the entry, so no second finish is attempted from here.
                    if (!watchEntry.isActive()) {
                        break;
                    }
                }

                // Only a positive sample finishes the watch here; running out of attempts leaves
                // the outcome to the timeout.
                if (isBlank) {
                    Watch.getInstance().finishWatch(hashCode);
                }
            }
        }
    }

    /**
     * Takes one drawing-cache snapshot and returns true when its sampled pixels look like rendered
     * content. Enabling and disabling the cache go through ThreadUtils.post while this worker
     * waits on latches. Any failure returns false, so the caller simply polls again.
     */
    private static boolean isViewBlank(final WatchEntry watchEntry, final View view) {

        try {

            final CountDownLatch cleanedCountDownLatch = new CountDownLatch(1);
            final DrawCacheHolder drawCacheHolder = new DrawCacheHolder();
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    // countDown sits outside the try, so the latch opens even when getDrawingCache
                    // throws; await has no timeout, so the worker waits until this task has run.
                    try {
                        view.setDrawingCacheEnabled(true);
                        drawCacheHolder.bitmap = view.getDrawingCache();
                    } catch (Exception ignore) {
                        drawCacheHolder.bitmap = null;
                    }
                    cleanedCountDownLatch.countDown();
                }
            });
            cleanedCountDownLatch.await();

            // The countDown/await pair makes the bitmap written by the posted task visible to this
            // thread.
            Bitmap bitmap = drawCacheHolder.bitmap;
            // Without a usable snapshot the check returns false and checkTimes is not incremented.
            if (bitmap == null || bitmap.isRecycled()) {
                return false;
            }
            // The bitmap is sampled before the cache is disabled, because disabling the drawing
            // cache releases that bitmap.
            boolean isBlank = isViewBlank(watchEntry, bitmap);

            watchEntry.checkTimes++;

            final CountDownLatch cleanedCountDownLatch2 = new CountDownLatch(1);
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        view.setDrawingCacheEnabled(false);
                    } catch (Exception ignore) {
                        drawCacheHolder.bitmap = null;
                    }
                    cleanedCountDownLatch2.countDown();
                }
            });
            cleanedCountDownLatch2.await();

            return isBlank;
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * Mutable box that lets the posted task hand the bitmap back to the waiting worker thread.
     */
    public static class DrawCacheHolder {
        Bitmap bitmap;
    }

    /**
     * 如果找不到 TextView，获取当前页面的状态
     * @param view 传入当前页面的 DecorView，可通过 activity.getWindow().getDecorView() 获取
     * @return 如果有自定义 LoadingPage，会返回 loadingPageName，如果是 crn view 没有挂载，会返回 crnBlankPageName，其他情况均返回 ""
     */
    static String getPageTypeOfView(View view) {

        // Searches children in index order. The first child whose class name matches returns at
        // once. The first child that is a ViewGroup is searched, and its answer is returned even
        // when empty, so later siblings are never examined. Example: decor → LinearLayout → a
        // child whose class name contains "crn" gives CRNBlankPage; if the LinearLayout's subtree
        // has no match, the decor's other children are not tried.
        if (view != null && view instanceof ViewGroup) {

            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);

                if (child != null) {
                    String clsName = child.getClass().getName();
                    // Matching uses the lowercased fully qualified class name, so package names
                    // can match too.
                    if (clsName.toLowerCase().contains("loadingview") || clsName.toLowerCase().contains("loadinglayout")) {
                        return loadingPageName;
                    }

                    if (clsName.toLowerCase().contains("crn")) {
                        return crnBlankPageName;
                    }

                    if (child instanceof ViewGroup) {
                        String type = getPageTypeOfView(child);
                        return type;
                    }
                }
            }
        }
        return "";
    }

    /**
     * All three tests must pass for a true result; any exception while reading pixels yields
     * false.
     */
    private static boolean isViewBlank(WatchEntry watchEntry, Bitmap bitmap) {
        try {
            watchEntry.isBackground();

            int[] pixels = sampleColors(bitmap);
            return hasFewBlankPixels(pixels)
                    && hasNoDominantColor(pixels)
                    && hasEnoughColors(pixels);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 均匀采样UI界面的上半区域和下半区域的Pixel来判空
     */
    private static int[] sampleColors(Bitmap bitmap) {
        // With sampleCount 60 there are 40 top samples and 20 bottom samples. For a 1080x1920
        // bitmap, halfScreenPixels is 1,036,800, step is 25,920 (exactly 24 rows) and startOffset
        // is 51,840 (48 rows).
        int topHalfHeight = 2 * (sampleCount / 3);
        int bottomHalfHeight = sampleCount / 3;

        int[] pixels = new int[sampleCount];
        int width = bitmap.getWidth();
        int halfScreenPixels = bitmap.getHeight() * width / 2; // 半屏像素数
        int step = halfScreenPixels / topHalfHeight;
        int startOffset = halfScreenPixels / bottomHalfHeight;
        // 控制采样偏移值，在半个startOffset范围内随机Check
        int screenSampleOffset = (int) (Math.random() * 0.5 * startOffset);

        // 以一定间隔采集UI上半区域的Pixel
        for (int i = 0; i < topHalfHeight; i++) {
            // The value is a row-major pixel offset: x = offset % width, y = offset / width. In
            // the 1080x1920 case the random start is below 25,920, so the top samples share one
            // column and fall in rows 0 to about 959.
            int ellipsis = step * i + screenSampleOffset;
            pixels[i] = bitmap.getPixel(ellipsis % width, ellipsis / width);
        }

        // The bottom pass starts at the same random offset shifted by half the pixels, i.e. in the
        // first row of the lower half. With 48-row steps its last sample lands at most on row
        // 1895, still inside 1920.
        screenSampleOffset = screenSampleOffset + halfScreenPixels;
        // 以一定的间隔采集UI下半区域的Pixel
        for (int i = 0; i < bottomHalfHeight; i++) {
            int ellipsis = startOffset * i + screenSampleOffset;
            pixels[topHalfHeight + i] = bitmap.getPixel(ellipsis % width, ellipsis / width);
        }
        return pixels;
    }

    private static boolean hasFewBlankPixels(int[] pixels) {
        // Fewer than 24 of the 60 samples may equal blankColor.
        float blankLimitNum = sampleCount * 0.4f;
        float blankNum = 0f;
        for (int pixel : pixels) {
            if (pixel == blankColor) {
                blankNum++;
            }
        }
        return blankNum < blankLimitNum;
    }

    private static boolean hasNoDominantColor(int[] pixels) {
        // The most common colour must appear fewer than 42 times; SparseIntArray.get returns 0 for
        // an unseen colour, so the first sighting counts as 1.
        float singlePixelLimitNum = sampleCount * 0.7f;
        float singlePixelNum = 0f;
        SparseIntArray array = new SparseIntArray();
        for (int pixel : pixels) {
            int count = array.get(pixel);
            count++;
            array.put(pixel, count);
            if (count > singlePixelNum) {
                singlePixelNum = count;
            }
        }

        return singlePixelNum < singlePixelLimitNum;
    }

    private static boolean hasEnoughColors(int[] pixels) {
        if(null == pixels) {
            return false;
        } else {
            Set pixelSet = new HashSet();
            int[] values = pixels;
            int length = pixels.length;

            for(int index = 0; index < length; ++index) {
                int p = values[index];
                pixelSet.add(p);
            }

            // Requires more than 3 distinct colours; with sampleCount 60, sampleCount / 20 is also
            // 3, so forceWatch does not change the threshold at this size.
            return Watch.forceWatch ?pixelSet.size() > 3 : pixelSet.size() > sampleCount / 20;
        }
    }
}
