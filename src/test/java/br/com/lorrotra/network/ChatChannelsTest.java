/*
 * Checks chat routing and the staff group through a test server from StaffToolsTest.server.
 * Players are placed at set distances, messages go out as plain chat or as /l, /g and /s, and each
 * player's captured chat is compared line by line. The assertions rely on s.chat returning only
 * lines received since the previous read, so every player is read once first to drop the join
 * messages. The second test grants a group from the console and reads the tab-list name from the
 * packets sent to that player.
 */
package br.com.lorrotra.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import dev.ftb.mods.ftbessentials.util.FTBEPlayerData;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.Server;

/** The chat channels (plain chat and /l, /g, /s) and the /pex staff groups with their tab-list names. */
class ChatChannelsTest {
    @Test
    void channels() throws Exception {
        try (Server s = StaffToolsTest.server()) {
            ServerPlayer ana = s.player("Ana"), bob = s.player("Bob"), caio = s.player("Caio");
            // The expected lines carry Ana's staff prefix and she must be able to use /s, so the
            // test waits until the bridge reports her as staff.
            s.await(() -> NetworkAuth.bridge.isStaff(ana));
            // Bob stays 128 blocks from Ana, Caio goes 129 blocks away.
            bob.teleportTo(s.server.overworld(), ana.getX() + 128, ana.getY(), ana.getZ(), 0, 0);
            // Bob at exactly 128 blocks still gets local messages and Caio at 129 does not, so
            // these two positions fix the local radius edge as inclusive at 128.
            caio.teleportTo(s.server.overworld(), ana.getX() - 129, ana.getY(), ana.getZ(), 0, 0);
            for (String name : List.of("Ana", "Bob", "Caio")) s.chat(name);

            // Plain chat with no command lands in the local channel, the same as /l.
            s.say("Ana", "oi https://starforge.example");
            s.run("Ana", "l tudo bem?");
            List<String> local = List.of("[L] ◆ [Admin] Ana ≫ oi https://starforge.example", "[L] ◆ [Admin] Ana ≫ tudo bem?");
            assertEquals(List.of(local, local, List.of()), List.of(s.chat("Ana"), s.chat("Bob"), s.chat("Caio")));

            // /g reaches Caio and everyone else whatever the distance; Caio's prefix shows the
            // default member group.
            s.run("Caio", "g olá a todos");
            for (String name : List.of("Ana", "Bob", "Caio")) assertEquals(List.of("[G] [Membro] Caio ≫ olá a todos"), s.chat(name));

            s.run("Bob", "s sou staff?");
            // For a non-staff player /s is not a known command, so the reply is the server's own
            // parse error.
            assertTrue(s.chat("Bob").getFirst().startsWith("Unknown or incomplete command"));
            s.run("Ana", "s reunião às 20h");
            assertEquals(List.of(List.of("[S] ◆ [Admin] Ana ≫ reunião às 20h"), List.of(), List.of()), List.of(s.chat("Ana"), s.chat("Bob"), s.chat("Caio")));

            // Muting through FTB Essentials blocks both plain chat and /g, and even Bob gets no
            // echo of his own message.
            FTBEPlayerData.getOrCreate(bob).get().setMuted(true);
            s.say("Bob", "spam");
            s.run("Bob", "g spam");
            assertEquals(List.of(List.of(), List.of(), List.of()), List.of(s.chat("Ana"), s.chat("Bob"), s.chat("Caio")));
        }
    }

    @Test
    void pexAdminIsStaffWithTheStaffTabName() throws Exception {
        try (Server s = StaffToolsTest.server()) {
            ServerPlayer bob = s.player("Bob");
            assertFalse(NetworkAuth.bridge.isStaff(bob));
            s.console("pex user Bob group set admin");
            assertTrue(NetworkAuth.bridge.isStaff(bob));
            // The last name the server sent Bob for his own tab-list row.
            String shown = null;
            // The scan covers every packet sent to Bob and overwrites on each match, so the value
            // kept is the latest display-name update for his UUID.
            for (var packet : bob.connection.getConnection().sentPackets()) {
                if (packet instanceof ClientboundPlayerInfoUpdatePacket info && info.actions().contains(ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME)) {
                    for (var entry : info.entries()) if (entry.profileId().equals(bob.getUUID())) shown = entry.displayName().getString();
                }
            }
            assertEquals("◆ [Admin] Bob", shown);
        }
    }
}
