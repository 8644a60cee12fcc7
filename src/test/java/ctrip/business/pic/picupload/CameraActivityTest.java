/*
 * Drives the camera path of ImagePicker from start to finish under Robolectric. A page calls
 * openCamera, and the test builds CameraActivity from the intent the page started. It then acts as
 * the device camera by writing a JPEG into the output uri's file and delivering RESULT_OK, and
 * finally checks what the pick callback received. With editing on, the camera screen forwards the
 * shot to CropImage instead, and the test carries the crop result back by hand. The jpeg and
 * writeCameraJpeg helpers make large, maximum-quality noisy JPEGs so that any compression must
 * shrink them; ImagePickerActivityTest reuses writeCameraJpeg.
 */
package ctrip.business.pic.picupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import ctrip.android.basebusiness.activity.CtripBaseActivity;

import ctrip.android.network.NetTestSupport;
import ctrip.business.pic.picupload.cropimage.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * A page takes a photo the way the driver's web pages do (ImagePicker.openCamera): the picker's
 * camera screen asks the device camera for a shot into its file, and hands back the photo with a
 * thumbnail and a copy compressed below the picker's size limit.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Test
    public void photoFromTheDeviceCameraComesBackCompressed() throws Exception {
        NetTestSupport.initFoundation();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // the device's camera app, which answers ACTION_IMAGE_CAPTURE
        IntentFilter captureFilter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture intent carries CATEGORY_DEFAULT when resolved as an implicit intent, so the
        // filter needs it to match.
        captureFilter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName deviceCamera = new ComponentName("com.device.camera", "com.device.camera.Capture");
        // Registers an activity in the shadow package manager so that something resolves
        // ACTION_IMAGE_CAPTURE; no real camera app runs.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(deviceCamera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(deviceCamera, captureFilter);

        // Only DCIM itself is made here; Files.write below needs the DCIM/Ctrip folder to exist,
        // which this line alone does not create.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
        Activity page = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        // Filled only by onPickSuccess, so it stays empty on cancel or if no result is delivered,
        // and the size check then fails.
        final ArrayList<ImagePicker.ImageInfo> picked = new ArrayList<>();
        // false means editing is off, so the camera screen hands the photo straight back without
        // the crop screen.
        new ImagePicker(page).openCamera(false, new ImagePickerCallback() {
            @Override
            public void onPickCancel() {
            }

            @Override
            public void onPickSuccess(ArrayList<ImagePicker.ImageInfo> imageList) {
                picked.addAll(imageList);
            }
        });
        // Robolectric records started activities instead of launching them; this pops the recorded
        // intent so the next screen can be built from it.
        ShadowActivity.IntentForResult toCamera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), toCamera.intent.getComponent().getClassName());

        // setup() runs create, start and resume, during which CameraActivity starts its own
        // capture intent.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera.intent).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // Only the uri's last path segment, the file name, is used; the folder is fixed by the
        // test to DCIM/Ctrip.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // 1600 by 1200 noisy pixels at quality 1.0 give a file far larger than any compressed
        // copy.
        byte[] shot = jpeg(1600, 1200);
        // the camera app writes the shot where the uri points: DCIM/Ctrip/<name>
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Ctrip/" + output.getLastPathSegment());
        Files.write(target.toPath(), shot);
        // Delivers onActivityResult for the capture request with no data intent, as the picture is
        // already in the output file.
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);

        assertTrue("the camera screen did not close", camera.isFinishing());
        assertEquals(1, picked.size());
        ImagePicker.ImageInfo photo = picked.get(0);
        // An equal byte count shows that originImagePath is the untouched shot and was not
        // rewritten.
        assertTrue(photo.originImagePath, new File(photo.originImagePath).length() == shot.length);
        // A different path means a separate compressed file was written beside the original.
        assertNotEquals("the photo was not compressed", photo.originImagePath, photo.imagePath);
        byte[] compressed = Files.readAllBytes(new File(photo.imagePath).toPath());
        // The copy must be strictly smaller than the noisy shot, for example any size below the
        // full-quality 1600 by 1200 file.
        assertTrue("not smaller: " + compressed.length, compressed.length < shot.length);
        assertNotNull(photo.thumbnailPath);
        assertTrue(new File(photo.thumbnailPath).exists());
    }

    /** With editing on, the shot goes to the crop screen first; its square crop comes back to the page. */
    @Test
    public void shotIsCroppedBeforeItComesBack() throws Exception {
        NetTestSupport.initFoundation();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        IntentFilter captureFilter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        captureFilter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName deviceCamera = new ComponentName("com.device.camera", "com.device.camera.Capture");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(deviceCamera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(deviceCamera, captureFilter);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
        Activity page = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        final ArrayList<ImagePicker.ImageInfo> picked = new ArrayList<>();
        // true turns editing on, so the shot goes through CropImage before coming back.
        new ImagePicker(page).openCamera(true, new ImagePickerCallback() {
            @Override
            public void onPickCancel() {
            }

            @Override
            public void onPickSuccess(ArrayList<ImagePicker.ImageInfo> imageList) {
                picked.addAll(imageList);
            }
        });
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Ctrip/" + output.getLastPathSegment());
        // A 400 by 300 shot, so a square crop keeps the shorter side, 300 by 300.
        Files.write(shot.toPath(), jpeg(400, 300));
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);

        // After the capture result the camera screen does not finish; it starts the crop screen
        // for a result.
        ShadowActivity.IntentForResult toCrop = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), toCrop.intent.getComponent().getClassName());
        assertEquals(shot.getAbsolutePath(), toCrop.intent.getStringExtra("image-path"));
        CropImage crop = Robolectric.buildActivity(CropImage.class, toCrop.intent).setup().get();
        // The crop screen's views are reached by index: the content view's first child holds the
        // image at 0 and the confirming control at 1, so a layout change breaks these lookups.
        android.view.ViewGroup screen = (android.view.ViewGroup) ((android.view.ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        android.graphics.Bitmap kept = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) screen.getChildAt(0)).getDrawable()).getBitmap();
        // 300 is min(400, 300), the largest square that fits the shot.
        assertEquals(300, kept.getWidth());
        assertEquals(300, kept.getHeight());
        // Clicking the confirming control sets the crop result and finishes the crop screen.
        screen.getChildAt(1).performClick();
        assertTrue(crop.isFinishing());
        // Robolectric does not route results between activities, so the crop screen's code and
        // intent are passed to the camera screen by hand.
        shadowOf(camera).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        assertEquals(1, picked.size());
        // The cropped picture is written beside the shot as "crop_" plus its name, and that file,
        // not the shot, is reported as originImagePath.
        assertEquals(new File(shot.getParentFile(), "crop_" + shot.getName()).getAbsolutePath(), picked.get(0).originImagePath);
        assertTrue(new File(picked.get(0).originImagePath).length() > 0);
        assertTrue(camera.isFinishing());
    }

    /** A noisy picture, so that its JPEG is large. */
    private static byte[] jpeg(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // A fixed seed gives the same pixels on every run; nextInt(0xFFFFFF) yields values from 0
        // to 0xFFFFFE, so each pixel gets a random RGB colour.
        Random random = new Random(3);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, random.nextInt(0xFFFFFF));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Random noise leaves JPEG almost nothing to remove, so the file stays large even at full
        // quality.
        writeCameraJpeg(image, out);
        return out.toByteArray();
    }

    /** A camera-quality JPEG (quality 1.0), as a phone's camera writes it. */
    static void writeCameraJpeg(BufferedImage image, java.io.OutputStream out) throws java.io.IOException {
        // Takes the first JPEG writer ImageIO offers.
        javax.imageio.ImageWriter writer = ImageIO.getImageWritersByFormatName("jpg").next();
        javax.imageio.ImageWriteParam param = writer.getDefaultWriteParam();
        // setCompressionQuality throws unless the mode is MODE_EXPLICIT, so the mode must be set
        // first.
        param.setCompressionMode(javax.imageio.ImageWriteParam.MODE_EXPLICIT);
        // 1.0 is the highest quality and gives the largest file.
        param.setCompressionQuality(1f);
        // Closing the ImageOutputStream flushes the encoded bytes into out before the writer is
        // disposed.
        try (javax.imageio.stream.ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            // No stream metadata, thumbnails or image metadata are written, only the pixels.
            writer.write(null, new javax.imageio.IIOImage(image, null, null), param);
        }
        writer.dispose();
    }
}
