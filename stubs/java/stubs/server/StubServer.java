/*
 * Stand-in for the app's backend server (the real "api/…" web service behind Globals.SERVER_URL, which is not
 * part of this project). It runs on this machine with the JDK's com.sun.net.httpserver and keeps everything in
 * memory: the users, places, questions and notifications come from seed.json beside this file (the services' icons
 * from icons/ beside it, served at icons/NAME.png); what the app sends
 * (registrations, logins, submissions, resolutions, profile changes, claims, "I am home", contact messages) is
 * checked and stored, and later replies are built from it. Passwords the real server would send by SMS are printed
 * to this server's log instead.
 *
 * Start, from the project's root:  java -cp ~/.m2/repository/com/google/code/gson/gson/2.8.6/gson-2.8.6.jar \
 *             stubs/java/stubs/server/StubServer.java [port] [seed.json]
 * Tests:  StubServer s = new StubServer(8089); s.start(); … s.stop();
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Pattern;

public class StubServer {

    public static final int DEFAULT_PORT = 8089;
    /** Where the seed data lies, from the project's root (the Maven base dir, and the tests' working dir). */
    public static final String SEED_PATH = "stubs/java/stubs/server/seed.json";

    // JSON names of the user the app stores (UserMainObject.data) and of the keys requests carry.
    static final String USER_ID = "user_id", TOKEN = "mobile_access_token", ROLE_TYPE = "role_type",
            ROLE_NAME = "role_name", USER_NAME = "user_name", FULL_NAME = "u_name", DISTRICT = "district_id",
            TOWN = "town_id", PROVINCE = "province_id", PROFILE_STATUS = "profile_status", I_AM_HOME = "i_am_home",
            PROFILE = "profile_infos";
    static final String[] USER_ID_KEYS = {"u_id", "user_idFk", "user_id"};
    static final String ERR_SESSION = "422", ERR_INPUT = "400", ERR_AUTH = "401", ERR_TAKEN = "409",
            ERR_UNKNOWN = "404";

    static final Pattern CNIC = Pattern.compile("\\d{5}-\\d{7}-\\d"), PHONE = Pattern.compile("\\d{4}-\\d{7}"),
            EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    static final String[] YES_WORDS = {"yes", "ہاں", "جی ہاں", "true"}, NO_WORDS = {"no", "نہیں", "جی نہیں", "false"};
    // JSON names of a question (QuestionObject) that the server reads.
    static final String Q_ID = "question_id", Q_RIGHT = "right_answer";

    private final int port;
    private final Path seedFile;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Function<JsonObject, JsonObject>> routes = new LinkedHashMap<>();
    private HttpServer http;
    private Path pictureDir;
    private Path iconDir;                                               // icons/ beside the seed file

    // State: seed data plus everything the app sent.
    private JsonObject seed;
    private final List<JsonObject> users = new ArrayList<>();          // the stored user (reply "data")
    private final Map<Integer, String> passwords = new HashMap<>();
    private final Map<Integer, String> fcmTokens = new HashMap<>();
    private final List<JsonObject> visits = new ArrayList<>();         // submitted activities
    private final List<JsonObject> resolutions = new ArrayList<>();
    private final List<JsonObject> claims = new ArrayList<>();
    private final List<JsonObject> homeReports = new ArrayList<>();
    private final List<JsonObject> contactMessages = new ArrayList<>();
    private final List<JsonObject> notifications = new ArrayList<>();
    private final Map<String, JsonObject> lastRequests = new HashMap<>();   // route -> last body it got
    private int nextVisitId = 1, nextNotificationId = 1;

    public StubServer() {
        this(DEFAULT_PORT);
    }

    public StubServer(int port) {
        this(port, null);
    }

    public StubServer(int port, Path seedFile) {
        this.port = port;
        this.seedFile = seedFile;
        routes.put("login", this::login);
        routes.put("updateFcmToken", this::updateFcmToken);
        routes.put("adminInfo", this::adminInfo);
        routes.put("registration", this::registration);
        routes.put("resendPassword", this::resendPassword);
        routes.put("syncDataMobile", this::syncDataMobile);
        routes.put("syncDataResolverMobile", this::syncDataResolverMobile);
        routes.put("logout", this::logout);
        routes.put("postMobileActivities", this::postMobileActivities);
        routes.put("postMobileResolverActivities", this::postMobileResolverActivities);
        routes.put("updateUserInfo", this::updateUserInfo);
        routes.put("cnicClaim", this::cnicClaim);
        routes.put("postIAmHome", this::postIAmHome);
        routes.put("getContactUs", this::getContactUs);
        routes.put("postContactUs", this::postContactUs);
        routes.put("changePassword", this::changePassword);
        routes.put("placeVisitHistory", this::placeVisitHistory);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer server = new StubServer(port, args.length > 1 ? Paths.get(args[1]) : null);
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    }

    // ---------------------------------------------------------------- lifecycle

    public synchronized void start() throws IOException {
        if (http != null) {
            return;
        }
        loadSeed();
        pictureDir = Files.createTempDirectory("stub-server-pictures");
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/api/", this::handleApi);
        http.createContext("/pictures/", ex -> handleFile(ex, "/pictures/", pictureDir));
        http.createContext("/icons/", ex -> handleFile(ex, "/icons/", iconDir));
        http.createContext("/volunteer/", this::handleVolunteer);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        log("listening on http://localhost:" + getPort() + "/ with " + users.size() + " users");
    }

    public synchronized void stop() {
        if (http == null) {
            return;
        }
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
        http = null;
        log("stopped");
    }

    public int getPort() {
        return http != null ? http.getAddress().getPort() : port;
    }

    public String baseUrl() {
        return "http://localhost:" + getPort() + "/";
    }

    /** The password a user holds now (tests read it where the real server would have sent an SMS). */
    public synchronized String passwordOf(String username) {
        JsonObject user = findUser(USER_NAME, username);
        return user == null ? null : passwords.get(user.get(USER_ID).getAsInt());
    }

    /** The last body the app posted to api/ROUTE, or null (tests check what a screen sent). */
    public synchronized JsonObject lastRequest(String route) {
        JsonObject body = lastRequests.get(route);
        return body == null ? null : body.deepCopy();
    }

    private void loadSeed() throws IOException {
        String text = null;
        List<Path> candidates = new ArrayList<>();
        if (seedFile != null) {
            candidates.add(seedFile);
        }
        if (System.getProperty("stub.seed") != null) {
            candidates.add(Paths.get(System.getProperty("stub.seed")));
        }
        candidates.add(Paths.get(SEED_PATH));
        candidates.add(Paths.get("seed.json"));
        try {   // from target/classes (or the build dir's classes) back to the project's stubs folder
            Path classes = Paths.get(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (Path p = classes; p != null; p = p.getParent()) {
                candidates.add(p.resolve(SEED_PATH));
            }
        } catch (Exception ignored) {
            // no code source (e.g. run from source): the other candidates remain
        }
        for (Path p : candidates) {
            if (Files.isRegularFile(p)) {
                text = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
                iconDir = p.toAbsolutePath().getParent().resolve("icons");
                break;
            }
        }
        if (text == null) {
            try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
                if (in != null) {
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        if (text == null) {
            throw new IOException("seed.json not found (looked at " + candidates + ")");
        }
        seed = JsonParser.parseString(text).getAsJsonObject();
        for (java.util.Collection<?> c : List.of(users, visits, resolutions, claims, homeReports, contactMessages,
                notifications)) {
            c.clear();                                  // every start begins from the seed alone
        }
        passwords.clear();
        fcmTokens.clear();
        nextVisitId = 1;
        nextNotificationId = 1;
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject entry = e.getAsJsonObject();
            JsonObject user = entry.getAsJsonObject("data").deepCopy();
            user.addProperty(TOKEN, "");
            users.add(user);
            passwords.put(user.get(USER_ID).getAsInt(), entry.get("password").getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("visits")) {
            JsonObject v = e.getAsJsonObject().deepCopy();
            nextVisitId = Math.max(nextVisitId, v.get("visit_id").getAsInt() + 1);
            visits.add(v);
        }
        for (JsonElement e : seed.getAsJsonArray("resolutions")) {
            resolutions.add(e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : seed.getAsJsonArray("notifications")) {
            notifications.add(e.getAsJsonObject().deepCopy());
            nextNotificationId = Math.max(nextNotificationId, e.getAsJsonObject().get("n_id").getAsInt() + 1);
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handleApi(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/api/".length());
        JsonObject reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject request = parseBody(body, ex.getRequestURI().getRawQuery());
            String basic = ex.getRequestHeaders().getFirst("Authorization");
            if (basic != null && basic.startsWith("Basic ") && !request.has("username")) {   // getWithCredentials
                String pair = new String(Base64.getDecoder().decode(basic.substring(6).trim()), StandardCharsets.UTF_8);
                request.addProperty("username", pair.substring(0, Math.max(pair.indexOf(':'), 0)));
                request.addProperty("password", pair.substring(pair.indexOf(':') + 1));
            }
            Function<JsonObject, JsonObject> route = routes.get(name);
            if (route == null) {
                send(ex, 404, "<html><body>No such endpoint: " + name + "</body></html>", "text/html");
                return;
            }
            synchronized (this) {
                lastRequests.put(name, request.deepCopy());
                reply = route.apply(request);
            }
            log(name + " " + abbreviate(request) + " -> " + abbreviate(reply));
        } catch (RuntimeException e) {
            log(name + " failed: " + e);
            reply = fail(ERR_INPUT, "The request could not be read: " + e.getMessage());
        }
        send(ex, 200, gson.toJson(reply), "application/json; charset=utf-8");
    }

    /** A JSON body; a form body or query string (name=value&…) is read too. */
    private JsonObject parseBody(String body, String query) {
        String text = body.trim();
        if (text.startsWith("{")) {
            return JsonParser.parseString(text).getAsJsonObject();
        }
        JsonObject form = new JsonObject();
        for (String source : new String[]{text, query}) {
            if (source == null || source.isEmpty()) {
                continue;
            }
            for (String pair : source.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return form;
    }

    /** A stored picture (pictures/) or a service's icon (icons/). */
    private void handleFile(HttpExchange ex, String prefix, Path dir) throws IOException {
        String file = ex.getRequestURI().getPath().substring(prefix.length());
        Path p = dir == null ? null : dir.resolve(file).normalize();
        if (p == null || !p.startsWith(dir) || !Files.isRegularFile(p)) {
            send(ex, 404, "no such picture", "text/plain");
            return;
        }
        byte[] bytes = Files.readAllBytes(p);
        ex.getResponseHeaders().set("Content-Type", file.endsWith(".png") ? "image/png" : "image/jpeg");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The page the ID card's QR code opens (Globals.QRCodeLink() + user id): who the volunteer is. */
    private void handleVolunteer(HttpExchange ex) throws IOException {
        String id = URLDecoder.decode(ex.getRequestURI().getPath().substring("/volunteer/".length()), StandardCharsets.UTF_8);
        JsonObject user;
        synchronized (this) {
            user = id.isEmpty() ? null : findUser(USER_ID, id);
            user = user == null ? null : user.deepCopy();
        }
        if (user == null) {
            send(ex, 404, "<html><body><h3>No volunteer with id " + escape(id) + "</h3></body></html>", "text/html");
            return;
        }
        JsonObject profile = user.getAsJsonObject(PROFILE);
        JsonObject district = byId(seedArray("districts"), "id", intOf(user, DISTRICT, -1));
        String verified = str(profile, "profile_verification_date");
        send(ex, 200, "<html><body><h3>" + escape(str(user, FULL_NAME)) + "</h3><p>Role: " + escape(str(user, ROLE_NAME))
                + "</p><p>ID: " + escape(str(profile, "user_brt_number")) + "</p><p>District: "
                + escape(district == null ? "" : str(district, "district_name")) + "</p><p>"
                + (verified.isEmpty() ? "Not verified yet" : "Verified on " + escape(verified)) + "</p></body></html>",
                "text/html; charset=utf-8");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange ex, int status, String text, String type) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void log(String text) {
        System.out.println("[stub-server] " + text);
    }

    private static String abbreviate(JsonObject o) {
        String s = o.toString().replaceAll("\"([A-Za-z0-9+/=]{80})[A-Za-z0-9+/=]+\"", "\"$1…\"");
        return s.length() > 400 ? s.substring(0, 400) + "…" : s;
    }

    // ---------------------------------------------------------------- replies and checks

    private static JsonObject ok(String message, JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        r.addProperty("status", true);
        r.addProperty("message", message);
        r.addProperty("error_code", "0");
        if (data != null) {
            r.add("data", data);
        }
        return r;
    }

    private static JsonObject fail(String code, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("success", false);
        r.addProperty("status", false);
        r.addProperty("message", message);
        r.addProperty("error_code", code);
        return r;
    }

    /** Thrown by the checks; becomes the failure reply. */
    static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final JsonObject reply;

        Refused(String code, String message) {
            super(message);
            reply = fail(code, message);
        }
    }

    private JsonObject guarded(JsonObject req, Function<JsonObject, JsonObject> work) {
        try {
            return work.apply(req);
        } catch (Refused r) {
            return r.reply;
        }
    }

    /** The user the request's token belongs to; a missing, ended or foreign token is refused with 422. */
    private JsonObject auth(JsonObject req) {
        String token = str(req, TOKEN);
        JsonObject user = token.isEmpty() ? null : findUser(TOKEN, token);
        if (user == null) {
            throw new Refused(ERR_SESSION, "Your session has ended. Please log in again.");
        }
        for (String key : USER_ID_KEYS) {
            if (req.has(key) && !str(req, key).isEmpty() && !str(req, key).equals(str(user, USER_ID))) {
                throw new Refused(ERR_SESSION, "Your session does not belong to this user. Please log in again.");
            }
        }
        return user;
    }

    private JsonObject findUser(String key, String value) {
        for (JsonObject u : users) {
            if (value != null && !value.isEmpty() && value.equalsIgnoreCase(str(u, key))) {
                return u;
            }
        }
        return null;
    }

    private JsonObject findUserByCnic(String cnic) {
        for (JsonObject u : users) {
            if (cnic.equals(str(u.getAsJsonObject(PROFILE), "user_cnic"))) {
                return u;
            }
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    static String required(JsonObject o, String key, String label) {
        String v = str(o, key);
        if (v.isEmpty() || v.equals("null")) {
            throw new Refused(ERR_INPUT, label + " is required.");
        }
        return v;
    }

    static int intOf(JsonObject o, String key, int fallback) {
        try {
            return Integer.parseInt(str(o, key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static Double doubleOf(JsonObject o, String key) {
        try {
            return Double.valueOf(str(o, key));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static void matches(String value, Pattern p, String label) {
        if (!p.matcher(value).matches()) {
            throw new Refused(ERR_INPUT, label + " is not valid.");
        }
    }

    /** A latitude/longitude pair if both are sent; a pair out of range is refused. */
    static void checkLocation(JsonObject req, String latKey, String lngKey, boolean needed) {
        Double lat = doubleOf(req, latKey), lng = doubleOf(req, lngKey);
        if (lat == null || lng == null) {
            if (needed) {
                throw new Refused(ERR_INPUT, "The location is required.");
            }
            return;
        }
        if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
            throw new Refused(ERR_INPUT, "The location is not valid.");
        }
    }

    static void checkDate(String value, String pattern, String label) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setLenient(false);
        try {
            f.parse(value);
        } catch (ParseException e) {
            throw new Refused(ERR_INPUT, label + " is not a valid date (" + pattern + ").");
        }
    }

    static JsonObject byId(JsonArray list, String key, int id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().has(key) && intOf(e.getAsJsonObject(), key, Integer.MIN_VALUE) == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private String newToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private String newPassword() {
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** Stores a Base64 picture as a file served under /pictures/ and gives its URL; "" when none was sent. */
    private String savePicture(String base64, String name) {
        if (base64 == null || base64.isEmpty() || base64.equals("null")) {
            return "";
        }
        String data = base64.contains(",") && base64.startsWith("data:") ? base64.substring(base64.indexOf(',') + 1)
                : base64;
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            throw new Refused(ERR_INPUT, "The picture is not valid Base64.");
        }
        if (bytes.length == 0) {
            throw new Refused(ERR_INPUT, "The picture is empty.");
        }
        boolean png = bytes.length > 4 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P';
        String file = name + (png ? ".png" : ".jpg");
        try {
            Files.write(pictureDir.resolve(file), bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return baseUrl() + "pictures/" + file;
    }

    // ---------------------------------------------------------------- seed look-ups

    private JsonArray seedArray(String key) {
        return seed.has(key) ? seed.getAsJsonArray(key) : new JsonArray();
    }

    private JsonObject service(int id) {
        return byId(seedArray("services"), "service", id);
    }

    private JsonObject serviceByName(String name) {
        for (JsonElement e : seedArray("services")) {
            if (str(e.getAsJsonObject(), "serviceName").equalsIgnoreCase(name)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The place list spec (seed "places") of a service: {service, id, name, area, area_type, items[]}. */
    private Map.Entry<String, JsonObject> placeSpec(int serviceId) {
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("places").entrySet()) {
            if (e.getValue().getAsJsonObject().get("service").getAsInt() == serviceId) {
                return Map.entry(e.getKey(), e.getValue().getAsJsonObject());
            }
        }
        return null;
    }

    private List<Integer> townIdsOf(int districtId) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement e : seedArray("towns")) {
            if (e.getAsJsonObject().get("town_district_id").getAsInt() == districtId) {
                ids.add(e.getAsJsonObject().get("town_id").getAsInt());
            }
        }
        return ids;
    }

    private List<Integer> ucIdsOf(List<Integer> townIds) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement e : seedArray("ucs")) {
            if (townIds.contains(e.getAsJsonObject().get("town_id").getAsInt())) {
                ids.add(e.getAsJsonObject().get("uc_id").getAsInt());
            }
        }
        return ids;
    }

    private JsonArray filter(JsonArray list, String key, List<Integer> allowed) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            if (allowed.contains(intOf(e.getAsJsonObject(), key, -1))) {
                out.add(e.deepCopy());
            }
        }
        return out;
    }

    /** "yes", "no" or null for an answer text (English or Urdu, as the app's yes/no strings send it). */
    private static String yesNo(String answer) {
        for (String w : YES_WORDS) {
            if (w.equalsIgnoreCase(answer.trim())) {
                return "yes";
            }
        }
        for (String w : NO_WORDS) {
            if (w.equalsIgnoreCase(answer.trim())) {
                return "no";
            }
        }
        return null;
    }

    /** An answer is a violation when its yes/no differs from the question's right answer, or an action was taken. */
    private boolean isViolation(JsonObject answer) {
        if (!str(answer, "action").isEmpty()) {
            return true;
        }
        String given = yesNo(str(answer, "given_answer"));
        if (given == null) {
            return false;
        }
        JsonObject q = byId(seedArray("questions"), Q_ID, intOf(answer, "question_id", -1));
        String right = q == null ? "yes" : yesNo(str(q, Q_RIGHT));
        return right != null && !right.equals(given);
    }

    // ---------------------------------------------------------------- routes: account

    private JsonObject login(JsonObject req) {
        return guarded(req, r -> {
            String username = required(r, "username", "The username");
            String password = required(r, "password", "The password");
            JsonObject user = findUser(USER_NAME, username);
            if (user == null || !password.equals(passwords.get(user.get(USER_ID).getAsInt()))) {
                return fail(ERR_AUTH, "The username or password is incorrect.");
            }
            user.addProperty(TOKEN, newToken());      // a new login ends the session before it
            log("login: " + username + " has token " + str(user, TOKEN));
            return ok("Login successful.", user.deepCopy());
        });
    }

    private JsonObject logout(JsonObject req) {
        return guarded(req, r -> {
            JsonObject user = auth(r);
            user.addProperty(TOKEN, "");
            return ok("You have been logged out.", null);
        });
    }

    private JsonObject updateFcmToken(JsonObject req) {
        return guarded(req, r -> {
            JsonObject user = auth(r);
            String fcm = str(r, "fcm_token");             // blank while the phone has none yet
            fcmTokens.put(user.get(USER_ID).getAsInt(), fcm);
            return ok(fcm.isEmpty() ? "No notification token was sent." : "The notification token was updated.", null);
        });
    }

    private JsonObject adminInfo(JsonObject req) {
        JsonObject data = new JsonObject();
        data.add("provinces", seedArray("provinces").deepCopy());
        data.add("districts", seedArray("districts").deepCopy());
        JsonArray towns = new JsonArray();                      // TownModel: towns with their district and province
        for (JsonElement e : seedArray("towns")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject d = byId(seedArray("districts"), "id", t.get("town_district_id").getAsInt());
            JsonObject m = new JsonObject();
            m.addProperty("town_id", t.get("town_id").getAsInt());
            m.addProperty("town_name", str(t, "town_name"));
            m.addProperty("district_idFk", t.get("town_district_id").getAsInt());
            m.addProperty("district_name", d == null ? "" : str(d, "district_name"));
            m.addProperty("province_idFk", d == null ? 0 : intOf(d, "province_idFk", 0));
            m.addProperty("town_is_active", "1");
            towns.add(m);
        }
        data.add("towns", towns);
        data.add("genders", seedArray("genders").deepCopy());
        data.add("occupations", seedArray("occupations").deepCopy());
        return ok("Master data.", data);
    }

    private JsonObject registration(JsonObject req) {
        return guarded(req, r -> {
            String fullName = required(r, "full_name", "The full name");
            String username = required(r, "username", "The username");
            if (username.length() < 8) {
                throw new Refused(ERR_INPUT, "The username must have at least 8 characters.");
            }
            String mobile = required(r, "mobile", "The mobile number");
            matches(mobile, PHONE, "The mobile number");
            String cnic = required(r, "cnic", "The CNIC");
            matches(cnic, CNIC, "The CNIC");
            int provinceId = intOf(r, "province_id", -1), districtId = intOf(r, "district_id", -1),
                    townId = intOf(r, "town_id", -1);
            JsonObject district = byId(seedArray("districts"), "id", districtId);
            JsonObject town = byId(seedArray("towns"), "town_id", townId);
            if (byId(seedArray("provinces"), "province_id", provinceId) == null || district == null
                    || intOf(district, "province_idFk", -1) != provinceId) {
                throw new Refused(ERR_INPUT, "Please choose a province and a district of it.");
            }
            if (town == null || town.get("town_district_id").getAsInt() != districtId) {
                throw new Refused(ERR_INPUT, "Please choose a town of the chosen district.");
            }
            int genderId = intOf(r, "gender_id", -1), occupationId = intOf(r, "occupation_id", -1);
            if (byId(seedArray("genders"), "id", genderId) == null) {
                throw new Refused(ERR_INPUT, "Please choose a gender.");
            }
            if (byId(seedArray("occupations"), "id", occupationId) == null) {
                throw new Refused(ERR_INPUT, "Please choose an occupation.");
            }
            String dob = required(r, "dob", "The date of birth");
            checkDate(dob, "yyyy-MM-dd", "The date of birth");
            if (findUser(USER_NAME, username) != null) {
                throw new Refused(ERR_TAKEN, "The username " + username + " is already taken.");
            }
            if (findUserByCnic(cnic) != null) {
                throw new Refused(ERR_TAKEN, "The CNIC " + cnic + " is already registered.");
            }
            int id = 1;
            for (JsonObject u : users) {
                id = Math.max(id, u.get(USER_ID).getAsInt() + 1);
            }
            JsonObject user = new JsonObject();
            user.addProperty(USER_ID, id);
            user.addProperty(USER_NAME, username);
            user.addProperty(FULL_NAME, fullName);
            user.addProperty(ROLE_TYPE, str(seed, "default_role"));
            user.addProperty(ROLE_NAME, str(seed, "default_role"));
            user.addProperty(TOKEN, "");
            user.addProperty(PROVINCE, provinceId);
            user.addProperty(DISTRICT, districtId);
            user.addProperty(TOWN, townId);
            user.addProperty(PROFILE_STATUS, 0);
            user.addProperty(I_AM_HOME, 0);
            JsonObject profile = new JsonObject();
            profile.addProperty("user_cnic", cnic);
            profile.addProperty("user_phone", mobile);
            profile.addProperty("user_occupation_id", String.valueOf(occupationId));
            profile.addProperty("user_gender_id", String.valueOf(genderId));
            profile.addProperty("user_address", str(r, "address"));
            profile.addProperty("user_father_name", str(r, "father_name"));
            profile.addProperty("user_dob", dob);
            profile.addProperty("user_picture", "");
            profile.addProperty("user_brt_number", String.format(Locale.US, "TF-%06d", id));
            profile.addProperty("dcm_name", "");
            profile.addProperty("profile_verification_date", "");
            for (String k : new String[]{"na_seat", "pp_seat", "union_council", "census_block", "ward",
                    "police_station"}) {
                profile.addProperty(k, str(r, k));
            }
            user.add(PROFILE, profile);
            users.add(user);
            String password = newPassword();
            passwords.put(id, password);
            log("SMS to " + mobile + ": your password for " + username + " is " + password);
            return ok("Registration successful. Your password has been sent to " + mobile + " by SMS.", null);
        });
    }

    private JsonObject resendPassword(JsonObject req) {
        return guarded(req, r -> {
            String username = required(r, "txt_username", "The username");
            JsonObject user = findUser(USER_NAME, username);
            if (user == null) {
                return fail(ERR_UNKNOWN, "No user is registered with the username " + username + ".");
            }
            String password = newPassword();
            int id = user.get(USER_ID).getAsInt();
            passwords.put(id, password);
            user.addProperty(TOKEN, "");                 // the old password's session ends
            String phone = str(user.getAsJsonObject(PROFILE), "user_phone");
            boolean forgot = str(r, "request_type").toLowerCase(Locale.ROOT).contains("forgot");
            log("SMS to " + phone + " (" + (forgot ? "forgot password" : "resend code") + "): your password for "
                    + username + " is " + password);
            return ok((forgot ? "A new password" : "Your code") + " has been sent to " + phone + " by SMS.", null);
        });
    }

    private JsonObject changePassword(JsonObject req) {
        return guarded(req, r -> {
            JsonObject user = auth(r);
            String old = required(r, "old_password", "The old password");
            String fresh = required(r, "new_password", "The new password");
            int id = user.get(USER_ID).getAsInt();
            if (!old.equals(passwords.get(id))) {
                return fail(ERR_AUTH, "The old password is incorrect.");
            }
            if (fresh.length() < 6) {
                return fail(ERR_INPUT, "The new password must have at least 6 characters.");
            }
            if (r.has("confirm_password") && !fresh.equals(str(r, "confirm_password"))) {
                return fail(ERR_INPUT, "The new passwords do not match.");
            }
            passwords.put(id, fresh);
            return ok("Your password has been changed.", null);
        });
    }

    private JsonObject updateUserInfo(JsonObject req) {
        return guarded(req, r -> {
            JsonObject user = auth(r);
            String cnic = required(r, "user_cnic", "The CNIC");
            matches(cnic, CNIC, "The CNIC");
            String phone = required(r, "user_phone", "The phone number");
            matches(phone, PHONE, "The phone number");
            int occupationId = intOf(r, "user_occupation_id", -1), genderId = intOf(r, "user_gender_id", -1);
            if (byId(seedArray("occupations"), "id", occupationId) == null) {
                throw new Refused(ERR_INPUT, "Please choose an occupation.");
            }
            if (byId(seedArray("genders"), "id", genderId) == null) {
                throw new Refused(ERR_INPUT, "Please choose a gender.");
            }
            String address = required(r, "user_address", "The address");
            JsonObject holder = findUserByCnic(cnic);
            if (holder != null && holder != user) {
                return fail(ERR_TAKEN, "The CNIC " + cnic + " is already registered with another user.");
            }
            JsonObject profile = user.getAsJsonObject(PROFILE);
            String picture = savePicture(str(r, "user_picture"), "user_" + str(user, USER_ID) + "_" + nextVisitId++);
            if (!picture.isEmpty()) {
                profile.addProperty("user_picture", picture);
            }
            profile.addProperty("user_cnic", cnic);
            profile.addProperty("user_phone", phone);
            profile.addProperty("user_occupation_id", String.valueOf(occupationId));
            profile.addProperty("user_gender_id", String.valueOf(genderId));
            profile.addProperty("user_address", address);
            return ok("Your profile has been updated.", user.deepCopy());
        });
    }

    private JsonObject cnicClaim(JsonObject req) {
        return guarded(req, r -> {
            JsonObject user = auth(r);
            String cnic = required(r, "user_cnic", "The CNIC");
            matches(cnic, CNIC, "The CNIC");
            String phone = required(r, "user_phone", "The phone number");
            matches(phone, PHONE, "The phone number");
            String email = str(r, "user_email");
            if (!email.isEmpty()) {
                matches(email, EMAIL, "The email address");
            }
            JsonObject holder = findUserByCnic(cnic);
            if (holder == user) {
                return fail(ERR_INPUT, "The CNIC " + cnic + " is already yours.");
            }
            JsonObject claim = r.deepCopy();
            claim.remove(TOKEN);
            claim.addProperty("claimed_by", user.get(USER_ID).getAsInt());
            claim.addProperty("held_by", holder == null ? 0 : holder.get(USER_ID).getAsInt());
            claim.addProperty("created_at", now());
            claims.add(claim);
            log("CNIC claim #" + claims.size() + " on " + cnic + " by " + str(user, USER_NAME));
            return ok("Your claim has been received. We will contact you at " + phone + ".", null);
        });
    }

    private JsonObject postIAmHome(JsonObject req) {
        return guarded(req, r -> {
            JsonObject user = auth(r);
            String home = required(r, "I_Am_Home", "I am home");
            if (!home.equals("0") && !home.equals("1")) {
                throw new Refused(ERR_INPUT, "I am home must be 1 or 0.");
            }
            checkLocation(r, "latitude", "longitude", false);     // left out when the phone has no fix
            required(r, "timestamp", "The time");
            JsonObject report = r.deepCopy();
            report.remove(TOKEN);
            homeReports.add(report);
            user.addProperty(I_AM_HOME, Integer.parseInt(home));
            user.addProperty(PROFILE_STATUS, 1);
            return ok("Your home status has been saved.", null);
        });
    }

    private JsonObject getContactUs(JsonObject req) {
        return guarded(req, r -> {
            auth(r);
            return ok("Contact us.", seed.getAsJsonObject("contact_us").deepCopy());
        });
    }

    private JsonObject postContactUs(JsonObject req) {
        return guarded(req, r -> {
            JsonObject user = auth(r);
            required(r, "full_name", "The name");
            String email = required(r, "email", "The email address");
            matches(email, EMAIL, "The email address");
            required(r, "subject", "The subject");
            if (required(r, "message", "The message").length() < 10) {
                throw new Refused(ERR_INPUT, "The message must have at least 10 characters.");
            }
            int type = intOf(r, "query_type", -1);
            if (byId(seed.getAsJsonObject("contact_us").getAsJsonArray("query_types"), "id", type) == null) {
                throw new Refused(ERR_INPUT, "Please choose a query type.");
            }
            checkLocation(r, "latitude", "longitude", false);
            JsonObject msg = r.deepCopy();
            msg.remove(TOKEN);
            msg.addProperty("received_at", now());
            contactMessages.add(msg);
            log("contact message #" + contactMessages.size() + " from " + str(user, USER_NAME) + ": "
                    + str(r, "subject"));
            return ok("Thank you. Your message has been received (reference " + contactMessages.size() + ").", null);
        });
    }

    // ---------------------------------------------------------------- routes: sync

    private JsonObject commonSync(JsonObject user) {
        int districtId = intOf(user, DISTRICT, -1);
        JsonObject data = new JsonObject();
        JsonObject district = byId(seedArray("districts"), "id", districtId);
        data.addProperty("parent_filter_title", district == null ? "Town" : str(district, "parent_filter_title"));
        data.addProperty("child_filter_title", district == null ? "UC" : str(district, "child_filter_title"));
        JsonArray services = new JsonArray();
        for (JsonElement e : seedArray("services")) {
            if (e.getAsJsonObject().get("active").getAsInt() == 1) {
                JsonObject s = e.getAsJsonObject().deepCopy();       // its icon: the address this server serves it at
                s.addProperty("serviceICon", baseUrl() + "icons/" + str(s, "serviceICon") + ".png");
                services.add(s);
            }
        }
        data.add("services", services);
        JsonArray districts = new JsonArray();
        if (district != null) {
            districts.add(district.deepCopy());
        }
        data.add("districts", districts);
        data.add("towns", filter(seedArray("towns"), "town_district_id", List.of(districtId)));
        data.add("questions", seedArray("questions").deepCopy());
        JsonArray notes = new JsonArray();
        for (JsonObject n : notifications) {
            int nd = intOf(n, "n_district_idFk", 0), nu = intOf(n, "for_user_id", 0);
            if ((nd == 0 || nd == districtId) && (nu == 0 || nu == user.get(USER_ID).getAsInt())) {
                JsonObject copy = n.deepCopy();
                copy.remove("for_user_id");
                notes.add(copy);
            }
        }
        data.add("notificationObjects", notes);
        data.addProperty(PROFILE_STATUS, intOf(user, PROFILE_STATUS, 0));
        return data;
    }

    private JsonObject syncDataMobile(JsonObject req) {
        return guarded(req, r -> {
            JsonObject user = auth(r);
            JsonObject data = commonSync(user);
            List<Integer> towns = townIdsOf(intOf(user, DISTRICT, -1));
            List<Integer> ucs = ucIdsOf(towns);
            data.add("ucs", filter(seedArray("ucs"), "town_id", towns));
            data.add("divisions", filter(seedArray("divisions"), "district_id", List.of(intOf(user, DISTRICT, -1))));
            data.add("question_options", seedArray("question_options").deepCopy());
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("places").entrySet()) {
                JsonObject spec = e.getValue().getAsJsonObject();
                String area = str(spec, "area");
                JsonArray items = spec.getAsJsonArray("items");
                JsonArray list = area.isEmpty() ? items.deepCopy()
                        : filter(items, area, "uc".equals(str(spec, "area_type")) ? ucs : towns);
                data.add(e.getKey(), list);
                if (spec.has("also")) {                      // one list the app reads under a second name
                    data.add(spec.get("also").getAsString(), list.deepCopy());
                }
            }
            return ok("Data synced.", data);
        });
    }

    private JsonObject syncDataResolverMobile(JsonObject req) {
        return guarded(req, r -> {
            JsonObject user = auth(r);
            if (!str(user, ROLE_TYPE).equalsIgnoreCase(str(seed, "resolver_role"))) {
                return fail(ERR_AUTH, "Only resolvers can load the violations.");
            }
            JsonObject data = commonSync(user);
            List<Integer> towns = townIdsOf(intOf(user, DISTRICT, -1));
            data.add("ucs", new JsonArray());           // no service lists its violations under "ucs"
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("resolver_lists").entrySet()) {
                data.add(e.getValue().getAsString(), new JsonArray());
            }
            JsonArray details = new JsonArray();
            for (JsonObject v : visits) {
                if (v.get("resolved").getAsBoolean() || !towns.contains(v.get("town_id").getAsInt())) {
                    continue;
                }
                String listKey = str(seed.getAsJsonObject("resolver_lists"), String.valueOf(v.get("service").getAsInt()));
                if (listKey.isEmpty()) {
                    continue;
                }
                data.getAsJsonArray(listKey).add(resolverInfo(v));
                for (JsonElement a : v.getAsJsonArray("answers")) {
                    JsonObject ans = a.getAsJsonObject();
                    JsonObject d = new JsonObject();
                    d.addProperty("visit_id", v.get("visit_id").getAsInt());
                    d.addProperty("place_id", v.get("place_id").getAsInt());
                    d.addProperty("question_id", intOf(ans, "question_id", 0));
                    d.addProperty("option_id", intOf(ans, "question_option_id", 0));
                    JsonObject option = byId(seedArray("question_options"), "question_option_id",
                            intOf(ans, "question_option_id", 0));   // the forms send the option by its id
                    d.addProperty("option_name", option == null || intOf(option, "question_idFk", -1)
                            != intOf(ans, "question_id", 0) ? "" : str(option, "question_option_title"));
                    d.addProperty("remarks", str(ans, "remarks"));
                    d.addProperty("response", str(ans, "given_answer"));
                    details.add(d);
                }
            }
            data.add("visits_details", details);
            return ok("Data synced.", data);
        });
    }

    private JsonObject resolverInfo(JsonObject v) {
        JsonObject o = new JsonObject();
        o.addProperty("place_id", v.get("place_id").getAsInt());
        o.addProperty("place_town_id", v.get("town_id").getAsInt());
        o.addProperty("place_visit_id", v.get("visit_id").getAsInt());
        JsonObject uc = byId(seedArray("ucs"), "uc_id", intOf(v, "uc_id", -1));
        o.addProperty("place_uc_number", uc == null ? "" : str(uc, "uc_id"));
        o.addProperty("place_uc_name", uc == null ? "" : str(uc, "uc_name"));
        o.addProperty("place_name", str(v, "place_name"));
        o.addProperty("market_type", str(v, "market_type"));
        o.addProperty("place_visit_timestamp", str(v, "timestamp"));
        o.addProperty("place_visit_lat", v.get("latitude").getAsDouble());
        o.addProperty("place_visit_lng", v.get("longitude").getAsDouble());
        o.addProperty("place_visit_picture", str(v, "picture"));
        o.addProperty("place_visit_submitted_by", str(v, "submitted_by"));
        return o;
    }

    // ---------------------------------------------------------------- routes: submissions

    private JsonObject postMobileActivities(JsonObject req) {
        return guarded(req, r -> {
            JsonObject user = auth(r);
            String placeType = required(r, "place_type", "The place type");
            JsonObject service = serviceByName(placeType);
            if (service == null) {
                throw new Refused(ERR_INPUT, "Unknown place type " + placeType + ".");
            }
            int serviceId = service.get("service").getAsInt();
            checkLocation(r, "latitude", "longitude", true);
            required(r, "timestamp", "The time");
            int districtId = intOf(r, "district_idFk", -1);
            if (districtId != intOf(user, DISTRICT, -2)) {
                throw new Refused(ERR_INPUT, "The district is not the user's district.");
            }
            List<Integer> towns = townIdsOf(districtId);
            int townId = intOf(r, "town_idFk", -1);
            if (townId != -1 && !towns.contains(townId)) {
                throw new Refused(ERR_INPUT, "The town is not in the user's district.");
            }
            JsonArray answers = r.has("questionsList") && r.get("questionsList").isJsonArray()
                    ? r.getAsJsonArray("questionsList") : null;
            if (answers == null) {
                throw new Refused(ERR_INPUT, "The answers (questionsList) are missing.");
            }
            for (JsonElement a : answers) {              // every answer names a question of this service
                JsonObject q = a.isJsonObject() ? byId(seedArray("questions"), Q_ID, intOf(a.getAsJsonObject(), Q_ID, -1)) : null;
                if (q == null || intOf(q, "service_id", -1) != serviceId) {
                    throw new Refused(ERR_INPUT, "An answer does not name a question of " + placeType + ".");
                }
            }
            int visitId = nextVisitId++;
            String picture = savePicture(str(r, "picture"), "visit_" + visitId);
            // The place: one of the seeded list, or a new one ("Other") that later syncs list.
            int placeId = intOf(r, "place_idFk", -1);
            String typed = str(r, "place_name");
            int ucId = intOf(r, "uc_id", -1);
            Map.Entry<String, JsonObject> spec = placeSpec(serviceId);
            String placeName = typed;
            String marketType = "";
            if (spec != null && placeId > 0) {
                JsonObject place = byId(spec.getValue().getAsJsonArray("items"), str(spec.getValue(), "id"), placeId);
                if (place == null) {
                    throw new Refused(ERR_INPUT, "Unknown place " + placeId + " for " + placeType + ".");
                }
                placeName = str(place, str(spec.getValue(), "name"));
                marketType = str(place, "market_type");
                int area = intOf(place, str(spec.getValue(), "area"), -1);
                if ("uc".equals(str(spec.getValue(), "area_type"))) {
                    ucId = area;
                    townId = townId > 0 ? townId : townOfUc(area);
                } else if (area > 0) {
                    townId = area;
                }
            } else if (spec != null && !typed.isEmpty()) {
                placeId = addPlace(spec, typed, townId, ucId);
            }
            if (!str(r, "bus_number").isEmpty()) {         // a transport record is about the bus itself
                placeName = str(r, "bus_number");
            }
            if (placeName.isEmpty()) {
                placeName = firstNonEmpty(str(r, "office_name"), str(r, "address"),
                        str(r, "shop_address"), str(r, "sub_place_type_name"), placeType);
            }
            if (townId <= 0) {
                townId = ucId > 0 ? townOfUc(ucId) : intOf(user, TOWN, -1);
            }
            JsonObject visit = new JsonObject();
            visit.addProperty("visit_id", visitId);
            visit.addProperty("user_id", user.get(USER_ID).getAsInt());
            visit.addProperty("submitted_by", str(user, FULL_NAME));
            visit.addProperty("service", serviceId);
            visit.addProperty("place_id", Math.max(placeId, 0));
            visit.addProperty("place_name", placeName);
            visit.addProperty("market_type", marketType);
            visit.addProperty("town_id", townId);
            visit.addProperty("uc_id", ucId);
            visit.addProperty("latitude", doubleOf(r, "latitude"));
            visit.addProperty("longitude", doubleOf(r, "longitude"));
            visit.addProperty("timestamp", str(r, "timestamp"));
            visit.addProperty("picture", picture);
            JsonArray kept = new JsonArray();
            boolean violation = false;
            for (JsonElement a : answers) {
                if (a.isJsonObject()) {
                    kept.add(a.deepCopy());
                    violation |= isViolation(a.getAsJsonObject());
                }
            }
            visit.add("answers", kept);
            visit.addProperty("resolved", !violation);     // only violations wait for a resolver
            JsonObject extra = r.deepCopy();
            for (String k : new String[]{TOKEN, "picture", "questionsList"}) {
                extra.remove(k);
            }
            visit.add("request", extra);
            visits.add(visit);
            return ok("Your activity has been submitted" + (violation ? "; the violation goes to a resolver." : "."),
                    null);
        });
    }

    private static String firstNonEmpty(String... values) {
        for (String v : values) {
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return "";
    }

    private int townOfUc(int ucId) {
        JsonObject uc = byId(seedArray("ucs"), "uc_id", ucId);
        return uc == null ? -1 : uc.get("town_id").getAsInt();
    }

    /** A place typed in as "Other" joins the seeded list of its kind, so the next sync lists it. */
    private int addPlace(Map.Entry<String, JsonObject> spec, String name, int townId, int ucId) {
        JsonObject s = spec.getValue();
        String idKey = str(s, "id"), nameKey = str(s, "name"), areaKey = str(s, "area");
        JsonArray items = s.getAsJsonArray("items");
        for (JsonElement e : items) {
            if (str(e.getAsJsonObject(), nameKey).equalsIgnoreCase(name)) {
                return intOf(e.getAsJsonObject(), idKey, 0);
            }
        }
        int id = 1;
        for (JsonElement e : items) {
            id = Math.max(id, intOf(e.getAsJsonObject(), idKey, 0) + 1);
        }
        JsonObject place = s.has("defaults") ? s.getAsJsonObject("defaults").deepCopy() : new JsonObject();
        place.addProperty(idKey, id);
        place.addProperty(nameKey, name);
        if (!areaKey.isEmpty()) {                         // as text where the list holds it as text
            int area = "uc".equals(str(s, "area_type")) ? ucId : townId;
            boolean text = items.size() > 0 && items.get(0).getAsJsonObject().get(areaKey).getAsJsonPrimitive().isString();
            place.add(areaKey, text ? new JsonPrimitive(String.valueOf(area)) : new JsonPrimitive(area));
        }
        items.add(place);
        log("new place in " + spec.getKey() + ": " + place);
        return id;
    }

    /** The resolutions at one place of one kind, newest first (ActionObject list). */
    private JsonObject placeVisitHistory(JsonObject req) {
        return guarded(req, r -> {
            auth(r);
            int placeId = intOf(r, "place_id", -1);
            String placeType = required(r, "place_type", "The place type");
            JsonArray list = new JsonArray();
            for (int i = resolutions.size() - 1; i >= 0; i--) {
                JsonObject a = resolutions.get(i);
                if (a.get("action_place_id").getAsInt() == placeId && str(a, "action_place_type").equalsIgnoreCase(placeType)) {
                    list.add(a.deepCopy());
                }
            }
            return ok(list.size() == 0 ? "No record found." : list.size() + " record(s) found.", list);
        });
    }

    private JsonObject postMobileResolverActivities(JsonObject req) {
        return guarded(req, r -> {
            JsonObject user = auth(r);
            if (!str(user, ROLE_TYPE).equalsIgnoreCase(str(seed, "resolver_role"))) {
                return fail(ERR_AUTH, "Only resolvers can resolve violations.");
            }
            int visitId = intOf(r, "id", -1);
            JsonObject visit = null;
            for (JsonObject v : visits) {
                if (v.get("visit_id").getAsInt() == visitId) {
                    visit = v;
                }
            }
            if (visit == null) {
                return fail(ERR_UNKNOWN, "No violation " + visitId + " is known.");
            }
            if (r.has("place_id") && intOf(r, "place_id", -1) != visit.get("place_id").getAsInt()) {
                return fail(ERR_INPUT, "The place does not match the violation.");
            }
            if (visit.get("resolved").getAsBoolean()) {
                return fail(ERR_TAKEN, "This violation has already been resolved.");
            }
            String action = required(r, "action_taken", "The action taken");
            checkLocation(r, "latitude", "longitude", true);
            String when = required(r, "date_time", "The time");
            JsonObject res = new JsonObject();
            res.addProperty("action_visit_id", visitId);
            res.addProperty("action_place_id", visit.get("place_id").getAsInt());
            res.addProperty("action_place_name", str(visit, "place_name"));
            JsonObject service = service(visit.get("service").getAsInt());
            res.addProperty("action_place_type", service == null ? "" : str(service, "serviceName"));
            res.addProperty("action_picture", savePicture(str(r, "image"), "action_" + visitId));
            res.addProperty("activity_picture", str(visit, "picture"));
            res.addProperty("action_timestamp", when);
            res.addProperty("action_lat", doubleOf(r, "latitude"));
            res.addProperty("action_lng", doubleOf(r, "longitude"));
            res.addProperty("action_comments", str(r, "comments"));
            res.addProperty("action_type_name", action);
            res.addProperty("action_submitted_by", str(user, FULL_NAME));
            resolutions.add(res);
            visit.addProperty("resolved", true);
            JsonObject note = new JsonObject();          // tells the volunteer who reported it
            note.addProperty("n_id", nextNotificationId++);
            note.addProperty("n_province_idFk", intOf(user, PROVINCE, 0));
            note.addProperty("n_district_idFk", intOf(user, DISTRICT, 0));
            note.addProperty("n_town_idFk", visit.get("town_id").getAsInt());
            note.addProperty("n_text", "The violation you reported at " + str(visit, "place_name") + " was resolved: "
                    + action + ".");
            note.addProperty("n_status", "1");
            note.addProperty("n_created_at", now());
            note.addProperty("isOpened", "no");
            note.addProperty("for_user_id", visit.get("user_id").getAsInt());
            notifications.add(note);
            return ok("The resolution has been saved.", null);
        });
    }
}
