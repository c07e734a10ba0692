/*
 * Stand-in for the Rennera backend (not the real service): a small HTTP server on 127.0.0.1
 * that answers every endpoint the app calls, with state held in memory and every answer computed
 * from the request and that state. One server plays all four hosts the app knows:
 *
 *   config host      /assets/remote-config.json   (the app's src/main/assets/remote-config.json,
 *                                                   with {{host}} filled in with this server)
 *   main API         /api/...  (also /dev/... and, for the app's paths with a leading "/", the
 *                               host root: /user/v2/previewOrder and the like)
 *   challenge API    /challenge/...
 *   analytics API    /analytics/...
 *   tracker          /track/<endpoint>/   (the visitor tracker's domain, rennera.tracker.domain)
 *
 * plus what those answers point at: /luts/ (HALD LUT images, one per preset, and their zip),
 * /media/ (highlight images, thumbnails, uploaded photos with a preset applied, challenge
 * pictures) and /account/ (the activation, password reset and magic links it would have mailed;
 * "mail" here is a line on stdout and an entry in getSentMails()).
 *
 * The app reaches it when the system property rennera.configs.url names it (see
 * ServerManager.CONFIGS_URL): server.setConfigsUrlProperty() or -Drennera.configs.url=<base URL>.
 * It starts Branch's stand-in (BranchServer) beside it, at its port on 127.0.0.2.
 *
 * Billing here is unpaid: receipts are kept but none is ever taken as paid, and card payments
 * answer that payment is not available. Only setPremiumForTests, for tests, makes a user premium.
 *
 * From tests:  BackendServer server = BackendServer.start();  ...  server.stop();
 * Alone:       main(args): port from args[0] or -Drennera.backend.port, default 8765:
 *   mvn -B -q test-compile exec:java -Dexec.mainClass=com.rennera.stubs.backend.BackendServer -Dexec.classpathScope=test
 */
package com.rennera.stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public final class BackendServer {

    /** The system property ServerManager.CONFIGS_URL reads. */
    public static final String CONFIGS_URL_PROPERTY = "rennera.configs.url";

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern USERNAME = Pattern.compile("^[A-Za-z0-9_.]{3,20}$");
    private static final List<String> RESERVED_USERNAMES = List.of("admin", "rennera", "support", "moderator", "root");
    private static final long DAY = 24L * 3600 * 1000;
    private static final int CHALLENGE_PAGE_SIZE = 3;

    // The premium plan the paywalls sell (Play product ids and prices).
    private static final int PREMIUM_PRODUCT_ID = 1;
    private static final String MONTHLY_SKU = "rennera.premium.monthly";
    private static final String SIX_MONTHS_SKU = "rennera.premium.sixmonths";
    private static final String YEARLY_SKU = "rennera.premium.yearly";

    // ---- public records a test can read ----

    /** One POST analytics/events call. data is the JSON text of the request's "data". */
    public static final class AnalyticsEvent {
        public final String name;
        public final String data;
        public final String email;
        public final String appVersion;
        public final long time;

        AnalyticsEvent(String name, String data, String email, String appVersion, long time) {
            this.name = name;
            this.data = data;
            this.email = email;
            this.appVersion = appVersion;
            this.time = time;
        }

        @Override
        public String toString() {
            return name + " " + data + " (" + email + ", " + appVersion + ")";
        }
    }

    /** One GET analytics/ip-bridge call. */
    public static final class IpBridgeRecord {
        public final String identifier;
        public final String rawAgent;
        public final String email;
        public final String remoteAddress;
        public final long time;

        IpBridgeRecord(String identifier, String rawAgent, String email, String remoteAddress, long time) {
            this.identifier = identifier;
            this.rawAgent = rawAgent;
            this.email = email;
            this.remoteAddress = remoteAddress;
            this.time = time;
        }
    }

    /** One GET track/<endpoint>/ call of the visitor tracker (ce: an event, ping: the heartbeat). */
    public static final class TrackerRequest {
        public final String endpoint;
        public final Map<String, String> query;
        public final String userAgent;
        public final long time;

        TrackerRequest(String endpoint, Map<String, String> query, String userAgent, long time) {
            this.endpoint = endpoint;
            this.query = query;
            this.userAgent = userAgent;
            this.time = time;
        }

        @Override
        public String toString() {
            return endpoint + " " + query;
        }
    }

    /** A mail the real backend would have sent; here it is only logged and kept. */
    public static final class Mail {
        public final String to;
        public final String subject;
        public final String link;
        public final long time;

        Mail(String to, String subject, String link, long time) {
            this.to = to;
            this.subject = subject;
            this.link = link;
            this.time = time;
        }
    }

    // ---- state ----

    private final Object lock = new Object();
    private final Store store = new Store();
    private final Catalogue catalogue = new Catalogue(System.currentTimeMillis());
    private final Map<String, Integer> features = new LinkedHashMap<>();
    private final List<AnalyticsEvent> analyticsEvents = new ArrayList<>();
    private final List<IpBridgeRecord> ipBridgeRecords = new ArrayList<>();
    private final List<TrackerRequest> trackerRequests = new ArrayList<>();
    private final List<Mail> mails = new ArrayList<>();
    private final Map<String, BufferedImage> halds = new HashMap<>();
    private final Map<String, byte[]> mediaCache = new HashMap<>();
    private byte[] lutZip;
    private String lutVersion;
    private volatile CountDownLatch lutZipHold;
    private int restrictionCount = 5;
    private int restrictionPeriodMinutes = 60;
    private String minimumAppVersion = "2.0.0";

    private HttpServer http;
    private ExecutorService executor;
    private BranchServer branch;
    private String ownBase;
    private PrintStream log = System.out;
    private boolean logRequests;

    private BackendServer() {
        // Flags the app reads from user/features; these values let its normal paths run (Play
        // checkout info shown, onboarding and challenges on, the fixed-image banner on).
        features.put("pd", 0);
        features.put("ip", 1);
        features.put("f2", 0);
        features.put("f3", 0);
        features.put("f4", 0);
        features.put("f6", 1);
        features.put("bb", 0);
        features.put("ob", 1);
        features.put("sc", 1);
        features.put("fixedImage", 1);
        features.put("paymentAfterOB", 1);
        features.put("styleB", 0);
        features.put("styleC", 0);
    }

    // =====================================================================================
    // Lifecycle
    // =====================================================================================

    /** Starts a server on a free port of 127.0.0.1. */
    public static BackendServer start() {
        return start(0);
    }

    /** Starts a server on the given port of 127.0.0.1 (0: a free port). */
    public static BackendServer start(int port) {
        if (System.getProperty("java.awt.headless") == null)
            System.setProperty("java.awt.headless", "true");
        BackendServer server = new BackendServer();
        try {
            server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot listen on 127.0.0.1:" + port, e);
        }
        server.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "rennera-backend");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::handle);
        server.http.start();
        server.ownBase = "http://127.0.0.1:" + server.http.getAddress().getPort() + "/";
        server.branch = BranchServer.start(server.getPort());
        return server;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            branch.stop();
            http = null;
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT/ — also the config host, the value for rennera.configs.url. */
    public String getBaseUrl() {
        return ownBase;
    }

    public String getConfigsUrl() {
        return ownBase;
    }

    /** The main API base URL the served config names (prod). */
    public String getApiBaseUrl() {
        return ownBase + "api/";
    }

    public String getChallengeBaseUrl() {
        return ownBase + "challenge/";
    }

    public String getAnalyticsBaseUrl() {
        return ownBase + "analytics/";
    }

    /**
     * Points the app at this server: sets rennera.configs.url, which ServerManager.CONFIGS_URL
     * reads when its class loads (so call this before the app starts).
     */
    public BackendServer setConfigsUrlProperty() {
        System.setProperty(CONFIGS_URL_PROPERTY, getConfigsUrl());
        return this;
    }

    /** Where mail lines (and, if on, request lines) are printed; null for none. */
    public BackendServer setLog(PrintStream out, boolean logRequests) {
        this.log = out;
        this.logRequests = logRequests;
        return this;
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("rennera.backend.port", 8765);
        BackendServer server = start(port).setLog(System.out, true);
        System.out.println("Rennera backend stand-in listening on " + server.getBaseUrl());
        System.out.println("  config:    " + server.getBaseUrl() + "assets/remote-config.json  (run the app with -D"
                + CONFIGS_URL_PROPERTY + "=" + server.getConfigsUrl() + ")");
        System.out.println("  main API:  " + server.getApiBaseUrl());
        System.out.println("  challenge: " + server.getChallengeBaseUrl());
        System.out.println("  analytics: " + server.getAnalyticsBaseUrl());
        System.out.println("  Branch:    " + server.branch.getBaseUrl() + "  (-Drennera.branch.url)");
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }

    // =====================================================================================
    // Test API (plain Java, for tests only)
    // =====================================================================================

    /** Sets a flag of user/features (pd, ip, f2, f3, f4, f6, bb, ob, sc, fixedImage, paymentAfterOB, styleB, styleC). */
    public void setFeature(String flag, int value) {
        synchronized (lock) {
            features.put(flag, value);
        }
    }

    public int getFeature(String flag) {
        synchronized (lock) {
            return features.getOrDefault(flag, 0);
        }
    }

    /** The restriction user/v3/premium answers: count applications per period minutes. */
    public void setRestriction(int count, int periodMinutes) {
        synchronized (lock) {
            restrictionCount = count;
            restrictionPeriodMinutes = periodMinutes;
        }
    }

    /** App versions below this get needsForceUpdate = true. */
    public void setMinimumAppVersion(String version) {
        synchronized (lock) {
            minimumAppVersion = version;
        }
    }

    /**
     * For tests only: billing never makes anyone premium here, so a test that needs a premium
     * user sets it with this. true adds an active yearly subscription (listed by
     * user/subscriptions, cancellable); false removes every subscription of the user.
     */
    public void setPremiumForTests(String email, boolean premium) {
        synchronized (lock) {
            Store.User u = store.user(email);
            if (u == null)
                throw new IllegalArgumentException("No account for " + email);
            if (premium) {
                long now = System.currentTimeMillis();
                u.subscriptions.add(new Store.Subscription("sub_test_" + (store.nextSubscription++), PREMIUM_PRODUCT_ID,
                        "Rennera Premium", "yearly", "subscription", 39.99, now, now + 365 * DAY, u.purchaseMethod));
            } else {
                u.subscriptions.clear();
            }
        }
    }

    /** For tests only: true makes the user a card customer (purchaseMethod STRIPE), false a Play one (the default). */
    public void setCardCustomerForTests(String email, boolean card) {
        synchronized (lock) {
            Store.User u = store.user(email);
            if (u == null)
                throw new IllegalArgumentException("No account for " + email);
            u.purchaseMethod = card ? "STRIPE" : "ANDROID";
        }
    }

    /** For tests: a Branch link on Branch's stand-in with these params (page, collectionName); its link_click_id. */
    public String makeBranchLink(Map<String, String> params) {
        return branch.makeLink(params);
    }

    /** For tests: while held, Branch's stand-in answers a session only once released (a slow answer). */
    public void holdBranchAnswers(boolean hold) {
        branch.holdAnswers(hold);
    }

    public boolean isPremium(String email) {
        synchronized (lock) {
            Store.User u = store.user(email);
            return u != null && u.activeSubscription(System.currentTimeMillis()) != null;
        }
    }

    public boolean isActivated(String email) {
        synchronized (lock) {
            Store.User u = store.user(email);
            return u != null && u.activated;
        }
    }

    public List<AnalyticsEvent> getAnalyticsEvents() {
        synchronized (lock) {
            return new ArrayList<>(analyticsEvents);
        }
    }

    public List<IpBridgeRecord> getIpBridgeRecords() {
        synchronized (lock) {
            return new ArrayList<>(ipBridgeRecords);
        }
    }

    public List<TrackerRequest> getTrackerRequests() {
        synchronized (lock) {
            return new ArrayList<>(trackerRequests);
        }
    }

    /** The utm values the user's last sign-up sent (utmCampaign, utmMedium, utmSource), or null. */
    public Map<String, String> getSignUpUtm(String email) {
        synchronized (lock) {
            Store.User u = store.user(email);
            if (u == null)
                return null;
            Map<String, String> utm = new LinkedHashMap<>();
            utm.put("utmCampaign", u.utmCampaign);
            utm.put("utmMedium", u.utmMedium);
            utm.put("utmSource", u.utmSource);
            return utm;
        }
    }

    public List<Mail> getSentMails() {
        synchronized (lock) {
            return new ArrayList<>(mails);
        }
    }

    /** The link of the last mail to this address, or null. */
    public String lastLinkMailedTo(String email) {
        synchronized (lock) {
            String to = Store.normalizeEmail(email);
            for (int i = mails.size() - 1; i >= 0; i--)
                if (mails.get(i).to.equals(to))
                    return mails.get(i).link;
            return null;
        }
    }

    /** The data of every receipt the user posted (android/receipt and android/parse). */
    public List<String> getReceipts(String email) {
        synchronized (lock) {
            Store.User u = store.user(email);
            List<String> out = new ArrayList<>();
            if (u != null)
                for (Store.Receipt r : u.receipts)
                    out.add(r.data);
            return out;
        }
    }

    /** The preset codes in the user's favourites, in order. */
    public List<String> getFavorites(String email) {
        synchronized (lock) {
            Store.User u = store.user(email);
            return u == null ? List.of() : new ArrayList<>(u.favorites);
        }
    }

    /** The names of the images the user uploaded through user/v3/previews. */
    public List<String> getUploadedImageNames(String email) {
        synchronized (lock) {
            Store.User u = store.user(email);
            return u == null ? List.of() : new ArrayList<>(u.uploads.keySet());
        }
    }

    /** Every preset code that has a LUT (the zip's entries are these plus ".jpg"). */
    public List<String> getPresetCodes() {
        List<String> out = new ArrayList<>();
        for (Catalogue.Preset p : catalogue.allPresets())
            out.add(p.code);
        return out;
    }

    /**
     * While held, the LUT zip's answer sends its first half and waits for the rest until released
     * (a slow download, for tests of the download screen).
     */
    public void holdLutZip(boolean hold) {
        CountDownLatch previous = lutZipHold;
        lutZipHold = hold ? new CountDownLatch(1) : null;
        if (previous != null)
            previous.countDown();
    }

    // =====================================================================================
    // HTTP plumbing
    // =====================================================================================

    private static final class Req {
        final HttpExchange ex;
        final String method;
        final String path;
        final Map<String, String> query = new LinkedHashMap<>();
        final byte[] body;
        final String base;

        Req(HttpExchange ex, String ownBase) throws IOException {
            this.ex = ex;
            this.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            this.path = ex.getRequestURI().getPath();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    if (pair.isEmpty())
                        continue;
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq);
                    String v = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(decode(k), decode(v));
                }
            }
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            this.base = host != null && !host.isEmpty() ? "http://" + host + "/" : ownBase;
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String q(String name) {
            String v = query.get(name);
            return v == null || v.isEmpty() ? null : v;
        }

        JsonObject json() {
            if (body.length == 0)
                return new JsonObject();
            try {
                JsonElement e = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
                return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return null;
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }
    }

    private static final class Resp {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Resp(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        Resp header(String k, String v) {
            headers.put(k, v);
            return this;
        }

        /** The body's second half waits for this latch (null: none). */
        CountDownLatch halfwayHold;

        Resp holdHalfway(CountDownLatch hold) {
            halfwayHold = hold;
            return this;
        }
    }

    private void handle(HttpExchange ex) {
        Resp resp;
        String line = ex.getRequestMethod() + " " + ex.getRequestURI();
        try {
            Req req = new Req(ex, ownBase);
            resp = route(req);
        } catch (Throwable t) {
            t.printStackTrace(log != null ? log : System.err);
            resp = fail(500, 500, "Server error. " + t.getClass().getSimpleName());
        }
        if (logRequests && log != null)
            log.println("[rennera-backend] " + line + " -> " + resp.status);
        try {
            ex.getResponseHeaders().set("Content-Type", resp.contentType);
            for (Map.Entry<String, String> h : resp.headers.entrySet())
                ex.getResponseHeaders().set(h.getKey(), h.getValue());
            boolean noBody = resp.body.length == 0 || "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(resp.status, noBody ? -1 : resp.body.length);
            if (!noBody) {
                try (OutputStream out = ex.getResponseBody()) {
                    int half = resp.halfwayHold == null ? 0 : resp.body.length / 2;
                    out.write(resp.body, 0, half);
                    out.flush();
                    if (half > 0)
                        resp.halfwayHold.await(20, TimeUnit.SECONDS);
                    out.write(resp.body, half, resp.body.length - half);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        } catch (IOException ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private static Resp json(int status, JsonElement body) {
        return new Resp(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** The main API envelope of a success: {error: 0, desc, data}. */
    private static Resp ok(JsonElement data) {
        return ok(data, "success");
    }

    private static Resp ok(JsonElement data, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("error", 0);
        o.addProperty("desc", desc);
        o.add("data", data);
        return json(200, o);
    }

    /**
     * The main API envelope of an error: {error: code, desc, data: null}. The app reads code and
     * desc (ErrorUtils); 211, 403 and 471 show desc as a dialog, split "Title. Body"; 401 signs
     * the user out.
     */
    private static Resp fail(int status, int code, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        o.addProperty("desc", desc);
        o.add("data", JsonNull.INSTANCE);
        return json(status, o);
    }

    private static Resp unauthorized() {
        return fail(401, 401, "Session expired. Sign in again");
    }

    private static Resp image(byte[] jpeg) {
        return new Resp(200, "image/jpeg", jpeg).header("Cache-Control", "max-age=3600");
    }

    private static Resp notFound() {
        return new Resp(404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static Resp html(int status, String title, String bodyHtml) {
        String page = "<!doctype html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body style=\"font-family:sans-serif;max-width:32em;margin:2em auto\">"
                + "<h1>" + esc(title) + "</h1>" + bodyHtml + "</body></html>";
        return new Resp(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull())
            return null;
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private Resp route(Req r) throws IOException {
        String p = r.path;
        if (p.equals("/assets/remote-config.json"))
            return r.method.equals("GET") ? config(r) : notFound();
        if (p.startsWith("/challenge/"))
            return challengeApi(r, p.substring("/challenge/".length()));
        if (p.startsWith("/analytics/"))
            return analyticsApi(r, p.substring("/analytics/".length()));
        if (p.startsWith("/track/"))
            return tracker(r, p.substring("/track/".length()));
        if (p.startsWith("/account/"))
            return accountLinks(r, p.substring("/account/".length()));
        if (p.startsWith("/media/"))
            return media(r, p.substring("/media/".length()));
        if (p.startsWith("/luts/"))
            return lutFiles(r, p.substring("/luts/".length()));
        if (p.equals("/"))
            return new Resp(200, "text/plain; charset=utf-8", ("Rennera backend stand-in. Config: " + r.base
                    + "assets/remote-config.json\n").getBytes(StandardCharsets.UTF_8));
        // The main API: under /api/ (prod), /dev/ (dev), or the host root for the app's paths
        // that start with "/".
        String rest = p.startsWith("/api/") ? p.substring(5) : p.startsWith("/dev/") ? p.substring(5) : p.substring(1);
        return mainApi(r, rest);
    }

    // =====================================================================================
    // Config host
    // =====================================================================================

    /**
     * Serves the app's assets/remote-config.json with {{host}} replaced by the host:port this
     * request reached. The file is read from rennera.backend.assets (a folder) or from
     * src/main/assets under the working directory; without it the same document is built here.
     */
    private Resp config(Req r) throws IOException {
        String host = r.base.substring("http://".length(), r.base.length() - 1);
        Path file = Paths.get(System.getProperty("rennera.backend.assets", "src/main/assets"), "remote-config.json");
        String text;
        if (Files.isRegularFile(file)) {
            text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("{{host}}", host);
        } else {
            JsonObject rennera = new JsonObject();
            rennera.addProperty("prod", "http://" + host + "/api/");
            rennera.addProperty("dev", "http://" + host + "/dev/");
            rennera.addProperty("analytics", "http://" + host + "/analytics/");
            rennera.addProperty("challange", "http://" + host + "/challenge/");
            JsonObject o = new JsonObject();
            o.add("rennera", rennera);
            text = GSON.toJson(o);
        }
        return new Resp(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    // =====================================================================================
    // Main API
    // =====================================================================================

    private Resp mainApi(Req r, String path) {
        String m = r.method;
        synchronized (lock) {
            // Endpoints the app calls without a token.
            switch (m + " " + path) {
                case "GET greet":
                    return greet(r);
                case "POST signup":
                    return signUp(r);
                case "POST signin":
                    return signIn(r);
                case "GET forgot-password":
                    return forgotPassword(r);
                case "POST needs-force-update":
                    return forceUpdate(r);
                case "GET user/luts":
                    return lutList(r);
                case "POST charge":
                    return paymentUnavailable();
                default:
                    break;
            }
            if (!path.startsWith("user/"))
                return fail(404, 404, "Not found. No endpoint " + m + " " + path);
            Store.User u = store.byToken(r.header("Bearer"));
            if (u == null)
                return unauthorized();
            String v = r.header("x-client-version");
            if (v != null)
                u.clientVersion = v;
            if (path.startsWith("user/v2/favorites/")) {
                String code = path.substring("user/v2/favorites/".length());
                if (m.equals("POST"))
                    return favorite(r, u, code, true);
                if (m.equals("DELETE"))
                    return favorite(r, u, code, false);
            }
            switch (m + " " + path) {
                case "GET user/collections":
                    return collections(r, u);
                case "GET user/frees":
                    return frees(r, u);
                case "GET user/renneraHqPresets":
                    return hqPresets(r, u);
                case "GET user/v2/previewOrder":
                    return ok(previewOrder(r, u, r.q("imageName"), true));
                case "GET user/favorites":
                    return ok(previewOrder(r, u, r.q("imageName"), false));
                case "GET user/presetOrder":
                    return presetOrder();
                case "POST user/v3/previews":
                    return upload(r, u);
                case "GET user/edit":
                    return presetUrls(r, u);
                case "GET user/applied":
                case "GET user/applySingle":
                    return applied(r, u);
                case "POST user/oneSignalDeviceId":
                    return oneSignal(r, u);
                case "GET user/subscriptions":
                    return subscriptions(u);
                case "GET user/referralCode": {
                    JsonObject o = new JsonObject();
                    o.addProperty("referralCode", u.referralCode());
                    return ok(o);
                }
                case "GET user/features":
                    return ok(featuresResponse(r));
                case "GET user/v3/premium":
                    return premium(r, u);
                case "GET user/v2/offers":
                    return offers(r, u);
                case "GET user/magicLink":
                    return magicLink(r, u);
                case "POST user/purchase/android/subscribe":
                    return canSubscribe(r, u);
                case "POST user/purchase/android/receipt":
                    return receipts(r, u, "receipt");
                case "POST user/purchase/android/parse":
                    return receipts(r, u, "parse");
                case "POST user/purchase/stripe/subscribe":
                case "POST user/purchase/stripe/onetime":
                case "POST user/stripe/ephemeral":
                    return paymentUnavailable();
                case "POST user/purchase/stripe/unsubscribe":
                    return cancelSubscription(r, u);
                default:
                    return fail(404, 404, "Not found. No endpoint " + m + " " + path);
            }
        }
    }

    // ---- accounts ----

    private Resp greet(Req r) {
        String email = r.q("email");
        if (email == null)
            return fail(400, 211, "Missing email. Enter your email address");
        Store.User u = store.user(email);
        JsonObject o = new JsonObject();
        // greet is what the app acts on: true once the account exists and is activated
        // (ActivationActivity polls it until the activation link has been opened).
        o.addProperty("greet", u != null && u.activated);
        o.addProperty("known", u != null);
        o.addProperty("activated", u != null && u.activated);
        return ok(o);
    }

    private Resp signUp(Req r) {
        JsonObject b = r.json();
        String email = Store.normalizeEmail(str(b, "email"));
        String password = str(b, "password");
        if (email == null || !EMAIL.matcher(email).matches())
            return fail(400, 211, "Invalid email. Check the address and try again");
        if (password == null || password.length() < 6)
            return fail(400, 211, "Weak password. Use at least 6 characters");
        Store.User u = store.user(email);
        if (u != null && u.activated)
            return fail(409, 211, "Account exists. This email already has an account, sign in instead");
        if (u == null) {
            u = new Store.User(store.nextUserId++, email);
            store.usersByEmail.put(email, u);
        }
        // A second sign-up before activation (the app's "resend") takes the new password and
        // mails a new link; the old link stops working.
        u.setPassword(password);
        u.utmCampaign = str(b, "utmCampaign");
        u.utmMedium = str(b, "utmMedium");
        u.utmSource = str(b, "utmSource");
        u.os = str(b, "os");
        u.language = str(b, "language");
        u.promoCode = str(b, "promoCode");
        if (u.activationToken != null)
            store.usersByActivation.remove(u.activationToken);
        u.activationToken = Store.randomToken(32);
        store.usersByActivation.put(u.activationToken, u);
        mail(email, "Activate your Rennera account", r.base + "account/activate?token=" + u.activationToken);
        JsonObject o = new JsonObject();
        o.addProperty("waitingForActivation", true);
        o.addProperty("activationScreen", true);
        o.addProperty("email", email);
        return ok(o);
    }

    private Resp signIn(Req r) {
        JsonObject b = r.json();
        Store.User u = store.user(str(b, "email"));
        if (u == null || !u.checkPassword(str(b, "password")))
            return fail(400, 211, "Wrong email or password. Check them and try again");
        if (!u.activated)
            return fail(403, 403, "Account not activated. Open the activation link we mailed you");
        String token = Store.randomToken(40);
        store.usersByToken.put(token, u);
        JsonObject utm = new JsonObject();
        utm.addProperty("campaign", u.utmCampaign);
        utm.addProperty("medium", u.utmMedium);
        utm.addProperty("source", u.utmSource);
        JsonObject user = new JsonObject();
        user.addProperty("userId", u.id);
        user.addProperty("token", token);
        user.addProperty("email", u.email);
        user.addProperty("referralCode", u.referralCode());
        user.add("utm", utm);
        JsonObject o = new JsonObject();
        o.add("user", user);
        return ok(o);
    }

    private Resp forgotPassword(Req r) {
        Store.User u = store.user(r.q("email"));
        if (u == null)
            return fail(404, 211, "Unknown email. No account uses this address");
        if (u.resetToken != null)
            store.usersByReset.remove(u.resetToken);
        u.resetToken = Store.randomToken(32);
        store.usersByReset.put(u.resetToken, u);
        mail(u.email, "Reset your Rennera password", r.base + "account/reset?token=" + u.resetToken);
        JsonObject o = new JsonObject();
        o.addProperty("forgotPassword", true);
        return ok(o);
    }

    private Resp magicLink(Req r, Store.User u) {
        String token = Store.randomToken(32);
        store.usersByMagic.put(token, u);
        JsonObject o = new JsonObject();
        o.addProperty("magicLink", r.base + "account/magic?token=" + token);
        return ok(o);
    }

    private void mail(String to, String subject, String link) {
        mails.add(new Mail(to, subject, link, System.currentTimeMillis()));
        if (log != null)
            log.println("[rennera-backend] mail to " + to + ": " + subject + ": " + link);
    }

    private Resp forceUpdate(Req r) {
        JsonObject b = r.json();
        String version = str(b, "appVersion");
        if (version == null)
            version = r.header("x-client-version");
        if (version == null)
            return fail(400, 211, "Missing version. Send appVersion");
        JsonObject o = new JsonObject();
        o.addProperty("needsForceUpdate", compareVersions(version, minimumAppVersion) < 0);
        o.addProperty("appVersion", version);
        o.addProperty("minimumVersion", minimumAppVersion);
        return ok(o);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("[.\\-]");
        String[] y = b.trim().split("[.\\-]");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int xi = i < x.length ? leadingInt(x[i]) : 0;
            int yi = i < y.length ? leadingInt(y[i]) : 0;
            if (xi != yi)
                return Integer.compare(xi, yi);
        }
        return 0;
    }

    private static int leadingInt(String s) {
        int n = 0;
        for (char c : s.toCharArray()) {
            if (!Character.isDigit(c))
                break;
            n = n * 10 + (c - '0');
        }
        return n;
    }

    // ---- account links (opened in a browser) ----

    private Resp accountLinks(Req r, String path) {
        synchronized (lock) {
            String token = r.q("token");
            switch (path) {
                case "activate": {
                    Store.User u = token == null ? null : store.usersByActivation.remove(token);
                    if (u == null)
                        return html(404, "Link not valid", "<p>This activation link is not valid any more.</p>");
                    u.activated = true;
                    u.activationToken = null;
                    if (log != null)
                        log.println("[rennera-backend] activated " + u.email);
                    return appRedirect("Account activated", "rennera://open?screen=activate");
                }
                case "reset": {
                    Store.User u = token == null ? null : store.usersByReset.get(token);
                    if (u == null)
                        return html(404, "Link not valid", "<p>This reset link is not valid any more.</p>");
                    if (r.method.equals("GET"))
                        return resetForm(token, null);
                    String password = formValue(r, "password");
                    if (password == null || password.length() < 6)
                        return resetForm(token, "Use at least 6 characters.");
                    u.setPassword(password);
                    store.usersByReset.remove(token);
                    u.resetToken = null;
                    if (log != null)
                        log.println("[rennera-backend] new password for " + u.email);
                    return appRedirect("Password changed", "rennera://open?screen=login");
                }
                case "magic": {
                    Store.User u = token == null ? null : store.usersByMagic.remove(token);
                    if (u == null)
                        return html(404, "Link not valid", "<p>This link is not valid any more.</p>");
                    return appRedirect("Open Rennera", "rennera://open?screen=login");
                }
                default:
                    return notFound();
            }
        }
    }

    private static Resp appRedirect(String title, String appLink) {
        return html(302, title, "<p><a href=\"" + esc(appLink) + "\">Open the app</a></p>").header("Location", appLink);
    }

    private static Resp resetForm(String token, String error) {
        return html(200, "New password", (error == null ? "" : "<p style=\"color:#b00\">" + esc(error) + "</p>")
                + "<form method=\"post\" action=\"reset?token=" + esc(enc(token)) + "\">"
                + "<input type=\"password\" name=\"password\" minlength=\"6\" required> <button>Save</button></form>");
    }

    private static String formValue(Req r, String name) {
        String v = r.q(name);
        if (v != null)
            return v;
        for (String pair : new String(r.body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && Req.decode(pair.substring(0, eq)).equals(name))
                return Req.decode(pair.substring(eq + 1));
        }
        return null;
    }

    // ---- catalogue ----

    private boolean premium(Store.User u) {
        return u.activeSubscription(System.currentTimeMillis()) != null;
    }

    /** The presets this user can pick from: collection presets, then HQ presets whose task is done. */
    private List<Catalogue.Preset> available(Store.User u) {
        List<Catalogue.Preset> out = new ArrayList<>();
        for (Catalogue.Collection c : catalogue.collections)
            out.addAll(c.presets);
        for (Catalogue.HqPreset hq : catalogue.hqPresets)
            if (taskProgress(u, hq) >= hq.total)
                out.add(hq.preset);
        return out;
    }

    private int taskProgress(Store.User u, Catalogue.HqPreset hq) {
        int n = 0;
        if (hq.taskType.equals("entries")) {
            for (Store.Entry e : store.entries)
                if (e.userId == u.id)
                    n++;
        } else if (hq.taskType.equals("favorites")) {
            n = u.favorites.size();
        }
        return Math.min(n, hq.total);
    }

    private static String planColor(String plan) {
        return Catalogue.PREMIUM.equals(plan) ? "#FFB300" : "#43A047";
    }

    private Resp collections(Req r, Store.User u) {
        boolean premium = premium(u);
        JsonArray list = new JsonArray();
        for (Catalogue.Collection c : catalogue.collections) {
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.addProperty("name", c.name);
            o.addProperty("shortcode", c.shortcode);
            o.addProperty("colorcode", c.colorcode);
            o.addProperty("description", c.description);
            o.addProperty("highlightImageUrl", r.base + "media/collection/" + c.id + ".jpg");
            o.addProperty("own", c.free || premium ? 1 : 0);
            o.addProperty("monthlyPrice", c.monthlyPrice);
            o.addProperty("yearlyPrice", c.yearlyPrice);
            o.addProperty("productType", c.free ? "free" : "collection");
            JsonArray presets = new JsonArray();
            for (Catalogue.Preset p : c.presets) {
                JsonObject po = new JsonObject();
                po.addProperty("code", p.code);
                po.addProperty("presetPlan", p.plan);
                po.addProperty("colorcode", p.colorcode);
                po.addProperty("highlightImageUrl", r.base + "media/preset/" + p.code + ".jpg");
                po.addProperty("thumbnailUrl", r.base + "media/thumb/" + p.code + ".jpg");
                presets.add(po);
            }
            o.add("presets", presets);
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("collections", list);
        return ok(data);
    }

    private Resp frees(Req r, Store.User u) {
        JsonArray list = new JsonArray();
        for (Catalogue.Preset p : available(u)) {
            if (!Catalogue.FREE.equals(p.plan))
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("code", p.code);
            o.addProperty("highlightImageUrl", r.base + "media/preset/" + p.code + ".jpg");
            o.addProperty("colorcode", p.colorcode);
            o.addProperty("collectionName", collectionName(p));
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("freePresets", list);
        return ok(data);
    }

    private String collectionName(Catalogue.Preset p) {
        if (p.collection != null)
            return p.collection.name;
        Catalogue.HqPreset hq = catalogue.hqOf(p.code);
        return hq != null ? hq.collectionName : null;
    }

    private String collectionDescription(Catalogue.Preset p) {
        if (p.collection != null)
            return p.collection.description;
        Catalogue.HqPreset hq = catalogue.hqOf(p.code);
        return hq != null ? hq.collectionDescription : null;
    }

    private Resp hqPresets(Req r, Store.User u) {
        JsonArray list = new JsonArray();
        for (Catalogue.HqPreset hq : catalogue.hqPresets) {
            int current = taskProgress(u, hq);
            JsonObject task = new JsonObject();
            task.addProperty("type", hq.taskType);
            task.addProperty("title", hq.taskTitle);
            task.addProperty("description", hq.taskDescription);
            task.addProperty("current", current);
            task.addProperty("total", hq.total);
            JsonArray images = new JsonArray();
            for (int i = 0; i < 3; i++)
                images.add(r.base + "media/preset/" + hq.preset.code + "/" + i + ".jpg");
            JsonObject o = new JsonObject();
            o.addProperty("code", hq.preset.code);
            o.addProperty("colorcode", hq.preset.colorcode);
            o.addProperty("highlightImageUrl", r.base + "media/preset/" + hq.preset.code + ".jpg");
            o.add("highlightImageUrls", images);
            o.addProperty("collectionName", hq.collectionName);
            o.addProperty("collectionDescription", hq.collectionDescription);
            o.addProperty("isUnlocked", current >= hq.total);
            o.addProperty("hasButton", hq.hasButton);
            o.addProperty("buttonTitle", hq.buttonTitle);
            o.addProperty("androidButtonUrl", hq.buttonUrl);
            o.add("task", task);
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("renneraHqPresets", list);
        return ok(data);
    }

    /** One preview: the preset on the named upload when the user holds it, else on the sample scene. */
    private JsonObject previewItem(Req r, Catalogue.Preset p, Store.Upload upload) {
        JsonObject o = new JsonObject();
        o.addProperty("presetCode", p.code);
        o.addProperty("presetPlan", p.plan);
        o.addProperty("presetPlanColorCode", planColor(p.plan));
        o.addProperty("presetColorCode", p.colorcode);
        o.addProperty("collectionName", collectionName(p));
        o.addProperty("collectionDescription", collectionDescription(p));
        if (upload != null) {
            o.addProperty("thumbnailUrl", r.base + "media/u/" + upload.key + "/thumb/" + p.code + ".jpg");
            o.addProperty("fullUrl", r.base + "media/u/" + upload.key + "/applied/" + p.code + ".jpg");
        } else {
            o.addProperty("thumbnailUrl", r.base + "media/thumb/" + p.code + ".jpg");
            o.addProperty("fullUrl", r.base + "media/preset/" + p.code + ".jpg");
        }
        return o;
    }

    /** favorites (the user's, in the order added) and others (the rest of what the user can use). */
    private JsonObject previewOrder(Req r, Store.User u, String imageName, boolean withFixedImage) {
        Store.Upload upload = imageName == null ? null : u.uploads.get(imageName);
        List<Catalogue.Preset> available = available(u);
        JsonArray favorites = new JsonArray();
        for (String code : u.favorites) {
            Catalogue.Preset p = catalogue.presets.get(code);
            if (p != null && available.contains(p))
                favorites.add(previewItem(r, p, upload));
        }
        JsonArray others = new JsonArray();
        for (Catalogue.Preset p : available)
            if (!u.favorites.contains(p.code))
                others.add(previewItem(r, p, upload));
        JsonObject data = new JsonObject();
        data.add("favorites", favorites);
        data.add("others", others);
        if (withFixedImage)
            data.addProperty("fixedImageUrl", r.base + "media/fixed.jpg");
        return data;
    }

    private Resp favorite(Req r, Store.User u, String code, boolean add) {
        Catalogue.Preset p = catalogue.presets.get(code);
        if (p == null || !available(u).contains(p))
            return fail(404, 211, "Unknown preset. This preset is not available");
        if (add)
            u.favorites.add(code);
        else
            u.favorites.remove(code);
        return ok(previewOrder(r, u, r.q("imageName"), true));
    }

    /** Every preset code, most applied first (across all users), then in catalogue order. */
    private Resp presetOrder() {
        List<Catalogue.Preset> all = new ArrayList<>(catalogue.allPresets());
        List<Catalogue.Preset> catalogueOrder = catalogue.allPresets();
        all.sort(Comparator.comparingInt((Catalogue.Preset p) -> -store.applyCounts.getOrDefault(p.code, 0))
                .thenComparingInt(catalogueOrder::indexOf));
        JsonArray order = new JsonArray();
        for (Catalogue.Preset p : all)
            order.add(p.code);
        JsonObject data = new JsonObject();
        data.add("order", order);
        return ok(data);
    }

    // ---- photos and LUTs ----

    private Resp upload(Req r, Store.User u) {
        List<Multipart.Part> parts = Multipart.parse(r.header("Content-Type"), r.body);
        Multipart.Part part = Multipart.find(parts, "originalImage");
        if (part == null || part.body.length == 0)
            return fail(400, 211, "No photo. Send the photo as originalImage");
        BufferedImage image = Luts.decode(part.body);
        if (image == null)
            return fail(415, 211, "Unreadable photo. Send a JPEG or PNG photo");
        if (Math.max(image.getWidth(), image.getHeight()) > 2048)
            image = Luts.fit(image, 2048, 2048);
        String name = part.filename != null && !part.filename.isEmpty()
                ? Paths.get(part.filename).getFileName().toString() : "photo_" + Store.randomToken(8) + ".jpg";
        Store.Upload old = u.uploads.get(name);
        if (old != null)
            store.uploadsByKey.remove(old.key);
        Store.Upload up = new Store.Upload(Store.randomToken(24), name, part.body, part.contentType, image);
        u.uploads.put(name, up);
        store.uploadsByKey.put(up.key, up);
        JsonArray previews = new JsonArray();
        for (Catalogue.Preset p : available(u))
            previews.add(previewItem(r, p, up));
        JsonObject data = new JsonObject();
        data.addProperty("imageName", name);
        data.addProperty("originalUrl", r.base + "media/u/" + up.key + "/original");
        data.addProperty("width", image.getWidth());
        data.addProperty("height", image.getHeight());
        data.add("previews", previews);
        return ok(data);
    }

    private Resp presetUrls(Req r, Store.User u) {
        String imageName = r.q("imageName");
        Store.Upload up = imageName == null ? null : u.uploads.get(imageName);
        if (up == null)
            return fail(404, 211, "Photo not found. Upload the photo first");
        JsonArray list = new JsonArray();
        for (Catalogue.Preset p : available(u)) {
            JsonObject o = new JsonObject();
            o.addProperty("presetCode", p.code);
            o.addProperty("fullUrl", r.base + "media/u/" + up.key + "/applied/" + p.code + ".jpg");
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("imageName", imageName);
        data.add("presets", list);
        return ok(data);
    }

    private Resp applied(Req r, Store.User u) {
        String imageName = r.q("imageName");
        String code = r.q("presetCode");
        Store.Upload up = imageName == null ? null : u.uploads.get(imageName);
        if (up == null)
            return fail(404, 211, "Photo not found. Upload the photo first");
        Catalogue.Preset p = code == null ? null : catalogue.presets.get(code);
        if (p == null || !available(u).contains(p))
            return fail(404, 211, "Unknown preset. This preset is not available");
        store.applyCounts.merge(code, 1, Integer::sum);
        JsonObject data = new JsonObject();
        data.addProperty("fullUrl", r.base + "media/u/" + up.key + "/applied/" + p.code + ".jpg");
        data.addProperty("presetCode", p.code);
        data.addProperty("imageName", imageName);
        return ok(data);
    }

    private Resp oneSignal(Req r, Store.User u) {
        String id = str(r.json(), "oneSignalDeviceId");
        if (id == null)
            return fail(400, 211, "Missing device. Send oneSignalDeviceId");
        u.oneSignalDeviceId = id;
        JsonObject data = new JsonObject();
        data.addProperty("success", true);
        data.addProperty("oneSignalDeviceId", id);
        return ok(data);
    }

    private Resp lutList(Req r) {
        synchronized (lock) {
            ensureLuts();
        }
        JsonArray items = new JsonArray();
        for (Catalogue.Preset p : catalogue.allPresets()) {
            JsonObject o = new JsonObject();
            o.addProperty("code", p.code);
            o.addProperty("lutUrl", r.base + "luts/" + p.code + ".jpg");
            items.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("presets", items);
        data.addProperty("zipUrl", r.base + "luts/rennera-luts-" + lutVersion + ".zip");
        data.addProperty("zipVersion", lutVersion);
        return ok(data);
    }

    /** Builds the HALD images, their JPEGs, the zip and its version (a CRC of the zip) once. */
    private void ensureLuts() {
        if (lutZip != null)
            return;
        List<String> names = new ArrayList<>();
        List<byte[]> jpegs = new ArrayList<>();
        for (Catalogue.Preset p : catalogue.allPresets()) {
            BufferedImage hald = hald(p);
            byte[] jpeg = Luts.jpeg(hald, 0.95f, true);
            mediaCache.put("lut/" + p.code, jpeg);
            names.add(p.code + ".jpg");
            jpegs.add(jpeg);
        }
        lutZip = Luts.zip(names, jpegs);
        CRC32 crc = new CRC32();
        crc.update(lutZip);
        lutVersion = Long.toHexString(crc.getValue());
    }

    private BufferedImage hald(Catalogue.Preset p) {
        return halds.computeIfAbsent(p.code, c -> Luts.haldOf(p.look));
    }

    private Resp lutFiles(Req r, String path) {
        synchronized (lock) {
            ensureLuts();
            if (path.equals("rennera-luts-" + lutVersion + ".zip"))
                return new Resp(200, "application/zip", lutZip).holdHalfway(lutZipHold);
            if (path.endsWith(".jpg")) {
                byte[] jpeg = mediaCache.get("lut/" + path.substring(0, path.length() - 4));
                if (jpeg != null)
                    return image(jpeg);
            }
            return notFound();
        }
    }

    // ---- media ----

    private Resp media(Req r, String path) {
        synchronized (lock) {
            byte[] cached = mediaCache.get(path);
            if (cached != null)
                return image(cached);
            String[] seg = path.split("/");
            byte[] out = null;
            if (seg.length == 1 && seg[0].equals("fixed.jpg")) {
                out = Luts.jpeg(Luts.sampleScene(900, 600, 0), 0.9f);
            } else if (seg.length == 2 && seg[0].equals("collection")) {
                Catalogue.Collection c = null;
                for (Catalogue.Collection x : catalogue.collections)
                    if ((x.id + ".jpg").equals(seg[1]))
                        c = x;
                if (c != null)
                    out = Luts.jpeg(Luts.applyHald(Luts.sampleScene(900, 600, c.id), hald(c.presets.get(0))), 0.9f);
            } else if (seg.length == 2 && seg[0].equals("preset")) {
                Catalogue.Preset p = catalogue.presets.get(stripJpg(seg[1]));
                if (p != null)
                    out = Luts.jpeg(Luts.applyHald(Luts.sampleScene(900, 600, presetIndex(p)), hald(p)), 0.9f);
            } else if (seg.length == 3 && seg[0].equals("preset")) {
                Catalogue.Preset p = catalogue.presets.get(seg[1]);
                String n = stripJpg(seg[2]);
                if (p != null && n.matches("[0-9]"))
                    out = Luts.jpeg(Luts.applyHald(Luts.sampleScene(900, 600, presetIndex(p) + Integer.parseInt(n) + 1), hald(p)), 0.9f);
            } else if (seg.length == 2 && seg[0].equals("thumb")) {
                Catalogue.Preset p = catalogue.presets.get(stripJpg(seg[1]));
                if (p != null)
                    out = Luts.jpeg(Luts.applyHald(Luts.sampleScene(300, 375, presetIndex(p)), hald(p)), 0.9f);
            } else if (seg.length == 2 && seg[0].equals("challenge")) {
                Catalogue.Challenge c = catalogue.challenge(stripJpg(seg[1]));
                if (c != null) {
                    List<Catalogue.Preset> all = catalogue.allPresets();
                    out = Luts.jpeg(Luts.applyHald(Luts.sampleScene(1080, 720, c.id), hald(all.get(c.id % all.size()))), 0.9f);
                }
            } else if (seg.length == 2 && seg[0].equals("entries")) {
                Store.EntryPicture pic = store.entryPictures.get(stripJpg(seg[1]));
                if (pic != null)
                    return image(pic.bytes);
            } else if (seg.length >= 3 && seg[0].equals("u")) {
                Store.Upload up = store.uploadsByKey.get(seg[1]);
                if (up == null)
                    return notFound();
                if (seg.length == 3 && seg[2].equals("original"))
                    return new Resp(200, up.contentType != null && up.contentType.startsWith("image/") ? up.contentType : "image/jpeg", up.bytes);
                if (seg.length == 4 && (seg[2].equals("thumb") || seg[2].equals("applied"))) {
                    Catalogue.Preset p = catalogue.presets.get(stripJpg(seg[3]));
                    if (p == null)
                        return notFound();
                    BufferedImage base = seg[2].equals("thumb") ? Luts.fit(up.image, 300, 375) : up.image;
                    out = Luts.jpeg(Luts.applyHald(base, hald(p)), 0.92f);
                }
            }
            if (out == null)
                return notFound();
            mediaCache.put(path, out);
            return image(out);
        }
    }

    private static String stripJpg(String s) {
        return s.endsWith(".jpg") ? s.substring(0, s.length() - 4) : s;
    }

    private int presetIndex(Catalogue.Preset p) {
        return catalogue.allPresets().indexOf(p);
    }

    // ---- features, premium, offers ----

    private JsonObject featuresResponse(Req r) {
        JsonObject flags = new JsonObject();
        for (Map.Entry<String, Integer> e : features.entrySet())
            flags.addProperty(e.getKey(), e.getValue());

        JsonObject fixedImage = new JsonObject();
        fixedImage.addProperty("title", "Premium presets");
        fixedImage.addProperty("desc", "Previews of premium presets show a sample photo until you upgrade.");
        fixedImage.addProperty("buttonText", "Upgrade");
        fixedImage.addProperty("imageUrl", r.base + "media/fixed.jpg");

        JsonObject afterOb = new JsonObject();
        afterOb.addProperty("title", "Try Premium");
        afterOb.addProperty("subtitle", "Every preset, no limits");
        afterOb.addProperty("description", "Unlock all collections, favourites and copy-paste of edits.");
        afterOb.addProperty("buttonText", "Start free trial");
        afterOb.addProperty("androidStoreProductId", YEARLY_SKU);
        afterOb.addProperty("appStoreProductId", YEARLY_SKU);
        afterOb.addProperty("androidLegalDescription", "Billed yearly after the trial. Cancel any time in Google Play.");

        JsonObject f3 = new JsonObject();
        f3.addProperty("ctaText", "Get offer");

        JsonObject f4 = new JsonObject();
        f4.addProperty("title", "Premium");
        f4.addProperty("subtitle", "All presets");
        f4.addProperty("description", "Every collection and every future preset.");
        f4.addProperty("buttonText", "Continue");
        f4.addProperty("androidStoreProductId", YEARLY_SKU);
        f4.addProperty("appStoreProductId", YEARLY_SKU);

        JsonObject styleB = new JsonObject();
        styleB.addProperty("title", "Go Premium");
        styleB.addProperty("ctaText", "Continue");
        styleB.addProperty("androidLegalDescription", "Billed yearly. Cancel any time in Google Play.");
        styleB.addProperty("iosLegalDescription", "Billed yearly.");
        styleB.addProperty("androidStoreProductId", YEARLY_SKU);
        styleB.addProperty("appStoreProductId", YEARLY_SKU);
        styleB.add("sliderInfo", sliderInfo());

        JsonObject styleC = new JsonObject();
        styleC.addProperty("title", "Go Premium");
        styleC.addProperty("ctaText", "Continue");
        styleC.addProperty("ctaSubtitle", "7 days free, then yearly");
        styleC.addProperty("androidLegalDescription", "Billed yearly after the trial. Cancel any time in Google Play.");
        styleC.addProperty("iosLegalDescription", "Billed yearly after the trial.");
        styleC.addProperty("androidStoreProductId", YEARLY_SKU);
        styleC.addProperty("appStoreProductId", YEARLY_SKU);
        styleC.add("sliderInfo", sliderInfo());

        JsonObject info = new JsonObject();
        info.add("fixedImage", fixedImage);
        info.add("paymentAfterOB", afterOb);
        info.add("f3", f3);
        info.add("f4", f4);
        info.add("styleB", styleB);
        info.add("styleC", styleC);

        JsonObject data = new JsonObject();
        data.add("features", flags);
        data.add("info", info);
        return data;
    }

    private static JsonArray sliderInfo() {
        String[][] items = {
                {"unlimited", "Unlimited presets", "", "Apply any preset as often as you like."},
                {"visible", "See every preset", "", "Preview premium presets on your own photos."},
                {"favorite", "Favourites", "", "Keep the presets you love at the top."},
                {"intensity", "Intensity", "", "Fine-tune the strength of each preset."},
                {"copy", "Copy edits", "", "Paste one photo's edits onto many."},
                {"multiple", "Multiple upload", "", "Import many photos at once."}};
        JsonArray list = new JsonArray();
        for (String[] i : items) {
            JsonObject o = new JsonObject();
            o.addProperty("featureName", i[0]);
            o.addProperty("title", i[1]);
            o.addProperty("subtitle", i[2]);
            o.addProperty("desc", i[3]);
            list.add(o);
        }
        return list;
    }

    private Resp premium(Req r, Store.User u) {
        Store.Subscription sub = u.activeSubscription(System.currentTimeMillis());
        JsonObject flags = new JsonObject();
        for (Map.Entry<String, Integer> e : features.entrySet())
            flags.addProperty(e.getKey(), e.getValue());
        JsonObject p = new JsonObject();
        p.addProperty("own", sub != null ? 1 : 0);
        p.addProperty("id", PREMIUM_PRODUCT_ID);
        p.addProperty("name", "Rennera Premium");
        p.addProperty("productType", "premium");
        p.addProperty("monthlyPrice", 4.99);
        p.addProperty("sixMonthsPrice", 19.99);
        p.addProperty("yearlyPrice", 39.99);
        // With f2 = 1 the short plan sold is the six-month one, and the app reads it under the
        // monthly id (checkout labels it six months, the popups divide its price by 6).
        p.addProperty("monthlyAndroidStoreProductId", features.getOrDefault("f2", 0) == 1 ? SIX_MONTHS_SKU : MONTHLY_SKU);
        p.addProperty("sixMonthsAndroidStoreProductId", SIX_MONTHS_SKU);
        p.addProperty("yearlyAndroidStoreProductId", YEARLY_SKU);
        // An end is set only once a subscription is cancelled; a renewing one has none (0).
        p.addProperty("expirationDate", sub == null ? 0 : ("waitingForCancellation".equals(sub.status) ? sub.currentPeriodEnd : 0));
        // Play, unless a test made the user a card customer (card payments are unavailable).
        p.addProperty("purchaseMethod", u.purchaseMethod);
        p.addProperty("storeType", sub == null ? null : sub.purchaseMethod);
        p.add("features", flags);
        JsonObject restriction = new JsonObject();
        restriction.addProperty("count", restrictionCount);
        restriction.addProperty("period", restrictionPeriodMinutes);
        JsonObject data = new JsonObject();
        data.add("premium", p);
        data.add("restriction", restriction);
        return ok(data);
    }

    /** The offers running now: a weekly special, a daily and a weekly one; none for premium users. */
    private Resp offers(Req r, Store.User u) {
        JsonObject offers = new JsonObject();
        if (!premium(u)) {
            long now = System.currentTimeMillis();
            LocalDate today = Instant.ofEpochMilli(now).atZone(ZoneOffset.UTC).toLocalDate();
            long dayStart = today.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
            long weekStart = today.minusDays(today.getDayOfWeek().getValue() - 1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
            offers.add("special", offer(r, 101, "Spring special", "40% off Premium for a year", "40", "yearly",
                    "rennera.special.yearly", 23.99, weekStart, weekStart + 7 * DAY));
            offers.add("daily", offer(r, 102, "Deal of the day", "Premium for a month at half price", "50", "monthly",
                    "rennera.daily.monthly", 2.49, dayStart, dayStart + DAY));
            offers.add("weekly", offer(r, 103, "Film collection", "Keep the Film collection for good", "30", "onetime",
                    "rennera.weekly.onetime", 6.99, weekStart, weekStart + 7 * DAY));
        }
        JsonObject data = new JsonObject();
        data.add("offers", offers);
        return ok(data);
    }

    private static JsonObject offer(Req r, int id, String title, String description, String discount, String type, String sku,
                                    double price, long start, long end) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", title);
        o.addProperty("description", description);
        o.addProperty("discount", discount);
        JsonArray types = new JsonArray();
        types.add(type);
        o.add("consumptionTypes", types);
        o.addProperty("highlightImageUrl", r.base + "media/collection/" + (1 + id % 4) + ".jpg");
        o.addProperty("startDate", start);
        o.addProperty("endDate", end);
        o.addProperty("monthlyPrice", type.equals("monthly") ? price : 0);
        o.addProperty("yearlyPrice", type.equals("yearly") ? price : 0);
        o.addProperty("oneTimePrice", type.equals("onetime") ? price : 0);
        o.addProperty(type.equals("onetime") ? "onetimeAndroidStoreProductId" : type + "AndroidStoreProductId", sku);
        o.addProperty(type.equals("onetime") ? "onetimeAppStoreProductId" : type + "AppStoreProductId", sku);
        return o;
    }

    // ---- purchases (billing here is unpaid) ----

    private Resp paymentUnavailable() {
        return fail(402, 471, "Payment unavailable. Payments can't be taken on this server");
    }

    private Resp canSubscribe(Req r, Store.User u) {
        JsonObject b = r.json();
        boolean premium = premium(u);
        JsonObject data = new JsonObject();
        data.addProperty("success", !premium);
        data.addProperty("productType", str(b, "productType"));
        data.addProperty("productId", str(b, "productId"));
        data.addProperty("interval", str(b, "interval"));
        return ok(data, premium ? "Already premium" : "success");
    }

    /**
     * Keeps every receipt. None is taken as a paid purchase (billing here is unpaid), so
     * android/receipt answers success false and android/parse lists no active receipt unless the
     * account has premium already (setPremiumForTests).
     */
    private Resp receipts(Req r, Store.User u, String endpoint) {
        JsonObject b = r.json();
        if (b == null || !b.has("receipts") || !b.get("receipts").isJsonArray())
            return fail(400, 211, "No receipts. Send receipts as a list");
        long now = System.currentTimeMillis();
        int kept = 0;
        JsonArray actives = new JsonArray();
        for (JsonElement e : b.getAsJsonArray("receipts")) {
            if (!e.isJsonObject())
                continue;
            String data = str(e.getAsJsonObject(), "data");
            if (data == null)
                continue;
            u.receipts.add(new Store.Receipt(data, str(e.getAsJsonObject(), "signature"), endpoint, now));
            kept++;
            // A receipt is listed active only for an account that has premium already (which only
            // setPremiumForTests gives here); a receipt never makes anyone premium.
            if (premium(u)) {
                JsonElement purchase = new JsonParser().parse(data);
                actives.add(purchase.isJsonObject() ? str(purchase.getAsJsonObject(), "productId") : data);
            }
        }
        JsonObject data = new JsonObject();
        if (endpoint.equals("parse")) {
            data.add("actives", actives);
            data.addProperty("kept", kept);
            return ok(data);
        }
        data.addProperty("success", false);
        data.addProperty("kept", kept);
        data.addProperty("verified", 0);
        return ok(data, "Receipts kept. No paid purchase found");
    }

    private Resp subscriptions(Store.User u) {
        JsonArray list = new JsonArray();
        for (Store.Subscription s : u.subscriptions) {
            JsonObject o = new JsonObject();
            o.addProperty("subscriptionId", s.subscriptionId);
            o.addProperty("productId", s.productId);
            o.addProperty("productType", "premium");
            o.addProperty("name", s.name);
            o.addProperty("shortcode", "RP");
            o.addProperty("colorcode", "#FFB300");
            o.addProperty("interval", s.interval);
            o.addProperty("consumptionType", s.consumptionType);
            o.addProperty("price", s.price);
            o.addProperty("status", s.status);
            o.addProperty("currentPeriodStart", s.currentPeriodStart);
            o.addProperty("currentPeriodEnd", s.currentPeriodEnd);
            o.addProperty("cancelledAt", s.cancelledAt);
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("subscriptions", list);
        return ok(data);
    }

    private Resp cancelSubscription(Req r, Store.User u) {
        String id = str(r.json(), "subscriptionId");
        Store.Subscription sub = null;
        for (Store.Subscription s : u.subscriptions)
            if (s.subscriptionId.equals(id))
                sub = s;
        if (sub == null)
            return fail(404, 211, "Subscription not found. Check your subscriptions");
        if (!sub.status.equals("active"))
            return fail(409, 211, "Already cancelled. This subscription ends at the end of its period");
        // Premium stays until the paid period ends.
        sub.status = "onetime".equals(sub.consumptionType) ? "cancelled" : "waitingForCancellation";
        sub.cancelledAt = System.currentTimeMillis();
        JsonObject data = new JsonObject();
        data.addProperty("success", true);
        data.addProperty("subscriptionId", sub.subscriptionId);
        data.addProperty("status", sub.status);
        return ok(data);
    }

    // =====================================================================================
    // Challenge API (header x-rennera-token; bare objects; errors {message} or
    // {error: {messages: [{message}]}})
    // =====================================================================================

    private static Resp challengeError(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", status);
        o.addProperty("message", message);
        return json(status, o);
    }

    private static Resp validationError(String field, String message) {
        JsonObject m = new JsonObject();
        m.addProperty("field", field);
        m.addProperty("message", message);
        JsonArray messages = new JsonArray();
        messages.add(m);
        JsonObject error = new JsonObject();
        error.add("messages", messages);
        JsonObject o = new JsonObject();
        o.add("error", error);
        return json(422, o);
    }

    private Resp challengeApi(Req r, String path) {
        synchronized (lock) {
            Store.User u = store.byToken(r.header("x-rennera-token"));
            if (u == null)
                return challengeError(401, "Unauthorized. Sign in again");
            switch (r.method + " " + path) {
                case "GET challenges/active":
                    return activeChallenges(r);
                case "GET profiles/misc/checkProfileStatus": {
                    JsonObject o = new JsonObject();
                    o.addProperty("hasProfile", u.profile != null);
                    o.add("profile", u.profile == null ? JsonNull.INSTANCE : profileJson(u.profile));
                    return json(200, o);
                }
                case "POST profiles":
                    return createProfile(r, u);
                case "POST profiles/misc/checkUsername":
                    return checkUsername(r, u);
                case "POST entries/upload":
                    return uploadEntryPicture(r, u);
                case "POST entries":
                    return createEntry(r, u);
                case "GET challenges/allStats": {
                    int entries = 0;
                    for (Store.Entry e : store.entries)
                        if (e.userId == u.id)
                            entries++;
                    JsonObject o = new JsonObject();
                    o.addProperty("totalEntries", String.valueOf(entries));
                    o.addProperty("totalLikes", "0");
                    return json(200, o);
                }
                default:
                    return challengeError(404, "Not found. No endpoint " + r.method + " " + path);
            }
        }
    }

    private Resp activeChallenges(Req r) {
        int page = 1;
        String p = r.q("page");
        if (p != null) {
            try {
                page = Integer.parseInt(p);
            } catch (NumberFormatException e) {
                page = -1;
            }
        }
        if (page < 1)
            return validationError("page", "page must be a number from 1");
        // Newest first.
        List<Catalogue.Challenge> all = new ArrayList<>(catalogue.challenges);
        all.sort(Comparator.comparingLong((Catalogue.Challenge c) -> c.createdAt).reversed());
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * CHALLENGE_PAGE_SIZE; i < Math.min(all.size(), page * CHALLENGE_PAGE_SIZE); i++)
            list.add(challengeJson(r, all.get(i)));
        JsonObject o = new JsonObject();
        o.add("challenges", list);
        o.addProperty("totalCount", String.valueOf(all.size()));
        o.addProperty("page", page);
        o.addProperty("pageSize", CHALLENGE_PAGE_SIZE);
        return json(200, o);
    }

    private JsonObject challengeJson(Req r, Catalogue.Challenge c) {
        List<Store.Entry> entries = new ArrayList<>();
        for (Store.Entry e : store.entries)
            if (e.challengeId == c.id)
                entries.add(e);
        Collections.reverse(entries); // newest first
        JsonArray popular = new JsonArray();
        for (int i = 0; i < Math.min(3, entries.size()); i++) {
            JsonObject e = entryJson(r, entries.get(i));
            e.addProperty("rank", String.valueOf(i + 1));
            e.addProperty("like_count", 0);
            e.addProperty("is_voted", false);
            Store.Profile profile = profileOf(entries.get(i).userId);
            e.add("profile", profile == null ? JsonNull.INSTANCE : profileJson(profile));
            popular.add(e);
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("slug", c.slug);
        o.addProperty("title", c.title);
        o.addProperty("description", c.description);
        o.addProperty("is_active", true);
        o.addProperty("stats_enabled", c.statsEnabled);
        o.addProperty("bg_image", r.base + "media/challenge/" + c.slug + ".jpg");
        // a path: the app puts its images host in front
        o.addProperty("bg_image_mobile", "media/challenge/" + c.slug + ".jpg");
        o.addProperty("entry_count", entries.size());
        o.addProperty("vote_count", 0);
        o.addProperty("created_at", Instant.ofEpochMilli(c.createdAt).toString());
        o.addProperty("updated_at", Instant.ofEpochMilli(entries.isEmpty() ? c.createdAt : entries.get(0).createdAt).toString());
        o.add("popular_entries", popular);
        return o;
    }

    private Store.Profile profileOf(int userId) {
        for (Store.User u : store.usersByEmail.values())
            if (u.id == userId)
                return u.profile;
        return null;
    }

    private static JsonObject profileJson(Store.Profile p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("user_id", p.userId);
        o.addProperty("username", p.username);
        o.addProperty("biography", p.biography);
        o.addProperty("created_at", Instant.ofEpochMilli(p.createdAt).toString());
        return o;
    }

    /** null when the username may be taken; else why not. */
    private String usernameProblem(String username, Store.User asking) {
        if (username == null || !USERNAME.matcher(username).matches())
            return "Use 3 to 20 letters, digits, dots or underscores";
        Store.User holder = store.byUsername(username);
        if ((holder != null && holder != asking) || RESERVED_USERNAMES.contains(username.toLowerCase(Locale.ROOT)))
            return "That username is taken";
        return null;
    }

    private Resp checkUsername(Req r, Store.User u) {
        String username = str(r.json(), "username");
        String problem = usernameProblem(username, u);
        JsonObject o = new JsonObject();
        o.addProperty("available", problem == null);
        o.addProperty("username", username);
        if (problem != null)
            o.addProperty("message", problem);
        return json(200, o);
    }

    private Resp createProfile(Req r, Store.User u) {
        JsonObject b = r.json();
        String username = str(b, "username");
        String problem = usernameProblem(username, u);
        if (problem != null)
            return validationError("username", problem);
        String bio = str(b, "biography");
        if (bio != null && bio.length() > 300)
            return validationError("biography", "Keep the biography under 300 characters");
        if (u.profile == null) {
            u.profile = new Store.Profile(store.nextProfileId++, u.id, username, bio, System.currentTimeMillis());
        } else {
            u.profile.username = username;
            u.profile.biography = bio;
        }
        JsonObject o = new JsonObject();
        o.add("profile", profileJson(u.profile));
        return json(201, o);
    }

    private Resp uploadEntryPicture(Req r, Store.User u) {
        String slug = r.q("challenge_slug");
        if (slug == null || catalogue.challenge(slug) == null)
            return challengeError(404, "Challenge not found");
        Multipart.Part part = Multipart.find(Multipart.parse(r.header("Content-Type"), r.body), "entry_picture");
        if (part == null || part.body.length == 0)
            return validationError("entry_picture", "Send the picture as entry_picture");
        if (Luts.decode(part.body) == null)
            return validationError("entry_picture", "The picture must be a JPEG or PNG image");
        String id = Store.randomToken(20);
        store.entryPictures.put(id, new Store.EntryPicture(id, u.id, slug, part.body));
        JsonObject o = new JsonObject();
        o.addProperty("picture_path", r.base + "media/entries/" + id + ".jpg");
        o.addProperty("challenge_slug", slug);
        return json(201, o);
    }

    private Resp createEntry(Req r, Store.User u) {
        JsonObject b = r.json();
        if (u.profile == null)
            return validationError("profile", "Create a profile first");
        Catalogue.Challenge c = catalogue.challenge(str(b, "challenge_slug"));
        if (c == null)
            return challengeError(404, "Challenge not found");
        String path = str(b, "picture_path");
        String pictureId = path == null ? null : stripJpg(path.substring(path.lastIndexOf('/') + 1));
        Store.EntryPicture pic = pictureId == null ? null : store.entryPictures.get(pictureId);
        if (pic == null || pic.userId != u.id)
            return validationError("picture_path", "Upload the picture first");
        String caption = str(b, "caption");
        if (caption != null && caption.length() > 300)
            return validationError("caption", "Keep the caption under 300 characters");
        String preset = str(b, "preset_code");
        // the app sends "-" for a photo without a preset
        if (preset != null && !preset.equals("-") && !catalogue.presets.containsKey(preset))
            return validationError("preset_code", "Unknown preset");
        Store.Entry e = new Store.Entry(store.nextEntryId++, Store.randomToken(8), u.id, u.profile.id, c.id, pic.id, preset,
                caption, System.currentTimeMillis());
        store.entries.add(e);
        JsonObject o = new JsonObject();
        o.add("entry", entryJson(r, e));
        return json(201, o);
    }

    private static JsonObject entryJson(Req r, Store.Entry e) {
        JsonObject o = new JsonObject();
        o.addProperty("id", e.id);
        o.addProperty("short_id", e.shortId);
        o.addProperty("user_id", e.userId);
        o.addProperty("profile_id", e.profileId);
        o.addProperty("challenge_id", e.challengeId);
        o.addProperty("image_url", r.base + "media/entries/" + e.pictureId + ".jpg");
        o.addProperty("image_url_hd", r.base + "media/entries/" + e.pictureId + ".jpg");
        o.addProperty("preset_code", e.presetCode);
        o.addProperty("caption", e.caption);
        o.addProperty("created_at", Instant.ofEpochMilli(e.createdAt).toString());
        o.addProperty("updated_at", Instant.ofEpochMilli(e.createdAt).toString());
        return o;
    }

    // =====================================================================================
    // Analytics API (headers token, appVersion)
    // =====================================================================================

    private Resp analyticsApi(Req r, String path) {
        synchronized (lock) {
            Store.User u = store.byToken(r.header("token"));
            if (u == null) {
                JsonObject o = new JsonObject();
                o.addProperty("success", false);
                o.addProperty("message", "Unauthorized");
                return json(401, o);
            }
            long now = System.currentTimeMillis();
            JsonObject o = new JsonObject();
            if (r.method.equals("POST") && path.equals("events")) {
                JsonObject b = r.json();
                String name = str(b, "name");
                if (name == null) {
                    o.addProperty("success", false);
                    o.addProperty("message", "name is required");
                    return json(422, o);
                }
                JsonElement data = b.has("data") ? b.get("data") : new JsonObject();
                analyticsEvents.add(new AnalyticsEvent(name, GSON.toJson(data), u.email, r.header("appVersion"), now));
                int count = 0;
                for (AnalyticsEvent e : analyticsEvents)
                    if (e.email.equals(u.email))
                        count++;
                o.addProperty("success", true);
                o.addProperty("count", count);
                return json(200, o);
            }
            if (r.method.equals("GET") && path.equals("ip-bridge")) {
                String identifier = r.q("identifier");
                if (identifier == null) {
                    o.addProperty("success", false);
                    o.addProperty("message", "identifier is required");
                    return json(422, o);
                }
                ipBridgeRecords.add(new IpBridgeRecord(identifier, r.query.get("raw_agent"), u.email,
                        r.ex.getRemoteAddress().getAddress().getHostAddress(), now));
                o.addProperty("success", true);
                o.addProperty("identifier", identifier);
                return json(200, o);
            }
            o.addProperty("success", false);
            o.addProperty("message", "Not found");
            return json(404, o);
        }
    }

    // =====================================================================================
    // Tracker (GET /track/<endpoint>/?host&cookie&...&cv_<property>&ce_name&ce_<param>)
    // =====================================================================================

    private Resp tracker(Req r, String path) {
        String endpoint = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        if (!r.method.equals("GET") || endpoint.isEmpty() || endpoint.contains("/"))
            return notFound();
        synchronized (lock) {
            trackerRequests.add(new TrackerRequest(endpoint, new LinkedHashMap<>(r.query), r.header("User-Agent"),
                    System.currentTimeMillis()));
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return json(200, o);
    }
}
