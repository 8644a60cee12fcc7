// Stand-in for the network path to the HTTPS hosts the app names with no setting of their own
// (Shark's translation service, the driver's video upload host, the block upload service of the
// app's environment, the chat's image, voice and video upload hosts): an HTTP proxy on loopback that answers CONNECT and joins the client to the
// stand-in's HTTPS listener, whose certificate names those hosts (HOSTS). A client reaches it
// through the JVM's proxy setting.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public final class HttpsTunnel implements AutoCloseable {
    /** The hosts the stand-in's certificate names beside 127.0.0.1. */
    public static final List<String> HOSTS = Arrays.asList("m.service.example", "www.upload-host.example",
            "media-uat.example", "media.upload.example", "media.alt-upload.example");

    private final ServerSocket listener;
    private final int httpsPort;

    HttpsTunnel(int httpsPort) throws IOException {
        this.httpsPort = httpsPort;
        listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "https-tunnel-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return listener.getLocalPort();
    }

    private void accept() {
        while (!listener.isClosed()) {
            try {
                Socket client = listener.accept();
                Thread session = new Thread(() -> open(client), "https-tunnel");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void open(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString(StandardCharsets.ISO_8859_1.name()).endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.write(b);
            }
            OutputStream out = c.getOutputStream();
            String request = head.toString(StandardCharsets.ISO_8859_1.name());
            String host = request.startsWith("CONNECT ") ? request.substring(8, request.indexOf(':', 8)) : "";
            if (!HOSTS.contains(host)) {
                out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            try (Socket server = new Socket(InetAddress.getLoopbackAddress(), httpsPort)) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                Thread back = new Thread(() -> pipe(server, c), "https-tunnel-back");
                back.setDaemon(true);
                back.start();
                pipe(c, server);
                back.join();
            }
        } catch (IOException | InterruptedException e) {
            // the client or the listener went away
        }
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // one side closed
        }
    }

    @Override
    public void close() throws IOException {
        listener.close();
    }
}
