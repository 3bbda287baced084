/*
 * Stand-in for the Zaltaren REST API server (the dashboard's API under one base URL, see ApiEndpoints).
 * JDK only. It reads its data from a folder and keeps what is uploaded in a store folder:
 * - accounts.json: [{"email", "api_key", "password", "organization_uuid", "token_seconds"}];
 * - any other file is served by its path: GET /api/v1/buildings answers <store or data>/api/v1/buildings.json
 *   (or the file of that exact name); PUT writes the body there; POST and PATCH keep the body in <store>/<path>/<n>.
 * POST /api/v1/auth/token issues a JWT (HS256; sub, email, organization_uuid, iat, exp) to an account, by headers
 * X-API-EMAIL/X-API-KEY or by Basic auth with its password; GET /api/v1/auth/logout revokes the token it carries.
 * GET /api/v1/configurations answers 304 when its file is older than the request's If-Modified-Since.
 * Every other request needs a valid token ("Authorization: Bearer ..."), else 401.
 * Adding an endpoint with its own logic: one route(...) line in the constructor.
 * Realtime: POST /api/v1/realtime/positions keeps each device's latest position (body as the SDK's
 * PositionPayloadSerializer writes it), GET /api/v1/realtime/buildings/<id>/positions answers those in the building.
 * Models: at start each folder models/<building> of the data is zipped to api/v1/buildings/<building>/model.zip.
 * Start: java apistub.ApiServer DATA_FOLDER [PORT [STORE_FOLDER]]
 */
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiServer {
    /** Answers a request; the matcher holds the groups of the route's path pattern. */
    public interface Route { void answer(HttpExchange ex, Matcher path, byte[] body) throws Exception; }

    public final Path data, store;
    final List<Object[]> routes = new ArrayList<>();
    final Set<String> revoked = ConcurrentHashMap.newKeySet();
    final Map<String, JSONObject> latest = new ConcurrentHashMap<>();
    final AtomicInteger uploads = new AtomicInteger();
    final byte[] secret = new SecureRandom().generateSeed(32);
    HttpServer server;

    public ApiServer(Path data, Path store) {
        this.data = data;
        this.store = store;
        route("POST", "api/v1/auth/token", false, (ex, m, body) -> token(ex));
        route("GET", "api/v1/auth/logout", true, (ex, m, body) -> {
            revoked.add(bearer(ex));
            send(ex, 200, "{}");
        });
        route("GET", "api/v1/configurations", true, (ex, m, body) -> {
            Path file = find("api/v1/configurations");
            String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
            if (since != null && Files.getLastModifiedTime(file).toInstant()
                    .isBefore(java.time.ZonedDateTime.parse(since, java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME).toInstant()))
                send(ex, 304, new byte[0]);
            else send(ex, 200, Files.readAllBytes(file));
        });
        route("POST", "api/v1/events/(\\d+)/occurrences", true, (ex, m, body) -> {
            if (!holdsEvent(Integer.parseInt(m.group(1)))) send(ex, 404, "{\"error\":\"unknown event\"}");
            else saveOccurrence(ex, new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONObject("occurrence")
                    .put("id", uploads.incrementAndGet()).put("event_id", Integer.parseInt(m.group(1)))
                    .put("clicked_at", JSONObject.NULL).put("converted_at", JSONObject.NULL));
        });
        route("PUT", "api/v1/occurrences/(\\d+)/(clicked|converted)", true, (ex, m, body) -> {
            Path file = find("api/v1/occurrences/" + m.group(1));
            JSONObject action = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONObject("occurrence");
            if (file == null) send(ex, 404, "{\"error\":\"unknown occurrence\"}");
            else if (m.group(2).equals("clicked")) saveOccurrence(ex, json(file).put("clicked_at", action.opt("clicked_at")));
            else saveOccurrence(ex, json(file).put("converted_at", action.opt("conversion_at")));
        });
        route("POST", "api/v1/realtime/positions", true, (ex, m, body) -> {
            JSONObject upload = new JSONObject(new String(gunzip(body), StandardCharsets.UTF_8));
            for (String kind : new String[]{"indoor_position", "outdoor_position"}) {
                JSONArray list = upload.optJSONArray(kind);
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject position = list.getJSONObject(i);
                    latest.merge(position.getString("device_id"), position, (a, b) -> b.optLong("timestamp") >= a.optLong("timestamp") ? b : a);
                }
            }
            send(ex, 200, "{}");
        });
        route("GET", "api/v1/realtime/buildings/([^/]+)/positions", true, (ex, m, body) -> {
            JSONArray positions = new JSONArray();
            for (JSONObject position : latest.values()) {
                JSONArray ids = position.optJSONArray("building_ids");
                boolean in = m.group(1).equals(position.optString("building_id", null));
                for (int i = 0; ids != null && i < ids.length(); i++) in |= m.group(1).equals(String.valueOf(ids.get(i)));
                if (in) positions.put(position);
            }
            send(ex, 200, new JSONObject().put("positions", positions).toString());
        });
        CalibrationRoutes.install(this);
        route("GET", "api/v1/scan_mapping", true, (ex, m, body) -> { // the model APs of every building: models/<id>/aps.json
            JSONArray all = new JSONArray();
            try (Stream<Path> models = Files.list(data.resolve("models"))) {
                for (Path aps : (Iterable<Path>) models.map(d -> d.resolve("aps.json")).filter(Files::isRegularFile)::iterator) {
                    JSONArray one = new JSONArray(Files.readString(aps));
                    for (int i = 0; i < one.length(); i++) all.put(one.get(i));
                }
            }
            send(ex, 200, all.toString());
        });
    }

    /** Whether an events file of a building of the data holds the event. */
    boolean holdsEvent(int id) throws Exception {
        try (java.util.stream.Stream<Path> files = Files.walk(data.resolve("api/v1/buildings"))) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.endsWith("events.json"))::iterator) {
                JSONArray events = new JSONArray(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                for (int i = 0; i < events.length(); i++) if (events.getJSONObject(i).getInt("id") == id) return true;
            }
        }
        return false;
    }

    JSONObject json(Path file) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    /** Stores an event occurrence as api/v1/occurrences/ID.json and answers it. */
    void saveOccurrence(HttpExchange ex, JSONObject occurrence) throws Exception {
        Path file = store.resolve("api/v1/occurrences/" + occurrence.getInt("id") + ".json");
        Files.createDirectories(file.getParent());
        Files.write(file, occurrence.toString().getBytes(StandardCharsets.UTF_8));
        send(ex, 200, occurrence.toString());
    }


    /** A body as sent: gunzipped when it is gzip data. */
    static byte[] gunzip(byte[] body) throws IOException {
        if (body.length < 2 || (body[0] & 0xff) != 0x1f || (body[1] & 0xff) != 0x8b) return body;
        return new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
    }

    /** Zips each model folder of the data (models/<building>) into the store, served as api/v1/buildings/<building>/model.zip. */
    void zipModels() throws IOException {
        if (!Files.isDirectory(data.resolve("models"))) return;
        try (Stream<Path> models = Files.list(data.resolve("models"))) {
            for (Path model : (Iterable<Path>) models::iterator) {
                Path zip = store.resolve("api/v1/buildings/" + model.getFileName() + "/model.zip");
                Files.createDirectories(zip.getParent());
                try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip)); Stream<Path> files = Files.walk(model)) {
                    for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                        out.putNextEntry(new ZipEntry(model.relativize(file).toString()));
                        out.write(Files.readAllBytes(file));
                    }
                }
            }
        }
    }

    /** Adds a route: METHOD, a path pattern (regex, without the leading '/'), whether it needs a token. */
    public ApiServer route(String method, String pathRegex, boolean needsToken, Route route) {
        routes.add(new Object[]{method, Pattern.compile(pathRegex), needsToken, route});
        return this;
    }

    public int start(int port) throws IOException {
        zipModels();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Path store = args.length > 2 ? Paths.get(args[2]) : Files.createTempDirectory("api-store");
        int port = new ApiServer(Paths.get(args[0]), store).start(args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("API stand-in on http://127.0.0.1:" + port + "/ data " + args[0] + " store " + store);
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            for (Object[] route : routes) {
                Matcher m = ((Pattern) route[1]).matcher(path);
                if (route[0].equals(method) && m.matches()) {
                    if ((Boolean) route[2] && account(ex) == null) send(ex, 401, "{\"error\":\"invalid token\"}");
                    else ((Route) route[3]).answer(ex, m, body);
                    return;
                }
            }
            if (account(ex) == null) {
                send(ex, 401, "{\"error\":\"invalid token\"}");
            } else if (method.equals("GET")) {
                Path file = find(path);
                if (file == null) send(ex, 404, "{\"error\":\"not found\"}");
                else send(ex, 200, Files.readAllBytes(file));
            } else if (method.equals("PUT")) {
                Path file = store.resolve(path + ".json");
                Files.createDirectories(file.getParent());
                Files.write(file, body);
                send(ex, 200, body);
            } else {
                String id = String.valueOf(uploads.incrementAndGet());
                Path file = store.resolve(path).resolve(id);
                Files.createDirectories(file.getParent());
                Files.write(file, body);
                send(ex, 200, new JSONObject().put("id", id).toString());
            }
        } catch (Exception e) {
            send(ex, 500, "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}");
        }
    }

    /** The stored or data file of a path: PATH.json, else PATH itself. */
    public Path find(String path) {
        for (Path dir : new Path[]{store, data})
            for (String name : new String[]{path + ".json", path}) {
                Path file = dir.resolve(name).normalize();
                if (file.startsWith(dir) && Files.isRegularFile(file)) return file;
            }
        return null;
    }

    public JSONArray accounts() throws Exception {
        return new JSONArray(new String(Files.readAllBytes(data.resolve("accounts.json")), StandardCharsets.UTF_8));
    }

    void token(HttpExchange ex) throws Exception {
        String email = ex.getRequestHeaders().getFirst("X-API-EMAIL"), key = ex.getRequestHeaders().getFirst("X-API-KEY");
        String field = "api_key", auth = ex.getRequestHeaders().getFirst("Authorization");
        if (email == null && auth != null && auth.startsWith("Basic ")) {
            String[] user = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
            email = user[0];
            key = user.length > 1 ? user[1] : null;
            field = "password";
        }
        JSONArray accounts = accounts();
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (account.getString("email").equals(email) && key != null && key.equals(account.optString(field, null))) {
                long now = System.currentTimeMillis() / 1000;
                JSONObject claims = new JSONObject().put("sub", String.valueOf(i + 1)).put("email", email)
                        .put("organization_uuid", account.optString("organization_uuid")).put("iat", now)
                        .put("exp", now + account.optLong("token_seconds", 3600));
                String unsigned = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes()) + "." + b64(claims.toString().getBytes(StandardCharsets.UTF_8));
                send(ex, 200, new JSONObject().put("access_token", unsigned + "." + b64(sign(unsigned))).toString());
                return;
            }
        }
        send(ex, 401, "{\"error\":\"unknown account\"}");
    }

    /** The claims of the request's valid token, else null. */
    public JSONObject account(HttpExchange ex) throws Exception {
        String token = bearer(ex);
        if (token == null || revoked.contains(token)) return null;
        String[] parts = token.split("\\.");
        if (parts.length != 3 || !b64(sign(parts[0] + "." + parts[1])).equals(parts[2])) return null;
        JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        return claims.getLong("exp") > System.currentTimeMillis() / 1000 ? claims : null;
    }

    static String bearer(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
    }

    byte[] sign(String s) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret, "HmacSHA256"));
            return mac.doFinal(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String b64(byte[] b) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    public static void send(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (code == 401) ex.getResponseHeaders().set("WWW-Authenticate", "Bearer");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
