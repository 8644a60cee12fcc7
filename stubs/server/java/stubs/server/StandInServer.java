// Stand-in for the app's servers: the SOA HTTP gateway, plain HTTP upload/download and the SOTP
// TCP gateway, on loopback, with state in memory. Tests start it on free ports; `main` starts it
// from the command line. Each answer is computed from what was sent and stored.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public final class StandInServer implements Closeable {

    /** One SOA operation: the request body in, the answer's fields out (ResponseStatus is added). */
    public interface SoaOperation {
        JSONObject handle(String service, JSONObject request, StandInServer server) throws Exception;
    }

    /** One SOTP service: the request in, the response body out. */
    public interface SotpService {
        byte[] handle(SotpGateway.SotpRequest request, StandInServer server) throws Exception;
    }

    /** A plain-HTTP service under a path prefix (not SOA, not the file store): the request in, the answer out. */
    public interface PathService {
        Answer handle(Received request, StandInServer server) throws Exception;
    }

    /** An HTTP answer: status, content type and body. */
    public static final class Answer {
        final int code;
        final String type;
        final byte[] body;

        public Answer(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        public static Answer json(JSONObject object) {
            return new Answer(200, "application/json;charset=utf-8", object.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A request as the server received it. */
    public static final class Received {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> headers;
        public final byte[] body;
        /** Whether it came over TLS (the HTTPS listener). */
        public final boolean secure;

        Received(String method, String path, String query, Map<String, String> headers, byte[] body, boolean secure) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            this.secure = secure;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private static final Pattern SOA_PATH = Pattern.compile("^/restapi/soa2/([^/]+)/(?:json/)?([^/.?]+)(?:\\.json)?/?$");

    private final HttpServer http;
    private final HttpsServer https;
    private final SotpGateway sotp;
    private HttpsTunnel tunnel;
    private final Map<String, SoaOperation> operations = new ConcurrentHashMap<>();
    private final Map<String, SotpService> sotpServices = new ConcurrentHashMap<>();
    private final Map<String, PathService> pathServices = new ConcurrentHashMap<>();
    /** State the operations keep, by name. */
    public final Map<String, Object> store = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> fileTypes = new ConcurrentHashMap<>();
    private final List<Received> received = new CopyOnWriteArrayList<>();
    private static final ThreadLocal<Received> CURRENT = new ThreadLocal<>();

    private StandInServer() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpHandler handler = this::handle;
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", handler);
        http.setExecutor(Executors.newCachedThreadPool());
        https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        // Under Robolectric the JDK's TLS engine must start before Conscrypt becomes the first
        // security provider (it fails to start beside it): the engine is made here, at once.
        SSLContext tls = java.security.Security.getProvider("Conscrypt") != null
                ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
        // It asks for no client certificate, so it needs no trust store: the JVM's own is not loaded
        // (and cached) before trustInThisJvm points the JVM at this server's.
        tls.init(selfSignedKeys().getKeyManagers(), new TrustManager[0], null);
        tls.createSSLEngine();
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", handler);
        https.setExecutor(Executors.newCachedThreadPool());
        sotp = new SotpGateway(this);
        Operations.registerDefaults(this);
        VideoUploadOperations.register(this);
        MediaUploadOperations.register(this);
        DriverOperations.register(this);
        LocationOperations.register(this);
        ReportOperations.register(this);
        NavigationOperations.register(this);
        PackageOperations.register(this);
    }

    /** Starts all listeners on free loopback ports. */
    public static StandInServer start() throws Exception {
        StandInServer server = new StandInServer();
        server.http.start();
        server.https.start();
        server.sotp.start();
        server.tunnel = new HttpsTunnel(server.https.getAddress().getPort());
        return server;
    }

    private static StandInServer shared;

    /**
     * The one server of this JVM, started on first use and left running, and trusted by the
     * JVM: the app keeps its clients and settings in static state, so all tests of a run talk to
     * the same server. From then on only loopback is reachable (Offline).
     */
    public static synchronized StandInServer shared() throws Exception {
        if (shared == null) {
            Offline.install();
            shared = start();
            shared.trustInThisJvm();
        }
        return shared;
    }

    public String host() {
        return "127.0.0.1";
    }

    public String httpBaseUrl() {
        return "http://" + host() + ":" + http.getAddress().getPort() + "/";
    }

    public String httpsBaseUrl() {
        return "https://" + host() + ":" + https.getAddress().getPort() + "/";
    }

    /** The SOA gateway's base url, which relative service paths ("12538/x.json") are appended to. */
    public String soaBaseUrl() {
        return httpsBaseUrl() + "restapi/soa2/";
    }

    public int sotpPort() {
        return sotp.port();
    }

    /** The HTTP proxy that joins CONNECTs to the HTTPS hosts of HttpsTunnel.HOSTS to this server. */
    public int tunnelPort() {
        return tunnel.port();
    }

    /** The request being answered on this thread (an operation reads its headers, e.g. the cookie). */
    public static Received currentRequest() {
        return CURRENT.get();
    }

    public void registerOperation(String operation, SoaOperation soaOperation) {
        operations.put(operation.toLowerCase(Locale.ENGLISH), soaOperation);
    }

    public void registerPathService(String pathPrefix, PathService service) {
        pathServices.put(pathPrefix, service);
    }

    public void registerSotpService(String serviceCode, SotpService service) {
        sotpServices.put(serviceCode, service);
    }

    SotpService sotpService(String serviceCode) {
        return sotpServices.get(serviceCode);
    }

    /** Everything received over HTTP(S), oldest first. */
    public List<Received> received() {
        return Collections.unmodifiableList(new ArrayList<>(received));
    }

    /** The SOTP frames received, oldest first. */
    public List<SotpGateway.SotpRequest> sotpReceived() {
        return sotp.received();
    }

    public int heartbeatsReceived() {
        return sotp.heartbeats();
    }

    @Override
    public void close() {
        http.stop(0);
        https.stop(0);
        sotp.close();
        try {
            tunnel.close();
        } catch (IOException ignored) {
            // closing anyway
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            Map<String, String> headers = new ConcurrentHashMap<>();
            for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
                headers.put(e.getKey().toLowerCase(Locale.ENGLISH), String.join(",", e.getValue()));
            }
            Received request = new Received(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(), headers, body,
                    exchange instanceof HttpsExchange);
            received.add(request);
            CURRENT.set(request);
            Matcher soa = SOA_PATH.matcher(path);
            PathService pathService = null;
            for (Map.Entry<String, PathService> e : pathServices.entrySet()) {
                if (path.startsWith(e.getKey())) {
                    pathService = e.getValue();
                }
            }
            if (soa.matches()) {
                answerSoa(exchange, soa.group(1), soa.group(2), body);
            } else if (pathService != null) {
                Answer answer = pathService.handle(request, this);
                send(exchange, answer.code, answer.type, answer.body);
            } else {
                answerFile(exchange, path, body, headers.get("content-type"));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void answerSoa(HttpExchange exchange, String service, String operation, byte[] body) throws Exception {
        send(exchange, 200, "application/json;charset=utf-8", soaAnswer(service, operation, body).toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** The answer of the SOA operation a gateway path names ("/restapi/soa2/<service>/json/<op>"), or null if it names none. */
    JSONObject soaAnswer(String path, byte[] body) throws Exception {
        Matcher soa = SOA_PATH.matcher(path);
        return soa.matches() ? soaAnswer(soa.group(1), soa.group(2), body) : null;
    }

    private JSONObject soaAnswer(String service, String operation, byte[] body) throws Exception {
        JSONObject request = body.length == 0 ? new JSONObject() : JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        if (request == null) {
            request = new JSONObject();
        }
        SoaOperation op = operations.get(operation.toLowerCase(Locale.ENGLISH));
        JSONObject answer;
        if (op == null) {
            answer = failure("operation " + service + "/" + operation + " is not served");
        } else {
            try {
                answer = op.handle(service, request, this);
            } catch (IllegalArgumentException e) {
                answer = failure(e.getMessage());
            }
        }
        if (!answer.containsKey("ResponseStatus")) {
            answer.put("ResponseStatus", status("Success", null));
        }
        return answer;
    }

    /** An answer whose ResponseStatus.Ack is Failure with this message. */
    public static JSONObject failure(String message) {
        JSONObject answer = new JSONObject();
        answer.put("ResponseStatus", status("Failure", message));
        return answer;
    }

    private static JSONObject status(String ack, String message) {
        JSONObject status = new JSONObject();
        status.put("Timestamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH).format(new Date()));
        status.put("Ack", ack);
        JSONArray errors = new JSONArray();
        if (message != null) {
            JSONObject error = new JSONObject();
            error.put("Message", message);
            error.put("ErrorCode", "404");
            error.put("SeverityCode", "Error");
            error.put("ErrorClassification", "ServiceError");
            errors.add(error);
        }
        status.put("Errors", errors);
        return status;
    }

    /** Plain HTTP: POST/PUT store the body under the path, GET gives it back, DELETE drops it. */
    private void answerFile(HttpExchange exchange, String path, byte[] body, String contentType) throws Exception {
        String method = exchange.getRequestMethod();
        if ("GET".equals(method) || "HEAD".equals(method)) {
            byte[] data = files.get(path);
            if (data == null) {
                send(exchange, 404, "text/plain", ("no file at " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, fileTypes.getOrDefault(path, "application/octet-stream"), data);
            }
        } else if ("DELETE".equals(method)) {
            send(exchange, files.remove(path) == null ? 404 : 200, "text/plain", new byte[0]);
        } else {
            files.put(path, body);
            fileTypes.put(path, contentType == null ? "application/octet-stream" : contentType);
            JSONObject answer = new JSONObject();
            answer.put("path", path);
            answer.put("url", httpBaseUrl() + path.substring(1));
            answer.put("length", body.length);
            answer.put("md5", md5Hex(body));
            send(exchange, 200, "application/json;charset=utf-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Puts a file the plain HTTP side will serve. */
    public void putFile(String path, byte[] data, String contentType) {
        files.put(path, data);
        fileTypes.put(path, contentType);
    }

    public byte[] file(String path) {
        return files.get(path);
    }

    public static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A fresh self-signed key for 127.0.0.1 and the tunnelled hosts, made by the JDK's keytool. */
    private static String trustStorePath;

    /**
     * Makes this JVM's platform trust store the one holding this server's certificate, so clients
     * that check certificate chains as in production accept it (and nothing else).
     */
    public void trustInThisJvm() {
        System.setProperty("javax.net.ssl.trustStore", trustStorePath);
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    private static KeyManagerFactory selfSignedKeys() throws Exception {
        File dir = java.nio.file.Files.createTempDirectory("standin-tls").toFile();
        File store = new File(dir, "server.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1,dns:" + String.join(",dns:", HttpsTunnel.HOSTS), "-storetype", "PKCS12",
                "-keystore", store.getAbsolutePath(), "-storepass", "standin", "-keypass", "standin")
                .redirectErrorStream(true).start();
        readAll(p.getInputStream());
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, "standin".toCharArray());
        }
        // a trust store holding the certificate, for clients that check chains with the platform
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("standin", ks.getCertificate("standin"));
        File trustFile = File.createTempFile("standin-trust", ".p12");
        trustFile.deleteOnExit();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(trustFile)) {
            trust.store(out, "standin".toCharArray());
        }
        trustStorePath = trustFile.getAbsolutePath();
        store.delete();
        dir.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "standin".toCharArray());
        return kmf;
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start();
        System.out.println("HTTP  " + server.httpBaseUrl());
        System.out.println("HTTPS " + server.httpsBaseUrl());
        System.out.println("SOA   " + server.soaBaseUrl());
        System.out.println("SOTP  " + server.host() + ":" + server.sotpPort());
        ChatServer.register(server);
        Thread.currentThread().join();
    }
}
