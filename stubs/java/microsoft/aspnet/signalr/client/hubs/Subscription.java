// Stand-in for the old SignalR Java client (microsoft.aspnet.signalr.client, not served); it hands on to
// com.github.signalr4j:signalr4j, the same client under another package.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.JsonElement;

import microsoft.aspnet.signalr.client.Action;

public class Subscription {
    private final com.github.signalr4j.client.hubs.Subscription subscription;

    Subscription(com.github.signalr4j.client.hubs.Subscription subscription) {
        this.subscription = subscription;
    }

    public void addReceivedHandler(Action<JsonElement[]> handler) {
        subscription.addReceivedHandler(handler);
    }
}
