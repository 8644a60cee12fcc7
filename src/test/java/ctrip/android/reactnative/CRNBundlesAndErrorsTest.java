package ctrip.android.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import ctrip.android.pkg.PackageInstallManager;
import ctrip.android.pkg.PackageInstallTest;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.reactnative.manager.CRNInstanceManager;
import ctrip.android.reactnative.utils.RNUtils;
import ctrip.crn.instance.CRNInstanceState;
import ctrip.foundation.FoundationContextHolder;

/**
 * Pages of two installed bundles: each runs in an instance of its own bundle, a preloaded one when
 * there is one; a native call that throws is handled as a fatal error of the page's instance,
 * which is then not used again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
public class CRNBundlesAndErrorsTest {

    /**
     * Every page opened by the current test, in opening order; tearDown walks this list.
     */
    private final List<ActivityController<CRNBaseActivity>> pages = new ArrayList<>();

    /**
     * Puts the CRN URL into the intent and runs the activity through setup (create, start, resume)
     * before returning it.
     */
    private CRNBaseActivity open(Application app, String url) {
        Intent intent = new Intent(app, CRNBaseActivity.class);
        RNUtils.fillIntentWithCRNURL(intent, new CRNURL(url));
        pages.add(Robolectric.buildActivity(CRNBaseActivity.class, intent).setup());
        // The controller just added is the last one.
        return pages.get(pages.size() - 1).get();
    }

    @After
    public void tearDown() {
        for (ActivityController<CRNBaseActivity> page : pages) {
            // The reverse of setup's lifecycle steps, so no page from one test stays alive into
            // the next.
            page.pause().stop().destroy();
        }
    }

    @Test
    public void pagesRunInTheirBundlesInstanceAndAFailingCallRetiresIt() throws Exception {
        Application app = CRNTestSupport.init();
        CRNTestSupport.installBundle("rn_orders");
        CRNTestSupport.installBundle("rn_trips");
        String orders = "/rn_orders/_crn_config?CRNModuleName=Orders&CRNType=1";
        String trips = "/rn_trips/_crn_config?CRNModuleName=Trips&CRNType=1";
        // The page counts as available only because the bundle was installed just above.
        assertTrue(CRNInstanceManager.hasCRNPage(new CRNURL(orders)));
        // One instance is preloaded per bundle before any page opens, so the first page of each
        // can take it.
        CRNInstanceManager.preloadReactInstanceBusiness(new CRNURL(orders), true);
        CRNInstanceManager.preloadReactInstanceBusiness(new CRNURL(trips), true);

        ReactInstanceManager tripsPage = open(app, trips).getReactInstanceManager();
        ReactInstanceManager ordersPage = open(app, orders).getReactInstanceManager();
        assertEquals("rn_trips", tripsPage.getCRNInstanceInfo().inUseProductName);
        assertEquals("rn_orders", ordersPage.getCRNInstanceInfo().inUseProductName);
        assertEquals("3", ordersPage.getCRNInstanceInfo().inUseProductPkgId);
        // Different bundles never share an instance.
        assertNotSame(tripsPage, ordersPage);
        // the preloaded instance served the first page; a second page of the bundle gets a new one
        ReactInstanceManager secondOrdersPage = open(app, orders).getReactInstanceManager();
        // The preloaded instance was already taken by the first orders page, so a second one is
        // created.
        assertNotSame(ordersPage, secondOrdersPage);
        assertEquals("rn_orders", secondOrdersPage.getCRNInstanceInfo().inUseProductName);

        // JS calls the map module without the point it needs: the call throws on the bridge
        PromiseImpl promise = new PromiseImpl();
        // An empty map carries none of the point data the method reads, so the native call throws
        // on the bridge.
        ordersPage.getCatalystInstance().callFunction("MapModule", "convertCoordinateForProxyView", 1, Arguments.createMap(), promise);
        // The throw is counted once and puts only this instance in Error.
        assertEquals(1, ordersPage.getCRNInstanceInfo().countNativeFatalError);
        assertEquals(CRNInstanceState.Error, ordersPage.getCRNInstanceInfo().instanceState);
        // the other pages go on
        assertEquals(CRNInstanceState.Ready, tripsPage.getCRNInstanceInfo().instanceState);
        assertEquals(CRNInstanceState.Ready, secondOrdersPage.getCRNInstanceInfo().instanceState);
    }

    /** JS reports a fatal error of its page: the red box shows it, the instance is not used again and its bundle goes. */
    @Test
    public void aFatalJsErrorShowsTheRedBoxAndRemovesTheBundle() throws Exception {
        Application app = CRNTestSupport.init();
        CRNTestSupport.installBundle("rn_trips");
        CRNBaseActivity page = open(app, "/rn_trips/_crn_config?CRNModuleName=Trips&CRNType=1");
        FoundationContextHolder.correctCurrentActivity(page);
        ReactInstanceManager trips = page.getReactInstanceManager();
        WritableArray stack = Arguments.createArray();
        WritableMap frame = Arguments.createMap();
        frame.putString("methodName", "render");
        frame.putString("file", "rn_trips/rn_business.jsbundle");
        frame.putInt("lineNumber", 12);
        frame.putInt("column", 4);
        stack.pushMap(frame);

        trips.getCatalystInstance().callFunction("ExceptionsManager", "reportFatalException", "undefined is not a function", stack, 1);
        // The red box is posted to the main thread; idling runs it before the dialog is looked up.
        ShadowLooper.idleMainLooper();

        AlertDialog redBox = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(redBox.isShowing());
        assertEquals("CRN Fatal Error", shadowOf(redBox).getTitle().toString());
        // Only the start is compared, since the message may carry more after the error text.
        assertTrue(shadowOf(redBox).getMessage().toString().startsWith("undefined is not a function"));
        assertEquals(CRNInstanceState.Error, trips.getCRNInstanceInfo().instanceState);
        // After the fatal error, the bundle's page is no longer available, because the bundle was
        // removed.
        assertFalse(CRNInstanceManager.hasCRNPage(new CRNURL("/rn_trips/_crn_config?CRNModuleName=Trips&CRNType=1")));
    }

    /** A page of a bundle the device does not have, opened from the home: its instance is in Error and it shows the load error. */
    @Test
    public void aPageOfABundleNotInstalledShowsTheLoadError() throws Exception {
        CRNTestSupport.init();
        // rn_nothere was never installed, so there is no bundle to load for the page.
        CRNBaseActivity page = PackageInstallTest.openFromHome("/rn_nothere/_crn_config?CRNModuleName=Ghost&CRNType=1");
        assertEquals(CRNInstanceState.Error, page.getReactInstanceManager().getCRNInstanceInfo().instanceState);
        TextView error = page.findViewById(R.id.load_layout_error_text);
        assertTrue(error.isShown());
        // The exact text the load-error view must show.
        assertEquals("加载失败", error.getText().toString());
    }

    /**
     * A bundle carries its fonts in a resource table named by its footer: when the package is
     * installed, CRN writes them into the package folder, and none outside it.
     */
    @Test
    public void installingABundleUnpacksItsFontsInsideThePackage() throws Exception {
        CRNTestSupport.init();
        File dir = new File(PackageUtil.getHybridModuleDirectoryPath("rn_fonts"));
        assertTrue(dir.mkdirs() || dir.isDirectory());
        // All the strings are ASCII, so their character counts below equal the byte offsets in the
        // UTF-8 file.
        String js = "__d(function(){},0);\n";
        String font = "TTF-icon-font-data";
        String evil = "TTF-outside";
        // The font starts after the 21-character JS, at offset 21; its 18 characters put the
        // second entry at 39.
        int fontAt = js.length();
        int evilAt = fontAt + font.length();
        // Each entry has the form path,offset,length. The second entry's path climbs out of the
        // package folder through "..".
        String table = "/*resource*/" + "/fonts/icon.ttf," + fontAt + "," + font.length() + ";"
                + "/../evil.ttf," + evilAt + "," + evil.length() + ";";
        // Worked values: 39 + 11 = 50 for the table offset, and the table itself is 53 characters
        // long.
        int tableAt = evilAt + evil.length();
        // The footer reads "crn,1,50,53,", padded with spaces to 43 characters, so the file is
        // 21+18+11+53+43 = 146 bytes.
        StringBuilder footer = new StringBuilder("crn,1," + tableAt + "," + table.length() + ",");
        while (footer.length() < 43) {
            footer.append(' ');
        }
        Files.write(new File(dir, "rn_business.jsbundle").toPath(), (js + font + evil + table + footer).getBytes(StandardCharsets.UTF_8));

        // as the package installer reports a finished install
        PackageInstallManager.invokeInstallDone("rn_fonts", dir.getAbsolutePath(), "download");

        // The 18 bytes at offset 21 land in fonts/icon.ttf inside the package folder.
        assertEquals(font, new String(Files.readAllBytes(new File(dir, "fonts/icon.ttf").toPath()), StandardCharsets.UTF_8));
        // The ".." entry must not produce a file in the folder above the package.
        assertTrue("a font was written outside the package", !new File(dir.getParentFile(), "evil.ttf").exists());
    }
}
