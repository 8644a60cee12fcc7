/*
 * Drives a CRNVideoPlayerView through a CRN page's UIManagerModule as JS would: it creates the
 * view with props, sends numbered commands, and then reads back the events the view posted to JS.
 * openPage supplies the ReactInstanceManager that every helper reads from. showSurface hands the
 * player its texture, and that is what lets a play command open the media. waitFor alternates real
 * sleeps with the fake main clock until a state event shows up. writeClip and el build a small
 * WebM file byte by byte, so the local-file test has real media for a shadowed VP8 decoder to
 * play.
 */
package ctrip.business.crnviews.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.UIManagerModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNTestSupport;
import ctrip.android.reactnative.CRNURL;
import ctrip.android.reactnative.utils.RNUtils;
import ctrip.base.ui.videoplayer.player.CTVideoPlayer;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerAudioManager;

/**
 * A CRN page shows a video (CRNVideoPlayerView, the view manager that BaseLibsInit.initCRN lists):
 * JS sets the player's props and sends it commands, and gets its state events back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
public class CRNVideoPlayerViewTest {

    /**
     * Builds a CRN activity through setup for the "Video" module URL and returns its React
     * instance manager, whose catalyst instance records the JS calls that states and events later
     * read.
     */
    private ReactInstanceManager openPage() {
        Application app = CRNTestSupport.init();
        Intent intent = new Intent(app, CRNBaseActivity.class);
        RNUtils.fillIntentWithCRNURL(intent, new CRNURL("/rn_driver/_crn_config?CRNModuleName=Video&CRNType=1"));
        return Robolectric.buildActivity(CRNBaseActivity.class, intent).setup().get().getReactInstanceManager();
    }

    /** The states that the view sent back to JS, in order. */
    private static List<String> states(ReactInstanceManager manager) {
        // Keeps only the videoPlayerState string of each state event, so a test can compare the
        // whole sequence, such as "0","3","8","1", as one list.
        List<String> states = new ArrayList<>();
        for (ReadableMap event : events(manager, "onVideoPlayerStateChangedEvent")) {
            states.add(event.getString("videoPlayerState"));
        }
        return states;
    }

    /** The display's part: the player's texture gets its surface, which opens the media. */
    static void showSurface(View view) {
        // The listener is called directly with a 720x405 surface, standing in for the display; the
        // main looper is then idled so that work the player posted in response runs before the
        // test goes on.
        TextureView texture = find(view);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 405);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth-first and returns the first TextureView in the view tree, or null when the
     * tree has none.
     */
    private static TextureView find(View view) {
        if (view instanceof TextureView) return (TextureView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextureView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lets the player's threads and the clock run until JS has been told the state. */
    static void waitFor(ReactInstanceManager manager, String state) throws InterruptedException {
        // Runs at most 300 rounds of a 10 ms real sleep, which lets the player's own threads run,
        // plus 100 ms of main-looper clock; that is up to 30 s of player time. It returns quietly
        // if the state never comes, so the assertions after it are what report the miss.
        for (int i = 0; i < 300 && !states(manager).contains(state); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** An EBML element with an 8-byte size; numbers are 8-byte big-endian. */
    private static byte[] el(int id, Object... content) {
        // Each part is turned into bytes: a byte[] as it is, a String through getBytes, a Double
        // as its 8 IEEE bytes, and any other Number as an 8-byte long.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Object part : content) {
            byte[] bytes = part instanceof byte[] ? (byte[]) part : part instanceof String ? ((String) part).getBytes()
                    : part instanceof Double ? ByteBuffer.allocate(8).putDouble((Double) part).array()
                    : ByteBuffer.allocate(8).putLong(((Number) part).longValue()).array();
            body.write(bytes, 0, bytes.length);
        }
        // 12 bytes cover the largest header: up to 4 id bytes plus the 8-byte size.
        ByteBuffer out = ByteBuffer.allocate(12 + body.size());
        // Writes the id's bytes from the highest one down, skipping only leading zero bytes,
        // because the test is on the whole shifted value. For example, 0xAE gives one byte, and
        // 0x4489 gives 0x44 then 0x89.
        for (int shift = 24; shift >= 0; shift -= 8) {
            if ((id >>> shift) != 0) out.put((byte) (id >>> shift));
        }
        // The leading 0x01 byte makes the size field eight bytes long, following EBML's
        // variable-length sizes, and the low seven bytes hold the body length. copyOf then trims
        // the buffer to what was written.
        out.putLong(0x0100000000000000L | body.size()).put(body.toByteArray());
        return Arrays.copyOf(out.array(), out.position());
    }

    /** A 10 s, 64x36 VP8 WebM file: one cluster of two key frames a second, with cues to seek by. */
    private static File writeClip(File file) throws Exception {
        // The number 10_000.0 is passed as a Double, so el writes it as an 8-byte float rather
        // than a long.
        byte[] head = el(0x1549A966, el(0x2AD7B1, 1_000_000), el(0x4489, 10_000.0));
        byte[] tracks = el(0x1654AE6B, el(0xAE, el(0xD7, 1), el(0x73C5, 1), el(0x83, 1), el(0x86, "V_VP8"),
                el(0xE0, el(0xB0, 64), el(0xBA, 36))));
        ByteArrayOutputStream clusters = new ByteArrayOutputStream();
        // Records where each one-second cluster starts, counted from the start of the cluster
        // bytes, so the cues can point at it.
        List<Long> positions = new ArrayList<>();
        for (int s = 0; s < 10; s++) {
            positions.add((long) clusters.size());
            // Cluster s gets the number s*1000 (6000 for s = 6) and two blocks. Their byte arrays
            // are written as they stand.
            byte[] cluster = el(0x1F43B675, el(0xE7, s * 1000), el(0xA3, new byte[]{(byte) 0x81, 0, 0, (byte) 0x80, 1, 2, 3, 4}),
                    el(0xA3, new byte[]{(byte) 0x81, 0x01, (byte) 0xF4, (byte) 0x80, 1, 2, 3, 4}));
            clusters.write(cluster, 0, cluster.length);
        }
        byte[] cues = null;
        // The cues sit before the clusters, so each cue offset has to include the cues' own
        // length. Pass 0 uses a length of 0 to get a first cues element. Every number is written
        // in 8 bytes, so the cues have the same length whatever offsets they hold, and pass 1
        // therefore yields exact offsets.
        for (int pass = 0; pass < 2; pass++) {
            long offset = head.length + tracks.length + (cues == null ? 0 : cues.length);
            List<Object> points = new ArrayList<>();
            for (int s = 0; s < 10; s++) {
                points.add(el(0xBB, el(0xB3, s * 1000), el(0xB7, el(0xF7, 1), el(0xF1, offset + positions.get(s)))));
            }
            cues = el(0x1C53BB6B, points.toArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The file is a header element, followed by one element that holds head, tracks, cues and
        // clusters in that order. The offsets in the loop above assume this order.
        out.write(el(0x1A45DFA3, el(0x4282, "webm")));
        out.write(el(0x18538067, head, tracks, cues, clusters.toByteArray()));
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    /** The events of a name that the view sent back to JS, in order. */
    private static List<ReadableMap> events(ReactInstanceManager manager, String name) {
        // Each recorded call is read as [?, method, args]: a "receiveEvent" call carries the event
        // name at args[1] and its payload map at args[2].
        List<ReadableMap> events = new ArrayList<>();
        for (Object[] call : manager.getCatalystInstance().jsCalls) {
            Object[] args = (Object[]) call[2];
            if ("receiveEvent".equals(call[1]) && name.equals(args[1])) {
                events.add((ReadableMap) args[2]);
            }
        }
        return events;
    }

    @Test
    public void localFilePlaysPausesAndSeeksAndJsIsToldEachState() throws Exception {
        // the device's VP8 decoder (it hands each frame on as it is)
        MediaFormat vp8 = new MediaFormat();
        // Registers a decoder that advertises VP8 with a flexible YUV420 colour format, so the
        // player finds a decoder for the clip's track.
        vp8.setString(MediaFormat.KEY_MIME, "video/x-vnd.on2.vp8");
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("device.vp8.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(vp8)
                        .setProfileLevels(new android.media.MediaCodecInfo.CodecProfileLevel[0])
                        .setColorFormats(new int[]{android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build()).build());
        // The shadow codec uses 1024-byte input and output buffers, and its lambda copies each
        // input buffer to the output unchanged.
        ShadowMediaCodec.addDecoder("device.vp8.decoder", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
        String clip = writeClip(new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.webm")).getAbsolutePath();

        // All commands use view tag 501. Going by this test, command 1 plays, 3 pauses and 12
        // seeks.
        ReactInstanceManager manager = openPage();
        UIManagerModule ui = manager.getCatalystInstance().getNativeModule(UIManagerModule.class);
        WritableMap param = Arguments.createMap();
        param.putString("videoUrl", clip);
        param.putBoolean("isMute", true);
        param.putBoolean("isNotLooping", true);
        WritableMap props = Arguments.createMap();
        props.putMap("crnParamData", param);
        View view = ui.createView(501, "CRNVideoPlayerView", props);
        // Play is sent before the surface exists; the states show the player only starts preparing
        // once showSurface has run.
        ui.dispatchViewManagerCommand(501, 1, Arguments.createArray());
        showSurface(view);
        waitFor(manager, "1");
        // idle, buffering while it prepares, prepared, then playing from the first frame on
        assertEquals(List.of("0", "3", "8", "1"), states(manager).subList(0, 4));

        // paused (once ExoPlayer's own thread has taken the pause in), it stays near the start
        ui.dispatchViewManagerCommand(501, 3, Arguments.createArray());
        // The pause is handled on ExoPlayer's playback thread, so each live looper of that thread
        // is drained before the main clock moves 2 s. Otherwise the position could keep advancing.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().startsWith("ExoPlayer:Playback") && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("2", last(states(manager)));
        // getCurrentPosition is read in milliseconds here, so "< 1000" means it stayed within the
        // first second.
        assertTrue(((CTVideoPlayer) view).getCurrentPosition() < 1000);

        // JS seeks to 6 s (in seconds) and plays on to the end; the progress it is told starts there
        WritableMap at6 = Arguments.createMap();
        // The seek time is given in seconds: 6.0 maps to the cue at the 6 s cluster.
        at6.putDouble("time", 6.0);
        WritableArray seek = Arguments.createArray();
        seek.pushMap(at6);
        ui.dispatchViewManagerCommand(501, 12, seek);
        shadowOf(Looper.getMainLooper()).idle();
        // A seek alone does not resume playback; the state stays at paused ("2") until command 1
        // is sent.
        assertEquals("2", last(states(manager)));
        ui.dispatchViewManagerCommand(501, 1, Arguments.createArray());
        waitFor(manager, "4");
        List<ReadableMap> progress = events(manager, "onPlayProgressClickCallback");
        double first = progress.get(0).getDouble("currentTime");
        // The first progress event comes after the seek, so its currentTime lies between 6 s and
        // the next second of frames, for example 6.0 to 7.999.
        assertTrue(first >= 6.0 && first < 8.0);
        assertEquals(10.0, last(progress).getDouble("currentTime"), 0.001);
        assertEquals(10.0, last(progress).getDouble("totalTime"), 0.001);
        assertEquals("4", last(states(manager)));
    }

    /**
     * Throws on an empty list, so a test that reads the last state also asserts that at least one
     * event came.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    @Test
    public void missingLocalFileIsRetriedThenEndsInErrorStateThatJsIsTold() throws Exception {
        // A path under the cache dir that no test writes, so opening it always fails.
        ReactInstanceManager manager = openPage();
        UIManagerModule ui = manager.getCatalystInstance().getNativeModule(UIManagerModule.class);
        String missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.mp4").getAbsolutePath();
        WritableMap param = Arguments.createMap();
        param.putString("videoUrl", missing);
        param.putBoolean("isMute", true);
        param.putBoolean("isNotLooping", true);
        WritableMap props = Arguments.createMap();
        props.putMap("crnParamData", param);

        View view = ui.createView(301, "CRNVideoPlayerView", props);
        assertTrue(view instanceof CTVideoPlayer);
        ui.dispatchViewManagerCommand(301, 1, Arguments.createArray());
        showSurface(view);
        // Play, then the surface, then waiting for "-1" gives the player time for all of its
        // retries. The exact list checked below counts one "3" for each attempt.
        waitFor(manager, "-1");
        // idle, then buffering on the first try and on each of the player's four retries, then the error
        assertEquals(List.of("0", "3", "3", "3", "3", "3", "-1"), states(manager));
    }

    @Test
    public void muteCommandChangesTheGlobalMuteOnlyForAPlayerWithItsOwnMute() throws Exception {
        // Neither player here is given a surface or a play command: the mute command (5) acts on
        // the global setting on its own.
        ReactInstanceManager manager = openPage();
        UIManagerModule ui = manager.getCatalystInstance().getNativeModule(UIManagerModule.class);
        // Resets the global mute first, so the first assertion starts from a known false.
        CTVideoPlayerAudioManager.saveGlobaMuteStatus(false);
        WritableMap mute = Arguments.createMap();
        mute.putBoolean("mute", true);
        WritableArray args = Arguments.createArray();
        args.pushMap(mute);

        WritableMap plain = Arguments.createMap();
        plain.putString("videoUrl", "https://v.app.example/a.mp4");
        WritableMap props = Arguments.createMap();
        props.putMap("crnParamData", plain);
        ui.createView(401, "CRNVideoPlayerView", props);
        // The same args map, mute:true, is sent to both views. Only the isCustomMute flag in the
        // props differs between them.
        ui.dispatchViewManagerCommand(401, 5, args);
        // a player that follows the global mute ignores the command
        assertFalse(CTVideoPlayerAudioManager.isGlobalMute());

        WritableMap custom = Arguments.createMap();
        custom.putString("videoUrl", "https://v.app.example/b.mp4");
        custom.putBoolean("isCustomMute", true);
        WritableMap customProps = Arguments.createMap();
        customProps.putMap("crnParamData", custom);
        ui.createView(402, "CRNVideoPlayerView", customProps);
        ui.dispatchViewManagerCommand(402, 5, args);
        assertTrue(CTVideoPlayerAudioManager.isGlobalMute());
    }
}
