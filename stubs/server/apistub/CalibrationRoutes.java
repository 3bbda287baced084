/*
 * Stand-in for the calibration endpoints of the Zaltaren REST API server (see ApiServer, ApiEndpoints):
 * - POST api/v1/buildings/B/sim_files (multipart, field sim_file[attachment]) stores the uploaded .calib files in
 *   <store>/sim_files and adds each to the building's calibration list (NOT_USED), which GET
 *   api/v1/buildings/B/calibrations serves (the store's list, else the data folder's);
 *   other fields' files (the diagnostics logs of LogSender, field file) are only stored there;
 * - PATCH api/v1/buildings/B/marked_aps {"marked": [ids]} marks those calibrations USED and the others NOT_USED;
 * - POST api/v1/buildings/B/calibrations/delete {"calibration_ids": [ids]} removes them (and their files);
 * - GET api/v1/floors/F/scans/TYPE (GT, WIFI or BLE) and .../active_scans/TYPE (USED calibrations only) answer
 *   {"scans": [{"calibration_id", "gt"|"wifi"|"ble": [{"x", "y"}]}]} from <data>/api/v1/floors/F/scans.json and
 *   from the uploaded files (a scan is placed at the last ground-truth point before it).
 */
package apistub;

import es.zaltaren.sdk.internal.BuildingMap;
import es.zaltaren.sdk.internal.SensorEventMessage;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CalibrationRoutes {
    private CalibrationRoutes() {
    }

    public static void install(ApiServer server) {
        server.route("POST", "api/v1/buildings/([^/]+)/sim_files", true, (ex, m, body) -> {
            JSONArray list = list(server, m.group(1));
            String type = ex.getRequestHeaders().getFirst("Content-Type"), boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
                Matcher name = Pattern.compile("filename=\"([^\"/]+)\"").matcher(part);
                if (!name.find()) continue;
                String file = name.group(1), id = file.replaceFirst("\\.calib$", ""), now = now();
                Path path = server.store.resolve("sim_files").resolve(file);
                Files.createDirectories(path.getParent());
                Files.write(path, part.substring(part.indexOf("\r\n\r\n") + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                if (part.contains("name=\"sim_file[attachment]\"")) list.put(new JSONObject().put("calibrationId", id).put("name", id).put("floorId", id.split("-")[0])
                        .put("buildingId", m.group(1)).put("creationDate", now).put("modificationDate", now)
                        .put("state", "NOT_USED").put("uri", "sim_files/" + file));
            }
            save(server, m.group(1), list);
            ApiServer.send(ex, 200, "{}");
        });
        server.route("PATCH", "api/v1/buildings/([^/]+)/marked_aps", true, (ex, m, body) -> {
            JSONArray list = list(server, m.group(1)), marked = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONArray("marked");
            for (int i = 0; i < list.length(); i++)
                list.getJSONObject(i).put("state", has(marked, list.getJSONObject(i).getString("calibrationId")) ? "USED" : "NOT_USED")
                        .put("modificationDate", now());
            save(server, m.group(1), list);
            ApiServer.send(ex, 200, "{}");
        });
        server.route("POST", "api/v1/buildings/([^/]+)/calibrations/delete", true, (ex, m, body) -> {
            JSONArray list = list(server, m.group(1)), kept = new JSONArray();
            JSONArray ids = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONArray("calibration_ids");
            for (int i = 0; i < list.length(); i++) {
                JSONObject calibration = list.getJSONObject(i);
                if (!has(ids, calibration.getString("calibrationId"))) kept.put(calibration);
                else if (calibration.optString("uri").startsWith("sim_files/")) Files.deleteIfExists(server.store.resolve(calibration.getString("uri")));
            }
            save(server, m.group(1), kept);
            ApiServer.send(ex, 200, "{}");
        });
        server.route("GET", "api/v1/floors/([^/]+)/(scans|active_scans)/(GT|WIFI|BLE)", true, (ex, m, body) -> {
            String floor = m.group(1), type = m.group(3), key = type.toLowerCase();
            boolean active = m.group(2).equals("active_scans");
            JSONArray all = new JSONArray(), used = new JSONArray(), out = new JSONArray();
            Path data = server.find("api/v1/floors/" + floor + "/scans");
            if (data != null) all = new JSONObject(Files.readString(data)).getJSONArray("scans");
            for (Path dir : new Path[]{server.data, server.store})
                try (Stream<Path> files = Files.walk(dir)) {
                    for (Path f : (Iterable<Path>) files.filter(p -> p.endsWith("calibrations.json"))::iterator) {
                        if (dir == server.data && Files.exists(server.store.resolve(server.data.relativize(f).toString()))) continue;
                        JSONArray cals = new JSONArray(Files.readString(f));
                        for (int i = 0; i < cals.length(); i++) {
                            JSONObject cal = cals.getJSONObject(i);
                            if (cal.getString("state").endsWith("USED") && !cal.getString("state").equals("NOT_USED")) used.put(cal.getString("calibrationId"));
                            if (cal.optString("uri").startsWith("sim_files/") && floor.equals(cal.getString("floorId")))
                                all.put(scans(server.store.resolve(cal.getString("uri")), cal.getString("calibrationId")));
                        }
                    }
                }
            for (int i = 0; i < all.length(); i++) {
                JSONObject scan = all.getJSONObject(i);
                if (!active || has(used, scan.getString("calibration_id")))
                    out.put(new JSONObject().put("calibration_id", scan.getString("calibration_id")).put(key, scan.optJSONArray(key)));
            }
            ApiServer.send(ex, 200, new JSONObject().put("scans", out).toString());
        });
    }

    /** The scan positions of an uploaded calibration file: its GT points, and each Wi-Fi and BLE scan at the last GT point. */
    static JSONObject scans(Path file, String id) throws Exception {
        JSONObject scan = new JSONObject().put("calibration_id", id).put("gt", new JSONArray()).put("wifi", new JSONArray()).put("ble", new JSONArray());
        JSONObject last = null;
        try (InputStream in = Files.newInputStream(file)) {
            for (SensorEventMessage event : BuildingMap.parseDelimitedFrom(in).getEventsList()) {
                if (event.getEventInfoCase() == SensorEventMessage.EventInfoCase.GT) last = new JSONObject().put("x", event.getGt().getX()).put("y", event.getGt().getY());
                String key = event.getEventInfoCase().name().toLowerCase();
                if (last != null && scan.has(key)) scan.getJSONArray(key).put(last);
            }
        }
        return scan;
    }

    /** The building's calibration list: the store's, else the data folder's, else empty. */
    static JSONArray list(ApiServer server, String building) throws Exception {
        Path file = server.find("api/v1/buildings/" + building + "/calibrations");
        return file == null ? new JSONArray() : new JSONArray(Files.readString(file));
    }

    static void save(ApiServer server, String building, JSONArray list) throws Exception {
        Path file = server.store.resolve("api/v1/buildings/" + building + "/calibrations.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, list.toString());
    }

    static boolean has(JSONArray array, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) if (array.getString(i).equals(value)) return true;
        return false;
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
