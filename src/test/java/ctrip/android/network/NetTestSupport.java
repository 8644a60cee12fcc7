package ctrip.android.network;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import ctrip.business.comm.CommConfig;
import ctrip.foundation.BaseInfoProvider;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.storage.CTKVStorage;

import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.server.StandInServer;

/** What the network tests share: the foundation set up as the app does, and waiting on callbacks. */
public final class NetTestSupport {
    private NetTestSupport() {
    }

    public static void initFoundation() {
        FoundationContextHolder.setApplication(RuntimeEnvironment.getApplication());
        FoundationLibConfig.init(RuntimeEnvironment.getApplication(), "5114", "android.bookingcar.ctrip.driver", "1.0.0",
                "100.000", "32", "", "8888", new BaseInfoProvider() {
                    @Override
                    public String getClientID() {
                        return ctrip.android.service.clientinfo.ClientID.getClientID();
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
        // the backup addresses the SOTP stack tries when no server IP answers (a stored switch it
        // reads) are the stand-in's
        CTKVStorage.getInstance().setStringSet("SOTPStorageManager", "backupIpList", Collections.singleton("127.0.0.1"));
    }

    /** The SOTP test address and port that the stack reads in a test build: the stand-in's gateway. */
    public static CommConfig.SOTPTestConfig sotpAt(final StandInServer server) {
        return new CommConfig.SOTPTestConfig() {
            @Override
            public String getTestIP(String serviceCode) {
                return server.host();
            }

            @Override
            public int getTestPort(String serviceCode) {
                return server.sotpPort();
            }

            @Override
            public String getSpecialIP(String serviceCode) {
                return server.host();
            }

            @Override
            public int getSpecialPort(String serviceCode) {
                return server.sotpPort();
            }

            @Override
            public String getSubEnv() {
                return "";
            }
        };
    }

    /**
     * The JVM's proxy setting (the device's), which the platform's proxy selector reads on each
     * request: the plain-http hosts the code names (upload and chat gateways) are the stand-in on
     * this machine.
     */
    public static void proxyPlainHttpTo(StandInServer server) {
        System.setProperty("http.proxyHost", server.host());
        System.setProperty("http.proxyPort", String.valueOf(URI.create(server.httpBaseUrl()).getPort()));
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
    }

    public static void clearProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
    }

    /** Waits for the latch while running what is posted to the main looper. */
    public static void await(CountDownLatch latch) throws InterruptedException {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        while (!latch.await(20, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no callback within 30 s");
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
