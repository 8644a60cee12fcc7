/*
 * Follows a photo pick from the CRN Photo plugin through the album's grid fragment to the camera
 * and back. The test seeds the album with one picture, registers a camera activity for
 * ACTION_IMAGE_CAPTURE and invokes the plugin's selectImage before opening the album. It then taps
 * the camera cell, writes a JPEG where the capture Intent's output URI points and delivers
 * RESULT_OK to the album. The plugin's callback then holds one non-empty image path, and the album
 * is finishing.
 */
package ctrip.base.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CallbackImpl;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.commoncomponent.R;
import ctrip.android.reactnative.CRNTestSupport;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.business.pic.album.AlbumDevice;
import ctrip.business.pic.album.ui.PicSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * The service fragments the app shows are the album's screens (AlbumBaseFragment): the album's
 * picture grid asks the device camera for a shot, and the camera's answer comes back through the
 * base fragment's result handling (CtripActivityResultManager first, which keeps nothing it was
 * not asked for) to the grid, which hands the shot to the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
public class CtripServiceFragmentTest {

    @Test
    public void albumGridsCameraShotComesBackThroughTheFragmentsResult() throws Exception {
        AlbumDevice.init();
        // One 320 by 240 picture, so the grid shows the camera cell at position 0 and this picture
        // after it.
        AlbumDevice.addPicture("IMG_1.jpg", 1, 320, 240);
        // the device's camera app, which answers ACTION_IMAGE_CAPTURE
        IntentFilter captureFilter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // An implicit startActivity adds CATEGORY_DEFAULT, so the filter needs it for the Intent
        // to resolve to this activity.
        captureFilter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName deviceCamera = new ComponentName("com.device.camera", "com.device.camera.Capture");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(deviceCamera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(deviceCamera, captureFilter);
        CtripBaseActivity page = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        CRNTestSupport.init();
        CallbackImpl callback = new CallbackImpl();
        // invokeCallback answers true when the Photo module's selectImage ran; CallbackImpl
        // records the arguments of each call for the checks at the end.
        assertTrue(CRNPluginManager.get().invokeCallback(page, "Photo", "selectImage", Arguments.createMap(), callback));

        // the camera cell and the picture
        PicSelectActivity album = AlbumDevice.openAlbum(page, 2);
        Fragment grid = album.getSupportFragmentManager().getFragments().get(0);
        // The failure message is the fragment's class name, so a failure shows what the grid
        // really was.
        assertTrue(grid.getClass().getName(), grid instanceof CtripServiceFragment);
        AlbumDevice.tapCell(album, 0, R.id.pic_select_icon_layout);
        ShadowActivity.IntentForResult capture = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());

        // the camera app writes the shot where the uri points and answers OK
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The shot goes under DCIM/Trip with the output URI's last path segment as its name, and
        // it is written before the result is delivered because the checks below expect the
        // returned path to point at a non-empty file.
        File shot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Trip/" + output.getLastPathSegment());
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0xFF0000);
        ImageIO.write(image, "jpg", shot);
        // The capture Intent goes back to the album as the answered request; waitFor then blocks
        // until the callback has recorded a call.
        shadowOf(album).receiveResult(capture.intent, Activity.RESULT_OK, null);
        AlbumDevice.waitFor(() -> !callback.calls.isEmpty());

        // The second argument of the first recorded call is the result map, whose
        // images.imagePathList lists the chosen paths.
        ReadableMap result = (ReadableMap) callback.calls.get(0).get(1);
        ReadableArray paths = result.getMap("images").getArray("imagePathList");
        assertEquals(1, paths.size());
        assertTrue(paths.getString(0), new File(paths.getString(0)).length() > 0);
        assertTrue(album.isFinishing());
    }
}
