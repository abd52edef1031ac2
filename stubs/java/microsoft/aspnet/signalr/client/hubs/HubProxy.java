// Stand-in for the old SignalR Java client (microsoft.aspnet.signalr.client, not served); it hands on to
// com.github.signalr4j:signalr4j, the same client under another package.
package microsoft.aspnet.signalr.client.hubs;

import microsoft.aspnet.signalr.client.SignalRFuture;

public class HubProxy {
    private final com.github.signalr4j.client.hubs.HubProxy proxy;

    HubProxy(com.github.signalr4j.client.hubs.HubProxy proxy) {
        this.proxy = proxy;
    }

    public SignalRFuture<Void> invoke(String method, Object... args) {
        return new SignalRFuture<Void>(proxy.invoke(method, args));
    }

    public <E> SignalRFuture<E> invoke(Class<E> resultClass, String method, Object... args) {
        return new SignalRFuture<E>(proxy.invoke(resultClass, method, args));
    }

    public Subscription subscribe(String eventName) {
        return new Subscription(proxy.subscribe(eventName));
    }

    /** Each public method of the handler receives the hub's event of the same name. */
    public void subscribe(Object handler) {
        proxy.subscribe(handler);
    }
}
