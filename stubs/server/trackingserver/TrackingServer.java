// Stand-in for the GPS tracking server (not to be had here). It answers the four GET APIs the app
// calls, under /external/api/v3/, from a JSON data file that holds its whole state (accounts,
// vehicles, history, trips, uploads); the file is read on every request and written back after a
// change, so a run can edit it while the app runs. Times given as negative numbers in the file are
// seconds before now. Start: TrackingServer PORT DATA_FILE (see the README).
package trackingserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

/**
 * Each request is handled under one lock: handle splits the path after the base into URL-decoded
 * segments, picks an API by the first segment and, for most, the segment count, reads the data
 * file afresh and sends the answer as JSON with status 200, errors included. Each of the four APIs
 * checks the account with findAccount, and refusal then tells an unknown id from a wrong password.
 * Answers are built from copies made by resolve, so relative times stay relative in the file,
 * while trip and usage edit the loaded data itself and write it back. A vehicles answer holds a
 * vehicle's current state only when its newest packet time passes the device sync time, then one
 * merged copy per history fix newer than the history sync time, told apart by isHistoryFix. A trip
 * call flips tripStatus, stamping the start or end time, place and odometer, and on an end appends
 * a summary to trips.
 */
public class TrackingServer {
    static final String BASE = "/external/api/v3/";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final Path dataFile;
    private HttpServer http;

    public TrackingServer(Path dataFile) {
        this.dataFile = dataFile;
    }

    public static void main(String[] args) throws IOException {
        int port = new TrackingServer(Paths.get(args[1])).start(Integer.parseInt(args[0]));
        System.out.println("Tracking server stand-in on 127.0.0.1:" + port + ", data in " + args[1]);
    }

    /** Listens on 127.0.0.1 (port 0 takes a free one) and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(BASE, this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getRawPath().substring(BASE.length()).split("/");
        for (int i = 0; i < path.length; i++) {
            path[i] = URLDecoder.decode(path[i], "UTF-8");
        }
        JsonObject data = read();
        long now = System.currentTimeMillis() / 1000;
        JsonElement answer;
        if (path[0].equals("account") && path.length == 3) {
            answer = account(data, path[1], path[2], now);
        } else if (path[0].equals("vehicles") && path.length == 5) {
            answer = vehicles(data, path[1], path[2], Long.parseLong(path[3]), Long.parseLong(path[4]), now);
        } else if (path[0].equals("updateTripStatus") && path.length == 4) {
            answer = trip(data, path[1], path[2], path[3], now);
        } else if (path[0].equals("andriodVtsAppUsage")) {
            answer = usage(data, exchange.getRequestURI().getRawQuery(), now);
        } else {
            answer = error("Unknown API");
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject read() throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, JsonObject.class);
        }
    }

    private void write(JsonObject data) throws IOException {
        Files.write(dataFile, GSON.toJson(data).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("apiResult", "error");
        error.addProperty("message", message);
        return error;
    }

    private static JsonArray list(JsonObject item) {
        JsonArray array = new JsonArray();
        array.add(item);
        return array;
    }

    /** The account when the id and the md5 of the password match it, else null. */
    private static JsonObject findAccount(JsonObject data, String accountId, String md5Password) {
        for (JsonElement account : data.getAsJsonArray("accounts")) {
            JsonObject a = account.getAsJsonObject();
            if (a.get("accountId").getAsString().equals(accountId)) {
                return a.get("password").getAsString().equals(md5Password) ? a : null;
            }
        }
        return null;
    }

    private static String refusal(JsonObject data, String accountId) {
        for (JsonElement account : data.getAsJsonArray("accounts")) {
            if (account.getAsJsonObject().get("accountId").getAsString().equals(accountId)) {
                return "Invalid Password";
            }
        }
        return "Invalid Account";
    }

    /** A copy in which each negative number under a name with "time" in it becomes now plus it. */
    private static JsonObject resolve(JsonObject source, long now) {
        JsonObject copy = source.deepCopy();
        for (Map.Entry<String, JsonElement> entry : source.entrySet()) {
            if (entry.getKey().toLowerCase().contains("time") && entry.getValue().isJsonPrimitive()
                    && entry.getValue().getAsJsonPrimitive().isNumber() && entry.getValue().getAsLong() < 0) {
                copy.addProperty(entry.getKey(), now + entry.getValue().getAsLong());
            }
        }
        return copy;
    }

    private static long number(JsonObject o, String name) {
        return o.has(name) ? o.get(name).getAsLong() : 0;
    }

    private static double decimal(JsonObject o, String name) {
        return o.has(name) ? o.get(name).getAsDouble() : 0;
    }

    /** Engine-on seconds today up to now, counting the running spell while the ignition is on. */
    private static long ignitionSeconds(JsonObject vehicle, long now) {
        long seconds = number(vehicle, "todaysIgnitionOnTimeSeconds");
        boolean on = (number(vehicle, "statusTermInfo") & 0x02) == 0x02;
        return on ? seconds + now - number(vehicle, "lastIgnitionOnTime") : seconds;
    }

    /** While a trip runs, its distance and engine-on time so far. */
    private static void runningTrip(JsonObject vehicle, long now) {
        if (number(vehicle, "tripStatus") == 1) {
            vehicle.addProperty("tripOdo", decimal(vehicle, "odometer") - decimal(vehicle, "tripStartTimeOdo"));
            vehicle.addProperty("tripEngineOnSeconds", ignitionSeconds(vehicle, now) - number(vehicle, "tripStartIgnitionSeconds"));
        }
    }

    private JsonElement account(JsonObject data, String accountId, String md5Password, long now) {
        JsonObject account = findAccount(data, accountId, md5Password);
        if (account == null) {
            return error(refusal(data, accountId));
        }
        JsonObject answer = resolve(account, now);
        answer.addProperty("apiResult", "success");
        return answer;
    }

    /** Current states newer than the device sync time, then history newer than the history one. */
    private JsonElement vehicles(JsonObject data, String accountId, String md5Password, long deviceSync, long historySync, long now) {
        if (findAccount(data, accountId, md5Password) == null) {
            return list(error(refusal(data, accountId)));
        }
        JsonArray answer = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("vehicles")) {
            JsonObject vehicle = resolve(element.getAsJsonObject(), now);
            if (!vehicle.get("account").getAsString().equals(accountId)) {
                continue;
            }
            long sync = Math.max(number(vehicle, "validPacketTimeStamp"),
                    Math.max(number(vehicle, "invalidPacketTimeStamp"), number(vehicle, "lastNoGpsSignalTime")));
            if (sync > deviceSync) {
                runningTrip(vehicle, now);
                vehicle.addProperty("isHistoryFix", 0);
                answer.add(vehicle);
            }
            for (JsonElement snapshot : data.getAsJsonArray("history")) {
                JsonObject fix = resolve(snapshot.getAsJsonObject(), now);
                if (fix.get("imei").getAsString().equals(vehicle.get("imei").getAsString())
                        && number(fix, "validPacketTimeStamp") > historySync) {
                    JsonObject history = vehicle.deepCopy();
                    fix.entrySet().forEach(e -> history.add(e.getKey(), e.getValue()));
                    history.addProperty("lastEventUpdateTime", number(fix, "validPacketTimeStamp"));
                    history.addProperty("isHistoryFix", 1);
                    answer.add(history);
                }
            }
        }
        return answer;
    }

    /** Starts a trip on a vehicle with none running, and ends the running one otherwise. */
    private JsonElement trip(JsonObject data, String accountId, String md5Password, String imei, long now) throws IOException {
        if (findAccount(data, accountId, md5Password) == null) {
            return list(error(refusal(data, accountId)));
        }
        for (JsonElement element : data.getAsJsonArray("vehicles")) {
            JsonObject stored = element.getAsJsonObject();
            if (!stored.get("imei").getAsString().equals(imei) || !stored.get("account").getAsString().equals(accountId)) {
                continue;
            }
            JsonObject vehicle = resolve(stored, now);
            double lat = decimal(vehicle, "lat"), lng = decimal(vehicle, "lng"), odometer = decimal(vehicle, "odometer");
            if (number(vehicle, "tripStatus") == 1) {
                runningTrip(vehicle, now);
                stored.addProperty("tripStatus", 0);
                stored.add("tripOdo", vehicle.get("tripOdo"));
                stored.add("tripEngineOnSeconds", vehicle.get("tripEngineOnSeconds"));
                place(stored, "tripEnd", now, lat, lng, odometer);
                JsonObject done = new JsonObject();
                for (String name : new String[] {"imei", "tripStartTime", "tripEndTime", "tripOdo", "tripEngineOnSeconds"}) {
                    done.add(name, stored.get(name));
                }
                data.getAsJsonArray("trips").add(done);
            } else {
                stored.addProperty("tripStatus", 1);
                stored.addProperty("tripOdo", 0);
                stored.addProperty("tripEngineOnSeconds", 0);
                stored.addProperty("tripStartIgnitionSeconds", ignitionSeconds(vehicle, now));
                place(stored, "tripStart", now, lat, lng, odometer);
                place(stored, "tripEnd", 0, 0, 0, 0);
            }
            write(data);
            JsonObject answer = new JsonObject();
            answer.addProperty("apiResult", "success");
            for (String name : stored.keySet()) {
                if (name.startsWith("trip") || name.equals("imei")) {
                    answer.add(name, stored.get(name));
                }
            }
            return list(answer);
        }
        return list(error("Unknown vehicle"));
    }

    private static void place(JsonObject trip, String prefix, long time, double lat, double lng, double odometer) {
        trip.addProperty(prefix + "Time", time);
        trip.addProperty(prefix + "TimeLat", lat);
        trip.addProperty(prefix + "TimeLng", lng);
        trip.addProperty(prefix + "TimeOdo", odometer);
        trip.addProperty(prefix + "TimeFuel", "-1");
    }

    /** Records one upload of the app's usage counters. */
    private JsonElement usage(JsonObject data, String query, long now) throws IOException {
        JsonObject counters = new JsonObject();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            counters.addProperty(URLDecoder.decode(nameValue[0], "UTF-8"),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
        }
        String accountId = counters.has("accountId") ? counters.get("accountId").getAsString() : "";
        String password = counters.has("password") ? counters.get("password").getAsString() : "";
        if (findAccount(data, accountId, password) == null) {
            return list(error(refusal(data, accountId)));
        }
        counters.remove("password");
        counters.addProperty("uploadTime", now);
        data.getAsJsonArray("uploads").add(counters);
        write(data);
        JsonObject answer = new JsonObject();
        answer.addProperty("apiResult", "success");
        return list(answer);
    }
}
