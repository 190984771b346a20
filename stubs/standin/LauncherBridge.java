// Stand-in for the TalteVan Launcher's local HTTP bridge (host only, not a library): loopback only; not the real launcher.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The launcher's bridge as the lobby mod calls it: POST on 127.0.0.1, header X-Infinity-Session equal
 * to the session nonce (otherwise 403):
 * <pre>
 * /destination   body: pack id            202 when the pack is installed (the switch is recorded), else 409
 * /admission-key {}                       200 {"key"} once a key is set, else 404
 * /native-route  {ticket, destination}    200 {"port"}: a loopback port opened for an issued ticket (used once), else 403
 * /native-peer   {port}                   200 {"active"}: whether that route port is open
 * </pre>
 * Its state (installed packs, key, tickets) is set by the caller; the routes open a real loopback
 * listener but relay nothing (the stand-in client does not dial; onRoute lets a server of this JVM listen there).
 */
public final class LauncherBridge implements AutoCloseable {
    private final HttpServer http;
    private final String nonce;
    private final Set<String> installed = new HashSet<>(), tickets = new HashSet<>();
    private final List<String> switches = new ArrayList<>();
    private final Map<Integer, ServerSocket> routes = new HashMap<>();
    private String key;
    private java.util.function.IntConsumer routed = port -> { };

    private LauncherBridge(Set<String> packs) throws IOException {
        byte[] random = new byte[32];
        new SecureRandom().nextBytes(random);
        nonce = HexFormat.of().formatHex(random);
        installed.addAll(packs);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on a free loopback port with these packs installed and points the client at it. */
    public static LauncherBridge start(String... installedPacks) throws IOException {
        LauncherBridge bridge = new LauncherBridge(Set.of(installedPacks));
        System.setProperty("taltevan.hub.bridge.port", String.valueOf(bridge.http.getAddress().getPort()));
        System.setProperty("taltevan.hub.bridge.nonce", bridge.nonce);
        return bridge;
    }

    public synchronized void admissionKey(String value) {
        key = value;
    }

    public synchronized void issueTicket(String ticket) {
        tickets.add(ticket);
    }

    /** Told each route port as it opens (the example's server listens there). */
    public synchronized void onRoute(java.util.function.IntConsumer routed) {
        this.routed = routed;
    }

    /** The pack switches the launcher accepted, in order. */
    public synchronized List<String> switches() {
        return List.copyOf(switches);
    }

    @Override
    public synchronized void close() throws IOException {
        http.stop(0);
        for (ServerSocket route : routes.values()) route.close();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 404;
        JsonObject answer = new JsonObject();
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            if (!"POST".equals(exchange.getRequestMethod())) status = 405;
            else if (!nonce.equals(exchange.getRequestHeaders().getFirst("X-Infinity-Session"))) status = 403;
            else if (path.equals("/destination")) {
                status = installed.contains(body.trim()) ? 202 : 409;
                if (status == 202) switches.add(body.trim());
            } else if (path.equals("/admission-key") && key != null) {
                status = 200;
                answer.addProperty("key", key);
            } else if (path.equals("/native-route")) {
                status = tickets.remove(JsonParser.parseString(body).getAsJsonObject().get("ticket").getAsString()) ? 200 : 403;
                if (status == 200) {
                    ServerSocket route = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                    routes.put(route.getLocalPort(), route);
                    answer.addProperty("port", route.getLocalPort());
                    routed.accept(route.getLocalPort());
                }
            } else if (path.equals("/native-peer")) {
                status = 200;
                answer.addProperty("active", routes.containsKey(JsonParser.parseString(body).getAsJsonObject().get("port").getAsInt()));
            }
        } catch (RuntimeException malformed) {
            status = 400;
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }
}
