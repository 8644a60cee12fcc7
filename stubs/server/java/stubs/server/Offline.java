// Stand-in for the device's network while the stand-in server runs: only loopback is reachable.
// The app's code names fixed hosts and IPs (UBT collectors, SOTP servers, crash heartbeat) that no
// setting moves; through the JVM's proxy setting every other address is sent to a closed loopback
// port, so those calls fail at once, as offline, and none leaves this machine (web requests go to it
// as to an HTTP proxy, so that their host names are not looked up either). A test that sends a
// scheme through the stand-in with the JVM's proxy properties (http.proxyHost, ...) keeps that route.
package stubs.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

final class Offline extends ProxySelector {
    private static final List<Proxy> DIRECT = Collections.singletonList(Proxy.NO_PROXY);
    private static final List<Proxy> NOWHERE = Collections.singletonList(
            new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(InetAddress.getLoopbackAddress(), 1)));
    private static final List<Proxy> NOWHERE_WEB = Collections.singletonList(
            new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), 1)));

    private final ProxySelector system = ProxySelector.getDefault();

    static void install() {
        ProxySelector.setDefault(new Offline());
    }

    @Override
    public List<Proxy> select(URI uri) {
        String host = uri.getHost();
        if (host == null || "localhost".equalsIgnoreCase(host)) {
            return DIRECT;
        }
        try {
            boolean literal = Character.isDigit(host.charAt(0)) || host.contains(":");
            if (literal && InetAddress.getByName(host).isLoopbackAddress()) {
                return DIRECT;
            }
            if (System.getProperty(uri.getScheme() + ".proxyHost") != null) {
                return system.select(uri);
            }
            return uri.getScheme().startsWith("http") ? NOWHERE_WEB : NOWHERE;
        } catch (IOException e) {
            return NOWHERE;
        }
    }

    @Override
    public void connectFailed(URI uri, SocketAddress address, IOException e) {
    }
}
