package br.com.lorrotra.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.UUID;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import standin.Server;

/** S12: /suporte and /tickets write signed events; signed receipts from the site bridge are shown once. */
class SupportTicketsTest {
    private static final Path BRIDGE = Path.of("plugins/InfinitySupport/site-bridge");
    private static final String SERVER_ID = "8d658ad8-5426-52d8-a97b-ae2769db7ee1";

    /** The site bridge's side of the shared secret: HMAC-SHA256 as lowercase hex. */
    private static String sign(String... fields) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("segredo-do-site".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return HexFormat.of().formatHex(mac.doFinal(String.join("\n", fields).getBytes(StandardCharsets.UTF_8)));
    }

    private static Server start() throws Exception {
        // supportSecret must equal the key sign uses, or no receipt would verify.
        return StaffToolsTest.server("config/infinity-network.json", "{\"supportSecret\":\"segredo-do-site\"}");
    }

    private static List<JsonObject> events() throws Exception {
        try (var files = Files.list(BRIDGE.resolve("events"))) {
            // Sorted by file name, so the same events always come in the same order.
            return files.sorted().map(file -> {
                try {
                    return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }).toList();
        }
    }

    /** Writes a receipt as the site bridge does and ticks (receipts are polled every 2 s) until it is marked seen. */
    private static void receipt(Server s, String uuid, String ticket, String state, String history, String signature) throws Exception {
        String id = UUID.randomUUID().toString();
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("serverId", SERVER_ID);
        row.addProperty("uuid", uuid);
        row.addProperty("ticketId", ticket);
        row.addProperty("state", state);
        if (history != null) row.addProperty("history", history);
        // A given signature is used as is. Otherwise history is signed as a sixth field only when
        // present.
        row.addProperty("signature", signature != null ? signature
                : history == null ? sign(id, SERVER_ID, uuid, ticket, state) : sign(id, SERVER_ID, uuid, ticket, state, history));
        Server.write(BRIDGE.resolve("receipts/" + id + ".json").toString(), row.toString());
        // The wrong signature is never marked: wait out one poll of 2 s instead.
        long poll = System.currentTimeMillis() + 2_100;
        // A receipt is marked handled by a file under seen. A wrongly signed one never gets one,
        // so the wait ends 2.1 s later, just over one poll.
        s.await(() -> Files.exists(BRIDGE.resolve("seen/" + id)) || signature != null && System.currentTimeMillis() > poll);
    }

    @Test
    void ticketsAndReceipts() throws Exception {
        try (Server s = start()) {
            String uuid = s.player("Ana").getStringUUID();
            s.chat("Ana");
            s.run("Ana", "suporte Não consigo abrir a ilha");
            // Sent at once, the second request hits the rate limit and writes no event.
            s.run("Ana", "suporte De novo");
            assertEquals(List.of("Starforge » Solicitação enviada. Aguarde a confirmação do atendimento.",
                    "Starforge » Aguarde antes de enviar outra solicitação."), s.chat("Ana"));
            JsonObject event = events().get(0);
            assertEquals(1, events().size());
            // Event signature fields: id, server, uuid, name, createdAt, "create", an empty field,
            // the Base64 body and "true".
            assertEquals(sign(event.get("id").getAsString(), SERVER_ID, uuid, "Ana", event.get("createdAt").getAsString(), "create", "",
                    Base64.getEncoder().encodeToString("Não consigo abrir a ilha".getBytes(StandardCharsets.UTF_8)), "true"),
                    event.get("signature").getAsString());

            // A receipt with a wrong signature is ignored and never marked; a signed one is shown once.
            receipt(s, uuid, "forjado", "created", null, "0".repeat(64));
            // Signed T-100 comes after 100+ unmarked receipts in the listing the poll reads: 200 wait for players
            // who are offline, and the first listed is made malformed. Its name is drawn again until it lands there.
            for (int i = 0; i < 200; i++) Server.write(BRIDGE.resolve("receipts/" + UUID.randomUUID() + ".json").toString(), "{\"uuid\":\"" + UUID.randomUUID() + "\",\"ticketId\":\"\",\"state\":\"created\"}");
            Path file;
            List<Path> listed;
            // An empty file holds the name. If it lists before position 100, deleteIfExists
            // returns true and a new name is drawn.
            do {
                Server.write((file = BRIDGE.resolve("receipts/" + UUID.randomUUID() + ".json")).toString(), "");
                try (var files = Files.list(BRIDGE.resolve("receipts"))) { listed = files.toList(); }
            } while (listed.indexOf(file) < 100 && Files.deleteIfExists(file));
            // The poll has to get past malformed JSON to reach the rest.
            Server.write(listed.get(0).toString(), "{");
            String id = file.getFileName().toString().replace(".json", "");
            Server.write(file.toString(), "{\"id\":\"" + id + "\",\"serverId\":\"" + SERVER_ID + "\",\"uuid\":\"" + uuid + "\",\"ticketId\":\"T-100\",\"state\":\"created\",\"signature\":\"" + sign(id, SERVER_ID, uuid, "T-100", "created") + "\"}");
            // The signed receipt is only reached if the poll reads past its first 100 unmarked
            // entries.
            s.await(() -> Files.exists(BRIDGE.resolve("seen/" + id)));
            assertEquals(List.of("Starforge » Atendimento criado: T-100"), s.chat("Ana"));
            try (var seen = Files.list(BRIDGE.resolve("seen"))) {
                // Only T-100 is marked. The forged, malformed and offline players' receipts stay
                // unmarked.
                assertEquals(1, seen.count());
            }

            s.run("Ana", "tickets");
            // /tickets writes a history request event next to the earlier create event.
            assertEquals("history", events().stream().filter(e -> !e.equals(event)).findFirst().orElseThrow().get("kind").getAsString());
            String history = Base64.getEncoder().encodeToString(("{\"tickets\":[{\"id\":\"" + UUID.randomUUID()
                    + "\",\"subject\":\"Ilha sumiu\",\"state\":\"aberto\",\"lastMessage\":\"Verificando\"}]}").getBytes(StandardCharsets.UTF_8));
            receipt(s, uuid, "", "history", history, null);
            List<String> menu = s.menu("Ana");
            assertEquals("TALTEVAN » Meus atendimentos", menu.get(0));
            assertTrue(menu.stream().anyMatch(line -> line.endsWith(": Ilha sumiu")), menu.toString());
            // A history receipt fills the menu without a "created" chat notice.
            assertFalse(String.join("\n", s.chat("Ana")).contains("Atendimento criado"));
        }
    }

    @Test
    void submitRules() throws Exception {
        try (Server s = start()) {
            // Another player: the mod (and its rate slots) outlives one server within the JVM.
            s.player("Rui");
            s.chat("Rui");
            // Blank, 2001 characters, a malformed ticket id and an upper-case UUID are all refused
            // without an event or a chat line.
            s.run("Rui", "suporte    ");
            s.run("Rui", "suporte " + "a".repeat(2001));
            s.run("Rui", "suporte responder nao-e-um-ticket Olá");
            s.run("Rui", "suporte responder " + UUID.randomUUID().toString().toUpperCase() + " Olá");
            assertEquals(0, events().size());
            assertEquals(List.of(), s.chat("Rui"));
            // Refusals use no rate slot: a body of exactly 2000 characters still goes through.
            s.run("Rui", "suporte " + "a".repeat(2000));
            assertEquals(1, events().size());
        }
    }
}
