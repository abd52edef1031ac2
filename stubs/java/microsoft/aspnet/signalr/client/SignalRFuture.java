// Stand-in for the old SignalR Java client (microsoft.aspnet.signalr.client, not served); it hands on to
// com.github.signalr4j:signalr4j, the same client under another package.
package microsoft.aspnet.signalr.client;

public class SignalRFuture<V> {
    private final com.github.signalr4j.client.SignalRFuture<V> future;

    public SignalRFuture(com.github.signalr4j.client.SignalRFuture<V> future) {
        this.future = future;
    }

    /** Runs the action with the result once there is one; a null action is allowed and does nothing. */
    public SignalRFuture<V> done(Action<V> action) {
        if (action != null) {
            future.done(action);
        }
        return this;
    }

    public SignalRFuture<V> onError(ErrorCallback errorCallback) {
        future.onError(errorCallback);
        return this;
    }

    public V get() throws InterruptedException, java.util.concurrent.ExecutionException {
        return future.get();
    }
}
