/*
 * A full-screen client menu replaces six-row chest screens whose title starts with a fixed prefix.
 * It draws the chest's items as clickable cards instead of a slot grid, and forwards clicks to the
 * server as normal slot clicks. Clicks and keys go through the same layout math that render uses,
 * so hit areas and drawn rectangles must change together. Search text, the favourites tab and
 * keyboard focus are client-side filters over the same chest menu. Favourites are kept in a static
 * set that is saved to a config file. The class also registers client commands that send a server
 * command, open a progression or guide screen, or both.
 */
package br.com.lorrotra.lobbycompat.atm;

import br.com.lorrotra.lobbycompat.LobbyClientSession;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Card positions and sizes are in unscaled units inside an 850x480 panel; render scales the pose
 * and mouse handlers divide by the same scale(), so both must keep the same constants.
 */
public final class AtmMenuScreen extends Screen {
    private static final ResourceLocation CATEGORIES_ART =
            ResourceLocation.fromNamespaceAndPath("infinitynetwork", "textures/gui/menu-categories.png");
    private static final ResourceLocation LOGO_ART =
            ResourceLocation.fromNamespaceAndPath("infinitylobbycompat", "textures/ui/logo.png");
    private static final ResourceLocation CREST_ART =
            ResourceLocation.fromNamespaceAndPath("infinitylobbycompat", "textures/gui/gui_patentes_crest.png");
    /**
     * Colours are packed ARGB ints written as signed values, so any with the top alpha bit set are
     * negative.
     */
    private static final int BG = -183495644, PANEL = -15261129, GOLD = -13448;
    private static final int CYAN = -9185816, TEXT = -1249030, MUTED = -5523248;
    /**
     * In a 9-wide chest grid, slot = row * 9 + column, so these are columns 1 to 7 of rows 1 to 4.
     * The outer border and the bottom row (45 to 53, used by the footer) are never shown as cards.
     */
    private static final int[] CONTENT = {10,11,12,13,14,15,16,19,20,21,22,23,24,25,28,29,30,31,32,33,34,37,38,39,40,41,42,43};
    /**
     * The order matters: mouseClicked maps index i to an action by position, and render highlights
     * indexes 1 and 7.
     */
    private static final String[] NAV = {"Início","Progressão & Passe","Minha ilha","Meus kits","Viajar","Carteira","Tutoriais","Guia & FAQ"};
    /**
     * Shared by every instance of this screen and guarded by the class lock through the
     * synchronized static methods. Entries are trimmed and lower-cased names.
     */
    private static final Set<String> FAVORITES = new HashSet<>();
    /**
     * Lets the favourites file be read at most once per run, on first use.
     */
    private static boolean favoritesLoaded = false;

    /**
     * The server chest menu this screen stands in for. Slot clicks and container closes are only
     * sent while the player's open container is still this object.
     */
    private final ChestMenu menu;
    /**
     * Scroll position in list rows of two cards, so the first visible index is scroll * 2.
     */
    private int scroll;
    /**
     * Index into slots() for keyboard focus; -1 means nothing focused. It counts among hovered
     * cards for highlighting.
     */
    private int focused = -1;
    /**
     * Filters cards by name or lore, case-insensitive. It is capped at 28 characters by charTyped.
     */
    private String searchQuery = "";
    private boolean searchFocused = false;
    /**
     * When set, only favourited items are listed and virtual cards are hidden. It is toggled by
     * the third tab.
     */
    private boolean favoriteMode = false;

    public AtmMenuScreen(ChestMenu menu, Component title) {
        super(title);
        this.menu = menu;
    }

    /**
     * Runs lazily from isFavorite and toggleFavorite. The flag is set before reading, so a failed
     * or missing file leaves an empty set and is not retried.
     */
    private static synchronized void loadFavorites() {
        if (favoritesLoaded) return;
        favoritesLoaded = true;
        try {
            Path path = Path.of("config", "infinity-menu-favorites.txt");
            if (Files.isRegularFile(path)) {
                for (String line : Files.readAllLines(path, StandardCharsets.UTF_8)) {
                    line = line.trim();
                    if (!line.isEmpty()) FAVORITES.add(line.toLowerCase(Locale.ROOT));
                }
            }
        } catch (Throwable e) {}
    }

    /**
     * Rewrites the whole file from the in-memory set, one entry per line. Errors are swallowed, so
     * the set stays correct in memory even if the write fails.
     */
    private static synchronized void saveFavorites() {
        try {
            Path path = Path.of("config", "infinity-menu-favorites.txt");
            if (path.getParent() != null) Files.createDirectories(path.getParent());
            Files.write(path, FAVORITES, StandardCharsets.UTF_8);
        } catch (Throwable e) {}
    }

    /**
     * Matching uses the same normalisation as toggleFavorite, so a label with colour codes, such
     * as a section sign followed by 6 then "Spawn ", matches the stored "spawn".
     */
    private static synchronized boolean isFavorite(String name) {
        loadFavorites();
        if (name == null) return false;
        // Favorites are stored without formatting codes, trimmed and lower-cased
        String clean = name.replaceAll("\u00a7[0-9a-fk-orA-FK-OR]", "").trim().toLowerCase(Locale.ROOT);
        return FAVORITES.contains(clean);
    }

    /**
     * Returns true when the name was added and false when it was removed or the name is blank.
     * Each toggle saves the file immediately.
     */
    private static synchronized boolean toggleFavorite(String name) {
        loadFavorites();
        if (name != null && !name.isBlank()) {
            String clean = name.replaceAll("\u00a7[0-9a-fk-orA-FK-OR]", "").trim().toLowerCase(Locale.ROOT);
            boolean added;
            if (FAVORITES.contains(clean)) {
                FAVORITES.remove(clean);
                added = false;
            } else {
                FAVORITES.add(clean);
                added = true;
            }
            saveFavorites();
            return added;
        }
        return false;
    }

    /**
     * Swaps the screen before it opens, so the vanilla container screen is never shown. The chest
     * menu object is reused, so the server-side container stays open.
     */
    public static void onScreenOpening(ScreenEvent.Opening event) {
        // The system property and the social session each turn the replacement off entirely.
        if (Boolean.getBoolean("taltevan.nativeMenus") || LobbyClientSession.social()) return;
        if (event.getNewScreen() instanceof ContainerScreen container
                && container.getMenu().getRowCount() == 6
                && container.getTitle().getString().startsWith("TALTEVAN » ")) {
            event.setNewScreen(new AtmMenuScreen(container.getMenu(), container.getTitle()));
        }
    }

    /**
     * Client-side commands run before anything reaches the server. The integer passed to
     * registerProgressionCmd is the tab index given to AtmProgressionScreen.
     */
    public static void registerCommands(final RegisterClientCommandsEvent event) {
        final var d = event.getDispatcher();
        registerProgressionCmd(d, "passe", 0);
        registerProgressionCmd(d, "infinitypass", 0);
        registerProgressionCmd(d, "patentes", 1);
        registerProgressionCmd(d, "patente", 1);
        registerProgressionCmd(d, "prestigio", 2);
        registerProgressionCmd(d, "missoes", 3);
        // "guia" and "faq" are aliases. Any text after them is passed to the guide screen as a
        // search string, and nothing is sent to the server.
        for (String name : new String[]{"guia", "faq"}) {
            d.register(Commands.literal(name)
                .executes(ctx -> {
                    if (!LobbyClientSession.social())
                        AtmProgressionState.INSTANCE.scheduleScreen(new AtmGuideScreen());
                    return 1;
                })
                .then(Commands.argument("busca", StringArgumentType.greedyString())
                    .executes(ctx -> {
                        if (!LobbyClientSession.social())
                            AtmProgressionState.INSTANCE.scheduleScreen(new AtmGuideScreen(StringArgumentType.getString(ctx, "busca")));
                        return 1;
                    })));
        }
    }

    /**
     * Per-thread flag marking that a command send is in progress on this thread.
     */
    private static final ThreadLocal<Boolean> SENDING_SERVER_CMD = ThreadLocal.withInitial(() -> false);

    /**
     * A nested call on the same thread while a send is in progress returns without sending. The
     * finally block clears the flag even when send throws.
     */
    private static void sendServerCommand(String command) {
        if (SENDING_SERVER_CMD.get()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.player.connection != null) {
            try {
                SENDING_SERVER_CMD.set(true);
                mc.player.connection.send(new ServerboundChatCommandPacket(command));
            } finally {
                SENDING_SERVER_CMD.set(false);
            }
        }
    }

    /**
     * Without arguments, the bare command goes to the server and the progression screen is
     * scheduled on the given tab. With arguments, only "literal args" is forwarded and no screen
     * opens.
     */
    private static void registerProgressionCmd(final CommandDispatcher<CommandSourceStack> d,
                                               final String literal,
                                               final int tab) {
        d.register(Commands.literal(literal)
            .executes(ctx -> {
                sendServerCommand(literal);
                if (!LobbyClientSession.social())
                    AtmProgressionState.INSTANCE.scheduleScreen(new AtmProgressionScreen(tab));
                return 1;
            })
            .then(Commands.argument("args", StringArgumentType.greedyString())
                .executes(ctx -> {
                    String args = StringArgumentType.getString(ctx, "args");
                    sendServerCommand(literal + " " + args);
                    return 1;
                })));
    }

    /**
     * Left empty because render fills the whole screen with its own dim overlay first.
     */
    @Override public void renderBackground(GuiGraphics g, int mx, int my, float partial) {}

    /**
     * Capped at 1.05 and shrunk to fit a 1020x610 area. For 1920x1080, the ratios are about 1.88
     * and 1.77, giving 1.05. For 854x480, they are about 0.84 and 0.79, giving 0.79.
     */
    private float scale() { return Math.min(1.05f, Math.min(width / 1020f, height / 610f)); }
    /**
     * Centres the 850-wide panel in scaled space. At width 1920 and scale 1.05: 1920 / 1.05 =
     * 1828.57, minus 850 gives 978.57, cast to 978, halved to 489.
     */
    private int left() { return (int)(width / scale() - 850) / 2; }
    private int top() { return (int)(height / scale() - 480) / 2; }
    private String heading() {
        String raw = title.getString();
        return raw.startsWith("TALTEVAN » ") ? raw.substring("TALTEVAN » ".length()) : raw;
    }
    /**
     * Selects the home grid layout of 3x3 large cards instead of the scrolling two-column list.
     */
    private boolean home() { String h = heading().toLowerCase(Locale.ROOT); return h.equals("menu principal") || h.contains("principal"); }
    private boolean isWarpsMenu() { String h = heading().toLowerCase(Locale.ROOT); return h.contains("viaj") || h.contains("warp") || h.contains("destino") || h.contains("loca"); }
    private boolean isKitsMenu() { String h = heading().toLowerCase(Locale.ROOT); return h.contains("kit"); }
    private boolean hasTabs() { return isWarpsMenu() || isKitsMenu() || favoriteMode; }
    private boolean isExplicitSupportMenu() { String h = heading().toLowerCase(Locale.ROOT); return h.contains("suporte") || h.contains("atendimento"); }
    /**
     * Returns chest slot numbers, not card indexes, in CONTENT order. Empty stacks and stacks with
     * a hidden tooltip are skipped. Support entries are dropped unless the heading is a support
     * menu. Favourite mode and the search query then filter further; a query matches the name or
     * any lore line.
     */
    private List<Integer> slots() {
        List<Integer> result = new ArrayList<>();
        boolean filterSupport = !isExplicitSupportMenu();
        String q = searchQuery.trim().toLowerCase(Locale.ROOT);
        for (int slot : CONTENT) {
            ItemStack stack = menu.getSlot(slot).getItem();
            if (stack.isEmpty() || stack.has(DataComponents.HIDE_TOOLTIP)) continue;
            String name = stack.getHoverName().getString();
            if (filterSupport) {
                String lbl = name.toLowerCase(Locale.ROOT);
                if (lbl.equals("suporte") || lbl.equals("falar com a equipe") || lbl.equals("suporte humano")) continue;
            }
            if (favoriteMode && !isFavorite(name)) continue;
            if (!q.isEmpty()) {
                boolean match = name.toLowerCase(Locale.ROOT).contains(q);
                if (!match) {
                    ItemLore lore = stack.get(DataComponents.LORE);
                    if (lore != null) {
                        for (Component line : lore.lines()) {
                            if (line.getString().toLowerCase(Locale.ROOT).contains(q)) { match = true; break; }
                        }
                    }
                }
                if (!match) continue;
            }
            result.add(slot);
        }
        return result;
    }

    /**
     * A card with no backing chest slot. Its action runs on the client when the card is clicked.
     */
    private record VirtualCard(String title, String line1, String line2, Runnable action) {}

    /**
     * Only a heading of "Ajuda" (any case) yields virtual cards. They are appended after the real
     * slot cards, so their index in the list is offset by slots().size().
     */
    private List<VirtualCard> virtualCards() {
        String h = heading();
        if ("Ajuda".equalsIgnoreCase(h)) {
            return List.of(
                new VirtualCard("Guia ATM10 & FAQ", "Ex Deorum, Bees, Powah, Mekanism & AE2", "Clique para abrir a Base de Conhecimento",
                    () -> minecraft.setScreen(new AtmGuideScreen())),
                new VirtualCard("Tutorial Interativo", "Passo a passo guiado pelos sistemas", "Clique para iniciar /tutorial",
                    () -> runCmd("tutorial")),
                new VirtualCard("Passe & 100 Patentes", "Temporada 01: Forja Estelar & Prestígio", "Clique para abrir a Central Gráfica",
                    () -> minecraft.setScreen(new AtmProgressionScreen(0))),
                new VirtualCard("Sistema de Clãs", "Crie ou gerencie seu clã no servidor", "Clique para abrir /clan",
                    () -> runCmd("clan"))
            );
        }
        return List.of();
    }

    private List<VirtualCard> filteredVirtualCards() {
        // Favourite mode never shows virtual cards, since they cannot be favourited.
        if (favoriteMode) return List.of();
        List<VirtualCard> all = virtualCards();
        String q = searchQuery.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) return all;
        List<VirtualCard> result = new ArrayList<>();
        for (VirtualCard vc : all) {
            if (vc.title().toLowerCase(Locale.ROOT).contains(q) || vc.line1().toLowerCase(Locale.ROOT).contains(q)
                    || vc.line2().toLowerCase(Locale.ROOT).contains(q)) result.add(vc);
        }
        return result;
    }

    /**
     * Draws a filled box with a one-pixel border: top and left edges share one colour, bottom and
     * right edges another.
     */
    private static void panel(GuiGraphics g, int x, int y, int w, int h, int fill) {
        g.fill(x, y, x + w, y + h, fill);
        g.fill(x, y, x + w, y + 1, -13351581); g.fill(x, y + h - 1, x + w, y + h, -14537147);
        g.fill(x, y, x + 1, y + h, -13351581); g.fill(x + w - 1, y, x + w, y + h, -14537147);
    }

    /**
     * Draws in three bands, with the same coordinates mouseClicked uses for hit-testing: the
     * sidebar (navigation and clan buttons), the header (title, pills, tabs or search box), and
     * the cards with the footer.
     */
    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        ItemStack tooltip = ItemStack.EMPTY;
        g.fill(0, 0, width, height, -2012870383);
        float s = scale();
        // Mouse position is converted into the unscaled panel space (ux, uy) so hover tests can
        // use the same constants as drawing.
        int ux = (int)(mx / s), uy = (int)(my / s), x = left(), y = top();
        // Every draw inside the try block is scaled. The finally block pops the pose so an
        // exception cannot leave the stack unbalanced.
        g.pose().pushPose();
        RenderSystem.enableBlend();
        try {
            g.pose().scale(s, s, 1.0f);
            panel(g, x + 4, y + 5, 850, 480, 1996488704);
            panel(g, x, y, 850, 480, BG);
            g.blit(LOGO_ART, x + 15, y + 12, 42, 42, 0.0f, 0.0f, 512, 512, 512, 512);
            g.drawString(font, "TALTEVAN", x + 16, y + 60, GOLD, false); g.drawString(font, "ATM10 SKY", x + 16, y + 73, CYAN, false);
            // Each navigation row is 29 tall on a 34-unit pitch, so row i covers y + 94 + 34i up
            // to 29 units further; mouseClicked repeats this test.
            for (int i = 0; i < NAV.length; i++) {
                int ny = y + 94 + i * 34; boolean hover = ux >= x + 9 && ux < x + 156 && uy >= ny && uy < ny + 29;
                boolean highlight = i == 1 || i == 7;
                panel(g, x + 9, ny, 147, 29, hover ? -13548961 : (highlight ? -300082885 : -585686473));
                if (highlight) g.fill(x + 9, ny, x + 11, ny + 29, i == 1 ? GOLD : CYAN);
                g.drawString(font, NAV[i], x + 18, ny + 10, hover ? GOLD : (highlight ? GOLD : TEXT), false);
            }
            int clanY = y + 374;
            boolean clanHover = ux >= x + 9 && ux < x + 156 && uy >= clanY && uy < clanY + 29;
            panel(g, x + 9, clanY, 147, 29, clanHover ? -13360036 : -585493453);
            g.fill(x + 9, clanY, x + 11, clanY + 29, -7643914);
            g.drawString(font, "Clãs (/clan)", x + 18, clanY + 10, clanHover ? GOLD : -2575106, false);
            String headerTitle = favoriteMode ? "Favoritos do Jogador" : heading();
            g.drawString(font, headerTitle, x + 178, y + 20, TEXT, false);
            String subtitleText = favoriteMode ? "Acesso rápido aos seus warps e kits favoritos salvos"
                    : home() ? "Escolha uma área abaixo ou abra o Passe & Guia ATM10:" : "Escolha uma opção. Use Início para voltar.";
            g.drawString(font, subtitleText, x + 178, y + 36, MUTED, false);
            drawPill(g, x + 506, y + 18, 156, 24, "★ PASSE & PATENTES", ux, uy, -14279603, GOLD);
            drawPill(g, x + 670, y + 18, 160, 24, "? GUIA ATM10 & FAQ", ux, uy, -15586243, CYAN);
            if (minecraft != null && minecraft.player != null) {
                String pName = font.plainSubstrByWidth(minecraft.player.getGameProfile().getName(), 160);
                g.drawString(font, "Jogador: " + pName, x + 672, y + 48, CYAN, false);
            }
            g.fill(x + 177, y + 66, x + 832, y + 67, -13352868);
            // The Warps, Kits and Favourites tabs show for travel or kit menus, or while favourite
            // mode is on. Kits is active for kit headings, and Favourites overrides both.
            if (hasTabs()) {
                int activeTab = favoriteMode ? 2 : isKitsMenu() ? 1 : 0;
                String[] tabLabels = {"Warps", "Kits", "★ Favoritos"};
                int[] tabWidths = {85, 85, 105};
                int tabX = x + 177;
                for (int t = 0; t < 3; t++) {
                    int tw = tabWidths[t];
                    boolean tabActive = t == activeTab;
                    boolean tabHov = ux >= tabX && ux < tabX + tw && uy >= y + 74 && uy < y + 96;
                    panel(g, tabX, y + 74, tw, 22, tabActive ? -14206895 : (tabHov ? -14734014 : -585686473));
                    if (tabActive) g.fill(tabX + 4, y + 94, tabX + tw - 4, y + 96, GOLD);
                    g.drawCenteredString(font, tabLabels[t], tabX + tw / 2, y + 81, tabActive ? GOLD : (tabHov ? TEXT : MUTED));
                    tabX += tw + 6;
                }
                // The search box fills the space from x + 472 to the panel edge at x + 832, a
                // width of 360 units.
                int sx = x + 472; int sw = x + 832 - sx;
                panel(g, sx, y + 74, sw, 22, searchFocused ? -14734272 : -15459027);
                g.fill(sx, y + 74, sx + sw, y + 75, searchFocused ? GOLD : -13351581);
                g.fill(sx, y + 95, sx + sw, y + 96, searchFocused ? GOLD : -14537147);
                g.fill(sx, y + 74, sx + 1, y + 96, searchFocused ? GOLD : -13351581);
                g.fill(sx + sw - 1, y + 74, sx + sw, y + 96, searchFocused ? GOLD : -14537147);
                if (searchQuery.isEmpty()) {
                    g.drawString(font, "\ud83d\udd0d Buscar...", sx + 8, y + 81, MUTED, false);
                } else {
                    String queryDisplay = font.plainSubstrByWidth(searchQuery, sw - 30);
                    g.drawString(font, "\ud83d\udd0d " + queryDisplay + (searchFocused ? "_" : ""), sx + 8, y + 81, CYAN, false);
                    g.drawString(font, "✕", sx + sw - 14, y + 81, MUTED, false);
                }
            } else if (!home()) {
                int sx = x + 177; int sw = 260;
                panel(g, sx, y + 74, sw, 22, searchFocused ? -14734272 : -15459027);
                if (searchQuery.isEmpty()) {
                    g.drawString(font, "\ud83d\udd0d Filtrar itens...", sx + 8, y + 81, MUTED, false);
                } else {
                    g.drawString(font, "\ud83d\udd0d " + searchQuery + (searchFocused ? "_" : ""), sx + 8, y + 81, CYAN, false);
                    g.drawString(font, "✕", sx + sw - 14, y + 81, MUTED, false);
                }
            }
            // Card sizes and counts change with the layout. Home holds 9 cards of 211x106 on a
            // 3-column grid; the list holds 8 cards of 322x72, two per row.
            List<Integer> list = slots(); List<VirtualCard> extras = filteredVirtualCards(); int totalCount = list.size() + extras.size(); int capacity = home() ? 9 : 8, cardW = home() ? 211 : 322, cardH = home() ? 106 : 72;
            if (home()) {
                for (int index = 0; index < totalCount && index < capacity; index++) {
                    // Three columns at a 220-unit pitch and rows at 114. Index 4 gives column 1,
                    // row 1: cx = x + 397 and cy = y + 190.
                    int cx = x + 177 + index % 3 * 220; int cy = y + 76 + index / 3 * 114;
                    boolean hover = ux >= cx && ux < cx + cardW && uy >= cy && uy < cy + cardH || focused == index;
                    panel(g, cx, cy, cardW, cardH, hover ? -14206895 : -585686473); g.fill(cx + 8, cy + cardH - 3, cx + cardW - 8, cy + cardH - 2, hover ? GOLD : -14076337);
                    if (index < list.size()) {
                        ItemStack stack = menu.getSlot(list.get(index)).getItem(); String rawLabel = stack.getHoverName().getString(); boolean isHomeHelp = rawLabel.equalsIgnoreCase("Preciso de ajuda");
                        String displayLabel = isHomeHelp ? "Guia, Tutoriais & Regras" : rawLabel;
                        panel(g, cx + 8, cy + 8, 38, 38, hover ? -13548961 : -15459027);
                        // The first six home cards take a 512x512 tile from a 1536x1024 atlas of 3
                        // columns by 2 rows. Index 4 reads u 512 and v 512. Later cards fall back
                        // to the item icon.
                        if (index < 6) g.blit(CATEGORIES_ART, cx + 11, cy + 11, 32, 32, (index % 3) * 512, (index / 3) * 512, 512, 512, 1536, 1024);
                        else g.renderItem(stack, cx + 19, cy + 19);
                        g.drawString(font, font.plainSubstrByWidth(displayLabel, 150), cx + 52, cy + 12, hover ? GOLD : TEXT, false);
                        if (isHomeHelp) {
                            g.drawString(font, "Guia ATM10, FAQ e /tutorial", cx + 52, cy + 26, MUTED, false);
                            g.drawString(font, "Regras, equipe e informações", cx + 10, cy + 52, MUTED, false);
                        } else {
                            // At most two wrapped lore lines are drawn. The first sits beside the
                            // icon at width 150; the second goes below it at width 185, starting
                            // at the card's left edge.
                            ItemLore lore = stack.get(DataComponents.LORE); if (lore != null) { int line = 0; for (Component part : lore.lines()) { for (FormattedCharSequence wrapped : font.split(Component.literal(part.getString()), line == 0 ? 150 : 185)) { g.drawString(font, wrapped, line == 0 ? cx + 52 : cx + 10, cy + (line == 0 ? 26 : 52 + (line - 1) * 11), MUTED, false); if (++line >= 2) break; } if (line >= 2) break; } }
                        }
                        int btnW = 58; int btnH = 20; int btnX = cx + cardW - btnW - 8; int btnY = cy + cardH - btnH - 7;
                        boolean btnHover = hover && ux >= btnX && ux < btnX + btnW && uy >= btnY && uy < btnY + btnH;
                        panel(g, btnX, btnY, btnW, btnH, btnHover ? -14007701 : -14997443);
                        g.fill(btnX, btnY, btnX + btnW, btnY + 1, btnHover ? GOLD : CYAN); g.fill(btnX, btnY + btnH - 1, btnX + btnW, btnY + btnH, btnHover ? GOLD : CYAN); g.fill(btnX, btnY, btnX + 1, btnY + btnH, btnHover ? GOLD : CYAN); g.fill(btnX + btnW - 1, btnY, btnX + btnW, btnY + btnH, btnHover ? GOLD : CYAN);
                        g.drawCenteredString(font, "Abrir", btnX + btnW / 2, btnY + 6, btnHover ? -1 : (hover ? GOLD : CYAN));
                    }
                }
            } else {
                // Scroll is clamped every frame because search or favourite changes can shrink the
                // list. With 11 cards there are 6 rows, so maxScroll is 6 - 4 = 2.
                int maxScroll = Math.max(0, (totalCount + 1) / 2 - 4);
                scroll = Math.max(0, Math.min(scroll, maxScroll));
                if (totalCount == 0) {
                    if (favoriteMode) {
                        g.drawString(font, "Nenhum favorito salvo.", x + 185, y + 120, GOLD, false);
                        g.drawString(font, "Clique na estrela ★ no canto dos cards para favoritar!", x + 185, y + 135, MUTED, false);
                    } else if (!searchQuery.isEmpty()) {
                        g.drawString(font, "Nenhum resultado para '" + searchQuery + "'.", x + 185, y + 120, MUTED, false);
                    } else {
                        g.drawString(font, "Nenhum item disponível.", x + 185, y + 120, MUTED, false);
                    }
                }
                // Draws the visible window from scroll * 2 onward, at most 8 cards. n is the
                // position within that window and sets the column (pitch 333) and row (pitch 79).
                for (int index = scroll * 2; index < totalCount && index < scroll * 2 + capacity; index++) {
                    int n = index - scroll * 2;
                    int cx = x + 177 + n % 2 * 333;
                    int cy = y + 104 + n / 2 * 79;
                    boolean hover = ux >= cx && ux < cx + cardW && uy >= cy && uy < cy + cardH || focused == index; panel(g, cx, cy, cardW, cardH, hover ? -14206895 : -585686473); g.fill(cx + 8, cy + cardH - 3, cx + cardW - 8, cy + cardH - 2, hover ? GOLD : -14076337);
                    if (index < list.size()) {
                        ItemStack stack = menu.getSlot(list.get(index)).getItem(); String rawLabel = stack.getHoverName().getString();
                        panel(g, cx + 8, cy + 8, 28, 28, hover ? -13548961 : -15459027); g.renderItem(stack, cx + 14, cy + 14);
                        g.drawString(font, font.plainSubstrByWidth(rawLabel, 235), cx + 42, cy + 9, hover ? GOLD : TEXT, false);
                        int starX = cx + cardW - 24; int starY = cy + 7; int starW = 18; int starH = 18;
                        // The star reflects the normalised favourites set, so the hover name is
                        // matched the same way it was stored.
                        boolean isFav = isFavorite(rawLabel);
                        boolean starHov = ux >= starX && ux < starX + starW && uy >= starY && uy < starY + starH;
                        g.drawString(font, isFav ? "★" : "☆", starX + 4, starY + 3, isFav ? GOLD : (starHov ? -1 : -9732711), false);
                        ItemLore lore = stack.get(DataComponents.LORE); if (lore != null) { int line = 0; for (Component part : lore.lines()) { for (FormattedCharSequence wrapped : font.split(Component.literal(part.getString()), 180)) { g.drawString(font, wrapped, cx + 42, cy + 24 + line * 11, MUTED, false); if (++line >= 2) break; } if (line >= 2) break; } }

                        // The button label depends on the menu heading first. In other menus it
                        // falls back to keywords in the item's own name.
                        String ctaLabel = "ABRIR";
                        if (isWarpsMenu()) ctaLabel = "TELEPORTAR";
                        else if (isKitsMenu()) ctaLabel = "RESGATAR";
                        else {
                            String low = rawLabel.toLowerCase(Locale.ROOT);
                            if (low.contains("warp") || low.contains("viaj") || low.contains("spawn") || low.contains("mina")) ctaLabel = "TELEPORTAR";
                            else if (low.contains("kit")) ctaLabel = "RESGATAR";
                        }

                        int btnW = 86; int btnH = 20; int btnX = cx + cardW - btnW - 8; int btnY = cy + cardH - btnH - 6;
                        boolean btnHover = hover && ux >= btnX && ux < btnX + btnW && uy >= btnY && uy < btnY + btnH;
                        panel(g, btnX, btnY, btnW, btnH, btnHover ? -14005638 : -15127995);
                        g.fill(btnX, btnY, btnX + btnW, btnY + 1, btnHover ? GOLD : CYAN); g.fill(btnX, btnY + btnH - 1, btnX + btnW, btnY + btnH, btnHover ? GOLD : CYAN); g.fill(btnX, btnY, btnX + 1, btnY + btnH, btnHover ? GOLD : CYAN); g.fill(btnX + btnW - 1, btnY, btnX + btnW, btnY + btnH, btnHover ? GOLD : CYAN);
                        g.drawCenteredString(font, ctaLabel, btnX + btnW / 2, btnY + 6, btnHover ? -1 : (hover ? GOLD : CYAN));
                        // The item tooltip is kept only when the pointer is over the card body,
                        // not over the star or button, and is drawn after the pose is popped.
                        if (hover && !starHov && !btnHover) tooltip = stack;
                    } else {
                        // Indexes past the slot list refer to virtual cards, offset by the number
                        // of real slots.
                        VirtualCard vc = extras.get(index - list.size());
                        panel(g, cx + 8, cy + 8, 28, 28, hover ? -13548961 : -15459027); g.blit(CREST_ART, cx + 13, cy + 13, 18, 18, 0.0f, 0.0f, 256, 256, 256, 256);
                        g.drawString(font, font.plainSubstrByWidth(vc.title(), 235), cx + 42, cy + 9, GOLD, false);
                        g.drawString(font, font.plainSubstrByWidth(vc.line1(), 180), cx + 42, cy + 24, TEXT, false);
                        g.drawString(font, font.plainSubstrByWidth(vc.line2(), 180), cx + 42, cy + 36, CYAN, false);
                        int btnW = 86; int btnH = 20; int btnX = cx + cardW - btnW - 8; int btnY = cy + cardH - btnH - 6;
                        boolean btnHover = hover && ux >= btnX && ux < btnX + btnW && uy >= btnY && uy < btnY + btnH;
                        panel(g, btnX, btnY, btnW, btnH, btnHover ? -14005638 : -15127995);
                        g.fill(btnX, btnY, btnX + btnW, btnY + 1, btnHover ? GOLD : CYAN); g.fill(btnX, btnY + btnH - 1, btnX + btnW, btnY + btnH, btnHover ? GOLD : CYAN); g.fill(btnX, btnY, btnX + 1, btnY + btnH, btnHover ? GOLD : CYAN); g.fill(btnX + btnW - 1, btnY, btnX + btnW, btnY + btnH, btnHover ? GOLD : CYAN);
                        g.drawCenteredString(font, "ABRIR", btnX + btnW / 2, btnY + 6, btnHover ? -1 : (hover ? GOLD : CYAN));
                    }
                }
            }
            // The two footer rows align with the hit areas checked at the end of mouseClicked.
            g.drawString(font, home() ? "Clique para escolher  •  Atalhos: /passe, /guia, /tutorial, /clan" : "Rolagem: mais opções  •  Esc: voltar ao jogo", x + 178, y + 464, MUTED, false);
            // Footer buttons stand for the chest's bottom-row slots 45, 53, 48 and 49. They are
            // drawn only when those slots hold a visible item.
            footer(g, 45, "Anterior", x + 177, y + 423, ux, uy); footer(g, 53, "Próxima", x + 282, y + 423, ux, uy);
            footer(g, 48, "Início", x + 177, y + 446, ux, uy); footer(g, 49, "Fechar", x + 722, y + 446, ux, uy);
        } finally {
            g.pose().popPose();
        }
        // Drawn outside the scaled pose, so the raw mouse coordinates place the tooltip at the
        // real cursor.
        if (!tooltip.isEmpty()) g.renderTooltip(font, tooltip, mx, my);
    }

    /**
     * Header pill with a one-pixel accent border. Hover replaces the fill colour and whitens the
     * label.
     */
    private void drawPill(GuiGraphics g, int px, int py, int pw, int ph, String text, int ux, int uy, int fill, int accent) {
        boolean hov = ux >= px && ux < px + pw && uy >= py && uy < py + ph;
        g.fill(px, py, px + pw, py + ph, hov ? -13425053 : fill);
        g.fill(px, py, px + pw, py + 1, accent);
        g.fill(px, py + ph - 1, px + pw, py + ph, accent);
        g.fill(px, py, px + 1, py + ph, accent);
        g.fill(px + pw - 1, py, px + pw, py + ph, accent);
        g.drawCenteredString(font, text, px + pw / 2, py + 8, hov ? -1 : accent);
    }

    /**
     * Each footer box is 97x20. The label is the fallback text, not the item's name.
     */
    private void footer(GuiGraphics g, int slot, String fallback, int x, int y, int mx, int my) {
        ItemStack item = menu.getSlot(slot).getItem(); if (item.isEmpty() || item.has(DataComponents.HIDE_TOOLTIP)) return;
        g.fill(x, y, x + 97, y + 20, mx >= x && mx < x + 97 && my >= y && my < y + 20 ? -13548961 : PANEL);
        g.drawString(font, fallback, x + 8, y + 6, CYAN, false);
    }

    /**
     * Sends a left-click pickup on the slot, the same as clicking it in the vanilla chest screen.
     * The server decides what happens. Nothing is sent if the player's open container is no longer
     * this menu.
     */
    private void clickSlot(int slot) {
        if (minecraft == null || minecraft.player == null || minecraft.gameMode == null || minecraft.player.containerMenu != menu) return;
        minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slot, 0, ClickType.PICKUP, minecraft.player);
    }

    /**
     * Closes this screen, and with it the container, before sending the command.
     */
    private void runCmd(String command) {
        onClose();
        sendServerCommand(command);
    }

    /**
     * Closes the server container first, so the server is told the menu is gone before a
     * client-only screen replaces it.
     */
    private void openClientScreen(Screen next) {
        if (minecraft != null && minecraft.player != null && minecraft.player.containerMenu == menu) {
            minecraft.player.closeContainer();
        }
        if (minecraft != null) minecraft.setScreen(next);
    }

    /**
     * Hit tests run in the same order as the draw regions: pills, navigation, clan button, tabs or
     * search, cards, then footer. The first match returns true.
     */
    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only left clicks are handled. Coordinates are scaled the same way as in render.
        if (button != 0) return false; int ux = (int)(mx / scale()), uy = (int)(my / scale()), x = left(), y = top();
        // The header band holds the two pills. Their x ranges match drawPill's 156 and 160 widths.
        if (uy >= y + 18 && uy < y + 42) {
            if (ux >= x + 506 && ux < x + 662) {
                openClientScreen(new AtmProgressionScreen(0));
                return true;
            }
            if (ux >= x + 670 && ux < x + 830) {
                openClientScreen(new AtmGuideScreen());
                return true;
            }
        }
        // Any navigation click resets favourite mode and search before acting, so those filters do
        // not carry into the next menu.
        for (int i = 0; i < NAV.length; i++) {
            int ny = y + 94 + i * 34;
            if (ux >= x + 9 && ux < x + 156 && uy >= ny && uy < ny + 29) {
                favoriteMode = false;
                searchQuery = "";
                searchFocused = false;
                switch (i) {
                    case 0 -> runCmd("menu");
                    case 1 -> openClientScreen(new AtmProgressionScreen(0));
                    case 2 -> runCmd("ilha");
                    case 3 -> runCmd("kits");
                    case 4 -> runCmd("viajar");
                    case 5 -> runCmd("carteira");
                    case 6 -> runCmd("tutorial");
                    case 7 -> openClientScreen(new AtmGuideScreen());
                    default -> { }
                }
                return true;
            }
        }
        // The clan button is the 147x29 box at y + 374 drawn in render.
        if (ux >= x + 9 && ux < x + 156 && uy >= y + 374 && uy < y + 403) {
            favoriteMode = false;
            searchQuery = "";
            searchFocused = false;
            runCmd("clan");
            return true;
        }
        // Tab hit areas walk the same widths and 6-unit gaps as render. Warps and Kits ask the
        // server for those menus; Favourites only toggles the local filter.
        if (hasTabs() && uy >= y + 74 && uy < y + 96) {
            int[] tabWidths = {85, 85, 105};
            int tabX = x + 177;
            for (int t = 0; t < 3; t++) {
                int tw = tabWidths[t];
                if (ux >= tabX && ux < tabX + tw) {
                    scroll = 0;
                    if (t == 0) { favoriteMode = false; runCmd("viajar"); }
                    else if (t == 1) { favoriteMode = false; runCmd("kits"); }
                    else favoriteMode = !favoriteMode;
                    return true;
                }
                tabX += tw + 6;
            }
            // The last 20 units of a non-empty box clear the query; any other click in the box
            // focuses it.
            int sx = x + 472; int sw = x + 832 - sx;
            if (ux >= sx && ux < sx + sw) {
                // The right edge of a non-empty search box acts as the clear button
                if (!searchQuery.isEmpty() && ux >= sx + sw - 20) { searchQuery = ""; scroll = 0; }
                else searchFocused = true;
                return true;
            }
        } else if (!home() && uy >= y + 74 && uy < y + 96) {
            int sx = x + 177; int sw = 260;
            if (ux >= sx && ux < sx + sw) {
                if (!searchQuery.isEmpty() && ux >= sx + sw - 20) { searchQuery = ""; scroll = 0; }
                else searchFocused = true;
                return true;
            }
        }
        // Reached only when the click missed the search box, so any other click takes focus away
        // from it.
        searchFocused = false;
        List<Integer> list = slots(); List<VirtualCard> extras = filteredVirtualCards(); int totalCount = list.size() + extras.size(); int capacity = home() ? 9 : 8, cardW = home() ? 211 : 322, cardH = home() ? 106 : 72;
        if (home()) {
            for (int index = 0; index < totalCount && index < capacity; index++) {
                int cx = x + 177 + index % 3 * 220; int cy = y + 76 + index / 3 * 114;
                if (ux >= cx && ux < cx + cardW && uy >= cy && uy < cy + cardH) {
                    if (index < list.size()) {
                        ItemStack st = menu.getSlot(list.get(index)).getItem();
                        String lbl = st.getHoverName().getString();
                        // Items whose label names the progression or guide open the client screens
                        // directly instead of clicking the slot.
                        if (lbl.contains("Progressão") || lbl.contains("InfinityPass")) {
                            openClientScreen(new AtmProgressionScreen(0));
                        } else if (lbl.contains("Guia de Mods") || lbl.contains("Guia ATM10")) {
                            openClientScreen(new AtmGuideScreen());
                        } else {
                            clickSlot(list.get(index));
                        }
                    }
                    return true;
                }
            }
        } else {
            for (int index = scroll * 2; index < totalCount && index < scroll * 2 + capacity; index++) {
                int n = index - scroll * 2;
                int cx = x + 177 + n % 2 * 333;
                int cy = y + 104 + n / 2 * 79;
                if (ux >= cx && ux < cx + cardW && uy >= cy && uy < cy + cardH) {
                    if (index < list.size()) {
                        ItemStack st = menu.getSlot(list.get(index)).getItem();
                        String lbl = st.getHoverName().getString();
                        int starX = cx + cardW - 24; int starY = cy + 7; int starW = 18; int starH = 18;
                        // The star is checked before the card action, so clicking it only toggles
                        // the favourite.
                        if (ux >= starX && ux < starX + starW && uy >= starY && uy < starY + starH) {
                            toggleFavorite(lbl);
                            return true;
                        }
                        if (lbl.contains("Progressão") || lbl.contains("InfinityPass")) {
                            openClientScreen(new AtmProgressionScreen(0));
                        } else if (lbl.contains("Guia de Mods") || lbl.contains("Guia ATM10")) {
                            openClientScreen(new AtmGuideScreen());
                        } else {
                            clickSlot(list.get(index));
                        }
                    } else {
                        VirtualCard vc = extras.get(index - list.size());
                        // Cards titled with "Guia" or "Passe" open a client screen through
                        // setScreen, so the container is closed first.
                        if (vc.title().contains("Guia") || vc.title().contains("Passe")) {
                            if (minecraft != null && minecraft.player != null && minecraft.player.containerMenu == menu) {
                                minecraft.player.closeContainer();
                            }
                        }
                        vc.action().run();
                    }
                    return true;
                }
            }
        }
        // Footer hits mirror the drawn boxes: Anterior clicks slot 45 and Próxima slot 53 on the
        // upper row, Início slot 48 and Fechar slot 49 on the lower.
        if (uy >= y + 423 && uy < y + 443) { if (ux >= x + 177 && ux < x + 274) { clickSlot(45); return true; } if (ux >= x + 282 && ux < x + 379) { clickSlot(53); return true; } }
        if (uy >= y + 446 && uy < y + 466) { if (ux >= x + 177 && ux < x + 274) { clickSlot(48); return true; } if (ux >= x + 722 && ux < x + 819) { clickSlot(49); return true; } }
        return false;
    }

    /**
     * Scrolling always consumes the event. It only changes scroll outside the home layout.
     */
    @Override
    public boolean mouseScrolled(double mx, double my, double horiz, double vert) {
        if (!home()) {
            int total = slots().size() + filteredVirtualCards().size();
            int maxScroll = Math.max(0, (total + 1) / 2 - 4);
            // Wheel down (negative vert) moves one row down, and anything else moves one row up,
            // clamped to 0..maxScroll.
            scroll = Math.max(0, Math.min(maxScroll, scroll + (vert < 0 ? 1 : -1)));
        }
        return true;
    }

    /**
     * While the search box is focused, every typed character is consumed. Control characters and
     * DEL are dropped, and input stops at 28 characters.
     */
    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (searchFocused) {
            if (searchQuery.length() < 28 && codePoint >= ' ' && codePoint != '\u007f') {
                searchQuery = searchQuery + codePoint;
                scroll = 0;
            }
            return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    /**
     * While searching, every key is consumed: Backspace removes one character, and Enter or Escape
     * only unfocuses the box instead of closing the screen.
     */
    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (searchFocused) {
            if (key == 259) {
                if (!searchQuery.isEmpty()) { searchQuery = searchQuery.substring(0, searchQuery.length() - 1); scroll = 0; }
                return true;
            }
            if (key == 257 || key == 256) searchFocused = false;
            return true;
        }
        // Keyboard focus moves only across real slot cards. In the list layout, scroll follows the
        // focused row, clamped to maxScroll. With 11 items, focus 9 is row 4, clamped to scroll 2.
        List<Integer> list = slots(); if (!list.isEmpty() && (key == 258 || key == 262 || key == 263 || key == 265 || key == 264)) {
            // Left arrow moves focus by -1, up and down by one row: 2 cards in the list layout, 3 in
            // the home grid; Tab and right arrow move by +1. floorMod wraps around, so with 5 items
            // in the list focus 4 plus 1 gives 0, and focus 0 plus -2 gives 3.
            int row = home() ? 3 : 2, delta = key == 263 ? -1 : key == 265 ? -row : key == 264 ? row : 1; focused = Math.floorMod((focused < 0 ? 0 : focused) + delta, list.size()); if (!home()) scroll = Math.max(0, Math.min(Math.max(0, (list.size() + 1) / 2 - 4), focused / 2));
            return true;
        }
        // Enter or Space clicks the focused slot, as long as focus still points inside the current
        // list.
        if ((key == 257 || key == 32) && focused >= 0 && focused < list.size()) { clickSlot(list.get(focused)); return true; }
        return super.keyPressed(key, scan, mods);
    }

    /**
     * Closing the container also ends this screen. super.onClose runs only when the container is
     * already gone.
     */
    @Override public void onClose() { if (minecraft != null && minecraft.player != null && minecraft.player.containerMenu == menu) minecraft.player.closeContainer(); else super.onClose(); }
    @Override public boolean isPauseScreen() { return false; }
}
