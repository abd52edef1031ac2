// Stand-in for the old SignalR Java client (microsoft.aspnet.signalr.client, not served); it hands on to
// com.github.signalr4j:signalr4j, the same client under another package.
package microsoft.aspnet.signalr.client;

public class Platform {
    public static void loadPlatformComponent(PlatformComponent component) {
        com.github.signalr4j.client.Platform.loadPlatformComponent(component);
    }
}
