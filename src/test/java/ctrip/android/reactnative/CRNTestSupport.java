package ctrip.android.reactnative;

import android.app.Application;
import android.bookingcar.ctrip.driver.foundation.crn.CRNGuideGaodePlugin;
import android.bookingcar.ctrip.driver.foundation.crn.CRNURLPlugin;
import android.bookingcar.ctrip.driver.foundation.init.BusInit;

import com.facebook.react.bridge.ReactApplicationContext;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ctrip.android.bus.BusManager;
import ctrip.business.crn.newmap.CRNMapModule;
import ctrip.business.crn.newmap.CRNMapPopupViewManager;
import ctrip.business.crn.newmap.CRNMapProxyViewManager;
import ctrip.business.crn.newmap.CRNMapProxyViewStyleHelperPlugin;
import ctrip.business.crn.newmap.CRNMapV3StyleHelperPlugin;
import ctrip.business.crn.newmap.CRNMapViewManager;
import ctrip.business.crn.newmap.CRNMapViewV3BizTypePlugin;
import ctrip.foundation.FoundationContextHolder;
import stubs.server.StandInServer;

/**
 * Sets CRN up as the app's start does: the bus with the app's bundles, and a context config
 * giving the application and the extra plugins, modules and view managers that BaseLibsInit.initCRN
 * lists (those in the build: the map's, the driver's navigation and URL plugins). Plugins are
 * registered once per run, so every CRN test uses this one config. The stand-in server is started
 * first, so that this JVM trusts it before any client is made.
 */
public final class CRNTestSupport {
    private CRNTestSupport() {
    }

    public static Application init() throws Exception {
        StandInServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setContext(app);
        BusManager.init(new BusInit());
        CRNConfig.CRNContextConfig config = (CRNConfig.CRNContextConfig) Proxy.newProxyInstance(
                CRNTestSupport.class.getClassLoader(), new Class<?>[]{CRNConfig.CRNContextConfig.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getApplication":
                            return app;
                        case "getExtCRNPlugins":
                            return Arrays.asList(new CRNURLPlugin(), new CRNMapProxyViewStyleHelperPlugin(), new CRNMapV3StyleHelperPlugin(),
                                    new CRNMapViewV3BizTypePlugin(), new CRNGuideGaodePlugin());
                        case "getExtNativeModules":
                            return Collections.singletonList(new CRNMapModule((ReactApplicationContext) args[0]));
                        case "getExtViewManagers":
                            return Arrays.asList(new CRNMapPopupViewManager(), new CRNMapProxyViewManager(), new CRNMapViewManager());
                        default:
                            if (method.getReturnType() == List.class) return Collections.emptyList();
                            if (method.getReturnType() == boolean.class) return false;
                            if (method.getReturnType() == String.class) return "";
                            return null;
                    }
                });
        CRNConfig.init(config, null, null);
        return app;
    }
}
