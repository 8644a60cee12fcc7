// Stand-in for the legacy ASP.NET SignalR Java client: how a connection receives the server's messages.
package microsoft.aspnet.signalr.client.transport;

public interface ClientTransport {
    String getName();
}
