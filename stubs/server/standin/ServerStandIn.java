/*
 * Stand-in for the app's server, which can't be had: a JDK HttpServer on this machine keeping
 * users, tokens, farmers (with their advice arrays), scores and observations in memory, seeded
 * from stubs/server/seed.json. It checks what it is sent and answers from its store.
 *
 * Run: java -cp <classes and gson> standin.ServerStandIn [port] [seed file]
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ServerStandIn {

    /** An answer other than 200: the status and the error text. */
    static class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final HttpServer http;

    private ServerStandIn(int port, String seedFile) throws IOException {
        try (Reader seed = Files.newBufferedReader(Paths.get(seedFile), StandardCharsets.UTF_8)) {
            for (JsonElement user : new JsonParser().parse(seed).getAsJsonObject().getAsJsonArray("users")) {
                JsonObject u = user.getAsJsonObject();
                u.add("observations", new JsonArray());
                users.put(u.get("email").getAsString(), u);
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static ServerStandIn start(int port, String seedFile) throws IOException {
        return new ServerStandIn(port, seedFile);
    }

    public static void main(String[] args) throws IOException {
        ServerStandIn server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/server/seed.json");
        System.out.println("Server stand-in on http://localhost:" + server.port() + "/");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** A copy of what the stand-in holds for the user with this email, or null. */
    public synchronized JsonObject user(String email) {
        JsonObject user = users.get(email);
        return user == null ? null : user.deepCopy();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject reply = new JsonObject();
        String text;
        try (Reader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement body = new JsonParser().parse(in);
            synchronized (this) {
                text = answer(exchange, body.isJsonObject() ? body.getAsJsonObject() : new JsonObject()).toString();
            }
        } catch (Refusal refusal) {
            status = refusal.status;
            reply.addProperty("error", refusal.getMessage());
            text = reply.toString();
        } catch (RuntimeException e) {
            status = 400;
            reply.addProperty("error", "bad request: " + e.getMessage());
            text = reply.toString();
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject answer(HttpExchange exchange, JsonObject body) throws Refusal, IOException {
        if (!"POST".equals(exchange.getRequestMethod()))
            throw new Refusal(405, "POST only");
        String path = exchange.getRequestURI().getPath();
        JsonObject reply = new JsonObject();
        switch (path) {
            case "/authenticate": {
                JsonObject user = users.get(text(body, "email"));
                if (user == null || !user.has("password") || !user.get("password").getAsString().equals(text(body, "password")))
                    throw new Refusal(401, "invalid email or password");
                reply.addProperty("token", newToken(user));
                reply.add("user", publicUser(user));
                reply.add("organization", user.get("organization"));
                reply.add("farmers", user.get("farmers"));
                return reply;
            }
            case "/user/add": {
                String email = text(body, "email");
                if (text(body, "idtoken").isEmpty() || email.isEmpty())
                    throw new Refusal(400, "idtoken and email are needed");
                JsonObject user = users.get(email);
                if (user == null) {
                    user = new JsonObject();
                    user.addProperty("email", email);
                    user.addProperty("name", text(body, "name"));
                    user.addProperty("score", 0);
                    user.add("farmers", new JsonArray());
                    user.add("observations", new JsonArray());
                    users.put(email, user);
                }
                JsonObject publicUser = publicUser(user);
                publicUser.addProperty("idtoken", newToken(user));
                reply.add("user", publicUser);
                return reply;
            }
            case "/farmer/list": {
                JsonObject user = userFor(queryToken(exchange));
                reply.add("farmers", user.get("farmers"));
                reply.add("score", user.get("score"));
                return reply;
            }
            case "/farmer/add": {
                JsonObject user = userFor(text(body, "idtoken"));
                String appid = text(body, "appid");
                if (appid.isEmpty())
                    throw new Refusal(400, "appid is needed");
                if (farmerIndex(user, appid) >= 0)
                    throw new Refusal(409, "farmer " + appid + " exists");
                JsonObject farmer = body.deepCopy();
                farmer.remove("idtoken");
                user.getAsJsonArray("farmers").add(farmer);
                addScore(user);
                reply.add("farmer", farmer);
                return reply;
            }
            case "/farmer/edit": {
                JsonObject user = userFor(text(body, "idtoken"));
                JsonObject farmer = farmer(user, text(body, "appid"));
                for (Map.Entry<String, JsonElement> field : body.entrySet())
                    if (!field.getKey().equals("idtoken") && !field.getKey().equals("appid"))
                        farmer.add(field.getKey(), field.getValue());
                reply.add("farmer", farmer);
                return reply;
            }
            case "/farmer/delete": {
                JsonObject user = userFor(text(body, "idtoken"));
                farmer(user, text(body, "appid"));
                user.getAsJsonArray("farmers").remove(farmerIndex(user, text(body, "appid")));
                reply.addProperty("appid", text(body, "appid"));
                return reply;
            }
            case "/observation/add":
            case "/rain/add": {
                JsonObject user = userFor(text(body, "idtoken"));
                farmer(user, text(body, "appid"));
                boolean weather = path.equals("/observation/add");
                if (weather ? !body.has("weather") || body.getAsJsonArray("weather").size() == 0
                        : !body.has("rain") || body.get("rain").getAsDouble() < 0)
                    throw new Refusal(400, weather ? "no weather given" : "no rain amount given");
                JsonObject observation = body.deepCopy();
                observation.remove("idtoken");
                observation.addProperty("type", weather ? "weather" : "rain");
                user.getAsJsonArray("observations").add(observation);
                addScore(user);
                reply.add("observation", observation);
                return reply;
            }
            default:
                throw new Refusal(404, "no such call: " + path);
        }
    }

    private static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private String newToken(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.get("email").getAsString());
        return token;
    }

    /** The token from the idtoken query parameter, else from the Authorization header. */
    private static String queryToken(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null)
            for (String pair : query.split("&"))
                if (pair.startsWith("idtoken="))
                    return URLDecoder.decode(pair.substring(8), "UTF-8");
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header == null ? "" : header;
    }

    private JsonObject userFor(String token) throws Refusal {
        String email = tokens.get(token);
        if (email == null)
            throw new Refusal(401, "unknown token");
        return users.get(email);
    }

    private static JsonObject publicUser(JsonObject user) {
        JsonObject publicUser = new JsonObject();
        publicUser.add("name", user.get("name"));
        publicUser.add("email", user.get("email"));
        publicUser.add("score", user.get("score"));
        return publicUser;
    }

    private static void addScore(JsonObject user) {
        user.addProperty("score", user.get("score").getAsInt() + 1);
    }

    private static int farmerIndex(JsonObject user, String appid) {
        JsonArray farmers = user.getAsJsonArray("farmers");
        for (int i = 0; i < farmers.size(); i++)
            if (appid.equalsIgnoreCase(text(farmers.get(i).getAsJsonObject(), "appid")))
                return i;
        return -1;
    }

    private static JsonObject farmer(JsonObject user, String appid) throws Refusal {
        int index = farmerIndex(user, appid);
        if (index < 0)
            throw new Refusal(404, "no farmer " + appid);
        return user.getAsJsonArray("farmers").get(index).getAsJsonObject();
    }
}
