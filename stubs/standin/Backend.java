// Stand-in for the TalteVan network backend (skins, roster, account overview, portal verification): loopback only; not the real service.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * Serves, on loopback, the routes InfinityNetwork and SkinProfileService call:
 * <pre>
 * GET  /api/v1/roster                            {"members":[{uuid, name, staff, role, vip?, activations?}]}
 * GET  /api/v1/accounts/{userId}/referrals       {"code"?, "referrals":[{name}]}
 * GET  /api/v1/accounts/{userId}/history         {"entries":[{at, amount, reason}]}
 * POST /api/v1/portal/verify {name, nonce, proof} {"state", "userId"?}
 * GET  /api/v1/public/skins/{username}/profile   {"property":{"name":"textures", value, signature}}
 * </pre>
 * Anything else, or an unknown account, is 404. Accounts come from a JSON file:
 * {"accounts":[{"userId", "name", "uuid"?, "role", "staff", "devices":[{"id", "secretHash"}],
 * "portalCodes":[...], "referralCode"?, "referredBy"?, "skin"?:{"value", "signature"}}]}; "uuid"
 * defaults to the offline-mode UUID of the name. Linking a device rewrites the file. Like any
 * billing stand-in it answers unpaid: VIP tiers and kit activations exist only when a test calls
 * grantVip or addActivation (kept in memory), and the Cash history is always empty.
 */
public final class Backend implements AutoCloseable {
    /** PKCS#8 private key matching src/main/resources/portal-auth-public.der (RSA 3072). */
    private static final String PRIVATE_KEY =
            "MIIG/QIBADANBgkqhkiG9w0BAQEFAASCBucwggbjAgEAAoIBgQCzsLSdwDZpEkwOE0ROPQ4EDUvOiIbpUWKw5Ns2Gki+c5bQW2zl"
            + "UYRd9auqRAIQtV6yIZm6Qg/n8mBadzt7EbQNLhaC8wSDnD6ZJzrACRg96ds/hvy9lZVGfLMwN/tX0wkDTHfOVhecc3AeKMnhFWXE"
            + "H4iWkGiOhwkVjoWF7ahwrxfzA/iyOL0vsf14SY3q8Tw7Opv7OuWAu3uhph5syD0GINac1YsAjL13RUTJJForudz4+TCgzst5Vqox"
            + "tRaF7r45lzHuVQUzLPzhAyMDH83jlnr6O26PShclAETzudhMEmsXoi69qg25cgq0yrnqJPoD6fLNcKn7D4d3D9HOYz8RqaB/mfe9"
            + "kNqQxtHMFLzbkv2FDZ3WUit6J7wLNHRpyO3eRkpRoXtHzOOWHGaVYVxQrOLIZ9pWPbGsGudH2bLIS+j5iXQ6rzkiARHrouys6YwG"
            + "HmRxOjpQWUAybpZSLvCva33FkLNlL+SF+wxeaqMeZjBKlTdf54dnrPlCA5sw6mUCAwEAAQKCAYAayI17cAGMMsp8VJnbUZVrvDGe"
            + "9NGrKFLeDBayn0NVg/QoVWBLZBWnTa2LQPzP0cDuKzz3Os6VI5cCFQCcLPzZ9BMt7JwxI9Je0K6cnh5raBaihvPYLFomOgMZflar"
            + "9gxDXhwDeOinDLva+vhwYNic3Zhl3NuA1xbfDDHRzyVKuoaG1gI1SmjEmbKuwcPyD4gLSgai8VnxEMDyTMj/LO+PoMhscxX3fILn"
            + "Kr+AfbclClyqDbaWWYyRpv3ST+wuBXI8Bic23OyEc4nj/e7NIEMucNkjYrWQDWg3hRWcRjjYWh40zGEyj8AA17+Jgrjytk+gG+5G"
            + "VUuILYREaxaEFcP4wl8c9SSCBpB4sfBvAECFypCJigAAw/ZkwtQBMoGwOXTM5xFK+TMjEfbTPtEkz6gd4hwpMdlBJOUCJOFoYX5o"
            + "SiBhbOButynxuIem4t5T3aahC2PtNe4ZAX1OCLZbTP1Mhsi+MQZf77w7crwG4y5CcftfbLprsKilRZ39bZUsiuECgcEA6aTq+n4F"
            + "1ErYfFt7wR0siqidunrK/dd4Y2WvQLtmTDNdmJ/Q+XQQn8P0YKylkaGBBDsWY5BS6QF3S73Qwx5O0fjA2HoiNCCX6in/TUhbT/ZF"
            + "v+rHIcUy7qSVQJphUFTDR6mdCmByhm6DKoWI3JFzBK4vxLsjh1AUNG4AZaVF6bN0JGxeJVyNIrr1TN5r7FhZDyfS0WwYq1MKFpTT"
            + "hA7yU6HluxviK0Tb3++MxCT+FUPLourF2HuR/z1gikqsfDN1AoHBAMTiMW+3GBLeka/25QnftwPV1KWpQ5DzWnoGhtSidOtq/rEJ"
            + "GfwBnOf/qJ7g3JsZE+iX7uU+EmWI+VTwugGa0PhwZTuXdJgL/mAog3vVB1Pk/L5LkBJA6jeXutvHsLoBV1OrphwXgb6Z6GoUJmp4"
            + "9ZzqS9SlgjLWVu5hqUByVL0kTcvXwpzSc5PC+hT8Q+GMghqQfpvP++ifQ2vR44LCMn8POyo87gdFUxIfRaSyZggRD+5hw2ab3mZ6"
            + "BRt56nGtMQKBwBCJ0vQ+PW1kiuRqmVz3ErMR8nBDxuCnAueOSBR972TPcf2eum0d8RtOBJtfPS0M0JQbFp+flK7Xorkiy4c0OwIT"
            + "6JqqMoecEwTJSkAPMh974D4QgV37lnpb/hCfnOnRxizpbatRXmnzoqc84o4yYYDgT5NOZ9ppKbT4YGDRjRxYzozReuyMG5VsxHZX"
            + "fC4zpsIy4HJgg3KFIz6r9Djx0ednm1peQ+kqK6IzU7SCpdWdgembUrvbK1902cOQO5tjDQKBwC0AltQ2QaZugVZ7VLcBD9AsnEKR"
            + "ggQr285wl3ka+Samejj1H59erwLIiT5nn4VEIizULaLwoTvcJ0GnFJ0xSfq/liQc5mWquCY6nHM9qkMe4DaPBwtlEyRJ5kg+SML7"
            + "c36IiZt6NAnhHCLDIFTN+TY4x8R/YFdGbvBmGk3E1GG3XqDtXGqEIC7yLj+Fue5gM4zm4kmzLJ1rafnHK/3Dbc9lJ9zruGypB+fo"
            + "hf6zWGcXn1CZwBRAJIG/+lLhdxkswQKBwQC4HGy78ccDpwOOjGgOdNsuRXY7BxCUgnG9OiWaKdDLduC2TxxUKaGijKqVUdiZuymQ"
            + "4iYXmfhmUmojRcJ55+gT/D34GVuMijBZZ3B+xItVSBxXuSZNfQmdPh/iGS3yojaeF4g7NcFFOCwkd/q/YUrAFhNQHDlu1JR4B/DD"
            + "QABGfGAFMHoof+jcvHg9tecCluZze4RjDdsbozrCtdQJQtUxNK3kFXtxYqDLKKLKpCMxCIbYzi2f/geIISfI4EwkO4w=";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private final Path file;
    private final JsonObject data;
    private final Map<String, JsonArray> vip = new HashMap<>(), activations = new HashMap<>();
    private final HttpServer http;

    /** Arguments: [accounts file, default backend.json] [port, default 3100]. */
    public static void main(String[] args) throws IOException {
        Backend backend = start(Path.of(args.length > 0 ? args[0] : "backend.json"), args.length > 1 ? Integer.parseInt(args[1]) : 3100);
        System.out.println("Backend stand-in on http://127.0.0.1:" + backend.http.getAddress().getPort());
    }

    public static Backend start(Path file, int port) throws IOException {
        return new Backend(file, port);
    }

    private Backend(Path file, int port) throws IOException {
        this.file = file;
        data = Files.exists(file) ? JsonParser.parseString(Files.readString(file)).getAsJsonObject() : new JsonObject();
        if (!data.has("accounts")) data.add("accounts", new JsonArray());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/v1/", this::handle);
        http.start();
    }

    @Override
    public void close() {
        http.stop(0);
    }

    /** Test-only: the account's roster row gains this VIP tier name (e.g. "star"). */
    public synchronized void grantVip(String name, String tier) {
        vip.computeIfAbsent(userId(name), key -> new JsonArray()).add(tier);
    }

    /** Test-only: the account's roster row gains a kit activation {group, id}. */
    public synchronized void addActivation(String name, String group, UUID id) {
        JsonObject grant = new JsonObject();
        grant.addProperty("group", group);
        grant.addProperty("id", id.toString());
        activations.computeIfAbsent(userId(name), key -> new JsonArray()).add(grant);
    }

    /**
     * Host (the console's and the tests' players log in with it): the account of that name has this
     * device linked, in memory; a name the file lacks gets an account whose userId is the name.
     */
    public synchronized void link(String name, String device, String secret) throws java.security.NoSuchAlgorithmException {
        JsonObject account = account(name), linked = new JsonObject();
        if (account == null) {
            account = new JsonObject();
            account.addProperty("userId", name);
            account.addProperty("name", name);
            data.getAsJsonArray("accounts").add(account);
        }
        if (!account.has("devices")) account.add("devices", new JsonArray());
        linked.addProperty("id", device);
        linked.addProperty("secretHash", hash(secret));
        account.getAsJsonArray("devices").add(linked);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/api/v1/".length()).split("/");
        boolean get = exchange.getRequestMethod().equals("GET");
        JsonObject answer = null;
        try {
            if (get && path.length == 1 && path[0].equals("roster")) answer = roster();
            else if (get && path.length == 3 && path[0].equals("accounts")) answer = overview(path[1], path[2]);
            else if (get && path.length == 4 && path[0].equals("public") && path[1].equals("skins") && path[3].equals("profile")) answer = skin(path[2]);
            else if (!get && path.length == 2 && path[0].equals("portal") && path[1].equals("verify")) {
                answer = verify(JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject());
            }
        } catch (Exception failure) {
            answer = null;
        }
        byte[] body = (answer == null ? "{\"error\":\"not_found\"}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private JsonObject roster() {
        JsonArray members = new JsonArray();
        for (JsonElement value : data.getAsJsonArray("accounts")) {
            JsonObject account = value.getAsJsonObject(), row = new JsonObject();
            String id = account.get("userId").getAsString();
            row.addProperty("uuid", account.has("uuid") ? account.get("uuid").getAsString()
                    : UUID.nameUUIDFromBytes(("OfflinePlayer:" + account.get("name").getAsString()).getBytes(StandardCharsets.UTF_8)).toString());
            row.add("name", account.get("name"));
            row.addProperty("staff", account.has("staff") && account.get("staff").getAsBoolean());
            row.addProperty("role", account.has("role") ? account.get("role").getAsString() : "Player");
            if (vip.containsKey(id)) row.add("vip", vip.get(id).deepCopy());
            if (activations.containsKey(id)) row.add("activations", activations.get(id).deepCopy());
            members.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.add("members", members);
        return answer;
    }

    private JsonObject overview(String userId, String kind) {
        JsonObject account = null;
        for (JsonElement value : data.getAsJsonArray("accounts")) {
            if (value.getAsJsonObject().get("userId").getAsString().equals(userId)) account = value.getAsJsonObject();
        }
        if (account == null) return null;
        JsonObject answer = new JsonObject();
        if (kind.equals("history")) {
            // No Cash movements are kept here: every account's history is empty.
            answer.add("entries", new JsonArray());
            return answer;
        }
        if (!kind.equals("referrals")) return null;
        if (account.has("referralCode")) answer.add("code", account.get("referralCode"));
        JsonArray referrals = new JsonArray();
        for (JsonElement value : data.getAsJsonArray("accounts")) {
            JsonObject other = value.getAsJsonObject();
            if (other.has("referredBy") && other.get("referredBy").getAsString().equals(userId)) {
                JsonObject row = new JsonObject();
                row.add("name", other.get("name"));
                referrals.add(row);
            }
        }
        answer.add("referrals", referrals);
        return answer;
    }

    private JsonObject skin(String name) {
        JsonObject account = account(name);
        if (account == null || !account.has("skin")) return null;
        JsonObject property = account.getAsJsonObject("skin").deepCopy(), answer = new JsonObject();
        property.addProperty("name", "textures");
        answer.add("property", property);
        return answer;
    }

    /**
     * Decrypts the proof and checks its connectionNonce and name against what the server sent. A
     * valid portal code of the account links the proof's device (the code is used up); a device of
     * the account with its secret is ok; the same device id with another secret needs renewal
     * (code_required); an unknown device of a known account asks for the portal code
     * (ownership_required); anything else is rejected.
     */
    private JsonObject verify(JsonObject request) throws Exception {
        JsonObject proof;
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
            proof = JsonParser.parseString(new String(cipher.doFinal(Base64.getDecoder().decode(request.get("proof").getAsString())), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception unreadable) {
            return state("rejected", null);
        }
        String name = request.get("name").getAsString(), device = text(proof, "deviceId"), secret = text(proof, "deviceSecret");
        JsonObject account = account(name);
        if (account == null || !text(proof, "connectionNonce").equals(request.get("nonce").getAsString())
                || !text(proof, "name").equals(name) || device.isEmpty() || secret.isEmpty()) {
            return state("rejected", null);
        }
        String hash = hash(secret);
        if (!account.has("devices")) account.add("devices", new JsonArray());
        JsonArray devices = account.getAsJsonArray("devices");
        if (proof.has("code")) {
            String code = text(proof, "code");
            if (!code.matches("[A-Z2-7]{12}") || !account.has("portalCodes")
                    || !account.getAsJsonArray("portalCodes").remove(new JsonPrimitive(code))) {
                return state("rejected", null);
            }
            JsonObject linked = new JsonObject();
            linked.addProperty("id", device);
            linked.addProperty("secretHash", hash);
            devices.add(linked);
            Files.writeString(file, GSON.toJson(data));
            return state("ok", account);
        }
        for (JsonElement value : devices) {
            if (text(value.getAsJsonObject(), "id").equals(device)) {
                return text(value.getAsJsonObject(), "secretHash").equals(hash) ? state("ok", account) : state("code_required", null);
            }
        }
        return state("ownership_required", null);
    }

    /** How a device secret is kept: SHA-256 as lowercase hex. */
    private static String hash(String secret) throws java.security.NoSuchAlgorithmException {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8)));
    }

    private JsonObject account(String name) {
        for (JsonElement value : data.getAsJsonArray("accounts")) {
            if (value.getAsJsonObject().get("name").getAsString().equalsIgnoreCase(name)) return value.getAsJsonObject();
        }
        return null;
    }

    private String userId(String name) {
        JsonObject account = account(name);
        if (account == null) throw new IllegalArgumentException("Unknown account " + name);
        return account.get("userId").getAsString();
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) && object.get(key).isJsonPrimitive() ? object.get(key).getAsString() : "";
    }

    private static JsonObject state(String state, JsonObject account) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", state);
        if (account != null) answer.add("userId", account.get("userId"));
        return answer;
    }
}
