/*
 * Drives the video player plugins of the CRN, H5 and Flutter bridges under Robolectric. Each test
 * calls a bridge entry point, takes the Intent the calling activity started, and builds the player
 * page from it to check the serialized CTVideoPlayerPagerParams. The mute checks write the global
 * flag through one path and read it back through fetchVideoMute, so that flag is state shared by
 * all three plugins and by every test in the same process. The Flutter test also adds a
 * full-screen handler to the FlutterTripVideoPlayerViewManager singleton, which decides whether
 * openFullScreen starts an activity, and removes it again.
 */
package ctrip.business.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CallbackImpl;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNTestSupport;
import ctrip.android.reactnative.CRNURL;
import ctrip.android.reactnative.utils.RNUtils;
import ctrip.android.view.h5v2.view.H5Container;
import ctrip.base.ui.gallery.PhotoViewDetailActivity;
import ctrip.base.ui.videoplayer.page.CTVideoPlayerActivity;
import ctrip.base.ui.videoplayer.player.CTVideoPlayer;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerAudioManager;
import ctrip.business.plugin.flutter.FlutterTripVideoPlayerViewManager;
import ctrip.business.plugin.flutter.FlutterVideoPlugin;
import ctrip.business.plugin.h5.H5VideoPluginV2;
import ctrip.business.plugin.model.CTVideoPlayerPagerParams;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

/**
 * The full-screen player as pages open it: the CRN "VideoPlayer" plugin (BaseLibsInit's CRN
 * plugins), the H5 "VideoPlayer_a" bridge (HybridInitV2's plugins) and the Flutter
 * "TripVideoPlayer" plugin, with the global mute flag they share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
public class VideoPlayerPluginsTest {

    private Application app;

    @Before
    public void setUp() {
        // Runs before every test so each starts from a freshly initialised CRN setup. The returned
        // application is kept for building Intents and for its cache folder.
        app = CRNTestSupport.init();
    }

    /** The player page that the plugin started, built from the Intent it started. */
    private CTVideoPlayerActivity startedPlayerPage(Activity from) {
        // getNextStartedActivity removes the Intent from the shadow's queue, so each started page
        // can be fetched only once; a second call would see the next start or null.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(CTVideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        // setup() runs create, start and resume with the started Intent, so the page reads its
        // params as it would on a device.
        return Robolectric.buildActivity(CTVideoPlayerActivity.class, started).setup().get();
    }

    @Test
    public void crnShowVideoPlayerOpensThePlayerPageWithTheVideo() throws Exception {
        Intent intent = new Intent(app, CRNBaseActivity.class);
        // The CRN URL in the Intent tells CRNBaseActivity which module to load; the page needs it
        // to get the React instance manager whose catalyst instance the later calls go through.
        RNUtils.fillIntentWithCRNURL(intent, new CRNURL("/rn_driver/_crn_config?CRNModuleName=Video&CRNType=1"));
        CRNBaseActivity page = Robolectric.buildActivity(CRNBaseActivity.class, intent).setup().get();
        WritableMap param = Arguments.createMap();
        param.putString("videoUrl", app.getCacheDir() + "/trip.mp4");
        param.putString("describeText", "pick-up point");

        // Calls go through the same JS-to-native entry a page's script uses, naming the plugin
        // "VideoPlayer" and its method, so the plugin is looked up by name rather than called
        // directly.
        page.getReactInstanceManager().getCatalystInstance().callFunction("CRNNativeCall", "callNativeWithCallback",
                "VideoPlayer", "showVideoPlayer", param, new CallbackImpl());

        CTVideoPlayerActivity player = startedPlayerPage(page);
        // The plugin hands its parameters to the player page as one Serializable extra under
        // "params"; reading it back shows the map's keys reached the matching fields.
        CTVideoPlayerPagerParams params = (CTVideoPlayerPagerParams) player.getIntent().getSerializableExtra("params");
        assertEquals(app.getCacheDir() + "/trip.mp4", params.videoUrl);
        assertEquals("pick-up point", params.describeText);
        assertFalse(player.isFinishing());
        assertTrue(player.findViewById(ctrip.android.commoncomponent.R.id.commmo_video_player) instanceof CTVideoPlayer);

        // Written directly through the audio manager, not through the plugin, so the read below
        // shows that fetchVideoMute reads this same global flag. The flag stays true for later
        // tests in the process.
        CTVideoPlayerAudioManager.saveGlobaMuteStatus(true);
        CallbackImpl mute = new CallbackImpl();
        page.getReactInstanceManager().getCatalystInstance().callFunction("CRNNativeCall", "callNativeWithCallback",
                "VideoPlayer", "fetchVideoMute", Arguments.createMap(), mute);
        // calls.get(0) is the first invocation's argument list: a status map first (0 here) and
        // the data map second.
        assertEquals(0, ((ReadableMap) mute.calls.get(0).get(0)).getInt("status"));
        assertTrue(((ReadableMap) mute.calls.get(0).get(1)).getBoolean("isMute"));
    }

    @Test
    public void playerPageWithoutParamsCloses() {
        // Only create() is run, and no "params" extra is given: the page finishes itself in
        // onCreate when it has nothing to play.
        CTVideoPlayerActivity player = Robolectric.buildActivity(CTVideoPlayerActivity.class,
                new Intent(app, CTVideoPlayerActivity.class)).create().get();
        assertTrue(player.isFinishing());
    }

    /**
     * Reads the last answer the H5 bridge sent to the web view. The bridge evaluates a script
     * containing __bridge_callback("...") with Base64 text between the quotes; the code cuts from
     * after the opening quote to the next quote, decodes with NO_WRAP and parses the UTF-8 result
     * as JSON. The looper is idled first so that any script the bridge posted has run.
     */
    private static JSONObject lastBridgeCallback(ShadowWebView webView) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        String js = webView.getLastEvaluatedJavascript();
        int start = js.indexOf("__bridge_callback(\"") + "__bridge_callback(\"".length();
        String encoded = js.substring(start, js.indexOf('"', start));
        return new JSONObject(new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8));
    }

    @Test
    public void h5BridgeKeepsTheGlobalMuteAndOpensThePlayerPage() throws Exception {
        Intent intent = new Intent(app, H5Container.class);
        intent.putExtra("load url", "https://m.app.example/webapp/driver/video.html");
        intent.putExtra("show_loading", false);
        H5Container container = Robolectric.buildActivity(H5Container.class, intent).setup().get();
        // Idling lets the fragment finish setting up its web view, so the JavaScript interfaces
        // are registered before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWebView web = shadowOf(container.h5Fragment.mWebView);
        // The object registered as "VideoPlayer_a" is called directly, as the page's JavaScript
        // would call it, with each argument a JSON string.
        H5VideoPluginV2 video = (H5VideoPluginV2) web.getJavascriptInterface("VideoPlayer_a");

        // Each save is followed by a fetch with its own callback_tagname; the answer echoes that
        // tag under "tagname", which ties an answer to its request.
        video.saveGlobaMuteStatus("{\"isMute\":true}");
        video.fetchVideoMute("{\"callback_tagname\":\"muted\"}");
        JSONObject callback = lastBridgeCallback(web);
        assertEquals("muted", callback.getString("tagname"));
        assertTrue(callback.getJSONObject("param").getBoolean("isMute"));
        // Switching back to false shows the fetch reports the current value rather than a fixed
        // true, and it leaves the global flag off for later tests.
        video.saveGlobaMuteStatus("{\"isMute\":false}");
        video.fetchVideoMute("{\"callback_tagname\":\"unmuted\"}");
        assertFalse(lastBridgeCallback(web).getJSONObject("param").getBoolean("isMute"));

        // seekTime arrives as a JSON number and ends up in the params unchanged; 1.5 checks that a
        // fractional value is kept.
        video.showVideoPlayer("{\"videoUrl\":\"https://v.app.example/guide.mp4\",\"isMute\":true,\"seekTime\":1.5}");
        // The start is queued only after the main looper has run what the call posted.
        shadowOf(Looper.getMainLooper()).idle();
        CTVideoPlayerPagerParams params = (CTVideoPlayerPagerParams) startedPlayerPage(container).getIntent().getSerializableExtra("params");
        assertEquals("https://v.app.example/guide.mp4", params.videoUrl);
        assertEquals(1.5, params.seekTime, 0.0);
    }

    /** A Flutter method-channel answer. */
    private static class Result implements MethodChannel.Result {
        /**
         * Callbacks are appended in arrival order, so answers.get(0) is the first answer, and
         * comparing the whole list shows that exactly one answer came.
         */
        final List<Object> answers = new ArrayList<>();

        @Override
        public void success(Object result) {
            answers.add(result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            // Errors and notImplemented are recorded as strings, so a single list comparison tells
            // which of the three callbacks fired.
            answers.add("error " + errorCode);
        }

        @Override
        public void notImplemented() {
            answers.add("notImplemented");
        }
    }

    @Test
    public void flutterChannelCallsRunThePluginAndTheFullScreenHandlers() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FlutterEngine engine = new FlutterEngine(app);
        FlutterVideoPlugin plugin = new FlutterVideoPlugin();

        Result saved = new Result();
        // invokeMethod takes the method name, the activity to start pages from, the engine, the
        // arguments as a JSONObject and the Result to answer through.
        plugin.invokeMethod("saveGlobaMuteStatus", activity, engine, new JSONObject().put("isMute", true), saved);
        Result mute = new Result();
        plugin.invokeMethod("fetchVideoMute", activity, engine, new JSONObject(), mute);
        assertTrue(((JSONObject) mute.answers.get(0)).getBoolean("isMute"));
        Result unknown = new Result();
        // A method name the plugin does not know is answered with notImplemented, not with an
        // error or with silence.
        plugin.invokeMethod("rotate", activity, engine, new JSONObject(), unknown);
        assertEquals(List.of("notImplemented"), unknown.answers);

        // A throwaway Result is passed because only the started Intent is checked here.
        plugin.invokeMethod("showVideoPlayer", activity, engine, new JSONObject().put("videoUrl", "https://v.app.example/a.mp4"), new Result());
        assertEquals("https://v.app.example/a.mp4",
                ((CTVideoPlayerPagerParams) startedPlayerPage(activity).getIntent().getSerializableExtra("params")).videoUrl);

        // A full-screen request: a handler that claims the video keeps the built-in viewer shut.
        FlutterTripVideoPlayerViewManager views = FlutterTripVideoPlayerViewManager.getInstance();
        List<String> handled = new ArrayList<>();
        // The handler receives the player id and the url; recording both shows which request
        // reached it.
        FlutterTripVideoPlayerViewManager.IHandlerFullScreen handler = (id, url) -> handled.add(id + " " + url);
        views.addFullScreenHandler(handler);
        views.openFullScreen(activity, "v1", "https://v.app.example/b.mp4", null);
        assertEquals(List.of("v1 https://v.app.example/b.mp4"), handled);
        // Null means no activity was started: the registered handler took the request in place of
        // the built-in viewer.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once the handler is removed, openFullScreen falls back to starting
        // PhotoViewDetailActivity. Removing it also keeps the singleton from carrying the handler
        // into other tests.
        views.removeFullScreenHandler(handler);
        views.openFullScreen(activity, "v2", "https://v.app.example/c.mp4", null);
        assertEquals(PhotoViewDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
