/*
 * Drives the client's chest-menu replacement end to end. Each open call builds a six- or three-row
 * ChestMenu filled with named chests, makes it the player's container and sets a vanilla
 * ContainerScreen, which the mod swaps for NetworkMenuScreen when the title and size match.
 * Clicks, arrow keys, Enter and scrolling on that screen are checked through the click packets
 * they send, which clicked() reads back. The steps share the joined client and the system
 * properties they set, and they end with the three cases that keep the vanilla screen.
 */
package br.com.lorrotra.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** C2: in a lobby session on a network server the "TALTEVAN » ..." 6-row chest menus open as NetworkMenuScreen. */
class NetworkMenuScreenTest {
    @Test
    void taltevanChestMenusOpenAsTheNetworkMenu() {
        // A lobby session (loopback lobby allowed), where AtmMenuScreen steps aside.
        System.setProperty("taltevan.hub.compat.loopback", "true");
        Minecraft mc = NetworkUi.join("127.0.0.1:26775", true);

        // Seven items fill slots 10 to 16, the first content row inside the border, and the home
        // page shows only Item 0 to Item 5.
        open(1, 6, "TALTEVAN » Menu principal", 7);
        assertInstanceOf(NetworkMenuScreen.class, mc.screen);
        List<String> home = NetworkUi.frame().texts();
        assertTrue(home.containsAll(List.of("O que você quer fazer? Clique em uma imagem.", "Item 0", "Item 5")) && !home.contains("Item 6"), home.toString());
        assertTrue(NetworkUi.click("Item 4", 0));
        // Item 4 sits in slot 9 * (1 + 4 / 7) + 1 + 4 % 7 = 14 of container 1 and is clicked with
        // button 0.
        assertEquals(List.of(1, 14, 0), clicked());
        // 262 is GLFW's right-arrow key; it moves the highlight to Item 1, which is drawn in the
        // highlight color.
        mc.screen.keyPressed(262, 0, 0);
        assertTrue(NetworkUi.frame().drawn().stream().anyMatch(d -> "Item 1".equals(d.text()) && d.color() == 0xFFE3BA63));
        // 257 is GLFW's Enter key, which clicks the highlighted item: Item 1 is in slot 9 + 1 + 1
        // = 11.
        mc.screen.keyPressed(257, 0, 0);
        assertEquals(List.of(1, 11, 0), clicked());

        open(2, 6, "TALTEVAN » Meus kits", 3);
        assertEquals(List.of("Item 0", "Item 1", "Item 2"), NetworkUi.frame().drawn().stream()
            .filter(d -> d.kind() == GuiGraphics.Kind.ITEM).map(GuiGraphics.Drawn::text).toList());
        // Button 1 carries through to the packet unchanged.
        assertTrue(NetworkUi.click("Item 1", 1));
        assertEquals(List.of(2, 11, 1), clicked());

        open(3, 6, "TALTEVAN » Viajar", 10);
        assertTrue(NetworkUi.frame().texts().contains("Clique em um destino para teleportar"));
        assertTrue(NetworkUi.click("Item 9", 0));
        // Item 9 is past the first row of seven: 9 * (1 + 1) + 1 + 2 = 21.
        assertEquals(List.of(3, 21, 0), clicked());

        ChestMenu list = open(4, 6, "TALTEVAN » Loja", 20);
        // Arrows in the bottom-row slots 45, 48, 49 and 53 are the shop's own paging controls,
        // which the screen shows as the labeled footer clicked below.
        for (int slot : new int[]{45, 48, 49, 53}) list.getSlot(slot).set(new ItemStack(Items.ARROW));
        List<String> page = NetworkUi.frame().texts();
        // With twenty items, the first page ends at Item 11; scrolling down once shows Item 14 and
        // drops Item 2.
        assertTrue(page.contains("Item 11") && !page.contains("Item 12"), page.toString());
        mc.screen.mouseScrolled(0, 0, 0, -1);
        page = NetworkUi.frame().texts();
        assertTrue(page.contains("Item 14") && !page.contains("Item 2"), page.toString());
        for (var footer : List.of(List.of("Anterior", 45), List.of("Próxima", 53), List.of("Início", 48), List.of("Fechar", 49))) {
            assertTrue(NetworkUi.click((String) footer.get(0), 0));
            // Each footer label sends a click on the slot holding its arrow, so the server's own
            // buttons still do the paging.
            assertEquals(List.of(4, footer.get(1), 0), clicked());
        }
        int before = NetworkUi.sent().size();
        // Minha ilha has no slot behind it: the screen closes container 4, sends the chat command
        // ilha instead and leaves no screen open.
        assertTrue(NetworkUi.click("Minha ilha", 0));
        assertEquals(List.of(new ServerboundContainerClosePacket(4), new ServerboundChatCommandPacket("ilha")),
            NetworkUi.sent().subList(before, NetworkUi.sent().size()));
        assertNull(mc.screen);

        // Refusals: another row count, another title, and the vanilla screen kept on request.
        open(5, 3, "TALTEVAN » Loja", 3);
        assertInstanceOf(ContainerScreen.class, mc.screen);
        open(6, 6, "Baú", 3);
        assertInstanceOf(ContainerScreen.class, mc.screen);
        // Once taltevan.nativeMenus is true, even a matching six-row TALTEVAN title stays vanilla.
        System.setProperty("taltevan.nativeMenus", "true");
        open(7, 6, "TALTEVAN » Loja", 3);
        assertInstanceOf(ContainerScreen.class, mc.screen);
    }

    /** Opens a chest menu of that title as the client does, its first content slots holding Item 0, Item 1, ... */
    private static ChestMenu open(int id, int rows, String title, int count) {
        Minecraft mc = Minecraft.getInstance();
        ChestMenu menu = rows == 6 ? ChestMenu.sixRows(id, mc.player.getInventory()) : ChestMenu.threeRows(id, mc.player.getInventory());
        for (int i = 0; i < count; i++) {
            ItemStack stack = new ItemStack(Items.CHEST);
            stack.set(DataComponents.CUSTOM_NAME, Component.literal("Item " + i));
            // Item i goes to row 1 + i / 7 and column 1 + i % 7, seven per row inside a one-slot
            // border, so Item 7 lands in slot 19.
            menu.getSlot(9 * (1 + i / 7) + 1 + i % 7).set(stack);
        }
        // Making this the player's open menu means clicks sent from the screen carry its container
        // id.
        mc.player.containerMenu = menu;
        mc.setScreen(new ContainerScreen(menu, mc.player.getInventory(), Component.literal(title)));
        return menu;
    }

    /** Container, slot and button of the last packet sent, a slot click. */
    private static List<Integer> clicked() {
        // The cast fails if the last packet was not a slot click, as after the close-and-command
        // path.
        ServerboundContainerClickPacket click = (ServerboundContainerClickPacket) NetworkUi.lastSent();
        return List.of(click.getContainerId(), click.getSlotNum(), click.getButtonNum());
    }
}
