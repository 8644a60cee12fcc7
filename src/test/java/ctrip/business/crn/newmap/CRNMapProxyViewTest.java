/*
 * Opens a CRN page, creates the proxy map view through the UI manager and drives it the way JS
 * does. Two style plugins are called by name over the bridge, and view commands are sent by the
 * ids in the view manager's command map. The test checks that the proxy style plugin records the
 * Baidu style file and that the V3 style plugin refuses a call missing its key. It also checks
 * that the custom-style command turns the Baidu view's style on and that an annotation command
 * records the annotation by id. The view is attached to the activity's content before any command
 * runs, and the main looper is idled so posted work completes.
 */
package ctrip.business.crn.newmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CallbackImpl;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.UIManagerModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import ctrip.android.map.baidu.CBaiduMapView;
import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNTestSupport;
import ctrip.android.reactnative.CRNURL;
import ctrip.android.reactnative.utils.RNUtils;

/**
 * The proxy map view and the two map style plugins that BaseLibsInit.initCRN registers, driven as
 * JS drives them: plugin calls by name, view commands by the names the view manager exports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
public class CRNMapProxyViewTest {

    @Test
    public void proxyViewTakesStylesAndAnnotationsFromThePage() throws Exception {
        Application app = CRNTestSupport.init();
        Intent intent = new Intent(app, CRNBaseActivity.class);
        // The CRN URL names the OrderMap module as the page to load.
        RNUtils.fillIntentWithCRNURL(intent, new CRNURL("/rn_driver/_crn_config?CRNModuleName=OrderMap&CRNType=1"));
        CRNBaseActivity activity = Robolectric.buildActivity(CRNBaseActivity.class, intent).setup().get();
        CatalystInstance bridge = activity.getReactInstanceManager().getCatalystInstance();
        UIManagerModule ui = bridge.getNativeModule(UIManagerModule.class);

        // Tag 401 is the handle every later command addresses; the view starts with empty props.
        View view = ui.createView(401, "CRNMapProxyView", Arguments.createMap());
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, new ViewGroup.LayoutParams(-1, -1));
        shadowOf(Looper.getMainLooper()).idle();
        CRNMapView mapView = (CRNMapView) view;
        // Command ids come from a fresh manager's map, the same name-to-id table JS would use.
        Map<String, Integer> commands = new CRNMapProxyViewManager().getCommandsMap();

        // the proxy view's style plugin: a style file for the Baidu map
        WritableMap style = Arguments.createMap();
        style.putString("fileName", "driver_night.sty");
        style.putInt("mapType", 0);
        CallbackImpl styled = new CallbackImpl();
        // callNativeWithCallback routes by plugin name and method name; the style file name ends
        // up as a static on CBaiduMapView, read back without touching any view.
        bridge.callFunction("CRNNativeCall", "callNativeWithCallback", "MapProxyViewStyle", "registerMapStyleForProxyView", style, styled);
        assertEquals("driver_night.sty", CBaiduMapView.getCustomStyleFileName());

        // the V3 style plugin: a style id without its key is refused back to JS
        CallbackImpl refused = new CallbackImpl();
        // An empty map lacks the key the plugin needs, so the callback is expected to be called
        // once, with an error map as its first argument.
        bridge.callFunction("CRNNativeCall", "callNativeWithCallback", "MapViewV3Style", "registerMapID", Arguments.createMap(), refused);
        assertEquals(1, refused.calls.size());
        assertEquals("Missing argument!", ((ReadableMap) refused.calls.get(0).get(0)).getString("errorDesc"));

        // the page turns the custom style on for its proxy view
        ui.dispatchViewManagerCommand(401, commands.get("enableCustomMapStyleForProxyView"), Arguments.createArray());
        // The first getMapView gives the CRN view's wrapper, the second the platform map inside
        // it, which must be the Baidu one for the style flag to be read.
        assertTrue(mapView.getMapView().getMapView() instanceof CBaiduMapView);
        assertTrue(((CBaiduMapView) mapView.getMapView().getMapView()).isMapCustomStyleEnable());

        // an annotation added by command is recorded under its id
        WritableMap c = Arguments.createMap();
        // Coordinates are given in gcj02, as coordinatetype says.
        c.putDouble("latitude", 31.2304);
        c.putDouble("longitude", 121.4737);
        c.putString("coordinatetype", "gcj02");
        WritableMap annotation = Arguments.createMap();
        annotation.putMap("coordinate", c);
        // identify is the key the annotation is recorded under.
        annotation.putString("identify", "dropoff");
        annotation.putString("type", "card");
        annotation.putString("title", "Drop-off");
        WritableMap options = Arguments.createMap();
        // The command takes a single argument: a map holding the annotation.
        options.putMap("annotation", annotation);
        WritableArray args = Arguments.createArray();
        args.pushMap(options);
        ui.dispatchViewManagerCommand(401, commands.get("addMapAnnotationForProxyView"), args);
        // The annotation is recorded asynchronously; this polls up to 500 rounds of 10 ms (about 5
        // s), idling the main looper each round.
        for (int i = 0; i < 500 && !mapView.getAnnotationRecords().containsKey("dropoff"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(mapView.getAnnotationRecords().containsKey("dropoff"));
    }
}
