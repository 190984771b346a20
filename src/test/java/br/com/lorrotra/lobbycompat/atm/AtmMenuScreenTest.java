/*
 * Opens a six-row chest menu titled TALTEVAN » Loja and checks that the client replaces its
 * ContainerScreen with AtmMenuScreen, which draws the menu's named items as cards. The steps then
 * share that one screen: clicking a card sends a container click, the star saves a favourite to a
 * config file, the filter box narrows the cards, and a sidebar entry closes the container and runs
 * a command. Setting taltevan.nativeMenus keeps the vanilla screen instead.
 */
package br.com.lorrotra.lobbycompat.atm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import org.junit.jupiter.api.Test;
import standin.Fml;

class AtmMenuScreenTest {
    @Test
    void taltevanChestMenuBecomesTheAtmMenuWithCardsSearchFavouritesAndSidebar() throws Exception {
        Path favourites = Path.of("config", "infinity-menu-favorites.txt");
        // The favourites file is deleted first so that the lines read later hold only the
        // favourite added here.
        Files.deleteIfExists(favourites);
        Fml.bootClient();
        Minecraft mc = AtmUi.join();
        // What the server's 6-row "TALTEVAN » ..." menu holds, opened as the client opens a chest menu.
        ChestMenu menu = ChestMenu.sixRows(7, mc.player.getInventory());
        menu.getSlot(10).set(item(Items.DIAMOND_SWORD, "Espada Rara", "Forjada na estrela"));
        menu.getSlot(11).set(item(Items.IRON_BARS, "Picareta", "Minera tudo"));
        mc.player.containerMenu = menu;
        Component title = Component.literal("TALTEVAN » Loja");
        mc.setScreen(new ContainerScreen(menu, mc.player.getInventory(), title));
        assertInstanceOf(AtmMenuScreen.class, mc.screen);
        assertEquals(List.of("Espada Rara", "Picareta"), AtmUi.frame().drawn().stream()
            .filter(d -> d.kind() == GuiGraphics.Kind.ITEM).map(GuiGraphics.Drawn::text).toList());

        assertTrue(AtmUi.click("Espada Rara"));
        ServerboundContainerClickPacket click = (ServerboundContainerClickPacket) AtmUi.lastSent();
        // The click names the menu's container id and the clicked card's slot, 7 and 10.
        assertEquals(List.of(7, 10), List.of(click.getContainerId(), click.getSlotNum()));

        // The first ☆ drawn belongs to the sword's card: the favourite is stored lower-cased by
        // name, and that star then draws as ★.
        assertTrue(AtmUi.click("☆"));
        assertEquals(List.of("espada rara"), Files.readAllLines(favourites));
        assertTrue(AtmUi.frame().texts().contains("★"));

        AtmUi.click("\ud83d\udd0d Filtrar itens...");
        "minera".chars().forEach(c -> mc.screen.charTyped((char) c, 0));
        List<String> filtered = AtmUi.frame().texts();
        assertTrue(filtered.contains("Picareta") && !filtered.contains("Espada Rara"), filtered.toString());
        // One more character gives minerax, which matches nothing, so the empty-result line shows
        // the full query.
        mc.screen.charTyped('x', 0);
        assertTrue(AtmUi.frame().texts().contains("Nenhum resultado para 'minerax'."));

        int before = AtmUi.sent().size();
        assertTrue(AtmUi.click("Minha ilha"));
        // The sidebar entry closes container 7 before sending the ilha command, and then the
        // screen is cleared.
        assertEquals(List.of(new ServerboundContainerClosePacket(7), new ServerboundChatCommandPacket("ilha")),
            AtmUi.sent().subList(before, AtmUi.sent().size()));
        assertNull(mc.screen);

        // The property is read when the screen is set, so clearing it right away still leaves the
        // vanilla screen.
        System.setProperty("taltevan.nativeMenus", "true");
        mc.setScreen(new ContainerScreen(menu, mc.player.getInventory(), title));
        System.clearProperty("taltevan.nativeMenus");
        assertFalse(mc.screen instanceof AtmMenuScreen);
    }

    /**
     * Builds a stack with a custom name and one lore line: the name is what the card draws and the
     * lore is what the filter can match.
     */
    private static ItemStack item(Item item, String name, String lore) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        stack.set(DataComponents.LORE, new ItemLore(List.of(Component.literal(lore))));
        return stack;
    }
}
