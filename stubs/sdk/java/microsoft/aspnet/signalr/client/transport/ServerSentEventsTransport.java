// Stand-in for the legacy ASP.NET SignalR Java client: the server-sent-events transport. The
// connection reads the /connect stream as "data: ..." events and opens it again when the server
// ends it.
package microsoft.aspnet.signalr.client.transport;

import microsoft.aspnet.signalr.client.Logger;

public class ServerSentEventsTransport implements ClientTransport {
    private final Logger logger;

    public ServerSentEventsTransport(Logger logger) {
        this.logger = logger;
    }

    @Override
    public String getName() {
        return "serverSentEvents";
    }

    public Logger getLogger() {
        return logger;
    }
}
