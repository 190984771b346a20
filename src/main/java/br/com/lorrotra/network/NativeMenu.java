/*
 * Builds paged 9x6 chest menus whose slots act as buttons for a server player, and keeps
 * navigation state per player. Callers build Entry values with entry or snapshot, then call open.
 * open pushes the previous view onto a capped history and runs compatEntries, which adds a back
 * button and a per-page primary entry. It then hands off to openPage. openPage records the view in
 * CURRENT, fills a container, maps slots to left- and right-click actions, and opens a ChestMenu
 * subclass that runs the chosen action on the server thread. HISTORY and CURRENT are static maps
 * keyed by player UUID, and forget clears both.
 */
package br.com.lorrotra.network;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Unit;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

final class NativeMenu {
    /**
     * Holds enough to reopen a page exactly: the already paginated entries and the page index, so
     * back returns to the same page rather than page 0.
     */
    private record View(String title, List<Entry> entries, int page, Entry primary) {}
    /**
     * Per-player stack of earlier views, oldest first; open appends at the end and back removes
     * from the end.
     */
    private static final Map<java.util.UUID, Deque<View>> HISTORY = new HashMap<>();
    private static final Map<java.util.UUID, View> CURRENT = new HashMap<>();

    /**
     * Entries stay in both static maps until this is called for the player.
     */
    static void forget(java.util.UUID id) { HISTORY.remove(id); CURRENT.remove(id); }

    /**
     * action runs on left click and secondaryAction on right click; a null one makes that button
     * do nothing in the slot.
     */
    record Entry(ItemStack icon, String title, List<String> description, Runnable action, Runnable secondaryAction) {
        Entry(ItemStack icon, String title, List<String> description, Runnable action) { this(icon, title, description, action, null); }
    }

    static Entry entry(Item icon, String title, String description, Runnable action) {
        return entry(icon, title, description, action, null);
    }

    /**
     * Wraps each newline-separated paragraph greedily: a word starts a new line when the current
     * length plus the word's length exceeds 48, so a line can reach 49 characters with its joining
     * space, and a single longer word stays unbroken. An empty description yields one empty lore
     * line.
     */
    static Entry entry(Item icon, String title, String description, Runnable action, Runnable secondaryAction) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : description.split("\n")) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                if (line.length() + word.length() > 48 && !line.isEmpty()) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                if (!line.isEmpty()) line.append(' ');
                line.append(word);
            }
            lines.add(line.toString());
        }
        return new Entry(new ItemStack(icon), title, lines, action, secondaryAction);
    }

    /**
     * Copies the stack so later changes to the player's item do not alter the icon; the entry has
     * no action, so clicking it does nothing.
     */
    static Entry snapshot(ItemStack item, String amount) {
        return new Entry(item.copy(), item.getHoverName().getString(), List.of(amount, "Consulta: itens permanecem com o jogador"), null);
    }

    static void open(ServerPlayer owner, String title, List<Entry> entries) { open(owner, title, entries, null); }

    /**
     * Opening "Menu principal" empties the history. Any other title pushes the current view only
     * if its title differs, so reopening the same page does not stack duplicates. At 16 stored
     * views the oldest is dropped. Every open starts at page 0.
     */
    static void open(ServerPlayer owner, String title, List<Entry> entries, Entry primary) {
        java.util.UUID id = owner.getUUID();
        Deque<View> history = HISTORY.computeIfAbsent(id, key -> new java.util.ArrayDeque<>());
        View current = CURRENT.get(id);
        if (title.equals("Menu principal")) history.clear();
        else if (current != null && !current.title().equals(title)) {
            if (history.size() >= 16) history.removeFirst();
            history.addLast(current);
        }
        openPage(owner, title, compatEntries(owner, title, entries, primary), 0, primary);
    }

    /**
     * With no history, the player runs the "menu" command instead. Otherwise the last view is
     * popped and reopened at its saved page without being pushed again, so repeated backs walk
     * down the stack.
     */
    private static void back(ServerPlayer owner) {
        Deque<View> history = HISTORY.get(owner.getUUID());
        if (history == null || history.isEmpty()) {
            owner.getServer().getCommands().performPrefixedCommand(owner.createCommandSourceStack(), "menu");
            return;
        }
        View previous = history.removeLast();
        openPage(owner, previous.title(), previous.entries(), previous.page(), previous.primary());
    }

    private static void openPage(ServerPlayer owner, String title, List<Entry> entries, int page, Entry primary) {
        // Recorded before the menu opens so the next open call sees this page as the one to push.
        CURRENT.put(owner.getUUID(), new View(title, entries, page, primary));
        SimpleContainer display = new SimpleContainer(54);
        Map<Integer, Runnable> actions = new HashMap<>();
        Map<Integer, Runnable> secondaryActions = new HashMap<>();
        // A blank title makes icon hide the tooltip, so border panes show nothing on hover.
        ItemStack border = icon(entry(Items.PURPLE_STAINED_GLASS_PANE, " ", "", null));
        for (int i = 0; i < 54; i++) display.setItem(i, border.copy());
        display.setItem(4, icon(entry(Items.NETHER_STAR, "TALTEVAN • " + title, "ATM10 SKY • 2.2.0\nSelecione uma opção abaixo", null)));
        for (int slot : new int[]{0, 8, 45, 53}) display.setItem(slot, icon(entry(Items.CYAN_STAINED_GLASS_PANE, " ", "", null)));
        // The 28 interior slots of rows 1–4, columns 1–7; page p shows entries from p*28, e.g.
        // page 1 starts at entry 28.
        int[] content = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43};
        int start = page * content.length;
        // When start is at or past the list size the bound is zero or negative and no content is
        // placed.
        for (int i = 0; i < Math.min(content.length, entries.size() - start); i++) {
            Entry entry = entries.get(start + i);
            display.setItem(content[i], icon(entry));
            if (entry.action() != null) actions.put(content[i], entry.action());
            if (entry.secondaryAction() != null) secondaryActions.put(content[i], entry.secondaryAction());
        }
        // Paging arrows overwrite the cyan corner panes; "next" appears only when entries remain
        // beyond this page.
        if (page > 0) {
            display.setItem(45, icon(entry(Items.ARROW, "Página anterior", "Voltar", null)));
            actions.put(45, () -> openPage(owner, title, entries, page - 1, primary));
        }
        if (start + content.length < entries.size()) {
            display.setItem(53, icon(entry(Items.ARROW, "Próxima página", "Mais resultados", null)));
            actions.put(53, () -> openPage(owner, title, entries, page + 1, primary));
        }
        display.setItem(49, icon(entry(Items.BARRIER, "Fechar", "Voltar ao jogo", owner::closeContainer)));
        // The clicked handler reads only these maps, never the item, so the close action must be
        // registered here as well.
        actions.put(49, owner::closeContainer);
        if (!title.equals("Menu principal")) {
            display.setItem(48, icon(entry(Items.ARROW, "< Voltar", "Voltar à página anterior", null)));
            actions.put(48, () -> back(owner));
        }
        // The primary entry also sits in slot 50 on every page, with its own left- and right-click
        // actions.
        if (primary != null) {
            display.setItem(50, icon(primary));
            if (primary.action() != null) actions.put(50, primary.action());
            if (primary.secondaryAction() != null) secondaryActions.put(50, primary.secondaryAction());
        }
        owner.openMenu(new SimpleMenuProvider((id, inventory, player) -> new ChestMenu(MenuType.GENERIC_9x6, id, inventory, display, 6) {
            private long lastClick;
            @Override public void clicked(int slot, int button, ClickType type, Player player) {
                // Only the owner's plain left or right pickup clicks are handled; since
                // super.clicked is never called, no click can move items in or out.
                if (player != owner || type != ClickType.PICKUP || button != 0 && button != 1) return;
                // 250 ms debounce per open menu; lastClick is updated only when a click finds an
                // action.
                if (System.currentTimeMillis() - lastClick < 250L) return;
                Runnable action = button == 1 ? secondaryActions.get(slot) : actions.get(slot);
                if (action == null) return;
                lastClick = System.currentTimeMillis();
                // Deferred to the server thread. The check skips the action if this menu was
                // already replaced, and closing first lets the action open a new menu from a clean
                // state.
                owner.getServer().execute(() -> {
                    if (owner.containerMenu != this) return;
                    owner.closeContainer();
                    action.run();
                });
            }
            // Shift-clicks move nothing.
            @Override public net.minecraft.world.item.ItemStack quickMoveStack(Player player, int slot) { return net.minecraft.world.item.ItemStack.EMPTY; }
            @Override public boolean stillValid(Player player) { return player == owner && owner.isAlive(); }
            @Override public boolean canTakeItemForPickAll(net.minecraft.world.item.ItemStack stack, Slot slot) { return false; }
        }, Component.literal("TALTEVAN » " + title).withStyle(ChatFormatting.GOLD)));
    }

    private static net.minecraft.world.item.ItemStack icon(Entry entry) {
        // The copy keeps the shared Entry stack unchanged. A non-blank title removes any
        // hide-tooltip flag the source item carried. Explicit non-italic overrides the italic
        // style Minecraft gives custom names and lore.
        net.minecraft.world.item.ItemStack item = entry.icon().copy();
        if (entry.title().isBlank()) item.set(DataComponents.HIDE_TOOLTIP, Unit.INSTANCE);
        else item.remove(DataComponents.HIDE_TOOLTIP);
        item.set(DataComponents.CUSTOM_NAME, Component.literal(entry.title()).withStyle(ChatFormatting.GOLD).withStyle(s -> s.withItalic(false)));
        item.set(DataComponents.LORE, new ItemLore(entry.description().stream().<Component>map(line -> Component.literal(line).withStyle(ChatFormatting.AQUA).withStyle(s -> s.withItalic(false))).toList()));
        return item;
    }

    /** Ponte usada pela classe aninhada BackAction para chamar a ação privada back. */
    static void backBridge(ServerPlayer owner) { back(owner); }

    /** Procura, entre as entradas com ação, um botão de retorno existente pelo título. */
    static boolean hasBackEntry(List<Entry> entries) {
        // Only entries with an action count, matched by exact title.
        for (Entry e : entries) {
            if (e.action() == null) continue;
            String t = e.title();
            if (t.equals("Voltar") || t.equals("< Voltar") || t.equals("Cancelar")) return true;
        }
        return false;
    }

    /** Fatia uma lista NA ORDEM (nada é perdido nem duplicado) entre 'primary'
     *  (no topo de cada página, ou null) e 'backEntry' (no fim de cada página,
     *  ou null). Sem extras, devolve a lista original. */
    static List<Entry> paginateCompat(List<Entry> entries, Entry primary, Entry backEntry) {
        // Example: 30 entries with both extras gives pageCap 26, output [P, e0..e25, B, P,
        // e26..e29, B]. Each full chunk is exactly 28 long, matching one openPage page.
        int extra = (primary != null ? 1 : 0) + (backEntry != null ? 1 : 0);
        if (extra == 0) return entries;
        int pageCap = 28 - extra; // 28 espaços de conteúdo menos as entradas extras por página
        List<Entry> out = new ArrayList<>();
        int size = entries.size();
        // An empty list still yields one page holding just the extras.
        if (size <= 0) {
            if (primary != null) out.add(primary);
            if (backEntry != null) out.add(backEntry);
            return List.copyOf(out); // uma página-esqueleto com as extras
        }
        int index = 0;
        while (index < size) {
            int end = Math.min(size, index + pageCap);
            if (primary != null) out.add(primary);
            for (int i = index; i < end; i++) out.add(entries.get(i));
            if (backEntry != null) out.add(backEntry);
            index = end;
        }
        return List.copyOf(out);
    }

    /**
     * Runnable form of back, bound to one player, used as the action of the added back entry.
     */
    static final class BackAction implements Runnable {
        private final ServerPlayer owner;
        BackAction(ServerPlayer owner) { this.owner = owner; }
        @Override public void run() { backBridge(owner); }
    }

    /** Acrescenta um botão Voltar quando a página não tem um ou a lista é grande, e pagina o resultado. */
    static List<Entry> compatEntries(ServerPlayer owner, String title, List<Entry> entries, Entry primary) {
        // Snapshot of the caller's list taken before the checks and pagination below.
        List<Entry> copy = List.copyOf(entries);
        boolean notMain = !"Menu principal".equals(title);
        boolean hasBack = hasBackEntry(copy);
        Entry backEntry = null;
        // A back entry is added when none is present, or when the list spans more than one page (28
        // slots, one less with a primary entry), because an existing back entry then appears on only one page.
        if (notMain && (!hasBack || copy.size() > 28 - (primary != null ? 1 : 0))) {
            backEntry = entry(Items.ARROW, "< Voltar", "Voltar à página anterior", new BackAction(owner));
        }
        return paginateCompat(copy, primary, backEntry);
    }

}
