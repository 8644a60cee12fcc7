/*
 * Gives the network tests their common setup: the foundation is initialised as the app does it,
 * and the HTTP, SOTP and SOA traffic is routed to a StandInServer. Routing works on three levels:
 * JVM proxy properties, a replaced default ProxySelector, and an interceptor on the HTTP client.
 * await lets a test block on a callback while still running the main looper's work. initFoundation
 * must run before any of the app's network code reads its configuration.
 */
package ctrip.android.network;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.ICTInterceptor;
import ctrip.business.comm.CommConfig;
import ctrip.foundation.BaseInfoProvider;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.storage.CTKVStorage;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.server.HttpsTunnel;
import stubs.server.StandInServer;

/** What the network tests share: the foundation set up as the app does, and waiting on callbacks. */
public final class NetTestSupport {
    private NetTestSupport() {
    }

    /**
     * Sets the application holder first, then the foundation config with fixed app values. The
     * info provider gives the real client ID and empty user, auth and sauth values.
     */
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
        // Every service code gets the same host and SOTP port, for both the test and the special
        // address, with an empty sub-environment.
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
        // Sets the standard http.proxy* system properties, with the port taken from the server's
        // HTTP base URL, so plain-http requests go through the server.
        System.setProperty("http.proxyHost", server.host());
        System.setProperty("http.proxyPort", String.valueOf(URI.create(server.httpBaseUrl()).getPort()));
        // Loopback hosts are excluded, so requests addressed to the server itself go direct and
        // are not proxied back to it.
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
    }

    /** Requests to the ".example" hosts the code names go to the stand-in through the JVM's proxy selector; others as before. */
    public static void proxyExampleHostsTo(final StandInServer server) {
        // Captures the current default selector; every URI that is not matched falls through to
        // it. Each call therefore wraps whatever selector was in place, and repeated calls stack.
        final int httpPort = URI.create(server.httpBaseUrl()).getPort();
        final ProxySelector others = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // getHost can be null for URIs without an authority; those go to the previous
                // selector.
                if (uri.getHost() != null && uri.getHost().endsWith(".example")) {
                    return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(server.host(), httpPort)));
                }
                return others.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    /**
     * Set once per JVM, so the tunnel selector is installed only once; the method is synchronized
     * so two tests cannot both install it.
     */
    private static boolean tunnelled;

    /** HTTPS requests to the hosts of HttpsTunnel.HOSTS go to the stand-in through its tunnel, as the JVM's proxy. */
    public static synchronized void tunnelHttpsTo(final StandInServer server) {
        if (tunnelled) {
            return;
        }
        tunnelled = true;
        final ProxySelector others = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only https URIs whose host is in HttpsTunnel.HOSTS go to the tunnel port; plain
                // http to those hosts and other hosts fall through.
                if ("https".equals(uri.getScheme()) && HttpsTunnel.HOSTS.contains(uri.getHost())) {
                    return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(server.host(), server.tunnelPort())));
                }
                return others.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    /**
     * The SOA hosts are the stand-in: requests of the HTTP client through its interceptor, those of
     * the older client through the JVM's proxy selector.
     */
    public static void pointSoaAt(final StandInServer server) {
        // Both are needed because the two client stacks pick routes differently: one through the
        // selector, one through the interceptor.
        proxyExampleHostsTo(server);
        interceptSoaTo(server);
    }

    /** The HTTP client's SOA requests go to the stand-in through its interceptor. */
    public static void interceptSoaTo(final StandInServer server) {
        CTHTTPClient.setInterceptor(new ICTInterceptor() {
            @Override
            public <M> boolean sendRequest(CTHTTPRequest<M> request, CTHTTPCallback<M> callback) {
                URI uri = URI.create(request.getUrl());
                // A path like /restapi/soa2/12378/json/lBS becomes soaBaseUrl + "12378/json/lBS",
                // using the raw path so encoded characters stay as sent.
                if (uri.getPath().startsWith("/restapi/soa2/")) {
                    request.url(server.soaBaseUrl() + uri.getRawPath().substring("/restapi/soa2/".length()));
                }
                // Returns false for every request after at most rewriting its URL.
                return false;
            }
        });
    }

    /**
     * Undoes only the system properties of proxyPlainHttpTo; ProxySelector replacements and the
     * interceptor stay in place.
     */
    public static void clearProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
    }

    /** Waits for the latch while running what is posted to the main looper. */
    public static void await(CountDownLatch latch) throws InterruptedException {
        // Polls the latch every 20 ms and idles the main looper between polls, so callbacks posted
        // to it can run and count down; after 30 s it fails with an AssertionError.
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        while (!latch.await(20, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no callback within 30 s");
            }
        }
        // One more idle after the latch opens runs work posted just before or after the countdown.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
