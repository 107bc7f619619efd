// Stand-in for the SDK's servers, which cannot be reached here. A small HTTP server on this machine
// (JDK com.sun.net.httpserver) at the endpoint named in src/main/assets/ngp-server.properties. Every
// request is a POST of a JSON object whose "op" names the operation; each op has a handler, and later
// features add theirs with register(op, handler). Answers are 200 with a JSON object, or a 4xx
// status with {"error":"<StatusCode name>","message":...}. Accounts (email, password, profiles with
// guid, name, language and optional PIN, SSO tokens) and the login configuration come from
// stubs/standin/server/accounts.json. Auth tokens are made up at sign-in and at profile selection,
// and live while the server runs or until logout. Started only by tests and runs, never by the app.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInServer {
    public static final String PROPERTIES = "src/main/assets/ngp-server.properties";
    public static final String ACCOUNTS = "stubs/standin/server/accounts.json";

    /** One operation: reads the request body, answers a JSON object or throws a Failure. */
    public interface Op {
        JSONObject handle(JSONObject request) throws Exception;
    }

    /** A refused request: HTTP status and the StatusCode name sent back. */
    public static final class Failure extends Exception {
        final int status;
        final String code;

        public Failure(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private static final Map<String, Op> ops = new ConcurrentHashMap<>();
    /** Issued auth tokens and the account each was issued for. */
    private static final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
    private static final List<JSONObject> sessionEvents = Collections.synchronizedList(new ArrayList<>());
    private static HttpServer server;
    private static JSONObject data;

    private StandInServer() {
    }

    public static void register(String op, Op handler) {
        ops.put(op, handler);
    }

    /** The accounts file as loaded at start(). */
    public static JSONObject data() {
        return data;
    }

    /** Every "session" request received since start(), in order. */
    public static List<JSONObject> sessionEvents() {
        synchronized (sessionEvents) {
            return new ArrayList<>(sessionEvents);
        }
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(ACCOUNTS)), StandardCharsets.UTF_8));
        sessions.clear();
        sessionEvents.clear();
        registerSignIn();
        CloudSaveOps.register(request -> profile(account(request), request.optString("profileGuid")));
        GameStatsOps.register(request -> profile(account(request), request.optString("profileGuid")));
        listen();
    }

    /** Answers again after stop(), as a network that returns, keeping what the server knew. */
    public static synchronized void resume() throws Exception {
        listen();
    }

    private static void listen() throws Exception {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(PROPERTIES)) {
            properties.load(in);
        }
        URI endpoint = URI.create(properties.getProperty("endpoint"));
        server = HttpServer.create(new InetSocketAddress(endpoint.getHost(), endpoint.getPort()), 0);
        server.createContext(endpoint.getPath(), StandInServer::serve);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void serve(HttpExchange exchange) {
        int status = 200;
        JSONObject answer;
        try {
            JSONObject request = new JSONObject(read(exchange.getRequestBody()));
            Op op = ops.get(request.optString("op"));
            if (op == null) {
                throw new Failure(404, "SERVER_ERROR", "no op " + request.optString("op"));
            }
            answer = op.handle(request);
        } catch (Failure f) {
            status = f.status;
            answer = error(f.code, f.getMessage());
        } catch (Exception e) {
            status = 400;
            answer = error("SERVER_ERROR", String.valueOf(e));
        }
        try {
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception ignored) {
            // The client went away; nothing to answer.
        } finally {
            exchange.close();
        }
    }

    private static JSONObject error(String code, String message) {
        JSONObject error = new JSONObject();
        try {
            error.put("error", code).put("message", message);
        } catch (Exception ignored) {
            // Only string values are put.
        }
        return error;
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    // ---- sign-in ops ----

    private static void registerSignIn() {
        register("passwordSignIn", request -> {
            if (request.has("recaptchaToken") && !recaptchaValid(request.getString("recaptchaToken"))) {
                throw new Failure(403, "SIGNIN_RECAPTCHA_INVALID", "the reCAPTCHA token is not for this site and action");
            }
            JSONObject account = account("email", request.optString("email"));
            if (account == null || !account.getString("password").equals(request.optString("password"))) {
                throw new Failure(403, "SIGNIN_INVALID_CREDENTIALS", "wrong email or password");
            }
            return signedIn(account);
        });
        register("ssoSignIn", request -> {
            String token = request.optString("ssoToken");
            for (JSONObject account : accounts()) {
                JSONArray tokens = account.optJSONArray("ssoTokens");
                for (int i = 0; tokens != null && i < tokens.length(); i++) {
                    if (tokens.getString(i).equals(token)) {
                        return signedIn(account);
                    }
                }
            }
            throw new Failure(403, "CONSUME_SSO_TOKEN_INVALID", "unknown SSO token");
        });
        register("profiles", request -> new JSONObject().put("profiles", profiles(account(request))));
        register("selectProfile", request -> {
            JSONObject account = account(request);
            JSONObject profile = profile(account, request.optString("profileGuid"));
            if (profile == null) {
                throw new Failure(404, "PROFILE_NOT_FOUND", "no such profile");
            }
            if (profile.has("pin") && !profile.getString("pin").equals(request.optString("pin"))) {
                throw new Failure(403, "PROFILE_PIN_INVALID", "wrong PIN");
            }
            return new JSONObject().put("profile", publicProfile(profile))
                    .put("authToken", issue(account)).put("gamerToken", UUID.randomUUID().toString());
        });
        register("logout", request -> {
            JSONObject account = account(request);
            sessions.values().removeIf(a -> a == account);
            return new JSONObject();
        });
        register("loginConfiguration", request -> new JSONObject().put("recaptchaConfiguration",
                data.getJSONObject("loginConfiguration").getJSONObject("recaptchaConfiguration")));
        register("session", request -> {
            String event = request.optString("event");
            if (!event.equals("start") && !event.equals("stop") && !event.equals("heartbeat")) {
                throw new Failure(400, "SERVER_ERROR", "unknown session event " + event);
            }
            sessionEvents.add(request);
            return new JSONObject().put("received", sessionEvents.size());
        });
    }

    private static List<JSONObject> accounts() throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            list.add(accounts.getJSONObject(i));
        }
        return list;
    }

    private static JSONObject account(String key, String value) throws Exception {
        for (JSONObject account : accounts()) {
            if (account.optString(key).equalsIgnoreCase(value)) {
                return account;
            }
        }
        return null;
    }

    private static JSONObject profile(JSONObject account, String guid) throws Exception {
        JSONArray profiles = account.getJSONArray("profiles");
        for (int i = 0; i < profiles.length(); i++) {
            if (profiles.getJSONObject(i).getString("guid").equals(guid)) {
                return profiles.getJSONObject(i);
            }
        }
        return null;
    }

    /** The account of the auth token a request was sent with. */
    private static JSONObject account(JSONObject request) throws Failure {
        JSONObject account = sessions.get(request.optString("authToken"));
        if (account == null) {
            throw new Failure(403, "USER_NOT_AUTHORIZED", "unknown auth token");
        }
        return account;
    }

    private static String issue(JSONObject account) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        return token;
    }

    private static JSONObject signedIn(JSONObject account) throws Exception {
        return new JSONObject().put("userId", account.getString("userId"))
                .put("authToken", issue(account))
                .put("profiles", profiles(account));
    }

    private static JSONArray profiles(JSONObject account) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray profiles = account.getJSONArray("profiles");
        for (int i = 0; i < profiles.length(); i++) {
            list.put(publicProfile(profiles.getJSONObject(i)));
        }
        return list;
    }

    /** A profile as clients see it: the PIN itself stays here, only a digest for offline checks. */
    private static JSONObject publicProfile(JSONObject profile) throws Exception {
        JSONObject out = new JSONObject().put("guid", profile.getString("guid"))
                .put("name", profile.getString("name")).put("language", profile.optString("language"));
        if (profile.has("pin")) {
            out.put("pinDigest", pinDigest(profile.getString("guid"), profile.getString("pin")));
        }
        return out;
    }

    /** A token the reCAPTCHA stand-in made for the configured site key and the "login" action. */
    private static boolean recaptchaValid(String token) throws Exception {
        String[] parts;
        try {
            parts = new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8).split(":");
        } catch (IllegalArgumentException e) {
            return false;
        }
        return parts.length == 4 && parts[2].equals("login") && parts[0].equals(data.getJSONObject("loginConfiguration")
                .getJSONObject("recaptchaConfiguration").getString("siteKey"));
    }

    /** SHA-256 of "guid:pin", hex; clients check an offline PIN against it the same way. */
    private static String pinDigest(String guid, String pin) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256")
                .digest((guid + ":" + pin).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
