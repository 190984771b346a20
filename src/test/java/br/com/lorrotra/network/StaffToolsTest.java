/*
 * Checks the staff tools, both command guards, holograms, protected regions, the staff world and
 * diagnostics. server() merges the economy feature config and a backend roster (Ana staff and
 * Admin, Bob a player) with extra path/content pairs. staffAndPlayer makes Ana an operator and
 * waits until the bridge reports her as staff. Results are read from chat, menus, world blocks and
 * entities, the moderation audit in players.json, the guard log and console output.
 * guardsParseTheRoot checks how each guard classifies commands typed in different forms.
 */
package br.com.lorrotra.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.Server;

/** S13: staff tools, the two command guards, holograms, regions, the staff world and the diagnostics. */
class StaffToolsTest {
    /**
     * StaffAuthorization's refusal goes to players only. NetworkGuard's console-only refusal goes
     * to every player, Ana included.
     */
    private static final String REFUSED = "Ação disponível somente para a equipe autorizada.";
    private static final String CONSOLE_ONLY = "Operação administrativa reservada ao console autenticado do painel.";

    /** A fresh server with the feature config, Ana (staff, Admin) and Bob (player) in the backend, plus extra files. */
    static Server server(String... files) throws Exception {
        // A HashMap, because Map.of is immutable and the extra files below must be added or
        // override these defaults.
        Map<String, String> all = new HashMap<>(Map.of("config/infinity-features.json", EconomyTest.FEATURES, "backend.json", """
                {"accounts": [{"userId": "u-ana", "name": "Ana", "role": "Admin", "staff": true},
                              {"userId": "u-bob", "name": "Bob", "role": "Player", "staff": false}]}"""));
        // Arguments come as path, content pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last path.
        for (int i = 0; i < files.length; i += 2) all.put(files[i], files[i + 1]);
        return Server.fresh(all);
    }

    /** Ana (staff, operator) and Bob online once the roster has arrived; chat read so far is dropped. */
    private static ServerPlayer[] staffAndPlayer(Server s) throws Exception {
        ServerPlayer ana = s.player("Ana"), bob = s.player("Bob");
        s.server.getPlayerList().op(ana.getGameProfile());
        // The roster arrives after login, so staff status is polled rather than checked once.
        s.await(() -> NetworkAuth.bridge.isStaff(ana));
        s.chat("Ana");
        s.chat("Bob");
        return new ServerPlayer[] {ana, bob};
    }

    /** A block position as the console's action lines take it. */
    private static String at(BlockPos pos) {
        // For example (5, 64, -5) gives "5 64 -5".
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    @Test
    void staffTools() throws Exception {
        try (Server s = server()) {
            ServerPlayer[] players = staffAndPlayer(s);
            ServerPlayer ana = players[0], bob = players[1];
            // A warning goes to Bob and its confirmation to Ana.
            s.run("Ana", "icavisar Bob Linguagem imprópria");
            assertEquals(List.of("Starforge » Advertência: Linguagem imprópria"), s.chat("Bob"));
            assertEquals(List.of("Starforge » Advertência registrada para Bob."), s.chat("Ana"));
            s.run("Ana", "icavisos Bob");
            assertEquals("TALTEVAN » Advertências • Bob", s.menu("Ana").get(0));
            assertTrue(s.menu("Ana").stream().anyMatch(line -> line.endsWith(": Linguagem imprópria")));
            // The three diamonds land in the first free slot, 0, which the inventory menu shows as
            // "Slot 0 • 3 unidade(s)".
            bob.getInventory().add(new ItemStack(Items.DIAMOND, 3));
            s.run("Ana", "icinventario Bob");
            assertEquals("TALTEVAN » Inventário • Bob", s.menu("Ana").get(0));
            assertTrue(s.menu("Ana").contains("  Slot 0 • 3 unidade(s)"), s.menu("Ana").toString());

            // StaffAuthorization: moderation is refused to players and audited for staff.
            s.run("Bob", "kick Ana");
            assertEquals(List.of(REFUSED), s.chat("Bob"));
            s.run("Ana", "kick Bob");
            // Allowed moderation is audited as the first entry of the "moderation" array,
            // recording the command root and its target.
            var audit = JsonParser.parseString(Files.readString(Path.of("world/taltevan/players.json"))).getAsJsonObject().getAsJsonArray("moderation");
            assertEquals(List.of("kick", "Bob"), List.of(audit.get(0).getAsJsonObject().get("command").getAsString(), audit.get(0).getAsJsonObject().get("target").getAsString()));
            // NetworkGuard: console-only commands are refused to players and logged.
            s.chat("Ana");
            s.run("Ana", "op Bob");
            assertEquals(List.of(CONSOLE_ONLY), s.chat("Ana"));
            assertTrue(Files.readString(Path.of("logs/infinity-guard.jsonl")).contains("\"command\":\"op\""));

            ServerLevel overworld = s.server.overworld();
            s.run("Ana", "icholo criar boas_vindas Olá");
            Entity hologram = null;
            for (Entity entity : overworld.getAllEntities()) if (entity.getTags().contains("taltevan:hologram:boas_vindas")) hologram = entity;
            // The hologram is found by its tag and sits 2.4 blocks above Ana's feet.
            assertEquals(ana.getY() + 2.4, hologram.getY(), 1e-9);
            s.run("Ana", "icholo remover boas_vindas");
            assertNull(overworld.getEntity(hologram.getUUID()));

            s.run("Ana", "icregiao criar spawn 8");
            // With radius 8 around Ana, the offset (5, 0, -5) lies inside whether the area is
            // square or round (about 7.07 blocks away), and 20 blocks east lies outside.
            BlockPos inside = ana.blockPosition().offset(5, 0, -5), outside = ana.blockPosition().offset(20, 0, 0);
            for (BlockPos pos : List.of(inside, outside)) overworld.setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
            bob.getInventory().setItem(bob.getInventory().selected, new ItemStack(Items.REDSTONE_BLOCK));
            // Bob cannot break or place inside the region but can outside it; Ana, as staff, can
            // break inside.
            assertEquals("cancelled", s.act("Bob", "break " + at(inside)));
            assertEquals("cancelled", s.act("Bob", "place " + at(inside.above())));
            assertEquals("broke minecraft:stone", s.act("Bob", "break " + at(outside)));
            assertEquals("broke minecraft:stone", s.act("Ana", "break " + at(inside)));

            // The staff menu rows: diagnostics and the staff world.
            s.chat("Ana");
            s.run("Ana", "equipeadmin");
            EconomyTest.click(s, "Ana", "Módulos instalados");
            assertTrue(s.chat("Ana").get(0).matches("Starforge » Módulos instalados \\(\\d+\\): .*infinitynetwork .*"));
            s.run("Ana", "equipeadmin");
            EconomyTest.click(s, "Ana", "Proteger uma região");
            // This row sends a click-to-fill suggestion instead of running the command.
            assertEquals(List.of("[Clique para preencher /icregiao criar ]"), s.chat("Ana"));
            s.run("Ana", "equipeadmin");
            EconomyTest.click(s, "Ana", "Mundo de testes");
            assertEquals(StaffWorld.KEY, ana.level().dimension());
            // Bob is put in the staff world directly; the mod returns him to the overworld with a
            // notice, while Ana stays there.
            bob.teleportTo(s.server.getLevel(StaffWorld.KEY), 3, 64, 3, 0, 0);
            s.chat("Bob");
            s.await(() -> bob.level() == overworld);
            assertEquals(List.of("Starforge » O mundo de testes é exclusivo da equipe. Você voltou ao spawn."), s.chat("Bob"));
            assertEquals(StaffWorld.KEY, ana.level().dimension());

            // Runs as the console, whose output comes back as lines.
            List<String> diagnostics = s.console("icdiagnostico");
            assertTrue(diagnostics.get(0).startsWith("TalteVan: módulos ativos;") && diagnostics.stream().anyMatch(line -> line.startsWith("infinitynetwork ")), diagnostics.toString());
        }
    }

    @Test
    void guardsParseTheRoot() throws Exception {
        try (Server s = server()) {
            staffAndPlayer(s);
            // Maps what Bob types to the guard message he should get, with "" for neither. A
            // namespace, upper case or a leading slash still reaches a guard. "skyblock manage" is
            // console-only while "skyblock home" passes, so for skyblock the subcommand decides.
            Map<String, String> expected = Map.of("minecraft:BAN Ana", REFUSED, "/wand", REFUSED, "WorldEdit:we", REFUSED,
                    "MINECRAFT:Op Bob", CONSOLE_ONLY, "skyblock manage Ana", CONSOLE_ONLY, "skydev", CONSOLE_ONLY,
                    "skyblock home", "", "banidos", "", "opcoes", "");
            for (var command : expected.entrySet()) {
                s.run("Bob", command.getKey());
                List<String> chat = s.chat("Bob");
                // Chat is reduced to which refusal appeared, and the failure message names the
                // command.
                assertEquals(command.getValue(), chat.contains(REFUSED) ? REFUSED : chat.contains(CONSOLE_ONLY) ? CONSOLE_ONLY : "", command.getKey());
            }
        }
    }
}
