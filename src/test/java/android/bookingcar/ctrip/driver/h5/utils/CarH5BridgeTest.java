/*
 * Drives the driver app's JavaScript bridges end to end under Robolectric. Each test opens the
 * launcher's home activity, takes the bridge object registered on its web view under a name, and
 * calls it as the page would. It then checks the intents and services that were started, or the
 * page's reply. answer() reads that reply from the last script loaded into the web view, the
 * Base64 JSON passed to __bridge_callback. Screens a bridge opens are run through answerScreen and
 * closed, which feed a system result back and wait for the screen to finish. The shadow queues of
 * started activities and services are consumed in order, so each test reads them right after the
 * call that filled them.
 */
package android.bookingcar.ctrip.driver.h5.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.bookingcar.ctrip.driver.base.MainActivity;
import android.bookingcar.ctrip.driver.cameraview.CameraViewActivity;
import android.bookingcar.ctrip.driver.gallery.VideoActivity;
import android.bookingcar.ctrip.driver.service.DriverRecordService;
import android.bookingcar.ctrip.driver.service.PushService;
import android.bookingcar.ctrip.driver.zxing.CaptureActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import ctrip.foundation.FoundationContextHolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubs.server.DriverOperations;
import stubs.server.StandInServer;

/**
 * The driver's bridges as the home page calls them: each on the web view the launcher made, under
 * its name, answering the page through the web view's bridge callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
public class CarH5BridgeTest {

    /**
     * Set by openHome before each test; web is the first child of home's content frame, the view
     * whose bridges and loaded scripts every test reads.
     */
    private Application app;
    private MainActivity home;
    private WebView web;

    @Before
    public void openHome() {
        app = RuntimeEnvironment.getApplication();
        // A MAIN/LAUNCHER intent limited to this package, matching how the launcher opens the home
        // screen.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Makes home the holder's current activity before any bridge is called.
        FoundationContextHolder.correctCurrentActivity(home);
        // Relies on the web view being the content frame's first child; the cast fails if the
        // layout puts another view there.
        web = (WebView) ((android.view.ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
    }

    @SuppressWarnings("unchecked")
    private <T> T bridge(String name) {
        // Looks up the object added to the web view under this name; the unchecked cast lets call
        // sites assign it straight to its bridge type, and a wrong type fails with
        // ClassCastException at that assignment.
        return (T) shadowOf(web).getJavascriptInterface(name);
    }

    /** The last answer the page got: {tagname, param}. */
    private JSONObject answer() throws Exception {
        // Idles first so that replies posted to the main thread have loaded their script before it
        // is read.
        ShadowLooper.idleMainLooper();
        String js = shadowOf(web).getLastLoadedUrl();
        // Only a bridge callback script is accepted; the message carries what was actually loaded
        // so that a failure shows it.
        assertTrue(js, js.startsWith("javascript:try{ __bridge_callback(\""));
        // Adding 2 skips the two characters ( and " so that start lands on the first Base64
        // character; the payload ends at the next double quote, which Base64 text cannot contain.
        int start = js.indexOf("(\"") + 2;
        // The decoded bytes are read as UTF-8 JSON text holding tagname and param.
        return new JSONObject(new String(Base64.decode(js.substring(start, js.indexOf('"', start)), Base64.NO_WRAP),
                StandardCharsets.UTF_8));
    }

    /** Runs the screen the bridge opened, answering its request with the result given. */
    private Activity answerScreen(Class<? extends Activity> screen, String action, int resultCode, Intent data) {
        // Consumes the screen that home started with a plain start; its class must be the expected
        // one.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        // setup() runs create, start and resume, which is where the screen fires its own request
        // for a result.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, opened).setup();
        ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();
        // Accepts either a direct request with the action or a chooser that wraps the real intent
        // in EXTRA_INTENT.
        assertTrue(request.intent.getAction(), request.intent.getAction().equals(action)
                || ((Intent) request.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction().equals(action));
        // Delivers the result as the system would, to the screen's result handler.
        shadowOf(controller.get()).receiveResult(request.intent, resultCode, data);
        return controller.get();
    }

    /** Waits while the picker copies the picked file off the UI thread, until it answers and closes. */
    private void closed(Activity picker) throws InterruptedException {
        // Polls at most 500 times at 10 ms, about 5 s, and idles the main looper each round so
        // that the copy's completion, posted back to the UI thread, can answer and finish the
        // picker.
        for (int i = 0; i < 500 && !picker.isFinishing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(picker.isFinishing());
    }

    @Test
    public void userBridgeKeepsTheDriverAndStartsAndStopsTheDriverServices() throws Exception {
        // The page's login string is split on |: per the assertions, part one goes to PushService
        // as account, part two to DriverRecordService as driverId, and the text of part three
        // before the comma as password.
        CarH5UserInfoUtil user = bridge("H5User");

        user.setUserInfo("d-7|J88|tok-1,d-7");
        // Started services form a queue, so this also checks that PushService starts before
        // DriverRecordService.
        Intent push = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), push.getComponent().getClassName());
        assertEquals("d-7", push.getStringExtra("account"));
        assertEquals("tok-1", push.getStringExtra("password"));
        Intent record = shadowOf(app).getNextStartedService();
        assertEquals(DriverRecordService.class.getName(), record.getComponent().getClassName());
        assertEquals("J88", record.getStringExtra("driverId"));

        // The reply goes to the callback named by the argument; each answer() call re-reads that
        // same last reply.
        user.getUserInfo("onUser");
        assertEquals("onUser", answer().getString("tagname"));
        assertEquals("d-7|J88|tok-1,d-7", answer().getString("param"));

        user.clearUserInfo();
        List<String> stopped = new ArrayList<>();
        // Drains every stopped-service entry because the test does not fix their order, only that
        // both services are among them.
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            stopped.add(i.getComponent().getClassName());
        }
        assertTrue(stopped.toString(), stopped.contains(PushService.class.getName()));
        assertTrue(stopped.toString(), stopped.contains(DriverRecordService.class.getName()));
        user.getUserInfo("onUser");
        // After clearing, the stored login reads back as an empty string rather than a missing
        // param.
        assertEquals("", answer().getString("param"));

        // a login the page sends malformed starts nothing
        user.setUserInfo("d-7|tok-1");
        // An empty queue yields null, which is how the test checks that nothing was started.
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void cameraImageScannerVideoAndVoiceBridgesHandTheirResultsToThePage() throws Exception {
        CarH5CameraUtil camera = bridge("H5Camera");
        camera.callNativeCamera();
        ShadowActivity.IntentForResult photo = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.intent.getAction());
        // Only the capture intent and its request code 1001 are checked here; no result is fed
        // back.
        assertEquals(1001, photo.requestCode);

        camera.screenVideo("{\"orderId\":\"61001\"}", "onRecorded");
        Intent opened = shadowOf(home).getNextStartedActivity();
        // Runs the recorder screen the bridge opened; on setup it asks the system camera for a
        // video.
        Activity recorder = Robolectric.buildActivity(CameraViewActivity.class, opened).setup().get();
        ShadowActivity.IntentForResult rec = shadowOf(recorder).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, rec.intent.getAction());
        // The name in EXTRA_OUTPUT is used to write 2048 bytes into the cache dir, so the reported
        // videoSize of 2048 comes from that file.
        String name = ((Uri) rec.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), name))) {
            out.write(new byte[2048]);
        }
        shadowOf(recorder).receiveResult(rec.intent, Activity.RESULT_OK, null);
        JSONObject recorded = answer();
        assertEquals("onRecorded", recorded.getString("tagname"));
        assertTrue(recorded.getJSONObject("param").getBoolean("isSelected"));
        assertEquals(2048, recorded.getJSONObject("param").getLong("videoSize"));

        Uri picked = Uri.parse("content://media/external/images/7");
        // A one-slot array lets the anonymous stream record which thread reads it.
        Thread[] copier = new Thread[1];
        // The content resolver serves these three bytes for the picked URI, and read() notes the
        // calling thread.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[] {1, 2, 3}) {
            @Override
            public synchronized int read(byte[] into, int offset, int length) {
                copier[0] = Thread.currentThread();
                return super.read(into, offset, length);
            }
        });
        ((CarH5ImageUtil) bridge("CarH5Image")).selectImage("onImage");
        // Images are picked through VideoActivity as well; it is answered RESULT_OK with the
        // picked URI and then awaited until it finishes.
        closed(answerScreen(VideoActivity.class, Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, new Intent().setData(picked)));
        // the picked file is copied off the UI thread
        assertNotSame(Looper.getMainLooper().getThread(), copier[0]);
        JSONObject image = answer().getJSONObject("param");
        assertTrue(image.getBoolean("selected"));
        // The three bytes served by the stream make the copied local file 3 bytes long.
        assertEquals(3, new File(image.getString("localPath")).length());

        ((CarH5VideoUtil) bridge("CarH5Video")).selectVideo("{}", "onVideo");
        // A cancelled pick still answers the page, with selected set to false.
        closed(answerScreen(VideoActivity.class, Intent.ACTION_GET_CONTENT, Activity.RESULT_CANCELED, null));
        assertFalse(answer().getJSONObject("param").getBoolean("selected"));

        // a recorded video goes to the upload host with the page's data
        File video = new File(app.getCacheDir(), "trip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[4096]);
        }
        ((CarH5VideoUtil) bridge("CarH5Video")).uploadVideo("{\"localPath\":\"" + video + "\",\"orderId\":\"61001\","
                + "\"sendData\":{\"userID\":\"d-7\",\"UsageType\":2}}", "onUpload");
        // Polls at most 1500 times at 20 ms, about 30 s, until the last reply is onUpload with a
        // status other than 1; optInt defaults to 1, so a reply without a status keeps the wait
        // going, as does status 1.
        for (int i = 0; i < 1500 && !("onUpload".equals(answer().getString("tagname"))
                && answer().getJSONObject("param").optInt("status", 1) != 1); i++) {
            Thread.sleep(20);
        }
        JSONObject uploaded = answer().getJSONObject("param");
        assertEquals(0, uploaded.getInt("status"));
        assertEquals("61001", uploaded.getString("orderId"));
        com.alibaba.fastjson.JSONObject kept = DriverOperations.uploadedVideos(StandInServer.shared()).get(0);
        assertEquals("d-7", kept.getString("userID"));
        assertEquals(4096, kept.getIntValue("Size"));
        assertEquals(kept.getString("Url"), uploaded.getString("Url"));

        // the scanner reads the code in the camera's picture
        ((CarH5ScannerUtil) bridge("H5Scanner")).openScanner("onScan");
        // Encodes a 200×200 QR matrix and paints it row-major into ARGB pixels at y*200+x, black
        // for set modules and white otherwise.
        BitMatrix code = new QRCodeWriter().encode("ORDER-61001", BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                pixels[y * 200 + x] = code.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        Intent scanner = shadowOf(home).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, scanner).setup().get();
        ShadowActivity.IntentForResult shot = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // Stands in for the camera app by writing the PNG into the cache dir as scan.jpg before
        // the result comes back; the scanned content must come from this image.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "scan.jpg"))) {
            Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(capture).receiveResult(shot.intent, Activity.RESULT_OK, null);
        JSONObject scanned = answer();
        assertEquals("onScan", scanned.getString("tagname"));
        assertEquals("ORDER-61001", scanned.getJSONObject("param").getString("content"));

        // the voice prompt plays
        final List<MediaPlayer> players = new ArrayList<>();
        // Every media source reports a 1000 ms duration and no preparation delay, so a player can
        // reach the playing state.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Collects each player as it is created, so that the last one, the prompt's player, can be
        // checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ((CarH5VoiceUtil) bridge("H5Voice")).playVoice(2);
        // Idles so that the prepare and start steps posted to the main looper finish before
        // isPlaying is read.
        ShadowLooper.idleMainLooper();
        assertTrue(players.get(players.size() - 1).isPlaying());
    }

    @Test
    public void versionCallSpecialUpgradeLocateAndRecordBridges() throws Exception {
        ((CarH5VersionUtil) bridge("H5Version")).getVersionInfo("onVersion");
        // versionName 1.0 and versionCode 1 are what the test application reports.
        JSONObject version = answer().getJSONObject("param");
        assertEquals("1.0", version.getString("versionName"));
        assertEquals(1, version.getInt("versionCode"));

        // without the permission the call asks for it; with it the call is placed
        CarH5CallPhoneUtil call = bridge("H5CallPhone");
        call.callPhone("10086");
        // Without CALL_PHONE granted, the call's only visible effect is the permission request
        // screen.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        call.callPhone("10086");
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        CarH5SpecialUtil special = bridge("H5Special");
        // Two calls must show two different toasts, and the first must be one of the two
        // environment labels.
        special.checkSetting();
        String first = ShadowToast.getTextOfLatestToast();
        special.checkSetting();
        assertTrue(first + " then " + ShadowToast.getTextOfLatestToast(),
                !first.equals(ShadowToast.getTextOfLatestToast()) && (first.equals("测试环境") || first.equals("生产环境")));

        ((CarH5UpgradeUtil) bridge("H5Upgrade")).downloadNewVersion("driver-5.3.apk", "https://127.0.0.1/app/driver-5.3.apk");
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request is queued; its id is not known, so ids are scanned from 0 until a
        // request turns up, which ends because the count is 1.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request apk = null;
        for (long id = 0; apk == null; id++) {
            apk = shadowOf(downloads).getRequest(id);
        }
        assertEquals(Uri.parse("https://127.0.0.1/app/driver-5.3.apk"), shadowOf(apk).getUri());

        ((CarH5DriverRecordUtil) bridge("H5DriverRecord")).journeyBegan(61001L, "上海", "d-7");
        // journeyBegan starts DriverRecordService with the order id and city name as extras.
        Intent record = shadowOf(app).getNextStartedService();
        assertEquals(DriverRecordService.class.getName(), record.getComponent().getClassName());
        assertEquals(61001L, record.getLongExtra("orderId", 0));
        assertEquals("上海", record.getStringExtra("cityName"));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        // A fresh GPS fix is set as the last known location; the reply must match it within 0.02
        // degrees.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        ((CarH5LocateUtil) bridge("H5Locate")).getGPS("onGps");
        JSONObject gps = answer();
        assertEquals("onGps", gps.getString("tagname"));
        assertEquals(31.23, gps.getJSONObject("param").getDouble("latitude"), 0.02);
        assertEquals(121.47, gps.getJSONObject("param").getDouble("longitude"), 0.02);
        ((CarH5UpgradeUtil) bridge("H5Upgrade")).quit();
        assertTrue(home.isFinishing());
    }
}
