/*
 * Runs on the started app, where StandInApplication has set everything up. Two links go through
 * IntentUriHandlerActivity: one must finish it and start the CRN container, the other the H5
 * container on a packaged page. A third test opens an H5 page from the home, builds that
 * container, and drives its storage plugin to check that answers reach the page.
 */
package android.bookingcar.ctrip.driver.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.bookingcar.ctrip.driver.base.MainActivity;
import android.bookingcar.ctrip.driver.foundation.hybrid.CtripH5Manager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Base64;

import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.view.h5.url.H5URL;
import ctrip.android.view.h5v2.plugin.H5StoragePlugin;
import ctrip.android.view.h5v2.view.H5PreRender;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * With the app started: a CRN deep link opens the CRN container, and an H5 page the app opens gets
 * the plugins HybridInitV2 registers, answering the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
public class DeepLinkAndH5Test {

    @Test
    public void crnDeepLinkOpensTheCrnContainer() {
        Application app = RuntimeEnvironment.getApplication();
        // CRNModuleName, CRNType and initialPage travel in the query of this link.
        String link = "czuchebao://wireless/rn_car_driver/main.js?CRNModuleName=rn_car_driver&CRNType=1&initialPage=order";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // The first activity matching a browsable VIEW of this scheme must be the URI handler.
        List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(view, 0);
        assertEquals(IntentUriHandlerActivity.class.getName(), handlers.get(0).activityInfo.name);

        IntentUriHandlerActivity handler = Robolectric.buildActivity(IntentUriHandlerActivity.class, view).setup().get();
        // The handler only forwards: it finishes during setup and leaves the container intent as
        // the next started activity.
        assertTrue(handler.isFinishing());
        Intent crn = shadowOf(app).getNextStartedActivity();
        assertEquals(CRNBaseActivity.class.getName(), crn.getComponent().getClassName());
    }

    @Test
    public void h5DeepLinkOpensTheH5ContainerOnThePackagePage() {
        Application app = RuntimeEnvironment.getApplication();
        // type 1: a page of the web packages the app holds, its path in the url parameter (Base64)
        String page = Base64.encodeToString("/driver/index.html".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("czuchebao://wireless/h5?url=" + page + "&type=1"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(IntentUriHandlerActivity.class.getName(),
                app.getPackageManager().queryIntentActivities(view, 0).get(0).activityInfo.name);

        IntentUriHandlerActivity handler = Robolectric.buildActivity(IntentUriHandlerActivity.class, view).setup().get();
        assertTrue(handler.isFinishing());
        Intent h5 = shadowOf(app).getNextStartedActivity();
        assertEquals(H5PreRender.class.getName(), h5.getComponent().getClassName());
        // The slash is not doubled: /driver/index.html becomes the hybrid module folder path
        // followed by driver/index.html.
        assertEquals(H5URL.getHybridModleFolderPath() + "driver/index.html", h5.getStringExtra("load url"));
    }

    @Test
    public void anH5PageOpensWithTheAppsPluginsAnsweringThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The home is started first so the page has an activity to open from.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertTrue(CtripH5Manager.openUrlNoAnimation(home, "https://127.0.0.1/webapp/driver/order.html", "订单"));
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(H5PreRender.class.getName(), page.getComponent().getClassName());
        // Built from the exact intent the manager started. Idling afterwards lets its fragment
        // create the web view and register the plugins.
        H5PreRender container = Robolectric.buildActivity(H5PreRender.class, page).setup().get();
        ShadowLooper.idleMainLooper();
        ShadowWebView web = shadowOf(container.h5Fragment.mWebView);
        for (String plugin : new String[] {"Util_a", "Page_a", "Storage_a", "Event_a", "Locate_a"}) {
            assertTrue("no plugin " + plugin, web.getJavascriptInterface(plugin) != null);
        }

        H5StoragePlugin storage = (H5StoragePlugin) web.getJavascriptInterface("Storage_a");
        // save runs before get on the same domain and key, so the last answer is the read, tagged
        // read and carrying A100.
        storage.save("{\"callback_tagname\":\"saved\",\"domain\":\"driver\",\"key\":\"lastOrder\",\"value\":\"A100\"}");
        storage.get("{\"callback_tagname\":\"read\",\"domain\":\"driver\",\"key\":\"lastOrder\"}");
        ShadowLooper.idleMainLooper();
        String js = web.getLastEvaluatedJavascript();
        // Unlike the home's bridges, this answer is evaluated JavaScript. The payload follows
        // __bridge_callback(" and ends at the next quote.
        int start = js.indexOf("__bridge_callback(\"") + "__bridge_callback(\"".length();
        JSONObject answer = new JSONObject(new String(Base64.decode(js.substring(start, js.indexOf('"', start)), Base64.NO_WRAP),
                StandardCharsets.UTF_8));
        assertEquals("read", answer.getString("tagname"));
        assertEquals("A100", answer.getJSONObject("param").getString("value"));
    }
}
