/*
 * Replaces six-row chest menus sent by the server, when their title starts with a fixed prefix,
 * with a scaled full-window layout that reads all of its items from the underlying ChestMenu.
 * slots() filters a fixed list of inner slots down to visible items. render and mouseClicked both
 * place those items through the shared cellBounds geometry, so a click lands on the same cell that
 * was drawn. Choosing a cell, a footer button or a keyboard-focused item is forwarded to the
 * server as a slot click, while sidebar entries close the menu and send a chat command instead.
 * The scroll and focused fields are the only state that changes between frames and input events.
 */
package br.com.lorrotra.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Lets the static opening handler receive screen events, and only on the physical client.
 */
@EventBusSubscriber(modid = "infinitynetwork", value = Dist.CLIENT)
public final class NetworkMenuScreen extends Screen {
    /**
     * Server-synced chest menu; every item shown is read from its slots and every click is sent
     * with its containerId.
     */
    private final ChestMenu menu;
    /**
     * Row offset for the list layout, where one step moves three cells; render, scrolling and key
     * handling all clamp it to maxScroll.
     */
    private int scroll;
    /**
     * Keyboard selection as an index into the filtered slots() list, not a slot number; -1 means
     * nothing has been focused yet.
     */
    private int focused = -1;
    /**
     * Sheet of six 512-pixel tiles in three columns and two rows (1536 by 1024), one tile per
     * home-screen cell.
     */
    private static final ResourceLocation ART = ResourceLocation.fromNamespaceAndPath("infinitynetwork", "textures/gui/menu-categories.png");
    /**
     * Colors are ARGB, so the leading byte is alpha.
     */
    private static final int BG = 0xF50B1111;
    private static final int PANEL = 0xFF121B1A;
    private static final int GOLD = 0xFFE3BA63;
    private static final int GREEN = 0xFF7EA172;
    private static final int TEXT = 0xFFF4F1E7;
    private static final int MUTED = 0xFFA7B5AE;

    /**
     * Inner slots of a six-row chest (slot = row * 9 + column): columns 1 to 7 of rows 1 to 4,
     * leaving the border ring, which holds the footer slots 45, 48, 49 and 53.
     */
    private static final int[] CONTENT = {10,11,12,13,14,15,16,19,20,21,22,23,24,25,28,29,30,31,32,33,34,37,38,39,40,41,42,43};
    /**
     * NAV and COMMANDS are parallel: clicking label i sends COMMANDS[i], so both arrays must keep
     * the same length and order.
     */
    private static final String[] NAV = {"Início", "Progressão", "Minha ilha", "Meus kits", "Viajar", "Carteira", "Tutoriais", "Guia & FAQ"};
    private static final String[] COMMANDS = {"menu", "passe", "ilha", "kits", "viajar", "carteira", "tutorial", "guia"};

    /**
     * Built only by the opening handler, which passes the existing chest screen's menu and title.
     */
    private NetworkMenuScreen(ChestMenu menu, Component title) { super(title); this.menu = menu; }

    // Replaces the server's six-row chest menus with this custom screen
    @SubscribeEvent public static void opening(ScreenEvent.Opening event) {
        // Setting the system property taltevan.nativeMenus to true keeps the vanilla chest
        // screen.
        if (Boolean.getBoolean("taltevan.nativeMenus")) return;
        // Only six-row chests whose title starts with the "TALTEVAN » " prefix are replaced;
        // other containers open normally.
        if (event.getNewScreen() instanceof ContainerScreen screen && screen.getMenu().getRowCount() == 6
                && screen.getTitle().getString().startsWith("TALTEVAN » ")) event.setNewScreen(new NetworkMenuScreen(screen.getMenu(), screen.getTitle()));
    }

    /**
     * Fits a 1020 by 610 design area into the GUI-scaled window, capped at 1.05; for a 960 by 540
     * window this gives min(0.941, 0.885) = 0.885.
     */
    private float scale() { return Math.min(1.05F, Math.min(width / 1020F, height / 610F)); }
    /**
     * Centers the 850-wide panel in unscaled design coordinates; with width 960 and scale 0.885
     * this is (int)(1084.7 - 850) / 2 = 117.
     */
    private int left() { return (int) (width / scale() - 850) / 2; }
    private int top() { return (int) (height / scale() - 480) / 2; }
    /**
     * Keeps CONTENT order and drops empty slots and items with HIDE_TOOLTIP, so layout positions
     * come from list indexes rather than slot numbers.
     */
    private List<Integer> slots() {
        List<Integer> result = new ArrayList<>();
        for (int slot : CONTENT) {
            ItemStack stack = menu.getSlot(slot).getItem();
            if (!stack.isEmpty() && !stack.has(DataComponents.HIDE_TOOLTIP)) result.add(slot);
        }
        return result;
    }
    private String label(ItemStack stack) { return stack.getHoverName().getString(); }
    private boolean home() { return title.getString().equals("TALTEVAN » Menu principal"); }
    private boolean isGrid() { return isGridTitle(title.getString()); }
    /**
     * Kits, warp and kit-preview titles share the grid layout, which sizes its cells to fit every
     * item and never scrolls.
     */
    static boolean isGridTitle(String fullTitle) { return isKitsTitle(fullTitle) || isWarpsTitle(fullTitle) || isKitPreviewTitle(fullTitle); }
    static boolean isKitsTitle(String fullTitle) { return "TALTEVAN » Meus kits".equals(fullTitle) || "TALTEVAN » Kits".equals(fullTitle); }
    static boolean isWarpsTitle(String fullTitle) { return "TALTEVAN » Viagem".equals(fullTitle) || "TALTEVAN » Viajar".equals(fullTitle); }
    static boolean isKitPreviewTitle(String fullTitle) { return fullTitle != null && fullTitle.startsWith("TALTEVAN » Kit • "); }
    /**
     * Up to eight items use four columns; nine or more use five.
     */
    static int gridColumns(int count) { return count <= 8 ? 4 : 5; }

    /**
     * Returns {x, y, width, height} in design coordinates. Home uses a fixed 3-by-2 grid of 211 by
     * 161 tiles. Grid fits all items into 655 by 334 with cell height capped at 76; for 10 items,
     * cols = 5, rows = 2, width = (655 - 24) / 5 = 126 and height = min(76, 164) = 76. The list
     * layout uses 84-pixel rows.
     */
    static int[] cellBounds(int index, int count, int x, int y, boolean home, boolean grid, int scroll) {
        if (home) return new int[]{x + 177 + index % 3 * 220, y + 82 + index / 3 * 173, 211, 161};
        if (grid) {
            // rows is a ceiling division and is at least 1, so the height division never divides
            // by zero.
            int cols = gridColumns(count), rows = Math.max(1, (count + cols - 1) / cols), gap = 6;
            int cw = (655 - (cols - 1) * gap) / cols, ch = Math.min(76, (334 - (rows - 1) * gap) / rows);
            return new int[]{x + 177 + index % cols * (cw + gap), y + 82 + index / cols * (ch + gap), cw, ch};
        }
        // Shifts by the scrolled rows so the first visible list row is drawn at the top.
        int localIndex = index - scroll * 3;
        return new int[]{x + 177 + localIndex % 3 * 220, y + 82 + localIndex / 3 * 84, 211, 76};
    }
    /**
     * The list layout shows four rows of three; for 14 items, (13 / 3) - 3 = 1, so one step of
     * scroll reveals the fifth row. For 12 or fewer items the result is 0.
     */
    private static int maxScroll(int count, boolean home, boolean grid) { return home || grid ? 0 : Math.max(0, (count - 1) / 3 - 3); }
    private void text(GuiGraphics graphics, String value, int x, int y, int color) { graphics.drawString(font, value, x, y, color, false); }

    /**
     * Converts the mouse position into design coordinates by dividing by the scale and draws the
     * panel under a scaled pose. The tooltip is drawn after the pose is popped so it uses real
     * screen coordinates.
     */
    @Override public void render(GuiGraphics graphics, int mx, int my, float partial) {
        ItemStack tooltip = ItemStack.EMPTY;
        graphics.fill(0, 0, width, height, 0x88060908);
        float factor = scale(); int ux = (int) (mx / factor), uy = (int) (my / factor), x = left(), y = top();
        graphics.pose().pushPose(); graphics.pose().scale(factor, factor, 1F);
        // The first panel, offset by 4 and 5 and mostly transparent black, acts as a drop shadow
        // under the main panel.
        NetworkTheme.panel(graphics, x + 4, y + 5, 850, 480, 0x77000000); NetworkTheme.panel(graphics, x, y, 850, 480, BG);
        graphics.fill(x + 177, y + 68, x + 832, y + 69, 0xFF233330);
        NetworkTheme.logo(graphics, x + 15, y + 14, 44);
        text(graphics, "STARFORGE", x + 16, y + 67, GOLD);
        text(graphics, "ATM10 SKY", x + 16, y + 83, GREEN);
        for (int i = 0; i < NAV.length; i++) {
            // Nav rows are 29 high on a 34-pixel pitch; mouseClicked tests the same rectangles.
            int ny = y + 100 + i * 34; boolean hover = ux >= x + 9 && ux < x + 150 && uy >= ny && uy < ny + 29;
            NetworkTheme.panel(graphics, x + 9, ny, 141, 29, hover ? 0xFF1B2926 : 0xDD121B1A);
            text(graphics, NAV[i], x + 18, ny + 10, hover ? GOLD : TEXT);
        }
        // Strips the prefix that the opening handler checked for, leaving only the page name.
        String fullTitle = title.getString(); String heading = fullTitle.substring("TALTEVAN » ".length());
        text(graphics, heading, x + 178, y + 25, TEXT);
        boolean isHome = home(), grid = isGrid(), isKits = isKitsTitle(fullTitle), isWarps = isWarpsTitle(fullTitle), isPreview = isKitPreviewTitle(fullTitle);
        // Picks the subtitle by title category, checking home, kits, warps and preview in that
        // order, then a generic hint.
        text(graphics, isHome ? "O que você quer fazer? Clique em uma imagem." : isKits ? "Clique esquerdo: pegar kit  •  Clique direito: ver itens do kit" : isWarps ? "Clique em um destino para teleportar" : isPreview ? "Prévia segura dos itens  •  Clique em Pegar kit para resgatar" : "Escolha uma opção. Use Início para voltar.", x + 178, y + 44, MUTED);
        // Cuts the player's name to 145 pixels so it stays inside the header.
        if (minecraft.player != null) text(graphics, font.plainSubstrByWidth(minecraft.player.getGameProfile().getName(), 145), x + 672, y + 25, GREEN);
        graphics.fill(x + 177, y + 68, x + 832, y + 69, 0xFF233330);

        // Clamps scroll again each frame, because the server can change slot contents and shrink
        // the list.
        List<Integer> list = slots(); scroll = Math.max(0, Math.min(scroll, maxScroll(list.size(), isHome, grid)));
        // Home draws at most 6 cells and the list layout 12 starting at scroll * 3; grid draws all
        // items. mouseClicked repeats these values.
        int start = isHome || grid ? 0 : scroll * 3, capacity = isHome ? 6 : grid ? list.size() : 12;
        for (int index = start; index < list.size() && index < start + capacity; index++) {
            int[] bounds = cellBounds(index, list.size(), x, y, isHome, grid, scroll); int cx = bounds[0], cy = bounds[1], cw = bounds[2], ch = bounds[3];
            ItemStack stack = menu.getSlot(list.get(index)).getItem();
            // A cell is highlighted either under the mouse or when it is the keyboard-focused
            // index.
            boolean hover = ux >= cx && ux < cx + cw && uy >= cy && uy < cy + ch || focused == index;
            NetworkTheme.panel(graphics, cx, cy, cw, ch, hover ? 0xFF1B2926 : 0xDD121B1A); graphics.fill(cx + 6, cy + ch - 4, cx + cw - 6, cy + ch - 3, hover ? GOLD : 0xFF233330);
            // Selects the art tile by index; index 4 is column 1, row 1, giving u = 512 and v =
            // 512, drawn scaled down to 92 by 92.
            if (isHome) { graphics.blit(ART, cx + 59, cy + 5, 92, 92, (index % 3) * 512, (index / 3) * 512, 512, 512, 1536, 1024); graphics.drawCenteredString(font, label(stack), cx + 105, cy + 102, hover ? GOLD : TEXT);
            } else if (grid) { graphics.renderItem(stack, cx + 7, cy + 7); text(graphics, font.plainSubstrByWidth(label(stack), cw - 34), cx + 27, cy + 10, hover ? GOLD : TEXT);
            } else { graphics.renderItem(stack, cx + 10, cy + 10); text(graphics, font.plainSubstrByWidth(label(stack), 169), cx + 33, cy + 13, TEXT); }
            ItemLore lore = stack.get(DataComponents.LORE);
            if (lore != null) {
                // Lore line budget is 2 on home, 3 in the list, and 3, 2 or 1 in the grid when the
                // cell height is at least 72, at least 60, or less. For 26 kits, rows = 6 and
                // height = (334 - 30) / 6 = 50, so one line fits, and the first lore line is
                // skipped when there are two or more.
                int maxLines = isHome ? 2 : grid ? ch >= 72 ? 3 : ch >= 60 ? 2 : 1 : 3, loreY = isHome ? cy + 120 : grid ? ch >= 60 ? cy + 29 : cy + 27 : cy + 34, lineStep = grid ? 10 : 11, wrapW = grid ? cw - 14 : 187, skip = isKits && grid && maxLines == 1 && lore.lines().size() >= 2 ? 1 : 0;
                // Wraps the lore lines and stops once maxLines lines have been drawn
                int line = 0, partIdx = 0; partLoop:
                for (Component part : lore.lines()) {
                    if (partIdx++ < skip) continue;
                    // Lore is flattened to plain text before wrapping, so its own styling is
                    // replaced by MUTED.
                    for (FormattedCharSequence wrapped : font.split(Component.literal(part.getString()), wrapW)) {
                        // The labelled break leaves both loops as soon as the line budget is used
                        // up.
                        graphics.drawString(font, wrapped, cx + (grid ? 7 : 10), loreY + line * lineStep, MUTED, false); if (++line >= maxLines) break partLoop;
                    }
                }
            }
            // Home cells show no item tooltip; only the last hovered cell's item is kept.
            if (!isHome && hover) tooltip = stack;
        }
        text(graphics, isHome ? "Clique para escolher  •  Esc: voltar ao jogo" : isKits ? "Esquerdo: pegar kit  •  Direito: ver itens  •  Esc: voltar ao jogo" : isWarps ? "Clique para viajar  •  Esc: voltar ao jogo" : isPreview ? "Passe o mouse para detalhes  •  Esc: voltar ao jogo" : "Rolagem: mais opções  •  Esc: voltar ao jogo", x + 178, y + 464, MUTED);
        // Footer buttons stand for bottom-row slots 45, 53, 48 and 49 and show fixed labels.
        // mouseClicked uses the same 97 by 20 rectangles.
        footer(graphics, 45, "Anterior", x + 177, y + 423, ux, uy); footer(graphics, 53, "Próxima", x + 282, y + 423, ux, uy); footer(graphics, 48, "Início", x + 177, y + 446, ux, uy); footer(graphics, 49, "Fechar", x + 722, y + 446, ux, uy);
        graphics.pose().popPose(); if (!tooltip.isEmpty()) graphics.renderTooltip(font, tooltip, mx, my);
    }
    private void footer(GuiGraphics graphics, int slot, String fallback, int x, int y, int mx, int my) {
        // A footer button is drawn only when the server put a visible item in its slot.
        ItemStack item = menu.getSlot(slot).getItem(); if (item.isEmpty() || item.has(DataComponents.HIDE_TOOLTIP)) return;
        graphics.fill(x, y, x + 97, y + 20, mx >= x && mx < x + 97 && my >= y && my < y + 20 ? 0xFF1B2926 : PANEL);
        text(graphics, fallback, x + 8, y + 6, GREEN);
    }

    /**
     * Forwards a PICKUP click only while the player's open container is still this menu, leaving
     * the server to decide what button 0 (left) or button 1 (right) does.
     */
    private void click(int slot, int button) { if (minecraft.player != null && minecraft.gameMode != null && minecraft.player.containerMenu == menu) minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slot, button, ClickType.PICKUP, minecraft.player); }
    /**
     * Checks, in order: nav rows for the left button only, content cells for both buttons, then
     * footer buttons for the left button only. The first hit consumes the click.
     */
    @Override public boolean mouseClicked(double mx, double my, int button) {
        if (button != 0 && button != 1) return false; int ux = (int) (mx / scale()), uy = (int) (my / scale()), x = left(), y = top();
        if (button == 0) for (int i = 0; i < NAV.length; i++) if (ux >= x + 9 && ux < x + 150 && uy >= y + 100 + i * 34 && uy < y + 129 + i * 34) {
            // The menu is closed before the command is sent.
            onClose(); if (minecraft.player != null) minecraft.player.connection.sendCommand(COMMANDS[i]); return true;
        }
        // Must match render's start and capacity so that hit tests line up with the drawn cells.
        List<Integer> list = slots(); boolean isHome = home(), grid = isGrid(); int start = isHome || grid ? 0 : scroll * 3, capacity = isHome ? 6 : grid ? list.size() : 12;
        for (int index = start; index < list.size() && index < start + capacity; index++) {
            int[] bounds = cellBounds(index, list.size(), x, y, isHome, grid, scroll); if (ux >= bounds[0] && ux < bounds[0] + bounds[2] && uy >= bounds[1] && uy < bounds[1] + bounds[3]) { click(list.get(index), button); return true; }
        }
        if (button == 0) {
            // Footer hit areas click slots 45 and 53 in the upper row, and 48 and 49 in the lower
            // row, matching footer().
            if (uy >= y + 423 && uy < y + 443) { if (ux >= x + 177 && ux < x + 274) { click(45, 0); return true; } if (ux >= x + 282 && ux < x + 379) { click(53, 0); return true; } }
            if (uy >= y + 446 && uy < y + 466) { if (ux >= x + 177 && ux < x + 274) { click(48, 0); return true; } if (ux >= x + 722 && ux < x + 819) { click(49, 0); return true; } }
        }
        return false;
    }
    /**
     * Scrolling down (negative vertical) advances one row. Home and grid never scroll, but the
     * event is still consumed.
     */
    @Override public boolean mouseScrolled(double mx, double my, double horizontal, double vertical) { if (!home() && !isGrid()) scroll = Math.max(0, Math.min(maxScroll(slots().size(), false, false), scroll + (vertical < 0 ? 1 : -1))); return true; }
    /**
     * Key codes follow GLFW: 258 Tab, 262 Right, 263 Left, 264 Down, 265 Up, 257 Enter, 32 Space.
     */
    @Override public boolean keyPressed(int key, int scan, int mods) {
        List<Integer> list = slots(); boolean isHome = home(), grid = isGrid(); int cols = grid ? gridColumns(list.size()) : 3;
        if (!list.isEmpty() && (key == 258 || key == 262 || key == 263 || key == 265 || key == 264)) {
            // Wraps around with floorMod; with 7 items, 3 columns and focus 1, Up gives
            // floorMod(-2, 7) = 5. An unset focus counts as 0, so the first Tab or Right press
            // selects index 1.
            int delta = key == 263 ? -1 : key == 265 ? -cols : key == 264 ? cols : 1; focused = Math.floorMod((focused < 0 ? 0 : focused) + delta, list.size());
            // In the list layout, scrolls so the focused item's row is at the top, within
            // maxScroll.
            if (!isHome && !grid) scroll = Math.max(0, Math.min(maxScroll(list.size(), false, false), focused / 3)); return true;
        }
        // Enter or Space left-clicks the focused item.
        if ((key == 257 || key == 32) && focused >= 0 && focused < list.size()) { click(list.get(focused), 0); return true; }
        // Other keys, including Escape, fall through to Screen handling, which ends in onClose.
        return super.keyPressed(key, scan, mods);
    }
    /**
     * Closes the container through the player when this menu is still open, so the server also
     * sees the close; otherwise falls back to the default close.
     */
    @Override public void onClose() { if (minecraft.player != null && minecraft.player.containerMenu == menu) minecraft.player.closeContainer(); else super.onClose(); }
    @Override public boolean isPauseScreen() { return false; }
}
