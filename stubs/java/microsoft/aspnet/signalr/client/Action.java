// Stand-in for the old SignalR Java client (microsoft.aspnet.signalr.client, not served); it hands on to
// com.github.signalr4j:signalr4j, the same client under another package.
package microsoft.aspnet.signalr.client;

public interface Action<E> extends com.github.signalr4j.client.Action<E> {
}
