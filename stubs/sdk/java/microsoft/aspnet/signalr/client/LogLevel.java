// Stand-in for the legacy ASP.NET SignalR Java client: log levels.
package microsoft.aspnet.signalr.client;

public enum LogLevel {
    Critical, Information, Verbose
}
