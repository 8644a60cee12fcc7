/*
 * Checks which JS engine each installed bundle runs on, with one bundle shipping Hermes bytecode
 * and one plain. install() writes a bundle, optionally adds the bytecode files, then reports the
 * install done as the installer would. The test binds HermesService in-process so that the compile
 * service can be reached. It preloads one instance per bundle and looks each one up by engine
 * type. It then opens a page of each bundle and requires the page to use exactly the preloaded
 * instance on the expected engine.
 */
package ctrip.android.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.ReactInstanceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import ctrip.android.hermes.HermesService;
import ctrip.android.pkg.PackageInstallManager;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.reactnative.manager.CRNInstanceCacheManager;
import ctrip.android.reactnative.manager.CRNInstanceManager;
import ctrip.android.reactnative.utils.RNUtils;
import ctrip.crn.instance.JSExecutorType;

/**
 * Two installed bundles, one shipping its Hermes bytecode and one plain JS: each page runs on the
 * engine its bundle can use, in the instance preloaded for it; compiling the plain bundle fails on
 * the JVM (no native compiler) and leaves it on JSC.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
public class CRNJSExecutorTest {

    /**
     * Always writes the plain bundle; withBytecode adds the two extra files before install done is
     * reported, so the install step can see them.
     */
    private static File install(String product, boolean withBytecode) throws Exception {
        CRNTestSupport.installBundle(product);
        File dir = new File(PackageUtil.getHybridModuleDirectoryPath(product));
        if (withBytecode) {
            // An empty marker file and 256 zero bytes; only their presence is relied on by this
            // test.
            Files.write(new File(dir, "_crn_config_v6").toPath(), new byte[0]);
            Files.write(new File(dir, "rn_business.hbcbundle").toPath(), new byte[256]);
        }
        // as the package installer reports a finished install
        PackageInstallManager.invokeInstallDone(product, dir.getAbsolutePath(), "download");
        // Runs the work that the install-done handling posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return dir;
    }

    /**
     * Opens a page and returns its instance. The activity is not kept or destroyed.
     */
    private static ReactInstanceManager open(Application app, String url) {
        Intent intent = new Intent(app, CRNBaseActivity.class);
        RNUtils.fillIntentWithCRNURL(intent, new CRNURL(url));
        return Robolectric.buildActivity(CRNBaseActivity.class, intent).setup().get().getReactInstanceManager();
    }

    @Test
    public void eachBundleRunsOnItsEngineInItsPreloadedInstance() throws Exception {
        Application app = CRNTestSupport.init();
        // the host's part: binding reaches the app's compile service (its own process on a device)
        Intent bind = new Intent(app, HermesService.class);
        // bindService to HermesService then returns the binder of a service built here in the same
        // process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HermesService.class),
                Robolectric.buildService(HermesService.class, bind).create().get().onBind(bind));
        install("rn_hbc", true);
        File plain = install("rn_plain", false);
        // The plain bundle still has no bytecode file after its install.
        assertFalse("no compiler runs on the JVM", new File(plain, "rn_business.hbcbundle").exists());

        CRNURL hbc = new CRNURL("/rn_hbc/_crn_config?CRNModuleName=Hbc&CRNType=1");
        CRNURL js = new CRNURL("/rn_plain/_crn_config?CRNModuleName=Plain&CRNType=1");
        CRNInstanceManager.preloadReactInstanceBusiness(hbc, true);
        CRNInstanceManager.preloadReactInstanceBusiness(js, true);
        // Preloaded instances are looked up by bundle URL and engine type before any page opens.
        ReactInstanceManager hbcPreloaded = CRNInstanceCacheManager.getInstanceIfExist(hbc, JSExecutorType.HERMES, true);
        ReactInstanceManager jsPreloaded = CRNInstanceCacheManager.getInstanceIfExist(js, JSExecutorType.JSC, true);

        ReactInstanceManager hbcPage = open(app, hbc.urlStr);
        ReactInstanceManager jsPage = open(app, js.urlStr);
        // assertSame proves each page reused its preloaded instance rather than creating a new
        // one.
        assertSame(hbcPreloaded, hbcPage);
        assertSame(jsPreloaded, jsPage);
        assertEquals(JSExecutorType.HERMES, hbcPage.getCRNInstanceInfo().jsExecutorType);
        assertEquals(JSExecutorType.JSC, jsPage.getCRNInstanceInfo().jsExecutorType);
    }
}
