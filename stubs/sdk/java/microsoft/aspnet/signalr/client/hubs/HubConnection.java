// Stand-in for the legacy ASP.NET SignalR Java client (microsoft.aspnet.signalr.client): a hub
// connection over HTTP. start negotiates a connection token (GET {url}/negotiate), then reads the
// server's events from GET {url}/connect (server-sent events, "data: <json>" lines; the stream is
// opened again through /reconnect whenever the server ends it); invoke posts the call
// ({"H","M","A","I"}) to {url}/send and completes with the server's answer. Hub events
// ({"M":[{"H","M","A"}]}) go to the hub proxies' subscriptions. closed runs when the server can no
// longer be reached, not after disconnect or stop.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.MessageReceivedHandler;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.StateChangedCallback;
import microsoft.aspnet.signalr.client.transport.ClientTransport;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HubConnection {
    private final String url;
    private final OkHttpClient client = new OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS).build();
    private final Map<String, HubProxy> hubs = new ConcurrentHashMap<>();
    private final AtomicInteger nextCallId = new AtomicInteger();
    private final Logger logger = (message, level) -> { };
    private volatile ConnectionState state = ConnectionState.Disconnected;
    private volatile boolean stopped;
    private volatile Call streamCall;
    private String connectionToken;
    private String transportName = "serverSentEvents";
    private StateChangedCallback stateChangedCallback;
    private MessageReceivedHandler receivedHandler;
    private Runnable closedCallback;

    public HubConnection(String url) {
        // The url is used as given, less a trailing slash, and each request path is appended to it
        // directly; the library's HubConnection(String) adds its default signalr path to the url,
        // which this stub never does.
        this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public Logger getLogger() {
        return logger;
    }

    public ConnectionState getState() {
        return state;
    }

    public HubProxy createHubProxy(String hubName) {
        // A proxy is made or returned whatever the connection's state in this stub, while the
        // library throws an InvalidStateException unless the connection is disconnected; a null
        // hub name fails here with a NullPointerException from toLowerCase, where the library
        // throws an IllegalArgumentException.
        return hubs.computeIfAbsent(hubName.toLowerCase(), name -> new HubProxy(this, hubName));
    }

    public void stateChanged(StateChangedCallback callback) {
        stateChangedCallback = callback;
    }

    public void received(MessageReceivedHandler handler) {
        receivedHandler = handler;
    }

    public void closed(Runnable handler) {
        closedCallback = handler;
    }

    private void setState(ConnectionState newState) {
        ConnectionState old = state;
        state = newState;
        if (old != newState && stateChangedCallback != null) {
            stateChangedCallback.stateChanged(old, newState);
        }
    }

    private String query(String extra) {
        JsonArray data = new JsonArray();
        for (String hub : hubs.keySet()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("name", hub);
            data.add(entry);
        }
        try {
            return "?clientProtocol=1.5&transport=" + transportName
                    + (connectionToken == null ? "" : "&connectionToken=" + URLEncoder.encode(connectionToken, "UTF-8"))
                    + "&connectionData=" + URLEncoder.encode(data.toString(), "UTF-8") + extra;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public SignalRFuture<Void> start(ClientTransport transport) {
        final SignalRFuture<Void> started = new SignalRFuture<>();
        stopped = false;
        transportName = transport.getName();
        setState(ConnectionState.Connecting);
        Thread reader = new Thread(() -> {
            try {
                try (Response negotiate = client.newCall(new Request.Builder().url(url + "/negotiate" + query("")).build()).execute()) {
                    if (!negotiate.isSuccessful()) {
                        throw new IOException("negotiate failed: " + negotiate.code());
                    }
                    connectionToken = JsonParser.parseString(negotiate.body().string()).getAsJsonObject().get("ConnectionToken").getAsString();
                }
                String endpoint = "/connect";
                while (!stopped) {
                    streamCall = client.newCall(new Request.Builder().url(url + endpoint + query("")).build());
                    try (Response stream = streamCall.execute()) {
                        if (!stream.isSuccessful()) {
                            throw new IOException("connect failed: " + stream.code());
                        }
                        BufferedReader lines = new BufferedReader(new InputStreamReader(stream.body().byteStream(), StandardCharsets.UTF_8));
                        String line;
                        while (!stopped && (line = lines.readLine()) != null) {
                            if (!line.startsWith("data:")) {
                                continue;
                            }
                            String data = line.substring(5).trim();
                            if ("initialized".equals(data)) {
                                setState(ConnectionState.Connected);
                                started.complete(null);
                            } else if (!data.isEmpty()) {
                                onMessage(JsonParser.parseString(data));
                            }
                        }
                    }
                    endpoint = "/reconnect";
                }
            } catch (Exception e) {
                if (!stopped) {
                    started.completeExceptionally(e);
                    setState(ConnectionState.Disconnected);
                    if (closedCallback != null) {
                        closedCallback.run();
                    }
                }
            }
        }, "signalr-" + url);
        reader.setDaemon(true);
        reader.start();
        return started;
    }

    private void onMessage(JsonElement message) {
        if (receivedHandler != null) {
            receivedHandler.onMessageReceived(message);
        }
        if (message.isJsonObject() && message.getAsJsonObject().has("M")) {
            for (JsonElement invocation : message.getAsJsonObject().getAsJsonArray("M")) {
                JsonObject call = invocation.getAsJsonObject();
                HubProxy hub = hubs.get(call.get("H").getAsString().toLowerCase());
                if (hub != null) {
                    hub.dispatch(call.get("M").getAsString(), call.has("A") ? call.getAsJsonArray("A") : null);
                }
            }
        }
    }

    SignalRFuture<Void> invoke(String hubName, String method, Object[] args) {
        SignalRFuture<Void> result = new SignalRFuture<>();
        if (state != ConnectionState.Connected) {
            result.completeExceptionally(new IllegalStateException("The connection is not active"));
            return result;
        }
        JsonObject call = new JsonObject();
        call.addProperty("H", hubName);
        call.addProperty("M", method);
        call.add("A", new Gson().toJsonTree(args == null ? new Object[0] : args));
        call.addProperty("I", String.valueOf(nextCallId.getAndIncrement()));
        Request request = new Request.Builder().url(url + "/send" + query(""))
                .post(new FormBody.Builder().add("data", call.toString()).build()).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                result.completeExceptionally(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response answered = response) {
                    JsonObject answer = JsonParser.parseString(answered.body().string()).getAsJsonObject();
                    if (!answered.isSuccessful() || answer.has("E")) {
                        result.completeExceptionally(new IOException(answer.has("E") ? answer.get("E").getAsString() : "send failed: " + answered.code()));
                    } else {
                        result.complete(null);
                    }
                } catch (Exception e) {
                    result.completeExceptionally(e);
                }
            }
        });
        return result;
    }

    public void disconnect() {
        stopped = true;
        Call call = streamCall;
        if (call != null) {
            call.cancel();
        }
        if (connectionToken != null && state != ConnectionState.Disconnected) {
            client.newCall(new Request.Builder().url(url + "/abort" + query(""))
                    .post(new FormBody.Builder().build()).build()).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) {
                    response.close();
                }
            });
        }
        setState(ConnectionState.Disconnected);
    }

    public void stop() {
        disconnect();
    }
}
