/*
 * Boots the app under Robolectric through StandInApplication, which points every network setting
 * at the shared StandInServer before the real Application start runs. A @BeforeClass step seeds
 * that server with a mobile config, an experiment and a translation, and one test polls with
 * waitFor until the started libraries have fetched all of them. The other tests open MainActivity
 * through the launcher intent and find the boot agreement dialog. They then either accept it,
 * checking the home URL and the web view's JavaScript bridges and saving a screenshot, or decline
 * it while ExitWatch catches the exit. The @After step clears the stored agreement so every test
 * meets the dialog again, and main turns a JUnitCore run of the class into a process exit code.
 */
package android.bookingcar.ctrip.driver.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ctrip.ubt.mobile.common.DispatcherContext;

import android.bookingcar.ctrip.driver.util.CarDriverConstant;

import com.ctrip.ibu.localization.Shark;

import ctrip.android.bus.Bus;
import ctrip.android.imlib.nodb.sdk.config.IMSDKConfig;
import ctrip.android.imlib.nodb.sdk.utils.BaseContextUtil;
import ctrip.android.network.NetTestSupport;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.service.abtest.CtripABTestingManager;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.business.comm.CommConfig;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.sp.SharedPreferenceUtil;
import ctrip.foundation.storage.CTKVStorage;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.time.Duration;

import stubs.server.ChatServer;
import stubs.server.SharkOperations;
import stubs.server.StandInServer;

/**
 * The start, as a device runs it: the manifest's Application sets up the libraries (BaseLibsInit),
 * the launcher asks for the boot agreement and then shows the driver's home with its bridges.
 * Also the README's start command (main): prints what the home shows and saves a screenshot
 * (target/driver-home.png), with the stand-in server running.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
public class DriverAppStartTest {

    /**
     * The manifest's Application, with the settings it reads pointed at the stand-in server before
     * it starts, as a test device's debug settings would be.
     */
    public static class StandInApplication extends Application {
        @Override
        public void onCreate() {
            // The server comes first because every setting below is built from its addresses, and
            // registering ChatServer on it yields the chat host.
            StandInServer server;
            String chat;
            try {
                server = StandInServer.shared();
                chat = ChatServer.register(server).host();
            } catch (Exception e) {
                // onCreate cannot throw checked exceptions, so a failure to reach the server
                // becomes an unchecked one, and the application, and with it every test, fails to
                // start.
                throw new IllegalStateException(e);
            }
            FoundationContextHolder.setContext(this);
            SharedPreferenceUtil.putString("test_soa_base_url", server.soaBaseUrl());
            // the stored settings of UBT (its collector's host name, its HTTP senders) and of the
            // SOTP stack (the backup addresses it tries): this machine
            DispatcherContext.getInstance().initUBTContext(this);
            DispatcherContext.getInstance().updateConfig("TCP_HOST", "localhost");
            DispatcherContext.getInstance().updateConfig("DISPATCH_URL", server.httpBaseUrl() + "bf.gif");
            DispatcherContext.getInstance().updateConfig("HTTP_SERVER", server.httpBaseUrl() + "bee/collect");
            CTKVStorage.getInstance().setStringSet("SOTPStorageManager", "backupIpList", Collections.singleton(server.host()));
            // the driver services' server, the chat listener (the chat SDK's hosts), the HTTPS hosts with no
            // setting of their own (Shark's, the video upload's, the block upload service's) and, through the
            // device's proxy setting, the plain-http hosts the code names (chat gateways, image, voice and file
            // uploads, video blocks): this machine
            CarDriverConstant.BASE_URL = server.httpBaseUrl().substring(0, server.httpBaseUrl().length() - 1);
            BaseContextUtil.setAppContext(this);
            IMSDKConfig.setEnvHostFatForOpenim(chat);
            IMSDKConfig.setEnvHostUatForOpenim(chat);
            IMSDKConfig.setEnvHostPrdForOpenim(chat);
            NetTestSupport.tunnelHttpsTo(server);
            NetTestSupport.proxyPlainHttpTo(server);
            // The real start runs only here, so everything written above must come before it. The
            // two calls after it depend on what this call sets up.
            super.onCreate();
            // the SOTP test address a test build reads and the HTTP client's interceptor, which the network
            // start has just set: the stand-in's gateway, also for absolute SOA URLs
            CommConfig.getInstance().setSotpTestConfig(NetTestSupport.sotpAt(server));
            NetTestSupport.interceptSoaTo(server);
        }
    }

    /**
     * The exit code is 0 only when every test in the class passed and 1 otherwise, so a shell can
     * check the run.
     */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(DriverAppStartTest.class).wasSuccessful() ? 0 : 1);
    }

    /**
     * Collects the text of every TextView under the view, depth first, one per line. Views that
     * are neither text nor groups add nothing. For example, a group holding TextView "A" and a
     * nested group holding TextView "B" gives "A\nB\n".
     */
    private static String textOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(textOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /**
     * A view that has not been laid out reports a width and height of 0, so each missing side
     * falls back to 1080 or 1920 pixels. The view is drawn into an ARGB_8888 bitmap and written as
     * PNG, which is lossless, so the quality argument of 100 does not change the file.
     * ScreenWalkTest also calls this.
     */
    static void screenshot(View view, File file) throws Exception {
        int width = view.getWidth() > 0 ? view.getWidth() : 1080;
        int height = view.getHeight() > 0 ? view.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** What the stand-in holds before the app starts: the translation service switched on, a translation, an experiment. */
    @BeforeClass
    @SuppressWarnings("unchecked")
    public static void theServerHoldsConfigsExperimentsAndTranslations() throws Exception {
        // computeIfAbsent reuses a map that an earlier class has already put into the shared
        // store, and put then overwrites only these keys. "A,B" lists the two versions that the
        // experiment test accepts.
        StandInServer server = StandInServer.shared();
        ((Map<String, Object>) server.store.computeIfAbsent("mobileConfig", k -> new ConcurrentHashMap<String, Object>()))
                .put("SharkIncrement", "{\"Enable\":true}");
        ((Map<String, Object>) server.store.computeIfAbsent("abExperiments", k -> new ConcurrentHashMap<String, Object>()))
                .put("driver_start", "A,B");
        // This is the key and text that the first test later waits to read back through
        // Shark.getString.
        SharkOperations.putTranslation(server, "5188", "zh-CN", "key.driver.start.welcome", "欢迎回来");
    }

    /** Waits (up to a minute, on a loaded machine) for what the started app does on its threads and main looper. */
    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Each pass advances the main looper by 50 ms of simulated time, then sleeps 20 ms of real
        // time so background threads can progress. The loop ends when the condition holds or 60000
        // ms of wall-clock time have passed. The final assertTrue evaluates the condition once
        // more, so one that turns true at the deadline still passes, and a failure carries the
        // message what.
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** The last bridge callback the home's web view sent into its page, decoded: {tagname, param}. */
    public static org.json.JSONObject lastPageCallback(WebView web) throws org.json.JSONException {
        // Expects the last loaded URL to hold a call whose first argument is a double-quoted
        // Base64 string. The +2 skips the opening parenthesis and quote, and the argument ends at
        // the next quote. Its NO_WRAP Base64 text is decoded as UTF-8 and parsed as JSON. A URL
        // without ("  gives a start index of 1 and a parse that does not match this shape.
        String js = shadowOf(web).getLastLoadedUrl();
        int start = js.indexOf("(\"") + 2;
        return new org.json.JSONObject(new String(android.util.Base64.decode(js.substring(start, js.indexOf('"', start)),
                android.util.Base64.NO_WRAP), java.nio.charset.StandardCharsets.UTF_8));
    }

    @Test
    public void theStartFetchesItsClientIdConfigsExperimentsAndTranslations() throws Exception {
        // The waits run in order, and each one has its own minute, so the whole test can take up
        // to four minutes.
        waitFor("no client id", ClientID::isClientIDValid);
        waitFor("no mobile configs", () -> CtripMobileConfigManager.getMobileConfigModelByCategory("SharkIncrement") != null);
        waitFor("no experiments", () -> CtripABTestingManager.getInstance().getABTestResultModelByExpCode("driver_start", null) != null);
        // The version the experiment service hands out must be one of the two seeded for
        // driver_start.
        assertTrue(Arrays.asList("A", "B").contains(
                CtripABTestingManager.getInstance().getABTestResultModelByExpCode("driver_start", null).expVersion));
        // This translation comes from the server only because the SharkIncrement config seeded
        // before the class switched the service on.
        waitFor("the translation was not fetched", () -> "欢迎回来".equals(Shark.getString("key.driver.start.welcome")));
    }

    /** The agreement is kept by the app-wide AppBootUtils; forget it so each test starts fresh. */
    @After
    public void forgetAgreement() throws Exception {
        // bootPrefs is a private field of the AppBootUtils singleton, reached by reflection.
        // Renaming it makes getDeclaredField throw, which fails every test in teardown. commit
        // writes synchronously, so the next test starts with no stored agreement.
        java.lang.reflect.Field prefs = android.bookingcar.ctrip.driver.privacy.AppBootUtils.class.getDeclaredField("bootPrefs");
        prefs.setAccessible(true);
        ((android.content.SharedPreferences) prefs.get(android.bookingcar.ctrip.driver.privacy.AppBootUtils.getInstance())).edit().clear().commit();
    }

    @Test
    public void appStartsAndTheLauncherOpensTheHomeAfterTheAgreement() throws Exception {
        // the Application has run its onCreate: every BaseLibsInit step
        assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
        // The static instance must be the very object that Robolectric created for this test, not
        // a second Application.
        assertSame(RuntimeEnvironment.getApplication(), Application.instance);
        assertSame(Application.instance, FoundationContextHolder.getApplication());
        assertNotNull(FoundationLibConfig.getBaseInfoProvider());
        // The home class registered on the Bus under "home/GET_HOME_CLASSNAME" must be
        // MainActivity.
        assertEquals(MainActivity.class, Bus.callData(null, "home/GET_HOME_CLASSNAME"));
        assertNotNull(CRNPluginManager.get());

        // The intent is limited to this package, so exactly one activity answering it means the
        // manifest declares MainActivity as the only launcher entry.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(1, launchers.size());
        assertEquals(MainActivity.class.getName(), launchers.get(0).activityInfo.name);

        // setup() drives the activity through create, start and resume. The agreement dialog is
        // shown during that, so getLatestDialog can pick it up right after.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertNotNull("the boot agreement was not shown", agreement);
        String agreementText = textOf(agreement.getWindow().getDecorView());
        System.out.println("== boot agreement ==\n" + agreementText);
        // The agreement must contain this expected text.
        assertTrue(agreementText.contains("隐私政策"));

        agreement.findViewById(android.bookingcar.ctrip.driver.R.id.common_boot_permission_positive_btn).performClick();
        // Idling runs the work that the click posted to the main looper, so the home page has
        // loaded before the web view is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The web view is taken as the first child of the content frame. The same lookup appears
        // in the decline test and in ScreenWalkTest.
        WebView web = (WebView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        String shown = shadowOf(web).getLastLoadedUrl();
        System.out.println("== home ==\n" + home.getClass().getSimpleName() + " shows " + shown);
        assertEquals(MainActivity.HOME_URL, shown);
        // Each name must be registered as a JavaScript interface on the home's web view. A missing
        // one fails with its name.
        for (String bridge : Arrays.asList("H5CallPhone", "H5Camera", "H5DriverRecord", "CarH5Image", "H5Locate", "CarH5Push",
                "H5Scanner", "H5Special", "H5Upgrade", "H5Url", "H5User", "H5Version", "CarH5Video", "H5Voice")) {
            assertNotNull("no bridge " + bridge, shadowOf(web).getJavascriptInterface(bridge));
        }

        // The path is relative to the working directory, and mkdirs creates target if it does not
        // exist yet.
        File shot = new File("target", "driver-home.png");
        shot.getParentFile().mkdirs();
        screenshot(home.getWindow().getDecorView(), shot);
        System.out.println("screenshot: " + shot.getAbsolutePath());
    }

    /**
     * Sees the JVM's exit, as the app calls it, instead of ending the test JVM (allowed on JDK 17).
     * Not instrumented: Robolectric's hooks would themselves ask it for permissions.
     */
    @DoNotInstrument
    static final class ExitWatch extends SecurityManager {
        /**
         * status stays null until checkExit runs. It is volatile so that an exit requested on
         * another thread is still seen by the test.
         */
        volatile Integer status;

        /**
         * Both checkPermission overrides are empty, so installing this manager refuses nothing
         * except exits.
         */
        @Override
        public void checkPermission(java.security.Permission perm) {
        }

        @Override
        public void checkPermission(java.security.Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            // The status is recorded and then a SecurityException is thrown, so System.exit
            // returns control to the caller instead of ending the JVM. The exception unwinds out
            // of the click that asked for the exit.
            this.status = status;
            throw new SecurityException("exit");
        }
    }

    /** Declining the agreement on first start ends the process: nothing loads, and the next start asks again. */
    @Test
    public void decliningTheAgreementEndsTheApp() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertNotNull("the boot agreement was not shown", agreement);

        ExitWatch exit = new ExitWatch();
        // The manager is installed only around the click and removed in finally, so later tests
        // run without it even when the click throws something else.
        System.setSecurityManager(exit);
        try {
            agreement.findViewById(android.bookingcar.ctrip.driver.R.id.common_boot_permission_negative_btn).performClick();
        } catch (SecurityException expected) {
            // the exit
        } finally {
            System.setSecurityManager(null);
        }
        // A null status means System.exit was never called, and any code other than 0 also fails
        // the test.
        assertEquals("declining did not end the app", Integer.valueOf(0), exit.status);
        WebView web = (WebView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        // A null last URL means the web view never loaded anything after the decline.
        assertNull(shadowOf(web).getLastLoadedUrl());
        assertFalse(android.bookingcar.ctrip.driver.privacy.AppBootUtils.getInstance().isAgreed());
    }
}
