/*
 * Runs the ATM client commands through the client command dispatcher. Each progression alias must
 * forward the command to the server and open AtmProgressionScreen on the matching tab. guia and
 * faq open a filtered AtmGuideScreen and send nothing.
 */
package br.com.lorrotra.lobbycompat.atm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import org.junit.jupiter.api.Test;
import standin.Fml;

class AtmCommandsTest {
    @Test
    void clientCommandsForwardAndOpenTheProgressionTabOrTheFilteredGuide() throws Exception {
        Fml fml = Fml.bootClient();
        Minecraft mc = AtmUi.join();
        String[][] cases = {
            {"passe", "INFINITYPASS OFICIAL"}, {"infinitypass", "INFINITYPASS OFICIAL"},
            {"patentes", "100 PATENTES OFICIAIS"}, {"patente", "100 PATENTES OFICIAIS"},
            {"prestigio", "COROA DE PRESTÍGIO I–X"}, {"missoes", "FONTES DE XP & MISSÕES ATIVAS — ATM10 SKY"}};
        for (String[] c : cases) {
            fml.clientCommands().execute(c[0], null);
            // Each alias is sent on unchanged, as a chat command packet with the same text.
            assertEquals(new ServerboundChatCommandPacket(c[0]), AtmUi.lastSent());
            // The screen is checked only after two client ticks, not right after execute returns.
            mc.tick();
            mc.tick();
            assertInstanceOf(AtmProgressionScreen.class, mc.screen, c[0]);
            assertTrue(AtmUi.frame().texts().contains(c[1]), c[0]);
        }

        int sent = AtmUi.sent().size();
        fml.clientCommands().execute("guia mekanism", null);
        mc.tick();
        mc.tick();
        assertInstanceOf(AtmGuideScreen.class, mc.screen);
        List<String> texts = AtmUi.frame().texts();
        assertTrue(texts.contains("TÓPICOS ENCONTRADOS (1) — Clique para ler abaixo:"), texts.toString());
        assertTrue(texts.contains("Mekanism 10: Etileno, Fissão, Fusão e Antimatéria (SPS)"));

        // A query with no match still opens the guide, with a not-found line. Neither guide
        // command adds packets, checked against the count taken before guia.
        fml.clientCommands().execute("faq sem resposta", null);
        mc.tick();
        mc.tick();
        assertTrue(AtmUi.frame().texts().contains(
            "Nenhum guia encontrado para \"sem resposta\". Clique na busca ou Backspace para limpar."));
        assertEquals(sent, AtmUi.sent().size());
    }
}
