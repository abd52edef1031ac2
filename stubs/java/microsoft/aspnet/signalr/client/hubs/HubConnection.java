// Stand-in for the old SignalR Java client (microsoft.aspnet.signalr.client, not served); it hands on to
// com.github.signalr4j:signalr4j, the same client under another package.
package microsoft.aspnet.signalr.client.hubs;

import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.SignalRFuture;

public class HubConnection {
    private final com.github.signalr4j.client.hubs.HubConnection connection;

    public HubConnection(String url) {
        connection = new com.github.signalr4j.client.hubs.HubConnection(url);
    }

    public HubProxy createHubProxy(String hubName) {
        return new HubProxy(connection.createHubProxy(hubName));
    }

    public void error(ErrorCallback errorCallback) {
        connection.error(errorCallback);
    }

    public void connected(Runnable handler) {
        connection.connected(handler);
    }

    /** Long polling: signalr4j's automatic choice tries WebSockets whatever the negotiation says, and a
     *  refused WebSocket ends the whole connection; the stand-in hub serves long polling only. */
    public SignalRFuture<Void> start() {
        return new SignalRFuture<Void>(connection.start(
                new com.github.signalr4j.client.transport.LongPollingTransport(connection.getLogger())));
    }

    public void stop() {
        connection.stop();
    }
}
