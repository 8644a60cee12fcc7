// Stand-in for the legacy ASP.NET SignalR Java client: told of each connection state change.
package microsoft.aspnet.signalr.client;

public interface StateChangedCallback {
    void stateChanged(ConnectionState oldState, ConnectionState newState);
}
