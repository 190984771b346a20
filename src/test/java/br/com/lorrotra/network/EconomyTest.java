/*
 * Tests the money system in two ways. First it runs console and player commands on a fresh server
 * and checks chat replies, menu text and the saved money.json. Then it tests MoneyLedger directly
 * on a temporary file. Amounts are typed with a dot, shown with a comma and two decimals, and
 * saved as whole cents: Bia's 10.50 minus 5 shows as 5,50 and is stored as 550. FEATURES is shared
 * by several other test classes.
 */
package br.com.lorrotra.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Server;

/** S5: money, transfers, top, receipts and crates through the commands; then MoneyLedger's rules. */
class EconomyTest {
    /** The smallest config/infinity-features.json SkyFeatures.start accepts; the shop, staff and arena tests use it too. */
    static final String FEATURES = """
            {"announcementSeconds":600,"announcements":[],"rules":[],"machineLimits":{},"spawnerMobCap":32,"kits":[],
             "tiers":{"player":{"claims":16,"loaded":0,"homes":1},"star":{"claims":32,"loaded":2,"homes":2},
                      "galaxy":{"claims":64,"loaded":4,"homes":3},"infinity":{"claims":128,"loaded":8,"homes":5}},
             "events":{"minimumPlayers":2,"durationSeconds":60,"intervalSeconds":600,"words":["Ilha"],
                       "questions":[{"question":"Quantos blocos tem a largura de um chunk?","answer":"16"}]}}""";

    /** Clicks the open menu's slot whose item is named exactly label. */
    static void click(Server server, String name, String label) {
        // Menu lines read "slot: label", so matching on the suffix finds the item and the number
        // before the colon is the slot clicked. A missing label fails with the whole menu in the
        // message.
        String line = server.menu(name).stream().filter(l -> l.endsWith(": " + label)).findFirst().orElseThrow(() -> new AssertionError(label + " not in " + server.menu(name)));
        server.click(name, Integer.parseInt(line.substring(0, line.indexOf(':'))), false);
    }

    @Test
    void economyCommands() throws Exception {
        try (Server server = Server.fresh(Map.of("config/infinity-features.json", FEATURES))) {
            server.player("Ana");
            server.player("Bia");
            // Reading both chats here drops the join messages before the exact-list assertions.
            server.chat("Ana");
            server.chat("Bia");
            assertEquals(List.of("Bia: 10,50 coins"), server.console("money give Bia 10.50"));
            server.run("Bia", "pay Ana 5");
            assertEquals(List.of("Starforge » Enviado: 5,00 coins para Ana."), server.chat("Bia"));
            assertEquals(List.of("Starforge » Recebido: 5,00 coins de Bia."), server.chat("Ana"));
            Thread.sleep(1100); // /pay allows one transfer per second
            server.run("Bia", "pay Ana 6");
            // After paying 5 of her 10,50, Bia has 5,50, so 6 is refused for lack of funds.
            assertEquals(List.of("Saldo insuficiente."), server.chat("Bia"));
            server.run("Bia", "pay Ana 1.234");
            // The 1.234 has three decimals, so it fails the format rule before any balance check.
            assertEquals(List.of("Use um valor positivo, com até duas casas decimais."), server.chat("Bia"));
            for (String wallet : List.of("money", "balance")) {
                server.run("Bia", wallet);
                assertEquals("TALTEVAN » Economia", server.menu("Bia").get(0));
                // /money and /balance open the same menu, with the balance in slot 10.
                assertTrue(server.menu("Bia").contains("10: 5,50 coins"), () -> server.menu("Bia").toString());
            }
            for (String top : List.of("baltop", "money top")) {
                server.run("Ana", top);
                List<String> menu = server.menu("Ana");
                assertEquals("TALTEVAN » Money Top", menu.get(0));
                // Each rank takes two lines, the name and then an indented amount. Bia's 5,50
                // ranks above Ana's 5,00.
                assertEquals(List.of("10: #1 Bia", "  5,50 coins", "11: #2 Ana", "  5,00 coins"), menu.subList(4, 8), menu::toString);
            }
            // Receipt ids r1 and k1 stop a second use of the same id, and coin credits and key
            // grants both refuse it with the same message.
            assertEquals(List.of("Crédito registrado."), server.console("iceconomy credit Ana 300 r1"));
            assertEquals(List.of("Recibo já processado."), server.console("iceconomy credit Ana 300 r1"));
            assertEquals(List.of("Chaves registradas."), server.console("icchave Ana 1 k1"));
            assertEquals(List.of("Recibo já processado."), server.console("icchave Ana 1 k1"));
            server.run("Ana", "crates");
            assertTrue(server.menu("Ana").contains("10: Suas chaves: 1"), () -> server.menu("Ana").toString());
            server.chat("Ana");
            click(server, "Ana", "Caixa de recompensas");
            String opened = server.chat("Ana").get(0);
            // Pulls the amount out of the "+N coins." line and maps it to cents. Any prize other
            // than these three returns null and fails on unboxing.
            long roll = Map.of("100,00", 10000L, "250,00", 25000L, "500,00", 50000L).get(opened.replaceAll(".*\\+(.*) coins\\.", "$1"));
            assertTrue(server.menu("Ana").contains("10: Suas chaves: 0"));
            JsonObject accounts = JsonParser.parseString(Files.readString(Path.of("world/taltevan/money.json"))).getAsJsonObject().getAsJsonObject("accounts");
            assertEquals(550, accounts.getAsJsonObject("Bia").get("balance").getAsLong());
            // Ana holds 500 cents from Bia's payment, plus the 300 credited under r1, plus the
            // crate prize.
            assertEquals(500 + 300 + roll, accounts.getAsJsonObject("Ana").get("balance").getAsLong());
        }
    }

    @Test
    void ledgerRules(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("money.json");
        MoneyLedger ledger = new MoneyLedger(file);
        assertTrue(ledger.adjust("tx1", "a", 500, "console"));
        // Reusing a transaction id returns false instead of throwing, and the balance stays at
        // 500.
        assertFalse(ledger.adjust("tx1", "a", 500, "console"));
        // 500 minus 501 would go below zero, so the change is refused.
        assertEquals("Saldo insuficiente.", assertThrows(IllegalArgumentException.class, () -> ledger.adjust("tx2", "a", -501, "console")).getMessage());
        assertEquals("Saldo insuficiente.", assertThrows(IllegalArgumentException.class, () -> ledger.transfer("tx3", "a", "b", 501, "a")).getMessage());
        assertEquals("Você não pode transferir para si mesmo.", assertThrows(IllegalArgumentException.class, () -> ledger.transfer("tx4", "a", "a", 1, "a")).getMessage());
        assertEquals("O valor deve ser positivo.", assertThrows(IllegalArgumentException.class, () -> ledger.transfer("tx5", "a", "b", 0, "a")).getMessage());
        assertEquals("Você não tem chaves.", assertThrows(IllegalArgumentException.class, () -> ledger.openCrate("tx6", "a", 10000)).getMessage());
        assertTrue(ledger.transfer("tx7", "a", "b", 200, "a"));
        // Repeating tx7 moves nothing, so after the two transfers only 200 has moved.
        assertFalse(ledger.transfer("tx7", "a", "b", 200, "a"));
        // Refused changes left nothing behind; the file holds what the ledger reports.
        MoneyLedger reread = new MoneyLedger(file);
        // 500 minus the single 200 transfer leaves 300.
        assertEquals(300, reread.balance("a"));
        assertEquals(200, reread.balance("b"));
        // tx2 was refused earlier, so its id was never recorded and is free to use for a valid
        // change now.
        assertTrue(reread.adjust("tx2", "a", -1, "console"));
    }
}
