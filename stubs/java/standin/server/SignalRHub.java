/*
 * Stand-in for the live feed's back end, an ASP.NET SignalR 2 server with the hub "LiveEventFeed", which
 * cannot be had here. It speaks the SignalR protocol 1.3 that signalr4j uses, over long polling only
 * (negotiate, connect, poll, send, abort under /signalr; WebSockets and server-sent events are refused, so the
 * client falls back). Hub methods: JoinGroup(group) and GetCachedTweets(group); the client event addTweet
 * carries one tweet. A tweet travels as Base64 text of the GZIP'd UTF-8 JSON of the app's TweetDTO, built
 * from a status of the Twitter stand-in (TwitterApi). Each group's tweets (status ids, oldest first) are kept
 * in tweets.json of the server's data folder; pushTweet gives the hub a new one.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

/**
 * All hub state sits in static fields guarded by the class lock, and register must run before any
 * request or pushTweet, since both read file and tweets. Each request is resolved to a Client by
 * its last path segment and connectionToken: negotiate creates one, send runs invoke, and poll or
 * reconnect leaves the HTTP exchange open in Client.poll. A parked poll is released by answer,
 * reached from pushTweet when a message is queued, from timeout after POLL_SECONDS, from a newer
 * poll, or from abort.
 */
public class SignalRHub {

    private static final String HUB = "LiveEventFeed";
    /** How long a poll waits for a message before it is answered empty; the client's keep-alive limit is twice that. */
    private static final long POLL_SECONDS = 10;
    /** An aborted connection may come back (signalr4j aborts before it reconnects) for this long. */
    private static final long DISCONNECT_SECONDS = 30;
    /**
     * Pretty printing only shapes tweets.json as pushTweet writes it; wire messages use
     * JsonObject.toString, which is compact.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * A single daemon thread, so pending poll timeouts do not keep the JVM alive and run one at a
     * time, each taking the class lock in timeout.
     */
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "signalr-hub-polls");
        t.setDaemon(true);
        return t;
    });

    /**
     * Both are set only by register; file and tweets are null before it runs.
     */
    private static File file;
    private static JsonObject tweets;
    /**
     * Keyed by the connection token, which negotiate also sends as the connection id.
     */
    private static final Map<String, Client> clients = new HashMap<>();

    /** One connected client: its groups, the hub messages not yet polled, and the poll that waits. */
    private static class Client {
        final Set<String> groups = new HashSet<>();
        final List<JsonObject> waiting = new ArrayList<>();
        /**
         * The exchange left open by the last poll, or null when none waits; answer closes it and
         * resets this to null.
         */
        HttpExchange poll;
        /**
         * The message cursor sent as "C", which advances only on answers that carry messages.
         */
        long messageId;
        /**
         * Zero while the client is live; otherwise the time in milliseconds of its abort, used by
         * pushTweet to skip it and by negotiate to purge it.
         */
        long abortedAt;
    }

    /**
     * Clearing clients drops every connection from an earlier registration; an absent tweets.json
     * gives IOException, and content that is not a JSON object throws an unchecked exception.
     */
    static synchronized void register(HttpServer server, File dataDir) throws IOException {
        file = new File(dataDir, "tweets.json");
        tweets = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        clients.clear();
        server.createContext("/signalr", SignalRHub::handle);
    }

    /**
     * A status of the Twitter stand-in reaches the hub for the group (the event): it is kept in the
     * group's cache and pushed as addTweet to each member of the group.
     */
    public static synchronized void pushTweet(String group, long statusId) throws IOException {
        if (!tweets.has(group)) {
            tweets.add(group, new JsonArray());
        }
        tweets.getAsJsonArray(group).add(statusId);
        // The whole cache is rewritten before the message is built, so later GetCachedTweets calls
        // include the new id.
        Files.write(file.toPath(), GSON.toJson(tweets).getBytes(StandardCharsets.UTF_8));
        JsonObject message = new JsonObject();
        message.addProperty("H", HUB);
        message.addProperty("M", "addTweet");
        JsonArray args = new JsonArray();
        // The tweet is compressed once and the same message object goes into each member's queue.
        args.add(compressedTweet(statusId));
        message.add("A", args);
        for (Client client : clients.values()) {
            // Aborted clients get nothing queued; abort also empties their queue, so a returning
            // client receives only later pushes.
            if (client.groups.contains(group) && client.abortedAt == 0) {
                client.waiting.add(message);
                // With no poll parked the message simply waits in the queue for the next poll.
                answerPoll(client);
            }
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        // For example "/signalr/poll" gives "poll".
        String call = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> p = new HashMap<>();
        decodeInto(p, ex.getRequestURI().getRawQuery());
        // The body is read before the lock is taken, and its pairs overwrite query pairs with the
        // same name.
        decodeInto(p, new String(TwitterApi.readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        // Tells the finally block not to close an exchange left open for a later answer.
        boolean parked = false;
        try {
            synchronized (SignalRHub.class) {
                // Tokens are UUID strings, so a missing token gives no client.
                Client client = clients.get(p.getOrDefault("connectionToken", ""));
                if (call.equals("negotiate")) {
                    // Only negotiate purges: a client aborted at time t is removed by the first
                    // negotiate after t plus 30 seconds.
                    clients.values().removeIf(c -> c.abortedAt != 0
                            && c.abortedAt < System.currentTimeMillis() - DISCONNECT_SECONDS * 1000);
                    String id = UUID.randomUUID().toString();
                    clients.put(id, new Client());
                    JsonObject n = new JsonObject();
                    // "/signalr/negotiate" gives "/signalr".
                    n.addProperty("Url", path.substring(0, path.lastIndexOf('/')));
                    n.addProperty("ConnectionToken", id);
                    n.addProperty("ConnectionId", id);
                    n.addProperty("DisconnectTimeout", (double) DISCONNECT_SECONDS);
                    // Timeouts go out as seconds, here 30.0 and 20.0.
                    n.addProperty("KeepAliveTimeout", 2.0 * POLL_SECONDS);
                    n.addProperty("TryWebSockets", false);
                    n.addProperty("ProtocolVersion", "1.3");
                    TwitterApi.send(ex, 200, "application/json", n.toString());
                } else if (!call.equals("ping") && client == null) {
                    TwitterApi.send(ex, 403, "text/plain", "Unrecognized user identity. The connection ID is not valid.");
                } else if ((call.equals("connect") || call.equals("reconnect") || call.equals("poll"))
                        && !"longPolling".equals(p.get("transport"))) {
                    TwitterApi.send(ex, 400, "text/plain", "This transport is not supported here: " + p.get("transport"));
                } else {
                    switch (call) {
                        case "connect":
                            // Connect answers at once with the current cursor, S set to 1 and no
                            // messages; it is not parked.
                            TwitterApi.send(ex, 200, "application/json", "{\"C\":\"" + client.messageId + "\",\"S\":1,\"M\":[]}");
                            break;
                        case "reconnect":
                        case "poll": {
                            // A poll or reconnect clears the abort mark, so pushTweet reaches the
                            // client again.
                            client.abortedAt = 0;
                            if (client.poll != null) {
                                // An older parked poll is answered first, carrying any queued
                                // messages, so each client holds at most one open poll.
                                answer(client);
                            }
                            client.poll = ex;
                            parked = true;
                            if (!client.waiting.isEmpty()) {
                                // Queued messages answer and close the new poll at once; parked
                                // stays true because answer has already closed it.
                                answerPoll(client);
                            } else {
                                // Each poll gets its own timer, none is cancelled; timeout
                                // compares the exchange, so a timer for an answered or replaced
                                // poll does nothing.
                                TIMER.schedule(() -> timeout(client, ex), POLL_SECONDS, TimeUnit.SECONDS);
                            }
                            break;
                        }
                        case "send":
                            TwitterApi.send(ex, 200, "application/json", invoke(client,
                                    JsonParser.parseString(p.get("data")).getAsJsonObject()).toString());
                            break;
                        case "abort":
                            client.abortedAt = System.currentTimeMillis();
                            // The queue is emptied before the parked poll is answered, so that
                            // poll returns an empty "M".
                            client.waiting.clear();
                            if (client.poll != null) {
                                answer(client);
                            }
                            TwitterApi.send(ex, 200, "text/plain", "");
                            break;
                        case "ping":
                            TwitterApi.send(ex, 200, "application/json", "{\"Response\":\"pong\"}");
                            break;
                        default:
                            TwitterApi.send(ex, 404, "text/plain", "Unknown call " + call);
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            // Only unchecked exceptions become a 500 with the exception text; an IOException
            // passes out of handle after the finally block.
            TwitterApi.send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            if (!parked) {
                // Parked exchanges are closed later by answer.
                ex.close();
            }
        }
    }

    /** Runs a hub method call {"H":hub,"M":method,"A":[args],"I":callId} and gives its result message. */
    private static JsonObject invoke(Client client, JsonObject call) throws IOException {
        JsonObject result = new JsonObject();
        // The call id is echoed so the client can match the result to its call.
        result.add("I", call.get("I"));
        String method = call.get("M").getAsString();
        JsonArray args = call.getAsJsonArray("A");
        // Hub and method names match case-insensitively, so "liveeventfeed" resolves; an
        // unresolved name goes back in "E".
        if (!HUB.equalsIgnoreCase(call.get("H").getAsString())) {
            result.addProperty("E", "'" + call.get("H").getAsString() + "' Hub could not be resolved.");
        } else if (method.equalsIgnoreCase("JoinGroup") && args.size() == 1) {
            // The result has no "R"; joining a group twice has no further effect, and any argument
            // count other than one falls to the error branch.
            client.groups.add(args.get(0).getAsString());
        } else if (method.equalsIgnoreCase("GetCachedTweets") && args.size() == 1) {
            JsonArray cached = new JsonArray();
            JsonArray ids = tweets.getAsJsonArray(args.get(0).getAsString());
            // An unknown group gives an empty "R" array.
            for (int i = 0; ids != null && i < ids.size(); i++) {
                cached.add(compressedTweet(ids.get(i).getAsLong()));
            }
            result.add("R", cached);
        } else {
            result.addProperty("E", "'" + method + "' method could not be resolved.");
        }
        return result;
    }

    /** The status as the app's TweetDTO JSON, GZIP'd and in Base64, as ZipUtils.decompress reads it. */
    private static String compressedTweet(long statusId) throws IOException {
        JsonObject status = TwitterApi.status(statusId);
        JsonObject user = status.getAsJsonObject("user");
        JsonObject creator = new JsonObject();
        creator.add("id", user.get("id"));
        creator.add("idStr", user.get("id_str"));
        creator.add("name", user.get("name"));
        creator.add("screenName", user.get("screen_name"));
        String image = user.get("profile_image_url").getAsString();
        creator.addProperty("profileImageUrl", image);
        // For example "a_normal.png" gives "a.png".
        creator.addProperty("profileImageUrlFull", image.replace("_normal", ""));
        JsonArray medias = new JsonArray();
        JsonObject entities = status.getAsJsonObject("entities");
        // A status without entities or media gets an empty medias array.
        if (entities != null && entities.has("media")) {
            for (JsonElement m : entities.getAsJsonArray("media")) {
                JsonObject media = new JsonObject();
                media.add("mediaType", m.getAsJsonObject().get("type"));
                media.add("mediaURL", m.getAsJsonObject().get("media_url"));
                medias.add(media);
            }
        }
        JsonObject dtoEntities = new JsonObject();
        dtoEntities.add("medias", medias);
        JsonObject tweet = new JsonObject();
        tweet.add("creator", creator);
        tweet.add("text", status.get("text"));
        try {
            // For example "Thu Jan 01 00:00:01 +0000 1970" parses to 1000 and becomes
            // "/Date(1000+0000)/".
            long millis = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US)
                    .parse(status.get("created_at").getAsString()).getTime();
            tweet.addProperty("creationDate", "/Date(" + millis + "+0000)/");
        } catch (ParseException e) {
            throw new IOException("Bad created_at of status " + statusId, e);
        }
        tweet.add("idString", status.get("id_str"));
        // Both flags are fixed to false whatever the status holds.
        tweet.addProperty("retweeted", false);
        tweet.addProperty("favorite", false);
        tweet.add("entities", dtoEntities);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the GZIP stream writes its trailer, so the bytes are read only after the try
        // block.
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(tweet.toString().getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    /**
     * Runs on the timer thread under the same class lock as handle's synchronized block.
     */
    private static synchronized void timeout(Client client, HttpExchange poll) {
        if (client.poll == poll) {
            answerPoll(client);
        }
    }

    /** Answers the waiting poll, if any, with the messages that wait. */
    private static void answerPoll(Client client) {
        if (client.poll != null) {
            try {
                // The messages were already taken off the queue by answer, so on failure they are
                // not delivered again.
                answer(client);
            } catch (IOException e) {
                // The client has left (or the server stopped); its poll is dropped.
            }
        }
    }

    private static void answer(Client client) throws IOException {
        HttpExchange poll = client.poll;
        // The poll is cleared before sending, so a later timeout or push cannot answer the same
        // exchange twice.
        client.poll = null;
        JsonObject response = new JsonObject();
        if (!client.waiting.isEmpty()) {
            // For example a cursor of 3 with two queued messages answers "C":"4" with both, while
            // an empty answer repeats "3".
            client.messageId++;
        }
        response.addProperty("C", String.valueOf(client.messageId));
        JsonArray messages = new JsonArray();
        for (JsonObject m : client.waiting) {
            messages.add(m);
        }
        client.waiting.clear();
        response.add("M", messages);
        try {
            TwitterApi.send(poll, 200, "application/json", response.toString());
        } finally {
            // The exchange is closed even when sending fails.
            poll.close();
        }
    }

    private static void decodeInto(Map<String, String> p, String text) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs without "=" or with an empty name are skipped; for "a=1&b&=x&a=2" only a=2
            // remains, and URLDecoder turns "+" into a space.
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }
}
