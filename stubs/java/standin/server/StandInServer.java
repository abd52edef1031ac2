/*
 * Stand-in for the event's back end, which cannot be had here: the A2Z expo service (logins, contacts,
 * password mails, P2P briefcase, push registration, attendee appointments, Buzz, itinerary and expo-plan
 * sync, service sessions, update check), the event database download, the event's files (images, ads.xml,
 * maps, documents, the walking-map PDF), the session rating and Q&A pages, the ChirpE analytics service and
 * the tracking services.
 * It serves them all on localhost with the JDK's HTTP server. Its state (contacts, plans, appointments,
 * devices, ...) lives in state.json of its data folder, which is a copy of stubs/server-data made at start;
 * what the analytics and tracking services and the session pages receive is appended to received.log there.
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

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

public class StandInServer {

    public static final int DEFAULT_PORT = 8034;
    /** The expo service puts a byte order mark before its JSON; the app drops that first character. */
    private static final String BOM = "\uFEFF";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static HttpServer server;
    private static ExecutorService executor;
    private static File dataDir;
    private static JsonObject state;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dir = new File(args.length > 1 ? args[1] : "target/server-data");
        start(port, dir);
        System.out.println("Stand-in back end on http://localhost:" + port + "/, data in " + dir.getAbsolutePath());
    }

    /**
     * Copies the seed (system property standin.seed, default stubs/server-data) into dataDir, builds each
     * hosted event's database from the SQL files (standin.sql, default src/main/sql) and starts serving.
     */
    public static synchronized void start(int port, File dir) throws IOException {
        stop();
        dataDir = dir;
        copyTree(new File(System.getProperty("standin.seed", "stubs/server-data")).toPath(), dir.toPath());
        state = JsonParser.parseString(read(new File(dir, "state.json"))).getAsJsonObject();
        Files.deleteIfExists(new File(dir, "received.log").toPath());
        for (JsonElement event : state.getAsJsonArray("events")) {
            buildEventDb(event.getAsString());
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", StandInServer::handle);
        TwitterApi.register(server, dir);
        SignalRHub.register(server, dir);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            executor.shutdown();
        }
    }

    /** What the analytics and tracking services received, one line each: kind, a tab, the request. */
    public static List<String> received(String kind) throws IOException {
        File log = new File(dataDir, "received.log");
        List<String> lines = new ArrayList<>();
        if (log.exists()) {
            for (String line : Files.readAllLines(log.toPath(), StandardCharsets.UTF_8)) {
                if (line.startsWith(kind + "\t")) {
                    lines.add(line.substring(kind.length() + 1));
                }
            }
        }
        return lines;
    }

    /** The current state of the back end (contacts, itineraries, expo plans, appointments, ...). */
    public static synchronized JsonObject state() {
        return state.deepCopy();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            int expo = path.indexOf("/A2ZExpoService/");
            if (expo >= 0) {
                expoService(ex, segments(path.substring(expo + "/A2ZExpoService/".length())));
            } else if (path.startsWith("/EventDB/")) {
                File db = new File(dataDir, "EventDB/" + path.substring("/EventDB/".length()) + ".sqlite");
                sendFile(ex, db, "application/octet-stream");
            } else if (path.contains("/Analytics/User/")) {
                analyticsService(ex, path.substring(path.indexOf("/Analytics/User/") + "/Analytics/User/".length()));
            } else if (path.endsWith("/analytics/track")) {
                // No mail goes out here: the recipient and the mail's text are appended to
                // received.log under the kind "mail", where received("mail") reads them back, and
                // the call answers 200 with an empty body.
                keep("track", URLDecoder.decode(ex.getRequestURI().getRawQuery().replace("+", "%2B"), "UTF-8"));
                send(ex, 200, "text/plain", "true");
            } else if (path.contains("/TrackingService/")) {
                keep("tracking", path.substring(path.indexOf("/TrackingService/") + "/TrackingService/".length()));
                send(ex, 200, "text/plain", "true");
            } else if (path.endsWith("/Public/MyBriefcase.aspx")) {
                briefcase(ex);
            } else if (path.endsWith("/Public/nz_ALMyShowGuide.aspx")) {
                walkingMap(ex);
            } else if (path.startsWith("/RateSession") || path.startsWith("/SessionQA/")) {
                sessionPage(ex, path.startsWith("/RateSession") ? "rating" : "question");
            } else {
                // The event's files: /mobileinterface/<event>/<name>.png, /ads-host/EventApp/<event>/ads.xml,
                // /maps/... and documents.
                sendFile(ex, new File(dataDir, "files" + path), null);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /** The session rating and Q&A pages: a form, and what is posted to it kept as a "rating" or a "question". */
    private static void sessionPage(HttpExchange ex, String kind) throws IOException {
        String request = ex.getRequestURI().getRawPath() + "?" + ex.getRequestURI().getRawQuery();
        if ("POST".equals(ex.getRequestMethod())) {
            String posted = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            keep(kind, request + "\t" + URLDecoder.decode(posted, "UTF-8"));
            send(ex, 200, "text/html; charset=utf-8", "<html><body><p>Thank you!</p></body></html>");
            return;
        }
        String field = kind.equals("rating")
                ? "<select name=\"rating\"><option>5</option><option>4</option><option>3</option><option>2</option><option>1</option></select>"
                : "<textarea name=\"question\"></textarea>";
        send(ex, 200, "text/html; charset=utf-8", "<html><body><form method=\"post\">" + field
                + "<input type=\"submit\" value=\"Send\"/></form></body></html>");
    }

    private static synchronized void expoService(HttpExchange ex, List<String> s) throws IOException {
        String call = s.get(0);
        JsonElement records;
        switch (call) {
            case "getServiceSessionID":
                records = new JsonPrimitive(newId("serviceSessions"));
                break;
            case "doLoginWithBadgeID": // sid/event/IntegrationName/badge
                records = new JsonPrimitive(login("BadgeID", s.get(4), null));
                break;
            case "doLogin": // sid/null/password/null/email/null/ecode/null/mode
                records = new JsonPrimitive(!"null".equals(s.get(5))
                        ? login("Email", s.get(5), s.get(3)) : login("ECode", s.get(7), null));
                break;
            case "getContactDetails": { // sid/contact
                JsonObject contact = contact("ContactID", s.get(2));
                if (contact == null) {
                    records = new JsonPrimitive("0");
                } else {
                    JsonObject details = contact.deepCopy();
                    details.remove("Password");
                    records = details;
                }
                break;
            }
            case "CreateContact": // sid/email/password/first/last
                if (contact("Email", s.get(2)) != null) {
                    records = new JsonPrimitive("0");
                } else {
                    JsonObject contact = new JsonObject();
                    contact.addProperty("ContactID", newId("contacts"));
                    contact.addProperty("Email", s.get(2));
                    contact.addProperty("Password", s.get(3));
                    contact.addProperty("ContactFName", s.get(4));
                    contact.addProperty("ContactLName", s.get(5));
                    state.getAsJsonArray("contacts").add(contact);
                    records = contact.get("ContactID");
                }
                break;
            case "ForgotPassword": { // sid/email/event: a 200 when the mail went out
                JsonObject contact = contact("Email", s.get(2));
                if (contact == null) {
                    send(ex, 404, "text/plain", "Unknown e-mail");
                    return;
                }
                keep("mail", s.get(2) + "\tYour password for event " + s.get(3) + " is "
                        + contact.get("Password").getAsString());
                send(ex, 200, "text/plain", "");
                return;
            }
            case "getP2PURL": // sid/event/contact
                records = new JsonPrimitive(contact("ContactID", s.get(3)) == null ? "0"
                        : base(ex) + "/Public/MyBriefcase.aspx?ContactID=" + s.get(3) + "&EventID=" + s.get(2));
                break;
            case "registerDeviceForPushNotification": { // sid/dbguid/event/currentEvent/Android/regId
                JsonObject device = new JsonObject();
                device.addProperty("DBGUID", s.get(2));
                device.addProperty("EventID", s.get(3));
                device.addProperty("ChirpEEventID", s.get(4));
                device.addProperty("Platform", s.get(5));
                device.addProperty("RegistrationID", s.get(6));
                state.getAsJsonArray("devices").add(device);
                save();
                send(ex, 200, "application/json; charset=utf-8",
                        "{\"Status\":\"Success\",\"Devices\":" + state.getAsJsonArray("devices").size() + "}");
                return;
            }
            case "getChirpEBuzz": { // sid/event/pageSize/page, newest first
                if (!issued(s.get(1))) {
                    send(ex, 403, "text/plain", "Unknown service session");
                    return;
                }
                JsonArray all = list("buzz", s.get(2));
                int size = Integer.parseInt(s.get(3));
                int from = (Integer.parseInt(s.get(4)) - 1) * size;
                JsonArray page = new JsonArray();
                for (int i = all.size() - 1 - from; i >= 0 && page.size() < size; i--) {
                    page.add(all.get(i));
                }
                records = page;
                break;
            }
            case "getMyRegisteredSessions": // sid/event/0/0/null/null/contact
            case "getMyItinerary":
            case "getMyExpoPlan": {
                String key = call.equals("getMyRegisteredSessions") ? "registered"
                        : call.equals("getMyItinerary") ? "itinerary" : "expoPlan";
                String field = key.equals("expoPlan") ? "BoothID" : "SessionID";
                JsonArray list = new JsonArray();
                for (JsonElement id : list(key, s.get(7))) {
                    JsonObject record = new JsonObject();
                    record.add(field, id);
                    list.add(record);
                }
                records = list;
                break;
            }
            case "addToItinerary": // sid/contact/id1,id2,...
            case "removeFromItinerary":
            case "addToExpoPlan":
            case "removeFromExpoPlan": {
                JsonArray list = list(call.endsWith("Itinerary") ? "itinerary" : "expoPlan", s.get(2));
                for (String id : s.get(3).split(",")) {
                    JsonPrimitive value = new JsonPrimitive(Long.parseLong(id.trim()));
                    list.remove(value);
                    if (call.startsWith("add")) {
                        list.add(value);
                    }
                }
                records = new JsonPrimitive("1");
                break;
            }
            case "getDBVersion": { // sid/event: the version of the event's database on the server
                JsonElement version = state.getAsJsonObject("dbVersions").get(s.get(2));
                records = version == null ? new JsonPrimitive("0") : version;
                break;
            }
            case "GetAttendeeAppointments": { // sid/device/event/contact, read by Retrofit: no BOM
                JsonArray list = new JsonArray();
                for (JsonElement a : list("appointments", s.get(3) + "/" + s.get(4))) {
                    list.add(a);
                }
                send(ex, 200, "application/json; charset=utf-8", envelope(list));
                return;
            }
            case "SaveAttendeeAppointment": { // sid/device/event/contact, body: {"Appointment":{...}}
                JsonObject body = JsonParser.parseString(new String(readAll(ex.getRequestBody()),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject appointment = body.has("Appointment") ? body.getAsJsonObject("Appointment") : body;
                String idKey = idKey(appointment);
                JsonArray all = list("appointments", s.get(3) + "/" + s.get(4));
                if (!appointment.has(idKey) || appointment.get(idKey).getAsLong() == 0) {
                    appointment.addProperty(idKey, Long.parseLong(newId("appointments")));
                }
                for (int i = all.size() - 1; i >= 0; i--) {
                    if (all.get(i).getAsJsonObject().get(idKey).getAsLong() == appointment.get(idKey).getAsLong()) {
                        all.remove(i);
                    }
                }
                appointment.addProperty("Synced", true);
                all.add(appointment);
                save();
                send(ex, 200, "application/json; charset=utf-8", envelope(appointment));
                return;
            }
            default:
                send(ex, 404, "text/plain", "No such call: " + call);
                return;
        }
        save();
        send(ex, 200, "application/json; charset=utf-8", BOM + envelope(records));
    }

    /** Whether the service session id was handed out by getServiceSessionID. */
    private static boolean issued(String sid) {
        try {
            long id = Long.parseLong(sid);
            return id > 0 && id <= state.getAsJsonObject("counters").get("serviceSessions").getAsLong();
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The organiser sends a Buzz message: it joins the event's Buzz list and goes as a push message to each
     * device registered for the event. Returns the push messages handed to the push service, one per device:
     * {"to": registration id, "data": {"title": message, "eventId": event}}.
     */
    public static synchronized JsonArray sendBuzz(String eventId, String title, String sender, String message)
            throws IOException {
        JsonObject buzz = new JsonObject();
        buzz.addProperty("Title", title);
        buzz.addProperty("Sender", sender);
        buzz.addProperty("Message", message);
        list("buzz", eventId).add(buzz);
        JsonArray pushes = new JsonArray();
        // The push messages are only built and returned to the caller; no push service is
        // contacted, so registered devices receive nothing unless the caller delivers them.
        for (JsonElement d : state.getAsJsonArray("devices")) {
            JsonObject device = d.getAsJsonObject();
            if (eventId.equals(device.get("ChirpEEventID").getAsString())) {
                JsonObject data = new JsonObject();
                data.addProperty("title", message);
                data.addProperty("eventId", eventId);
                JsonObject push = new JsonObject();
                push.add("to", device.get("RegistrationID"));
                push.add("data", data);
                pushes.add(push);
            }
        }
        save();
        return pushes;
    }

    /** The ContactID of the contact whose field matches, and whose password matches when one is given; else "0". */
    private static String login(String field, String value, String password) {
        JsonObject contact = contact(field, value);
        if (contact == null || (password != null && !password.equals(contact.get("Password").getAsString()))) {
            return "0";
        }
        return contact.get("ContactID").getAsString();
    }

    private static JsonObject contact(String field, String value) {
        for (JsonElement c : state.getAsJsonArray("contacts")) {
            JsonElement v = c.getAsJsonObject().get(field);
            if (v != null && v.getAsString().equalsIgnoreCase(value)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /** The list stored under state[key][owner], created when missing. */
    private static JsonArray list(String key, String owner) {
        JsonObject lists = state.getAsJsonObject(key);
        if (!lists.has(owner)) {
            lists.add(owner, new JsonArray());
        }
        return lists.getAsJsonArray(owner);
    }

    /** The next number of the named counter. */
    private static String newId(String counter) {
        JsonObject counters = state.getAsJsonObject("counters");
        long next = counters.get(counter).getAsLong() + 1;
        counters.addProperty(counter, next);
        return String.valueOf(next);
    }

    private static String idKey(JsonObject appointment) {
        for (String key : appointment.keySet()) {
            if (key.equalsIgnoreCase("ID")) {
                return key;
            }
        }
        return "ID";
    }

    private static synchronized void analyticsService(HttpExchange ex, String call) throws IOException {
        String id;
        if (call.startsWith("GetID/")) {
            String device = call.substring("GetID/".length());
            JsonObject users = state.getAsJsonObject("analyticsUsers");
            if (!users.has(device)) {
                users.addProperty(device, newId("analyticsUsers"));
            }
            id = users.get(device).getAsString();
            keep("userid", device + "\t" + id);
        } else if (call.equals("GetSessionID")) {
            id = newId("analyticsSessions");
            keep("sessionid", ex.getRequestURI().getRawQuery() + "\t" + id);
        } else {
            send(ex, 404, "text/plain", "No such call");
            return;
        }
        save();
        send(ex, 200, "text/plain", id);
    }

    /** The P2P page: the contact's itinerary and expo plan. */
    private static synchronized void briefcase(HttpExchange ex) throws IOException {
        String contactId = param(ex, "ContactID");
        JsonObject contact = contact("ContactID", contactId);
        if (contact == null) {
            send(ex, 404, "text/html", "<html><body>Unknown contact</body></html>");
            return;
        }
        send(ex, 200, "text/html; charset=utf-8", "<html><body><h1>Briefcase of "
                + contact.get("ContactFName").getAsString() + " " + contact.get("ContactLName").getAsString()
                + "</h1><p>Sessions: " + list("itinerary", contactId) + "</p><p>Booths: "
                + list("expoPlan", contactId) + "</p></body></html>");
    }

    /**
     * The walking map: a PDF page that lists the contact's expo-plan booths (label and exhibitor, in booth
     * order), read from the hosted events' databases.
     */
    private static synchronized void walkingMap(HttpExchange ex) throws IOException {
        String contactId = param(ex, "ContactID");
        JsonObject contact = contact("ContactID", contactId);
        if (contact == null) {
            send(ex, 404, "text/plain", "Unknown contact");
            return;
        }
        JsonArray plan = list("expoPlan", contactId);
        List<String> booths = new ArrayList<>();
        for (JsonElement event : state.getAsJsonArray("events")) {
            String rows = sqlite(new File(dataDir, "EventDB/" + event.getAsString() + ".sqlite"), (".mode tabs\n"
                    + "SELECT BoothID, BoothLabel, ExhibitorName FROM Booth JOIN Exhibitor USING (BoothID)"
                    + " ORDER BY BoothLabel;\n").getBytes(StandardCharsets.UTF_8));
            for (String row : rows.split("\n")) {
                String[] cols = row.split("\t", 3);
                if (cols.length == 3 && plan.contains(new JsonPrimitive(Long.parseLong(cols[0])))) {
                    booths.add(cols[1] + "   " + cols[2]);
                }
            }
        }
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.LETTER);
            doc.addPage(page);
            try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
                text.beginText();
                text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD), 16);
                text.setLeading(20);
                text.newLineAtOffset(72, 720);
                text.showText("My Show Guide: " + contact.get("ContactFName").getAsString() + " "
                        + contact.get("ContactLName").getAsString());
                text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                for (String booth : booths) {
                    text.newLine();
                    text.showText(booth);
                }
                text.endText();
            }
            doc.save(pdf);
        }
        send(ex, 200, "application/pdf", pdf.toByteArray());
    }

    /** The value of the named query parameter, or "" when the request has none. */
    private static String param(HttpExchange ex, String name) {
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }

    private static String envelope(JsonElement records) {
        JsonObject data = new JsonObject();
        data.add("Records", records);
        JsonObject root = new JsonObject();
        root.add("Data", data);
        JsonObject envelope = new JsonObject();
        envelope.add("a2zRootNode", root);
        return envelope.toString();
    }

    private static String base(HttpExchange ex) {
        return "http://localhost:" + server.getAddress().getPort();
    }

    private static void buildEventDb(String eventId) throws IOException {
        File[] sql = new File(System.getProperty("standin.sql", "src/main/sql")).listFiles((d, n) -> n.endsWith(".sql"));
        if (sql == null) {
            return;
        }
        Arrays.sort(sql);
        File db = new File(dataDir, "EventDB/" + eventId + ".sqlite");
        db.getParentFile().mkdirs();
        Files.deleteIfExists(db.toPath());
        ByteArrayOutputStream script = new ByteArrayOutputStream();
        for (File f : sql) {
            script.write(Files.readAllBytes(f.toPath()));
            script.write('\n');
        }
        sqlite(db, script.toByteArray());
    }

    /** Runs the script with the sqlite3 tool on the database and returns what it printed. */
    private static String sqlite(File db, byte[] script) throws IOException {
        Process p = new ProcessBuilder("sqlite3", db.getPath()).redirectErrorStream(true).start();
        try (OutputStream in = p.getOutputStream()) {
            in.write(script);
        }
        String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
        try {
            if (p.waitFor() != 0) {
                throw new IOException("sqlite3 failed: " + out);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return out;
    }

    private static void keep(String kind, String line) throws IOException {
        synchronized (StandInServer.class) {
            Files.write(new File(dataDir, "received.log").toPath(),
                    (kind + "\t" + line + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
    }

    private static void save() throws IOException {
        Files.write(new File(dataDir, "state.json").toPath(), GSON.toJson(state).getBytes(StandardCharsets.UTF_8));
    }

    private static List<String> segments(String path) {
        return Arrays.asList(path.split("/", -1));
    }

    private static void sendFile(HttpExchange ex, File f, String type) throws IOException {
        if (!f.isFile()) {
            send(ex, 404, "text/plain", "Not found");
            return;
        }
        if (type == null) {
            String n = f.getName();
            type = n.endsWith(".png") ? "image/png" : n.endsWith(".svg") ? "image/svg+xml"
                    : n.endsWith(".xml") ? "text/xml" : n.endsWith(".html") ? "text/html"
                    : n.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        }
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
