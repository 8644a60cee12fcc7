// Stand-in for the legacy ASP.NET SignalR Java client: one hub on a connection; invokes its
// methods and hands its events to subscriptions.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import microsoft.aspnet.signalr.client.SignalRFuture;

public class HubProxy {
    private final HubConnection connection;
    private final String hubName;
    private final Map<String, Subscription<?>> subscriptions = new ConcurrentHashMap<>();

    HubProxy(HubConnection connection, String hubName) {
        this.connection = connection;
        this.hubName = hubName;
    }

    public SignalRFuture<Void> invoke(String method, Object... args) {
        return connection.invoke(hubName, method, args);
    }

    public <E1> void on(String eventName, SubscriptionHandler1<E1> handler, Class<E1> parameterClass) {
        // A second on for the same event, in any letter case, replaces the earlier handler in this
        // stub; the library's proxy keeps each handler it is given and runs all of them.
        subscriptions.put(eventName.toLowerCase(), new Subscription<>(handler, parameterClass));
    }

    void dispatch(String eventName, JsonArray args) {
        Subscription<?> subscription = subscriptions.get(eventName.toLowerCase());
        if (subscription != null) {
            subscription.run(args != null && args.size() > 0 ? args.get(0) : null);
        }
    }

    private static final class Subscription<E1> {
        final SubscriptionHandler1<E1> handler;
        final Class<E1> type;

        Subscription(SubscriptionHandler1<E1> handler, Class<E1> type) {
            this.handler = handler;
            this.type = type;
        }

        void run(JsonElement arg) {
            handler.run(arg == null ? null : new Gson().fromJson(arg, type));
        }
    }
}
