// Stand-in for the legacy ASP.NET SignalR Java client (microsoft.aspnet.signalr.client): connection states.
package microsoft.aspnet.signalr.client;

public enum ConnectionState {
    Connecting, Connected, Reconnecting, Disconnected
}
