/*
 * Stand-in for Branch's server (not the real service): it answers the requests the Branch library
 * makes when a session starts, POST v1/install (a new install) and v1/open (a known one), with the
 * data of the link the request names (link_identifier) among the links made here by makeLink and
 * kept in memory; no link, or an unknown one, is answered as a session without link data. Any
 * other request (v1/close) gets an empty success.
 *
 * The library takes only an https base URL (Branch.setAPIUrl) and opens HttpsURLConnections, so
 * this serves HTTPS, on 127.0.0.2 at the backend stand-in's port, with a certificate that keytool
 * makes at start and that this process's HttpsURLConnections are then set to trust, as a test
 * device would be. The app reaches it when rennera.branch.url names it (RenneraApplication.initBranch).
 */
package com.rennera.stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

final class BranchServer {

    private static final String HOST = "127.0.0.2";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final char[] STORE_PASSWORD = "stand-in".toCharArray();

    /** The data of each link made here, by link_click_id. */
    private final Map<String, JsonObject> links = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis());
    private volatile CountDownLatch answersHold;
    private HttpsServer https;

    /** Starts a server on HOST at this port (0: a free port). */
    static BranchServer start(int port) {
        BranchServer server = new BranchServer();
        try {
            SSLContext tls = selfSignedContext();
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
            server.https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port), 0);
            server.https.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot serve HTTPS on " + HOST + ":" + port, e);
        }
        server.https.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "branch-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.https.createContext("/", server::handle);
        server.https.start();
        return server;
    }

    void stop() {
        https.stop(0);
    }

    /** The base URL, the value for rennera.branch.url. */
    String getBaseUrl() {
        return "https://" + HOST + ":" + https.getAddress().getPort() + "/";
    }

    /** Makes a link whose data are these params; returns its link_click_id. */
    String makeLink(Map<String, String> params) {
        String id = String.valueOf(ids.incrementAndGet());
        links.put(id, GSON.toJsonTree(params).getAsJsonObject());
        return id;
    }

    /** While held, the answers to v1/install and v1/open wait until released (a slow answer). */
    void holdAnswers(boolean hold) {
        CountDownLatch previous = answersHold;
        answersHold = hold ? new CountDownLatch(1) : null;
        if (previous != null)
            previous.countDown();
    }

    /** TLS with a key and certificate for HOST made by keytool: served, and the only one trusted. */
    private static SSLContext selfSignedContext() throws Exception {
        Path store = Files.createTempDirectory("branch-stand-in").resolve("key.p12");
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", new String(STORE_PASSWORD),
                "-alias", "branch", "-keyalg", "RSA", "-validity", "30", "-dname", "CN=" + HOST, "-ext", "san=ip:" + HOST)
                .redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0)
            throw new IOException("keytool: " + output);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, STORE_PASSWORD);
        }
        Files.delete(store);
        Files.delete(store.getParent());
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("branch", keys.getCertificate("branch"));
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, STORE_PASSWORD);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        // sets up the JDK's TLS classes now: set up once Robolectric has put its own provider first,
        // they fail on EC curves that provider cannot handle
        tls.createSSLEngine();
        return tls;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean session = path.equals("/v1/install") || path.equals("/v1/open");
        CountDownLatch hold = answersHold;
        try {
            if (session && hold != null)
                hold.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        JsonObject answer = session ? session(body(ex), path.equals("/v1/install")) : new JsonObject();
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            JsonElement body = new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /**
     * A session's answer: a new user and device for an install, the ones sent for an open; data (a
     * JSON string, as Branch sends it) holds the link's params and +clicked_branch_link.
     */
    private JsonObject session(JsonObject request, boolean install) {
        JsonObject answer = new JsonObject();
        for (String id : new String[]{"identity_id", "device_fingerprint_id"})
            answer.addProperty(id, !install && request.has(id) ? request.get(id).getAsString() : String.valueOf(ids.incrementAndGet()));
        answer.addProperty("session_id", String.valueOf(ids.incrementAndGet()));
        answer.addProperty("link", getBaseUrl() + "?%24identity_id=" + answer.get("identity_id").getAsString());
        String linkId = request.has("link_identifier") ? request.get("link_identifier").getAsString() : "";
        JsonObject link = links.get(linkId);
        JsonObject data = link == null ? new JsonObject() : link.deepCopy();
        data.addProperty("+clicked_branch_link", link != null);
        data.addProperty("+is_first_session", install);
        if (link != null)
            answer.addProperty("link_click_id", linkId);
        answer.addProperty("data", GSON.toJson(data));
        return answer;
    }
}
