/*
 * STAND-IN for the app's web service, which can't be had. Written from the app's own callers
 * (NetworkUtils, DataManager, MissionManager, STVANetworkManager, the model classes) as described
 * in SERVER.md. It keeps real state, loaded from seed.json, and computes every answer from it.
 * Robolectric loads this class once per sandbox class loader: the one server of the JVM is shared
 * through a JDK-typed handle kept in the system properties, so every copy drives the same state.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {
    private static final String HANDLE = "stubserver.api";
    private static final Object LOCK = new Object();
    private static final Gson GSON = new Gson();
    private static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.RFC_1123_DATE_TIME;
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static HttpsServer server;
    private static ExecutorService pool;
    // State, rebuilt from the seed by reset() only.
    private static JsonObject seed;
    private static final Map<String, JsonObject> tokens = new HashMap<>();
    private static final Map<Integer, M> missions = new LinkedHashMap<>();
    private static final Map<String, byte[]> photos = new HashMap<>();
    private static int nextDetailId;
    private static long referenceTime;

    /** A mission's state: seed fields, its vehicles, done flag, ids given to added vehicles. */
    private static final class M {
        JsonObject src;
        JsonArray details;
        boolean done;
        long real;
        final Map<Integer, Integer> newIds = new HashMap<>();
    }

    private record Reply(int code, JsonObject body, String lastModified) {
    }

    public static synchronized void start() { api().apply("start", null); }

    public static synchronized void stop() { api().apply("stop", null); }

    public static synchronized void reset() { api().apply("reset", null); }

    /** Bytes last uploaded for this key, or null. */
    public static byte[] photo(int idDetailMission, Integer numeroReserve, Integer numeroPhoto) {
        return (byte[]) api().apply("photo", idDetailMission + "/" + numeroReserve + "/" + numeroPhoto);
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stand-in web service on https://api.service.example:443/");
        Thread.currentThread().join();
    }

    @SuppressWarnings("unchecked")
    private static BiFunction<String, Object, Object> api() {
        Properties p = System.getProperties();
        synchronized (p) {
            Object f = p.get(HANDLE);
            if (f == null) {
                p.put(HANDLE, f = (BiFunction<String, Object, Object>) StubServer::call);
            }
            return (BiFunction<String, Object, Object>) f;
        }
    }

    private static synchronized Object call(String op, Object arg) {
        switch (op) {
            case "start":
                if (server == null) {
                    if (seed == null) {
                        load();
                    }
                    serve();
                }
                return null;
            case "stop":
                if (server != null) {
                    server.stop(0);
                    pool.shutdownNow();
                    server = null;
                }
                return null;
            case "reset":
                load();
                return null;
            default:
                synchronized (LOCK) {
                    return photos.get((String) arg);
                }
        }
    }

    private static void serve() {
        try {
            char[] pw = System.getProperty("stub.keystorePassword", "changeit").toCharArray();
            KeyStore ks = KeyStore.getInstance(new File(System.getProperty("stub.keystore", "stubs/server/stub.jks")), pw);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.service.example"), 443), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", StubServer::handle);
            pool = Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(pool);
            s.start();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server can't start: " + e, e);
        }
    }

    private static void load() {
        synchronized (LOCK) {
            try (Reader r = Files.newBufferedReader(Paths.get(System.getProperty("stub.data", "stubs/server/seed.json")), UTF_8)) {
                seed = JsonParser.parseReader(r).getAsJsonObject();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server can't read its seed: " + e, e);
            }
            tokens.clear();
            missions.clear();
            photos.clear();
            nextDetailId = 1;
            for (JsonElement e : seed.getAsJsonArray("missions")) {
                M m = new M();
                m.src = e.getAsJsonObject();
                m.details = m.src.getAsJsonArray("details").deepCopy();
                m.done = m.src.has("termine") && m.src.get("termine").getAsBoolean();
                for (JsonElement d : m.details) {
                    nextDetailId = Math.max(nextDetailId, d.getAsJsonObject().get("idDetailMission").getAsInt() + 1);
                }
                missions.put(m.src.get("idMission").getAsInt(), m);
            }
            referenceTime = System.currentTimeMillis() / 1000 * 1000;
        }
    }

    private static void handle(HttpExchange x) {
        try {
            Reply r;
            try {
                byte[] in = x.getRequestBody().readAllBytes();
                synchronized (LOCK) {
                    r = route(x.getRequestMethod(), x.getRequestURI().getPath(), query(x.getRequestURI().getRawQuery()),
                            x.getRequestHeaders(), in);
                }
            } catch (RuntimeException e) {
                r = refuse("Invalid request.", e.toString());
            }
            String json = r.body() == null ? "" : GSON.toJson(r.body());
            StringBuilder b = new StringBuilder();
            for (char c : json.toCharArray()) {
                b.append(c < 0x80 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
            }
            byte[] out = b.toString().getBytes(ISO_8859_1);
            x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            if (r.lastModified() != null) {
                x.getResponseHeaders().set("last-modified", r.lastModified());
            }
            if (r.code() == 304) {
                x.getResponseHeaders().set("Content-Length", "0"); // the JDK server leaves it out on a 304
            }
            x.sendResponseHeaders(r.code(), out.length == 0 ? -1 : out.length);
            try (OutputStream o = x.getResponseBody()) {
                o.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            x.close();
        }
    }

    private static Reply route(String method, String path, Map<String, String> q, Headers h, byte[] in) {
        if (method.equals("POST") && path.equals("/wsAuthentification/Authentification")) {
            JsonObject u = basicUser(h.getFirst("Authorization"));
            if (u == null) {
                return new Reply(401, body(error(3, 401, "Wrong login or password.", "authentication failed")), null);
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, u);
            JsonObject o = new JsonObject();
            o.add("login", u.get("login"));
            o.addProperty("token", token);
            o.add("codeOrganisation", u.get("codeOrganisation"));
            return ok(o);
        }
        if (!path.startsWith("/wsFrontOffice/")) {
            return new Reply(404, body(error(3, 404, "Unknown service.", path)), null);
        }
        String a = h.getFirst("Authorization");
        JsonObject u = a != null && a.startsWith("Bearer ") ? tokens.get(a.substring(7).trim()) : null;
        if (u == null) {
            return new Reply(401, body(error(3, 401, "Please log in again.", "missing or unknown token")), null);
        }
        String org = u.get("codeOrganisation").getAsString();
        switch (method + " " + path.substring("/wsFrontOffice/".length())) {
            case "GET LectureListeMissions": {
                String t = q.getOrDefault("typeLecture", "");
                int off = t.equals("0") ? 0 : t.equals("1") ? -1 : t.equals("2") ? 1 : 99;
                JsonArray list = new JsonArray();
                for (M m : missions.values()) {
                    if (org(m).equals(org) && m.src.get("dayOffset").getAsInt() == off) {
                        list.add(mission(m));
                    }
                }
                JsonObject o = new JsonObject();
                o.add("missions", list);
                return ok(o);
            }
            case "GET LectureDetailMission": {
                M m = owned(num(q.get("idMission")), org);
                JsonObject o = new JsonObject();
                if (m == null) {
                    o.add("detailMission", new JsonArray());
                    o.add("errorResponse", error(3, 1, "This mission doesn't exist or isn't yours.", "unknown mission " + q.get("idMission")));
                    return new Reply(200, o, null);
                }
                o.add("mission", mission(m));
                o.add("detailMission", m.details.deepCopy());
                return ok(o);
            }
            case "GET LectureReferenceReserve": {
                Integer g = num(q.get("idGroupe"));
                if (!org.equals(q.get("codeOrganisation"))) {
                    return refuse("Unknown organisation.", "codeOrganisation " + q.get("codeOrganisation"));
                }
                if (g == null || g < 1 || g > 12) {
                    return refuse("Unknown vehicle zone.", "idGroupe " + q.get("idGroupe"));
                }
                try {
                    String since = h.getFirst("If-Modified-Since");
                    if (since != null && ZonedDateTime.parse(since.trim(), HTTP_DATE).toInstant().toEpochMilli() >= referenceTime) {
                        return new Reply(304, null, null);
                    }
                } catch (RuntimeException notADate) {
                    // "0" or anything else that is no date: send the full lists
                }
                JsonObject o = seed.getAsJsonObject("reference").deepCopy();
                o.add("errorResponse", error(0, 0, null, null));
                return new Reply(200, o, HTTP_DATE.format(Instant.ofEpochMilli(referenceTime).atZone(ZoneOffset.UTC)));
            }
            case "POST ValidationMission":
                return validate(JsonParser.parseString(new String(in, UTF_8)).getAsJsonObject(), org);
            case "POST upload":
                return upload(h.getFirst("Content-Type"), in, org);
            default:
                return new Reply(404, body(error(3, 404, "Unknown service.", path)), null);
        }
    }

    private static Reply validate(JsonObject v, String org) {
        M m = owned(num(v.get("idMission")), org);
        if (m == null) {
            return refuse("This mission doesn't exist or isn't yours.", "unknown mission " + v.get("idMission"));
        }
        JsonArray sent = v.has("detailsMission") && v.get("detailsMission").isJsonArray() ? v.getAsJsonArray("detailsMission") : new JsonArray();
        for (JsonElement e : sent) {
            JsonObject d = e.getAsJsonObject();
            Integer id = num(d.get("idDetailMission"));
            if (id != null ? detail(m, id) == null : num(d.get("idDetailMissionRemote")) == null) {
                return refuse("A vehicle doesn't belong to this mission.", "idDetailMission " + id);
            }
        }
        JsonArray corres = new JsonArray();
        for (JsonElement e : sent) {
            JsonObject d = e.getAsJsonObject();
            if (num(d.get("idDetailMission")) == null) {
                int remote = num(d.get("idDetailMissionRemote"));
                Integer id = m.newIds.get(remote);
                if (id == null) {
                    m.newIds.put(remote, id = nextDetailId++);
                    JsonObject n = new JsonObject();
                    n.addProperty("idDetailMission", id);
                    for (String f : new String[] {"enleveLivre", "immat", "marque", "modele", "noChassis", "numeroLot", "vin"}) {
                        n.add(f, d.get(f));
                    }
                    m.details.add(n);
                }
                JsonObject c = new JsonObject();
                c.addProperty("idDetailMissionRemote", remote);
                c.addProperty("idDetailMission", id);
                corres.add(c);
            }
        }
        Long dt = v.has("dtReelleMission") && !v.get("dtReelleMission").isJsonNull() ? v.get("dtReelleMission").getAsLong() : null;
        m.done = true;
        m.real = dt != null && dt > 0 ? dt : System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.add("corresIdRemote", corres);
        return ok(o);
    }

    /** Multipart as NetworkUtils.sendPhoto writes it: parts split by CRLF--boundary. */
    private static Reply upload(String contentType, byte[] in, String org) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return refuse("The photo could not be read.", "no multipart boundary");
        }
        String boundary = contentType.substring(at + 9).split(";")[0].trim().replace("\"", "");
        Map<String, String> f = new HashMap<>();
        for (String part : ("\r\n" + new String(in, ISO_8859_1)).split(Pattern.quote("\r\n--" + boundary), -1)) {
            int end = part.indexOf("\r\n\r\n");
            Matcher n = NAME.matcher(end < 0 ? "" : part.substring(0, end));
            if (part.startsWith("\r\n") && n.find()) {
                f.put(n.group(1), part.substring(end + 4));
            }
        }
        Integer id = num(f.get("idDetailMission"));
        M m = null;
        for (M c : missions.values()) {
            if (id != null && org(c).equals(org) && detail(c, id) != null) {
                m = c;
            }
        }
        if (m == null) {
            return refuse("Unknown vehicle.", "idDetailMission " + f.get("idDetailMission"));
        }
        if (!m.done) {
            return refuse("The mission of this vehicle is not validated.", "mission not validated");
        }
        String file = f.get("uploadedFile");
        if (file == null || file.isEmpty()) {
            return refuse("The photo is empty.", "empty uploadedFile");
        }
        photos.put(id + "/" + num(f.get("numeroReserve")) + "/" + num(f.get("numeroPhoto")), file.getBytes(ISO_8859_1));
        return ok(new JsonObject());
    }

    private static JsonObject mission(M m) {
        JsonObject o = m.src.deepCopy();
        o.remove("dayOffset");
        o.remove("heure");
        o.remove("details");
        long planned = LocalDate.now().plusDays(m.src.get("dayOffset").getAsInt()).atTime(LocalTime.parse(m.src.get("heure").getAsString()))
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        o.addProperty("datePrevueMission", planned);
        o.addProperty("termine", m.done);
        o.addProperty("dateReelleMission", !m.done ? 0 : m.real > 0 ? m.real : planned + 90 * 60000L);
        o.addProperty("nbVehiculeATraiter", m.details.size());
        o.addProperty("vehiculesEnPlus", m.newIds.size());
        return o;
    }

    private static String org(M m) {
        return m.src.get("codeOrganisation").getAsString();
    }

    private static M owned(Integer idMission, String org) {
        M m = idMission == null ? null : missions.get(idMission);
        return m != null && org(m).equals(org) ? m : null;
    }

    private static JsonObject detail(M m, int id) {
        for (JsonElement d : m.details) {
            if (d.getAsJsonObject().get("idDetailMission").getAsInt() == id) {
                return d.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject basicUser(String auth) {
        if (auth == null || !auth.startsWith("Basic ")) {
            return null;
        }
        String s;
        try {
            s = new String(Base64.getDecoder().decode(auth.substring(6).trim()), UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = s.indexOf(':');
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (colon > 0 && u.get("login").getAsString().equals(s.substring(0, colon))
                    && u.get("password").getAsString().equals(s.substring(colon + 1))) {
                return u;
            }
        }
        return null;
    }

    private static Integer num(Object v) {
        try {
            return v == null || (v instanceof JsonElement && ((JsonElement) v).isJsonNull()) ? null
                    : Integer.valueOf((v instanceof JsonElement ? ((JsonElement) v).getAsString() : (String) v).trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String p : raw == null ? new String[0] : raw.split("&")) {
            int eq = p.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(p.substring(0, eq), UTF_8), URLDecoder.decode(p.substring(eq + 1), UTF_8));
            }
        }
        return q;
    }

    private static JsonObject error(int type, int code, String user, String system) {
        JsonObject e = new JsonObject();
        e.addProperty("typeErreur", type);
        e.addProperty("codeErreur", code);
        e.addProperty("messageErreurUser", user);
        e.addProperty("messageErreurSysteme", system);
        return e;
    }

    private static JsonObject body(JsonObject errorResponse) {
        JsonObject o = new JsonObject();
        o.add("errorResponse", errorResponse);
        return o;
    }

    private static Reply ok(JsonObject o) {
        o.add("errorResponse", error(0, 0, null, null));
        return new Reply(200, o, null);
    }

    private static Reply refuse(String user, String system) {
        return new Reply(200, body(error(3, 1, user, system)), null);
    }
}
