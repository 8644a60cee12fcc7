// Stand-in for the legacy ASP.NET SignalR Java client: the result of a start or an invocation.
package microsoft.aspnet.signalr.client;

import java.util.concurrent.CompletableFuture;

public class SignalRFuture<V> extends CompletableFuture<V> {
}
