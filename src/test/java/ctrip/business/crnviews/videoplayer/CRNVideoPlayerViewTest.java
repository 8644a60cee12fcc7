package ctrip.business.crnviews.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bookingcar.ctrip.driver.foundation.ImageLoaderInitUtil;
import android.bookingcar.ctrip.driver.foundation.init.BusInit;
import android.content.Intent;
import android.graphics.SurfaceTexture;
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
import com.facebook.react.uimanager.ViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ctrip.android.bus.BusManager;
import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNConfig;
import ctrip.android.reactnative.CRNURL;
import ctrip.android.reactnative.utils.RNUtils;
import ctrip.base.ui.videoplayer.player.CTVideoPlayer;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerAudioManager;
import ctrip.foundation.FoundationContextHolder;

/**
 * A CRN page shows a video (CRNVideoPlayerView, the view manager that BaseLibsInit.initCRN lists):
 * JS sets the player's props and sends it commands, and gets its state events back.
 */
@RunWith(RobolectricTestRunner.class)
public class CRNVideoPlayerViewTest {

    private ReactInstanceManager openPage() {
        Application app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setContext(app);
        FoundationContextHolder.setApplication(app);
        BusManager.init(new BusInit());
        // as BaseLibsInit.initLibs starts the image loader
        ImageLoaderInitUtil.initImageLoader(app);
        // As BaseLibsInit.initCRN's context config: its view managers include CRNVideoPlayerManager.
        CRNConfig.init((CRNConfig.CRNContextConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CRNConfig.CRNContextConfig.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getApplication")) return app;
                    if (method.getName().equals("getExtViewManagers")) return List.<ViewManager>of(new CRNVideoPlayerManager());
                    if (method.getReturnType() == List.class) return Collections.emptyList();
                    if (method.getReturnType() == boolean.class) return false;
                    if (method.getReturnType() == String.class) return "";
                    return null;
                }), null, null);
        Intent intent = new Intent(app, CRNBaseActivity.class);
        RNUtils.fillIntentWithCRNURL(intent, new CRNURL("/rn_driver/_crn_config?CRNModuleName=Video&CRNType=1"));
        return Robolectric.buildActivity(CRNBaseActivity.class, intent).setup().get().getReactInstanceManager();
    }

    /** The states that the view sent back to JS, in order. */
    private static List<String> states(ReactInstanceManager manager) {
        List<String> states = new ArrayList<>();
        for (Object[] call : manager.getCatalystInstance().jsCalls) {
            Object[] args = (Object[]) call[2];
            if ("receiveEvent".equals(call[1]) && "onVideoPlayerStateChangedEvent".equals(args[1])) {
                states.add(((ReadableMap) args[2]).getString("videoPlayerState"));
            }
        }
        return states;
    }

    /** The display's part: the player's texture gets its surface, which opens the media. */
    static void showSurface(View view) {
        TextureView texture = find(view);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 405);
        shadowOf(Looper.getMainLooper()).idle();
    }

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
        for (int i = 0; i < 300 && !states(manager).contains(state); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void missingLocalFileIsRetriedThenEndsInErrorStateThatJsIsTold() throws Exception {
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
        waitFor(manager, "-1");
        // idle, then buffering on the first try and on each of the player's four retries, then the error
        assertEquals(List.of("0", "3", "3", "3", "3", "3", "-1"), states(manager));
    }

    @Test
    public void muteCommandChangesTheGlobalMuteOnlyForAPlayerWithItsOwnMute() throws Exception {
        ReactInstanceManager manager = openPage();
        UIManagerModule ui = manager.getCatalystInstance().getNativeModule(UIManagerModule.class);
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
