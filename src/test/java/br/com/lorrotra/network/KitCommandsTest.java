/*
 * Runs the kit commands end to end on a fresh server seeded with FEATURES and a backend account
 * list. Edu, an operator, builds, edits and deletes a kit from his own inventory, and Ana claims
 * it. Kit state is checked by rereading config/infinity-features.json, so each command must write
 * its change back to that file. The activation kit part shows that a local delivery file and a
 * backend activation each allow exactly one claim.
 */
package br.com.lorrotra.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import standin.Server;

/** S9: kits created, listed, claimed in batches, edited, deleted and validated through the commands. */
class KitCommandsTest {
    /** A valid config/infinity-features.json with one activation kit (Star); PermissionsTest and VipTiersTest use it too. */
    static final String FEATURES = """
            {"announcementSeconds": 600, "announcements": [], "machineLimits": {}, "spawnerMobCap": 32,
             "tiers": {"player": {"claims": 16, "loaded": 0, "homes": 1}, "star": {"claims": 32, "loaded": 2, "homes": 2},
                       "galaxy": {"claims": 64, "loaded": 4, "homes": 3}, "infinity": {"claims": 128, "loaded": 8, "homes": 5}},
             "kits": [{"id": "ativacao_star", "name": "Ativação Star", "description": "Entrega da ativação", "claimMode": "activation",
                       "tier": 1, "vip": true, "cooldownSeconds": 0, "items": [{"item": "minecraft:diamond", "count": 3}]}],
             "events": {"minimumPlayers": 2, "durationSeconds": 60, "intervalSeconds": 600, "words": ["ilha"],
                        "questions": [{"question": "?", "answer": "16"}]}}""";

    @Test
    void kitsAreCreatedClaimedEditedDeletedAndValidated() throws Exception {
        try (Server s = Server.fresh(Map.of("config/infinity-features.json", FEATURES,
                "backend.json", "{\"accounts\":[{\"userId\":\"u1\",\"name\":\"Ana\"},{\"userId\":\"u2\",\"name\":\"Edu\"}]}"))) {
            ServerPlayer ana = s.player("Ana"), edu = s.player("Edu");
            s.server.getPlayerList().op(edu.getGameProfile());
            edu.getInventory().add(new ItemStack(Items.DIAMOND, 5));
            edu.getInventory().add(new ItemStack(Items.GOLD_INGOT, 10));
            edu.getInventory().add(new ItemStack(Items.STICK, 3));
            // "24h" is saved as 86400 seconds, and Edu's three stacks, diamond, gold and stick,
            // become three kit items.
            s.run("Edu", "criarkit teste 24h");
            assertTrue(last(s, "Edu").endsWith("Kit teste criado. Intervalo: 86400 segundos. Seus itens foram preservados."));
            assertEquals(86400, kit("teste").get("cooldownSeconds").getAsInt());
            assertEquals(3, kit("teste").getAsJsonArray("items").size());
            s.run("Ana", "kits");
            // The slot is looked up by its label, and the kit's lore must show it as available.
            assertTrue(s.menu("Ana").contains(s.slot("Ana", "teste") + ": teste") && s.menu("Ana").contains("  Disponível"));

            // One free slot: the first stack now, the other two once there is room.
            for (int i = 0; i < 35; i++) ana.getInventory().setItem(i, new ItemStack(Items.PAPER));
            // With only one main inventory slot free, one of the three stacks is delivered and two
            // stay pending on the same claim.
            s.run("Ana", "kit teste");
            assertTrue(last(s, "Ana").endsWith("Entregues 1 pilhas. Restam 2; libere espaço e retire pelo mesmo kit no /menu."));
            for (int i = 0; i < 35; i++) ana.getInventory().setItem(i, ItemStack.EMPTY);
            // Once space is freed, the same /kit delivers the two pending stacks rather than
            // starting a new claim.
            s.run("Ana", "kit teste");
            assertTrue(last(s, "Ana").endsWith("Kit entregue. Consulte /menu → Kits para o próximo resgate."));
            // Slots are listed in order. The first batch's diamond went into the only free slot,
            // the last one, and the later gold and sticks took the emptied front slots.
            assertEquals(List.of("10 gold_ingot", "3 stick", "5 diamond"), ana.getInventory().items.stream().filter(x -> !x.isEmpty())
                    .map(x -> x.getCount() + " " + BuiltInRegistries.ITEM.getKey(x.getItem()).getPath()).toList());
            s.run("Ana", "kit teste");
            // Both deliveries count as one claim, so the 24-hour interval is now running.
            assertTrue(last(s, "Ana").endsWith("Aguarde o intervalo do kit."));

            edu.getInventory().clearContent();
            edu.getInventory().add(new ItemStack(Items.EMERALD, 2));
            s.run("Edu", "editarkit teste");
            // Saving the edit takes Edu's current inventory, two emeralds, and the stored item
            // becomes an object under "stack" with an "id".
            s.click("Edu", s.slot("Edu", "Salvar conteúdo"), false);
            assertEquals("minecraft:emerald", kit("teste").getAsJsonArray("items").get(0).getAsJsonObject()
                    .getAsJsonObject("stack").get("id").getAsString());
            s.run("Edu", "deletarkit teste");
            // Deletion needs the confirm click; after it the kit is gone from the file.
            s.click("Edu", s.slot("Edu", "Confirmar exclusão"), false);
            assertNull(kit("teste"));

            // The activation kit: nothing pending, then one local delivery, then one roster activation.
            s.run("Ana", "kit ativacao_star");
            assertTrue(last(s, "Ana").endsWith("Nenhuma ativação ou renovação paga pendente para este kit."));
            // A delivery file named after Ana's UUID, with one star entry, makes one activation
            // claim pending.
            Server.write("plugins/InfinityBridge/deliveries/" + ana.getUUID() + ".json", "[{\"id\":\"" + UUID.randomUUID() + "\",\"group\":\"star\"}]");
            s.run("Ana", "kit ativacao_star");
            assertTrue(last(s, "Ana").endsWith("Kit entregue. Consulte /menu → Kits para o próximo resgate."));
            s.run("Ana", "kit ativacao_star");
            assertTrue(last(s, "Ana").endsWith("Nenhuma ativação ou renovação paga pendente para este kit."));
            s.backend.addActivation("Ana", "star", UUID.randomUUID());
            // Ticks until the bridge roster shows the backend activation, for at most 10 ticks;
            // tickUntil reports whether it appeared.
            assertTrue(s.tickUntil(() -> String.valueOf(NetworkAuth.bridge.roster()).contains("activations"), 10));
            s.run("Ana", "kit ativacao_star");
            assertTrue(last(s, "Ana").endsWith("Kit entregue. Consulte /menu → Kits para o próximo resgate."));

            assertEquals(List.of("Catálogo de kits válido nos registros do servidor; nenhum item entregue."), s.console("icvalidarkits"));
        }
    }

    private static String last(Server s, String name) {
        // Returns only the newest line, and reading drops the earlier ones.
        return s.chat(name).getLast();
    }

    private static JsonObject kit(String id) throws Exception {
        // Rereads the file on each call and returns null when no kit has that id.
        JsonArray kits = JsonParser.parseString(Files.readString(Path.of("config/infinity-features.json"))).getAsJsonObject().getAsJsonArray("kits");
        for (JsonElement kit : kits) if (kit.getAsJsonObject().get("id").getAsString().equals(id)) return kit.getAsJsonObject();
        return null;
    }
}
