package br.com.lorrotra.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import standin.Server;

/** S11: the Sinuca and Gladiador arenas through their commands and the server tick. */
class ArenaEventsTest {
    /** Clans API the arena looks up through the system property: Ana and Caio are in clan "luz". */
    public static final class Clans {
        /**
         * Looked up by name through the property; null means no clan.
         */
        public static String getClanTag(UUID id) {
            return id.equals(uuid("Ana")) || id.equals(uuid("Caio")) ? "luz" : null;
        }
    }

    static UUID uuid(String name) {
        // The same UUID the server gives an offline-mode player of that name.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** A fresh server with the features config; Ana is a staff account in the backend. */
    static Server start() throws Exception {
        return Server.fresh(Map.of("config/infinity-features.json", EconomyTest.FEATURES,
                "backend.json", "{\"accounts\":[{\"userId\":\"ana-1\",\"name\":\"Ana\",\"role\":\"Admin\",\"staff\":true}]}"));
    }

    /** Ana, a staff operator, opens the Sinuca sign-up. */
    static void openSinuca(Server s) throws Exception {
        ServerPlayer ana = s.player("Ana");
        // The backend notices the op off-thread, so entry waits for staff before opening.
        s.console("op Ana");
        until(s, () -> NetworkAuth.bridge.isStaff(ana));
        s.run("Ana", "sinuca iniciar");
    }

    /** The wall-clock wait a time field stands for (a deadline in millis) has passed. */
    static void due(Object owner, String field) throws Exception {
        Field f = owner.getClass().getDeclaredField(field);
        f.setAccessible(true);
        // One millisecond in the past makes the next tick act on the deadline; the field must be a
        // long.
        f.setLong(owner, System.currentTimeMillis() - 1);
    }

    /** Ticks until the condition holds (the roster arrives from the backend off-thread). */
    static void until(Server s, BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of a tick and 10 ms, about five seconds; then the assertion fails
        // instead of hanging.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            s.tick(1);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** What the player was told since the last look, one line each, colour codes left out. */
    static String told(Server s, String name) {
        // "§." drops each colour code with the character after it.
        return String.join("\n", s.chat(name)).replaceAll("§.", "");
    }

    /** The lifecycle record the arena wrote to the activity outbox for that kind and phase. */
    static JsonObject outbox(String kind, String phase) throws Exception {
        // Only "-phase.json" files are read; the first of the right kind wins, in no set order,
        // and null means none.
        try (var files = Files.list(Path.of("plugins/TalteVanEventos/activity-outbox"))) {
            for (Path file : files.filter(f -> f.toString().endsWith("-" + phase + ".json")).toList()) {
                JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                if (json.get("kind").getAsString().equals(kind)) return json;
            }
        }
        return null;
    }

    @Test
    void sinucaAndGladiadorRunFromRegistrationToRewards() throws Exception {
        // The Class object itself is stored, which setProperty would not accept, and removed in
        // finally.
        System.getProperties().put("taltevan.clans.api.class", Clans.class);
        try (Server s = start()) {
            Sinuca arena = NetworkAuth.bridge.features().sinuca;
            ServerPlayer ana = s.player("Ana");
            s.server.getPlayerList().op(ana.getGameProfile());
            // Alone online, the automatic Sinuca does not open and the rotation moves on.
            due(arena, "nextAutoTriggerMs");
            s.tick(1);
            assertTrue(s.console("eventos status").get(0).contains("DISPONÍVEL • Gladiador Infinity: DISPONÍVEL"));
            assertTrue(s.console("eventos proximo").get(0).startsWith("Próximo evento automático: Gladiador Infinity em 89m"));
            until(s, () -> NetworkAuth.bridge.isStaff(ana));

            ServerPlayer bia = s.player("Bia"), caio = s.player("Caio");
            bia.getInventory().setItem(3, new ItemStack(Items.DIAMOND, 5));
            ana.getInventory().setItem(0, new ItemStack(Items.STICK, 2));
            s.run("Ana", "sinuca iniciar");
            assertTrue(told(s, "Bia").contains("Inscrições abertas no Camarote"));
            for (String name : List.of("Bia", "Caio", "Ana")) s.run(name, "sinuca entrar");
            // Entering saves the inventory to this file, empties it and moves the player into the
            // arena.
            Path snapshot = Path.of("config/infinity-events-snapshots/" + bia.getUUID() + ".json");
            assertTrue(Files.readString(snapshot).contains("minecraft:diamond"));
            assertTrue(bia.getInventory().isEmpty());
            assertEquals(Sinuca.KEY, bia.level().dimension());
            assertEquals(-25.5, bia.getZ());
            // Only the allow-list runs in the arena.
            s.run("Bia", "luz");
            assertTrue(told(s, "Bia").contains("Comandos bloqueados durante o evento!"));
            // /eventos is allowed and opens its menu.
            s.run("Bia", "eventos");
            assertEquals("TALTEVAN » Central de Eventos", s.menu("Bia").get(0));
            // Leaving during sign-up brings Ana back with her two sticks.
            s.run("Ana", "sinuca sair");
            assertEquals(Level.OVERWORLD, ana.level().dimension());
            assertEquals(2, ana.getInventory().getItem(0).getCount());

            // The first deadline closes registration and the second starts the match, so each
            // needs its own tick.
            due(arena, "starts");
            s.tick(1);
            assertTrue(told(s, "Bia").contains("INSCRIÇÕES ENCERRADAS! 2 participantes"));
            due(arena, "starts");
            s.tick(1);
            assertTrue(bia.getMainHandItem().getHoverName().getString().contains("Taco Oficial Infinity"));
            assertEquals(81.0, caio.getY());
            // Dropping below the table counts as pocketed; five ticks let the arena see it.
            bia.setPos(bia.getX(), 70, bia.getZ());
            s.tick(5);
            String end = told(s, "Ana");
            assertTrue(end.contains("Bia foi encaçapado! Restam 1"));
            assertTrue(end.contains("CAMPEÃO • SINUCA INFINITY! [LUZ] Caio venceu e recebeu 2.500,00 coins + +2 pts"));
            assertEquals("Caio", outbox("sinuca", "completed").getAsJsonArray("winners").get(0).getAsJsonObject().get("player").getAsString());
            // After the restore the snapshot file is gone and the diamonds are back in slot 3.
            assertFalse(Files.exists(snapshot));
            assertEquals(5, bia.getInventory().getItem(3).getCount());
            assertEquals(Level.OVERWORLD, bia.level().dimension());
            s.run("Caio", "sinuca rank");
            assertTrue(String.join("\n", s.menu("Caio")).contains(": #1 Caio\n  2 pontos"));
            s.run("Caio", "money");
            assertTrue(s.menu("Caio").contains("10: 2.500,00 coins"));

            // With three online the automatic Gladiador opens; Ana and Caio (clan LUZ) share a sector.
            due(arena, "nextAutoTriggerMs");
            s.tick(1);
            assertTrue(told(s, "Bia").contains("GLADIADOR INFINITY » Os portões do Coliseu Imperial se abriram!"));
            assertEquals("registration", outbox("gladiador", "registration").get("phase").getAsString());
            // "glad" is an alias of "gladiador".
            for (String name : List.of("Bia", "Caio", "Ana")) s.run(name, name.equals("Ana") ? "glad entrar" : "gladiador entrar");
            due(arena, "starts");
            s.tick(1);
            due(arena, "starts");
            s.tick(1);
            for (ServerPlayer p : List.of(ana, bia, caio)) {
                assertTrue(p.getMainHandItem().is(Items.DIAMOND_SWORD));
                double yaw = Math.toRadians(p.getYRot());
                // Everyone faces the centre of the Coliseu.
                assertTrue(-Math.sin(yaw) * (-199.5 - p.getX()) + Math.cos(yaw) * (0.5 - p.getZ()) > 15, p.getName().getString());
            }
            // Clan mates spawn within 3 blocks; Bia spawns more than 10 away.
            assertTrue(ana.distanceTo(caio) < 3 && bia.distanceTo(caio) > 10);
            // Absorption hearts take a hit that health alone would not survive.
            caio.setHealth(1);
            caio.setAbsorptionAmount(1);
            bia.attack(caio);
            assertEquals(0, caio.getAbsorptionAmount());
            // At 1 health with no absorption, Caio's hit finishes Bia.
            bia.setHealth(1);
            caio.attack(bia);
            String duel = told(s, "Ana");
            assertTrue(duel.contains("Bia foi derrotado por Caio"));
            // Only clan LUZ is left, which is announced before the last duel.
            assertTrue(duel.contains("DOMÍNIO SUPREMO DO CLÃ [LUZ]!"));
            // Clan mates still fight each other until one champion remains.
            caio.setHealth(1);
            ana.attack(caio);
            assertTrue(told(s, "Bia").contains("CAMPEÃO • GLADIADOR INFINITY! [LUZ] Ana venceu e recebeu 5.000,00 coins + +3 pts"));
            // The champion is written to this file and shown in /eventos status.
            assertEquals("Ana", JsonParser.parseString(Files.readString(Path.of("config/infinityeventos/champions.json")))
                    .getAsJsonObject().get("gladiadorChampionName").getAsString());
            assertTrue(s.console("eventos status").get(0).contains("(Campeão [Gladiador]: Ana)"));
        } finally {
            System.getProperties().remove("taltevan.clans.api.class");
        }
    }

    /** Already in a session (the allow-list stops a second entry), asleep or dead, full, registration closed. */
    @Test
    void arenaEntryRefusals() throws Exception {
        try (Server s = start()) {
            openSinuca(s);
            s.run("P1", "sinuca entrar");
            s.run("P1", "sinuca entrar");
            assertTrue(told(s, "P1").contains("Comandos bloqueados durante o evento!"));
            // A snapshot left by a failed restore is not overwritten; /evento sair gives it back.
            ServerPlayer rui = s.player("Rui");
            // Rui starts with a snapshot on disk already.
            Files.writeString(Path.of("config/infinity-events-snapshots/" + rui.getUUID() + ".json"),
                    "{\"items\":[{\"slot\":1,\"stack\":{\"id\":\"minecraft:stick\",\"count\":3}}]}");
            s.run("Rui", "sinuca entrar");
            s.run("Rui", "evento sair");
            assertEquals(3, rui.getInventory().getItem(1).getCount());
            ServerPlayer zeca = s.player("Zeca"), mia = s.player("Mia");
            // A sleeping or dead player is refused and left where he is.
            zeca.startSleeping(BlockPos.ZERO);
            mia.setHealth(0);
            for (String name : List.of("Zeca", "Mia")) {
                s.run(name, "sinuca entrar");
                assertTrue(told(s, name).contains("Saia da cama e esteja vivo antes de entrar no evento."));
            }
            // P1 plus P2 to P16 make 16, the cap; Rui already left.
            for (int i = 2; i <= 16; i++) s.run("P" + i, "sinuca entrar");
            zeca.stopSleeping();
            s.run("Zeca", "sinuca entrar");
            assertTrue(told(s, "Zeca").contains("A arena já atingiu a capacidade máxima de 16 participantes!"));
            // One tick past the deadline closes registration.
            due(NetworkAuth.bridge.features().sinuca, "starts");
            s.tick(1);
            mia.setHealth(20);
            s.run("Mia", "sinuca entrar");
            assertTrue(told(s, "Mia").contains("As inscrições para este evento não estão abertas agora (/sinuca entrar)."));
            s.run("P1", "sinuca status");
            assertTrue(told(s, "P1").contains("Sinuca Infinity [INICIANDO] • Inscritos: 16 •"));
            // Refused players never get a snapshot file.
            assertFalse(Files.exists(Path.of("config/infinity-events-snapshots/" + zeca.getUUID() + ".json")));
            assertFalse(Files.exists(Path.of("config/infinity-events-snapshots/" + mia.getUUID() + ".json")));
        }
    }

    /**
     * Containment: a session player can't teleport or toss items, and only staff enter the void dimension
     * outside a session; quitting during the sign-up leaves the list with the items and place given back.
     */
    @Test
    void arenaContainmentAndQuitting() throws Exception {
        try (Server s = start()) {
            openSinuca(s);
            s.player("Bia").getInventory().setItem(0, new ItemStack(Items.DIAMOND, 5));
            for (String name : List.of("Bia", "Caio")) s.run(name, "sinuca entrar");
            assertEquals("cancelled", s.act("Bia", "tp 0 64 0"));
            // Given an item, Bia still may not drop it.
            s.act("Bia", "give minecraft:stick");
            assertEquals("cancelled", s.act("Bia", "drop"));
            // Outside a session, the non-staff Edu stays in the overworld while staff Ana enters
            // the void dimension.
            assertTrue(s.act("Edu", "tp 0 90 0 taltevan:eventos_void").startsWith("at minecraft:overworld "));
            assertTrue(s.act("Ana", "tp 0 90 0 taltevan:eventos_void").startsWith("at taltevan:eventos_void "));
            // Quitting during sign-up removes Bia from the list.
            s.act("Bia", "quit");
            s.run("Caio", "sinuca status");
            assertTrue(told(s, "Caio").contains("Inscritos: 1 •"));
            // Bia is fetched again after quitting; her items and place were given back.
            ServerPlayer bia = s.player("Bia");
            assertEquals(Level.OVERWORLD, bia.level().dimension());
            assertEquals(5, bia.getInventory().getItem(0).getCount());
        }
    }
}
