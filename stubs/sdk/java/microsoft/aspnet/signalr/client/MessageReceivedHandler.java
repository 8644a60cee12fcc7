// Stand-in for the legacy ASP.NET SignalR Java client: gets every message the server sends.
package microsoft.aspnet.signalr.client;

import com.google.gson.JsonElement;

public interface MessageReceivedHandler {
    void onMessageReceived(JsonElement json);
}
