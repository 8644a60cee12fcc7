/*
 * Opens a CRN page for the module "Live", creates a CRNLivePlayerComponentView with a stream URL
 * and a cover, and sends it a view manager command. After the main looper is idled, the test
 * checks three things: the player is not playing, an "error" status reached JS as an
 * onVideoPlayerStateChangedEvent, and the cover image is still the visible top child. The image
 * loader must be set up before the view is created with a coverUrl.
 */
package ctrip.android.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.bookingcar.ctrip.driver.foundation.ImageLoaderInitUtil;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.UIManagerModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.reactnative.utils.RNUtils;
import ctrip.base.ui.liveplayer.CTLivePlayerView;

/**
 * A CRN page shows a live stream (CRNLivePlayerComponentView) and plays it: the Tencent player is a
 * stand-in that answers "not supported", so the page is told "error" and the cover stays shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
public class CRNLivePlayerTest {

    @Test
    public void unsupportedLivePlayerReportsErrorAndKeepsTheCover() throws Exception {
        Application app = CRNTestSupport.init();
        ImageLoaderInitUtil.initImageLoader(app);
        Intent intent = new Intent(app, CRNBaseActivity.class);
        RNUtils.fillIntentWithCRNURL(intent, new CRNURL("/rn_driver/_crn_config?CRNModuleName=Live&CRNType=1"));
        CRNBaseActivity activity = Robolectric.buildActivity(CRNBaseActivity.class, intent).setup().get();
        ReactInstanceManager manager = activity.getReactInstanceManager();
        // One UIManagerModule both creates the view and dispatches the command to it, so both go
        // to the same tag, 201.
        UIManagerModule ui = manager.getCatalystInstance().getNativeModule(UIManagerModule.class);

        WritableMap data = Arguments.createMap();
        data.putString("url", "rtmp://live.example/app/stream1");
        data.putString("type", "live");
        data.putString("coverUrl", "file:///android_asset/cover.jpg");
        WritableMap props = Arguments.createMap();
        props.putMap("crnParamData", data);
        // The returned view is cast to CTLivePlayerView so that isPlaying and its children can be
        // read afterwards.
        CTLivePlayerView player = (CTLivePlayerView) ui.createView(201, "CRNLivePlayerComponentView", props);
        // Command id 1 with no arguments is the call this test uses to start playback.
        ui.dispatchViewManagerCommand(201, 1, Arguments.createArray());
        // Idling runs the work the command posted, so the player's state events are recorded
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(player.isPlaying());
        List<String> statuses = new ArrayList<>();
        for (Object[] call : manager.getCatalystInstance().jsCalls) {
            Object[] args = (Object[]) call[2];
            // Events arrive as receiveEvent calls with three arguments: args[1] is the event name
            // and args[2] is its payload map.
            if ("receiveEvent".equals(call[1]) && args.length == 3 && "onVideoPlayerStateChangedEvent".equals(args[1])) {
                statuses.add(((ReadableMap) args[2]).getString("status"));
            }
        }
        // The full status list is the failure message, so a run without "error" shows which
        // statuses did arrive.
        assertTrue(statuses.toString(), statuses.contains("error"));
        // The cover is expected to be the last child, and so drawn above the player's other views.
        View cover = player.getChildAt(player.getChildCount() - 1);
        assertTrue(cover instanceof ImageView);
        assertEquals(View.VISIBLE, cover.getVisibility());
    }
}
