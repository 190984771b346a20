/*
 * Drives SkyFeatures through a fresh Server per test, with a small config of thirty rules, two
 * notices and four tiers. Timed work is not waited for. deadline rewrites SkyFeatures' private
 * wall-clock fields by reflection, and one tick then makes the due work run. Menus are read as
 * slot-numbered lines and clicked by slot number, while chat reads take the messages gathered so
 * far. Screen, a block entity built in this file, imitates a spawn display so its translation and
 * backup file can be checked. IslandBoundary's chunk test is checked directly, without a server.
 */
package br.com.lorrotra.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import de.melanx.skyblockbuilder.data.SkyblockSavedData;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftbessentials.util.FTBEPlayerData;
import dev.ftb.mods.ftbessentials.util.FTBEWorldData;
import dev.ftb.mods.ftbessentials.util.TeleportPos;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import org.junit.jupiter.api.Test;
import standin.Server;

/** S1 tick, S3 menus, S4 utilities and S14 islands of the server mod, run on the stand-in server. */
class SkyFeaturesTest {
    /**
     * Claims double per tier (16, 32, 64, 128), loaded chunks go 0, 2, 4, 8 and homes 1, 2, 3, 5;
     * the string is spliced into CONFIG's "tiers" object.
     */
    static final String TIERS = "\"player\":{\"claims\":16,\"loaded\":0,\"homes\":1},\"star\":{\"claims\":32,\"loaded\":2,\"homes\":2},"
            + "\"galaxy\":{\"claims\":64,\"loaded\":4,\"homes\":3},\"infinity\":{\"claims\":128,\"loaded\":8,\"homes\":5}";
    /** Thirty rules, so /regras spans two pages. */
    static final String CONFIG = "{\"announcementSeconds\":120,"
            + "\"announcements\":[\"Aviso um\",\"Aviso dois\"],\"rules\":[" + IntStream.rangeClosed(1, 30)
            .mapToObj(i -> "\"Texto " + i + "\"").collect(Collectors.joining(",")) + "],\"tiers\":{" + TIERS + "},"
            + "\"machineLimits\":{},\"spawnerMobCap\":32,\"kits\":[],\"events\":{\"minimumPlayers\":2,\"durationSeconds\":60,"
            + "\"intervalSeconds\":600,\"words\":[\"ilha\"],\"questions\":[]}}";
    /**
     * The path is relative to the server's working directory. announcementSeconds 120 is what the
     * tick test measures: the next notice lands between 119 000 and 120 000 ms ahead.
     */
    static final Map<String, String> FILES = Map.of("config/infinity-features.json", CONFIG);
    /**
     * Chat lines from the mod carry this prefix, while menu titles use a different one.
     */
    static final String BRAND = "Starforge » ";

    /** Reads a wall-clock deadline of SkyFeatures.tick, or moves it (the time it waits for has passed). */
    static long deadline(String field, Long set) throws Exception {
        // The name must match a declared field of SkyFeatures exactly, or NoSuchFieldException
        // ends the test; setAccessible is needed because the fields are private.
        Field f = SkyFeatures.class.getDeclaredField(field);
        f.setAccessible(true);
        // Passing 0 puts the deadline in the past, so the next tick does the due work; null only
        // reads. The value is read after any write, so a caller can read back what tick stored.
        if (set != null) f.setLong(NetworkAuth.bridge.features(), set);
        return f.getLong(NetworkAuth.bridge.features());
    }

    @Test
    void tickAnnouncesCountsPlaytimeSavesAndWelcomes() throws Exception {
        try (Server s = Server.fresh(FILES)) {
            ServerPlayer ana = s.player("Ana");
            // Login alone sends these three lines: the greeting, a line of clickable rows and the
            // chat-channel hint.
            assertEquals(List.of(BRAND + "Bem-vindo ao ATM10 SKY da TalteVan! Uma árvore, uma ilha e um mundo de possibilidades.",
                    "[Minha ilha] [Primeiros passos] [Comandos]",
                    BRAND + "Chat padrão: Local [L] (128 blocos). Use /g <mensagem> para falar no Global [G] e Discord."), s.chat("Ana"));
            // Bia turns the automatic notices off.
            s.run("Bia", "preferencias");
            // Slot 10 of the preferences page toggles the automatic notices, and the page then
            // shows them as disabled.
            s.click("Bia", 10, false);
            assertTrue(s.menu("Bia").contains("  Desativados • clique para ativar"));
            // Drains Bia's chat so the later empty check sees only notices.
            s.chat("Bia");
            // The first notice waits a whole interval, and each one sets the next an interval later.
            s.tick(20);
            assertEquals(List.of(), s.chat("Ana"));
            deadline("nextAnnouncement", 0L);
            s.tick(1);
            // With 120 s configured, tick stores now plus 120 000 ms, and a few ms pass before
            // this read, so the gap falls in (119 000, 120 000].
            long next = deadline("nextAnnouncement", null) - System.currentTimeMillis();
            assertTrue(next > 119_000 && next <= 120_000, "next in " + next);
            // The two forced ticks together give Ana both notices in list order. Bia, who turned
            // them off, gets none.
            deadline("nextAnnouncement", 0L);
            s.tick(1);
            assertEquals(List.of(BRAND + "Aviso um", BRAND + "Aviso dois"), s.chat("Ana"));
            assertEquals(List.of(), s.chat("Bia"));

            // Playtime since login is counted and saved every minute.
            Thread.sleep(1100);
            deadline("nextSave", 0L);
            s.tick(1);
            // After a forced save the next one is set about a minute ahead.
            assertTrue(deadline("nextSave", null) - System.currentTimeMillis() > 59_000);
            // The saved file keys players by UUID string under "players", with the total in
            // "seconds".
            var saved = JsonParser.parseString(Files.readString(Path.of("world/taltevan/players.json"))).getAsJsonObject()
                    .getAsJsonObject("players").getAsJsonObject(ana.getUUID().toString());
            assertTrue(saved.get("seconds").getAsLong() >= 1, saved::toString);
        }
    }

    @Test
    void menuRootsOpenTheirPagesAndNavigate() throws Exception {
        // Bia, offline, has played two hours.
        String bia = "7e9a6b2e-5c1d-3d0b-8e6e-4c3e8b8f9f00";
        // Bia is seeded only in players.json, with 7200 s, so the ranking has an entry without her
        // ever joining.
        try (Server s = Server.fresh(Map.of("config/infinity-features.json", CONFIG,
                "world/taltevan/players.json", "{\"players\":{\"" + bia + "\":{\"name\":\"Bia\",\"seconds\":7200}}}"))) {
            // Each entry is "command|title after the prefix|a line the page must contain".
            for (String page : List.of("ajuda|Ajuda|14: Estou começando", "regras|Regras|10: Regra 1", "kits|Meus kits|10: Voltar",
                    "vip|Vip|10: Seu plano: Player", "beneficios|Vip|12: Star", "tempo|Tempo|10: Tempo total",
                    "carteira|Carteira|10: Meu Money", "diversao|Diversao|12: Sinuca", "comandos|Comandos|12: Local (Padrão)",
                    "staffs|Equipe TalteVan|10: Equipe", "limites|Limites|13: Mobs de spawner", "banidos|Banidos|11: Cotas por plano",
                    "servidor|Servidor|11: Jogadores", "guia|Guia ATM10 & FAQ|12: 3 • Kits com Prévia Segura (/kits)",
                    "faq|Guia ATM10 & FAQ|10: 1 • Ilha, Equipe & FTB Chunks", "preferencias|Preferencias|10: Avisos automáticos",
                    "viajar|Viagem|10: Spawn", "primeirospassos|Primeirospassos|10: 1 • Sua ilha")) {
                // split takes a regex, so the pipe is escaped; unescaped it would split between
                // every character.
                String[] p = page.split("\\|");
                s.run("Ana", p[0]);
                List<String> menu = s.menu("Ana");
                assertEquals("TALTEVAN » " + p[1], menu.get(0));
                assertTrue(menu.contains(p[2]), page + " " + menu);
            }
            s.run("Ana", "menu");
            // From the main menu, slot 12 opens travel, 48 on that page goes back, and 49 closes,
            // leaving no menu.
            s.click("Ana", 12, false);
            assertEquals("TALTEVAN » Viagem", s.menu("Ana").get(0));
            s.click("Ana", 48, false);
            assertEquals("TALTEVAN » Menu principal", s.menu("Ana").get(0));
            s.click("Ana", 49, false);
            assertEquals(List.of(), s.menu("Ana"));

            s.run("Ana", "tempo top");
            List<String> ranking = s.menu("Ana");
            assertEquals("TALTEVAN » Ranking", ranking.get(0));
            // Rows 4 and 5 are the first ranking entry: 7200 s is 7200 / 3600 = 2 h with 0 min
            // left, hence "2h 0min".
            assertEquals(List.of("10: #1 Bia", "  2h 0min"), ranking.subList(4, 6));
        }
    }

    @Test
    void utilities() throws Exception {
        try (Server s = Server.fresh(FILES)) {
            // The 48 passed here is the latency that /ping reports back.
            ServerPlayer ana = s.player("Ana", 48);
            // Drains the login welcome.
            s.chat("Ana");
            // /luz toggles: the first run adds night vision and the second removes it.
            s.run("Ana", "luz");
            assertTrue(ana.hasEffect(MobEffects.NIGHT_VISION));
            s.run("Ana", "luz");
            assertFalse(ana.hasEffect(MobEffects.NIGHT_VISION));
            s.run("Ana", "ping");
            assertEquals(List.of(BRAND + "Visão noturna ativada! Use /luz novamente quando quiser desativar.",
                    BRAND + "Visão noturna desativada.", BRAND + "Sua conexão atual com o ATM10 Sky: 48 ms."), s.chat("Ana"));

            // The ender chest menu names each item with its slot, so slot 4 shows as "4: Diamond".
            ana.getEnderChestInventory().setItem(4, new ItemStack(Items.DIAMOND));
            s.run("Ana", "ec");
            assertEquals(List.of("Baú do Fim (EnderChest)", "4: Diamond"), s.menu("Ana"));
            s.run("Ana", "lixeira");
            assertEquals(List.of("Lixeira • Descarte seus itens"), s.menu("Ana"));
            s.run("Ana", "wb");
            assertEquals(List.of("Bancada de Trabalho"), s.menu("Ana"));
            s.run("Ana", "help");
            assertEquals("TALTEVAN » Menu principal", s.menu("Ana").get(0));

            // A warp added through the essentials manager appears on the travel page at slot 12;
            // clicking it moves Ana to exactly that block.
            FTBEWorldData.instance.warpManager().addDestination("mina", new TeleportPos(Level.OVERWORLD, new BlockPos(40, 70, 40)), ana);
            s.run("Ana", "warps");
            List<String> travel = s.menu("Ana");
            assertEquals("TALTEVAN » Viagem", travel.get(0));
            assertTrue(travel.contains("12: mina"), travel::toString);
            s.click("Ana", 12, false);
            assertEquals(new BlockPos(40, 70, 40), ana.blockPosition());

            // "a" is too short for the 2–24 rule and is refused. "&3Aninha" is stored with its
            // colour code, while the confirmation shows only "Aninha".
            s.run("Ana", "nick a");
            s.run("Ana", "nick &3Aninha");
            assertEquals(List.of(BRAND + "Informe um apelido visível entre 2 e 24 caracteres (ex.: /nick &3Ana ou /nick off).",
                    BRAND + "Apelido alterado para Aninha"), s.chat("Ana"));
            assertEquals("&3Aninha", FTBEPlayerData.getOrCreate(ana).orElseThrow().getNick());

            // /skyblock gui is bound onto SkyblockBuilder's /skyblock; its "Criar ilha" row runs /skyblock create.
            s.run("Ana", "skyblock gui");
            List<String> island = s.menu("Ana");
            assertEquals(List.of("TALTEVAN » Minha ilha", "10: Sua equipe Skyblock", "  Você ainda não criou sua ilha."),
                    List.of(island.get(0), island.get(4), island.get(5)));
            // s.slot finds the slot whose row carries that label, so the test does not depend on
            // its number.
            s.click("Ana", s.slot("Ana", "Criar ilha"), false);
            // Creating the island moves Ana to its centre block, as SkyblockBuilder's team data
            // records it.
            BlockPos home = SkyblockSavedData.get(s.server.overworld()).getTeamFromPlayer(ana).getIsland().getCenter();
            assertEquals(home, ana.blockPosition());
            s.run("Ana", "ilha");
            assertEquals(List.of("10: Sua equipe Skyblock", "  Ana", "  Membros: 1 • dados nativos"), s.menu("Ana").subList(4, 7));
        }
    }

    @Test
    void claimsStayOnTheOwnIslandAndSpawnScreensAreTranslatedOnce() throws Exception {
        BlockPos first = new BlockPos(15, 79, 29), last = new BlockPos(27, 79, 27);
        // The spawn island holds the modpack's English screens when the server starts.
        try (Server s = Server.fresh(FILES, server -> {
            // The spawn is fetched before the screens are placed; its result is unused here.
            SkyblockSavedData.get(server.overworld()).getSpawn();
            server.overworld().setBlockEntity(new Screen(first, "Welcome to", "The Sky!"));
            server.overworld().setBlockEntity(new Screen(last, "We hope you all enjoy!", "Feito pela equipe"));
        })) {
            // Only English lines are replaced: the last screen keeps its Portuguese "Feito pela
            // equipe".
            assertEquals(List.of("Bem-vindo à", "TalteVan!"), lines(s.server, first));
            assertEquals(List.of("Boa aventura nas alturas!", "Feito pela equipe"), lines(s.server, last));
            // The backup is keyed by "x_y_z" per screen and holds the original English data.
            CompoundTag backup = NbtIo.readCompressed(Path.of("world/taltevan/spawn-displays-before-r1.nbt"), NbtAccounter.unlimitedHeap());
            assertEquals(Set.of("15_79_29", "27_79_27"), backup.getAllKeys());
            assertTrue(backup.getCompound("15_79_29").toString().contains("\"Welcome to\""));
            // The backup marks the world as done: a later start translates nothing.
            s.server.overworld().setBlockEntity(new Screen(first, "Welcome to"));
            // Called directly to act like a later start; with the backup present it changes
            // nothing.
            SpawnDisplays.translate(s.server, NetworkAuth.bridge.features().islands);
            assertEquals(List.of("Welcome to"), lines(s.server, first));

            ServerPlayer ana = s.player("Ana");
            SkyblockSavedData islands = SkyblockSavedData.get(s.server.overworld());
            islands.addPlayerToTeam(islands.createTeam("Ilha da Ana"), ana);
            BlockPos home = islands.getTeamFromPlayer(ana).getIsland().getCenter();
            // Chunk coordinates are block coordinates shifted right by 4, that is floor division
            // by 16, so block x -20 gives chunk -2.
            ChunkDimPos spawnChunk = new ChunkDimPos(Level.OVERWORLD, 0, 0), homeChunk = new ChunkDimPos(Level.OVERWORLD, home.getX() >> 4, home.getZ() >> 4);
            s.chat("Ana");
            // Ana stands at the spawn, outside her island, so the mod refuses the claim. FTB
            // Chunks still reports claiming 0 chunks, and the spawn chunk stays unclaimed.
            s.run("Ana", "ftbchunks claim");
            assertEquals(List.of(BRAND + "Você só pode criar claims na área da sua própria ilha. Use /ilha para criar ou voltar à sua ilha.",
                    "Claimed 0 chunks!"), s.chat("Ana"));
            assertNull(FTBChunksAPI.api().getManager().getChunk(spawnChunk));
            // A new island gets its first claim once a member stands on it.
            ana.teleportTo(s.server.overworld(), home.getX() + 0.5, 65, home.getZ() + 0.5, 0, 0);
            // Forcing the island-check deadline makes the next tick see Ana on her island. That
            // tick claims her home chunk and sends the two first-island tips.
            deadline("nextIslandCheck", 0L);
            s.tick(1);
            assertEquals(List.of("Claimed 1 chunks!",
                    BRAND + "Ilha criada! Confira o claim inicial em /ilha → Claims e proteção. Proteja também a expansão.",
                    BRAND + "Guarde uma muda e siga as quests. Primeiros passos: /ajuda."), s.chat("Ana"));
            assertNotNull(FTBChunksAPI.api().getManager().getChunk(homeChunk));
        }
    }

    @Test
    void menuPagingOwnerOnlyClicksAndIslandBoundary() throws Exception {
        // Spacing 128 around centre 0 holds chunks -4..3; a spacing under 64 holds none.
        assertTrue(IslandBoundary.contains(-4, 3, 0, 0, 128));
        assertFalse(IslandBoundary.contains(4, 0, 0, 0, 128));
        assertFalse(IslandBoundary.contains(0, -5, 0, 0, 128));
        // The centre is given in blocks. Block 8192 is chunk 512, and spacing 8192 reaches 256
        // chunks each way (a 32nd of the spacing, as 4 at spacing 128), so chunk 767 is the last
        // one inside.
        assertTrue(IslandBoundary.contains(767, 0, 8192, 0, 8192));
        assertFalse(IslandBoundary.contains(0, 0, 0, 0, 63));
        try (Server s = Server.fresh(FILES)) {
            ServerPlayer ana = s.player("Ana"), bia = s.player("Bia");
            s.run("Ana", "regras");
            List<String> first = s.menu("Ana");
            // Thirty rules: the first page shows up to Regra 27 at slot 42, with back at 43, next
            // at 53 and no previous button.
            assertTrue(first.containsAll(List.of("42: Regra 27", "43: < Voltar", "53: Próxima página")), first::toString);
            assertFalse(first.contains("45: Página anterior"));
            // Another player's click and drag or shift clicks by the owner change nothing.
            ana.containerMenu.clicked(53, 0, ClickType.PICKUP, bia);
            for (ClickType type : List.of(ClickType.QUICK_CRAFT, ClickType.QUICK_MOVE)) {
                // Drag (QUICK_CRAFT) and shift-click (QUICK_MOVE) go through the packet handler,
                // the same path a client click takes.
                ana.connection.handleContainerClick(new ServerboundContainerClickPacket(ana.containerMenu.containerId,
                        ana.containerMenu.getStateId(), 53, 0, type, ItemStack.EMPTY, Map.of()));
            }
            // Two ticks let any deferred menu action run before the page is compared. An empty
            // carried stack shows no menu icon came off with the click.
            s.tick(2);
            assertEquals(first, s.menu("Ana"));
            assertTrue(ana.containerMenu.getCarried().isEmpty());
            s.click("Ana", 53, false);
            List<String> second = s.menu("Ana");
            // The second page holds rules 28 to 30 from slot 10, followed by its back rows and a
            // previous-page button at 45.
            assertTrue(second.containsAll(List.of("10: Regra 28", "13: Voltar", "14: < Voltar", "45: Página anterior")), second::toString);
            assertFalse(second.contains("53: Próxima página"));
            s.click("Ana", 45, false);
            assertEquals(first, s.menu("Ana"));
        }
    }

    /**
     * Throws ClassCastException if the block entity at pos is not a Screen, and
     * NullPointerException if there is none.
     */
    static List<String> lines(MinecraftServer server, BlockPos pos) {
        return ((Screen) server.overworld().getBlockEntity(pos)).data.getList("modules", Tag.TAG_COMPOUND).stream()
                .map(module -> ((CompoundTag) module).getString("line")).toList();
    }

    /** An RFTools Utility creative screen as the spawn holds it: text modules of one line each. */
    static final class Screen extends BlockEntity {
        /**
         * Registered when the class first initialises, under the id the spawn's screens carry; the
         * type is valid only on stone.
         */
        static final BlockEntityType<Screen> TYPE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                ResourceLocation.fromNamespaceAndPath("rftoolsutility", "creative_screen"),
                new BlockEntityType<>((pos, state) -> new Screen(pos), Set.of(Blocks.STONE), null));
        /**
         * Holds the whole block-entity tag; lines reads its "modules" list.
         */
        CompoundTag data = new CompoundTag();

        Screen(BlockPos pos, String... lines) {
            super(TYPE, pos, Blocks.STONE.defaultBlockState());
            ListTag modules = new ListTag();
            for (String line : lines) {
                CompoundTag module = new CompoundTag();
                module.putString("line", line);
                modules.add(module);
            }
            data.put("modules", modules);
        }

        @Override
        protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
            // Replaces data with a copy of the loaded tag, so text written by the translator is
            // what lines reads back.
            data = tag.copy();
        }

        @Override
        protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
            // Saves only "modules", as a copy, so later edits to data leave the written tag as it
            // was.
            tag.put("modules", data.getList("modules", Tag.TAG_COMPOUND).copy());
        }
    }
}
