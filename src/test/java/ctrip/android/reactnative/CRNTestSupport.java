package ctrip.android.reactnative;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

/**
 * CRN as the app's start sets it up. A CRN test runs under the driver's Application
 * ({@code @Config(application = DriverAppStartTest.StandInApplication.class)}), which starts the
 * stand-in server first, so that this JVM trusts it before any client is made, and then runs
 * BaseLibsInit.initLibs: the bus with the app's bundles, and CRN with the context config of
 * initCRN, its plugins (registered there with CRNProvider's), native modules and view managers.
 */
public final class CRNTestSupport {
    private CRNTestSupport() {
    }

    /** The started application; fails when the test does not run under the driver's. */
    public static Application init() {
        Application app = RuntimeEnvironment.getApplication();
        if (app != android.bookingcar.ctrip.driver.base.Application.instance) {
            throw new IllegalStateException("not the started app: run the test with @Config(application = DriverAppStartTest.StandInApplication.class)");
        }
        return app;
    }
}
