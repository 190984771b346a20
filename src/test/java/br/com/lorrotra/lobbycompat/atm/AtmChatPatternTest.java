package br.com.lorrotra.lobbycompat.atm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;
import standin.Fml;

class AtmChatPatternTest {
    /**
     * Posts one chat line and returns the progression state.
     */
    private static AtmProgressionState.Snapshot chat(String line) {
        NeoForge.EVENT_BUS.post(new ClientChatReceivedEvent(Component.literal(line), null));
        return AtmProgressionState.INSTANCE.snapshot();
    }

    @Test
    void chatPatternRules() {
        Fml.bootClient();
        // XP: colour codes stripped, '.' and ',' are thousands separators, a zero target is ignored.
        AtmProgressionState.Snapshot s = chat("§a1.500 / 15,000 XP");
        // s is checked again after later lines without asking anew, so snapshot() must give the
        // live state.
        assertEquals(List.of(1500L, 15000L), List.of(s.xp, s.nextXp));
        chat("7 / 0 XP");
        assertEquals(List.of(1500L, 15000L), List.of(s.xp, s.nextXp));
        // Rank: 1..100 only; the division follows the tens; level 100's next goal is prestige.
        chat("Nível: 100");
        assertEquals(List.of("Lenda do Infinito 100", "Lenda do Infinito", "Prestígio Estelar"),
            List.of(s.rankName, s.division, s.nextName));
        // 101 is out of range; the level stays 100.
        chat("Patente 101");
        assertEquals(100, s.rankLevel);
        chat("patente #61");
        // Lower case and a '#' are accepted too; level 61's next goal is 62.
        assertEquals(List.of("Mestre Dimensional 61", "Mestre Dimensional 62"), List.of(s.rankName, s.nextName));
        // Pass level 0..50; "Passe: Premium" also turns premium on.
        chat("InfinityPass: 12");
        // 51 is out of range, so the pass level stays 12.
        chat("Passe 51");
        assertEquals(12, s.passLevel);
        chat("Passe: Premium");
        assertTrue(s.premium);
        // Prestige: roman I..X, numbers clamped to 10, accent optional.
        chat("Prestigio: V");
        assertEquals(5, s.prestige);
        // 15 is clamped to 10.
        chat("Prestígio 15");
        assertEquals(10, s.prestige);
    }
}
