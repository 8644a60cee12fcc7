package android.common.lib.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.common.lib.imageloader.core.BitmapLoaderListener;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import ctrip.android.network.NetTestSupport;
import stubs.server.StandInServer;

/**
 * The chat kit's image loader (ImageLoaderManager on Fresco, as IMPlusClient.initSdk starts it)
 * loads a served picture as a bitmap, and a missing one ends in the failure callback.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderManagerTest {

    @Test
    public void servedPictureLoadsAndAMissingOneFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NetTestSupport.initFoundation();
        StandInServer server = StandInServer.shared();
        // The image is left all black, since only its size and that it decodes are checked.
        BufferedImage image = new BufferedImage(24, 18, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        server.putFile("/images/avatar.png", png.toByteArray(), "image/png");
        ImageLoaderManager.getInstance().init(app, null);

        Object avatar = load(server.httpBaseUrl() + "images/avatar.png");
        assertTrue(String.valueOf(avatar), avatar instanceof Bitmap);
        assertEquals(24, ((Bitmap) avatar).getWidth());
        Object missing = load(server.httpBaseUrl() + "images/nobody.png");
        assertTrue(String.valueOf(missing), missing instanceof Throwable);
    }

    private static Object load(String url) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        ImageLoaderManager.getInstance().loadBitmap(url, new BitmapLoaderListener() {
            public void onLoadingStarted(String imageUrl, ImageView view) { }
            // A null throwable is replaced, so a failure still sets the result and ends the wait
            // loop.
            public void onLoadingFailed(String imageUrl, ImageView view, Throwable t) { result.set(t == null ? new Throwable("failed") : t); }
            // A null bitmap becomes a string, which the caller's instanceof check rejects, instead
            // of leaving the result empty until the timeout.
            public void onLoadingComplete(String imageUrl, ImageView view, Bitmap bitmap) { result.set(bitmap == null ? "no bitmap" : bitmap); }
        });
        // Waits up to 30 s of wall time, idling the main looper so callbacks posted there can run;
        // on timeout it returns null and the caller's assertion fails.
        long end = System.currentTimeMillis() + 30000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result.get();
    }
}
