/*
 * Drives the H5 container activity under Robolectric. setUp configures the foundation library and
 * the hybrid plugins, and open builds the launch Intent and brings the activity up. Each test then
 * reaches the WebView's shadow to check the loaded URL, the registered JavaScript interfaces, and
 * the callbacks that plugins evaluate back into the page. A bridge result is read by decoding the
 * Base64 JSON inside the last evaluated __bridge_callback call, so each check must run after the
 * plugin call it observes. The downloader test also relies on the shared StandInServer serving a
 * file over loopback HTTP.
 */
package ctrip.android.view.h5v2.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bookingcar.ctrip.driver.foundation.init.HybridInitV2;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebSettings;
import android.widget.TextView;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.view.h5.R;
import ctrip.android.view.h5v2.plugin.H5DownloaderPlugin;
import ctrip.android.view.h5v2.plugin.H5EventPlugin;
import ctrip.android.view.h5v2.plugin.H5LocatePlugin;
import ctrip.android.view.h5v2.plugin.H5LogPlugin;
import ctrip.android.view.h5v2.plugin.H5StoragePlugin;
import ctrip.foundation.BaseInfoProvider;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.FoundationLibConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import stubs.server.StandInServer;

/**
 * An H5 page opened in its container with the Intent the app's H5 manager builds, the page's bridge
 * calls answered through the WebView, and a page of an offline package read from its work folder.
 */
@RunWith(RobolectricTestRunner.class)
public class H5ContainerTest {

    /**
     * The Robolectric application, set again in setUp before each test and used as the context for
     * Intents and the package manager.
     */
    private Application app;

    @Before
    public void setUp() {
        // Both holders get the same application, so code reading either the application or the
        // context gets a usable one.
        app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setApplication(app);
        FoundationContextHolder.setContext(app);
        // As BaseLibsInit sets the foundation up.
        FoundationLibConfig.init(app, "5188", "android.bookingcar.zuchebao", "1.0", "1", "32", "Ctrip", "8888",
                new BaseInfoProvider() {
                    // Every identity the provider reports is an empty string.
                    @Override
                    public String getClientID() {
                        return "";
                    }

                    @Override
                    public String getUserSAuth() {
                        return "";
                    }

                    @Override
                    public String getUserAuth() {
                        return "";
                    }

                    @Override
                    public String getUserId() {
                        return "";
                    }
                });
        // Registered before any container activity is built, since open builds a new one in each
        // test.
        CtripBaseActivity.setActivityShadowClz(ctrip.ActivityShadow.class);
        // the container's config and plugins as the app's start installs them
        HybridInitV2.initHybridV2();
    }

    /**
     * Launches the container with the given url and title, a fixed page name, the loading view off
     * and the navigation bar not hidden. setup() takes the activity through its start-up calls,
     * and idling the main looper then lets posted work such as the first load run. The returned
     * activity is live, and callers reach its fragment's WebView directly.
     */
    private H5Container open(String url, String title) {
        // As CtripH5Manager.startH5Activity builds it.
        Intent intent = new Intent(app, H5Container.class);
        intent.putExtra("load url", url);
        intent.putExtra("page name", "orderDetail");
        intent.putExtra("show_loading", false);
        intent.putExtra("hide nav bar flag", false);
        intent.putExtra("url title", title);
        H5Container container = Robolectric.buildActivity(H5Container.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return container;
    }

    /**
     * Polls up to 100 times, 20 ms apart (about 2 s), idling the main looper each round, until the
     * last loaded URL starts with expected. It returns whatever was last loaded even when the wait
     * runs out, so the caller's assertEquals shows the actual URL instead of a timeout. Matching
     * by prefix lets the offline test accept a URL with a query appended.
     */
    private static String waitForLoadedUrl(ShadowWebView webView, String expected) throws InterruptedException {
        for (int i = 0; i < 100 && (webView.getLastLoadedUrl() == null || !webView.getLastLoadedUrl().startsWith(expected)); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return webView.getLastLoadedUrl();
    }

    /** The __bridge_callback call the plugin sent back into the page, decoded. */
    private static JSONObject lastBridgeCallback(ShadowWebView webView) throws Exception {
        // Idles first so a callback posted to the main thread has been evaluated before the last
        // script is read.
        ShadowLooper.idleMainLooper();
        String js = webView.getLastEvaluatedJavascript();
        assertNotNull(js);
        // Takes the text between the opening __bridge_callback(" and the next double quote, which
        // is the Base64 payload.
        int start = js.indexOf("__bridge_callback(\"") + "__bridge_callback(\"".length();
        String encoded = js.substring(start, js.indexOf('"', start));
        // Decoded with NO_WRAP and read as UTF-8 into one JSON object, from which the tests read
        // tagname, param and error_code.
        return new JSONObject(new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8));
    }

    @Test
    public void pageOpensInContainerWithItsTitleAndBridge() throws Exception {
        String url = "https://m.app.example/webapp/driver/order.html?orderId=9";
        H5Container container = open(url, "订单详情");

        H5WebView webView = container.h5Fragment.mWebView;
        ShadowWebView shadow = shadowOf(webView);
        // Equality with url shows an https page is loaded exactly as given, with no query
        // appended, unlike the offline page below.
        assertEquals(url, waitForLoadedUrl(shadow, url));
        assertEquals(url, container.getLoadURL());
        assertEquals("订单详情", ((TextView) container.findViewById(R.id.common_titleview_text)).getText().toString());
        // Plugins are looked up by the JavaScript interface names a page's script calls them by.
        assertTrue(shadow.getJavascriptInterface("Storage_a") instanceof H5StoragePlugin);
        assertTrue(shadow.getJavascriptInterface("Event_a") instanceof H5EventPlugin);
        // a file page reads no other file or origin; an https page loads no http script
        assertFalse(webView.getSettings().getAllowFileAccessFromFileURLs() || webView.getSettings().getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView.getSettings().getMixedContentMode());
        // a page's log call without an info object is logged, not a crash
        ((H5LogPlugin) shadow.getJavascriptInterface("Log_a")).logCode("{\"code\":\"o_driver_order_open\"}");
        // Idling runs any work the log call posted to the main thread inside the test, so a crash
        // there fails it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void storagePluginKeepsWhatThePageSavesAndReadsItBack() throws Exception {
        H5Container container = open("https://m.app.example/webapp/driver/index.html", "");
        ShadowWebView shadow = shadowOf(container.h5Fragment.mWebView);
        H5StoragePlugin storage = (H5StoragePlugin) shadow.getJavascriptInterface("Storage_a");

        // The plugin echoes each call's callback_tagname back as tagname, which is how the test
        // tells the save's answer from the read's.
        storage.save("{\"callback_tagname\":\"saved\",\"domain\":\"driver\",\"key\":\"lastOrder\",\"value\":\"A100\"}");
        assertEquals("saved", lastBridgeCallback(shadow).getString("tagname"));

        storage.get("{\"callback_tagname\":\"read\",\"domain\":\"driver\",\"key\":\"lastOrder\"}");
        JSONObject callback = lastBridgeCallback(shadow);
        assertEquals("read", callback.getString("tagname"));
        // The value saved under domain driver and key lastOrder comes back in param.value, so save
        // and get reach the same entry.
        assertEquals("A100", callback.getJSONObject("param").getString("value"));
    }

    @Test
    public void eventPluginHandsNativeEventsToTheListeningPage() throws Exception {
        H5Container container = open("https://m.app.example/webapp/driver/index.html", "");
        ShadowWebView shadow = shadowOf(container.h5Fragment.mWebView);
        H5EventPlugin events = (H5EventPlugin) shadow.getJavascriptInterface("Event_a");

        // Subscribing under tagName locationInfo routes later event-center messages of that name
        // to the page with tag onLocation.
        events.addEventListener("{\"callback_tagname\":\"onLocation\",\"tagName\":\"locationInfo\"}");
        // The test requires sendMessage to report true, and the JSON sent arrives as the
        // callback's param, so lat 31.2 is read back within 0.0001.
        assertTrue(CtripEventCenter.getInstance().sendMessage("locationInfo", new JSONObject().put("lat", 31.2)));
        JSONObject callback = lastBridgeCallback(shadow);
        assertEquals("onLocation", callback.getString("tagname"));
        assertEquals(31.2, callback.getJSONObject("param").getDouble("lat"), 0.0001);

        events.removeEventListener("{\"callback_tagname\":\"off\",\"tagName\":\"locationInfo\"}");
        assertEquals("off", lastBridgeCallback(shadow).getString("tagname"));
        CtripEventCenter.getInstance().sendMessage("locationInfo", new JSONObject().put("lat", 30.0));
        // After removal, a new message must produce no callback, so the last evaluated script is
        // still the removal's off answer.
        assertEquals("off", lastBridgeCallback(shadow).getString("tagname"));
        events.sendEvent("{\"callback_tagname\":\"sent\"}");
        // An event with no tagName is answered with an error_code instead of being sent.
        assertEquals("(-201)tagName is empty", lastBridgeCallback(shadow).getString("error_code"));
    }

    /** The page's navigation (ctrip.business.map.MapNavigationUtil) lists the installed map apps and starts the chosen one. */
    @Test
    public void mapNavigationOfThePageStartsTheChosenMapApp() throws Exception {
        android.content.pm.PackageInfo amap = new android.content.pm.PackageInfo();
        // A package with this name in the shadow package manager makes that map app count as
        // installed.
        amap.packageName = "com.autonavi.minimap";
        amap.versionCode = 800;
        shadowOf(app.getPackageManager()).installPackage(amap);
        H5Container container = open("https://m.app.example/webapp/driver/order.html", "");
        ShadowWebView shadow = shadowOf(container.h5Fragment.mWebView);
        H5LocatePlugin locate = (H5LocatePlugin) shadow.getJavascriptInterface("Locate_a");

        locate.showMapNavigation("{\"callback_tagname\":\"navi\",\"fromLatitude\":31.1443,\"fromLongitude\":121.8083,"
                + "\"toLatitude\":31.2304,\"toLongitude\":121.4737,\"toAddressTitle\":\"Store\"}");
        ShadowLooper.idleMainLooper();
        android.widget.ListView list = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
        // With that one app installed, the dialog's list holds two rows, and the test picks row 0.
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);

        Intent started = shadowOf(container).getNextStartedActivity();
        // Choosing row 0 starts an activity aimed at the installed package, carrying the
        // destination title as the dname query parameter.
        assertEquals("com.autonavi.minimap", started.getPackage());
        assertEquals("Store", started.getData().getQueryParameter("dname"));
        // The page is then told which map was chosen through param.selectMap.
        assertEquals("AMap", lastBridgeCallback(shadow).getJSONObject("param").getString("selectMap"));
    }

    @Test
    public void offlinePackagePageLoadsFromItsWorkFolder() throws Exception {
        // The page file goes into the folder PackageUtil reports for module driverh5, and the URL
        // is built from the same module.
        File moduleDir = new File(PackageUtil.getHybridModuleDirectoryPath("driverh5"));
        // mkdirs returns false when the folder is left from an earlier run in this JVM, so
        // isDirectory accepts that case.
        assertTrue(moduleDir.mkdirs() || moduleDir.isDirectory());
        Files.write(new File(moduleDir, "index.html").toPath(), "<html>driver</html>".getBytes(StandardCharsets.UTF_8));
        String url = PackageUtil.getHybridModuleURL("driverh5") + "index.html";

        H5Container container = open(url, "");

        // The module name is read back from the URL, here giving driverh5.
        assertEquals("driverh5", PackageUtil.getHybridModuleNameByURL(url));
        // The container marks a page it opens from a native screen.
        assertEquals(url + "?from_native_page=1", waitForLoadedUrl(shadowOf(container.h5Fragment.mWebView), url));
    }

    @Test
    public void downloaderPluginSavesTheFileIntoThePageFolder() throws Exception {
        StandInServer server = StandInServer.shared();
        byte[] pdf = "%PDF-1.4 trip sheet".getBytes(StandardCharsets.UTF_8);
        server.putFile("/files/trip-sheet.pdf", pdf, "application/pdf");
        String fileUrl = server.httpBaseUrl() + "files/trip-sheet.pdf";
        // pageUrl names a page of the driverh5 module, while the container itself shows an https
        // page.
        String pageUrl = PackageUtil.getHybridModuleURL("driverh5") + "index.html";
        H5Container container = open("https://m.app.example/webapp/driver/index.html", "");
        ShadowWebView shadow = shadowOf(container.h5Fragment.mWebView);
        H5DownloaderPlugin downloader = (H5DownloaderPlugin) shadow.getJavascriptInterface("Downloader_a");

        downloader.downloadData("{\"callback_tagname\":\"got\",\"url\":\"" + fileUrl + "\",\"pageUrl\":\"" + pageUrl
                + "\",\"dirSavePath\":\"sheets\"}");
        JSONObject callback = null;
        // The download finishes off the main thread, so this polls up to 200 rounds of 20 ms
        // (about 4 s). It reads a callback only once a __bridge_callback script exists, because
        // lastBridgeCallback asserts that there is one.
        for (int i = 0; i < 200 && (callback == null || !"got".equals(callback.optString("tagname"))); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            String js = shadow.getLastEvaluatedJavascript();
            if (js != null && js.contains("__bridge_callback(")) {
                callback = lastBridgeCallback(shadow);
            }
        }
        assertNotNull(callback);
        JSONObject param = callback.getJSONObject("param");
        // absolutePath names the written file: its name is the URL's last segment, its parent
        // folder is dirSavePath, and its bytes must equal those served.
        File saved = new File(param.getString("absolutePath"));
        assertEquals("trip-sheet.pdf", saved.getName());
        assertEquals("sheets", saved.getParentFile().getName());
        assertEquals(fileUrl, param.getString("downloadUrl"));
        assertEquals("%PDF-1.4 trip sheet", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

        // the same file asked for again into another folder is saved there too
        downloader.downloadData("{\"callback_tagname\":\"again\",\"url\":\"" + fileUrl + "\",\"pageUrl\":\"" + pageUrl
                + "\",\"dirSavePath\":\"receipts\"}");
        callback = null;
        // A script already exists from the first download, so the callback is read every round,
        // with no guard, until the tag becomes again.
        for (int i = 0; i < 200 && (callback == null || !"again".equals(callback.optString("tagname"))); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            callback = lastBridgeCallback(shadow);
        }
        File again = new File(callback.getJSONObject("param").getString("absolutePath"));
        assertEquals("receipts", again.getParentFile().getName());
        assertEquals("%PDF-1.4 trip sheet", new String(Files.readAllBytes(again.toPath()), StandardCharsets.UTF_8));

        downloader.downloadData("{\"callback_tagname\":\"bad\",\"url\":\"" + fileUrl + "\",\"pageUrl\":\"" + pageUrl
                + "\",\"dirSavePath\":\"../outside\"}");
        // A dirSavePath that climbs out with .. must be refused at once: the test idles only once
        // and polls no further.
        ShadowLooper.idleMainLooper();
        assertEquals("dirSavePath is invalid", lastBridgeCallback(shadow).getString("error_code"));
    }

    @Test
    public void phoneLinkOfThePageOpensTheDialerInsteadOfLoading() throws Exception {
        H5Container container = open("https://m.app.example/webapp/driver/index.html", "");
        H5WebView webView = container.h5Fragment.mWebView;

        // Returning true tells the WebView not to load the tel: URL itself.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:4008000000"));
        // The dial Intent is read from the application's shadow rather than the container's.
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008000000", dial.getDataString());
    }
}
