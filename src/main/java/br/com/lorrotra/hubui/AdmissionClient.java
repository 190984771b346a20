/*
 * Talks to a local bridge process over loopback HTTP, but only while the admission system property
 * is true, to get a registration key and per-profile routes. route() asks the bridge for a local
 * port for a ticket and records that port, and the target port of its profile, in two shared
 * static collections. nativePeer() accepts only loopback addresses on a recorded port, asks the
 * bridge again each time, and forgets the port once the bridge says it is inactive or cannot be
 * reached. restorePresentationPeer() uses the recorded target to swap an object's loopback address
 * for the gateway address, so route() must run before either can return true.
 */
package br.com.lorrotra.hubui;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class AdmissionClient {
    private AdmissionClient() {}

    /**
     * Local ports handed out by route(); a port leaves when the bridge reports it inactive or the
     * check fails.
     */
    private static final Set<Integer> nativePorts =
        Collections.synchronizedSet(new HashSet<Integer>());
    /**
     * Maps each routed local port to the target port of the profile it was routed for.
     */
    private static final Map<Integer, Integer> nativeTargets =
        new ConcurrentHashMap<Integer, Integer>();
    /**
     * The cached key, the background-load flag and the next allowed load time are read and written
     * only under the class lock.
     */
    private static byte[] registration;
    private static boolean registrationLoading;
    private static long registrationRetry;

    public static boolean enabled() {
        // Boolean.getBoolean is true only when the property exists and equals "true" ignoring
        // case, so an unset property turns every feature off.
        return Boolean.getBoolean("taltevan.hub.admission");
    }

    /**
     * Cheap local checks run first; only a loopback address on a recorded port costs a bridge
     * round trip, bounded by the timeouts in call().
     */
    public static boolean nativePeer(SocketAddress value) {
        if (!enabled() || !(value instanceof InetSocketAddress)) return false;
        InetSocketAddress address = (InetSocketAddress) value;
        if (address.getAddress() == null || !address.getAddress().isLoopbackAddress()
            || !nativePorts.contains(address.getPort())) return false;
        try {
            JsonObject request = new JsonObject();
            request.addProperty("port", address.getPort());
            if (call("native-peer", request).get("active").getAsBoolean()) return true;
        } catch (Exception ignored) {
        }
        // Any failure, including a reply without "active", drops the port from both maps, so later
        // checks for it fail without contacting the bridge.
        nativePorts.remove(address.getPort());
        nativeTargets.remove(address.getPort());
        return false;
    }

    /**
     * The recorded target must match the profile: a port routed for "aedf3" stores 26539, so
     * asking with "aedf1" expects 26540 and fails before any bridge call; an unknown profile gives
     * 0 and always fails.
     */
    public static boolean nativePeer(SocketAddress value, String profile) {
        if (!(value instanceof InetSocketAddress)) return false;
        Integer target = nativeTargets.get(((InetSocketAddress) value).getPort());
        int expected = "aedf1".equals(profile) ? 26540
            : "aedf3".equals(profile) ? 26539
            : "atm10sky".equals(profile) ? 26541 : 0;
        return expected != 0 && target != null && target.intValue() == expected
            && nativePeer(value);
    }

    /**
     * Walks the class and its superclasses, replacing every instance field of a SocketAddress type
     * that equals the physical address; returns true if at least one field reads back as the
     * logical address.
     */
    public static boolean restorePresentationPeer(Object manager, SocketAddress physical) {
        if (manager == null || !nativePeer(physical)) return false;
        Integer target = nativeTargets.get(((InetSocketAddress) physical).getPort());
        if (target == null) return false;
        try {
            // resolveGatewayAddress performs a fresh DNS lookup on every call.
            InetSocketAddress logical = new InetSocketAddress(
                LobbyEndpoint.resolveGatewayAddress(), target.intValue());
            boolean changed = false;
            for (Class<?> type = manager.getClass(); type != null && type != Object.class;
                 type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())
                        || !SocketAddress.class.isAssignableFrom(field.getType())) continue;
                    field.setAccessible(true);
                    if (physical.equals(field.get(manager))) {
                        field.set(manager, logical);
                        changed |= logical.equals(field.get(manager));
                    }
                }
            }
            return changed;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Port and nonce come from system properties and must be 1 to 5 digits and 64 lowercase hex
     * characters; the nonce travels in a request header, and parse errors are rethrown as
     * IOException.
     */
    private static JsonObject call(String operation, JsonObject body) throws IOException {
        String port = System.getProperty("taltevan.hub.bridge.port", "");
        String nonce = System.getProperty("taltevan.hub.bridge.nonce", "");
        if (!enabled() || !port.matches("[0-9]{1,5}") || !nonce.matches("[a-f0-9]{64}"))
            throw new IOException("Admission session unavailable");
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:"
            + port + "/" + operation).openConnection();
        connection.setConnectTimeout(1000);
        connection.setReadTimeout(2500);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("X-Infinity-Session", nonce);
        connection.setDoOutput(true);
        try {
            byte[] data = body.toString().getBytes("UTF-8");
            connection.setFixedLengthStreamingMode(data.length);
            try (OutputStream out = connection.getOutputStream()) { out.write(data); }
            if (connection.getResponseCode() != 200)
                throw new IOException("Admission session refused");
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[512];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Checked before writing, so the reply never exceeds 2048 bytes: with 1800
                    // bytes held, a 512-byte read gives 2312 and throws.
                    if (result.size() + read > 2048) throw new IOException("Reply too large");
                    result.write(buffer, 0, read);
                }
            }
            return new JsonParser().parse(new String(result.toByteArray(), "UTF-8"))
                .getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("Invalid admission reply", e);
        } finally { connection.disconnect(); }
    }

    /**
     * Only keys of 300 to 600 letters, digits, underscores or hyphens are prefixed and returned;
     * anything else, including an empty property, yields null.
     */
    private static byte[] encodeKey(String key) throws IOException {
        return key.matches("[A-Za-z0-9_-]{300,600}")
            ? ("ICKEY1:" + key).getBytes("US-ASCII") : null;
    }

    /**
     * Callers poll: while nothing is cached this returns null and starts at most one loader
     * thread, and after each attempt, successful or not, another waits 10 seconds. Returned arrays
     * are copies, so callers cannot change the cache.
     */
    public static synchronized byte[] registration() {
        if (!enabled()) return null;
        if (registration != null) return registration.clone();
        try {
            // The property is read again on every call until some value is cached.
            registration = encodeKey(System.getProperty("taltevan.hub.admission.key", ""));
        } catch (IOException ignored) {
        }
        if (registration != null) return registration.clone();
        // registrationRetry starts at zero, so the first call that finds no property starts a load
        // at once.
        if (!registrationLoading && System.currentTimeMillis() >= registrationRetry) {
            registrationLoading = true;
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    byte[] loaded = null;
                    try {
                        loaded = encodeKey(call("admission-key", new JsonObject())
                            .get("key").getAsString());
                    } catch (Exception ignored) {
                    }
                    synchronized (AdmissionClient.class) {
                        registration = loaded;
                        registrationLoading = false;
                        registrationRetry = System.currentTimeMillis() + 10000L;
                    }
                }
            }, "Hub-Admission-Key");
            // Daemon, so a pending load does not keep the JVM alive.
            thread.setDaemon(true);
            thread.start();
        }
        return null;
    }

    public static int route(JsonObject destination, String profile) throws IOException {
        int target = "aedf1".equals(profile) ? 26540
            : "aedf3".equals(profile) ? 26539
            : "atm10sky".equals(profile) ? 26541 : 0;
        if (target == 0) throw new IOException("Invalid native profile");
        // The Portuguese message is meant to be shown to the user.
        if (!destination.has("ticket")) throw new IOException(
            "Volte ao lobby para autorizar a entrada.");
        JsonObject request = new JsonObject();
        request.addProperty("ticket", destination.get("ticket").getAsString());
        request.addProperty("destination", profile);
        int port = call("native-route", request).get("port").getAsInt();
        // The bridge's port is checked against 1024 to 65535 before anything is recorded.
        if (port < 1024 || port > 65535) throw new IOException("Invalid local route");
        // The target is stored before the port is published, so a port visible to nativePeer
        // already has its target.
        nativeTargets.put(port, target);
        nativePorts.add(port);
        return port;
    }
}
