// Stand-in for the app's SOTP gateway: a plain socket listener that reads the client's frames
// (8-digit length; 4-digit handle type and 2-digit version; the gzip of head and body), answers
// heartbeats with the same 6 bytes, and answers requests through the service registered for their
// service code, in a frame of the same version. Heads are read and written as the client's codec
// does (fixed-width for version 5, its protobuf head for version 6).
package stubs.server;

import ctrip.business.handle.protobuf.ProtoBufferCore;
import ctrip.business.model.header.Extention;
import ctrip.business.model.header.RequestHead;
import ctrip.business.model.header.ResponseHead;
import ctrip.business.model.header.SerializeCode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class SotpGateway {

    /** One SOTP request as the gateway decoded it. */
    public static final class SotpRequest {
        public int handleType;
        public int version;
        public int encodingCode;
        public String serviceCode = "";
        public String messageNumber = "";
        public String clientId = "";
        public String userId = "";
        public final Map<String, String> extensions = new HashMap<>();
        public byte[] body;
    }

    private final StandInServer server;
    private final ServerSocket socket;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final List<SotpRequest> received = new CopyOnWriteArrayList<>();
    private final AtomicInteger heartbeats = new AtomicInteger();

    SotpGateway(StandInServer server) throws IOException {
        this.server = server;
        this.socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    int port() {
        return socket.getLocalPort();
    }

    List<SotpRequest> received() {
        return Collections.unmodifiableList(new ArrayList<>(received));
    }

    int heartbeats() {
        return heartbeats.get();
    }

    void start() {
        pool.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    pool.execute(() -> serve(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            DataInputStream in = new DataInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            while (true) {
                byte[] lengthBytes = new byte[8];
                try {
                    in.readFully(lengthBytes);
                } catch (IOException eof) {
                    return;
                }
                int length = Integer.parseInt(new String(lengthBytes, StandardCharsets.US_ASCII).trim());
                byte[] frame = new byte[length];
                in.readFully(frame);
                byte[] answer = length == 6 ? heartbeat(frame) : answer(frame);
                synchronized (out) {
                    out.write(answer);
                    out.flush();
                }
            }
        } catch (Exception e) {
            // the connection ends; the client sees it closed
        }
    }

    private byte[] heartbeat(byte[] data) {
        heartbeats.incrementAndGet();
        return concat("00000006".getBytes(StandardCharsets.US_ASCII), data);
    }

    private byte[] answer(byte[] frame) throws Exception {
        SotpRequest request = new SotpRequest();
        request.handleType = Integer.parseInt(ascii(frame, 0, 4));
        request.version = Integer.parseInt(ascii(frame, 4, 2));
        if (request.handleType != 1) {
            throw new IOException("handle type " + request.handleType + " is not served");
        }
        byte[] plain = gunzip(slice(frame, 6, frame.length - 6));
        int bodyStart;
        if (request.version == 6) {
            int headLength = Integer.parseInt(ascii(plain, 0, 4));
            RequestHead head = (RequestHead) ProtoBufferCore.GetInstance().parseFrom(slice(plain, 4, headLength), RequestHead.class);
            request.encodingCode = head.serializeCode == null ? 0 : head.serializeCode.getValue();
            request.serviceCode = head.serviceCode;
            request.messageNumber = head.messageNumber;
            request.clientId = head.clientId;
            request.userId = head.userId;
            for (Extention e : head.extentionList) {
                request.extensions.put(e.Key, e.Value);
            }
            bodyStart = 4 + headLength;
        } else {
            // encoding 2, system code 2, language 2, user 20, client id 20, client token 20,
            // version 8, source 8, ext source 8, service code 8, serial 20, auth 64
            request.encodingCode = Integer.parseInt(ascii(plain, 0, 2));
            request.userId = ascii(plain, 6, 20);
            request.clientId = ascii(plain, 26, 20);
            request.serviceCode = ascii(plain, 90, 8);
            request.messageNumber = ascii(plain, 98, 20);
            bodyStart = 182;
        }
        request.body = slice(plain, bodyStart, plain.length - bodyStart);
        received.add(request);

        StandInServer.SotpService service = server.sotpService(request.serviceCode);
        boolean ok = service != null;
        byte[] body;
        if (ok) {
            body = service.handle(request, server);
        } else {
            body = errorBody(request, 404, "service " + request.serviceCode + " is not served");
        }
        return frame(request, ok, body);
    }

    private static byte[] errorBody(SotpRequest request, int code, String message) throws IOException {
        String charset = request.encodingCode == 1 ? "UTF-8" : "GBK";
        byte[] text = message.getBytes(charset);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(String.format(Locale.ENGLISH, "%010d", code).getBytes(StandardCharsets.US_ASCII));
        out.write("0000".getBytes(StandardCharsets.US_ASCII));
        out.write(String.format(Locale.ENGLISH, "%04d", text.length).getBytes(StandardCharsets.US_ASCII));
        out.write(text);
        return out.toByteArray();
    }

    private static byte[] frame(SotpRequest request, boolean ok, byte[] body) throws IOException {
        byte[] head;
        if (request.version == 6) {
            ResponseHead responseHead = new ResponseHead();
            SerializeCode code = SerializeCode.fromInt(request.encodingCode);
            responseHead.serializeCode = code == null ? SerializeCode.Normal : code;
            responseHead.responseCode = ok ? 0 : 1;
            responseHead.serviceCode = request.serviceCode;
            responseHead.messageNumber = request.messageNumber;
            responseHead.clientId = request.clientId;
            responseHead.isLast = true;
            byte[] pb = ProtoBufferCore.GetInstance().toByteArray(responseHead);
            head = concat(String.format(Locale.ENGLISH, "%04d", pb.length).getBytes(StandardCharsets.US_ASCII), pb);
        } else {
            // encoding 2, response code 2, token 20, service code 8, serial 20, client id 20, last 1
            head = (String.format(Locale.ENGLISH, "%02d", request.encodingCode) + String.format(Locale.ENGLISH, "%02d", ok ? 0 : 1)
                    + pad("", 20) + pad(request.serviceCode, 8) + pad(request.messageNumber, 20) + pad(request.clientId, 20) + "1")
                    .getBytes(StandardCharsets.US_ASCII);
        }
        byte[] zipped = gzip(concat(head, body));
        String prefix = String.format(Locale.ENGLISH, "%08d%04d%02d", zipped.length + 6, 1, request.version == 6 ? 6 : 5);
        return concat(prefix.getBytes(StandardCharsets.US_ASCII), zipped);
    }

    private static String pad(String s, int width) {
        StringBuilder sb = new StringBuilder(s == null ? "" : s);
        while (sb.length() < width) {
            sb.append(' ');
        }
        return sb.substring(0, width);
    }

    private static String ascii(byte[] data, int offset, int length) {
        return new String(data, offset, length, StandardCharsets.US_ASCII).trim();
    }

    static byte[] slice(byte[] data, int offset, int length) {
        byte[] out = new byte[length];
        System.arraycopy(data, offset, out, 0, length);
        return out;
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(data);
        }
        return bytes.toByteArray();
    }

    static byte[] gunzip(byte[] data) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return StandInServer.readAll(in);
        }
    }
}
