// Stand-in for the fleet-tracking server behind api/FleetService, which can't be had here. It serves
// the app's tests and the README's start command: a small in-memory HTTP server (the JDK's own) on
// 127.0.0.1, whose state is loaded from stubs/server/seed.json and changed by the calls. Answers are
// computed from that state and the request, in the shapes the app's callers read.
package fleetapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FleetApiServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter REPORT_TS = DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
    static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("H:m[:s]");
    static final Pattern TODAY = Pattern.compile("^today([+-]\\d+)?(.*)$", Pattern.DOTALL);
    static final Pattern ITEM = Pattern.compile("^(.+)/(\\d+)$");
    static final String[] ALERT_TYPES = {"ignition", "overspeed", "idle", "towing", "vibration", "battery_disconnection", "low_battery", "sos"};
    static final int PAGE_SIZE = 10;
    static final Map<String, String> LEGAL = Map.of("/legal/terms", "Terms &amp; Conditions", "/legal/privacy", "Privacy Policy");

    private static FleetApiServer running;

    private final HttpServer http;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private JsonObject state;

    /** Starts the server once per JVM (port: system property fleet.port, default 80) and returns it. */
    public static synchronized FleetApiServer start() {
        if (running == null) {
            try {
                running = new FleetApiServer(Integer.parseInt(System.getProperty("fleet.port", "80")));
            } catch (IOException e) {
                throw new IllegalStateException("fleet API stand-in could not start", e);
            }
        }
        return running;
    }

    private FleetApiServer(int port) throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::exchange);
        http.start();
    }

    public static void main(String[] args) throws InterruptedException {
        FleetApiServer server = start();
        System.out.println("Fleet API stand-in listening on http://127.0.0.1:" + server.port() + "/");
        Thread.currentThread().join();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Reloads the seed (fresh state) and clears the request log. */
    public synchronized void reset() {
        try {
            String text = new String(Files.readAllBytes(seedPath()), StandardCharsets.UTF_8);
            state = resolveDates(JsonParser.parseString(text), LocalDate.now()).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("fleet API seed not readable", e);
        }
        for (String list : new String[]{"orders", "acks", "sos_acks", "expired_tokens"})
            if (!state.has(list)) state.add(list, new JsonArray());
        for (JsonElement v : arr("vehicles")) {
            if (!v.getAsJsonObject().has("commands")) v.getAsJsonObject().add("commands", new JsonArray());
            JsonArray alerts = alertsOf(num(v.getAsJsonObject(), "id"));
            for (String type : ALERT_TYPES)
                if (find(alerts, "type", type) == null) alerts.add(o("type", type, "value", "", "is_active", false));
        }
        requests.clear();
    }

    /** The live in-memory state: tests read what the app changed here. */
    public JsonObject state() {
        return state;
    }

    /** "METHOD /path?query body" per request received (decoded), oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /**
     * The only way an order becomes paid, with the payment's mode, bank and transaction id: its
     * vehicles' subscriptions are extended by the plan.
     */
    public synchronized void markPaid(String orderId, String paymentMode, String bankName, String txnId) {
        JsonObject order = find(arr("orders"), "order_id", orderId);
        if (order == null) throw new IllegalArgumentException("no order " + orderId);
        order.addProperty("paid", true);
        order.addProperty("payment_mode", paymentMode);
        order.addProperty("bank_name", bankName);
        order.addProperty("txn_id", txnId);
        order.addProperty("paid_at", LocalDateTime.now().format(TS));
        int days = num(state.getAsJsonObject("plan").getAsJsonObject("subscription_plan"), "validity_days");
        for (JsonElement id : order.getAsJsonArray("device_ids")) {
            JsonObject v = find(arr("vehicles"), "id", id.getAsInt());
            LocalDate from = LocalDate.now();
            String exp = str(v, "expiration_date");
            if (exp != null && LocalDate.parse(exp).isAfter(from)) from = LocalDate.parse(exp);
            v.addProperty("expiration_date", from.plusDays(days).toString());
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static final class Req {
        String method, route, host, auth;
        Map<String, String> p = new LinkedHashMap<>();
        JsonObject account;
        int id, httpStatus = 200;
    }

    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        byte[] out;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + decode(query)) + (body.isEmpty() ? "" : " " + decode(body)));
            if (path.startsWith("/images/")) {
                out = image(path.substring(8));
                if (out == null) {
                    status = 404;
                    type = "text/plain";
                    out = "Not found".getBytes(StandardCharsets.UTF_8);
                } else {
                    type = "image/png";
                }
            } else if (LEGAL.containsKey(path)) {
                type = "text/html; charset=utf-8";
                out = ("<!DOCTYPE html><html><head><title>" + LEGAL.get(path) + "</title></head><body><h1>" + LEGAL.get(path)
                        + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
            } else {
                Req r = new Req();
                parseForm(query, r.p);
                parseForm(body, r.p);
                r.method = ex.getRequestMethod();
                if (r.method.equals("POST") && r.p.containsKey("_method")) r.method = r.p.get("_method").toUpperCase(Locale.ROOT);
                r.route = path.startsWith("/api/") ? path.substring(5) : path;
                r.host = ex.getRequestHeaders().getFirst("Host");
                r.auth = ex.getRequestHeaders().getFirst("Authorization");
                JsonObject answer;
                synchronized (this) {
                    try {
                        answer = dispatch(r);
                    } catch (ApiError e) {
                        answer = err(e.code, e.getMessage());
                    }
                }
                status = r.httpStatus;
                out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = GSON.toJson(o("message", "Server error: " + e)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The seed file: system property fleet.seed, by default stubs/server/seed.json. */
    private static Path seedPath() {
        return Paths.get(System.getProperty("fleet.seed", "stubs/server/seed.json"));
    }

    /** The placeholder image of a name the seed uses (images/ beside the seed), or null. */
    private static byte[] image(String name) throws IOException {
        Path file = seedPath().resolveSibling("images").resolve(name);
        return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
    }

    private JsonObject dispatch(Req r) {
        String route = r.method + " " + r.route;
        if (route.equals("POST authenticate")) return authenticate(r);
        if (route.equals("POST password/forgot")) return forgotPassword(r);
        String token = r.auth != null && r.auth.startsWith("Bearer ") ? r.auth.substring(7).trim() : "";
        if (arr("expired_tokens").contains(new JsonPrimitive(token))) return err(101, "Your session has expired. Please log in again.");
        r.account = find(arr("accounts"), "api_token", token);
        if (r.account == null) {
            r.httpStatus = 401;
            return o("message", "Unauthenticated.");
        }
        Matcher item = ITEM.matcher(r.route);
        if (item.matches() && !r.route.startsWith("reports/")) {
            r.id = Integer.parseInt(item.group(2));
            route = r.method + " " + item.group(1) + "/{id}";
        }
        switch (route) {
            case "POST fcm": return registerFcm(r);
            case "POST fcm/ack": return acknowledge(r, "acks", "notification_id", "Notification acknowledged");
            case "GET icons": return ok("icons", arr("icons"));
            case "GET devices": return devices(r);
            case "GET history": return history(r);
            case "GET track": return ok("device", vehicleOut(vehicle(r)));
            case "GET device/services": return services(r);
            case "GET share": return shares(r);
            case "GET reports/fuel/graph": return fuelGraph(r);
            case "GET pois": return pois(r);
            case "GET notifications": return notifications(r);
            case "GET device/stats": return deviceStats(r);
            case "GET support": return support(r);
            case "GET device/analytics": return analytics(r);
            case "GET recharge/plans": return fill(ok(), state.getAsJsonObject("plan"));
            case "GET settings/alerts": return ok("alerts", alertsOf(num(vehicle(r), "id")));
            case "GET geocode/reverse": return geocode(r);
            case "POST devices/{id}": return updateDevice(r);
            case "POST command": return command(r);
            case "POST device/services": case "POST device/services/{id}": case "PUT device/services/{id}": return saveService(r);
            case "POST settings/alerts": return updateAlert(r);
            case "POST device/destination": return destination(r);
            case "POST pois": case "POST pois/{id}": case "PUT pois/{id}": return savePoi(r);
            case "DELETE pois/{id}": return deletePoi(r);
            case "POST geofence": return geofence(r);
            case "POST password/change": return changePassword(r);
            case "POST share": case "POST share/{id}": case "PUT share/{id}": return saveShare(r);
            case "DELETE share/{id}": return deleteShare(r);
            case "GET home/stats": return homeStats(r);
            case "POST recharge/initiate": return initiateRecharge(r);
            case "POST recharge/devices": return verifyRecharge(r);
            case "POST sos/ack": return acknowledge(r, "sos_acks", "event_id", "SOS acknowledged");
            case "POST logout": r.account.remove("fcm"); return ok("message", "Logged out successfully");
            default:
                if (r.method.equals("GET") && r.route.startsWith("reports/")) return report(r, r.route.substring(8));
                r.httpStatus = 404;
                return o("message", "No route for " + r.method + " /api/" + r.route);
        }
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject authenticate(Req r) {
        String user = r.p.getOrDefault("email", "").trim();
        for (JsonElement e : arr("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if ((user.equalsIgnoreCase(str(a, "user_name")) || user.equalsIgnoreCase(str(a, "email"))) && str(a, "password").equals(r.p.get("password"))) {
                arr("expired_tokens").remove(a.get("api_token")); // a new login renews the session
                return ok("message", "Login successful", "id", a.get("id"), "api_token", a.get("api_token"), "name", a.get("name"),
                        "user_name", a.get("user_name"), "email", a.get("email"));
            }
        }
        return err(422, "Invalid username or password");
    }

    private JsonObject forgotPassword(Req r) {
        String email = r.p.getOrDefault("email", "").trim();
        for (JsonElement e : arr("accounts"))
            if (email.equalsIgnoreCase(str(e.getAsJsonObject(), "email")) || email.equalsIgnoreCase(str(e.getAsJsonObject(), "user_name")))
                return ok("message", "A password reset link has been sent to " + str(e.getAsJsonObject(), "email"));
        return err(404, "We can't find a user with that e-mail address.");
    }

    /** A refused change is answered with status 0 and its message, which the screen shows. */
    private JsonObject changePassword(Req r) {
        String pw = r.p.getOrDefault("password", "");
        String refusal = !str(r.account, "password").equals(r.p.get("current_password")) ? "Current password is incorrect"
                : pw.length() < 6 ? "The password must be at least 6 characters."
                : !pw.equals(r.p.get("match_password")) ? "The passwords do not match." : null;
        if (refusal != null) return o("status", 0, "message", refusal);
        r.account.addProperty("password", pw);
        return ok("message", "Password changed successfully");
    }

    private JsonObject registerFcm(Req r) {
        JsonObject device = new JsonObject();
        for (Map.Entry<String, String> e : r.p.entrySet())
            if (e.getKey().startsWith("device[")) device.addProperty(e.getKey().substring(7, e.getKey().length() - 1), e.getValue());
        r.account.add("fcm", o("fcm_token", r.p.get("fcm_token"), "mobile_id", r.p.get("mobile_id"), "device", device,
                "notification_permission", intOr(r, "notification_permission", 0)));
        int mute = intOr(r, "mute", -1);
        if (mute == 0 || mute == 1) r.account.addProperty("mute", mute);
        JsonObject answer = ok("message", "Device registered", "mute", r.account.has("mute") ? num(r.account, "mute") : 0);
        JsonObject app = state.getAsJsonObject("app");
        if (intOr(r, "version_code", 0) < num(app, "latest_version_code"))
            fill(answer, o("app_update", app.get("update_mode"), "app_link", app.get("link"), "app_title", app.get("title"), "app_message", app.get("message")));
        return answer;
    }

    private JsonObject acknowledge(Req r, String list, String key, String message) {
        arr(list).add(o(key, required(r, key), "command", r.p.get("command"), "user", r.account.get("user_name"), "at", LocalDateTime.now().format(TS)));
        return ok("message", message);
    }

    // ---------------------------------------------------------------- vehicles

    private List<JsonObject> vehiclesOf(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr("vehicles"))
            if (r.account.getAsJsonArray("device_ids").contains(e.getAsJsonObject().get("id"))) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonObject owned(Req r, int id) {
        for (JsonObject v : vehiclesOf(r))
            if (num(v, "id") == id) return v;
        throw new ApiError(404, "Device not found");
    }

    private JsonObject vehicle(Req r) {
        return owned(r, intParam(r, "device_id"));
    }

    private static JsonObject vehicleOut(JsonObject v) {
        JsonObject out = v.deepCopy();
        out.remove("commands");
        String st = str(v, "state");
        out.addProperty("status", st == null ? "" : st.equals("in_yard") ? "In Yard" : st.substring(0, 1).toUpperCase() + st.substring(1));
        String exp = str(v, "expiration_date");
        out.addProperty("expiry_status", exp != null && !LocalDate.parse(exp).isAfter(LocalDate.now()) ? "expired" : "active");
        return out;
    }

    private JsonObject devices(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject v : vehiclesOf(r)) list.add(vehicleOut(v));
        return ok("devices", list);
    }

    private JsonObject homeStats(Req r) {
        Map<String, Integer> n = new LinkedHashMap<>();
        for (String k : new String[]{"moving", "stopped", "offline", "inyard"}) n.put(k, 0);
        for (JsonObject v : vehiclesOf(r)) n.computeIfPresent(str(v, "state").replace("in_yard", "inyard").replace("idle", "stopped"), (k, c) -> c + 1);
        return ok("summary", GSON.toJsonTree(n));
    }

    private JsonObject updateDevice(Req r) {
        JsonObject v = owned(r, r.id);
        v.addProperty("name", required(r, "name"));
        v.addProperty("odometer", required(r, "odometer"));
        int iconId = intOr(r, "device_icon_id", 0);
        if (iconId > 0) {
            JsonObject icon = find(arr("icons"), "id", iconId);
            if (icon == null) throw new ApiError(422, "Unknown icon");
            v.addProperty("device_icon_id", iconId);
            v.addProperty("icon_file", str(icon, "default"));
        }
        return ok("message", "Device updated successfully");
    }

    private JsonObject command(Req r) {
        JsonObject v = vehicle(r);
        String cmd = required(r, "command");
        String sim = str(v, "sim_number");
        if (!cmd.equals("fuel_off") && !cmd.equals("fuel_on") && !cmd.equals("locate")) throw new ApiError(422, "Unknown command " + cmd);
        if (sim == null || sim.trim().isEmpty()) throw new ApiError(422, "No SIM number for " + str(v, "name"));
        if (cmd.equals("locate") ? num(v.getAsJsonObject("properties"), "locateable") != 1 : num(v, "fuel_cut") != 1)
            throw new ApiError(422, "Command " + cmd + " is not supported by " + str(v, "name"));
        v.getAsJsonArray("commands").add(o("command", cmd, "at", LocalDateTime.now().format(TS)));
        if (!cmd.equals("locate")) v.addProperty("blocked", cmd.equals("fuel_off") ? 1 : 0);
        int bySms = num(v, "connection") == 0 ? 1 : 0; // an offline device is reached by SMS
        return ok("send_sms", bySms, "message", "Command " + cmd + " sent to " + str(v, "name") + (bySms == 1 ? " by SMS" : ""));
    }

    private JsonObject destination(Req r) {
        JsonObject v = vehicle(r);
        JsonObject d = o("command", "destination", "at", LocalDateTime.now().format(TS), "latitude", doubleParam(r, "destination_latitude"),
                "longitude", doubleParam(r, "destination_longitude"), "name", r.p.get("destination_name"),
                "radius", intParam(r, "destination_radius"), "time", r.p.get("destination_time"), "notify", intOr(r, "notify", 0));
        v.getAsJsonArray("commands").add(d);
        v.add("destination", d);
        return ok("message", "Destination saved for " + str(v, "name"));
    }

    // ---------------------------------------------------------------- alerts, geofences, places

    private JsonArray alertsOf(int deviceId) {
        JsonObject all = state.getAsJsonObject("alerts");
        if (!all.has(String.valueOf(deviceId))) all.add(String.valueOf(deviceId), new JsonArray());
        return all.getAsJsonArray(String.valueOf(deviceId));
    }

    private JsonObject updateAlert(Req r) {
        JsonObject v = vehicle(r);
        String type = required(r, "type");
        int active = intParam(r, "is_active");
        if (type.equals("defence")) {
            v.addProperty("defence", active);
            return ok("message", "Anti theft " + (active == 1 ? "enabled" : "disabled"));
        }
        JsonObject alert = find(alertsOf(num(v, "id")), "type", type);
        if (alert == null) throw new ApiError(422, "Unknown alert type " + type);
        alert.addProperty("is_active", active == 1);
        Matcher number = Pattern.compile("\\d+(\\.\\d+)?").matcher(r.p.getOrDefault("value", ""));
        if (number.find()) alert.addProperty("value", number.group());
        return ok("message", type + " alert " + (active == 1 ? "enabled" : "disabled"));
    }

    private JsonObject pois(Req r) {
        JsonArray list = new JsonArray();
        Integer device = r.p.containsKey("device_id") ? num(vehicle(r), "id") : null;
        for (JsonElement e : arr("pois")) {
            JsonObject poi = e.getAsJsonObject().deepCopy();
            if (device != null) {
                JsonObject g = geofenceOf(device, num(poi, "id"));
                poi.add("geofence", g == null ? JsonNull.INSTANCE : o("in", g.get("in"), "out", g.get("out")));
            }
            list.add(poi);
        }
        return ok("point_of_interests", list);
    }

    private JsonObject geofenceOf(int device, int poi) {
        for (JsonElement e : arr("geofences"))
            if (num(e.getAsJsonObject(), "device_id") == device && num(e.getAsJsonObject(), "point_of_interest_id") == poi) return e.getAsJsonObject();
        return null;
    }

    private JsonObject geofence(Req r) {
        JsonObject v = vehicle(r);
        JsonObject poi = find(arr("pois"), "id", intParam(r, "point_of_interest_id"));
        if (poi == null) throw new ApiError(404, "Point of interest not found");
        JsonObject g = geofenceOf(num(v, "id"), num(poi, "id"));
        if (g == null) arr("geofences").add(g = o("device_id", num(v, "id"), "point_of_interest_id", num(poi, "id")));
        g.addProperty("in", intParam(r, "in"));
        g.addProperty("out", intParam(r, "out"));
        return ok("message", "Geofence alerts for " + str(poi, "name") + " updated on " + str(v, "name"));
    }

    private JsonObject savePoi(Req r) {
        boolean create = r.id == 0;
        JsonObject poi = create ? new JsonObject() : find(arr("pois"), "id", r.id);
        if (poi == null) throw new ApiError(404, "Point of interest not found");
        String shape = required(r, "shape").toLowerCase(Locale.ROOT);
        String vertices = r.p.getOrDefault("verticies", "[]");
        JsonArray points;
        try {
            points = JsonParser.parseString(vertices.isEmpty() ? "[]" : vertices).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new ApiError(422, "Invalid vertices");
        }
        long radius = Math.round(Double.parseDouble(r.p.getOrDefault("radius", "0").isEmpty() ? "0" : r.p.get("radius")));
        if (shape.equals("circle") && radius <= 0) throw new ApiError(422, "The radius must be greater than 0.");
        if (!shape.equals("circle") && points.size() < 3) throw new ApiError(422, "A polygon needs at least 3 points.");
        String lat = r.p.get("latitude"), lng = r.p.get("longitude");
        if (!shape.equals("circle") && (lat == null || lat.trim().isEmpty() || lng == null || lng.trim().isEmpty())) {
            double[] c = centroid(points);
            lat = String.valueOf(c[0]);
            lng = String.valueOf(c[1]);
        }
        fill(poi, o("name", required(r, "name"), "address", r.p.getOrDefault("address", ""), "type", r.p.getOrDefault("type", "waypoint"),
                "shape", shape, "latitude", lat, "longitude", lng, "radius", String.valueOf(shape.equals("circle") ? radius : 0), "vertices", points.toString()));
        if (create) {
            poi.addProperty("id", nextId(arr("pois")));
            arr("pois").add(poi);
        }
        return ok("message", "Point of interest " + (create ? "created" : "updated") + " successfully", "id", poi.get("id"));
    }

    private JsonObject deletePoi(Req r) {
        JsonObject poi = find(arr("pois"), "id", r.id);
        if (poi == null) throw new ApiError(404, "Point of interest not found");
        arr("pois").remove(poi);
        for (int i = arr("geofences").size() - 1; i >= 0; i--)
            if (num(arr("geofences").get(i).getAsJsonObject(), "point_of_interest_id") == r.id) arr("geofences").remove(i);
        return ok("message", str(poi, "name") + " deleted successfully");
    }

    static double[] centroid(JsonArray latLngStrings) {
        double lat = 0, lng = 0;
        for (JsonElement e : latLngStrings) {
            String[] p = e.getAsString().split(",");
            lat += Double.parseDouble(p[0].trim());
            lng += Double.parseDouble(p[1].trim());
        }
        return new double[]{lat / latLngStrings.size(), lng / latLngStrings.size()};
    }

    /** Nearest place (within 1 km) or vehicle address; else the coordinates. */
    String address(double lat, double lng, boolean fine) {
        String best = null;
        double bestKm = 1.0;
        for (JsonElement e : arr("pois")) {
            JsonObject poi = e.getAsJsonObject();
            double d = km(lat, lng, Double.parseDouble(str(poi, "latitude")), Double.parseDouble(str(poi, "longitude")));
            if (d < bestKm) {
                bestKm = d;
                best = str(poi, "name") + ", " + str(poi, "address");
            }
        }
        for (JsonElement e : arr("vehicles")) {
            JsonObject v = e.getAsJsonObject();
            double d = km(lat, lng, Double.parseDouble(str(v, "latitude")), Double.parseDouble(str(v, "longitude")));
            if (d < bestKm && str(v, "address") != null) {
                bestKm = d;
                best = str(v, "address");
            }
        }
        if (best == null) return String.format(Locale.US, "Unnamed road, %.5f, %.5f", lat, lng);
        return fine ? Math.round(bestKm * 1000) + " m from " + best : best;
    }

    private JsonObject geocode(Req r) {
        return ok("address", address(doubleParam(r, "latitude"), doubleParam(r, "longitude"), intOr(r, "mmi", 0) == 1));
    }

    // ---------------------------------------------------------------- services, shares, support

    private JsonObject services(Req r) {
        JsonObject v = vehicle(r);
        JsonArray list = new JsonArray();
        for (JsonElement e : arr("services"))
            if (num(e.getAsJsonObject(), "device_id") == num(v, "id")) list.add(serviceOut(e.getAsJsonObject(), v));
        return ok("device_services", list);
    }

    /** next_service_at and time_left from the last service, the interval and today / the odometer. */
    private static JsonObject serviceOut(JsonObject s, JsonObject v) {
        JsonObject out = s.deepCopy();
        String next = "", left = "";
        try {
            int interval = num(s, "interval");
            if ("odometer".equals(str(s, "interval_type"))) {
                long due = Math.round(Double.parseDouble(str(s, "last_service_at")) + interval);
                next = String.valueOf(due);
                left = (due - Math.round(Double.parseDouble(str(v, "odometer")))) + " km";
            } else {
                LocalDate last = LocalDate.parse(str(s, "last_service_at").substring(0, 10));
                String unit = String.valueOf(str(s, "interval_unit"));
                LocalDate due = unit.startsWith("month") ? last.plusMonths(interval) : unit.startsWith("year") ? last.plusYears(interval) : last.plusDays(interval);
                next = due.toString();
                left = ChronoUnit.DAYS.between(LocalDate.now(), due) + " days";
            }
        } catch (RuntimeException ignored) {
            // a last service the server can't read leaves next and left blank
        }
        out.addProperty("next_service_at", next);
        out.addProperty("time_left", left);
        return out;
    }

    private JsonObject saveService(Req r) {
        JsonObject v = vehicle(r);
        boolean create = r.id == 0;
        JsonObject s = create ? new JsonObject() : find(arr("services"), "id", r.id);
        if (s == null || (!create && num(s, "device_id") != num(v, "id"))) throw new ApiError(404, "Service not found");
        String type = required(r, "interval_type").toLowerCase(Locale.ROOT);
        if (!type.equals("time") && !type.equals("odometer")) throw new ApiError(422, "Unknown interval type " + type);
        int interval = intParam(r, "interval");
        if (interval <= 0) throw new ApiError(422, "The interval must be greater than 0.");
        fill(s, o("device_id", num(v, "id"), "name", required(r, "name"), "interval", interval, "interval_type", type,
                "interval_unit", r.p.getOrDefault("interval_unit", type.equals("odometer") ? "odo" : "days"), "last_service_at", required(r, "last_service_at"),
                "trigger_margin", intOr(r, "trigger_margin", 0), "is_active", intOr(r, "is_active", 1), "is_due", intOr(r, "is_due", 0)));
        if (create) {
            s.addProperty("id", nextId(arr("services")));
            arr("services").add(s);
        }
        return ok("message", "Service " + (create ? "added" : "updated") + " successfully");
    }

    private JsonObject shares(Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : arr("shares")) {
            JsonObject s = e.getAsJsonObject();
            for (JsonObject v : vehiclesOf(r))
                if (num(v, "id") == num(s, "device_id")) list.add(fill(s.deepCopy(), o("device_name", v.get("name"))));
        }
        return ok("sharedDevices", list, "base_url", "http://" + r.host + "/");
    }

    private JsonObject saveShare(Req r) {
        JsonObject v = vehicle(r);
        boolean create = r.id == 0;
        JsonObject s = create ? new JsonObject() : find(arr("shares"), "id", r.id);
        if (s == null) throw new ApiError(404, "Share link not found");
        LocalDateTime start = parseTime(required(r, "start_at"), false), expiry = parseTime(required(r, "expiry_at"), true);
        if (!expiry.isAfter(start)) throw new ApiError(422, "The expiry must be after the start.");
        fill(s, o("device_id", num(v, "id"), "name", required(r, "name"), "start_at", start.format(TS), "expiry_at", expiry.format(TS)));
        if (create) {
            fill(s, o("id", nextId(arr("shares")), "token", UUID.randomUUID().toString().replace("-", "").substring(0, 16)));
            arr("shares").add(s);
        }
        return ok("message", "Share link " + (create ? "created" : "updated") + " successfully");
    }

    private JsonObject deleteShare(Req r) {
        JsonObject s = find(arr("shares"), "id", r.id);
        if (s == null) throw new ApiError(404, "Share link not found");
        owned(r, num(s, "device_id"));
        arr("shares").remove(s);
        return ok("message", "Share link deleted");
    }

    private JsonObject support(Req r) {
        JsonObject s = state.getAsJsonObject("support").deepCopy();
        String image = str(s, "image_path");
        if (image != null && !image.isEmpty() && !image.startsWith("http")) s.addProperty("image_path", "http://" + r.host + "/" + image);
        return ok("support", s);
    }

    // ---------------------------------------------------------------- notifications

    private JsonObject notifications(Req r) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : arr("notifications"))
            for (JsonObject v : vehiclesOf(r))
                if (num(v, "id") == num(e.getAsJsonObject(), "device_id")) mine.add(fill(e.getAsJsonObject().deepCopy(), o("device_name", v.get("name"))));
        mine.sort((a, b) -> num(b, "id") - num(a, "id")); // newest first
        // The app's cursor is the second-to-last id of the page it holds, so "after last_id" would
        // repeat a row: pages are cut by page number, last_id only has to name a row shown before.
        int page = Math.max(1, intOr(r, "page", 1));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(mine.size(), page * PAGE_SIZE); i++) list.add(mine.get(i));
        return ok("notifications", list, "page", page, "per_page", PAGE_SIZE, "total", mine.size());
    }

    // ---------------------------------------------------------------- route figures

    static final class Pt {
        LocalDateTime t;
        double lat, lng, angle;
        int speed;
    }

    /** A stretch of route between points a and b (indices), either stopped or driving. */
    static final class Run {
        boolean stop;
        int a, b;

        Run(boolean stop, int a, int b) {
            this.stop = stop;
            this.a = a;
            this.b = b;
        }

        long secs(List<Pt> p) {
            return Duration.between(p.get(a).t, p.get(b).t).getSeconds();
        }
    }

    List<Pt> points(int deviceId, LocalDateTime from, LocalDateTime to) {
        List<Pt> out = new ArrayList<>();
        JsonArray raw = state.getAsJsonObject("routes").getAsJsonArray(String.valueOf(deviceId));
        for (JsonElement e : raw == null ? new JsonArray() : raw) {
            JsonArray j = e.getAsJsonArray(); // [time, latitude, longitude, speed]
            Pt p = new Pt();
            p.t = LocalDateTime.parse(j.get(0).getAsString(), TS);
            p.lat = j.get(1).getAsDouble();
            p.lng = j.get(2).getAsDouble();
            p.speed = j.get(3).getAsInt();
            if (!p.t.isBefore(from) && !p.t.isAfter(to)) out.add(p);
        }
        out.sort((x, y) -> x.t.compareTo(y.t));
        for (int k = 0; k < out.size(); k++) { // heading towards the next fix; kept while standing
            Pt p = out.get(k), q = k + 1 < out.size() ? out.get(k + 1) : null;
            p.angle = q != null && (q.lat != p.lat || q.lng != p.lng) ? bearing(p, q) : k > 0 ? out.get(k - 1).angle : 0;
        }
        return out;
    }

    static List<Run> runs(List<Pt> p, long minStopSecs) {
        List<Run> out = new ArrayList<>();
        if (p.size() == 1) out.add(new Run(p.get(0).speed == 0, 0, 0));
        for (int k = 0; k + 1 < p.size(); k++) join(out, p.get(k).speed == 0, k, k + 1);
        List<Run> merged = new ArrayList<>();
        for (Run run : out) join(merged, run.stop && run.secs(p) >= minStopSecs, run.a, run.b);
        return merged;
    }

    private static void join(List<Run> out, boolean stop, int a, int b) {
        Run last = out.isEmpty() ? null : out.get(out.size() - 1);
        if (last != null && last.stop == stop && last.b == a) last.b = b;
        else out.add(new Run(stop, a, b));
    }

    static double distance(List<Pt> p, int a, int b) {
        double d = 0;
        for (int k = a; k < b; k++) d += km(p.get(k).lat, p.get(k).lng, p.get(k + 1).lat, p.get(k + 1).lng);
        return d;
    }

    static int top(List<Pt> p, int a, int b) {
        int top = 0;
        for (int k = a; k <= b; k++) top = Math.max(top, p.get(k).speed);
        return top;
    }

    static int avg(List<Pt> p, int a, int b) {
        int sum = 0, n = 0;
        for (int k = a; k <= b; k++) if (p.get(k).speed > 0) { sum += p.get(k).speed; n++; }
        return n == 0 ? 0 : Math.round((float) sum / n);
    }

    static long seconds(List<Pt> p, List<Run> runs, boolean stop) {
        long s = 0;
        for (Run run : runs) if (run.stop == stop) s += run.secs(p);
        return s;
    }

    static String dur(long s) {
        long h = s / 3600, m = s % 3600 / 60, sec = s % 60;
        return h > 0 ? h + "h " + m + "min" : m > 0 ? m + "min " + sec + "s" : sec + "s";
    }

    static double round2(double d) {
        return Math.round(d * 100) / 100.0;
    }

    private JsonObject history(Req r) {
        JsonObject v = vehicle(r);
        List<Pt> p = points(num(v, "id"), parseTime(r.p.get("from_date"), false), parseTime(r.p.get("to_date"), true));
        if (p.isEmpty()) return o("status", 0, "message", "No history found for " + str(v, "name") + " in the selected period");
        List<Run> runs = runs(p, minStop(r));
        JsonArray route = new JsonArray();
        for (int k = 0; k < p.size(); k++) {
            Pt pt = p.get(k);
            JsonObject event = null;
            for (Run run : runs) {
                if (run.a != k || run.a == run.b) continue;
                String start = p.get(run.a).t.format(TS), end = p.get(run.b).t.format(TS);
                event = run.stop ? o("event", "stop", "stop_start", start, "stop_end", end, "stop_duration", dur(run.secs(p)))
                        : o("event", "drive", "move_start", start, "move_end", end, "moving_duration", dur(run.secs(p)));
                fill(event, o("latitude", String.valueOf(pt.lat), "longitude", String.valueOf(pt.lng)));
            }
            route.add(o("latitude", String.valueOf(pt.lat), "longitude", String.valueOf(pt.lng), "speed", pt.speed, "angle", Math.round(pt.angle),
                    "dt_tracker", pt.t.format(TS), "icon_file", v.get("icon_file"), "event", event));
        }
        return ok("device_id", num(v, "id"), "unit_of_speed", v.get("unit_of_speed"), "route_length", round2(distance(p, 0, p.size() - 1)),
                "top_speed", top(p, 0, p.size() - 1), "avg_speed", avg(p, 0, p.size() - 1), "drives_duration", dur(seconds(p, runs, false)),
                "stops_duration", dur(seconds(p, runs, true)), "route", route);
    }

    private JsonObject deviceStats(Req r) {
        JsonObject v = vehicle(r);
        List<Pt> p = points(num(v, "id"), parseTime(r.p.get("from_date"), false), parseTime(r.p.get("to_date"), true));
        List<Run> runs = runs(p, 0);
        int last = p.size() - 1;
        String unit = " " + str(v, "unit_of_speed");
        return ok("distance_travelled", String.format(Locale.US, "%.2f km", p.isEmpty() ? 0 : distance(p, 0, last)),
                "drives_duration", dur(seconds(p, runs, false)), "stops_duration", dur(seconds(p, runs, true)),
                "top_speed", (p.isEmpty() ? 0 : top(p, 0, last)) + unit, "avg_speed", (p.isEmpty() ? 0 : avg(p, 0, last)) + unit);
    }

    private JsonObject report(Req r, String type) {
        JsonObject v = vehicle(r);
        String key = type.equals("stoppage") ? "stoppages" : type.equals("drives") ? "drives" : type.equals("overspeed") ? "overSpeeds" : null;
        if (key == null) throw new ApiError(404, "Unknown report " + type);
        List<Pt> p = points(num(v, "id"), parseTime(dateTime(r.p.get("start_date"), r.p.get("start_time")), false), parseTime(dateTime(r.p.get("end_date"), r.p.get("end_time")), true));
        List<Run> runs = runs(p, minStop(r));
        JsonArray rows = new JsonArray();
        String unit = " " + str(v, "unit_of_speed");
        if (type.equals("stoppage")) {
            for (Run run : runs) {
                if (!run.stop || run.a == run.b) continue;
                Pt at = p.get(run.a);
                rows.add(o("stop_start", at.t.format(REPORT_TS), "stop_end", p.get(run.b).t.format(REPORT_TS), "stop_duration", dur(run.secs(p)),
                        "address", address(at.lat, at.lng, false), "latitude", String.valueOf(at.lat), "longitude", String.valueOf(at.lng)));
            }
        } else if (type.equals("drives")) {
            for (Run run : runs) {
                if (run.stop || run.a == run.b) continue;
                Pt s = p.get(run.a), e = p.get(run.b);
                rows.add(o("start", s.t.format(REPORT_TS), "end", e.t.format(REPORT_TS), "duration", dur(run.secs(p)),
                        "route_length", String.format(Locale.US, "%.2f km", distance(p, run.a, run.b)), "top_speed", top(p, run.a, run.b) + unit,
                        "avg_speed", avg(p, run.a, run.b) + unit, "start_address", address(s.lat, s.lng, false), "end_address", address(e.lat, e.lng, false),
                        "start_latitude", String.valueOf(s.lat), "start_longitude", String.valueOf(s.lng),
                        "end_latitude", String.valueOf(e.lat), "end_longitude", String.valueOf(e.lng)));
            }
        } else {
            int limit = intOr(r, "speed_limit", 0);
            if (limit <= 0) {
                String value = str(find(alertsOf(num(v, "id")), "type", "overspeed"), "value");
                limit = value == null || value.isEmpty() ? 60 : (int) Double.parseDouble(value);
            }
            long minSecs = intOr(r, "duration", 0);
            for (int k = 0; k < p.size(); k++) {
                if (p.get(k).speed <= limit) continue;
                int a = k;
                while (k + 1 < p.size() && p.get(k + 1).speed > limit) k++;
                Pt s = p.get(a), e = p.get(Math.min(k + 1, p.size() - 1));
                long secs = Duration.between(s.t, e.t).getSeconds();
                if (secs < minSecs) continue;
                rows.add(o("start", s.t.format(REPORT_TS), "end", e.t.format(REPORT_TS), "duration", dur(secs), "top_speed", top(p, a, k) + unit,
                        "avg_speed", avg(p, a, k) + unit, "speed_limit", limit + unit, "address", address(s.lat, s.lng, false),
                        "latitude", String.valueOf(s.lat), "longitude", String.valueOf(s.lng)));
            }
        }
        if (rows.size() == 0) return o("status", 0, "message", "No " + type + " found for " + str(v, "name") + " in the selected period");
        return ok(key, rows);
    }

    private JsonObject analytics(Req r) {
        JsonObject v = vehicle(r);
        LocalDate day = parseTime(required(r, "date"), false).toLocalDate();
        JsonArray seeded = state.getAsJsonObject("analytics").getAsJsonArray(String.valueOf(num(v, "id")));
        JsonArray rows = new JsonArray();
        for (LocalDate d = day.minusDays(6); !d.isAfter(day); d = d.plusDays(1)) {
            List<Pt> p = points(num(v, "id"), d.atStartOfDay(), d.atTime(23, 59, 59));
            JsonObject row = seeded == null ? null : find(seeded, "date", d.toString());
            if (!p.isEmpty() || row == null) { // a day with route points is computed from them
                List<Run> runs = runs(p, 0);
                int last = p.size() - 1;
                row = o("date", d.toString(), "distance_travelled", String.format(Locale.US, "%.2f", p.isEmpty() ? 0 : distance(p, 0, last)),
                        "moving_time", String.format(Locale.US, "%.2f", seconds(p, runs, false) / 3600.0),
                        "stoppage_time", String.format(Locale.US, "%.2f", seconds(p, runs, true) / 3600.0),
                        "max_speed", String.valueOf(p.isEmpty() ? 0 : top(p, 0, last)), "avg_speed", String.valueOf(p.isEmpty() ? 0 : avg(p, 0, last)));
            }
            rows.add(row);
        }
        return ok("analytics", rows);
    }

    private JsonObject fuelGraph(Req r) {
        JsonObject v = vehicle(r);
        LocalDateTime from = parseTime(r.p.get("start_date"), false), to = parseTime(r.p.get("end_date"), true);
        JsonArray samples = state.getAsJsonObject("fuel").getAsJsonArray(String.valueOf(num(v, "id")));
        JsonArray data = new JsonArray();
        for (JsonElement e : samples == null ? new JsonArray() : samples) {
            LocalDateTime t = LocalDateTime.parse(e.getAsJsonArray().get(0).getAsString(), TS);
            if (t.isBefore(from) || t.isAfter(to)) continue;
            JsonArray point = new JsonArray();
            point.add(t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
            point.add(e.getAsJsonArray().get(1));
            data.add(point);
        }
        return ok("data", data, "unit", "L");
    }

    // ---------------------------------------------------------------- payment

    private JsonObject initiateRecharge(Req r) {
        JsonObject plan = state.getAsJsonObject("plan");
        JsonObject gateway = find(plan.getAsJsonArray("gateways"), "id", intParam(r, "pg_id"));
        if (gateway == null) throw new ApiError(422, "Unknown payment gateway");
        JsonObject sub = plan.getAsJsonObject("subscription_plan");
        if (intParam(r, "subscription_plan_id") != num(sub, "id")) throw new ApiError(422, "Unknown subscription plan");
        JsonArray ids = new JsonArray();
        for (Map.Entry<String, String> e : r.p.entrySet())
            if (e.getKey().startsWith("device_ids[")) ids.add(num(owned(r, Integer.parseInt(e.getValue().trim())), "id"));
        if (ids.size() == 0) throw new ApiError(422, "Select at least one vehicle");
        double amount = doubleParam(r, "amount");
        if (Math.abs(amount - ids.size() * sub.get("amount").getAsDouble()) > 0.01) throw new ApiError(422, "The amount does not match the plan");
        String orderId = "ORD" + (1001 + arr("orders").size());
        arr("orders").add(o("order_id", orderId, "user", r.account.get("user_name"), "gateway", gateway.get("name"), "pg_id", gateway.get("id"),
                "subscription_plan_id", num(sub, "id"), "device_ids", ids, "amount", amount, "currency", r.p.get("currency"),
                "currency_code", r.p.get("currency_code"), "paid", false, "created_at", LocalDateTime.now().format(TS)));
        return ok("message", "Order created", "order_reference_no", orderId, "key", gateway.get("key"), "pg_order_id", "order_" + orderId, "amount", amount, "currency", r.p.get("currency"),
                "currency_code", r.p.get("currency_code"), "gateway", gateway.get("name"), "device_ids", ids);
    }

    private JsonObject verifyRecharge(Req r) {
        JsonObject order = find(arr("orders"), "order_id", required(r, "order_reference_no"));
        if (order == null) throw new ApiError(404, "Order not found");
        boolean paid = order.get("paid").getAsBoolean();
        String id = str(order, "order_id");
        JsonObject body = o("orderId", id, "txnAmount", String.format(Locale.US, "%.2f", order.get("amount").getAsDouble()),
                "paymentMode", paid ? str(order, "payment_mode") : "", "bankName", paid ? str(order, "bank_name") : "", "txnId", paid ? str(order, "txn_id") : "",
                "resultInfo", o("resultStatus", paid ? "TXN_SUCCESS" : "PENDING", "resultMsg", paid ? "Txn Success" : "Payment not received"));
        return o("status", paid ? 1 : 0, "paid", paid, "order_id", id, "message", paid ? "Payment received for order " + id : "Payment not received for order " + id,
                "pg_response", o("body", body));
    }

    // ---------------------------------------------------------------- small helpers

    JsonArray arr(String key) {
        return state.getAsJsonArray(key);
    }

    static JsonObject find(JsonArray list, String key, Object value) {
        for (JsonElement e : list) {
            JsonElement k = e.getAsJsonObject().get(key);
            if (k != null && !k.isJsonNull() && k.getAsString().equals(String.valueOf(value))) return e.getAsJsonObject();
        }
        return null;
    }

    static int nextId(JsonArray list) {
        int max = 0;
        for (JsonElement e : list) max = Math.max(max, num(e.getAsJsonObject(), "id"));
        return max + 1;
    }

    static String str(JsonObject j, String key) {
        JsonElement e = j == null ? null : j.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int num(JsonObject j, String key) {
        JsonElement e = j.get(key);
        return e == null || e.isJsonNull() ? 0 : (int) e.getAsDouble();
    }

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            j.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return j;
    }

    static JsonObject fill(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) into.add(e.getKey(), e.getValue());
        return into;
    }

    static JsonObject ok(Object... kv) {
        return fill(o("status", 1), o(kv));
    }

    static JsonObject err(int code, String message) {
        return o("error", true, "code", code, "status", 0, "message", message);
    }

    static String required(Req r, String key) {
        String v = r.p.get(key);
        if (v == null || v.trim().isEmpty()) throw new ApiError(422, "The " + key.replace('_', ' ') + " field is required.");
        return v.trim();
    }

    static int intParam(Req r, String key) {
        try {
            return (int) Double.parseDouble(required(r, key));
        } catch (NumberFormatException e) {
            throw new ApiError(422, "The " + key.replace('_', ' ') + " must be a number.");
        }
    }

    static int intOr(Req r, String key, int otherwise) {
        return r.p.get(key) == null || r.p.get(key).trim().isEmpty() ? otherwise : intParam(r, key);
    }

    static double doubleParam(Req r, String key) {
        try {
            return Double.parseDouble(required(r, key));
        } catch (NumberFormatException e) {
            throw new ApiError(422, "The " + key.replace('_', ' ') + " must be a number.");
        }
    }

    static long minStop(Req r) {
        return intOr(r, "min_stop_duration", 0);
    }

    static String dateTime(String date, String time) {
        return date == null ? null : time == null ? date : date + " " + time;
    }

    /** The app's date forms: "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd 23.59.59", "yyyy-MM-dd00:00:00", "yyyy-MM-dd". */
    static LocalDateTime parseTime(String s, boolean endOfDay) {
        if (s == null || s.trim().length() < 10) throw new ApiError(422, "A date is missing or invalid: " + s);
        s = s.trim();
        try {
            LocalDate day = LocalDate.parse(s.substring(0, 10));
            String clock = s.substring(10).trim().replace('.', ':');
            if (clock.isEmpty()) return endOfDay ? day.atTime(23, 59, 59) : day.atStartOfDay();
            return day.atTime(LocalTime.parse(clock, CLOCK));
        } catch (RuntimeException e) {
            throw new ApiError(422, "Invalid date: " + s);
        }
    }

    /** Seed strings "today", "today-2", "today+30 08:15:00" become dates relative to the day loaded. */
    static JsonElement resolveDates(JsonElement e, LocalDate today) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) m.setValue(resolveDates(m.getValue(), today));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, resolveDates(a.get(i), today));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = TODAY.matcher(e.getAsString());
            if (m.matches()) return new JsonPrimitive(today.plusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1))) + m.group(2));
        }
        return e;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    static double bearing(Pt p, Pt q) {
        double f1 = Math.toRadians(p.lat), f2 = Math.toRadians(q.lat), dl = Math.toRadians(q.lng - p.lng);
        double y = Math.sin(dl) * Math.cos(f2), x = Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }
}
