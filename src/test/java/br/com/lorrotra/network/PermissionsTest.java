/*
 * Exercises /pex from the console and as a player. Group creation, prefix, permission nodes and
 * user group assignment are checked in the JSON file the command writes, and in the FTB Ranks rank
 * kept in step with it. The backend file gives Ana an account, and the features file is the one
 * from KitCommandsTest.
 */
package br.com.lorrotra.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dev.ftb.mods.ftbranks.api.FTBRanksAPI;
import dev.ftb.mods.ftbranks.impl.RankImpl;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.Server;

/** S7: /pex groups and users, saved to config/infinity-permissions.json and projected into FTB Ranks. */
class PermissionsTest {
    @Test
    void pexEditsGroupsAndProjectsThemIntoFtbRanks() throws Exception {
        try (Server s = Server.fresh(Map.of("config/infinity-features.json", KitCommandsTest.FEATURES,
                "backend.json", "{\"accounts\":[{\"userId\":\"u1\",\"name\":\"Ana\"}]}"))) {
            ServerPlayer ana = s.player("Ana");
            // star exists from the start and elite does not, and a name containing ! is rejected
            // as invalid.
            assertEquals(List.of("Grupo já existe."), s.console("pex group star create"));
            assertEquals(List.of("Nome de grupo inválido."), s.console("pex group Bad! create"));
            assertEquals(List.of("Grupo não encontrado."), s.console("pex group elite"));
            for (String command : List.of("pex group elite create", "pex group elite prefix &6[Elite]",
                    "pex group elite add some.node", "pex user Ana group set elite")) {
                assertEquals(List.of("Grupo/permissão atualizado no FTB Ranks."), s.console(command));
            }
            JsonObject file = JsonParser.parseString(Files.readString(Path.of("config/infinity-permissions.json"))).getAsJsonObject();
            // The prefix is saved with a trailing space after the given text, and each node is
            // stored with the string true.
            assertEquals(JsonParser.parseString("{\"prefix\":\"&6[Elite] \",\"permissions\":{\"some.node\":\"true\"}}"),
                    file.getAsJsonObject("groups").get("elite"));
            // Users are keyed by the lower-cased name, so Ana is found under ana.
            assertEquals("elite", file.getAsJsonObject("users").getAsJsonObject("ana").get("group").getAsString());
            // The group becomes an FTB rank named infinity_manual_ plus the group name, with Ana's
            // UUID as its only member.
            RankImpl rank = (RankImpl) FTBRanksAPI.manager().getRank("infinity_manual_elite").orElseThrow();
            assertEquals(Set.of(ana.getUUID()), rank.members());
            assertTrue(rank.getPermission("some.node").asBooleanOrFalse());
            assertTrue(s.console("pex user Ana").getFirst().startsWith("Ana: grupo=elite;"));

            // A player needs op (and a verified session) to run it.
            s.chat("Ana");
            s.run("Ana", "pex group");
            // Without op, the command is not offered to the player at all, so the game answers as
            // for an unknown command.
            assertTrue(s.chat("Ana").getFirst().startsWith("Unknown or incomplete command"));
            s.server.getPlayerList().op(ana.getGameProfile());
            s.run("Ana", "pex group");
            // After op, the same command lists the groups.
            assertTrue(s.chat("Ana").getFirst().startsWith("Grupos: membro, star"));
        }
    }
}
