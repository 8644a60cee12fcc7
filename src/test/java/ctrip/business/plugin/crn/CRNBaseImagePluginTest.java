/*
 * Drives the "Image" CRN plugin's two methods. imageToBase64 reads a file and answers with its
 * bytes in Base64, and uploadImages sends each listed file and answers with one result per image.
 * The helpers write and png create the input files in the app's cache folder and are public so
 * other tests reuse them. The upload test polls because its answer comes asynchronously, and it
 * checks each returned url against what StandInServer stored, so the bytes sent must equal the
 * bytes written.
 */
package ctrip.business.plugin.crn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.os.Looper;
import android.util.Base64;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CallbackImpl;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.reactnative.CRNTestSupport;
import ctrip.android.reactnative.manager.CRNPluginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;

import stubs.server.StandInServer;

/**
 * A CRN page calls the "Image" plugin the app lists in its CRN config: a picture file as base64,
 * and two pictures uploaded through CtripFileUploader to the (stand-in) image service, each
 * answer's url serving the picture sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
public class CRNBaseImagePluginTest {
    private CtripBaseActivity page;

    @Before
    public void setUp() {
        // A fresh page for each test is the activity every plugin call below is made from.
        page = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        CRNTestSupport.init();
    }

    @Test
    public void pictureFileComesBackAsBase64() throws Exception {
        // The file's content is compared byte for byte with its Base64 form, so any bytes serve
        // here.
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5, (byte) 0xFF, (byte) 0xD9};
        File file = write("receipt.jpg", picture);
        WritableMap params = Arguments.createMap();
        params.putString("filePath", file.getAbsolutePath());
        CallbackImpl callback = new CallbackImpl();

        assertTrue(CRNPluginManager.get().invokeCallback(page, "Image", "imageToBase64", params, callback));

        ReadableMap result = (ReadableMap) callback.calls.get(0).get(1);
        // NO_WRAP on the expected side means the plugin's answer must carry no line breaks, or the
        // strings would differ.
        assertEquals(Base64.encodeToString(picture, Base64.NO_WRAP), result.getString("base64"));
    }

    @Test
    public void twoPicturesAreUploadedAndTheirUrlsComeBack() throws Exception {
        StandInServer server = StandInServer.shared();
        // small PNGs: under the size limit, so they are sent as they are
        byte[][] pictures = {png(0xFF0000), png(0x00FF00)};
        WritableArray images = Arguments.createArray();
        for (int i = 0; i < pictures.length; i++) {
            // Each map is one image to upload, with its own channelName, local path and isPublic
            // flag.
            WritableMap image = Arguments.createMap();
            image.putString("channelName", "carrental");
            image.putString("imagePath", write("damage" + i + ".png", pictures[i]).getAbsolutePath());
            image.putBoolean("isPublic", true);
            images.pushMap(image);
        }
        WritableMap params = Arguments.createMap();
        params.putArray("images", images);
        CallbackImpl callback = new CallbackImpl();

        assertTrue(CRNPluginManager.get().invokeCallback(page, "Image", "uploadImages", params, callback));
        // Every 20 ms the loop idles the main looper so that callbacks posted there can run, and
        // it gives up after 30 seconds; the assertion below turns a timeout into a clear failure.
        long end = System.currentTimeMillis() + 30000;
        while (callback.calls.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertFalse("no answer", callback.calls.isEmpty());
        ReadableArray results = ((ReadableMap) callback.calls.get(0).get(1)).getArray("images");
        // There is one result per image, in the order sent, so index i matches the file damage i.
        assertEquals(2, results.size());
        for (int i = 0; i < 2; i++) {
            ReadableMap result = results.getMap(i);
            assertTrue(result.toString(), result.getBoolean("success"));
            assertTrue(result.getString("localPath").endsWith("damage" + i + ".png"));
            // The path part of remoteUrl names the file as the server stored it; its bytes must
            // equal the PNG written, so the file was not re-encoded.
            assertArrayEquals(pictures[i], server.file(URI.create(result.getString("remoteUrl")).getPath()));
        }
    }

    /** A file of the app's cache folder holding the bytes. */
    public static File write(String name, byte[] data) throws IOException {
        // Overwrites any file of the same name, so tests can reuse names freely.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /** A small PNG of one colour. */
    public static byte[] png(int rgb) throws IOException {
        // Drawn with java.awt on the JVM, outside Android. Every pixel of the 8 by 8 image gets
        // the same rgb, so different colours give different files, which lets the upload test tell
        // its two pictures apart.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
