/*
 * Prepares CRN tests. init confirms the test runs under the driver's Application, then writes an
 * installed rn_driver package to disk, since a page opens only from an installed bundle.
 * installBundle writes the three files an install leaves: a version file, a _crn_config naming the
 * main module, and a minimal bundle.
 */
package ctrip.android.reactnative;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ctrip.android.pkg.util.PackageUtil;

/**
 * CRN as the app's start sets it up. A CRN test runs under the driver's Application
 * ({@code @Config(application = DriverAppStartTest.StandInApplication.class)}), which starts the
 * stand-in server first, so that this JVM trusts it before any client is made, and then runs
 * BaseLibsInit.initLibs: the bus with the app's bundles, and CRN with the context config of
 * initCRN, its plugins (registered there with CRNProvider's), native modules and view managers.
 * The device has the driver's bundle (rn_driver) installed, as a page opens only in an installed bundle.
 */
public final class CRNTestSupport {
    /**
     * Private constructor: the class only has static helpers.
     */
    private CRNTestSupport() {
    }

    /** The started application, with rn_driver installed; fails when the test does not run under the driver's. */
    public static Application init() {
        Application app = RuntimeEnvironment.getApplication();
        // A reference comparison with Application.instance, so any other application object, such
        // as Robolectric's default one, fails before any file is written.
        if (app != android.bookingcar.ctrip.driver.base.Application.instance) {
            throw new IllegalStateException("not the started app: run the test with @Config(application = DriverAppStartTest.StandInApplication.class)");
        }
        try {
            // The package is written on every call, and Files.write replaces existing files, so
            // repeated tests start from the same content.
            installBundle("rn_driver");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return app;
    }

    /** The package of product, as an install leaves it: version file, CRN config and bundle. */
    public static void installBundle(String product) throws IOException {
        // The mkdirs result is not checked; an existing directory is fine, and a directory that
        // cannot be made shows up as an IOException from the writes.
        File dir = new File(PackageUtil.getHybridModuleDirectoryPath(product));
        dir.mkdirs();
        // The version file records package id "3" and type ReactNative.
        Files.write(new File(dir, PackageUtil.MCD_VERSION_FILE_NAME).toPath(), "{\"pkgId\":\"3\",\"pkgType\":\"ReactNative\"}".getBytes(StandardCharsets.UTF_8));
        // main_module points at rn_business.jsbundle, which is written next in the same directory.
        Files.write(new File(dir, "_crn_config").toPath(), "main_module=rn_business.jsbundle".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "rn_business.jsbundle").toPath(), "__d(function(){},0);".getBytes(StandardCharsets.UTF_8));
    }
}
