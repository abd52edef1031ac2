/*
 * Stand-in for the Twitter API (api.twitter.com), which cannot be had here: the OAuth 1.0a sign-in
 * (request token, the authorization page, access token) and the REST 1.1 calls that the app makes through
 * twitter4j (search/tweets, statuses/update, show, retweet, unretweet, favorites/create and destroy).
 * Served under /twitter/ (oauth/... and 1.1/...). The users, statuses and issued tokens live in
 * twitter.json of the server's data folder; retweets and favourites are kept per user. Access tokens
 * look like Twitter's, "<userId>-<secret>". Signatures are not checked.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class TwitterApi {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static File file;
    private static JsonObject data;

    static synchronized void register(HttpServer server, File dataDir) throws IOException {
        file = new File(dataDir, "twitter.json");
        data = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        server.createContext("/twitter/", TwitterApi::handle);
    }

    /** A status the stand-in holds, by id; null when there is none. */
    static synchronized JsonObject status(long id) {
        for (JsonElement s : data.getAsJsonArray("statuses")) {
            if (s.getAsJsonObject().get("id").getAsLong() == id) {
                return s.getAsJsonObject();
            }
        }
        return null;
    }

    /** Posts a new status as the user with that screen name (as a tweet reaching Twitter from elsewhere). */
    public static synchronized JsonObject post(String screenName, String text) throws IOException {
        for (JsonElement u : data.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("screen_name").getAsString().equalsIgnoreCase(screenName)) {
                JsonObject status = newStatus(u.getAsJsonObject(), text);
                save();
                return status;
            }
        }
        throw new IllegalArgumentException("No Twitter user " + screenName);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/twitter/".length());
            Map<String, String> params = params(ex);
            synchronized (TwitterApi.class) {
                if (path.startsWith("oauth/")) {
                    oauth(ex, path.substring("oauth/".length()), params);
                } else if (path.startsWith("1.1/")) {
                    rest(ex, path.substring("1.1/".length()), params);
                } else {
                    error(ex, 404, 34, "Sorry, that page does not exist.");
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static void oauth(HttpExchange ex, String call, Map<String, String> p) throws IOException {
        JsonObject requestTokens = data.getAsJsonObject("requestTokens");
        switch (call) {
            case "request_token": {
                String token = randomHex(20);
                JsonObject t = new JsonObject();
                t.addProperty("secret", randomHex(20));
                t.addProperty("callback", p.get("oauth_callback"));
                requestTokens.add(token, t);
                save();
                send(ex, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret="
                        + t.get("secret").getAsString() + "&oauth_callback_confirmed=true");
                return;
            }
            case "authorize":
            case "authenticate": {
                // The sign-in page: a user name and password form; on success back to the app's callback.
                JsonObject t = requestTokens.getAsJsonObject(p.getOrDefault("oauth_token", ""));
                if (t == null) {
                    send(ex, 403, "text/html", "<html><body>This page is no longer valid.</body></html>");
                    return;
                }
                if ("POST".equals(ex.getRequestMethod())) {
                    JsonObject user = user("screen_name", p.get("session[username_or_email]"));
                    if (user != null && user.get("password").getAsString().equals(p.get("session[password]"))) {
                        t.addProperty("verifier", randomHex(8));
                        t.addProperty("user_id", user.get("id").getAsLong());
                        save();
                        ex.getResponseHeaders().set("Location", t.get("callback").getAsString() + "?oauth_token="
                                + p.get("oauth_token") + "&oauth_verifier=" + t.get("verifier").getAsString());
                        send(ex, 302, "text/html", "");
                        return;
                    }
                }
                send(ex, 200, "text/html; charset=utf-8", "<html><body><form method=\"post\">"
                        + ("POST".equals(ex.getRequestMethod()) ? "<p>Wrong user name or password.</p>" : "")
                        + "<input type=\"hidden\" name=\"oauth_token\" value=\"" + p.get("oauth_token") + "\">"
                        + "<input name=\"session[username_or_email]\"><input type=\"password\" name=\"session[password]\">"
                        + "<input type=\"submit\" value=\"Authorize app\"></form></body></html>");
                return;
            }
            case "access_token": {
                String requestToken = p.getOrDefault("oauth_token", "");
                JsonObject t = requestTokens.getAsJsonObject(requestToken);
                if (t == null || !t.has("verifier") || !t.get("verifier").getAsString().equals(p.get("oauth_verifier"))) {
                    send(ex, 401, "text/plain", "Invalid request token.");
                    return;
                }
                requestTokens.remove(requestToken);
                JsonObject user = user("id", t.get("user_id").getAsString());
                String token = user.get("id").getAsString() + "-" + randomHex(20);
                String secret = randomHex(20);
                data.getAsJsonObject("accessTokens").addProperty(token, secret);
                save();
                send(ex, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secret
                        + "&user_id=" + user.get("id").getAsString() + "&screen_name=" + user.get("screen_name").getAsString());
                return;
            }
            default:
                error(ex, 404, 34, "Sorry, that page does not exist.");
        }
    }

    private static void rest(HttpExchange ex, String call, Map<String, String> p) throws IOException {
        // Twitter limits how often each call may be made and answers 429 with code 88 once the
        // limit is reached; this stub applies no limit, so any number of calls succeed.
        String token = p.getOrDefault("oauth_token", "");
        if (!data.getAsJsonObject("accessTokens").has(token)) {
            error(ex, 401, 89, "Invalid or expired token.");
            return;
        }
        JsonObject me = user("id", token.substring(0, token.indexOf('-')));
        long myId = me.get("id").getAsLong();
        if (call.equals("search/tweets.json")) {
            String q = p.getOrDefault("q", "").toLowerCase(Locale.US);
            int count = Integer.parseInt(p.getOrDefault("count", "15"));
            JsonArray found = new JsonArray();
            JsonArray statuses = data.getAsJsonArray("statuses");
            for (int i = statuses.size() - 1; i >= 0 && found.size() < count; i--) {
                JsonObject s = statuses.get(i).getAsJsonObject();
                // Twitter's search matches words and operators such as from: or hashtags; this
                // stub does a case-insensitive substring match on the whole text, so "con" also
                // finds "conference", and the operators are matched as plain text.
                if (s.get("text").getAsString().toLowerCase(Locale.US).contains(q)) {
                    found.add(view(s, myId, false));
                }
            }
            JsonObject meta = new JsonObject();
            meta.addProperty("max_id", found.size() > 0 ? found.get(0).getAsJsonObject().get("id").getAsLong() : 0);
            meta.addProperty("since_id", 0);
            meta.addProperty("count", count);
            // Twitter reports the real search time and paging links such as next_results; this
            // stub always answers 0.0 here, 0 for since_id, and leaves out the paging links, so a
            // client cannot page beyond the first count results.
            meta.addProperty("completed_in", 0.0);
            meta.addProperty("query", encode(p.getOrDefault("q", "")));
            JsonObject result = new JsonObject();
            result.add("statuses", found);
            result.add("search_metadata", meta);
            send(ex, 200, "application/json", result.toString());
            return;
        }
        if (call.equals("statuses/update.json")) {
            String text = p.get("status");
            // Twitter rejects a status that repeats the user's recent one or is over the length
            // limit; this stub posts any non-empty text, duplicates and long texts included.
            if (text == null || text.isEmpty()) {
                error(ex, 400, 170, "Missing required parameter: status.");
                return;
            }
            JsonObject status = newStatus(me, text);
            if (p.containsKey("in_reply_to_status_id") && status(Long.parseLong(p.get("in_reply_to_status_id"))) != null) {
                JsonObject original = status(Long.parseLong(p.get("in_reply_to_status_id")));
                status.add("in_reply_to_status_id", original.get("id"));
                status.add("in_reply_to_status_id_str", original.get("id_str"));
                status.add("in_reply_to_user_id", original.getAsJsonObject("user").get("id"));
                status.add("in_reply_to_screen_name", original.getAsJsonObject("user").get("screen_name"));
            }
            save();
            send(ex, 200, "application/json", view(status, myId, false).toString());
            return;
        }
        String[] parts = call.replace(".json", "").split("/");
        long id = Long.parseLong(parts.length == 3 ? parts[2] : p.getOrDefault("id", "0"));
        JsonObject status = status(id);
        if (status == null) {
            error(ex, 404, 144, "No status found with that ID.");
            return;
        }
        if (status.has("retweeted_status") && !call.startsWith("statuses/show/")) {
            // Retweeting or liking a retweet acts on the original tweet.
            status = status(status.getAsJsonObject("retweeted_status").get("id").getAsLong());
        }
        JsonArray retweetedBy = status.getAsJsonArray("retweeted_by");
        JsonArray favoritedBy = status.getAsJsonArray("favorited_by");
        switch (parts[0] + "/" + parts[1]) {
            case "statuses/show":
                send(ex, 200, "application/json", view(status, myId, "true".equals(p.get("include_my_retweet"))).toString());
                return;
            case "statuses/retweet": {
                if (retweetedBy.contains(me.get("id"))) {
                    error(ex, 403, 327, "You have already retweeted this Tweet.");
                    return;
                }
                retweetedBy.add(myId);
                JsonObject retweet = newStatus(me, "RT @" + status.getAsJsonObject("user").get("screen_name").getAsString()
                        + ": " + status.get("text").getAsString());
                retweet.add("retweeted_status", status);
                save();
                send(ex, 200, "application/json", view(retweet, myId, false).toString());
                return;
            }
            case "statuses/unretweet":
                retweetedBy.remove(me.get("id"));
                JsonObject mine = myRetweet(status, myId);
                if (mine != null) {
                    data.getAsJsonArray("statuses").remove(mine);
                }
                save();
                send(ex, 200, "application/json", view(status, myId, false).toString());
                return;
            case "favorites/create":
                if (favoritedBy.contains(me.get("id"))) {
                    error(ex, 403, 139, "You have already favorited this status.");
                    return;
                }
                favoritedBy.add(myId);
                save();
                send(ex, 200, "application/json", view(status, myId, false).toString());
                return;
            case "favorites/destroy":
                if (!favoritedBy.remove(me.get("id"))) {
                    error(ex, 404, 144, "No status found with that ID.");
                    return;
                }
                save();
                send(ex, 200, "application/json", view(status, myId, false).toString());
                return;
            default:
                error(ex, 404, 34, "Sorry, that page does not exist.");
        }
    }

    /** The status as the given user sees it: the per-user lists become Twitter's flags and counts. */
    private static JsonObject view(JsonObject status, long userId, boolean includeMyRetweet) {
        JsonObject v = status.deepCopy();
        JsonArray retweetedBy = v.getAsJsonArray("retweeted_by");
        JsonArray favoritedBy = v.getAsJsonArray("favorited_by");
        v.remove("retweeted_by");
        v.remove("favorited_by");
        v.addProperty("retweeted", retweetedBy.contains(new JsonPrimitive(userId)));
        v.addProperty("favorited", favoritedBy.contains(new JsonPrimitive(userId)));
        v.addProperty("retweet_count", retweetedBy.size());
        v.addProperty("favorite_count", favoritedBy.size());
        if (v.has("retweeted_status")) {
            JsonObject original = status(v.getAsJsonObject("retweeted_status").get("id").getAsLong());
            v.add("retweeted_status", view(original != null ? original : status.getAsJsonObject("retweeted_status"), userId, false));
        }
        JsonObject mine = includeMyRetweet ? myRetweet(status, userId) : null;
        if (mine != null) {
            JsonObject ref = new JsonObject();
            ref.add("id", mine.get("id"));
            ref.add("id_str", mine.get("id_str"));
            v.add("current_user_retweet", ref);
        }
        return v;
    }

    private static JsonObject myRetweet(JsonObject status, long userId) {
        for (JsonElement e : data.getAsJsonArray("statuses")) {
            JsonObject s = e.getAsJsonObject();
            if (s.has("retweeted_status") && s.getAsJsonObject("user").get("id").getAsLong() == userId
                    && s.getAsJsonObject("retweeted_status").get("id").equals(status.get("id"))) {
                return s;
            }
        }
        return null;
    }

    private static JsonObject newStatus(JsonObject user, String text) {
        long id = data.get("nextId").getAsLong();
        data.addProperty("nextId", id + 1);
        JsonObject status = new JsonObject();
        status.addProperty("id", id);
        status.addProperty("id_str", String.valueOf(id));
        status.addProperty("text", text);
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        status.addProperty("created_at", format.format(new Date()));
        JsonObject author = user.deepCopy();
        author.remove("password");
        status.add("user", author);
        // Twitter fills entities with the hashtags, URLs, user mentions and symbols found in the
        // text; this stub always gives an empty object, so a client reading entities finds no
        // links or mentions even when the text has them.
        status.add("entities", new JsonObject());
        status.add("retweeted_by", new JsonArray());
        status.add("favorited_by", new JsonArray());
        data.getAsJsonArray("statuses").add(status);
        return status;
    }

    private static JsonObject user(String field, String value) {
        for (JsonElement u : data.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get(field).getAsString().equalsIgnoreCase(String.valueOf(value))) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    /** The query, the form body and the OAuth header's parameters, decoded. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        decodeInto(p, ex.getRequestURI().getRawQuery(), "&");
        decodeInto(p, new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), "&");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("OAuth ")) {
            decodeInto(p, auth.substring("OAuth ".length()).replace("\"", ""), ",");
        }
        return p;
    }

    private static void decodeInto(Map<String, String> p, String text, String separator) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split(separator)) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq).trim(), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void error(HttpExchange ex, int status, int code, String message) throws IOException {
        send(ex, status, "application/json", "{\"errors\":[{\"code\":" + code + ",\"message\":\"" + message + "\"}]}");
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", RANDOM.nextInt(256)));
        }
        return sb.toString();
    }

    private static void save() throws IOException {
        Files.write(file.toPath(), GSON.toJson(data).getBytes(StandardCharsets.UTF_8));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
