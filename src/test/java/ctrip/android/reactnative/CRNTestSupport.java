package ctrip.android.reactnative;

import android.app.Application;
import android.bookingcar.ctrip.driver.foundation.init.BusInit;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;

import ctrip.android.bus.BusManager;
import ctrip.foundation.FoundationContextHolder;
import stubs.server.StandInServer;

/**
 * Sets CRN up as the app's start does: the bus with the app's bundles, and a context config
 * giving the application (no extra plugins, packages, modules or view managers, as the app's).
 * The stand-in server is started first, so that this JVM trusts it before any client is made.
 */
final class CRNTestSupport {
    private CRNTestSupport() {
    }

    static Application init() throws Exception {
        StandInServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setContext(app);
        BusManager.init(new BusInit());
        CRNConfig.CRNContextConfig config = (CRNConfig.CRNContextConfig) Proxy.newProxyInstance(
                CRNTestSupport.class.getClassLoader(), new Class<?>[]{CRNConfig.CRNContextConfig.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getApplication")) return app;
                    if (method.getReturnType() == List.class) return Collections.emptyList();
                    if (method.getReturnType() == boolean.class) return false;
                    if (method.getReturnType() == String.class) return "";
                    return null;
                });
        CRNConfig.init(config, null, null);
        return app;
    }
}
