/*
 * Runs one test through the image loader after ImageLoaderInitUtil sets it up. PNGs made in memory
 * are served by the shared StandInServer or written to the cache folder, then loaded as bitmaps
 * and into an ImageView, saved, and finally cleared from the Fresco pipeline's caches. Each load
 * reports through a listener that fills an AtomicReference. waitFor idles the main looper until
 * the reference is set or 30 s pass, since the work finishes on other threads. The steps share one
 * method because the save and cache checks reuse the car picture loaded first.
 */
package ctrip.business.imageloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bookingcar.ctrip.driver.foundation.ImageLoaderInitUtil;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import ctrip.business.imageloader.listener.DrawableLoadListener;
import ctrip.business.imageloader.listener.ImageLoadListener;
import ctrip.business.imageloader.listener.ImageSaveListener;
import ctrip.android.network.NetTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import stubs.server.StandInServer;

/**
 * Pictures loaded through CtripImageLoader as the driver's start sets it up (ImageLoaderInitUtil):
 * two served by the (stand-in) server, one local file, a missing one, saving the original, and the
 * caches cleared. The pipeline decodes into bitmaps it reuses, which takes Robolectric's native
 * graphics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CtripImageLoaderTest {

    @Test
    public void imagesLoadShowSaveAndLeaveTheCachesWhenCleared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NetTestSupport.initFoundation();
        StandInServer server = StandInServer.shared();
        // Each image is one flat colour with its own size, so a result is recognised by its width:
        // 40 for car, 16 for the local file.
        byte[] car = png(40, 30, 0x3366CC);
        byte[] driver = png(20, 20, 0xCC3333);
        server.putFile("/images/car.png", car, "image/png");
        server.putFile("/images/driver.png", driver, "image/png");
        String carUrl = server.httpBaseUrl() + "images/car.png";
        String driverUrl = server.httpBaseUrl() + "images/driver.png";
        File local = new File(app.getCacheDir(), "licence.png");
        Files.write(local.toPath(), png(16, 12, 0x33CC33));
        // Init runs after the files exist and before any load, and getInstance then returns the
        // configured loader.
        ImageLoaderInitUtil.initImageLoader(app);
        CtripImageLoader loader = CtripImageLoader.getInstance();

        // a served picture as a bitmap
        AtomicReference<Object> carResult = new AtomicReference<>();
        loader.loadBitmap(carUrl, listener(carResult));
        waitFor(() -> carResult.get() != null);
        // The message shows the reference's value, so a Throwable or the no bitmap string appears
        // in a failure.
        assertTrue(String.valueOf(carResult.get()), carResult.get() instanceof Bitmap);
        assertEquals(40, ((Bitmap) carResult.get()).getWidth());

        // another shown in an image view on a screen
        android.app.Activity screen = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ImageView view = new ImageView(screen);
        AtomicReference<Object> shown = new AtomicReference<>();
        loader.displayImage(driverUrl, view, null, new DrawableLoadListener() {
            public void onLoadingStarted(String imageUri, ImageView v) { }
            public void onLoadingFailed(String imageUri, ImageView v, Throwable cause) { shown.set(cause); }
            public void onLoadingComplete(String imageUri, ImageView v, Drawable drawable) { shown.set(drawable); }
        });
        // The view is attached to the screen only after displayImage is called, and waitFor then
        // idles until the drawable arrives.
        screen.setContentView(view);
        waitFor(() -> shown.get() != null);
        assertTrue(String.valueOf(shown.get()), shown.get() instanceof Drawable);
        // shown again in that view, which has no id: its one holder is reused, not a second one added
        android.view.View.OnTouchListener holder = android.common.lib.imageloader.fresco.TouchListenerUtils.getOnTouchListener(view);
        assertNotNull(holder);
        loader.displayImage(driverUrl, view);
        assertSame(holder, android.common.lib.imageloader.fresco.TouchListenerUtils.getOnTouchListener(view));

        // a local file
        AtomicReference<Object> localResult = new AtomicReference<>();
        loader.loadBitmap("file://" + local.getAbsolutePath(), listener(localResult));
        waitFor(() -> localResult.get() != null);
        assertEquals(16, ((Bitmap) localResult.get()).getWidth());

        // a picture the server does not have ends in the failure callback
        AtomicReference<Object> missing = new AtomicReference<>();
        // The server answers 404 for a path with no stored file, and listener records that as a
        // Throwable.
        loader.loadBitmap(server.httpBaseUrl() + "images/none.png", listener(missing));
        waitFor(() -> missing.get() != null);
        assertTrue(String.valueOf(missing.get()), missing.get() instanceof Throwable);

        // the original saved where the caller asks
        File saved = new File(app.getFilesDir(), "car.png");
        AtomicReference<String> save = new AtomicReference<>();
        // The listener records ok or the failure reason, and the saved file must hold exactly the
        // served bytes, not a re-encoded image.
        loader.saveOriginImage(carUrl, saved.getAbsolutePath(), null, new ImageSaveListener() {
            public void onSaveStarted() { }
            public void onSaveSuccess() { save.set("ok"); }
            public void onSaveFailed(String reason) { save.set(reason); }
        });
        waitFor(() -> save.get() != null);
        assertEquals("ok", save.get());
        assertArrayEquals(car, Files.readAllBytes(saved.toPath()));

        // caches cleared: the picture is no longer held in memory or on disk
        android.net.Uri carUri = android.net.Uri.parse(carUrl);
        // The picture must be in the disk cache before clearing, or the final wait would pass
        // without the clear doing anything.
        assertTrue(com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().isInDiskCacheSync(carUri));
        loader.clearMemorycaches();
        loader.clearDiskCaches();
        // The memory cache is checked right after clearMemorycaches, with no wait.
        assertFalse(com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().isInBitmapMemoryCache(carUri));
        // the disk cache is emptied in the background
        waitFor(() -> !com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().isInDiskCacheSync(carUri));
    }

    /**
     * Turns both callbacks into a non-null value so waitFor can end. A null cause becomes a
     * Throwable with message failed, and a null bitmap becomes the string no bitmap, which fails
     * the Bitmap check.
     */
    private static ImageLoadListener listener(AtomicReference<Object> result) {
        return new ImageLoadListener() {
            public void onLoadingStarted(String imageUri, ImageView view) { }
            public void onLoadingFailed(String imageUri, ImageView view, Throwable cause) { result.set(cause == null ? new Throwable("failed") : cause); }
            public void onLoadingComplete(String imageUri, ImageView view, Bitmap bitmap) { result.set(bitmap == null ? "no bitmap" : bitmap); }
        };
    }

    /**
     * Fills a width by height RGB image with one colour, pixel by pixel, and encodes it as PNG
     * bytes with ImageIO.
     */
    private static byte[] png(int width, int height, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Checks the condition, then idles the main looper so callbacks posted there run, sleeps 20
     * ms, and throws AssertionError once 30 s have passed.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not done within 30 s");
            }
        }
    }
}
