package br.com.lorrotra.lobbycompat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;

/** L3: the hub menu's pages and the server choice. */
class HubScreenTest {
    @Test
    void sideButtonsSwitchPagesAndACardClickChoosesTheServer() {
        Hub.boot();
        Minecraft mc = Hub.joinLobby();
        Hub.send(Hub.snapshot(3, true));
        HubScreen screen = assertInstanceOf(HubScreen.class, mc.screen);
        assertTrue(Hub.render().containsAll(List.of("INFINITYHUB  /  DESTINOS", "AEDF1", "AEDF3", "ATM10 Sky", "Em manutenção")));
        String[] pages = {"DESTINOS", "EVENTOS", "MEU PERFIL", "A REDE"};
        for (int page : new int[] {1, 2, 3, 0}) {
            assertTrue(Hub.click(100, 190 + 38 * page, 0));
            assertTrue(Hub.render().contains("INFINITYHUB  /  " + pages[page]));
        }

        int sent = Hub.sent().size();
        assertFalse(Hub.click(670, 150, 1));
        assertFalse(Hub.click(700, 460, 0));
        assertSame(screen, mc.screen);
        assertEquals(sent, Hub.sent().size());

        assertTrue(Hub.click(670, 150, 0));
        assertEquals(sent + 1, Hub.sent().size());
        assertEquals("\u0001\u0002\u0003", Hub.sent().get(sent));
        assertNull(mc.screen);
    }
}
