// Stand-in for the legacy ASP.NET SignalR Java client: where the client logs.
package microsoft.aspnet.signalr.client;

public interface Logger {
    void log(String message, LogLevel level);
}
