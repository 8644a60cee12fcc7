package ctrip.android.imlib.nodb.sdk.cos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import ctrip.android.imlib.nodb.sdk.IMSDK;
import ctrip.android.imlib.nodb.sdk.IMService;
import ctrip.android.imlib.nodb.sdk.config.IMSDKOptions;
import ctrip.android.imlib.nodb.sdk.login.IMLoginInfo;
import ctrip.android.imlib.nodb.sdk.support.CtripFileUploader;
import ctrip.android.network.NetTestSupport;
import stubs.server.ChatServer;
import stubs.server.StandInServer;

/**
 * The chat's media: a picture and a voice clip sent through the chat uploaders (CosManager) to the
 * (stand-in) upload service, which then serves them.
 */
@RunWith(RobolectricTestRunner.class)
public class CosManagerTest {

    private static final String ME = "driver01";

    /**
     * Clears the JVM proxy settings the test installs, so later tests reach the network as before.
     */
    @After
    public void restore() {
        NetTestSupport.clearProxy();
    }

    @Test
    public void pictureAndVoiceAreUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.shared();
        ChatServer chat = ChatServer.register(server);
        chat.registerAccount(ME, "token-" + ME);
        NetTestSupport.initFoundation();
        // Makes a bindService call for IMService receive the binder of a Robolectric-built
        // IMService, so the SDK's binding completes inside the test.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IMService.class),
                Robolectric.buildService(IMService.class).create().get().onBind(new Intent()));
        IMSDKOptions options = new IMSDKOptions();
        options.ENV_HOST_PRD_FOR_OPENIM = chat.host();
        IMSDK.init(app, new IMLoginInfo(ME, "token-" + ME, "token-" + ME), "5114", options);
        // the upload hosts (https) and the files they store (plain http) are this machine, through
        // the JVM's proxy settings
        NetTestSupport.proxyPlainHttpTo(server);
        NetTestSupport.tunnelHttpsTo(server);

        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // The picture is a real 12 by 12 RGB PNG encoded by ImageIO; its exact bytes are kept for
        // the comparison below.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(12, 12, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] picture = png.toByteArray();
        File pictureFile = new File(app.getCacheDir(), "where.png");
        Files.write(pictureFile.toPath(), picture);
        // The voice file starts with the AMR file header followed by plain text, and these exact
        // bytes are what the server must end up storing.
        byte[] voice = "#!AMR\n voice clip".getBytes("UTF-8");
        File voiceFile = new File(app.getCacheDir(), "hello.amr");
        Files.write(voiceFile.toPath(), voice);

        CtripFileUploader.UploadResultInfo sentPicture = upload(cb -> CosManager.instance().uploadImageFile(pictureFile.getAbsolutePath(), cb));
        assertTrue(sentPicture.uploadSuccess);
        assertArrayEquals(picture, server.file(URI.create(sentPicture.remoteFilePath).getPath()));
        CtripFileUploader.UploadResultInfo sentVoice = upload(cb -> CosManager.instance().uploadVoiceFileList(voiceFile.getAbsolutePath(), cb));
        assertTrue(sentVoice.uploadSuccess);
        assertArrayEquals(voice, server.file(URI.create(sentVoice.remoteFilePath).getPath()));
    }

    /**
     * Starts one upload and blocks until complete fires, ignoring progress calls. A null result is
     * replaced by an empty UploadResultInfo, so the wait still ends instead of running to the
     * timeout.
     */
    private static CtripFileUploader.UploadResultInfo upload(java.util.function.Consumer<CtripFileUploader.UploadFileListCallBack> send) throws Exception {
        AtomicReference<CtripFileUploader.UploadResultInfo> result = new AtomicReference<>();
        send.accept(new CtripFileUploader.UploadFileListCallBack() {
            public void process(CtripFileUploader.UploadResultInfo info) { }
            public void complete(CtripFileUploader.UploadResultInfo info) { result.set(info == null ? new CtripFileUploader.UploadResultInfo() : info); }
        });
        waitFor(() -> result.get() != null);
        return result.get();
    }

    /**
     * Polls the condition and runs queued main-looper work between checks, so callbacks posted to
     * the main thread can fire. It checks every 20 ms and fails after 30 seconds.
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
