/*
 * Checks that a VIP tier in the backend roster becomes the player's managed rank, and that item
 * rules set through /icitem stop lower tiers from using an item. The server starts from a roster
 * of three accounts, and the galaxy rank's limits are read after one tick. The staff account Edu
 * is made operator and marks the diamond as galaxy-only and bans the ender pearl, which is checked
 * in the saved policy file. Ana is blocked first, then granted galaxy, and her rank, claim limit
 * and item use are checked again. An offline player with two grants gets only the highest tier.
 */
package br.com.lorrotra.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftbranks.api.FTBRanksAPI;
import dev.ftb.mods.ftbranks.api.Rank;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import standin.Server;

/** S8: the managed tier ranks, the roster's VIP tier projected into them, and /icitem rules. */
class VipTiersTest {
    @Test
    void rosterTierMovesPlayerRankAndItemRulesBlockLowerTiers() throws Exception {
        // The roster has three accounts, and only Edu carries the staff flag; the features config
        // is the one KitCommandsTest uses.
        try (Server s = Server.fresh(Map.of("config/infinity-features.json", KitCommandsTest.FEATURES, "backend.json",
                "{\"accounts\":[{\"userId\":\"u1\",\"name\":\"Ana\"},{\"userId\":\"u2\",\"name\":\"Bia\"},{\"userId\":\"u3\",\"name\":\"Edu\",\"staff\":true}]}"))) {
            s.tick(1);
            Rank galaxy = FTBRanksAPI.manager().getRank("taltevan_atm_galaxy").orElseThrow();
            // The four permissions are joined into one string so that all the galaxy limits are
            // compared in a single assertion.
            assertEquals("64 4 3 false", galaxy.getPermission("ftbchunks.max_claimed") + " " + galaxy.getPermission("ftbchunks.max_force_loaded")
                    + " " + galaxy.getPermission("ftbessentials.home.max") + " " + galaxy.getPermission("ftbchunks.chunk_load_offline"));
            ServerPlayer ana = s.player("Ana"), edu = s.player("Edu");
            // Edu is opped first because every /icitem command below runs as him.
            s.server.getPlayerList().op(edu.getGameProfile());
            // With no VIP grant yet, Ana's only added rank should be the base player rank;
            // tickUntil polls for this with a bound of 10.
            assertTrue(s.tickUntil(() -> ranks("Ana").equals(Set.of("taltevan_atm_player")), 10));

            // /icitem acts on the item in Edu's selected slot, so that slot is filled before each
            // command: "vip galaxy" stores the diamond as 2, and "banir" stores the ender pearl as
            // 0.
            edu.getInventory().setItem(edu.getInventory().selected, new ItemStack(Items.DIAMOND));
            s.run("Edu", "icitem vip galaxy");
            edu.getInventory().setItem(edu.getInventory().selected, new ItemStack(Items.ENDER_PEARL));
            s.run("Edu", "icitem banir");
            // Both sides are parsed as JSON, so key order and whitespace in the written file don't
            // affect the comparison.
            assertEquals(JsonParser.parseString("{\"minecraft:diamond\":2,\"minecraft:ender_pearl\":0}"),
                    JsonParser.parseString(Files.readString(Path.of("config/infinity-item-policy.json"))));
            s.chat("Ana");
            // Ana still holds only the player rank, so using the galaxy-only diamond is cancelled
            // and her last chat line names the Galaxy plan.
            assertTrue(use(s, ana, Items.DIAMOND));
            assertTrue(s.chat("Ana").getLast().endsWith("Este item requer o plano Galaxy ou superior."));

            s.backend.grantVip("Ana", "galaxy");
            // Bia gets star and then galaxy, so the check below covers a player with two grants.
            s.backend.grantVip("Bia", "star");
            s.backend.grantVip("Bia", "galaxy");
            assertTrue(s.tickUntil(() -> ranks("Ana").equals(Set.of("taltevan_atm_galaxy")), 10));
            // This 64 matches the ftbchunks.max_claimed value of the galaxy rank read above.
            assertEquals(64, FTBChunksAPI.api().getManager().getOrCreateData(ana).getMaxClaimChunks());
            // Once Ana has galaxy the diamond goes through, but the banned ender pearl is still
            // cancelled.
            assertFalse(use(s, ana, Items.DIAMOND));
            assertTrue(use(s, ana, Items.ENDER_PEARL));
            // Bia is offline: her highest tier alone; Ana keeps her rank after logging out.
            assertEquals(Set.of("taltevan_atm_galaxy"), ranks("Bia"));
            s.act("Ana", "quit");
            assertEquals(Set.of("taltevan_atm_galaxy"), ranks("Ana"));
        }
    }

    /**
     * The id is rebuilt from "OfflinePlayer:" plus the name, the way Minecraft derives
     * offline-mode UUIDs, so ranks can be read without a ServerPlayer, even after a quit.
     */
    private static Set<String> ranks(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return FTBRanksAPI.manager().getAddedRanks(new GameProfile(id, name)).stream().map(Rank::getId).collect(Collectors.toSet());
    }

    /** The player right-clicks with the item in hand; true when the use was cancelled. */
    private static boolean use(Server s, ServerPlayer player, Item item) {
        player.getInventory().setItem(player.getInventory().selected, new ItemStack(item));
        // Only the result "cancelled" counts as blocked, and any other result from act gives
        // false.
        return s.act(player.getGameProfile().getName(), "use").equals("cancelled");
    }
}
